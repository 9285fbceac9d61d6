/*
 * Holds the firmware update state of one logger, identified by network number, serial number and
 * ID text, with hardware, installed and target software versions and updated, attention and wakeup
 * flags. The attention flag follows the stored communication exception: storing a non-null
 * exception raises it and storing null clears it. Equality and hashing combine all three
 * identifying values. Versions are shown with four decimals.
 */
package de.zalderen.fast_connections.model.firmware;

public class UpdateDeviceLogger implements UpdateDeviceInterface {
    private int networkNumber;
    private int serialnumber;
    private String deviceID;
    private float hardwareVersion;
    private float oldSoftwareVersion;
    private float newSoftwareVersion;
    private boolean updatedFlag;
    private boolean attentionFlag;
    /**
     * Last communication failure for this logger, or null; only setCommunicationException changes
     * it, and attentionFlag changes along with it.
     */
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


    public int getSerialnumber() {
        return serialnumber;
    }


    public Exception getCommunicationException() {
        return communicationException;
    }


    public void setCommunicationException(Exception newValue) {
        this.communicationException = newValue;
        // Derived from the value just stored rather than set separately, so isAttention and
        // getCommunicationException never disagree.
        this.attentionFlag = this.communicationException != null;
    }


    /**
     * Software versions and the updated and wakeup flags keep their Java defaults, 0 and false,
     * until their setters are called.
     */
    public UpdateDeviceLogger(int networkNumber, int serialnumber, String deviceID) {
        this.networkNumber = networkNumber;
        this.serialnumber = serialnumber;
        this.deviceID = deviceID;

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
        return deviceID;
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
     * Without a Locale argument the default locale picks the decimal separator, so the same value
     * may appear as 1,0000 instead of 1.0000.
     */
    private String getVersionAsString(float version) {
        //the firmware version is displayed with four decimals, e.g. 1.0000 or 1.2345
        return String.format("%.4f", version);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        UpdateDeviceLogger that = (UpdateDeviceLogger) o;

        // The int comparisons run first, and the ID text is compared last; a null ID equals only
        // another null ID.
        if (networkNumber != that.networkNumber) return false;
        if (serialnumber != that.serialnumber) return false;
        if (deviceID != null) {
            return deviceID.equals(that.deviceID);
        }
        return that.deviceID == null;
    }


    @Override
    public int hashCode() {
        // Example: a null ID, network 3 and serial 7 give 0, then 31*0+3 = 3, then 31*3+7 = 100.
        // Int arithmetic wraps silently on overflow, and the hash uses the same three fields as
        // equals.
        int result = deviceID != null ? deviceID.hashCode() : 0;
        result = 31 * result + networkNumber;
        result = 31 * result + serialnumber;
        return result;
    }


    @Override
    public int getType() {
        // Returns 2, the same value as UpdateDeviceNetworkDevice.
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
