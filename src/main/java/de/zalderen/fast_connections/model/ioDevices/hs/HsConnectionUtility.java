/*
 * Wraps each logger request made through the shared HsConnection instance in a retry budget, so
 * callers get one blocking call instead of handling failed attempts themselves. Every public
 * method follows the same pattern: it calls HsConnection.getInstance(), forwards its arguments
 * unchanged and returns the result as is. An EmptyResultException ends the call at once. Any other
 * exception, checked or unchecked, makes the method call itself again with the count lowered by
 * one; once the count is zero or below, the last exception propagates. The class keeps no state of
 * its own between calls.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.ioDevices.bidi.LogFilePackage;
import de.zalderen.fast_connections.model.ioDevices.bidi.logger.AzDayTimes;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

import java.util.Calendar;

/**
 * Holds only static helpers and one nested callback type, with no fields, so concurrent callers
 * share nothing here beyond what HsConnection.getInstance() returns.
 */
public class HsConnectionUtility {

    /**
     * Callback that carries one untyped result, so the receiver must know which concrete type to
     * cast it to; null is also a legal argument.
     */
    public interface OnPostExecuteEventListener {
        void onPostExecute(Object result);
    }

    /**
     * Pings the logger, giving every attempt the full msTimeOut again rather than a share of a
     * total. Retry counts extra attempts, not total ones: Retry = 2 allows up to three pings. A
     * value of zero or below gives exactly one attempt. Each retry is a recursive call, so the
     * stack grows by one frame per retry.
     */
    public static HsLoggerPingResult pingHsLogger(int msTimeOut, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // getInstance() is called again on every attempt rather than cached, so each retry
            // uses whatever instance HsConnection hands out at that moment.
            return HsConnection.getInstance().pingHsLogger(msTimeOut);
        }
        catch (EmptyResultException e)
        {
            // Caught ahead of the general handler so that an empty reply skips the retry branch
            // and reaches the caller on its first occurrence, whatever count remains.
            throw e;
        }
        catch (Exception e)
        {
            // Every other failure lands here, including runtime exceptions, and causes a recursive
            // call with the count lowered. Example with Retry = 1: the first attempt throws
            // CommunicationException and the recursive call runs with 0. If that attempt fails
            // too, its own exception is rethrown and the first one is discarded. Because e is
            // never reassigned, Java's precise rethrow lets the plain throw compile against the
            // checked exceptions listed in the throws clause.
            if(Retry > 0)
                return pingHsLogger(msTimeOut, --Retry);
            else
                throw e;
        }
    }

    /**
     * Sends the AzDayTimes array for loggerID, passing the same array reference to every attempt.
     */
    public static boolean setOnlineTimes(int loggerID, AzDayTimes[] onlineTimes, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            // The boolean from HsConnection is returned untouched. A false result is not an
            // exception, so it does not use up the retry count; only thrown failures do.
            return HsConnection.getInstance().setOnlineTimes(loggerID, onlineTimes);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return setOnlineTimes(loggerID, onlineTimes, --retry);
            else
                throw e;
        }
    }

    public static @Nullable AzDayTimes[] getOnlineTimes(int loggerID, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getOnlineTimes(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return getOnlineTimes(loggerID, --retry);
            else
                throw e;
        }
    }


    public static boolean setLoraOnlineTimes(int loggerID, @NonNull LoraDayTimes[] onlineTimes, int retry) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        try {
            return HsConnection.getInstance().setLoraOnlineTimes(loggerID, onlineTimes);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return setLoraOnlineTimes(loggerID, onlineTimes, --retry);
            else
                throw e;
        }
    }

    /**
     * Returns a nullable LoraDayTimes array. The throws clause lists the usual five exception
     * types in a different order, which makes no difference in Java.
     */
    public static @Nullable LoraDayTimes[] getLoraOnlineTimes(int loggerID, int retry) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        try {
            return HsConnection.getInstance().getLoraOnlineTimes(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return getLoraOnlineTimes(loggerID, --retry);
            else
                throw e;
        }
    }


    /**
     * Forwards timeBetweenMeas, cyclicTransmissionTime and the saveInEeProm flag in one call.
     * After a failure the whole call, flag included, is repeated with identical values rather than
     * only the part that failed.
     */
    public static boolean setLoggerTime(int loggerID, int timeBetweenMeas, int cyclicTransmissionTime, boolean saveInEeProm, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
           return HsConnection.getInstance().setLoggerTime(loggerID, timeBetweenMeas, cyclicTransmissionTime, saveInEeProm);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return setLoggerTime(loggerID, timeBetweenMeas, cyclicTransmissionTime, saveInEeProm, --retry);
            else
                throw e;

        }
    }

    /**
     * Returns the Calendar object that HsConnection produces, as is; nothing in this method
     * adjusts its time zone or fields.
     */
    public static Calendar getLoggerTime(int loggerID, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getLoggerTime(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return getLoggerTime(loggerID, --retry);
            else
                throw e;
        }
    }

    /**
     * The result is nullable, so callers must check for null even when no exception was thrown,
     * since a null return ends the call normally.
     */
    public static @Nullable HsLoggerSystemInfo getSystemInfo(int loggerID, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getSystemInfo(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return getSystemInfo(loggerID, --retry);
            else
                throw e;
        }
    }

    /**
     * Passes six settings through unchanged. magnentWakeUpTimeSec is a short, so a caller holding
     * an int must cast it; for example, (short) 40000 wraps to -25536 before it is ever forwarded.
     */
    public static boolean setLoggerMeasurementParameter(int loggerID, int measSwitchOffTime, int startLevelValue, boolean useWakeUpMagnent, short magnentWakeUpTimeSec, int levelRange, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().setLoggerMeasurementParameter(loggerID, measSwitchOffTime, startLevelValue, useWakeUpMagnent, magnentWakeUpTimeSec, levelRange);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return setLoggerMeasurementParameter(loggerID, measSwitchOffTime, startLevelValue, useWakeUpMagnent, magnentWakeUpTimeSec, levelRange, --retry);
            else
                throw e;

        }
    }

    @Deprecated
    public static boolean setNewSerialNumber(int loggerID,int serialNumber, int retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().setNewSerialNumber(loggerID, serialNumber);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return setNewSerialNumber(loggerID, serialNumber, --retry);
            else
                throw e;
        }
    }

    /**
     * Returns a bare int array whose element layout is fixed by HsConnection; a null array reaches
     * the caller without a retry.
     */
    public static @Nullable int[] getLoggerMeasurementParameter(int loggerID, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getLoggerMeasurementParameter(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return getLoggerMeasurementParameter(loggerID, --retry);
            else
                throw e;
        }
    }

    /**
     * Each retry sends the call again with the same lowerSerialNumberBound; the bound is never
     * advanced here.
     */
    public static boolean searcheForUnknownLogger(int lowerSerialNumberBound, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().searcheForUnknownLogger(lowerSerialNumberBound);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return searcheForUnknownLogger(lowerSerialNumberBound, --retry);
            else
                throw e;
        }
    }

    /**
     * Takes only a retry count, because the HsConnection call needs no arguments. With retry = 3,
     * the recursion goes at most four calls deep.
     */
    public static boolean stopSearcheForUnknownLogger(int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().stopSearcheForUnknownLogger();
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return stopSearcheForUnknownLogger(--retry);
            else
                throw e;

        }
    }

    /**
     * Addresses the device by serialNumber instead of loggerID and forwards txPorwer unchanged to
     * every attempt.
     */
    public static boolean startLoggerWackup(int serialNumber, int txPorwer, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().startLoggerWackup(serialNumber, txPorwer);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return startLoggerWackup(serialNumber, txPorwer, --retry);
            else
                throw e;
        }
    }

    /**
     * Needs only the serial number. As in every helper, when all attempts fail, the caller sees
     * only the exception from the last attempt.
     */
    public static boolean stopLoggerWakeup(int serialNumber, int retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().stopLoggerWakeup(serialNumber);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(retry > 0)
                return stopLoggerWakeup(serialNumber, --retry);
            else
                throw e;
        }
    }

    /**
     * Each helper has its own retry budget, so a caller that runs several of these calls in a row
     * must pass a count to each one; no budget is shared between them.
     */
    public static boolean startTestMeasuring(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().startTestMeasuring(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return startTestMeasuring(loggerID, --Retry);
            else
                throw e;
        }
    }

    public static HsLevelEventItem getTestMeasuringResult(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getTestMeasuringResult(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getTestMeasuringResult(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * On failure the same packageNr is sent again, so a retry repeats that package instead of
     * moving on; stepping through package numbers is left to the caller.
     */
    public static boolean transferFirmwarePackage(int loggerID, int packageNr, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().transferFirmwarePackage(loggerID, packageNr);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return transferFirmwarePackage(loggerID, packageNr, --Retry);
            else
                throw e;
        }
    }

    /**
     * Forwards CRC and size unchanged on every attempt and returns the primitive int from
     * HsConnection, so this method has no null case.
     */
    public static int getFirmwarePackageCRC(int loggerID, int CRC, int size, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getFirmwarePackageCRC(loggerID, CRC, size);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getFirmwarePackageCRC(loggerID, CRC, size, --Retry);
            else
                throw e;
        }
    }

    /**
     * With Retry = 2 and failing replies, the start call can be issued up to three times. The call
     * itself is repeated, not just the reading of its reply.
     */
    public static boolean startFirmwareUpdate(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().startFirmwareUpdate(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return startFirmwareUpdate(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * LEDOffTime is forwarded unchanged; this class neither checks its range nor fixes its unit.
     */
    public static boolean flashLED(int loggerID, int LEDOffTime, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().flashLED(loggerID, LEDOffTime);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return flashLED(loggerID, LEDOffTime, --Retry);
            else
                throw e;

        }
    }

    /**
     * The three timing values travel together. With Retry = 1 and a first failure, the second
     * attempt uses the identical modemSpeed, retryinterval and requestTimeout.
     */
    public static boolean setModemSpeed(int loggerID, int modemSpeed, int retryinterval, int requestTimeout, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().setModemSpeed(loggerID, modemSpeed, retryinterval, requestTimeout);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setModemSpeed(loggerID, modemSpeed, retryinterval, requestTimeout, --Retry);
            else
                throw e;
        }
    }


    /**
     * Neither the length nor the content of deviceAddress is checked here; any validation rests
     * with HsConnection.
     */
    public static boolean setLoraDeviceAddress(int loggerID, @NonNull byte[] deviceAddress, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().setLoraDeviceAddress(loggerID, deviceAddress);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setLoraDeviceAddress(loggerID, deviceAddress, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns the nullable byte array straight from HsConnection. An EmptyResultException from
     * this read is rethrown at once, even if retries remain.
     */
    public static @Nullable byte[] getLoraDeviceAddress(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().getLoraDeviceAddress(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getLoraDeviceAddress(loggerID, --Retry);
            else
                throw e;
        }
    }


    /**
     * Follows the same pattern as setLoraDeviceAddress, with the applikationID array reference
     * reused on every attempt.
     */
    public static boolean setLoraApplikationID(int loggerID, @NonNull byte[] applikationID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().setLoraApplikationID(loggerID, applikationID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setLoraApplikationID(loggerID, applikationID, --Retry);
            else
                throw e;
        }
    }

    /**
     * A null return and a thrown EmptyResultException are distinct outcomes here: the first is
     * returned normally and the second propagates to the caller.
     */
    public static @Nullable byte[] getLoraApplikationID(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().getLoraApplikationID(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getLoraApplikationID(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * Passes sessionKey through unchanged. This method neither logs the bytes nor puts them in any
     * exception text.
     */
    public static boolean setLoraNetworkSessionKey(int loggerID, @NonNull byte[] sessionKey, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().setLoraNetworkSessionKey(loggerID, sessionKey);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setLoraNetworkSessionKey(loggerID, sessionKey, --Retry);
            else
                throw e;
        }
    }

    /**
     * Both a null and a zero-length array come back as normal returns; only a thrown failure
     * starts another attempt.
     */
    public static @Nullable byte[] getLoraNetworkSessionKey(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().getLoraNetworkSessionKey(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getLoraNetworkSessionKey(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * Forwards the useSummerTime flag, the DayLightSavingTime object and the long timeShift. The
     * object is not null-checked here, so null handling rests with HsConnection.
     */
    public static boolean setSummerTimeZone(int loggerID, boolean useSummerTime, DayLightSavingTime summerTime, long timeShift, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().setSummerTimeZone(loggerID, useSummerTime, summerTime, timeShift);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setSummerTimeZone(loggerID, useSummerTime, summerTime, timeShift, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns the DayLightSavingTime from HsConnection or null; no default is substituted when
     * null comes back.
     */
    public static @Nullable DayLightSavingTime getSummerTimeZone(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getSummerTimeZone(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getSummerTimeZone(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * frameCounter is a long, so values above Integer.MAX_VALUE (2147483647) can be passed.
     * saveInLoggerEEProm goes along unchanged on every attempt.
     */
    public static boolean setLoraUplinkFrameCounter(int loggerID, long frameCounter, boolean saveInLoggerEEProm, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().setLoraUplinkFrameCounter(loggerID, frameCounter, saveInLoggerEEProm);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setLoraUplinkFrameCounter(loggerID, frameCounter, saveInLoggerEEProm, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns the nullable LoraUplinkFrameInfos object without inspecting it.
     */
    public static @Nullable LoraUplinkFrameInfos getLoraUplinkFrameCounter(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().getLoraUplinkFrameCounter(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getLoraUplinkFrameCounter(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * After a failed reply the test call is sent again, so with retries left it may be issued more
     * than once.
     */
    public static boolean startLoraSendingTest(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().startLoraSendingTest(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return startLoraSendingTest(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns a nullable int array whose meaning per index is decided by HsConnection.
     */
    public static @Nullable int[] getAdditionalSystemInfo(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().getAdditionalSystemInfo(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getAdditionalSystemInfo(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * Every retry still addresses the original loggerID, even if an earlier failed attempt may
     * already have applied newHsLoggerID.
     */
    public static boolean setNewHsLoggerID(int loggerID, int newHsLoggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().setNewHsLoggerID(loggerID, newHsLoggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setNewHsLoggerID(loggerID, newHsLoggerID, --Retry);
            else
                throw e;

        }
    }

    /**
     * sendingState is an int passed through as given; this method checks none of its values.
     */
    public static boolean setSendingState(int loggerID, int sendingState, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().setSendingState(loggerID, sendingState);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setSendingState(loggerID, sendingState, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns a primitive int, so every outcome is either a number or an exception.
     */
    public static int getSendingState(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getSendingState(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getSendingState(loggerID, --Retry);
            else
                throw e;

        }
    }

    /**
     * Forwards onTimeMs unchanged; nothing here checks it for negative or zero values.
     */
    public static boolean setMeagnetOnTime(int loggerID, int onTimeMs, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().setMeagnetOnTime(loggerID, onTimeMs);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return setMeagnetOnTime(loggerID, onTimeMs, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns a primitive int, so there is no null case to check.
     */
    public static int getMagnetOnTime(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getMagnetOnTime(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getMagnetOnTime(loggerID, --Retry);
            else
                throw e;
        }
    }


    /**
     * A retry erases the same range again, starting at startAddress and covering length, with both
     * values unchanged.
     */
    public static boolean eraseEeProm(int loggerID, int startAddress, int length, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        try {
            return HsConnection.getInstance().eraseEeProm(loggerID, startAddress, length);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return eraseEeProm(loggerID, startAddress, length, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns nullable bytes for the requested range; retries request exactly the same
     * startAddress and length.
     */
    public static @Nullable byte[] readEeProm(int loggerID, int startAddress, int length, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        try {
            return HsConnection.getInstance().readEeProm(loggerID, startAddress, length);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return readEeProm(loggerID, startAddress, length, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns a nullable int array from HsConnection. Its length and layout are not checked here
     * before it reaches the caller.
     */
    public static @Nullable int[] getLogFileInformation(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getLogFileInformation(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getLogFileInformation(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * On failure the same packagNr is requested again; moving through packages is up to the
     * caller.
     */
    public static @Nullable LogFilePackage getLogFilePackag(int loggerID, int packagNr, int Retry) throws WrongFormatException, WrongCommandException, WrongChecksumException, EmptyResultException, CommunicationException {
        try {
            return HsConnection.getInstance().getLogFilePackag(loggerID, packagNr);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return getLogFilePackag(loggerID, packagNr, --Retry);
            else
                throw e;
        }
    }

    /**
     * Only startAddress is forwarded; how much is read per call is decided by HsConnection.
     */
    public static @Nullable byte[] readFlash(int loggerID, int startAddress, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().readFlash(loggerID, startAddress);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return readFlash(loggerID, startAddress, --Retry);
            else
                throw e;
        }
    }

    /**
     * Takes only loggerID and returns HsConnection's boolean. Each retry repeats the whole call.
     */
    public static boolean saveLoggerDateTimeInEeProm(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, CommunicationException, WrongChecksumException {
        try {
            return HsConnection.getInstance().saveLoggerDateTimeInEeProm(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return saveLoggerDateTimeInEeProm(loggerID, --Retry);
            else
                throw e;
        }
    }

    /**
     * Returns HsConnection's boolean for loggerID. As everywhere in this class, an
     * EmptyResultException ends the call at once, while any other failure uses up one retry.
     */
    public static boolean startHsScanForRssi(int loggerID, int Retry) throws WrongFormatException, WrongCommandException, EmptyResultException, WrongChecksumException, CommunicationException {
        try {
            return HsConnection.getInstance().startHsScanForRssi(loggerID);
        }
        catch (EmptyResultException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            if(Retry > 0)
                return startHsScanForRssi(loggerID, --Retry);
            else
                throw e;
        }
    }


}
