/*
 * Exception that carries a message plus two logger serial numbers. The constructor sets only the
 * message, so both numbers stay 0 until their setters are called.
 */
package de.zalderen.fast_connections.model.Exceptions;

public class MoveTimeSignalException extends Exception{

    private static final long serialVersionUID = 2013786109287436711L;

    /**
     * These fields are package-private, so code in this package can also assign them directly,
     * without the setters.
     */
    int serialNumberLoggerOne;
    int serialNumberLoggerTwo;

    public MoveTimeSignalException(String message){
        super(message);
    }

    public int getSerialNumberLoggerOne() {
        return serialNumberLoggerOne;
    }

    public void setSerialNumberLoggerOne(int serialNumberLoggerOne) {
        this.serialNumberLoggerOne = serialNumberLoggerOne;
    }

    public int getSerialNumberLoggerTwo() {
        return serialNumberLoggerTwo;
    }

    public void setSerialNumberLoggerTwo(int serialNumberLoggerTwo) {
        this.serialNumberLoggerTwo = serialNumberLoggerTwo;
    }
}
