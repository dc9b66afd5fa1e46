/*
 * Tests the settings screen shown inside MainActivity. One test fills two image caches and answers
 * the clear-cache dialog first with the negative button, then with the positive one. Only the
 * positive answer may delete the cached files, and the unpacked locks must stay. The other test
 * signs out while settings are open, taps the hide-seals row, and checks that going back from that
 * screen leads to sign-in. Rows are found by their visible title through row.
 */
package org.synonor.padlock.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.resources.image.ImageCacheFileManager;
import org.synonor.padlock.ui.auth.SignInActivity;
import org.synonor.padlock.ui.exweg.ExWegActivity;
import org.synonor.padlock.ui.main.MainActivity;

/** The settings, shown from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

  @Test
  public void clearCacheKeepsResources() throws Exception {
    AppRun.loadResources();
    AppRun.signIn("settings");
    File cached = new ImageCacheFileManager("attachments").getFile("IMG1");
    File fallback = new ImageCacheFileManager("fallback").getFile("IMG2");
    // Opening and closing a stream creates an empty file in each cache, which is enough for the
    // exists checks.
    new FileOutputStream(cached).close();
    new FileOutputStream(fallback).close();

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertNotNull(main.getSupportActionBar());
    shadowOf(main).clickMenuItem(R.id.action_settings);
    AppRun.idle();
    // only Delete empties the caches
    answerClearCache(main, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(cached.exists() && fallback.exists());
    answerClearCache(main, DialogInterface.BUTTON_POSITIVE);

    assertFalse(cached.exists());
    assertFalse(fallback.exists());
    // The locks directory unpacked by loadResources must still hold entries after the caches are
    // cleared.
    assertTrue(new File(main.getFilesDir(), "locks").list().length > 0);
  }

  /** The session ended while the app stayed open: Hide seals signs out and leads to sign-in. */
  @Test
  public void hideSealsWithoutUserLeadsToSignIn() throws Exception {
    AppRun.loadResources();
    AppRun.signIn("settings");
    AppRun run = new AppRun();
    MainActivity main = run.host(MainActivity.class);
    shadowOf(main).clickMenuItem(R.id.action_settings);
    AppRun.idle();
    // Signing out only after settings are shown makes the screen face a session that ended while
    // it was open.
    FirebaseAuth.getInstance().signOut();
    row(main.getWindow().getDecorView(), main.getString(R.string.txt_pref_exweg_config)).performClick();
    assertEquals(ExWegActivity.class, run.next().getClass());
    // Answers the dialog shown over the ExWeg screen with its positive button.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.idle();
    // Going back from ExWeg must land on sign-in.
    run.back();
    assertEquals(SignInActivity.class, run.next().getClass());
  }

  private static void answerClearCache(MainActivity main, int button) {
    row(main.getWindow().getDecorView(), main.getString(R.string.txt_pref_clear_cache)).performClick();
    AppRun.idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(button).performClick();
    AppRun.idle();
    // The dialog must close whichever button answers it.
    assertFalse(dialog.isShowing());
  }

  /** The clickable row that shows this title. */
  private static View row(View view, String title) {
    // The title is a TextView inside the row, so its parent is the view that takes the click.
    if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
      return (View) view.getParent();
    }
    // Searches the children depth-first. A view that is not a ViewGroup ends the loop at once, and
    // null means no view shows the title.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = row(((ViewGroup) view).getChildAt(i), title);
      if (found != null) return found;
    }
    return null;
  }
}
