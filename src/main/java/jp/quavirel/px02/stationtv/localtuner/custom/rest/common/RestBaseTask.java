/*
 * Base for AsyncTask jobs that take IRestItem inputs and yield a RestResultParams. Before and
 * after the background work, it passes itself to the callback given at construction. Without a
 * callback it falls back to AsyncTask's own hooks. Subclasses supply doInBackground.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common;

import android.os.AsyncTask;

/**
 * 別スレッドで処理を行うタスクをまとめるクラス
 *
 */
public abstract class RestBaseTask extends AsyncTask<IRestItem, Void, RestResultParams> {
	/** 外部への通達タスク Manager */
	private RestTaskCallback mCallback = null;
	
	/**
	 * 外部への通達タスク
	 */
	public interface RestTaskCallback {
		void onPreExecute(RestBaseTask task);
		void onPostExecute(RestBaseTask task, RestResultParams result);
	}
	
	protected RestBaseTask(RestTaskCallback callback) {
		mCallback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		if (mCallback != null) {
			mCallback.onPreExecute(this);
		} else {
			super.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(RestResultParams result) {
		if (mCallback != null) {
			mCallback.onPostExecute(this, result);
		} else {
			super.onPostExecute(result);
		}
	}
}
