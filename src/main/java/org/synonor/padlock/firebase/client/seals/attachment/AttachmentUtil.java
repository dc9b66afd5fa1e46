package org.synonor.padlock.firebase.client.seals.attachment;

import android.support.annotation.NonNull;

/**
 * Builds storage paths and change codes shared by the attachment savers.
 */
public class AttachmentUtil {
    @NonNull
    public static String[] getImagePath(String sealId, boolean isPrivate) {
        String[] path;

        if (isPrivate) {
            //private
            path = new String[]{sealId, "owner"};
        } else {
            //public
            path = new String[]{sealId, "world"};
        }
        return path;
    }

    @NonNull
    public static String getChangeValue(String oldText, String newText) {
        String textChange;
        if (oldText == null || oldText.length() == 0) {
            //the database holds no values
            if (newText == null || newText.length() == 0) {
                //the user did not enter a value
                textChange = "n";
            } else {
                //the user entered a value
                textChange = "a";
            }
        } else {
            //the database holds value
            if (newText == null || newText.length() == 0) {
                //the user deleted the value
                textChange = "r";
            } else {
                //the user entered a value
                if (!oldText.equals(newText)) {
                    textChange = "m";
                } else {
                    textChange = "n";
                }
            }
        }
        return textChange;
    }

    @NonNull
    public static String getPermissionValue(boolean isPrivate) {
        // "o" for owner-only, "w" for world.
        return (isPrivate) ? "o" : "w";
    }
}
