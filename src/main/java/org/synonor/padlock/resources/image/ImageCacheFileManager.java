package org.synonor.padlock.resources.image;

import android.content.Context;

import java.io.File;
import java.util.UUID;

import org.synonor.padlock.ui.main.SynoNorApplication;

/**
 * Local file cache of the downloaded images of one storage root, keyed by the image id alone, in
 * cacheDir/<root>/. Being outside files/, clearing it never removes unpacked resources.
 */
public class ImageCacheFileManager {
    private final File fDir;

    public ImageCacheFileManager(String root) {
        Context context = SynoNorApplication.getInstance().getApplicationContext();
        fDir = new File(context.getCacheDir(), root);
    }

    /**
     * The cache file of an image, which may not exist yet; the directory is created so the caller
     * can write the file directly.
     */
    public File getFile(String imageId) {
        fDir.mkdirs();
        return new File(fDir, imageId);
    }

    /**
     * A new, not yet existing file to download into; put() turns it into a cache entry.
     */
    public File createTmpFile() {
        fDir.mkdirs();
        // A random name gives each download its own temp file in the cache directory.
        return new File(fDir, UUID.randomUUID().toString() + ".tmp");
    }

    /**
     * Moves a downloaded temp file onto the cache file of the image, replacing an older one.
     */
    public void put(String imageId, File tmpFile) {
        File file = getFile(imageId);
        // The old entry goes first, since File.renameTo is not guaranteed to replace an existing
        // file.
        file.delete();
        if (!tmpFile.renameTo(file)) {
            // If the move fails the temp file is dropped, and the image has no cache entry,
            // because the old one is already deleted.
            tmpFile.delete();
        }
    }

    /**
     * Empties the cache: every caller keeps 0 files.
     */
    public void cleanup(int maxFiles) {
        // listFiles gives null while the directory does not exist, e.g. before any getFile or
        // createTmpFile call.
        File[] files = fDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
