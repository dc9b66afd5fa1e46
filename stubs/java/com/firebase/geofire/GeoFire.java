// Stand-in for GeoFire (small but real): keeps positions under the given database reference as
// {key: {g: geohash, l: [lat, lng]}} and answers radius queries over them.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {
  private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

  public interface CompletionListener {
    void onComplete(String key, DatabaseError error);
  }

  private final DatabaseReference fRef;

  public GeoFire(DatabaseReference ref) {
    fRef = ref;
  }

  public void setLocation(String key, GeoLocation location) {
    setLocation(key, location, null);
  }

  public void setLocation(final String key, GeoLocation location, final CompletionListener listener) {
    Map<String, Object> entry = new HashMap<>();
    entry.put("g", geoHash(location, 10));
    entry.put("l", Arrays.asList(location.latitude, location.longitude));
    // Writes only the g and l children, whereas the real GeoFire also sets the geohash as the
    // node's priority in the same write.
    fRef.child(key).setValue(entry, listener == null ? null : (error, ref) -> listener.onComplete(key, error));
  }

  /** @param radius in kilometres */
  public GeoQuery queryAtLocation(GeoLocation center, double radius) {
    return new GeoQuery(fRef, center, radius);
  }

  /** The standard base-32 geohash of the location. */
  static String geoHash(GeoLocation location, int precision) {
    double[] lat = {-90, 90};
    double[] lng = {-180, 180};
    StringBuilder hash = new StringBuilder();
    boolean even = true;
    int bits = 0;
    int value = 0;
    while (hash.length() < precision) {
      double[] range = even ? lng : lat;
      double coordinate = even ? location.longitude : location.latitude;
      double mid = (range[0] + range[1]) / 2;
      value <<= 1;
      if (coordinate > mid) {
        value |= 1;
        range[0] = mid;
      } else {
        range[1] = mid;
      }
      even = !even;
      if (++bits == 5) {
        hash.append(BASE32.charAt(value));
        bits = 0;
        value = 0;
      }
    }
    return hash.toString();
  }
}
