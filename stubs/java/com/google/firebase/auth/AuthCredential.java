// Stand-in for Firebase Auth AuthCredential: a provider's id token.
package com.google.firebase.auth;

public class AuthCredential {

  final String fProvider;
  final String fIdToken;

  AuthCredential(String provider, String idToken) {
    fProvider = provider;
    fIdToken = idToken;
  }
}
