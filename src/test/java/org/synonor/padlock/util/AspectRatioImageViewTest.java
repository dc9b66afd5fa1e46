/*
 * Places an AspectRatioImageView 200 px wide, with wrapping height, in an activity and checks its
 * height before and after an expected image size is set.
 */
package org.synonor.padlock.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.synonor.padlock.firebase.util.IntSize;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

  /** A laid-out view takes the ratio of an image size set later. */
  @Test
  public void expectedSizeChangesTheShownRatio() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout root = new FrameLayout(activity);
    AspectRatioImageView view = new AspectRatioImageView(activity);
    root.addView(view, new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.WRAP_CONTENT));
    activity.setContentView(root);
    shadowOf(Looper.getMainLooper()).idle();
    // With no image size set yet, the height equals the width, 200.
    assertEquals(200, view.getHeight());

    view.setExpectedImageSize(new IntSize(200, 100));
    shadowOf(Looper.getMainLooper()).idle();
    // For a 200 by 100 image the height becomes 200 × 100 / 200 = 100; idling lets the new layout
    // pass run first.
    assertEquals(100, view.getHeight());
  }
}
