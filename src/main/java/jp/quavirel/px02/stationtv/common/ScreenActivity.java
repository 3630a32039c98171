package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.SoundSettingStartEvent;
import jp.quavirel.px02.stationtv.common.events.WebViewSizeChangeEvent;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.ThemeOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity
		implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, DirectVideoView.DirectVideoViewInterface, HandleManager, ChangeScreenListener {

	/** ARIBエラー通知の内容とセグメント種別. */
	public static class AribErrorMessage {
		private AribErrorInfo.NotifyDescript mDescript = null;
		private boolean mIsOneSeg = true;

		public AribErrorMessage(AribErrorInfo.NotifyDescript mDescript, boolean mIsOneSeg) {
			this.mDescript = mDescript;
			this.mIsOneSeg = mIsOneSeg;
		}

		public AribErrorInfo.NotifyDescript getNotifyDescript() {
			return mDescript;
		}

		public boolean isOneSeg() {
			return mIsOneSeg;
		}
	}
	
	private static final int CHANNEL_SETTING_DIALOG = 0;
	private static final int CHANNEL_SETTING_TUNE_SEARCH = 0;
	private static final int CHANNEL_SETTING_SERVICE_SELECT = 1;				//	選局の為にサービスを選択する
	private static final int CHANNEL_SETTING_TUNE_NUMBER = 2;					//	チャンネル選択ダイアログを起動する
	private static final int CHANNEL_SETTING_AREA_CHANGE = 3;					//	地区を変更する
	private static final int CHANNEL_SETTING_CHANNEL_EDIT = 4;					//	チャンネルを編集する
	private static final int CHANNEL_SETTING_CHANNEL_SAVE = 5;					//	現在ロードされているチャンネルデータを保存する

	private static final int NETWORK_ID_CHANGE_DIALOG = 1;						//	networkID変更時にユーザへ了承をとるダイアログ

	private static final int GET_PROGRAM_WAIT = 10000;

	public static final LinearLayout.LayoutParams PARAM_MP_MP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	public static final LinearLayout.LayoutParams PARAM_WC_WC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public static final LinearLayout.LayoutParams PARAM_WC_MP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	public static final LinearLayout.LayoutParams PARAM_0_MP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
	public static final LinearLayout.LayoutParams PARAM_0_0 = new LinearLayout.LayoutParams(0,0);
	public static final LinearLayout.LayoutParams PARAM_MP_WC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * セグメントの種類.
	 */
	protected int mSegmentType = 0;

	protected FrameLayout screenControllRootLayout_;
	protected Menu actionBarMenu_;
	protected boolean mIsWebViewFull;
	public LinearLayout baseLayout_;
	private LinearLayout screenCurtainArib_;

	protected DirectVideoView fullsegBmlSurfaceView_;
	protected DirectVideoView onesegSurfaceView_;
	protected DirectVideoView fullsegSurfaceView_;
	protected DirectVideoView onesegCaptionSurfaceView_;
	protected DirectVideoView fullsegCaptionSurfaceView_;
	protected DirectVideoView textsuperSurfaceView_;

	private boolean finishApp_ = false;
	protected boolean finishAppAfterStopRecord_ = false;
	protected boolean 	isRecStopDlgShown_ = false;
	protected boolean fullsegCaptionSurfaceViewFlag_ = true;
	protected boolean textsuperSurfaceViewFlag_ = true;

	public boolean isShowingFullbmlControl = false;

	/** チャンネルリストダイアログ.*/
	protected ChannelListDialog channelListDialog_ = null;
	/** チャンネル設定ダイアログ.*/
	protected ChannelSettingDialog channelSettingDialog_ = null;
	/**  コンポーネント用ヘルパーライブラリ. */
	protected ComponentHelper mComponentHelper = new ComponentHelper(this.getClass(), false);
	protected android.os.CountDownTimer          finishTimer = null;
	private   android.os.CountDownTimer navigationBarTimer = null;
	private boolean mSetOnesegVideoSurface = false;
	private boolean mSetFullsegVideoSurface = false;
	private boolean mSetOnesegSubTitleSurface = false;
	private boolean mSetFullsegSubTitleSurface = false;
	private boolean mSetFullsegTextSuperSurface = false;
	private boolean mSetBMLSurface = false;
	private boolean mSetFullsegBMLSurface = false;
	private boolean hasFocus_ = true;
	protected short	mLastSelectedServiceID_	= 0;
	private static final long	CHECK_SURFACE_NULL_SETTING_TIMEOUT = 3000;
	protected	boolean	mIsResetSurface	= false;

	protected boolean mWillChangeToPlayActivity = false;
	protected int mStorageType;
	protected int mProgramNo;

	/** 着信監視 */
	protected TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	
	protected AppRecordStopDialog  mAppRecordStopDialog_	= null;
	
	/** ThemeOrientationManagerクラスのオブジェクト */
	private ThemeOrientationManager mThemeOrientationManager = new ThemeOrientationManager();
	
	private int mScreenOrientation = 4;
	
	/** 音声切替要求が可能かどうか */
	private boolean mIsEnableSelectAudio = true;
	/** BML音声多重用途利用中状態か否か */
	private boolean mIsBmlAudioMultiplexInUse = false;
	/** BML字幕利用中状態か否か */
	private boolean mIsBmlSubtitleInUse = false;
	
	/**
	 *	コントローラタイマーの操作が抑制されているかどうか.<br>
	 *	true:抑制する
	 */
	protected boolean mIsControllerHideTimerCanceled = false;

	/** Activityの挙動を変更する同期イベントの結果 */
	private AtomicReference<Boolean> mSyncResult = new AtomicReference<Boolean>();
	/** Airtunerとの同期イベント */
	private AtomicReference<CountDownLatch> mSyncEvent = new AtomicReference<CountDownLatch>();
	private CountDownTimer mStartChannelSearchTimer = null;
	private int mChannelSearchRetryCount = 0;

	protected boolean flagVideoOutputPosition = false;
	protected boolean mSurfaceIsValid = false;
	private CountDownTimer autoSegmentChangeTimer_ = null;
	protected boolean ec23Flag_ = false;
	protected AribErrorMessage aribMessageId_ = null;
	protected int mProgramScheduleID = 0;
	protected int mSendProgramScheduleID = 0;
	private Point mDisplaySize = new Point();
	protected boolean isPhoneRinging = false;
	private AntennaType mAntennaType = AntennaType.UNKNOWN;
	protected boolean mBackFromChannelEdit = false;
	private List<LTSdProgramData> mRecordList = null;
	private boolean systemUiVisibility_on = false;
	protected boolean mIsFirstFrameDisplayedOneseg = false;
	protected boolean mIsFirstFrameDisplayedFullseg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("in");
		mThemeOrientationManager.init(this);

		// The theme is chosen before super.onCreate so it applies to every view inflated
		// afterwards. Immersive-capable devices always get the KitKat landscape theme.
		if (!Param.isSupportedImmersiveMode()) {
			if (Param.isLandscape(this)) {
				this.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
			if (ScreenOrientationManager.getInstance().isLockedOrientation()) {
				if (ScreenOrientationManager.getInstance().isLandscape(this)) {
					setTheme(getLandscapeTheme());
					Logger.v("setTheme land");
				}
			}
			else {
				if (Param.isLandscape(this)) {
					//	横
					setTheme(getLandscapeTheme());
					Logger.v("setTheme land");
				}
			}
		}
		else {
			setTheme(R.style.AppTvThemeLandKitKat);
			Logger.v("setTheme KitKat");
		}
		
//		アクションバーをオーバーレイ表示にする.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
//		super呼び出し.
		super.onCreate(savedInstanceState);
		
		// During an app restart, event subscriptions, layout and call monitoring are all skipped.
		// Every later lifecycle method also bails out in that case.
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		
		((ActivityOffTimerEvent) EventAggregator.getEvent(new ActivityOffTimerEvent[0])).subscribe(mActivityOffTimerEventHandler, EventBase.ThreadOption.UI_THREAD);
		((WebViewSizeChangeEvent) EventAggregator.getEvent(new WebViewSizeChangeEvent[0])).subscribe(mWebViewSizeChangeEvent, EventBase.ThreadOption.UI_THREAD);
		((SoundSettingStartEvent) EventAggregator.getEvent(new SoundSettingStartEvent[0])).subscribe(mSoundSettingEventHandler, EventBase.ThreadOption.UI_THREAD);

	//		ActionBarを初期化する.
			initActionBar();

	//		スクリーンキャプチャ無効化
		disableScreenCapture();
		// PARAM_0_MP is a shared static instance, so this weight applies to every view that uses
		// it.
		PARAM_0_MP.weight = 1.0f;
	
//		フルスクリーン時のwebViewFlag.
		mIsWebViewFull = false;

		initChannelData();

		//	レイアウト設定.
		initLayout();

		// 着信監視
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without telephony the method returns early. That skips the startup curtains and leaves
		// mScreenOrientation at its initial value.
		if (mTelephonyManager == null) {
			Logger.w("out: mTelephonyManager is null.");
			return;
		}
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				// Audio is disabled for reason 8 while ringing. On return to idle, audio focus is
				// requested again only if it was not lost, and then reason 8 is lifted.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					Logger.i("PhoneStateListener#onCallStateChanged callback. state=CALL_STATE_RINGING");
					isPhoneRinging = true;
					AudioOutputManager.getInstance().enableAudio(false, 8);
				}
				else if (state == TelephonyManager.CALL_STATE_IDLE) {
					Logger.i("PhoneStateListener#onCallStateChanged callback. state=CALL_STATE_IDLE");
					isPhoneRinging = false;
					if (!AudioOutputManager.getInstance().isAudioFocusLossed()) {
						AudioOutputManager.getInstance().enableAudioFocus(1000L, 10000L);
					}
					AudioOutputManager.getInstance().enableAudio(true, 8);
				}
				else {
					Logger.i("PhoneStateListener#onCallStateChanged callback. state=" + state);
				}
			}
		};
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// In any state other than 0, the channel-select and black curtains cover the screen until
		// playback replaces them.
		if (State.getState() != 0) {
			Logger.v("onCreate showScreenCurtainSelectChannel;");
			showScreenCurtainSelectChannel();
			showScreenCurtainBlack();
		}

		mScreenOrientation = this.getResources().getConfiguration().orientation;

		Logger.d("out");
	}

	@Override
	protected void onStart() {
		Logger.d("in");

		super.onStart();
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}

		Logger.d("out");
	}
	
	@Override
	protected void onResume() {
		Logger.d("in");
		super.onResume();
		// While the split bar's file chooser is open, returning from it skips the layout refresh,
		// unmute and URL reload.
		if (baseLayout_ != null) {
			LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
			if (slidBar != null && slidBar.isOpenFileChoose()) {
				Logger.d("out: slidBar.isOpenFileChoose");
				return;
			}
		}
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		changeLayout(false);

		// ミュート要求時にミュートを解除する。
		if (AudioOutputManager.getInstance().isMute(4)) {
			AudioOutputManager.getInstance().enableAudio(true, 4);
		}

		if (BaseWebViewClient.getInstance().getEnableReloadUrl()) {
			BaseWebViewClient.getInstance().enableReloadUrl(false);
			reLoadUrl();
		}
		mThemeOrientationManager.clear();
		Logger.d("out");
	}

	@Override
	protected void onPause() {
		Logger.d("in");
		super.onPause();
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}

		// A pending channel-search start is dropped, so it cannot fire while the activity is in
		// the background.
		if (mStartChannelSearchTimer != null) {
			mStartChannelSearchTimer.cancel();
			mStartChannelSearchTimer = null;
		}
		
		// The current list index and channel are persisted on every pause, so they survive if the
		// process is killed.
		LTStationChannelManager.getInstance().saveCurrentListIndex();
		LTStationChannelManager.getInstance().saveCurrentChannelId();

		this.hideActionBar();
		LTScreenControllerKeyView controllerView = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);
		if (Param.isLandscape(this)) {
			if (AppGeneralSetting.getInstance().getEnableFullsegBml() && controllerView != null) {
				controllerView.hideGestureColorKeyView();
			}
		}
		if (controllerView != null) {
			mIsControllerHideTimerCanceled = false;	//	コントローラー表示が抑制されている状態ならクリアする.
			controllerView.hide();
		}
		Logger.d("out");
	}

	@Override
	protected void onStop() {
		Logger.d("in");
		super.onStop();
		// Cleared before the restart check, so the next start waits for a new first frame even
		// during a restart.
		mIsFirstFrameDisplayedOneseg = false;
		mIsFirstFrameDisplayedFullseg = false;

		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		Logger.d("out");
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Logger.v("onUserLeaveHint()");
	}

	@Override
	protected void onDestroy() {
		Logger.d("in");
		super.onDestroy();
		if( navigationBarTimer != null ){
			navigationBarTimer.cancel();
			navigationBarTimer = null;
		}
		if(finishTimer !=null){
			finishTimer.cancel();
			finishTimer = null;
		}

		if (baseLayout_ != null) {
			SplitBar slidBar = (SplitBar)baseLayout_.findViewById(R.id.slidbar);
			if (slidBar != null) {
				slidBar.destroy();
			}
		}
		ScreenControllerKeyView  screenControllerKeyview;
		// BML output is torn down only when no play activity or TV-link BML activity still exists
		// to use it.
		if(!AppUtility.isExistsPlayActivity() && !AppUtility.isExistsTvLinkBmlActivity()){
			Logger.v("setBMLType(false)");
			setBMLType(false);
			setBMLOutputPosition(false,true);
		}

		if (baseLayout_ != null) {
			screenControllerKeyview = (ScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
			if (screenControllerKeyview != null) {
				screenControllerKeyview.destroy();
			}
		}

		((ActivityOffTimerEvent) EventAggregator.getEvent(new ActivityOffTimerEvent[0])).unsubscribe(mActivityOffTimerEventHandler);
		((WebViewSizeChangeEvent) EventAggregator.getEvent(new WebViewSizeChangeEvent[0])).unsubscribe(mWebViewSizeChangeEvent);
		((SoundSettingStartEvent) EventAggregator.getEvent(new SoundSettingStartEvent[0])).unsubscribe(mSoundSettingEventHandler);

		if (mTelephonyManager != null) {
			// Stops call-state callbacks. Otherwise the listener would keep this activity
			// reachable after destroy.
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		Logger.d("out");
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.v("onConfigurationChanged in");
		super.onConfigurationChanged(newConfig);

		Logger.v("SurfaceNullSetting start");
		// Every overlay surface is detached before the tuner service is asked to confirm it. This
		// keeps rendering off the old surfaces while changeLayout rebuilds them.
		setOnesegSubtitleOutputPosition(false, true);
		setBMLOutputPosition(false, true);
		setFullsegSubtitleOutputPosition(false, true);
		setTextsuperOutputPosition(false, true);
		setFullsegBMLOutputPosition(false, true);

		// Subtitle output is switched off only when the orientation really changes. A
		// configuration change with the same orientation keeps it.
		if ( newConfig.orientation != mScreenOrientation ) {

			Logger.d("ScreenOrientation Changed:" + newConfig.orientation);
			mScreenOrientation = newConfig.orientation;

			setSubtitleOutputOff();
		}


		// Arms the sync event for one reply before the request goes out, so a reply that arrives
		// quickly is not lost.
		resetSyncEvent(1);
		// Bitmask of the surface types the service must confirm as cleared. Fullseg BML is
		// included only when that setting is enabled.
		int surfaceType = AirTunerServiceMessageList.Output.SurfaceType.SUBTITLE_ONESEG.getValue();
		surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.BML_ONESEG.getValue();
		surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.SUBTITLE_FULLSEG.getValue();
		surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.TEXTSUPER_FULLSEG.getValue();

		if (AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.BML_FULLSEG.getValue();
			// An active scale scroll is ended so that it does not run against a layout that is
			// about to change.
			if (ScaleManager.getInstance().isScrolling()) {
				ScaleManager.getInstance().finishScroll(false);
			}
		}

		TunerServiceMessage.sendCheckSurfaceNullSetting(
				this, surfaceType);

		// Waits up to CHECK_SURFACE_NULL_SETTING_TIMEOUT (3000 ms) on the UI thread. A timeout is
		// only logged, and the layout change below goes ahead anyway.
		if (!waitSyncEvent(CHECK_SURFACE_NULL_SETTING_TIMEOUT, TimeUnit.MILLISECONDS)) {
			Logger.w("wait SurfaceNull  timeout");
		} else {
			Logger.v("SurfaceNullSetting end");
		}

		changeLayout(true);

		LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (slidBar != null) {
			slidBar.onConfigurationChanged();
		}

		Logger.v("onConfigurationChanged out");
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		if (isUpdateFocusOn(focus)) {
			if (Param.isLandscape(this)) {
				// In landscape, fullscreen is restored unless a back-press exit is pending. When
				// the controller hide timer was suppressed, it is restored in either case.
				if (!finishApp_ || mIsControllerHideTimerCanceled) {
					setLandscapeFullscreen(baseLayout_);
				}
			} else {
				if(mIsControllerHideTimerCanceled){
					setControllerHideTimer();
				}
			}
			mIsControllerHideTimerCanceled = false;	//	フラグクリア
		}
		// Updated after isUpdateFocusOn so the check compares against the previous focus state.
		hasFocus_ = focus;

		if (CustomUtility.isReCreateSurfaceView()) {
			updateOnesegCaptionView();
			updateFullsegCaptionView();
			updateTextsuperView();
		}
		Logger.i("ScreenActivity#onWindowFocusChanged");
	}

	/**
	 * True only on the switch from unfocused to focused. Repeated focus=true calls do not trigger
	 * the fullscreen or timer handling again.
	 */
	private boolean isUpdateFocusOn(boolean focus) {
		return focus && !hasFocus_;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mKeyDisable) {
			return true;
		}

		final int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻るキーを続けて2回押すとアプリを終了する.
			if (isBackKeyPressed(event)) {
				if (dispatchBackKeyPressed()) {
					return true;
				}
				int currentState = State.getState();
				if (currentState != 4) {
					switch (currentState){
					case 0:
					case 1:
					case 2:
						// In states 0 to 2 a stop-recording confirmation may appear instead.
						// Returning false leaves the key unconsumed and the exit unarmed.
						if (showConfirmStopRecordDialog()) {
							return false;
						}
						break;
					default:
						break;
					}
					if (finishApp_) {
						finish(true);
						return true;
					}
					Toaster.showLong(this, R.string.label_comfirm_app_close);
					finishApp_ = true;
					if (Param.isLandscape(this)) {
						if (baseLayout_ != null) {
							ScreenControllerKeyView controllerView = (ScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
							if (controllerView != null) {
								showNaviLandscape();
								controllerView.show();
							}
						}
					}
					// Disarms the double-press exit after 4000 ms. This Handler is bound to the
					// looper of the thread dispatching the key.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finishApp_ = false;
						}
					},  4000);
				}
			}
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return false;
	}

	/**
	 * Runs only when no last channel is stored. It seeds the manager with no station and a segment
	 * type taken from the segment state.
	 */
	public void initChannelData() {
		if(LTStationChannelManager.getInstance().getLastChannelId() == null){
			int segmentType;
			int segmentState = State.getSegmentState();
			switch (segmentState) {
			case 0:
				// Segment state 0 maps to type 0; every other state maps to 24.
				segmentType = 0;
				break;
			default:
				segmentType = 24;
				break;
			}

			LTStationChannelManager.getInstance().setCurrentStationData((LTStationChannelData) null, segmentType);
		}
	}

	/**
	 * Off-timer expiry finishes the app without cancelling the toast on finish.
	 */
	private final EventBase.IEventHandler<Void> mActivityOffTimerEventHandler = new EventBase.IEventHandler<Void>() {
		@Override
		public final void handle(Void event) {
			AppUtility.setToastCanceledWhenFinishApp(false);
			finish(true);
		}
	};

	private final EventBase.IEventHandler<Void> mSoundSettingEventHandler = new EventBase.IEventHandler<Void>() {
		@Override
		public final void handle(Void event) {
			// Both first-frame flags are reset so the black curtain stays until a new frame is
			// displayed.
			mIsFirstFrameDisplayedFullseg  = mIsFirstFrameDisplayedOneseg = false;
			showScreenCurtainBlackOnResume();
		}
	};

	private final EventBase.IEventHandler<Integer> mWebViewSizeChangeEvent = new EventBase.IEventHandler<Integer>() {
		@Override
		public final void handle(Integer option) {
			// The surfaces are refreshed after the WebView resize so that the video overlays match
			// the new geometry.
			changeWebViewSize(option);
			updateAllSurfaceView();
		}
	};
}
