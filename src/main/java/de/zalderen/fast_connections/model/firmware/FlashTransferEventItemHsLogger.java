/*
 * Adds an hsLoggerID and a serial number, both set in the constructor and read through getters, to
 * a flash transfer event item; toString is inherited unchanged.
 */
package de.zalderen.fast_connections.model.firmware;

import android.content.Context;

public class FlashTransferEventItemHsLogger extends FlashTransferEventItem {

    int hsLoggerID;
    int serialNumber;
    public FlashTransferEventItemHsLogger(Context context, int id,int hsLoggerID,int serialNumber){
        super(context,id);
        this.hsLoggerID = hsLoggerID;
        this.serialNumber = serialNumber;
    }

    public int getHsLoggerID() {
        return hsLoggerID;
    }

    public int getSerialNumber() {
        return serialNumber;
    }
}
