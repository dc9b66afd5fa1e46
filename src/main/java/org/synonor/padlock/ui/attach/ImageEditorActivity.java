/*
 * Lets the user create or edit a seal's image attachment, which pairs one image with a text. For
 * an existing entry, AttachmentEntryService is attached between onStart and onStop, and
 * onDataChanged fills the text, the preview and the access selector unless the user has already
 * changed them. A new image comes from the camera or a gallery chooser. It is written to a fixed
 * original file in the external cache, cropped into a second cache file and previewed under a
 * newly generated id. The pending choices fUserDeletedImage, fNewImageId and fNewImageSize survive
 * recreation through the saved instance state. onSaveClick merges them with the loaded entry to
 * decide which image id, size and file go to the saver.
 */
package org.synonor.padlock.ui.attach;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.attachment.AttachmentUtil;
import org.synonor.padlock.firebase.client.seals.attachment.CompleteImageAttachmentEntryDeleter;
import org.synonor.padlock.firebase.client.seals.attachment.CompleteImageAttachmentEntrySaver;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.ui.attach.authorization.AuthorizationListAdapter;
import org.synonor.padlock.util.AspectRatioImageView;
import org.synonor.padlock.util.StreamUtil;
import org.synonor.padlock.util.TextChangeMonitor;
import org.synonor.padlock.util.ValidationHelper;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class ImageEditorActivity extends CustomizedActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
		DataLoadCallback<AttachmentEntryAccess>, DownloadableImageHolder.Callback {

	/**
	 * Extra keys written by startEdit and read back in onCreate; the STATE_ keys below name values
	 * kept in the saved instance state.
	 */
	private static final String KEY_LOVE_SEAL_ID = "KEY_LOVE_SEAL_ID";
	private static final String KEY_ATTACHMENT_ID = "KEY_ATTACHMENT_ID";
	private static final String KEY_IS_PRIVATE = "KEY_IS_PRIVATE";
	private static final String STATE_USER_CHANGED_TEXT = "STATE_USER_CHANGED_TEXT";
	private static final String STATE_USER_DELETED_IMAGE =
			"STATE_USER_DELETED_IMAGE";
	private static final String STATE_NEW_IMAGE_ID =
			"STATE_NEW_IMAGE_ID";
	private static final String STATE_NEW_IMAGE_SIZE =
			"STATE_NEW_IMAGE_SIZE";

	// constants for edit image
	public final static int FINAL_PICTURE_AREA = 1920 * 1080;

	/**
	 * Request codes that tell camera and chooser results apart in onActivityResult, and the camera
	 * permission answer in onRequestPermissionsResult.
	 */
	private static final int REQUEST_TAKE_PICTURE = 1;
	private static final int REQUEST_GET_GALLERY_PICTURE = 2;
	private static final int PERMISSIONS_REQUEST_CAMERA = 102;

	private static final String DIALOG_TAG_DELETE_IMAGE_ENTRY =
			"DIALOG_TAG_DELETE_IMAGE_ENTRY";

	/**
	 * Passes a null entry id, so onCreate creates no loader and a save produces a new entry.
	 */
	public static void startCreate(Activity parent, String sealId) {
		startEdit(parent, sealId, null, false);
	}

	/**
	 * The entry id may be null for a new entry; isPrivate is handed to the AttachmentEntryService
	 * constructor in onCreate.
	 */
	public static void startEdit(Activity parent, String sealId, String
			entryId, boolean isPrivate) {
		Intent i = new Intent(parent, ImageEditorActivity.class);
		i.putExtra(KEY_LOVE_SEAL_ID, sealId);
		i.putExtra(KEY_ATTACHMENT_ID, entryId);
		i.putExtra(KEY_IS_PRIVATE, isPrivate);
		parent.startActivityForResult(i, 0);
	}

	private String fSealId;
	private String fEntryId;
	private boolean fIsPrivate;
	/**
	 * Last entry delivered by the loader; it stays null for a new entry and until the first load
	 * arrives, and onSaveClick and onDialogCommit depend on that.
	 */
	private AttachmentEntryAccess fAccess;
	/**
	 * Pending user choices: a cleared image, or a new cropped image with its generated id and
	 * cropped size; onSaveInstanceState keeps all three.
	 */
	private boolean fUserDeletedImage;
	private String fNewImageId;
	private IntSize fNewImageSize;
	private AuthorizationListAdapter fAccessAdapter;
	private AttachmentEntryService fEntryLoader;

	private AppCompatSpinner fAccessSelector;
	private DownloadableImageHolder fImageHolder;
	private AspectRatioImageView fImageView;
	private EditText fText;
	private TextChangeMonitor fChangeMonitor;
	private View fSaveButton;
	private View fCancelButton;
	private View fTakePictureButton;
	private View fOpenGaleryButton;
	private View fClearPictureButton;
	private CachedImageDownloader fCachedImageDownloader;

	/**
	 * Fixed cache files reused for every pick: the original holds the camera output or the gallery
	 * copy, and the cropped one is previewed and passed to the saver.
	 */
	private File fLocalImageFileOriginal;
	private File fLocalImageFileCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle params = getIntent().getExtras();
		fSealId = params.getString(KEY_LOVE_SEAL_ID);
		fEntryId = params.getString(KEY_ATTACHMENT_ID);
		fIsPrivate = params.getBoolean(KEY_IS_PRIVATE);

		File cacheDir = getExternalCacheDir();
		fLocalImageFileOriginal = new File(cacheDir, "TEMP_Flypostr_Original.jpg");
		fLocalImageFileCropped = new File(cacheDir, "TEMP_Flypostr_Cropped.jpg");

		// On a fresh start, files left from an earlier session are removed so that applyNewImage
		// cannot pick them up. After recreation they are kept, because the restored fNewImageId
		// still refers to the cropped file.
		if (savedInstanceState == null) {
			// delete temp files
			fLocalImageFileOriginal.delete();
			fLocalImageFileCropped.delete();
		} else {
			fUserDeletedImage = savedInstanceState.getBoolean(
					STATE_USER_DELETED_IMAGE,
					false);
			fNewImageId = savedInstanceState.getString(
					STATE_NEW_IMAGE_ID);
			fNewImageSize = (IntSize)savedInstanceState.getSerializable(
					STATE_NEW_IMAGE_SIZE);
		}

		setContentView(R.layout.activity_image_editor);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Selector for access to the image
		fAccessSelector = findViewById(R.id.spi_access);
		fAccessAdapter = new AuthorizationListAdapter(this);
		fAccessSelector.setAdapter(fAccessAdapter);


		fTakePictureButton = findViewById(R.id.viw_take_picture_button);
		fTakePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTakePictureClick(v);
			}
		});
		fOpenGaleryButton = findViewById(R.id.viw_open_galery_button);
		fOpenGaleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpenGaleryClick(v);
			}
		});
		fClearPictureButton = findViewById(R.id.viw_clear_picture_button);
		fClearPictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClearPictureClick(v);
			}
		});

		fImageHolder = new DownloadableImageHolder(this, this);
		fImageHolder.findViews(this);
		fImageView = fImageHolder.getAspectRatioImageView();
		fImageView.setSideLengthInPx(getResources()
				.getDimensionPixelSize(R.dimen.edit_image_side_len));


		// text and change monitor
		fText = findViewById(R.id.etx_text);
		fChangeMonitor = new TextChangeMonitor(fText, STATE_USER_CHANGED_TEXT);
		// Restores whether the user edited the text, so onDataChanged does not overwrite that edit
		// with the stored text.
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

		// A loader exists only for an existing entry, and onStart and onStop test the same
		// condition before using it.
		if (fEntryId != null) {
			fEntryLoader = new AttachmentEntryService(fSealId, fIsPrivate);
		}

		// downloader for cached attachment images
		fCachedImageDownloader = new CachedImageDownloader("attachments");

		// Because fNewImageId is already set, applyNewImage reuses that id instead of generating a
		// new one.
		if (fNewImageId != null) {
			// user had selected an image just before a rotation/activity lifecycle
			applyNewImage();
		}
		updateImagePreviewButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_image_editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Only asks for confirmation here; the actual delete runs in onDialogCommit when the
		// answer arrives with this tag.
		if (item.getItemId() == R.id.action_delete_image) {
			DialogHelper.showDeleteDialog(this, R.string.txt_dialog_delete_image,
					DIALOG_TAG_DELETE_IMAGE_ENTRY);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_USER_DELETED_IMAGE,
				fUserDeletedImage);
		outState.putString(STATE_NEW_IMAGE_ID,
				fNewImageId);
		outState.putSerializable(STATE_NEW_IMAGE_SIZE, fNewImageSize);
		fChangeMonitor.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (fEntryId != null) {
			// Registers this activity as the callback, so onDataChanged can run again each time
			// the entry changes while the activity is started.
			fEntryLoader.attach(fEntryId, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (fEntryId != null) {
			fEntryLoader.detach(fEntryId);
		}
		fImageHolder.detach();
	}

	@Override
	public void onDataChanged(String id, AttachmentEntryAccess access) {
		fAccess = access;
		// Text typed by the user wins over a later change to the stored entry.
		if (!fChangeMonitor.hasTextChanged()) {
			fText.setText(access.getText());
		}
		// The stored image is loaded only when the user has neither cleared nor replaced it, so a
		// reload cannot hide a pending choice in the preview.
		boolean needsImage = fUserDeletedImage || fNewImageId != null;
		if (!needsImage) {
			String[] path = AttachmentUtil.getImagePath(fSealId, fAccess.isPrivate());
			fImageView.setExpectedImageSize(fAccess.getImageSize());
			fImageHolder.loadImage(path, access.getImageId(),
					4, fCachedImageDownloader);
		}
		// The adapter's positions are looked up by the private flag, so the selector follows the
		// loaded entry on every update.
		fAccessSelector.setSelection(fAccessAdapter.getPosition(fAccess.isPrivate()));
	}

	@Override
	public void onDownloadableImageHolderStatusChanged() {
		// image status changed, update buttons
		updateImagePreviewButtons();
	}


	@Override
	public void onDataUnknown(String id) {
		// The entry does not exist (for example, it was deleted elsewhere), so there is nothing to
		// edit.
		finish();
	}

	@Override
	public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
		// With an error, a dialog reports it instead of the activity closing at once.
		if (databaseError != null) {
			DialogHelper.showOkDialog(this, databaseError, "DIALOG_TAG_FINISH");
		} else {
			finish();
		}
	}

	@Override
	public void onDialogCommit (String dialogTag, Boolean positiveButton){
		if(DIALOG_TAG_DELETE_IMAGE_ENTRY.equals(dialogTag)){
			if(Boolean.TRUE.equals(positiveButton)){
				// Without a loaded entry there is nothing stored to delete; the activity closes
				// either way after a positive answer.
				if (fAccess != null) {
					CompleteImageAttachmentEntryDeleter deleter =
							new CompleteImageAttachmentEntryDeleter();
					deleter.delete(fSealId, fEntryId, fAccess);
				}
				finish();
			}
		}else{
			super.onDialogCommit(dialogTag, positiveButton);
		}
	}


	private void onClearPictureClick(View v) {
		// The flag makes onDataChanged skip reloading the stored image and makes onSaveClick drop
		// the old image id. Clearing the new-image fields means only a later pick can supply an
		// image again.
		fUserDeletedImage = true;
		fImageHolder.setBitmap(null, null);
		fLocalImageFileOriginal.delete();
		fLocalImageFileCropped.delete();
		fNewImageId = null;
		fNewImageSize = null;
		updateImagePreviewButtons();
	}

	private void onOpenGaleryClick(View v) {
		getPictureFromGallery();
	}

	private void onTakePictureClick(View v) {
		// Without the camera permission it is requested first, and takePicture then runs from
		// onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			takePicture();
		} else {
			ActivityCompat.requestPermissions(this,
					new String[] {android.Manifest.permission.CAMERA},
					PERMISSIONS_REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
			// An empty result array occurs when the permission request is interrupted, so it is
			// treated like a denial.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				DialogHelper.showOkDialog(this, R.string.txt_no_camera_permission, "DIALOG_TAG_NO_ACTION");
			} else {
				takePicture();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void onSaveClick(View v) {
		if (fEntryId != null && fAccess == null) {
			// don't allow to click save too soon.
			// It should only be possible to add an image
			// if a image has been loaded or no image previously existed
			return;
		}

		ValidationHelper helper = new ValidationHelper(this);
		String text = helper.validateText(fText, SynoNorConstants.VALIDATE_ATTACHMENT_IMAGE_TEXT);
		String userId = helper.validateUser();

		if (!helper.hasErrors()) {
			String oldText = null;
			if (fAccess != null) {
				oldText = fAccess.getText();
			}
			File newImageFile = null;
			String newImageId = null;
			IntSize imageSize = null;
			String oldImageId = null;
			// The image id is resolved in three steps: take the loaded entry's values, then drop
			// them if the user cleared the image, then let a newly picked image override both.
			// Example: stored image "a.jpg", the user clears it and then picks a new image with id
			// "b.jpg". newImageId ends as "b.jpg", newImageFile is the cropped file, and
			// oldImageId stays "a.jpg".
			if (fAccess != null) {
				newImageId = fAccess.getImageId();
				imageSize = fAccess.getImageSize();
				oldImageId = fAccess.getImageId();
			}
			if (fUserDeletedImage) {
				newImageId = null;
				imageSize = null;
			}
			if (fNewImageId != null) {
				newImageFile = fLocalImageFileCropped;
				newImageId = fNewImageId;
				imageSize = fNewImageSize;
			}


			// An image is required; the activity stays open so the user can add one.
			if (newImageId == null) {
				Toast.makeText(this, R.string.txt_toast_add_picture, Toast.LENGTH_LONG).show();
			} else {
				// Disabled before finishing so that a second click cannot start another save.
				fSaveButton.setEnabled(false);

				// prepare data access object
				boolean isPrivate = (Boolean) fAccessSelector.getSelectedItem();
				AttachmentEntryAccess access = new AttachmentEntryAccess();
				access.setText(text);
				access.setImageId(newImageId);
				access.setImageSize(imageSize);
				access.setType(AttachmentEntryAccess.TYPE_IMAGE_WITH_TEXT);
				access.setPrivate(isPrivate);
				// Only a changed entry is saved; otherwise the activity just closes.
				if (access.hasChanged(fAccess)) {
					// if anything changed, set update-by and update-at
					access.setUpdateAtNow();
					access.setUpdateBy(userId);

					// True only for an existing entry whose private flag was switched. The early
					// return at the top guarantees that fAccess is set whenever fEntryId is not
					// null.
					boolean secondBranchChanged = fEntryId != null && isPrivate != fAccess.isPrivate();

					CompleteImageAttachmentEntrySaver saver =
							new CompleteImageAttachmentEntrySaver();
					// newImageFile stays null unless a new image was picked; oldText and
					// oldImageId are null for a new entry.
					saver.save(fSealId, fEntryId, access,  oldText,
							newImageFile ,oldImageId, secondBranchChanged);
				}
				finish();
			}
		}
	}

	private String createNewImageId() {
		// A random UUID plus ".jpg", giving a 40-character name.
		return "" + UUID.randomUUID().toString() + ".jpg";
	}

	private void onCancelClick(View v) {
		finish();
	}

	private void getPictureFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		CharSequence chooseAPictureLabel = getResources().getText(R.string.txt_select_picture);
		startActivityForResult(Intent.createChooser(intent, chooseAPictureLabel),
				REQUEST_GET_GALLERY_PICTURE);
	}

	private void takePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no camera app can handle the intent, nothing happens. Otherwise the app writes the
		// full picture to the original cache file through EXTRA_OUTPUT.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			Uri photoURI = Uri.fromFile(fLocalImageFileOriginal);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					photoURI);
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		try {
			// Cancelled results are ignored, so the previous preview and pending image stay as
			// they were.
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUEST_GET_GALLERY_PICTURE) {
					Uri selectedImageUri = data.getData();
					copyToLocalFile(selectedImageUri);
					cropPicture();
				} else if (requestCode == REQUEST_TAKE_PICTURE) {
					// The camera has already written the original file, so only cropping remains.
					cropPicture();
				}
			}
		} catch (IOException er) {
			// A failed copy or crop removes both temp files and empties the preview, so the add
			// buttons reappear.
			fLocalImageFileOriginal.delete();
			fLocalImageFileCropped.delete();
			fImageHolder.setBitmap(null, null);
			updateImagePreviewButtons();
		}
	}

	public void copyToLocalFile(Uri uri) throws IOException {
		boolean done = false;
		if (uri != null) {
			// Copying the original file onto itself would open it for writing while it is being
			// read.
			if (Uri.fromFile(fLocalImageFileOriginal).equals(uri)) {
				// avoid copying same file
				return;
			}

			ContentResolver resolver = getContentResolver();
			InputStream streamToRead = resolver.openInputStream(uri);
			long size = 0;
			if (streamToRead != null) {
				size = copyToOutput(streamToRead);
			}
			// Some providers yield no bytes through the stream. In that case the media store's
			// DATA column is queried for a file path, which is read directly.
			if (size == 0) {
				// nothing could be read, try the file path from the media store
				String mediaPath;

				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if(cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();

					mediaPath = cursor.getString(column_index);
					if (mediaPath != null) {
						streamToRead = new FileInputStream(mediaPath);
						size = copyToOutput(streamToRead);
					}
				}
				// Success needs at least one copied byte. Otherwise the original is deleted, so
				// cropPicture finds no file and removes the cropped one too.
				done = size > 0;
			} else {
				done = true;
			}
		}
		if (!done) {
			fLocalImageFileOriginal.delete();
		}
	}

	/**
	 * The output is opened first; if that fails, the input is closed before rethrowing. The count
	 * returned by pumpAllAndClose is used as the copied size.
	 */
	private long copyToOutput(InputStream streamToRead) throws IOException {
		OutputStream streamToWrite;
		try {
			streamToWrite = new FileOutputStream(fLocalImageFileOriginal);
		} catch (IOException e) {
			streamToRead.close();
			throw e;
		}
		return StreamUtil.pumpAllAndClose(streamToRead, streamToWrite);
	}

	private void applyNewImage() {
		// Nothing is applied when the cropped file is missing or unreadable. The preview's
		// expected size comes from the decoded bitmap's width and height.
		if (fLocalImageFileCropped.exists() &&
				fLocalImageFileCropped.canRead()) {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			int scaleFactor = 4;
			bmOptions.inSampleSize = scaleFactor;

			Bitmap bmp = BitmapFactory.decodeFile(fLocalImageFileCropped.getAbsolutePath());
			// An id restored after recreation is kept, so the preview and the later save use the
			// same name.
			if (fNewImageId == null) {
				fNewImageId = createNewImageId();
			}
			IntSize intSize =  new IntSize(bmp.getWidth(), bmp.getHeight());
			fImageView.setExpectedImageSize(intSize);
			fImageHolder.setBitmap(fNewImageId, bmp);
		}
	}

	private void updateImagePreviewButtons() {
		// The take and gallery buttons are shown only without an image, and the clear button only
		// with one, so exactly one of the two groups is visible.
		boolean hasImage = fImageHolder.hasBitmap();
		int addPictureButtonVisibility;
		int removePictureButtonVisibility;
		if (hasImage) {
			addPictureButtonVisibility = View.GONE;
			removePictureButtonVisibility = View.VISIBLE;
		} else {
			addPictureButtonVisibility = View.VISIBLE;
			removePictureButtonVisibility = View.GONE;
		}

		fTakePictureButton.setVisibility(addPictureButtonVisibility);
		fOpenGaleryButton.setVisibility(addPictureButtonVisibility);
		fClearPictureButton.setVisibility(removePictureButtonVisibility);
	}


	private void cropPicture() throws IOException {
		// A missing original (for example, after a failed copy) removes any stale cropped file,
		// and nothing is applied.
		if (!fLocalImageFileOriginal.exists()) {
			fLocalImageFileCropped.delete();
		} else {
			// crop picture to appropriate size
			AreaImageCropper cropper = new AreaImageCropper(this, FINAL_PICTURE_AREA);
			fNewImageSize = cropper.crop(fLocalImageFileOriginal, fLocalImageFileCropped);
			applyNewImage();
			updateImagePreviewButtons();
		}
	}
}
