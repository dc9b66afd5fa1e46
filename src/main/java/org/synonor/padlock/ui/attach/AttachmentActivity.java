/*
 * Shows the entries attached to one seal and picks between the owner's full data and the public
 * data. onCreate reads the seal id and flags from the intent extras, builds the toolbar, progress
 * panel and read-only list adapter, and creates the service that peeks the current user's record
 * for the seal. On each start that peek decides the path. A hidden seal closes the activity, the
 * owner gets AttachmentService with world and owner entries, and anyone else, or a requested
 * public view, gets WorldAttachmentService with world entries only. Both data paths set the
 * toolbar title and image and refill the adapter, and onStop detaches whichever service was
 * attached.
 */
package org.synonor.padlock.ui.attach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.attachment.AttachmentUtil;
import org.synonor.padlock.firebase.model.attachments.AttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.AttachmentService;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.owner.OwnerAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentService;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostService;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.certificate.ShowCertificateActivity;
import org.synonor.padlock.util.ProgressPanelHolder;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

/**
 * The attachment activity displays a scrollable list of items that
 * are attached to a certain seal.
 *
 */
public class AttachmentActivity extends CustomizedActivity {

  /**
   * Tells the seal id of this attachment.
   *
   * Contains a string.
   */
  private static final String KEY_LOVE_SEAL_ID = "KEY_LOVE_SEAL_ID";

  /**
   * If the seal was recently placed, then some additional data
   * must be loaded.
   */
  private static final String KEY_RECENTLY_PLACED = "KEY_RECENTLY_PLACED";

  /**
   * In public view, the content of the seal can be shown even
   * if the belongs to a different user.
   *
   * Contains a boolean value.
   */
  private static final String KEY_PUBLIC_VIEW = "KEY_PUBLIC_VIEW";

  /**
   * Loads entry images and seal-specific header images; fFallbackImageDownloader below loads stock
   * header images that are requested with an empty path.
   */
  private CachedImageDownloader fCachedImageDownloader;
  private CachedImageDownloader fFallbackImageDownloader;

  private CollapsingToolbarLayout fToolbarLayout;
  private DownloadableImageHolder fToolbarImageHolder;

  private RecyclerView fList;
  private AttachmentEntriesAdapter fAdapter;
  private ProgressPanelHolder fProgressPanelHolder;

  /**
   * The two attachment services stay null until the user-seal peek answers, so onStop must
   * null-check them before detaching.
   */
  private AttachmentService fAttachmentService;
  private AttachmentCallback fAttachmentCallback;

  private WorldAttachmentService fWorldAttachmentService;
  private WorldAttachmentCallback fWorldAttachmentCallback;

  private UsersSealsService fUsersSealsService;
  private UsersSealsCallback fUsersSealsCallback;
  /**
   * Non-null only when the peek found the current user's record and public view is off;
   * updateMenuItemVisibility treats this as "is owner".
   */
  private UsersSealsAccess fUsersSealAccess;

  /**
   * Host service, callback and access are used only for a recently placed seal; fHostAccess stays
   * null until the host peek delivers data.
   */
  private HostCallback fHostCallback;
  private HostService fHostService;
  private HostAccess fHostAccess;

  private String fSealId;
  private boolean fRecentlyPlaced;
  private boolean fIsPublicView;

  /**
   * Null until onCreateOptionsMenu runs; the menu may be built before or after the user-seal peek
   * answers.
   */
  private MenuItem fEditMenuItem;
  private MenuItem fPublicViewMenuItem;
  private MenuItem fShowCertificateItem;

  /**
   * Starts the attachment activity for the given seal.
   */
  public static void start(Activity parent, String sealId, boolean recentlyPlaced, boolean publicView) {
    // Delegates with a null entry id.
    start(parent, sealId, null, recentlyPlaced, publicView);
  }

