// Stand-in for Firebase Auth AuthResult.
package com.google.firebase.auth;

public interface AuthResult {
  FirebaseUser getUser();
}
