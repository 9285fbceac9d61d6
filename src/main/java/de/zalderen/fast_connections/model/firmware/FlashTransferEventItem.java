package de.zalderen.fast_connections.model.firmware;

import android.content.Context;

/**
 * A device a firmware is transferred to, as FirmwareFlasher.startFlashTransferToDevice takes it.
 * The subclasses add the device address of their family (AZ funk id, network address, HS logger).
 */
public abstract class FlashTransferEventItem {

    private Context context;
    private int id;
    /**
     * Number of firmware packages to transfer: the progress maximum of the transfer.
     */
    private int packageCount;

    public FlashTransferEventItem(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
