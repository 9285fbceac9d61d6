/*
 * Pairs a date with a 16-bit state mask and renders both as text, the mask as binary digits in
 * groups of four.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NetMasterToDoState {

    private static final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    private GregorianCalendar date = null;
    private int states = 0;

    public NetMasterToDoState(GregorianCalendar date, int states){
        this.date = date;
        this.states = states;
    }

    /**
     * Starts from the current time and overwrites every field down to seconds, with milliseconds
     * zeroed. The month goes straight to Calendar.MONTH, which counts from 0 for January.
     */
    public NetMasterToDoState(int year, int month, int day, int hour, int minute, int second, int states){
        date = new GregorianCalendar();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        date.set(Calendar.SECOND, second);
        date.set(Calendar.MILLISECOND, 0);
        this.states = states;
    }

    public String toString(){
        String states = Integer.toBinaryString(this.states);
        // Pads to 16 digits; the inserts at 4, 9 and 14 account for the spaces already added, so 5
        // becomes "0000 0000 0000 0101".
        if(states.length()< 16){
            int length = states.length();
            for(int i = 0; i < 16 - length; i++){
                states = "0" + states;
            }
        }
        StringBuffer stateBuffer = new StringBuffer(states);
        stateBuffer.insert(4," ");
        stateBuffer.insert(9, " ");
        stateBuffer.insert(14, " ");
        return "Date: " + format.format(date.getTime()) + "\nStates: " + stateBuffer.toString();
    }
}
