package org.synonor.padlock.ui.mylocation;

/**
 * A user's position at a moment (epoch ms), as shown in the QR code of the "show my location"
 * screen.
 */
public class MyLocationData {
  public final String userId;
  public final double lat;
  public final double lng;
  public final long time;

  public MyLocationData(String userId, double lat, double lng, long time) {
    this.userId = userId;
    this.lat = lat;
    this.lng = lng;
    this.time = time;
  }
}
