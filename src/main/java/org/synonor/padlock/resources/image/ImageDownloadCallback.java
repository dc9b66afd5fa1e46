/*
 * Reports download progress as a percentage with text, then completion with the bitmap, or a
 * non-null reason on failure.
 */
package org.synonor.padlock.resources.image;

import android.graphics.Bitmap;

public interface ImageDownloadCallback {
    public void onImageDownloadProgress(String[] path, String imageId, int percentComplete, String progressText);
    public void onImageDownloadComplete(String[] path, String imageId, Bitmap bitmap, Throwable reason);
}
