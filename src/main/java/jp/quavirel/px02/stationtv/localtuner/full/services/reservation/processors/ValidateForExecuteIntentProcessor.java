/*
 * Validates a reservation when its validate-for-execute intent arrives. A past reservation is
 * dropped unless the tuner is recording it. A watch reservation is checked and handed a
 * prepare-for-watch intent, and a recording reservation is stepped through its alarm stages. At
 * SOON or NONE a recording is checked, connected, prestarted on the tuner and given a timed
 * execute intent; earlier stages raise the alarm and re-register this validation for the next
 * stage. Each tuner request is followed by awaitEvent, while onHandle stores the reply in an
 * atomic field and calls signalEvent, so values are read only after their wait.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Record.RecordStopResult;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Service.ConnectRequest;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.ConnectDeviceResult;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager.TunerState;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SegmentTypeT;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.DTVCompatAPIStub;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager.SdState;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver.BatteryInfoManager;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.AlarmType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.FailState;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager.TunerMessage;

/*
    ValidateForExecuteIntentProcessor

    ・概要
      予約のアラーム種別に応じて、予約実行前の判定と録画・視聴の準備を行う
 */

/* package */ final class ValidateForExecuteIntentProcessor extends IntentProcessorBase
{
    /**
     * True when the last NOTIFY_PRESTART_RESERVATION_COMP reply carried an arg1 other than -1. It
     * is read right after the prestart wait returns to decide whether preparation succeeded.
     */
    private final AtomicBoolean mIsNotifyPrestartReservationCompleteOk = new AtomicBoolean();
    /**
     * Holds arg1 of the last START_RESERVATION_PREVIEW reply; it stays -1 after onPreProcess until
     * such a reply arrives.
     */
    private final AtomicInteger mReservationResult = new AtomicInteger();
    /**
     * Storage info from the GET_SD_CARD_LIMITED_INFO reply. It stays null until that reply, and if
     * it is still null validateForRecording skips its capacity and content-count checks.
     */
    private final AtomicReference<SdCardInfo> mSdCardInfo = new AtomicReference<>();
    /**
     * Receive-level info from the GET_RECEIVE_LEVEL reply; validateReceiverLevel turns a null
     * value into RECORDING_ENCOUNTERED_PROBLEM.
     */
    private final AtomicReference<TunerInfo> mTunerInfo = new AtomicReference<>();

    @Override
    protected IReservationConstant.Transition getUseTimeoutTransition()
    {
        return IReservationConstant.Transition.ACTION_VALIDATE_FOR_EXECUTE;
    }

    @Override
    protected final void onPreProcess(Context context)
    {
        super.onPreProcess(context);

        // Initialize
        this.mIsNotifyPrestartReservationCompleteOk.set(false);
        this.mReservationResult.set(-1);
        this.mSdCardInfo.set(null);
        this.mTunerInfo.set(null);
    }

    @Override
    public final void onProcessIntent(Context context, Intent intent)
    {
        LTReservationEntity entity;
        // A null result from getOrSelectReservation is only logged; the intent is dropped without
        // a toast or finish.
        entity = ReservationUtility.getOrSelectReservation(context, intent);

        if (entity == null)
        {
            Logger.w("LTReservationEntity Object is null.");
            return;
        }

        // 過去の予約
        if (entity.isPast())
        {
            // 録画中は過去予定でも処理する
            boolean repaired = false;
            TunerManager tunerManager = this.getTunerManager();

            if (tunerManager != null)
            {
                // 録画中の予定を取得
                tunerManager.sendGetReservationRecordingId();
                // 取得待ち受け
                awaitEvent();

                // getRecordingId reflects the reply to sendGetReservationRecordingId, so it is
                // compared only after awaitEvent has returned.
                if (getRecordingId() == entity.getId())
                {
                    repaired = true;
                    Logger.i("find prepared reservation end.");
                }
            }

            if (repaired)
            {
                // DISCONNECT_DEVICE and STOP are added to the invalid-message set, the same step
                // the recording path takes wherever an existing or prepared recording for this
                // reservation is kept.
                Set<TunerMessage> invalidMessages = this.getInvalidMessages();

                if (invalidMessages != null)
                {
                    invalidMessages.add(TunerMessage.DISCONNECT_DEVICE);
                    invalidMessages.add(TunerMessage.STOP);
                }
            }
            else
            {
                // Nothing is recording this past reservation, so it is reported with a long toast
                // and ended as RECORDING_STOPPED_CAUSED_BY_DATETIME_IS_GONE.
                Logger.w("Interrupted, because reservation is past. (%s)", AndroidUtility.getIntentText(intent));

                // Toast
                Toaster.showLong(context, FailState.RECORDING_STOPPED_CAUSED_BY_DATETIME_IS_GONE.getToastText());

                // finish
                finish(context, entity, FailState.RECORDING_STOPPED_CAUSED_BY_DATETIME_IS_GONE, IReservationConstant.Transition.ACTION_VALIDATE_FOR_EXECUTE);
            }

            // Past reservations never reach the kind dispatch below, whichever branch was taken.
            return;
        }

        final IReservationConstant.AlarmType alarmType = entity.getAlarmType();
        Logger.i("Alarm Type = [%s]", alarmType);

        switch (entity.getReservationKind())
        {
            case WATCH:
                // 視聴
                this.executeValidationForWatching(context, intent, entity, alarmType);
                break;

            case RECORDING:
                // 録画
                this.executeValidationForRecording(context, intent, entity, alarmType);
                break;

            default:
                //Don't do anything.
                break;
        }
    }

    @Override
    protected final void onHandle(TunerManager.TunerMessage message, Message msg)
    {
        super.onHandle(message, msg);

        switch (message)
        {
            // Tuner初期化完了
            case INITIALIZE_PREVIEW:
                // Initialization carries no payload; this case only releases the waiter.
                this.signalEvent();
                break;

            case NOTIFY_PRESTART_RESERVATION_COMP:
                // PRE_RECORD_COMPの通知受け取り
                this.mIsNotifyPrestartReservationCompleteOk.set(msg.arg1 != -1);
                this.signalEvent();
                break;

            case START_RESERVATION_PREVIEW:
                // 予約プレビュー開始応答
                this.mReservationResult.set(msg.arg1);
                this.signalEvent();
                break;

            case GET_SD_CARD_LIMITED_INFO:
                // SDカード情報の取得応答
                final SdCardInfo sdInfo = msg.getData().getParcelable(SdCardInfo.class.getSimpleName());
                this.mSdCardInfo.set(sdInfo);
                this.signalEvent();
                break;

            case GET_RECEIVE_LEVEL:
                // 受信レベルの取得応答
                final TunerInfo tunerInfo = msg.getData().getParcelable(TunerInfo.class.getSimpleName());
                this.mTunerInfo.set(tunerInfo);
                this.signalEvent();
                break;

            default:
                // Nothing to do.
                break;
        }
    }

    /**
     * 視聴の準備を行う
     *
     * @param entity    予約情報
     */
    private final void executeValidationForWatching(Context context, Intent intent, LTReservationEntity entity, IReservationConstant.AlarmType alarmType)
    {
        if (entity == null)
        {
            Logger.i("entity == null");
            return;
        }

        // Scheduleステータスが正常か確認
        if (entity.getScheduleState() != ReservationInfo.ScheduleStateT.SS_IDLE.getValue())
        {
            Logger.i("Target reservation is already processed.");
            return;
        }

        TunerManager tunerManager = this.getTunerManager();
        IReservationConstant.ReservationType reservationType = entity.getReservationKind();

        // 予約日時
        final long nextTime = entity.getScheduledStartDateTimeInMilliseconds();

        // Two queries, each awaited in turn: the tuner state feeds the containsTunerStatesAny
        // checks, and the recording id is later passed into the prepare-for-watch intent.
        tunerManager.sendGetState();
        this.awaitEvent();

        tunerManager.sendGetReservationRecordingId();
        this.awaitEvent();

        // While any recording state is present, STOP joins the invalid-message set, as the
        // recording path also does when a recording continues.
        if (containsTunerStatesAny(TunerState.RECORD, TunerState.RESERVATION_RECORD, TunerState.RESERVATION_RECORD_PENDING))
        {
            this.getInvalidMessages().add(TunerMessage.STOP);
        }

        // 準備
        final FailState failState = this.validateForWatching(context, entity);

        // At API level P and below the alarm is raised here with the result, success or failure.
        // Later levels raise nothing here on failure and call alarmForWatching only on success.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            alarm(context, reservationType, alarmType, failState);
        }

        // エラーがあれば視聴を行わない
        if (!FailState.SUCCEED.equals(failState))
        {
            // The next reservation is scheduled before finish, so a failed watch still leaves the
            // following reservation registered.
            this.prepareNextReservation(context, entity);

            // なにかがだめだった
            Toaster.showLong(context, failState.getToastText());

            this.finish(context, entity, failState, IReservationConstant.Transition.ACTION_VALIDATE_FOR_EXECUTE);

            return;
        }

        // 現在のチューナ状態からプレビュー結果を決める
        int previewResult = 3;

        if (containsAssignTypesAny(AssignType.TV_PREVIEW) && containsTunerStatesAny(TunerState.SD_DEVICE_CONNECT_FULLSEG, TunerState.SD_DEVICE_CONNECT_ONESEG))
        {
            Logger.i("Validate tunerState for watch. TunerState contains SD_DEVICE_CONNECT_(ONE/FULL)SEG");
        }
        else if (containsTunerStatesAny(TunerState.PREVIEW, TunerState.BACKGROUND_PREVIEW))
        {
            Logger.i("Validate tunerState for watch. TunerState contains (BACKGROUND_)PREVIEW");
            previewResult = 1;
        }
        else if (containsAssignTypesAny(AssignType.TV_PREVIEW) && containsTunerStatesAny(TunerState.LT_DEVICE_CONNECT))
        {
            Logger.i("Validate tunerState for watch. TunerState contains LT_DEVICE_CONNECT");
        }
        else
        {
            previewResult = 2;
        }

        Logger.i("PrestartReservationPreview previewResult:" + previewResult);

        // スケジュールステータスを準備中にする
        entity.setScheduleState(ReservationInfo.ScheduleStateT.SS_PREPARING.getValue());
        // The start time is passed in seconds. For example, 1700000000123 ms becomes 1700000000 by
        // integer division, dropping the milliseconds; the update reply is awaited before the
        // intent is built.
        tunerManager.sendUpdateReservation(entity.createReservationInfo(entity.getScheduledStartDateTimeInMilliseconds() / 1000, true));

        // アップデートレスポンスまち
        this.awaitEvent();

        // 視聴番組開始準備通知のIntentを生成
        final Intent startReservationIntent = IntentFactory.createNotifyPrepareForWatch(context, entity.createStartInfo(context, previewResult), false, getRecordingId(), IReservationConstant.Transition.ACTION_VALIDATE_FOR_EXECUTE, nextTime);

        // At API level P and below the prepare intent is delivered at once via the receiver. Later
        // levels hand it to alarmForWatching together with the reservation and its alarm type.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, startReservationIntent);
        }
        else
        {
            Logger.i("to alarmForWatching");

            alarmForWatching(context, reservationType, alarmType, startReservationIntent, entity);
        }

        // 次回の予約を準備します
        this.prepareNextReservation(context, entity);
    }

    /**
     * レコーダの予約にメッセージングします。
     *
     * @param entity    予約情報
     */
    private final void executeValidationForRecording(Context context, Intent intent, LTReservationEntity entity, IReservationConstant.AlarmType alarmType)
    {
        if (entity == null)
        {
            Logger.i("entry is null");
            return;
        }

        TunerManager tunerManager = this.getTunerManager();
        int reservationId = entity.getId();
        IReservationConstant.ReservationType reservationType = entity.getReservationKind();
        IReservationConstant.SegmentType segmentType = entity.getSegmentType();

        // The start time is kept both as milliseconds and as a Calendar. The stage arithmetic and
        // registerExecuteIntent shift the Calendar in place, so each path uses it only once.
        long nextTimeMillis = entity.getScheduledStartDateTimeInMilliseconds();
        // 予約開始時刻
        Calendar nextTimeCalendar = GregorianCalendar.getInstance();
        nextTimeCalendar.setTimeInMillis(nextTimeMillis);

        switch (alarmType)
        {
            // 判定・PreRecording開始・Executeの登録を行う
            case SOON:
            case NONE:
                // Early exits before the connect use break success to leave this block. A plain
                // break inside the try leaves the whole switch, and the finally, once entered,
                // still disconnects the device either way.
                success:
                {
                    // まず現在のTunerの状態を取得
                    tunerManager.sendGetState();

                    // 取得待ち受け
                    this.awaitEvent();

                    // 録画準備が完了済みの場合
                    if (containsTunerStatesAny( TunerState.RESERVATION_PRE_RECOR_COMP, TunerState.RESERVATION_PRE_RECOR_WAITING))
                    {
                        // Preparation was already done. When the prepared id matches, only the
                        // receive level is checked and the execute intent is registered; a
                        // different id registers nothing. In both cases DISCONNECT_DEVICE and STOP
                        // are marked invalid and no new preparation starts.
                        Logger.i("reservation preparation is already done.");

                        tunerManager.sendGetReservationRecordingId();
                        this.awaitEvent();

                        Logger.i("recordingId:%d entityId:%d", getRecordingId(), entity.getId());

                        if (getRecordingId() == entity.getId())
                        {
                            // 録画可能判定はスキップし、受信レベルを判定して実行Intentを登録
                            this.registerExecuteIntent(context, nextTimeCalendar, entity, validateReceiverLevel(context, entity));
                        }

                        // 後処理
                        Set<TunerMessage> invalidMessages = this.getInvalidMessages();
                        invalidMessages.add(TunerMessage.DISCONNECT_DEVICE);
                        invalidMessages.add(TunerMessage.STOP);

                        break success;
                    }
                    else if (containsTunerStatesAny(TunerState.RESERVATION_RECORD, TunerState.RESERVATION_RECORD_PENDING))
                    {
                        // A reservation recording is in progress, so it is looked up by the
                        // tuner's recording id. A null lookup falls through to the normal
                        // validation below.
                        tunerManager.sendGetReservationRecordingId();
                        this.awaitEvent();

                        LTReservationEntity reservationEntity = (LTReservationEntity) LTReservationDataAccess.select(context, getRecordingId());

                        if (reservationEntity != null)
                        {
                            // 録画中の予約が現在の予約と同じ場合はなにもしない
                            // 異なる場合は録画を停止する
                            if (reservationEntity.getId() == entity.getId())
                            {
                                // This is the same reservation, so the validation arrived after
                                // execution had already started and nothing more is done.
                                Logger.i("catch validation intent after execute. reservationId:" + entity.getId());

                                Set<TunerMessage> invalidMessages = this.getInvalidMessages();
                                invalidMessages.add(TunerMessage.DISCONNECT_DEVICE);
                                invalidMessages.add(TunerMessage.STOP);

                                break success;
                            }
                            else
                            {
                                // A different reservation is recording, so it is stopped with
                                // RESERVED_RECORDING_STARTED and only STOP is marked invalid. The
                                // current reservation is not prepared on this pass.
                                Logger.i("tuner state contains reservation_recording when next reservation validate. recordingId:" + reservationEntity.getId());

                                tunerManager.sendStopRecord(AssignType.TV_PREVIEW, RecordStopResult.RESERVED_RECORDING_STARTED);

                                // 後処理のみ発行
                                this.getInvalidMessages().add(TunerMessage.STOP);

                                break success;
                            }
                        }
                    }

                    // validateForRecording(録画に適した状態かの判定)に進む
                    boolean isContinue = IntentHelper.isContinue(intent);
                    // A continue-flagged intent comes from the conflict re-registration below and
                    // requests the resource by force; a fresh intent requests it normally.
                    ConnectRequest connectRequest = isContinue ? ConnectRequest.GET_FORCE_RESOUCE : ConnectRequest.GET_RESOUCE;
                    AssignType assignType = AssignType.RESERVATION_RECORD;

                    // Connects for RESERVATION_RECORD. The result is read inside the try, so the
                    // finally disconnects the device whatever the outcome.
                    this.connectDeviceWithRetry(context, assignType, connectRequest);

                    try
                    {
                        ConnectDeviceResult connectDeviceResult = this.getConnectDeviceResult();

                        // Conflict handling runs only on a fresh intent; a continue-flagged intent
                        // skips it and goes straight to the recording checks.
                        if (!isContinue)
                        {
                            Transition transitionSource = IntentHelper.getTransitionSource(intent);

                            // The source is the conflict alert, so the reservation is not
                            // recorded: the next reservation is scheduled and this one ends as
                            // RECORDING_CONFLICT.
                            if (Transition.ACTIVITY_ALERT_CONFLICT.equals(transitionSource))
                            {
                                // 競合により録画しなかった場合
                                this.prepareNextReservation(context, entity);

                                FailState failState = FailState.RECORDING_CONFLICT;
                                Toaster.showLong(context, failState.getToastText());

                                // finish
                                this.finish(context, entity, failState, Transition.ACTION_VALIDATE_FOR_EXECUTE);

                                break;
                            }
                            else if (ConnectDeviceResult.ERROR_ALREADY_USED_CONFIRM.equals(connectDeviceResult))
                            {
                                // 競合を通知する
                                Intent notifyConflictIntent = IntentFactory.createNotifyConflict(context, reservationId, false, Transition.ACTION_VALIDATE_FOR_EXECUTE);
                                ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE, notifyConflictIntent);

                                // 続行フラグ付きのバリデーションIntentを予約開始時刻に登録
                                Intent reValidateIntent = IntentFactory.createValidateForExecute(context, reservationType, reservationId, true, Transition.ACTION_VALIDATE_FOR_EXECUTE);
                                // The conflict notice goes to the service now, and the same
                                // reservation is re-validated at its start time with the continue
                                // flag set. That later pass then requests the resource by force.
                                ReservationUtility.transfer(context, nextTimeMillis, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, reValidateIntent);

                                // A plain break leaves the switch; the finally disconnects the
                                // device first.
                                break;
                            }
                        }

                        // 録画が可能かチェック
                        final FailState failState = this.validateForRecording(context, segmentType, alarmType, entity);

                        // Check OK/NG
                        if (!FailState.SUCCEED.equals(failState))
                        {
                            // Any check failure schedules the next reservation before ending this
                            // one with the returned state.
                            this.prepareNextReservation(context, entity);

                            // なにかがだめだった
                            Toaster.showLong(context, failState.getToastText());

                            this.finish(context, entity, failState, Transition.ACTION_VALIDATE_FOR_EXECUTE);

                            break;
                        }

                        // 録画が可能
                        PreReservationReqInfo preReservationReqInfo = entity.createStartInfo(context).createPreReservationReqInfo(context);
                        // The prestart request combines the reservation's start info, the current
                        // segment type and the antenna type stored in shared preferences.
                        SegmentTypeT currentSegType = this.getLatestSegmentType(context);
                        AntennaType antennaType = LTSharedPreferences.getInstance().getAntennaType(context);

                        // 予約録画準備リクエスト発行
                        tunerManager.sendPrestartReservationRecord(preReservationReqInfo, currentSegType, antennaType);

                        // 通知待ち受け(SOONの秒数まで)
                        long alarmSeconds = AlarmType.SOON.getSeconds();
                        // Waits at most the SOON alarm's seconds. Success needs both a true return
                        // and a completion flag that the reply set true. A reply with arg1 of -1,
                        // or no reply in time, counts as failure.
                        boolean isTimeouted = this.awaitEvent(alarmSeconds, TimeUnit.SECONDS);
                        boolean isOK = this.mIsNotifyPrestartReservationCompleteOk.get();

                        if (!isTimeouted || !isOK)
                        {
                            // On failure the state is queried once. If content is being removed,
                            // copied, moved or listed, the method waits for that to end and sends
                            // the prestart a second time; any other failure goes straight to the
                            // error branch.
                            tunerManager.sendGetState();
                            this.awaitEvent();

                            // コンテンツ操作中の場合は終了を待ってリトライする
                            if (containsTunerStatesAny(TunerState.REMOVE_RECORD_CONTENT, TunerState.COPY_RECORD_CONTENT, TunerState.MOVE_RECORD_CONTENT, TunerState.UPDATE_RECORD_CONTENT_LIST))
                            {
                                Logger.w("PrestartReservationRecord FAIL, operating record contents. Wait state change.");

                                // コンテンツ操作の終了を待つ
                                FailState tmpFailState = this.validateRecordOperationState(entity.getReservationKind(), entity);

                                // Check OK/NG
                                if (FailState.SUCCEED.equals(tmpFailState))
                                {
                                    // The single retry uses the same request and wait limit, and
                                    // its outcome replaces the first one.
                                    tunerManager.sendPrestartReservationRecord(preReservationReqInfo, currentSegType, antennaType);

                                    // 通知待ち受け(SOONの秒数まで)
                                    isTimeouted = this.awaitEvent(alarmSeconds, TimeUnit.SECONDS);
                                    isOK = this.mIsNotifyPrestartReservationCompleteOk.get();
                                }
                            }
                        }
                        // Both conditions are checked again after the optional retry.
                        if (isTimeouted && isOK)
                        {
                            // OKの場合はAlarmを発行して実行Intentを登録する
                            Logger.v("Preparation for Reservation is OK.");
                            // The alarm is raised with the validation result, which is SUCCEED on
                            // this path.
                            this.alarm(context, reservationType, alarmType, failState);

                            // 受信レベルの取得前に一定時間スリープさせる
                            long waitingTime = AppGeneralSetting.getInstance().getWaitTimeForGettingReceptionWhenReservingInMillis();
                            // Sleeps for the configured wait before requesting the receive level.
                            // Poor reception does not block registration; it becomes the FailState
                            // carried by the execute intent.
                            Utility.sleep(waitingTime);

                            // 受信レベルを判定して実行Intentを登録
                            this.registerExecuteIntent(context, nextTimeCalendar, entity, validateReceiverLevel(context, entity));

                            Set<TunerMessage> invalidMessages = this.getInvalidMessages();
                            invalidMessages.add(TunerMessage.DISCONNECT_DEVICE);
                            invalidMessages.add(TunerMessage.STOP);

                            // ServiceManagerが起動していなければ起動する
                            if (!this.isRunningServiceManager(context))
                            {
                                // The service manager is started only when isRunningServiceManager
                                // finds no process with the matching name.
                                Intent serviceManamgerIntent = IntentFactory.createServiceManager(context);
                                ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE, serviceManamgerIntent);
                            }

                            this.prepareNextReservation(context, entity);
                        }
                        else
                        {
                            // The prestart failed or timed out even after the optional retry. This
                            // path ends as RECORDING_ENCOUNTERED_PROBLEM, with an error log but no
                            // toast.
                            LoggerRTM.e("Preparation for Reservation is Failed.");

                            this.prepareNextReservation(context, entity);

                            this.finish(context, entity, FailState.RECORDING_ENCOUNTERED_PROBLEM, Transition.ACTION_VALIDATE_FOR_EXECUTE);
                        }
                    }
                    finally
                    {
                        // 切断
                        tunerManager.sendDisconnectDevice(assignType);
                    }
                }

                break;

            // Earlier alarm stages: no device is connected in this branch, and no prestart is
            // sent.
            default:
                // 予約録画開始までの時間を通知
                tunerManager.sendReservationRecordStartAgo(alarmType);

                // sendReservationRecordStartAgo is not awaited; only the following state query is,
                // before containsTunerStatesAny reads its result.
                tunerManager.sendGetState();

                // 取得待ち受け
                this.awaitEvent();

                // If anything is already recording, the recording checks are skipped and SUCCEED
                // goes to the alarm; otherwise validateForRecording runs. At this stage its
                // storage, capacity, count and battery failures are returned without the error
                // log, and the temperature check does not run.
                boolean containsRecording = containsTunerStatesAny( TunerState.RECORD, TunerState.RESERVATION_RECORD, TunerState.RESERVATION_RECORD_PENDING);
                IReservationConstant.FailState alarmFailState = containsRecording ? FailState.SUCCEED : this.validateForRecording(context, segmentType, alarmType, entity);

                this.alarm(context, reservationType, alarmType, alarmFailState);

                // ひとつ前のアラーム種別の秒数だけ予約開始時刻から戻した時刻を計算する
                nextTimeCalendar.add(Calendar.SECOND, -(AlarmType.previous(alarmType).getSeconds()));
                final long recursiveIntentTime = nextTimeCalendar.getTimeInMillis();

                // The continue flag is false, so the next stage makes a normal resource request.
                Intent intent0 = IntentFactory.createValidateForExecute(context, reservationType, reservationId, false, Transition.ACTION_VALIDATE_FOR_EXECUTE);
                // Intentを送信する
                ReservationUtility.transfer(context, recursiveIntentTime, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent0);

                // Only STOP is marked invalid while something is recording; this branch connected
                // no device.
                if (containsRecording)
                {
                    this.getInvalidMessages().add(TunerMessage.STOP);
                }

                break;
        }
    }

    /**
     * 次回予約をセットします。
     *
     * @param currentEntity 現在の予約情報
     */
    private final void prepareNextReservation(Context context, LTReservationEntity currentEntity)
    {
        if (context == null || currentEntity == null)
        {
            Logger.i("prepareNextReservation null argument: " + (context == null ? "context" : "currentEntity"));
            return;
        }

        // 録画予約が連鎖している場合には次の予約を登録しない
        if ((currentEntity.getReservationKind() == IReservationConstant.ReservationType.RECORDING) &&
                LTReservationDataAccess.isChained(context, currentEntity.getId(), IReservationConstant.ReservationType.RECORDING.toNumber()))
        {
            Logger.i("Record reservations are chained, not regist next intent.");
            return;
        }

        TunerManager manager = this.getTunerManager();
        // Refreshes getRecordingId so the loop can exclude the reservation currently being
        // recorded.
        manager.sendGetReservationRecordingId();
        this.awaitEvent();

        // 予約一覧を取得
        List<ILTReservationEntity> list = LTReservationDataAccess.select(context);

        // 取得失敗時
        if (list == null)
        {
            return;
        }

        LTReservationEntity nextEntity = null;

        // Takes the first acceptable entry in the order LTReservationDataAccess.select returns, so
        // that order decides which reservation counts as next.
        for (int i=0; i<list.size(); i++)
        {
            LTReservationEntity loopEntity = (LTReservationEntity) list.get(i);
            Logger.i("PrepareNextReservation entity id:" + loopEntity.getId() + " currentEntity id:" + currentEntity.getId() + " recordingId:" + getRecordingId());
            if(loopEntity.getId() == currentEntity.getId() || loopEntity.getId() == getRecordingId())
            {
                // 現在の予約と録画中の予約は対象外
                continue;
            }

            // Past reservations are skipped; chained recordings are judged with a negative offset
            // inside isInvalidReservation.
            if (isInvalidReservation(context, loopEntity))
            {
                continue;
            }

            nextEntity = loopEntity;
            break;
        }

        if (nextEntity == null)
        {
            return;
        }

        int alarmSeconds;
        ReservationType recType = nextEntity.getReservationKind();

        // A watch reservation fires at the watch alarm setting's seconds before start. Other kinds
        // fire at the seconds of the alarm type before the entity's own, as in the default branch
        // above.
        switch (recType)
        {
            case WATCH:
                alarmSeconds = ReservationUtility.getAlarmTypeSettngForWatch().getSeconds();
                break;

            default:
                alarmSeconds = AlarmType.previous(nextEntity.getAlarmType()).getSeconds();
                break;
        }

        // 処理対象時刻の計算
        Calendar calender = GregorianCalendar.getInstance();
        calender.setTimeInMillis(nextEntity.getScheduledStartDateTimeInMilliseconds());
        // Example: a 20:00:00 start and 300 alarm seconds give 19:55:00 for the validation intent,
        // which is created with ACTION_REENTRY as its transition source.
        calender.add(Calendar.SECOND, -alarmSeconds);

        // Intentを生成
        Intent loserIntent = IntentFactory.createValidateForExecute(context, nextEntity.getReservationKind(), nextEntity.getId(), false, Transition.ACTION_REENTRY);
        // Intentを送信する
        ReservationUtility.transfer(context, calender.getTimeInMillis(), IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, loserIntent);
        // Logs the fire time formatted with the Japanese locale, including the weekday and
        // milliseconds.
        Logger.i("prepareNextReservation Register nextIntent. next time:" + new SimpleDateFormat("yyyy/MM/dd(E) HH:mm:ss.SSS", Locale.JAPAN).format(calender.getTime()));
    }

    /**
     * 対象の予約が無効かどうかを判定します。
     *
     * @param context       Context
     * @param entity        対象の予約
     * @return              true: 無効、false: 有効
     */
    private final boolean isInvalidReservation(Context context, LTReservationEntity entity)
    {
        int offset = 0;

        // 録画予約が連鎖している場合には、負数offsetをいれて判定する
        boolean isRecChained = LTReservationDataAccess.isChained(context, entity.getId(), IReservationConstant.ReservationType.RECORDING.toNumber());

        if (isRecChained)
        {
            // The product is computed in int, which stays in range for any SOON value up to about
            // 2147483 seconds.
            offset = -(AlarmType.SOON.getSeconds() * 1000);
        }

        boolean isPast = entity.isPast(offset);

        if (isPast)
        {
            Logger.i("detect invalid reservation. reservationId:" + entity.getId());
        }

        return isPast;
    }

    /**
     * Checks shared by both kinds. A channel scan fails at once with the kind's scanning state;
     * then validateRecordOperationState waits out content operations or fails on them.
     */
    private final FailState validateWithTunerService(IReservationConstant.ReservationType reservationType, LTReservationEntity entity)
    {
        // GetState
        TunerManager tunerManager = this.getTunerManager();
        tunerManager.sendGetState();
        this.awaitEvent();

        if (containsTunerStatesAny(TunerState.CHANNEL_SCAN))
        {
            LoggerRTM.e("reservation failed due to channel scanning.");

            // Any reservation type other than RECORDING, WATCH included, maps to
            // WATCH_SCANNING_CHANNELS.
            switch (reservationType)
            {
                case RECORDING:
                    return FailState.RECORDING_SCANNING_CHANNELS;

                case WATCH:
                default:
                    return FailState.WATCH_SCANNING_CHANNELS;
            }
        }

        // コンテンツ操作のチェック
        FailState tmpFailState = this.validateRecordOperationState(reservationType, entity);

        if (!FailState.SUCCEED.equals(tmpFailState))
        {
            // 失敗
            return tmpFailState;
        }

        return FailState.SUCCEED;
    }

    /**
     * 視聴ための判定を行う。
     */
    private final FailState validateForWatching(Context context, LTReservationEntity entity)
    {
        // チューナ
        final TunerManager tunerManager = this.getTunerManager();
        FailState checkState = this.validateWithTunerService(ReservationType.WATCH, entity);

        if (!FailState.SUCCEED.equals(checkState))
        {
            return checkState;
        }
        else
        {
            // リソース確認
            tunerManager.sendCheckResource(this.getLatestSegmentType(context), AssignType.RESERVATION_RECORD, ConnectRequest.GET_RESOUCE);
            this.awaitEvent();

            final ConnectDeviceResult connectDeviceResult = this.getConnectDeviceResult();

            checkState = this.validateConnectDevice(IReservationConstant.ReservationType.WATCH, connectDeviceResult);

            // A WATCH_CONFLICT from any result except ERROR_ALREADY_USED_STRONG breaks out and
            // reaches the final SUCCEED. A strong conflict falls through to default and is
            // returned as the failure, and any other state is returned unchanged.
            switch (checkState)
            {
                // 強い競合以外の競合は成功扱い
                case WATCH_CONFLICT:
                    if (!ConnectDeviceResult.ERROR_ALREADY_USED_STRONG.equals(connectDeviceResult))
                    {
                        break;
                    }
                case SUCCEED:
                default:
                    if (!FailState.SUCCEED.equals(checkState))
                    {
                        return checkState;
                    }
                    else
                    {
                        return FailState.SUCCEED;
                    }
            }
        }

        return FailState.SUCCEED;
    }

    /**
     * 録画のための判定を行う。
     */
    private final FailState validateForRecording(Context context, IReservationConstant.SegmentType segmentType, IReservationConstant.AlarmType alarmType, LTReservationEntity entity)
    {
        // チューナ
        TunerManager tunerManager = this.getTunerManager();
        SegmentTypeT currentSegType = this.getLatestSegmentType(context);

        // The awaited resource reply is judged by validateConnectDevice for RECORDING before any
        // other check runs.
        tunerManager.sendCheckResource(currentSegType, AssignType.RESERVATION_RECORD, ConnectRequest.GET_RESOUCE);
        this.awaitEvent();
        FailState tmpFailState = this.validateConnectDevice(IReservationConstant.ReservationType.RECORDING);

        if (!FailState.SUCCEED.equals(tmpFailState))
        {
            return tmpFailState;
        }

        // チャンネルスキャンとコンテンツ操作のチェック
        tmpFailState = this.validateWithTunerService(IReservationConstant.ReservationType.RECORDING, entity);

        if (!FailState.SUCCEED.equals(tmpFailState))
        {
            return tmpFailState;
        }

        // ワンセグ固定の場合はフルセグ録画できない
        if (IReservationConstant.SegmentType.FULLSEG.equals(segmentType) && SegmentTypeT.TUNER_FIXED_ONESEG.equals(currentSegType))
        {
            // The failure is returned at every alarm stage; only SOON and NONE also write the
            // error log, a pattern each check below repeats.
            if (alarmType.equals(IReservationConstant.AlarmType.SOON) || alarmType.equals(IReservationConstant.AlarmType.NONE))
            {
                LoggerRTM.e("reservation failed. failState:RECORDING_FIXED_TO_ONESEG");
            }
            return FailState.RECORDING_FIXED_TO_ONESEG;
        }

        // ストレージタイプを取得
        LTCurrentProgramManager programManager = LTCurrentProgramManager.getInstance();
        // Storage is looked up for this segment type, and the SD card state is examined only when
        // it is StorageType.SdCard.
        StorageType storageType = programManager.getStorageType(context, segmentType);
        // SdCardに録画の場合にはSdCard状態をチェックする
        if (StorageType.SdCard.equals(storageType))
        {
            SdStatusManager sdStatusManager = SdStatusManager.getInstance(context.getApplicationContext());
            SdState nowSdState = sdStatusManager.getState2();
            Logger.d("validateForRecording nowSdState = " + nowSdState);
            FailState failState = FailState.SUCCEED;

            // Maps the SD state to a failure; any state not listed here leaves SUCCEED.
            switch (nowSdState)
            {
                case MEDIA_MOUNTED_READ_ONLY:
                    failState = FailState.RECORDING_SD_CARD_READ_ONLY;
                    break;
                case MEDIA_EJECT:
                case MEDIA_REMOVED:
                case MEDIA_BAD_REMOVAL:
                    failState = FailState.RECORDING_SD_CARD_REMOVED;
                    break;
                case MEDIA_SHARED:
                    failState = FailState.RECORDING_USING_USB_STORAGE;
                    break;
                case MEDIA_UNMOUNTABLE:
                case MEDIA_NOFS:
                    failState = FailState.RECORDING_SD_CARD_INVALID;
                    break;
                default:
                    break;
            }

            if (!failState.equals(FailState.SUCCEED))
            {
                if (alarmType.equals(IReservationConstant.AlarmType.SOON) || alarmType.equals(IReservationConstant.AlarmType.NONE))
                {
                    LoggerRTM.e("reservation failed. sdState:%s, failState:%s", nowSdState, failState);
                }
                return failState;
            }
        }

        // Requests storage info with a one-seg flag; onHandle places the reply in mSdCardInfo
        // before the wait ends.
        tunerManager.sendGetSdCardLimitedInfo(storageType, IReservationConstant.SegmentType.ONESEG.equals(segmentType));

        // 取得待ち受け
        this.awaitEvent();

        SdCardInfo sdInfo = this.mSdCardInfo.get();

        if (sdInfo != null)
        {
            // Check available size for record
            long kBRemainSize = sdInfo.GetAvailableKBSize();
            // Fails when free space is below the segment type's required kilobytes. Example:
            // 500000 KB free against 800000 KB required gives the SD or embedded capacity-shortage
            // state, chosen by storage type.
            int notEnoughSize = ReservationUtility.getAvailableRecordingCapacityInKilobytes(segmentType);

            if (kBRemainSize < notEnoughSize)
            {
                FailState failState;

                if (StorageType.SdCard.equals(storageType))
                {
                    failState = FailState.RECORDING_SD_CARD_CAPACITY_SHORTAGE;
                }
                else
                {
                    failState = FailState.RECORDING_EMBEDDED_STORAGE_CAPACITY_SHORTAGE;
                }

                if (alarmType.equals(IReservationConstant.AlarmType.SOON) || alarmType.equals(IReservationConstant.AlarmType.NONE))
                {
                    LoggerRTM.e("reservation failed, due to sd size shortage. remain:%d kb, limit:%d kb, failState:%s", kBRemainSize, notEnoughSize, failState);
                }
                return failState;
            }

            // 録画コンテンツ数のチェック
            int count = 0;

            // count stays 0 unless the type is ONESEG, or FULLSEG with full-seg data present.
            // Every other case, including a FULLSEG card without full-seg data, is reported as
            // RECORDING_COUNT_OVER.
            if (IReservationConstant.SegmentType.ONESEG.equals(segmentType))
            {
                // ワンセグ
                count = (int) sdInfo.GetRemainNumProgram(true);
            }
            else
            {
                // フルセグコンテンツ数
                if (sdInfo.IsExistsFullseg() && IReservationConstant.SegmentType.FULLSEG.equals(segmentType))
                {
                    count = (int) sdInfo.GetRemainNumProgram(false);
                }
            }

            if (count == 0)
            {
                if (alarmType.equals(IReservationConstant.AlarmType.SOON) || alarmType.equals(IReservationConstant.AlarmType.NONE))
                {
                    LoggerRTM.e("reservation failed, due to record count limitation. failState:%s", FailState.RECORDING_COUNT_OVER);
                }
                return FailState.RECORDING_COUNT_OVER;
            }
        }

        // Check BatteryState
        BatteryInfoReceiver receiver = new BatteryInfoReceiver()
        {
            @Override
            public final void onReceive(Context context, Intent intent)
            {
                super.onReceive(context, intent);
                ValidateForExecuteIntentProcessor.this.signalEvent();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the tuner manager's handler, so onReceive runs there while this thread
        // waits. ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right
        // after registration.
        context.registerReceiver(receiver, filter, null, this.getTunerManager().getHandler());

        // 電池状態を同期で確認
        this.awaitEvent();
        // Unregistered after the first delivery so later battery broadcasts do not call
        // signalEvent again.
        context.unregisterReceiver(receiver);

        // 電池状態をチェック
        boolean okResult = BatteryInfoManager.getInstance().isBatteryOkForRecordStart();

        if (!okResult)
        {
            if (alarmType.equals(IReservationConstant.AlarmType.SOON) || alarmType.equals(IReservationConstant.AlarmType.NONE))
            {
                LoggerRTM.e("reservation failed, due to low battery. failState:%s", FailState.RECORDING_BATTERY_LOW);
            }
            return FailState.RECORDING_BATTERY_LOW;
        }
        // 高温チェック
        boolean isActivated = ReservationUtility.isApplicationActivated();
        Logger.d("validateForRecording　isApplicationActivated=" + isActivated + " alarmType=" + alarmType);

        // Temperature is checked only for SOON or NONE and only while the application is not
        // activated.
        if (!isActivated && (alarmType == IReservationConstant.AlarmType.NONE || alarmType == IReservationConstant.AlarmType.SOON))
        {
            // Only the RestrictedByThermalWarning result fails; any other launch result passes.
            DTVCompatAPIStub.LaunchDTVAppResult result = DTVCompatAPIStub.checkLaunchDTVApp(context);

            if (result == DTVCompatAPIStub.LaunchDTVAppResult.RestrictedByThermalWarning)
            {
                if (alarmType.equals(IReservationConstant.AlarmType.SOON) || alarmType.equals(IReservationConstant.AlarmType.NONE))
                {
                    LoggerRTM.e("reservation failed, due to high temperature. failState:" + FailState.RECORDING_STOPPED_CAUSED_BY_TEMPERATURE_IS_INCREASED);
                }
                return FailState.RECORDING_STOPPED_CAUSED_BY_TEMPERATURE_IS_INCREASED;
            }
        }

        return FailState.SUCCEED;
    }

    /**
     * Polls the tuner state while content is being removed, copied, moved or its list updated, and
     * returns SUCCEED once none remains. A recording gives up after its scheduled stop time and a
     * watch after its scheduled start. A removal, copy or move then yields the DELETING state, and
     * a list update alone yields the PROTECTING state.
     */
    private IReservationConstant.FailState validateRecordOperationState(IReservationConstant.ReservationType reservationType, LTReservationEntity entity)
    {
        // コンテンツ操作チェック
        TunerManager tunerManager = this.getTunerManager();
        boolean isContentOperation;
        boolean isContentListUpdate;

        do
        {
            tunerManager.sendGetState();
            this.awaitEvent();

            // 各種コンテンツ関連操作をチェック
            isContentOperation = containsTunerStatesAny( TunerState.REMOVE_RECORD_CONTENT,
                    TunerState.COPY_RECORD_CONTENT,
                    TunerState.MOVE_RECORD_CONTENT);
            // コンテンツリストの状態が更新中だったらWait
            isContentListUpdate = containsTunerStatesAny( TunerState.UPDATE_RECORD_CONTENT_LIST);

            if (isContentOperation || isContentListUpdate)
            {
                // 予約時刻を過ぎていれば待たずに失敗とする
                if (reservationType == IReservationConstant.ReservationType.RECORDING && System.currentTimeMillis() >= entity.getScheduledStopDateTimeInMilliseconds())
                {
                    if (isContentOperation)
                    {
                        LoggerRTM.e("content operation is not ended. reservation record fail.");
                        return FailState.RECORDING_DELETING_CONTENTS;
                    }

                    LoggerRTM.e("content operation is not ended. reservation record fail.");
                    return FailState.RECORDING_PROTECTING_CONTENTS;
                }
                else if (reservationType == IReservationConstant.ReservationType.WATCH && System.currentTimeMillis() >= entity.getScheduledStartDateTimeInMilliseconds())
                {
                    if (isContentOperation)
                    {
                        LoggerRTM.e("content operation is not ended. reservation watch fail.");
                        return FailState.WATCH_DELETING_CONTENTS;
                    }

                    LoggerRTM.e("content operation is not ended. reservation watch fail.");
                    return FailState.WATCH_PROTECTING_CONTENTS;
                }

                Logger.i("validateRecordOperationState: Content operation is running. Wait...");
                // This is a fixed one-second poll; the loop ends only when the operations finish
                // or the deadline above is reached.
                Utility.sleep(1000);
            }
        } while (isContentOperation || isContentListUpdate);

        return FailState.SUCCEED;
    }

    /**
     * Looks for a running service whose process name equals the fixed name below, examining up to
     * 1000 entries. A missing ActivityManager or an empty list counts as not running.
     */
    private boolean isRunningServiceManager(Context context) {
        ActivityManager manager = ServiceLocator.getActivityManager(context);

        if (manager == null)
        {
            return false;
        }

        // 実行中のServiceを最大1000件取得
        final int maxCount = 1000;
        final List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(maxCount);
        if (runningServices == null || runningServices.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo info : runningServices) {
            // プロセス名でServiceManagerを判定
            String process = info.process;
            // This is an exact string match on the process name; entries with a null name are
            // skipped.
            if (process != null && process.equals(".pixela.ServiceManager")) {
                Logger.d("ServiceManager is running.");
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the receive level and judges it for the reservation's segment type. Poor reception
     * yields RECORDING_POOR_RECEPTION with a toast, a warning log and an alarm. A missing manager
     * or reply yields RECORDING_ENCOUNTERED_PROBLEM with only an info log.
     */
    private IReservationConstant.FailState validateReceiverLevel(Context context, LTReservationEntity entry)
    {
        TunerManager manager = this.getTunerManager();
        if(manager == null)
        {
            Logger.i("tunerManager == null");
            return FailState.RECORDING_ENCOUNTERED_PROBLEM;
        }
        // Awaited so that mTunerInfo holds this request's reply, stored by onHandle.
        manager.sendGetReceiveLevel();
        this.awaitEvent();

        TunerInfo tunerInfo = this.mTunerInfo.get();
        if(tunerInfo == null)
        {
            Logger.i("tunerInfo == null");
            return FailState.RECORDING_ENCOUNTERED_PROBLEM;
        }

        // isReceptionable weighs the tuner info against the entry's segment type; the result is
        // only reported and returned, and callers still register the execute intent.
        boolean isReceptionable = ReservationUtility.isReceptionable(tunerInfo, entry.getSegmentType());

        FailState result = FailState.SUCCEED;
        if(!isReceptionable)
        {
            result = FailState.RECORDING_POOR_RECEPTION;
        }

        if(!isReceptionable)
        {
            String cause = result.getNotificationText();

            Toaster.showLong(context, cause);

            Logger.w(cause);

            this.alarm(context, entry.getReservationKind(), entry.getAlarmType(), result);
        }

        return result;
    }

    /**
     * 録画実行のIntentを登録する。
     *
     * @param context   context
     * @param calendar  時間を算出するためのカレンダー
     * @param entity    当該予約の情報
     */
    public void registerExecuteIntent(Context context, Calendar calendar, LTReservationEntity entity, FailState failState)
    {
        if (context == null || entity == null)
        {
            Logger.i("%s == null.", (context == null) ? "context" : "entity");
            return;
        }

        // 録画開始予定を設定されたオフセット秒数だけ前に変更する
        calendar.add(Calendar.SECOND, -(AppGeneralSetting.getInstance().getReservationRecordingOffsetInSeconds()));
        final long startTime = calendar.getTimeInMillis();
        final Intent intent2 = IntentFactory.createExecute(
        context,
        entity.getReservationKind(),
        entity.createStartInfo(context),
        false,
        -1,
        failState,
        Transition.ACTION_VALIDATE_FOR_EXECUTE);


        ReservationUtility.transfer(context, startTime, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent2);
    }

    @Override
    protected final boolean isUseTunerService()
    {
        return true;
    }
}
