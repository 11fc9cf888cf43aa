/*
 * Shows the preference screen from R.xml.pref in a fragment that replaces the content view. The
 * theme is read from the default shared preferences before super.onCreate, with light as the
 * default.
 */
package jp.gr.java_conf.yamato.android.timetable;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class MainConfigAppCompatActivity extends AppCompatActivity
{
	public static class SettingsFragment extends PreferenceFragmentCompat
	{
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
		{
			// Load the Settings from an XML resource
			addPreferencesFromResource(R.xml.pref);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		setTheme(pref.getString("theme",	"light").equals("dark") ? R.style.AppThemeDark : R.style.AppTheme);
		// BEHIND takes the orientation of the activity beneath it, so this screen matches the one
		// MainActivity chose.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.setElevation(0);
		SettingsFragment prefFm = new SettingsFragment();

		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, prefFm).commit();
	}
}
