/*
 * Contract for items that convert to and from JSON objects and reset their own fields.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common.json;

import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestItem;

import org.json.JSONObject;

public interface IJsonRestItem extends IRestItem {
	IRestItem fromJSONObject(JSONObject json);
	void initItem();
	JSONObject toJSONObject();
}
