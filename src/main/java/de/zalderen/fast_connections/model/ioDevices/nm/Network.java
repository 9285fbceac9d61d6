/*
 * Holds one network's IDs, online times and a fixed array of 50 device slots. Slot 0 always holds
 * a NetworkMaster and every other slot a RepeaterStation. addNetworkDevice builds each one from
 * the given device and an ID derived from its network ID and slot index. getUsedDeviceIDs and
 * getFreeDeviceIDs report device numbers that count from 1, so slot i is device i+1.
 */
package de.zalderen.fast_connections.model.ioDevices.nm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.IntArray;

public class Network {

    public static final int MIN_NETWORK_ID = 1000;
    public static final int MAX_NETWORK_ID = 10000;

    private String networkID = null;
    private String networkName = null;
    private NetworkDevice[] networkDevices = null;
    private String readingUnitID = null;
    private NetworkOnlineTimes networkOnlineTimes = null;

    public Network(String networkID, String networkName, String readingUnitID){
        this.networkID = networkID;
        this.networkName = networkName;
        this.readingUnitID = readingUnitID;
        this.networkOnlineTimes = new NetworkOnlineTimes(networkID);
        // Capacity is fixed at 50; the slot methods reject indexes outside 0 to 49 rather than
        // growing the array.
        this.networkDevices = new NetworkDevice[50];
    }

    public NetworkOnlineTimes getNetworkOnlineTimes(){
        return this.networkOnlineTimes;
    }

    public void setNetworkOnlineTimes(@NonNull NetworkOnlineTimes networkOnlineTimes){
        this.networkOnlineTimes = networkOnlineTimes;
    }

    public String getNetworkID(){
        return this.networkID;
    }

    public String getNetworkName(){
        return this.networkName;
    }

    public String getReadingUnitID(){
        return this.readingUnitID;
    }

    @Nullable
    public NetworkDevice getNetworkDevice(int index){

        // Out-of-range indexes give null instead of an exception, the same result as an empty
        // slot.
        if(index < 0 || networkDevices == null || index >= networkDevices.length){
            return null;
        }else{
            return this.networkDevices[index];
        }
    }

    @Nullable
    public NetworkDevice getNetworkDevice(String networkDeviceID){
        // Blank IDs give null; otherwise the first occupied slot with an equal device ID wins.
        if(networkDeviceID == null || networkDeviceID.trim().equals("")){
            return null;
        }else{
            for(NetworkDevice netDevice : networkDevices){
                if(netDevice != null && netDevice.getNetworkDeviceID().equals(networkDeviceID)){
                    return netDevice;
                }
            }
        }

        return null;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this network's slots.
     */
    public NetworkDevice[] getNetworkDevices(){
        return this.networkDevices;
    }

    /**
     * Slots whose input entry is null keep their current device rather than being cleared, and
     * addNetworkDevice drops entries past index 49.
     */
    public void setNetworkDevices(@NonNull NetworkDevice[] networkDevices){
        for(int i = 0; i < networkDevices.length; i++) {
            if(networkDevices[i] != null){
                addNetworkDevice(i, networkDevices[i]);
            }
        }
    }

    @Nullable
    public NetworkDevice addNetworkDevice(int arrayIndex, @NonNull NetworkDevice newDevice){
        if(networkDevices != null && arrayIndex >= 0 && arrayIndex < networkDevices.length) {
            String netDeviceID = NetworkDevice.crateNetworkDeviceID(newDevice.getNetworkID(), arrayIndex);
            if(arrayIndex == 0) {
                networkDevices[arrayIndex] = new NetworkMaster(newDevice, netDeviceID);
            }else{
                networkDevices[arrayIndex] = new RepeaterStation(newDevice, netDeviceID);
            }
            return networkDevices[arrayIndex];
        }else{
            return null;
        }
    }

    @Nullable
    public NetworkDevice removeNetworkDevice(int index){
        if(networkDevices != null && index >= 0 && index < networkDevices.length) {
            NetworkDevice ret = networkDevices[index];
            networkDevices[index] = null;
            return ret;
        }else{
            return null;
        }
    }

    @Nullable
    public int[] getUsedDeviceIDs(int allowCurrentID){
        if(networkDevices != null && networkDevices.length > 0) {
            IntArray usedIds = new IntArray(50);
            int deviceID = 1;
            for(NetworkDevice dev : networkDevices){
                if(dev != null) {
                    if(allowCurrentID != deviceID){
                        usedIds.add(deviceID);
                    }
                }
                deviceID++;
            }

            return usedIds.getValueArray();

        }else{
            return null;
        }
    }

    @Nullable
    public int[] getFreeDeviceIDs(boolean filterMaster){
        if(networkDevices != null) {
            IntArray freeID = new IntArray(networkDevices.length);
            for ( int i = 0; i < networkDevices.length; i++) {
                if (networkDevices[i] == null) {
                    if(i != 0){
                        freeID.add(i + 1);
                    }else{
                        if(!filterMaster){
                            freeID.add(i + 1);
                        }
                    }
                }
            }
            return freeID.getValueArray();
        }else{
            return null;
        }
    }
}
