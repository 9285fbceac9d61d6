/*
 * Dialog-style screen that collects recipient addresses and a subject, then hands an email to
 * another app through an ACTION_SEND_MULTIPLE intent. Without a measurement ID extra it sends only
 * the body text taken from the launching intent. With an ID, prepareDataAndSend loads the
 * measurement on an AsyncTask, writes an optional Excel and/or PDF file into a per-measurement
 * folder, and turns each file into a FileProvider URI. onPostExecute then warns above 10 MiB or
 * calls startEmailSending. The search button checks the read-contacts permission, opens the email
 * picker, and merges the picked address through onActivityResult and addEmailAddress. Fields
 * filled in onCreate are read later by onClick and the background task.
 */
package de.zalderen.drulo.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.steema.teechart.drawing.Image;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.ExportFormatCreator;
import de.zalderen.drulo.model.MeasurementChartZoomInfo;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.ProgramPermission;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementEKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

public class SendEmailActivity extends ProcessDialogActivity implements View.OnClickListener {

    /**
     * The key string differs from the constant's name, so callers must use the constant rather
     * than typing the key by hand.
     */
    public static final String INTENT_ADDON_LOGGER_MEASUREMENT_PREVIEW_ID = "INTENT_ADDON_LOGGER_MEASUREMENT_ID";
    public static final String INTENT_ADDON_EMAIL_SUBJECT = "INTENT_ADDON_EMAIL_SUBJECT";
    public static final String INTENT_ADDON_EMAIL_BODY = "INTENT_ADDON_EMAIL_BODY";
    public static final String INTENT_ADDON_ENABLE_EXCEL_EXPORT = "INTENT_ADDON_ENABLE_EXCEL_EXPORT";
    public static final String INTENT_ADDON_ENABLE_PDF_EXPORT = "INTENT_ADDON_ENABLE_PDF_EXPORT";
    public static final String INTENT_ADDON_ZOOM_INFO = "INTENT_ADDON_ZOOM_INFO";
    public static final String INTENT_ADDON_URI_PDF_IMAGE = "INTENT_ADDON_URI_PDF_IMAGE";

    /**
     * Passed to startActivityForResult in showContactsDialog and matched again in
     * onActivityResult; any other request code is ignored there.
     */
    private static final int CONTACTS_ACTIVITY_REQUEST_CODE = 326547;
    /**
     * MIME type set on every outgoing intent, so the chooser offers apps that handle email
     * messages.
     */
    private static final String E_MAIL_TYPE = "message/rfc822";

