/*
 * Signals that returned data has a wrong or incompatible format. The no-arg constructor supplies a
 * fixed English text, and the others pass message and cause unchanged to Exception for
 * ExceptionWrapper's details.
 */
package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald das Format der zurückgegebenen Daten fehlerhaft ist. */
public class WrongFormatException extends Exception{

    private static final long serialVersionUID = -1921855430757190892L;

    public WrongFormatException() {
        super("The format of the result set is wrong or not compatible!");
    }

    public WrongFormatException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WrongFormatException(String detailMessage) {
        super(detailMessage);
    }

    public WrongFormatException(Throwable throwable) {
        super(throwable);
    }
}
