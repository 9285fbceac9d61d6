package de.zalderen.drulo.standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Stands in for the phone's launcher and surroundings when the app is started under Robolectric:
 * grants the permissions a user would grant, mounts the storage, pairs one Drulo stand-in, starts
 * the HTTP stand-in on 127.0.0.1 (firmware list and WaterCloud scripts) and points the firmware
 * list URL at it, then creates the launcher activity that the manifest names.
 * <p>
 * Test classes that use it need {@code @Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})} and
 * call {@link #stop()} after each test.
 */
public final class AppStart {

    /** The Drulo paired by {@link #launch()}. */
    public static final String DRULO_NAME = "DRULO 1001";
    public static final String DRULO_ADDRESS = "00:11:22:33:44:01";

    private static LocalHttpServer http;
    public static DruloDevice drulo;
    public static FirmwareServer firmwareServer;
    public static WaterCloudServer waterCloudServer;

    private AppStart() {
    }

    /**
     * Starts the app as a user does from the launcher.
     *
     * @return the controller of the launcher activity, created, started and resumed
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        drulo = DruloStandIn.pair(DRULO_NAME, DRULO_ADDRESS);
        http = LocalHttpServer.start();
        firmwareServer = new FirmwareServer(http);
        firmwareServer.addUpdate("DRULO", "STABLE", "2.03", 3000);
        waterCloudServer = new WaterCloudServer(http);
        System.setProperty("drulo.firmwareListUrl", firmwareServer.getListUrl());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        launcher.setClassName(application, launcherClass.getName());
        return Robolectric.buildActivity(launcherClass, launcher).setup();
    }

    /**
     * Draws the activity's window into a PNG file (needs {@code @GraphicsMode(NATIVE)}).
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Stops the stand-ins started by {@link #launch()}. */
    public static void stop() {
        DruloStandIn.reset();
        if (http != null) {
            http.stop();
            http = null;
        }
        System.clearProperty("drulo.firmwareListUrl");
    }
}
