// Stand-in for Firebase Realtime Database DataSnapshot: an immutable value of the tree at one path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

  private final FirebaseDatabase fDatabase;
  private final List<String> fPath;
  private final Object fValue;

  DataSnapshot(FirebaseDatabase database, List<String> path, Object value) {
    fDatabase = database;
    fPath = path;
    fValue = value;
  }

  public boolean exists() {
    return fValue != null;
  }

  public String getKey() {
    return fPath.isEmpty() ? null : fPath.get(fPath.size() - 1);
  }

  /** The plain value: Map, List, String, Long, Double or Boolean (copies), or null. */
  public Object getValue() {
    return fDatabase.convert(fValue, Object.class);
  }

  public <T> T getValue(Class<T> valueType) {
    return fDatabase.convert(fValue, valueType);
  }

  public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
    return fDatabase.convert(fValue, FirebaseDatabase.typeOf(typeIndicator));
  }

  /** The children in key order. */
  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    // List values give no children here; Firebase lists their items with keys "0", "1"…
    if (fValue instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) fValue).entrySet()) {
        List<String> path = new ArrayList<>(fPath);
        path.add((String) e.getKey());
        children.add(new DataSnapshot(fDatabase, path, e.getValue()));
      }
    }
    return children;
  }
}
