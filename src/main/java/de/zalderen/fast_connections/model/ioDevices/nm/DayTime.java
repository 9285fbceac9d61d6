/*
 * Holds one weekday with a single time slot, given as start and duration, and converts it to and
 * from the text form "[weekDay|start|duration]". toString writes that form and fromString parses
 * it back, so the two must keep the same field order.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

import java.util.StringTokenizer;

public class DayTime {

    /**
     * Weekday numbering runs from 1 for Monday to 7 for Sunday.
     */
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final int SUNDAY = 7;

    protected int weekDay;
    protected int timeSlotOneDuration;
    protected int timeSlotOneStart;

    public DayTime(int weekDay, int timeSlotOneStart, int timeSlotOneDuration){
        this.weekDay = weekDay;
        this.timeSlotOneDuration = timeSlotOneDuration;
        this.timeSlotOneStart = timeSlotOneStart;
    }

    public DayTime(int weekDay, DayTime dayTime){
        this.weekDay = weekDay;
        this.timeSlotOneStart = dayTime.getTimeSlotOneStart();
        this.timeSlotOneDuration = dayTime.getTimeSlotOneDuration();
    }

    public int getTimeSlotOneDuration() {
        return timeSlotOneDuration;
    }

    public int getTimeSlotOneStart() {
        return timeSlotOneStart;
    }

    public int getWeekDay() {
        return weekDay;
    }

    /**
     * Returns true only when the slot start is non-zero; the duration is not checked on its own.
     * For example, start 0 with duration 30 gives false, and start 10 with duration 0 gives true.
     */
    public boolean evaluateTimeSettings(){
        if(timeSlotOneStart == 0 && timeSlotOneDuration == 0 ){
            return false;
        }else if(timeSlotOneStart != 0){
            return true;
        }else{
            return false;
        }
    }

    public String toString(){
        String ret = "[" + this.weekDay + "|" + this.timeSlotOneStart + "|" + this.timeSlotOneDuration + "]";
        return  ret;
    }

    /**
     * Returns null in these cases: null, empty or "[null]" input; no "]" found; fewer than three
     * fields; or any of the first three fields not an integer. The first character is dropped
     * without checking that it is "[", and fields after the third are ignored. For example,
     * "[3|10|5]" gives weekday 3, start 10, duration 5.
     */
    public static DayTime fromString(String daysData){

        if(daysData == null || daysData.equalsIgnoreCase("") || daysData.equalsIgnoreCase("[null]")){
            return null;
        }

        int end = daysData.indexOf("]");

        if(end > -1){

            String toParse = daysData.substring(1,end);

            int weekDay;
            int timeSlotStart;
            int timeSlotDuration;

            // StringTokenizer skips empty fields, so "[3||5]" yields only two tokens and the
            // method returns null.
            StringTokenizer tokenizer = new StringTokenizer(toParse, "|");
            if(tokenizer.countTokens() > 2){
                String[] dayParts = new String[tokenizer.countTokens()];
                int i = 0;
                while(tokenizer.hasMoreElements()){
                    String part = (String) tokenizer.nextElement();
                    dayParts[i] = part;
                    i++;
                }


                //parse
                DayTime ret = null;
                try {
                    weekDay = Integer.parseInt(dayParts[0]);
                    timeSlotStart = Integer.parseInt(dayParts[1]);
                    timeSlotDuration = Integer.parseInt(dayParts[2]);
                    ret = new DayTime(weekDay, timeSlotStart, timeSlotDuration);
                }catch (Exception e){

                }

                return ret;

            }else{
                return null;
            }



        }else{
            return null;
        }
    }
}
