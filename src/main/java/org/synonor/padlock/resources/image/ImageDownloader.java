/*
 * Downloads an image from Firebase Storage into a local file, decodes it to a bitmap, and reports
 * progress and completion through an ImageDownloadCallback. load gives each request its own
 * executor, which listens on the download task. If the first attempt fails, the executor watches
 * the matching upload-status record. It keeps waiting while a peer upload is in progress, reports
 * failure when that upload failed, and retries the download once when the record is reported
 * unknown or its loading is canceled. detach stops callbacks from reaching the caller.
 */
package org.synonor.padlock.resources.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

import org.synonor.padlock.firebase.util.DataLoadCallback;

public class ImageDownloader {
    /**
     * Kept beside fRootRef because the upload-status id is built from the plain root string.
     */
    private final String fRoot;
    private final StorageReference fRootRef;

    public ImageDownloader(String aRoot) {
        fRoot = aRoot;
        fRootRef = FirebaseStorage.getInstance().getReference(fRoot);
    }

    public ImageLoadStatus load(@NonNull String[] aPath, @NonNull String aImageId,
                               @NonNull File aLocalFile, int aSampleSize,
                               @NonNull ImageDownloadCallback aCallback) {
        // If the parent directory cannot be created, start reports the error synchronously, before
        // the executor is returned.
        ImageLoadExecutor executor = new ImageLoadExecutor(aPath, aImageId,  aLocalFile, aSampleSize, aCallback);
        executor.start();
        return executor;
    }

