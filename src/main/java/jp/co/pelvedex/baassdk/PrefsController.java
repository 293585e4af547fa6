/*
 * Wraps the SDK's private SharedPreferences file so that each entry is stored under the hex
 * SHA-256 digest of its key, and string values are encrypted and Base64-encoded. The constructor
 * loads the encryption key that all string reads and writes share; on first use it creates that
 * key and commits it. Writes follow a fixed order: startEdit hands out an editor, the putXxx
 * methods stage hashed entries on it, and endEdit commits them. Failures other than
 * GeneralSecurityException are reported, with the current stack trace, through the manager's
 * ApiController.
 */
package jp.co.pelvedex.baassdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PrefsController.java
 * プリファレンスコントローラ
 */
class PrefsController
{
    /** TAG. */
    private static final String TAG = "PrefsController";

    /**
     * The file name is the simple class name of NswBaaSManager, so renaming that class would make
     * the SDK open a different, empty preferences file, without the stored values or the key.
     */
    private static final String NBSDK_SHARED_PREFERENCE_NAME =
            NswBaaSManager.class.getSimpleName();
    private static final String NBSDK_SPRING_SYSTEM =
            "pref_spring_system";

    /**
     * Used only by sendError to reach the ApiController.
     */
    private NswBaaSManager mManager;
    private SharedPreferences mPrefs;
    /**
     * Key string shared by getString and putString; its default-encoded bytes go to UtilCrypto in
     * both directions.
     */
    private String mKey;

