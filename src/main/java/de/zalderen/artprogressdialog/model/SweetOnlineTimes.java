/*
 * Plain holder for the settings SweetOnlineTimesDialog edits; each field has its own getter and
 * setter, and toString prints all of them on one line. The setters store any value unchecked, so
 * the ranges and the UNSET marker are rules that only callers keep.
 */
package de.zalderen.artprogressdialog.model;

/**
 * The times SweetOnlineTimesDialog edits: two on/off windows with an operation mode each and a
 * third start time, all in minutes since midnight, plus the LoRa time switch. Every time and mode
 * index is UNSET (-20) until it is set.
 */
public class SweetOnlineTimes {

    /**
     * Negative, so it cannot be confused with a real minute count, which starts at 0 for midnight.
     */
    public static final int UNSET = -20;

    private int startTimeOne = UNSET;
    private int endTimeOne = UNSET;
    private int operationModeIndexOne = UNSET;
    private int startTimeTwo = UNSET;
    private int endTimeTwo = UNSET;
    private int operationModeIndexTwo = UNSET;
    private int startTimeThree = UNSET;
    /**
     * Not UNSET like the others: a boolean has no spare value, so it starts false.
     */
    private boolean loraTimeActive;

    public int getStartTimeOne() {
        return startTimeOne;
    }

    /**
     * No range check here; passing UNSET is how a caller clears a time again.
     */
    public void setStartTimeOne(int startTimeOne) {
        this.startTimeOne = startTimeOne;
    }

    public int getEndTimeOne() {
        return endTimeOne;
    }

    public void setEndTimeOne(int endTimeOne) {
        this.endTimeOne = endTimeOne;
    }

    public int getOperationModeIndexOne() {
        return operationModeIndexOne;
    }

    public void setOperationModeIndexOne(int operationModeIndexOne) {
        this.operationModeIndexOne = operationModeIndexOne;
    }

    public int getStartTimeTwo() {
        return startTimeTwo;
    }

    public void setStartTimeTwo(int startTimeTwo) {
        this.startTimeTwo = startTimeTwo;
    }

    public int getEndTimeTwo() {
        return endTimeTwo;
    }

    public void setEndTimeTwo(int endTimeTwo) {
        this.endTimeTwo = endTimeTwo;
    }

    public int getOperationModeIndexTwo() {
        return operationModeIndexTwo;
    }

    public void setOperationModeIndexTwo(int operationModeIndexTwo) {
        this.operationModeIndexTwo = operationModeIndexTwo;
    }

    public int getStartTimeThree() {
        return startTimeThree;
    }

    public void setStartTimeThree(int startTimeThree) {
        this.startTimeThree = startTimeThree;
    }

    public boolean isLoraTimeActive() {
        return loraTimeActive;
    }

    public void setLoraTimeActive(boolean loraTimeActive) {
        this.loraTimeActive = loraTimeActive;
    }

    @Override
    public String toString() {
        // Example: start 480, end 600, mode 1 in window one gives "one 480-600 mode 1, …"; an
        // unset window prints as "one -20--20 mode -20".
        return "one " + startTimeOne + "-" + endTimeOne + " mode " + operationModeIndexOne
                + ", two " + startTimeTwo + "-" + endTimeTwo + " mode " + operationModeIndexTwo
                + ", three at " + startTimeThree + ", lora " + loraTimeActive;
    }
}
