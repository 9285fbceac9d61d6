/*
 * Holds one device's LoRa settings along with the status of its last uplink, and moves them
 * between Android components as a Parcelable. writeToParcel writes a version tag first. It then
 * writes both booleans as one array, the two ints, the two longs and finally the three strings.
 * readFromParcel is reached through CREATOR and the Parcel constructor, and reads the same values
 * back in exactly that order, so adding or reordering a field means changing both methods
 * together. Null strings are written as empty strings, so a field set to null comes back as ""
 * after a round trip.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

import android.os.Parcel;
import android.os.Parcelable;

public class LoraSettings implements Parcelable{
    /**
     * Tag written as the first value of every parcel; the reading side must consume it as a string
     * before any field can be read.
     */
    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";


    private boolean loraNetworkActive = false;
    private String loraDeviceAddress = "";
    private String loraApplicationID = "";
    private String loraNetworkSessionKey = "";
    private long uplinkFrameCounter = 0;
    private boolean useAnswerMode = false;
    private int signalNoiseRatio = 0;
    private int transmissionErrorCode = 0;
    private long loraLastAnswerTime = 0;

    /**
     * Leaves every field at its default: both flags false, the three strings empty and every
     * number zero.
     */
    public LoraSettings(){};

    /**
     * Stores each argument as given, null strings included; nulls are only replaced by empty
     * strings when the object is written to a parcel.
     */
    public LoraSettings(boolean loraNetworkActive, String loraDeviceAddress,
                        String loraApplicationID, String loraNetworkSessionKey,
                        long uplinkFrameCounter, boolean useAnswerMode,
                        int signalNoiseRatio,int transmissionErrorCode,
                        long loraLastAnswerTime){
        this.loraNetworkActive = loraNetworkActive;
        this.loraDeviceAddress = loraDeviceAddress;
        this.loraApplicationID = loraApplicationID;
        this.loraNetworkSessionKey = loraNetworkSessionKey;
        this.uplinkFrameCounter = uplinkFrameCounter;
        this.useAnswerMode = useAnswerMode;
        this.signalNoiseRatio = signalNoiseRatio;
        this.transmissionErrorCode = transmissionErrorCode;
        this.loraLastAnswerTime = loraLastAnswerTime;
    }

    public boolean isLoraNetworkActive() {
        return loraNetworkActive;
    }

    public void setLoraNetworkActive(boolean loraNetworkActive) {
        this.loraNetworkActive = loraNetworkActive;
    }

    public String getLoraDeviceAddress() {
        return loraDeviceAddress;
    }

    public void setLoraDeviceAddress(String loraDeviceAddress) {
        this.loraDeviceAddress = loraDeviceAddress;
    }

    public String getLoraApplicationID() {
        return loraApplicationID;
    }

    public void setLoraApplicationID(String loraApplicationID) {
        this.loraApplicationID = loraApplicationID;
    }

    public String getLoraNetworkSessionKey() {
        return loraNetworkSessionKey;
    }

    public void setLoraNetworkSessionKey(String loraNetworkSessionKey) {
        this.loraNetworkSessionKey = loraNetworkSessionKey;
    }

    public long getUplinkFrameCounter() {
        return uplinkFrameCounter;
    }

    public void setUplinkFrameCounter(long uplinkFrameCounter) {
        this.uplinkFrameCounter = uplinkFrameCounter;
    }

    public boolean isUseAnswerMode() {
        return useAnswerMode;
    }

    public void setUseAnswerMode(boolean useAnswerMode) {
        this.useAnswerMode = useAnswerMode;
    }

    public int getSignalNoiseRatio() {
        return signalNoiseRatio;
    }

    public void setSignalNoiseRatio(int signalNoiseRatio) {
        this.signalNoiseRatio = signalNoiseRatio;
    }

    public int getTransmissionErrorCode() {
        return transmissionErrorCode;
    }

    public void setTransmissionErrorCode(int transmissionErrorCode) {
        this.transmissionErrorCode = transmissionErrorCode;
    }

    public long getLoraLastAnswerTime() {
        return loraLastAnswerTime;
    }

    public void setLoraLastAnswerTime(long loraLastAnswerTime) {
        this.loraLastAnswerTime = loraLastAnswerTime;
    }

    @Override
    public String toString() {
        return "LoraSettings{" +
                "loraNetworkActive=" + loraNetworkActive +
                ", loraDeviceAddress='" + loraDeviceAddress + '\'' +
                ", loraApplicationID='" + loraApplicationID + '\'' +
                ", loraNetworkSessionKey='" + loraNetworkSessionKey + '\'' +
                ", uplinkFrameCounter=" + uplinkFrameCounter +
                ", useAnswerMode=" + useAnswerMode +
                ", signalNoiseRatio=" + signalNoiseRatio +
                ", transmissionErrorCode=" + transmissionErrorCode +
                ", loraLastAnswerTime=" + loraLastAnswerTime +
                '}';
    }

    /**
     * Lets Android rebuild instances from a parcel; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of null slots.
     */
    public static final Parcelable.Creator<LoraSettings> CREATOR = new Parcelable.Creator<LoraSettings>(){

        @Override
        public LoraSettings createFromParcel(Parcel source) {
            return new LoraSettings(source);
        }

        @Override
        public LoraSettings[] newArray(int size) {
            return new LoraSettings[size];
        }

    };

    public LoraSettings(Parcel in){
        readFromParcel(in);
    }

    /**
     * Reads fields in the order writeToParcel wrote them: tag, flag array, signal-to-noise ratio,
     * error code, frame counter, last answer time, then device address, application ID and session
     * key. Any difference in order would put values into the wrong fields.
     */
    private void readFromParcel(Parcel in){
        String version = in.readString();
        // The length must match the two-element array that writeToParcel writes, because
        // readBooleanArray expects the stored length to equal this array's length.
        boolean[] tmpA = new boolean[2];
        in.readBooleanArray(tmpA);

        this.loraNetworkActive = tmpA[0];
        this.useAnswerMode = tmpA[1];
        this.signalNoiseRatio = in.readInt();
        this.transmissionErrorCode = in.readInt();
        this.uplinkFrameCounter = in.readLong();
        this.loraLastAnswerTime = in.readLong();
        this.loraDeviceAddress = in.readString();
        this.loraApplicationID = in.readString();
        this.loraNetworkSessionKey = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DB_OBJECT_VERSION_V1);
        // Both flags go into one array, network-active first and answer mode second, matching how
        // readFromParcel unpacks it.
        dest.writeBooleanArray(new boolean[]{loraNetworkActive, useAnswerMode});
        dest.writeInt(signalNoiseRatio);
        dest.writeInt(transmissionErrorCode);
        dest.writeLong(uplinkFrameCounter);
        dest.writeLong(loraLastAnswerTime);
        // Each string is written as "" when null, so readFromParcel always finds three strings to
        // read.
        if(loraDeviceAddress == null){
            dest.writeString("");
        }else{
            dest.writeString(loraDeviceAddress);
        }
        if(loraApplicationID == null){
            dest.writeString("");
        }else{
            dest.writeString(loraApplicationID);
        }
        if(loraNetworkSessionKey == null){
            dest.writeString("");
        }else{
            dest.writeString(loraNetworkSessionKey);
        }

    }
}
