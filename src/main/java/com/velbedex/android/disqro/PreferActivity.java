/*
 * Shows the preference screen from R.xml.preference and wires four of its entries to clean-up
 * actions that run as soon as they are tapped. onCreate reads the company-name setting and the
 * theme from TDPrefer once. finish reads both again and compares the two reads. need_reset is the
 * only flag set by an action; it goes back in the result.
 */
package com.velbedex.android.disqro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.SearchRecentSuggestions;

/**
 * The settings screen. It always hands back a result Intent: need_reset after the downloaded list
 * was cleared, need_reset_cname when the company-name setting changed, need_refresh_theme when
 * the theme changed.
 */
public class PreferActivity extends PreferenceActivity {

	private TDPrefer tdpre;
	private boolean need_reset = false;
	private boolean first_cname;
	private int first_theme;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		tdpre = new TDPrefer(this);
		// setTheme has to run before super.onCreate so that the stored theme applies when the
		// window is built.
		setTheme(tdpre.getTheme());
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		// This read is what finish compares against. Switching the setting off and on again during
		// one visit therefore reports no change.
		first_cname = tdpre.needCname();
		first_theme = tdpre.getTheme();

		setAction(R.string.prefer_reset, new Runnable() {
			public void run() {
				new TDDatabase(PreferActivity.this).cleanCache();
				need_reset = true;
			}
		});
		setAction(R.string.prefer_clear_search, new Runnable() {
			public void run() {
				new SearchRecentSuggestions(PreferActivity.this, TDSearchSuggestionProvider.AUTHORITY,
						TDSearchSuggestionProvider.MODE).clearHistory();
			}
		});
		setAction(R.string.prefer_clear_list, new Runnable() {
			public void run() {
				tdpre.clearMylists();
			}
		});
		setAction(R.string.prefer_clear_mark, new Runnable() {
			public void run() {
				new TDDatabase(PreferActivity.this).cleanMark();
			}
		});
	}

	/**
	 * The key is the string resource's text, and findPreference returns null when R.xml.preference
	 * has no preference with that key. Each key passed here must exist in that XML. Returning true
	 * tells the framework that the click was handled.
	 */
	private void setAction(int key, final Runnable action) {
		findPreference(getString(key)).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				action.run();
				return true;
			}
		});
	}

	@Override
	public void finish() {
		// setResult must come before super.finish, which is what delivers the result to the
		// caller.
		Intent data = new Intent();
		data.putExtra("need_reset", need_reset);
		data.putExtra("need_reset_cname", first_cname != tdpre.needCname());
		data.putExtra("need_refresh_theme", first_theme != tdpre.getTheme());
		setResult(RESULT_OK, data);
		super.finish();
	}
}
