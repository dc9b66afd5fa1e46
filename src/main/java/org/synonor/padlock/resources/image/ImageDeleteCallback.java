/*
 * Receives the end of a delete; the reason is null on success.
 */
package org.synonor.padlock.resources.image;

public interface ImageDeleteCallback {
    public void onImageDeleteComplete(String[] path, String imageId, Throwable reason);
}
