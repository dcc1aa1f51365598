/*
 * Robolectric tests that start the wallpaper engine through Host and write settings straight into
 * the shared preferences from the application context. They read what was drawn from Host's
 * recording frame. The time is the first text drawn; the other lines follow in the order the
 * assertions fix: am/pm, network name, battery, date, alarm. Before Host.start, tests set the
 * system state the engine reads: a sticky battery broadcast, the alarm setting and the wifi
 * connection.
 */
package com.torririx.wallclock;

import static java.util.Map.entry;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs()
	{
		// Same name and mode that the settings screen uses, so edits here are what the engine
		// reads.
		return app.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void engineStartFillsTheSettingsDefaults()
	{
		Host.start();
		// The map must hold exactly these thirteen entries, so starting the engine writes every
		// default and nothing else; colours are stored as ARGB ints.
		assertEquals(Map.ofEntries(entry("24h", true), entry("ampm", false), entry("long_date", false),
				entry("display_date", true), entry("push_date", false), entry("display_alarm", false),
				entry("display_battery", true), entry("drop_shadow", false), entry("scale", 25),
				entry("position", 0), entry("display_wifi", "Always"), entry("color_text", 0xff808080),
				entry("color_back", 0xff000000)), prefs().getAll());
	}

	@Test
	public void clockFaceFollowsFormatColoursScalePositionAndShadow()
	{
		// A time zone in which it is 15 o'clock now tells the 24h and 12h formats apart.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// For example, at 09 UTC the offset is (15 - 9) * 3600000 = 21600000 ms, six hours ahead,
		// so the local hour is 15.
		TimeZone.setDefault(new SimpleTimeZone((15 - hour) * 3600000, "15h"));
		Wallpaper.WallpaperEngine engine = Host.start();
		prefs().edit().putInt("scale", 10).putInt("color_text", Color.GREEN).putInt("color_back", Color.BLUE).commit();
		Host.Frame frame = Host.draw(engine);
		assertTrue(frame.texts.get(0), frame.texts.get(0).startsWith("15:"));
		assertEquals(Color.GREEN, frame.paints.get(0).getColor());
		// Scale 10 on a 1280-pixel-high surface gives a text size of 128, so scale is a percentage
		// of the surface height.
		assertEquals(Host.HEIGHT / 10, frame.paints.get(0).getTextSize(), 0);
		// The bottom-left pixel lies below the text and shows the background colour.
		assertEquals(Color.BLUE, frame.bitmap.getPixel(0, Host.HEIGHT - 1));
		assertEquals(0, frame.paints.get(0).getShadowLayerRadius(), 0);
		float top = frame.baselines.get(0);

		prefs().edit().putBoolean("24h", false).putInt("position", 100).putBoolean("drop_shadow", true).commit();
		frame = Host.draw(engine);
		// The 12-hour format pads the hour to two digits, so 15 o'clock becomes "03".
		assertTrue(frame.texts.get(0), frame.texts.get(0).startsWith("03:"));
		assertTrue(frame.baselines.get(0) > top + Host.HEIGHT / 2);
		// The shadow takes the background colour, blue here.
		assertEquals(Color.BLUE, frame.paints.get(0).getShadowLayerColor());
	}

	@Test
	public void linesShowAmPmWifiBatteryDateAndAlarm()
	{
		// A sticky broadcast sent before start is delivered when the engine registers; level 45 of
		// scale 50 is drawn as 90%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:00");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Wallpaper.WallpaperEngine engine = Host.start();
		prefs().edit().putBoolean("ampm", true).putBoolean("long_date", true).putBoolean("display_alarm", true).commit();

		// subList skips the time at index 0; long_date switches to full day and month names.
		assertEquals(List.of(new SimpleDateFormat("aa").format(new Date()), wifi.getSSID(), "90%",
				new SimpleDateFormat("EEEE, dd MMMM").format(new Date()), "\u23F0Mon 07:00"),
				Host.draw(engine).texts.subList(1, 6));

		prefs().edit().putString("display_wifi", "Never").commit();
		assertFalse(Host.draw(engine).texts.contains(wifi.getSSID()));
	}

	@Test
	public void linesWithoutBatteryNetworkOrAlarm()
	{
		Wallpaper.WallpaperEngine engine = Host.start();
		// The alarm line is on, but with no alarm setting stored nothing is drawn for it.
		prefs().edit().putBoolean("display_alarm", true).commit();
		String date = new SimpleDateFormat("E, dd MMM").format(new Date());
		// "<unknown ssid>" counts as no name: Always draws "N/A", like the battery before a broadcast.
		Host.Frame frame = Host.draw(engine);
		assertEquals(List.of("N/A", "N/A", date), frame.texts.subList(1, frame.texts.size()));
		// With push_date off, the date shares its baseline with the first line after the time,
		// here the network "N/A".
		assertEquals(frame.baselines.get(1), frame.baseline(date), 0);

		prefs().edit().putString("display_wifi", "WhenConnected").putBoolean("push_date", true).commit();
		frame = Host.draw(engine);
		assertEquals(List.of("N/A", date), frame.texts.subList(1, frame.texts.size()));
		// WhenConnected drops the network line, so baseline("N/A") is now the battery's, and
		// push_date moves the date below it.
		assertTrue(frame.baseline(date) > frame.baseline("N/A"));
	}

	@Test
	public void backgroundImagePansWithOffsetAndUnreadableFileDropsIt() throws Exception
	{
		Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// The image is red on its left half and blue on its right half.
		new Canvas(image).drawRect(200, 0, 400, 200, blue);
		try (OutputStream out = app.openFileOutput("bg.png", Context.MODE_PRIVATE))
		{
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Wallpaper.WallpaperEngine engine = Host.start();
		prefs().edit().putString(Wallpaper.BG_IMAGE, "bg.png").commit();

		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		assertEquals(Color.RED, Host.draw(engine).bitmap.getPixel(Host.WIDTH / 2, Host.HEIGHT - 1));
		engine.onOffsetsChanged(1, 0, 0, 0, 0, 0);
		// The centre column shows red at x offset 0 and blue at 1, so the offset pans across the
		// image.
		assertEquals(Color.BLUE, Host.draw(engine).bitmap.getPixel(Host.WIDTH / 2, Host.HEIGHT - 1));

		prefs().edit().putString(Wallpaper.BG_IMAGE, "missing.png").commit();
		// A file name that cannot be opened leaves the default black background.
		assertEquals(Color.BLACK, Host.draw(engine).bitmap.getPixel(Host.WIDTH / 2, Host.HEIGHT - 1));
	}

	@Test
	public void redrawsEachMinuteOnlyWhileVisibleAndDestroyUnregisters()
	{
		Wallpaper.WallpaperEngine engine = Host.start();
		long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		// The first redraw is scheduled within 60050 ms, a minute plus 50 ms of slack.
		assertTrue("next draw in " + delay, delay > 0 && delay <= 60050);
		// Later redraws (an offset change, a battery broadcast) schedule none once hidden.
		engine.onVisibilityChanged(false);
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		// Duration.ZERO means nothing is scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED), wifi = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		app.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		// After the surface is destroyed, neither the visibility change nor a battery broadcast
		// leaves a redraw pending.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// Receivers for battery and wifi state stay registered until onDestroy removes both.
		assertTrue(shadowOf(app).hasReceiverForIntent(battery) && shadowOf(app).hasReceiverForIntent(wifi));
		engine.onDestroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(battery) || shadowOf(app).hasReceiverForIntent(wifi));
	}
}
