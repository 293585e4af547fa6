/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and carries the ciphertext as URL-safe
 * Base64. The key and IV are rebuilt on every call: each is Base64-decoded from a stored constant
 * and then decrypted by UtilCrypto's ECB cipher under the key from getKeyString. encrypt and
 * decrypt both return null instead of throwing.
 */
package jp.co.zalvelio.android.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ShopifyUtils {
   private static final String TAG = "ShopifyUtils";

   private static final String SHOPIFY_CUSTOM_APP_AES_IV = "Xl7Cx9xk7NcxUR55xjI4cp5Q4wFtjup/d5lYk7sme0V=";
   private static final String SHOPIFY_CUSTOM_APP_AES_KEY = "Xl7Cx9xk7NcxUR55xjI4cp5Q4wFtjup/d5lYk7sme0V=";

   /**
    * Returns a new array holding a followed by b; for example, {1,2} and {3} give {1,2,3}.
    */
   public static byte[] concat(byte[] a, byte[] b) {
      byte[] c = Arrays.copyOf(a, a.length + b.length);
      System.arraycopy(b, 0, c, a.length, b.length);
      return c;
   }

   public static String decrypt(String cipherText) {
      try {
         SecretKeySpec key = new SecretKeySpec(getCustomAppAesKey(), "AES");
         // The decrypted IV must be 16 bytes and the key 16, 24 or 32 bytes, or init throws and
         // null is returned.
         IvParameterSpec ivParameterSpec = new IvParameterSpec(getCustomAppAesIV());

         Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

         decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
         byte[] decoded = Base64.decode(cipherText, Base64.URL_SAFE);
         byte[] decryptedTextBytes = decryptCipher.doFinal(decoded);

         return new String(decryptedTextBytes, StandardCharsets.UTF_8);
      } catch (Exception e) {
         LogUtil.w(TAG, e);
      }

      return null;
   }

   public static String encrypt(String plainText) {
      try {
         SecretKeySpec key = new SecretKeySpec(getCustomAppAesKey(), "AES");
         IvParameterSpec ivSpec = new IvParameterSpec(getCustomAppAesIV());

         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
         byte[] encryption = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

         // NO_WRAP keeps the text on one line, NO_PADDING drops any trailing '=' and URL_SAFE uses
         // '-' and '_' for '+' and '/'.
         return Base64.encodeToString(encryption, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

      } catch (Exception e) {
         LogUtil.w(TAG, e);
      }

      return null;
   }

   /**
    * getKeyString's SHA-1 hex is 40 characters long, so it is cut to 32, which gives UtilCrypto a
    * 256-bit key.
    */
   private static byte[] getCustomAppAesIV() throws GeneralSecurityException {
      // 暗号化を戻す(Android内部で復号化)
      return UtilCrypto.decrypt(Base64.decode(SHOPIFY_CUSTOM_APP_AES_IV, Base64.DEFAULT), UtilCrypto.getKeyString().getBytes(StandardCharsets.UTF_8));
   }

   private static byte[] getCustomAppAesKey() throws GeneralSecurityException {
      // 暗号化を戻す(Android内部で復号化)
      return UtilCrypto.decrypt(Base64.decode(SHOPIFY_CUSTOM_APP_AES_KEY, Base64.DEFAULT), UtilCrypto.getKeyString().getBytes(StandardCharsets.UTF_8));
   }
}
