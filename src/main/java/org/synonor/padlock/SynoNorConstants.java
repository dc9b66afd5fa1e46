/*
 * Shared constants for the whole app: distance, accuracy and time limits, size limits for
 * validated text, and the folder, file and preference-key names used by loaders, caches and
 * savers. The primitive and String fields here are compile-time constants, so their values are
 * copied into callers when those callers are compiled, and callers must be rebuilt after a change.
 * The RequiredStringSize fields are ordinary objects, created once when the class loads.
 */
package org.synonor.padlock;

import org.synonor.padlock.util.RequiredStringSize;

public class SynoNorConstants {
    public static final int ADD_USER_DISTANCE_IN_METER = 150;

    public static final int READ_DISTANCE_IN_METER = 200;

    public static final int MIN_ACCURACY_IN_METER = 130;
    public static final int PERFECT_ACCURACY_IN_METER = 105;

    /**
     * Computed in int arithmetic and then widened to long: 3 × 60 × 60 × 1000 = 10,800,000 ms,
     * which is three hours and well within int range, so nothing overflows; a much larger hour
     * count would need a long literal.
     */
    public static final long MAX_TIME_ADD_USER_IN_MS = 3 * 60 * 60 * 1000;

    public static final int EARTH_RADIUS_IN_METER = 6378100;

    public static final int POSITION_RADIUS_IN_METER = 150;
    public static final int POSITION_SCREEN_RADIUS_IN_METER = 30;


    /**
     * Validation restrictions.
     */
    public static final RequiredStringSize
            VALIDATE_EMAIL = new RequiredStringSize(3, 50);

    public static final RequiredStringSize
            VALIDATE_PASSWORD = new RequiredStringSize(6, 50);

    public static final RequiredStringSize
            VALIDATE_ATTACHMENT_TITLE = new RequiredStringSize(0, 30);

    public static final RequiredStringSize
            VALIDATE_ATTACHMENT_IMAGE_TEXT = new RequiredStringSize(0, 500);

    public static final RequiredStringSize
            VALIDATE_ATTACHMENT_TEXT = new RequiredStringSize(1, 5000);




    /**
     * Resources array subfolder names
     */
    public static final String DOMAIN_CATEGORIES = "categories";
    public static final String DOMAIN_COLORS = "colors";
    public static final String DOMAIN_CERTIFICATES = "certificates";
    public static final String DOMAIN_CONJS = "conjs";
    public static final String DOMAIN_TEMPLATES = "templates";
    public static final String DOMAIN_FONTS = "fonts";
    public static final String DOMAIN_LOCKS = "locks";
    public static final String DOMAIN_FALLBACK = "fallback";

    /**
     * fallback file names
     */
    public static final String FILE_FALLBACK_JSON = "fallback.json";
    /**
     * Has the same text as DOMAIN_FALLBACK, but the two are separate constants, so changing one
     * leaves the other as it is.
     */
    public static final String FILEROOT_FALLBACK = "fallback";
    public static final String FALLBACK_IMAGE = "000_000.jpg";

    /**
     * categories
     */
    public static final String FILE_NAME_CATEGORIES_JSON = "categories.json";

    /**
     * colors
     */
    public static final String FILE_COLORS_JSON = "colors.json";

    /**
     * conjs
     */
    public static final String FILE_NAME_CONJ_LISTS_JSON = "lists.json";
    public static final String FILE_NAME_CONJ_PNG = "conj.png";
    public static final String FILE_NAME_CONJLARGE_PNG = "conjlarge.png";

    /**
     * templates
     */
    public static final String FILE_NAME_TEMPLATE_JSON = "template.json";
    public static final String FILE_NAME_TEMPLATE_PNG = "template.png";

    /**
     * locks
     */
    public static final String FILE_NAME_LOCK_JSON = "lock.json";

    /**
     * fonts
     */
    public static final String FILE_NAME_FONT = "font.ttf";


    /**
     * files cached on disk are used by other classes
     */
    public static final String FILEROOT_RESOURCES = "resources";
    public static final String FILE_NAME_LOCKTHUMB = "lockthumb.png";
    public static final String FILE_NAME_FOREGROUND = "foreground.png";
    public static final String FILE_NAME_BACKGROUND = "background.png";
    public static final String FILE_NAME_BOW = "bow.png";
    public static final String FILE_NAME_KEY = "key.png";




    /**
     * Each preference key's value is its own name, so preferences already stored stay readable
     * only while these strings stay the same, even if a constant is renamed.
     */
    public static final String PREFKEY_MY_LOCATION = "PREFKEY_MY_LOCATION";
    public static final String PREFKEY_SATELLITE = "PREFKEY_SATELLITE";
    public static final String PREFKEY_SHOW_ALL_LOCKS = "PREFKEY_SHOW_ALL_LOCKS";



    /**
     * The attachment savers and the deleter hand this root to CompleteImageUploader,
     * CachedImageDeleter, CachedImageDownloader, ImageDeleter and ImageCacheFileManager, so all of
     * them work under one root.
     */
    public static final String FILEROOT_ATTACHMENTS = "attachments";







}
