/*
 * On token refresh, requests the current Firebase token, clears the manager's stored project
 * number, then repeats push registration only when the manager reports it is already registered.
 */
package jp.co.pelvedex.baassdk;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.j_2;

public class PosmobFirebaseInstanceIdService extends j_2 {
    private static final String TAG = "PosmobFirebaseInstanceIdService";

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        NswBaaSManager manager = NswBaaSManager.getInstanse(this);
        manager.resetProjectNo();
        // Apps not yet registered are left unregistered.
        if (manager.isRegistered()) {
            manager.getGcmController().register();
        }
    }
}
