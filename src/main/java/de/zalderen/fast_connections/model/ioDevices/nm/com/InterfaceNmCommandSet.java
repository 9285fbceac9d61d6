package de.zalderen.fast_connections.model.ioDevices.nm.com;

/**
 * This file holds all command codes for communication with devices of the series nm.
 */
public interface InterfaceNmCommandSet {
    /**
     * Gets the ping.
     * Send: GET_PING
     * Identifier: 0x02
     * Answer:
     * Byte 0: GET_PING_Ok_NOk =>> Ok: 0x55; not Ok: 0xAA
     * Example: data from nm: 0x55
     */
    byte GET_PING = 0x02;

    /**
     * Gets the az data.
     * Send: GET_AZ_DATA
     * Identifier: 0x04
     * Answer:
     * Byte 0..3: unsigned long SerialNumber of AZ
     * Byte 4..7: unsigned long CreateDateTime in Unix DateTime, in UTC (not local time!)
     * Byte 8..11: unsigned long ValidFrom in Unix DateTime, in UTC (not local time!)
     * Byte 12..15: unsigned long ValidTill in Unix DateTime, in UTC (not local time!)
     * Byte 16: unsigned char VersionMajor
     * Byte 17: unsigned char VersionMinor
     * Byte 18: unsigned char Valid >> Ok: 0x55 valid; Dis-allow: 0xAA invalid
     * Byte 19: unsigned char Lock
     * Byte 20: unsigned char ConnectionMode >> TCP 0x01, SMS 0x02, Disconnected 0x03
     * Byte 21: unsigned char SignalQuality
     * Byte 22: unsigned char PowerOn >> On 0x55, Off 0xAA
     * Byte 23: unsigned char BitrateIndex
     * byte 24..39: unsigned char ModemName[16]
     * byte 40..53: unsigned char DeviceName[14]
     * byte 54: unsigned char Status
     * byte 55..56: unsigned int DeviceCount
     * byte 57: unsigned int CurrentServer
     */
    byte GET_AZ_DATA = 0x04;

    /**
     * Makes the az scan list.
     * Send: MAKE_AZ_SCAN_LIST
     * Identifier: 0x05
     * Answer: irrelevant
     */
    byte MAKE_AZ_SCAN_LIST = 0x05;

    /**
     * Sets the free az serial numbers.
     * Send: SET_FREE_AZ_SERIAL_NUMBERS
     * Identifier: 0x06
     * Byte 0..3: unsigned long SerialNumber1
     * Byte 4..7: unsigned long SerialNumber2
     * Byte 8..11: unsigned long SerialNumber3
     * Byte 12..15: unsigned long SerialNumber4
     * Byte 16..19: unsigned long SerialNumber5
     * Byte 20..23: unsigned long SerialNumber6
     * Byte 24..27: unsigned long SerialNumber7
     * Byte 28..31: unsigned long SerialNumber8
     * ...
     * Byte 60..63: unsigned long SerialNumber16
     * Answer: irrelevant
     */
    byte SET_FREE_AZ_SERIAL_NUMBERS = 0x06;

    /**
     * Gets the free az serial numbers.
     * Send: GET_FREE_AZ_SERIAL_NUMBERS
     * Identifier = 0x07
     * Answer:
     * Byte 0..3: unsigned long SerialNumber1
     * Byte 4..7: unsigned long SerialNumber2
     * Byte 8..11: unsigned long SerialNumber3
     * Byte 12..15: unsigned long SerialNumber4
     * Byte 16..19: unsigned long SerialNumber5
     * Byte 20..23: unsigned long SerialNumber6
     * Byte 24..27: unsigned long SerialNumber7
     * Byte 28..31: unsigned long SerialNumber8
     * ...
     * Byte 60..63: unsigned long SerialNumber16
     */
    byte GET_FREE_AZ_SERIAL_NUMBERS = 0x07;

