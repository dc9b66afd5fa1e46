/*
 * Renders a shareable certificate image for a padlock on a background task and reports the result
 * to a callback. produce starts a ProductionTask, and its doInBackground calls createCertificate.
 * That method builds the padlock drawable, reads the host's latitude and longitude, draws the
 * image with createCertificateBitmap and writes it as a PNG into the external cache. onPostExecute
 * then hands the callback either the CertificateData or the caught exception, unless the returned
 * process handle was cancelled. Both bitmap builders use drawText for the title and the coordinate
 * footer, and the framed variant falls back to the plain one on any exception.
 */
package org.synonor.padlock.ui.certificate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.resources.padlock.PadlockDrawable;
import org.synonor.padlock.resources.padlock.PadlockMetaData;

public class CertificateProducer {

    /**
     * ARGB colours: near-black for the text, light grey for both the text shadow and the padlock
     * silhouette shadow.
     */
    public static final int FONT_COLOR = 0xff050505;
    public static final int SHADOW_COLOR = 0xffdddddd;

    private final Context fContext;
    /**
     * Coordinates get exactly seven decimals, e.g. 48.2 becomes 48.2000000, using the default
     * locale's decimal separator.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.0000000");

    public CertificateProducer(Context context) {
        this.fContext = context;
    }

    /**
     * One production run, which is also the handle that produce returns so the caller can suppress
     * its callback.
     */
    private class ProductionTask extends AsyncTask<Void,Void,CertificateData> implements CertificateProductionProcess {

        private final PadlockAccess fPadlockAccess;
        private final CertificateProducerCallback fCallback;
        /**
         * Set on the worker thread and read in onPostExecute on the main thread; a non-null value
         * selects the error callback.
         */
        private Exception fException;
        /**
         * Only read in onPostExecute: cancelling does not stop the drawing or the file write, it
         * only keeps the outcome from reaching the callback.
         */
        private boolean fCancelRequest;


        public ProductionTask(CertificateProducerCallback callback, PadlockAccess padlockAccess) {
            this.fCallback = callback;
            this.fPadlockAccess = padlockAccess;
        }

        @Override
        public void cancelCertificateProduction() {
            fCancelRequest = true;
        }

        @Override
        protected CertificateData doInBackground(Void... params) {
            // An exception from building, drawing or writing is stored instead of thrown, so
            // payload stays null and onPostExecute reports the error.
            CertificateData payload = null;
            try {
                payload = createCertificate(fPadlockAccess);
            } catch (Exception e) {
                this.fException = e;
            }
            return payload;
        }

        @Override
        protected void onPostExecute(CertificateData payload) {
            // A cancelled run delivers nothing, neither a result nor an error.
            if (!fCancelRequest) {
                if (fException != null) {
                    fCallback.onCertificateProductionError(fException);
                } else {
                    fCallback.onCertificateProduced(payload);
                }
                super.onPostExecute(payload);
            }
        }
    }

    public interface CertificateProductionProcess {
        void cancelCertificateProduction();
    }


    /**
     * Each uncancelled run makes exactly one of these two calls, on the main thread because it
     * comes from onPostExecute.
     */
    public interface CertificateProducerCallback {
        void onCertificateProduced(CertificateData data);

        void onCertificateProductionError(Exception e);
    }

    /**
     * Each call starts an independent task, and AsyncTask.execute must be called on the main
     * thread; the returned handle cancels only this run.
     */
    public CertificateProductionProcess produce(PadlockAccess padlockAccess, CertificateProducerCallback callback) {
        ProductionTask task = new ProductionTask(callback, padlockAccess);
        task.execute((Void)null);
        return task;
    }

    /**
     * Pairs the PNG file written to the external cache with the bitmap it was encoded from.
     */
    public class CertificateData {
        public final File imageFile;
        public final Bitmap bitmap;

        public CertificateData(File imageFile, Bitmap bitmap) {
            this.imageFile = imageFile;
            this.bitmap = bitmap;
        }
    }

