// Stand-in for Google Maps' CircleOptions (a renderer, plain).
package com.google.android.gms.maps.model;

public final class CircleOptions {
  double fRadius;

  public CircleOptions center(LatLng center) {
    return this;
  }

  public CircleOptions radius(double meters) {
    fRadius = meters;
    return this;
  }

  public CircleOptions strokeColor(int color) {
    return this;
  }
}
