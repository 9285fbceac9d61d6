package de.zalderen.fast_connections.model.ioDevices.bidi;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.CorrelationStillRunningException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.HardwareCompatibilityException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFirmwareException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.Exceptions.WrongHardwareException;
import de.zalderen.fast_connections.model.HardwareConfiguration;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzDayTimes;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzLoggerLevel;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.LoggerSystemInfo;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;
import de.zalderen.fast_connections.model.ioDevices.hs.LoraDayTimes;
import de.zalderen.fast_connections.model.ioDevices.nm.DayTime;
import de.zalderen.fast_connections.model.ioDevices.sm.ServiceMasterConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * These are static wrappers around the AzBiDirectConnection singleton. Each adds a retry count,
 * plus a few multi-step and AsyncTask helpers built on them.
 */
public class AzBiDirectConnectionUtility {
    /**
     * This works out to 46 * 3 = 138, a whole multiple of the block width below, which gives 46
     * groups of 3.
     */
    public static final int CORRELATION_TIME_SIGNAL_MAX_BLOCK_COUNT = 46 * 3;
    public static final int CORRELATION_TIME_SIGNAL_BLOCK_WIDTH = 3;

    /**
     * Gets the system info.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the system info
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static LoggerSystemInfo getSystemInfo(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        // This is the retry rule shared by every wrapper in this class. The call goes to the
        // AzBiDirectConnection singleton, and trys counts the extra attempts. trys = 3 allows up
        // to four calls, while 0 or a negative value allows exactly one.
        try {
            return AzBiDirectConnection.getInstance().getSystemInfo(funkID);
        } catch (EmptyResultException e) {
            // EmptyResultException is never retried and always reaches the caller after the first
            // attempt that raises it.
            throw e;
        } catch (Exception e) {
            // Every other exception is retried, including unchecked ones such as
            // NullPointerException. Once trys reaches zero, the exception from the last attempt is
            // rethrown and earlier ones are lost.
            if (trys <= 0)
                throw e;
            // Each retry is a recursive call, so the stack depth grows with trys. A null result is
            // returned as is and does not count as a failure.
            return getSystemInfo(funkID, trys - 1);
        }
    }

    /**
     * Sets the logger time.
     *
     * @param funkID
     *            the funk id
     * @param deviceTimeFrom2000
     *            the device time from2000
     * @param weekday
     *            the weekday
     * @param withCorrelation
     *            the with correlation
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean setLoggerTimeV2(int funkID, int deviceTimeFrom2000, int weekday, boolean withCorrelation, int trys) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. A retry resends the same
            // deviceTimeFrom2000 that was computed before the first attempt, so the time sent is
            // not refreshed between attempts.
            return AzBiDirectConnection.getInstance().setLoggerTimeV2(funkID, deviceTimeFrom2000, weekday, withCorrelation);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setLoggerTimeV2(funkID, deviceTimeFrom2000, weekday, withCorrelation, trys - 1);
        }
    }

    /**
     * Sets the logger time.
     *
     * @param funkID
     *            the funk id
     * @param deviceTimeFrom2000
     *            the device time from2000
     * @param weekday
     *            the weekday
     * @param withCorrelation
     *            the with correlation
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean setLoggerTime(int funkID, int deviceTimeFrom2000, int weekday, boolean withCorrelation, int trys) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. As with setLoggerTimeV2, retries
            // resend the time value computed before the first attempt.
            return AzBiDirectConnection.getInstance().setLoggerTime(funkID, deviceTimeFrom2000, weekday, withCorrelation);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setLoggerTime(funkID, deviceTimeFrom2000, weekday, withCorrelation, trys - 1);
        }
    }

    /**
     * Sets the summer time zone.
     *
     * @param funkID
     *            the funk id
     * @param isUsed
     *            whether the summer time is used
     * @param times
     *            the times
     * @param currentTime
     *            the current time
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean setSummerTimeZone(int funkID, boolean isUsed, DayLightSavingTime times, long currentTime, int trys) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. currentTime is fixed by the caller and
            // is sent unchanged on every attempt.
            return AzBiDirectConnection.getInstance().setSummerTimeZone(funkID, isUsed, times, currentTime);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setSummerTimeZone(funkID, isUsed, times, currentTime, trys - 1);
        }
    }

    /**
     * Sets the online times for rs.
     *
     * @param funkID
     *            the funk id
     * @param times
     *            the times
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean setOnlineTimesForRS(int funkID, DayTime[] times, int trys) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. The same times array is passed on
            // every attempt, so changes made to it between attempts are sent too.
            return AzBiDirectConnection.getInstance().setOnlineTimesForRS(funkID, times);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setOnlineTimesForRS(funkID, times, trys - 1);
        }
    }

    /**
     * Gets the logger time.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the logger time
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static Calendar getLoggerTime(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. A null Calendar is returned without
            // retrying.
            return AzBiDirectConnection.getInstance().getLoggerTime(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLoggerTime(funkID, trys - 1);
        }
    }

    /**
     * Gets the sommer time zone.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the sommer time zone
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static DayLightSavingTime getSummerTimeZone(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().getSummerTimeZone(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getSummerTimeZone(funkID, trys - 1);
        }
    }

    /**
     * Gets the online times for rs_V2.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the online times for rs_V2
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static DayTime[] getOnlineTimesForRS_V2(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. Only exceptions, not a null or empty
            // array, trigger another attempt.
            return AzBiDirectConnection.getInstance().getOnlineTimesForRS_V2(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getOnlineTimesForRS_V2(funkID, trys - 1);
        }
    }

    /**
     * Gets the online times for rs_V1.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the online times for rs_V1
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static DayTime[] getOnlineTimesForRS_V1(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. Only exceptions, not a null or empty
            // array, trigger another attempt.
            return AzBiDirectConnection.getInstance().getOnlineTimesForRS_V1(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getOnlineTimesForRS_V1(funkID, trys - 1);
        }
    }

    /**
     * Gets the logger infos.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the logger infos
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static int[] getLoggerInfos(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().getLoggerInfos(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLoggerInfos(funkID, trys - 1);
        }
    }

    /**
     * Activate piezo.
     *
     * @param funkID
     *            the funk id
     * @param countTimes
     *            the count times
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean activatePiezo(int funkID, int countTimes, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the whole command
            // again with the same countTimes.
            return AzBiDirectConnection.getInstance().activatePiezo(funkID, countTimes);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return activatePiezo(funkID, countTimes, trys - 1);
        }
    }

    /**
     * Start logger wackup.
     *
     * @param funkID
     *            the funk id
     * @param time
     *            the time
     * @param count
     *            the count
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean startLoggerWackup(int funkID, int time, int count, int trys) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the start command
            // again with the same time and count.
            return AzBiDirectConnection.getInstance().startLoggerWackup(funkID, time, count);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return startLoggerWackup(funkID, time, count, trys - 1);
        }
    }

    /**
     * Stop logger wakeup.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean stopLoggerWakeup(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().stopLoggerWakeup(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return stopLoggerWakeup(funkID, trys - 1);
        }
    }

    /**
     * Sets the modem speed.
     *
     * @param funkID
     *            the funk id
     * @param modemSpeed
     *            the modem speed
     * @param modemDuration
     *            the modem duration
     * @param flow
     *            the flow
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean setModemSpeed(int funkID, int modemSpeed, int modemDuration, int flow, int trys) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. All three settings are resent together
            // on each attempt.
            return AzBiDirectConnection.getInstance().setModemSpeed(funkID, modemSpeed, modemDuration, flow);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setModemSpeed(funkID, modemSpeed, modemDuration, flow, trys - 1);
        }
    }

    /**
     * Creates the sound file.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean createSoundFile(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the create command
            // again.
            return AzBiDirectConnection.getInstance().createSoundFile(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return createSoundFile(funkID, trys - 1);
        }
    }

    /**
     * Gets the sound file amplification.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the sound file amplification
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static float getSoundFileAmplification(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. A float return means there is no null
            // case, so only exceptions cause a retry.
            return AzBiDirectConnection.getInstance().getSoundFileAmplification(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getSoundFileAmplification(funkID, trys - 1);
        }
    }

    /**
     * Gets the sound file packages.
     *
     * @param funkID
     *            the funk id
     * @param restPackageCount
     *            the rest package count
     * @param count
     *            the count
     * @param packageNumber
     *            the package number
     * @param trys
     *            the trys
     * @return the sound file packages
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static SoundFilePackage[] getSoundFilePackages(int funkID, int restPackageCount, int count, int packageNumber, int trys) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. A retry requests the same
            // restPackageCount, count and packageNumber window again rather than continuing from a
            // later package.
            return AzBiDirectConnection.getInstance().getSoundFilePackages(funkID, restPackageCount, count, packageNumber);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getSoundFilePackages(funkID, restPackageCount, count, packageNumber, trys - 1);
        }
    }

    /**
     * Gets the sound file packages v2.
     *
     * @param funkID
     *            the funk id
     * @param restPackageCount
     *            the rest package count
     * @param count
     *            the count
     * @param packageNumber
     *            the package number
     * @param trys
     *            the trys
     * @return the sound file packages v2
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static SoundFilePackage[] getSoundFilePackagesV2(int funkID, int restPackageCount, int count, int packageNumber, int trys)
            throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This is the same retry rule and the same repeated window as getSoundFilePackages,
            // sent through the V2 call.
            return AzBiDirectConnection.getInstance().getSoundFilePackagesV2(funkID, restPackageCount, count, packageNumber);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getSoundFilePackagesV2(funkID, restPackageCount, count, packageNumber, trys - 1);
        }
    }

    /**
     * Gets the sending state.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the sending state
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static SendingStateResultSet getSendingState(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. getSendingStateAsync calls this with
            // three trys.
            return AzBiDirectConnection.getInstance().getSendingState(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getSendingState(funkID, trys - 1);
        }
    }

    /**
     * Start test measuring.
     *
     * @param funkID
     *            the funk id
     * @param channelSelection
     *            the channel selection
     * @param maxMeasuringTimeout
     *            the max measuring timeout
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean startTestMeasuring(int funkID, int channelSelection, short maxMeasuringTimeout, int trys) throws WrongFormatException,
            WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. The short maxMeasuringTimeout is
            // passed through unchanged.
            return AzBiDirectConnection.getInstance().startTestMeasuring(funkID, channelSelection, maxMeasuringTimeout);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return startTestMeasuring(funkID, channelSelection, maxMeasuringTimeout, trys - 1);
        }
    }

    /**
     * Stop test measuring.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean stopTestMeasuring(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().stopTestMeasuring(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return stopTestMeasuring(funkID, trys - 1);
        }
    }

    /**
     * Gets the bidirec settings from logger.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the bidirec settings from logger
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static Object[] getBidirecSettingsFromLoggerV2(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. The array is returned as the
            // connection builds it, with no checks on length or element types here.
            return AzBiDirectConnection.getInstance().getBidirecSettingsFromLoggerV2(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getBidirecSettingsFromLoggerV2(funkID, trys - 1);
        }
    }

    /**
     * Gets the bidirec settings from logger.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the bidirec settings from logger
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static Object[] getBidirecSettingsFromLogger(int funkID, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. The array is returned as the
            // connection builds it.
            return AzBiDirectConnection.getInstance().getBidirecSettingsFromLogger(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getBidirecSettingsFromLogger(funkID, trys - 1);
        }
    }

    /**
     * Sets the sending state.
     *
     * @param funkID
     *            the funk id
     * @param mode
     *            the mode
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @see #setSendingStateAsync(int, int, OnPostExecuteEventListener)
     */
    public static boolean setSendingState(int funkID, int mode, int trys) throws WrongFormatException, WrongCommandException, WrongChecksumException,
            EmptyResultException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. setSendingStateAsync calls this with
            // three trys.
            return AzBiDirectConnection.getInstance().setSendingState(funkID, mode);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setSendingState(funkID, mode, trys - 1);
        }
    }

    /**
     * Gets the online times.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the online times
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static AzDayTimes[] getOnlineTimes(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().getOnlineTimes(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getOnlineTimes(funkID, trys - 1);
        }
    }

    /**
     * Sets the online times.
     *
     * @param funkID
     *            the funk id
     * @param onlineTimes
     *            the online times
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setOnlineTimes(int funkID, AzDayTimes[] onlineTimes, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. The same onlineTimes array is sent on
            // each attempt.
            return AzBiDirectConnection.getInstance().setOnlineTimes(funkID, onlineTimes);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setOnlineTimes(funkID, onlineTimes, trys - 1);
        }
    }

    /**
     * Save logger date time in e eprom.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean saveLoggerDateTimeInEeProm(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the save command
            // again.
            return AzBiDirectConnection.getInstance().saveLoggerDateTimeInEeProm(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return saveLoggerDateTimeInEeProm(funkID, trys - 1);
        }
    }

    /**
     * Sets the bidirec settings on logger.
     *
     * @param funkID
     *            the funk id
     * @param minutesToWaitForTransmission
     *            the minutes to wait for transmission
     * @param readAfterTransmission
     *            the read after transmission
     * @param maxTransmissionDuration
     *            the max transmission duration
     * @param sendingOptions
     *            the sending options
     * @param loopActive
     *            the loop active
     * @param additionalSetting
     *            the additional setting
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setBidirecSettingsOnLogger(int funkID, int minutesToWaitForTransmission, boolean readAfterTransmission, int maxTransmissionDuration,
            int sendingOptions, boolean loopActive, int additionalSetting, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // The narrowing to short keeps only the low 16 bits. For example, 65535 is sent as -1
            // and 40000 as -25536.
            return AzBiDirectConnection.getInstance().setBidirecSettingsOnLogger(funkID, minutesToWaitForTransmission, readAfterTransmission,
                    maxTransmissionDuration, (short) sendingOptions, loopActive, additionalSetting);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            // The retry passes the original int, so the same cast happens again on every attempt.
            return setBidirecSettingsOnLogger(funkID, minutesToWaitForTransmission, readAfterTransmission, maxTransmissionDuration, sendingOptions, loopActive,
                    additionalSetting, trys - 1);
        }
    }

    /**
     * Sets the bidirec settings on logger service.
     *
     * @param funkID
     *            the funk id
     * @param dayTimeInSeconds
     *            the day time in seconds
     * @param maxTransmissionDuration
     *            the max transmission duration
     * @param readAfterTransmission
     *            the read after transmission
     * @param timeCounterForLoggerSetting
     *            the time counter for logger setting
     * @param soundSensitvity
     *            the sound sensitvity
     * @param loopActive
     *            the loop active
     * @param additionalSetting
     *            the additional setting
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setBidirecSettingsOnLoggerSERVICE(int funkID, int dayTimeInSeconds, int maxTransmissionDuration, boolean readAfterTransmission,
            int timeCounterForLoggerSetting, int soundSensitvity, boolean loopActive, int additionalSetting, int trys) throws WrongFormatException,
            WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // soundSensitvity is narrowed to short the same way, so values above 32767 wrap to
            // negative numbers.
            return AzBiDirectConnection.getInstance().setBidirecSettingsOnLoggerSERVICE(funkID, dayTimeInSeconds, maxTransmissionDuration, readAfterTransmission,
                    timeCounterForLoggerSetting, (short) soundSensitvity, loopActive, additionalSetting);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            // The retry passes the uncast int and the same arguments, and the cast repeats on
            // every attempt.
            return setBidirecSettingsOnLoggerSERVICE(funkID, dayTimeInSeconds, maxTransmissionDuration, readAfterTransmission, timeCounterForLoggerSetting,
                    soundSensitvity, loopActive, additionalSetting, trys - 1);
        }
    }

    /**
     * Sets the bidirec settings on logger.
     *
     * @param funkID
     *            the funk id
     * @param minutesToWaitForTransmission
     *            the minutes to wait for transmission
     * @param readAfterTransmission
     *            the read after transmission
     * @param maxTransmissionDuration
     *            the max transmission duration
     * @param sendingModeSelection
     *            the sending mode selection
     * @param loopActive
     *            the loop active
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setBidirecSettingsOnLogger(int funkID, int minutesToWaitForTransmission, boolean readAfterTransmission, int maxTransmissionDuration,
            int sendingModeSelection, boolean loopActive, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // sendingModeSelection is narrowed to short, so only its low 16 bits reach the
            // connection. This overload has no additionalSetting.
            return AzBiDirectConnection.getInstance().setBidirecSettingsOnLogger(funkID, minutesToWaitForTransmission, readAfterTransmission,
                    maxTransmissionDuration, (short) sendingModeSelection, loopActive);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            // The retry passes the original int, and the cast is applied again on each attempt.
            return setBidirecSettingsOnLogger(funkID, minutesToWaitForTransmission, readAfterTransmission, maxTransmissionDuration, sendingModeSelection,
                    loopActive, trys - 1);
        }
    }

    /**
     * Searche for unknown logger.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean searcheForUnknownLogger(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry starts the search command
            // again.
            return AzBiDirectConnection.getInstance().searcheForUnknownLogger(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return searcheForUnknownLogger(funkID, trys - 1);
        }
    }

    /**
     * Stop searche for unknown logger.
     *
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean stopSearcheForUnknownLogger(int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. The command takes no funk ID, so trys
            // is the only parameter.
            return AzBiDirectConnection.getInstance().stopSearcheForUnknownLogger();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return stopSearcheForUnknownLogger(trys - 1);
        }
    }

    /**
     * Sets the meagnet on time.
     *
     * @param funkID
     *            the funk id
     * @param magnetTime
     *            the magnet time
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setMeagnetOnTime(int funkID, int magnetTime, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().setMeagnetOnTime(funkID, magnetTime);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setMeagnetOnTime(funkID, magnetTime, trys - 1);
        }
    }

    /**
     * Sets the adc parameter.
     *
     * @param funkID
     *            the funk id
     * @param currentAdc
     *            the current adc
     * @param isAdcSelected
     *            the checks if is adc selected
     * @param hubAllowed
     *            the hub allowed
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setAdcParameter(int funkID, short currentAdc, boolean isAdcSelected, boolean hubAllowed, int trys) throws WrongFormatException,
            WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. writeCorrelationToLogger uses it with
            // 40, true and false.
            return AzBiDirectConnection.getInstance().setAdcParameter(funkID, currentAdc, isAdcSelected, hubAllowed);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setAdcParameter(funkID, currentAdc, isAdcSelected, hubAllowed, trys - 1);
        }
    }

    /**
     * Gets the adc parameter.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the adc parameter
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static AdcParameter getAdcParameter(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. A null AdcParameter is returned
            // without retrying.
            return AzBiDirectConnection.getInstance().getAdcParameter(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getAdcParameter(funkID, trys - 1);
        }
    }

    /**
     * Gets the status parameter.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the status parameter
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static byte[] getStatusParameter(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. writeCorrelationToLogger changes byte
            // 0 of the returned array and writes it back.
            return AzBiDirectConnection.getInstance().getStatusParameter(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getStatusParameter(funkID, trys - 1);
        }
    }

    /**
     * Sets the status parameter.
     *
     * @param funkID
     *            the funk id
     * @param statusParameter
     *            the status parameter
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setStatusParameter(int funkID, byte[] statusParameter, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. The same array object is sent on every
            // attempt.
            return AzBiDirectConnection.getInstance().setStatusParameter(funkID, statusParameter);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setStatusParameter(funkID, statusParameter, trys - 1);
        }
    }

    /**
     * Synchronize rtc.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean synchronizeRTC(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the start command
            // again.
            return AzBiDirectConnection.getInstance().synchronizeRTC(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return synchronizeRTC(funkID, trys - 1);
        }
    }

    /**
     * Stop synchronization rtc.
     *
     * @param funkID
     *            the funk id
     * @param returnResult
     *            the return result
     * @param trys
     *            the trys
     * @return the correlation result
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static CorrelationResult stopSynchronizationRTC(int funkID, boolean returnResult, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. With returnResult true it also serves
            // as a state query in writeCorrelationToLogger.
            return AzBiDirectConnection.getInstance().stopSynchronizationRTC(funkID, returnResult);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return stopSynchronizationRTC(funkID, returnResult, trys - 1);
        }
    }

    /**
     * Gets the correalton time info.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the correalton time info
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static CorrelationTime getCorrealtionTimeInfo(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().getCorrealtionTimeInfo(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getCorrealtionTimeInfo(funkID, trys - 1);
        }
    }

    /**
     * Gets the stored old level.
     *
     * @param funkID
     *            the funk id
     * @param levelCount
     *            the level count
     * @param trys
     *            the trys
     * @return the stored old level
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static ArrayList<AzLoggerLevel> getStoredOldLevel(int funkID, int levelCount, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. levelCount is passed unchanged to each
            // attempt.
            return AzBiDirectConnection.getInstance().getStoredOldLevel(funkID, levelCount);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getStoredOldLevel(funkID, levelCount, trys - 1);
        }
    }

    /**
     * Gets the log file information.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the log file information
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static int[] getLogFileInformation(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().getLogFileInformation(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLogFileInformation(funkID, trys - 1);
        }
    }

    /**
     * Gets the log file packag.
     *
     * @param funkID
     *            the funk id
     * @param packageIndex
     *            the package index
     * @param trys
     *            the trys
     * @return the log file packag
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static LogFilePackage getLogFilePackag(int funkID, int packageIndex, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. A retry fetches the same packageIndex
            // again.
            return AzBiDirectConnection.getInstance().getLogFilePackag(funkID, packageIndex);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLogFilePackag(funkID, packageIndex, trys - 1);
        }
    }

    /**
     * Sets the calibration value.
     *
     * @param funkID
     *            the funk id
     * @param calibrationValue
     *            the calibration value
     * @param trys
     *            the trys
     * @return the object
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static Object setCalibrationValue(int funkID, int calibrationValue, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. The result is passed on as an untyped
            // Object.
            return AzBiDirectConnection.getInstance().setCalibrationValue(funkID, calibrationValue);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setCalibrationValue(funkID, calibrationValue, trys - 1);
        }
    }

    /**
     * Sets the new network number.
     *
     * @param funkID
     *            the funk id
     * @param newNetworkNumber
     *            the new network number
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean setNewNetworkNumber(int funkID, int newNetworkNumber, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the same
            // newNetworkNumber to the same funkID.
            return AzBiDirectConnection.getInstance().setNewNetworkNumber(funkID, newNetworkNumber);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setNewNetworkNumber(funkID, newNetworkNumber, trys - 1);
        }
    }

    /**
     * Read e eprom.
     *
     * @param funkID
     *            the funk id
     * @param dataLength
     *            the data length
     * @param regLength
     *            the reg length
     * @param trys
     *            the trys
     * @return the byte[]
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static byte[] readEeProm(int funkID, int dataLength, int regLength, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. dataLength and regLength are passed
            // unchanged to each attempt.
            return AzBiDirectConnection.getInstance().readEeProm(funkID, dataLength, regLength);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return readEeProm(funkID, dataLength, regLength, trys - 1);
        }
    }

    /**
     * Erase e eprom.
     *
     * @param funkID
     *            the funk id
     * @param dataLength
     *            the data length
     * @param regLength
     *            the reg length
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean eraseEeProm(int funkID, int dataLength, int regLength, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the erase command
            // again with the same range.
            return AzBiDirectConnection.getInstance().eraseEeProm(funkID, dataLength, regLength);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return eraseEeProm(funkID, dataLength, regLength, trys - 1);
        }
    }

    /**
     * Gets the correlation blocks.
     *
     * @param funkID
     *            the funk id
     * @param fileNumber
     *            the file number
     * @param blockOffset
     *            the block offset
     * @param blockCount
     *            the block count
     * @param trys
     *            the trys
     * @return the correlation blocks
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static CorrelationBlocks getCorrelationBlocks(int funkID, int fileNumber, int blockOffset, int blockCount, int trys) throws WrongFormatException,
            WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This is a retry wrapper around the connection's getCorBlocks, with the same file
            // number, offset and count on every attempt.
            return AzBiDirectConnection.getInstance().getCorBlocks(funkID, fileNumber, blockOffset, blockCount);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getCorrelationBlocks(funkID, fileNumber, blockOffset, blockCount, trys - 1);
        }
    }

    /**
     * Transfer firmware package.
     *
     * @param funkID
     *            the funk id
     * @param funkFirmwarePackage
     *            the firmware package
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean transferFirmwarePackage(int funkID, int funkFirmwarePackage, int trys) throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. A retry sends the same
            // funkFirmwarePackage again rather than moving to the next one.
            return AzBiDirectConnection.getInstance().transferFirmwarePackage(funkID, funkFirmwarePackage);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return transferFirmwarePackage(funkID, funkFirmwarePackage, trys - 1);
        }
    }

    /**
     * Start firmware update.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean startFirmwareUpdate(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry sends the start command
            // again.
            return AzBiDirectConnection.getInstance().startFirmwareUpdate(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return startFirmwareUpdate(funkID, trys - 1);
        }
    }

    /**
     * Start azscan for rssi.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     */
    public static boolean startAzScanForRssi(int funkID, int trys) throws WrongFormatException, WrongCommandException, CommunicationException,
            WrongChecksumException, EmptyResultException {
        try {
            // This follows the retry rule of getSystemInfo.
            return AzBiDirectConnection.getInstance().startAzScanForRssi(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return startAzScanForRssi(funkID, trys - 1);
        }
    }

    /**
     * Sets the online times for lora and rs.
     *
     * @param funkID
     *            the funk id
     * @param onlineTimes
     *            the online times
     * @param writeTimesForLora
     *            the write times for lora
     * @param writeTimesForRS
     *            the write times for rs
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static boolean setOnlineTimesForLoraAndRS(int funkID, LoraDayTimes[] onlineTimes, boolean writeTimesForLora, boolean writeTimesForRS, int trys)
            throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        try {
            // This follows the retry rule of getSystemInfo. Both write flags are resent together
            // with the same times.
            return AzBiDirectConnection.getInstance().setOnlineTimesForLoraAndRS(funkID, onlineTimes, writeTimesForLora, writeTimesForRS);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setOnlineTimesForLoraAndRS(funkID, onlineTimes, writeTimesForLora, writeTimesForRS, trys - 1);
        }
    }

    /**
     * Gets the online times for lora and rs.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the online times for lora and rs
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws CommunicationException
     *             the communication exception
     */
    @Nullable
    public static Object[] getOnlineTimesForLoraAndRS(int funkID, int trys) throws WrongFormatException, WrongCommandException, EmptyResultException,
            WrongChecksumException, CommunicationException {
        try {
            // @Nullable: a null result is returned to the caller and is not retried.
            return AzBiDirectConnection.getInstance().getOnlineTimesForLoraAndRS(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getOnlineTimesForLoraAndRS(funkID, trys - 1);
        }
    }

    /**
     * Sets the lora device address.
     *
     * @param funkID
     *            the funk id
     * @param deviceAddress
     *            the device address
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    public static boolean setLoraDeviceAddress(int funkID, @NonNull byte[] deviceAddress, int trys) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            // This follows the retry rule of getSystemInfo. The non-null address array is sent
            // unchanged on each attempt.
            return AzBiDirectConnection.getInstance().setLoraDeviceAddress(funkID, deviceAddress);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setLoraDeviceAddress(funkID, deviceAddress, trys - 1);
        }
    }

    /**
     * Gets the lora device address.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the lora device address
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    @Nullable
    public static byte[] getLoraDeviceAddress(int funkID, int trys) throws WrongFormatException, WrongCommandException, EmptyResultException,
            CommunicationException, WrongChecksumException {
        try {
            // @Nullable: callers must check for null, and only exceptions trigger a retry.
            return AzBiDirectConnection.getInstance().getLoraDeviceAddress(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLoraDeviceAddress(funkID, trys - 1);
        }
    }

    /**
     * Sets the lora applikation id.
     *
     * @param funkID
     *            the funk id
     * @param applicationId
     *            the application id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    public static boolean setLoraApplikationID(int funkID, @NonNull byte[] applicationId, int trys) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            // This follows the retry rule of getSystemInfo. The same ID array is sent on each
            // attempt.
            return AzBiDirectConnection.getInstance().setLoraApplikationID(funkID, applicationId);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setLoraApplikationID(funkID, applicationId, trys - 1);
        }
    }

    /**
     * Gets the lora applikation id.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the lora applikation id
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    @Nullable
    public static byte[] getLoraApplikationID(int funkID, int trys) throws WrongFormatException, WrongCommandException, EmptyResultException,
            CommunicationException, WrongChecksumException {
        try {
            // @Nullable: callers must check for null, and only exceptions trigger a retry.
            return AzBiDirectConnection.getInstance().getLoraApplikationID(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLoraApplikationID(funkID, trys - 1);
        }
    }

    /**
     * Sets the lora network session key.
     *
     * @param funkID
     *            the funk id
     * @param key
     *            the key
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    public static boolean setLoraNetworkSessionKey(int funkID, @NonNull byte[] key, int trys) throws WrongFormatException, WrongCommandException,
            EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            // This follows the retry rule of getSystemInfo. The same key array is sent on each
            // attempt.
            return AzBiDirectConnection.getInstance().setLoraNetworkSessionKey(funkID, key);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setLoraNetworkSessionKey(funkID, key, trys - 1);
        }
    }

    /**
     * Gets the lora network session key.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the lora network session key
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    @Nullable
    public static byte[] getLoraNetworkSessionKey(int funkID, int trys) throws WrongFormatException, WrongCommandException, EmptyResultException,
            CommunicationException, WrongChecksumException {
        try {
            // @Nullable: callers must check for null, and only exceptions trigger a retry.
            return AzBiDirectConnection.getInstance().getLoraNetworkSessionKey(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLoraNetworkSessionKey(funkID, trys - 1);
        }
    }

    /**
     * Sets the lora parameter.
     *
     * @param funkID
     *            the funk id
     * @param loraParameter
     *            the lora parameter
     * @param overwriteWithConstants
     *            the overwrite with constants
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    public static boolean setLoraParameter(int funkID, long loraParameter, boolean overwriteWithConstants, int trys) throws WrongFormatException,
            WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            // This follows the retry rule of getSystemInfo. The long parameter and the overwrite
            // flag are resent together.
            return AzBiDirectConnection.getInstance().setLoraParameter(funkID, loraParameter, overwriteWithConstants);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return setLoraParameter(funkID, loraParameter, overwriteWithConstants, trys - 1);
        }
    }

    /**
     * Gets the lora parameter.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return the lora parameter
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    @Nullable
    public static int[] getLoraParameter(int funkID, int trys) throws WrongFormatException, WrongCommandException, EmptyResultException,
            CommunicationException, WrongChecksumException {
        try {
            // @Nullable: callers must check for null, and only exceptions trigger a retry.
            return AzBiDirectConnection.getInstance().getLoraParameter(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return getLoraParameter(funkID, trys - 1);
        }
    }

    /**
     * Start lora sending test.
     *
     * @param funkID
     *            the funk id
     * @param trys
     *            the trys
     * @return true, if successful
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     */
    public static boolean startLoraSendingTest(int funkID, int trys) throws WrongFormatException, WrongCommandException, EmptyResultException,
            CommunicationException, WrongChecksumException {
        try {
            // This follows the retry rule of getSystemInfo. Every retry starts the sending test
            // again.
            return AzBiDirectConnection.getInstance().startLoraSendingTest(funkID);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (trys <= 0)
                throw e;
            return startLoraSendingTest(funkID, trys - 1);
        }
    }

    /**
     * Check the HW and SW compatibility from the logger and ServiceMaster.
     *
     * @param ioDeviceNumber
     *            the io number from the RTU/Logger
     * @return the LoggerSystemInfo object from the logger
     * @throws WrongFormatException
     *             the wrong format exception
     * @throws WrongCommandException
     *             the wrong command exception
     * @throws WrongChecksumException
     *             the wrong checksum exception
     * @throws EmptyResultException
     *             the empty result exception
     * @throws CommunicationException
     *             the communication exception
     */
    public static synchronized LoggerSystemInfo checkHardwareCompatibility(int ioDeviceNumber) throws WrongFormatException, WrongCommandException,
            WrongChecksumException, EmptyResultException, CommunicationException {
        // gets the ServiceMaster SW and HW version
        try {
            // Only ServiceMaster failures of type EmptyResultException are caught here. Any other
            // exception from this call leaves the method unchanged, before the logger is
            // contacted.
            int[] serviceMasterInfo = ServiceMasterConnection.getInstance().getSystemInfo();
            // Entries 0, 1 and 3 are passed on, and entry 2 is not. The reply needs at least four
            // entries, or an ArrayIndexOutOfBoundsException escapes this method.
            HardwareConfiguration.getInstance().setServiceMasterConfiguration(serviceMasterInfo[0], serviceMasterInfo[1], serviceMasterInfo[3]);
        } catch (EmptyResultException e) {
            // This is rethrown as a new exception carrying only the message, so the original stack
            // trace is not attached.
            throw new EmptyResultException(e.getMessage());
        }
        // Three trys allow up to four reads of the logger system info. An EmptyResultException
        // from the logger is not retried and passes straight to the caller.
        LoggerSystemInfo loggerSystemInfo = AzBiDirectConnectionUtility.getSystemInfo(ioDeviceNumber, 3);
        if (loggerSystemInfo == null) {
            // The logger versions are reset to -1 before throwing. A later compatibility check
            // then can't use the versions of a logger read earlier.
            HardwareConfiguration.getInstance().setLoggerConfiguration(-1, -1);
            throw new CommunicationException(ioDeviceNumber, "The Logger system information can't read, no communication possible!");
        }
        // updates the Logger SW and HW version
        HardwareConfiguration.getInstance().setLoggerConfiguration(loggerSystemInfo.getHardwareVersion(), loggerSystemInfo.getSoftwareVersion());
        // When this returns, the logger info is never null, and HardwareConfiguration holds both
        // the ServiceMaster and the logger versions.
        return loggerSystemInfo;
    }

    /**
     * Interface OnPostExecuteEventListener is from the asynchronous <b>AsyncTasks</b>, which
     * sends the result to his event listener.
     */
    public interface OnPostExecuteEventListener {

        /**
         * Called when the AsyncTask returns its result or the caught exception.
         *
         * @param result the result of the AsyncTask or the caught Exception
         */
        public void onPostExecute(Object result);
    }

    /**
     * <b>Gets</b> the sending state of the Logger. <br>
     * This command sends a Service command to the RTU/LW and returns the sending state of the
     * Logger.
     *
     * @param ioDeviceNumber
     *            the IO Device network number from the Logger/RTU
     * @param onPostExecuteEventListener
     *            the event listener, to get the result (they can be null)
     * @see AzBiDirectConnectionUtility#getSendingState(int, int)
     */
    public static void getSendingStateAsync(final int ioDeviceNumber, final OnPostExecuteEventListener onPostExecuteEventListener) {
        // AsyncTask.execute is meant to be called from the main thread. onPostExecute then runs
        // there, and doInBackground runs on a worker thread.
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Three trys allow up to four requests. An exception is returned, not thrown,
                    // so the listener receives either the result or an Exception and must check
                    // with instanceof.
                    return AzBiDirectConnectionUtility.getSendingState(ioDeviceNumber, 3);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null listener is allowed, and the result is then dropped.
                if (onPostExecuteEventListener != null)
                    onPostExecuteEventListener.onPostExecute(result);

            }
        }.execute();
    }

    /**
     * <b>Sets</b> the sending state of the Logger. <br>
     * This command sends a Service command to the RTU/LW and sets the sending state of the Logger.
     *
     * @param ioDeviceNumber
     *            the IO Device network number from the Logger/RTU
     * @param mode
     *            the value sent with the sending state command
     * @param onPostExecuteEventListener
     *            the event listener, to get the result (they can be null)
     * @see AzBiDirectConnectionUtility#setSendingState(int, int, int)
     */
    public static void setSendingStateAsync(final int ioDeviceNumber, final int mode, final OnPostExecuteEventListener onPostExecuteEventListener) {
        // This has the same threading as getSendingStateAsync: it is started from the main thread,
        // with the work on a worker thread.
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The listener receives a Boolean on completion or the Exception after all
                    // four attempts failed.
                    return AzBiDirectConnectionUtility.setSendingState(ioDeviceNumber, mode, 3);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null listener is allowed, and the result is then dropped.
                if (onPostExecuteEventListener != null)
                    onPostExecuteEventListener.onPostExecute(result);

            }
        }.execute();
    }

    /**
     * <b>Starts</b> the correlation slave time on the logger to synchronize the logger with the
     * logger master time. <br>
     * This command sends a service command to the logger and switches the correlation procedure
     * from slave logger mode <b>ON</b>.
     *
     * @param entryItem
     *            the Entryitem with the neccessary informations for the correlation
     * @param onPostExecuteEventListener
     *            the event listener, to get the result of this method (they can be null)
     * @see AzBiDirectConnection#getCorrealtionTimeInfo(int)
     * @see AzBiDirectConnection#stopSynchronizationRTC(int, boolean)
     * @see AzBiDirectConnection#setAdcParameter(int, short, boolean, boolean)
     */
    public static void writeCorrelationToLogger(final EntryItem entryItem, final OnPostExecuteEventListener onPostExecuteEventListener) {
        // The whole programming sequence runs on the AsyncTask background thread. The entry item
        // is written there and again in onPostExecute on the main thread, so the listener only
        // sees it after both have run.
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // Every failure, checked or unchecked, reaches the catch below and is returned as
                // the task result instead of being thrown. The version and correlation checks
                // return their exceptions directly, which looks the same to onPostExecute.
                try {
                    int ioNUmber = entryItem.getLoggerNetworkNumber();
                    final Calendar calendar = GregorianCalendar.getInstance();
                    // This must come first. It throws if the ServiceMaster or logger system info
                    // can't be read, and it refreshes HardwareConfiguration, which the version
                    // checks below read.
                    LoggerSystemInfo systemInfo = checkHardwareCompatibility(ioNUmber);
                    // This one is thrown, not returned. The catch at the end turns it into the
                    // task result like any other exception.
                    if (!HardwareConfiguration.getInstance().isLoggerSwSupportedByServiceMaster())
                        throw new HardwareCompatibilityException(ioNUmber, HardwareConfiguration.getInstance().getServiceMasterLoggerSwCompatibility(),
                                HardwareConfiguration.getInstance().getLoggerSoftwareVersion());

                    // This gates on the logger software version now held in HardwareConfiguration.
                    // A logger that fails the check gets nothing written: no time, no ADC, no
                    // status and no RTC sync.
                    if (!HardwareConfiguration.getInstance().isLoggerSwOverVersion(10400)) {
                        if (systemInfo != null)
                            return new WrongFirmwareException(ioNUmber, 10500, systemInfo.getSoftwareVersion());
                        return new WrongFirmwareException(ioNUmber, 10500, 0);
                    }
                    // This is the same gate for the hardware version. The if and else without
                    // braces both belong to this check, so either way the task returns here when
                    // it fails.
                    if (!HardwareConfiguration.getInstance().isLoggerHwOverVersion(120))
                        if (systemInfo != null)
                            return new WrongHardwareException(ioNUmber, 130, systemInfo.getHardwareVersion());
                        else
                            return new WrongHardwareException(ioNUmber, 130, 0);

                    // The call passes returnResult true and four trys to read the current
                    // correlation state before anything is changed. A null result skips the state
                    // handling, and programming goes on.
                    CorrelationResult result = AzBiDirectConnectionUtility.stopSynchronizationRTC(ioNUmber, true, 4);
                    if (result != null) {
                        // A correlation that is still running is left alone. The task returns
                        // before touching time, ADC or status, and the caller gets the exception
                        // through the entry item.
                        if (result.isCorraltionRunning())
                            return new CorrelationStillRunningException(ioNUmber);
                        // A waiting or finished correlation is stopped with returnResult false, so
                        // the new programming starts from a stopped state. Both branches make the
                        // same call. Any other state is left as it is.
                        if (result.isWaitForCorrealtion()) {
                            AzBiDirectConnectionUtility.stopSynchronizationRTC(ioNUmber, false, 4);
                        } else if (result.isCorrealtionFinished()) {
                            AzBiDirectConnectionUtility.stopSynchronizationRTC(ioNUmber, false, 4);
                        }
                    }
                    // The time is taken only now, after the compatibility and RTC steps that may
                    // each have retried, so the logger gets a current value.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so minus one
                    // gives 0 for Sunday up to 6 for Saturday. For example, Wednesday is 4 and is
                    // sent as 3. The seconds count is taken from Utility relative to 2000, and
                    // withCorrelation is false.
                    boolean success = setLoggerTimeV2(ioNUmber, Utility.getTimeInSecondsFrom2000(calendar.getTime()), calendar.get(Calendar.DAY_OF_WEEK) - 1,
                            false, 4);
                    // On a boolean, &= evaluates the call on the right every time. Later steps
                    // still run after an earlier one returned false, and success stays true only
                    // if every step returned true. The ADC is written with value 40, selection on
                    // and hub off.
                    success &= setAdcParameter(ioNUmber, (short) 40, true, false, 4);
                    // This is a read-modify-write: only byte 0 is replaced by 32, and the rest
                    // goes back as read. A null array skips the write and leaves success
                    // unchanged. An empty array throws ArrayIndexOutOfBoundsException, which
                    // becomes the task result.
                    byte[] statusByters = AzBiDirectConnectionUtility.getStatusParameter(ioNUmber, 4);
                    if (statusByters != null) {
                        statusByters[0] = 32;
                        success &= AzBiDirectConnectionUtility.setStatusParameter(ioNUmber, statusByters, 4);
                    }
                    // The RTC sync is started last, so it runs with the time, ADC and status
                    // already written.
                    success &= AzBiDirectConnectionUtility.synchronizeRTC(ioNUmber, 4);
                    // On success the entry is filled from values read back from the logger, each
                    // with four trys, not from the values sent. The stopSynchronizationRTC call
                    // with true is the same state query as at the start.
                    if (success) {
                        entryItem.setCorrelationProgrammed(success);
                        entryItem.setCorrealtionTimeInfo(AzBiDirectConnectionUtility.getCorrealtionTimeInfo(ioNUmber, 4));
                        entryItem.setCorrelationResult(AzBiDirectConnectionUtility.stopSynchronizationRTC(ioNUmber, true, 4));
                        entryItem.setAdcParameter(AzBiDirectConnectionUtility.getAdcParameter(ioNUmber, 4));
                    } else {
                        entryItem.setCorrelationProgrammed(false);
                        entryItem.setCorrealtionTimeInfo(null);
                        entryItem.setCorrelationResult(null);
                        entryItem.setAdcParameter(null);
                        AzBiDirectConnectionUtility.stopSynchronizationRTC(ioNUmber, false, 4);
                    }
                    // A null result means success. onPostExecute then clears the communication
                    // exception on the entry.
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The exception path clears the correlation data, including the time signal, which
                // the background path never sets. correlationProgrammed is not touched here and
                // keeps whatever value it had when the failure happened.
                if (result instanceof Exception) {
                    entryItem.setAdcParameter(null);
                    entryItem.setCorrelationTimeSignal(null);
                    entryItem.setCorrelationResult(null);
                    entryItem.setCorrealtionTimeInfo(null);
                    entryItem.setCommuicationException((Exception)result);
                } else
                    entryItem.setCommuicationException(null);
                // The listener gets the entry item, not the raw result. Any exception reaches it
                // only through setCommuicationException.
                if (onPostExecuteEventListener != null)
                    onPostExecuteEventListener.onPostExecute(entryItem);
            }
        }.execute();
    }

}
