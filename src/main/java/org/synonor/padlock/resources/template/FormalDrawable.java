/*
 * Renders a template into an offscreen ARGB layer sized to the data source's template area. It
 * draws the template image, then text and bitmap items whose TemplateMetaData rectangles are
 * scaled from template size to area size, then a brightness gradient composited with SRC_ATOP. The
 * update methods pull current values from the data source into the helpers and set fDirty. draw
 * repaints the layer only when it is dirty and copies it to the target canvas, either whole or,
 * below 100 visibility, as a left slice with a red line at its edge. A no-access text replaces all
 * template content while it is present.
 */
package org.synonor.padlock.resources.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;

import org.synonor.padlock.firebase.util.IntRect;
import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.ui.DrawBitmapHelper;
import org.synonor.padlock.ui.DrawItemHelper;
import org.synonor.padlock.ui.DrawTextHelper;
import org.synonor.padlock.ui.OversizeLayoutManager;
import org.synonor.padlock.util.RectUtil;

public class FormalDrawable extends Drawable {

    /**
     * Null when templates/<id>/template.png is absent or cannot be decoded; repaint then draws the
     * items without a background image.
     */
    private final Bitmap fTemplateBitmap;
    /**
     * Offscreen bitmap that the whole composition is painted into; its size fixes the intrinsic
     * size of the drawable.
     */
    private final Bitmap fLayer;
    private final Canvas fLayerCanvas;
    private final TemplateMetaData fMetaData;
    private final FormalDrawableDataSouce fDataSource;
    private final int fTemplateId;
    private final Context fContext;
    private final Rect fTemplateDest;

    /**
     * Factors from template coordinates to layer pixels; for example a 600x300 area over a
     * 1200x600 template gives 0.5 for both.
     */
    private final float fXScale, fYScale;

    private final DrawTextHelper fName1Helper, fName2Helper, fFreeTextHelper, fDateHelper;
    private final DrawBitmapHelper fConj1Helper, fConj2Helper;
    private final OversizeLayoutManager fOversizeLayoutManager;

    /**
     * Non-null only while the data source returns a no-access text; when set, repaint draws only
     * this helper.
     */
    private DrawTextHelper fNoAccessHelper;

    private Rect fTmpSrcRect;
    private Rect fTmpDestRect;
    private Paint fLaserPaint;

    /**
     * Holds every non-null text and bitmap item helper in creation order, which is also their
     * drawing order; the no-access helper is kept out of it.
     */
    private ArrayList<DrawItemHelper> fAllItemHelpers;

    /**
     * fTextPaint carries the template colour and typeface; fTextPaint100 has the same typeface
     * with its text size fixed at 100; every item helper receives both.
     */
    private Paint fTextPaint;
    private Paint fTextPaint100;
    /**
     * Its shader is the brightness gradient and its transfer mode is SRC_ATOP, so drawing it over
     * the full layer recolours only pixels that already have alpha.
     */
    private Paint fGradientPaint;

    /**
     * Set by every change that affects the layer content and cleared by draw after repaint, so
     * repeated draws without changes reuse the layer.
     */
    private boolean fDirty;

