/*
 * Lazily builds one PadlockMetaData per lock id and keeps it until clear is called; getInstance
 * shares one process-wide instance that is created from the first caller's context.
 */
package org.synonor.padlock.resources.padlock;

import android.content.Context;

import java.util.HashMap;

public class PadlockMetaDataCache {

    private final HashMap<Integer,PadlockMetaData> fCache;
    private final Context fContext;

    private static PadlockMetaDataCache INSTANCE;

    public PadlockMetaDataCache(final Context ctx){
        fCache = new HashMap<Integer, PadlockMetaData>();
        // Keeps the application context rather than the caller's, so the cache does not hold on to
        // a shorter-lived context such as an Activity.
        fContext = ctx.getApplicationContext();
    }

    public static PadlockMetaDataCache getInstance(final Context ctx){
        if (INSTANCE == null){
            INSTANCE = new PadlockMetaDataCache(ctx);
        }
        return INSTANCE;
    }

    public void clear(){
        fCache.clear();
    }

    public PadlockMetaData getLockMetaData(final int lockId){
        PadlockMetaData result = fCache.get(lockId);
        if (result == null){
            result = new PadlockMetaData(fContext, lockId);
            fCache.put(lockId, result);
        }
        return result;
    }

}
