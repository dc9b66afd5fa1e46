/*
 * Saves a seal's public header attachment, a title with an optional image, as a chain of
 * callback-driven steps and then tells other users about the change. save hands the inputs to a
 * new SaveExecutor for each call. The executor uploads a new image if there is one, writes the
 * header once the uploader reports its promise written, and removes a replaced image after a
 * successful write. Last, it sends a header-change request built from the old and new title and
 * image ids; any failure only shows a toast.
 */
package org.synonor.padlock.firebase.client.seals.attachment;

import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;

import java.io.File;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderService;
import org.synonor.padlock.firebase.model.requests.RequestAccess;
import org.synonor.padlock.firebase.model.requests.RequestService;
import org.synonor.padlock.firebase.util.DataSaveCallback;
import org.synonor.padlock.resources.image.CachedImageDeleter;
import org.synonor.padlock.resources.image.CompleteImageUploader;
import org.synonor.padlock.resources.image.ImageDeleteCallback;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class CompleteHeaderAttachmentSaver {

    /**
     * A null newImage keeps the current image; a non-null deletedImageId names an image to remove
     * once the header is saved.
     */
    public void save(String sealId, AttachmentHeaderAccess access, String oldTitle, File newImage, String deletedImageId) {
        SaveExecutor uploader = new SaveExecutor(sealId, access, oldTitle, newImage, deletedImageId);
        uploader.start();
    }



    private class SaveExecutor implements DataSaveCallback<AttachmentHeaderAccess>,
            ImageDeleteCallback, CompleteImageUploader.CompleteImageUploaderCallback {

        private final String fSealId;
        private final AttachmentHeaderAccess fAccess;
        private final String fOldTitle;
        private final File fNewImage;
        private final String[] fPath;
        private final String fDeletedImageId;


        public SaveExecutor(String sealId, AttachmentHeaderAccess access,
                            String oldTitle, File newImage, String deletedImageId) {
            fSealId = sealId;
            // Header images always use the public path, {sealId, "world"}, for both upload and
            // delete.
            fPath = AttachmentUtil.getImagePath(fSealId, false);
            fAccess = access;
            fOldTitle = oldTitle;
            fNewImage = newImage;
            fDeletedImageId = deletedImageId;
        }



        public void start() {
            if (fNewImage != null) {
                CompleteImageUploader uploader =
                        new CompleteImageUploader(SynoNorConstants.FILEROOT_ATTACHMENTS);
                // The image is stored under the id already set in fAccess, so the caller must put
                // the new image id on access before saving.
                uploader.upload(fPath, fAccess.getImageId(), fNewImage, this);
            } else {
                startTextUpload();
            }
        }



        @Override
        public void onUploadPromiseWritten() {
            startTextUpload();
        }



        /**
         * Runs only after any image upload has reached onUploadPromiseWritten, so the saved header
         * may already point to the new image id.
         */
        private void startTextUpload() {
            AttachmentHeaderService headerService = new AttachmentHeaderService();
            headerService.save(fSealId, fAccess, this);
        }



        @Override
        public void onDataSaveComplete(String id, AttachmentHeaderAccess access,
                                       DatabaseError databaseError) {
            // A database error stops the chain: the old image is kept and no change is sent.
            if (databaseError != null) {
                notifyDatabaseError(databaseError);
                return;
            }

            if (fDeletedImageId != null) {
                //there was a deleted image, remove it through the cached image deleter
                CachedImageDeleter deleter =
                        new CachedImageDeleter(SynoNorConstants.FILEROOT_ATTACHMENTS);
                // The result arrives in onImageDeleteComplete, which then sends the change
                // request.
                deleter.deleteImage(fPath, fDeletedImageId, this);
            } else {
                notifyChange();
            }
        }



        @Override
        public void onImageDeleteComplete(String[] path, String imageId, Throwable e) {
            // The header is saved already, so the change request is sent even if deleting the old
            // image failed.
            if (e != null) {
                notifyDatabaseError(DatabaseError.fromException(e));
            }
            notifyChange();
        }



        private void notifyDatabaseError(DatabaseError error) {
            // The editor has closed by now, so the failure is shown as a toast.
            Toast.makeText(SynoNorApplication.getInstance(), R.string.txt_error, Toast.LENGTH_LONG).show();
        }



        /**
         * Needs a signed-in user, because getCurrentUser() is dereferenced to exclude that user
         * from the notice. The old image id is rebuilt from the inputs: deleted "A" with current
         * "B" gives "m"; deleted "A" with no current id gives "r"; a new upload with no deletion
         * gives "a"; with neither, the id is compared with itself and gives "n".
         */
        private void notifyChange() {
            RequestAccess request = new RequestAccess();
            request.setServiceId(RequestAccess.SERVICE_ID_HEADER_CHANGE);
            request.setSealId(fSealId);
            request.setExcludeUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());

            String oldImageId;
            if (fDeletedImageId != null) {
                oldImageId = fDeletedImageId;
            } else if (fNewImage == null) {
                oldImageId = fAccess.getImageId();
            } else {
                oldImageId = null;
            }
            String imageChange = AttachmentUtil.getChangeValue(oldImageId, fAccess.getImageId());
            request.setImageChange(imageChange);

            // Title changes use the same codes; for example, an old title of null and a new title
            // "Hi" give "a".
            String titleChange = AttachmentUtil.getChangeValue(fOldTitle, fAccess.getTitle());
            request.setTextChange(titleChange);

            new RequestService().execute(request, null);
        }

    }
}
