// Stand-in for Firebase Auth FirebaseAuthException: a failed sign-in with Firebase's error code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

  private final String fErrorCode;

  FirebaseAuthException(String errorCode, String message) {
    super(message);
    fErrorCode = errorCode;
  }

  public String getErrorCode() {
    return fErrorCode;
  }
}
