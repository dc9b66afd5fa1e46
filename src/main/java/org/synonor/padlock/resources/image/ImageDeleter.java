/*
 * Deletes one image from Firebase Storage under a root reference. The file reference is built from
 * the path and image id. An executor, which is also returned as the load status, passes the delete
 * task's success or failure to the callback. Detaching suppresses that report but leaves the
 * delete running.
 */
package org.synonor.padlock.resources.image;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ImageDeleter {
    private final StorageReference fRootRef;

    public ImageDeleter(String root) {
        fRootRef = FirebaseStorage.getInstance().getReference(root);
    }

    public ImageLoadStatus deleteImage(@NonNull String[] path, @NonNull String imageId,
            @NonNull final ImageDeleteCallback callback)
    {
        ImageDeleterExecutor executor = new ImageDeleterExecutor(path, imageId, callback);
        executor.start();
        return executor;
    }

    private class ImageDeleterExecutor implements ImageLoadStatus, OnFailureListener, OnSuccessListener<Void> {
        private final String[] fPath;
        private final String fImageId;
        private final ImageDeleteCallback fCallback;
        private boolean fDetached;

        public ImageDeleterExecutor(String[] path, String imageId, ImageDeleteCallback callback) {
            fPath = path;
            fImageId = imageId;
            fCallback = callback;
        }

        @Override
        public boolean isLoadAnimationRecommended() {
            return true;
        }

        @Override
        public void detach() {
            fDetached = true;
        }

        public void start() {
            StorageReference imageFileRef = ImageServiceUtils.getStorageReference(fRootRef, fPath, fImageId);
            // Both listeners are registered without an activity or executor, so they run on the
            // main thread and stay registered until the task finishes.
            Task<Void> deleteTask = imageFileRef.delete();
            deleteTask.addOnFailureListener(this);
            deleteTask.addOnSuccessListener(this);
        }

        @Override
        public void onFailure(@NonNull Exception reason) {
            notifyCallback(reason);
        }

        @Override
        public void onSuccess(Void result) {
            // Success is signalled by a null reason.
            notifyCallback(null);
        }

        private void notifyCallback(Throwable reason) {
            // A result that arrives after detach is dropped, not queued.
            if (!fDetached) {
                fCallback.onImageDeleteComplete(fPath, fImageId, reason);
            }
        }
    }
}
