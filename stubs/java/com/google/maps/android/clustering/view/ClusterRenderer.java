// Stand-in for maps-utils' ClusterRenderer (small working replacement): shows the clusters as markers and maps each
// marker back to its cluster or item.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
  void onClustersChanged(Set<? extends Cluster<T>> clusters);

  Cluster<T> getCluster(Marker marker);

  T getClusterItem(Marker marker);
}
