/*
 * Lets text and image fields take over a date field's space while the date has no text, and puts
 * them back to their base areas when it does. The dateBehave bit flags from the hints choose which
 * fields take part. Single-field flags stretch one field down to the date area's bottom. The two
 * combined flags share the height below the second name field among several fields and move them
 * down. Fields are registered through the setters. initialize() then computes every oversize
 * rectangle once from the base areas and applies it, while onDateChanged() only switches fields
 * between their stored oversize and base areas. Unregistered fields are skipped.
 */
package org.synonor.padlock.ui;

import android.support.annotation.NonNull;

import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.resources.template.TemplateLayoutHints;

public class OversizeLayoutManager {

    /**
     * Bit flags tested against dateBehave; any combination may be set.
     */
    public static final int DATE_BEHAVE_FT = 0x01;
    public static final int DATE_BEHAVE_C1 = 0x02;
    public static final int DATE_BEHAVE_C2 = 0x04;
    public static final int DATE_BEHAVE_N1 = 0x08;
    public static final int DATE_BEHAVE_N2 = 0x10;
    public static final int DATE_BEHAVE_N1_C1_N2 = 0x40;
    public static final int DATE_BEHAVE_N1C1_N2C2 = 0x80;

    private final int fDateBehave;

    private DrawTextHelper fDateField;
    private DrawTextHelper fFreeTextField;
    private DrawBitmapHelper fConj1Field;
    private DrawBitmapHelper fConj2Field;
    private DrawTextHelper fName1Field;
    private DrawTextHelper fName2Field;

    /**
     * Computed once in initialize and null until then. Passing null to a field's
     * setOversizeArea(s) means it uses its base area.
     */
    private IntRect fFreetextOversize;
    private IntRect[] fConj1Oversizes;
    private IntRect[] fConj2Oversizes;
    private IntRect fName1Oversize;
    private IntRect fName2Oversize;

    public OversizeLayoutManager(TemplateLayoutHints pHints) {
        if (pHints != null) {
            fDateBehave = pHints.dateBehave;
        } else {
            // With no hints no flag is set, so no field is ever resized.
            fDateBehave = 0;
        }
    }

    public void setDateField(DrawTextHelper pDate) {
        fDateField = pDate;
    }

    public void setFreeTextField(DrawTextHelper pFreetext) {
        fFreeTextField = pFreetext;
    }

    public void setConj1Field(DrawBitmapHelper pConj1Field) {
        fConj1Field = pConj1Field;
    }

    public void setConj2Field(DrawBitmapHelper pConj2Field) {
        fConj2Field = pConj2Field;
    }

    public void setName1Field(DrawTextHelper pName1Field) {
        fName1Field = pName1Field;
    }

    public void setName2Field(DrawTextHelper pName2Field) {
        fName2Field = pName2Field;
    }

    /**
     * Call after all setters. The date's text state at this moment decides the first layout, and
     * nothing happens without a date field.
     */
    public void initialize() {
        if (fDateField != null) {
            IntRect iDateArea = fDateField.getArea();
            boolean iHasText = fDateField.hasText();

            if ((fDateBehave & DATE_BEHAVE_N1_C1_N2) != 0) {
                initializeN1_C1_N2(iDateArea, iHasText);
            }

            if ((fDateBehave & DATE_BEHAVE_N1C1_N2C2) != 0) {
                initializeN1C1_N2C2(iDateArea, iHasText);
            }

            // The single-field flags run after the combined ones, so if both kinds are set, these
            // replace the oversizes a combined flag computed.
            if ((fDateBehave & DATE_BEHAVE_FT) != 0) {
                initializeFT(iDateArea, iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_C1) != 0) {
                initializeC1(iDateArea, iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_C2) != 0) {
                initializeC2(iDateArea, iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_N1) != 0) {
                initializeN1(iDateArea, iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_N2) != 0) {
                initializeN2(iDateArea, iHasText);
            }
        }
    }

    /**
     * Call after the date text changes. This reuses the rectangles from initialize, so initialize
     * must have run first.
     */
    public void onDateChanged() {
        updateLayout();
    }

