/*
 * Runs a due reservation by driving the tuner service through TunerManager, either starting a
 * watch preview or a recording. onProcessIntent loads the reservation and dispatches by its kind
 * to executeWatch or executeRecording. Each of those sends tuner requests one after another and
 * follows each request with awaitEvent, while onHandle stores the tuner's reply in one of the
 * atomic fields and calls signalEvent, so the fields are read right after the matching await.
 * onPreProcess resets several reply fields before an intent is handled. Outcomes are reported
 * through finish, toasts, notifications and follow-up intents (stop recording, retry, begin watch)
 * sent with ReservationUtility.transfer.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.DateTimeUtility;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * Handles execute intents. It inherits from IntentProcessorBase the tuner manager, the
 * awaitEvent/signalEvent pair, the tuner state and assign queries, the invalid-message set and
 * finish.
 */
final class ExecuteIntentProcessor extends IntentProcessorBase
{
    /**
     * Set to true when a SET_SEGMENT_CHANGE reply carries arg1 0 and to false for any other arg1.
     * onPreProcess clears it to false.
     */
    private final AtomicBoolean mIsChangeSegmentOk = new AtomicBoolean();

    /**
     * Result of the last START_RESERVATION_RECORD reply, decoded from arg1. It starts as EXECUTING
     * after onPreProcess, so if no such reply has been stored when executeRecording reads it, the
     * success branch is taken.
     */
    private final AtomicReference<AirTunerServiceMessageList.Record.RecordStartResult> mRecordStartResult = new AtomicReference<AirTunerServiceMessageList.Record.RecordStartResult>();

    /**
     * Storage info from the GET_SD_CARD_LIMITED_INFO reply. It is null until a reply arrives, and
     * validateForRecording skips the capacity and count checks while it is null.
     */
    private final AtomicReference<SdCardInfo> mSdCardInfo = new AtomicReference<SdCardInfo>();

    /**
     * Reception info from the GET_RECEIVE_LEVEL reply, which validateForRecording passes to
     * ReservationUtility.isReceptionable.
     */
    private final AtomicReference<TunerInfo> mTunerInfo = new AtomicReference<TunerInfo>();

    /**
     * Raw arg1 of the START_RESERVATION_PREVIEW reply. executeWatch treats 1, 2 and 3 as success
     * and -1 as a failure that may be retried.
     */
    private final AtomicInteger mReservationResult = new AtomicInteger();

    /**
     * Number of the reservation kind being executed, set in onProcessIntent before dispatch.
     * onHandle compares it with WATCH to decide whether a record-stop message wakes a waiter.
     */
    private final AtomicInteger mExecuteReservationType = new AtomicInteger();

    @Override
    protected final void onPreProcess(Context context)
    {
        super.onPreProcess(context);

        // The base class prepares first. Then the segment flag, the record start result, the SD
        // info and the tuner info are reset, so values stored for an earlier intent aren't read as
        // replies to this one.
        this.mIsChangeSegmentOk.set(false);
        this.mRecordStartResult.set(AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING);
        this.mSdCardInfo.set(null);
        this.mTunerInfo.set(null);
    }

    @Override
    public final void onProcessIntent(final Context context, Intent intent)
    {
        // The reservation comes from the intent or is looked up for it. If there is none, the
        // method logs and returns without touching the tuner.
        LTReservationEntity reservationEntity = ReservationUtility.getOrSelectReservation(context, intent);
        if (reservationEntity == null)
        {
            LoggerRTM.e("reservation entity is null.");
            return;
        }

        IReservationConstant.ReservationType type = reservationEntity.getReservationKind();
        // Stored before dispatch because onHandle runs during the awaits below and reads this
        // value to filter record-stop messages.
        this.mExecuteReservationType.set(type.toNumber());

        switch (type)
        {
            case WATCH:
                this.executeWatch(context, intent, reservationEntity);
                break;
            case RECORDING:
                // executeRecording returns true when a duplicate order was ignored, a retry was
                // scheduled, or recording was requested and its stop intent scheduled. Only then
                // is STOP added to the invalid messages. On false, the failure path has already
                // run its own stop and finish.
                if (this.executeRecording(context, intent, reservationEntity))
                {
                    this.getInvalidMessages().add(TunerManager.TunerMessage.STOP);
                }
                break;
        }
    }

