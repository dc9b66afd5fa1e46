package org.synonor.padlock.resources.conj;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.HashMap;

import org.synonor.padlock.R;

/**
 * Per-instance cache of conj drawables keyed by id, loaded from files/conjs/<id>/conj.png with a
 * bundled thumbnail when absent or undecodable.
 */
public class ConjBitmapCache {
    private final Context fContext;
    private final HashMap<Integer, Drawable> fBitmaps;
    private final File fResourceRoot;
    
    public ConjBitmapCache(Context context) {
        fContext = context;
        fBitmaps = new HashMap<Integer, Drawable>();
        fResourceRoot = new File(fContext.getFilesDir(), "conjs");
    }

    public Drawable getBitmap(Integer id) {
        Drawable result = fBitmaps.get(id);
        if (result == null) {
            File resourceDir = new File(fResourceRoot, Integer.toString(id));
            File localFile = new File(resourceDir, "conj.png");
            Drawable bmp;
            if (!localFile.exists()) {
                bmp = ContextCompat.getDrawable(fContext, R.drawable.conjthumb);
            } else {
                // createFromPath returns null for an undecodable file, which then gets the bundled
                // thumbnail too.
                bmp = BitmapDrawable.createFromPath(localFile.getAbsolutePath());
                if (bmp == null) {
                    bmp = ContextCompat.getDrawable(fContext, R.drawable.conjthumb);
                }
            }
            // Bounds are set once before caching, so every caller shares the same drawable
            // instance and its bounds.
            bmp.setBounds(0, 0, bmp.getIntrinsicWidth(), bmp.getIntrinsicHeight());
            fBitmaps.put(id, bmp);
            result = bmp;
        }
        return result;
    }
}
