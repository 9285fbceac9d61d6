/*
 * Turns an exception into a DetailExceptionMessage made of a localized title and a detail text for
 * display. getExceptionMessage tests the known exception types in a fixed instanceof chain and
 * hands each match to a private builder. Each builder reads a string resource through
 * Utility.getStringValue as the title, in some cases filling placeholders from the exception's
 * fields, and uses the exception's own message as the details. Anything unmatched, including null,
 * gets a generic title, and its details fall back from the message to the class name to a
 * no-details resource. All members are static, so the class is used without an instance.
 */
package de.zalderen.fast_connections.model.Exceptions;

import android.content.Context;
import android.support.annotation.NonNull;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.Utility;

/** Wrapper, welches basierend auf einer gegebenen Exception eine entsprechende Fehlernachricht
 * zurückgibt. */
public abstract class ExceptionWrapper {

    /**
     * Always returns a message, even for null input, because the final else catches everything the
     * chain does not match. The first matching branch wins, so a subclass of one of these types
     * takes the earliest branch its type passes. The Context is needed in every branch, since each
     * one reads a string resource.
     */
    public static DetailExceptionMessage getExceptionMessage(Exception exception, @NonNull Context context) {
        // The listed types all extend Exception directly, so the order of the tests does not
        // change which branch they take.
        if (exception instanceof CommunicationException) {
            return getCommunicationExceptionMessage((CommunicationException)exception, context);
        }
        else if (exception instanceof EmptyResultException) {
            return getEmptyResultExceptionMessage((EmptyResultException)exception, context);
        }
        else if (exception instanceof WrongChecksumException) {
            return getWrongChecksumExceptionMessage((WrongChecksumException)exception, context);
        }
        else if (exception instanceof WrongCommandException) {
            return getWrongCommandExceptionMessage((WrongCommandException)exception, context);
        }
        else if (exception instanceof WrongFormatException) {
            return getWrongFormatExceptionMessage((WrongFormatException)exception, context);
        }
        else if (exception instanceof HardwareCompatibilityException) {
            return getFirmwareCompatibilityExceptionMessage((HardwareCompatibilityException)exception, context);
        }
        else if (exception instanceof CorrelationStillRunningException) {
            return getCorrelationStillRunningExceptionMessage((CorrelationStillRunningException)exception, context);
        }
        else if (exception instanceof WrongFirmwareException) {
            return getWrongFirmwareExceptionMessage((WrongFirmwareException)exception, context);
        }
        else if (exception instanceof WrongServiceMasterFirmwareException) {
            return getWrongServiceMasterFirmwareExceptionMessage((WrongServiceMasterFirmwareException)exception, context);
        }
        else if(exception instanceof NoCorrealtionMode){
            return ExceptionWrapper.getNoCorrealtionModeMessage((NoCorrealtionMode) exception, context);
        }
        else if(exception instanceof MoveTimeSignalException){
            return ExceptionWrapper.getMoveTimeSignalException((MoveTimeSignalException) exception, context);
        }
        else if (exception instanceof WrongHardwareException) {
            return getWrongHardwareExceptionMessage((WrongHardwareException)exception, context);
        }
        else if(exception instanceof NoCorrolationLicenseException){
            return ExceptionWrapper.getNoCorrolationLicenseException((NoCorrolationLicenseException) exception, context);
        }
        else if (exception instanceof ReadNetworkDeviceException) {
            return getReadNetworkDeviceExceptionMessage((ReadNetworkDeviceException)exception, context);
        }
        else if (exception instanceof WriteNetworkDeviceException) {
            return getWriteNetworkDeviceExceptionMessage((WriteNetworkDeviceException) exception, context);
        }
        else {

            // Fallback for null or unrecognized exceptions. The details come from getMessage, then
            // from the fully qualified class name, then from a localized no-details text. Example:
            // an IllegalStateException created without a message yields
            // "java.lang.IllegalStateException" as its details.
            String details = null;
            if (exception != null) {
                details = exception.getMessage();

                if (details == null && exception.getClass() != null) { //Exception ohne Nachricht: Klassenname verwenden
                    details = exception.getClass().getName();
                }
            }

            // Reached when the input was null, or when neither a message nor a class name was
            // found.
            if (details == null) {
                details = Utility.getStringValue(context, R.string.message_no_details_available);
            }

            // The title does not depend on the exception here; it is always the generic
            // unknown-exception text.
            String title = Utility.getStringValue(context, R.string.message_unknown_exception);

            return new DetailExceptionMessage(title, details);
        }
    }

