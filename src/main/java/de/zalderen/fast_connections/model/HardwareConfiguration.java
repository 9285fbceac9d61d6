/*
 * Holds the hardware and software version numbers last reported for a logger and a service master
 * in one shared instance, and answers version checks against them. Callers store versions through
 * the two setters, which pad the logger software number and the logger compatibility number to
 * five digits. The comparison methods later map newer numbering schemes back onto older ranges
 * before they compare. The clear methods reset fields to NO_VERSION_PARAMETER_SET, but until a
 * setter or clear method runs, every field holds 0. The static converters only format raw numbers
 * for display and do not touch the shared state.
 */
package de.zalderen.fast_connections.model;

/**
 * The HardwareConfiguration keeps all available hardware and software versions for the logger
 * and service master.
 *
 */
public class HardwareConfiguration {

    // --- Constants ------------------------------------------------------------- //
    public static final int NO_VERSION_PARAMETER_SET = -1;

    /**
     * The hardware and service master software constants are three-digit values, and
     * isConfigurationAbove and getWrongDevice compare against values like these in plain integer
     * order.
     */
    public static final int HW_VERSION_SERVICE_MASTER_V100      = 100;
    public static final int HW_VERSION_SERVICE_MASTER_V200      = 200;
    public static final int HW_VERSION_SERVICE_MASTER_V500      = 500;

    public static final int SENDING_INTERVALL_NOT_SET           = 99;

    public static final int HW_VERSION_LOGGER_V100      = 100;
    public static final int HW_VERSION_LOGGER_V120      = 120;
    public static final int HW_VERSION_LOGGER_V130      = 130;
    public static final int HW_VERSION_LOGGER_V301      = 301;
    public static final int HW_VERSION_LOGGER_V500      = 500;

    public static final int SW_VERSION_SERVICE_MASTER_V100   = 100;
    public static final int SW_VERSION_SERVICE_MASTER_V103   = 103;
    public static final int SW_VERSION_SERVICE_MASTER_V104   = 104;
    public static final int SW_VERSION_SERVICE_MASTER_V105   = 105;
    public static final int SW_VERSION_SERVICE_MASTER_V106   = 106;
    public static final int SW_VERSION_SERVICE_MASTER_V108   = 108;
    public static final int SW_VERSION_SERVICE_MASTER_V109   = 109;

    public static final int SW_VERSION_SERVICE_MASTER_V200   = 200;
    public static final int SW_VERSION_SERVICE_MASTER_V202   = 202;
    public static final int SW_VERSION_SERVICE_MASTER_V203   = 203;
    public static final int SW_VERSION_SERVICE_MASTER_V205   = 205;
    public static final int SW_VERSION_SERVICE_MASTER_V206   = 206;
    public static final int SW_VERSION_SERVICE_MASTER_V207   = 207;
    public static final int SW_VERSION_SERVICE_MASTER_V208   = 208;
    public static final int SW_VERSION_SERVICE_MASTER_V209   = 209;

    public static final int SW_VERSION_SERVICE_MASTER_V210   = 210;
    public static final int SW_VERSION_SERVICE_MASTER_V211   = 211;

    public static final int SW_VERSION_SERVICE_MASTER_V500   = 500;
    public static final int SW_VERSION_SERVICE_MASTER_V510   = 510;

    /**
     * Logger software constants are five digits: the first three and the last two match the two
     * parts of the constant name, so V106_02 is 10602. patchNumber brings shorter reported values
     * to this width.
     */
    public static final int SW_VERSION_LOGGER_V100_00     =  10000;
    public static final int SW_VERSION_LOGGER_V102_00     =  10200;
    public static final int SW_VERSION_LOGGER_V103_00     =  10300;
    public static final int SW_VERSION_LOGGER_V104_00     =  10400;
    public static final int SW_VERSION_LOGGER_V105_00     =  10500;
    public static final int SW_VERSION_LOGGER_V106_02     =  10602;
    public static final int SW_VERSION_LOGGER_V106_03     =  10603;
    public static final int SW_VERSION_LOGGER_V106_04     =  10604;
    public static final int SW_VERSION_LOGGER_V106_05     =  10605;
    public static final int SW_VERSION_LOGGER_V106_06     =  10606;
    public static final int SW_VERSION_LOGGER_V106_08     =  10608;
    public static final int SW_VERSION_LOGGER_V107_01     =  10701;

