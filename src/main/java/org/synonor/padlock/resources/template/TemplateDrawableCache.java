/*
 * Builds FormalDrawables for template ids on demand and keeps them in a weak-keyed map. All of
 * them are fed by one fixed data source made from render values, a date and an area size. That
 * source always supplies black, the default typeface, uniform brightness, no no-access text and
 * full visibility, so each drawable renders its complete template without animation.
 */
package org.synonor.padlock.resources.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.WeakHashMap;

import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.resources.category.TemplateRenderValues;

public class TemplateDrawableCache {

    /**
     * Weak keys: an entry may be dropped once no other strong reference to its Integer key
     * remains, after which getBitmap builds the drawable again.
     */
    private final WeakHashMap<Integer,Drawable> fBitmaps;
    private final Context fContext;
    private final RendererValuesDataSource fDataSource;

    public TemplateDrawableCache(Context ctx, final TemplateRenderValues rendererValues, final String date, final int templateAreaWidth, final int templateAreaHeight){
        fContext = ctx;
        fDataSource = new RendererValuesDataSource(rendererValues, date, templateAreaWidth, templateAreaHeight);
        fBitmaps = new WeakHashMap<>();
    }

    public Drawable getBitmap(final Integer id){
        Drawable result = fBitmaps.get(id);
        if (result == null){
            // All drawables share fDataSource, so they render the same names, date and conjunction
            // ids at the same area size.
            final FormalDrawable drawable = new FormalDrawable(fContext, fDataSource, id);
            fBitmaps.put(id, drawable);
            result = drawable;
        }
        return result;
    }

    private static class RendererValuesDataSource implements FormalDrawableDataSouce{

        private final float[] fBrightness;
        private final IntRect fArea;
        private final TemplateRenderValues fRendererValues;
        private final String fDate;

        public RendererValuesDataSource(final TemplateRenderValues rendererValues, final String date, final int width, final int height){
            fRendererValues = rendererValues;
            // Two equal samples give a zero correction in the gradient, so the template colour
            // passes through unchanged.
            fBrightness = new float[]{0.5f, 0.5f};
            fArea = new IntRect(0,0,width,height);
            fDate = date;
        }

        @Override
        public String getNoAccessText() {
            return null;
        }

        @Override
        public Typeface getTypeface() {
            return Typeface.DEFAULT;
        }

        @Override
        public float[] getBackgroundBrightness() {
            return fBrightness;
        }

        @Override
        public IntRect getTemplateArea() {
            return fArea;
        }

        @Override
        public int getTemplateColor() {
            return Color.BLACK;
        }

        @Override
        public String getFreeText() {
            // With amp set, names A and B become "A\n&\nB"; otherwise they become "A\nB".
            return fRendererValues.amp ? fRendererValues.name1 + "\n&\n" + fRendererValues.name2: fRendererValues.name1 + "\n" + fRendererValues.name2;
        }

        @Override
        public String getName1() {
            return fRendererValues.name1;
        }

        @Override
        public String getName2() {
            return fRendererValues.name2;
        }

        @Override
        public String getDate() {
            return fDate;
        }

        @Override
        public int getConjId1() {
            return fRendererValues.conj1;
        }

        @Override
        public int getConjId2() {
            return fRendererValues.conj2;
        }

        @Override
        public int getGravureVisibility() {
            // A value of 100 makes FormalDrawable.draw copy the whole layer with no laser line.
            return 100;
        }
    }

}
