// Stand-in for Firebase Auth FirebaseUser: the signed-in account as it was at sign-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

  private final FirebaseAuth.Account fAccount;
  private final boolean fVerified;

  FirebaseUser(FirebaseAuth.Account account, boolean verified) {
    fAccount = account;
    fVerified = verified;
  }

  public String getUid() {
    return fAccount.fUid;
  }

  public String getEmail() {
    return fAccount.fEmail;
  }

  /**
   * Always null here; Firebase gives the profile name, e.g. from Google.
   */
  public String getDisplayName() {
    return null;
  }

  public List<String> getProviders() {
    return Collections.singletonList(fAccount.fProvider);
  }

  public boolean isEmailVerified() {
    return fVerified;
  }

  /** The user follows the mail's link: the account is verified from its next sign-in on. */
  public Task<Void> sendEmailVerification() {
    synchronized (FirebaseAuth.getInstance()) {
      fAccount.fVerified = true;
    }
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    source.setResult(null);
    return source.getTask();
  }
}
