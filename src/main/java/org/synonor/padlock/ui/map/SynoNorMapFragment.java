/*
 * Map screen that plugs padlock-specific parts into the generic clustered map: the renderer, a
 * consumer that loads seal data into the cluster manager, an item provider, cluster and
 * info-window click listeners and an info window adapter. It also serves as the location provider.
 * A Google API client connects in onStart and disconnects in onStop. Once it is connected,
 * location updates run only while the "show all locks" preference is on and a location permission
 * is granted. The stored location feeds the info window and the check of whether a seal is close
 * enough to open.
 */
package org.synonor.padlock.ui.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.resources.padlock.PadlockHolder;
import org.synonor.padlock.ui.add.CategoryActivity;
import org.synonor.padlock.ui.attach.AttachmentActivity;
import org.synonor.padlock.ui.mylocation.DetermineMyLocationActivity;
import org.synonor.padlock.util.LocationProvider;
import org.synonor.padlock.util.LocationTracker;
import org.synonor.padlock.util.dialogs.OptionalHintDialog;
import org.synonor.padlock.util.map.ClusteredMapFragment;
import org.synonor.padlock.util.map.DefaultMapItemProvider;
import org.synonor.padlock.util.map.MapItemConsumer;
import org.synonor.padlock.util.map.MapItemProvider;

public class SynoNorMapFragment extends ClusteredMapFragment<PadlockMapItem> implements LocationProvider
{
	/**
	 * Matched in onRequestPermissionsResult to retry monitoring once the permission dialog closes,
	 * without asking again.
	 */
	private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 101;
	/**
	 * Marker whose info window was last built; onBackPressed and the info window click listener
	 * use it to close that window.
	 */
	private Marker fInfoWindowMarker;
	private GoogleApiClient fGoogleApiClient;
	private Location fLocation;
	/**
	 * Once true, setLocation ignores every later fix, so fLocation stays at the mocked fix.
	 */
	private boolean fMockDetected;
	/**
	 * Non-null means updates were requested on the current connection; updateLocationMonitoring
	 * treats it as the "is monitoring" state.
	 */
	private LocationListener fLocationListener;
	/**
	 * Camera target stored by animateCameraTo and used once in onConnected.
	 */
	private LatLng fFinishLocation;
	private MenuItem fMenuItemAllLocks;