    /**
     * Sets the az transmission times.
     * Send: SET_AZ_TRANSMISSION_TIMES
     * Identifier: 0x09
     * Byte 0..3: unsigned long DateTimeUnixCycl1
     * Byte 4..7: unsigned long DateTimeUnixCycl2
     * Byte 8..11: unsigned long DateTimeUnixCycl3
     * Byte 12..15: unsigned long DateTimeUnixCycl4
     * Byte 16..19: unsigned long DateTimeUnixCycl5
     * ...
     * Byte 36..39: unsigned long DateTimeUnixCycl10
     * Answer: irrelevant
     */
    byte SET_AZ_TRANSMISSION_TIMES = 0x09;

    /**
     * Gets the az transmission times.
     * Send: GET_AZ_TRANSMISSION_TIMES
     * Identifier: 0x0A
     * Answer:
     * Byte 0..3: unsigned long DateTimeUnixCycl1
     * Byte 4..7: unsigned long DateTimeUnixCycl2
     * Byte 8..11: unsigned long DateTimeUnixCycl3
     * Byte 12..15: unsigned long DateTimeUnixCycl4
     * Byte 16..19: unsigned long DateTimeUnixCycl5
     * ...
     * Byte 36..39: unsigned long DateTimeUnixCycl10
     */
    byte GET_AZ_TRANSMISSION_TIMES = 0x0A;

    /**
     * Sets the online times to nm.
     * Send: SET_ONLINE_TIMES_TO_NM
     * Identifier: 0x18
     * Byte 0: unsigned char Hour
     * Byte 1: unsigned char Minute
     * Byte 2: unsigned char Second
     * Byte 3: unsigned char Day
     * Byte 4: unsigned char Month
     * Byte 5: unsigned char Year
     * Byte 6..7: integer TotalMinutes
     */
    byte SET_ONLINE_TIMES_TO_NM = 0x18;

    /**
     * Reads the az logger from nm.
     * Send: READ_AZ_LOGGER_FROM_NM
     * Identifier: 0x17
     * Answer:
     * Byte 0..3: integer AzTimeOut
     * Byte 4..7: unsigned long AzSerialNumber
     * Byte 8..11: unsigned long DateTime
     * the pattern Byte 0..11 will be repeated for every timeout and serial number
     */
    byte READ_AZ_LOGGER_FROM_NM = 0x17;

    /**
     * Sets the online times.
     * Send: SET_ONLINE_TIMES
     * Identifier: 0x0B
     * Byte 0: unsigned char Bool; true = with reconnect, false = no reconnect
     * Byte 1..4: DateTime Time1
     * Byte 5..8: DateTime Time2
     * Byte 9..12: DateTime Time3
     * Byte 13..16: DateTime Time4
     * Answer:
     * Byte 0: unsigned char Bool; true or false
     */
    byte SET_ONLINE_TIMES = 0x0B;

    /**
     * Gets the online times from nm.
     * Send: GET_ONLINE_TIMES_FROM_NM
     * Identifier: 0x19
     * Answer:
     * Byte 0: unsigned char Hour
     * Byte 1: unsigned char Minute
     * Byte 2: unsigned char Second
     * Byte 3: unsigned char Day
     * Byte 4: unsigned char Month
     * Byte 5: unsigned char Year
     * Byte 6..7: integer TotalMinutes
     */
    byte GET_ONLINE_TIMES_FROM_NM = 0x19;

    /**
     * Gets the online times.
     * Send: GET_ONLINE_TIMES
     * Identifier: 0x0C
     * Answer:
     * Byte 0..3: DateTime Time1
     * Byte 4..7: DateTime Time2
     * Byte 8..11: DateTime Time3
     * Byte 12..15: DateTime Time4
     * byte 16: unsigned char reconnet
     * definition of DateTime:
     * unsigned character ms1000, minute, hour, day, month, year
     */
    byte GET_ONLINE_TIMES = 0x0C;

    /**
     * Sets the routing table.
     * Send: SET_ROUTING_TABLE
     * Identifier: 0x0D
     * Byte 0..1: integer Address of Routing table {offset}
     * Byte 2: unsigned char Ok; 0x55 save was ok; 0xAA write error
     */
    byte SET_ROUTING_TABLE = 0x0D;

