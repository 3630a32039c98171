/*
 * Fetches viewing points over HTTP and parses the JSON reply into a list. getViewingPointResult
 * reads the host from shared preferences, builds the timeout config and headers from the
 * parameter, and calls get with a comma-joined service id query. request opens the connection,
 * sends any JSON body, reads the reply and keeps it in mResponse, which getViewingPointResult
 * reads back straight after. The config, headers and last response live in fields, so
 * getViewingPointResult must run before get, post, put or delete, and every call on one instance
 * shares them.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.rank;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.quavirel.px02.stationtv.common.ViewingPointData;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestClient;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestConfig;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestItem;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.IRestResponse;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.RestResultParams;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.json.IJsonRestItem;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.json.JsonRestResponse;
import jp.quavirel.px02.stationtv.localtuner.custom.rest.common.json.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 視聴ポイント取得のRESTクライアント
 * <p>GET {host}/viewingpoint?service_ids=1024,1025 の応答
 * {"items":[{"service_id":1024,"rank":1,"point":15}, ...]} を視聴ポイントの一覧にする。
 * ホストは設定 {@link #KEY_HOST_URL} (既定はこの端末)。結果コードはHTTPステータス、通信失敗は -1。</p>
 */
public class ViewingPointApiRestClient implements IRestClient {

	/** ランキングサーバのURLの設定キー */
	public static final String KEY_HOST_URL = "ViewingPointHostURL";
	/** 設定が無い場合のURL(この端末) */
	public static final String DEFAULT_HOST_URL = "http://127.0.0.1:8790";

	private static final String PATH_VIEWING_POINT = "/viewingpoint";
	private static final int TIMEOUT_MILLIS = 10000;

	private IRestConfig mConfig = null;
	private IRestResponse mResponse = null;
	private String mAuthorization = null;
	private String mXApiKey = null;