    public FormalDrawable(Context context, FormalDrawableDataSouce dataSource, int templateId){
        fAllItemHelpers = new ArrayList<>();
        fDirty = true;
        fContext = context;
        fDataSource = dataSource;
        fTextPaint = new Paint();
        fTextPaint.setColor(Color.BLACK);
        fTextPaint100 = new Paint();
        fTextPaint.setAntiAlias(true);
        fTextPaint100.setAntiAlias(true);
        fTextPaint.setTextAlign(Paint.Align.CENTER);
        fTextPaint100.setTextAlign(Paint.Align.CENTER);
        fGradientPaint = new Paint();
        fGradientPaint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) );

        fTemplateId = templateId;
        fMetaData = new TemplateMetaData(fContext, fTemplateId);

        final File localTemplateFile = getLocalTemplateFile();
        if (localTemplateFile != null){
            fTemplateBitmap = BitmapFactory.decodeFile(localTemplateFile.getAbsolutePath());
        }else{
            fTemplateBitmap = null;
        }

        final IntRect textArea = fDataSource.getTemplateArea();
        // The layer takes the area size at construction; because fLayer is final, a later change
        // of that area does not resize it.
        fLayer = Bitmap.createBitmap(textArea.width, textArea.height, Bitmap.Config.ARGB_8888);
        fLayerCanvas = new Canvas(fLayer);

        final IntSize templateSize = fMetaData.getSize();
        final IntRect templateOffset = fMetaData.getOffset();

        fXScale = textArea.width / (float)templateSize.w;
        fYScale = textArea.height / (float)templateSize.h;

        final IntRect scaled = templateOffset.scale(fXScale, fYScale);
        fTemplateDest = RectUtil.createRect(scaled);

        // Each helper is null when the metadata has no rectangle for its field; only non-null
        // helpers enter fAllItemHelpers.
        fFreeTextHelper = createTextHelper(fMetaData.getFreetext(), fMetaData.getHints("freetext"));
        fName1Helper = createTextHelper(fMetaData.getName1(), fMetaData.getHints("name1"));
        fName2Helper = createTextHelper(fMetaData.getName2(), fMetaData.getHints("name2"));
        fDateHelper = createTextHelper(fMetaData.getDate(), fMetaData.getHints("date"));

        fConj1Helper = createBitmapHelper(fMetaData.getConj1(), fMetaData.getHints("conj1"));
        fConj2Helper = createBitmapHelper(fMetaData.getConj2(), fMetaData.getHints("conj2"));

        fOversizeLayoutManager = new OversizeLayoutManager(fMetaData.getHints("layout"));
        fOversizeLayoutManager.setDateField( fDateHelper );
        fOversizeLayoutManager.setFreeTextField( fFreeTextHelper );
        fOversizeLayoutManager.setConj1Field( fConj1Helper );
        fOversizeLayoutManager.setConj2Field( fConj2Helper );
        fOversizeLayoutManager.setName1Field( fName1Helper );
        fOversizeLayoutManager.setName2Field( fName2Helper );
        fOversizeLayoutManager.initialize();

        // Pushes the initial data source values. updatePaintTypefaceImpl runs before
        // updateTypeFaceImpl because the latter hands the paints to the helpers, and
        // updateGravureColorImpl replaces the black colour set above.
        updateGradientPaintImpl();
        updatePaintTypefaceImpl();
        updateGravureColorImpl();
        updateTypeFaceImpl();
        updateFreeTextImpl();
        updateName1Impl();
        updateName2Impl();
        updateDateImpl();
        updateConj1Impl();
        updateConj2Impl();
        updateNoAccessTextImpl();
    }

    /**
     * Builds a fresh drawable for the same template with another data source; the metadata and
     * template file are loaded again, and nothing is shared with this instance.
     */
    public FormalDrawable createNewTemplateDrawable(FormalDrawableDataSouce dataSouce){
        return new FormalDrawable(fContext, dataSouce, fTemplateId);
    }

    private DrawTextHelper createTextHelper(final IntRect rect, TemplateLayoutHints hints){
        if (rect == null) return null;
        final DrawTextHelper result = new DrawTextHelper(rect.scale(fXScale, fYScale), hints);
        result.setTextPaints(fTextPaint100, fTextPaint);
        fAllItemHelpers.add(result);
        return result;
    }

    private DrawBitmapHelper createBitmapHelper(final IntRect[] rects, TemplateLayoutHints hints){
        if (rects == null || rects.length == 0) return null;
        final DrawBitmapHelper result = new DrawBitmapHelper(fContext, IntRect.scale(rects, fXScale, fYScale), hints);
        fAllItemHelpers.add( result );
        return result;
    }

    /**
     * Looks under the app's files directory at templates/<id>/template.png and returns null when
     * that file does not exist.
     */
    private File getLocalTemplateFile() {

        final File resourceRoot = new File(fContext.getFilesDir(), "templates");
        final File resourceDir = new File(resourceRoot, Integer.toString(fTemplateId));

        final File localFile = new File(resourceDir,"template.png");

        return localFile.exists() ? localFile : null;
    }

    public int getTemplateId(){
        return fTemplateId;
    }

    /**
     * The has methods report whether the template metadata defines the field, whatever the data
     * source supplies for it.
     */
    public boolean hasDate(){
        return fMetaData.getDate() != null;
    }

    public boolean hasName1(){
        return fMetaData.getName1() != null;
    }

    public boolean hasName2(){
        return fMetaData.getName2() != null;
    }

    public boolean hasFreeText(){
        return fMetaData.getFreetext() != null;
    }

    public boolean hasConj1(){
        return isNotEmpty(fMetaData.getConj1());
    }

    public boolean hasConj2(){
        return isNotEmpty(fMetaData.getConj2());
    }

    private boolean isNotEmpty(IntRect[] list){
        return list != null && list.length > 0;
    }

    /**
     * The typeface and gradient are refreshed as well, because the typeface switches to
     * Typeface.DEFAULT whenever a no-access text is present.
     */
    public void updateNoAccessText(){
        updatePaintTypefaceImpl();
        updateGradientPaintImpl();
        updateNoAccessTextImpl();
    }

    /**
     * The gradient colours derive from the template colour, so the gradient is rebuilt before the
     * text colour changes.
     */
    public void updateGravureColor(){
        updateGradientPaintImpl();
        updateGravureColorImpl();
    }

    public void updateTypeFace(){
        updatePaintTypefaceImpl();
        updateTypeFaceImpl();
    }

    /**
     * The single-field updates re-read only that field from the data source and mark the layer
     * dirty; they do nothing when the template lacks the field.
     */
    public void updateFreeText(){
        updateFreeTextImpl();
    }

    public void updateName1(){
        updateName1Impl();
    }

    public void updateName2(){
        updateName2Impl();
    }

    public void updateDate(){
        updateDateImpl();
    }

    public void updateConj1(){
        updateConj1Impl();
    }

    public void updateConj2(){
        updateConj2Impl();
    }

    public void updateGravureVisibility() {}

    /**
     * Only fTextPaint takes the colour; the gradient that tints the result is rebuilt separately
     * in updateGradientPaintImpl.
     */
    private void updateGravureColorImpl(){
        final int color = fDataSource.getTemplateColor();
        fTextPaint.setColor(color);
        fDirty = true;
    }

    private void updateNoAccessTextImpl(){
        final String noAccessText = fDataSource.getNoAccessText();
        if (noAccessText == null){
            fNoAccessHelper = null;
        }else{
            final IntSize size = fMetaData.getSize();
            // The no-access text spans the whole template, scaled like the other items, without
            // layout hints.
            final IntRect rect = new IntRect(0,0,size.w,size.h).scale(fXScale, fYScale);
            fNoAccessHelper = new DrawTextHelper(rect, null);
            fNoAccessHelper.setText(noAccessText);
            fNoAccessHelper.setTextPaints(fTextPaint100, fTextPaint);
        }
        fDirty = true;
    }

    /**
     * Bitmap helpers receive the paints too, since the loop covers every entry of fAllItemHelpers.
     */
    private void updateTypeFaceImpl(){
        for(DrawItemHelper helper : fAllItemHelpers){
            helper.setTextPaints(fTextPaint100, fTextPaint);
        }
        fDirty = true;
    }

    private void updateFreeTextImpl(){
        if (fFreeTextHelper != null){
            final String freeText = fDataSource.getFreeText();
            fFreeTextHelper.setText(freeText);
            fDirty = true;
        }
    }

    private void updateName1Impl(){
        if (fName1Helper != null){
            final String name1 = fDataSource.getName1();
            fName1Helper.setText(name1);
            fDirty = true;
        }
    }

    private void updateName2Impl(){
        if (fName2Helper != null){
            final String name2 = fDataSource.getName2();
            fName2Helper.setText(name2);
            fDirty = true;
        }
    }

    private void updateDateImpl(){
        if (fDateHelper != null){
            final String date = fDataSource.getDate();
            fDateHelper.setText(date);
            fOversizeLayoutManager.onDateChanged();
            fDirty = true;
        }
    }

    private void updateConj1Impl(){
        if (fConj1Helper != null){
            final int conjId1 = fDataSource.getConjId1();
            fConj1Helper.setConjId(conjId1);
            fDirty = true;
        }
    }

    /**
     * Sets only the typeface, not the colour; while a no-access text is present, text is drawn in
     * Typeface.DEFAULT whatever typeface the data source returns.
     */
    private void updatePaintTypefaceImpl() {
        final Typeface basicTypeface;
        if (fDataSource.getNoAccessText() == null){
            basicTypeface = fDataSource.getTypeface();
        }else{
            basicTypeface = Typeface.DEFAULT;
        }
        fTextPaint.setTypeface(basicTypeface);
        fTextPaint100.setTypeface(basicTypeface);
        fTextPaint100.setTextSize(100.0f);
    }

    // Horizontal gradient of the template colour, shifting its brightness along the background brightness samples
    private void updateGradientPaintImpl(){
        // Expects at least two samples, because getAvg reads the first element and LinearGradient
        // needs two colours; with no positions passed, the samples are spread evenly across the
        // width.
        final float[] brightness = fDataSource.getBackgroundBrightness();
        final float middleBrightness = getAvg(brightness);
        final IntRect textArea = fDataSource.getTemplateArea();
        // The gradient is painted into the layer, whose origin is the area's top left corner.
        final int x0 = 0;
        final int y0 = 0;
        final int x1 = x0 + textArea.width;
        final int y1 = y0;
        final int baseColor = fDataSource.getTemplateColor();
        final int alpha = Color.alpha(baseColor);
        final float[] baseColorHSV = new float[3];
        Color.colorToHSV(baseColor, baseColorHSV);
        final float baseBrightness = baseColorHSV[2];
        final int[] colors = new int[brightness.length];

        // Each colour keeps the hue, saturation and alpha of the template colour and shifts its
        // value by the sample's distance from the mean, clamped to 0..1; samples {0.3, 0.7} (mean
        // 0.5) around a base value of 0.6 give 0.4 and 0.8.
        for (int i = 0; i < colors.length; i++){
            float correction = (brightness[i] - middleBrightness);
            baseColorHSV[2] = Math.max(0.0f, Math.min(1.0f, baseBrightness + correction));
            colors[i] = Color.HSVToColor(alpha, baseColorHSV);
        }

        // The gradient runs horizontally across the layer width, since y0 equals y1; CLAMP extends
        // the end colours beyond that width.
        final LinearGradient lGradient = new LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.CLAMP);
        fGradientPaint.setShader(lGradient);
    }

    /**
     * Arithmetic mean; the first element seeds the sum, so the array must not be empty.
     */
    private float getAvg(final float[] values){
        float sum = values[0];
        for(int i = 1; i < values.length; i++){
            sum += values[i];
        }
        return sum / values.length;
    }

    private void updateConj2Impl(){
        if (fConj2Helper != null){
            final int conjId2 = fDataSource.getConjId2();
            fConj2Helper.setConjId(conjId2);
            fDirty = true;
        }
    }

    private void repaint(){
        // Clearing to transparent keeps the previous frame from showing and limits the SRC_ATOP
        // gradient to what this pass draws.
        fLayer.eraseColor(Color.TRANSPARENT);
        if (fNoAccessHelper == null) {
            if (fTemplateBitmap != null){
                fLayerCanvas.drawBitmap(fTemplateBitmap, null, fTemplateDest, null);
            }

            mediateFontSizes();

            for(DrawItemHelper drawItem: fAllItemHelpers){
                drawItem.draw( fLayerCanvas );
            }
        }else {
            fNoAccessHelper.draw(fLayerCanvas);
        }
        fLayerCanvas.drawRect( 0, 0, fLayer.getWidth(), fLayer.getHeight(), fGradientPaint );
    }

    // Limits all text fields to the smallest font size factor so they render at a common size
    private void mediateFontSizes(){
        // Float.MAX_VALUE stays only when no name or free-text helper exists; nothing is capped in
        // that case, not even the date.
        float minFontSizeFactor = Float.MAX_VALUE;
        if (fName1Helper != null){
            minFontSizeFactor = Math.min( minFontSizeFactor, fName1Helper.getFontSizeFactor() );
        }
        if (fName2Helper != null){
            minFontSizeFactor = Math.min( minFontSizeFactor, fName2Helper.getFontSizeFactor() );
        }
        if (fFreeTextHelper != null){
            minFontSizeFactor = Math.min( minFontSizeFactor, fFreeTextHelper.getFontSizeFactor() );
        }
        if (minFontSizeFactor != Float.MAX_VALUE){
            if (fName1Helper != null){
                fName1Helper.setFinalMaxFontSizeFactor( minFontSizeFactor );
            }
            if (fName2Helper != null){
                fName2Helper.setFinalMaxFontSizeFactor( minFontSizeFactor );
            }
            if (fFreeTextHelper != null){
                fFreeTextHelper.setFinalMaxFontSizeFactor( minFontSizeFactor );
            }
            // The date is capped to the same factor, but it takes no part in finding the minimum.
            if (fDateHelper != null){
                fDateHelper.setFinalMaxFontSizeFactor( minFontSizeFactor );
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Several updates between two draws cost a single repaint.
        if (fDirty){
            repaint();
            fDirty = false;
        }

        final IntRect textArea = fDataSource.getTemplateArea();

        final int gravureVisibility = fDataSource.getGravureVisibility();
        if (gravureVisibility >= 100){
            canvas.drawBitmap(fLayer, textArea.x, textArea.y, null);
        } else{
            if (fTmpSrcRect == null){
                fTmpSrcRect = new Rect();
                fTmpDestRect = new Rect();
                fLaserPaint = new Paint();
                fLaserPaint.setColor(Color.RED);
                fLaserPaint.setStyle(Paint.Style.FILL);
            }
            final int layerW = fLayer.getWidth();
            final int layerH = fLayer.getHeight();
            // Visibility is a percentage of the layer width, computed with integer division; for a
            // 500 px layer, 40 gives a 200 px slice, and 0 gives an empty slice with no line.
            final int visualPart = gravureVisibility * layerW / 100;

            fTmpSrcRect.set(0, 0, visualPart, layerH);
            fTmpDestRect.set(textArea.x, textArea.y, textArea.x + visualPart, textArea.y + layerH);

            canvas.drawBitmap( fLayer, fTmpSrcRect, fTmpDestRect, null);

            // draw the laser line at the current engraving edge
            if (gravureVisibility > 0 && gravureVisibility < 100){
                // The line is one two-hundredth of the layer width but at least 1 px, so 500 px
                // gives 2 px, and it sits just right of the visible slice; fTmpSrcRect is reused
                // here as the line rectangle.
                final int lineThickness = Math.max(1, layerW / 200);
                fTmpSrcRect.set(
                        textArea.x + visualPart,
                        textArea.y,
                        textArea.x + visualPart + lineThickness,
                        textArea.y + layerH
                );
                canvas.drawRect(fTmpSrcRect, fLaserPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight(){
        return fLayer.getHeight();
    }

    @Override
    public int getIntrinsicWidth(){
        return fLayer.getWidth();
    }
}
