/*
 * Holds one snapshot of a correlation run. It stores synchro start and end numbers, four
 * timestamps or timers, a stop count, ten status flags and an amplification byte; the longer
 * constructor adds a count and two offsets. Every field except flashState is set once by a
 * constructor and then only read through getters. EntryItem reads these getters when writing a
 * parcel, then calls the longer constructor plus setFlashState to rebuild an instance. The getters
 * and constructor parameters must therefore stay in step with that parcel layout.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi;

public class CorrelationResult
{

	/**
	 * Eight step values from 0 to 7, typed as byte like the correlationAmplification field.
	 */
	public static final byte APLIFICATION_CORRELATION_STEP_ZERRSO = 0;
	public static final byte APLIFICATION_CORRELATION_STEP_ONE = 1;
	public static final byte APLIFICATION_CORRELATION_STEP_TWO = 2;
	public static final byte APLIFICATION_CORRELATION_STEP_TREY = 3;
	public static final byte APLIFICATION_CORRELATION_STEP_FOUR = 4;
	public static final byte APLIFICATION_CORRELATION_STEP_FIVE = 5;
	public static final byte APLIFICATION_CORRELATION_STEP_SIX = 6;
	public static final byte APLIFICATION_CORRELATION_STEP_SEVEN = 7;
	
	private int synchroStartNumber;
	private int synchroEndNumber;
	private long correlationStartTimer;
	private long timeStampSyncroStart;
	private long timeStampMessen;
	private long timeStampSyncroStop;
	private int SmKorSynchroStopCount;
	/**
	 * Ten flags from userMode to timeOut; EntryItem packs them into one boolean array in exactly
	 * this order, index 0 to 9.
	 */
	private boolean userMode;
	private boolean transmissionMode;
	private boolean correaltionMode;
	private boolean waitForCorrealtion;
	private boolean corraltionRunning;
	private boolean correaltionFinished;
	private boolean synchroStopFinished;
	private boolean rtcOn;
	private boolean rtcError;
	private boolean timeOut;
	private byte correlationAmplification;
	/**
	 * Starts at -99 in both constructors and is the only field a caller can change later, through
	 * setFlashState; EntryItem uses that setter to restore the parcelled value after construction.
	 */
	private int flashState;
	
	/**
	 * This count and the two offsets below are assigned only by the longer constructor; the
	 * shorter one leaves all three at the int default 0.
	 */
	private int azCount;
	
	private int smStopOffset;
	
	private int smStartOffset;

	/**
	 * Builds a result without the count and offsets, which stay 0; flashState is set to -99
	 * whatever the inputs are.
	 */
	public CorrelationResult(int synchroStartNumber, int synchroEndNumber,
			long correlationStartTimer, long timeStampSyncroStart,
			long timeStampMessen, long timeStampSyncroStop,
			int SmKorSynchroStopCount, boolean userMode,
			boolean transmissionMode, boolean correaltionMode,
			boolean waitForCorrealtion, boolean corraltionRunning,
			boolean correaltionFinished, boolean synchroStopFinished,
			boolean rtcOn, boolean rtcError, boolean timeOut,
			byte correlationAmplification)
	{
		super();
		this.synchroStartNumber = synchroStartNumber;
		this.synchroEndNumber = synchroEndNumber;
		this.correlationStartTimer = correlationStartTimer;
		this.timeStampSyncroStart = timeStampSyncroStart;
		this.timeStampMessen = timeStampMessen;
		this.timeStampSyncroStop = timeStampSyncroStop;
		this.SmKorSynchroStopCount = SmKorSynchroStopCount;
		this.userMode = userMode;
		this.transmissionMode = transmissionMode;
		this.correaltionMode = correaltionMode;
		this.waitForCorrealtion = waitForCorrealtion;
		this.corraltionRunning = corraltionRunning;
		this.correaltionFinished = correaltionFinished;
		this.synchroStopFinished = synchroStopFinished;
		this.rtcOn = rtcOn;
		this.rtcError = rtcError;
		this.timeOut = timeOut;
		this.correlationAmplification = correlationAmplification;
		this.flashState = -99;
	}
	
	/**
	 * Full constructor used when unparceling. The trailing order is azCount, then stop offset,
	 * then start offset, which differs from the start-then-stop order EntryItem writes to the
	 * parcel, so callers must pass them by position with care.
	 */
	public CorrelationResult(int synchroStartNumber, int synchroEndNumber,
			long correlationStartTimer, long timeStampSyncroStart,
			long timeStampMessen, long timeStampSyncroStop,
			int SmKorSynchroStopCount, boolean userMode,
			boolean transmissionMode, boolean correaltionMode,
			boolean waitForCorrealtion, boolean corraltionRunning,
			boolean correaltionFinished, boolean synchroStopFinished,
			boolean rtcOn, boolean rtcError, boolean timeOut,
			byte correlationAmplification, int azCount, int smStopOffset,
			int smStartOffset)
	{
		super();
		this.synchroStartNumber = synchroStartNumber;
		this.synchroEndNumber = synchroEndNumber;
		this.correlationStartTimer = correlationStartTimer;
		this.timeStampSyncroStart = timeStampSyncroStart;
		this.timeStampMessen = timeStampMessen;
		this.timeStampSyncroStop = timeStampSyncroStop;
		this.SmKorSynchroStopCount = SmKorSynchroStopCount;
		this.userMode = userMode;
		this.transmissionMode = transmissionMode;
		this.correaltionMode = correaltionMode;
		this.waitForCorrealtion = waitForCorrealtion;
		this.corraltionRunning = corraltionRunning;
		this.correaltionFinished = correaltionFinished;
		this.synchroStopFinished = synchroStopFinished;
		this.rtcOn = rtcOn;
		this.rtcError = rtcError;
		this.timeOut = timeOut;
		this.correlationAmplification = correlationAmplification;
		this.azCount = azCount;
		this.smStopOffset = smStopOffset;
		this.smStartOffset = smStartOffset;
		// Same -99 start value as the shorter constructor; a caller that knows the real state must
		// call setFlashState afterwards.
		this.flashState = -99;
	}

	public int getAzCount()
	{
		return azCount;
	}

	public int getSmStartOffset()
	{
		return smStartOffset;
	}

	public int getSmStopOffset()
	{
		return smStopOffset;
	}

	public int getSynchroStartNumber()
	{
		return synchroStartNumber;
	}

	public int getSynchroEndNumber()
	{
		return synchroEndNumber;
	}

	public long getCorrelationStartTimer()
	{
		return correlationStartTimer;
	}

	public long getTimeStampSyncroStart()
	{
		return timeStampSyncroStart;
	}

	public long getTimeStampMessen()
	{
		return timeStampMessen;
	}

	public long getTimeStampSyncroStop()
	{
		return timeStampSyncroStop;
	}

	public int getSmKorSynchroStopCount()
	{
		return SmKorSynchroStopCount;
	}

	public boolean isUserMode()
	{
		return userMode;
	}

	public boolean isTransmissionMode()
	{
		return transmissionMode;
	}

	public boolean isCorrealtionMode()
	{
		return correaltionMode;
	}

	public boolean isWaitForCorrealtion()
	{
		return waitForCorrealtion;
	}

	public boolean isCorraltionRunning()
	{
		return corraltionRunning;
	}

	public boolean isCorrealtionFinished()
	{
		return correaltionFinished;
	}

	public boolean isSynchroStopFinished()
	{
		return synchroStopFinished;
	}

	public boolean isRtcOn()
	{
		return rtcOn;
	}

	public boolean isRtcError()
	{
		return rtcError;
	}

	public boolean isTimeOut()
	{
		return timeOut;
	}

	public byte getCorrelationAmplification()
	{
		return correlationAmplification;
	}

	public int getFlashState()
	{
		return flashState;
	}

	/**
	 * Overwrites the -99 start value with no range check, so any int, including -99 or negative
	 * codes, is stored as given.
	 */
	public void setFlashState(int flashState)
	{
		this.flashState = flashState;
	}

	@Override
	public String toString()
	{
		// Prints each field on its own line in declaration order, followed by flashState under the
		// label flashError; EntryItem's own toString shows only its two logger numbers, not this
		// detail.
		return "CorrelationResult" + "\n[synchroStartNumber=" + synchroStartNumber + "\n, synchroEndNumber="
				+ synchroEndNumber + "\n, correlationStartTimer=" + correlationStartTimer + "\n, timeStampSyncroStart="
				+ timeStampSyncroStart + "\n, timeStampMessen=" + timeStampMessen + "\n, timeStampSyncroStop="
				+ timeStampSyncroStop + "\n, SmKorSynchroStopCount=" + SmKorSynchroStopCount + "\n, userMode=" + userMode
				+ "\n, transmissionMode=" + transmissionMode + "\n, correaltionMode=" + correaltionMode
				+ "\n, waitForCorrealtion=" + waitForCorrealtion + "\n, corraltionRunning=" + corraltionRunning
				+ "\n, correaltionFinished=" + correaltionFinished + "\n, synchroStopFinished=" + synchroStopFinished
				+ "\n, rtcOn=" + rtcOn + "\n, rtcError=" + rtcError + "\n, timeOut=" + timeOut
				+ "\n, correlationAmplification=" + correlationAmplification + "\n, azCount=" + azCount
				+ "\n, smStopOffset=" + smStopOffset + "\n, smStartOffset=" + smStartOffset + "\n, flashError=" + flashState + "]";
	}

}
