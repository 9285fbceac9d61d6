/*
 * Shows a connected device's system data as read-only text in a dialog that cannot be cancelled by
 * back key or outside touch. Each constructor runs init, which loads the layout, wires the cancel
 * button and blanks every text view. setDruloSystemInfo then fills those views from a
 * DruloSystemInfo, scaling the version and voltage numbers and formatting them with the current
 * locale. Any view the layout lacks stays null and is skipped in both methods.
 */
package de.zalderen.drulo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloSystemInfo;

import java.util.Date;
import java.util.Locale;

/**
 * 
 * <h1>DruloSystemInfo information dialog.</h1>
 * This dialog shows all available information from the connected DRULO device.
 *
 */
public class DialogDruloSystemInfo extends Dialog
{
    /**
     * Each view reference is looked up once in init and stays null if the layout has no view with
     * that id, so setDruloSystemInfo checks for null before every write.
     */
    private TextView serialNumberTextView;
    private TextView softwareVersionTextView;
    private TextView harwareVersionTextView;
    private TextView preasureSensorTextView;
    private TextView measurmentsTextView;
    private TextView measureValuesTextView;
    private TextView batteryVoltageTextView;
    private TextView calibrationDateTextView;

    /**
     * All three constructors pass their arguments to Dialog and then run init, so every instance
     * has its views loaded and blanked before setDruloSystemInfo can fill them.
     */
    public DialogDruloSystemInfo(@NonNull Context context) 
    {
        super(context);
        init(context);
    }

    public DialogDruloSystemInfo(@NonNull Context context, @StyleRes int themeResId)
    {
        super(context, themeResId);
        init(context);
    }

    protected DialogDruloSystemInfo(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) 
    {
        super(context, cancelable, cancelListener);
        init(context);
    }
    
    /**
     * Initialize the dialog.
     */
    private void init(@NonNull Context context)
    {
        setContentView(R.layout.dialog_drulo_system_info);
        // Back key and outside touches do not close the dialog, so the cancel button wired below
        // is the way to close it.
        setCancelable(false);
        
        // getWindow can return null, so the soft-input mode is set only when a window exists;
        // hiding the keyboard keeps it from opening when the dialog appears.
        if(null != getWindow())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        
        // Hands the context to the shared DateUtils instance before setDruloSystemInfo calls
        // formatDateTime on it.
        DateUtils.getInstance().setContext(context);
        
        Button cancelButton = (Button) findViewById(R.id.bt_dialog_drulo_system_info_cancel);
        if(null != cancelButton)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancel();
                }
            });
        }
        
        // Text views start empty, so nothing is shown until setDruloSystemInfo is called.
        serialNumberTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_serial_number);
        if(null != serialNumberTextView)
        {
            serialNumberTextView.setText("");
        }
        
        softwareVersionTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_sw_version);
        if(null != softwareVersionTextView)
        {
            softwareVersionTextView.setText("");
        }

        harwareVersionTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_hw_version);
        if(null != harwareVersionTextView)
        {
            harwareVersionTextView.setText("");
        }
        
        preasureSensorTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_preasure_sensor);
        if(null != preasureSensorTextView)
        {
            preasureSensorTextView.setText("");
        }
        
        measurmentsTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_measurements);
        if(null != measurmentsTextView)
        {
            measurmentsTextView.setText("");
        }
        
        measureValuesTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_measure_values);
        if(null != measureValuesTextView)
        {
            measureValuesTextView.setText("");
        }
        
        batteryVoltageTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_battery_voltage);
        if(null != batteryVoltageTextView)
        {
            batteryVoltageTextView.setText("");
        }
        
        calibrationDateTextView = (TextView) findViewById(R.id.tv_dialog_drulo_system_info_calibration_date);
        if(null != calibrationDateTextView)
        {
            calibrationDateTextView.setText("");
        }
    }
    
    /**
     * Set the DRULO system info to display.
     * @param systeminfo
     */
    public void setDruloSystemInfo(@NonNull DruloSystemInfo systeminfo)
    {
        // One locale is read for all fields and decides the digit and decimal-separator style, for
        // example 1.23 versus 1,23.
        Locale locale = Utility.getCurrentLocale(getContext());
        
        if(null != this.serialNumberTextView)
        {
            // %1$d prints the first argument as a whole number with no scaling.
            serialNumberTextView.setText(String.format(locale, "%1$d", systeminfo.getSerialNumber()));
        }
        
        if(null != this.softwareVersionTextView)
        {
            // The raw version is in hundredths: 123 becomes 1.23f and prints as "1.23". The cast
            // to float comes before the division so the fraction is kept instead of being
            // truncated to 1.
            float swVersion = (float)systeminfo.getSoftwareVersion() / 100;
            this.softwareVersionTextView.setText(String.format(locale, "%.2f", swVersion));
        }
        
        if(null != this.harwareVersionTextView)
        {
            float hwVersion = (float)systeminfo.getHardwareVersion() / 100;
            this.harwareVersionTextView.setText(String.format(locale, "%.2f", hwVersion));
        }
        
        if(null != this.preasureSensorTextView)
        {
            preasureSensorTextView.setText(String.format(locale, "%1$d", systeminfo.getPressureSensor()));
        }
        
        if(null != this.measurmentsTextView)
        {
            measurmentsTextView.setText(String.format(locale, "%1$d", systeminfo.getMeasurements()));
        }
        
        if(null != this.measureValuesTextView)
        {
            measureValuesTextView.setText(String.format(locale, "%1$d", systeminfo.getMeasureValuesCount()));
        }
        
        if(null != this.batteryVoltageTextView)
        {
            // The raw voltage is divided by 1000 and shown with three decimals, so 3712 becomes
            // "3.712".
            float batteryVoltage = (float)systeminfo.getBatteryVoltage() / 1000;
            batteryVoltageTextView.setText(String.format(locale, "%.3f", batteryVoltage));
        }
        
        if(null != calibrationDateTextView)
        {
            Date date = systeminfo.getCalibrationDate();
            
            // With no calibration date the field is cleared rather than left holding an earlier
            // value, which matters when the same dialog is filled more than once.
            if(null != date)
            {
                calibrationDateTextView.setText(DateUtils.getInstance().formatDateTime(date.getTime()));
            }
            else
            {
                calibrationDateTextView.setText("");
            }
        }
        
    }

}
