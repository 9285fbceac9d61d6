package de.zalderen.fast_connections.model.Exceptions;

/**
 * A message to show for an exception plus its details; ExceptionWrapper builds it.
 */
public class DetailExceptionMessage {

    private final String message;
    private final String details;

    public DetailExceptionMessage(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
