// Stand-in for the support library's AlertDialog: the framework's android.app.AlertDialog, filled in by the Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

  protected AlertDialog(Context context) {
    super(context);
  }

  public static class Builder {
    private final Context mContext;
    private CharSequence mMessage;
    private View mView;
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public Builder(Context context) {
      mContext = context;
    }

    public Builder setMessage(CharSequence message) {
      mMessage = message;
      return this;
    }

    public Builder setView(View view) {
      mView = view;
      return this;
    }

    public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      return setPositiveButton(mContext.getText(textId), listener);
    }

    public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      mPositiveText = text;
      mPositiveListener = listener;
      return this;
    }

    public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      mNegativeText = text;
      mNegativeListener = listener;
      return this;
    }

    public AlertDialog create() {
      AlertDialog dialog = new AlertDialog(mContext);
      if (mMessage != null) dialog.setMessage(mMessage);
      if (mView != null) dialog.setView(mView);
      if (mPositiveText != null) dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
      if (mNegativeText != null) dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
      return dialog;
    }
  }
}
