/*
 * Finishes a reservation recording, or defers the stop when the reservation tracks its program.
 * onProcessIntent drives the tuner through TunerManager requests, and each request is followed by
 * awaitEvent. onHandle stores the matching reply in the atomic fields or in mExistsTrackingEvent
 * and then calls signalEvent. getTrackingTimeMilliSec uses the program info and the receive level
 * to decide whether a later stop intent is scheduled; if one is, mIsTracking makes onPostProcess
 * skip the disconnect. Otherwise the recording is stopped, the preview is finalized, the user is
 * notified and finish is called, and mIsShouldTunerServiceStop records whether onPostProcess also
 * releases the tuner service.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

final class StopRecordingIntentProcessor extends IntentProcessorBase {

	//#region field
	private final AtomicBoolean		mIsShouldTunerServiceStop		= new AtomicBoolean();
	/**
	 * Holds the ProgramInfo from the last GET_CURRENT_PROGRAM_INFO reply; onHandle writes it, and
	 * getTrackingTimeMilliSec reads it after the wait returns.
	 */
	private AtomicReference<ProgramInfo> mProgramInfoRef			= new AtomicReference<ProgramInfo>();
	/**
	 * Holds the TunerInfo from the last GET_RECEIVE_LEVEL reply, read once the wait after
	 * sendGetReceiveLevel returns.
	 */
	private AtomicReference<TunerInfo>  mTunerInfoRef				= new AtomicReference<TunerInfo>();
	/**
	 * True only when this run rescheduled the stop for tracking; onPostProcess then returns before
	 * disconnecting the device.
	 */
	private boolean						mIsTracking					= false;
	/** 排他制御の必要有り */
	private boolean mExistsTrackingEvent = true;
	//#endregion

	//#region override IntentProcessorBase
	@Override
	protected final boolean isUseTunerService() {
		return true;
	}

	@Override
	protected final void onPreProcess(final Context context) {
		super.onPreProcess(context);
		// Cleared on every run, so the service stop is requested only by a run that reaches the
		// last line of onProcessIntent.
		mIsShouldTunerServiceStop.set(false);
	}

	@Override
	public final void onProcessIntent(final Context context, final Intent intent) {

		// May be replaced further down when a tracking reservation's event turns out to be absent.
		IReservationConstant.FailState failState = IntentHelper.getFailState(intent);
		final LTReservationEntity reservation = ReservationUtility.getOrSelectReservation(context, intent);

		// Reset before any early return, so a missing reservation never leaves mIsTracking true
		// from an earlier run.
		mIsTracking = false;

		if (reservation == null) {
			Logger.w("LTReservationEntity Object is null.");
			return;
		}


		final IReservationConstant.Transition transitionSource = IntentHelper.getTransitionSource(intent);

		final TunerManager tunerManager = getTunerManager();

		// ACTION_NOTIFY_STOP_RECORDING skips both the tracking decision and sendStopRecord and
		// goes straight to the finishing steps below; every other source first decides whether to
		// track.
		if (! IReservationConstant.Transition.ACTION_NOTIFY_STOP_RECORDING.equals(transitionSource)) {

			final long trackingTimeMilliSec = this.getTrackingTimeMilliSec(context,reservation);
			// Tracking applies only to a successful recording with a positive time, and the same
			// condition picks the branch below.
			mIsTracking = trackingTimeMilliSec > 0L && failState == IReservationConstant.FailState.SUCCEED;
			if (trackingTimeMilliSec > 0L && failState == IReservationConstant.FailState.SUCCEED) {

				// Stores the time in whole seconds, truncating, e.g. 90,999 ms gives 90, before
				// the updated reservation is sent to the tuner.
				reservation.setTrackingTime((int)(trackingTimeMilliSec / 1000));

				// 追跡アラームタイマー設定
				tunerManager.sendUpdateReservation(reservation.createReservationInfo());

				long trackingTime = trackingTimeMilliSec;
				final boolean isChained = LTReservationDataAccess.isChained(context, reservation, IReservationConstant.ReservationType.RECORDING.toNumber(), false);
				// For a chained reservation the deferred stop moves earlier by the SOON alarm's
				// seconds plus 500 ms; if getSeconds() returned 30, trackingTime would drop by
				// 30,500.
				if (isChained) {
					Logger.i("tracking reservation is chained.");
					// 連続予約の追跡の場合は追跡時間からT1+T2を差し引く

					int t1 = IReservationConstant.AlarmType.SOON.getSeconds();
					int t2 = 500;
					trackingTime -= (t1 * 1000 + t2);
				}

				// STOP is added to the invalid messages before the stop intent is handed on with
				// trackingTime, and the method returns without stopping the recording or calling
				// finish.
				getInvalidMessages().add(TunerManager.TunerMessage.STOP);
				// The new intent keeps the reservation id and failState and uses ACTION_EXECUTE as
				// its source, so when it arrives it goes through the tracking decision again.
				final Intent stopIntent = IntentFactory.createStopRecording(context,reservation.getId(),failState,IReservationConstant.Transition.ACTION_EXECUTE);
				this.transfer(context, trackingTime, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, stopIntent);
				return;
			} else {
				// Not tracking: the tuner is asked to stop this reservation's recording, and the
				// wait ends on STOP_RECORD or NOTIFY_RECORD_STOP, whose reply may also set
				// mExistsTrackingEvent.
				tunerManager.sendStopRecord(AssignType.RESERVATION_RECORD,reservation.getEventId());
				this.awaitEvent();
			}
		}
		// Both finishing requests are sent before a single wait, which onHandle releases on
		// FINALIZE_PREVIEW.
		tunerManager.sendPrepareToFinish();
		tunerManager.sendFinalizePreview(false);
		this.awaitEvent();

		// 終了処理

		synchronized(this) {

			// Read under the same lock onHandle uses to write the flag. A tracking reservation
			// that otherwise succeeded becomes RECORDING_TRACKING_EVENT_NOT_EXISTS when the tuner
			// reported the target event missing.
			if(reservation.getTracking() && failState == IReservationConstant.FailState.SUCCEED && ! this.mExistsTrackingEvent) {

				LoggerRTM.e( "reservation failed, tracking event did not exist.");
				failState = IReservationConstant.FailState.RECORDING_TRACKING_EVENT_NOT_EXISTS;
			}
		}

		final IReservationConstant.SegmentType segType = reservation.getSegmentType();
		// The notification receives failState after that possible change.
		NotificationUtility.recordingStopped(context
				,IReservationConstant.RecordingType.Reservation
				,failState
				,segType
				);

		this.finish(context, reservation, failState, IReservationConstant.Transition.ACTION_STOP_RECORDING);

		// Set last, so the service is released only after a full stop, when the custom disconnect
		// setting is on and the source is ACTION_TERMINATE, as in the stop intent
		// TerminateIntentProcessor creates.
		mIsShouldTunerServiceStop.set((CustomUtility.shouldDisconnectWhenActionShutDown() && IReservationConstant.Transition.ACTION_TERMINATE.equals(transitionSource)) ? true : false);
	}

	/**
	 * 追跡する場合は追跡終了時刻(ミリ秒)を返す。追跡しない場合は0を返す。
	 * @param context コンテキスト
	 * @param reservation 対象の予約
	 * @return 追跡終了時刻(ミリ秒)、または0
	 */
	private final long getTrackingTimeMilliSec(final Context context, final LTReservationEntity reservation) {

		// 連続予約判定
		final boolean isChained = LTReservationDataAccess.isChained(context, reservation, IReservationConstant.ReservationType.RECORDING.toNumber(), false);
		// 連続予約、イベントIDなし、追跡フラグなしの場合は追跡しない
		if (isChained || reservation.getEventId() == 0 || reservation.getTracking() == false) {
			// Chained reservations, an event id of 0 or a cleared tracking flag never track.
			LoggerRTM.i("not a tracking reservation. isChained: %s , eventId: 0x%04x , isTracking: %s .", isChained, reservation.getEventId(),reservation.getTracking());
			return 0L; 
		}

		// TunerService への接続
		final TunerManager tunerManager = this.getTunerManager();
		// Asks for the current program, passing 1 for a one-seg channel and -1 otherwise, then
		// waits for the GET_CURRENT_PROGRAM_INFO reply.
		tunerManager.sendGetCurrentProgramInfo(ChannelInfo.getIsOneseg(reservation.getChannelId()) ? 1 : -1);
		awaitEvent();
		final ProgramInfo programInfo = mProgramInfoRef.get();
		// With no program info, the method goes on only when the reservation already holds a
		// tracking time from an earlier pass; otherwise it returns 0.
		if(programInfo == null && reservation.getTrackingTime() == 0) {
			LoggerRTM.i("programInfo is null.");
			return 0L;
		}

		final Calendar now = Calendar.getInstance();
		final Calendar startTime = Calendar.getInstance();
		final Calendar endTime = Calendar.getInstance();
		if (programInfo != null) {
			// 終了時刻が存在する場合
			LoggerRTM.i("eventid reserve:0x%04x program:0x%04x",reservation.getEventId(),programInfo.getEventId());
			// A program whose event id differs from the reservation's ends tracking.
			if(programInfo.getEventId() != reservation.getEventId()) {
				// イベントIDが異なる
				LoggerRTM.i("eventId is different. reserve:0x%04x program:0x%04x",reservation.getEventId(),programInfo.getEventId());
				return 0L;
			}
			// Program times are in seconds and are scaled to milliseconds.
			startTime.setTimeInMillis(programInfo.GetScheduledStartTime() * 1000L);
			endTime.setTimeInMillis(programInfo.GetScheduledEndTime() * 1000L);
			LoggerRTM.i("programEndTime exists. end:[%1$tF %1$tT], current:[%2$tF %2$tT] ", endTime.getTime(), now.getTime());
			// An end time that is after both now and the start is returned as the absolute stop
			// time; e.g. with the end at 10:30 and now at 10:20, the 10:30 instant is returned and
			// 600,000 ms is logged.
			if(endTime.compareTo(now) > 0 && endTime.compareTo(startTime) > 0) {
				// 現在時刻が終了時刻未満の場合は、追跡中とみなす
				// 終了時刻の追跡取得は不要
				long tracking = endTime.getTimeInMillis() - now.getTimeInMillis();
				LoggerRTM.i("Detect end time change. %s ms extended.", tracking);
				return endTime.getTimeInMillis();
			}
		}

		// Reached when program info is missing but a tracking time exists, or when the end is not
		// after the start; a valid range whose end has already passed skips this and returns 0.
		if(programInfo == null || endTime.compareTo(startTime) <= 0) {
			// 終了時刻は存在しない場合
			// チューナサービスへの通信
			tunerManager.sendGetReceiveLevel();
			awaitEvent();
			TunerInfo tunerInfo = mTunerInfoRef.get();
			if (tunerInfo != null) {
				boolean isTunerLocked = false;
				// チューナ状態を取得
				if ((tunerInfo.GetStatus() & 0x0f) < 3) {
					isTunerLocked = true;
				}
				Calendar stopTime = Calendar.getInstance();
				stopTime.setTimeInMillis(reservation.getScheduledStopDateTime() * 1000);
				// Milliseconds elapsed since the reservation's scheduled stop, whose seconds are
				// multiplied by 1000.
				long passTime = (now.getTimeInMillis() - stopTime.getTimeInMillis());

				// Tracking continues while locked and within the configured maximum: 60 minutes
				// gives a limit of 3,600,000 ms, so 600,000 ms past the scheduled stop returns now
				// plus 60,000 ms for another pass.
				if (isTunerLocked && (AppGeneralSetting.getInstance().getEventReservationTrackingMaxTimeInMinutes() * 60 * 1000) > passTime) {
					// 60秒後にStop処理
					LoggerRTM.i("programEndTime does not exists. isTunerLocked:%s passTime:%d (ms)",isTunerLocked, passTime);
					return now.getTimeInMillis() + 60000L;
				}
			}
		}
		// Any other case, including a null TunerInfo, means no tracking.
		return 0L;
	}

	@Override
	protected final void onPostProcess(final Context context) {

		try	{

			// 追跡中の場合は、何もしない
			if (mIsTracking) {
				// While tracking, the device stays connected for the deferred stop intent, and
				// super.onPostProcess still runs in the finally block.
				return;
			}

			final TunerManager tunerManager = getTunerManager();

			// Releases the reservation-record assignment after every run that is not tracking.
			tunerManager.sendDisconnectDevice(AssignType.RESERVATION_RECORD);

			if (mIsShouldTunerServiceStop.get()) {
				tunerManager.sendDisconnectDevice(AssignType.RESERVATION_RECORD);
				Logger.d("\"%1$s\" for Releasing Tuner Service.",TunerManager.TunerMessage.DISCONNECT_DEVICE);
			}
		} finally  {
			// Placed in finally so the base cleanup runs even if a tuner call throws.
			super.onPostProcess(context);
		}
	}

	@Override
	protected final void onHandle(TunerManager.TunerMessage message,final Message msg) {
		// The base handler runs first for every message.
		super.onHandle(message, msg);

		switch(message) {
		case FINALIZE_PREVIEW :
		{
			// Releases the single wait that follows sendPrepareToFinish and sendFinalizePreview.
			signalEvent();
			break;
		}
		case STOP_RECORD      :
		case NOTIFY_RECORD_STOP :
		{
			// Both stop replies may carry ExistsTargetEvent; with no data the flag is left as it
			// is, and a missing key reads as true, so only an explicit false marks the event
			// missing.
			if(msg != null && msg.getData() != null) {
				synchronized(this) {
					mExistsTrackingEvent = msg.getData().getBoolean("ExistsTargetEvent", true);
					Logger.i("NOTIFY_RECORD_STOP received. exists tracking event:" + mExistsTrackingEvent);
				}
			}

			signalEvent();
			break;
		}
		case GET_CURRENT_PROGRAM_INFO:
		{
			final Bundle data = msg.getData();
			if (data != null) {
				// A reply without data leaves the previous value, and the wait is released either
				// way.
				final ProgramInfo programInfo = data.getParcelable("ProgramInfo");
				mProgramInfoRef.set(programInfo);
			}
			signalEvent();
			break;
		}
		case GET_RECEIVE_LEVEL:
		{
			final Bundle tunerInfoBundle = msg.getData();
			if (tunerInfoBundle != null) {
				// The TunerInfo is stored under its simple class name.
				final TunerInfo tunerInfo = tunerInfoBundle.getParcelable(TunerInfo.class.getSimpleName());
				mTunerInfoRef.set(tunerInfo);
			}
			signalEvent();
			break;
		}
		default:
			break;
		}
	}
	//#endregion
}
