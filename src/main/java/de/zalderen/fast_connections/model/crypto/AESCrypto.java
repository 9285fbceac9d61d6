/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes the ciphertext
 * around as URL-safe Base64. Both public methods rebuild the shared static cipher through
 * initCipher before using it, and both are synchronized on the class because the cipher and the
 * prefix buffer are static state shared across calls. Encoding puts a fresh random 16-byte block
 * in front of the UTF-8 plaintext, and decoding strips the first 16 decrypted bytes.
 */
package de.zalderen.fast_connections.model.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {

    /**
     * Replaced on every initCipher call and valid only for the mode it was last set up with, so
     * setup and doFinal must run under the same class lock.
     */
    private static Cipher cipher;
    /**
     * Allocated once, then refilled with new random bytes for each encoding.
     */
    private static byte[] prefixByteArray;

    // Placeholder: the real 16 byte AES key has to be inserted here
    private static final byte[] SECRET_KEY = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0};
    /**
     * Supplies both IVs and the prefix block.
     */
    private static final Random RANDOM_GENERATOR = new SecureRandom();

    /**
     * Creates a new cipher with the static key and a fresh random 16-byte IV for the requested
     * mode. Any other mode value leaves the new cipher uninitialized, so a following doFinal would
     * throw IllegalStateException.
     */
    private static void initCipher(int mode) throws NoSuchPaddingException,
                    NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        byte[] encryptIvByteArray = new byte[16];
        RANDOM_GENERATOR.nextBytes(encryptIvByteArray);

        // The decryption IV is random rather than the one used to encrypt. In CBC the IV affects
        // only the first decrypted block, so only the 16 prefix bytes come out different, and
        // getDecodedString discards them.
        byte[] decryptIvByteArray = new byte[16];
        RANDOM_GENERATOR.nextBytes(decryptIvByteArray);

        IvParameterSpec encryptIvParameterSpec = new IvParameterSpec(encryptIvByteArray);
        IvParameterSpec decryptIvParameterSpec = new IvParameterSpec(decryptIvByteArray);

        SecretKeySpec key = new SecretKeySpec(SECRET_KEY, "AES");
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        switch (mode) {
            case Cipher.ENCRYPT_MODE:
                cipher.init(Cipher.ENCRYPT_MODE, key, encryptIvParameterSpec);
                break;
            case Cipher.DECRYPT_MODE:
                cipher.init(Cipher.DECRYPT_MODE, key, decryptIvParameterSpec);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the same 16-byte array after the first call, but each encoding still gets new random
     * content.
     */
    private static void initPrefixByteArray() {

        if (prefixByteArray == null) {
            prefixByteArray = new byte[16];
            RANDOM_GENERATOR.nextBytes(prefixByteArray);
        } else {
            RANDOM_GENERATOR.nextBytes(prefixByteArray);
        }
    }

    /**
     * Null and empty input both throw NullPointerException. Output size example: 5 UTF-8 bytes
     * plus the 16-byte prefix make 21 bytes, which padding raises to 32 ciphertext bytes before
     * Base64.
     */
    public static synchronized String getEncodedString(String inputString) throws NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException, NullPointerException, InvalidAlgorithmParameterException,
            InvalidKeyException, UnsupportedEncodingException {

        if(inputString == null || inputString.length() == 0)
            throw new NullPointerException("String for encoding is NULL!");

        byte[] inputByteArray = inputString.getBytes("UTF-8");

        initCipher(Cipher.ENCRYPT_MODE);
        initPrefixByteArray();

        // The random prefix block absorbs the random IV, so the receiver can drop it after decryption
        byte[] prefixAndInputByteArray = new byte[prefixByteArray.length + inputByteArray.length];
        System.arraycopy(prefixByteArray, 0, prefixAndInputByteArray, 0, prefixByteArray.length);
        // Offset 16 is the prefix length, so the input starts right after the prefix block.
        System.arraycopy(inputByteArray, 0, prefixAndInputByteArray, 16, inputByteArray.length);

        byte[] encryptedByteArray = cipher.doFinal(prefixAndInputByteArray);
        // URL_SAFE uses '-' and '_' instead of '+' and '/'. Without NO_WRAP, Android's encoder
        // also adds line breaks.
        return Base64.encodeToString(encryptedByteArray, Base64.URL_SAFE);
    }

    public static synchronized String getDecodedString(String inputString) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
            NullPointerException, UnsupportedEncodingException {

        // Same rule as encoding: empty or null input raises NullPointerException before any cipher
        // work.
        if(inputString == null || inputString.length() == 0)
            throw new NullPointerException("String for decoding is NULL!");

        initCipher(Cipher.DECRYPT_MODE);

        byte[] inputByteArray = Base64.decode(inputString, Base64.URL_SAFE);
        // doFinal strips the PKCS5 padding. A wrong key or damaged input usually shows up here as
        // BadPaddingException. Input whose length is not a multiple of 16 raises
        // IllegalBlockSizeException.
        byte[] outputByteArray = cipher.doFinal(inputByteArray);

        // Drops the 16-byte prefix block. Decrypted output shorter than 16 bytes makes this size
        // negative and throws NegativeArraySizeException.
        byte[] decodedByteArray = new byte[outputByteArray.length - 16];
        System.arraycopy(outputByteArray, 16, decodedByteArray, 0, decodedByteArray.length);
        return new String(decodedByteArray, "utf-8");
    }
}
