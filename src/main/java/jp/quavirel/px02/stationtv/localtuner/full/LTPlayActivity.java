/*
 * Plays a recorded program from storage as a full-screen activity driven by a tuner service.
 * onCreate reads the program identity from intent extras, loads an LTSdProgramData, registers
 * receivers and event handlers, and opens a second tuner-service channel on its own looper thread.
 * It then waits for service replies. handleMessage moves the shared static State through connect
 * or reconnect, INITIALIZE_PREVIEW, setSurface, doPlayProcess and the screen controller's
 * start-streaming step, and reacts to play, pause, seek, stop and BML notifications. Switching
 * programs sends a stop first and starts the new stream from the STOP_STREAMING reply. Surface
 * teardown waits for surface-hash replies on the second channel.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AnotherTunerServiceManager;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.BaseWebViewClient;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.ComponentHelper;
import jp.quavirel.px02.stationtv.common.DirectVideoView;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.OffTimer;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.PlayActivity;
import jp.quavirel.px02.stationtv.common.PlayDirectVideoView;
import jp.quavirel.px02.stationtv.common.ScaleManager;
import jp.quavirel.px02.stationtv.common.ScreenControllerKeyView;
import jp.quavirel.px02.stationtv.common.SettingActivity;
import jp.quavirel.px02.stationtv.common.SplitBar;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.VolumeManager;
import jp.quavirel.px02.stationtv.common.VolumeMusicObserver;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.BluetoothStateChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.PlayActivityPauseEvent;
import jp.quavirel.px02.stationtv.common.events.PlayActivityResumeEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomKeyEvent;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTGestureGuideActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentDetailActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentListActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views.AlertWatchActivity;

public class LTPlayActivity extends PlayActivity implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Broadcast action that onCreate adds to mReceiver's filter. Only on Android 8.0 (O) and later
     * is its EXTRA_KEY_EVENT acted on. Below O the broadcast is received and then ignored.
     */
    public static final String ACTION_MEDIA_BUTTON_EVENT = "jp.quavirel.px02.stationtv.full.BackgroundAudioService.action.MEDIA_BUTTON_EVENT";
    public static final String SCREEN_ACTIVITY = "localtuner.full.LTScreenActivity";
    public static final String SD_CONTENT_LIST_ACTIVITY = "localtuner.custom.LTSdContentListActivity";
    /**
     * Extra naming the screen that launched playback, stored in prevName_. doBackProcess compares
     * it with the full class names of LTScreenActivity, LTSdContentListActivity,
     * LTSdContentDetailActivity and LTFirstActivity to choose where back leads.
     * startDtvProgramDetail and the setting and TV-link menu items pass it on unchanged.
     */
    public static final String PLAY_PREV = "prev_play";
    /**
     * The program, storage and segment extras default to -1 when absent. onCreate copies them into
     * programNumber_, storageType_ and segmentType_. doPlayProcess() reads -1 as "no constraint"
     * when it checks whether the loaded program still matches the request.
     */
    public static final String KEY_PROGRAM_NUMBER = "program_number";
    public static final String KEY_STORAGE_TYPE = "storage_type";
    public static final String KEY_SEGMENT_TYPE = "segment_type";
    /**
     * Index of the program in the current SD program list. onCreate resolves program number,
     * storage, segment and content type from it and selects that row in the split bar. Outgoing
     * intents carry an index so the next screen points at the same entry.
     */
    public static final String KEY_LIST_INDEX = "list_index";
    public static final String KEY_CONTENT_TYPE = "content_type";
    /** 再生中はUPDATE_DURATION[ms]毎に再生位置を取得する. */
    private static final int UPDATE_DURATION = 200;
    /** 音楽再生する時に利用するための再生ステート値 再生停止中. (0) */
    private static final int STATE_PAUSED = 0;
    /** 音楽再生する時に利用するための再生ステート値 再生中. (1) */
    private static final int STATE_PLAYING = 1;

    /**
     * Program currently shown, null until the first successful load. It is replaced only through
     * setData, which may reopen the detail screen when the program id changes. When it is null,
     * the GET_STATE connect choice takes the full-seg branch and isReconnectNeeded answers false.
     */
    private LTSdProgramData data_ = null;
    /**
     * Launching screen's class name from PLAY_PREV, read once in onCreate. sdUnmount and
     * doBackProcess compare it with known screen class names.
     */
    private String prevName_;
    /**
     * Position-poll timer, created once by setDisplayUpdateTimer and then reused.
     * stopDisplayUpdateTimer only cancels it, so a later start runs the same instance again.
     */
    private CountDownTimer timer_ = null;
    /**
     * One-second delay between a surface turning valid and setSurface. Each new valid report
     * cancels the pending timer, and onPause cancels it and drops the reference.
     */
    private CountDownTimer mSurfaceSettingTimer = null;
    private OffTimer offTimer = null;
    private BroadcastReceiver mHomeReceiver = null;
    /**
     * Start offset in milliseconds for the next stream. A negative value means the program's
     * stored resume position; doPlayProcess() and doPlayProcess(int, ...) set -1.
     * doPlayProcessWithSeek stores the requested position, for example 90000 to start at 1:30. The
     * initial 0 starts from the beginning if streaming begins before either path runs.
     */
    protected int mOffset = 0;
    /**
     * Set when doPlayProcess(int, ...) switches segment type. The next doPlayProcessCommonPart
     * then lays out the caption, text-superimpose and BML outputs once for the new segment and
     * clears the flag.
     */
    protected boolean mIsSurfaceSetNeeded = false;
    /**
     * Set when a new stream is requested while a stop is still pending (mIsStoppping), or when a
     * program of the same segment is chosen. The STOP_STREAMING handler clears it and calls
     * doPlayProcessCommonPart, so the new stream starts only after the old one has stopped.
     */
    protected boolean mWillNextStreamBeStarted = false;
    /**
     * Set after a negative result for a rewind start. The STOP_STREAMING handler clears it and
     * calls playFromTop on the screen controller, so playback restarts from the beginning.
     */
    protected boolean mWillStreamBeRestarted = false;
    /**
     * When true, the next successful play notification is followed at once by a pause, and the
     * flag is passed to readyStartStreaming. pauseAfter and hideScreen set it. mediaStop, a
     * reconnect, resumeAndSeekInPausingIfNeeded and NOTIFY_PAUSE clear it.
     */
    private boolean needToPauseOnStartPlay_ = false;
    /**
     * Chooses the branch pauseAfter takes: while true, the pause-on-start flags are cleared
     * instead of set. doBackProcess and onPause reset it to false.
     */
    private boolean isOnPauseCalledAfterDoBackProcess_ = false;

    /**
     * Marks that the next GET_STATE reply belongs to initialization, which then either reconnects
     * or calls initializePreview. When false, the reply is handled as a return from background.
     * checkAndDoStopSequence sets it so a later reply starts over.
     */
    private boolean mInInitializeGetState = false;
    /**
     * Set true in onResume and false in onDestroy and doBackProcess. While the activity is
     * visible, doBackProcess opens the content list only when this flag is true.
     */
    private boolean isThisActivityOnDestroy_ = false;
    /**
     * Press tracking for media NEXT/PREVIOUS and the fast-forward/rewind keys. The flag turns
     * false once a long press has fired, so the matching key-up does not also run the short
     * action. That key-up sets it back to true.
     */
    private boolean mIsShortPress = true;
    /**
     * Used only on the media-session path. It becomes true after the first ACTION_DOWN of NEXT or
     * PREVIOUS, and a second ACTION_DOWN while it is true counts as a long press. The play and
     * pause keys reset it.
     */
    private boolean mIsLongPressChecking = false;
    private BroadcastReceiver mReceiver = null;
    private AnotherTunerServiceManager anotherTunerServiceManager = null;
    /**
     * True after notifyAllAcitivityStopped. While it is set, GET_PLAY_POSITION replies are ignored
     * and onBackgroundResume arms needToStartPlayOnBackgroundResume_. onResume and the GET_STATE
     * handling clear it.
     */
    private boolean isShowHome_ = false;
    /**
     * Set by onBackgroundResume when the activity had gone home. The GET_STATE reply then arms
     * needToBmlCurtainOnBackgroundResume_ and calls resume() if the play screen is not on screen.
     */
    protected boolean needToStartPlayOnBackgroundResume_ = false;
    /**
     * When true at NOTIFY_PAUSE, the BML area is marked as updating and its curtain is shown. A
     * BML preview-position notification clears it.
     */
    protected boolean needToBmlCurtainOnBackgroundResume_ = false;
    /**
     * storageType_, programNumber_ and segmentType_ hold the requested program. They are set from
     * the intent and again by each doPlayProcess(int, ...) call, and doPlayProcess() compares them
     * with the live mStorageType, mProgramNo and mSegmentType.
     */
    protected int storageType_ = -1;
    protected int programNumber_ = -1;
    protected int segmentType_ = -1;
    /**
     * Whether the first video frame of the current stream has appeared. It is reset when a new
     * program starts or the stream ends. NOTIFY_PAUSE uses it to choose between completing the
     * pause and issuing a seek.
     */
    private boolean mIsFirstFrameDisplayed_ = false;
    /**
     * The single open error dialog, if any. showErrorDialogAndDoBackProcess returns before showing
     * a second one, and the dialog's action clears this reference.
     */
    private DialogInterface cryptoBindDialog_ = null;
    /**
     * Set together with needToPauseOnStartPlay_ by pauseAfter and cleared by resume(). While true,
     * resumeAndSeekInPausingIfNeeded calls resume(), NOTIFY_PAUSE leaves needToPauseOnStartPlay_
     * alone, and the first-frame seek in NOTIFY_PAUSE is allowed.
     */
    private boolean cancelNeedToPauseOnStartPlay_ = false;

    /**
     * 最初の onOptionsItemSelected ではレイアウトのフラグをクリアしないための判定フラグ。
     */
    private boolean mIsFirstOnPrepareOptionsMenu = true;
    /**
     * True from a NOTIFY_PAUSE until the next play, start-streaming or stop-complete notification.
     * resumeAndSeekInPausingIfNeeded seeks only after the service has reported the pause.
     */
    private boolean mIsNotifiedPause = false;
    /**
     * Set by calledFromAlertWatchActivity in WAIT_RESERVATION_START mode. startReservation
     * consumes it once, from either FINALIZE_PREVIEW or onDestroy.
     */
    private boolean mIsWaitingReservationStart = false;
    /**
     * Last value that sendMmpViewChanged sent successfully. Equal requests are skipped, so
     * repeated onStart and onStop calls send at most one change in each direction.
     */
    private boolean mIsMmpGammaOn = false;
    /**
     * Passed to ComponentHelper.updateComponentTags. It is false for the first video or audio
     * component update of a program and true afterwards. doPlayProcess(int, ...) sets both to true
     * when the same program number is played again and to false for a different program.
     */
    private boolean mKeepVideoComponent = false;
    private boolean mKeepAudioComponent = false;
    /**
     * Observer for music-volume changes, registered in onCreate and released in onDestroy. It
     * forwards each change to onVolumeMusicChanged.
     */
    private VolumeMusicObserver mVolumeMusicObserver = null;

    /// 詳細画面 「DTV番組詳細」を押下して詳細画面へ遷移したかどうか
    private boolean startSdContentDetailActivity = false;

    /**
     * Set by sdUnmount when it first asks for a fresh SD record list. The GET_SD_RECORD_CONTENT
     * reply clears it and runs doBackProcess against the updated list.
     */
    private boolean mIsDelayBackProcess = false;
    /**
     * Single worker thread that hosts the Looper for anotherTunerServiceManager. onDestroy quits
     * that loop, shuts the executor down and waits up to one second before forcing it.
     */
    private ExecutorService mExecutorService = null;

    /** 警告画面アクティビティ実行モードの列挙型です。 */
    public enum AlertWatchMode {
        /** 直接起動 */
        CREATE_ACTIVITY,

        /** 録画予約開始待ち */
        WAIT_RESERVATION_START
    }

    /**
     * Subscribed on the UI thread for Bluetooth profile changes. Connect and disconnect both
     * refresh the plugged state and the volume control; the mute button is refreshed only when
     * updatePluggedState reports a change. A disconnect also moves audio off Bluetooth and pauses
     * playback unless it is already paused or finished.
     */
    private final EventBase.IEventHandler<Integer> mBluetoothStateChangeHandler = new EventBase.IEventHandler<Integer>() {

@Override
public final void handle(final Integer status) {
    switch (status) {
    case BluetoothProfile.STATE_CONNECTED:
        final LTScreenControllerKeyView screenController2 = getScreenController(baseLayout_);
        if (VolumeManagerWrapper.updatePluggedState(true)) {
            if (screenController2 != null) {
                screenController2.updateMuteButton();
            }
        }
        if (screenController2 != null) {
            screenController2.updateVolumeControl();
        }
        break;

    case BluetoothProfile.STATE_DISCONNECTED:
        Logger.i("bluetooth disconnected");
        AudioOutputManager.getInstance().disconnectBluetooth();

        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (VolumeManagerWrapper.updatePluggedState(false)) {
            if (screenController != null) {
                screenController.updateMuteButton();
            }
        }
        if (screenController != null) {
            screenController.updateVolumeControl();
        }
        // Same pause rule as the wired-headset unplug branch in mReceiver: a PAUSING or
        // FINISHED_PLAY state is left as it is.
        final int i = State.getState();
        if (i != State.PAUSING && i != State.FINISHED_PLAY) {
            if (screenController != null) {
                screenController.pause();
            }
        }
        break;

    default:
        break;
    }
}
    };

    /**
     * Browser for BackgroundAudioService. It is created and connected in onResume on Android 8.0
     * and later when background recording is enabled, and disconnected in onPause.
     */
    private MediaBrowserCompat mMediaBrowserCompat;
    private MediaControllerCompat mMediaControllerCompat;
    /**
     * Holds STATE_PLAYING or STATE_PAUSED. The controller callback updates it, connecting and
     * onResume set it to playing, and onPause sets it to paused.
     */
    public int mMediaCurrentState;

    /**
     * 再生状態の状態遷移に合わせてCallBack処理
     * 8.0用
     */
    private MediaControllerCompat.Callback mMediaControllerCompatCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(
                        PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    // A null state has nothing to map, so the stored value is kept.
                    if (state == null) {
                        Logger.v("out: state == null");
                        return;
                    }
                    Logger.d("MediaControllerCompat onPlaybackStateChanged for 8.0 MediaSession + %s", state.getState());
                    // Only playing and paused are mapped. Other session states leave
                    // mMediaCurrentState unchanged.
                    switch (state.getState()) {
                        case PlaybackStateCompat.STATE_PLAYING:
                            mMediaCurrentState = STATE_PLAYING;
                            break;

                        case PlaybackStateCompat.STATE_PAUSED:
                            mMediaCurrentState = STATE_PAUSED;
                            break;
                        default:
                            break;
                    }
                }
            };

    private MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback
            = new MediaBrowserCompat.ConnectionCallback() {
        // Runs once the browser connection started in onResume completes. It builds a controller
        // from the session token, registers mMediaControllerCompatCallback and attaches the
        // controller to the running LTPlayActivity. It then starts repeating playback.
        @Override
        public void onConnected() {
            super.onConnected();
            Logger.d("MediaBrowserCompat onConnected for 8.0 MediaSession");

            // Get a MediaController for the MediaSession.
            try {

                mMediaControllerCompat = new MediaControllerCompat(getApplicationContext()
                        , mMediaBrowserCompat.getSessionToken());
                mMediaControllerCompat.registerCallback(mMediaControllerCompatCallback);
				// Looks up the running LTPlayActivity through AppUtility instead of using this,
				// and makes the controller that activity's media controller.
				MediaControllerCompat.setMediaController(
							AppUtility.getActivity(ClassResolver.getType(new LTPlayActivity[0]))
							, mMediaControllerCompat);

                // Requests the raw resource R.raw.nosound60, passing its resource id as the media
                // id. The session service resolves that id.
                mMediaControllerCompat.getTransportControls().playFromMediaId(String.valueOf(R.raw.nosound60), null);
            } catch (RemoteException e) {
                Logger.w("8.0 MediaSession RemoteException = " + e);
            }

            // REPEAT_MODE_ONE repeats the single item, so the session keeps playing after the
            // resource ends. The state is recorded as playing at once rather than waiting for the
            // callback, so onPause can pause it.
            mMediaControllerCompat.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
            mMediaControllerCompat.getTransportControls().play();

            // 再生フラグを再生に設定
            mMediaCurrentState = STATE_PLAYING;
            Logger.w("MediaControllerCompat play for 8.0 MediaSession ");
        }
    };

    /**
     * Subscribed to PlayActivityResumeEvent on the UI thread. It restarts output through resume()
     * unless the activity has finished playback.
     */
    private final EventBase.IEventHandler<Void> mSurfaceStartEventHandler = new EventBase.IEventHandler<Void>() {

@Override
public final void handle(final Void data) {
    if (mIsFinishedPlayActivity) {
        Logger.i("SurfaceStartEvent: is Finished PlayActivity");
        return;
    }
    resume();
}
    };

    /**
     * One-shot flag. It is set when this class asks the service for its surface hash list and
     * cleared when the reply is used, so replies to other requests are ignored.
     */
    private boolean mDidCallGetSurfaceHashList = false;
    /**
     * setSurfaceCallback registers this callback on the four surface views and on the split bar's
     * BML surface.
     */
    private DirectVideoView.SurfaceValidCallback mSurfaceValidCallback = new DirectVideoView.SurfaceValidCallback() {
        @Override
        public void changeValid(int id, boolean isValid) {
            Logger.i("changeValid id=" + id + " isValid=" + isValid
                    + " flagVideoOutputPosition=" + flagVideoOutputPosition
                    + " screenSurfaceView_=" + screenSurfaceView_);

            // When a surface turns valid during a play state and outputs are not yet positioned,
            // setSurface runs one second later. The previous timer is cancelled first, so several
            // surfaces turning valid in a row lead to a single setSurface, one second after the
            // last report.
            if (!flagVideoOutputPosition && isPlaying() && isValid
                    && screenSurfaceView_ != null && screenSurfaceView_.isValid()) {

                if (mSurfaceSettingTimer != null)
                    mSurfaceSettingTimer.cancel();

                mSurfaceSettingTimer = new CountDownTimer(1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        setSurface();
                    }
                };

                mSurfaceSettingTimer.start();
                Logger.i("changeValid start SurfaceSettingTimer");
            }

            // Any surface turning invalid stops playback through stop(), which does nothing once
            // the activity has finished.
            if (isValid == false) {
                Logger.i("SurfaceView is invalid:" + isPlayActivityOnScreen_);
                stop();
            }
        }

        @Override
        public boolean beforeSurfaceDestroyWait() {
            mDidCallGetSurfaceHashList = true;
            return TunerServiceMessage.sendGetSurfaceHashList(LTPlayActivity.this);
        }
    };

    /**
     * Subscribed to PlayActivityPauseEvent on the UI thread. It pauses with powerOff false unless
     * playback has finished.
     */
    private final EventBase.IEventHandler<Void> mSurfaceStopEventHandler = new EventBase.IEventHandler<Void>() {

@Override
public final void handle(final Void data) {
    if (mIsFinishedPlayActivity) {
        Logger.i("SurfaceStopEvent: is Finished PlayActivity");
        return;
    }
    pause(false);
}
    };

    /**
     * Program identity resolved in onCreate. It stays unchanged while other programs are played,
     * so doBackProcess can reopen the detail screen of the program the user started from.
     */
    private int firstProgramNumber_ = -1;
    private int firstStorageType_ = -1;
    private int firstSegmentType_ = -1;
    private int firstContentType_ = -1;

