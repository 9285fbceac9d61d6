package de.zalderen.fast_connections.model.firmware;

import android.support.annotation.NonNull;

public class FirmwarePackage implements Comparable<FirmwarePackage> {

    //The data image
    private byte[] data;
    //The number of the firmware update package
    private int number;
    //The CRC of the calculated data
    private int crc;
    //The data expected by the logger
    private int availableData;
    //The received CRC of the data send by the logger
    private int loggerCRC;

    public FirmwarePackage(byte[] data, int number, int crc, int availabelData){
        this.data = data;
        this.number = number;
        this.crc = crc;
        this.availableData = availabelData;
        this.loggerCRC = crc;
    }

    public byte[] getData(){
        return data;
    }

    public int getNumber(){
        return number;
    }

    public int getCrc() {
        return crc;
    }

    public int getAvailableData(){
        return availableData;
    }

    public int getLoggerCRC(){
        return loggerCRC;
    }

    public void setLoggerCRC(int loggerCRC){
        this.loggerCRC = loggerCRC;
    }

    @Override
    public int compareTo(@NonNull FirmwarePackage fp) {
        return Integer.valueOf(this.number).compareTo(fp.getNumber());
    }

}
