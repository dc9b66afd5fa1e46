/*
 * Base activity that acts as the shared receiver for dialog results: dialog fragments pass their
 * tag and the pressed button to onDialogCommit, which picks the action by tag.
 */
package org.synonor.padlock.util.activity;

import android.support.v7.app.AppCompatActivity;

import org.synonor.padlock.resources.image.ImageCacheFileManager;
import org.synonor.padlock.ui.auth.SignOutHelper;
import org.synonor.padlock.util.dialogs.DialogCommitCallback;

public class CustomizedActivity extends AppCompatActivity implements DialogCommitCallback {

    public static final String DIALOG_TAG_FINISH = "DIALOG_TAG_FINISH";
    public static final String DIALOG_TAG_SIGN_OUT = "DIALOG_TAG_SIGN_OUT";
    public static final String DIALOG_TAG_NO_ACTION = "DIALOG_TAG_NO_ACTION";
    public static final String DIALOG_TAG_DELETE_CACHED_IMAGES = "DIALOG_TAG_DELETE_CACHED_IMAGES";

    @Override
    public void onDialogCommit(String dialogTag, Boolean positiveButton) {
        // Tags that match none of these constants are ignored.
        if (DIALOG_TAG_SIGN_OUT.equals(dialogTag)) {
            new SignOutHelper(this).signOut();
        } else if (DIALOG_TAG_FINISH.equals(dialogTag)) {
            finish();
        } else if (DIALOG_TAG_NO_ACTION.equals(dialogTag)) {
            // no action
        } else if (DIALOG_TAG_DELETE_CACHED_IMAGES.equals(dialogTag)) {
            // Boolean.TRUE.equals treats null and FALSE alike, so only a positive press reaches
            // the cleanup calls.
            if (Boolean.TRUE.equals(positiveButton)) {
                new ImageCacheFileManager("attachments").cleanup(0);
                new ImageCacheFileManager("fallback").cleanup(0);
            }
        }
    }
}
