/*
 * Uploads a local image file to Firebase Storage under a root, path and image id, and reports
 * progress and completion through an ImageUploadCallback. upload creates one executor per request.
 * The executor checks the file, starts the upload task, and registers itself as the task's
 * progress, failure and success listener. Each listener forwards to the callback unless detach was
 * called.
 */
package org.synonor.padlock.resources.image;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;

public class ImageUploader {
    /**
     * Resolved once per uploader; each upload appends its own path and image id to it.
     */
    private final StorageReference fRootRef;

    public ImageUploader(String aRoot) {
        fRootRef = FirebaseStorage.getInstance().getReference(aRoot);
    }

    public ImageLoadStatus upload(@NonNull String[] aPath, @NonNull String aImageId,
                          @NonNull File aLocalFile, @NonNull ImageUploadCallback aCallback) {
        ImageUploadExecutor executor = new ImageUploadExecutor(aPath, aImageId, aLocalFile, aCallback);
        executor.start();
        // If the file check fails, onImageUploadComplete has already been called with the error
        // before the executor is returned.
        return executor;
    }

    private class ImageUploadExecutor implements ImageLoadStatus, OnProgressListener<UploadTask.TaskSnapshot>,
            OnFailureListener, OnSuccessListener<UploadTask.TaskSnapshot> {
        private boolean fDetached;
        private UploadTask fImageUploadTask;
        private final String[] fPath;
        private final String fImageId;
        private final File fLocalFile;
        private final ImageUploadCallback fCallback;

        public ImageUploadExecutor(String[] aPath, String aImageId, File aLocalFile, ImageUploadCallback aCallback) {
            fPath = aPath;
            fImageId = aImageId;
            fLocalFile = aLocalFile;
            fCallback = aCallback;
        }

        @Override
        public boolean isLoadAnimationRecommended() {
            return true;
        }

        @Override
        public void detach() {
            // Only suppresses further callbacks; the upload task itself is not canceled.
            fDetached = true;
        }

        public void start() {
            // verify image file accessibility
            if(!fLocalFile.exists() || !fLocalFile.canRead()) {
                IOException ex = new IOException("Unable to access image file " + fLocalFile);
                fCallback.onImageUploadComplete(fPath, fImageId, ex);
                return;
            }

            // create reference in firebase storage
            StorageReference imageFileRef = ImageServiceUtils.getStorageReference(fRootRef, fPath, fImageId);

            // initiate upload
            Uri fileUrl = Uri.fromFile(fLocalFile);
            // putFile takes a Uri, so the file is wrapped with Uri.fromFile.
            fImageUploadTask = imageFileRef.putFile(fileUrl);
            // Each addOn call returns the task, so the three registrations chain.
            fImageUploadTask.addOnProgressListener(this)
                    .addOnFailureListener(this)
                    .addOnSuccessListener(this);
        }

        @Override
        public void onProgress(UploadTask.TaskSnapshot aTaskSnapshot) {
            if(!fDetached) {
                // retrieve progress details
                long totalByteCount = aTaskSnapshot.getTotalByteCount();
                long bytesTransferred = aTaskSnapshot.getBytesTransferred();
                int progressPercent;
                String progressText;
                // A zero or negative total shows "..." instead of a percent, which avoids dividing
                // by zero; the downloader shows "0%" in the same case.
                if(totalByteCount<=0) {
                    progressPercent = 0;
                    progressText = "...";
                } else {
                    // The product is computed in long before dividing: 300 of 1200 bytes gives
                    // 30000 / 1200 = 25, shown as "25%".
                    progressPercent = (int)( (100 * bytesTransferred) / totalByteCount);
                    progressText = Integer.toString(progressPercent) + '%';
                }

                // issue progress callback notification
                fCallback.onImageUploadProgress(fPath, fImageId, progressPercent, progressText);
            }
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            if(!fDetached) {
                // notify caller of completion (failure)
                fCallback.onImageUploadComplete(fPath, fImageId, e);
            }
        }

        @Override
        public void onSuccess(UploadTask.TaskSnapshot aTaskSnapshot) {
            // On success the callback gets a null error, which is how completion without failure
            // is signalled.
            if(!fDetached) {
                // notify caller of completion (success)
                fCallback.onImageUploadComplete(fPath, fImageId, null);
            }
        }
    }
}
