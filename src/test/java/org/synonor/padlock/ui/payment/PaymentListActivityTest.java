/*
 * Writes two seals for a fresh user, one made now and one made just over three days ago, opens the
 * payment list and checks the days-left text on each row. It then taps Buy on the older seal
 * twice. Unpaid, no store screen starts and no request is recorded. Paid, the store request is
 * answered with an OK result through onActivityResult, and exactly one request for that seal is
 * recorded with the purchase data, signature and user id.
 */
package org.synonor.padlock.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.ui.ResultCodes;

/**
 * Job "payment list": the user's seals with the days left; a buy answered unpaid sends nothing,
 * a completed one goes to the server as a purchase request.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentListActivityTest {

  /**
   * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
   */
  private static final long DAY = 24 * 60 * 60 * 1000L;

  /**
   * Writes the seal's padlock record and links it into the user's seals as created by the user and
   * not hidden.
   */
  private static void addSeal(String uid, String sealId, long createdAt) {
    FirebaseDatabase db = FirebaseDatabase.getInstance();
    db.getReference("seals/" + sealId + "/padlock").setValue(Map.of(
        "host", Map.of("padlockId", 0, "createdAt", createdAt),
        "engraving", Map.of("formal", Map.of("templateId", 0, "name1", "Ann"))));
    db.getReference("users/" + uid + "/seals/" + sealId).setValue(Map.of("createdByMe", true, "isHidden", false));
  }

  @Test
  public void listsSealsWithDaysLeftAndSendsOnlyCompletedPurchases() throws Exception {
    AppRun.loadResources();
    // The nanoTime suffix gives each run a fresh user, so only this run's two seals are listed.
    String uid = AppRun.signIn("pay" + System.nanoTime());
    AppRun.recordRequests();
    addSeal(uid, "pay-a-" + uid, System.currentTimeMillis());
    // This seal is three days and one second old; the rows below show 14 days left for the new
    // seal and 11 for this one.
    addSeal(uid, "pay-b-" + uid, System.currentTimeMillis() - 3 * DAY - 1000);

    AppRun run = new AppRun();
    PaymentListActivity.start(run.host(Activity.class), 23);
    PaymentListActivity activity = run.next();

    ViewGroup list = activity.findViewById(R.id.rev_entries);
    assertEquals(2, list.getChildCount());
    assertEquals("14 days left", ((TextView) list.getChildAt(0).findViewById(R.id.txv_remaining_hint)).getText());
    assertEquals("11 days left", ((TextView) list.getChildAt(1).findViewById(R.id.txv_remaining_hint)).getText());

    View buy = list.getChildAt(1).findViewById(R.id.btn_buy);
    buy.performClick();
    AppRun.idle();
    // Unpaid, the click starts no store screen, and nothing is recorded for the seal.
    assertNull(shadowOf(activity).getLastIntentSenderRequest());
    assertEquals(List.of(), AppRun.requests("pay-b-" + uid));

    InAppBillingService.setPaid(true);
    try {
      buy.performClick();
    } finally {
      // Reset in finally so that a failing click cannot leave later tests paid.
      InAppBillingService.setPaid(false);
    }
    // The store's screen answers with the purchase.
    ShadowActivity.IntentSenderRequest store = shadowOf(activity).getLastIntentSenderRequest();
    assertEquals(ResultCodes.REQUEST_CODE_BUY_ITEM, store.requestCode);
    Intent answer = new Intent()
        .putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_OK)
        .putExtra(InAppBillingService.INAPP_PURCHASE_DATA, "{\"productId\":\"padlock\"}")
        .putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, "sig");
    // Hands the store's answer back to the activity under the same request code, as the platform
    // would once the store screen closes.
    shadowOf(activity).callOnActivityResult(store.requestCode, Activity.RESULT_OK, answer);

    List<Map<?, ?>> sent = AppRun.requests("pay-b-" + uid);
    // Exactly one request is recorded, because the unpaid click before added none.
    assertEquals(1, sent.size());
    assertEquals(3L, sent.get(0).get("serviceId"));
    assertEquals("{\"productId\":\"padlock\"}", sent.get(0).get("purchaseData"));
    assertEquals("sig", sent.get(0).get("signature"));
    assertEquals(uid, sent.get(0).get("userId"));
  }
}
