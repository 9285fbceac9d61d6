package de.zalderen.fast_connections.model.ioDevices;

/**
 * Transmission power levels of the AZ logger radio, implemented by AzBiDirectConnection. No code
 * reads a constant of it yet, so it declares none.
 */
public interface InterfaceTransmissionPower {
}
