/*
 * Saves one seal for a signed-in user, opens the ExWeg grid and taps its first tile. It then
 * checks both effects of the tap: the isHidden flag under the user's seal entry becomes true, and
 * the tile's overlay turns visible.
 */
package org.synonor.padlock.ui.exweg;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;

/** The user's seals in the ExWeg grid; a tap hides one. */
@RunWith(RobolectricTestRunner.class)
public class ExWegActivityTest {

  @Test
  public void tapHidesSeal() throws Exception {
    AppRun.loadResources();
    String uid = AppRun.signIn("exweg");
    String sealId = AppRun.saveSeal(null);
    ExWegActivity activity = Robolectric.buildActivity(ExWegActivity.class).setup().get();
    // Idling lets the grid fill before its first child is read; getChildAt returns null while the
    // grid has no children.
    AppRun.idle();

    RecyclerView grid = activity.findViewById(R.id.rev_entries);
    View tile = grid.getChildAt(0);
    tile.performClick();
    AppRun.idle();
    assertEquals(true, AppRun.read("users/" + uid + "/seals/" + sealId + "/isHidden"));
    assertEquals(View.VISIBLE, tile.findViewById(R.id.imv_overlay).getVisibility());
  }
}
