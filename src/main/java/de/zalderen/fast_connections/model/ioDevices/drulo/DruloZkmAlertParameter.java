package de.zalderen.fast_connections.model.ioDevices.drulo;

/**
 * Alert parameters of the interval measurement (ZKM) as read by DruloConnection.getZkmAlertParameter
 * (command 0x35).
 */
public class DruloZkmAlertParameter {
    private boolean startDelayASAP;
    private byte lineCode;
    private int startAlarm1;
    private int endAlarm1;
    private int endAlarm2;
    private long startDate;

    /**
     * @param startDelayASAP true when the measurement starts as soon as possible
     * @param lineCode       line code byte of the device
     * @param startAlarm1    start pressure of alarm 1
     * @param endAlarm1      end pressure of alarm 1
     * @param endAlarm2      end pressure of alarm 2
     * @param startDate      start date in milliseconds since 01.01.1970
     */
    public DruloZkmAlertParameter(boolean startDelayASAP, byte lineCode, int startAlarm1, int endAlarm1, int endAlarm2, long startDate) {
        this.startDelayASAP = startDelayASAP;
        this.lineCode = lineCode;
        this.startAlarm1 = startAlarm1;
        this.endAlarm1 = endAlarm1;
        this.endAlarm2 = endAlarm2;
        this.startDate = startDate;
    }
}
