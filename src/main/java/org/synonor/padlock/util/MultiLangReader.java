/*
 * Picks one language from a MultiLangText according to the app's current language. The language
 * code is read once from a string resource, whose value follows the resource locale, and is fixed
 * as one of six supported languages. getText then returns the matching field.
 */
package org.synonor.padlock.util;

import android.content.Context;

import org.synonor.padlock.R;

public class MultiLangReader {

    private static final int LANG_DE = 0;
    private static final int LANG_EN = 1;
    private static final int LANG_FR = 2;
    private static final int LANG_IT = 3;
    private static final int LANG_ES = 4;
    private static final int LANG_PT = 5;

    /**
     * Holds one of the LANG_ constants; it is set only in the constructor.
     */
    private final int fLangId;

    public MultiLangReader(Context context) {
        // Resolved through the resource system, so the device locale decides which translation of
        // this code is read.
        String lang = context.getResources().getString(R.string.txt_language_code);

        if(lang.equals("de")) {
            fLangId = LANG_DE;
        }
        else if(lang.equals("en")) {
            fLangId = LANG_EN;
        }
        else if(lang.equals("fr")) {
            fLangId = LANG_FR;
        }
        else if(lang.equals("it")) {
            fLangId = LANG_IT;
        }
        else if(lang.equals("es")) {
            fLangId = LANG_ES;
        }
        else if(lang.equals("pt")) {
            fLangId = LANG_PT;
        }
        else {
            // A code other than the six handled ones fails here at construction, not later when
            // text is read.
            throw new RuntimeException();
        }
    }

    public String getText(MultiLangText text) {

        String result;

        // A null text gives null; a present text can also give null when its field for this
        // language is null.
        if(text == null) {
            result = null;
        }
        else {

            switch(fLangId) {
                case LANG_DE:
                    result = text.text_de;
                    break;
                case LANG_EN:
                    result = text.text_en;
                    break;
                case LANG_FR:
                    result = text.text_fr;
                    break;
                case LANG_IT:
                    result = text.text_it;
                    break;
                case LANG_ES:
                    result = text.text_es;
                    break;
                case LANG_PT:
                    result = text.text_pt;
                    break;
                default:
                    // Cannot happen, since the constructor stores only the six constants.
                    throw new RuntimeException();
            }
        }
        return result;
    }

}
