package com.torririx.wallclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Settings screen that the wallpaper picker opens; it stores into the preferences the running
 * wallpaper reads and listens on, and copies a picked background image into a private file.
 */
public class ClockSettings extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Wallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.clock_settings);
		findPreference(Wallpaper.BG_IMAGE).setOnPreferenceClickListener(this);
	}

	public boolean onPreferenceClick(Preference preference)
	{
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		if (resultCode != RESULT_OK)
		{
			// A cancelled pick goes back to the plain background colour.
			prefs.edit().remove(Wallpaper.BG_IMAGE).commit();
			return;
		}
		// The wallpaper reloads only when the name changes, so two names take turns.
		String name = "bg_image_a".equals(prefs.getString(Wallpaper.BG_IMAGE, null)) ? "bg_image_b" : "bg_image_a";
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = openFileOutput(name, MODE_PRIVATE))
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		prefs.edit().putString(Wallpaper.BG_IMAGE, name).commit();
	}
}
