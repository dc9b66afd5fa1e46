/*
 * Immutable integer rectangle kept as origin and size, with derived right and bottom edges and
 * scaling by separate x and y factors.
 */
package org.synonor.padlock.firebase.util;

/**
 * Class that holds an integer rectangle as x, y, width and height.
 */
public class IntRect {

  public final int x;
  public final int y;
  public final int width;
  public final int height;

  public IntRect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getRight() {
    return x + width;
  }

  public int getBottom() {
    return y + height;
  }

  /**
   * Each value is cast to int and so truncated toward zero. For example, x 3 with factor 0.5 gives
   * 1. The width is scaled on its own, not taken from the scaled right edge.
   */
  public IntRect scale(float xScale, float yScale) {
    return new IntRect((int) (x * xScale), (int) (y * yScale), (int) (width * xScale), (int) (height * yScale));
  }

  public static IntRect[] scale(IntRect[] rects, float xScale, float yScale) {
    IntRect[] scaled = new IntRect[rects.length];
    for (int i = 0; i < rects.length; i++) {
      scaled[i] = rects[i].scale(xScale, yScale);
    }
    return scaled;
  }
}
