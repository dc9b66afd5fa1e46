// Stand-in for Firebase Auth (a sign-in service): plain accounts in memory, email/password and Google credentials.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * No mail is sent: an account counts as verified once its verification mail was asked for (the
 * user follows the link), which the signed-in user sees from its next sign-in on.
 */
public class FirebaseAuth {

  private static final FirebaseAuth sInstance = new FirebaseAuth();

  /** Accounts by "password:" + email or "google.com:" + id token. */
  private final Map<String, Account> fAccounts = new HashMap<>();
  private FirebaseUser fCurrentUser;

  static class Account {
    final String fUid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    final String fEmail;
    final String fPassword;
    final String fProvider;
    boolean fVerified;

    Account(String email, String password, String provider, boolean verified) {
      fEmail = email;
      fPassword = password;
      fProvider = provider;
      fVerified = verified;
    }
  }

  public static FirebaseAuth getInstance() {
    return sInstance;
  }

  public synchronized FirebaseUser getCurrentUser() {
    return fCurrentUser;
  }

  public synchronized void signOut() {
    fCurrentUser = null;
  }

  public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
    // Only an "@" is needed here, a looser test than Firebase's check of the email format.
    if (email == null || !email.contains("@")) {
      return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }
    if (fAccounts.containsKey("password:" + email)) {
      return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
    }
    // The password is not checked here, whereas Firebase rejects one shorter than six characters
    // with ERROR_WEAK_PASSWORD.
    Account account = new Account(email, password, "password", false);
    fAccounts.put("password:" + email, account);
    return signIn(account);
  }

  public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
    if (email == null || !email.contains("@")) {
      return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }
    Account account = fAccounts.get("password:" + email);
    if (account == null) {
      return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
    }
    if (!account.fPassword.equals(password)) {
      return fail("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
    }
    return signIn(account);
  }

  /** A Google id token names its account; a token that is an email address is the account's email. */
  public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
    // The id token is not checked with Google here: any token signs in, and a token not seen
    // before makes a new verified account.
    String key = credential.fProvider + ":" + credential.fIdToken;
    Account account = fAccounts.get(key);
    if (account == null) {
      String email = credential.fIdToken.contains("@") ? credential.fIdToken : null;
      account = new Account(email, null, credential.fProvider, true);
      fAccounts.put(key, account);
    }
    return signIn(account);
  }

  public synchronized Task<Void> sendPasswordResetEmail(String email) {
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    if (fAccounts.containsKey("password:" + email)) {
      source.setResult(null);
    } else {
      source.setException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
          "There is no user record corresponding to this identifier."));
    }
    return source.getTask();
  }

  private Task<AuthResult> signIn(Account account) {
    final FirebaseUser user = new FirebaseUser(account, account.fVerified);
    fCurrentUser = user;
    TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
    source.setResult(new AuthResult() {
      @Override
      public FirebaseUser getUser() {
        return user;
      }
    });
    return source.getTask();
  }

  private static Task<AuthResult> fail(String code, String message) {
    TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
    source.setException(new FirebaseAuthException(code, message));
    return source.getTask();
  }
}
