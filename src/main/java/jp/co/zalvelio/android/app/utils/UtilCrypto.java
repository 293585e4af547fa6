package jp.co.zalvelio.android.app.utils;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;


class UtilCrypto {

	/** keyLength */
	private static final int KEY_LENGTH = 32;

	/**
	 * 文字列を復号化
	 *
	 * @param byteData データ
	 * @param key 鍵
	 * @return 復号化した文字列
	 */
	private static byte[] decrypt(byte[] byteData, Key key) throws GeneralSecurityException
	{
		byte[] ret;
		// 暗号化方式の作成
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// 暗号を復号用
		c.init(Cipher.DECRYPT_MODE, key);
		// 複号化する
		ret = c.doFinal(byteData);
		return ret;
	}

	/**
	 * 文字列を暗号化
	 *
	 * @param byteDate データ
	 * @param key 鍵
	 * @return 暗号化した文字列
	 */
	private static byte[] encrypt(byte[] byteDate, Key key) throws GeneralSecurityException
	{
		byte[] ret;
		// 暗号化方式の作成
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// 暗号化用
		c.init(Cipher.ENCRYPT_MODE, key);
		// 暗号化する
		ret = c.doFinal(byteDate);
		return ret;
	}

	static Cipher getDecryptCipher(byte[] rawKey) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, getKey(rawKey));
		return c;
	}

	/**
	 * 暗号化・複号化用KEYを取得
	 *
	 * @param rawKey 鍵データ
	 * @return KEY
	 */
	private static Key getKey(byte[] rawKey) {
		// key生成
		SecretKeySpec sk = new SecretKeySpec(rawKey, "AES");
		return sk;
	}

	/**
	 * RawKey取得
	 *
	 * @return rawKey
	 */
	static String getKeyString() throws NoSuchAlgorithmException {
		String keyString;
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		messageDigest.update("KEY_PASSPHRASE_PLACEHOLDER".getBytes(), 0, "KEY_PASSPHRASE_PLACEHOLDER".getBytes().length);
		byte[] sha1Hash = messageDigest.digest();
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; sha1Hash.length > i; i++)
			stringBuilder.append(String.format("%02x", sha1Hash[i]));

		keyString = stringBuilder.toString();

		int letterInt = keyString.getBytes().length;

		// KEY足りない場合
		while(keyString.getBytes().length < UtilCrypto.KEY_LENGTH) {
			keyString = keyString + String.valueOf(letterInt);
			letterInt++;
		}

		// return 32 character
		return new String(keyString.getBytes(), 0, UtilCrypto.KEY_LENGTH);
	}

	/**
	 * Message文字列復号化
	 *
	 * @param byteDate データ
	 * @param rawKey 鍵
	 * @return 復号化した文字列
	 */
	static byte[] decrypt(byte[] byteDate, byte[] rawKey) throws GeneralSecurityException {
		byte [] ret;
		ret = decrypt(byteDate, getKey(rawKey));
		return ret;
	}

	/**
	 * Message文字列暗号化
	 *
	 * @param byteDate データ
	 * @param rawKey 鍵
	 * @return 暗号化した文字列
	 */
	static byte[] encrypt(byte[] byteDate, byte[] rawKey) throws GeneralSecurityException {
		byte [] ret;
		ret = encrypt(byteDate, getKey(rawKey));
		return ret;
	}
}
