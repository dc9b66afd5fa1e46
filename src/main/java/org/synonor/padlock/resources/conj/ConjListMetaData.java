/*
 * Reads files/conjs/lists.json, an object mapping category ids to arrays of conj ids, into a map.
 * A missing file marks the data invalid and leaves the map empty.
 */
package org.synonor.padlock.resources.conj;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.synonor.padlock.util.resources.AbstractMetaData;

public class ConjListMetaData extends AbstractMetaData {
    /**
     * The initializer runs after super(context) but before the constructor body, so the map
     * already exists when loading starts.
     */
    private HashMap<Integer, Integer[]> fConjLists = new HashMap<>();

    public ConjListMetaData(Context context) {
        super(context);
        File resourceRoot = new File(fContext.getFilesDir(), "conjs");
        File localFile = new File(resourceRoot, "lists.json");
        if (!localFile.exists()) {
             fIsValid = false;
        } else {
            loadMetaFromFile(localFile);
        }
    }

    @Override
    protected void loadMetaFromJSON(JSONObject obj) throws Exception {
        // Each key is a decimal category id, so {"3":[10,11]} stores 3 -> [10, 11]. A non-numeric
        // key or a non-array value throws, and keys stored before it stay in the map.
        Iterator<String> keyIterator = obj.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            JSONArray array = obj.getJSONArray(key);
            Integer[] conjIds = new Integer[array.length()];
            for (int i = 0; i < conjIds.length; i++) {
                conjIds[i] = array.getInt(i);
            }
            Integer categoryId = Integer.parseInt(key);
            fConjLists.put(categoryId, conjIds);
        }
    }

    public HashMap<Integer, Integer[]> getConjLists() {
        return fConjLists;
    }

}
