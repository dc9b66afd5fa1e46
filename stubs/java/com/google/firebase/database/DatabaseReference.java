// Stand-in for Firebase Realtime Database DatabaseReference: a path into the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

  public interface CompletionListener {
    void onComplete(DatabaseError error, DatabaseReference ref);
  }

  private final FirebaseDatabase fDatabase;
  private final List<String> fPath;

  DatabaseReference(FirebaseDatabase database, List<String> path) {
    fDatabase = database;
    fPath = Collections.unmodifiableList(path);
  }

  public DatabaseReference child(String pathString) {
    if (pathString == null) {
      throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
    }
    return new DatabaseReference(fDatabase, split(new ArrayList<>(fPath), pathString));
  }

  /** A child with a new, unique, time-ordered key; nothing is written. */
  public DatabaseReference push() {
    return child(fDatabase.createPushKey());
  }

  /** The last path segment; null for the root. */
  public String getKey() {
    return fPath.isEmpty() ? null : fPath.get(fPath.size() - 1);
  }

  public void setValue(Object value) {
    setValue(value, null);
  }

  public void setValue(Object value, CompletionListener listener) {
    fDatabase.write(fPath, value, listener, this);
  }

  public void removeValue() {
    removeValue(null);
  }

  public void removeValue(CompletionListener listener) {
    fDatabase.write(fPath, null, listener, this);
  }

  /** Called on the main looper now and after every change of the value at this path. */
  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    fDatabase.addListener(fPath, listener, false);
    return listener;
  }

  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    fDatabase.addListener(fPath, listener, true);
  }

  public void removeEventListener(ValueEventListener listener) {
    fDatabase.removeListener(fPath, listener);
  }

  static List<String> split(List<String> path, String pathString) {
    for (String segment : pathString.split("/")) {
      if (!segment.isEmpty()) {
        path.add(checkKey(segment));
      }
    }
    return path;
  }

  /** Keys may not contain '.', '#', '$', '[' or ']', as in Firebase. */
  static String checkKey(String key) {
    for (char c : ".#$[]".toCharArray()) {
      if (key.indexOf(c) >= 0) {
        throw new IllegalArgumentException("Invalid Firebase Database path: " + key);
      }
    }
    return key;
  }
}
