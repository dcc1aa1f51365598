/*
 * Draws a frame of the wallpaper engine and the settings activity's window into bitmaps, then
 * saves each one as a PNG at a path relative to the working directory.
 */
package com.torririx.wallclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (mvn -q test -Dtest=Launch): Robolectric hosts the wallpaper, one frame of it goes to
 * target/wallpaper.png, and the settings screen's window to target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch
{
	@Test
	public void start() throws Exception
	{
		save(Host.draw(Host.start()).bitmap, "target/wallpaper.png");

		// setupActivity runs the activity through resume, so the decor view is laid out on the
		// qualifiers' 360x640 dp screen, which is 720x1280 pixels at xhdpi.
		View window = Robolectric.setupActivity(ClockSettings.class).getWindow().getDecorView();
		Bitmap settings = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(settings));
		save(settings, "target/settings.png");
	}

	private static void save(Bitmap bitmap, String path) throws Exception
	{
		// FileOutputStream does not create directories, so target must already exist.
		try (OutputStream out = new FileOutputStream(path))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + new File(path).getAbsolutePath());
	}
}
