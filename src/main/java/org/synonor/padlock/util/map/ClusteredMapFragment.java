/*
 * Abstract map fragment that wires a marker ClusterManager into the GoogleMap once the map is
 * ready and asks a MapItemProvider for the items around the camera target. onMapReady builds the
 * manager from the subclass hooks, chains the consumer into the provider and restores the stored
 * camera. After that, each camera idle, each onStart and each change of the show-all-locks
 * preference restarts the provider with a new centre and radius. Requests go out only between
 * onStart and onStop and after the map exists; onStop halts the provider and stores the camera.
 */
package org.synonor.padlock.util.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;

import org.synonor.padlock.SynoNorConstants;

/**
 * Map whose items come from a MapItemProvider around the camera target and are clustered by a
 * ClusterManager; subclasses supply renderer, listeners, consumer and provider through the hooks.
 * The camera is kept across restarts by CameraPositionStore.
 */
public abstract class ClusteredMapFragment<T extends ClusterItem> extends SupportMapFragment
  implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener, SharedPreferences.OnSharedPreferenceChangeListener
{
  protected SharedPreferences fPreferences;
  protected GoogleMap fGoogleMap;
  private ClusterManager<T> fClusterManager;
  private MapItemProvider fMapItemProvider;
  private CameraPositionStore fCameraPositionStore;
  /**
   * True between onStart and onStop. Together with a non-null fGoogleMap, it gates every provider
   * request.
   */
  private boolean fStarted;

  protected abstract GoogleMap.InfoWindowAdapter createInfoWindowAdapter();

  protected abstract ClusterManager.OnClusterClickListener<T> createClusterClickListener(GoogleMap googleMap);

  protected abstract ClusterManager.OnClusterItemInfoWindowClickListener<T>
    createClusterItemInfoWindowClickListener(GoogleMap googleMap);

  protected abstract MapItemConsumer onCreateMapItemConsumer(ClusterManager<T> clusterManager);

  protected abstract MapItemProvider onCreateMapItemProvider(MapItemConsumer mapItemConsumer);

  protected abstract ClusterRenderer<T> onCreateClusterRenderer(Context context, GoogleMap map,
    ClusterManager<T> clusterManager);

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    fPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    fCameraPositionStore = new CameraPositionStore(getContext());
    setHasOptionsMenu(true);
    // The map arrives asynchronously, so fGoogleMap may still be null when onStart or onStop runs,
    // and both check it.
    getMapAsync(this);
  }

  @Override
  public void onMapReady(GoogleMap googleMap)
  {
    fGoogleMap = googleMap;
    fClusterManager = new ClusterManager<>(getContext(), googleMap);
    fClusterManager.setRenderer(onCreateClusterRenderer(getContext(), googleMap, fClusterManager));
    fClusterManager.setOnClusterClickListener(createClusterClickListener(googleMap));
    fClusterManager.setOnClusterItemInfoWindowClickListener(createClusterItemInfoWindowClickListener(googleMap));
    fClusterManager.getMarkerCollection().setOnInfoWindowAdapter(createInfoWindowAdapter());
    // The map's info windows, marker clicks and info-window clicks go to the MarkerManager and
    // ClusterManager. These dispatch them to the renderer's markers and to the listeners and
    // adapter set above.
    googleMap.setInfoWindowAdapter(fClusterManager.getMarkerManager());
    googleMap.setOnMarkerClickListener(fClusterManager);
    googleMap.setOnInfoWindowClickListener(fClusterManager);
    googleMap.setOnCameraIdleListener(this);
    // The consumer wraps the cluster manager and is handed to the provider, so the provided items
    // end up as clustered markers.
    fMapItemProvider = onCreateMapItemProvider(onCreateMapItemConsumer(fClusterManager));
    CameraPosition cameraPosition = fCameraPositionStore.loadCameraPosition();
    if (cameraPosition != null)
    {
      googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    // If onStart already ran before the map was ready, this is the first request.
    startProvidingMapItems();
  }

  @Override
  public void onCameraIdle()
  {
    // The cluster manager reclusters for the new zoom before the items of the new area are
    // requested.
    fClusterManager.onCameraIdle();
    startProvidingMapItems();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    fStarted = true;
    fPreferences.registerOnSharedPreferenceChangeListener(this);
    startProvidingMapItems();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    fStarted = false;
    fPreferences.unregisterOnSharedPreferenceChangeListener(this);
    if (fGoogleMap != null)
    {
      // fMapItemProvider is set in the same onMapReady call that sets fGoogleMap, so it is not
      // null here.
      fMapItemProvider.stopProvidingMapItems();
      fCameraPositionStore.storeCameraPosition(fGoogleMap.getCameraPosition());
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if (SynoNorConstants.PREFKEY_SHOW_ALL_LOCKS.equals(key))
    {
      startProvidingMapItems();
    }
  }

  /**
   * Asks the provider for the items within the screen's half diagonal around the camera target.
   */
  private void startProvidingMapItems()
  {
    if (fStarted && fGoogleMap != null)
    {
      CameraPosition camera = fGoogleMap.getCameraPosition();
      DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
      // Half the screen diagonal in dp. For example, 1080x1920 px at density 3 gives hypot ≈ 2203,
      // /2 ≈ 1101, /3 ≈ 367 dp.
      double halfDiagonalDp = Math.hypot(metrics.widthPixels, metrics.heightPixels) / 2 / metrics.density;
      // At zoom 0 the whole circumference spans 256 dp; each zoom level doubles that.
      double metersPerDp = 2 * Math.PI * (double)SynoNorConstants.EARTH_RADIUS_IN_METER
        * Math.cos(Math.toRadians(camera.target.latitude)) / (256 * Math.pow(2, camera.zoom));
      // The radius is in meters. With an earth radius of 6,371,000 m at latitude 0 and zoom 15,
      // one dp is 40,030,174 / (256·32768) ≈ 4.77 m, so 367 dp ≈ 1,750 m.
      fMapItemProvider.startProvidingMapItems(camera.target.latitude, camera.target.longitude,
        halfDiagonalDp * metersPerDp);
    }
  }
}
