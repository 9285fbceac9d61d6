/*
 * Wraps an AzLogger for display in the logger list, copying its serial number and network IDs at
 * construction and adding an icon and a delete flag. Equality and hashing use only those three
 * copied values, so two wrappers with the same values match in LoggerListAdapter.contains. The
 * logger type and the receivable property are read from and written to the wrapped logger at call
 * time.
 */
package de.zalderen.fast_connections.view.adapter;

import android.graphics.Bitmap;

import de.zalderen.fast_connections.model.ioDevices.nm.AzLogger;

public class LoggerListAdapterItem  {
    private AzLogger logger;
    private Bitmap icon;
    private int serialNumber;

    private String networkID;
    private String networkDeviceID;
    private boolean delete;


    /**
     * The logger must be non-null here, since its IDs are read immediately; later changes to those
     * values on the logger are not reflected in this item. The delete flag starts false, so the
     * delete icon starts hidden.
     */
    public LoggerListAdapterItem(AzLogger logger, Bitmap icon) {
        this.networkID = logger.getNetworkID();
        this.networkDeviceID = logger.getNetworkDeviceID();
        this.serialNumber = logger.getSerialnumber();
        this.logger = logger;
        this.icon = icon;
        this.delete = false;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getLoggerType() {
        return logger.getLoggerType();
    }

    public String getNetworkDeviceID() {
        return networkDeviceID;
    }

    public String getNetworkID() {
        return networkID;
    }

    public boolean isReceivable() {
        boolean isReceivable = false;
        if(logger != null) {
            // receive mode 0 means receiving is enabled
            if(logger.getReceiveMode() == 0){
                isReceivable = true;
            }
        }
        return isReceivable;
    }

    /**
     * Writes mode 0 for receivable and 1 otherwise, the inverse of isReceivable; does nothing
     * without a logger.
     */
    public void setReceivable(boolean isReceivable) {
        if(logger != null) {
            if(isReceivable){
                logger.setReceiveMode(0);
            }else{
                logger.setReceiveMode(1);
            }
        }

    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public AzLogger getLogger() {
        return logger;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LoggerListAdapterItem that = (LoggerListAdapterItem) o;

        // Must stay consistent with hashCode, which mixes the same three fields.
        return serialNumber == that.serialNumber && networkID.equals(that.networkID) && networkDeviceID.equals(that.networkDeviceID);

    }

    @Override
    public int hashCode() {
        // Combines the fields with a multiplier of 31: hash of networkID, then times 31 plus hash
        // of networkDeviceID, then times 31 plus serialNumber.
        int result = networkID.hashCode();
        result = 31 * result + networkDeviceID.hashCode();
        result = 31 * result + serialNumber;
        return result;
    }
}
