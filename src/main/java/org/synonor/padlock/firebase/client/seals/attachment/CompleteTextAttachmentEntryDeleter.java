/*
 * Deletes one attachment entry of a seal and, once the database confirms it, sends an entry-change
 * request so others learn of the removal. Each delete call builds a one-shot DeleteExecutor that
 * also serves as its own completion callback. executeDelete starts the deletion, and
 * onDataDeleteComplete then either shows the error toast or builds and sends the request. Nothing
 * is returned to the caller, so the result shows up only as that toast or that request.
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
import org.synonor.padlock.firebase.util.StringUtils;
import org.synonor.padlock.ui.main.SynoNorApplication;

public class CompleteTextAttachmentEntryDeleter {
	/**
	 * Returns at once; the outcome arrives later through the executor's callback.
	 */
	public void delete(String sealId, String entryId, AttachmentEntryAccess access) {
		DeleteExecutor executor = new DeleteExecutor(sealId, entryId, access);
		executor.executeDelete();
	}
	
	private class DeleteExecutor implements DataDeleteCallback {
		
		private final String fSealId;
		private String fEntryId;
		private final AttachmentEntryAccess fAccess;
		
		public DeleteExecutor(String sealId, String entryId, AttachmentEntryAccess access) {
			this.fSealId = sealId;
			this.fEntryId = entryId;
			this.fAccess = access;
		}
		
		public void executeDelete() {
			// The privacy flag from the access picks which service instance is built, so the
			// delete targets the entry under its current privacy setting.
			AttachmentEntryService service = new AttachmentEntryService(fSealId, fAccess.isPrivate());
			service.delete(this.fEntryId, this);
		}
		
		@Override
		public void onDataDeleteComplete(String id, DatabaseError databaseError) {
			if (databaseError != null) {
				this.notifyError(databaseError);
			} else {
				this.notifyDelete();				
			}
		}
		
		private void notifyError(DatabaseError dbe) {
			// The editor has closed by now, so the failure is shown as a toast.
			Toast.makeText(SynoNorApplication.getInstance(), R.string.txt_error, Toast.LENGTH_LONG).show();
		}
		/**
		 * Runs only after a successful delete; the request reports the permission as removed and
		 * no image change.
		 */
		private void notifyDelete() {
			RequestAccess request = new RequestAccess();
			request.setServiceId(RequestAccess.SERVICE_ID_ENTRY_CHANGE);
			request.setSealId(fSealId);
			// Assumes a signed-in user, whose uid is put in the request as the user to exclude.
			request.setExcludeUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
			String permission = AttachmentUtil.getPermissionValue(fAccess.isPrivate());
			request.setPermission(permission);
			request.setEntryId(this.fEntryId);
			request.setImageChange(FirebaseConstants.MSG_VALUE_CHANGE_NONE);
			request.setPermissionChange(FirebaseConstants.MSG_VALUE_CHANGE_REMOVE);
			// Text counts as removed only when the deleted entry had text; for an empty or missing
			// text the request reports no text change.
			if (StringUtils.isEmpty(this.fAccess.getText())) {
				request.setTextChange(FirebaseConstants.MSG_VALUE_CHANGE_NONE);
			} else {
				request.setTextChange(FirebaseConstants.MSG_VALUE_CHANGE_REMOVE);
			}
			RequestService service = new RequestService();
			// The callback is null, so the request's outcome is not observed here.
			service.execute(request, null);
		}
	}
}
