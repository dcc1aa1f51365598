package com.torririx.wallclock;

public final class R {
    public static final class array {
        public static final int display_wifi_entries=0x7f060000;
        public static final int display_wifi_entryValues=0x7f060001;
    }
    public static final class attr {
        public static final int maxValue=0x7f010002;
        public static final int minValue=0x7f010001;
        public static final int supportsAlpha=0x7f010000;
    }
    public static final class dimen {
        public static final int ambilwarna_hsvHeight=0x7f050000;
        public static final int ambilwarna_hsvWidth=0x7f050001;
        public static final int ambilwarna_hueWidth=0x7f050002;
        public static final int ambilwarna_spacer=0x7f050003;
    }
    public static final class drawable {
        public static final int ambilwarna_alphacheckered=0x7f020000;
        public static final int ambilwarna_alphacheckered_tiled=0x7f020001;
        public static final int ambilwarna_arrow_down=0x7f020002;
        public static final int ambilwarna_arrow_right=0x7f020003;
        public static final int ambilwarna_cursor=0x7f020004;
        public static final int ambilwarna_hue=0x7f020005;
        public static final int ambilwarna_target=0x7f020006;
        public static final int ic_icon=0x7f020007;
    }
    public static final class id {
        public static final int ambilwarna_alphaCheckered=0x7f090004;
        public static final int ambilwarna_alphaCursor=0x7f090007;
        public static final int ambilwarna_cursor=0x7f090006;
        public static final int ambilwarna_dialogView=0x7f090000;
        public static final int ambilwarna_newColor=0x7f09000b;
        public static final int ambilwarna_oldColor=0x7f09000a;
        public static final int ambilwarna_overlay=0x7f090005;
        public static final int ambilwarna_pref_widget_box=0x7f09000c;
        public static final int ambilwarna_state=0x7f090009;
        public static final int ambilwarna_target=0x7f090008;
        public static final int ambilwarna_viewContainer=0x7f090001;
        public static final int ambilwarna_viewHue=0x7f090003;
        public static final int ambilwarna_viewSatBri=0x7f090002;
    }
    public static final class layout {
        public static final int ambilwarna_dialog=0x7f030000;
        public static final int ambilwarna_pref_widget=0x7f030001;
    }
    public static final class string {
        public static final int clock_settings=0x7f070002;
        public static final int description=0x7f070001;
        public static final int preferences_24h=0x7f070003;
        public static final int preferences_WiFi_always=0x7f070010;
        public static final int preferences_WiFi_never=0x7f070012;
        public static final int preferences_WiFi_when_connected=0x7f070011;
        public static final int preferences_alarm=0x7f070009;
        public static final int preferences_alarm_hint=0x7f07000a;
        public static final int preferences_ampm=0x7f070004;
        public static final int preferences_color_back=0x7f070014;
        public static final int preferences_color_text=0x7f070013;
        public static final int preferences_display_battery=0x7f07000d;
        public static final int preferences_display_display_date=0x7f07000e;
        public static final int preferences_display_wifi=0x7f07000f;
        public static final int preferences_image_back=0x7f070017;
        public static final int preferences_image_back_hint=0x7f070018;
        public static final int preferences_labels=0x7f07000b;
        public static final int preferences_labels_hint=0x7f07000c;
        public static final int preferences_long_date=0x7f070007;
        public static final int preferences_position=0x7f070005;
        public static final int preferences_push_date=0x7f070006;
        public static final int preferences_scale=0x7f070008;
        public static final int preferences_shadow=0x7f070015;
        public static final int preferences_shadow_hint=0x7f070016;
        public static final int wallpaper=0x7f070000;
    }
    public static final class style {
        public static final int Theme_Preferences=0x7f080000;
        public static final int lightListView=0x7f080001;
    }
    public static final class styleable {
        public static final int[] AmbilWarnaPreference={
                        	0x7f010000
                        };
        public static final int[] com_torririx_wallclock_SeekBarPreference={
                        	0x7f010001, 0x7f010002
                        };
        /**
          <p>This symbol is the offset where the {@link com.torririx.wallclock.R.attr#supportsAlpha}
          attribute's value can be found in the {@link #AmbilWarnaPreference} array.

          @attr name com.torririx.wallclock:supportsAlpha
        */
        public static final int AmbilWarnaPreference_supportsAlpha = 0;
        /**
          <p>This symbol is the offset where the {@link com.torririx.wallclock.R.attr#maxValue}
          attribute's value can be found in the {@link #com_torririx_wallclock_SeekBarPreference} array.

          @attr name com.torririx.wallclock:maxValue
        */
        public static final int com_torririx_wallclock_SeekBarPreference_maxValue = 1;
        /**
          <p>This symbol is the offset where the {@link com.torririx.wallclock.R.attr#minValue}
          attribute's value can be found in the {@link #com_torririx_wallclock_SeekBarPreference} array.

          @attr name com.torririx.wallclock:minValue
        */
        public static final int com_torririx_wallclock_SeekBarPreference_minValue = 0;
    };
    public static final class xml {
        public static final int clock=0x7f040000;
        public static final int clock_settings=0x7f040001;
    };
}
