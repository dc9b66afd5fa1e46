// Stand-in for Play services vision's Frame (a camera device, plain): one camera image as a Bitmap.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
  private Bitmap fBitmap;

  private Frame() {
  }

  public Bitmap getBitmap() {
    return fBitmap;
  }

  public static class Builder {
    private final Frame fFrame = new Frame();

    public Builder setBitmap(Bitmap bitmap) {
      fFrame.fBitmap = bitmap;
      return this;
    }

    public Frame build() {
      return fFrame;
    }
  }
}
