/*
 * Holds the firmware update state of a service master built from a version array and an ID, with
 * the target software version and the updated and wakeup flags settable afterwards. Unlike the
 * other update device classes it keeps no error state, so isAttention always returns false.
 * Equality and hashing use the ID together with the hardware and installed software versions, so
 * the same ID with different versions yields unequal objects. Versions are shown with two
 * decimals.
 */
package de.zalderen.fast_connections.model.firmware;

public class UpdateDeviceServiceMaster implements UpdateDeviceInterface {
    private float hardwareVersion;
    private float oldSoftwareVersion;
    private float newSoftwareVersion;
    private boolean updatedFlag = false;
    private String deviceID;
    private boolean deviceWakeup;


    /**
     * The array must hold at least two entries: a shorter array throws
     * ArrayIndexOutOfBoundsException and null throws NullPointerException. Example: {120, 123}
     * gives hardware 1.20 and software 1.23.
     */
    public UpdateDeviceServiceMaster(int[] softwareVersionInfo, String deviceID) {
        // versions are delivered in hundredths: [0] hardware, [1] software
        hardwareVersion = softwareVersionInfo[0] / 100f;
        // Dividing by 100f keeps the fraction; integer division by 100 would drop it and turn 123
        // into 1.
        oldSoftwareVersion = softwareVersionInfo[1] / 100f;

        newSoftwareVersion = 0f;

        this.deviceID = deviceID;
    }


    @Override
    public boolean isAttention() {
        return false;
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
    public void setNewSoftwareVersion(float newSoftwareVersion) {
        this.newSoftwareVersion = newSoftwareVersion;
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
        this.deviceWakeup = newValue;
    }


    private String getVersionAsString(float version) {
        //the firmware version is displayed with two decimals, e.g. 1.00 or 1.23
        return String.format("%.2f", version);
    }


    /**
     * Two UpdateDeviceServiceMaster are equal, if hardware version, old software version and device id are equal.
     *
     * @param o new object to compare this with
     * @return true: Objects are the same
     * false: Objects are not the same
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        UpdateDeviceServiceMaster master = (UpdateDeviceServiceMaster) o;
        // Float.compare gives a total order, so, unlike ==, two NaN versions compare as equal
        // here.
        if (Float.compare(master.hardwareVersion, hardwareVersion) != 0) return false;
        if (Float.compare(master.oldSoftwareVersion, oldSoftwareVersion) != 0) return false;
        return null == deviceID ? master.deviceID == null : deviceID.equals(master.deviceID);
    }


    @Override
    public int hashCode() {
        int result = deviceID != null ? deviceID.hashCode() : 0;
        // The zero check maps a zero version to 0, and every other value contributes its bit
        // pattern from Float.floatToIntBits.
        result = 31 * result + (hardwareVersion != 0.0f ? Float.floatToIntBits(hardwareVersion) : 0);
        result = 31 * result + (oldSoftwareVersion != 0.0f ? Float.floatToIntBits(oldSoftwareVersion) : 0);
        return result;
    }


    @Override
    public int getType() {
        // Returns 1, as UpdateDeviceDrulo does.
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
