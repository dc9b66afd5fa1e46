/*
 * Lets the owner edit the items attached to a seal. The activity is itself the data callback for
 * an AttachmentService, which it creates once and attaches on every start and detaches on every
 * stop. Each update fills an editable adapter with the header and both the world and owner
 * entries. The floating button opens a popup that starts the text or image creator for the seal,
 * and the "finished" action simply closes the editor.
 */
package org.synonor.padlock.ui.attach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.attachments.AttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.AttachmentService;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.owner.OwnerAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

/**
 * The attachment editor activity displays an editable list of items
 * that are attached to a certain seal.
 *
 */
public class AttachmentEditorActivity extends CustomizedActivity
    implements DataLoadCallback<AttachmentAccess> {

  /**
   * Tells the seal id of this attachment.
   *
   * Contains a string.
   */
  private static final String KEY_SYNONOR_ID = "KEY_SYNONOR_ID";

  private CachedImageDownloader fCachedImageDownloader;

  private RecyclerView fList;
  private AttachmentEntriesAdapter fAdapter;
  private FloatingActionButton fFab;
  /**
   * Created once in onCreate; attach and detach are paired in onStart and onStop.
   */
  private AttachmentService fAttachmentLoader;

  private String fSealId;

  /**
   * Starts the attachment editor for the given seal.
   */
  public static void start(Activity parent, String sealId) {
    Intent i = new Intent(parent, AttachmentEditorActivity.class);
    // The seal id is the only extra; the editor is started for a result with request code 0.
    i.putExtra(KEY_SYNONOR_ID, sealId);
    parent.startActivityForResult(i, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    fSealId = getIntent().getExtras().getString(KEY_SYNONOR_ID);
    fCachedImageDownloader = new CachedImageDownloader("attachments");

    setContentView(R.layout.activity_edit_attachment);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fList = findViewById(R.id.rev_entries);
    fList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    fList.setLayoutManager(layoutManager);
    // The divider follows the layout manager's orientation, which is vertical by default.
    DividerItemDecoration decoration = new DividerItemDecoration(
        fList.getContext(),
        layoutManager.getOrientation());
    fList.addItemDecoration(decoration);

    // The third argument is true here and false in AttachmentActivity, which selects the editable
    // list for the same seal.
    fAdapter = new AttachmentEntriesAdapter(
        this,
        fSealId,
        true,
        fCachedImageDownloader);
    fList.setAdapter(fAdapter);

    fFab = findViewById(R.id.fab);
    fFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onAddClicked();
      }
    });

    fAttachmentLoader = new AttachmentService();
  }

  private void onAddClicked() {
    // The popup is anchored to the button; returning false for other ids leaves those clicks
    // unhandled.
    final PopupMenu popup = new PopupMenu(this, fFab);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.menu_edit_attachment_fab, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_add_image:
            onAddImageClicked();
            return true;
          case R.id.action_add_text:
            onAddTextClicked();
            return true;
          default:
            return false;
        }
      }
    });
    popup.show();
  }

  private void onAddTextClicked() {
    TextEditorActivity.startCreate(this, fSealId);
  }

  private void onAddImageClicked() {
    ImageEditorActivity.startCreate(this, fSealId);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    getMenuInflater().inflate(R.menu.menu_edit_attachment, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    // Closing needs no save step here; this activity performs no writes of its own.
    if (item.getItemId() == R.id.action_finished) {
      finish();
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onStart() {
    super.onStart();

    // This activity is passed as the callback, so data arrives in onDataChanged while it is
    // started.
    fAttachmentLoader.attach(fSealId, this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    fAttachmentLoader.detach(fSealId);
  }

  @Override
  public void onDataChanged(String id, AttachmentAccess detail) {
    // The header is passed into the adapter here, unlike the viewer, which shows it in the
    // toolbar.
    AttachmentHeaderAccess headerAccess = null;
    AttachmentEntryAccess[] worldEntries = null;
    AttachmentEntryAccess[] ownerEntries = null;

    WorldAttachmentAccess worldAttachments = detail.getWorldAttachmentAccess();
    if (worldAttachments != null) {
      headerAccess = worldAttachments.getHeaderAccess();
      worldEntries = worldAttachments.getEntries();
    }
    OwnerAttachmentAccess ownerAttachments = detail.getOwnerAttachmentAccess();
    if (ownerAttachments != null) {
      ownerEntries = ownerAttachments.getEntries();
    }

    fAdapter.setDataset(headerAccess, worldEntries, ownerEntries);
  }

  @Override
  public void onDataUnknown(String id) {
    // A seal with no data shows an empty list instead of finishing.
    fAdapter.setDataset(null, null, null);
  }

  @Override
  public void onDataLoadingCanceled(String id, DatabaseError e) {
    // A cancel without an error object is ignored; with one, the dialog tag asks the helper to
    // finish the editor.
    if (e != null) {
      DialogHelper.showOkDialog(this, e,
          "DIALOG_TAG_FINISH");
    }
  }
}
