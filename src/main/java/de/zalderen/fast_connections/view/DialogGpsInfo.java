/*
 * A dialog that displays the latest location fix from the shared GpsListener singleton. The
 * constructor starts receiving with this dialog as the fix listener, and every fix that arrives
 * through betterLocationAvailable is written into the text views. Because cancel also ends in
 * dismiss, any way of closing the dialog stops receiving. The close and accept buttons report
 * BUTTON_NEGATIVE or BUTTON_POSITIVE to an optional listener before dismissing. If the provider is
 * reported disabled, one OK dialog is shown, and confirming it cancels this dialog.
 */
package de.zalderen.fast_connections.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.gps.GpsListener;
import de.zalderen.fast_connections.model.gps.InterfaceLocationFixListener;
import de.zalderen.fast_connections.model.gps.LocationConverter;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

public class DialogGpsInfo extends Dialog implements View.OnClickListener, InterfaceLocationFixListener {

    private OnDialogActionEventListener onDialogActionEventListener;

    private Button closeButton;
    private Button acceptButton;

    private TextView sourceTextView;
    private TextView timeTextView;
    private TextView latitudeTextView;
    private TextView latitudeDirectionTextView;
    private TextView longitudeTextView;
    private TextView longitudeDirectionTextView;
    private TextView altitudeTextView;
    /**
     * Makes sure the provider-off warning is shown at most once per dialog instance.
     */
    private boolean gpsDisabled = false;

    public DialogGpsInfo(Context context) {
        super(context);
        // Receiving starts before onCreate has run. A fix may therefore arrive while the view
        // fields are still null, which is why setGpsCoordinatesToGUI checks each view before
        // writing to it.
        startGPS();
    }

    private void stopGPS() {
        // Start and stop are guarded by the singleton's own flag, so calling them repeatedly
        // neither restarts nor stops twice.
        if (GpsListener.getInstance().isReceivingStarted()) {
            GpsListener.getInstance().stop();
        }
    }

