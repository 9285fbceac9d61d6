package de.zalderen.fast_connections.model;

import java.nio.charset.Charset;

/**
 * Encodes text in code page 850 (DOS Latin-1), the character set of the device texts.
 * Every character gives exactly one byte; a character without a code in 850 gives '?'.
 */
public abstract class CodePage850 {

    private static final String CHARSET_NAME = "IBM850";

    /** The characters of the codes 0x80 to 0xFF; 0x00 to 0x7F are the same as in ASCII. */
    private static final String UPPER_HALF = ""
            + "\u00C7\u00FC\u00E9\u00E2\u00E4\u00E0\u00E5\u00E7"
            + "\u00EA\u00EB\u00E8\u00EF\u00EE\u00EC\u00C4\u00C5"
            + "\u00C9\u00E6\u00C6\u00F4\u00F6\u00F2\u00FB\u00F9"
            + "\u00FF\u00D6\u00DC\u00F8\u00A3\u00D8\u00D7\u0192"
            + "\u00E1\u00ED\u00F3\u00FA\u00F1\u00D1\u00AA\u00BA"
            + "\u00BF\u00AE\u00AC\u00BD\u00BC\u00A1\u00AB\u00BB"
            + "\u2591\u2592\u2593\u2502\u2524\u00C1\u00C2\u00C0"
            + "\u00A9\u2563\u2551\u2557\u255D\u00A2\u00A5\u2510"
            + "\u2514\u2534\u252C\u251C\u2500\u253C\u00E3\u00C3"
            + "\u255A\u2554\u2569\u2566\u2560\u2550\u256C\u00A4"
            + "\u00F0\u00D0\u00CA\u00CB\u00C8\u0131\u00CD\u00CE"
            + "\u00CF\u2518\u250C\u2588\u2584\u00A6\u00CC\u2580"
            + "\u00D3\u00DF\u00D4\u00D2\u00F5\u00D5\u00B5\u00FE"
            + "\u00DE\u00DA\u00DB\u00D9\u00FD\u00DD\u00AF\u00B4"
            + "\u00AD\u00B1\u2017\u00BE\u00B6\u00A7\u00F7\u00B8"
            + "\u00B0\u00A8\u00B7\u00B9\u00B3\u00B2\u25A0\u00A0";

    /** The platform's code page 850, or null when it has none (then UPPER_HALF is used). */
    private static final Charset CHARSET = Charset.isSupported(CHARSET_NAME) ? Charset.forName(CHARSET_NAME) : null;

    /**
     * Returns one byte per character of the text: "Grüße" gives 47 72 81 E1 65.
     */
    public static byte[] getBytes(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = getByte(text.charAt(i));
        }
        return bytes;
    }

    private static byte getByte(char character) {
        if (CHARSET != null) {
            // A lone character of a surrogate pair is unmappable and gives the single byte '?'.
            return String.valueOf(character).getBytes(CHARSET)[0];
        }
        if (character < 0x80) {
            return (byte) character;
        }
        int index = UPPER_HALF.indexOf(character);
        return (index < 0) ? (byte) '?' : (byte) (0x80 + index);
    }
}
