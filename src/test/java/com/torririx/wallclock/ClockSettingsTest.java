/*
 * Robolectric tests that work the ClockSettings screen as a user would: its checkbox, seek bar
 * view, list, colour dialog and picker results. Each test then checks the result in the stored
 * preferences or in a frame that Host draws. A running engine should pick up changes without a
 * restart, so several tests start it first and draw again after the change.
 */
package com.torririx.wallclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockSettingsTest
{
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own created and
	 * resumed activity.
	 */
	private final ClockSettings settings = Robolectric.setupActivity(ClockSettings.class);
	/**
	 * The store the screen was pointed at in onCreate, which the first test checks by name.
	 */
	private final SharedPreferences prefs = settings.getPreferenceManager().getSharedPreferences();

	@Test
	public void changesReachTheRunningWallpaper()
	{
		assertEquals(Wallpaper.SHARED_PREFS_NAME, settings.getPreferenceManager().getSharedPreferencesName());
		Wallpaper.WallpaperEngine engine = Host.start();
		// WiFi and battery both draw "N/A" here; unchecking the battery leaves one.
		assertEquals(2, Collections.frequency(Host.draw(engine).texts, "N/A"));
		((CheckBoxPreference) settings.findPreference("display_battery")).setChecked(false);
		// The same engine, never restarted, now draws one "N/A", so the checkbox write reached it
		// through the shared preferences.
		assertEquals(1, Collections.frequency(Host.draw(engine).texts, "N/A"));
	}

	@Test
	public void seekBarStoresMinPlusProgressAndHonoursAVeto()
	{
		SeekBarPreference scale = (SeekBarPreference) settings.findPreference("scale");
		// The row is a group whose first child holds the readout as its second child, and whose
		// second child is the bar.
		ViewGroup view = (ViewGroup) scale.getView(null, settings.getListView());
		TextView readout = (TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
		SeekBar bar = (SeekBar) view.getChildAt(1);
		// Stored values are progress plus 10, as the next step shows, so a max of 50 spans 10 to
		// 60 and the default 25 sits at progress 15.
		assertEquals(50, bar.getMax());
		assertEquals("25%", readout.getText().toString());

		bar.setProgress(25);
		assertEquals(35, prefs.getInt("scale", 0));
		// Progress 35 equals the old value 35, yet it is a move to 45.
		bar.setProgress(35);
		assertEquals(45, prefs.getInt("scale", 0));
		assertEquals("45%", readout.getText().toString());

		// A listener returning false vetoes the change: progress 5 would store 15, but the value
		// stays 45 and the bar returns to progress 35, which is 45 minus 10.
		scale.setOnPreferenceChangeListener((preference, value) -> false);
		bar.setProgress(5);
		assertEquals(35, bar.getProgress());
		assertEquals(45, prefs.getInt("scale", 0));
	}

	@Test
	public void seekBarClampsAnXmlDefault()
	{
		SeekBarPreference clamped = new SeekBarPreference(settings,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.defaultValue, "150").build());
		clamped.setKey("clamped");
		// Adding the preference to the screen attaches it, and that is when its default gets
		// written, with 150 stored as 100.
		settings.getPreferenceScreen().addPreference(clamped);
		assertEquals(100, prefs.getInt("clamped", 0));
	}

	@Test
	public void wifiListSummaryIsTheChosenLabel()
	{
		AutoListPreference wifi = (AutoListPreference) settings.findPreference("display_wifi");
		wifi.setValue("WhenConnected");
		// The summary is the label for the chosen value, not the value itself.
		assertEquals("When connected", wifi.getSummary());
	}

	@Test
	public void pickedColourIsWhatTheWallpaperDraws()
	{
		settings.findPreference("color_text").performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The top left corner of the saturation and value square is white.
		long now = SystemClock.uptimeMillis();
		dialog.findViewById(R.id.ambilwarna_viewSatBri).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// paints.get(0) is the paint of the first text drawn, the time, by a freshly started
		// engine reading the saved colour.
		assertEquals(Color.WHITE, Host.draw(Host.start()).paints.get(0).getColor());
	}

	@Test
	public void pickedImageBecomesTheBackgroundAndCancelRemovesIt() throws Exception
	{
		Wallpaper.WallpaperEngine engine = Host.start();
		settings.findPreference(Wallpaper.BG_IMAGE).performClick(settings.getPreferenceScreen());
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A second pick must replace the first, which the wallpaper has already loaded.
		for (int colour : new int[] { Color.RED, Color.BLUE })
		{
			Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			image.eraseColor(colour);
			File picked = new File(settings.getCacheDir(), "picked.png");
			try (OutputStream out = new FileOutputStream(picked))
			{
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The result reaches onActivityResult with a file URI, whose bytes get copied into a
			// private file.
			shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			assertTrue(settings.getFileStreamPath(prefs.getString(Wallpaper.BG_IMAGE, null)).exists());
			// The bottom-left pixel lies below the text, so it shows the image; blue after red
			// shows that the running engine reloaded.
			assertEquals(colour, Host.draw(engine).bitmap.getPixel(0, Host.HEIGHT - 1));
		}

		shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(prefs.contains(Wallpaper.BG_IMAGE));
		// With the image preference removed, the default black background colour shows.
		assertEquals(Color.BLACK, Host.draw(engine).bitmap.getPixel(0, Host.HEIGHT - 1));
	}
}
