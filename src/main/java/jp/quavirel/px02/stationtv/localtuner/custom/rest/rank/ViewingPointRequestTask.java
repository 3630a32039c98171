/*
 * Runs a viewing point request through a REST client, taking the first item passed in as its
 * parameters and handing the client's result back to the base task.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.rank;

import android.content.Context;

import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestItem;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.RestBaseTask;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.RestResultParams;

public class ViewingPointRequestTask extends RestBaseTask {

	private Context mContext = null;

	public ViewingPointRequestTask(Context cotext, RestTaskCallback callback) {
		super(callback);
		mContext = cotext;
	}
	
	@Override
	protected RestResultParams doInBackground(IRestItem... params) {
		RestResultParams result = null;
		
		ViewingPointApiParam param = null;
		// Only the first item is used; if it is missing, null or not a ViewingPointApiParam, no
		// request is made and null is returned.
		if (params != null && params.length > 0) {
			IRestItem rest = params[0];
			if (rest != null && rest instanceof ViewingPointApiParam) {
				param = (ViewingPointApiParam) rest;
			}
		}

		if (param != null) {
			result = new ViewingPointApiRestClient().getViewingPointResult(mContext, param);
		}

		return result;
	}
}
