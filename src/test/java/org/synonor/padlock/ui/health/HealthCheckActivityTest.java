/*
 * Runs the health check twice. In the first run every step succeeds and all four rows must read
 * OK. In the second run the write under "requests" is refused, so the database row must read FAIL
 * and the round-trip row must stay empty.
 */
package org.synonor.padlock.ui.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;

/** The health check against the server stand-in, its echo coming back as a push message. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckActivityTest {

  @Test
  public void allFourRowsOk() throws Exception {
    AppRun.signIn("hc");
    HealthCheckActivity activity = Robolectric.buildActivity(HealthCheckActivity.class).setup().get();
    activity.findViewById(R.id.btn_start).performClick();
    AppRun.idle();
    // the server's message: the host runs the messaging service that it was sent to
    AppRun.runStartedService();

    // The rows run from authentication to the push-message echo. Each row's text is passed as the
    // assertion message, so a failure shows what that row said.
    for (int id : new int[] {R.id.txv_health_authentication, R.id.txv_health_c_db,
        R.id.txv_health_c_db_s_db_c, R.id.txv_health_c_db_s_fcm_c}) {
      String row = ((TextView) activity.findViewById(id)).getText().toString();
      assertTrue(row, row.startsWith("OK"));
    }
  }

  @Test
  public void refusedRequestIsNotReadBackAsOk() throws Exception {
    AppRun.signIn("hc");
    HealthCheckActivity activity = Robolectric.buildActivity(HealthCheckActivity.class).setup().get();
    // The static denied path is set only around the click and cleared in finally, so a failing
    // step cannot leave writes refused for later tests.
    FirebaseDatabase.sDeniedPath = "requests";
    try {
      activity.findViewById(R.id.btn_start).performClick();
      AppRun.idle();
    } finally {
      FirebaseDatabase.sDeniedPath = null;
    }
    assertEquals("FAIL", ((TextView) activity.findViewById(R.id.txv_health_c_db)).getText().toString());
    // An empty round-trip row shows that the check stopped at the refused write rather than
    // reading an answer back.
    assertEquals("", ((TextView) activity.findViewById(R.id.txv_health_c_db_s_db_c)).getText().toString());
  }
}
