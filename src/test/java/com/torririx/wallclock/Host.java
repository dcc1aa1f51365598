package com.torririx.wallclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the wallpaper host's part: creates the service's engine, gives it a 720x1280 surface and
 * makes it visible; draws a frame with drawTime, since Robolectric's surface gives no canvas.
 */
class Host
{
	static final int WIDTH = 720, HEIGHT = 1280;

	static Wallpaper.WallpaperEngine start()
	{
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) Robolectric.setupService(Wallpaper.class).onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static Frame draw(Wallpaper.WallpaperEngine engine)
	{
		Frame frame = new Frame(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		engine.drawTime(frame);
		return frame;
	}

	/** A canvas over a bitmap that also keeps each text drawn, with its baseline and paint. */
	static class Frame extends Canvas
	{
		final Bitmap bitmap;
		final List<String> texts = new ArrayList<>();
		final List<Float> baselines = new ArrayList<>();
		final List<Paint> paints = new ArrayList<>();

		Frame(Bitmap bitmap)
		{
			super(bitmap);
			this.bitmap = bitmap;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint)
		{
			texts.add(text);
			baselines.add(y);
			paints.add(new Paint(paint));
			super.drawText(text, x, y, paint);
		}

		float baseline(String text)
		{
			return baselines.get(texts.indexOf(text));
		}
	}
}
