package org.synonor.padlock.firebase.util;

import java.io.Serializable;

/**
 * Class that holds an integer width and height.
 * Some static methods help converting it to and from a "w,h" string.
 */
public class IntSize implements Serializable {

  public final int w;
  public final int h;

  public IntSize(int w, int h) {
    this.w = w;
    this.h = h;
  }

  /**
   * Parses "w,h", such as "640,480"; null gives null, and anything but exactly two parts throws.
   */
  public static IntSize fromStringToSize(String sizeInfo) {

    // Init
    IntSize size;

    // Parse string
    if (sizeInfo == null) {
      size = null;
    } else {
      String[] sizeInfos = sizeInfo.split(",");
      // split drops trailing empty parts, so "640," yields one part and is rejected.
      if (sizeInfos.length != 2) throw new IllegalArgumentException();
      int w = Integer.parseInt(sizeInfos[0]);
      int h = Integer.parseInt(sizeInfos[1]);
      size = new IntSize(w, h);
    }
    return size;
  }

  public static String fromSizeToString(IntSize size) {
    return size == null ? null : Integer.toString(size.w) + "," + Integer.toString(size.h);
  }
}
