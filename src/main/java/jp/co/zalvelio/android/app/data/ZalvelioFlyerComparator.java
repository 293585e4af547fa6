package jp.co.zalvelio.android.app.data;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Comparator;

import jp.co.pelvedex.baassdk.Content;

/**
 * チラシ用のComparator実装クラスです。
 */
public class ZalvelioFlyerComparator implements Comparator<Content> {

    /**
     * チラシの画像ファイルURL取得
     */
    private String getImageUrl(String textData) {
        Gson gson = new Gson();
        FlyerData data = gson.fromJson(textData, FlyerData.class);
        return data.url;
    }

    /**
     * 比較します.
     * URL末尾(拡張子の直前)の番号で比較します。
     * @param src 比較元
     * @param dst 比較先
     * @return 比較結果
     */
    @Override
    public int compare(Content src, Content dst) {
        try {
            String srcNumber;
            if (src.data != null && !TextUtils.isEmpty(src.data.textData)) {
                String url = getImageUrl(src.data.textData);
                // Takes the two characters before a four-character extension, so
                // ".../flyer_12.jpg" gives "12".
                srcNumber = url.substring(url.length() - 6, url.length() - 4);
            } else {
                // Without text data, only the single character before the extension of the popup
                // URL is used, so "a_3.png" gives "3".
                srcNumber = src.popup.url.substring(src.popup.url.length() - 5, src.popup.url.length() - 4);
            }
            String dstNumber;
            if (dst.data != null && !TextUtils.isEmpty(dst.data.textData)) {
                String url = getImageUrl(dst.data.textData);
                dstNumber = url.substring(url.length() - 6, url.length() - 4);
            } else {
                dstNumber = dst.popup.url.substring(dst.popup.url.length() - 5, dst.popup.url.length() - 4);
            }
            return Integer.compare(Integer.valueOf(srcNumber), Integer.valueOf(dstNumber));

        } catch (Exception ex) {
            // Any failure, such as a short URL or non-numeric characters, makes the pair compare
            // as equal.
            return 0;
        }
    }
}
