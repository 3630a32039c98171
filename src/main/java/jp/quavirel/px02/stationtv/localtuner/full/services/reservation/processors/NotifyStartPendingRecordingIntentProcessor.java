/*
 * Handles the notice that a pending recording should start. It takes the tuner reservation id from
 * the intent and loads the stored reservation row for it. It then builds an execute intent from
 * that row's reservation kind and a start info created from the row, and sends it through
 * ReservationUtility.transfer to the service by way of a receiver, not to activities.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * 待機録画開始通知を処理するクラスです。
 */
final class NotifyStartPendingRecordingIntentProcessor extends IntentProcessorBase {

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentProcessorBase#onProcessIntent(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onProcessIntent(Context context, Intent intent) {
		// TunerReservationID の取得
		int reservationId = IntentHelper.getTunerReservationId(intent);
		// テーブルエンティティの取得
		LTReservationEntity prevEntity = (LTReservationEntity) LTReservationDataAccess.select(context, reservationId);
		// An id with no stored reservation ends the handling with a warning only. No execute
		// intent is built and no exception is raised.
		if (null == prevEntity) {
			Logger.w("LTReservationEntity Object is not found (null).");
			return;
		}
		// 実行ハンドリングクラスの生成
		Intent newIntent = IntentFactory.createExecute(
				context,
				prevEntity.getReservationKind(),
				prevEntity.createStartInfo(context),
				false,
				IReservationConstant.Transition.ACTION_NOTIFY_START_PENDING_RECORDING
		);

		// 送信
		ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, newIntent);
	}
}
