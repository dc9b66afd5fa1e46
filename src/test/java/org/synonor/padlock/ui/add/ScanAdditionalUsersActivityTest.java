/*
 * Runs the co-owner scanner end to end with native graphics. Three location codes are serialized
 * against one shared timestamp, and one plain string is added; all four are rendered as QR codes
 * into a single 520-pixel PNG. The file's path is published under CameraSource's image property
 * before the wizard opens the scanner. After the preview surface is created and the main looper
 * has advanced, the overlay's hint texts and colours are captured from a recording canvas. The
 * test then checks the single tone, result code 36 and the single added user id.
 */
package org.synonor.padlock.ui.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.CameraSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToneGenerator;

import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.ui.mylocation.MyLocationData;
import org.synonor.padlock.ui.mylocation.MyLocationSerializer;
import org.synonor.padlock.util.qrcode.EncodingHints;
import org.synonor.padlock.util.qrcode.core.QRCodeEncoder;

/**
 * Job "add co-owners": the wizard's scanner, shown four location codes at once, adds only the one
 * made near the seal, recently, and hands the seal data back to the wizard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAdditionalUsersActivityTest {

  /**
   * Each screen is reached as the app reaches it: from a hosted activity, to the wizard, to its
   * scan button, to the scanner.
   */
  @Test
  public void addsOnlyACodeMadeNearTheSealWithinThreeHours() throws Exception {
    AppRun run = new AppRun();
    Activity map = run.host(Activity.class);
    // Camera permission is granted on the application before any screen opens.
    shadowOf(map.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // One timestamp is shared by all codes so their ages are exact: "late" is 4 * 3600 * 1000 ms,
    // that is four hours old, which is past the three-hour window named by the test.
    long now = System.currentTimeMillis();
    MyLocationSerializer serializer = new MyLocationSerializer();
    // Against the seal at 48.1, 11.5, a latitude offset of 0.0008 degrees is about 89 m and one of
    // 0.0015 degrees is about 167 m; because "friend" is accepted and "far" is refused, the
    // distance limit lies between the two. The fourth string decodes as a QR code but is not a
    // location code.
    String[] codes = {
        serializer.toText(new MyLocationData("friend", 48.1008, 11.5, now)), // 89 m
        serializer.toText(new MyLocationData("far", 48.1015, 11.5, now)), // 167 m
        serializer.toText(new MyLocationData("late", 48.1, 11.5, now - 4 * 3600 * 1000L)),
        "not a location code" };
    // 520 by 520 pixels holds a two-by-two grid of 260-pixel cells, and the white background gives
    // each code a light quiet zone.
    Bitmap image = Bitmap.createBitmap(520, 520, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(image);
    canvas.drawColor(Color.WHITE);
    for (int i = 0; i < codes.length; i++) {
      Bitmap code = new QRCodeEncoder(map, 4).encodeAsBitmap(codes[i], new EncodingHints.Builder().build());
      // i % 2 * 260 picks the column and i / 2 * 260 picks the row, so codes 0 to 3 land top-left,
      // top-right, bottom-left and bottom-right.
      canvas.drawBitmap(code, i % 2 * 260, i / 2 * 260, null);
    }
    File file = File.createTempFile("codes", ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value of 100 has no effect on the pixels written.
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // This must be set before the scanner starts; the finally block clears it so later tests do
    // not see the file.
    System.setProperty(CameraSource.IMAGE_PROPERTY, file.getPath());

    try {
      // The seal's creator position matches the reference point that the distances above are
      // measured from.
      AddUsersActivity.start(map, AppRun.sealData("creator", 48.1, 11.5, null));
      AddUsersActivity wizard = run.next();
      wizard.findViewById(R.id.btn_scan).performClick();
      ScanAdditionalUsersActivity scanner = run.next();
      // The host creates the preview surface.
      ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
          scanner.findViewById(R.id.srv_camera_preview))).getFakeSurfaceHolder();
      // Calling surfaceCreated on every registered callback plays the part the host's view system
      // would otherwise play.
      for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
        callback.surfaceCreated(holder);
      }
      // Lets posted main-thread work run for half a second of fake time before the overlay is
      // read.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

      // Text is mapped to its paint colour, so two hints with the same text would collapse into
      // one entry.
      final Map<String, Integer> hints = new HashMap<>();
      // The overlay draws into a 1 by 1 canvas; only drawText is intercepted, and any other
      // drawing goes to the tiny bitmap.
      scanner.findViewById(R.id.gro_graphic_overlay).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
          hints.put(text, paint.getColor());
        }
      });
      Resources r = scanner.getResources();
      int ok = r.getColor(R.color.scan_ok);
      int fail = r.getColor(R.color.scan_fail);
      // Exact map equality: four distinct hints, with only the added code in the ok colour and the
      // other three in the fail colour.
      assertEquals(Map.of(r.getString(R.string.txt_scan_hint_ok_added), ok,
          r.getString(R.string.txt_scan_hint_wrong_location), fail,
          r.getString(R.string.txt_scan_hint_wrong_time), fail,
          r.getString(R.string.txt_scan_hint_invalid), fail), hints);
      // A single tone matches the single code that was added.
      assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

      shadowOf(scanner).clickMenuItem(R.id.action_finished);
      assertEquals(36, shadowOf(scanner).getResultCode());
      // Returning to the wizard delivers the scanner's result, after which the seal data holds
      // only "friend" as an additional user.
      run.back();
      assertEquals(Set.of("friend"), wizard.fSealData.sealAccess.getSealsUsersListAccess().getAdditionalUserIds());
    } finally {
      System.clearProperty(CameraSource.IMAGE_PROPERTY);
    }
  }
}
