/*
 * Lays out and draws trimmed multi-line text inside a rectangle. It first finds a font size
 * factor, measured against a paint at size 100, so that the widest line and the stacked line
 * heights both fit. It then sets the scaled paint to 100 × factor and computes each line's
 * baseline, centred vertically in the area. Every change to the text, the paints or the oversize
 * area reruns both steps in that order, because baselines depend on the text size. An oversize
 * area, when set, replaces the base area for both steps. Horizontal alignment is chosen from the
 * hints at draw time.
 */
package org.synonor.padlock.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.resources.template.TemplateLayoutHints;

public class DrawTextHelper extends DrawItemHelper {

    private static final String[] EMPTY_LINES = new String[0];

    private final IntRect fArea;
    private final TemplateLayoutHints fHints;

    private Paint fTextPaint100;
    private Paint fTextPaint;

    /**
     * Lines of the trimmed text split on "\n"; an empty array means there is nothing to lay out or
     * draw.
     */
    private String[] fMultiLines = EMPTY_LINES;
    /**
     * Baseline y of each line in canvas coordinates, including the area's y and the centring
     * shift; null until both text and a scaled paint are set.
     */
    private float[] fVerticalOffsets;
    /**
     * Largest factor of size-100 text that fits the current area, floored at 0.10.
     */
    private float fFontSizeFactor = 1f;

    private DrawTextHelper fDateHelper;
    /**
     * Factor actually applied to the scaled paint. setFinalMaxFontSizeFactor can lower it but
     * never raise it above fFontSizeFactor.
     */
    private float fFinalFontSizeFactor = 1f;
    private IntRect fLargeArea;
    private IntRect fOversizeArea;

    public DrawTextHelper(IntRect pArea, TemplateLayoutHints pHints) {

        fArea = pArea;
        fHints = pHints;

        // No paints exist yet, so this only resets both factors to 1; real layout starts once
        // setTextPaints is called.
        updateAutoFontSizeImpl();
        updateLineOffsetsImpl();
    }

    @Override
    public void setTextPaints(Paint pPaint100, Paint pScaledPaint) {
        fTextPaint100 = pPaint100;
        fTextPaint = pScaledPaint;

        updateAutoFontSizeImpl();
        updateLineOffsetsImpl();
    }

    public void setText(String pMultiLineText) {
        if (pMultiLineText == null) {
            fMultiLines = EMPTY_LINES;
        } else {
            // Trimming drops leading and trailing blank lines, so "\nA\nB\n" gives two lines.
            // Whitespace-only text counts as no text.
            String iTrimmed = pMultiLineText.trim();
            if (iTrimmed.length() == 0) {
                fMultiLines = EMPTY_LINES;
            } else {
                fMultiLines = iTrimmed.split("\n");
            }
        }

        updateAutoFontSizeImpl();
        updateLineOffsetsImpl();
    }

    public float getFontSizeFactor() {
        return fFontSizeFactor;
    }

    public void setFinalMaxFontSizeFactor(float pFinalFactor) {
        // Example: with a fitting factor of 0.8, a request of 1.2 keeps 0.8 and a request of 0.5
        // uses 0.5. The next auto-size run resets this back to the fitting factor.
        fFinalFontSizeFactor = Math.min(pFinalFactor, fFontSizeFactor);
        updateLineOffsetsImpl();
    }

    private void updateAutoFontSizeImpl() {
        if ((fMultiLines.length == 0) || (fTextPaint100 == null)) {
            fFontSizeFactor = 1f;
            fFinalFontSizeFactor = 1f;

        } else  {
            final float hFactor = getMaxFontSizeFactorLimitedByHeight();
            final float wFactor = getMaxFontSizeFactorLimitedByWidth();

            final float smallerFactor = Math.min(hFactor, wFactor);
            // The smaller factor keeps both limits; for example, height 0.9 and width 0.6 give
            // 0.6. Any result below 0.10 is raised to 0.10, even though the text then overflows.
            fFontSizeFactor = Math.max(0.10f, smallerFactor);

            fFinalFontSizeFactor = fFontSizeFactor;
        }
    }

    private float getMaxFontSizeFactorLimitedByWidth() {
        float widestLine100 = 0f;
        for (String iLine : fMultiLines) {
            // Each width is truncated to whole pixels before comparison.
            float iWidthThisLine = (int) fTextPaint100.measureText(iLine);
            widestLine100 = Math.max(widestLine100, iWidthThisLine);
        }

        float oWidthFactor;
        // If every line measures zero width, the division would be by zero, so a factor of 1 is
        // used.
        if (widestLine100 <= 0) {
            oWidthFactor = 1f;
        } else {
            IntRect iArea = getCurrentArea();
            float iAvailableWidth = iArea.width;
            // Example: an area 300 wide and a widest line of 600 at size 100 give 0.5.
            oWidthFactor = iAvailableWidth / widestLine100;
        }

        return oWidthFactor;
    }

