/*
 * Fetches the current Firebase Cloud Messaging token and, once it arrives, sends it to the server
 * with doAddPush. It then records the token, the app version and a new expiry in preferences. If
 * the token is empty, the task fails or requesting it throws, a retry is queued instead. In that
 * case the registration callback gets onFailRegister(0), but only while the manager is not yet
 * registered. The keys written are the ones GcmController.needRegister reads.
 */
package jp.co.pelvedex.baassdk;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

class GcmRegistRunnable implements Runnable{
    final GcmController controller;

    GcmRegistRunnable(GcmController controller){
        this.controller=controller;
    }


    @Override
    public void run() {
        // The try covers only the token request and listener setup. The listener runs later, so
        // exceptions thrown inside it are not caught here.
        try {

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        String _token;
                        if (!task.isSuccessful()) {
                            _token = null;
                        } else {
                            // Get new FCM registration token
                            _token = task.getResult();
                        }
                        final String token=_token;
                        // A failed task yields null, which is handled the same as an empty token:
                        // retry and possible failure callback, with no preferences written.
                        if(token == null || token.equals("")){
                            controller.mManager.getRetryController().addGcmRegistRetry();
                            if(controller.mManager.mRegistCallback!=null){
                                if(!controller.mManager.isRegistered()){
                                    controller.mManager.mRegistCallback.onFailRegister(0);
                                }
                            }
                            return;
                        }
                        // Every write below is staged on this one editor and finished by endEdit,
                        // after doAddPush has been called with the single request.
                        SharedPreferences.Editor editor = controller.mPrefs.startEdit();
                        controller.mPrefs.putString(editor, "pref_registration_id_sended", "");
                        List<ModelSendAddPushReq> param = new ArrayList<ModelSendAddPushReq>();
                        ModelSendAddPushReq req = new ModelSendAddPushReq();
                        req.token = token;
                        req.package_name = controller.mManager.getContext().getPackageName();
                        param.add(req);
                        controller.mApi.doAddPush(param);
                        controller.mPrefs.putString(editor, GcmController.NBSDK_PREF_REGISTRATION_ID, token);
                        controller.mPrefs.putInt(editor, GcmController.NBSDK_PREF_REGISTTIME_APP_VERSION, controller.getAppVersion());
                        // 有効期限を1週間と設定する
                        long expirationTime = System.currentTimeMillis() + GcmController.REGISTRATION_EXPIRY_TIME_MS;
                        // Expiry is now plus REGISTRATION_EXPIRY_TIME_MS. isRegistrationExpired
                        // compares the current time against this stored value.
                        controller.mPrefs.putLong(editor, GcmController.NBSDK_PREF_SERVER_EXPIRATION_TIME, expirationTime);
                        controller.mPrefs.endEdit(editor);
                    });

        } catch (Exception e) {
            controller.mManager.getRetryController().addGcmRegistRetry();
            if(controller.mManager.mRegistCallback!=null){
                if(!controller.mManager.isRegistered()){
                    controller.mManager.mRegistCallback.onFailRegister(0);
                }
            }
            return;
        }
    }
}
