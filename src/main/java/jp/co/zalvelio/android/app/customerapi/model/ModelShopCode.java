/*
 * A single shop code entry, used as the element type of ModelLoginRequest.request.
 */
package jp.co.zalvelio.android.app.customerapi.model;

public class ModelShopCode {

    private static final String TAG = ModelShopCode.class.getSimpleName();

    public String shop_code;
}
