/*
 * Member record used as the payload of the login and member-info responses, with the card and
 * member numbers held encoded and read back through ShopifyUtils.decrypt. isValid accepts a record
 * carrying a non-empty message without looking at its fields. Otherwise it requires every field
 * except multipass_token to be non-null and both numbers to decrypt to non-null. A non-empty point
 * must parse as a long, and a non-empty expiry date must parse as yyyy-MM-dd HH:mm:ss.
 */
package jp.co.zalvelio.android.app.customerapi.model;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.ShopifyUtils;

public class ModelMemberInfo extends ModelResponseContentBase {

    private static final String TAG = ModelMemberInfo.class.getSimpleName();

    public String kaiin_no;
    public String card_no;
    public String session_data;
    public String server_id;
    public String name;
    public String point;
    public String point_expiration_date;
    public String multipass_token;

    public String getCardNo() {
        return ShopifyUtils.decrypt(card_no);
    }

    /**
     * The external user id is the decrypted member number, so it is null whenever getKaiinNo is.
     */
    public String getExternalUserId() {
        return getKaiinNo();
    }

    public String getKaiinNo() {
        return ShopifyUtils.decrypt(kaiin_no);
    }

    public boolean isValid() {
        // When message is non-empty, the record counts as valid and none of the checks below run.
        if (TextUtils.isEmpty(message)) {
            try {
                if (kaiin_no == null || card_no == null
                        || server_id == null || session_data == null
                        || name == null || point == null || point_expiration_date == null) {
                    return false;
                }
                if (getKaiinNo() == null || getCardNo() == null) {
                    return false;
                }
                // Long.valueOf throws NumberFormatException for non-numeric text such as 12a, and
                // the catch below turns that into false; the formatted result is discarded. An
                // empty point skips this check and is accepted.
                if (!TextUtils.isEmpty(point)) {
                    // ポイントが数値として解釈できるか確認する
                    NumberFormat.getInstance().format(Long.valueOf(point));
                }
                if (!TextUtils.isEmpty(point_expiration_date)) {
                    // SimpleDateFormat は スレッドアンセーフなので都度インスタンスを生成する
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    dateFormat.parse(point_expiration_date);
                }
            } catch (Exception e) {
                // Any parse failure, or an exception thrown from decrypt, is logged as a warning
                // and makes the record invalid.
                LogUtil.w(TAG, e);
                return false;
            }
        }
        return true;
    }
}
