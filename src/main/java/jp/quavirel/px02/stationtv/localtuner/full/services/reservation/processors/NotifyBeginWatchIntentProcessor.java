/*
 * Handles the begin-watch notification. It reads the reservation start info carried by the intent,
 * wraps it in a display-screen intent tagged with the begin-watch transition, and passes that to
 * the inherited transfer as an activity intent.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;

/**
 * 予約開始時刻通知処理系クラスです。
 * 画面に対し遷移・表示する通知オブジェクトを生成して処理を依頼します。
 */
final class NotifyBeginWatchIntentProcessor extends IntentProcessorBase {

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentProcessorBase#onProcessIntent(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onProcessIntent(Context context, Intent intent) {
		// 開始時刻通知対象の視聴開始情報オブジェクトの取得
		ReservationStartInfo info = IntentHelper.getStartInfo(intent);
		// A missing start info is treated as a hard error and thrown, not logged and skipped.
		// Without start info there is nothing to build the screen intent from.
		if (null == info) throw new NullPointerException("ReservationStartInfo Object is null.");
		// 開始時刻通知アクションの生成
		Intent transitionIntent = IntentFactory.createDisplayScreen(context, info, IReservationConstant.Transition.ACTION_NOTIFY_BEGIN_WATCH);
		// 送信
		transfer(context, IReservationConstant.IntentType.ACTIVITIES, transitionIntent);
	}

}
