package de.zalderen.drulo.view.activity;

import android.content.ContentResolver;

import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;

/**
 * Stores interval measurements the way ReadMeasurementActivity does after a read: mbar values
 * (and temperatures), scale modes 110/20, both curves shown, saved through DbTransactionManager.
 */
final class StoredMeasurements {

    static final long START = 1700000000000L;

    private StoredMeasurements() {
    }

    static DruloMeasurementZKM store(ContentResolver resolver, String device, String name, int[] pressures, int[] temperatures) {
        String key = device + "_" + name.hashCode() + "_" + pressures.length;
        DruloMeasurementZKM measurement = new DruloMeasurementZKM(key, name, device, 1, pressures.length, 0, pressures.length * 3 - 1, 120);
        measurement.setAverageStep(1);
        measurement.setTemperatureSaved(temperatures != null);
        measurement.setStartTime(START);
        measurement.setEndTime(START + (pressures.length - 1) * 10000L);
        measurement.setIntervalTime(10);
        int min = Integer.MAX_VALUE, max = 0;
        for (int p : pressures) {
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        measurement.setPressureStart(min);
        measurement.setPressureEnd(max);
        measurement.setLiquidTight(1000.0);
        measurement.setChartScaleModePressure(110);
        measurement.setChartScaleModeTemperature(20);
        measurement.setMeasurementVaues(pressures);
        measurement.setShowPressureCurve(true);
        measurement.setInfoMemo("pool test");
        if (temperatures != null) {
            measurement.setShowTemperatureCurve(true);
            measurement.setTemperatureValues(temperatures);
        }
        if (!DbTransactionManager.getInstance().saveDruloMeasurement(resolver, measurement)) {
            throw new IllegalStateException("not saved");
        }
        return measurement;
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache; each Robolectric test has new
     * directories, so a test that shares files starts with an empty cache.
     */
    static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A ramp from 1000 mbar up by 10 per sample, and temperatures from 15 °C. */
    static DruloMeasurementZKM ramp(ContentResolver resolver, String device, String name, int count, boolean withTemperature) {
        int[] pressures = new int[count];
        int[] temperatures = withTemperature ? new int[count] : null;
        for (int i = 0; i < count; i++) {
            pressures[i] = 1000 + 10 * i;
            if (temperatures != null) {
                temperatures[i] = 15 + i % 5;
            }
        }
        return store(resolver, device, name, pressures, temperatures);
    }
}
