/*
 * Shows an error dialog for a failed customer API call or a Volley error by building a
 * CustomDialogFragment2 and adding it to the given FragmentManager. The two shorter response
 * overloads fill in null for the missing arguments and pass on to the four-argument version. That
 * version picks the title and message from the response. The Volley method always shows the
 * generic system error text.
 */
package jp.co.zalvelio.android.app.customerapi;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.customerapi.model.ModelResponseBase;
import jp.co.zalvelio.android.app.customerapi.model.ModelResponseContentBase;
import jp.co.zalvelio.android.app.fragment.CustomDialogFragment2;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class ErrorDialogUtils {

    private static final String TAG = ErrorDialogUtils.class.getSimpleName();

    /**
     * @param context        Context.
     * @param fragmentManager manager the dialog is added to.
     */
    public static void showNetworkResponseErrorDialog(Context context,
                                                      FragmentManager fragmentManager) {
        // With a null response, the four-argument overload takes its fallback branch and shows the
        // generic system error title and message.
        showNetworkResponseErrorDialog(context, fragmentManager, null);
    }

    /**
     * @param context         Context.
     * @param fragmentManager manager the dialog is added to.
     * @param errorResponseData error response.
     */
    public static <T extends ModelResponseContentBase> void showNetworkResponseErrorDialog(
            Context context, FragmentManager fragmentManager,
            ModelResponseBase<T> errorResponseData) {
        // A null target fragment is passed on, so an authorization failure still gets its dialog
        // but no target fragment to report back to.
        showNetworkResponseErrorDialog(context, fragmentManager, errorResponseData, null);
    }
    /**
     * @param context         Context.
     * @param fragmentManager manager the dialog is added to.
     * @param errorResponseData error response.
     * @param fragment Fragment if authorization error.
     */
    public static <T extends ModelResponseContentBase> void showNetworkResponseErrorDialog(
            Context context, FragmentManager fragmentManager,
            ModelResponseBase<T> errorResponseData, Fragment fragment) {
        CustomDialogFragment2 dialog;
        // Both a null response and an empty response list lead to the generic message, so get(0)
        // below is only read when at least one entry exists.
        if (errorResponseData != null && !errorResponseData.response.isEmpty()) {
            // For an authorization failure, the title is the auth error string and the message
            // comes from the first response entry. Any further entries are not shown.
            if (CustomerSiteApis.isAuthFailure(errorResponseData)) {
                dialog = CustomDialogFragment2.newInstance(
                        context.getString(R.string.auth_error_title),
                        errorResponseData.response.get(0).message,
                        context.getString(android.R.string.ok), null, true);
                // Only this branch sets a target fragment, so the dialog can deliver its result to
                // the caller's fragment.
                dialog.setTargetFragment(fragment, 0);
            } else {
                dialog = CustomDialogFragment2.newInstance(
                context.getString(R.string.system_error_title),
                errorResponseData.response.get(0).message,
                context.getString(android.R.string.ok), null);
            }
        } else {
            dialog = CustomDialogFragment2.newInstance(
                    context.getString(R.string.system_error_title),
                    context.getString(R.string.system_error_found_message),
                    context.getString(android.R.string.ok), null);
        }
        // With a null manager the dialog is built but never shown. It is added with a null tag, so
        // it cannot be looked up by tag later.
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().add(dialog, null).commit();
        }
    }

    /**
     * @param context Context.
     * @param fragmentManager manager the dialog is added to.
     * @param error volley error.
     */
    public static void showVolleyErrorDialog(Context context,
                                             FragmentManager fragmentManager, VolleyError error) {
        if (Utilitys.isNetworkEnabled(context)) {
            if (error instanceof NetworkError) {

            } else {
                if (error instanceof NoConnectionError) {
                }
            }
        }
        // The dialog's text depends neither on the error argument nor on the network checks above.
        // Every call shows the generic system error title and message.
        CustomDialogFragment2 dialog = CustomDialogFragment2.newInstance(
                context.getString(R.string.system_error_title),
                context.getString(R.string.system_error_found_message),
                context.getString(android.R.string.ok), null);
        if (fragmentManager != null) {
            // This uses commit() rather than commitAllowingStateLoss(), so callers must invoke it
            // before the host's state has been saved.
            fragmentManager.beginTransaction().add(dialog, null).commit();
        }
    }
}
