/*
 * Handles requests to show the main application's screen. It checks the tuner's current state and,
 * when no blocking activity is under way, hands the intent over through the base class's
 * synchronous transfer. onProcessIntent runs the validation first and transfers only on success,
 * and the validation refreshes the tuner state before reading it. When the tuner is created, START
 * and STOP are added to its invalid messages, and the tuner service is always used.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * LocalTuner本体アプリケーションの画面表示要求を処理します。
 */
public abstract class ViewIntentProcessor extends ExternalIntentProcessorBase
{
    /**
     *（派生先でオーバーライド）TvTunerを生成した際の処理を実行します。
     * @param context 起動された状況を判別できる Context。
     * @param intent 蓄積された Intent オブジェクト。
     * @param tm TunerManager オブジェクト。
     */
	@Override
	protected void onTunerCreated(Context context, Intent intent, TunerManager tm)
	{
	    // The base setup runs first, so the additions below are made on top of whatever it
	    // prepared.
	    super.onTunerCreated(context, intent, tm);
	    
        Set<TunerManager.TunerMessage> invalidMessages = tm.getInvalidMessages();
        
        // START and STOP are added in place to the set returned by getInvalidMessages; adding one
        // that is already there leaves the Set unchanged.
        invalidMessages.add(TunerManager.TunerMessage.START);
        invalidMessages.add(TunerManager.TunerMessage.STOP);
	}
	
    /**
     * （派生先でオーバーライド）対象の Intent を処理します。
     * @param context 起動された状況を判別できる Context。
     * @param intent 蓄積された Intent オブジェクト。
     */
	@Override
    protected void onProcessIntent(Context context, Intent intent)
    {
        // アプリ切り替え転送前の検証を実行
        if (!executeValidationForTransferApp(context, intent))
        {
            // Each failed check has already shown its own toast, so nothing else is reported here.
            return;
        }
        
        // アプリに対して切り替えるように転送
        transferApp(context, intent);
    }
    
    /**
     * 別のアプリに転送します。
     * @param context コンテキストオブジェクトです。
     * @param intent Intent オブジェクトです。
     */
    protected void transferApp(Context context, Intent intent)
    {
        // Delegates to the base class's synchronous transfer, passing the transition from
        // getTransition(); a subclass may override this method to transfer differently.
        transferAppSync(context, intent, getTransition());
    }
    
    /**
     * 別のアプリに転送する場合の検証処理です。
     * @param context コンテキストオブジェクトです。
     * @param intent Intent オブジェクトです。
     */
    @SuppressWarnings("static-method")
    protected boolean executeValidationForTransferApp(Context context, Intent intent)
    {
        // 最新のステータスを取得
        TunerManager tm = getTunerManager();
        // The request is followed by awaitEvent, which blocks this thread until the base class's
        // event is signalled, so the state checks below run only after that wait returns.
        tm.sendGetState();
        awaitEvent();
        
        // チャンネルスキャンの場合は失敗
        if (containsTunerStatesAny(TunerStateManager.TunerState.CHANNEL_SCAN))
        {
            Toaster.showLong(context, R.string.toast_info_scanning_cannot_watch_gguide);
            
            return false;
        }
        
        // ゴミファイル処理中の場合は失敗
        if (containsTunerStatesAny(TunerStateManager.TunerState.REMOVE_RECORD_CONTENT,
                                   TunerStateManager.TunerState.COPY_RECORD_CONTENT,
                                   TunerStateManager.TunerState.MOVE_RECORD_CONTENT))
        {
            Toaster.showLong(context, R.string.toast_info_clear_file_cannot_watch_gguide);
            
            return false;
        }

        // 保護ファイル処理中の場合は失敗
        if (containsTunerStatesAny(TunerStateManager.TunerState.UPDATE_RECORD_CONTENT_LIST))
        {
            Toaster.showLong(context, R.string.toast_info_protect_file_cannot_watch_gguide);
            
            return false;
        }
        
        // 録画中の場合は失敗
        if (containsTunerStatesAny(TunerStateManager.TunerState.RESERVATION_RECORD,
                                   TunerStateManager.TunerState.RESERVATION_RECORD_PENDING,
                                   TunerStateManager.TunerState.RECORD))
        {
            Toaster.showLong(context, R.string.recording_keep_recording_cannot_give_priority_gguide);
            
            return false;
        }

        // その他の場合は成功
        return true;
    }

	/**
     *（派生先でオーバーライド）<c>true</c> である場合、 TunerService を利用します。既定は <c>true</c>。
     */
	@SuppressWarnings("static-method")
	@Override
	protected final boolean isUseTunerService()
	{
	    return true;
	}
}
