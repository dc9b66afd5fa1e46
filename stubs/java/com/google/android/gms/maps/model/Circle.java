// Stand-in for Google Maps' Circle (a renderer, plain): kept by the map, drawn nowhere.
package com.google.android.gms.maps.model;

public final class Circle {
  private LatLng fCenter;
  private final double fRadius;

  public Circle(CircleOptions options) {
    fCenter = options.fCenter;
    fRadius = options.fRadius;
  }

  public void setCenter(LatLng center) {
    fCenter = center;
  }

  public LatLng getCenter() {
    return fCenter;
  }

  public double getRadius() {
    return fRadius;
  }
}
