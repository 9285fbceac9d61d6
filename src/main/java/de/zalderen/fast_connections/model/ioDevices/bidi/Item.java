package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * An entry of a logger list: either a section header or a logger entry (EntryItem) with its
 * transmission direction.
 */
public interface Item {

    boolean isSection();

    int getTransmissionDirection();

    void setTransmissionDirection(int transmissionDirection);
}
