/*
 * An ImageView that replaces the measured size with a fixed shape: square by default, or the
 * aspect ratio of an expected image size. When a side length in pixels is set, it is used as the
 * size source in place of the measured width.
 */
package org.synonor.padlock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.synonor.padlock.firebase.util.IntSize;

public class AspectRatioImageView extends ImageView {

	private IntSize fExpectedSize;
	private int fPxSide;

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Requests layout so the new ratio applies straight away.
	 */
	public void setExpectedImageSize(IntSize size) {
		fExpectedSize = size;
		requestLayout();
	}

	/**
	 * Only stored, and used at the next measure pass; 0 means the measured width is used instead.
	 */
	public void setSideLengthInPx(int sideLenPx) {
		fPxSide = sideLenPx;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A missing size or a zero width gives no usable ratio, so the view is made square.
		if (fExpectedSize == null || fExpectedSize.w == 0) {

			if (fPxSide != 0) {
				setMeasuredDimension(fPxSide, fPxSide);
			}
			else {
				int width = getMeasuredWidth();
				setMeasuredDimension(width, width);
			}
		}
		else {
			if(fPxSide != 0) {

				// Keeps the area at side squared while matching the ratio: a side of 100 with a
				// 4:1 image gives width 200 and height 50.
				int width = (int) Math.sqrt((double)fExpectedSize.w / fExpectedSize.h * fPxSide * fPxSide);
				int height = (int) Math.sqrt((double)fExpectedSize.h / fExpectedSize.w * fPxSide * fPxSide);

				setMeasuredDimension(width, height);
			}
			else {
				int width = getMeasuredWidth();

				// Height follows the measured width: 300 px wide with a 4x3 image gives 225.
				int height = width * fExpectedSize.h / fExpectedSize.w;

				setMeasuredDimension(width,height);
			}
		}
	}
}
