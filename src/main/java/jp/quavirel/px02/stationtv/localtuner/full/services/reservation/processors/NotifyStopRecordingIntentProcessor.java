/*
 * Handles the notice that recording has stopped. It reads the tuner reservation id and the
 * stop-result code from the intent, turns the code into a reservation fail state, and sends a
 * stop-recording intent with that state to the service via a receiver through
 * ReservationUtility.transfer.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * 録画停止通知を処理するクラスです。
 */
final class NotifyStopRecordingIntentProcessor extends IntentProcessorBase {

	/* (非 Javadoc)
	 * @see jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentProcessorBase#onProcessIntent(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onProcessIntent(Context context, Intent intent) {
		// TunerReservationID の取得
		int tunerReservationId = IntentHelper.getTunerReservationId(intent);
		// 録画停止結果の取得
		AirTunerServiceMessageList.Record.RecordStopResult rawResult = AirTunerServiceMessageList.Record.RecordStopResult.fromValue(IntentHelper.getTunerStopRecordingResult(intent));
		// 失敗結果のパースと SUCCESS の場合は正常終了として処理
		IReservationConstant.FailState resultState;
		// The raw code is first converted with RecordStopResult.fromValue. Only the SUCCESS result
		// takes this branch. Every other result goes to FailState.valueOf.
		if (AirTunerServiceMessageList.Record.RecordStopResult.SUCCESS.equals(rawResult)) {
			// A successful stop carries no failure of its own, so it is given the fail state for a
			// stop caused by user operation. That keeps the downstream stop-recording handling on
			// a single FailState input.
			resultState = IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_USER_OPERATION; // 正常終了はユーザの操作による停止とみなす
		}
		else {
			// Each non-success stop result is converted into the matching FailState through
			// FailState.valueOf. That state is what the stop-recording intent carries.
			resultState = IReservationConstant.FailState.valueOf(rawResult);
		}

		// 実行ハンドリングクラスの生成
		Intent newIntent = IntentFactory.createStopRecording(
				context,
				tunerReservationId,
				resultState,
				IReservationConstant.Transition.ACTION_NOTIFY_STOP_RECORDING
		);
		// 送信
		ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, newIntent);
	}

}