    /**
     * Gets the routing table.
     * Send: GET_ROUTING_TABLE
     * Identifier: 0x0E
     * Answer:
     * Byte 0..1: integer Address of Routing table {offset}
     * Byte 2..17: unsigned char Table
     * Byte 18..19: unsigned int package count of EEPROM page
     * Byte 20..21: unsigned int page offset of EEPROM page
     */
    byte GET_ROUTING_TABLE = 0x0E;

    /**
     * Sets the repeater station id.
     * Send: SET_REPEATER_STATION_ID
     * Identifier: 0x0F
     * Byte 0: unsigned char buffer
     * Answer:
     * Byte 0..1: integer Address of Repeater Station ID {offset}
     * Byte 2: unsigned char Ok; 0x55 save was ok; 0xAA write error
     */
    byte SET_REPEATER_STATION_ID = 0x0F;

    /**
     * Gets the state.
     * Send: GET_STATE
     * Identifier: 0x11
     * Answer:
     * Byte 0: unsigned char Connection mode:
     * 0x01 = network - device
     * 0x02 = internet TCP
     * 0x03 = internet SMS
     * 0x04 = Local Idle;
     * 0x05 = Local Scan
     * 0x06 = Local Test
     * 0x07 = Consis Test
     * 0x08 = Disconnected
     * 0x09 = RF Test
     * 0x0A = GPS Test
     * Byte 1: unsigned char PowerOnDevice
     * Byte 2: unsigned char Signalquality
     * Byte 3: unsigned char last error; write with External
     * Byte 4: unsigned char Consis Scan List state
     * 0x04 = Idle;
     * 0x05 = Scan
     * Byte 5: unsigned char Operative Status
     */
    byte GET_STATE = 0x11;

    /**
     * Reads the flash.
     * Send: READ_FLASH
     * Identifier: 0x12
     * Answer:
     * Byte (0..n) : unsigned char Data
     */
    byte READ_FLASH = 0x12;

    /**
     * Sets the factory settings.
     * Send: SET_FACTORY_SETTINGS
     * Identifier: 0x13
     */
    byte SET_FACTORY_SETTINGS = 0x13;

    /**
     * Sets the time.
     * Send: SET_TIME
     * Identifier: 0x10
     * Byte 0..3: DateTime Interval for transmission of Online times
     * Answer:
     * Byte 0: unsigned char Ok; 0x55 save was ok; 0xAA write error
     * definition of DateTime:
     * unsigned character ms1000, minute, hour, day, month, year
     */
    byte SET_TIME = 0x10;

    /**
     * Saves the rs routing table in the nm.
     * Send: SAVE_RS_ROUTING_TABLE_IN_NM
     * Identifier: 0x14
     */
    byte SAVE_RS_ROUTING_TABLE_IN_NM = 0x14;

    /**
     * Sends the rs routing table from the nm.
     * Send: SEND_RS_ROUTING_TABLE_FROM_NM
     * Identifier: 0x15
     */
    byte SEND_RS_ROUTING_TABLE_FROM_NM = 0x15;

    /**
     * Saves the az logger from rs.
     * Send: SAVE_AZ_LOGGER_FROM_RS
     * Identifier: 0x16
     * Byte 0..3: unsigned long AZSerialnumber
     * Byte 4..7: unsigned long Timeout off this AZ
     */
    byte SAVE_AZ_LOGGER_FROM_RS = 0x16;

    /**
     * Sets the rs id list.
     * Send: SET_RS_ID_LIST
     * Identifier: 0x1A
     * Byte 0..3: unsigned long Rs Serial Number {offset}
     * RS 32-bit Serial Number = 0 -> nothing to repeat
     */
    byte SET_RS_ID_LIST = 0x1A;

    /**
     * Gets the rs id list.
     * Send: GET_RS_ID_LIST
     * Identifier: 0x1b
     * Answer:
     * Byte 0..3: unsigned long Rs Serial Number {offset}
     * RS 32-bit Serial Number = 0 -> nothing to repeat
     * Byte 4..5 unsigned long Seed for EnOCon communication
     */
    byte GET_RS_ID_LIST = 0x1b;

