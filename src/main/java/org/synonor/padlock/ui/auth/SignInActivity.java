/*
 * Runs sign-in and sign-up by email and password, or by a Google account exchanged for a Firebase
 * credential. Every route ends in FirebaseSignInCompleteListener, which records the login through
 * UsersLoginService. It then either finishes with a login-done result or, for an unverified
 * password account, sends a verification email and shows a dialog instead. The
 * fEmailVerificationPending flag links that listener to the verification step and survives
 * recreation through the saved state. The typed email is stored in default shared preferences on
 * stop and put back on a fresh launch, and errors become dialogs, with a password-reset offer for
 * a wrong password.
 */
package org.synonor.padlock.ui.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.users.login.UsersLoginAccess;
import org.synonor.padlock.firebase.model.users.login.UsersLoginService;
import org.synonor.padlock.service.SynoNorInstanceIDService;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.util.DeviceIdProvider;
import org.synonor.padlock.util.ValidationHelper;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

/**
 * A screen for login (email or google).
 */
public class SignInActivity extends CustomizedActivity implements
    GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

  /**
   * Key for the email field's text in default shared preferences, written in onStop and read in a
   * fresh onCreate.
   */
  public static final String  PREF_EMAIL                      = "PREF_EMAIL";
  /**
   * Bundle key for fEmailVerificationPending, so a recreated screen still knows a verification
   * email went out.
   */
  public static final String  STATE_KEY_VERIFICATION_PENDING  = "STATE_KEY_VERIFICATION_PENDING";

  /**
   * Tag of the error dialog that offers a reset; onDialogCommit matches it to call resetPassword.
   */
  private static final String DIALOG_TAG_RESET_PASSWORD       = "DIALOG_TAG_RESET_PASSWORD";
  /**
   * Lets onActivityResult pick the Google sign-in result out from other results.
   */
  private static final int    RC_GOOGLE_SIGN_IN               = 9001;

  /**
   * Error environment codes for onError; when the exception is neither a Firebase auth nor a
   * network error, the number shows in the text, as in "Authentication failed. (1)".
   */
  public static final int     ERROR_FIREBASE_SIGN_IN          = 1;
  public static final int     ERROR_SEND_EMAIL_VERIFICATION   = 2;
  public static final int     ERROR_UPDATE_USER               = 3;


  /**
   * Created lazily on first use and reused afterwards.
   */
  private ProgressDialog      mProgressDialog;

  private EditText            fEmailField;
  private EditText            fPasswordField;
  private GoogleApiClient     fGoogleApiClient;
  /**
   * Set when a verification email is sent for the current sign-in, read right after in the same
   * completion callback, and cleared once the validation dialog is shown.
   */
  private boolean             fEmailVerificationPending;
  /**
   * Email from preferences waiting to be put into the field; null means nothing is left to
   * restore.
   */
  private String              fRestoreEmail;

  protected FirebaseAuth      fFirebaseAuth;


  /**
   * Opens this screen only when no usable session exists. Example: a signed-in Google user gets
   * false and no screen. A signed-in password user with an unverified email is signed out first,
   * then the screen opens and true is returned. The result comes back to parent under request code
   * 0.
   */
  public static boolean start(Activity parent) {
    boolean result = false;
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser currentUser = auth.getCurrentUser();
    if (currentUser != null) {
      if (!AuthenticationUtil.needsVerification(currentUser)) {
        // result is still false here, telling the caller nothing was started.
        return result;
      }
      // Drops the unverified session so the user must sign in again and pass the verification
      // check.
      auth.signOut();
    }
    Intent intent = new Intent(parent, SignInActivity.class);
    parent.startActivityForResult(intent, 0);
    return true;
  }



  // #########################################################################
  // LIFE CYCLE


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the pending-verification flag after recreation, such as a rotation.
    if (savedInstanceState != null) {
      fEmailVerificationPending = savedInstanceState.getBoolean(STATE_KEY_VERIFICATION_PENDING);
    }
    fFirebaseAuth = FirebaseAuth.getInstance();
    setContentView(R.layout.activity_sign_in);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fEmailField = findViewById(R.id.etx_email);
    fPasswordField = findViewById(R.id.etx_password);

    // All six buttons share onClick, which dispatches by view id.
    findViewById(R.id.btn_create_account).setOnClickListener(this);
    findViewById(R.id.btn_email_sign_in).setOnClickListener(this);
    findViewById(R.id.btn_google_sign_in).setOnClickListener(this);
    findViewById(R.id.btn_facebook_sign_in).setOnClickListener(this);
    findViewById(R.id.btn_twitter_sign_in).setOnClickListener(this);
    findViewById(R.id.btn_yahoo_sign_in).setOnClickListener(this);

    // Configure sign-in to request the user's ID, email address, and basic profile. ID and basic
    // profile are included in DEFAULT_SIGN_IN.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.default_web_client_id))
        .requestEmail()
        .build();

    // Build a GoogleApiClient with access to the Google Sign-In API and the
    // options specified by gso.
    fGoogleApiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();

    // Only a fresh start reads the stored email, defaulting to an empty string; after recreation
    // nothing is read from preferences.
    if (savedInstanceState == null) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      fRestoreEmail = sharedPref.getString(PREF_EMAIL, "");
    }
  }



  @Override
  protected void onStart() {
    super.onStart();
    // Fills the field once and clears fRestoreEmail, so later starts, such as returning from the
    // Google chooser, keep what the user typed.
    if (fRestoreEmail != null) {
      fEmailField.setText(fRestoreEmail);
      fRestoreEmail = null;
    }
  }


  @Override
  public void onStop() {
    super.onStop();
    // Hiding again later from a completion listener does nothing, since hideProgressDialog checks
    // isShowing.
    hideProgressDialog();
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Saves the current email, even when empty, so the next fresh onCreate can prefill it; apply
    // writes in the background.
    sharedPref.edit().putString(PREF_EMAIL, fEmailField.getText().toString()).apply();
  }



  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_KEY_VERIFICATION_PENDING, fEmailVerificationPending);
  }


  /**
   * Builds an indeterminate dialog once and shows it; the completion listeners hide it again.
   */
  public void showProgressDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage(getString(R.string.txt_loading_));
      mProgressDialog.setIndeterminate(true);
    }
    mProgressDialog.show();
  }

  public void hideProgressDialog() {
    // Does nothing when no dialog was made or it is already hidden, so any callback may call it.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    // Create-account and email sign-in share accountSignIn and differ only in the flag; the three
    // remaining provider buttons only show a not-supported dialog.
    switch (v.getId()) {
      case R.id.btn_create_account:
        accountSignIn(true);
        break;
      case R.id.btn_email_sign_in:
        accountSignIn(false);
        break;
      case R.id.btn_google_sign_in:
        googleSignIn();
        break;
      case R.id.btn_facebook_sign_in:
        notSupported();
        break;
      case R.id.btn_twitter_sign_in:
        notSupported();
        break;
      case R.id.btn_yahoo_sign_in:
        notSupported();
        break;
    }
  }


  @Override
  public void onBackPressed() {
    // Replaces the default back behavior so the caller always gets the login-done result, here
    // marked as failure.
    finishLogin(false);
  }


  private void notSupported() {
    DialogHelper.showOkDialog(this, R.string.txt_dialog_login_not_supported, "DIALOG_TAG_NO_ACTION");
  }


  /**
   * Reached only after the login record is saved and no verification is pending; ends the screen
   * with success.
   */
  protected void onLoginSuccess(FirebaseUser currentUser) {
    finishLogin(true);
  }


  /**
   * Maps known Firebase auth error codes to localized strings, and unknown codes to the code plus
   * message. Only ERROR_WRONG_PASSWORD sets resetPossible, which swaps in a two-button dialog
   * whose positive button sends a reset email.
   */
  private void onError(int errorEnvironment, Exception exception) {
    Resources resources = getResources();
    String text;
    boolean resetPossible = false;
    if (exception instanceof FirebaseAuthException) {
      FirebaseAuthException ex = (FirebaseAuthException) exception;
      String errorCode = ex.getErrorCode();
      if ("ERROR_INVALID_EMAIL".equals(errorCode)) {
        text = resources.getString(R.string.txt_dialog_login_error_invalid_email);
      } else if ("ERROR_USER_NOT_FOUND".equals(errorCode)) {
        text = resources.getString(R.string.txt_dialog_login_error_invalid_user);
      } else if ("ERROR_WRONG_PASSWORD".equals(errorCode)) {
        text = resources.getString(R.string.txt_dialog_login_error_invalid_password);
        resetPossible = true;
      } else if ("ERROR_EMAIL_ALREADY_IN_USE".equals(errorCode)) {
        text = resources.getString(R.string.txt_dialog_login_error_user_collision);
      } else {
        text = errorCode + " " + ex.getLocalizedMessage();
      }
    } else if (exception instanceof FirebaseNetworkException) {
      text = resources.getString(R.string.txt_dialog_login_error_network);
    } else {
      // Example: the null-user case passes a new NullPointerException with no message, so with
      // environment 1 the text is just "Authentication failed. (1)"; a null exception gives the
      // same.
      String msg = null;
      if (exception != null) {
        msg = exception.getLocalizedMessage();
      }
      text = "Authentication failed. (" + errorEnvironment + ")";
      if (msg != null) {
        text += "\n" + msg;
      }
    }
    if (resetPossible) {
      String positiveButtonText = resources.getString(R.string.txt_reset_password);
      String negativeButtonText = resources.getString(R.string.txt_ok);
      // The user's answer arrives in onDialogCommit under DIALOG_TAG_RESET_PASSWORD.
      DialogHelper.showSimpleDialog(this, text, positiveButtonText, negativeButtonText, DIALOG_TAG_RESET_PASSWORD);
    } else {
      DialogHelper.showOkDialog(this, text, "DIALOG_TAG_NO_ACTION");
    }
  }


  private void finishLogin(boolean success) {
    // The result code is fixed; success or failure travels only in the data Intent.
    setResult(ResultCodes.RESULT_CODE_LOGIN_DONE, ResultCodes.createLoginDoneData(success));
    finish();
  }


  @Override
  public void onDialogCommit(String dialogTag, Boolean positiveButton) {
    // Only the reset dialog is handled here, and other tags go to the parent class. positiveButton
    // may be null, and Boolean.TRUE.equals treats null as not positive.
    if (DIALOG_TAG_RESET_PASSWORD.equals(dialogTag)) {
      if (Boolean.TRUE.equals(positiveButton)) {
        resetPassword();
      }
    } else {
      super.onDialogCommit(dialogTag, positiveButton);
    }
  }


  private void resetPassword() {
    // Sends to the email field's trimmed text without the validation sign-in uses; either outcome
    // ends in a dialog.
    fFirebaseAuth.sendPasswordResetEmail(fEmailField.getText().toString().trim())
        .addOnSuccessListener(new OnSuccessListener<Void>() {
          @Override
          public void onSuccess(Void aVoid) {
            DialogHelper.showOkDialog(SignInActivity.this, R.string.txt_dialog_login_reset_done, "DIALOG_TAG_NO_ACTION");
          }
        }).addOnFailureListener(this, new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        DialogHelper.showOkDialog(SignInActivity.this, R.string.txt_dialog_login_reset_failed, "DIALOG_TAG_NO_ACTION");
      }
    });
  }


  /**
   * Sign up user with a password or log in with email and password.
   * @param createAccount sign up if true
   */
  private void accountSignIn(boolean createAccount) {
    // Each field is validated and its value returned; if either fails, hasErrors is true and no
    // Firebase call is made.
    ValidationHelper validator = new ValidationHelper(this);
    String email = validator.validateText(fEmailField, SynoNorConstants.VALIDATE_EMAIL);
    String password = validator.validateText(fPasswordField, SynoNorConstants.VALIDATE_PASSWORD);
    if (!validator.hasErrors()) {
      // Stays up until FirebaseSignInCompleteListener hides it.
      showProgressDialog();
      Task<AuthResult> task;
      if (createAccount) {
        task = fFirebaseAuth.createUserWithEmailAndPassword(email, password);
      } else {
        task = fFirebaseAuth.signInWithEmailAndPassword(email, password);
      }
      FirebaseSignInCompleteListener completeListener = new FirebaseSignInCompleteListener();
      task.addOnCompleteListener(completeListener);
    }
  }


  private void googleSignIn() {
    // The chooser's result returns through onActivityResult under RC_GOOGLE_SIGN_IN.
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(fGoogleApiClient);
    startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
  }



  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_GOOGLE_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      // A failed or cancelled Google result ends here with no message and no progress dialog.
      if (result.isSuccess()) {
        // Google Sign In was successful, authenticate with Firebase
        GoogleSignInAccount account = result.getSignInAccount();
        firebaseAuthWithGoogle(account);
      }
    }
  }



  /**
   * Authenticate to firebase using a google account
   * @param account Google Sign-In account
   */
  private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
    showProgressDialog();
    // Uses the ID token requested by requestIdToken in onCreate; the access token is passed as
    // null.
    AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
    Task<AuthResult> signInTask = fFirebaseAuth.signInWithCredential(credential);
    // Same listener as email sign-in, so both routes share saving and verification handling.
    signInTask.addOnCompleteListener(new FirebaseSignInCompleteListener());
  }




  /**
   * Reached through enableAutoManage when the Google client cannot connect.
   */
  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // An unresolvable error has occurred
    Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
  }



  // #########################################################################
  // LISTENER


  /**
   * Called when firebase authentication is done.
   */
  protected class FirebaseSignInCompleteListener implements OnCompleteListener<AuthResult> {
    /**
     * Common end of every sign-in route. It hides the progress dialog and reports a failed task.
     * Otherwise it saves a login record under the user's uid with verified status, email, name,
     * providers, device id and time, then decides whether to finish.
     */
    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
      hideProgressDialog();
      if (!task.isSuccessful()) {
        Exception exception = task.getException();
        onError(ERROR_FIREBASE_SIGN_IN, exception);
      } else {
        FirebaseUser user = fFirebaseAuth.getCurrentUser();
        if (user != null) {
          // Must run before the pending check below, since it sets fEmailVerificationPending for
          // this same call.
          boolean needsVerification = maybeSendEmailVerification(user);
          String deviceId = DeviceIdProvider.getDeviceId();

          UsersLoginService service = new UsersLoginService();

          UsersLoginAccess access = new UsersLoginAccess();
          // Verified is the opposite of needsVerification, so a Google user or a verified password
          // user is stored as verified.
          access.setVerified(needsVerification ? false : true);
          access.setEmail(user.getEmail());
          access.setLoginAtNow();
          access.setName(user.getDisplayName());
          access.setProviders(user.getProviders());
          access.setDeviceId(deviceId);
          // Saved before the outcome is chosen, so unverified logins are recorded too.
          service.save(user.getUid(), access, null);

          // Example: a first sign-in with an unverified email sets the flag and shows this dialog
          // instead of finishing. After verifying, the next sign-in finds needsVerification false,
          // the flag stays false, and login finishes.
          if (fEmailVerificationPending) {
            DialogHelper.showOkDialog(SignInActivity.this, R.string.txt_dialog_login_error_validation_required, "DIALOG_TAG_SIGN_OUT");
            fEmailVerificationPending = false;
          } else {
            // Registration is sent only on the finishing path.
            SynoNorInstanceIDService.sendRegistrationToServer();
            onLoginSuccess(user);
          }

        } else {
          // Treated as a sign-in failure; the message-less exception yields the generic text.
          onError(ERROR_FIREBASE_SIGN_IN, new NullPointerException());
        }
      }
    }

    /**
     * Returns true and starts a verification email only when AuthenticationUtil.needsVerification
     * holds; otherwise it returns false and leaves the flag alone.
     */
    private boolean maybeSendEmailVerification(FirebaseUser user) {
      boolean result = true;
      if (AuthenticationUtil.needsVerification(user)) {
        fEmailVerificationPending = true;
        // Sending is asynchronous; only a failure is reported, by
        // EmailVerificationCompletionListener.
        Task<Void> task = user.sendEmailVerification();
        task.addOnCompleteListener(new EmailVerificationCompletionListener());
      } else {
        result = false;
      }
      return result;
    }
  }



  /**
   * Handle completion of email verification request
   */
  protected class EmailVerificationCompletionListener implements OnCompleteListener<Void>{
      /**
       * Reports a failed send under ERROR_SEND_EMAIL_VERIFICATION; success needs no action here.
       */
      @Override
    public void onComplete(@NonNull Task<Void> task) {
      if (!task.isSuccessful()) {
        hideProgressDialog();
        onError(ERROR_SEND_EMAIL_VERIFICATION, task.getException());
      }
    }
  }


}
