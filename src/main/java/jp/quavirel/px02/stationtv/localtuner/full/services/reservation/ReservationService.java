/*
 * Dispatches intents to IntentContext.processIntent on a worker thread, after a startup phase that
 * sets logging tags, holds a partial wake lock for up to 120 seconds and seeks foreground status.
 * In a foreground process on Android 8.0 or later, onCreate sends
 * ACTION_START_FOREGROUND_SERVICE_RESERVATION back to this class, and onHandleIntent answers it
 * with startForeground. Older versions call startForeground directly in onCreate. On 8.0 and
 * later, the prepare-for-watch and begin-watch actions also trigger startForeground before
 * processing. onDestroy ends the foreground state and releases the startup lock.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IIntentConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.exceptions.IntentProcessingException;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors.IntentContext;

/**
 * インテント処理を行うサービス
 *
 */
public final class ReservationService
    extends IntentService
{
    /**
     * Same text as the literal given to LoggerRTM.setTag in onCreate, so both loggers use one tag.
     */
    private final String PROCESS_TAG ="TVRsvSvc";
    /**
     * Acquired in onCreate and released in onDestroy. It stays null if makeWakeLock returns null,
     * which is why the acquire call is guarded.
     */
    private PowerManager.WakeLock mWakeLock;

    private static final String TAG = "PT 3200";


    /** 名前指定コンストラクタ */
    public ReservationService( String name ) {
        super( name );
        Thread.currentThread().setName(TAG);
    }

    /** デフォルトコンストラクタ */
    public ReservationService() {
        // "PT 3202" becomes the name IntentService gives its worker thread.
        this("PT 3202");
    }

    /* ****************************************************
     * ライフサイクル・コールバック
     * ****************************************************/
    @Override
    public final void onCreate() {
        boolean isDebuggable = AndroidUtility.isDebuggable(ReservationService.this);

        LoggerRTM.setTag("TVRsvSvc");

        LoggerRTM.i("isDebuggable:" + isDebuggable);
        LoggerRTM.i("BuildConfig.DEBUG ? false");
        LoggerRTM.i("R.string.app_name :" + ReservationService.this.getString(R.string.app_name));

        Logger.setTag( PROCESS_TAG );
        Logger.setIsDebuggable( AndroidUtility.isDebuggable( this ) );

        /************************************************
         * 1.自身のプロセス名の変更＆サービス起動
         ************************************************/
        getApplicationInfo().processName = ReservationService.class.getName();

        mWakeLock = WakelockHelper.makeWakeLock(
                           this,
                           PowerManager.PARTIAL_WAKE_LOCK,
                           "ReservationService" );
        if ( mWakeLock != null ) {
            // 120 * 1000 = 120000 ms. The lock lapses on its own then even if onDestroy has not
            // run, and onDestroy releases it earlier if it runs first.
            mWakeLock.acquire( 120 * 1000 );     // 初期処理は120秒以内に終了する
        }

        Logger.i("Reservation Service is Created.");
        // フォアグランドであればフォアグランドで起動
        if ( AppUtility.isForegroundProcess( this ) ) {
            // Android 8.x以上の場合
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                Intent intent = new Intent( IIntentConstant.ACTION_START_FOREGROUND_SERVICE_RESERVATION );
                // The explicit package and class name aim this intent at this service. It then
                // arrives in onHandleIntent, where its action leads to startForeground, as
                // startForegroundService expects.
                intent.setClassName( "jp.quavirel.px02.stationtv.localtuner.full.app", "jp.quavirel.px02.stationtv.localtuner.full.services.reservation.ReservationService" );
                try {
                   // A failure is only logged as a warning; onCreate goes on and the service stays
                   // in the background.
                   startForegroundService(intent);
                   Logger.i("startForegroundService is Successful.");
                } catch (Exception e) {
                   // 失敗した場合は警告ログのみ出力する
                   Logger.w(e, "startForegroundService is Failed.");
                }
            } else {
                // Android 8.0 未満の場合
                Logger.i("call startForeground ( < O )");
                // Before 8.0 the ID is always 1, whatever the notify type, unlike in
                // onHandleIntent.
                startForeground( 1, AppUtility.getNotification( this ) );
            }
        }
        // IntentService's own setup, which starts the worker thread, runs only after the logging,
        // wake lock and foreground steps above.
        super.onCreate();

        SdStatusManager.getInstance(getApplicationContext()).getState2();
    }


    @Override
    public final void onDestroy() {
        Logger.i("Reservation Service is Destroyed.");
        try {
            // This is in a try so that releasing mWakeLock and calling super.onDestroy still
            // happen if stopForeground throws.
            stopForeground( true );
        } finally {
            WakelockHelper.releaseWakeLock( mWakeLock );
            super.onDestroy();
        }
    }


    /**
     * インテントを処理する。
     */
    @Override
    protected final void onHandleIntent( final Intent intent ) {
        Logger.i("Begin Handling Intent." );
        // A null intent is logged and dropped before any action lookup.
        if(intent == null){
            Logger.w("intent == null");
            return;
        }
        // アクション取得
        String action = intent.getAction();

        final App app = App.getInstance();

        String intentText = AndroidUtility.getIntentText(intent);
        Logger.i("intentText = [%1$s]", intentText);

        // Android 8.x以上の条件でIntentのActionをチェック
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
             && ( action.contains( IIntentConstant.ACTION_NOTIFY_PREPARE_FOR_WATCH ) == true
                    || action.contains( IIntentConstant.ACTION_NOTIFY_BEGIN_WATCH ) == true
                    || action.contains( IIntentConstant.ACTION_START_FOREGROUND_SERVICE_RESERVATION ) == true ) ) {
            Logger.i("call startForeground in Android O");
            // 通知の種類に応じてIDを変える(*注: 0はIDとして利用できない)
            int id = AppGeneralSetting.getInstance().getTvNotifyType() == 1
                         ? Integer.MIN_VALUE
                         : 1;
            // Trace: ACTION_START_FOREGROUND_SERVICE_RESERVATION goes foreground here, fails the
            // check below and returns without processIntent. ACTION_NOTIFY_BEGIN_WATCH goes
            // foreground and falls through to processIntent.
            startForeground( id, AppUtility.getNotification( this ) );
            // 処理の実行条件で分岐
            if ( ( action.contains( IIntentConstant.ACTION_NOTIFY_PREPARE_FOR_WATCH ) == true
                    || action.contains( IIntentConstant.ACTION_NOTIFY_BEGIN_WATCH ) == true ) == false ) {
                // 実行条件を満たさない
                return;
            }
        }

        // No per-intent wake lock is taken; the only lock is the one from onCreate, if it has not
        // lapsed. Exceptions are logged and not rethrown, so the worker moves on to the next
        // intent.
        try {
            /************************************************
    		 * 2.Intentの処理
    		 ************************************************/
    		IntentContext.processIntent( app, intent );
        } catch (IntentProcessingException e) {
            LoggerRTM.e(e);
        } catch ( Exception e ) {
            LoggerRTM.e(e, "An unexpected exception has occurred.");
        } finally {
            Logger.i("End Handling Intent." );
        }
    }

}
