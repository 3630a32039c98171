/*
 * Moves the app into a background state when its activities stop being visible or the screen turns
 * off, and brings it back when an activity resumes. What happens in the background depends on the
 * recording state: manual recording keeps the tuner connected, reservation recording disconnects
 * it, and otherwise streaming stops, the tuner disconnects and activities may be closed. The
 * single instance registers broadcast receivers in open() and removes them in close(), sends
 * commands to the tuner service through a Messenger, and gets replies in handleMessage. Shared
 * boolean flags stop the background step from running twice and hold back disconnects or the
 * background step while a caller asks to wait. An app-exit request first asks the service for its
 * state and closes activities once the reply arrives.
 */
package jp.quavirel.px02.stationtv.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.RecordingInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.custom.USBDeviceManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.TunerManager;

/**
 * Implements HandleManager so the tuner-service reply handler built in the constructor can call
 * handleMessage. It also implements the activity lifecycle callbacks so it can react when the last
 * visible activity stops.
 */
public class BackgroundManager implements HandleManager, Application.ActivityLifecycleCallbacks {

    /**
     * App state codes returned by getAppState, sent as arg1 of SET_PREVIEW, and used to choose the
     * branch in backgroundExecuteAppState.
     */
    private static final int BACKGROUND_NORMAL = 0;
    private static final int BACKGROUND_RECORD = 1;
    private static final int BACKGROUND_RESERVATION = 2;

    /**
     * Fixed at true, so every ACTION_SCREEN_OFF broadcast runs the background step.
     */
    private static final boolean mEnableScreenOff = true;    // 画面OFF時にStateを停止

    /**
     * Created eagerly when the class loads, so the constructor reads DeviceInfo and builds the
     * Messenger at that moment.
     */
    private static final BackgroundManager mInstance = new BackgroundManager();
    /**
     * Null until open() is called. Several methods treat null as "app finished": they return
     * early, and isBackground returns true.
     */
    private Context mApplicationContext = null;
    /**
     * Its handler passes replies back to handleMessage. sendMessage puts it in replyTo on every
     * outgoing message, so NOTIFY_STOP_RECORD and GET_STATE replies arrive here.
     */
    private final Messenger mMessenger;
    private BroadcastReceiver mHomeReceiver = null;
    private CloseSystemDialogsReceiver mCloseSystemDialogsReceiver = null;
    private BroadcastReceiver mUserSwitchReceiver = null;
    /**
     * True once the background step has started. It makes backgroundExecute ignore repeated
     * broadcasts, and resume() only does its reconnect and notify work while it is set.
     */
    private boolean mIsHomeReceiver = false;
    /**
     * Set by sendDisconnectDevice and consumed by resume(), which reconnects the tuner when it
     * finds this true.
     */
    private boolean mIsDisconnectDevice = false;
    private boolean mIsScreenOff = false;
    private boolean mIsRecord = false;
    /**
     * While true, disconnectDevice records a pending request in mIsStackDisconnectDevice instead
     * of sending it. setWaitDisconnectDevice(false) sends the pending request.
     */
    private boolean mIsWaitDisconnectDevice = false;
    private boolean mIsStackDisconnectDevice = false;
    /**
     * Same wait/pending pair as for disconnect, but it holds back the whole background step.
     * setWaitHome(false) runs the step that was held back.
     */
    private boolean mIsWaitHome = false;
    private boolean mIsStackHome = false;
    /**
     * Set when an activity loses focus, so the next focus gain runs resume() once.
     * backgroundExecute clears it so a focus gain after going to background does not trigger that
     * resume.
     */
    private boolean mEnableFocus = false;
    private DeviceInfo mDeviceInfo;
    /**
     * One Bundle reused by the register, unregister and disconnect sends. Each sender clears it
     * first so keys from an earlier message are not carried over.
     */
    private final Bundle mBundle = new Bundle();
    private List<BackgroundManagerInterface> mNotifyBackgroundManagerCallbackList = new ArrayList<BackgroundManagerInterface>();
    private List<BackgroundSettingInterface> mBackgroundSettingCallbackList = new ArrayList<BackgroundSettingInterface>();
    /**
     * Set by receiveActionAppExit. A GET_STATE reply only leads to finishApp while this is true,
     * and NOTIFY_STOP_RECORD clears it.
     */
    private boolean mIsReceivedFinishApp = false;
    /**
     * When true, backgroundExecuteAppState returns before changing anything.
     */
    private boolean mIsBackGroundExecuteInhibited = false;

    /**
     * Set by the battery-optimization dialog's button task and read on the next call of
     * showIgnoringBatteryOptimizationsMessageDialog.
     */
    private static boolean sIsShownIgnoringBatteryOptimizationsMessageDialog = false;

    public interface BackgroundManagerInterface {
        void onBackgroundPause();
        void onBackgroundResume();
    }

    /**
     * Returns the eager instance. Callers must still call open() before it can reach the context
     * or receive broadcasts.
     */
    public static BackgroundManager getInstance() {
        return mInstance;
    }

    private BackgroundManager() {
        // Clears the callback list, which starts empty, and takes the device info once. That
        // device info then goes into every register, unregister and disconnect bundle.
        this.clearBackgroundManagerCallback();
        this.mDeviceInfo = LTDeviceConnectionManager.getInstance().getDeviceInfo();
        this.mMessenger = new Messenger(new TunerServiceManager.MessageHandler(this));
    }