	public SynoNorMapFragment()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected GoogleMap.InfoWindowAdapter createInfoWindowAdapter()
	{
		return new SynoNorInfoWindowAdapter(this, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The client needs a Context, and onStart connects it, so it has to be built here, before
		// onStart runs.
		buildGoogleApiClient();
	}

	@Override
	protected ClusterManager.OnClusterClickListener<PadlockMapItem> createClusterClickListener(GoogleMap googleMap)
	{
		return new SynoNorClusterClickListener(googleMap);
	}

	@Override
	protected ClusterManager.OnClusterItemInfoWindowClickListener<PadlockMapItem>
		createClusterItemInfoWindowClickListener(GoogleMap googleMap)
	{
		return new SynoNorInfoWindowClickListener(getActivity(), googleMap, this);
	}

	@Override
	protected MapItemConsumer onCreateMapItemConsumer(ClusterManager<PadlockMapItem> clusterManager)
	{
		return new SynoNorMapItemConsumer(clusterManager);
	}

	@Override
	protected MapItemProvider onCreateMapItemProvider(MapItemConsumer mapItemConsumer)
	{
		return new DefaultMapItemProvider(mapItemConsumer);
	}

	@Override
	protected ClusterRenderer<PadlockMapItem> onCreateClusterRenderer(Context context,
			GoogleMap map,
			ClusterManager<PadlockMapItem> clusterManager)
	{
		return new SynoNorClusterRenderer(context, map, clusterManager);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.synonor_map, menu);
		fMenuItemAllLocks = menu.findItem(R.id.action_toggle_all_locks);
		// Syncs the checked state with the stored preference as soon as the menu item exists.
		updateMenuItems();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.action_add_seal)
		{
			CategoryActivity.start(getActivity());
		}
		else if (itemId == R.id.action_show_my_location)
		{
			DetermineMyLocationActivity.start(getActivity());
		}
		else if (itemId == R.id.action_toggle_all_locks)
		{
			// Only the preference is written here; the menu check and location monitoring follow
			// when the change reaches onSharedPreferenceChanged.
			boolean newChecked = !item.isChecked();
			item.setChecked(newChecked);
			fPreferences.edit().putBoolean("PREFKEY_SHOW_ALL_LOCKS", newChecked).apply();
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void updateMenuItems()
	{
		// The menu may not exist yet when this runs from onResume or a preference change;
		// onCreateOptionsMenu syncs the item later.
		if (fMenuItemAllLocks != null)
		{
			boolean checked = fPreferences.getBoolean("PREFKEY_SHOW_ALL_LOCKS", false);
			fMenuItemAllLocks.setChecked(checked);
		}
	}

	/**
	 * Location updates are only needed while all locks are shown and the client is connected.
	 */
	private void updateLocationMonitoring()
	{
		boolean allLocks = fPreferences.getBoolean("PREFKEY_SHOW_ALL_LOCKS", false);
		// Connected with the preference on and no listener starts monitoring, asking for
		// permission if needed. The preference off or a dropped connection while a listener exists
		// removes the updates. Every other combination does nothing.
		boolean shouldMonitor = fGoogleApiClient.isConnected() && allLocks;
		boolean isMonitoring = fLocationListener != null;
		if (shouldMonitor && !isMonitoring)
		{
			startLocationMonitor(/*executePermissionRequest=*/true);
		}
		else if (!shouldMonitor && isMonitoring)
		{
			// Removal needs the same listener instance that was registered.
			LocationServices.FusedLocationApi.removeLocationUpdates(fGoogleApiClient, fLocationListener);
			fLocationListener = null;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if ("PREFKEY_SHOW_ALL_LOCKS".equals(key))
		{
			updateMenuItems();
			updateLocationMonitoring();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// A successful connection calls onConnected, which starts monitoring and performs any
		// pending camera move.
		fGoogleApiClient.connect();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateMenuItems();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Disconnecting drops the location updates, so the listener goes too; onConnected
		// restores them after the next onStart.
		if (fGoogleApiClient.isConnected())
		{
			fGoogleApiClient.disconnect();
		}
		fLocationListener = null;
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		// Monitoring can only start once connected, since updateLocationMonitoring requires
		// isConnected.
		updateLocationMonitoring();
		// If the map is still null, the target is kept for the next connection; otherwise it is
		// cleared so the move happens once, at zoom level 18.
		if (fGoogleMap != null && fFinishLocation != null)
		{
			fGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fFinishLocation, 18f));
			fFinishLocation = null;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		super.onMapReady(googleMap);
	}

	/**
	 * @return true if an open info window was closed.
	 */
	public boolean onBackPressed()
	{
		// If the marker's window is already closed, the stale reference is dropped and false lets
		// the caller handle back as usual.
		if (fInfoWindowMarker != null)
		{
			if (fInfoWindowMarker.isInfoWindowShown())
			{
				fInfoWindowMarker.hideInfoWindow();
				fInfoWindowMarker = null;
				return true;
			}
			else
			{
				fInfoWindowMarker = null;
			}
		}
		return false;
	}

	private synchronized void buildGoogleApiClient()
	{
		Context context = getContext();
		fGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	private void startLocationMonitor(boolean executePermissionRequest)
	{
		Context context = getContext();
		if (context != null)
		{
			// Either fine or coarse permission is enough; the request is made only when both are
			// missing.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED)
			{
				// The retry after the permission result passes false, so a denial does not lead to
				// repeated requests.
				if (executePermissionRequest)
				{
					requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						PERMISSIONS_REQUEST_ACCESS_LOCATION);
				}
			}
			else
			{
				// The last known fix gives a location before the first update arrives; it may be
				// null, and setLocation stores that as-is unless a mock was already seen.
				Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(fGoogleApiClient);
				setLocation(lastKnownLocation);

				LocationRequest request = new LocationRequest();
				// Requests an update every 5000 ms.
				request.setInterval(5000);

				fLocationListener = new LocationListener()
				{
					@Override
					public void onLocationChanged(Location location)
					{
						SynoNorMapFragment.this.setLocation(location);
					}
				};
				LocationServices.FusedLocationApi
						.requestLocationUpdates(fGoogleApiClient, request, fLocationListener);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSIONS_REQUEST_ACCESS_LOCATION)
		{
			// Runs whatever the result; if both permissions are still missing, it does nothing.
			startLocationMonitor(/*executePermissionRequest=*/false);
		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
	}

	public void setLocation(Location location)
	{
		// For example, a real fix A is stored, then a mocked fix M is stored and sets the flag,
		// and a later real fix B is ignored. getLocation keeps returning M, so the click listener
		// treats the location as unknown.
		if (!fMockDetected)
		{
			fLocation = location;
			if (fLocation != null && LocationTracker.isFromMockProvider(fLocation))
			{
				fMockDetected = true;
			}
		}
	}

	@Override
	public Location getLocation()
	{
		return fLocation;
	}

	public void animateCameraTo(LatLng position)
	{
		// Only stored; onConnected performs the move, so with the client already connected it
		// waits for the next connection.
		fFinishLocation = position;
	}

	/**
	 * Builds one info window view, inflated on first use and reused for every marker. A non-null
	 * view from getInfoWindow replaces the whole window; null falls through to getInfoContents,
	 * which also returns null.
	 */
	private class SynoNorInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		private final Fragment fFragment;
		private final LocationProvider fLocationProvider;
		private View fView;
		private PadlockHolder fHolder;

		public SynoNorInfoWindowAdapter(Fragment fragment, LocationProvider locationProvider)
		{
			fFragment = fragment;
			fLocationProvider = locationProvider;
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker)
		{
			View view = null;
			// Recorded even when no view is produced, so back handling and the click listener know
			// which marker was tapped.
			fInfoWindowMarker = marker;
			PadlockMapItem mapItem = getMapItem(marker);
			if (mapItem != null)
			{
				PadlockAccess padlock = mapItem.getPadlockAccess();
				if (padlock != null)
				{
					if (fView == null)
					{
						fView = fFragment.getLayoutInflater(null).inflate(R.layout.content_info_window, null);
						fHolder = new PadlockHolder(fFragment.getContext());
						fHolder.findViews(fView);
					}
					boolean isAlwaysReadable = mapItem.isReadable();
					// The same holder is refilled for each marker from its padlock, the location
					// provider and the item's readable flag.
					fHolder.updateUI(padlock, fLocationProvider, isAlwaysReadable);
					view = fView;
				}
			}
			return view;
		}

		private PadlockMapItem getMapItem(Marker marker)
		{
			Object tag = marker.getTag();
			// Markers without a PadlockMapItem tag yield null, which leads to a null view from
			// getInfoWindow.
			return tag instanceof PadlockMapItem ? (PadlockMapItem)tag : null;
		}
	}

	/**
	 * Zooms the camera to fit every item of a tapped cluster, widened around the edges, and
	 * consumes the click.
	 */
	private static class SynoNorClusterClickListener
			implements ClusterManager.OnClusterClickListener<PadlockMapItem>
	{
		private final GoogleMap fMap;

		public SynoNorClusterClickListener(GoogleMap map)
		{
			fMap = map;
		}

		@Override
		public boolean onClusterClick(Cluster<PadlockMapItem> cluster)
		{
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for(ClusterItem item: cluster.getItems())
			{
				builder.include(item.getPosition());
			}
			LatLngBounds bounds = builder.build();
			// diff is zero when all items share one longitude; the bounds are then left unwidened.
			double diff = bounds.northeast.longitude - bounds.southwest.longitude;

			if (diff > 0)
			{
				// Widen the bounds by 20% of their extent on each side:
				double lng = diff * .2;
				// For example, items spanning longitude 1.0 to 1.5 and latitude 10.0 to 10.2 give
				// padding 0.1 and 0.04, so the bounds become 0.9 to 1.6 and 9.96 to 10.24.
				double lat = (bounds.northeast.latitude - bounds.southwest.latitude) * .2;
				// Move northeast (up at right):
				LatLng newNE = new LatLng(bounds.northeast.latitude + lat, bounds.northeast.longitude + lng);
				// Move southwest (down at left):
				LatLng newSW = new LatLng(bounds.southwest.latitude - lat, bounds.southwest.longitude - lng);
				bounds = new LatLngBounds.Builder().include(newNE).include(newSW).build();
			}

	        try
			{
		        // Padding is 0 because the bounds were widened above; any exception from the
		        // camera update is printed and the click still counts as handled.
		        fMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * On an info window click, opens the seal's attachments when it is readable; otherwise closes
	 * the window and shows a hint saying why.
	 */
	private class SynoNorInfoWindowClickListener implements
			ClusterManager.OnClusterItemInfoWindowClickListener<PadlockMapItem>
	{
		private final Activity fActivity;
		private final GoogleMap fMap;
		private final LocationProvider fLocationProvider;

		public SynoNorInfoWindowClickListener(Activity activity, GoogleMap map, LocationProvider locationProvider)
		{
			fActivity = activity;
			fMap = map;
			fLocationProvider = locationProvider;
		}

		@Override
		public void onClusterItemInfoWindowClick(PadlockMapItem padlockMapItem)
		{
			PadlockAccess padlockAccess = padlockMapItem.getPadlockAccess();
			if (padlockAccess != null)
			{
				// Starts from the item's own flag; a nearby real location can only turn
				// readability on, never off.
				boolean isReadable = padlockMapItem.isReadable();
				boolean isLocationKnown = false;

				Location currentLocation = fLocationProvider.getLocation();
				// A mocked location counts as unknown and leads to the same hint as no location.
				if (currentLocation != null && !LocationTracker.isFromMockProvider(currentLocation))
				{
					HostAccess hostAccess = padlockAccess.getHostAccess();
					// The provider name is left empty; only the coordinates matter for distanceTo.
					Location sealLocation = new Location("");
					sealLocation.setLatitude(hostAccess.getLat());
					sealLocation.setLongitude(hostAccess.getLng());
					float distance = sealLocation.distanceTo(currentLocation);
					/*
					 * Readable within 200m of the seal:
					 */
					isReadable |= distance <= SynoNorConstants.READ_DISTANCE_IN_METER;
					isLocationKnown = true;
				}

				String hintTag = null;
				if (isReadable)
				{
					AttachmentActivity.start(fActivity, padlockMapItem.getSealId(), false, false);
				}
				else
				{
					// A known location that is too far and an unknown location get different hint
					// tags.
					hintTag = isLocationKnown ? "tag_too_far" :"tag_lcoation_unknown";
				}
				if (hintTag != null)
				{
					// The outer field is copied to a local before the null and shown checks.
					Marker marker = fInfoWindowMarker;
					if (marker != null && marker.isInfoWindowShown())
					{
						marker.hideInfoWindow();
					}
					fInfoWindowMarker = null;
					OptionalHintDialog.showHint(getFragmentManager(), hintTag);
				}
			}
		}
	}
}
