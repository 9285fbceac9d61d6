/*
 * Computes a leak state of 0, 1 or 2 from a logger's daily level history. The public entry points
 * sort the history so the newest reading comes first. They keep the leading run of readings that
 * are at most 25 h apart, fill the remaining days with an error code marked invalid, and pass both
 * arrays through the private padding overload to calculateLeakState. That method subtracts a
 * temperature offset from each level and gets a drift factor from checkLevelDrift. It scales a
 * ladder of thresholds by that factor and asks checkLeakLevel whether the newest N days all exceed
 * each threshold with enough valid readings. Quality 0 marks a valid reading throughout, and the
 * shared static scratch arrays are only reached through methods synchronized on the class.
 */
package de.zalderen.fast_connections.model.ioDevices.bidi.logger;

import de.zalderen.fast_connections.model.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 *
 * Leck-Zustand aus Logger-Pegeldaten berechnen
 *
 */
public abstract  class LeakStateCalculator {

    /**
     * Weights for a trend step in checkLevelDrift, indexed by the position of the current
     * reference reading: 3 for the three newest days, 2 for the next three, 1 for the rest, 14
     * entries in all.
     */
    private static int[] Bzahl = {3,3,3,2,2,2,1,1,1,1,1,1,1,1};

    /**
     * Any value above 99 counts as no level: calculateLeakState keeps it unadjusted, and both
     * checkLevelDrift and checkLeakLevel skip it.
     */
    private static final int NO_VALID_LEVEL = 112;

    /**
     * Scratch arrays for the private overload; the public entry points replace them with arrays of
     * the configured day count before calling it.
     */
    private static int[] helpPegel14 = new int[14];
    private static int[] quality14 = new int[14];


    /**
     * Rein-Methode um LeckState aus 14 Tagen Pegelwerte zu berechnen
     */
    private synchronized static int calculateLeakState14(int[] pegelInOrder, int[] qualitaetInOrder, int humidity, int temp) {

        // Returns -1 for null input. The public entry points pass arrays of exactly the scratch
        // length, so on that path the loop only copies and never pads.
        if (pegelInOrder == null || qualitaetInOrder == null) return -1;

        // Array ggf. auffüllen
        for (int i=0; i< helpPegel14.length; i++) {
            if (i < pegelInOrder.length) {
                helpPegel14[i] = pegelInOrder[i];
                quality14[i] = qualitaetInOrder[i];
            } else {
                // Padded days get the error code as their quality as well; it is not 0, so
                // checkLeakLevel does not count them as valid.
                helpPegel14[i] = NO_VALID_LEVEL;
                quality14[i] = NO_VALID_LEVEL;
            }
        }

        // The trailing 0 adds nothing to the temperature offset.
        return calculateLeakState(helpPegel14, quality14, humidity, temp, 0);
    }

