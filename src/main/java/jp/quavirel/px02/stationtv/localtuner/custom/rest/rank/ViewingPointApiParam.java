/*
 * Holds the values a viewing point request is built from: token type, access token, API key and a
 * service id list, each null until its setter is called.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.rank;

import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestItem;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.json.IJsonRestItem;

import org.json.JSONObject;

public class ViewingPointApiParam implements IJsonRestItem {

	private String mTokenType = null;
	private String mAccessToken = null;
	private Integer[] mServiceIdList = null;
	private String mXApiKey = null;

	public void setTokenType(String tokenType) {
		mTokenType = tokenType;
	}
	
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
	
	public void setXApiKey(String apiKey) {
		mXApiKey = apiKey;
	}
	
	/**
	 * Stores the array reference as given, so later changes the caller makes to that array show
	 * through getServiceIdList.
	 */
	public void setServiceIdList(Integer[] serviceIdList) {
		mServiceIdList = serviceIdList;
	}
	
	public Integer[] getServiceIdList() {
		return mServiceIdList;
	}

	public String getTokenType() {
		return mTokenType;
	}

	/**
	 * Returns the stored access token; the token type is read separately through getTokenType.
	 */
	public String getAuthorization() {
		return mAccessToken;
	}

	public String getXApiKey() {
		return mXApiKey;
	}

	@Override
	public IRestItem fromJSONObject(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSONObject() {
		return null;
	}

	@Override
	public void initItem() {
	}

}
