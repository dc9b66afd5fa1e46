// Stand-in for the support library's FragmentActivity: an Activity that drives its support fragments through its own lifecycle.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class FragmentActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
  private static final int FRAGMENT_REQUEST = 0x10000;
  private static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id};

  private final FragmentManager mFragments = new FragmentManager(this);
  private Fragment mPermissionFragment;

  public FragmentManager getSupportFragmentManager() {
    return mFragments;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved fragments are not recreated from savedInstanceState, unlike the support library.
    mFragments.dispatch(Fragment.CREATED);
  }

  @Override
  protected void onStart() {
    super.onStart();
    mFragments.dispatch(Fragment.ACTIVITY_CREATED);
    mFragments.executePendingTransactions();
    mFragments.dispatch(Fragment.STARTED);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    mFragments.executePendingTransactions();
    mFragments.dispatch(Fragment.RESUMED);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mFragments.dispatch(Fragment.STARTED);
  }

  @Override
  protected void onStop() {
    super.onStop();
    mFragments.dispatch(Fragment.ACTIVITY_CREATED);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mFragments.dispatch(Fragment.INITIALIZING);
  }

  /** A {@code <fragment android:name="...">} element in a layout becomes a support fragment. */
  @Override
  public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
    if (!"fragment".equals(name)) return super.onCreateView(parent, name, context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
    String className = a.getString(0);
    // Reads only android:name and android:id and checks neither; the support library also reads
    // class and tag, and throws without an id, tag or parent id.
    int id = a.getResourceId(1, View.NO_ID);
    a.recycle();
    Fragment fragment;
    try {
      fragment = (Fragment) Class.forName(className, true, getClassLoader()).getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Unable to instantiate fragment " + className, e);
    }
    fragment.mContainerId = id;
    return mFragments.addFromLayout(fragment, (ViewGroup) parent);
  }

  @Override
  public boolean onCreatePanelMenu(int featureId, Menu menu) {
    boolean show = super.onCreatePanelMenu(featureId, menu);
    if (featureId == Window.FEATURE_OPTIONS_PANEL) {
      show |= mFragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
    }
    return show;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    if (super.onMenuItemSelected(featureId, item)) return true;
    return featureId == Window.FEATURE_OPTIONS_PANEL && mFragments.dispatchOptionsItemSelected(item);
  }

  void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
    mPermissionFragment = fragment;
    // Upper bits are dropped silently, where the support library throws IllegalArgumentException;
    // a second request before an answer replaces the first fragment.
    requestPermissions(permissions, FRAGMENT_REQUEST | (requestCode & 0xffff));
  }

  /** Hands the answer to a fragment's request on to that fragment. */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if ((requestCode & FRAGMENT_REQUEST) != 0 && mPermissionFragment != null) {
      Fragment fragment = mPermissionFragment;
      mPermissionFragment = null;
      fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
    }
  }
}
