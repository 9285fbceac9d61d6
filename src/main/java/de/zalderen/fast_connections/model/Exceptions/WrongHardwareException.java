/*
 * Signals that a device's hardware version does not match the one the app expects. The
 * constructors mirror those of WrongFirmwareException: an optional network number, optional
 * required and target hardware numbers, and an optional custom message, with -1 for anything left
 * out. ExceptionWrapper places the required and target numbers in its title, so only the
 * two-number constructors produce a title with real values.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald die auf die App abgestimmte Hardware-Version nicht mit
 * dem gefundenen Gerät zusammenpasst. */
public class WrongHardwareException extends Exception {

    private static final long serialVersionUID = -4232984908161898518L;
    /**
     * -1 means the value was not supplied; the getters pass it through unchanged.
     */
    private int loggerNetworkNumber = -1;
    private int requiredHardware = -1;
    private int targetHardware = -1;

    public WrongHardwareException() {
        super("The device has the wrong hardware version.");
    }

    /**
     * The network number is written into the message, which becomes the detail text, while the
     * title still shows -1 for both hardware numbers.
     */
    public WrongHardwareException(int loggerNetworkNumber) {
        super("The device " + loggerNetworkNumber + " has the wrong hardware version.");
        this.loggerNetworkNumber = loggerNetworkNumber;
    }

    public WrongHardwareException(int requiredHardware, int targetHardware) {
        super("The device has the wrong hardware version.");
        this.requiredHardware = requiredHardware;
        this.targetHardware = targetHardware;
    }

    public WrongHardwareException(int loggerNetworkNumber, int requiredHardware, int targetHardware) {
        super("The device " + loggerNetworkNumber + " has the wrong hardware version.");
        this.loggerNetworkNumber = loggerNetworkNumber;
        this.requiredHardware = requiredHardware;
        this.targetHardware = targetHardware;
    }

    /**
     * Both String constructors use the message as given. Only the second one also stores the
     * required and target hardware.
     */
    public WrongHardwareException(String message) {
        super(message);
    }

    public WrongHardwareException(String message, int requiredHardware, int targetHardware) {
        super(message);
        this.requiredHardware = requiredHardware;
        this.targetHardware = targetHardware;
    }

    public int getLoggerNetworkNumber() {
        return this.loggerNetworkNumber;
    }

    public int getRequiredHardware() {
        return this.requiredHardware;
    }

    public int getTargetHardware() {
        return this.targetHardware;
    }
}
