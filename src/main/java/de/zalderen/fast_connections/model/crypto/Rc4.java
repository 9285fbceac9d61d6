/*
 * Encrypts and decrypts strings with an RC4-like stream cipher whose keystream also mixes in a
 * feedback byte taken from the plaintext, and stores each cipher byte in one char in the range 0
 * to 255. Each public method first rebuilds the static state (sBox, index, sum, feedback) through
 * rcxInit from a key string and then runs one pass. Every byte advances that shared state, so the
 * methods are synchronized and each operation starts from a fresh rcxInit. Encoding puts four
 * random chars and '|' in front of the text before encrypting it.
 */
package de.zalderen.fast_connections.model.crypto;

import java.security.SecureRandom;

public class Rc4 {

    private static final int maxInt = Integer.MAX_VALUE;
    private static final String FRCxSeed = "RCX_SEED_PLACEHOLDER";
    private static final String FKey = "RCX_KEY_PLACEHOLDER";
    private static byte[] sBox;
    private static byte index;
    private static byte sum;
    private static byte feedback;
    private static final SecureRandom RANDOM_GENERATOR = new SecureRandom();

    /**
     * Returns the decrypted string of the given encrypted string.
     * Each character of the input string carries one encrypted byte.
     *
     * @param in Encoded input string
     * @return decrypted string
     */
    public static synchronized String getDecodedString(String in){
        // Keyed with FKey only, matching the second init in getEncodedString, so the result still
        // begins with the random prefix and '|'.
        byte[] key = initArrayWithKeyForVer2(FKey);
        rcxInit(key, key.length);
        return decodeString(in);
    }

    /**
     * Returns the encrypted string of the given string, prefixed with a random string.
     * Each character of the result carries one encrypted byte.
     *
     * @param in String to encrypt and encode
     * @return encrypted string
     */
    public static synchronized String getEncodedString(String in) {
        // This first init uses the seed key only so that getRandomString can draw prefix
        // characters from its sBox. Re-initializing with FKey then discards that state.
        byte[] key = initArrayWithKeyForVer2(FRCxSeed);
        rcxInit(key, key.length);
        String temp = getRandomString(4) + "|";
        temp += in;
        key = initArrayWithKeyForVer2(FKey);
        rcxInit(key, key.length);
        return encodeString(temp);
    }

    /**
     * Widens each char to two bytes, low byte first and then zero; for example "AB" becomes {0x41,
     * 0, 0x42, 0}. A char above 255 keeps only its low byte.
     */
    private static byte[] initArrayWithKeyForVer2(String keyStr){
        byte[] key = new byte[keyStr.length()*2];
        int keyToStrCount = 0;

        for(int i = 0;i < key.length;i++){
            if(i%2 != 0){
                key[i] = 0;
            }else{
                key[i] =(byte)keyStr.charAt(keyToStrCount);
                keyToStrCount++;
            }
        }
        return key;
    }

    private static String decodeString(String inStr){
        byte[] in = new byte[inStr.length()];

        for(int i=0;i<inStr.length();i++){
            // Masking keeps the low 8 bits, reversing the char packing in encodeString.
            in[i] = (byte)(((int)inStr.charAt(i)) & 0xFF);
        }

        byte[] result = rcxDecodeString(in,in.length);
        // Uses the platform default charset, as does getBytes in encodeString.
        return new String(result);
    }

    private static String encodeString(String inStr){
        byte[] in = inStr.getBytes();
        byte[] result = rcxEncodeString(in,in.length);
        String finalOut = "";

        for(byte b : result){
            finalOut += (char)(b & 0xFF);
        }

        return finalOut;
    }

    /**
     * Differs from rcxEncodeString only in the feedback line. Both fold the plaintext byte into
     * feedback (here it is the recovered output), so the two sides' keystreams stay in step.
     */
    private static byte[] rcxDecodeString(byte[] in, int size){
        byte temp,ret;
        byte[] out = new byte[size];

        for(int i = 0; i < size; i++){
            index++;
            temp = sBox[index & 0xFF];
            sum += temp;
            // Unlike plain RC4, the index slot gets the sum slot XOR feedback and the sum slot
            // gets temp minus feedback. The sBox therefore depends on earlier plaintext.
            sBox[index & 0xFF] = (byte) (sBox[sum & 0xFF] ^ feedback);
            sBox[sum & 0xFF] = (byte)((temp - feedback) &0xFF);
            ret = (byte)(temp + sBox[index & 0xFF]);
            out[i] = (byte)(in[i] ^ sBox[ret & 0xFF]);
            feedback = (byte)(out[i] ^ feedback);
        }

        return out;
    }

    private static byte[] rcxEncodeString(byte[] in, int size ){
        byte temp,ret;
        byte[] out = new byte[size];

        for(int i = 0; i < size; i++){
            index++;
            temp = sBox[index & 0xFF];
            sum += temp;
            sBox[index & 0xFF] = (byte) (sBox[sum & 0xFF] ^ feedback);
            sBox[sum & 0xFF] = (byte)((temp - feedback) &0xFF);
            ret = (byte)(temp + sBox[index & 0xFF]);
            out[i] = (byte)(in[i] ^ sBox[ret & 0xFF]);
            feedback = (byte)(feedback ^ in[i]);
        }

        return out;
    }

    /**
     * Builds a 256-byte expanded key in which each byte is a key byte XOR a running val, then
     * updates val as (val + byte*257) mod Integer.MAX_VALUE, plus 1. For example, val 0 and key
     * byte 0x41 give faKey 0x41 and a new val of 65*257+1 = 16706. The final val supplies feedback
     * from its second byte.
     */
    private static void rcxInit(byte[] key,int keylen){
        int i,val;
        byte tmpNeg,helpNeg;
        byte[] faKey = new byte[256];
        sBox = new byte[256];

        i = 0;
        val = 0;

        for(i=0;i<faKey.length;++i){
            sBox[i] = (byte)i;
            tmpNeg = (byte)(((byte)key[i%keylen])&0xFF);
            helpNeg = (byte)((byte)val & 0xFF);
            tmpNeg = (byte)(tmpNeg^helpNeg);
            faKey[i] = (byte)(tmpNeg & 0xFF);                         //faKey[i] = Key[i % KeyLen] ^ val;
            val = (val + (faKey[i]&0xFF)*257) % maxInt +1;
        }

        index = sum = 0;

        feedback = (byte)((val >> 8) &0xFF);

        for(i=0;i<faKey.length;++i){
            // The first swap starts from the large val left by the previous loop. Masking keeps
            // val in 0 to 255 and absorbs signed sBox and faKey values.
            val += sBox[i] + faKey[i];
            val &= 0xFF;
            tmpNeg = sBox[i];
            sBox[i] = sBox[val];
            sBox[val] = tmpNeg;
        }
    }

    /**
     * Picks random positions from 1 to 254 and uses the sBox byte there as the char, replacing '|'
     * with '-' so the prefix never contains its own separator.
     */
    private static String getRandomString(int size){
        String result="";
        int i;
        for(i=0;i<size;i++){
            int rnd = RANDOM_GENERATOR.nextInt(254) + 1;
            result = result + (char) (rnd<sBox.length && (sBox[rnd]&0xFF) != '|' ? (sBox[rnd]&0xFF) : '-');
        }
        return result;
    }
}
