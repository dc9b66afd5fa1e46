/*
 * Deletes an image both from the local image cache and from remote storage. The cached file is
 * removed at once, then an ImageDeleter removes the remote copy. An executor, which is also the
 * returned status, relays that result to the caller. Detaching only silences the relay.
 */
package org.synonor.padlock.resources.image;

import android.support.annotation.NonNull;

import java.io.File;

public class CachedImageDeleter {
    private final ImageCacheFileManager fCacheFileManager;
    private final String fRoot;
    private final ImageDeleter fImageDeleter;

    public CachedImageDeleter(String root) {
        fRoot = root;
        fImageDeleter = new ImageDeleter(root);
        fCacheFileManager = new ImageCacheFileManager(root);
    }

    public ImageLoadStatus deleteImage(@NonNull String[] path, @NonNull String imageId,
            @NonNull final ImageDeleteCallback callback)
    {
        ImageDeleterExecutor executor = new ImageDeleterExecutor(path, imageId, callback);
        executor.start();
        return executor;
    }

    private class ImageDeleterExecutor implements ImageLoadStatus, ImageDeleteCallback {
        private final String[] fPath;
        private final String fImageId;
        private final ImageDeleteCallback fCallback;
        private boolean fDetached;

        public ImageDeleterExecutor(String[] path, String imageId, ImageDeleteCallback callback) {
            fPath = path;
            fImageId = imageId;
            fCallback = callback;
        }

        /**
         * The local file is gone before the remote delete starts, so a remote failure still leaves
         * the image out of the cache.
         */
        public void start() {
            File file = fCacheFileManager.getFile(fImageId);
            if (file.exists()) {
                file.delete();
            }
            ImageDeleter deleter = new ImageDeleter(fRoot);
            deleter.deleteImage(fPath, fImageId, this);
        }

        @Override
        public boolean isLoadAnimationRecommended() {
            return true;
        }

        @Override
        public void detach() {
            // Does not stop the remote delete; its result is just not passed on.
            fDetached = true;
        }

        private void notifyCallback(Throwable t) {
            if (!fDetached) {
                fCallback.onImageDeleteComplete(fPath, fImageId, t);
            }
        }

        @Override
        public void onImageDeleteComplete(String[] path, String imageId, Throwable reason) {
            // Forwards the remote result, including a null reason on success.
            notifyCallback(reason);
        }
    }
}
