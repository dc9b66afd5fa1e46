package org.synonor.padlock.ui.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.FirebaseConstants;
import org.synonor.padlock.firebase.model.requests.RequestAccess;
import org.synonor.padlock.firebase.model.requests.RequestService;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsListAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsListService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

/**
 * Lists the signed-in user's seals with the days left and a buy button each. A completed purchase
 * is handed to the server as a request, which checks it and marks the seal paid.
 */
public class PaymentListActivity extends CustomizedActivity
    implements DataLoadCallback<UsersSealsListAccess>, PaymentListAdapter.BuyListener {

  private PaymentListAdapter fAdapter;
  private ProgressBar fProgressBar;
  private TextView fProgressText;
  private UsersSealsListService fLoader;
  private String fUserId;
  /**
   * The seal whose purchase runs in the store's screen.
   */
  private String fBuySealId;

  public static void start(Activity parent, int requestCode) {
    Intent intent = new Intent(parent, PaymentListActivity.class);
    parent.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_list);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    RecyclerView list = (RecyclerView) findViewById(R.id.rev_entries);
    list.setLayoutManager(new LinearLayoutManager(this));
    fProgressBar = (ProgressBar) findViewById(R.id.prb_progress_bar);
    fProgressText = (TextView) findViewById(R.id.txv_progress_text);
    fProgressText.setVisibility(View.GONE);

    fLoader = new UsersSealsListService();
    // Only the wizard opens the list, for the signed-in user who just placed a seal.
    fUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    fAdapter = new PaymentListAdapter(this, this);
    list.setAdapter(fAdapter);
  }

  @Override
  protected void onStart() {
    super.onStart();
    fLoader.attach(fUserId, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    fLoader.detach(fUserId);
  }

  @Override
  public void onDataChanged(String id, UsersSealsListAccess dataAccess) {
    fProgressBar.setVisibility(View.GONE);
    fProgressText.setVisibility(View.GONE);
    fAdapter.setDataset(dataAccess.getList());
  }

  @Override
  public void onDataUnknown(String id) {
    fProgressBar.setVisibility(View.GONE);
    fProgressText.setVisibility(View.VISIBLE);
    fProgressText.setText(R.string.txt_you_dont_have_own_padlock);
  }

  @Override
  public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
    fProgressBar.setVisibility(View.GONE);
    DialogHelper.showOkDialog(this, databaseError, DIALOG_TAG_FINISH);
  }

  @Override
  public void onStartBuyItem(String sealId) {
    Bundle buyIntentBundle = new InAppBillingService(this).getBuyIntent(3, getPackageName(),
        FirebaseConstants.SKU_PADLOCK, "inapp", sealId);

    if (buyIntentBundle.getInt(InAppBillingService.RESPONSE_CODE) == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
      fBuySealId = sealId;
      PendingIntent pendingIntent = buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT);
      try {
        startIntentSenderForResult(pendingIntent.getIntentSender(), ResultCodes.REQUEST_CODE_BUY_ITEM, new Intent(), 0, 0, 0);
      } catch (IntentSender.SendIntentException e) {
        DialogHelper.showOkDialog(this, R.string.txt_wizard_not_paid, DIALOG_TAG_NO_ACTION);
      }
    } else {
      DialogHelper.showOkDialog(this, R.string.txt_wizard_not_paid, DIALOG_TAG_NO_ACTION);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == ResultCodes.REQUEST_CODE_BUY_ITEM) {
      if (resultCode == RESULT_OK
          && data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
        RequestAccess access = new RequestAccess();
        access.setServiceId(RequestAccess.SERVICE_ID_PURCHASE_SEAL);
        access.setSealId(fBuySealId);
        access.setUserId(fUserId);
        access.setPurchaseData(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA));
        access.setSignature(data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE));
        new RequestService().execute(access, null);
      } else {
        DialogHelper.showOkDialog(this, R.string.txt_wizard_not_paid, DIALOG_TAG_NO_ACTION);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
