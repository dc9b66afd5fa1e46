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
import org.synonor.padlock.R;
import org.synonor.padlock.ui.attach.AttachRun;
import org.synonor.padlock.ui.attach.AttachmentActivity;

/** The owner's certificate, from the attachments' menu. */
@RunWith(RobolectricTestRunner.class)
public class ShowCertificateActivityTest {

  @Test
  public void certificateIsWrittenAndShared() throws Exception {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    AttachRun.loadResources();
    AttachRun.signIn("ann");
    String sealId = AttachRun.saveSeal("Ann & Bob");
    AttachRun run = new AttachRun();
    AttachmentActivity.start(run.host(), sealId, false, false);
    Activity viewer = run.next();
    File png = new File(viewer.getExternalCacheDir(), "synonor.png");
    png.delete();

    AttachRun.menu(viewer).performIdentifierAction(R.id.action_show_certificate, 0);
    Activity certificate = run.next();
    AttachRun.idle();
    assertTrue(png.length() > 0);
    assertNotNull(((ImageView) certificate.findViewById(R.id.ivt_imageview)).getDrawable());

    AttachRun.menu(certificate).performIdentifierAction(R.id.action_share, 0);
    Intent share = shadowOf(certificate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("image/png", share.getType());
    assertEquals(Uri.fromFile(png), share.getParcelableExtra(Intent.EXTRA_STREAM));
  }
}
