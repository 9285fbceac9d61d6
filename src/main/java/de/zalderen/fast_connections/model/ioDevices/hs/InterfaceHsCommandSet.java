package de.zalderen.fast_connections.model.ioDevices.hs;

/**
 * In dieser Klasse werden alle Kommandos für den HS Logger angegeben.
 */

public interface InterfaceHsCommandSet {
    /**
     * Nachrichtencode um die Verbindung zu testen.
     */
    byte PING_LOGGER = -55;
    //Kommandos zum setzen, zurücksetzten und lesen der Logger
    byte SEARCH_FORE_UNKNOWN_LOGGER = -46;
    /**
     * Codes are signed Java bytes. As unsigned values, -46 is 0xD2 (256 - 46 = 210) and -45 is
     * 0xD3.
     */
    byte STOP_SEARCH_FORE_UNKNOWN_LOGGER = -45;
    /**
     * In most set/get pairs the get code is one above the set code, as with -35 and -34 for the
     * LoRa MAC ID.
     */
    byte ERASE_EEPROM = (-16);
    byte READ_EEPROM = (-15);
    byte SAVE_DATE_TIME_TO_EEPROM = (-10);
    byte READ_BYTE_FROM_FLASH = (-12);
    byte WRITE_BYTE_FROM_FLASH = (-11);
    byte SET_NEW_LOGGER_NETWORK_NUMBER = (-23);
    byte GET_SUMMER_TIME_ZONE = (-28);
    byte SET_SUMMER_TIME_ZONE = (-29);
    /**
     * Nachrichtencode um az Sendezeiten zu setzen.
     */
    byte SET_ONLINE_TIMES = (-54);
    /**
     * Nachrichtencode um az Sendezeiten vom Logger zu erfragen.
     */
    byte GET_ONLINE_TIMES = (-53);
    /**
     * Nachrichtencode um LoRa Sendezeiten zu setzen.
     */
    byte SET_LORA_ONLINE_TIMES = (-52);
    /**
     * Nachrichtencode um LoRa Sendezeitien zu lesen.
     */
    byte GET_LORA_ONLINE_TIMES = (-51);
    /**
     * Nachrichtencode um die aktuelle Systemzeit im Lognger zu setzen.
     */
    byte SET_LOGGER_TIME = (-50);
    /**
     * Nachrichtencode um Systeminformationen anzufordern.
     */
    byte GET_SYSTEM_INFO = (-49);
    /**
     * Nachrichtencode um erweiterte Systeminformationen anzufordern.
     */
    byte GET_ADDITIONAL_SYSTEM_INFO = (-24);
    /**
     * Nachrichtencodes um den Sendestatus zu setzen und zu lesen.
     */
    byte SET_SENDING_STATE = (-22);
    byte GET_SENDING_STATE = (-21);
    /**
     * All codes here are distinct and fill -55 to -19 and -16 to -9 with no gaps; -18 and -17 are
     * not assigned.
     */
    byte SET_LORA_MAC_ID = (-35);
    byte GET_LORA_MAC_ID = (-34);
    byte SET_LORA_NETWORK_SESSION_KEY = (-31);
    byte GET_LORA_NETWORK_SESSION_KEY = (-30);
    byte SET_LORA_APPLICATION_ID = (-33);
    byte GET_LORA_APPLICATION_ID = (-32);
    byte SET_LORA_UPLINK_FRAME_COUNTER = (-27);
    byte GET_LORA_UPLINK_FRAME_COUNTER = (-26);
    byte START_LORA_SENDING_TEST = (-25);
    byte SET_MAGNET_ON_TIME = (-20);
    byte GET_MAGNET_ON_TIME = (-19);
    byte SET_MODEM_SPEED = (-36);
    byte START_AZ_SCAN_FOR_RSSI = (-9);
    // Weckruf am Logger
    byte START_WAKEUP_CALL_ON_LOGGER = (-44);
    byte STOP_WAKEUP_CALL_ON_LOGGER = (-43);
    // Firmwareupdate
    byte START_FIRMWARE_UPDATE = (-38);
    byte SET_FIRMWARE_PACKAGE = (-40);
    byte GET_FIRMWARE_PACKAGE_CRC = (-39);
    // Loggereinstellungen
    byte GET_LOGGER_MEASUREMENT_PARAMETER = (-47);
    byte SET_LOGGER_MEASUREMENT_PARAMETER = (-48);
    // ************** Abfragen Eventdatenpakete Loggerinformationen **************************
    byte GET_LOG_FILE_PACKAGE = (-13);
    byte GET_LOGGER_LOG_FILE_INFORMATION = (-14);
    // ***************************** Testmessung **********************
    byte START_TEST_MEASURING = (-42);
    byte GET_TEST_MEASURING_ITEM = (-41);
    byte FLASH_LED = (-37);
}
