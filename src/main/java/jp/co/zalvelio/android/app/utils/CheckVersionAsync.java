/*
 * Runs a startup check against a remote JSON config: onPreExecute shows a non-cancelable progress
 * dialog and arms a timeout, doInBackground downloads and parses the config into mAppMaster, and
 * onPostExecute stores the config's menu image, DigicluePlus and RetailBooster settings before
 * comparing versions. Each stored setting that changed adds a flag to mUpdateTypes, and that set
 * is handed to mainActivity.init. When the installed version is older than the config's,
 * mainActivity.showDialog gets the config instead. setMainActivity must be called before execute,
 * because the dialog, the timeout and every callback use mainActivity.
 */
package jp.co.zalvelio.android.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.data.AppMaster;

import okhttp3.Request;
import okhttp3.Response;

/**
 * バージョンチェックAsync
 */
public class CheckVersionAsync extends AsyncTask<Uri.Builder, Void, String> {

    final private static String TAG = "CheckVersionAsync";
    private static final String APP_MASTER_URL_DEVELOP = "https://config-dev.example/app/appconfig.json";
    private static final String APP_MASTER_URL_PRODUCT_TEST = "https://content.example/app/etc/appconfig.test.json";
    private static final String APP_MASTER_URL_PRODUCT = "https://content.example/app/etc/appconfig.json";
    private static final String APP_MASTER_URL;

    /**
     * Collects which stored settings changed during this run; the save methods add to it and every
     * mainActivity.init call in this class passes it along.
     */
    private final EnumSet<UpdateType> mUpdateTypes = EnumSet.noneOf(UpdateType.class);

    static {
        // Selects which config file doInBackground fetches (system property "app.config.url"). The
        // other URL constants are not read anywhere in this class.
        APP_MASTER_URL = System.getProperty("app.config.url", APP_MASTER_URL_PRODUCT);
    }

    private MainActivity mainActivity;
    private ProgressDialog mProgressDialog;
    private AppMaster mAppMaster;
    private DialogTimeout mDialogTimeout;
    /**
     * Timeout for the progress dialog in milliseconds, so 20000 is 20 seconds; if it passes while
     * the dialog is still up, DialogTimeout cancels the task.
     */
    private int mTime = 20000;

    /**
     * The activity argument is not stored; all callbacks use the instance passed to
     * setMainActivity.
     */
    public CheckVersionAsync(Activity activity) {
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Lets outside code close the dialog; it does nothing when no dialog was created or it is
     * already hidden.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog and timeout are created lazily and kept in fields, so the timeout action,
        // onPostExecute and onCancelled all close the same instances.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mainActivity);
        }
        if (mDialogTimeout == null) {
            mDialogTimeout = new DialogTimeout();
        }
        mProgressDialog.setMessage("読み込み中...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Armed after show(), because the timeout action only acts while the dialog is showing.
        mDialogTimeout.setTimeout(mProgressDialog, mTime);
    }

    @Override
    protected String doInBackground(Uri.Builder... uriBuilders) {
        final Gson gson = new Gson();
        // The returned string is the config URL itself; onPostExecute does not read it, because
        // the parsed config reaches it through mAppMaster.
        String result = APP_MASTER_URL;


        try {
            final okhttp3.Call call = CustomerSiteApis.getOkHttpClient().newCall(new Request.Builder()
                    .url(result).build());
            // try-with-resources closes the response, which releases the connection even when
            // reading or parsing throws.
            try (final Response httpResponse = call.execute()) {
                // A non-success status or a missing body leaves mAppMaster null, which
                // onPostExecute treats as a failed fetch.
                if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                    final String data = httpResponse.body().string();
                    mAppMaster = gson.fromJson(data, AppMaster.class);
                }
            }

        } catch (IOException e) {
            // Network and parse errors are only logged; fromJson throws before assignment, so
            // mAppMaster stays null and the UI side still goes on to mainActivity.init.
            LogUtil.w(TAG, e);

        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }

