/*
 * Collects input errors for one activity: validateText checks trimmed EditText length against a
 * RequiredStringSize and marks the field, while validateUser requires a signed-in user with a
 * verified email. Both share one error flag, so the first error decides where focus or a dialog
 * goes, and hasErrors reports whether any check failed.
 */
package org.synonor.padlock.util;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.synonor.padlock.R;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class ValidationHelper {
    private final AppCompatActivity fActivity;
    private boolean fHasErrors;

    public ValidationHelper(AppCompatActivity activity) {
        fHasErrors = false;
        fActivity = activity;
    }

    /**
     * Returns the trimmed text even when invalid; with minLen 3 and maxLen 10, input " ab " trims
     * to length 2 and gets the too-short message, while minLen 0 lets empty text pass.
     */
    public String validateText(EditText editText, RequiredStringSize requirement) {
        final int minLen = requirement.minLen;
        final int maxLen = requirement.maxLen;
        final String text = editText.getText().toString().trim();
        final int textLength = text.length();

        int textId = 0;

        if (minLen == 0) {
            if (textLength > maxLen) {
                // not empty needed but too long
                textId = R.string.txt_input_too_long;
            }
        } else if (textLength == 0) {
            // can not be empty
            textId = R.string.txt_input_required;
        } else if (textLength < minLen) {
            // too short
            textId = R.string.txt_input_too_short;
        } else if (textLength > maxLen) {
            // too long
            textId = R.string.txt_input_too_long;
        }

        registerError(textId, editText);

        return text;
    }

    public boolean hasErrors() {
        return fHasErrors;
    }

    public String validateUser() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        String uid = null;

        if (user == null) {
            registerErrorDialog(R.string.txt_dialog_login_error_login_required, "DIALOG_TAG_SIGN_OUT");
        } else if (!user.isEmailVerified()) {
            registerErrorDialog(R.string.txt_dialog_login_error_validation_required, "DIALOG_TAG_SIGN_OUT");
        } else {
            uid = user.getUid();
        }

        // Null is returned whenever a dialog error was registered.
        return uid;
    }

    private void registerError(int textId, EditText editText) {
        if (textId != 0) {
            // Only the first invalid field takes focus; later ones just show their error message.
            if (!fHasErrors) {
                editText.requestFocus();
            }

            editText.setError(fActivity.getText(textId));
            fHasErrors = true;
        }
    }

    private void registerErrorDialog(int textId, String finishTag) {
        if (textId != 0) {
            // A dialog is skipped once any earlier error, including a field error, has been
            // registered.
            if (!fHasErrors) {
                DialogHelper.showOkDialog(fActivity, textId, finishTag);
            }

            fHasErrors = true;
        }
    }
}
