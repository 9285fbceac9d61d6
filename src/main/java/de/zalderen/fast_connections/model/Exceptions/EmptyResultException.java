/*
 * Signals that a received result set was empty. The no-arg constructor supplies a fixed English
 * text, and the other three pass message and cause unchanged to Exception. ExceptionWrapper shows
 * that message as the details under a localized title.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald das Resultset leer war. */
public class EmptyResultException extends Exception{

    private static final long serialVersionUID = 8812356326792570749L;

    public EmptyResultException() {
        super("The received result set was empty!");
    }

    public EmptyResultException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public EmptyResultException(String detailMessage) {
        super(detailMessage);
    }

    public EmptyResultException(Throwable throwable) {
        super(throwable);
    }
}
