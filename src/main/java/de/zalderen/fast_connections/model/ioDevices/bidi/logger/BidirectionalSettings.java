/*
 * Holds the settings specific to bidirectional loggers: seven per-day online times, measurement
 * start time and switch, transmission power, a save-signal-transmission flag, sending interval,
 * system info and a daylight-saving-time counter. AcousticLogger owns one instance per
 * bidirectional logger and forwards its accessors here. The copy constructor duplicates the day
 * times but shares system info and the counter with its source.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi.logger;

import de.zalderen.fast_connections.model.ioDevices.InterfaceLoggerOperatingModes;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

public class BidirectionalSettings implements InterfaceLoggerOperatingModes {
	/**
	 * Transmission power levels; setTransmissionPower does not restrict stored values to these.
	 */
	public static final short TRANSMISSION_POWER_LOW = 3;
	public static final short TRANSMISSION_POWER_MEDIUM = 4;
	public static final short TRANSMISSION_POWER_HIGH = 5;

	private AzDayTimes[] onlineTimes;
	private int measurStartTime;
	private boolean measurementOn;
	private short transmissionPower;
	private boolean saveSignalTransmission;
	private int sendingIntervall;
	private LoggerSystemInfo systemInfo;
	private DayLightSavingTime dayLightSavingTime;

	/**
	 * Starts with seven empty day slots, no system info or counter, and 0 or false in the other
	 * fields.
	 */
	public BidirectionalSettings() {
		this.onlineTimes = new AzDayTimes[7];
		this.systemInfo = null;
	}

	/**
	 * Keeps the given array itself, whatever its length, and leaves the daylight-saving-time
	 * counter null.
	 */
	public BidirectionalSettings(AzDayTimes[] onlineTimes, int measurStartTime, boolean measurementOn,
								 short transmissionPower, boolean saveSignalTransmission, LoggerSystemInfo systemInfo, int sendingIntervall) {
		this.onlineTimes = onlineTimes;
		this.measurStartTime = measurStartTime;
		this.measurementOn = measurementOn;
		this.transmissionPower = transmissionPower;
		this.saveSignalTransmission = saveSignalTransmission;
		this.systemInfo = systemInfo;
		this.sendingIntervall = sendingIntervall;
	}

	public BidirectionalSettings(BidirectionalSettings other) {
		this.measurStartTime = other.getMeasurStartTime();
		this.measurementOn = other.isMeasurementOn();
		this.transmissionPower = other.getTransmissionPower();
		this.saveSignalTransmission = other.isSaveSignalTransmission();
		this.sendingIntervall = other.getSendingIntervall();
		this.systemInfo = other.getSystemInfo();
		this.dayLightSavingTime = other.getDayLightSavingTime();
		// Always allocates seven slots and copies each non-null day with the AzDayTimes copy
		// constructor; days missing in the source stay null.
		this.onlineTimes = new AzDayTimes[7];
		AzDayTimes[] tmpOnline = other.getOnlineTimes();
		if (tmpOnline != null) {
			for (int i = 0; i < tmpOnline.length; i++) {
				if (tmpOnline[i] != null) {
					this.onlineTimes[i] = new AzDayTimes(tmpOnline[i]);
				}
			}
		}
	}

	public AzDayTimes[] getOnlineTimes() {
		return this.onlineTimes;
	}

	/**
	 * Stores the array reference, so later changes by the caller show through.
	 */
	public void setOnlineTimes(AzDayTimes[] onlineTimes) {
		this.onlineTimes = onlineTimes;
	}

	/**
	 * Day 1 (MONDAY) reads index 0 and day 7 reads index 6; other values throw
	 * ArrayIndexOutOfBoundsException on a seven-slot array.
	 */
	public AzDayTimes getOnlineTime(int day) {
		return this.onlineTimes[day - 1];
	}

	public int getMeasurStartTime() {
		return this.measurStartTime;
	}

	public void setMeasurStartTime(int measurStartTime) {
		this.measurStartTime = measurStartTime;
	}

	public boolean isMeasurementOn() {
		return this.measurementOn;
	}

	public void setMeasurementOn(boolean measurementOn) {
		this.measurementOn = measurementOn;
	}

	public short getTransmissionPower() {
		return this.transmissionPower;
	}

	public void setTransmissionPower(short transmissionPower) {
		this.transmissionPower = transmissionPower;
	}

	public boolean isSaveSignalTransmission() {
		return this.saveSignalTransmission;
	}

	public void setSaveSignalTransmission(boolean saveSignalTransmission) {
		this.saveSignalTransmission = saveSignalTransmission;
	}

	public LoggerSystemInfo getSystemInfo() {
		return this.systemInfo;
	}

	public void setSystemInfo(LoggerSystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	public int getSendingIntervall() {
		return this.sendingIntervall;
	}

	public void setSendingIntervall(int sendingIntervall) {
		this.sendingIntervall = sendingIntervall;
	}

	public DayLightSavingTime getDayLightSavingTime() {
		return dayLightSavingTime;
	}

	public void setDayLightSavingTime(DayLightSavingTime dayLightSavingTime) {
		this.dayLightSavingTime = dayLightSavingTime;
	}
}
