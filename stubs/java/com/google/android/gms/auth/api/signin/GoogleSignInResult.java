// Stand-in for Play services' GoogleSignInResult (Google sign-in, plain).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
  private final Status fStatus;
  private final GoogleSignInAccount fAccount;

  GoogleSignInResult(GoogleSignInAccount account, Status status) {
    fAccount = account;
    fStatus = status;
  }

  public boolean isSuccess() {
    return fStatus.isSuccess();
  }

  public GoogleSignInAccount getSignInAccount() {
    return fAccount;
  }
}
