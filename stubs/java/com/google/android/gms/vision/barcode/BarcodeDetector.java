// Stand-in for Play services vision's BarcodeDetector (a camera device, plain): decodes the QR codes in each frame's
// Bitmap with zxing; a code keeps its tracking id (one per text) from frame to frame.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.HashMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
  private final Map<String, Integer> fIds = new HashMap<>();

  private BarcodeDetector() {
  }

  @Override
  public SparseArray<Barcode> detect(Frame frame) {
    SparseArray<Barcode> found = new SparseArray<>();
    Bitmap bitmap = frame.getBitmap();
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    Result[] results;
    try {
      results = new QRCodeMultiReader().decodeMultiple(
          new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
          Map.of(DecodeHintType.TRY_HARDER, true));
    } catch (NotFoundException e) {
      return found;
    }
    for (Result result : results) {
      Barcode barcode = new Barcode();
      barcode.rawValue = result.getText();
      float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
      for (ResultPoint point : result.getResultPoints()) {
        left = Math.min(left, point.getX());
        top = Math.min(top, point.getY());
        right = Math.max(right, point.getX());
        bottom = Math.max(bottom, point.getY());
      }
      // The box spans the zxing result points, which lie inside the code's edges, unlike Play
      // services' box around the whole code.
      barcode.fBoundingBox.set((int) left, (int) top, (int) right, (int) bottom);
      Integer id = fIds.get(barcode.rawValue);
      if (id == null) {
        id = fIds.size();
        fIds.put(barcode.rawValue, id);
      }
      found.put(id, barcode);
    }
    return found;
  }

  public static class Builder {
    public Builder(Context context) {
    }

    /**
     * The formats are ignored here and only QR codes are decoded, unlike Play services, which
     * decodes the formats given.
     */
    public Builder setBarcodeFormats(int formats) {
      return this;
    }

    public BarcodeDetector build() {
      return new BarcodeDetector();
    }
  }
}
