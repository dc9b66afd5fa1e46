/*
 * Shows the QR code for a text as the largest square centered in the view, on a white background.
 * setText starts a background AsyncTask that encodes the text into a bitmap and cancels any
 * earlier task; until a bitmap arrives the view draws nothing. The task reports busy and done
 * through setOnProgress, which tells the optional listener only when that state flips. onDraw
 * scales the finished bitmap into fDstRect.
 */
package org.synonor.padlock.util.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import org.synonor.padlock.util.qrcode.core.QRCodeEncoder;

public class QRCodeView extends View
{
    public interface OnQRProgressListener
    {
        void onQRProgressChanged(boolean isInProgress);
    }

    private class BitmapUpdater extends AsyncTask<String, Void, Bitmap>
    {
        private final Context fContext;

        public BitmapUpdater(Context context)
        {
            fContext = context;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            QRCodeEncoder encoder = new QRCodeEncoder(fContext, 1);
            // No options are set, so every hint is null.
            EncodingHints hints = new EncodingHints.Builder()
                    .build();
            return encoder.encodeAsBitmap(params[0], hints);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            setOnProgress(true);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            // Runs on the UI thread; a task replaced by a newer text was cancelled and never gets
            // here.
            fBitmap = bitmap;
            setOnProgress(false);
            invalidate();
        }
    }

    private String fText;
    private Bitmap fBitmap;
    private final Rect fDstRect = new Rect();
    /**
     * No flags are set, so the scaled bitmap is drawn without filtering.
     */
    private Paint fPaint = new Paint(0);
    private OnQRProgressListener fListener;
    private boolean fInProgress;
    private BitmapUpdater fUpdater;

    public QRCodeView(Context context)
    {
        super(context);
        init(context);
    }

    public QRCodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnQRProgressListener(OnQRProgressListener listener)
    {
        fListener = listener;
    }

    private void init(Context context)
    {
        setBackgroundColor(Color.WHITE);
    }

    public void setText(String keyText)
    {
        // keyText must not be null; the same text as before does nothing, so repeated calls don't
        // restart encoding.
        if (!keyText.equals(fText))
        {
            fText = keyText;
            // Blanks the view at once, so the previous code is not shown while the new one is
            // encoded.
            fBitmap = null;
            invalidate();

            if (fUpdater != null)
            {
                // With false, an encode already running is not interrupted; its result is dropped.
                fUpdater.cancel(false);
            }
            fUpdater = new BitmapUpdater(getContext());
            fUpdater.execute(fText);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (fBitmap == null)
        {
            return;
        }

        int dstLeft = 0;
        int dstTop = 0;
        int dstRight;
        int dstBottom;
        int width = getWidth();
        int height = getHeight();
        // draw the code as a centered square
        if (width > height)
        {
            // Example: a 400x300 view gives offset 50 and the square from (50,0) to (350,300).
            int offset = (width - height) / 2;
            dstLeft = offset;
            dstRight = offset + height;
            dstTop = 0;
            dstBottom = height;
        }
        else if (width < height)
        {
            // Example: a 300x400 view gives the square from (0,50) to (300,350).
            int offset = (height - width) / 2;
            dstLeft = 0;
            dstRight = width;
            dstTop = offset;
            dstBottom = offset + width;
        }
        else
        {
            dstRight = width;
            dstBottom = height;
        }
        fDstRect.set(dstLeft, dstTop, dstRight, dstBottom);
        // A null source rect takes the whole bitmap.
        canvas.drawBitmap(fBitmap, null, fDstRect, fPaint);
    }

    private void setOnProgress(boolean isInProgress)
    {
        // A new task can start before the cancelled one would have reported false, so only real
        // changes reach the listener.
        if (fInProgress != isInProgress)
        {
            fInProgress = isInProgress;
            if (fListener != null)
            {
                fListener.onQRProgressChanged(isInProgress);
            }
        }
    }
}
