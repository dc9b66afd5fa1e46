/*
 * Receives a dialog's tag and whether its positive button was pressed.
 */
package org.synonor.padlock.util.dialogs;

public interface DialogCommitCallback {
    void onDialogCommit(String dialogTag, Boolean positiveButton);
}
