// Stand-in for the support library's Preference: one row (title and summary) of a PreferenceFragmentCompat.
package android.support.v7.preference;

import android.widget.TextView;

public class Preference {

  public interface OnPreferenceClickListener {
    boolean onPreferenceClick(Preference preference);
  }

  final String mKey;
  final CharSequence mTitle;
  CharSequence mSummary;
  private OnPreferenceClickListener mClickListener;
  TextView mSummaryView;

  Preference(String key, CharSequence title, CharSequence summary) {
    mKey = key;
    mTitle = title;
    mSummary = summary;
  }


  public void setSummary(CharSequence summary) {
    mSummary = summary;
    if (mSummaryView != null) mSummaryView.setText(summary);
  }

  public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
    mClickListener = listener;
  }

  void performClick() {
    // The listener's result is ignored; in the support library, false lets the click go on.
    if (mClickListener != null) mClickListener.onPreferenceClick(this);
  }
}
