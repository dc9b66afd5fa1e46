/*
 * Loads an image through a local file cache. A cached file is read by ImageReader; otherwise
 * ImageDownloader fetches the image into a temp file, and a wrapper either commits that file to
 * the cache on success or deletes it on failure before telling the caller. The wrapper is also the
 * status the caller holds, so detach and cancel pass through it to the inner download.
 */
package org.synonor.padlock.resources.image;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;

public class CachedImageDownloader {
    private final ImageReader fImageReader;
    private final ImageCacheFileManager fCacheFileManager;
    private final String fRoot;
    private final ImageDownloader fImageDownloader;

    public CachedImageDownloader(String root) {
        fRoot = root;
        fImageDownloader = new ImageDownloader(root);
        fImageReader = new ImageReader();
        fCacheFileManager = new ImageCacheFileManager(root);
    }

    public ImageLoadStatus load(@NonNull String[] path, @NonNull String imageId,
            int sampleSize, @NonNull final ImageDownloadCallback callback)
    {
        ImageLoadStatus status;
        File cacheFile = fCacheFileManager.getFile(imageId);
        if (cacheFile.exists()) {
            status = fImageReader.load(path, imageId, cacheFile, sampleSize, callback);
        } else {
            File tmpFile = fCacheFileManager.createTmpFile();
            CallbackAccess access = new CallbackAccess(callback, tmpFile);
            // fLoadStatus is set only after the downloader's load returns. The wrapper's callbacks
            // don't read it, but isLoadAnimationRecommended, detach and cancelDownload rely on it.
            access.fLoadStatus = fImageDownloader.load(path, imageId, tmpFile, sampleSize, access);
            status = access;
        }
        return status;
    }

    private class CallbackAccess implements ImageDownloadCallback, CancellableImageDownloadStatus {
        private final ImageDownloadCallback fCallback;
        private final File fTmpFile;
        private boolean fDetached;

        /**
         * Status of the inner download, to which this wrapper delegates.
         */
        public ImageLoadStatus fLoadStatus;

        public CallbackAccess(ImageDownloadCallback callback, File tmpFile) {
            fCallback = callback;
            fTmpFile = tmpFile;
        }

        @Override
        public void onImageDownloadProgress(String[] path, String imageId, int percentComplete, String text) {
            if (!fDetached) {
                fCallback.onImageDownloadProgress(path, imageId, percentComplete, text);
            }
        }

        @Override
        public void onImageDownloadComplete(String[] path, String imageId, Bitmap bitmap, Throwable reason) {
            // The temp file is committed or deleted whether or not the caller has detached, so a
            // completed download never leaves its temp file behind.
            if (reason != null) {
                fTmpFile.delete();
            } else {
                fCacheFileManager.put(imageId, fTmpFile);
            }
            if (!fDetached) {
                fCallback.onImageDownloadComplete(path, imageId, bitmap, reason);
            }
        }

        @Override
        public boolean isLoadAnimationRecommended() {
            return fLoadStatus.isLoadAnimationRecommended();
        }

        /**
         * Detach marks this wrapper and tries to cancel, which deletes the temp file if
         * cancellation succeeds; only then is the inner load detached, otherwise it still reports
         * here so that the temp file is committed or deleted.
         */
        @Override
        public void detach() {
            fDetached = true;
            if (cancelDownload()) {
                fLoadStatus.detach();
            }
        }

        @Override
        public boolean cancelDownload() {
            boolean result;
            // Only a cancellable inner status can be cancelled. Otherwise false is returned and
            // the download runs to completion, which then disposes of the temp file.
            if (fLoadStatus instanceof CancellableImageDownloadStatus) {
                CancellableImageDownloadStatus cancellableStatus = (CancellableImageDownloadStatus)fLoadStatus;
                result = cancellableStatus.cancelDownload();
                if (result) {
                    fTmpFile.delete();
                }
            } else {
                result = false;
            }
            return result;
        }
    }

}
