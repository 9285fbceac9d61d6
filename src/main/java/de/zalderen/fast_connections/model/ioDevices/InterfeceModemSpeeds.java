package de.zalderen.fast_connections.model.ioDevices;

/**
 * Modem speeds of the radio families (AZ logger, Service Master), implemented by their connection
 * classes. No code reads a constant of it yet, so it declares none.
 */
public interface InterfeceModemSpeeds {
}
