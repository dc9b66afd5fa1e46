/*
 * Supplies everything FormalDrawable renders; FormalDrawable reads the area and visibility on each
 * draw and the other values at construction and in its update methods.
 */
package org.synonor.padlock.resources.template;

import android.graphics.Typeface;

import org.synonor.padlock.firebase.util.IntRect;

public interface FormalDrawableDataSouce {
    String getNoAccessText();
    Typeface getTypeface();
    float[] getBackgroundBrightness();
    IntRect getTemplateArea();
    int getTemplateColor();
    int getGravureVisibility();
    String getFreeText();
    String getName1();
    String getName2();
    String getDate();
    int getConjId1();
    int getConjId2();
}
