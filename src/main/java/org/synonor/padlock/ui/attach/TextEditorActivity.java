/*
 * Lets the user create or edit a text attachment on a seal and choose private or public access for
 * it through a spinner. When it is launched with an entry id, it subscribes to that entry between
 * onStart and onStop and fills the editor from each update, unless the user has already typed.
 * Without an id it starts empty. Saving validates the text and the user, builds a new access
 * record and hands it to a saver only when the record differs from the loaded one. Deleting goes
 * through a confirmation dialog, and both paths finish the activity right after handing off the
 * work.
 */
package org.synonor.padlock.ui.attach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.attachment.CompleteTextAttachmentEntryDeleter;
import org.synonor.padlock.firebase.client.seals.attachment.CompleteTextAttachmentEntrySaver;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.resources.image.DetachableStatus;
import org.synonor.padlock.ui.attach.authorization.AuthorizationListAdapter;
import org.synonor.padlock.util.TextChangeMonitor;
import org.synonor.padlock.util.ValidationHelper;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class TextEditorActivity extends CustomizedActivity
        implements DataLoadCallback<AttachmentEntryAccess> {

    /**
     * Create mode is the edit launch with a null entry id; the private flag is unused then because
     * no loader is built.
     */
    public static void startCreate(Activity parent, String sealId) {
        startEdit(parent, sealId, null,false);
    }

    /**
     * The result is requested with the fixed request code 0, and isPrivate is only passed on to
     * the entry loader's constructor.
     */
    public static void startEdit(Activity parent, String sealId, String entryId, boolean isPrivate) {
        Intent i = new Intent(parent, TextEditorActivity.class);
        i.putExtra(KEY_LOVE_SEAL_ID, sealId);
        i.putExtra(KEY_ATTACHMENT_ID, entryId);
        i.putExtra(KEY_IS_PRIVATE, isPrivate);
        parent.startActivityForResult(i, 0);
    }


    private static final String KEY_ATTACHMENT_ID = "KEY_ATTACHMENT_ID";
    private static final String KEY_LOVE_SEAL_ID = "KEY_LOVE_SEAL_ID";
    private static final String KEY_IS_PRIVATE = "KEY_IS_PRIVATE";

    private static final String STATE_USER_CHANGED_TEXT = "STATE_USER_CHANGED_TEXT";

    private static final String DIALOG_TAG_DELETE_TEXT_ENTRY = "DIALOG_TAG_DELETE_TEXT_ENTRY";

    /**
     * Null means create mode; the same null check gates building the loader, attach and detach,
     * and the save precondition.
     */
    private String fEntryId;
    private String fSealId;
    private boolean fIsPrivate;

    /**
     * Built only when fEntryId is non-null, so every use of it sits behind that same check.
     */
    private AttachmentEntryService fEntryLoader;

    /**
     * The last record received from the loader; it stays null in create mode and stays null in
     * edit mode until the first onDataChanged.
     */
    private AttachmentEntryAccess fAccess;

    private AppCompatSpinner fAccessSelector;
    private EditText fText;
    private View fCancelButton;
    private View fSaveButton;

    private TextChangeMonitor fChangeMonitor;
    private AuthorizationListAdapter fAccessAdapter;

    private DetachableStatus fSaveStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getIntent().getExtras();

        fSealId = params.getString(KEY_LOVE_SEAL_ID);
        fEntryId = params.getString(KEY_ATTACHMENT_ID);
        fIsPrivate = params.getBoolean(KEY_IS_PRIVATE);

        setContentView(R.layout.activity_text_editor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fAccessSelector = findViewById(R.id.spi_access);
        fAccessAdapter = new AuthorizationListAdapter(this);
        fAccessSelector.setAdapter(fAccessAdapter);

        fText = findViewById(R.id.etx_text);

        // The monitor records whether the user edited the text and restores that flag after
        // recreation, so a reload does not overwrite what the user typed.
        fChangeMonitor = new TextChangeMonitor(fText, STATE_USER_CHANGED_TEXT);
        fChangeMonitor.onRestoreInstanceState(savedInstanceState);

        fCancelButton = findViewById(R.id.btn_cancel);
        fCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick(v);
            }
        });

        fSaveButton = findViewById(R.id.btn_save);
        fSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick(v);
            }
        });

        // Only constructed here; the subscription itself starts in onStart.
        if (fEntryId != null) {
            fEntryLoader = new AttachmentEntryService(fSealId, fIsPrivate);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fChangeMonitor.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_text_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.action_delete_text) {
            DialogHelper.showDeleteDialog(this, R.string.txt_dialog_delete_text,
                    DIALOG_TAG_DELETE_TEXT_ENTRY);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (fEntryId != null) {
            // Ties the subscription to the visible lifetime; onStop detaches with the same id.
            fEntryLoader.attach(fEntryId, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (fEntryId != null) {
            fEntryLoader.detach(fEntryId);
        }

        if (fSaveStatus != null) {
            fSaveStatus.detach();
        }
    }

    @Override
    public void onDataChanged(String id, AttachmentEntryAccess access) {
        fAccess = access;

        // A remote update replaces the text only while the user has not edited it, but the access
        // spinner is always synced. For example, if the user has typed and an update arrives with
        // private true, the typed text stays and the spinner moves to position 1.
        if (!fChangeMonitor.hasTextChanged()) {
            fText.setText(access.getText());
        }

        fAccessSelector.setSelection(fAccessAdapter.getPosition(fAccess.isPrivate()));
    }

    @Override
    public void onDataUnknown(String id) {
        // An unknown entry leaves nothing to edit, so the editor closes.
        finish();
    }

    @Override
    public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
        // With an error, the user sees it in an OK dialog first; otherwise the editor closes at
        // once.
        if (databaseError != null) {
            DialogHelper.showOkDialog(this, databaseError, "DIALOG_TAG_FINISH");
        } else {
            finish();
        }
    }

    @Override
    public void onDialogCommit(String dialogTag, Boolean positiveButton) {

        if (DIALOG_TAG_DELETE_TEXT_ENTRY.equals(dialogTag)) {
            if (Boolean.TRUE.equals(positiveButton)) {
                // If the entry has not loaded yet, nothing is deleted, but a confirmed dialog
                // still closes the editor.
                if (fAccess != null) {
                    CompleteTextAttachmentEntryDeleter deleter = new CompleteTextAttachmentEntryDeleter();
                    deleter.delete(fSealId, fEntryId, fAccess);
                }
                finish();
            }
        } else {
            // Dialog tags other than the delete confirmation are left to the base activity.
            super.onDialogCommit(dialogTag, positiveButton);
        }
    }


    private void onSaveClick(View v) {
        // Saving is allowed in create mode, or in edit mode once the entry has loaded; before that
        // a click does nothing.
        if (fEntryId == null || fAccess != null) {
            ValidationHelper helper = new ValidationHelper(this);
            String text = helper.validateText(fText, SynoNorConstants.VALIDATE_ATTACHMENT_TEXT);
            String userId = helper.validateUser();

            if (!helper.hasErrors()) {
                // The spinner item is the adapter's Boolean: false at position 0, true at position
                // 1.
                boolean isPrivate = (Boolean) fAccessSelector.getSelectedItem();
                // The saver gets the previous text, which is null in create mode.
                String oldText = (fAccess != null) ? fAccess.getText() : null;
                AttachmentEntryAccess access;
                boolean permissionsChanged = false;

                // Disabled so a second tap cannot start another save before the activity finishes.
                fSaveButton.setEnabled(false);

                access = new AttachmentEntryAccess();
                access.setText(text);
                access.setType(AttachmentEntryAccess.TYPE_TEXT);
                access.setPrivate(isPrivate);

                // Only a record that differs from the loaded one is stamped and written; if
                // nothing changed, the editor just finishes.
                if (access.hasChanged(fAccess)) {
                    access.setUpdateAtNow();
                    access.setUpdateBy(userId);

                    // Set only when editing an existing entry whose privacy flipped, for example a
                    // loaded private true with the spinner now on false.
                    if (fEntryId != null && isPrivate != fAccess.isPrivate()) {
                        permissionsChanged = true;
                    }

                    CompleteTextAttachmentEntrySaver attachmentSaver = new CompleteTextAttachmentEntrySaver();
                    attachmentSaver.save(fSealId, fEntryId, access, oldText, permissionsChanged);
                }

                // Reached only after validation succeeds; with errors the editor stays open for
                // correction.
                finish();
            }
        }
    }

    private void onCancelClick(View v) {
        finish();
    }
}
