package de.zalderen.fast_connections.model.Exceptions;

/**
 * Diese Exception wird geworfen, sobald Parameter eines Netzwerkger√§ts nicht gelesen werden konnten.
 */
public class ReadNetworkDeviceException extends Exception{

    /**
     * Default text shown as detail under the read-error title.
     */
    public ReadNetworkDeviceException() {
        super("One parameter, of the network device, could not be read!");
    }

    public ReadNetworkDeviceException(String detailMessage) {
        super(detailMessage);
    }
}
