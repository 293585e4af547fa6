/*
 * Member-info response whose validity rests on its first ModelMemberInfo entry alone; later
 * entries in the list are not checked.
 */
package jp.co.zalvelio.android.app.customerapi.model;

public class ModelGetMemberInfoResponse extends ModelResponseBase<ModelMemberInfo> {

    private static final String TAG = ModelGetMemberInfoResponse.class.getSimpleName();

    public boolean isValid() {
        // A null or empty payload list is invalid before any entry is looked at.
        if (response == null || response.isEmpty()) {
            return false;
        }
        return response.get(0).isValid();
    }
}
