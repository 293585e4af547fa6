/*
 * Runs a numbered request on an AsyncTask behind a "Loading" progress dialog, then posts the
 * result to the given Handler as a Message.
 */
package jp.co.zalvelio.android.app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import jp.co.zalvelio.android.app.response.BaseResponse;

public class RequestResponseTask {
	Handler mMainHandler;
	Context mContext;

	public RequestResponseTask(Context context, Handler handler) {
		mContext = context;
		mMainHandler = handler;
	}

	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once.
	 */
	public void onLoad(int request, Object parameter) {
		SecondWorkTask secondWorkTask = new SecondWorkTask(request, parameter);
		secondWorkTask.execute();
	}

	class SecondWorkTask extends AsyncTask<Void, Void, BaseResponse> {
		int request;
		Object obj;
		ProgressDialog dialog;

		SecondWorkTask(int request, Object parameter) {
			this.request = request;
			this.obj = parameter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Loading");
			dialog.show();
		}

		@Override
		protected BaseResponse doInBackground(Void... params) {
			return callAPI();
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			super.onPostExecute(response);
			dialog.dismiss();

			Message message;
			// The request number becomes the Message's what and the response its obj, so the
			// handler can tell results apart.
			message = Message.obtain(mMainHandler, request, response);
			message.sendToTarget();
		}

		private BaseResponse callAPI() {
			return null;
		}
	}
}
