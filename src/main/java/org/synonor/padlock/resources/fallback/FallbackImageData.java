/*
 * Loads the list of fallback image file names from the "images" array of
 * files/fallback/fallback.json. Two default names are used when the file is missing or cannot be
 * read or parsed.
 */
package org.synonor.padlock.resources.fallback;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.synonor.padlock.ui.main.SynoNorApplication;
import org.synonor.padlock.util.resources.AbstractMetaData;

public class FallbackImageData {
    private String[] fFileList;

    public FallbackImageData() {
        // The context comes from the application singleton, so this constructor needs that
        // instance to exist already.
        File resourceRoot = new File(SynoNorApplication.getInstance().getApplicationContext().getFilesDir(), "fallback");
        File localFile = new File(resourceRoot, "fallback.json");
        if (!localFile.exists()) {
            fFileList = new String[] { "000_000.jpg", "000_001.jpg" };
        } else {
            try {
                byte[] jsonBytes = AbstractMetaData.readFileToByteArray(localFile);
                String jsonText = new String(jsonBytes, "UTF-8");
                JSONArray files = new JSONObject(jsonText).getJSONArray("images");
                // An empty array gives an empty list. Any failure discards the partial results in
                // favor of the defaults.
                fFileList = new String[files.length()];
                for (int i = 0; i < fFileList.length; i++) {
                    fFileList[i] = files.getString(i);
                }
            } catch (Exception e) {
                fFileList = new String[] { "000_000.jpg", "000_001.jpg" };
            }
        }
    }

    public String[] getFallbackImages() {
        return fFileList;
    }
}
