/*
 * Acts as the shared base for the app's screens and routes its work through three paths. First,
 * each Android lifecycle callback is wrapped with logging and lifecycle-manager bookkeeping, and
 * the real setup and teardown sit in the overridable "Local" hooks; those hooks are skipped while
 * the app restarts or while State.getState() returns 79. Second, bmlHandlMessage reacts to
 * data-broadcast messages from the tuner service by opening dialogs, intents and location requests
 * and sending answers back through TunerServiceMessage. Third, TV-link registrations are queued,
 * drained by a background thread and shown one dialog at a time through UpdateHandler and
 * postUpdate. Several static fields (halt_, mTvLinkDialogON, mContext, bmlScrollTop, bmlType_) are
 * shared by every instance, so the most recently created activity sets them for all of them.
 */
package jp.quavirel.px02.stationtv.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivitySettingFinishEvent;
import jp.quavirel.px02.stationtv.common.events.BatteryChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.ReservationSelectChannelEvent;
import jp.quavirel.px02.stationtv.common.events.ReservationStartEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.BuildMode;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.ViewHelper;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.PxDisplayManagerWapper;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SegmentTransitionManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTBmlNvramStationActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationListData;
import jp.quavirel.px02.stationtv.localtuner.full.LTTvLinkBmlActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTTvLinkListActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Subclasses extend this class through protected hooks such as onCreateLocal, onResumeLocal,
 * onPauseLocal, onDestroyLocal, postWatcher and postUpdate. The base versions of the Local hooks
 * hold the event subscriptions, the service binding and the cleanup, so an override that does not
 * call super loses that work.
 */
public abstract class BaseActivity extends Activity implements BackgroundManager.BackgroundManagerInterface, HandleManager, IActivityLifecycleManager {
	
	public static final String TAG = "StationTV";
	
	/**
	 * These values are stored in bmlType_. onCreateLocal resets it to VIDEO, and
	 * gotoBrowserOrLinkList switches it to TV_LINK when it opens the linked BML activity with TV
	 * audio off.
	 */
	public static final int BML_TYPE_VIDEO = 0;
	public static final int BML_TYPE_TV_LINK = 1;
	
	/**
	 * This fragment tag is given to the BML dialogs shown through LTDialogUtility and
	 * AlertDialogFragment, so cancelBmlDialog can find the open one by tag and cancel it.
	 */
	private static final String BML_DIALOG_TAG = "BML_DIALOG";
	
	//アーリーアプリ
	private static final String BML_RESIDENT_APP_COM_BROWSER		= "ComBrowser";			//Com/ブラウザ
	/**
	 * In the resident-app message, this app name skips the connection confirmation dialog and goes
	 * straight to gotoBrowserOrLinkList.
	 */
	private static final String  BML_RESIDENT_APP_BOOK_MARK_LIST	= "BookmarkList";		//BookMarkList
	
	//ブラウザ形態
	private static final String BROWSER_TYPE_CONTENTS				= "0";	// BMLコンテンツ
	/**
	 * The browser type arrives as the second resident-app extra string. "1" only shows a toast,
	 * "0" opens LTTvLinkBmlActivity with the URL, and "2" hands the URL to an external ACTION_VIEW
	 * activity.
	 */
	private static final String BROWSER_TYPE_PORTABLE				= "1";	// 携帯IE
	private static final String BROWSER_TYPE_STANDARD				= "2";	// 標準IE
	
	public static boolean mShownStartUpMessage;
	
	/**
	 * waitChangeScreen stores the pending navigation here, and finishActivity uses it once the
	 * preview has been finalized or the wait has timed out.
	 */
	private Intent mNextIntent;
	private int mRequestCode;
	/**
	 * onCreateLocal overwrites this with the "intent_name_activity" extra, which is null when the
	 * launching intent has no such extra.
	 */
	private String prevActivityName_ = "";
	
	/**
	 * This is the background thread that drains mQueue. createQueThread replaces it only after the
	 * previous thread has terminated.
	 */
	private Thread mTvLinkPopUpThread = null;
	
	/**
	 * Both flags carry state between the DOWN and UP back-key events that isBackKeyPressed sees.
	 */
	private boolean mIsBackKeyDown = false;
	private boolean mIsShortPress = false;
	
	protected boolean mIsDisconnectForFinsih = false;
	
	/**
	 * The BML confirmation event id is kept here while the READ_PHONE_STATE request is open,
	 * because onRequestPermissionsResult has no other way to answer that event.
	 */
	private int mEventIdForRequestPermissions = 0;		//Permission要求用のeventID
	
	/**
	 * This Handler is created with the activity, on the activity's construction thread. The
	 * location failure callback runs on a timer thread and posts its toast through this handler.
	 */
	private final Handler mMainHandler = new Handler();
	
	/**
	 * This is the BML confirmation dialog currently open. Its button callbacks clear it, and a
	 * confirm message whose show flag is false dismisses it.
	 */
	private DialogInterface mConfirmDialog;
	/**
	 * The 5 s timer started by waitChangeScreenMain. onDestroyLocal cancels it so finishActivity
	 * does not fire after teardown.
	 */
	private CountDownTimer waitChangeScreenTimer;
	/**
	 * At most one location request is held here. A new request stops the old one first, and finish
	 * stops it and reports failure if no answer was sent yet.
	 */
	private CurPosManager mCurPosManager = null;
	
	/**
	 * Visibility and running state come from mLifecycleManager, which onStart/onStop and
	 * onResume/onPause update.
	 */
	@Override
	public boolean isVisible() {
		return mLifecycleManager.isVisible();
	}
	
	@Override
	public boolean isRunning() {
		return mLifecycleManager.isRunning();
	}
	
	/**
	 * super runs first so the framework state is in the bundle before the lifecycle manager adds
	 * its own entries.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		Logger.d("in: activity=" + this);
		super.onSaveInstanceState(outState);
		mLifecycleManager.onSaveInstanceState(outState);
		Logger.d("out: activity=" + this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("in: activity=" + this);
		
		// A subclass that sets this flag before onCreate gets an activity that finishes at once.
		// super.onCreate must still run before finish, and onDestroy checks the same flag so that
		// nothing is torn down that was never set up.
		if (mIsNoProcessForCreateAndDestroy) {
			super.onCreate(savedInstanceState);
			super.finish();
			Logger.d("out: do nothing: activity=" + this);
			return;
		}
		
		// Orientation and navigation-bar colour are applied before super.onCreate, which creates
		// the window.
		ScreenOrientationManager.getInstance().setActivity(this);

		AppUtility.setNavigationBarColorHoloBlack(this);
		
		super.onCreate(savedInstanceState);
		
		// savedInstanceState is passed on so the lifecycle manager can restore what
		// onSaveInstanceState stored.
		mLifecycleManager.setActivity(this, savedInstanceState);

		// onCreateLocal is skipped while State.getState() returns 79. onResume and onDestroy use
		// the same check, so the Local setup and teardown stay paired.
		if (State.getState() != 79) {
			onCreateLocal();
		}
		
		Logger.d("out: activity=" + this);
	}
	
	protected void onCreateLocal() {
		Logger.d("in");
		
		// The station list is loaded only the first time, and the BML area code is sent after the
		// load so the service receives the code taken from the list.
		if (LTStationChannelManager.getInstance().getList() == null) {
			LTStationChannelManager.getInstance().loadList(getApplicationContext());
			TunerServiceMessage.sendSetBmlAreaCode(this);
		}
		
		{
			// EventAggregator picks the event type from the empty typed array. Each subscription
			// delivers on the UI thread and is removed in onDestroyLocal, except the
			// setting-finish one, which onDestroy removes.
			final ActivityFinishEvent evt = EventAggregator.getEvent(new ActivityFinishEvent[0]);
			evt.subscribe(mActivityFinishEventHandler, EventBase.ThreadOption.UI_THREAD);
		}
		
		{
			final BatteryChangeEvent evt = EventAggregator.getEvent(new BatteryChangeEvent[0]);
			evt.subscribe(mBatteryChangeEventHandler, EventBase.ThreadOption.UI_THREAD);
		}
		
		{
			final ReservationStartEvent evt = EventAggregator.getEvent(new ReservationStartEvent[0]);
			evt.subscribe(mReservationStartEventHandler, EventBase.ThreadOption.UI_THREAD);
		}
		
		{
			final ActivitySettingFinishEvent evt = EventAggregator.getEvent(new ActivitySettingFinishEvent[0]);
			evt.subscribe(mActivitySettingFinishEventHandler, EventBase.ThreadOption.UI_THREAD);
		}
		
		// The SD callback is registered before the restart check. onDestroyLocal removes it, so it
		// stays paired even when setup stops early.
		SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);
		
		// On restart, the remaining setup (service binding, display listener, BackgroundManager
		// registration) is skipped for this instance, while the event subscriptions above stay in
		// place.
		if(CustomUtility.isRestartBaseActivity()){
			App.getInstance().restart();
			Logger.d("out: restart");
			return;
		}

		// getIntent here is the launching intent; onNewIntent later replaces it, but this name is
		// not read again.
		prevActivityName_ = getIntent().getStringExtra("intent_name_activity");
		// This flag is true from here until onDestroyLocal clears it, and onSdRemoved acts only
		// while it is true.
		isThisActivityOnDestroy_ = true;
		
		// mContext is static, so this application context is shared with the static helpers
		// getTvLinkTitle and setTvLinkNoMoreDialog. Those helpers need some instance to have run
		// this line first.
		mContext = getApplicationContext();
		// The call fetches the scheduler that startWatcher needs. Without it,
		// mScheduledExecutorService stays null.
		setEnableWatcher(true);
		// mHandler becomes the UpdateHandler, so the queue thread's what-1 messages reach
		// postUpdate. getHandler returns this same handler for the watcher posts.
		mHandler = getUpdateHandler();
		// halt_ is static, and true means no queue thread is active. This makes the first type-0
		// TV-link registration start a fresh thread.
		halt_ = true;
		bmlScrollTop = 0;
		mLastRect = null;
		bmlType_ = BML_TYPE_VIDEO;
		
		Logger.i("mHandler :" + mHandler);
		
		// The key is stored in a static field, which setTvLinkNoMoreDialog uses to write the "do
		// not ask again" choice.
		PREF_NO_MORE_TVLINK_DIALOG_KEY = getResources().getString(R.string.preference_key_no_more_tvlink_dialog);
		mTvLinkDialogON = false; //TVLinkダイアログを表示している状態のフラグ
		isTvLinkOverDialogShowing = false;
		
		LTDeviceConnectionManager.getInstance().setContext(this);
		TunerServiceManager.getInstance().setContext(this);
		
		// Both branches bind the messenger. Only a non-first activity registers the notify
		// receiver here; the first activity registers it in handleMessage when message 0 arrives.
		if (AppUtility.isCurrentFirstActivity(this)) {
			//本体とのメッセージ送信機能を有効にする。
			TunerServiceManager.getInstance().doBindServiceMessenger(this,this);
			Logger.d("doBindServiceMessenger Activity=" + this);
		} else {
			TunerServiceManager.getInstance().doBindServiceMessenger(this,this);
			Logger.d("doBindServiceMessenger Activity=" + this);
			
			//本体からの通知を受け取れるようにする。
			LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(this);
		}
		
		// AudioOutputManager keeps a single activity reference. onResumeLocal sets it again so it
		// points at the activity in front.
		AudioOutputManager.getInstance().setActivity(this);
		
		// Output starts enabled. The listener below turns it off when an external display is added
		// and back on when that display is removed.
		mEnableOutput = true;
		mDisplayManager = new PxDisplayManagerWapper();
		// The listener is registered until onDestroyLocal unregisters it and sets mDisplayManager
		// to null.
		mDisplayManager.register(this, new PxDisplayManagerWapper.PxDisplayListener() {
			@Override
			public void onDisplayAdded() {
				Logger.i("onDisplayAdded()");
				mEnableOutput = false;
				enableOutput(false);
			}
			@Override
			public void onDisplayRemoved() {
				Logger.i("onDisplayRemoved()");
				mEnableOutput = true;
				enableOutput(true);
			}
		});
		
		// The activity stays registered until onDestroy's finally block or finish unregisters it.
		BackgroundManager.getInstance().register(this);
		
		Logger.d("out");
	}
	
	@Override
	protected void onStart() {
		Logger.d("in: activity=" + this);
		super.onStart();
		// The visibility flag is set before the restart check so the lifecycle state stays correct
		// even when the rest of onStart is skipped.
		mLifecycleManager.setVisible(true);
		
		// While the app restarts, this instance is about to go away, so none of the later
		// lifecycle work is done.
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
		mLifecycleManager.setRunning(true);
		
		Logger.d("Revision : " + AndroidUtility.getVersionName(this));

		// The browser URL is cleared on every resume, so onStop checks for the external browser
		// only on the first stop after gotoBrowserOrLinkList opened it.
		mWebBrowserURL = null;
		
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart: activity=" + this);
			return;
		}
		
		// onResumeLocal uses the same state-79 guard as onCreate, so resume work runs only for
		// activities whose Local setup ran.
		if (State.getState() != 79) {
			onResumeLocal();
		}
		
		BackgroundManager.getInstance().resume(this);
		
		// Suspension is allowed only when this is not a preview activity and no play activity
		// exists.
		if (! AppUtility.isPreviewActivity(this)) {
			if (!AppUtility.isExistsPlayActivity()) {
				TunerServiceMessage.sendAllowToSuspend(this);
			}
		}

		// The OffTimer instance may not exist, so the null check guards the notification.
		if(null != OffTimer.getInstance()) {
			OffTimer.getInstance().notifyOnResumeActivity(this);
		}
		
		Logger.d("out: activity=" + this);
	}

	protected void onResumeLocal() {
		Logger.d("in");
		
		// This activity is recorded as current before the wake lock and binding steps, which may
		// depend on it.
		AppUtility.setCurrentActivity(this);
		
		// The wake lock is resumed only when AppUtility decides this activity needs it;
		// onPauseLocal always pauses it.
		if (AppUtility.isWakeLockResumeNeeded(this)) {
			AppUtility.WakeLockManager.resume(this);
		}
		
		// The messenger binding is requested again on each resume, in addition to the request in
		// onCreateLocal.
		TunerServiceManager.getInstance().doBindServiceMessenger(this,this);
		Logger.d("doBindServiceMessenger Activity=" + this);
		
		LTReceptionNotificationUtility.update(getApplicationContext());
		AudioOutputManager.getInstance().setActivity(this);
		
		Logger.d("out");
	}
	
	/**
	 * Refreshes the BML view after a deferred update. When BML_NEED_UPDATE is set, for example by
	 * a confirm request declined without a dialog, the state is cleared and BML is switched off
	 * and on so the service sends it again. The view is then redrawn if the state reads 4.
	 */
	public void bmlUpdate(LTSplitBar mBmlSlidBar) {
		Logger.v("bmlUpdate :" + State.getBmlState());
		
		// setBMLType(true) may set the state to BML_UPDATING, so the check at 359 sees the state
		// after the switch, not the one before it.
		if( State.getBmlState() == State.BML_NEED_UPDATE ) {
			State.clearBmlState();
			Logger.v("setBMLType(false)");
			setBMLType( false );
			Logger.v("setBMLType(true)");
			setBMLType( true );
		}

		if(State.getBmlState() == 4 ) { //表示中
			if( mBmlSlidBar != null ) {
				mBmlSlidBar.updateBmlView( State.getSegmentState() );	//ONE/FULL
			}
		}
	}
	
	@Override
	protected void onPause() {
		Logger.d("in: activity=" + this);
		super.onPause();
		// The running flag is cleared before the restart check so isRunning reports correctly even
		// during a restart.
		mLifecycleManager.setRunning(false);
		// Clearing the flag here cancels the 5 s watchdog that startActivity started, because
		// reaching onPause is the expected result of a launch.
		setStartingActivity(false);
		
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart: activity=" + this);
			return;
		}
		
