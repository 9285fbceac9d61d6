package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald die Kommunikation zwischen dem Servicemaster
 * und dem Ger‰t nicht erfolgreich ausgef¸hrt werden konnte. */
public class CommunicationException extends Exception 
{
    private static final long serialVersionUID = -7614433580551180919L;
    private int networkID;

    /**
     * The message always ends with the target network ID, so the detail text ExceptionWrapper
     * shows carries it without reading getNetworkID.
     */
    public CommunicationException(int networkID) 
    {
        super("A error occurs, during the communication between the servicemaster and the requested device!\n\ntarget network ID: " + networkID);
        this.networkID = networkID;
    }

    public CommunicationException(int networkID, String message) {
        super(message + "\n\ntarget network ID: " + networkID);
        this.networkID = networkID;
    }

    public int getNetworkID() {
        return this.networkID;
    }
}
