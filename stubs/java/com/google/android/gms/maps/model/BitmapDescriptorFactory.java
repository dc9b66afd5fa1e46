// Stand-in for Google Maps' BitmapDescriptorFactory (a renderer, plain).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {
  }

  public static BitmapDescriptor fromPath(String absolutePath) {
    return new BitmapDescriptor();
  }

  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor();
  }
}