/**
 * sd media unmount handler
 * (call from super class)
 */
@Override
public void sdUnmount() {
    mFinishProcessBySdUnmount = true;
    if (isFinalizePreview) {
        Logger.d("already finished preview, so do nothing");
        return;
    }
    if (isVisible() == false) {
        Logger.d(this.getClass().getSimpleName() + " is not visible, so delay this process");
        return;
    }
    Logger.v("sdUnmount");
    if (LTSdContentDetailActivity.class.getName().equals(prevName_)) {
        mIsDelayBackProcess = TunerServiceMessage.sendGetSdRecordContent(this);
    }
    if (!mIsDelayBackProcess) {
        doBackProcess();
    }
}

    /**
     * Holds the media session used below Android 8.0; mActionAfterRequestAudioFocus releases and
     * recreates it.
     */
    private final MediaSessionUtility mMediaSessionUtility = new MediaSessionUtility();
    /**
     * Registered with AudioOutputManager in onCreate and run after audio focus is requested. Below
     * Android 8.0 it replaces the media session with a new one. The new session's callback maps
     * fast-forward and rewind to the right and left long-press actions and only logs other
     * commands. On 8.0 and later it does nothing.
     */
    private final IDelegate.IAction mActionAfterRequestAudioFocus = new IDelegate.IAction() {
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@Override
public void invoke() {
    Logger.v("in");

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

        // メディアセッションがあるなら、解放
        mMediaSessionUtility.releaseMediaSession();

        // コールバック
        MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                Logger.v("in");
            }

            @Override
            public void onSkipToNext() {
                Logger.v("in");
            }

            @Override
            public void onSkipToPrevious() {
                Logger.v("in");
            }

            @Override
            public void onSeekTo(long pos) {
                Logger.v("in. pos=" + pos);
            }

            @Override
            public void onFastForward() {
                Logger.v("in");
                doRightKeyLongPress();
                Logger.v("out");
            }

            @Override
            public void onRewind() {
                Logger.v("in");
                doLeftKeyLongPress();
                Logger.v("out");
            }

            @Override
            public void onPlay() {
                Logger.v("in");
            }

            @Override
            public void onPause() {
                Logger.v("in");
            }

            // Logs every extra of the media-button intent, then returns the result of the default
            // handling.
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                Logger.v("in");

                // 解析用
                Bundle bundle = mediaButtonEvent.getExtras();
                Iterator<String> iteratorKeySet = bundle.keySet().iterator();
                while (iteratorKeySet.hasNext()) {
                    String key = iteratorKeySet.next();
                    Object obj = bundle.get(key);
                    Logger.v("key=%s value=%s (%s)", key, obj.toString(), obj.getClass().getName());
                }

                boolean ret = super.onMediaButtonEvent(mediaButtonEvent);
                Logger.v("out. ret=" + ret);
                return ret;
            }
        };

        MediaControllerCompat.Callback mediaControllerCompatCallback = new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                Logger.v("in. state=" + state);
            }
        };

        mMediaSessionUtility.createMediaSession(getApplicationContext(), callback, mediaControllerCompatCallback);

        Logger.v("invoke out");
    }
}
    };

    /**
     * While a call is active, audio is disabled with the value 8. Output is left untouched when
     * the play screen is on screen and a pass-through screen is in front. In a play state,
     * setSurface positions the outputs and starts playback. If the surface is not yet valid, the
     * loading circle is shown and mSurfaceValidCallback retries later.
     */
    @Override
    protected void resume() {
        Logger.d("in");

        if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            AudioOutputManager.getInstance().enableAudio(false, 8);
        }

        // Sent on every call, including when the pass-through check below returns early.
        AppUtility.BroadcastControl.sendBroadcast(getApplicationContext(), "jp.co.sharp.android.FULLSEG_START");
        if (isPlayActivityOnScreen_ && isTransActivityTransision(false)) {
            Logger.d("out: isPlayActivityOnScreen_ && isTransActivityTransision(false)");
            return;
        }
        // Cleared only after the early return, so a resume skipped for a pass-through screen
        // leaves an armed pause in place.
        cancelNeedToPauseOnStartPlay_ = false;

        if (State.getState() == State.FINISHED_PLAY) {
            final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
            if (screenController != null) {
                screenController.disableAllkey();
            }
        }

        Logger.v("onResume State :" + State.getState());
        if (isPlaying()) {
            Logger.v("onResume State OK");
            if (!setSurface()) {
                showCircle();
            }
        }

        super.resume();

        Logger.d("out");
    }

    /**
     * Counts every state of a play session, including FINISHED_PLAY and each transitional start,
     * seek, skip, rewind and fast-forward state. Any other State value gives false.
     */
    private boolean isPlaying() {
        return (State.getState() == State.PLAYING ||
                State.getState() == State.PAUSING ||
                State.getState() == State.STARTING_PLAY ||
                State.getState() == State.FINISHED_PLAY ||
                State.getState() == State.SKIP15 ||
                State.getState() == State.BACK5 ||
                State.getState() == State.REW2 ||
                State.getState() == State.REW10 ||
                State.getState() == State.FF10 ||
                State.getState() == State.FF2 ||
                State.getState() == State.SEEK ||
                State.getState() == State.STARTING_FF2 ||
                State.getState() == State.STARTING_FF10 ||
                State.getState() == State.STARTING_REW2 ||
                State.getState() == State.STARTING_REW10 ||
                State.getState() == State.STARTING_PAUSE ||
                State.getState() == State.STARTING_STOP);
    }

    /**
     * Returns true when the caller has nothing left to wait for. That covers a finished activity,
     * no play state, an uninitialized service, the pass-through case, and outputs positioned with
     * playback started. It returns false only when the screen surface is missing or not yet valid,
     * and resume() then shows the loading circle.
     */
    private boolean setSurface() {
        Logger.d("setSurface mIsFinishedPlayActivity=" + mIsFinishedPlayActivity
                + " isPlaying=" + isPlaying()
                + " mIsInitialize=" + mIsInitialize
                + " screenSurfaceView_=" + screenSurfaceView_);

        if (mIsFinishedPlayActivity) {
            return true;
        }
        if (!isPlaying() || !mIsInitialize) {
            return true;
        }

        // When outputs are already positioned and a pass-through screen is in front, surfaces are
        // not set again. Only a finished stream is restarted.
        if (flagVideoOutputPosition && isTransActivityTransision(false)) {
            Logger.i("resume() surface insert omitted.");
            Logger.i("State.getState() = " + State.getState());
            if (State.getState() == State.FINISHED_PLAY) {
                doPlayProcess();
            }
            return true;
        }

        if (screenSurfaceView_ != null && screenSurfaceView_.getSurface() != null) {
            Logger.v("screenSurfaceView_ != null");
            final boolean isValid = screenSurfaceView_.isValid();
            Logger.v("isValid :" + isValid);
            if (isValid) {
                setVideoOutputPosition(true, false);
                setSubtitleOutputPosition(true);
                setSubtitleOutput();
                setTextsuperOutputPosition(true);
                setTextsuperOutput();
                Logger.v("setBMLType(true)");
                setBMLType(true);
                // Segment type 0 uses the split bar's BML output and any other type uses the
                // full-seg BML surface. The unused output is switched off before the other is
                // switched on.
                if (mSegmentType == 0) {
                    setFullsegBMLOutputPositionPlay(false);
                    setBMLOutputPositionPlay(true);
                } else {
                    setBMLOutputPositionPlay(false);
                    setFullsegBMLOutputPositionPlay(true);
                }
                updateAllSurfaceView();
                doPlayProcess();
                return true;
            }
        }
        return false;
    }

    /**
     * Counts five surfaces: the screen, full-seg BML, caption and text-superimpose views, plus the
     * split bar's BML surface.
     */
    private void setSurfaceCallback() {

        screenSurfaceView_.setSurfaceValidCallback(mSurfaceValidCallback);
        fullsegBmlSurfaceView_.setSurfaceValidCallback(mSurfaceValidCallback);
        captionSurfaceView_.setSurfaceValidCallback(mSurfaceValidCallback);
        textsuperSurfaceView_.setSurfaceValidCallback(mSurfaceValidCallback);

        final LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.setSurfaceCallback(mSurfaceValidCallback);
        }

        PlayDirectVideoView.setSurfaceCount(5);
    }

    /**
     * Lets every surface that is waiting in beforeSurfaceDestroyWait proceed. It runs when the
     * service holds none of them, and also when the worker thread's loop ends.
     */
    private void acceptToDestroySurface() {
        screenSurfaceView_.notifyDestroyWaiting();
        captionSurfaceView_.notifyDestroyWaiting();
        textsuperSurfaceView_.notifyDestroyWaiting();
        fullsegBmlSurfaceView_.notifyDestroyWaiting();

        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.notifyToBmlSurface();
        }
    }

    /**
     * Does nothing once the activity has finished. Otherwise it stops through PlayActivity and
     * then arms the pause-on-start flags through pauseAfter.
     */
    @Override
    protected void stop() {

        Logger.d("in");

        if (mIsFinishedPlayActivity) {
            Logger.d("out: mIsFinishedPlayActivity");
            return;
        } else {
            super.stop();
        }

        pauseAfter();

        Logger.d("out");
    }

    /**
     * Skipped while the screen is on and a pass-through screen is in front, unless powerOff is
     * true, because isTransActivityTransision returns false for power-off.
     */
    @Override
    protected void pause(boolean powerOff) {

        Logger.d("in: powerOff=" + powerOff);
        if (isTransActivityTransision(powerOff)) {
            Logger.d("out: isTransActivityTransision(powerOff)");
            return;
        }
        if (mIsFinishedPlayActivity) {
            Logger.d("out: mIsFinishedPlayActivity");
            return;
        }
        super.pause(powerOff);

        pauseAfter();

        Logger.d("out");
    }

    /**
     * Normally arms both pause-on-start flags and disables audio with the value 512, which
     * NOTIFY_PAUSE and onDestroy enable again. If the stream has finished, every key of the screen
     * controller is disabled.
     */
    private void pauseAfter() {
        if (isOnPauseCalledAfterDoBackProcess_) {
            needToPauseOnStartPlay_ = false;
            cancelNeedToPauseOnStartPlay_ = false;
        } else {
            needToPauseOnStartPlay_ = true;
            cancelNeedToPauseOnStartPlay_ = true;
            AudioOutputManager.getInstance().enableAudio(false, 512);
        }
        if (State.getState() == State.FINISHED_PLAY) {
            final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
            if (screenController != null) {
                screenController.disableAllkey();
            }
        }
    }

    /**
     * 他Activityから再生用Activityを実行し、完了した結果で呼び出される 選択した結果で分岐する。
     * 
     * @param mode : 実行モード
     */
    public void calledFromAlertWatchActivity(AlertWatchMode mode) {

        // CREATE_ACTIVITY resumes a pause that pauseAfter armed. WAIT_RESERVATION_START leaves
        // playback, and startReservation tells AlertWatchActivity once the preview is finalized or
        // the activity is destroyed.
        Logger.d("in: mode=" + mode);

        switch (mode) {
            case CREATE_ACTIVITY:
                // 画面出現時のポーズ処理実施
                resumeAndSeekInPausingIfNeeded();
                break;

            case WAIT_RESERVATION_START:
                mIsWaitingReservationStart = true;
                exitPlayActivity(true);
                break;

            default:
                break;
        }

        Logger.d("out");
    }

    /**
     * resume() runs only when pauseAfter armed a pause. If the service has already reported the
     * pause, the pause-on-start flag is set and
     * CustomUtility.doesNeedToSeek1msecAfterRestartPlayAndPause() is true, the seek that
     * NOTIFY_PAUSE also uses is sent unless a seek is already running. The flag is cleared after
     * the service's pause has been seen.
     */
    private void resumeAndSeekInPausingIfNeeded() {
        if (cancelNeedToPauseOnStartPlay_) {
            resume();
        }
        if (mIsNotifiedPause) {
            if (needToPauseOnStartPlay_ && CustomUtility.doesNeedToSeek1msecAfterRestartPlayAndPause()) {
                if (!State.isSeeking()) {
                    State.setState(State.SEEK);
                    TunerServiceMessage.sendSeek(LTPlayActivity.this, 1 , 1);
                }
            }
            needToPauseOnStartPlay_ = false;
        }
    }

    /**
     * Substring match on a simple class name, so any class whose name contains one of these
     * strings also counts. These are the screens shown without stopping the stream.
     */
    private boolean isTransActivity(String name) {
        return name.contains("PreferenceAppInfoActivity") ||
                name.contains("PreferenceBmlSettingActivity") ||
                name.contains("PreferenceCasInfoActivity") ||
                name.contains("PreferenceRecSettingActivity") ||
                name.contains("PreferenceSegmentChangeActivity") ||
                name.contains("PreferenceAlarmSettingActivity") ||
                name.contains("PreferenceWebSettingActivity") ||
                name.contains("PreferenceRegionSettingActivity") ||
                name.contains("LTSdContentDetailActivity") ||
                name.contains("LTPlayActivity") ||
                name.contains("AlertWatchActivity") ||
                name.contains("LTBmlNvramStationActivity") ||
                name.contains("WebBookmarkActivity") ||
                name.contains("LTGestureGuideActivity") ||
                name.contains("AlertErrorActivity");
    }
    /**
     * Matched against ActivityManager short class names. The leading dot keeps a name such as
     * "a.XSettingActivity" from matching ".SettingActivity".
     */
    private boolean isTransActivityForVendor(String name) {
        return name.contains(".SettingActivity") ||
                name.contains(".IncomingCallActivity");
    }

    /**
     * 画面を点けたまま、再生を止めずに遷移する画面が前面にあるかをチェックする。
     * 
     * @param powerOff 電源断が実行されたどうか
     * @return true : 遷移中, false : 遷移中ではない
     */
    private boolean isTransActivityTransision(boolean powerOff) {
        // Returns false at once when the screen is off or on power-off. Otherwise it checks, in
        // order, the running activity, every visible activity, and the top activity of the first
        // running task. Each do/while(false) block works as a breakable section, so a null lookup
        // moves on to the next check or to the final false.
        boolean isScreenOn = ((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn();
        Logger.v("in: isScreenOn=" + isScreenOn + " powerOff=" + powerOff);
        if (!(isScreenOn) || powerOff) {
            Logger.d("out: !isScreenOn || powerOff, so return false");
            return false;
        }

        do {
            // 前面Activityのクラス名を取得する
            Activity runningActivity = AppUtility.getRunningActivity();
            if (runningActivity == null) {
                Logger.d("running activity is null");
                break;
            }

            String topActivityName = runningActivity.getClass().getSimpleName();
            if (topActivityName == null) {
                Logger.d("top activity is null");
                break;
            }

            Logger.d("top activity '" + topActivityName + "'");
            if (isTransActivity(topActivityName)) {
                Logger.d("out: top activity '" + topActivityName +
                        "' is contained in list, so return true");
                return true;
            }

        } while (false);

        do {
            // 表示中のActivityのクラス名を確認する
            for (Activity activity : AppUtility.getVisibleActivity()) {
                if (activity == null) {
                    Logger.d("visible activity is null");
                    continue;
                }

                String topActivityName = activity.getClass().getSimpleName();
                if (topActivityName == null) {
                    Logger.d("top activity is null");
                    continue;
                }

                Logger.d("top activity '" + topActivityName + "'");
                if (isTransActivity(topActivityName)) {
                    Logger.d("out: top activity '" + topActivityName +
                            "' is contained in list, so return true");
                    return true;
                }
            }

            // ベンダーの前面Activityのクラス名を取得する
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                Logger.d("ActivityManager is null");
                break;
            }

            // Up to five tasks are requested, but only the first entry is examined.
            List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(5);
            if (list == null) {
                Logger.d("RunningTaskInfo list is null");
                break;
            }

            String shortClassName = list.get(0).topActivity.getShortClassName();
            if (shortClassName == null) {
                Logger.d("top activity is null");
                break;
            }

            Logger.d("top activity '" + shortClassName + "'");
            if (isTransActivityForVendor(shortClassName)) {
                Logger.d("out: top activity '" + shortClassName +
                        "' is contained in list, so return true");
                return true;
            }

        } while (false);

        Logger.d("out: top activity is not contained in list, so return false");
        return false;
    }

    /**
     * If another LTPlayActivity already exists, this instance runs only the base onCreate and
     * marks itself so onDestroy skips all cleanup. Otherwise State enters STARTING_PLAY and the
     * intent extras are read before the base onCreate. While the app is restarting, setup stops
     * right after the base onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.v("onCreate");
        if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTPlayActivity[0]),
                false, null, null, false)) {
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);
            Logger.d("out: LTPlayActivity already exists, so do nothing");
            return;
        }

        State.setState(State.STARTING_PLAY);
        int pos = getIntent().getIntExtra(KEY_LIST_INDEX, -1);
        prevName_ = getIntent().getStringExtra(PLAY_PREV);
        Logger.v("prevName_ :" + prevName_);
        storageType_ = getIntent().getIntExtra(KEY_STORAGE_TYPE, -1);
        Logger.v("storageType_ :" + storageType_);
        programNumber_ = getIntent().getIntExtra(KEY_PROGRAM_NUMBER, -1);
        Logger.v("programNumber_ :" + programNumber_);
        segmentType_ = getIntent().getIntExtra(KEY_SEGMENT_TYPE, -1);
        Logger.v("segmentType_ :" + segmentType_);
        mContentType = getIntent().getIntExtra(KEY_CONTENT_TYPE, 0);
        Logger.v("mContentType :" + mContentType);
        mKeepAudioComponent = false;
        mKeepVideoComponent = false;
        super.onCreate(savedInstanceState);

        if (App.getInstance().isRestarting()) {
            return;
        }
        mIsWaitingReservationStart = false;
        anotherTunerServiceManager = new AnotherTunerServiceManager();
        anotherTunerServiceManager.setContext(this);
        // The worker thread owns a Looper for the second tuner-service channel. It attaches
        // mAnotherHandleManager, registers for notifications and blocks in Looper.loop until
        // onDestroy quits the loop. It then releases any surfaces still waiting to be destroyed.
        mExecutorService = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory("PT 3104"));
        mExecutorService.execute(new Runnable() {

            @Override
            public final void run() {
                // Set this thread's looper
                Looper.prepare();
                Looper looper = Looper.myLooper();
                Logger.i("Tuner Service Looper is Entered. this=" + LTPlayActivity.this);

                if (anotherTunerServiceManager != null) {
                    anotherTunerServiceManager.setHandler(LTPlayActivity.this, mAnotherHandleManager, looper, getClassLoader());

                    anotherTunerServiceManager.setServiceMessenger(TunerServiceManager.getInstance().getServiceManager());
                    anotherTunerServiceManager.sendRegisterNotifyMessageReceiver();
                }
                Looper.loop();
                Logger.i("Tuner Service Looper is Quit. this=" + LTPlayActivity.this);

                acceptToDestroySurface();
            }
        });

        // Each subscription here has a matching unsubscribe in onDestroy, and the handlers run on
        // the UI thread.
        EventAggregator.getEvent(new BluetoothStateChangeEvent[0]).subscribe(mBluetoothStateChangeHandler, EventBase.ThreadOption.UI_THREAD);

        EventAggregator.getEvent(new PlayActivityResumeEvent[0]).subscribe(mSurfaceStartEventHandler, EventBase.ThreadOption.UI_THREAD);
        EventAggregator.getEvent(new PlayActivityPauseEvent[0]).subscribe(mSurfaceStopEventHandler, EventBase.ThreadOption.UI_THREAD);

        // Program number, storage, segment and content type are resolved from the list index and
        // also saved as the first* values for doBackProcess.
        firstProgramNumber_ = mProgramNo = getProgramNo(pos);
        firstStorageType_ = mStorageType = getStorageType(pos);

        State.setStorageType(mStorageType);

        firstSegmentType_ = mSegmentType = getSegmentType(pos);
        firstContentType_ = mContentType = getContentType(pos);

        // Publishes the playing program in State; finish clears it again.
        State.setPlayingSdProgram(mProgramNo, mStorageType, mSegmentType);

        initLayout();

        setSelectSdProgram(pos);

        OffTimer.getInstance().initialize(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Param.setRatio(1);

        // Handles audio-route, power, unlock and media-button broadcasts. The wired-headset state
        // is updated first for every action, so the unplug branch below already sees the new
        // plugged state.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                VolumeManager.getInstance().updateWiredHeadsetState(intent);

                AudioManager audioManager = ((AudioManager)getSystemService(AUDIO_SERVICE));
                final String action = intent.getAction();

                // Becoming noisy disables audio with the value 256 only when the noisy-mute
                // setting is on and a headset is still reported as plugged. NOTIFY_PLAY,
                // NOTIFY_START_STREAMING, NOTIFY_PAUSE and onDestroy enable it again.
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) &&
                        AppGeneralSetting.getInstance().getEnableNoisyMute() &&
                        VolumeManager.getInstance().isPlugged()) {
                    Logger.v("ACTION_AUDIO_BECOMING_NOISY mute;");
                    AudioOutputManager.getInstance().enableAudio(false, 256);
                } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // ACTION_HEADSET_PLUG reports state 0 for unplugged and 1 for plugged. A
                    // missing extra gives -1, which matches neither branch.
                    int state = intent.getIntExtra("state", -1);
                    if (state == 0) {
                        // イヤホン切断
                        if (!VolumeManager.getInstance().isPlugged()) {
                            final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
                            if (VolumeManagerWrapper.updatePluggedState(false)) {
                                if (screenController != null) {
                                    screenController.updateMuteButton();
                                }
                            }
                            if (screenController != null) {
                                screenController.updateVolumeControl();
                            }
                            // Unplugging pauses playback unless it is already pausing or has
                            // finished.
                            int i = State.getState();
                            if (i != State.PAUSING && i != State.FINISHED_PLAY) {
                                if (screenController != null) {
                                    screenController.pause();
                                }
                            }

                        }
                    } else if (state == 1) {
                        // イヤホン接続
                        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
                        if (VolumeManagerWrapper.updatePluggedState(true)) {
                            if (screenController != null) {
                                screenController.updateMuteButton();
                            }
                        }
                        if (screenController != null) {
                            screenController.updateVolumeControl();
                        }
                    }
                } else if (Intent.ACTION_SHUTDOWN.equals(action) ||
                        Intent.ACTION_REBOOT.equals(action)) {
                    Logger.i("INTENT : " + action);
                    AudioOutputManager.getInstance().enableAudio(false, 16);
                    finalizePreview();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // 何もしない
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // The reply arrives as GET_STATE in handleMessage.
                    TunerServiceMessage.sendGetState(LTPlayActivity.this);
                } else if (ACTION_MEDIA_BUTTON_EVENT.equals(action)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    /// 8.0のバックグラウンド録画でメディアボタン操作
                    KeyEvent keyEventMedia = (KeyEvent) intent.getExtras().get(
                            Intent.EXTRA_KEY_EVENT);
                    Logger.d("8.0 MediaSession: ACTION_MEDIA_BUTTON_EVENT = " + keyEventMedia);

                    int keyCode = keyEventMedia.getKeyCode();
                    if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                            || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                            || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                            || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                            || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        final boolean isFromMediaSession = true;
                        boolean ret = dispatchKeyEventLocal(keyEventMedia, isFromMediaSession);
                        if(ret == false){
                            Logger.d("8.0 MediaSession: EVENT is no_use.");
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_REBOOT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ACTION_MEDIA_BUTTON_EVENT);

        registerReceiver(mReceiver, filter);
        needToStartPlayOnBackgroundResume_ = false;
        needToBmlCurtainOnBackgroundResume_ = false;

        final ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Fires on ACTION_CLOSE_SYSTEM_DIALOGS. It only logs the short class name of the top
        // activity and changes no state.
        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String topActivity = "";

                if (actManager != null) {
                    List<ActivityManager.RunningTaskInfo> list = actManager.getRunningTasks(5);
                    if (list != null) {
                        topActivity = list.get(0).topActivity.getShortClassName();
                    }
                }

                Logger.d("HOME Button PUSH!! topActivity = " + topActivity);
                Logger.d("out");
            }
        };
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        registerReceiver(mHomeReceiver, homeFilter);
        // Cleared first so that sendMmpViewChanged(true) is not skipped as a repeat of an earlier
        // value.
        mIsMmpGammaOn = false;
        sendMmpViewChanged(true);

        mVolumeMusicObserver = VolumeManagerWrapper.getContentObserver();
        if (mVolumeMusicObserver != null) {
            mVolumeMusicObserver.registerContentObserver(LTPlayActivity.this,
                                                         new VolumeMusicObserver.IVolumeMusicObserverCallback() {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    onVolumeMusicChanged(selfChange, uri);
                }
            });
        }

       // If the program cannot be loaded, the failure curtain is shown and onCreate returns early.
       // The surface callbacks, key handlers, createAfter, the SD callback, the audio-focus action
       // and the split-bar notifier are then never set up.
       LTSdProgramData data = new LTSdProgramData(this);
        if (data.setData(mProgramNo, mStorageType, mSegmentType, mContentType) == false) {
            failurePlay();
            return;
        }
        setData(data);
        setProgramTitle(data.getTitle());
        setProgramTitleOnClickListener();
        setProgramSearchKey(data.getTitle());
        // With output disabled, the screen is covered and playback is paused unless it has
        // finished; enableOutput lifts the cover later.
        if (!outputEnabled()) {
            hideScreen(false);
        }

        setSurfaceCallback();

        // 方向キーの動作を定義
        createDpadEventUtility();

        // スペースキーの動作を定義
        createSpaceKeyEventUtility();

        createAfter();

        // SdStatusManagerにコールバックを登録
        SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);

        // オーディオフォーカス取得後コールバック登録
        AudioOutputManager.getInstance().addActionAfterRequestAudioFocusSet(mActionAfterRequestAudioFocus);

        // コールバック登録
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.registerNotifier(mSplitBarNotifier);
        }
    }

    /**
     * Acts only when CustomUtility enables it: tapping the action bar's custom view then opens the
     * detail screen. It is called after every program change, and each call replaces the previous
     * listener.
     */
    private void setProgramTitleOnClickListener() {
        if (CustomUtility.isShowDetailsByTappingActionBar()) {
            /* タイトルをタップでコンテンツ詳細を表示する */
            if (getActionBar() == null) {
                return;
            }
            LinearLayout layout = (LinearLayout)getActionBar().getCustomView();
            if (layout == null) {
                Logger.v("setProgramTitleOnClickListener() layout is null.");
                return;
            }

          layout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  startDtvProgramDetail();
              }
          });
        }
    }

    /**
     * True when the view's surface is one the service reports as still held. A null view or a null
     * list gives false.
     */
    private boolean checkDirectVideoView(DirectVideoView directVideoView, int[] hashs) {
        if (directVideoView != null && hashs != null) {
            return checkDirectVideoView(directVideoView.getSurfaceHash(), hashs);
        }
        return false;
    }
    /**
     * A hash of 0 or less is treated as a surface that is already destroyed. For example, hash 42
     * with list {7, 42} gives true and hash 42 with list {7} gives false. Hash 0 gives false
     * without searching.
     */
    private boolean checkDirectVideoView(int viewSurfaceHash, int[] hashs) {
        if (hashs == null) {
            return false;
        }
        boolean exist = false;
        if (0 < viewSurfaceHash) {
            for (int i = 0; i < hashs.length; i++) {
                if (hashs[i] == viewSurfaceHash) {
                    Logger.d("videoView found in Service %d",viewSurfaceHash);
                    exist = true;
                    break;
                }
            }
        } else {
            Logger.d("videoView is Already destroyed");
        }
        return exist;
    }

    /**
     * Switches the split bar's BML view for the current segment. Segment 0 turns the full-seg
     * position flag off, marks BML as updating and selects view 1. Any other segment turns the BML
     * position flag off, moves an updating BML state to OK and selects view 0.
     */
    private void updateBmlViewVisibility() {
        Logger.v("updateBmlViewVisibility");
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar == null) {
            return;
        }
        if (mSegmentType == 0) {
            isBmlOutputPositionOn = false;
            if(State.getBmlState() != State.BML_UPDATING) {
                State.setBmlState(State.BML_UPDATING);
            }
            ltSplitBar.updateBmlView(1);
        } else {
            isFullsegBmlOutputPositionOn = false;
            if(State.getBmlState() == State.BML_UPDATING) {
                State.setBmlState(State.BML_UPDATE_OK);
            }
            ltSplitBar.updateBmlView(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (App.getInstance().isRestarting()) {
            return;
        }

        // A pending SD unmount, deferred by sdUnmount while the activity was invisible, runs here
        // and replaces the usual state request.
        if (mFinishProcessBySdUnmount) {
            Logger.d("do sd unmount process");
            sdUnmount();
            return;
        }

        sendMmpViewChanged(true);
        TunerServiceMessage.sendGetState(LTPlayActivity.this);
    }

    /**
     * Returns early while the app restarts or while an SD unmount is pending. Storage type 0 with
     * no SD card mounted leaves through doBackProcess. On Android 8.0 and later with background
     * recording enabled, a MediaBrowserCompat connection to BackgroundAudioService starts here,
     * and its connection callback starts the repeating session playback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (App.getInstance().isRestarting()) {
            return;
        }

        if (mFinishProcessBySdUnmount) {
            Logger.d("out: sd unmount");
            return;
        }

        Logger.v("onResume");

        isShowHome_ = false;
        mIsDisconnectForStartScreenActivity = false;

        startSdContentDetailActivity = false;

        Logger.v("onResume :" + SdStatusManager.getInstance(this).getState());

        if (mStorageType == 0
                && SdStatusManager.getInstance(this).isSdMounted() == false) {
            Logger.v("onResume sd is unMounted.");
            doBackProcess();
            return;
        }

        // Marks the activity as resumed, which doBackProcess needs before it opens the content
        // list while the activity is visible.
        isThisActivityOnDestroy_ = true;

        // 8.0 以降でバックグラウンド録画が有効な場合のみメディアセッションを作成する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppGeneralSetting.getInstance().getEnableRecording()) {
                Logger.d("create BackgroundAudioService for 8.0 MediaSession");
                mMediaBrowserCompat = new MediaBrowserCompat(this
                        , new ComponentName(this, BackgroundAudioService.class)
                        , mMediaBrowserCompatConnectionCallback
                        , getIntent().getExtras());
                mMediaBrowserCompat.connect();
                mMediaCurrentState = STATE_PLAYING;
                Logger.d("MediaBrowserCompat connected for 8.0 MediaSession");
            }
        }

        setDisplayUpdateTimer();

        if (getData() != null) {
            setProgramSearchKey(getData().getTitle());
        }

        setTextsuperOutput();

        Logger.i("outputEnabled() ==" + outputEnabled());
        if (!outputEnabled()) {
            CustomUtility.showCannotOutputDialog(getFragmentManager());
        }

        // BML表示確認
        bmlUpdate(null);

        final LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.resume();
        }

        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController != null) {
            screenController.onResume();
        }

        // Returning from a screen opened without stopping the stream clears the flag, unless
        // playback finished in the meantime.
        if (isScreenTransitionWithoutStreamStop_ &&
                State.getState() != State.FINISHED_PLAY) {
            isScreenTransitionWithoutStreamStop_ = false;
        }
    }

    /**
     * A null title becomes an empty string. Nothing is set when there is no split bar.
     */
    protected void setProgramSearchKey(String title) {
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            if (title == null) {
                title = "";
            }
            ltSplitBar.setProgramSearchKey(title);
        }
    }

    /**
     * Stops the position timer before the base onPause. On Android 8.0 and later with recording
     * enabled, a playing session is paused, the browser disconnected and the audio service
     * stopped, undoing what onResume started.
     */
    @Override
    protected void onPause() {
        stopDisplayUpdateTimer();
        super.onPause();

        if (App.getInstance().isRestarting()) {
            return;
        }

        if (mIsFinishedPlayActivity) {
            return;
        }

        // 8.0バックグラウンド録画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppGeneralSetting.getInstance().getEnableRecording()) {
                Logger.d("LTPlayActivity onPause for 8.0 MediaSession");
                if (mMediaCurrentState == STATE_PLAYING && mMediaControllerCompat != null) {
                    mMediaControllerCompat.getTransportControls().pause();
                    mMediaCurrentState = STATE_PAUSED;
                }
                if (mMediaBrowserCompat != null) {
                    mMediaBrowserCompat.disconnect();
                }
                Logger.d("MediaBrowserCompat disconnect for 8.0 MediaSession");
                stopService(new Intent(this, BackgroundAudioService.class));
                Logger.d("MediaBrowserCompat stopService for 8.0 MediaSession");
            }
        }

        // Cancelled so that a delayed setSurface cannot fire while the activity is paused.
        if (mSurfaceSettingTimer != null) {
            mSurfaceSettingTimer.cancel();
            mSurfaceSettingTimer = null;
        }
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.setProgramSearchKey(null);
            ltSplitBar.pause();
        }

        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController != null) {
            screenController.onPause();
        }

        clearTenKeyView();

        isOnPauseCalledAfterDoBackProcess_ = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (App.getInstance().isRestarting()) {
            return;
        }
        sendMmpViewChanged(false);
    }

    /**
     * Called when all activities of the app have stopped. isShowHome_ stops position updates and
     * lets onBackgroundResume restart playback.
     */
    public void notifyAllAcitivityStopped() {
        isShowHome_ = true;
    }

    /**
     * A duplicate instance only runs the base onDestroy. Otherwise all teardown runs. Receivers,
     * timers and subscriptions are removed, and audio disabled with 512 or 256 is enabled again.
     * The second channel is unregistered and its loop quit before the executor wait, and a waiting
     * reservation starts before the base onDestroy.
     */
    @Override
    protected void onDestroy() {
        Logger.v("onDestroy");
        if (mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;
            Logger.d("out: do nothing");
            return;
        }

        // Receiver登録解除
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        stopDisplayUpdateTimer();

        EventAggregator.getEvent(new PlayActivityResumeEvent[0]).unsubscribe(mSurfaceStartEventHandler);
        EventAggregator.getEvent(new PlayActivityPauseEvent[0]).unsubscribe(mSurfaceStopEventHandler);

        EventAggregator.getEvent(new BluetoothStateChangeEvent[0]).unsubscribe(mBluetoothStateChangeHandler);

        // The value 512 comes from pauseAfter and 256 from the noisy receiver. Enabling them again
        // here keeps audio from staying disabled after the activity ends.
        if (AudioOutputManager.getInstance().isMute(512)) {
            AudioOutputManager.getInstance().enableAudio(true, 512);
        }
        if (AudioOutputManager.getInstance().isMute(256)) {
            AudioOutputManager.getInstance().enableAudio(true, 256);
        }

        try {
            if (anotherTunerServiceManager != null) {
                anotherTunerServiceManager.sendUnregisterNotifyMessageReceiver();
                anotherTunerServiceManager.quitLoop();
            }
        } catch (Exception e) {
            Logger.d("anotherTunerServiceManager e = " + e);
        }

        // shutdown alone cannot end a thread blocked in Looper.loop; quitLoop above lets the task
        // return. shutdownNow interrupts it if that takes longer than one second.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                if (!mExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    Logger.w("await termination timeout, shutdownNow.");
                    mExecutorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mExecutorService = null;
        }

        if (mHomeReceiver != null) {
            unregisterReceiver(mHomeReceiver);
        }

        isThisActivityOnDestroy_ = false;

        if (offTimer != null) {
            offTimer.cancelOffTimer();
        }

        cancelHideTimer();

        if (baseLayout_ != null) {
            LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
            if (ltSplitBar != null) {
                ltSplitBar.setProgramSearchKey(null);
            }
        }

        startReservation();

        super.onDestroy();

        cleanupView(findViewById(R.id.baselayout));

        SdStatusManager.getInstance(getApplicationContext()).removeSdStateChangeCallBack(mSdStateChange);

        sendMmpViewChanged(false);

        if (mVolumeMusicObserver != null) {
            mVolumeMusicObserver.unRegisterContentObserver();
            mVolumeMusicObserver = null;
        }

        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.unregisterNotifier(mSplitBarNotifier);
        }
    }

    /**
     * Does nothing after the activity has finished. A back press that only clears the ten-key view
     * ends there. Otherwise result 2 is set and prevName_ picks the destination. The
     * screen-activity path disconnects the device, and NOTIFY_DISCONNECT_DEVICE then opens that
     * screen. The list and detail paths wait for the screen change, the first-activity path
     * finishes the flow, and any other origin simply finishes.
     */
    @Override
    public void doBackProcess() {
        Logger.v("doBackProcess :" + mIsFinishedPlayActivity);
        if (mIsFinishedPlayActivity) {
            return;
        }

        isOnPauseCalledAfterDoBackProcess_ = false;
        if (!clearTenKeyView()) {
            setResult(2);
            Logger.v("PrevName :" + prevName_);
            if (ClassResolver.getType(new LTScreenActivity[0]).getName().equals(prevName_)) {
                Logger.v("sendDisconnectDevice");
                mIsDisconnectForStartScreenActivity = true;
                final LTDeviceConnectionManager instance = LTDeviceConnectionManager.getInstance();
                instance.setContext(getApplicationContext());
                instance.sendDisconnectDevice(this);
            } else if (LTSdContentListActivity.class.getName().equals(prevName_)) {
                Intent intent;
                // When visible, the list opens only if onResume has run since the last back or
                // destroy. When not visible, it always opens.
                if (isVisible()) {
                    Logger.v("isVisible()");

                    intent = new Intent(this, LTSdContentListActivity.class);
                    if (isThisActivityOnDestroy_) {
                        waitChangeScreen(intent);
                    }
                } else {
                    Logger.v("isVisible() is false.");
                    intent = new Intent(this, LTSdContentListActivity.class);
                    waitChangeScreen(intent);
                }
                isThisActivityOnDestroy_ = false;
            } else if (LTSdContentDetailActivity.class.getName().equals(prevName_)) {

                Intent intent;
                final LTSdProgramData data = new LTSdProgramData(this);
                // Reopens the detail screen for the program first played here. If that program no
                // longer loads, the content list opens instead. back_flag_by_sd_changed is true on
                // this path and false when the menu opens the detail screen.
                if (data.setData(firstProgramNumber_
                        , firstStorageType_
                        , firstSegmentType_
                        , firstContentType_) == false) {

                    intent = new Intent(this, LTSdContentListActivity.class);
                } else {
                    intent = new Intent(this, LTSdContentDetailActivity.class);
                    setData(data);
                    putSdDetailIntent(intent);

                    int listIndex = LTCurrentSdProgramManager.getInstance()
                            .getSdProgramIndex(firstProgramNumber_
                                    , firstStorageType_
                                    ,firstSegmentType_);

                    intent.putExtra(KEY_LIST_INDEX, listIndex);

                    intent.putExtra("back_flag_by_sd_changed", true);
                }
                waitChangeScreen(intent);
            } else if (LTFirstActivity.class.getName().equals(prevName_)) {
                // Asks the service to prepare to finish and waits until the surfaces are set to
                // null. Only then is ActivityFinishEvent published.
                TunerServiceMessage.sendPrepareToFinish(this);
                waitSurfaceSetNULL();
                EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
            } else {
                finish();
            }
        }
        BaseWebViewClient.getInstance().enableReloadUrl(true);
    }

    /**
     * スクリーンコントローラの非表示タイマをキャンセルします。
     */
    private void cancelHideTimer() {
        if (baseLayout_ == null) {
            Logger.w("baseLayout_ is null.");
            return;
        }

        final View baseView = baseLayout_.findViewById(R.id.screen_controller);
        if (baseView == null) {
            Logger.v("view == null");
            return;
        }

        if (!(baseView instanceof LTScreenControllerKeyView)) {
            Logger.v("!(view instanceof LTScreenControllerKeyView)");
            return;
        }

        final LTScreenControllerKeyView view = (LTScreenControllerKeyView)baseView;
        view.cancelHideTimer();
    }

    /**
     * In immersive mode, opening the menu cancels the controller's hide timer and records that it
     * did. The volume OSD is hidden and the orientation items are updated. Returning true lets the
     * menu be shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (Param.isSupportedImmersiveMode()) {
            mIsControllerHideTimerCanceled = true;
            cancelHideTimer();
        }

        hideOsdVolumeControl();

        ScreenOrientationManager.getInstance().updateMenue(menu);

        return true;
    }

    /**
     * Acts only when full-seg BML is enabled in settings and the action-bar menu exists. The full
     * BML item is shown for any segment type other than 0, and its control item only when the
     * device is also in landscape.
     */
    public void updateFullsegBmlIcon() {
        if (AppGeneralSetting.getInstance().getEnableFullsegBml() == false) {
            return;
        }
        if(actionBarMenu_!= null) {
            if (mSegmentType == 0) {
                 actionBarMenu_.findItem(R.id.dtv_fullbml_item).setVisible(false);
            } else {
                 actionBarMenu_.findItem(R.id.dtv_fullbml_item).setVisible(true);
            }

            if (Param.isLandscape(this) && mSegmentType != 0) {
                actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(true);
            } else {
                actionBarMenu_.findItem(R.id.dtv_fullbml_control_item).setVisible(false);
            }
        }
    }

    /**
     * Opens the detail screen for data_ and keeps the stream running. REORDER_TO_FRONT brings an
     * existing detail instance forward instead of stacking a new one. startSdContentDetailActivity
     * makes setData call this method again whenever the program id changes, until onResume clears
     * it.
     */
    private void startDtvProgramDetail() {
        if (mIsFinishedPlayActivity) {
            return;
        }
        Intent intent = new Intent(this, LTSdContentDetailActivity.class);
        putSdDetailIntent(intent);

        setResult(2);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(KEY_LIST_INDEX
                ,getIntent().getIntExtra(KEY_LIST_INDEX, -1));
        intent.putExtra(PLAY_PREV, getIntent().getStringExtra(PLAY_PREV));
        intent.putExtra("intent_name_activity", getLocalClassName());
        intent.putExtra("back_flag_by_sd_changed", false);
        isScreenTransitionWithoutStreamStop_ = true;

        startSdContentDetailActivity = true;
        startActivity(intent);

        BaseWebViewClient.getInstance().enableReloadUrl(true);
    }

    /**
     * A null item is not handled, and once the activity has finished every item is swallowed.
     * After an item is handled, the no-limit layout flag is cleared, except on the very first
     * call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem actionItem) {
        if (actionItem == null) {
            return false;
        }
        if (mIsFinishedPlayActivity) {
            return true;
        }

        final int MENU_SELECT_STREAMING_AUDIO = 0; // 0, 1 : 固定
        final int MENU_SELECT_PLAYBACK_AUDIO = 1; // 0, 1 : 固定
        switch (actionItem.getItemId()) {
            case R.id.dtv_select_audio_item:
                LTSdProgramData data = getData();
                // Without program data, dual audio is assumed. Otherwise TS programs get the
                // streaming-audio menu (id 0) and all others the playback-audio menu (id 1).
                boolean support_dual_audio = true;
                if (data != null) {
                    support_dual_audio = data.isTS();
                }
                AudioCaptionDialog dialog = new AudioCaptionDialog();
                dialog.setMenuItemsArrayResourceId(support_dual_audio
                        ? R.array.array_audio_caption_setting
                        : R.array.array_audio_caption_setting_for_mp4);
                dialog.setMenuId(support_dual_audio
                        ? MENU_SELECT_STREAMING_AUDIO
                        : MENU_SELECT_PLAYBACK_AUDIO);
                dialog.show(getFragmentManager(), "StationTV");
                break;
            case R.id.dtv_minitv_item:
                // Mini-TV starts only when CustomUtility allows it for the current program. It
                // leaves playback, waits for null surfaces and publishes the finish event.
                if(CustomUtility.isStartMiniTV(data_)) {
                    TunerServiceMessage.sendPrepareToFinish(this);
                    Logger.i("start miniTV");
                    exitPlayActivity(false);
                    waitSurfaceSetNULL();
                    EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
                }
                break;

            case R.id.dtv_setting_item:
                final Intent settingIntent = new Intent(this, SettingActivity.class);
                settingIntent.putExtra(KEY_LIST_INDEX
                        , LTCurrentSdProgramManager.getInstance().getPlayingSdProgramIndex());
                settingIntent.putExtra(PLAY_PREV, getIntent().getStringExtra(PLAY_PREV));

                // The setting screen opens for a result with request code 500 and a pre_screen of
                // 1, and the stream keeps running.
                final int pre_screen = 1;
                settingIntent.putExtra("pre_screen", pre_screen);
                setResult(2);

                isScreenTransitionWithoutStreamStop_ = true;
                startActivityForResult(settingIntent, 500);

                BaseWebViewClient.getInstance().enableReloadUrl(true);
                break;

            case R.id.dtv_app_close_item:
                finish(true);
                break;

            // DTV番組詳細オプションメニューが押下された時
            case R.id.dtv_program_detail:
                startDtvProgramDetail();
                break;
            case android.R.id.home:
                doBackProcess();
                break;

            case R.id.dtv_fullbml_item:
                ScreenControllerKeyView.longTapGestureDataKey(this);
                break;

            case R.id.dtv_tvlink_item:
                // Unlike the setting screen, the TV-link list first leaves playback and then waits
                // for the screen change.
                exitPlayActivity(false);
                final Intent i = new Intent(this, LTTvLinkListActivity.class);
                i.putExtra(KEY_LIST_INDEX
                        ,LTCurrentSdProgramManager.getInstance().getPlayingSdProgramIndex());
                i.putExtra(PLAY_PREV, getIntent().getStringExtra(PLAY_PREV));

                final int previousScreen = 1;
                i.putExtra("pre_screen", previousScreen);
                setResult(2);
                waitChangeScreen(i);

                BaseWebViewClient.getInstance().enableReloadUrl(true);
                break;

            case R.id.dtv_fullbml_control_item:
                final LTScreenControllerKeyView view = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);
                if (view == null) {
                    break;
                }
                // CustomUtility decides whether to run the guide action, which shows navigation
                // and opens LTGestureGuideActivity.
                CustomUtility.showGestureGuideDialogAtFirstTap(this, new Runnable() {
                    @Override
                    public void run() {
                        showNavi();
                        Intent intent = new Intent(LTPlayActivity.this, LTGestureGuideActivity.class);
                        startActivity(intent);
                    }
                });

                // Toggles the landscape full-seg BML controls, then fixes the scale position and
                // lays out the BML, root, caption, text-superimpose and key views again. The
                // screen view is redrawn only when no full-seg rectangle is stored.
                isShowingFullbmlControl = isShowingFullbmlControl ? false : true;

                if (isShowingFullbmlControl) {
                    view.setFullsegBmlLandscapeControlVisibility(true);
                    view.updateBgImage(true);
                } else {
                    view.setFullsegBmlLandscapeControlVisibility(false);
                    view.updateBgImage(false);
                }
                ScaleManager.getInstance().fixPosition(this, isShowingFullbmlControl);

                if (Param.getFullsegScreenRect() == null) {
                    updateScreenView(); // 再描画
                }
                updateFullsegBmlView();
                updateScreenRootControlLayout();
                updateCaptionView();
                updateTextsuperView();
                view.resetKeyView(Param.getScreenWidth(this), Param.getScreenHeight(this));
                break;

            default:
                ScreenOrientationManager.getInstance().onOptionsItemSelected(this, actionItem.getItemId());
                break;
        }

        // The first call after creation keeps the no-limit flag. onOptionsMenuClosed and a
        // regained window focus restore it.
        if (mIsFirstOnPrepareOptionsMenu) {
            mIsFirstOnPrepareOptionsMenu = false;
        } else {
            CustomUtility.clearlayoutNoLimitFlag(this);
        }

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        CustomUtility.restoreNoLimitFlag(this);
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Returns true when the screen is locked or the activity is not visible. It then marks the
     * next GET_STATE as initialization and finalizes the preview if initialization had been
     * called. Every caller abandons its current step when it gets true.
     */
    private boolean checkAndDoStopSequence() {
        if (BackgroundManager.getInstance().isLockScreen(this)) {
            Logger.d(new Throwable(), 2, 3, "now locking");
        } else if (!isVisible()) {
            Logger.d(new Throwable(), 2, 3, "play activity is already stopped");
        } else {
            return false;
        }
        mInInitializeGetState = true;

        if (mIsInializeCalled) {
            finalizePreview();
        }
        return true;
    }

    /**
     * Ignores null messages and any message after the activity has finished, and the base class
     * sees every message first. Messages are also dropped when the layout or the screen controller
     * is missing, even in cases that do not use them.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (mIsFinishedPlayActivity) {
            return;
        }

        super.handleMessage(msg);
        Logger.v("handleMessage msg :" + msg.what);

        if (baseLayout_ == null) {
            Logger.w("baseLayout_ is null.");
            return;
        }

        LTScreenControllerKeyView screenControllerView = getScreenController(baseLayout_);
        if (screenControllerView == null) {
            return;
        }

        LTSplitBar ltSplitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);

        switch (msg.what) {
        // TunerService接続時.
        case TunerServiceMessage.CONNECT_DEVICE:
            // After connecting, asks for the state, which is handled as initialization, and
            // refreshes the SD record list. isUpdateList is reset if the list request cannot be
            // sent.
            if (mIsConnectDevice) {
                mInInitializeGetState = true;
                TunerServiceMessage.sendGetState(this);
                isUpdateList = true;
                if (!TunerServiceMessage.sendGetSdRecordContent(this)) {
                    isUpdateList = false;
                }
            }
            break;

        case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
            mInInitializeGetState = true;
            TunerServiceMessage.sendGetState(this);
            break;

        case TunerServiceMessage.NOTIFY_DISCONNECT_DEVICE:
            if (mIsDisconnectForFinsih) {
                TunerServiceMessage.sendPrepareToFinish(this);
                waitSurfaceSetNULL();
                EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
            } else if (mIsDisconnectForStartScreenActivity) {
                Logger.v("waitChangeScreen() LTScreenActivity");
                mIsDisconnectForStartScreenActivity = false;
                waitChangeScreen(new Intent(this, ClassResolver.getType(new LTScreenActivity[0])));
            }

            break;

        // チューナーステート変更
        case TunerServiceMessage.GET_STATE:
        {
            if (checkAndDoStopSequence()) {
                return;
            }

            if (mKeyDisable) {
                return;
            }

            Bundle bundle = msg.getData();
            bundle.setClassLoader(getApplicationContext().getClassLoader());
            EnumSet<TunerStateManager.TunerState> tunerStates =
                    (EnumSet<TunerStateManager.TunerState>)bundle.getSerializable(EnumSet.class.getSimpleName());
            EnumSet<AssignType> state =
                    (EnumSet<AssignType>)bundle.getSerializable("EnumSetAssign");
            int connectCount = bundle.getInt("ConnectCount");

            if (!BackgroundManager.getInstance().isConnectDevice(tunerStates, state, connectCount)) {
                if (needToStartPlayOnBackgroundResume_) {
                    isShowHome_ = false;
                }
                needToStartPlayOnBackgroundResume_ = false;
                needToBmlCurtainOnBackgroundResume_ = false;
                final LTSdProgramData data = data_;
                if (data != null && data.getSegmentType() == 0) {
                    LTDeviceConnectionManager.getInstance()
                        .sendConnectDevice(
                                this,
                                ControlInterface.SourceTypeT.SD,
                                ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG,
                                AssignType.TV_PREVIEW,
                                AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
                } else {
                    LTDeviceConnectionManager.getInstance().sendConnectDevice(
                            this,
                            ControlInterface.SourceTypeT.FS,
                            ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG,
                            AssignType.TV_PREVIEW,
                            AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
                }
                flagVideoOutputPosition = false;
            } else {
                TunerServiceMessage.sendGetCaptionExistence(this);
                if (mInInitializeGetState) {
                    // A reconnect stops audio streaming first if playback is running, and drops
                    // any armed pause-on-start.
                    if (isReconnectNeeded(msg)) {
                        if (State.getState() == State.PLAYING) {
                            AudioOutputManager.getInstance().stopAudioStreaming(this, true);
                        }
                        final LTSdProgramData data = data_;
                        if (data != null && data.getSegmentType() == 0) {
                            LTDeviceConnectionManager.getInstance()
                                    .sendReconnectDevice(
                                            this,
                                            ControlInterface.SourceTypeT.SD,
                                            ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
                        } else {
                            LTDeviceConnectionManager.getInstance()
                                    .sendReconnectDevice(
                                            this,
                                            ControlInterface.SourceTypeT.FS,
                                            ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG);
                        }
                        needToPauseOnStartPlay_ = false;
                    } else {
                        initializePreview();
                    }
                    mInInitializeGetState = false;
                } else {
                    BackgroundManager.getInstance().setWaitHome(false);
                    if (needToStartPlayOnBackgroundResume_) {
                        Logger.i("needToStartPlayOnBackgroundResume_=true");
                        isShowHome_ = false;
                        needToBmlCurtainOnBackgroundResume_ = true;
                        if (!isPlayActivityOnScreen_) {
                            resume();
                        }
                    }
                    needToStartPlayOnBackgroundResume_ = false;
                }
            }

            break;
        }

        // Tunerが空く時.
        case TunerServiceMessage.RECONNECT_DEVICE:
            if (checkAndDoStopSequence()) {
                return;
            }

            if (mKeyDisable) {
                BackgroundManager.getInstance().setWaitHome(false);
                return;
            }

            // Only arg1 0 goes on to initializePreview; other values do nothing here.
            if (msg.arg1 == 0) {
                initializePreview();
            }
            break;

        case TunerServiceMessage.INITIALIZE_PREVIEW:
            Logger.v("INITIALIZE_PREVIEW");
            if (checkAndDoStopSequence()) {
                break;
            }
            if (mKeyDisable) {
                return;
            }
            // Marks the preview as ready, then starts audio streaming and sets the multiplex and
            // preview. setSurface positions outputs and starts the stream if the surface is valid.
            mIsInitialize = true;
            AudioOutputManager.getInstance().startAudioStreaming(this, true);
            setAudioMultiplex();
            setPreview();
            setSurface();
            BackgroundManager.getInstance().setWaitHome(false);
            break;

        case TunerServiceMessage.FINALIZE_PREVIEW:
            Logger.i("FINALIZE_PREVIEW");
            // Cancels a pending screen change and starts any waiting reservation.
            cancelWaitChangeScreen();
            startReservation();
            break;

        // 最初のフレーム表示
        case TunerServiceMessage.NOTIFY_FIRST_FRAME_DISPLAYED:
            hideCircle();
            hideStatusOfContent();
            mIsFirstFrameDisplayed_ = true;
            // Enables the seek bar one second after the first frame, unless a seek is running by
            // then.
            new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    if (State.getState() != State.SEEK) {
                        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
                        if (screenController != null) {
                            screenController.enableSeekBar(true);
                        }
                    }
                }

            }.start();
            break;

        case TunerServiceMessage.NOTIFY_VIDEO_ASPECTRATIO_CHANGED:
        {
            Logger.v("NOTIFY_VIDEO_ASPECTRATIO_CHANGED");
            boolean isOneSeg = msg.getData().getBoolean("IsOneSeg", false);
            Logger.v("isOneSeg :" + isOneSeg);
            // An arg1 equal to the 16x9 value maps to ratio 1 and any other value maps to 0.
            // Outputs are repositioned only when the stored ratio for this segment changes. For
            // example, 16x9 after 0 triggers a relayout, while 16x9 after 1 does nothing.
            final int ratio = (msg.arg1 == AirTunerServiceMessageList.Output.AspectRatioType.ASPECT_RATIO_16x9.toValue()
                    ? 1 : 0);
            if (ratio != Param.getAspect(isOneSeg)) {
                Logger.v("ratio update to:" + ratio);
                Param.setRatio(ratio, isOneSeg);
                updateAllSurfaceView();
                setVideoOutputPosition(true, true);
                setSubtitleOutputPosition(true);
                setTextsuperOutputPosition(true);
                if (mSegmentType == 1) {
                    setFullsegBMLOutputPositionPlay(true);
                }
            }
            break;
        }

        case TunerServiceMessage.NOTIFY_VIDEO_COMPONENT_INFO_UPDATED:
        {
            Logger.d("NOTIFY_VIDEO_COMPONENT_INFO_UPDATED");
            // Subtitle output is applied again first if it is selectable. The first update of a
            // program passes false as the keep flag and later updates pass true.
            if (getEnableSelectSubtitle() == true) {
                setSubtitleOutput();
            }

            int[] videoComponentTags = null;
            if (msg.getData() != null) {
                videoComponentTags = msg.getData().getIntArray("ComponentTags");
            }
            mComponentHelper.updateComponentTags(this, ComponentHelper.ComponentType.VIDEO, videoComponentTags, mKeepVideoComponent);
            mKeepVideoComponent = true;
            break;
        }

        case TunerServiceMessage.NOTIFY_AUDIO_COMPONENT_INFO_UPDATED:
        {
            Logger.d("NOTIFY_AUDIO_COMPONENT_INFO_UPDATED");
            SetEnableSelectAudio(true);
            if (getEnableSelectAudioMutliplex() == false) {
                setAudioMultiplex();
            }

            int[] audioComponentTags = null;
            if (msg.getData() != null) {
                audioComponentTags = msg.getData().getIntArray("ComponentTags");
            }
            mComponentHelper.updateComponentTags(this, ComponentHelper.ComponentType.AUDIO, audioComponentTags, mKeepAudioComponent);
            mKeepAudioComponent = true;
            break;
        }

        case TunerServiceMessage.NOTIFY_TV_LINK_REGISTRATION:
        case TunerServiceMessage.NOTIFY_BML_MAIL:
        case TunerServiceMessage.NOTIFY_BML_PHONE:
        case TunerServiceMessage.NOTIFY_BML_REQUEST_CURRENT_POSITION:
            // Handled only for segment type 0 with bmlType_ 0.
            if (getmSegmentType() == 0 && bmlType_ == 0) {
                bmlHandlMessage(this, baseLayout_, msg, isVisible());
            }
            break;

        case TunerServiceMessage.NOTIFY_BML_PREVIEW_POSITION:
        case TunerServiceMessage.NOTIFY_BML_CONFIRM:
        case TunerServiceMessage.NOTIFY_BML_NOTE:
        case TunerServiceMessage.NOTIFY_BML_RESIDENT_APP:
        case TunerServiceMessage.NOTIFY_BML_OPEN_INPUT_TEXT:
        case TunerServiceMessage.NOTIFY_BML_CLOSE_INPUT_TEXT:
        case TunerServiceMessage.NOTIFY_BML_AUTHORIZATION:
        case TunerServiceMessage.NOTIFY_BML_UPDATE_VIDEO_POSITION:
        {
            boolean isOneseg = msg.getData().getBoolean("isOneseg");
            // Dropped when the message's isOneseg does not match the playing segment, or when
            // bmlType_ is not 0. A video-position update redraws the screen view. A
            // preview-position update hides the BML curtain and cancels the curtain-on-resume
            // request.
            if ((getmSegmentType() == 0 && !isOneseg)
                    || (getmSegmentType() == 1 && isOneseg)
                    || bmlType_ != 0) {
                break;
            }
            bmlHandlMessage(this, baseLayout_, msg, isVisible());
            if(msg.what == TunerServiceMessage.NOTIFY_BML_UPDATE_VIDEO_POSITION) {
                updateScreenView();
            } else if(msg.what == TunerServiceMessage.NOTIFY_BML_PREVIEW_POSITION) {
                ltSplitBar.setBmlCurtainVisibility(View.GONE);
                needToBmlCurtainOnBackgroundResume_ = false;
            }
            break;
        }

        // 再生ファイルオープン完了通知
        case TunerServiceMessage.NOTIFY_START_OF_STREAM:
            screenControllerView.readyPlay();
            break;

        // 再生ファイル終了通知
        case TunerServiceMessage.NOTIFY_END_OF_STREAM:
            // End of stream is handled only when the controller allows it. finishedPlay receives
            // whether no stop had been requested yet, and playback is then treated as stopping.
            if (screenControllerView.canProcessEOF()) {
                screenControllerView.finishedPlay(!mIsStoppping);
                mIsStoppping = true;
                mIsFirstFrameDisplayed_ = false;
            }
            break;

        case TunerServiceMessage.NOTIFY_FILE_PLAY_ERROR:
            Logger.d("NOTIFY_FILE_PLAY_ERROR");
            // A file error shows the failure curtain and then stops streaming; STOP_STREAMING
            // completes the stop.
            failurePlay();
            if (screenControllerView != null) {
                screenControllerView.beforeStop();
            }
            mIsStoppping = true;
            TunerServiceMessage.sendStopSreaming(this);
            break;

        case AirTunerServiceMessageList.Output.NOTIFY_CAPTION_EXISTENCE:
            // arg1 0 reports captions and any other value reports the text superimpose. arg2 0
            // means absent.
            if (msg.arg1 == 0) {
                Logger.v("NOTIFY_CAPTION_EXISTENCE caption : " + msg.arg2);
                if (msg.arg2 == 0) {
                    fullsegCaptionSurfaceViewFlag_ = false;
                } else {
                    fullsegCaptionSurfaceViewFlag_ = true;
                }
                updateCaptionView();
            } else {
                Logger.v("NOTIFY_CAPTION_EXISTENCE textsuper : " + msg.arg2);
                if (msg.arg2 == 0) {
                    textsuperSurfaceViewFlag_ = false;
                } else {
                    textsuperSurfaceViewFlag_ = true;
                }
                updateTextsuperView();
            }
            break;

        case TunerServiceMessage.GET_CAPTION_EXISTENCE:
        {
            // Bit 0 of arg1 is caption presence and bit 16 is text-superimpose presence. For
            // example, 0x00010001 gives caption 1 and text superimpose 1, while 0x00010000 gives
            // caption 0 and text superimpose 1.
            int captionExistence = (msg.arg1 & 0x00000001);
            int textsuperExistence = (msg.arg1 >> 16 & 0x00000001);
            Logger.v("GET_CAPTION_EXISTENCE caption : " + captionExistence);
            Logger.v("GET_CAPTION_EXISTENCE textsuper : " + textsuperExistence);

            if (captionExistence == 0) {
                fullsegCaptionSurfaceViewFlag_ = false;
            } else {
                fullsegCaptionSurfaceViewFlag_ = true;
            }
            updateCaptionView();

            if (textsuperExistence == 0) {
                textsuperSurfaceViewFlag_ = false;
            } else {
                textsuperSurfaceViewFlag_ = true;
            }
            updateTextsuperView();
            break;
        }

        case TunerServiceMessage.NOTIFY_FILE_PLAY_CRYPTO_BIND_ERROR:
            Logger.d("NOTIFY_FILE_PLAY_CRYPTO_BIND_ERROR");
            // A crypto-bind failure stops the stream and shows an error dialog whose action runs
            // doBackProcess.
            showErrorDialogAndDoBackProcess(R.string.label_error_cannot_start_content_different_device);
            break;

        case TunerServiceMessage.NOTIFY_BML_CHANGE_CHANNEL:
            Logger.d("NOTIFY_BML_CHANGE_CHANNEL"
                     + " broadcast=" + msg.arg1 + ", serviceId=" + msg.arg2);
            // Segment type 0 ignores the request. Otherwise a toast is shown and BML is switched
            // off and on again.
            if (getmSegmentType() == 0) {
                break;
            }
            Toaster.showShort(this, R.string.bml_err_message_notify_err_select_channel);
            setBMLType(false);
            setBMLType(true);
            break;

        case TunerServiceMessage.NOTIFY_BML_CHANGE_SUBTITLE:
        {
            Logger.d("NOTIFY_BML_CHANGE_SUBTITLE language_code:%d, language_count:%d",
                     msg.arg1, msg.arg2);
            // arg1 is looked up among the current program's caption languages. A match lets BML
            // select that subtitle; otherwise the user's subtitle choice is applied again if
            // enabled. For example, languages {A, B} with arg1 B finds index 1. Without program
            // info the list is empty, so nothing matches.
            if (State.getSegmentState() == State.ONESEG) {
                break;
            }
            ProgramInfo programInfo = LTCurrentProgramManager.getInstance().getCurrentProgramInfo();
            final int[] captionLanguages = (programInfo != null) ? programInfo.getCaptionLanguage() : new int[0];
            int index = -1;
            for (int i = 0; i < captionLanguages.length; i++) {
                if (captionLanguages[i] == msg.arg1) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                setBmlSubtitleOutput(msg.arg1);
            } else {
                if (getEnableSelectSubtitle()) {
                    setSubtitleOutput();
                }
            }
            break;
        }

        case TunerServiceMessage.NOTIFY_BML_CHANGE_VIDEO:
            Logger.d("NOTIFY_BML_CHANGE_VIDEO component_tag:%#x", msg.arg1);
            if (State.getSegmentState() == State.ONESEG) {
                break;
            }
            setBmlVideoComponent(msg.arg1);
            break;

        case TunerServiceMessage.NOTIFY_BML_CHANGE_AUDIO:
            Logger.d("NOTIFY_BML_CHANGE_AUDIO component_tag:%#x dualmono_mode:%d",
                     msg.arg1, msg.arg2);
            if (State.getSegmentState() == State.ONESEG) {
                break;
            }
            // arg1 255 enables the user's audio selection and keeps the app's own multiplex. Any
            // other tag disables the selection and applies the BML multiplex from arg2.
            SetEnableSelectAudio((msg.arg1 == 255) ? true : false);
            setBmlAudioComponent(msg.arg1);
            if (msg.arg1 != 255) {
                setBmlAudioMultiplex(msg.arg2);
            } else {
                if (getEnableSelectAudioMutliplex() == false) {
                    setAudioMultiplex();
                }
            }
            break;

        case TunerServiceMessage.GET_SD_RECORD_CONTENT:
            Logger.d("GET_SD_RECORD_CONTENT isUpdateList=" + isUpdateList + ", mIsDelayBackProcess="
                    + mIsDelayBackProcess);
            // When no list refresh and no delayed back are pending, this reply starts playback
            // through doPlayProcessCommonPart. Otherwise the record list is stored and the split
            // bar's list is refreshed if requested. A delayed back from sdUnmount then runs.
            if (!isUpdateList && !mIsDelayBackProcess) {
                doPlayProcessCommonPart();
                break;
            }
            LTCurrentSdProgramManager.getInstance().setRecordProgramData(this);
            if (isUpdateList) {
                if (ltSplitBar != null) {
                    ltSplitBar.updateSdProgramList();
                }
                isUpdateList = false;
            }
            if (mIsDelayBackProcess) {
                mIsDelayBackProcess = false;
                doBackProcess();
            }
            break;

        // 再生ファイル位置通知
        case TunerServiceMessage.GET_PLAY_POSITION:
            // arg2 is the position in milliseconds. It moves the seek bar only while the activity
            // is visible and has not gone home.
            if (isVisible() && isShowHome_ == false) {
                final LTSdProgramData data = getData();
                if (data != null)  {
                    screenControllerView.updateSeekBarProgress(msg.arg2);
                    LoggerRTM.i(">> position msec : " + msg.arg2);
                    if (msg.arg2 == getData().getDurationMsec()) {
                        LoggerRTM.i(">> finish : " + msg.arg2);
                    }
                }
            } else {
                Logger.d("GET_PLAY_POSITION: 画面非表示またはHOME遷移");
            }
            break;

        // 再生停止完了
        case TunerServiceMessage.STOP_STREAMING:
            // Stop complete. The controller's post-stop view runs unless the preview is finalized
            // or another stream follows, and outside recording the state becomes FINISHED_PLAY.
            // Then a pending next stream starts, or a pending restart plays from the top. When
            // either flag is set, checkAndDoStopSequence runs first, and if the screen is locked
            // or hidden the flag stays set.
            mIsStoppping = false;
            mIsNotifiedPause = false;
            if (!isFinalizePreview && !mWillNextStreamBeStarted && !mWillStreamBeRestarted) {
                screenControllerView.afterStop();
            }
            if (!State.isRecording()) {
                State.setState(State.FINISHED_PLAY);
            }
            if ((!mWillNextStreamBeStarted && !mWillStreamBeRestarted) || !checkAndDoStopSequence()) {
                if (mWillNextStreamBeStarted) {
                    mWillNextStreamBeStarted = false;
                    mWillStreamBeRestarted = false;
                    doPlayProcessCommonPart();
                    break;
                }
                if (mWillStreamBeRestarted) {
                    mWillStreamBeRestarted = false;
                    screenControllerView.playFromTop();
                }
            }
            break;

        // 再生機能再生開始通知
        case TunerServiceMessage.NOTIFY_START_STREAMING:
        case TunerServiceMessage.NOTIFY_PLAY:
        {
            // Start and play share this handling. Audio disabled by the noisy receiver is enabled
            // again. A negative arg1 is an error: start shows a dialog and goes back, while play
            // shows the failure curtain.
            mIsNotifiedPause = false;

            if (AppGeneralSetting.getInstance().getEnableNoisyMute() && AudioOutputManager.getInstance().isMute(256)) {
                AudioOutputManager.getInstance().enableAudio(true, 256);
            }

            if (msg.arg1 < 0) {
                LoggerRTM.e(">> play error : " + msg.arg1);
                if (msg.what == TunerServiceMessage.NOTIFY_START_STREAMING) {
                    showErrorDialogAndDoBackProcess(R.string.label_error_cannot_start_content);
                } else {
                    failurePlay(screenControllerView);
                }
                return;
            }

            LoggerRTM.i(">> play start");

            if (mSegmentType == 0) {
                setBMLOutputPositionPlay(true);
                if (isBmlDataReceiving()) {
                    LTPlayActivity.this.setBmlUpdating(this, baseLayout_,  1);
                }
            } else {
                setFullsegBMLOutputPositionPlay(true);
            }

            if (ltSplitBar != null) {
                ltSplitBar.setEnableSdProgramList(true);
            }

            // STARTING_PLAY becomes play and STARTING_PAUSE becomes pause. Any other state is only
            // logged but still counts as started.
            boolean isPlayStarted = true;
            if (State.getState() == State.STARTING_PLAY) {
                screenControllerView.play();
            } else if (State.getState() == State.STARTING_PAUSE) {
                screenControllerView.pause();
                isPlayStarted = false;
            } else {
                LoggerRTM.e(">> play : not STARTING_PLAY " + State.getState());
            }

            if (msg.what == TunerServiceMessage.NOTIFY_START_STREAMING) {
                screenControllerView.afterStartStreming();
            }

            if (isPlayStarted) {
                setDisplayUpdateTimer();
                // An armed pause-on-start pauses right after the start and locks the controller.
                // In background, audio streaming is started again.
                if (needToPauseOnStartPlay_) {
                    Logger.i("needToPauseOnStartPlay_=true");
                    TunerServiceMessage.sendGetPlayPosition(this);
                    screenControllerView.pause();
                    if (BackgroundManager.getInstance().isBackground()) {
                        AudioOutputManager.getInstance().startAudioStreaming(this, true);
                    }
                    screenControllerView.setIsManipulatable(false);
                }
            }
            break;
        }

        // 再生ファイルSeek完了通知
        case TunerServiceMessage.NOTIFY_SEEK:
            screenControllerView.afterSeek();
            break;

        // スキップ通知
        case TunerServiceMessage.NOTIFY_SKIP_PLAY:
            // Only a negative result while in STARTING_REW2 or STARTING_REW10 is an error. It
            // stops streaming and sets mWillStreamBeRestarted, so STOP_STREAMING plays from the
            // top. Every other skip result resumes position polling.
            if ((State.getState() != State.STARTING_REW2 && State.getState() != State.STARTING_REW10) || msg.arg1 >= 0) {
                setDisplayUpdateTimer();
                screenControllerView.afterSkipPlay();
                break;
            }
            LoggerRTM.e(">> rewind error result:" + msg.arg1);
            mIsStoppping = true;
            screenControllerView.beforeStop();
            TunerServiceMessage.sendStopSreaming(this);
            mWillStreamBeRestarted = true;
            return;

        // 再生機能一時停止通知
        case TunerServiceMessage.NOTIFY_PAUSE:
            // Before the first frame, the pause is turned into a seek when the app is in the
            // foreground and no seek is running. The exception is an armed, uncancelled
            // pause-on-start for which CustomUtility requires the follow-up seek. The seek removes
            // starting states, disables the seek bar and leads to NOTIFY_SEEK. Otherwise the pause
            // completes below.
            mIsNotifiedPause = true;
            if (!mIsFirstFrameDisplayed_
                    && (cancelNeedToPauseOnStartPlay_
                    || !needToPauseOnStartPlay_
                    || !CustomUtility.doesNeedToSeek1msecAfterRestartPlayAndPause())
                    && AppUtility.isApplicationForeground()
                    && !State.isSeeking()) {
                Logger.d("mIsFirstFrameDisplayed_ is false.");
                State.removeStartingState();
                State.setState(State.SEEK);
                screenControllerView.enableSeekBar(false);
                TunerServiceMessage.sendSeek(LTPlayActivity.this, 1 , 1);
            } else {
                screenControllerView.afterPause();
                TunerServiceMessage.sendGetPlayPosition(this);

                if (AppGeneralSetting.getInstance().getEnableNoisyMute() && AudioOutputManager.getInstance().isMute(256)) {
                    // Audio disabled by the noisy receiver is enabled again one second after the
                    // pause.
                    new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) { }

                        @Override
                        public void onFinish() {
                            AudioOutputManager.getInstance().enableAudio(true, 256);
                        }

                    }.start();
                }

                if (AudioOutputManager.getInstance().isMute(512)) {
                    AudioOutputManager.getInstance().enableAudio(true, 512);
                }

                // A negative arg1 ends in FINISHED_PLAY and skips the BML and pause-on-start steps
                // below.
                if (msg.arg1 < 0) {
                    LoggerRTM.e(">> pause error");
                    State.setState(State.FINISHED_PLAY);
                    break;
                }
                LoggerRTM.i(">> pause ");

                stopDisplayUpdateTimer();

                if (needToBmlCurtainOnBackgroundResume_) {
                    Logger.i("needToBmlCurtainOnBackgroundResume_=true");
                    setBmlUpdating(this, baseLayout_, 1);
                    ltSplitBar.setBmlCurtainVisibility(View.VISIBLE);
                } else {
                    Logger.i("needToBmlCurtainOnBackgroundResume_=false");
                    setBmlUpdating(this, baseLayout_, 0);
                }

                // An armed pause-on-start is consumed here, with the follow-up seek when
                // CustomUtility requires it.
                if (!cancelNeedToPauseOnStartPlay_) {
                    if (needToPauseOnStartPlay_ && CustomUtility.doesNeedToSeek1msecAfterRestartPlayAndPause()) {
                        if (!State.isSeeking()) {
                            State.setState(State.SEEK);
                            TunerServiceMessage.sendSeek(LTPlayActivity.this, 1 , 1);
                        }
                    }
                    needToPauseOnStartPlay_ = false;
                }
            }
            break;

        // 再生速度設定通知
        case TunerServiceMessage.NOTIFY_SET_PLAY_RATE:
            // Only an error is logged; the rate result changes no state either way.
            if (msg.arg1 < 0) {
                LoggerRTM.e(">> set play rate error");
                break;
            }
            break;

        case TunerServiceMessage.REQUEST_DELETE_NVRAM:
            // With bmlType_ 0, playback pauses first. arg1 0 to 11 in segment 0, or 255 in segment
            // 1, goes to the BML handler, and anything else is answered with 0 at once. For
            // example, arg1 5 in segment 1 is answered directly.
            if (bmlType_ == 0) {
                pauseSdProgramData();
                if ((msg.arg1 <= 11 && msg.arg1 >= 0 && getmSegmentType() == 0)
                        || (msg.arg1 == 255 && getmSegmentType() == 1)) {
                    bmlHandlMessage(this, baseLayout_, msg, isVisible());
                } else {
                    sendRespondDeleteNvram(0, null);
                }
            }
            break;

        case TunerServiceMessage.NOTIFY_BML_ZIP_CODE:
            Logger.d("NOTIFY_BML_ZIP_CODE");
            // Handled only outside the one-seg segment state.
            if (State.getSegmentState() == State.ONESEG) {
                break;
            }
            bmlHandlMessage(this, baseLayout_, msg, isVisible());
            break;

        default:
            Logger.v("default");
            break;
        }
    }

    /**
     * Stops streaming on every call but opens at most one dialog. The dialog's action runs
     * doBackProcess and clears the reference, so a later error can show a new dialog.
     */
    private void showErrorDialogAndDoBackProcess(int msgResId) {
        failurePlay();
        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController != null) {
            screenController.beforeStop();
        }
        mIsStoppping = true;
        TunerServiceMessage.sendStopSreaming(this);
        if (cryptoBindDialog_ != null) {
            return;
        }
        cryptoBindDialog_ = LTDialogUtility.showErrorConfirm(this,getResources().getString(msgResId),
                new Runnable() {
                    @Override
                    public void run() {
                        doBackProcess();
                        cryptoBindDialog_.dismiss();
                        cryptoBindDialog_ = null;
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private boolean isReconnectNeeded(Message msg) {
        if (msg == null) {
            return false;
        }
        final Bundle bundle = msg.getData();
        final EnumSet<TunerStateManager.TunerState> states =
                (EnumSet<TunerStateManager.TunerState>)bundle.getSerializable(EnumSet.class.getSimpleName());

        if (data_ == null) {
            Logger.d("states data_");
            return false;
        } else if (states == null) {
            Logger.d("states null");
            return false;
        } else if (data_.getSegmentType() == 0 &&
                states.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_ONESEG)) {
            return false;
        } else if (1 == data_.getSegmentType() &&
                states.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
            return false;
        }
        return true;
    }

    private LTSdProgramData getData() {
        return data_;
    }

    /**
     * Stores the program. While the detail screen was opened from here, a change of id reopens it.
     * Null counts as id -1, so replacing null with null does nothing.
     */
    public void setData(LTSdProgramData data) {
        final LTSdProgramData oldData = data_;
        final int OLD_PROGRAM_ID = (oldData != null) ? oldData.getId() : -1;
        final int NEW_PROGRAM_ID = (data != null) ? data.getId() : -1;

        data_ = data;

        // DTV番組詳細を表示のイベントの場合
        if (startSdContentDetailActivity && OLD_PROGRAM_ID != NEW_PROGRAM_ID) {
            Logger.d("content was changed(" + OLD_PROGRAM_ID + " -> " + NEW_PROGRAM_ID + "), "
                    + "so notify to sd content detail activity");

            startDtvProgramDetail();
        }
    }

    @Override
    public void doPlayProcessWithSeek(int nStartMsec) {
        if (mProgramNo == -1) {
            State.setState(State.FINISHED_PLAY);
            return;
        } else {
            mOffset = nStartMsec;
            doPlayProcessCommonPart();
        }
    }

    public void resetBMLPosition() {
        Rect slideBarARect = new Rect(0, 0, 0, 0);
        scrollBML(baseLayout_, slideBarARect);
    }

    /**
     * Leaves playback if the live storage, program or segment differs from the requested one; -1
     * skips that check. Otherwise the offset is reset to the resume position and the split bar is
     * positioned. If a stop is pending, the start is left to STOP_STREAMING.
     */
    private void doPlayProcess() {
        Logger.v("doPlayProcess");
        Logger.d("doPlayProcess: storageType_ " +  storageType_ + ", programNumber_ = " + programNumber_ + ", segmentType_ = " + segmentType_
                + ", mStorageType = " + mStorageType + ", mProgramNo = " + mProgramNo + ", mSegmentType = " + mSegmentType + ", mContentType = " + mContentType);
        // 以下の場合は動画の切り替えができないので、UIを戻して抜ける
        // 1.ストレージが切り替わった場合
        if (storageType_ != -1 && storageType_ != mStorageType) {
            doBackProcess();
            return;
        }
        // 2.コンテンツが切り替わった場合
        if (programNumber_ != -1 && programNumber_ != mProgramNo) {
            doBackProcess();
            return;
        }
        // 3.ファイルのフルセグ、ワンセグ種別が切り替わった場合
        if (segmentType_ != -1 && segmentType_ != mSegmentType) {
            doBackProcess();
            return;
        }
        if (mProgramNo == -1) {
            State.setState(State.FINISHED_PLAY);
            return;
        }

        mOffset = -1;
        if (!mIsWebViewFull) {
            SplitBar splitBar = getLTSplitBar(baseLayout_);
            if (splitBar != null) {
                LTScreenControllerKeyView screenControllerView = getScreenController(baseLayout_);
                if (screenControllerView != null) {
                    splitBar.initPositionPlay(mSegmentType, screenControllerView.isKeyViewVisible());
                }
                ((LTSplitBar)splitBar).switchBmlBySegment(1);
            }
        }
        if (mIsStoppping) {
            // 停止完了後に次の再生を開始する
            mWillNextStreamBeStarted = true;
            return;
        }
        doPlayProcessCommonPart();
        updateBmlViewVisibility();
        updateFullsegBmlIcon();
    }

    /**
     * Switches to another program. Component tags are kept only for the same program number, and
     * any running stream is stopped first. For the same segment only mWillNextStreamBeStarted is
     * set, and STOP_STREAMING starts the new program. For a different segment the old outputs are
     * cleared, the data reloaded and the device reconnected. RECONNECT_DEVICE then leads through
     * INITIALIZE_PREVIEW and setSurface back to doPlayProcess().
     */
    public void doPlayProcess(int nProgramNo, int nStorageType, int nSegmentType, int nContentType) {
        Logger.v("doPlayProcess");

        mKeepAudioComponent = ((programNumber_ == nProgramNo) ? true : false);
        mKeepVideoComponent = ((programNumber_ == nProgramNo) ? true : false);
        storageType_ = nStorageType;
        programNumber_ = nProgramNo;
        segmentType_ = nSegmentType;
        mContentType = nContentType;
        mIsFirstFrameDisplayed_ = false;

        if (State.getState() == State.PLAYING) {
            if (mSegmentType != nSegmentType) {
                AudioOutputManager.getInstance().stopAudioStreaming(this, true);
            }
        }

        if (!mIsStoppping) {
            // 新規の動画を再生する前に明示的に停止する
            mIsStoppping = true;
            final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
            if (screenController != null) {
                screenController.beforeStop();
            }
            TunerServiceMessage.sendStopSreaming(LTPlayActivity.this);
        }
        // State becomes FINISHED_PLAY before the -1 check, so program -1 leaves playback stopped.
        State.setState(State.FINISHED_PLAY);
        if (nProgramNo == -1) {
            return;
        }

        mProgramNo = nProgramNo;
        mStorageType = nStorageType;

        State.setStorageType(nStorageType);
        State.setSegmentState(nSegmentType);
        State.setPlayingSdProgram(mProgramNo, mStorageType, nSegmentType);
        updateSdProgramList();
        Param.resetFullsegScreenRect();
        if (mSegmentType == nSegmentType) {
            mIsSurfaceSetNeeded = false;
            mOffset = -1;
            mWillNextStreamBeStarted = true;
            return;
        }
        // Runs while mSegmentType still holds the old segment, which the next assignment replaces.
        setVideoOutputPosition(false, true);
        setSubtitleOutputPosition(false);
        mSegmentType = nSegmentType;
        mIsSurfaceSetNeeded = true;

        LTSdProgramData data = new LTSdProgramData(this);
        if (data.setData(mProgramNo, mStorageType, mSegmentType, mContentType) == false) {
            failurePlay();
            return;
        }

        setData(data);
        setProgramTitle(data.getTitle());
        setProgramTitleOnClickListener();
        setProgramSearchKey(data.getTitle());
        flagVideoOutputPosition = false;
        mIsInitialize = false;

        final LTSdProgramData ltSdProgramData = data_;
        if (ltSdProgramData != null && ltSdProgramData.getSegmentType() == 0) {
            LTDeviceConnectionManager.getInstance()
                    .sendReconnectDevice(
                            this,
                            ControlInterface.SourceTypeT.SD,
                            ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
        } else {
            LTDeviceConnectionManager.getInstance()
                    .sendReconnectDevice(
                            this,
                            ControlInterface.SourceTypeT.FS,
                            ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG);
        }
        updateBmlViewVisibility();
        updateFullsegBmlIcon();
        if (mSegmentType == 0) {
            isShowingFullbmlControl = false;
        }
    }

    /**
     * Shared start step. It aborts when the screen is locked or hidden, and reloads the program
     * data, showing the failure curtain on error. It lays out the outputs once after a segment
     * change and updates the titles. It then enters STARTING_PLAY unless recording and prepares
     * the controller.
     */
    private void doPlayProcessCommonPart() {
        if (checkAndDoStopSequence()) {
            return;
        }

        LTSdProgramData data = new LTSdProgramData(this);
        if (data.setData(mProgramNo, mStorageType, mSegmentType, mContentType) == false ) {
            failurePlay();
            return;
        }

        Logger.d("SdProgramData#doPlayProcess : programNo " + data.getProgramNo());

        if (mIsSurfaceSetNeeded) {
            updateCaptionView();
            setSubtitleOutputPosition(true);
            setTextsuperOutputPosition(true);
            updateFullsegBmlView();
            if (mSegmentType == 0) {
                setFullsegBMLOutputPositionPlay(false);
                setBMLOutputPositionPlay(true);
            } else {
                setBMLOutputPositionPlay(false);
                setFullsegBMLOutputPositionPlay(true);
            }
            mIsSurfaceSetNeeded = false;
        }

        setData(data);
        setProgramTitle(data.getTitle());
        setProgramTitleOnClickListener();
        setProgramSearchKey(data.getTitle());

        if(!State.isRecording()) {
            State.setState(State.STARTING_PLAY);
        }
        // State uses the reverse encoding of mSegmentType: segment type 0 is stored as 1 and any
        // other type as 0.
        State.setSegmentState((mSegmentType == 0) ? 1 : 0);

        showCircle();
        updateSeekBarAndReadyStartStreaming();
    }

    private void updateSeekBarAndReadyStartStreaming() {
        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController != null) {
            // A negative mOffset starts at the program's resume position, and any other value
            // starts at mOffset ms. The pause-on-start flag is passed in both cases.
            if (mOffset < 0) {
                screenController.updateSeekBar(getData(), (int)getData().getResumeMsec());
                screenController.readyStartStreaming(getData(), needToPauseOnStartPlay_);
            } else {
                screenController.updateSeekBar(getData(), mOffset);
                screenController.readyStartStreaming(getData(), needToPauseOnStartPlay_, mOffset);
            }
            screenController.onStartView();
        }
    }

    private void setDisplayUpdateTimer() {
        if (timer_ == null) {
            timer_ = new CountDownTimer(UPDATE_DURATION, UPDATE_DURATION) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Each onFinish polls the position unless playback is starting, finished or
                    // stopping, then restarts the timer. Replies arrive as GET_PLAY_POSITION.
                    if (State.getState() != State.STARTING_PLAY &&
                            State.getState() != State.FINISHED_PLAY &&
                            State.getState() != State.STARTING_STOP){
                        TunerServiceMessage.sendGetPlayPosition(LTPlayActivity.this);
                    }
                    timer_.start();
                }
            };
        }
        timer_.start();
    }

    private void stopDisplayUpdateTimer() {
        if (timer_ != null) {
            timer_.cancel();
        }
    }

    /**
     * Copies program details for LTSdContentDetailActivity. Record times are in seconds and are
     * converted to milliseconds, so 90 becomes 90000. Nothing is copied without data or an intent.
     */
    private void putSdDetailIntent(Intent intent) {
        LTSdProgramData data = data_;
        if (data == null) {
            return;
        }

        if (intent == null) {
            return;
        }

        intent.putExtra("id", data.getId());
        intent.putExtra("programNo", data.getProgramNo());
        intent.putExtra("title", data.getTitle());
        intent.putExtra("station", data.getStationName());
        intent.putExtra("start_date_in_millis",
                        TimeUnit.SECONDS.toMillis(data.getRecordStartTime()));
        intent.putExtra("stop_date_in_millis",
                        TimeUnit.SECONDS.toMillis(data.getRecordEndTime()));
        intent.putExtra("rec_time_in_millis",
                        data.getDurationMsec());
        intent.putExtra("file_size",
                        data.getDetailFileSize());
        intent.putExtra("segment_type",
                        data.getSegmentType());
        intent.putExtra("storage_type",
                        data.getStorageType());
        intent.putExtra("copy_count",
                        data.getCopyCount());
        intent.putExtra("file_path_name",
                        data.getFilePathName());
        intent.putExtra("sd_profile",
                        data.getSdProfile());
        intent.putExtra("protect",
                        data.getProtect());
        intent.putExtra("content_type",
                        data.getContentType());
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v("onActivityResult requestCode :" + requestCode +
                 "; resultCode :" + resultCode +
                 "; data :" + data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final boolean MEDIA_SESSION = false;
        // Local handling runs first, and unhandled events go to the base class.
        boolean ret = dispatchKeyEventLocal(event, MEDIA_SESSION);
        if (ret == true) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when the event is consumed. With keys disabled, every event is swallowed.
     * Events with scan code 0, such as those built in software, and any event while the web view
     * is shown skip the BML, D-pad and space handlers and go straight to the switch.
     */
    private boolean dispatchKeyEventLocal(KeyEvent event, boolean isFromMediaSession) {
        Logger.d("locall: mKeyDisable=" + mKeyDisable + ", event=" + event);
        if (event == null) {
            return false;
        }

        if (mKeyDisable) {
            return true;
        }

        LTScreenControllerKeyView screenControllerKeyView = getScreenController(baseLayout_);
        if (screenControllerKeyView == null) {
            return false;
        }

        boolean isWebShown = false;
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            isWebShown = ltSplitBar.isWebShown();
        }

        Logger.v("dispatchKeyEvent cancelInputKeyForWeb" + isWebShown);

        boolean cancelInputKeyForWeb;
        if(event.getScanCode() == 0 || isWebShown) {
            cancelInputKeyForWeb = true;
        }else{
            cancelInputKeyForWeb = false;
        }
        Logger.d("Bluetooth key event : " + event);
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getRepeatCount() == 0) {
            // A fresh key press clears the short-press record in CustomKeyEvent.
            CustomKeyEvent.clearShortPress();
        }
        if (cancelInputKeyForWeb == false && LTBmlUtility.dispatchKeyEvent(this, event)) {
            return true;
        } else if (cancelInputKeyForWeb == false && mDpadEventUtility.dispatchKeyEvent(event)) {
            return true;
        } else if (cancelInputKeyForWeb == false && mSpaceKeyEventUtility.dispatchKeyEvent(event)) {
            return true;
        }

        boolean ret = false;
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                {
                    // CustomKeyEvent maps the event to an action value. 1 consumes the event, 10
                    // calls volumeUp, 15 changes the volume directly, and 200 and 201 fast-forward
                    // and rewind. Any other value hides the volume OSD and leaves the event
                    // unconsumed.
                    int value = CustomKeyEvent.playKeyEventToAction(event);
                    if (value == 1) {
                        ret = true;
                    } else if (value == 10) {
                        volumeUp();
                        ret = true;
                    } else if (value == 15) {
                        if (VolumeManagerWrapper.changeVolume(this, true, true)) {
                            screenControllerKeyView.updateVolumeValue();
                        }
                        ret = true;
                    } else if (value == 200) {
                        screenControllerKeyView.fastforward();
                        ret = true;
                    } else if (value == 201) {
                        screenControllerKeyView.rewind();
                        ret = true;
                    } else {
                        screenControllerKeyView.hideOsdVolumeControl();
                    }
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                {
                    int value = CustomKeyEvent.playKeyEventToAction(event);
                    if (value == 1) {
                        ret = true;
                    } else if (value == 11) {
                        volumeDown();
                        ret = true;
                    } else if (value == 16) {
                        if (VolumeManagerWrapper.changeVolume(this, false, true)) {
                            screenControllerKeyView.updateVolumeValue();
                        }
                        ret = true;
                    } else if (value == 200) {
                        screenControllerKeyView.fastforward();
                        ret = true;
                    } else if (value == 201) {
                        screenControllerKeyView.rewind();
                        ret = true;
                    } else {
                        screenControllerKeyView.hideOsdVolumeControl();
                    }
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_STOP:
                mediaStop();
                ret = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                /// 8.0 for Mediasession
                if(isFromMediaSession == true) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mIsLongPressChecking == false) {
                            if(mIsShortPress) {
                                mIsLongPressChecking = true;
                                Logger.d("8.0 MediaSession:Checking LongPress");
                            }
                        } else {
                            doRightKeyLongPress();
                            Logger.d("8.0 MediaSession:KEYCODE_MEDIA_NEXT -> FF");
                            mIsLongPressChecking = false;
                            mIsShortPress = false;
                        }
                        ret = true;
                        break;
                    }
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        if(mIsShortPress) {
                            doRightKeyShortPress();
                            Logger.d("8.0 MediaSession:KEYCODE_MEDIA_NEXT");
                        }
                        mIsLongPressChecking = false;
                        mIsShortPress = true;
                        ret = true;
                        break;
                    }
                }
                // Other sources rely on isLongPress. A long press fast-forwards, a key-up after a
                // short press skips ahead, and a key-up after a long press only resets the flag.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.isLongPress()) {
                    mIsShortPress = false;
                    Logger.d("KeyEvent.KEYCODE_MEDIA_FAST_FORWARD isLongPress()");
                    doRightKeyLongPress();
                    ret = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP &&
                           mIsShortPress) {
                    Logger.d("KeyEvent.KEYCODE_MEDIA_NEXT KeyEvent.ACTION_UP");
                    doRightKeyShortPress();
                    ret = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP &&
                           !mIsShortPress) {
                    mIsShortPress = true;
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // From the media session every key-down fast-forwards; from other sources only a
                // long press does.
                if (isFromMediaSession == true) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Logger.d("8.0 MediaSession:KEYCODE_MEDIA_FAST_FORWARD");
                        doRightKeyLongPress();
                        ret = true;
                    }
                    break;
                }
                if (event.isLongPress()) {
                    Logger.d("KeyEvent.KEYCODE_MEDIA_FAST_FORWARD isLongPress()");
                    mIsShortPress = false;
                    doRightKeyLongPress();
                    ret = true;
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // Same scheme as NEXT, using the left-key actions for rewind and skipping back.
                if(isFromMediaSession == true) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mIsLongPressChecking == false) {
                            if(mIsShortPress) {
                                mIsLongPressChecking = true;
                                Logger.d("8.0 MediaSession:Checking LongPress");
                            }
                        } else {
                            doLeftKeyLongPress();
                            Logger.d("8.0 MediaSession:KEYCODE_MEDIA_PREVIOUS -> REWIND");
                            mIsLongPressChecking = false;
                            mIsShortPress = false;
                        }
                        ret = true;
                        break;
                    }
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        if(mIsShortPress) {
                            doLeftKeyShortPress();
                            Logger.d("8.0 MediaSession:KEYCODE_MEDIA_PREVIOUS");
                        }
                        mIsLongPressChecking = false;
                        mIsShortPress = true;
                        ret = true;
                        break;
                    }
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.isLongPress()) {
                    mIsShortPress = false;
                    Logger.d("KeyEvent.KEYCODE_MEDIA_FAST_FORWARD isLongPress()");
                    doLeftKeyLongPress();
                    ret = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP &&
                           mIsShortPress) {
                    Logger.d("KeyEvent.KEYCODE_MEDIA_PREVIOUS KeyEvent.ACTION_UP");
                    doLeftKeyShortPress();
                    ret = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP &&
                           !mIsShortPress) {
                    mIsShortPress = true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (isFromMediaSession == true) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Logger.d("8.0 MediaSession:KEYCODE_MEDIA_REWIND");
                        doLeftKeyLongPress();
                        ret = true;
                    }
                    break;
                }
                if (event.isLongPress()) {
                    Logger.d("KeyEvent.KEYCODE_MEDIA_REWIND isLongPress()");
                    mIsShortPress = false;
                    doLeftKeyLongPress();
                    ret = true;
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // A long press stops playback and returns to the list; otherwise the key-up
                // toggles play.
                mIsLongPressChecking = false;
                if (event.isLongPress()) {
                    mediaStop();
                    ret = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    screenControllerKeyView.clickKeyPlay();
                    ret = true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                // Enter is swallowed unless the web view is shown and its search field has focus.
                if (isWebShown) {
                    View foucusView = this.getCurrentFocus();
                    if (foucusView == null || R.id.edit != foucusView.getId()) {
                        ret = true;
                    } else {
                        Logger.v("WebSearchView has focus.");
                    }
                } else {
                    ret = true;
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mIsLongPressChecking = false;
                if (event.isLongPress()) {
                    mediaStop();
                    ret = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    screenControllerKeyView.clickKeyPlay();
                    ret = true;
                }
                break;
        }
        return ret;
    }

    /**
     * D-pad up and down change the volume on key-down. Left and right run the long-press action on
     * a long press and the short action on key-up.
     */
    private void createDpadEventUtility() {
        mDpadEventUtility = new LTKeyEventUtility(this);

        IDelegate.IFunc1<KeyEvent, Boolean> func;

        func = new IDelegate.IFunc1<KeyEvent, Boolean>() {

@Override
public Boolean invoke(KeyEvent event) {
    if (event == null) {
        Logger.v("out: false. event == null");
        return false;
    }

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
        volumeUp();
        return true;
    }

    return false;
}
        };
        mDpadEventUtility.putAction(
                KeyEvent.KEYCODE_DPAD_UP,
                false,
                false,
                false,
                func);

        func = new IDelegate.IFunc1<KeyEvent, Boolean>() {

@Override
public Boolean invoke(KeyEvent event) {
    if (event == null) {
        Logger.v("out: false. event == null");
        return false;
    }

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
        volumeDown();
        return true;
    }

    return false;
}
        };
        mDpadEventUtility.putAction(
                KeyEvent.KEYCODE_DPAD_DOWN,
                false,
                false,
                false,
                func);

        func = new IDelegate.IFunc1<KeyEvent, Boolean>() {

@Override
public Boolean invoke(KeyEvent event) {
    if (event == null) {
        Logger.v("out: false. event == null");
        return false;
    }

    if (event.isLongPress() == true) {
        doLeftKeyLongPress();
        return true;
    }

    if (event.getAction() == KeyEvent.ACTION_UP) {
        doLeftKeyShortPress();
        return true;
    }

    return false;

}
        };
        mDpadEventUtility.putAction(
                KeyEvent.KEYCODE_DPAD_LEFT,
                false,
                false,
                false,
                func);

        func = new IDelegate.IFunc1<KeyEvent, Boolean>() {

@Override
public Boolean invoke(KeyEvent event) {
    if (event == null) {
        Logger.v("out: false. event == null");
        return false;
    }

    if (event.isLongPress() == true) {
        doRightKeyLongPress();
        return true;
    }

    if (event.getAction() == KeyEvent.ACTION_UP) {
        doRightKeyShortPress();
        return true;
    }

    return false;
}
        };
        mDpadEventUtility.putAction(
                KeyEvent.KEYCODE_DPAD_RIGHT,
                false,
                false,
                false,
                func);
    }

    // スペースキーで再生/一時停止を切り替える
    private void createSpaceKeyEventUtility() {
        // Space toggles play on the first key-down only; repeats and key-ups go unhandled.
        mSpaceKeyEventUtility = new LTKeyEventUtility(this);

        IDelegate.IFunc1<KeyEvent, Boolean> func;

        func = new IDelegate.IFunc1<KeyEvent, Boolean>() {

            @Override
            public Boolean invoke(KeyEvent event) {
                if (event == null) {
                    Logger.v("out: false. event == null");
                    return false;
                }
                final LTScreenControllerKeyView screenControllerView = getLTScreenControllerKeyView();
                if (screenControllerView == null) {
                    Logger.w("out: false. screenControllerView is null.");
                    return false;
                }
                if (event.getRepeatCount() > 0) {
                    Logger.v("out: false. 0 < event.getRepeatCount()");
                    return false;
                }

                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    Logger.v("out: false. event.getAction() != KeyEvent.ACTION_DOWN");
                    return false;
                }

                screenControllerView.clickKeyPlay();

                Logger.v("out: true");
                return true;
            }
        };
        mSpaceKeyEventUtility.putAction(
                KeyEvent.KEYCODE_SPACE,
                false,
                false,
                false,
                func);
    }

    /**
     * Returns null when the layout is missing or the controller view has a different type.
     */
    private LTScreenControllerKeyView getLTScreenControllerKeyView(){
        if (baseLayout_ == null) {
            Logger.v("out: baseLayout_ == null");
            return null;
        }

        final View foundView =  baseLayout_.findViewById(R.id.screen_controller);
        if (!(foundView instanceof LTScreenControllerKeyView)) {
            Logger.v("out: !(view instanceof LTScreenControllerKeyView)");
            return null;
        }

        return (LTScreenControllerKeyView) foundView;
    }

    private void mediaStop() {
        // Drops any armed pause-on-start and switches to the SD content list with result 2.
        needToPauseOnStartPlay_ = false;
        setResult(2);
        final Intent i = new Intent(this, LTSdContentListActivity.class);

        waitChangeScreen(i);
    }

    private void doRightKeyLongPress(){
        final LTScreenControllerKeyView screenControllerView = getLTScreenControllerKeyView();
        if (screenControllerView == null){
            Logger.v("screenControllerView == null");
            return;
        }
        Logger.d("doRightKeyLongPress()");
        screenControllerView.doRightLognPress();
    }

    private void doRightKeyShortPress(){
        final LTScreenControllerKeyView screenControllerView = getLTScreenControllerKeyView();
        if (screenControllerView == null){
            Logger.v("screenControllerView == null");
            return;
        }
        Logger.d("doRightKeyShortPress()");
        screenControllerView.doRightShortPress();
    }

    private void doLeftKeyLongPress(){
        final LTScreenControllerKeyView screenControllerView = getLTScreenControllerKeyView();
        if (screenControllerView == null){
            Logger.v("screenControllerView == null");
            return;
        }
        Logger.d("doLeftKeyLongPress()");
        screenControllerView.doLeftLongPress();
    }
    private void doLeftKeyShortPress(){
        final LTScreenControllerKeyView screenControllerView = getLTScreenControllerKeyView();
        if (screenControllerView == null){
            Logger.v("screenControllerView == null");
            return;
        }
        Logger.d("doLeftKeyShortPress()");
        screenControllerView.doLeftShortPress();
    }

    /**
     * Replays the entry selected in LTCurrentSdProgramManager. mSegmentType is assigned before the
     * call, so doPlayProcess(int, ...) takes its same-segment branch.
     */
    private void playStream() {
        final int listPosition = LTCurrentSdProgramManager.getInstance()
                .getPlayingSdProgramIndex();

        Logger.v("listPosition =" + listPosition);

        mProgramNo = getProgramNo(listPosition);
        mStorageType = getStorageType(listPosition);
        mSegmentType = getSegmentType(listPosition);
        mContentType = getContentType(listPosition);

        doPlayProcess(mProgramNo, mStorageType, mSegmentType, mContentType);
    }

    /**
     * Shows the finished curtain and the BML curtain, disables full-seg BML gestures, and resets
     * the stored full-seg rectangle and the scale.
     */
    public void showEndOfContent() {

        if (baseLayout_ != null) {
            ((TextView) baseLayout_.findViewById(R.id.text_screen_curtain))
                    .setText(getText(R.string.label_content_preview_finish));
            ((LinearLayout) baseLayout_.findViewById(R.id.linear_layout_screen_curtain))
                    .setVisibility(View.VISIBLE);

            final LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
            if (ltSplitBar != null) {
                ltSplitBar.hideBmlReceivingTxt();
                ltSplitBar.setBmlCurtainVisibility(View.VISIBLE);
            }
        }

        setFullsegBmlGestureEnabled(false);
        Param.resetFullsegScreenRect();
        resetScale(true);
    }

    private void failurePlay() {
        failurePlay(getScreenController(baseLayout_));
    }
    /**
     * The loading circle is hidden even after the preview was finalized. The failure curtain,
     * controller update and list re-enabling happen only before that.
     */
    private void failurePlay(LTScreenControllerKeyView screenControllerKeyView) {
        hideCircle();
        if (isFinalizePreview) {
            return;
        }

        showFailToPlayContent();

        if (screenControllerKeyView != null) {
            screenControllerKeyView.failurePlay();
        }

        LTSplitBar ltSplitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
        if (ltSplitBar != null) {
            ltSplitBar.setEnableSdProgramList(true);
        }
    }

    public void showFailToPlayContent() {

        if (baseLayout_ != null) {
            ((TextView) baseLayout_.findViewById(R.id.text_screen_curtain))
                    .setText(getText(R.string.label_error_cannot_start_content));
            ((LinearLayout) baseLayout_.findViewById(R.id.linear_layout_screen_curtain))
                    .setVisibility(View.VISIBLE);
        }

        setFullsegBmlGestureEnabled(false);
    }

    public void hideStatusOfContent() {
        if (baseLayout_ != null) {
            ((LinearLayout) baseLayout_.findViewById(R.id.linear_layout_screen_curtain))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * The loading circle also blackens the one-seg caption area and covers the BML area. Gestures
     * stay off until hideCircle.
     */
    public void showCircle() {
        if (baseLayout_ != null) {
            ((LinearLayout) baseLayout_.findViewById(R.id.linear_layout_screen_circle))
                    .setVisibility(View.VISIBLE);

            View view = baseLayout_.findViewById(R.id.caption_surface_oneseg_black);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }

            LTSplitBar ltSplitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
            if (ltSplitBar != null) {
                ltSplitBar.setBmlCurtainVisibility(View.VISIBLE);
            }
        }

        setFullsegBmlGestureEnabled(false);
    }

    private void hideCircle() {
        if (baseLayout_ != null) {
            Logger.d("start hideCircle");
            ((LinearLayout) baseLayout_.findViewById(R.id.linear_layout_screen_circle))
                    .setVisibility(View.GONE);

            View view = baseLayout_.findViewById(R.id.caption_surface_oneseg_black);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        setFullsegBmlGestureEnabled(true);
    }

    /**
     * When the controller does not allow the system volume UI, the app changes the volume and
     * shows navigation. Otherwise the system volume panel is raised and the mute button refreshed.
     */
    private void volumeUp() {
        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController == null) {
            return;
        }

        if (screenController.allowAdjustVolumeBySystemUI() == false) {
            if (VolumeManagerWrapper.changeVolume(this, true, true)) {
                screenController.updateVolumeValue();
            }
            showNavi();
        } else {
            screenController.hideOsdVolumeControl();
            VolumeManagerWrapper.showVolumePanel(this, AudioManager.ADJUST_RAISE);
            screenController.updateMuteButton();
        }
    }

    private void volumeDown() {
        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController == null) {
            return;
        }

        if (screenController.allowAdjustVolumeBySystemUI() == false) {
            if (VolumeManagerWrapper.changeVolume(this, false, true)) {
                screenController.updateVolumeValue();
            }
            showNavi();
        } else {
            screenController.hideOsdVolumeControl();
            VolumeManagerWrapper.showVolumePanel(this, AudioManager.ADJUST_LOWER);
            screenController.updateMuteButton();
        }
    }

    @Override
    protected void setVisibleActionBarBaseView() {
        // The action bar base view is shown only when the setting allows it.
        if (AppGeneralSetting.getInstance().getActionBarVisible()) {
            super.setVisibleActionBarBaseView();
        }
    }

    @Override
    public void showActionBar() {
        Logger.v("showActionBar :" + AppGeneralSetting.getInstance().getActionBarVisible());
        if (AppGeneralSetting.getInstance().getActionBarVisible()) {
            super.showActionBar();
        }
    }

    /**
     * Hide ActionBar
     */
    @Override
    public void hideActionBar() {
        finishActionMode();
        super.hideActionBar();
    }

    @Override
    protected void initActionBar() {
        // The base setup always runs, and the bar is then hidden when the setting disables it.
        if (AppGeneralSetting.getInstance().getActionBarVisible()) {
            super.initActionBar();
        } else {
            super.initActionBar();
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        }
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (!AppGeneralSetting.getInstance().getActionBarVisible()) {
            setGoneActionBarBaseView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The orientation manager and the split bar adapt before the base handles the change. The
        // change time is recorded afterwards.
        ScreenOrientationManager.getInstance().onConfigurationChanged(this, configuration);

        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.changeLayoutOnConfigurationChanged();
        }

        super.onConfigurationChanged(configuration);

        ScreenOrientationManager.getInstance().setToNowChangeOrientationTime();
    }

    @Override
    protected boolean dispatchBackKeyPressed() {
        // Back is consumed only when the split bar handles it.
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            return ltSplitBar.dispatchBackKeyPressed();
        }

        return false;
    }

    /**
     * True when the split bar cleared a ten-key entry; doBackProcess then stops there.
     */
    private boolean clearTenKeyView() {
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            return ltSplitBar.clearTenKey();
        }

        return false;
    }

    @Override
    protected void enableOutput(boolean enabled) {
        hideScreen(enabled);
    }

    /**
     * With out false, controller streaming is disabled and playback paused unless finished. The
     * cover view is shown over a 10x10 screen surface, and the cannot-output dialog appears if the
     * activity is visible. With out true, the cover is hidden, surfaces updated and the dialog
     * closed. A start that was pending is prepared again with pause-on-start armed.
     */
    private void hideScreen(boolean out) {
        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController != null) {
            screenController.enableStartStreaming(out);
            if (!out) {
                if (State.getState() == State.FINISHED_PLAY) {
                    Logger.d("already finished playing, so not call pause");
                } else {
                    Logger.d("finishedPlay: add remote display");
                    screenController.pause();
                }
            }
        }

        View view = this.findViewById(R.id.hide_screen_view);
        if (view != null) {
            if (out) {
                Logger.d("start output: removed remote display");
                view.setVisibility(View.GONE);
                updateAllSurfaceView();
                CustomUtility.hideCannotOutputDialog();
                final LTScreenControllerKeyView screenController2 = getScreenController(baseLayout_);
                if (screenController2 != null && screenController2.isPendingStartStreaming()) {
                    needToPauseOnStartPlay_ = true;
                    updateSeekBarAndReadyStartStreaming();
                }
            } else {
                Logger.d("stop output: add remote display");
                view.setVisibility(View.VISIBLE);
                if (screenSurfaceView_ != null) {
                    screenSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
                }
                view.bringToFront();
                Logger.d("isVisible() = " + isVisible());
                if (isVisible()) {
                    CustomUtility.showCannotOutputDialog(getFragmentManager());
                }
            }
        }
    }

    @Override
    public void finish() {
        // Clears the playing program from State and turns the gamma off before finishing.
        State.clearPlayingSdProgram();
        sendMmpViewChanged(false);
        super.finish();
    }

    @Override
    public void onBackgroundPause() {
        // Marks the service as uninitialized, so setSurface does nothing until INITIALIZE_PREVIEW
        // arrives again.
        mIsInitialize = false;
    }

    @Override
    public void onBackgroundResume() {
        // Waits for home and arms a restart only if the activity had gone home. It then requests
        // the state, and GET_STATE completes the sequence.
        BackgroundManager.getInstance().setWaitHome(true);
        needToStartPlayOnBackgroundResume_ = false;
        needToBmlCurtainOnBackgroundResume_ = false;
        if (isShowHome_) {
            needToStartPlayOnBackgroundResume_ = true;
            Logger.i("onBackgroundResume");
        }
        TunerServiceMessage.sendGetState(LTPlayActivity.this);
    }

    private void updateSdProgramList() {
        final LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.updateSdProgramList();
        }
    }
    private void setSelectSdProgram(int index) {
        final LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.setSelectSdProgram(index);
        }
    }
    private void pauseSdProgramData() {
        final LTScreenControllerKeyView screenController = getScreenController(baseLayout_);
        if (screenController != null) {
            screenController.pause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus restores the no-limit flag, and the volume value is refreshed on every
        // focus change.
        if (hasFocus) {
            CustomUtility.restoreNoLimitFlag(this);
        }

        if (baseLayout_ == null) {
            Logger.w("baseLayout_ is null.");
            return;
        }

        final View baseView = baseLayout_.findViewById(R.id.screen_controller);
        final LTScreenControllerKeyView view = (LTScreenControllerKeyView)baseView;
        if (view != null) {
            view.updateVolumeValueFocusChanged();
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // The current action mode is shared with the split bar and set to null when it ends.
        setActionMode(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        setActionMode(null);
    }

    private void setActionMode(ActionMode actionMode) {
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            ltSplitBar.setActionMode(actionMode);
        }
    }

    public boolean finishActionMode() {
        LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
        if (ltSplitBar != null) {
            return ltSplitBar.finishActionMode();
        }
        return false;
    }

    private void setFullsegBmlGestureEnabled(boolean enabled) {
        View view = findViewById(R.id.screen_controller);
        if (view == null) {
            Logger.v("view == null");
            return;
        }

        if (!(view instanceof ScreenControllerKeyView)) {
            Logger.v("!(view instanceof ScreenControllerKeyView)");
            return;
        }

        final ScreenControllerKeyView screenControllerKeyView = (ScreenControllerKeyView) view;
        // Full-seg BML gestures and scaling are enabled and disabled together.
        screenControllerKeyView.setFullsegBmlGestureEnabled(enabled);
        screenControllerKeyView.setScaleEnabled(enabled);
    }

    private void hideOsdVolumeControl() {
        final LTScreenControllerKeyView screenControllerView = getScreenController(baseLayout_);
        if (screenControllerView == null) {
            Logger.v("screenControllerView == null");
            return;
        }
        screenControllerView.hideOsdVolumeControl();
    }
    
    // 待機中の録画予約を開始させる
    private void startReservation() {
        // One-shot: the flag is cleared before notifying, so FINALIZE_PREVIEW and onDestroy
        // together start the reservation at most once.
        if (mIsWaitingReservationStart == false) {
            return;
        }
        mIsWaitingReservationStart = false;

        // AlertWatchActivityに通知
        Activity alertWatchActivity = AppUtility.getActivity(ClassResolver.getType(new AlertWatchActivity[0]));
        if (alertWatchActivity != null && (alertWatchActivity instanceof AlertWatchActivity)) {
            ((AlertWatchActivity)alertWatchActivity).startReservation();
        }
    }

    @Override
    protected boolean sendMmpViewChanged(boolean gammaIsOn) {
        // Skips a value equal to the last one sent, and skips turning off while a screen activity
        // exists. The cache changes only on success, so a skipped or failed switch-off is tried
        // again later. For example, onCreate and onStart both request on, and only the first
        // request is sent.
        if (mIsMmpGammaOn == gammaIsOn) {
            return false;
        }

        // OFFにする場合、ScreenActivityが存在するなら送らない
        if (gammaIsOn == false) {
            if (AppUtility.isExistsScreenActivity()) {
                return false;
            }
        }

        /* ガンマON/OFF */
        boolean ret = super.sendMmpViewChanged(gammaIsOn);
        if (ret == true) {
            mIsMmpGammaOn = gammaIsOn;
        }
        return ret;
    }

    private void onVolumeMusicChanged(boolean selfChange, Uri uri) {
        // When VolumeManagerWrapper reports a change, the mute button is refreshed.
        if (VolumeManagerWrapper.onVolumeMusicChanged()) {
            if (baseLayout_ == null) {
                return;
            }
            final LTScreenControllerKeyView pxGestureView =
                    (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);

            if (pxGestureView != null) {
                pxGestureView.updateMuteButton();
            }
        }
    }

    private class SplitBarNotifier implements LTSplitBar.SplitBarNotifier {
        @Override
        public void notifyClickSwitchRecordListButton() {
            Logger.v("notify");

            if (mIsConnectDevice) {
                isUpdateList = true;
                if (!TunerServiceMessage.sendGetSdRecordContent(LTPlayActivity.this)) {
                    isUpdateList = false;
                }
            }
        }
    }

    private final SplitBarNotifier mSplitBarNotifier = new SplitBarNotifier();

    /**
     * True while an SD record list request for the split bar's list is outstanding. It is cleared
     * when the reply arrives or when the request cannot be sent.
     */
    private boolean isUpdateList = false;
    /**
     * Removal and insertion both request the SD list, and insertion passes 2 to the request. Eject
     * returns false.
     */
    private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {
        @Override
        public void onSdRemoved() {
            Logger.d("call");
            isUpdateList = true;
            if (!TunerServiceMessage.sendGetSdRecordContent(LTPlayActivity.this)) {
                isUpdateList = false;
            }
        }

        @Override
        public void onSdInserted() {
            Logger.d("call");
            isUpdateList = true;
            if (!TunerServiceMessage.sendGetSdRecordContent(LTPlayActivity.this, 2)) {
                isUpdateList = false;
            }
        }

        @Override
        public boolean onSdEject() {
            return false;
        }
    };

    /**
     * Set when back is heading to LTScreenActivity; the disconnect notification then opens that
     * screen. onResume and the notification clear it.
     */
    private boolean mIsDisconnectForStartScreenActivity = false;

    /**
     * Handles messages from anotherTunerServiceManager, which onCreate gave the worker thread's
     * looper.
     */
    private HandleManager mAnotherHandleManager = new HandleManager() {

        @Override
        public void handleMessage(Message msg) {

            Logger.i("AnotherTunerServiceManager what=%d,arg1=%d,arg2=%d "
                    , msg.what, msg.arg1, msg.arg2);

            switch (msg.what) {
                // Surfaceハッシュ一覧取得
                case TunerServiceMessage.NOTIFY_GET_SURFACE_HASH_LIST:
                {
                    // Only replies to this class's own request are used, and each is used once.
                    if (mDidCallGetSurfaceHashList == false) {
                        // リクエストごとに1度だけ反映する
                        return;
                    }
                    mDidCallGetSurfaceHashList = false;
                    Bundle data = msg.getData();
                    data.setClassLoader(getClassLoader());
                    int[] hashs = data.getIntArray("surfaceHash");
                    for (int i = 0; i < hashs.length; i++) {
                        Logger.d("GotSurfaceHash=%d", hashs[i]);
                    }
                    boolean hasInvalid = false;
                    // Every output whose surface the service still holds is switched off. If any
                    // was, the list is requested again, and only a reply with none held lets the
                    // surfaces be destroyed. For example, a held screen hash turns video output
                    // off and triggers a new request; if the next reply holds none,
                    // acceptToDestroySurface runs.
                    if (checkDirectVideoView(screenSurfaceView_, hashs)) {
                        setVideoOutputPosition(false, true);
                        hasInvalid = true;
                    }

                    if (checkDirectVideoView(fullsegBmlSurfaceView_, hashs)) {
                        setFullsegBMLOutputPositionPlay(false);
                        hasInvalid = true;
                    }

                    if (checkDirectVideoView(captionSurfaceView_, hashs)) {
                        setSubtitleOutputPosition(false);
                        hasInvalid = true;
                    }

                    if (checkDirectVideoView(textsuperSurfaceView_, hashs)) {
                        setTextsuperOutputPosition(false);
                        hasInvalid = true;
                    }

                    LTSplitBar ltSplitBar = getLTSplitBar(baseLayout_);
                    if (ltSplitBar != null) {
                        int oneSegHash = ltSplitBar.getHashOfBmlSurface();
                        if (checkDirectVideoView(oneSegHash, hashs)) {
                            setBMLOutputPositionPlay(false);
                            hasInvalid = true;
                        }
                    }

                    if (hasInvalid) {
                        mDidCallGetSurfaceHashList = true;
                        TunerServiceMessage.sendGetSurfaceHashList(LTPlayActivity.this);
                    } else {
                        acceptToDestroySurface();
                    }
                }
                    break;

                case TunerServiceMessage.CHECK_SURFACE_NULL_SETTING:
                    Logger.v("CHECK_SURFACE_NULL_SETTING arg1=" + msg.arg1);
                    // arg1 0 calls downSyncEvent(true); other values do nothing.
                    if (msg.arg1 == 0) {
                        downSyncEvent(true);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Both key utilities are created in onCreate and used by dispatchKeyEventLocal for D-pad and
     * space keys.
     */
    private LTKeyEventUtility mDpadEventUtility = null;
    private LTKeyEventUtility mSpaceKeyEventUtility = null;
}