    /**
     * Rein-Methode um LeckState zu berechnen (bis zu 14 Tagen Pegelwerte)
     */
    public static synchronized int calculateLeakState14(final HashMap<LevelDate, AzLoggerLevel> history, int humidity, int temp) {

        // Array initialisieren
        int numOfDaysCurrent = PreferenceManager.getInstance().getLeakStateDays();
        // -1 means no day count has been stored; writing 14 back lets later calls read it
        // directly.
        if (numOfDaysCurrent == -1) {
            PreferenceManager.getInstance().setLeakStateDays(14);
            numOfDaysCurrent = 14;
        }
        helpPegel14 = new int[numOfDaysCurrent];
        quality14 = new int[numOfDaysCurrent];

        int pegel14[] = new int[numOfDaysCurrent];
        int qualitaet14[] = new int[numOfDaysCurrent];

        // Pegel schön aufbereiten
        ArrayList<AzLoggerLevel> levels = new ArrayList<>(history.values());
        // Sorting and then reversing puts the largest element by AzLoggerLevel's natural order
        // first, and the loop treats index 0 as the newest reading.
        Collections.sort(levels);
        Collections.reverse(levels);

        long lastDate = 0;
        boolean maxSeenLevels = false;

        for (int i = 0; i < pegel14.length; i++) {

            // Werte ermittelt?
            if (i >= levels.size() || maxSeenLevels == true) {
                // Past the end of the history, or once the run has been cut, every remaining day
                // becomes the error code with quality 1.
                pegel14[i] = NO_VALID_LEVEL;
                qualitaet14[i] = 1; // 1=nicht valide!
                continue;
            }

            AzLoggerLevel level = levels.get(i);
            // A null entry also ends the run for all later days.
            if (level == null) {
                pegel14[i] = NO_VALID_LEVEL;
                qualitaet14[i] = 1; // 1=nicht valide!
                // die weiteren Daten werden zum Abschluss auf NO_VALID gesetzt
                maxSeenLevels = true;
                continue;
            }

            // Erstes Datum ist das aktuellste!
            if (i==0) {
                lastDate = level.getLevelDate().getTime();
                pegel14[i] = level.getLevel();
                qualitaet14[i] = level.getQuality();
                continue;
            }

            // Es kann sein, das Pegel-Werte - trotz der eingestellten Tage - aus einem längeren Zeitraum stammen,
            // in dem Fall darf nur der erste Block (bis zu 25h - 25*3600*1000 ms = 90000000) gewertet werden!
            // Der Rest wird verworfen!
            if ((lastDate - level.getLevelDate().getTime()) <= 90000000) {
                // The gap is measured from the previously accepted reading, not from the newest,
                // so a chain of daily readings can fill the whole window. Example: readings at 0
                // h, −24 h and −48 h are all kept, while one 48 h before the previous reading ends
                // the run.
                lastDate = level.getLevelDate().getTime();
                pegel14[i] = level.getLevel();
                qualitaet14[i] = level.getQuality();
            } else {
                // After one gap above 25 h, this day and every later day are set invalid, even if
                // older readings exist.
                pegel14[i] = NO_VALID_LEVEL;
                qualitaet14[i] = 1; // 1=nicht valide!
                // die weiteren Daten werden zum Abschluss auf NO_VALID gesetzt
                maxSeenLevels = true;
            }
        }

        return calculateLeakState14(pegel14, qualitaet14, humidity, temp);
    }

    /**
     * Rein-Methode um LeckState zu berechnen (bis zu 14 Tagen Pegelwerte)
     *
     * Methode, die noch die alte(!!) Qualitaetsberechnung benutzt!
     */
    public static synchronized int calculateLeakState14OLD_VERSION(final HashMap<LevelDate, AzLoggerLevel> history, int humidity, int temp) {

        // Array initialisieren
        int numOfDaysCurrent = PreferenceManager.getInstance().getLeakStateDays();
        if (numOfDaysCurrent == -1) {
            PreferenceManager.getInstance().setLeakStateDays(14);
            numOfDaysCurrent = 14;
        }
        helpPegel14 = new int[numOfDaysCurrent];
        quality14 = new int[numOfDaysCurrent];

        // Preparation matches calculateLeakState14 above; this version differs only in inverting
        // the quality and in mapping humidity before the shared computation.
        int pegel14[] = new int[numOfDaysCurrent];
        int qualitaet14[] = new int[numOfDaysCurrent];

        // Pegel schön aufbereiten
        ArrayList<AzLoggerLevel> levels = new ArrayList<>(history.values());
        Collections.sort(levels);
        Collections.reverse(levels);

        long lastDate = 0;
        boolean maxSeenLevels = false;

        for (int i = 0; i < pegel14.length; i++) {

            // Werte ermittelt?
            if (i >= levels.size() || maxSeenLevels == true) {
                pegel14[i] = NO_VALID_LEVEL;
                qualitaet14[i] = 1; // 1=nicht valide!
                continue;
            }

            AzLoggerLevel level = levels.get(i);
            if (level == null) {
                pegel14[i] = NO_VALID_LEVEL;
                qualitaet14[i] = 1; // 1=nicht valide!
                // die weiteren Daten werden zum Abschluss auf NO_VALID gesetzt
                maxSeenLevels = true;
                continue;
            }

            // Erstes Datum ist das aktuellste!
            if (i==0) {
                lastDate = level.getLevelDate().getTime();
                pegel14[i] = level.getLevel();
                // Umkehren in alten Wert
                qualitaet14[i] = LeakStateCalculator.switchQualityToOldValue(level.getQuality());
                continue;
            }

            // Es kann sein, das Pegel-Werte - trotz der eingestellten Tage - aus einem längeren Zeitraum stammen,
            // in dem Fall darf nur der erste Block (bis zu 25h - 25*3600*1000 ms = 90000000) gewertet werden!
            // Der Rest wird verworfen!
            if ((lastDate - level.getLevelDate().getTime()) <= 90000000) {
                lastDate = level.getLevelDate().getTime();
                pegel14[i] = level.getLevel();
                // Umkehren in alten Wert
                qualitaet14[i] = LeakStateCalculator.switchQualityToOldValue(level.getQuality());
            } else {
                pegel14[i] = NO_VALID_LEVEL;
                qualitaet14[i] = 1; // 1=nicht valide!
                // die weiteren Daten werden zum Abschluss auf NO_VALID gesetzt
                maxSeenLevels = true;
            }
        }

        // Modus 1 wird als 0 gerechnet, alle anderen als 1 (0=TROCKEN 1=AUTO)
        int currentMode = 0;

        // Here a humidity of 1 selects the dry thresholds in calculateLeakState, while the other
        // entry point passes humidity unchanged, so dry there is 0.
        if (humidity != 1) {
            currentMode = 1;
        }

        return calculateLeakState14(pegel14, qualitaet14, currentMode, temp);
    }

