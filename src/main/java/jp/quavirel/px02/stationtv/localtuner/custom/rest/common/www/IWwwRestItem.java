/*
 * Contract for items that convert to and from a plain string form and reset their fields.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common.www;

import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestItem;

public interface IWwwRestItem extends IRestItem {
	IRestItem fromStringObject(String objectStr);
	void initItem();
	String toStringObject();
}
