/*
 * Runs the playback screen and keeps the tuner service's drawing targets in step with the
 * on-screen layout. The screen has four stacked surface views (video, caption, text-super and
 * full-seg BML), a controller overlay and a split bar. These are sized for the current
 * orientation, scale and WebView mode, and each plane is reported to the service through
 * TunerServiceMessage as a surface plus rectangles. Lifecycle callbacks go through resume, pause,
 * stop and exitPlayActivity, which call finalizePreview and clear each output position. Per-plane
 * flags record what the service already holds, so a repeat call sends only the surface hash. A
 * configuration change first sends null surfaces for the overlays and waits up to 3 s on a
 * CountDownLatch, which downSyncEvent releases, before laying out again. Nested dialog fragments
 * read and write audio, caption and bilingual settings through an LTPlayActivity host.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionInfo;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionLayout;
import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.WebViewSizeChangeEvent;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.ThemeOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentSdProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTFontManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSdProgramData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * 再生画面表示Activityクラスです.
 */
public class PlayActivity extends BaseActivity  implements View.OnClickListener,
                                                           PopupMenu.OnMenuItemClickListener,
                                                           View.OnSystemUiVisibilityChangeListener,
                                                           DirectVideoView.DirectVideoViewInterface,
                                                           HandleManager,
                                                           ChangeScreenListener {
    /** チェックするサーフェス設定のタイムアウト時間(ミリ秒). */
    private static final long CHECK_SURFACE_NULL_SETTING_TIMEOUT = 3000L;

    /** width = match_parent, height = matc_parent.の LinearLayout.LayoutParamsです. */
    public static final LinearLayout.LayoutParams PARAM_MP_MP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

    /** width = wrap_content, height = wrap_content.の LinearLayout.LayoutParamsです. */
    public static final LinearLayout.LayoutParams PARAM_WC_WC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /** width = wrap_content, height = match_parent.の LinearLayout.LayoutParamsです. */
    public static final LinearLayout.LayoutParams PARAM_WC_MP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

    /** width = 0, height = matc_parent.の LinearLayout.LayoutParamsです. */
    public static final LinearLayout.LayoutParams PARAM_0_MP = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT);

    /** width = matc_parent, height = wrap_content.の LinearLayout.LayoutParamsです. */
    public static final LinearLayout.LayoutParams PARAM_MP_WC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /** セグメントタイプ(0:ワンセグ 1:フルセグ). */
    protected static int mSegmentType = 0;
    /**
     * Static like mSegmentType, so one value is shared by every instance and can be read through
     * getmContentType without an instance.
     */
    protected static int mContentType = 0;
    protected int mStorageType;
    protected int mProgramNo;

    /**
     * セグメントタイプを取得します.
     *
     * @return mSegmentType セグメントタイプ
     */
    public static int getmSegmentType() {
        // Besides 0 and 1 this can return -1: updateCaptionView stores the result of
        // getSegmentType before it checks for -1. Comparisons written as "== 0" then treat -1 like
        // full-seg, and those written as "!= 1" treat it like one-seg.
        return mSegmentType;
    }

    /**
     * コンテントタイプを取得します.
     *
     * @return mContentType コンテントタイプ
     */
    public static int getmContentType() {
        return mContentType;
    }

    /** 画面ルートレイアウトです. */
    public LinearLayout baseLayout_;

    /** 本番ビデオ再生サーフェスビュー. */
    protected PlayDirectVideoView screenSurfaceView_;
    /** 字幕再生サーフェスビュー. */
    protected PlayDirectVideoView captionSurfaceView_;
    /** テキストスーパー再生サーフェスビュー. */
    protected PlayDirectVideoView textsuperSurfaceView_;

    /** フルセグBML再生サーフェスビュー. */
    protected PlayDirectVideoView fullsegBmlSurfaceView_;

    /** WebViewが全画面表示中の場合にtrueとなります. */
    protected boolean mIsWebViewFull;

    /** 電話状態のリスナーです. */
    private PhoneStateListener mPhoneStateListener;

    /**
     * Fetched again on every onResume. It is kept in a field so onResume and onDestroy can
     * unregister mPhoneStateListener with LISTEN_NONE.
     */
    protected TelephonyManager mTelephonyManager;

    /** 画面コントローラーのルートレイアウトです. */
    protected FrameLayout screenCtrlRootLayout_;

    /**
     * Actionbarのメニューです.
     */
    public Menu actionBarMenu_;

    /**
     * init runs at the start of onCreate, before any setTheme call. clear runs at the end of each
     * onResume that reaches the layout steps.
     */
    private ThemeOrientationManager mThemeOrientationManager = new ThemeOrientationManager();

    /** フルセグ字幕のON/OFF. */
    protected boolean fullsegCaptionSurfaceViewFlag_ = true;

    /** テキストスーパーのON/OFF. */
    protected boolean textsuperSurfaceViewFlag_ = true;

    /** 音声/映像コンポーネントの管理. */
    protected ComponentHelper mComponentHelper = new ComponentHelper(getClass(), true);

    /**
     * Each of these three flags is true while the service holds a real surface for its plane.
     * While a flag is set, the matching set...OutputPosition call replaces the Surface with its
     * hash, so the service is not handed the same surface twice. finalizePreview and
     * reservedWatchCalledAndForcedScreenTransition reset them to false, so the next call sends the
     * full surface again.
     */
    protected boolean flagVideoOutputPosition = false;
    protected boolean flagCaptonOutputPosition = false;
    protected boolean flagTextSuperOutputPosition = false;

    /** 全画面フルセグBML表示状態 - */
    public boolean isShowingFullbmlControl = false;

    /** フィニッシュまでの待ちタイマー. */
    private CountDownTimer finishTimer = null;

    /** ナビゲーションバーのタイマー. */
    private CountDownTimer navigationBarTimer = null;

    /**
     * Tracks the split-bar BML plane the same way the flags above track theirs.
     * setBMLOutputPositionPlay reads it to skip a repeated "on" request, and both finalizePreview
     * and setBMLOutputPositionOff clear it.
     */
    protected boolean isBmlOutputPositionOn = false;

    /**
     * Same role for the full-seg BML plane drawn into fullsegBmlSurfaceView_. waitSurfaceSetNULL
     * also reads it to decide whether to wait for that surface.
     */
    protected boolean isFullsegBmlOutputPositionOn = false;

    /** 画面遷移時にストリーム停止しない状態. */
    protected boolean isScreenTransitionWithoutStreamStop_ = false;

    /**
     * 画面遷移されたがストリーム停止していないPlayActivityの状態.
     */
    protected boolean isPlayActivityOnScreen_ = false;

    /**
     * ディスプレイの実サイズです.
     */
    private Point mDisplaySize = new Point();

    /** ウィンドウのフォーカス状態を保持する. */
    private boolean hasFocus_ = true;

    /** ストリーム停止中の状態. */
    protected boolean mIsStoppping = false;

    /** initializePreviewが呼び出されるとtrueになります. */
    protected boolean mIsInializeCalled = false;

    /**
     * プレビューの初期化が完了している場合にtrueになります.
     */
    protected boolean mIsInitialize = false;

    /** スクリーンの向き. 前回の向き */
    private int mScreenOrientation = 4;

    /** 音声の変更が可能な場合にtrueとなります. 連続して音声切替できるのを防ぎます. */
    private boolean mIsEnableSelectAudio = true;

    /** BMLが2か国語多重を設定中の場合にtrueとなります. */
    private boolean mIsBmlAudioMultiplexInUse = false;

    /** BMLが字幕を設定中の場合にtrueとなります. */
    private boolean mIsBmlSubtitleInUse = false;

    /** コントローラーの非表示タイマーがキャンセルされた状態. */
    protected boolean mIsControllerHideTimerCanceled = false;

    /**
     * Result carried with the last countdown of mSyncEvent. waitSyncEvent sets it to false before
     * waiting, and downSyncEvent writes it only on the final countdown.
     */
    private AtomicReference<Boolean> mSyncResult = new AtomicReference<Boolean>();

    /**
     * Latch awaited by waitSyncEvent and counted down by downSyncEvent. It is null until the first
     * resetSyncEvent, and waitSyncEvent then returns false at once. A latch already at zero lets
     * the next wait pass straight away, so resetSyncEvent must run before each request whose reply
     * is awaited.
     */
    private AtomicReference<CountDownLatch> mSyncEvent = new AtomicReference<CountDownLatch>();

    /** SDアンマウントによる終了処理中の場合にtrueとなります. */
    protected boolean mFinishProcessBySdUnmount = false;

    /** オフタイマーによる終了イベントのハンドラです. */
    private final EventBase.IEventHandler<Void> mActivityOffTimerEventHandler = new EventBase.IEventHandler<Void>() {
        // Runs on the UI thread because onCreate subscribes it with ThreadOption.UI_THREAD.
        @Override
        public final void handle(final Void arg) {
            // The toast flag is set before finish(true) starts the disconnect and the delayed
            // finish event.
            AppUtility.setToastCanceledWhenFinishApp(false);
            PlayActivity.this.finish(true);
        }
    };

    /** WebViewサイズ変更イベントのハンドラです. */
    private final EventBase.IEventHandler<Integer> mWebViewSizeChangeEvent = new EventBase.IEventHandler<Integer>() {
        // Moves the controller and split bar for the new WebView size first, then repositions
        // every surface view. updateAllSurfaceView reads mIsWebViewFull, which changeWebViewSize
        // has just set.
        @Override
        public final void handle(final Integer size) {
            PlayActivity.this.changeWebViewSize(size);
            PlayActivity.this.updateAllSurfaceView();
        }
    };

    /** finishが呼び出された場合にtrueとなります. */
    protected boolean mIsFinishedPlayActivity = false;

    /**
     * The theme and the window feature must be in place before views are created, so they are
     * applied here before super.onCreate. With immersive mode supported, the KitKat theme is
     * always used. Otherwise the landscape theme is chosen, using the locked orientation when
     * ScreenOrientationManager reports a lock and the current configuration when it does not.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must precede the setTheme calls below; onResume later calls clear on the same manager.
        mThemeOrientationManager.init(this);
        if (!Param.isSupportedImmersiveMode()) {
            // set fullscreen
            if(Param.isLandscape(this)){
                // Lets the window extend past the screen decorations in landscape on devices
                // without immersive mode; changeLayout adds the same flags on later layout passes.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }

            if (ScreenOrientationManager.getInstance().isLockedOrientation()) {
                if (ScreenOrientationManager.getInstance().isLandscape(this)) {
                    // set theme
                    setTheme(getLandscapeTheme());
                    Logger.v("setTheme land");
                }
            } else {
                if (Param.isLandscape(this)) {
                    // set theme
                    setTheme(getLandscapeTheme());
                    Logger.v("setTheme land");
                }
            }
        } else {    // KitKat or newer
            setTheme(R.style.AppTvThemeLandKitKat);
            Logger.v("setTheme KitKat");
        }

        // アクションバーをオーバーレイ表示する
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // Runs after requestFeature, because Android requires window features to be requested
        // before content is set.
        super.onCreate(savedInstanceState);

        // アプリ再起動中の場合は、即時終了する
        if(App.getInstance().isRestarting()) return;

        // 録画番組情報のリストを取得
        LTCurrentSdProgramManager.getInstance().setRecordProgramData(getApplicationContext());
        // The recorded-program list is read once per activity. getProgramNo, getStorageType,
        // getSegmentType and getContentType all index this cached list, so programs recorded later
        // are not seen until the activity is created again.
        mRecordList = LTCurrentSdProgramManager.getInstance().getRecordProgramData();

        // Both handlers are registered only when the app is not restarting, because of the early
        // return above. onDestroy unsubscribes them whether or not they were registered.
        EventAggregator.getEvent(new ActivityOffTimerEvent[0]).subscribe(mActivityOffTimerEventHandler,
                EventBase.ThreadOption.UI_THREAD);
        EventAggregator.getEvent(new WebViewSizeChangeEvent[0]).subscribe(mWebViewSizeChangeEvent,
                EventBase.ThreadOption.UI_THREAD);

        // actionbar
        initActionBar();

        mIsWebViewFull = false;
        // The base class method is called after the action bar is set up and before any layout is
        // inflated.
        disableScreenCapture();

        // PARAM_0_MP is a shared static instance, so setting its weight here affects every view in
        // the program that uses it.
        PARAM_0_MP.weight = 1;
        isBmlOutputPositionOn = false;
        isFullsegBmlOutputPositionOn = false;
        // Replaces the initial value 4 with the real orientation. onConfigurationChanged then
        // treats only a real change as a new orientation and turns subtitles off only then.
        mScreenOrientation = getResources().getConfiguration().orientation;

        mFinishProcessBySdUnmount = false;
    }

    @Override
    protected void onStart() {
        Logger.d("in");
        super.onStart();

        // アプリ再起動中の場合は、即時終了する
        if(App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        // When finishing because of an SD unmount, onStart, onResume and onStop skip their work,
        // just as they do during an app restart.
        if(mFinishProcessBySdUnmount) {
            Logger.d("out: sd unmount");
            return;
        }

        Logger.d("out");
    }

    @Override
    protected void onResume() {
        Logger.d("in");
        super.onResume();

        // アプリ再起動中の場合は、即時終了する
        if(App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        if(mFinishProcessBySdUnmount) {
            Logger.d("out: sd unmount");
            return;
        }

        // コントロラーパネルの有効化
        setEnabledController(true);
        // 電話状態の受信
        mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Any listener left from an earlier resume is unregistered before a new one is created, so
        // repeated resumes do not stack call-state listeners.
        if(mTelephonyManager != null && mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Ringing disables the controller and turns audio off. Idle turns both back on and
        // requests audio focus again unless AudioOutputManager reports focus as lost. Both
        // branches pass 8 as the second argument of enableAudio, so the idle call pairs with the
        // ringing call. Other states are only logged.
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:   // 着信
                    // コントロラーパネルの無効化
                    setEnabledController(false);
                    Logger.i("PhoneStateListener#onCallStateChanged callback. state=CALL_STATE_RINGING");
                    AudioOutputManager.getInstance().enableAudio(false, 8);
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.i("PhoneStateListener#onCallStateChanged callback. state=CALL_STATE_IDLE");
                    // コントロラーパネルの有効化
                    setEnabledController(true);
                    if(!AudioOutputManager.getInstance().isAudioFocusLossed()) {
                        // オーディオフォーカスのリクエスト処理
                        AudioOutputManager.getInstance().enableAudioFocus(1000L, 10000L);
                    }
                    AudioOutputManager.getInstance().enableAudio(true, 8);
                    break;

                default:
                    Logger.i("PhoneStateListener#onCallStateChanged callback. state="+state);
                    break;
                }
            }
        };
        // Registration happens only when the system service exists; otherwise phone calls leave
        // playback untouched.
        if(mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            Logger.w("mTelephonyManager is null.");
        }

        // Before initLayout has run, screenCtrlRootLayout_ is null and updateCtrlLayout returns at
        // once.
        updateCtrlLayout();

        // The flag is cleared before reLoadUrl, so the reload happens once per request rather than
        // on every resume.
        if(BaseWebViewClient.getInstance().getEnableReloadUrl()){
            BaseWebViewClient.getInstance().enableReloadUrl(false);
            reLoadUrl();
        }

        // Passes false so that, once the preview is initialized, caption and text-super output
        // positions are sent along with the video.
        changeLayout(false);

        // isPlayActivityOnScreen_ is set by resume and cleared by exitPlayActivity. This keeps a
        // second resume from running while the screen is already active.
        if(!isPlayActivityOnScreen_) {
            resume();
        }
        mThemeOrientationManager.clear();

        Logger.d("out");
    }

    @Override
    protected void onPause() {
        Logger.d("in");
        super.onPause();
        // アプリ再起動中の場合は、即時終了する
        if(App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        // finish has already run exitPlayActivity, so pausing again is skipped.
        if(mIsFinishedPlayActivity) {
            return;
        }

        hideActionBar();

        LTScreenControllerKeyView screenTapView = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);

        // The gesture color keys are hidden only when full-seg BML is enabled. The controller
        // itself is hidden for any configuration.
        if(AppGeneralSetting.getInstance().getEnableFullsegBml() && screenTapView != null) {
            // ジェスチャーコントローラーのカラーキー表示を破棄する。
            screenTapView.hideGestureColorKeyView();
        }
        if(screenTapView != null) {
            // Cleared together with hide(), so onWindowFocusChanged does not restart a hide timer
            // for a controller that is already hidden.
            mIsControllerHideTimerCanceled = false;
            screenTapView.hide();
        }

        // With the keep-stream flag set, the stream keeps running across this pause.
        // exitPlayActivity clears the flag the next time it runs, so it covers one transition.
        if(!isScreenTransitionWithoutStreamStop_) {
            // ストリームを停止しない画面遷移でなければストリームを停止する。
            pause(false);
        }

        Logger.d("out");
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled so that their onFinish callbacks cannot touch the root view
        // after destruction. If the activity is destroyed within 1.5 s of finish(boolean), no
        // ActivityFinishEvent is published from here.
        super.onDestroy();

        Logger.i("PlayActivity#onDestroy");
        if(navigationBarTimer != null) {
            navigationBarTimer.cancel();
            navigationBarTimer = null;
        }

        if(finishTimer != null) {
            finishTimer.cancel();
            finishTimer = null;
        }
        // The split bar and the controller are destroyed only when initLayout inflated the root
        // layout.
        if(baseLayout_ != null) {
            SplitBar slidBar = (SplitBar)baseLayout_.findViewById(R.id.slidbar);

            if (slidBar != null) {
                slidBar.destroy();

            }

            // コントローラーのオブジェクトを破棄します.
            ScreenControllerKeyView screenKeyView = getScreenController(baseLayout_);
            if (screenKeyView != null) {
                screenKeyView.destroy();
            }
        }
        // Unsubscribing uses the same handler instances that onCreate subscribed.
        EventAggregator.getEvent(new ActivityOffTimerEvent[0]).unsubscribe(mActivityOffTimerEventHandler);
        EventAggregator.getEvent(new WebViewSizeChangeEvent[0]).unsubscribe(mWebViewSizeChangeEvent);
        // Stops call-state callbacks that would otherwise keep calling setEnabledController and
        // AudioOutputManager.
        if(mTelephonyManager != null) {
            if(mPhoneStateListener != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * type 1 sets BML_UPDATING and type 0 sets BML_UPDATE_OK; any other type leaves the state
     * unchanged. The split bar then refreshes with 1 for one-seg and 0 for every other segment
     * value, including -1.
     */
    @Override
    public void setBmlUpdating(final Activity activity, final LinearLayout layout, final int type) {
        LTSplitBar slidBar = getLTSplitBar(layout);
        if (slidBar == null) {
            Logger.w("slidBar null.");
            return;
        }

        if(type == 1) {
            State.setBmlState(State.BML_UPDATING);
        } else if(type == 0){
            State.setBmlState(State.BML_UPDATE_OK);
        }

        if(mSegmentType == 0) {
            slidBar.updateBmlView(1);
        } else {
            slidBar.updateBmlView(0);
        }
    }

    /**
     * 再生アクティビティの停止処理を行います.
     *
     * @param isFinish  アクティビティ終了時に使用される処理の場合、true
     */
    protected void exitPlayActivity(final boolean isFinish) {
        // Picks one of three stop paths. If the activity is on screen, it finalizes the preview,
        // clears all five output positions and disables seeking. If it is finishing, it finalizes
        // and clears outputs only when no other screen activity exists. Otherwise it finalizes
        // only if initializePreview ran since the last finalize. Every path then clears the
        // keep-stream flag, resets scaling without relayout, and resets the full-seg screen rect.
        Logger.d("PlayActivity exitPlayActivity():" + isPlayActivityOnScreen_);
        if(isPlayActivityOnScreen_) {
            // 画面遷移された時ビデオプレビュー停止処理.
            finalizePreview();
            // Video is cleared with force set, so the off message is sent even if
            // flagVideoOutputPosition is already false.
            setVideoOutputPosition(false, true);
            setSubtitleOutputPosition(false);
            setTextsuperOutputPosition(false);
            setBMLOutputPositionPlay(false);
            setFullsegBMLOutputPositionPlay(false);
            isPlayActivityOnScreen_ = false;

            LTScreenControllerKeyView screenKeyView = getScreenController(baseLayout_);
            if(screenKeyView != null) {
                screenKeyView.enableSeekBar(false);
            }

        } else if(isFinish) {
            // ビデオプレビュー停止処理.
            finalizePreview();

            // 他の画面Activityが存在しない場合のみサーフェスを解除する.
            if(!AppUtility.isExistsScreenActivity()) {
                // Reached only when AppUtility finds no other screen activity; otherwise the
                // service's output positions are left unchanged.
                Logger.d("PlayActivity exitPlayActivity() setSurface null");
                setVideoOutputPosition(false, true);
                setSubtitleOutputPosition(false);
                setTextsuperOutputPosition(false);
                setBMLOutputPositionPlay(false);
                setFullsegBMLOutputPositionPlay(false);
            }

        } else {

            // finalizePreview clears mIsInializeCalled, so this branch finalizes at most once for
            // each initializePreview call.
            if(mIsInializeCalled) {
                Logger.d("initializePreview is called, so call finalizePreview");
                finalizePreview();
            }
        }
        // Runs on every path, so the keep-stream flag never outlives a single exit.
        isScreenTransitionWithoutStreamStop_ = false;
        // ScaleManagerのリセットをします。
        resetScale(false);
        Param.resetFullsegScreenRect();
    }

    /**
     * After finish, screen-change requests are dropped so that no new screen starts from a
     * finishing activity.
     */
    @Override
    public void waitChangeScreen(Intent intent) {
        if (!mIsFinishedPlayActivity) {
            super.waitChangeScreen(intent);
        }
    }

    @Override
    public void waitChangeScreen(Intent intent, int reqId) {
        if (!mIsFinishedPlayActivity) {
            super.waitChangeScreen(intent, reqId);
        }
    }

    /**
     * Idempotent: the flag is set before any other step, so a second call returns at once.
     * onPause, onStop, stop, pause, changeLayout and onChangeScreenListener also return early from
     * then on.
     */
    @Override
    public void finish() {
        if(mIsFinishedPlayActivity) {
            return;
        }
        mIsFinishedPlayActivity = true;
        // With mKeyDisable set, dispatchKeyEvent consumes every key, so the back key cannot call
        // finish again while shutdown runs.
        mKeyDisable = true;
        isFinalizePreview = false;
        // 画面遷移される際のストリーム停止処理.
        exitPlayActivity(true);
        // Calls Activity.finish through super, bypassing this override and its guard.
        forceFinish();
    }

    /** 予約視聴開始時の当Activity強制終了時の処理を行います. */
    @Override
    protected void reservedWatchCalledAndForcedScreenTransition() {
        // Turns every plane off before a forced transition. Video is sent twice, with the fourth
        // argument true and then false. Captions are sent for types 0 and 1, then text-super and
        // full-seg BML. If the split bar is missing, the method returns before the split-bar BML
        // message and the streaming stop are sent.
        super.reservedWatchCalledAndForcedScreenTransition();

        // 表示面のイメージを終了します.
        TunerServiceMessage.sendSetVideoOutputPosition(this, createVideoOutInfo(false), true, true);
        TunerServiceMessage.sendSetVideoOutputPosition(this, createVideoOutInfo(false), false, true);
        flagVideoOutputPosition = false;

        flagCaptonOutputPosition = false;
        TunerServiceMessage.sendSetSubtitleOutputPosition(this, 0, createCaptionInfo(false, true), true);
        TunerServiceMessage.sendSetSubtitleOutputPosition(this, 1, createCaptionInfo(false, true), true);

        flagTextSuperOutputPosition = false;
        TunerServiceMessage.sendSetTextsuperOutputPosition(this, createTextsuperInfo(false), true);

        isFullsegBmlOutputPositionOn = false;
        TunerServiceMessage.sendSetFullsegBMLOutputPosition(this, createFullsegBmlInfo(false), true);

        LTSplitBar slidBar = getLTSplitBar(baseLayout_);
        if(slidBar == null) {
            Logger.w("slidBar is null.");
            return;
        }
        // slid bar view.
        isBmlOutputPositionOn = false;
        // A null info from the split bar means no BML message is sent for that plane.
        VideoOutputInfo bmlOutputInfo = slidBar.createBMLVideoOutInfo(false);
        if (bmlOutputInfo != null) {
            Logger.d("setBMLOutputPositionPlay");
            TunerServiceMessage.sendSetBMLOutputPosition(this, bmlOutputInfo, true);
        }
        // ストリーミング停止処理を行う.
        TunerServiceMessage.sendStopSreaming(this, true);
    }

    /**
     * 強制的にfinishさせます.
     */
    public void forceFinish() {
        // Used by finish() once its cleanup has run.
        super.finish();
    }

    /**
     * アクティビティの終了処理を行います.
     *
     * @param isDisconnectForFinsih 終了時の切断フラグ
     */
    public void finish(final boolean isDisconnectForFinsih) {
        // Unlike finish(), this does not set mIsFinishedPlayActivity or call Activity.finish. It
        // asks the service to prepare, stops the preview, stores the disconnect flag and sends the
        // disconnect. After 1.5 s it publishes ActivityFinishEvent.
        TunerServiceMessage.sendPrepareToFinish(this);
        // ビデオプレビュー停止処理.
        exitPlayActivity(true);
        // Stored before sendDisconnectDeviceProcess so that the stored value is current during the
        // disconnect that follows.
        mIsDisconnectForFinsih = isDisconnectForFinsih;
        sendDisconnectDeviceProcess();

        // 一定時間後に終了イベントを発行する
        finishTimer = new CountDownTimer(1500L, 1500L) {
            @Override
            public void onTick(final long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
            }
        };

        finishTimer.start();

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The steps run in a fixed order. First, caption, split-bar BML, text-super and full-seg
        // BML are set off. Next, if the orientation really changed, subtitles are switched off.
        // Then the service is asked to confirm the null surfaces, and the UI thread blocks until
        // the reply or a 3 s timeout. Only after that is the layout redone. Passing true to
        // changeLayout leaves caption and text-super positions unset; onSurfaceChanged handles
        // types 2 and 3, which are registered in initLayout, and sets them again there.
        super.onConfigurationChanged(newConfig);

        Logger.v("SurfaceNullSetting start");
        setSubtitleOutputPosition(false);
        setBMLOutputPositionPlay(false);
        setTextsuperOutputPosition(false);
        // Forced, so the off message goes out even when isFullsegBmlOutputPositionOn is already
        // false.
        setFullsegBMLOutputPositionPlay(false, true);

        int newOrientation = newConfig.orientation;
        // Screen size changes that keep the orientation do not turn subtitles off.
        if (newOrientation != mScreenOrientation) {
            Logger.d("ScreenOrientation Changed:" + newOrientation);
            mScreenOrientation = newOrientation;
            setSubtitleOutputOff();
        }

        // A count of 1 means the first downSyncEvent releases the wait. The latch is reset before
        // the request is sent, so an early reply cannot count down the old latch.
        resetSyncEvent(1);
        int surfaceType = 0;
        // サーフェス設定チェック
        if(mSegmentType == 0) {
            surfaceType = (Output.SurfaceType.SUBTITLE_ONESEG.getValue()
                            | Output.SurfaceType.BML_ONESEG.getValue());
        } else {
            surfaceType = (Output.SurfaceType.SUBTITLE_FULLSEG.getValue()
                            | Output.SurfaceType.TEXTSUPER_FULLSEG.getValue()
                            | Output.SurfaceType.BML_ONESEG.getValue());
            if(AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                surfaceType |= Output.SurfaceType.BML_FULLSEG.getValue();
                if(ScaleManager.getInstance().isScrolling()) {
                    ScaleManager.getInstance().finishScroll(false);
                }
            }
        }

        TunerServiceMessage.sendCheckSurfaceNullSetting(this, surfaceType);
        // A timeout is only logged; the layout is changed anyway.
        if(!waitSyncEvent(CHECK_SURFACE_NULL_SETTING_TIMEOUT, TimeUnit.MILLISECONDS)) {
            Logger.w("wait SurfaceNull  timeout");
        } else {
            Logger.v("SurfaceNullSetting end");
        }

        changeLayout(true);

        // The split bar is told after the surfaces and controller have been laid out for the new
        // configuration.
        LTSplitBar slidBar = getLTSplitBar(baseLayout_);
        if(slidBar != null) {
            slidBar.onConfigurationChanged();
        }
    }

    /**
     * While mKeyDisable is set, every key is consumed. For the back key, the event is handled only
     * when isBackKeyPressed accepts it. dispatchBackKeyPressed is tried first, and doBackProcess
     * runs only if it returns false. Other keys go to the base class.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if(mKeyDisable) {
            // 無効時はすべて無視
            return true;
        }
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returns false without passing the event to super, so this back event is reported as
            // unhandled.
            if (!isBackKeyPressed(event)) {
                return false;
            }
            if(dispatchBackKeyPressed()) {
                return true;
            }
            doBackProcess();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets result code 2 before finish, so the caller receives it when this activity closes.
     */
    public void doBackProcess() {
        setResult(2);
        finish();
    }

    /**
     * Acts only when focus is newly gained. In landscape it re-enters fullscreen. In portrait it
     * restarts the controller hide timer, but only if the timer was marked cancelled. The flag is
     * then cleared in either case.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // フォーカスを新たに受けたときに全画面にする
        if ( isUpdateFocusOn(hasFocus) ) {

            // ランドスケープの場合はフルスクリーン
            if (Param.isLandscape(this)) {
                setLandscapeFullscreen(baseLayout_);
            } else {
                if(mIsControllerHideTimerCanceled) {
                    // タイマーをキャンセルしている場合に再設定.
                    setControllerHideTimer();
                }
            }
            mIsControllerHideTimerCanceled = false;
        }

        // Saved after the check, so isUpdateFocusOn always compares against the previous focus
        // state.
        hasFocus_ = hasFocus;
        Logger.i("PlayActivity#onWindowFocusChanged");
    }

    /**
     * フォーカスを新たに受けたかを判定する
     *
     * @return  更新する場合にtrue
     */
    private boolean isUpdateFocusOn(final boolean hasFocus) {
        // Returns true only for a gain after a loss. (true, true) gives false, (true, false) gives
        // true, and a loss gives false. hasFocus_ starts as true, so the first focus after launch
        // is not treated as new.
        if ( hasFocus && hasFocus_ ) {
            return false;
        }
        return hasFocus;
    }

    /**
     * Inflates the root, sets it as the content view, and gets or rebuilds the four surface views.
     * It registers the overlay callbacks, then sizes and creates the controller and the split bar.
     * In landscape it ends by entering fullscreen.
     */
    public void initLayout() {
        Param.resetFullsegScreenRect();

        Logger.v("initLayout");
        // Inflated without a parent; setContentView below attaches it.
        baseLayout_ = (LinearLayout)getLayoutInflater().inflate(getRootLayoutId(), null);
        if (baseLayout_ == null) {
            Logger.w("baseLayout_ is null.");
            return;
        }
        if(!AppGeneralSetting.getInstance().getEnableWebBrowser()){
            // web browserが無効な場合はボタンを表示しない
            ImageButton buttonweb = (ImageButton)baseLayout_.findViewById(R.id.buttonweb);
            if(buttonweb != null) {
                buttonweb.setVisibility(View.GONE);
            }
        }
        setContentView(baseLayout_);
        initRootView();

        // Example: a short side of 1080 px gives 1080 * 9 / 16 = 607 px, with integer division
        // dropping the .5.
        View surfaceBlackV = baseLayout_.findViewById(R.id.caption_surface_oneseg_black);
        if (surfaceBlackV != null) {
            // Y軸に物理短辺から16:9の場合の高さを設定する
            surfaceBlackV.setY(Param.getWindowRealShortLength(this) * 9 / 16);
        }

        // The XML surface views are removed and replaced by new ones, added at child indices 0 to
        // 3: video, full-seg BML, text-super, caption. Only the caption view is also set on top of
        // the window, and only text-super is not a media overlay. The black spacer view is removed
        // and not added back.
        if(CustomUtility.isReCreateSurfaceView()) {
            // レイアウトからサーフェスビューを除去し、作り直して追加する
            FrameLayout baseLayout2 = (FrameLayout)baseLayout_.findViewById(R.id.baselayout2);
            if (baseLayout2 == null) {
                Logger.w("baseLayout2 is null.");
                return;
            }
            if (surfaceBlackV != null) {
                baseLayout2.removeView(surfaceBlackV);
            }
            screenSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.screen_surface);
            baseLayout2.removeView(screenSurfaceView_);

            captionSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.jimaku_surface);
            baseLayout2.removeView(captionSurfaceView_);

            textsuperSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.textsuper_surface);
            baseLayout2.removeView(textsuperSurfaceView_);

            fullsegBmlSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.bml_surface_fullseg);
            baseLayout2.removeView(fullsegBmlSurfaceView_);

            // The video view is created but not registered for surface callbacks, in this branch
            // and in the other one. onSurfaceChanged therefore never receives a video type from
            // it.
            screenSurfaceView_ = new PlayDirectVideoView(this);
            baseLayout2.addView(screenSurfaceView_, 0);
            screenSurfaceView_.setZOrderMediaOverlay(true);

            fullsegBmlSurfaceView_ = new PlayDirectVideoView(this);
            baseLayout2.addView(fullsegBmlSurfaceView_, 1);
            fullsegBmlSurfaceView_.setZOrderMediaOverlay(true);

            textsuperSurfaceView_ = new PlayDirectVideoView(this);
            baseLayout2.addView(textsuperSurfaceView_, 2);
            textsuperSurfaceView_.setZOrderMediaOverlay(false);

            captionSurfaceView_ = new PlayDirectVideoView(this);
            baseLayout2.addView(captionSurfaceView_, 3);
            // 字幕サーフェスビューは最前面に設定
            captionSurfaceView_.setZOrderMediaOverlay(true);
            captionSurfaceView_.setZOrderOnTop(true);

            // The types 2, 5 and 3 passed here are the values that onSurfaceChanged switches on to
            // re-send each plane's output position.
            captionSurfaceView_.registerSurfaceCallBack(this, 2);
            fullsegBmlSurfaceView_.registerSurfaceCallBack(this, 5);
            textsuperSurfaceView_.registerSurfaceCallBack(this, 3);

        } else {
            screenSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.screen_surface);
            captionSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.jimaku_surface);
            captionSurfaceView_.registerSurfaceCallBack(this, 2);
            textsuperSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.textsuper_surface);
            textsuperSurfaceView_.registerSurfaceCallBack(this, 3);
            fullsegBmlSurfaceView_ = (PlayDirectVideoView)baseLayout_.findViewById(R.id.bml_surface_fullseg);
            fullsegBmlSurfaceView_.registerSurfaceCallBack(this, 5);
            // On Android 8.0 (API 26) and later, all four XML surface views are made media
            // overlays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                screenSurfaceView_.setZOrderMediaOverlay(true);
                captionSurfaceView_.setZOrderMediaOverlay(true);
                textsuperSurfaceView_.setZOrderMediaOverlay(true);
                fullsegBmlSurfaceView_.setZOrderMediaOverlay(true);
            }
        }

        updateAllSurfaceView();
        // The controller root is first sized to the screen; updateScreenRootControlLayout then
        // recomputes its size and x offset for the orientation and BML mode.
        screenCtrlRootLayout_ = (FrameLayout)baseLayout_.findViewById(R.id.screen_controll_root_framelayout);
        screenCtrlRootLayout_.setLayoutParams
            (new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getScreenHeight(this)));
        updateScreenRootControlLayout();
        ScreenControllerKeyView screenKeyView = (ScreenControllerKeyView)screenCtrlRootLayout_.findViewById(R.id.screen_controller);

        screenKeyView.setChangeScreenListener(this);
        // The controller receives the screen size, the action bar and this activity. The listener
        // set just above routes its screen-type changes to onChangeScreenListener.
        screenKeyView.create(Param.getScreenWidth(this), Param.getScreenHeight(this), getActionBar(), this);
        ((LTScreenControllerKeyView)screenKeyView).resetBgImage();

        // The split bar must be created before moveSplitView moves the WebView and before the
        // controller is linked to it.
        LTSplitBar slibdbar = getLTSplitBar(baseLayout_);
        slibdbar.create(this);

        // WebViewを移動。
        CustomUtility.moveSplitView(baseLayout_);

        screenKeyView.setSplitBar(slibdbar);

        // In landscape the split bar's parent is placed at twice the window width, so it sits
        // fully off screen. Example: a 1920 px wide window puts it at x = 3840.
        if (Param.isLandscape(this)) {
            // 横
            setLandscapeFullscreen(baseLayout_);
            // ActionBar以外のレイアウトの設定
            ((View)slibdbar.getParent()).setX(Param.getWindowWidth(this) * 2);
            // Actionbar
            setGoneActionBarBaseView();

        }
    }

    /**
     * Sizes the controller root and its centred text frame. In portrait they are the screen size
     * with x = 0. In landscape the root takes the real display height and shifts right, and the
     * frame's height drops by the navigation bar. With the full BML control shown, the root is
     * fitted 16:9 into the space left beside the direction pad and above the ten-key. Example: a
     * 2400x1080 display with a 200 px pad and 180 px ten-key gives height 900, width 900 * 16 / 9
     * = 1600, and x shifted by 200.
     */
    public void updateScreenRootControlLayout(){
        // Refreshes the shared mDisplaySize. createFullsegBmlInfo, updateCaptionView and
        // updateTextsuperView also refresh it before use.
        getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);
        int cntrlroot_width = Param.getScreenWidth(this);
        int cntrlroot_height = Param.getScreenHeight(this);
        int cntrlroot_posX  = 0;
        int framelayout_height = Param.getScreenHeight(this);
        if(Param.isLandscape(this) ){
            cntrlroot_height = mDisplaySize.y;
            framelayout_height = Param.getWindowHeight(this) - (int)DisplayHelper.toPx(this, AppGeneralSetting.getInstance().getNavigationBarHeight());
            cntrlroot_posX = Param.getShiftingRightInLandscapeScreen(this);
        }
        if(isShowingFullbmlControl && Param.isLandscape(this) ){
            int direction_width = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
            int available_width = mDisplaySize.x - direction_width;
            cntrlroot_height = mDisplaySize.y - (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
            framelayout_height = available_width * 9 / 16;
            cntrlroot_posX += direction_width;

            cntrlroot_width =  cntrlroot_height * 16 / 9;
            // Caps the 16:9 width at the width left beside the direction pad.
            if( available_width <= cntrlroot_width ){
                cntrlroot_width = available_width;
            }
            Logger.d("cntrlroot_posX = " + cntrlroot_posX);
        }

        // ジェスチャーコントローラーのViewの基準点を右にずらす
        screenCtrlRootLayout_.setX(cntrlroot_posX);
        // A new LayoutParams is built on every call, so earlier sizes do not carry over.
        screenCtrlRootLayout_.setLayoutParams
        (new FrameLayout.LayoutParams(cntrlroot_width, cntrlroot_height));

        // The text frame is optional in the layout; when present, it is centred vertically inside
        // the controller root.
        FrameLayout textframelayout = (FrameLayout)screenCtrlRootLayout_.findViewById(R.id.text_framelayout);
        if(textframelayout != null){
            // Without immersive mode, and in landscape with the BML control shown, the frame is
            // centred in the window height minus the ten-key. Otherwise it is centred in the
            // controller root height.
            if(!Param.isSupportedImmersiveMode() && Param.isLandscape(this) && isShowingFullbmlControl){
                // テンキー分を除いた高さで中央に配置する
                int text_height_y = (Param.getWindowHeight(this) - (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this)) - framelayout_height) / 2;
                textframelayout.setY(text_height_y);
            } else {
                // 中央に配置する
                textframelayout.setY((cntrlroot_height - framelayout_height) / 2);
            }
            textframelayout.setLayoutParams
            (new FrameLayout.LayoutParams(cntrlroot_width, framelayout_height));
        }

    }

    /**
     * 録画番組情報のリストを格納しておく変数。
     */
    private List<LTSdProgramData> mRecordList = null;

    /**
     * 録画リストを取得する
     *
     * @return 録画番組情報のリスト
     */
    protected List<LTSdProgramData> getRecordProgramData() {
        // Returns the list cached in onCreate. It is null until onCreate has run.
        return mRecordList;
    }

    /**
     * 該当リストのProgramNoを取得する。取得できない場合は、-1を返す。
     *
     * @param position プログラムのインデックス
     * @return プログラムナンバー
     */
    protected int getProgramNo(final int position) {
        // Each lookup below returns -1 for a null list or for a position outside 0 to size-1. For
        // example, position 5 in a five-item list gives -1.
        if (getRecordProgramData() == null) {
            return -1;
        }
        int size = getRecordProgramData().size();
        if (position >= 0 && position < size) {
            return getRecordProgramData().get(position).getProgramNo();
        }
        return -1;
    }

    /**
     * 該当リストのストレージタイプを取得する。取得できない場合は、-1を返す。
     *
     * @param position プログラムのインデックス
     * @return ストレージタイプ
     */
    protected int getStorageType(final int position) {
        // Same bounds rule as getProgramNo, reading the storage type.
        if (getRecordProgramData() == null) {
            return -1;
        }
        int size = getRecordProgramData().size();
        if (position >= 0 && position < size) {
            return getRecordProgramData().get(position).getStorageType();
        }
        return -1;
    }

    /**
     * 該当リストのセグメントタイプを取得します.
     *
     * @param position プログラムのインデックス
     * @return セグメントタイプ
     */
    protected int getSegmentType(final int position) {
        // Same bounds rule. The -1 result is what updateCaptionView checks for after it has
        // already stored the value in mSegmentType.
        if (getRecordProgramData() == null) {
            return -1;
        }
        int size = getRecordProgramData().size();
        if (position >= 0 && position < size) {
            return getRecordProgramData().get(position).getSegmentType();
        }
        return -1;
    }

    /**
     * 該当リストのコンテンツタイプを取得します.
     *
     * @param position プログラムのインデックス
     * @return コンテンツータイプ
     */
    protected int getContentType(final int position) {
        // Unlike the other lookups, a null list or an out-of-range position gives 0 here, not -1.
        if (getRecordProgramData() == null) {
            return 0;
        }
        int size = getRecordProgramData().size();
        if (position >= 0 && position < size) {
            return getRecordProgramData().get(position).getContentType();
        }
        return 0;
    }

    /**
     * 録画リストのサイズを取得する。録画リストがない場合は０を返す。
     *
     * @return 録画リストのサイズ
     */
    protected int getRecordProgramSize() {
        // A null list counts as empty, so callers can loop over 0 to size-1 without a null check.
        if (getRecordProgramData() == null) {
            return 0;
        }
        return getRecordProgramData().size();
    }

    /**
     * Resizes and resets the controller key view for the current screen size. Before initLayout
     * has run, there is no root and it only logs.
     */
    private void updateCtrlLayout(){
        View screenTapView = null;
        if(screenCtrlRootLayout_ != null) {
            screenTapView = screenCtrlRootLayout_.findViewById(R.id.screen_controller);
        }

        if (screenTapView == null) {
            Logger.w("screenTapView is null.");
            return;
        }

        screenTapView.setMinimumHeight(Param.getScreenHeight(this));
        ((ScreenControllerKeyView)screenTapView).resetKeyView(Param.getScreenWidth(this), Param.getScreenHeight(this));
        ((LTScreenControllerKeyView)screenTapView).resetBgImage();
    }

    /**
     * 画面の向きに合わせてビューとアクションバーを変更します.
     *
     * @param isSurfaceNullSetting trueの時は字幕とテキストスーパーの出力位置を設定しません
     */
    public void changeLayout(final boolean isSurfaceNullSetting) {
        // Applies the current orientation. It sets window flags and the theme, the home highlight,
        // the controller size and the action bar mode. It shows or hides the BML control menu
        // item, places the split bar and moves every surface view. Once the preview is
        // initialized, it also re-sends output positions. It does nothing after finish.
        Logger.v("in");
        if(mIsFinishedPlayActivity) {
            Logger.v("out: finish");
            return;
        }

        if (Param.isLandscape(this)) {
            if (!Param.isSupportedImmersiveMode()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

                // The theme follows the orientation only when the orientation is not locked.
                if (!ScreenOrientationManager.getInstance().isLockedOrientation()) {
                    // set theme
                    setTheme(getLandscapeTheme());
                    Logger.v("setTheme land");
                }
            }

            // Every landscape layout returns the WebView to half size, which also clears
            // mIsWebViewFull.
            changeWebViewSize(0);

        } else {
            if (!Param.isSupportedImmersiveMode()) {
                // Only NO_LIMITS is cleared here; the onCreate landscape path also added
                // IN_SCREEN.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                if (!ScreenOrientationManager.getInstance().isLockedOrientation()) {
                    // set theme
                    setTheme(R.style.AppTvTheme);
                    Logger.v("setTheme port");
                }
            }

            // Portrait drops any zoom. Passing false resets ScaleManager without a relayout,
            // because updateAllSurfaceView runs further down.
            resetScale(false);
        }

        if (!Param.isSupportedImmersiveMode()) {
            // Homeボタンのタッチ時ハイライトを変更
            ImageView icon = (ImageView)findViewById(android.R.id.home);
            if (icon == null) {
                Logger.w("icon is null.");
            } else {
                View view = (View)icon.getParent();
                if (view == null) {
                    Logger.w("view is null.");
                } else {
                    if (Param.isLandscape(this)) {
                        view.setBackgroundResource(R.drawable.selector_actionbar_key);
                    } else {
                        view.setBackgroundResource(R.color.selector_highlightblue_transparent);
                    }
                }
            }
        }

        // Without a controller root, initLayout has not finished, so everything below is skipped,
        // including the output positions.
        if (screenCtrlRootLayout_ == null) {
            LoggerRTM.e("changeLayout screenCtrlRootLayout_ is null.");
            return;
        }

        updateScreenRootControlLayout();

        ScreenControllerKeyView screenKeyView = (ScreenControllerKeyView) screenCtrlRootLayout_.findViewById(R.id.screen_controller);
        screenKeyView.setMinimumHeight(Param.getScreenHeight(this));
        screenKeyView.resetKeyView(Param.getScreenWidth(this), Param.getScreenHeight(this));
        ((LTScreenControllerKeyView)screenKeyView).resetBgImage();

        if (!Param.isLandscape(this)) {
            // 縦
            setPortraitScreen(baseLayout_);

            // ActionBar以外のレイアウトの設定
            setVisibleActionBarBaseView();
            // The BML control item exists only when full-seg BML is enabled, because
            // onCreateOptionsMenu removes it otherwise. That is why each findItem here is guarded
            // by the same setting.
            if(actionBarMenu_ != null) {
                if(AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                    // 縦画面の場合はBMLコントロールメニューの非表示
                    actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(false);
                }
            }
        } else {
            // 横
            setLandscapeFullscreen(baseLayout_);

            // ActionBar以外のレイアウトの設定
            setGoneActionBarBaseView();
            // In landscape the item is shown only for full-seg (type 1). One-seg leaves it as it
            // was.
            if(actionBarMenu_ != null && mSegmentType == 1) {
                if(AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                    // フルセグかつ横画面の場合はBMLコントロールメニューの表示
                    actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(true);
                }
            }
        }
        LTSplitBar slidBar = getLTSplitBar(baseLayout_);

        if (slidBar != null) {
            // In landscape the split bar's parent is moved to x equal to the real window width,
            // just past the right edge, and its ten-key is cleared. Portrait puts it back at x =
            // 0.
            slidBar.setHarfPosition(false);
            slidBar.switchLayoutVisibility();
            if (Param.isLandscape(this)) {
                Logger.w("splitBar getWindowRealWidth = " + Param.getWindowRealWidth(this));
                ((View)slidBar.getParent()).setX(Param.getWindowRealWidth(this));
                slidBar.clearTenKey();
            } else {
                ((View)slidBar.getParent()).setX(0f);
            }
        } else {
            Logger.w("splitBar is null.");
        }

        updateAllSurfaceView();

        // Before the preview is initialized, no output message is sent. Video is always sent with
        // force; caption and text-super are skipped when the caller is in the surface-null
        // sequence of onConfigurationChanged.
        if (mIsInitialize) {
            setVideoOutputPosition(true, true);
            if(!isSurfaceNullSetting) {
                setSubtitleOutputPosition(true);
                setTextsuperOutputPosition(true);
            }
        } else {
            Logger.d("mIsInitialize is false.");
        }
        Logger.v("out");
    }

    /**
     * Subclasses can override this to inflate a different menu.
     */
    public int getOptionMenuLayoutId() {
        return R.menu.menu_play;
    }

    /**
     * Subclasses can override this to inflate a different root layout in initLayout.
     */
    public int getRootLayoutId() {
        return R.layout.activity_play;
    }

    /**
     * Keeps the menu in actionBarMenu_ for changeLayout. With full-seg BML disabled, both BML
     * items are removed. Otherwise the BML item shows for any segment other than 0, and the BML
     * control item shows only in landscape for segments other than 0.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Logger.i("PlayActivity#onCreateOptionsMenu");
        getMenuInflater().inflate(getOptionMenuLayoutId(), menu);
        actionBarMenu_ = menu;

        if(!AppGeneralSetting.getInstance().getEnableStartMiniTV()) {
            menu.findItem(R.id.dtv_minitv_item).setVisible(false);
        }

        if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            menu.removeItem(R.id.dtv_fullbml_item);
        } else {
            if (mSegmentType == 0) {
                menu.findItem(R.id.dtv_fullbml_item).setVisible(false);
            } else {
                menu.findItem(R.id.dtv_fullbml_item).setVisible(true);
            }
        }

        if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            menu.removeItem(R.id.dtv_fullbml_control_item);
        } else {

            if( Param.isLandscape(this) && mSegmentType != 0 ) {
                // 横画面かつワンセグ以外の時のみ表示
                menu.findItem(R.id.dtv_fullbml_control_item).setVisible(true);
            } else {
                menu.findItem(R.id.dtv_fullbml_control_item).setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns false for every item, leaving menu handling to subclasses.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // デフォルトは処理なし
        return false;
    }

    /**
     * Empty here; subclasses handle clicks.
     */
    @Override
    public void onClick(final View v) {
        // onClickは各アクティビティで定義.
    }

    /**
     * Only screen type 1 has an effect, entering landscape fullscreen. FLAG_FULLSCREEN is added
     * only when the window has focus.
     */
    @Override
    public void onChangeScreenListener(final int screenType) {
        if(mIsFinishedPlayActivity) {
            return;
        }
        Logger.v("onChangeScreenListener screenType:" + screenType);
        Logger.i("onChangeScreenListener screenType[%1$s]", screenType);
        if (screenType == 1) {
            // Landscape
            setLandscapeFullscreenWithFocus(baseLayout_);
        }
    }

    /**
     * Reports every popup menu item as handled, without doing anything.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        return true;
    }

    /**
     * system ui visibilityの変化を受け取ります.
     *
     * @param systemUiVisibility
     */
    @Override
    public void onSystemUiVisibilityChange(final int systemUiVisibility) {
        // Called directly by the listener set in setLandscapeFullscreen and through the RootLayout
        // callback set in initRootView. A value of 0 (SYSTEM_UI_FLAG_VISIBLE) means the system
        // bars came back: fullscreen is cancelled and systemUiVisibility_on is set. Any other
        // value clears that flag. A pending navigation timer is always cancelled.
        Logger.v("in");
        View rootV = findViewById(R.id.baselayout);
        if (rootV == null) {
            Logger.v("out: view == null");
            return;
        }
        if (!(rootV instanceof RootLayout)) {
            Logger.v("out: !(view instanceof RootLayout)");
            return;
        }
        Logger.v("%d -> %d",
                 ((RootLayout)rootV).getSystemUiVisibility(),
                 systemUiVisibility);
        if (systemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            // 全画面表示の解除
            cancelLandscapeFullscreen();
            systemUiVisibility_on = true;
        }else{
            systemUiVisibility_on = false;
        }
        if (navigationBarTimer != null) {
            navigationBarTimer.cancel();
            navigationBarTimer = null;
        }
        Logger.v("out");
    }

    /**
     * Set when the system bars become fully visible. The 300 ms timer in setLandscapeFullscreen
     * reads it to decide whether to hide the navigation bar again.
     */
    private boolean systemUiVisibility_on = false;

    /**
     * Activity全体をfullscreenにします.
     */
    public void setLandscapeFullscreenWithFocus(final View rootV) {
        // Uses the last known focus, so FLAG_FULLSCREEN is not added while the window is
        // unfocused.
        setLandscapeFullscreen(rootV, hasFocus_);
    }

    /**
     * Activity全体をfullscreenにします.
     */
    public void setLandscapeFullscreen(final View rootV) {
        // Assumes focus, so FLAG_FULLSCREEN is added whenever immersive mode is unsupported and no
        // menu is open.
        setLandscapeFullscreen(rootV, true);
    }

    /**
     * Activity全体をfullscreenにします.
     */
    private void setLandscapeFullscreen(final View rootV, final boolean hasFocus) {
        // Does nothing for a null root. While the controller menu is visible, the action bar, the
        // fullscreen flag and the navigation bar are left alone. Otherwise it hides them and,
        // after 300 ms, hides the navigation again if the bars became visible in between. Finally
        // it hides the controller, its hide timer and the volume OSD, and shows the BML landscape
        // control when that mode is on.
        Logger.i("setLandscapeFullscreen");
        if (rootV == null) {
            Logger.w("rootView is null.");
            return;
        }

        LTScreenControllerKeyView tapView = (LTScreenControllerKeyView)rootV.findViewById(R.id.screen_controller);

        boolean isMenuVisible = false;
        if (tapView != null) {
            // メニューが表示中かどうか.
            isMenuVisible = tapView.getMenuVisible();
        }
        Logger.v("Menu visible:" + isMenuVisible);
        // メニューが表示中の場合はアクションバーの非表示を行わない
        if (!isMenuVisible) {
            if (hasFocus && !Param.isSupportedImmersiveMode()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            hideActionBar();
        }

        Logger.v("setLandscapeFullscreen");
        // landscape fullscreen mode
        {
            // In gesture mode without immersive support, no visibility listener is attached and
            // the navigation bar is not changed.
            if(AppGeneralSetting.getInstance().getEnableGestureMode() &&
                    !Param.isSupportedImmersiveMode()) {
                // ジェスチャーモード時はリスナーを設定しない
                Logger.d("fullseg bml control view is visible");
            } else {
                rootV.setOnSystemUiVisibilityChangeListener(this);
            }
            try {
                if(AppGeneralSetting.getInstance().getEnableGestureMode() &&
                        !Param.isSupportedImmersiveMode()) {
                    // ジェスチャーモード時はナビゲーションバーの表示を変更しない
                    Logger.d("fullseg bml control view is visible");
                } else {
                    if (!isMenuVisible) {
                        int visibility = rootV.getSystemUiVisibility();
                        RootLayout.changeSystemUiVisibility(rootV, Param.getHideNavigationViewMode(Param.isLandscape(this), visibility));
                        if (navigationBarTimer != null) {
                            navigationBarTimer.cancel();
                            navigationBarTimer = null;
                        }
                        // Any earlier timer is cancelled first, so only one check is pending.
                        // After 300 ms it hides the navigation again only if systemUiVisibility_on
                        // was set in the meantime.
                        navigationBarTimer = new CountDownTimer(300L, 300L) {
                            @Override
                            public void onTick(final long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                Logger.v("onFinish:" + rootV.getSystemUiVisibility());
                                if(systemUiVisibility_on){//Navigationを表示させた後
                                    int systemUiVisibility = rootV.getSystemUiVisibility();
                                    Logger.v("systemUiVisibility_on:" + systemUiVisibility);
                                    RootLayout.changeSystemUiVisibility(rootV,
                                    Param.getHideNavigationViewMode(Param.isLandscape(PlayActivity.this), systemUiVisibility));
                                }
                            }
                        };
                        navigationBarTimer.start();
                    }
                }
            } catch (Exception e) {
                LoggerRTM.e("TvActivity#setLandscapeFullscreen error : " + e.getMessage());
            }
        }
        if (tapView != null) {
            // コントロールキーの非表示
            tapView.hide();
            tapView.cancelHideTimer();
            tapView.setVisibleVolumeOsd(false);
            // The BML landscape control is shown only with full-seg BML enabled and the control
            // mode active; otherwise its visibility is unchanged.
            if(AppGeneralSetting.getInstance().getEnableFullsegBml() && isShowingFullbmlControl) {
                tapView.setFullsegBmlLandscapeControlVisibility(true);
            }
        } else {
            Logger.w("screenTapView is null.");
        }
    }

    /**
     * setLandscapeFullscreen()の表示設定を解除します.
     */
    public void cancelLandscapeFullscreen() {
        // Clears FLAG_FULLSCREEN without immersive support, shows the action bar and shows the
        // controller. Navigation bar flags are left as they are.
        Logger.v("cancelLandscapeFullscreen");
        if (!Param.isSupportedImmersiveMode()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        showActionBar();

        ScreenControllerKeyView screenKeyView = getScreenController(baseLayout_);
        if (screenKeyView != null) {
            screenKeyView.show();
        } else {
            Logger.w("screenTapView is null.");
        }
    }

    /**
     * Does nothing before initLayout, when baseLayout_ is still null.
     */
    public void showNavi() {
        Logger.v("showNavi");
        if(baseLayout_ != null) {
            int visibility = baseLayout_.getSystemUiVisibility();
            RootLayout.changeSystemUiVisibility(baseLayout_, Param.getShowNavigationViewMode(Param.isLandscape(this), visibility));
        }
    }

    /**
     * 縦用の画面を表示します.
     */
    public void setPortraitScreen(final View rootV) {
        // Leaves fullscreen and shows the action bar if it is hidden. A null root returns after
        // those window steps. Otherwise it removes the fullscreen visibility listener and shows
        // the navigation bar, checking again after 300 ms. It then hides the controller, and with
        // full-seg BML on also hides the landscape control and gesture color keys.
        Logger.i("setPortraitScreen");
        if (!Param.isSupportedImmersiveMode()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if ((getActionBar() != null) && !getActionBar().isShowing()) {
            showActionBar();
        }

        Logger.v("setPortraitScreen");
        if (rootV == null) {
            Logger.w("rootView is null.");
            return;
        }

        // 全画面表示時にセットされたリスナーを解除する.
        rootV.setOnSystemUiVisibilityChangeListener(null);
        // ナビゲーションバーを表示する
        try {
            int visibility = rootV.getSystemUiVisibility();
            RootLayout.changeSystemUiVisibility(rootV, Param.getShowNavigationViewMode(Param.isLandscape(this), visibility));
            if (navigationBarTimer != null) {
                navigationBarTimer.cancel();
                navigationBarTimer = null;
            }
            // After 300 ms, the navigation is shown again if the root is not yet fully visible
            // (value other than 0).
            navigationBarTimer = new CountDownTimer(300L, 300L) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    Logger.i("setPortraitScreen onTick");
                }

                @Override
                public void onFinish() {
                    Logger.i("setPortraitScreen onFinish");
                    int visibility = rootV.getSystemUiVisibility();
                    if(rootV.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE){
                        RootLayout.changeSystemUiVisibility(rootV, Param.getShowNavigationViewMode(Param.isLandscape(PlayActivity.this), visibility));
                    }
                }
            };
            navigationBarTimer.start();
        } catch (Exception e) {
            LoggerRTM.e("TvActivity#setPortraitScreen error : " + e.getMessage());
        }
        // The controller is looked up from baseLayout_, not from the rootV argument.
        LTScreenControllerKeyView screenTapView = getScreenController(baseLayout_);
        if (screenTapView == null) {
            Logger.w("screenTapView is null.");
            return;

        }

        // コントロールキー非表示
        mIsControllerHideTimerCanceled = false;
        screenTapView.hide();
        screenTapView.cancelHideTimer();
        screenTapView.setVisibleVolumeOsd(false);

        if(AppGeneralSetting.getInstance().getEnableFullsegBml())
        {
            // 縦画面のジェスチャーキー非表示
            screenTapView.setFullsegBmlLandscapeControlVisibility(false);

            // ジェスチャーコントローラーのカラーキー表示を破棄する。
            screenTapView.hideGestureColorKeyView();
        }
    }

    /**
     * ActionBarに表示するタイトルレイアウトを取得します.
     *
     * @return layout
     */
    private View getProgramTitleLayout() {
        // The inflated title view gets a copy of PARAM_MP_MP, so the shared static params are not
        // attached to any view. Returns null if inflation fails, and initActionBar then sets a
        // null custom view.
        Logger.v("getProgramTitleLayout;");

        LayoutInflater inflater = LayoutInflater.from(this);
        if (inflater == null) {
            Logger.w("inflater is null.");
            return null;
        }
        View view = inflater.inflate(R.layout.view_play_action_bar, null);
        if (view == null) {
            Logger.w("layout is null.");
            return null;
        }
        view.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.LayoutParams) PARAM_MP_MP));
        return view;
    }

    /**
     * タイトルを設定します.
     *
     * @param programName タイトルに表示する文字列
     */
    protected void setProgramTitle(final String programName) {
        // Depends on initActionBar having set the custom view, with its first child a PxTextView.
        // Without an action bar, custom view or child, the title is left unchanged.
        Logger.v("setProgramTitle :" + programName);
        if (getActionBar() == null) {
            return;
        }

        LinearLayout actionBarLayout = (LinearLayout)getActionBar().getCustomView();
        if (actionBarLayout == null) {
            Logger.w("layout is null.");
            return;
        }

        PxTextView programTitleText = (PxTextView)actionBarLayout.getChildAt(0);
        if (programTitleText == null) {
            Logger.w("titleView is null.");
            return;
        }
        programTitleText.setText(programName);
    }

    /** デバイスの切断要求を送信します. */
    public void sendDisconnectDeviceProcess() {
        // The manager is given this activity as its context before the disconnect request is sent.
        Logger.v("sendDisconnectDeviceProcess");
        LTDeviceConnectionManager.getInstance().setContext(this);
        LTDeviceConnectionManager.getInstance().sendDisconnectDevice(this);
    }

    /** ServiceにINITIALIZE PREVIEW要求しMiniTVを準備します. */
    public void initializePreview() {
        // mIsInitialize is cleared, so changeLayout sends no output positions until another part
        // of the program sets it. mIsInializeCalled lets exitPlayActivity finalize a preview that
        // was only started.
        mIsInitialize = false;
        mIsInializeCalled = true;

        Logger.d("PlaynActivity#initializePreview");
        TunerServiceMessage.sendInitializePreview(this);
    }

    /** ServiceにSET PREVIEW要求しMiniTVを準備します. */
    public void setPreview() {
        Logger.d("PlayActivity#setPreview");
        TunerServiceMessage.sendSetPreview(this);
    }

    /**
     * MiniTVの停止とリソース解放を要求します.
     */
    public void finalizePreview() {
        // Audio streaming stops before the service releases resources, then the stream stop and
        // finalize requests are sent. Every output flag is cleared, so the next
        // set...OutputPosition call sends a full surface. mIsStoppping is set here and never
        // cleared in this class.
        Logger.d("PlayActivity#finalizePreview");

        // リソース解放前にオーディオ出力の終了処理を行う
        AudioOutputManager.getInstance().stopAudioStreaming(this, true);
        BackgroundManager.getInstance().setWaitHome(true);
        mIsStoppping = true;

        mIsInializeCalled = false;

        TunerServiceMessage.sendStopSreaming(this);
        TunerServiceMessage.sendFinalizePreview(this);
        State.setState(State.FINISHED_PLAY);
        flagVideoOutputPosition = false;
        flagCaptonOutputPosition = false;
        flagTextSuperOutputPosition = false;
        isFullsegBmlOutputPositionOn = false;
        isBmlOutputPositionOn = false;
    }

    /** ServiceにSET FONT要求しMiniTVの準備をします. */
    public void setFont() {

        // Always requests the MARU_GOTHIC font, with the path from LTFontManager.
        FontType fontType = FontType.MARU_GOTHIC;
        Logger.d("PlayActivity#setFont");
        Logger.d(">>" + LTFontManager.getFontFileLongPath(this));
        TunerServiceMessage.sendSetFont(this, fontType.getValue(), LTFontManager.getFontFileLongPath(this));

    }

    /** ServiceにSET SUBTITLE OUTPUT要求しMiniTVを準備します. */
    public void setSubtitleOutput() {
        // Sends the caption setting the user saved and clears the BML flag. As a result,
        // getEnableSelectSubtitle allows the caption dialog to be used again.
        int caption_setting = LTSharedPreferences.getInstance().getCaptionSetting(this);
        mIsBmlSubtitleInUse= false;

        TunerServiceMessage.sendSetSubtitleOutput(this, caption_setting);
    }

    /**
     * Marks subtitles as controlled by BML, which greys out the caption dialog items until
     * setSubtitleOutput runs again.
     */
    public void setBmlSubtitleOutput(final int caption_setting) {
        mIsBmlSubtitleInUse= true;
        TunerServiceMessage.sendSetSubtitleOutput(this, caption_setting);
    }

    /** ServiceにSET SUBTITLE OUTPUT(OFF)要求しMiniTVを準備します. */
    public void setSubtitleOutputOff() {
        // Sends 0 as the caption setting, the same value onConfigurationChanged uses after a
        // rotation.
        TunerServiceMessage.sendSetSubtitleOutput(this, 0);

    }

    /** ServiceにSET TEXTSUPER OUTPUT要求しMiniTVを準備します. */
    public void setTextsuperOutput() {
        int textsuper_setting = LTSharedPreferences.getInstance().getTextsuperSetting(this);
        TunerServiceMessage.sendSetTextsuperOutput(this, textsuper_setting);
    }

    /** ServiceにSET AUDIO MULTIPLEX要求しMiniTVを準備します. */
    public void setAudioMultiplex() {
        // The saved bilingual index is converted with AudioMultiplexType.fromValue. The BML flag
        // is cleared so the bilingual dialog is enabled again.
        int audioBilingual_setting = LTSharedPreferences.getInstance().getAudioBilingualSetting(this);
        mIsBmlAudioMultiplexInUse = false;
        TunerServiceMessage.sendSetAudioMultiplex(this,
                Output.AudioMultiplexType.fromValue(audioBilingual_setting));
    }

    /**
     * BMLの2か国語多重(MAIN/SUB).
     *
     * @param type TYPE
     */
    public void setBmlAudioMultiplex(final int type) {
        // Marks bilingual audio as controlled by BML, which disables the items in
        // SelectAudioBilingualDialog.
        mIsBmlAudioMultiplexInUse = true;
        TunerServiceMessage.sendSetAudioMultiplex(this, Output.AudioMultiplexType.fromValue(type));
    }

    /**
     * Clears both BML flags after the base class sends its off messages, so the next "on" request
     * is not skipped.
     */
    @Override
    protected void setBMLOutputPositionOff() {
        super.setBMLOutputPositionOff();
        isBmlOutputPositionOn = false;
        isFullsegBmlOutputPositionOn = false;
    }

    /**
     * slidBarのBML出力位置を設定します.
     *
     * @param isOn true: 開く　false：閉じる
     */
    public void setBMLOutputPositionPlay(final boolean isOn) {

        // Returns without sending when the split bar or its BML surface is missing, or when "on"
        // is requested for a surface that is no longer valid. Otherwise it builds the info from
        // the split bar and delegates without forcing.
        LTSplitBar slidBar = getLTSplitBar(baseLayout_);
        if (slidBar == null) {
            Logger.w("slidBar is null.");
            return;
        }

        if (slidBar.getBmlSurface() == null) {
            Logger.w("slidBmlView_ is null.");
            return;
        }

        if (isOn && !slidBar.getBmlSurface().isValid()) {
            Logger.d("PlayActivity#setBMLOutputPositionPlay want to set Surface but it is destroyed");
            return;
        }

        VideoOutputInfo bmlOutputInfo = slidBar.createBMLVideoOutInfo(isOn);
        setBMLOutputPositionPlay(isOn, false, bmlOutputInfo);
    }

    /**
     * slidBarのBML出力位置を設定します.
     *
     * @param isOn true: 開く　false：閉じる
     * @param forceSetOutputPotition 強制的にSet Outputposiitonメッセージを発行します. trueにした場合は同じサーフェスID で位置指定が行われます.
     * @param bmlOutputInfo BMLVideoOutputInfo
     */
    public void setBMLOutputPositionPlay(final boolean isOn, final boolean forceSetOutputPotition, final VideoOutputInfo bmlOutputInfo) {

        // Sends when turning off, when forced, or when the plane is not yet on. A repeated
        // unforced "on" is dropped. If the plane was already on and the info carries a surface,
        // only its hash is passed. The flag is updated before the message is sent, and a null info
        // changes nothing.
        Logger.d("setBMLOutputPositionPlay isOn:" + isOn);
        Logger.d("setBMLOutputPositionPlay isBmlOutputPositionOn:" + isBmlOutputPositionOn);
        if (!isOn || forceSetOutputPotition || !isBmlOutputPositionOn) {
            if (bmlOutputInfo == null) {
                Logger.d("setBMLOutputPositionPlay bmlOutputInfo == null");
            } else {
                Logger.d("setBMLOutputPositionPlay");
                Surface previousSurface = bmlOutputInfo.GetOutputSurface();
                if (isBmlOutputPositionOn && previousSurface != null) {
                    // 設定済みの場合はサーフェスのハッシュのみを渡す
                    bmlOutputInfo.SetSurface(null, previousSurface.hashCode());
                }
                isBmlOutputPositionOn = isOn;
                TunerServiceMessage.sendSetBMLOutputPosition(this, bmlOutputInfo);
            }
        }
    }

    /**
     * Forced variant. It is used by onConfigurationChanged, updateFullsegBmlView and
     * onSurfaceChanged to re-send the position even when the plane is already on.
     */
    public void setFullsegBMLOutputPositionPlay(final boolean isOn, final boolean forceSetOutputPotition) {

        if(baseLayout_ == null) {
            LoggerRTM.e("failed setFullsegBMLOutputPositionPlay because of baseLayouot_ == NULL");
            return;
        }

        if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            LoggerRTM.e("failed setFullsegBMLOutputPositionPlay because of getEnableFullsegBml() == false");
            return;
        }
        VideoOutputInfo bmlOutputInfo = createFullsegBmlInfo(isOn);
        setFullsegBMLOutputPositionPlay(isOn, forceSetOutputPotition, bmlOutputInfo);
    }

    /**
     * Unforced variant, used by exitPlayActivity to turn the plane off.
     */
    public void setFullsegBMLOutputPositionPlay(final boolean isOn) {

        if(baseLayout_ == null) {
            LoggerRTM.e("failed setFullsegBMLOutputPositionPlay because of baseLayouot_ == NULL");
            return;
        }

        if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            LoggerRTM.e("failed setFullsegBMLOutputPositionPlay because of getEnableFullsegBml() == false");
            return;
        }
        VideoOutputInfo bmlOutputInfo = createFullsegBmlInfo(isOn);
        setFullsegBMLOutputPositionPlay(isOn, false, bmlOutputInfo);
    }

    /**
     * Follows the same send rules as the split-bar BML method, with two differences: it checks the
     * full-seg BML setting again, and it refuses "on" while fullsegBmlSurfaceView_ is not valid.
     */
    public void setFullsegBMLOutputPositionPlay(final boolean isOn, final boolean forceSetOutputPotition, final VideoOutputInfo bmlOutputInfo) {

        if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            LoggerRTM.e("failed setFullsegBMLOutputPositionPlay because of getEnableFullsegBml() == false");
            return;
        }

        Logger.d("setFullsegBMLOutputPositionPlay isOn:" + isOn);
        Logger.d("setFullsegBMLOutputPositionPlay isFullsegBmlOutputPositionOn:" + isFullsegBmlOutputPositionOn);

        if (fullsegBmlSurfaceView_ == null) {
            Logger.w("screenSurfaceView_ is null.");
            return;
        }
        if (isOn && !fullsegBmlSurfaceView_.isValid()) {
            Logger.d("PlayActivity#setFullsegBMLOutputPositionPlay want to set Surface but it is destroyed");
            return;
        }

        // 前回と状態が異なるもしくはclearしたい時
        if(!isOn || forceSetOutputPotition || !isFullsegBmlOutputPositionOn) {
            if (bmlOutputInfo == null) {
                Logger.d("setFullsegBMLOutputPositionPlay bmlOutputInfo == null");
            } else {
                Logger.d("setFullsegBMLOutputPositionPlay");
                Surface previousSurface = bmlOutputInfo.GetOutputSurface();
                if (isFullsegBmlOutputPositionOn && previousSurface != null) {
                    // 設定済みの場合はサーフェスのハッシュのみを渡す
                    bmlOutputInfo.SetSurface(null, previousSurface.hashCode());
                }
                isFullsegBmlOutputPositionOn = isOn;
                TunerServiceMessage.sendSetFullsegBMLOutputPosition(this, bmlOutputInfo);
            }
        }
    }

    /**
     * 表示面を更新します.
     *
     * @param isOn boolean
     * @param forceSetOutputPotition 強制的にSet Outputposiitonメッセージを発行します. trueにした場合は同じサーフェスID で位置指定が行われます.
     */
    public void setVideoOutputPosition(final boolean isOn, final boolean forceSetOutputPotition) {
        // Sends only when the requested state differs from flagVideoOutputPosition or when forced.
        // isOneseg is true for any segment type other than 1, including -1. The flag is read
        // before being updated, so a repeat "on" sends the hash of the surface the service already
        // holds.
        Logger.d("PlayActivity#setVideoOutputPosition");

        if (screenSurfaceView_ == null) {
            Logger.w("screenSurfaceView_ is null.");
            return;
        }

        if (isOn && !screenSurfaceView_.isValid()) {
            Logger.d("PlayActivity#setVideoOutputPosition want to set Surface but it is destroyed");
            return;
        }

        // 状態が異なっているか強制指定時にSetOutputPositionを発行
        if ((isOn != flagVideoOutputPosition) || forceSetOutputPotition) {
            boolean isOneseg = (mSegmentType != 1);
            VideoOutputInfo videoOutputInfo = createVideoOutInfo(isOn);
            Surface refSurface = videoOutputInfo.GetOutputSurface();
            if (flagVideoOutputPosition && refSurface != null) {
                // 設定済みの場合はサーフェスのハッシュのみを渡す
                videoOutputInfo.SetSurface(null, refSurface.hashCode());
            }
            TunerServiceMessage.sendSetVideoOutputPosition(this, videoOutputInfo, isOneseg);
            flagVideoOutputPosition = isOn;
        }
    }

    /**
     * Aspect 1 fills the screen; any other aspect uses 3/4 of the width. Example: 1920x1080 gives
     * 1440x1080. All three rectangles are the same and rotation is 0. When isOn is false the
     * surface is null, which is what every "off" call sends.
     */
    protected VideoOutputInfo createVideoOutInfo(final boolean isOn) {
        Rect windowRect = new Rect();
        if (Param.getAspect(mSegmentType == 0) == 1) {
            // フル画
            windowRect.set(0, 0, Param.getScreenWidth(this), Param.getScreenHeight(this));
        } else {
            // サイドカット
            windowRect.set(0, 0, Param.getScreenWidth(this) * 3 / 4, Param.getScreenHeight(this));
        }
        Surface sf = null;
        if (isOn && screenSurfaceView_ != null) {
            sf = screenSurfaceView_.getSurface();
        }
        VideoOutputInfo videoOutputInfo = new VideoOutputInfo(sf, windowRect, windowRect, windowRect, 0);
        return videoOutputInfo;
    }

    /**
     * 字幕を設定します.
     *
     * @param isOn true 表示
     */
    public void setSubtitleOutputPosition(final boolean isOn) {
        // Unlike video, this always sends, without comparing to the previous state. Type 1 is sent
        // for one-seg and 0 for every other segment value. The flag is read before being replaced,
        // so only a plane that was already on receives just the hash.
        Logger.d("PlayActivity#setSubtitleOutputPosition");

        if (captionSurfaceView_ == null) {
            Logger.w("captionSurfaceView_ is null.");
            return;
        }

        if (isOn && !captionSurfaceView_.isValid()) {
            Logger.d("PlayActivity#setSubtitleOutputPosition want to set Surface but it is destroyed");
            return;
        }
        int type = 0;
        if(mSegmentType == 0) {
            type = 1;
        }
        CaptionInfo captionInfo = createCaptionInfo(isOn, true);
        Surface refSurface = captionInfo.GetOutputSurface();
        if (flagCaptonOutputPosition && refSurface != null) {
            // 設定済みの場合はサーフェスのハッシュのみを渡す
            captionInfo.SetSurface(null, refSurface.hashCode());
        }
        flagCaptonOutputPosition = isOn;

        TunerServiceMessage.sendSetSubtitleOutputPosition(this,
                                                          type,
                                                          captionInfo);
    }

    /**
     * The window rect depends on orientation and segment. Landscape one-seg uses (jimaku height,
     * screen width) with Layout16x3. Full-seg uses the screen size, with the height cut to 3/4 for
     * side-cut, and Layout720x480_16x9. Example: 1920x1080 side-cut gives 1920x810. Portrait
     * full-seg puts the screen height first. Portrait one-seg also replaces the default
     * messageStore constant with a second one. Global alpha is always 3.
     */
    protected CaptionInfo createCaptionInfo(final boolean isOn, final boolean isBackground) {
        Logger.v("createCaptionInfo isOn:" + isOn + "; isBackground :" + isBackground);
        Rect windowRect = new Rect();
        long messageStore = Long.decode("0x000000b2");
        int globalAlpha = 3;
        CaptionLayout captionLayout;
        if(Param.isLandscape(this)){
            windowRect.set(0, 0, Param.getJimakuHeight(this), Param.getScreenWidth(this));
            if (mSegmentType == 0) {
                windowRect.set(0, 0, Param.getJimakuHeight(this), Param.getScreenWidth(this));
                captionLayout = CaptionLayout.Layout16x3;
            } else {
                if (Param.getAspect(mSegmentType == 0) == 1) {
                    // フル画
                    windowRect.set(0, 0, Param.getScreenWidth(this), Param.getScreenHeight(this));
                } else {
                    // サイドカット
                    windowRect.set(0, 0, Param.getScreenWidth(this), Param.getScreenHeight(this) * 3 / 4);
                }
                captionLayout = CaptionLayout.Layout720x480_16x9;
            }
        } else {
            // 縦
            windowRect.set(0, 0, Param.getScreenWidth(this), Param.getJimakuHeight(this));
            if (mSegmentType == 0) {
                windowRect.set(0, 0, Param.getScreenWidth(this), Param.getJimakuHeight(this));
                captionLayout = CaptionLayout.Layout16x3;
                messageStore = Long.decode("0x000000ff");
            } else {
                if (Param.getAspect(mSegmentType == 0) == 1) {
                    // フル画
                    windowRect.set(0, 0, Param.getScreenHeight(this), Param.getScreenWidth(this));
                } else {
                    // サイドカット
                    windowRect.set(0, 0, Param.getScreenHeight(this), Param.getScreenWidth(this) * 3 / 4);
                }
                captionLayout = CaptionLayout.Layout720x480_16x9;
            }
        }
        // A surface is attached only for segment 0 or 1 with isOn true. A -1 segment type or an
        // "off" request sends null.
        Surface sf = null;
        if (captionSurfaceView_ == null) {
            Logger.w("captionSurfaceView_ is null.");
        } else {
            if (mSegmentType == 0) {
                if (isOn) {
                    sf = captionSurfaceView_.getSurface();
                }
            } else if (mSegmentType == 1) {
                if (isOn) {
                    sf = captionSurfaceView_.getSurface();
                }
            }
        }
        // The default background is the transparent color from AppUtility. With isBackground, the
        // color is chosen from the orientation and from isUpper, which is true for one-seg.
        int surfaceBgColor = AppUtility.getTranceColor();
        if(isBackground){
            boolean isUpper = mSegmentType == 0;
            surfaceBgColor = AppUtility.getJimakuSurfaceBgColor(Param.isLandscape(getApplicationContext()), isUpper);
        }

        return new CaptionInfo(sf, windowRect, captionLayout, (int)messageStore, true, globalAlpha, surfaceBgColor);
    }

    /**
     * テキストスーパーを設定します.
     *
     * @param isOn true 表示
     */
    public void setTextsuperOutputPosition(final boolean isOn) {
        // Only full-seg (type 1) gets a text-super surface. Any other segment type sends an "off"
        // info and clears the flag, whatever isOn says.
        Logger.d("PlayActivity#setTextsuperOutputPosition");

        if (textsuperSurfaceView_ == null) {
            Logger.w("textsuperSurfaceView_ is null.");
            return;
        }

        if (isOn && !textsuperSurfaceView_.isValid()) {
            Logger.d("PlayActivity#setTextsuperOutputPosition want to set Surface but it is destroyed");
            return;
        }

        if (mSegmentType == 1) {// fullseg
            CaptionInfo cp = createTextsuperInfo(isOn);
            Surface refSurface = cp.GetOutputSurface();
            if (flagTextSuperOutputPosition && refSurface != null) {
                // 設定済みの場合はサーフェスのハッシュのみを渡す
                cp.SetSurface(null, refSurface.hashCode());
            }
            TunerServiceMessage.sendSetTextsuperOutputPosition(this, cp);
            flagTextSuperOutputPosition = isOn;
        } else {
            TunerServiceMessage.sendSetTextsuperOutputPosition(this, createTextsuperInfo(false));
            flagTextSuperOutputPosition = false;
        }

    }

    /**
     * Unlike captions, the rect always puts the screen height first, with the second value cut to
     * 3/4 for side-cut. The layout is always Layout720x480_16x9, the messageStore is 0 and the
     * global alpha is 3.
     */
    protected CaptionInfo createTextsuperInfo(final boolean isOn) {
        Rect windowRect = new Rect();
        if (Param.getAspect(mSegmentType == 0) == 1) {
            // フル画
            windowRect.set(0, 0, Param.getScreenHeight(this), Param.getScreenWidth(this));
        } else {
            // サイドカット
            windowRect.set(0, 0, Param.getScreenHeight(this), Param.getScreenWidth(this) * 3 / 4);
        }
        CaptionLayout captionLayout = CaptionLayout.Layout720x480_16x9;
        Surface sf = null;
        if (textsuperSurfaceView_ == null) {
            Logger.w("textsuperSurfaceView_ is null.");
        } else {
            if (isOn) {
                sf = textsuperSurfaceView_.getSurface();
            }
        }
        CaptionInfo captionInfo = new CaptionInfo(sf, windowRect, captionLayout, 0, true, 3, AppUtility.getTranceColor());
        return captionInfo;
    }

    /**
     * Starts from the screen size. In landscape with the BML control shown, it fits 16:9 into the
     * display minus the direction pad and ten-key, then scales by the zoom factor. Example:
     * 2400x1080 with a 200 px pad and 180 px ten-key gives 2200x900. Since 900 is not greater than
     * 2200 * 9 / 16 = 1237, the width becomes 900 * 16 / 9 = 1600, and a 1.5 zoom gives 2400x1350.
     */
    protected VideoOutputInfo createFullsegBmlInfo(final boolean isOn) {
        float scaleFactor = ScaleManager.getInstance().getScaleFactor();

        getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);

        Rect windowRect = new Rect();
        int scaled_width = Param.getScreenWidth(this);
        int scaled_height = Param.getScreenHeight(this);

        if(isShowingFullbmlControl && Param.isLandscape(this) ) {
            scaled_width = mDisplaySize.x - (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
            scaled_height = mDisplaySize.y - (int)DisplayHelper.toPx(this, Param.getDRemoteTenkeyHeight(this));
            int new_height = scaled_width * 9 / 16;
            if( scaled_height > new_height ){
                scaled_height = new_height;
            } else {
                scaled_width = scaled_height * 16 / 9;
            }
        }

        Logger.d("rect.set (w, h) = (" + scaled_width + ", " + scaled_height + ")");

        windowRect.set(0, 0, (int)(scaled_width * scaleFactor), (int)(scaled_height * scaleFactor));
        Surface sf = null;
        if (isOn) {
            // setBMLType(true) is called whenever "on" is requested, even if the surface then
            // turns out invalid and null is sent.
            setBMLType(true);
            sf = fullsegBmlSurfaceView_.getSurface();
            if (sf != null && !sf.isValid()) {
                sf = null;
            }
        }

        // Unlike the video info, the BML info carries the current display rotation.
        int rotation = AppUtility.getRotation(getResources());
        VideoOutputInfo videoOutputInfo = new VideoOutputInfo(sf, windowRect, windowRect, windowRect, rotation);
        return videoOutputInfo;
    }

    /**
     * 全サーフェスを更新します.
     */
    protected void updateAllSurfaceView() {
        // When outputEnabled is false, nothing moves. The caption step must run before text-super,
        // because updateCaptionView refreshes mSegmentType, which updateTextsuperView then reads.
        if(!outputEnabled()) {
            Logger.v("updateAllSurfaceView return");
            return;
        }

        updateScreenView();
        updateCaptionView();
        updateTextsuperView();
        updateFullsegBmlView();
    }

    /**
     * 表示面のレイアウトを更新します.
     */
    protected void updateScreenView() {
        // The margins come from DirectVideoViewUtility with the current zoom offsets. The layout
        // params are built for the current BML control mode and zoom factor, so zooming moves and
        // resizes the video view.
        if (screenSurfaceView_ == null) {
            Logger.w("screenSurfaceView_ is null.");
            return;
        }

        Logger.w("updateScreenView in");

        float scaleFactor = ScaleManager.getInstance().getScaleFactor();
        float scaleOffsetX = ScaleManager.getInstance().getX();
        float scaleOffsetY = ScaleManager.getInstance().getY();

        float mediaX = DirectVideoViewUtility.getInstance().getPlayX(this, isShowingFullbmlControl, mIsWebViewFull, scaleOffsetX);
        float mediaY = DirectVideoViewUtility.getInstance().getPlayY(this, isShowingFullbmlControl, scaleOffsetY);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)DirectVideoViewUtility.getInstance().getPlayParams(this, isShowingFullbmlControl, scaleFactor);
        params.topMargin = (int)mediaY;
        params.leftMargin = (int)mediaX;
        screenSurfaceView_.setLayoutParams(params);
    }

    /**
     * フルセグBMLのレイアウトを更新します.
     */
    protected void updateFullsegBmlView() {
        // Position and size follow the zoom. In landscape, if the layout size already matches,
        // only the output position is re-sent (forced), and only when not scrolling and the
        // surface is valid. If the size differs, only the new layout params are applied, and no
        // output message is sent from here. Aspect type 2 is used when scaling is enabled.
        if (fullsegBmlSurfaceView_ == null) {
            Logger.w("fullsegBmlSurfaceView_ is null.");
            return;
        }

        float scaleFactor = ScaleManager.getInstance().getScaleFactor();
        float scaleOffsetX = ScaleManager.getInstance().getX();
        float scaleOffsetY = ScaleManager.getInstance().getY();

        // 座標の反映
        fullsegBmlSurfaceView_.setX(DirectVideoViewUtility.getInstance().getFullsegBMLX(this, isShowingFullbmlControl, mIsWebViewFull, scaleOffsetX));
        fullsegBmlSurfaceView_.setY(DirectVideoViewUtility.getInstance().getFullsegBMLY(this, isShowingFullbmlControl, scaleOffsetY));

        if(Param.isLandscape(this)) {
            int aspectType = 1;

            if(AppGeneralSetting.getInstance().getEnableScale()) {
                aspectType = 2;
            }

            ViewGroup.LayoutParams bmlParams = fullsegBmlSurfaceView_.getLayoutParams();
            ViewGroup.LayoutParams bmlResetParams = DirectVideoViewUtility.getInstance().getBMLLayoutParams(this, aspectType);
            if(bmlParams != null && bmlParams.width == bmlResetParams.width && bmlParams.height == bmlResetParams.height) {
                // サイズが同じ場合は出力位置のみ再設定する
                Surface refSurface = fullsegBmlSurfaceView_.getSurface();
                if( (!ScaleManager.getInstance().isScrolling()) &&
                        (refSurface != null && refSurface.isValid())) {
                    setFullsegBMLOutputPositionPlay(true, true);
                }
            } else {
                // 再設定が必要な場合
                fullsegBmlSurfaceView_.setLayoutParams(bmlResetParams);
            }
        } else {
            // In portrait the params always follow the zoom factor, with no output message from
            // here.
            fullsegBmlSurfaceView_.setLayoutParams(DirectVideoViewUtility.getInstance().getFullsegBMLParams(this, isShowingFullbmlControl, scaleFactor));
        }
    }

    /**
     * 字幕表示面のレイアウトを更新します.
     */
    protected void updateCaptionView() {
        // Refreshes mSegmentType from the program that is playing. The lookup result is stored
        // before the -1 check, so a failed lookup leaves -1 in the field for later callers.
        mSegmentType = getSegmentType(LTCurrentSdProgramManager.getInstance().getPlayingSdProgramIndex());
        if (mSegmentType == -1) {
            // 取得に失敗した場合
            LoggerRTM.e("updateCaptionView mSegmentType is null");
            return; // 無効なデータ
        }

        if (captionSurfaceView_ == null) {
            Logger.w("captionSurfaceView_ is null.");
            return;
        }

        // In landscape, x starts at the right shift and y is offset by half the gap between the
        // real display height and the screen height. Example: 1080 real and 1012 screen give
        // diff_ypos = 34.
        if (Param.isLandscape(this)) {
            getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);
            // 横画面の場合の表示位置
            int xpos = Param.getShiftingRightInLandscapeScreen(this);
            int diff_ypos = (mDisplaySize.y - Param.getScreenHeight(this))/2;
            // With jimaku showing, the one-seg caption strip sits at the bottom of the video.
            // Example: 1012 - 200 + 34 = 846. Without jimaku, the strip is moved below the screen.
            if (mSegmentType == 0) {
                // テレビ放送(1Seg)
                if (Param.isJimakuShowing(this)) {
                    // x = 2200 matches the controller root offset that changeWebViewSize sets for
                    // a full-screen WebView.
                    if(!mIsWebViewFull){
                        captionSurfaceView_.setX(xpos);
                    } else {
                        captionSurfaceView_.setX(2200);
                    }
                    int ypos = Param.getScreenHeight(this) - Param.getJimakuHeight(this) + diff_ypos;
                    captionSurfaceView_.setY(ypos);
                    captionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getJimakuHeight(this)));
                } else {
                    // 画面外へ移動
                    captionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
                }

            } else {
                // テレビ放送(1Seg以外)
                int scr_width = Param.getScreenWidth(this);
                int scr_height = Param.getScreenHeight(this);
                int window_height;
                // With gesture mode and immersive support, the real display height is used as the
                // window height.
                if(AppGeneralSetting.getInstance().getEnableGestureMode() &&
                        Param.isSupportedImmersiveMode()) {
                    window_height = mDisplaySize.y;
                }else{
                    window_height = Param.getWindowHeight(this);
                }
                // In BML control mode the caption is fitted 16:9 beside the direction pad and
                // capped at the window height. Example: display width 2400 with a 200 px pad gives
                // 2200x1237. With a window height of 1080 that becomes 1920x1080, x grows by 200,
                // and diff_ypos = (1080 - 200 - 1080) / 2 = -100.
                if(isShowingFullbmlControl  && Param.isLandscape(this)){
                    int direction_width = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
                    scr_width =  mDisplaySize.x - direction_width;
                    scr_height = scr_width * 9 / 16;
                    if( window_height < scr_height ){
                        scr_width = window_height * 16 / 9;
                        scr_height = window_height;
                    }
                    xpos += (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
                    diff_ypos = (window_height - direction_width - scr_height)/2;
                }
                // When full-seg captions are off, the view is moved out of sight below the screen
                // instead of being hidden.
                if (fullsegCaptionSurfaceViewFlag_) {
                    captionSurfaceView_.setY(0 + diff_ypos);
                } else {
                    captionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
                }

                // Aspect 0 (side-cut) shifts by 1/8 of the width and uses 3/4 of it. Example: 1920
                // gives x + 240 and width 1440. Aspect 1 uses the full width. Any other value
                // leaves the x position and size unchanged.
                int aspect = Param.getAspect(mSegmentType == 0);
                switch (aspect) {
                case 0:
                    // サイドカット
                    if(!mIsWebViewFull) {
                        captionSurfaceView_.setX(xpos + scr_width * 1 / 8);
                    } else {
                        captionSurfaceView_.setX(Param.getScreenWidth(this) * 1 / 8 + 2200);
                    }
                    captionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(scr_width * 3 / 4, scr_height));
                    break;
                case 1:
                    // フル画
                    if(!mIsWebViewFull) {
                        captionSurfaceView_.setX(xpos);
                    } else {
                        captionSurfaceView_.setX(2200);
                    }
                    captionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(scr_width, scr_height));
                    break;
                default:
                    break;

                 }
            }
        } else {
            // In portrait, the one-seg caption strip starts at y = screen height, directly below
            // the video, or far below the window when jimaku is not showing.
            if (mSegmentType == 0) {
                // TV放送(1seg)
                if (Param.isJimakuShowing(this)) {
                    if(!mIsWebViewFull) {
                        captionSurfaceView_.setX(0);
                    } else {
                        captionSurfaceView_.setX(2200);
                    }
                    captionSurfaceView_.setY(Param.getScreenHeight(this));
                    captionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getJimakuHeight(this)));
                } else {
                    captionSurfaceView_.setY(Param.getWindowHeight(this)*2);
                }
            } else {
                // TV放送(1seg以外)
                if (fullsegCaptionSurfaceViewFlag_) {
                    captionSurfaceView_.setY(0);
                } else {
                    captionSurfaceView_.setY(Param.getWindowHeight(this) * 2);
                }

                int aspect = Param.getAspect(mSegmentType == 0);
                switch (aspect) {
                case 0:
                    // サイドカット
                    if(!mIsWebViewFull) {
                        captionSurfaceView_.setX(Param.getScreenWidth(this) * 1 / 8);
                    } else {
                        captionSurfaceView_.setX(Param.getScreenWidth(this) * 1 / 8 + 2200);
                    }
                    captionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this) * 3 / 4, Param.getScreenHeight(this)));
                    break;
                case 1:
                    // フル画
                    if(!mIsWebViewFull) {
                        captionSurfaceView_.setX(0);
                    } else {
                        captionSurfaceView_.setX(2200);
                    }
                    captionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getScreenHeight(this)));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Uses the same geometry as the full-seg caption branch: landscape shift, BML control fit and
     * aspect. The view is placed on screen only when text-super is enabled and the segment is
     * full-seg; otherwise it is moved below the screen.
     */
    protected void updateTextsuperView() {
        if (textsuperSurfaceView_ == null) {
            Logger.w("textsuperSurfaceView_ is null.");
            return;
        }

        int window_height;
        getWindowManager().getDefaultDisplay().getRealSize(mDisplaySize);
        int diff_ypos = (mDisplaySize.y - Param.getScreenHeight(this))/2;
        int xpos;
        if(Param.isLandscape(this)) {
            xpos = Param.getShiftingRightInLandscapeScreen(this);
        } else {
            xpos = 0;
        }

        int scr_width = Param.getScreenWidth(this);
        int scr_height = Param.getScreenHeight(this);
        // Same window-height rule as updateCaptionView, so the caption and text-super planes line
        // up.
        if(AppGeneralSetting.getInstance().getEnableGestureMode() &&
                Param.isSupportedImmersiveMode()) {
            window_height = mDisplaySize.y;
        } else {
            window_height = Param.getWindowHeight(this);
        }
        // Same 16:9 fit as in updateCaptionView, including the direction-pad width subtracted in
        // diff_ypos.
        if(isShowingFullbmlControl && Param.isLandscape(this) ){
            int direction_width = (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
            scr_width = mDisplaySize.x - direction_width;
            scr_height = scr_width * 9 / 16;
            if(window_height < scr_height){
                scr_width = window_height * 16 / 9;
                scr_height = window_height;
            }
            xpos += (int)DisplayHelper.toPx(this, Param.getDRemoteDirectionWidth(this));
            diff_ypos = (window_height - direction_width - scr_height)/2;
        }

        // Reads mSegmentType, which updateCaptionView has just refreshed when both are called from
        // updateAllSurfaceView.
        if (textsuperSurfaceViewFlag_ && mSegmentType == 1) {
            if (Param.isLandscape(this)) {
                textsuperSurfaceView_.setY(0 + diff_ypos);
            } else {
                textsuperSurfaceView_.setY(0);
            }
        } else {
            if (Param.isLandscape(this)) {
                textsuperSurfaceView_.setY(Param.getScreenHeight(this) * 2);
            } else {
                textsuperSurfaceView_.setY(Param.getWindowHeight(this) * 2);
            }
        }

        // Aspect 0 places the plane at 1/8 of the width and makes it 3/4 wide; aspect 1 fills the
        // width; other values leave the size and x position unchanged.
        int aspect = Param.getAspect(mSegmentType == 0);
        switch (aspect) {
        case 0:
            // サイドカット
            if(!mIsWebViewFull) {
                textsuperSurfaceView_.setX(xpos + scr_width * 1 / 8);
            } else {
                textsuperSurfaceView_.setX(Param.getScreenWidth(this) * 1 / 8 + 2200);
            }
            textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(scr_width * 3 / 4, scr_height));
            break;
        case 1:
            // フル画
            if(!mIsWebViewFull) {
                textsuperSurfaceView_.setX(xpos);
            } else {
                textsuperSurfaceView_.setX(2200);
            }
            textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(scr_width, scr_height));
            break;
        default:
            break;
        }
    }

    protected void resetAudioOutputSetting() {
        // The audio and video wrappers below all delegate to the shared mComponentHelper, passing
        // this activity where the helper's method takes one. The setBml... variants pass a BML
        // component tag instead of a list index.
        mComponentHelper.resetAVComponentIndex(this, ComponentHelper.ComponentType.AUDIO);
    }

    protected void setAudioOutputSetting(final int index) {
        mComponentHelper.setAVComponentIndex(this, ComponentHelper.ComponentType.AUDIO, index);
    }

    protected void setBmlAudioComponent(final int id) {
        mComponentHelper.setBmlComponentTag(this, ComponentHelper.ComponentType.AUDIO, id);
    }

    protected int getAudioOutputSetting() {
        return mComponentHelper.getAVComponentIndex(ComponentHelper.ComponentType.AUDIO);
    }

    protected int getAudioComponentNum() {
        return mComponentHelper.getAVComponentCount(ComponentHelper.ComponentType.AUDIO);
    }

    protected void resetVideoOutputSetting() {
        mComponentHelper.resetAVComponentIndex(this, ComponentHelper.ComponentType.VIDEO);
    }

    protected void setVideoOutputSetting(final int index) {
        mComponentHelper.setAVComponentIndex(this, ComponentHelper.ComponentType.VIDEO, index);
    }

    protected void setBmlVideoComponent(final int id) {
        mComponentHelper.setBmlComponentTag(this, ComponentHelper.ComponentType.VIDEO, id);
    }

    protected int getVideoOutputSetting() {
        return mComponentHelper.getAVComponentIndex(ComponentHelper.ComponentType.VIDEO);
    }

    protected int getVideoComponentNum() {
        return mComponentHelper.getAVComponentCount(ComponentHelper.ComponentType.VIDEO);
    }

    /**
     * ActionBarを表示に設定します.
     */
    protected void setVisibleActionBarBaseView() {
        // Relies on baseLayout_ having been inflated by initLayout.
        View actionbar_base = baseLayout_.findViewById(R.id.action_bar_view);
        if (actionbar_base != null) {
            actionbar_base.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ActionBarを非表示に設定します.
     */
    protected void setGoneActionBarBaseView() {
        View actionbar_base = baseLayout_.findViewById(R.id.action_bar_view);
        if (actionbar_base != null) {
            actionbar_base.setVisibility(View.GONE);
        }
    }

    /**
     * ActionBarを表示します.
     */
    public void showActionBar() {
        Logger.v("showActionBar");
        // getActionBar can return null when the theme has no action bar, so both show and hide
        // check for it.
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    /**
     * ActionBarを非表示にします.
     */
    public void hideActionBar() {
        Logger.v("hideActionBar");
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * ActionBarの初期化を行います.
     */
    protected void initActionBar() {
        // Replaces the title with the custom program-title view that setProgramTitle writes into.
        // The home icon is made invisible but kept at a maximum width of 18 dp. Without immersive
        // support, its parent gets a highlight chosen by orientation.
        if (getActionBar() != null) {
            getActionBar().setTitle("");
            getActionBar().setDisplayShowCustomEnabled(true);
            // 番組名
            getActionBar().setCustomView(getProgramTitleLayout());
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

        }

        ImageView icon = (ImageView)findViewById(android.R.id.home);
        if( icon != null ){
            // Homeボタンの大きさ設定
            icon.setVisibility(View.INVISIBLE);
            icon.setMaxWidth((int)DisplayHelper.toPx(this, 18.0F));
            if(!Param.isSupportedImmersiveMode()){
                View view = (View)icon.getParent();
                if(Param.isLandscape(this)){
                    view.setBackgroundResource(R.drawable.selector_actionbar_key);
                }else{
                    view.setBackgroundResource(R.color.selector_highlightblue_transparent);
                }
            }
        }
    }

    /**
     * Reached only from onResume, once BaseWebViewClient asks for a reload.
     */
    private void reLoadUrl(){
        Logger.v("reLoadUrl");
        LTSplitBar slidBar = getLTSplitBar(baseLayout_);
        if (slidBar != null) {
            slidBar.clearWebView();
        }
    }

    /**
     * Called from onStop. It does nothing after finish, which has already run
     * exitPlayActivity(true).
     */
    protected void stop() {
        if(mIsFinishedPlayActivity) {
            return;
        }
        // 画面遷移される際のストリーム停止処理.
        exitPlayActivity(false);
    }

    /**
     * The restarting argument is not read. It stops the preview like stop, then also hides the
     * action bar.
     */
    protected void pause(final boolean restarting) {
        if(mIsFinishedPlayActivity) {
            return;
        }
        exitPlayActivity(false);
        hideActionBar();
    }

    /**
     * Marks the screen as active so onResume does not resume twice. It re-enables the controller
     * and applies the fullscreen or portrait UI for the current orientation.
     */
    protected void resume() {
        Logger.v("resume");
        isPlayActivityOnScreen_ = true;

        // コントロラーパネルの有効化
        setEnabledController(true);

        if (Param.isLandscape(this)) {//fullscreen
            setLandscapeFullscreen(baseLayout_);
        } else {//portrait
            setPortraitScreen(baseLayout_);
        }

    }

    /**
     * SplitBarを取得します.
     *
     * @param baseLayout 基底レイアウト
     * @return layout
     */
    public LTSplitBar getLTSplitBar(final LinearLayout baseLayout) {
        // Returns null before initLayout; callers check for null before using the split bar.
        if (baseLayout == null) {
            Logger.v("baseLayout is null.");
            return null;
        }
        return (LTSplitBar)baseLayout.findViewById(R.id.slidbar);
    }

    /**
     * 画面コントローラーを取得します.
     *
     * @param baseLayout 基底レイアウト
     * @return layout
     */
    public LTScreenControllerKeyView getScreenController(final LinearLayout baseLayout) {
        if (baseLayout == null) {
            Logger.v("baseLayout is null.");
            return null;
        }
        return (LTScreenControllerKeyView)baseLayout.findViewById(R.id.screen_controller);
    }

    @Override
    protected void onStop() {
        // After the restart and finish checks, this runs exitPlayActivity(false) through stop.
        Logger.d("in");
        super.onStop();

        // アプリ再起動中の場合は、即時終了する
        if(App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        if(mIsFinishedPlayActivity) {
            return;
        }

        stop();
        Logger.d("out");
    }

    /**
     * WebView表示サイズの変更を行います.
     *
     * @param size サイズ(1:全画面 0:半画面)
     */
    public void changeWebViewSize(final int size) {
        // Size 1 sets mIsWebViewFull, moves the controller root to x = 2200 and puts the split bar
        // at position 3. Size 0 clears the flag, returns the root to x = 0 and places the split
        // bar for the segment and key visibility. Other values only pass the null checks.
        Logger.v("changeWebViewSize :" + size);
        if (screenCtrlRootLayout_ == null || screenSurfaceView_ == null || captionSurfaceView_ == null || textsuperSurfaceView_ == null) {
            Logger.w("changeWebViewSize null.");
            return;
        }

        SplitBar slidBar = getLTSplitBar(baseLayout_);

        if (slidBar == null) {
            Logger.w("changeWebViewSize slidBar null.");
            return;
        }
        if (size == 1) {
            mIsWebViewFull = true;
            screenCtrlRootLayout_.setX(2200);
            slidBar.setSplitBarPosition(3, false);
            slidBar.setWebViewSizeButton(1);
        } else if (size == 0) {
            mIsWebViewFull = false;
            screenCtrlRootLayout_.setX(0);
            LTScreenControllerKeyView view = getScreenController(baseLayout_);
            if(view != null) {
                slidBar.initPositionPlay(mSegmentType, view.isKeyViewVisible());
            }
            slidBar.setWebViewSizeButton(0);
        }
    }

    /**
     * RootViewの情報を初期化します.
     */
    protected void initRootView() {
        // Only a RootLayout root is changed: the navigation is shown, and later visibility changes
        // are routed to onSystemUiVisibilityChange.
        if (baseLayout_ instanceof RootLayout) {
            int visibility = baseLayout_.getSystemUiVisibility();

            RootLayout.changeSystemUiVisibility(baseLayout_, Param.getShowNavigationViewMode(Param.isLandscape(this), visibility));

            ((RootLayout)baseLayout_).setSystemUiVisibilityCallback(new RootLayout.SystemUiVisibilityInterface() {
                @Override
                public void updateSystemUiVisibility(final int nowVisibility, final int oldVisibility) {
                    Logger.v("%d -> %d", oldVisibility, nowVisibility);
                    onSystemUiVisibilityChange(nowVisibility);
                }
            });
        }
    }

    /**
     * 物理サーフェスがNULLになるまで待ちます.
     */
    public void waitSurfaceSetNULL() {
        // Waits only for planes whose flag says the service holds a surface, in the order video,
        // caption, text-super, full-seg BML. The split-bar BML plane is not waited on here.
        if (flagVideoOutputPosition) {
            screenSurfaceView_.waitDestroyWaiting();
        }
        if(flagCaptonOutputPosition) {
            captionSurfaceView_.waitDestroyWaiting();
        }
        if(flagTextSuperOutputPosition) {
            textsuperSurfaceView_.waitDestroyWaiting();
        }
        if(isFullsegBmlOutputPositionOn) {
            fullsegBmlSurfaceView_.waitDestroyWaiting();
        }
    }

    @Override
    public void onSurfaceChanged(final int type) {
        Logger.v("onSurfaceChanged:" + type);
        switch (type) {
        case 2:
            setSubtitleOutput();
            setSubtitleOutputPosition(true);
            break;
        case 3:
            if (getmSegmentType() == 1) {
                setTextsuperOutputPosition(true);
            }
            break;
        case 4:
            if (getmSegmentType() == 0) {
                setBMLOutputPositionPlay(Param.isLandscape(this) ? false : true);
            }
            break;
        case 5: {
            if (ScaleManager.getInstance().isScrolling()) {
                return;
            }
            if (getmSegmentType() == 1) {
                setFullsegBMLOutputPositionPlay(true, true);
            } else {
                setFullsegBMLOutputPositionPlay(false, true);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     *  コントローラーの有効化状態を設定します.
     *
     * @param isEnable trueの時に有効化されます
     */
    protected void setEnabledController(final boolean isEnable) {
        // Does nothing before initLayout; onResume and the call-state listener both rely on that.
        LTScreenControllerKeyView screenKeyView = getScreenController(baseLayout_);
        if (screenKeyView != null) {
            Logger.d("setEnabledController:" + isEnable);
            screenKeyView.setEnabledPlayController(isEnable);
        }
    }

    /**
     * 音声の切り替えが可能かを返します.
     *
     * @return 音声の変更が可能な場合にtrue
     */
    public boolean getEnableSelectAudio() {
        return mIsEnableSelectAudio;
    }

    /**
     * 音声の変更を有効化します.
     *
     * @param enableSelectAudio trueの場合切り替えが可能となります
     */
    public void SetEnableSelectAudio(final boolean enableSelectAudio) {
        Logger.i("change enable select audio:%s", enableSelectAudio);
        // The audio dialog reads this: while it is false, the list is built with an all-false
        // enable list.
        mIsEnableSelectAudio = enableSelectAudio;
    }

    /**
     * 音声の2か国語多重放送の切り替えが可能かを取得します.
     *
     * @return 2か国語多重放送の切り替えが可能な場合にtrue
     */
    public boolean getEnableSelectAudioMutliplex() {
        // False while BML controls bilingual audio, so every bilingual dialog item is disabled.
        return !mIsBmlAudioMultiplexInUse;
    }

    /**
     * 字幕の切り替えが可能かを取得します.
     *
     * @return 字幕の切り替えが可能な場合にtrue
     */
    public boolean getEnableSelectSubtitle() {
        // False while BML controls subtitles, so every caption dialog item is disabled.
        return !mIsBmlSubtitleInUse;
    }


    /****************** Scale **************************/
    public void updateScale(final float focusX, final float focusY, final float scale) {
        // The zoom icon shows only above a factor of 1.0. One-seg, or full-seg with BML disabled,
        // moves just the video view. With BML enabled, the video view moves only while no full-seg
        // screen rect is set, and the BML view is always moved.
        ScaleManager.getInstance().updateScale(this, focusX, focusY, scale, isShowingFullbmlControl);
        ImageView con = (ImageView)findViewById(R.id.text_zoom);
        if (con != null) {
            if (ScaleManager.getInstance().getScaleFactor() > 1.0F) {
                con.setVisibility(View.VISIBLE);

            } else {
                con.setVisibility(View.GONE);
            }
        }

        // 各フルセグBMLレイアウト変更依頼/ 座標、サイズ
        if(mSegmentType == 0) {
            updateScreenView();
        } else {

            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateScreenView();
                return;
            }

            if(Param.getFullsegScreenRect() == null) {
                updateScreenView();
            }
            updateFullsegBmlView();
        }
    }

    /**
     * Shows the zoom icon without checking the factor. The relayout follows the same segment rules
     * as updateScale.
     */
    public void setScaleDouble(final float focusX, final float focusY) {
        ScaleManager.getInstance().setScaleDouble(this, focusX, focusY, isShowingFullbmlControl);
        ImageView con = (ImageView)findViewById(R.id.text_zoom);
        if (con != null) {
            con.setVisibility(View.VISIBLE);
        }

        // 各フルセグBMLサイズ変更依頼
        if(mSegmentType == 0) {
            updateScreenView();
        } else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateScreenView();
                return;
            }

            if(Param.getFullsegScreenRect() == null) {
                updateScreenView();
            }
            updateFullsegBmlView();
        }
    }

    /**
     * Does nothing when scaling is disabled or the factor is already 1.0. With updateSurface
     * false, only the manager and icon are reset. exitPlayActivity and changeLayout use false and
     * lay out the surfaces themselves.
     */
    public void resetScale(final boolean updateSurface) {
        if(!AppGeneralSetting.getInstance().getEnableScale()) {
            return;
        }
        if(ScaleManager.getInstance().getScaleFactor() == 1.0F) {
            return;
        }

        ScaleManager.getInstance().resetScale();
        ImageView con = (ImageView)findViewById(R.id.text_zoom);
        if (con != null) {
            con.setVisibility(View.GONE);
        }
        if(updateSurface == false) {
            return;
        }

        // 各フルセグBMLレイアウト変更依頼/ サイズのリセット、座標変更
        if(mSegmentType == 0) {
            updateScreenView();
        } else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateScreenView();
                return;
            }
            if(Param.getFullsegScreenRect() == null) {
                updateScreenView();
            }
            updateFullsegBmlView();
        }
    }

    /**
     * Unlike the zoom methods, full-seg with BML moves both views on every scroll. finishScroll
     * receives the caller's finish flag after the views have moved.
     */
    public void scroll(final float distanceX, final float distanceY, final boolean finish) {
        ScaleManager.getInstance().scroll(this, distanceX, distanceY, isShowingFullbmlControl);

        // 各フルセグBMLサイズ変更依頼
        if(mSegmentType == 0) {
            updateScreenView();
        } else if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            updateScreenView();
        } else {
            updateScreenView();
            updateFullsegBmlView();
        }

        ScaleManager.getInstance().finishScroll(finish);
    }

    /**
     * 横画面の場合はナビゲーションバーの自動非表示をキャンセルして表示します.
     */
    public void showNaviLandscape() {
        // Cancels the pending 300 ms hide first, so it cannot hide the navigation right after
        // showNavi shows it. Portrait does nothing.
        if (Param.isLandscape(this)) {
            if (navigationBarTimer != null) {
                navigationBarTimer.cancel();
                navigationBarTimer = null;
            }
            showNavi();
        }
    }

    @Override
    public void finishActivity() {
        showNaviLandscape();
        super.finishActivity();
    }

    /**
     * Restarts the hide timer only when the controller is an LTScreenControllerKeyView.
     * onWindowFocusChanged calls this after a timer was cancelled.
     */
    private void setControllerHideTimer() {
        View view = baseLayout_.findViewById(R.id.screen_controller);
        if(view == null) {
            Logger.v("view == null");
            return;
        }
        if(!(view instanceof LTScreenControllerKeyView)) {
            Logger.v("!(view instanceof LTScreenControllerKeyView)");
            return;
        }
        LTScreenControllerKeyView keyView = (LTScreenControllerKeyView)view;
        keyView.restartHideTimer();
    }
    /***************************************************/
    /**
     * 同期イベント受信を待ちます.
     *
     * @param timeout タイムアウト
     * @param unit 単位
     * @return True:受信 False:タイムアウトまたは失敗
     */
    protected boolean waitSyncEvent(final long timeout, final TimeUnit unit) {
        // Resets mSyncResult to false and blocks on the current latch. It returns false at once if
        // resetSyncEvent was never called. It returns the await result: true when counted down in
        // time, false on timeout or interruption. The stored mSyncResult is not part of the return
        // value.
        Logger.d("PlayActivity#waitSyncEvent timeout[%1$s] unit[%2$s]", timeout, unit);
        mSyncResult.set(false);
        CountDownLatch lock = mSyncEvent.get();
        if(lock == null) {
            boolean result = false;
            Logger.d("PlayActivity#waitSyncEvent null reslut[%1$s]", result);
            return result;
        }

        boolean result = false;
        try {
            Logger.d("PlayActivity#waitSyncEvent await");
            result = lock.await(timeout, unit);
        } catch (InterruptedException e) {
            Logger.w(e);
        }
        Logger.d("PlayActivity#waitSyncEvent result[%1$s]", result);

        return result;
    }

    /**
     * 同期イベント発行を行います.
     *
     * @param result 同期イベントの結果
     */
    protected void downSyncEvent(final boolean result) {
        // The result is stored only on the last countdown. With a count of 2, the first call only
        // counts down and the second also stores its result. Once the latch is at zero, getCount
        // is 0, so later calls still overwrite the result.
        Logger.d("PlayActivity#downSyncEvent result[%1$s]", result);
        CountDownLatch lock = mSyncEvent.get();
        if(lock != null) {
            // 最後のカウントダウン時に結果を保存する
            if(lock.getCount() <= 1) {
                mSyncResult.set(result);
            }
            lock.countDown();
        }
    }

    /**
     * waitSyncEvent/downSyncEventのイベントの数をリセットします.
     *
     * @param countDonwNum 待受数
     */
    protected void resetSyncEvent(final int countDonwNum) {
        // Replaces the latch instead of reusing it, so a thread already waiting on the old latch
        // is not released by later countdowns.
        Logger.d("PlayActivity#resetSyncEvent count[%1$s]", countDonwNum);
        mSyncEvent.set(new CountDownLatch(countDonwNum));
    }

    /**
     * Backkey押下時の処理です.
     *  子クラスでオーバライドして処理をする場合は必ずtrueを返すこと
     */
    protected boolean dispatchBackKeyPressed() {
        // Returning true consumes the back key here; false lets dispatchKeyEvent run doBackProcess
        // with result code 2.
        return false;
    }

    /**
     * シーク付き再生処理です. 子クラスで実装します.
     */
    public void doPlayProcessWithSeek(final int offset){
        // No Implement
    }

    /** ランドスケープテーマ取得 */
    protected int getLandscapeTheme() {
        // Used in onCreate and changeLayout; subclasses can override it to use another landscape
        // theme.
        return R.style.AppTvThemeLand;
    }

    /**
     * 音声選択時のダイアログです.
     */
    public static final class SelectAudioDialog extends BasePauseFinishDialogFragment implements android.content.DialogInterface.OnClickListener,
                        android.widget.AdapterView.OnItemClickListener {

        /**
         * Lists only the first getAudioComponentNum() labels, so the string array must have at
         * least that many entries. While audio switching is disabled, an all-false enable list is
         * passed; otherwise null is passed. The current index is checked. A host that is not an
         * LTPlayActivity gets a null dialog.
         */
        @Override
        public Dialog createDialog(final Bundle savedInstanceState) {
            Activity a = getActivity();
            ListView listView = null;
            if (a instanceof LTPlayActivity) {
                LTPlayActivity activity = (LTPlayActivity)a;

                String[] items = getResources().getStringArray(R.array.array_select_audio);

                List<String> stringList = new ArrayList<String>();
                for (int i = 0; i < activity.getAudioComponentNum(); i++) {
                    stringList.add(items[i]);
                }

                List<Boolean> grayout_list = null;
                if(!activity.getEnableSelectAudio()) {
                    grayout_list = new ArrayList<Boolean>();
                    for (int i = 0; i < activity.getAudioComponentNum(); i++) {
                        grayout_list.add(false);
                    }
                }

                listView = new ListView(getActivity());
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                listView.setAdapter(new ValidatableArrayAdapter(getActivity(),
                                                                android.R.layout.simple_list_item_single_choice,
                                                                stringList, grayout_list));
                listView.setOnItemClickListener(this);
                listView.setItemChecked(activity.getAudioOutputSetting(), true);
                listView.setSelection(activity.getAudioOutputSetting());

                return new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.label_select_audio)
                            .setView(listView)
                            .setNegativeButton(R.string.label_general_cancel, this)
                            .create();
            }
            Logger.e("Casting activity is failed");
            return null;
        }

        /*
         * キャンセルボタンの押下クリック制御.
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dismiss();
        }

        /*
         * 音声選択項目のクリック制御
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            Activity a = getActivity();
            if (a instanceof LTPlayActivity) {
                LTPlayActivity activity = (LTPlayActivity)a;

                // Selecting the current index only dismisses, so the helper is not asked to switch
                // to the same component.
                if(activity.getAudioOutputSetting() != position) {
                    activity.setAudioOutputSetting(position);
                }
                dismiss();
            } else {
                Logger.e("Casting activity is failed");
            }
        }
    }

    /**
     * 字幕選択時のダイアログです.
     */
    public static final class SelectCaptionDialog extends BasePauseFinishDialogFragment implements android.content.DialogInterface.OnClickListener,
                        android.widget.AdapterView.OnItemClickListener {

        /**
         * Every item gets the same enable value, taken from whether BML controls subtitles. The
         * saved caption index is checked and scrolled into view.
         */
        @Override
        public Dialog createDialog(final Bundle savedInstanceState) {

            int index = LTSharedPreferences.getInstance().getCaptionSetting(getActivity());
            String[] items =  getResources().getStringArray(R.array.array_select_caption);

            ListView listView = null;
            Activity a = getActivity();
            if (a instanceof LTPlayActivity) {
                LTPlayActivity activity = (LTPlayActivity)a;

                List<Boolean> enableList = new ArrayList<Boolean>();
                for (int i = 0; i < items.length; i++) {
                        enableList.add(activity.getEnableSelectSubtitle());
                }

                listView = new ListView(getActivity());
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                listView.setAdapter(new ValidatableArrayAdapter(getActivity(),
                                                                android.R.layout.simple_list_item_single_choice,
                                                                items, enableList));
                listView.setOnItemClickListener(this);
                listView.setItemChecked(index, true);
                listView.setSelection(index);

                return new AlertDialog.Builder(getActivity())
                           .setTitle(R.string.label_select_caption)
                           .setView(listView)
                           .setNegativeButton(R.string.label_general_cancel, this)
                           .create();
            }
            Logger.e("Casting activity is failed");
            return null;

        }

        /*
         * キャンセルボタンの押下クリック制御.
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dismiss();
        }

        /*
         * 字幕選択項目のクリック制御
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Activity a = getActivity();
            if (a instanceof LTPlayActivity) {
                LTPlayActivity activity = (LTPlayActivity)a;
                // The preference is saved first, because setSubtitleOutput below reads it back and
                // sends it. The caption view is laid out for the new setting, and the split bar is
                // repositioned unless the WebView is full screen.
                LTSharedPreferences.getInstance().setCaptionSetting(getActivity(), position);
                activity.updateCaptionView();
                // WebView全画面表示でない場合はSplitBarの位置を再設定する
                if (!activity.mIsWebViewFull) {
                    LTSplitBar slidBar = activity.getLTSplitBar(activity.baseLayout_);
                    if (slidBar == null) {
                        Logger.w("slidBar is null.");
                    } else {
                        LTScreenControllerKeyView screenKeyView = activity.getScreenController(activity.baseLayout_);
                        if (screenKeyView != null) {
                            slidBar.resetPositionPlay(mSegmentType, screenKeyView.isKeyViewVisible());
                        }
                    }
                }
                activity.setSubtitleOutput();
                dismiss();
            } else {
                Logger.e("Casting activity is failed");
            }
        }
    }

    /**
     * 2か国語多重放送選択時のダイアログです.
     */
    public static final class SelectAudioBilingualDialog extends BasePauseFinishDialogFragment implements android.content.DialogInterface.OnClickListener,
            android.widget.AdapterView.OnItemClickListener {

        /**
         * Kept from createDialog so onItemClick can map a position back to its label.
         */
        private String[] mItems = null;

        @Override
        public Dialog createDialog(final Bundle savedInstanceState) {

            int index = LTSharedPreferences.getInstance().getAudioBilingualSetting(getActivity());
            mItems = getResources().getStringArray(R.array.array_select_audio_bilingual);

            ListView listView = null;
            Activity a = getActivity();
            if (a instanceof LTPlayActivity) {
                LTPlayActivity activity = (LTPlayActivity)a;

                List<Boolean> enableList = new ArrayList<Boolean>();
                for (int i = 0; i < mItems.length; i++) {
                    enableList.add(activity.getEnableSelectAudioMutliplex());
                }

                listView = new ListView(getActivity());
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                listView.setAdapter(new ValidatableArrayAdapter(getActivity(),
                                    android.R.layout.simple_list_item_single_choice,
                                    mItems, enableList));
                listView.setOnItemClickListener(this);
                listView.setItemChecked(index, true);
                listView.setSelection(index);

                return new AlertDialog.Builder(getActivity())
                           .setTitle(R.string.label_select_audio_bilingual)
                           .setView(listView)
                           .setNegativeButton(R.string.label_general_cancel, this)
                           .create();
            }
            Logger.e("Casting activity is failed");
            return null;

        }

        /*
         * キャンセルボタンの押下クリック制御.
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dismiss();
        }

        /*
         * 2か国語選択項目のクリック制御
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            // The preference is saved before the host check, so it persists even if no message is
            // sent. The label text decides the type: the main label gives MAIN, the sub label
            // gives SUB, and any other label gives DUAL. The message is sent directly, so the BML
            // multiplex flag is left unchanged.
            LTSharedPreferences.getInstance().setAudioBilingualSetting(getActivity(), position);
            String type = mItems[position];
            String main = getString(R.string.label_select_audio_bilingual_main);
            String sub = getString(R.string.label_select_audio_bilingual_sub);
            Output.AudioMultiplexType value = (main.equals(type) ? Output.AudioMultiplexType.MAIN :
                                               sub.equals(type) ? Output.AudioMultiplexType.SUB : Output.AudioMultiplexType.DUAL);

            Activity a = getActivity();
            if (a instanceof LTPlayActivity) {
                LTPlayActivity activity = (LTPlayActivity)a;
                TunerServiceMessage.sendSetAudioMultiplex(activity, value);
                dismiss();
            } else {
                Logger.e("Casting activity is failed");
            }
        }
    }

    /**
     * 視聴画面の音声字幕ダイアログクラスです.
     */
    public static final class AudioCaptionDialog extends BasePauseFinishDialogFragment implements android.content.DialogInterface.OnClickListener,
            android.widget.AdapterView.OnItemClickListener {

        /**
         * Kept from createDialog so postionToId knows whether the first entry was left out.
         */
        private List<String> list_;
        private int menuItemsResArrayId_ = R.array.array_audio_caption_setting;
        private int menuId_ = 0;
        public void setMenuItemsArrayResourceId(final int id) {
            menuItemsResArrayId_ = id;
        }
        public void setMenuId(final int menuId) {
            menuId_ = menuId;
        }

        @Override
        public Dialog createDialog(final Bundle savedInstanceState) {

            list_ = createList();
            ListView listView = new ListView(getActivity());
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_));
            listView.setOnItemClickListener(this);

            return new AlertDialog.Builder(getActivity())
                       .setTitle(R.string.label_audio_caption_setting)
                       .setView(listView)
                       .setNegativeButton(R.string.label_general_cancel, this)
                       .create();
        }

        /**
         * The first entry is added only when there is more than one audio component, so the list
         * has two or three entries. Returns null when the host is not an LTPlayActivity.
         */
        private List<String> createList() {
            List<String> list = new ArrayList<String>();
            String[] items = getResources().getStringArray(menuItemsResArrayId_);
            Activity a = getActivity();
            if(a instanceof LTPlayActivity) {
                LTPlayActivity activity = (LTPlayActivity)a;
                int num = activity.getAudioComponentNum();
                //複数音声の場合のみ複数音声メニューを表す
                if(num > 1) {
                    list.add(items[0]);
                }
                list.add(items[1]);
                list.add(items[2]);
            }else{
                Logger.e("Casting activity is failed");
                return null;
            }
            return list;
        }

        /*
         * キャンセルボタンの押下クリック制御.
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dismiss();
        }

        /*
         * メニュー項目のクリック制御
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Activity a = getActivity();
            if(a instanceof LTPlayActivity) {
                int indexId  = postionToId(position);
                // CustomUtility turns the menu id into a selector: 0 opens the audio dialog, 1 the
                // bilingual dialog, 2 the caption dialog; any other value is only logged.
                int num = CustomUtility.onAudioCaptionDialog(indexId, getFragmentManager(), "StationTV");
                switch (num) {
                    case 0://音声(複数音声ダイアログを表示)
                        new SelectAudioDialog().show(getFragmentManager(), "StationTV");
                        break;
                    case 1://2か国語多重放送のダイアログ表示
                        new SelectAudioBilingualDialog().show(getFragmentManager(), "StationTV");
                        break;
                    case 2://字幕
                        new SelectCaptionDialog().show(getFragmentManager(), "StationTV");
                        break;
                    default:
                        Logger.v("position=" + indexId);
                        break;
                }
                dismiss();
            }else{
                Logger.e("Casting activity is failed");
            }
        }
        /**
         * With two entries, the missing first entry is made up by shifting one. Example: position
         * 0 becomes 1. The result is mapped through the id table for menuId_ when the table is
         * long enough, or returned as is. A null list gives -1.
         */
        private int postionToId(final int position) {
            if(list_ == null) {
                Logger.v("list_ == null");
                return -1;
            }
            int p = position;
            if(list_.size() == 2) {
                p = position + 1;
            }
            int[] num = CustomUtility.getAudioCaptionMenuIds(menuId_);
            if(num != null && num.length > p) {
                return num[p];
            }
            return p;
        }
    }
}
