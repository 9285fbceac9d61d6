/*
 * Signals that a device's firmware version does not match the one the app expects. Six
 * constructors combine an optional network number, optional required and target firmware numbers,
 * and an optional custom message, and every value not given stays -1. ExceptionWrapper puts the
 * required and target numbers into its title. That title therefore shows real numbers only after a
 * constructor that takes both of them.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald die auf die App abgestimmte Firmware-Version nicht mit
 * dem gefundenen Gerät zusammenpasst. */
public class WrongFirmwareException extends Exception {

    private static final long serialVersionUID = -4936440989067627065L;
    /**
     * -1 marks each of the three values as not supplied; the getters return it unchanged.
     */
    private int loggerNetworkNumber = -1;
    private int requiredFirmware = -1;
    private int targetFirmware = -1;

    public WrongFirmwareException() {
        super("The device has the wrong firmware version.");
    }

    /**
     * The network number appears in the message but not in ExceptionWrapper's title, because the
     * title uses only the two firmware numbers.
     */
    public WrongFirmwareException(int loggerNetworkNumber) {
        super("The device " + loggerNetworkNumber + " has the wrong firmware version.");
        this.loggerNetworkNumber = loggerNetworkNumber;
    }

    public WrongFirmwareException(int requiredFirmware, int targetFirmware) {
        super("The device has the wrong firmware version.");
        this.requiredFirmware = requiredFirmware;
        this.targetFirmware = targetFirmware;
    }

    public WrongFirmwareException(int loggerNetworkNumber, int requiredFirmware, int targetFirmware) {
        super("The device " + loggerNetworkNumber + " has the wrong firmware version.");
        this.loggerNetworkNumber = loggerNetworkNumber;
        this.requiredFirmware = requiredFirmware;
        this.targetFirmware = targetFirmware;
    }

    /**
     * Message-only construction leaves all three numbers at -1. The String, int, int form below
     * keeps the caller's text and still stores both versions.
     */
    public WrongFirmwareException(String message) {
        super(message);
    }

    public WrongFirmwareException(String message, int requiredFirmware, int targetFirmware) {
        super(message);
        this.requiredFirmware = requiredFirmware;
        this.targetFirmware = targetFirmware;
    }

    public int getLoggerNetworkNumber() {
        return this.loggerNetworkNumber;
    }

    public int getRequiredFirmware() {
        return this.requiredFirmware;
    }

    public int getTargetFirmware() {
        return this.targetFirmware;
    }
}
