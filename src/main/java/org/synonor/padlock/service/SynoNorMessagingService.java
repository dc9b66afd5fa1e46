/*
 * Turns incoming data messages into a system notification that opens MainActivity.
 * onMessageReceived reads msgType and picks title and body: a fixed text for a new seal, composed
 * texts for attachment header and entry changes, or a numbered purchase reminder. A dummy type is
 * handed to the application on the main thread, and any other type is dropped. Composed bodies
 * come from small lookups keyed by one-letter change codes ("a" added, "m" modified, "r" removed),
 * whose results TextBuilder joins. Every payload key is copied into the launch intent so
 * MainActivity gets the full message.
 */
package org.synonor.padlock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.synonor.padlock.R;
import org.synonor.padlock.ui.main.SynoNorApplication;
import org.synonor.padlock.ui.main.MainActivity;

public class SynoNorMessagingService extends FirebaseMessagingService {
    /**
     * Joins the parts of a notification body with ", ", skipping null and empty parts so no stray
     * separators appear; for parts "A", null, "B" the result is "A, B", and with no usable parts
     * it is the empty string.
     */
    private class TextBuilder {
        private StringBuffer fStringBuffer;

        public TextBuilder() {
            fStringBuffer = new StringBuffer();
        }

        public void appendText(String text) {
            if (text != null && text.length() != 0) {
                if (fStringBuffer.length() > 0) {
                    fStringBuffer.append(", ");
                }
                fStringBuffer.append(text);
            }
        }

        public String getResult() {
            return fStringBuffer.toString();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Only the data payload is read; titles and bodies are built locally from its keys and
        // string resources.
        if (data != null) {
            String messageType = data.get("msgType");

            String  title = null;
            String  text  = null;

            Resources r = getResources();
            if ("csl".equals(messageType)) {
                //New seal
                title = r.getString(R.string.txt_msg_title_new_seal);
                text  = r.getString(R.string.txt_msg_text_new_seal);

            } else if ("had".equals(messageType)) {
                //Attachment header added / changed / removed
                title = r.getString(R.string.txt_msg_title_attachment_header_changed);
                text = getAttachmentHeaderChangeText(r, data);

            } else if ("ent".equals(messageType)) {
                //Attachment entry added / changed / removed
                title = getAttachmentEntryChangeTitle(r, data);
                text = getAttachmentEntryChangeText(r, data);

            } else if ("rem".equals(messageType)) {
                String remNum = data.get("remNum");
                title = getReminderHeader(r, remNum);
                text  = getReminderText(r, remNum);
            } else if ("dum".equals(messageType)) {
                // The dummy type produces no notification; it only forwards the payload to the
                // application.
                deliverDummyMessage(data);
                return;
            } else {
                // Unknown or missing msgType values are ignored rather than shown with empty text.
                return;
            }

            Intent intent = new Intent(this, MainActivity.class);
            // Every payload entry, msgType included, becomes an intent extra, so MainActivity can
            // tell which kind of message was tapped and read its details.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }

            // CLEAR_TOP clears any activities above an existing MainActivity in the task when the
            // notification is opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with a fixed intent target means each new notification replaces the
            // pending intent of the last one (FLAG_UPDATE_CURRENT puts in the new extras).
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(text);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // The light blinks red, 908 ms on and 908 ms off, where the device supports it.
            notificationBuilder.setLights(Color.RED, 908, 908);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 makes each new notification replace the one still shown, so at most
            // one from this service is visible at a time.
            int myNotificationID = 0;
            notificationManager.notify(myNotificationID, notificationBuilder.build());
        }
    }

    /**
     * Maps remNum "1", "2" or "3" to its own reminder title; a missing or other value, such as
     * "4", falls back to the second reminder's title, and getReminderText applies the same
     * fallback so title and body stay paired.
     */
    private String getReminderHeader(Resources r, String remNum) {
        if ("1".equals(remNum)) {
            return r.getString(R.string.txt_msg_title_purchase_padlock_1);
        } else if ("2".equals(remNum)) {
            return r.getString(R.string.txt_msg_title_purchase_padlock_2);
        } else if ("3".equals(remNum)) {
            return r.getString(R.string.txt_msg_title_purchase_padlock_3);
        } else {
            return r.getString(R.string.txt_msg_title_purchase_padlock_2);
        }
    }

    private String getReminderText(Resources r, String remNum) {
        if ("1".equals(remNum)) {
            return r.getString(R.string.txt_msg_text_purchase_padlock_1);
        } else if ("2".equals(remNum)) {
            return r.getString(R.string.txt_msg_text_purchase_padlock_2);
        } else if ("3".equals(remNum)) {
            return r.getString(R.string.txt_msg_text_purchase_padlock_3);
        } else {
            return r.getString(R.string.txt_msg_text_purchase_padlock_2);
        }
    }

    /**
     * Builds the header body from the image change first, then the title change; for imgChange "m"
     * and txtChange "a" it gives the image-modified text, a comma, then the title-added text with
     * newText filled in. When neither code is known, the body is empty.
     */
    private String getAttachmentHeaderChangeText(Resources r, Map<String, String> data) {
        TextBuilder textBuilder = new TextBuilder();
        String imageChange = data.get("imgChange");
        String imageText = getImageHeaderText(r, imageChange);
        textBuilder.appendText(imageText);
        String textChange = data.get("txtChange");
        String titleText = getHeaderTitleText(r, data, textChange);
        textBuilder.appendText(titleText);
        return textBuilder.getResult();
    }

