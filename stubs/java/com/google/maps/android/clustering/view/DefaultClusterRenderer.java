// Stand-in for maps-utils' DefaultClusterRenderer (small working replacement): one marker per cluster of more than
// four items, else one marker per item, made through onBeforeClusterItemRendered / onClusterItemRendered; an item
// that stays unclustered keeps its marker (and an open info window).
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
  private final ClusterManager<T> fClusterManager;
  private Map<T, Marker> fItemMarkers = new HashMap<>();
  private Map<Marker, T> fMarkerItems = new HashMap<>();
  private Map<Marker, Cluster<T>> fClusterMarkers = new HashMap<>();

  /**
   * The context and map are ignored in this stub, while the library's renderer uses them to build
   * marker icons and animate changes.
   */
  public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    fClusterManager = clusterManager;
  }

  @Override
  public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
    Map<T, Marker> itemMarkers = new HashMap<>();
    Map<Marker, T> markerItems = new HashMap<>();
    Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();
    for (Cluster<T> cluster : clusters) {
      if (cluster.getSize() > 4) {
        // Cluster markers here get only a position, with no onBeforeClusterRendered or
        // onClusterRendered hook and no count icon, all of which the library's renderer provides.
        MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
        clusterMarkers.put(fClusterManager.getClusterMarkerCollection().addMarker(options), cluster);
        continue;
      }
      for (T item : cluster.getItems()) {
        Marker marker = fItemMarkers.remove(item);
        if (marker != null) {
          marker.setPosition(item.getPosition());
        } else {
          MarkerOptions options = new MarkerOptions().position(item.getPosition());
          onBeforeClusterItemRendered(item, options);
          marker = fClusterManager.getMarkerCollection().addMarker(options);
          onClusterItemRendered(item, marker);
        }
        itemMarkers.put(item, marker);
        markerItems.put(marker, item);
      }
    }
    for (Marker marker : fItemMarkers.values()) {
      fClusterManager.getMarkerCollection().remove(marker);
    }
    for (Marker marker : fClusterMarkers.keySet()) {
      fClusterManager.getClusterMarkerCollection().remove(marker);
    }
    fItemMarkers = itemMarkers;
    fMarkerItems = markerItems;
    fClusterMarkers = clusterMarkers;
  }

  @Override
  public Cluster<T> getCluster(Marker marker) {
    return fClusterMarkers.get(marker);
  }

  @Override
  public T getClusterItem(Marker marker) {
    return fMarkerItems.get(marker);
  }

  protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
  }

  protected void onClusterItemRendered(T item, Marker marker) {
  }
}
