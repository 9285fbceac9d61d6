package de.zalderen.fast_connections.model.ioDevices;

public interface InterfeceModemSpeeds {
}
