/*
 * Builds the getmemberinfo call from a customer id and the server id and session data that a login
 * returned; the base class adds the common fields and sends it.
 */
package jp.co.zalvelio.android.app.customerapi;

import com.android.volley.Response;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.customerapi.model.ModelGetMemberInfoRequest;
import jp.co.zalvelio.android.app.customerapi.model.ModelGetMemberInfoResponse;

/**
 * 会員情報取得 with the session of the last login.
 */
public class GetMemberInfoRequest extends CustomerSiteRequest<ModelGetMemberInfoResponse> {

    static final String COMMAND_ID = "getmemberinfo";

    public GetMemberInfoRequest(NswBaaSManager manager, String customerId, String serverId, String sessionData,
                                Response.Listener<ModelGetMemberInfoResponse> listener,
                                Response.ErrorListener errorListener) {
        super(manager, COMMAND_ID, body(customerId, serverId, sessionData), ModelGetMemberInfoResponse.class,
                listener, errorListener);
    }

    /**
     * Only the three identifying fields are set here; the base class fills in the command id, SDK
     * id and client app id when it serialises the body.
     */
    private static ModelGetMemberInfoRequest body(String customerId, String serverId, String sessionData) {
        ModelGetMemberInfoRequest body = new ModelGetMemberInfoRequest();
        body.customer_id = customerId;
        body.server_id = serverId;
        body.session_data = sessionData;
        return body;
    }
}
