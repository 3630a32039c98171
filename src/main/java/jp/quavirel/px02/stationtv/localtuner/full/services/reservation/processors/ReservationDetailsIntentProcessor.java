/*
 * Handles an external request to show reservation details by checking tuner state and settings
 * first and then passing the request on. onProcessIntent calls executeValidationForTransferApp,
 * which queries the tuner state, waits for the reply, and rejects the request when recording or
 * cooperation is disabled or the tuner is busy with a scan or with recorded content. transferApp
 * then reads the same queried state to choose between opening the reservation activity directly
 * and the synchronous transfer. START and STOP are added to the invalid messages when the tuner is
 * created.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTStartGGuideReservationActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * 予約詳細用。
 * 
 */
public abstract class ReservationDetailsIntentProcessor
        extends ExternalIntentProcessorBase {
    
    @Override
    protected void onTunerCreated(final Context context,
            final Intent intent,
            final TunerManager tunerManager) {
        
        // The base setup runs before START and STOP are added, so both are in the tuner manager's
        // set before onProcessIntent starts.
        super.onTunerCreated(context, intent, tunerManager);
        
        final Set<TunerManager.TunerMessage> msgs = tunerManager.getInvalidMessages();
        
        msgs.add(TunerManager.TunerMessage.START);
        msgs.add(TunerManager.TunerMessage.STOP);
    }
    
    /**
     * Validation has to come first, because it issues the state query that the
     * containsTunerStatesAny checks in transferApp depend on. A subclass that reorders these calls
     * would test state that has not been queried.
     */
    @Override
    protected void onProcessIntent(final Context context,
            final Intent intent) {
        
        // !-- 機器、連携先アプリケーションの状態を確認 --!
        if (!this.executeValidationForTransferApp(context, intent)) {
            return;
        }
        
        // !-- 連携先アプリケーションへ予約情報転送 --!
        this.transferApp(context, intent);
    }
    
    /**
     * 連携先アプリケーションへ予約情報転送
     */
    protected void transferApp(final Context context,
            final Intent intent) {
        
        // !-- プレビュー中の判定 --!
        final boolean isInPreview;
        {
            final boolean prev = this.containsTunerStatesAny(TunerStateManager.TunerState.PREVIEW);
            final boolean plug = this.containsTunerStatesAny(TunerStateManager.TunerState.SD_DEVICE_CONNECT_FULLSEG,
                    TunerStateManager.TunerState.SD_DEVICE_CONNECT_ONESEG);
            
            // Preview counts only when no SD device is connected in full-segment or one-segment
            // mode, so PREVIEW together with SD_DEVICE_CONNECT_ONESEG gives false.
            isInPreview = prev && !plug;
        }
        
        // !-- 連携先アプリケーション起動済みか否かを判定 --!
        final boolean isApplicationActivated = ReservationUtility.isApplicationActivated();
        {
            Logger.d("isInPreview = " + isInPreview + " isApplicationActivated = " + isApplicationActivated);
        }
        
        // The direct path needs both preview and an already active application.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an activity.
        // Afterwards, the original intent reaches the tuner through sendNotifyIntentFromExternal
        // with this processor's transition.
        if (isInPreview && isApplicationActivated) {
            // シームレスに転送
            final Intent activityIntent = new Intent();
            activityIntent.setClass(context, ClassResolver.getType(new LTStartGGuideReservationActivity[0]));
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
            
            this.getTunerManager().sendNotifyIntentFromExternal(intent, this.getTransition());
        }
        else {
            
            // ユーザオペレーションそのままに転送
            this.transferAppSync(context, intent, this.getTransition());
        }
    }
    
    /**
     * 連携先アプリケーションへ予約情報転送する際のバリデーションを行う。<br/>
     * 不可の場合にはユーザへのエラー表示を負担。
     */
    protected boolean executeValidationForTransferApp(final Context context,
            final Intent intent) {
        
        // !-- ステート問い合わせ --!
        final TunerManager tunerManager = this.getTunerManager();
        tunerManager.sendGetState();
        
        this.awaitEvent();
        
        // The checks run in order and the first match rejects the request. The two setting checks
        // only write a debug log, while the tuner-state checks also show a toast to the user.
        if (!AppGeneralSetting.getInstance().getEnableRecording()) {
            Logger.d("Recording is disabled");
            return false;
        }
        
        if (!AppGeneralSetting.getInstance().getEnableGGuideCooperation()) {
            Logger.d("G-Guide cooperation is disabled");
            return false;
        }
        
        if (this.containsTunerStatesAny(TunerStateManager.TunerState.CHANNEL_SCAN)) {
            Toaster.showLong(context, R.string.toast_info_scanning_cannot_reserve_gguide, new Object[0]);
            return false;
        }
        
        // Removing, copying or moving recorded content all share one toast.
        if (this.containsTunerStatesAny(TunerStateManager.TunerState.REMOVE_RECORD_CONTENT, TunerStateManager.TunerState.COPY_RECORD_CONTENT,
                TunerStateManager.TunerState.MOVE_RECORD_CONTENT)) {
                    
            Toaster.showLong(context, R.string.toast_info_clear_file_cannot_reserve_gguide, new Object[0]);
            return false;
        }
        
        if (this.containsTunerStatesAny(TunerStateManager.TunerState.UPDATE_RECORD_CONTENT_LIST)) {
            Toaster.showLong(context, R.string.toast_info_protect_file_cannot_reserve_gguide, new Object[0]);
            return false;
        }
        
        // The result is true only when none of the checks above matched.
        return true;
    }
    
    @Override
    protected final boolean isUseTunerService() {
        return true;
    }
}
