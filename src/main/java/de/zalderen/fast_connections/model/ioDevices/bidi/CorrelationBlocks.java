package de.zalderen.fast_connections.model.ioDevices.bidi;

import de.zalderen.fast_connections.model.Utility;

import java.util.Arrays;
import java.util.BitSet;

/**
 * CorrelationBlocks consists of n-signals (after reading from the GY10050IBidi),
 * where n >= 1. This signals needs to be put together to create the correlation-
 * function, which then can be computed.
 */
public class CorrelationBlocks {

    /**
     * Number of values per block: block n covers indexes n*720 to n*720+719.
     */
    public static final int TIME_SIGNAL_LENGTH = 720;
    private static final int MAX_ADC_VALUE = 2048;

    private byte[] timeSignal;
    private int startBlockNumber;
    private int blockCount;
    private int signalOffset;
    private int[] parsedTimeSignal;
    private boolean timesignalValid;

    /**
     * Storing the  start-block you want to start reading from, the amount of blocks you need,
     * the signal itself (or null if none has been sent) and the offset computed to parse this
     * signal.
     */
    public CorrelationBlocks(int a_startBlockNumber, int a_blockCount, byte[] a_timeSignal, int a_signalOffset){
        this.startBlockNumber = a_startBlockNumber;
        this.blockCount = a_blockCount;
        this.timeSignal = a_timeSignal;
        this.signalOffset = a_signalOffset;
        // For a null or too short signal, parsedTimeSignal stays null and the signal counts as
        // invalid.
        ParsedTimeSignal pts = parseTimeSignal(a_timeSignal, signalOffset);
        if (pts != null) {
            this.parsedTimeSignal = pts.ptsParsedTimeSignal;
            this.timesignalValid = pts.ptsValuesValidFlag;
        } else {
            this.timesignalValid = false;
        }
    }

    /**
     * Gets the Blocknumber (this is: timesignal/TIME_SIGNAL_LENGTH) you want to start the reading at.
     * e.g. block 1 would mean "give me the timesignal from 720 to 1439"
     */
    public int getStartBlockNumber() {
        return startBlockNumber;
    }

    /**
     * gets the computed amount of blocks you might need. Please be aware, that the last
     * block not necessarily needs to include 720 values.
     */
    public int getBlockCount() {
        return blockCount;
    }

    /**
     * Gets the time signal which has been sent from the GY10050IBidi.
     *
     * @return byte[] you need to parse now
     */
    public byte[] getTimeSignal() {
        return timeSignal;
    }

    public int[] getParsedTimeSignal() {
        return parsedTimeSignal;
    }

    public int getSignalOffset() {
        return signalOffset;
    }

    public boolean isTimesignalValid() {
        return timesignalValid;
    }

    @Override
    public String toString() {
        return "CorrelationBlocks [startBlockNumber=" + startBlockNumber + ", blockCount=" + blockCount + ", timeSignal="
                + Arrays.toString(timeSignal) + "]";
    }

    private ParsedTimeSignal parseTimeSignal(byte[] a_rawTimeSignal, int a_offset) {
        // Three bytes or fewer give no result. Otherwise each 3-byte group yields two values, e.g.
        // 9 bytes give 6.
        if (a_rawTimeSignal == null || a_rawTimeSignal.length <= 3){ return null; }


        int [] timeSigParsed = new int[2 * (a_rawTimeSignal.length/3)];
        boolean valid = true;
        int array_index = 0;

        // every 3 bytes hold two 12-bit values: byte 0 carries the high nibbles, bytes 1 and 2 the low bytes
        for (int x = 0; x + 2 < a_rawTimeSignal.length; x = x + 3) {
            int sync     = a_rawTimeSignal[x + 0] & 0xFF;

            int upper = a_rawTimeSignal[x + 2] & 0xFF;
            int lower = a_rawTimeSignal[x + 1] & 0xFF;

            BitSet bitMask = new BitSet(8);
            for (int i = 0; i < 8; i++) {
                if ((sync & (1 << i)) != 0) {
                    bitMask.set(i);
                }
            }
            // Bits 0 to 3 become bits 8 to 11 of the value from byte 1, and bits 4 to 7 become
            // bits 8 to 11 of the value from byte 2. Example: 0x21, 0x34, 0x56 give 0x134 (308)
            // and 0x256 (598).
            BitSet mask_lowerNibble = bitMask.get(0, 4);
            BitSet mask_upperNibble = bitMask.get(4, 8);

            for (int i = 0; i < 4; i++) {

                if (mask_lowerNibble.get(i)) {
                    lower = Utility.setBit(lower, i + 8, true);
                }
                if (mask_upperNibble.get(i)) {
                    upper = Utility.setBit(upper, i + 8, true);
                }
            }
            // a_offset cancels out, so each value is the 12-bit reading minus 2048: 308 becomes
            // -1740, and 0x800 becomes 0.
            timeSigParsed[array_index + 0] = lower+a_offset-(a_offset+MAX_ADC_VALUE);
            timeSigParsed[array_index + 1] = upper+a_offset-(a_offset+MAX_ADC_VALUE);
            // Once any value exceeds 2048 in magnitude, the flag stays false for the rest of the
            // signal.
            if (valid && Math.abs(timeSigParsed[array_index + 0]) > MAX_ADC_VALUE){ valid = false; }
            if (valid && Math.abs(timeSigParsed[array_index + 1]) > MAX_ADC_VALUE){ valid = false; }

            array_index = array_index + 2;
        }

        return new ParsedTimeSignal(timeSigParsed, valid);

    }

    /**
     * Lets parseTimeSignal return the values together with their validity flag.
     */
    private class ParsedTimeSignal {

        private int[] ptsParsedTimeSignal;
        private boolean ptsValuesValidFlag;

        public ParsedTimeSignal(int[] a_ptsParsedTimeSignal, boolean a_ptsValuesValidFlag) {
            this.ptsParsedTimeSignal = a_ptsParsedTimeSignal;
            this.ptsValuesValidFlag = a_ptsValuesValidFlag;
        }
    }

}
