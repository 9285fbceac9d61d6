/*
 * Builds an account record that names a device, a host and the server scripts to call, from either
 * a JSON object or a positional list of strings, and writes it back to JSON. Every factory returns
 * null instead of throwing when input is missing or malformed. All of them end in the private
 * constructor. It derives the wave, district and logger script names from networkConnectionCoding
 * and stamps lastChangeDate with the current time. Those derived names are never serialized, so
 * reading the JSON back re-derives them from the stored coding.
 */
package de.zalderen.fast_connections.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterCloudAccount {

    public static final String NO_GROUP = "NO_GROUP";

    /**
     * It is necessary to know what kind of data format we have to use.
     * One format is to pack the data with AES.
     */
    public static final String DEFAULT_AES_INSERT_DATA_AZAOD_SCRIPT = "insertDataAZAOAD_V2_AES";
    /**
     * Together with the insert script above, these two names are hard-coded into accounts built
     * from the numeric-first list layout, whatever coding is passed in.
     */
    public static final String DEFAULT_AES_VALIDATE_CONNECTION_SCRIPT = "validateConnection_AES";

    /**
     * Each of the following pairs has an old and an AES name; the constructor picks one name of
     * every pair depending on whether the coding equals 68.
     */
    public static final String DEFAULT_DOWNLOAD_LOGGER_SCRIPT_FOR_OLD_VERSION = "getLoggerInfosAZAOAD";
    public static final String DEFAULT_DOWNLOAD_LOGGER_SCRIPT_FOR_AES_VERSION = "getLoggerInfosAZAOAD_AES";
    public static final String DEFAULT_DOWNLOAD_DISTRICTS_SCRIPT_FOR_OLD_VERSION = "getDistrictInfosAZAOAD";
    public static final String DEFAULT_DOWNLOAD_DISTRICTS_SCRIPT_FOR_AES_VERSION = "getDistrictInfosAZAOAD_AES";

    public static final String DEFAULT_WAVE_INFO_SCRIPT_FOR_OLD_VERSION = "insertLoggerNoiseData";
    public static final String DEFAULT_WAVE_INFO_SCRIPT_FOR_AES_VERSION = "insertLoggerNoiseData_AES";

    public static final String DEFAULT_WAVE_DATA_SCRIPT_FOR_OLD_VERSION = "insertLoggerNoiseWave";
    public static final String DEFAULT_WAVE_DATA_SCRIPT_FOR_AES_VERSION = "insertLoggerNoiseWave_AES";

    /**
     * Some AES functions to read and set the backup status in the database
     */
    public static final String DEFAULT_AES_WATERNET_BACKUP_SCRIPT = "waterNetSetBackup";
    public static final String DEFAULT_AES_WATERNET_BACKUP_SCRIPT_V2 = "waterNetSetBackup_V2_AES";
    public static final String DEFAULT_AES_WATERNET_GET_RESTOR_LIST_SCRIPT = "waterNetGetRestoreList";
    public static final String DEFAULT_AES_WATERNET_GET_RESTOR_LIST_SCRIPT_V2 = "waterNetGetRestoreList_V2_AES";
    public static final String DEFAULT_AES_WATERNET_GET_RESTOR_FILE_SCRIPT = "waterNetGetRestoreFile";
    public static final String DEFAULT_AES_WATERNET_STORED_IMAGES = "waterNetStoredImages_AES";
    public static final String DEFAULT_AES_WATERNET_INSERT_IMAGE = "waterNetInsertImage_AES";
    public static final String DEFAULT_AES_WATERNET_READ_IMAGE = "waterNetReadImage_AES";

    /**
     * Some function to get and set the status between GPRS
     * network and website.
     */
    public static final String DEFAULT_GPRS_NETWORK_AZ_SCRIPT = "insertAZRawData.php";
    /**
     * Unlike the other script constants, these names carry a .php extension.
     */
    public static final String DEFAULT_GPRS_NETWORK_GET_NETWORK_SETTINGS_SCRIPT = "getNetworkSettingsForUser.php";
    public static final String DEFAULT_GPRS_NETWORK_SET_NETWORK_SETTINGS_SCRIPT = "setNetworkSettingsForUser.php";
    public static final String DEFAULT_GPRS_NETWORK_STATUS_SCRIPT = "setNetworkStatusInfo.php";

    /**
     * The keys for the JSON object.
     */
    public static final String JSON_KEY_DEVICE_ID = "JSON_KEY_DEVICE_ID";
    public static final String JSON_KEY_DEVICE_NAME = "JSON_KEY_DEVICE_NAME";
    public static final String JSON_KEY_HOST_IP = "JSON_KEY_HOST_IP";
    public static final String JSON_KEY_HOST_NAME = "JSON_KEY_HOST_NAME";
    public static final String JSON_KEY_HOST_PATH = "JSON_KEY_HOST_PATH";
    public static final String JSON_KEY_INSERT_SCRIPT = "JSON_KEY_INSERT_SCRIPT";
    public static final String JSON_KEY_SUPERUSER_ID = "JSON_KEY_SUPERUSER_ID";
    public static final String JSON_KEY_USER_ID = "JSON_KEY_USER_ID";
    public static final String JSON_KEY_VALIDATE_SCRIPT = "JSON_KEY_VALIDATE_SCRIPT";
    /**
     * The JSON key strings equal their constant names. toJsonObject writes all of these keys, but
     * getWaterCloudAccountFromJSON never reads LAST_CHANGE_DATE.
     */
    public static final String JSON_KEY_LAST_CHANGE_DATE = "JSON_KEY_LAST_CHANGE_DATE";
    public static final String JSON_KEY_LAST_NETWORK_CONNECTION_CODING = "JSON_KEY_LAST_NETWORK_CONNECTION_CODING";

    private String deviceID, deviceName, hostName, hostPath, hostIP, insertScript, testScript;
    /**
     * Derived in the constructor from networkConnectionCoding; no setter exists and toJsonObject
     * does not write them.
     */
    private String waveInfoScript, waveDataScript, districtDownloadScript, loggerDownloadScript;
    private int networkConnectionCoding;
    /**
     * Milliseconds since the epoch at construction time, not a value taken from any input.
     */
    private long lastChangeDate;
    private int superUserID, userID;

    /**
     * A static constructor.
     *
     * @param jsonObject The JSON object from which we want to extract the values.
     * @return A WaterCloudAccount if the JSONObject contains every value.
     * Otherwise null.
     */
    public static WaterCloudAccount getWaterCloudAccountFromJSON(JSONObject jsonObject) {

        // A null object yields null rather than an exception.
        if (jsonObject != null) {

            String deviceID, deviceName, hostIP, hostName, hostPath, insertScript, testScript;
            int networkConnectionCoding, superUserID, userID;

            // getString and getInt throw JSONException when a key is absent or its value cannot be
            // converted. The catch turns that into null, so one missing required key rejects the
            // whole object. org.json's getInt also accepts numeric strings, so "5" reads as 5.
            try {
                /*
                  Extract the information from the JSON Object.
                     */

                deviceID = jsonObject.getString(JSON_KEY_DEVICE_ID);
                deviceName = jsonObject.getString(JSON_KEY_DEVICE_NAME);
                hostIP = jsonObject.getString(JSON_KEY_HOST_IP);
                hostName = jsonObject.getString(JSON_KEY_HOST_NAME);
                hostPath = jsonObject.getString(JSON_KEY_HOST_PATH);
                insertScript = jsonObject.getString(JSON_KEY_INSERT_SCRIPT);
                superUserID = jsonObject.getInt(JSON_KEY_SUPERUSER_ID);
                userID = jsonObject.getInt(JSON_KEY_USER_ID);
                testScript = jsonObject.getString(JSON_KEY_VALIDATE_SCRIPT);

                // The coding is optional; fall back to the default coding when it is missing.
                if (!jsonObject.isNull(JSON_KEY_LAST_NETWORK_CONNECTION_CODING)) {
                    networkConnectionCoding = jsonObject.getInt(JSON_KEY_LAST_NETWORK_CONNECTION_CODING);
                } else {
                    networkConnectionCoding = 17;
                }

                // and return everything.
                return new WaterCloudAccount(superUserID, userID, deviceID, deviceName, hostName,
                        hostPath, hostIP, insertScript, testScript, networkConnectionCoding);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only the first element picks the layout. A null list or one with fewer than six elements
     * returns null before either layout reader runs.
     */
    public static WaterCloudAccount getWaterCloudAccountFromArrayList(String deviceName, ArrayList<String> elements, int networkConnectionCoding) {

        if (elements != null && elements.size() >= 6) {

            try {
                // A numeric first element marks the newer list layout.
                if (Utility.isInteger(elements.get(0))) {
                    return getWaterCloudAccountVersionOne(deviceName, elements, networkConnectionCoding);
                } else {
                    return getWaterCloudAccountVersionZero(deviceName, elements, networkConnectionCoding);
                }

            } catch (Exception e) {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * The older layout is device ID, super user ID, user ID, insert script, test script, host
     * path, host name, host IP. A list of six or seven elements passes the caller's check but
     * returns null here.
     */
    private static WaterCloudAccount getWaterCloudAccountVersionZero(String deviceName, ArrayList<String> elements, int networkConnectionCoding) {

        String deviceID, hostIP, hostName, hostPath, insertScript, testScript;
        int superUserID, userID;

        try {
            if (elements.size() >= 8) {
                deviceID = elements.get(0);
                // A non-numeric ID makes parseInt throw NumberFormatException, which the catch
                // below turns into null.
                superUserID = Integer.parseInt(elements.get(1));
                userID = Integer.parseInt(elements.get(2));
                insertScript = elements.get(3);
                testScript = elements.get(4);
                hostPath = elements.get(5);
                hostName = elements.get(6);
                hostIP = elements.get(7);

                return new WaterCloudAccount(superUserID, userID, deviceID, deviceName, hostName,
                        hostPath, hostIP, insertScript, testScript, networkConnectionCoding);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * In the numeric-first layout, index 0 is only the layout marker and is not stored. Indexes 1
     * to 5 hold device ID, super user ID, user ID, host path and host name. Any further elements
     * are ignored.
     */
    private static WaterCloudAccount getWaterCloudAccountVersionOne(String deviceName, ArrayList<String> elements, int networkConnectionCoding) {
        String deviceID, hostIP, hostName, hostPath;

        try {
            if (elements.size() >= 6) {

                deviceID = elements.get(1);
                int superUserID = Integer.parseInt(elements.get(2));
                int userID = Integer.parseInt(elements.get(3));
                hostPath = elements.get(4);
                hostName = elements.get(5);
                // The host IP is a fixed literal here, not read from the list.
                hostIP = "127.0.0.0";

                // This layout always uses the AES insert and validate scripts.
                return new WaterCloudAccount(superUserID, userID, deviceID, deviceName, hostName,
                        hostPath, hostIP, DEFAULT_AES_INSERT_DATA_AZAOD_SCRIPT,
                        DEFAULT_AES_VALIDATE_CONNECTION_SCRIPT, networkConnectionCoding);

            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * The private Constructor
     */
    private WaterCloudAccount(int superUserID, int userID, String deviceID, String deviceName, String hostName, String hostPath, String hostIP, String insertScript, String testScript, int networkConnectionCoding) {
        // Values are stored without null checks. deviceName reaches here unchecked from the list
        // factories, so it may be null.
        this.superUserID = superUserID;
        this.userID = userID;
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.hostName = hostName;
        this.hostPath = hostPath;
        this.hostIP = hostIP;
        this.insertScript = insertScript;
        this.testScript = testScript;
        this.networkConnectionCoding = networkConnectionCoding;

        // Coding 68 selects the AES variants of the scripts.
        if (this.networkConnectionCoding == 68) {
            this.waveInfoScript = DEFAULT_WAVE_INFO_SCRIPT_FOR_AES_VERSION;
            this.waveDataScript = DEFAULT_WAVE_DATA_SCRIPT_FOR_AES_VERSION;
            this.districtDownloadScript = DEFAULT_DOWNLOAD_DISTRICTS_SCRIPT_FOR_AES_VERSION;
            this.loggerDownloadScript = DEFAULT_DOWNLOAD_LOGGER_SCRIPT_FOR_AES_VERSION;
        } else {
            // Any other coding, including the JSON fallback 17 or a value passed to the list
            // factory, gets the old-version names. For example, 67 or 69 both land here.
            this.waveInfoScript = DEFAULT_WAVE_INFO_SCRIPT_FOR_OLD_VERSION;
            this.waveDataScript = DEFAULT_WAVE_DATA_SCRIPT_FOR_OLD_VERSION;
            this.districtDownloadScript = DEFAULT_DOWNLOAD_DISTRICTS_SCRIPT_FOR_OLD_VERSION;
            this.loggerDownloadScript = DEFAULT_DOWNLOAD_LOGGER_SCRIPT_FOR_OLD_VERSION;
        }

        // Because the time is taken here, every factory call gets a fresh value. An account read
        // back from its own JSON does not keep the earlier timestamp.
        this.lastChangeDate = System.currentTimeMillis();
    }

    /**
     * Simple getter functions
     */

    public int getSuperUserID() {
        return superUserID;
    }

    public int getUserID() {
        return userID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostPath() {
        return hostPath;
    }

    public String getHostIP() {
        return hostIP;
    }

    public String getInsertScript() {
        return insertScript;
    }

    public String getTestScript() {
        return testScript;
    }

    public long getLastChangeDate() {
        return lastChangeDate;
    }

    public String getWaveInfoScript() {
        return waveInfoScript;
    }

    public String getWaveDataScript() {
        return waveDataScript;
    }

    public int getNetworkConnectionCoding() {
        return networkConnectionCoding;
    }

    public String getDistrictDownloadScript() {
        return districtDownloadScript;
    }

    public String getLoggerDownloadScript() {
        return loggerDownloadScript;
    }

    @Override
    public String toString() {
        // Unlike toJsonObject, this text includes the four derived script names.
        return "WaterCloudAccount{" + "deviceID='" + deviceID + '\'' + ", superUserID=" + superUserID + ", userID=" + userID + ", deviceName='" + deviceName + '\'' + ", hostName='" + hostName + '\'' + ", hostPath='" + hostPath + '\'' + ", hostIP='" + hostIP + '\'' + ", insertScript='" + insertScript + '\'' + ", testScript='" + testScript + '\'' + ", lastChangeDate=" + lastChangeDate + ", waveInfoScript='" + waveInfoScript + '\'' + ", waveDataScript='" + waveDataScript + '\'' + ", districtDownloadScript='" + districtDownloadScript + '\'' + ", loggerDownloadScript='" + loggerDownloadScript + '\'' + ", networkConnectionCoding=" + networkConnectionCoding + '}';
    }

    /**
     * Returns this object as a JSON object.
     *
     * @return The object as a JSON object or null.
     */
    public JSONObject toJsonObject() {
        // org.json's put with a null value removes the key instead of storing it. A null field
        // therefore leaves its key out, and getWaterCloudAccountFromJSON would then reject the
        // result.
        JSONObject account = new JSONObject();

        try {
            account.put(JSON_KEY_DEVICE_ID, deviceID);
            account.put(JSON_KEY_DEVICE_NAME, deviceName);
            account.put(JSON_KEY_HOST_IP, hostIP);
            account.put(JSON_KEY_HOST_NAME, hostName);
            account.put(JSON_KEY_HOST_PATH, hostPath);
            account.put(JSON_KEY_INSERT_SCRIPT, insertScript);
            // Written for the reader's benefit only; the JSON factory ignores it and the
            // constructor sets a new time.
            account.put(JSON_KEY_LAST_CHANGE_DATE, lastChangeDate);
            account.put(JSON_KEY_SUPERUSER_ID, superUserID);
            account.put(JSON_KEY_USER_ID, userID);
            account.put(JSON_KEY_VALIDATE_SCRIPT, testScript);
            // Storing the coding lets a later getWaterCloudAccountFromJSON make the same AES or
            // old-script choice. If 68 is written, 68 is read back and the AES names are rebuilt.
            account.put(JSON_KEY_LAST_NETWORK_CONNECTION_CODING, networkConnectionCoding);
            return account;
        } catch (JSONException e) {
            return null;
        }
    }
}
