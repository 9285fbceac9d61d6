package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, wenn der Logger keine Lizenz zum Korrelieren besitzt. */

public class NoCorrolationLicenseException extends Exception{

    private static final long serialVersionUID = -4275031379138307596L;
    /**
     * Stays -1 after the no-arg and String constructors, so the title then shows -1 as the logger
     * number.
     */
    private int loggerNetworkNumber = -1;

    public NoCorrolationLicenseException() {
        super("The logger is not licensed for noise correlation.");
    }

    public NoCorrolationLicenseException(int loggerNetworkNumber) {
        super("The logger " + loggerNetworkNumber + " is not licensed for noise correlation.");
        this.loggerNetworkNumber = loggerNetworkNumber;
    }

    public NoCorrolationLicenseException(String message) {
        super(message);
    }

    public int getLoggerNetworkNumber() {
        return this.loggerNetworkNumber;
    }
}
