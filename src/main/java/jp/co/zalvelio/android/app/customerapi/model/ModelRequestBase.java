/*
 * Common request fields, namely interface version, command id, SDK id and client app id, that the
 * request models extend.
 */
package jp.co.zalvelio.android.app.customerapi.model;

public class ModelRequestBase {

    private static final String TAG = ModelRequestBase.class.getSimpleName();

    /** クライアントが使用する IF version */
    public String ifver;

    /** クライアントが実行する処理を表す識別子 */
    public String command_id;

    public String sdk_id;

    public String client_app_id;
}
