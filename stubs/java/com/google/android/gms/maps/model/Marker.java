// Stand-in for Google Maps' Marker (a renderer, plain): kept by the map, drawn nowhere; its info window is the view
// that the map's InfoWindowAdapter gives.
package com.google.android.gms.maps.model;

public final class Marker {
  /** The map that holds the marker. */
  public interface Owner {
    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);

    void remove(Marker marker);
  }

  private final Owner fOwner;
  private LatLng fPosition;
  private Object fTag;

  public Marker(Owner owner, MarkerOptions options) {
    fOwner = owner;
    fPosition = options.fPosition;
  }

  public LatLng getPosition() {
    return fPosition;
  }

  public void setPosition(LatLng position) {
    fPosition = position;
  }

  public Object getTag() {
    return fTag;
  }

  public void setTag(Object tag) {
    fTag = tag;
  }

  public void showInfoWindow() {
    fOwner.showInfoWindow(this);
  }

  public void hideInfoWindow() {
    fOwner.hideInfoWindow(this);
  }

  public boolean isInfoWindowShown() {
    return fOwner.isInfoWindowShown(this);
  }

  public void remove() {
    fOwner.remove(this);
  }
}
