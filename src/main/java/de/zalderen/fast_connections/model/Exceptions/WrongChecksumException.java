/*
 * Signals that a received checksum differs from the computed one. The no-arg constructor supplies
 * a fixed English text, while the other three pass message and cause unchanged to Exception, and
 * ExceptionWrapper uses the result as the detail text.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald die berechnete Checksumme mit der empfangenen nicht übereinstimmen. */
public class WrongChecksumException extends Exception{

    private static final long serialVersionUID = 5369826055344567965L;

    public WrongChecksumException() {
        super("The received checksum is not the same like the computed!");
    }

    public WrongChecksumException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WrongChecksumException(String detailMessage) {
        super(detailMessage);
    }

    public WrongChecksumException(Throwable throwable) {
        super(throwable);
    }
}
