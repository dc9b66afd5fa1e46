// Stand-in for the support library's DividerItemDecoration: draws the theme's list divider below each row of a vertical RecyclerView.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DividerItemDecoration extends com.android.internal.widget.RecyclerView.ItemDecoration {
  private final Drawable mDivider;

  /** The code's lists are vertical, so the orientation is not looked at. */
  public DividerItemDecoration(Context context, int orientation) {
    TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
    mDivider = a.getDrawable(0);
    a.recycle();
  }

  @Override
  public void onDraw(Canvas c, com.android.internal.widget.RecyclerView parent,
      com.android.internal.widget.RecyclerView.State state) {
    for (int i = 0; mDivider != null && i < parent.getChildCount(); i++) {
      // Child translation and margins are ignored, unlike the library.
      int top = parent.getChildAt(i).getBottom();
      mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
          top + mDivider.getIntrinsicHeight());
      mDivider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, com.android.internal.widget.RecyclerView parent,
      com.android.internal.widget.RecyclerView.State state) {
    outRect.set(0, 0, 0, mDivider == null ? 0 : mDivider.getIntrinsicHeight());
  }
}
