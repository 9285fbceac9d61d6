/*
 * Extends DayTime with a second time slot and uses the text form
 * "[weekDay|start1|duration1|start2|duration2]" for toString and fromString. evaluateTimeSettings
 * replaces the single-slot check. The new check accepts the settings when just one slot is set or
 * when the two slots do not overlap.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

import java.util.StringTokenizer;

public class DayTimes extends DayTime {

    private int timeSlotTwoDuration;
    private int timeSlotTwoStart;

    public DayTimes(int weekDay, int timeSlotOneStart, int timeSlotOneDuration, int timeSlotTwoStart, int timeSlotTwoDuration) {
        super(weekDay, timeSlotOneStart, timeSlotOneDuration);
        this.timeSlotTwoDuration = timeSlotTwoDuration;
        this.timeSlotTwoStart = timeSlotTwoStart;
    }

    /**
     * Copies both slots from another DayTimes while giving the copy a new weekday.
     */
    public DayTimes(int weekDay, DayTimes dayTimes){
        super(weekDay, dayTimes.getTimeSlotOneStart(), dayTimes.getTimeSlotOneDuration());
        this.timeSlotTwoDuration = dayTimes.getTimeSlotTwoDuration();
        this.timeSlotTwoStart = dayTimes.getTimeSlotTwoStart();
    }

    public int getTimeSlotTwoStart() {
        return timeSlotTwoStart;
    }

    public int getTimeSlotTwoDuration() {
        return timeSlotTwoDuration;
    }

    /**
     * Works on each slot's end, start plus duration. Both ends zero gives false, and exactly one
     * end zero gives true. Otherwise it returns true only when one slot ends strictly before the
     * other starts. For example, slot one at 10 with duration 5 ends at 15, so slot two starting
     * at 20 gives true. Slot two at 15 with duration 5 gives false, since touching slots count as
     * overlapping.
     */
    public boolean evaluateTimeSettings(){
        boolean ret = false;
        int timeSlotOneEnd = this.timeSlotOneStart + this.timeSlotOneDuration;
        int timeSlotTwoEnd = this.timeSlotTwoStart + this.timeSlotTwoDuration;
        if(timeSlotOneEnd == 0 && timeSlotTwoEnd == 0){
            return false;
        }else if(timeSlotOneEnd == 0){
            return true;
        }else if(timeSlotTwoEnd == 0){
            return true;
        }else{
            if(timeSlotOneEnd < this.timeSlotTwoStart){
                return true;
            }else if(timeSlotTwoEnd < this.timeSlotOneStart){
                return true;
            }
        }

        return ret;
    }

    public String toString(){
        String ret = "[" + this.weekDay + "|" + this.timeSlotOneStart + "|" + this.timeSlotOneDuration
                + "|" + this.timeSlotTwoStart + "|" + this.timeSlotTwoDuration + "]";
        return  ret;
    }

    /**
     * Same rules as DayTime.fromString, but it needs at least five fields and parses the first
     * five; a bad number in any of them returns null.
     */
    public static DayTimes fromString(String daysData){

        if(daysData == null || daysData.equalsIgnoreCase("") || daysData.equalsIgnoreCase("[null]")){
            return null;
        }

        int end = daysData.indexOf("]");

        if(end > -1){

            String toParse = daysData.substring(1,end);

            int weekDay;
            int timeSlotOneStart;
            int timeSlotOneDuration;
            int timeSlotTwoStart;
            int timeSlotTwoDuration;

            StringTokenizer tokenizer = new StringTokenizer(toParse, "|");
            if(tokenizer.countTokens() > 4){
                String[] dayParts = new String[tokenizer.countTokens()];
                int i = 0;
                while(tokenizer.hasMoreElements()){
                    String part = (String) tokenizer.nextElement();
                    dayParts[i] = part;
                    i++;
                }


                //parse
                DayTimes ret = null;
                try {
                    weekDay = Integer.parseInt(dayParts[0]);
                    timeSlotOneStart = Integer.parseInt(dayParts[1]);
                    timeSlotOneDuration = Integer.parseInt(dayParts[2]);
                    timeSlotTwoStart = Integer.parseInt(dayParts[3]);
                    timeSlotTwoDuration = Integer.parseInt(dayParts[4]);
                    ret = new DayTimes(weekDay, timeSlotOneStart, timeSlotOneDuration, timeSlotTwoStart, timeSlotTwoDuration);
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
