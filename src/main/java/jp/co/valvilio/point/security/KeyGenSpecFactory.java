/*
 * Starts an Android Keystore KeyGenParameterSpec builder for a key alias and purpose flags, and
 * leaves every other setting to the caller.
 */
package jp.co.valvilio.point.security;

import android.security.keystore.KeyGenParameterSpec;

public final class KeyGenSpecFactory {
    public static KeyGenParameterSpec.Builder create(String keyName, int purposes) {
        return new KeyGenParameterSpec.Builder(keyName, purposes);
    }
}
