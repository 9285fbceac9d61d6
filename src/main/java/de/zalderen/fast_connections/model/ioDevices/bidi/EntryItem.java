/*
 * Carries the per-logger state of one entry: serial and network numbers as identity, a
 * transmission direction, a leak state and two progress flags. It also holds optional correlation
 * time info, correlation result, time signal, ADC parameters and a communication exception.
 * Equality and hashing use only the two logger numbers, so the other fields can change without
 * affecting lookups. The Parcelable methods write a fixed sequence in which each optional object
 * is either written in full or replaced by sentinel values of the same types. readFromParcel
 * consumes that sequence in the same order and rebuilds an object only when none of its fields
 * carries the sentinel.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi;

import android.os.Parcel;
import android.os.Parcelable;

public class EntryItem implements Item, Parcelable
{
	/**
	 * Sentinel written in place of each numeric field of an absent object; a real field equal to
	 * -9999 cannot be told apart from absence and makes the reader drop that whole object.
	 */
	private final static int NO_PARCELABLE_VALUE_SET = -9999;
	/**
	 * Written as the first parcel item; readFromParcel reads and discards it.
	 */
	private static final String DB_OBJECT_VERSION_V1 = "DB_OBJECT_VERSION_V1";

	private int loggerSerialNumber;
	private int loggerNetworkNumber;
	private CorrelationTime correaltionTimeInfo;
	private CorrelationResult correlationResult;
	private int [] correlationTimeSignal;
	private AdcParameter adcParameter;
	/**
	 * Never written to the parcel, so an unparcelled item always has this null.
	 */
	private Exception commuicationException;
	private boolean loggerAwaken;
	private boolean correlationProgrammed;
	private int leakState;

	private int transmissionDirection;

	/**
	 * Rebuilds an item from a parcel produced by writeToParcel; the parcel must be positioned at
	 * the version string.
	 */
	public EntryItem(Parcel in)
	{
		readFromParcel(in);
	}
	
	/**
	 * Starts with no optional data attached, both flags false and leak state 0; the four-argument
	 * constructor differs only in taking the leak state.
	 */
	public EntryItem(int transmissionDirection, int logggerSerialNumber, int loggerNetworkNumber)
	{
		super();
		this.loggerSerialNumber = logggerSerialNumber;
		this.loggerNetworkNumber = loggerNetworkNumber;
		this.correaltionTimeInfo = null;
		this.correlationResult = null;
		this.correlationTimeSignal = null;
		this.adcParameter = null;
		this.transmissionDirection = transmissionDirection;
		this.loggerAwaken = false;
		this.correlationProgrammed = false;
		this.leakState = 0;
	}
	
	public EntryItem(int transmissionDirection, int logggerSerialNumber, int loggerNetworkNumber, int leakState)
	{
		super();
		this.loggerSerialNumber = logggerSerialNumber;
		this.loggerNetworkNumber = loggerNetworkNumber;
		this.correaltionTimeInfo = null;
		this.correlationResult = null;
		this.correlationTimeSignal = null;
		this.adcParameter = null;
		this.transmissionDirection = transmissionDirection;
		this.loggerAwaken = false;
		this.correlationProgrammed = false;
		this.leakState = leakState;
	}

	public int getLoggerSerialNumber()
	{
		return loggerSerialNumber;
	}

	public int getLoggerNetworkNumber()
	{
		return loggerNetworkNumber;
	}

	public CorrelationResult getCorrelationResult()
	{
		return correlationResult;
	}

	public void setCorrelationResult(CorrelationResult correlationResult)
	{
		this.correlationResult = correlationResult;
	}

	public CorrelationTime getCorrelationTimeInfo()
	{
		return correaltionTimeInfo;
	}

	public void setCorrealtionTimeInfo(CorrelationTime correlationTime)
	{
		this.correaltionTimeInfo = correlationTime;
	}

	public int [] getCorrelationTimeSignal()
	{
		return correlationTimeSignal;
	}

	public void setCorrelationTimeSignal(int [] correlationTimeSignal)
	{
		this.correlationTimeSignal = correlationTimeSignal;
	}

	public Exception getCommuicationException()
	{
		return commuicationException;
	}

	public void setCommuicationException(Exception commuicationException)
	{
		this.commuicationException = commuicationException;
	}

	public AdcParameter getAdcParameter()
	{
		return adcParameter;
	}

	public void setAdcParameter(AdcParameter adcParameter)
	{
		this.adcParameter = adcParameter;
	}

	public boolean isCorrelationProgrammed()
	{
		return correlationProgrammed;
	}

	public void setCorrelationProgrammed(boolean correlationProgrammed)
	{
		this.correlationProgrammed = correlationProgrammed;
	}

	public boolean isLoggerAwaken()
	{
		return loggerAwaken;
	}

	public void setLoggerAwaken(boolean loggerAwaken)
	{
		this.loggerAwaken = loggerAwaken;
	}

	public int getLeakState()
	{
		return leakState;
	}

	@Override
	public String toString()
	{
		return "EntryItem [loggerSerialNumber=" + loggerSerialNumber
				+ ", loggerNetworkNumber=" + loggerNetworkNumber + "]";
			}

	/**
	 * Hashes the same two numbers that equals compares, keeping the two methods consistent;
	 * network 5 and serial 7 give 31*(31*1+5)+7 = 1123.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + loggerNetworkNumber;
		result = prime * result + loggerSerialNumber;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals an EntryItem even
		// when it has the same numbers.
		if (getClass() != obj.getClass())
			return false;
		EntryItem other = (EntryItem) obj;
		if (loggerNetworkNumber != other.loggerNetworkNumber)
			return false;
		if (loggerSerialNumber != other.loggerSerialNumber)
			return false;
		return true;
	}

	@Override
	public boolean isSection()
	{
		return false;
	}

	@Override
	public int getTransmissionDirection()
	{
		return transmissionDirection;
	}

	@Override
	public void setTransmissionDirection(int transmissionDirection)
	{
		this.transmissionDirection = transmissionDirection;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order is the contract with readFromParcel: version, four ints, two flags, signal,
		// ADC block, time block, result block. Changing or reordering any step here requires the
		// same change there.
		dest.writeString(DB_OBJECT_VERSION_V1);
		
		dest.writeInt(loggerSerialNumber);
		dest.writeInt(loggerNetworkNumber);
		dest.writeInt(transmissionDirection);
		dest.writeInt(leakState);

		// Fixed length 2, because the reader preallocates an array of two and reads into it.
		boolean[] booleanValues = new boolean[] {loggerAwaken,correlationProgrammed};

		dest.writeBooleanArray(booleanValues);
		
		// The explicit length lets the reader size its array before readIntArray. A null signal
		// writes only the 0, and so does an empty one.
		if (correlationTimeSignal != null && correlationTimeSignal.length > 0)
		{
			dest.writeInt(correlationTimeSignal.length);
			dest.writeIntArray(correlationTimeSignal);
		}
		else
		{
			dest.writeInt(0);
		}

		// The ADC block always takes one boolean and three ints, so the reader's position does not
		// depend on whether adcParameter exists.
		if (adcParameter != null)
		{
			booleanValues = new boolean[]{ adcParameter.isAmplificationOn()};

			dest.writeBooleanArray(booleanValues);
			dest.writeInt(adcParameter.getAutoAmpValue());
			dest.writeInt(adcParameter.getAdcOffset());
			dest.writeInt(adcParameter.getAmplificationLevel());
		}
		else
		{
			booleanValues = new boolean[] { false};

			dest.writeBooleanArray(booleanValues);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
		}

		// Two ints and four longs either way; writeLong widens -9999 to -9999L, which the reader's
		// long comparisons still match.
		if (correaltionTimeInfo != null)
		{
			dest.writeInt(correaltionTimeInfo.getServiceMasterSyncStartNr());
			dest.writeInt(correaltionTimeInfo.getServiceMasterSyncEndNr());
			dest.writeLong(correaltionTimeInfo.getCalibrationTime());
			dest.writeLong(correaltionTimeInfo.getStartMeassuringTime());
			dest.writeLong(correaltionTimeInfo.getStopSyncTime());
			dest.writeLong(correaltionTimeInfo.getCalibrationDmaTimer());
		}
		else 
		{
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
		}

		if (correlationResult != null)
		{
			// Flag index order here must match the positional arguments in readFromParcel's
			// constructor call, from index 0 as userMode through 9 as timeOut.
			booleanValues = new boolean[10];
			booleanValues[0] = correlationResult.isUserMode();
			booleanValues[1] = correlationResult.isTransmissionMode();
			booleanValues[2] = correlationResult.isCorrealtionMode();
			booleanValues[3] = correlationResult.isWaitForCorrealtion();
			booleanValues[4] = correlationResult.isCorraltionRunning();
			booleanValues[5] = correlationResult.isCorrealtionFinished();
			booleanValues[6] = correlationResult.isSynchroStopFinished();
			booleanValues[7] = correlationResult.isRtcOn();
			booleanValues[8] = correlationResult.isRtcError();
			booleanValues[9] = correlationResult.isTimeOut();

			dest.writeInt(correlationResult.getSynchroStartNumber());
			dest.writeInt(correlationResult.getSynchroEndNumber());
			dest.writeLong(correlationResult.getCorrelationStartTimer());
			dest.writeLong(correlationResult.getTimeStampSyncroStart());
			dest.writeLong(correlationResult.getTimeStampMessen());
			dest.writeLong(correlationResult.getTimeStampSyncroStop());
			dest.writeInt(correlationResult.getSmKorSynchroStopCount());
			dest.writeBooleanArray(booleanValues);
			dest.writeByte(correlationResult.getCorrelationAmplification());
			dest.writeInt(correlationResult.getAzCount());
			dest.writeInt(correlationResult.getSmStartOffset());
			dest.writeInt(correlationResult.getSmStopOffset());
			// flashState of a live result is -99 unless setFlashState was called; -99 differs from
			// the -9999 sentinel, so it survives the round trip.
			dest.writeInt(correlationResult.getFlashState());
		}
		else 
		{
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
			dest.writeLong(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeBooleanArray(new boolean[]{false,false,false,false,false,false,false,false,false,false});
			// Only slot without the -9999 sentinel; the reader never checks the amplification
			// byte, so this value only keeps the byte's position.
			dest.writeByte((byte) -99);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
			dest.writeInt(NO_PARCELABLE_VALUE_SET);
		}
	}

	public void readFromParcel(Parcel in)
	{
		// object version tag, not evaluated
		in.readString();

		loggerSerialNumber = in.readInt();
		loggerNetworkNumber = in.readInt();
		transmissionDirection = in.readInt();
		leakState = in.readInt();

		// Sized to the two flags the writer stores, since readBooleanArray fills the given array
		// in place.
		boolean[] booleanValue = new boolean[2];

		in.readBooleanArray(booleanValue);

		if (booleanValue.length > 1)
		{
			loggerAwaken = booleanValue[0];
			correlationProgrammed = booleanValue[1];
		}

		int arrayLenght = in.readInt();

		// A zero length, written for both a null and an empty signal, leaves correlationTimeSignal
		// untouched, which is null for an item built from a parcel.
		if (arrayLenght > 0)
		{
			correlationTimeSignal = new int[arrayLenght];
			in.readIntArray(correlationTimeSignal);
		}
		
		booleanValue = new boolean[1];

		in.readBooleanArray(booleanValue);

		int tempAutoAmpValue = in.readInt();
		int tempAdcOffset = in.readInt();
		// The level is narrowed to short before the sentinel test; -9999 lies within the short
		// range, so an absent block still compares equal and adcParameter stays null.
		short tempAmplificationLevel = (short) in.readInt();

		if (tempAutoAmpValue != NO_PARCELABLE_VALUE_SET && tempAdcOffset != NO_PARCELABLE_VALUE_SET
			&& tempAmplificationLevel != NO_PARCELABLE_VALUE_SET && booleanValue.length > 0)
		{
			// autoAmpValue is likewise narrowed to short here, while the offset stays an int.
			adcParameter = new AdcParameter(booleanValue[0], (short) tempAutoAmpValue, tempAdcOffset, tempAmplificationLevel);
		}

		int tempServiceMasterSyncStartNr = in.readInt();
		int tempServiceMasterSyncEndNr = in.readInt();
		long tempCalibrationTime = in.readLong();
		long tempStartMeassuringTime = in.readLong();
		long tempStopSyncTime = in.readLong();
		long tempCalibrationDmaTimer = in.readLong();

		// All six values must differ from the sentinel; a single real value of -9999 drops the
		// whole time info.
		if (tempServiceMasterSyncStartNr != NO_PARCELABLE_VALUE_SET &&
			tempServiceMasterSyncEndNr != NO_PARCELABLE_VALUE_SET &&
			tempCalibrationTime != NO_PARCELABLE_VALUE_SET &&
			tempStartMeassuringTime != NO_PARCELABLE_VALUE_SET &&
			tempStopSyncTime != NO_PARCELABLE_VALUE_SET &&
			tempCalibrationDmaTimer != NO_PARCELABLE_VALUE_SET)
		{
			correaltionTimeInfo = new CorrelationTime(tempServiceMasterSyncStartNr, tempServiceMasterSyncEndNr, tempCalibrationTime,
								tempStartMeassuringTime, tempStopSyncTime, tempCalibrationDmaTimer);
		}

		// The result block is read in full even when it is absent, so the parcel position stays
		// aligned; only then is it checked.
		int 				mSynchroStartNumber = in.readInt();
		int 				mSynchroEndNumber = in.readInt();
		long				mCorrelationStartTimer = in.readLong();
		long				mTimeStampSyncroStart = in.readLong();
		long				mTimeStampMessen = in.readLong();
		long				mTimeStampSyncroStop = in.readLong();
		int 				mSmKorSynchroStopCount = in.readInt();
		
		booleanValue = new boolean[10];

		in.readBooleanArray(booleanValue);

		byte 			mAmplication = in.readByte();
		int 			mAzCount = in.readInt();
		int 			mSmStartOffset = in.readInt();
		int 			mSmStopOffset = in.readInt();
		int 			mFlashResult = in.readInt();

		// The amplification byte is not part of this test; the written -99 would not match the
		// sentinel anyway.
		if (mSynchroStartNumber != NO_PARCELABLE_VALUE_SET && 
			mSynchroEndNumber != NO_PARCELABLE_VALUE_SET &&
			mCorrelationStartTimer != NO_PARCELABLE_VALUE_SET && 
			mTimeStampSyncroStart != NO_PARCELABLE_VALUE_SET &&
			mTimeStampMessen != NO_PARCELABLE_VALUE_SET && 
			mTimeStampSyncroStop != NO_PARCELABLE_VALUE_SET &&
			mSmKorSynchroStopCount != NO_PARCELABLE_VALUE_SET &&
			booleanValue.length > 9 &&
			mAzCount != NO_PARCELABLE_VALUE_SET &&
			mSmStartOffset != NO_PARCELABLE_VALUE_SET &&
			mSmStopOffset != NO_PARCELABLE_VALUE_SET &&
			mFlashResult != NO_PARCELABLE_VALUE_SET)
		{
			// Offsets are passed stop first, then start, to match the constructor's parameter
			// order, even though the parcel stored start before stop.
			correlationResult = new CorrelationResult(mSynchroStartNumber, mSynchroEndNumber, mCorrelationStartTimer, 
					mTimeStampSyncroStart, mTimeStampMessen, mTimeStampSyncroStop, mSmKorSynchroStopCount, 
					booleanValue[0], booleanValue[1], booleanValue[2], booleanValue[3],
					booleanValue[4], booleanValue[5], booleanValue[6], booleanValue[7],
					booleanValue[8], booleanValue[9], mAmplication,
					mAzCount, mSmStopOffset, mSmStartOffset);

			// Applied after construction because the constructor resets flashState to -99.
			correlationResult.setFlashState(mFlashResult);
		}
	}

	/**
	 * Android looks up this static field by name to unparcel; createFromParcel delegates to the
	 * parcel constructor.
	 */
	public static final Creator<EntryItem> CREATOR = new Creator<EntryItem>()
	{
		@Override public EntryItem createFromParcel(Parcel in) { return new EntryItem(in); }
		@Override public EntryItem[] newArray(int size) { return new EntryItem[size];}
	};

	/**
	 * Drops the four optional object references but keeps the time signal, flags, leak state,
	 * direction and logger numbers, so equality with other items is unchanged.
	 */
	public void clear()
	{
		if (correlationResult != null)
		{
			correlationResult = null;
		}
		
		if (correaltionTimeInfo != null)
		{
			correaltionTimeInfo = null;
		}
		
		if (adcParameter != null)
		{
			adcParameter = null;
		}
		
		if (commuicationException != null)
		{
			commuicationException = null;
		}
	}

}