    private void updateLayout() {
        if (fDateField != null) {

            boolean iHasText = fDateField.hasText();

            if ((fDateBehave & DATE_BEHAVE_N1_C1_N2) != 0) {
                updateLayoutN1_C1_N2(iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_N1C1_N2C2) != 0) {
                updateLayoutN1C1_N2C2(iHasText);
            }

            if ((fDateBehave & DATE_BEHAVE_FT) != 0) {
                updateLayoutFT(iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_C1) != 0) {
                updateLayoutC1(iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_C2) != 0) {
                updateLayoutC2(iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_N1) != 0) {
                updateLayoutN1(iHasText);
            }
            if ((fDateBehave & DATE_BEHAVE_N2) != 0) {
                updateLayoutN2(iHasText);
            }
        }
    }

    private void initializeFT(IntRect pDateArea, boolean pHasText) {
        if (fFreeTextField != null) {
            fFreetextOversize = getLargeArea(pDateArea, fFreeTextField.getArea());
            updateLayoutFT(pHasText);
        }
    }

    /**
     * While the date has text the field keeps its base area; without date text it takes the stored
     * oversize. Each updateLayout method below follows the same rule.
     */
    private void updateLayoutFT(boolean pHasText) {
        if (fFreeTextField != null) {
            if (pHasText) {
                fFreeTextField.setOversizeArea(null);
            } else {
                fFreeTextField.setOversizeArea(fFreetextOversize);
            }
        }
    }

    private void initializeC1(IntRect pDateArea, boolean pHasText) {
        if (fConj1Field != null) {
            fConj1Oversizes = getLargeAreas(pDateArea, fConj1Field.getAreas());
            updateLayoutC1(pHasText);
        }
    }

    private void updateLayoutC1(boolean pHasText) {
        if (fConj1Field != null) {
            if (pHasText) {
                fConj1Field.setOversizeAreas(null);
            } else {
                fConj1Field.setOversizeAreas(fConj1Oversizes);
            }
        }
    }

    private void initializeC2(IntRect pDateArea, boolean pHasText) {
        if (fConj2Field != null) {
            fConj2Oversizes = getLargeAreas(pDateArea, fConj2Field.getAreas());
            updateLayoutC2(pHasText);
        }
    }

    private void updateLayoutC2(boolean pHasText) {
        if (fConj2Field != null) {
            if (pHasText) {
                fConj2Field.setOversizeAreas(null);
            } else {
                fConj2Field.setOversizeAreas(fConj2Oversizes);
            }
        }
    }

    private void initializeN1(IntRect pDateArea, boolean pHasText) {
        if (fName1Field != null) {
            fName1Oversize = getLargeArea(pDateArea, fName1Field.getArea());
            updateLayoutN1(pHasText);
        }
    }

    private void updateLayoutN1(boolean pHasText) {
        if (fName1Field != null) {
            if (pHasText) {
                fName1Field.setOversizeArea(null);
            } else {
                fName1Field.setOversizeArea(fName1Oversize);
            }
        }
    }

    private void initializeN2(IntRect pDateArea, boolean pHasText) {
        if (fName2Field != null) {
            fName2Oversize = getLargeArea(pDateArea, fName2Field.getArea());
            updateLayoutN2(pHasText);
        }
    }

    private void updateLayoutN2(boolean pHasText) {
        if (fName2Field != null) {
            if (pHasText) {
                fName2Field.setOversizeArea(null);
            } else {
                fName2Field.setOversizeArea(fName2Oversize);
            }
        }
    }

    private void initializeN1_C1_N2(IntRect pDateArea, boolean pHasText) {
        // All three fields are required; otherwise no oversize is computed for this mode, and
        // updates fall back to base areas.
        if ((fName1Field == null) || (fConj1Field == null) ||  (fName2Field == null)) {
            return;
        }

        IntRect[] iC1Areas = fConj1Field.getAreas();
        IntRect iN1Area = fName1Field.getArea();
        IntRect iN2Area = fName2Field.getArea();

        int iDateBoxBottom = pDateArea.getBottom();
        int iLastFieldBottom = iN2Area.getBottom();
        // R, the height between the second name field's bottom and the date box's bottom, to be
        // shared out.
        int iRestHeight = iDateBoxBottom - iLastFieldBottom;

        // The one-element array carries the remaining height from call to call. Fields go
        // bottom-up with divisors 3, 2, 1, so each gains about R/3. For R=90: N2 grows 30 and
        // moves down 60, C1 grows 30 and moves down 30, and N1 grows 30 in place.
        int[] iRestHeightInOut = new int[] {iRestHeight};
        fName2Oversize = getLargeArea(iN2Area, iRestHeightInOut, 3);
        fConj1Oversizes = getLargeAreas(iC1Areas, iRestHeightInOut, 2);
        fName1Oversize = getLargeArea(iN1Area, iRestHeightInOut, 1);
        updateLayoutN1_C1_N2(pHasText);
    }

