package de.zalderen.fast_connections.model.ioDevices.nm.com;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;
import de.zalderen.fast_connections.model.ioDevices.nm.ServerSettings;

/**
 * Static facade over the NetMasterConnection singleton that adds a retry loop to each device call.
 * Every method follows one rule: an EmptyResultException is rethrown at once and never retried.
 * Any other exception, checked or unchecked, leads to a new attempt while retryCount is above
 * zero. The instance is fetched again on each attempt rather than cached here.
 */
public class NetMasterConnectionUtility {

    /**
     * Writes the APN access point name at network master
     *
     * @param apiKey          api key for the connection
     * @param accessPointName access point name which should be written at network master
     * @param retryCount      number of retrys for the publish connection
     * @return true, if the apn access point name was written successfully
     * @throws WrongFormatException    can be thrown, if the input has a wrong format
     * @throws WrongCommandException   can be thrown, if the command was the wrong one
     * @throws CommunicationException  can be thrown, if there is a communication problem
     * @throws WrongChecksumException  can be thrown, if the result checksum is wrong
     * @throws EmptyResultException    can be thrown, if the result is empty
     */
    public static boolean setApnAccessPointName(int apiKey, String accessPointName, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Stays false when the guard below skips the call, so callers cannot tell a skipped write
        // from one the device reported as failed.
        boolean result = false;

        // Null and empty names are not sent at all. equalsIgnoreCase("") matches only the empty
        // string, so a name made only of spaces still reaches the device.
        if (accessPointName != null && !accessPointName.equalsIgnoreCase("")) {
            try {
                // A retry fetches the singleton again through getInstance(), so it uses whatever
                // connection the singleton holds at that moment.
                result = NetMasterConnection.getInstance().setApnAccessPointName(apiKey, accessPointName);
            } catch (EmptyResultException e) {
                // This catch has to stay before the catch for Exception. Java rejects a subclass
                // catch placed after its superclass, and moving it would also let an empty answer
                // be retried like a transient failure.
                throw e;
            } catch (Exception e) {
                // Runtime exceptions from the connection are caught and retried here as well.
                // Worked example: retryCount 2 gives at most 3 calls, at counts 2, 1 and 0.
                if (retryCount > 0) {
                    // The retry is recursive, so each attempt adds a stack frame and retryCount
                    // bounds the depth. The nested result is returned directly, so the local
                    // result of this frame is discarded.
                    return setApnAccessPointName(apiKey, accessPointName, retryCount - 1);
                } else {
                    // This compiles despite the Exception type because e is never reassigned, so
                    // Java rethrows only the checked types the try block can raise. Assigning to e
                    // would break the throws clause. Only the exception from the last attempt
                    // surfaces, and earlier ones are lost.
                    throw e;
                }
            }
        }

        // Returns false for a null or empty name without contacting the device.
        return result;
    }

