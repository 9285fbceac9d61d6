package de.zalderen.drulo.standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;

/**
 * Stands in for Drulo pressure loggers in range of the phone, for Robolectric tests.
 * <p>
 * Use:
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * &#64;Config(shadows = {DruloBluetoothDeviceShadow.class, DruloBluetoothAdapterShadow.class})
 * public class MyTest {
 *     &#64;After public void tearDown() { DruloStandIn.reset(); }
 *
 *     &#64;Test public void reads() {
 *         DruloDevice drulo = DruloStandIn.pair("DRULO 1234", "00:11:22:33:44:55");
 *         drulo.addZkmMeasurement(start, 60, 1, new int[]{1000, 2000}, null, "Hydrant 1");  // preset
 *         ... start the screen and let it connect, or DruloStandIn.connect("00:11:22:33:44:55") ...
 *         assertEquals(1, drulo.getPressureUnit());                                          // read back
 *     }
 * }
 * </pre>
 * pair() bonds the device with the shadow adapter (it shows in getBondedDevices() with its name),
 * grants the Bluetooth permissions and returns the DruloDevice whose state the test can preset
 * and read. Each request frame the app writes is answered from that state on the device's own
 * thread; see DruloDevice for the commands. reset() drops all links, stops the app's command
 * service, forgets the devices and lets the app create a new BluetoothConnection (call it after
 * each test: that singleton and the shadow adapter would otherwise carry state into the next one).
 */
public final class DruloStandIn {

    private static final Map<String, DruloDevice> DEVICES = new ConcurrentHashMap<>();

    private DruloStandIn() {
    }

    /**
     * Pairs a new device with the phone's (shadow) Bluetooth adapter.
     *
     * @param name    Bluetooth name, "DRULO ..." for a Drulo
     * @param address MAC address, e.g. "00:11:22:33:44:55"
     * @return the device, to preset and read its state
     */
    public static DruloDevice pair(String name, String address) {
        Application application = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadows.shadowOf(adapter);
        shadowAdapter.setEnabled(true);

        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadows.shadowOf(bluetoothDevice);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);

        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(bluetoothDevice);
        shadowAdapter.setBondedDevices(bonded);

        // The app keeps the adapter in its BluetoothConnection singleton, which outlives the test
        // while Robolectric gives every test a new adapter: hand it the current one.
        BluetoothConnection.getInstance().loadDefaultAdapter(application);

        DruloDevice device = new DruloDevice(name, address);
        DruloDevice old = DEVICES.put(address, device);
        if (old != null) {
            old.dropLink(false);
        }
        return device;
    }

    /**
     * @return the device paired under this address, or null
     */
    public static DruloDevice device(String address) {
        return address == null ? null : DEVICES.get(address);
    }

    /**
     * @return the devices paired so far
     */
    static Collection<DruloDevice> devices() {
        return DEVICES.values();
    }

    /**
     * Connects the app's BluetoothConnection to the device the way the screens do (adapter,
     * command service, connectToRemodeDevice) and waits until the link is up. Call it on the main
     * (test) thread: it also delivers the queued state messages.
     *
     * @return true when connected
     */
    public static boolean connect(String address) {
        // deliver what is still queued, e.g. the disconnect broadcast of a restarted device
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        BluetoothConnection connection = BluetoothConnection.getInstance();
        connection.loadDefaultAdapter(RuntimeEnvironment.getApplication());
        connection.loadCommandService();
        connection.startCommandService();
        connection.connectToRemodeDevice(address);
        long end = System.currentTimeMillis() + 5000;
        while (connection.isDeviceConnecting() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return connection.isDeviceConnected();
    }

    /**
     * Stops the app's command service, drops every link and forgets all devices.
     */
    public static void reset() {
        BluetoothConnection.getInstance().stopCommandService();
        for (DruloDevice device : DEVICES.values()) {
            device.dropLink(false);
        }
        // the shadow adapter can outlive the test: unpair the devices again
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (BluetoothDevice bluetoothDevice : adapter.getBondedDevices()) {
            if (!DEVICES.containsKey(bluetoothDevice.getAddress())) {
                bonded.add(bluetoothDevice);
            }
        }
        Shadows.shadowOf(adapter).setBondedDevices(bonded);
        DEVICES.clear();
        // In the app the link singleton lives as long as the process; here it would carry the
        // listeners and the asynchronous mode of this test into the next one.
        ReflectionHelpers.setStaticField(BluetoothConnection.class, "instance", null);
    }
}
