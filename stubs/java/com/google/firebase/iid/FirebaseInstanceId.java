// Stand-in for Firebase Instance ID: one messaging token per JVM.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

  private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

  private final String fToken = "token-" + UUID.randomUUID();

  public static FirebaseInstanceId getInstance() {
    return sInstance;
  }

  /**
   * This token never changes and is never null, unlike Firebase, which gives null until a token
   * exists.
   */
  public String getToken() {
    return fToken;
  }
}
