/*
 * Shows a one-button hint dialog unless the user has turned that hint off. showHint reads a
 * default SharedPreferences flag stored under "pref_" plus the dialog tag. If the flag is true or
 * absent, it shows the fragment under that tag, and onCreateDialog reads the tag back to pick the
 * message. Ticking the checkbox before pressing OK stores false under the same key, so later
 * showHint calls for that tag return false. The click is then reported to the host's
 * DialogCommitCallback.
 */
package org.synonor.padlock.util.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.synonor.padlock.R;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class OptionalHintDialog extends DialogFragment {

    /**
     * Each tag serves as both the fragment tag and the preference key suffix, and each one needs a
     * case in getMessageId.
     */
    public static final String DIALOG_TAG_MOVE_MAP = "tag_move_map";
    public static final String DIALOG_TAG_TOO_FAR = "tag_too_far";
    public static final String DIALOG_TAG_LOCATION_UNKNOWN = "tag_lcoation_unknown";
    public static final String DIALOG_TAG_WITHIN_CIRCLE = "tag_within_circle";
    public static final String DIALOG_TAG_SHOW_QR_CODE = "tag_sho_qr";
    private static final String KEY_PREFERENCE = "pref_";

    private String fDialogTag;

    private DialogCommitCallback fCallback;

    /**
     * Maps a tag to its message string. Any other tag throws IllegalArgumentException, and a null
     * tag throws NullPointerException from the string switch.
     */
    private int getMessageId(String dialogTag) {
        int messageId;
        switch (dialogTag) {
            case DIALOG_TAG_MOVE_MAP:
                messageId = R.string.txt_hint_move_map;
                break;
            case DIALOG_TAG_TOO_FAR:
                messageId = R.string.txt_hint_too_far;
                break;
            case DIALOG_TAG_LOCATION_UNKNOWN:
                messageId = R.string.txt_hint_unknown_location;
                break;
            case DIALOG_TAG_SHOW_QR_CODE:
                messageId = R.string.txt_hint_show_qr_code;
                break;
            case DIALOG_TAG_WITHIN_CIRCLE:
                messageId = R.string.txt_hint_within_circle;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return messageId;
    }

    public static boolean showHint(FragmentManager manager, String dialogTag) {
        return showHint(manager, null, dialogTag);
    }

    /**
     * A non-null savedInstanceState means the caller is being recreated, so no fragment is added
     * and false is returned. Example: after the box was ticked for DIALOG_TAG_TOO_FAR, key
     * "pref_tag_too_far" holds false and this also returns false.
     */
    public static boolean showHint(FragmentManager manager, Bundle savedInstanceState, String dialogTag) {
        boolean shown = false;
        if (savedInstanceState == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SynoNorApplication.getInstance().getApplicationContext());
            String key = getPreferenceKey(dialogTag);
            boolean showDialog = prefs.getBoolean(key, true);
            if (showDialog) {
                OptionalHintDialog fragment = new OptionalHintDialog();
                fragment.show(manager, dialogTag);
                shown = true;
            }
        }
        return shown;
    }

    private static String getPreferenceKey(String dialogTag) {
        return KEY_PREFERENCE + dialogTag;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back or outside taps dismiss without running the OK listener, so neither the preference
        // nor the callback is touched.
        setCancelable(true);

        FragmentActivity activity = getActivity();
        // The tag given to show() selects the message here and later the preference key in
        // disableDialog.
        fDialogTag = getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View hintDialogContent = inflater.inflate(R.layout.dialog_hint_view, null);

        TextView text = hintDialogContent.findViewById(R.id.txv_text);
        CheckBox checkBox = hintDialogContent.findViewById(R.id.chk_dont_show_again);

        text.setText(getMessageId(fDialogTag));
        builder.setView(hintDialogContent);

        OnClickBridge eventBridge = new OnClickBridge(checkBox);
        builder.setPositiveButton(R.string.txt_ok, eventBridge);

        return builder.create();
    }

    private void disableDialog() {
        // Default preferences are the same store whether reached through the activity or the
        // application context, so showHint sees this write.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String key = getPreferenceKey(fDialogTag);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, false);
        edit.apply();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the callback still get the dialog but are not notified.
        if (context instanceof DialogCommitCallback) {
            fCallback = (DialogCommitCallback) context;
        }
    }

    private class OnClickBridge implements DialogInterface.OnClickListener {
        private CheckBox fCheckBox;

        public OnClickBridge(CheckBox checkBox) {
            this.fCheckBox = checkBox;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean isChecked = fCheckBox.isChecked();
            if (isChecked) {
                disableDialog();
            }

            if (fCallback != null) {
                fCallback.onDialogCommit(getTag(), Boolean.TRUE);
            }
        }
    }
}
