// Stand-in for Google Maps' BitmapDescriptor (a renderer, plain): names the marker image; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  private final String fSource;

  BitmapDescriptor(String source) {
    fSource = source;
  }

  @Override
  public String toString() {
    return fSource;
  }
}
