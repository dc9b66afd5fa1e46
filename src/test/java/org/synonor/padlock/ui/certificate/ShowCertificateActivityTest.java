/*
 * Opens the attachment viewer for a newly saved seal and picks the show-certificate action from
 * its menu. The test then checks that the certificate screen wrote a non-empty synonor.png to the
 * external cache and shows it, and that its share action hands out that file as image/png. Each
 * activity is taken from the same AppRun in the order it was started.
 */
package org.synonor.padlock.ui.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.ui.attach.AttachmentActivity;

/** The owner's certificate, from the attachments' menu. */
@RunWith(RobolectricTestRunner.class)
public class ShowCertificateActivityTest {

  @Test
  public void certificateIsWrittenAndShared() throws Exception {
    // Running AsyncTask work inline on the calling thread means the PNG is complete once idle
    // returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    AppRun.loadResources();
    AppRun.signIn("ann");
    String sealId = AppRun.saveSeal("Ann & Bob");
    AppRun run = new AppRun();
    AttachmentActivity.start(run.host(Activity.class), sealId, false, false);
    Activity viewer = run.next();
    File png = new File(viewer.getExternalCacheDir(), "synonor.png");
    // Removing a PNG left by an earlier run means the length check can only pass on a file this
    // run wrote.
    png.delete();

    AppRun.menu(viewer).performIdentifierAction(R.id.action_show_certificate, 0);
    Activity certificate = run.next();
    AppRun.idle();
    assertTrue(png.length() > 0);
    assertNotNull(((ImageView) certificate.findViewById(R.id.ivt_imageview)).getDrawable());

    AppRun.menu(certificate).performIdentifierAction(R.id.action_share, 0);
    // The started intent wraps the share intent in EXTRA_INTENT, so the type and the stream are
    // read from the inner intent.
    Intent share = shadowOf(certificate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("image/png", share.getType());
    assertEquals(Uri.fromFile(png), share.getParcelableExtra(Intent.EXTRA_STREAM));
  }
}
