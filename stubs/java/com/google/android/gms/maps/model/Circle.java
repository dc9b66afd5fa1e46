// Stand-in for Google Maps' Circle (a renderer, plain): kept by the map, drawn nowhere.
package com.google.android.gms.maps.model;

public final class Circle {
  private final double fRadius;

  public Circle(CircleOptions options) {
    fRadius = options.fRadius;
  }

  public void setCenter(LatLng center) {
  }

  public double getRadius() {
    return fRadius;
  }
}
