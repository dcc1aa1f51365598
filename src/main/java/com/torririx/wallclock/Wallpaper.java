/*
 * Live wallpaper that paints a clock: the time in a bundled bold font, then smaller lines for
 * AM/PM, Wi-Fi network name, battery percent, date and next alarm, all laid out from settings in
 * the cube2settings preferences. Each engine repaints through drawFrame, which is called on
 * visibility, surface size, scroll offset, preference, battery and Wi-Fi events. While the engine
 * is visible, drawFrame reschedules itself through a Handler to fire just after each minute turns.
 * An optional background bitmap decoded from an app-private file lives in static fields, so all
 * engines of the service share one image. The receivers and preference listener registered in the
 * engine constructor are released in the engine's onDestroy.
 */
package com.torririx.wallclock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Wallpaper extends WallpaperService {

	/**
	 * Name of the preference file that every read here uses; the engine constructor fills missing
	 * keys in it from the clock_settings XML.
	 */
	public static final String SHARED_PREFS_NAME="cube2settings";
	/**
	 * Key holding the name of an app-private file used as the background image.
	 */
	public static final String BG_IMAGE="bg_image";

	/**
	 * Static, so the decoded bitmap and its file name are shared by every engine the service
	 * creates; updateBGImage keeps the two in step.
	 */
	private static Bitmap m_bgimg = null;
	private static String m_imgname = null;
	
	public void onCreate() {
		super.onCreate();
	}
	
	@SuppressLint("SimpleDateFormat")
	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		/**
		 * Bound to the looper of the thread that builds the engine; mDraw posted to it runs
		 * drawFrame there.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mDraw = new Runnable()
		{
			public void run() {  drawFrame();  }
		};
		/**
		 * Set by onVisibilityChanged and cleared when the surface is destroyed; drawFrame
		 * schedules the next tick only while it is true.
		 */
		private boolean mVisible;
		private BroadcastReceiver mBatteryReceiver;
		private BroadcastReceiver mWiFiReceiver;
		/**
		 * Half the surface width, set in onSurfaceChanged; drawTime translates the canvas by it so
		 * that text is placed around x = 0.
		 */
		private float mCenterX;
		private SharedPreferences mPrefs;
		private Typeface mFontBold;

		/**
		 * Prepended to the next-alarm text in drawTime.
		 */
		private static final String sAlarmClockIconCode = "\u23F0";

		//  Offset for bg image   
		private float m_offset = 0.5f;

		/**
		 * Latest values from the battery broadcast; a level of -1 means none has arrived yet,
		 * which getBatteryLevel shows as N/A.
		 */
		private class BatteryStats
		{
			int scale = -1, level = -1, voltage = -1, temp = -1;
		}
	    
		BatteryStats mBattery = new BatteryStats();

		WallpaperEngine()
		{
			super();
			
			// Writes XML defaults only for keys not yet set, so later getInt and getBoolean calls
			// see them without overwriting user choices.
			PreferenceManager.setDefaultValues(Wallpaper.this, SHARED_PREFS_NAME, Context.MODE_PRIVATE, R.xml.clock_settings, false);	        
	        mPrefs = Wallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
	        mPrefs.registerOnSharedPreferenceChangeListener(this);
	        // Called with a null key so the background is loaded and a first frame attempted;
	        // drawFrame skips painting when no canvas can be locked.
	        onSharedPreferenceChanged(mPrefs, null);
	        
			AssetManager am=Wallpaper.this.getAssets();
	    	mFontBold=Typeface.createFromAsset(am,"Roboto-BoldCondensed.ttf"); 

	        mBatteryReceiver = new BroadcastReceiver()
			{
				public void onReceive(Context context, Intent intent)
				{
				    mBattery.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				    mBattery.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				    mBattery.temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
				    mBattery.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
				    onBatteryUpdated();
				}
			};
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state arrives right
			// after registering, and every update repaints.
			Wallpaper.this.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			mWiFiReceiver = new BroadcastReceiver()
			{
				// All three Wi-Fi actions lead to a repaint, keeping the shown network name
				// current.
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
						handleNetworkStateChanged(intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
					else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
						handleSupplicantConnectionChanged(intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
					else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
						handleWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
				}
			};
			IntentFilter filter=new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			Wallpaper.this.registerReceiver(mWiFiReceiver,filter);

			updateBGImage(mPrefs);
		}
		
		/// Get AM/PM
		private String getAMPM()
		{
			// The "aa" pattern gives the default-locale AM/PM marker for the current time.
			SimpleDateFormat sdf = new SimpleDateFormat("aa");
			return sdf.format(new Date());
		}

		/// Get Battery Level
		private String getBatteryLevel()
		{
			// Converts the raw level to a percentage of scale; e.g. level 45 on scale 50 gives
			// 90%.
			if (mBattery.level != -1)
			    return new StringBuilder().append((mBattery.level * 100) / mBattery.scale).append("%").toString();
			return "N/A";
		}

		/// Get Date
		private String getDateAndWeekDay()
		{
			// Reads long_date on every call: true gives full weekday and month names, false the
			// short forms.
			String sFormat = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
												.getBoolean("long_date", false) ? "EEEE, dd MMMM" : "E, dd MMM";
			SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
			return sdf.format(new Date());
		}

		/// Get Next Alarm
		private String getNextAlarm()
		{
			// drawTime draws nothing when this setting is null or empty.
			return Settings.System.getString(Wallpaper.this.getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
		}

		/// Get Time
		private String getTime()
		{
			// 24h defaults to true; the 12-hour pattern carries no marker, which drawTime adds
			// separately when ampm is on.
			String sFormat = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
														.getBoolean("24h", true) ? "HH:mm" : "hh:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
			return sdf.format(new Date());
		}

		/// Get WiFi SSID
		private String getWiFiSSID(boolean bOnlyWhenConnected)
		{
			// A null SSID, or the unknown-SSID placeholder the platform reports, counts as no
			// network.
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wifiManager.getConnectionInfo();
			if (wi != null)
			{
				String str = wi.getSSID();
				if (str != null && !str.equalsIgnoreCase("<unknown ssid>"))
					return str;
			}
			// An empty result makes drawTime skip the line, so WhenConnected hides it, while
			// Always shows N/A.
			return bOnlyWhenConnected ? "" : "N/A";
		}

		private void updateBGImage(SharedPreferences p_prefs)
		{
			// A null name drops the shared bitmap. A name loads its file only when no bitmap is
			// loaded or the recorded name differs, so repeat calls with the same name reuse the
			// decoded image.
			String filename = p_prefs.getString(BG_IMAGE, null);
			if (filename == null)
			{
				m_imgname = null;
				if (m_bgimg != null)
				{
					m_bgimg.recycle();
					m_bgimg = null;
				}
			}
			else
			{
				if ((m_bgimg == null) || ((m_imgname != null) && (!m_imgname.equals(filename)) ) )
				{
					try
					{
						// Any failure while opening or decoding resets both fields, so the next
						// call tries again; decodeStream returning null also leaves m_bgimg null
						// and triggers a retry.
						m_imgname = filename;
						if (m_bgimg != null)
							m_bgimg.recycle();
						FileInputStream in = Wallpaper.this.openFileInput( m_imgname );
						m_bgimg = BitmapFactory.decodeStream( in );
						in.close();
					} catch (Exception e) {
						m_bgimg = null;
						m_imgname = null;
						e.printStackTrace();
					}
				}    
			}
		}

		void drawFrame()
		{
			// lockCanvas can return null, for example before a surface exists, and then nothing is
			// painted or posted; the finally block still posts a locked canvas if drawing throws.
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try
			{
				c = holder.lockCanvas();
				if (c != null)
				    drawTime(c);
			} 
			finally
			{
				if (c != null) 
					holder.unlockCanvasAndPost(c);
			}
			// drawFrame is called from many events, so any pending tick is dropped first to keep
			// at most one scheduled.
			mHandler.removeCallbacks(mDraw);
			
			// Delay to just past the next minute: at 42 seconds it is 18 * 1000 + 50 = 18050 ms.
			if (mVisible)
				mHandler.postDelayed(mDraw, (60 - (new Date().getSeconds())) * 1000 + 50);
		}

		void drawTime(Canvas canvas)
		{
			SharedPreferences prefs = Wallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

			// A 25 dp top margin in pixels, e.g. 50 at density 2.0.
			int marginY = (int) Math.ceil(25 * Wallpaper.this.getResources().getDisplayMetrics().density);
			// The clock height is the scale percentage of the canvas height, and the small lines
			// are 4/30 of it: height 1000 at scale 25 gives 250 and 33.
			int fontSize = canvas.getHeight() * prefs.getInt("scale", 25) / 100;
			int fontSizePostfix = (fontSize * 4) / 30;
			int colorText = prefs.getInt("color_text", 0xFF808080);
			int colorBack = prefs.getInt("color_back", 0xFF000000);
		    
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(colorText);

			if (prefs.getBoolean("drop_shadow", false))
				paint.setShadowLayer(5, 5, 5, colorBack);

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(fontSize);
			paint.setTypeface(mFontBold);
			paint.setFakeBoldText(true);

			Rect bounds = new Rect();
			paint.getTextBounds("00:00", 0, 5, bounds);
			// A "00:00" wider than the canvas is scaled by the ratio: canvas 720 and text 900 turn
			// 250 into 200, with small lines of 26. The bounds are then measured again, since
			// later x positions use their width.
			if (bounds.width() > canvas.getWidth())
			{
				fontSize = (canvas.getWidth() * fontSize) / bounds.width();
				fontSizePostfix = (fontSize * 4) / 30;

				paint.setTextSize(fontSize);
				paint.getTextBounds("00:00", 0, 5, bounds);
			}

			// bounds.top is negative (above the baseline), so the time's baseline falls one glyph
			// height below the top margin.
			int timeOffsetY = - bounds.top + marginY + 5;
			int canvasWidth = canvas.getWidth();
			// Room left below the clock and one small line. The position preference moves the
			// block down by that percentage of it, e.g. 50 moves it half way. A pushed date and
			// the alarm line each take one more small line from it.
			int spareHeight = canvas.getHeight() - timeOffsetY - fontSizePostfix - 5;

			boolean showDate = prefs.getBoolean("display_date", true);
			boolean moveDatePostfix = showDate && prefs.getBoolean("push_date", false);
			boolean showAlarm = prefs.getBoolean("display_alarm", false);
			if (showDate && moveDatePostfix)
				spareHeight -= fontSizePostfix + 5;

			timeOffsetY += ((showAlarm ? (spareHeight - fontSizePostfix) : spareHeight) * prefs.getInt("position", 0)) / 100;

			canvas.save();
			// Painted first, so the image covers it when one is loaded; the shadow uses the same
			// color.
			canvas.drawColor(colorBack);

			if (m_bgimg != null)
			{
				// Get the image dimensions
				int bgimgWidth = m_bgimg.getWidth(), bgimgHeight = m_bgimg.getHeight();

				// Calculate the Bitmap crop Rectangle
				Rect cropRect = new Rect(0,0,0,bgimgHeight);
				// Crops a slice with the canvas aspect ratio from the image's full height and
				// slides it by the scroll offset. A 2000x1000 image on a 720x1280 canvas gives
				// scale 0.78125 and a slice 562.5 pixels wide; offset 0.5 places it at columns 718
				// to 1280.
				float scaleFactor = ((float) bgimgHeight) / canvas.getHeight();  
				float skipPixels = bgimgWidth - (canvasWidth * scaleFactor);
				float bgImgOffset = m_offset * skipPixels;
				cropRect.left = (int) bgImgOffset;
				cropRect.right = (int) (cropRect.left + (canvasWidth * scaleFactor));

				RectF screenDimensions = new RectF(0, 0, canvasWidth, canvas.getHeight());

				canvas.drawBitmap(m_bgimg, cropRect, screenDimensions, null);
			}

			// From here x = 0 is the screen center, so centered lines need no x offset, and the
			// SSID and battery sit at the left and right edges of the "00:00" width.
			canvas.translate(mCenterX, 0);
			canvas.drawText(getTime(), 0, timeOffsetY, paint);
			// Metrics of the large font, kept to place the AM/PM marker against the time's ascent
			// after the paint switches to the small size.
			Paint.FontMetrics fontMetricsClear = paint.getFontMetrics();

			// The typeface is reset only on API 14 and above; on older versions the small lines
			// keep the bundled font, without fake bold.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				paint.setTypeface(null);
			paint.setFakeBoldText(false);
			paint.setTextSize(fontSizePostfix);

			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			if (prefs.getBoolean("ampm", false))
				canvas.drawText(getAMPM(), 0, timeOffsetY + fontMetricsClear.ascent - fontMetrics.top - fontMetrics.top, paint);

			// Baseline of the SSID and battery line, one small line plus 5 px below the time.
			timeOffsetY += fontSizePostfix + 5;
			// Never skips the Wi-Fi lookup entirely; WhenConnected passes true so that no network
			// yields an empty string.
			String displayWiFi = prefs.getString("display_wifi", "Always");				
			if (!displayWiFi.equals("Never"))
			{
				String ssid = getWiFiSSID(displayWiFi.equals("WhenConnected"));
				if (ssid.length() > 0)
				{
					// Alignment carries over to later lines, which is why the date and alarm set
					// CENTER again before drawing.
					paint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(ssid, -bounds.width() / 2, timeOffsetY, paint);
				}
			}
		    
			if (prefs.getBoolean("display_battery", true))
			{
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(getBatteryLevel(), bounds.width() / 2, timeOffsetY, paint);
			}
		    
			if (showDate)
			{
				paint.setTextAlign(Paint.Align.CENTER);
				// With push_date the date drops one small line onto its own row; otherwise it
				// shares the SSID and battery baseline, centered between them.
				if (moveDatePostfix)
					timeOffsetY += fontSizePostfix;
				canvas.drawText(getDateAndWeekDay(), 0, timeOffsetY, paint);
			}
		    
			if (showAlarm)
			{
				String alarm = getNextAlarm();
				paint.setTextAlign(Paint.Align.CENTER);
				// The alarm goes one small line below the date's baseline.
				if (alarm != null && alarm.length() != 0)
					canvas.drawText(sAlarmClockIconCode + alarm, 0, timeOffsetY + fontSizePostfix, paint);
			}
		    
			// Undoes the translation to the center, so the next frame starts from the canvas
			// origin.
			canvas.restore();
		}
		
        /**
         * All three Wi-Fi handlers ignore their argument and only repaint.
         */
        protected void handleNetworkStateChanged(NetworkInfo networkInfo) {        	
    		drawFrame();
	    }

	    protected void handleSupplicantConnectionChanged(boolean connected) {        	        		
    		drawFrame();
	    }

		protected void handleWifiStateChanged(int state) {        	        		
    		drawFrame();
		}
	    
		protected void onBatteryUpdated()
		{
			drawFrame();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy()	{
			super.onDestroy();
			// The receivers were registered on the service context in the constructor, so they are
			// unregistered here together with the preference listener and any pending tick.
			Wallpaper.this.unregisterReceiver(mBatteryReceiver);
			Wallpaper.this.unregisterReceiver(mWiFiReceiver);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDraw);
		}

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
        		float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
        {
        	// xOffset runs from 0 to 1 across launcher pages; drawTime uses it to slide the
        	// background crop.
        	m_offset = xOffset;
            drawFrame();
        }

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			// A null key (the constructor's call) or a bg_image change reloads the background;
			// every change repaints.
			if (key == null || key.equals(BG_IMAGE))
				updateBGImage(prefs);
			drawFrame();
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			// Until this first runs the center is 0, so text drawn earlier is centered on the left
			// edge.
			mCenterX = (float) width / 2;
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			// Stops the minute ticks, since no surface is left to draw on.
			mVisible = false;
			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// A hidden engine drops its pending tick; becoming visible repaints at once, which
			// also restarts the schedule.
			mVisible = visible;
			if (visible)
				drawFrame();
			else
				mHandler.removeCallbacks(mDraw);
		}
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine registers its own receivers and listener, while the background bitmap stays
		// shared through the static fields.
		return new WallpaperEngine();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
