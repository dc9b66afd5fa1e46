/*
 * Lets the user fix an exact position on a satellite map, kept within a set radius of a GPS point.
 * The position is stored into the seal's host access before the wizard moves on to adding users.
 * The start point comes from the intent extras, and a previously chosen point comes from the host
 * access or the saved state. Camera gestures produce the chosen point through the idle listener,
 * and verifyDistance drops it when it lies beyond SynoNorConstants.POSITION_RADIUS_IN_METER. Fused
 * location updates replace the GPS point and recenter the map while no point is chosen. A timer
 * blinks the crosshair only while the screen is visible.
 */
package org.synonor.padlock.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.util.dialogs.OptionalHintDialog;

public class ExactLocationActivity extends AddSealWizardActivity implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
	private static final String	PARAM_START_LAT								= "PARAM_START_LAT";
	private static final String	PARAM_START_LNG								= "PARAM_START_LNG";
	private static final String	STATE_EXACT_LOCATION						= "STATE_EXACT_LOCATION";
	/**
	 * Request code matched again in onRequestPermissionsResult.
	 */
	private static final int	PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION	= 101;
	private static final boolean ACCEPT_EVERY_LOCATION = false;

	/**
	 * Reference GPS point: seeded from the intent extras, then replaced by each accepted location
	 * update; it is also the value stored when no fine location is chosen.
	 */
	private Location			fGpsLocation;
	/**
	 * Latest fused location update, cleared on connection failure; updateLocationUI copies it into
	 * fGpsLocation.
	 */
	private Location			fNewGpsLocation;
	/**
	 * User-chosen point; null means the map follows GPS, and verifyDistance keeps it within the
	 * radius of fGpsLocation.
	 */
	private Location			fFineLocation;
	private ImageView			fCrosshair;
	private GoogleApiClient		fGoogleApiClient;
	private GoogleMap			fGoogleMap;
	/**
	 * Reason reported when the camera last started moving, reset to null when the camera goes
	 * idle, so null means the camera is at rest.
	 */
	private Integer				fCameraMovingReason;
	/**
	 * Radius circle around the GPS point, created the first time a gesture leaves the allowed area
	 * and recentered on later GPS updates.
	 */
	private Circle				fCircle;
	/**
	 * Toggled by the timer so the auto crosshair alternates between its large and small images.
	 */
	private boolean				fSmallCrosshair;
	private MenuItem fFollowGps;
	private Timer fCrosshairTimer;
	private TimerTask fCrosshairTimerTask;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the Timer thread run
	 * there.
	 */
	private Handler fTimerHandler = new Handler();

	/**
	 * Launches this step for result with request code 0, passing the coarse start point as extras
	 * next to the seal data.
	 */
	public static void start(Activity parent, CreateSealData sealData, double startLat, double startLng)
	{
		Intent intent = createStartIntent(parent, ExactLocationActivity.class, sealData);
		
		intent.putExtra(PARAM_START_LAT, startLat);
		intent.putExtra(PARAM_START_LNG, startLng);
		
		parent.startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// getDouble returns 0.0 when a key is absent, so a missing extra starts the map at 0,0.
		double startLat = extras.getDouble(PARAM_START_LAT);
		double startLng = extras.getDouble(PARAM_START_LNG);
		
		fGpsLocation = new Location("");
		fGpsLocation.setLatitude(startLat);
		fGpsLocation.setLongitude(startLng);
		
		HostAccess hostAccess = fSealData.sealAccess.getPadlockAccess().getHostAccess();
		
		// Restores a point chosen on an earlier pass so that revisiting the step shows it again.
		if (hostAccess.isFineLocationSet())
		{
			fFineLocation = new Location("");
			fFineLocation.setLatitude(hostAccess.getLat());
			fFineLocation.setLongitude(hostAccess.getLng());
		} //if
		
		setContentView(R.layout.activity_exact_location);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		fCrosshair = findViewById(R.id.imv_crosshair);
		fCrosshair.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCrosshairClick();
			}
		});
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.smf_map_fragment);
		
		// Saved state overrides the host access value and may restore null, which means following
		// GPS.
		if (savedInstanceState != null)
		{
			fFineLocation = savedInstanceState.getParcelable(STATE_EXACT_LOCATION);
		} //if
		
		// Runs before updateCrosshair so a stored point lying outside the radius of the start
		// point is discarded and the crosshair shows the auto mode.
		verifyDistance();
		updateCrosshair();

		// The map arrives later in onMapReady; until then fGoogleMap is null.
		mapFragment.getMapAsync(this);
		
		buildGoogleApiClient();
		
		OptionalHintDialog.showHint(getSupportFragmentManager(), savedInstanceState, "tag_move_map");
	}

	/**
	 * The menu can be created after onCreate, so fFollowGps may still be null here; the follow-GPS
	 * item is shown only while a fine location exists.
	 */
	private void updateCrosshair()
	{
		updateCrosshairImage();
		
		if (fFollowGps != null)
			fFollowGps.setVisible(fFineLocation != null);
	}

	/**
	 * Takes the pending reason and clears it, so each movement is handled once and a later
	 * move-start records its own reason.
	 */
	private class CameraIdleListener implements GoogleMap.OnCameraIdleListener
	{
		@Override
		public void onCameraIdle()
		{
			Integer reason = fCameraMovingReason;
			
			fCameraMovingReason = null;
			
			handleNewCameraPosition(reason);
		} //onCameraIdle
	} //class

	/**
	 * Records why the camera started moving; the idle listener, updateLocationUI and the timer all
	 * read it.
	 */
	private class CameraMoveStartedListener implements GoogleMap.OnCameraMoveStartedListener
	{
		@Override
		public void onCameraMoveStarted(int reason)
		{
			fCameraMovingReason = reason;
		}
	}
	
	/**
	 * While following GPS, the image alternates with fSmallCrosshair; once a fine location is set,
	 * the plain crosshair stays.
	 */
	private void updateCrosshairImage()
	{
		if (fFineLocation == null)
		{
			if (fSmallCrosshair)
				fCrosshair.setImageResource(R.drawable.selector_crosshairs_auto_small);
			else
				fCrosshair.setImageResource(R.drawable.selector_crosshairs_auto);
		}
		else
			fCrosshair.setImageResource(R.drawable.selector_crosshairs);
	}

	/**
	 * Drops the chosen point when it is farther from the GPS point than the radius allows; for
	 * example, with a 25 m radius a point 40 m away becomes null.
	 */
	private void verifyDistance()
	{
		if (fFineLocation != null  && fFineLocation.distanceTo(fGpsLocation) > SynoNorConstants.POSITION_RADIUS_IN_METER)
			fFineLocation = null;
	}

	private void onCrosshairClick()
	{
		nextStep();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.exact_location, menu);
		
		// This item exists only after inflation, so updateCrosshair is rerun to apply its
		// visibility.
		fFollowGps = menu.findItem(R.id.action_follow_gps);
		
		updateCrosshair();

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		boolean result = false;
		
		switch (id)
		{
			case R.id.action_satellite:
			{
				if (item.isChecked())
				{
					item.setChecked(false);
					fGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				else
				{
					item.setChecked(true);
					fGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
				
				result = true;
				break;
			}
			case R.id.action_continue:
			{
				nextStep();
				result = super.onOptionsItemSelected(item);
				break;
			}
			case R.id.action_follow_gps:
			{
				// Going back to follow mode drops the chosen point; updateLocationUI then
				// recenters on the latest update, if one has arrived.
				fFineLocation = null;
				updateLocationUI();
				updateCrosshair();
				result = super.onOptionsItemSelected(item);
				break;
			}
			default:
			{
				result = super.onOptionsItemSelected(item);
			} //default
		}
		
		return result;
	}

	/**
	 * Shared by the crosshair tap and the continue item: it persists the location first so the
	 * next step sees it.
	 */
	private void nextStep()
	{
		onStoreLockData();
		
		AddUsersActivity.start(this, fSealData);
	}

	@Override
	protected void onStoreLockData()
	{
		super.onStoreLockData();
		
		HostAccess hostAccess = fSealData.sealAccess.getPadlockAccess().getHostAccess();
		
		Location location = fFineLocation != null ? fFineLocation : fGpsLocation;
		
		hostAccess.setLat(location.getLatitude());
		hostAccess.setLng(location.getLongitude());
		hostAccess.setFineLocationSet(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Null is stored while following GPS, and onCreate then restores null.
		outState.putParcelable(STATE_EXACT_LOCATION, fFineLocation);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Only user gestures count; animations started by this class arrive with other reasons and are
	 * ignored. For example, dragging beyond the radius drops the point, animates back to GPS,
	 * shows the circle with a hint the first time, and clears the host flag. A drag within the
	 * radius writes the point to the host access at once.
	 */
	private void handleNewCameraPosition(Integer reason)
	{
		if (reason != null && reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
		{
			// position manually modified

			HostAccess hostAccess = fSealData.sealAccess.getPadlockAccess().getHostAccess();
			
			fFineLocation = toLocation(fGoogleMap.getCameraPosition().target);
			verifyDistance();
			updateCrosshair();
			
			if (fFineLocation == null)
			{
				LatLng newCameraPos = toLatLng(fGpsLocation);

				fGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(newCameraPos));
				
				// The circle is added only once; updateLocationUI keeps its center on later GPS
				// points.
				if (fCircle == null)
				{
					CircleOptions circleOptions = new CircleOptions();
					
					circleOptions.center(toLatLng(fGpsLocation));
					
					circleOptions.radius(SynoNorConstants.POSITION_RADIUS_IN_METER);
					circleOptions.strokeColor(ContextCompat.getColor(this, R.color.crosshair_circle));
				
					fCircle = fGoogleMap.addCircle(circleOptions);
					
					OptionalHintDialog.showHint(getSupportFragmentManager(), "tag_within_circle");
				}
				
				hostAccess.setFineLocationSet(false);
			}
			else
			{
				hostAccess.setLat(fFineLocation.getLatitude());
				hostAccess.setLng(fFineLocation.getLongitude());
				hostAccess.setFineLocationSet(true);
			}
		}
	}

	private LatLng toLatLng(Location location)
	{
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	private Location toLocation(LatLng location)
	{
		Location result = new Location("Exact");
		
		result.setLatitude(location.latitude);
		result.setLongitude(location.longitude);
		result.setAccuracy(0.5f);
		
		return result;
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		fGoogleMap = googleMap;
		
		// Starts at the restored chosen point if there is one, otherwise at the GPS point, at zoom
		// level 19.
		Location startLocation = fFineLocation != null ? fFineLocation : fGpsLocation;
		
		LatLng initialLoc = toLatLng(startLocation);
		
		fGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		
		fGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLoc, 19));
		
		fGoogleMap.setOnCameraIdleListener(new CameraIdleListener());
		fGoogleMap.setOnCameraMoveStartedListener(new CameraMoveStartedListener());
		
		UiSettings settings = fGoogleMap.getUiSettings();
		settings.setMyLocationButtonEnabled(false);
		settings.setMapToolbarEnabled(false);
		settings.setCompassEnabled(false);
		settings.setIndoorLevelPickerEnabled(false);
		settings.setScrollGesturesEnabled(true);
		settings.setZoomGesturesEnabled(true);
		settings.setRotateGesturesEnabled(false);
		settings.setTiltGesturesEnabled(false);
		settings.setZoomControlsEnabled(false);
		
		fGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng latLng)
			{
				onMapClickImpl(latLng);
			}
		});
	}

	/**
	 * Tapping pans to the tapped point; as an app-started animation it does not report a gesture
	 * reason, so it does not set a fine location.
	 */
	private void onMapClickImpl(LatLng latLng)
	{
		fGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	/**
	 * enableAutoManage ties connecting to the activity lifecycle and routes failures to
	 * onConnectionFailed on this activity.
	 */
	private synchronized void buildGoogleApiClient()
	{
		fGoogleApiClient = new GoogleApiClient.Builder(this)
			.enableAutoManage(this, this)
			.addConnectionCallbacks(this)
			.addApi(LocationServices.API)
			.build();
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		checkLocationPermissionAndRegister(true);
	}

	private void checkLocationPermissionAndRegister(
		boolean executePermissionRequest)
	{
		// Registration proceeds when either the fine or the coarse permission is held; only the
		// fine one is requested.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			// request permission
			if (executePermissionRequest)
				ActivityCompat.requestPermissions(this,
					new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
		} //if
		else
		{
			LocationRequest locationRequest = new LocationRequest();

			// Updates are requested every 500 ms, accepting them as often as every 300 ms.
			locationRequest.setInterval(500);
			locationRequest.setFastestInterval(300);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			LocationServices.FusedLocationApi.requestLocationUpdates(fGoogleApiClient, locationRequest, this);
		} //else

		updateLocationUI();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// If the client is not connected yet, onConnected performs the check later.
		if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && fGoogleApiClient.isConnected())
			checkLocationPermissionAndRegister(false);
	}

	@Override
	public void onConnectionSuspended(int i)
	{
		updateLocationUI();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// Drops the pending update; fGpsLocation keeps its last value.
		fNewGpsLocation = null;
		updateLocationUI();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		setLocation(location);
	}
	
	/**
	 * Null updates are ignored and leave the previous location in place.
	 */
	public void setLocation(Location location)
	{
		if (location != null)
		{
			fNewGpsLocation = location;
			updateLocationUI();
		}
	}

	/**
	 * A new GPS point may move away from the chosen one and cancel it through verifyDistance. The
	 * map is recentered only in follow mode and once the map exists.
	 */
	private void updateLocationUI()
	{
		if (fNewGpsLocation != null)
		{
			fGpsLocation = fNewGpsLocation;
			verifyDistance();
			
			if (fFineLocation == null && fGoogleMap != null)
			{
				LatLng newCameraPos = toLatLng(fGpsLocation);

				// Only re-centers when the camera is idle or moving from an earlier API or own
				// animation, never mid-gesture.
				if (fCameraMovingReason == null || fCameraMovingReason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION
					|| fCameraMovingReason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
					fGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(newCameraPos));
				
				if (fCircle != null)
					fCircle.setCenter(newCameraPos);
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// The blink timer runs only between onStart and onStop.
		startTimer();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		stopTimer();
	}

	/**
	 * A cancelled Timer cannot be reused, so it is nulled and startTimer builds a fresh one.
	 */
	private void stopTimer() 
	{
		if (fCrosshairTimer != null)
		{
			fCrosshairTimer.cancel();
			fCrosshairTimer.purge();
			fCrosshairTimer = null;
		}
	}

	private void startTimer() 
	{
		//set a new Timer
	    fCrosshairTimer = new Timer();

	    // The Timer thread must not touch views, so each tick posts to the UI-thread handler.
	    fCrosshairTimerTask = new TimerTask()
	    {
			@Override
			public void run() 
			{
	            //use a handler to toggle the crosshair on the UI thread
	            fTimerHandler.post(new Runnable()
	            {
	                public void run() 
	                {
	                	triggerCrosshairTimer();
	                } //run
	            });
			}
		}; //new TimerTask()

	    //schedule the timer, after the first 1ms the TimerTask will run every 500ms
	    fCrosshairTimer.schedule(fCrosshairTimerTask, 1, 500);
	} //startTimer

	private void triggerCrosshairTimer() 
	{
		// Blinking pauses while the user is dragging the map.
		if (fCameraMovingReason == null || fCameraMovingReason != GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
		{
			fSmallCrosshair = !fSmallCrosshair; 
			updateCrosshairImage();
		}
	} //triggerCrosshairTimer
}
