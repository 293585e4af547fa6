/*
 * Builds the login call of the customer site API in two forms that share one body builder. One
 * form sends the member's shop codes to register as favourites. The other sends a redirect URL and
 * an empty shop list. Both forms decode the answer into ModelLoginResponse.
 */
package jp.co.zalvelio.android.app.customerapi;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginRequest;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelShopCode;

/**
 * 会員ログイン: gives the member info with server_id and session_data, and with a redirect URL a Shopify
 * multipass token for it.
 */
public class LoginRequest extends CustomerSiteRequest<ModelLoginResponse> {

    static final String COMMAND_ID = "login";

    /**
     * Login of the member, registering the favourite shops (shop codes) with it.
     */
    public LoginRequest(NswBaaSManager manager, String loginId, String password, String customerId, List<String> shopCodes,
                        Response.Listener<ModelLoginResponse> listener, Response.ErrorListener errorListener) {
        // redirect_url stays null here, so Gson's default settings leave it out of the JSON.
        super(manager, COMMAND_ID, body(loginId, password, customerId, null, shopCodes), ModelLoginResponse.class,
                listener, errorListener);
    }

    /**
     * Login for single sign-on to redirectUrl (ModelMemberInfo.multipass_token).
     */
    public LoginRequest(NswBaaSManager manager, String email, String password, String customerId, String redirectUrl,
                        Response.Listener<ModelLoginResponse> listener, Response.ErrorListener errorListener) {
        // The email goes into login_id, the same field that the other constructor uses for the
        // login id.
        super(manager, COMMAND_ID, body(email, password, customerId, redirectUrl, new ArrayList<>()),
                ModelLoginResponse.class, listener, errorListener);
    }

    /**
     * request is always a new list, so an empty shopCodes gives an empty JSON array rather than a
     * missing field. A null shopCodes throws a NullPointerException in the loop. Each code becomes
     * one ModelShopCode in order: ["001", "002"] gives two entries.
     */
    private static ModelLoginRequest body(String loginId, String password, String customerId, String redirectUrl,
                                          List<String> shopCodes) {
        ModelLoginRequest body = new ModelLoginRequest();
        body.login_id = loginId;
        body.password = password;
        body.customer_id = customerId;
        body.redirect_url = redirectUrl;
        body.request = new ArrayList<>();
        for (String shopCode : shopCodes) {
            ModelShopCode code = new ModelShopCode();
            code.shop_code = shopCode;
            body.request.add(code);
        }
        return body;
    }
}
