/*
 * Handles a reservation-conflict notification. It resolves the reservation entity from the intent,
 * then builds a conflict-alert intent from the entity's id, the intent's cancel flag and the
 * conflict transition, and sends it to activities through the inherited transfer.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * 予約の衝突通知に伴う処理系のクラスです。
 */
final class NotifyConflictIntentProcessor extends IntentProcessorBase {

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentProcessorBase#onProcessIntent(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onProcessIntent(Context context, Intent intent) {
		// Intent より予約テーブルエンティティを取得
		LTReservationEntity entity = ReservationUtility.getOrSelectReservation(context, intent);
		// Here a reservation that cannot be resolved only logs a warning and returns, so no alert
		// is shown. The begin-watch and prepare-watch handlers throw instead.
		if (null == entity) {
			Logger.w("LTReservationEntity Object is null.");
			return;
		}
		// 通知を行う Intent を生成
		Intent newIntent = IntentFactory.createAlertConflict(
				context,
				entity.getId(),
				IntentHelper.isCancel(intent),
				IReservationConstant.Transition.ACTION_NOTIFY_CONFLICT
		);
		// 送信
		transfer(context, IReservationConstant.IntentType.ACTIVITIES, newIntent);
	}

}
