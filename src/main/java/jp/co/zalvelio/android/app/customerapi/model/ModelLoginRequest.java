/*
 * Login request that adds a login id, password, customer id, redirect URL and a list of shop codes
 * to the base request fields.
 */
package jp.co.zalvelio.android.app.customerapi.model;

import java.util.List;

public class ModelLoginRequest extends ModelRequestBase {

    private static final String TAG = ModelLoginRequest.class.getSimpleName();

    public String login_id;
    public String password;
    public String customer_id;
    public String redirect_url;
    public List<ModelShopCode> request;
}
