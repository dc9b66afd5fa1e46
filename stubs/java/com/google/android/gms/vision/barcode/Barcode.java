// Stand-in for Play services vision's Barcode (a camera device, plain): one decoded code.
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {
  public static final int QR_CODE = 256;

  public String rawValue;
  Rect fBoundingBox = new Rect();

  /** The box through the centres of the code's finder patterns, in frame pixels. */
  public Rect getBoundingBox() {
    return fBoundingBox;
  }
}
