package org.synonor.padlock.resources.image;

/**
 * Notifies the status of an operation which is retrieving and loading a bitmap.
 *
 */
public interface ImageLoadStatus extends DetachableStatus {
    /**
     * Tells the caller whether to show a loading animation while the load runs.
     */
    boolean isLoadAnimationRecommended();
}
