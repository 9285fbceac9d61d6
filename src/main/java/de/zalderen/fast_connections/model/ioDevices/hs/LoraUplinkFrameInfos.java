/*
 * Immutable bundle of the uplink details that LoraSettings also holds: frame counter, answer-mode
 * flag, signal-to-noise ratio, transmission error code and last answer time. Every value is fixed
 * by the constructor and is only read back through getters or toString.
 */
package de.zalderen.fast_connections.model.ioDevices.hs;

public class LoraUplinkFrameInfos {
    private long uplinkeFrameCounter;
    private boolean useAnswerMode;
    private int signalNoiseRatio;
    private int transmissionErrorCode;
    private long loraLastAnswerTime;


    /**
     * Takes the five values in the same order as the getters below; nothing is checked or
     * converted.
     */
    public LoraUplinkFrameInfos(long uplinkeFrameCounter, boolean useAnswerMode, int signalNoiseRatio, int transmissionErrorCode, long loraLastAnswerTime) {
        this.uplinkeFrameCounter = uplinkeFrameCounter;
        this.useAnswerMode = useAnswerMode;
        this.signalNoiseRatio = signalNoiseRatio;
        this.transmissionErrorCode = transmissionErrorCode;
        this.loraLastAnswerTime = loraLastAnswerTime;
    }

    public long getUplinkeFrameCounter() {
        return uplinkeFrameCounter;
    }

    public boolean isUseAnswerMode() {
        return useAnswerMode;
    }

    public int getSignalNoiseRatio() {
        return signalNoiseRatio;
    }

    public int getTransmissionErrorCode() {
        return transmissionErrorCode;
    }

    public long getLoraLastAnswerTime() {
        return loraLastAnswerTime;
    }


    @Override
    public String toString() {
        return "LoraUplinkFrameInfos{" +
                "uplinkeFrameCounter=" + uplinkeFrameCounter +
                ", useAnswerMode=" + useAnswerMode +
                ", signalNoiseRatio=" + signalNoiseRatio +
                ", transmissionErrorCode=" + transmissionErrorCode +
                ", loraLastAnswerTime=" + loraLastAnswerTime +
                '}';
    }
}
