package de.zalderen.fast_connections.model.ioDevices;

/**
 * Operating modes of a bidirectional logger, implemented by BidirectionalSettings. No code reads a
 * constant of it yet, so it declares none.
 */
public interface InterfaceLoggerOperatingModes {
}
