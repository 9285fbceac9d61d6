/*
 * Signals that a logger is still waiting for a correlation. Only the int constructor records the
 * logger's network number and puts it into the message text.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, wenn ein Logger noch auf eine Korrelation wartet. */
public class CorrelationStillRunningException extends Exception {

    private static final long serialVersionUID = -4408909094742918772L;
    /**
     * Stays -1 after the no-arg and String constructors. ExceptionWrapper still inserts this value
     * into its title, so the title then shows -1.
     */
    private int loggerNetworkNumber = -1;

    public CorrelationStillRunningException() {
        super("The logger is still waiting for a correlation.");
    }

    public CorrelationStillRunningException(int loggerNetworkNumber) {
        super("The logger " + loggerNetworkNumber + " is still waiting for a correlation.");
        this.loggerNetworkNumber = loggerNetworkNumber;
    }

    public CorrelationStillRunningException(String message) {
        super(message);
    }

    public int getLoggerNetworkNumber() {
        return this.loggerNetworkNumber;
    }
}
