/*
 * Builds the settings screen from the settings XML resource and attaches actions to four
 * preferences by key. These show a cache-deletion confirmation dialog, open ExWegActivity, restart
 * InitActivity to update assets, and show a fixed version string as a summary. The default shared
 * preferences are looked up when the preferences are created.
 */
package org.synonor.padlock.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.synonor.padlock.R;
import org.synonor.padlock.ui.exweg.ExWegActivity;
import org.synonor.padlock.ui.init.InitActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class SettingsFragment extends PreferenceFragmentCompat {

	/**
	 * Set only in onCreatePreferences, so subclasses can use it only after that method has run.
	 */
	protected SharedPreferences fPreferences;

    public SettingsFragment() {
    }

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

		fPreferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());

		// The keys must match those in the settings XML, because findPreference searches the
		// hierarchy that was just inflated.
		Preference button = findPreference("pref_clear_cache");
		button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				clearCache();
				// Returning true marks the click as handled.
				return true;
			}
		});

		button = findPreference("pref_exweg_config");
		button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ExWegActivity.start(getActivity());
				return true;
			}
		});

		button = findPreference("pref_update_assets");
		button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				InitActivity.start(getActivity(), true);
				// Returning false lets the preference's default click handling run as well, after
				// the activity has been started.
				return false;
			}
		});

		button = findPreference("pref_version");
		button.setSummary("1.013");
    }

	private void clearCache() {
		// Only shows a confirmation dialog under this tag; nothing is deleted in this method.
		DialogHelper.showDeleteDialog(getActivity(), R.string.txt_dialog_delete_cache, "DIALOG_TAG_DELETE_CACHED_IMAGES");
	}
}
