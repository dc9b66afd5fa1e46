// Stand-in for the support library's PreferenceFragmentCompat: the preferences of an XML resource as a plain list of rows.
package android.support.v7.preference;

import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public abstract class PreferenceFragmentCompat extends Fragment {
  // sorted by attribute id, as obtainAttributes needs
  private static final int[] ATTRS = {android.R.attr.title, android.R.attr.key, android.R.attr.summary};

  private final ArrayList<Preference> mPreferences = new ArrayList<>();

  public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // rootKey is always null here; the support library takes it from the fragment's arguments.
    onCreatePreferences(savedInstanceState, null);
  }

  /** Every element below the root becomes a row; its android:key, android:title and android:summary are read. */
  public void setPreferencesFromResource(int preferencesResId, String rootKey) {
    // rootKey is not used, nesting is flattened into rows, and values are neither shown nor saved;
    // the support library keeps the tree, roots it at rootKey and persists values.
    mPreferences.clear();
    try (XmlResourceParser parser = getContext().getResources().getXml(preferencesResId)) {
      AttributeSet attrs = Xml.asAttributeSet(parser);
      int type;
      while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
        if (type == XmlPullParser.START_TAG && parser.getDepth() > 1) {
          TypedArray a = getContext().getResources().obtainAttributes(attrs, ATTRS);
          mPreferences.add(new Preference(a.getString(1), a.getText(0), a.getText(2)));
          a.recycle();
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public Preference findPreference(CharSequence key) {
    for (Preference preference : mPreferences) {
      if (key.equals(preference.mKey)) return preference;
    }
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout list = new LinearLayout(getContext());
    list.setOrientation(LinearLayout.VERTICAL);
    for (final Preference preference : mPreferences) {
      View row = inflater.inflate(android.R.layout.simple_list_item_2, list, false);
      ((TextView) row.findViewById(android.R.id.text1)).setText(preference.mTitle);
      preference.mSummaryView = row.findViewById(android.R.id.text2);
      preference.mSummaryView.setText(preference.mSummary);
      row.setOnClickListener(v -> preference.performClick());
      list.addView(row);
    }
    ScrollView scroll = new ScrollView(getContext());
    scroll.addView(list);
    return scroll;
  }
}
