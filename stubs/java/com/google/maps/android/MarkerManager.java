// Stand-in for maps-utils' MarkerManager (small working replacement): groups a map's markers into collections, each
// with its own click listeners and info-window adapter, and routes the map's events to the marker's collection.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Only info windows, marker clicks and info-window clicks are routed here; maps-utils'
 * MarkerManager also routes marker drags.
 */
public class MarkerManager
    implements GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
  private final GoogleMap fMap;
  private final Map<Marker, Collection> fOwners = new HashMap<>();

  public MarkerManager(GoogleMap map) {
    fMap = map;
  }

  /**
   * Collections here have no ids, unlike maps-utils, which also offers newCollection(String) and
   * getCollection(String).
   */
  public Collection newCollection() {
    return new Collection();
  }

  @Override
  public View getInfoWindow(Marker marker) {
    Collection collection = fOwners.get(marker);
    return collection != null && collection.fAdapter != null ? collection.fAdapter.getInfoWindow(marker) : null;
  }

  @Override
  public View getInfoContents(Marker marker) {
    Collection collection = fOwners.get(marker);
    return collection != null && collection.fAdapter != null ? collection.fAdapter.getInfoContents(marker) : null;
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    Collection collection = fOwners.get(marker);
    return collection != null && collection.fMarkerClickListener != null
        && collection.fMarkerClickListener.onMarkerClick(marker);
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    Collection collection = fOwners.get(marker);
    if (collection != null && collection.fInfoWindowClickListener != null) {
      collection.fInfoWindowClickListener.onInfoWindowClick(marker);
    }
  }

  public class Collection {
    private final Set<Marker> fMarkers = new LinkedHashSet<>();
    private GoogleMap.InfoWindowAdapter fAdapter;
    private GoogleMap.OnMarkerClickListener fMarkerClickListener;
    private GoogleMap.OnInfoWindowClickListener fInfoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
      Marker marker = fMap.addMarker(options);
      fMarkers.add(marker);
      fOwners.put(marker, this);
      return marker;
    }

    public boolean remove(Marker marker) {
      if (fMarkers.remove(marker)) {
        fOwners.remove(marker);
        marker.remove();
        return true;
      }
      return false;
    }

    public void clear() {
      for (Marker marker : fMarkers) {
        fOwners.remove(marker);
        marker.remove();
      }
      fMarkers.clear();
    }

    public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
      fAdapter = adapter;
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
      fMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
      fInfoWindowClickListener = listener;
    }
  }
}