        // Disarms the timeout once the fetch is over, so a slow request that did finish is not
        // cancelled afterwards; if the timeout already fired, the task is cancelled and AsyncTask
        // calls onCancelled instead of this method's follow-up.
        mDialogTimeout.cancel();
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The task can outlive the activity, so dialogs and init are skipped once it is finishing
        // or destroyed.
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            LogUtil.d(TAG, "CheckVersionAsync#onPostExecute: activity is already finished.");
            return;
        }

        // ローカルをチェック
        PackageInfo packageInfo = null;
        // A lookup failure leaves packageInfo null, which skips the version comparison and the
        // info dialog and goes straight to mainActivity.init.
        try {
            packageInfo = mainActivity.getPackageManager().
                    getPackageInfo(mainActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (!isCancelled()) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // 取得失敗
                if (mAppMaster == null) {
                    mainActivity.init(mUpdateTypes);
                    return;
                } else {
                    // Saving comes before the version check, so stored settings are refreshed even
                    // when an update dialog follows.
                    saveTopMenuImageUrls();
                    saveDigicluePlus();
                    saveRetailBooster();
                }
                // Compares the major, minor and patch segments in order, and the first segment
                // that differs decides. Example: installed 2.3.1 against config 2.4.0 ties on 2,
                // then 3 < 4 shows the update dialog. Installed 2.4.1 against 2.4.0 passes all
                // three checks and falls through to init, as equal versions do. A missing or
                // non-numeric segment makes splitVersion throw, and the catch below turns that
                // into a plain mainActivity.init.
                if (packageInfo != null && mAppMaster.android_vup != null && mAppMaster.android_vup.version != null) {
                    if (splitVersion(packageInfo.versionName, 0) < splitVersion(mAppMaster.android_vup.version, 0)) {
                        mainActivity.showDialog(mAppMaster);
                        return;
                    } else if (splitVersion(packageInfo.versionName, 0) > splitVersion(mAppMaster.android_vup.version, 0)) {
                        init(packageInfo);
                        return;
                    } else {
                        if (splitVersion(packageInfo.versionName, 1) < splitVersion(mAppMaster.android_vup.version, 1)) {
                            mainActivity.showDialog(mAppMaster);
                            return;
                        } else if (splitVersion(packageInfo.versionName, 1) > splitVersion(mAppMaster.android_vup.version, 1)) {
                            init(packageInfo);
                            return;
                        } else {
                            if (splitVersion(packageInfo.versionName, 2) < splitVersion(mAppMaster.android_vup.version, 2)) {
                                mainActivity.showDialog(mAppMaster);
                                return;
                            }
                        }
                    }
                }
                init(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainActivity.init(mUpdateTypes);
        }
    }

    @Override
    protected void onCancelled() {
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            LogUtil.d(TAG, "CheckVersionAsync#onPostExecute: activity is already finished.");
            return;
        }
        // init is called only if the dialog was still up; when the timeout caused the cancel, it
        // already closed the dialog and called init, so a second call is avoided.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mainActivity.init(mUpdateTypes);
        }
    }

    /**
     * Returns the integer at the given dot-separated position; Pattern.quote makes the dot literal
     * rather than the regex wildcard. An index past the segment count throws
     * ArrayIndexOutOfBoundsException, and a non-numeric segment throws NumberFormatException.
     */
    private int splitVersion(String version, int index) {
        String[] mainVersion = version.split(Pattern.quote("."), 0);
        return Integer.parseInt(String.format(mainVersion[index]));

    }

    /**
     * Runs the info dialog check when package info is known, then always hands the collected flags
     * to mainActivity.init.
     */
    private void init(PackageInfo packageInfo) {
        if (packageInfo != null) {
            checkAndShowVersionCheckInfoDialog(packageInfo.versionName);
        }
        mainActivity.init(mUpdateTypes);
    }

    /**
     * Turns the loosely typed digiclueplus value from the parsed JSON into a DigicluePlus. A null
     * value yields the shared DEFAULT, and a non-map yields null, which saveDigicluePlus replaces
     * with the stored copy. Inside the map, an absent key takes the DEFAULT field. A value of the
     * wrong type, or a visible other than 0 or 1, leaves the field as the new instance has it.
     */
    public AppMaster.DigicluePlus makeDigicluePlus(Object value) {
        if (value == null) {
            return AppMaster.DigicluePlus.DEFAULT;

        } else {
            if (!(value instanceof Map)) {
                return null;
            }
            final Map<String, Object> map = (Map<String, Object>) value;
            final AppMaster.DigicluePlus digicluePlus =
                    new AppMaster.DigicluePlus();
            {
                final Object visibleKey = map.get("visible");
                if (visibleKey == null) {
                    digicluePlus.visible = AppMaster.DigicluePlus.DEFAULT.visible;
                } else {
                    // Gson reads JSON numbers in an untyped field as Double, so the Number check
                    // covers them; intValue truncates, so 1.9 becomes 1 and is accepted.
                    if (visibleKey instanceof Number) {
                        final int visible = ((Number) visibleKey).intValue();
                        if (visible == 0 || visible == 1) {
                            digicluePlus.visible = visible;
                        }
                    }
                }
            }
            {
                final Object toImageurlKey = map.get("top_imageurl");
                if (toImageurlKey == null) {
                    digicluePlus.top_imageurl = AppMaster.DigicluePlus.DEFAULT.top_imageurl;
                } else {
                    if (toImageurlKey instanceof String) {
                        digicluePlus.top_imageurl = (String) toImageurlKey;
                    }
                }
            }
            {
                final Object campImageurlKey = map.get("camp_imageurl");
                if (campImageurlKey == null) {
                    digicluePlus.camp_imageurl = AppMaster.DigicluePlus.DEFAULT.camp_imageurl;
                } else {
                    if (campImageurlKey instanceof String) {
                        digicluePlus.camp_imageurl = (String) campImageurlKey;
                    }
                }
            }

            return digicluePlus;
        }
    }

    /**
     * Same shape as makeDigicluePlus, applied to the retailbooster value and reading visible,
     * imageurl and title.
     */
    private AppMaster.RetailBooster makeRetailBooster(Object value) {
        if (value == null) {
            return AppMaster.RetailBooster.DEFAULT;

        } else {
            if (!(value instanceof Map)) {
                return null;
            }
            final Map<String, Object> map = (Map<String, Object>) value;
            final AppMaster.RetailBooster retailBooster = new AppMaster.RetailBooster();
            {
                final Object visibleKey = map.get("visible");
                if (visibleKey == null) {
                    retailBooster.visible = AppMaster.RetailBooster.DEFAULT.visible;
                } else {
                    if (visibleKey instanceof Number) {
                        final int visible = ((Number) visibleKey).intValue();
                        if (visible == 0 || visible == 1) {
                            retailBooster.visible = visible;
                        }
                    }
                }
            }
            {
                final Object imageurlKey = map.get("imageurl");
                if (imageurlKey == null) {
                    retailBooster.imageurl = AppMaster.RetailBooster.DEFAULT.imageurl;
                } else {
                    if (imageurlKey instanceof String) {
                        retailBooster.imageurl = (String) imageurlKey;
                    }
                }
            }
            {
                final Object titleKey = map.get("title");
                if (titleKey == null) {
                    retailBooster.title = AppMaster.RetailBooster.DEFAULT.title;
                } else {
                    if (titleKey instanceof String) {
                        retailBooster.title = (String) titleKey;
                    }
                }
            }

            return retailBooster;
        }
    }

    /**
     * トップメニュー画像URLをSharedPreferenceに保存する
     * 保存したものと異なる場合は更新要求を発行する
     */
    private void saveTopMenuImageUrls() {
        // Objects.equals treats two nulls as equal, so a value that is absent from both the config
        // and storage does not raise TOP_MENU_IMAGE.
        if (!Objects.equals(PreferenceUtil.getTopMenuImageUrls(mainActivity), mAppMaster.top_menu_image)) {
            PreferenceUtil.setTopMenuImageUrls(mainActivity, mAppMaster.top_menu_image);
            mUpdateTypes.add(UpdateType.TOP_MENU_IMAGE);
        }
    }

    /**
     * デジクルPLUSを保存する
     */
    private void saveDigicluePlus() {
        // origin is read before merging; it is both the fallback for fields the config left null
        // and the baseline for change detection.
        final AppMaster.DigicluePlus origin = PreferenceUtil.getDigicluePlus(mainActivity);
        AppMaster.DigicluePlus current = makeDigicluePlus(mAppMaster.digiclueplus);

        // A malformed value falls back to the stored object itself, which Objects.equals then
        // finds identical to origin, so nothing is written.
        if (current == null) {
            current = origin;
        }
        if (current.visible == null) {
            current.visible = origin.visible;
        }
        if (current.top_imageurl == null) {
            current.top_imageurl = origin.top_imageurl;
        }
        if (current.camp_imageurl == null) {
            current.camp_imageurl = origin.camp_imageurl;
        }

        // Writes and flags only when Objects.equals reports a difference from the stored object.
        if (!Objects.equals(origin, current)) {
            PreferenceUtil.setDigicluePlus(mainActivity, current);
            mUpdateTypes.add(UpdateType.DIGICLUE_PLUS);
        }
    }

    /**
     * リテールブースターを保存する
     */
    private void saveRetailBooster() {
        // Same merge and compare as saveDigicluePlus, for the retailbooster settings under the
        // RETAIL_BOOSTER flag.
        final AppMaster.RetailBooster origin = PreferenceUtil.getRetailBooster(mainActivity);
        AppMaster.RetailBooster current = makeRetailBooster(mAppMaster.retailbooster);

        if (current == null) {
            current = origin;
        }
        if (current.visible == null) {
            current.visible = origin.visible;
        }
        if (current.imageurl == null) {
            current.imageurl = origin.imageurl;
        }
        if (current.title == null) {
            current.title = origin.title;
        }

        if (!Objects.equals(origin, current)) {
            PreferenceUtil.setRetailBooster(mainActivity, current);
            mUpdateTypes.add(UpdateType.RETAIL_BOOSTER);
        }
    }

    /**
     * Shows an informational dialog at most once per announced version. It fires only when both
     * the installed version and the last shown info version are lower than
     * android_vup_info.version; with nothing stored, the installed version stands in for the
     * latter. Example: installed 3.0.0, stored 3.1.0 and announced 3.1.0 fails the stored check,
     * so nothing shows.
     */
    private void checkAndShowVersionCheckInfoDialog(String cureentVersion) {
        if (mAppMaster.android_vup_info != null && !TextUtils.isEmpty(mAppMaster.android_vup_info.version)) {
            String saveVersionInfoVersion = PreferenceUtil.getVersionUpInfoVersion(mainActivity);

            if (TextUtils.isEmpty(saveVersionInfoVersion)) {
                saveVersionInfoVersion = cureentVersion;
            }

            int[] localVersions = splitVersions(cureentVersion);
            int[] infoVersions = splitVersions(saveVersionInfoVersion);
            int[] infoDataVersions = splitVersions(mAppMaster.android_vup_info.version);

            if (isGreaterThanFirstVersion(localVersions, infoDataVersions)
                    && isGreaterThanFirstVersion(infoVersions, infoDataVersions)) {
                if (mainActivity.showInfoDialog(mAppMaster)) {
                    // The announced version is stored only when showInfoDialog returns true, so a
                    // false return leaves it to be tried on a later run.
                    PreferenceUtil.setVersionUpInfoVersion(mainActivity, mAppMaster.android_vup_info.version);
                }

            }
        }
    }

    /**
     * Returns true when the first version is strictly lower than the second, checking the first
     * three elements in order; equal versions return false. Example: [1,2,3] against [1,3,0]
     * returns true at the second element. Both arrays need at least three elements, or the
     * indexing throws.
     */
    private boolean isGreaterThanFirstVersion(int[] firstVersions, int[] secondVersions) {
        if (firstVersions[0] < secondVersions[0]) {
            return true;

        } else if (firstVersions[0] > secondVersions[0]) {
            return false;
        }

        if (firstVersions[1] < secondVersions[1]) {
            return true;

        } else if (firstVersions[1] > secondVersions[1]) {
            return false;
        }

        if (firstVersions[2] < secondVersions[2]) {
            return true;

        } else if (firstVersions[2] > secondVersions[2]) {
            return false;
        }

        return false;
    }

    /**
     * Parses every dot-separated segment; a non-numeric segment is logged and left as 0, so
     * 1.2.beta becomes [1, 2, 0]. The length follows the segment count, so 1.2 gives only two
     * elements.
     */
    private int[] splitVersions(String cureentVersion) {
        String[] versions = cureentVersion.split(Pattern.quote("."));
        int[] intVersions = new int[versions.length];
        for (int i = 0; i < intVersions.length; i++) {
            try {
                intVersions[i] = Integer.parseInt(versions[i]);

            } catch (NumberFormatException e) {
                LogUtil.w(TAG, e);
            }
        }
        return intVersions;
    }

    /**
     * Inner class bound to the outer task: its action reads mainActivity and mUpdateTypes and
     * cancels this CheckVersionAsync.
     */
    public class DialogTimeout {
        private Handler mHandler;
        private Runnable mAction;

        public DialogTimeout() {
            // The no-argument Handler uses the looper of the creating thread; it is created in
            // onPreExecute on the main thread, so the timeout action also runs there.
            mHandler = new Handler();
        }

        public void setTimeout(Dialog dialog, long delay) {
            // Removes any earlier pending action, so only one timeout is armed at a time.
            if (mAction != null) {
                mHandler.removeCallbacks(mAction);
            }
            mAction = () -> {
                // Acts only if the activity is alive and the dialog is still up; cancel(false)
                // marks the task cancelled without interrupting the running request, so AsyncTask
                // later calls onCancelled rather than onPostExecute.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed() && dialog.isShowing()) {
                    dialog.cancel();
                    CheckVersionAsync.this.cancel(false);
                    mainActivity.init(mUpdateTypes);
                }
            };
            mHandler.postDelayed(mAction, delay);
        }

        /**
         * Called from doInBackground after the fetch; clearing mAction lets a later setTimeout
         * skip the removal.
         */
        public void cancel() {
            if (mAction != null) {
                mHandler.removeCallbacks(mAction);
                mAction = null;
            }
        }

    }

    /**
     * Flags collected in mUpdateTypes, one per stored setting that changed in this run.
     */
    public static enum UpdateType {
        TOP_MENU_IMAGE, DIGICLUE_PLUS, RETAIL_BOOSTER,

    }

}
