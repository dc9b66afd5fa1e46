// Stand-in for Play services' Google sign-in API (Google sign-in, plain). The device has one Google account, its
// e-mail from the system property google.account.email (default user@gmail.com). The sign-in intent carries that
// account, so a host that answers the activity result with the sign-in intent itself signs it in; a null result
// intent is a cancelled sign-in. The account's id token is its e-mail address (the Firebase Auth stand-in's
// GoogleAuthProvider credential turns it into a "google.com" user with that e-mail).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
  private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

  public Intent getSignInIntent(GoogleApiClient client) {
    Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    intent.setPackage("com.google.android.gms");
    intent.putExtra(EXTRA_ID_TOKEN, System.getProperty("google.account.email", "user@gmail.com"));
    return intent;
  }

  public GoogleSignInResult getSignInResultFromIntent(Intent data) {
    String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
    if (idToken == null) {
      return new GoogleSignInResult(null, Status.RESULT_CANCELED);
    }
    return new GoogleSignInResult(new GoogleSignInAccount(idToken), Status.RESULT_SUCCESS);
  }

  public PendingResult<Status> signOut(GoogleApiClient client) {
    return new PendingResult<>(Status.RESULT_SUCCESS);
  }
}
