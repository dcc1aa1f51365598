/*
 * Integer preference edited with an inline seek bar, shown under a row holding the title and the
 * current value followed by a percent sign. The bounds come from minValue and maxValue in the
 * app's namespace and the starting value from android:defaultValue, clamped into range. The bar
 * itself works in offsets from the minimum. Moving the bar first asks the change listener, then
 * stores the accepted value in mCurrentValue, the label and the shared preferences under this
 * preference's key.
 */
package com.torririx.wallclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{

    /**
     * defaultValue is read from the Android namespace, the two bounds from the app's own resource
     * namespace.
     */
    private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";
    private static final String PREFERENCE_NS="http://schemas.android.com/apk/res/com.torririx.wallclock";
    private static final String ATTR_MIN_VALUE="minValue";
    private static final String ATTR_MAX_VALUE="maxValue";
    private static final String ATTR_DEFAULT_VALUE="defaultValue";
    private static final int DEFAULT_MIN_VALUE=0;
    private static final int DEFAULT_MAX_VALUE=100;
    private static final int DEFAULT_CURRENT_VALUE=50;
    /**
     * Step to which validateValue and onProgressChanged round values; it is static, so every
     * instance shares it, and at 1 the rounding leaves every whole number unchanged.
     */
    private static int interval=1;
    
    private int mMinValue=DEFAULT_MIN_VALUE;
	private int mMaxValue=DEFAULT_MAX_VALUE;
	private int mCurrentValue=DEFAULT_CURRENT_VALUE;
	
    private TextView monitorBox;

	/**
	 * Falls back to 0 and 100 for the bounds and 50 for the start value, then registers the
	 * clamped start as the default, e.g. defaultValue 150 with max 100 registers 100. The bounds
	 * are read first because validateValue clamps against them.
	 */
	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mMinValue=attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
		mMaxValue=attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
		mCurrentValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
		setDefaultValue(validateValue(mCurrentValue));
	}

	/**
	 * Reads the same attributes as the three-argument constructor, without a default style.
	 */
	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mMinValue=attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
		mMaxValue=attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
		mCurrentValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
		setDefaultValue(validateValue(mCurrentValue));
	}

	/**
	 * Reads no attributes, so this instance keeps the 0 to 100 range and the starting value 50.
	 */
	public SeekBarPreference(Context context)
	{
		super(context);
	}

	/**
	 * Writes through the editor under this preference's key with a synchronous commit, rather than
	 * through persistInt.
	 */
	private void updatePreference(int newValue)
	{
		SharedPreferences.Editor editor=getEditor();
		editor.putInt(getKey(), newValue);
		editor.commit();
	}

	/**
	 * Clamps into [mMinValue, mMaxValue], then snaps in-range values to the nearest multiple of
	 * interval; e.g. with min 0, max 100 and interval 5, 120 becomes 100 and 42 becomes 40.
	 */
	private int validateValue(int value)
	{
        if ( value > mMaxValue )
        	value = mMaxValue;
        else if ( value < mMinValue )
        	value = mMinValue;
        else if ( value % interval != 0 )
            value = Math.round(((float)value)/interval)*interval; 
        return value;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{
		LinearLayout layout=new LinearLayout(getContext());
		LinearLayout.LayoutParams params;

		LinearLayout titleRow=new LinearLayout(getContext());
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		LinearLayout.LayoutParams params2;
		params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	    params2.weight=1;

	    layout.setPadding(15,5,15,5);
		layout.setOrientation(LinearLayout.VERTICAL);
	    
		TextView titleText=new TextView(getContext());
		titleText.setText(getTitle());
		titleText.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		titleText.setGravity(Gravity.LEFT);
		titleText.setLayoutParams(params);		
		SeekBar seekbar;  
		seekbar=new SeekBar(getContext());
		// The bar counts only from zero, so the range is shifted by the minimum: with min 10, max
		// 50 and current 30 the bar gets max 40 and progress 20, and the label shows 20 + 10 =
		// 30%.
		seekbar.setMax(mMaxValue-mMinValue);
		seekbar.setProgress(mCurrentValue-mMinValue);
		seekbar.setLayoutParams(params2);
		seekbar.setOnSeekBarChangeListener(this);
		seekbar.setPadding(10, 7, 2, 7);
										
		monitorBox=new TextView(getContext());
		monitorBox.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		monitorBox.setLayoutParams(params2);
		monitorBox.setText(new StringBuilder().append(seekbar.getProgress()+mMinValue).append("%").toString());
		monitorBox.setGravity(Gravity.RIGHT);
		
		titleRow.addView(titleText);
		titleRow.addView(monitorBox);
		layout.addView(titleRow);
		layout.addView(seekbar);
		layout.setId(android.R.id.widget_frame);

		return layout;
	}

	@Override  
	protected Object onGetDefaultValue(TypedArray a, int index)   
	{  
	    // Falls back to mCurrentValue, already set from android:defaultValue by the constructor,
	    // when the array holds no integer at index; the result is clamped like any other value.
	    int defaultValue = a.getInt(index, mCurrentValue);  
	    defaultValue = validateValue(defaultValue);
	    return defaultValue;  
	}  
	
	/**
	 * newValue + mMinValue is the real value. If the change listener rejects it, the bar moves
	 * back to the stored value. An accepted value that differs from mCurrentValue updates the
	 * field, the label and storage, and notifies the framework.
	 */
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        newValue = Math.round(((float)newValue)/interval)*interval; 
        if ( !callChangeListener(newValue + mMinValue) )
        	seek.setProgress(mCurrentValue-mMinValue);       	
        else if ( newValue + mMinValue != mCurrentValue )
        {
        	// newValue is still an offset here, which is why the minimum is added only after the
        	// bar is set.
        	seek.setProgress(newValue);       	
        	newValue += mMinValue;
        	mCurrentValue = newValue;
        	// monitorBox is created in onCreateView, the same place that registers this listener,
        	// so it exists whenever the bar reports a change.
        	monitorBox.setText(new StringBuilder().append(newValue).append("%").toString());
        	updatePreference(mCurrentValue);
        	notifyChanged();
        }
  	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

    @Override 
    protected void onSetInitialValue(boolean restore, Object defaultValue)    
    {  
    	int value;  
    	// On restore the stored int wins and mCurrentValue is only its fallback; otherwise the
    	// value from onGetDefaultValue is used, or mCurrentValue when there is none.
    	if(restore) 
    		value = getPersistedInt(mCurrentValue);//mCurrentValue持久化到xml文件中，每次得到的值为上次设置的
    	else   
    	{
    		if ( defaultValue == null )
    			value = mCurrentValue;
    		else
    			value = (Integer) defaultValue; 
    	}  
    	// Only a fresh default is written back; a restored value is already in storage.
    	if (!restore)  
    	    persistInt(value);  
    	mCurrentValue = value;
    }  
}
