/*
 * Holds the firmware update state of one Drulo reached over Bluetooth: its name and address, its
 * hardware version, its installed (old) and target (new) software versions, and its updated,
 * attention and wakeup flags. The address given to the constructor doubles as the ID, and it is
 * the only field that equals and hashCode use. So two instances for the same address match in sets
 * and lists whatever their versions. The attention flag changes only through setErrorMessage,
 * which keeps it in step with the error text.
 */
package de.zalderen.fast_connections.model.firmware;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class UpdateDeviceDrulo implements UpdateDeviceInterface {
    /**
     * Null while there is no error; setErrorMessage keeps it non-null exactly when attention is
     * true.
     */
    private String errorMessage;
    private String deviceBluetoothAddress;
    private String deviceName;
    private float hardwareVersion;
    private float oldSoftwareVersion;
    private float newSoftwareVersion;
    private boolean updatedFlag;
    private boolean attention;
    /**
     * Not set by the constructor, so it starts as false until setDeviceWakeup is called.
     */
    private boolean deviceWakeup;


    /**
     * @param newValue version, e.g. 1.0
     */
    public void setHardwareVersion(float newValue) {
        hardwareVersion = newValue;
    }


    /**
     * @param newValue version, e.g. 1.0
     */
    public void setOldSoftwareVersion(float newValue) {
        oldSoftwareVersion = newValue;
    }


    public String getDeviceBluetoothAddress() {
        return this.deviceBluetoothAddress;
    }


    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }


    /**
     * Defines an error message for this device.
     *
     * @param newValue null: the error message and the attention flag are cleared
     *                 error message: the text is stored and the attention flag is set.
     */
    public void setErrorMessage(String newValue) {
        // Both branches write the two fields together, so isAttention is true exactly when
        // getErrorMessage returns text; an empty string still counts as an error and raises
        // attention.
        if (newValue == null) {
            attention = false;
            errorMessage = null;
        } else {
            attention = true;
            errorMessage = newValue;
        }
    }


    /**
     * @param bluetoothAddress Bluetooth address of the Drulo whose firmware will be updated.
     * @param deviceName       name of the Drulo
     */
    public UpdateDeviceDrulo(@NonNull String bluetoothAddress, @NonNull String deviceName) {
        this.deviceBluetoothAddress = bluetoothAddress;
        this.deviceName = deviceName;
        errorMessage = null;
        updatedFlag = false;
        attention = false;

        // Versions start at 0, which getVersionAsString shows as 0.00 until the setters are
        // called.
        hardwareVersion = 0;
        oldSoftwareVersion = 0;
        newSoftwareVersion = 0;
    }


    public String getDeviceName() {
        return this.deviceName;
    }


    @Override
    public boolean isAttention() {
        return attention;
    }


    @Override
    public float getHardwareVersion() {
        return hardwareVersion;
    }


    @Override
    public String getHardwareVersionAsString() {
        return getVersionAsString(hardwareVersion);
    }


    @Override
    public float getOldSoftwareVersion() {
        return oldSoftwareVersion;
    }


    @Override
    public String getOldSoftwareVersionAsString() {
        return getVersionAsString(oldSoftwareVersion);
    }


    @Override
    public float getNewSoftwareVersion() {
        return newSoftwareVersion;
    }


    @Override
    public String getNewSoftwareVersionAsString() {
        return getVersionAsString(newSoftwareVersion);
    }


    @Override
    public void setNewSoftwareVersion(float newValue) {
        newSoftwareVersion = newValue;
    }


    @Override
    public String getID() {
        // The Bluetooth address serves as the ID, the same field that equals compares.
        return deviceBluetoothAddress;
    }


    @Override
    public boolean isUpdated() {
        return updatedFlag;
    }


    @Override
    public void setUpdated(boolean newValue) {
        updatedFlag = newValue;
    }


    @Override
    public boolean isDeviceWakeup() {
        return deviceWakeup;
    }


    @Override
    public void setDeviceWakeup(boolean newValue) {
        deviceWakeup = newValue;
    }


    /**
     * String.format without a Locale argument uses the default locale, so 1.2345f becomes 1.23 in
     * an English locale and 1,23 where a comma is the decimal separator.
     */
    private String getVersionAsString(float version) {
        //the firmware version is displayed with two decimals, e.g. 1.00 or 1.23
        return String.format("%.2f", version);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        UpdateDeviceDrulo that = (UpdateDeviceDrulo) o;
        // Only the address decides equality; name, versions and flags are ignored, and a null
        // address equals only another null address.
        if (deviceBluetoothAddress != null) {
            return deviceBluetoothAddress.equals(that.deviceBluetoothAddress);
        }
        return that.deviceBluetoothAddress == null;
    }


    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal devices always share a hash,
        // and a null address hashes to 0.
        return deviceBluetoothAddress != null ? deviceBluetoothAddress.hashCode() : 0;
    }


    @Override
    public int getType() {
        // Returns 1, the same value as UpdateDeviceServiceMaster, while UpdateDeviceLogger and
        // UpdateDeviceNetworkDevice return 2.
        return 1;
    }


    @Override
    public boolean isSection() {
        return false;
    }


    @Override
    public String getDescription() {
        return "";
    }
}
