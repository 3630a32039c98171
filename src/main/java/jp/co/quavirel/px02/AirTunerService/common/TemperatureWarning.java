/*
 * Receives the high-temperature warning broadcast and forwards four integer timer extras to an
 * ICallback supplied by the caller. The caller constructs the object with a Context and a
 * callback, calls registerReceiver to attach an inner receiver, and calls unregisterReceiver to
 * detach it. Each timer is read with -1 as the value when its extra is absent. The static
 * isTimerStopState treats -1 in all four timers as the only stopped case.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

public class TemperatureWarning {
	/** コンテキスト */
	private Context mContext = null;
	/** コールバック */
	private ICallback mCb = null;
	/** レシーバー */
	private BroadcastReceiver mReceiver = null;

	// intentから来たExtra名
	private static final String KEYT_EXTRA_HIGHEST_TIMER = "highestTimer";
	private static final String KEYT_EXTRA_HIGH_TIMER = "highTimer";
	private static final String KEYT_EXTRA_MIDDLE_TIMER = "middleTimer";
	private static final String KEYT_EXTRA_LOW_TIMER = "lowTimer";

	/**
	 * コンストラクタ。
	 */
	public TemperatureWarning(Context context, ICallback cb) {
		mContext = context;
		mCb = cb;
	}

	/**
	 * Receiver登録
	 */
	public void registerReceiver() {
		// BoradCastReceiver登録
		mReceiver = new TemperatureWarningReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fujitsu.mobile_phone.intent.action.ACTION_HIGH_TEMPERATURE_WARNING");
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Receiver解除
	 */
	public void unregisterReceiver() {
		// BoradCastReceiver解除
		if (mReceiver != null) {
			// Nulling the field lets unregisterReceiver be called again without reaching
			// Context.unregisterReceiver a second time.
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * ブロッドキャスト受信の実ブロック
	 */
	public class TemperatureWarningReceiver extends BroadcastReceiver {

		private static final String ACTION_HIGH_TEMPERATURE_WARNING = "com.fujitsu.mobile_phone.intent.action.ACTION_HIGH_TEMPERATURE_WARNING";

		// ブロードキャスト受信
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_HIGH_TEMPERATURE_WARNING.equals(intent.getAction())) {
				// Timers are read in highest, high, middle, low order to match the parameter order
				// of ICallback.notify. Swapping two getters here would pass their values to the
				// wrong parameters without any error.
				mCb.notify(getHighestTimer(intent), getHighTimer(intent),
						getMiddleTimer(intent), getLowTimer(intent));
			}
		}
	}

	private int getHighestTimer(Intent intent) {
		// -1 stands for an absent extra, the same sentinel that isTimerStopState compares against.
		return intent.getIntExtra(KEYT_EXTRA_HIGHEST_TIMER, -1);
	}

	private int getHighTimer(Intent intent) {
		return intent.getIntExtra(KEYT_EXTRA_HIGH_TIMER, -1);
	}

	private int getMiddleTimer(Intent intent) {
		return intent.getIntExtra(KEYT_EXTRA_MIDDLE_TIMER, -1);
	}

	private int getLowTimer(Intent intent) {
		return intent.getIntExtra(KEYT_EXTRA_LOW_TIMER, -1);
	}

	/**
	 * コールバックインターフェース
	 * 
	 */
	public interface ICallback {
		public void notify(int highestTimer, int highTimer, int middleTimer,
				int lowTimer);
	}

	/**
	 * タイマー停止状態か確認します。
	 * 
	 * @return true：いずれかのタイマーが-1以外 / false:全タイマーが-1
	 */
	public static boolean isTimerStopState(int highestTimer, int highTimer,
			int middleTimer, int lowTimer) {
		LoggerRTM.e("highestTimer [%1$d]", highestTimer);
		LoggerRTM.e("highTimer [%1$d]", highTimer);
		LoggerRTM.e("middleTimer [%1$d]", middleTimer);
		LoggerRTM.e("lowTimer [%1$d]", lowTimer);

		// Example: (-1, -1, -1, -1) returns false. (-1, 30, -1, -1) returns true, and so does any
		// other value than -1, including 0, in any position.
		if ((highestTimer == -1 && highTimer == -1 && middleTimer == -1 && lowTimer == -1)) {
			LoggerRTM.e("timer Limit OK");
			return false;
		}

		LoggerRTM.e("timer Limit NG");
		return true;
	}
}
