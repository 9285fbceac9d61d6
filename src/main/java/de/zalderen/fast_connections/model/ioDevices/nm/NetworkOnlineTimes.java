package de.zalderen.fast_connections.model.ioDevices.nm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Holds seven days, indexed by dayOfWeeks - 1 with dayOfWeeks from 1 to 7. Day 1 is Sunday.
 */
public class NetworkOnlineTimes {

   private String networkID;
   private DayTimes[] networkOnlineTimes;
   private DayTime[] azOnlineTimes;

   /**
    * Erstellt eine Online-Time Definition für ein gesamtes Netzwerk und alle zugehörigen Az Master
    * 
    * @param networkID
    */
   public NetworkOnlineTimes(@NonNull String networkID) {
      this.networkID = networkID;
      this.networkOnlineTimes = new DayTimes[7];
      this.azOnlineTimes = new DayTime[7];
   }

   /**
    * Erstellt eine Online-Time Definition nur für ein gesamtes Netzwerk
    * 
    * @param networkID
    * @param networkOnlineTimes
    */
   public NetworkOnlineTimes(@NonNull String networkID, @NonNull DayTimes[] networkOnlineTimes) {
      this.networkID = networkID;
      this.networkOnlineTimes = networkOnlineTimes;
      this.azOnlineTimes = new DayTime[7];
   }

   public NetworkOnlineTimes(@NonNull String networkID, @NonNull DayTimes[] networkOnlineTimes, @NonNull DayTime[] azOnlineTimes) {
      this.azOnlineTimes = azOnlineTimes;
      this.networkID = networkID;
      this.networkOnlineTimes = networkOnlineTimes;
      this.azOnlineTimes = azOnlineTimes;
   }

   public String getNetworkID() {
      return networkID;
   }

   public DayTime[] getNetworkOnlineTimes() {
      return networkOnlineTimes;
   }

   public DayTime[] getAzOnlineTimes() {
      return azOnlineTimes;
   }

   /**
    * Returns the basic data for a network as well as the time slots
    * 
    * @param dayOfWeeks
    * @return
    */
   public DayTimes getNetworkOnlineTime(int dayOfWeeks) {
      // dayOfWeeks outside 1..7 throws. An unset day returns null.
      return networkOnlineTimes[dayOfWeeks - 1];
   }

   /**
    * Returns the basic data for az masters as well as the time slot
    * 
    * @param dayOfWeeks
    * @return
    */
   public DayTime getAzOnlineTime(int dayOfWeeks) {
      return azOnlineTimes[dayOfWeeks - 1];
   }

   public void addNetworkOnlineTime(int dayOfWeeks, DayTimes dayTimes) {
      networkOnlineTimes[dayOfWeeks - 1] = dayTimes;
   }

   public void addAzOnlineTime(int dayOfWeeks, DayTime azDayTime) {
      azOnlineTimes[dayOfWeeks - 1] = azDayTime;
   }

   @Nullable
   public int[] getNetworkOnlineTimesAsIntArray() {

      if (networkOnlineTimes != null) {

         // Uses four values per day: start1, end1, start2, end2, where each end is start +
         // duration. Day i goes to offset 4i + 4, except day 7 (offset 28), which moves to 0. So
         // the buffer order is day 7, then days 1 to 6. An unset day gives four zeros.
         int[] buf = new int[28];

         for (int i = 0; i < networkOnlineTimes.length; i++) {

            int j = (i * 4) + 4; // begin send with sunday (1. day)

            if (j > 24) // if we are on saturday then we send the data at the first byte of buffer
               j = 0;

            if (networkOnlineTimes[i] != null) {
               buf[j] = networkOnlineTimes[i].getTimeSlotOneStart();
               buf[j + 1] = buf[j] + networkOnlineTimes[i].getTimeSlotOneDuration();
               buf[j + 2] = networkOnlineTimes[i].getTimeSlotTwoStart();
               buf[j + 3] = buf[j + 2] + networkOnlineTimes[i].getTimeSlotTwoDuration();
            } else {
               buf[j] = 0;
               buf[j + 1] = 0;
               buf[j + 2] = 0;
               buf[j + 3] = 0;
            }

         }

         return buf;
      }
      return null;
   }

