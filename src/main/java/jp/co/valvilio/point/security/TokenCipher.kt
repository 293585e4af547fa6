/*
 * Encrypts and decrypts token strings with a key held in the Android Keystore under one fixed
 * alias. ensureKey must run before encryptToken or decryptToken, because both load the key by that
 * alias and cast it to SecretKey. encryptToken writes "base64(iv):base64(ciphertext)", and
 * decryptToken splits that format to recover the IV and the data. The Keystore is loaded once per
 * instance, when the field is set up.
 */
package jp.co.valvilio.point.security

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.annotation.RequiresApi
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.security.auth.x500.X500Principal

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class TokenCipher(private val context: Context) {
    /**
     * The AndroidKeyStore must be loaded with a null parameter before aliases or keys can be read.
     */
    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {
        load(null)
    }

    /**
     * Leaving out the IV at init makes the cipher create a fresh random one, which is then read
     * back. doFinal appends the GCM tag to the ciphertext. The ':' separator stays unambiguous
     * because Base64 output never contains a colon.
     */
    fun encryptToken(token: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val secretKey = keyStore.getKey(keyName, null) as SecretKey
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val iv = cipher.iv
        val encryption = cipher.doFinal(token.toByteArray(Charsets.UTF_8))
        val encryptionStr = Base64.encodeToString(encryption, Base64.DEFAULT)
        return Base64.encodeToString(iv, Base64.DEFAULT) + ":" + encryptionStr
    }

    /**
     * The destructuring needs at least two parts, so input without ':' throws. Any parts after the
     * second are ignored. A tampered or mismatched ciphertext makes doFinal fail its tag check and
     * throw.
     */
    fun decryptToken(encryptedToken: String): String {
        val (iv, encryption) =
            encryptedToken.split(":")
        val parsedIv = Base64.decode(iv, Base64.DEFAULT)
        val decodedEncryption = Base64.decode(encryption, Base64.DEFAULT)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The 128-bit tag length must match the tag length used when the token was encrypted.
        val spec = GCMParameterSpec(128, parsedIv)
        val secretKey = keyStore.getKey(keyName, null) as SecretKey
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
        val decryption = cipher.doFinal(decodedEncryption)
        return String(decryption, Charsets.UTF_8)
    }

    /**
     * Does nothing if the alias already exists, so it can be called repeatedly. On Android M and
     * later it creates a 256-bit AES key limited to GCM without padding, for both encryption and
     * decryption. On older versions it creates an RSA key pair instead.
     */
    fun ensureKey() {
        if (!keyStore.containsAlias(keyName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                KeyGenParameterSpec.Builder(
                    keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256).build().also {
                        keyGenerator.init(it)
                        keyGenerator.generateKey()
                    }
            } else {
                createRsaKeyPair()
            }
        }
    }

    /**
     * Creates a self-signed RSA key pair under the shared alias, with a certificate valid from now
     * for one year and a fixed serial number. It uses the deprecated KeyPairGeneratorSpec API.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Suppress("DEPRECATION")
    fun createRsaKeyPair() {
        val start: Calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
        val end: Calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
        end.add(Calendar.YEAR, 1)
        val keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        val spec = KeyPairGeneratorSpec.Builder(context)
            .setAlias(keyName)
            .setSubject(X500Principal("CN=$keyName")).setSerialNumber(BigInteger.valueOf(1337))
            .setStartDate(start.time).setEndDate(end.time)
            .build()
        keyGen.initialize(spec)
        keyGen.generateKeyPair()
    }

    companion object {
        /**
         * Every method uses this alias. Renaming it would leave any existing key unreachable,
         * along with every token encrypted under that key.
         */
        private const val keyName = "OMNI_TOKEN_KEY"
    }

}
