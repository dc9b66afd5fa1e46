/*
 * Copies every byte from an input stream to an output stream through a 10000-byte buffer,
 * returning the count copied.
 */
package org.synonor.padlock.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility functions for streams
 */

public class StreamUtil {

    public static long pumpAllAndClose(InputStream in, OutputStream out) throws IOException {
        return pumpAllAndCloseInput(in, out, true);
    }

    public static long pumpAllAndCloseInput(InputStream in, OutputStream out, boolean closeOut)
            throws IOException {
        long totalSize = 0;
        try {
            byte[] buffer = new byte[10000];
            int n;

            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                totalSize += n;
            }

            out.flush();
        } finally {
            in.close();
            if (closeOut) out.close();
        }

        return totalSize;
    }
}
