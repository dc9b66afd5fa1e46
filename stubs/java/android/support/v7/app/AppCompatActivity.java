// Stand-in for the support library's AppCompatActivity: a FragmentActivity whose Toolbar becomes the framework action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

  /** Needs a theme without a window action bar (AppTheme is a NoActionBar theme). */
  public void setSupportActionBar(Toolbar toolbar) {
    setActionBar(toolbar);
  }

  /**
   * Returns the framework ActionBar, not the library's class.
   */
  public ActionBar getSupportActionBar() {
    return getActionBar();
  }
}