    public static final int SW_VERSION_LOGGER_V307_01     =  30701;

    public static final int SW_VERSION_LOGGER_V500_00     =  50000;
    public static final int SW_VERSION_LOGGER_V501_00     =  50100;
    public static final int SW_VERSION_LOGGER_V507_01     =  50701;

    /**
     * These are result codes of getWrongDevice. They lie above every version constant here, so
     * they cannot be taken for a version number.
     */
    public static final int OLD_VERSION_SERVICE_MASTER  = 100000;   // Old version found
    public static final int OLD_VERSION_AZ_LOGGER       = 150000;   // Old version found
    public static final int OLD_VERSION_UNKNOWN_DEVICE  = 200000;   // No version found, but device connected

    // --- Fields ---------------------------------------------------------------- //
    private static HardwareConfiguration instance;
    /**
     * Logger software and compatibility are stored already padded to five digits. The hardware and
     * service master software versions are stored as given.
     */
    private int serviceMasterHardwareVersion;
    private int serviceMasterSoftwareVersion;
    private int serviceMasterLoggerSwCompatibility;
    private int loggerHardwareVersion;
    private int loggerSoftwareVersion;

    // --- Properties ------------------------------------------------------------ //

    public static HardwareConfiguration getInstance() {
        // Created on the first call. Every caller shares this one object, so versions set in one
        // place are seen by every later check.
        if (instance == null) {
            instance = new HardwareConfiguration();
        }
        return instance;
    }

    public int getServiceMasterHardwareVersion() {
        return serviceMasterHardwareVersion;
    }

    public int getServiceMasterSoftwareVersion() {
        return serviceMasterSoftwareVersion;
    }

    public int getServiceMasterLoggerSwCompatibility() {
        return serviceMasterLoggerSwCompatibility;
    }

    public int getLoggerHardwareVersion() {
        return loggerHardwareVersion;
    }

    public int getLoggerSoftwareVersion() {
        return loggerSoftwareVersion;
    }

    // --- Methods --------------------------------------------------------------- //

    private HardwareConfiguration() {
    }

    /**
     *  Set a logger hardware and software configuration for version compare.
     */
    public void setLoggerConfiguration(final int pLoggerHardwareVersion,
                                       final int pLoggerSoftwareVersion) {
        loggerHardwareVersion = pLoggerHardwareVersion;
        // Padding stores a reported 106 as 10600, so it compares in order with five-digit
        // constants such as SW_VERSION_LOGGER_V106_02.
        loggerSoftwareVersion = patchNumber(pLoggerSoftwareVersion);
    }

    public void setServiceMasterConfiguration(final int pServiceMasterHardwareVersion,
                                              final int pServiceMasterSoftwareVersion,
                                              final int pServiceMasterLoggerSwCompatibility) {
        serviceMasterHardwareVersion = pServiceMasterHardwareVersion;
        serviceMasterSoftwareVersion = pServiceMasterSoftwareVersion;
        // Only the compatibility number is padded. The service master software version stays
        // three-digit, matching the SW_VERSION_SERVICE_MASTER constants.
        serviceMasterLoggerSwCompatibility = patchNumber(pServiceMasterLoggerSwCompatibility);
    }

    public boolean isConfigurationAbove(final int pLoggerHardwareVersion,
                                        final int pLoggerSoftwareVersion,
                                        final int pServiceMasterHardwareVersion,
                                        final int pServiceMasterSoftwareVersion) {
        // True only when each of the four stored values is at least its required minimum. A single
        // lower value fails the whole check.
        return (serviceMasterHardwareVersion >= pServiceMasterHardwareVersion
                && (serviceMasterSoftwareVersion >= pServiceMasterSoftwareVersion)
                && (loggerHardwareVersion >= pLoggerHardwareVersion)
                && (loggerSoftwareVersion >= pLoggerSoftwareVersion));
     }

