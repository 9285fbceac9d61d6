package de.zalderen.fast_connections.model.firmware;

/**
 * Ein Eintrag der Firmware-Update-Liste (FirmwareUpdateAdapterV2): ein Update oder eine Abschnittsueberschrift.
 */
public interface FirmwareUpdateAdapterV2Interface {

    String getTitle();

    String getDescription();

    boolean isLoading();

    boolean isSection();

    String getUpdateState();

    int getFirmwareID();

    long getUpdateDate();

    Exception getLoadingException();
}
