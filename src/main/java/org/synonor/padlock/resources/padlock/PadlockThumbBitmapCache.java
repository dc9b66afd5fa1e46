/*
 * Loads lock thumbnails from the app's files directory under locks/<id>/lockthumb.png, falling
 * back to the bundled lockthumb drawable, and keeps one Drawable per id for the lifetime of the
 * cache instance.
 */
package org.synonor.padlock.resources.padlock;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.HashMap;

import org.synonor.padlock.R;

public class PadlockThumbBitmapCache {

    private final HashMap<Integer,Drawable> fBitmaps;

    private final Context fContext;
    private final File fResourceRoot;

    public PadlockThumbBitmapCache(final Context ctx){
        fContext = ctx;
        fBitmaps = new HashMap<>();
        fResourceRoot = new File(fContext.getFilesDir(), "locks");
    }


    /**
     * The first lookup for an id fixes its Drawable, even when that is the fallback, so a
     * thumbnail written to disk later is only seen by a new cache instance.
     */
    public Drawable getBitmap(final Integer id){
        Drawable result = fBitmaps.get(id);
        if (result == null){
            final File resourceDir = new File(fResourceRoot, Integer.toString(id));
            final File localFile = new File(resourceDir,"lockthumb.png");
            Drawable bmp;
            // fall back to the bundled thumbnail when no downloaded one exists or it is undecodable
            if (!localFile.exists()){
                bmp = ContextCompat.getDrawable(fContext, R.drawable.lockthumb);
            } else {
                bmp = BitmapDrawable.createFromPath(localFile.getAbsolutePath());
                if (bmp == null){
                    bmp = ContextCompat.getDrawable(fContext, R.drawable.lockthumb);
                }
            }
            // Sets the bounds to the intrinsic size so the drawable paints at its natural size
            // without the caller calling setBounds.
            bmp.setBounds(0,0,bmp.getIntrinsicWidth(),bmp.getIntrinsicHeight());
            fBitmaps.put(id, bmp);
            result = bmp;
        }
        return result;
    }
}
