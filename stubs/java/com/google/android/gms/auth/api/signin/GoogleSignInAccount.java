// Stand-in for Play services' GoogleSignInAccount (Google sign-in, plain).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
  private final String fIdToken;

  GoogleSignInAccount(String idToken) {
    fIdToken = idToken;
  }

  public String getIdToken() {
    return fIdToken;
  }
}
