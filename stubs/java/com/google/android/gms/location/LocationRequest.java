// Stand-in for Play services' LocationRequest (a device, plain): the interval for the framework's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
  public static final int PRIORITY_HIGH_ACCURACY = 100;

  long fInterval = 3600000;

  public LocationRequest setInterval(long millis) {
    fInterval = millis;
    return this;
  }

  /**
   * Ignored in this stub; the fused provider honours the fastest interval.
   */
  public LocationRequest setFastestInterval(long millis) {
    return this;
  }

  public LocationRequest setPriority(int priority) {
    return this;
  }
}
