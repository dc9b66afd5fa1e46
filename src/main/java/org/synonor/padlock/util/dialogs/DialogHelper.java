/*
 * Static helpers that resolve string resources from the activity and open a SimpleDialogFragment
 * through its support fragment manager. The tag is later handed back to the activity's
 * onDialogCommit. Each variant builds its texts and ends in one SimpleDialogFragment.show call.
 * The ok variants pass null as the negative caption, so only one button appears.
 */
package org.synonor.padlock.util.dialogs;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;

/**
 * Don't forget to put handling code into {@link org.synonor.padlock.util.activity.CustomizedActivity}
 * for the dialog commits.
 */
public class DialogHelper {

    public static void showSimpleDialog(FragmentActivity parent, String text, String positiveButton, String negativeButton, String tag) {
        SimpleDialogFragment.show(parent.getSupportFragmentManager(), text, positiveButton, negativeButton, tag);
    }

    /**
     * All three ids are resolved before showing, so each must name an existing string resource,
     * the negative one included.
     */
    public static void showSimpleDialog(FragmentActivity parent, int textId, int positiveButtonId, int negativeButtonId, String tag) {
        Resources resources = parent.getResources();
        String text = resources.getString(textId);
        String positiveButton = resources.getString(positiveButtonId);
        String negativeButton = resources.getString(negativeButtonId);

        SimpleDialogFragment.show(parent.getSupportFragmentManager(), text, positiveButton, negativeButton, tag);
    }

    /**
     * The buttons are fixed to the delete and cancel strings, and only the message comes from
     * resourceId.
     */
    public static void showDeleteDialog(FragmentActivity parent, int resourceId, String tag) {
        Resources resources = parent.getResources();
        String text = resources.getString(resourceId);
        String positive = resources.getString(R.string.txt_delete);
        String negative = resources.getString(R.string.txt_cancel);
        showSimpleDialog(parent, text, positive, negative, tag);
    }

    public static void showOkDialog(FragmentActivity parent, int resourceId, String tag) {
        Resources resources = parent.getResources();
        String text = resources.getString(resourceId);
        showOkDialog(parent, text, tag);
    }
    public static void showOkDialog(FragmentActivity parent, String text, String tag) {
        String ok = parent.getResources().getString(R.string.txt_ok);
        showSimpleDialog(parent, text, ok, null, tag);
    }

    /**
     * Maps a Firebase error to a message: PERMISSION_DENIED gets its own text, while a null error
     * or any other code falls back to the generic error string.
     */
    public static void showOkDialog(FragmentActivity parent, DatabaseError databaseError, String tag) {
        Resources resources = parent.getResources();
        String text = null;
        if (databaseError != null) {
            int code = databaseError.getCode();
            if (code == DatabaseError.PERMISSION_DENIED) {
                text = resources.getString(R.string.txt_permisson_denied);
            }
        }

        if (text == null) {
            text = resources.getString(R.string.txt_error);
        }
        showOkDialog(parent, text, tag);
    }
}
