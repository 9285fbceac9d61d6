package de.zalderen.fast_connections.model.ioDevices.sm;

import de.zalderen.fast_connections.model.Exceptions.CommunicationException;
import de.zalderen.fast_connections.model.Exceptions.EmptyResultException;
import de.zalderen.fast_connections.model.Exceptions.WrongChecksumException;
import de.zalderen.fast_connections.model.Exceptions.WrongCommandException;
import de.zalderen.fast_connections.model.Exceptions.WrongFormatException;

/**
 * Diese Klasse gibt die Funktionen für Input/ Output Geräte der Serivce
 * Master Bridge frei.
 */
public class ServiceMasterConnectionUtility {

    /**
     * Holt von der Service Master folgende Systemparameter:
     * 1) Anzahl aktiver GSM Verbindungen
     * 2) Anzahl der eingetragenen Firmware Pakete
     * 3) Anzahl der zu akzeptierenden Firmware Paketen
     * 4) Anzahl gerade ongoing Firmware Updates
     *
     * @param retryCount Versuchsanzahl
     * @return Systemparameters
     * @throws CommunicationException    Kommunikationsfehler.
     * @throws WrongFormatException      Fehler im Format.
     * @throws WrongCommandException     Fehler im Befehl.
     * @throws WrongChecksumException    Fehler in der Prüfsumme.
     * @throws EmptyResultException      Ergebnis leer.
     */
    public static int[] getSystemInfo(int retryCount)
            throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException,
            EmptyResultException {

        // One attempt plus up to retryCount retries; e.g. retryCount 2 sends the command at most
        // three times.
        int[] result = null;

        try {
            result = ServiceMasterConnection.getInstance().getSystemInfo();
        } catch (EmptyResultException e) {
            // An empty answer is passed on at once and never retried.
            throw e;
        } catch (Exception e) {
            // Any other exception, runtime ones included, triggers a recursive retry. Once the
            // retries are used up, the last exception propagates.
            if (retryCount > 0)
                result = getSystemInfo(retryCount - 1);
            else
                throw e;
        }
        return result;
    }// END_FUNCTION: getSystemInfo()


    /**
     * Schickt den Befehl zum stellen der Uhrzeit über den Bluetooth Kanal.
     *
     * @param alertType  Timerer Typ.
     * @param retryCount Versuchsanzahl.
     * @return UTC Zeit vor dem Einstellen der Uhr.
     * @throws CommunicationException   Kommunikationsfehler.
     * @throws WrongCommandException    Fehler im Befehl.
     * @throws WrongFormatException     Fehler im Format.
     */
    public static int startRealTimeClock(int alertType, int retryCount)
            throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException,
            EmptyResultException {
        // Same retry rule as getSystemInfo. Each retry sends the clock command again with the same
        // alertType.
        int result = -1;

        try {
            result = ServiceMasterConnection.getInstance().startRealTimeClock(
                    alertType);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0)
                result = startRealTimeClock(alertType, retryCount - 1);
            else
                throw e;
        }
        return result;
    }// function: startRealTimeClock()

    /**
     * Gets the state of the real time clock.
     *
     * @param retryCount Try count.
     * @return The state of the real time clock
     * @throws EmptyResultException     Empty result set.
     * @throws CommunicationException   Communication error.
     * @throws WrongChecksumException   Wrong check sum.
     * @throws WrongCommandException    Wrong command.
     * @throws WrongFormatException     Wrong format.
     */
    public static boolean isRealTimeClockStarted(int retryCount)
            throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException,
            EmptyResultException {

        // Empty answers propagate at once; other failures retry up to retryCount more times.
        boolean result = false;
        try {
            result = ServiceMasterConnection.getInstance()
                    .isRealTimeClockStarted();
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            // Each retry reads the info parameters from the bridge again.
            if (retryCount > 0)
                result = isRealTimeClockStarted(retryCount - 1);
            else
                throw e;
        }
        return result;
    }// function: isRealTimeClockStarted()

    /**
     * Schickt den Befehl zum stellen der Modem Geschwindigkeit an die Service
     * Master Bridge.
     *
     * @param modemSpeed Modem Geschwindigkeit
     * @param retryCount Anzahl der Versuche
     * @return Erfolg
     * @throws EmptyResultException      Ergebnis leer.
     */
    public static boolean setModemSpeed(int modemSpeed, int retryCount)
            throws WrongFormatException, WrongCommandException,
            CommunicationException, WrongChecksumException,
            EmptyResultException {
        // Empty answers propagate at once; other failures resend the speed up to retryCount more
        // times.
        boolean result = false;

        try {
            result = ServiceMasterConnection.getInstance().setModemSpeed(
                    modemSpeed);
        } catch (EmptyResultException e) {
            throw e;
        } catch (Exception e) {
            if (retryCount > 0)
                result = setModemSpeed(modemSpeed, retryCount - 1);
            else
                throw e;
        }
        return result;
    }// END_FUNCTION: setModemSpeed(...)


}// END_CLASS: ServiceMasterConnectionUtility
