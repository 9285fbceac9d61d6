package de.zalderen.fast_connections.model.ioDevices;

/**
 * Error codes of the LoRa system info of an HS logger, implemented by HsConnection. No code reads
 * a constant of it yet, so it declares none.
 */
public interface InterfeceLoraSystemInfoErrorCodes {
}
