// Stand-in for the Play Store's in-app billing service, version 3 calls (a store): plain; every buy is answered unpaid, only a test's own setPaid(true) lets a buy through.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingService {

  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
  public static final String RESPONSE_CODE = "RESPONSE_CODE";
  public static final String BUY_INTENT = "BUY_INTENT";
  public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
  public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

  private static boolean sPaid;

  private final Context fContext;

  public InAppBillingService(Context context) {
    fContext = context;
  }

  /** For tests only: lets the following buys through to the store's purchase screen. */
  public static void setPaid(boolean paid) {
    sPaid = paid;
  }

  /** Unpaid: RESPONSE_CODE is USER_CANCELED. Paid: OK and BUY_INTENT, whose result carries the purchase. */
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    Bundle result = new Bundle();
    if (sPaid) {
      result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
      result.putParcelable(BUY_INTENT,
          PendingIntent.getActivity(fContext, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
    } else {
      result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
    }
    return result;
  }
}
