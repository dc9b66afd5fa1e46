// Stand-in for Google Maps' MarkerOptions (a renderer, plain).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  LatLng fPosition;
  BitmapDescriptor fIcon = BitmapDescriptorFactory.defaultMarker();
  float fAnchorU = 0.5f;
  float fAnchorV = 1f;

  public MarkerOptions position(LatLng position) {
    fPosition = position;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    fIcon = icon;
    return this;
  }

  public MarkerOptions anchor(float u, float v) {
    fAnchorU = u;
    fAnchorV = v;
    return this;
  }
}