    private class ImageLoadExecutor implements CancellableImageDownloadStatus, OnSuccessListener<FileDownloadTask.TaskSnapshot>,
            OnProgressListener<FileDownloadTask.TaskSnapshot>, OnFailureListener, DataLoadCallback<UploadStatusAccess> {
        /**
         * Set by detach; every task listener checks it, so nothing reaches the callback after
         * detach.
         */
        private boolean fDetached;
        private UploadStatusService fStatusLoader;
        private final String[] fPath;
        private final String fImageId;
        private final File fLocalFile;
        private final int fSampleSize;
        private final ImageDownloadCallback fCallback;
        /**
         * 1 for the first download, and 2 for the retry or after a peer upload failed; onFailure
         * uses it to choose between checking the upload status and reporting the error.
         */
        private int fTrialNumber;
        /**
         * Replaced by each startDownload call, so cancelDownload acts on the latest attempt.
         */
        private FileDownloadTask fTask;

        private ImageLoadExecutor(String[] aPath, String aImageId, File aLocalFile, int aSampleSize, ImageDownloadCallback aCallback) {
            fPath = aPath;
            fImageId = aImageId;
            fLocalFile = aLocalFile;
            fSampleSize = aSampleSize;
            fCallback = aCallback;
        }

        private void start() {
            // create parent directory for file (as needed)
            File destDir = fLocalFile.getParentFile();
            if (!destDir.exists()) {
                boolean dirCreated = destDir.mkdirs();
                if(!dirCreated) {
                    Exception x = new IOException("cannot create directory " + destDir);
                    fCallback.onImageDownloadComplete(fPath, fImageId, null, x);
                    return;
                }
            }

            startDownload(1);
        }

        private void startDownload(int aTrialNumber) {
            fTrialNumber = aTrialNumber;

            StorageReference imageFileRef = ImageServiceUtils.getStorageReference(fRootRef, fPath, fImageId);
            // The file is written straight to fLocalFile, and onSuccess then decodes from that
            // same path.
            fTask = imageFileRef.getFile(fLocalFile);
            fTask.addOnSuccessListener(this);
            fTask.addOnProgressListener(this);
            fTask.addOnFailureListener(this);
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            if (!fDetached) {
                // first trial has failed: establish if upload is in progress
                if(fTrialNumber == 1) {
                    // create data loader to check upload status
                    fStatusLoader = new UploadStatusService();
                    String statusId = UploadStatusAccess.createUploadStatusId(fRoot, fPath, fImageId);
                    // Status record updates then arrive on this executor through onDataChanged,
                    // onDataUnknown or onDataLoadingCanceled.
                    fStatusLoader.attach(statusId, this);
                    // notify indeterminate progress
                    fCallback.onImageDownloadProgress(fPath, fImageId, 0, "0%");
                }

                // second trial has failed: notify failure
                else {
                    fCallback.onImageDownloadComplete(fPath, fImageId, null, e);
                }
            }
        }

        @Override
        public void onSuccess(FileDownloadTask.TaskSnapshot aTaskSnapshot) {
            if (!fDetached) {
                // retrieve and resize bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = fSampleSize;
                // An inSampleSize of 4 decodes a 2000x1000 image as 500x250; decodeFile returns
                // null when the file cannot be decoded, so the callback can get a null bitmap with
                // a null error.
                Bitmap bitmap = BitmapFactory.decodeFile(fLocalFile.getAbsolutePath(), options);

                // complete callback with downloaded bitmap
                fCallback.onImageDownloadComplete(fPath, fImageId, bitmap, null);
            }
        }

        @Override
        public void onProgress(FileDownloadTask.TaskSnapshot aTaskSnapshot) {
            if (!fDetached) {
                long totalByteCount = aTaskSnapshot.getTotalByteCount();
                long bytesTransferred = aTaskSnapshot.getBytesTransferred();
                int progressPercent;
                String progressText;
                // A zero or negative total is shown as 0%, so the division below never divides by
                // zero.
                if (totalByteCount <= 0) {
                    progressPercent = 0;
                    progressText = "0%";
                } else {
                    // Multiplying in long before dividing keeps a whole percent: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25, shown as "25%".
                    progressPercent = (int) ((100 * bytesTransferred) / totalByteCount);
                    progressText = Integer.toString(progressPercent) + '%';
                }

                // issue progress callback notification
                fCallback.onImageDownloadProgress(fPath, fImageId, progressPercent, progressText);
            }
        }

        @Override
        public void onDataChanged(String aId, UploadStatusAccess aAccess) {
            // While the status is in progress, the executor keeps waiting with the indeterminate
            // progress already sent; any status other than the two constants is ignored as well.
            if (UploadStatusAccess.STATUS_UPLOAD_IN_PROGRESS == aAccess.getStatus()) {
                // pass, we are already notifying progress
            } else if (UploadStatusAccess.STATUS_UPLOAD_FAILED == aAccess.getStatus()) {
                // detach service and act as download has failed
                fStatusLoader.detachAll();
                // Counted as the second trial, so the failure is reported instead of checking the
                // status again.
                fTrialNumber = 2;
                // Since fTrialNumber is now 2, onFailure reports this error unless the executor is
                // detached.
                onFailure(new IOException("Peer upload failed."));
            }
        }

        @Override
        public void onDataUnknown(String aId) {
            // An unknown record leads to one more download as the second trial; a failure of that
            // attempt is reported rather than checked again.
            fStatusLoader.detachAll();
            startDownload(2);
        }

        @Override
        public void onDataLoadingCanceled(String aId, DatabaseError aDatabaseError) {
            // A canceled status load is handled like an unknown record, with one more download
            // attempt.
            fStatusLoader.detachAll();
            startDownload(2);
        }

        @Override
        public boolean isLoadAnimationRecommended() {
            return true;
        }

        @Override
        public void detach() {
            // Only stops callbacks and the status watch; the download task keeps running unless
            // cancelDownload is called.
            fDetached = true;
            // stop waiting on the upload status record
            if (fStatusLoader != null) {
                fStatusLoader.detachAll();
            }
        }

        /**
         * Cancels an in-progress download.
         *
         * @return true if the cancellation request was accepted.
         */
        @Override
        public boolean cancelDownload() {
            // fTask is set in startDownload, so it is null if start() failed while creating the
            // directory; then there is no download to cancel.
            return fTask != null && fTask.cancel();
        }
    }
}