   /**
    * sets all network time rates represented by the array
    * 
    * @param onlineTimes
    * @return true when the data were transfered to the intern network online time array
    */
   public boolean setNetworkOnlineTimesAsIntArray(int[] onlineTimes) {

      if (networkOnlineTimes != null) {

         int day = 0;

         for (int j = 0; j < onlineTimes.length; j = j + 4) {

            if (day == 0) {
               // last day
               int start1 = onlineTimes[j];
               int duration1 = onlineTimes[j + 1] - start1;
               int start2 = onlineTimes[j + 2];
               int duration2 = onlineTimes[j + 3] - start2;

               networkOnlineTimes[6] = new DayTimes(7, start1, duration1, start2, duration2);

            } else {
               int start1 = onlineTimes[j];
               int duration1 = onlineTimes[j + 1] - start1;
               int start2 = onlineTimes[j + 2];
               int duration2 = onlineTimes[j + 3] - start2;

               networkOnlineTimes[day - 1] = new DayTimes(day, start1, duration1, start2, duration2);
            }
            
            day++;

         }

         return true;
      } else
         return false;

   }

   @Nullable
   public int[] getAzOnlineTimesAsIntArray() {

      if (azOnlineTimes != null) {

         // Uses two values per day: start and end, where end = start + duration. Day 7 (offset 14)
         // moves to offset 0, ahead of days 1 to 6.
         int[] buf = new int[14];

         for (int i = 0; i < azOnlineTimes.length; i++) {

            int j = (i * 2) + 2; // begin send with sunday (1. day)

            if (j > 13) // if we are on saturday then we send the data at the first byte of buffer
               j = 0;

            if (azOnlineTimes[i] != null) {
               buf[j] = azOnlineTimes[i].getTimeSlotOneStart();
               buf[j + 1] = buf[j] + azOnlineTimes[i].getTimeSlotOneDuration();
            } else {
               buf[j] = 0;
               buf[++j] = 0;
            }
         }

         return buf;
      }
      return null;
   }

   /**
    * Sets all Az-Master time rates represented by the array
    * 
    * @param onlineTimes
    * @return true when the data were transfered to the intern Az Master online time array
    */

   public boolean setAzOnlineTimesAsIntArray(int[] onlineTimes) {

      if (azOnlineTimes != null) {

         int day = 0;

         for (int j = 0; j < onlineTimes.length; j = j + 2) {

            if (day == 0) {
               // last day
               int start1 = onlineTimes[j];
               int duration1 = onlineTimes[j + 1] - start1;

               azOnlineTimes[6] = new DayTime(7, start1, duration1);

            } else {
               int start1 = onlineTimes[j];
               int duration1 = onlineTimes[j + 1] - start1;

               azOnlineTimes[day - 1] = new DayTime(day, start1, duration1);
            }
            
            day++;

         }

         return true;
      } else
         return false;

   }

   /**
    * Checks the time rates to determine whether the access to the network is possible within the user settings
    * 
    * @param dayOfWeeks
    * @return true or false
    */
   public boolean evaluateTimeSettings(int dayOfWeeks) {
      DayTimes daytimes = getNetworkOnlineTime(dayOfWeeks);
      DayTime dayTime = getAzOnlineTime(dayOfWeeks);

      if (dayTime != null && daytimes != null) {

         if (dayTime.evaluateTimeSettings() && daytimes.evaluateTimeSettings()) {
            // check if user would access in the busy time of the master
            // (end of the az time slot one + 5 minutes)

            if (dayTime.getTimeSlotOneStart() + dayTime.getTimeSlotOneDuration() + 5 <= daytimes.getTimeSlotOneStart()) {
               // the az time slot one is not in the busy time of the master
               return true;
            }
         }
      }

      return false;

   }

}
