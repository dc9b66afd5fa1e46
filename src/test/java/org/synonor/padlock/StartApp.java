package org.synonor.padlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as its host would (README: mvn -B test -Dtest=StartApp): the launcher activity
 * named in the manifest, then every activity the app starts, results handed back to the starter;
 * prints the screen reached and saves it as target/start.png. -Dstart.tap=id,... taps the views
 * with these ids (e.g. btn_google_sign_in), each once a screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

  /**
   * Activity controllers in start order, the front one on top. Each push and pop pairs with one on
   * fStarts.
   */
  private final ArrayDeque<ActivityController<? extends Activity>> fStack = new ArrayDeque<>();
  /**
   * The intent and request code that started each stacked activity. The launcher entry has -1, so
   * its finish hands no result back.
   */
  private final ArrayDeque<ShadowActivity.IntentForResult> fStarts = new ArrayDeque<>();

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The launcher activity is started for no result, hence request code -1.
    launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
    ArrayDeque<String> taps = new ArrayDeque<>();
    // Splitting the empty default gives one empty string, which the filter below drops.
    for (String tap : System.getProperty("start.tap", "").split(",")) {
      if (!tap.isEmpty()) taps.add(tap);
    }
    while (true) {
      boolean moved = settle();
      Activity top = fStack.peek().get();
      // Nothing happened for about two seconds, so this is the screen the user would act on.
      if (!moved) {
        // The user's part, if asked for: tap the next named view once the screen shows it.
        View view = taps.isEmpty() ? null : top.findViewById(app.getResources().getIdentifier(taps.peek(), "id", app.getPackageName()));
        // The run ends when no taps are left, or when the current screen lacks the next tap's
        // view. Remaining taps are then dropped.
        if (view == null) break;
        taps.pop();
        view.performClick();
        continue;
      }
      // A null here means settle saw the top finishing.
      ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
      if (next == null) {
        finishTop();
      } else if (next.intent.getComponent() == null) {
        // Not one of the app's screens: the device answers it (Google sign-in: with its account).
        shadowOf(top).receiveResult(next.intent, Activity.RESULT_OK, next.intent);
      } else {
        // The starter pauses before the new activity is created and stops only after it is shown,
        // as on a device.
        fStack.peek().pause();
        ActivityController<? extends Activity> parent = fStack.peek();
        launch(next.intent, next.requestCode);
        parent.stop();
      }
    }
    Activity top = fStack.peek().get();
    CharSequence title = top.getActionBar() != null ? top.getActionBar().getTitle() : top.getTitle();
    File png = new File("target", "start.png");
    save(top.getWindow().getDecorView(), png);
    System.out.println("Screen shown: " + top.getClass().getSimpleName() + " \"" + title + "\" -> " + png);
  }

  private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
    // Only explicit intents reach here. A missing component would fail before the activity is
    // built.
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    System.out.println("Started: " + type.getSimpleName());
    fStack.push(Robolectric.buildActivity(type, intent).setup());
    fStarts.push(new ShadowActivity.IntentForResult(intent, requestCode, null));
  }

  /** The finishing top activity goes; its starter comes back with the result. */
  private void finishTop() {
    ActivityController<? extends Activity> child = fStack.pop();
    ShadowActivity.IntentForResult start = fStarts.pop();
    // The child pauses before the parent restarts, and it is stopped and destroyed only after the
    // parent resumes.
    child.pause();
    // The last activity finishing has no starter to take a result.
    if (fStack.isEmpty()) {
      child.stop().destroy();
      return;
    }
    ActivityController<? extends Activity> parent = fStack.peek();
    parent.restart();
    // Only a start for result, with request code 0 or more, hands the child's result code and data
    // to the parent.
    if (start.requestCode >= 0) {
      ShadowActivity shadowChild = shadowOf(child.get());
      shadowOf(parent.get()).receiveResult(start.intent, shadowChild.getResultCode(), shadowChild.getResultIntent());
    }
    parent.resume();
    child.stop().destroy();
  }

  /**
   * Runs the main looper until the top activity starts another one or finishes (true), or
   * nothing happens for two seconds (false). Started services are run as they come.
   */
  private boolean settle() throws Exception {
    // 100 rounds of idling plus a 20 ms sleep give up after about two seconds without change.
    for (int i = 0; i < 100 && !fStack.isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      // The host runs each service that was started (push messages, token refresh).
      for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
        Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
        // Each started service gets a fresh instance, with flags 0 and start id 1.
        Robolectric.buildService(type, service).create().startCommand(0, 1);
      }
      Activity top = fStack.peek().get();
      // Peek rather than take, so start() can still read this start.
      if (shadowOf(top).peekNextStartedActivityForResult() != null) {
        return true;
      }
      if (top.isFinishing()) {
        // The only activity finishing does not count as a move. It stays on the stack, so its
        // screen is still saved.
        return fStack.size() > 1;
      }
      Thread.sleep(20);
    }
    return false;
  }

  private static void save(View view, File file) throws Exception {
    // The window is drawn at the full display size: 360 x 640 dp at xhdpi (2x) gives 720 x 1280
    // px.
    int width = view.getResources().getDisplayMetrics().widthPixels;
    int height = view.getResources().getDisplayMetrics().heightPixels;
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // The target directory may not exist yet.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
