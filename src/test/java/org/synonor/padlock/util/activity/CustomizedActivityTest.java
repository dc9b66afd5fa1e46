package org.synonor.padlock.util.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.synonor.padlock.R;
import org.synonor.padlock.resources.image.ImageCacheFileManager;
import org.synonor.padlock.ui.auth.SignInActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

@RunWith(RobolectricTestRunner.class)
public class CustomizedActivityTest {

  /** The delete-cache dialog reaches the activity through SimpleDialogFragment; only Delete empties the caches. */
  @Test
  public void deleteCacheDialogCommit() throws Exception {
    SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    assertNotNull(activity.getSupportActionBar());
    File attachment = new ImageCacheFileManager("attachments").getFile("a.jpg");
    File fallback = new ImageCacheFileManager("fallback").getFile("f.png");
    assertTrue(attachment.createNewFile() && fallback.createNewFile());

    answerDeleteDialog(activity, AlertDialog.BUTTON_NEGATIVE);
    assertTrue(attachment.exists() && fallback.exists());

    answerDeleteDialog(activity, AlertDialog.BUTTON_POSITIVE);
    assertFalse(attachment.exists() || fallback.exists());
  }

  private static void answerDeleteDialog(CustomizedActivity activity, int button) {
    DialogHelper.showDeleteDialog(activity, R.string.txt_dialog_delete_cache,
        CustomizedActivity.DIALOG_TAG_DELETE_CACHED_IMAGES);
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }
}