    private Button confirmButton, cancelButton, searchContactButton;
    private EditText eMailAddressEditText, eMailSubjectEditText;
    private LinearLayout mainLinearLayout;
    private ProgramPermission programPermission;
    /**
     * Both are set to "" in onCreate before the extras are read; an empty ID selects the
     * plain-email path in onClick.
     */
    private String loggerMeasurementID, emailBody;
    private CheckBox excelCheckBox, pdfCheckBox;
    /**
     * Stays null when the launching intent has no such extra, and is passed unchanged to
     * ExportFormatCreator for both Excel and PDF.
     */
    private MeasurementChartZoomInfo measurementChartZoomInfo;
    /**
     * Used only for PDF creation, as the image source handed to
     * ExportFormatCreator.loadImageForExport.
     */
    private Uri pdfImageUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_dialog);

        // Keeps the dialog open when the user taps outside it, so a half-typed address is not
        // lost.
        setFinishOnTouchOutside(false);

        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        programPermission = new ProgramPermission(this);

        mainLinearLayout = (LinearLayout) findViewById(R.id.lin_lay_main_email_dialog);
        // Making the root layout clickable routes taps on empty space to onClick, which hides the
        // soft keyboard.
        if (mainLinearLayout != null) {
            mainLinearLayout.setClickable(true);
            mainLinearLayout.setOnClickListener(this);
        }

        TextView textView = (TextView) findViewById(R.id.tv_send_email_address_lable);
        if (textView != null)
            textView.setText(Utility.getStringValue(this, R.string.email_sending_addres_lable));

        textView = (TextView) findViewById(R.id.tv_send_email_subject_label);
        if (textView != null)
            textView.setText(Utility.getStringValue(this, R.string.email_sending_subject_lable));

        textView = (TextView) findViewById(R.id.tv_send_email_generate_label);
        if (textView != null) {
            textView.setText(Utility.getStringValue(this, R.string.label_create));
            // The "create" label is filled in but hidden; only the two checkboxes below are shown
            // in its place.
            textView.setVisibility(View.GONE);
        }

        excelCheckBox = (CheckBox) findViewById(R.id.cb_one);
        if (excelCheckBox != null) {
            excelCheckBox.setText(Utility.getStringValue(this, R.string.lable_excel));
            excelCheckBox.setVisibility(View.VISIBLE);
        }
        pdfCheckBox = (CheckBox) findViewById(R.id.cb_two);
        if (pdfCheckBox != null) {
            pdfCheckBox.setText(Utility.getStringValue(this, R.string.lable_pdf));
            pdfCheckBox.setVisibility(View.VISIBLE);
        }
        // The shared layout offers four checkboxes, and this screen uses only the first two (Excel
        // and PDF).
        CheckBox cb = (CheckBox) findViewById(R.id.cb_three);
        if (cb != null)
            cb.setVisibility(View.GONE);
        cb = (CheckBox) findViewById(R.id.cb_four);
        if (cb != null)
            cb.setVisibility(View.GONE);

        confirmButton = (Button) findViewById(R.id.confirm_button);
        if (confirmButton != null) {
            confirmButton.setText(Utility.getStringValue(this, R.string.button_send));
            confirmButton.setOnClickListener(this);
        }

        cancelButton = (Button) findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setText(Utility.getStringValue(this, R.string.button_abort));
            cancelButton.setOnClickListener(this);
        }

        searchContactButton = (Button) findViewById(R.id.bt_send_email_send);
        if (searchContactButton != null) {
            searchContactButton.setText(Utility.getStringValue(this, R.string.button_search));
            searchContactButton.setOnClickListener(this);
        }

        eMailAddressEditText = (EditText) findViewById(R.id.et_send_email_addres);
        if (eMailAddressEditText != null) {
            // Pre-fills the address last stored by getEmailAddressesFromGui, so repeated exports
            // need no retyping.
            if (PreferenceManager.getInstance().getLastExportEmailAddress().length() > 0)
                eMailAddressEditText.setText(PreferenceManager.getInstance().getLastExportEmailAddress());
        }

        eMailSubjectEditText = (EditText) findViewById(R.id.et_send_email_subject);

        loggerMeasurementID = "";
        emailBody = "";

        Intent intent = getIntent();
        if (intent != null) {
            // Without a measurement ID no files can be generated, so both export checkboxes are
            // hidden.
            if (intent.hasExtra(INTENT_ADDON_LOGGER_MEASUREMENT_PREVIEW_ID))
                loggerMeasurementID = intent.getStringExtra(INTENT_ADDON_LOGGER_MEASUREMENT_PREVIEW_ID);
            else {
                if(excelCheckBox != null)
                    excelCheckBox.setVisibility(View.GONE);
                if(pdfCheckBox != null)
                    pdfCheckBox.setVisibility(View.GONE);
            }

            if (intent.hasExtra(INTENT_ADDON_EMAIL_SUBJECT)) {
                String subject = intent.getStringExtra(INTENT_ADDON_EMAIL_SUBJECT);
                if (eMailSubjectEditText != null && subject != null)
                    eMailSubjectEditText.setText(subject);
            }

            if (intent.hasExtra(INTENT_ADDON_EMAIL_BODY)) {
                emailBody = intent.getStringExtra(INTENT_ADDON_EMAIL_BODY);
            }

            // When the extra is present, the checkbox is enabled or disabled by its value and
            // always starts unchecked; when it is absent, the layout's own state stays.
            if (intent.hasExtra(INTENT_ADDON_ENABLE_EXCEL_EXPORT)) {
                boolean enable = intent.getBooleanExtra(INTENT_ADDON_ENABLE_EXCEL_EXPORT, false);
                if (excelCheckBox != null) {
                    excelCheckBox.setEnabled(enable);
                    excelCheckBox.setChecked(false);
                }
            }

            if (intent.hasExtra(INTENT_ADDON_ENABLE_PDF_EXPORT)) {
                boolean enable = intent.getBooleanExtra(INTENT_ADDON_ENABLE_PDF_EXPORT, false);
                if (pdfCheckBox != null) {
                    pdfCheckBox.setEnabled(enable);
                    pdfCheckBox.setChecked(false);
                }
            }

            if (intent.hasExtra(INTENT_ADDON_ZOOM_INFO))
                measurementChartZoomInfo = intent.getParcelableExtra(INTENT_ADDON_ZOOM_INFO);

            if (intent.hasExtra(INTENT_ADDON_URI_PDF_IMAGE)) {
                pdfImageUri = intent.getParcelableExtra(INTENT_ADDON_URI_PDF_IMAGE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground so it does not linger over
        // the next screen.
        Utility.hideSoftKeyboard(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 230: // read contacts permission request
                // An empty grantResults array does nothing at all: no picker and no dialog.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        showContactsDialog();
                    else {
                        // On denial, an OK dialog explains the need, and its button opens the
                        // app's settings page so the user can grant the permission there.
                        String message = Utility.getStringValue(this, R.string.permission_read_contacts);
                        Utility.showOKDialog(new OnDialogActionEventListener() {
                            @Override
                            public void onDialogAction(int whichButton) {
                                new ProgramPermission(SendEmailActivity.this).openApplicationSettings();
                            }
                        }, message, this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the contacts picker is handled; a cancelled pick leaves
        // the address field untouched.
        if (resultCode == RESULT_OK && requestCode == CONTACTS_ACTIVITY_REQUEST_CODE) {
            Uri contactData = data.getData();
            if (contactData != null) {
                // The picker was started on the Email content URI, so the last path segment of the
                // returned URI is used as that email row's _ID in the query.
                String lastPathSegment = contactData.getLastPathSegment();
                Cursor cursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DATA},
                                ContactsContract.CommonDataKinds.Email._ID + " = ? ", new String[]{lastPathSegment}, null);
                if (cursor != null) {
                    try {
                        // If no row matches, nothing is shown; only a missing DATA column, a null
                        // cursor or a null URI leads to the invalid-address dialog.
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                            if (index < 0)
                                addEmailAddress(null);
                            else
                                addEmailAddress(cursor.getString(index));
                        }
                    } finally {
                        // Closing in finally releases the cursor even if reading the column
                        // throws.
                        cursor.close();
                    }
                } else
                    addEmailAddress(null);
            } else
                addEmailAddress(null);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the background posts the keyboard hiding to the view's queue, so it runs after
        // the current click handling finishes.
        if (mainLinearLayout != null && mainLinearLayout.getId() == view.getId()) { //linear layout is clicked
            view.post(new Runnable() {
                public void run() {
                    Utility.hideSoftKeyboard(SendEmailActivity.this);
                }
            });
        }

        //cancel is clicked
        if (view.getId() == cancelButton.getId()) {
            // Cancel reports RESULT_CANCELED to the caller and closes without sending anything.
            setResult(RESULT_CANCELED);
            finish();
        }

        //send is clicked
        if (view.getId() == confirmButton.getId()) {

            // Besides splitting the field on ';', this call also saves the text as the last
            // address, or clears the saved one when the field is blank.
            String[] to = getEmailAddressesFromGui();
            if (to != null && to.length > 0) {

                if (loggerMeasurementID.equalsIgnoreCase("")) { //standard document
                    // Plain path: no attachments and no background work, and the activity closes
                    // right after handing off the intent.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.setType(E_MAIL_TYPE);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getSubjectForEmail());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    startActivity(emailIntent);
                    finish();

                } else { //logger measurement
                    // The activity is not finished here; every outcome in onPostExecute ends in
                    // finish(), directly or through a dialog button.
                    prepareDataAndSend(loggerMeasurementID, to, getSubjectForEmail());
                }
            } else
                Utility.showOKDialog(null, Utility.getStringValue(this, R.string.e_mail_no_valid_address), this);

        }

        //search is clicked
        if (searchContactButton != null && searchContactButton.getId() == view.getId()) {
            // When the request call reports false, the dialog sends the user to the app settings;
            // when it reports true, the picker opens later from onRequestPermissionsResult.
            if (!programPermission.hasReadContactPermission()) {
                if (!programPermission.requestReadContactsPermissions()) {
                    String message = Utility.getStringValue(this, R.string.permission_read_contacts);
                    Utility.showOKDialog(new OnDialogActionEventListener() {
                        @Override
                        public void onDialogAction(int whichButton) {
                            programPermission.openApplicationSettings();
                        }
                    }, message, this);
                }
            } else
                showContactsDialog();
        }
    }

    /**
     * Merges one picked address into the field; a null address means the pick gave no usable
     * address and only shows an error dialog.
     */
    private void addEmailAddress(final String email) {
        if (eMailAddressEditText != null) {
            if (email == null) {
                Utility.showOKDialog(null, Utility.getStringValue(this, R.string.e_mail_no_valid_address), this);
            } else {
                final String oldMail = eMailAddressEditText.getText().toString();
                // This is a substring test, so if the field already contains the picked address
                // anywhere, nothing changes.
                if (!oldMail.contains(email)) {
                    // The existing text counts as a real address only when, trimmed, it is longer
                    // than 5 characters and has both '@' and '.'; only then is the user asked to
                    // replace or add, otherwise the field is simply overwritten.
                    if (oldMail.trim().length() > 5 && oldMail.contains("@") && oldMail.contains(".")) {
                        String message = Utility.getStringValue(this, R.string.e_mail_replace_or_add);
                        String button1 = Utility.getStringValue(this, R.string.button_Replace);
                        String button2 = Utility.getStringValue(this, R.string.button_add);
                        Utility.showYesNoDialog(new OnDialogActionEventListener() {
                            @Override
                            public void onDialogAction(int whichButton) {
                                if (whichButton == DialogInterface.BUTTON_POSITIVE)
                                    eMailAddressEditText.setText(email);
                                else {
                                    String concatenate = oldMail + "; " + email;
                                    eMailAddressEditText.setText(concatenate);
                                }
                            }
                        }, message, button1, button2, this);
                    } else
                        eMailAddressEditText.setText(email);
                }
            }
        }
    }

    @Nullable
    private String[] getEmailAddressesFromGui() {
        String[] result;
        if (eMailAddressEditText != null) {
            String emailAddresses = eMailAddressEditText.getText().toString();
            if (emailAddresses.trim().length() > 0) {
                // The whole trimmed text is stored as one string, not the individual addresses,
                // and is read back in onCreate.
                PreferenceManager.getInstance().setLastExportEmailAddress(emailAddresses.trim());
                StringTokenizer tokenizer = new StringTokenizer(emailAddresses, ";");
                result = new String[tokenizer.countTokens()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = tokenizer.nextToken();
                }
                return result;
            } else
                PreferenceManager.getInstance().clearLastExportEmailAddress();
        } else
            PreferenceManager.getInstance().clearLastExportEmailAddress();

        return null;
    }

    private void showContactsDialog() {
        // Restricting the picker to email rows makes the result URI point at one email data row,
        // which onActivityResult relies on.
        Intent i = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        startActivityForResult(i, CONTACTS_ACTIVITY_REQUEST_CODE);
    }

    private void prepareDataAndSend(final String druloMeasurementDatabaseID, final String[] emailAddresses, final String subject) {
        // The progress dialog opens before the task starts, and every branch of onPostExecute
        // stops it again.
        startProcessDialog(Utility.getStringValue(this, R.string.pc_dialog_message_still_loading));

        // Checkbox states and the locale are read here on the UI thread and captured as finals,
        // because doInBackground must not touch views.
        final boolean createExcelFileFlag = excelCheckBox != null && excelCheckBox.isChecked();
        final boolean createPdfFileFlag = pdfCheckBox != null && pdfCheckBox.isChecked();


        final Locale currentLocale = Utility.getCurrentLocale(this);



        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {

                try {
                    // With neither format chosen, the task returns null, and onPostExecute shows
                    // the "sending canceled" message instead of sending.
                    if (!createExcelFileFlag && !createPdfFileFlag)
                        return null;

                    DruloMeasurement druloMeasurement = DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), druloMeasurementDatabaseID);
                    if (druloMeasurement == null)
                        throw new DataFormatException(Utility.getStringValue(SendEmailActivity.this, R.string.pc_dialog_message_not_network_loaded));

                    File path = MyApplication.getEmailFolder();
                    if (path == null)
                        throw new FileNotFoundException(Utility.getStringValue(SendEmailActivity.this, R.string.message_create_e_mail_folder_exception));

                    // Spaces are removed from the ID to name the subfolder, e.g. "12 34" becomes
                    // folder "1234" under the email folder.
                    String id = druloMeasurementDatabaseID.replaceAll(" ", "");
                    File folder = new File(path.getPath(), id);
                    // mkdir creates only this one level, so the email folder returned above must
                    // already exist.
                    if (!folder.exists()) {
                        if (!folder.mkdir())
                            throw new FileNotFoundException(Utility.getStringValue(SendEmailActivity.this, R.string.message_create_e_mail_folder_exception));
                    }

                    long completeFileSize = 0;

                    byte[] bytearray;

                    // Collects a failure text per format, so a failed Excel export does not stop
                    // the PDF attempt.
                    String exceptionMessage = null;

                    // Capacity 2 matches the at most two attachments: one Excel file and one PDF.
                    ArrayList<Uri> uriArrayList = new ArrayList<>(2);

                    String fileName = druloMeasurement.getDruloDeviceName() + "_" + druloMeasurement.getMeasurementName();
                    // Path separators, shell-special characters and spaces become '_', e.g. device
                    // "Dev 1" and measurement "Run/A" give "Dev_1_Run_A".
                    fileName = fileName.replaceAll("[\\/:~!@#$%^&*?\"<>| ]","_");

                    if (createExcelFileFlag)
                        try {

                            // Only the ZKM and EKM measurement types produce a workbook; any other
                            // type leaves bytearray null and silently adds no Excel file.
                            if (druloMeasurement instanceof DruloMeasurementZKM)
                                bytearray = ExportFormatCreator.getExcelFileFromDruloMeasurement(SendEmailActivity.this, currentLocale, (DruloMeasurementZKM) druloMeasurement, measurementChartZoomInfo);
                            else if (druloMeasurement instanceof DruloMeasurementEKM)
                                bytearray = ExportFormatCreator.getExcelFileFromDruloMeasurement(SendEmailActivity.this, currentLocale, (DruloMeasurementEKM) druloMeasurement, measurementChartZoomInfo);
                            else
                                bytearray = null;

                            if (bytearray != null) {

                                File excelFile = new File(folder.getPath(), fileName + ".xlsx");
                                // Opened with append false, so a file of the same name left by an
                                // earlier export is overwritten; the finally block closes the
                                // stream even if the write fails.
                                FileOutputStream fos = new FileOutputStream(excelFile, false);
                                try {
                                    fos.write(bytearray);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                // The running total uses the size on disk and feeds the 10 MiB
                                // attachment check in onPostExecute.
                                completeFileSize = completeFileSize + excelFile.length();

                                // The authority must equal a FileProvider declared for this
                                // package, or getUriForFile throws; that would be caught below as
                                // an Excel failure.
                                Uri imageUri = FileProvider.getUriForFile(SendEmailActivity.this,
                                        getApplicationContext().getPackageName() + ".provider", excelFile);
                                uriArrayList.add(imageUri);

                            }
                        } catch (Exception e) {
                            exceptionMessage = "\n"+Utility.getStringValue(SendEmailActivity.this, R.string.lable_excel) + " " + e.getMessage();
                        } catch (Throwable e) {
                            exceptionMessage = "\n"+Utility.getStringValue(SendEmailActivity.this, R.string.lable_excel) + " " + e.getMessage();
                            System.gc();
                        }


                    if (createPdfFileFlag)
                        try{
                            // Stays false for measurement types other than ZKM and EKM, so no PDF
                            // is attached and no error text is added.
                            boolean pdfReady = false;
                            Image picture = ExportFormatCreator.loadImageForExport(SendEmailActivity.this,pdfImageUri);
                            File pdfFile = new File(folder.getPath(), fileName + ".pdf");
                            if(druloMeasurement instanceof DruloMeasurementZKM)
                                pdfReady = ExportFormatCreator.getPdfFromDruloMeasurement(SendEmailActivity.this,currentLocale,pdfFile,(DruloMeasurementZKM) druloMeasurement,picture,measurementChartZoomInfo);
                            else if(druloMeasurement instanceof DruloMeasurementEKM)
                                pdfReady = ExportFormatCreator.getPdfFromDruloMeasurement(SendEmailActivity.this,currentLocale,pdfFile,(DruloMeasurementEKM) druloMeasurement,picture,measurementChartZoomInfo);

                            if(pdfReady){
                                completeFileSize = completeFileSize + pdfFile.length();
                                Uri imageUri = FileProvider.getUriForFile(SendEmailActivity.this,
                                        getApplicationContext().getPackageName() + ".provider", pdfFile);
                                uriArrayList.add(imageUri);
                            }

                        }catch (Exception e) {
                            // Appended to any Excel failure text, so both failures can be shown
                            // together in one message.
                            exceptionMessage = (exceptionMessage != null ? exceptionMessage : "") + "\n"+Utility.getStringValue(SendEmailActivity.this, R.string.lable_pdf) + " " + e.getMessage();
                        } catch (Throwable e) {
                            exceptionMessage = (exceptionMessage != null ? exceptionMessage : "") + "\n"+Utility.getStringValue(SendEmailActivity.this, R.string.lable_pdf) + " " + e.getMessage();
                            System.gc();
                        }



                    // Any created file counts as success, even if the other format failed; that
                    // failure text is then dropped. Only with no files is the collected text
                    // thrown.
                    if(uriArrayList.size() > 0)
                        return new CreatedFiles(completeFileSize, uriArrayList);
                    else if(exceptionMessage != null)
                        throw new FileNotFoundException(Utility.getStringValue(SendEmailActivity.this, R.string.message_create_folder_exception) + "\n" +exceptionMessage);
                    else
                        throw new FileNotFoundException(Utility.getStringValue(SendEmailActivity.this, R.string.message_create_folder_exception));

                } catch (Exception e) {
                    // Exceptions are returned rather than thrown, so onPostExecute can show them
                    // on the UI thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // A failed export shows a detail dialog whose button closes the activity.
                if (result instanceof Exception) {
                    stopProcessDialog();

                    DetailExceptionMessage wrapper = ExceptionWrapper.getExceptionMessage((Exception) result, SendEmailActivity.this);
                    Utility.showDetailDialog(new OnDialogActionEventListener() {
                        @Override
                        public void onDialogAction(int whichButton) {
                            finish();
                        }
                    }, wrapper.getMessage(), wrapper.getDetails(), SendEmailActivity.this,R.string.button_detailes);
                } else {
                    try {
                        if (result instanceof CreatedFiles) {
                            final CreatedFiles createdFiles = (CreatedFiles) result;

                            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; e.g. a 6 MB
                            // workbook plus a 5 MB PDF crosses it and asks first.
                            if (createdFiles.completeFileSize >= 10 * 1024 * 1024) {
                                stopProcessDialog();
                                String message = Utility.getStringValue(SendEmailActivity.this, R.string.pc_message_e_mail_attachement_size_warning);
                                String titel = Utility.getStringValue(SendEmailActivity.this, R.string.pc_dialog_titel_attention);
                                String button1 = Utility.getStringValue(SendEmailActivity.this, R.string.button_send);
                                String button2 = Utility.getStringValue(SendEmailActivity.this, R.string.button_abort);
                                OnDialogActionEventListener listener = new OnDialogActionEventListener() {
                                    @Override
                                    public void onDialogAction(int whichButton) {
                                        // Both buttons close the activity; only the positive one
                                        // hands the files to the mail app first.
                                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                                            startEmailSending(emailAddresses, subject, createdFiles.uris);
                                            finish();
                                        } else
                                            finish();
                                    }
                                };
                                Utility.showYesNoDialog(listener, message, titel, button1, button2, SendEmailActivity.this);
                            } else {
                                // Below the limit, the mail intent is started right away, then the
                                // progress dialog closes and the activity finishes.
                                startEmailSending(emailAddresses, subject, ((CreatedFiles) result).uris);
                                stopProcessDialog();
                                finish();
                            }//end else
                        }//instanceof CreatedFiles
                        else {
                            stopProcessDialog();
                            String message = Utility.getStringValue(SendEmailActivity.this, R.string.pc_message_sending_e_mail_canceled);
                            Utility.showOKDialog(new OnDialogActionEventListener() {
                                @Override
                                public void onDialogAction(int whichButton) {
                                    finish();
                                }
                            }, message, SendEmailActivity.this);
                        }
                    }//end try
                    catch (Exception e) {
                        stopProcessDialog();
                        DetailExceptionMessage wrapper = ExceptionWrapper.getExceptionMessage(e, SendEmailActivity.this);
                        Utility.showDetailDialog(new OnDialogActionEventListener() {
                            @Override
                            public void onDialogAction(int whichButton) {
                                finish();
                            }
                        }, wrapper.getMessage(), wrapper.getDetails(), SendEmailActivity.this, R.string.button_detailes);
                    }
                }//end not instance of exception
            }
        };
        asyncTask.execute();
    }

    /**
     * Carries the byte total and the attachment URIs from doInBackground to onPostExecute as a
     * single result object.
     */
    private class CreatedFiles {
        private long completeFileSize;
        private ArrayList<Uri> uris;

        CreatedFiles(long completeFileSize, ArrayList<Uri> uris) {
            this.completeFileSize = completeFileSize;
            this.uris = uris;
        }
    }

    /**
     * Returns the trimmed subject, or "" when the field is missing or holds only whitespace.
     */
    private String getSubjectForEmail() {
        String subject = "";
        if (eMailSubjectEditText != null) {
            String subjectForEmail = eMailSubjectEditText.getText().toString();
            if (subjectForEmail.trim().length() > 0)
                subject = subjectForEmail.trim();
        }
        return subject;
    }

    private void startEmailSending(final String[] emailAddresses, final String subject, final ArrayList<Uri> uris) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType(E_MAIL_TYPE);

        // Lets the receiving mail app read the FileProvider URIs passed in EXTRA_STREAM; without
        // it the attachments could not be opened.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddresses);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        // The attachment email uses this fixed text plus the device maker and model; the body
        // passed in the launching intent is used only on the plain path.
        String body = Utility.getStringValue(this, R.string.email_sending_use_program) + " " + Build.MANUFACTURER + " " + Build.MODEL;
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(emailIntent);
    }

}
