package org.synonor.padlock.util.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * Message dialog whose texts travel in the fragment arguments, so it can be rebuilt from them
 * after recreation.
 */
public class SimpleDialogFragment extends DialogFragment {
    private static final String KEY_MESSAGE_TEXT = "KEY_MESSAGE_TEXT";
    private static final String KEY_POSITIVE_BUTTON_TEXT = "KEY_POSITIVE_BUTTON_TEXT";
    private static final String KEY_NEGATIVE_BUTTON_TEXT = "KEY_NEGATIVE_BUTTON_TEXT";
    private DialogCommitCallback fCallback;

    /**
     * Displays a simple dialog.
     * Implement callback interface {@link DialogCommitCallback} in order to retrieve
     * the user's decision. Alternatively write code in {@link org.synonor.padlock.util.activity.CustomizedActivity}
     * to implement a global solution.
     *
     * @param manager                The fragment manager.
     * @param messageText            Message text.
     * @param positiveButtonText     Positive button text
     * @param negativeButtonText     Negative button. null means no negative button.
     * @param tag                    Tag for the dialog
     */
    static void show(FragmentManager manager, String messageText, String positiveButtonText, String negativeButtonText, String tag) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE_TEXT, messageText); // Single Message
        args.putString(KEY_POSITIVE_BUTTON_TEXT, positiveButtonText); //  Button caption
        args.putString(KEY_NEGATIVE_BUTTON_TEXT, negativeButtonText); //  Button caption
        dialog.setArguments(args);
        dialog.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        // Simple arguments
        Bundle args = getArguments();
        String messageText = args.getString(KEY_MESSAGE_TEXT);
        String positiveButtonText = args.getString(KEY_POSITIVE_BUTTON_TEXT);
        String negativeButtonText = args.getString(KEY_NEGATIVE_BUTTON_TEXT);

        // Set dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null message or positive text reaches the builder unchanged.
        builder.setMessage(messageText)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissed before the callback so a callback that finishes the activity
                        // does not act on a dialog that is still shown.
                        dismiss();
                        if (fCallback != null) {
                            fCallback.onDialogCommit(getTag(), Boolean.TRUE);
                        }
                    }
                });

        // A null negative text leaves the dialog with only the positive button.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                    if (fCallback != null) {
                        fCallback.onDialogCommit(getTag(), Boolean.FALSE);
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this the buttons only close the dialog and no commit is reported.
        if (context instanceof DialogCommitCallback) {
            fCallback = (DialogCommitCallback) context;
        }
    }
}
