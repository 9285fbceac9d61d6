package de.zalderen.fast_connections.model.firmware;

/**
 * A device in a firmware update list (Drulo, logger, network device, service master): its
 * versions, id and update state.
 */
public interface UpdateDeviceInterface {

    boolean isAttention();

    float getHardwareVersion();

    String getHardwareVersionAsString();

    float getOldSoftwareVersion();

    String getOldSoftwareVersionAsString();

    float getNewSoftwareVersion();

    String getNewSoftwareVersionAsString();

    void setNewSoftwareVersion(float newValue);

    String getID();

    boolean isUpdated();

    void setUpdated(boolean newValue);

    boolean isDeviceWakeup();

    void setDeviceWakeup(boolean newValue);

    int getType();

    boolean isSection();

    String getDescription();
}
