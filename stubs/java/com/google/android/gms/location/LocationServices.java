// Stand-in for Play services' LocationServices (a device, plain): the fused provider hands on to the framework's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
  public static final Api<Void> API = new Api<>();
  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
