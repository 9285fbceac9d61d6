/*
 * Tests WaterCloudAccount's two QR field layouts directly, and the import dialog end to end
 * against a WaterCloudServer on a local HTTP server. The dialog answers on the main thread after a
 * network call on another thread. read() therefore passes it a code, and awaitMessage() pumps the
 * main looper until a new message dialog appears. The server's answer code decides both the
 * message shown and whether the account is stored in PreferenceManager. setUp clears the stored
 * account, so each test starts without one.
 */
package de.zalderen.fast_connections.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import de.zalderen.drulo.standin.LocalHttpServer;
import de.zalderen.drulo.standin.WaterCloudServer;
import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.WaterCloudAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The account parsing of both QR forms and the dialog's handling of the server answer codes 0-3,
 * against the WaterCloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogImportWatercloudAccountTest {

    /**
     * Twelve digits, used in every account code generated below.
     */
    private static final String DEVICE_ID = "123456789012";

    private LocalHttpServer http;
    private WaterCloudServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown stops it.
        http = LocalHttpServer.start();
        server = new WaterCloudServer(http);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Preferences are initialised with the activity before the account is cleared or read.
        PreferenceManager.getInstance().initPreferenceManager(activity, "de.zalderen.drulo");
        PreferenceManager.getInstance().clearWaterCloudAccount();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /** Runs the main looper until the condition holds (network answers come from another thread). */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // The 20-second limit fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each turn gives the network thread 5 ms, then runs whatever it posted to the main
            // looper.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a message dialog (not a progress dialog) newer than before and returns its text. */
    public static String awaitMessage(final AlertDialog before) throws Exception {
        runUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog is compared by identity with the one seen before. ProgressDialog is an
            // AlertDialog subclass and is skipped, so the progress shown during the request is not
            // taken for the answer.
            return latest != null && latest != before && !(latest instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String read(DialogImportWatercloudAccount dialog, String code) throws Exception {
        // Captured before the code is fed in, so only a dialog opened by this read counts.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onQrCodeReaded(code);
        return awaitMessage(before);
    }

    @Test
    public void bothAccountForms() {
        // Coding 34 selects the RC4 layout: eight fields in the order device id, super user id,
        // user id, insert script, test script, host path, host name, host IP.
        WaterCloudAccount rc4 = WaterCloudAccount.getWaterCloudAccountFromArrayList("phone",
                new ArrayList<>(Arrays.asList("ABC", "7", "42", "ins", "test", "/wc", "host", "1.2.3.4")), 34);
        assertEquals("ABC|7|42|ins|test|/wc|host|1.2.3.4", rc4.getDeviceID() + "|" + rc4.getSuperUserID() + "|" + rc4.getUserID()
                + "|" + rc4.getInsertScript() + "|" + rc4.getTestScript() + "|" + rc4.getHostPath() + "|" + rc4.getHostName() + "|" + rc4.getHostIP());

        // Coding 68 selects the AES layout of six fields. The leading "1" maps to none of the
        // getters checked, and the test and download scripts are fixed names rather than fields.
        WaterCloudAccount aes = WaterCloudAccount.getWaterCloudAccountFromArrayList("phone",
                new ArrayList<>(Arrays.asList("1", "ABC", "7", "42", "/wc", "host")), 68);
        assertEquals("ABC|7|42|validateConnection_AES|/wc|host|getLoggerInfosAZAOAD_AES", aes.getDeviceID() + "|" + aes.getSuperUserID() + "|"
                + aes.getUserID() + "|" + aes.getTestScript() + "|" + aes.getHostPath() + "|" + aes.getHostName() + "|" + aes.getLoggerDownloadScript());

        // the RC4 form needs 8 fields and integer user IDs
        assertNull(WaterCloudAccount.getWaterCloudAccountFromArrayList("phone",
                new ArrayList<>(Arrays.asList("ABC", "7", "42", "ins", "test", "/wc", "host")), 34));
        // A super user id that is not an integer ("x") also gives null.
        assertNull(WaterCloudAccount.getWaterCloudAccountFromArrayList("phone",
                new ArrayList<>(Arrays.asList("ABC", "x", "42", "ins", "test", "/wc", "host", "ip")), 34));
    }

    @Test
    public void serverAnswerCodes() throws Exception {
        DialogImportWatercloudAccount dialog = new DialogImportWatercloudAccount(activity, "12:34:56:78:90:12");
        dialog.show();
        PreferenceManager preferences = PreferenceManager.getInstance();

        // 0: the server could not process the data, nothing is stored
        server.setServerError(true);
        // With the error flag set, the message is the processing error and nothing is stored.
        assertEquals(activity.getString(R.string.import_watercloud_error_processing_data),
                read(dialog, server.rc4AccountCode(DEVICE_ID, 7, 42)));
        assertNull(preferences.getWaterCloudAccount());
        // The flag is reset so that the following reads get real answers.
        server.setServerError(false);

        // 1: registered now, the account (RC4 form) is stored
        assertEquals(activity.getString(R.string.import_watercloud_dev_reg_finished),
                read(dialog, server.rc4AccountCode(DEVICE_ID, 7, 42)));
        // Registration made user 42 the owner and stored the RC4 coding 34.
        assertEquals(42, (int) server.getDeviceOwner(DEVICE_ID));
        assertEquals(34, preferences.getWaterCloudAccount().getNetworkConnectionCoding());

        // 2: already registered to this user, the account (AES form) is stored
        assertEquals(activity.getString(R.string.import_watercloud_dev_reg_finished_v2),
                read(dialog, server.aesAccountCode(DEVICE_ID, 7, 42)));
        // The same owner reading an AES code replaces the stored account, now with coding 68.
        assertEquals(68, preferences.getWaterCloudAccount().getNetworkConnectionCoding());

        // 3: the device belongs to another user, the stored account stays as it was
        preferences.clearWaterCloudAccount();
        // User 43 is not the owner 42; because the account was cleared first, the null check shows
        // that nothing was stored.
        assertEquals(activity.getString(R.string.import_watercloud_wrong_user_id),
                read(dialog, server.aesAccountCode(DEVICE_ID, 7, 43)));
        assertNull(preferences.getWaterCloudAccount());
    }
}
