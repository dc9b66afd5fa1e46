// Stand-in for Firebase Cloud Messaging RemoteMessage: a data message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

  private final Map<String, String> fData = new HashMap<>();

  public RemoteMessage(Bundle bundle) {
    // Reserved keys stay here; Firebase's getData filters them out.
    for (String key : bundle.keySet()) {
      String value = bundle.getString(key);
      if (value != null) {
        fData.put(key, value);
      }
    }
  }

  public Map<String, String> getData() {
    return fData;
  }
}
