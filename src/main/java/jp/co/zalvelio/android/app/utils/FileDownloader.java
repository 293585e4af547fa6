/*
 * Copies the body of a URL into a file on an AsyncTask worker thread, reading through a 1024-byte
 * buffer and counting bytes so callers can poll progress. connect opens the connection and both
 * streams, doInBackground copies until end of stream or cancellation, and close flushes and closes
 * them. onPostExecute then records the result that isSuccess reports. A connect failure cancels
 * the task instead of returning a result.
 */
package jp.co.zalvelio.android.app.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends AsyncTask<String, Void, Boolean> {

	public final String TAG = this.getClass().getSimpleName(); // タグ用

	private String urlString; // URL文字列
	private File outputFile; // 出力先ファイル名

	/**
	 * This timeout applies to each blocking read, not to the whole download.
	 */
	private final int TIMEOUT_READ = 5000; // 読み込みタイムアウト(5秒)
	private final int TIMEOUT_CONNECT = 30000; // 接続タイムアウト(30秒)
	private final int BUFFER_SIZE = 1024; // バッファサイズ

	private InputStream inputStream; // 入力ストリーム
	private BufferedInputStream bufferedInputStream; // バッファ付き入力ストリーム
	private FileOutputStream fileOutputStream; // ファイル出力ストリーム
	private URLConnection urlConnection; // URLとの接続
	private URL url;

	private int totalByte = 0; // 転送対象バイト数
	private int currentByte = 0; // 現在転送完了しているバイト数

	private byte buffer[] = new byte[BUFFER_SIZE]; // 読み込み用バッファ

	private boolean mIsSuccess = false;

	public FileDownloader(String pUrl, File pOutputFile) {
		super();

		this.urlString = pUrl;
		this.outputFile = pOutputFile;

	}

	/**
	 * ストリームを閉じる
	 *
	 * @throws IOException
	 */
	private void close() throws IOException {
		fileOutputStream.flush();
		fileOutputStream.close();
		bufferedInputStream.close();
	}

	/**
	 * 接続準備
	 *
	 * @throws IOException
	 */
	private void connect() throws IOException {
		url = new URL(urlString);
		urlConnection = url.openConnection();
		urlConnection.setReadTimeout(TIMEOUT_READ);
		urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
		inputStream = urlConnection.getInputStream();
		bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
		fileOutputStream = new FileOutputStream(outputFile);

		// getContentLength returns -1 when the server sends no length, which getLoadedBytePercent
		// treats as 0 percent.
		totalByte = urlConnection.getContentLength();
		currentByte = 0;

	}

	/**
	 * ダウンロードの進捗率を取得する
	 *
	 * @return 進捗率(整数、0～100)
	 */
	public int getLoadedBytePercent() {

		if (totalByte <= 0) {
			return 0;
		}

		// Widening to long before multiplying avoids int overflow on large files. For example, 512
		// of 2048 bytes gives 51200 / 2048 = 25.
		return (int) Math.floor((long) currentByte * 100 / totalByte);
	}

	/**
	 * Success getter
	 */
	public boolean isSuccess() {
		return mIsSuccess;
	}



	@Override
	protected void onProgressUpdate(Void... pProgresses) {
	}

	@Override
	protected Boolean doInBackground(String... pUrl) {

		try {
			connect();
		} catch (IOException e) {
			LogUtil.d(TAG, "ConnectError:" + e.toString());
			// Cancelling here makes isCancelled() true just below, so doInBackground returns false
			// and AsyncTask skips onPostExecute, leaving mIsSuccess false.
			cancel(true);
		}

		int read;

		if (isCancelled()) {
			return false;
		}

		if (bufferedInputStream != null) {
			try {
				while ((read = bufferedInputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, read);
					currentByte += read;

					// This is checked after each buffer, so cancel(true) stops the copy within one
					// read; the loop then falls through to close().
					if (isCancelled()) {
						break;
					}
				}
			} catch (IOException e) {
				LogUtil.d(TAG, e.toString());
				try {
					close();
				} catch (IOException closeError) {
					LogUtil.d(TAG, "CloseError:" + closeError.toString());
				}
				// A read or write error returns false after closing the streams, leaving the
				// partly written file for the caller to remove.
				return false;
			}
		} else {
			LogUtil.d(TAG, "bufferedInputStream == null");
		}

		try {
			close();
		} catch (IOException e) {
			LogUtil.d(TAG, "CloseError:" + e.toString());
		}

		return true;
	}



	@Override
	protected void onPostExecute(Boolean pResult) {
		mIsSuccess = pResult;
	}

	@Override
	protected void onPreExecute() {
	}

}
