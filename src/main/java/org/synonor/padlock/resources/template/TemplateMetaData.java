/*
 * Holds the layout geometry of one template: an overall size, single rectangles for date, offset,
 * free text and two names, rectangle lists for the two conj fields, and optional per-field layout
 * hints. The constructor picks the source by id: a downloaded template.json for ids of zero or
 * more, or the bundled raw resource for negative ids. loadMetaFromJSON, an override of the base
 * class hook, copies each keyed value from the parsed JSON into the fields. Callers read the
 * results through plain getters, which give null for anything not loaded.
 */
package org.synonor.padlock.resources.template;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.util.resources.AbstractMetaData;

public class TemplateMetaData extends AbstractMetaData {
    /**
     * JSON keys read by loadMetaFromJSON; HINTS maps field ids to objects that getHints wraps.
     */
    public static final String LAYOUT   = "layout";
    public static final String SIZE     = "size";
    public static final String DATE     = "date";
    public static final String OFFSET   = "offset";
    public static final String NAME_1   = "name1";
    public static final String NAME_2   = "name2";
    public static final String CONJ_1   = "conj1";
    public static final String CONJ_2   = "conj2";
    public static final String FREETEXT = "freetext";
    public static final String HINTS    = "hints";

    private final int fTemplateId;

    private IntSize     fSize;
    private IntRect     fDate;
    private IntRect     fOffset;
    private IntRect     fName1;
    private IntRect     fName2;
    private IntRect     fFreetext;
    private IntRect[]   fConj1;
    private IntRect[]   fConj2;
    private JSONObject  fHints;

    public TemplateMetaData(Context context, int templateId) {
        super(context);
        fTemplateId = templateId;

        // A negative id such as -1 selects the template packaged with the app; any other id looks
        // in files/templates/<id>/template.json, so id 7 reads files/templates/7/template.json.
        if (templateId >= 0) {
            File resourceRoot = new File(fContext.getFilesDir(), "templates");
            File resourceDir = new File(resourceRoot, Integer.toString(fTemplateId));
            File localFile = new File(resourceDir, "template.json");
            // A missing file only marks the object invalid and leaves every field null; it does
            // not throw.
            if (!localFile.exists()) {
                fIsValid = false;
            } else {
                loadMetaFromFile(localFile);
            }
        } else {
            loadMetaFromRaw(R.raw.template);
        }
    }

    @Override
    protected void loadMetaFromJSON(JSONObject obj) throws Exception {
        fSize       = getSize(obj, SIZE);
        fDate       = getRect(obj, DATE);
        fOffset     = getRect(obj, OFFSET);
        fFreetext   = getRect(obj, FREETEXT);
        fName1      = getRect(obj, NAME_1);
        fName2      = getRect(obj, NAME_2);
        fConj1      = getRectList(obj, CONJ_1);
        fConj2      = getRectList(obj, CONJ_2);
        // optJSONObject leaves fHints null when the key is absent, which getHints treats as no
        // hints for any field.
        fHints      = obj.optJSONObject(HINTS);
    }

    /**
     * Returns null both when the template has no hints section and when that section has no entry
     * for fieldId, so callers must check before use.
     */
    public TemplateLayoutHints getHints(String fieldId) {
        TemplateLayoutHints hints = null;
        if (fHints != null) {
            JSONObject fieldHints = fHints.optJSONObject(fieldId);
            if (fieldHints != null) {
                hints = new TemplateLayoutHints(fieldHints);
            }
        }
        return hints;
    }

    public IntSize getSize() {
        return fSize;
    }

    public IntRect getDate() {
        return fDate;
    }

    public IntRect getOffset() {
        return fOffset;
    }

    public IntRect getName1() {
        return fName1;
    }

    public IntRect getName2() {
        return fName2;
    }

    public IntRect[] getConj1() {
        return fConj1;
    }

    public IntRect[] getConj2() {
        return fConj2;
    }

    public IntRect getFreetext() {
        return fFreetext;
    }
}