    /**
     * Sets the network id to nm.
     * Send: SET_NETWORK_ID_TO_NM
     * Identifier: 0x1c
     * Byte 0..3: unsigned long Repeater Station DeviceID
     */
    byte SET_NETWORK_ID_TO_NM = 0x1c;

    /**
     * Gets the network state from nm.
     * Send: GET_NETWORK_STATE_FROM_NM
     * Identifier: 0x1d
     * Answer:
     * Byte 0..3: unsigned long[] Network ID
     * Byte 4..7: unsigned long[] Network NAME
     * Byte 8: signed char Signal Quality
     */
    byte GET_NETWORK_STATE_FROM_NM = 0x1d;

    /**
     * Sets the rs state to nm.
     * Send: SET_RS_STATE_TO_NM
     * Identifier: 0x1e
     * Byte 0: unsigned char RSState
     * Answer:
     * Byte 0: unsigned char ErrorCode:
     * 0x00 list is empty
     * 0x01 standard state ok
     * 0x02 devices in list are available
     */
    byte SET_RS_STATE_TO_NM = 0x1e;

    /**
     * Initializes the rs.
     * Send: INIT_RS
     * Identifier: 0x1F
     * Byte 0: unsigned char List index
     * Answer:
     * Byte 0..3: unsigned char List index or 0 if there are no devices
     * Byte 4..7: unsigned long RS Serial number
     * If devices in the list are not available, NetMaster sends InitRS - in the byte 0..3 index on the available member.
     */
    byte INIT_RS = 0x1F;

    /**
     * Tests the az reception.
     * Send: TEST_AZ_RECEIVING
     * Identifier: 0x20
     * Byte 0..3: unsigned long AZ Serial number
     * Answer:
     * Byte 0..3: unsigned char Signal strength
     * Byte 4: unsigned char Taskdevicetime
     */
    byte TEST_AZ_RECEIVING = 0x20;

    /**
     * Tests az data from rs.
     * Send: TEST_AZ_DATA_FROM_RS
     * Identifier: 0x21
     * Byte 0..n: AZ data request
     * Answer:
     * Byte 0..29: AZ data answer
     */
    byte TEST_AZ_DATA_FROM_RS = 0x21;

    /**
     * Resets the routing table from rs.
     * Send: RESET_ROUTING_TABLE_FROM_RS
     * Identifier: 0x22
     * Answer: irrelevant
     */
    byte RESET_ROUTING_TABLE_FROM_RS = 0x22;

    /**
     * Reads the buffer.
     * Send: READ_BUFFER
     * Identifier: 0x23
     * Byte 0..1: integer start MemoryAddress
     * Byte 2..3: integer end MemoryAddress
     * Answer:
     * Byte 0..n: ReadBuffer
     * for the sake of completeness: ReadBuffer including LenghtValue + checksum
     */
    byte READ_BUFFER = 0x23;

    /**
     * Starts service master scanning for devices.
     * Send: SM_START_SCAN_FOR_NETWORK_DEVICES
     * Identifier: 0x24
     * Byte 0: unsigned char number of channels
     * Byte 1..n: unsigned char 64 bytes Channels
     * Answer:
     * Byte 0: unsigned char state of scanning
     * scanActive = 0x01,
     * scanCanceled = 0x02,
     * scanOverflow = 0x03,
     * scanError = 0x04
     */
    byte SM_START_SCAN_FOR_NETWORK_DEVICES = 0x24;

    /**
     * Stops service master scanning for devices.
     * Send: SM_STOP_SCAN_FOR_NETWORK_DEVICES
     * Identifier: 0x25
     * Answer:
     * Byte 0: unsigned char state of scanning
     * scanActive = 0x01,
     * scanCanceled = 0x02,
     * scanOverflow = 0x03,
     * scanError = 0x04
     */
    byte SM_STOP_SCAN_FOR_NETWORK_DEVICES = 0x25;

