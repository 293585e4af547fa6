/*
 * Toggles the window's brightness override between full brightness and following the system
 * setting, and records in mIsSetMaxBrightness whether it applied full brightness. switchBrightness
 * uses that flag to choose between setMaxBrightness and resetBrightness. Both write through
 * setBrightnessLayout, which edits the window's layout params.
 */
package jp.co.zalvelio.android.app.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 画面明度を調整するManager
 */

public class ScreenManager {
    private static final String TAG = "ScreenManager";

    /**
     * Divisor that maps the system setting, an int from 0 to 255, to the 0 to 1 float that window
     * attributes use; for example, 128 becomes about 0.502.
     */
    private static final int SCALE = 255;
    private ContentResolver mContentResolver;
    private Window mWindow;
    /**
     * Set only after setMaxBrightness applies 1 and cleared by resetBrightness, so a reset with no
     * earlier max does nothing.
     */
    private boolean mIsSetMaxBrightness = false;

    public ScreenManager(Activity activity) {
        this.mContentResolver = activity.getContentResolver();
        this.mWindow = activity.getWindow();
    }

    public ScreenManager(ContentResolver contentResolver, Window window) {
        this.mContentResolver = contentResolver;
        this.mWindow = window;
    }

    public void switchBrightness() {
        if (mIsSetMaxBrightness) {
            resetBrightness();
        } else {
            setMaxBrightness();
        }
    }

    /**
     * 最大輝度に変更
     */
    public void setMaxBrightness() {
        // Acts only when the current value is below 1, which covers -1 (no override) and 0 (no
        // window); at 1 the flag is left unchanged.
        if (getBrightnessLayout() < 1) {
            // Writes the scaled system level first and then 1; both go to the same window
            // attribute.
            setBrightnessLayout(getBrightnessSystem());
            LogUtil.d(TAG, "Go Max Layout Brightness: 1");
            setBrightnessLayout(1);
            mIsSetMaxBrightness = true;
        }
    }

    /**
     * 輝度を戻す
     */
    public void resetBrightness() {
        if (mIsSetMaxBrightness) {
            resetBrightnessLayout();
            LogUtil.d(TAG, "Go back System Brightness: -1");
            mIsSetMaxBrightness = false;
        }
    }

    /**
     * 輝度を取得
     */
    private float getBrightnessSystem() {
        try {
            return Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS) / (float) SCALE;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Reached when the setting is absent, and setMaxBrightness then writes 0 before writing 1.
        return 0;
    }

    /**
     * 輝度を戻す
     */
    private void resetBrightnessLayout() {
        // -1 removes the override, so the screen follows the system brightness again.
        setBrightnessLayout(-1);
    }

    /**
     * Layoutの最大轢度を設定する
     *
     * @param brightness :最大轢度
     */
    public void setBrightnessLayout(float brightness) {
        // Without a window nothing is written and the call returns without effect.
        if (mWindow == null) {
            return;
        }
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.screenBrightness = brightness;
        mWindow.setAttributes(mLayoutParams);
    }

    /**
     * アプリの現在のbrightnessレベルを取得する
     */
    private float getBrightnessLayout() {
        float brightness = 0;
        if (mWindow != null) {
            brightness = mWindow.getAttributes().screenBrightness;
        }
        return brightness;
    }
}
