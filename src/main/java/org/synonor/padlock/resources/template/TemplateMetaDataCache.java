/*
 * Keeps one TemplateMetaData per template id so each template is read once; entries, including
 * ones built for a missing file and so invalid, stay until clear() empties the map.
 */
package org.synonor.padlock.resources.template;

import android.content.Context;

import java.util.HashMap;

public class TemplateMetaDataCache {
    private final HashMap<Integer, TemplateMetaData> fCache;
    private final Context fContext;

    public TemplateMetaDataCache(Context context) {
        fCache = new HashMap<>();
        fContext = context;
    }

    public void clear() {
        fCache.clear();
    }

    public TemplateMetaData getTemplateMetaData(int templateId) {
        Integer key = Integer.valueOf(templateId);
        TemplateMetaData result = fCache.get(key);
        if (result == null) {
            result = new TemplateMetaData(fContext, templateId);
            fCache.put(key, result);
        }
        return result;
    }
}
