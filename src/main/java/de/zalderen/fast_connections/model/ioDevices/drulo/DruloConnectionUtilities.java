/*
 * Wraps each device command on the DruloConnection instance in a retry loop. Every method has the
 * same shape: it fetches the instance with getInstance, forwards its arguments, and returns the
 * connection's result unchanged. An EmptyResultException is rethrown at once. Any other exception,
 * checked or unchecked, makes the method call itself with retry reduced by one, and once retry
 * reaches zero that exception propagates. The retry count thus means extra attempts: retry 2
 * allows up to three calls to the connection, and retry 0 or a negative value allows exactly one.
 */
package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;

import java.util.Date;

/**
 * Has only static methods and keeps no state; every method depends on
 * DruloConnection.getInstance().
 */
public class DruloConnectionUtilities {
    /**
     * Sends the given parameter object on every attempt; a false return is passed back as is and
     * does not cause another attempt, only a thrown exception does.
     */
    public static boolean setZkmParameter(@NonNull DruloZkmParameter druloZkmParameter, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {

        boolean returnValue;
        try {
            // getInstance is called again on each attempt, so each retry uses whatever instance
            // the connection class returns at that moment.
            returnValue = DruloConnection.getInstance().setZkmParameter(druloZkmParameter);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            // Once the budget is spent the caught exception is rethrown; the throws list allows
            // this because the try block can only raise those checked types or unchecked ones.
            if(retry <= 0) {
                throw e;
            }
            // Recursion depth equals the starting retry value; the result of the deepest call that
            // succeeds becomes this call's result.
            returnValue = setZkmParameter(druloZkmParameter, retry - 1);
        }
        return returnValue;
    }

    /**
     * A null result from the connection goes back to the caller rather than counting as a failure,
     * so callers must handle null even after retries.
     */
    @Nullable
    public static DruloZkmParameter getZkmParameter(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        DruloZkmParameter returnValue;
        try {
            returnValue = DruloConnection.getInstance().getZkmParameter();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            // If this retry also fails it throws out through here, so the caller sees the
            // exception from the last attempt, not the first.
            returnValue = getZkmParameter(retry - 1);
        }
        return returnValue;
    }

    /**
     * Same retry pattern; with retry 1, a failure followed by a success returns the system info
     * from the second call.
     */
    public static DruloSystemInfo getSystemInfo(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        DruloSystemInfo returnValue;
        try {
            returnValue = DruloConnection.getInstance().getSystemInfo();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getSystemInfo(retry - 1);
        }
        return returnValue;
    }

    /**
     * The same Date object goes to every attempt, so a retry sends the identical time value rather
     * than a fresh one.
     */
    public static boolean setSystemTime(@NonNull Date systemTime, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setSystemTime(systemTime);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setSystemTime(systemTime, retry - 1);
        }
        return returnValue;
    }

    /**
     * May return null, which is handed back without a further attempt.
     */
    @Nullable
    public static Date getSystemTime(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        Date returnValue;
        try {
            returnValue = DruloConnection.getInstance().getSystemTime();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getSystemTime(retry - 1);
        }
        return returnValue;
    }

