/*
 * Creates or updates one attachment entry with an optional image, possibly moving it between the
 * private and public stores, and then tells other users. save hands everything to a new
 * SaveExecutor whose steps chain through callbacks. It finds an image file to upload (new, cached,
 * or downloaded from the old store), uploads it, and writes the entry once the upload promise is
 * written. It then deletes the old-store entry and any replaced image and sends an entry-change
 * request. Errors at any step only show a toast; a failed download or entry write stops the chain.
 */
package org.synonor.padlock.firebase.client.seals.attachment;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;

import java.io.File;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryService;
import org.synonor.padlock.firebase.model.requests.RequestAccess;
import org.synonor.padlock.firebase.model.requests.RequestService;
import org.synonor.padlock.firebase.util.DataDeleteCallback;
import org.synonor.padlock.firebase.util.DataSaveCallback;
import org.synonor.padlock.resources.image.CachedImageDeleter;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.resources.image.CompleteImageUploader;
import org.synonor.padlock.resources.image.ImageCacheFileManager;
import org.synonor.padlock.resources.image.ImageDeleteCallback;
import org.synonor.padlock.resources.image.ImageDeleter;
import org.synonor.padlock.resources.image.ImageDownloadCallback;
import org.synonor.padlock.resources.image.ImageUploadCallback;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class CompleteImageAttachmentEntrySaver {

    /**
     * A null entryId means a new entry, whose id comes back from the save. permissionsChanged
     * means the privacy flag on access already holds the new value, while the entry still sits
     * under the opposite one.
     */
    public void save(String sealId, String entryId, AttachmentEntryAccess access,
                     String oldText, File newImage, String deletedImageId, boolean permissionsChanged) {
        SaveExecutor executor = new SaveExecutor(sealId, entryId, access, oldText, newImage,
                deletedImageId, permissionsChanged);
        executor.start();
    }



    private class SaveExecutor implements ImageUploadCallback, DataSaveCallback<AttachmentEntryAccess>,
            ImageDeleteCallback, DataDeleteCallback, CompleteImageUploader.CompleteImageUploaderCallback,
            ImageDownloadCallback {
        private final String fSealId;
        private final String fEntryId;
        private final AttachmentEntryAccess fAccess;
        private final String fOldText;
        private final File fNewImage;
        private final String fDeletedImageId;
        private final boolean fPermissionsChanged;
        /**
         * The file that start() uploads. It begins as newImage and is replaced by a cached or
         * downloaded copy when a moved entry keeps its image, so it is not final.
         */
        private File fFinalImageFile;



        public SaveExecutor(String sealId, String entryId, AttachmentEntryAccess access,
                            String oldText, File newImage, String deletedImageId,
                            boolean permissionsChanged) {
            fSealId = sealId;
            fEntryId = entryId;
            fAccess = access;
            fOldText = oldText;
            fNewImage = newImage;
            fFinalImageFile = newImage;
            fDeletedImageId = deletedImageId;
            fPermissionsChanged = permissionsChanged;

            if (permissionsChanged && newImage == null
                    && access.getImageId() != null) {
                //reuse the cached image so it gets uploaded to the new permission path
                ImageCacheFileManager fileManager =
                        new ImageCacheFileManager(SynoNorConstants.FILEROOT_ATTACHMENTS);
                File cachedFile = fileManager.getFile(access.getImageId());
                // If the cache holds no file, start() first downloads the server copy into it.
                if (cachedFile.exists()) {
                    fFinalImageFile = cachedFile;
                }
            }
        }



        /**
         * There are three branches: upload when a file is known; fetch the image from the old
         * store when an entry moves without a local copy; or go straight to the entry write. In
         * the upload branch the image keeps the id from access and goes to the path for the
         * entry's current privacy.
         */
        public void start() {
            if (fFinalImageFile != null) {
                CompleteImageUploader uploader =
                        new CompleteImageUploader(SynoNorConstants.FILEROOT_ATTACHMENTS);
                String[] path = AttachmentUtil.getImagePath(fSealId, fAccess.isPrivate());
                uploader.upload(path, fAccess.getImageId(), fFinalImageFile, this);
            } else if (fPermissionsChanged && fAccess.getImageId() != null) {
                // The image is fetched from the old path, then uploaded under the new one.
                CachedImageDownloader downloader =
                        new CachedImageDownloader(SynoNorConstants.FILEROOT_ATTACHMENTS);
                String[] oldPath = AttachmentUtil.getImagePath(fSealId, !fAccess.isPrivate());
                // The result arrives in onImageDownloadComplete, which restarts the chain.
                downloader.load(oldPath, fAccess.getImageId(), 4, this);
            } else {
                startDataUpload();
            }
        }



        @Override
        public void onImageDownloadProgress(String[] path, String imageId, int percentComplete,
                                            String rate) {
        }



        @Override
        public void onImageDownloadComplete(String[] path, String imageId, Bitmap bitmap,
                                            Throwable e) {
            // Without the image nothing is moved, so the entry stays where it was.
            if (e != null) {
                notifyError(DatabaseError.fromException(e));
            } else {
                ImageCacheFileManager fileManager =
                        new ImageCacheFileManager(SynoNorConstants.FILEROOT_ATTACHMENTS);
                // The file is looked up in the cache by id, and start() is re-entered so the
                // fetched image goes through the same upload branch as a new image.
                fFinalImageFile = fileManager.getFile(imageId);
                start();
            }
        }



        @Override
        public void onUploadPromiseWritten() {
            startDataUpload();
        }



        /**
         * The old-store delete is issued right after the save, without waiting for the save
         * result. Its outcome only reaches onDataDeleteComplete, which shows errors but does not
         * stop the notice.
         */
        private void startDataUpload() {
            AttachmentEntryService attachmentSaver =
                    new AttachmentEntryService(fSealId, fAccess.isPrivate());
            attachmentSaver.save(fEntryId, fAccess, this);
            if (fPermissionsChanged) {
                AttachmentEntryService attachmentDeleter =
                        new AttachmentEntryService(fSealId, !fAccess.isPrivate());
                attachmentDeleter.delete(fEntryId, this);
            }
        }



        /**
         * Runs for the entry write. entryId is the id the service reports, and it becomes the
         * notice's entry id, which for a new entry is the only id known here.
         */
        @Override
        public void onDataSaveComplete(String entryId, AttachmentEntryAccess access,
                                       DatabaseError databaseError) {
            if (databaseError != null) {
                notifyError(databaseError);
                return;
            }
            if (fDeletedImageId != null) {
                //there was a deleted image
                if (fPermissionsChanged) {
                    String[] oldPath = AttachmentUtil.getImagePath(fSealId, !fAccess.isPrivate());
                    // Different ids mean the image was replaced, so the old image is removed from
                    // the old path with CachedImageDeleter.
                    if (!fDeletedImageId.equals(fAccess.getImageId())) {
                        CachedImageDeleter deleter =
                                new CachedImageDeleter(SynoNorConstants.FILEROOT_ATTACHMENTS);
                        deleter.deleteImage(oldPath, fDeletedImageId, this);
                    } else {
                        // Matching ids mean the same image was uploaded again under the new path,
                        // so only the old-path copy is removed, with ImageDeleter, and its result
                        // goes to onOldImageDeleteOnServerComplete.
                        ImageDeleter deleter = new ImageDeleter(SynoNorConstants.FILEROOT_ATTACHMENTS);
                        deleter.deleteImage(oldPath, fDeletedImageId, new ImageDeleteCallback() {
                            @Override
                            public void onImageDeleteComplete(String[] path, String imageId, Throwable e) {
                                onOldImageDeleteOnServerComplete(e);
                            }
                        });
                    }
                } else {
                    //the permissions did not change.
                    if (!fDeletedImageId.equals(fAccess.getImageId())) {
                        //when the old and the new image are not the same we delete the old one
                        String[] path = AttachmentUtil.getImagePath(fSealId, fAccess.isPrivate());
                        CachedImageDeleter deleter =
                                new CachedImageDeleter(SynoNorConstants.FILEROOT_ATTACHMENTS);
                        deleter.deleteImage(path, fDeletedImageId, this);
                    }
                }
            }

            // The notice is sent without waiting for any image delete started above.
            notifyChange(entryId);
        }



        @Override
        public void onImageUploadProgress(String[] path, String imageId, int progressPercent,
                                          String progressText) {
        }



        /**
         * Upload errors only show a toast; the entry write is neither held back nor undone here.
         */
        @Override
        public void onImageUploadComplete(String[] path, String imageId, Throwable e) {
            if (e != null) {
                notifyError(DatabaseError.fromException(e));
            }
        }



        private void onOldImageDeleteOnServerComplete(Throwable e) {
            if (e != null) {
                notifyError(DatabaseError.fromException(e));
            }
        }



        @Override
        public void onImageDeleteComplete(String[] path, String imageId, Throwable e) {
            if (e != null) {
                notifyError(DatabaseError.fromException(e));
            }
        }



        @Override
        public void onDataDeleteComplete(String id, DatabaseError databaseError) {
            if (databaseError != null) {
                notifyError(databaseError);
            }
        }



        private void notifyError(DatabaseError error) {
            // The editor has closed by now, so the failure is shown as a toast.
            Toast.makeText(SynoNorApplication.getInstance(), R.string.txt_error, Toast.LENGTH_LONG).show();
        }



        /**
         * Needs a signed-in user. Worked cases: a new entry (fEntryId null) with image id "X"
         * gives image "a" and permission "a". An existing entry moved without a new image or a
         * deletion compares "X" with itself, giving image "n" and permission "m". Deleted "A"
         * replaced by "B" gives image "m". Text uses the same codes, from fOldText to the new
         * text.
         */
        private void notifyChange(String newEntryId) {
            RequestAccess request = new RequestAccess();
            request.setServiceId(RequestAccess.SERVICE_ID_ENTRY_CHANGE);
            request.setExcludeUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
            request.setSealId(fSealId);
            request.setPermission(AttachmentUtil.getPermissionValue(fAccess.isPrivate()));
            request.setEntryId(newEntryId);

            String oldImageId;
            if (fEntryId == null) {
                oldImageId = null;
            } else if (fDeletedImageId != null) {
                oldImageId = fDeletedImageId;
            } else if (fNewImage == null) {
                oldImageId = fAccess.getImageId();
            } else {
                oldImageId = null;
            }
            String imageChange = AttachmentUtil.getChangeValue(oldImageId, fAccess.getImageId());
            request.setImageChange(imageChange);
            String permissionChange;
            if (fEntryId == null) {
                permissionChange = "a";
            } else if (fPermissionsChanged) {
                permissionChange = "m";
            } else {
                permissionChange = "n";
            }
            request.setPermissionChange(permissionChange);

            String textChange = AttachmentUtil.getChangeValue(fOldText, fAccess.getText());
            request.setTextChange(textChange);

            new RequestService().execute(request, null);
        }

    }
}