    private CertificateData createCertificate(PadlockAccess padlockAccess) throws Exception {

        PadlockDrawable padlockDrawable = PadlockDrawable.fromPadlockAccess(fContext, padlockAccess);

        HostAccess hostAccess = padlockAccess.getHostAccess();
        double lat = hostAccess.getLat();
        double lng = hostAccess.getLng();

        Bitmap bitmap = createCertificateBitmap(padlockDrawable, lat, lng);

        // The file name is fixed, so each production overwrites the previous image in the external
        // cache directory.
        String name = "synonor.png";
        File cacheDir = fContext.getExternalCacheDir();
        File f = new File(cacheDir, name);

        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality argument 50 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
        // Closing flushes the file before its path goes to the callback for sharing.
        out.close();

        return new CertificateData(f, bitmap);
    }

    @NonNull
    private Bitmap createCertificateBitmap(PadlockDrawable padlockDrawable, double lat, double lng) {
        // The certificate always shows the padlock closed; the previous close level is put back
        // before returning, so the caller's drawable keeps its state.
        int oldLevel = padlockDrawable.getCloseLevel();
        padlockDrawable.setCloseLevel(PadlockDrawable.LEVEL_CLOSED);

        PadlockMetaData metaData = padlockDrawable.getPadlockMetaData();
        Point shift = metaData.getBowShift();
        IntSize size = metaData.getSize();

        // The top shift.y pixels are cut off: the height drops by that amount and every drawing of
        // the padlock is moved up by offset. Example: size 500x800 with shift.y 100 gives w 500
        // and h 700.
        int w = size.w;
        int h = size.h - shift.y;

        float borderfactor = 0.2f;
        // Each side gets a 20% border; for 500x700 that is 100 and 140, which makes a 700x980
        // bitmap.
        int borderW2 = (int)(w * borderfactor);
        int borderH2 = (int)(h * borderfactor);

        int bitmapW = w + borderW2*2;
        int bitmapH = h + borderH2*2;

        int offset = shift.y;

        Bitmap padlockShadow = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(padlockShadow);
        // With the origin moved up by offset, only the padlock's lower h pixels land in the shadow
        // bitmap. Translating back restores the origin so the following rectangle covers the whole
        // bitmap.
        shadowCanvas.translate(0, -offset);
        padlockDrawable.draw(shadowCanvas);
        shadowCanvas.translate(0, offset);

        Paint shadowPaint = new Paint();
        shadowPaint.setColor(SHADOW_COLOR);
        // SRC_ATOP paints grey only where the padlock already has pixels and keeps their alpha,
        // which turns the copy into a flat grey silhouette.
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        shadowCanvas.drawRect(0, 0, w, h, shadowPaint);

        Bitmap bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);

        // The shadow is displaced by 6% of the full width, e.g. 42 px for 700, and the footer band
        // starts lower by the same amount.
        int shadowOffset = (int)(bitmapW * 0.06f);

        Resources r = fContext.getResources();
        Paint fontPaint = new Paint();
        fontPaint.setTypeface(padlockDrawable.getTypeface());
        fontPaint.setAntiAlias(true);

        String textTop = r.getString(R.string.txt_certificate_title);
        // The title fills the top border band from 0 to borderH2. It is scaled to span the padlock
        // width w and centred on the bitmap.
        drawText(canvas, bitmapW, w, fontPaint, textTop, 0, borderH2);

        String textBottom = r.getString(R.string.txt_certificate_footer, FORMAT.format(lat), FORMAT.format(lng));
        // The footer band runs from bitmapH - borderH2 + shadowOffset to the bottom, e.g. 882 to
        // 980, which is exactly where the shadow ends (140 + 42 + 700).
        drawText(canvas, bitmapW, w, fontPaint, textBottom, bitmapH - borderH2 + shadowOffset, bitmapH);

