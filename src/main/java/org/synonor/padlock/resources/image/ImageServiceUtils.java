/*
 * Resolves a storage reference by appending each path segment and then the image id to a root; for
 * example, {"users","42"} and "a.jpg" give root/users/42/a.jpg.
 */
package org.synonor.padlock.resources.image;

import com.google.firebase.storage.StorageReference;

/**
 * Static utilities common to upload and download loaders.
 *
 */
public class ImageServiceUtils {
    public static StorageReference getStorageReference(StorageReference aRootReference, String[] aPath, String aImageId) {
        StorageReference ref = aRootReference;
        for(int i=0; i<aPath.length; i++) {
            ref = ref.child(aPath[i]);
        }
        return ref.child(aImageId);
    }
}
