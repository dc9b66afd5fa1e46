package org.synonor.padlock.util.qrscan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Transparent view over the camera preview that draws a graphic for each tracked item. Graphics
 * are added and removed on the detector thread; the set is guarded by fLock.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

  /**
   * One item drawn over the preview; its coordinates are in camera frame pixels and are mapped
   * to view pixels with translateX/Y.
   */
  public static abstract class Graphic {
    private final GraphicOverlay<?> fOverlay;

    public Graphic(GraphicOverlay<?> overlay) {
      fOverlay = overlay;
    }

    public abstract void draw(Canvas canvas);

    public float translateX(float x) {
      // The factors are set in onDraw, so until a frame size is known they stay at 1.
      return x * fOverlay.fWidthScaleFactor;
    }

    public float translateY(float y) {
      return y * fOverlay.fHeightScaleFactor;
    }

    public void postInvalidate() {
      fOverlay.postInvalidate();
    }
  }

  private final Object fLock = new Object();
  private final Set<T> fGraphics = new HashSet<>();
  private int fPreviewWidth;
  private int fPreviewHeight;
  private float fWidthScaleFactor = 1.0f;
  private float fHeightScaleFactor = 1.0f;

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void add(T graphic) {
    synchronized (fLock) {
      fGraphics.add(graphic);
    }
    // postInvalidate, because callers are on the detector thread.
    postInvalidate();
  }

  public void remove(T graphic) {
    synchronized (fLock) {
      fGraphics.remove(graphic);
    }
    postInvalidate();
  }

  /**
   * Size of the camera frames.
   */
  public void setCameraInfo(int previewWidth, int previewHeight) {
    synchronized (fLock) {
      fPreviewWidth = previewWidth;
      fPreviewHeight = previewHeight;
    }
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (fLock) {
      // Until the frame size is known the previous factors are kept, which also avoids dividing by
      // zero.
      if (fPreviewWidth != 0 && fPreviewHeight != 0) {
        // E.g. a view 1080 wide over frames 720 wide gives a factor of 1.5.
        fWidthScaleFactor = (float) getWidth() / fPreviewWidth;
        fHeightScaleFactor = (float) getHeight() / fPreviewHeight;
      }
      // Drawn under fLock, so add and remove wait until drawing ends.
      for (T graphic : fGraphics) {
        graphic.draw(canvas);
      }
    }
  }
}
