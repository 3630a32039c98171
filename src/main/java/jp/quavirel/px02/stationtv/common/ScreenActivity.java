/*
 * Base screen activity for live TV. It lays out up to six DirectVideoView surfaces: one-seg video,
 * fullseg video, fullseg BML, the two caption layers and text super. Through TunerServiceMessage
 * it tells the tuner service which Surface each stream should draw on, and it keeps one flag per
 * surface so that unchanged on/off requests are not sent again. Lifecycle callbacks drive the
 * layout: onCreate builds it with initLayout, and changeLayout refreshes it and then re-sends
 * output positions. onConfigurationChanged first turns overlays off and blocks on a CountDownLatch
 * until the service confirms (or 3 s pass). A first back press arms a 4-second exit window, and
 * finish(boolean) ends by publishing ActivityFinishEvent after a delay. The nested DialogFragments
 * (channel settings, area, service, three-digit tuning, audio and caption choices) cast their host
 * to LTScreenActivity and call back into these methods.
 */
package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionInfo;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionLayout;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.SoundSettingStartEvent;
import jp.quavirel.px02.stationtv.common.events.WebViewSizeChangeEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Tuple;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.custom.ThemeOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelSaveActivity;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelSettingChannelEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelSettingAdapter;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelSettingData;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentSdProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTFontManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTProgramListActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitChannelListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Screen
 * <p>
 * Activity本体を制作するにあたり必要なライブラリのみ提供
 * <p>
 * Activity that positions the one-seg, fullseg, BML, caption and text-super surface views and
 * handles the finish sequence, dialogs and action bar.
 * <p>
 * Suppresses lint's API level warnings for the whole class.
 * <p>
 * Screen用共通Activity
 */