    public int getWrongDevice(final int pLoggerHardwareVersion,
                              final int pLoggerSoftwareVersion,
                              final int pServiceMasterHardwareVersion,
                              final int pServiceMasterSoftwareVersion) {
        // The service master is tested first, so when both devices are below their minimums the
        // service master is reported. OLD_VERSION_UNKNOWN_DEVICE comes back when no stored value
        // is below its minimum.
        if (serviceMasterHardwareVersion < pServiceMasterHardwareVersion
                || (serviceMasterSoftwareVersion < pServiceMasterSoftwareVersion)) {
            return OLD_VERSION_SERVICE_MASTER;
        } else if (loggerHardwareVersion < pLoggerHardwareVersion
                || (loggerSoftwareVersion < pLoggerSoftwareVersion)) {
            return OLD_VERSION_AZ_LOGGER;
        } else {
            return OLD_VERSION_UNKNOWN_DEVICE;
        }
    }

    /**
     * Checks whether the logger software is supported by the logger software compatibility
     * of the service master. Logger versions from 307 on are compared 200 lower.
     *
     * @return {@code true} if the logger software is supported.
     */
    public boolean isLoggerSwSupportedByServiceMaster() {
        // The guard tests the service master software version, not the compatibility field. It
        // rejects cleared values (-1) and the -10000 that padding makes from -1, but it passes the
        // initial 0.
        if (serviceMasterSoftwareVersion > NO_VERSION_PARAMETER_SET && loggerSoftwareVersion > NO_VERSION_PARAMETER_SET) {
            // Integer division by 100 drops the two patch digits and leaves the prefix, so 10700
            // becomes 107.
            int compatibleLoggerVersion =  serviceMasterLoggerSwCompatibility / 100;
            int loggerVersion =  loggerSoftwareVersion / 100;
            // Logger prefixes from 307 upward are shifted back by 200. Logger 30701 gives 307 and
            // then 107, so a compatibility of 10700 (107) accepts it.
            loggerVersion = loggerVersion >= 307 ? loggerVersion - 200 : loggerVersion;
            return (compatibleLoggerVersion >= loggerVersion);
        }
        return false;
    }

    public boolean isLoggerSwOverVersion(final int pVersion) {
        // Maps newer numbering onto the 1xxxx range: 50701 becomes 10701 and 30701 also becomes
        // 10701. Values below 30701 are used unchanged.
        int version = loggerSoftwareVersion >= SW_VERSION_LOGGER_V500_00
                ? loggerSoftwareVersion - 40000
                : (loggerSoftwareVersion >= SW_VERSION_LOGGER_V307_01 ? loggerSoftwareVersion - 20000: loggerSoftwareVersion);

        // 50100 maps to 10100, which is then treated as 10606 instead. 50000 maps to 10000 and is
        // left as is.
        if (loggerSoftwareVersion >= SW_VERSION_LOGGER_V500_00 && version == SW_VERSION_LOGGER_V100_00 + 100) {
            version = SW_VERSION_LOGGER_V106_06;
        }
        // The comparison is strictly greater, so a logger exactly at pVersion returns false.
        return (version > pVersion);
    }

    public boolean isLoggerHwOverVersion(final int pVersion) {
        // Hardware 500 and up becomes the value minus 370, so 500 gives 130 and 520 gives 150.
        // Every value from 301 up to 499 counts as 130, and lower values stay unchanged.
        int version = loggerHardwareVersion >= HW_VERSION_LOGGER_V500
                ? loggerHardwareVersion - 400 + 30
                : (loggerHardwareVersion >= HW_VERSION_LOGGER_V301 ? HW_VERSION_LOGGER_V130 : loggerHardwareVersion);
        return (version > pVersion);
    }

