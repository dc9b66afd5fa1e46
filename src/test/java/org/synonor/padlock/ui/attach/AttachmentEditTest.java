/*
 * Walks the owner's edit flows as the app reaches them: from the viewer's menu to the editor, then
 * from its fab popup to the entry screens. Pictures come from a chooser answer or from a
 * resolvable camera intent. Helpers share fRun, which holds the chain of opened activities, and
 * fSealId, which is set by openEditor; openEditor therefore has to run before any helper that
 * builds a database or storage path. Results are checked in the database under world or owner, in
 * storage through metadata lookups, and in the string AppRun.serviceIds returns.
 */
package org.synonor.padlock.ui.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.attachment.CompleteTextAttachmentEntrySaver;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.resources.image.ImageCacheFileManager;

/** The owner's edits, reached from the attachments' menu as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentEditTest {

  /**
   * JUnit makes a new instance for each test, so each test gets its own activity chain.
   */
  private final AppRun fRun = new AppRun();
  /**
   * Set only by openEditor; paths built before it runs would contain "null".
   */
  private String fSealId;

  @Before
  public void setUp() throws Exception {
    // AsyncTasks run inline, so picture loading and upload finish inside AppRun.idle().
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    AppRun.loadResources();
    // Every test acts as "ann", who owns the seals she saves.
    AppRun.signIn("ann");
  }

  /** The owner opens the seal's attachments from the map, then "edit" from their menu. */
  private Activity openEditor(String title) throws Exception {
    // The title may be null, which is how the header test gets a seal without a header.
    fSealId = AppRun.saveSeal(title);
    AttachmentActivity.start(fRun.host(Activity.class), fSealId, false, false);
    Activity viewer = fRun.next();
    // The menu action is invoked directly by id, and the editor it starts is returned.
    AppRun.menu(viewer).performIdentifierAction(R.id.action_edit_details, 0);
    return fRun.next();
  }

  /**
   * The fab opens a PopupMenu; the test calls its click listener with the chosen item, and the
   * entry screen that this starts is returned.
   */
  private Activity add(Activity editor, int action) throws Exception {
    editor.findViewById(R.id.fab).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
    return fRun.next();
  }

  /** The picking app (another program) answers the gallery request with a JPEG picture. */
  private void pickPicture(Activity picker) throws Exception {
    // The gallery button must start a chooser for a result; the test answers with a file URI as
    // the picking app would.
    picker.findViewById(R.id.viw_open_galery_button).performClick();
    Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, request.getAction());
    File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
    // A 640 by 480 JPEG written to the app's files directory.
    ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);
    shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    AppRun.idle();
  }

  /** The user allows the camera; the camera app (another program) writes a JPEG to the given file. */
  private void takePicture(Activity editor) throws Exception {
    // Registering a handler lets the package manager resolve the capture intent.
    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "camera";
    camera.activityInfo.name = "camera.Capture";
    shadowOf(editor.getPackageManager()).addResolveInfoForIntent(capture, camera);
    // The click leads to a permission request; the grant is then delivered with the request code
    // that was recorded for it.
    editor.findViewById(R.id.viw_take_picture_button).performClick();
    shadowOf(editor).grantPermissions(Manifest.permission.CAMERA);
    int[] granted = {PackageManager.PERMISSION_GRANTED};
    editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.CAMERA}, granted);
    Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
    // The editor chooses the output file; the test writes the JPEG there and returns no data,
    // because the picture is already in that file.
    Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
    shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
    AppRun.idle();
  }

  private static void type(Activity activity, String text) {
    ((EditText) activity.findViewById(R.id.etx_text)).setText(text);
  }

  /**
   * True when the storage metadata lookup succeeds; the one-element array lets the anonymous
   * listener set the flag, and idling runs the callback before it is read.
   */
  private static boolean stored(String path) {
    final boolean[] found = {false};
    FirebaseStorage.getInstance().getReference(path).getMetadata()
        .addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
          @Override
          public void onComplete(Task<StorageMetadata> task) {
            found[0] = task.isSuccessful();
          }
        });
    AppRun.idle();
    return found[0];
  }

  /** A world image entry added from the editor; returns its image id. */
  private String addWorldImage(Activity editor) throws Exception {
    Activity image = add(editor, R.id.action_add_image);
    pickPicture(image);
    image.findViewById(R.id.btn_save).performClick();
    AppRun.idle();
    fRun.back();
    return worldImageId();
  }

  /**
   * Takes the first world entry's imageId; this is only meaningful when there is a single world
   * entry, and an empty path makes the cast or the iterator fail.
   */
  private String worldImageId() {
    Map<?, ?> entries = (Map<?, ?>) AppRun.read("attachments/" + fSealId + "/world/entries");
    return (String) ((Map<?, ?>) entries.values().iterator().next()).get("imageId");
  }

  /**
   * Child 0 of the editor list is the header row, so child 1 is the first entry.
   */
  private Activity openEntry() throws Exception {
    ((ViewGroup) fRun.top().findViewById(R.id.rev_entries)).getChildAt(1).performClick();
    return fRun.next();
  }

  @Test
  public void entryMadePrivateKeepsPictureWhenCacheWasCleared() throws Exception {
    String imageId = addWorldImage(openEditor("Ann & Bob"));
    Activity image = openEntry();
    // the system clears the app's cache while the editor is open
    new ImageCacheFileManager("attachments").cleanup(0);
    ((Spinner) image.findViewById(R.id.spi_access)).setSelection(1);
    image.findViewById(R.id.btn_save).performClick();
    AppRun.idle();
    // The entry and its picture both end up under owner and are gone from world, even though the
    // picture had to come from the server.
    assertNotNull(AppRun.read("attachments/" + fSealId + "/owner/entries"));
    assertTrue(stored("attachments/" + fSealId + "/owner/" + imageId));
    assertFalse(stored("attachments/" + fSealId + "/world/" + imageId));
  }

  /** The picture is gone from the server (its upload never finished): replacing or deleting says so. */
  @Test
  public void missingServerPictureIsReported() throws Exception {
    String imageId = addWorldImage(openEditor("Ann & Bob"));
    // The stored picture is removed, so replacing it fails on the server side.
    FirebaseStorage.getInstance().getReference("attachments/" + fSealId + "/world/" + imageId).delete();
    Activity image = openEntry();
    pickPicture(image);
    image.findViewById(R.id.btn_save).performClick();
    AppRun.idle();
    String error = image.getString(R.string.txt_error);
    // The failed replacement shows the general error toast.
    assertEquals(error, ShadowToast.getTextOfLatestToast());

    fRun.back();
    // Resetting the toasts keeps the second check from passing on the first toast.
    ShadowToast.reset();
    // The image id is read again from the database rather than reusing the earlier one.
    FirebaseStorage.getInstance().getReference("attachments/" + fSealId + "/world/" + worldImageId()).delete();
    image = openEntry();
    AppRun.menu(image).performIdentifierAction(R.id.action_delete_image, 0);
    AppRun.idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.idle();
    assertEquals(error, ShadowToast.getTextOfLatestToast());
    // The entry is removed even though deleting its picture reported an error.
    assertNull(AppRun.read("attachments/" + fSealId + "/world/entries"));
    assertEquals("2555", AppRun.serviceIds(fSealId));
  }

  @Test
  public void addTextEntry() throws Exception {
    Activity editor = openEditor("Ann & Bob");
    Activity text = add(editor, R.id.action_add_text);
    text.findViewById(R.id.btn_save).performClick();
    // An empty text is refused: the screen stays open and the field shows an error.
    assertFalse("empty text refused", text.isFinishing());
    assertNotNull(((EditText) text.findViewById(R.id.etx_text)).getError());

    type(text, "Our first day");
    text.findViewById(R.id.btn_save).performClick();
    assertTrue(text.isFinishing());
    AppRun.idle();
    // Going back to the editor shows the header row and then the entry; one more step back, the
    // viewer shows the entry and then the seal row.
    assertEquals(List.of("Ann & Bob", "Our first day"), AttachmentActivityTest.rows(fRun.back()));
    assertEquals(List.of("Our first day", "seal"), AttachmentActivityTest.rows(fRun.back()));
    assertEquals("25", AppRun.serviceIds(fSealId));
  }

  @Test
  public void addPrivateImageEntryIsDownloadedInViewer() throws Exception {
    Activity image = add(openEditor("Ann & Bob"), R.id.action_add_image);
    pickPicture(image);
    type(image, "The bridge");
    ((Spinner) image.findViewById(R.id.spi_access)).setSelection(1);
    image.findViewById(R.id.btn_save).performClick();
    AppRun.idle();

    Map<?, ?> entries = (Map<?, ?>) AppRun.read("attachments/" + fSealId + "/owner/entries");
    Map<?, ?> entry = (Map<?, ?>) entries.values().iterator().next();
    assertEquals("The bridge", entry.get("text"));
    String imageId = (String) entry.get("imageId");
    assertTrue(stored("attachments/" + fSealId + "/owner/" + imageId));
    assertEquals("25", AppRun.serviceIds(fSealId));

    // the owner's viewer downloads it again once the local cache is cleared
    new ImageCacheFileManager("attachments").cleanup(0);
    fRun.back();
    Activity viewer = fRun.back();
    AppRun.idle();
    ViewGroup row = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.rev_entries)).getChildAt(0);
    assertNotNull(((ImageView) row.findViewById(R.id.img_image)).getDrawable());
    assertTrue(new ImageCacheFileManager("attachments").getFile(imageId).exists());

    row.performClick();
    ShowImageActivity full = fRun.next();
    assertNotNull(((ImageView) full.findViewById(R.id.img_image)).getDrawable());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void pickedFileThatIsNoPictureIsDropped() throws Exception {
    Activity image = add(openEditor("Ann & Bob"), R.id.action_add_image);
    image.findViewById(R.id.viw_open_galery_button).performClick();
    Intent request = shadowOf(image).getNextStartedActivityForResult().intent;
    File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
    Files.writeString(notes.toPath(), "no picture");
    shadowOf(image).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
    AppRun.idle();
    // The gallery button is still visible and the screen is still open, so no picture was taken
    // from the text file.
    assertEquals(View.VISIBLE, image.findViewById(R.id.viw_open_galery_button).getVisibility());
    assertFalse(image.isFinishing());
  }

  @Test
  public void headerEditOnSealWithoutHeader() throws Exception {
    // With a null title, the first row in the editor is the header row.
    Activity editor = openEditor(null);
    ((ViewGroup) editor.findViewById(R.id.rev_entries)).getChildAt(0).performClick();
    Activity header = fRun.next();
    takePicture(header);
    type(header, "Our bench");
    header.findViewById(R.id.btn_save).performClick();
    assertTrue(header.isFinishing());
    AppRun.idle();
    String imageId = (String) AppRun.read("attachments/" + fSealId + "/world/header/imageId");
    assertTrue(stored("attachments/" + fSealId + "/world/" + imageId));
    assertEquals("24", AppRun.serviceIds(fSealId));

    // a new title alone keeps the picture
    ((ViewGroup) fRun.back().findViewById(R.id.rev_entries)).getChildAt(0).performClick();
    header = fRun.next();
    // The header screen opens with its saved title already filled in.
    assertEquals("Our bench", ((EditText) header.findViewById(R.id.etx_text)).getText().toString());
    type(header, "Our old bench");
    header.findViewById(R.id.btn_save).performClick();
    AppRun.idle();
    assertEquals("Our old bench", AppRun.read("attachments/" + fSealId + "/world/header/title"));
    assertEquals(imageId, AppRun.read("attachments/" + fSealId + "/world/header/imageId"));
    assertTrue(stored("attachments/" + fSealId + "/world/" + imageId));

    // a new picture whose header the server refuses keeps the old one and announces nothing
    String announced = AppRun.serviceIds(fSealId);
    ((ViewGroup) fRun.back().findViewById(R.id.rev_entries)).getChildAt(0).performClick();
    header = fRun.next();
    pickPicture(header);
    // Writes under this path are refused while it is set; it is a static field, so the finally
    // block resets it for later tests.
    FirebaseDatabase.sDeniedPath = "attachments/" + fSealId + "/world/header";
    try {
      header.findViewById(R.id.btn_save).performClick();
      AppRun.idle();
    } finally {
      FirebaseDatabase.sDeniedPath = null;
    }
    // The refused header write shows the error toast, the old picture stays stored, and the
    // announced ids are unchanged.
    assertEquals(header.getString(R.string.txt_error), ShadowToast.getTextOfLatestToast());
    assertTrue(stored("attachments/" + fSealId + "/world/" + imageId));
    assertEquals(announced, AppRun.serviceIds(fSealId));
  }

  @Test
  public void deleteTextEntry() throws Exception {
    Activity editor = openEditor("Ann & Bob");
    AttachmentEntryAccess entry = new AttachmentEntryAccess();
    entry.setText("Too much");
    // The entry is saved straight through the saver while the editor is open; after idling, it
    // appears as child 1 of the editor list.
    new CompleteTextAttachmentEntrySaver().save(fSealId, null, entry, null, false);
    AppRun.idle();
    ((ViewGroup) editor.findViewById(R.id.rev_entries)).getChildAt(1).performClick();
    Activity text = fRun.next();
    AppRun.menu(text).performIdentifierAction(R.id.action_delete_text, 0);
    AppRun.idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The delete needs the dialog's confirmation before anything is removed.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.idle();

    assertTrue(text.isFinishing());
    assertNull(AppRun.read("attachments/" + fSealId + "/world/entries"));
    // Back in the editor, only the header row is left.
    assertEquals(List.of("Ann & Bob"), AttachmentActivityTest.rows(fRun.back()));
    assertEquals("255", AppRun.serviceIds(fSealId));
  }
}
