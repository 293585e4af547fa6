/*
 * Base for response payload entries; a non-empty message makes ModelMemberInfo.isValid return
 * true.
 */
package jp.co.zalvelio.android.app.customerapi.model;

public class ModelResponseContentBase {

    private static final String TAG = ModelResponseContentBase.class.getSimpleName();

    public String message;
}
