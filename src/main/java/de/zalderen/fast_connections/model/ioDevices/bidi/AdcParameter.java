package de.zalderen.fast_connections.model.ioDevices.bidi;

/**
 * ADC settings of a bidirectional logger (command 0x9b): automatic amplification on/off, the
 * auto amplification value, the ADC offset and the amplification level. EntryItem parcels all four.
 */
public class AdcParameter {

    private boolean amplificationOn;
    private short autoAmpValue;
    private int adcOffset;
    private short amplificationLevel;

    public AdcParameter(boolean amplificationOn, short autoAmpValue, int adcOffset, short amplificationLevel) {
        this.amplificationOn = amplificationOn;
        this.autoAmpValue = autoAmpValue;
        this.adcOffset = adcOffset;
        this.amplificationLevel = amplificationLevel;
    }

    public boolean isAmplificationOn() {
        return amplificationOn;
    }

    public short getAutoAmpValue() {
        return autoAmpValue;
    }

    public int getAdcOffset() {
        return adcOffset;
    }

    public short getAmplificationLevel() {
        return amplificationLevel;
    }
}
