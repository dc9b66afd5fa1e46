/*
 * Loads certificate frame images from a per-border folder, filesDir/certificates/<borderId>, which
 * the constructor resolves once; getBitmap decodes one named PNG from that folder.
 */
package org.synonor.padlock.ui.certificate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class CertificateBorderProvider {

    private final Context fContext;
    private final File    fResourceRoot;
    private final File    fResourceDir;

    public CertificateBorderProvider(Context context, int borderId) {
        this.fContext = context;
        this.fResourceRoot = new File(fContext.getFilesDir(), "certificates");
        this.fResourceDir = new File(fResourceRoot, Integer.toString(borderId));
    }

    public Bitmap getBitmap(String pngName) throws Exception {

        File localFile = new File(fResourceDir, pngName);

        // A missing file raises an IOException with no message, while an existing but undecodable
        // file yields a null bitmap.
        if (!localFile.exists()) {
            throw new IOException();
        }

        return BitmapFactory.decodeFile(localFile.getAbsolutePath());
    }
}
