// Stand-in for Google Maps' OnMapReadyCallback (a renderer, plain).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
