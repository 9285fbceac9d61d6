/*
 * Lets the user view and change a device's date and time before it is passed on through
 * OnSetDruloSystemTimeEventListener. Two calendars hold the candidate values: deviceDate, set by
 * setDeviceDate, and dialogDate, reset to the tablet's current time whenever the checkbox is
 * checked. The checkbox state decides which calendar the pickers start from, which one their
 * results change, which one the edit texts show and which one accept sends. setDeviceDate must be
 * called before any click or picker result is handled, because deviceDate is null until then.
 */
package de.zalderen.drulo.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * <h1>DruloSystemTime dialog.</h1>
 * This dialog shows the time and date from the connected DRULO device.
 * It also allows changing the time and date of the DRULO device.
 *
 */
public class DialogDruloSystemTime extends Dialog implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener
{
    private Button cancelButton;
    private Button acceptButton;
    private CheckBox useTabletTimeCheckBox;
    /**
     * Holds the device time; created on the first setDeviceDate call and edited in place by picker
     * results while the checkbox is unchecked.
     */
    private Calendar deviceDate;
    /**
     * Holds the tablet time; created in init, overwritten with the current time each time the
     * checkbox becomes checked, and edited by picker results while it stays checked.
     */
    private Calendar dialogDate;
    private ImageView timeImageView;
    private ImageView dateImageView;
    private EditText timeEditText;
    private EditText dateEditText;
    /**
     * Receives the chosen date on accept; may stay null.
     */
    private OnSetDruloSystemTimeEventListener onSetDruloSystemTimeEventListener;

