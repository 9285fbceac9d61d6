/*
 * Runs the WaterCloud account import through SettingsActivity and SettingsWatercloudActivity, with
 * native graphics and camera shadows. QR codes are fed in by QrCodeCamera and checked against a
 * WaterCloudServer on a LocalHttpServer. clickTile, openImportDialog and showAndConfirm each idle
 * the main looper after acting, so posted UI work has run before the next assertion. One
 * PreferenceManager instance is kept and the stored account is read from it after each code. The
 * HTTP server is stopped in finally, even when an assertion fails. SettingsActivityTest reuses
 * clickTile.
 */
package de.zalderen.drulo.view.activity;

import static de.zalderen.fast_connections.view.DialogImportWatercloudAccountTest.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.standin.LocalHttpServer;
import de.zalderen.drulo.standin.QrCodeCamera;
import de.zalderen.drulo.standin.WaterCloudServer;
import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.WaterCloudAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;

/**
 * Settings, WaterCloud, the import dialog reads the account's QR code with the camera
 * stand-in, validates it with the WaterCloud stand-in and stores it; then the reset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {QrCodeCamera.ShadowQrCaptureSession.class, QrCodeCamera.ShadowQrSurfaceImage.class, ShadowImageReader.class})
public class SettingsWatercloudActivityTest {

    static void clickTile(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gv_grid_view);
        // A real tile view from the adapter is passed instead of null, with the position used as
        // both position and id; idling then lets the started activity or dialog appear.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog openImportDialog(Activity screen) {
        clickTile(screen, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The camera view is the first child of the import layout; attaching QrCodeCamera to it
        // and idling starts the preview, which is then checked.
        QrCodeCamera.attach((TextureView) ((ViewGroup) dialog.findViewById(R.id.layout_import_watercloud)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(QrCodeCamera.isPreviewRunning());
        return dialog;
    }

    private static String showAndConfirm(String code) throws Exception {
        // The last alert before the code is shown goes to awaitMessage, so that it waits for a
        // newer one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(QrCodeCamera.showQrCode(code));
        String message = awaitMessage(before);
        // OK is pressed on the newest alert, and the looper is idled so the dialog's follow-up
        // work runs before returning.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void accountIsReadValidatedStoredAndReset() throws Exception {
        LocalHttpServer http = LocalHttpServer.start();
        try {
            WaterCloudServer server = new WaterCloudServer(http);
            // Camera permission is granted before any screen opens the camera.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            QrCodeCamera.install(RuntimeEnvironment.getApplication());

            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            PreferenceManager preferences = PreferenceManager.getInstance();
            preferences.initPreferenceManager(settings, "de.zalderen.drulo");
            // The stored account is cleared first, so the RC4 step starts with none.
            preferences.clearWaterCloudAccount();
            // Tile 3 opens WaterCloud; the intent it started is reused to build the screen.
            clickTile(settings, 3);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(SettingsWatercloudActivity.class, intent).setup().get();

            Dialog dialog = openImportDialog(screen);
            String deviceID = text(dialog, R.id.tv_import_watercloud_device_id);
            // The shown ID is the app's device ID without colons, and the server codes below are
            // built for it.
            assertEquals(MyApplication.getDeviceID().replace(":", ""), deviceID);

            // RC4 form: registered on the server and stored
            assertEquals(screen.getString(R.string.import_watercloud_dev_reg_finished),
                    showAndConfirm(server.rc4AccountCode(deviceID, 7, 42)));
            // The coding is 34 after the RC4 code and 68 after the AES code, so the two forms
            // store different codings.
            assertEquals(34, preferences.getWaterCloudAccount().getNetworkConnectionCoding());

            // the screen shows the stored account when the dialog is opened again
            dialog.dismiss();
            dialog = openImportDialog(screen);
            assertEquals("42", text(dialog, R.id.tv_import_watercloud_user_id));
            assertEquals(server.getHostName(), text(dialog, R.id.tv_import_watercloud_hostename));

            // AES form: already registered to this user, stored with its coding
            assertEquals(screen.getString(R.string.import_watercloud_dev_reg_finished_v2),
                    showAndConfirm(server.aesAccountCode(deviceID, 7, 42)));
            WaterCloudAccount account = preferences.getWaterCloudAccount();
            assertEquals(68, account.getNetworkConnectionCoding());
            assertEquals(WaterCloudAccount.DEFAULT_AES_VALIDATE_CONNECTION_SCRIPT + ".php", text(dialog, R.id.tv_import_watercloud_test_script));

            // a code for another device ID is refused; the camera reads again after OK
            assertEquals(screen.getString(R.string.import_watercloud_wrong_device_id),
                    showAndConfirm(server.rc4AccountCode("ABCDEF012345", 7, 42)));
            // A code for another device ID leaves the AES account's coding of 68 in place.
            assertEquals(68, preferences.getWaterCloudAccount().getNetworkConnectionCoding());
            assertTrue(QrCodeCamera.isPreviewRunning());

            // resetting the coupling clears the stored account and the shown one
            dialog.findViewById(R.id.bt_import_watercloud_clear_connection).performClick();
            // Confirming the reset and idling must clear both the preference and the shown user
            // ID.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(preferences.getWaterCloudAccount());
            assertEquals("", text(dialog, R.id.tv_import_watercloud_user_id));
        } finally {
            // Runs whether the test passes or fails, so the server never outlives the test.
            http.stop();
        }
    }
}
