/*
 * Shrinks an image file to roughly fDestArea pixels and writes it out as a JPEG. It first decodes
 * only the bounds to pick a power-of-two sample size, then decodes the image and scales it down if
 * needed. It then applies any EXIF rotation and returns the final size.
 */
package org.synonor.padlock.ui.attach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.synonor.padlock.firebase.util.IntSize;

public class AreaImageCropper
{
	private final Context fContext;
	private final int fDestArea;

	public AreaImageCropper(Context context, int destArea)
	{
		fContext= context;
		fDestArea= destArea;
	}

	public IntSize crop(File srcFile, File destFile)
			throws IOException
	{
		IntSize size;
		FileOutputStream fileOut= null;

		try {
			Bitmap bitmap;
			String path= srcFile.getAbsolutePath();
			BitmapFactory.Options options= new BitmapFactory.Options();
			options.inJustDecodeBounds= true;
			BitmapFactory.decodeFile(path, options);
			int height= options.outHeight;
			int width= options.outWidth;
			// The two targets multiply to about fDestArea, and their ratio equals height/width.
			// For example, with height 3000, width 4000 and fDestArea 1,200,000, they come out as
			// 948 and 1264.
			int reqWidth= (int)Math.sqrt((double)height/width*fDestArea);
			int reqHeight= (int)Math.sqrt((double)width/height*fDestArea);
			int inSampleSize= calculateInSampleSize(height, width, reqWidth, reqHeight);
			options.inSampleSize= inSampleSize;
			options.inJustDecodeBounds= false;
			bitmap= BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
			// decodeFile returns null rather than throwing when it cannot read the image, so that
			// case is turned into an IOException here.
			if(bitmap==null) {
				throw new IOException("Cannot decode image "+path);
			}

			// The targets are recomputed from the decoded bitmap, because the sample size only
			// gives a rough reduction.
			height= bitmap.getWidth();
			width= bitmap.getHeight();
			reqWidth= (int)Math.sqrt((double)height/width*fDestArea);
			reqHeight= (int)Math.sqrt((double)width/height*fDestArea);
			if(height>reqWidth) {
				bitmap= Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
				height= bitmap.getWidth();
				width= bitmap.getHeight();
			}

			ExifInterface exif= new ExifInterface(path);
			int orientation= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotAngle= getRotateAngle(orientation);
			if(rotAngle!=0) {
				Matrix matrix= new Matrix();
				matrix.setRotate(rotAngle);
				// height and width hold the bitmap's width and height at this point, so the whole
				// bitmap is rotated.
				bitmap= Bitmap.createBitmap(bitmap, 0, 0, height, width, matrix, false);
			}

			fileOut= new FileOutputStream(destFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOut);
			// The size is measured after rotation, so a 90 or 270 degree turn swaps the reported
			// width and height.
			size= new IntSize(bitmap.getWidth(), bitmap.getHeight());
		} finally {
			if(fileOut!=null) {
				fileOut.close();
			}
		}
		return size;
	}

	public static int calculateInSampleSize(int w, int h, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		int height= h;
		int width= w;
		// Lowers both targets by 20%, truncating to int, so the decoded image stays somewhat
		// larger than needed.
		reqWidth*= 0.8;
		reqHeight*= 0.8;

		int inSampleSize= 1;
		// Example: arguments (4000, 3000, 1000, 1000) give targets of 800. The halves are 1500 and
		// 2000, so the loop doubles once to 2, then 750 falls below 800 and 2 is returned.
		if(height>reqHeight||width>reqWidth) {

			final int halfHeight= height/2;
			final int halfWidth= width/2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while((halfHeight/inSampleSize)>=reqHeight&&(halfWidth/inSampleSize)>=reqWidth) {
				inSampleSize*= 2;
			}
		}
		return inSampleSize;
	}

	private int getRotateAngle(int orientation)
	{
		int angle= 0;
		// Flipped, normal and undefined orientations all fall through to 0, which means no
		// rotation.
		switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle= 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				angle= 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				angle= 270;
				break;
		}
		return angle;
	}

	/**
	 * Returns the largest centered square: full size when width equals height, otherwise trimmed
	 * equally from both ends of the longer side. For example, 400x600 gives top 100 and bottom
	 * 500.
	 */
	private Rect getCropRect(int width, int height)
	{
		Rect result= new Rect();
		if(width==height) {
			result.left= 0;
			result.top= 0;
			result.right= width;
			result.bottom= height;
		} else if(width<height) {
			result.left= 0;
			result.top= (height-width)/2;
			result.right= width;
			result.bottom= result.top+width;
		} else {
			result.left= (width-height)/2;
			result.top= 0;
			result.right= result.left+height;
			result.bottom= height;
		}
		return result;
	}
}