    @Override
    protected final void onHandle(TunerManager.TunerMessage messageType, Message message)
    {
        // Base handling runs first. Each case below stores the reply payload before calling
        // signalEvent, so the waiting code finds the value once its await ends.
        super.onHandle(messageType, message);

        switch (messageType)
        {
            case SET_SEGMENT_CHANGE:
            {
                // arg1 0 is taken as a successful segment change; any other value records failure.
                this.mIsChangeSegmentOk.set(message.arg1 == 0);
                this.signalEvent();
            }
            break;

            case NOTIFY_START_RECORD_FORCE_CHANGE_ANTENNA_TYPE:
            {
                // The antenna and storage switch notices only show a toast. They call no
                // signalEvent, so they never end an await.
                Toaster.showLong(App.getInstance(), R.string.toast_info_switch_antenna_external);
            }
            break;

            case NOTIFY_START_RECORD_FORCE_CHANGE_STORAGE_TYPE:
            {
                Toaster.showLong(App.getInstance(), R.string.toast_info_switch_store_internal_memory);
            }
            break;

            case START_RESERVATION_RECORD:
            {
                // valueOf turns the numeric arg1 into the enum that executeRecording switches on
                // after its start request.
                AirTunerServiceMessageList.Record.RecordStartResult recordStartResult = AirTunerServiceMessageList.Record.RecordStartResult.valueOf(message.arg1);
                this.mRecordStartResult.set(recordStartResult);
                this.signalEvent();
            }
            break;

            case STOP_RECORD:
            case NOTIFY_RECORD_STOP:
            {
                // During a watch, a record-stop message does not wake executeWatch. For recordings
                // it signals like any other reply.
                if (this.mExecuteReservationType.get() != IReservationConstant.ReservationType.WATCH.toNumber())
                {
                    this.signalEvent();
                }
            }
            break;

            case GET_SD_CARD_LIMITED_INFO:
            {
                Bundle bundle = message.getData();
                // The payload is a parcelable stored under the class's simple name; a missing
                // entry leaves mSdCardInfo null.
                SdCardInfo sdCardInfo = (SdCardInfo) bundle.getParcelable(SdCardInfo.class.getSimpleName());
                this.mSdCardInfo.set(sdCardInfo);
                this.signalEvent();
            }
            break;

            case GET_RECEIVE_LEVEL:
            {
                Bundle bundle = message.getData();
                TunerInfo tunerInfo = (TunerInfo) bundle.getParcelable(TunerInfo.class.getSimpleName());
                this.mTunerInfo.set(tunerInfo);
                this.signalEvent();
            }
            break;

            case START_RESERVATION_PREVIEW:
            {
                // Stores the raw preview result, which executeWatch reads after each
                // sendStartReservationPreview.
                int result = message.arg1;
                this.mReservationResult.set(result);
                this.signalEvent();
            }
            break;
        }
    }

    private final void executeWatch(Context context, Intent intent, LTReservationEntity entity)
    {
        // The watch notification is cleared before anything else, including on the paths that
        // return early.
        NotificationUtility.cancelWatch(context);

        TunerManager tunerManager = this.getTunerManager();
        if (tunerManager == null)
        {
            LoggerRTM.e("cannot connect to tuner service");
            return;
        }

        // Refreshes tuner state so that the state and assign checks in validateWatchingSchedule
        // see current values.
        tunerManager.sendGetState();
        this.awaitEvent();

        // validateWatchingSchedule returns true only inside the watch window. Otherwise it has
        // already pushed the reservation's state to the tuner and, unless the reservation is still
        // in the future, called finish.
        if (!this.validateWatchingSchedule(context, intent, entity))
        {
            return;
        }

        // Marks the reservation running and sends it to the tuner service. createReservationInfo
        // takes the start time in seconds, so the milliseconds are divided by 1000; for example,
        // 90000 ms becomes 90 s.
        entity.setScheduleState(ReservationInfo.ScheduleStateT.SS_RUNNING.getValue());

        ReservationInfo reservationInfo = entity.createReservationInfo(entity.getScheduledStartDateTimeInMilliseconds() / 1000L, true);
        tunerManager.sendUpdateReservation(reservationInfo);
        this.awaitEvent();

        // Requests the recording id. getRecordingId supplies that id below when a stop-recording
        // intent has to be built.
        tunerManager.sendGetReservationRecordingId();
        this.awaitEvent();

        // Recording id passed in the intent text; it stays -1 when the intent carries no text. Any
        // text present is parsed as a base-10 integer.
        int receivedRecordingId = -1;

        CharSequence text = IntentHelper.getText(intent);
        if (text != null)
        {
            receivedRecordingId = Integer.parseInt(text.toString(), 10);
        }

        Logger.i("receivedRecordingId:" + receivedRecordingId + ", text:" + text);

        // A preview result of 2 means the app was started by a reboot
        ReservationStartInfo startInfo = IntentHelper.getStartInfo(intent);
        if ((startInfo != null) && (startInfo.getPreviewResult() == 2) && (receivedRecordingId >= 0))
        {
            Logger.i("App does not exist. Register stop recording intent.");
            // With preview result 2 and a non-negative id from the intent, a stop-recording intent
            // is sent with the preview-started fail state before the preview request goes out.
            Intent stopRecordingIntent = IntentFactory.createStopRecording(context, this.getRecordingId(), IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_PREVIEW_RESERVATION_STARTED, IReservationConstant.Transition.ACTION_EXECUTE);
            ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, stopRecordingIntent);
        }

        tunerManager.sendGetState();
        this.awaitEvent();

        // Builds the pre-reservation request from a new start info. The same request object is
        // reused for the single retry below.
        PreReservationReqInfo pri = entity.createStartInfo(context).createPreReservationReqInfo(context);

