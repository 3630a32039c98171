/*
 * Shows a dialog asking whether to switch applications when a reservation conflicts, then sends
 * the answer to the reservation service as a validate-for-execute request. onCreate exits early
 * for a missing intent, a relaunch from history, a cancel intent or an unknown reservation.
 * Otherwise it builds one click action that is shared by both dialog callbacks, the timeout task
 * and the immediate path taken when the start is within five seconds. mDialog and mPendingTask are
 * the shared state: once past its guard, the action cancels the timer and ends in release, which
 * dismisses the dialog and finishes the activity.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * 予約が競合した場合にアプリ切り替えを促すダイアログを表示する Activity クラスです。
 */
public final class AlertConflictActivity extends IsolationActivityBase
{
    //#################################################################################################
    // フィールド
    //#################################################################################################
    
    /**
     * ダイアログオブジェクトです。
     */
    private DialogInterface mDialog;
    
    /**
     * 自動実行用のタスクオブジェクトです。
     */
    private ScheduledFuture<?> mPendingTask;
    
    //#################################################################################################
    // コンストラクター
    //#################################################################################################

    /**
     * AlertConflictActivity をインスタンス化します。
     */
    public AlertConflictActivity()
    {
        // Both fields start null: a null mDialog makes the click action do nothing and makes
        // release skip the dismiss, and a null mPendingTask means there is no timer to cancel.
        this.mDialog = null;
        this.mPendingTask = null;
    }
    
    //#################################################################################################
    // メソッド (override)
    //#################################################################################################

