// Stand-in for Play services' fused LocationListener (a device, plain).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
  void onLocationChanged(Location location);
}
