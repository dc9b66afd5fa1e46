/*
 * Converts an IntRect into an Android Rect, either directly or by scaling a width by height
 * reference size with a factor chosen from the source and centring the result on the source's
 * centre through transformByFactor.
 */
package org.synonor.padlock.util;

import android.graphics.Rect;

import org.synonor.padlock.firebase.util.IntRect;

/**
 * Utility functions for rectangles
 */

public class RectUtil {

    public static Rect createRect(IntRect source) {
        return new Rect(source.x, source.y, source.getRight(), source.getBottom());
    }

    /**
     * Scales the reference size so its area equals the source's: a 100x50 source with 200x100
     * gives area factor 0.25 and linear factor 0.5.
     */
    public static Rect transformKeepArea(IntRect source, int width, int height) {
        int sourceArea = source.width * source.height;
        int oldArea = width * height;
        float areaFactor = (float) sourceArea / oldArea;

        float linearFactor = (float) Math.sqrt(areaFactor);

        return transformByFactor(source, width, height, linearFactor);
    }



    public static Rect transformKeepInside(IntRect source, int width, int height) {
        float widthFactor = (float) source.width / width;
        float heightFactor = (float) source.height / height;

        // The smaller factor keeps both scaled sides within the source's width and height.
        float linearFactor = Math.min(widthFactor, heightFactor);

        return transformByFactor(source, width, height, linearFactor);
    }


    public static Rect transformKeepWidth(IntRect source, int width, int height) {

        float linearFactor = (float) source.width / width;

        return transformByFactor(source, width, height, linearFactor);
    }


    public static Rect transformKeepHeight(IntRect source, int width, int height) {

        float linearFactor = (float) source.height / height;

        return transformByFactor(source, width, height, linearFactor);
    }


    private static Rect transformByFactor(IntRect source, int width, int height, float factor) {
        int newW = (int) (width * factor);
        int newH = (int) (height * factor);

        // Integer halving truncates, so the centre and offsets can shift by one pixel for odd
        // sizes.
        int cx = source.x + source.width / 2;
        int cy = source.y + source.height / 2;

        int newX = cx - newW / 2;
        int newY = cy - newH / 2;

        return new Rect(newX, newY, newX + newW, newY + newH);
    }

}
