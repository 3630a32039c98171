/*
 * Reports usage events to a URL taken from settings, only while the operation-history setting is
 * on. Each send method builds a JSON record on the calling thread, then hands the HTTP POST to one
 * background thread. Posts therefore run one at a time, in order, and the caller never waits on
 * the network. Firmware and serial values stay null until loadFirmwareVersionAndSerialNumber runs.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作履歴(利用状況)をイベントハブへ送信するクラス
 * <p>操作履歴送信の設定(OperationHistoryDialog)がONの時だけ送る。イベントは JSON
 * {"event":"activate|live_play|live_stop","time":ms,"firmware_version":..,"serial_number":..,
 * "service_id":..,"segment":..} を設定 {@link #KEY_EVENT_HUB_URL} のURLへ POST する(既定はこの端末)。</p>
 */
public class SendLogToEventHub {

	/** イベントハブのURLの設定キー */
	public static final String KEY_EVENT_HUB_URL = "EventHubURL";
	/** 設定が無い場合のURL(この端末) */
	public static final String DEFAULT_EVENT_HUB_URL = "http://127.0.0.1:8790/events";

	/**
	 * Used for both connect and read, so one post can wait about 20 seconds and hold up later
	 * events.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	/** 送信は1スレッドで順に行う */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	private static String sFirmwareVersion = null;
	private static String sSerialNumber = null;

	/**
	 * 送信に添えるファームウェアバージョンとシリアル番号を読み込む
	 */
	@SuppressWarnings("deprecation")
	public static void loadFirmwareVersionAndSerialNumber(Context context, Intent intent) {
		sFirmwareVersion = Build.DISPLAY;
		sSerialNumber = Build.SERIAL;
		Logger.d("firmware=" + sFirmwareVersion + ", serial=" + sSerialNumber);
	}

	/**
	 * アクティブユーザーの送信
	 */
	public static void sendActivate(Context context, Intent intent) {
		send(context, "activate", false);
	}

	/**
	 * 視聴開始の送信(視聴中のサービスIDを添える)
	 */
	public static void sendLivePlay(Context context, Intent intent) {
		send(context, "live_play", true);
	}

	/**
	 * 視聴終了の送信
	 */
	public static void sendLiveStop(Context context) {
		send(context, "live_stop", false);
	}

	private static void send(Context context, String event, boolean withService) {
		// The setting is checked at each send, so turning it off stops the next event.
		if (!LTSharedPreferences.getInstance().getOperationHistorySetting(context)) {
			Logger.d("operation history setting is off. event=" + event);
			return;
		}
		// The URL is read per event before queuing, so a change applies only to later events.
		final String url = DefaultSharedPreferences.getString(context, KEY_EVENT_HUB_URL, DEFAULT_EVENT_HUB_URL);
		final JSONObject json = new JSONObject();
		try {
			json.put("event", event);
			// The time is taken when the event is built, not when it is posted.
			json.put("time", System.currentTimeMillis());
			json.put("firmware_version", sFirmwareVersion);
			json.put("serial_number", sSerialNumber);
			if (withService) {
				LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
				// With no current channel the service_id key is left out, but segment is still
				// sent.
				if (channelData != null) {
					json.put("service_id", channelData.getServiceID());
				}
				json.put("segment", State.getSegmentState());
			}
		} catch (JSONException e) {
			Logger.w("json e=" + e);
			// If the JSON cannot be built, the event is dropped with a warning.
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				post(url, json);
			}
		});
	}

	private static void post(String url, JSONObject json) {
		HttpURLConnection connection = null;
		try {
			byte[] body = json.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Needed so getOutputStream accepts a request body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// getResponseCode completes the exchange; the status is only logged, so any response
			// counts as sent and nothing is retried.
			Logger.d("sent " + json + " -> " + connection.getResponseCode());
		} catch (IOException e) {
			// Network errors and timeouts are logged and that event is dropped.
			Logger.w("send failed. e=" + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
