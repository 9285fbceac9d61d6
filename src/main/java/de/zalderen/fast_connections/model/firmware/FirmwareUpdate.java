/*
 * Holds the metadata of one firmware release: target device class, version number and label, the
 * allowed target software and hardware version ranges, description and link fields, an update
 * state, a CPU number and an allowed app version range. Values come only from the two constructors
 * and are read through getters, and no method here reassigns a field afterwards. equals and
 * hashCode both cover every field, so two entries match only when all metadata is identical.
 */
package de.zalderen.fast_connections.model.firmware;

import java.util.Date;

public class FirmwareUpdate {

    /**
     * equals compares it as a string; null matches only null.
     */
    private String targetDeviceClass;
    /**
     * getUpdateDate returns this same Date instance, and equals and hashCode read it, so mutating
     * the returned Date changes both results.
     */
    private Date updateDate;
    /**
     * Numeric version; versionString is a separate label, and nothing here checks one against the
     * other.
     */
    private int version;
    private String versionString;
    /**
     * Version bounds are floats and equals compares them with Float.compare, so NaN equals NaN,
     * and 0.0f and -0.0f count as different.
     */
    private float minTargetSwVersion;
    private float maxTargetSwVersion;
    private float minTargetHwVersion;
    private float maxTargetHwVersion;
    private String description;
    private String infoUrlTitel;
    private String infoURL;
    private String downloadUrl;
    private String downloadUrlType;
    private String downloadUrlFormat;
    private String updateState;
    /**
     * Set to 1 by the shorter constructor.
     */
    private int cpuNumber;
    /**
     * App version range; the shorter constructor sets it to 1 through 999.
     */
    private int minAppVersion;
    private int maxAppVersion;


    /**
     * The shorter form sets cpuNumber to 1, minAppVersion to 1 and maxAppVersion to 999. Such an
     * entry therefore equals one built with the long constructor and those same three values.
     */
    public FirmwareUpdate(String targetDeviceClass, Date updateDate, int version, String versionString,
                          float minTargetSwVersion, float maxTargetSwVersion, float minTargetHwVersion,
                          float maxTargetHwVersion, String description, String infoUrlTitel,
                          String infoURL, String downloadUrl, String downloadUrlType, String downloadUrlFormat,
                          String updateState){

        this.targetDeviceClass = targetDeviceClass;
        this.updateDate = updateDate;
        this.version = version;
        this.versionString = versionString;
        this.minTargetSwVersion = minTargetSwVersion;
        this.maxTargetSwVersion = maxTargetSwVersion;
        this.minTargetHwVersion = minTargetHwVersion;
        this.maxTargetHwVersion = maxTargetHwVersion;
        this.description = description;
        this.infoUrlTitel = infoUrlTitel;
        this.infoURL = infoURL;
        this.downloadUrl = downloadUrl;
        this.downloadUrlType = downloadUrlType;
        this.downloadUrlFormat = downloadUrlFormat;
        this.updateState = updateState;
        this.cpuNumber = 1;
        this.minAppVersion = 1;
        this.maxAppVersion = 999;
    }