    /**
     * Starts the az scan.
     * Send: START_AZ_SCAN
     * Identifier: 0x26
     * Answer:
     * Byte 0: unsigned char 0x55 scan was ok, otherwise some error occurred
     */
    byte START_AZ_SCAN = 0x26;

    /**
     * Stops the az scan.
     * Send: STOP_AZ_SCAN
     * Identifier: 0x27
     * Answer:
     * Byte 0: unsigned char 0x55 was stopped, 0xAA other error
     */
    byte STOP_AZ_SCAN = 0x27;

    /**
     * Gets the apn access point name.
     * Send: GET_APN_ACCESS_POINT_NAME
     * Identifier: 0x29
     * Answer:
     * Byte 0..n: unsigned char APN name
     */
    byte GET_APN_ACCESS_POINT_NAME = 0x29;

    /**
     * Sets the apn access point name.
     * Send: SET_APN_ACCESS_POINT_NAME
     * Identifier: 0x28
     * Byte 0..n: unsigned char APN name
     * Answer:
     * Byte 0: unsigned char Okay
     */
    byte SET_APN_ACCESS_POINT_NAME = 0x28;

    /**
     * Gets the apn user name.
     * Send: GET_APN_USER_NAME
     * Identifier: 0x2b
     * Answer:
     * Byte 0..n: unsigned char APN user name
     */
    byte GET_APN_USER_NAME = 0x2b;

    /**
     * Sets the apn user name.
     * Send: SET_APN_USER_NAME
     * Identifier: 0x2a
     * Byte 0..n: unsigned char APN user name
     * Answer:
     * Byte 0: unsigned char Okay
     */
    byte SET_APN_USER_NAME = 0x2a;

    /**
     * Gets the apn password.
     * Send: GET_APN_PASSWORD
     * Identifier: 0x2d
     * Answer:
     * Byte 0..n: unsigned char APN password
     */
    byte GET_APN_PASSWORD = 0x2d;

    /**
     * Sets the apn password.
     * Send: SET_APN_PASSWORD
     * Identifier: 0x2c
     * Byte 0..n: unsigned char APN password
     * Answer:
     * Byte 0: unsigned char Okay
     */
    byte SET_APN_PASSWORD = 0x2c;

    /**
     * Gets the server domain name.
     * Send: GET_SERVER_DOMAIN_NAME
     * Identifier: 0x2f
     * Answer:
     * Byte 0..n: unsigned char domain name
     */
    byte GET_SERVER_DOMAIN_NAME = 0x2f;

    /**
     * Sets the server domain name.
     * Send: SET_SERVER_DOMAIN_NAME
     * Identifier: 0x2e
     * Byte 0..n: unsigned char domain name
     * Answer:
     * Byte 0: unsigned char Okay
     */
    byte SET_SERVER_DOMAIN_NAME = 0x2e;

    /**
     * Gets the server script path.
     * Send: GET_SERVER_SCRIPT_PATH
     * Identifier: 0x31
     * Answer:
     * Byte 0..n: unsigned char script_path
     */
    byte GET_SERVER_SCRIPT_PATH = 0x31;

    /**
     * Sets the server script path.
     * Send: SET_SERVER_SCRIPT_PATH
     * Identifier: 0x30
     * Byte 0..n: unsigned char script_path
     * Answer:
     * Byte 0: unsigned char Okay
     */
    byte SET_SERVER_SCRIPT_PATH = 0x30;

    /**
     * Gets the server settings.
     * Send: GET_SERVER_SETTINGS
     * Identifier: 0x33
     * Answer:
     * Byte 0..1: integer Port
     * Byte 2..17: unsigned char pin value bytes for TS170
     */
    byte GET_SERVER_SETTINGS = 0x33;

    /**
     * Sets the server settings.
     * Send: SET_SERVER_SETTINGS
     * Identifier: 0x32
     * Byte 0..1: integer Port
     * Byte 2..17: unsigned char pin value bytes for TS170
     * Answer:
     * Byte 0: unsigned char okay
     */
    byte SET_SERVER_SETTINGS = 0x32;

