// Stand-in for the design library's CollapsingToolbarLayout: a FrameLayout that shows its title on the Toolbar inside it.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toolbar;

public class CollapsingToolbarLayout extends FrameLayout {
  public CollapsingToolbarLayout(Context context, AttributeSet attrs) { super(context, attrs); }

  /**
   * Sets the first nested Toolbar's title; the design library by default draws the title itself.
   */
  public void setTitle(CharSequence title) {
    Toolbar toolbar = findToolbar(this);
    if (toolbar != null) toolbar.setTitle(title);
  }

  private static Toolbar findToolbar(ViewGroup group) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof Toolbar) return (Toolbar) child;
      if (child instanceof ViewGroup) {
        Toolbar toolbar = findToolbar((ViewGroup) child);
        if (toolbar != null) return toolbar;
      }
    }
    return null;
  }
}
