// Stand-in for the support library's Fragment: a piece of a FragmentActivity's screen, driven by its FragmentManager.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
  static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

  int mState = INITIALIZING;
  FragmentActivity mActivity;
  FragmentManager mFragmentManager;
  Bundle mArguments;
  String mTag;
  int mContainerId;
  boolean mFromLayout;
  boolean mHasMenu;
  View mView;

  public void setArguments(Bundle args) { mArguments = args; }
  public final Bundle getArguments() { return mArguments; }
  public final FragmentActivity getActivity() { return mActivity; }
  public Context getContext() { return mActivity; }
  public final FragmentManager getFragmentManager() { return mFragmentManager; }
  public final String getTag() { return mTag; }

  public void setHasOptionsMenu(boolean hasMenu) {
    if (mHasMenu != hasMenu) {
      mHasMenu = hasMenu;
      if (mActivity != null) mActivity.invalidateOptionsMenu();
    }
  }

  /** The support library's form with a saved-state argument; the host's inflater. */
  public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
    return mActivity.getLayoutInflater();
  }

  /** The result comes back to {@link #onRequestPermissionsResult} of this fragment. */
  public final void requestPermissions(String[] permissions, int requestCode) {
    mActivity.requestPermissionsFromFragment(this, permissions, requestCode);
  }

  /**
   * Nothing checks that overrides call super, unlike the support library, which throws
   * SuperNotCalledException for lifecycle callbacks such as these.
   */
  public void onAttach(Context context) {}
  public void onCreate(Bundle savedInstanceState) {}
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
  public void onActivityCreated(Bundle savedInstanceState) {}
  public void onStart() {}
  public void onResume() {}
  public void onPause() {}
  public void onStop() {}
  public void onDestroyView() {}
  public void onDestroy() {}
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}
  public boolean onOptionsItemSelected(MenuItem item) { return false; }
}