		onPauseLocal();
		Logger.d("out: activity=" + this);
	}

	protected void onPauseLocal() {
		Logger.d("in");
		
		// The wake lock is released on every pause, whatever onResumeLocal decided.
		AppUtility.WakeLockManager.pause(this);
		
		LTReceptionNotificationUtility.update(getApplicationContext());

		// ダイアログを閉じる
		if (mDialogI != null) {
			// Cancelling mDialogI may run that dialog's cancel callback, which sends a decline or
			// failure answer to the service.
			mDialogI.cancel();
			mDialogI = null;
		}
		
		// An open BML text-input dialog is also cancelled, so the service's input session does not
		// stay open behind a paused screen.
		bmlCloseInputText();
		
		Logger.d("out");
	}
	
	@Override
	protected void onStop() {
		Logger.d("in: activity=" + this);
		super.onStop();
		// The visibility flag and the starting watchdog are cleared before the restart check, for
		// the same reason as in onPause.
		mLifecycleManager.setVisible(false);
		
		setStartingActivity(false);
		
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart: activity=" + this);
			return;
		}
		
		// When the external browser opened by gotoBrowserOrLinkList is now in front, BML is
		// switched off through onWebBrowserOpend and the URL is dropped so the check is not
		// repeated.
		if (isWebBrowserTopActivity()) {
			mWebBrowserURL = null;
			onWebBrowserOpend();
		}
		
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
		
		// The finally block unregisters, unsets the lifecycle manager and calls super.onDestroy
		// even if the local teardown throws.
		try {
			if (State.getState() != 79) {
				onDestroyLocal();
				{
					// The setting-finish subscription is removed here rather than in
					// onDestroyLocal, so it is dropped even when a subclass's onDestroyLocal does
					// not call super.
					final ActivitySettingFinishEvent evt = EventAggregator.getEvent(new ActivitySettingFinishEvent[0]);
					evt.unsubscribe(mActivitySettingFinishEventHandler);
				}
			}
		} finally {
			// BackgroundManager.unregister also runs in finish, so it may be called twice for one
			// activity.
			BackgroundManager.getInstance().unregister(this);
			mLifecycleManager.unsetActivity(this);
			setStartingActivity(false);
			super.onDestroy();
		}
		
		Logger.d("out: activity=" + this);
	}
	
	protected void onDestroyLocal() {
		Logger.d("in");
		
		// From here on, onSdRemoved ignores SD removal for this instance.
		isThisActivityOnDestroy_ = false;
		
		SdStatusManager.getInstance(getApplicationContext()).removeSdStateChangeCallBack(mSdStateChange);
		
		// Cancelling the timer stops a pending screen change from starting an activity and
		// finishing after teardown.
		if (waitChangeScreenTimer != null) {
			waitChangeScreenTimer.cancel();
			waitChangeScreenTimer = null;
		}
		
		// Any exception is swallowed. If one unsubscribe throws, the later unsubscribes and the
		// display-manager unregister in this block do not run.
		try {
			
			final ActivityFinishEvent evt = EventAggregator.getEvent(new ActivityFinishEvent[0]);
			evt.unsubscribe(mActivityFinishEventHandler);
			
			{
				final BatteryChangeEvent evt_b = EventAggregator.getEvent(new BatteryChangeEvent[0]);
				evt_b.unsubscribe(mBatteryChangeEventHandler);	
			}
			{
				final ReservationStartEvent evt_r = EventAggregator.getEvent(new ReservationStartEvent[0]);
				evt_r.unsubscribe(mReservationStartEventHandler);	
			}
			
			if (mDisplayManager != null) {
				mDisplayManager.unregister();
				mDisplayManager = null;
			}
			
		} catch (Exception e) {
			/* ignore */
		}
		
		Logger.d("out");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.d("in: activity=" + this);
		super.onNewIntent(intent);
		// setIntent makes getIntent, and so getTransitionSource, see the newest intent instead of
		// the one the activity was created with.
		setIntent(intent);
		Logger.d("out: activity=" + this);
	}
	
	/**
	 * This method is final, so every launch made on this activity is logged, and a failure is
	 * logged instead of thrown. Callers cannot tell from the return whether the launch succeeded.
	 */
	@Override
	public final void startActivity (Intent intent) {
		Logger.d("in");
		// A Throwable is logged only to record the caller's stack trace.
		Logger.d(new Throwable());
		
		String intentText = AndroidUtility.getIntentText(intent);
		try {
			super.startActivity(intent);
			// The watchdog starts only when the activity is resumed. A launch from a paused
			// activity will not be followed by onPause, so it is not tracked.
			if (isRunning()) {
				setStartingActivity(true);
			}
			Logger.i("Start Activity is Successful. [%1$s]", intentText);
		} catch (Exception e) {
			Logger.w(e, "Start Activity is Failed. [%1$s]", intentText);
		}
		
		Logger.d("out");
	}
	
	/**
	 * A null intent is rejected before AndroidUtility.getIntentText is called on it.
	 */
	@Override
	public final void sendBroadcast(Intent intent) {
		if(null == intent) {
			Logger.w("Send Broadcast Failed for intent is null.");
			return;
		}
		
		String intentText = AndroidUtility.getIntentText(intent);
		try {
			super.sendBroadcast(intent);
			Logger.i("Send Broadcast is Successful. [%1$s]", intentText);
		} catch (Exception e) {
			Logger.w(e, "Send Broadcast is Failed. [%1$s]", intentText);
		}
	}
	
	/**
	 * The event is delivered on the UI thread and calls the overridable onActivityFinish, which
	 * finishes the activity by default.
	 */
	private final EventBase.IEventHandler<Void> mActivityFinishEventHandler = new EventBase.IEventHandler<Void>() {
		@Override
		public final void handle(Void args) {
			onActivityFinish();
		}
	};
	
	/**
	 * The SD callbacks come from SdStatusManager; onCreateLocal registers this object and
	 * onDestroyLocal removes it.
	 */
	private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {		
		@Override
		public void onSdRemoved() {			
			Logger.v("onSdRemoved: " + SdStatusManager.getInstance(App.getInstance()).getState());
			// The hook runs only while the activity is alive and playback from SD is in progress.
			// For example, removing the card while playing from internal storage does nothing.
			if (isThisActivityOnDestroy_) {
				Logger.v("STOP_STREAMING for Sd UnMount;");
				if (State.isPlay() && State.getStorageType() == State.STORAGE_SD) {
					Logger.v("is play.");
					sdUnmount();
				}
			}
		}
		
		// Returns true after showing the "SD in use" toast when SD playback is in progress and not
		// yet finished, and returns false in every other case.
		@Override
		public boolean onSdEject() {
			// 再生中、SD領域、通知領域からSDカード削除を行った場合は、中断する。
			if (State.isPlay() && State.getStorageType() == State.STORAGE_SD && State.getState() != State.FINISHED_PLAY) {
				Toaster.showLong(getApplicationContext(), R.string.toast_error_sd_unmount_playing);
				return true;
			}
			return false;
		}
		
		@Override
		public void onSdInserted() {
			// DO NOTHING
		}
	};
	
	/**
	 * Empty hook called from onSdRemoved during SD playback, for subclasses to stop their player.
	 */
	public void sdUnmount() 
	{
	}
	
	/**
	 * Subclasses can override this to react to ActivityFinishEvent without finishing.
	 */
	protected void onActivityFinish() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only results for request code 201 are forwarded, and only when the current layout
		// contains the slidWebView view.
		if (requestCode == 201) {
			SlidWebView mBmlView = (SlidWebView)findViewById(R.id.slidWebView);
			if (mBmlView != null) {
				mBmlView.onResult(resultCode, intent);
			}
		}
	}
	
	
	public ReservationStartInfo getReservationStartInfo() {
		return mReservationStartInfo;
	}
	
	public String getPrevActivityName(){
		return prevActivityName_;
	}
	
	/**
	 * Screen capture is blocked only in non-debug builds, through FLAG_SECURE on the window.
	 */
	protected void disableScreenCapture() {
		if (!BuildMode.isDebugBuild()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
	
	/**
	 * 本メソッドをキー処理(dispatchKeyEvent/onKeyDown/onKeyUp/onKeyLongPress/onBackPressed)
	 * の処理内の冒頭で呼ぶ事でシングルクリックのみを処理にする。
	 */
	public boolean isBackKeyPressed(KeyEvent event) {
		
		// Returns true only for the UP event that ends a back press whose first DOWN (repeat 0)
		// was seen here. A DOWN returns false and sets both flags; the matching UP returns true
		// and clears them. An UP with no DOWN seen first returns false. A cancelled event returns
		// false and leaves the flags as they were.
		if (event.isCanceled()) {
			Logger.v("event.isCanceled()");
			return false;
		}
	
		// Any other key returns false without touching the back-key flags.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				mIsShortPress = true;
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				mIsBackKeyDown = true;
				return false;
			}
			else if (event.getAction() == KeyEvent.ACTION_UP && mIsShortPress) {
				mIsShortPress = false;
				if(mIsBackKeyDown){
					mIsBackKeyDown = false;
					return true;
				} 
			}
			mIsBackKeyDown = false;
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * Tracks whether an external display is attached; the display listener changes it and
	 * outputEnabled reads it.
	 */
	private boolean mEnableOutput = true;
	private PxDisplayManagerWapper mDisplayManager = null;
	
	/**
	 * Mute reasons are passed as separate values. This method sets or clears only reason 64, and
	 * unmuting happens only while that reason is active, so mutes set for other reasons, such as 4
	 * in gotoBrowserOrLinkList, stay in effect.
	 */
	protected void enableOutput(boolean enable) {
		// 64: HDMI接続によるミュート要因
		if (enable) {
			if (AudioOutputManager.getInstance().isMute(64)) {
				AudioOutputManager.getInstance().enableAudio(true, 64);
			}
		} else {
			AudioOutputManager.getInstance().enableAudio(false, 64);
		}
	}
	
	protected boolean outputEnabled() {
		return mEnableOutput;
	}
	
	/**
	 * bmlMakeCall sets this after it starts the dialer; subclasses read it to decide what to do
	 * with the video surface on resume.
	 */
	protected boolean mIsNeededToDisableSurfaceOnResume = false;
	protected boolean mIsNoProcessForCreateAndDestroy = false;
	
	// IActivityLifecycleManager Start
	private IActivityLifecycleManager.ActivityLifecycleManager mLifecycleManager = new IActivityLifecycleManager.ActivityLifecycleManager();
	// IActivityLifecycleManager End
	
	protected ReservationStartInfo mReservationStartInfo = null;
	
	/**
	 * Reservation start handling. RECORDING finishes every activity that is not the preview
	 * activity. WATCH with result 1 is handled only by the preview activity, which finishes unless
	 * it is the screen activity and then publishes ReservationSelectChannelEvent. WATCH with
	 * result 3 calls the hook, finishes non-preview activities and, in the first activity, opens
	 * the screen activity. Other results do nothing.
	 */
	private final EventBase.IEventHandler<ReservationStartInfo> mReservationStartEventHandler = new EventBase.IEventHandler<ReservationStartInfo>() {
		@Override
		public final void handle(ReservationStartInfo args) {
			Logger.d("call: " + BaseActivity.this);
			
			IReservationConstant.ReservationType reservationKind = args.getReservationKind();
			if(reservationKind == IReservationConstant.ReservationType.RECORDING) {
				Logger.v("mReservationStartEventHandler type=ReservationType.RECORDING");
				// 録画予約通知
				if(!AppUtility.isCurrentPreviewActivity(BaseActivity.this)) {
					//プレビュー画面以外は終了させる
					finish();
				}
			} else if(reservationKind == IReservationConstant.ReservationType.WATCH) {
				// The preview result decides the branch; only values 1 and 3 are acted on.
				int result = args.getPreviewResult();
				Logger.v("mReservationStartEventHandler type=ReservationType.WATCH result=" + result);
				if(result == 1) {
					// 番組選択に遷移
					if(AppUtility.isCurrentPreviewActivity(BaseActivity.this)) {
						if(!AppUtility.isCurrentScreenActivity(BaseActivity.this)) {
							// SCREENActivityのときのみFINISHしない
							finish();
						}
						final ReservationSelectChannelEvent evt = EventAggregator.getEvent(new ReservationSelectChannelEvent[0]);
						evt.publish(args);
					}
				} else if(result == 3) {
					// The hook runs before any finish so subclasses can react while still alive.
					reservedWatchCalledAndForcedScreenTransition();
					if(!AppUtility.isCurrentPreviewActivity(BaseActivity.this)) {
						finish();
					}
					// BASEだったときのみ処理
					if(AppUtility.isCurrentFirstActivity(BaseActivity.this)) {
						// SCREENActivityを開く
						Intent i = new Intent(getApplicationContext(), ClassResolver.getType(new LTScreenActivity[0]));
						// The intent targets the resolved screen-activity class with NEW_TASK and
						// CLEAR_TOP, and IntentHelper attaches the reservation start info so the
						// new screen receives it.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						IntentHelper.setStartInfo(i, args);
						startActivity(i);
					}
				} 
			}
		}
	};
	
	protected void reservedWatchCalledAndForcedScreenTransition() {
	}
	
	/**
	 * Reads from the current intent, which onNewIntent keeps up to date.
	 */
	protected final IReservationConstant.Transition getTransitionSource() {
		return IntentHelper.getTransitionSource(getIntent());
	}
	
	/**
	 * A non-null mFuture means the watcher is running. startWatcher and stopWatcher both test it.
	 */
	private ScheduledExecutorService mScheduledExecutorService = null;
	private ScheduledFuture<?> mFuture;
	
	/**
	 * Created eagerly, set to null by stopWatcher and created again by startWatcher.
	 */
	private WatcherRunnable mWatcherRunnable = new WatcherRunnable();
	
	/**
	 * Runs on the scheduler's thread and only posts a UI runnable through getHandler, so
	 * postWatcher always runs on the main looper. The mFuture check stops a tick that is already
	 * underway from posting after stopWatcher.
	 */
	private class WatcherRunnable implements Runnable {
		@Override public void run() {
			
			if (mWatcherUiRunnable == null) {
				mWatcherUiRunnable = new WatcherUiRunnable();
			}
			
			if (mFuture != null) {
				getHandler().post(mWatcherUiRunnable);
			}
		}
	}
	
	/**
	 * A single instance is reused for every tick, created lazily by WatcherRunnable.
	 */
	private class WatcherUiRunnable implements Runnable {
		@Override public void run() {
			postWatcher();
		}
	}
	
	private WatcherUiRunnable mWatcherUiRunnable = null;
	
	/**
	 * 周期的に実行されるEventHandler
	 */
	protected void postWatcher() {
	}
	
	/**
	 * Passing false does nothing, and a second call with true keeps the existing scheduler.
	 */
	protected void setEnableWatcher(boolean enable) {
		if (! enable) return;
		if (mScheduledExecutorService != null) return;
		
		mScheduledExecutorService = ThreadManager.getUI();
	}
	
	/**
	 * Ignored while a watcher is already scheduled. It needs the scheduler from
	 * setEnableWatcher(true). For example, startWatcher(0, 1, TimeUnit.SECONDS) runs postWatcher
	 * about once a second until stopWatcher.
	 */
	public void startWatcher(long initialDelay, long delay, TimeUnit unit) {
		if (mFuture != null) return;
		
		if (mWatcherRunnable == null) {
			mWatcherRunnable = new WatcherRunnable();
		}
		
		mFuture = mScheduledExecutorService.scheduleAtFixedRate(
				mWatcherRunnable,
				initialDelay, 
			    delay, 
				unit);
	}
	
	/**
	 * mFuture is cleared before cancel(true), so a tick already running sees null and does not
	 * post. The runnable is then dropped so the next start creates a fresh one.
	 */
	public void stopWatcher() {
		if (mFuture != null ) {
			final ScheduledFuture<?> future = mFuture;
			mFuture = null;
			future.cancel(true);
		}
		
		if (mWatcherRunnable != null) {
			mWatcherRunnable = null;
		}
	}
	
	private UpdateHandler	updateHandler_	= null;
	private Handler			mHandler		= null;
	
	/**
	 * Falls back to a plain main-looper Handler when onCreateLocal has not set mHandler, for
	 * example after a restart returned early.
	 */
	public Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(getMainLooper());
		}
		return mHandler;
	}
	
	public UpdateHandler getUpdateHandler() {
		if (updateHandler_ == null) {
			updateHandler_ = new UpdateHandler(getMainLooper());
		}
		return updateHandler_;
	}
	
	/**
	 * Every message sent to this handler goes to postUpdate on the main looper.
	 */
	private class UpdateHandler extends Handler {
		UpdateHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			postUpdate(msg);
		}
	}
	
	/**
	 * Handles what-1 messages from the TV-link queue thread. arg1 is the link id. arg2 255 stops
	 * the thread, and arg2 0 asks the user before registering. For example, a queue holding only
	 * id 7 produces (1,7,0), which opens the dialog, and then (1,7,255), which sets halt_.
	 */
	protected void postUpdate(Message msg) {
		Logger.i("postUpdate msg:" + msg.what + ";msg.arg1 :" + msg.arg1 + ";msg.arg2 :" + msg.arg2);
		final int tvLinkId = msg.arg1;
		if (msg.what == 1) {
			if (msg.arg2 == 255) {
				Logger.i("postUpdate id == 255 halt();");
				halt();
			} else if (msg.arg2 == 0) {
				// When the "no more dialog" preference is set, the link is registered at once and
				// mTvLinkDialogON is cleared so the thread can move to the next entry.
				if (!DefaultSharedPreferences.getBool(mContext, getString(R.string.preference_key_no_more_tvlink_dialog), false)) {
					mDialogI = LTScreenActivity.showConfirmRegisterTvLink(this, tvLinkId,
							getResources().getString(R.string.label_tvlink_add),
							getResources().getString(R.string.label_title),
							new Runnable() {
								@Override
								public final void run() {
									sendRegisterTvLink(tvLinkId, 1);
								}
							},
							new Runnable() {
								@Override
								public final void run() {
									sendRegisterTvLink(tvLinkId, 0);
								}
							});
				} else {
					sendRegisterTvLink(tvLinkId, 1);
					mTvLinkDialogON = false;
				}
			}
		}
	}
	
	/**
	 * Performs one location fetch with a timeout. startLocationService picks a provider and asks
	 * for a single update. updateLocation formats the fix as strings and calls the success
	 * listener, and the timer calls the failure listener. Both paths end in stopLocationService,
	 * which leaves the state at CURPOS_GET_DONT.
	 */
	private static class CurPosManager {
		
		private LocationManager mLocationManager = null;
		private LocationListener mLocationListener = null;
		private IDelegate.IAction1<String[]> sendPositionInfoListener = null;
		private IDelegate.IAction failureListener = null;
		private Timer mLocationTimer = null;
		
		/**
		 * Stays -1 until a provider is chosen. It is set even when startLocationService later
		 * returns -2, so the caller can tell which permission to request.
		 */
		private int provider = -1;	//測位元
		
		/**
		 * These defaults are replaced only when updateLocation receives a fix.
		 */
		private String strLatitude = "0";
		private String strLongitude = "0";
		private String geodeticSystem = "wgs84_dgree";
		private String errorRange = "";
		
		/**
		 * Access is synchronized because the timeout TimerTask writes the state from the timer's
		 * thread while the activity reads it from the main thread.
		 */
		private int internal_state = -1;
		private long timeout_ms = 0;
		private int mLocationType = -1;
		
		public static final int CURPOS_GET_DONT		= -1;
		public static final int CURPOS_GET_BEFORE	=  0;
		public static final int CURPOS_GET_PREPARE	=  1;
		public static final int CURPOS_GETTING		=  2;
		public static final int CURPOS_GET_COMPLETE	=  3;
		public static final int CURPOS_GET_TIMEOUT	=  4;
		public static final int CURPOS_GET_ERROR	=  5;
		
		private Context mContext = null;
		
		/**
		 * Fetches the LocationManager and sets the state to CURPOS_GET_BEFORE. Nothing is
		 * requested until startLocationService is called.
		 */
		public CurPosManager (long timeout_ms, Context context, IDelegate.IAction1<String[]> positionInfoListener, IDelegate.IAction failureListener) {
			Logger.i("CurPosManager()");
			provider = -1;
			strLatitude = "0";
			strLongitude = "0";
			geodeticSystem = "wgs84_dgree";
			errorRange = "";
			
			// The delay after which the timer reports failure; bmlHandlMessage passes 60000 ms.
			this.timeout_ms = timeout_ms;
			
			this.mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			this.setState(CURPOS_GET_BEFORE);
			
			this.sendPositionInfoListener = positionInfoListener;
			this.failureListener = failureListener;
			
			this.mContext = context;
		}
		
		// 測位元 provider: 0=GPS, 1=ネットワーク
		public int startLocationService(int locationType) {
			// Returns -1 when there is no LocationManager or no enabled provider (state set to
			// ERROR), -2 when the chosen provider lacks its permission on API 23 and above, and 0
			// once the request and timer are started. For example, type 0 with GPS off but network
			// on falls back to network, sets provider to 1 and checks the coarse permission.
			Logger.i("startLocationService()");
			String provider = null;
			
			if (this.mLocationManager ==  null) {
				this.setState(CURPOS_GET_ERROR);
				return -1;
			}
			
			// Any type other than 0 or 1 goes straight to the best enabled provider.
			if (locationType == 0) {
				if (this.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
					Logger.i("GPS provider is enabled.");
					provider = LocationManager.GPS_PROVIDER;
					this.provider = 0;
				} else {
					provider = this.searchUsefulProvider();
					if (provider == null) {
						return -1;
					}
				}
			} else if (locationType == 1) {
				if (this.mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
					Logger.i("Network provider is enabled.");
					provider = LocationManager.NETWORK_PROVIDER;
					this.provider = 1;
				} else {
					provider = this.searchUsefulProvider();
					if (provider == null) {
						return -1;
					}
				}
			} else {
				provider = this.searchUsefulProvider();
				if (provider == null) {
					return -1;
				}
			}

			// The permission checked follows this.provider, not the requested type, because a
			// fallback may have switched providers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (this.provider == 0) {
					if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						Logger.i("deny permission ACCESS_FINE_LOCATION");
						return -2;
					}
				} else if (this.provider == 1) {
					if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						Logger.i("deny permission ACCESS_COARSE_LOCATION");
						return -2;
					}
				}
			}
			
			// The requested type is recorded only once the request is about to start, so finish
			// reports the type the service asked for.
			mLocationType = locationType;
			
			this.mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					CurPosManager.this.updateLocation(location);
				}
				
				@Override
				public void onProviderDisabled(String provider) {
					Logger.i(provider + " is disabled.");
					CurPosManager.this.setState(CURPOS_GET_ERROR);
				}
				
				@Override
				public void onProviderEnabled(String provider) {
					Logger.i(provider + " is enabled.");
				}
				
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					CurPosManager.this.updateProviderStatus(provider, status);
				}
			};
			
			Logger.i("BEFORE requestSingleUpdate()");
			// The single update is delivered on the looper of the calling thread, which must
			// therefore have one.
			this.mLocationManager.requestSingleUpdate(provider, this.mLocationListener, Looper.myLooper());
			Logger.i("AFTER requestSingleUpdate()");
			
			// The daemon timer fires timeout_ms later unless stopLocationService cancels it first.
			// Its task sets TIMEOUT, stops the service (which sets DONT) and calls the failure
			// listener on the timer thread.
			this.mLocationTimer = new Timer(true);
			this.mLocationTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The failure listener is invoked without a null check, so a manager created
					// with a null failure listener fails at this point.
					CurPosManager.this.setState(CURPOS_GET_TIMEOUT);
					CurPosManager.this.stopLocationService();
					CurPosManager.this.failureListener.invoke();
				}
			}, this.timeout_ms);
			
			this.setState(CURPOS_GETTING);
			
			return 0;
		}
		
		/**
		 * Records the chosen provider's index. Any provider name other than GPS is counted as
		 * network, index 1.
		 */
		private String searchUsefulProvider() {
			
			String provider = this.searchProvider();
			
			if (provider == null) {
				LoggerRTM.e("GPS and network provider are disabled.");
				this.setState(CURPOS_GET_ERROR);
				return null;
			} else {
				if (provider.equals(LocationManager.GPS_PROVIDER)) {
					Logger.i("GPS provider is enabled.");
					this.provider = 0;
				}
				else {
					Logger.i("Network provider is enabled.");
					this.provider = 1;
				}
			}
			
			return provider;
		}
		
		/**
		 * Cancels the timer, removes the listener and drops the LocationManager, so the same
		 * object cannot start another request; startLocationService would return -1. The state
		 * always ends at CURPOS_GET_DONT.
		 */
		public void stopLocationService() {
			Logger.i("stopLocationService()");
			if (this.mLocationTimer != null) {
				this.mLocationTimer.cancel();
				this.mLocationTimer = null;
			}
			
			if (this.mLocationManager != null) {
				if (this.mLocationListener != null) {

					// On API 23 and above, removeUpdates is called only while fine or coarse
					// permission is granted. On older versions it is always called.
					boolean locationUpdateFlg = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int permissionFineLocation = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
						int permissionCoarseLocation = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
						
						if (permissionFineLocation ==  PackageManager.PERMISSION_GRANTED || permissionCoarseLocation == PackageManager.PERMISSION_GRANTED) {
							locationUpdateFlg = true;
						}
					} else {
						locationUpdateFlg = true;
					}

					if (locationUpdateFlg) {
						this.mLocationManager.removeUpdates(this.mLocationListener);
					}
					
					this.mLocationListener = null;
				}
				// The manager reference is dropped even if no listener was set.
				this.mLocationManager = null;
			}
			
			this.setState(CURPOS_GET_DONT);
		}
		
		/**
		 * State access is synchronized with getState, for the timer thread described above.
		 */
		public synchronized void setState(int state) {
			this.internal_state = state;
		}
		
		public synchronized int getState() {
			return this.internal_state;
		}
		
		/**
		 * Returns the best enabled provider with no need for bearing, speed or altitude, or null
		 * when none is enabled.
		 */
		private String searchProvider() {
			String provider;
			
			// プロバイダの有無を確認する。
			Criteria criteria = new Criteria();
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setAltitudeRequired(false);
			provider = this.mLocationManager.getBestProvider(criteria, true);
			
			return provider;
		}
		
		/**
		 * Converts a fix into the string array the service expects, reports it, then stops.
		 * Element 0 is longitude and element 1 is latitude, each in degrees times 10^7 cut to int.
		 * Element 2 is the geodetic system, element 3 the error range, and element 4 stays null.
		 */
		private void updateLocation(Location location) {
			Logger.i("updateLocation()");
			
			// For example, latitude 35.5 becomes "355000000" and longitude 139.25 becomes
			// "1392500000". The largest magnitude, 180 degrees, gives 1.8×10^9, which still fits
			// in an int.
			this.strLatitude = String.valueOf((int)(location.getLatitude() * 10000000));
			this.strLongitude = String.valueOf((int)(location.getLongitude() * 10000000));
			this.geodeticSystem = "wgs84_dgree";
			// A network fix is always graded "5". A GPS fix is graded by accuracy in metres: below
			// 50 gives "1", below 300 "2", below 1000 "3", and anything higher "4". For example,
			// 120 m gives "2". A fix with no accuracy gives an empty string.
			if (this.provider == 1) {
				this.errorRange = "5";
			} else {
				// A negative accuracy matches no band and keeps the previous errorRange value.
				if (location.hasAccuracy()) {
					float accuracy = location.getAccuracy();
					if ((0.0f <= accuracy) && (accuracy < 50.0f)) {
						this.errorRange = "1";
					} else if ((50.0f <= accuracy) && (accuracy < 300.0f)) {
						this.errorRange = "2";
					} else if ((300.0f <= accuracy) && (accuracy < 1000.0f)) {
						this.errorRange = "3";
					} else if ((1000.0f <= accuracy)) {
						this.errorRange = "4";
					}
				} else {
					this.errorRange = "";
				}
			}

			Logger.i(" Latitude: " + this.strLatitude);
			Logger.i(" Longitude: " + this.strLongitude);
			Logger.i(" GeodeticSystem: " + this.geodeticSystem);
			Logger.i(" ErrorRange: " + this.errorRange);
			
			this.setState(CURPOS_GET_COMPLETE);
			
			// The array has five slots, and only the first four are filled before it is passed on.
			String[] curPos = new String[5];
			curPos[0] = this.strLongitude;
			curPos[1] = this.strLatitude;
			curPos[2] = this.geodeticSystem;
			curPos[3] = this.errorRange;
			
			// The success listener runs before stopLocationService, while the state still reads
			// COMPLETE.
			this.sendPositionInfoListener.invoke(curPos);
			
			// Stopping here cancels the timeout timer, so failure is never reported after a
			// successful fix.
			this.stopLocationService();
		}
		
		/**
		 * Only logs provider status changes. The state changes only when a provider is disabled.
		 */
		private void updateProviderStatus(String provider, int status) {
			Logger.i("updateProviderStatus()");
			if (status == LocationProvider.AVAILABLE) {
				Logger.i(" " + provider + " is currently available.");
			} else if (status == LocationProvider.OUT_OF_SERVICE) {
				Logger.i(" " + provider + " is out of service.");
			} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				Logger.i(" " + provider + " is temporarily unavailable.");
			}
		}
		
		/**
		 * Returns -1 unless startLocationService got as far as starting the request.
		 */
		public int getLocationType() {
			return this.mLocationType;
		}
		
		public int getProvider() {
			return this.provider;
		}
	}
	
	/**
	 * Static and shared by all instances. Setting it from any activity stops whichever queue
	 * thread is running at its next loop check.
	 */
	private static boolean halt_ = false;
	/**
	 * Pending TV-link registrations waiting for a user answer, one entry per type-0 notification.
	 * The queue thread consumes them and initQue clears them.
	 */
	private LinkedBlockingQueue<tvlinkmessageid> mQueue = new LinkedBlockingQueue<tvlinkmessageid>();
	/**
	 * Set in onCreateLocal to the application context and shared with the static helpers in this
	 * class.
	 */
	private static Context mContext = null;
	/**
	 * Static. The queue thread sends nothing while it is true. Every button, cancel and
	 * show-failure path in showConfirmRegisterTvLink clears it, and postUpdate clears it when no
	 * dialog is needed.
	 */
	private static boolean mTvLinkDialogON;	//TVLinkダイアログを表示している状態のフラグ
	/**
	 * Keeps a second overwrite notice from opening while one is on screen; the notice's dismiss
	 * callback clears it.
	 */
	private boolean isTvLinkOverDialogShowing;
	
	/**
	 * The last BML scroll top set by scrollBML; getBMLScrollRect only logs it.
	 */
	private static int bmlScrollTop = 0;
	protected static boolean mSetBMLSurfaceOverWrite = false;
	protected static boolean mSetFullsegBMLSurfaceOverWrite = false;
	
	/**
	 * The last rect whose top was non-zero, or the first rect received. setBmlUpdating clears it
	 * when new data starts arriving, and resumeBmlForOneseg scrolls back to it.
	 */
	private Rect mLastRect = null;
	//TVLINK-> ONE-SEGへの切替え時に使用
	protected static int bmlType_ = BML_TYPE_VIDEO;
	
	/**
	 * Filled from resources in onCreateLocal. It is static, so setTvLinkNoMoreDialog writes under
	 * the key read by the latest instance.
	 */
	public static String PREF_NO_MORE_TVLINK_DIALOG_KEY ;
	
	public static final String PREF_ANTENNA_SETTING_KEY = "AntenaSettingKey";
	public static final String PREF_SOUND_SETTING_KEY ="SoundSettingKey";
	
	private static final String PREFIX_HTTP = "http://";
	private static final String PREFIX_TEL = "tel:";
	
	private static final String CURRENT_LOCATION_ERRORRANGE_1 = "1";
	private static final String CURRENT_LOCATION_ERRORRANGE_2 = "2";
	private static final String CURRENT_LOCATION_ERRORRANGE_3 = "3";
	private static final String CURRENT_LOCATION_ERRORRANGE_4 = "4";
	private static final String CURRENT_LOCATION_ERRORRANGE_5 = "5";
	private static final String CURRENT_LOCATION_ERRORRANGE_UNKNOWN = "";
	
	private static final String SLIM_DTV_GEODETICSYSTEM_WGS84_DEGREE = "wgs84_dgree";
	private static final String SLIM_DTV_GEODETICSYSTEM_TOKYO_DEGREE = "tokyo_dgree";
	
	/**
	 * The layout passed to scrollBML. getBMLScrollRect and resumeBmlForOneseg read their scroll
	 * view and layout from it.
	 */
	private LinearLayout scrollBaseLayout_;
	
	/**
	 * Preference keys and their defaults in bmlHandlMessage: connect confirmation defaults to
	 * true, the location policy is a string "0", "1" or "2" defaulting to "2", and IMEI
	 * confirmation defaults to true.
	 */
	public static final String PREF_CONNECT_CONFIRM_KEY = "ps_connect_confirm_key";
	public static final String PREF_REQUEST_CURRENT_POSITION_KEY = "ps_location_confirm_key";
	public static final String PREF_BML_IMEI_CONFIRM_KEY = "ps_bml_imei_confirm_key";
	
	/**
	 * Location types match msg.arg1 of the current-position request, and -1 is rejected.
	 */
	private static final int CURRENT_LOCATION_TYPE_GPS = 0;
	private static final int CURRENT_LOCATION_TYPE_CELL_BASE = 1;
	private static final int CURRENT_LOCATION_TYPE_NONE = -1;
	/**
	 * These request codes select the branch taken in onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
	private static final int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;
	private static final int PERMISSIONS_REQUEST_CODE_READ_PHONE_STATE = 3;
	
	/**
	 * While a location permission request is open, a copy of the request message and its root
	 * activity are kept here so onRequestPermissionsResult can replay the request once permission
	 * is granted.
	 */
	private Activity mBmlRoot = null;
	private Message mBmlMessage = null;
	
	/**
	 * Static. It holds the result of the last conflict check run on a CONNECT_DEVICE message.
	 */
	protected static boolean mIsConnectDevice = false;
	
	/**
	 * メインのセグメント種別が変わった場合に、BMLのダイアログ表示をクリアーする
	 */
	public final void cancelBmlDialog(){
		// The dialog is cancelled only when the main segment type changed between the previous and
		// current auto segment state. If the type is unchanged, or no fragment, dialog fragment or
		// dialog exists under BML_DIALOG_TAG, nothing happens.
		int current = SegmentTransitionManager.getMainSegmentType(AutoSegmentState.getSegmentState());
		int last = SegmentTransitionManager.getMainSegmentType(AutoSegmentState.getBeforeSegmentState());
		Logger.v("MainSegmentType: " + last + " -> " + current);
		if ( current == last) {
			Logger.v("current == previous");
			return;
		}
		
		// Each missing step (fragment manager, fragment, dialog) ends the method quietly, since
		// there is then no dialog to close.
		FragmentManager mgr = getFragmentManager();
		if (mgr == null) {
			Logger.v("fragmentManager == null");
			return;
		}
		
		Fragment frag = mgr.findFragmentByTag(BML_DIALOG_TAG);
		if (frag == null) {
			Logger.v("fragment == null");
			return;
		}
		
		if( !(frag instanceof DialogFragment) ) {
			Logger.v("!(fragment instanceof DialogFragment)");
			return;
		}
		
		Dialog dialog = ((DialogFragment)frag).getDialog();
		if (dialog == null) {
			Logger.v("dialog == null");
			return;
		}
		
		dialog.cancel();
		
		Logger.v("dialog.cancel()");
	}
	
	private void bmlStartApp(Activity activity , String action ) {

		Intent i = new Intent( action );
		
		try {
			Logger.i("start app :" + action);
			activity.startActivity( i );

		} catch ( ActivityNotFoundException ex ) {
			LoggerRTM.e(ex.getMessage());
		}
	}
	
	/**
	 * Opens a mail app with ACTION_SENDTO for the mailto URI. When no activity handles it, the
	 * error is logged instead of thrown.
	 */
	private void bmlSendMail(Activity activity , String uriString ) {
	
		Intent i = new Intent( Intent.ACTION_SENDTO , Uri.parse( uriString ) );

		try {
			Logger.i("send a mail to :" + uriString);
			activity.startActivity( i );
		} catch ( ActivityNotFoundException ex ) {
			LoggerRTM.e(ex.getMessage());
		}
	}
	
	/**
	 * Adds the tel: prefix when it is missing, so "12#" becomes "tel:12#". An empty string is
	 * passed through unchanged. The dialer is opened with ACTION_DIAL, so nothing is dialled
	 * without the user.
	 */
	private void bmlMakeCall(Activity activity , String uriString ) {
		String strUri = uriString;
		if ( !TextUtils.isEmpty(strUri) && strUri.startsWith(PREFIX_TEL) == false) {
			strUri = PREFIX_TEL + strUri;
		}
		
		Intent i = new Intent( Intent.ACTION_DIAL , Uri.parse( strUri ) );

		try {
			Logger.i("make a call to :" + strUri);
			activity.startActivity( i );
			// The flag is set only after startActivity returns without throwing.
			mIsNeededToDisableSurfaceOnResume = true;
		} catch ( ActivityNotFoundException ex ) {
			LoggerRTM.e(ex.getMessage());
		}
	}
	
	/**
	 * One queued registration: the link id from arg1 and the registration type from arg2.
	 */
	private static class tvlinkmessageid {
		int messageTvlinkId;
		int messageType;
	}
	/**
	 * Updated from the data-receiving and loading notes; subclasses read it through
	 * isBmlDataReceiving.
	 */
	private boolean mIsBmlDataReceiving = false;
		
	/**
	 * Only sets the static flag; the thread sees it and exits at its next loop check.
	 */
	private static void halt() {
		Logger.i("halt() true :stop Thread");
		halt_ = true; 
	} 
	
	/**
	 * Uses the static mContext and key, so it needs an instance to have run onCreateLocal.
	 */
	private static void setTvLinkNoMoreDialog(final boolean isNoMore) {
		DefaultSharedPreferences.setBool(mContext, BaseActivity.PREF_NO_MORE_TVLINK_DIALOG_KEY, isNoMore);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	/**
	 * Starts the thread that feeds TV-link prompts to the UI one at a time. It polls without
	 * blocking. When the queue is not empty and no dialog is showing, it takes one entry, marks
	 * the dialog as showing and posts it. After posting the last entry it also posts a 255 message
	 * that stops the thread.
	 */
	private void createQueThread() {
		
		halt_ = false;
		
		mTvLinkPopUpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				while (true) {
					// halt_ is read at the top of each pass, so a stop takes effect before the
					// next entry is taken.
					if(halt_) break;

					// Waiting on mTvLinkDialogON stops a second prompt from opening until the user
					// has answered the first.
					if (mQueue.size() > 0 && mTvLinkDialogON == false) {
						Logger.i("mQueue.size:" + mQueue.size());
						tvlinkmessageid id = mQueue.poll();
						Logger.i("createMessageThread() senMessage;");
						mTvLinkDialogON = true;
						// Messages go to mHandler, which onCreateLocal set to the UpdateHandler,
						// so postUpdate shows the dialog on the main looper.
						mHandler.sendMessage(mHandler.obtainMessage(1, id.messageTvlinkId, id.messageType));
						// For example, with entries A and B the thread posts A, waits until A's
						// dialog is answered, posts B, sees the queue empty and posts (B,255).
						// postUpdate then shows B's dialog and sets halt_.
						if(mQueue.size() == 0) {
							Logger.i("Handler.obtainMessage(1, 255");
							mHandler.sendMessage(mHandler.obtainMessage(1, id.messageTvlinkId, 255));
						}
					} 
				}
			}
		}, "PT 3102"); 
		
		mTvLinkPopUpThread.start();
	}
	
	/**
	 * Handles one tuner-service BML message by its what code. root is the activity that hosts
	 * dialogs and intents, llinera is the layout holding the split bar or BML scroll view, and
	 * needToFinish chooses between showing a confirmation dialog and declining it.
	 * onRequestPermissionsResult replays location requests with a null layout and needToFinish
	 * false.
	 */
	public void bmlHandlMessage(final Activity  root, final LinearLayout llinera, Message msg, boolean needToFinish) {
		Logger.v("bmlHandlMessage : msg = " + msg.what);
		switch (msg.what) {
				
			case TunerServiceMessage.NOTIFY_BML_OPEN_INPUT_TEXT:
				Logger.i("TunerServiceMessage.NOTIFY_BML_OPEN_INPUT_TEXT");
				// arg1 is the character constraint and arg2 the text style. The bundle gives the
				// maximum length and the initial text.
				bmlInputText( root ,
				msg.arg1,	msg.arg2,
				msg.getData().getInt("bml_open_input_text_max"), msg.getData().getString("bml_open_input_text_first_string"));
				break;
				
				case TunerServiceMessage.NOTIFY_BML_CLOSE_INPUT_TEXT:
					Logger.i("TunerServiceMessage.NOTIFY_BML_CLOSE_INPUT_TEXT");
					bmlCloseInputText();
					
					break;
				//端末からのアクセス許可要求
				case TunerServiceMessage.NOTIFY_BML_AUTHORIZATION:
					// The password dialog answers with flag 1 and the entered user id and
					// password. If it does not return exactly two values, it sends 1 with empty
					// strings; cancelling sends flag 0.
					Logger.v("TunerServiceMessage.NOTIFY_BML_AUTHORIZATION");
					//ダイアログを表示する
					LTDialogUtility.showPasswordInput(this, 
							getResources().getString(R.string.label_web_certification),
							new IDelegate.IAction1<String[]> () {
						@Override
						public void invoke(final String[] values) {
							// Only a two-element result is split into user id and password.
							if ( values != null && values.length  == 2 ) { 
								SendSetBMLAuthorization( 1 , values[0] , values[1] );
							} else {
								SendSetBMLAuthorization( 1 , "" , "" );
							}
						}
					},
					new Runnable() {
						@Override
						public void run() {
							SendSetBMLAuthorization( 0 , "" , "" );
						}
					},
					2,
					BML_DIALOG_TAG);
					break;
					
				case TunerServiceMessage.IS_BML_DATA_RECEIVING: {
					// The receiving flag and the BML view change only in one-seg; in full-seg this
					// message is ignored.
					int receiving = msg.arg1;
					Logger.v("IS_BML_DATA_RECEIVING :" + receiving);
					if (State.getSegmentState() == State.ONESEG) {
						setBmlDataReceiving(receiving == 1);
						setBmlUpdating(root, llinera, receiving);
					}
				}
				break;
					
				case TunerServiceMessage.NOTIFY_BML_NOTE: {
					Logger.i("TunerServiceMessage.NOTIFY_BML_NOTE");
					int noteType = msg.arg1;
					int hasData = msg.arg2;
					Logger.i("noteType :" + noteType);
					// The data-receiving, data-loading and HTTP-loading notes update the receiving
					// flag and the view from arg2. The loading notes do so only in one-seg, while
					// the data-receiving note does so in any segment. The remaining notes show a
					// toast, and unknown note types are ignored.
					if ( noteType == BmlType.Note.NOTE_DATA_RECEIVING.getValue()) {
						setBmlDataReceiving((msg.arg2 == 1)? true : false);
						setBmlUpdating(root , llinera , hasData);
						
					} else if ( noteType == BmlType.Note.NOTE_STATE_UNLINK.getValue() ) {
						
						// The unlink toast appears only when full-seg BML is enabled and the
						// current segment is full-seg.
						if( AppGeneralSetting.getInstance().getEnableFullsegBml() == true)
						{ 
							if (State.getSegmentState() == State.FULLSEG) {
								String toastString = getResources().getString(R.string.bml_message_note_state_unlink);
								Toaster.showShort(mContext, toastString);
							}
						}
						
					} else if ( noteType == BmlType.Note.ERROR_ARIB_E300.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_err_message_notify_err_no_connect);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_ARIB_E400.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_err_message_notify_content_error);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_ARIB_E401.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_err_message_notify_dtv_failureaction_outofbaseuridirectory);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_ARIB_E402.getValue() ) {
						String toastString = getResources().getString(R.string.bml_err_message_notify_dtv_failureaction);
						Toaster.showShort(mContext, toastString);
						
					} else if( noteType == BmlType.Note.Note_DataLoading.getValue()) {
						
						if (State.getSegmentState() == State.ONESEG) {
							setBmlDataReceiving(msg.arg2 == 1 ? true : false);
							setBmlUpdating(root ,  llinera , hasData);
						}
						
					} else if( noteType == BmlType.Note.Note_HttpLoading.getValue()) {
						if (State.getSegmentState() == State.ONESEG) {
							setBmlDataReceiving(msg.arg2 == 1 ? true : false);
							setBmlUpdating(root ,  llinera , hasData);
						}
												
					} else if ( noteType == BmlType.Note.ERROR_TLS_CERTIFICATE_NOTHING.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_decode);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_CRYPT.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_verify);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_CERTIFICATE_EXPIRED.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_expired);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_TIMEOUT.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_default);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_SERVER_EXPIRED.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_expired);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_SIGNATURE_FAILURE.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_invalid_cn);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_CERTIFICATE_REVOKE.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_trust);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_FALSIFICATE.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_basic_constraints);
						Toaster.showShort(mContext, toastString);
						
					} else if ( noteType == BmlType.Note.ERROR_TLS_CHAIN.getValue() ) {
						
						String toastString = getResources().getString(R.string.bml_message_query_server_cert_confirm_bad_chain);
						Toaster.showShort(mContext, toastString);
						
					}
				
				}
				break;
				case TunerServiceMessage.NOTIFY_BML_MAIL: {
					
					Logger.i("TunerServiceMessage.NOTIFY_BML_MAIL");
					// Builds "mailto:" + address + "?subject=" + subject + "&body=" + body, with
					// the subject and body appended as given.
					StringBuffer uriString = new StringBuffer();
			
					uriString.append( "mailto:" );
					// 送信先アドレスのチェックを行う。
					String strAddress = msg.getData().getString("bml_mail_address");
					
					// The address must be a local part of allowed characters, optionally in
					// dot-separated runs, then "@", then two or more dot-separated labels. A local
					// part with two dots in a row, or a domain with no dot, fails and only shows a
					// toast.
					if (strAddress.matches("[a-zA-Z0-9!#%&'_/=~\\*\\+\\-\\?\\^\\{\\|\\}\\$]+(\\.[a-zA-Z0-9!#%&'_/=~\\*\\+\\-\\?\\^\\{\\|\\}\\$]+)*@(?:[a-zA-Z0-9\\-]+\\.)+[a-zA-Z0-9\\-]+") == false) {
					
						Logger.v("Invalid mail address.");
						Toaster.showShort(this, R.string.bml_err_message_notify_err_invalid_mail_address);
						break;
					}
					
					uriString.append( strAddress );
					uriString.append( "?subject=" );
					uriString.append(  msg.getData().getString("bml_mail_subject") );
					uriString.append( "&body=" );
					uriString.append(  msg.getData().getString("bml_mail_body") );
			
					bmlSendMail(root, uriString.toString());
				}
					break;
				case TunerServiceMessage.NOTIFY_BML_PHONE: {
					Logger.i("TunerServiceMessage.NOTIFY_BML_PHONE");
					String in_phone_number = msg.getData().getString("bml_phone_number");						
			
					Logger.v("[Input]in_phone_number: " + in_phone_number);
			
					// Only digits, #, *, parentheses, hyphens and P are accepted. For example,
					// "12-34" passes and a number starting with "+" fails with a toast.
					if (in_phone_number.matches("[0-9#\\*\\(\\-\\)P]+") == false) {
						Logger.v(" Invalid phone number.");
						Toaster.showShort(this, R.string.bml_err_message_notify_err_invalid_phone_number);
						break;
					}
			
					bmlMakeCall(root, in_phone_number);
				}
			break;
				
			case TunerServiceMessage.NOTIFY_BML_RESIDENT_APP: {

				Logger.i("TunerServiceMessage.NOTIFY_BML_RESIDENT_APP");
				
				// arg1 says whether TV audio stays on, where 0 means mute it.
				final int isTvAudioOn = msg.arg1;
				
				final String app_name = msg.getData().getString("bml_resident_app_name");
				// The extras are expected to hold the URL at index 0 and the browser type at index
				// 1.
				String exInfoes[] = msg.getData().getStringArray("bml_resident_app_exinfo");
				final String url = exInfoes[0];
				final String browserType = exInfoes[1];
				
				Logger.v("app_name :" + app_name  +"; url :"  + url + "browserType" + browserType  + "; isTvAudioOn :" + isTvAudioOn);
				
				// Defaults to asking; it becomes false once the user ticks the checkbox in the
				// confirmation dialog.
				boolean isReconfirm = DefaultSharedPreferences.getBool(mContext, PREF_CONNECT_CONFIRM_KEY , true);  
				
				// The portable browser type is checked before the confirmation setting, so it only
				// shows a toast whatever the user chose.
				if (BROWSER_TYPE_PORTABLE.equals(browserType)) {
					//	確認ダイアログは表示しない。
					Logger.i("NOTIFY_BML_RESIDENT_APP ,Do not show confirm dialog[BROWSER_TYPE_PORTABLE]");
					Toaster.showShort(this, R.string.bml_message_combrowser);
					break;
				}
				
				// The bookmark list, or a user who has turned off confirmation, skips the dialog.
				if (isReconfirm == false || BML_RESIDENT_APP_BOOK_MARK_LIST.equals(app_name) == true) {
					Logger.i("NOTIFY_BML_RESIDENT_APP ,Do not show confirm dialog");
					gotoBrowserOrLinkList(root, app_name , url, browserType, isTvAudioOn);
					break;
				}
				
				// Only the positive action is given; with a null negative action, cancelling opens
				// nothing. A ticked checkbox stops later resident-app and connect confirmations.
				mDialogI = LTDialogUtility.showBmlCheckConfirmDialog(root,
							AppGeneralSetting.getInstance().getBmlConnectionConfirmationMessage(this),
							0,
							true,
							new IDelegate.IAction2<Integer, Boolean>() {
						@Override
						public void invoke(final Integer id , final Boolean checked) {
							gotoBrowserOrLinkList(root, app_name , url, browserType, isTvAudioOn);
							
							if (checked == true) {
								Logger.v("showBmlConfirmDialog checked");
								DefaultSharedPreferences.setBool(mContext, PREF_CONNECT_CONFIRM_KEY, false);
							}
						}
					},
					null,
					BML_DIALOG_TAG);
			}
			break;
				
			case TunerServiceMessage.NOTIFY_BML_CONFIRM: {
				Logger.i("TunerServiceMessage.NOTIFY_BML_CONFIRM");
				// eventId identifies the request that must be answered through sendSetBmlConfirm
				// with 1 to allow or 0 to deny; confirmItem says what is being asked for.
				final int eventId = msg.arg1;
				int confirmItem = msg.arg2;
				String showConfirmMsg = null;

				Logger.v("eventId :" + eventId + "; confirmItem :" + confirmItem);
				
				// All three preferences are read up front, though each confirm item uses at most
				// one of them.
				boolean isReconfirm = DefaultSharedPreferences.getBool(mContext, PREF_CONNECT_CONFIRM_KEY , true);  
				// 0:許可しない 1:常に許可 2:確認する
				int currentPositionKey = Integer.parseInt(DefaultSharedPreferences.getString(mContext, PREF_REQUEST_CURRENT_POSITION_KEY , "2"));
				//判定IMEI
				boolean isUseImei = DefaultSharedPreferences.getBool(mContext, PREF_BML_IMEI_CONFIRM_KEY , true);  
				Logger.v("isConfirm :" + isReconfirm + "; currentPositionKey :" + currentPositionKey + "; isUseImei :" + isUseImei);
				
				// A false show flag means the service withdrew the request, so any open
				// confirmation dialog is dismissed and nothing is sent.
				if (msg.getData().getBoolean("bml_confirm_show_flag")) {
					if(confirmItem == BmlType.ConfirmItem.GPS.getValue()) {
						// For location, policy "0" denies and "1" allows at once, and "2" leaves a
						// message so a dialog is shown. Any other number sends nothing and shows
						// nothing.
						switch (currentPositionKey) {
						case 0:
							TunerServiceMessage.sendSetBmlConfirm(this, eventId, 0);
							break;
						case 1:
							TunerServiceMessage.sendSetBmlConfirm(this, eventId, 1);
							break;
						case 2:
							showConfirmMsg = getResources().getString(R.string.label_bml_check_location_access);
							break;
						default:
							break;
						}
					} else {
						// The terminal-identifier request asks the user when IMEI confirmation is
						// on and denies it at once when it is off.
						if(confirmItem == BmlType.ConfirmItem.IMEI.getValue()) {//終端情報
							if (isUseImei) {
								Logger.v("isUseImei");
								showConfirmMsg = getResources().getString(R.string.label_bml_check_mime_access);
							} else {
								TunerServiceMessage.sendSetBmlConfirm(this, eventId, 0);
							}
						} else if (confirmItem == BmlType.ConfirmItem.CONNECT.getValue() || confirmItem == BmlType.ConfirmItem.TRANSMIT.getValue() || confirmItem == BmlType.ConfirmItem.SSL.getValue() || confirmItem == BmlType.ConfirmItem.DIALUP.getValue()) {	//データ取得時
							// Connection-type requests are asked about only while connect
							// confirmation is on, and are allowed at once otherwise.
							if (isReconfirm) {
								showConfirmMsg = AppGeneralSetting.getInstance().getBmlConnectionConfirmationMessage(this);
							} else {
								Logger.i("Do not show confirm dialog");
								TunerServiceMessage.sendSetBmlConfirm(this, eventId, 1);
							}
						} else if (confirmItem == BmlType.ConfirmItem.MAIL_APP.getValue()) {
						    TunerServiceMessage.sendSetBmlConfirm(this, eventId, 1);
						} else if (confirmItem == BmlType.ConfirmItem.HTML_APP.getValue()) {
							TunerServiceMessage.sendSetBmlConfirm(this, eventId, 1);
						} else if (confirmItem == BmlType.ConfirmItem.PHONE_APP.getValue()) {
							TunerServiceMessage.sendSetBmlConfirm(this, eventId, 1);
						} else {
							// Unknown items are logged and allowed.
							LoggerRTM.e("confirmItem error valaue = " + confirmItem);
							TunerServiceMessage.sendSetBmlConfirm(this, eventId, 1);
						}
					}
					// A message is set only for the items that need the user. needToFinish decides
					// whether a dialog opens or the request is declined while the BML state is
					// marked for a later update.
					if(showConfirmMsg != null){
						// For example, a GPS request under policy "2" with needToFinish true opens
						// a dialog; during a permission replay, where needToFinish is false, it is
						// declined and bmlUpdate later switches BML off and on.
						if(needToFinish) {
							if(confirmItem == BmlType.ConfirmItem.GPS.getValue()) {
								Logger.v("ConfirmDialog GPS");
									mConfirmDialog = LTDialogUtility.showBmlConfirmDialog(root,
											showConfirmMsg,
											eventId,
											true,
											new Runnable() {
										@Override
										public void run() {
											TunerServiceMessage.sendSetBmlConfirm(root, eventId, 1);
											
											mConfirmDialog = null;
										}
									},
									new Runnable() {
										@Override
										public void run() {
											TunerServiceMessage.sendSetBmlConfirm(root, eventId, 0);
											
											mConfirmDialog = null;
										}
									},
									BML_DIALOG_TAG); 
							} else if(confirmItem == BmlType.ConfirmItem.IMEI.getValue()) {
								Logger.v("ConfirmDialog IMEI");
								// The permission flows apply from API 23 when the tuner type is
								// non-zero, or from API 26 regardless of tuner type; every other
								// case uses the classic confirmation dialog.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
									&& (AppGeneralSetting.getInstance().getSupportTunerType() != 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
									
									// From API 23 to 28 the answer depends on READ_PHONE_STATE.
									// From API 29 an app dialog asks about the Android ID instead.
									if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
										Logger.v("OS M to P. Is System dialog necessary?");
										
										// With the permission already granted, the required info
										// is refreshed and the request allowed. The break leaves
										// the switch before mDialogI is assigned.
										if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
											Logger.v("No, already permit READ_PHONE_STATE");
											TunerServiceMessage.sendUpdateBmlFirstRequiredInfo(root);
											TunerServiceMessage.sendSetBmlConfirm(root, eventId, 1);
											break;
										} else {
											Logger.v("Yes, and then AlertDialog shown.");
											// The dialog has only a positive button, which opens
											// the system permission request. The answer arrives in
											// onRequestPermissionsResult with code 3 and is sent
											// for the stored event id.
											mEventIdForRequestPermissions = eventId;
											AlertDialog.Builder dialog = new AlertDialog.Builder(this);
											dialog.setTitle(getResources().getString(R.string.dlg_title_allow_access));
											dialog.setMessage(getResources().getString(R.string.label_allow_access_read_phone_state));
											dialog.setPositiveButton(getResources().getString(R.string.label_general_next), 
													new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Request code 3 routes the system answer to the
															// READ_PHONE_STATE branch.
															ActivityCompat.requestPermissions(BaseActivity.this,
																	new String[]{Manifest.permission.READ_PHONE_STATE},
																	PERMISSIONS_REQUEST_CODE_READ_PHONE_STATE); 
														}
													});
											dialog.create().show();
										}
									} else {
										// Both buttons refresh the required info first and then
										// answer 0 or 1.
										Logger.v("OS Q and above. User dialog is shown.");
										AlertDialog.Builder dialog = new AlertDialog.Builder(this);
										dialog.setTitle(getResources().getString(R.string.dlg_title_conflict_app_exit));
										dialog.setMessage(getResources().getString(R.string.label_allow_access_android_id));
										dialog.setNegativeButton(getResources().getString(R.string.label_general_no), 
												 new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Logger.v("NO");
														TunerServiceMessage.sendUpdateBmlFirstRequiredInfo(root);
														TunerServiceMessage.sendSetBmlConfirm(root, eventId, 0);
													}
												});
										dialog.setPositiveButton(getResources().getString(R.string.label_general_ok), 
												 new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Logger.v("OK");
														TunerServiceMessage.sendUpdateBmlFirstRequiredInfo(root);
														TunerServiceMessage.sendSetBmlConfirm(root, eventId, 1);
													}
												});
										dialog.create().show();
									}
								} else {
									// The classic dialog answers 1 or 0 and clears mConfirmDialog
									// in both cases.
									Logger.v("Classical path.");
									mConfirmDialog = LTDialogUtility.showBmlConfirmDialog(root,
											showConfirmMsg,
											eventId,
											true,
											new Runnable() {
										@Override
										public void run() {
											Logger.v("run");
											TunerServiceMessage.sendSetBmlConfirm(root, eventId, 1);
											mConfirmDialog = null;
										}
									},
									new Runnable() {
										@Override
										public void run() {
											TunerServiceMessage.sendSetBmlConfirm(root, eventId, 0);
											mConfirmDialog = null;
										}
									},
									BML_DIALOG_TAG); 
								}
							} else {
								// Connection-type requests use a dialog with a checkbox. The
								// positive action allows the request and, when the box is ticked,
								// turns off later confirmations; the negative action denies it.
								mConfirmDialog = LTDialogUtility.showBmlCheckConfirmDialog(root,
										showConfirmMsg,
										eventId,
										true,
										new IDelegate.IAction2<Integer, Boolean>() {
									@Override
									public void invoke(final Integer id , final Boolean checked) {
										// The id comes back from the dialog, which was given
										// eventId, so the answer goes to the same request.
										TunerServiceMessage.sendSetBmlConfirm(root, id, 1);
										
										mConfirmDialog = null;
										
										if (checked == true) {
											Logger.v("showBmlConfirmDialog checked");
											DefaultSharedPreferences.setBool(mContext, PREF_CONNECT_CONFIRM_KEY, false);
										}
									}
								},
								new IDelegate.IAction1<Integer>() {
									@Override
									public void invoke(final Integer id) {
										TunerServiceMessage.sendSetBmlConfirm(root, id, 0);
										mConfirmDialog = null;
									}
								},
								BML_DIALOG_TAG);
							}

							// mDialogI is assigned so onPauseLocal cancels this dialog if the
							// activity is paused while it is open.
							mDialogI = mConfirmDialog;
						} else {
							// Declining while marking BML_NEED_UPDATE lets bmlUpdate restart BML
							// once the screen can ask the user.
							State.setBmlState(State.BML_NEED_UPDATE);	
							TunerServiceMessage.sendSetBmlConfirm(this, eventId, 0);
						}
					}
				} else {
					// Dismissing does not clear mConfirmDialog; the dialog's own callbacks do that
					// when they run.
					if(mConfirmDialog != null) {
						mConfirmDialog.dismiss();
					}
				}
			}
				break;
			case TunerServiceMessage.NOTIFY_BML_REQUEST_CURRENT_POSITION: {
				// arg1 is the location type. isStopped asks to stop a running request without
				// starting a new one.
				final int locationType = msg.arg1;
				boolean isStopped = msg.getData().getBoolean("isStopped", false);
				Logger.i("TunerServiceMessage.NOTIFY_BML_REQUEST_CURRENT_POSITION: locationType=" + locationType + ", isStopped=" + isStopped);

				switch (locationType) {
				case CURRENT_LOCATION_TYPE_GPS:
				case CURRENT_LOCATION_TYPE_CELL_BASE: {
					// An earlier request is stopped before anything else, so at most one location
					// fetch runs at a time.
					if (this.mCurPosManager != null) {
						this.mCurPosManager.stopLocationService();
						this.mCurPosManager = null;
					}
					
					if (isStopped) {
						break;
					}
					
					// The fetch has a 60000 ms timeout. Success sends status 0 with the position
					// strings, and failure sends status 1 with no data.
					this.mCurPosManager = new CurPosManager(60000, mContext, new IDelegate.IAction1<String[]>() {
						@Override
						public void invoke(final String[] data) {
							TunerServiceMessage.sendSetBmlCurrentPosition(root, locationType, 0/*success*/, data);
						}
					},
					new IDelegate.IAction() {
						@Override
						public void invoke() {
							TunerServiceMessage.sendSetBmlCurrentPosition(root, locationType, 1/*failure*/, (String[])null);
							// The failure callback runs on the timeout timer's thread, so the
							// toast is posted to the main handler.
							BaseActivity.this.mMainHandler.post(new Runnable() {
								@Override
								public final void run() {
									Toaster.showShort(mContext, getString(R.string.bml_err_message_notify_err_positioning_operation));
								}
							});
							
						}
					});
					
					// -1 fails at once with a toast, -2 starts a permission request, and 0 leaves
					// the manager running until its fix or timeout.
					int result = this.mCurPosManager.startLocationService(locationType);
					boolean isPermissionRequested = false;
					
					if (result == -1 /*gps provider and network provider are disabled*/) {
						Logger.i("startLocationService failure");
						TunerServiceMessage.sendSetBmlCurrentPosition(this, locationType, 1/*failure*/, (String[])null);
						Toaster.showShort(mContext, getString(R.string.bml_err_message_notify_err_positioning_operation));
					} else if (result == -2 /*needed permission of using gps or network*/) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// Only the first waiting request is stored, and Message.obtain copies
							// it because the framework recycles the original message after it is
							// handled.
							if (mBmlMessage == null) {
								mBmlRoot = root;
								mBmlMessage = Message.obtain(msg);
							}
							
							// The provider recorded during startLocationService decides whether
							// the fine or the coarse permission is requested.
							int provider = this.mCurPosManager.getProvider();
							if (provider == 0) {
								requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
								Logger.i("request permission ACCESS_FINE_LOCATION");
								isPermissionRequested = true;
							} else if (provider == 1) {
								requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
								Logger.i("request permission ACCESS_COARSE_LOCATION");
								isPermissionRequested = true;
							} else {
								Logger.w("invalid provider.");
							}
						} else {
							Logger.w("invalid.");
						}
					}
					
					// The stored copy is dropped whenever no permission request is open, including
					// on success and after a replay, so a late permission answer finds nothing to
					// replay.
					if (!isPermissionRequested) {
						mBmlMessage = null;
					}
					break;
				}
				case CURRENT_LOCATION_TYPE_NONE:
				default:
					Logger.w("invalid locationType.");
					break;
				}
			}
				break;
			
			case TunerServiceMessage.NOTIFY_BML_PREVIEW_POSITION: {
				Logger.i("TunerServiceMessage.NOTIFY_BML_PREVIEW_POSITION");
	
				// Scrolls the BML area to the rect in the bundle, then shows the key groups given
				// by the key flag.
				scrollBML(llinera, (Rect)msg.getData().getParcelable("Rect"));
				int flag = msg.getData().getInt("bml_used_key_flag");
				Logger.v("NOTIFY_BML_PREVIEW_POSITION value :" + flag);
				showBmlKey(flag , root); 
				
			}
				break;
			
			case TunerServiceMessage.NOTIFY_BML_UPDATE_VIDEO_POSITION:  {
				
				Logger.v("TunerServiceMessage.NOTIFY_BML_UPDATE_VIDEO_POSITION");
				// Position updates are ignored once playback has finished or is stopping. The
				// return leaves the whole method.
				if( State.getState() == State.FINISHED_PLAY || State.getState() == State.STARTING_STOP ) {
					return;
				}
				int w = msg.arg1;
				int h = msg.arg2;
				Rect rect = (Rect)msg.getData().getParcelable("Rect");
				Logger.v("w :" + w + "; h :" + h + "; left :" + rect.left + "; right :" + rect.right);
				Param.setFullsegScreenRect(rect);
			} 
			break;

			// arg1 is the affiliation id whose stored data is full. Ids 0 to 11 and 255 get a
			// message; any other id is answered with failure at once.
			case TunerServiceMessage.REQUEST_DELETE_NVRAM: {
				Logger.v("TunerServiceMessage.REQUEST_DELETE_NVRAM");
				final int id_delete = msg.arg1;
				Logger.v("REQUEST_DELETE_NVRAM aff_id : " + id_delete);
				
				String message = null;
				switch (id_delete) {
				case 0:
					message = getResources().getString(R.string.bml_message_nvram_full_id_00);
					break;
				case 1:
					message = getResources().getString(R.string.bml_message_nvram_full_id_01);
					break;
				case 2:
					message = getResources().getString(R.string.bml_message_nvram_full_id_02);
					break;
				case 3:
					message = getResources().getString(R.string.bml_message_nvram_full_id_03);
					break;
				case 4:
					message = getResources().getString(R.string.bml_message_nvram_full_id_04);
					break;
				case 5:
					message = getResources().getString(R.string.bml_message_nvram_full_id_05);
					break;
				case 6:
					message = getResources().getString(R.string.bml_message_nvram_full_id_06);
					break;
				case 7:
					message = getResources().getString(R.string.bml_message_nvram_full_id_07);
					break;
				case 8:
					message = getResources().getString(R.string.bml_message_nvram_full_id_08);
					break;
				case 9:
					message = getResources().getString(R.string.bml_message_nvram_full_id_09);
					break;
				case 10:
					message = getResources().getString(R.string.bml_message_nvram_full_id_10);
					break;
				case 11:
					message = getResources().getString(R.string.bml_message_nvram_full_id_11);
					break;
				case 255: // 全セグ
					message = getResources().getString(R.string.bml_message_nvram_full_fullseg);
					break;
				default:
					//0x00～0x0b, 0xff以外の値は無視する。
					Logger.d("not support affiliation id");
					break;
				}
				
				if (message == null) {
					sendRespondDeleteNvram(0, null);
				} else {
					// Confirming opens the NVRAM station list in delete mode for this id;
					// cancelling answers failure.
					LTDialogUtility.showBmlConfirmDialog(root, 
							message, 
							id_delete,
							true, 
							new Runnable() {
						@Override
						public void run() {
							// The list activity is started through this activity's startActivity,
							// so a failed launch is only logged.
							Intent intent = new Intent(BaseActivity.this, LTBmlNvramStationActivity.class);
							intent.putExtra("id", id_delete);
							intent.putExtra("is_delete", true);
							
							startActivity(intent);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							sendRespondDeleteNvram(0, null);
						}
					},
					BML_DIALOG_TAG);
				}
			}
			break;
		
		case TunerServiceMessage.NOTIFY_BML_ZIP_CODE: {
			Logger.v("NOTIFY_BML_ZIP_CODE");
            // Stores the received postal code on the current station entry, saves the list and
            // resends the BML area code so the service uses the new code.
            int channelIndex = LTStationChannelManager.getInstance().getCurrentListIndex();
            
            List<LTStationListData> stationListDataList = LTStationChannelManager.getInstance().getList();
            
            if (stationListDataList == null) {
            	Logger.v("out: stationListDataList == null");
            	break;
            }
			
			// The current index is used without a bounds check against the list.
			LTStationListData stationListData = stationListDataList.get(channelIndex);
			
			if (stationListData == null) {
            	Logger.v("out: stationListData == null");
            	break;
			}
			
			Bundle bundle = msg.getData();
			
			if (bundle == null) {
            	Logger.v("out: bundle == null");
            	break;
			}
			
			String zipCodeString = bundle.getString("zip_code");
			
			if (zipCodeString == null) {
            	Logger.v("out: zipCodeString == null");
            	break;
			}
			
			// The postal code is saved before the area code is sent, so the service reads the
			// updated value.
			stationListData.setZipCodeForFullSegBML(zipCodeString);
			
			LTStationChannelManager.getInstance().saveXmlData();
			TunerServiceMessage.sendSetBmlAreaCode(this);
		}
			break;
			
		case TunerServiceMessage.NOTIFY_TV_LINK_REGISTRATION: { // TvLink登録通知
			// arg1 is the link id and arg2 the registration type. Type 2 (overwrite) and type 0
			// (new) are handled, and other types are ignored.
			final int tvLinkId = msg.arg1;
			int type = msg.arg2;
			Logger.i("TvLink_registerNotifyMessageReceiver :id = " + tvLinkId + "; type :" + type);
			boolean isNoMore = DefaultSharedPreferences.getBool(mContext, getString(R.string.preference_key_no_more_tvlink_dialog), false);
			// Overwrite shows a single notice, using isTvLinkOverDialogShowing so notices do not
			// stack, and always answers 0.
			if (type == 2) {
				// 上書き
				if (!isTvLinkOverDialogShowing) {
					isTvLinkOverDialogShowing = true;
					mDialogI = LTDialogUtility.showErrorConfirm(this,
							getResources().getString(R.string.bml_message_overwrite_bookmark),
							new Runnable() {
								@Override
								public final void run() {
									Logger.v("isTvLinkOverDialogShowing clear");
									isTvLinkOverDialogShowing = false;
								}
							},
							BML_DIALOG_TAG);
				}
				sendRegisterTvLink(tvLinkId, 0);
			} else if (type == 0) {
				// Unless the "no more dialog" preference is set, the entry is queued for a prompt;
				// with the preference set, the link is registered at once with 1.
				if (!isNoMore) {
					tvlinkmessageid taskMessage = new tvlinkmessageid();
					taskMessage.messageTvlinkId = msg.arg1;
					taskMessage.messageType = msg.arg2;
					Logger.v("bmlHandlMessage regist tv link id:" + tvLinkId + "; type :" + type);
					mQueue.offer(taskMessage);
					Logger.i("mQueue.offer size: " + mQueue.size());
					// A new queue thread is created only when this instance has no live thread,
					// so two threads never drain the same queue.
					if (halt_ || mTvLinkPopUpThread == null || !mTvLinkPopUpThread.isAlive()) {
						Logger.i("mTvLinkPopUpThread.start()");
						// If halt_ is set but the old thread has not yet exited, no thread is
						// created and the new entry waits in the queue until a later registration
						// starts one.
						if (mTvLinkPopUpThread == null || mTvLinkPopUpThread.getState() == Thread.State.TERMINATED) {
							createQueThread();
						}
					}
				} else {
					Logger.v("bmlHandlMessage regist tv link id:" + tvLinkId + "; type :" + type);
					sendRegisterTvLink(tvLinkId, 1);
				}
			}
		}
			break;
		default:
			break;
		}
	}
	
	public final void cancelTvLinkQue() {
	}
	
	/**
	 * Read through isBmlDataReceiving.
	 */
	private void setBmlDataReceiving(boolean bool){
		mIsBmlDataReceiving = bool;
		Logger.v("mIsBmlDataReceiving=" + mIsBmlDataReceiving);
	}
	
	protected boolean isBmlDataReceiving(){
		Logger.v("mIsBmlDataReceiving=" + mIsBmlDataReceiving);
		return mIsBmlDataReceiving;
	}
	
	/**
	 * hasData 1 sets BML_UPDATING and drops the remembered rect, 0 sets BML_UPDATE_OK, and other
	 * values leave the state unchanged. The view is then refreshed either way.
	 */
	public void setBmlUpdating(Activity root , LinearLayout mllLineat , int hasData) {
		Logger.v("setBmlUpdating root :" + root + "; updating :" + hasData);
	
		if( hasData == 1 ) {
			State.setBmlState(State.BML_UPDATING);
			mLastRect = null;
		} else if( hasData == 0 ) {
			State.setBmlState(State.BML_UPDATE_OK);
		}
	
		// The class name must match exactly, so a subclass of LTTvLinkBmlActivity takes the
		// split-bar branch, which needs the layout to contain R.id.slidbar.
		if( root.getClass().getName().equals(LTTvLinkBmlActivity.class.getName()) ) {
			LTTvLinkBmlActivity bmlActivity = (LTTvLinkBmlActivity)root;
			bmlActivity.updateBmlView();
		} else {
			LTSplitBar mBmlSlidBar = (LTSplitBar)mllLineat.findViewById(R.id.slidbar);
			mBmlSlidBar.updateBmlView( State.getSegmentState());	//ONE/FULL
		}
	}
	
	/**
	 * Cancelling the text dialog may run its cancel action, which sends the initial text back to
	 * the service.
	 */
	private void bmlCloseInputText() {
		if( mDialogTextI != null ) {
			mDialogTextI.cancel();
			mDialogTextI = null;
		}
	}
	
	
	/**
	 * Flag 1 sends the credentials and 0 declines, as used by the password dialog above.
	 */
	private void SendSetBMLAuthorization( int flag , String  userID , String  password  ) {
		TunerServiceMessage.sendSetBMLAuthorization( this , flag , userID , password);
	}
	
	/**
	 * Keeps the BML element given by rect visible. With no split bar, the TV-link scroll view is
	 * scrolled; otherwise the split bar scrolls itself. For example, with scrollY 100, a view
	 * height of 400 and a rect at top 450 with height 100, the bottom of 550 passes 500, so it
	 * scrolls to 450 - 400 + 100 = 150.
	 */
	public void scrollBML(LinearLayout root, Rect rect) {
		Logger.i("scrollBML start.");
		if (root == null) {
			Logger.w("scrollBML baseLayout_ is null.");
			return;
		}
		
		this.scrollBaseLayout_ = root;
		
		// A zero-top rect replaces the remembered one only when none is stored yet, so the restore
		// point stays on a real position.
		if (rect.top != 0 || mLastRect == null) {
			Logger.i("scrollBML mLastRect. :" + rect);
			mLastRect = rect;
		}
		
		// The split bar decides which kind of screen this is: a screen without one is taken to be
		// the TV-link BML screen.
		SplitBar sBar = (SplitBar)root.findViewById(R.id.slidbar);
		
		if (sBar == null) {
			Logger.i("scrollBML by TV link.");
			ScrollView sv = (ScrollView)root.findViewById(R.id.bml_scroll);
			bmlScrollTop = rect.top;
			int y = sv.getScrollY();
			Logger.i("scrollBML topY :" + y);
			Logger.i("scrollBML TO new top:" + rect.top + "; new h:" + rect.height());
			int h = sv.getHeight();
			Logger.v("scrollBML bmlHeight:" + h);
			
			// A rect starting above the visible top is aligned to the top. A rect taller than the
			// view is also top-aligned. One that runs past the bottom is aligned to the bottom,
			// and one already fully visible causes no scroll.
			if(rect.top <= y){
				sv.scrollTo(rect.left, rect.top);
			}else if( (rect.top+rect.height()) > (y+h)){
				if(rect.height() > h){
					sv.scrollTo(rect.left, rect.top);
				}else{
					sv.scrollTo(rect.left, rect.top - h + rect.height());
				}
			}
			
		} else {
			// One-seg screens pass the rect to LTSplitBar, which handles its own scrolling.
			bmlScrollTop = rect.top;
			Logger.i("scrollBML by oneseg. top :" + bmlScrollTop);
			
			LTSplitBar bmlSlidBar = (LTSplitBar)sBar;
			bmlSlidBar.updateBMLScroll(rect);
		}
	}
	
	/**
	 * Returns the visible part of the BML scroll view as (0, scrollY, screen width, scrollY +
	 * height). For example, scrollY 150 and height 400 give (0,150,W,550). Returns null when
	 * scrollBML has not stored a layout or the layout has no BML scroll view.
	 */
	public Rect getBMLScrollRect(){
		Logger.v("getBMLScrollRect");
		if(this.scrollBaseLayout_ == null){
			Logger.v("getBMLScrollRect scrollBaseLayout_ null");
			return null;
		}
		
		ScrollView sv = (ScrollView)this.scrollBaseLayout_.findViewById(R.id.bml_scroll);
		if(sv == null){
			Logger.v("getBMLScrollRect null");
			return null;
		}
		
		// bmlScrollTop is only compared and logged; the result depends on the current scroll
		// position alone.
		int y = sv.getScrollY();
		if(bmlScrollTop > y){
			Logger.v("old topY :" + y);
		}
		Logger.v("bmlScrollTop :" + bmlScrollTop);
		int h = sv.getHeight();
		Logger.v("getBMLScrollRect y:" + y + "; h :" + h);
		Rect rect = new Rect();
		rect.set(0, y, Param.getScreenWidth(this), y + h);
		return rect;
	
	}
	
	/**
	 * Switching on marks one-seg BML as updating unless it is already up to date, tells the
	 * service type 1 and refreshes the split bar. Switching off resets the state to BML_INIT,
	 * hides the BML keys with 255 and tells the service type 0.
	 */
	public void setBMLType( boolean isOn ) {
		Logger.v("setBMLType isOn :" + isOn);
		
		if( isOn ) {
			// In full-seg, or when the state is already BML_UPDATE_OK, the state is left as it is.
			if( State.getBmlState() != State.BML_UPDATE_OK && State.getSegmentState() == State.ONESEG ) {
				State.setBmlState(State.BML_UPDATING);
			} 
			
			TunerServiceMessage.sendSetType(this, 1);
			
			LTSplitBar slidBar = (LTSplitBar) findViewById(R.id.slidbar);
			if (slidBar != null) {
				slidBar.updateBmlView(State.getSegmentState());	//ONE/FULL
			}
		} else {
			State.setBmlState(State.BML_INIT);
			showBmlKey( 255 , this );
			TunerServiceMessage.sendSetType(this, 0);
		}
	}
	
	/**
	 * Turns the key-group flag into a control value: 1 when the basic group is present, otherwise
	 * 0, plus 2 for numeric tuning and plus 4 for the special group. For example, basic plus
	 * special gives 5, numeric only gives 2, and a flag of 255 keeps the value 255.
	 */
	private void showBmlKey(int keyFlag, Activity root) {
		// 255: キー非表示
		int bmlKeyControlType = 255;
		if (keyFlag != 255) {
			if ((BmlType.KeyGroup.KeyGroup_Basic.getValue() & keyFlag) > 0) {
				bmlKeyControlType = 1;
			} else {
				bmlKeyControlType = 0;
			}
			if ((BmlType.KeyGroup.KeyGroup_NumericTuning.getValue() & keyFlag) > 0) {
				bmlKeyControlType += 2;
			}
			if ((keyFlag & BmlType.KeyGroup.KeyGroup_Special1.getValue()) > 0) {
				bmlKeyControlType += 4;
			}
		}
		
		// The value goes to the split bar when the root has one, else to an LTTvLinkBmlActivity
		// root (exact class match); any other root gets nothing.
		LTSplitBar slidBar = (LTSplitBar) root.findViewById(R.id.slidbar);
		Logger.v("NOTIFY_BML_PREVIEW_POSITION  bmlKeyControlType :" + bmlKeyControlType);
		if (slidBar != null) {
			Logger.v("slidBar is not null.");
			slidBar.controlBmlkey(bmlKeyControlType);
		} else if (root.getClass().getName().equals(LTTvLinkBmlActivity.class.getName())) {
			Logger.v("showBmlKey for LTTvLinkBmlActivity.");
			((LTTvLinkBmlActivity) root).controlBmlkey(bmlKeyControlType);
		}
	}
	
	/**
	 * Opens the BML text-input dialog. OK sends the filtered text and cancel sends the initial
	 * text back, and both then tell the service that input is closed. The dialog is kept in
	 * mDialogTextI so pause or a close message can cancel it.
	 */
	private void bmlInputText(final Activity root, int charConstraint, int textStyle, int upLimitNum, final String defult ) {
		Logger.i("charType:" + charConstraint + " ; textType:" + textStyle);
		
    	String title_str =  getResources().getString(R.string.bml_title_input_dialog);    	
    	String password_str =  getResources().getString(R.string.bml_auth_password);    	
    	
        LayoutInflater mInflater = LayoutInflater.from(this);
		
		View dialogLayout  =  mInflater.inflate(R.layout.dialog_input_text, null);
		final EditText editText =  (EditText)dialogLayout.findViewById(R.id.input_edit);
		
		// Input is limited both by the maximum length from the message and by EditTextInputFilter
		// for the character constraint; the same filter cleans the text again before it is sent.
		final EditTextInputFilter filter = new EditTextInputFilter(charConstraint);
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(upLimitNum), filter});
		// 2: 複数行
		if (textStyle != 2) {
			// Every style except 2 is limited to a single line.
			editText.setSingleLine();
		}
		 
		// 1: パスワード
		if( textStyle == 1 ) {
			
			// The password style uses the password dialog title and does not prefill the initial
			// text, but cancelling still sends that initial text.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mDialogTextI  = LTDialogUtility.showTextInput(root, password_str , editText ,
					new Runnable() {
						@Override
						public void run() {
							bmlSendText(filter.textFilter(editText.getText().toString()));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							bmlSendText(defult);
						}
					}
					,
						BML_DIALOG_TAG
			);
		} else {
			
			// Other styles show the initial text and choose the keyboard from the character
			// constraint. Only the number constraint gets a numeric keyboard; every other known
			// constraint gets a text keyboard.
			editText.setText(defult);
			if (charConstraint == BmlType.CharType.CHARACTER_TYPE_ALL.getValue()) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (charConstraint == BmlType.CharType.CHARACTER_TYPE_NUMBER.getValue()) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (charConstraint == BmlType.CharType.CHARACTER_TYPE_ALPHABET.getValue()) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (charConstraint == BmlType.CharType.CHARACTER_TYPE_HANKAKU.getValue()) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (charConstraint == BmlType.CharType.CHARACTER_TYPE_ZENKAKU.getValue()) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (charConstraint == BmlType.CharType.CHARACTER_TYPE_KATAKANA.getValue()) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (charConstraint == BmlType.CharType.CHARACTER_TYPE_HIRAGANA.getValue()) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}	
			
			mDialogTextI = LTDialogUtility.showTextInput(root, title_str , editText ,
					new Runnable() {
						@Override
						public void run() {
							bmlSendText(filter.textFilter(editText.getText().toString()));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							bmlSendText(defult);
						}
					}
					,
					BML_DIALOG_TAG
			);
		}
	}
	
	/**
	 * Open text-input dialog, or null; cleared by bmlCloseInputText.
	 */
	private DialogInterface mDialogTextI;
	
	/**
	 * 入力文字列を送信する。
	 * @param cc 入力文字列
	 */
	private void bmlSendText(String cc) {
		// Only the text length is logged, never the text itself.
		Logger.i("bmlSendText();text length:" + (cc == null ? 0 : cc.length()));
		
		// The text is sent before the close notice, so the service has the value when the input
		// session ends.
		TunerServiceMessage.sendSetBmlInputText(this , cc);
		Logger.i("bmlSendText();sendNotifyBmlCloseInputText()");
		TunerServiceMessage.sendNotifyBmlCloseInputText(this);
	}
	
	/**
	 * Shows the "register this TV link?" dialog. The message is the text, a blank line, the label
	 * and the link title read from the provider. Yes and "always yes" run positiveTask, and
	 * "always yes" also sets the no-more preference. No, cancel and a failed show run
	 * negativeTask. Each path clears mTvLinkDialogON so the queue thread can continue.
	 */
	public static final DialogInterface showConfirmRegisterTvLink(final Activity activity, final int tvLinkId, final String message, final String label, final Runnable positiveTask, final Runnable negativeTask) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
		StringBuffer buffer = new StringBuffer().append(message).append('\n').append('\n').append(label).append('\n').append(getTvLinkTitle(tvLinkId));
		builder.setTitle(R.string.dlg_title_bml_alrt_dialog);
		builder.setMessage(buffer);
		builder.setPositiveButton(R.string.label_general_yes, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				mTvLinkDialogON = false;
				positiveTask.run();
			}
		});
		builder.setNeutralButton(R.string.label_general_always_yes, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				mTvLinkDialogON = false;
				setTvLinkNoMoreDialog(true);
				positiveTask.run();
			}
		});
		builder.setNegativeButton(R.string.label_general_no, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				mTvLinkDialogON = false;
				negativeTask.run();
			}
		});
		// Touching outside cancels the dialog, which goes through the cancel listener and so
		// counts as "no".
		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mTvLinkDialogON = false;
				negativeTask.run();
			}
		});
		
		// A null result means the fragment could not be shown, so the decline is sent at once
		// instead of waiting for a button.
		AlertDialogFragment.IDialog dialog = AlertDialogFragment.show(activity, builder, false, BML_DIALOG_TAG);
		if (dialog == null) {
			Logger.d("failed to show dialog, so cancel");
			mTvLinkDialogON = false;
			negativeTask.run();
		}
		return dialog;
	}
	
	/**
	 * Looks up the title by _id in the TV-link provider and returns the last matching row's title.
	 * Returns null when the query throws, returns no cursor or finds no row. The static mContext
	 * must already be set.
	 */
	private static String getTvLinkTitle(int tvLinkId) {
		Logger.v("getTvLinkTitle() id :" + tvLinkId);
		String selection = "_id == " + tvLinkId;
		String[] projection = {"title"};
		Cursor cursor;
		try {
			cursor = new ContentProviderClientUtility(mContext).query(AirTunerDBTable.TvLink.CONTENT_URI, projection, selection, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		
		if (cursor == null) {
			LoggerRTM.e("getTvLinkTitle() invalid id :" + tvLinkId);
			return null;
		}
		
		if (cursor.getCount() == 0) {
			LoggerRTM.e("getTvLinkTitle() invalid id :" + tvLinkId);
			cursor.close();
			return null;
		}
		
		// The cursor is closed on every path that obtained one.
		cursor.moveToLast();
		String title = cursor.getString(0);
		Logger.v("getTvLinkTitle() title :" + title);
		cursor.close();
		return title;
	}
	
	/**
	 * available 1 accepts the link and 0 declines it; the return value from TunerServiceMessage is
	 * passed through.
	 */
	public boolean sendRegisterTvLink(int tvLinkId, int available) {
		Logger.v("sendRegisterTvLink id :" + tvLinkId + "; available :" + available);
		return TunerServiceMessage.sendSetTvLinkRegistration(this, tvLinkId, available);
	}
	
	/**
	 * Shows the BML halt-error dialog with OK and Cancel. When the dialog cannot be shown,
	 * negativeTask runs at once if one was given.
	 */
	public static final DialogInterface showNotifyBmlNote(final Activity activity, final Runnable positiveTask, final Runnable negativeTask) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
		builder.setTitle(R.string.bml_title_halt_error);
		builder.setMessage(R.string.bml_message_halt_error);
		builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				positiveTask.run();
			}
		});
		builder.setNegativeButton(R.string.label_general_cancel, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				negativeTask.run();
			}
		});
		AppUtility.setCanceledOnTouchOutside(builder, true);
		
		AlertDialogFragment.IDialog dialog = AlertDialogFragment.show(activity, builder, false, BML_DIALOG_TAG);
		if (dialog == null) {
			Logger.d("failed to show dialog, so cancel");
			if (negativeTask != null) {
				negativeTask.run();
			}
		}
		return dialog;
	}
	
	public void gotoBrowserOrLinkList(final Activity root, final String app_name, final String url, final String browserType, final int isTvAudioOn) {
		
		String loadUrl = url;
		if (TextUtils.isEmpty(url) == false && url.startsWith(PREFIX_HTTP) == false) {
			loadUrl = PREFIX_HTTP + url;
		}
		
		// Browser types other than standard and contents do nothing for ComBrowser.
		if(BML_RESIDENT_APP_COM_BROWSER.equals(app_name) == true) {
			
			if (BROWSER_TYPE_STANDARD.equals(browserType)) {
				//標準IE	
				Logger.i("COM_BROWSER connect;");
				// Remembering the URL lets onStop tell that the browser came to the front and
				// switch BML off.
				mWebBrowserURL = loadUrl;
				
				// 標準ＩＥを開く。
				Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse(loadUrl) );
				root.startActivity(intent);
				
				// The reload flag is set after the launch so the BML web view reloads its URL when
				// shown again.
				BaseWebViewClient.getInstance().enableReloadUrl(true);
				
				// 4: BML連動によるミュート要因
				if (isTvAudioOn == 0) {
					// TV audio is muted with reason 4 only when the request asks for it;
					// enableOutput's reason 64 is not affected.
					AudioOutputManager.getInstance().enableAudio(false, 4);
				} 
			} else if (BROWSER_TYPE_CONTENTS.equals(browserType)) {
				//BMLコンテンツ
				Logger.v("setBMLType(false)");
				// BML is switched off here before the linked BML activity opens.
				setBMLType(false);
				
		    	Logger.i("BROWSER_TYPE_CONTENTS CPRO_BM_TYPE_C_UNLINK connect;");
		    	
		    	Intent intent = new Intent(this, LTTvLinkBmlActivity.class);
				intent.putExtra("url", loadUrl);
				intent.putExtra("audio", isTvAudioOn);		//mute設定
				startActivity(intent);
				
				BaseWebViewClient.getInstance().enableReloadUrl(true);
				
				// The BML output area is moved to a fixed off-video rect while the linked screen
				// is in front.
				setBMLOutputPositionOff();
				
				// Only when TV audio is off does the current screen finish and bmlType_ switch to
				// TV_LINK; with audio on, the current screen stays.
				if (isTvAudioOn == 0) {
					AudioOutputManager.getInstance().enableAudio(false, 4);
					
					root.finish();						// 現 Activity を終了させる
					
					bmlType_ =BML_TYPE_TV_LINK;

				}
			}
		} else if(BML_RESIDENT_APP_BOOK_MARK_LIST.equals(app_name) == true) {
			
			// Opening the bookmark list finishes this activity, not root.
			Intent intent = new Intent( this , LTTvLinkListActivity.class );
			startActivity(intent);
			BaseWebViewClient.getInstance().enableReloadUrl(true);
			finish();

		}
	}
	
	/**
	 * Overflow-menu helpers for subclasses: the menu is shown after create and after an action
	 * mode ends, and cleared while an action mode is active.
	 */
	protected void createAfter() {
		AppUtility.setOverflowMenu(BaseActivity.this);
	}
	
	protected void createActionModeAfter() {
		AppUtility.clearOverflowMenu(this);
	}
	
	protected void destroyActionModeAfter() {
		AppUtility.setOverflowMenu(BaseActivity.this);
	}
	
	/**
	 * Returns true when the top activity of the most recent running task belongs to a package
	 * whose name contains the fixed string below, and false when any lookup gives nothing.
	 */
	protected boolean isStationTVTopActivity() {
			
		final String soughtname = "jp.quavirel.px02.stationtv";
		final ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		
		// Up to five tasks are requested, but only the first one is examined.
		final List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(5);
		if (taskList == null || taskList.size() == 0) {
			return false;
		}
        
		final String name = taskList.get(0).topActivity.getPackageName();
		if (name == null) {
			return false;
		}
        
		return name.contains(soughtname) ? true : false ;
	}
	
	private String mWebBrowserURL = null;
	
	/**
	 * Returns true when any activity that can handle ACTION_VIEW for the stored URL belongs to the
	 * package of the front task's base activity. It returns false when no URL is stored, nothing
	 * resolves, or no task information is available.
	 */
	private boolean isWebBrowserTopActivity() {
		
		if (mWebBrowserURL == null) {
			return false;
		}

		final Intent redirectIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebBrowserURL));
		 
		final List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(redirectIntent, 0);
		if (resolveInfoList == null || resolveInfoList.size() == 0) {
			Logger.i("queryIntentActivities is empty");
			return false;
		}
		
		final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			 return false;
		}
		
		// Only the front task is inspected, so a browser opened but moved behind another app is
		// not matched.
		final List<ActivityManager.RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(1); 		
		if (runningTaskList == null || runningTaskList.size() == 0) {
			Logger.i("RunningTasks is empty");
			return false;
		}
		
		boolean match = false;
		for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskList) {
			
			final ComponentName componentName = runningTaskInfo.baseActivity;
			if (componentName == null) {
				Logger.i("componentName is null");
				continue;
			}
			
			final String packageName = componentName.getPackageName();
			if (packageName == null) {
				continue;
			}
			
			for (ResolveInfo info : resolveInfoList) {
				final ActivityInfo activityInfo = info.activityInfo;
				if (activityInfo == null) {
					 continue;
				} 
				
				if (packageName.equals(activityInfo.packageName)) {
					Logger.i("isWebBrowserTopActivity");
					match = true;
					break;
				}
			}
		}
		return match;
	}
	/**
	 * Called from onStop once the browser is in front; subclasses can override it, and the base
	 * version switches BML off.
	 */
	protected void onWebBrowserOpend() {
		Logger.v("setBMLType(false)");
		setBMLType(false);
	}
	
	/**
	 * Broadcasts the gamma flag, delay and table as extras on an intent whose action is empty.
	 * Returns false without sending when either setting throws IllegalStateException, and true
	 * after the send. A failed send is only logged, by the sendBroadcast override.
	 */
	protected boolean sendMmpViewChanged(final boolean mmp_on) {
		
		int mmp_delay = -1;
		
		try {
			mmp_delay = AppGeneralSetting.getInstance().getMmpDelay();
		} catch (final IllegalStateException e) {
			return false;
		}

		int mmp_table = -1;
		
		try {
			mmp_table = AppGeneralSetting.getInstance().getMmpTable();
		} catch (final IllegalStateException e) {
			return false;
		}
		
		final Bundle bundle = new Bundle();
		final Intent intent = new Intent("");
		bundle.putBoolean("setMmpGamma", mmp_on);
		bundle.putInt("setMmpDelay", mmp_delay);
		bundle.putInt("setMmpTable", mmp_table);
		intent.putExtras(bundle);
		Logger.v("setMmpGamma:" + mmp_on + ", setMmpDelay:" + mmp_delay + ", setMmpTable:" + mmp_table);
		sendBroadcast(intent);
		
		return true;
	}
	
	/**
	 * プレビュー終了を待ってから次画面へ遷移する
	 * 
	 * @param intent
	 */
	public void waitChangeScreen(Intent intent) {
		
		// Without a request code, the later launch uses plain startActivity.
		mNextIntent = intent;
		isStartActivity = false;
		
		waitChangeScreenMain();
	}

	public void waitChangeScreen(Intent intent, int requestCode) {
		
		mNextIntent = intent;
		mRequestCode = requestCode;
		// With a request code, the later launch uses startActivityForResult with this code.
		isStartActivity = true;
		
		waitChangeScreenMain();
	}

	/**
	 * Starts the move to another screen. Keys and touches are blocked, the finalize flag is set,
	 * and the service is asked to stop streaming and finalize the preview. cancelWaitChangeScreen
	 * or the 5000 ms timeout then calls finishActivity, whichever comes first.
	 */
	public void waitChangeScreenMain() {
		Logger.d("in");
		// mKeyDisable is not cleared again here, so input stays blocked until the activity
		// finishes.
		mKeyDisable = true;
		isFinalizePreview = true;
		TunerServiceMessage.sendStopSreaming(this);
		TunerServiceMessage.sendFinalizePreview(this);
		if (waitChangeScreenTimer != null) {
			waitChangeScreenTimer.cancel();
			waitChangeScreenTimer = null;
		}
		// A single 5000 ms period with a 5000 ms tick, so only onFinish does anything.
		waitChangeScreenTimer = new CountDownTimer(5000, 5000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				LoggerRTM.e("FINALIZE_PREVIEW Timeout!");
				finishActivity();
			}
		}.start();
		Logger.d("out");
	}
	
	/**
	 * Call this when finalizing is done. It returns early unless a wait is in progress and its
	 * timer is still set; otherwise it cancels the timer and changes screen at once.
	 */
	public void cancelWaitChangeScreen() {
		Logger.d("in");
		if (isFinalizePreview == false) {
			return;
		}
		
		isFinalizePreview = false;
		
		if (waitChangeScreenTimer == null) {
			return;
		}
		
		waitChangeScreenTimer.cancel();
		waitChangeScreenTimer = null;
		
		finishActivity();
		Logger.d("out");
	}
	
	/**
	 * Launches the intent stored by waitChangeScreen, with a result request when a request code
	 * was given, then finishes this activity.
	 */
	public void finishActivity() {
		Logger.d("in");
		if (isStartActivity) {
			startActivityForResult(mNextIntent, mRequestCode);
		} else {
			startActivity(mNextIntent);
		}
		
		finish();
		Logger.d("out");
	}
	
	/**
	 * Finishing also unregisters from BackgroundManager and the device notify receiver, clears the
	 * tuning flag on the screen activity and ends any location fetch.
	 */
	@Override
	public void finish() {
		Logger.d("in: activity=" + this);
		Logger.d(new Throwable());
		BackgroundManager.getInstance().unregister(this);
		
		if (AppUtility.isScreenActivity(this)) {
			TunerServiceMessage.setNouTuning(false);
		}
		
		if (this.mCurPosManager != null) {
			int locationType = this.mCurPosManager.getLocationType();
			// Both success and timeout end in stopLocationService, which sets CURPOS_GET_DONT. Any
			// other state means the service is still waiting. For example, finishing while the
			// state is GETTING sends a failure answer so the request does not stay open.
			boolean answered = this.mCurPosManager.getState() == CurPosManager.CURPOS_GET_DONT;
			this.mCurPosManager.stopLocationService();
			this.mCurPosManager = null;
			if (!answered) {
				TunerServiceMessage.sendSetBmlCurrentPosition(this, locationType, 1/*failure*/, (String[])null);
			}
		}
		LTDeviceConnectionManager.getInstance().sendUnregisterNotifyMessageReceiver(this);
		
		super.finish();
		Logger.d("out: activity=" + this);
	}
	
	/**
	 * Only activities that AppUtility treats as setting screens finish on this event.
	 */
	private final EventBase.IEventHandler<Void> mActivitySettingFinishEventHandler = new EventBase.IEventHandler<Void>() {
		@Override
		public final void handle(Void args) {
			if (AppUtility.isSettingActivity(BaseActivity.this)) {
				finish();
			}
		}
	};
	
	/**
	* ファイナライズ処理が終わったかどうかのフラグ
	*/
	protected boolean isFinalizePreview = false;

	/**
	 * Set by waitChangeScreenMain; isDisableKey then swallows every key and touch event.
	 */
	protected boolean mKeyDisable = false;
	/**
	 * Chooses between startActivity and startActivityForResult in finishActivity.
	 */
	private boolean isStartActivity = false;
	
	/**
	 * True from onCreateLocal until onDestroyLocal; read by the SD removal callback.
	 */
	private boolean isThisActivityOnDestroy_ = false;
	
	/**
	 * The last dialog opened by the BML and TV-link flows, cancelled in onPauseLocal.
	 */
	private DialogInterface mDialogI = null;
	
	/**
	 * The first battery event after the battery info connects marks it connected and calls
	 * batteryInfoConnected. Later events check whether low battery must stop a recording, only in
	 * the recording states, and then whether it must close the app.
	 */
	private final EventBase.IEventHandler<Void> mBatteryChangeEventHandler = new EventBase.IEventHandler<Void>() {
		@Override
		public final void handle(Void args) {
			Logger.v("batter change");
			if (! BatteryInfoReceiver.BatteryInfoManager.getInstance().isBatteryInfoConnected()) {
	    		BatteryInfoReceiver.BatteryInfoManager.getInstance().setBatteryInfoConnected(true);
	    		batteryInfoConnected();
	    	} else {
	    		switch(State.getState()) {
	    		case State.RECORDING:
	    		case State.STARTING_RECORD:
	    		case State.STOPPING_RECORD:
	    			BatteryInfoReceiver.BatteryInfoManager.getInstance().isBatteryLowToFinishRecord();
	    			break;
	    		default:
	    			break;
	    		}
	    		BatteryInfoReceiver.BatteryInfoManager.getInstance().isBatteryLowToFinishApp();
	    	}
		}
	};
	
	/**
	 * Empty hooks for subclasses; batteryInfoConnected runs once after the first battery event.
	 */
	public void batteryInfoConnected() {}
	public void batteryLowStopRecord() {}
	
	/**
	 * BackgroundManager callbacks that do nothing by default.
	 */
	@Override
	public void onBackgroundPause() {}
	
	@Override
	public void onBackgroundResume() {}
	
	protected void postUpdateBml(Message msg) {}
	
	/**
	 * True after a launch from a resumed activity until onPause, onStop, onDestroy or the 5 s
	 * watchdog clears it.
	 */
	private boolean mStartingActivity = false;
	protected boolean isStartingActivity() {
		return mStartingActivity;
	}
	
	/**
	 * When true, setStartingActivity only records the flag and leaves any running watchdog as it
	 * is.
	 */
	private boolean mMonitorStartingActivity = false;
	
	protected void monitorStartingActivity(final boolean monitor) {
		mMonitorStartingActivity = monitor;
	}
	
	private CountDownTimer mStartActivityTimer = null;
	
	/**
	 * A true value restarts a 5 s watchdog and a false value cancels it. For example, a launch at
	 * 0 s followed by onPause at 1 s cancels the timer. With no pause by 5 s, an error is logged
	 * and the flag cleared.
	 */
	private void setStartingActivity(final boolean starting) {
		mStartingActivity = starting;
		
		if (mMonitorStartingActivity) {
			return;
		}
		
		if (mStartActivityTimer != null) {
			mStartActivityTimer.cancel();
			mStartActivityTimer = null;
		}
		if (starting) {
			mStartActivityTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
				@Override
				public void onFinish() {
					if (mStartingActivity) {
						LoggerRTM.e("onPause is not called for 5 seconds after starting next activity.");
					}
					mStartingActivity = false;
					cancel();
				}
				@Override
				public void onTick(long millisUntilFinished) {
				}
			}.start();
		}
	}

	/**
	 * On gaining focus this activity takes audio focus. One-seg screen and play activities also
	 * switch BML on each time they gain focus.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		Logger.d("in: activity=" + this + " hasFocus=" + hasFocus);
		if (hasFocus) {
			AudioOutputManager.getInstance().audioFocus(this);
		}
		// BackgroundManager is told about both gaining and losing focus.
		BackgroundManager.getInstance().resume(this, hasFocus);
		
		if (hasFocus && State.getSegmentState() == State.ONESEG
				&& (this instanceof LTScreenActivity || this instanceof LTPlayActivity)) {
			Logger.v("setBMLType(true)");
			setBMLType(true);
		} 
		super.onWindowFocusChanged(hasFocus);
		Logger.d("out");
	}
	
	/**
	 * Sends the same rect, from (0,0) to (s, 2s) where s is the one-seg BML short length, as all
	 * three areas for both one-seg and full-seg BML output. For example, s = 240 gives a 240×480
	 * rect.
	 */
	protected void setBMLOutputPositionOff() {
		Logger.v("setBMLOutputPositionOff.");
		Rect rect = new Rect();
		rect.set(0, 0, Param.getOneSegBmlShortLength(this), Param.getOneSegBmlShortLength(this) * 2);
		
		VideoOutputInfo frameOutOut = new VideoOutputInfo(null, rect, rect, rect, AppUtility.getRotation(getResources()));
		TunerServiceMessage.sendSetBMLOutputPosition(BaseActivity.this, frameOutOut);
		
		TunerServiceMessage.sendSetFullsegBMLOutputPosition(this,  frameOutOut);
	}
	
	/**
	 * BMLニーモニックデータ削除応答
	 * 
	 * @param respondType レスポンス結果
	 * @param listId ニーモニックデータ
	 */
	protected void sendRespondDeleteNvram(int respondType/*0:FAILURE, 1:SUCCESS*/, int[] listId) {
		// listId may be null, which Arrays.toString logs as "null"; the NVRAM cancel path sends
		// failure with null.
		Logger.v("sendRespondDeleteNvram idDelete:" + respondType + "; list :" + Arrays.toString(listId));
		TunerServiceMessage.sendRespondDeleteNvram(this, respondType, listId);
	}
	
	/**
	 * Restores one-seg BML after a return when a rect is remembered and a split bar is given. It
	 * marks the state up to date, sends key control value 250 and scrolls back to the rect.
	 * Without a stored layout, scrollBML logs and returns.
	 */
	public void resumeBmlForOneseg(final LTSplitBar slidBar) {
		Logger.v("resumeBmlForOneseg.");
		//復帰用に矩形座標が残っている場合の処理
		if( mLastRect != null && slidBar != null ) {
			State.setBmlState(State.BML_UPDATE_OK);
			slidBar.controlBmlkey(250);
			BaseActivity.this.scrollBML( scrollBaseLayout_ , mLastRect);
		} else {
			Logger.v("resumeBmlForOneseg null.");
		}
	}
	
	/**
	 * Touches are swallowed while keys are disabled, so the screen cannot be used during a pending
	 * screen change or before a reservation starts.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isDisableKey()) { return true; }
		
	    return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		if (isDisableKey()) { return true; }
		// AppUtility can also swallow key events on its own terms after the disable check.
		if (AppUtility.shouldConsumeKeyEvent(this, event)) { return true; }
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Input is disabled either by the shared pre-reservation flag or by this activity's pending
	 * screen change.
	 */
	private boolean isDisableKey() {		
		
		if (AppUtility.PreReservationControlEnableKey.getDisableKeyBeforePrereservation()) { return true; }
		if (mKeyDisable) { return true; }

		return false;
	}

	/**
	 * Clears the pending prompts before opening the TV-link list in delete mode for linkId, and
	 * then finishes this activity.
	 */
	public void startTvLinkDeleteOne(int linkId) {
		Intent intent = new Intent(BaseActivity.this, LTTvLinkListActivity.class);
		intent.putExtra("id", linkId);	//id(_id)				
		intent.putExtra("delete", true);
		Logger.v("startTvLinkDeleteOne id :" + linkId);
		
		initQue();
		startActivity(intent);
		finish();	
	}
	
	/**
	 * Only empties the queue; a running queue thread keeps polling until halt_ is set.
	 */
	private void initQue() {
		Logger.v("initQue");
		mQueue.clear();
	}
	
	/**
	 * Handles service messages given to this activity through the HandleManager interface. Message
	 * 0 registers the notify receiver, CONNECT_DEVICE stores the conflict check result, and
	 * GET_SD_RECORD_CONTENT removes this activity as a sender; null and other messages are
	 * ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		
		switch (msg.what) {
		case 0:
			Logger.v("handleMessage mag :0 ;State:" + State.getState());
			LTDeviceConnectionManager.getInstance().sendRegisterNotifyMessageReceiver(this);
			break;
		case TunerServiceMessage.CONNECT_DEVICE:
			// The result is stored in the static mIsConnectDevice, shared by all instances.
			mIsConnectDevice = Conflict.getInstance().checkConnectDevice(this, msg.arg1, TunerServiceMessage.getConnectSegmentType());
			break;
		case TunerServiceMessage.GET_SD_RECORD_CONTENT:
			TunerServiceMessage.SdRecordContentManager.getInstance().removeSender(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Walks the view tree depth-first, clearing image drawables and backgrounds, so the views stop
	 * holding their drawables; a null view is skipped.
	 */
	protected static final void cleanupView(View view) {
		if(view == null){
			return;
		}
		
		if(view instanceof ImageButton){
			ImageButton imageBtn = (ImageButton)view;
			imageBtn.setImageDrawable(null);
		}else if(view instanceof ImageView){
			ImageView imageView = (ImageView)view;
			imageView.setImageDrawable(null);
		}
		
		// The background is cleared for every view, including groups, before their children are
		// visited.
		setBackground(view, null);
		
		if(view instanceof ViewGroup){
			
			ViewGroup viewGroup = (ViewGroup)view;
			int viewCount = viewGroup.getChildCount();
			
			for(int i = 0 ; i < viewCount ; i++){
				cleanupView(viewGroup.getChildAt(i));
			}
		}
	}
	
	private static void setBackground(View view, Drawable drawable) {
		
		if (view == null) {
			return;
		}
		
		// Below API 16 only setBackgroundDrawable exists, so the call is chosen by SDK level.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
	
	/**
	 * The result type is taken from the call site and ViewHelper performs the lookup.
	 */
	protected final <TResult extends View> TResult findView(int id) {
		return ViewHelper.findViewById(this, id);
	}
	
	protected final <TResult extends Fragment> TResult findFragmentById(int id) {
		return ViewHelper.findFragmentById(this, id);
	}
	
	protected final <TResult extends Fragment> TResult findFragmentByTag(String tag) {
		return ViewHelper.findFragmentByTag(this, tag);
	}
	
	/**
	 * Handles answers to the three permission requests made here and ignores others. A location
	 * denial reports failure for the stored request and shows a toast; a location grant replays
	 * the stored message. The READ_PHONE_STATE answer allows or denies the stored confirm event.
	 */
	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { 
		
		final String[] permissionsFindList = {
				Manifest.permission.ACCESS_FINE_LOCATION, 
				Manifest.permission.ACCESS_COARSE_LOCATION, 
				Manifest.permission.READ_PHONE_STATE };

		// Set when any returned permission is one of the three above. The break leaves only the
		// inner loop, so the scan goes on but the result stays true.
		boolean listener = false;
		for(String permissionFind : permissionsFindList) {
			for (String permission : permissions) {
				if (permission.equals(permissionFind)) {
					listener = true;
					break;
				}
			}
		}
		
		if (listener == false) {
			Logger.v("onRequestPermissionsResult() permissions is none.");
			return;
		}
		
		// grantResults is checked for null before any branch reads it.
		if (grantResults == null) {
			Logger.e("onRequestPermissionsResult() grantResults is null.");
			return;
		}
		
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
            	// An empty result array counts as a denial.
            	if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            		if (mBmlMessage == null) {
            			Logger.e("onRequestPermissionsResult() mBmlMessage is null.");
            			return;
            		}
            		// arg1 of the stored message is the location type, so the failure goes to the
            		// type the service asked for.
            		TunerServiceMessage.sendSetBmlCurrentPosition(this, mBmlMessage.arg1, 1/*failure*/, (String[])null);
            		Toaster.showShort(mContext, getString(R.string.bml_err_message_notify_err_positioning_operation));
            		mBmlMessage = null;
            	} else {
            		Logger.i("grant permission ACCESS_FINE_LOCATION");
            		// The replay passes a null layout and needToFinish false, and its location
            		// branch clears the stored message.
            		bmlHandlMessage(mBmlRoot, null, mBmlMessage, false);
            	}
            	break;
            case PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
            	if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            		if (mBmlMessage == null) {
            			Logger.e("onRequestPermissionsResult() mBmlMessage is null.");
            			return;
            		}
            		TunerServiceMessage.sendSetBmlCurrentPosition(this, mBmlMessage.arg1, 1/*failure*/, (String[])null);
            		Toaster.showShort(mContext, getString(R.string.bml_err_message_notify_err_positioning_operation));
            		mBmlMessage = null;
            	} else {
            		Logger.i("grant permission ACCESS_COARSE_LOCATION");
            		bmlHandlMessage(mBmlRoot, null, mBmlMessage, false);
            	}
            	break;
            case PERMISSIONS_REQUEST_CODE_READ_PHONE_STATE:
            	// Granted: the required info is refreshed and the stored event is allowed; any
            	// other answer denies it.
            	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		Logger.v("grant permission READ_PHONE_STATE.");
            		TunerServiceMessage.sendUpdateBmlFirstRequiredInfo(this);
            		TunerServiceMessage.sendSetBmlConfirm(this, mEventIdForRequestPermissions, 1);
            	} else {
            		Logger.v("user cancel, then no READ_PHONE_STATE.");
            		TunerServiceMessage.sendSetBmlConfirm(this, mEventIdForRequestPermissions, 0);
            	}
            	break;
            default:
            	break;
        }
	}
}
