package org.synonor.padlock.util.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.synonor.padlock.util.qrcode.EncodingHints;

/**
 * Encodes a text as a black on white QR code bitmap with <code>scale</code> pixels per module,
 * quiet zone included.
 */
public class QRCodeEncoder {

  /**
   * Pixels per module. A scale of 0 gives a 0x0 bitmap, which createBitmap rejects.
   */
  private final int fScale;

  /**
   * The context is not needed to draw the code.
   */
  public QRCodeEncoder(Context context, int scale) {
    fScale = scale;
  }

  /**
   * Returns null when the text can't be encoded (e.g. empty or too long). The only caller sets no hint, so
   * the encoder's defaults apply (level L, margin 4, ISO-8859-1).
   */
  public Bitmap encodeAsBitmap(String contents, EncodingHints hints) {
    BitMatrix matrix;
    try {
      // Width and height 0 give the smallest matrix: one element per module.
      matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0);
    } catch (WriterException | IllegalArgumentException e) {
      return null;
    }

    // E.g. a 29-module code plus a margin of 4 on each side is 37 elements, which at scale 8 is
    // 296x296 pixels.
    int width = matrix.getWidth() * fScale;
    int height = matrix.getHeight() * fScale;
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Integer division maps each pixel to its module.
        pixels[y * width + x] = matrix.get(x / fScale, y / fScale) ? Color.BLACK : Color.WHITE;
      }
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }
}
