/*
 * Decides whether a set of scheduled time windows collides with itself once the schedule's
 * repetition is applied. Callers set period and periodicRepetition, feed data sets through add,
 * then call isOverlapping; add keeps only each set's real start and end dates, and clear empties
 * the list for reuse. isOverlapping picks one of three strategies: absolute seconds unrolled over
 * the repetitions, minute of day, or minute of day limited to the same weekday. Each strategy ends
 * in pairwise checks through checkOverlap.
 */
package de.zalderen.fast_connections.model.ioDevices.drulo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CheckDruloZkmDataSetTimeOverlap {
    /**
     * 24 * 60 * 60 seconds; the shift between repetitions of a daily schedule.
     */
    private static final int ONE_DAY_IN_SEC = 86400;
    /**
     * 604800 seconds; the shift between repetitions of a weekly schedule.
     */
    private static final int ONE_WEEK_IN_SEC = ONE_DAY_IN_SEC * 7;

    /**
     * 0 selects daily handling and 1 weekly handling; isOverlapping reports any other value as
     * overlapping.
     */
    private int period = 0;
    /**
     * 255 selects the permanent variants; any other value is the number of extra copies each
     * window gets in isOverlappingPeriod.
     */
    private int periodicRepetition = 0;
    private ArrayList<DruloZkmDataSetTimesItem> druloZkmDataSetTimes = new ArrayList<>();

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getPeriodicRepetition() {
        return periodicRepetition;
    }

    public void setPeriodicRepetition(int periodicRepetition) {
        this.periodicRepetition = periodicRepetition;
    }

    /**
     * Returns false for a null data set without touching the list; otherwise returns the list's
     * result of appending the start/end pair.
     */
    public boolean add(DruloZkmDataSet druloZkmDataSet) {
        boolean returnValue = false;
        if(druloZkmDataSet != null){
            returnValue = druloZkmDataSetTimes.add(new DruloZkmDataSetTimesItem(
                    druloZkmDataSet.getRealStartingTime(),
                    druloZkmDataSet.getRealEndingTime()));
        }
        return returnValue;
    }

    public void clear() {
        druloZkmDataSetTimes.clear();
    }

    /**
     * An empty list is not caught by the single-item check and falls through to the switch, so it
     * yields false with period 0 or 1 and true with any other period.
     */
    public boolean isOverlapping() {
        if(druloZkmDataSetTimes.size() == 1) {
            //there is no overlapping, because there is only one item
            return false;
        }
        switch(period){
            case 0://daily
                if(periodicRepetition == 255){
                    //Period is 24 hours.
                    return isOverlappingPeriodDailyPermanent();
                }
                else{
                    //Period is repetition * 24 hours.
                    return isOverlappingPeriod(CheckDruloZkmDataSetTimeOverlap.ONE_DAY_IN_SEC);
                }
            case 1://weekly
                if(periodicRepetition == 255){
                    //Period is every week
                    return isOverlappingPeriodWeeklyPermanent();
                }else {
                    //Period is repetition * one week
                    return isOverlappingPeriod(CheckDruloZkmDataSetTimeOverlap.ONE_WEEK_IN_SEC);
                }
            default:
                return true;
        }
    }

    private boolean isOverlappingPeriod(int intervalLengthInSec){
        int itemIndex;
        DruloZkmDataSetTimesItem currentTimesItem;
        int startInSec;
        int endInSec;
        // One slot per item per occurrence: with 3 items and periodicRepetition 2 both arrays hold
        // 9 entries, and item i's occurrences sit at indices i*3 to i*3+2.
        int[] startingTimes = new int[druloZkmDataSetTimes.size() * (periodicRepetition + 1)];
        int[] endingTimes = new int[druloZkmDataSetTimes.size() * (periodicRepetition + 1)];
        for(itemIndex = 0; itemIndex < druloZkmDataSetTimes.size(); itemIndex++){
            currentTimesItem = druloZkmDataSetTimes.get(itemIndex);
            // Milliseconds since the epoch are cut to whole seconds before narrowing to int.
            startInSec = (int) (currentTimesItem .startDate.getTime() / 1000);
            endInSec = (int) (currentTimesItem .endDate.getTime() / 1000);
            // Each pass stores the current occurrence and then shifts it by one interval; a daily
            // window starting at s is stored at s, s+86400 and s+172800 when periodicRepetition is
            // 2.
            for(int p = 0; p < periodicRepetition + 1; p++){
                startingTimes[itemIndex  * (periodicRepetition + 1) + p] = startInSec;
                endingTimes[itemIndex * (periodicRepetition + 1) + p] = endInSec;
                startInSec += intervalLengthInSec;
                endInSec += intervalLengthInSec;
            }
        }

        // Compares every unordered pair of occurrences, copies of the same item included; such
        // copies only collide when the window lasts at least one full interval, since checkOverlap
        // counts touching ends.
        for(int firstIndex = 0; firstIndex < startingTimes.length; firstIndex++) {
            for (int secondIndex = firstIndex + 1; secondIndex < startingTimes.length; secondIndex++) {
                if(checkOverlap(startingTimes[firstIndex],
                        endingTimes[firstIndex],
                        startingTimes[secondIndex],
                        endingTimes[secondIndex])){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reduces each window to minutes of the day in the default time zone, dropping the date and
     * the seconds, so windows on different days still collide if their clock times meet.
     */
    private boolean isOverlappingPeriodDailyPermanent(){
        Calendar calendar = Calendar.getInstance();
        int itemIndex;
        DruloZkmDataSetTimesItem currentTimesItem;
        int[] startMinuteOfItems = new int[druloZkmDataSetTimes.size()];
        int[] endMinuteOfItems = new int[druloZkmDataSetTimes.size()];
        //fill arrays
        for(itemIndex = 0; itemIndex < druloZkmDataSetTimes.size(); itemIndex++) {
            currentTimesItem = druloZkmDataSetTimes.get(itemIndex);
            //startTimeInMinuteOfDay;
            calendar.setTime(currentTimesItem.startDate);
            // For example 08:30 becomes 8 * 60 + 30 = 510.
            startMinuteOfItems[itemIndex] = calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                    calendar.get(Calendar.MINUTE);
            //stopTimeInMinuteOfDay;
            calendar.setTime(currentTimesItem.endDate);
            endMinuteOfItems[itemIndex] = calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                    calendar.get(Calendar.MINUTE);
        }
        for(int firstIndex = 0; firstIndex < startMinuteOfItems.length; firstIndex++) {
            for (int secondIndex = firstIndex + 1; secondIndex < startMinuteOfItems.length; secondIndex++) {
                if(checkOverlap(startMinuteOfItems[firstIndex],
                        endMinuteOfItems[firstIndex],
                        startMinuteOfItems[secondIndex],
                        endMinuteOfItems[secondIndex])){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works like the daily variant, but compares a pair only when both end dates fall on the same
     * day of the week; pairs ending on different weekdays never count as overlapping.
     */
    private boolean isOverlappingPeriodWeeklyPermanent(){
        Calendar calendar = Calendar.getInstance();
        DruloZkmDataSetTimesItem currentTimesItem;
        DruloZkmDataSetTimesItem nextTimesItem;
        Calendar nextCalendar = Calendar.getInstance();
        for(int firstIndex = 0; firstIndex < druloZkmDataSetTimes.size(); firstIndex++) {
            currentTimesItem = druloZkmDataSetTimes.get(firstIndex);
            calendar.setTime(currentTimesItem.startDate);
            int startMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                    calendar.get(Calendar.MINUTE);
            // From here calendar holds the end date; the comparison below reads its weekday and
            // end minute.
            calendar.setTime(currentTimesItem.endDate);
            for(int secondIndex = firstIndex + 1; secondIndex < druloZkmDataSetTimes.size(); secondIndex++) {
                nextTimesItem = druloZkmDataSetTimes.get(secondIndex);
                nextCalendar.setTime(nextTimesItem.startDate);
                int nextStartMinute = nextCalendar.get(Calendar.HOUR_OF_DAY) * 60 +
                        nextCalendar.get(Calendar.MINUTE);
                nextCalendar.setTime(nextTimesItem.endDate);
                // The weekday comes from the two end dates, not the start dates.
                if(calendar.get(Calendar.DAY_OF_WEEK) == nextCalendar.get(Calendar.DAY_OF_WEEK)){
                    if(checkOverlap(startMinute,
                            calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                                    calendar.get(Calendar.MINUTE),
                            nextStartMinute,
                            nextCalendar.get(Calendar.HOUR_OF_DAY) * 60 +
                                    nextCalendar.get(Calendar.MINUTE))){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Closed-interval test: two windows overlap unless one starts strictly after the other ends.
     */
    private boolean checkOverlap(int startTimeFirst,
                                 int endTimeFirst,
                                 int startTimeSecond,
                                 int endTimeSecond){
       // Example: 60..120 against 120..180 gives neither 60 > 180 nor 120 > 120, so touching
       // windows overlap; 60..119 against 120..180 does not.
       return !((startTimeFirst > endTimeSecond) || (startTimeSecond > endTimeFirst));
    }

    /**
     * Holds only the two dates taken from a data set; the outer class reads the fields directly
     * rather than through the getters.
     */
    private class DruloZkmDataSetTimesItem {
        private Date startDate;
        private  Date endDate;

        public  DruloZkmDataSetTimesItem(Date startDate, Date endDate){
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }
}
