/*
 * Shows the signed-in user's seal entries in a two-column grid and keeps it in step with the
 * database while the screen is visible. onCreate builds the grid, and only when a user is signed
 * in does it store the user id and install the adapter; otherwise it shows a sign-in dialog and
 * fUserId stays null. onStart attaches the list loader for that user and shows the spinner, and
 * onStop detaches it, so loader callbacks arrive only between the two. Each callback hides the
 * spinner: loaded data replaces the grid's entries, an unknown list empties the grid and shows a
 * message text, and a canceled load closes the screen.
 */
package org.synonor.padlock.ui.exweg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsListAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsListService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class ExWegActivity extends CustomizedActivity implements DataLoadCallback<UsersSealsListAccess> {

  private RecyclerView fList;
  private ExWegEntriesAdapter fAdapter;
  private String fUserId;
  private ProgressBar fProgressBar;
  private TextView fProgressText;
  private UsersSealsListService fLoader;
  
  
  public static void start(Activity parent) {
    Intent intent = new Intent(parent, ExWegActivity.class);
    parent.startActivityForResult(intent, 0);
  }
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ex_weg);
    
  
    Toolbar toolbar = this.findViewById(R.id.toolbar);
    this.setSupportActionBar(toolbar);
    
    
    // prepare view
    fList = this.findViewById(R.id.rev_entries);
    // Tells the RecyclerView that its own size does not change with the adapter's contents, so it
    // can skip a full relayout on each dataset change.
    fList.setHasFixedSize(true);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    fList.setLayoutManager(layoutManager);
    
    
    // find progress bar and text
    fProgressBar = this.findViewById(R.id.prb_progress_bar);
    fProgressText = this.findViewById(R.id.txv_progress_text);
    fProgressBar.setVisibility(View.GONE);
    fProgressText.setVisibility(View.GONE);
    
    
    // prepare loading
    fLoader = new UsersSealsListService();
    
    
    // get user id
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser currentUser = auth.getCurrentUser();

    if( currentUser != null ) {
      fUserId = currentUser.getUid();

      // initialize adapter
      fAdapter = new ExWegEntriesAdapter(this, fUserId);
      fList.setAdapter(fAdapter);

    } else {
      
      // user not signed in
      DialogHelper.showOkDialog(this, R.string.txt_sign_in_required_for_this_function, "DIALOG_TAG_SIGN_OUT");
    
    }
    
  }


  @Override
  protected void onStart() {
    super.onStart();
    // fUserId and fAdapter are set together in onCreate, so this guard also keeps the callbacks
    // below from reaching a null adapter.
    if( fUserId != null ) {
      fLoader.attach(fUserId, this);
      fProgressBar.setVisibility(View.VISIBLE);
    }
  }


  @Override
  protected void onStop() {
    super.onStop();
    if( fUserId != null ) {
      fLoader.detach(fUserId);
    }
  }

  
  @Override
  public void onDataChanged(String id, UsersSealsListAccess dataAccess) {
    fProgressBar.setVisibility(View.GONE);
    fProgressText.setVisibility(View.GONE);
    UsersSealsAccess[] list = dataAccess.getList();
    // The adapter keeps this array as its dataset and redraws every tile.
    fAdapter.setDataset(list);
  }


  @Override
  public void onDataUnknown(String id) {
    fProgressBar.setVisibility(View.GONE);
    // An empty array rather than null, because the adapter's item count reads the array length.
    fAdapter.setDataset(new UsersSealsAccess[0]);
    
    fProgressText.setVisibility(View.VISIBLE);
    fProgressText.setText(R.string.txt_you_dont_have_own_padlock);
  }


  @Override
  public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
    fProgressBar.setVisibility(View.GONE);
    fProgressText.setVisibility(View.GONE);
    
    // A canceled or refused load closes the screen instead of leaving an empty grid.
    finish();
  }

}
