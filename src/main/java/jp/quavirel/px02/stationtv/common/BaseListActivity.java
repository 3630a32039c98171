/*
 * Base list screen that connects each activity to the app-wide event bus, tuner service, SD card
 * monitor and background, audio and lifecycle managers. onCreate subscribes three UI-thread event
 * handlers and the SD callback, then binds the tuner service and registers with the managers;
 * onDestroy and finish undo this in reverse. The start/stop/resume/pause callbacks record
 * visibility and running state in a lifecycle manager first, then skip further work while the app
 * is restarting. Reservation starts reach this class as an event or as activity results 301/302,
 * and they finish non-preview screens or launch LTScreenActivity. Key and touch input is swallowed
 * while keys are disabled.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Fragment;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivitySettingFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.ReservationSelectChannelEvent;
import jp.quavirel.px02.stationtv.common.events.ReservationStartEvent;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.BuildMode;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.ViewHelper;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public abstract class BaseListActivity extends ListActivity implements BackgroundManager.BackgroundManagerInterface, HandleManager, IActivityLifecycleManager {
    public static final String TAG = "StationTV";
    public static final String INTENT_NAME_ACTIVITY = "intent_name_activity";

    /**
     * Filled in onCreate from the INTENT_NAME_ACTIVITY extra, so it becomes null when the
     * launching intent lacks that extra.
     */
    private String prevActivityName_;

    private boolean mIsBackKeyDown = false; //戻るキーが押されているか否か

    /**
     * Set by the first back-key ACTION_DOWN with repeat count 0 and cleared on the next ACTION_UP.
     * Together with mIsBackKeyDown it decides whether isBackKeyPressed reports a completed press.
     */
    private boolean mIsShortPress = false;
    
    /**
     * While true, dispatchTouchEvent and dispatchKeyEvent consume every event without passing it
     * to views.
     */
    protected boolean mKeyDisable = false;
    
    /**
     * True only between onCreate and onDestroy. onSdRemoved clears it on first use, so SD removal
     * is handled at most once per creation.
     */
    private boolean isThisActivityOnDestroy_;
    /**
     * A subclass must set this before super.onCreate runs. Then onCreate only calls super and
     * finishes, and onDestroy only calls super, so no subscriptions or registrations are made or
     * removed.
     */
    protected boolean mIsNoProcessForCreateAndDestroy = false;
    
    public BaseListActivity() {
        super();

        prevActivityName_ = "";

        mIsBackKeyDown = false;
        mIsShortPress = false;

        isThisActivityOnDestroy_ = false;
    }

    /**
     * Any published ActivityFinishEvent closes every created instance, because each one subscribes
     * this handler in onCreate.
     */
    private final EventBase.IEventHandler<Void> mActivityFinishEventHandler = new EventBase.IEventHandler<Void>() {
        @Override
        public final void handle(final Void args) {
            finish();
        }
    };

    /**
     * Closes every subscribed screen except those that AppUtility classifies as setting screens.
     */
    private final EventBase.IEventHandler<Void> mActivitySettingFinishEventHandler = new EventBase.IEventHandler<Void>() {
        @Override
        public final void handle(final Void args) {
            if (!AppUtility.isSettingActivity(BaseListActivity.this)) {
                finish();
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy. Insertion is ignored, and removal or eject
     * only matters while playback from SD storage is active.
     */
    private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {
        @Override
        public void onSdInserted() {
        }

        @Override
        public void onSdRemoved() {
            Logger.v("onSdRemoved" + SdStatusManager.getInstance(App.getInstance()).getState());
            if(BaseListActivity.this.isThisActivityOnDestroy_){
                BaseListActivity.this.isThisActivityOnDestroy_ = false;
                Logger.v("STOP_STREAMING for Sd UnMount;");

                // 再生中の場合にはNG
                if (State.isPlay() && (State.getStorageType() == State.STORAGE_SD)){
                    Logger.v("is play.");
                    // Hook for subclasses; the base sdUnmount does nothing.
                    sdUnmount();
                }
            }
        }

        @Override
        public boolean onSdEject() {
            // Shows the toast and returns true only while SD playback is in a state other than
            // FINISHED_PLAY; otherwise it returns false with no side effect.
            if (State.isPlay() && (State.getStorageType() == State.STORAGE_SD) && (State.getState() != State.FINISHED_PLAY)) {
                Toaster.showLong(getApplicationContext(), R.string.toast_error_sd_unmount_playing);
                return true;
            } else {
                return false;
            }
        }
    };

    public void sdUnmount() {
        // サブクラスにてオーバーライドされる
    }

    /**
     * Runs on the UI thread for each ReservationStartEvent. A recording reservation closes every
     * screen except the preview. A watch reservation branches on the preview result value carried
     * in the start info.
     */
    private final EventBase.IEventHandler<ReservationStartInfo> mReservationStartEventHandler = new EventBase.IEventHandler<ReservationStartInfo>() {
        @Override
        public final void handle(final ReservationStartInfo args) {

            Logger.d("call: " + BaseListActivity.this);
            final IReservationConstant.ReservationType reservationKind = args.getReservationKind();

            if (reservationKind == IReservationConstant.ReservationType.RECORDING) {
                // 録画予約開始時
                // プレビュー画面表示中以外の場合、実行中のActivityを終了させる
                if (!AppUtility.isCurrentPreviewActivity(BaseListActivity.this)) {
                    // プレビュー画面以外の画面を終了させる
                    finish();
                }
            } else if (reservationKind == IReservationConstant.ReservationType.WATCH) {
                // 視聴予約時
                // PreviewResultにより処理を分岐する
                final int previewResult = args.getPreviewResult();
                // With result 1 only the preview screen acts: it finishes unless it is also the
                // screen activity, then republishes the same info as
                // ReservationSelectChannelEvent.
                if (previewResult == 1) {
                    if (AppUtility.isCurrentPreviewActivity(BaseListActivity.this)) {
                        if (!AppUtility.isCurrentScreenActivity(BaseListActivity.this)) {
                            finish();
                        }

                        // 視聴ステーションを選択させる
                        EventAggregator.getEvent(new ReservationSelectChannelEvent[0]).publish(args);
                    }
                } else if (previewResult == 3) {

                    // With result 3 a non-preview screen clears the tuner service binding and
                    // finishes. finish does not end this method, so the root check below still
                    // runs for it.
                    if (!AppUtility.isCurrentPreviewActivity(BaseListActivity.this)) {
                        TunerServiceManager.getInstance().doBindServiceClear();
                        // プレビュー画面以外の画面を終了させる
                        finish();

                    }
                    // The root activity relaunches LTScreenActivity with the start info. CLEAR_TOP
                    // removes activities above an existing instance, and MAIN/LAUNCHER makes the
                    // intent match a launcher start.
                    if(AppUtility.isCurrentFirstActivity(BaseListActivity.this)){
                        // 本アクティビティがRootアクティビティの場合、LTScreenActivityを起動させる
                        final Intent intent = new Intent(getApplicationContext(), ClassResolver.getType(new LTScreenActivity[0]));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        IntentHelper.setStartInfo(intent, args);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Holds the visible and running flags behind isVisible and isRunning. It receives the saved
     * state in onCreate and writes into outState in onSaveInstanceState.
     */
    private IActivityLifecycleManager.ActivityLifecycleManager mLifecycleManager = new IActivityLifecycleManager.ActivityLifecycleManager();

    @Override
    public boolean isVisible() {
        return mLifecycleManager.isVisible();
    }

    @Override
    public boolean isRunning() {
        return mLifecycleManager.isRunning();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d("in: activity=" + this);
        super.onSaveInstanceState(outState);
        // Called after super so the manager's entries go into the same Bundle the framework saves.
        this.mLifecycleManager.onSaveInstanceState(outState);
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.d("in: activity=" + this);
        // Still calls super.onCreate before finishing, because Android requires it even for an
        // activity that closes at once.
        if (mIsNoProcessForCreateAndDestroy) {
            super.onCreate(savedInstanceState);
            super.finish();
            Logger.d("out: do nothing: activity=" + this);
            return;
        }
        // Orientation and navigation bar setup happen before super.onCreate; binding and
        // registration happen after it.
        ScreenOrientationManager.getInstance().setActivity(this);
        AppUtility.setNavigationBarColorHoloBlack(this);
        super.onCreate(savedInstanceState);

        this.mLifecycleManager.setActivity(this, savedInstanceState);


        // UI_THREAD delivery lets the handlers call finish and startActivity directly.
        EventAggregator.getEvent(new ActivityFinishEvent[0])
        .subscribe(mActivityFinishEventHandler, EventBase.ThreadOption.UI_THREAD);

        EventAggregator.getEvent(new ReservationStartEvent[0])
        .subscribe(mReservationStartEventHandler, EventBase.ThreadOption.UI_THREAD);

        EventAggregator.getEvent(new ActivitySettingFinishEvent[0])
        .subscribe(mActivitySettingFinishEventHandler, EventBase.ThreadOption.UI_THREAD);
        // for SD Unmount
        isThisActivityOnDestroy_ = true;
        SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);

        // On restart the method returns early. By then the event subscriptions and the SD callback
        // are already registered, but tuner binding and BackgroundManager registration are
        // skipped. onDestroy still removes all of them.
        if (CustomUtility.isRestartBaseListActivity()) {
            App.getInstance().restart();
            Logger.d("out: restart: activity=" + this);
            return;
        }
        
        prevActivityName_ = this.getIntent().getStringExtra(INTENT_NAME_ACTIVITY);
        LTDeviceConnectionManager.getInstance().setContext(this);
        TunerServiceManager.getInstance().setContext(this);
        // Only non-root activities bind the tuner messenger and register for device notifications
        // here. onResume binds every activity, the root included.
        if (AppUtility.isCurrentFirstActivity(BaseListActivity.this) == false) {
            TunerServiceManager.getInstance().doBindServiceMessenger(this, this);
            Logger.d("doBindServiceMessenger Activity=" + this);
            LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(this);
        }
        AudioOutputManager.getInstance().setActivity(this);
        BackgroundManager.getInstance().register(this);
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onDestroy() {
        Logger.d("in: activity=" + this);
        if (mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            Logger.d("out: do nothing: activity=" + this);
            return;
        }
        
        isThisActivityOnDestroy_ = false;
        SdStatusManager.getInstance(getApplicationContext()).removeSdStateChangeCallBack(mSdStateChange);
        // The finally block makes sure BackgroundManager unregistration, lifecycle unset and
        // super.onDestroy run even if an unsubscribe throws.
        try {
            EventAggregator.getEvent(new ActivityFinishEvent[0]).unsubscribe(mActivityFinishEventHandler);
            EventAggregator.getEvent(new ReservationStartEvent[0]).unsubscribe(mReservationStartEventHandler);
            EventAggregator.getEvent(new ActivitySettingFinishEvent[0]).unsubscribe(mActivitySettingFinishEventHandler);
        } finally {
            BackgroundManager.getInstance().unregister(this);
            this.mLifecycleManager.unsetActivity(this);
            super.onDestroy();
        }
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent and getTransitionSource calls see the
        // newest launch data rather than the original.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        Logger.d("in: activity=" + this);
        super.onStart();
        // Visibility is recorded before the restart check, so isVisible stays accurate during a
        // restart; onStop mirrors this with false.
        this.mLifecycleManager.setVisible(true);
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart: activity=" + this);
            return;
        }
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onResume() {
        Logger.d("in: activity=" + this);
        super.onResume();
        // The running flag is set before the restart check, like visibility in onStart; onPause
        // clears it.
        this.mLifecycleManager.setRunning(true);
        Logger.d("Revision : " + AndroidUtility.getVersionName(this));
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart: activity=" + this);
            return;
        }

        // Marks this as the current activity, then rebinds the tuner messenger and refreshes the
        // reception notification, audio owner and background state on every resume.
        AppUtility.setCurrentActivity(this);
        if (AppUtility.isWakeLockResumeNeeded(this)) {
            AppUtility.WakeLockManager.resume(this);
        }

        TunerServiceManager.getInstance().doBindServiceMessenger(this, this);
        Logger.d("doBindServiceMessenger Activity=" + this);
        LTReceptionNotificationUtility.update(this.getApplicationContext());
        AudioOutputManager.getInstance().setActivity(this);
        BackgroundManager.getInstance().resume(this);
        // Suspension is allowed only when this is not the preview screen and no play activity
        // exists.
        if (AppUtility.isPreviewActivity(this) == false &&
                AppUtility.isExistsPlayActivity() == false) {
            TunerServiceMessage.sendAllowToSuspend(this);
        }
        // OffTimer.getInstance can return null, so it is checked before notifying.
        if (OffTimer.getInstance() != null) {
            OffTimer.getInstance().notifyOnResumeActivity(this);
        }
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onPause() {
        Logger.d("in: activity=" + this);
        super.onPause();
        this.mLifecycleManager.setRunning(false);
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart: activity=" + this);
            return;
        }
        // Pauses the wake lock unconditionally. onResume resumes it only when AppUtility says it
        // is needed.
        AppUtility.WakeLockManager.pause(this);
        LTReceptionNotificationUtility.update(this.getApplicationContext());
        Logger.d("out: activity=" + this);
    }

    @Override
    protected void onStop() {
        Logger.d("in: activity=" + this);
        super.onStop();
        this.mLifecycleManager.setVisible(false);
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart: activity=" + this);
            return;
        }
        Logger.d("out: activity=" + this);
    }

    @Override
    public final void startActivity(final Intent intent) {
        Logger.d("in");
        Logger.d(new Throwable());

        final String intentText = AndroidUtility.getIntentText(intent);
        try {
            super.startActivity(intent);
            
            Logger.i("Start Activity is Successful. [%1$s]", intentText);
        } catch (Exception e) {
            Logger.w(e, "Start Activity is Failed. [%1$s]", intentText);
        }
        Logger.d("out");
    }

    @Override
    public final void sendBroadcast(Intent intent) {
        final String intentText = AndroidUtility.getIntentText(intent);
        try {
            super.sendBroadcast(intent);
            
            Logger.i("Send Broadcast is Successful. [%1$s]", intentText);
        } catch (Exception e) {
            Logger.w(e, "Send Broadcast is Failed. [%1$s]", intentText);
        }
    }

    public String getPrevActivityName() {
        // Null when the launching intent had no INTENT_NAME_ACTIVITY extra.
        return prevActivityName_;
    }

    /**
     * ウィンドウセキュリティをかけ、スクリーンキャプチャを無効化します。
     */
    protected void disableScreenCapture() {
        // Debugビルドの場合はスクリーンキャプチャを無効化しない
        if (BuildMode.isDebugBuild() == false) {
            // FLAG_SECURE blocks screenshots and display on non-secure outputs; debug builds skip
            // it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 戻るキーが押されたか否か。
     * @param event キーイベント
     * @return true:押された false:押されなかった
     */
    public boolean isBackKeyPressed(KeyEvent event) {
        // A canceled event returns false and leaves both flags as they are.
        if (event.isCanceled()) {
            Logger.v("event.isCanceled()");
            return false;
        }

        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        // Example: DOWN with repeat 0 sets both flags and returns false; the following UP clears
        // both and returns true. An UP with no preceding DOWN finds mIsShortPress false and
        // returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // キーダウン and リピートなし
            mIsShortPress = true;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mIsBackKeyDown = true;
            return false;
        }

        // キーアップ and 短押しである and 戻るキーダウンフラグがtrueであること。
        if (event.getAction() == KeyEvent.ACTION_UP && mIsShortPress) {
            mIsShortPress = false;
            if (mIsBackKeyDown) {
                // onKeyDownでBackキーイベントが発生しているなら、対応するupも処理する
                mIsBackKeyDown = false;
                return true;
            }
        }

        // Every other path resets the down flag, so a stray UP cannot pair with an earlier DOWN.
        mIsBackKeyDown = false;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the touch as handled, so no view sees it.
        if (isDisableKey()) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isDisableKey()) {
            return true;
        }

        // Events rejected by either check never reach super.dispatchKeyEvent, so onKeyDown and
        // onKeyUp are not called for them.
        if (AppUtility.shouldConsumeKeyEvent(this, event)) {
            return true;
        }
        
        return super.dispatchKeyEvent(event);
    }

    private boolean isDisableKey() {
        // Keys are disabled either app-wide before a pre-reservation or per activity through
        // mKeyDisable.
        if(AppUtility.PreReservationControlEnableKey.getDisableKeyBeforePrereservation()) {
            return true;
        }
        if(mKeyDisable) {
            return true;
        }
            
        return false;
    }

    /**
     * 遷移元画面識別値を取得します。
     *
     * @return 遷移元画面識別値
     */
    protected final IReservationConstant.Transition getTransitionSource() {
        return IntentHelper.getTransitionSource(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 201 passes the picked Uri to the SlidWebView, or null when the result was not OK
        // or had no data; nothing happens if the view is absent.
        if (requestCode == 201) {
            // SlidWebViewへ結果を渡す
            final SlidWebView webView = (SlidWebView)findViewById(R.id.slidWebView);
            if (webView != null) {
                Uri result = null;

                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }

                webView.onResult(result);
            }
        } else if (requestCode == 301 ||
                requestCode == 302) {
            // 予約処理開始の場合
            if (resultCode != RESULT_OK) {
                return;
            }

            final ReservationStartInfo info = IntentHelper.getStartInfo(data);

            if (requestCode == 301) {
                EventAggregator.getEvent(new ReservationSelectChannelEvent[0]).publish(info);
            } else if (requestCode == 302) {
                // This activity's own ReservationStartEvent handler also receives the publish, on
                // the UI thread, before LTScreenActivity is started below.
                EventAggregator.getEvent(new ReservationStartEvent[0]).publish(info);

                final Intent intent = new Intent(getApplicationContext(), ClassResolver.getType(new LTScreenActivity[0]));
                IntentHelper.setStartInfo(intent, info);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message is ignored; unknown what values fall through the switch unchanged.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
        case 0:
            // what 0 re-registers this activity for device notifications, as onCreate does for
            // non-root activities.
            LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(this);
            break;
        case TunerServiceMessage.CONNECT_DEVICE:
            // The connect-device check result is only logged; nothing here acts on it.
            Logger.v("ret=" + Conflict.getInstance().checkConnectDevice(this, msg.arg1, TunerServiceMessage.getConnectSegmentType()));
            break;
        case TunerServiceMessage.GET_SD_RECORD_CONTENT:
            TunerServiceMessage.SdRecordContentManager.getInstance().removeSender(this);
            break;
        }
    }

    /**
     * Empty BackgroundManager callbacks that subclasses override when they need background pause
     * or resume handling.
     */
    @Override
    public void onBackgroundPause() {
    }

    @Override
    public void onBackgroundResume() {
    }

    @Override
    public void finish() {
        Logger.d("in: activity=" + this);
        // Unregisters before super.finish so no background or device notifications reach a
        // finishing screen. onDestroy unregisters from BackgroundManager again.
        BackgroundManager.getInstance().unregister(this);
        LTDeviceConnectionManager.getInstance().sendUnregisterNotifyMessageReceiver(this);
        super.finish();
        Logger.d("out: activity=" + this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.d("in: activity=" + this+ " hasFocus=" + hasFocus);
        // Audio focus is requested only on gain. BackgroundManager receives both gain and loss.
        if (hasFocus) {
            AudioOutputManager.getInstance().audioFocus(this);
        }

        BackgroundManager.getInstance().resume(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        Logger.d("out");
    }

    /**
     * The result type is inferred from the call site through ViewHelper, so callers write no
     * explicit cast.
     */
    protected final <TResult extends View> TResult findView(final int id) {
        return ViewHelper.findViewById(this, id);
    }

    protected final <TResult extends Fragment> TResult findFragmentById(final int id) {
        return ViewHelper.findFragmentById(this, id);
    }

    protected final <TResult extends Fragment> TResult findFragmentByTag(final String tag) {
        return ViewHelper.findFragmentByTag(this, tag);
    }

    /**
     * オーバーフローメニューを設定する
     */
    protected void createAfter(){
        // Called after creation to install the overflow menu.
        AppUtility.setOverflowMenu(this);
    }
    protected void createActionModeAfter(){
        // The overflow menu is cleared while an action mode is shown and restored by
        // destroyActionModeAfter.
        AppUtility.clearOverflowMenu(this);
    }
    protected void destroyActionModeAfter(){
        AppUtility.setOverflowMenu(this);
    }
}
