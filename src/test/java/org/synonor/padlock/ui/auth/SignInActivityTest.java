/*
 * Drives the sign-in screen as MainActivity starts it: MainActivity is hosted once per test, and
 * fRun.next() hands over each sign-in screen it opens. Fields are typed directly, and each click
 * is followed by an idle so that auth and database work completes. Dialogs are found by their
 * fragment tag and checked against their message before their positive button is pressed. A
 * successful sign-in is passed back to MainActivity to see which screen it opens next, and the
 * user's login record and device record are read from the database.
 */
package org.synonor.padlock.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.users.devices.DeviceBean;
import org.synonor.padlock.firebase.model.users.login.UsersLoginBean;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.main.MainActivity;
import org.synonor.padlock.util.DeviceIdProvider;
import org.synonor.padlock.util.dialogs.DialogHelper;

/** The sign-in screen as MainActivity starts it, with input typed into its fields. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

  /**
   * fMain is built once by openSignIn; fSignIn is replaced each time openSignIn runs, and the
   * helpers act on the current one.
   */
  private final AppRun fRun = new AppRun();
  private MainActivity fMain;
  private SignInActivity fSignIn;

  @Before
  public void signedOut() {
    // Each test starts signed out, so hosting MainActivity leads to the sign-in screen that
    // openSignIn asserts.
    FirebaseAuth.getInstance().signOut();
  }

  @Test
  public void createAccountThenSignIn() throws Exception {
    openSignIn();
    type("ann@example.org", "secret1");
    click(R.id.btn_create_account);
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    // A newly created account starts with isVerified false.
    assertFalse(AppRun.snapshot("users/" + uid + "/login").getValue(UsersLoginBean.class).isVerified);
    // the verification mail went out; OK on the dialog signs out and the screen stays
    commit(fSignIn, "DIALOG_TAG_SIGN_OUT", R.string.txt_dialog_login_error_validation_required);
    assertNull(FirebaseAuth.getInstance().getCurrentUser());
    assertFalse(fSignIn.isFinishing());

    // Signing in again with the same account sets isVerified to true and registers the device.
    click(R.id.btn_email_sign_in);
    assertTrue(AppRun.snapshot("users/" + uid + "/login").getValue(UsersLoginBean.class).isVerified);
    assertDeviceOf(uid);
    assertEquals("InitActivity", finishToMain());
  }

  @Test
  public void fieldChecksSignNobodyIn() throws Exception {
    openSignIn();
    // An empty email gives "required" and a five-character password gives "too short"; the second
    // click only checks the two-letter email.
    type("", "12345");
    click(R.id.btn_create_account);
    EditText email = fSignIn.findViewById(R.id.etx_email);
    EditText password = fSignIn.findViewById(R.id.etx_password);
    assertEquals(text(R.string.txt_input_required), String.valueOf(email.getError()));
    assertEquals(text(R.string.txt_input_too_short), String.valueOf(password.getError()));
    type("ab", "123456");
    click(R.id.btn_email_sign_in);
    assertEquals(text(R.string.txt_input_too_short), String.valueOf(email.getError()));
    assertNull(FirebaseAuth.getInstance().getCurrentUser());
    assertFalse(fSignIn.isFinishing());
  }

  @Test
  public void wrongPasswordOffersReset() throws Exception {
    // The account is created directly and then signed out, so the screen meets a user who already
    // exists.
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.org", "right1");
    FirebaseAuth.getInstance().signOut();
    openSignIn();
    type("bob@example.org", "wrong1");
    click(R.id.btn_email_sign_in);
    assertNull(FirebaseAuth.getInstance().getCurrentUser());
    // Confirming the reset offer shows a follow-up dialog saying the reset is done.
    commit(fSignIn, "DIALOG_TAG_RESET_PASSWORD", R.string.txt_dialog_login_error_invalid_password);
    assertNotNull(dialog(fSignIn, "DIALOG_TAG_NO_ACTION", R.string.txt_dialog_login_reset_done));
  }

  /**
   * Google sign-in (the other providers are not supported); signed in with Google only,
   * MainActivity's sign-out dialog brings the sign-in screen back.
   */
  @Test
  public void googleSignInThenSignOut() throws Exception {
    openSignIn();
    // The Facebook button only shows a "not supported" dialog and signs nobody in.
    click(R.id.btn_facebook_sign_in);
    commit(fSignIn, "DIALOG_TAG_NO_ACTION", R.string.txt_dialog_login_not_supported);
    // The Google sign-in stand-in answers with its own intent, which signs its account in.
    click(R.id.btn_google_sign_in);
    ShadowActivity.IntentForResult google = shadowOf(fSignIn).getNextStartedActivityForResult();
    shadowOf(fSignIn).receiveResult(google.intent, android.app.Activity.RESULT_OK, google.intent);
    AppRun.idle();
    // The signed-in user's first provider is "google.com".
    assertEquals("google.com", FirebaseAuth.getInstance().getCurrentUser().getProviders().get(0));
    assertDeviceOf(FirebaseAuth.getInstance().getCurrentUser().getUid());
    assertEquals("InitActivity", finishToMain());

    // MainActivity's sign-out dialog is shown directly through DialogHelper and then confirmed.
    DialogHelper.showOkDialog(fMain, R.string.txt_dialog_login_error_login_required, "DIALOG_TAG_SIGN_OUT");
    AppRun.idle();
    commit(fMain, "DIALOG_TAG_SIGN_OUT", R.string.txt_dialog_login_error_login_required);
    assertNull(FirebaseAuth.getInstance().getCurrentUser());
    // another user signs in on this device: the device is registered for that user too
    openSignIn();
    // The verification mail is sent before signing out, so the screen then does the sign-in
    // itself.
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("cid@example.org", "secret3")
        .getResult().getUser().sendEmailVerification();
    FirebaseAuth.getInstance().signOut();
    type("cid@example.org", "secret3");
    click(R.id.btn_email_sign_in);
    assertDeviceOf(FirebaseAuth.getInstance().getCurrentUser().getUid());
  }

  /** MainActivity (built once) starts the sign-in screen. */
  private void openSignIn() throws Exception {
    // Only the first call builds MainActivity; later calls take the next sign-in screen it
    // started.
    if (fMain == null) {
      fMain = fRun.host(MainActivity.class);
    }
    fSignIn = fRun.next();
    assertEquals(SignInActivity.class, fSignIn.getClass());
  }

  /** Hands the screen's result to MainActivity and names the screen that MainActivity starts next. */
  private String finishToMain() {
    // The screen must finish with result code 34 and the login-done flag. Going back hands the
    // result to MainActivity, and the regex keeps the text after the last dot, so
    // ".ui.init.InitActivity" gives "InitActivity".
    ShadowActivity screen = shadowOf(fSignIn);
    assertTrue(fSignIn.isFinishing());
    assertEquals(34, screen.getResultCode());
    assertTrue(ResultCodes.extractLoginDoneData(screen.getResultIntent()));
    fRun.back();
    return shadowOf(fMain).getNextStartedActivityForResult().intent.getComponent().getShortClassName()
        .replaceAll(".*\\.", "");
  }

  private void type(String email, String password) {
    ((EditText) fSignIn.findViewById(R.id.etx_email)).setText(email);
    ((EditText) fSignIn.findViewById(R.id.etx_password)).setText(password);
  }

  private void click(int id) {
    fSignIn.findViewById(id).performClick();
    AppRun.idle();
  }

  /**
   * The device record sits under the user's devices, keyed by the device id, and must carry the
   * current instance id token.
   */
  private void assertDeviceOf(String uid) {
    String deviceId = DeviceIdProvider.getDeviceId();
    DeviceBean device = AppRun.snapshot("users/" + uid + "/devices/" + deviceId).getValue(DeviceBean.class);
    assertNotNull("device of " + uid, device);
    assertEquals(FirebaseInstanceId.getInstance().getToken(), device.token);
  }

  /** The dialog shown with this tag and message. */
  private AlertDialog dialog(FragmentActivity activity, String tag, int messageId) {
    // The dialog is looked up by its fragment tag, and its message must match the given string.
    DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    assertNotNull(tag, fragment);
    AlertDialog dialog = (AlertDialog) fragment.getDialog();
    assertEquals(text(messageId), String.valueOf(shadowOf(dialog).getMessage()));
    return dialog;
  }

  /** Presses the positive button of that dialog. */
  private void commit(FragmentActivity activity, String tag, int messageId) {
    // Pressing the positive button is followed by an idle so that its sign-out or reset work
    // completes.
    dialog(activity, tag, messageId).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.idle();
  }

  private String text(int id) {
    // Reads strings through the current sign-in screen, so openSignIn must have run first.
    return fSignIn.getString(id);
  }
}
