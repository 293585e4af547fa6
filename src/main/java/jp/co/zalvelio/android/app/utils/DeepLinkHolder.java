/*
 * Keeps at most one pending deep link Uri in a process-wide singleton: setUri stores it, needLink
 * reports whether one is waiting, and consumeUri hands it out once and clears it.
 */
package jp.co.zalvelio.android.app.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * DeepLinkを保持（Singletonパターン）
 */
public class DeepLinkHolder {

    private static final String COMPLETE_PATH = "/content/order/complete/";
    private static final String APP_COMPLETE_PATH = "/content/order/appcomplete/";
    private static final DeepLinkHolder sInstance = new DeepLinkHolder();
    private Uri mUri = null;

    private DeepLinkHolder() {
    }

    public static DeepLinkHolder getInstance() {
        return sInstance;
    }

    /**
     * 設定
     * @param inputUri 設定するUri
     */
    public void setUri(Uri inputUri) {
        // A null input is ignored, which leaves any earlier link in place.
        if (inputUri != null) {
            if (TextUtils.equals(inputUri.getPath(), APP_COMPLETE_PATH)) {
                mUri = Uri.parse(inputUri.getScheme() + "://"
                        + inputUri.getHost() + COMPLETE_PATH);
            } else {
                mUri = inputUri;
            }
        }
    }

    /**
     * 保持しているUriを返し、内部のUriは消す
     * @return a {@link Uri}
     */
    public Uri consumeUri() {
        // Read-and-clear, so a second call returns null until setUri runs again.
        Uri uri = mUri;
        mUri = null;
        return uri;
    }

    /**
     * 保持しているUriがあるかないか
     * @return 保持している場合true
     */
    public boolean needLink() {
        return (mUri != null);
    }
}
