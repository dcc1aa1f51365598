/*
 * List preference that reports the label of the currently selected entry as its summary, so the
 * summary tracks the choice.
 */
package com.torririx.wallclock;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class AutoListPreference extends ListPreference {
	
	public AutoListPreference(Context context,AttributeSet attrs){
		super(context,attrs);
	}	
	
	@Override
	public CharSequence getSummary() {
		return getEntry();
	}
}