        tunerManager.sendStartReservationPreview(pri);
        this.awaitEvent();

        // These names are used only for logging. A result that is not a key here logs as UNKNOWN
        // through the default of get.
        final SparseArray<String> resultNames = new SparseArray<String>()
        {
            {
                put(2, "SUCCESS_REBOOT");
                put(3, "SUCCESS_UI_REBOOT");
                put(1, "SUCCESS_CHANNEL_SELECT");
                put(0, "SUCCESS");
                put(-1, "FAIL");
            }
        };

        int reservationResult = this.mReservationResult.get();

        // A failed preview (-1) is retried only while the tuner is removing, copying, moving or
        // reloading record content. Other failures go straight to the failure branch.
        if (reservationResult == -1)
        {
            tunerManager.sendGetState();
            this.awaitEvent();

            TunerStateManager.TunerState[] targetTunerStates = new TunerStateManager.TunerState[] {
                    TunerStateManager.TunerState.REMOVE_RECORD_CONTENT,
                    TunerStateManager.TunerState.COPY_RECORD_CONTENT,
                    TunerStateManager.TunerState.MOVE_RECORD_CONTENT,
                    TunerStateManager.TunerState.UPDATE_RECORD_CONTENT_LIST
            };
            boolean isRunningContentsOperation = this.containsTunerStatesAny(targetTunerStates);

            if (isRunningContentsOperation)
            {
                // Wait for the content operation to end, then retry the preview once.
                Logger.w("StartReservationPreview FAIL, operating record contents. Wait state change.");

                // For WATCH, validateRecordOperationState polls once a second until none of the
                // content states remain, and only then returns SUCCEED. So the retry below runs
                // once after the operation ends, and its result replaces reservationResult.
                IReservationConstant.FailState validateFailState1 = this.validateRecordOperationState(IReservationConstant.ReservationType.WATCH, entity);
                if (IReservationConstant.FailState.SUCCEED.equals(validateFailState1))
                {
                    tunerManager.sendStartReservationPreview(pri);
                    this.awaitEvent();

                    reservationResult = this.mReservationResult.get();
                }
            }
        }

        String resultName = resultNames.get(reservationResult, "UNKNOWN");

        IReservationConstant.FailState failState = IReservationConstant.FailState.SUCCEED;
        IReservationConstant.Transition transitionSource = IReservationConstant.Transition.ACTION_EXECUTE;

        // Only 1, 2 and 3 take the success path. Any other value, including 0 and a -1 still
        // present after the retry, is handled as a failed watch.
        switch (reservationResult)
        {
            case 1:
            case 2:
            case 3:
            {
                Logger.i("StartReservationPreview Result is %1$s (%2$d)", resultName, reservationResult);

                Toaster.showLong(context, R.string.toast_info_start_preview_reserve);

                // A started preview clears any recording notification.
                NotificationUtility.cancelRecording(context);

                ReservationStartInfo startInfo1 = entity.createStartInfo(context, reservationResult);

                // Only result 2 sends a begin-watch intent. For 1 and 3 the log line treats the TV
                // app as already running.
                if (reservationResult == 2)
                {
                    Logger.i("startReservationPreview: SUCCESS_REBOOT, transfer notifyBeginWatch intent.");
                    Intent notifyBeginWatch = IntentFactory.createNotifyBeginWatch(context, startInfo1, IReservationConstant.Transition.ACTION_EXECUTE);
                    ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, notifyBeginWatch);
                }
                else
                {
                    Logger.i("startReservationPreview: Already tv app started.");
                }

                // When the intent carried a recording id, finish gets a null transition source and
                // STOP is added to the invalid messages.
                if (receivedRecordingId >= 0)
                {
                    transitionSource = null;
                    this.getInvalidMessages().add(TunerManager.TunerMessage.STOP);
                }
            }
            break;

