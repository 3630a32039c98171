/*
 * Reacts to a temperature-state broadcast by reading the full-segment limit flag from the intent.
 * When the flag does not match FULLSEG_AVAILABLE, it warns the user with a long toast and a status
 * bar notification; when it matches, it only writes an info log. Nothing past the first check runs
 * unless the application is activated.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors;

import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.common.AppLogger;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationWarningUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * チューナーに対する温度変化監視ハンドラーです。
 */
final class Vendor02TemperatureIntentProcessor extends IntentProcessorBase
{
    //#################################################################################################
    // フィールド
    //#################################################################################################

    /** <c>true</c> の場合、全セグ視聴可能であることを示します。　 */
    private static final boolean FULLSEG_AVAILABLE = true;

    //#################################################################################################
    // メソッド (protected)
    //#################################################################################################

    /**
     *（派生先でオーバーライド）蓄積された Intent を処理します。
     * @param context 起動された状況を判別できる Context。
     * @param intent 蓄積された Intent オブジェクト。
     */
    @Override
    protected final void onProcessIntent(Context context, Intent intent)
    {
        // アプリが Activate されていないならば処理しない
        if (!ReservationUtility.isApplicationActivated())
        {
            // An inactive application drops the intent after a debug log, so no toast or
            // notification can appear before activation.
            Logger.d("Application not Activated");

            return;
        }
        
    	// The flag is compared with FULLSEG_AVAILABLE (true) below: true takes the info branch and
    	// false takes the warning branch.
    	boolean fullSegLimit = IntentHelper.getVendor02FullSegLimit(intent);
    	
    	if (fullSegLimit == FULLSEG_AVAILABLE)
    	{
            // 全セグ視聴可能
            AppLogger.i("ACTION_TEMPERATURE_STATE_CHANGED　fullSegLimit = " + fullSegLimit);
    	}
    	else
    	{
            // Logged at error level to set it apart from the ordinary true case; each intent
            // carrying a false flag shows both the toast and the notification that follow, even if
            // the same state arrives again.
            AppLogger.e("ACTION_TEMPERATURE_STATE_CHANGED　fullSegLimit = " + fullSegLimit);
    	    // 全セグ視聴不可能
            Toaster.showLong(context, R.string.toast_app_exit_cpu_limit_start_record);
            
            // ステータスバーに通知を表示する。
            NotificationWarningUtility.warnTempareture(context);
    	}
    	
    }
}
