package org.synonor.padlock.ui.health;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.synonor.padlock.R;
import org.synonor.padlock.service.SynoNorMessagingService;

/** The health check against the server stand-in, its echo coming back as a push message. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckActivityTest {

  @Test
  public void allFourRowsOk() {
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("hc@example.org", null));
    HealthCheckActivity activity = Robolectric.buildActivity(HealthCheckActivity.class).setup().get();
    activity.findViewById(R.id.btn_start).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // the server's message: the host runs the messaging service that it was sent to
    Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Robolectric.buildService(SynoNorMessagingService.class, push).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();

    for (int id : new int[] {R.id.txv_health_authentication, R.id.txv_health_c_db,
        R.id.txv_health_c_db_s_db_c, R.id.txv_health_c_db_s_fcm_c}) {
      String row = ((TextView) activity.findViewById(id)).getText().toString();
      assertTrue(row, row.startsWith("OK"));
    }
  }
}