    public void open(Context context) {
        // Prepares the instance for use: stores the application context, registers for service
        // notifications, resets the state flags and registers three broadcast receivers. A null
        // context returns at once and leaves everything untouched.
        Logger.d("open -S context[%1$s]" + this.getFlagLog(),context);

        if (context == null) {
            Logger.d("open context null");
            return;
        }
        // Keeps the application context rather than the caller's, so the receivers stay registered
        // after any single activity is destroyed.
        this.mApplicationContext = context.getApplicationContext();
        // Asks the service to send notifications to this instance, keyed by class name. If the
        // service Messenger is not available yet, sendMessage returns false and the request is
        // dropped.
        this.sendRegisterNotifyMessageReceiver(this.getClass().getName());

        // Clears the background, screen-off and disconnect flags. The wait-home, pending-home and
        // record flags are left as they are.
        this.mIsHomeReceiver = false;
        this.mIsScreenOff = false;
        this.mIsDisconnectDevice = false;
        this.mIsWaitDisconnectDevice = false;
        this.mIsStackDisconnectDevice = false;

        // Handles four system broadcasts. Screen-off starts the background step. Screen-on and
        // user-present retry a pending app exit.
        this.mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) == true) {
                    Logger.d("BroadcastReceiver ACTION_CLOSE_SYSTEM_DIALOGS" + BackgroundManager.this.getFlagLog());
                } else if (Intent.ACTION_SCREEN_OFF.equals(action) == true) {
                    Logger.d("BroadcastReceiver ACTION_SCREEN_OFF -S" + BackgroundManager.this.getFlagLog());

                    if (mEnableScreenOff) {
                        // If backgroundExecute returns false (background play on, background step
                        // held back, or screen-off flag set), SET_PREVIEW with the reservation
                        // code is sent, provided a screen activity exists.
                        BackgroundManager.this.mIsScreenOff = false;
                        if (BackgroundManager.this.backgroundExecute() == false) {
                            BackgroundManager.this.setBackgroundPreviewMode(BACKGROUND_RESERVATION);
                        }
                        Logger.d("BroadcastReceiver ACTION_SCREEN_OFF -E" + BackgroundManager.this.getFlagLog());
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action) == true) {
                    Logger.d("ACTION_SCREEN_ON");
                    // Screen-on also arrives when the device is not locked. A pending exit is only
                    // retried here when there is no keyguard; otherwise the retry waits for
                    // ACTION_USER_PRESENT.
                    if (BackgroundManager.this.mIsReceivedFinishApp &&
                        !BackgroundManager.this.isLockScreen(BackgroundManager.this.mApplicationContext)) {
                        // サービスにGET_STATEを送信
                        BackgroundManager.this.sendMessage(TunerServiceMessage.GET_STATE, 0, 0, null);
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // ロック解除時の処理
                    // ACTION_SCREEN_ONはロックされていない場合にも受け取るのでACTION_USER_PRESENTで対処
                    Logger.d("ACTION_USER_PRESENT");
                    if (BackgroundManager.this.mIsReceivedFinishApp) {
                        // サービスにGET_STATEを送信
                        BackgroundManager.this.sendMessage(TunerServiceMessage.GET_STATE, 0, 0, null);
                    }
                }
            }
        };
        // The same filter carries all four actions. ACTION_CLOSE_SYSTEM_DIALOGS is only logged by
        // this receiver and is acted on by the separate CloseSystemDialogsReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        this.mApplicationContext.registerReceiver(this.mHomeReceiver, intentFilter);

        // ホームボタンによる終了
        this.mCloseSystemDialogsReceiver = new CloseSystemDialogsReceiver();
        // A second receiver for the same action checks whether the home key was the reason and may
        // close the app.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.mApplicationContext.registerReceiver(this.mCloseSystemDialogsReceiver, filter);

        this.mUserSwitchReceiver = new UserSwitchReceiver();
        // When the device switches to another user, UserSwitchReceiver publishes the finish event.
        IntentFilter userSwitchReceiverfilter = new IntentFilter();
        userSwitchReceiverfilter.addAction(Intent.ACTION_USER_BACKGROUND);
        userSwitchReceiverfilter.addAction(Intent.ACTION_USER_FOREGROUND);
        this.mApplicationContext.registerReceiver(this.mUserSwitchReceiver, userSwitchReceiverfilter);

        Logger.d("open -E");
    }

    public void receiveActionAppExit() {
        // Marks the exit as pending and asks the service for its state. The GET_STATE reply
        // reaches finishApp with the service's data, which says whether recording is in progress.
        this.mIsReceivedFinishApp = true;

        // サービスにGET_STATEを送信
        boolean isSuccess = this.sendMessage(TunerServiceMessage.GET_STATE, 0, 0, null);
        // If the service cannot be reached, the app finishes straight away with null data, so the
        // recording check in finishApp is skipped.
        if (!isSuccess) {
            Logger.d("failed to send message to tuner");
            this.finishApp(null);
        }
    }

    /**
     * アプリ終了処理
     */
    private void finishApp(Bundle data) {
        // Closes the app after a GET_STATE reply. With non-null data it first checks for a
        // recording in progress and may show a stop-record screen instead, or wait. With null data
        // it goes straight to closing activities.
        if (data != null) {
            Context context = this.mApplicationContext;
            if (context == null) {
                // contextがnullの場合の対処
                Logger.d("context is null, so do nothing");
                // The pending-exit flag is cleared so a later GET_STATE reply does not retry.
                this.mIsReceivedFinishApp = false;
                return;
            }
            // The bundle arrives from the service, so it needs the app's class loader before the
            // RecordingInfo parcelable can be read from it.
            data.setClassLoader(context.getClassLoader());
            RecordingInfo recordingInfo = data.getParcelable(RecordingInfo.class.getSimpleName());
            if (recordingInfo != null) {
                // A stop-record dialog is only needed for manual recording, or when the setting
                // says a reservation recording must stop when the app ends.
                if (LTCurrentProgramManager.getInstance().getIsManualRecording()
                        || AppGeneralSetting.getInstance().isStopReservationRecordingIfApplicationIsTerminated()) {
                    // Returning here leaves mIsReceivedFinishApp true. The SCREEN_ON or
                    // USER_PRESENT broadcast later sends GET_STATE again, and this check is
                    // repeated.
                    if (isScreenOn() == false) {
                        Logger.d("now recording but screen off, so still do nothing");
                        return;
                    }
                    if (isLockScreen(this.mApplicationContext) == true) {
                        Logger.d("now recording but key lock, so still do nothing");
                        return;
                    }
                    Logger.d("now recording, so create ScreenActivity to show stop record dialog");
                    // 録画中の場合はScreenActivityを起動して、録画停止の確認ダイアログを表示
                    Intent intent = new Intent(this.mApplicationContext, ClassResolver.getType(new LTScreenActivity[0]));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT");
                    this.mApplicationContext.startActivity(intent);
                    this.mIsReceivedFinishApp = false;
                    return;
                }
                // A reservation recording that needs no confirmation falls through, and the app
                // closes while the service keeps recording.
                Logger.d("now reservation recording but not show dialog, so finish app");
                // 予約録画中はダイアログを表示せずアプリを終了する
            }
        }
        // Cleared before the activities close, so a later GET_STATE reply does not start the exit
        // a second time.
        this.mIsReceivedFinishApp = false;

        // Only one activity is closed directly, in this order: the screen activity, then the play
        // activity, then the first activity if it is the only boot activity. If none applies, a
        // finish event goes to all activities.
        LTScreenActivity screenActivity = AppUtility.getLTScreenActivity();
        if (screenActivity != null) {
            Logger.d("detect ScreenActivity");
            screenActivity.finish(true);
            return;
        }

        LTPlayActivity playActivity = AppUtility.getLTPlayActivity();
        if (playActivity != null) {
            Logger.d("detect PlayActivity");
            playActivity.finish(true);
            return;
        }

        // The first activity is only closed directly when it is the only activity in the boot
        // list. Otherwise it falls through to the broadcast event.
        if (AppUtility.BootActivityList.getCount() == 1) {
            LTFirstActivity firstActivity = AppUtility.getLTFirstActivity();
            if (firstActivity != null) {
                Logger.d("detect only FirstActivity");
                firstActivity.finish(true);
                return;
            }
        }
        Logger.d("finish all activity");

        EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
    }

    /**
     * スクリーンがONになっていればtrueを返す.
     * @return スクリーンのON/OFF状態
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public boolean isScreenOn() {
        // Returns false when there is no context or no PowerManager. finishApp then waits as if
        // the screen were off, and isInBackground treats the app as backgrounded.
        Context context = this.mApplicationContext;
        if (context == null) {
            Logger.d("Context is null, so return false");
            return false;
        }
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(powerManager == null) {
            Logger.d("Failed getSystemService, so return false");
            return false;
        }
        boolean isScreenOn;
        // isInteractive replaces the deprecated isScreenOn from API 20 on. Both report whether the
        // device is awake for user interaction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        Logger.d("isScreenOn=" + isScreenOn);
        return isScreenOn;
    }

    /**
     * キーロックされていればtrueを返す.
     * @return ロック状態
     */
    public boolean isLockScreen(Context context) {
        // A null argument falls back to the application context. If both are null the result is
        // false, meaning unlocked.
        if (context == null) {
            context = this.mApplicationContext;
        }
        if (context == null) {
            Logger.d("Context is null, so return false");
            return false;
        }
        KeyguardManager manager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, meaning the lock screen is showing.
        return manager.inKeyguardRestrictedInputMode();
    }

    public boolean backgroundExecute() {
        // Normal, non-forced entry used by the screen-off broadcast and by onActivityStopped.
        return this.backgroundExecute(false);
    }

    public boolean backgroundExecute(boolean forcibly) {
        // Starts the background step. It returns true when the step ran or had already started,
        // and false when it was skipped or held back; the caller then falls back to SET_PREVIEW
        // with the reservation code. The forced path skips the guards here, but
        // backgroundExecuteAppState still applies its own checks and may stop early.
        Logger.d("backgroundExecute -S " + this.getFlagLog());
        boolean ret = true;
        if (forcibly == true) {
            // 強制的に停止状態にする
            Logger.d("backgroundExecuteAppState forcibly");
            // Marks the step as started before running it, so broadcasts that arrive in the
            // meantime take the "already started" branch.
            this.mIsHomeReceiver = true;
            this.mEnableFocus = false;
            this.backgroundExecuteAppState();
        }
        // mHomeReceiverブロードキャスト受信毎に呼ばれるが、二重に呼ばれないようにする
        else if (this.mIsHomeReceiver == false) {
            Logger.v("!mIsHomeReceiver");
            // Set before the checks below. On the skip and hold-back paths it stays true until
            // resume() clears it, so later broadcasts return true without doing anything.
            this.mIsHomeReceiver = true;

            this.mEnableFocus = false;

            // Example: with background play enabled, isBackground() is true, so this returns false
            // and the caller only sends SET_PREVIEW.
            if (isBackground() == false && this.mIsScreenOff == false) {
                if (this.mIsWaitHome == false) {
                    Logger.v("before backgroundExecuteAppState()");
                    this.backgroundExecuteAppState();
                } else {
                    Logger.v("mIsWaitHome");
                    // The step is held back until setWaitHome(false), which runs
                    // backgroundExecuteAppState once the wait is over.
                    this.mIsStackHome = true;
                    ret = false;
                }
            } else {
                Logger.v("(isBackground() || mIsScreenOff) == true. isBackground(): " + isBackground() + ", mIsScreenOff: " + mIsScreenOff);
                ret = false;
            }
        } else {
            Logger.v("mIsHomeReceiver");
        }
        Logger.d("backgroundExecute ret=" + ret + " -E " + this.getFlagLog());
        return ret;
    }

    private boolean isInBackground() {
        // Never counts as background during a firmware update. A screen that is off always counts
        // as background. Otherwise it is background only when no activity is running.
        Logger.d("in");
        if (USBDeviceManager.isUpdatingFirmware()) {
            Logger.d("out: is Updating Firmware");
            return false;
        }
        if (!isScreenOn()) {
            Logger.d("out: screen is off, so return true");
            return true;
        }
        Activity runningActivity = AppUtility.getRunningActivity();
        if (runningActivity != null) {
            Logger.d(runningActivity + " is running, so return false");
            return false;
        }
        Logger.d("out: return true");
        return true;
    }

    public void backgroundExecuteAppState() {
        // Does the actual background change. It logs the live stop, sends the preview mode,
        // handles the tuner and audio by app state, then notifies the pause listeners.
        Logger.d("backgroundExecuteAppState-S");
        if (!isInBackground()) {
            Logger.d("backgroundExecuteAppState: not in Background");
            // Clears the started flag so the next broadcast or lifecycle stop can try again.
            // Otherwise the guard in backgroundExecute would block every later attempt.
            this.mIsHomeReceiver = false;
            return;
        }

        if (mIsBackGroundExecuteInhibited) {
            Logger.d("backgroundExecuteAppState: isBackGroundExecuteInhibited = true, Inhibited");
            // The started flag is cleared here too, so the step can run again once the block is
            // lifted.
            this.mIsHomeReceiver = false;
            return;
        }

        SendLogToEventHub.sendLiveStop(this.mApplicationContext);

        // Sends SET_PREVIEW with the record code when only activities that allow sleep mode
        // remain, or when a screen activity exists.
        this.setBackgroundPreviewMode(BACKGROUND_RECORD, AppUtility.isExistOnlyActivitiesPermitSleepMode());

        // 現在のAPP状態を取得[通常状態 or 録画中 or 予約待機中]
        int appState = getAppState();

        switch (appState) {
        case BACKGROUND_RECORD:
            Logger.d("BACKGROUND_RECORD: set mIsRecord before = " + this.mIsRecord + " after =true");
            // Remembered so that the later NOTIFY_STOP_RECORD disconnects the tuner that kept
            // recording in the background.
            this.mIsRecord = true;
            // 録画中はデバイスの接続を切断しない
            AudioOutputManager.getInstance().enableAudio(false, 32);
            break;
        case BACKGROUND_RESERVATION:
            Logger.d("BACKGROUND_RESERVATION:");
            // 予約待機中はデバイスを切断する
            AudioOutputManager.getInstance().enableAudio(false, 32);
            // Goes through disconnectDevice, so the disconnect is held back while a caller has
            // asked to wait.
            this.disconnectDevice();
            break;
        case BACKGROUND_NORMAL:
        default:
            Logger.d("BACKGROUND_NORMAL:");
            // 音声のストリーミングを停止
            AudioOutputManager.getInstance().stopAudioStreamingWithMessenger(this.mMessenger, AppUtility.isExistsPlayActivity());
            //Serviceの音声のストリーミングの再生を停止
            sendStopSreaming();
             this.disconnectDevice();
            // 起動中の画面を全て終了
            if (isBackground() == false) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Logger.d("<ActivityFinishEvent>");
                    EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
                }
              }
            break;
        }
        // Reached from every branch of the switch, so each completed background step notifies the
        // pause listeners exactly once.
        this.doNotifyBackgroundPause();
        Logger.d("backgroundExecuteAppState-E");
    }

    public void close() {
        // Cancels the service notifications and removes each receiver that open() registered. Each
        // field is set to null so a second close() skips it. The context itself is kept.
        Logger.d("close -S" + this.getFlagLog());
        this.sendUnregisterNotifyMessageReceiver(this.getClass().getName());
        if (this.mHomeReceiver != null) {
            this.mApplicationContext.unregisterReceiver(this.mHomeReceiver);
            this.mHomeReceiver = null;
        }

        if (this.mCloseSystemDialogsReceiver != null) {
            this.mApplicationContext.unregisterReceiver(this.mCloseSystemDialogsReceiver);
            this.mCloseSystemDialogsReceiver = null;
        }

        if (this.mUserSwitchReceiver != null) {
            this.mApplicationContext.unregisterReceiver(this.mUserSwitchReceiver);
            this.mUserSwitchReceiver = null;
        }

        Logger.d("close -E" + this.getFlagLog());
    }

    /**
     * 登録する
     * @param callback
     */
    public void register(BackgroundManagerInterface callback) {
        // Adds a pause/resume listener. Adding the same listener twice has no effect.
        Logger.d("register callback[%1$s]", callback);
        registerBackgroundManagerCallback(callback);
    }

    /**
     * 解除する
     * @param callback
     */
    public void unregister(BackgroundManagerInterface callback) {
        Logger.d("unregister callback[%1$s] -S", callback);
        unregisterBackgroundManagerCallback(callback);
        // Removing a listener also ends any disconnect wait, so a disconnect that was held back is
        // sent now, unless background play is on or open() was never called.
        this.setWaitDisconnectDevice(false);
        Logger.d("unregister -E");
    }

    /**
     * レジューム
     * @param activity
     */
    public void resume(final Activity activity) {
        Logger.d("resume activity[%1$s]-S" + this.getFlagLog(), activity);

        // While locked, it returns before any flag is cleared. The focus-based resume or a later
        // resume call handles the unlock.
        if(isLockScreen(activity) == true){
            Logger.d("now locking, so do nothing");
            return;
        }

        Logger.d("set mIsScreenOff before = " + this.mIsScreenOff + " after = false");
        // These three flags are cleared on every unlocked resume, even if the app never went to
        // background.
        this.mIsScreenOff = false;
        Logger.d("set mIsScreenOff = " + this.mIsScreenOff);

        Logger.d("set mIsRecord before = " + this.mIsRecord + " after = false");
        this.mIsRecord = false;

        Logger.d("set mIsStackDisconnectDevice before = " + this.mIsStackDisconnectDevice + " after = false");
        this.mIsStackDisconnectDevice = false;

        // Reconnecting, resetting the preview and notifying the listeners only happen when the
        // background step had started.
        if (this.mIsHomeReceiver == false) {
            return;
        }

        // With background play off and a screen or play activity present, the listeners are told
        // to disable the background setting. setWaitHome(false) enables it again.
        if (!isBackground() && (AppUtility.isExistsScreenActivity() || AppUtility.isExistsPlayActivity())) {
            doNotifyBackgroundSettingEnabled(false);
        }

        Logger.d("set mIsHomeReceiver before = " + this.mIsHomeReceiver + " after = false");
        this.mIsHomeReceiver = false;

        // The tuner was disconnected in the background, so a connection has to be restored.
        if (this.mIsDisconnectDevice == true) {
            Logger.d("set mIsDisconnectDevice before = " + this.mIsDisconnectDevice + " after = false");
            this.mIsDisconnectDevice = false;

            // Without a screen or play activity, this class reconnects itself using the last
            // source and segment types. If either was never set, it uses SD and fixed one-seg.
            if (AppUtility.isExistsScreenActivity() == false && AppUtility.isExistsPlayActivity() == false) {
                Logger.d("not exists screen or play");
                ControlInterface.SourceTypeT sourceType = TunerServiceMessage.getConnectSourceType();
                ControlInterface.SegmentTypeT segmentType = TunerServiceMessage.getConnectSegmentType();
                if (sourceType == null || segmentType == null) {
                    // 接続種別が未設定の場合は既定値で接続する
                    sourceType = ControlInterface.SourceTypeT.SD;
                    segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
                }
                // Passes true to unsetBackgroundPreviewMode when the first activity matches the
                // given conditions, so UNSET_PREVIEW is sent even without a screen activity.
                this.unsetBackgroundPreviewMode(AppUtility.isFoundActivityAppropriateForConditions(
                        ClassResolver.getType(new LTFirstActivity[0]), true, null, null, null));
                LTDeviceConnectionManager.getInstance().sendConnectDevice(activity, sourceType, segmentType, AssignType.TV_PREVIEW, AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
            } else {
                Logger.d("exists screen or play");
                // With a screen or play activity present, only the preview mode is reset here, and
                // no connect request is sent.
                this.unsetBackgroundPreviewMode();
            }
        } else {
            this.unsetBackgroundPreviewMode(AppUtility.isFoundActivityAppropriateForConditions(
                    ClassResolver.getType(new LTFirstActivity[0]), true, null, null, null));
        }

        // Called on every path that got past the started-flag check, after the reconnect or
        // preview reset.
        doNotifyBackgroundResume();

        Logger.d("resume -E" + this.getFlagLog());
    }

    /**
     * backgroundExecute() を抑止する。
     * @param isInhibited true: 抑止する。  false: 抑止しない
     */
    public void inhibitBackgroundExecute(boolean isInhibited) {
        // Read only by backgroundExecuteAppState. Setting it does not undo a background step that
        // has already run.
        mIsBackGroundExecuteInhibited = isInhibited;
    }

    /**
     * backgroundExecute() が抑止されているか
     * @return true: 抑止されている
     */
    public boolean isInhibitBackgroundExecute() {
        return mIsBackGroundExecuteInhibited;
    }

    private void setBackgroundPreviewMode(int appState) {
        // Without permission for sleep mode, SET_PREVIEW goes out only when a screen activity
        // exists.
        this.setBackgroundPreviewMode(appState, false);
    }

    private void setBackgroundPreviewMode(int appState, boolean permitSleepMode) {
        // Example: a screen-off while a screen activity is open sends SET_PREVIEW with arg1 equal
        // to the reservation code. With no screen activity and no permission, nothing is sent.
        if (permitSleepMode || AppUtility.isExistsScreenActivity()) {
            this.sendMessage(TunerServiceMessage.SET_PREVIEW, appState, 0, null);
        }
    }

    private void unsetBackgroundPreviewMode() {
        this.unsetBackgroundPreviewMode(false);
    }
    /**
     * Sends UNSET_PREVIEW when forced or when a screen activity exists. Otherwise it sends
     * INITIALIZE_PREVIEW if a play activity exists, and nothing if neither exists.
     */
    private void unsetBackgroundPreviewMode(boolean appropriate) {
        if (appropriate || AppUtility.isExistsScreenActivity()) {
            this.sendMessage(TunerServiceMessage.UNSET_PREVIEW, 0, 0, null);
        } else if (AppUtility.isExistsPlayActivity()) {
            this.sendMessage(TunerServiceMessage.INITIALIZE_PREVIEW, 0, 0, null);
        }
    }

    /**
     * フォーカス変化時のレジューム
     * @param activity
     * @param hasFocus
     */
    public void resume(final Activity activity, boolean hasFocus) {
        // Losing focus arms mEnableFocus. The next focus gain runs resume(activity) once and
        // disarms it, so repeated focus gains do not resume again.
        Logger.d("resume activity[%1$s] focus[%2$s]-S" + this.getFlagLog(), activity, hasFocus);

        if (hasFocus == true) {
            if (this.mEnableFocus == true) {
                this.resume(activity);
                Logger.d("set mEnableFocus before = " + this.mEnableFocus + " after = false");
                this.mEnableFocus = false;
            }
        } else {
            Logger.d("set mEnableFocus before = " + this.mEnableFocus + " after = true");
            this.mEnableFocus = true;
        }
        Logger.d("resume -E" + this.getFlagLog());
    }

    /**
     * Message受信
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // Handles replies and notifications from the tuner service that arrive through mMessenger.
        // Any message type other than the two below is ignored.
        Logger.d("handleMessage msg[%1$s]", msg);

        if (msg == null) {
            Logger.w("handleMessage msg null");
            return;
        }

        switch (msg.what) {
        // When a recording stops, any pending app exit is cancelled. If the recording had kept the
        // tuner connected in the background, the tuner is now disconnected.
        case TunerServiceMessage.NOTIFY_STOP_RECORD:
            // NOTIFY_STOP_RECORD
            Logger.d("NOTIFY_STOP_RECORD -S");
            this.mIsReceivedFinishApp = false;

            if (this.mIsRecord == true) {
                Logger.d("set mIsRecord before = " + this.mIsRecord + " after = false");
                this.mIsRecord = false;
                // 録画していたチューナーを切断する
                this.sendDisconnectDevice(AssignType.TV_PREVIEW);
            }
            Logger.d("NOTIFY_STOP_RECORD -E");
            break;
        // Reply to the GET_STATE sent by receiveActionAppExit or by the screen broadcasts. The
        // reply data goes to finishApp only while an exit is pending.
        case TunerServiceMessage.GET_STATE:
            // GET_STATE
            Logger.d("GET_STATE: finish app flag=" + this.mIsReceivedFinishApp);
            // アプリ終了
            if (this.mIsReceivedFinishApp) {
                finishApp(msg.getData());
            }
            break;
        default:
            // その他のメッセージは無視する
            break;
        }
    }

    /**
     * コールバックの登録.
     * @param callback
     */
    private void registerBackgroundManagerCallback(BackgroundManagerInterface callback) {
        // Ignores duplicates, so each listener is called at most once per notification.
        Logger.d("registerBackgroundManagerCallback callback[%1$s]", callback);
        if (this.mNotifyBackgroundManagerCallbackList.contains(callback) == false) {
            this.mNotifyBackgroundManagerCallbackList.add(callback);
        }
    }

    /**
     * コールバックの解除.
     * @param callback
     */
    private void unregisterBackgroundManagerCallback(BackgroundManagerInterface callback) {
        Logger.d("unregisterBackgroundManagerCallback callback[%1$s]", callback);
        // Removing a listener that is not in the list has no effect.
        this.mNotifyBackgroundManagerCallbackList.remove(callback);
    }

    /**
     * コールバックの全クリア.(初期化する際に呼び出す)
     */
    private void clearBackgroundManagerCallback() {
        Logger.d("clearBackgroundManagerCallback");
        // Called only from the constructor, where the list is still empty.
        this.mNotifyBackgroundManagerCallbackList.clear();
    }

    /**
     * コールバックするメソッド
     */
    private void doNotifyBackgroundPause() {
        // Calls each listener in the order it was registered, holding the list's monitor. Null
        // entries are skipped.
        synchronized (this.mNotifyBackgroundManagerCallbackList) {
            Logger.d("doNotifyBackgroundPause mNotifyBackgroundManagerCallbackList = " + this.mNotifyBackgroundManagerCallbackList);
            for (BackgroundManagerInterface callback : this.mNotifyBackgroundManagerCallbackList) {
                if (callback != null) {
                    Logger.d("callback.onBackgroundPause() -S callback = " + callback);
                    callback.onBackgroundPause();
                    Logger.d("callback.onBackgroundPause() -E callback = " + callback);
                }
            }
        }
    }

    /**
     * コールバックするメソッド
     */
    private void doNotifyBackgroundResume() {
        // Same iteration as the pause notification. Called once at the end of a resume() that got
        // past the started-flag check.
        synchronized (this.mNotifyBackgroundManagerCallbackList) {
            Logger.d("doNotifyBackgroundResume mNotifyBackgroundManagerCallbackList = " + this.mNotifyBackgroundManagerCallbackList);
            for (BackgroundManagerInterface callback : this.mNotifyBackgroundManagerCallbackList) {
                if (callback != null) {
                    Logger.d("callback.onBackgroundResume() -S callback = " + callback);
                    callback.onBackgroundResume();
                    Logger.d("callback.onBackgroundResume() -E callback = " + callback);
                }
            }
        }
    }

    public boolean isConnectDevice(EnumSet<TunerStateManager.TunerState> tunerState, EnumSet<AssignType> assignType, int connectCount) {
        // Decides whether a connection remains after leaving out the SH_SERVICE assignment and one
        // reservation-recording connection. Example: connectCount 2 with SH_SERVICE and
        // RESERVATION_RECORD gives 2-1-1=0, so the result is false. connectCount 1 with neither
        // gives true.
        Logger.d("isConnectDevice tunerState[%1$s] assignType[%2$s] connectCount[%3$s]", tunerState, assignType, connectCount);
        int count = connectCount;
        // SH_SERVICEの接続は数に含めない
        if (assignType.contains(AssignType.SH_SERVICE)) {
            count--;
        }
        // 予約録画関連の状態の場合は1つ減らす
        if (tunerState.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP) || tunerState.contains(TunerStateManager.TunerState.RESERVATION_RECORD) || tunerState.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)) {
            // Subtracts at most one, even when several reservation states are present at once.
            count--;
        }
        boolean result = false;
        if (count > 0) {
            result = true;
        }
        Logger.d("isConnectDevice result[%1$s]", result);
        return result;
    }

    /**
     * 待機中か、録画中かの状態を取得する
     * @return 状態
     */
    private int getAppState() {
        // Manual recording is checked first, so it wins when a reservation recording is also
        // running. With neither, the result is BACKGROUND_NORMAL.
        Logger.d("getAppState -S");

        int result = BACKGROUND_NORMAL;

        if (LTCurrentProgramManager.getInstance().getIsManualRecording()) {
            // 手動録画中
            result = BACKGROUND_RECORD;
        } else if (State.isRecording()) {
            // 予約録画中
            result = BACKGROUND_RESERVATION;
        }

        Logger.d("getAppState result[%1$s] -E", result);
        return result;
    }

    /**
     * メッセージ送信
     * @param tunerMessage
     * @param arg1
     * @param arg2
     * @param bundle
     */
    private boolean sendMessage(int tunerMessage, int arg1, int arg2, Bundle bundle) {
        // Returns false without sending when the service Messenger is not available. Otherwise it
        // returns the result of the retrying send.
        Logger.d(">> send tunerMessage[%1$s] arg1[%2$s] arg2[%3$s] data[%4$s]", tunerMessage, arg1, arg2, bundle);

        // Message.obtain takes a message from the pool with the given what, arg1 and arg2. The
        // target is null because the message is sent through a Messenger.
        Message msg = Message.obtain(null, tunerMessage, arg1, arg2);
        Messenger sm = TunerServiceManager.getInstance().getServiceManager();
        if (sm == null) {
            Logger.d("Send Message messenger null");
            return false;
        }

        if (bundle != null) {
            msg.setData(bundle);
        }

        // 応答はmMessengerで受け取る
        msg.replyTo = this.mMessenger;
        // The text description of the message is logged before sending.
        String msg_str = TunerManager.getSendMessageText(msg);
       Logger.i(new Throwable(), 3, 6, "%1$s", msg_str);
        return TunerServiceManager.sendMessageRetryable(sm, msg);

    }

    /**
     * NOTIFY送信を登録する
     * @param className
     */
    private boolean sendRegisterNotifyMessageReceiver(String className) {
        // Registration carries the device info and the class name, which serve as the key the
        // service uses for this receiver.
        this.mBundle.clear();
        this.mBundle.putParcelable(DeviceInfo.class.getSimpleName(), this.mDeviceInfo);
        this.mBundle.putString("className", className);
        Logger.d("register key =" + className);
        return this.sendMessage(TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER, 0, 0, this.mBundle);
    }

    /**
     * NOTIFY送信を解除する
     * @param className
     */
    private boolean sendUnregisterNotifyMessageReceiver(String className) {
        // Uses the same keys as the registration, so the service can match the entry and remove
        // it.
        this.mBundle.clear();
        this.mBundle.putParcelable(DeviceInfo.class.getSimpleName(), this.mDeviceInfo);
        this.mBundle.putString("className", className);
        Logger.d("unregister key =" + className);
        return this.sendMessage(TunerServiceMessage.UNREGISTER_NOTIFY_MESSAGE_RECEIVER, 0, 0, this.mBundle);
    }

    /**
     * 切断
     * @param assignType
     */
    private boolean sendDisconnectDevice(AssignType assignType) {
        // Sets mIsDisconnectDevice before sending, so resume() tries to reconnect even if the
        // sends fail.
        Logger.d("-S");
        Logger.d("set mIsDisconnectDevice before = " + this.mIsDisconnectDevice + " after = true");
        this.mIsDisconnectDevice = true;

        // バックグランドへ退避するので音声フォーカスは開放する
        AudioOutputManager.getInstance().disableAudioFocus();
        this.mBundle.clear();
        this.mBundle.putParcelable(DeviceInfo.class.getSimpleName(), this.mDeviceInfo);
        this.mBundle.putParcelable(AssignType.class.getSimpleName(), assignType);
        // Tells the service whether background play is enabled, read at the time of sending.
        this.mBundle.putBoolean("Background", this.isBackground());
        // Sends one DISCONNECT_DEVICE for each connected device the connection manager counts, for
        // example two messages for a count of 2. Only the last send's result is returned, and a
        // count of 0 sends nothing and returns false.
        int connectDeviceCount = LTDeviceConnectionManager.getInstance().getConnectDeviceCount();
        boolean result = false;
        for (int count = 0; count < connectDeviceCount; count++) {
            result = this.sendMessage(TunerServiceMessage.DISCONNECT_DEVICE, 0, 0,
                    this.mBundle);
        }
        // The count is reset even when nothing was sent.
        LTDeviceConnectionManager.getInstance().resetConnectDeviceCount();
        Logger.d("-E");
        return result;
    }

    private boolean sendStopSreaming(){
        // Tells the service to stop its audio stream. Used only on the normal background path,
        // before the tuner disconnects.
        Logger.d("-S");
        boolean result = this.sendMessage(TunerServiceMessage.STOP_STREAMING, 0, 0, null);
        Logger.d("-E");
        return result;
    }

    /**
     * バックグランド遷移で切断機能
     */
    private void disconnectDevice() {
        // While a caller has asked to wait, the disconnect is only recorded; otherwise it is sent
        // now.
        Logger.d("disconnectDevice-S" + this.getFlagLog());
        if (this.mIsWaitDisconnectDevice) {
            Logger.d("set mIsStackDisconnectDevice before = " + this.mIsStackDisconnectDevice + " after = true");
            this.mIsStackDisconnectDevice = true;
        } else {
            this.sendDisconnectDevice(AssignType.TV_PREVIEW);
        }

        Logger.d("disconnectDevice-E" + this.getFlagLog());
    }

    /**
     * バックグランド遷移の切断を待機する
     * @param flag : switch
     */
    public void setWaitDisconnectDevice(boolean flag) {
        // Setting false ends the wait and sends any disconnect that was held back. Both steps are
        // skipped when open() was never called or background play is on, and then the flag is left
        // unchanged.
        Logger.d("setWaitDisconnectDevice flag[%1$s] -S" + getFlagLog(), flag);
        // アプリ終了後(Contextはnullになっている)に呼ばれた場合、以降の処理は行なわない。
        if (this.mApplicationContext == null) {
            return;
        }
        // With background play on, a held-back disconnect stays pending until resume() clears it.
        if (isBackground() == true) {
            return;
        }
        Logger.d("set mIsWaitDisconnectDevice before = " + this.mIsWaitDisconnectDevice + " after = " + flag);
        this.mIsWaitDisconnectDevice = flag;
        // 保留中の切断があれば実行する
        if (this.mIsStackDisconnectDevice && flag == false) {
            Logger.d("set mIsStackDisconnectDevice before = " + this.mIsStackDisconnectDevice + " after = false");
            this.mIsStackDisconnectDevice = false;
            this.sendDisconnectDevice(AssignType.TV_PREVIEW);
        }
        Logger.d("setWaitDisconnectDevice -E" + this.getFlagLog());
    }

    /**
     * バックグランド遷移のHOMEボタンの待機する
     * @param flag : switch
     */
    public void setWaitHome(boolean flag) {
        // Setting false ends the hold on the background step, runs the step if one was held back,
        // and re-enables the background setting for its listeners.
        Logger.d("setWaitHome flag[%1$s] -S" + getFlagLog(), flag);

        // アプリ終了後(Contextはnullになっている)に呼ばれた場合、以降の処理は行なわない。
        if (this.mApplicationContext == null) {
            // The null-context branch logs isBackground(), which is always true here because the
            // context is null.
            Logger.v("isBackground: " + isBackground());
            return;
        }

        if (isBackground() == true) {
            Logger.v("isBackground: " + isBackground());
            return;
        }

        Logger.d("set mIsWaitHome before = " + this.mIsWaitHome + " after = " + flag);
        this.mIsWaitHome = flag;
        // 保留中のバックグラウンド処理があれば実行する
        if (this.mIsStackHome && flag == false) {
            Logger.d("set mIsStackHome before = " + this.mIsStackHome + " after = false");
            this.mIsStackHome = false;
            this.backgroundExecuteAppState();
        }

        // Re-enabled every time the wait ends, even when no background step was held back.
        if( flag == false ){
            doNotifyBackgroundSettingEnabled(true);
        }

        Logger.d("setWaitHome -E" + this.getFlagLog());
    }

    /**
     * バックグランド設定を取得する
     */
    public boolean isBackground() {
        // With no context it reports true. That makes backgroundExecute skip the step and makes
        // setWaitHome and setWaitDisconnectDevice return early.
        Context context = this.mApplicationContext;
        if (context == null) {
            Logger.d("isBackground mApplicationContext null");
            return true;
        }
        // Reads the user's background sound preference and falls back to the app's configured
        // default when it was never set.
        boolean result = DefaultSharedPreferences.getBool(context, "background_sound_setting_key", AppGeneralSetting.getInstance().getDefaultBackgroundPlay());
        Logger.d("isBackground result[%1$s]", result);
        return result;
    }

    /**
     * Builds a one-line dump of every state flag for the debug logs. It has no effect on
     * behaviour.
     */
    private String getFlagLog() {
        StringBuilder builder = new StringBuilder();
        builder.append(" mEnableScreenOff = ");
        builder.append(mEnableScreenOff);
        builder.append(" mIsHomeReceiver = ");
        builder.append(this.mIsHomeReceiver);
        builder.append(" mIsDisconnectDevice = ");
        builder.append(this.mIsDisconnectDevice);
        builder.append(" mIsScreenOff = ");
        builder.append(this.mIsScreenOff);
        builder.append(" mIsRecord = ");
        builder.append(this.mIsRecord);
        builder.append(" mIsWaitDisconnectDevice = ");
        builder.append(this.mIsWaitDisconnectDevice);
        builder.append(" mIsStackDisconnectDevice = ");
        builder.append(this.mIsStackDisconnectDevice);
        builder.append(" mIsWaitHome = ");
        builder.append(this.mIsWaitHome);
        builder.append(" mIsStackHome = ");
        builder.append(this.mIsStackHome);
        builder.append(" mEnableFocus = ");
        builder.append(this.mEnableFocus);

        return builder.toString();
    }

    public interface BackgroundSettingInterface {
        void onBackgroundSettingEnabled(boolean enable);
    }

    /**
     * Notifies the setting listeners in the order they were added, skipping nulls. Calls come from
     * resume(), with false, and from setWaitHome(false), with true.
     */
    private void doNotifyBackgroundSettingEnabled(boolean enable) {
        for (BackgroundSettingInterface callback : mBackgroundSettingCallbackList) {
                if (callback != null) {
                    callback.onBackgroundSettingEnabled(enable);
                }
        }
    }

    /**
     * A listener already in the list is only logged, so it is not notified twice.
     */
    public void registerSettingCallback(BackgroundSettingInterface callback) {
        if( mBackgroundSettingCallbackList.contains(callback) ){
            Logger.d( "contains=" + callback );
        } else {
            mBackgroundSettingCallbackList.add(callback);
            Logger.d( "add=" + callback );
        }
    }

    public void unregisterSettingCallback(BackgroundSettingInterface callback) {
        // Removing a listener that is absent has no effect beyond the log line.
        mBackgroundSettingCallbackList.remove(callback);
        Logger.d( "remove=" + callback );
    }

    // スマートフォン省エネ設定に関するダイアログ
    @TargetApi(23)
    public static final boolean showIgnoringBatteryOptimizationsMessageDialog(final Activity activity) {
        // Returns true when the caller may go on: before API 23, with no activity, with no message
        // or button text, with no PowerManager, or when the app is already exempt. Returns false
        // when it shows the dialog or closes the app.
        Logger.v("in");
        try {
            if (Build.VERSION.SDK_INT < 23) {
                Logger.v("out: true. message is not necessary.");
                return true;
            }
            if (activity == null) {
                Logger.e("out: true. activity == null");
                return true;
            }

            String title = AppGeneralSetting.getInstance().getIgnoringBatteryOptimizationsTitle(activity);
            String message = AppGeneralSetting.getInstance().getIgnoringBatteryOptimizationsMessage(activity);
            if (message == null || message.length() <= 0) {
                Logger.v("out: true. message is not found.");
                return true;
            }

            String buttonText = AppGeneralSetting.getInstance().getIgnoringBatteryOptimizationsButtonText(activity);
            if (buttonText == null || buttonText.length() <= 0) {
                Logger.v("out: true. buttonText is not found.");
                return true;
            }
            final android.os.PowerManager powerManager = (android.os.PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                Logger.e("out: true. powerManager == null");
                return true;
            }

            // An app exempt from battery optimization never needs the dialog, so the flag is never
            // read on this path.
            if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                Logger.v("out: true. isIgnoringBatteryOptimizations");
                return true;
            }
            // The flag is set by the dialog's button task after the system settings screen is
            // opened. If a later call finds the app still not exempt, this activity and every
            // other one are closed. The finally block clears the flag on every return.
            if (sIsShownIgnoringBatteryOptimizationsMessageDialog) {
                Logger.v("out: false. not agree to dialog.");
                activity.finish();
                // アプリ終了
                EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
                return false;
            } else {

                Runnable positiveTask;
                // The same task handles both the positive and the negative choice, so either way
                // the system's exemption request screen opens.
                Runnable negativeTask = positiveTask = new Runnable() {
                    @Override
                    @TargetApi(23)
                    public void run() {
                        Logger.v("positiveTask");
                        if (Build.VERSION.SDK_INT < 23) {
                            Logger.v("message is not necessary.");
                            return;
                        }
                        // Opens the system screen that asks the user to exempt this package from
                        // battery optimization. The data URI names the package.
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);

                        // 今後ダイアログは表示しない。
                        sIsShownIgnoringBatteryOptimizationsMessageDialog = true;
                    }
                };

                LTDialogUtility.showOneButtonDialog(activity, message, title, buttonText, positiveTask, negativeTask, true);
                Logger.v("out: false. show dialog.");
                return false;
            }
        } finally {
            sIsShownIgnoringBatteryOptimizationsMessageDialog = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 省電力ミュートを解除する
        BatteryInfoReceiver.BatteryInfoManager.getInstance().setPowerSaveMute(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The first activity is skipped, so the battery-optimization dialog never appears over it.
        if (activity instanceof LTFirstActivity) {
            return;
        }
        // Only activities derived from the three base classes are checked. The result is only
        // logged and does not change what happens next.
        if (activity instanceof BaseActivity ||
            activity instanceof BaseListActivity ||
            activity instanceof BasePreferenceActivity) {
            if (BackgroundManager.showIgnoringBatteryOptimizationsMessageDialog(activity) == false) {
                Logger.v("!isContinue");
                return;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 表示中の画面がなくなった場合
        if (AppUtility.getVisibleActivity().size() == 0) {
            // Asks the next resume to check for music playing while TV is being watched.
            AppUtility.setCheckPlayingMusicWhileWatchingTVOnResume(true);
            // Same fallback as the screen-off broadcast. If the background step does not run,
            // SET_PREVIEW with the reservation code is sent when a screen activity exists.
            if (!this.backgroundExecute()) {
                this.setBackgroundPreviewMode(BACKGROUND_RESERVATION);
            }

            // The screen and play activities are both told that every activity has stopped,
            // whether or not the background step ran.
            LTScreenActivity screenActivity = AppUtility.getLTScreenActivity();
            if (screenActivity != null) {
                screenActivity.notifyAllAcitivityStopped();
            }
            LTPlayActivity playActivity = AppUtility.getLTPlayActivity();
            if (playActivity != null) {
                playActivity.notifyAllAcitivityStopped();
            }
            // Mutes for power saving, the reverse of the unmute in onActivityStarted.
            BatteryInfoReceiver.BatteryInfoManager.getInstance().setPowerSaveMute(activity, true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Closes every activity when the home key is pressed and the top task belongs to neither of
     * the app's two packages. Does nothing unless the exit-on-stop setting is enabled.
     */
    private final static class CloseSystemDialogsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(IntentHelper.dump(intent));

            if( AppGeneralSetting.getInstance().getEnableAppExitOnStop() == false ){
                return;
            }

            if (intent == null){
                Logger.v("intent == null");
                return;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                Logger.v("extras == null");
                return;
            }

            // The system sets the "reason" extra on this broadcast. Any reason other than
            // "homekey", such as the recent-apps key, is ignored.
            String reason = extras.getString("reason");
            if (reason == null) {
                Logger.v("reason == null");
                return;
            }

            // ホームボタンのみ対応
            if(reason.equals("homekey") == false ) {
                Logger.v("reason=" + reason);
                return;
            }
            Logger.v("reason=" + reason);
            List<ActivityManager.RunningTaskInfo> runningTaskList = null;
            String topActivityName = "";
            // Only the first task in the returned list is used. If there is no ActivityManager,
            // the top name stays empty.
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                if(mActivityManager != null){
                    runningTaskList = mActivityManager.getRunningTasks(5);
                    if(runningTaskList != null){
                        topActivityName = runningTaskList.get(0).topActivity.getShortClassName();
                        Logger.d("BackgroundManeger topActivity = " + topActivityName);
                    }
                }
            // indexOf(...) != 0 means the name does not start with that package prefix. Example: a
            // launcher class, or the empty default name, gives -1 for both, so the finish event is
            // published.
            if ((topActivityName.indexOf("jp.quavirel.px02.stationtv.localtuner") != 0) && (topActivityName.indexOf(
                    "jp.quavirel.px02.stationtv.common") != 0)) {
                EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
                Logger.v("ActivityFinishEvent");
            }


        }

    }

    /**
     * Publishes the finish event when the device switches away from the current user.
     * ACTION_USER_FOREGROUND is received but ignored.
     */
    private static final class UserSwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(IntentHelper.dump(intent));

            if (intent == null) {
                Logger.v("intent == null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Logger.v("action == null");
                return;
            }
            if (action.equals(Intent.ACTION_USER_BACKGROUND)) {
                EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
                Logger.v("ActivityFinishEvent");
            }
        }

    }
}
