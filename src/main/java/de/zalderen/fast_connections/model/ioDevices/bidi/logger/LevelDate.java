/*
 * A Date whose time is always moved to 04:00:00.000 of the same local calendar day, both at
 * construction and through setTime. As a result, all timestamps from one day compare and hash
 * equal and can key a per-day map.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi.logger;

import java.util.Calendar;
import java.util.Date;

public class LevelDate extends Date {

    /**
     * Setzt die Uhrzeit auf 4 Uhr desselben Tages
     */
    private static long getTimeDefinedMilli(long timeInMillis) {
        // Calendar.getInstance() uses the default time zone, so day boundaries follow local time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 4);
        return cal.getTimeInMillis();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof LevelDate)) return false;
        LevelDate od = (LevelDate) obj;
        return (od.getTime() == getTime());
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        long value = getTime();
        // Equal millisecond values give equal hashes, which keeps hashCode consistent with equals.
        result = (PRIME * result) + (int) (value / 10000);
        result = (PRIME * result) + (int) (value % 10000);
        return result;
    }

    public LevelDate(long timeInMillis) {
        super.setTime(getTimeDefinedMilli(timeInMillis));
    }

    /**
     * Initialize with today date
     */
    public LevelDate() {
        super.setTime(getTimeDefinedMilli(System.currentTimeMillis()));
    }

    @Override
    public void setTime(long timeInMillis) {
        super.setTime(getTimeDefinedMilli(timeInMillis));
    }
}
