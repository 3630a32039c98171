/*
 * Runs each queued intent through IntentContext.processIntent on IntentService's single worker
 * thread. Each intent gets a partial wake lock of at most 5 seconds, and any exception is logged
 * rather than rethrown, so the next intent still runs. onCreate puts the service in the foreground
 * with the app notification only when AppUtility reports a foreground process, and on Android 8.0
 * or later only when the supported tuner type is not 1. onDestroy removes that foreground state
 * and its notification.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.exceptions.IntentProcessingException;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentContext;

/**
 * インテント処理を行うサービス
 *
 */
public final class CommonService
    extends IntentService
{

    // スレッド名
    private static final String TAG = "PT 3200";


    /** デフォルトコンストラクタ */
    public CommonService() {
        // "PT 3203" is passed to IntentService, which uses it to name its worker thread.
        this("PT 3203");
    }

    /** 名前指定コンストラクタ */
    public CommonService( String name ) {
        super( name );
        // This runs on whatever thread constructs the service, so it renames that thread, not the
        // worker started later in onCreate.
        Thread.currentThread().setName(TAG);
    }


    /* ****************************************************
     * ライフサイクル・コールバック
     * ****************************************************/
    @Override
    public final void onCreate() {
        // The base call starts the worker thread. It must come before the early return below, or a
        // background-process instance would have no thread to handle intents.
        super.onCreate();
        Logger.i("Common Service is Created.");
        // フォアグランドであればフォアグランドで起動
        if ( AppUtility.isForegroundProcess( this ) == false ) return;
        // Android 8.x以上の場合
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // On 8.0 and later, tuner type 1 skips startForeground. Any other value, and any
            // pre-8.0 device in a foreground process, gets the notification.
            if ( AppGeneralSetting.getInstance().getSupportTunerType() != 1 ) {
                Logger.i("call startForeground");
                // 通知の種類に応じてIDを変える(*注: 0はIDとして利用できない)
                int id = AppGeneralSetting.getInstance().getTvNotifyType() == 1
                                              ? Integer.MIN_VALUE
                                              : 1;
                // Notify type 1 gives ID Integer.MIN_VALUE and anything else gives 1, so the ID is
                // never 0.
                startForeground( id, AppUtility.getNotification( this ) );
            }
        }else{
        // Android 8.0未満の場合
            Logger.i("call startForeground");
            // 通知の種類に応じてIDを変える(*注: 0はIDとして利用できない)
            int id = AppGeneralSetting.getInstance().getTvNotifyType() == 1
                        ? Integer.MIN_VALUE
                        : 1;
            startForeground( id, AppUtility.getNotification( this ) );
        }
    }


    @Override
    public final void onDestroy() {
        try {
            // This sits in a try so that super.onDestroy, which quits the worker, still runs if it
            // throws. Passing true also removes the notification.
            stopForeground( true );
        } finally {
            super.onDestroy();
            Logger.i("Common Service is Destroyed.");
        }
    }


    /**
     * インテントを処理する。
     */
    @Override
    protected final void onHandleIntent( final Intent intent ) {
        Logger.i("Begin Handling Intent." );
        // ウェイクロックを取得
        PowerManager.WakeLock wakelock = WakelockHelper.makeWakeLock(
                App.getInstance(),
                PowerManager.PARTIAL_WAKE_LOCK,
                this.toString() );
        // The system drops the lock after 5000 ms even if processing hangs. The finally block
        // releases it sooner once processIntent returns or throws.
        wakelock.acquire( 5 * 1000 );
        try {
            IntentContext.processIntent( App.getInstance(), intent );
        } catch ( IntentProcessingException e ) {
            LoggerRTM.e(e);
        } catch ( Exception e ) {
            LoggerRTM.e(e, "An unexpected exception has occurred.");
        } finally {
            // ウェイクロックの解除
            WakelockHelper.releaseWakeLock( wakelock );
            Logger.i("End Handling Intent." );
        }
    }

}
