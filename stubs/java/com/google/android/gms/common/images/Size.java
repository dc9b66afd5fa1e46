// Stand-in for Play services' Size (a camera device, plain): width and height in pixels.
package com.google.android.gms.common.images;

public final class Size {
  private final int fWidth;
  private final int fHeight;

  public Size(int width, int height) {
    fWidth = width;
    fHeight = height;
  }

  public int getWidth() {
    return fWidth;
  }

  public int getHeight() {
    return fHeight;
  }
}
