/*
 * Holds the counts of downloaded fonts, locks and templates and the remote update time of the
 * resource bundle. They are read from the default shared preferences when the object is
 * constructed and written back only by store(). Setters change just the in-memory copy, so a
 * caller must call store() for a change to outlive the object.
 */
package org.synonor.padlock.resources.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ResourceData {

    private static final String PREF_FONT_COUNT = "PREF_FONT_COUNT";
    private static final String PREF_LOCK_COUNT = "PREF_LOCK_COUNT";
    private static final String PREF_TEMPLATE_COUNT = "PREF_TEMPLATE_COUNT";
    private static final String PREF_RESOURCE_MOD_TIME = "PREF_RESOURCE_MOD_TIME";

    private final Context fContext;
    private int fFontCount;
    private int fLockCount;
    private int fTemplateCount;
    private long fModTime;

    /**
     * Every key absent from preferences reads as 0, so on a first run all counts are 0, and the
     * mod time 0 differs from any nonzero remote time.
     */
    public ResourceData(Context context) {
        fContext = context;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fContext);
        fFontCount = sharedPref.getInt(PREF_FONT_COUNT, 0);
        fLockCount = sharedPref.getInt(PREF_LOCK_COUNT, 0);
        fTemplateCount = sharedPref.getInt(PREF_TEMPLATE_COUNT, 0);
        fModTime = sharedPref.getLong(PREF_RESOURCE_MOD_TIME, 0);
    }

    public int getFontCount() {
        return fFontCount;
    }

    public int getLockCount() {
        return fLockCount;
    }

    public int getTemplateCount() {
        return fTemplateCount;
    }

    public void setFontCount(int fontCount) {
        fFontCount = fontCount;
    }

    public void setLockCount(int lockCount) {
        fLockCount = lockCount;
    }

    public void setTemplateCount(int templateCount) {
        fTemplateCount = templateCount;
    }

    public long getModTime() {
        return fModTime;
    }

    public void setModTime(long modTime) {
        fModTime = modTime;
    }

    /**
     * Writes the values synchronously with commit().
     */
    @SuppressLint("CommitPrefEdits")
    public void store() {
        // All four keys go into one editor and one commit, so they are saved together.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(fContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_FONT_COUNT, fFontCount);
        editor.putInt(PREF_LOCK_COUNT, fLockCount);
        editor.putInt(PREF_TEMPLATE_COUNT, fTemplateCount);
        editor.putLong(PREF_RESOURCE_MOD_TIME, fModTime);
        editor.commit();
    }
}
