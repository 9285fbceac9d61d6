/*
 * Shows an AlertDialog with three number pickers for hours, minutes and seconds, and reports the
 * chosen values through OnTimeSetListener. The constructor adds accept and abort buttons, inflates
 * the picker layout, sets the ranges and applies the initial values. Each picker change goes
 * through onValueChange to one setter, which stores the value and rewrites the title as HH:MM:SS.
 * Accept passes the three stored fields to the listener and dismisses; abort cancels.
 */
package de.zalderen.drulo.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.Utility;

import java.util.Locale;

/**
 * <h1>Timepickerdialog with three parts</h1>
 * This timepickerdialog has the hours, minutes and seconds.
 *
 */
public class DialogTimePickerThree extends AlertDialog implements NumberPicker.OnValueChangeListener, DialogInterface.OnClickListener
{
    /**
     * Mirror the picker values and are read by onClick and the title; each starts at 0 and stays 0
     * when the constructor gets an out-of-range value.
     */
    private int currentHour;
    private int currentMinute;
    private int currentSeconds;
    
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private NumberPicker mSecondPicker;
    
    /**
     * This interface is for communication between application and the timepicker.
     *
     */
    public interface OnTimeSetListener
    {
        /**
         * Call by the timepicker if the user selected a time.
         * @param timerpicker
         * @param hour
         * @param minute
         * @param seconds
         */
        public void onTimeSet(DialogTimePickerThree timerpicker, int hour, int minute, int seconds);
    }
    
    /**
     * May be null, in which case accept only dismisses.
     */
    private OnTimeSetListener onTimeSetListener;
    
    public DialogTimePickerThree(Context context, OnTimeSetListener listener, int hourOfDay, int minute, int seconds) 
    {
        super(context);
        
        String positiv = Utility.getStringValue(context, R.string.button_accept);
        String negative = Utility.getStringValue(context, R.string.button_abort);
        
        // This dialog handles both buttons itself in onClick, which maps the button id to a
        // listener call or to cancel.
        setButton(BUTTON_POSITIVE, positiv, this);
        setButton(BUTTON_NEGATIVE, negative, this);
        
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_timepicker_three_parts, null);
        setView(view);
        
        mHourPicker = (NumberPicker) view.findViewById(R.id.dialog_timepicker_hour);
        mHourPicker.setMinValue(0);
        // Hours are limited to 0..17, so an initial hourOfDay of 18 or more is ignored below.
        mHourPicker.setMaxValue(17);
        mHourPicker.setOnValueChangedListener(this);
        
        mMinutePicker = (NumberPicker) view.findViewById(R.id.dialog_timepicker_minute);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setOnValueChangedListener(this);
        
        mSecondPicker = (NumberPicker) view.findViewById(R.id.dialog_timepicker_seconds);
        mSecondPicker.setMinValue(0);
        mSecondPicker.setMaxValue(59);
        mSecondPicker.setOnValueChangedListener(this);
        
        onTimeSetListener = listener;
        
        // Values outside a picker's range are skipped: the picker is not set and the field stays
        // 0, so minute 75 leaves currentMinute at 0. Each accepted value also updates the title
        // through its setter.
        if (hourOfDay >= mHourPicker.getMinValue() && hourOfDay <= mHourPicker.getMaxValue()) 
        {
            mHourPicker.setValue(hourOfDay);
            setCurrentHour(hourOfDay);
        }
        
        if (minute >= mMinutePicker.getMinValue() && minute <= mMinutePicker.getMaxValue()) 
        {
            mMinutePicker.setValue(minute);
            setCurrentMinute(minute);
        }
        
        if (seconds >= mSecondPicker.getMinValue() && seconds <= mSecondPicker.getMaxValue()) 
        {
            mSecondPicker.setValue(seconds);
            setCurrentSeconds(seconds);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.NumberPicker.OnValueChangeListener#onValueChange(android.widget.NumberPicker, int, int)
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
    {
        // Identity comparison finds which picker fired, and only the matching field changes.
        if (null != mHourPicker && mHourPicker == picker) 
        {
            setCurrentHour(newVal);
        }
        
        if (null != mMinutePicker && mMinutePicker == picker) 
        {
            setCurrentMinute(newVal);
        }
        
        if (null != mSecondPicker && mSecondPicker == picker) 
        {
            setCurrentSeconds(newVal);
        }
    }
    
    /**
     * If the time changed update the timer.
     */
    private void onTimeChanged() 
    {
        Locale locale = Utility.getCurrentLocale(getContext());
        // %02d pads to two digits, so 5, 7 and 9 give the title 05:07:09.
        String hourText = String.format(locale, "%02d",this.currentHour);
        String minuteText = String.format(locale, "%02d",this.currentMinute);
        String secondText = String.format(locale, "%02d",this.currentSeconds);
        setTitle(hourText + ":" + minuteText + ":" + secondText);
    }
    
    /**
     * Set the new hour.
     * @param currentHour
     */
    private void setCurrentHour(int currentHour)
    {
        // Every setter rewrites the whole title, so during construction it shows partial values;
        // after only hour 5 is set it reads 05:00:00.
        this.currentHour = currentHour;
        onTimeChanged();
    }
    
    /**
     * Set the new minute.
     * @param currentMinute
     */
    private void setCurrentMinute(int currentMinute) 
    {
        this.currentMinute = currentMinute;
        onTimeChanged();
    }
    
    /**
     * Set the new seconds.
     * @param currentSecond
     */
    private void setCurrentSeconds(int currentSecond) 
    {
        this.currentSeconds = currentSecond;
        onTimeChanged();
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        switch (which) 
        {
            // Reports the values last stored in the fields rather than reading the pickers again.
            case BUTTON_POSITIVE:
                if(null != onTimeSetListener)
                {
                    onTimeSetListener.onTimeSet(this, currentHour, currentMinute, currentSeconds);
                }
                dismiss();
                break;
                
            case BUTTON_NEGATIVE:
                // cancel closes the dialog without calling the listener.
                cancel();
                break;
                
            default:
                break;
        }
    }

}