	/**
	 * 視聴ポイントを取得する(ワーカースレッドで呼ぶ)
	 */
	public RestResultParams getViewingPointResult(Context context, final ViewingPointApiParam param) {
		// Read on every call, so a changed setting applies to the next request.
		final String host = DefaultSharedPreferences.getString(context, KEY_HOST_URL, DEFAULT_HOST_URL);
		// Both timeouts are 10 seconds; request applies them as the connect and read timeouts.
		mConfig = new IRestConfig() {
			@Override
			public String getHostURL() {
				return host;
			}
			@Override
			public int getConnectTimeout() {
				return TIMEOUT_MILLIS;
			}
			@Override
			public int getReadTimeout() {
				return TIMEOUT_MILLIS;
			}
		};
		// The header value is the token type, a space, then the token: type Bearer with token abc
		// gives "Bearer abc". If either part is null, no new value is set.
		if (param.getTokenType() != null && param.getAuthorization() != null) {
			mAuthorization = param.getTokenType() + " " + param.getAuthorization();
		}
		mXApiKey = param.getXApiKey();

		// Ids are joined with commas and no spaces, so [1024, 1025] gives "1024,1025". A null list
		// gives an empty query value.
		StringBuilder ids = new StringBuilder();
		if (param.getServiceIdList() != null) {
			for (Integer id : param.getServiceIdList()) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(id);
			}
		}
		int resultCode = get(PATH_VIEWING_POINT + "?service_ids=" + ids);
		// mResponse is null when the call failed or the reply had no body stream. The cast expects
		// JsonRestResponse to hold a JSONObject.
		JSONObject json = (mResponse == null) ? null : (JSONObject) mResponse.getResponse();
		ViewingPointResult item = null;
		// Only a 200 with a body is parsed. Any other code comes back with a null item, so callers
		// can tell a server status from a network failure (-1).
		if (resultCode == HttpURLConnection.HTTP_OK && json != null) {
			item = (ViewingPointResult) new ViewingPointResult().fromJSONObject(json);
		}
		Logger.d("getViewingPointResult resultCode=" + resultCode);
		return new RestResultParams(resultCode, item);
	}

	@Override
	public int get(String ticketUrl) {
		return request("GET", ticketUrl, null);
	}

	@Override
	public int post(String ticketUrl, IRestItem request) {
		return request("POST", ticketUrl, request);
	}

	@Override
	public int put(String ticketUrl, IRestItem request) {
		return request("PUT", ticketUrl, request);
	}

	@Override
	public int delete(String ticketUrl) {
		return request("DELETE", ticketUrl, null);
	}

	@Override
	public IRestResponse getResponse() {
		return mResponse;
	}

	/**
	 * 要求を送り応答を JsonRestResponse に保持する
	 * @return HTTPステータス(通信失敗は -1)
	 */
	private int request(String method, String ticketUrl, IRestItem request) {
		// Cleared first so a failed call never leaves the previous reply readable.
		mResponse = null;
		HttpURLConnection connection = null;
		try {
			// The path is appended to the host as is, so a host ending in a slash gives a double
			// slash. A malformed host URL throws MalformedURLException, an IOException, and ends
			// as -1.
			connection = (HttpURLConnection) new URL(mConfig.getHostURL() + ticketUrl).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(mConfig.getConnectTimeout());
			connection.setReadTimeout(mConfig.getReadTimeout());
			if (mAuthorization != null) {
				connection.setRequestProperty("Authorization", mAuthorization);
			}
			if (mXApiKey != null) {
				connection.setRequestProperty("x-api-key", mXApiKey);
			}
			byte[] body = null;
			// Only JSON items become a body. A null or non-JSON request is sent with no content.
			if (request instanceof IJsonRestItem) {
				body = JsonUtils.jsonToBytes(((IJsonRestItem) request).toJSONObject());
				connection.setRequestProperty("Content-Type", "application/json");
			}
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = connection.getResponseCode();
			// For status 400 and above, HttpURLConnection puts the body on the error stream and
			// getInputStream would throw. The error stream can be null; then no response is kept,
			// but the code is still returned.
			InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				try {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					int n;
					// Reads 4 KB chunks until read returns -1, holding the whole body in memory.
					while ((n = in.read(b)) > 0) {
						buf.write(b, 0, n);
					}
					// The body is parsed as JSON even for error codes, so an error reply is also
					// kept in mResponse.
					mResponse = new JsonRestResponse(JsonUtils.bytesToJson(buf.toByteArray()));
				} finally {
					in.close();
				}
			}
			return code;
		} catch (IOException e) {
			Logger.w("request failed. e=" + e);
			// Any I/O failure, including timeouts and unreachable hosts, returns -1, which lies
			// outside the HTTP status range.
			return -1;
		} finally {
			// Runs on every path, after a returned code as well as after an exception.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 視聴ポイント取得の応答
	 */
	public static class ViewingPointResult implements IJsonRestItem {
		/**
		 * null means the reply had no items array. An empty list means the array was present but
		 * empty.
		 */
		private List<ViewingPointData> mList = null;

		public List<ViewingPointData> getViewingPointList() {
			return mList;
		}

		/**
		 * "items" の無い応答は一覧 null(失敗)とする
		 */
		@Override
		public IRestItem fromJSONObject(JSONObject json) {
			// Reset first so a reused object never keeps an earlier list.
			initItem();
			JSONArray items = json.optJSONArray("items");
			if (items != null) {
				mList = new ArrayList<ViewingPointData>();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					// Non-object entries are skipped. Missing fields read as 0 through optInt, so
					// {"service_id":1024} gives rank 0 and point 0.
					if (item != null) {
						mList.add(new ViewingPointData(item.optInt("service_id"),
								item.optInt("rank"), item.optInt("point")));
					}
				}
			}
			return this;
		}

		@Override
		public void initItem() {
			mList = null;
		}

		@Override
		public JSONObject toJSONObject() {
			// This type is only parsed, never sent, so it produces no JSON and request would send
			// no body for it.
			return null;
		}
	}
}
