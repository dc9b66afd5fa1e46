/*
 * Runs an image through CompleteImageUploader and checks what downloaders for the same path and
 * image id see, both while the upload is still pending and when it fails. Recorder collects each
 * download callback as a string. setUp makes AsyncTask work run inline, so AppRun.idle can drive
 * both transfers to their end. The first test starts its downloads from the uploader's
 * onUploadPromiseWritten callback, so they begin before the image has arrived. The second writes a
 * failed upload status directly and starts no upload at all.
 */
package org.synonor.padlock.resources.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.synonor.padlock.AppRun;

/** An attachment image through CompleteImageUploader and ImageDownloader, with the pending-upload status. */
@RunWith(RobolectricTestRunner.class)
public class ImageTransferTest {

  /**
   * Random for each test instance, so every test uses its own storage path and status record.
   */
  private final String[] fPath = {"seal" + UUID.randomUUID(), "world"};
  private final String fImageId = UUID.randomUUID() + ".png";
  private Context fContext;

  /** Records what a download reports. */
  private static class Recorder implements ImageDownloadCallback {
    final List<String> fEvents = new ArrayList<>();
    Bitmap fBitmap;
    /** Detached on the first progress, as a list row scrolled away while waiting. */
    ImageLoadStatus fDetachOnProgress;

    @Override
    public void onImageDownloadProgress(String[] path, String imageId, int percent, String rate) {
      fEvents.add("progress " + rate);
      // Set only for the cached download; the peer recorder leaves it null and keeps listening.
      if (fDetachOnProgress != null) {
        fDetachOnProgress.detach();
      }
    }

    @Override
    public void onImageDownloadComplete(String[] path, String imageId, Bitmap bitmap, Throwable reason) {
      fBitmap = bitmap;
      // A failure is recorded with its message, for example "failed Peer upload failed.".
      fEvents.add(reason == null ? "done" : "failed " + reason.getMessage());
    }
  }

  @Before
  public void setUp() {
    fContext = RuntimeEnvironment.getApplication();
    // AsyncTask work runs at once; its results still come through the main looper
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @Test
  public void peerDownloadWaitsForPendingUpload() throws Exception {
    File local = new File(fContext.getFilesDir(), "picked.png");
    // An 8 by 6 PNG is the uploaded file; its bytes are later compared with the downloaded copy.
    Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(local));
    final File target = new File(fContext.getFilesDir(), "peer/" + fImageId);
    final Recorder peer = new Recorder();
    final Recorder scrolledAway = new Recorder();
    new CompleteImageUploader("attachments").upload(fPath, fImageId, local, new CompleteImageUploader.CompleteImageUploaderCallback() {
      @Override
      public void onUploadPromiseWritten() {
        // peers start while the image is still on its way: they find the pending status
        new ImageDownloader("attachments").load(fPath, fImageId, target, 1, peer);
        // load returns the status handle, which the recorder detaches on its first progress
        // report.
        scrolledAway.fDetachOnProgress = new CachedImageDownloader("attachments").load(fPath, fImageId, 1, scrolledAway);
      }
    });
    AppRun.idle();

    // The peer sees 0% while the status is pending, then 100% once the image lands, then
    // completion.
    assertEquals(List.of("progress 0%", "progress 100%", "done"), peer.fEvents);
    assertNotNull(peer.fBitmap);
    assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(target.toPath()));
    // Detached after its first report, so no later progress or completion reaches it.
    assertEquals(List.of("progress 0%"), scrolledAway.fEvents);
    File[] cached = new File(fContext.getCacheDir(), "attachments").listFiles();
    // The cache folder for "attachments" holds a single file, named by the image id.
    assertEquals("only the image itself is cached", 1, cached.length);
    assertEquals(fImageId, cached[0].getName());
  }

  @Test
  public void failedPeerUploadIsReported() {
    UploadStatusAccess failed = new UploadStatusAccess();
    failed.setStatus(UploadStatusAccess.STATUS_UPLOAD_FAILED);
    // The status is stored under the id built from the folder, path and image id, which is where
    // the downloader is expected to look.
    new UploadStatusService().save(UploadStatusAccess.createUploadStatusId("attachments", fPath, fImageId), failed);
    Recorder peer = new Recorder();
    new ImageDownloader("attachments").load(fPath, fImageId, new File(fContext.getFilesDir(), "x.png"), 1, peer);
    AppRun.idle();

    // The first progress report still comes before the failure is reported.
    assertEquals(List.of("progress 0%", "failed Peer upload failed."), peer.fEvents);
  }
}
