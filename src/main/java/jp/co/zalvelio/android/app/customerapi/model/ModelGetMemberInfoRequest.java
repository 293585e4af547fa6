/*
 * Carries the customer id, session data and server id on top of the fields inherited from
 * ModelRequestBase.
 */
package jp.co.zalvelio.android.app.customerapi.model;

public class ModelGetMemberInfoRequest extends ModelRequestBase {

    private static final String TAG = ModelGetMemberInfoRequest.class.getSimpleName();

    public String customer_id;
    public String session_data;
    public String server_id;
}
