/*
 * Draws one PNG image, chosen by a numeric id, into one or more layout rectangles. The image is
 * read from conjs/<id>/conj.png under the app's files directory. Each rectangle is turned into a
 * pixel target sized to the image using the alignment hint. Oversize areas, when set, replace the
 * base areas for that step. setConjId reloads the image and then recomputes the targets, because
 * targets depend on the image's width and height; setOversizeAreas only recomputes targets. When a
 * target is wider than the image, conjlarge.png is loaded once and used instead, or the normal
 * image is used if that file is missing.
 */
package org.synonor.padlock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.resources.template.TemplateLayoutHints;
import org.synonor.padlock.util.RectUtil;

public class DrawBitmapHelper extends DrawItemHelper {

    private final Context fContext;

    /**
     * -1 means no id yet: the constructor's update calls then load nothing, and the targets stay
     * null until setConjId receives an id of 0 or more.
     */
    private int fConjId = -1;

    private Bitmap fBitmap;
    /**
     * Pixel rectangles derived from the current areas and the image size; recomputed whenever the
     * image or the areas change.
     */
    private Rect[] fBitmapTargetAreas;

    private final IntRect[] fAreas;
    private final TemplateLayoutHints fHints;
    /**
     * Loaded lazily by getLargeBitmap and reset to null on each accepted id change, so the next
     * wide draw reads the file for the new id.
     */
    private Bitmap fLargeBitmap;
    /**
     * When non-null, these replace fAreas when targets are computed; set through setOversizeAreas.
     */
    private IntRect[] fOversizeAreas;

    public DrawBitmapHelper(Context pContext, IntRect[] pAreas, TemplateLayoutHints pHints) {
        fContext = pContext;
        fAreas = pAreas;
        fHints = pHints;

        updateConjIdImpl();
        updateAreasImpl();
    }

    public IntRect[] getAreas() {
        return fAreas;
    }

    public void setConjId(int pConjId) {
        fConjId = pConjId;

        // The image must load before the areas update, since target sizes come from its
        // dimensions. A negative id leaves the previous image and large image in place.
        updateConjIdImpl();
        updateAreasImpl();
    }

    private void updateConjIdImpl() {
        if (fConjId >= 0) {
            fLargeBitmap = null;
            // Null when the file is missing or cannot be decoded; the old targets then remain, but
            // draw skips because fBitmap is null.
            fBitmap = createBitmap(fConjId);
        }
    }

    private void updateAreasImpl() {
        if (fBitmap != null) {
            int w = fBitmap.getWidth();
            int h = fBitmap.getHeight();
            IntRect[] iAreas = getCurrentAreas();
            fBitmapTargetAreas = getBitmapTargetAreas(iAreas, w, h);
        }
    }

    /**
     * Maps each area to a rectangle for an image of pW by pH. Null hints or IALIGN_AREA use
     * transformKeepArea; INSIDE, WIDTH and HEIGHT pick the matching RectUtil transform. A null
     * area array gives null, which makes draw do nothing.
     */
    private Rect[] getBitmapTargetAreas(IntRect[] pAreas, int pW, int pH) {
        Rect[] oResult;

        if (pAreas == null) {
            oResult = null;
        }
        else {
            oResult = new Rect[pAreas.length];
            for (int i=0; i<oResult.length; i++) {
                if ((fHints != null) && (fHints.iAlign != TemplateLayoutHints.IALIGN_AREA)) {
                    if (fHints.iAlign == TemplateLayoutHints.IALIGN_INSIDE) {
                        oResult[i] = RectUtil.transformKeepInside(pAreas[i], pW, pH);
                    } else if (fHints.iAlign == TemplateLayoutHints.IALIGN_WIDTH) {
                        oResult[i] = RectUtil.transformKeepWidth(pAreas[i], pW, pH);
                    } else if (fHints.iAlign == TemplateLayoutHints.IALIGN_HEIGHT) {
                        oResult[i] = RectUtil.transformKeepHeight(pAreas[i], pW, pH);
                    }
                } else {
                    oResult[i] = RectUtil.transformKeepArea(pAreas[i], pW, pH);
                }
            }
        }

        return oResult;
    }

    /**
     * Reads <filesDir>/conjs/<id>/conj.png and returns null when that file does not exist.
     */
    private Bitmap createBitmap(int pConjId) {
        File iConjsDir = new File(fContext.getFilesDir(), "conjs");
        File iResourceDir = new File(iConjsDir, Integer.toString(pConjId));
        File iLocalFile = new File(iResourceDir, "conj.png");

        Bitmap oBitmap;
        if ( ! iLocalFile.exists()) {
            oBitmap = null;
        } else {
            oBitmap = BitmapFactory.decodeFile(iLocalFile.getAbsolutePath());
        }
        return oBitmap;
    }

    @Override
    public void draw(Canvas pCanvas) {
        if ((fBitmap != null) && (fBitmapTargetAreas != null)) {
            for (Rect iArea : fBitmapTargetAreas) {
                Bitmap iBitmap;
                // A target wider than the image would enlarge it, so the large variant is drawn
                // instead; for example, a 200-pixel-wide target and a 150-pixel image use
                // getLargeBitmap().
                if (iArea.width() > fBitmap.getWidth()) {
                    iBitmap = getLargeBitmap();
                } else {
                    iBitmap = fBitmap;
                }
                // The null source rectangle draws the whole image scaled into iArea.
                pCanvas.drawBitmap(iBitmap, null, iArea, null);
            }
        }
    }

    /**
     * Images draw no text, so the paints are ignored.
     */
    @Override
    public void setTextPaints(Paint pPaint100, Paint pScaledPaint) {
    }

    public Bitmap getLargeBitmap() {
        if (fLargeBitmap == null) {
            File iConjsDir = new File(fContext.getFilesDir(), "conjs");
            File iResourceDir = new File(iConjsDir, Integer.toString(fConjId));
            File iLocalFile = new File(iResourceDir, "conjlarge.png");

            if ( ! iLocalFile.exists()) {
                // With no large file, the normal image is cached here, so later calls skip the
                // file check.
                fLargeBitmap = fBitmap;
            } else {
                fLargeBitmap = BitmapFactory.decodeFile(iLocalFile.getAbsolutePath());
            }
        }
        return fLargeBitmap;
    }

    private IntRect[] getCurrentAreas() {
        return (fOversizeAreas != null) ? fOversizeAreas : fAreas;
    }

    public void setOversizeAreas(IntRect[] pOversizeAreas) {
        // Compares references, so passing the same array again skips the recomputation.
        // Recomputation also needs a loaded image to have any effect.
        if (fOversizeAreas != pOversizeAreas) {
            fOversizeAreas = pOversizeAreas;
            updateAreasImpl();
        }
    }

}
