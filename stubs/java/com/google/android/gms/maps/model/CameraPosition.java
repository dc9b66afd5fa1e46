// Stand-in for Google Maps' CameraPosition (a renderer, plain).
package com.google.android.gms.maps.model;

public final class CameraPosition {
  public final LatLng target;
  public final float zoom;
  public final float tilt;
  public final float bearing;

  /**
   * Values are stored as given, whereas Google Maps rejects a null target or a tilt outside 0–90.
   */
  public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  public static final class Builder {
    private LatLng fTarget;
    private float fZoom;
    private float fTilt;
    private float fBearing;

    public Builder target(LatLng target) {
      fTarget = target;
      return this;
    }

    public Builder zoom(float zoom) {
      fZoom = zoom;
      return this;
    }

    public Builder bearing(float bearing) {
      fBearing = bearing;
      return this;
    }

    public Builder tilt(float tilt) {
      fTilt = tilt;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(fTarget, fZoom, fTilt, fBearing);
    }
  }
}
