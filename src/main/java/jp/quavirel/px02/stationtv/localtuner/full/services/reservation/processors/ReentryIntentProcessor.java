/*
 * Re-synchronises stored reservations with the tuner when the service re-enters. onProcessIntent
 * queries the tuner state and then the recording ID, reading each reply after awaitEvent, and
 * derives whether a reservation is recording or being prepared. inventoryReservations then
 * disables past reservations and releases reservations that now lie in the future. If the
 * recording reservation is followed by another recording or watch reservation, its stop intent is
 * rescheduled. Otherwise registerValidateForExecuteIntent schedules the validate intent for the
 * nearest reservation. clearOtherValidateIntent and cancelNotification are helpers shared by these
 * paths, and START and STOP are added to the tuner manager's invalid messages once the tuner is
 * created.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.quavirel.px02.stationtv.commonLib.DateTimeUtility;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * 再参入用。
 */
final class ReentryIntentProcessor
        extends IntentProcessorBase {
    
    @Override
    protected final void onTunerCreated(final Context context,
            final Intent intent,
            final TunerManager tunerManager) {
        
        // The base setup runs first, and START and STOP are then added to the set the tuner
        // manager returns, so they are in it before onProcessIntent sends any query.
        super.onTunerCreated(context, intent, tunerManager);
        
        final Set<TunerManager.TunerMessage> msgs = tunerManager.getInvalidMessages();
        
        msgs.add(TunerManager.TunerMessage.START);
        msgs.add(TunerManager.TunerMessage.STOP);
    }
    
    @Override
    public final void onProcessIntent(final Context context,
            final Intent intent) {
        
        // !-- ステート問い合わせ --!
        final TunerManager tunerManager = this.getTunerManager();
        tunerManager.sendGetState();
        
        // The state flags below are read only after awaitEvent returns, so the reply to
        // sendGetState has to be in before containsTunerStatesAny is used.
        this.awaitEvent();
        final boolean recording = this.containsTunerStatesAny(TunerStateManager.TunerState.RESERVATION_RECORD,
                TunerStateManager.TunerState.RESERVATION_RECORD_PENDING);
        // Preparing is true when PRE_RECOR_WAITING is present, or when PRE_RECOR_COMP is present
        // and no recording state is. For example, PRE_RECOR_COMP together with RESERVATION_RECORD
        // gives preparing false, and the recording path takes over.
        boolean preparing = this.containsTunerStatesAny(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING);
        if (!preparing) {
            preparing = (this.containsTunerStatesAny(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)) ? (!recording) : false;
        }
        
        // A second query-and-wait pair fetches the ID of the reservation the tuner is handling,
        // and recordingId is read only after this wait.
        tunerManager.sendGetReservationRecordingId();
        
        this.awaitEvent();
        final int recordingId = this.getRecordingId();
        
        // 録画中は事前にStopオペレーションを無効化
        if (recording) {
            // This is added before any of the stop handling below, so STOP is already in this set
            // when the inventory or rescheduling code runs.
            this.getInvalidMessages().add(TunerManager.TunerMessage.STOP);
        }
        
        // 予約が存在しない
        if (!LTReservationDataAccess.isExists(context)) {
            // With no stored reservations, nothing can be reconciled or scheduled, so only the
            // notifications are cleared.
            Logger.i("Reservations is not exists.");
            
            // 通知はキャンセルする
            this.cancelNotification(context);
            
            return;
        }
        
        // !-- 予約情報の整合性を確認 --!
        // 予約が過去であれば無効化し、未来であれば録画を停止／準備済みのチューナーを解放する
        this.inventoryReservations(context, recordingId, recording, preparing);
        
        // 録画、停止処理
        if (recording) {
            // 録画後に録画／視聴の予約が続くかを検索
            final boolean chainedRecording = LTReservationDataAccess.isChained(context, recordingId,
                    IReservationConstant.ReservationType.RECORDING.toNumber(), false);
            // Both lookups start from the current recording ID; the recording lookup passes an
            // extra false argument that the watch lookup does not.
            final boolean chainedWatch = LTReservationDataAccess.isChained(context, recordingId,
                    IReservationConstant.ReservationType.WATCH.toNumber());
            
            if (chainedRecording || chainedWatch) {
                Logger.i("Reservation is Chained. (ID = [%1$d])", recordingId);
                
                final LTReservationEntity entity = (LTReservationEntity)LTReservationDataAccess.select(context, recordingId);
                
                long nextTime = entity.getScheduledStopDateTimeInMilliseconds();
                
                // 追跡がonの場合は終了時刻を追跡時刻に更新する
                if (entity.getTracking() && 0 != entity.getTrackingTime()) {
                    Logger.i("chained and tracking. stoptime:" + nextTime + "trackingtime" + entity.getTrackingTime() * 1000L);
                    // Tracking time is held in seconds, hence the multiplication by 1000. A zero
                    // tracking time leaves the scheduled stop in place.
                    nextTime = entity.getTrackingTime() * 1000L;
                }
                
                final Calendar stopTime = GregorianCalendar.getInstance();
                stopTime.setTimeInMillis(nextTime);
                // A following recording brings the stop forward by the SOON alarm seconds, while a
                // following watch reservation shifts it by the configured stop offset. For
                // example, a 21:00:00 stop with SOON at 60 seconds would become 20:59:00.
                stopTime.add(Calendar.SECOND,
                        chainedRecording ? -IReservationConstant.AlarmType.SOON.getSeconds()
                                : AppGeneralSetting.getInstance().getReservationRecordingStopOffsetInSeconds());
                
                final long stopTimeInMilliseconds = stopTime.getTimeInMillis();
                
                IReservationConstant.FailState failState = IReservationConstant.FailState.SUCCEED;
                // A tuner still reporting RECORD_PENDING makes the rescheduled stop carry the
                // poor-reception fail state instead of SUCCEED.
                if (this.containsTunerStatesAny(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)) {
                    failState = IReservationConstant.FailState.RECORDING_POOR_RECEPTION;
                }
                
                // !-- 停止インテントを再設定 --!
                final Intent stopReservationIntent = IntentFactory.createStopRecording(context, recordingId, failState,
                        IReservationConstant.Transition.ACTION_REENTRY);
                // The same stop intent and type are cancelled right before being transferred
                // again, so an earlier schedule of that intent is withdrawn before the new stop
                // time is set.
                this.cancelTransfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, stopReservationIntent);
                ReservationUtility.transfer(context, stopTimeInMilliseconds, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER,
                        stopReservationIntent);
                
                // 視聴予約が続く場合は次の予約を登録し、それ以外は他タイプの予約確認をクリアする
                if (chainedWatch) {
                    // Passing false for stopRecordingService keeps the notifications, because a
                    // watch reservation follows the recording. The nearest reservation is looked
                    // up from recordingId unless a preparation is in progress.
                    this.registerValidateForExecuteIntent(context, recordingId, preparing, false);
                }
                else {
                    // When only a recording follows, the validate intents of the other reservation
                    // types for this entity's ID are withdrawn instead.
                    this.clearOtherValidateIntent(context, entity);
                }
                
                // Returning here skips the general registration below, which passes true and so
                // may clear the notifications.
                return;
            }
        }
        
        // 次の予約を取得して次の予約インテントに登録
        this.registerValidateForExecuteIntent(context, recordingId, preparing, true);
    }
    
    /**
     * 再登録用。
     */
    private final void registerValidateForExecuteIntent(final Context context,
            final int recordingId,
            final boolean preparing,
            final boolean stopRecordingService) {
        
        // 次の予約を検索
        final LTReservationEntity entity = LTReservationDataAccess.selectNearest(context, (preparing) ? Integer.MIN_VALUE
                : recordingId);
        // selectNearest receives Integer.MIN_VALUE instead of the recording ID while preparing.
        // With no result, the notifications are cleared only when the caller allows stopping the
        // recording service.
        if (null == entity) {
            Logger.i("Nearby Reservation is not exists.");
            
            if (stopRecordingService) {
                this.cancelNotification(context);
            }
            
            return;
        }
        
        final IReservationConstant.ReservationType reservationKind = entity.getReservationKind();
        final int alarmOffsetInSeconds;
        // The alarm lead time is in seconds. Watch reservations take the watch alarm setting, and
        // every other kind converts the validation period from minutes, so 5 minutes gives 300
        // seconds.
        switch (reservationKind) {
            case WATCH:
                alarmOffsetInSeconds = ReservationUtility.getAlarmTypeSettngForWatch().getSeconds();
                break;
            
            default:
                alarmOffsetInSeconds = AppGeneralSetting.getInstance().getReservationRecordingValidationPeriodInMinutes() * 60;
                break;
        }
        
        // clearOtherValidateIntent runs before the new validate intent is transferred, withdrawing
        // the other kinds' intents for this entity's ID first.
        final int newRecordingId = entity.getId();
        
        // !-- 登録前に他のタイプの予約確認をクリア --!
        this.clearOtherValidateIntent(context, entity);
        
        final long prepareDateTime = entity.getScheduledStartDateTimeInMilliseconds();
        Logger.i("next reservation prepare time: " + DateTimeUtility.toFormatDateTime(prepareDateTime));
        
        final Calendar at = GregorianCalendar.getInstance();
        at.setTimeInMillis(prepareDateTime);
        // The trigger time is the scheduled start minus the lead time, so a 20:00:00 start with
        // 300 seconds triggers at 19:55:00.
        at.add(Calendar.SECOND, -alarmOffsetInSeconds);
        
        final long triggerTimeInMilliseconds = at.getTimeInMillis();
        
        final Intent validateReservationIntent = IntentFactory.createValidateForExecute(context, reservationKind,
                newRecordingId, false, IReservationConstant.Transition.ACTION_REENTRY);
        
        ReservationUtility.transfer(context, triggerTimeInMilliseconds, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER,
                validateReservationIntent);
        
        // Only the general path, called with true, goes on to decide about the notifications.
        if (!stopRecordingService) {
            return;
        }
        
        switch (reservationKind) {
            case WATCH:
                // A watch reservation always clears the notifications here.
                this.cancelNotification(context);
            break;
            
            default:
                // If the difference between prepare time and current time is equal or greater than "validate period"
                // the message is nedded to be automatically disappeared.
                final long beforeValidateDeadline = (prepareDateTime - (alarmOffsetInSeconds * 1000));
                
                if (System.currentTimeMillis() < beforeValidateDeadline) {
                    this.cancelNotification(context);
                }
            break;
        }
    }
    
    /**
     * For the entity's ID, this withdraws the validate-for-execute intent of every reservation
     * type except the entity's own kind. Each intent is rebuilt with the same arguments
     * registerValidateForExecuteIntent uses, so the cancel targets the same intent.
     */
    private void clearOtherValidateIntent(final Context context,
            final LTReservationEntity entity) {
        
        final int newRecordingId = entity.getId();
        
        // !-- 予約と異なるタイプの予約確認インテントを取り消す --!
        for (final IReservationConstant.ReservationType kind : IReservationConstant.ReservationType.values()) {
            
            if (null == kind) {
                continue;
            }
            
            if (kind.equals(entity.getReservationKind())) {
                continue;
            }
            
            final Intent intent = IntentFactory.createValidateForExecute(context, kind, newRecordingId, false,
                    IReservationConstant.Transition.ACTION_REENTRY);
            
            this.cancelTransfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
        }
    }
    
    /**
     * Clears both the general notification and the watch notification.
     */
    private final void cancelNotification(final Context context) {
        NotificationUtility.cancel(context);
        NotificationUtility.cancelWatch(context);
    }
    
    /**
     * Walks every stored reservation and settles those whose time no longer fits. Past ones are
     * disabled through forceStop, and ones lying beyond the SOON margin have the matching
     * recording stopped or the matching preparation released. Only LTReservationEntity items are
     * handled, and a null list returns at once.
     */
    private final void inventoryReservations(final Context context,
            final int recordingId,
            final boolean recodingExecution,
            final boolean preparing) {
        
        final List<ILTReservationEntity> entities = LTReservationDataAccess.select(context);
        if (null == entities) {
            return;
        }
        
        // forceStop ignores a null entity or fail state, shows the fail state's toast, and then
        // passes both to finish with a null last argument.
        final IDelegate.IAction2<LTReservationEntity, IReservationConstant.FailState> forceStop = new IDelegate.IAction2<LTReservationEntity, IReservationConstant.FailState>() {
            @Override
            public final void invoke(final LTReservationEntity e,
                    final IReservationConstant.FailState f) {
                
                if (null == e || null == f) {
                    return;
                }
                
                // !-- 強制停止 --!
                Toaster.showLong(context, f.getToastText(), new Object[0]);
                
                // !-- 無効化通知 --!
                ReentryIntentProcessor.this.finish(context, e, f, null);
            }
        };
        
        for (final ILTReservationEntity item : entities) {
            
            if (!(item instanceof LTReservationEntity)) {
                continue;
            }
            
            final LTReservationEntity e = (LTReservationEntity)item;
            
            final int id = e.getId();
            
            // 予約の時刻を事前に検証
            if (e.isPast()) {
                // 録画中の場合は停止処理に任せる
                if (id == recordingId && recodingExecution) {
                    // A past reservation that is still recording is left alone here, because the
                    // stop path in onProcessIntent handles it.
                    Logger.i("Recording reservation is past (and will be stopped). id:%d", id);
                }
                else {
                    // 録画準備中に予約時間が過ぎた時、準備完了を発行する
                    if (id == recordingId && preparing) {
                        
                        // A past reservation whose tuner is still prepared is first released with
                        // a false completion and a disconnect of the reservation-record
                        // assignment. After that it is disabled like any other past entry.
                        Logger.i("Prepared reservation is past. id:%d", id);
                        this.getTunerManager().sendPrepareReservationComp(false);
                        this.getTunerManager().sendDisconnectDevice(AssignType.RESERVATION_RECORD);
                    }
                    
                    LoggerRTM.e("reservation is past. id:%d, recording:%s, preparing:%s",
                            id,
                            recodingExecution,
                            preparing);
                    
                    // 予約を無効化する
                    forceStop.invoke(e, IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_DATETIME_IS_GONE);
                    continue;
                }
                
            }
            else if (e.isFuture(IReservationConstant.AlarmType.SOON.getSeconds() * 1000L)) {
                // 録画中の場合は停止
                if (id == recordingId && recodingExecution) {
                    // isFuture is given the SOON margin in milliseconds, so a start only slightly
                    // ahead does not count. A recording found beyond that margin gets an immediate
                    // stop intent with the changed-to-future fail state, transferred without a
                    // trigger time.
                    LoggerRTM.e("Recording reservation is future, force stop. id:%d", id);
                    final Intent intent = IntentFactory.createStopRecording(context, id,
                            IReservationConstant.FailState.RECORDING_STOPPED_CAUSED_BY_DATETIME_CHANGED_TO_FUTURE, IReservationConstant.Transition.ACTION_REENTRY);
                    ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
                }
                else if (id == recordingId && preparing) {
                    // 準備中の場合は準備完了を通知し、接続を解除する
                    LoggerRTM.e("Prepared reservation is future, stop and disconnect. id:%d", id);
                    // A preparation for a future reservation is released the same way as a past
                    // one, but the reservation itself stays enabled.
                    this.getTunerManager().sendPrepareReservationComp(false);
                    this.getTunerManager().sendDisconnectDevice(AssignType.RESERVATION_RECORD);
                }
            }
        }
    }
    
    @Override
    protected final boolean isUseTunerService() {
        return true;
    }
}
