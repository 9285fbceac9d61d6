package de.zalderen.fast_connections.model.ioDevices.hs;

public interface InterfaceHsLoggerOperatingModes {
}
