package de.zalderen.fast_connections.model.Exceptions;

/** Diese Exception wird geworfen, sobald der zurückgegebene Befehl nicht mit dem gesendeten
 * Befehl übereinstimmt. */
public class WrongCommandException extends Exception{

    private static final long serialVersionUID = -5442243966583902605L;

    public WrongCommandException() {
        super("The received command is not the same like the sended command!");
    }

    public WrongCommandException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WrongCommandException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * With only a cause, getMessage returns the cause's toString, and ExceptionWrapper shows that
     * as the detail text.
     */
    public WrongCommandException(Throwable throwable) {
        super(throwable);
    }
}
