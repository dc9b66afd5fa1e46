// Stand-in for Firebase's FirebaseNetworkException (the stand-ins never raise it).
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

  public FirebaseNetworkException(String message) {
    super(message);
  }
}
