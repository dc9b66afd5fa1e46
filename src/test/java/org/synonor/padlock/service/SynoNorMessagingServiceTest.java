/*
 * Delivers two "csl" push messages through FirebaseMessagingService.send and runs the started
 * service after each one with AppRun.runStartedService. It then checks the notification with id 0:
 * its title must be the new-seal string, and its content intent must open MainActivity with the
 * later seal id as an extra.
 */
package org.synonor.padlock.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.ui.main.MainActivity;

/** Push messages delivered to the app's registered messaging service, as FCM does. */
@RunWith(RobolectricTestRunner.class)
public class SynoNorMessagingServiceTest {

  @Test
  public void newSealNotificationOpensMainWithSealId() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    FirebaseMessagingService.send(app, Map.of("msgType", "csl", "sealId", "SEAL_A"));
    AppRun.runStartedService();
    // a second message while the first notification is still unopened: its tap opens the second seal
    FirebaseMessagingService.send(app, Map.of("msgType", "csl", "sealId", "SEAL_B"));
    AppRun.runStartedService();

    // Only id 0 is read; the SEAL_B assertion below expects the second message to have taken over
    // that notification.
    Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    assertEquals(app.getString(R.string.txt_msg_title_new_seal), shadowOf(n).getContentTitle());
    // getSavedIntent returns the intent the PendingIntent was built from, which is what a tap
    // would start.
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("SEAL_B", open.getStringExtra("sealId"));
  }
}
