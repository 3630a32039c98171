/*
 * Runs one app-wide off timer that ends the application a set number of minutes after it starts.
 * initialize and notifyOnResumeActivity are called as activities come forward. They start the
 * timer with the minutes stored in LTSharedPreferences when a preview or play activity is reached,
 * and cancel it for other activity classes. The delay runs on the ThreadManager.getUI scheduler,
 * and the expiry work is posted to a Handler. On expiry the stored time is cleared and the
 * app-exit event is published. If a recording other than a reservation recording is in progress,
 * StopRecordDialog asks first, and mIsReqShowDialog keeps that request until an activity can show
 * it.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.MethodHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * オフタイマー管理クラス
 *
 * <pre>
 * オフタイマーの設定、キャンセルを管理するクラス。
 * </pre>
 */
public class OffTimer {

    /**
     * Created eagerly at class load. Its Handler is built with no Looper argument, so it binds to
     * the looper of the thread that loads this class; new Handler() throws if that thread has
     * none.
     */
    private static final OffTimer sInstance = new OffTimer();

    /**
     * Handler class
     */
    private final Handler handler = new Handler();

    /**
     * スケジューラ
     */
    private final ScheduledExecutorService offTimerScheduler = ThreadManager.getUI();

    /**
     * オフタイマーのスケジュール
     */
    private ScheduledFuture<?> scheduledFuture = null;

    /**
     * コンテキスト
     */
    private Context mApplicationContext = null;

    /**
     * 最後に初期化したActivityのクラス名
     */
    private String mActivityName = "";

    /**
     * ダイアログ表示要求
     */
    private boolean mIsReqShowDialog = false;

    /**
     * コンストラクタ
     */
    private OffTimer() {
    }

    public static OffTimer getInstance() {
        return sInstance;
    }

    /**
     * 初期化<br>
     * Activity毎に起動して下さい。<br>
     * <br>
     * Activityごとの変化なし：何もしない<br>
     * ActivityがPreviewまたはPlay：保存されたオフタイマー時間で開始<br>
     * それ以外：オフタイマーキャンセル<br>
     *
     * @param activity 現在のActivity
     */
    public void initialize(Activity activity) {
        Logger.d("initialize " + activity);
        // The application context is taken once from the first non-null activity and then kept, so
        // the singleton holds no activity reference.
        if (mApplicationContext == null && activity != null) {
            mApplicationContext = activity.getApplicationContext();
        }
        // Without a context the stored minutes cannot be read, so nothing changes and
        // mActivityName stays as it was, letting a later call try again.
        if (mApplicationContext == null) {
            Logger.v("mApplicationContext == null");
            return;
        }
        // A null activity gives the empty name, which matches the initial mActivityName, so an
        // early call with null does nothing further.
        String activityName = "";
        if (activity != null) {
            activityName = activity.getClass().getName();
        }
        // Only a change of activity class acts; the same class again keeps the running countdown.
        // For example, preview → settings cancels the timer, and settings → play restarts it from
        // the full stored minutes.
        if (!activityName.equals(mActivityName)) {
            if (AppUtility.isPreviewActivity(activity) || AppUtility.isPlayActivity(activity)) {
                int time = LTSharedPreferences.getInstance().getOffTimer(mApplicationContext);
                startOffTimer(time);
            } else {
                cancelOffTimer();
            }
            // Moving to another activity class drops any pending stop-record dialog request.
            mIsReqShowDialog = false;
            mActivityName = activityName;
        }
    }

