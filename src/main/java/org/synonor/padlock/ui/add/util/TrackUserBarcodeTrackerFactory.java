/*
 * Plugs into the vision library's MultiProcessor, which calls create for each newly seen barcode.
 * The activity judges that barcode once in onBarcodeDetected, and the resulting status is fixed
 * into a TrackUserBarcodeGraphic. The graphic is then handed, together with the shared overlay, to
 * the tracker that is returned.
 */
package org.synonor.padlock.ui.add.util;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import org.synonor.padlock.ui.add.ScanAdditionalUsersActivity;
import org.synonor.padlock.util.qrscan.ui.GraphicOverlay;

public class TrackUserBarcodeTrackerFactory implements MultiProcessor.Factory<Barcode>
{
	private final ScanAdditionalUsersActivity fScanActivity;
	private GraphicOverlay<TrackUserBarcodeGraphic> fGraphicOverlay;

	public TrackUserBarcodeTrackerFactory(GraphicOverlay<TrackUserBarcodeGraphic> barcodeGraphicOverlay,
			ScanAdditionalUsersActivity scanActivity)
	{
		fScanActivity= scanActivity;
		fGraphicOverlay= barcodeGraphicOverlay;
	}

	@Override
	public Tracker<Barcode> create(Barcode barcode)
	{
		// Runs once per newly tracked barcode, so later frames of the same code reuse this verdict
		// instead of asking again.
		BarcodeDetectionStatus status= fScanActivity.onBarcodeDetected(barcode);
		TrackUserBarcodeGraphic graphic= new TrackUserBarcodeGraphic(fGraphicOverlay, status, fScanActivity);
		return new TrackUserBarcodeGraphicTracker(fGraphicOverlay, graphic);
	}
}
