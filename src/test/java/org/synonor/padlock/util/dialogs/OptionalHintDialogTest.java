/*
 * Checks under Robolectric that OptionalHintDialog.showHint reports a hint as shown for a tag
 * until its dialog is confirmed with the don't-show-again box ticked.
 */
package org.synonor.padlock.util.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.synonor.padlock.R;
import org.synonor.padlock.ui.auth.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class OptionalHintDialogTest {

  /** A hint comes again until it is confirmed with "don't show again" ticked. */
  @Test
  public void hintStaysAwayOnceTicked() {
    // setup() runs SignInActivity through create, start and resume, giving a live host for the
    // dialog fragment.
    FragmentManager manager = Robolectric.buildActivity(SignInActivity.class).setup().get()
        .getSupportFragmentManager();
    assertTrue(OptionalHintDialog.showHint(manager, "tag_move_map"));
    confirm(false);
    assertTrue(OptionalHintDialog.showHint(manager, "tag_move_map"));
    confirm(true);
    assertFalse(OptionalHintDialog.showHint(manager, "tag_move_map"));
  }

  private static void confirm(boolean dontShowAgain) {
    // Runs tasks queued on the main looper, such as a posted fragment commit, before the dialog is
    // fetched.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    ((CheckBox) dialog.findViewById(R.id.chk_dont_show_again)).setChecked(dontShowAgain);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Lets work queued by the click and the closing dialog run before the next showHint call.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
