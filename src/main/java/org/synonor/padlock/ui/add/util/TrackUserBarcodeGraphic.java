/*
 * Draws the overlay for one tracked barcode: an outline around the code and a centered text label
 * on a white box. Everything fixed by the BarcodeDetectionStatus (color, text, label width) is
 * worked out once in the constructor. Only the barcode position changes afterwards: updateItem
 * stores it and requests a redraw, and draw reads it back. Until the first updateItem, draw paints
 * nothing.
 */
package org.synonor.padlock.ui.add.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

import org.synonor.padlock.R;
import org.synonor.padlock.ui.add.ScanAdditionalUsersActivity;
import org.synonor.padlock.util.qrscan.ui.GraphicOverlay;

public class TrackUserBarcodeGraphic extends GraphicOverlay.Graphic
{
	private final BarcodeDetectionStatus fStatus;
	private final ScanAdditionalUsersActivity fScanActivity;

	private int fId;
	/**
	 * Volatile because updateItem writes it and draw reads it, possibly from different threads.
	 */
	private volatile Barcode fBarcode;
	private Paint fRectPaint;
	private final Paint.FontMetricsInt fTextFontMetrics;
	private final float fTextWidth;
	private final int fColor;
	private final Paint fTextPaint;
	private final Paint fBackgroundPaint;

	public TrackUserBarcodeGraphic(GraphicOverlay<TrackUserBarcodeGraphic> overlay, BarcodeDetectionStatus status,
			ScanAdditionalUsersActivity scanActivity)
	{
		super(overlay);

		fStatus= status;
		fScanActivity= scanActivity;

		fRectPaint= new Paint();
		fTextPaint= new Paint();
		fBackgroundPaint= new Paint();
		fBackgroundPaint.setStyle(Paint.Style.FILL);
		fBackgroundPaint.setColor(Color.WHITE);

		int color;
		Resources r= fScanActivity.getResources();
		// Accepted barcodes get the scan_ok color and rejected ones get scan_fail, for both the
		// outline and the label text.
		if(fStatus.accepted) {
			color= r.getColor(R.color.scan_ok);
		} else {
			color= r.getColor(R.color.scan_fail);
		}
		fRectPaint.setColor(color);
		fRectPaint.setStyle(Paint.Style.STROKE);
		fRectPaint.setStrokeWidth(4.0f);

		fColor= color;
		fTextPaint.setColor(fColor);
		fTextPaint.setTextAlign(Paint.Align.CENTER);

		int textSize= r.getDimensionPixelSize(R.dimen.dim_scanner_text_size);
		fTextPaint.setTextSize(textSize);
		fTextFontMetrics= fTextPaint.getFontMetricsInt();
		// Adds a fifth of the text size as padding around the label, using integer division. For
		// example, a text size of 40 px adds 8 px to the measured width.
		fTextWidth= fTextPaint.measureText(fStatus.text)+textSize/5;
	}

	public int getId()
	{
		return fId;
	}

	public void setId(int id)
	{
		fId= id;
	}

	public Barcode getBarcode()
	{
		return fBarcode;
	}

	void updateItem(Barcode barcode)
	{
		fBarcode= barcode;
		// Schedules a redraw so the outline follows the barcode's new position.
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Reads the volatile field once, so a concurrent updateItem cannot swap the barcode
		// between the null check and its use.
		Barcode barcode= fBarcode;
		if(barcode==null) {
			return;
		}

		RectF rect= new RectF(barcode.getBoundingBox());

		// The bounding box is converted corner by corner with translateX/translateY before it is
		// drawn.
		rect.left= translateX(rect.left);
		rect.top= translateY(rect.top);
		rect.right= translateX(rect.right);
		rect.bottom= translateY(rect.bottom);
		canvas.drawRect(rect, fRectPaint);

		float x= rect.centerX();
		float y= rect.centerY();

		// Reuses rect for the label background: fTextWidth wide and centered on the box.
		// Vertically it runs from ascent (negative, so above) to descent below the baseline y, so
		// the white box sits exactly behind the drawn text.
		rect.left= x-fTextWidth/2;
		rect.top= fTextFontMetrics.ascent+y;
		rect.right= x+fTextWidth/2;
		rect.bottom= fTextFontMetrics.descent+y;
		canvas.drawRect(rect, fBackgroundPaint);
		canvas.drawText(fStatus.text, x, y, fTextPaint);
	}
}