    /**
     * Gets the az scan list.
     * Send: GET_AZ_SCAN_LIST
     * Identifier: 0x34
     * Answer:
     * Byte 0..3: unsigned long int AZ Serial number
     * Byte 0..3: unsigned long int Devicestatus
     * the pattern Byte 0..7 will be repeated for every devicestatus and serial number
     */
    byte GET_AZ_SCAN_LIST = 0x34;

    /**
     * Sets the sim pin.
     * Send: SET_SIM_PIN
     * Identifier: 0x36
     * Byte 0..3: unsigned int Pin
     * Answer:
     * Byte 0: unsigned char okay
     */
    byte SET_SIM_PIN = 0x36;

    /**
     * Gets the sim pin.
     * Send: GET_SIM_PIN
     * Identifier: 0x37
     * Answer:
     * Byte 0..3: unsigned int SimPin
     */
    byte GET_SIM_PIN = 0x37;

    /**
     * Sets the on duration.
     * Send: SET_ON_DURATION
     * Identifier: 0x39
     * Byte 0..1: integer duration
     * Answer:
     * Byte 0: unsigned char okay
     */
    byte SET_ON_DURATION = 0x39;

    /**
     * Sets the script name.
     * Send: SET_SCRIPT_NAME
     * Identifier: 0x3c
     * Byte 0..n: unsigned char script name
     * Answer:
     * Byte 0: unsigned char okay
     */
    byte SET_SCRIPT_NAME = 0x3C;

    /**
     * Gets the script name.
     * Send: GET_SCRIPT_NAME
     * Identifier: 0x3d
     * Answer:
     * Byte 0..n: unsigned char script name
     */
    byte GET_SCRIPT_NAME = 0x3D;

    /**
     * Starts the network device scan.
     * Send: START_NETWORK_DEVICE_SCAN
     * Identifier: 0x3e
     * Byte 0..1: unsigned short delay time in ms
     * Byte 2..3: unsigned short receive time in ms
     * Answer:
     * Byte 0: unsigned char okay
     */
    byte START_NETWORK_DEVICE_SCAN = 0x3E;

    /**
     * Stops the network device scan.
     * Send: STOP_NETWORK_DEVICE_SCAN
     * Identifier: 0x3f
     * Answer:
     * Byte 0: unsigned char okay
     */
    byte STOP_NETWORK_DEVICE_SCAN = 0x3F;

    /**
     * Sets the modem speed.
     * Send: SET_MODEM_SPEED
     * Identifier: 0x7c
     * Answer:
     * Byte 0: unsigned char Ok; 0x55 succeeded; 0xAA write error
     */
    byte SET_MODEM_SPEED = 0x7C;

    /**
     * Starts the modem test.
     * Send: START_MODEM_TEST
     * Identifier: 0x92
     * Answer:
     * Byte 0: unsigned char Ok; 0x55 succeeded; 0xAA write error
     */
    byte START_MODEM_TEST = (byte) 0x92;

    /**
     * Stops the modem test.
     * Send: STOP_MODEM_TEST
     * sentIdentifier: 0x93
     * Answer:
     * Byte 0..4: unsigned char TestData
     */
    byte STOP_MODEM_TEST = (byte) 0x93;

    /**
     * Starts the transfer settings to wc.
     * Send: START_TRANSFER_SETTINGS_TO_WC
     * Identifier: 0x8E
     * Answer:
     * Byte 0: unsigned char Ok; 0x55 succeeded; 0xAA write error
     */
    byte START_TRANSFER_SETTINGS_TO_WC = (byte) 0x8E;

    /**
     * Stops the transfer settings to wc.
     * Send: STOP_TRANSFER_SETTINGS_TO_WC
     * Identifier: 0x90
     * Answer:
     * Byte 0: unsigned char Ok; 0x55 succeeded; 0xAA write error
     */
    byte STOP_TRANSFER_SETTINGS_TO_WC = (byte) 0x90;

