/*
 * Builds an error dialog (CustomDialogFragment2) from whatever failure data a caller holds: a
 * wall-URL error response, a Volley error, a customer API response body, or nothing at all. Each
 * public method checks its inputs in a fixed order to pick a title and message from string
 * resources, then adds the dialog as a fragment with commitAllowingStateLoss, so the add does not
 * throw if it runs after the host has saved its state. The shorter showNetworkResponseErrorDialog
 * overloads pass null for the arguments they lack. With a null response, they land in the generic
 * connection-failure branch of the four-argument version.
 */
package jp.co.zalvelio.android.app.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.customerapi.model.ModelResponseBase;
import jp.co.zalvelio.android.app.customerapi.model.ModelResponseContentBase;
import jp.co.zalvelio.android.app.fragment.CustomDialogFragment2;
import jp.co.zalvelio.android.app.middleserverapi.model.WallUrlResponse;

/**
 * APIエラーの場合の表示に利用するUtilsクラス
 */
public class APIErrorDialogUtils {
  private static final String TAG = APIErrorDialogUtils.class.getSimpleName();

  /**
   * ネットワークエラーダイアログを表示
   *
   * @param context          {@link Context}
   * @param fragmentManager  {@link FragmentManager}
   * @param errorFragmentTag ダイアログのタグ
   * @param modelResponse    {@link WallUrlResponse}
   * @param volleyError      {@link VolleyError}
   */
  public static void showErrorDialog(Context context, FragmentManager fragmentManager, String errorFragmentTag, WallUrlResponse modelResponse, VolleyError volleyError) {

    CustomDialogFragment2 fragment;
    // A non-null wall-URL response wins over volleyError even when both are given. Its
    // errorMessage and data.errorCode are formatted into the message, and data is dereferenced
    // directly, so callers must pass a response whose data is set.
    if (modelResponse != null) {
      fragment =
          CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_api_title),
              context.getString(R.string.dialog_error_wall_url_message,
                  modelResponse.errorMessage,
                  modelResponse.data.errorCode),
              context.getString(android.R.string.ok),
              null);

    } else if (volleyError != null) {
      // A non-null networkResponse means the server did answer, only with a non-success status
      // such as 401, so the API-error title is used. A null networkResponse means no HTTP response
      // arrived at all, so the network-error title is used. Both cases use the same
      // connection-failure message.
      if (volleyError.networkResponse != null) {
        // 通信OKだけどHTTPステータスが200以外(401など)
        fragment =
            CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_api_title),
                context.getString(R.string.dialog_error_connecton_fail_message),
                context.getString(android.R.string.ok),
                null);
      } else {
        // 通信そのものエラー
        fragment =
            CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_network_title),
                context.getString(R.string.dialog_error_connecton_fail_message),
                context.getString(android.R.string.ok),
                null);
      }
    } else {
      // 上記のどれでもない場合
      fragment =
          CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_network_title),
              context.getString(R.string.dialog_error_connecton_fail_message),
              context.getString(android.R.string.ok),
              null);
    }
    // The dialog is added under errorFragmentTag so callers can look it up later by that tag.
    // fragmentManager is used without a null check here, so callers must pass a non-null manager.
    fragmentManager.beginTransaction().add(fragment, errorFragmentTag).commitAllowingStateLoss();
  }


  /**
   * ネットワークエラーダイアログを表示(ネットワークのエラーレスポンス時用)
   *
   * @param context         {@link Context}
   * @param fragmentManager {@link FragmentManager}
   * @param modelResponse   {@link ModelResponseBase}
   * @param targetFragment  {@link Fragment}
   * @param <T>             {@link ModelResponseContentBase}
   */
  public static <T extends ModelResponseContentBase> void showNetworkResponseErrorDialog(
      Context context, FragmentManager fragmentManager, ModelResponseBase<T> modelResponse, Fragment targetFragment) {
    CustomDialogFragment2 fragment;
    // Both a non-null response and at least one entry are required. Only the first entry's message
    // is shown: a response holding two errors displays just get(0).message.
    if (modelResponse != null && !modelResponse.response.isEmpty()) {

      // CustomerSiteApis.isAuthFailure decides which branch runs. Only this branch passes the
      // extra true argument and attaches targetFragment with request code 0. When reached through
      // the shorter overloads, the target is null.
      if (CustomerSiteApis.isAuthFailure(modelResponse)) {
        fragment =
            CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_auth_title),
                modelResponse.response.get(0).message,
                context.getString(android.R.string.ok),
                null, true);
        fragment.setTargetFragment(targetFragment, 0);
      } else {
        fragment =
            CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_network_title),
                modelResponse.response.get(0).message,
                context.getString(android.R.string.ok),
                null);
      }
    } else {
      // 上記のどれでもない場合
      fragment =
          CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_network_title),
              context.getString(R.string.dialog_error_connecton_fail_message),
              context.getString(android.R.string.ok),
              null);
    }

    // A null fragmentManager skips the dialog silently. The fragment is added with a null tag, so
    // it cannot be found later by tag.
    if (fragmentManager != null) {
      fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }
  }

  /**
   * ネットワークエラーダイアログを表示(ネットワークのエラーレスポンス時用)
   *
   * @param context         {@link Context}
   * @param fragmentManager {@link FragmentManager}
   * @param modelResponse   {@link ModelResponseBase}
   * @param <T>             {@link ModelResponseContentBase}
   */
  public static <T extends ModelResponseContentBase> void showNetworkResponseErrorDialog(
      Context context, FragmentManager fragmentManager, ModelResponseBase<T> modelResponse) {
    // Delegates with no target fragment, so an auth-failure dialog built from this overload has no
    // fragment to report back to.
    showNetworkResponseErrorDialog(context, fragmentManager, modelResponse, null);
  }

  /**
   * ネットワークエラーダイアログを表示(ネットワークのエラーレスポンス時用)
   *
   * @param context         {@link Context}
   * @param fragmentManager {@link FragmentManager}
   */
  public static void showNetworkResponseErrorDialog(Context context, FragmentManager fragmentManager) {
    // With both the response and the target null, the four-argument method always falls into its
    // generic connection-failure dialog.
    showNetworkResponseErrorDialog(context, fragmentManager, null, null);
  }

  /**
   * Volleyのエラーダイアログを表示<br>
   * そもそもネットワーク接続できない・通信エラーなど
   *
   * @param context         {@link Context}
   * @param fragmentManager {@link FragmentManager}
   * @param volleyError     {@link VolleyError}
   */
  public static void showVolleyErrorDialog(Context context, FragmentManager fragmentManager, VolleyError volleyError) {
    CustomDialogFragment2 fragment;

    // Connectivity is checked before volleyError is inspected, so an offline device gets the
    // network dialog whatever the error is, even a null one. All three branches build the same
    // title and message text.
    if (!Utilitys.isNetworkEnabled(context)) {
      fragment =
          CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_network_title),
              context.getString(R.string.dialog_error_connecton_fail_message),
              context.getString(android.R.string.ok),
              null);
    } else if (volleyError instanceof TimeoutError || volleyError instanceof NetworkError) {
      // 通信エラー系の例外
      fragment =
          CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_network_title),
              context.getString(R.string.dialog_error_connecton_fail_message),
              context.getString(android.R.string.ok),
              null);
    } else {
      // その他ライブラリ内のエラーなど
      fragment =
          CustomDialogFragment2.newInstance(context.getString(R.string.dialog_error_network_title),
              context.getString(R.string.dialog_error_connecton_fail_message),
              context.getString(android.R.string.ok),
              null);
    }

    // As in showNetworkResponseErrorDialog, a null manager means no dialog, and the null tag means
    // it cannot be looked up later.
    if (fragmentManager != null) {
      fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }
  }
}
