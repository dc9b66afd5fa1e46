// Stand-in for Google Maps' MarkerOptions (a renderer, plain).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  LatLng fPosition;

  public MarkerOptions position(LatLng position) {
    fPosition = position;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    return this;
  }

  public MarkerOptions anchor(float u, float v) {
    return this;
  }
}