    /**
     * Writes the APN password in the network master
     *
     * @param apiKey       api key for the connection
     * @param apnPassword  apn password which should be written in the network master
     * @param retryCount   number of retrys for the publish connection
     * @return true, if the apn password was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setApnPassword(int apiKey, String apnPassword, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Returns false without a device call only when the password is null.
        boolean result = false;

        // Unlike the access point name, an empty password is not filtered and is sent to the
        // device as is.
        if (apnPassword != null) {
            try {
                result = NetMasterConnection.getInstance().setApnPassword(apiKey, apnPassword);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setApnPassword(apiKey, apnPassword, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Writes the APN user name in the network master
     *
     * @param apiKey     api key for the connection
     * @param apnUsername user name which should be written in the network master
     * @param retryCount number of retrys for the publish connection
     * @return true, if the apn user name was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setApnUserName(int apiKey, String apnUsername, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // Only null is rejected; an empty user name is passed to the device unchanged.
        if (apnUsername != null) {
            try {
                result = NetMasterConnection.getInstance().setApnUserName(apiKey, apnUsername);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setApnUserName(apiKey, apnUsername, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Writes the sim pin in the network master
     *
     * @param apiKey     api key for the connection
     * @param simPin     sim pin which should be written in the network master
     * @param retryCount number of retrys for the publish connection
     * @return true, if the sim pin was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setSimPin(int apiKey, String simPin, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Returns false without a device call only for a null PIN.
        boolean result = false;

        // The PIN format is not checked here, and an empty string is sent like any other value.
        if (simPin != null) {
            try {
                result = NetMasterConnection.getInstance().setSimPin(apiKey, simPin);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setSimPin(apiKey, simPin, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Sets the server name in the network master
     *
     * @param apiKey     api key for the connection
     * @param domainName domain name which should be written in the network master
     * @param retryCount number of retrys for the publish connection
     * @return true, if the server domain name was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setServerDomainName(int apiKey, String domainName, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Returns false without a device call for a null or empty domain name.
        boolean result = false;

        // Same empty-string rule as the access point name: whitespace-only values still get
        // through.
        if (domainName != null && !domainName.equalsIgnoreCase("")) {
            try {
                result = NetMasterConnection.getInstance().setServerDomainName(apiKey, domainName);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setServerDomainName(apiKey, domainName, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Sets the server script path in the network master
     *
     * @param apiKey     api key for the connection
     * @param scriptPath script path which should be written in the network master
     * @param retryCount number of retrys for the publish connection
     * @return true, if the script path was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setServerScriptPath(int apiKey, String scriptPath, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Returns false without a device call for a null or empty script path.
        boolean result = false;

        // The path is sent exactly as given, with no trimming.
        if (scriptPath != null && !scriptPath.equalsIgnoreCase("")) {
            try {
                result = NetMasterConnection.getInstance().setServerScriptPath(apiKey, scriptPath);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setServerScriptPath(apiKey, scriptPath, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Sets the server settings in the network master
     *
     * @param apiKey         api key for the connection
     * @param serverSettings server settings which should be written in the network master
     * @param retryCount     number of retrys for the publish connection
     * @return true, if the server settings were written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setServerSettings(int apiKey, ServerSettings serverSettings, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // Only null is rejected; the content of the settings object is not checked here.
        if (serverSettings != null) {
            try {
                result = NetMasterConnection.getInstance().setServerSettings(apiKey, serverSettings);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setServerSettings(apiKey, serverSettings, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Sets the repeater station IDs in the network master
     *
     * @param apiKey      api key for the connection
     * @param stationIDs  station IDs which should be written in the network master
     * @param retryCount  number of retrys for the publish connection
     * @return true, if the repeater station IDs were written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setRepeaterStationIDs(int apiKey, @NonNull int[] stationIDs, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // There is no null guard in this method, so a call always reaches the connection.
        boolean result = false;

        // @NonNull is only a static hint and is not enforced at run time. An empty array is passed
        // through like any other.
        try {
            result = NetMasterConnection.getInstance().setRepeaterStationIDs(apiKey, stationIDs);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return setRepeaterStationIDs(apiKey, stationIDs, retryCount - 1);
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * Writes a script name at network master
     *
     * @param apiKey         api key for the connection
     * @param scriptName     script name which should be written at network master
     * @param scriptNameIndex index for the script name
     * @param retryCount     number of retrys for the publish connection
     * @return true, if the file name was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setScripName(int apiKey, String scriptName, int scriptNameIndex, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // Null and empty names are skipped and the method returns false.
        if (scriptName != null && !scriptName.equalsIgnoreCase("")) {
            try {
                // scriptNameIndex is passed through unchecked, and every retry reuses the same
                // index.
                result = NetMasterConnection.getInstance().setScripName(apiKey, scriptName, scriptNameIndex);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setScripName(apiKey, scriptName, scriptNameIndex, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Sets a routing table at the network master
     *
     * @param apiKey             api key for the connection
     * @param destinationAddress address for a specific transmitter which should be written in routing table
     * @param repeaterCount      number of needed repeaters
     * @param repeaterAddress1   first repeater address which should be written in routing table
     * @param repeaterAddress2   second repeater address which should be written in routing table
     * @param routingEntries     routing entries which should be written in routing table
     * @param keepOpen           keep the port open after the write process, if it is true
     * @param retryCount         number of retrys for the publish connection
     * @return true, if the routing table was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setRoutingTable(int apiKey, int destinationAddress, int repeaterCount, int repeaterAddress1, int repeaterAddress2, int[] routingEntries, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // Only routingEntries is checked for null. repeaterCount and the two repeater addresses
        // are sent as given, even when they do not agree with each other.
        if (routingEntries != null) {
            try {
                result = NetMasterConnection.getInstance().setRoutingTable(apiKey, destinationAddress, repeaterCount, repeaterAddress1, repeaterAddress2, routingEntries, keepOpen);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    // A retry passes the same keepOpen flag, so the last attempt decides whether
                    // the port stays open.
                    return setRoutingTable(apiKey, destinationAddress, repeaterCount, repeaterAddress1, repeaterAddress2, routingEntries, keepOpen, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Writes the time in the network device
     *
     * @param apiKey            api key for the connection
     * @param networkDeviceID   network device id
     * @param TimeStamp         time value
     * @param openingDuration   opening duration
     * @param addressRepeater   address of the repeater
     * @param keepOpen          if keepOpen is true, the port is not closed after writing
     * @param retryCount        number of retrys for the publish connection
     * @return true, if the time was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setTime(int apiKey, int networkDeviceID, int TimeStamp, long openingDuration, int addressRepeater, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // There is no guard and no result variable here, so every call reaches the device and its
        // return value is passed straight back.
        try {
            return NetMasterConnection.getInstance().setTime(apiKey, networkDeviceID, TimeStamp, openingDuration, addressRepeater, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                // The retry resends the same TimeStamp; the value is not refreshed between
                // attempts.
                return setTime(apiKey, networkDeviceID, TimeStamp, openingDuration, addressRepeater, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Writes the online times in the network device
     *
     * @param apiKey                          api key for the connection
     * @param ondDayOfWeekAsIntRepresentation Start of timeframe: DayOfWeek as int representation
     * @param onHour                          Start of timeframe: Hour
     * @param onTimes                         sets all ontimes
     * @param keepOpen                        keepOpen true= After writing the port stays open. Only for writing
     * @param retryCount                      number of retrys for the publish connection
     * @return true, if the online times were written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setOnlineTimes(int apiKey, int ondDayOfWeekAsIntRepresentation, int onHour, int[] onTimes, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // A null onTimes array returns false without a device call. The array length is not
        // checked here.
        if (onTimes != null) {
            try {
                // The day and hour are passed unchanged and are not range-checked in this method.
                result = NetMasterConnection.getInstance().setOnlineTimes(apiKey, ondDayOfWeekAsIntRepresentation, onHour, onTimes, keepOpen);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setOnlineTimes(apiKey, ondDayOfWeekAsIntRepresentation, onHour, onTimes, keepOpen, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Writes the online timer for the az devices (like r4, z.b.)
     *
     * @param apiKey           api key for the connection
     * @param onDayOfWeek      day of week (Monday -> Sunday)
     * @param onHour           the hour which is to change
     * @param onTimes          an array of the values which are to set
     * @param keepOpen         keepOpen true= After writing the port stays open. Only for writing
     * @param retryCount       number of retrys for the publish connection
     * @return true, if the az timer was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setAzOnlineTimes(int apiKey, int onDayOfWeek, int onHour, int[] onTimes, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // A null onTimes array returns false without a device call. The array length is not
        // checked here.
        if (onTimes != null) {
            try {
                result = NetMasterConnection.getInstance().setAzOnlineTimes(apiKey, onDayOfWeek, onHour, onTimes, keepOpen);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setAzOnlineTimes(apiKey, onDayOfWeek, onHour, onTimes, keepOpen, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Writes the daylight saving times in the network device
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param index            index of the data to write
     * @param daylightSavingObject        start and end of the daylight saving time
     * @param daylightSavingMemOffset     memory offset of the daylight saving time
     * @param keepOpen                    if true, then keep the connection open
     * @param retryCount                  number of retrys for the publish connection
     * @return true, if the daylight saving time was written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setDayLightSavingTime(int apiKey, int networkDeviceID, int index, DayLightSavingTime daylightSavingObject, long daylightSavingMemOffset, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // A null daylight saving object returns false without a device call.
        if (daylightSavingObject != null) {
            try {
                // daylightSavingMemOffset is a long and is passed through unchanged on every
                // attempt.
                result = NetMasterConnection.getInstance().setDayLightSavingTime(apiKey, networkDeviceID, index, daylightSavingObject, daylightSavingMemOffset, keepOpen);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setDayLightSavingTime(apiKey, networkDeviceID, index, daylightSavingObject, daylightSavingMemOffset, keepOpen, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Writes serial numbers for the available az devices at the network device
     *
     * @param ApiKey           api key for the connection
     * @param networkDeviceID  id of the network device
     * @param regionNumber     region number
     * @param stationAddress   station address
     * @param azTypes          az types
     * @param azSerialNumbers  serial numbers of the az devices
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return true, if the az devices were written successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setFreeAzSerialNumbers(int ApiKey, int networkDeviceID, int regionNumber, int stationAddress, int[] azTypes, int[] azSerialNumbers, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        boolean result = false;

        // Both arrays must be non-null, or the method returns false. Their lengths are not
        // compared here.
        if (azTypes != null && azSerialNumbers != null) {
            try {
                result = NetMasterConnection.getInstance().setFreeAzSerialNumbers(ApiKey, networkDeviceID, regionNumber, stationAddress, azTypes, azSerialNumbers, keepOpen);
            } catch (EmptyResultException e) {
                throw e;
            } catch (Exception e) {
                if (retryCount > 0) {
                    return setFreeAzSerialNumbers(ApiKey, networkDeviceID, regionNumber, stationAddress, azTypes, azSerialNumbers, keepOpen, retryCount - 1);
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Reads the network state
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the network state, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static NetworkState getNetworkState(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null result is returned as is. Only an exception triggers a retry, so a null answer is
        // never retried.
        try {
            return NetMasterConnection.getInstance().getNetworkState(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getNetworkState(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the online times from a network master
     *
     * @param apiKey          api key for the connection
     * @param networkDeviceId network device id
     * @param dayOfWeek       start of timeframe: DayOfWeek
     * @param keepOpen        keepOpen true= After writing the port stays open
     * @param retryCount      number of retrys for the publish connection
     * @return the online times of a network master, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[] getOnlineTimes(int apiKey, int networkDeviceId, int dayOfWeek, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null result is passed back without a retry. keepOpen is forwarded unchanged on every
        // attempt.
        try {
            return NetMasterConnection.getInstance().getOnlineTimes(apiKey, networkDeviceId, dayOfWeek, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getOnlineTimes(apiKey, networkDeviceId, dayOfWeek, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the online timer for the az devices (like r4, z.b.) from a network master
     *
     * @param ApiKey           api key for the connection
     * @param timesAddr        address of the time section
     * @param onHour           parameter for the az device
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return the az timer of the network device, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[] getAzOnlineTimes(int ApiKey, int timesAddr, int onHour, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null result is passed back without a retry, and timesAddr is forwarded unchanged.
        try {
            return NetMasterConnection.getInstance().getAzOnlineTimes(ApiKey, timesAddr, onHour, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getAzOnlineTimes(ApiKey, timesAddr, onHour, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the state of the network device
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param addrInEeprom     address in the eeprom
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return the state of the network device, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[] getState(int apiKey, int networkDeviceID, int addrInEeprom, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // addrInEeprom is forwarded unchanged on every attempt. A null result is passed back
        // without a retry.
        try {
            return NetMasterConnection.getInstance().getState(apiKey, networkDeviceID, addrInEeprom, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getState(apiKey, networkDeviceID, addrInEeprom, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the routing table of the network master
     *
     * @param apiKey             api key for the connection
     * @param networkDeviceID    network device id
     * @param minutesOffset      minutes offset
     * @param rxDevice           rx device
     * @param keepOpen           keep the port open after the write process, if it is true
     * @param retryCount         number of retrys for the publish connection
     * @return the routing table of a network master, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[] getRoutingTable(int apiKey, int networkDeviceID, int minutesOffset, int rxDevice, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // This overload takes 6 parameters and the other takes 7. The recursive retry below
        // therefore always resolves to this same overload.
        try {
            return NetMasterConnection.getInstance().getRoutingTable(apiKey, networkDeviceID, minutesOffset, rxDevice, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getRoutingTable(apiKey, networkDeviceID, minutesOffset, rxDevice, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the routing table of the network master
     *
     * @param apiKey             api key for the connection
     * @param reqIdRx1           first request id
     * @param reqIdRx2           second request id
     * @param commandType        command type
     * @param rxAddress          rx address
     * @param keepOpen           keep the port open after the write process, if it is true
     * @param retryCount         number of retrys for the publish connection
     * @return the routing table of a network master, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[] getRoutingTable(int apiKey, int reqIdRx1, int reqIdRx2, int commandType, int rxAddress, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // The 7-parameter overload sends a different request shape. Its retry recurses into
        // itself, not into the 6-parameter form.
        try {
            return NetMasterConnection.getInstance().getRoutingTable(apiKey, reqIdRx1, reqIdRx2, commandType, rxAddress, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getRoutingTable(apiKey, reqIdRx1, reqIdRx2, commandType, rxAddress, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Request for serial numbers of free az devices at the network device
     *
     * @param apiKey         api key for the connection
     * @param regionNumber   region of the search
     * @param stationAddress station address of the search
     * @param keepOpen       keep the port open after the write process, if it is true
     * @param retryCount     number of retrys for the publish connection
     * @return the serial numbers of free az devices
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[][] getFreeAzSerialNumbers(int apiKey, int regionNumber, int stationAddress, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // The overload without azTypeToQuery. The retry keeps the same arity, so it stays on this
        // variant.
        try {
            return NetMasterConnection.getInstance().getFreeAzSerialNumbers(apiKey, regionNumber, stationAddress, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getFreeAzSerialNumbers(apiKey, regionNumber, stationAddress, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Request for serial numbers of free az devices at the network device
     *
     * @param apiKey         api key for the connection
     * @param regionNumber   region of the search
     * @param stationAddress station address of the search
     * @param azTypeToQuery  type of the device to query
     * @param keepOpen       keep the port open after the write process, if it is true
     * @param retryCount     number of retrys for the publish connection
     * @return the serial numbers of free az devices
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[][] getFreeAzSerialNumbers(int apiKey, int regionNumber, int stationAddress, int azTypeToQuery, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // The retry passes azTypeToQuery again, so every attempt queries the same type.
        try {
            return NetMasterConnection.getInstance().getFreeAzSerialNumbers(apiKey, regionNumber, stationAddress, azTypeToQuery, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getFreeAzSerialNumbers(apiKey, regionNumber, stationAddress, azTypeToQuery, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the daylight saving times from the network device
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param index            daylight saving time index
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return The daylight saving time as DaylightSavingTime object
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static DayLightSavingTime getDayLightSavingTime(int apiKey, int networkDeviceID, int index, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null object is returned without a retry. Only exceptions other than
        // EmptyResultException are retried.
        try {
            return NetMasterConnection.getInstance().getDayLightSavingTime(apiKey, networkDeviceID, index, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getDayLightSavingTime(apiKey, networkDeviceID, index, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the daylight saving times from the network device
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param index            daylight saving time index
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return The daylight saving time as byte array
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static byte[] getDayLightSavingTimeAsByteArray(int apiKey, int networkDeviceID, int index, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Same request as getDayLightSavingTime, but the raw bytes are returned. Null is passed
        // back without a retry.
        try {
            return NetMasterConnection.getInstance().getDayLightSavingTimeAsByteArray(apiKey, networkDeviceID, index, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getDayLightSavingTimeAsByteArray(apiKey, networkDeviceID, index, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the APN access point name from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the apn access point name, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static String getApnAccessPointName(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null name is returned as is and does not cause a retry.
        try {
            return NetMasterConnection.getInstance().getApnAccessPointName(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getApnAccessPointName(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the APN password from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the apn password, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static String getApnPassword(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null password is returned as is and does not cause a retry.
        try {
            return NetMasterConnection.getInstance().getApnPassword(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getApnPassword(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the APN user name from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the apn user name, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static String getApnUserName(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null user name is returned as is and does not cause a retry.
        try {
            return NetMasterConnection.getInstance().getApnUserName(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getApnUserName(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the sim pin from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the network master sim pin, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static String getSimPin(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null PIN is returned as is and does not cause a retry.
        try {
            return NetMasterConnection.getInstance().getSimPin(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getSimPin(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the server domain name from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the server domain name, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static String getServerDomainName(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null domain name is returned as is and does not cause a retry.
        try {
            return NetMasterConnection.getInstance().getServerDomainName(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getServerDomainName(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the server script path from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the server script path, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static String getServerScriptPath(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null script path is returned as is and does not cause a retry.
        try {
            return NetMasterConnection.getInstance().getServerScriptPath(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getServerScriptPath(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the server settings from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the server settings of the network master, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[] getServerSettings(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Returns the raw int array from the connection, not a ServerSettings object. Null is
        // passed back without a retry.
        try {
            return NetMasterConnection.getInstance().getServerSettings(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getServerSettings(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the repeater station IDs from the network master
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the repeater station IDs, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static int[] getRepeaterStationIDs(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A null array is returned as is and does not cause a retry.
        try {
            return NetMasterConnection.getInstance().getRepeaterStationIDs(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getRepeaterStationIDs(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the eeprom from the network device
     *
     * @param apiKey           api key for the connection
     * @param eepromAddress    from address where data will be read
     * @param networkDeviceID  network device id
     * @param lengthData       number of bytes which should read
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return the eeprom data, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static byte[] readEeProm(int apiKey, int eepromAddress, int networkDeviceID, int lengthData, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // The fixed 50 is passed on every attempt and cannot be changed by callers of this method.
        // lengthData and eepromAddress are not validated here.
        try {
            return NetMasterConnection.getInstance().readEeProm(apiKey, eepromAddress, networkDeviceID, lengthData, 50, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return readEeProm(apiKey, eepromAddress, networkDeviceID, lengthData, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Requests data from a connected az device
     *
     * @param apiKey             api key for the connection
     * @param azType             type of the az (like r4, z.b.)
     * @param deviceId           id of the device to query
     * @param routingInformation routing information for the request
     * @param retryCount         number of retrys for the publish connection
     * @return the data of the az device
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static int[] getAzDataFromNetworkDevice(int apiKey, int azType, int deviceId, int routingInformation, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // This method carries no @Nullable annotation, but whatever the connection returns, null
        // included, is passed straight back.
        try {
            return NetMasterConnection.getInstance().getAzDataFromNetworkDevice(apiKey, azType, deviceId, routingInformation);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getAzDataFromNetworkDevice(apiKey, azType, deviceId, routingInformation, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Setting the Modem speeds
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param keepOpen         keep the connection open
     * @param flagKennung      flag identifier
     * @param speed            modem speed
     * @param stopsTimer       stops the timer which keeps the port open
     * @param retryCount       number of retrys for the publish connection
     * @return true, if the modem speed was set successfully
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setModemSpeed(int apiKey, int networkDeviceID, int keepOpen, int flagKennung, int speed, int stopsTimer, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // keepOpen and stopsTimer are ints here, unlike the boolean keepOpen of the other methods.
        // Both are forwarded unchanged on every attempt.
        try {
            return NetMasterConnection.getInstance().setModemSpeed(apiKey, networkDeviceID, keepOpen, flagKennung, speed, stopsTimer);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return setModemSpeed(apiKey, networkDeviceID, keepOpen, flagKennung, speed, stopsTimer, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * gets the CRC of a firmware package
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param addressHighByte  address for the network master
     * @param addressLowByte   address for the network master
     * @param index            index of the package which CRC should be returned
     * @param retryCount       number of retrys for the publish connection
     * @return gets the CRC of a firmware package
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static int getFirmwarePackageCRC(int apiKey, int networkDeviceID, int addressHighByte, int addressLowByte, int index, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // The return type is int, so there is no null case. Any failure arrives as an exception.
        try {
            return NetMasterConnection.getInstance().getFirmwarePackageCRC(apiKey, networkDeviceID, addressHighByte, addressLowByte, index);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getFirmwarePackageCRC(apiKey, networkDeviceID, addressHighByte, addressLowByte, index, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Starts the firmware update on the network master
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param addressHighByte  address for the network master
     * @param addressLowByte   address for the network master
     * @param retryCount       number of retrys for the publish connection
     * @return true if the update was started successful
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean startFirmwareUpdate(int apiKey, int networkDeviceID, int addressHighByte, int addressLowByte, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A retry sends the start request again with the same addresses. If an earlier attempt was
        // received before it failed, the device gets the start command more than once.
        try {
            return NetMasterConnection.getInstance().startFirmwareUpdate(apiKey, networkDeviceID, addressHighByte, addressLowByte);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return startFirmwareUpdate(apiKey, networkDeviceID, addressHighByte, addressLowByte, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * writes the new network device id in the network master
     *
     * @param apiKey           api key for the connection
     * @param networkDeviceID  network device id
     * @param addressHighByte  address for the network master
     * @param addressLowByte   address for the network master
     * @param newDeviceId      the new network device id which should be written at network master
     * @param keepOpen         keepOpen Only for writing => After writing the port stays open
     * @param retryCount       number of retrys for the publish connection
     * @return true if the new network device id was written successful
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setNewNetworkDeviceID(int apiKey, int networkDeviceID, int addressHighByte, int addressLowByte, int newDeviceId, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // A retry is addressed with the original networkDeviceID, not newDeviceId, even if an
        // earlier attempt reached the device.
        try {
            return NetMasterConnection.getInstance().setNewNetworkDeviceID(apiKey, networkDeviceID, addressHighByte, addressLowByte, newDeviceId, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return setNewNetworkDeviceID(apiKey, networkDeviceID, addressHighByte, addressLowByte, newDeviceId, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Sets the transmitter on duration of the network device
     *
     * @param apiKey               api key for the connection
     * @param iNetworkMasterAdrHi  network master address high byte
     * @param iNetworkMasterAdrLo  network master address low byte
     * @param reg                  registration number
     * @param keepOpen             keep the connection open
     * @param retryCount           number of retrys for the publish connection
     * @return The on duration of the network master
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static int setTransmitterOnDuration(int apiKey, int iNetworkMasterAdrHi, int iNetworkMasterAdrLo, int reg, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // Returns the int the connection reports. The reg value is forwarded unchanged on every
        // attempt.
        try {
            return NetMasterConnection.getInstance().setTransmitterOnDuration(apiKey, iNetworkMasterAdrHi, iNetworkMasterAdrLo, reg, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return setTransmitterOnDuration(apiKey, iNetworkMasterAdrHi, iNetworkMasterAdrLo, reg, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the current GSM state, if the network device has an GSM module
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the GSM state
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static int[] getGsmState(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // This method carries no @Nullable annotation. The array from the connection is returned
        // without further checks.
        try {
            return NetMasterConnection.getInstance().getGsmState(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getGsmState(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * reads data from the FLASH(data from a network device)
     *
     * @param apiKey           api key for the connection
     * @param type             file type
     * @param code             file code
     * @param version          file version
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return the data from the file as byte array, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static byte[] readFlash(int apiKey, int type, int code, int version, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // As in readEeProm, the fixed 50 is passed on every attempt and is not exposed to
            // callers. type, code and version are forwarded unchanged.
            return NetMasterConnection.getInstance().readFlash(apiKey, type, code, version, 50, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return readFlash(apiKey, type, code, version, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the GSM command state of the network device
     *
     * @param apiKey           api key for the connection
     * @param retryCount       number of retrys for the publish connection
     * @return the GSM command state, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static byte[] getGsmCommandState(int apiKey, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // A null result is passed back without a retry.
            return NetMasterConnection.getInstance().getGsmCommandState(apiKey);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getGsmCommandState(apiKey, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Turn the GSM module on or off
     *
     * @param apiKey           api key for the connection
     * @param onOff            on = true, off = false
     * @param retryCount       number of retrys for the publish connection
     * @return true, if the GSM module was turned on or off
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setGsmModuleState(int apiKey, boolean onOff, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // A retry sends the same onOff value, so repeated attempts request the same state.
            return NetMasterConnection.getInstance().setGsmModuleState(apiKey, onOff);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return setGsmModuleState(apiKey, onOff, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * returns the current Sim Card handling
     *
     * @param apiKey           api key for the connection
     * @param onOff            on = true, off = false
     * @param retryCount       number of retrys for the publish connection
     * @return the pin state, otherwise null
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    @Nullable
    public static PinState getPinState(int apiKey, boolean onOff, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // onOff is forwarded to the connection even though this call reads the state. A null
            // PinState is returned without a retry.
            return NetMasterConnection.getInstance().getPinState(apiKey, onOff);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return getPinState(apiKey, onOff, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Sets the PUK
     *
     * @param apiKey           api key for the connection
     * @param currentPin       current pin
     * @param newPin           new pin
     * @param retryCount       number of retrys for the publish connection
     * @return the result code of the network device
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static int setPUK(int apiKey, @NonNull String currentPin, @NonNull String newPin, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        // The @NonNull annotations are not enforced at run time. A retry resends both PIN strings,
        // and the int result code is returned unchanged.
        try {
            return NetMasterConnection.getInstance().setPUK(apiKey, currentPin, newPin);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return setPUK(apiKey, currentPin, newPin, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Sets an AES key for the network device
     *
     * @param apiKey           api key for the connection
     * @param aesKeyToSet      AES key as byte array
     * @param retryCount       number of retrys for the publish connection
     * @return true, if the AES key was set on the network device
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean setAesKey(int apiKey, @NonNull byte[] aesKeyToSet, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // The same array reference is passed on every attempt. Its length is not checked here.
            return NetMasterConnection.getInstance().setAesKey(apiKey, aesKeyToSet);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return setAesKey(apiKey, aesKeyToSet, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    /**
     * Saves the current Parameter in Flash
     *
     * @param apiKey           api key for the connection
     * @param code             parameter code
     * @param keepOpen         keep the port open after the write process, if it is true
     * @param retryCount       number of retrys for the publish connection
     * @return true, if the parameter are stored in flash on the network device
     * @throws WrongFormatException   can be thrown, if the input has a wrong format
     * @throws WrongCommandException  can be thrown, if the command was the wrong one
     * @throws CommunicationException can be thrown, if there is a communication problem
     * @throws WrongChecksumException can be thrown, if the result checksum is wrong
     * @throws EmptyResultException   can be thrown, if the result is empty
     */
    public static boolean saveParameterInFlash(int apiKey, int code, boolean keepOpen, int retryCount) throws WrongFormatException, WrongCommandException, CommunicationException, WrongChecksumException, EmptyResultException {
        try {
            // The parameter code and keepOpen are forwarded unchanged on every attempt. The
            // boolean from the connection is returned as is.
            return NetMasterConnection.getInstance().saveParameterInFlash(apiKey, code, keepOpen);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0) {
                return saveParameterInFlash(apiKey, code, keepOpen, retryCount - 1);
            } else {
                throw e;
            }
        }
    }
}