    /**
     * All three values, the byte array reference included, are forwarded unchanged to each
     * attempt.
     */
    public static boolean setLanguage(int languageId, int textId, byte[] language, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setLanguage(languageId, textId, language);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setLanguage(languageId, textId, language, retry - 1);
        }
        return returnValue;
    }

    /**
     * A retry repeats the activation command with the same number.
     */
    public static boolean setActivateLanguage(int oemNumber, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setActivateLanguage(oemNumber);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setActivateLanguage(oemNumber, retry - 1);
        }
        return returnValue;
    }

    /**
     * Null from the connection is returned as is; only exceptions other than EmptyResultException
     * lead to another attempt.
     */
    @Nullable
    public static DruloLanguageParameter getLanguageParameter(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        DruloLanguageParameter returnValue;
        try {
            returnValue = DruloConnection.getInstance().getLanguageParameter();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getLanguageParameter(retry - 1);
        }
        return returnValue;
    }

    /**
     * Returns the calibration object from the first attempt that does not throw.
     */
    public static DruloCalibrationValues getCalibrationValues(int retry)
            throws WrongFormatException,
        WrongCommandException,
        WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        DruloCalibrationValues returnValue;
        try {
            returnValue = DruloConnection.getInstance().getCalibrationValues();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getCalibrationValues(retry - 1);
        }
        return returnValue;
    }

    /**
     * The connection's int result is returned unchanged; every retry resends the same array, date,
     * temperature and pressure.
     */
    public static int setCalibrationValues(int systemType,
                                           @NonNull int[] calibrationValues,
                                           Date calibrationDate,
                                           int temperature,
                                           int pressure,
                                           int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        int returnValue;
        try {
            returnValue = DruloConnection.getInstance().setCalibrationValues(systemType,
                    calibrationValues,
                    calibrationDate,
                    temperature,
                    pressure);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            // Each recursive call passes all five values plus the lowered counter, so the request
            // is the same on every attempt.
            returnValue = setCalibrationValues(systemType,
                    calibrationValues,
                    calibrationDate,
                    temperature,
                    pressure,
                    retry - 1);
        }
        return returnValue;
    }

    /**
     * itemId stays fixed across attempts; a retry asks for the same item again.
     */
    public static DruloMeasurementParameter getMeasurementParameter(int itemId, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        DruloMeasurementParameter returnValue;
        try {
            returnValue = DruloConnection.getInstance().getMeasurementParameter(itemId);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getMeasurementParameter(itemId, retry - 1);
        }
        return returnValue;
    }

    /**
     * Returns the connection's array without inspecting it; an empty or null array is not retried.
     */
    public static int[] getMeasurementPool(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        int[] returnValue;
        try {
            returnValue = DruloConnection.getInstance().getMeasurementPool();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getMeasurementPool(retry - 1);
        }
        return returnValue;
    }

    /**
     * address and length are the same on every attempt, so a retry reads the same flash range
     * again.
     */
    public static byte[] readFlash(int address, int length, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        byte[] returnValue;
        try {
            returnValue = DruloConnection.getInstance().readFlash(address, length);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = readFlash(address, length, retry - 1);
        }
        return returnValue;
    }

    /**
     * After any exception a retry sends the clear command again, whatever stage the failed attempt
     * had reached.
     */
    public static boolean clearMeasurements(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().clearMeasurements();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = clearMeasurements(retry - 1);
        }
        return returnValue;
    }

    /**
     * cancelAll is forwarded unchanged to every attempt.
     */
    public static boolean stopMeasurements(boolean cancelAll, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().stopMeasurements(cancelAll);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = stopMeasurements(cancelAll, retry - 1);
        }
        return returnValue;
    }

    /**
     * Up to retry + 1 start requests can be sent; a false result ends the method without further
     * attempts.
     */
    public static boolean startFirmwareUpdate(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().startFirmwareUpdate();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = startFirmwareUpdate(retry - 1);
        }
        return returnValue;
    }

    /**
     * Forwards the serial number unchanged; with retry 0 a single failure goes straight to the
     * caller.
     */
    public static boolean setSerialnumber(int serialnumber, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setSerialnumber(serialnumber);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setSerialnumber(serialnumber, retry - 1);
        }
        return returnValue;
    }

    /**
     * The timeout value is passed through as is; this method does no range check on it.
     */
    public static boolean setBluetoothTimeout(int bluetoothTimeOut, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setBluetoothTimeout(bluetoothTimeOut);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setBluetoothTimeout(bluetoothTimeOut, retry - 1);
        }
        return returnValue;
    }

    /**
     * The reset argument is forwarded unchanged, and each retry repeats the command.
     */
    public static boolean resetDrulo(int reset, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().resetDrulo(reset);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = resetDrulo(reset, retry - 1);
        }
        return returnValue;
    }

    /**
     * Same retry pattern; returns the parameter object from the first attempt that completes.
     */
    public static DruloRealTimeMeasurementParameter getRealTimeMeasurementParameter(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        DruloRealTimeMeasurementParameter returnValue;
        try {
            returnValue = DruloConnection.getInstance().getRealTimeMeasurementParameter();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getRealTimeMeasurementParameter(retry - 1);
        }
        return returnValue;
    }

    /**
     * The short handle is forwarded unchanged and the connection's int result is returned
     * directly.
     */
    public static int activateRealTimeMeasurement(short handle, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        int returnValue;
        try {
            returnValue = DruloConnection.getInstance().activateRealTimeMeasurement(handle);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = activateRealTimeMeasurement(handle, retry - 1);
        }
        return returnValue;
    }
    /**
     * Mirrors setZkmParameter for the other parameter type; a false result is final.
     */
    public static boolean setEkmParameter(@NonNull DruloEkmParameter druloEkmParameter, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setEkmParameter(druloEkmParameter);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setEkmParameter(druloEkmParameter, retry - 1);
        }
        return returnValue;
    }
    /**
     * Null is a possible result and is passed through untouched.
     */
    @Nullable
    public static DruloEkmParameter getEkmParameter(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        DruloEkmParameter returnValue;
        try {
            returnValue = DruloConnection.getInstance().getEkmParameter();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getEkmParameter(retry - 1);
        }
        return returnValue;
    }
    /**
     * The switch and both thresholds are forwarded unchanged; this method does not check how the
     * two thresholds relate.
     */
    public static boolean setZkmAlertParameter(boolean alertSwitch,
                                               int minimumAlertThreshold,
                                               int maximumAlertThreshold,
                                               int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setZkmAlertParameter(alertSwitch,
                    minimumAlertThreshold,
                    maximumAlertThreshold);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setZkmAlertParameter(alertSwitch,
                    minimumAlertThreshold,
                    maximumAlertThreshold,
                    retry - 1);
        }
        return returnValue;
    }
    /**
     * The local is marked Nullable because the connection may return null, which is passed back
     * without a retry.
     */
    @Nullable
    public static DruloZkmAlertParameter getZkmAlertParameter(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        @Nullable DruloZkmAlertParameter returnValue;
        try {
            returnValue = DruloConnection.getInstance().getZkmAlertParameter();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getZkmAlertParameter(retry - 1);
        }
        return returnValue;
    }
    /**
     * The array reference is forwarded unchanged to every attempt.
     */
    public static boolean setMeasurementInfoTexts(String[] measurementInfoTexts, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setMeasurementInfoTexts(measurementInfoTexts);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setMeasurementInfoTexts(measurementInfoTexts, retry - 1);
        }
        return returnValue;
    }
    /**
     * Returns the connection's array, or null, as is.
     */
    @Nullable
    public static String[] getMeasurementInfoTexts(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        @Nullable String[] returnValue;
        try {
            returnValue = DruloConnection.getInstance().getMeasurementInfoTexts();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getMeasurementInfoTexts(retry - 1);
        }
        return returnValue;
    }
    /**
     * index is forwarded unchanged, so each attempt requests the same text.
     */
    public static String getMeasurementInfoText(int index, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        String returnValue;
        try {
            returnValue = DruloConnection.getInstance().getMeasurementInfoText(index);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getMeasurementInfoText(index, retry - 1);
        }
        return returnValue;
    }

    /**
     * The unit code is forwarded unchanged; its meaning is defined by the connection.
     */
    public static boolean setPressureUnit(int pressureUnit, int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        boolean returnValue;
        try {
            returnValue = DruloConnection.getInstance().setPressureUnit(pressureUnit);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = setPressureUnit(pressureUnit, retry - 1);
        }
        return returnValue;
    }

    /**
     * Returns the unit code from the first attempt that does not throw; an EmptyResultException
     * ends the method at once.
     */
    public static int getPressureUnit(int retry)
            throws WrongFormatException,
            WrongCommandException,
            WrongChecksumException,
            EmptyResultException,
            CommunicationException {
        int returnValue;
        try {
            returnValue = DruloConnection.getInstance().getPressureUnit();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if(retry <= 0) {
                throw e;
            }
            returnValue = getPressureUnit(retry - 1);
        }
        return returnValue;
    }
}
