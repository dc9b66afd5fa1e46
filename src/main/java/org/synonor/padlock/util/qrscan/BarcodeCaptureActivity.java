/*
 * Abstract scanner activity. A BarcodeDetector limited to QR codes feeds a MultiProcessor built
 * from the subclass's tracker factory, and a CameraSource streams camera frames to it. The camera
 * starts only when three conditions hold: the activity is resumed, the preview surface exists, and
 * the source has been built after the camera permission was granted. For that reason onResume,
 * surfaceCreated and the permission result each call startIfReady. onPause stops the source and
 * onDestroy releases it.
 */
package org.synonor.padlock.util.qrscan;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import org.synonor.padlock.R;
import org.synonor.padlock.util.qrscan.ui.GraphicOverlay;

/**
 * Camera preview that detects QR codes; each newly tracked code gets a tracker from
 * createBarcodeTrackerFactory, which usually draws on the overlay. The camera runs while the
 * activity is resumed and its preview surface exists.
 */
public abstract class BarcodeCaptureActivity extends AppCompatActivity {

  /**
   * Identifies this activity's camera permission request when its result comes back.
   */
  private static final int PERMISSIONS_REQUEST_CAMERA = 2;

  private SurfaceView fPreview;
  private GraphicOverlay<?> fGraphicOverlay;
  private CameraSource fCameraSource;
  private boolean fSurfaceAvailable;
  private boolean fStartRequested;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_barcode_capture);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    fPreview = findViewById(R.id.srv_camera_preview);
    fGraphicOverlay = findViewById(R.id.gro_graphic_overlay);
    fPreview.getHolder().addCallback(new SurfaceCallback());

    // Without the permission no source is built until the user grants it, and startIfReady does
    // nothing while fCameraSource is null.
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      createCameraSource();
    } else {
      ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA },
          PERMISSIONS_REQUEST_CAMERA);
    }
  }

  /**
   * Called once while the activity is created; the factory's trackers run on the detector
   * thread.
   */
  protected abstract MultiProcessor.Factory<Barcode> createBarcodeTrackerFactory(GraphicOverlay<?> graphicOverlay);

  private void createCameraSource() {
    BarcodeDetector detector = new BarcodeDetector.Builder(this)
        .setBarcodeFormats(Barcode.QR_CODE)
        .build();
    // The MultiProcessor routes each detected QR code to its own tracker from the subclass's
    // factory.
    detector.setProcessor(new MultiProcessor.Builder<>(createBarcodeTrackerFactory(fGraphicOverlay)).build());

    fCameraSource = new CameraSource.Builder(this, detector).build();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
      // An empty grantResults array counts as a denial: the toast is shown and no source is built,
      // so the camera never starts.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        createCameraSource();
        startIfReady();
      } else {
        Toast.makeText(this, R.string.txt_camera_permission_denied, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    fStartRequested = true;
    startIfReady();
  }

  @Override
  protected void onPause() {
    super.onPause();

    fStartRequested = false;
    if (fCameraSource != null) {
      // stop keeps the source, so the next resume can start it again; only onDestroy releases it.
      fCameraSource.stop();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (fCameraSource != null) {
      fCameraSource.release();
      fCameraSource = null;
    }
  }

  private void startIfReady() {
    if (fStartRequested && fSurfaceAvailable && fCameraSource != null) {
      try {
        // start needs the preview's surface holder, which is why fSurfaceAvailable is checked
        // first.
        fCameraSource.start(fPreview.getHolder());
      } catch (IOException e) {
        // If the camera can't be opened, the source is dropped, so later calls of startIfReady do
        // nothing.
        fCameraSource.release();
        fCameraSource = null;
        return;
      }

      // The detector sees the frames upright, so in portrait their long side is the height.
      Size size = fCameraSource.getPreviewSize();
      // For example, a 1280x720 preview gives the overlay 720x1280 in portrait and 1280x720 in
      // landscape, so its scale factors follow the screen's orientation.
      int min = Math.min(size.getWidth(), size.getHeight());
      int max = Math.max(size.getWidth(), size.getHeight());
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        fGraphicOverlay.setCameraInfo(min, max);
      } else {
        fGraphicOverlay.setCameraInfo(max, min);
      }
    }
  }

  private class SurfaceCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      fSurfaceAvailable = true;
      startIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // Only the flag is cleared, so a later resume waits for surfaceCreated before starting
      // again.
      fSurfaceAvailable = false;
    }
  }
}
