/*
 * Immutable verdict on one scanned barcode. The accepted flag picks the color
 * TrackUserBarcodeGraphic draws in, status holds one of the STATUS_ codes, and text is the label
 * drawn over the code.
 */
package org.synonor.padlock.ui.add.util;

public class BarcodeDetectionStatus
{
	public static final int STATUS_TOO_FAR= 0;
	public static final int STATUS_TOO_LATE= 1;
	public static final int STATUS_INVALID_QR_CODE= 2;
	public static final int STATUS_ALREADY_ADDED= 3;
	public static final int STATUS_ADDED_NEW_USER= 4;

	public final boolean accepted;
	public final int status;
	public final String text;

	public BarcodeDetectionStatus(boolean accepted, int status, String text)
	{
		this.accepted= accepted;
		this.status= status;
		this.text= text;
	}
}
