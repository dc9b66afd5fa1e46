/*
 * Base for canvas-drawn items that also receive a size-100 paint and a scaled paint.
 */
package org.synonor.padlock.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class DrawItemHelper {

    public abstract void draw(Canvas pCanvas);
    public abstract void setTextPaints(Paint pPaint100, Paint pScaledPaint);
}
