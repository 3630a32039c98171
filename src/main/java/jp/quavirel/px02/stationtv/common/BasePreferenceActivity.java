/*
 * Base screen for preference activities that connects each screen to the app's shared services and
 * event bus. onCreate subscribes three UI-thread event handlers, installs an SD-card callback,
 * binds the tuner service messenger, registers with the background manager and then calls the
 * createAfter hook. onDestroy undoes those registrations in a try/finally. Every lifecycle
 * callback updates mLifecycleManager first, so isVisible and isRunning stay accurate; the rest of
 * the callback is skipped while the app is restarting. Key and touch input is swallowed while keys
 * are disabled, and onActivityResult routes request codes 201, 301 and 302 to a web view or to
 * reservation events.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivitySettingFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.ReservationSelectChannelEvent;
import jp.quavirel.px02.stationtv.common.events.ReservationStartEvent;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.ViewHelper;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Subclasses customise behaviour through createAfter, sdUnmount, mKeyDisable and the three
 * background callbacks, which are empty here.
 */
public class BasePreferenceActivity extends PreferenceActivity implements
		BackgroundManager.BackgroundManagerInterface, HandleManager, BackgroundManager.BackgroundSettingInterface,
		IActivityLifecycleManager {
	public static final String TAG = "StationTV";
	public static final String INTENT_NAME_ACTIVITY = "intent_name_activity";

	/**
	 * Static, so one value is shared by every instance; handleMessage overwrites it on each
	 * CONNECT_DEVICE message, and the last message to arrive wins.
	 */
	protected static boolean mIsConnectDevice;

	/**
	 * Replaced in onCreate by the INTENT_NAME_ACTIVITY extra, so it becomes null when the
	 * launching intent carries no such extra.
	 */
	private String prevActivityName_ = ""; // 遷移前のアクティビティ名

	private boolean mIsBackKeyDown = false;
	private boolean mIsShortPress = false;

	/**
	 * True from onCreate until onDestroy; onSdRemoved acts only while it is true and clears it, so
	 * sdUnmount runs at most once per created instance.
	 */
	private boolean isThisActivityOnDestroy_ = false;
	/**
	 * Subclasses set this to make isDisableKey block all key and touch dispatch.
	 */
	protected boolean mKeyDisable = false;

	/**
	 * Must be set before onCreate runs; when true, both onCreate and onDestroy skip all
	 * registration and teardown, so the two stay balanced.
	 */
	protected boolean mIsNoProcessForCreateAndDestroy = false;

    private final EventBase.IEventHandler<Void> mActivityFinishEventHandler = new EventBase.IEventHandler<Void>() {
        @Override
        public void handle(Void args) {
            finish();
        }
    };
    
	/**
	 * Registered with SdStatusManager in onCreate and removed in onDestroy.
	 */
	private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {
		@Override
		public void onSdInserted() {
		}

		@Override
		public boolean onSdEject() {
		    // Returns true, after showing a toast, only while playback from SD storage is active
		    // and has not reached FINISHED_PLAY; in every other state it returns false.
		    if ((State.isPlay()) && (State.getStorageType() == State.STORAGE_SD) && (State.getState() != State.FINISHED_PLAY)) {
				Toaster.showLong(getApplicationContext(), R.string.toast_error_sd_unmount_playing);
				return true;
			}
			return false;
		}

		@Override
		public void onSdRemoved() {
			Logger.v("onSdRemoved" + SdStatusManager.getInstance(App.getInstance()).getState());
			if (isThisActivityOnDestroy_) {
				isThisActivityOnDestroy_ = false;
				Logger.v("STOP_STREAMING for Sd UnMount;");
				if ((State.isPlay()) && (State.getStorageType() == State.STORAGE_SD)) {
				    Logger.v("for play.");
					sdUnmount();
				}
			}
		}
	};

    /**
     * Finishes only if AppUtility classifies this activity as a setting screen; other subclasses
     * ignore the event.
     */
    private final EventBase.IEventHandler<Void> mActivitySettingFinishEventHandler = new EventBase.IEventHandler<Void>() {
        @Override
        public void handle(Void args) {
            if (AppUtility.isSettingActivity(BasePreferenceActivity.this)) {
                finish();
            }
        }
    };
    

    /**
     * Handles both reservation kinds; any other kind, and any preview result other than 1 or 3,
     * does nothing.
     */
    private final EventBase.IEventHandler<ReservationStartInfo> mReservationStartEventHandler = new EventBase.IEventHandler<ReservationStartInfo>() {
        @Override
        public void handle(ReservationStartInfo startInfo) {
            Logger.d("call: " + BasePreferenceActivity.this);
            final IReservationConstant.ReservationType type = startInfo.getReservationKind();
            if (type == IReservationConstant.ReservationType.RECORDING) {
                // 録画 (復帰時処理)
                if (!AppUtility.isCurrentPreviewActivity(BasePreferenceActivity.this)) {
                    finish();
                }
            } else if (type == IReservationConstant.ReservationType.WATCH) {
                // 視聴 (復帰時処理)
                final int previewResult = startInfo.getPreviewResult();
                if (previewResult == 1) {
                    // OK
                    if (AppUtility.isCurrentPreviewActivity(BasePreferenceActivity.this)) {
                        // finish() only schedules the close, so execution continues and the
                        // select-channel event below is still published even when this activity
                        // finishes.
                        if (!AppUtility.isCurrentScreenActivity(BasePreferenceActivity.this)) {
                            finish();
                        }
                        EventAggregator.getEvent(new ReservationSelectChannelEvent[0]).publish(startInfo);
                    }
                } else if (previewResult == 3) {
                    // キャンセル
                    if (!AppUtility.isCurrentPreviewActivity(BasePreferenceActivity.this)) {
                        TunerServiceManager.getInstance().doBindServiceClear();
                        finish();
                    }
                    if (AppUtility.isCurrentFirstActivity(BasePreferenceActivity.this)) {
                        // If this is the first activity, it relaunches the screen activity with
                        // CLEAR_TOP and NEW_TASK and passes the start info along.
                        Intent intent = new Intent(getApplicationContext(), ClassResolver.getType(new LTScreenActivity[0]));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        IntentHelper.setStartInfo(intent, startInfo);
                        startActivity(intent);
                    }
                }
            }
        }
    };
	
	/**
	 * Tracks visibility and running state; onCreate attaches it, onSaveInstanceState saves it and
	 * onDestroy detaches it.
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
		// The base class saves its state first, then the lifecycle manager adds its own entries to
		// the same bundle.
		super.onSaveInstanceState(outState);
		mLifecycleManager.onSaveInstanceState(outState);
		Logger.d("out: activity=" + this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("in: activity="  + this);
		// super.onCreate is still required here because Android throws if an activity skips it;
		// super.finish bypasses this class's finish, which would unregister listeners that were
		// never registered.
		if(mIsNoProcessForCreateAndDestroy){
			super.onCreate(savedInstanceState);
			super.finish();
			Logger.d("out: do nothing: activity=" + this);
			return;
		}
		
		// Preferences, orientation and navigation bar colour are set before super.onCreate builds
		// the preference screen.
		DefaultSharedPreferences.init(getApplicationContext());
		DefaultSharedPreferences.sync(this);

		ScreenOrientationManager.getInstance().setActivity(this);

		// スクリーンメニュー OFF
		AppUtility.setNavigationBarColorHoloBlack(this);

		super.onCreate(savedInstanceState);
		mLifecycleManager.setActivity(this, savedInstanceState);
		
		// アクティビティ終了通知 イベント
		final ActivityFinishEvent activityFinishEvent = EventAggregator.getEvent(new ActivityFinishEvent[0]);
		activityFinishEvent.subscribe(mActivityFinishEventHandler, EventBase.ThreadOption.UI_THREAD);

        // 予約開始イベント
        final ReservationStartEvent reservationStartEvent = EventAggregator.getEvent(new ReservationStartEvent[0]);
        reservationStartEvent.subscribe(mReservationStartEventHandler, EventBase.ThreadOption.UI_THREAD);
        
		// 設定画面終了イベント
		final ActivitySettingFinishEvent activitySettingFinishEvent = EventAggregator.getEvent(new ActivitySettingFinishEvent[0]);
		activitySettingFinishEvent.subscribe(mActivitySettingFinishEventHandler, EventBase.ThreadOption.UI_THREAD);
		
		// Set before the restart check below, so onDestroy still removes the SD callback and event
		// subscriptions even when onCreate returns early.
		isThisActivityOnDestroy_ = true;
		SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);

		// If the first activity is not in the boot list, the app restarts and this instance skips
		// service binding, background registration and createAfter.
		if (!AppUtility.BootActivityList.isExists(LTFirstActivity.class)) {
			Logger.d("out: restart: activity=" + this);
			App.getInstance().restart();
			return;
		}

		Intent i = this.getIntent();

		prevActivityName_ = i.getStringExtra(INTENT_NAME_ACTIVITY);

		// 接続管理
		LTDeviceConnectionManager.getInstance().setContext(this);
		
		// 接続状態変更通知
		TunerServiceManager.getInstance().setContext(this);
		// The first activity skips binding here; onResume binds every activity, including the
		// first one.
		if (!AppUtility.isCurrentFirstActivity(this)) {
			TunerServiceManager.getInstance().doBindServiceMessenger(this,
					this);
			Logger.d("doBindServiceMessenger Activity=" + this);
			LTDeviceConnectionManager.getInstance()
					.sendRegisterNotifyMessageReceiver(this);
		}

		AudioOutputManager.getInstance().setActivity(this);

		// バックグランド状態
		BackgroundManager.getInstance().register(this);
		BackgroundManager.getInstance().registerSettingCallback(this);
		
		// インスタンス生成後の処理
		createAfter();
		Logger.d("out: activity="  + this);
	}

	@Override
	protected void onDestroy() {
		Logger.d("in: activity="  + this);
	    if(mIsNoProcessForCreateAndDestroy){
	        super.onDestroy();
	        Logger.d("out: do nothing: activity=" + this);
	        return;
	    }
		// Cleared first so an SD removal during teardown no longer triggers sdUnmount.
		isThisActivityOnDestroy_ = false;
		SdStatusManager.getInstance(getApplicationContext())
				.removeSdStateChangeCallBack(mSdStateChange);
		
		// アクティビティ終了通知 イベント
		try{
	        final ActivityFinishEvent activityFinishEvent = EventAggregator.getEvent(new ActivityFinishEvent[0]);
	        activityFinishEvent.unsubscribe(mActivityFinishEventHandler);

	        // 予約開始イベント
	        final ReservationStartEvent reservationStartEvent = EventAggregator.getEvent(new ReservationStartEvent[0]);
	        reservationStartEvent.unsubscribe(mReservationStartEventHandler);
	        
	        // 設定画面終了イベント
	        final ActivitySettingFinishEvent activitySettingFinishEvent = EventAggregator.getEvent(new ActivitySettingFinishEvent[0]);
	        activitySettingFinishEvent.unsubscribe(mActivitySettingFinishEventHandler);
		}finally{
			BackgroundManager.getInstance().unregister(this);
			BackgroundManager.getInstance().unregisterSettingCallback(this);
			mLifecycleManager.unsetActivity(this);
			super.onDestroy();
		}
		Logger.d("out: activity="  + this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent and getTransitionSource return the newest
		// launch data.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		Logger.d("in: activity="  + this);
		super.onStart();
		// Visibility is recorded before the restart check, so isVisible stays correct during a
		// restart.
		mLifecycleManager.setVisible(true);
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart: activity=" + this);
			return;
		}
		Logger.d("out: activity="  + this);
	}

	@Override
	protected void onResume() {
		Logger.d("in: activity="  + this);
		super.onResume();
		mLifecycleManager.setRunning(true);
        Logger.d("Revision : " + AndroidUtility.getVersionName(BasePreferenceActivity.this));
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart: activity=" + this);
			return;
		}

		// Runs only when not restarting, so a restarting instance never becomes the current
		// activity.
		AppUtility.setCurrentActivity(this);

		// WakeLock 制御
		if (AppUtility.isWakeLockResumeNeeded(this)) {
			AppUtility.WakeLockManager.resume(this);
		}

		// The messenger is bound again on every resume, not only at creation.
		TunerServiceManager.getInstance().doBindServiceMessenger(this, this);
		Logger.d("doBindServiceMessenger Activity=" + this);
		
		// 通知更新
		LTReceptionNotificationUtility
			.update(getApplicationContext());
		AudioOutputManager.getInstance().setActivity(this);

		BackgroundManager.getInstance().resume(this);
		
		// Suspendチェックメッセージ送信
		if (!AppUtility.isPreviewActivity(this) && !AppUtility.isExistsPlayActivity()) {
			TunerServiceMessage.sendAllowToSuspend(this);
		}
		
		// OffTimer may not exist yet, so it is checked for null before being notified.
		if (OffTimer.getInstance() != null) {
			OffTimer.getInstance().notifyOnResumeActivity(this);
		}

		Logger.d("out: activity="  + this);
	}

	@Override
	protected void onPause() {
		Logger.d("in: activity="  + this);
		super.onPause();
		mLifecycleManager.setRunning(false);
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart: activity=" + this);
			return;
		}

		// WakeLock 処理
		AppUtility.WakeLockManager.pause(this);
		LTReceptionNotificationUtility
			.update(getApplicationContext());
		Logger.d("out: activity="  + this);
	}
	@Override
	protected void onStop() {
		Logger.d("in: activity="  + this);
		super.onStop();
		mLifecycleManager.setVisible(false);
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart: activity=" + this);
			return;
		}
		Logger.d("out: activity="  + this);
	}
	
	/**
	 * Declared final so every launch goes through this wrapper; an exception from
	 * super.startActivity, such as ActivityNotFoundException, is logged and swallowed, and the
	 * caller gets no failure signal.
	 */
	@Override
	public final void startActivity(Intent intent) {
		Logger.d("in");
		// Logs a Throwable to record the call stack of each launch.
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
	
	/**
	 * Same as startActivity: failures are logged and swallowed, and subclasses cannot override
	 * this.
	 */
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
		return prevActivityName_;
	}

	/**
	 * Returns true only on the ACTION_UP that ends a back press whose first DOWN had repeat count
	 * 0, for example DOWN(repeat 0), then UP gives false, then true; canceled events return false
	 * without touching the flags.
	 */
	public boolean isBackKeyPressed(KeyEvent event) {
		if (event.isCanceled()) {
			Logger.v("event.isCanceled()");
			return false;
		}

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				mIsShortPress = true;
			}

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				mIsBackKeyDown = true;
				return false;
			} else if (event.getAction() == KeyEvent.ACTION_UP
					&& mIsShortPress) {
				mIsShortPress = false;

				if (mIsBackKeyDown) {
					mIsBackKeyDown = false;
					return true;
				} else {
					mIsBackKeyDown = false;
					return false;
				}
			} else {
				mIsBackKeyDown = false;
				return false;
			}
		default:
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// タッチ 遮断時
		if (isDisableKey()) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// キー 遮断時
		if (isDisableKey()) {
			return true;
		} else {
			// キーイベントを制御する
			if (AppUtility.shouldConsumeKeyEvent(this, event)) {
				return true;
			}
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * キーイベント無効状態の判定
	 * @return 無効状態の場合true
	 */
	private boolean isDisableKey() {
		// 予約開始準備完了通知前のキーイベント制御を行う
		if (AppUtility.PreReservationControlEnableKey.getDisableKeyBeforePrereservation()) {
			return true;
		}
		if (mKeyDisable) {
			return true;
		}
		return false;
	}

    protected final IReservationConstant.Transition getTransitionSource() {
        // Reads from the current intent, which onNewIntent keeps up to date.
        return IntentHelper.getTransitionSource(getIntent());
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        // The web view gets null when the result was cancelled or came with no data; nothing
        // happens if the layout has no slidWebView.
        case 201:
            {
                final SlidWebView view = (SlidWebView) findViewById(R.id.slidWebView);
                if (view != null) {
                    Uri result = null;
                    if (data != null && resultCode == RESULT_OK) {
                        result = data.getData();
                    }
                    view.onResult(result);
                }
            }
            break;
        case 301:
        case 302:
            {
                // Results that are not OK are ignored for both reservation codes.
                if (resultCode == RESULT_OK) {
                    final ReservationStartInfo startInfo = IntentHelper.getStartInfo(data);
                    // 301 only publishes the channel selection; 302 publishes the start event and
                    // then opens the screen activity with the same start info.
                    if (requestCode == 301) {
                        EventAggregator.getEvent(new ReservationSelectChannelEvent[0]).publish(startInfo);
                    } else if(requestCode == 302) {
                        EventAggregator.getEvent(new ReservationStartEvent[0]).publish(startInfo);
                        final Intent intent = new Intent(getApplicationContext(), ClassResolver.getType(new LTScreenActivity[0]));
                        IntentHelper.setStartInfo(intent, startInfo);
                        startActivity(intent);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Null messages are ignored; what==0 re-sends the receiver registration, and unknown codes
		// do nothing.
		if (msg == null) {
			return;
		}
		
		switch (msg.what) {
		case 0:
			// MessageReceiver送信
			LTDeviceConnectionManager.getInstance()
					.sendRegisterNotifyMessageReceiver(this);
			break;

		case TunerServiceMessage.CONNECT_DEVICE:
			// streaming中の接続可否判定
			mIsConnectDevice = Conflict.getInstance().checkConnectDevice(this,
					msg.arg1, TunerServiceMessage.getConnectSegmentType());
			break;
		}
	}

	@Override
	public void finish() {
		Logger.d("in: activity="  + this);
		// Listeners are unregistered before super.finish; onDestroy unregisters the background
		// manager again later.
		BackgroundManager.getInstance().unregister(this);
		BackgroundManager.getInstance().unregisterSettingCallback(this);
		LTDeviceConnectionManager.getInstance().sendUnregisterNotifyMessageReceiver(
				this);
		super.finish();
		Logger.d("out: activity="  + this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.d("in: activity=" + this + " hasFocus=" + hasFocus);
		// Audio focus is requested only when focus is gained, but the background manager is told
		// about both gains and losses.
		if(hasFocus == true) {
			AudioOutputManager.getInstance().audioFocus(this);
		}
		BackgroundManager.getInstance().resume(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
		Logger.d("out");
	}
	
	@Override
	public void onBackgroundSettingEnabled(boolean isEnabled) {
		// 継承による実装のため、処理なし
	}
	
	@Override
	public void onBackgroundPause() {
		// 継承による実装のため、処理なし
	}

	@Override
	public void onBackgroundResume() {
		// 継承による実装のため、処理なし
	}

	/**
	 * Typed wrappers around ViewHelper so callers can skip the explicit cast.
	 */
	protected final <TResult extends View> TResult findView(int resourceId) {
		 return ViewHelper.findViewById(this, resourceId);
	}
	
    protected final <TResult extends Fragment> TResult findFragmentById(int id) {
        return ViewHelper.findFragmentById(this, id);
    }
    
    protected final <TResult extends Fragment> TResult findFragmentByTag(String tag) {
        return ViewHelper.findFragmentByTag(this, tag);
    }
    
    @SuppressWarnings("deprecation")
    private void setTransparentBackground() {
        final ListView listView = getListView();
        if (listView == null) {
            return;
        }

        // Makes the list's parent container transparent; it does nothing when there is no list or
        // no parent.
        final View v = (View) listView.getParent();
        if (v != null) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    /**
     * インスタンス生成後の処理。
     * サブクラスで必要な処理をオーバーライドして、実装可能。
     */
    protected void createAfter() {
        
        AppUtility.setOverflowMenu(this);
        
        setTransparentBackground();
        
    }
    
    /**
     * Empty hook called from onSdRemoved when SD playback is active; subclasses put their stop
     * logic here.
     */
    public void sdUnmount(){
        // サブクラスで実装
    }
}
