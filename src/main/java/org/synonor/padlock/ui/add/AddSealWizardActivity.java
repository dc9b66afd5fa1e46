package org.synonor.padlock.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.util.activity.CustomizedActivity;

/**
 * Base of the add-seal wizard steps. Carries the seal data from step to step, hands it back to the
 * previous step on back, and passes the placing and sign-out results up to the map.
 */
public abstract class AddSealWizardActivity extends CustomizedActivity {

  private static final String PARAM_SEAL_DATA = "PARAM_SEAL_DATA";
  private static final String STATE_SEAL_DATA = "STATE_SEAL_DATA";

  /**
   * The seal being built; null only in the first step until it creates one.
   */
  protected CreateSealData fSealData;

  /**
   * The seal data travels as a Serializable extra; the first step passes null.
   */
  protected static Intent createStartIntent(Activity parent, Class<? extends Activity> cls, CreateSealData sealData) {
    Intent intent = new Intent(parent, cls);
    intent.putExtra(PARAM_SEAL_DATA, sealData);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // After recreation the kept copy wins, since it holds what later steps handed back.
    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SEAL_DATA)) {
      fSealData = (CreateSealData) savedInstanceState.getSerializable(STATE_SEAL_DATA);
    } else {
      fSealData = (CreateSealData) getIntent().getSerializableExtra(PARAM_SEAL_DATA);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the current copy, including data handed back by later steps, which onCreate then
    // prefers over the intent extra.
    outState.putSerializable(STATE_SEAL_DATA, fSealData);
  }

  /**
   * Hook where a step writes its screen's state into fSealData (or its preferences).
   */
  protected void onStoreLockData() {
  }

  @Override
  public void onBackPressed() {
    stepBack();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      stepBack();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The screen is stored before the result is built, so the previous step receives this step's
   * changes. The step then finishes and leaves the stack.
   */
  private void stepBack() {
    onStoreLockData();
    setResult(ResultCodes.RESULT_LOCK_STEP_BACK, ResultCodes.createLockStepBackData(fSealData));
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with other codes, such as a plain cancel, leave the seal data and this step as they
    // are.
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == ResultCodes.RESULT_LOCK_STEP_BACK) {
      // A later step went back: its changes to the seal data are kept here.
      fSealData = ResultCodes.extractLockStepBackData(data);
    } else if (resultCode == ResultCodes.RESULT_CODE_PLACE_DONE || resultCode == ResultCodes.RESULT_CODE_LOGOUT) {
      // The wizard is over: every step closes and hands the result on, so it reaches the map.
      setResult(resultCode, data);
      finish();
    }
  }
}
