/*
 * Login response checked like the member-info response: false for a null or empty list, otherwise
 * the first entry's isValid result.
 */
package jp.co.zalvelio.android.app.customerapi.model;

public class ModelLoginResponse extends ModelResponseBase<ModelMemberInfo> {

    private static final String TAG = ModelLoginResponse.class.getSimpleName();

    public boolean isValid() {
        if (response == null || response.isEmpty()) {
            return false;
        }
        return response.get(0).isValid();
    }
}
