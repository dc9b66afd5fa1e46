package org.synonor.padlock.ui.add.util;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import org.synonor.padlock.util.qrscan.ui.GraphicOverlay;

/**
 * Shows the graphic of one tracked barcode on the overlay while the code is in view.
 */
public class TrackUserBarcodeGraphicTracker extends Tracker<Barcode> {
  /**
   * One graphic per tracker, added to and removed from the overlay as the code comes and goes.
   */
  private final GraphicOverlay<TrackUserBarcodeGraphic> fOverlay;
  private final TrackUserBarcodeGraphic fGraphic;

  public TrackUserBarcodeGraphicTracker(GraphicOverlay<TrackUserBarcodeGraphic> overlay,
      TrackUserBarcodeGraphic graphic) {
    fOverlay = overlay;
    fGraphic = graphic;
  }

  @Override
  public void onNewItem(int id, Barcode item) {
    // Only the id is set here; the graphic reaches the overlay with the first update.
    fGraphic.setId(id);
  }

  @Override
  public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
    // The graphic is added before updateItem, so it is on the overlay when its item changes.
    fOverlay.add(fGraphic);
    fGraphic.updateItem(item);
  }

  /**
   * The code went out of view; it may come back, then onUpdate adds the graphic again.
   */
  @Override
  public void onMissing(Detector.Detections<Barcode> detections) {
    fOverlay.remove(fGraphic);
  }

  @Override
  public void onDone() {
    // Tracking has ended for good; the graphic is removed for the last time.
    fOverlay.remove(fGraphic);
  }
}
