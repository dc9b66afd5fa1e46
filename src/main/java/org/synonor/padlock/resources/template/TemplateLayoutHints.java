/*
 * Parses one field's layout hints from a JSON object into a horizontal alignment, an iAlign mode
 * and a dateBehave integer. Known string values map to constants, and anything missing or
 * unrecognised falls back to a default.
 */
package org.synonor.padlock.resources.template;

import org.json.JSONObject;

public class TemplateLayoutHints {

    /**
     * The horizontal alignment codes start at 10, so they never coincide with the IALIGN codes 0
     * to 3.
     */
    public static final int HALIGN_CENTER	= 10 ;
    public static final int HALIGN_LEFT		= 11 ;
    public static final int HALIGN_RIGHT	= 12 ;

    private static final String HINT_HALIGN      = "hAlign";
    private static final String VALUE_HALIGN_LEFT   = "left";
    private static final String VALUE_HALIGN_RIGHT  = "right";
    private static final String VALUE_HALIGN_CENTER = "center";

    private static final String HINT_IALIGN = "iAlign";
    private static final String VALUE_IALIGN_AREA   = "area";
    private static final String VALUE_IALIGN_INSIDE = "inside";
    private static final String VALUE_IALIGN_HEIGHT = "height";
    private static final String VALUE_IALIGN_WIDTH  = "width";

    private static final String HINT_DATE_BEHAVE = "dateBehave";

    public static final int IALIGN_AREA = 0;
    public static final int IALIGN_INSIDE = 1;
    public static final int IALIGN_HEIGHT = 2;
    public static final int IALIGN_WIDTH = 3;

    public final int hAlign;
    public final int iAlign;
    public final int dateBehave;

    /**
     * fieldHints must not be null; a missing key reads as null through optString and, like an
     * unknown value, yields the default.
     */
    public TemplateLayoutHints(final JSONObject fieldHints){

        final String hAlignStr = fieldHints.optString(HINT_HALIGN, null);
        if (VALUE_HALIGN_LEFT.equals(hAlignStr)){
            hAlign = HALIGN_LEFT;
        }else if (VALUE_HALIGN_CENTER.equals(hAlignStr)){
            hAlign = HALIGN_CENTER;
        }else if (VALUE_HALIGN_RIGHT.equals(hAlignStr)){
            hAlign = HALIGN_RIGHT;
        }else{
            // A missing or unknown hAlign, for example "middle", centres the field.
            hAlign = HALIGN_CENTER;
        }

        final String iAlignStr = fieldHints.optString(HINT_IALIGN, null);
        if (VALUE_IALIGN_AREA.equals(iAlignStr)){
            iAlign = IALIGN_AREA;
        }else if (VALUE_IALIGN_INSIDE.equals(iAlignStr)){
            iAlign = IALIGN_INSIDE;
        }else if (VALUE_IALIGN_WIDTH.equals(iAlignStr)){
            iAlign = IALIGN_WIDTH;
        }else if(VALUE_IALIGN_HEIGHT.equals(iAlignStr)){
            iAlign = IALIGN_HEIGHT;
        }else{
            // A missing or unknown iAlign falls back to IALIGN_AREA.
            iAlign = IALIGN_AREA;
        }

        // dateBehave is 0 when absent; optInt also converts numeric strings and yields 0 for
        // non-numeric values.
        dateBehave = fieldHints.optInt(TemplateLayoutHints.HINT_DATE_BEHAVE, 0);
    }

}
