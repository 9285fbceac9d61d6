/*
 * Adds a funkID to a flash transfer event item; toString prints the id and the funkID, so id 3
 * with funkID 17 gives "3 - 17".
 */
package de.zalderen.fast_connections.model.firmware;

import android.content.Context;

public class FlashTransferEventItemAZ extends FlashTransferEventItem {

    private int funkID;
    public FlashTransferEventItemAZ (Context context, int id,int funkID){
        super(context,id);
        this.funkID =  funkID;
    }

    public int getFunkID() {
        return funkID;
    }


    @Override
    public String toString() {
        return getId()+" - "+funkID;
    }
}
