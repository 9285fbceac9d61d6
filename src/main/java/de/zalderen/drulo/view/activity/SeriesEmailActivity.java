/*
 * Runs a dialog-styled screen that collects recipient addresses, an optional subject and two
 * format check boxes, then returns them as an EmailSettings extra under
 * PARCELABLE_KEY_EMAIL_SETTINGS with RESULT_OK, or returns RESULT_CANCELED on cancel. onCreate
 * wires the views and prefills the address from PreferenceManager, and onClick dispatches every
 * click. The search button checks the read contacts permission, may request it, and then opens the
 * contacts picker. onActivityResult looks up the picked address and hands it to addEmailAddress,
 * which replaces or extends the address field.
 */
package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.EmailSettings;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.ProgramPermission;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

import java.util.StringTokenizer;

public class SeriesEmailActivity extends Activity implements View.OnClickListener {


    /**
     * key for getting EmailSettings from results intent
     */
    public static final String PARCELABLE_KEY_EMAIL_SETTINGS = "PARCELABLE_KEY_EMAIL_SETTINGS";


    /**
     * The address field may hold several addresses separated by semicolons, which
     * getEmailAddressesFromGui splits apart.
     */
    private EditText emailAddressEditText, subjectEditText;
    private LinearLayout mainLinearLayout;
    private Button cancelButton, sendButton, searchContactButton;
    /**
     * Used by onClick to check and request the read contacts permission and to open the app
     * settings.
     */
    private ProgramPermission programPermission;
    /// checkBoxes for choose export format
    private CheckBox excelCheckBox, pdfCheckBox;
    /// request code for choose contact for getting email address
    private static final int CONTACTS_ACTIVITY_REQUEST_CODE = 326547;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_dialog);
        // Touches outside the window do not finish the activity, so it normally ends through the
        // cancel or send button.
        setFinishOnTouchOutside(false);
        if (getWindow() != null){
            // The keyboard stays hidden when the screen opens, even though the address field may
            // get focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        programPermission = new ProgramPermission(this);

        mainLinearLayout = findViewById(R.id.lin_lay_main_email_dialog);
        if (mainLinearLayout != null){
            // Makes the background receive clicks, so onClick can hide the keyboard when the user
            // taps an empty area.
            mainLinearLayout.setClickable(true);
            mainLinearLayout.setOnClickListener(this);
        }
        TextView emailAddressWriteLabel =  findViewById(R.id.tv_send_email_address_lable);
        if (emailAddressWriteLabel != null) {
            emailAddressWriteLabel.setText(Utility.getStringValue(this, R.string.email_sending_addres_lable));
        }
        TextView  emailAddressSubjectLabel = findViewById(R.id.tv_send_email_subject_label);
        if (emailAddressSubjectLabel != null) {
            emailAddressSubjectLabel.setText(Utility.getStringValue(this, R.string.email_sending_subject_lable));
        }
        TextView label_password_send_secondary_email =  findViewById(R.id.tv_send_email_generate_label);
        if (label_password_send_secondary_email != null) {
            label_password_send_secondary_email.setText(Utility.getStringValue(this, R.string.label_create));
            // Only the text is set here, and the view stays hidden.
            label_password_send_secondary_email.setVisibility(View.GONE);
        }

        // cb_one and cb_two are the two format options whose checked states go into EmailSettings,
        // while cb_three and cb_four are hidden.
        excelCheckBox = findViewById(R.id.cb_one);
        if (excelCheckBox != null){
            excelCheckBox.setVisibility(View.VISIBLE);
        }
        pdfCheckBox = findViewById(R.id.cb_two);
        if (pdfCheckBox != null){
            pdfCheckBox.setVisibility(View.VISIBLE);
        }

        CheckBox secondExtraOption = findViewById(R.id.cb_three);
        if (secondExtraOption != null){
            secondExtraOption.setVisibility(View.GONE);
        }
        CheckBox thirdExtraOption = findViewById(R.id.cb_four);
        if (thirdExtraOption != null){
            thirdExtraOption.setVisibility(View.GONE);
        }

        sendButton = findViewById(R.id.confirm_button);
        if (sendButton != null){
            sendButton.setText(Utility.getStringValue(this, R.string.button_send));
            sendButton.setOnClickListener(this);
        }

        cancelButton = findViewById(R.id.cancel_button);
        if (cancelButton != null){
            cancelButton.setText(Utility.getStringValue(this, R.string.button_abort));
            cancelButton.setOnClickListener(this);
        }

        searchContactButton = findViewById(R.id.bt_send_email_send);
        if (searchContactButton != null){
            searchContactButton.setText(Utility.getStringValue(this, R.string.button_search));
            searchContactButton.setOnClickListener(this);
        }

        emailAddressEditText = findViewById(R.id.et_send_email_addres);
        // Prefills the field only when a previous send stored a non-empty address.
        if (emailAddressEditText != null && PreferenceManager.getInstance().getLastExportEmailAddress().length() > 0){
            emailAddressEditText.setText(PreferenceManager.getInstance().getLastExportEmailAddress());
        }
        subjectEditText = findViewById(R.id.et_send_email_subject);
        if (subjectEditText != null){
            // The subject always starts empty and is never restored from preferences.
            subjectEditText.setText("");
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        Utility.hideSoftKeyboard(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 230: request code of the read contacts permission request
        if (requestCode == 230 && grantResults.length > 0) {
            // Only the first grant result is examined. A denial shows a dialog whose OK action
            // opens the app settings, where the permission can be granted by hand.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showContactsDialog();
            } else {
                String deniedMessage = Utility.getStringValue(this, R.string.permission_read_contacts);
                Utility.showOKDialog(new OnDialogActionEventListener() {
                    @Override
                    public void onDialogAction(int which) {
                        new ProgramPermission(SeriesEmailActivity.this).openApplicationSettings();
                    }
                }, deniedMessage, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored, so the field keeps its text.
        if (resultCode == RESULT_OK && requestCode == CONTACTS_ACTIVITY_REQUEST_CODE) {
            Uri resultUri = data.getData();
            if (resultUri != null) {
                // The last path segment of the picked URI is taken as the email row id and matched
                // against Email._ID to read the DATA column, which holds the address.
                String id = resultUri.getLastPathSegment();
                Cursor cursor = getContentResolver().query( ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DATA},
                        ContactsContract.CommonDataKinds.Email._ID + " = ? ",
                        new String[]{id},
                        null);

                if (cursor != null) {
                    try {
                        // When no row matches, nothing is added and no message is shown; a missing
                        // column, null cursor or null URI leads to the invalid-address dialog
                        // through addEmailAddress(null).
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                            if (columnIndex < 0){
                                addEmailAddress(null);
                            } else {
                                addEmailAddress(cursor.getString(columnIndex));
                            }
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even if
                        // addEmailAddress throws.
                        cursor.close();
                    }
                } else {
                    addEmailAddress(null);
                }
            } else {
                addEmailAddress(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The checks below are independent ifs rather than else branches. The keyboard hiding is
        // posted so it runs after the current click handling finishes.
        if (mainLinearLayout != null && mainLinearLayout.getId() == v.getId()){
            v.post(new Runnable() {
                @Override
                public void run() {
                    Utility.hideSoftKeyboard(SeriesEmailActivity.this);
                }
            });
        }

        if (v.getId() == cancelButton.getId()) {
            // Returns no data intent, so the caller gets only the cancel code.
            setResult(RESULT_CANCELED);
            finish();
        }

        if (v.getId() == sendButton.getId()) {

            String [] emailAddresses = getEmailAddressesFromGui();
            // A send needs at least one token. For example, input of ";;" passes the blank check
            // but yields an empty array and shows the invalid-address dialog.
            if (emailAddresses != null && emailAddresses.length  > 0) {
                Intent intent = new Intent();
                // Calls getEmailAddressesFromGui a second time, which stores the preference again
                // and builds a new array with the same tokens. A blank subject is passed as null.
                intent.putExtra(PARCELABLE_KEY_EMAIL_SETTINGS, new EmailSettings(getEmailAddressesFromGui(), getSubjectForEmail(), excelCheckBox.isChecked(), pdfCheckBox.isChecked()));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Utility.showOKDialog(null, Utility.getStringValue(this, R.string.e_mail_no_valid_address), this);
            }
        }

        if (searchContactButton != null && searchContactButton.getId() == v.getId()) {

            // If requestReadContactsPermissions returns false, a dialog offers the app settings.
            // Otherwise the picker opens later, from onRequestPermissionsResult, once the
            // permission is granted.
            if (!programPermission.hasReadContactPermission()) {

                if (!programPermission.requestReadContactsPermissions()) {
                    String deniedMessage = Utility.getStringValue(this, R.string.permission_read_contacts);
                    Utility.showOKDialog(new OnDialogActionEventListener() {
                        @Override
                        public void onDialogAction(int which) {
                            programPermission.openApplicationSettings();
                        }
                    }, deniedMessage, this);
                }
            } else {
                // The permission is already held, so the picker starts at once.
                showContactsDialog();
            }
        }
    }

    /**
     * get email address chosen by user from contacts and add it to gui
     * @param email email address chosen by user from contacts
     */
    private void addEmailAddress(final String email){
        // Receives a null email for every failed lookup in onActivityResult, and then only shows
        // the invalid-address dialog.
        if (emailAddressEditText != null){
            if (email == null) {
               Utility.showOKDialog(null, Utility.getStringValue(this, R.string.e_mail_no_valid_address), this);
            } else {
                final String oldMail = emailAddressEditText.getText().toString();

                if (!oldMail.contains(email)) {
                    // The current text counts as an address when its trimmed length exceeds five
                    // and it contains '@' and '.'. In that case the user chooses to replace or
                    // add; otherwise, for example with "abc", the picked address simply overwrites
                    // it.
                    if (oldMail.trim().length() > 5 && oldMail.contains("@") && oldMail.contains(".")) { // email address must be valid, to offer options (add/replace)
                        String message = Utility.getStringValue(this, R.string.e_mail_replace_or_add);
                        String buttonTextOne = Utility.getStringValue(this, R.string.button_Replace);
                        String buttonTextTwo = Utility.getStringValue(this, R.string.button_add);

                        Utility.showYesNoDialog(new OnDialogActionEventListener() {
                            @Override
                            public void onDialogAction(int which) {
                                // The positive button carries the Replace text. The other choice
                                // appends with "; ", which matches the ';' separator used by
                                // getEmailAddressesFromGui.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Replace
                                    emailAddressEditText.setText(email);
                                } else {
                                    // Add
                                    String temp = oldMail + "; " + email;
                                    emailAddressEditText.setText(temp);
                                }
                            }
                        }, message, buttonTextOne, buttonTextTwo, this);
                    } else {
                        emailAddressEditText.setText(email);
                    }
                }
            }
        }
    }

    /**
     * get written email address by user if available
     * @return written email address by user if available
     */
    @Nullable
    private String [] getEmailAddressesFromGui (){
        // Besides reading the field, this method stores the non-blank text as the last export
        // address or clears the stored one, so each send attempt updates the prefill used by
        // onCreate.
        if (emailAddressEditText != null) {
            String emailAddress = emailAddressEditText.getText().toString();
            if (emailAddress.trim().length() > 0) {

                // write the email address in the preferences, used on next start or export mail dialog
                PreferenceManager.getInstance().setLastExportEmailAddress(emailAddress.trim());

                StringTokenizer stringTokenizer = new StringTokenizer(emailAddress, ";");
                // countTokens sizes the array in advance, so the loop consumes exactly that many
                // tokens.
                String [] result = new String[stringTokenizer.countTokens()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = stringTokenizer.nextToken();
                }
                return result;
            } else {
                // delete the email address in the preferences, used on next start or by export mail dialog
                PreferenceManager.getInstance().clearLastExportEmailAddress();
            }
        } else {
            // delete the mail address in the preferences, used on next start or by export mail dialog
            PreferenceManager.getInstance().clearLastExportEmailAddress();
        }

        return null;
    }

    /**
     * Get the written subject by user, if available
     * @return written subject by user if available, else null
     */
    private String getSubjectForEmail (){
        // Returns the trimmed subject, or null when the field is missing or holds only whitespace.
        if (subjectEditText != null) {
            String subject = subjectEditText.getText().toString();
            if (subject.trim().length() > 0) {
                return subject.trim();
            }
        }
        return null;
    }

    /**
     * open contacts dialog for choosing an email address
     */
    private void showContactsDialog(){
        // Restricting the picker to email rows makes the returned URI point at a single email
        // entry, whose id onActivityResult then looks up.
        Intent intentContacts = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        startActivityForResult(intentContacts, CONTACTS_ACTIVITY_REQUEST_CODE);
    }
}
