/*
 * Shows a drawable through a single matrix. The matrix is reset to a centred fit whenever the
 * drawable or the view size changes, then scaled by pinch gestures and shifted by one-finger
 * drags. Every change goes through applyMatrix, which moves the mapped image back so it stays
 * centred or keeps covering the view's edges.
 */
package org.synonor.padlock.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows an image fitted into the view; two fingers zoom (1x to 5x), one finger pans while zoomed.
 */
public class ZoomableImageView extends ImageView {

  private static final float MAX_ZOOM = 5f;

  private final Matrix fMatrix = new Matrix();
  private final ScaleGestureDetector fScaleDetector;
  private float fZoom = 1f;
  private float fLastX, fLastY;

  public ZoomableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.MATRIX);
    fScaleDetector = new ScaleGestureDetector(context,
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            // The running zoom is clamped to 1..5 and only the ratio actually allowed is applied.
            // For example, at zoom 4 a gesture factor of 1.5 gives zoom 5 and a factor of 1.25.
            float zoom = Math.max(1f, Math.min(MAX_ZOOM, fZoom * detector.getScaleFactor()));
            float factor = zoom / fZoom;
            fZoom = zoom;
            fMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            applyMatrix();
            return true;
          }
        });
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    fitImage();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    fitImage();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The scale detector sees every event first, and panning is skipped while a scale is in
    // progress, so a pinch never also translates the image.
    fScaleDetector.onTouchEvent(event);
    int action = event.getActionMasked();
    // The reference point is taken anew when a touch starts or a finger lifts, so the next move's
    // delta is measured from there.
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
      fLastX = event.getX();
      fLastY = event.getY();
    } else if (action == MotionEvent.ACTION_MOVE && !fScaleDetector.isInProgress()) {
      fMatrix.postTranslate(event.getX() - fLastX, event.getY() - fLastY);
      fLastX = event.getX();
      fLastY = event.getY();
      applyMatrix();
    }
    return true;
  }

  /** Back to 1x, image centred and fitted into the view. */
  private void fitImage() {
    Drawable d = getDrawable();
    // There is nothing to fit before layout (width 0) or for a drawable without an intrinsic size.
    // onSizeChanged calls this again once the view has a width.
    if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
      return;
    }
    fZoom = 1f;
    fMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    setImageMatrix(fMatrix);
  }

  /** Keeps the image from leaving the view: centred when smaller, edges held when larger. */
  private void applyMatrix() {
    Drawable d = getDrawable();
    if (d != null) {
      RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
      fMatrix.mapRect(r);
      // A scaled image narrower than the view is centred. A wider one is shifted only as far as
      // needed to keep its left edge at or left of 0 and its right edge at or right of the view
      // width.
      float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
          : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
      float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
          : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
      fMatrix.postTranslate(dx, dy);
    }
    setImageMatrix(fMatrix);
  }
}
