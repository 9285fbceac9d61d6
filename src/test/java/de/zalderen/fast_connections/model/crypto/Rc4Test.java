package de.zalderen.fast_connections.model.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Rc4 codes with the seed and the key (each key from its own string) and puts a 4-character
 * prefix and "|" in front, which the readers strip up to the first "|".
 */
public class Rc4Test {

    @Test
    public void roundTripKeepsPrefixOfFourCharacters() {
        for (int i = 0; i < 2000; i++) {
            String decoded = Rc4.getDecodedString(Rc4.getEncodedString("{\"a\":1}"));
            assertEquals(4, decoded.indexOf('|'));
            assertEquals("{\"a\":1}", decoded.substring(5));
        }
    }
}