    private float getMaxFontSizeFactorLimitedByHeight() {
        int iNumberOfLines = Math.max(1, fMultiLines.length);

        // 100 sized fonts
        Paint.FontMetrics iFontMetrics = new Paint.FontMetrics();
        float iLineRange100 = fTextPaint100.getFontMetrics(iFontMetrics);
        float iDirectFontHeight100 = iFontMetrics.descent - iFontMetrics.ascent;
        float iMaxFontHeight100 = iFontMetrics.bottom - iFontMetrics.top;
        // Negative when the recommended spacing is smaller than the top-to-bottom height.
        float iVirtualLineSpacing100 = iLineRange100 - iMaxFontHeight100;
        float iHeightOfTextAndSpacings100;
        // This matches how updateLineOffsetsImpl stacks lines: ascent to descent for one line;
        // otherwise top to bottom plus (n-1) line spacings. Example: n=3, top -100, bottom 30 and
        // spacing 120 give 3*130 + 2*(-10) = 370.
        if (iNumberOfLines == 1) {
            iHeightOfTextAndSpacings100 = iDirectFontHeight100;
        } else {
            iHeightOfTextAndSpacings100 = iNumberOfLines * iMaxFontHeight100 + (iVirtualLineSpacing100 * (iNumberOfLines - 1)); // still 100 sized fonts
        }

        float oHeightFactor;
        if (iHeightOfTextAndSpacings100 <= 0) {
            oHeightFactor = 1f;
        } else {
            IntRect iArea = getCurrentArea();
            float iAvailableHeight = iArea.height;
            oHeightFactor = iAvailableHeight / iHeightOfTextAndSpacings100;
        }

        return oHeightFactor;
    }

    private void updateLineOffsetsImpl() {
        if ((fMultiLines.length == 0) || (fTextPaint == null)) return;

        // set font size
        fTextPaint.setTextSize(100 * fFinalFontSizeFactor);

        fVerticalOffsets = new float[fMultiLines.length];
        if (fVerticalOffsets.length == 0) return;

        // calculate height
        Paint.FontMetrics iFontMetrics = new Paint.FontMetrics();
        float iLineRange = fTextPaint.getFontMetrics(iFontMetrics);
        float iFirstLineExcess;
        float iLastLineExcess;
        if (fMultiLines.length == 1) {
            iFirstLineExcess = -iFontMetrics.ascent;
            iLastLineExcess = iFontMetrics.descent;
        } else {
            iFirstLineExcess = -iFontMetrics.top;
            iLastLineExcess = iFontMetrics.bottom;
        }

        // The first baseline sits one ascent (or top) below zero, and each further line is one
        // recommended spacing lower.
        fVerticalOffsets[0] = iFirstLineExcess;
        float iNextY = iFirstLineExcess;
        for (int i=1; i<fVerticalOffsets.length; i++) {
            iNextY += iLineRange;
            fVerticalOffsets[i] = iNextY;
        }

        float iHeight = iNextY + iLastLineExcess;
        float iAvailableHeight = getCurrentArea().height;

        float iExtraHeight = iAvailableHeight - iHeight;
        // Half the leftover height goes above the text, which centres it; for example, area y 50,
        // height 200 and text height 120 give a shift of 90. If the text overflows, the leftover
        // is negative and the text extends equally above and below.
        float iVShift = getCurrentArea().y + (iExtraHeight / 2f);

        for (int i=0; i<fVerticalOffsets.length; i++) {
            fVerticalOffsets[i] += iVShift;
        }
    }

    @Override
    public void draw(Canvas pCanvas) {
        if ((fMultiLines.length == 0) || (fTextPaint100 == null)) return;

        // Re-applied because the paint is held by reference and its size may have changed after
        // layout.
        fTextPaint.setTextSize(100 * fFinalFontSizeFactor);

        float iHShift;
        Paint.Align iAlign;

        IntRect iArea = getCurrentArea();

        //FIXME Is hAlin == null really allowed to use default?

        if ((fHints == null) || (fHints.hAlign == TemplateLayoutHints.HALIGN_CENTER)) {
            iAlign = Paint.Align.CENTER;
            iHShift = iArea.x + iArea.width / 2f;
        } else if (fHints.hAlign == TemplateLayoutHints.HALIGN_RIGHT) {
            iAlign = Paint.Align.RIGHT;
            iHShift = iArea.x + iArea.width;
        }
        else if (fHints.hAlign == TemplateLayoutHints.HALIGN_LEFT) {
            iAlign = Paint.Align.LEFT;
            iHShift = iArea.x;
        }
        else {
            throw new IllegalArgumentException();
        }

        fTextPaint.setTextAlign(iAlign);

        for (int i=0; i<fMultiLines.length; i++) {
            String iLine = fMultiLines[i];
            float iY = fVerticalOffsets[i];
            pCanvas.drawText(iLine, iHShift, iY, fTextPaint);
        }
    }

    /**
     * Compares references; a change reruns both layout steps, and null restores the base area.
     */
    public void setOversizeArea(IntRect pOversizeArea) {
        if (fOversizeArea != pOversizeArea) {
            fOversizeArea = pOversizeArea;
            updateAutoFontSizeImpl();
            updateLineOffsetsImpl();
        }
    }

    private IntRect getCurrentArea() {
        return (fOversizeArea != null) ? fOversizeArea : fArea;
    }

    /**
     * Always returns the base area, even while an oversize area is active.
     */
    public IntRect getArea() {
        return fArea;
    }

    public boolean hasText() {
        return fMultiLines.length > 0;
    }
}
