package de.zalderen.fast_connections.model.ioDevices.drulo;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import de.zalderen.fast_connections.model.Utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The overlap rules the Program screen applies before it writes a new ZKM set.
 */
public class CheckDruloZkmDataSetTimeOverlapTest {

    /** One value a minute from day/hour:minute of January 2030 (a Tuesday on the 1st), 61 values = one hour. */
    private static DruloZkmDataSet set(int day, int hour, int minute, int values) {
        Calendar calendar = new GregorianCalendar(2030, Calendar.JANUARY, day, hour, minute, 0);
        return new DruloZkmDataSet(0, 0, Utility.getTimeInSecondsFrom2000(calendar.getTimeInMillis()), 60, values, 1, 0, null);
    }

    private static boolean overlap(int period, int repetition, DruloZkmDataSet... sets) {
        CheckDruloZkmDataSetTimeOverlap check = new CheckDruloZkmDataSetTimeOverlap();
        check.setPeriod(period);
        check.setPeriodicRepetition(repetition);
        for (DruloZkmDataSet set : sets) {
            check.add(set);
        }
        return check.isOverlapping();
    }

    @Test
    public void setsWithoutRepetitionOverlapWhenTheirTimesMeetOrCross() {
        assertFalse(overlap(0, 0, set(1, 10, 0, 61)));
        assertFalse(overlap(0, 0, set(1, 10, 0, 61), set(1, 11, 1, 61)));
        // bounds are inclusive: the second starts with the first one's last value
        assertTrue(overlap(0, 0, set(1, 10, 0, 61), set(1, 11, 0, 61)));
        assertTrue(overlap(0, 0, set(1, 10, 0, 61), set(1, 9, 30, 61)));
    }

    @Test
    public void repetitionsCarryEachSetIntoTheNextDaysOrWeeks() {
        assertFalse(overlap(0, 0, set(1, 10, 0, 61), set(2, 10, 30, 61)));
        assertTrue(overlap(0, 1, set(1, 10, 0, 61), set(2, 10, 30, 61)));
        assertFalse(overlap(1, 1, set(1, 10, 0, 61), set(2, 10, 30, 61)));
        assertTrue(overlap(1, 1, set(1, 10, 0, 61), set(8, 10, 30, 61)));
        // a set longer than its period runs into its own repetition
        assertTrue(overlap(0, 1, set(1, 10, 0, 1500), set(20, 10, 0, 2)));
    }

    @Test
    public void permanentRepetitionComparesTimeOfDayOrWeekday() {
        assertTrue(overlap(0, 255, set(1, 10, 0, 61), set(5, 10, 30, 61)));
        assertFalse(overlap(0, 255, set(1, 10, 0, 61), set(5, 12, 0, 61)));
        assertTrue(overlap(1, 255, set(1, 10, 0, 61), set(8, 10, 30, 61)));
        assertFalse(overlap(1, 255, set(1, 10, 0, 61), set(2, 10, 30, 61)));
    }

    @Test
    public void anyOtherPeriodCountsAsOverlapping() {
        assertTrue(overlap(DruloZkmDataSet.PERIOD_24_HOURS, 0, set(1, 10, 0, 61), set(3, 10, 0, 61)));
    }
}
