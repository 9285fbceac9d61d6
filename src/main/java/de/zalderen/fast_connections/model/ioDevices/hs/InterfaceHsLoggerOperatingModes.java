package de.zalderen.fast_connections.model.ioDevices.hs;

/**
 * Operating modes of an HS logger, implemented by HsLoggerSettings. No code reads a constant of it
 * yet, so it declares none.
 */
public interface InterfaceHsLoggerOperatingModes {
}
