/*
 * Loads fonts stored as fonts/<id>/font.ttf under the app's files directory. An instance caches
 * one typeface per id, while the static lookup reads the file each time. A missing file yields the
 * default normal typeface.
 */
package org.synonor.padlock.resources.init;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

public class TypefaceCache {

    private final Context fContext;
    private final HashMap<Integer,Typeface> fTypefaces;
    private final File fResourceRoot;

    public TypefaceCache(Context context) {
        fContext = context;
        fTypefaces = new HashMap<>();
        fResourceRoot = new File(fContext.getFilesDir(), "fonts");
    }

    public Typeface getTypeface(Integer id) {
        Typeface result = fTypefaces.get(id);
        if (result == null) {
            Typeface typeface = TypefaceCache.getTypeface(fResourceRoot, id);
            // The fallback default is cached too, so a font extracted later is not picked up by
            // this instance.
            fTypefaces.put(id, typeface);
            result = typeface;
        }
        return result;
    }

    /**
     * Builds a new Typeface on every call, without the map.
     */
    public static Typeface getTypeface(Context context, int fontId) {
        File resourceRoot = new File(context.getFilesDir(), "fonts");
        return getTypeface(resourceRoot, fontId);
    }

    private static Typeface getTypeface(File resourceRoot, int fontId) {
        File resourceDir = new File(resourceRoot, Integer.toString(fontId));
        File localFile = new File(resourceDir, "font.ttf");
        return localFile.exists() ?
                Typeface.createFromFile(localFile) :
                Typeface.defaultFromStyle(Typeface.NORMAL);
    }

}