    /**
     * Hier einmal den integierten Algorithmus aufgelöst
     */
    private static float checkLevelDrift(int[] pegel, int[] quality) {
        // Stays 1 when fewer than two leading readings are levels. Otherwise the result is clamped
        // to 0.7–3 and calculateLeakState divides its thresholds by it, so levels rising toward
        // the newest day lower them.
        float klimadrift = 1f;
        int anzahlPegel = 0;
        // Only the leading run of levels counts: the first error code stops it, and later valid
        // levels are ignored.
        for (int i = 0; i < pegel.length; i++){
            if(pegel[i] <= 99)
                anzahlPegel++;
            else
                break;
        }
        if(anzahlPegel >= 2){
            // Aktuelle Messung nach unten korrigieren, um Klimaneutralität zu erreichen
            int startIndex = 0;
            int endIndex = anzahlPegel;
            int bSummePositiv = 0;
            int trend1Zahl = 0;
            int trend2Zahl = 0;
            int neutralZahl = 0;

            {

                // Suche aktuelles +- 1 mm Pegel
                while (startIndex < endIndex && quality[startIndex] == 1) // Erster muss valide sein!
                    startIndex++;
                // If every reading in the run is invalid, the reference ends at endIndex and the
                // comparison loop does not run.
                int currentPegel = startIndex;
                startIndex++;
                for(; startIndex < endIndex; startIndex++) {
                    // Invalid readings are stepped over without moving the reference.
                    if (quality[startIndex] == 0) {
                        // The tolerance grows with the reference level: up to 20 it is 2, 21–40
                        // gives 3, 41–60 gives 4 and above 60 gives 5.
                        int toleranz = 3;
                        if (pegel[currentPegel] <= 20)
                            toleranz = 2;
                        else if (pegel[currentPegel] > 40) {
                            if (pegel[currentPegel] <= 60)
                                toleranz = 4;
                            else
                                toleranz = 5;
                        }
                        // abs fkt
                        int abschnittDruck = pegel[currentPegel] - pegel[startIndex];
                        // Example with reference 30 (tolerance 3): an older reading of 32 gives −2
                        // and counts as neutral, adding 1 and keeping the reference. A reading of
                        // 36 gives −6, a falling trend that subtracts the reference's weight and
                        // makes 36 the new reference.
                        if (abschnittDruck <= toleranz && abschnittDruck >= toleranz * (-1)) {
                            neutralZahl += 1;
                            bSummePositiv += 1;
                        } else {
                            if (abschnittDruck < 0) {
                                bSummePositiv -= Bzahl[currentPegel];
                                trend1Zahl += 1;
                            } else {
                                bSummePositiv += Bzahl[currentPegel];
                                trend2Zahl += 1;
                            }
                            currentPegel = startIndex;
                        }
                    }
                    // Abbruchbedingung
                    if (neutralZahl >= 4 && (trend1Zahl + trend2Zahl) >= 2){
                        // The walk stops once one category has at least four steps and the other
                        // two together have at least two.
                        startIndex = endIndex;
                    }
                    if (trend1Zahl >= 4 && (trend2Zahl + neutralZahl) >= 2){
                        startIndex = endIndex;
                    }
                    if (trend2Zahl >= 4 && (neutralZahl + trend1Zahl) >= 2){
                        startIndex = endIndex;
                    }
                }

                // Example: two rising steps at weight 3 plus one neutral give a sum of 7 over 3
                // steps, so the factor is 1 + 7/3 ≈ 3.33, later clamped to 3. A sum of −6 over 3
                // steps gives 1 − 6/15 = 0.6, clamped to 0.7. A sum between 0 and the step count
                // leaves the factor at 1.
                int summeModus = neutralZahl + trend1Zahl + trend2Zahl;
                if (bSummePositiv > summeModus) {
                    klimadrift = 1f + bSummePositiv/(float)summeModus;
                }
                if (bSummePositiv < 0) {
                    klimadrift = (1 - bSummePositiv/(float)(summeModus*(-5)));
                }

                // Art der Klimadrift
                // Ab 7 Tagen dann Mittelwert der Differenz betrachten
                if(anzahlPegel >= 7) {

                    // Mittel der zwei kleinsten der ersten drei Pegel
                    int twominplus1min = 99;
                    int twominplus1second = 99;
                    // Both searches start at 99, so the means only see readings below 99. The
                    // first search reads indices 0–2, and the second reads the four indices ending
                    // at anzahlPegel − 1.
                    for (int i = 0; i < 3; i++) {
                        if (pegel[i] <= twominplus1min) {
                            twominplus1second = twominplus1min;
                            twominplus1min = pegel[i];
                        } else if (pegel[i] < twominplus1second)
                            twominplus1second = pegel[i];
                    }
                    int twominplus1mean = (twominplus1min + twominplus1second) / 2;

                    // Mittel der zwei kleinsten der letzten vier Pegel
                    int twomaxminus1max = 99;
                    int twomaxminus1second = 99;
                    for (int i = anzahlPegel-5+1; i < anzahlPegel; i++) {
                        if (pegel[i] <= twomaxminus1max) {
                            twomaxminus1second = twomaxminus1max;
                            twomaxminus1max = pegel[i];
                        } else if (pegel[i] < twomaxminus1second)
                            twomaxminus1second = pegel[i];
                    }

                    int newKlimadrift = 0;
                    // Both branches below add 1 + d/20, where d is the newer mean minus the older
                    // one, floored at −20; the sum is then halved. Example: means 30 and 20 give d
                    // = 10 and 1.5, so with a trend factor of 1 the result is 1.25.
                    newKlimadrift = twominplus1mean - (twomaxminus1max + twomaxminus1second) / 2;
                    if(newKlimadrift < -1*20)
                        newKlimadrift = -1*20;

                    if(newKlimadrift > 0){
                        klimadrift += (1f + newKlimadrift/(float)20);
                    } else {
                        klimadrift += (1f - newKlimadrift/(float)(-1*20));
                    }
                    klimadrift /= 2f;

                }

                if(klimadrift > 3f)
                    klimadrift = 3f;
                if(klimadrift < 0.7f)
                    klimadrift = 0.7f;
            }
        }

        return klimadrift;
    }

