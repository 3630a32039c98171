/*
 * Handles the prepare-for-watch notification. It collects the start info, the cancel flag, an
 * optional reservation id sent as text, and the start time from the intent, and builds a
 * watch-alert intent from them. It then waits on ReservationUtility for the top activity to leave
 * LTFirstActivity, and finally sends the alert to activities whatever the outcome of that wait.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * 視聴準備通知処理系クラスです。
 * 画面に対し遷移・表示する通知オブジェクトを生成して処理を依頼します。
 */
final class NotifyPrepareWatchIntentProcessor extends IntentProcessorBase {

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentProcessorBase#onProcessIntent(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onProcessIntent(Context context, Intent intent) {
		// 実行通知対象の視聴開始情報オブジェクトの取得
		ReservationStartInfo info = IntentHelper.getStartInfo(intent);
		// Start info is required, and its absence throws before any other extra is read.
		if (null == info) {
			throw new NullPointerException("ReservationStartInfo Object is null");
		}
		// キャンセルフラグの取得
		boolean alert = IntentHelper.isCancel(intent);
		// 予約ID文字列形式の取得
		CharSequence reservationIdString = IntentHelper.getText(intent);
		// 予約 ID数値形式の取得
		int reservationId = -1;
		// With no id text, -1 stays as the id passed to the alert. Text that is present is parsed
		// as base 10, so "42" becomes 42, while non-numeric text makes parseInt throw
		// NumberFormatException before anything is sent.
		if (null != reservationIdString) {
			reservationId = Integer.parseInt(reservationIdString.toString(), 10);
		}

		// 開始日時の取得
		long preloadTime = IntentHelper.getStartDateTime(intent);
		// 実行準備通知を行う Intent を生成
		Intent newIntent = IntentFactory.createAlertWatch(
				context,
				info,
				alert,
				reservationId,
				IReservationConstant.Transition.ACTION_NOTIFY_PREPARE_FOR_WATCH,
				preloadTime
		);
		// 最前面 Activity の遷移待ち
		final int wait = 5;
		final int waitMs = 300;
		// The wait is passed 300 and 5, named as milliseconds and a wait count. It blocks this
		// handler before the transfer below.
		Boolean result = ReservationUtility.waitTopActivityTransition(ClassResolver.getType(new LTFirstActivity[0]), false, waitMs, wait);
		// The wait result is only logged. The alert is transferred next whether or not the
		// transition was seen.
		Logger.i("wait activity transition. result:" + result.booleanValue());

		// 送信
		transfer(context, IReservationConstant.IntentType.ACTIVITIES, newIntent);
	}

}
