/*
 * Reads the creator and co-owner ids from the users list inside the inherited seal data and shows
 * them as two texts. The scan button hands that data to the scanner step, and the place button
 * hands it to the placing step. When either step returns, the base class has already taken over
 * any seal data handed back or finished on a final result, and this class then redraws both texts
 * from fSealData.
 */
package org.synonor.padlock.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;

/**
 * Wizard step between the exact place and the placing: shows the seal's creator and the co-owners
 * added so far, adds more by scanning their location codes, then places the seal.
 */
public class AddUsersActivity extends AddSealWizardActivity implements View.OnClickListener {

  private TextView fCreatorText;
  private TextView fCoOwnersText;
  private View fScanButton;
  private View fPlaceButton;

  /**
   * The request code 0 is never checked; the base class tells results apart by their result codes
   * alone.
   */
  public static void start(Activity parent, CreateSealData sealData) {
    Intent intent = createStartIntent(parent, AddUsersActivity.class, sealData);
    parent.startActivityForResult(intent, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_users);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fCreatorText = findViewById(R.id.txv_creator);
    fCoOwnersText = findViewById(R.id.txv_co_owners);
    fScanButton = findViewById(R.id.btn_scan);
    fPlaceButton = findViewById(R.id.btn_place);
    fScanButton.setOnClickListener(this);
    fPlaceButton.setOnClickListener(this);

    // Runs after the base onCreate, so fSealData is already taken from the saved state or the
    // intent. It is dereferenced in updateUsers, so this step must be started with seal data.
    updateUsers();
  }

  @Override
  public void onClick(View v) {
    if (v == fScanButton) {
      ScanAdditionalUsersActivity.start(this, fSealData);
    } else if (v == fPlaceButton) {
      PlaceWithAnimationActivity.start(this, fSealData);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The super call must come first, so that a step-back result has replaced fSealData before the
    // texts are redrawn from it.
    super.onActivityResult(requestCode, resultCode, data);
    // The scanner hands the seal data back with the co-owners it added.
    updateUsers();
  }

  private void updateUsers() {
    // Both texts are rebuilt from scratch each time, so repeated calls never append twice.
    SealsUsersListAccess users = fSealData.sealAccess.getSealsUsersListAccess();
    fCreatorText.setText(getString(R.string.txt_wizard_creator, users.getCreateUser()));

    HashSet<String> coOwners = users.getAdditionalUserIds();
    // The heading carries the count and is followed by one id per line, in the set's iteration
    // order, which is not fixed. With no co-owners, only the heading is shown.
    StringBuilder text = new StringBuilder(getString(R.string.txt_wizard_co_owners, coOwners.size()));
    for (String userId : coOwners) {
      text.append('\n').append(userId);
    }
    fCoOwnersText.setText(text);
  }
}