    /**
     * オフタイマー開始<br>
     * 入力時間後にアプリ終了となります。<br>
     *
     * @param time オフタイマー時間(分)
     */
    public void startOffTimer(final int time) {
        // Cancelling first keeps at most one scheduled expiry, so even a rejected negative time
        // still stops the current timer. A time of 0 schedules expiry at once.
        cancelOffTimer();
        // 値チェック
        if (time < 0) {
            Logger.w("Error startOffTimer. time is " + time);
            return;
        }
        if (mApplicationContext == null) {
            LoggerRTM.e("Error startOffTimer. mApplicationContext is null.");
            return;
        }

        Logger.d("startOffTimer. time is " + time);

        // The delay is minutes × 60 as a long, for example 30 → 1800 seconds. The scheduled task
        // only posts to handler, so the expiry logic runs on the handler's thread.
        scheduledFuture = offTimerScheduler
                .schedule(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The stored time is cleared before acting, so a later initialize
                                // on a preview or play activity reads the cleared value instead of
                                // restarting the same countdown.
                                clearOffTimer(mApplicationContext);

                                // Any of the three recording states counts as recording.
                                int recordingState = State.getState();
                                switch (recordingState) {
                                    case State.RECORDING:
                                    case State.STARTING_RECORD:
                                    case State.STOPPING_RECORD:
                                        boolean isReservationRecording = State
                                                .isReservationRecording();
                                        // A reservation recording does not hold up exit: the toast
                                        // and exit event follow just as when nothing is recording.
                                        if (isReservationRecording) {
                                            Logger.d("isReservationRecording = true ");
                                            Toaster.showLong(mApplicationContext,
                                                    R.string.toast_app_exit_offtimer);
                                            // アプリ終了
                                            EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
                                        } else {
                                            // The flag is set before looking for an activity, so
                                            // if none is running, notifyOnResumeActivity shows the
                                            // dialog when one resumes.
                                            mIsReqShowDialog = true;
                                            Activity runningActivity = AppUtility
                                                    .getRunningActivity();
                                            if (runningActivity != null) {
                                                showDialogStopRecord(runningActivity);
                                            } else {
                                                Logger.d("runningActivity = null ");
                                            }
                                        }
                                        break;
                                    default:
                                        Toaster.showLong(mApplicationContext,
                                                R.string.toast_app_exit_offtimer);
                                        // アプリ終了
                                        EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
                                        break;
                                }
                            }
                        });
                    }
                }, time * 60L, TimeUnit.SECONDS);
    }

    /**
     * オフタイマーキャンセル
     */
    public void cancelOffTimer() {
        // Logs the caller's location, taken from the stack frame just above this method.
        Logger.v("in: location="
                + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

        // The field is cleared before cancel(false), which stops a pending expiry from starting
        // but lets one already running finish.
        if (scheduledFuture != null) {
            ScheduledFuture<?> temp = scheduledFuture;
            scheduledFuture = null;
            temp.cancel(false);
        }
    }

    /**
     * オフタイマー消去
     *
     * @param context コンテキスト
     */
    public void clearOffTimer(Context context) {
        Logger.v("in: location="
                + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

        // Only the stored minutes are cleared; a countdown already scheduled is left to
        // cancelOffTimer.
        if (context != null) {
            LTSharedPreferences.getInstance().clearOffTimer(context);
        } else {
            Logger.v("context == null");
        }
    }

    public void notifyOnResumeActivity(Activity activity) {
        // Preview and play activities skip initialize here, so returning to them keeps the current
        // countdown. Other activities pass through initialize, which cancels the timer when the
        // class changed.
        if (!AppUtility.isPreviewActivity(activity) && !AppUtility.isPlayActivity(activity)) {
            initialize(activity);
        }

        // While a request is pending, the dialog is shown on every resume until StopRecordDialog
        // clears the flag by dismiss or cancel.
        if (!mIsReqShowDialog) {
            Logger.d("sIsReqShowDialog = false.");
            return;
        }

        showDialogStopRecord(activity);
    }

    private void showDialogStopRecord(Activity activity) {

        StopRecordDialog dialog = new StopRecordDialog();
        FragmentManager fragmentManager = activity.getFragmentManager();
        dialog.show(fragmentManager, "StationTV");
    }

    /**
     * Confirmation shown when the timer expires during a non-reservation recording. It reaches the
     * singleton through sInstance, so every way of closing it clears the pending request.
     */
    public static final class StopRecordDialog extends BasePauseFinishDialogFragment implements
            DialogInterface.OnClickListener {
        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.dlg_title_check)
                    .setMessage(R.string.label_info_stop_recording_offtimer_on)
                    .setPositiveButton(R.string.label_general_ok, this)
                    .setNegativeButton(R.string.label_general_cancel, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // OK asks the tuner service to stop the recording identified by
                // LTCurrentProgramManager and then publishes the exit event. Any other button only
                // closes the dialog, leaving the app running with the stored time already cleared.
                case DialogInterface.BUTTON_POSITIVE:
                    // 録画停止を要求する。
                    LTCurrentProgramManager programManager =
                            LTCurrentProgramManager.getInstance();
                    int programId = programManager.getRecordProgramId();
                    // True only when the segment state equals SEGMENT_TYPE_AUTO_CHANGE (0x01)
                    // exactly.
                    boolean isAutoChange = (State.getSegmentState() == IAppConst.SEGMENT_TYPE_AUTO_CHANGE);

                    Activity runningActivity =
                            AppUtility.getRunningActivity();
                    // The exit event is published even when no activity is available to send the
                    // stop request.
                    if (runningActivity != null) {
                        TunerServiceMessage.sendStopRecord(runningActivity, programId,
                                isAutoChange);
                    } else {
                        Logger.d("runningActivity = null ");
                    }
                    // アプリ終了
                    EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
                    break;
                default:
                    Logger.d("default");
                    break;
            }
            this.dismiss();
        }

        @Override
        public void dismiss() {
            // Clearing the flag here and in onCancel stops the dialog from reappearing on the next
            // resume.
            sInstance.mIsReqShowDialog = false;
            super.dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            sInstance.mIsReqShowDialog = false;
            super.onCancel(dialog);
        }
    }

}
