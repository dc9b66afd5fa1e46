/*
 * Removes one attachment entry from a seal, then its image, then tells other users. delete runs a
 * new DeleteExecutor, which deletes the entry from the private or public store chosen by the
 * entry's own flag. Only after that succeeds is the image deleted, if the entry has an image id,
 * and then a removal notice is sent. A failed entry delete shows a toast and stops, so neither the
 * image nor the notice is touched.
 */
package org.synonor.padlock.firebase.client.seals.attachment;

import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryService;
import org.synonor.padlock.firebase.model.requests.RequestAccess;
import org.synonor.padlock.firebase.model.requests.RequestService;
import org.synonor.padlock.firebase.util.DataDeleteCallback;
import org.synonor.padlock.firebase.util.StringUtils;
import org.synonor.padlock.resources.image.CachedImageDeleter;
import org.synonor.padlock.resources.image.ImageDeleteCallback;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class CompleteImageAttachmentEntryDeleter {

    public void delete(String sealId, String entryId, AttachmentEntryAccess access) {
        DeleteExecutor executor = new DeleteExecutor(sealId, entryId, access);
        executor.executeDelete();
    }



    private class DeleteExecutor implements DataDeleteCallback, ImageDeleteCallback{

        private final String fSealId;
        private String fEntryId;
        private final AttachmentEntryAccess fAccess;
        private final String[] fPath;



        public DeleteExecutor(String sealId, String entryId, AttachmentEntryAccess access) {
            fSealId = sealId;
            fEntryId = entryId;
            fAccess = access;
            // Private entries use {sealId, "owner"} and public ones {sealId, "world"}, the same
            // flag that picks the store in executeDelete.
            fPath = AttachmentUtil.getImagePath(fSealId, fAccess.isPrivate());
        }



        public void executeDelete() {
            AttachmentEntryService service =
                    new AttachmentEntryService(fSealId, fAccess.isPrivate());
            service.delete(fEntryId, this);
        }



        @Override
        public void onDataDeleteComplete(String id, DatabaseError databaseError) {
            if (databaseError != null) {
                notifyError(databaseError);
                return;
            }
            // The image is deleted only once the entry is gone, so a failed entry delete never
            // leaves an entry that points to a missing image.
            String imageId = fAccess.getImageId();
            if (imageId != null) {
                CachedImageDeleter imageDeleter =
                        new CachedImageDeleter(SynoNorConstants.FILEROOT_ATTACHMENTS);
                imageDeleter.deleteImage(fPath, imageId, this);
            } else {
                notifyDelete();
            }
        }



        @Override
        public void onImageDeleteComplete(String[] path, String imageId, Throwable e) {
            // An image delete failure is wrapped as a DatabaseError; the entry is gone already, so
            // the notice is still sent.
            if (e != null) {
                notifyError(DatabaseError.fromException(e));
            }
            notifyDelete();
        }



        private void notifyError(DatabaseError error) {
            // The editor has closed by now, so the failure is shown as a toast.
            Toast.makeText(SynoNorApplication.getInstance(), R.string.txt_error, Toast.LENGTH_LONG).show();
        }



        /**
         * Builds a removal notice for everyone but the current user, who must be signed in. The
         * permission change is always "r", and the image and text are marked "r" when the removed
         * entry had one, else "n"; for example, a text-only entry gives image "n" and text "r".
         */
        private void notifyDelete() {
            RequestAccess request = new RequestAccess();
            request.setServiceId(RequestAccess.SERVICE_ID_ENTRY_CHANGE);
            request.setExcludeUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
            request.setSealId(fSealId);
            // The permission value is "o" for a private entry and "w" for a public one.
            String permission = AttachmentUtil.getPermissionValue(fAccess.isPrivate());
            request.setPermission(permission);
            request.setEntryId(fEntryId);
            request.setPermissionChange("r");
            if (StringUtils.isEmpty(fAccess.getImageId())) {
                request.setImageChange("n");
            } else {
                request.setImageChange("r");
            }
            if (StringUtils.isEmpty(fAccess.getText())) {
                request.setTextChange("n");
            } else {
                request.setTextChange("r");
            }
            new RequestService().execute(request, null);
        }
    }
}