    public void startGPS() {

        if (!GpsListener.getInstance().isReceivingStarted()) {
            GpsListener.getInstance().start(getContext(), this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gps_info);
        setCancelable(true);

        String unknownText = Utility.getStringValue(getContext(), R.string.empty_text);
        // The DateUtils singleton gets a context here, before setGpsCoordinatesToGUI uses it to
        // format fix times.
        DateUtils.getInstance().setContext(getContext());

        closeButton = (Button) findViewById(R.id.bt_dialog_gps_info_abort);
        if (closeButton != null) {
            // When a close button exists, the back key and outside touches no longer close the
            // dialog, so it closes only through the buttons.
            setCancelable(false);
            closeButton.setOnClickListener(this);

            // The accept button is looked up and wired only when the close button was found.
            acceptButton = (Button) findViewById(R.id.bt_dialog_gps_info_accept);
            if (acceptButton != null) {
                acceptButton.setOnClickListener(this);
            }
        }
        sourceTextView = (TextView) findViewById(R.id.tv_dialog_gps_info_source);
        if (sourceTextView != null) {
            sourceTextView.setText(unknownText);
        }

        timeTextView = (TextView) findViewById(R.id.tv_dialog_gps_info_time);
        if (timeTextView != null) {
            timeTextView.setText(unknownText);
        }

        latitudeTextView = (TextView) findViewById(R.id.tv_dialog_gps_info_latitude);
        if (latitudeTextView != null) {
            String waitForSignalText;
            // Until the first fix, latitude shows a waiting message while every other field shows
            // the empty placeholder.
            waitForSignalText = getContext().getString(R.string.dialog_gps_info_wate_for_signal);
            latitudeTextView.setText(waitForSignalText);
        }

        latitudeDirectionTextView = (TextView) findViewById(R.id.tv_dialog_gps_info_latitude_north_sout);
        if (latitudeDirectionTextView != null) {
            latitudeDirectionTextView.setText(unknownText);
        }

        longitudeTextView = (TextView) findViewById(R.id.tv_dialog_gps_info_longitude);
        if (longitudeTextView != null) {
            longitudeTextView.setText(unknownText);
        }

        longitudeDirectionTextView = (TextView) findViewById(R.id.tv_dialog_gps_info_longitude_west_east);
        if (longitudeDirectionTextView != null) {
            longitudeDirectionTextView.setText(unknownText);
        }

        altitudeTextView = (TextView) findViewById(R.id.tv_dialog_gps_info_altitude);
        if (altitudeTextView != null) {
            altitudeTextView.setText(unknownText);
        }
    }

    @Override
    public void dismiss() {
        stopGPS();
        super.dismiss();
    }

    /**
     * The location must be non-null because it is dereferenced without a check.
     * betterLocationAvailable filters out nulls before calling this.
     */
    public void setGpsCoordinatesToGUI(Location location) {
        if (sourceTextView != null) {
            String providerKey = location.getProvider();
            if (providerKey != null) {
                // The GPS and network providers get localized labels. Any other provider name is
                // shown as is, and a null name is shown as "?".
                if (providerKey.equals(LocationManager.GPS_PROVIDER)) {
                    String gpsLableText;
                    gpsLableText = getContext().getString(R.string.dialog_gps_info_provider_gps);
                    sourceTextView.setText(gpsLableText);
                } else if (providerKey.equals(LocationManager.NETWORK_PROVIDER)) {
                    String netLableText;
                    netLableText = getContext().getString(R.string.dialog_gps_info_provider_network);
                    sourceTextView.setText(netLableText);
                } else {
                    sourceTextView.setText(providerKey);
                }
            } else {
                sourceTextView.setText("?");
            }
        }

        if (timeTextView != null) {
            timeTextView.setText(DateUtils.getInstance().formatDateTime(location.getTime()));
        }

        if (latitudeTextView != null) {
            String latitudeDirection;
            double latitude = location.getLatitude();

            // The hemisphere is taken from the sign, and the magnitude is passed on to the DMS
            // conversion. For example, -33.5 becomes 33.5 with the south label, and 48.1 stays
            // 48.1 with the north label.
            if (latitude < 0) {
                latitudeDirection = getContext().getString(R.string.dialog_gps_info_south_lable);
                latitude = latitude * -1;
            } else {
                latitudeDirection = getContext().getString(R.string.dialog_gps_info_north_lable);
            }
            latitudeTextView.setText(LocationConverter.decimalToDMS(latitude));
            if (latitudeDirectionTextView != null) {
                latitudeDirectionTextView.setText(latitudeDirection);
            }
        }

        if (longitudeTextView != null) {
            String longitudeDirection;
            double longitude = location.getLongitude();

            // The same sign handling applies here. For example, -70.25 becomes 70.25 with the west
            // label, and 0 counts as east.
            if (longitude < 0) {
                longitudeDirection = getContext().getString(R.string.dialog_gps_info_west_lable);
                longitude = longitude * -1;
            } else {
                longitudeDirection = getContext().getString(R.string.dialog_gps_info_east_lable);
            }
            longitudeTextView.setText(LocationConverter.decimalToDMS(longitude));
            if (longitudeDirectionTextView != null) {
                longitudeDirectionTextView.setText(longitudeDirection);
            }
        }

        if (altitudeTextView != null) {
            // The altitude is formatted with LocationConverter's shared decimal format and
            // followed by the short meter unit.
            String altitudeText = LocationConverter.decimalFormat.format(location.getAltitude()) + " " + Utility.getStringValue(getContext(), R.string.unit_meter_short);
            altitudeTextView.setText(altitudeText);
        }
    }

    /**
     * Buttons are matched by view id. The listener is told the decision before dismiss stops GPS
     * and closes the dialog.
     */
    @Override
    public void onClick(View view) {
        if (closeButton != null) {
            if (closeButton.getId() == view.getId()) {

                if (onDialogActionEventListener != null) {
                    onDialogActionEventListener.onDialogAction(DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        }
        if (acceptButton != null) {
            if (acceptButton.getId() == view.getId()) {

                if (onDialogActionEventListener != null) {
                    onDialogActionEventListener.onDialogAction(DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        }
    }

    @Override
    public void betterLocationAvailable(Location location) {
        if (location != null) {
            setGpsCoordinatesToGUI(location);
        }
    }

    private void showGpsNotRunningMessage() {
        Context context = getContext();
        String messageText = context.getString(R.string.pc_dialog_message_gps_off);
        String captionText = context.getString(R.string.pc_dialog_titel_attention);

        // Whatever decision comes back from the OK dialog, this dialog is cancelled.
        OnDialogActionEventListener onDialogActionEventListener = new OnDialogActionEventListener() {
            @Override
            public void onDialogAction(int confirmationDecision) {
                DialogGpsInfo.this.cancel();
            }
        };
        Utility.showOKDialog(onDialogActionEventListener, messageText, captionText, context);
    }

    /**
     * Reads the singleton's current location, which may differ from what is displayed and may be
     * null.
     */
    @Nullable
    public Location getCurrentLocation() {
        return GpsListener.getInstance().getCurrentLocation();
    }

    /**
     * Replaces any earlier listener. Passing null turns off button notifications.
     */
    public void setOnDialogActionEventListener(OnDialogActionEventListener onDialogActionEventListener) {
        this.onDialogActionEventListener = onDialogActionEventListener;
    }

    @Override
    public void gpsProviderDisabled() {

        // Repeated disabled reports after the first are ignored.
        if (!gpsDisabled) {
            gpsDisabled = true;
            showGpsNotRunningMessage();
        }
    }

    /**
     * Reflects the shared singleton, so this is also true when receiving was started elsewhere.
     */
    public boolean isReceivingStarted() {
        return GpsListener.getInstance().isReceivingStarted();
    }
}
