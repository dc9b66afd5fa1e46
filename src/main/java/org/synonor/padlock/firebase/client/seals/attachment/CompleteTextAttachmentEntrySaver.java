/*
 * Saves a text attachment entry of a seal and, on success, sends an entry-change request that
 * describes what changed. Each save call hands its arguments to a one-shot SaveExecutor, which is
 * the callback for both the delete and the save it starts. When permissions changed, the entry is
 * deleted under the opposite privacy flag and saved under the current one. Both calls start
 * together without waiting on each other. An error from either call shows a toast, and only a
 * successful save triggers the request.
 */
package org.synonor.padlock.firebase.client.seals.attachment;

import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.FirebaseConstants;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryService;
import org.synonor.padlock.firebase.model.requests.RequestAccess;
import org.synonor.padlock.firebase.model.requests.RequestService;
import org.synonor.padlock.firebase.util.DataDeleteCallback;
import org.synonor.padlock.firebase.util.DataSaveCallback;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class CompleteTextAttachmentEntrySaver {
	/**
	 * oldText is compared with the access's current text to derive the text change; a null entryId
	 * is treated as a new entry.
	 */
	public void save(String sealId, String entryId, AttachmentEntryAccess access, String oldText,
					 boolean permissionsChanged) {
		SaveExecutor executor = new SaveExecutor(sealId, entryId, access, oldText, permissionsChanged);
		executor.start();
	}

	private class SaveExecutor implements DataSaveCallback<AttachmentEntryAccess>,DataDeleteCallback {

		private final String fSealId;
		private final String fEntryId;
		private final AttachmentEntryAccess fAccess;
		private final String fOldText;
		private final boolean fPermissionsChanged;

		public SaveExecutor(String sealId, String entryId, AttachmentEntryAccess access, String oldText,
							boolean permissionsChanged) {
			this.fSealId = sealId;
			this.fEntryId = entryId;
			this.fAccess = access;
			this.fOldText = oldText;
			this.fPermissionsChanged = permissionsChanged;
		}

		public void start() {
			if (this.fPermissionsChanged) {
				// Removes the entry from the side with the opposite privacy flag, where it sat
				// before the permission change.
				AttachmentEntryService attachmentDeleter = new AttachmentEntryService(fSealId, !fAccess.isPrivate());
				attachmentDeleter.delete(fEntryId, this);
			}
			AttachmentEntryService attachmentSaver = new AttachmentEntryService(fSealId, fAccess.isPrivate());
			attachmentSaver.save(fEntryId, fAccess, this);
		}

		@Override
		public void onDataDeleteComplete(String id, DatabaseError databaseError) {
			// A failed delete only shows the toast; a successful one sends nothing, because the
			// save's callback reports the change.
			if (databaseError != null) {
				this.notifyError(databaseError);
			}
		}

		@Override
		public void onDataSaveComplete(String entryId, AttachmentEntryAccess access, DatabaseError databaseError) {
			if (databaseError != null) {
				this.notifyError(databaseError);
			} else {
				// The id from the callback is passed on because fEntryId is null for a new entry.
				this.notifyChange(entryId);
			}
		}

		private void notifyError(DatabaseError dbe) {
			// The editor has closed by now, so the failure is shown as a toast.
			Toast.makeText(SynoNorApplication.getInstance(), R.string.txt_error, Toast.LENGTH_LONG).show();
		}
		private void notifyChange(String newEntryId) {
			RequestAccess request = new RequestAccess();
			request.setServiceId(RequestAccess.SERVICE_ID_ENTRY_CHANGE);
			request.setSealId(fSealId);
			request.setExcludeUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
			request.setPermission(AttachmentUtil.getPermissionValue(fAccess.isPrivate()));
			request.setEntryId(newEntryId);
			request.setImageChange(FirebaseConstants.MSG_VALUE_CHANGE_NONE);
			String permissionChange;
			// Example: a null fEntryId gives ADD whatever fPermissionsChanged is; an existing
			// entry with changed permissions gives MODIFY; any other case gives NONE.
			if (this.fEntryId == null) {
				permissionChange = FirebaseConstants.MSG_VALUE_CHANGE_ADD;
			} else if (this.fPermissionsChanged) {
				permissionChange = FirebaseConstants.MSG_VALUE_CHANGE_MODIFY;
			} else {
				permissionChange = FirebaseConstants.MSG_VALUE_CHANGE_NONE;
			}
			request.setPermissionChange(permissionChange);
			// AttachmentUtil decides how the old and new text map to a change code.
			String textChange = AttachmentUtil.getChangeValue(this.fOldText, this.fAccess.getText());
			request.setTextChange(textChange);
			RequestService service = new RequestService();
			// The callback is null, so the request's result is not observed.
			service.execute(request, null);

		}
	}
}
