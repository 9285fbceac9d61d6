/*
 * Signals that a logger is not in correlation mode. Only the int constructor stores the network
 * number, and it also puts that number into the message.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, wenn sich ein Logger nicht im Korrelationsmodus befindet. */
public class NoCorrealtionMode extends Exception{

    private static final long serialVersionUID = -6005104417567105996L;
    /**
     * -1 means no network number was given. The no-arg and String constructors leave it at that
     * value.
     */
    private int loggerNetworkNumber = -1;

    public NoCorrealtionMode() {
        super("The logger ist not in the correaltion mode!");
    }

    public NoCorrealtionMode(int loggerNetworkNumber) {
        super("The logger " + loggerNetworkNumber + " ist not in the correaltion mode!");
        this.loggerNetworkNumber = loggerNetworkNumber;
    }

    public NoCorrealtionMode(String message) {
        super(message);
    }

    public int getLoggerNetworkNumber() {
        return this.loggerNetworkNumber;
    }
}