    public DialogDruloSystemTime(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public DialogDruloSystemTime(@NonNull Context context, @StyleRes int themeResId) 
    {
        super(context, themeResId);
        init(context);
    }

    protected DialogDruloSystemTime(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) 
    {
        super(context, cancelable, cancelListener);
        init(context);
    }
    
    /**
     * Initialize the dialog.
     */
    private void init(@NonNull Context context)
    {
        setContentView(R.layout.dialog_drulo_system_time);
        // Back key and outside touch do not close the dialog; it closes only through the cancel or
        // accept button.
        setCancelable(false);
        
        if(null != getWindow())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        
        // Gives the shared DateUtils instance the context before setTimeToEditText and
        // setDateToEditText format with it.
        DateUtils.getInstance().setContext(context);
        dialogDate = Calendar.getInstance();
        
        cancelButton = (Button) findViewById(R.id.bt_dialog_drulo_system_time_cancel);
        if(null != cancelButton)
        {
            cancelButton.setOnClickListener(this);
        }
        
        acceptButton = (Button) findViewById(R.id.bt_dialog_drulo_system_time_accept);
        if(null != acceptButton)
        {
            acceptButton.setOnClickListener(this);
        }

        timeImageView = (ImageView) findViewById(R.id.iv_dialog_drulo_system_time_time);
        if(null != timeImageView)
        {
            timeImageView.setOnClickListener(this);
        }
        
        dateImageView = (ImageView) findViewById(R.id.iv_dialog_drulo_system_time_date);
        if(null != dateImageView)
        {
            dateImageView.setOnClickListener(this);
        }
        
        timeEditText = (EditText) findViewById(R.id.et_dialog_drulo_system_time_time);
        if(null != timeEditText)
        {
            timeEditText.setText("");
        }
        
        dateEditText = (EditText) findViewById(R.id.et_dialog_drulo_system_time_date);
        if(null != dateEditText)
        {
            dateEditText.setText("");
        }
        
        useTabletTimeCheckBox = (CheckBox) findViewById(R.id.cb_dialog_drulo_system_time_tablet_time);
        if(null != useTabletTimeCheckBox)
        {
            // Starts unchecked, so the device time is the default selection.
            useTabletTimeCheckBox.setChecked(false);
            useTabletTimeCheckBox.setOnClickListener(this);
        }
    }
    
    /**
     * Set the device time. This date will be displayed in the dialog.
     * @param deviceDate
     */
    public void setDeviceDate(@NonNull Date deviceDate)
    {
        if(null == this.deviceDate)
        {
            this.deviceDate = Calendar.getInstance();
        }
        
        // Only the millisecond value is taken, so later edits to deviceDate leave the caller's
        // Date unchanged; repeated calls reuse the same Calendar.
        this.deviceDate.setTimeInMillis(deviceDate.getTime());
        
        if(null != useTabletTimeCheckBox)
        {
            // Unchecking makes the display and a later accept use the device time just set.
            useTabletTimeCheckBox.setChecked(false);
        }
        
        setTimeToEditText(this.deviceDate);
        setDateToEditText(this.deviceDate);
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    
    @Override
    public void onClick(View v)
    {
        if(null != cancelButton
           && v.getId() == cancelButton.getId())
        {
            cancel();
        }
        
        if(null != acceptButton
           && v.getId() == acceptButton.getId())
        {
            // Accept reports a date and closes the dialog only when a listener is set; without one
            // the click has no further effect. The sent Date includes any picker edits, so device
            // time 10:15:30 edited to 08:05 sends 08:05:30, because the seconds are left
            // untouched.
            if(null != onSetDruloSystemTimeEventListener)
            {
                if(this.useTabletTimeCheckBox.isChecked())
                {
                    onSetDruloSystemTimeEventListener.onSetDruloSystemTimeEvent(dialogDate.getTime());
                }
                else
                {
                    onSetDruloSystemTimeEventListener.onSetDruloSystemTimeEvent(deviceDate.getTime());
                }

                dismiss();
            }
        }
        
        if(null != timeImageView
           && v.getId() == timeImageView.getId())
        {
            // Follows the system 12/24-hour setting so the picker matches the rest of the device.
            boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
            
            // The picker opens at the hour and minute of the active calendar; a missing checkbox
            // counts as checked here and selects dialogDate.
            if(null != useTabletTimeCheckBox
               && !useTabletTimeCheckBox.isChecked())
            {
                new TimePickerDialog(getContext(), this, deviceDate.get(Calendar.HOUR_OF_DAY), deviceDate.get(Calendar.MINUTE), is24HourFormat).show();;
            }
            else
            {
                new TimePickerDialog(getContext(), this, dialogDate.get(Calendar.HOUR_OF_DAY), dialogDate.get(Calendar.MINUTE), is24HourFormat).show();;
            }
        }
        
        if(null != dateImageView
           && v.getId() == dateImageView.getId())
        {
            if(null != useTabletTimeCheckBox
               && !useTabletTimeCheckBox.isChecked())
            {
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no offset is
                // needed.
                new DatePickerDialog(getContext(), this, deviceDate.get(Calendar.YEAR), deviceDate.get(Calendar.MONTH), deviceDate.get(Calendar.DAY_OF_MONTH)).show();;
            }
            else
            {
                new DatePickerDialog(getContext(), this, dialogDate.get(Calendar.YEAR), dialogDate.get(Calendar.MONTH), dialogDate.get(Calendar.DAY_OF_MONTH)).show();;
            }
        }
        
        if(null != useTabletTimeCheckBox
           && v.getId() == useTabletTimeCheckBox.getId())
        {
            // Checking takes a fresh snapshot of the current time and discards earlier edits to
            // dialogDate; unchecking shows deviceDate again, keeping any edits made to it.
            if(useTabletTimeCheckBox.isChecked())
            {
                dialogDate.setTimeInMillis(System.currentTimeMillis());
                setTimeToEditText(dialogDate);
                setDateToEditText(dialogDate);
            }
            else
            {
                setTimeToEditText(deviceDate);
                setDateToEditText(deviceDate);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet(android.widget.TimePicker, int, int)
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // The result goes to the active calendar while seconds and milliseconds stay as they were.
        // The date field is refreshed too, because both edit texts always show the same calendar.
        if(useTabletTimeCheckBox.isChecked())
        {
            dialogDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dialogDate.set(Calendar.MINUTE, minute);
            
            setTimeToEditText(dialogDate);
            setDateToEditText(dialogDate);
        }
        else
        {
            deviceDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            deviceDate.set(Calendar.MINUTE, minute);
            
            setTimeToEditText(deviceDate);
            setDateToEditText(deviceDate);
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Calendar and the picker both use zero-based months, so monthOfYear is stored unchanged;
        // the time of day is kept.
        if(useTabletTimeCheckBox.isChecked())
        {
            dialogDate.set(Calendar.YEAR, year);
            dialogDate.set(Calendar.MONTH, monthOfYear);
            dialogDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            
            setTimeToEditText(dialogDate);
            setDateToEditText(dialogDate);
        }
        else
        {
            deviceDate.set(Calendar.YEAR, year);
            deviceDate.set(Calendar.MONTH, monthOfYear);
            deviceDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            
            setTimeToEditText(deviceDate);
            setDateToEditText(deviceDate);
        }
    }
    
    /**
     * Set a user defined listener.
     * @param onSetDruloSystemTimeEventListener
     */
    public void setOnSetDruloSystemTimeEventListener(OnSetDruloSystemTimeEventListener onSetDruloSystemTimeEventListener)
    {
        this.onSetDruloSystemTimeEventListener = onSetDruloSystemTimeEventListener;
    }
    
    /**
     * Set the given time as string to the editView.
     * @param dialogDate
     */
    private void setTimeToEditText(@NonNull Calendar dialogDate)
    {
        // The parameter shadows the dialogDate field, so this writes whichever calendar the caller
        // passes, formatted by DateUtils.
        if(null != timeEditText)
        {
            timeEditText.setText(DateUtils.getInstance().formatTime(dialogDate.getTimeInMillis()));
        }
    }
    
    /**
     * Set the given date as string to the editView.
     * @param dialogDate
     */
    private void setDateToEditText(@NonNull Calendar dialogDate)
    {
        if(null != dateEditText)
        {
            dateEditText.setText(DateUtils.getInstance().formatDate(dialogDate.getTimeInMillis()));
        }
    }
    
    /**
     * Listener for the drulo device time. 
     *
     */
    public interface OnSetDruloSystemTimeEventListener
    {
        /**
         * Time changed.
         * @param date
         */
        public void onSetDruloSystemTimeEvent(Date date);
    }
}