  /**
   * Starts the attachment activity for the given seal. The entry id
   * is currently not passed on.
   */
  public static void start(Activity parent, String sealId, String entryId,
      boolean recentlyPlaced, boolean publicView) {
    // The entry id is not put into the intent; the caller is started for a result with request
    // code 0.
    Intent i = new Intent(parent, AttachmentActivity.class);
    i.putExtra(KEY_LOVE_SEAL_ID, sealId);
    i.putExtra(KEY_RECENTLY_PLACED, recentlyPlaced);
    i.putExtra(KEY_PUBLIC_VIEW, publicView);
    parent.startActivityForResult(i, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle params = getIntent().getExtras();
    fSealId = params.getString(KEY_LOVE_SEAL_ID);
    fRecentlyPlaced = params.getBoolean(KEY_RECENTLY_PLACED, false);
    fIsPublicView = params.getBoolean(KEY_PUBLIC_VIEW, false);
    
    // Two caches are kept apart: seal images under "attachments" and stock images under
    // "fallback".
    fCachedImageDownloader = new CachedImageDownloader("attachments");
    fFallbackImageDownloader = new CachedImageDownloader("fallback");

    setContentView(R.layout.activity_attachment);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fToolbarLayout = findViewById(R.id.toolbar_layout);

    fToolbarImageHolder= new DownloadableImageHolder(this);
    fToolbarImageHolder.findViews(fToolbarLayout);

    View content = findViewById(R.id.viw_content);
    fProgressPanelHolder = new ProgressPanelHolder(this);
    fProgressPanelHolder.findViews(content);

    fList = findViewById(R.id.rev_entries);
    fList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    fList.setLayoutManager(layoutManager);

    // The third argument is false here and true in the editor, which selects the read-only list.
    fAdapter = new AttachmentEntriesAdapter(
        this,
        fSealId,
        false,
        fCachedImageDownloader);
    fList.setAdapter(fAdapter);

    // Without these objects, onStart skips the host peek and onBackPressed falls back to the
    // default behaviour.
    if (fRecentlyPlaced) {
      fHostService = new HostService();
      fHostCallback = new HostCallback();
    }

    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    // With no signed-in user the activity finishes, because the user-seal service needs the user's
    // uid.
    if (user == null) {
      finish();
    } else {
      fUsersSealsService = new UsersSealsService(user.getUid());
      fUsersSealsCallback = new UsersSealsCallback();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    getMenuInflater().inflate(R.menu.menu_attachment_activity, menu);

    fEditMenuItem = menu.findItem(R.id.action_edit_details);
    fPublicViewMenuItem = menu.findItem(R.id.action_public_view);
    fShowCertificateItem = menu.findItem(R.id.action_show_certificate);
    updateMenuItemVisibility();

    return true;
  }

  /**
   * Returns early while the menu is not built yet. Public view hides all three actions; otherwise
   * they show only for the owner. Example: a non-owner opening a seal gets fUsersSealAccess null,
   * so all three are hidden.
   */
  private void updateMenuItemVisibility() {
    if (fEditMenuItem !=  null) {
      if (fIsPublicView) {
        fEditMenuItem.setVisible(false);
        fPublicViewMenuItem.setVisible(false);
        fShowCertificateItem.setVisible(false);
      } else {
        boolean isOwner = fUsersSealAccess != null;
        fEditMenuItem.setVisible(isOwner);
        fPublicViewMenuItem.setVisible(isOwner);
        fShowCertificateItem.setVisible(isOwner);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    int id = item.getItemId();
    if (id == R.id.action_show_certificate) {
      ShowCertificateActivity.start(this, fSealId);
    } else if (id == R.id.action_edit_details) {
      AttachmentEditorActivity.start(this, fSealId);
    } else if (id == R.id.action_public_view) {
      // Opens a second instance of this activity for the same seal with public view on, so the
      // owner sees what other users see.
      AttachmentActivity.start(this, fSealId, false, true);
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onBackPressed() {
    // For a freshly placed seal whose host data has arrived, the activity returns the host's
    // latitude and longitude as its result instead of closing normally.
    if (fRecentlyPlaced && fHostAccess != null) {
      ResultCodes.finishWithPlaceDone(this, fHostAccess.getLat(), fHostAccess.getLng());
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (fHostService != null) {
      fHostService.peak(fSealId, fHostCallback);
    }

    // Show the progress screen before verifying if the seal is show or not.
    fProgressPanelHolder.setInProgress1(true);
    // The answer from this peek decides which attachment service is attached; the progress panel
    // stays up until a callback hides it.
    fUsersSealsService.peak(fSealId, fUsersSealsCallback);
  }

  @Override
  protected void onStop() {
    super.onStop();

    // onStart creates new services on every start, so each one attached must be detached here to
    // stop further updates.
    if (fAttachmentService != null) {
      fAttachmentService.detach(fSealId);
    }
    if (fWorldAttachmentService != null) {
      fWorldAttachmentService.detach(fSealId);
    }

    fToolbarImageHolder.detach();

    fUsersSealsService.detachPeak();

    // Might have been shown by onStart()
    fProgressPanelHolder.setInProgress1(false);
  }

  private void onUsersSealChanged(UsersSealsAccess access) {
    // A hidden seal closes the activity; no service is attached for it.
    if (access.isHidden()) {
      fProgressPanelHolder.setInProgress1(false);
      this.finish();
      return;
    }

    if (fIsPublicView) {
      // Public view requested, so show only the world data.
      loadPublicView();
    } else {
      // Owner path: the full attachment holds both world and owner entries.
      fAttachmentService = new AttachmentService();
      fAttachmentCallback = new AttachmentCallback();
      fAttachmentService.attach(fSealId, fAttachmentCallback);

      // owner
      fUsersSealAccess = access;
      updateMenuItemVisibility();
    }
  }

  /**
   * No user record for this seal means the user is not the owner, so only world data is shown.
   */
  private void onUsersSealUnknown() {
    loadPublicView();
  }

  /**
   * Shared by the non-owner case and the public-view case; it clears ownership so the owner
   * actions are hidden.
   */
  private void loadPublicView() {
    // not owner
    fWorldAttachmentService = new WorldAttachmentService();
    fWorldAttachmentCallback = new WorldAttachmentCallback();
    fWorldAttachmentService.attach(fSealId, fWorldAttachmentCallback);

    fUsersSealAccess = null;
    updateMenuItemVisibility();
  }

  private void onUsersSealCanceled(DatabaseError databaseError) {
    fProgressPanelHolder.setInProgress1(false);
    // The dialog tag asks the helper to finish after OK, because without the user record no path
    // can be chosen.
    DialogHelper.showOkDialog(this, databaseError,
        "DIALOG_TAG_FINISH");
  }

  private void onAttachmentChanged(AttachmentAccess detail) {
    fProgressPanelHolder.setInProgress1(false);

    // Either part may be missing; the adapter then gets null for that section.
    AttachmentEntryAccess[] worldEntries = null;
    AttachmentEntryAccess[] ownerEntries = null;
    WorldAttachmentAccess worldAttachments = detail.getWorldAttachmentAccess();
    if (worldAttachments != null) {
      applyHeaderData(worldAttachments);
      worldEntries = worldAttachments.getEntries();
    }
    OwnerAttachmentAccess ownerAttachments = detail.getOwnerAttachmentAccess();
    if (ownerAttachments != null) {
      ownerEntries = ownerAttachments.getEntries();
    }
    // The header is passed as null because it is shown in the collapsing toolbar and not as a list
    // row.
    fAdapter.setDataset(null, worldEntries, ownerEntries);
  }

  private void onWorldAttachmentChanged(WorldAttachmentAccess worldAttachments) {
    fProgressPanelHolder.setInProgress1(false);

    AttachmentEntryAccess[] worldEntries = null;
    if (worldAttachments != null) {
      applyHeaderData(worldAttachments);
      worldEntries = worldAttachments.getEntries();
    }
    fAdapter.setDataset(null, worldEntries, null);
  }

  private void applyHeaderData(WorldAttachmentAccess worldAttachments) {
    AttachmentHeaderAccess headerAccess = worldAttachments.getHeaderAccess();
    if (headerAccess != null) {
      fToolbarLayout.setTitle(headerAccess.getTitle());

      // A non-empty image id loads from the seal's image path; an empty or null id falls through
      // to the stock image.
      String headerImageId = headerAccess.getImageId();
      if (headerImageId != null && headerImageId.length() > 0) {
        String[] headerImagePath = AttachmentUtil.getImagePath(fSealId, false);
        fToolbarImageHolder.loadImage(
            headerImagePath, headerImageId, 1,
            fCachedImageDownloader);
      } else {
        String fallbackImage = headerAccess.getFallbackImageId();
        // With no fallback id in the data, "000_000.jpg" from the fallback cache is used.
        if (fallbackImage == null) {
          fallbackImage = "000_000.jpg";
        }
        String[] headerImagePath = new String[0];
        fToolbarImageHolder.loadImage(
            headerImagePath, fallbackImage, 1,
            fFallbackImageDownloader);
      }
    } else {
      // Without a header the title is cleared and the holder gets all-null arguments.
      fToolbarLayout.setTitle("");
      fToolbarImageHolder.loadImage(null, null, 1, null);
    }
  }

  /**
   * The seal data does not exist, so the stock image "000_000.jpg" is shown and the list is
   * emptied.
   */
  private void onDataUnknownImpl() {
    fProgressPanelHolder.setInProgress1(false);

    // invalid seal, cannot load image at this point.
    String[] headerImagePath = new String[0];
    fToolbarImageHolder.loadImage(
        headerImagePath, "000_000.jpg", 1,
        fFallbackImageDownloader);

    fAdapter.setDataset(null, null, null);
  }

  private void onDataLoadingCanceledImpl(DatabaseError e) {
    fProgressPanelHolder.setInProgress1(false);

    // A cancel without an error object only hides the progress panel.
    if (e != null) {
      DialogHelper.showOkDialog(this, e,
          "DIALOG_TAG_FINISH");
    }
  }

  /**
   * Only records the host data for onBackPressed; a missing or cancelled host load leaves
   * fHostAccess null, so back behaves normally.
   */
  private class HostCallback implements DataLoadCallback<HostAccess> {

    @Override
    public void onDataChanged(String id, HostAccess access) {
      fHostAccess = access;
    }

    @Override
    public void onDataUnknown(String id) {
      // Nothing to do.
    }

    @Override
    public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
      // Nothing to do.
    }
  }

  /**
   * Routes the peek result into the three user-seal handlers.
   */
  private class UsersSealsCallback implements DataLoadCallback<UsersSealsAccess> {
    @Override
    public void onDataChanged(String id, UsersSealsAccess access) {
      onUsersSealChanged(access);
    }

    @Override
    public void onDataUnknown(String id) {
      onUsersSealUnknown();
    }

    @Override
    public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
      onUsersSealCanceled(databaseError);
    }
  }

  /**
   * The owner path and the public path share the unknown and cancel handlers; only the
   * changed-data handling differs.
   */
  private class AttachmentCallback implements DataLoadCallback<AttachmentAccess> {
    @Override
    public void onDataChanged(String id, AttachmentAccess access) {
      onAttachmentChanged(access);
    }

    @Override
    public void onDataUnknown(String id) {
      onDataUnknownImpl();
    }

    @Override
    public void onDataLoadingCanceled(String id, DatabaseError e) {
      onDataLoadingCanceledImpl(e);
    }
  }

  private class WorldAttachmentCallback implements DataLoadCallback<WorldAttachmentAccess> {
    @Override
    public void onDataChanged(String id, WorldAttachmentAccess access) {
      onWorldAttachmentChanged(access);
    }

    @Override
    public void onDataUnknown(String id) {
      onDataUnknownImpl();
    }

    @Override
    public void onDataLoadingCanceled(String id, DatabaseError e) {
      onDataLoadingCanceledImpl(e);
    }
  }
}
