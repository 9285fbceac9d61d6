/*
 * Runs the e-mail path end to end under Robolectric. A ramp measurement is stored through the
 * content resolver, SeriesEmailActivity is driven until it returns an EmailSettings result, and
 * that result is passed by intent to SendEmailActivity together with a saved chart picture. The
 * send screen must refuse a blank address. After valid addresses it must finish and start an
 * ACTION_SEND_MULTIPLE intent, whose attachments are checked both as URIs and as files on disk.
 * The settings store, the date formats and the picture's stream supplier are set up by hand before
 * the send screen is built, at the points where the app's own screens would do so.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.drulo.view.activity.DeviceScreens.nextMessage;
import static de.zalderen.drulo.view.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.steema.teechart.drawing.Image;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.EmailSettings;
import de.zalderen.drulo.model.ExportFormatCreator;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * Addresses, subject and formats are chosen in SeriesEmailActivity (an empty address is
 * refused); SendEmailActivity builds the xlsx and pdf of the measurement and hands them with those
 * addresses and that subject to the mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class SendEmailActivityTest {

    @Test
    public void sendsTheFilesWithTheChosenAddressesAndSubject() throws Exception {
        // Done first, ahead of storing the measurement and saving the picture, both of which later
        // travel as FileProvider URIs.
        StoredMeasurements.forgetFileProviderRoots();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Device "DRULO 4711" and name "Pool Nord" give the attachment names checked at the end,
        // DRULO_4711_Pool_Nord.xlsx and .pdf, with spaces turned into underscores; the
        // measurement's database ID names the e-mail subfolder.
        DruloMeasurementZKM stored = StoredMeasurements.ramp(resolver, "DRULO 4711", "Pool Nord", 25, true);

        // addresses, subject and formats
        Activity series = Robolectric.buildActivity(SeriesEmailActivity.class).setup().get();
        // the settings store, as the start screen opens it
        PreferenceManager.getInstance().initPreferenceManager(series, "de.zalderen.drulo");
        // Confirming before any address is typed must be refused.
        series.findViewById(R.id.confirm_button).performClick();
        assertEquals(series.getString(R.string.e_mail_no_valid_address), nextMessage(null));
        ((EditText) series.findViewById(R.id.et_send_email_addres)).setText("bau@example.de;labor@example.de");
        ((EditText) series.findViewById(R.id.et_send_email_subject)).setText(" Druckprobe Nord ");
        ((CheckBox) series.findViewById(R.id.cb_one)).setChecked(true);
        ((CheckBox) series.findViewById(R.id.cb_two)).setChecked(true);
        // With addresses, subject and both boxes set, confirm returns RESULT_OK and the choices as
        // a parcelable EmailSettings extra.
        series.findViewById(R.id.confirm_button).performClick();
        ShadowActivity shadowSeries = shadowOf(series);
        assertEquals(Activity.RESULT_OK, shadowSeries.getResultCode());
        EmailSettings settings = shadowSeries.getResultIntent().getParcelableExtra(SeriesEmailActivity.PARCELABLE_KEY_EMAIL_SETTINGS);
        // The input is split at ';' into two addresses, and the subject's surrounding spaces are
        // trimmed; cb_one and cb_two map to the Excel and PDF flags.
        assertArrayEquals(new String[]{"bau@example.de", "labor@example.de"}, settings.getEmailAddresses());
        assertEquals("Druckprobe Nord", settings.getEmailSubject());
        assertTrue(settings.isCreateExcel() && settings.isCreatePDF());

        // the chart picture the chart screen hands over
        Uri picture = ExportFormatCreator.saveImageForExport(RuntimeEnvironment.getApplication(),
                new Image(Bitmap.createBitmap(620, 437, Bitmap.Config.ARGB_8888)));
        // The picture URI's last path segment is the file name inside the app image folder, so the
        // resolver is pointed at that file.
        readDirectly(picture, new File(MyApplication.getImageFolder(), picture.getLastPathSegment()));

        // the date formats, as the chart screen this one is opened from sets them when it resumes
        DateUtils.getInstance().setContext(series);
        // Only the subject is carried over from EmailSettings; the addresses are not put in the
        // intent, and the checkboxes are set after the screen is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmailActivity.class)
                .putExtra(SendEmailActivity.INTENT_ADDON_LOGGER_MEASUREMENT_PREVIEW_ID, stored.getMeasurementDatabaseID())
                .putExtra(SendEmailActivity.INTENT_ADDON_EMAIL_SUBJECT, settings.getEmailSubject())
                .putExtra(SendEmailActivity.INTENT_ADDON_ENABLE_EXCEL_EXPORT, true)
                .putExtra(SendEmailActivity.INTENT_ADDON_URI_PDF_IMAGE, picture);
        // setup() runs create, start and resume, so the restored addresses are already in the
        // field when it returns.
        final Activity send = Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
        // the last addresses used come back
        EditText addresses = send.findViewById(R.id.et_send_email_addres);
        // The addresses are not in the intent, so the screen restores them from earlier input in
        // their raw ';'-joined form.
        assertEquals("bau@example.de;labor@example.de", addresses.getText().toString());
        ((CheckBox) send.findViewById(R.id.cb_one)).setChecked(settings.isCreateExcel());
        ((CheckBox) send.findViewById(R.id.cb_two)).setChecked(settings.isCreatePDF());

        // an empty address is refused here too
        addresses.setText(" ");
        send.findViewById(R.id.confirm_button).performClick();
        assertEquals(send.getString(R.string.e_mail_no_valid_address), nextMessage(null));
        // A refused confirm must start no activity, so the mail intent read later is the one from
        // the valid confirm.
        assertNull(shadowOf(send).peekNextStartedActivity());

        addresses.setText("bau@example.de;labor@example.de");
        send.findViewById(R.id.confirm_button).performClick();
        // Export runs until the activity finishes; the started mail intent is read only after
        // that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.isFinishing();
            }
        });
        Intent mail = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"bau@example.de", "labor@example.de"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Druckprobe Nord", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The Excel file is attached first and the PDF second.
        assertEquals(2, attachments.size());
        assertEquals("DRULO_4711_Pool_Nord.xlsx", attachments.get(0).getLastPathSegment());
        assertEquals("DRULO_4711_Pool_Nord.pdf", attachments.get(1).getLastPathSegment());
        // The folder name is the database ID with every space removed; sizes over 1000 bytes show
        // that both files were written with content.
        File folder = new File(MyApplication.getEmailFolder(), stored.getMeasurementDatabaseID().replaceAll(" ", ""));
        assertTrue(new File(folder, "DRULO_4711_Pool_Nord.xlsx").length() > 1000);
        assertTrue(new File(folder, "DRULO_4711_Pool_Nord.pdf").length() > 1000);
    }

    /**
     * Lets the resolver read a FileProvider file directly: Robolectric's ParcelFileDescriptor needs
     * java.io opened to it on Java 17, which the build does not do.
     */
    static void readDirectly(Uri uri, final File file) {
        // Each open of the URI gets a fresh FileInputStream on the file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // A missing file surfaces as IllegalStateException when the URI is read, not
                    // at registration.
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
