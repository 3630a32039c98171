/*
 * Pairs an int result code with an IRestItem response, carrying a task's outcome to
 * RestTaskCallback.onPostExecute.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common;

/**
 * RESTリクエストの結果を記録
 *
 */
public class RestResultParams {
	/** 結果コード */
	private int mResultCode = 0;
	/** レスポンス */
	private IRestItem mResponse = null;
	
	public RestResultParams(int resultCode, IRestItem response) {
		mResultCode = resultCode;
		mResponse = response;
	}
	
	public int getResultCode() {
		return mResultCode;
	}
	
	public IRestItem getResponse() {
		return mResponse;
	}
}
