/*
 * Wraps a JSON object as a response value; getResponse returns the same object given to the
 * constructor, which may be null.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common.json;

import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestResponse;

import org.json.JSONObject;

public class JsonRestResponse implements IRestResponse<JSONObject> {
	private JSONObject mResponse = null;

	public JsonRestResponse(JSONObject json) {
		mResponse = json;
	}

	@Override
	public JSONObject getResponse() {
		return mResponse;
	}
}