    /**
     * この Activity が作成されたときに呼ばれます。
     * @param savedInstanceState 再生成する場合の状態情報を格納した Bundle オブジェクト。
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 開始ログ
        Logger.i("Alert Conflict Activity is Begun.");

        // ActionBar を非表示に変更します。
        getActionBar().hide();

        // 受け取った Intent を取得
        Intent intent = getIntent();
        
        // Intent をログ出力
        logIntent(intent);
        
        // logIntent above already tolerates null; here a missing intent finishes the activity
        // without showing anything.
        if (intent == null)
        {
            // null の場合は終了
            Logger.i("AlertConflictActivity intent is null.");

            // 終了処理
            release();

            return;
        }
        
        // コンテキストオブジェクトを取得
        final Context context = getApplicationContext();

        // When the activity is reopened from history, the dialog is not shown again; the launcher
        // for the ACTIVITY_ALERT_CONFLICT transition is started instead and the activity finishes.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
        {
            // ダイアログ表示を行わず、ラウンチャーを作成して終了
            IReservationConstant.Transition transition = IReservationConstant.Transition.ACTIVITY_ALERT_CONFLICT;
            Intent launcher = IntentFactory.createLauncher(context, transition);
            startActivity(launcher);
            
            // 終了処理
            release();

            return;
        }
        
        // A cancel carried by the starting intent finishes the activity at once; later cancels
        // that reach this instance go through onNewIntent.
        if (IntentHelper.isCancel(intent))
        {
            // 終了処理
            release();

            return;
        }

        // 予約を取得
        final LTReservationEntity reservation = ReservationUtility.getOrSelectReservation(context,
                                                                                          intent);

        // With no reservation there is nothing to ask about, so the activity finishes without a
        // dialog or timer.
        if (reservation == null)
        {
            Logger.w("LTReservationEntity Object is null.");

            // 終了処理
            release();

            return;
        }
        
        // クリック時に実行するアクションを定義
        final IDelegate.IAction1<Boolean> clickAction = new IDelegate.IAction1<Boolean>()
        {
            @Override
            public final void invoke(Boolean changeApplication)
            {
                // mDialog acts as a one-shot guard. The first caller, whether a button, the timeout
                // or the immediate run when the start is near, ends in release(), which clears it.
                if (mDialog == null)
                {
                    Logger.d("Click Action is already running.");
                    
                    return;
                }
                
                // Passing false does not interrupt a running task, because the timeout task itself
                // may be the caller. No task is pending when the start was already near.
                if (mPendingTask != null)
                {
                    mPendingTask.cancel(false);
                    mPendingTask = null;
                }
                
                try
                {
                    // When isFuture(300L) is false nothing is sent, but the finally block still
                    // calls release, so the dialog closes either way.
                    if (!reservation.isFuture(300L))
                    {
                        // 録画開始間近だったら実行しない
                        Logger.d("Click Action is aborted, Because Reservation start time has passed.");
                        
                        return;
                    }

                    // Only the reservation's id and kind go into the request, together with the
                    // chosen changeApplication value and this activity's transition.
                    int reservationID = reservation.getId();
                    IReservationConstant.ReservationType reservationType = reservation.getReservationKind();

                    Intent intent = IntentFactory.createValidateForExecute(context,
                                                                           reservationType,
                                                                           reservationID,
                                                                           changeApplication,
                                                                           IReservationConstant.Transition.ACTIVITY_ALERT_CONFLICT);
                    
                    // 転送結果は確認しない
                    ReservationUtility.transfer(context, IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent);
                }
                finally
                {
                    // アプリ切り替え要否にかかわらず終了します
                    release();
                }
            }
        };
        
        // ダイアログを表示
        String text = getString(R.string.label_conflict_tuner_app_exit_confirm);
        
        // mDialog must be assigned before any call to clickAction, including the immediate one
        // below, because the action treats a null mDialog as already handled and would return
        // without sending anything or finishing.
        mDialog = LTDialogUtility.showSwitchConfirm(this,
                                                    text,
                                                    new Runnable()
                                                    {
                                                        @Override
                                                        public final void run()
                                                        {
                                                            // The first callback passes true as
                                                            // changeApplication and the second passes false;
                                                            // both go through the same one-shot action.
                                                            clickAction.invoke(true);
                                                        }
                                                    },
                                                    new Runnable()
                                                    {
                                                        @Override
                                                        public final void run()
                                                        {
                                                            clickAction.invoke(false);
                                                        }
                                                    });
        
        // 現在時刻と録画開始時刻との差分を取得(5秒引いておく)
        long current = System.currentTimeMillis();
        long start = reservation.getScheduledStartDateTimeInMilliseconds();
        
        // Five seconds are subtracted so that the automatic choice is made just before the start.
        // For example, a start 12000 ms away gives 12000 − 5000 = 7000 ms, while a start 3000 ms
        // away gives −2000, which is clamped to 0 below.
        long diff = (start - 5 * 1000) - current;

        if (diff < 0)
        {
            diff = 0;
        }
        
        // With no time left, the configured timeout choice is applied at once on this thread and
        // no timer is scheduled, so mPendingTask stays null.
        if (diff == 0)
        {
            // 録画開始時刻を過ぎていたら即この場で処理を実行
            boolean changeApplication = CustomUtility.isEnforcedAcquisitionWhenTimeOut();
            
            Logger.i("AlertConflictActivity record start time is over!" +
                     " (auto click:"+ changeApplication + ")");
            
            // アクションを実行
            clickAction.invoke(changeApplication);
            
            // The click action has already released the activity by this point, so the timer below
            // must not be set up.
            return;
        }

        // 以下の場合はディレイを設けて自動的にタイムアウトを実行
        mPendingTask = ThreadManager.getService().schedule(new Runnable()
        {
            // After diff ms this runnable runs on a pool thread and only posts the real work
            // through Dispatcher, so clickAction and release do not run on the pool thread.
            @Override
            public final void run()
            {
                // メインスレッドで実行
                boolean scheduled = Dispatcher.invoke(new IDelegate.IAction()
                {
                    @Override
                    public final void invoke()
                    {
                        // If a button or a cancel has already released the activity, the click
                        // action below finds mDialog null and returns, so a late timeout sends
                        // nothing.
                        Logger.i("AlertConflictActivity timeout cancel!");
                        
                        // コンフィグの設定値により自動的の変更の有無を変える
                        boolean changeApplication = CustomUtility.isEnforcedAcquisitionWhenTimeOut();
                        
                        Logger.i("AlertConflictActivity timeout! "
                                 + "(auto click::" + changeApplication + ")");
                        
                        // アクションを実行
                        clickAction.invoke(changeApplication);
                    }
                });
                
                // scheduled only reports whether Dispatcher accepted the work; when it is false,
                // the failure is logged and this task does not apply the timeout choice.
                if (scheduled)
                {
                    Logger.i("Auto Task is Successful.");
                }
                else
                {
                    Logger.w("Auto Task is Failed.");
                }
            }
        }, diff, TimeUnit.MILLISECONDS);
    }

    /**
     * 別のインテントで同一のActivityが生成された場合に呼ばれる
     * @param intent 受け取った Intent オブジェクト。
     */
    @Override
    protected final void onNewIntent(Intent intent)
    {
        // 開始ログ
        Logger.i("Alert Conflict Activity is Begun.");

        super.onNewIntent(intent);
        
        // Intent をログ出力
        logIntent(intent);

        // Only cancel intents act here; any other new intent is logged and ignored, which leaves
        // the dialog and timer for the reservation chosen in onCreate.
        if (IntentHelper.isCancel(intent))
        {
            // release does not cancel mPendingTask; a timeout that fires afterwards reaches the
            // click action, where the null mDialog guard stops it.
            release();
        }
    }

    //#################################################################################################
    // メソッド (private)
    //#################################################################################################

    /**
     * ダイアログを破棄し、Activity を終了します。
     */
    private void release()
    {
        // The null check lets release run more than once without a second dismiss; finish is
        // called on every run.
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
        
        finish();

        // 終了ログ
        Logger.i("Alert Conflict Activity is finished.");
    }
    
    /**
     * Intent の情報をログ出力します。
     * @param intent Intent オブジェクト。
     */
    private void logIntent(Intent intent)
    {
        // Null intents are skipped, so onCreate can log before its own null check.
        if (intent == null)
        {
            return;
        }

        // Intent の情報をログ出力
        String intentText = AndroidUtility.getIntentText(intent);

        Logger.i(intentText);
    }
}
