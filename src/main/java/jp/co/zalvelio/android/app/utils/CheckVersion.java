/*
 * Keeps the most recent CheckVersionAsync task so a new check or the activity's destruction can
 * dismiss its progress dialog.
 */
package jp.co.zalvelio.android.app.utils;

import android.net.Uri;

import jp.co.zalvelio.android.app.MainActivity;

/**
 * バージョンチェックを行うクラス
 */
public class CheckVersion {
  // バージョンチェックのタスク
  private CheckVersionAsync mTask;

  /**
   * バージョンをチェック
   *
   * @param activity メインAPP
   */
  public void checkVersion(MainActivity activity) {
    // 前回のタスクがあればダイアログを閉じる
    if (mTask != null) {
      // The previous task's dialog is closed before a new task replaces it.
      mTask.dismissProgressDialog();
    }
    Uri.Builder builder = new Uri.Builder();
    mTask = new CheckVersionAsync(activity);
    mTask.setMainActivity(activity);
    mTask.execute(builder);
  }

  /**
   * 画面破棄ロジック
   */
  public void onDestroyMainActivity() {
    if (mTask != null) {
      mTask.dismissProgressDialog();
    }
  }
}
