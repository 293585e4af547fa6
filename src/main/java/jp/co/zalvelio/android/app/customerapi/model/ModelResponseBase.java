/*
 * Generic response envelope holding an interface version, a result string and a list of payload
 * entries whose type the subclass fixes.
 */
package jp.co.zalvelio.android.app.customerapi.model;

import java.util.List;

public class ModelResponseBase<T extends ModelResponseContentBase> {

    private static final String TAG = ModelResponseBase.class.getSimpleName();

    public String ifver;
    public String result;
    public List<? extends T> response;
}