@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity
		implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, DirectVideoView.DirectVideoViewInterface, HandleManager, ChangeScreenListener {

	/**
	 * 
	 * ARIBエラーダイアログ
	 */
	public static class AribErrorMessage {
		/**
		 * Error description now shown on the ARIB curtain. showScreenARIBError reads it to keep an
		 * EC23 message from being replaced by E202/E203, and setAntennaType reads it to decide
		 * whether the antenna hint must be re-evaluated.
		 */
		private AribErrorInfo.NotifyDescript mDescript = null;
		/**
		 * Segment the error came from. The constructor always overwrites this default with the
		 * caller's value.
		 */
		private boolean                      mIsOneSeg = true;

		public AribErrorMessage(final AribErrorInfo.NotifyDescript descript, final boolean isOneSeg) {
			mDescript = descript;
			mIsOneSeg = isOneSeg;
		}

		/**
		 * @return the mDescript
		 */
		public AribErrorInfo.NotifyDescript getNotifyDescript() {
			return mDescript;
		}

		/**
		 * @return the mIsOneSeg
		 */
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
	/**
	 * Like the other PARAM_ constants, this is one shared static LayoutParams object. onCreate
	 * sets its weight to 1.0, so every view that uses it splits leftover width equally with its
	 * siblings.
	 */
	public static final LinearLayout.LayoutParams PARAM_0_MP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
	public static final LinearLayout.LayoutParams PARAM_0_0 = new LinearLayout.LayoutParams(0,0);
	public static final LinearLayout.LayoutParams PARAM_MP_WC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * セグメントの種類.
	 */
	protected int mSegmentType = 0;

	/**
	 * Controller root found in baseLayout_ by initLayout. changeLayout, changeWebViewSize and the
	 * channel-list helpers depend on it. In full web view mode changeWebViewSize moves it to
	 * x=2200.
	 */
	protected FrameLayout screenControllRootLayout_;				/**< 画面コントロールのルートレイアウト */
	/**
	 * Menu kept from onCreateOptionsMenu so that changeLayout can toggle item visibility after a
	 * rotation. It stays null until the options menu has been created once, so every use checks it
	 * first.
	 */
	protected Menu actionBarMenu_;
	/**
	 * True while the web view fills the screen (changeWebViewSize mode 1). The caption and
	 * text-super update methods then add 2200 to their x, and SelectCaptionDialog skips the split
	 * bar reset.
	 */
	protected boolean mIsWebViewFull;
	/**
	 * Root of the whole screen, inflated from getRootLayoutId() in initLayout. Nearly every helper
	 * looks up child views through it and returns early while it is null.
	 */
	public LinearLayout baseLayout_;						/**< ベースレイアウト */
	/**
	 * ARIB error curtain cached by showScreenARIBError so that setAntennaType can toggle the
	 * antenna hint on it later without looking it up again.
	 */
	private LinearLayout screenCurtainArib_;

	/**
	 * Each DirectVideoView field is either taken from the inflated layout or replaced by a freshly
	 * created ScreenDirectVideoView in initLayout. The Surfaces they expose are what the
	 * create*Info methods pass to the tuner service.
	 */
	protected DirectVideoView fullsegBmlSurfaceView_;				/**< フルセグBML用 */
	protected DirectVideoView onesegSurfaceView_; // ワンセグ動画出力用SurfaceView
	protected DirectVideoView fullsegSurfaceView_; // フルセグ動画出力用SurfaceView
	protected DirectVideoView onesegCaptionSurfaceView_; // ワンセグ字幕出力用SurfaceView
	protected DirectVideoView fullsegCaptionSurfaceView_; // フルセグ字幕出力用SurfaceView
	protected DirectVideoView textsuperSurfaceView_; // フルセグ文字スーパー出力用SurfaceView

	/**
	 * Set by the first back press and cleared by a Handler 4000 ms later; a second press inside
	 * that window calls finish(true). While it is set, focus and layout changes do not re-enter
	 * landscape fullscreen unless forced.
	 */
	private boolean finishApp_ = false;
	/**
	 * Set by AppRecordStopDialog when the user agrees to stop recording and close the app.
	 */
	protected boolean finishAppAfterStopRecord_ = false;
	/**
	 * Keeps record-stop dialogs from stacking. showConfirmStopRecordDialog sets it when it shows
	 * one, and the dialog's onDismiss clears it.
	 */
	protected boolean 	isRecStopDlgShown_ = false;
	/**
	 * Allows the fullseg caption view to be placed on screen. Together with segment state and
	 * focus, updateFullsegCaptionView uses it to choose between a visible y and an off-screen y.
	 */
	protected boolean fullsegCaptionSurfaceViewFlag_ = true;
	protected boolean textsuperSurfaceViewFlag_ = true;

	/**
	 * When true in landscape, layout code reserves the left edge for the direction pad and the
	 * bottom for the ten-key. It then fits video, captions, text super and BML into the rest at
	 * 16:9.
	 */
	public boolean isShowingFullbmlControl = false;

	/** チャンネルリストダイアログ.*/
	protected ChannelListDialog channelListDialog_ = null;
	/** チャンネル設定ダイアログ.*/
	protected ChannelSettingDialog channelSettingDialog_ = null;
	/**  コンポーネント用ヘルパーライブラリ. */
	protected ComponentHelper mComponentHelper = new ComponentHelper(this.getClass(), false);
	/**
	 * One-shot 1.5 s timer started by finish(boolean). onDestroy cancels it so the finish event is
	 * not published after the activity is gone.
	 */
	protected android.os.CountDownTimer          finishTimer = null;
	/**
	 * 300 ms one-shot that re-applies system UI visibility after a fullscreen or portrait switch.
	 * Each start cancels the previous one, so at most one is pending.
	 */
	private   android.os.CountDownTimer navigationBarTimer = null;
	// チェック用
	private boolean mSetOnesegVideoSurface = false; // ワンセグ動画出力用Surfaceが有効か
	/**
	 * Like its siblings, this mSet*Surface flag records whether the tuner service was last told to
	 * draw on that surface. The output-position methods compare against it to skip repeated
	 * requests, waitSurfaceSetNULL waits only for flagged surfaces, and finalizePreview clears
	 * them all.
	 */
	private boolean mSetFullsegVideoSurface = false; // フルセグ動画出力用Surfaceが有効か
	private boolean mSetOnesegSubTitleSurface = false; // ワンセグ字幕出力用Surfaceが有効か
	private boolean mSetFullsegSubTitleSurface = false; // フルセグ字幕出力用Surfaceが有効か
	private boolean mSetFullsegTextSuperSurface = false; // フルセグ文字スーパー出力用Surfaceが有効か
	private boolean mSetBMLSurface = false; // 放送用BML出力用Surfaceが有効か
	private boolean mSetFullsegBMLSurface = false; // フルセグ用BML出力用Surfaceが有効か
	/**
	 * Last window focus value, starting at true. isUpdateFocusOn compares against it to detect a
	 * regain of focus, and the caption views use it when surfaces are recreated.
	 */
	private boolean hasFocus_ = true;
	/** このアクティビティで再生中のサービスID */
	protected short	mLastSelectedServiceID_	= 0;
	/**
	 * Longest time, in milliseconds, that onConfigurationChanged blocks the UI thread waiting for
	 * the service to confirm that overlay surfaces were cleared.
	 */
	private static final long	CHECK_SURFACE_NULL_SETTING_TIMEOUT = 3000;
	/**
	 * Set when showScreenARIBError shows EC21, invalid-protocol or E202/E203 errors.
	 */
	protected	boolean	mIsResetSurface	= false;

	/** ファイル再生アクティビティへ切り替える場合にtrue */
	protected boolean mWillChangeToPlayActivity = false; // trueの場合changeLayoutでSurfaceViewを更新しない
	protected int mStorageType;
	protected int mProgramNo;

	/** 着信監視 */
	protected TelephonyManager mTelephonyManager;
	/**
	 * Created and registered in onCreate only when a TelephonyManager exists; onDestroy
	 * unregisters it with LISTEN_NONE.
	 */
	private PhoneStateListener mPhoneStateListener;
	
	/** アプリ終了 or 録画中断のダイアログ */
	protected AppRecordStopDialog  mAppRecordStopDialog_	= null;
	
	/** ThemeOrientationManagerクラスのオブジェクト */
	private ThemeOrientationManager mThemeOrientationManager = new ThemeOrientationManager();
	
	/**
	 * Last Configuration.orientation seen; the end of onCreate replaces this initial value.
	 * onConfigurationChanged compares against it so that captions are switched off only on a real
	 * rotation.
	 */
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
	/**
	 * Latch shared between waitSyncEvent (waiting side) and downSyncEvent (signalling side).
	 * resetSyncEvent swaps in a new one, and the AtomicReference lets each side read the current
	 * latch without locking.
	 */
	private AtomicReference<CountDownLatch> mSyncEvent = new AtomicReference<CountDownLatch>();
	/**
	 * チャンネルサーチ開始を待つタイマー.
	 */
	private CountDownTimer mStartChannelSearchTimer = null;
	/**
	 * チャンネルサーチを開始するために、Retryする回数.
	 */
	private int mChannelSearchRetryCount = 0;

	/**
	 * Last flag given to setVideoOutputPosition.
	 */
	protected boolean flagVideoOutputPosition = false;
	/**
	 * Gate for every turn-on request: while false, each set*OutputPosition call with ON returns
	 * immediately, but OFF requests still go through. setBMLOutputPositionOff clears it.
	 */
	protected boolean mSurfaceIsValid = false; // サーフェスが有効か否か
	/**
	 * 1 s timer that setOutputPositionAutoManual uses to turn the other segment's video off later.
	 * Every output-position routine cancels it first, so a late timer cannot undo a newer layout.
	 */
	private CountDownTimer autoSegmentChangeTimer_ = null;
	/**
	 * Must be true for SOFTCAS_ERROR_EC23 to be displayed. showScreenCurtainSelectChannel and
	 * hideScreenARIBErrorAndFlagOff clear it.
	 */
	protected boolean ec23Flag_ = false;
	/** Arib Error Message */
	protected AribErrorMessage aribMessageId_ = null;
	//ID
	protected int mProgramScheduleID = 0;
	/**
	 * ID sent with schedule requests. setProgramSchedule advances it together with
	 * mProgramScheduleID, so the two move in step.
	 */
	protected int mSendProgramScheduleID = 0;
	/**
	 * Reused Point that getRealSize fills with the full display size, bars included, before each
	 * layout calculation.
	 */
	private Point mDisplaySize = new Point();
	protected boolean isPhoneRinging = false;
	/** アンテナ種別 */
	private AntennaType mAntennaType = AntennaType.UNKNOWN;
	protected boolean mBackFromChannelEdit = false;
	/**
	 * Recorded-program list captured once in initLayout. The position helpers below read only this
	 * snapshot.
	 */
	private List<LTSdProgramData> mRecordList = null;
	/**
	 * True after the system bars were last reported visible (visibility 0). The landscape
	 * navigation-bar timer uses it to decide whether to hide them again.
	 */
	private boolean systemUiVisibility_on = false;
	/**
	 * Together with its fullseg sibling, records whether a frame has been shown for that segment.
	 * showScreenCurtainBlackOnResume skips the black curtain while it is true. It is reset when
	 * that segment's video output is turned off, in onStop, and in finalizePreview.
	 */
	protected boolean mIsFirstFrameDisplayedOneseg = false;
	protected boolean mIsFirstFrameDisplayedFullseg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("in");
		mThemeOrientationManager.init(this);

		// Theme and window flags must be applied before super.onCreate and setContentView. Without
		// immersive mode, landscape windows are laid out into the status bar area, and the
		// landscape theme is chosen from the locked orientation if a lock is active, otherwise
		// from the current orientation. With immersive mode one fixed theme is used.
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
		
		// During an app restart everything below is skipped: event subscriptions, layout, phone
		// listener and curtains. onStart, onResume, onPause and onStop check the same flag.
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		
		// All three handlers run on the UI thread. onDestroy unsubscribes the same handler
		// objects, so they must stay final fields rather than new instances.
		EventAggregator.getEvent(new ActivityOffTimerEvent[0]).subscribe(mActivityOffTimerEventHandler, EventBase.ThreadOption.UI_THREAD);
		EventAggregator.getEvent(new WebViewSizeChangeEvent[0]).subscribe(mWebViewSizeChangeEvent, EventBase.ThreadOption.UI_THREAD);
		EventAggregator.getEvent(new SoundSettingStartEvent[0]).subscribe(mSoundSettingEventHandler, EventBase.ThreadOption.UI_THREAD);

	//		ActionBarを初期化する.
			initActionBar();

	//		スクリーンキャプチャ無効化
		disableScreenCapture();
		// Gives the shared zero-width, match-parent params a weight of 1 before any layout is
		// inflated with them.
		PARAM_0_MP.weight = 1.0f;
	
//		フルスクリーン時のwebViewFlag.
		mIsWebViewFull = false;

		// Runs before initLayout so that a default station and segment index exist before the
		// split bar and controller read them.
		initChannelData();

		//	レイアウト設定.
		initLayout();

		// 着信監視
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service onCreate ends here. Call monitoring is then absent and the
		// initial curtains below are not shown either.
		if (mTelephonyManager == null) {
			Logger.w("out: mTelephonyManager is null.");
			return;
		}
		// Mutes with reason 8 while the phone rings and removes that reason at idle. Audio focus
		// is requested again only if it was not lost in the meantime. Other call states are only
		// logged.
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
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

		// Unless a recording is running, the screen starts behind the select-channel and black
		// curtains until output begins.
		if (State.getState() != State.RECORDING) {
			Logger.v("onCreate showScreenCurtainSelectChannel;");
			showScreenCurtainSelectChannel();
			showScreenCurtainBlack();
		}

		// Baseline for onConfigurationChanged's rotation check.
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
		// Layout refresh, unmute and URL reload are all skipped while the split bar reports that
		// its file chooser is open.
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
		// force=false: surfaces are re-laid out and output positions are re-sent only where the
		// on/off state changes.
		changeLayout(false);

		// ミュート要求時にミュートを解除する。
		if (AudioOutputManager.getInstance().isMute(4)) {
			AudioOutputManager.getInstance().enableAudio(true, 4);
		}

		// The reload flag set before leaving for channel edit, the program list or the external
		// guide is used up exactly once here.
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

		// Stops the channel-search retry loop so it cannot start a search while the activity is in
		// the background.
		if (mStartChannelSearchTimer != null) {
			mStartChannelSearchTimer.cancel();
			mStartChannelSearchTimer = null;
		}
		
		// Current list index and channel id are saved so they survive the activity being stopped
		// or killed.
		LTStationChannelManager.getInstance().saveCurrentListIndex();
		LTStationChannelManager.getInstance().saveCurrentChannelId();

		this.hideActionBar();
		LTScreenControllerKeyView controllerView = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);
		if (Param.isLandscape(this)) {
			if (AppGeneralSetting.getInstance().getEnableFullsegBml() && controllerView != null) {
				controllerView.hideGestureColorKeyView();
			}
		}
		// Clearing the suppression flag means onWindowFocusChanged will not restart the hide timer
		// of a controller that was hidden here.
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
		// Forces the black curtain to show again when playback resumes, since no frame is on
		// screen after a stop.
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
		// Both timers are cancelled so that their callbacks cannot touch views or publish events
		// after destruction.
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
		// BML type and BML output are reset only when neither the play activity nor the TV-link
		// BML activity exists.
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

		// Mirrors the three subscriptions made in onCreate, using the same handler instances.
		EventAggregator.getEvent(new ActivityOffTimerEvent[0]).unsubscribe(mActivityOffTimerEventHandler);
		EventAggregator.getEvent(new WebViewSizeChangeEvent[0]).unsubscribe(mWebViewSizeChangeEvent);
		EventAggregator.getEvent(new SoundSettingStartEvent[0]).unsubscribe(mSoundSettingEventHandler);

		if (mTelephonyManager != null) {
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
		// All overlay outputs are turned off with outputChanged=true before the views are resized
		// for the new configuration. Video output is not touched here.
		setOnesegSubtitleOutputPosition(false, true);
		setBMLOutputPosition(false, true);
		setFullsegSubtitleOutputPosition(false, true);
		setTextsuperOutputPosition(false, true);
		setFullsegBMLOutputPosition(false, true);

		// Captions are switched off only when the orientation really changed; other configuration
		// changes keep the caption setting.
		if ( newConfig.orientation != mScreenOrientation ) {

			Logger.d("ScreenOrientation Changed:" + newConfig.orientation);
			mScreenOrientation = newConfig.orientation;

			setSubtitleOutputOff();
		}


		// The latch is armed before the request is sent, so a reply that arrives at once still
		// finds a latch to count down in downSyncEvent.
		resetSyncEvent(1);
		// surfaceType is a bitmask ORing the SurfaceType value of every overlay to check. Fullseg
		// BML is included only when that feature is enabled, and any active BML scroll is ended
		// first.
		int surfaceType = AirTunerServiceMessageList.Output.SurfaceType.SUBTITLE_ONESEG.getValue();
		surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.BML_ONESEG.getValue();
		surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.SUBTITLE_FULLSEG.getValue();
		surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.TEXTSUPER_FULLSEG.getValue();

		if (AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			surfaceType |= AirTunerServiceMessageList.Output.SurfaceType.BML_FULLSEG.getValue();
			if (ScaleManager.getInstance().isScrolling()) {
				ScaleManager.getInstance().finishScroll(false);
			}
		}

		TunerServiceMessage.sendCheckSurfaceNullSetting(
				this, surfaceType);

		// Blocks for up to 3000 ms. On timeout, or when no latch is set, the layout change still
		// goes ahead.
		if (!waitSyncEvent(CHECK_SURFACE_NULL_SETTING_TIMEOUT, TimeUnit.MILLISECONDS)) {
			Logger.w("wait SurfaceNull  timeout");
		} else {
			Logger.v("SurfaceNullSetting end");
		}

		// force=true takes the setOutputPositionConfigChanged path and re-enters landscape
		// fullscreen even during the back-press exit window.
		changeLayout(true);

		// Lets the split bar re-lay itself out after the surfaces and controller have been
		// resized.
		LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (slidBar != null) {
			slidBar.onConfigurationChanged();
		}

		Logger.v("onConfigurationChanged out");
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		// Acts only when focus goes from false to true. In landscape, fullscreen is re-entered
		// unless the exit window is open, though a suppressed hide timer overrides that. In
		// portrait, the hide timer is restarted if it was suppressed. The suppression flag is
		// cleared in both cases.
		if (isUpdateFocusOn(focus)) {
			if (Param.isLandscape(this)) {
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
		hasFocus_ = focus;

		// Recreated caption and text-super views place themselves off-screen while unfocused, so
		// they are repositioned on every focus change.
		if (CustomUtility.isReCreateSurfaceView()) {
			updateOnesegCaptionView();
			updateFullsegCaptionView();
			updateTextsuperView();
		}
		Logger.i("ScreenActivity#onWindowFocusChanged");
	}

	/**
	 * Example: hasFocus_=false and focus=true gives true; the other three combinations give false.
	 */
	private boolean isUpdateFocusOn(boolean focus) {
		return focus && !hasFocus_;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While keys are disabled by the base class, every key event is consumed.
		if (mKeyDisable) {
			return true;
		}

		final int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻るキーを続けて2回押すとアプリを終了する.
			if (isBackKeyPressed(event)) {
				// Subclasses handle back first; a true return consumes the key and skips the exit
				// logic.
				if (dispatchBackKeyPressed()) {
					return true;
				}
				int currentState = State.getState();
				// Back is ignored while the view is still starting.
				if (currentState != State.STARTING_VIEW) {
					switch (currentState){
					// While recording, or while a recording starts or stops, a confirmation dialog
					// can take over. The method then returns false without exiting.
					case State.RECORDING:
					case State.STARTING_RECORD:
					case State.STOPPING_RECORD:
						if (showConfirmStopRecordDialog()) {
							return false;
						}
						break;
					default:
						break;
					}
					// Second press inside the 4 s window: finish with device disconnect.
					if (finishApp_) {
						finish(true);
						return true;
					}
					// First press: warn with a toast and arm the window. In landscape the
					// navigation bar and controller are shown so the user can see the app is still
					// active. A delayed runnable then disarms the window.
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
					// Handler() binds to the looper of the current thread, which here is the UI
					// thread that dispatches key events.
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
		// Back never reaches super.dispatchKeyEvent, so the platform's default back handling does
		// not run.
		return false;
	}

	public void initChannelData() {
		// Only when no last channel is stored: clears the current station and picks segment index
		// 0 for fullseg, 24 otherwise. Index 24 is the first of the 24–26 range that
		// SelectServiceDialog treats as one-seg services.
		if(LTStationChannelManager.getInstance().getLastChannelId() == null){
			int segmentType;
			int segmentState = State.getSegmentState();
			switch (segmentState) {
			case State.FULLSEG:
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
	 * Off-timer expiry closes the app through the same path as a double back press, but without
	 * cancelling the closing toast.
	 */
	private final EventBase.IEventHandler<Void> mActivityOffTimerEventHandler = new EventBase.IEventHandler<Void>() {
		@Override
		public final void handle(Void event) {
			AppUtility.setToastCanceledWhenFinishApp(false);
			finish(true);
		}
	};

	/**
	 * First-frame flags are cleared first; otherwise showScreenCurtainBlackOnResume would return
	 * early and no curtain would appear.
	 */
	private final EventBase.IEventHandler<Void> mSoundSettingEventHandler = new EventBase.IEventHandler<Void>() {
		@Override
		public final void handle(Void event) {
			mIsFirstFrameDisplayedFullseg  = mIsFirstFrameDisplayedOneseg = false;
			showScreenCurtainBlackOnResume();
		}
	};

	/**
	 * Option 1 means full web view and 0 means normal. Surfaces are repositioned afterwards
	 * because they depend on mIsWebViewFull.
	 */
	private final EventBase.IEventHandler<Integer> mWebViewSizeChangeEvent = new EventBase.IEventHandler<Integer>() {
		@Override
		public final void handle(Integer option) {
			changeWebViewSize(option);
			updateAllSurfaceView();
		}
	};

	/**
	 * レイアウト初期化
	 */
	public void initLayout() {
		// 全リソース
		Param.resetFullsegScreenRect();
		// Builds the whole screen. It inflates the root, sets up the surface views, sizes the
		// controller root, creates the controller and split bar, and only then calls
		// setContentView. Any early return below leaves the activity without content.
		Logger.v("initLayout");
		
		// ベースレイアウトの取得
		baseLayout_ = (LinearLayout)getLayoutInflater().inflate(getRootLayoutId(), null);
		
		// ベースレイアウトが取得できなければ抜ける
		if(baseLayout_ == null) {
			// Inflation uses a null parent. If it fails, nothing else is set up and setContentView
			// is never called.
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		// With the web browser feature off, its button is removed from layout flow entirely
		// (GONE), not just hidden.
		if (!AppGeneralSetting.getInstance().getEnableWebBrowser()) {
			// ブラウザアイコン削除
			ImageButton buttonweb = (ImageButton)baseLayout_.findViewById(R.id.buttonweb);
			if (buttonweb != null) {
				buttonweb.setVisibility(View.GONE);
			}
		}
		
		// root layout
		this.initRootView();
		
		// set caption black surface view position to fullseg position
		View caption_oneseg_blackview = baseLayout_.findViewById(R.id.caption_surface_oneseg_black);
		// Places the one-seg caption black view just below a 16:9 picture whose width is the
		// window's short side. Example: short side 1080 gives 1080*9/16 = 607 in integer math; on
		// non-OEM builds it becomes 608 so the offset is even.
		if (null != caption_oneseg_blackview) {
			// 1セグ拡大表示対応
			int longLength = Param.getWindowRealShortLength(this);
			// 9:16
			int height = (longLength * 9) / 16;
			if (!AppUtility.isOEMProduct() && 0 != (height % 2)) {
				// 2で割り切れるようにする
				++height;
			}
			caption_oneseg_blackview.setY(height);
		}
		// Recreate path: the XML surface views are removed and replaced by new
		// ScreenDirectVideoView instances at child indexes 0 to 5. Only fullseg video is not a
		// media overlay, and both caption layers and text super are also placed on top. The black
		// caption view is removed as well.
		if (CustomUtility.isReCreateSurfaceView()) {
			// add surface view
			FrameLayout mainlayout = (FrameLayout) baseLayout_.findViewById(R.id.baselayout2);
			if (mainlayout == null) {
				Logger.w("baseLayout2 is null.");
				return;
			}
			// remove caption black surface view
			if (null != caption_oneseg_blackview) {
				mainlayout.removeView(caption_oneseg_blackview);
			}
			// remove surface view
			onesegSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.screen_surface_oneseg);
			mainlayout.removeView(onesegSurfaceView_);
			fullsegSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.screen_surface_fullseg);
			mainlayout.removeView(fullsegSurfaceView_);
			onesegCaptionSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.caption_surface_oneseg);
			mainlayout.removeView(onesegCaptionSurfaceView_);
			textsuperSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.textsuper_surface);
			mainlayout.removeView(textsuperSurfaceView_);
			fullsegCaptionSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.caption_surface_fullseg);
			mainlayout.removeView(fullsegCaptionSurfaceView_);
			fullsegBmlSurfaceView_ = (DirectVideoView) baseLayout_.findViewById(R.id.bml_surface_fullseg);
			mainlayout.removeView(fullsegBmlSurfaceView_);
			// add surface view
			onesegSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(onesegSurfaceView_, 0);
			onesegSurfaceView_.setZOrderMediaOverlay(true);
			fullsegSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(fullsegSurfaceView_, 1);
			fullsegSurfaceView_.setZOrderMediaOverlay(false);
			fullsegBmlSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(fullsegBmlSurfaceView_, 2);
			fullsegBmlSurfaceView_.setZOrderMediaOverlay(true);
			fullsegCaptionSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(fullsegCaptionSurfaceView_, 3);
			fullsegCaptionSurfaceView_.setZOrderMediaOverlay(true);
			fullsegCaptionSurfaceView_.setZOrderOnTop(true);
			textsuperSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(textsuperSurfaceView_, 4);
			textsuperSurfaceView_.setZOrderMediaOverlay(true);
			textsuperSurfaceView_.setZOrderOnTop(true);
			onesegCaptionSurfaceView_ = new ScreenDirectVideoView(this);
			mainlayout.addView(onesegCaptionSurfaceView_, 5);
			onesegCaptionSurfaceView_.setZOrderMediaOverlay(true);
			onesegCaptionSurfaceView_.setZOrderOnTop(true);

			// surface view register surfaceCallBack			
			onesegCaptionSurfaceView_.registerSurfaceCallBack(this, 0);
			fullsegBmlSurfaceView_.registerSurfaceCallBack(this, 5);
			textsuperSurfaceView_.registerSurfaceCallBack(this, 3);
			fullsegCaptionSurfaceView_.registerSurfaceCallBack(this, 1);
		} else {
			// surface view singleton
			onesegSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.screen_surface_oneseg);
			fullsegSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.screen_surface_fullseg);
			textsuperSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.textsuper_surface);
			textsuperSurfaceView_.registerSurfaceCallBack(this, 3);
			onesegCaptionSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.caption_surface_oneseg);
			onesegCaptionSurfaceView_.registerSurfaceCallBack(this, 0);
			fullsegCaptionSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.caption_surface_fullseg);
			fullsegCaptionSurfaceView_.registerSurfaceCallBack(this, 1);
			fullsegBmlSurfaceView_ = (DirectVideoView)baseLayout_.findViewById(R.id.bml_surface_fullseg);
			fullsegBmlSurfaceView_.registerSurfaceCallBack(this, 5);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				onesegSurfaceView_.setZOrderMediaOverlay(true);
				fullsegSurfaceView_.setZOrderMediaOverlay(true);
				textsuperSurfaceView_.setZOrderMediaOverlay(true);
				onesegCaptionSurfaceView_.setZOrderMediaOverlay(true);
				fullsegCaptionSurfaceView_.setZOrderMediaOverlay(true);
				fullsegBmlSurfaceView_.setZOrderMediaOverlay(true);
			}
		}
		// surface view update size
		this.updateAllSurfaceView();
		
		// screen controll root layout
		screenControllRootLayout_ = (FrameLayout) baseLayout_.findViewById(R.id.screen_controll_root_framelayout);
		
		// 画面コントロールを作成
		if(screenControllRootLayout_ == null) {
			// Returning here also skips controller creation, setContentView and split bar setup.
			Logger.w("screenControllRootLayout_ is null.");
			return;
		}
		
		this.updateScreenRootControlLayout();
		
		// タップでshow applicationAction か万能リモコンの切り替え
		ScreenControllerKeyView screenTapView = (ScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
		
		if(screenTapView == null) {
			Logger.w("screenControllerView is null.");
			return;
		}
		// スクリーンコントロールへのリスナー設定
		screenTapView.setChangeScreenListener(this);
		// The controller is sized to the current screen width and height and gets the action bar
		// for its own show and hide logic.
		screenTapView.create(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this), getActionBar(), this);
		((LTScreenControllerKeyView)screenTapView).resetBgImage();
		// Content is set only after the controller exists, so the first frame already shows it.
		this.setContentView(baseLayout_);
		Logger.v("setContentView ");
		
		// スライドバーを作成
		SplitBar slidBar = (SplitBar)baseLayout_.findViewById(R.id.slidbar);
		// The split bar is created after setContentView; later code in this class assumes it
		// exists.
		slidBar.create(this);
		
		// Recorded programs are read once here and not refreshed later in this class.
		mRecordList = LTCurrentSdProgramManager.getInstance().getRecordProgramData();

		CustomUtility.moveSplitView(baseLayout_);

		// 横画面ではアクションバーのベースビューを非表示にする
		if (Param.isLandscape(this)) {
			this.setGoneActionBarBaseView();
		}
		
		// The controller gets the split bar reference only after both exist.
		screenTapView.setSplitBar(slidBar);
		
		if (Param.isLandscape(this)) {
			/**
			 * 横表示の場合 フルスクリーン設定を行う(ポートレイトに戻す場合にはOSやステータスバーの
			 * 表示を戻す必要があるため、別の関数でフルスクリーンを解除する)
			 */
			setLandscapeFullscreen(baseLayout_);
		}
	}
	
	/**
	 * Sizes the controller root and its text layout. Portrait: screen width by CustomUtility
	 * height at x=0. Landscape: height becomes the real display height, x moves right by Param's
	 * landscape shift, and the text area height is window height minus navigation bar height.
	 */
	public void updateScreenRootControlLayout() {
		// Displayオブジェクトの取得
		getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);
		int width = Param.getScreenWidth(this);
		int height = CustomUtility.getScreenHeight(this);
		int txtHeight = CustomUtility.getScreenHeight(this);
		// 横画面の場合、width,heightが変化する
		int x = 0;
		if (Param.isLandscape(this) ){ 
			height = mDisplaySize.y;
			txtHeight = Param.getWindowHeight(this) - (int)DisplayHelper.toPx(this, AppGeneralSetting.getInstance().getNavigationBarHeight());
			x += Param.getShiftingRightInLandscapeScreen(this);
		}
		// With the BML remote shown in landscape, the area right of the direction pad and above
		// the ten-key is fitted to 16:9. Example: display 2400x1080, pad 300 px, ten-key 200 px
		// gives 2100x880. Text height is 2100*9/16 = 1181, limited to window height minus ten-key
		// without immersive mode. Width becomes 880*16/9 = 1564.
		if (isShowingFullbmlControl && Param.isLandscape(this)) {
			int directionWidth = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
			int tenkeyHeight = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
			width = mDisplaySize.x - directionWidth;
			height = mDisplaySize.y - tenkeyHeight;
			
			// BML header height
			txtHeight = width * 9 / 16;
			int txtY = Param.getWindowHeight(this) - tenkeyHeight;
			if (!Param.isSupportedImmersiveMode() && txtHeight > txtY) {
				txtHeight = txtY;
			}
			
			// 方向キーの幅だけ右にずらし、16:9に収まる幅にする
			x += directionWidth;
			int newWidth = height * 16 / 9;
			if (width > newWidth) {
				width = newWidth;
			}
		}
		Logger.d("screen root ctrl posX = " + x);
		// setX moves the root without changing its layout params, so the width and height set next
		// are measured from that x.
		screenControllRootLayout_.setX(x);
		screenControllRootLayout_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		
		FrameLayout textLayout = (FrameLayout) screenControllRootLayout_.findViewById(R.id.text_framelayout);
		// The text layout is centred vertically in the root: (height - txtHeight)/2. Example: 1080
		// and 1012 give 34. In the BML-remote non-immersive landscape case, window height minus
		// ten-key replaces height.
		if (null != textLayout) {
			if (!Param.isSupportedImmersiveMode()
					&& Param.isLandscape(this)
					&& isShowingFullbmlControl) {
				int tenkeyHeight =
					(int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
				int y2 = Param.getWindowHeight(this) - tenkeyHeight;
				y2 -= txtHeight;
				y2 /= 2;
				textLayout.setY(y2);
			} else {
				textLayout.setY((height-txtHeight)/2);
			}
			int txtWidth = width;
			textLayout.setLayoutParams(new FrameLayout.LayoutParams(txtWidth, txtHeight));
		}
		
	}

	/**
	 * Re-applies everything that depends on orientation: window flags, theme, controller size,
	 * action bar items and split bar position. It then resizes surfaces and re-sends output
	 * positions. force comes from onConfigurationChanged.
	 */
	public void changeLayout(boolean force) {
		Logger.v("in");
		if(Param.isLandscape(this)) {
			Logger.v("changeLayout land");
			if (!Param.isSupportedImmersiveMode()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				// The theme follows rotation only when the orientation is not locked; a locked
				// activity keeps the theme chosen in onCreate.
				if(!ScreenOrientationManager.getInstance().isLockedOrientation()) {
					setTheme(getLandscapeTheme());
					Logger.v("setTheme land");
				}
			}
			// Landscape always returns the web view to normal size; portrait resets zoom without
			// updating views, since surfaces are updated further down.
			changeWebViewSize(0);
		} else {
			Logger.v("changeLayout port");
			if (!Param.isSupportedImmersiveMode()){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				if(!ScreenOrientationManager.getInstance().isLockedOrientation()) {
					setTheme(R.style.AppTvTheme);
					Logger.v("setTheme port");
				}
			}
			resetScale(false);
		}
		
		// 画面コントロールのルートレイアウトが取得できなければ抜ける
		if(screenControllRootLayout_ == null) {
			// Returning here also skips surface updates and output positioning.
			Logger.w("screenControllRootLayout_ is null.");
			return;
		}
		
		this.updateScreenRootControlLayout();

		// タップでshow applicationAction か万能リモコンの切り替え
		final ScreenControllerKeyView screenTapView = (ScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
		// スクリーンタップViewが無ければ抜ける
		if(screenTapView == null) {
			Logger.w("screenTapView is null.");
			return;
		}
		// The controller's key layout is rebuilt for the new screen size and its background image
		// reset.
		screenTapView.setMinimumHeight(CustomUtility.getScreenHeight(this));
		screenTapView.resetKeyView(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this));
		((LTScreenControllerKeyView)screenTapView).resetBgImage();
		
		// 縦持ちの場合にチャンネルリストが表示されていたら消す
		if ((App.getAppStyle() == 0 || App.getAppStyle() == 2) &&  !Param.isLandscape(this)) {
			// App styles 0 and 2 show the channel list dialog only in landscape, so it is
			// dismissed in portrait.
			if (channelListDialog_ != null) {
				channelListDialog_.dismiss();
				channelListDialog_ = null;
			}
		}
		
		// Portrait restores system bars and the action bar base view and hides landscape-only menu
		// items. Landscape re-enters fullscreen (skipped during the exit window unless forced) and
		// shows the channel list item, plus the BML control item in fullseg.
		if(!Param.isLandscape(this)) {
			this.setPortraitScreen(baseLayout_);
			
			this.setVisibleActionBarBaseView();
			//actionBarMenu
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				actionBarMenu_.findItem(R.id.dtv_channel_list_item).setVisible(false);
			}
			if (actionBarMenu_ != null && AppGeneralSetting.getInstance().getEnableFullsegBml()) {
				actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(false);
			}
		}
		else {
			if(!finishApp_ || force) {
				this.setLandscapeFullscreen(baseLayout_);
			}
			
			this.setGoneActionBarBaseView();
			//actionBarMenu
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				actionBarMenu_.findItem(R.id.dtv_channel_list_item).setVisible(true);
			}
			if (actionBarMenu_ != null && State.getSegmentState() == State.FULLSEG
					&& AppGeneralSetting.getInstance().getEnableFullsegBml()) {
				actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(true);
			}
		}
		// The mini-TV item is hidden while recording, and only when the menu has more than one
		// item and the feature is enabled.
		if (actionBarMenu_ != null && actionBarMenu_.size() > 1 && AppGeneralSetting.getInstance().getEnableStartMiniTV()) {
			actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}

		if(baseLayout_ != null) {
			final SplitBar splitBar = (SplitBar) baseLayout_
					.findViewById(R.id.slidbar);
			// 半分位置を解除する
			splitBar.setHarfPosition(false);
			// In landscape the split bar's parent is moved to twice the window width, off screen,
			// and its ten-key cleared; portrait brings it back to x=0.
			splitBar.switchLayoutVisibility();
			
			if(Param.isLandscape(this)) {
				// 横画面ではスプリットバーを画面外へ移動する
				int deviceWidth = Param.getWindowWidth(this);
				
				((View) splitBar.getParent()).setX(deviceWidth * 2 );
				
				((LTSplitBar)splitBar).clearTenKey();
			} else {
				((View) splitBar.getParent()).setX(0);
			}
		}
		
		// Set by prepareToChangeToFilePlay. While set, surface sizes and output positions are left
		// as they are.
		if (mWillChangeToPlayActivity) {
			// surface関連は更新しなくてよい
			return;
		}

		//
		// 画面系の更新はこの辺が区切り
		//
		this.updateAllSurfaceView();

		// 出力位置を設定
		if (!force) {
			// A normal refresh resends only changed on/off states; a configuration change takes
			// the config-changed routine.
			this.setOutputPosition(force);
		} else {
			this.setOutputPositionConfigChanged();
		}
		Logger.v("out");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.i("ScreenActivity#onCreateOptionsMenu");

		MenuInflater menuinflater = this.getMenuInflater();
		// The XML menu is inflated first, then CustomUtility can add or adjust items for the same
		// menu resource.
		menuinflater.inflate(this.getOptionMenuLayoutId(), menu);
		CustomUtility.createOptionsMenu(this, this.getOptionMenuLayoutId(), menu);
		
		// With fullseg BML disabled its item is removed completely; otherwise it is hidden only
		// while showing one-seg.
		if (!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			menu.removeItem(R.id.dtv_fullbml_item);
		}
		else if(State.getSegmentState() == State.ONESEG) {
			menu.findItem(R.id.dtv_fullbml_item).setVisible(false);
		}
		else {
			menu.findItem(R.id.dtv_fullbml_item).setVisible(true);
		}
		
		// The BML control item is shown only in landscape and not in one-seg, matching what
		// changeLayout does on rotation.
		if (!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			menu.removeItem(R.id.dtv_fullbml_control_item);
		}
		else if(Param.isLandscape(this) && State.getSegmentState() != State.ONESEG) {
			menu.findItem(R.id.dtv_fullbml_control_item).setVisible(true);
		}
		else {
			menu.findItem(R.id.dtv_fullbml_control_item).setVisible(false);
		}

		// App styles 0 and 2 have no SR channel-list item.
		if (App.getAppStyle() == 0 || App.getAppStyle() == 2) {
			menu.removeItem(R.id.dtv_channel_list_sr_item);
		}

		if (!Param.isLandscape(this)) {
			menu.findItem(R.id.dtv_channel_list_item).setVisible(false);
		}
		if (actionBarMenu_ != null && actionBarMenu_.size() > 1 && AppGeneralSetting.getInstance().getEnableStartMiniTV()) {
			actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}
		// The checked state from the menu XML decides the segment items. If the fullseg item is
		// checked, the single segment-change item shows for settings 0 and 1 and is hidden for
		// fixed settings 2 and 3. If it is unchecked, all three items are hidden.
		if(menu.findItem(R.id.segment_change_fullseg_item).isChecked()) {
			int segmentTypeSetting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);

			menu.findItem(R.id.segment_change_fullseg_item).setVisible(false);
			menu.findItem(R.id.segment_change_oneseg_item).setVisible(false);
			if(segmentTypeSetting >= 2) {
				menu.findItem(R.id.segment_change_item).setVisible(false);
			}
			else {
				menu.findItem(R.id.segment_change_item).setVisible(true);
			}
		}
		else {
			menu.findItem(R.id.segment_change_oneseg_item).setVisible(false);
			menu.findItem(R.id.segment_change_fullseg_item).setVisible(false);
			menu.findItem(R.id.segment_change_item).setVisible(false);
		}
		// Lock and unlock items exist only when the lock item is checked in the XML.
		if(!menu.findItem(R.id.dtv_screen_lock_item).isChecked()) {
			menu.findItem(R.id.dtv_screen_lock_item).setVisible(false);
			menu.findItem(R.id.dtv_screen_unlock_item).setVisible(false);
		}
		// Target type 1 retitles the audio item to the audio and caption label, matching
		// AudioCaptionDialog's title.
		if(AppGeneralSetting.getInstance().getTargetType() == 1) {
			menu.findItem(R.id.dtv_select_audio_item).setTitle(R.string.label_audio_caption_setting);
		}
		
		this.initActionBarMenu(menu);
		// Kept only after initActionBarMenu, so the mini-TV check inside it still sees the
		// previous menu on first creation.
		actionBarMenu_ = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onChangeScreenListener(int type) {
		Logger.v("onChangeScreenListener :" + type);
		// 横画面フルスクリーン
		if(type == 1) {
			// Only type 1 (landscape fullscreen) is handled. The focus-aware variant avoids
			// FLAG_FULLSCREEN while the window is unfocused.
			setLandscapeFullscreenWithFocus(baseLayout_);
		}
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		Logger.v("in");
		// Runs only when the root is a RootLayout. Visibility 0 means the bars came back:
		// fullscreen is left, the controller shown and systemUiVisibility_on set. Any other value
		// clears the flag.
		View rootLayout_ = this.findViewById(R.id.baselayout);
		if (rootLayout_ == null) {
			Logger.v("out: view == null");
			return;
		}
		if (! (rootLayout_ instanceof RootLayout) ) {
			Logger.v("out: !(view instanceof RootLayout)");
			return;
		}
		
		RootLayout layout = (RootLayout)rootLayout_;

		int old_visiblity = layout.getSystemUiVisibility();
		Logger.v("%d -> %d", old_visiblity, visibility);
		
		// While the debug view is up in landscape, system UI changes are ignored entirely.
		if (CustomUtility.isShowDebugView(baseLayout_) && Param.isLandscape(this)) {
			Logger.d("debug view is visible");
			return;
		}
		
		if (visibility == 0) {
			cancelLandscapeFullscreen(true);
			systemUiVisibility_on = true;
		} else {
			systemUiVisibility_on = false;
		}
		// The pending re-hide is cancelled in both cases, so it cannot hide bars the user just
		// revealed.
		if (navigationBarTimer != null) {
			navigationBarTimer.cancel();
			navigationBarTimer = null;
		}
		Logger.v("out");
	}
	
	/**
	 * 横のフルスクリーンに遷移
	 */
	public void setLandscapeFullscreenWithFocus(View rootLayoutView) {
		// FLAG_FULLSCREEN is added only if the window currently has focus.
		setLandscapeFullscreen(rootLayoutView, hasFocus_);
	}

	/**
	 * 横のフルスクリーンに遷移
	 */
	public void setLandscapeFullscreen(View rootLayoutView) {		
		setLandscapeFullscreen(rootLayoutView, true);
	}
	/**
	 * Returns the snapshot taken in initLayout.
	 */
	protected List<LTSdProgramData> getRecordProgramData() {
		return mRecordList;
	}
	/**
	 * Like the three getters after it, pos must lie in 0..getRecordProgramSize()-1 of the
	 * initLayout snapshot.
	 */
	protected int getProgramNo(int pos) {
		return getRecordProgramData().get(pos).getProgramNo();
	}
	protected int getStorageType(int pos) {
		return getRecordProgramData().get(pos).getStorageType();
	}
	protected int getSegmentType(int pos) {
		return getRecordProgramData().get(pos).getSegmentType();
	}
	protected int getRecordProgramSize() {
		return getRecordProgramData().size();
	}

    /**
     * Enters landscape fullscreen unless the controller's menu is open. It hides the action bar,
     * sets FLAG_FULLSCREEN when allowed without immersive mode, hides the system bars, and arms a
     * 300 ms re-hide. The controller is hidden in all cases.
     */
    private void setLandscapeFullscreen(View rootView, boolean doCancelActionBar)
    {
        Logger.v("setLandscapeFullscreen");
        if (rootView == null)
        {
            Logger.w("rootView is null.");
            return;
        }

        LTScreenControllerKeyView controller = (LTScreenControllerKeyView)rootView.findViewById(R.id.screen_controller);

        boolean isMenuVisible = false;
        if (controller != null)
        {
            isMenuVisible = controller.getMenuVisible();
        }
        Logger.v("Menu visible:" + isMenuVisible );

        // With the controller menu visible, the action bar and system bars stay as they are so the
        // menu remains usable.
        if (! isMenuVisible)
        {
            //全画面化
            if (doCancelActionBar && !Param.isSupportedImmersiveMode())
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            hideActionBar();
        }

        // In gesture mode without immersive support the root view gets no system UI listener;
        // otherwise this activity listens.
        if(AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode())
        {
            Logger.d("fullseg bml control view is visible");
        }
        else
        {
            rootView.setOnSystemUiVisibilityChangeListener(this);
        }

        // The curtain content is aligned for landscape before bars are hidden.
        CustomUtility.setScreenCurtaionGravityLandscape((LinearLayout)rootView.findViewById(R.id.linear_layout_screen_curtain));
        try
        {
            if (CustomUtility.isShowDebugView(baseLayout_))
            {
                Logger.d("debug view is visible");
            }
            else if(AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode())
            {
                Logger.d("fullseg bml control view is visible");
            }

            // 横向きからメニュー表示状態の場合はハイドさせない
            else if (isMenuVisible == false)
            {
                // Bars are hidden with a mode Param derives from the current flags. 300 ms later
                // they are hidden again if onSystemUiVisibilityChange recorded in the meantime
                // that they reappeared.
                final View decorView = rootView;
                final int isSystemUiVisibility = decorView.getSystemUiVisibility();
                RootLayout.changeSystemUiVisibility(decorView, Param.getHideNavigationViewMode(Param.isLandscape(this), isSystemUiVisibility));

                // タイマー初期化
                if (navigationBarTimer != null)
                {
                    navigationBarTimer.cancel();
                    navigationBarTimer = null;
                }
                navigationBarTimer = new CountDownTimer(300, 300)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    @Override
                    public void onFinish()
                    {
                        Logger.v("onFinish:" + decorView.getSystemUiVisibility());
                        if (systemUiVisibility_on)
                        {
                            Logger.v("systemUiVisibility_on:" + decorView.getSystemUiVisibility());
                            final int isSystemUiVisibility = decorView.getSystemUiVisibility();
                            RootLayout.changeSystemUiVisibility(decorView, Param.getHideNavigationViewMode(Param.isLandscape(ScreenActivity.this), isSystemUiVisibility));
                        }
                    }
                };
                navigationBarTimer.start();
            }
        }
        catch (Exception e)
        {
            // Failures while changing system UI are only logged; the controller is still updated
            // below.
            LoggerRTM.e("TvActivity#setLandscapeFullscreen error : " + e.getMessage());
        }

        // The controller is hidden with its timer and volume overlay stopped. The BML landscape
        // controls come back when they were being shown.
        if (controller != null)
        {
            controller.hide();
            controller.cancelHideTimer();
            controller.setVisibleVolumeOsd(false);
            if(AppGeneralSetting.getInstance().getEnableFullsegBml() == true && isShowingFullbmlControl == true)
            {
                controller.setFullsegBmlLandscapeControlVisibility(true);
            }
        }
        else
        {
            Logger.w("screenTapView is null.");
        }
    }

    /**
     * Leaves landscape fullscreen: the flag is cleared when immersive mode is unavailable and the
     * action bar shown. The controller is shown only on request and only when it exists.
     */
    public void cancelLandscapeFullscreen(boolean doShowController)
    {
        Logger.v("cancelLandscapeFullscreen");

        // 全画面解除
        if (!Param.isSupportedImmersiveMode())
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        showActionBar();

        if ((baseLayout_ != null) && doShowController)
        {
            ScreenControllerKeyView controller = ((ScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller));
            if (controller == null)
            {
                Logger.w("screenTapView is null.");
                return;
            }
            controller.show();
        }
    }

    /**
     * Shows the navigation bar with the mode Param derives for the current orientation and flags.
     */
    public void showNavi() {
        Logger.v("showNavi");
        if (baseLayout_ != null)
        {
            final View decorView = baseLayout_;
            final int isSystemUiVisibility = decorView.getSystemUiVisibility();
            RootLayout.changeSystemUiVisibility(decorView, Param.getShowNavigationViewMode(Param.isLandscape(this), isSystemUiVisibility));
        }
    }

    /**
     * Portrait counterpart of setLandscapeFullscreen. It clears fullscreen, shows the action bar
     * and detaches the system UI listener. It shows navigation and re-shows it 300 ms later if any
     * system UI flag is still non-zero.
     */
    public void setPortraitScreen(View rootView)
    {
        Logger.v("setPortraitScreen");
        if (rootView == null)
        {
            Logger.w("rootView is null.");
            return;
        }

        final View decorView = rootView;

        //全画面解除
        if (!Param.isSupportedImmersiveMode())
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (this.getActionBar() != null
                && !this.getActionBar().isShowing())
        {
            showActionBar();
        }

        rootView.setOnSystemUiVisibilityChangeListener(null);

        CustomUtility.setScreenCurtaionGravityPortrait((LinearLayout)rootView.findViewById(R.id.linear_layout_screen_curtain));

        try{
            final int isSystemUiVisibility = decorView.getSystemUiVisibility();
            RootLayout.changeSystemUiVisibility(decorView, Param.getShowNavigationViewMode(Param.isLandscape(this), isSystemUiVisibility));

            // タイマー初期化
            if (navigationBarTimer != null)
            {
                navigationBarTimer.cancel();
                navigationBarTimer = null;
            }
            navigationBarTimer = new CountDownTimer(300, 300)
            {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    Logger.v("onFinish");
                    final int isSystemUiVisibility = decorView.getSystemUiVisibility();
                    if(isSystemUiVisibility != 0)
                    {
                        Logger.v("setSystemUiVisibility");
                        RootLayout.changeSystemUiVisibility(decorView, Param.getShowNavigationViewMode(Param.isLandscape(ScreenActivity.this), isSystemUiVisibility));
                    }
                }
            };
            navigationBarTimer.start();
        } catch (Exception e) {
            LoggerRTM.e("TvActivity#setPortraitScreen error : " + e.getMessage());
        }

        if (baseLayout_ != null)
        {
            ScreenControllerKeyView controller = ((ScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller));
            if (controller != null)
            {
                // The controller starts hidden in portrait, with any suppressed hide timer
                // forgotten.
                mIsControllerHideTimerCanceled = false;
                controller.hide();
                controller.cancelHideTimer();
                if (controller instanceof LTScreenControllerKeyView)
                {
                    ((LTScreenControllerKeyView)controller).setVisibleVolumeOsd(false);
                }
            }
            else
            {
                Logger.w("screenTapView is null.");
            }
        }

        // The fullseg BML landscape controls and gesture color keys have no place in portrait.
        if(AppGeneralSetting.getInstance().getEnableFullsegBml() == true)
        {
            LTScreenControllerKeyView controller = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);
            if(controller != null)
            {
                controller.setFullsegBmlLandscapeControlVisibility(false);
                controller.hideGestureColorKeyView();
            }


        }
    }

    /**
     * The connection manager gets this context before the disconnect request. Channel position is
     * saved as in onPause, because finishing may not reach onPause normally.
     */
    public void sendDisconnectDeviceProcess()
    {
        LTDeviceConnectionManager.getInstance().setContext(this);
        LTDeviceConnectionManager.getInstance().sendDisconnectDevice(this);
        LTStationChannelManager.getInstance().saveCurrentListIndex();
        LTStationChannelManager.getInstance().saveCurrentChannelId();
    }

    /**
     * Sends the schedule request 10 s later rather than immediately. The ID sent is read when the
     * timer fires. Auto-segment mode also sends whether the current segment is one-seg. A
     * finishing activity sends nothing.
     */
    public void getProgramSchedule(
            final ControlInterface.SegmentTypeT segmentType,
            final String channelId
    )
    {
        Logger.v("getProgramSchedule mProgramScheduleID :" + mProgramScheduleID);
        new CountDownTimer(10000, 10000) //10000 : 10seconds
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                if (isFinishing())
                {
                    Logger.w("getProgramSchedule onFinish will no be done: activity.isFinishing");
                    return;
                }
                Logger.v("getProgramSchedule onFinish() mSendProgramScheduleID :" + mSendProgramScheduleID);

                // 放送波受信状態を取得
                final int autoSegmentState = AutoSegmentState.getSegmentState();

                Logger.i("getProgramSchedule onFinish() channelId:" + channelId
                        + ", segmentType:" + segmentType
                        + ", segmentState:" + State.getSegmentState()
                        + ", AutoSegmentState:" + autoSegmentState
                );

                // The 0 and 10 arguments are passed unchanged to both request variants.
                if (segmentType != ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE)
                {
                    TunerServiceMessage.sendStartGetProgramSchedule(ScreenActivity.this, 0, 10, segmentType, channelId, mSendProgramScheduleID);
                }
                else
                {
                    TunerServiceMessage.sendStartGetProgramSchedule(ScreenActivity.this, 0, 10, segmentType, channelId, State.getSegmentState() == State.ONESEG, mSendProgramScheduleID);
                }
            }
        }.start();
    }

    /**
     * Forwards the channel ID list to the tuner service.
     */
    protected void sendSetChannelList(String[] channelIds)
    {
        TunerServiceMessage.sendSetChannelList(this, channelIds);
    }

    /**
     * チャンネルを設定（フルセグ）
     *
     */
    public void selectChannel(String channelId, String physicalChannelId)
    {
        Logger.d("ScreenActivity#selectChannel");
        Logger.d("channelId : " + channelId);
        Logger.d("subChannelId : " + physicalChannelId);

        // A preview being finalized or a null channelId aborts. The temporary channel id is
        // replaced before tuning, and the physical id is sent only when it has non-whitespace
        // text.
        if (isFinalizePreview)
        {
            return;
        }

        if (null == channelId)
        {
            return;
        }

        LTStationChannelManager.getInstance().clearTempChannelId();
        LTStationChannelManager.getInstance().setTempChannelId(channelId, physicalChannelId);
        if (!StringUtility.isNullOrWhiteSpace(physicalChannelId))
        {
            TunerServiceMessage.sendSelectChannel(this, channelId, physicalChannelId);
        }
        else
        {
            TunerServiceMessage.sendSelectChannel(this, channelId);
        }
    }

    /**
     * チャンネルを設定（ワンセグ）
     *
     */
    public void selectChannel(String channelId)
    {
        Logger.d("ScreenActivity#selectChannel");
        Logger.d("channelId : " + channelId);
        // One-seg variant: same guards, and the temporary id is stored without a physical channel.
        if (isFinalizePreview)
        {
            return;
        }

        if (null == channelId)
        {
            return;
        }

        LTStationChannelManager.getInstance().clearTempChannelId();
        LTStationChannelManager.getInstance().setTempChannelId(channelId, null);
        TunerServiceMessage.sendSelectChannel(this, channelId);
    }

    /*
     * 初期化
     */
    public void initializePreview()
    {
        Logger.d("ScreenActivity#initializePreview");

        // Video quality and decode mode must be configured before the service is asked to
        // initialize the preview.
        CustomUtility.SetMovieQuality(this, getApplicationContext(), true);
        CustomUtility.setVideoDecodeMode(this);

        TunerServiceMessage.sendInitializePreview(this);
    }

    public void setPreview()
    {
        Logger.d("ScreenActivity#setPreview");
        TunerServiceMessage.sendSetPreview(this);
    }

    public void finalizePreview()
    {
        Logger.d("ScreenActivity#finalizePreview");
        // Streaming is stopped before the preview is finalized. All surface flags are then cleared
        // so the next preview resends every surface as new.
        TunerServiceMessage.sendStopSreaming(this);
        TunerServiceMessage.sendFinalizePreview(this);

        mIsFirstFrameDisplayedOneseg    = false;
        mIsFirstFrameDisplayedFullseg   = false;
        mSetOnesegVideoSurface          = false;
        mSetFullsegVideoSurface         = false;
        mSetOnesegSubTitleSurface       = false;
        mSetFullsegSubTitleSurface      = false;
        mSetFullsegTextSuperSurface     = false;
        mSetBMLSurface                  = false;
        mSetFullsegBMLSurface           = false;

        SendLogToEventHub.sendLiveStop(this);
    }

    public void setFont()
    {
        // The font type is always round gothic; only the file path comes from LTFontManager.
        FontType fontType = FontType.MARU_GOTHIC;
        Logger.d("LTScreenActivity#setFont");
        Logger.d(">>" + LTFontManager.getFontFileLongPath(this));

        TunerServiceMessage.sendSetFont(this,  fontType.getValue(), LTFontManager.getFontFileLongPath(this));
    }

    public void setSubtitleOutput()
    {
        // Applies the saved caption setting and clears the BML-subtitle flag, which re-enables the
        // rows in SelectCaptionDialog.
        int value = LTSharedPreferences.getInstance().getCaptionSetting(this);

        mIsBmlSubtitleInUse = false;
        TunerServiceMessage.sendSetSubtitleOutput(this, value);
    }

    /**
     * BML-driven caption output. Setting the flag makes getEnableSelectSubtitle return false,
     * greying out the caption choices.
     */
    public void setBmlSubtitleOutput(int value)
    {
        mIsBmlSubtitleInUse = true;
        TunerServiceMessage.sendSetSubtitleOutput(this, value);
    }

    /**
     * Value 0 switches subtitle output off.
     */
    public void setSubtitleOutputOff()
    {
        TunerServiceMessage.sendSetSubtitleOutput(this, 0);
    }

    public void setTextsuperOutput()
    {
        int value = LTSharedPreferences.getInstance().getTextsuperSetting(this);
        TunerServiceMessage.sendSetTextsuperOutput(this, value);
    }

    /**
     * Applies the saved bilingual setting and clears the BML flag that disables
     * SelectAudioBilingualDialog's rows.
     */
    public void setAudioMultiplex()
    {
        int value = LTSharedPreferences.getInstance().getAudioBilingualSetting(this);

        mIsBmlAudioMultiplexInUse = false;
        TunerServiceMessage.sendSetAudioMultiplex(this, AirTunerServiceMessageList.Output.AudioMultiplexType.fromValue(value));
    }

    /**
     * BML-driven variant: marks audio multiplex as in BML use.
     */
    public void setAudioMultiplex(int value)
    {
        mIsBmlAudioMultiplexInUse = true;
        TunerServiceMessage.sendSetAudioMultiplex(this, AirTunerServiceMessageList.Output.AudioMultiplexType.fromValue(value));
    }

    /**
     * Applies a schedule reply. The reply counts only if its ProgramScheduleID equals
     * mProgramScheduleID, and both counters advance only after the split bar list is updated.
     * Example: both IDs 3, reply 3 is accepted and both become 4; a repeated reply with 3 is then
     * dropped.
     */
    public void setProgramSchedule(Message msg)
    {
        // メッセージ取得
        final int id = msg.getData().getInt("ProgramScheduleID");

        if (mProgramScheduleID != id)
        {
            Logger.i("ProgramScheduleID no much : mProgramScheduleID[%1$s] id[%2$s]", mProgramScheduleID, id);
            return;
        }

        Logger.i("ProgramScheduleID much : mProgramScheduleID[%1$s] id[%2$s]", mProgramScheduleID, id);

        // If the program manager reports no new data, nothing is updated and the IDs stay
        // unchanged.
        if(LTCurrentProgramManager.getInstance().setProgramData(this))
        {
            if (baseLayout_ == null) { return; }
            LTSplitBar slidbar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
            if (slidbar == null)
            {
                Logger.w("slidBar is null.");
                return;
            }
            slidbar.updateProgramList();

            mProgramScheduleID++;
            mSendProgramScheduleID++;
        }
    }

    public void clearProgramSchedule()
    {
        // Clears the program list shown in the split bar.
        if (baseLayout_ == null) { return; }
        LTSplitBar slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
        if (slidBar == null)
        {
            Logger.w("slidBar is null.");
            return;
        }

        slidBar.clearProgramList();
    }

    public void areaSwitch()
    {
        // Retunes the current channel after an area switch, rebuilds the channel list when the
        // split bar exists, and finally reloads all channel data from the content provider.
        LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
        if (channelData != null)
        {
            selectChannel(channelData.getChannelId());
        }

        if (baseLayout_ != null)
        {
            LTSplitBar slidbar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
            if (slidbar == null)
            {
                Logger.w("slidBar is null.");
                return;
            }

            // エリア切替
            createChannelListInfo();
        }

        LTStationChannelManager.getInstance().getAllChannelDataFromContentProvider();
    }

    public void hideScreenARIBErrorAndFlagOff()
    {
        // Also revokes permission to show EC23, unlike the plain hideScreenARIBError.
        this.ec23Flag_ = false;
        hideScreenARIBError();
    }

    public void showScreenCurtainSelectChannel()
    {
        // エラーを表示していたら開放
        this.ec23Flag_ = false;
        // A new selection supersedes any ARIB error, including the EC23 permission.
        hideScreenARIBError();

        if (this.baseLayout_ == null)
        {
            Logger.d("baseLayout_ = null");
            return;
        }

        LinearLayout screenCurtain = (LinearLayout) this.baseLayout_.findViewById(R.id.linear_layout_screen_curtain);
        if (screenCurtain != null)
        {
            Logger.d("show");
            // Zoom is reset and views updated whenever this curtain comes up.
            screenCurtain.setVisibility(View.VISIBLE);
            resetScale(true);
        }
        else
        {
            Logger.d("screenCurtain = null");
            return;
        }
        ProgressBar progressScreenCurtain = (ProgressBar) this.baseLayout_.findViewById(R.id.progress_screen_curtain2);
        // The black curtain's spinner is hidden so only the select curtain's content is visible.
        if (progressScreenCurtain != null) { progressScreenCurtain.setVisibility(View.GONE); }
    }

	/**
	 * Chooses a message for the reported error. The message is shown only if the current state and
	 * segment allow it. Returns without change for descriptions it does not handle.
	 */
	public void showScreenARIBError(AribErrorInfo.NotifyDescript descript, boolean isOneSeg) {

		// While selecting or searching, no error is shown and any shown one is removed.
		int mode = State.getState();
		switch (mode) {
		case State.SELECTING:
		case State.SEARCHING:
			hideScreenARIBError();
			Logger.d("not show " + descript + ", because of now state:" + mode);
			return;
		default:
			break;
		}

		if (baseLayout_ != null) {
			screenCurtainArib_ = (LinearLayout) baseLayout_
					.findViewById(R.id.linear_layout_screen_curtain_arib);
		}

		// value is the segment on screen; nd is the error currently displayed, if any.
		int value = State.getSegmentState();
		AribErrorInfo.NotifyDescript nd = null;
		if (null != aribMessageId_) {
			nd = aribMessageId_.getNotifyDescript();
		}
		int messageId = 0;
		switch (descript) {
		// EC21 and invalid-protocol errors apply only to fullseg; in one-seg the curtain is
		// cleared instead.
		case SOFTCAS_ERROR_EC21:
		case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
			if (value == State.ONESEG) {
				hideScreenARIBError();
				return;
			}
			messageId = 0;
			switch (descript) {
			case SOFTCAS_ERROR_EC21:
				messageId = R.string.error_live_arib_ec21;
				break;
			case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
				messageId = R.string.error_live_arib_ec23;
				break;
			}
			mIsResetSurface = true;
			break;
		// E202/E203 are shown only when they come from the segment on screen. Example: a one-seg
		// error while in fullseg is ignored. They never replace a displayed EC23.
		case ARIB_ERROR_E202:
		case ARIB_ERROR_E203:
			if ((value == State.ONESEG && !isOneSeg)
					|| (value == State.FULLSEG && isOneSeg)) {
				return;
			}

			if (nd == AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_EC23) {
				return;
			}

			messageId = R.string.error_live_arib_e202;
			mIsResetSurface = true;
			break;
		// EC23 is shown only after ec23Flag_ allows it and only in fullseg.
		case SOFTCAS_ERROR_EC23:
			if (!ec23Flag_) {
				hideScreenARIBError();
				return;
			}
			if (value == State.ONESEG) {
				hideScreenARIBError();
				return;
			}
			messageId = R.string.error_live_arib_ec23;
			break;
		default:
			return;
		}

		// Guards against a description that reached here without a message.
		if (messageId == 0) {
			return;
		}
		
		// The select curtain and spinner are removed so that the error text is the only thing
		// visible.
		hideScreenCurtainSelectChannel();
		
		// Remove Loading
		if (baseLayout_ != null) {
			ProgressBar progressBar = (ProgressBar) baseLayout_
					.findViewById(R.id.progress_screen_curtain2);
			if (progressBar != null) {
				progressBar.setVisibility(ProgressBar.GONE);
			}
		}

		if ((screenCurtainArib_ != null)) {
			TextView textView = (TextView) screenCurtainArib_
					.findViewById(R.id.text_screen_curtain_arib);
			// The text is rewritten only when it differs, so repeated reports of the same error
			// leave the TextView alone.
			if (textView != null
					&& !getString(messageId).equals(
							textView.getText().toString())) {
				textView.setText(messageId);
			}

			LTScreenControllerKeyView skv = (LTScreenControllerKeyView) findViewById(R.id.screen_controller);
			if (skv != null) {
				skv.showE202Func(messageId, baseLayout_);
			}
			// The record is updated before the curtain is shown, so hideScreenARIBError and
			// setAntennaType see the new error.
			aribMessageId_ = new AribErrorMessage(descript, isOneSeg);
			Logger.d("show: descript: " + descript);
			screenCurtainArib_.setVisibility(View.VISIBLE);
			// Zoom and BML gestures are disabled while the error curtain is up;
			// hideScreenARIBError re-enables them.
			setFullsegBmlGestureEnabled(false);
			// The antenna hint appears only for E202/E203. With antenna setting mode 2 it shows
			// when the antenna type is AUTO, otherwise when it is MICRO_USB. setAntennaType
			// re-applies the same rule when the type changes.
			if (descript != AribErrorInfo.NotifyDescript.ARIB_ERROR_E202
					&& descript != AribErrorInfo.NotifyDescript.ARIB_ERROR_E203) {
				CustomUtility.setVisibilityArib202AntennaError(this,
						screenCurtainArib_, false);
			} else if (AppGeneralSetting.getInstance()
					.getEnableAntennaSetting() == 2) {
				CustomUtility.setVisibilityArib202AntennaError(this,
						screenCurtainArib_,
						mAntennaType == AntennaType.ANTENNA_TYPE_AUTO);
			} else {
				CustomUtility.setVisibilityArib202AntennaError(this,
						screenCurtainArib_,
						mAntennaType == AntennaType.ANTENNA_TYPE_MICRO_USB);
			}
		}

		return;
	}

	public void showScreenCurtainBlackOnResume() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}

		LinearLayout screenCurtainBlack = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain2);
		if (screenCurtainBlack == null) {
			Logger.d("screenCurtainBlack = null");
			return;
		}

		// Once the current segment has displayed a frame, the curtain is not shown again.
		boolean bIsOneSeg = State.isOneSeg();
		if ((bIsOneSeg && mIsFirstFrameDisplayedOneseg)
				|| (!bIsOneSeg && mIsFirstFrameDisplayedFullseg)) {
			Logger.d("already viewing, so not show screen curtain black");
			return;
		}

		// During data-service selection in the background, a data-service channel keeps its
		// picture instead of the curtain.
		if (AppGeneralSetting.getInstance().getSelectingFullsegDataService()) {
			// アプリで選局中は画面黒にしない
			if (BackgroundManager.getInstance().isBackground()) {
				LTChannelData channelData = LTStationChannelManager
						.getInstance().getCurrentChannelData();
				if (channelData != null && channelData.isDataService()) {
					Logger.d("show data service, so not show screen curtain black");
					return;
				}
			}
		}

		Logger.d("show");
		// Shows the curtain with its spinner, the one-seg black image and the split bar's BML
		// curtain, and disables gestures.
		screenCurtainBlack.setVisibility(View.VISIBLE);

		ProgressBar progressBar = (ProgressBar) screenCurtainBlack
				.findViewById(R.id.progress_screen_curtain2);
		if (progressBar != null) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		// 1SegBML用の黒い画像を表示する
		View onesegSurfaceForBlack = baseLayout_
				.findViewById(R.id.caption_surface_oneseg_black);
		if (onesegSurfaceForBlack != null) {
			onesegSurfaceForBlack.setVisibility(View.VISIBLE);
		}
		// Slidebarの黒い画面表示
		LTSplitBar slidbar = (LTSplitBar) baseLayout_
				.findViewById(R.id.slidbar);
		if (slidbar != null) {
			slidbar.setBmlCurtainVisibility(View.VISIBLE);
		}
		setFullsegBmlGestureEnabled(false);
	}

	public void showScreenCurtainBlack() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}

		LinearLayout screenCurtainBlack = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain2);
		if (screenCurtainBlack == null) {
			Logger.d("screenCurtainBlack = null");
			return;
		}

		Logger.d("show");
		// Unlike the OnResume variant, no first-frame or data-service check and no spinner: just
		// the curtain.
		screenCurtainBlack.setVisibility(View.VISIBLE);
		setFullsegBmlGestureEnabled(false);
	}

	public void hideScreenCurtainSelectChannel() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}
		LinearLayout screenCurtain = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain);
		if (screenCurtain == null) {
			Logger.d("screenCurtain = null");
			return;
		}

		Logger.d("hide");
		// The fullseg rectangle is reset only when the curtain was actually visible.
		if (screenCurtain.getVisibility() == View.VISIBLE) {
			Param.resetFullsegScreenRect();
		}
		screenCurtain.setVisibility(View.GONE);
	}

	public void hideScreenARIBError() {
		// Nothing to do unless an error is recorded. The record is cleared before any view lookup,
		// so a missing curtain view still counts as hidden.
		if (null == aribMessageId_) {
			return;
		}
		AribErrorInfo.NotifyDescript nd = aribMessageId_.getNotifyDescript();
		aribMessageId_ = null;
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null, last show descript: " + nd);
			return;
		}
		LinearLayout screenCurtainArib = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain_arib);
		if (screenCurtainArib == null) {
			Logger.d("screenCurtainArib = null, last show descript: " + nd);
			return;
		}

		Logger.d("hide: last show descript: " + nd);
		LTScreenControllerKeyView skv = (LTScreenControllerKeyView) findViewById(R.id.screen_controller);
		if (skv != null) {
			skv.hideE202Func(baseLayout_);
		}
		screenCurtainArib.setVisibility(View.GONE);
		// Re-enables the gestures disabled while the error was visible.
		setFullsegBmlGestureEnabled(true);
	}

	public void hideScreenARIBError(int state) {

		// Errors whose NotifyDescript ordinal is 43, 45 or 47 stay visible; reordering that enum
		// changes which ones.
		if (null != aribMessageId_) {
			AribErrorInfo.NotifyDescript nd = aribMessageId_.getNotifyDescript();
			// these errors stay shown
			switch (nd.ordinal()) {
			case 43:
			case 45:
			case 47:
				Logger.v("not hide screen arib error, descript: " + nd);
				return;
			default:
				break;
			}
		}
		hideScreenARIBError();
	}

	public void hideScreenCurtainBlack() {
		if (baseLayout_ == null) {
			Logger.d("baseLayout_ = null");
			return;
		}

		LinearLayout screenCurtainBlack = (LinearLayout) baseLayout_
				.findViewById(R.id.linear_layout_screen_curtain2);
		if (screenCurtainBlack == null) {
			Logger.d("screenCurtainBlack = null");
			return;
		}

		Logger.d("hide");
		// Reverses showScreenCurtainBlackOnResume: curtain, black image and split bar curtain
		// hidden, gestures re-enabled.
		screenCurtainBlack.setVisibility(View.GONE);

		// 1SegBML用の黒い画像を非表示にする
		View onesegSurfaceForBlack = baseLayout_
				.findViewById(R.id.caption_surface_oneseg_black);
		if (onesegSurfaceForBlack != null) {
			onesegSurfaceForBlack.setVisibility(View.GONE);
		}
		// Slidebarの黒い画面非表示
		LTSplitBar slidbar = (LTSplitBar) baseLayout_
				.findViewById(R.id.slidbar);
		if (slidbar != null) {
			slidbar.setBmlCurtainVisibility(View.GONE);
		}
		setFullsegBmlGestureEnabled(true);
	}

	/**
	 * 保存されているセグメント設定に基づきControlInterface.SegmentTypeTを取得する
	 */
	public ControlInterface.SegmentTypeT getCurrentSegmentType() {
		ControlInterface.SegmentTypeT segmentType;
		// Maps the saved setting. 0 or 1 selects auto (State untouched), 2 fixed one-seg, 3 fixed
		// fullseg, and any other value fixed one-seg. The fixed cases also overwrite State's
		// segment state.
		int segment = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		switch (segment) {
		case 0:
		case 1:
			segmentType = ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE;
			break;
		case 2:
			segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
			State.setSegmentState(State.ONESEG);
			break;
		case 3:
			segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG;
			State.setSegmentState(State.FULLSEG);
			break;
		default:
			// ワンセグ固定を初期状態とする
			segmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
			State.setSegmentState(State.ONESEG);
			break;
		}
		return segmentType;
	}

	/**
	 * 保存されているセグメント設定に基づき各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPositionConfigChanged() {
		// For settings 0 or 1, sub-decoding states take the auto routine and others the manual
		// one; 2 and 3 take the fixed routine; other values do nothing. The same switch appears in
		// setOutputPosition and setAllOutputSurface.
		int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		Logger.v("setOutputPositionConfigChanged value :" + segmentType);
		switch (segmentType) {
		case 0:
		case 1:
			int segment = AutoSegmentState.getSegmentState();
			if (segment == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
					.getValue()
					|| segment == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON
							.getValue()) {
				setOutputPositionAutoConfigChanged();
			} else {
				setOutputPositionManualConfigChanged();
			}
			break;
		case 3:
		case 2:
			setOutputPositionFixedConfigChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存されているセグメント設定に基づき各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPosition(boolean rebootFlag) {
		// rebootFlag is passed on as outputChanged, so false resends only changed on/off states.
		int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		Logger.v("setOutputPosition value :" + segmentType);
		switch (segmentType) {
		case 0:
		case 1:
			int segment = AutoSegmentState.getSegmentState();
			if (segment == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
					.getValue()
					|| segment == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON
							.getValue()) {
				setOutputPositionAuto(false, rebootFlag);
			} else {
				setOutputPositionManual(false, rebootFlag);
			}
			break;
		case 3:
		case 2:
			setOutputPositionFixed(rebootFlag);
			break;
		default:
			break;
		}
	}

	/**
	 * Forces every output with outputChanged=true and BML included. One-seg BML is then turned on
	 * only in portrait.
	 */
	public void setAllOutputSurface() {
		int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
		Logger.v("setAllOutputSurface :" + segmentType);
		switch (segmentType) {
		case 0:
		case 1:
			int segment = AutoSegmentState.getSegmentState();
			if (segment == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
					.getValue()
					|| segment == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON
							.getValue()) {
				setOutputPositionAuto(true, true);
			} else {
				setOutputPositionManual(true, true);
			}
			setBMLOutputPosition(!Param.isLandscape(this), true);
			break;
		case 3:
		case 2:
			setOutputPositionFixed(true);
			setBMLOutputPosition(!Param.isLandscape(this), true);
			break;
		default:
			break;
		}
	}

	public void setOutputPositionFixedConfigChanged() {
		// Only video is re-sent after a configuration change; the overlays were turned off in
		// onConfigurationChanged.
		if (State.getSegmentState() == State.ONESEG) {
			setOnesegVideoOutputPosition(true, true);
		} else {
			setFullsegVideoOutputPosition(true, true);
		}
	}

	/**
	 * 現在のセグメントに固定した設定で各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPositionFixed(boolean rebootFlag) {
		// Turns on the current segment's outputs. Fullseg BML passes outputChanged=false, so it is
		// sent only when its on/off state differs.
		if (State.getSegmentState() == State.ONESEG) {
			setOnesegVideoOutputPosition(true, rebootFlag);
			setOnesegSubtitleOutputPosition(true, rebootFlag);
		} else {		
			setFullsegVideoOutputPosition(true, rebootFlag);
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, rebootFlag);
			setTextsuperOutputPosition(true, rebootFlag);
		}
	}

	/**
	 * 設定変更時に、現在のセグメントの映像だけを出力するよう出力先設定を行う
	 */
	public void setOutputPositionManualConfigChanged() {
		Logger.v("setOutputPositionManualConfigChanged");
		// The pending delayed-hide timer is cancelled so it cannot switch video off after this
		// call.
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}
		// The other segment's video is turned off before the current one is turned on.
		if (State.getSegmentState() == State.ONESEG) {
			setFullsegVideoOutputPosition(false, true);
			setOnesegVideoOutputPosition(true, true);
		} else {
			setOnesegVideoOutputPosition(false, true);
			setFullsegVideoOutputPosition(true, true);
			if (slidbar != null) {
				slidbar.updateBmlView(0);
			}
		}
	}

	/**
	 * 現在のセグメントの各種表示コンポーネントだけを出力するよう出力先設定を行う
	 * 
	 * @param setBml フルセグ時にBMLの出力先も設定する場合true
	 */
	public void setOutputPositionManual(boolean setBml, boolean rebootFlag) {
		Logger.v("setOutputPositionManual setBml :" + setBml + "; outputPosChanged :"
				+ rebootFlag);
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}
		// One-seg: all fullseg outputs off, then one-seg video and captions on. Fullseg mirrors
		// this, and one-seg BML is turned off only when setBml is true.
		if (State.getSegmentState() == State.ONESEG) {
			// ONESEG
			setFullsegVideoOutputPosition(false, rebootFlag);
			setFullsegBMLOutputPosition(false, rebootFlag);
			setFullsegSubtitleOutputPosition(false, rebootFlag);
			setTextsuperOutputPosition(false, rebootFlag);
			setOnesegVideoOutputPosition(true, rebootFlag);
			setOnesegSubtitleOutputPosition(true, rebootFlag);
			
			// When configured, switching to fixed one-seg also removes the black curtain.
			if (AppGeneralSetting.getInstance().getEnableBlackViewSwitchingTo1segFix()) {
				hideScreenCurtainBlack();
			}
		} else {
			// FULLSEG
			setOnesegVideoOutputPosition(false, rebootFlag);
			setOnesegSubtitleOutputPosition(false, rebootFlag);
			if (setBml) {
				setBMLOutputPosition(false, rebootFlag);
			}
			setFullsegVideoOutputPosition(true, rebootFlag);
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, rebootFlag);
			setTextsuperOutputPosition(true, rebootFlag);
			if (slidbar != null) {
				// A BML update in progress is marked complete before the split bar refreshes its
				// BML view.
				if (State.getBmlState() == State.BML_UPDATING) {
					State.setBmlState(State.BML_UPDATE_OK);
				}
				slidbar.updateBmlView(0);
			}
		}
	}

	/**
	 * 現在のセグメントの出力先を設定し、もう一方のセグメントの映像は1秒後に非表示にする
	 * 
	 * @param setBml
	 *            フルセグ時にBMLの出力先も設定する場合true
	 */
	public void setOutputPositionAutoManual(boolean setBml, boolean rebootFlag) {
		Logger.v("setOutputPositionAutoManual setBml :" + setBml
				+ "; outputPosChanged : " + rebootFlag);
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}

		// The new segment's outputs are turned on at once. The old segment's video keeps its
		// output for 1 s, after which the timer turns it off.
		if (State.getSegmentState() == State.ONESEG) {
			setOnesegVideoOutputPosition(true, rebootFlag);
			setOnesegSubtitleOutputPosition(true, rebootFlag);
			setFullsegSubtitleOutputPosition(false, rebootFlag);
			setTextsuperOutputPosition(false, rebootFlag);
			setFullsegBMLOutputPosition(false, rebootFlag);

			// The callback turns the old video off and clears the field; rebootFlag is captured
			// from this call.
			autoSegmentChangeTimer_ = new CountDownTimer(1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					setFullsegVideoOutputPosition(false, rebootFlag);
					autoSegmentChangeTimer_.cancel();
					autoSegmentChangeTimer_ = null;
				}
			};
			autoSegmentChangeTimer_.start();
		} else {
			setFullsegVideoOutputPosition(true, rebootFlag);
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, rebootFlag);
			setTextsuperOutputPosition(true, rebootFlag);
			if (slidbar != null) {
				if (State.getBmlState() == State.BML_UPDATING) {
					State.setBmlState(State.BML_UPDATE_OK);
				}
				slidbar.updateBmlView(0);
			}

			setOnesegSubtitleOutputPosition(false, rebootFlag);
			if (setBml) {
				setBMLOutputPosition(false, rebootFlag);
			}

			// Fullseg mirror: one-seg video stays on for 1 s, while one-seg captions and, if
			// requested, BML go off immediately.
			autoSegmentChangeTimer_ = new CountDownTimer(1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					setOnesegVideoOutputPosition(false, rebootFlag);
					autoSegmentChangeTimer_.cancel();
					autoSegmentChangeTimer_ = null;
				}
			};
			autoSegmentChangeTimer_.start();
		}
	}

	/**
	 * sub側のdecodeがオンの状態での設定変更時に各種表示コンポーネントの出力先設定を行う
	 */
	public void setOutputPositionAutoConfigChanged() {
		Logger.v("setOutputPositionAutoConfigChanged");
		if (autoSegmentChangeTimer_ != null) {
			this.autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}
		LTSplitBar slidbar = null;
		if (baseLayout_ != null) {
			slidbar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}

		// With sub decoding on, both videos stay enabled; fullseg also keeps one-seg captions.
		if (State.getSegmentState() == State.ONESEG) {
			setFullsegVideoOutputPosition(true, true);
			setOnesegVideoOutputPosition(true, true);
		} else {
			setOnesegVideoOutputPosition(true, true);
			setOnesegSubtitleOutputPosition(true, true);
			if (slidbar != null) {
				slidbar.updateBmlView(0);
			}
		}
	}

	/**
	 * 出力を自動的に判断
	 * このメソッドを呼ぶと適切なサーフェスに対して出力指示を送る
	 * 切り替え直後の出力を必要とする場合使用
	 *
	 * @param setBml BML出力をさせたい場合true
	 * @param outputPosChanged サイズ、回転などが変更された際true
	 */
	public void setOutputPositionAuto(boolean setBml, boolean outputPosChanged) {
		Logger.v("setOutputPositionAuto setBml :" + setBml
				+ "; outputPosChanged :" + outputPosChanged);
		if (autoSegmentChangeTimer_ != null) {
			autoSegmentChangeTimer_.cancel();
			autoSegmentChangeTimer_ = null;
		}

		LTSplitBar slidBar = null;
		if (baseLayout_ != null) {
			slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		}
		// Both segments are decoded, so both videos are on. One-seg enables everything except
		// fullseg BML; fullseg enables all of its outputs plus one-seg video and captions.
		if (State.getSegmentState() == State.ONESEG) {
			setFullsegVideoOutputPosition(true, outputPosChanged);
			setFullsegBMLOutputPosition(false, outputPosChanged);
			setFullsegSubtitleOutputPosition(true, outputPosChanged);
			setTextsuperOutputPosition(true, outputPosChanged);
			setOnesegVideoOutputPosition(true, outputPosChanged);
			setOnesegSubtitleOutputPosition(true, outputPosChanged);
		} else {
			// 出力指示
			setOnesegVideoOutputPosition(true, outputPosChanged);
			// 字幕出力指示
			setOnesegSubtitleOutputPosition(true, outputPosChanged);

			// One-seg BML is turned off only when setBml asks for it, after completing any pending
			// BML update.
			if (setBml) {
				if (State.getBmlState() == State.BML_UPDATING) {
					State.setBmlState(State.BML_UPDATE_OK);
				}
				setBMLOutputPosition(false, outputPosChanged);
			}
			setFullsegVideoOutputPosition(true, outputPosChanged);
			setFullsegBMLOutputPosition(true, false);
			setFullsegSubtitleOutputPosition(true, outputPosChanged);
			setTextsuperOutputPosition(true, outputPosChanged);

			if (slidBar != null) {
				slidBar.updateBmlView(0);
			}
		}
	}

	/**
	 * BML出力解除指示を出す
	 */
	@Override
	protected void setBMLOutputPositionOff() {
		// Besides the base class release, marks BML and fullseg video as not drawn and closes the
		// valid-surface gate. No ON request succeeds until mSurfaceIsValid is set again.
		super.setBMLOutputPositionOff();
		mSetBMLSurface = false;
		mSetFullsegVideoSurface = false;
		mSurfaceIsValid = false;
	}

	/**
	 * BML出力指示を出す
	 * 
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setBMLOutputPosition(boolean isOn, boolean outputChanged) {
		if (baseLayout_ == null) {
			LoggerRTM.e("failed setBMLOutputPosition because of baseLayouot_ == NULL");
			return;
		}

		// The split bar builds the BML output info from its own view geometry.
		LTSplitBar slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		VideoOutputInfo outputInfo = slidBar.createBMLVideoOutInfo(isOn);
		Logger.v("setBMLOutputPosition(" + isOn + ", " + outputChanged + ")");
		setBMLOutputPosition(isOn, outputChanged, outputInfo);

	}

	/**
	 * BML出力指示を出す
	 * @param isOn true = ON ／ false = OFF
	 * @param outputChanged SurfaceViewのサイズ等が変わったら、trueにする.
	 * @param outputInfo 出力情報
	 */
	public void setBMLOutputPosition(boolean isOn, boolean outputChanged, VideoOutputInfo outputInfo) {
		Logger.d("ScreenActivity#setBMLOutputPosition isOn : " + isOn
			   + "; outputChanged :" + outputChanged);
		Logger.v("setBMLOutputPosition bmlType :" + bmlType_);
		// A turn-on needs a valid-surface state, BML type 0 and non-null output info; turn-offs
		// need only the last two.
		if (!mSurfaceIsValid && isOn) {
			return;
		}

		if (bmlType_ != 0) {
			return;
		}
		if (outputInfo == null) {
			return;
		}
		// Sends when on/off differs from the last sent state, when outputChanged is true, or when
		// the base class forces an overwrite. Example: last ON, request ON, outputChanged false
		// and no overwrite sends nothing.
		Logger.v("setBMLOutputPosition mSetBMLSurface :" + mSetBMLSurface);
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetBMLSurface != isOn || outputChanged ||
			mSetBMLSurfaceOverWrite) {
			Surface currentSurface = outputInfo.GetOutputSurface();

			Logger.v("setBMLOutputPosition surface: " + currentSurface);
			// If nothing was drawing and there is no surface, there is nothing to turn off.
			if (mSetBMLSurface == false && currentSurface == null) {
				Logger.v("setBMLOutputPosition null.");
				return;
			}

			// While already drawing, the message carries only the Surface's hashCode in place of
			// the Surface.
			if (mSetBMLSurface == true && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetBMLOutputPosition(this, outputInfo);

			// An ON without a surface is recorded as OFF, so a later ON with a surface counts as a
			// change.
			if (isOn && currentSurface == null) {
				Logger.v("setBMLOutputPosition isOn && surface == null");
				isOn = false;
			}

			Logger.d("BML Surface:" + currentSurface +"; isOn :" + isOn);

			// The recorded state and the used-up overwrite flag are updated only after a send.
			mSetBMLSurface = isOn;
			mSetBMLSurfaceOverWrite = false;
		}
	}

	/**
	 * フルセグBML出力指示を出す
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setFullsegBMLOutputPosition(boolean isOn, boolean outputChanged) {
		if (baseLayout_ == null) {
			LoggerRTM.e("failed setFullsegBMLOutputPosition because of baseLayouot_ == NULL");
			return;
		}

		if(AppGeneralSetting.getInstance().getEnableFullsegBml() == false) {
			LoggerRTM.e("failed setFullsegBMLOutputPosition because of getEnableFullsegBml() == false");
			return;
		}

		// The fullseg BML info carries the zoom-scaled BML rectangle; building it with isOn also
		// sets the BML type.
		VideoOutputInfo outputInfo = createFullsegBmlInfo(isOn);
		setFullsegBMLOutputPosition(isOn, outputChanged, outputInfo);
	}

	/**
	 * フルセグBML出力指示を出す
	 * 
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 * @param outputInfo 出力情報
	 */
	public void setFullsegBMLOutputPosition(boolean isOn, boolean outputChanged, VideoOutputInfo outputInfo) {
		// Same rules as the BML variant, checked again for callers that pass their own info, plus
		// the feature switch.
		if(AppGeneralSetting.getInstance().getEnableFullsegBml() == false) {
			LoggerRTM.e("failed setFullsegBMLOutputPosition because of getEnableFullsegBml() == false");
			return;
		}

		Logger.d("ScreenActivity#setFullsegBMLOutputPosition isOn : " + isOn
				+ "; outputChanged :" + outputChanged);
		Logger.v("setFullsegBMLOutputPosition bmlType :" + bmlType_);
		
		if (!mSurfaceIsValid && isOn) {
			return;
		}

		if (bmlType_ != 0) {
			return;
		}

		Surface currentSurface = null;

		if (outputInfo == null) {
			return;
		}
		// Same send condition as setBMLOutputPosition, with its own overwrite flag.
		Logger.v("setFullsegBMLOutputPosition mSetFullBMLSurface :" + mSetFullsegBMLSurface);
		if (!outputChanged && mSetFullsegBMLSurface != isOn || outputChanged
				|| mSetFullsegBMLSurfaceOverWrite) {
			currentSurface = outputInfo.GetOutputSurface();

			Logger.v("setFullBMLOutputPosition surface: " + currentSurface);
			if (mSetFullsegBMLSurface == false && currentSurface == null) {
				Logger.v("setFullsegBMLOutputPosition null.");
				return;
			}

			// Same hash substitution while already drawing.
			if (mSetFullsegBMLSurface == true && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			TunerServiceMessage.sendSetFullsegBMLOutputPosition(this, outputInfo);

			// Same downgrade of ON without a surface to OFF.
			if (isOn && currentSurface == null) {
				Logger.v("setFullsegBMLOutputPosition isOn && surface == null");
				isOn = false;
			}

			Logger.d("FullsegBML Surface:" + currentSurface +"; isOn :" + isOn);

			mSetFullsegBMLSurface = isOn;
			mSetFullsegBMLSurfaceOverWrite = false;
		}
	}


	/**
	 * 映像出力指示を出す
	 * 
	 * @param flag
	 *            true = ON ／ false = OFF
	 */
	public void setVideoOutputPosition(boolean flag) {
		// true shows only the current segment's video, turning the other off first; false turns
		// both off. Every call resends with outputChanged=true.
		flagVideoOutputPosition = flag;
		if (flag && State.getSegmentState() == State.ONESEG) {
			setFullsegVideoOutputPosition(false, true);
			setOnesegVideoOutputPosition(true, true);
		} else {
			if (flag) {
				setOnesegVideoOutputPosition(false, true);
				setFullsegVideoOutputPosition(true, true);
			} else {
				setOnesegVideoOutputPosition(false, true);
				setFullsegVideoOutputPosition(false, true);
			}
		}
	}

	/**
	 * ワンセグ動画出力指示を出す
	 *
	 * @param videoSurface_On false = OFF ／ true = ON
	 * @param outputChanged   SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setOnesegVideoOutputPosition(boolean videoSurface_On, boolean outputChanged) {
		// ON needs mSurfaceIsValid. The request goes out only on an on/off change or when
		// outputChanged is true. The third argument to sendSetVideoOutputPosition is true here and
		// false in the fullseg method.
		Logger.d("ScreenActivity#setOnesegVideoOutputPosition() isOn :" + videoSurface_On +
				"; outputChanged :" + outputChanged);
		if (!mSurfaceIsValid && videoSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetOnesegVideoSurface != videoSurface_On || outputChanged) {
			VideoOutputInfo outputInfo = createOnesegVideoOutInfo(videoSurface_On);
			Surface currentSurface = outputInfo.GetOutputSurface();

			// 前回も出力しておらず今回もSurfaceが無い場合は何もしない
			if (mSetOnesegVideoSurface == false && currentSurface == null) {
				// Nothing drawing and no surface: skip.
				return;
			}

			if (mSetOnesegVideoSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			// Sent before the flag update, so a null-surface OFF still reaches the service when
			// output had been on.
			TunerServiceMessage.sendSetVideoOutputPosition(this, outputInfo, true);

			if (videoSurface_On && currentSurface == null) {
				videoSurface_On = false;
			}

			Logger.d("Oneseg Video Surface:" + currentSurface);

			mSetOnesegVideoSurface = videoSurface_On;

			// 出力OFFにしたら初回フレーム表示済みフラグを戻す
			if (videoSurface_On == false) {
				// Turning video off means no frame is on screen, so the next resume may show the
				// black curtain again.
				mIsFirstFrameDisplayedOneseg = false;
			}
		}
	}

	/**
	 * フルセグ動画出力指示を出す
	 *
	 * @param videoSurface_On false = OFF ／ true = ON
	 * @param outputChanged   SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setFullsegVideoOutputPosition(boolean videoSurface_On, boolean outputChanged) {
		// Fullseg mirror of setOnesegVideoOutputPosition, with the same guards and the same hash
		// substitution while already drawing.
		Logger.d("ScreenActivity#setFullsegVideoOutputPosition() isOn :" + videoSurface_On +
				"; outputChanged :" + outputChanged);
		if (!mSurfaceIsValid && videoSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetFullsegVideoSurface != videoSurface_On || outputChanged) {
			VideoOutputInfo outputInfo = createFullsegVideoOutInfo(videoSurface_On);
			Surface currentSurface = outputInfo.GetOutputSurface();

			if (mSetFullsegVideoSurface == false && currentSurface == null) {
				return;
			}

			if (mSetFullsegVideoSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			// The false argument marks this request as the fullseg one.
			TunerServiceMessage.sendSetVideoOutputPosition(this, outputInfo, false);

			if (videoSurface_On && currentSurface == null) {
				videoSurface_On = false;
			}

			Logger.d("Fullseg Video Surface:" + currentSurface);

			mSetFullsegVideoSurface = videoSurface_On;

			// 出力OFFにしたら初回フレーム表示済みフラグを戻す
			if (videoSurface_On == false) {
				mIsFirstFrameDisplayedFullseg = false;
			}
		}
	}

	/**
	 * ワンセグ動画出力情報を作成する
	 *
	 * @param videoSurface_On false = OFF ／ true = ON
	 */
	protected VideoOutputInfo createOnesegVideoOutInfo(boolean videoSurface_On) {

		// Aspect 1 uses the full screen width; otherwise the width is 3/4 of it with the same
		// height. Example: 1080 becomes 810. The same rect fills all three rect slots, with
		// rotation 0.
		Rect rect = new Rect();
		if (Param.getAspect(State.isOneSeg()) == 1) {
			rect.set(0, 0, Param.getScreenWidth(this),
					CustomUtility.getScreenHeight(this));
		} else {
			rect.set(0, 0, Param.getScreenWidth(this) * 3 / 4,
					CustomUtility.getScreenHeight(this));
		}

		Surface currentSurface = null;

		// A Surface is looked up only for ON; an invalid Surface is treated as none, so an OFF
		// request always carries null.
		if (videoSurface_On) {
			currentSurface = onesegSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		return new VideoOutputInfo(currentSurface, rect, rect, rect, 0);
	}

	/**
	 * フルセグ動画出力情報を作成する
	 * @param videoSurface_On false = OFF ／ true = ON
	 */
	protected VideoOutputInfo createFullsegVideoOutInfo(boolean videoSurface_On) {
		// Same shape as the one-seg info, but the height comes from Param instead of
		// CustomUtility.
		Rect rect = new Rect();
		if (Param.getAspect(State.isOneSeg()) == 1) {

			rect.set(0, 0,
					 Param.getScreenWidth(this),
					 Param.getScreenHeight(this));

		} else {
			rect.set(0, 0, Param.getScreenWidth(this) * 3 / 4,
					 Param.getScreenHeight(this));
		}

		Surface currentSurface = null;

		if (videoSurface_On) {
			currentSurface = fullsegSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		return new VideoOutputInfo(currentSurface, rect, rect, rect, 0);
	}

	/**
	 * 字幕出力指示を出す
	 * 
	 * @param flag
	 *            true = ON ／ false = OFF
	 */
	public void setSubtitleOutputPosition(boolean flag) {
		// Same pattern as setVideoOutputPosition, for the two caption layers.
		if (flag && State.getSegmentState() == State.ONESEG) {
			setFullsegSubtitleOutputPosition(false, true);
			setOnesegSubtitleOutputPosition(true, true);
		} else {
			if (flag) {
				setOnesegSubtitleOutputPosition(false, true);
				setFullsegSubtitleOutputPosition(true, true);
			} else {
				setOnesegSubtitleOutputPosition(false, true);
				setFullsegSubtitleOutputPosition(false, true);
			}
		}
	}

	/**
	 * ワンセグ字幕の出力指示を出す
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setOnesegSubtitleOutputPosition(boolean subtitleSurface_On,
			boolean outputChanged) {
		Logger.d("LTScreenActivity#setOnesegSubtitleOutputPosition");

		// Same guard and send condition as the video methods, tracked by
		// mSetOnesegSubTitleSurface.
		if (!mSurfaceIsValid && subtitleSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetOnesegSubTitleSurface != subtitleSurface_On
				|| outputChanged) {

			CaptionInfo outputInfo = createOnesegCaptionInfo(subtitleSurface_On);
			Surface currentSurface = outputInfo.GetOutputSurface();

			if (currentSurface == null && mSetOnesegSubTitleSurface == false) {
				return;
			}

			if (mSetOnesegSubTitleSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			// Channel argument 1 addresses one-seg captions here; the fullseg method sends 0.
			TunerServiceMessage.sendSetSubtitleOutputPosition(this,
					1,
					outputInfo);

			if (subtitleSurface_On && currentSurface == null) {
				subtitleSurface_On = false;
			}

			Logger.d("Oneseg Subtitle Surface:" + currentSurface);

			mSetOnesegSubTitleSurface = subtitleSurface_On;
		}
	}

	/**
	 * フルセグ字幕の出力指示を出す
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setFullsegSubtitleOutputPosition(boolean subtitleSurface_On,
			boolean outputChanged) {
		Logger.d("LTScreenActivity#setFullsegSubtitleOutputPosition");

		// Fullseg caption mirror, tracked by mSetFullsegSubTitleSurface.
		if (!mSurfaceIsValid && subtitleSurface_On) {
			return;
		}
		// SurfaceViewのサイズ等が変わっていたら再出力する.
		// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
		if (!outputChanged && mSetFullsegSubTitleSurface != subtitleSurface_On
				|| outputChanged) {
			CaptionInfo outputInfo = createFullsegCaptionInfo(subtitleSurface_On);

			Surface currentSurface = outputInfo.GetOutputSurface();

			if (currentSurface == null && mSetFullsegSubTitleSurface == false) {
				return;
			}

			if (mSetFullsegSubTitleSurface && currentSurface != null) {
				// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
				outputInfo.SetSurface(null, currentSurface.hashCode());
			}

			// Channel argument 0 addresses fullseg captions.
			TunerServiceMessage.sendSetSubtitleOutputPosition(this,
					0,
					outputInfo);

			if (subtitleSurface_On && currentSurface == null) {
				subtitleSurface_On = false;
			}

			Logger.d("Fullseg Subtitle Surface:" + currentSurface);

			mSetFullsegSubTitleSurface = subtitleSurface_On;
		}
	}

	/**
	 * ワンセグ字幕出力指示情報を作成する
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 */
	protected CaptionInfo createOnesegCaptionInfo(boolean subtitleSurface_On) {
		Rect rect = new Rect();

		Long.decode("0x000000b2").longValue();
		// 横向きと縦向きで字幕種別を切り替える
		long captionType = Param.isLandscape(this) ? Long.decode("0x000000b2").longValue()
				: Long.decode("0x000000FF").longValue();
		// The caption band spans the screen width at Param's caption height. The caption type
		// before it differs between landscape and portrait.
		int height = Param.getJimakuHeight(this); // 字幕高さ
		rect.set(0, 0, Param.getScreenWidth(this), height);

		// The caption layout comes from Param, unlike fullseg, which uses a fixed layout.
		CaptionLayout currentCaptionLayout = Param.getCaptionLayout(this);
		Surface currentSurface = null;

		if (subtitleSurface_On) {
			currentSurface = onesegCaptionSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		final int rowPadding = 3;
		// Three rows of padding; the background color depends on orientation.
		final int bgColor = AppUtility.getJimakuSurfaceBgColor(Param.isLandscape(getApplicationContext()), true);

		return new CaptionInfo(currentSurface,
				rect,
				currentCaptionLayout,
				(int)(captionType),
				true,
				rowPadding,
				bgColor);
	}

	/**
	 * フルセグ字幕出力指示情報を作成する
	 * 
	 * @param subtitleSurface_On
	 *            false = OFF ／ true = ON
	 */
	protected CaptionInfo createFullsegCaptionInfo(boolean subtitleSurface_On) {
		// The rect takes the screen height as its first extent and the screen width as its second,
		// and the 4:3 case scales the second by 3/4.
		Rect rect = new Rect();
		if (Param.getAspect(State.isOneSeg()) == 1) {

			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this));
		} else {
			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this) * 3 / 4);
		}

		// Fixed 720x480 16:9 caption layout, caption type 0 and AppUtility's transparent color.
		CaptionLayout layout = CaptionLayout.Layout720x480_16x9;
		Surface currentSurface = null;

		if (subtitleSurface_On) {
			currentSurface = fullsegCaptionSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		final int rowPadding = 3;
		return new CaptionInfo(currentSurface,
				rect,
				layout,
				0,
				true,
				rowPadding,
				AppUtility.getTranceColor());
	}

	/**
	 * 文字スーパー出力指示を出す
	 * 
	 * @param isOn
	 *            true = ON ／ false = OFF
	 * @param outputChanged
	 *            SurfaceViewのサイズ等が変わったら、trueにする.
	 */
	public void setTextsuperOutputPosition(boolean isOn, boolean outputChanged) {
		Logger.d("LTScreenActivity#setSubtitleOutputPosition");

		if (!mSurfaceIsValid && isOn) {
			return;
		}

		// Only fullseg can turn text super on. In one-seg a call can only turn it off, and only
		// when it is currently on.
		if (State.getSegmentState() == State.FULLSEG) {
			// SurfaceViewのサイズ等が変わっていたら再出力する.
			// そうじゃない時はON/OFFが変わった場合のみ出力指示処理を実行.
			if (!outputChanged && mSetFullsegTextSuperSurface != isOn ||
					outputChanged) {
				CaptionInfo outputInfo = createTextsuperInfo(isOn);

				Surface currentSurface = outputInfo.GetOutputSurface();

				if (currentSurface == null && mSetFullsegTextSuperSurface == false) {
					return;
				}

				if (mSetFullsegTextSuperSurface && currentSurface != null) {
					// 出力中の場合はSurfaceの代わりにハッシュ値を渡す
					outputInfo.SetSurface(null, currentSurface.hashCode());
				}

				TunerServiceMessage.sendSetTextsuperOutputPosition(this,
						outputInfo);

				if (isOn && currentSurface == null) {
					isOn = false;
				}

				Logger.d("Fullseg TextSuper Surface:" + currentSurface);

				mSetFullsegTextSuperSurface = isOn;
			}
		} else {
			// This condition reduces to mSetFullsegTextSuperSurface || outputChanged, and the next
			// line returns unless text super is on.
			if (!outputChanged && mSetFullsegTextSuperSurface || outputChanged) {
				if (!mSetFullsegTextSuperSurface) {
					return;
				}
				TunerServiceMessage.sendSetTextsuperOutputPosition(this,
						createTextsuperInfo(false));
				mSetFullsegTextSuperSurface = false;
			}
		}
	}

	/**
	 * フルセグ用文字スーパー情報を作成する
	 */
	protected CaptionInfo createTextsuperInfo(boolean isOn) {
		// Same geometry and layout as createFullsegCaptionInfo, but the Surface comes from
		// textsuperSurfaceView_.
		Rect rect = new Rect();
		if (Param.getAspect(State.isOneSeg()) == 1) {
			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this));
		} else {

			rect.set(0, 0, Param.getScreenHeight(this),
					Param.getScreenWidth(this) * 3 / 4);
		}

		CaptionLayout layout = CaptionLayout.Layout720x480_16x9;
		Surface currentSurface = null;

		if (isOn) {
			currentSurface = textsuperSurfaceView_.getSurface();

			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		final int rowPadding = 3;
		return new CaptionInfo(currentSurface,
				rect,
				layout,
				0,
				true,
				rowPadding,
				AppUtility.getTranceColor());
	}

	/**
	 * フルセグBML出力情報を作成する
	 */
	protected VideoOutputInfo createFullsegBmlInfo(boolean isOn) {

		// Builds the BML rect from the screen size times ScaleManager's zoom factor, so zoom
		// changes the rendering size.
		float scale = ScaleManager.getInstance().getScaleFactor();


		getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);

		Rect rect = new Rect();

		int bmlWidth = Param.getScreenWidth(this);
		int bmlHeight = Param.getScreenHeight(this);

		// With the BML remote in landscape, the area beside the pad and above the ten-key is
		// fitted to 16:9. Without immersive mode the height comes from the window. Example:
		// 2100x880 gives 2100*9/16 = 1181, which is greater than 880, so the width becomes
		// 880*16/9 = 1564.
		if(isShowingFullbmlControl && Param.isLandscape(this)){

			int remoteH = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
			int remoteW = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));

			bmlWidth = mDisplaySize.x - remoteW;
			bmlHeight = mDisplaySize.y - remoteH;

			if(!Param.isSupportedImmersiveMode()){
				bmlHeight = Param.getWindowHeight(this) - remoteH;
			}

			int tmpW = bmlWidth * 9 / 16;

			if(bmlHeight < tmpW){
				bmlWidth = bmlHeight * 16 / 9;
			}else {
				bmlHeight = tmpW;
			}
		}

		// Example: 1564x880 at scale 2.0 gives a 3128x1760 rect.
		rect.set(0, 0, (int)(bmlWidth * scale), (int)(bmlHeight * scale));

		Surface currentSurface = null;

		if (isOn) {
			// Building an ON info sets the BML type even if no valid surface is found.
			setBMLType(true);
			currentSurface = fullsegBmlSurfaceView_.getSurface();
			if (currentSurface != null) {
				if (currentSurface.isValid() == false) {
					currentSurface = null;
				}
			}
		}

		// The rotation comes from resources, unlike the video infos, which pass 0.
		return new VideoOutputInfo(currentSurface, rect, rect, rect,
				AppUtility.getRotation(getResources()));
	}

	/**
	 * スレッド外での音声出力設定解除指示
	 */
	protected void resetAudioOutputSetting() {
		// This group of helpers forwards to mComponentHelper with the AUDIO or VIDEO component
		// type; this class stores no component state itself.
		mComponentHelper.resetAVComponentIndex(this, ComponentHelper.ComponentType.AUDIO);
	}

	/**
	 * スレッド外での音声出力設定指示
	 * 
	 * @param audioCompontntIndex
	 *            音声コンポーネントの種類<BR>
	 *            <UL>
	 *            <LI>0: 主=MONO,主=STEREO,主副=DUAL(JP)
	 *            <LI>1: 主=MONO,主=STEREO
	 *            <LI>2: 副=MONO,副=STEREO
	 *            <LI>3: 主=LEFT ,主=RIGHT
	 *            <LI>4: 副=LEFT ,副=RIGHT
	 *            </UL>
	 */
	protected void setAudioOutputSetting(int audioCompontntIndex) {

		// The index goes to the helper unchanged, so it must be one of the values listed above.
		mComponentHelper.setAVComponentIndex(this, ComponentHelper.ComponentType.AUDIO, audioCompontntIndex);
	}


	/**
	 * BML音声コンポーネント設定指示
	 * @param index コンポーネントインデックス
	 */
	protected void setBmlAudioComponent(int index) {
		mComponentHelper.setBmlComponentTag(this, ComponentHelper.ComponentType.AUDIO, index);
	}

	/**
	 * 音声出力設定値取得
	 * @return audioComponentIndex 音声コンポーネントの種類<BR>
	 *             0 ～: 主=MONO,主=STEREO,主副=DUAL(JP)<BR>
	 *             1 ～: 主=MONO,主=STEREO<BR>
	 *             2 ～: 副=MONO,副=STEREO<BR>
	 *             3 ～: 主=LEFT ,主=RIGHT<BR>
	 *             4 ～: 副=LEFT ,副=RIGHT<BR>
	 *             -1  : 指定なし
	 */
	protected int getAudioOutputSetting() {
		// -1 means no component has been chosen; SelectAudioDialog passes this value to
		// setItemChecked.
		return mComponentHelper.getAVComponentIndex(ComponentHelper.ComponentType.AUDIO);
	}

	/**
	 * 音声コンポーネントの種類数取得
	 * @return 音声の種類数<BR>
	 *           0: 音声が存在しない、状態不明など
	 *           1～: 音声の種類数
	 */
	protected int getAudioComponentNum() {
		// SelectAudioDialog shows this many entries from its string array, and AudioCaptionDialog
		// offers audio selection only when it exceeds 1.
		return mComponentHelper.getAVComponentCount(ComponentHelper.ComponentType.AUDIO);
	}


	/**
	 * 映像出力解除指示を出す
	 */
	protected void resetVideoOutputSetting() {
		mComponentHelper.resetAVComponentIndex(this, ComponentHelper.ComponentType.VIDEO);
	}

	/**
	 * 映像出力設定指示を出す
	 * 
	 * @param videoCompontntIndex
	 *            映像コンポーネントの種類<BR>
	 *            <UL>
	 *            <LI>0: 主映像
	 *            <LI>1: ワイプ映像
	 *            </UL>
	 */
	protected void setVideoOutputSetting(int videoCompontntIndex) {
		mComponentHelper.setAVComponentIndex(this, ComponentHelper.ComponentType.VIDEO, videoCompontntIndex);
	}

	/**
	 * BML映像コンポーネント設定指示
	 * @param index コンポーネントインデックス
	 */
	protected void setBmlVideoComponent(int index) {
		mComponentHelper.setBmlComponentTag(this, ComponentHelper.ComponentType.VIDEO, index);
	}

	/**
	 * 映像出力設定状況を取得する
	 * @return videoComponentIndex 映像コンポーネントの種類<BR>
	 *             0 ～: 主映像<BR>
	 *             1 ～: ワイプ映像<BR>
	 *             [USのみ]<BR>
	 *             3 ～: MAIN1画面の上層に重畳されるストリーム情報(画散型ワイプ)<BR>
	 *             4 ～: MAIN1画面の下層に配置されるストリーム情報(画散型ワイプ)<BR>
	 *             -1  : 指定なし
	 */
	protected int getVideoOutputSetting() {
		return mComponentHelper.getAVComponentIndex(ComponentHelper.ComponentType.VIDEO);
	}

	/**
	 * 映像コンポーネントの種類数を取得する
	 * @return 映像の種類数<BR>
	 *           0: 映像が存在しない、状態不明など
	 *           1～: 映像の種類数
	 */
	protected int getVideoComponentNum() {
		return mComponentHelper.getAVComponentCount(ComponentHelper.ComponentType.VIDEO);
	}


	/**
	 * 出力可能な状態の場合、全SurfaceViewを更新する
	 */
	protected void updateAllSurfaceView() {
		Logger.v("updateAllSurfaceView");

		// Nothing is resized while the base class reports output as disabled.
		if(!outputEnabled()) {
			Logger.v("updateAllSurfaceView return");
			return;
		}

		// Each update method returns on its own if its view is null, so a missing view does not
		// stop the others.
		updateOnesegScreenView();
		updateFullsegScreenView();
		updateOnesegCaptionView();
		updateFullsegCaptionView();
		updateTextsuperView();
		updateFullsegBmlView();

	}

	protected void updateOnesegScreenView() {
		if (onesegSurfaceView_ == null) {
			Logger.w("onesegSurfaceView_ is null.");
			return;
		}

		// Position and size come from ScaleManager's zoom factor and pan offsets, converted by
		// DirectVideoViewUtility.
		float screenScale = ScaleManager.getInstance().getScaleFactor();
		float screenX = ScaleManager.getInstance().getX();
		float screenY = ScaleManager.getInstance().getY();

		float x = DirectVideoViewUtility.getInstance().getOnesegScreenX(this, mIsWebViewFull, screenX);
		float y = DirectVideoViewUtility.getInstance().getOnesegScreenY(this, screenY);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) DirectVideoViewUtility.getInstance().getOnesegScreenParams(this, screenScale);

		params.topMargin = (int) y;
		params.leftMargin = (int) x;

		// On Android 7.1 and later with recreated views, an unchanged width is increased by 1 px,
		// so every call hands the view a different size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (CustomUtility.isReCreateSurfaceView() == true) {
				ViewGroup.MarginLayoutParams originalParams = (ViewGroup.MarginLayoutParams)onesegSurfaceView_.getLayoutParams();

				if (originalParams.width == params.width) {
					params.width = params.width + 1;
				}
			}
		}
		onesegSurfaceView_.setLayoutParams(params);

		Logger.v("(x, y, w, h) = (" + params.leftMargin + ", " + params.topMargin + ", " + params.width + ", " + params.height + ")");
	}
	protected void updateFullsegScreenView() {
		if (fullsegSurfaceView_ == null) {
			Logger.w("fullsegSurfaceView_ is null.");
			return;
		}

		float screenScale = ScaleManager.getInstance().getScaleFactor();
		float screenX = ScaleManager.getInstance().getX();
		float screenY = ScaleManager.getInstance().getY();

		// Same as the one-seg view, except that the BML remote flag also affects placement.
		float x = DirectVideoViewUtility.getInstance().getFullsegScreenX(this, isShowingFullbmlControl, mIsWebViewFull, screenX);
		float y = DirectVideoViewUtility.getInstance().getFullsegScreenY(this, isShowingFullbmlControl, screenY);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) DirectVideoViewUtility.getInstance().getFullsegScreenParams(this, isShowingFullbmlControl, screenScale);

		params.topMargin = (int) y;
		params.leftMargin = (int) x;

		// Same 1 px nudge as the one-seg view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (CustomUtility.isReCreateSurfaceView() == true) {
				ViewGroup.MarginLayoutParams originalParams = (ViewGroup.MarginLayoutParams)fullsegSurfaceView_.getLayoutParams();

				if (originalParams.width == params.width) {
					params.width = params.width + 1;
				}
			}
		}
		fullsegSurfaceView_.setLayoutParams(params);

		Logger.v("(x, y, w, h) = (" + params.leftMargin + ", " + params.topMargin + ", " + params.width + ", " + params.height + ")");
	}

	protected void updateFullsegBmlView() {
		if (fullsegBmlSurfaceView_ == null) {
			Logger.w("fullsegBmlSurfaceView_ is null.");
			return;
		}

		float screenScale = ScaleManager.getInstance().getScaleFactor();
		float screenX = ScaleManager.getInstance().getX();
		float screenY = ScaleManager.getInstance().getY();

		// Position is set directly with setX and setY, not through margins.
		float x = DirectVideoViewUtility.getInstance().getFullsegBMLX(this, isShowingFullbmlControl, mIsWebViewFull, screenX);
		fullsegBmlSurfaceView_.setX(x);
		float y = DirectVideoViewUtility.getInstance().getFullsegBMLY(this, isShowingFullbmlControl, screenY);
		fullsegBmlSurfaceView_.setY(y);

		if (Param.isLandscape(this)) {
			// oneOrTwoSeg is 2 when scaling is enabled and 1 otherwise, and is passed to
			// getBMLLayoutParams.
			int oneOrTwoSeg = AppGeneralSetting.getInstance().getEnableScale() ? 2 : 1;

			ViewGroup.LayoutParams param1 = fullsegBmlSurfaceView_.getLayoutParams();
			ViewGroup.LayoutParams param2 = DirectVideoViewUtility.getInstance().getBMLLayoutParams(this, oneOrTwoSeg);

			// New params are applied only when the size differs. Otherwise, unless a scroll is
			// running, the BML output is resent for the current valid surface.
			if ((param1 == null) || (param1.width != param2.width) || (param1.height != param2.height)) {
				fullsegBmlSurfaceView_.setLayoutParams(param2);
			}
			else {
				Surface surface = fullsegBmlSurfaceView_.getSurface();

				if ((ScaleManager.getInstance().isScrolling() == false) && (surface != null) && (surface.isValid() == true)) {
					setFullsegBMLOutputPosition(true, true);
				}
			}
		}
		else {
			// Portrait always applies fresh params scaled by the zoom factor.
			fullsegBmlSurfaceView_.setLayoutParams(DirectVideoViewUtility.getInstance().getFullsegBMLParams(this, isShowingFullbmlControl, screenScale));
		}
	}

	protected void updateOnesegCaptionView() {
		if (onesegCaptionSurfaceView_ == null) {
			Logger.w("onesegCaptionSurfaceView_ is null.");
			return;
		}

		// Focus matters only with recreated surface views; otherwise the view is treated as
		// focused.
		boolean hasFocus = CustomUtility.isReCreateSurfaceView() ? this.hasFocus_ : true;
		int x = 0;

		if (Param.isLandscape(this)) {
			x = Param.getShiftingRightInLandscapeScreen(this);

			// Shown only with captions on, in one-seg and focused. In landscape y is screen height
			// minus caption height plus half the gap between display and screen height. Example:
			// display 1080, screen 1000, caption 150 give 40 and y=890.
			if ((Param.isJimakuShowing(this) == true) && (State.getSegmentState() == State.ONESEG) && (hasFocus == true)) {
				getWindowManager().getDefaultDisplay().getRealSize(this.mDisplaySize);

				int offset = (this.mDisplaySize.y - Param.getScreenHeight(this)) / 2;
				onesegCaptionSurfaceView_.setY(Param.getScreenHeight(this) - Param.getJimakuHeight(this) + offset);
			}
			else {
				// Hidden caption views are moved to twice the screen height, below anything
				// visible.
				onesegCaptionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
			}

			onesegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getJimakuHeight(this)));
		}
		else {
			// In portrait the caption band sits right under the video, at the CustomUtility screen
			// height.
			if ((Param.isJimakuShowing(this) == true) && (State.getSegmentState() == State.ONESEG) && (hasFocus == true)) {
				onesegCaptionSurfaceView_.setY(CustomUtility.getScreenHeight(this));
			}
			else {
				onesegCaptionSurfaceView_.setY(Param.getWindowHeight(this) * 2);
			}

			onesegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getJimakuHeight(this)));
		}

		// In full web view mode the view keeps its size but is moved 2200 px right.
		if (mIsWebViewFull == false) {
			onesegCaptionSurfaceView_.setX(x);
		}
		else {
			// Move the view out of the visible screen while the web view is full
			onesegCaptionSurfaceView_.setX(2200 + x);
		}
	}

	protected void updateFullsegCaptionView() {
		if (fullsegCaptionSurfaceView_ == null) {
			Logger.w("fullsegCaptionSurfaceView_ is null.");
			return;
		}

		// Computes the placement for the fullseg caption layer and sizes it to the video area.
		boolean hasFocus = CustomUtility.isReCreateSurfaceView() ? this.hasFocus_ : true;

		getWindowManager().getDefaultDisplay().getRealSize(this.mDisplaySize);

		// Vertical offset centres the video in the real display. Example: display 1080, screen
		// 1012 give 34.
		int offset = (this.mDisplaySize.y - Param.getScreenHeight(this)) / 2;

		int x = 0;
		if (Param.isLandscape(this)) {
			x = Param.getShiftingRightInLandscapeScreen(this);
		}

		int screenWidth = Param.getScreenWidth(this);
		int screenHeight = Param.getScreenHeight(this);

		int window_height;
		// In gesture mode with immersive support the real display height replaces the window
		// height for centring.
		if(AppGeneralSetting.getInstance().getEnableGestureMode() && Param.isSupportedImmersiveMode()){
			window_height = this.mDisplaySize.y;
		}
		else{
			window_height = Param.getWindowHeight(this);
		}

		// With the BML remote in landscape, the same 16:9 fit as the BML info is applied. x moves
		// by the pad width and the offset centres the video in the space above the ten-key.
		if (isShowingFullbmlControl && Param.isLandscape(this)) {
			int dpPx_DRemoteDirectionWidth = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
			int dpPx_DRemoteTenkeyHeight = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));

			screenWidth = mDisplaySize.x - dpPx_DRemoteDirectionWidth;
			screenHeight = mDisplaySize.y - dpPx_DRemoteTenkeyHeight;
			if (!Param.isSupportedImmersiveMode()) {
				screenHeight = Param.getWindowHeight(this) - dpPx_DRemoteTenkeyHeight;
			}

			int tempVideoH = screenHeight;
			int videoH = screenWidth * 9 / 16;

			Logger.d("tempVideoH = " + tempVideoH + " videoH = " + videoH);

			if(tempVideoH<videoH) {
				screenWidth = tempVideoH * 16 / 9;
			}
			else {
				screenHeight = videoH;
			}

			x+=dpPx_DRemoteDirectionWidth;
			// Example: window 1080, ten-key 200, video 880 give offset 0; a video of 800 gives 40.
			offset = (window_height - dpPx_DRemoteTenkeyHeight - screenHeight)/2;
		}

		// Visible only when this layer's flag is on, in fullseg and focused; otherwise it is
		// parked off screen.
		if ((fullsegCaptionSurfaceViewFlag_ == true) && (State.getSegmentState() == State.FULLSEG) && (hasFocus == true)) {
			if (Param.isLandscape(this)) {
				fullsegCaptionSurfaceView_.setY(offset + 0);
			}
			else {
				fullsegCaptionSurfaceView_.setY(0);
			}
		}
		else {
			if (Param.isLandscape(this)) {
				fullsegCaptionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
			}
			else {
				fullsegCaptionSurfaceView_.setY(Param.getWindowHeight(this) * 2);
			}
		}

		switch (Param.getAspect(State.isOneSeg())) {
		// Aspect 0 is 4:3 inside a 16:9 area: x moves right by width/8 and the width becomes 3/4.
		// Example: 1600 gives x+200 and width 1200, leaving 200 px on each side.
		case 0:
			if (mIsWebViewFull == false) {
				fullsegCaptionSurfaceView_.setX(x + screenWidth * 1 / 8 + 0);
			}
			else {
				fullsegCaptionSurfaceView_.setX(2200 + Param.getScreenWidth(this) * 1 / 8);
			}
			fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 3 / 4, screenHeight));
			break;

		// Aspect 1 fills the whole computed area; full web view moves it to x=2200.
		case 1:
			if (mIsWebViewFull == false) {
				fullsegCaptionSurfaceView_.setX(x + 0);
			}
			else {
				fullsegCaptionSurfaceView_.setX(2200);
			}
			fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
			break;
		}
	}

	protected void updateTextsuperView() {
		if (textsuperSurfaceView_ == null) {
			Logger.w("textsuperSurfaceView_ is null.");
			return;
		}

		// Same geometry as updateFullsegCaptionView, applied to the text-super layer.
		boolean hasFocus = CustomUtility.isReCreateSurfaceView() ? this.hasFocus_ : true;
		getWindowManager().getDefaultDisplay().getRealSize(this.mDisplaySize);

		int offset = (this.mDisplaySize.y - Param.getScreenHeight(this)) / 2;

		int x = 0;
		if (Param.isLandscape(this)) {
			x = Param.getShiftingRightInLandscapeScreen(this);
		}

		int screenWidth = Param.getScreenWidth(this);
		int screenHeight = Param.getScreenHeight(this);

		int window_height;
		if(AppGeneralSetting.getInstance().getEnableGestureMode() && Param.isSupportedImmersiveMode()){
			window_height = this.mDisplaySize.y;
		}
		else{
			window_height = Param.getWindowHeight(this);
		}

		if (isShowingFullbmlControl && Param.isLandscape(this)) {
			int dpPx_DRemoteDirectionWidth = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
			int dpPx_DRemoteTenkeyHeight = (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));

			screenWidth = mDisplaySize.x - dpPx_DRemoteDirectionWidth;
			screenHeight = mDisplaySize.y - dpPx_DRemoteTenkeyHeight;
			if (!Param.isSupportedImmersiveMode()) {
				screenHeight = Param.getWindowHeight(this) - dpPx_DRemoteTenkeyHeight;
			}

			int tempVideoH = screenHeight;
			int videoH = screenWidth * 9 / 16;

			if(tempVideoH<videoH) {
				screenWidth = tempVideoH * 16 / 9;
			}
			else {
				screenHeight = videoH;
			}

			x+=dpPx_DRemoteDirectionWidth;
			offset = (window_height - dpPx_DRemoteTenkeyHeight - screenHeight)/2;
		}

		// Gated by textsuperSurfaceViewFlag_ instead of the caption flag.
		if ((textsuperSurfaceViewFlag_ == true) && (State.getSegmentState() == State.FULLSEG) && (hasFocus == true)) {
			if (Param.isLandscape(this)) {
				textsuperSurfaceView_.setY(offset + 0);
			}
			else {
				textsuperSurfaceView_.setY(0);
			}
		}
		else {
			if (Param.isLandscape(this)) {
				textsuperSurfaceView_.setY(Param.getScreenHeight(this) * 2);
			}
			else {
				textsuperSurfaceView_.setY(Param.getWindowHeight(this) * 2);
			}
		}

		switch (Param.getAspect(State.isOneSeg())) {
		case 0:
			if (mIsWebViewFull == false) {
				textsuperSurfaceView_.setX(x + screenWidth * 1 / 8 + 0);
			}
			else {
				textsuperSurfaceView_.setX(2200 + Param.getScreenWidth(this) * 1 / 8);
			}
			textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 3 / 4, screenHeight));
			break;

		case 1:
			if (mIsWebViewFull == false) {
				textsuperSurfaceView_.setX(x + 0);
			}
			else {
				textsuperSurfaceView_.setX(2200);
			}
			textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
			break;
		}
	}

	public void startAreaSwitchDialog() {
		// Dialogs across this class share the tag StationTV. Any dialog still using it is
		// cancelled so the area dialog replaces it.
		Fragment fragment  = getFragmentManager().findFragmentByTag("StationTV");
		if( fragment != null && fragment instanceof DialogFragment){
			Dialog dialog = ((DialogFragment)fragment).getDialog();
			if( dialog != null ){
				dialog.cancel();
			}
		}

		new AreaSwitchDialog().show(getFragmentManager(), "StationTV");
	}

	public void startChannelEditActivity() {
		// Surfaces are released and landscape fullscreen left before leaving; the controller is
		// shown only in landscape.
		setSurfaceNullToTunerService();

		cancelLandscapeFullscreen(Param.isLandscape(this));

		Intent intent = new Intent(this, ChannelSettingChannelEditActivity.class);
		// The extra tells the edit screen which activity launched it.
		intent.putExtra("intent_name_activity", getLocalClassName());
		waitChangeScreen(intent);

		BaseWebViewClient.getInstance().enableReloadUrl(true);

		mBackFromChannelEdit = true;
	}

	@Override
	public void finish() {
		Logger.v("finish");

		// Stops reception notifications, mutes through the tuner service during reservation
		// recording, and finalizes the preview before the platform finish.
		LTReceptionNotificationUtility.stopReceive(true);

		if (State.isReservationRecording()) {
			TunerServiceMessage.sendSetMute(this, 1);
		}

		finalizePreview();
		super.finish();
	}

	public void finish(boolean isDisconnect) {
		Logger.v("finish disconnect :" + isDisconnect);

		// Marks the app as finishing, prepares the service, mutes with reason 16 and disconnects
		// the device. It never calls finish() itself.
		State.setState(State.APP_FINISHING);
		TunerServiceMessage.sendPrepareToFinish(this);

		// Base-class flag recording whether this finish includes a device disconnect.
		mIsDisconnectForFinsih = isDisconnect;
		AudioOutputManager.getInstance().enableAudio(false, 16);
		sendDisconnectDeviceProcess();

		// Publish the finish event after a fixed delay
		finishTimer = new CountDownTimer(1500, 1500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// After 1.5 s it blocks until every surface still flagged as in use is destroyed,
				// then publishes ActivityFinishEvent.
				waitSurfaceSetNULL();
				EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
			}	
		}.start();
	}

	@Override
	public void batteryLowStopRecord() {
		if(null == baseLayout_) {
			return ;
		}

		LTScreenControllerKeyView keyview = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);

		Logger.v("batteryLowStopRecord");
		// Warns and asks the controller to stop recording; does nothing without a controller.
		if(null != keyview) {
			Toaster.showShort(this, getString(R.string.toast_info_stop_recording_oneseg_error_7));
			keyview.readyStopRecord();
		}
	}

	protected void setVisibleActionBarBaseView() {
		Logger.v("setVisibleActionBarBaseView");
		if (null == baseLayout_) {
			return;
		}

		// The action bar base view is a placeholder in the layout; changeLayout shows it in
		// portrait and the next method hides it in landscape.
		View actionbar_view = baseLayout_.findViewById(R.id.action_bar_view);

		if (null != actionbar_view) {
			actionbar_view.setVisibility(View.VISIBLE);
		}
	}

	protected void setGoneActionBarBaseView() {
		Logger.v("setGoneActionBarBaseView");
		if (null == baseLayout_) {
			return;
		}

		View activitybase_view = baseLayout_.findViewById(R.id.action_bar_view);

		if (null != activitybase_view) {
			activitybase_view.setVisibility(View.GONE);
		}
	}

	public void showActionBar() {
		Logger.v("showActionBar");
		if (getActionBar() != null) {
			getActionBar().show();
		}
	}

	public void hideActionBar() {
		Logger.v("hideActionBar");
		if (getActionBar() != null) {
			getActionBar().hide();
		}
	}

	protected void initActionBar() {
		Logger.v("initActionBar");
		if (getActionBar() != null) {
			// The title is blanked and a custom view enabled, since content comes from
			// updateActionBarCustomView.
			getActionBar().setTitle("");
			getActionBar().setDisplayShowCustomEnabled(true);
		}

		//アプリアイコン非表示
		ImageView iconView = (ImageView)findViewById(android.R.id.home);
		// Setting the home icon's maximum width to 0 hides it without removing the view.
		if( iconView != null ){
			iconView.setMaxWidth(0);
		}
	}

	public void showSelectServiceDialog() {
		String selectServiceDialogTag = SelectServiceDialog.class.getSimpleName();
		// A dialog already showing under this tag is left alone; a new one is shown only when
		// there is at least one selectable service.
		Fragment dialog = getFragmentManager().findFragmentByTag(selectServiceDialogTag);
		if (dialog != null) {
			Logger.v("fragment found");
			return;
		}

		SelectServiceDialog selectServiceDialog = new SelectServiceDialog();
		// getCount reads current station data, so it works before the dialog is attached.
		if( 0 >= selectServiceDialog.getCount() ){
			Logger.v("selectServiceDialog.getCount() <= 0");
			return;
		}
		selectServiceDialog.show(getFragmentManager(), selectServiceDialogTag);
	}

	public void hideSelectServiceDialog()
	{
		// Dismisses the service dialog only if one of that exact type is attached.
		FragmentManager manager = getFragmentManager();
		if (manager == null) {
			return;
		}

		String dialogTag = SelectServiceDialog.class.getSimpleName();
		Fragment dialog = manager.findFragmentByTag(dialogTag);
		if (dialog == null) {
			return;
		}

		if (!(dialog instanceof SelectServiceDialog)) {
			return;
		}

		SelectServiceDialog selectServiceDialog = (SelectServiceDialog)dialog;
		selectServiceDialog.dismiss();
	}

	protected void initActionBarMenu(Menu menu) {
		// The channel list item is shown only in landscape. The mini-TV check reads
		// actionBarMenu_, which is still null during the first onCreateOptionsMenu.
		if(menu != null && menu.size() > 0 ) {
			if(!Param.isLandscape(this)) {
				menu.findItem(R.id.dtv_channel_list_item).setVisible(false);
			}
			else {
				menu.findItem(R.id.dtv_channel_list_item).setVisible(true);
			}
		}
		if(null != actionBarMenu_ && actionBarMenu_.size() > 1 && AppGeneralSetting.getInstance().getEnableStartMiniTV() == true) {
			actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}
	}

	public void showProgramListDialog() {
		// Uses the shared StationTV tag without cancelling a previous dialog.
		new ProgramListDialog().show(getFragmentManager(), "StationTV");
	}

    public void launchProgramApplication() {
        // Opens the external program guide: the current service's page if a channel is known,
        // otherwise its menu.
        final LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
        Intent intent = null;
        if(null != channelData) {
            intent = IntentFactory.createGgmEpgAppView(channelData.getServiceID(), IReservationConstant.Transition.ACTIVITY_SCREEN);
        }
        else {
            intent = IntentFactory.createGgmEpgAppMenuView(IReservationConstant.Transition.ACTIVITY_SCREEN);
        }
        // If the transfer fails, a browser is opened on the install page, and a toast is shown if
        // no activity can handle it.
        if (false == ReservationUtility.transfer(this.getApplicationContext(), IReservationConstant.IntentType.ACTIVITIES, intent)) {
            Logger.d("error_not_launch_program_application");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bangumi.org/ggm/install"));
            try {
                startActivity(intent);
            } catch(Exception e) {
                Logger.w("e=" + e);
                Toaster.showShort(this, R.string.toast_error_not_acces_download_site);
            }
        } else {
            // On success the app switches to background handling and releases its surfaces.
            BackgroundManager bm = BackgroundManager.getInstance();
            bm.backgroundExecute();
            this.setSurfaceNullToTunerService();
        }
    }


    /**
     * Clears the split bar's web view; onResume calls this when a reload is pending.
     */
    private void reLoadUrl() {
        if (baseLayout_ == null) {
            return;
        }
        LTSplitBar slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
        if(slidBar != null) {
            slidBar.clearWebView();
        }
    }


    public void changeWebViewSize(int mode) {
        Logger.v("changeWebViewSize :" + mode);
        // Needs the controller root and all five main surface views; otherwise nothing changes.
        // Modes other than 0 and 1 change nothing. Callers must call updateAllSurfaceView
        // afterwards for surfaces to follow.
        if ((screenControllRootLayout_ == null) ||
                (onesegSurfaceView_ == null) ||
                (onesegCaptionSurfaceView_ == null) ||
                (fullsegSurfaceView_ == null) ||
                (fullsegCaptionSurfaceView_ == null) ||
                (textsuperSurfaceView_ == null)) {
            Logger.w("changeWebViewSize null.");
            return;
        }

        LTSplitBar slidBar = null;
        if (baseLayout_ != null) {
            // A missing split bar aborts only when baseLayout_ exists; without baseLayout_ the
            // split bar steps are simply skipped.
            slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
            if (slidBar == null) {
                Logger.w("changeWebViewSize slidBar null.");
                return;
            }
        }

        // 1:WebView全画面, 0:通常
        if (mode == 1) {
            // Full mode moves the controller root 2200 px off screen and puts the split bar at
            // position 3.
            mIsWebViewFull = true;
            screenControllRootLayout_.setX(2200);
            if(slidBar != null) {
                slidBar.setSplitBarPosition(3, false);
                slidBar.setWebViewSizeButton(1);
            }
        } else if (mode == 0) {
            // Normal mode puts the controller back at x=0 and the split bar at its initial
            // position.
            mIsWebViewFull = false;
            screenControllRootLayout_.setX(0);
            if (slidBar != null) {
                slidBar.initPosition();
                slidBar.setWebViewSizeButton(0);
            }
        }
    }


    // 播放的频道ID
    public short getLastSelectedServiceID() {
        return mLastSelectedServiceID_;
    }

    public void prepareToChangeToFilePlay() {
        // The flag set here keeps changeLayout from resizing surfaces or resending output.
        this.setSurfaceNullToTunerService();
        mWillChangeToPlayActivity = true;
    }



    public void createChannelListInfo() {
        Logger.v("createChannelListInfo");
        // The split bar list is rebuilt and its viewing point refreshed. On landscape-only tablets
        // the controller keeps its own copy of the list, which is rebuilt too.
        LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
        if(slidBar == null) {
            Logger.d("slidBar is null.");
        }
        else {
            slidBar.createChannelList();
            slidBar.updateViewingPoint(true);
        }

        // 横持ち固定(タブレット)の時はコントローラ側も更新
        if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
            ScreenControllerKeyView stationKeyView = (ScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (stationKeyView == null) {
                Logger.w("screenControllerView is null.");
                return;
            }
            stationKeyView.createChannelListInfo();
        }
    }

    public void updateChannelListInfo() {
        Logger.v("updateChannelListInfo");
        // Same pattern: split bar first, then the controller copy on landscape-only tablets.
        LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
        if(slidBar == null) {
            Logger.d("slidBar is null.");
        }
        else {
            slidBar.updateChannelList();
        }
    	// 横持ち固定(タブレット)の時はコントローラ側も更新
        if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
            ScreenControllerKeyView stationKeyView = (ScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (stationKeyView == null) {
                Logger.w("screenControllerView is null.");
                return;
            }
            stationKeyView.updateChannelListInfo();
        }
    }

    public void switchChannelListInfo() {
        Logger.v("switchChannelListInfo");
        // Same pattern, switching the list in both places.
        LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
        if(slidBar == null) {
            Logger.d("slidBar is null.");
        } else {
            slidBar.switchChannelList();
        }

        // 横持ち固定(タブレット)の時はコントローラ側も更新
        if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
            ScreenControllerKeyView stationKeyView = (ScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (stationKeyView == null) {
                Logger.w("screenControllerView is null.");
                return;
            }
            stationKeyView.switchChannelListInfo();
        }
    }

    public void updateChannelKeyStateInfo() {
        Logger.v("switchChannelListInfo");
        // Same pattern, refreshing key state in both places.
        LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
        if(slidBar == null) {
            Logger.d("slidBar is null.");
        } else {
            slidBar.updateChannelListKeyState();
        }

        // 横持ち固定(タブレット)の時はコントローラ側も更新
        if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
            ScreenControllerKeyView stationKeyView = (ScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (stationKeyView == null) {
                Logger.w("screenControllerView is null.");
                return;
            }
            stationKeyView.updateChannelListKeyStateInfo();
        }
    }

    /**
     * "アプリ終了→録画中断"の設定が有効な場合、または手動録画中の場合に、ダイアログで確認
     * @return 確認ダイアログを出した場合true
     */
    protected boolean showConfirmStopRecordDialog() {
        // Applies when closing the app stops reservation recordings or when a manual recording
        // runs.
        if (AppGeneralSetting.getInstance().isStopReservationRecordingIfApplicationIsTerminated()
                || LTCurrentProgramManager.getInstance().getIsManualRecording()) {
            // Only one dialog is created. The method still returns true while it is pending, so
            // back never reaches the exit path during confirmation.
            if (!isRecStopDlgShown_) {
                mAppRecordStopDialog_ = new AppRecordStopDialog();
                mAppRecordStopDialog_.show(getFragmentManager(), "StationTV");
                isRecStopDlgShown_ = true;
            }
            return true;
        }
        return false;
    }

    protected void initRootView() {
        // Only for a RootLayout root: shows navigation for the current orientation and routes its
        // callback into onSystemUiVisibilityChange.
        if(baseLayout_ instanceof RootLayout) {
            int currentView = baseLayout_.getSystemUiVisibility();
            boolean isLandscape = Param.isLandscape(this);
            int targetView = Param.getShowNavigationViewMode(isLandscape, currentView);

            RootLayout.changeSystemUiVisibility(baseLayout_, targetView);
            ((RootLayout) baseLayout_).setSystemUiVisibilityCallback(new RootLayout.SystemUiVisibilityInterface() {
                @Override
                public void updateSystemUiVisibility(int visibility, int lastSystemUiVisibility) {
                    Logger.v("%d -> %d", lastSystemUiVisibility, visibility);
                    ScreenActivity.this.onSystemUiVisibilityChange(visibility);
                }
            });
        }
    }



    public void waitSurfaceSetNULL() {
        // For each surface still flagged as in use, blocks until its view reports destruction.
        // Unflagged surfaces are skipped, which is why finalizePreview's flag reset matters.
        if(mSetOnesegVideoSurface) {
            onesegSurfaceView_.waitDestroyWaiting();
        }
        if(mSetFullsegVideoSurface) {
            fullsegSurfaceView_.waitDestroyWaiting();
        }
        if(mSetOnesegSubTitleSurface) {
            onesegCaptionSurfaceView_.waitDestroyWaiting();
        }
        if(mSetFullsegSubTitleSurface) {
            fullsegCaptionSurfaceView_.waitDestroyWaiting();
        }
        if(mSetFullsegTextSuperSurface) {
            textsuperSurfaceView_.waitDestroyWaiting();
        }
        if(mSetFullsegBMLSurface) {
            fullsegBmlSurfaceView_.waitDestroyWaiting();
        }
    }

    /**
     * アンテナ種別設定
     * @param type アンテナ種別
     */
    protected void setAntennaType(AntennaType type) {

        // A null type is only unlogged; it is still compared and stored below.
        if (type != null) {
            Logger.v("setAntennaType:" + type.toValue());
        }

        // The same type as before changes nothing.
        if (mAntennaType == type) {
            return;
        }

        mAntennaType = type;

        // アンテナアイコン更新
        final ScreenControllerKeyView view = (ScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
        // The controller's antenna icon follows the type; screenControllRootLayout_ must already
        // exist.
        if(view != null) {
            view.updateAntennaIcon(type);
        }

        // E202/E203表示中は、アンテナ種別に応じてアンテナ不良表示を切り替える
        if ((aribMessageId_ != null)) {
            // While E202/E203 is displayed, the antenna hint is re-evaluated with the same rule as
            // showScreenARIBError.
            final AribErrorInfo.NotifyDescript notifyDescript = aribMessageId_.getNotifyDescript();
            if ( (notifyDescript == AribErrorInfo.NotifyDescript.ARIB_ERROR_E202) ||
                 (notifyDescript == AribErrorInfo.NotifyDescript.ARIB_ERROR_E203) ) {

                if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 2) {

                    CustomUtility.setVisibilityArib202AntennaError( this, screenCurtainArib_,
                            (type == AntennaType.ANTENNA_TYPE_AUTO) ? true : false );

                } else {

                    CustomUtility.setVisibilityArib202AntennaError( this, screenCurtainArib_,
                            (type == AntennaType.ANTENNA_TYPE_MICRO_USB) ? true : false );
                }
            }
        }
    }

    /**
     * アンテナ更新処理
     */
    protected void onUpdateAntennaType() {
        // Reads the saved antenna setting and applies it.
        setAntennaType(LTSharedPreferences.getInstance().getAntennaSetting(this));
    }


    @Override
    public void onSurfaceChanged(int videoViewType) {
        Logger.v("onSurfaceChanged:"+videoViewType);
        // Types match the registrations in initLayout (0, 1, 3, 5); type 4 is handled here but not
        // registered there. Each case resends output only for the segment on screen.
        switch(videoViewType) {
            case 0:
                // The caption setting is reapplied before the surface is handed over.
                setSubtitleOutput();
                if(State.getSegmentState() == State.ONESEG) {
                    setOnesegSubtitleOutputPosition(true, true);
                }
                break;
            case 1:
                if(State.getSegmentState() == State.FULLSEG) {
                    setFullsegSubtitleOutputPosition(true, true);
                }
                break;
            case 3:
                if(State.getSegmentState() == State.FULLSEG) {
                    setTextsuperOutputPosition(true, true);
                }
                break;
            // One-seg BML goes on only in portrait, as in setAllOutputSurface.
            case 4:
                if(State.getSegmentState() == State.ONESEG) {
                    setBMLOutputPosition(!Param.isLandscape(this), true);
                }
                break;
            case 5:
                // During a BML scroll the surface changes constantly, so output is resent only
                // after scrolling.
                if(ScaleManager.getInstance().isScrolling()) {
                    return;
                }
                if(State.getSegmentState() == State.FULLSEG) {
                    setFullsegBMLOutputPosition(true, true);
                }
                else {
                    setFullsegBMLOutputPosition(false, true);
                }
                break;
        }

    }

    public void startProgramListActivity() {
        // The caller's class name travels as an extra. Navigation is shown in landscape before
        // leaving, and a reload is enabled for the return.
        Intent intent = new Intent(this, LTProgramListActivity.class);
        intent.putExtra("intent_name_activity", getLocalClassName());
        showNaviLandscape();
        startActivity(intent);
        BaseWebViewClient.getInstance().enableReloadUrl(true);		//番組表が終わった後、URL読み込み 許可
    }


    /**
     * Switches to the service at the given station index. Returns false when station or channel
     * data is missing, the channel number is not numeric, or the index has no data; exceptions are
     * logged and also give false.
     */
    protected boolean selectService(int segment, boolean reselect) {
        try {
            LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
            if (stationData == null) {
                Logger.w("current stationData is null");
                return false;
            }

            LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
            if (channelData == null) {
                Logger.w("current channelData is null");
                return false;
            }

            // The current service ID is read before the station index changes, so the comparison
            // below sees the old value.
            int lastSelectServiceID = channelData.getServiceID();	//現在の video ServiceID

            String numberStr = stationData.getChannelNumber();
            // The station's channel number must parse as an integer; it is sent as the physical
            // channel.
            if (!StringUtility.isNumeric(numberStr)) {
                return false;
            }
            int physChNum = Integer.parseInt(numberStr);

            LTChannelData destChannelData = stationData.getData(segment);
            if (destChannelData == null) {
                Logger.w("LTChannelData getData is null. segmentIndex=" + segment);
                return false;
            }
            // The current station index is updated even when no tuning follows.
            LTStationChannelManager.getInstance().setCurrentStationData(stationData, segment);

            // Tunes only when the service ID changes or reselect is set. Example: current 1024,
            // target 1024, reselect false returns true without tuning.
            int destServiceID = destChannelData.getServiceID();		//目的の video ServiceID

            // サービスIDが変わる場合か、再選局指定時のみ選局する
            if ((destServiceID != lastSelectServiceID) || reselect) {
                // Both curtains cover the screen while tuning.
                showScreenCurtainSelectChannel();

                // スクリーンカーテンを全画面黒にする
                showScreenCurtainBlack();

                // ActionBarの表示更新
                updateActionBarCustomView(null);

                // -1 means there is no sub-service.
                int videoSubChNum = LTStationChannelManager.getInstance().getSubServiceId();

                // The temporary id records the target channel with the manager's sub channel.
                LTStationChannelManager.getInstance().setTempChannelId(stationData.getData(segment).getChannelId(),
                                                                       LTStationChannelManager.getInstance().getSubChannelId());
                boolean onesegOnlyChannel = TunerServiceMessage.isOnesegOnlyChannel(stationData);
                // サブサービスIDなし(-1)
                if(videoSubChNum == -1) {
                    // Service IDs are narrowed to short for the message; with a sub-service, its
                    // id is sent too.
                    TunerServiceMessage.sendSelectChannelWithPhyChNum(this, physChNum, (short)destServiceID, State.getSegmentState(), onesegOnlyChannel);
                } else {
                    TunerServiceMessage.sendSelectChannelWithPhyChNumWithSubSeg(this, physChNum, (short)destServiceID, State.getSegmentState(), (short)videoSubChNum, onesegOnlyChannel);
                }
            }
            return true;
        } catch (Exception e) {
            // Any runtime failure counts as not switched.
            Logger.w(e);
            return false;
        }
    }

    /**
     * Read by SelectAudioDialog; false disables all rows.
     */
    public boolean getEnableSelectAudio() {
        return mIsEnableSelectAudio;
    }

    public void SetEnableSelectAudio(boolean enable) {
        Logger.i("change enable select audio:%s", enable);
        mIsEnableSelectAudio = enable;
    }

    /**
     * False while BML uses audio multiplex; SelectAudioBilingualDialog uses it to disable every
     * row.
     */
    public boolean getEnableSelectAudioMultiplex() {
        return !mIsBmlAudioMultiplexInUse;
    }

    /**
     * False while BML drives subtitles; SelectCaptionDialog uses it to disable every row.
     */
    public boolean getEnableSelectSubtitle() {
        return !mIsBmlSubtitleInUse;
    }

    private void setFullsegBmlGestureEnabled(boolean enable) {
        // Works only with a ScreenControllerKeyView, and toggles BML gestures and pinch scaling
        // together.
        final View view = findViewById(R.id.screen_controller);
        if (view == null) {
            Logger.v("view == null");
            return;
        }

        if (!(view instanceof ScreenControllerKeyView)) {
            Logger.v("!(view instanceof ScreenControllerKeyView)");
            return;
        }

        ScreenControllerKeyView screenControllerKeyView = (ScreenControllerKeyView)view;
        screenControllerKeyView.setFullsegBmlGestureEnabled(enable);
        screenControllerKeyView.setScaleEnabled(enable);
    }


    public void updateScale(float scaleFactor, float focusX, float focusY) {

        // Applies a pinch step through ScaleManager and shows the zoom indicator when the factor
        // exceeds 1. Only the current segment's views are moved.
        ScaleManager.getInstance().updateScale(this, scaleFactor, focusX, focusY, isShowingFullbmlControl);
        ImageView textzoom = (ImageView)findViewById(R.id.text_zoom);
        if (textzoom != null) {
            if(ScaleManager.getInstance().getScaleFactor() > 1f) {
                textzoom.setVisibility(View.VISIBLE);
            }
            else {
                textzoom.setVisibility(View.GONE);
            }
        }

        // One-seg moves only its video. Fullseg with BML moves the video only while Param has no
        // fullseg rect yet, and always moves the BML view.
        if(State.getSegmentState() == State.ONESEG) {
            updateOnesegScreenView();
        }
        else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateFullsegScreenView();
            }
            else {
                if(Param.getFullsegScreenRect() == null) {
                    updateFullsegScreenView();
                }
                updateFullsegBmlView();
            }
        }
    }


    public void setScaleDouble(float focusX, float focusY) {
        // Double-tap zoom always shows the indicator, then updates views the same way as
        // updateScale.
        ScaleManager.getInstance().setScaleDouble(this, focusX, focusY, isShowingFullbmlControl);

        ImageView textzoom = (ImageView)findViewById(R.id.text_zoom);
        if (textzoom != null) {
            textzoom.setVisibility(View.VISIBLE);
        }

        if(State.getSegmentState() == State.ONESEG) {
            updateOnesegScreenView();
        }
        else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateFullsegScreenView();
            }
            else {
                if(Param.getFullsegScreenRect() == null) {
                    updateFullsegScreenView();
                }
                updateFullsegBmlView();
            }
        }
    }


    public void resetScale(boolean update) {
        // No effect when scaling is disabled or the factor is already 1.0.
        if (!AppGeneralSetting.getInstance().getEnableScale()) {  //スケール機能がオフの場合、リターン
            return;
        }

        if(ScaleManager.getInstance().getScaleFactor() == 1f) {
            return;
        }

        // With update=false the scale state is reset but the views are left for the caller to
        // refresh.
        ScaleManager.getInstance().resetScale();

        ImageView textzoom = (ImageView)findViewById(R.id.text_zoom);
        if (textzoom != null) {
            textzoom.setVisibility(View.GONE);
        }
        if(!update) {
            return;
        }

        if(State.getSegmentState() == State.ONESEG) {
            updateOnesegScreenView();
        }
        else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateFullsegScreenView();
            }
            else {
                if(Param.getFullsegScreenRect() == null) {
                    updateFullsegScreenView();
                }
                updateFullsegBmlView();
            }
        }
    }

    public void scroll(float distanceX, float distanceY, boolean isFirst) {
        // Pans the zoomed picture. Fullseg with BML moves both video and BML unconditionally,
        // unlike updateScale. finishScroll runs after the views have moved.
        ScaleManager.getInstance().scroll(this, distanceX, distanceY, isShowingFullbmlControl);
        if(State.getSegmentState() == State.ONESEG) {
            updateOnesegScreenView();
        }
        else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateFullsegScreenView();
            }
            else {
                updateFullsegScreenView();
                updateFullsegBmlView();
            }
        }
        ScaleManager.getInstance().finishScroll(isFirst);
    }


    public void showNaviLandscape() {
        // The re-hide timer is cancelled before showing navigation so it cannot hide the bar
        // again.
        if (Param.isLandscape(this)) {  // 横画面のみ、showNavi
            if (navigationBarTimer != null) {
                navigationBarTimer.cancel();
                navigationBarTimer = null;
            }
            showNavi();
        }
    }

    @Override
    public void finishActivity() {
        // Navigation is restored before the base class finishes the activity.
        showNaviLandscape();
        super.finishActivity();
    }

    /**
     * ScreenControllerKeyViewのhideタイマーリスタート
    */
    private void setControllerHideTimer() {
        // Restarts the controller's hide timer, but only for an LTScreenControllerKeyView.
        final View view = baseLayout_.findViewById(R.id.screen_controller);
        if (view == null) {
            Logger.v("view == null");
            return;
        }

        if (!(view instanceof LTScreenControllerKeyView)) {
            Logger.v("!(view instanceof LTScreenControllerKeyView)");
            return;
        }

        ((LTScreenControllerKeyView)view).restartHideTimer();
    }

    protected boolean waitSyncEvent(long timeout, TimeUnit timeUnit) {
        Logger.d("ScreenActivity#waitSyncEvent timeout[%1$s] unit[%2$s]", timeout, timeUnit);

        // The previous result is reset to false before waiting. The return value says only whether
        // the latch reached zero in time; the result given to downSyncEvent stays in mSyncResult.
        boolean result = false;
        mSyncResult.set(false);
        CountDownLatch syncEvent = mSyncEvent.get();
        if (syncEvent != null) {
            try {
                Logger.d("ScreenActivity#waitSyncEvent await");
                // Returns false on timeout or interruption.
                result = syncEvent.await(timeout, timeUnit);
            } catch (InterruptedException e) {
                Logger.w(e);
            }
        } else {
            Logger.d("ScreenActivity#waitSyncEvent null reslut[%1$s]", false);
            // With no latch armed, the wait fails at once.
            return false;
        }
        Logger.d("ScreenActivity#waitSyncEvent result[%1$s]", result);
        return result;
    }

    protected void downSyncEvent(boolean result) {
        Logger.d("ScreenActivity#downSyncEvent result[%1$s]", result);

        // The result is stored only on the last count-down. Example: with count 2, only the second
        // call's result is kept.
        CountDownLatch syncEvent = mSyncEvent.get();
        if (syncEvent != null) {
            if (syncEvent.getCount() <= 1) {
                mSyncResult.set(result);
            }
            syncEvent.countDown();
        }
    }

    protected void resetSyncEvent(int count) {
        Logger.d("ScreenActivity#resetSyncEvent count[%1$s]", count);
        // A thread already waiting on the old latch keeps waiting on it until its timeout.
        mSyncEvent.set(new CountDownLatch(count));
    }

    /**
     * チャンネルサーチを開始できるまで 200ms間隔で Retry する.
     */
    protected void waitStartChannelSearch() {

        // A previous retry loop is cancelled and the count reset so two loops never run together.
        if (mStartChannelSearchTimer != null) {
            mStartChannelSearchTimer.cancel();
            mStartChannelSearchTimer = null;
        }
        mChannelSearchRetryCount = 0;

        // The same one-shot 200 ms timer is restarted for each retry.
        mStartChannelSearchTimer = new CountDownTimer(200, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Attempts 1 to 5 that fail restart the timer; a sixth failing attempt starts the
                // search anyway. That is at most 6 attempts, about 1.2 s.
                mChannelSearchRetryCount++;

                // チャンネルサーチの開始を試みる.
                if (tryStartChannelSearch()) {
                    mStartChannelSearchTimer = null;
                    return;
                }

                if (mChannelSearchRetryCount <= 5) {
                    Logger.d("can't start channel search. retryCount = " + mChannelSearchRetryCount);
                    mStartChannelSearchTimer.start();
                } else {
                    // リトライ上限を超えたのでチャンネルサーチを開始する.
                    startChannelSearch(0);
                    Logger.w("timeout waiting for start channel search.");
                    mStartChannelSearchTimer = null;
                }
            }
        };
        mStartChannelSearchTimer.start();
    }

    /**
     * チャンネルサーチの開始を試みる.
     *
     * @return 開始した、または録画中で開始しない場合は true. まだ開始できない場合は false.
     */
    protected boolean tryStartChannelSearch() {
        // 録画中はエラー表示.
        if (State.isRecording()) {
            // During recording a toast is shown and true is returned, so the retry loop stops
            // without a search.
            Toaster.showShort(this, R.string.toast_error_keep_recording_cannot_use);
            return true;
        }

        // The State flag must allow a search; otherwise the caller retries.
        if (!State.canChannelSearch()) {
            // まだサーチを開始できない.
            return false;
        } else {
            // チャンネルサーチ開始.
            startChannelSearch(0);
            return true;
        }
    }

    /**
     * チャンネルサーチ開始、ポップアップ表示要求.
     *
     * @param type 画面コントローラに渡すサーチ種別
     */
    private void startChannelSearch(int type) {
        // The search itself runs in the controller; without baseLayout_ or a controller nothing
        // happens.
        if (baseLayout_ != null) {
            LTScreenControllerKeyView screenController =
                    (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.startChannelSearch(type);
            }
        }
    }

    /**
     * Hook for subclasses to supply a different root layout.
     */
    public int getRootLayoutId() {
        return R.layout.activity_screen;
    }

    /**
     * Hook for a different options menu resource.
     */
    public int getOptionMenuLayoutId() {
        return R.menu.menu_screen;
    }

    /**
     * Hook for a different landscape theme, used by onCreate and changeLayout.
     */
    protected int getLandscapeTheme() {
        return R.style.AppTvThemeLand;
    }

    /**
     * 録画状態でも Activity終了できるか判定.
     * @return     true（デフォルト動作）
     *             false 録画状態ならAppを終了させない
     */
    protected boolean isRecordingStoppable() {
        // Default allows finishing during recording; subclasses may return false.
        return true;
    }

    /* --------------------------------------------------------------------------------------------
     * アプリ終了処理
     * --------------------------------------------------------------------------------------------*/

    /**
     * 各サブクラスごとの onBackPressed処理が発生した場合はtrue.
     *
     * @return 各サブクラスごとの onBackPressed処理が発生した場合はtrue.
     */
    protected boolean dispatchBackKeyPressed() {
        // Default returns false, so dispatchKeyEvent's exit logic runs.
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Default consumes every popup item without action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Default consumes every options item; subclasses handle them.
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Empty hook called by selectService with null to refresh the action bar.
     */
    public void updateActionBarCustomView(ProgramInfo info) {
    }

    /**
     * Does nothing in this class. Callers invoke it before leaving the screen, so an override is
     * where surface release belongs.
     */
    protected void setSurfaceNullToTunerService() {
    }

    /* --------------------------------------------------------------------------------------------
     * Record stop dialog
     * --------------------------------------------------------------------------------------------*/
    public static final class AppRecordStopDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener {

        /**
         * ダイアログを生成する.
         *
         * @param savedInstanceState この引数に値はセットされていないものとみなす
         * @return 生成されたダイアログ
         */
        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // OK and Cancel share this fragment's onClick.
            return new AlertDialog.Builder(getActivity())
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.dlg_title_rec_app_close)
                    .setNegativeButton(R.string.label_general_cancel, this)
                    .setPositiveButton(R.string.label_general_ok, this)
                    .setMessage(R.string.label_confirm_rec_app_close)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The host must be an LTScreenActivity; otherwise the click is ignored.
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // YESだったらTunerAppを終了する
                    screenActivity.finishAppAfterStopRecord_ = true;
                    // OK marks the app to close after the controller has stopped recording.
                    if (screenActivity.baseLayout_ != null) {
                        LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenActivity.baseLayout_
                                .findViewById(R.id.screen_controller);
                        screenController.readyStopRecord();
                    }
                    // Both buttons drop the activity's reference before dismissing.
                    screenActivity.mAppRecordStopDialog_ = null;
                    dismiss();
                    break;

                case Dialog.BUTTON_NEGATIVE:
                    // NOならば録画中のまま何もしない
                    screenActivity.mAppRecordStopDialog_ = null;
                    dismiss();
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            // 録画停止のダイアログを表示していた状態を解除する。
            // ただしここの処理は、回転などで ダイアログが破棄されたときも通過することに注意。
            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            // Clearing this lets showConfirmStopRecordDialog create a new dialog next time.
            screenActivity.isRecStopDlgShown_ = false;

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }
            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            // Cancel behaves like No: recording continues and the reference is dropped.
            super.onCancel(dialog);
            screenActivity.mAppRecordStopDialog_ = null;
            dismiss();
        }
    }

    /* --------------------------------------------------------------------------------------------
     * ChannelList
     * --------------------------------------------------------------------------------------------*/

    public static final class ChannelListDialog extends BasePauseFinishDialogFragment {

        /**
         * Channel list view inflated in createDialog; updateChannelList works only after that.
         */
        private LTSplitChannelListView slidChannelListViewLayout;

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {

            // The list view gets this fragment in create before being placed in the dialog.
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // チャンネルリストのダイアログ中央のチャンネルリスト部分
            slidChannelListViewLayout =
                    (LTSplitChannelListView) inflater.inflate(R.layout.dialog_channel_list,
                            null);
            slidChannelListViewLayout.create(this);


            LinearLayout channelListTitleLayout = (LinearLayout) inflater.inflate(
                    R.layout.view_screen_panel_channel_list_title_lt, null);

            LinearLayout vLayout = new LinearLayout(getActivity());

            vLayout.setOrientation(LinearLayout.VERTICAL);

            Dialog dialog;
            // App style 1 uses a titled standard dialog; other styles use a transparent dialog
            // with a custom title view above the list.
            if (App.getAppStyle() == 1) {
                vLayout.addView(slidChannelListViewLayout);
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_channel_list)
                        .setView(vLayout)
                        .create();
            } else {
                vLayout.addView(channelListTitleLayout);
                vLayout.addView(slidChannelListViewLayout);

                dialog = new AlertDialog.Builder(getActivity(), R.style.TransparentDialogStyle)
                        .setView(vLayout)
                        .create();
            }

            return dialog;
        }


        /**
         * The list switches to the current segment, then refreshes.
         */
        public void updateChannelList() {
            if (slidChannelListViewLayout != null) {
                slidChannelListViewLayout.switchSeg();
                slidChannelListViewLayout.update();
            }
        }
    }

    public static final class CasRmpFullMessageDialog extends BasePauseFinishDialogFragment implements
            DialogInterface.OnClickListener {

        /**
         * ダイアログを生成.
         *
         * @param savedInstanceState ダイアログ生成時の状態
         * @return 生成されたダイアログ
         */
        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // A single OK button that only dismisses.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dlg_title_check)
                    .setPositiveButton(R.string.label_general_ok, this)
                    .setMessage(R.string.label_cas_rmp_full_message)
                    .create();
        }


        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    }

    /**
     * サービス選択ダイアログ
     */
    public static final class SelectServiceDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {

        /**
         * インデックス一覧
         */
        private int[] list_ = new int[24];

        /**
         * サービス数取得.
         * @return サービス数
         */
        public int getCount() {

            // サービス数
            int count = 0;

            // Counts services whose data is non-null and whose isRinjiService() is false: indexes
            // 24 to 26 in one-seg, 0 to 23 otherwise. createAdapter must use the same filter so
            // rows line up with list_.
            LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

            if (stationData == null) {
                Logger.v("stationData == null");
                return count;
            }

            // セグメント表示中に合わせて、サービスチャンネルのインデックスを登録
            if (State.getSegmentState() == State.ONESEG) {
                // セグメント表示中はインデックス 24～26 が対象
                for (int i = 24; i < 27; i++) {
                    // One-seg services are at indexes 24, 25 and 26 of the station data.
                    LTChannelData channelData = stationData.getData(i);

                    // 利用可能なサービスチャンネルの場合のみ登録
                    if (channelData != null && !channelData.isRinjiService()) {
                        count++;
                    }
                }
            } else {
                // セグメント表示でない状況下では、インデックス 0～23 のチャンネルを
                // 登録
                for (int i = 0; i < 24; i++) {
                    // Fullseg services are at indexes 0 to 23, which is why list_ has 24 slots.
                    LTChannelData channelData = stationData.getData(i);

                    // 利用可能なサービスチャンネルの場合のみ登録
                    if (channelData != null && !channelData.isRinjiService()) {
                        count++;
                    }
                }
            }
            Logger.v("count: " +  count);
            return count;
        }

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // createAdapter fills list_, which maps each row to its station data index, before
            // setChecked reads it.
            ListView listView = new ListView(getActivity());

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(createAdapter());
            listView.setOnItemClickListener(this);

            setChecked(listView);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_channel_setting_select_service)
                    .setView(listView)
                    .create();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 録画中はエラー表示
            if (State.isRecording()) {
                // No service change during recording.
                Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
                dismiss();
                return;
            }

            // list_[position] turns the row back into a station index; reselect=false tunes only
            // if the service changes.
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            // インデックスリストを参照して、選択されたインデックスをチューナーサービスに送信
            ((LTScreenActivity)activity).selectService(list_[position], false);
            dismiss();
        }

        private ArrayAdapter<String> createAdapter() {
            // Builds row labels and list_ together; the row order is the order indexes are
            // visited.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.adapter_select_service);

            LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

            if (stationData == null) {
                Logger.w("stationData is null.");
                return adapter;
            }

            // セグメント表示中か確認し、セグメントチャンネルをリスト表示する
            if (State.getSegmentState() == State.ONESEG) {
                // One-seg labels number index j as j-23, so 24 is shown as 1.
                for (int i = 0, j = 24; j < 27; j++) {
                    LTChannelData channelData = stationData.getData(j);

                    if (channelData != null && !channelData.isRinjiService()) {
                        // 画面上のリストに、チャンネル名とリモコンのボタン番号を表示
                        adapter.add(channelData.getStationName()
                                + "("
                                + (j - 23)
                                + ")");
                        // リストにセグメント表示中ののチャンネルのインデックスを登録
                        list_[i] = j;
                        // i advances only for added rows, so list_[i] stays aligned with the
                        // adapter position.
                        i++;
                    }
                }
            } else {
                // Fullseg labels number index j as j+1, so 0 is shown as 1.
                for (int i = 0, j = 0; j < 24; j++) {
                    LTChannelData channelData = stationData.getData(j);

                    if (channelData != null && !channelData.isRinjiService()) {
                        // 画面上のリストに、チャンネル名とリモコンのボタン番号を表示
                        adapter.add(channelData.getStationName() + "(" + (j + 1) + ")");
                        // リストにチャンネルのインデックスを登録
                        list_[i] = j;
                        i++;
                    }
                }
            }

            return adapter;
        }

        /**
         * リスト内で、表示されているチャンネルまたはサービスを検索し、
         * 見つかればそのサービスまたはチャンネルをチェック状態にする。
         *
         * @param listView ListView
         */
        private void setChecked(ListView listView) {
            // Checks and scrolls to the row whose channel id equals the current channel. Without
            // current channel or station data nothing is checked.
            LTChannelData tmpData = LTStationChannelManager.getInstance().getCurrentChannelData();

            if (tmpData == null) {
                Logger.w("currentChannelData is null.");
                return;
            }

            String channelId = tmpData.getChannelId();
            LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

            if (stationData == null) {
                Logger.w("stationData is null.");
                return;
            }

            if (State.getSegmentState() == State.ONESEG) {
                // セグメント表示中はサービスリスト内のチャンネルIDを検索
                for (int i = 0; i < listView.getCount(); i++) {
                    // Each row's channel comes from list_, so this must run after createAdapter.
                    LTChannelData channelData = stationData.getData(list_[i]);
                    if (channelData != null && channelData.getChannelId().equals(channelId)) {
                        listView.setItemChecked(i, true);
                        listView.setSelection(i);
                        return;
                    }
                }
            } else {
                // セグメント表示中でなければ現在のリスト内のチャンネルIDを検索
                for (int i = 0; i < listView.getCount(); i++) {
                    LTChannelData channelData = stationData.getData(list_[i]);
                    if (channelData != null && channelData.getChannelId().equals(channelId)) {
                        listView.setItemChecked(i, true);
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 3桁数字選局ダイアログ.
      */
    public static final class ThreeNumberChDialog extends BasePauseFinishDialogFragment
            implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {
        /**
         * Input field created in createDialog and read in onClick.
         */
        private EditText mEditText = null;

        /**
         * ダイアログを生成.
         *
         * @param savedInstanceState ダイアログ生成時の状態
         * @return 生成されたダイアログ
         */
        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // The input is limited to 3 characters of numeric input.
            int maxLength = 3;

            InputFilter[] filterArray = new InputFilter[1];

            filterArray[0] = new InputFilter.LengthFilter(maxLength);

            mEditText = new EditText(getActivity());
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEditText.setFilters(filterArray);

            // padding
            FrameLayout frameLayout = new FrameLayout(getActivity());
            // The padding is in raw pixels, not dp.
            frameLayout.setPadding(50, 50, 50, 50);
            frameLayout.addView(mEditText);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_channel_setting_tune_number)
                    .setView(frameLayout)
                    .setNegativeButton(R.string.label_general_cancel, this)
                    .setPositiveButton(R.string.label_select_ch, this)
                    .create();

            Window window = dialog.getWindow();
            // The keyboard is requested when the dialog opens; a touch outside cancels.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            dialog.setCanceledOnTouchOutside(true);
            // The keyboard is also requested explicitly on show; that needs the LTScreenActivity
            // host.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Activity activity = getActivity();
                    if (!(activity instanceof LTScreenActivity)) {
                        Logger.e("Casting activity is failed");
                        return;
                    }

                    // input_method will show up
                    LTScreenActivity screenActivity = (LTScreenActivity) activity;
                    InputMethodManager imm = (InputMethodManager) screenActivity
                            .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(mEditText, 0);
                }
            });

            return dialog;
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK validates and tunes; Cancel only dismisses.
            Activity activity = getActivity();

            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }

            final LTScreenActivity screenActivity = (LTScreenActivity) activity;
            switch (which) {
                    case Dialog.BUTTON_POSITIVE:

                        // 録画中はエラー表示
                        if (State.isRecording()) {
                            // No tuning during recording.
                            Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
                            dismiss();
                            return;
                        }

                        // Exactly three digits are required; anything shorter gives an error toast
                        // and the dialog stays open.
                        if (mEditText != null && mEditText.length() == 3) {
                            String str              = mEditText.getText().toString();
                            int threeDigitalNumber  = -1;
                            try {
                                threeDigitalNumber = Integer.parseInt(str);
                            } catch (Exception e) {
                                LoggerRTM.e("e = " + e);
                                Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                                // break leaves the switch and skips dismiss, so a parse failure
                                // keeps the dialog open.
                                break;
                            }
                            Logger.d("threeDigitalNumber = " + threeDigitalNumber);

                            // Numbers 600 and up are rejected with the same toast, and the dialog
                            // also stays open.
                            if (threeDigitalNumber >= 600) {
                                // 600以上の番号は一旦エラーとする
                                Logger.d("selectChannel(threeDigitalNumber) threeDigitalNumber >= 600");
                                Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                                break;
                            }

                            // 入力された番号に該当するチャンネルデータを取得する
                            final List<LTChannelData[]> channelDataList = LTStationChannelManager.getInstance().getChannelDataByChannelNr(threeDigitalNumber);

                            // No match: error toast. One match: tune it directly. Several: ask the
                            // user to pick a station.
                            if (channelDataList.isEmpty()) {
                                // 局がみつからない。
                                // Toastでエラーメッセージを表示する。
                                Logger.d("selectChannel(threeDigitalNumber) no channel");
                                Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                            } else if (channelDataList.size() == 1) {
                                // 1件みつかったので、それを選局する

                                String channelId = channelDataList.get(0)[0].getChannelId();

                                // セグメント表示が有効か
                                if (State.getSegmentState() == State.ONESEG) {
                                    // セグメント表示中はフルセグ表示の操作ができない旨を表示
                                    Toaster.showShort(getActivity(), R.string.toast_error_not_use_fullseg_function);
                                    // In one-seg this returns without dismissing, so the dialog
                                    // stays open.
                                    return;
                                }

                                // When isAppropriateCurrentStationData is false, the channel is
                                // switched by index inside the current station with reselect;
                                // otherwise the matching station list is loaded and tuned with its
                                // sub channel.
                                if (channelId != null) {
                                    Logger.d("selectChannel(threeDigitalNumber) channelId = " + channelId);
                                    // 放送局種別を変え、かつ新しいチャンネルデータを取得し、選局。
                                    if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationData(channelId)) {
                                        // 現在のチャンネルリストに含まれる場合
                                        LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
                                        if (stationData != null) {
                                            // The index comes from the channel id within the
                                            // current station data.
                                            int index = stationData.getIndexByChannelId(channelId);
                                            // 選択したチャンネルの切り替えを要求
                                            screenActivity.selectService(index, true);
                                        }
                                    } else {
                                        // 現在のチャンネルリストに含まれない場合
                                        // 該当するチャンネルリストをセットする
                                        LTStationChannelManager.getInstance().clearCurrentStationData();
                                        // The station data is loaded for the current segment
                                        // state.
                                        LTStationChannelManager.getInstance().setCurrentStationData(channelId,
                                                State.getSegmentState());

                                        // 選局（主になるのはサブチャンネル）
                                        screenActivity.selectChannel(channelId, LTStationChannelManager.getInstance().getSubChannelId());
                                    }
                                }

                            } else {
                                // 複数件みつかっている。
                                // => ユーザーにどちらを選局すべきか問わなければならないので、局選択ダイアログを表示

                                Logger.i("three digital number list size : " + channelDataList.size());

                                // Each match is reduced to its fullseg channel for the station
                                // chooser.
                                final List<LTChannelData> channelDataSubChannelList = LTStationChannelManager.getInstance().
                                        getFullsegChannelDataByChannelData(channelDataList);

                                // The chooser gets mode 2, the current service ID and channel
                                // number, a selection callback, no cancel action and the candidate
                                // list.
                                LTDialogUtility.showSelectStation(screenActivity,
                                        2,
                                        LTStationChannelManager.getInstance().getCurrentChannelData().getServiceID(),
                                        LTStationChannelManager.getInstance().getCurrentChannelData().getChannelNumber(),
                                        new IDelegate.IAction2<LTChannelData, Integer>() {
                                            /**
                                             * 選択された局を選局する.
                                             *
                                             * @param value 選択されたチャンネルデータ
                                             * @param type  Object 2
                                             */
                                            @Override
                                            public void invoke(LTChannelData value, Integer type) {
                                                // Recording and segment state are checked again in
                                                // the callback, since they can change while the
                                                // chooser is open.
                                                if (value == null) {
                                                    Logger.v("value == null");
                                                    return;
                                                }
                                                final String channelId = value.getChannelId();
                                                if (StringUtility.isNullOrWhiteSpace(channelId)) {
                                                    Logger.v("isNullOrWhiteSpace(channelId) channelId=" + channelId);
                                                    return;
                                                }

                                                // 録画中はエラー表示
                                                if (State.isRecording()) {
                                                    // No tuning during recording.
                                                    Toaster.showShort(screenActivity.getApplicationContext(),
                                                            R.string.toast_error_keep_recording_cannot_use);
                                                    return;
                                                }

                                                // セグメント表示中はフルセグ表示の操作ができない旨を表示
                                                if (State.getSegmentState() == State.ONESEG) {
                                                    Toaster.showShort(screenActivity.getApplicationContext(),
                                                            R.string.toast_error_not_use_fullseg_function);
                                                    return;
                                                }
                                                // 放送局種別を変え、かつ新しいチャンネルデータを取得し、選局。
                                                if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationData(channelId)) {
                                                    // 現在のチャンネルリストに含まれる場合
                                                    final LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();
                                                    if (stationData != null) {
                                                        // Same index-based switch as the single-match path.
                                                        final int index = stationData.getIndexByChannelId(channelId);
                                                        // 選択したチャンネルの切り替えを要求
                                                        screenActivity.selectService(index, true);
                                                    }
                                                } else {
                                                    // 現在のチャンネルリストに含まれない場合
                                                    // 該当するチャンネルリストをセットする
                                                    LTStationChannelManager.getInstance().clearCurrentStationData();
                                                    // Here the station data is loaded with segment index
                                                    // 0, not the current segment state.
                                                    LTStationChannelManager.getInstance().setCurrentStationData(channelId,
                                                            0);

                                                    // 選局（主になるのはサブチャンネル）
                                                    screenActivity.selectChannel(channelId, LTStationChannelManager.getInstance().getSubChannelId());
                                                }
                                            }
                                        },
                                        // キャンセル
                                        null,
                                        // 入力された番号を所持する局リスト
                                        channelDataSubChannelList
                                );
                            }

                            // Reached for all three match outcomes, including the no-match toast.
                            dismiss();
                        } else {
                            Logger.d("this.mEditText == null || this.mEditText.length() != 3");
                            Toaster.showLong(getApplicationContext(), R.string.error_live_arib_e204);
                        }
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        // Cancel only dismisses.
                        dismiss();
                        break;
                }

        }

        @Override
        public void onShow(DialogInterface dialog) {

        }
    }

    public static final class AreaSwitchDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {

        /**
         * Pairs of list index and area name in row order; getA gives the index for a row.
         */
        private List<Tuple.Duo<Integer, String>> areaList_ = null;

        @Override
        public Dialog createDialog(Bundle savedInstanceState) {
            // エリア名リスト
            areaList_ = LTStationChannelManager.getInstance().getListNameListWithIndex();

            // One single-line checkable row per area name.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.adapter_checkedtextview_singleline);

            for (int i = 0; i < areaList_.size(); i++) {
                adapter.add(areaList_.get(i).getB());
            }

            ListView listView = new ListView(getActivity());
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // The current list index is used directly as the row to check.
            int currentIndex = LTStationChannelManager.getInstance().getCurrentListIndex();
            listView.setItemChecked(currentIndex, true);
            listView.setSelection(currentIndex);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_channel_setting_area_change)
                    .setView(listView)
                    .create();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no areas the dialog just closes.
            if (areaList_ == null || areaList_.isEmpty()) {
                dismiss();
                return;
            }

            // The list index is taken from the pair, not the row position.
            int index = areaList_.get(position).getA();

            // 同一エリア選択時はなにもしない
            if (index == LTStationChannelManager.getInstance().getCurrentListIndex()) {
                dismiss();
                return;
            }

            // 録画中はエラー表示
            if (State.isRecording()) {
                // No area change during recording.
                Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
                dismiss();
                return;
            }

            // エリア変更
            LTStationChannelData tmpData = LTStationChannelManager.getInstance().getCurrentStationData();

            // The old station data is unmarked before the index changes.
            if (tmpData != null) {
                tmpData.setCurrent(false);
            }

            // The new index is saved immediately, so it survives even if the steps below fail.
            LTStationChannelManager.getInstance().setCurrentListIndex(index);
            LTStationChannelManager.getInstance().saveCurrentListIndex();

            // 放送局切り替え指示
            LTStationChannelManager.getInstance().setCurrentStationData(
                    LTStationChannelManager.getInstance().getStationData(index,
                            -1), LTStationChannelManager.getInstance().getSeg1Index());

            // The rest needs the LTScreenActivity host. Without it, the station has changed but
            // the service has not been told.
            Activity activity = getActivity();
            if (!(activity instanceof LTScreenActivity)) {
                Logger.e("Casting activity is failed");
                return;
            }
            LTScreenActivity screenActivity = (LTScreenActivity) activity;

            // The service gets the new channel ID list and BML area code.
            screenActivity.sendSetChannelList(LTStationChannelManager.getInstance().getCurrentChannelIdList());
            // setBmlAreaCode を呼ぶ
            TunerServiceMessage.sendSetBmlAreaCode(getActivity());
            // The controller is hidden and a toast names the new area.
            LTScreenControllerKeyView screenController = null;
            if (screenActivity.baseLayout_ != null) {
                screenController = (LTScreenControllerKeyView) screenActivity.baseLayout_.findViewById(R.id.screen_controller);
                if (screenController != null) {
                    screenController.hide();
                }
            }
            String currentAreaName = LTStationChannelManager.getInstance().getCurrentListName();
            if (currentAreaName != null) {
                Toaster.showShort(getActivity(), R.string.toast_info_area_changed, currentAreaName);
            }
            dismiss();
        }
    }

	/**
	 * 
	 * チャンネル設定ダイアログ
	 */
	public static final class ChannelSettingDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {
		/**
		 * Adapter built in createDialog; update() refreshes it.
		 */
		private LTChannelSettingAdapter adapter_ = null;

		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			// Rows come from createList, whose enabled flags reflect the state when the dialog was
			// created.
			adapter_ = new LTChannelSettingAdapter(getActivity(), android.R.layout.simple_list_item_1, createList());
			final ListView listView = new DividerListView(getActivity());
			listView.setAdapter(adapter_);
			listView.setOnItemClickListener(this);
			// DividerListView with a 1 px drawable divider.
			listView.setDivider(getResources().getDrawable(R.drawable.divider));
			listView.setDividerHeight(1);
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dlg_title_channel_setting)
			.setView(listView)
			.create();
		}

		/**
		 * Redraws rows without rebuilding the list, so enabled flags are not recomputed.
		 */
		public void update() {
			if(adapter_ != null)
				adapter_.notifyDataSetChanged();
		}

		/**
		 * Builds the rows from the titles array.
		 */
		private List<LTChannelSettingData> createList() {
			Logger.d("in");
			final List<LTChannelSettingData> list = new ArrayList<LTChannelSettingData>();
			 // Segment setting 0 adds the tune-number row even outside fullseg.
			 final int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(getActivity());
			final String[] titles        = getResources().getStringArray(R.array.array_channel_setting_dialog);
			// During recording, or while one is starting, every row is present but disabled.
			if (State.getState() == State.RECORDING ||
				State.getState() == State.STARTING_RECORD) {
				list.add(new LTChannelSettingData(titles[0], false));
				list.add(new LTChannelSettingData(titles[1], false));
				// The tune-number row (titles[2]) appears only in fullseg or with setting 0, so
				// later rows shift position when it is missing.
				if ((State.getSegmentState() == State.FULLSEG) || (segmentType == 0)) {
					list.add(new LTChannelSettingData(titles[2], false));
				}
				list.add(new LTChannelSettingData(titles[3], false));
				list.add(new LTChannelSettingData(titles[4], false));
				list.add(new LTChannelSettingData(titles[5], false));
			} else {
				// Tune search is always enabled.
				list.add(new LTChannelSettingData(titles[0], true));
				list.add(new LTChannelSettingData(titles[1],
						LTStationChannelManager.getInstance().canSelectService()));
				if ((State.getSegmentState() == State.FULLSEG) || (segmentType == 0)) {
					list.add(new LTChannelSettingData(titles[2], true));
				}
				// Area change needs more than one channel list.
				list.add(new LTChannelSettingData(titles[3],
						LTStationChannelManager.getInstance().getListSize() > 1));
				list.add(new LTChannelSettingData(titles[4], true));
				// Channel save is enabled only when isAppropriateCurrentStationData() is false.
				list.add(new LTChannelSettingData(titles[5],
						!LTStationChannelManager.getInstance().isAppropriateCurrentStationData()));
			}
			Logger.d("out");
			return list;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Items are matched by title text rather than position, because the tune-number row
			// may be missing.
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// Reset on every click; only the edit item sets it again.
				act.mBackFromChannelEdit = false;

				// A tap on a disabled row does nothing and keeps the dialog open.
				if (!view.isEnabled()) {
					return;
				}

				// Recording blocks every item.
				if (State.isRecording()) {
					Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
					dismiss();
					return;
				}

				final String[] titles = getResources().getStringArray(R.array.array_channel_setting_dialog);
				final String selectItem = ((LTChannelSettingData)parent.getItemAtPosition(position)).getTitle();

					// Starts a search immediately if possible; otherwise the 200 ms retry loop
					// takes over.
					if (selectItem.equals(titles[0])) {
						if(act.baseLayout_ != null)
							if (!act.tryStartChannelSearch())
								act.waitStartChannelSearch();
					} else if (selectItem.equals(titles[1])) {
						// Service selection opens its own dialog.
						act.showSelectServiceDialog();
					} else if (selectItem.equals(titles[2])) {
						// Tune-number and area dialogs use the shared StationTV tag.
						new ThreeNumberChDialog().show(getFragmentManager(), "StationTV");
					} else if (selectItem.equals(titles[3])) {
						new AreaSwitchDialog().show(getFragmentManager(), "StationTV");
					} else if (selectItem.equals(titles[4])) {
						// Same steps as startChannelEditActivity.
						act.setSurfaceNullToTunerService();
						act.cancelLandscapeFullscreen(Param.isLandscape(getActivity()));
						final Intent intent = new Intent(getActivity(), ChannelSettingChannelEditActivity.class);
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						act.waitChangeScreen(intent);

						// チャンネル編集画面からの復帰時にアプリのリロードを可能とする.
						BaseWebViewClient.getInstance().enableReloadUrl(true);
						act.mBackFromChannelEdit = true;
					} else if (selectItem.equals(titles[5])) {
						// Channel save opens with the current channel id as an extra.
						act.setSurfaceNullToTunerService();

						// Assumes current channel data exists.
						final String chId = LTStationChannelManager.getInstance().getCurrentChannelData().getChannelId();

						final Intent intent = new Intent(getActivity(), ChannelSaveActivity.class);
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						intent.putExtra("channelID", chId);
						act.showNaviLandscape();
						startActivity(intent);
					}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * エリア変更NotifyダイアログFragment
	 */
	public static final class NotifyChangeAreaDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			// Three rows with fixed positions, so onItemClick switches on position.
			final LTChannelSettingAdapter adapter = new LTChannelSettingAdapter(getActivity(), android.R.layout.simple_list_item_1, createList());
			final ListView listView = new DividerListView(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setDivider(getResources().getDrawable(R.drawable.divider));
			listView.setDividerHeight(1);
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dlg_title_networkid_change)
			.setView(listView)
			.setNegativeButton(R.string.label_general_cancel, this)
			.create();
		}

		/**
		 * Row enabled flags: area change when isAppropriateCurrentStationDataAll() is true,
		 * channel edit when not recording, channel save when isAppropriateCurrentStationData() is
		 * false.
		 */
		private List<LTChannelSettingData> createList() {
			final List<LTChannelSettingData> list = new ArrayList<LTChannelSettingData>();
			final String[] titles = getResources().getStringArray(R.array.array_change_area_dialog);
			list.add(new LTChannelSettingData(titles[0], LTStationChannelManager.getInstance().isAppropriateCurrentStationDataAll()));
			list.add(new LTChannelSettingData(titles[1], !State.isRecording()));
			list.add(new LTChannelSettingData(titles[2], !LTStationChannelManager.getInstance().isAppropriateCurrentStationData()));
			return list;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Recording blocks every item before the host is checked.
			if (State.isRecording()) {
				Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
				dismiss();
				return;
			}
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// 0 opens the area dialog, 1 channel edit, 2 channel save.
				switch (position) {
					case 0:
						new AreaSwitchDialog().show(getFragmentManager(), "StationTV");
						break;
					case 1: {
						// Surfaces are released before leaving for channel edit.
						act.setSurfaceNullToTunerService();
						final Intent intent = new Intent(getActivity(), ChannelSettingChannelEditActivity.class);
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						act.waitChangeScreen(intent);
						}
						break;
					case 2: {
						// Channel save gets the current channel id and navigation is shown first.
						act.setSurfaceNullToTunerService();
						final String chId = LTStationChannelManager.getInstance().getCurrentChannelData().getChannelId();

						final Intent intent = new Intent(getActivity(), ChannelSaveActivity.class);
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						intent.putExtra("channelID", chId);
						act.showNaviLandscape();
						startActivity(intent);
						}
						break;
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}

		@Override
		public void onClick(final DialogInterface dialog, final int position) {
			dismiss();
		}
	}

	/**
	 * 
	 * 番組一覧/G-GUIDE選択ダイアログ
	 */
	public static final class ProgramListDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			// Two fixed rows: the program list and the external guide link.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, createList());
			final ListView listView = new ListView(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.label_epg)
			.setView(listView)
			.create();
		}

		private List<String> createList() {
			final List<String> list = new ArrayList<String>();
			list.add(getResources().getString(R.string.label_program_list));
			list.add(getResources().getString(R.string.label_gguide_link));
			return list;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// 0 opens the program list activity, 1 the external guide.
				switch (position) {
					case 0:
						act.startProgramListActivity();
						break;
					case 1:
						// A URL reload is enabled for when the user comes back from the external
						// guide.
						act.launchProgramApplication();

						// G-GUIDEアプリ起動⇒終了時はアプリのリロードを可能とする
						BaseWebViewClient.getInstance().enableReloadUrl(true);

						break;
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 動画選択ダイアログ
	 */
	public static final class SelectVideoDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			// Needs the LTScreenActivity host; otherwise createDialog returns null.
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final String[] selects = getResources().getStringArray(R.array.array_select_video);
				final List<String> entries = new ArrayList<String>();
				// Shows as many entries as there are video components, so the string array must
				// have at least that many items.
				for (int i = 0; i < act.getVideoComponentNum(); i++) {
					entries.add(selects[i]);
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, entries);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				// The current component index, or -1, is checked and scrolled to.
				listView.setItemChecked(act.getVideoOutputSetting(), true);
				listView.setSelection(act.getVideoOutputSetting());
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_video)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// The helper is called only when the choice differs from the current index.
				if (act.getVideoOutputSetting() != position) {
					act.setVideoOutputSetting(position);
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 字幕選択ダイアログ
	 */
	public static final class SelectCaptionDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			// The saved caption setting is the row to check.
			final int captionSettingIdx  = LTSharedPreferences.getInstance().getCaptionSetting(getActivity());
			final String[] entries = getResources().getStringArray(R.array.array_select_caption);

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final List<Boolean> validatableVector = new ArrayList<Boolean>();
				// Every row gets the same enabled flag: false while BML drives subtitles.
				for (int validatableCharacterIdx = 0; validatableCharacterIdx < entries.length; validatableCharacterIdx++) {
					validatableVector.add(act.getEnableSelectSubtitle());
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ValidatableArrayAdapter adapter = new ValidatableArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, entries, validatableVector);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setItemChecked(captionSettingIdx, true);
				listView.setSelection(captionSettingIdx);
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_caption)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			// A non-LTScreenActivity host gives a null dialog.
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The choice is saved before the host is checked, so it persists even if the rest is
			// skipped.
			LTSharedPreferences.getInstance().setCaptionSetting(getActivity(), position);

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// Caption views move on or off screen for the new setting before the split bar is
				// reset.
				act.updateOnesegCaptionView();
				act.updateFullsegCaptionView();
				// 字幕の表示・停止に伴いスライドバーの位置を変更する
				if (!act.mIsWebViewFull && act.baseLayout_ != null) {
					final SplitBar bar = (SplitBar)act.baseLayout_.findViewById(R.id.slidbar);
					if (bar != null) {
						bar.resetPosition();
					} else {
						Logger.w("slidBar is null.");
					}
				}
				// The setting is sent to the service, which also clears the BML-subtitle flag.
				act.setSubtitleOutput();
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 音声２ヶ国語ダイアログ
	 */
	public static final class SelectAudioBilingualDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

		private String[] mItems = null;

		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			// The saved bilingual setting is the row to check.
			final int audioBilingualSettingIdx  = LTSharedPreferences.getInstance().getAudioBilingualSetting(getActivity());

			// Kept so onItemClick can map a row back to its label.
			mItems = getResources().getStringArray(R.array.array_select_audio_bilingual);

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final List<Boolean> validatableVector = new ArrayList<Boolean>();
				// Every row is disabled together while BML drives audio multiplex.
				for (int validatableCharacterIdx = 0; validatableCharacterIdx < mItems.length; validatableCharacterIdx++) {
					validatableVector.add(act.getEnableSelectAudioMultiplex());
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ValidatableArrayAdapter adapter = new ValidatableArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, mItems, validatableVector);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setItemChecked(audioBilingualSettingIdx, true);
				listView.setSelection(audioBilingualSettingIdx);
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_audio_bilingual)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The choice is saved even if mItems turns out to be null.
			LTSharedPreferences.getInstance().setAudioBilingualSetting(getActivity(), position);

			if (null == mItems) {
				Logger.w("mItems is null.");
				return;
			}

			final String selectedOutputstring = mItems[position];
			final String mainString = getString(R.string.label_select_audio_bilingual_main);
			final String subString = getString(R.string.label_select_audio_bilingual_sub);

			// Mapped by label text: the main label gives MAIN, the sub label SUB, anything else
			// DUAL.
			final jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType selectedOutput = (mainString.equals(selectedOutputstring)) ?
					jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType.MAIN :
						(subString.equals(selectedOutputstring)) ?
						jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType.SUB :
							jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType.DUAL;

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// Sent straight to the service, so mIsBmlAudioMultiplexInUse is left as it was.
				TunerServiceMessage.sendSetAudioMultiplex(act, selectedOutput);
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 音声選択ダイアログ
	 */
	public static final class SelectAudioDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final String[] selects = getResources().getStringArray(R.array.array_select_audio);
				final List<String> entries = new ArrayList<String>();
				// One entry per audio component, taken from the select-audio array.
				for (int i = 0; i < act.getAudioComponentNum(); i++) {
					entries.add(selects[i]);
				}

				// With audio selection allowed the adapter gets null; otherwise every row is
				// marked false.
				List<Boolean> validatable = null;
				if (!act.getEnableSelectAudio()) {
					validatable = new ArrayList<Boolean>();
					for (int i = 0; i < act.getAudioComponentNum(); i++) {
						validatable.add(false);
					}
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ValidatableArrayAdapter adapter = new ValidatableArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, entries, validatable);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				// The current component index, or -1, is checked and scrolled to.
				listView.setItemChecked(act.getAudioOutputSetting(), true);
				listView.setSelection(act.getAudioOutputSetting());
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_audio)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// The helper is called only when the choice differs.
				if (act.getAudioOutputSetting() != position) {
					act.setAudioOutputSetting(position);
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 動画・音声・字幕設定ダイアログ
	 */
	public static final class AudioCaptionDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			final ListView listView = new ListView(getActivity());
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, createList()));
			listView.setOnItemClickListener(this);
			// Target type 1 uses the audio-and-caption title, matching the menu retitle in
			// onCreateOptionsMenu.
			final int targetType = AppGeneralSetting.getInstance().getTargetType();
			return new AlertDialog.Builder(getActivity())
			.setTitle((targetType == 1) ? R.string.label_audio_caption_setting : R.string.label_video_audio_caption_setting)
			.setView(listView)
			.setNegativeButton(R.string.label_general_cancel, this)
			.create();
		}

		/**
		 * The video row appears only with more than one video component, the audio row with more
		 * than one audio component; bilingual and caption rows always appear.
		 */
		private List<String> createList() {
			final List<String> list = new ArrayList<String>();
			final String[] listNames = getResources().getStringArray(R.array.array_video_audio_caption_setting);
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				if (act.getVideoComponentNum() > 1) {
					list.add(listNames[0]);
				}
				if (act.getAudioComponentNum() > 1) {
					list.add(listNames[1]);
				}
				list.add(listNames[2]);
				list.add(listNames[3]);
				return list;
			} else {
				Logger.e("Casting activity is failed");
			}
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Matching by name is needed because the video and audio rows may be absent and shift
			// positions.
			final String[] listNames = getResources().getStringArray(R.array.array_video_audio_caption_setting);
			final String selectedName = (String)parent.getItemAtPosition(position);
			if (selectedName.equals(listNames[0])) {
				new SelectVideoDialog().show(getFragmentManager(), "StationTV");
			} else if (selectedName.equals(listNames[1])) {
				new SelectAudioDialog().show(getFragmentManager(), "StationTV");
			} else if (selectedName.equals(listNames[2])) {
				new SelectAudioBilingualDialog().show(getFragmentManager(), "StationTV");
			} else if (selectedName.equals(listNames[3])) {
				new SelectCaptionDialog().show(getFragmentManager(), "StationTV");
			}
			dismiss();
		}
	}
}