            default:
            {
                LoggerRTM.e("StartReservationPreview Result is %1$s (%2$d)", resultName, reservationResult);
                // A failed watch is finished with the validate-for-execute transition instead of
                // ACTION_EXECUTE, and its toast text comes from the WATCH fail state.
                failState = IReservationConstant.FailState.WATCH;
                transitionSource = IReservationConstant.Transition.ACTION_VALIDATE_FOR_EXECUTE;

                Toaster.showLong(context, failState.getToastText());
            }
            break;
        }

        // Every preview outcome ends here, with finish receiving the fail state and transition
        // chosen above.
        this.finish(context, entity, failState, transitionSource);
    }

    private final boolean executeRecording(final Context context, Intent intent, LTReservationEntity entity)
    {
        TunerManager tunerManager = this.getTunerManager();
        if (tunerManager == null)
        {
            LoggerRTM.e("cannot connect to tuner service");
            return false;
        }

        // Current tuner state is needed for the duplicate check just below.
        tunerManager.sendGetState();
        this.awaitEvent();

        final int id = entity.getId();
        TunerStateManager.TunerState[] targetTunerStates = new TunerStateManager.TunerState[] {
                TunerStateManager.TunerState.RESERVATION_RECORD
        };

        // If the tuner is already running a reservation recording, this order counts as a
        // duplicate. Returning true leaves that recording alone, and onProcessIntent still adds
        // STOP to the invalid messages.
        if (this.containsTunerStatesAny(targetTunerStates))
        {
            Logger.w("Recording Order duplicated. So ignored. (id = [%s])", id);
            return true;
        }

        // Stops the recording and reports the failure
        final IDelegate.IAction1<IReservationConstant.FailState> action = new IDelegate.IAction1<IReservationConstant.FailState>()
        {
            // Shared failure path. It requires a non-null state, stops the reservation recording
            // and waits for the reply, shows the state's toast, sends a stop-recording intent for
            // this id, then calls finish. Each failure return after validateRecordingSchedule runs
            // it once first.
            @Override
            public final void invoke(IReservationConstant.FailState failState)
            {
                if (failState == null)
                {
                    throw new NullPointerException("FailState Enum Object is null.");
                }

                Logger.w("executeRecording Interrupted, failState code is " + failState.getCode());

                tunerManager.sendStopRecord(AssignType.RESERVATION_RECORD);
                ExecuteIntentProcessor.this.awaitEvent();

                Toaster.showLong(context, failState.getToastText());

                Intent stopRecordingIntent = IntentFactory.createStopRecording(context, id, failState, IReservationConstant.Transition.ACTION_EXECUTE);
                ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, stopRecordingIntent);

                ExecuteIntentProcessor.this.finish(context, entity, failState, IReservationConstant.Transition.ACTION_EXECUTE);
            }
        };

        // False has two causes. Either the start is still beyond the start offset, in which case
        // nothing is stopped or finished, or too little time remains, in which case action has
        // already run.
        if (!this.validateRecordingSchedule(context, intent, entity, action))
        {
            return false;
        }

        String reservationName = entity.getTitle();
        IReservationConstant.SegmentType segmentType = entity.getSegmentType();

        // Only SUCCEED and RECORDING_POOR_RECEPTION go on to start recording. Every other state
        // fails through action in the default branch.
        IReservationConstant.FailState failState = this.validateForRecording(context, segmentType);

        switch (failState)
        {
            case SUCCEED:
            case RECORDING_POOR_RECEPTION:
            {
                LTSharedPreferences sharedPreferences = LTSharedPreferences.getInstance();
                AntennaType antennaType = sharedPreferences.getAntennaType(context);

                // quickly start record
                if (IReservationConstant.SegmentType.ONESEG.equals(segmentType))
                {
                    tunerManager.sendStartReservationRecord(reservationName, true, antennaType);
                }
                else
                {
                    // Full-segment data is recorded by default. The user preference is read only
                    // when full-seg BML is enabled in the general settings.
                    boolean isRecFullsegData = true;

                    if (AppGeneralSetting.getInstance().getEnableFullsegBml())
                    {
                        isRecFullsegData = LTSharedPreferences.getInstance().getRecFullsegData(context);
                    }

                    tunerManager.sendStartReservationRecord(reservationName, false, antennaType, isRecFullsegData);
                }

                // Waits for START_RESERVATION_RECORD, whose result onHandle stores in
                // mRecordStartResult.
                this.awaitEvent();

                long stopTime = entity.getScheduledStopDateTimeInMilliseconds();

                final Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeInMillis(stopTime);

                // When isChained reports a chained recording reservation, the stop moves earlier
                // by the SOON alarm seconds; otherwise it moves by the configured stop offset. For
                // a 21:00:00 stop, a 60 s SOON value gives 20:59:00, and a stop offset of 30 gives
                // 21:00:30.
                if (LTReservationDataAccess.isChained(context, entity, IReservationConstant.ReservationType.RECORDING.toNumber()))
                {
                    Logger.i("Reservation is Chained. (ID = [%1$d])", id);
                    calendar.add(Calendar.SECOND, -IReservationConstant.AlarmType.SOON.getSeconds());
                }
                else
                {
                    Logger.i("Reservation is not Chained. (ID = [%1$d])", id);
                    calendar.add(Calendar.SECOND, AppGeneralSetting.getInstance().getReservationRecordingStopOffsetInSeconds());
                }

                stopTime = calendar.getTimeInMillis();

                AirTunerServiceMessageList.Record.RecordStartResult recordStartResult = this.mRecordStartResult.get();
                Logger.i("Recording Start Result = [%1$s (%2$d)]", recordStartResult, recordStartResult.toNumber());

                // PENDING and EXECUTING continue on to schedule the stop intent. NOT_READY
                // schedules a retry, and every other result fails through action and returns
                // false.
                switch (recordStartResult)
                {
                    case PENDING:
                    {
                        // A pending recording replaces the notifications with a poor-reception
                        // alert. The stop intent below is still scheduled.
                        NotificationUtility.cancel(context);
                        NotificationUtility.alert(context, IReservationConstant.FailState.RECORDING_POOR_RECEPTION);
                    }
                    break;

                    case EXECUTING:
                    {
                        String stationName = entity.getStationName();
                        NotificationUtility.recording(context, IReservationConstant.RecordingType.Reservation, segmentType, stationName);

                        // Reception looked poor during validation but recording started, so the
                        // stop intent reports success.
                        if (failState == IReservationConstant.FailState.RECORDING_POOR_RECEPTION)
                        {
                            Logger.i("poor reception when validate, but success to start record.");
                            failState = IReservationConstant.FailState.SUCCEED;
                        }
                    }
                    break;

                    case NOT_READY:
                    {
                        long now = System.currentTimeMillis();

                        // No retry is scheduled once the adjusted stop time has passed; the
                        // attempt fails as poor reception.
                        if (stopTime <= now)
                        {
                            LoggerRTM.e("reservation was not ready. stopTime:%s, currentTime:%s", stopTime, now);
                            action.invoke(IReservationConstant.FailState.RECORDING_POOR_RECEPTION);
                            return false;
                        }

                        // The toast is shown only when this run came from validate-for-execute
                        // without a poor-reception state. Retries created below carry
                        // ACTION_EXECUTE and RECORDING_POOR_RECEPTION, so they don't show it
                        // again.
                        if ((IntentHelper.getTransitionSource(intent) == IReservationConstant.Transition.ACTION_VALIDATE_FOR_EXECUTE) &&
                                (IntentHelper.getFailState(intent) != IReservationConstant.FailState.RECORDING_POOR_RECEPTION))
                        {
                            Toaster.showLong(context, IReservationConstant.FailState.RECORDING_POOR_RECEPTION.getNotificationText());
                        }

                        Logger.i("reservation is not ready. retry execute intent.");

                        // Schedule a retry of this execute intent after the preparing interval
                        Intent retry = IntentFactory.createExecute(context, IReservationConstant.ReservationType.RECORDING, entity.createStartInfo(context), false, -1, IReservationConstant.FailState.RECORDING_POOR_RECEPTION, IReservationConstant.Transition.ACTION_EXECUTE);
                        // The retry is due after the preparing interval; with 5000 ms, an attempt
                        // at 12:00:00 is retried at 12:00:05. Returning true lets onProcessIntent
                        // add STOP to the invalid messages even though no recording has started
                        // yet.
                        int interval = AppGeneralSetting.getInstance().getIntervalInMillisForRecordingPreparing();
                        Calendar calendar1 = GregorianCalendar.getInstance();
                        calendar1.add(Calendar.MILLISECOND, interval);
                        ReservationUtility.transfer(context, calendar1.getTimeInMillis(), IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, retry);
                        return true;
                    }

                    case CPRM_ERROR:
                    {
                        LoggerRTM.e("Recording Start Result = [%1$s (%2$d)]", recordStartResult, recordStartResult.toNumber());
                        action.invoke(IReservationConstant.FailState.RECORDING_CPRM);
                        return false;
                    }

                    case ENTRY_MAX_ERROR:
                    {
                        LoggerRTM.e("Recording Start Result = [%1$s (%2$d)]", recordStartResult, recordStartResult.toNumber());
                        action.invoke(IReservationConstant.FailState.RECORDING_ENTRY_MAX);
                        return false;
                    }

                    case BUSY_ERROR:
                    {
                        LoggerRTM.e("Recording Start Result = [%1$s (%2$d)]", recordStartResult, recordStartResult.toNumber());
                        action.invoke(IReservationConstant.FailState.RECORDING_CONFLICT);
                        return false;
                    }

                    case PROGRAM_MAX_ERROR:
                    {
                        LoggerRTM.e("Recording Start Result = [%1$s (%2$d)]", recordStartResult, recordStartResult.toNumber());
                        action.invoke(IReservationConstant.FailState.RECORDING_COUNT_OVER);
                        return false;
                    }

                    case UNSUPPORT_SD_ERROR:
                    {
                        LoggerRTM.e("Recording Start Result = [%1$s (%2$d)]", recordStartResult, recordStartResult.toNumber());
                        action.invoke(IReservationConstant.FailState.RECORDING_SD_CARD_REMOVED);
                        return false;
                    }

                    default:
                    {
                        LoggerRTM.e("Recording Start Result = [%1$s (%2$d)]", recordStartResult, recordStartResult.toNumber());
                        action.invoke(IReservationConstant.FailState.RECORDING_ENCOUNTERED_PROBLEM);
                        return false;
                    }
                }

                // Schedules the stop at the adjusted stopTime. It carries whatever fail state is
                // left after the switch: SUCCEED, or RECORDING_POOR_RECEPTION for a pending
                // recording that was validated as poor.
                Intent stopRecordingIntent = IntentFactory.createStopRecording(context, id, failState, IReservationConstant.Transition.ACTION_EXECUTE);
                ReservationUtility.transfer(context, stopTime, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, stopRecordingIntent);
                return true;
            }

            default:
            {
                // Validation failed before any start request. action still sends a stop request
                // and finishes with that state.
                action.invoke(failState);
                return false;
            }
        }
    }

    /**
     * Decides whether a watch reservation should run now, and returns true only when it is not
     * canceled, not past, and no further ahead than the watch start offset. Canceled and past
     * reservations get SS_DONE and are finished with the WATCH or date-gone state. A still-future
     * one keeps SS_IDLE, is sent to the tuner, and is not finished.
     */
    private boolean validateWatchingSchedule(Context context, Intent intent, LTReservationEntity entity)
    {
        boolean isCanceled = IntentHelper.isCancel(intent);

        TunerManager tunerManager = this.getTunerManager();
        if (tunerManager == null)
        {
            LoggerRTM.e("cannot connect to tuner service");
            return false;
        }

        IReservationConstant.FailState failState = IReservationConstant.FailState.SUCCEED;
        ReservationInfo.ScheduleStateT scheduleState = ReservationInfo.ScheduleStateT.SS_IDLE;

        if (isCanceled)
        {
            failState = IReservationConstant.FailState.WATCH;
            scheduleState = ReservationInfo.ScheduleStateT.SS_DONE;
        }
        else if (entity.isPast())
        {
            failState = IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_DATETIME_IS_GONE;
            scheduleState = ReservationInfo.ScheduleStateT.SS_DONE;
        }
        else if (!entity.isFuture(this.getOffsetMillis(true, IReservationConstant.ReservationType.WATCH)))
        {
            return true;
        }
        else
        {
            failState = IReservationConstant.FailState.UNKNOWN;
        }

        String actionText = AndroidUtility.getIntentText(intent);

        LoggerRTM.e("reservation watch is %s. startTime:%s (%s)",
                ((!isCanceled) ? (entity.isPast() ? "past" : "future") : "canceled"),
                DateTimeUtility.toFormatDateTime(entity.getScheduledStartDateTimeInMilliseconds()), actionText);
        // Each outcome that does not run still updates the reservation on the tuner with the
        // chosen schedule state.
        entity.setScheduleState(scheduleState.getValue());

        ReservationInfo reservationInfo = entity.createReservationInfo(entity.getScheduledStartDateTimeInMilliseconds() / 1000L, true);
        tunerManager.sendUpdateReservation(reservationInfo);
        this.awaitEvent();

        // If a reservation recording is running or pending and no TV preview is assigned, STOP is
        // added to the invalid messages.
        if (!this.containsAssignTypesAny(AssignType.TV_PREVIEW) &&
                this.containsTunerStatesAny(TunerStateManager.TunerState.RESERVATION_RECORD, TunerStateManager.TunerState.RESERVATION_RECORD_PENDING))
        {
            Logger.i("reservation watch is canceled, while reservation recording.");
            this.getInvalidMessages().add(TunerManager.TunerMessage.STOP);
        }

        // UNKNOWN marks the still-future case, which is not finished here.
        if (!failState.equals(IReservationConstant.FailState.UNKNOWN))
        {
            this.finish(context, entity, failState, IReservationConstant.Transition.ACTION_EXECUTE);
        }

        return false;
    }

    /**
     * Returns true when a recording may start now. Null arguments or a start still beyond the
     * recording start offset return false without side effects. A reservation past its recordable
     * time invokes action with a fail state and returns false.
     */
    private boolean validateRecordingSchedule(Context context, Intent intent, LTReservationEntity entity, IDelegate.IAction1<IReservationConstant.FailState> action)
    {
        if ((context == null) || (intent == null) || (entity == null))
        {
            return false;
        }

        if (entity.isFuture(this.getOffsetMillis(true, IReservationConstant.ReservationType.RECORDING)))
        {
            LoggerRTM.e("reservation is future. startTime:" + DateTimeUtility.toFormatDateTime(entity.getScheduledStartDateTimeInMilliseconds()));
            return false;
        }

        if (this.isOverRecordableTime(entity))
        {
            if (!entity.isPast(this.getOffsetMillis(false, IReservationConstant.ReservationType.RECORDING)))
            {
                Logger.w("too late to start record.");
            }

            String actionText = AndroidUtility.getIntentText(intent);

            IReservationConstant.FailState failState = IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_DATETIME_IS_GONE;
            // Poor reception stays the reason when the intent already carried it, as retries from
            // executeRecording do, or when the action is the pending-recording start. Otherwise
            // the reason is that the date has gone.
            if (IReservationConstant.FailState.RECORDING_POOR_RECEPTION.equals(IntentHelper.getFailState(intent))
                    || "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_START_PENDING_RECORDING".equals(intent.getAction()))
            {
                failState = IReservationConstant.FailState.RECORDING_POOR_RECEPTION;
            }

            LoggerRTM.e("Interrupted, because reservation is past. (%s)", actionText);

            if (action != null)
            {
                action.invoke(failState);
            }

            return false;
        }

        return true;
    }

    /**
     * Runs the recording prechecks in order and returns the first failure: resource and device,
     * full-seg on a tuner fixed to one-seg, SD state, free capacity, remaining program count, then
     * reception. Returns SUCCEED when all pass. Reception comes last, so RECORDING_POOR_RECEPTION
     * means every other check passed.
     */
    private final IReservationConstant.FailState validateForRecording(Context context, IReservationConstant.SegmentType segmentType)
    {
        TunerManager tunerManager = this.getTunerManager();
        ControlInterface.SegmentTypeT segmentTypeT = this.getLatestSegmentType(context);

        // Requests the resource for a reservation record with the latest segment type;
        // validateConnectDevice then evaluates the result after the await.
        tunerManager.sendCheckResource(segmentTypeT, AssignType.RESERVATION_RECORD, AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
        this.awaitEvent();

        IReservationConstant.FailState failState = this.validateConnectDevice(IReservationConstant.ReservationType.RECORDING);
        if (!IReservationConstant.FailState.SUCCEED.equals(failState))
        {
            return failState;
        }

        // A full-seg reservation is refused when the tuner is fixed to one-seg.
        if (IReservationConstant.SegmentType.FULLSEG.equals(segmentType) && ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG.equals(segmentTypeT))
        {
            LoggerRTM.e("reservation failed. failState:RECORDING_FIXED_TO_ONESEG");
            return IReservationConstant.FailState.RECORDING_FIXED_TO_ONESEG;
        }

        StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(context, segmentType);
        // SD state is checked only for SD storage; any state not listed below passes.
        if (StorageType.SdCard.equals(storageType))
        {
            SdStatusManager.SdState nowSdState = SdStatusManager.getInstance(context.getApplicationContext()).getState2();
            Logger.d("validateForRecording2 nowSdState = " + nowSdState);

            switch (nowSdState)
            {
                case MEDIA_MOUNTED_READ_ONLY:
                {
                    String failStateText = IReservationConstant.FailState.RECORDING_SD_CARD_READ_ONLY.toString();
                    LoggerRTM.e("reservation failed. sdState:%s, failState:%s", nowSdState, failStateText);
                    return IReservationConstant.FailState.RECORDING_SD_CARD_READ_ONLY;
                }

                case MEDIA_EJECT:
                case MEDIA_REMOVED:
                case MEDIA_BAD_REMOVAL:
                {
                    String failStateText = IReservationConstant.FailState.RECORDING_SD_CARD_REMOVED.toString();
                    LoggerRTM.e("reservation failed. sdState:%s, failState:%s", nowSdState, failStateText);
                    return IReservationConstant.FailState.RECORDING_SD_CARD_REMOVED;
                }

                case MEDIA_SHARED:
                {
                    String failStateText = IReservationConstant.FailState.RECORDING_USING_USB_STORAGE.toString();
                    LoggerRTM.e("reservation failed. sdState:%s, failState:%s", nowSdState, failStateText);
                    return IReservationConstant.FailState.RECORDING_USING_USB_STORAGE;
                }

                case MEDIA_UNMOUNTABLE:
                case MEDIA_NOFS:
                {
                    String failStateText = IReservationConstant.FailState.RECORDING_SD_CARD_INVALID.toString();
                    LoggerRTM.e("reservation failed. sdState:%s, failState:%s", nowSdState, failStateText);
                    return IReservationConstant.FailState.RECORDING_SD_CARD_INVALID;
                }
            }
        }

        // Capacity query for the chosen storage; the boolean asks for one-seg figures when the
        // reservation is one-seg.
        tunerManager.sendGetSdCardLimitedInfo(storageType, IReservationConstant.SegmentType.ONESEG.equals(segmentType));
        this.awaitEvent();

        SdCardInfo sdCardInfo = this.mSdCardInfo.get();
        if (sdCardInfo != null)
        {
            long remainingCapacity = sdCardInfo.GetAvailableKBSize();
            int minimumRecordableCapacity = ReservationUtility.getAvailableRecordingCapacityInKilobytes(segmentType);

            // For example, 400000 KB free against a 500000 KB minimum fails as an SD or embedded
            // capacity shortage, depending on the storage type.
            if (remainingCapacity < minimumRecordableCapacity)
            {
                if (StorageType.SdCard.equals(storageType))
                {
                    failState = IReservationConstant.FailState.RECORDING_SD_CARD_CAPACITY_SHORTAGE;
                }
                else
                {
                    failState = IReservationConstant.FailState.RECORDING_EMBEDDED_STORAGE_CAPACITY_SHORTAGE;
                }

                LoggerRTM.e("reservation failed, due to sd size shortage. remain:%d kb, limit:%d kb, failState:%s",
                        remainingCapacity, minimumRecordableCapacity, failState);
                return failState;
            }

            // The count stays 0 unless the segment is ONESEG, or FULLSEG with full-seg data
            // present, so a FULLSEG reservation without full-seg data fails as count over.
            int remainingRecordCount = 0;

            if (IReservationConstant.SegmentType.ONESEG.equals(segmentType))
            {
                remainingRecordCount = (int) sdCardInfo.GetRemainNumProgram(true);
            }
            else if (sdCardInfo.IsExistsFullseg() && IReservationConstant.SegmentType.FULLSEG.equals(segmentType))
            {
                remainingRecordCount = (int) sdCardInfo.GetRemainNumProgram(false);
            }

            if (remainingRecordCount == 0)
            {
                String failStateText = IReservationConstant.FailState.RECORDING_COUNT_OVER.toString();
                LoggerRTM.e("reservation failed, due to record count limitation. failState:%s", failStateText);
                failState = IReservationConstant.FailState.RECORDING_COUNT_OVER;
                return failState;
            }
        }

        tunerManager.sendGetReceiveLevel();
        this.awaitEvent();

        TunerInfo tunerInfo = this.mTunerInfo.get();

        // Reception is judged by isReceptionable from the stored tuner info and the segment type.
        if (!ReservationUtility.isReceptionable(tunerInfo, segmentType))
        {
            return IReservationConstant.FailState.RECORDING_POOR_RECEPTION;
        }

        return IReservationConstant.FailState.SUCCEED;
    }

    /**
     * Polls tuner state once a second until no content removal, copy, move or list update is
     * running, then returns SUCCEED. A WATCH caller waits for as long as that takes. For
     * RECORDING, once the scheduled stop time is reached it gives up with DELETING_CONTENTS if a
     * removal, copy or move is still running, otherwise with PROTECTING_CONTENTS.
     */
    private IReservationConstant.FailState validateRecordOperationState(IReservationConstant.ReservationType type, LTReservationEntity entity)
    {
        TunerManager tunerManager = this.getTunerManager();

        while (true)
        {
            tunerManager.sendGetState();
            this.awaitEvent();

            TunerStateManager.TunerState[] targetTunerStates1 = new TunerStateManager.TunerState[] {
                    TunerStateManager.TunerState.REMOVE_RECORD_CONTENT,
                    TunerStateManager.TunerState.COPY_RECORD_CONTENT,
                    TunerStateManager.TunerState.MOVE_RECORD_CONTENT
            };
            boolean isRunningContentsOperation = this.containsTunerStatesAny(targetTunerStates1);

            TunerStateManager.TunerState[] targetTunerStates2 = new TunerStateManager.TunerState[] {
                    TunerStateManager.TunerState.UPDATE_RECORD_CONTENT_LIST,
            };
            boolean isRunningReload = this.containsTunerStatesAny(targetTunerStates2);

            if (!isRunningContentsOperation && !isRunningReload)
            {
                return IReservationConstant.FailState.SUCCEED;
            }

            if (type == IReservationConstant.ReservationType.RECORDING)
            {
                long now = System.currentTimeMillis();

                if (now >= entity.getScheduledStopDateTimeInMilliseconds())
                {
                    LoggerRTM.e("content operation is not ended. reservation record fail.");
                    IReservationConstant.FailState failState;

                    if (isRunningContentsOperation)
                    {
                        failState = IReservationConstant.FailState.RECORDING_DELETING_CONTENTS;
                    }
                    else
                    {
                        failState = IReservationConstant.FailState.RECORDING_PROTECTING_CONTENTS;
                    }

                    return failState;
                }
            }

            // タイムアウト設定せず待ち
            Logger.i("validateRecordOperationState: Content operation is running. Wait...");
            Utility.sleep(1000L);
        }
    }

    /**
     * Converts configured offsets from seconds to milliseconds. Recording uses the start or stop
     * offset from the general settings. Watch start uses the watch alarm setting, falling back to
     * SOON when it is unset, and watch stop is 0. For example, a 30 s recording start offset gives
     * 30000 ms.
     */
    private long getOffsetMillis(boolean isStart, IReservationConstant.ReservationType type)
    {
        if (IReservationConstant.ReservationType.RECORDING.equals(type))
        {
            if (isStart)
            {
                return AppGeneralSetting.getInstance().getReservationRecordingOffsetInSeconds() * 1000L;
            }

            return AppGeneralSetting.getInstance().getReservationRecordingStopOffsetInSeconds() * 1000L;
        }

        if (isStart)
        {
            IReservationConstant.AlarmType alarmType = ReservationUtility.getAlarmTypeSettngForWatch();
            alarmType = (alarmType == null) ? IReservationConstant.AlarmType.SOON : alarmType;

            return alarmType.getSeconds() * 1000L;
        }

        return 0L;
    }

    /**
     * The discard time is the stop time plus the recording stop offset, and starting is refused
     * within the minimum record time before it. With a 10:30:00 stop, a 10 s stop offset and a 60
     * s minimum, the limit is 10:29:10, so a call at 10:29:30 returns true.
     */
    private boolean isOverRecordableTime(LTReservationEntity entity)
    {
        long leastTime = ReservationUtility.getMinimumRecordTimeSec() * 1000L;
        long discardTime = entity.getScheduledStopDateTimeInMilliseconds() + this.getOffsetMillis(false, IReservationConstant.ReservationType.RECORDING);

        long currentTime = System.currentTimeMillis();

        // Too late if less than the minimum recording time remains before the stop time
        if (currentTime > (discardTime - leastTime))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true because both execute paths talk to the tuner through getTunerManager.
     */
    @Override
    protected final boolean isUseTunerService()
    {
        return true;
    }
}
