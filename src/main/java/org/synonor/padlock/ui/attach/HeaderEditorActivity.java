/*
 * Loads the seal's header through AttachmentHeaderService, which is attached in onStart and
 * detached in onStop; results arrive in onDataChanged or onDataUnknown. A new image comes from the
 * camera or the gallery into a temp file in the external cache, is cropped into a second temp file
 * and gets a random id. fUserDeletedImage and fNewImageId survive recreation, and the text edit
 * state is kept by TextChangeMonitor. On save, a new header access is compared with the stored one
 * and only a change is handed to CompleteHeaderAttachmentSaver, together with the cropped file and
 * the id to delete; the activity then finishes without waiting.
 */
package org.synonor.padlock.ui.attach;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DatabaseError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.client.seals.attachment.AttachmentUtil;
import org.synonor.padlock.firebase.client.seals.attachment.CompleteHeaderAttachmentSaver;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.util.AspectRatioImageView;
import org.synonor.padlock.util.StreamUtil;
import org.synonor.padlock.util.TextChangeMonitor;
import org.synonor.padlock.util.ValidationHelper;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

/**
 * Edits the world header of a seal: its title and an optional image. A seal without a header
 * gets one on the first save. The header is always public and has no delete action.
 */
public class HeaderEditorActivity extends CustomizedActivity implements
    ActivityCompat.OnRequestPermissionsResultCallback,
    DataLoadCallback<AttachmentHeaderAccess>, DownloadableImageHolder.Callback {

  private static final String KEY_LOVE_SEAL_ID = "KEY_LOVE_SEAL_ID";
  private static final String STATE_USER_CHANGED_TEXT = "STATE_USER_CHANGED_TEXT";
  private static final String STATE_USER_DELETED_IMAGE = "STATE_USER_DELETED_IMAGE";
  private static final String STATE_NEW_IMAGE_ID = "STATE_NEW_IMAGE_ID";

  /**
   * Request codes for the two picture sources; onActivityResult tells them apart by these values.
   */
  private static final int REQUEST_TAKE_PICTURE = 1;
  private static final int REQUEST_GET_GALLERY_PICTURE = 2;
  private static final int PERMISSIONS_REQUEST_CAMERA = 102;

  public static void start(Activity parent, String sealId) {
    Intent i = new Intent(parent, HeaderEditorActivity.class);
    i.putExtra(KEY_LOVE_SEAL_ID, sealId);
    parent.startActivityForResult(i, 0);
  }

  private String fSealId;
  private AttachmentHeaderService fHeaderLoader;
  /** The stored header; stays null for a seal that has none yet. */
  private AttachmentHeaderAccess fAccess;
  /**
   * Set by both onDataChanged and onDataUnknown; onSaveClick does nothing until then.
   */
  private boolean fDataLoaded;
  /**
   * Set by the clear button. It keeps the stored image from being loaded again when new data
   * arrives.
   */
  private boolean fUserDeletedImage;
  /**
   * Id of the cropped local image. Non-null means that image replaces the stored one on save.
   */
  private String fNewImageId;

  private DownloadableImageHolder fImageHolder;
  private AspectRatioImageView fImageView;
  private EditText fText;
  private TextChangeMonitor fChangeMonitor;
  private View fSaveButton;
  private View fTakePictureButton;
  private View fOpenGaleryButton;
  private View fClearPictureButton;
  private CachedImageDownloader fCachedImageDownloader;

  /**
   * Fixed names in the external cache directory, so at most one original and one cropped picture
   * exist at a time.
   */
  private File fLocalImageFileOriginal;
  private File fLocalImageFileCropped;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    fSealId = getIntent().getExtras().getString(KEY_LOVE_SEAL_ID);

    File cacheDir = getExternalCacheDir();
    fLocalImageFileOriginal = new File(cacheDir, "TEMP_Header_Original.jpg");
    fLocalImageFileCropped = new File(cacheDir, "TEMP_Header_Cropped.jpg");
    // A fresh start deletes leftovers. After recreation the files stay, so applyNewImage can
    // rebuild the preview below.
    if (savedInstanceState == null) {
      fLocalImageFileOriginal.delete();
      fLocalImageFileCropped.delete();
    } else {
      fUserDeletedImage = savedInstanceState.getBoolean(STATE_USER_DELETED_IMAGE, false);
      fNewImageId = savedInstanceState.getString(STATE_NEW_IMAGE_ID);
    }

    setContentView(R.layout.activity_header_editor);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fTakePictureButton = findViewById(R.id.viw_take_picture_button);
    fTakePictureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onTakePictureClick();
      }
    });
    fOpenGaleryButton = findViewById(R.id.viw_open_galery_button);
    fOpenGaleryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getPictureFromGallery();
      }
    });
    fClearPictureButton = findViewById(R.id.viw_clear_picture_button);
    fClearPictureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClearPictureClick();
      }
    });

    fImageHolder = new DownloadableImageHolder(this, this);
    fImageHolder.findViews(this);
    fImageView = fImageHolder.getAspectRatioImageView();
    fImageView.setSideLengthInPx(getResources().getDimensionPixelSize(R.dimen.edit_image_side_len));

    fText = findViewById(R.id.etx_text);
    fChangeMonitor = new TextChangeMonitor(fText, STATE_USER_CHANGED_TEXT);
    // Restores whether the user edited the title, so a later data delivery does not overwrite the
    // edit.
    fChangeMonitor.onRestoreInstanceState(savedInstanceState);

    findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    fSaveButton = findViewById(R.id.btn_save);
    fSaveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSaveClick();
      }
    });

    fHeaderLoader = new AttachmentHeaderService();
    fCachedImageDownloader = new CachedImageDownloader(SynoNorConstants.FILEROOT_ATTACHMENTS);

    // After recreation with a picked picture, the preview is rebuilt from the cropped file, and
    // the existing id is reused.
    if (fNewImageId != null) {
      applyNewImage();
    }
    updateImagePreviewButtons();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_USER_DELETED_IMAGE, fUserDeletedImage);
    outState.putString(STATE_NEW_IMAGE_ID, fNewImageId);
    fChangeMonitor.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // While attached, the loader may deliver data more than once; each delivery passes through
    // onDataChanged again.
    fHeaderLoader.attach(fSealId, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    fHeaderLoader.detach(fSealId);
    fImageHolder.detach();
  }

  @Override
  public void onDataChanged(String id, AttachmentHeaderAccess access) {
    fAccess = access;
    fDataLoaded = true;
    // A delivered title fills the field only while the user has not edited it.
    if (!fChangeMonitor.hasTextChanged()) {
      fText.setText(access.getTitle());
    }
    // Local decisions about the image win over the stored one.
    if (!fUserDeletedImage && fNewImageId == null) {
      // The header has no stored size; the list assumes a square as well.
      fImageView.setExpectedImageSize(new IntSize(1080, 1080));
      fImageHolder.loadImage(AttachmentUtil.getImagePath(fSealId, false), access.getImageId(),
          4, fCachedImageDownloader);
    }
  }

  /**
   * A seal without a header opens an empty editor; the first save creates the header.
   */
  @Override
  public void onDataUnknown(String id) {
    fAccess = null;
    fDataLoaded = true;
  }

  @Override
  public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
    // An error is shown in a dialog; without one, the editor simply closes.
    if (databaseError != null) {
      DialogHelper.showOkDialog(this, databaseError, "DIALOG_TAG_FINISH");
    } else {
      finish();
    }
  }

  @Override
  public void onDownloadableImageHolderStatusChanged() {
    updateImagePreviewButtons();
  }

  private void onClearPictureClick() {
    fUserDeletedImage = true;
    fImageHolder.setBitmap(null, null);
    fLocalImageFileOriginal.delete();
    fLocalImageFileCropped.delete();
    // Dropping the new id as well means the save uses no image and deletes the stored one.
    fNewImageId = null;
    updateImagePreviewButtons();
  }

  private void onTakePictureClick() {
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED) {
      takePicture();
    } else {
      ActivityCompat.requestPermissions(this,
          new String[] {android.Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
      // An empty result array means the request was interrupted, and it is treated as a denial.
      if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        DialogHelper.showOkDialog(this, R.string.txt_no_camera_permission, "DIALOG_TAG_NO_ACTION");
      } else {
        takePicture();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void onSaveClick() {
    // Until the stored header (or its absence) is known, old title and image are unknown.
    if (!fDataLoaded) {
      return;
    }
    ValidationHelper helper = new ValidationHelper(this);
    // Any validation error returns here and leaves the editor open for correction.
    String title = helper.validateText(fText, SynoNorConstants.VALIDATE_ATTACHMENT_TITLE);
    String userId = helper.validateUser();
    if (helper.hasErrors()) {
      return;
    }

    String oldTitle = null;
    String oldImageId = null;
    // A new access is built instead of editing fAccess, so hasChanged compares against the stored
    // values.
    AttachmentHeaderAccess access = new AttachmentHeaderAccess();
    if (fAccess != null) {
      oldTitle = fAccess.getTitle();
      oldImageId = fAccess.getImageId();
      // Kept, so that an unchanged header does not count as changed and the seal keeps its
      // fallback picture.
      access.setFallbackImageId(fAccess.getFallbackImageId());
    }
    String imageId = oldImageId;
    File newImageFile = null;
    // Example: stored "a.jpg" and cleared gives imageId null. Stored "a.jpg" and a picked image
    // "b.jpg" gives "b.jpg" with the cropped file. Cleared first and then picked also gives
    // "b.jpg", since the new id is checked last.
    if (fUserDeletedImage) {
      imageId = null;
    }
    if (fNewImageId != null) {
      imageId = fNewImageId;
      newImageFile = fLocalImageFileCropped;
    }
    // The saver deletes this id unconditionally, so only a really removed or replaced image.
    String deletedImageId = null;
    // An empty stored id counts as no image, so nothing is deleted for it.
    if (oldImageId != null && oldImageId.length() > 0 && !oldImageId.equals(imageId)) {
      deletedImageId = oldImageId;
    }
    access.setTitle(title);
    access.setImageId(imageId);

    // Update time and user are stamped only after the comparison, so they cannot make an unchanged
    // header look changed.
    if (access.hasChanged(fAccess)) {
      fSaveButton.setEnabled(false);
      access.setUpdateAtNow();
      access.setUpdateBy(userId);
      new CompleteHeaderAttachmentSaver().save(fSealId, access, oldTitle, newImageFile,
          deletedImageId);
    }
    // Finishes at once, whether or not anything was saved; the save is not awaited.
    finish();
  }

  private void getPictureFromGallery() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    startActivityForResult(Intent.createChooser(intent,
        getResources().getText(R.string.txt_select_picture)), REQUEST_GET_GALLERY_PICTURE);
  }

  private void takePicture() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Without a camera app nothing happens, and the buttons stay as they were.
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      // The camera app writes the full-size picture straight into the original temp file.
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fLocalImageFileOriginal));
      startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      // Cancelled or failed results are ignored and leave the temp files untouched.
      if (resultCode == RESULT_OK) {
        if (requestCode == REQUEST_GET_GALLERY_PICTURE && data != null) {
          copyToLocalFile(data.getData());
          cropPicture();
        } else if (requestCode == REQUEST_TAKE_PICTURE) {
          cropPicture();
        }
      }
    } catch (IOException er) {
      // A failed copy or crop removes both temp files and clears the preview.
      fLocalImageFileOriginal.delete();
      fLocalImageFileCropped.delete();
      fImageHolder.setBitmap(null, null);
      updateImagePreviewButtons();
    }
  }

  private void copyToLocalFile(Uri uri) throws IOException {
    long size = 0;
    if (uri != null) {
      ContentResolver resolver = getContentResolver();
      InputStream streamToRead = resolver.openInputStream(uri);
      if (streamToRead != null) {
        FileOutputStream streamToWrite;
        try {
          streamToWrite = new FileOutputStream(fLocalImageFileOriginal);
        } catch (IOException e) {
          // The input stream is closed here only when the output file cannot be opened; otherwise
          // pumpAllAndClose handles both streams.
          streamToRead.close();
          throw e;
        }
        size = StreamUtil.pumpAllAndClose(streamToRead, streamToWrite);
      }
    }
    // A null uri, a null stream or zero copied bytes leaves no original, so cropPicture then
    // deletes the cropped file and shows nothing.
    if (size == 0) {
      fLocalImageFileOriginal.delete();
    }
  }

  private void cropPicture() throws IOException {
    if (!fLocalImageFileOriginal.exists()) {
      fLocalImageFileCropped.delete();
    } else {
      // Crops to the same final picture area as the image editor uses.
      AreaImageCropper cropper = new AreaImageCropper(this, ImageEditorActivity.FINAL_PICTURE_AREA);
      cropper.crop(fLocalImageFileOriginal, fLocalImageFileCropped);
      applyNewImage();
      updateImagePreviewButtons();
    }
  }

  private void applyNewImage() {
    if (fLocalImageFileCropped.exists()) {
      Bitmap bmp = BitmapFactory.decodeFile(fLocalImageFileCropped.getAbsolutePath());
      if (fNewImageId == null) {
        // The id is made once and kept, so picking again reuses it.
        fNewImageId = UUID.randomUUID().toString() + ".jpg";
      }
      // The expected size is the real size of the cropped bitmap, not the square assumed for
      // stored images.
      fImageView.setExpectedImageSize(new IntSize(bmp.getWidth(), bmp.getHeight()));
      fImageHolder.setBitmap(fNewImageId, bmp);
    }
  }

  private void updateImagePreviewButtons() {
    // Capture and gallery buttons show only while there is no image; the clear button shows only
    // while there is one.
    boolean hasImage = fImageHolder.hasBitmap();
    fTakePictureButton.setVisibility(hasImage ? View.GONE : View.VISIBLE);
    fOpenGaleryButton.setVisibility(hasImage ? View.GONE : View.VISIBLE);
    fClearPictureButton.setVisibility(hasImage ? View.VISIBLE : View.GONE);
  }
}
