package org.synonor.padlock.resources.image;

/**
 * Models a callback class notifying progress and completion of image upload.
 *
 */
public interface ImageUploadCallback {
    /**
     * aProgress is 0 to 100. aProgressText shows "..." when the total size is unknown.
     */
    void onImageUploadProgress(String[] aPath, String aImageId, int aProgress, String aProgressText);
    /**
     * aError is null on success.
     */
    void onImageUploadComplete(String[] aPath, String aImageId, Throwable aError);
}
