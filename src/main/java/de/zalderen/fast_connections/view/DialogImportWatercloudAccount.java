/*
 * Runs a dialog that imports a Water-Cloud account by scanning a QR code, checks it against this
 * device and registers it on the server. The camera preview reports each scanned code to
 * onQrCodeReaded. That method decodes the code with RC4 or AES, parses the fields into a
 * WaterCloudAccount and compares its device ID with the one shown. On a match it posts the account
 * to the server's test script, and onNetworkConnectionFinishedEvent stores the account in
 * PreferenceManager once the server accepts it. Every error or result dialog hands control back to
 * restartCamera or onDialogAction, which restarts the preview so the next code can be scanned.
 */
package de.zalderen.fast_connections.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.WaterCloudAccount;
import de.zalderen.fast_connections.model.crypto.AESCrypto;
import de.zalderen.fast_connections.model.crypto.Rc4;
import de.zalderen.fast_connections.model.net.NetworkConnection;
import de.zalderen.fast_connections.model.net.NetworkConnectionPost;
import de.zalderen.fast_connections.view.camera.CameraViewNew;
import de.zalderen.fast_connections.view.camera.CameraViewNew2;
import de.zalderen.fast_connections.view.camera.InterfaceCameraPreview;
import de.zalderen.fast_connections.view.camera.OnCameraValidateOrCodeListener;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * The dialog listens to itself in several roles: camera code events, button clicks, network
 * results and the closing of its own message dialogs.
 */
