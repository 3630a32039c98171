/*
 * Static helpers that convert between JSON objects and byte arrays; both return null on null
 * input, and decoding also returns null when the bytes do not parse as JSON.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common.json.utils;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static byte[] jsonToBytes(JSONObject json) {
		if (json != null) {
			return json.toString().getBytes(Charset.defaultCharset());
		}

		return null;
	}

	public static JSONObject bytesToJson(byte[] data) {
		if (data != null) {
			String strJson = null;
			try {
				// Bytes are decoded as UTF-8, while jsonToBytes encodes with the platform default
				// charset; a parse failure is printed and yields null rather than throwing.
				strJson = new String(data, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (strJson != null) {
				try {
					JSONObject json = new JSONObject(strJson);
					return json;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}
}
