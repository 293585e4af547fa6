/*
 * Encrypts and decrypts strings for exchange with a server using AES in CBC mode with PKCS5
 * padding. Each ciphertext travels as one URL-safe Base64 string: a random IV of one block,
 * followed by the encrypted UTF-8 bytes. The key is rebuilt by getAesKey on each call. Both public
 * methods log any failure and return null instead of throwing.
 */
package jp.co.zalvelio.android.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Util to encrypt or decrypt request to/from middle server
 * DO NOT USE THIS UTIL FOR ANY OTHER USE!!!
 */
public class MiddleServerCryptor {

    private static final String TAG = "MiddleServerCryptor";

    /**
     * Returns a new array holding first and then second; neither input is changed.
     */
    private static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static String decrypt(String data) {
        try {
            SecretKeySpec secret = new SecretKeySpec(getAesKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] binData = Base64.decode(data, Base64.URL_SAFE);
            // The first block of the decoded data is the IV that encrypt wrote, and the rest is
            // the ciphertext. Input shorter than one block makes copyOfRange throw, which ends in
            // null.
            IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOf(binData, cipher.getBlockSize()));
            cipher.init(Cipher.DECRYPT_MODE, secret, ivSpec);
            byte[] decData = cipher.doFinal(Arrays.copyOfRange(binData, cipher.getBlockSize(), binData.length));
            return new String(decData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }
        return null;
    }

    public static String encrypt(String data) {
        try {
            SecretKeySpec secret = new SecretKeySpec(getAesKey(), "AES");
            new String(getAesKey(), StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecureRandom random = new SecureRandom();
            // A fresh random IV per call, so equal inputs give different outputs.
            byte[] bytes = new byte[cipher.getBlockSize()];
            random.nextBytes(bytes);
            IvParameterSpec ivSpec = new IvParameterSpec(bytes);
            cipher.init(Cipher.ENCRYPT_MODE, secret, ivSpec);
            byte[] encData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // With AES's 16-byte block, 5 UTF-8 bytes pad to 16, so 16 + 16 = 32 bytes become 43
            // Base64 characters with no padding or line breaks.
            return Base64.encodeToString(concat(bytes, encData), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }
        return null;
    }

    // The AES key is stored encrypted and decrypted with the app key string
    private static byte[] getAesKey() throws GeneralSecurityException {
        // A failure in UtilCrypto surfaces as GeneralSecurityException, which encrypt and decrypt
        // catch.
        byte[] binKey = Base64.decode("sTzyU0Y8lQkeP3McaTuQUG9Y3nXqydj/r5pJr9mgm5M=", Base64.DEFAULT);
        return UtilCrypto.decrypt(binKey, UtilCrypto.getKeyString().getBytes(StandardCharsets.UTF_8));
    }
}
