/*
 * Describes one weekday's schedule: an active flag, the day number 1 to 7, two on-times each with
 * a duration, and an operating mode for each. Instances are copied field by field, optionally with
 * a new day. toString and fromString convert them to and from a bracketed, pipe-separated text
 * form.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi.logger;

import java.util.StringTokenizer;

public class AzDayTimes {
	/**
	 * Day numbers start at 1 for MONDAY; BidirectionalSettings.getOnlineTime stores each day at
	 * index day - 1.
	 */
	public static final int MONDAY = 1;
	public static final int TUESDAY = 2;
	public static final int WEDNESDAY = 3;
	public static final int THURSDAY = 4;
	public static final int FRIDAY = 5;
	public static final int SATURDAY = 6;
	public static final int SUNDAY = 7;

	private boolean activeFlag;
	private int day; // 1=Montag ... 7=Sonntag
	private int onTimeOneON;
	private int onTimeOneDuration;
	private int onTimeTwoON;
	private int onTimeTwoDuration;
	private int operatingModeOne;
	private int operatingModeTwo;

	public AzDayTimes(boolean activeFlag, int day, int onTimeOneON, int onTimeOneDuration, int onTimeTwoON,
					  int onTimeTwoDuration, int operatingModeOne, int operatingModeTwo) {
		this.activeFlag = activeFlag;
		this.day = day;
		this.onTimeOneON = onTimeOneON;
		this.onTimeOneDuration = onTimeOneDuration;
		this.onTimeTwoON = onTimeTwoON;
		this.onTimeTwoDuration = onTimeTwoDuration;
		this.operatingModeOne = operatingModeOne;
		this.operatingModeTwo = operatingModeTwo;
	}

	public AzDayTimes(AzDayTimes other) {
		this.activeFlag = other.isActiveFlag();
		this.day = other.getDay();
		this.onTimeOneON = other.getOnTimeOneON();
		this.onTimeOneDuration = other.getOnTimeOneDuration();
		this.onTimeTwoON = other.getOnTimeTwoON();
		this.onTimeTwoDuration = other.getOnTimeTwoDuration();
		this.operatingModeOne = other.getOperatingModeOne();
		this.operatingModeTwo = other.getOperatingModeTwo();
	}

	/**
	 * Copies every field but replaces the day, so one day's schedule can be reused for another
	 * weekday.
	 */
	public AzDayTimes(AzDayTimes other, int newDay) {
		this.activeFlag = other.isActiveFlag();
		this.day = newDay;
		this.onTimeOneON = other.getOnTimeOneON();
		this.onTimeOneDuration = other.getOnTimeOneDuration();
		this.onTimeTwoON = other.getOnTimeTwoON();
		this.onTimeTwoDuration = other.getOnTimeTwoDuration();
		this.operatingModeOne = other.getOperatingModeOne();
		this.operatingModeTwo = other.getOperatingModeTwo();
	}

	public int getDay() {
		return this.day;
	}

	public int getOnTimeOneON() {
		return this.onTimeOneON;
	}

	public int getOnTimeOneDuration() {
		return this.onTimeOneDuration;
	}

	public int getOnTimeTwoON() {
		return this.onTimeTwoON;
	}

	public int getOnTimeTwoDuration() {
		return this.onTimeTwoDuration;
	}

	public boolean isActiveFlag() {
		return this.activeFlag;
	}

	public int getOperatingModeOne() {
		return operatingModeOne;
	}

	public int getOperatingModeTwo() {
		return operatingModeTwo;
	}

	/**
	 * Produces the form fromString reads, e.g. [true|1|480|60|0|0|2|3] for an active Monday; the
	 * field order here and in fromString must stay the same.
	 */
	@Override
	public String toString() {
		return "[" + this.activeFlag + "|" + this.day + "|" + this.onTimeOneON + "|" + this.onTimeOneDuration + "|"
				+ this.onTimeTwoON + "|" + this.onTimeTwoDuration + "|" + this.operatingModeOne + "|"
				+ this.operatingModeTwo + "]";
	}

	/**
	 * Returns null for null, empty or "[null]" input, for input without ']', and for fewer than
	 * seven tokens.
	 */
	public static AzDayTimes fromString(String valueString) {
		if ((valueString == null) || (valueString.equalsIgnoreCase("")) || (valueString.equalsIgnoreCase("[null]"))) {
			return null;
		}
		int lastBracketIndex = valueString.indexOf("]");
		if (lastBracketIndex > -1) {
			// Skips the first character, taken to be '[', and keeps everything before the first
			// ']'.
			String tokenValues = valueString.substring(1, lastBracketIndex);
			// StringTokenizer drops empty fields, so "||" yields no empty token and the later
			// fields shift left.
			StringTokenizer st = new StringTokenizer(tokenValues, "|");
			if (st.countTokens() < 7) {
				return null;
			}
			int count = 0;
			String[] token = new String[st.countTokens()];
			while (st.hasMoreElements()) {
				token[count] = (String) st.nextElement();
				count++;
			}
			// Any parse failure or missing token becomes null rather than an exception.
			// Boolean.parseBoolean never fails and yields false for anything other than "true" in
			// any case.
			try {
				boolean activeFlag = Boolean.parseBoolean(token[0]);
				int day = Integer.parseInt(token[1]);
				int onTimeOneON = Integer.parseInt(token[2]);
				int onTimeOneDuration = Integer.parseInt(token[3]);
				int onTimeTwoON = Integer.parseInt(token[4]);
				int onTimeTwoDuration = Integer.parseInt(token[5]);
				int operatingModeOne = Integer.parseInt(token[6]);
				int operatingModeTwo = Integer.parseInt(token[7]);
				return new AzDayTimes(activeFlag, day, onTimeOneON, onTimeOneDuration, onTimeTwoON, onTimeTwoDuration,
						operatingModeOne, operatingModeTwo);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
}
