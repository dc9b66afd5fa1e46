// Stand-in for Firebase Realtime Database ServerValue: a placeholder the stand-in stores as the server time.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServerValue {

  /** Serializable (an unmodifiable HashMap), since beans holding it travel in Intents. */
  public static final Map<String, String> TIMESTAMP =
      Collections.unmodifiableMap(new HashMap<>(Collections.singletonMap(".sv", "timestamp")));
}
