package de.zalderen.fast_connections.model.Exceptions;

/**
 * Diese Exception wird geworfen, sobald nicht alle Parameter an das Netzwerkgerät gesendet werden konnten
 */

public class WriteNetworkDeviceException extends Exception {

    /**
     * Default text shown as detail under the write-error title.
     */
    public WriteNetworkDeviceException() {
        super("One parameter could not send to the network device!");
    }

    public WriteNetworkDeviceException(String detailMessage) {
        super(detailMessage);
    }
}
