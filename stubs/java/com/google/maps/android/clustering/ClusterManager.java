// Stand-in for maps-utils' ClusterManager (small working replacement): keeps the items, groups those within 100 dp
// of each other at the camera's zoom into clusters (on cluster() and when the zoom changed at camera idle), hands
// them to the renderer and routes marker and info-window clicks to the cluster listeners. Wire the map to it with
// setOnCameraIdleListener / setOnMarkerClickListener / setOnInfoWindowClickListener and
// setInfoWindowAdapter(getMarkerManager()).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
    implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
  private static final double CLUSTER_DP = 100;

  /**
   * Only cluster clicks and item info-window clicks can be listened to here; maps-utils also has
   * item-click and cluster info-window listeners.
   */
  public interface OnClusterClickListener<T extends ClusterItem> {
    boolean onClusterClick(Cluster<T> cluster);
  }

  public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
    void onClusterItemInfoWindowClick(T item);
  }

  private final GoogleMap fMap;
  private final MarkerManager fMarkerManager;
  private final MarkerManager.Collection fMarkers;
  private final MarkerManager.Collection fClusterMarkers;
  private final Set<T> fItems = new LinkedHashSet<>();
  private ClusterRenderer<T> fRenderer;
  private float fClusteredZoom = -1;
  private OnClusterClickListener<T> fClusterClickListener;
  private OnClusterItemInfoWindowClickListener<T> fItemInfoWindowClickListener;

  public ClusterManager(Context context, GoogleMap map) {
    fMap = map;
    fMarkerManager = new MarkerManager(map);
    fMarkers = fMarkerManager.newCollection();
    fClusterMarkers = fMarkerManager.newCollection();
    fClusterMarkers.setOnMarkerClickListener(marker -> fClusterClickListener != null
        && fClusterClickListener.onClusterClick(fRenderer.getCluster(marker)));
    fMarkers.setOnInfoWindowClickListener(marker -> {
      if (fItemInfoWindowClickListener != null) {
        fItemInfoWindowClickListener.onClusterItemInfoWindowClick(fRenderer.getClusterItem(marker));
      }
    });
    fRenderer = new DefaultClusterRenderer<>(context, map, this);
  }

  public MarkerManager.Collection getMarkerCollection() {
    return fMarkers;
  }

  public MarkerManager.Collection getClusterMarkerCollection() {
    return fClusterMarkers;
  }

  public MarkerManager getMarkerManager() {
    return fMarkerManager;
  }

  public void setRenderer(ClusterRenderer<T> renderer) {
    fMarkers.clear();
    fClusterMarkers.clear();
    fRenderer = renderer;
    cluster();
  }

  public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
    fClusterClickListener = listener;
  }

  public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
    fItemInfoWindowClickListener = listener;
  }

  /** Shown after the next cluster(). */
  public void addItem(T item) {
    fItems.add(item);
  }

  public void removeItem(T item) {
    fItems.remove(item);
  }

  /**
   * Clusters and renders synchronously on the caller's thread, whereas maps-utils computes
   * clusters in a background task and renders them later.
   */
  public void cluster() {
    fClusteredZoom = fMap.getCameraPosition().zoom;
    double span = CLUSTER_DP / (256 * Math.pow(2, fClusteredZoom));
    Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
    Set<T> placed = new LinkedHashSet<>();
    for (T item : fItems) {
      // An item within range of several earlier seeds joins the first of them in insertion order
      // and stays there; maps-utils moves it to the nearest cluster instead.
      if (placed.add(item)) {
        double[] p = project(item.getPosition());
        StaticCluster<T> cluster = new StaticCluster<>(item.getPosition());
        cluster.fItems.add(item);
        for (T other : fItems) {
          double[] q = project(other.getPosition());
          if (!placed.contains(other) && Math.abs(p[0] - q[0]) <= span / 2 && Math.abs(p[1] - q[1]) <= span / 2) {
            placed.add(other);
            cluster.fItems.add(other);
          }
        }
        clusters.add(cluster);
      }
    }
    fRenderer.onClustersChanged(clusters);
  }

  @Override
  public void onCameraIdle() {
    if (fMap.getCameraPosition().zoom != fClusteredZoom) {
      cluster();
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    return fMarkerManager.onMarkerClick(marker);
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    fMarkerManager.onInfoWindowClick(marker);
  }

  /** Web Mercator position 0..1 on the world map. */
  private static double[] project(LatLng latLng) {
    double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latLng.latitude))));
    return new double[] {latLng.longitude / 360 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
  }

  private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
    private final LatLng fPosition;
    private final List<T> fItems = new ArrayList<>();

    StaticCluster(LatLng position) {
      fPosition = position;
    }

    @Override
    public LatLng getPosition() {
      return fPosition;
    }

    @Override
    public Collection<T> getItems() {
      return fItems;
    }

    @Override
    public int getSize() {
      return fItems.size();
    }
  }
}