    /**
     * Reads the eeprom.
     * Send: READ_EEPROM
     * Identifier: 0x91
     * Answer:
     * Byte 0..n: unsigned char Data, unsigned char Data
     */
    byte READ_EEPROM = (byte) 0x91;

    /**
     * Erases the eeprom.
     * Send: ERASE_EEPROM
     * Identifier: 0x96
     * Answer:
     * Byte 0: unsigned char Ok = 0x55, 0xaa not okay
     */
    byte ERASE_EEPROM = (byte) 0x96;

    /**
     * Sets the gsm switch on of.
     * Send: SET_GSM_SWITCH_ON_OF
     * Identifier: 0x99
     * Byte 0: unsigned char mode:
     * offMode          = 0x01
     * switchDontSend   = 0x11,
     * continuousMode   = 0x02,
     * pulseMode        = 0x03
     * Answer:
     * Byte 0: unsigned char resultMode:
     * offMode          = 0x01
     * switchDontSend   = 0x11,
     * continuousMode   = 0x02,
     * pulseMode        = 0x03
     */
    byte SET_GSM_SWITCH_ON_OF = (byte) 0x99;

    /**
     * Gets the gsm command state.
     * Send: GET_GSM_COMMAND_STATE
     * Identifier: 0x98
     * Byte 0: unsigned char state:
     * waitEntry = 0x00,
     * waitIntSend = 0x10,
     * simReady = 0x01,
     * waitIntReady = 0x11,
     * otherCommand = 0x02,            // means state not relevant for power off
     * checkConnectionTCP = 0x03,
     * disconnectDelay = 0x04,
     * dataCall = 0x05,
     * waitIntFromModem = 0x06,
     * netMasterComOff = 0x07
     * Answer:
     * Byte 0: unsigned char mode:
     * offMode          = 0x01
     * switchDontSend   = 0x11,
     * continuousMode   = 0x02,
     * pulseMode        = 0x03
     * Byte 1: unsigned int time pulse on
     * Byte 2: unsigned int time de-activation
     * Byte 3: unsigned int time activation
     * Byte 4: unsigned int pulse fault
     * Byte 5: unsigned int mode non-active
     * Byte 6: unsigned int mode activation
     * Byte 7: unsigned int rectangular pulse
     */
    byte GET_GSM_COMMAND_STATE = (byte) 0x98;

    /**
     * Gets the pin state.
     * Send: GET_PIN_STATE
     * Identifier: 0x9A
     * Answer:
     * Byte (0..n) : unsigned char Data
     */
    byte GET_PIN_STATE = (byte) 0x9A;

    /**
     * Sets the puk pin.
     * Send: SET_PUK_PIN
     * Identifier: 0x9B
     * Byte (0..n) : unsigned char Data
     * Answer:
     * Byte 0: unsigned char Okay 0x55
     */
    byte SET_PUK_PIN = (byte) 0x9B;

    /**
     * Sets the aes key.
     * Send: SET_AES_KEY
     * Identifier: 0x9D
     * Byte 0: unsigned char Buffer
     * Byte 1..16: unsigned char Data
     * unsigned char Buffer
     * 0x01: local AES key
     * 0x02: external AES key
     * 0x03: init AES key
     * Answer:
     * Byte 0: unsigned char Ok: 0x55 Barometer write OK
     */
    byte SET_AES_KEY = (byte) 0x9D;

    /**
     * Sets the summer time zone.
     * Send: SET_SUMMER_TIME_ZONE
     * Identifier: 0x8C
     * Byte 0: unsigned char SummerTime
     * unsigned char Time zone (Difference to UTC)
     * Range -12h .. +12h
     * Answer:
     * Byte 0: unsigned char Ok: 0x55; Dis-allow: 0xAA
     */
    byte SET_SUMMER_TIME_ZONE = (byte) 0x8C;

