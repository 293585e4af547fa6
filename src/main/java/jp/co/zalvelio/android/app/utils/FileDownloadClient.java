/*
 * Runs a FileDownloader in the background and polls its state from this Handler every 100 ms until
 * it finishes or is cancelled, then reports once through the Listener. startDownload starts the
 * task and the first poll, and cancel only sets a flag and stops the task, leaving the report to
 * the next poll. A partial output file is deleted both on failure and on cancel.
 */
package jp.co.zalvelio.android.app.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class FileDownloadClient extends Handler {

	public interface Listener {

		void onFinish(boolean pIsSuccess);
		void onCancel();
	}

	/** ダウンローダ */
	private FileDownloader mFiledownload;

	private File mOutFile;

	private Listener mListener;

	/** cancel() was called (the downloader also cancels itself when it cannot connect: that is a failure) */
	private boolean mIsCancelled = false;

	public FileDownloadClient(String pDownloadUrl, File pOutputFile, Listener pListener) {

		mOutFile = pOutputFile;
		mFiledownload = new FileDownloader(pDownloadUrl, pOutputFile);
		mListener = pListener;
	}

	/**
	 * ダウンロードをキャンセルする
	 */
	public void cancel() {
		mIsCancelled = true;
		if(mFiledownload != null && mFiledownload.getStatus() == AsyncTask.Status.RUNNING){
			mFiledownload.cancel(true);
		}
	}

	@Override
	public void handleMessage(Message pMsg) {

		super.handleMessage(pMsg);

		// The task's status becomes FINISHED only after its result has been stored, so isSuccess()
		// is settled here. A task that cancelled itself on a connect error also reaches FINISHED
		// with isSuccess() still false, and that is reported as a failure.
		if (!mIsCancelled && mFiledownload.getStatus() == AsyncTask.Status.FINISHED) {
			// ダウンロード終了

			if(mFiledownload.isSuccess() != true){
				// ダウンロード失敗時は、途中まで保存してファイルが残っているので削除
				if(mOutFile != null && mOutFile.exists()){
					mOutFile.delete();
				}
			}

			mListener.onFinish(mFiledownload.isSuccess());

		} else {
			if(mIsCancelled){
				// キャンセルされた場合
				// ダウンロード失敗時は、途中まで保存してファイルが残っているので削除
				if(mOutFile != null && mOutFile.exists()){
					mOutFile.delete();
				}

				mListener.onCancel();

			} else {
				// The task is neither finished nor cancelled yet, so check again in 100 ms. This
				// self-posted message is what keeps the polling going.
				sendEmptyMessageDelayed(0, 100);
			}
		}
	}

	/**
	 * ダウンロード開始
	 *
	 */
	public void startDownload() {

		// DLスレッド開始
		mFiledownload.execute();

		// ステータスチェック開始
		sendEmptyMessage(0);
	}

}
