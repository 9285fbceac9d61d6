/*
 * Wraps a FirmwareUpdate with a firmware ID, its downloaded binary data and a loading state, so it
 * can be shown as an adapter item and passed through an Android Parcel. Data and loading errors
 * exclude each other: storing data clears the error, and storing an error drops the data and marks
 * the item as loading again. The Parcel layout starts with a format tag. Writing always uses the
 * V2 layout, while reading also accepts V1, which lacks the last three integers.
 */
package de.zalderen.fast_connections.model.firmware;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class FullFirmwareUpdate implements FirmwareUpdateAdapterV2Interface, Parcelable {

    /**
     * Android builds instances from a Parcel through this creator, which passes the whole Parcel
     * to the Parcel constructor so the read order is kept in one place.
     */
    public static final Creator<FullFirmwareUpdate> CREATOR = new Creator<FullFirmwareUpdate>() {
        @Override
        public FullFirmwareUpdate createFromParcel(Parcel source) {
            return new FullFirmwareUpdate(source);
        }

        @Override
        public FullFirmwareUpdate[] newArray(int size) {
            return new FullFirmwareUpdate[size];
        }
    };
    /**
     * Objects writen with this Key at the beginning of the Parcel Object still uses the old Database Object definition.
     */
    private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";
    /**
     * Objects writen with this Key at the beginning of the Parcel Object uses the new Database Object definition that includes cpu number and app version range.
     */
    private static final String DB_OBJECT_VERSION_V2 = "DB_OBJECT_VERSION_V2";
    /**
     * Marker int written before each optional part of the Parcel; the reader treats only exactly
     * this value as present and any other value as absent.
     */
    private static final int PARCELABLE_VALUE_SET = 12347;
    /**
     * Written in place of an absent part, and also as the long that stands for a null update date.
     */
    private static final int NO_PARCELABLE_VALUE_SET = -9999;
    private FirmwareUpdate firmwareUpdate;
    private int firmwareID;
    private byte[] updateData;
    private boolean loading;
    private boolean section;
    private Exception loadingException;

    /**
     * A new item has no data yet, so it starts as loading and not as a section.
     */
    public FullFirmwareUpdate(int firmwareID, FirmwareUpdate firmwareUpdate) {
        this.firmwareID = firmwareID;
        this.firmwareUpdate = firmwareUpdate;
        this.section = false;
        loading = true;
    }


    @Override
    public int getFirmwareID() {
        return firmwareID;
    }

    public FirmwareUpdate getFirmwareUpdate() {
        return firmwareUpdate;
    }

    public byte[] getUpdateData() {
        return updateData;
    }

    /**
     * loading follows the data: null means still loading, and any array, even an empty one, means
     * loaded. Only a successful store clears the error, and setLoadingException(null) does not
     * call back into this method, so there is no recursion.
     */
    public void setUpdateData(byte[] updateData) {
        this.loading = updateData == null;
        this.updateData = updateData;
        if (!loading) {
            //Reset potential loading Exception if data retry was successfull
            setLoadingException(null);
        }
    }

    /**
     * The data is dropped first, which sets loading back to true; setUpdateData(null) leaves the
     * error alone, so the assignment below keeps the new error. Passing null only clears the error
     * and keeps any data.
     */
    public void setLoadingException(Exception loadingException) {
        if (loadingException != null) {
            //Delete update data if there was a loadingException
            setUpdateData(null);
        }
        this.loadingException = loadingException;
    }

    @Override
    public Exception getLoadingException() {
        return loadingException;
    }

    @Override
    public boolean isSection() {
        return section;
    }

    /**
     * Always empty, because the update's own description is returned as the title instead.
     */
    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getTitle() {
        return firmwareUpdate.getDescription();
    }

    /**
     * Epoch milliseconds of the update date, which needs a non-null firmwareUpdate with a non-null
     * date.
     */
    @Override
    public long getUpdateDate() {
        return firmwareUpdate.getUpdateDate().getTime();
    }

    @Override
    public String getUpdateState() {
        return firmwareUpdate.getUpdateState();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }


    /**
     * Identity is only the firmware ID plus the wrapped update; data, loading, section and error
     * are ignored, so a loaded and a still-loading copy of the same firmware are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final FullFirmwareUpdate that = (FullFirmwareUpdate) o;

        if (firmwareID != that.firmwareID) {
            return false;
        }
        if (!firmwareUpdate.equals(that.firmwareUpdate)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same two fields as equals: an update hash of 10 and ID 4 give 31*10+4 = 314.
     */
    @Override
    public int hashCode() {
        int result = firmwareUpdate.hashCode();
        result = 31 * result + firmwareID;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the V2 layout, and readFromParcel must read the same fields in exactly this order.
     * Null or empty data is written as length 0 and read back as null.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(DB_OBJECT_VERSION_V2);
        dest.writeBooleanArray(new boolean[]{section, loading});
        dest.writeInt(firmwareID);
        if (updateData != null && updateData.length > 0) {
            dest.writeInt(updateData.length);
            dest.writeByteArray(updateData);
        } else {
            dest.writeInt(0);
        }
        // Only the message is written, so the exception type and stack trace are lost and come
        // back as a plain Exception.
        if (loadingException != null) {
            dest.writeInt(PARCELABLE_VALUE_SET);
            dest.writeString(loadingException.getMessage());
        } else {
            dest.writeInt(NO_PARCELABLE_VALUE_SET);
        }
        if (firmwareUpdate != null) {
            dest.writeInt(PARCELABLE_VALUE_SET);
            dest.writeString(firmwareUpdate.getTargetDeviceClass());
            final Date updateDate = firmwareUpdate.getUpdateDate();
            // A null date is written as the no-value marker, which the reader turns back into
            // null.
            if (updateDate != null) {
                dest.writeLong(updateDate.getTime());
            } else {
                dest.writeLong(NO_PARCELABLE_VALUE_SET);
            }
            dest.writeInt(firmwareUpdate.getVersion());
            dest.writeString(firmwareUpdate.getVersionString());
            dest.writeFloat(firmwareUpdate.getMinTargetSwVersion());
            dest.writeFloat(firmwareUpdate.getMaxTargetSwVersion());
            dest.writeFloat(firmwareUpdate.getMinTargetHwVersion());
            dest.writeFloat(firmwareUpdate.getMaxTargetHwVersion());
            dest.writeString(firmwareUpdate.getDescription());
            dest.writeString(firmwareUpdate.getInfoUrlTitel());
            dest.writeString(firmwareUpdate.getInfoURL());
            dest.writeString(firmwareUpdate.getDownloadUrl());
            dest.writeString(firmwareUpdate.getDownloadUrlType());
            dest.writeString(firmwareUpdate.getDownloadUrlFormat());
            dest.writeString(firmwareUpdate.getUpdateState());
            // These three ints are what V2 adds; a V1 Parcel ends after the update state.
            dest.writeInt(firmwareUpdate.getCpuNumber());
            dest.writeInt(firmwareUpdate.getMinAppVersion());
            dest.writeInt(firmwareUpdate.getMaxAppVersion());
        } else {
            dest.writeInt(NO_PARCELABLE_VALUE_SET);
        }
    }

    public FullFirmwareUpdate(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Restores the fields in the writer's order. The leading tag is only checked at the end,
     * because V1 and V2 share every field before the last three ints.
     */
    private void readFromParcel(Parcel source) {
        //1. read identifier and if that is no valid element then try to read the Old format.
        final String firstValue = source.readString();
        //2. read Boolean Values
        final boolean[] readBoolArray = new boolean[2];
        // The array passed in must match the written length of two.
        source.readBooleanArray(readBoolArray);
        section = readBoolArray[0];
        loading = readBoolArray[1];
        //3.Read FirmwareID
        firmwareID = source.readInt();// only for equals an hashcode relevant
        //4. Read UpdateData of the binary to be stored.
        final int byteArrayLenght = source.readInt();
        // Length 0 leaves updateData null, matching the writer's case for null or empty data.
        if (byteArrayLenght > 0) {
            updateData = new byte[byteArrayLenght];
            source.readByteArray(updateData);
        }
        //5.Read Exception
        int exceptionParcelCheck = source.readInt();
        if (exceptionParcelCheck == PARCELABLE_VALUE_SET) {
            loadingException = new Exception(source.readString());
        }
        //6.Read and Compose FirmwareUpdate Object
        int firmwareParcelCheck = source.readInt();
        // Without the marker, firmwareUpdate stays null and nothing more is read.
        if (firmwareParcelCheck == PARCELABLE_VALUE_SET) {
            final String targetDeviceClass = source.readString();
            final long dateLong = source.readLong();
            Date updateDate = null;
            if (dateLong != NO_PARCELABLE_VALUE_SET) {
                updateDate = new Date(dateLong);
            }
            final int version = source.readInt();
            final String versionString = source.readString();
            final float minTargetSwVersion = source.readFloat();
            final float maxTargetSwVersion = source.readFloat();
            final float minTargetHwVersion = source.readFloat();
            final float maxTargetHwVersion = source.readFloat();
            final String description = source.readString();
            final String infoUrlTitle = source.readString();
            final String infoUrl = source.readString();
            final String downloadUrl = source.readString();
            final String downloadUrlType = source.readString();
            final String downloadUrlFormat = source.readString();
            final String updateState = source.readString();
            // V1 Parcels use the shorter FirmwareUpdate constructor, and the cpu number and app
            // version range are not read.
            if (firstValue.equals(DB_OBJECT_VERSION_V1)) {
                //The disc stored Object in Parcelausing the old FirmwareUpdate does not have the 3 new Integers to read out.
                firmwareUpdate = new FirmwareUpdate(targetDeviceClass, updateDate, version, versionString, minTargetSwVersion, maxTargetSwVersion, minTargetHwVersion, maxTargetHwVersion, description, infoUrlTitle, infoUrl, downloadUrl, downloadUrlType, downloadUrlFormat, updateState);
            } else {
                final int cpuNumber = source.readInt();
                final int minAppVersion = source.readInt();
                final int maxAppVersion = source.readInt();
                firmwareUpdate = new FirmwareUpdate(targetDeviceClass, updateDate, version, versionString, minTargetSwVersion, maxTargetSwVersion, minTargetHwVersion, maxTargetHwVersion, description, infoUrlTitle, infoUrl, downloadUrl, downloadUrlType, downloadUrlFormat, updateState,cpuNumber,minAppVersion,maxAppVersion);
            }
        }
    }
}
