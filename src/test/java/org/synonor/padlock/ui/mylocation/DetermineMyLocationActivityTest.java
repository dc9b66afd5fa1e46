package org.synonor.padlock.ui.mylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;

/**
 * Job "show my location": the QR code shown for a good fix names the signed-in user and the fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetermineMyLocationActivityTest {

  @Test
  public void showsTheSignedInUsersPositionAsQRCode() throws Exception {
    String uid = AppRun.signIn("qr");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

    AppRun run = new AppRun();
    DetermineMyLocationActivity.start(run.host(Activity.class));
    Activity activity = run.next();

    // Taken before the fix, so the time in the code must fall between this and now.
    long before = System.currentTimeMillis();
    AppRun.locateDevice(52.5162746, 13.3777041, 12);

    String text = null;
    View qrView = activity.findViewById(R.id.qrv_my_location);
    // Polls up to 100 times at 20 ms, until the code decodes. The scale shrinks by 1/200 per try,
    // from 1.0 down to 0.505.
    for (int i = 0; i < 100 && text == null; i++) {
      Thread.sleep(20);
      AppRun.idle();
      text = decode(qrView, 1 - i / 200f);
    }

    MyLocationData data = new MyLocationSerializer().fromText(text);
    assertEquals(uid, data.userId);
    // Delta 0: the coordinates must survive serialization exactly.
    assertEquals(52.5162746, data.lat, 0);
    assertEquals(13.3777041, data.lng, 0);
    assertTrue(data.time >= before && data.time <= System.currentTimeMillis());
  }

  /**
   * Reads the view as a camera would, each look at another size: at any one size zxing misjudges
   * the module size of about one code in eleven (the view scales it by a fraction).
   */
  private static String decode(View view, float scale) {
    Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), (int) (view.getHeight() * scale),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Draws the view shrunk into the smaller bitmap.
    canvas.scale(scale, scale);
    view.draw(canvas);
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    // ARGB ints, the form RGBLuminanceSource takes.
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    try {
      return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
          new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    } catch (Exception e) {
      return null;
    }
  }
}