    /**
     * The builders with plain titles all follow this pattern: a fixed resource title, with the
     * exception text as the details. For CommunicationException, that text already ends with the
     * target network ID.
     */
    private static DetailExceptionMessage getCommunicationExceptionMessage(CommunicationException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_communication_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    /**
     * The empty-result, checksum, command and format builders below are identical in form and
     * differ only in their resource ID.
     */
    private static DetailExceptionMessage getEmptyResultExceptionMessage(EmptyResultException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_empty_result_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getWrongChecksumExceptionMessage(WrongChecksumException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_wrong_checksum_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getWrongCommandExceptionMessage(WrongCommandException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_wrong_command_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getWrongFormatExceptionMessage(WrongFormatException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_wrong_format_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getFirmwareCompatibilityExceptionMessage(HardwareCompatibilityException exception, Context context) {
        // Placeholders are replaced with String.replace rather than String.format, so only the
        // exact tokens %1$d and %2$d change and the rest of the resource is used literally. Here
        // %1$d receives the ServiceMaster compatibility version and %2$d the logger version; for
        // example, 7 and 5 produce a title containing 7 and 5 at those positions.
        String title = Utility.getStringValue(context, R.string.message_hardware_configuration_exception)
                .replace("%1$d", String.valueOf(exception.getServiceMasterCompatibilitySwVersion()))
                .replace("%2$d", String.valueOf(exception.getLoggerSwVersion()));
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getCorrelationStillRunningExceptionMessage(CorrelationStillRunningException exception, Context context) {
        // %1$d receives the logger network number, which is -1 when the exception was built
        // without one.
        String title = Utility.getStringValue(context, R.string.message_correlation_still_running_exception)
                .replace("%1$d", String.valueOf(exception.getLoggerNetworkNumber()));
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getWrongFirmwareExceptionMessage(WrongFirmwareException exception, Context context) {
        // The required firmware fills %1$d and the target firmware fills %2$d. Either one is -1
        // when the chosen constructor did not set it.
        String title = Utility.getStringValue(context, R.string.message_wrong_firmware_exception)
                .replace("%1$d", String.valueOf(exception.getRequiredFirmware()))
                .replace("%2$d", String.valueOf(exception.getTargetFirmware()));
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    /**
     * No fields of NoCorrealtionMode are used; its network number appears only through the message
     * text in the details.
     */
    private static DetailExceptionMessage getNoCorrealtionModeMessage(NoCorrealtionMode exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_no_correaltion_mode_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    /**
     * The two serial numbers of MoveTimeSignalException are not read here; only the message
     * reaches the user.
     */
    private static DetailExceptionMessage getMoveTimeSignalException(MoveTimeSignalException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_move_time_signal_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    /**
     * Same substitution as for firmware: the required hardware fills %1$d and the target hardware
     * fills %2$d, and each is -1 when unset.
     */
    private static DetailExceptionMessage getWrongHardwareExceptionMessage(WrongHardwareException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_wrong_hardware_exception)
                .replace("%1$d", String.valueOf(exception.getRequiredHardware()))
                .replace("%2$d", String.valueOf(exception.getTargetHardware()));
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getNoCorrolationLicenseException(NoCorrolationLicenseException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_no_correlation_license_exception)
                .replace("%I", String.valueOf(exception.getLoggerNetworkNumber()));
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    /**
     * The read and write builders take their detail text directly from the message, which is a
     * fixed English sentence when the no-arg constructor was used.
     */
    private static DetailExceptionMessage getReadNetworkDeviceExceptionMessage(ReadNetworkDeviceException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_read_network_device_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getWriteNetworkDeviceExceptionMessage(WriteNetworkDeviceException exception, Context context) {
        String title = Utility.getStringValue(context, R.string.message_write_network_device_exception);
        return new DetailExceptionMessage(title, exception.getMessage());
    }

    private static DetailExceptionMessage getWrongServiceMasterFirmwareExceptionMessage(WrongServiceMasterFirmwareException exception, Context context) {
        // Firmware numbers are integers in hundredths and are shown with two decimals in the
        // current locale. For example, a required value of 123 becomes 1.23, or 1,23 in a locale
        // with a decimal comma, and a target of 98 becomes 0.98. The %d-style tokens receive this
        // formatted text through a plain replace.
        String title = Utility.getStringValue(context, R.string.message_wrong_sm_firmware_exception)
                .replace("%1$d", String.format(Utility.getCurrentLocale(context), "%.2f", (float)exception.getRequiredFirmware() / (float)100)) //Versionsnummer mit zwei Nachkommastellen
                .replace("%2$d", String.format(Utility.getCurrentLocale(context), "%.2f", (float)exception.getTargetFirmware() / (float)100));
        return new DetailExceptionMessage(title, exception.getMessage());
    }
}
