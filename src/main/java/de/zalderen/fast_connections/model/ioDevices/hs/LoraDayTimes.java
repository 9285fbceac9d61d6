package de.zalderen.fast_connections.model.ioDevices.hs;

import android.support.annotation.NonNull;

import java.util.StringTokenizer;

/**
 * One weekly LoRa window: weekday 1 (MONDAY) to 7 (SUNDAY), a start time in minutes after midnight
 * and a duration in minutes. Start 360 with duration 20 covers 06:00 to 06:20. No field is range
 * checked.
 */
public class LoraDayTimes {

    public static final int LORA_DEFAULT_DURATION = 20;

    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final int SUNDAY = 7;

    /**indikator für Aktive Daten*/
    private boolean activeFlag;
    /**Das Day-Byte enthält, welchen Wochentag er darstell: 1 = Monday*/
    private int day;
    /**Start-Zeitpunkt in Minuten seit 00:00 Uhr*/
    private int onTimeOneON;
    /**Dauer in Minuten*/
    private int onTimeOneDuration;

    public boolean isActiveFlag() {
        return activeFlag;
    }

    public int getDay() {
        return day;
    }

    public int getOnTimeOneON() {
        return onTimeOneON;
    }

    public int getOnTimeOneDuration() {
        return onTimeOneDuration;
    }

    /**
     * @param activeFlag Status: dieser Eintrag enthält sind diese Daten aktiv (ja / nein)?
     * Die Status des Bytes kann sein: "true" = aktiv, "false" = inaktiv.
     * @param day Das Day-Byte enthält, welchen Wochentag er darstell (1 = Monday)
     * @param onTimeOneON Startzeitpunkt in Minuten seit 0:00 Uhr
     * @param onTimeOneDuration  Online-Dauer in Minuten
     */
    public LoraDayTimes(boolean activeFlag, int day, int onTimeOneON, int onTimeOneDuration) {
        this.activeFlag = activeFlag;
        this.day = day;
        this.onTimeOneON = onTimeOneON;
        this.onTimeOneDuration = onTimeOneDuration;
    }

    public LoraDayTimes(@NonNull LoraDayTimes times) {
        this.activeFlag = times.isActiveFlag();
        this.day = times.getDay();
        this.onTimeOneON = times.getOnTimeOneON();
        this.onTimeOneDuration = times.getOnTimeOneDuration();
    }

    /**
     * Copies the window of times but puts it on the given day.
     */
    public LoraDayTimes(@NonNull LoraDayTimes times, int day) {
        this.activeFlag = times.isActiveFlag();
        this.day = day;
        this.onTimeOneON = times.getOnTimeOneON();
        this.onTimeOneDuration = times.getOnTimeOneDuration();
    }

    public void setActiveFlag(boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setOnTimeOneON(int onTimeOneON) {
        this.onTimeOneON = onTimeOneON;
    }

    public void setOnTimeOneDuration(int onTimeOneDuration) {
        this.onTimeOneDuration = onTimeOneDuration;
    }

    /**
     * Zurückgegeben wird der String im Format:
     * [activeFlag|day|onTimeOneON|onTimeOneDuration]
     * @return  String des Objects
     */
    @Override
    public String toString() {
        // fromString reads this exact layout back, so both must change together.
        return "[" + activeFlag + "|" + day + "|" + onTimeOneON + "|" + onTimeOneDuration + "]";
    }

    /**
     * Übergebene erwartet wird ein String im Format: [activeFlag|day|startTimeON|onTimeduration]
     * das Objekt wir dann erzeugt und zurückgegeben
     * @param source Quelle des Objeckts als String im Format: [activeFlag|day|startTimeON|onTimeduration]
     * @return  ein neues Objekt
     */
    public static LoraDayTimes fromString(String source) {
        // null, an empty string and "[null]" all yield null. So do a missing ']', fewer than four
        // values and a number that does not parse.
        if (source != null && !source.equalsIgnoreCase("") && !source.equalsIgnoreCase("[null]")) {
            int endPosition = source.indexOf("]");
            if(endPosition > -1) {
                // The first character is skipped as the opening bracket without being checked.
                String valuesString = source.substring(1, endPosition);
                StringTokenizer tokenizer = new StringTokenizer(valuesString, "|");
                // StringTokenizer drops empty fields, so "[true||360|20]" has only three tokens
                // and yields null. Values after the fourth are ignored.
                if(tokenizer.countTokens() >= 4) {
                    String[] tokens = new String[tokenizer.countTokens()];
                    int j = 0;
                    while (tokenizer.hasMoreElements()) {
                        tokens[j] = (String) tokenizer.nextElement();
                        j++;
                    }
                    try {
                        // parseBoolean never fails: anything other than "true", in any case, reads
                        // as false.
                        boolean activeFlag = Boolean.parseBoolean(tokens[0]);
                        int day = Integer.parseInt(tokens[1]);
                        int onTimeOneON = Integer.parseInt(tokens[2]);
                        int onTimeOneDuration = Integer.parseInt(tokens[3]);
                        LoraDayTimes dayTimes = new LoraDayTimes(activeFlag, day, onTimeOneON, onTimeOneDuration);
                        return dayTimes;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