    /**
     * Stores every argument as given, with no range or null checks; for example, a minAppVersion
     * above maxAppVersion is kept unchanged.
     */
    public FirmwareUpdate(String targetDeviceClass, Date updateDate, int version, String versionString,
                          float minTargetSwVersion, float maxTargetSwVersion, float minTargetHwVersion,
                          float maxTargetHwVersion, String description, String infoUrlTitel,
                          String infoURL, String downloadUrl, String downloadUrlType, String downloadUrlFormat,
                          String updateState, int cpuNumber, int minAppVersion, int maxAppVersion){

        this.targetDeviceClass = targetDeviceClass;
        this.updateDate = updateDate;
        this.version = version;
        this.versionString = versionString;
        this.minTargetSwVersion = minTargetSwVersion;
        this.maxTargetSwVersion = maxTargetSwVersion;
        this.minTargetHwVersion = minTargetHwVersion;
        this.maxTargetHwVersion = maxTargetHwVersion;
        this.description = description;
        this.infoUrlTitel = infoUrlTitel;
        this.infoURL = infoURL;
        this.downloadUrl = downloadUrl;
        this.downloadUrlType = downloadUrlType;
        this.downloadUrlFormat = downloadUrlFormat;
        this.updateState = updateState;
        this.cpuNumber = cpuNumber;
        this.minAppVersion = minAppVersion;
        this.maxAppVersion = maxAppVersion;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionString() {
        return versionString;
    }

    public float getMinTargetSwVersion() {
        return minTargetSwVersion;
    }

    public float getMaxTargetSwVersion() {
        return maxTargetSwVersion;
    }

    public float getMinTargetHwVersion() {
        return minTargetHwVersion;
    }

    public float getMaxTargetHwVersion() {
        return maxTargetHwVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getInfoUrlTitel() {
        return infoUrlTitel;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadUrlType() {
        return downloadUrlType;
    }

    public String getDownloadUrlFormat() {
        return downloadUrlFormat;
    }

    /**
     * The only synchronized getter. It locks on this instance, so it waits while another thread
     * holds that object's monitor.
     */
    public synchronized String getUpdateState() {
        return updateState;
    }

    public String getTargetDeviceClass(){
        return targetDeviceClass;
    }

    public int getCpuNumber(){
        return cpuNumber;
    }

    public int getMinAppVersion(){
        return minAppVersion;
    }

    public int getMaxAppVersion(){
        return maxAppVersion;
    }

    /**
     * Lists every field in declaration order; the date prints through Date.toString, in the
     * default time zone.
     */
    @Override
    public String toString() {
        return "FirmwareUpdate{" +
                "targetDeviceClass='" + targetDeviceClass + '\'' +
                ", updateDate=" + updateDate +
                ", version=" + version +
                ", versionString='" + versionString + '\'' +
                ", minTargetSwVersion=" + minTargetSwVersion +
                ", maxTargetSwVersion=" + maxTargetSwVersion +
                ", minTargetHwVersion=" + minTargetHwVersion +
                ", maxTargetHwVersion=" + maxTargetHwVersion +
                ", description='" + description + '\'' +
                ", infoUrlTitel='" + infoUrlTitel + '\'' +
                ", infoURL='" + infoURL + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadUrlType='" + downloadUrlType + '\'' +
                ", downloadUrlFormat='" + downloadUrlFormat + '\'' +
                ", updateState='" + updateState + '\'' +
                ", cpuNumber=" + cpuNumber +
                ", minAppVersion=" + minAppVersion +
                ", maxAppVersion=" + maxAppVersion +
                '}';
    }

    /**
     * Checks the primitive fields first so a mismatch returns early, then checks each reference
     * field null-safely. Because of the exact getClass match, a subclass instance never equals a
     * FirmwareUpdate.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareUpdate that = (FirmwareUpdate) o;

        if (version != that.version) return false;
        // Float.compare is used instead of ==, so floats are compared by value category. That
        // keeps equal objects producing equal floatToIntBits values in hashCode.
        if (Float.compare(that.minTargetSwVersion, minTargetSwVersion) != 0) return false;
        if (Float.compare(that.maxTargetSwVersion, maxTargetSwVersion) != 0) return false;
        if (Float.compare(that.minTargetHwVersion, minTargetHwVersion) != 0) return false;
        if (Float.compare(that.maxTargetHwVersion, maxTargetHwVersion) != 0) return false;
        if (cpuNumber != that.cpuNumber) return false;
        if (minAppVersion != that.minAppVersion) return false;
        if (maxAppVersion != that.maxAppVersion) return false;
        // Null-safe pattern: two nulls match, and null against non-null does not; every later
        // reference field repeats it.
        if (targetDeviceClass != null ? !targetDeviceClass.equals(that.targetDeviceClass) : that.targetDeviceClass != null)
            return false;
        if (updateDate != null ? !updateDate.equals(that.updateDate) : that.updateDate != null)
            return false;
        if (versionString != null ? !versionString.equals(that.versionString) : that.versionString != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (infoUrlTitel != null ? !infoUrlTitel.equals(that.infoUrlTitel) : that.infoUrlTitel != null)
            return false;
        if (infoURL != null ? !infoURL.equals(that.infoURL) : that.infoURL != null) return false;
        if (downloadUrl != null ? !downloadUrl.equals(that.downloadUrl) : that.downloadUrl != null)
            return false;
        if (downloadUrlType != null ? !downloadUrlType.equals(that.downloadUrlType) : that.downloadUrlType != null)
            return false;
        if (downloadUrlFormat != null ? !downloadUrlFormat.equals(that.downloadUrlFormat) : that.downloadUrlFormat != null)
            return false;
        // The last field decides the result directly instead of falling through to a true return.
        return updateState != null ? updateState.equals(that.updateState) : that.updateState == null;
    }

    /**
     * Folds every field that equals compares into a running result multiplied by 31, with null
     * contributing 0, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = targetDeviceClass != null ? targetDeviceClass.hashCode() : 0;
        result = 31 * result + (updateDate != null ? updateDate.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + (versionString != null ? versionString.hashCode() : 0);
        // A zero float contributes 0; the != test is false for -0.0f too, since -0.0f == +0.0f.
        // Any other value contributes its bit pattern; for example, floatToIntBits(1.0f) is
        // 0x3F800000.
        result = 31 * result + (minTargetSwVersion != +0.0f ? Float.floatToIntBits(minTargetSwVersion) : 0);
        result = 31 * result + (maxTargetSwVersion != +0.0f ? Float.floatToIntBits(maxTargetSwVersion) : 0);
        result = 31 * result + (minTargetHwVersion != +0.0f ? Float.floatToIntBits(minTargetHwVersion) : 0);
        result = 31 * result + (maxTargetHwVersion != +0.0f ? Float.floatToIntBits(maxTargetHwVersion) : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (infoUrlTitel != null ? infoUrlTitel.hashCode() : 0);
        result = 31 * result + (infoURL != null ? infoURL.hashCode() : 0);
        result = 31 * result + (downloadUrl != null ? downloadUrl.hashCode() : 0);
        result = 31 * result + (downloadUrlType != null ? downloadUrlType.hashCode() : 0);
        result = 31 * result + (downloadUrlFormat != null ? downloadUrlFormat.hashCode() : 0);
        result = 31 * result + (updateState != null ? updateState.hashCode() : 0);
        // The three fields defaulted by the shorter constructor are hashed last, in the same order
        // as in equals.
        result = 31 * result + cpuNumber;
        result = 31 * result + minAppVersion;
        result = 31 * result + maxAppVersion;
        return result;
    }
}
