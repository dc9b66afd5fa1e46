package org.synonor.padlock.ui.exweg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockService;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsSaver;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.resources.padlock.PadlockDrawable;

/**
 * Grid adapter over the user's seal entries; it starts with an empty array, so getItemCount is 0
 * until setDataset is called.
 */
public class ExWegEntriesAdapter extends RecyclerView.Adapter<ExWegEntriesAdapter.ExWegEntriesViewHolder> {

  private UsersSealsAccess[] fDataset;
  private final Context fContext;
  private final PadlockService fPadlockLoader;
  private final UsersSealsSaver fUsersSealsSaver;

  
  public ExWegEntriesAdapter(Context context, String userId) {
    fDataset = new UsersSealsAccess[0];
    fContext = context;
    fPadlockLoader = new PadlockService();
    fUsersSealsSaver = new UsersSealsSaver(userId);
  }


  // Provide a reference to the views for each data item.
  // Clicking an item toggles its hidden state and saves it.
  public class ExWegEntriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DataLoadCallback<PadlockAccess> {
    
    private final ImageView fImageView;
    private final ImageView fOverlayImage;

    private PadlockDrawable fPadlockDrawable;
    private String fSealId;
    private PadlockAccess fPadlockAccess;
    private boolean fIsHidden;
    private UsersSealsAccess fUsersSealsAccess;
    

    public ExWegEntriesViewHolder(View v) {
      super(v);
      v.setOnClickListener(this);
      
      // find all views
      fImageView = v.findViewById(R.id.imv_lock);
      fOverlayImage = v.findViewById(R.id.imv_overlay);
    }


    @Override
    public void onClick(View v) {
      // Toggling needs both the entry and its loaded padlock, so taps before the padlock arrives
      // do nothing.
      if( (fPadlockAccess != null) && (fUsersSealsAccess != null) ) {
        fIsHidden = !fIsHidden;
        updateOverlay();

        fUsersSealsAccess.setHidden(fIsHidden);
        // The save is issued with no callback, so a failed save leaves the overlay and the entry
        // showing the toggled state.
        fUsersSealsSaver.save(fUsersSealsAccess.getSealId(), fUsersSealsAccess, null);
      }
    } 
    

    private void updateOverlay() {
      // The overlay appears only for hidden entries whose padlock has loaded, so an unloaded tile
      // never shows as hidden.
      boolean isOverlay = fIsHidden && (fUsersSealsAccess != null) && (fPadlockAccess != null);
      fOverlayImage.setVisibility(isOverlay ? View.VISIBLE : View.INVISIBLE);
    }
    

    public void setDataAccess(UsersSealsAccess dataAccess, int position) {
      // initialize variables
      fIsHidden = dataAccess.isHidden();
      updateOverlay();
      
      // A recycled holder bound again to the same seal keeps its drawable and skips the reload;
      // only the hidden flag is refreshed.
      if( !dataAccess.getSealId().equals(fSealId) ) {
        fUsersSealsAccess = dataAccess;
        // Clears the previous seal's image so a recycled tile shows nothing until the new padlock
        // arrives.
        fImageView.setImageDrawable(null);
        fOverlayImage.setVisibility(View.INVISIBLE);
        fPadlockAccess = null;
        
        fSealId = dataAccess.getSealId();
        fPadlockLoader.peak(fSealId, this); 
      }
    }


    @Override
    public void onDataChanged(String id, PadlockAccess dataAccess) {
      // data loaded -> set padlock drawable
      if( fSealId.equals(id) ) {
        fPadlockAccess = dataAccess;
        fPadlockDrawable = PadlockDrawable.fromPadlockAccess(fContext, dataAccess);
        // Drawn at the closed-lock size.
        fPadlockDrawable.setUseClosedSize(true);
        fImageView.setImageDrawable(fPadlockDrawable);
      }
      // A late result for a seal this holder showed before is ignored; setDataAccess cleared the
      // tile when the new seal was bound.
      
      // now we can update our overlay
      updateOverlay();
    }


    @Override
    public void onDataUnknown(String id) {
      // do nothing
    }
    

    @Override
    public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
      // no permissions or no connection -> do nothing others than already set
    }
  }

  
  // Create new views (invoked by the layout manager)
  @Override
  public ExWegEntriesViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
    // create a new view
    View v = 
          LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_ex_weg, parent, false);
    
    return new ExWegEntriesViewHolder(v);
  }


  // Replace the contents of a view (invoked by the layout manager)
  @Override
  public void onBindViewHolder(ExWegEntriesViewHolder holder, int position) {
    holder.setDataAccess(fDataset[position], position);
  }


  // Return the view type of the item at position for the purposes of view recycling.
  //
  // Note: default value is 0 - we can overload if necessary at subclass
  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  
  /**
   * Sets new data set.
   * @param userSealsList Entries.
   */
  public void setDataset(UsersSealsAccess[] userSealsList) {
    // The array is used as given, not copied; a null array would make getItemCount throw.
    fDataset = userSealsList;
    super.notifyDataSetChanged();
  }


  @Override
  public int getItemCount() {
    return fDataset.length;
  }

  
}
