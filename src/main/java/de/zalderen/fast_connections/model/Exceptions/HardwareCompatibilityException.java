/*
 * Signals that the ServiceMaster and logger software versions are not compatible. It carries the
 * network ID and both versions so that ExceptionWrapper can place the versions in a localized
 * title. Both constructors also append the two versions and the network ID to the message, so the
 * detail text repeats the numbers shown in the title.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald die Software-Versionen von ServiceMaster und Logger
 * nicht kompatibel sind. */
public class HardwareCompatibilityException extends Exception 
{
    private static final long serialVersionUID = 548000468715592280L;
    private int networkID;
    private int serviceMasterCompatibilitySwVersion;
    private int loggerSwVersion;

    /**
     * The caller's message comes first. For example, message X with versions 5 and 3 and ID 12
     * gives X, a blank line, "SM version: 5", "Logger version: 3", a blank line and "target
     * network ID: 12".
     */
    public HardwareCompatibilityException(int networkID, String message, int serviceMasterCompatibilitySwVersion, int loggerSwVersion) {
            super( message + "\n\nSM version: " + serviceMasterCompatibilitySwVersion + "\nLogger version: " + loggerSwVersion + "\n\ntarget network ID: " + networkID);
            this.networkID = networkID;
            this.serviceMasterCompatibilitySwVersion = serviceMasterCompatibilitySwVersion;
            this.loggerSwVersion = loggerSwVersion;
    }

    /**
     * The ServiceMaster firmware version passed here is stored in the same field as the
     * compatibility version of the other constructor, so getServiceMasterCompatibilitySwVersion
     * returns it. The message text is a fixed warning.
     */
    public HardwareCompatibilityException(int networkID, int serviceMasterFirmwareVersion, int loggerSwVersion) {

            super("Attention! The ServiceMaster software verion and the Logger software are not compatible!"
                    + "\n\nSM version: " + serviceMasterFirmwareVersion 
                    + "\nLogger version: " + loggerSwVersion 
                    + "\n\ntarget network ID: " + networkID);
            this.networkID = networkID;
            this.serviceMasterCompatibilitySwVersion = serviceMasterFirmwareVersion;
            this.loggerSwVersion = loggerSwVersion;
    }

    public int getNetworkID() {
        return this.networkID;
    }

    public int getServiceMasterCompatibilitySwVersion() {
        return serviceMasterCompatibilitySwVersion;
    }

    public int getLoggerSwVersion() {
        return loggerSwVersion;
    }
}
