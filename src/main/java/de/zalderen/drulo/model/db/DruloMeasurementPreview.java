package de.zalderen.drulo.model.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to save all Drulo measurements in a smaller data package, which just includes the UID in
 * database, UID in server, and the Drulo information.
 */
public class DruloMeasurementPreview implements Parcelable {

	/** This is the version the object which was saved to the parcel. */
	private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";

	/** This is the UID of the real Drulo measurement in the server. */
	private String databaseId;
	
	/** This is the instance date time of the measurement. */
	private long instanceDateTime;

	/** This is the name of the ZKM or EKM with the language specific identification (id) of this ZKM or EKM. */
	private String measurementName;

	/** Every Drulo device has its own name. By this name the sending device could be identified. */
	private String deviceName;

	/** This is the start time of the measurement preview. */
	private long startTime;

	/** This is a selection of the type. E.g. ZKM or EKM. */
	private int measurementType;

	/**
	 * This is a variable used for selecting the preview at a list. If it is true the corresponding default
	 * Measurement should be taken for further merging or saving.
	 */
	private boolean checked;

	/** If an exception arise during server save the exception could be saved here to inform the user about it. */
	private Exception exceptionServerSave;

	/** This is the complete time used by the server to save this measurements. */
	private long serverSavingTime;

	/**
	 * Constructs a new instance.
	 *
	 * @param databaseId The UID of the real Drulo measurement in the server.
	 * @param instanceDateTime The instance date time of the measurement.
	 * @param measurementName The name of the measurement (ZKM or EKM) with the language specific identification.
	 * @param deviceName Every Drulo device has its own name. By this name the sending device could be identified.
	 * @param startTime This is the start time of the measurement preview.
	 * @param measurementType The type EKM or ZKM of the measurement.
	 * @param serverSavingTime This is the complete time used by the server to save this measurements.
	 */
	public DruloMeasurementPreview(String databaseId, long instanceDateTime, String measurementName,
			String deviceName, long startTime, int measurementType, long serverSavingTime) {
		super();
		this.databaseId = databaseId;
		this.instanceDateTime = instanceDateTime;
		this.measurementName = measurementName;
		this.deviceName = deviceName;
		this.startTime = startTime;
		this.measurementType = measurementType;

		// A new preview starts unchecked and without a server save exception. Only the setters
		// change them.
		this.checked = false;
		this.exceptionServerSave = null;
		this.serverSavingTime = serverSavingTime;
	}

	/** @return The UID of the real Drulo measurement in the server. */
	public String getDatabaseId() {
		return databaseId;
	}
	
	/** @return The instance date time of the measurement. */
	public long getInstanceDateTime() {
		return instanceDateTime;
	}
	
	/** @return The the name of the measurement (ZKM or EKM) with the language specific identification of this ZKM or EKM. */
	public String getMeasurementName() {
		return measurementName;
	}

	/** @return Every Drulo device has its own name. By this name the sending device could be identified. */
	public String getDeviceName() {
		return deviceName;
	}

	/** @return The start time of the measurement. */
	public long getStartTime() {
		return startTime;
	}
	
	/** @return The measurement type. It could be a EKM or ZKM. */
	public int getMeasurementType() {
		return measurementType;
	}

	/**
	 * Sets the name of a measurement (MODE: ZKM or EKM).
	 * 
	 * @param name The new name of the measurement (MODE: ZKM or EKM).
	 */
	public void setMeasurementName(String name) {
		this.measurementName = name;
	}

	/**
	 * Tests if the preview entry is checked in the list. This is only intended to be used within the measurement list
	 * view.
	 *
	 * @return True if the entry is checked, otherwise false.
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets the check flag of this entry. This is only intended to be used within the measurement list view.
	 *
	 * @param checked True if the entry will be checked, otherwise false.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;

	}

	/**
	 * This returns the exception which arose, if the measurement upload to the server failed. If the upload was
	 * successful this will be null. This is only intended to be used within the measurement list class. If the
	 * measurement list is just a source of data for the merge activity this will be ignored.
	 *
	 * @return The exception which arose during the server save, or null.
	 */
	public Exception getExceptionServerSave() {
		return exceptionServerSave;
	}

	/**
	 * Sets the exception which arose, if the measurement upload to the server failed. This is only intended
	 * to be used within the measurement list class. If the measurement list is just a source of data for
	 * the merge activity this will be ignored.
	 *
	 * @param exception The exception which arose, if the measurement upload to the server failed.
	 */
	public void setExceptionServerSave(Exception exception) {
		this.exceptionServerSave = exception;
	}

	/**
	 * Specifies the time used to save this measurement another time in the server.
	 *
	 * @return The time used to save this measurement another time in the server.
	 */
	public long getServerSavingTime() {
		return serverSavingTime;
	}

	/**
	 * Specifies the time used to save this measurement another time in the server.
	 *
	 * @param serverSavingTime The time used to save this measurement another time in the server.
	 */
	public void setServerSavingTime(long serverSavingTime) {
		this.serverSavingTime = serverSavingTime;
	}

	/** This constructor is used by the parcelable interface. */
	private DruloMeasurementPreview(Parcel in) {
		// This path skips the main constructor, so fields not read from the parcel keep Java
		// defaults: exceptionServerSave is null.
		readFromParcel(in);
	}
	
	/**
	 * Android looks up a public static field with exactly this name to rebuild instances, so it
	 * must not be renamed.
	 */
	public static final Parcelable.Creator<DruloMeasurementPreview> CREATOR = new Parcelable.Creator<DruloMeasurementPreview>() {
		@Override
		public DruloMeasurementPreview createFromParcel(Parcel in) {
			return new DruloMeasurementPreview(in);
		}

		@Override
		public DruloMeasurementPreview[] newArray(int size) {
			return new DruloMeasurementPreview[size];
		}
	};
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags apply.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The version tag goes first. readFromParcel reads and discards it, so it must stay first
		// and stay a string.
		dest.writeString(DB_OBJECT_VERSION_V1);
		// The order and type of every write must match readFromParcel one for one. Swapping the
		// two writeLong calls would silently exchange instanceDateTime and startTime on the
		// receiving side.
		dest.writeString(databaseId);
		dest.writeLong(instanceDateTime);
		dest.writeString(measurementName);
		dest.writeString(deviceName);
		dest.writeLong(startTime);
		dest.writeInt(measurementType);
		// The flag is written as a one-element array, and the reader must pass an array of exactly
		// this length.
		dest.writeBooleanArray(new boolean[] { checked });
		dest.writeLong(serverSavingTime);
	}

	/** Reads the object from the parcel. */
	public void readFromParcel(Parcel in) {
		// Skip the object version written in front of the data.
		in.readString();
		databaseId = in.readString();
		instanceDateTime = in.readLong();
		measurementName = in.readString();
		deviceName = in.readString();
		startTime = in.readLong();
		measurementType = in.readInt();
		// readBooleanArray throws when the length differs from the written one, so this must stay
		// 1.
		boolean [] temp = new boolean[1];
		in.readBooleanArray(temp);
		checked = temp[0];
		serverSavingTime = in.readLong();
	}
	
}