    private void updateLayoutN1_C1_N2(boolean pHasText) {
        updateLayoutN1(pHasText);
        updateLayoutC1(pHasText);
        updateLayoutN2(pHasText);
    }

    private void initializeN1C1_N2C2(IntRect pDateArea, boolean pHasText) {
        if ((fName1Field == null) || (fConj1Field == null) ||  (fName2Field == null) || (fConj2Field == null)) {
            return;
        }

        IntRect[] iC1Areas = fConj1Field.getAreas();
        IntRect iN1Area = fName1Field.getArea();
        IntRect[] iC2Areas = fConj2Field.getAreas();
        IntRect iN2Area = fName2Field.getArea();

        int iDateBoxBottom = pDateArea.getBottom();
        int iLastFieldBottom = iN2Area.getBottom();
        int iRestHeight = iDateBoxBottom - iLastFieldBottom;

        int[] iRestHeightInOut = new int[] {iRestHeight};
        // For R=100: N2 grows 50 and moves down 50, while N1 grows 50 in place.
        fName2Oversize = getLargeArea(iN2Area, iRestHeightInOut, 2);
        fName1Oversize = getLargeArea(iN1Area, iRestHeightInOut, 1);
        // Reset so the image fields split the full R the same way, with C2 matching N2 and C1
        // matching N1.
        iRestHeightInOut[0] = iRestHeight;
        fConj2Oversizes = getLargeAreas(iC2Areas, iRestHeightInOut, 2);
        fConj1Oversizes = getLargeAreas(iC1Areas, iRestHeightInOut, 1);
        updateLayoutN1C1_N2C2(pHasText);
    }

    private void updateLayoutN1C1_N2C2(boolean pHasText) {
        updateLayoutN1(pHasText);
        updateLayoutC1(pHasText);
        updateLayoutN2(pHasText);
        updateLayoutC2(pHasText);
    }

    /**
     * Takes rest/pDivisor as extra height, moves the areas down by what remains, and stores that
     * remainder back for the next field above.
     */
    private IntRect[] getLargeAreas(IntRect[] pSrcAreas, int[] pRestHeightInOut, int pDivisor) {
        int iNewHeight = pRestHeightInOut[0];
        // Integer division: the call with divisor 1 takes the whole remainder. For example, R=10
        // with divisors 3, 2, 1 gives growths of 3, 3 and 4.
        int iHeightDelta = iNewHeight / pDivisor;
        int iRestHeight = pRestHeightInOut[0] = iNewHeight -= iHeightDelta;

        IntRect[] oAreas = new IntRect[pSrcAreas.length];
        for (int i=0; i<pSrcAreas.length; i++) {
            IntRect iArea = pSrcAreas[i];
            // Every area of the field gets the same shift and the same growth.
            oAreas[i] = new IntRect(iArea.x, iArea.y + iRestHeight, iArea.width, iArea.height + iHeightDelta);
        }
        return oAreas;
    }

    private IntRect getLargeArea(IntRect pArea, int[] pRestHeightInOut, int pDivisor) {
        int iNewHeight = pRestHeightInOut[0];
        int iHeightDelta = iNewHeight / pDivisor;
        // Same split as getLargeAreas for one rectangle. The bottom moves down by the whole height
        // remaining before this call.
        int iRestHeight = pRestHeightInOut[0] = iNewHeight -= iHeightDelta;

        return new IntRect(pArea.x, pArea.y + iRestHeight, pArea.width, pArea.height + iHeightDelta);
    }

    @NonNull
    private IntRect[] getLargeAreas(IntRect pDateArea, IntRect[] pFieldAreas) {
        IntRect[] oFieldOversizes = new IntRect[pFieldAreas.length];
        for (int i=0; i<pFieldAreas.length; i++) {
            oFieldOversizes[i] = getLargeArea(pDateArea, pFieldAreas[i]);
        }
        return oFieldOversizes;
    }

    /**
     * Keeps the field's top and stretches its bottom to the date area's bottom; for example, date
     * y 400 with height 100 and field y 300 give height 200.
     */
    private IntRect getLargeArea(IntRect pDateArea, IntRect pFieldArea) {
        int iH = pDateArea.y + pDateArea.height - pFieldArea.y;
        return new IntRect(pFieldArea.x, pFieldArea.y, pFieldArea.width, iH);
    }
}
