// Stand-in for GeoFire's GeoQuery (small but real): listens to the whole GeoFire node and reports the keys whose
// position lies within the radius (km) of the centre: entered, moved and exited as the data or the criteria change,
// onGeoQueryReady once after the first load and once after each setCenter/setRadius. Events come on the main looper.
package com.firebase.geofire;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
  private final DatabaseReference fRef;
  private final Handler fHandler = new Handler(Looper.getMainLooper());
  private final List<GeoQueryEventListener> fListeners = new ArrayList<>();
  private final Map<String, GeoLocation> fInside = new HashMap<>();
  private GeoLocation fCenter;
  private double fRadius;
  /** Every entry of the node as last loaded; null until the first load. */
  private Map<String, GeoLocation> fAll;
  private int fPendingReady;

  private final ValueEventListener fNodeListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot snapshot) {
      boolean first = fAll == null;
      fAll = read(snapshot);
      update();
      if (first) {
        for (int i = 0; i <= fPendingReady; i++) {
          ready();
        }
        fPendingReady = 0;
      }
    }

    // A cancelled read reaches no listener in this stub, whereas GeoFire passes the error to
    // onGeoQueryError.
    @Override
    public void onCancelled(DatabaseError error) {
    }
  };

  GeoQuery(DatabaseReference ref, GeoLocation center, double radius) {
    fRef = ref;
    fCenter = center;
    fRadius = radius;
  }

  public void addGeoQueryEventListener(GeoQueryEventListener listener) {
    // A listener added after the first load gets no replay of current keys or ready here, unlike
    // GeoFire.
    fListeners.add(listener);
    if (fListeners.size() == 1) {
      fRef.addValueEventListener(fNodeListener);
    }
  }

  public void removeGeoQueryEventListener(GeoQueryEventListener listener) {
    fListeners.remove(listener);
    if (fListeners.isEmpty()) {
      fRef.removeEventListener(fNodeListener);
      fAll = null;
      fInside.clear();
      fPendingReady = 0;
    }
  }

  public void setCenter(GeoLocation center) {
    fCenter = center;
    criteriaChanged();
  }

  /** @param radius in kilometres */
  public void setRadius(double radius) {
    fRadius = radius;
    criteriaChanged();
  }

  private void criteriaChanged() {
    if (fAll == null) {
      fPendingReady++;
      return;
    }
    fHandler.post(() -> {
      if (fAll != null) {
        update();
        ready();
      }
    });
  }

  private void update() {
    for (String key : new ArrayList<>(fInside.keySet())) {
      GeoLocation location = fAll.get(key);
      if (location == null || !inRange(location)) {
        fInside.remove(key);
        for (GeoQueryEventListener listener : new ArrayList<>(fListeners)) {
          listener.onKeyExited(key);
        }
      }
    }
    for (Map.Entry<String, GeoLocation> e : fAll.entrySet()) {
      if (inRange(e.getValue())) {
        GeoLocation before = fInside.put(e.getKey(), e.getValue());
        for (GeoQueryEventListener listener : new ArrayList<>(fListeners)) {
          if (before == null) {
            listener.onKeyEntered(e.getKey(), e.getValue());
          } else if (!before.equals(e.getValue())) {
            listener.onKeyMoved(e.getKey(), e.getValue());
          }
        }
      }
    }
  }

  private void ready() {
    for (GeoQueryEventListener listener : new ArrayList<>(fListeners)) {
      listener.onGeoQueryReady();
    }
  }

  private boolean inRange(GeoLocation location) {
    float[] meters = new float[1];
    Location.distanceBetween(fCenter.latitude, fCenter.longitude, location.latitude, location.longitude, meters);
    return meters[0] <= fRadius * 1000;
  }

  /** The entries {g, l: [lat, lng]} of the node. */
  private static Map<String, GeoLocation> read(DataSnapshot snapshot) {
    Map<String, GeoLocation> all = new HashMap<>();
    for (DataSnapshot child : snapshot.getChildren()) {
      List<?> l = (List<?>) ((Map<?, ?>) child.getValue()).get("l");
      all.put(child.getKey(), new GeoLocation(((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue()));
    }
    return all;
  }
}
