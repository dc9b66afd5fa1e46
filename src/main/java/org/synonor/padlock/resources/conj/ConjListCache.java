/*
 * Process-wide, lazily filled map from category id to conj ids, loaded through ConjListMetaData on
 * the first lookup. clear() drops the map so that the next lookup reloads it from the file.
 */
package org.synonor.padlock.resources.conj;

import android.content.Context;

import java.util.HashMap;

public class ConjListCache {
    private static ConjListCache INSTANCE;
    
    private HashMap<Integer, Integer[]> fCache = null;
    private final Context fContext;
    
    public ConjListCache(Context context) {
        // Keeps the application context, so the shared instance holds no activity.
        fContext = context.getApplicationContext();
    }
    
    public static ConjListCache getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ConjListCache(context);
        }
        return INSTANCE;
    }

    public void clear() {
        fCache = null;
    }

    public Integer[] getConjList(int categoryId) {
        if (fCache == null) {
            ConjListMetaData metaData = new ConjListMetaData(fContext);
            fCache = metaData.getConjLists();
        }
        // Returns null for a category absent from the file, and for every category when the file
        // is missing.
        return fCache.get(categoryId);
    }

}