    public boolean isServiceMasterSwOverVersion(final int pVersion) {
        // Software 500 and up is shifted back by 300, so 510 compares as 210 and 500 as 200.
        int version = serviceMasterSoftwareVersion >= SW_VERSION_SERVICE_MASTER_V500
                ? serviceMasterSoftwareVersion - 300
                : serviceMasterSoftwareVersion;
        return (version > pVersion);
    }

    public void clearLoggerSettings() {
        loggerHardwareVersion = NO_VERSION_PARAMETER_SET;
        loggerSoftwareVersion = NO_VERSION_PARAMETER_SET;
    }

    public void clearMasterSettings() {
        serviceMasterHardwareVersion = NO_VERSION_PARAMETER_SET;
        serviceMasterLoggerSwCompatibility = NO_VERSION_PARAMETER_SET;
        serviceMasterSoftwareVersion = NO_VERSION_PARAMETER_SET;
    }

    public void clearAllSettings() {
        clearLoggerSettings();
        clearMasterSettings();
    }

    /**
     * Patch a digit number from 1.00 or 1.02 or similar to 10.00.
     * This filling eases the comparison of the version numbers and comparing the patterns.
     *
     * @param pNumber The version number.
     * @return The version number filled up to five digits.
     */
    private int patchNumber(final int pNumber) {
        // Pads by digit count: 1 gives 10000, 106 gives 10600, 1060 gives 10600, and five or more
        // digits stay as they are. A negative input counts as one digit, so -1 becomes -10000.
        switch (len(pNumber)) {
            case 1:
                return pNumber * 10000;
            case 2:
                return pNumber * 1000;
            case 3:
                return pNumber * 100;
            case 4:
                return pNumber * 10;
            default:
                return pNumber;
        }
    }

    /**
     * Converts a hardware version to a string.
     *
     * @param pVersion The version number.
     * @return The version in format 00.00.
     */
    public static String convertHardwareVersion(final float pVersion) {
        if (pVersion > -1) {
            // Divides by 100 and prints two decimals, so 130 gives 1.30. String.format uses the
            // default locale, so the separator may be a comma. Only values of -1 and below give an
            // empty string.
            return String.format("%.2f", pVersion / 100);
        } else {
            return "";
        }
    }

    /**
     * Converts a software version to a string.
     *
     * @param pVersion The version number.
     * @return The version in format 00.00 oder 00.0000.
     */
    public static String convertSoftwareVersion(final float pVersion) {
        if (pVersion > -1) {
            // Values under 10000 are three-digit style, so 206 gives 2.06. Larger values are
            // divided by 10000 and printed with four decimals, so 10602 gives 1.0602.
            if (pVersion < 10000) {
                return String.format("%.2f", pVersion / 100);
            } else {
                return String.format("%.4f", pVersion / 10000);
            }
        } else {
            return "";
        }
    }

    /**
     * Count digits in version number.
     * @param pNumber The version number.
     * @return The number of digits.
     */
    public int len(final int pNumber) {
        // Finds the digit count by comparing against powers of ten instead of building a string.
        // For non-negative values it returns the count of decimal digits, and it returns 1 for
        // every negative value.
        if (pNumber < 100000) {
            // Up to 5 digits
            if (pNumber < 100) {
                // Up to 2 digits
                if (pNumber < 10) {
                    // 1 digit
                    return 1;
                } else {
                    // 2 digits
                    return 2;
                }
            } else {
                if (pNumber < 1000) {
                    // 3 digits
                    return 3;
                } else {
                    if (pNumber < 10000) {
                        // 4 digits
                        return 4;
                    } else {
                        // 5 digits
                        return 5;
                    }
                }
            }
        } else {
            if (pNumber < 10000000) {
                if (pNumber < 1000000) {
                    // 6 digits
                    return 6;
                } else {
                    // 7 digits
                    return 7;
                }
            } else {
                if (pNumber < 100000000) {
                    // 8 digits
                    return 8;
                } else {
                    if (pNumber < 1000000000) {
                        // 9 digits
                        return 9;
                    } else {
                        // 10 digits
                        return 10;
                    }
                }
            }
        }
    }
}
