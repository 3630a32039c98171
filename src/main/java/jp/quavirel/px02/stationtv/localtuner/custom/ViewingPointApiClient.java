/*
 * Starts a viewing-point request on a background task and turns the task's result into a success
 * or failure code for a callback. request builds the parameter from the service ids and passes
 * this object to the task as its callback. onPostExecute then reports to the callback given to the
 * constructor.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.List;

import jp.quavirel.px02.stationtv.common.ViewingPointData;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.RestBaseTask;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.RestResultParams;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.rank.ViewingPointApiParam;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.rank.ViewingPointApiRestClient;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.rank.ViewingPointRequestTask;

/**
 * 視聴ポイント取得クライアント
 * <p>ランキングサーバへの要求を別スレッドで行い、UIスレッドで結果をコールバックに返す。
 * 開始した要求には成功・失敗にかかわらず必ずコールバックする(呼び出し側の再試行はコールバックからのみ)。</p>
 */
public class ViewingPointApiClient implements IViewingPointClient, RestBaseTask.RestTaskCallback {

	private ViewingPointClientCallback mCallback = null;

	public ViewingPointApiClient(ViewingPointClientCallback callback) {
		mCallback = callback;
	}

	/**
	 * library_id と dll_name は使わない。extra_info はサービスIDの一覧。
	 */
	@Override
	public boolean request(Context context, String library_id, String dll_name, Integer[] extra_info) {
		// Returning false means no task starts and no callback follows, so the caller must handle
		// this failure itself.
		if (context == null || extra_info == null || extra_info.length == 0) {
			Logger.w("request: no context or no service id");
			return false;
		}
		ViewingPointApiParam param = new ViewingPointApiParam();
		param.setServiceIdList(extra_info);
		// This object is the task's callback, so the outcome arrives in onPostExecute on
		// completion.
		new ViewingPointRequestTask(context, this).execute(param);
		return true;
	}

	@Override
	public void onPreExecute(RestBaseTask task) {
	}

	@Override
	public void onPostExecute(RestBaseTask task, RestResultParams result) {
		List<ViewingPointData> list = null;
		// Success needs a result, HTTP 200 and a parsed ViewingPointResult together. For example,
		// a 404, or the -1 used for a network failure, gives FAILED with a null list.
		if (result != null && result.getResultCode() == HttpURLConnection.HTTP_OK
				&& result.getResponse() instanceof ViewingPointApiRestClient.ViewingPointResult) {
			list = ((ViewingPointApiRestClient.ViewingPointResult) result.getResponse()).getViewingPointList();
		}
		// A 200 whose body lacks an items array also fails, because the parsed list is then null,
		// while an empty array is still SUCCESS. The callback receives the enum's ordinal, not the
		// enum.
		ClientResult clientResult = (list != null) ? ClientResult.SUCCESS : ClientResult.FAILED;
		Logger.d("onPostExecute result=" + clientResult);
		if (mCallback != null) {
			mCallback.onCompleteViewingPoint(clientResult.ordinal(), list);
		}
	}
}