        // The silhouette is drawn first, shifted down and right by shadowOffset, so the padlock
        // drawn next covers it and only its lower-right edge stays visible.
        canvas.drawBitmap(padlockShadow, borderW2 + shadowOffset, borderH2 + shadowOffset, null);

        // Places the visible part of the padlock at (borderW2, borderH2); the -offset hides the
        // cut-off top again.
        canvas.translate(borderW2, -offset + borderH2);
        padlockDrawable.draw(canvas);

        padlockDrawable.setCloseLevel(oldLevel);

        return bitmap;
    }

    @NonNull
    private Bitmap createCertificateBitmapWithBorder(PadlockDrawable padlockDrawable, double lat, double lng, int borderId) {
        try {
            // When false, the bitmap gets an extra white margin of out on every side and the
            // canvas is translated by out. When true, there is no margin and only the area inside
            // the frame is filled white.
            boolean alphaBorder = false;

            int oldLevel = padlockDrawable.getCloseLevel();
            padlockDrawable.setCloseLevel(PadlockDrawable.LEVEL_CLOSED);

            CertificateBorderProvider provider = new CertificateBorderProvider(fContext, borderId);
            Bitmap borderTopLeft = provider.getBitmap("topleft.png");
            int borderSize = borderTopLeft.getWidth();

            PadlockMetaData metaData = padlockDrawable.getPadlockMetaData();
            Point shift = metaData.getBowShift();
            IntSize size = metaData.getSize();

            int w = size.w;
            int h = size.h - shift.y;

            float relBorderW2 = 0.1f;
            float relBorderH2 = 0.15f;

            int borderW2 = (int) (w * relBorderW2);
            int borderH2 = (int) (h * relBorderH2);

            int bitmapW = w + borderW2 * 2;
            // Example: w 500 and h 700 give borderW2 50 and borderH2 105, so 600x910. out is 40. A
            // 30 px frame makes it 660x970, and with the margins the final bitmap is 740x1050.
            int bitmapH = h + borderH2 * 2;

            int offset = shift.y;

            float relBorderOut = 0.08f;
            int out = (int) (w * relBorderOut);

            // from here on bitmapW/bitmapH include the decoration frame
            bitmapW += borderSize * 2;
            bitmapH += borderSize * 2;

            Bitmap padlockShadow = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas shadowCanvas = new Canvas(padlockShadow);
            shadowCanvas.translate(0, -offset);
            padlockDrawable.draw(shadowCanvas);
            shadowCanvas.translate(0, offset);

            Paint shadowPaint = new Paint();
            shadowPaint.setColor(SHADOW_COLOR);
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            shadowCanvas.drawRect(0, 0, w, h, shadowPaint);

            Canvas canvas;

            Bitmap bitmap;
            if (alphaBorder) {
                bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(bitmapW + out * 2, bitmapH + out * 2, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
            }
            canvas = new Canvas(bitmap);
            if (!alphaBorder) canvas.translate(out, out);

            Rect rect = new Rect();

            // Corners fill borderSize squares; edges are stretched between the corners to cover
            // the full length of each side.
            rect.set(0, 0, borderSize, borderSize);
            canvas.drawBitmap(borderTopLeft, null, rect, null);


            rect.set(borderSize, 0, bitmapW - borderSize, borderSize);
            Bitmap borderTop = provider.getBitmap("top.png");
            canvas.drawBitmap(borderTop, null, rect, null);

            rect.set(bitmapW - borderSize, 0, bitmapW, borderSize);
            Bitmap borderTopRight = provider.getBitmap("topright.png");
            canvas.drawBitmap(borderTopRight, null, rect, null);

            rect.set(bitmapW - borderSize, borderSize, bitmapW, bitmapH - borderSize);
            canvas.drawBitmap(provider.getBitmap("right.png"), null, rect, null);

            rect.set(bitmapW - borderSize, bitmapH - borderSize, bitmapW, bitmapH);
            canvas.drawBitmap(provider.getBitmap("bottomright.png"), null, rect, null);

            rect.set(borderSize, bitmapH - borderSize, bitmapW - borderSize, bitmapH);
            canvas.drawBitmap(provider.getBitmap("bottom.png"), null, rect, null);

            rect.set(0, bitmapH - borderSize, borderSize, bitmapH);
            canvas.drawBitmap(provider.getBitmap("bottomleft.png"), null, rect, null);

            rect.set(0, borderSize, borderSize, bitmapH - borderSize);
            canvas.drawBitmap(provider.getBitmap("left.png"), null, rect, null);

            // rect now covers the area inside the frame.
            rect.set(borderSize, borderSize, bitmapW - borderSize, bitmapH - borderSize);

            if (alphaBorder) {
                Paint p = new Paint();
                p.setColor(Color.WHITE);
                canvas.drawRect(rect, p);
            }

            // Measured on the width without the frame, e.g. (660 - 60) * 0.06 = 36, which keeps
            // the 6% rule of the plain layout.
            int shadowOffset = (int) ((bitmapW - borderSize * 2) * 0.06f);

            Resources r = fContext.getResources();
            Paint fontPaint = new Paint();
            fontPaint.setTypeface(padlockDrawable.getTypeface());
            fontPaint.setAntiAlias(true);

            String textTop = r.getString(R.string.txt_certificate_title);
            // The title band runs from the inner edge of the frame to borderH2 below it. Centring
            // on bitmapW, which includes both sides of the frame, keeps the text centred within
            // the frame.
            drawText(canvas, bitmapW, w, fontPaint, textTop, borderSize, borderSize + borderH2);

            String textBottom = r.getString(R.string.txt_certificate_footer, FORMAT.format(lat), FORMAT.format(lng));
            drawText(canvas, bitmapW, w, fontPaint, textBottom, bitmapH - borderSize - borderH2 + shadowOffset, bitmapH - borderSize);

            // Moves the origin inside the frame so the remaining drawing matches
            // createCertificateBitmap's layout.
            canvas.translate(borderSize, borderSize);
            canvas.drawBitmap(padlockShadow, borderW2 + shadowOffset, borderH2 + shadowOffset, null);

            canvas.translate(borderW2, -offset + borderH2);
            padlockDrawable.draw(canvas);

            padlockDrawable.setCloseLevel(oldLevel);

            return bitmap;
        } catch (Exception e) {
            // On fallback the close level is still the forced one; createCertificateBitmap saves
            // that as its old level and so does not restore the original.
            return createCertificateBitmap(padlockDrawable, lat, lng);
        }
    }

    /**
     * Draws s centred on x = bitmapW / 2 within the vertical band from start to end, sized so its
     * width equals w, with a grey copy under it offset by 0.7% of bitmapW.
     */
    private void drawText(Canvas canvas, int bitmapW, int w, Paint fontPaint, String s, int start, int end) {
        fontPaint.setTextSize(100);
        float sizeRef = fontPaint.measureText(s);
        // Width grows linearly with text size, so measuring at 100 gives the scale: text 400 px
        // wide at size 100 with w 200 gets size 50.
        float size = 100f * w / sizeRef;
        fontPaint.setTextSize(size);
        fontPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics m = new Paint.FontMetrics();
        fontPaint.getFontMetrics(m);
        float textH = m.descent - m.ascent;
        // ascent is negative, so textH is the full line height. Example: band 0..40, ascent -20
        // and descent 6 give textH 26, spaceH 7 and baseline y 27. A band shorter than textH makes
        // spaceH negative, and the text then overflows both edges.
        float spaceH = (end - start - textH) / 2;
        float y = start + spaceH - m.ascent;

        float x = bitmapW / 2f;
        float offset = bitmapW * 0.007f;
        // The grey copy is drawn first so the dark text covers it.
        fontPaint.setColor(SHADOW_COLOR);
        canvas.drawText(s, x + offset, y + offset, fontPaint);
        fontPaint.setColor(FONT_COLOR);
        canvas.drawText(s, x, y, fontPaint);
    }
}
