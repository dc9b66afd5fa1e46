/*
 * Builds a color palette from the "colors" array of files/colors/colors.json, where each entry is
 * an 8-digit hex string. It falls back to black and white when the file is missing or any part
 * fails to read or parse.
 */
package org.synonor.padlock.resources.colors;

import android.content.Context;
import android.graphics.Color;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.synonor.padlock.util.resources.AbstractMetaData;

public class ColorData {
    private final Context fContext;
    private Integer[] fColorList;
    
    public ColorData(Context context) {
        fContext = context;
        File resourceRoot = new File(fContext.getFilesDir(), "colors");
        File localFile = new File(resourceRoot, "colors.json");
        // An empty "colors" array gives an empty palette, not the fallback. A single bad entry
        // throws, and the whole list becomes the fallback.
        if (!localFile.exists()) {
            fColorList = new Integer[] { Color.BLACK, Color.WHITE };
        } else {
            try {
                byte[] jsonBytes = AbstractMetaData.readFileToByteArray(localFile);
                String jsonText = new String(jsonBytes, "UTF-8");
                JSONArray colors = new JSONObject(jsonText).getJSONArray("colors");
                fColorList = new Integer[colors.length()];
                for (int i = 0; i < fColorList.length; i++) {
                    fColorList[i] = toColor(colors.getString(i));
                }
            } catch (Exception e) {
                fColorList = new Integer[] { Color.BLACK, Color.WHITE };
            }
        }
    }

    public Integer[] getColors() {
        return fColorList;
    }

    public static int toColor(String colorStr) {
        if (colorStr.length() != 8) {
            throw new IllegalArgumentException(); 
        }
        // The string is parsed as a long because values such as "FF000000" exceed the int range.
        // The cast keeps the low 32 bits, so that string becomes the ARGB int of Color.BLACK.
        return (int) Long.parseLong(colorStr, 16);
    }
}