    /**
     * Gets the summer time zone.
     * Send: GET_SUMMER_TIME_ZONE
     * Identifier: 0x8D
     * Answer:
     * Byte 1: unsigned char Summer time state, 0x55 on
     * unsigned char Time zone (Difference to UTC)
     * Range -12h .. +12h
     * Byte 2: unsigned char, Time zone decimal places, in 15 minutes granularity
     */
    byte GET_SUMMER_TIME_ZONE = (byte) 0x8D;

    /**
     * Starts the collecting of data.
     * Send: START_COLLECTING_DATA
     * Identifier: 0x95
     * Answer:
     * Byte 0: unsigned char Okay = 55
     */
    byte START_COLLECTING_DATA = (byte) 0x95;

    /**
     * Gets the net master state.
     * Send: GET_NET_MASTER_STATE
     * Identifier: 0x97,
     * Answer:
     * Byte 1  unsigned char NetMaster Operative State
     * 0x55 = OK()
     * 0x00 = DeviceDisconnected
     * 0x01 = Reconnect
     * 0x02 = WaitForOK
     * 0x03 = ES170Error
     * 0x04 = AZScan
     * 0x05 = WaitForGPSData
     * 0x06 = LocalAZScanecList Transformation
     * Byte 2  unsigned char Network Valid State
     * 0x55 = networkStationIsValid
     * 0xAA = networkStationListIsWrong
     * Byte 3  unsigned char Last occor error
     * 0x55 = HeaderMatSMS
     * 0xAAAA = HeaderMatTCP
     * 0xAA = ChecksumNotValid
     */
    byte GET_NET_MASTER_STATE = (byte) 0x97;

    /**
     * Gets the todo states.
     * Send: GET_TODO_STATES
     * Identifier: 0x94,
     * Answer:
     * Byte 0..7 unsigned Long
     * {
     * get ToDoReconnectNetMaster
     * get ToDoNetMasterErrorReset
     * get ToDoCloseConnAfterSwitchD
     * get ToDoDisableTCP
     * get ToDoSendWCStatus
     * get ToDoChangeParameterToNM
     * get ToDoFetchParamsFromNM
     * get ToDoTestBufferInNM
     * get ToDoReProtocolOuterComConn
     * get ToDoSendTryToReConnectViaGSMToNM
     * get ToDoReRegisterNetOnNewIccid
     * }
     */
    byte GET_TODO_STATES = (byte) 0x94;

    /**
     * Starts the firmware update.
     * Send: START_FIRMWARE_UPDATE
     * Identifier: 0x85,
     * Answer:
     * Byte 0 -> 0x55
     */
    byte START_FIRMWARE_UPDATE = (byte) 0x85;

    /**
     * Sets the firmware package.
     * Send: SET_FIRMWARE_PACKAGE
     * Identifier: 0x83
     * Byte 0..n: unsigned char Data
     * Answer:
     * Byte 0: unsigned char Ok; 0x55 save was ok; 0xAA write error
     */
    byte SET_FIRMWARE_PACKAGE = (byte) 0x83;

    /**
     * Gets the firmware package crc.
     * Send: GET_FIRMWARE_PACKAGE_CRC
     * Identifier: 0x84
     * Byte 1..2: unsigned word package number
     * Byte 3..6: unsigned word CRC
     * Answer:
     * Byte 0: unsigned char package length
     * Byte 1: unsigned char package number
     * Byte 2..5: unsigned word CRC
     */
    byte GET_FIRMWARE_PACKAGE_CRC = (byte) 0x84;

    /**
     * Saves the parameter in flash.
     * Send: SAVE_PARAMETER_IN_FLASH
     * Identifier: 0x97
     * Byte 0: unsigned char 0x00 not valid in idle state 0x10 networkRequestFromIcos 0x20 vodafone 0x30 DFU 0x40 NCM network 0x50 MWM network 0x60 TesT mode 0xff default
     * Byte 1..16: char (16) network WiFi-SSID 16Byte Bluetooth (not xor-ed or encoded in any way)
     * Byte 17..32: char (16) password Byte 16Byte (not xor-ed or encoded in any way)
     */
    byte SAVE_PARAMETER_IN_FLASH = (byte) 0x97;
}// END_CLASS: InterfaceNmCommandSet