public class DialogImportWatercloudAccount extends Dialog implements OnCameraValidateOrCodeListener,
        View.OnClickListener, NetworkConnectionPost.OnNetworkConnectionEventListener, OnDialogActionEventListener
{
    private TextView deviceIDTextView;
    private TextView superUserIdTextView;
    private TextView userIdTextView;
    private TextView hostnameTextView;
    private TextView insertScriptTextView;
    private TextView testScriptTextView;
    private Button closeButton;
    private Button setBackButton;
    private TextView infoTextView;
    private ViewFlipper infoViewFlipper;
    /**
     * Either camera implementation is picked in the constructor; it stays null when the layout has
     * no import container, and every use checks for that.
     */
    private InterfaceCameraPreview camView;
    /**
     * The account shown on screen. It starts as the stored account, is replaced by a scanned
     * account whose device ID matches, and is written to preferences only after the server answers
     * 1 or 2.
     */
    private WaterCloudAccount waterCloudAccount;

    /**
     * Values of the first field of the server's answer to the test script, handled in
     * onNetworkConnectionFinishedEvent.
     */
    private static final int SERVER_VALIDATE_ERROR_1 = 0;
    private static final int SERVER_VALIDATE_ERROR_2 = 1; // Alles noch frei
    private static final int SERVER_VALIDATE_ERROR_3 = 2; // Id_syst Found
    private static final int SERVER_VALIDATE_ERROR_4 = 3; // Id_syst gehört nicht zu userid

    /**
     * Builds the whole UI by hand from the inflated layout. Each view lookup is null-checked, so a
     * layout without some of these IDs still opens with the rest working.
     */
    public DialogImportWatercloudAccount(Context context, String deviceID)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_import_watercloud_account, null);
        if (view != null)
        {
            LinearLayout layoutImport = (LinearLayout)view
                    .findViewById(R.id.layout_import_watercloud);
            if (layoutImport != null)
            {
                // API 21 and above uses CameraViewNew2, older devices use CameraViewNew; both are
                // added to the layout as a TextureView filling the container.
                if (Build.VERSION.SDK_INT >= 21) {
                    camView = new CameraViewNew2(getContext(), this);
                    layoutImport.addView((TextureView)camView,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    camView = new CameraViewNew(getContext(), this);
                    layoutImport.addView((TextureView)camView,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            TextView textView = (TextView)view.findViewById(R.id.tv_import_watercloud_device_name);
            if (textView != null)
                textView.setText(Utility.getDeviceName());
            deviceIDTextView = (TextView)view.findViewById(R.id.tv_import_watercloud_device_id);
            if (deviceIDTextView != null)
                deviceIDTextView.setText(deviceID != null ? deviceID.replace(":", "") : "");
            superUserIdTextView = (TextView)view
                    .findViewById(R.id.tv_import_watercloud_superuser_id);
            userIdTextView = (TextView)view.findViewById(R.id.tv_import_watercloud_user_id);
            hostnameTextView = (TextView)view.findViewById(R.id.tv_import_watercloud_hostename);
            // The insert-script label and value stay hidden, although setInfoToGui still fills the
            // value.
            textView = (TextView)view.findViewById(R.id.tv_import_watercloud_insert_script_lable);
            if (textView != null)
                textView.setVisibility(View.GONE);
            insertScriptTextView = (TextView)view
                    .findViewById(R.id.tv_import_watercloud_insert_script);
            if (insertScriptTextView != null)
                insertScriptTextView.setVisibility(View.GONE);
            testScriptTextView = (TextView)view.findViewById(R.id.tv_import_watercloud_test_script);
            closeButton = (Button)view.findViewById(R.id.bt_import_watercloud_close);
            if (closeButton != null)
                closeButton.setOnClickListener(this);
            setBackButton = (Button)view.findViewById(R.id.bt_import_watercloud_clear_connection);
            if (setBackButton != null)
                setBackButton.setOnClickListener(this);
            infoTextView = (TextView)view.findViewById(R.id.tv_import_watercloud_info);
            if (infoTextView != null)
                infoTextView.setOnClickListener(this);
            infoViewFlipper = (ViewFlipper)view.findViewById(R.id.vf_import_watercloud_infos);
            if (infoViewFlipper != null)
                infoViewFlipper.setDisplayedChild(0);

            // The previously stored account (or null) is shown first, so the dialog opens with the
            // current pairing.
            waterCloudAccount = PreferenceManager.getInstance().getWaterCloudAccount();
            setInfoToGui(waterCloudAccount);
            if (getWindow() != null)
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The dialog is sized to 70% of the screen width, e.g. 1080 px gives 756 px.
                // Content is set only when a window exists.
                params.width = (int)(displayMetrics.widthPixels * 0.7d);
                setContentView(view, params);
            }
        }
    }

    /**
     * Copies the account's fields into the text views, or blanks all of them when the account is
     * null, as happens after a reset.
     */
    private void setInfoToGui(WaterCloudAccount waterCloudAccount)
    {
        if (waterCloudAccount != null)
        {
            if (superUserIdTextView != null)
                superUserIdTextView.setText(String.valueOf(waterCloudAccount.getSuperUserID()));
            if (userIdTextView != null)
                userIdTextView.setText(String.valueOf(waterCloudAccount.getUserID()));
            if (hostnameTextView != null)
                hostnameTextView.setText(waterCloudAccount.getHostName());
            if (insertScriptTextView != null)
            {
                // Script names are stored without an extension, e.g. "insert" is shown as
                // "insert.php".
                String insertScript = waterCloudAccount.getInsertScript() + ".php";
                insertScriptTextView.setText(insertScript);
            }
            if (testScriptTextView != null)
            {
                String testScript = waterCloudAccount.getTestScript() + ".php";
                testScriptTextView.setText(testScript);
            }
        } else {
            if (superUserIdTextView != null)
                superUserIdTextView.setText("");
            if (userIdTextView != null)
                userIdTextView.setText("");
            if (hostnameTextView != null)
                hostnameTextView.setText("");
            if (insertScriptTextView != null)
                insertScriptTextView.setText("");
            if (testScriptTextView != null)
                testScriptTextView.setText("");
        }
    }

    /**
     * Only the connection states 3 and 2 from NetworkConnection count as usable; any other value
     * makes onQrCodeReaded ask the user to enable a network.
     */
    private boolean checkNetworkState()
    {
        int networkState = NetworkConnection.checkNetworkConnectionState(getContext());
        return networkState == 3
                || networkState == 2;
    }

    /**
     * Posts the scanned account to the server's test script while a modal spinner is shown. The
     * answer arrives in onNetworkConnectionFinishedEvent or onNetworkConnectionFailEvent, because
     * this dialog is the connection's event listener.
     */
    private void testWaterCloudSettings(WaterCloudAccount waterCloudAccount)
    {
        NetworkConnectionPost networkConnection = new NetworkConnectionPost(
                waterCloudAccount.getNetworkConnectionCoding(),
                waterCloudAccount.getNetworkConnectionCoding(), this);
        String tmp = Utility.getStringValue(getContext(), R.string.pc_dialog_titel_wait);
        String message = Utility.getStringValue(getContext(),
                R.string.pc_dialog_message_device_sync);
        // The non-cancelable-by-default spinner is closed only by the post-execute listener below.
        final ProgressDialog myPd_ring = ProgressDialog.show(getContext(), tmp, message, true);
        String uriString = "http://" + waterCloudAccount.getHostName()
                + waterCloudAccount.getHostPath() + "/" + waterCloudAccount.getTestScript()
                + ".php";
        // Pipe-separated fields in this order: super user ID, user ID, device ID, device name and
        // the current time in milliseconds, e.g. "1|2|AABBCC|dev|1700000000000".
        String param = String.valueOf(waterCloudAccount.getSuperUserID()) + "|"
                + String.valueOf(waterCloudAccount.getUserID());
        param += "|" + waterCloudAccount.getDeviceID();
        param += "|" + waterCloudAccount.getDeviceName();
        param += "|" + (new Date()).getTime();
        if (networkConnection.getStatus() != AsyncTask.Status.RUNNING)
        {
            networkConnection.setUriString(uriString);
            networkConnection.putParameter("param", param);
            // Closes the spinner when the request task finishes.
            networkConnection.setOnPostExecuteListener(new NetworkConnection.OnPostExecuteListener()
            {
                @Override
                public void onPostExecute(NetworkConnection sender, Object data)
                {
                    myPd_ring.dismiss();
                }
            });
            networkConnection.execute();
        }
    }

    /**
     * Resumes scanning after a message dialog closes; a failure to start the preview is shown in a
     * detail dialog instead of being thrown.
     */
    private void restartCamera()
    {
        if (camView != null)
        {
            try {
                camView.startPreview();
            }catch (Exception e){
                DetailExceptionMessage detail = ExceptionWrapper.getExceptionMessage(e, getContext());
                Utility.showDetailDialog(null, detail.getMessage(), detail.getDetails(), getContext(), R.string.button_detailes);
            }
        }
    }

    /**
     * Handles a scanned QR code: it decodes, validates and checks the device, then either starts
     * the server test or shows a message whose closing restarts the camera.
     */
    @Override
    public void onQrCodeReaded(String codeString)
    {
        // The preview is stopped first so no further codes arrive while this one is processed.
        if (camView != null)
            camView.stopPreview();
        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
        toneGen.startTone(93, 200);

        ArrayList<String> data;
        // Defaults for RC4-coded payloads: connection coding 34 and at least 8 fields. The AES
        // branch switches these to 68 and 6.
        int networkConnectionCoding = 34;
        int length = 8;
        String xmlString = null;
        try
        {
            String rc4String = Rc4.getDecodedString(codeString);
            // The RC4 result is accepted if it contains either the opening or the closing rsSet
            // tag; only when both are missing is the raw code decoded again with AES.
            if (!rc4String.contains("<rsSet>") && !rc4String.contains("</rsSet>"))
            {
                // not RC4 encoded, try AES instead
                networkConnectionCoding = 68;
                String aesString = AESCrypto.getDecodedString(codeString);
                length = 6;
                // The AES result must also contain one of the tags, otherwise xmlString stays
                // null.
                if (aesString.contains("<rsSet>") || aesString.contains("</rsSet>"))
                    xmlString = aesString;

            } else {
                xmlString = rc4String;
            }
        } catch (Exception e)
        {
            // A decoding exception is reported here, and xmlString stays null, so the code below
            // also restarts the camera.
            DetailExceptionMessage detail = ExceptionWrapper.getExceptionMessage(e, getContext());
            Utility.showDetailDialog(null, detail.getMessage(), detail.getDetails(), getContext(),
                    R.string.button_detailes);
        }
        // If neither decoding yields rsSet data, scanning restarts without showing any message.
        if (xmlString != null)
        {
            data = NetworkConnectionPost.getParesedDataFromString(xmlString, "\\|", "<rsSet>",
                    "</rsSet>");
        } else {
            restartCamera();
            return;
        }
        // The required field count depends on which cipher decoded the code: 8 for RC4 and 6 for
        // AES.
        if (data != null && data.size() >= length)
        {
            WaterCloudAccount waterCloudAccount = WaterCloudAccount.getWaterCloudAccountFromArrayList(
                    Utility.getDeviceName(), data, networkConnectionCoding);
            if (waterCloudAccount != null)
            {
                // Compares the scanned device ID with the colon-free ID shown in the dialog,
                // ignoring case, so "aabbcc" matches "AABBCC".
                String id = deviceIDTextView.getText().toString();
                if (!id.equalsIgnoreCase(waterCloudAccount.getDeviceID()))
                {
                    String message = Utility.getStringValue(getContext(), R.string.import_watercloud_wrong_device_id);
                    String title = Utility.getStringValue(getContext(), R.string.pc_dialog_titel_error);
                    Utility.showOKDialog(new OnDialogActionEventListener() {
                        @Override
                        public void onDialogAction(int action) {
                            restartCamera();
                        }
                    }, message, title, getContext());
                } else {
                    // The scanned account is only held in memory and shown here; it is saved
                    // later, when the server confirms it.
                    this.waterCloudAccount = waterCloudAccount;
                    setInfoToGui(waterCloudAccount);
                    // Without a usable network the account stays displayed but is neither tested
                    // nor stored, and closing the message restarts scanning.
                    if(checkNetworkState()){
                        testWaterCloudSettings(waterCloudAccount);
                    }else{
                        String message = Utility.getStringValue(getContext(), R.string.import_watercloud_turn_on_wifi_or_mob);
                        Utility.showOKDialog(new OnDialogActionEventListener() {
                            @Override
                            public void onDialogAction(int action) {
                                restartCamera();
                            }
                        }, message, getContext());
                    }
                }
            } else {
                // Reached when the fields parse but do not form an account; the fallback text is
                // used if the string resource cannot be read.
                String message = Utility.getStringValue(getContext(),
                        R.string.import_watercloud_wrong_data_format,
                        "Die gelesenenen Daten entsprechen nicht dem Programmformat. Bitte wiederholen Sie den Vorgang.");
                Utility.showOKDialog(new OnDialogActionEventListener() {
                    @Override
                    public void onDialogAction(int action) {
                        restartCamera();
                    }
                }, message, getContext());
            }
        } else {
            String message = Utility.getStringValue(getContext(),
                    R.string.import_watercloud_wrong_data_format,
                    "Die gelesenenen Daten entsprechen nicht dem Programmformat. Bitte wiederholen Sie den Vorgang.");
            Utility.showOKDialog(new OnDialogActionEventListener() {
                @Override
                public void onDialogAction(int action) {
                    restartCamera();
                }
            }, message, getContext());
        }
    }

    @Override
    public void onClick(View v)
    {
        // The three checks are independent, so a single click is matched against the close button,
        // the reset button and the info label in turn.
        if (closeButton != null && v.getId() == closeButton.getId())
        {
            dismiss();
        }
        if (setBackButton != null && v.getId() == setBackButton.getId())
        {
            String message = Utility.getStringValue(getContext(),
                    R.string.import_watercloud_set_back_connection,
                    "Sind Sie sicher, dass die Kopplung zur\u00fcckgesetzt werden soll?");
            String yes = Utility.getStringValue(getContext(), R.string.button_yes);
            String no = Utility.getStringValue(getContext(), R.string.button_no);
            Utility.showYesNoDialog(new OnDialogActionEventListener()
            {
                @Override
                public void onDialogAction(int action)
                {
                    // Only the positive answer clears the pairing: the in-memory account, the
                    // shown fields and the stored preference.
                    if (action == DialogInterface.BUTTON_POSITIVE)
                    {
                        waterCloudAccount = null;
                        setInfoToGui(waterCloudAccount);
                        PreferenceManager.getInstance().clearWaterCloudAccount();
                    }
                }
            }, message, yes, no, getContext());
        }
        if (infoTextView != null && infoTextView.getId() == v.getId())
        {
            if (infoViewFlipper != null)
            {
                // Toggles between child 0 and child 1 of the flipper; the label then names the
                // view the next click switches to.
                if (infoViewFlipper.getDisplayedChild() == 0)
                {
                    infoViewFlipper.setDisplayedChild(1);
                    infoTextView.setText(Utility.getStringValue(getContext(), R.string.button_camera));
                } else if (infoViewFlipper.getDisplayedChild() == 1)
                {
                    infoViewFlipper.setDisplayedChild(0);
                    infoTextView.setText(Utility.getStringValue(getContext(), R.string.button_detailes));
                }
            }
        }

    }

    /**
     * Interprets the test script's reply: the first field inside rsSet is a status code, and at
     * least two fields are required. Codes 1 and 2 save and show the scanned account; 0, 3 and any
     * other value only show a message.
     */
    @Override
    public void onNetworkConnectionFinishedEvent(int responseCode, String result)
    {
        ArrayList<String> data = NetworkConnectionPost.getParesedDataFromString(result, "\\|",
                "<rsSet>", "</rsSet>");
        if (data != null && data.size() >= 2)
        {
            String message = "";
            String title = "";
            // The status must be a plain integer, e.g. "1|ok" gives 1.
            int dataValide = Integer.parseInt(data.get(0));
            switch (dataValide)
            {
                case SERVER_VALIDATE_ERROR_1:
                    message = Utility.getStringValue(getContext(),
                            R.string.import_watercloud_error_processing_data,
                            "Die Daten konnten auf dem Server nicht verarbeitet werden! Bitte wiederholen Sie den Vorgang.");
                    title = Utility.getStringValue(getContext(), R.string.pc_dialog_titel_error,
                            "Fehler!");
                    break;
                case SERVER_VALIDATE_ERROR_2: // Alles noch frei
                    message = Utility.getStringValue(getContext(),
                            R.string.import_watercloud_dev_reg_finished,
                            "Das Ger\u00e4t wurde auf dem Server registriert. Es kann jetzt mit der Water-Cloud verwendet werden.");
                    title = Utility.getStringValue(getContext(), R.string.pc_dialog_titel_finished,
                            "Fertig!");
                    // If the first save reports failure, the save is tried once more and that
                    // result is not checked.
                    boolean sucess = PreferenceManager.getInstance().setWaterCloudAccount(
                            waterCloudAccount);
                    if (!sucess)
                        PreferenceManager.getInstance().setWaterCloudAccount(
                                waterCloudAccount);
                    setInfoToGui(waterCloudAccount);
                    break;
                case SERVER_VALIDATE_ERROR_3: // Id_syst Found
                    message = Utility.getStringValue(getContext(),
                            R.string.import_watercloud_dev_reg_finished_v2,
                            "Das Ger\u00e4t ist schon auf dem Server registriert. Es kann mit der Water-Cloud bereits verwendet werden.");
                    title = Utility.getStringValue(getContext(), R.string.pc_dialog_titel_finished,
                            "Fertig!");
                    boolean sucess2 = PreferenceManager.getInstance().setWaterCloudAccount(
                            waterCloudAccount);
                    if (!sucess2)
                        PreferenceManager.getInstance().setWaterCloudAccount(
                                waterCloudAccount);
                    setInfoToGui(waterCloudAccount);
                    break;
                case SERVER_VALIDATE_ERROR_4: // Id_syst gehört nicht zu userid
                    message = Utility.getStringValue(getContext(),
                            R.string.import_watercloud_wrong_user_id,
                            "Das Ger\u00e4t ist unter einen anderen Benutzer registriert. Bitte setzen Sie sich mit dem Server Administrator in Verbindung.");
                    title = Utility.getStringValue(getContext(), R.string.pc_dialog_titel_error,
                            "Fehler!");
                    break;
                // An unknown code leaves the title as the empty string.
                default:
                    message = Utility.getStringValue(getContext(),
                            R.string.import_watercloud_unknown_error,
                            "Unbekannter Fehler! Bitte Vorgang wiederholen.");
                    break;
            }
            // Passing this dialog as the listener routes the closing of the message to
            // onDialogAction, which restarts the camera preview.
            Utility.showOKDialog(this, message, title, getContext());
        } else {
            Utility.showOKDialog(
                    this,
                    Utility.getStringValue(getContext(),
                            R.string.import_watercloud_unknown_server_answer,
                            "Die Antwort des Servers konnte nicht verarbeitet werden! Bitte wiederholen Sie den Vorgang."),
                    Utility.getStringValue(getContext(), R.string.pc_dialog_titel_error, "Fehler!"),
                    getContext());
        }

    }

    /**
     * Network failures are shown with their details; this dialog is again the listener, so closing
     * them goes through onDialogAction.
     */
    @Override
    public void onNetworkConnectionFailEvent(int responseCode, Exception ex)
    {
        DetailExceptionMessage detail = ExceptionWrapper.getExceptionMessage(ex, getContext());
        Utility.showDetailDialog(this, detail.getMessage(), detail.getDetails(), getContext(),
                R.string.button_detailes);
    }

    /**
     * Called when a message dialog created with this dialog as its listener is closed; it restarts
     * the preview whatever the action id is.
     */
    @Override
    public void onDialogAction(int id)
    {
        try {
            if (camView != null)
                camView.startPreview();
        }catch (Exception e){
            DetailExceptionMessage detail = ExceptionWrapper.getExceptionMessage(e, getContext());
            Utility.showDetailDialog(null, detail.getMessage(), detail.getDetails(), getContext(),
                    R.string.button_detailes);
        }
    }

}
