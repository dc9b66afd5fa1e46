/*
 * Opens the attachments screen through AttachmentActivity.start from a hosted activity, after
 * seeding a seal and its entries through the app's own savers. The rows helper reads the list in
 * child order, so the assertions check display order as well as content. The tests compare what
 * the owner sees with what another signed-in user sees. They also check that the header shows the
 * last picture set even while an earlier one is still loading, and that a seal hidden for its user
 * closes the screen at once.
 */
package org.synonor.padlock.ui.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.attachment.CompleteTextAttachmentEntrySaver;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsSaver;
import org.synonor.padlock.resources.image.ImageCacheFileManager;
import org.synonor.padlock.resources.padlock.PadlockDrawable;
import org.synonor.padlock.ui.padlock.ShowPadlockActivity;

/** The attachments of a seal as the map's info window opens them. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentActivityTest {

  /** The texts of the list rows; the love-seal row has none. */
  static List<String> rows(Activity activity) {
    // Rows are read in child order; a row without a txv_text view is recorded as the marker
    // "seal", so assertion lists can show where the padlock row falls.
    ViewGroup list = activity.findViewById(R.id.rev_entries);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(R.id.txv_text);
      texts.add(text == null ? "seal" : text.getText().toString());
    }
    return texts;
  }

  /**
   * Saves through the saver the app uses, passing null and false for the other arguments, then
   * idles so the entry exists before any screen opens.
   */
  private static void addText(String sealId, String text, boolean isPrivate) {
    AttachmentEntryAccess entry = new AttachmentEntryAccess();
    entry.setText(text);
    entry.setPrivate(isPrivate);
    new CompleteTextAttachmentEntrySaver().save(sealId, null, entry, null, false);
    AppRun.idle();
  }

  @Before
  public void setUp() throws Exception {
    AppRun.loadResources();
  }

  @Test
  public void ownerSeesPrivateEntriesOthersOnlyWorldOnes() throws Exception {
    AppRun.signIn("ann");
    // The saved title is what the toolbar must show.
    String sealId = AppRun.saveSeal("Ann & Bob");
    addText(sealId, "for all", false);
    addText(sealId, "for us", true);

    AppRun run = new AppRun();
    AttachmentActivity.start(run.host(Activity.class), sealId, false, false);
    Activity owner = run.next();
    assertEquals("Ann & Bob", ((Toolbar) owner.findViewById(R.id.toolbar)).getTitle().toString());
    // The private entry is listed above the world one, and the seal row comes last.
    assertEquals(List.of("for us", "for all", "seal"), rows(owner));
    assertTrue(AppRun.menu(owner).findItem(R.id.action_edit_details).isVisible());

    // the love-seal row shows the padlock with its engraving
    ViewGroup list = owner.findViewById(R.id.rev_entries);
    // Index 2 is the seal row, according to the list asserted above.
    list.getChildAt(2).performClick();
    ShowPadlockActivity padlock = run.next();
    ImageView lock = padlock.findViewById(R.id.imv_lock);
    // The first name on the padlock matches the part of the title before "&".
    assertEquals("Ann", ((PadlockDrawable) lock.getDrawable()).getName1());

    // The same seal is opened again with a new host while signed in as a different user.
    AppRun.signIn("bob");
    AppRun other = new AppRun();
    AttachmentActivity.start(other.host(Activity.class), sealId, false, false);
    Activity visitor = other.next();
    // The other user sees only the world entry, and the edit action is hidden for them.
    assertEquals(List.of("for all", "seal"), rows(visitor));
    assertFalse(AppRun.menu(visitor).findItem(R.id.action_edit_details).isVisible());
  }

  @Test
  public void headerPictureChangedWhileLoadingShowsTheNewOne() throws Exception {
    // AsyncTasks run inline on the calling thread, so image work finishes inside AppRun.idle().
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    AppRun.signIn("ann");
    String sealId = AppRun.saveSeal("Ann & Bob");
    // the wide picture is on the server only, the square one in the local cache too
    File wide = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.jpg");
    ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", wide);
    FirebaseStorage.getInstance().getReference("attachments/" + sealId + "/world/wide.jpg").putFile(Uri.fromFile(wide));
    // The square picture goes only into the local "attachments" cache, so it can load without a
    // download.
    ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg",
        new ImageCacheFileManager("attachments").getFile("square.jpg"));
    AppRun.idle();

    AppRun run = new AppRun();
    AttachmentActivity.start(run.host(Activity.class), sealId, false, false);
    Activity owner = run.next();
    DatabaseReference header = FirebaseDatabase.getInstance().getReference("attachments/" + sealId + "/world/header/imageId");
    // Two header changes arrive back to back; the first needs a download while the second is
    // cached, and a width of 20 below shows that the later value wins.
    header.setValue("wide.jpg");
    header.setValue("square.jpg");
    AppRun.idle();
    ImageView image = owner.findViewById(R.id.toolbar_layout).findViewById(R.id.img_image);
    assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void hiddenSealCloses() throws Exception {
    // signIn returns the user id that the per-user seal record is saved under.
    String uid = AppRun.signIn("ann");
    String sealId = AppRun.saveSeal("Gone");
    // Marks the seal as hidden for this user and as created by them.
    UsersSealsAccess hidden = new UsersSealsAccess();
    hidden.setHidden(true);
    hidden.setCreateByMe(true);
    new UsersSealsSaver(uid).save(sealId, hidden, null);
    AppRun.idle();

    AppRun run = new AppRun();
    AttachmentActivity.start(run.host(Activity.class), sealId, false, false);
    Activity activity = run.next();
    // The screen finishes on open, and its progress panel ends up hidden rather than left showing.
    assertTrue(activity.isFinishing());
    assertEquals(View.GONE, activity.findViewById(R.id.viw_progress_panel).getVisibility());
  }
}
