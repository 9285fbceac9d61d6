/*
 * Signals that the ServiceMaster firmware differs from the required version. It carries the
 * required and target firmware numbers, which stay -1 unless a constructor taking both is used.
 * ExceptionWrapper divides each number by 100 and shows two decimals, so 205 appears as 2.05.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald die Firmware-Version des ServiceMasters nicht
 * der erforderlichen Version entspricht. */
public class WrongServiceMasterFirmwareException extends Exception {

    /**
     * The values are whole numbers in hundredths of a version, and -1 means not given; both are
     * set together or not at all.
     */
    private int requiredFirmware = -1;
    private int targetFirmware = -1;

    public WrongServiceMasterFirmwareException() {
        super("The ServiceMaster has the wrong firmware version.");
    }

    public WrongServiceMasterFirmwareException(int requiredFirmware, int targetFirmware) {
        super("The ServiceMaster has the wrong firmware version.");
        this.requiredFirmware = requiredFirmware;
        this.targetFirmware = targetFirmware;
    }

    public WrongServiceMasterFirmwareException(String message) {
        super(message);
    }

    public WrongServiceMasterFirmwareException(String message, int requiredFirmware, int targetFirmware) {
        super(message);
        this.requiredFirmware = requiredFirmware;
        this.targetFirmware = targetFirmware;
    }

    public int getRequiredFirmware() {
        return this.requiredFirmware;
    }

    public int getTargetFirmware() {
        return this.targetFirmware;
    }
}
