// Stand-in for Google Maps' BitmapDescriptor (a renderer, plain): a marker image; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  BitmapDescriptor() {
  }
}
