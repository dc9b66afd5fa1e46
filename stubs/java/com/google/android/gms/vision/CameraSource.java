// Stand-in for Play services vision's CameraSource (a camera device, plain). As an emulator's virtual camera shows a
// picture, it shows the image file named by the system property vision.camera.image (read again when the property
// or the file changes): while started, it hands that image as a frame to the detector 30 times a second, on the
// main looper; without the property (or with an unreadable file) it delivers no frames. The preview draws nothing.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraSource {
  public static final String IMAGE_PROPERTY = "vision.camera.image";
  private static final long FRAME_MS = 1000 / 30;

  private final Detector<?> fDetector;
  private final Handler fHandler = new Handler(Looper.getMainLooper());
  private final Runnable fFrameTask = this::deliverFrame;
  private boolean fRunning;
  private Size fPreviewSize;
  private String fImageKey;
  private Bitmap fImage;

  private CameraSource(Detector<?> detector) {
    fDetector = detector;
  }

  public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
    if (!fRunning) {
      fRunning = true;
      // The preview has the picture's size; without a picture, a plain camera's 1024x768.
      Bitmap image = currentImage();
      fPreviewSize = image != null ? new Size(image.getWidth(), image.getHeight()) : new Size(1024, 768);
      fHandler.post(fFrameTask);
    }
    return this;
  }

  public void stop() {
    fRunning = false;
    fHandler.removeCallbacks(fFrameTask);
  }

  /** Stops the camera and releases the detector. */
  public void release() {
    stop();
    fDetector.release();
  }

  /** The size of the frames; null until started. */
  public Size getPreviewSize() {
    return fPreviewSize;
  }

  private void deliverFrame() {
    if (!fRunning) {
      return;
    }
    Bitmap image = currentImage();
    if (image != null) {
      fPreviewSize = new Size(image.getWidth(), image.getHeight());
      fDetector.receiveFrame(new Frame.Builder().setBitmap(image).build());
    }
    if (fRunning) {
      fHandler.postDelayed(fFrameTask, FRAME_MS);
    }
  }

  private Bitmap currentImage() {
    String path = System.getProperty(IMAGE_PROPERTY);
    File file = path != null ? new File(path) : null;
    String key = file != null ? path + "@" + file.lastModified() : null;
    if (key == null || !key.equals(fImageKey)) {
      fImageKey = key;
      fImage = null;
      if (file != null && file.isFile()) {
        try (InputStream in = new FileInputStream(file)) {
          fImage = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          fImage = null;
        }
      }
    }
    return fImage;
  }

  public static class Builder {
    private final CameraSource fSource;

    public Builder(Context context, Detector<?> detector) {
      fSource = new CameraSource(detector);
    }

    public CameraSource build() {
      return fSource;
    }
  }
}