    /**
     * Hier einmal den integierten Algorithmus aufgelöst
     */
    private static boolean checkLeakLevel(int days, float drift, int qualitaetMin, int[] pegel, int[] quality) {

        // True only when each of the newest days levels lies above drift and at most 99, and at
        // least qualitaetMin of them have quality 0. If days exceeds the array length, the missing
        // days count as not high, so the result is false.
        int countHighLevel = 0;
        int countOfQualitaet = 0;

        for (int i = 0; i < days; i++) {
            // Pegel hoch?
            if (i < pegel.length && pegel[i] > drift && pegel[i] <= 99) {
                countHighLevel++;
            }
            // valide?
            if (i < quality.length && quality[i] == 0) {
                countOfQualitaet++;
            }
        }

        if (countHighLevel == days && countOfQualitaet >= qualitaetMin) {
            return true;
        }

        return false;
    }


    /**
     * Leck-Zustand aus Logger-Pegeldaten berechnen
     */
    private static int calculateLeakState(int[] pegelOld, int[] qualityOld, int humidityMode, int tempIn, int level3days) {

        /**
         * Klimaangleichung
         */
        int pegel[] = new int[pegelOld.length];
        int[] quality = qualityOld;
        // level3days is added only when it is 20 or less; every caller here passes 0.
        int temp = tempIn + ((level3days > 20) ? 0 : level3days);    // Zusatzwert über 20 wird ignoriert

        // Pegel am anfang anpassen - Auf 1mm genau!
        for (int i=0; i < pegel.length; i++) {

            // Example with temp 5: a level of 25 becomes 20, a level of 3 becomes 0, and 112
            // stays, so the checks still treat it as missing.
            if(pegelOld[i] >  99)
                pegel[i] = pegelOld[i];         // Fehlercode speichern
            else if(pegelOld[i] < temp) {
                pegel[i] = 0;                  // AUF 0 abschneiden
            } else {
                pegel[i] = pegelOld[i] - temp;
            }
        }

        float klimadrift = checkLevelDrift(pegel, quality);

        int humid_Mode = 1;
        if(humidityMode == 0)       // TROCKEN-Modus
            humid_Mode = 0;

        // Each check multiplies a base value by this limit. With factor 1 the first check needs
        // levels above 10 in humid mode and above 15 in dry mode; with factor 2 these become 5 and
        // 7.5.
        float absolute_Limit = (1f/klimadrift);
        if(humid_Mode == 0)       // TROCKEN
            absolute_Limit = (1.5f/klimadrift);

        //Lv2
        boolean driftPegelSchalter = false;
        float drift = 10f*absolute_Limit;
        // The 7-day and 5-day matches return 2 only when the factor is at least 1. With a lower
        // factor a match only sets the switch, so the result drops to 1.
        boolean res = checkLeakLevel(7, drift, 6, pegel, quality);
        if(res) {
            driftPegelSchalter = true;
                if (klimadrift >= 1) {
                    return 2;
                }
        }
        drift = 7f*absolute_Limit;
        if(checkLeakLevel(7, drift, 6, pegel, quality))
            driftPegelSchalter = true;

        drift = 12f*absolute_Limit;
        if(checkLeakLevel(5, drift, 4, pegel, quality)) {
                if (klimadrift >= 1) {
                    return 2;
                }
            driftPegelSchalter = true;
        }

        drift = 9f*absolute_Limit;
        if(checkLeakLevel(5, drift, 3, pegel, quality)) {
            driftPegelSchalter = true;
        }

        drift = 15f*absolute_Limit;
        // The 3-day check at 15 and the 2-day check at 20 return 2 whatever the factor.
        if (checkLeakLevel(3, drift, 3, pegel, quality)) {
            return 2;
        }
        drift = 9f*absolute_Limit;
        if(checkLeakLevel(3, drift, 2, pegel, quality)) {
            driftPegelSchalter = true;
        }

        //Lv1
        drift = 20f*absolute_Limit;
        if(checkLeakLevel(2, drift, 2, pegel, quality)) {
            return 2;
        }
        drift = 10f*absolute_Limit;
        if(checkLeakLevel(2, drift, 2, pegel, quality)) {
            driftPegelSchalter = true;
        }
        // The newest adjusted level alone, when above 18, gives at least 1, with no quality check.
        if(pegel[0] > 18 && pegel[0] <= 99) {
            driftPegelSchalter = true;
        }

        // The result is 1 when any weaker check or the newest-level test matched; otherwise it is
        // 0.
        if(driftPegelSchalter) {
            return 1;
        }

        return 0;
    }

    /**
     * Input quality 1 becomes 0, the value the checks count as valid; every other value becomes 1.
     */
    private static int switchQualityToOldValue(int qualitaet) {
        if(qualitaet == 1) {
            return 0;
        } else {
            return 1;
        }
    }
}
