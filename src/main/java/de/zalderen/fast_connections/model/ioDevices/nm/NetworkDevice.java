/*
 * Holds the state of one device in a numbered network: identity, status readings, position, ten
 * AzLogger slots, a three-row routing table and a synchronize flag. Device IDs have the form
 * networkID-number. crateNetworkDeviceID, parseNetworkDeviceID and getArrayIndex convert between
 * that form and a zero-based index into the routing rows. The routing table can be set row by row,
 * as a whole, or parsed from bracketed text, and getConnectedDevices and isRoutingTableRowSet read
 * it back. The copy constructor lets a subclass take over another device's data under a new device
 * ID.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NetworkDevice {

   /**
    * Width of each routing row; a device number must lie between 1 and this value so that its own
    * entry fits in row one.
    */
   public static final short MAX_NETWORK_DEVICES = 50;
   /**
    * Number of routing rows, indexed by ROUTING_TABLE_ONE to ROUTING_TABLE_THREE.
    */
   public static final short MAX_ROUTING_TABLE = 3;
   /**
    * Slot count of the logger array; addAzLogger rejects indexes outside 0 to 9.
    */
   public static final int MAX_AZ_LOGGERS = 10;

   private String networkDeviceID;
   private String networkID;
   private long systemTime;
   private int batteryVoltage;
   private int hardwareVersion;
   private int softwareVersion;
   private int gsmSoftwareVersion;
   private double longitude;
   private double latitude;
   private double altitude;
   private int systemState;
   private long lastAccessTime;
   private long lastConnectedTime;
   private long gpsTime;

   /**
    * Marks GPS time and GPS sensor as not yet known; it has the same value as GPS_SENSOR_EMPTY.
    */
   public static final int NO_GPS_VALUE = -999;
   public static final int GPS_SENSOR_GPS = 1;
   public static final int GPS_SENSOR_NETWORK = 2;
   public static final int GPS_SENSOR_EMPTY = -999;

   private boolean automaticTimeSetting;
   private int gpsSensor;

   /**
    * Three rows of MAX_NETWORK_DEVICES entries. Column i belongs to the device with array index i,
    * and a positive value marks an entry.
    */
   private int[][] routingTable;
   private int synchronizeState;
   /*
    * 20 = nicht gleich, 10 = gleich
    */
   public static final int SYNCHRONIZE_STATE_OK = 10;
   public static final int SYNCHRONIZE_STATE_NOT_OK = 20;

   public static final int ROUTING_TABLE_ONE = 0;
   public static final int ROUTING_TABLE_TWO = 1;
   public static final int ROUTING_TABLE_THREE = 2;
   /**
    * Fixed-size slots indexed by logger position; empty slots are null.
    */
   private AzLogger[] azLogger;
   private DayLightSavingTime dayLightSavingTime;

   private String info;

   private static final String DEVICE_ID_SEPARATOR = "-";

   /**
    * Numeric fields start at -1 and coordinates at -999 to mark values that have not been read
    * yet. The routing rows are built through setRoutingTable(row, null), so row one gets the
    * device's own number at its own index. For example, ID "N-3" sets routingTable[0][2] = 3, so
    * the ID must end in a number from 1 to MAX_NETWORK_DEVICES.
    */
   public NetworkDevice(String networkID, String networkDeviceID) {
      this.networkDeviceID = networkDeviceID;
      this.networkID = networkID;
      azLogger = new AzLogger[MAX_AZ_LOGGERS];
      batteryVoltage = -1;
      hardwareVersion = -1;
      lastAccessTime = -1;
      lastConnectedTime = -1;
      softwareVersion = -1;
      gsmSoftwareVersion = -1;
      systemState = -1;
      systemTime = -1;
      longitude = -999;
      latitude = -999;
      altitude = -999;

      this.routingTable = new int[MAX_ROUTING_TABLE][MAX_NETWORK_DEVICES];

      setRoutingTable(ROUTING_TABLE_ONE, null);
      setRoutingTable(ROUTING_TABLE_TWO, null);
      setRoutingTable(ROUTING_TABLE_THREE, null);

      this.synchronizeState = SYNCHRONIZE_STATE_NOT_OK;

      this.dayLightSavingTime = DayLightSavingTime.createDayLightSavingTime(0);

      this.automaticTimeSetting = true;
      gpsTime = NO_GPS_VALUE;
      gpsSensor = NO_GPS_VALUE;
      info = null;
   }

   /**
    * Copies another device's state under a new device ID, while the network ID stays that of the
    * source. Each logger is rebuilt by addAzLogger so that it carries this device's ID, and null
    * slots stay empty. Routing rows are copied element by element into fresh arrays, so later
    * edits do not reach the source. The DayLightSavingTime object is shared by reference. The
    * synchronize state is reset to not synchronized rather than copied.
    */
   public NetworkDevice(NetworkDevice device, String networkDeviceID) {
      this.networkID = device.getNetworkID();
      this.networkDeviceID = networkDeviceID;
      this.azLogger = new AzLogger[MAX_AZ_LOGGERS];
      AzLogger[] sourceLoggers = device.getAzLogger();
      for (int i = 0; i < sourceLoggers.length; i++) {
         addAzLogger(i, sourceLoggers[i]);
      }

      batteryVoltage = device.getBatteryVoltage();
      hardwareVersion = device.getHardwareVersion();
      lastAccessTime = device.getLastAccessTime();
      lastConnectedTime = device.getLastConnectedTime();
      softwareVersion = device.getSoftwareVersion();
      gsmSoftwareVersion = device.getGsmSoftwareVersion();
      systemState = device.getSystemState();
      systemTime = device.getSystemTime();
      longitude = device.getLongitude();
      latitude = device.getLatitude();
      altitude = device.getAltitude();

      this.dayLightSavingTime = device.getDayLightSavingTime();

      this.routingTable = new int[MAX_ROUTING_TABLE][MAX_NETWORK_DEVICES];

      for (int i = 0; i < routingTable.length; i++) {
         int[] sourceRow = device.getRoutingTable()[i];
         int[] targetRow = routingTable[i];
         // Copies exactly MAX_NETWORK_DEVICES entries, so every source row must be at least that
         // long.
         System.arraycopy(sourceRow, 0, routingTable[i], 0, targetRow.length);
      }

      this.synchronizeState = SYNCHRONIZE_STATE_NOT_OK;

      this.automaticTimeSetting = device.isAutomaticTimeSetting();
      gpsTime = device.getGpsTime();
      gpsSensor = device.getGpsSensor();
      info = device.getInfo();

   }

   /**
    * Erstellt einen Geräte-Namen
    * 
    * @param networkID
    * @param nummer
    * @return deviceName
    */
   public static String crateNetworkDeviceID(String networkID, int nummer) {
      // The number passed in is zero-based and the number in the ID is one-based: networkID "N"
      // with nummer 0 gives "N-1".
      return networkID + DEVICE_ID_SEPARATOR + (nummer + 1);
   }

   /**
    * Extrahiert aus einem Geräte-Namen die Geräte nummer
    * 
    * @param networkDeviceID
    * @return deviceNumber
    */
   public static int parseNetworkDeviceID(String networkDeviceID) {
      try {
         // Takes everything after the first separator, so "N-7" gives 7 and "A-B-7" gives "B-7",
         // which is not a number and yields -1. Without any "-", indexOf returns -1 and the whole
         // string is parsed, so "12" gives 12.
         return Integer.valueOf(networkDeviceID.substring(networkDeviceID.indexOf(DEVICE_ID_SEPARATOR) + 1));
      } catch (Exception e) {
         // Any failure, including a null ID, gives -1.
         return -1;
      }
   }

   public double getAltitude() {
      return altitude;
   }

   public void setAltitude(double altitude) {
      this.altitude = altitude;
   }

   public double getLatitude() {
      return latitude;
   }

   public void setLatitude(double latitude) {
      this.latitude = latitude;
   }

   public double getLongitude() {
      return longitude;
   }

   public void setLongitude(double longitude) {
      this.longitude = longitude;
   }

   public long getSystemTime() {
      return systemTime;
   }

   public void setSystemTime(long systemTime) {
      this.systemTime = systemTime;
   }

   public int getSystemState() {
      return systemState;
   }

   public void setSystemState(int systemState) {
      this.systemState = systemState;
   }

   public int getSoftwareVersion() {
      return softwareVersion;
   }

   public void setSoftwareVersion(int softwareVersion) {
      this.softwareVersion = softwareVersion;
   }

   public int[][] getRoutingTable() {
      return routingTable;
   }

   /**
    * Returning the routing table as String
    * 
    * @return routing table as string
    */
   public String getRoutingTableAsString() {
      return Utility.toString(routingTable);
   }

   /**
    * Replaces the whole table by reference without checking its size.
    */
   public void setRoutingTable(int[][] routingTable) {
      this.routingTable = routingTable;

   }

   /**
    * A null row is replaced by a fresh all-zero row, and for row one the device's own entry is
    * restored as in the constructor. A non-null row is stored by reference.
    */
   public void setRoutingTable(int row, int[] routingTable) {
      if (routingTable == null) {
         this.routingTable[row] = new int[MAX_NETWORK_DEVICES];

         if (row == ROUTING_TABLE_ONE) {
            int eigeneArrayIndex = parseNetworkDeviceID(networkDeviceID);
            this.routingTable[ROUTING_TABLE_ONE][eigeneArrayIndex - 1] = eigeneArrayIndex;
         }
      } else {
         this.routingTable[row] = routingTable;
      }
   }

   public void setRoutingTableFromString(String routingTableString) {
      // Matches one bracketed row of exactly MAX_NETWORK_DEVICES integers separated by ", ", such
      // as "[0, 2, 0, ..., 0]" with 50 numbers. Rows with any other count or spacing are not
      // matched.
      String patternString = "\\[(\\d+,{1} {1}){" + (MAX_NETWORK_DEVICES - 1) + "}(\\d+){1}\\]";

      Pattern pattern = Pattern.compile(patternString);

      Matcher matcher = pattern.matcher(routingTableString);

      int tableCounter = 0;
      // The n-th match replaces row n-1; rows without a match keep their old contents.
      while (matcher.find()) {

         String buf = matcher.group();

         routingTable[tableCounter] = Utility.fromString(buf);
         tableCounter++;

      }

   }

   /**
    * Checks if a routing table is set for the device in the specified row
    * 
    * @param row table row
    * @return true is set and false otherwise
    */
   public boolean isRoutingTableRowSet(int row) {
      // Returns as soon as the running sum is positive, so a row like [0, 0, 4, 0, ...] returns
      // true at index 2; an all-zero row returns false.
      int buf = 0;
      for (int i = 0; i < routingTable[row].length; i++) {
         buf += routingTable[row][i];

         if (buf > 0)
            return true;
      }
      return false; // no table row is set, means the device is only connected to the master

   }

   public AzLogger[] getAzLogger() {
      return azLogger;
   }

   public AzLogger getAzLogger(int arrayIndex) {
      // An out-of-range index gives null, the same result as an empty slot.
      if (arrayIndex >= 0 && arrayIndex < azLogger.length)
         return azLogger[arrayIndex];
      else
         return null;
   }

   public int getActivatedLogger() {

      // Counts filled slots, not the array length.
      if (azLogger != null && azLogger.length > 0) {
         int count = 0;
         for (AzLogger logger : azLogger) {
            if (logger != null)
               count++;
         }
         return count;
      }
      return 0;
   }

   /**
    * A null argument clears every slot. Otherwise each non-null entry is copied into the slot with
    * the same index. Slots the argument leaves null or does not reach keep their current logger,
    * and entries beyond MAX_AZ_LOGGERS are ignored.
    */
   public void setAzLogger(AzLogger[] azLogger) {

      if (azLogger == null) {
         this.azLogger = new AzLogger[MAX_AZ_LOGGERS];
      } else {
         for (int i = 0; i < azLogger.length; i++) {
            addAzLogger(i, azLogger[i]);
         }
      }
   }

   public boolean addAzLogger(int arrayIndex, AzLogger azLogger) {

      if (azLogger == null || arrayIndex < 0 || arrayIndex >= this.azLogger.length)
         return false;

      // Stores a new AzLogger built from the argument with this slot index and this device's
      // network and device IDs, so the caller's object is not the one kept.
      this.azLogger[arrayIndex] = new AzLogger(azLogger, arrayIndex, networkID, networkDeviceID);

      return true;
   }

   /**
    * Returns the logger that was in the slot, or null if the slot was empty or the index is out of
    * range.
    */
   public AzLogger removeAzLogger(int arrayIndex) {
      if (this.azLogger == null || arrayIndex < 0 || arrayIndex >= this.azLogger.length)
         return null;

      AzLogger buf = this.azLogger[arrayIndex];

      this.azLogger[arrayIndex] = null;

      return buf;
   }

   public int getBatteryVoltage() {
      return batteryVoltage;
   }

   public void setBatteryVoltage(int batteryVoltage) {
      this.batteryVoltage = batteryVoltage;
   }

   public int getHardwareVersion() {
      return hardwareVersion;
   }

   public void setHardwareVersion(int hardwareVersion) {
      this.hardwareVersion = hardwareVersion;
   }

   public long getLastAccessTime() {
      return lastAccessTime;
   }

   public void setLastAccessTime(long lastAccessTime) {
      this.lastAccessTime = lastAccessTime;
   }

   public long getLastConnectedTime() {
      return lastConnectedTime;
   }

   public void setLastConnectedTime(long lastConnectedTime) {
      this.lastConnectedTime = lastConnectedTime;
   }

   public String getNetworkDeviceID() {
      return networkDeviceID;
   }

   public String getNetworkID() {
      return networkID;
   }

   /**
    * gibt den ArrayIndex (Index des Feldes) zurück
    * 
    * @return arrayIndex
    */
   public int getArrayIndex() {
      int nummer = getDeviceNetworkNumber();
      /*
       * Da die Nummerierung mit 1 beginnt, muss diese auf den Array Index um -1 verkürzt werden
       * 
       * also, Gerät 1 = Index 0
       */
      if (nummer > -1)
         nummer = nummer - 1;
      // For example, "N-4" gives 3, and an ID that cannot be parsed stays -1.
      return nummer;
   }

   public int getDeviceNetworkNumber() {
      return parseNetworkDeviceID(networkDeviceID);
   }

   /**
    * Reads without locking, while the two setters below are synchronized.
    */
   public boolean isDeviceSynchronized() {
      return this.synchronizeState == NetworkDevice.SYNCHRONIZE_STATE_OK;
   }

   public synchronized void setDeviceSynchronized() {
      this.synchronizeState = NetworkDevice.SYNCHRONIZE_STATE_OK;
   }

   public synchronized void setDeviceNotSynchronized() {
      this.synchronizeState = NetworkDevice.SYNCHRONIZE_STATE_NOT_OK;
   }

   public int getSynchronizeState() {
      return synchronizeState;
   }

   /**
    * Returns two rows indexed by slot: row 0 holds serial numbers and row 1 logger types, with 0
    * in both for empty slots.
    */
   public int[][] getAzLoggerList() {

      if (azLogger != null && azLogger.length > 0) {
         int[][] buf = new int[2][azLogger.length];

         for (int i = 0; i < buf[0].length; i++) {

            if (azLogger[i] != null) {
               buf[0][i] = azLogger[i].getSerialnumber();
               buf[1][i] = azLogger[i].getLoggerType();
            }
         }

         return buf;
      }

      return null;
   }

   public DayLightSavingTime getDayLightSavingTime() {
      return dayLightSavingTime;
   }

   public void setDayLightSavingTime(DayLightSavingTime dayLightSavingTime) {
      this.dayLightSavingTime = dayLightSavingTime;
   }

   public boolean isAutomaticTimeSetting() {
      return automaticTimeSetting;
   }

   public void setAutomaticTimeSetting(boolean automaticTimeSetting) {
      this.automaticTimeSetting = automaticTimeSetting;
   }

   public int getGsmSoftwareVersion() {
      return gsmSoftwareVersion;
   }

   public void setGsmSoftwareVersion(int gsmSoftwareVersion) {
      this.gsmSoftwareVersion = gsmSoftwareVersion;
   }

   public long getGpsTime() {
      return gpsTime;
   }

   public void setGpsTime(long gpsTime) {
      this.gpsTime = gpsTime;
   }

   public int getGpsSensor() {
      return gpsSensor;
   }

   public void setGpsSensor(int gpsSensor) {
      this.gpsSensor = gpsSensor;
   }

   @Nullable
   public int[] getConnectedDevices(int devicesTable) {
      // The device's own column is skipped, so the own-number entry that setRoutingTable places in
      // row one is not reported.
      int deviceNummer = getArrayIndex();

      List<Integer> connected = null;

      // Collects the distinct positive values, not column indexes, in order of first appearance.
      // For array index 0 and row [1, 3, 3, 0, 7, 0, ...] the result is [3, 7].
      for (int i = 0; i < routingTable[devicesTable].length; i++) {

         int buf = routingTable[devicesTable][i];

         if (buf > 0 && i != deviceNummer) {

            if (connected == null) {
               connected = new ArrayList<>();
               connected.add(buf);

            } else if (!connected.contains(buf)) {
               connected.add(buf);
            }
         }

      }

      // Returns null rather than an empty array when no other entry is positive.
      if (connected == null) {
         return null;
      } else {
         int[] ret = new int[connected.size()];
         for (int i = 0; i < connected.size(); i++) {
            ret[i] = connected.get(i);
         }

         return ret;
      }

   }

   @Nullable
   public String getInfo() {
      return info;
   }

   public void setInfo(String info) {
      this.info = info;
   }

}
