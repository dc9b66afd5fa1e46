// Stand-in for Google Maps' CameraUpdateFactory (a renderer, plain): Web Mercator maths with 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  public static CameraUpdate newLatLng(final LatLng latLng) {
    return new CameraUpdate((c, w, h) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
  }

  public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
    return new CameraUpdate((c, w, h) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
  }

  public static CameraUpdate newCameraPosition(final CameraPosition position) {
    return new CameraUpdate((c, w, h) -> position);
  }

  /** Throws IllegalStateException while the map has no size yet, as the real one does before layout. */
  public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
    return new CameraUpdate((c, w, h) -> {
      if (w <= 0 || h <= 0) {
        throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
      }
      // A box across the 180° meridian gives a negative width here, so zoom runs to 21; the real
      // factory measures eastward across it.
      double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
      double latFraction = (mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude));
      double zoomX = log2(Math.max(1, w - 2 * padding) / 256.0 / Math.max(lngFraction, 1e-9));
      double zoomY = log2(Math.max(1, h - 2 * padding) / 256.0 / Math.max(latFraction, 1e-9));
      float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
      return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
    });
  }

  /** Position 0..1 of the latitude on the Mercator world map, north at 0. */
  static double mercatorY(double latitude) {
    double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }

  private static double log2(double value) {
    return Math.log(value) / Math.log(2);
  }
}
