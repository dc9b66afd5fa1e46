/*
 * Saves a text attachment entry like the client-side saver but sends no change request afterwards.
 * save stamps the update time, then a one-shot SaveExecutor deletes the copy under the opposite
 * privacy flag when permissions changed and saves under the current flag. Both calls start
 * together, and the executor is the callback for both. Only failures are acted on, with a toast.
 */
package org.synonor.padlock.firebase.model.attachments;

import android.widget.Toast;

import com.google.firebase.database.DatabaseError;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryService;
import org.synonor.padlock.firebase.util.DataDeleteCallback;
import org.synonor.padlock.firebase.util.DataSaveCallback;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class CompleteTextAttachmentEntrySaver {
	public void save(String sealId, String entryId, AttachmentEntryAccess access,
					 boolean permissionsChanged) {
		// The timestamp is set before the executor starts, so the saved data carries it.
		access.setUpdateAtNow();
		SaveExecutor executor = new SaveExecutor(sealId, entryId, access, permissionsChanged);
		executor.start();
	}

	private class SaveExecutor implements DataSaveCallback<AttachmentEntryAccess>,DataDeleteCallback {

		private final String fSealId;
		private String fEntryId;
		private final AttachmentEntryAccess fAccess;
		private final boolean fPermissionsChanged;

		public SaveExecutor(String sealId, String entryId, AttachmentEntryAccess access,
							boolean permissionsChanged) {
			this.fSealId = sealId;
			this.fEntryId = entryId;
			this.fAccess = access;
			this.fPermissionsChanged = permissionsChanged;
		}

		public void start() {
			if (this.fPermissionsChanged) {
				AttachmentEntryService attachmentDeleter = new AttachmentEntryService(fSealId, !fAccess.isPrivate());
				// Removes the entry from the side with the opposite privacy flag, where it was
				// stored before the permission change.
				attachmentDeleter.delete(fEntryId, this);
			}
			AttachmentEntryService attachmentSaver = new AttachmentEntryService(fSealId, fAccess.isPrivate());
			attachmentSaver.save(fEntryId, fAccess, this);
		}

		@Override
		public void onDataDeleteComplete(String id, DatabaseError databaseError) {
			if (databaseError != null) {
				this.notifyError(databaseError);
			}
		}

		/**
		 * A successful save needs no further step here, unlike the client-side saver, which sends
		 * a request.
		 */
		@Override
		public void onDataSaveComplete(String entryId, AttachmentEntryAccess access, DatabaseError databaseError) {
			if (databaseError != null) {
				this.notifyError(databaseError);
			}
		}

		private void notifyError(DatabaseError dbe) {
			// No caller waits for the result, so the failure is shown as a toast.
			Toast.makeText(SynoNorApplication.getInstance(), R.string.txt_error, Toast.LENGTH_LONG).show();
		}
	}
}
