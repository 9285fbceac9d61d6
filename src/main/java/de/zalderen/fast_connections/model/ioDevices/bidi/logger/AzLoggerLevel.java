/*
 * Holds one dated level reading with its quality and an optional FFT frequency byte. Equality and
 * hashing use level, quality and date but not the frequency. Natural ordering uses the date alone,
 * so two readings can compare as 0 without being equal.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi.logger;

import android.support.annotation.NonNull;

import java.util.Date;

public class AzLoggerLevel implements Comparable<AzLoggerLevel> {
	private short level;
	private short quality;
	private LevelDate levelDate;
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	private byte fftFrequency;

	public AzLoggerLevel(short level, short quality, LevelDate levelDate) {
		this.level = level;
		this.quality = quality;
		this.levelDate = levelDate;
	}

	public AzLoggerLevel(short level, short quality, LevelDate levelDate, byte fftFrequency) {
		this.level = level;
		this.quality = quality;
		this.levelDate = levelDate;
		this.fftFrequency = fftFrequency;
	}

	/**
	 * Builds a new LevelDate from the other reading's milliseconds, so the copy does not share the
	 * date object. A null date is replaced by new LevelDate() rather than copied as null.
	 */
	public AzLoggerLevel(AzLoggerLevel other) {
		this.level = other.getLevel();
		this.quality = other.getQuality();
		Date	date = other.getLevelDate();
		if (date != null){
			this.levelDate  = new LevelDate(date.getTime());
		} else {
			this.levelDate  = new LevelDate();
		}
		this.fftFrequency = other.getFftFrequency();
	}

	public byte getFftFrequency() {
		return this.fftFrequency;
	}



	public short getLevel() {
		return this.level;
	}

	public short getQuality() { return this.quality; }

	public LevelDate getLevelDate() {
		return this.levelDate;
	}

	@Override
	public String toString() {
		return "AzLoggerLevel [level=" + this.level + ", quality=" + quality + ", levelDate=" + this.levelDate + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.level;
		result = prime * result + ((this.levelDate == null) ? 0 : this.levelDate.hashCode());
		result = prime * result + this.quality;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AzLoggerLevel other = (AzLoggerLevel) obj;
		if (this.level != other.level)
			return false;
		if (this.levelDate == null) {
			if (other.levelDate != null)
				return false;
		} else if (!this.levelDate.equals(other.levelDate))
			return false;
		if (this.quality != other.quality)
			return false;
		return true;
	}

	/**
	 * Orders by date, earlier first; returns 0 when either date is null or both dates are the same
	 * instant.
	 */
	@Override
	public int compareTo(@NonNull AzLoggerLevel other) {
		if ((this.levelDate != null) && (other.getLevelDate() != null)) {
			if (this.levelDate.before(other.getLevelDate())) {
				return -1;
			} else if (other.getLevelDate().before(this.levelDate)) {
				return 1;
			}
		}
		return 0;
	}
}