    /**
     * Only added and modified titles carry the new text; a removed title has no argument to fill.
     * Null for any other code lets TextBuilder skip the part.
     */
    private String getHeaderTitleText(Resources r, Map<String, String> data, String textChange) {
        if ("a".equals(textChange)) {
            return r.getString(R.string.txt_msg_item_header_title_added, getNewText(data));
        } else if ("m".equals(textChange)) {
            return r.getString(R.string.txt_msg_item_header_title_modified, getNewText(data));
        } else if ("r".equals(textChange)) {
            return r.getString(R.string.txt_msg_item_header_title_removed);
        } else {
            return null;
        }
    }

    @Nullable
    private String getImageHeaderText(Resources r, String imageChange) {
        if ("a".equals(imageChange)) {
            return r.getString(R.string.txt_msg_item_header_image_added);
        } else if ("m".equals(imageChange)) {
            return r.getString(R.string.txt_msg_item_header_image_modified);
        } else if ("r".equals(imageChange)) {
            return r.getString(R.string.txt_msg_item_header_image_removed);
        } else {
            return null;
        }
    }

    /**
     * The title follows the permission change alone: "a" gives added, "r" gives removed, and any
     * other code, including none, gives the generic changed title, even when only the image or
     * text changed.
     */
    private String getAttachmentEntryChangeTitle(Resources r, Map<String, String> data) {
        String permissionChange = data.get("permChange");
        if ("a".equals(permissionChange)) {
            return r.getString(R.string.txt_msg_title_attachment_entry_added);
        } else if ("r".equals(permissionChange)) {
            return r.getString(R.string.txt_msg_title_attachment_entry_removed);
        } else {
            return r.getString(R.string.txt_msg_title_attachment_entry_changed);
        }
    }

    private String getAttachmentEntryChangeText(Resources r, Map<String, String> data) {
        TextBuilder textBuilder = new TextBuilder();
        String permissionChange = data.get("permChange");
        String  permission = data.get("permission");
        // A removed permission adds no permission part to the body and is shown only through the
        // title; image and text parts still follow.
        if (!"r".equals(permissionChange)) {
            // Only permission "o" counts as owner; any other value, or none, selects the world
            // variant of the text.
            boolean isOwner = "o".equals(permission);
            String permissionText = getPermissionEntryText(r, permissionChange, isOwner);
            textBuilder.appendText(permissionText);
        }
        String imageChange = data.get("imgChange");
        String imageText = getImageEntryText(r, imageChange);
        textBuilder.appendText(imageText);
        String textChange = data.get("txtChange");
        String entryText = getTextEntryText(r, data, textChange);
        textBuilder.appendText(entryText);
        return textBuilder.getResult();
    }

    @Nullable
    private String getPermissionEntryText(Resources r, String permissionChange, boolean isOwner) {
        if ("a".equals(permissionChange)) {
            return isOwner
                    ? r.getString(R.string.txt_msg_item_entry_permission_added_owner)
                    : r.getString(R.string.txt_msg_item_entry_permission_added_world);
        } else if ("m".equals(permissionChange)) {
            return isOwner
                    ? r.getString(R.string.txt_msg_item_entry_permission_modified_owner)
                    : r.getString(R.string.txt_msg_item_entry_permission_modified_world);
        } else if ("r".equals(permissionChange)) {
            return r.getString(R.string.txt_msg_item_entry_permission_removed);
        } else {
            return null;
        }
    }

    @Nullable
    private String getImageEntryText(Resources r, String imageChange) {
        if ("a".equals(imageChange)) {
            return r.getString(R.string.txt_msg_item_entry_image_added);
        } else if ("m".equals(imageChange)) {
            return r.getString(R.string.txt_msg_item_entry_image_modified);
        } else if ("r".equals(imageChange)) {
            return r.getString(R.string.txt_msg_item_entry_image_removed);
        } else {
            return null;
        }
    }

    private String getTextEntryText(Resources r, Map<String, String> data, String textChange) {
        if ("a".equals(textChange)) {
            return r.getString(R.string.txt_msg_item_entry_text_added, getNewText(data));
        } else if ("m".equals(textChange)) {
            return r.getString(R.string.txt_msg_item_entry_text_modified, getNewText(data));
        } else if ("r".equals(textChange)) {
            return r.getString(R.string.txt_msg_item_entry_text_removed);
        } else {
            return null;
        }
    }

    /**
     * A missing newText becomes the empty string, so the formatted message never shows the word
     * null.
     */
    private String getNewText(Map<String, String> data) {
        String result = data.get("newText");
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Posts to the main looper so SynoNorApplication.onDeliverDummyMessage runs on the UI thread
     * rather than on the thread that delivered the message.
     */
    private void deliverDummyMessage(final Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SynoNorApplication.getInstance().onDeliverDummyMessage(data);
            }
        });
    }
}
