/*
 * Holds the firmware update state of one network device, keyed by network number and numeric
 * device id, with a separate text that getID returns. It also keeps hardware, installed and target
 * software versions and updated, attention and wakeup flags. A communication exception drives the
 * attention flag: storing one raises the flag and storing null clears it. Equality and hashing use
 * only the two numbers, so instances with the same numbers but different ID texts are equal.
 * Versions are shown with four decimals.
 */
package de.zalderen.fast_connections.model.firmware;

public class UpdateDeviceNetworkDevice implements UpdateDeviceInterface {
    private int networkNumber;
    private int deviceID;
    /**
     * Reaches callers only through getID and plays no part in equals or hashCode.
     */
    private String deviceIDString;
    private float hardwareVersion;
    private float oldSoftwareVersion;
    private float newSoftwareVersion;
    private boolean updatedFlag;
    private boolean attentionFlag;
    private Exception communicationException;
    private boolean deviceWakeup;



    public void setHardwareVersion(float newValue) {
        hardwareVersion = newValue;
    }


    public void setOldSoftwareVersion(float newValue) {
        oldSoftwareVersion = newValue;
    }


    public int getNetworkNumber() {
        return networkNumber;
    }


    public int getDeviceID() {
        return deviceID;
    }


    public Exception getCommunicationException() {
        return communicationException;
    }


    public void setCommunicationException(Exception newValue) {
        this.communicationException = newValue;
        // Recomputed on each call, so passing null clears attention that an earlier exception
        // raised.
        attentionFlag = this.communicationException != null;
    }


    /**
     * @param newNetworkNumber  network number of this network device
     * @param newDeviceID       device id of this network device
     * @param newDeviceIDString identifier text of this network device, returned by getID()
     */
    public UpdateDeviceNetworkDevice(int newNetworkNumber, int newDeviceID, String newDeviceIDString) {
        // Versions and the updated and wakeup flags keep their defaults of 0 and false until set.
        this.deviceID = newDeviceID;
        this.deviceIDString = newDeviceIDString;
        this.networkNumber = newNetworkNumber;
        this.attentionFlag = false;
    }


    @Override
    public boolean isAttention() {
        return attentionFlag;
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
        return deviceIDString;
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
     * With no Locale argument, the default locale chooses the decimal separator, dot or comma.
     */
    private String getVersionAsString(float version) {
        //the firmware version is displayed with four decimals, e.g. 1.0000 or 1.2345
        return String.format("%.4f", version);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        UpdateDeviceNetworkDevice that = (UpdateDeviceNetworkDevice) o;

        if (networkNumber != that.networkNumber) return false;

        return deviceID == that.deviceID;
    }


    @Override
    public int hashCode() {
        // Example: network 2 and device 5 give 2, then 31*2+5 = 67. Both fields match those
        // compared in equals, so equal objects get equal hashes.
        int result = networkNumber;
        result = 31 * result + deviceID;
        return result;
    }


    @Override
    public int getType() {
        // Returns 2, as UpdateDeviceLogger does.
        return 2;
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
