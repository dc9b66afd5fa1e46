// Stand-in for the support library's DialogFragment: a fragment that shows the Dialog from onCreateDialog while it is started.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
  private Dialog mDialog;
  private boolean mCancelable = true;
  private boolean mDismissed = true;

  public void show(FragmentManager manager, String tag) {
    mDismissed = false;
    manager.beginTransaction().add(this, tag).commit();
  }

  /** Closes the dialog and removes the fragment. */
  public void dismiss() {
    if (mDismissed) return;
    mDismissed = true;
    if (mDialog != null) mDialog.dismiss();
    if (mFragmentManager != null) mFragmentManager.beginTransaction().remove(this).commit();
  }

  public Dialog getDialog() {
    return mDialog;
  }

  public void setCancelable(boolean cancelable) {
    mCancelable = cancelable;
    if (mDialog != null) mDialog.setCancelable(cancelable);
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new Dialog(getActivity());
  }

  /** The dialog is created here, before onCreateView, as the support library does. */
  @Override
  public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
    mDialog = onCreateDialog(savedInstanceState);
    return LayoutInflater.from(mDialog.getContext());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The fragment's own view never becomes the dialog's content here, unlike the support library,
    // which sets getView() as the content view.
    mDialog.setOwnerActivity(getActivity());
    mDialog.setCancelable(mCancelable);
    mDialog.setOnDismissListener(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    mDialog.show();
  }

  @Override
  public void onStop() {
    super.onStop();
    mDialog.hide();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mDismissed = true;
    mDialog.dismiss();
    mDialog = null;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    dismiss();
  }
}