    /**
     * コンストラクタ
     * @param manager NswBaaSManagerインスタンス
     */
    PrefsController(NswBaaSManager manager)
    {
        mManager = manager;
        mPrefs = manager.getContext().getSharedPreferences(
                NBSDK_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        //暗号化キーを生成、保持
        mKey = mPrefs.getString(toSha256(NBSDK_SPRING_SYSTEM), "");
        // An empty result means no key has been saved yet. The key entry itself is stored as a
        // plain string under a hashed name, not encrypted.
        if (mKey.equals(""))
        {
            mKey = UtilCrypto.createKeyString();
            // The new key is committed at once, so it is persisted before any string is encrypted
            // with it.
            SharedPreferences.Editor edit = startEdit();
            edit.putString(toSha256(NBSDK_SPRING_SYSTEM), mKey);
            endEdit(edit);
        }
    }

    /**
     * エンドエディット
     * @param edit プリファレンスエディター
     */
    void endEdit(SharedPreferences.Editor edit)
    {
        // commit() writes synchronously. A null editor is ignored here, whereas the putXxx methods
        // report it.
        if(edit != null)
            edit.commit();
    }

    /**
     * プリファレンス取得
     * @param key キー
     * @param defValue デフォルト値
     * @return プリファレンス
     */
    boolean getBoolean(String key, boolean defValue)
    {
        // Non-string types are stored unencrypted; only the key is hashed, so reads must pass the
        // same plain key string that was given to the matching put method.
        return mPrefs.getBoolean(toSha256(key), defValue);
    }

    /**
     * プリファレンス取得
     * @param key キー
     * @param defValue デフォルト値
     * @return プリファレンス
     */
    float getFloat(String key, float defValue)
    {
        return mPrefs.getFloat(toSha256(key), defValue);
    }

    /**
     * プリファレンス取得
     * @param key キー
     * @param defValue デフォルト値
     * @return プリファレンス
     */
    int getInt(String key, int defValue)
    {
        return mPrefs.getInt(toSha256(key), defValue);
    }

    /**
     * プリファレンス取得
     * @param key キー
     * @param defValue デフォルト値
     * @return プリファレンス
     */
    long getLong(String key, long defValue)
    {
        return mPrefs.getLong(toSha256(key), defValue);
    }

    /**
     * プリファレンス取得
     * @param key キー
     * @param defValue デフォルト値
     * @return プリファレンス
     */
    String getString(String key, String defValue)
    {
        String value;
        try {
            String get_key = toSha256(key);
            // The default is passed through to SharedPreferences, so a missing entry comes back as
            // defValue itself.
            String v64 = mPrefs.getString(get_key, defValue);
            //デフォルト値の場合は復号しない。
            if(defValue.equals(v64))
            {
                // A value equal to the default is returned as is, without Base64 decoding or
                // decryption.
                value = defValue;
            }
            else
            {
               if (TextUtils.isEmpty(v64))
               {
                   // An empty stored value reads as an empty string and is not decoded.
                   value = "";
               }
               else
               {
                   // --------------
                   // 暗号化プリファレンス
                   // --------------
                   byte[] encBytes = Base64.decode(v64.getBytes(), Base64.DEFAULT);
                   // Decrypts with the default-encoded bytes of mKey, the same bytes putString
                   // encrypts with.
                   byte[] decBytes = UtilCrypto.decrypt(encBytes, mKey.getBytes());
                   value = new String(decBytes);
               }
            }
        }
        catch (GeneralSecurityException e){
            // Decryption failures fall back to defValue without sending an error report.
            value = defValue;
        }
        catch (Exception e){
            // Any other failure, for example an IllegalArgumentException from malformed Base64, is
            // reported before falling back to defValue.
            sendError(TAG + ".getString() Exception : " + e.toString());
            value = defValue;
        }

        return value;
    }

    /**
     * プリファレンス保持
     * @param edit プリファレンスエディター
     * @param key キー
     * @param value 値
     */
    void putBoolean(SharedPreferences.Editor edit, String key, boolean value)
    {
        // A null editor is reported with a stack trace, and the value is not staged.
        if(edit == null)
        {
            sendError(TAG + " putXXX() edit is null.");
            return;
        }
        edit.putBoolean(toSha256(key), value);
    }

    /**
     * プリファレンス保持
     * @param edit プリファレンスエディター
     * @param key キー
     * @param value 値
     */
    void putFloat(SharedPreferences.Editor edit, String key, float value)
    {
        if(edit == null)
        {
            sendError(TAG + " putXXX() edit is null.");
            return;
        }
        edit.putFloat(toSha256(key), value);
    }

    /**
     * プリファレンス保持
     * @param edit プリファレンスエディター
     * @param key キー
     * @param value 値
     */
    void putInt(SharedPreferences.Editor edit, String key, int value)
    {
        if(edit == null)
        {
            sendError(TAG + " putXXX() edit is null.");
            return;
        }
        edit.putInt(toSha256(key), value);
    }

    /**
     * プリファレンス保持
     * @param edit プリファレンスエディター
     * @param key キー
     * @param value 値
     */
    void putLong(SharedPreferences.Editor edit, String key, long value)
    {
        if(edit == null)
        {
            sendError(TAG + " putXXX() edit is null.");
            return;
        }
        edit.putLong(toSha256(key), value);
    }

    /**
     * プリファレンス保持
     * @param edit プリファレンスエディター
     * @param key キー
     * @param value 値
     */
    void putString(SharedPreferences.Editor edit, String key, String value)
    {
        if(edit == null)
        {
            sendError(TAG + " putXXX() edit is null.");
            return;
        }
        byte[] encBytes = null;
        String putKey = null;
        String putValue = null;
        try
        {
            putKey = toSha256(key);
            // Encrypts the value's default-encoded bytes with mKey. Base64.DEFAULT may insert line
            // breaks, which Base64.decode in getString accepts.
            encBytes = UtilCrypto.encrypt(value.getBytes(), mKey.getBytes());
            putValue = Base64.encodeToString(encBytes, Base64.DEFAULT);

            // Only staged; nothing is persisted until endEdit commits this editor.
            edit.putString(putKey, putValue);
        }
        catch (GeneralSecurityException e){
        }
        catch (Exception e){
            // Notes which intermediate values were never assigned, showing the step that failed.
            // For example, a failure inside encrypt leaves encBytes and putValue null.
            String iodata = "";
            if(putKey == null)
                iodata += " putKey:null";
            if(encBytes == null)
                iodata += " encBytes:null";
            if(putValue == null)
                iodata += " putValue:null";

            sendError(TAG + ".putString() Exception : " + e.toString() + iodata);
        }
    }

    /**
     * 編集開始
     * @return プリファレンスエディター
     */
    SharedPreferences.Editor startEdit()
    {
        // Each call returns an editor; entries staged on it are written only when it is passed to
        // endEdit.
        return mPrefs.edit();
    }

    /**
     * エラー送信
     * @param msg エラーメッセージ
     */
    private void sendError(String msg)
    {
        String stack = "";
        // The captured trace includes this method and its callers, so the report shows where the
        // failure came from.
        StackTraceElement[] stList = Thread.currentThread().getStackTrace();
        for(StackTraceElement ste : stList)
        {
            stack += "\n" + ste.toString();
        }

        msg += stack;
        // Builds an error request from the message and passes it to the ApiController's error
        // handler.
        mManager.getApiController().doError(mManager.getApiController().getErrorRequest(msg));
    }

    /**
     * SHA-256化
     * @param input 変換前文字列
     * @return 変換文字列
     */
    private String toSha256(String input)
    {
        String result = null;
        try {
            //Hashの取得
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Hashes the platform-default byte encoding of the key.
            byte[] sha256 = md.digest(input.getBytes());

            // Signum 1 reads the digest bytes as a non-negative number, so the hex text has no
            // minus sign. toString drops leading zero digits, hence the padding below.
            BigInteger bi = new BigInteger(1, sha256);

            String digest = bi.toString(16);
            //40桁(160bit)未満なら0で埋める.
            while(digest.length() < 40){
                // Prepends zeros until the string has at least 40 characters; longer digests are
                // left unchanged.
                digest = "0" + digest;
            }
            result = digest;
        }
        catch (NoSuchAlgorithmException e){}

        // Stays null only if SHA-256 is unavailable.
        return result;
    }

}
