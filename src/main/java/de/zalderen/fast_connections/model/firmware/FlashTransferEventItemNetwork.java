/*
 * Adds a device type, a network address and a target ID, all set once in the constructor, to a
 * flash transfer event item.
 */
package de.zalderen.fast_connections.model.firmware;

import android.content.Context;

public class FlashTransferEventItemNetwork extends FlashTransferEventItem {

    private int deviceType;
    private int networkAddress;
    private int targetID;
    public FlashTransferEventItemNetwork(Context context, int id, int deviceType, int networkAddress, int targetID){
        super(context,id);
        this.deviceType = deviceType;
        this.networkAddress =  networkAddress;
        this.targetID = targetID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getNetworkAddress() {
        return networkAddress;
    }

    public int getTargetID() {
        return targetID;
    }

    /**
     * Joins the three values with " - " and leaves out the inherited id, so device type 2, address
     * 5 and target 9 give "2 - 5 - 9".
     */
    @Override
    public String toString() {
        return deviceType+" - "+networkAddress+" - "+targetID;
    }
}
