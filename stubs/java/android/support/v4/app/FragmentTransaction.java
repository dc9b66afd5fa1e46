// Stand-in for the support library's FragmentTransaction: the add/replace/remove steps that commit() hands to the FragmentManager.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
  private final FragmentManager mManager;
  private final ArrayList<Runnable> mOps = new ArrayList<>();

  FragmentTransaction(FragmentManager manager) {
    mManager = manager;
  }

  public FragmentTransaction add(Fragment fragment, String tag) {
    fragment.mTag = tag;
    mOps.add(() -> mManager.addFragment(fragment));
    return this;
  }

  /** Removes the fragments in the container, then adds this one. */
  public FragmentTransaction replace(int containerId, Fragment fragment) {
    fragment.mContainerId = containerId;
    mOps.add(() -> {
      for (Fragment old : new ArrayList<>(mManager.mAdded)) {
        if (old.mContainerId == containerId && old != fragment) mManager.removeFragment(old);
      }
      mManager.addFragment(fragment);
    });
    return this;
  }

  public FragmentTransaction remove(Fragment fragment) {
    mOps.add(() -> mManager.removeFragment(fragment));
    return this;
  }

  public int commit() {
    // A second commit is not refused here; the library throws.
    mManager.enqueue(mOps);
    return -1;
  }
}
