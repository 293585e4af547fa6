/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding. Each public entry
 * point first turns raw key bytes into a 16-byte AES key through getKey, then hands it to a
 * private helper that runs the cipher in one doFinal call. getDecryptCipher instead returns an
 * initialised cipher for streaming use.
 */
package jp.co.pelvedex.baassdk;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class UtilCrypto {

    private static final int KEY_LENGTH = 16;

    private static byte[] decrypt(byte[] src, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    private static byte[] encrypt(byte[] src, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /***
     * 暗号Keyからデコード用CipherクラスのCipherを取得する。
     * @param bKey 暗号Key
     * @return 取得したCipher
     */
    static Cipher getDecryptCipher(byte[] bKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(bKey));
        return cipher;
    }

    /***
     * 暗号Key文字列から暗号Keyクラスを作成する。
     * @param bkey 暗号key文字列
     * @return 暗号keyクラス
     */
    private static Key getKey(byte[] bkey) {
        // Keys shorter than 16 bytes are zero-padded and longer ones are truncated. For example, a
        // 10-byte key keeps bytes 0 to 9 and sets bytes 10 to 15 to zero, while a 32-byte key
        // keeps only its first 16 bytes.
        byte[] key = new byte[KEY_LENGTH];
        for (int i = 0; i < KEY_LENGTH; i++) {
            key[i] = (i < bkey.length) ? bkey[i] : 0;
        }

        return new SecretKeySpec(key, "AES");
    }

    static String createKeyString() {
        // A UUID string has 36 characters, 4 of them hyphens, so the result is 32 hex digits.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /***
     * AES/ECB/PKCS5Padding
     * @param bKey 文字列からなる暗号key
     */
    static byte[] encrypt(byte[] src, byte[] bKey) throws GeneralSecurityException {
        return UtilCrypto.encrypt(src, getKey(bKey));
    }
    static byte[] decrypt(byte[] src, byte[] bKey) throws GeneralSecurityException {
        return UtilCrypto.decrypt(src, getKey(bKey));
    }
}
