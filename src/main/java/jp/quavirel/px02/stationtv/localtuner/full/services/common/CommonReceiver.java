/*
 * Handles three app-wide broadcast actions, matched on the intent action string. An app-exit
 * request is forwarded to BackgroundManager only when boot activities exist. A channel update is
 * stored in default shared preferences. A tuner-service monitoring timeout with a valid id records
 * an interrupted recording when the intent carries RECORDING reservation data, cancels the watch
 * and recording notifications, shows a no-response toast when reservation data came along or
 * activities are running, and publishes timer-off then finish events to running activities. Any
 * other action gets only the log line.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationResultDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.service.AirTunerService;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class CommonReceiver extends BroadcastReceiver {

	private static final String ACTION_SET_CURRENT_CHANNEL_ID = "jp.quavirel.px02.stationtv.localtuner.ACTION_SET_CURRENT_CHANNEL_ID";
	private static final String TUNER_SERVICE_MONITORING_TIMEOUT = "jp.quavirel.px02.stationtv.localtuner.TUNER_SERVICE_MONITORING_TIMEOUT";

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		Logger.d(action + " received");

		if ("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT".equals(action)) {
			// A count of zero or below means no activity of the app is up, so there is nothing for
			// the background manager to close.
			if (AppUtility.BootActivityList.getCount() <= 0) {
				Logger.d("Application activity is not created, so do nothing");
			} else {
				final BackgroundManager manager = BackgroundManager.getInstance();
				manager.receiveActionAppExit();
			}
		} else if (ACTION_SET_CURRENT_CHANNEL_ID.equals(action)) {
			// Either extra may be absent; getStringExtra then yields null, and that null is passed
			// to the preference store as is.
			final String channelId = intent.getStringExtra("CurrentChannelIdKey");
			final String subChannelId = intent.getStringExtra("CurrentSubChannelIdKey");
			Logger.v("channelId=" + channelId + ", subChannelId=" + subChannelId);
			DefaultSharedPreferences.setString(context, "CurrentChannelIdKey", channelId);
			DefaultSharedPreferences.setString(context, "CurrentSubChannelIdKey", subChannelId);
		} else if (TUNER_SERVICE_MONITORING_TIMEOUT.equals(action)) {
			// The extra is keyed by the tuner service's simple class name, and -1 is the default
			// when it is missing. A missing id and any negative id both return early without
			// touching notifications.
			final int messageId = intent.getIntExtra(AirTunerService.class.getSimpleName(), -1);
			if (messageId < 0) {
				LoggerRTM.d("message(" + messageId + ") is not supported id");
				return;
			} else {
				LoggerRTM.d("message(" + messageId + ") is timeout, so finish app");

				boolean isWatchOrRecordLive = false;

				// The presence of reservation data alone marks a live watch or recording, whatever
				// its kind; only the RECORDING kind also gets a result row.
				ReservationInfo reservationInfo = intent.getParcelableExtra(ReservationInfo.class.getSimpleName());
				if (reservationInfo != null) {
					isWatchOrRecordLive = true;

					String stationName = intent.getStringExtra("stationName");
					LTReservationEntity reservationEntity = LTReservationEntity.createFromReservationInfo(
							reservationInfo, stationName);
					IReservationConstant.ReservationType reservationType = reservationEntity.getReservationKind();
					Logger.d("Reservation info: stationName=" + stationName + ", type=" + reservationType);
					if (reservationType == IReservationConstant.ReservationType.RECORDING) {
						// 録画の場合のみ、中断として結果を登録
						LTReservationResultDataAccess.insert(context, reservationEntity,
								IReservationConstant.FailState.RECORDING_ENCOUNTERED_PROBLEM);
					}
				}

				// Both notifications are cancelled on every valid timeout, even when no
				// reservation data was sent.
				NotificationUtility.cancelWatch(context);
				NotificationUtility.cancelRecording(context);

				final int activityCount = AppUtility.BootActivityList.getCount();
				// 予約情報があるか、起動中のActivityがある場合にトーストを表示する
				isWatchOrRecordLive = isWatchOrRecordLive || (activityCount > 0);
				if (isWatchOrRecordLive) {
					// The toast-cancel-on-finish flag is set to false just before the toast, ahead
					// of the finish events published below.
					AppUtility.setToastCanceledWhenFinishApp(false);
					Toaster.showLong(context, R.string.toast_no_response_TV);
				}

				if (activityCount > 0) {
					// 現在、起動中のActivityが存在する場合、終了イベントを通知する
					EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
					// Published after the off-timer event, so subscribers see the timer stop
					// before the finish request.
					EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
				}
			}
		}
	}
}
