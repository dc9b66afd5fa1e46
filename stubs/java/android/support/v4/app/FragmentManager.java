// Stand-in for the support library's FragmentManager: adds and removes the fragments of one FragmentActivity and moves them through its lifecycle.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
  final FragmentActivity mActivity;
  final ArrayList<Fragment> mAdded = new ArrayList<>();
  private final ArrayList<Runnable> mPending = new ArrayList<>();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final Runnable mExec = this::executePendingTransactions;
  private int mCurState = Fragment.INITIALIZING;
  private boolean mExecuting;

  FragmentManager(FragmentActivity activity) {
    mActivity = activity;
  }

  public FragmentTransaction beginTransaction() {
    return new FragmentTransaction(this);
  }

  /** Commits run on the main looper, or here, or when the host starts or resumes. */
  boolean executePendingTransactions() {
    // A nested call returns false without running anything, where the support library throws
    // IllegalStateException for re-entrant execution.
    if (mExecuting || mPending.isEmpty()) return false;
    mExecuting = true;
    try {
      while (!mPending.isEmpty()) mPending.remove(0).run();
    } finally {
      mExecuting = false;
    }
    return true;
  }

  public Fragment findFragmentById(int id) {
    for (int i = mAdded.size() - 1; i >= 0; i--) {
      if (mAdded.get(i).mContainerId == id) return mAdded.get(i);
    }
    return null;
  }

  public Fragment findFragmentByTag(String tag) {
    for (int i = mAdded.size() - 1; i >= 0; i--) {
      if (tag != null && tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
    }
    return null;
  }

  void enqueue(List<Runnable> ops) {
    mPending.addAll(ops);
    mHandler.removeCallbacks(mExec);
    mHandler.post(mExec);
  }

  void addFragment(Fragment f) {
    f.mFragmentManager = this;
    mAdded.add(f);
    moveToState(f, mCurState);
    if (f.mHasMenu) mActivity.invalidateOptionsMenu();
  }

  void removeFragment(Fragment f) {
    if (mAdded.remove(f)) {
      moveToState(f, Fragment.INITIALIZING);
      if (f.mHasMenu) mActivity.invalidateOptionsMenu();
    }
  }

  /** A {@code <fragment>} element of a layout: created at once, its view goes in place of the element. */
  View addFromLayout(Fragment f, ViewGroup parent) {
    f.mFromLayout = true;
    f.mFragmentManager = this;
    mAdded.add(f);
    moveToState(f, Math.min(mCurState, Fragment.CREATED));
    f.mView = f.onCreateView(f.getLayoutInflater(null), parent, null);
    if (f.mView != null) f.mView.setId(f.mContainerId);
    moveToState(f, mCurState);
    return f.mView;
  }

  void dispatch(int state) {
    mCurState = state;
    for (Fragment f : new ArrayList<>(mAdded)) moveToState(f, state);
  }

  private void moveToState(Fragment f, int newState) {
    while (f.mState < newState) {
      switch (f.mState) {
        case Fragment.INITIALIZING:
          f.mActivity = mActivity;
          f.onAttach(mActivity);
          // Saved state is always null here; the support library passes the Bundle saved before
          // recreation.
          f.onCreate(null);
          break;
        case Fragment.CREATED:
          if (!f.mFromLayout) createView(f);
          f.onActivityCreated(null);
          break;
        case Fragment.ACTIVITY_CREATED:
          f.onStart();
          break;
        default:
          f.onResume();
      }
      f.mState++;
    }
    while (f.mState > newState) {
      switch (f.mState) {
        case Fragment.RESUMED:
          f.onPause();
          break;
        case Fragment.STARTED:
          f.onStop();
          break;
        case Fragment.ACTIVITY_CREATED:
          f.onDestroyView();
          if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.mView.getParent()).removeView(f.mView);
          }
          f.mView = null;
          break;
        default:
          f.onDestroy();
          f.mActivity = null;
      }
      f.mState--;
    }
  }

  private void createView(Fragment f) {
    LayoutInflater inflater = f.getLayoutInflater(null);
    // A container id with no matching view leaves the fragment's view unattached, where the
    // support library throws IllegalArgumentException.
    ViewGroup container = f.mContainerId != 0 ? (ViewGroup) mActivity.findViewById(f.mContainerId) : null;
    f.mView = f.onCreateView(inflater, container, null);
    if (f.mView != null && container != null) container.addView(f.mView);
  }

  boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    boolean show = false;
    for (Fragment f : mAdded) {
      if (f.mHasMenu && f.mState >= Fragment.CREATED) {
        f.onCreateOptionsMenu(menu, inflater);
        show = true;
      }
    }
    return show;
  }

  boolean dispatchOptionsItemSelected(MenuItem item) {
    for (Fragment f : mAdded) {
      if (f.mHasMenu && f.mState >= Fragment.CREATED && f.onOptionsItemSelected(item)) return true;
    }
    return false;
  }
}
