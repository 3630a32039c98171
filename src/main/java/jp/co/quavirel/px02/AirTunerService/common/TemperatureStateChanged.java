/*
 * Listens for the ACTION_TEMPERATURE_STATE_CHANGED broadcast and hands its fullSegLimit flag to a
 * callback supplied by the caller. The caller builds the object with a Context and an ICallback.
 * It then calls registerReceiver to create an inner receiver and register it on that Context, and
 * later calls unregisterReceiver to detach it. The inner receiver reaches mCb through its
 * enclosing instance, so each receiver belongs to exactly one TemperatureStateChanged.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

public class TemperatureStateChanged {
	/** コールバック */
	private ICallback mCb = null;
	/** レシーバー */
	private BroadcastReceiver mReceiver = null;
	/** 親クラスのコンテキスト */
	private Context mContext = null;

	/**
	 * コンストラクタ。
	 */
	public TemperatureStateChanged(Context context, ICallback cb) {
		mContext = context;
		mCb = cb;
	}

	/**
	 * Receiver登録
	 */
	public void registerReceiver() {
		// BoradCastReceiver登録
		mReceiver = new TemperatureStateChangedReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ACTION_TEMPERATURE_STATE_CHANGED");
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Receiver解除
	 */
	public void unregisterReceiver() {
		// BoradCastReceiver解除
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Clearing the field makes a second unregister call skip Context.unregisterReceiver,
			// which throws for a receiver that is not registered.
			mReceiver = null;
		}
	}

	/**
	 * ブロッドキャスト受信の実ブロック
	 */
	public class TemperatureStateChangedReceiver extends BroadcastReceiver {

		private static final String ACTION_TEMPERATURE_STATE_CHANGED = "android.intent.action.ACTION_TEMPERATURE_STATE_CHANGED";

		// ブロードキャスト受信
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("TemperatureStateChanged onReceive()");
			if (ACTION_TEMPERATURE_STATE_CHANGED.equals(intent.getAction())) {
				// A missing extra defaults to true, so the callback is told the limit applies
				// whenever the sender omits the flag.
				boolean limit = intent.getBooleanExtra("fullSegLimit", true);
				LoggerRTM.e("ACTION_TEMPERATURE_STATE_CHANGED　fullSegLimit ="
						+ limit);
				mCb.change(limit);
			}
		}
	}

	/**
	 * 温度状態変化のブロードキャストを受信した時に呼ばれるコールバック。
	 * 
	 * fullSegLimitの値が通知されます。
	 */
	public interface ICallback {
		public void change(boolean limited);
	}

	/**
	 * Only logs the argument and returns it unchanged.
	 */
	public static boolean isFullSegAvailable(boolean fullSegLimit) {
		Logger.d("TemperatureStateChanged isFullSegAvailable:" + fullSegLimit);
		return fullSegLimit;
	}
}
