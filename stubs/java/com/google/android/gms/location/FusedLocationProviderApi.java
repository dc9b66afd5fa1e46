// Stand-in for Play services' fused location provider (a device, plain): positions come from the framework's
// LocationManager (gps provider), as an emulator feeds them.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
  private final Map<LocationListener, android.location.LocationListener> fRegistered = new HashMap<>();

  FusedLocationProviderApi() {
  }

  private static LocationManager manager(GoogleApiClient client) {
    return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
  }

  private static void checkConnected(GoogleApiClient client) {
    if (!client.isConnected()) {
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
  }

  public Location getLastLocation(GoogleApiClient client) {
    checkConnected(client);
    return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
  }

  public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
      final LocationListener listener) {
    checkConnected(client);
    removeLocationUpdates(client, listener);
    android.location.LocationListener forward = listener::onLocationChanged;
    fRegistered.put(listener, forward);
    // Only the request's interval reaches the framework; the fastest interval and priority, which
    // the real provider honours, are dropped.
    manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fInterval, 0f, forward,
        Looper.getMainLooper());
    // Disconnecting the client drops its updates, as with the real client.
    client.addDisconnectHook(c -> removeLocationUpdates(c, listener));
  }

  public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    android.location.LocationListener forward = fRegistered.remove(listener);
    if (forward != null) {
      manager(client).removeUpdates(forward);
    }
  }
}
