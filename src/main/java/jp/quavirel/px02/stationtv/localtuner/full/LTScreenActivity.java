/*
 * Runs the live TV viewing screen for the local tuner and reacts to the tuner service's replies.
 * onCreate subscribes event handlers, registers broadcast receivers and starts a worker Looper for
 * a second service channel. handleMessage then runs on the main thread and drives preview
 * start-up, channel selection, segment changes, recording and BML output, keyed on each reply's
 * what code. The chosen segment is held in State and AutoSegmentState and sent to the service with
 * sendSetSegmentChange. onResume, onPause and onStop give the video surfaces to the service or
 * take them back, unless one of the app's own screens covers this one, and onDestroy undoes the
 * set-up.
 */
package jp.quavirel.px02.stationtv.localtuner.full;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.RecordingInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AnotherTunerServiceManager;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.BaseSharedPreferences;
import jp.quavirel.px02.stationtv.common.BaseWebViewClient;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.ComponentHelper;
import jp.quavirel.px02.stationtv.common.DirectVideoView;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.OffTimer;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.RootLayout;
import jp.quavirel.px02.stationtv.common.ScaleManager;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.ScreenControllerKeyView;
import jp.quavirel.px02.stationtv.common.ScreenDirectVideoView;
import jp.quavirel.px02.stationtv.common.SettingActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.VolumeManager;
import jp.quavirel.px02.stationtv.common.VolumeMusicObserver;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.BluetoothStateChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.MessageReceivedOnScreenEvent;
import jp.quavirel.px02.stationtv.common.events.PreReservationCompEvent;
import jp.quavirel.px02.stationtv.common.events.ReservationSelectChannelEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityPauseEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityResumeEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityStopEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.MethodHelper;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomKeyEvent;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.DTVCompatAPIStub;
import jp.quavirel.px02.stationtv.localtuner.custom.LTGestureGuideActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentListActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SegmentTransitionManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * TV画面用アクティビティ.<br>
 * <p>
 * Full-screen viewing activity for the local tuner. It wires tuner-service messaging, reservation
 * start-up, headset and screen broadcasts, and SD, volume and channel-select callbacks into the
 * shared ScreenActivity base.
 * <p>
 * This class mainly controls video output/display and basically controls the screen state.
 * <p>
 * Responsibility: State of video output/display.
 * <p>
 * Screen activity that listens for clicks, popup menu items and system UI visibility changes. The
 * methods here select a channel and keep the oneseg/fullseg segment state in step with it.
 * <p>
 * Local tuner screen. It dispatches tuner service messages by their what code and republishes each
 * handled message to MessageReceivedOnScreenEvent subscribers.
 */
@SuppressWarnings("deprecation")
public class LTScreenActivity extends ScreenActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
                                                                View.OnSystemUiVisibilityChangeListener, HandleManager {

    public static final String POWER_OFF_AUDIO = "PowerOffAudio";

    // Another TunerService Interface Manager
    private AnotherTunerServiceManager anotherTunerServiceManager = null;

    // インテントを受信したか否か
    private boolean mIsWatchIntentReceived = false;

    /**
     * Cancelled in onDestroy when it is set.
     */
    private OffTimer offTimer = null;

    /**
     * Holds the segment value from the previous SET_SEGMENT_CHANGE reply. showSegmentChangeToast
     * compares it with the new value to choose a toast. -1 means nothing has been recorded yet,
     * and it falls outside both toast ranges, so the first change after start-up, or after a
     * successful reconnect that resets it, shows no toast.
     */
    private int toastBeforeSegment_ = -1; // 変更前セグメント

    /**
     * State's segment as it stood after the last automatic change in NOTIFY_SEGMENT_CHANGE. The
     * one-seg BML curtain and receiving background restart only when State moves into one-seg from
     * another value, so repeated one-seg notices do not restart them.
     */
    private int beforeSegment = -1;

    // Surfaceの更新を遅らせるためのTimer
    private CountDownTimer mSurfaceSettingTimer = null;
    // 有線ヘッドセット使用中か否か
    private boolean isUsingWiredHeadset = false;

    /**
     * flag of first time for application launching
     */
    private boolean mIsFirst = true;

    /**
     * restart the preview once finalizing the preview has completed
     */
    private boolean mWillRestartAfterFinalizePreview = false;

    /**
     * skips the first area switch after the channel list has been set
     */
    private boolean flagInitSetChannelList_ = true;

    /** 録画予約完了待ち CountDownTimer. */
    private CountDownTimer mReservationCompWaitingTimer = null;

    // 録画中の番組視聴とエリアの不一致のダイアログが表示されているかどうか.
    private boolean showAreaMismatchDialogShown_ = false;

    /**
     * Countdown that waits up to three seconds for this screen to come to the front before it
     * shows the area-mismatch dialog. showAreaMismatchDialog cancels it once the dialog is shown,
     * and onDestroy cancels it when it is still set.
     */
    private CountDownTimer mShowAreaMismatchDialogTimer = null;

    /**
     * The flag of whether this screen is displayed or not.
     */
    private boolean isThisActivityOnScreen_ = false;    ///<この画面を表示中か？

    /**
     * Copy of the antenna-intensity debug setting, read in onCreate. A nonzero value shows the
     * debug menu item, lets changeDebugViewVisible toggle the debug layout and lets
     * NOTIFY_GET_ANTENNA_INTENSITY_STRING write its text. Zero disables all three.
     */
    private int mAntennaIntensityDebugMode = 0;

    /**
     * Receiver for screen on/off, unlock, noisy-audio, headset and shutdown/reboot broadcasts.
     * onCreate creates and registers it; onDestroy unregisters it when it is non-null.
     */
    private BroadcastReceiver mReceiver = null;

    /**
     * Holds at most one area-change dialog. showNotifyChangeAreaDialog dismisses one that is still
     * showing and drops the reference before it creates the next.
     */
    private NotifyChangeAreaDialog notifyChangeAreaDialog_ = null;

    /** ホームキー受信用. */
    private BroadcastReceiver mHomeReceiver = null;

    /** ホームメッセージ受信フラグ. */
    private boolean mIsHomeMsg = false;

    /** ホームメッセージ受信要求フラグ. */
    private boolean mIsReqHomeMsg = false;

    // 録画予約による起動か否か
    private boolean mIsReservationBoot = false;

    /**
     * resume playback when returning from home
     */
    private boolean isShowHome_ = false;    ///<ホーム画面から戻ってきたか？

    /**
     * resume playback on the next tuner state after returning from background
     */
    protected boolean needToStartPlayOnBackgroundResume_ = false; ///<プレイヤー再生を開始して良いか？
    /**
     * 番組情報取得時にオーディオをリセットするかどうかのフラグ
     */
    private boolean mWillResetAudioWhenGetProgramInfo_ = true;
    /**
     * for showing screen controller
     */
    private boolean mShowScreenControl = true;  ///<操作画面を強制表示するか？

    /** スクリーンON/OFF状態(ロック状態も含む). */
    private boolean isScreenOn_ = true;

    /**
     * Set when the delayed surface setup finishes while the screen is not in front and no app
     * screen covers it. setSurfaceOn then inserts the surfaces even where the transition shortcut
     * would skip them, and clears this flag.
     */
    private boolean isPendingSurfaceSettingOnPause_ = false;

    /**
     * Lets the first onPrepareOptionsMenu skip CustomUtility.clearlayoutNoLimitFlag. Later
     * prepares clear the flag unless code invalidated the menu.
     */
    private boolean mIsFirstOnPrepareOptionsMenu = true;

    /**
     * updateRecordState sets this just before invalidateOptionsMenu. The rebuild that follows then
     * does not cancel the controller hide timer, hide the volume OSD or clear the layout flag,
     * which a menu the user opens would do. onPrepareOptionsMenu resets it at its end.
     */
    protected boolean mOptionsMenuInvalidated = false;

    /**
     * waiting for the recording start time
     */
    private boolean mIsWaitingStartRecord = false;

    /** MMP側のGammaが有効なフラグ. */
    private boolean mIsMmpGammaOn = false; ///<現在のMMP表示状態

    /**
     * reservation request waiting for a segment change to complete
     */
    private PreReservationReqInfo mPreReservationReqInfo = null;

    /** 音量監視オブジェクト. */
    private VolumeMusicObserver mVolumeMusicObserver = null;

    /**
     * channel IDs received last time
     */
    private String[] channelIdArray_ = null;

    /**
     * True until the first video component list arrives. processUpdateVideoComponents passes it to
     * ComponentHelper and then clears it, so only that first update asks ComponentHelper to keep
     * the current video component.
     */
    private boolean mKeepVideoComponent = true; ///<プレイヤーのビデオコンポーネントをできるだけキープするか
    /**
     * Audio counterpart of mKeepVideoComponent. processUpdateAudioComponents passes it to
     * ComponentHelper once and clears it, so later audio tag updates are applied without the keep
     * request.
     */
    private boolean mKeepAudioComponent = true; ///<プレイヤーのオーディオコンポーネントをできるだけキープするか

    /**
     * Single-thread executor that runs one task: it prepares a Looper for the second tuner-service
     * channel and blocks in Looper.loop. onDestroy quits that loop first, then shuts the executor
     * down, waits up to one second and forces it with shutdownNow if it has not ended.
     */
    private ExecutorService mExecutorService = null;

    /* resume処理 */
    private final EventBase.IEventHandler<Void> mResumeEventHandler = new EventBase.IEventHandler<Void>() {
        // While a switch to the play activity is pending, mWillChangeToPlayActivity makes this
        // handler and the stop and pause handlers below only log. The screen's surfaces and audio
        // are then left as they are for that switch.
        public final void handle(final Void param) {
            if (!mWillChangeToPlayActivity) {
                resume();
            } else {
                Logger.i("ResumeEvent: Will Change To PlayActivity");
            }
        }
    };

    private final EventBase.IEventHandler<ReservationStartInfo> mReservationSelectChannelEventHandler = new EventBase.IEventHandler<ReservationStartInfo>() {
        public final void handle(final ReservationStartInfo param) {
            Logger.v("mReservationSelectChannelEventHandler called.");
            // A recording that is running is stopped with the RESERVED_WATCH_STARTED reason and
            // its stored program id, before the reserved channel is tuned.
            if (State.getState() == State.RECORDING) {
                final int recordProgramId = LTCurrentProgramManager.getInstance().getRecordProgramId();
                TunerServiceMessage.sendStopRecord(LTScreenActivity.this, recordProgramId,
                        AirTunerServiceMessageList.Record.RecordStopResult.RESERVED_WATCH_STARTED);
            }

            // isDialogWait is true, so an area mismatch can still ask the user. isReservation is
            // true, so the selected service id is copied into mPhyChSelectingServiceId and
            // mLastSelectedServiceID_ for the channel-list reply.
            selectChannel(param.createPreReservationReqInfo(LTScreenActivity.this.getApplicationContext()), true, true);

        }
    };

    private final EventBase.IEventHandler<PreReservationReqInfo> mPreReservationCompEventHandler = new EventBase.IEventHandler<PreReservationReqInfo>() {
        public final void handle(final PreReservationReqInfo param) {
            Logger.i("Receive PreReservationCompEvent");
            // Passing false lets processPrestartReservationComp first request an initial segment
            // when no segment state exists yet. It then parks the request in
            // mPreReservationReqInfo, and the SET_SEGMENT_CHANGE reply resumes it with true.
            processPrestartReservationComp(param, false);

        }
    };

    /* stop処理 */
    private final EventBase.IEventHandler<Void> mStopEventHandler = new EventBase.IEventHandler<Void>() {
        public final void handle(final Void param) {
            if (!mWillChangeToPlayActivity) {
                LTScreenActivity.this.stop();
            } else {
                Logger.i("StopEvent: Will Change To PlayActivity");
            }
        }
    };

    /* pause処理 */
    private final EventBase.IEventHandler<Void> mPauseEventHandler = new EventBase.IEventHandler<Void>() {
        public final void handle(final Void param) {
            if (!mWillChangeToPlayActivity) {
                LTScreenActivity.this.pause();
            } else {
                Logger.i("PauseEvent: Will Change To PlayActivity");
            }
        }
    };

    private final EventBase.IEventHandler<Integer> mBluetoothStateChangeHandler = new EventBase.IEventHandler<Integer>() {
        public final void handle(final Integer param) {
            boolean needMute = true;

            // Handles the three codes marked in the case comments (connected, disconnected,
            // playing); any other value is only logged.
            switch (param.intValue()) {
            case 2: // 接続
                Logger.i("bluetooth connected");
                // The mute button is redrawn only when updatePluggedState returns true, which here
                // marks a change in the plugged state.
                if (VolumeManagerWrapper.updatePluggedState(true)) {
                    LTScreenControllerKeyView scr =
                            (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
                    if (scr != null) {
                        scr.updateMuteButton();
                    }
                }
                break;
            case 0: // 切断
                Logger.i("bluetooth disconnected");
                LTScreenControllerKeyView scr =
                        (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);

                // Muting is considered when the app is in the background, is set to mute there,
                // has not come back from home, or has its own activity on top. Even then,
                // isMute(128) being true skips the mute, as the log says. The remaining case is in
                // the foreground after home with another activity on top; it only refreshes the
                // volume control.
                if (BackgroundManager.getInstance().isBackground() || CustomUtility.shouldMuteWhenBackground()
                        || !isShowHome_ || isStationTVTopActivity()) {
                    if (AudioOutputManager.getInstance().isMute(128)) {
                        Logger.v("don't Mute, because app hasn't audiofocus");
                        needMute = false;
                    }
                } else {
                    Logger.v("don't Mute, because of background");
                    needMute = false;
                }

                if (VolumeManagerWrapper.updatePluggedState(false)) {
                    // 無線無効でミュート状態が変化した. 表示を更新する.
                    if (scr != null) {
                        scr.updateMuteButton();
                    }
                }
                // scr was looked up before the mute decision. Here it applies the mute with the
                // headset-off toast, or refreshes the volume control when no mute is wanted.
                if (needMute) {
                    scr.setVolumeMuteOn(R.string.toast_label_mute_off_headset_off);
                } else {
                    Logger.v("don't Mute:" + isShowHome_);
                    scr.updateVolumeControl();
                }

                // AudioOutputManager is told of the disconnect after the mute outcome is applied,
                // on both the mute and the no-mute path.
                AudioOutputManager.getInstance().disconnectBluetooth();
                break;
            case 10: // 再生中
                Logger.i("bluetooth playing");
                LTScreenControllerKeyView scr2 =
                        (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
                // The playing state refreshes the volume control and leaves the mute state alone.
                scr2.updateVolumeControl();
                break;
            default:
                Logger.v("bluetooth state=" + param);
            }
        }
    };

    /**
     * SD card callbacks. Removal and insertion ask the service for the SD record list again, but
     * only while this screen is in front; insertion passes 2 as its extra argument. onSdEject does
     * nothing and returns false.
     */
    private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {

        @Override
        public boolean onSdEject() {
            return false;
        }

        @Override
        public void onSdRemoved() {
            if (isThisActivityOnScreen_) {
                TunerServiceMessage.sendGetSdRecordContent(LTScreenActivity.this);
            }
        }

        @Override
        public void onSdInserted() {
            if (isThisActivityOnScreen_) {
                TunerServiceMessage.sendGetSdRecordContent(LTScreenActivity.this, 2);
            }
        }
    };

    private boolean mDidCallGetSurfaceHashList = false;
    /**
     * Validity callback shared by the surfaces registered in setSurfaceCallback, together with the
     * hook that runs before a surface is destroyed.
     */
    private DirectVideoView.SurfaceValidCallback mSurfaceValidCallback = new DirectVideoView.SurfaceValidCallback() {
        public void changeValid(int id, boolean isValid) {
            Logger.v("changeValid id:" + id + "; isValid : " + isValid);
            // Surface setup waits one second after a surface becomes valid. It runs only when no
            // output position is being set, playback is active, and the one-seg surface is valid.
            // A later valid change cancels an earlier pending timer before replacing the reference.
            if (!flagVideoOutputPosition && LTScreenActivity.this.isPlaying() && isValid && onesegSurfaceView_.isValid()) {
                if (mSurfaceSettingTimer != null) {
                    mSurfaceSettingTimer.cancel();
                }
                // Length and interval are both one second, so onTick never does work and
                // everything happens once in onFinish. onFinish nulls the reference on both of its
                // paths, so the next validity change starts a new timer.
                mSurfaceSettingTimer = new CountDownTimer(1 * 1000, 1 * 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // 何もしない
                    }

                    @Override
                    public void onFinish() {
                        Logger.v("changeValid onFinish");
                        // By the end of the second, both main surfaces may be gone again. In that
                        // case nothing is pushed to the service and the rest of the setup is
                        // skipped.
                        if (!onesegSurfaceView_.isValid() && !fullsegSurfaceView_.isValid()) {
                            mSurfaceSettingTimer = null;
                            return;
                        }

                        // Surfaces are pushed only while this screen is in front or one of the
                        // app's screens covers it. Otherwise the work is deferred through
                        // isPendingSurfaceSettingOnPause_, which setSurfaceOn handles on the next
                        // resume or screen-on.
                        if (isThisActivityOnScreen_ || isTransActivityTransision()) {
                            mSurfaceIsValid = true;
                            setAllOutputSurface();
                            updateAllSurfaceView();
                        } else {
                            Logger.d("not set surface because already onPause");
                            isPendingSurfaceSettingOnPause_ = true;
                        }
                        // BMLLogo設定
                        if (State.getSegmentState() == State.ONESEG) {
                            Logger.v("setBMLType(true)");
                            LTScreenActivity.this.setBMLType(true);
                        }
                        mSurfaceSettingTimer = null;

                        // 通話中でなければ音声を有効にする
                        if (mTelephonyManager.getCallState() == 0) {
                            // 0 is TelephonyManager.CALL_STATE_IDLE, so both audio flags are
                            // re-enabled only when no call is active. refreshAudioStatus runs in
                            // either case.
                            AudioOutputManager.getInstance().enableAudio(true, 4);
                            AudioOutputManager.getInstance().enableAudio(true, 32);
                        }
                        CustomUtility.refreshAudioStatus(LTScreenActivity.this, true);
                        // チャンネルリストの選択位置を変更
                        if (baseLayout_ != null) {
                            // The channel list is rebuilt so that its selected row follows the
                            // current channel after the surfaces come back.
                            createChannelListInfo();
                        } else {
                            Logger.w("baseLayout_ is null.");
                        }

                        // The remote index, program info and schedule are refreshed only while
                        // viewing or recording. A missing current channel skips just the schedule
                        // request.
                        if (State.getState() == State.VIEWING || State.isRecording()) {
                            updateActionBarRemocon();
                            LTChannelData channelData = LTStationChannelManager.getInstance()
                                    .getCurrentChannelData();
                            if (channelData != null) {
                                getProgramSchedule(getCurrentSegmentType(), channelData.getChannelId());
                            }
                            getCurrentProgramInfo();
                        }
                    }

                };
                mSurfaceSettingTimer.start();
            }
        }

        // Runs before a surface is destroyed. The flag lets the worker-thread handler accept the
        // next NOTIFY_GET_SURFACE_HASH_LIST reply. The return value is whether the hash-list
        // request was sent.
        public boolean beforeSurfaceDestroyWait() {
            mDidCallGetSurfaceHashList = true;
            return TunerServiceMessage.sendGetSurfaceHashList(LTScreenActivity.this);
        }
    };

    /**
     * ISelectChannel.execute()の実装部分.<br>
     */
    private final TunerServiceMessage.ISelectChannel mISelectChannel = new TunerServiceMessage.ISelectChannel() {
        // Hook registered with addOnBeforeSelectChannel in onCreate and removed at the start of
        // onDestroy. The action bar is cleared and the curtains raised first, so a blank channel
        // id still leaves the curtains shown when the method returns.
        @Override
        public final void execute(String param, String param2) {
            Logger.v("execute channelId:" + param);

            updateActionBarCustomView(null);
            // カーテンを表示する.
            showScreenCurtainSelectChannel();
            showScreenCurtainBlack();

            if (StringUtility.isNullOrWhiteSpace(param)) {
                return;
            }

            LTChannelData currentChannelData = LTStationChannelManager.getInstance().getCurrentChannelData();
            String channelId = null;
            if (currentChannelData != null) {
                channelId = currentChannelData.getChannelId();
            }
            LTSplitBar splitBar = null;
            if (baseLayout_ != null) {
                splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
            }
            // nvl turns a missing current channel into an empty string, so equals cannot throw.
            // When the requested id is already current, only the view and the multi-channel key
            // are refreshed and the station data is left unchanged.
            if (Utility.nvl(channelId, "").equals(param)) {
                // 同じチャンネルの場合は表示のみ更新する.
                onStartView();
                if (splitBar == null) {
                    Logger.w("splitbar is null.");
                } else {
                    splitBar.updateMultiChannelKey();
                }
                return;
            }

            // The old station's current mark is cleared before setCurrentStationData makes the
            // requested id current for the present segment. The split bar, action bar and channel
            // list are then refreshed before the view restarts.
            final LTStationChannelData stationChannelData = LTStationChannelManager.getInstance().getCurrentStationData();
            if (stationChannelData != null) {
                stationChannelData.setCurrent(false);
            }
            LTStationChannelManager.getInstance().setCurrentStationData(param, State.getSegmentState());
            if (splitBar == null) {
                Logger.w("splitbar is null.");
            } else {
                splitBar.updateMultiChannelKey();
            }
            updateActionBarCustomView(null);
            updateChannelListInfo();

            onStartView();
        }
    };

    /**
     * Service id of a selection in progress, or -1 for none. selectChannel and the reservation
     * paths set it. NOTIFY_SELECT_CHANNEL copies a positive value into mLastSelectedServiceID_.
     * updateChannelData uses it to choose the station slot and then resets it to -1.
     */
    private int mPhyChSelectingServiceId = -1; ///<選局中のサービスID

    /**
     * Handler for the second service channel. It runs on the executor's Looper thread, not the
     * main thread, and handles only surface hash lists and the surface-null check.
     */
    private HandleManager mAnotherHandleManager = new HandleManager() {

        @Override
        public void handleMessage(Message msg) {
            Logger.i("AnotherTunerServiceManager what=%d,arg1=%d,arg2=%d ", msg.what, msg.arg1, msg.arg2);
            switch (msg.what) {
            case TunerServiceMessage.NOTIFY_GET_SURFACE_HASH_LIST: // サーフェスハッシュリスト取得
                // Replies this screen did not ask for are ignored. The flag is cleared before any
                // work, so a late duplicate reply is ignored as well.
                if (!mDidCallGetSurfaceHashList) {
                    return;
                }
                mDidCallGetSurfaceHashList = false;
                Bundle data = msg.getData();
                data.setClassLoader(getClassLoader());
                // The reply lists the hashes of the surfaces the service still holds.
                int[] surfaceHashArray = data.getIntArray("surfaceHash");
                boolean allDone = true;
                for (int i = 0; i < surfaceHashArray.length; i++) {
                    Logger.d("GotSurfaceHash=%d", surfaceHashArray[i]);
                }
                // A surface whose hash is still listed has its output withdrawn and sets allDone
                // to false. checkDirectVideoView returns false for a surface already released. For
                // example, a reply of [101, 205] with the one-seg video at hash 101 and the other
                // surfaces at other hashes withdraws only the one-seg video output.
                if (checkDirectVideoView(onesegSurfaceView_, surfaceHashArray)) {
                    setOnesegVideoOutputPosition(false, true);
                    allDone = false;
                }

                if (checkDirectVideoView(fullsegSurfaceView_, surfaceHashArray)) {
                    setFullsegVideoOutputPosition(false, true);
                    allDone = false;
                }
                if (checkDirectVideoView(fullsegBmlSurfaceView_, surfaceHashArray)) {
                    setFullsegBMLOutputPosition(false, true);
                    allDone = false;
                }
                if (checkDirectVideoView(onesegCaptionSurfaceView_, surfaceHashArray)) {
                    setOnesegSubtitleOutputPosition(false, true);
                    allDone = false;
                }
                if (checkDirectVideoView(fullsegCaptionSurfaceView_, surfaceHashArray)) {
                    setFullsegSubtitleOutputPosition(false, true);
                    allDone = false;
                }
                if (checkDirectVideoView(textsuperSurfaceView_, surfaceHashArray)) {
                    setTextsuperOutputPosition(false, true);
                    allDone = false;
                }
                // The BML surface inside the split bar is checked by the hash it reports, because
                // it is not one of the DirectVideoView fields.
                LTSplitBar mBrowserView = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
                if (mBrowserView != null) {
                    final int bmlHash = mBrowserView.getHashOfBmlSurface();
                    if (checkDirectVideoView(bmlHash, surfaceHashArray)) {
                        setBMLOutputPosition(false, true);
                        allDone = false;
                    }
                }
                // When the service holds none of the surfaces, acceptToDestroySurface tells the
                // views to stop waiting. Otherwise the list is requested again, and this check
                // repeats until a reply comes back clear.
                if (allDone) {
                    acceptToDestroySurface();
                } else {
                    // retry
                    mDidCallGetSurfaceHashList = true;
                    // The flag is set again before the request, so the reply to this retry is
                    // accepted.
                    TunerServiceMessage.sendGetSurfaceHashList(LTScreenActivity.this);
                }
                break;
            case TunerServiceMessage.CHECK_SURFACE_NULL_SETTING:
                Logger.v("CHECK_SURFACE_NULL_SETTING arg1=" + msg.arg1);
                // An arg1 of 0 runs downSyncEvent(true); any other value is only logged.
                if (msg.arg1 == 0) {
                    downSyncEvent(true);
                }
                break;
            }
        }

    };

    /**
     * 録画開始時刻（録画経過時間の計算に使う）
     */
    private long mStartRecordTime = -1;

    /**
     * surfaceViewの設定変更がされたかを格納する.<br>
     */
    private boolean isSurfaceSettingResult = false;

    /** channel数字選択キー操作処理 */			private LTKeyEventUtility mSelectChannelKeyEventUtility = null;
    /** 方向キー操作処理 */						private LTKeyEventUtility mDpadEventUtility = null;

    /**
     * Two-hour countdown that finishes the app. startAppFinishTimer starts it only when the device
     * needs it and the app is in the background. It is stopped by resume, by record start and
     * pre-reservation handling, and in onDestroy.
     */
    private CountDownTimer twoHourTimer_ = null;    ///<二時間タイマー

    /** 一度だけオプションメニューを呼び出すためのフラグ. trueで未呼出 */
    private boolean oneTimeOptionMenuFlag = true;

	/**
	 * Builds the screen in a fixed order: tuner state, base creation, event subscriptions, native
	 * segment state, worker Looper, reservation info copied into the intent, broadcast receivers,
	 * callbacks, layout-dependent views, and last the select-channel hook. It returns early when
	 * the app is restarting or the base layout is missing.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		Logger.d("in");

		final Intent intent = getIntent();

		// Clears any SD program marked as playing before the new viewing session starts.
		State.clearPlayingSdProgram();
		// The state becomes STARTING_VIEW unless a reconnect is requested, a recording runs, or
		// the state is the one numbered 79; those states are left as they are.
		if (State.getState() != State.DEVICE_REQ_RECONNEC
			&& !State.isRecording()
			&& State.getState() != 79) {
			State.setState(State.STARTING_VIEW);
		}

		// The tuner state is set before the base class's creation runs.
		super.onCreate(icicle);

		// An exit request in the launch intent shows the stop-recording confirmation, and creation
		// then continues.
		if ("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT".equals(intent.getAction())) {
			Logger.d("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT received");
			showConfirmStopRecordDialog();
		}

		// On a restart the method returns here, before the event subscriptions, the worker thread
		// and the receivers are set up.
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}

		// アクティブユーザーの送信
		SendLogToEventHub.sendActivate(this, getIntent());

		// Subscribes six handlers on the UI thread; onDestroy unsubscribes the same six.
		EventAggregator.getEvent(new ScreenActivityResumeEvent[0])
				.subscribe(mResumeEventHandler, EventBase.ThreadOption.UI_THREAD);
		EventAggregator.getEvent(new ScreenActivityPauseEvent[0])
				.subscribe(mPauseEventHandler, EventBase.ThreadOption.UI_THREAD);
		EventAggregator.getEvent(new ScreenActivityStopEvent[0])
				.subscribe(mStopEventHandler, EventBase.ThreadOption.UI_THREAD);
		EventAggregator.getEvent(new BluetoothStateChangeEvent[0])
				.subscribe(mBluetoothStateChangeHandler, EventBase.ThreadOption.UI_THREAD);
		EventAggregator.getEvent(new ReservationSelectChannelEvent[0])
				.subscribe(mReservationSelectChannelEventHandler, EventBase.ThreadOption.UI_THREAD);
		EventAggregator.getEvent(new PreReservationCompEvent[0])
				.subscribe(mPreReservationCompEventHandler, EventBase.ThreadOption.UI_THREAD);

		// Reads and clears the first-launch preference and sets mShowScreenControl. The result
		// decides later whether the walkthrough is shown.
		final boolean is_first_launch = initFirstLaunchFlag();

		CustomUtility.getAntennaSettingItem(this);

		// 送信するセグメント情報の設定
		LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
		SegmentState segmentState;
		// The native segment state follows the current channel's segment, or State when no channel
		// is known. Sub decoding starts off in both cases.
		if (channelData != null
				? channelData.isOneSeg()
				: State.getSegmentState() == State.ONESEG) {
			segmentState = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
		} else {
			segmentState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
		}
		AutoSegmentState.setSegmentStateNative(segmentState.getValue());

		// 画面比率を設定
		Param.setRatio(1);

		// OffTimerの初期化
		OffTimer.getInstance().initialize(this);

		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Second service channel. Its handler has to be created on the worker thread, so only the
		// context is set here.
		anotherTunerServiceManager = new AnotherTunerServiceManager();
		anotherTunerServiceManager.setContext(this);
		mExecutorService = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory("PT 3103"));
		mExecutorService.execute(new Runnable() {
			@Override
			public final void run() {
				// Looper.prepare has to come before the handler is created on this thread.
				// Looper.loop then blocks until onDestroy calls quitLoop.
				Looper.prepare();
				Looper looper = Looper.myLooper();
				Logger.i("Tuner Service Looper is Entered. this=" + LTScreenActivity.this);
				anotherTunerServiceManager.setHandler(
						LTScreenActivity.this,
						mAnotherHandleManager,
						looper,
						LTScreenActivity.this.getClassLoader());
				// Takes the messenger from the main TunerServiceManager, then registers for
				// notifications through the new channel.
				anotherTunerServiceManager.setServiceMessenger(TunerServiceManager.getInstance().getServiceManager());
				anotherTunerServiceManager.sendRegisterNotifyMessageReceiver();
                Looper.loop();

				Logger.i("Tuner Service Looper is Quit. this=" + LTScreenActivity.this);
				// After the loop ends no more hash-list replies are handled, so the waiting
				// surface views are released here.
				acceptToDestroySurface();

			}
		});

		{
			// Reservation start info comes in the launch intent. When present, its channel,
			// service and number are copied into the watch extras that INITIALIZE_PREVIEW reads
			// later.
			ReservationStartInfo reservationStartInfo = IntentHelper.getStartInfo(getIntent());
			if (reservationStartInfo != null) {
				Logger.v("onCreate() startInfo :" + reservationStartInfo);

				IReservationConstant.ReservationType kind = reservationStartInfo.getReservationKind();
				Logger.v("onCreate kind :" + kind);

				String mainChannelId;
				String subChannelId;
				{
					mainChannelId = reservationStartInfo.getChannelId();
					subChannelId = reservationStartInfo.getChannelId2();
					// Main and sub ids are swapped when the main id's segment differs from the
					// current one. For example, with State on one-seg and a full-seg main id,
					// channelId2 becomes the main id and the full-seg id becomes the sub id.
					boolean currentChannelId = State.getSegmentState() == State.ONESEG;// 1=ONE_SEG
					boolean startChannelId = LTStationChannelManager.isChannelIdForOneseg(reservationStartInfo.getChannelId());

					if (currentChannelId != startChannelId) {
						mainChannelId = reservationStartInfo.getChannelId2();
						subChannelId = reservationStartInfo.getChannelId();
					}
				}

				// selectChannel(PreReservationReqInfo) reads this once as its reservation flag and
				// then clears it.
				mIsReservationBoot = true;
				String channelIdForWatch;
				switch (kind) {
					case RECORDING:

						LTReservationEntity reservation = (LTReservationEntity) LTReservationDataAccess.select(
								this,
								reservationStartInfo.getReservationId());

						if (reservation != null) {
							// For a reservation whose isPresent is true, the curtains and the
							// record-ready UI are shown at once.
							boolean isPresent = reservation.isPresent();
							if (isPresent) {
								showScreenCurtainSelectChannel();
								showScreenCurtainBlack();

								// Without a layout, onCreate returns here, before the receivers
								// and the rest of the set-up.
								if (baseLayout_ == null) {
									Logger.w("out: baseLayout_ is null.");
									return;
								}
								LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
								screenController.readyStartRecord();
							}
						}

						// The watch id is resolved through getCurrentRecordingChannelId. A null
						// result leaves any existing watch id in the intent.
						channelIdForWatch = CustomUtility.getCurrentRecordingChannelId(mainChannelId);
						if (channelIdForWatch != null) {
							IntentHelper.setChannelIdForWatch(getIntent(), channelIdForWatch);
						}
						if (subChannelId != null) {
							IntentHelper.setSubChannelIdForWatch(getIntent(), subChannelId);
						}
						IntentHelper.setServiceIdForWatch(getIntent(), reservationStartInfo.getServiceId());
						IntentHelper.setChannelNumberForWatch(getIntent(), reservationStartInfo.getChannelNumber());
						break;

					// A watch reservation copies the ids unchanged; null ids are skipped so
					// existing extras stay.
					case WATCH:
						if (mainChannelId != null) {
							IntentHelper.setChannelIdForWatch(getIntent(), mainChannelId);
						}
						if (subChannelId != null) {
							IntentHelper.setSubChannelIdForWatch(getIntent(), subChannelId);
						}
						IntentHelper.setServiceIdForWatch(getIntent(), reservationStartInfo.getServiceId());
						IntentHelper.setChannelNumberForWatch(getIntent(), reservationStartInfo.getChannelNumber());
						break;
				}
			}
		}
		// Screen state comes from BackgroundManager at start; the screen on/off broadcasts keep it
		// current after that.
		isScreenOn_ = BackgroundManager.getInstance().isScreenOn();
		Logger.d("isScreenOn_ = " + isScreenOn_);

		// ヘッドホン・画面・シャットダウンの状態監視
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast goes to VolumeManager first. The action checks below are separate
				// ifs, so screen-off runs through both the audio branch and the surface branch.
				VolumeManager.getInstance().updateWiredHeadsetState(intent);
				String action = intent.getAction();

				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// With the power-off mute setting off, screen-off disables audio and unlock
				// re-enables it. Both pass the same flag value, 16, so the two calls pair up.
				if (!AppGeneralSetting.getInstance().getPoweOffMute()) {
					if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						AudioOutputManager.getInstance().enableAudio(false, 16);
					} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
						AudioOutputManager.getInstance().enableAudio(true, 16);
					}
				}

				// Becoming noisy disables audio with flag 256, but only when noisy-mute is enabled
				// and a device is still reported plugged. The unplug branch below enables the same
				// flag again.
				if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
					if (AppGeneralSetting.getInstance().getEnableNoisyMute() && VolumeManager.getInstance().isPlugged()) {
						Logger.v("ACTION_AUDIO_BECOMING_NOISY mute;");
						AudioOutputManager.getInstance().enableAudio(false, 256);
					}
				}

				if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
					// The standard state extra is 0 on unplug and 1 on plug. A missing extra gives
					// -1, which matches neither branch.
					final int extraState = intent.getIntExtra("state", -1);
					Logger.v("ACTION_HEADSET_PLUG extraState :" + extraState);

					if (extraState == 0) {
						// An unplug is acted on only after this receiver has seen a plug. The
						// sticky unplug delivered at registration is therefore ignored.
						if (!isUsingWiredHeadset) {
							Logger.d("out: isUsingWiredHeadset is false");
							return;
						}
						isUsingWiredHeadset = false;
						Logger.i("earphone unplug");
						// The mute decision runs only when VolumeManager no longer reports a
						// plugged device after the unplug.
						boolean volumeChanged = !VolumeManager.getInstance().isPlugged();
						if (volumeChanged) {
							final LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
							final boolean doMute;
							// Same decision as the Bluetooth disconnect handler: mute when one of
							// the background-related conditions holds and isMute(128) is false;
							// otherwise only refresh the volume control.
							if (BackgroundManager.getInstance().isBackground()
									|| CustomUtility.shouldMuteWhenBackground()
									|| !isShowHome_ || isStationTVTopActivity()) {
								if (AudioOutputManager.getInstance().isMute(128)) {
									//視聴以外のアプリがサウンド機器を使用中の場合は消音にはしない
									doMute = false;
									Logger.v("don't Mute, because app hasn't audiofocus");
								} else {
									doMute = true;
								}
							} else {
								Logger.v("don't Mute, because of background");
								doMute = false;
							}
							if (VolumeManagerWrapper.updatePluggedState(false) && screenController != null) {
								screenController.updateMuteButton();
							}
							if (doMute) {
								int toastMessage = R.string.toast_label_mute_off_headset_off;
								screenController.setVolumeMuteOn(toastMessage);
							} else {
								Logger.v("don't Mute:" + isShowHome_);
								screenController.updateVolumeControl();
							}
							// Re-enables flag 256 when noisy-mute is enabled, undoing a mute
							// applied on an earlier noisy broadcast.
							if (AppGeneralSetting.getInstance().getEnableNoisyMute()) {
								AudioOutputManager.getInstance().enableAudio(true, 256);
							}
						}
					} else if (extraState == 1) {
						Logger.i("earphone plugin");
						isUsingWiredHeadset = true;
						final LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
						// Plugging in redraws the mute button when the plugged state changed. The
						// volume control is refreshed in any case.
						boolean volumeChanged = VolumeManagerWrapper.updatePluggedState(true);
						if (volumeChanged && screenController != null) {
							screenController.updateMuteButton();
						}
						Logger.v("ACTION_HEADSET_PLUG volumeChanged :" + false);
						screenController.updateVolumeControl();
					}
				}

				// Shutdown or reboot. A manual recording still in a record state is stopped with
				// its end info and the user is told. The state becomes APP_FINISHING, so the later
				// NOTIFY_STOP_RECORD cancels the recording notification.
				if (Intent.ACTION_SHUTDOWN.equals(action)
						|| Intent.ACTION_REBOOT.equals(action)) {
					Logger.i("INTENT : " + action);

					if (LTCurrentProgramManager.getInstance().getIsManualRecording()
							&& (State.getState() == State.RECORDING
								|| State.getState() == State.STARTING_RECORD
								|| State.getState() == State.STOPPING_RECORD)) {

						SdRecordEndInfo record_end_info = LTCurrentProgramManager.getInstance().getSdRecordEndInfo();
						int recordProgramId = LTCurrentProgramManager.getInstance().getRecordProgramId();
						StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(LTScreenActivity.this);
						// クライアント通信へ録画停止要求
						TunerServiceMessage.sendStopRecord(LTScreenActivity.this, recordProgramId, storageType, record_end_info);
						Logger.v( "ACTION_SHUTDOWN for normal record.");
						Toaster.showShort(LTScreenActivity.this, R.string.toast_info_stop_recording_oneseg_error_1);
						State.setState(State.APP_FINISHING);
					}

					// Audio is disabled with flag 16 and the preview finalized on shutdown or
					// reboot, whether or not a recording ran. The activity finishes only when
					// shouldDisconnectWhenActionShutDown returns true.
					AudioOutputManager.getInstance().enableAudio(false, 16);
					finalizePreview();

					if (CustomUtility.shouldDisconnectWhenActionShutDown()) {
						finish(true);
					}
				}

				// 画面ON　画面が表示されるオブジェクトの作成を行う
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					Logger.d("ACTION_SCREEN_ON");
					// Screen on marks the screen as on before setSurfaceOn, so the transition
					// check inside it can return true again.
					isScreenOn_ = true;
					setSurfaceOn();
				}

				// 画面OFF　画面が表示されるオブジェクトの破棄を行う
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					Logger.d("ACTION_SCREEN_OFF");
					// isScreenOn_ is cleared before setSurfaceOff. isTransActivityTransision
					// therefore returns false, the surfaces are withdrawn, and the finish-timer
					// check at the end of setSurfaceOff sees the screen as off.
					isScreenOn_ = false;
					setSurfaceOff();
				}
			}
		};
		// Filter for the seven actions handled above; the receiver stays registered until
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction(Intent.ACTION_REBOOT);
		registerReceiver(mReceiver, filter);

		// Homeボタン
		mIsHomeMsg = false;
		final ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Home receiver for system-dialog close broadcasts. It looks up the top activity's short
		// class name and only logs it.
		mHomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String topActivity = "";
				if (actManager != null) {
					List<ActivityManager.RunningTaskInfo> taskList = actManager.getRunningTasks(5);
					if (taskList != null) {
						topActivity = taskList.get(0).topActivity.getShortClassName();
					}
				}
				Logger.d("HOME Button PUSH!! topActivity = " + topActivity);
			}
		};
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeReceiver, filter2);

		// SDカードの変化状態を監視
		SdStatusManager.getInstance(getApplicationContext()).setSdStateChangeCallback(mSdStateChange);

		// アンテナレベル一時表示
		mAntennaIntensityDebugMode = AppGeneralSetting.getInstance().getAntennaIntensityDebugMode();

		// MMP の視聴画面の表示状態を設定
		mIsMmpGammaOn = false;
		// mIsMmpGammaOn was reset just before, so this call passes the same-state check in
		// sendMmpViewChanged and is sent to the base.
		sendMmpViewChanged(true);

		// 音量設定の変化を監視
		mVolumeMusicObserver = VolumeManagerWrapper.getContentObserver();
		// The observer can be missing. When present, its changes reach onVolumeMusicChanged, and
		// onDestroy unregisters it.
		if(mVolumeMusicObserver != null) {
			mVolumeMusicObserver.registerContentObserver(this, new VolumeMusicObserver.IVolumeMusicObserverCallback() {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					onVolumeMusicChanged(selfChange, uri);
				}
			});
		}
		if (baseLayout_ == null) {
			Logger.w("out: baseLayout_ is null.");
			return;
		}
		//slideViewの設定
		LTSplitBar slideView = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
		// The split bar opens on the current segment's default content; updateBmlView(-1) is used
		// when State is neither segment.
		if (slideView != null) {
			if (State.getSegmentState() == State.FULLSEG) {
				slideView.selectFullsegDefaultContent();
			} else if (State.getSegmentState() == State.ONESEG) {
				slideView.selectOnesegDefaultContent();
			} else {
				slideView.updateBmlView(-1);
			}
		}
		// With output disabled, the cover view is shown at once instead of waiting for
		// enableOutput.
		if (!outputEnabled()) {
			hideScreen(false);
		}

		// chackTime returns false only when the nearest reservation is a recording whose window
		// contains now. The screen then enters STARTING_RECORD and shows the record-ready UI.
		if (!chackTime(Calendar.getInstance())) {
			LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			State.setState(State.STARTING_RECORD);
			screenController.readyStartRecord();

			Handler wait = new Handler();
			wait.postDelayed(new Runnable() {
				public void run() {
					switch (State.getState()) {
						default:
							break;
					}
				}
			}, 1000L);
		}

		// The calls below dereference layout views and the key utility fields. setSurfaceCallback
		// needs the surface views and split bar, and dispatchKeyEvent calls the two key utilities
		// created here.
		clearProgramSchedule();

		setSurfaceCallback();

		createSelectChannelKeyEventUtility();

		createDpadEventUtility();

		if (is_first_launch) {
			CustomUtility.showWalkThrough(this, false);
		}

		// Registered here and removed first thing in onDestroy.
		TunerServiceMessage.addOnBeforeSelectChannel(mISelectChannel);

		createAfter();

		Logger.d("out");
	}

	/**
	 * Overload that checks a view's current surface hash against the list.
	 */
	private boolean checkDirectVideoView(DirectVideoView videoView, int[] checkList) {
		return checkDirectVideoView(videoView.getSurfaceHash(), checkList);
	}

	/**
	 * A hash of 0 or below marks a released surface and returns false; otherwise the list is
	 * scanned in order. For example, hash 205 against [101, 205] returns true, and hash 0 returns
	 * false whatever the list holds.
	 */
	private boolean checkDirectVideoView(int surfaceHash, int[] checkList) {
		boolean find = false;
		if (surfaceHash > 0) {
			for (int i = 0; i < checkList.length; i++) {
				if (checkList[i] == surfaceHash) {
					Logger.d("videoView found in Service %d", surfaceHash);
					find = true;
					break;
				}
			}
		} else {
			//解放済みのsurfaceの場合
			Logger.d("videoView is Already destroyed");
		}

		return find;
	}

	
	/**
	 * Checks whether the given time is outside the nearest reservation's range.
	 * 
	 * @param checkTime 
	 * @return true if there is no reservation, it is a watch reservation, or the time is out of range
	 */
	private boolean chackTime(Calendar checkTime) {
		// Looks only at the nearest reservation. For a recording with start 1000 and stop 2000
		// milliseconds, now 1500 returns false and now 2001 returns true. A time equal to either
		// bound counts as inside and returns false.
		LTReservationEntity entity = LTReservationDataAccess.selectNearest(
				this);
		long now = checkTime.getTimeInMillis();
		if (null == entity) {
			// no reservation
			return true;
		}
		long startTime = entity.getScheduledStartDateTimeInMilliseconds();
		long endTime = entity.getScheduledStopDateTimeInMilliseconds();
		IReservationConstant.ReservationType reservationType = entity.getReservationKind();

		// if watch reservation
		if (IReservationConstant.ReservationType.WATCH.equals(reservationType)) {
			return true;
		}
		
		// out of the reservation range
		if (now < startTime || now > endTime) {
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		Logger.v("in");
		super.onStart();

		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		// Sends the view-on notice on start unless restarting. The same-state check in
		// sendMmpViewChanged makes it a no-op when the state is already on.
		sendMmpViewChanged(true);
		Logger.v("out");
	}
		
	/**
	 * Sets the channel to watch from the reservation start info.
	 * @param intent the intent
	 * @param sInfo the actionInfo
	 */
	private void setSelectChannel(Intent intent, ReservationStartInfo sInfo) {
		// Picks the watch id from the reservation. A watch reservation uses channelId2 when State
		// is full-seg; other kinds keep channelId. The id, service id and number go into the
		// intent, and setChannel stores them and makes the channel current.
		int ch = State.getSegmentState();
		String ltci = sInfo.getChannelId();
		IReservationConstant.ReservationType type = sInfo.getReservationKind();
		
		// watch reservation, if segment state is 0 (full segment), change channel id to ltci2.
		switch (type) {
		case WATCH:
			if (ch == State.FULLSEG) {
				ltci = sInfo.getChannelId2();
			}
			break;
		default:
			break;
		}
		int serviceId = sInfo.getServiceId();
		int channelNumber = sInfo.getChannelNumber();
		
		IntentHelper.setChannelIdForWatch(intent, ltci);
		IntentHelper.setServiceIdForWatch(intent, serviceId);
		IntentHelper.setChannelNumberForWatch(intent, channelNumber);
		// change channel
		setChannel(ltci, serviceId, channelNumber);
	}
	
	@Override
	protected final void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// An exit request shows the stop-recording confirmation. Other intents restart this
		// activity when they carry a watch channel id or a valid physical channel number.
		if ("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT".equals(intent.getAction())){
			Logger.d("jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT received");

			showConfirmStopRecordDialog();
		} else {
			// finish only schedules destruction, so the flag is set before onDestroy reads it.
			// onDestroy then starts this activity again from getIntent() with NEW_TASK and
			// CLEAR_TOP.
			final IDelegate.IAction action = new IDelegate.IAction(){
				@Override
				public void invoke() {
					finish();
					mIsWatchIntentReceived = true;
				}				
			};
			
			String channelId = IntentHelper.getChannelIdForWatch(intent);
			if (!StringUtility.isNullOrWhiteSpace(channelId)){
				action.invoke();
				return;
			}

			// Without a channel id, a valid physical channel number alone triggers the restart; an
			// intent with neither is ignored.
			int channelNumber = IntentHelper.getChannelNumberForWatch(intent);
			if (PhysicalChannel.isValid(channelNumber)){
				action.invoke();
				return;
			}
		}		
	}
	
	@Override
    protected void onResume() {
		Logger.d("in");
        super.onResume();
        // Cleared on resume; notifyAllAcitivityStopped sets it again.
        isShowHome_ = false;

		// send the fullseg start broadcast unless it is suppressed once
        if(isSurfaceSettingResult){
			// The result of request 600 set this flag, so the resume that follows skips the start
			// broadcast once and clears the flag.
			isSurfaceSettingResult = false;
		} else {
			AppUtility.BroadcastControl.sendBroadcast(getApplicationContext(), "jp.co.sharp.android.FULLSEG_START");
		}

		if (baseLayout_ == null) {
			// In the exceptional cases, the layout is not constructed.
			Logger.w("out: baseLayout is null.");
			return;
		}
		
		// If open document file via slide bar, do not control.
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		// Coming back from the split bar's file chooser skips the rest of onResume, including
		// marking the screen as in front.
		if ((splitBar != null) && splitBar.isOpenFileChoose()) {
			splitBar.clearOpenFileChoose();
			Logger.d("out: isOpenFileChoose");
			return;
		}
		
		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		// Marks the screen as in front. mIsReqHomeMsg lets notifyAllAcitivityStopped handle one
		// home transition.
		isThisActivityOnScreen_ = true;
		mIsReqHomeMsg = true;

		// When isSDContentsNeededReloadWhenOpenScreenActivity is true, the SD list is requested
		// again, but only while the split bar shows it.
		if (CustomUtility.isSDContentsNeededReloadWhenOpenScreenActivity()) {
			splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
			if (splitBar != null && splitBar.isSdContentListShown()) {
				TunerServiceMessage.sendGetSdRecordContent(this);
			}
		}
		
		// Update surface view and resume player
		Logger.v("onResume State:" + State.getState() 
				+ "; getSegmentState:" + State.getSegmentState());

		// A pending reconnect finalizes the preview and asks for the state; the GET_STATE reply
		// then sends the reconnect. A restart request sets mWillRestartAfterFinalizePreview, so
		// the FINALIZE_PREVIEW reply calls startInitializePreview.
		if (State.getState() == State.DEVICE_REQ_RECONNEC) {
			finalizePreview();			
			TunerServiceMessage.sendGetState(this);
		} else if (State.getState() == State.VIEW_REQ_RESTART) {
			mWillRestartAfterFinalizePreview = true;
			finalizePreview();
		}
		
		// A surface disable requested for this resume is carried out before resume, which then
		// re-inserts the surfaces through setSurfaceOn.
		if (mIsNeededToDisableSurfaceOnResume) {
			mIsNeededToDisableSurfaceOnResume = false;
			setSurfaceOff();
		}
		// resume is also what the resume event handler calls, so the same audio and surface work
		// runs for resume events raised elsewhere.
		this.resume();
		// make the screen curtain black unless the surface is kept over an activity transition
		if ( (mSurfaceIsValid==false) || (isTransActivityTransision()==false)){
			// The black curtain is shown unless the surface stayed valid because an app screen was
			// on top.
			showScreenCurtainBlackOnResume();
		}


		if (baseLayout_ != null) {
			LTScreenControllerKeyView ctrl = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			CustomUtility.updateSegmentType(ctrl);
			if (ctrl != null){
				ctrl.onResume();
			}
		}
		
		bmlUpdate(splitBar);
		
		// Start the one-seg BML and the black background while receiving
		if (splitBar != null) {
			// One-seg BML and the receiving background start after the BML update.
			splitBar.startOneSegBmlAndBlackBackgroundOfReceiving();
		}

		if (! mShownStartUpMessage) {
			CustomUtility.showStartupMessageDialog(this);
		}
		// The one-seg-only alert is shown once: its preference flag is cleared right after.
		if (LTSharedPreferences.getInstance().getChangeToOnesegOnlyFlag(this)) {
			CustomUtility.showOnesegOnlyAlertDialog(this);
			LTSharedPreferences.getInstance().setChangeToOnesegOnlyFlag(this, false);
		}
		Logger.i("outputEnabled() =="+ outputEnabled());
		// While output is not allowed, a dialog explains it on resume.
		if( ! outputEnabled() ){
			CustomUtility.showCannotOutputDialog(getFragmentManager());
		}

		// false keeps the next GET_CURRENT_PROGRAM_INFO reply from resetting the audio and video
		// output settings.
		getCurrentProgramInfo(State.getSegmentState(), false);
		// true makes the music-while-TV check run only when the one-shot resume flag is set, and
		// clears that flag.
		checkPlayingMusicWhileWatchingTV(true);

		Logger.d("out");

	}

	private boolean checkPlayingMusicWhileWatchingTV() {
		return checkPlayingMusicWhileWatchingTV(false);
	}

	/**
	 * Returns true when music-while-TV is enabled and TV audio is muted. It then shows the
	 * controller with the navigation bar and a toast. The volume-key paths return false in that
	 * case, so the system handles the key. With isOnResume, the check also needs the one-shot
	 * resume flag and clears it.
	 */
	private boolean checkPlayingMusicWhileWatchingTV(boolean isOnResume) {
		if (! AppUtility.isEnablePlayingMusicWhileWatchingTV()) {
			return false;
		}
		if (isOnResume) {
			if (! AppUtility.isCheckPlayingMusicWhileWatchingTVOnResume()) {
				return false;
			}
			AppUtility.setCheckPlayingMusicWhileWatchingTVOnResume(false);
		}
		if (! VolumeManagerWrapper.isMute()) {
			return false;
		}
		LTScreenControllerKeyView view = getLTScreenControllerKeyView();
		if (view != null) {
			view.show();
			int visibility = baseLayout_.getSystemUiVisibility();
			RootLayout.changeSystemUiVisibility(baseLayout_, Param.getShowNavigationViewMode(
					Param.isLandscape(this), visibility));

		}
		Toaster.showLong(this, R.string.toast_label_mute_on_audiofocus_loss);
		return true;
	}

	/**
	 * States in which a tuner stream counts as active: viewing, recording and its start and stop,
	 * stopping view, selecting and the two searching states. setSurfaceOn and the delayed surface
	 * setup do nothing outside these states.
	 */
	private boolean isPlaying() {
		return (State.getState() == State.VIEWING) || (State.getState() == State.RECORDING) || (State.getState() == State.STARTING_RECORD)
				|| (State.getState() == State.STOPPING_RECORD) || (State.getState() == State.STOPPING_VIEW)
				|| (State.getState() == State.SELECTING)
				|| (State.getState() == State.SEARCHING)
				|| (State.getState() == State.SEARCHING_RECEIVE);
	}

	/**
	 * Registers the shared validity callback on six surface views and on the split bar's BML
	 * surface, then passes 7 to setSurfaceCount, the number of registrations.
	 */
	private void setSurfaceCallback(){
		((ScreenDirectVideoView)onesegSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)fullsegSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)onesegCaptionSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)fullsegCaptionSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)textsuperSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		((LTSplitBar)baseLayout_.findViewById(R.id.slidbar)).setSurfaceCallback(mSurfaceValidCallback);
		((ScreenDirectVideoView)fullsegBmlSurfaceView_).setSurfaceValidCallback(mSurfaceValidCallback);
		
		ScreenDirectVideoView.setSurfaceCount(7);
	}

	
	/**
	 * Releases the same seven surfaces that setSurfaceCallback registers. The worker thread calls
	 * it after a clear hash-list reply and after its loop ends.
	 */
	private void acceptToDestroySurface(){
		onesegSurfaceView_.notifyDestroyWaiting();
		fullsegSurfaceView_.notifyDestroyWaiting();
		onesegCaptionSurfaceView_.notifyDestroyWaiting();
		fullsegCaptionSurfaceView_.notifyDestroyWaiting();
		textsuperSurfaceView_.notifyDestroyWaiting();
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if(splitBar != null){
			splitBar.notifyToBmlSurface();
		}
		fullsegBmlSurfaceView_.notifyDestroyWaiting();
		
	}

	/**
	 * App screens that keep this screen's surfaces in place while on top. The match is a substring
	 * of the simple class name, so a name that contains "LTReservationListActivity" matches as
	 * well.
	 */
	private boolean isTransActivity(String class_name){
		return(
				class_name.contains("LTProgramListActivity")				// ■すべての番組表画面
				||	class_name.contains("LTReservationDetailActivity")		// ■予約詳細画面
				||	class_name.contains("LTReservationEditActivity")		// ■予約編集・新規追加画面
				||	class_name.contains("LTReservationResultDetailActivity")		// ■予約結果詳細画面
				||	class_name.contains("LTProgramDetailActivity")		// ■番組詳細画面
				||	class_name.contains("LTReservationListActivity")		// ■予約一覧画面
				||	class_name.contains("PreferenceAppInfoActivity")		// ■アプリ情報
				||	class_name.contains("PreferenceBmlSettingActivity")		// ■BML自動起動設定
				||	class_name.contains("PreferenceCasInfoActivity")		// ■CAS情報設定
				||	class_name.contains("PreferenceRecSettingActivity")		// ■録画設定
				||	class_name.contains("PreferenceSegmentChangeActivity")	// ■セグメント自動切替設定
				||	class_name.contains("PreferenceAlarmSettingActivity")	// ■番組表・予約設定
				||	class_name.contains("PreferenceWebSettingActivity")		// ■Webブラウザ設定
				||	class_name.contains("PreferenceRegionSettingActivity")	// ■TV定義地域情報設定
				||	class_name.contains("AlertWatchActivity")				// ■予約視聴確認ダイアログ
				||	class_name.contains("LTScreenActivity")					// ■今すぐコンテンツ画面
				||	class_name.contains("LTBmlNvramStationActivity")		// ■データ放送局毎のストレージ情報一覧
				||	class_name.contains("WebBookmarkActivity")				// ■ブックマーク
				||	class_name.contains("HelpActivity")						// ■ヘルプ
				||	class_name.contains("LTGestureGuideActivity")			// ■フリック操作ガイド
				||	class_name.contains("AlertErrorActivity")				// ■エラー表示ダイアログ
				||	class_name.contains("WalkthroughActivity")              // ■ウォークスルー画面
        );
	}
	/**
	 * Screens outside the app, matched against ComponentName.getShortClassName, which starts with
	 * a dot for classes inside the owning package. The patterns with a leading dot use that form.
	 */
	private boolean isTransActivityForVendor(String class_name){
		return(
				class_name.contains(".SettingActivity")								// ■個別機能設定画面
				||	class_name.contains(".IncomingCallActivity")					// ■着信中画面
				||	class_name.contains("SelectTvAntennaDialog")					// ■TVアンテナ選択ダイアログ
				||	class_name.contains("DolbyMobileSettings_Activity")				// ■Dolby Mobile設定メニュー
				||	class_name.contains(".DtsSoundSettingActivity")					// ■DTS-HD設定メニュー
				||	class_name.contains("com.android.internal.app.ResolverActivity")// ■実行アプリ選択ダイアログ
				||	class_name.contains(".service.IntentActivity")					// ■拡張機能設定画面
				); 
	}
	/**
	 * This method determine the surface is leaving because of building transition activity.
	 * @return result 
	 */
	private boolean isTransActivityTransision() {
		// Checks in order: a screen already off returns false, then the running activity, then
		// each visible activity against isTransActivity, and last the system's top task against
		// isTransActivityForVendor. The first match returns true.
		Logger.d("in");
		
		if (! isScreenOn_) {
			// the case that the screen was already turned off.
			Logger.d("out: screen is off, so return false");
			return false;
		}
		
		Activity top_activity = AppUtility.getRunningActivity();
		if (top_activity == null) {
			Logger.d("running activity is null");
		} else {
			String class_name = top_activity.getClass().getSimpleName();
			if (class_name == null) {
				Logger.d("top activity is null");
			} else {
				Logger.d("top activity '" + class_name + "'");
				if (isTransActivity(class_name)) {
					Logger.d("out: top activity '" + class_name + "' is contained in list, so return true");
					return true;
				}
			}
		}

		for (Activity act : AppUtility.getVisibleActivity()) {
			if (act == null) {
				Logger.d("visible activity is null");
			} else {
				String class_name = act.getClass().getSimpleName();
				if (class_name == null) {
					Logger.d("top activity is null");
				} else {
					Logger.d("top activity '" + class_name + "'");
					if (isTransActivity(class_name)) {
						Logger.d("out: top activity '" + class_name + "' is contained in list, so return true");
						return true;
					}
				}
			}

		}

		ActivityManager amng =(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		if(amng == null){
			Logger.d("ActivityManager is null");
		} else {
			// Only the first of up to five running tasks is examined.
			List<ActivityManager.RunningTaskInfo> tasks = amng.getRunningTasks(5);
			if(tasks == null){
				Logger.d("RunningTaskInfo list is null");
			} else{
				String class_name = tasks.get(0).topActivity.getShortClassName();
				if(class_name == null){
					Logger.d("top activity is null");
				} else {
					Logger.d("top activity '" + class_name + "'");
					if(isTransActivityForVendor(class_name)){
						Logger.d("out: top activity '" + class_name + "' is contained in list, so return true");
						return true; 						
					}
				}
			}
		}
		Logger.d("out: top activity is not contained in list, so return false");
		return false;
	}

	private void setSurfaceOn() {
		Logger.d("setSurfaceOn");
		// if playing, flagVideoOutputPosition is true
		if (isPlaying()) {
			// Only the current segment's surface is checked: full-seg uses the full-seg view, any
			// other segment the one-seg view.
			Surface surface;
			if (State.getSegmentState() == State.FULLSEG) {
				surface = fullsegSurfaceView_.getSurface();
			} else {
				surface = onesegSurfaceView_.getSurface();
			}
			if (surface != null) {
				if (surface.isValid()) {
					// if flagVideoOutputPosition is true, do not setVideoOutputPosition(true); 
					if (!flagVideoOutputPosition) {
						Logger.v("flagVideoOutputPosition");
						// Re-insertion is skipped when the surface stayed valid because an app
						// screen was on top and no deferred setup is pending. Otherwise the
						// surface is marked valid, the pending flag is cleared and the curtain
						// raised, and outputs are set only when the one-seg view is valid.
						if ((mSurfaceIsValid == true) && (isTransActivityTransision() == true)
							&& (!isPendingSurfaceSettingOnPause_)) {
							// do not surface insert.
							Logger.i("resume() surface insert omitted.");
						} else {
							mSurfaceIsValid = true;
							isPendingSurfaceSettingOnPause_ = false;
							// make the screen curtain black
							showScreenCurtainBlackOnResume();							
							if (onesegSurfaceView_.isValid()) {
								setAllOutputSurface();						
								updateAllSurfaceView();
							}	
						}
					}
					// Reception notifications restart whenever the current segment's surface is
					// valid, even when insertion was skipped or flagVideoOutputPosition is set.
					getTunerInfo();
				}
			} else {
				// With no surface object yet, or when not playing, the surface is only marked
				// valid.
				mSurfaceIsValid = true;
			}
		} else {
			mSurfaceIsValid = true;
		}
	}
	
	private void setSurfaceOff() {
		Logger.d("setSurfaceOff");
		// Surfaces stay with the service while an app screen covers this one. Otherwise each
		// output is withdrawn, the surface marked invalid and the scale reset.
		if (isTransActivityTransision()) {
			// to transform the activity, do not remove the surface.
			Logger.i("pause() surface remove omitted.");
		} else {
			Logger.i("mSurfaceIsValid false");
			setVideoOutputPosition(false);
			setSubtitleOutputPosition(false);
			setTextsuperOutputPosition(false, true);
			setBMLOutputPosition(false, true);
			setFullsegBMLOutputPosition(false, true);
			mSurfaceIsValid = false;
			resetScale(false);
		}
		
		// if pause by sleep, application should terminate
		if (!isScreenOn_) {
			// With the screen off, the two-hour finish timer may start, subject to
			// startAppFinishTimer's conditions.
			startAppFinishTimer();
		}
		
	}
	
	/**
	 * Shared by onResume and the resume event. The two-hour timer stops first. A call in progress
	 * disables audio with flag 8; otherwise audio streaming restarts when isMute(32) is true and
	 * the screen is on. The split bar resumes, and surfaces go back in last.
	 */
	public void resume() {
		Logger.d(new Throwable(), 3, 3, "in", new Object[0]);

		// 2 hour timer termination
		twoHourTimerStop();

		if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// Mute ON
			AudioOutputManager.getInstance().enableAudio(false, 8);
		} else {
			if(AudioOutputManager.getInstance().isMute(32)
				&& BackgroundManager.getInstance().isScreenOn()){
				AudioOutputManager.getInstance().startAudioStreaming(this, false);
			}
		}
		
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (splitBar != null) {
			splitBar.resume();
		}

		setSurfaceOn();

		Logger.d("out");
	}
	
	@Override
	protected void onPause() {
		Logger.d("in");
		super.onPause();
		
		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}

		// The pending one-second surface setup is cancelled before pausing, so it cannot push
		// surfaces after the screen has left.
		if (mSurfaceSettingTimer != null) {
			mSurfaceSettingTimer.cancel();
			mSurfaceSettingTimer = null;
		}

		pause();
		// After this, SD callbacks, touch dispatch, the delayed surface setup and BML handling
		// treat the screen as not in front.
		isThisActivityOnScreen_ = false;

		if (baseLayout_ != null) {
			LTScreenControllerKeyView ctrl = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			if (ctrl != null){
				ctrl.onPause();
			}
		}

		Logger.d("out");
	}

	/**
	 * Shared by onPause and the pause event. It cancels the reservation poll, withdraws surfaces,
	 * saves the current program title with the present audio and video output settings, then
	 * clears the ten-key view and pauses split-bar content.
	 */
	private void pause() {
		if (mReservationCompWaitingTimer != null) {
			mReservationCompWaitingTimer.cancel();
			mReservationCompWaitingTimer = null;
		}

		setSurfaceOff();
		LTCurrentProgramManager.getInstance().saveCurrentProgramInfoTitle(getAudioOutputSetting(),getVideoOutputSetting());      //save current program info
		
		if (baseLayout_ == null) {
			// In the exceptional cases, the layout is not constructed.
			Logger.w("baseLayout_ is null.");
			return;
		}

		clearTenKeyView();
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (splitBar != null) {
			splitBar.pause();
		}		
	}
	
	@Override
	protected void onStop() {
		
		Logger.v("in");
		super.onStop();
		
		// While the play activity is taking over, onStop changes nothing.
		if (mWillChangeToPlayActivity) {
			Logger.d("out: mWillChangeToPlayActivity");
			return;
		}
		// The view-off notice goes out before the layout checks, so it is sent even when the
		// layout is missing.
		sendMmpViewChanged(false);
		if (baseLayout_ == null) {
			// In the exceptional cases, the layout is not constructed.
			Logger.w("onStop baseLayout is null.");
			return;
		}
		
		// If open document file via slide bar, do not control.
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if ((splitBar != null) && splitBar.isOpenFileChoose()) {
			splitBar.clearOpenFileChoose();
		}
		
		// If during activity restart, return
		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}
		// stop moves the app to background processing only during an application transition.
		stop();
		
		// remove surface
		if ((mSurfaceIsValid == false) || (isTransActivityTransision() == true)) {
			// to transform the activity, do not remove the surface.
			Logger.i("Stop() surface remove omitted.");
		} else {
			Logger.i("mSurfaceIsValid false");
			// Withdraws surfaces only when they are still valid and no app screen is on top; this
			// is the same withdrawal that setSurfaceOff does.
			mSurfaceIsValid = false;
			setVideoOutputPosition(false);
			setSubtitleOutputPosition(false);
			setTextsuperOutputPosition(false, true);
			setBMLOutputPosition(false, true);
			setFullsegBMLOutputPosition(false, true);
			resetScale(false);
		}
		
		Logger.v("out");
	}
	
	public void stop() {
		// Background execution starts only when isApplicationTransision reports that the app is
		// being left.
		if (AppUtility.isApplicationTransision(this)) {
			BackgroundManager.getInstance().backgroundExecute();
		}
	}

	public void notifyAllAcitivityStopped() {
		// Records the home transition. Home handling runs once per resume: mIsReqHomeMsg, armed in
		// onResume, is taken here and mIsHomeMsg blocks repeats. A ringing phone skips it, and the
		// finish timer check runs in every case.
		isShowHome_ = true;

		if (!isPhoneRinging && mIsHomeMsg == false && mIsReqHomeMsg == true) {
			mIsHomeMsg = true;
			mIsReqHomeMsg = false;
			if( BackgroundManager.getInstance().isBackground() )
			{
				CustomUtility.screenHomeButton(this);
			}
		}

		startAppFinishTimer();
	}

	@Override
	protected void onDestroy() {
		Logger.d("in");

		// Teardown runs inside try, so super.onDestroy, view cleanup and the view-off notice in
		// finally still run if a step throws. The select hook and the preview surface are released
		// before the receivers and the worker loop shut down.
		try {
			TunerServiceMessage.removeOnBeforeSelectChannel(mISelectChannel);
			TunerServiceMessage.sendUnsetPreview(this, 3);

			if(mReceiver != null){
				unregisterReceiver(mReceiver);
			}

			if( mHomeReceiver != null )
			{
				unregisterReceiver( mHomeReceiver );
			}

			try {
				if (anotherTunerServiceManager != null) {
					anotherTunerServiceManager.sendUnregisterNotifyMessageReceiver();

					// quitLoop ends Looper.loop on the worker thread. Its task can then finish, so
					// the executor can end within the one-second wait.
					anotherTunerServiceManager.quitLoop();
				}
			}catch(Exception e) {
				Logger.d("anotherTunerServiceManager e = " + e);
			}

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

			EventAggregator.getEvent(new ScreenActivityResumeEvent[0]).unsubscribe(mResumeEventHandler);
			EventAggregator.getEvent(new ScreenActivityPauseEvent[0]).unsubscribe(mPauseEventHandler);
			EventAggregator.getEvent(new ScreenActivityStopEvent[0]).unsubscribe(mStopEventHandler);
			EventAggregator.getEvent(new BluetoothStateChangeEvent[0]).unsubscribe(mBluetoothStateChangeHandler);

			EventAggregator.getEvent(new ReservationSelectChannelEvent[0]).unsubscribe(mReservationSelectChannelEventHandler);
			EventAggregator.getEvent(new PreReservationCompEvent[0]).unsubscribe(mPreReservationCompEventHandler);

			if( mShowAreaMismatchDialogTimer != null )
			{
				mShowAreaMismatchDialogTimer.cancel();
				mShowAreaMismatchDialogTimer = null;
			}

			if ( offTimer != null) {
				offTimer.cancelOffTimer();
			}

			cancelHideTimer();

			twoHourTimerStop();

			// onNewIntent set this. The activity starts itself again with its own intent at the
			// top of a new task.
			if( mIsWatchIntentReceived ) {
				mIsWatchIntentReceived = false;

				Context appContext = getApplicationContext();
				Intent intent = getIntent();
				intent.setClass(appContext, ClassResolver.getType(new LTScreenActivity[0]));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			SdStatusManager.getInstance(getApplicationContext()).removeSdStateChangeCallBack(mSdStateChange);

			if( mVolumeMusicObserver != null )
			{
				mVolumeMusicObserver.unRegisterContentObserver();
				mVolumeMusicObserver = null;
			}
		} finally {
			super.onDestroy();

			// Views are cleaned after super.onDestroy, inside finally.
			cleanupView(findViewById(R.id.baselayout));
			sendMmpViewChanged(false);
		}

		Logger.d("out");
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Cancel a running channel search when the user leaves the screen
		if (State.getState() == State.SEARCHING ||
				State.getState() == State.SEARCHING_RECEIVE) {

			// A running channel search is cancelled when the user leaves. Without the controller
			// root layout the method returns before super.onUserLeaveHint.
			if (screenControllRootLayout_ == null) {
				Logger.w("screenControllRootLayout_ is null.");
				return;
			}
			
			LTScreenControllerKeyView scView =
					(LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
			scView.cancelChannelSearch();
		}
		
		super.onUserLeaveHint();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation handling runs first and the split bar is laid out again before super. The
		// change time is stamped after super.
		ScreenOrientationManager.getInstance().onConfigurationChanged(this, newConfig);

		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if( slidBar != null ) {
			slidBar.changeLayoutOnConfigurationChanged();
		}

		super.onConfigurationChanged(newConfig);

		ScreenOrientationManager.getInstance().setToNowChangeOrientationTime();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if( hasFocus ) {

			// Regaining focus restores the layout flag that onPrepareOptionsMenu may have cleared.
			CustomUtility.restoreNoLimitFlag(this);
		}

		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		LTScreenControllerKeyView scView = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
		scView.updateVolumeValueFocusChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void cancelHideTimer() {
		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		View view = baseLayout_.findViewById(R.id.screen_controller);
		if (view == null) {
			Logger.v("view == null");
			return;
		} else if ( !(view instanceof LTScreenControllerKeyView) ) {
			Logger.v("!(view instanceof LTScreenControllerKeyView)");
			return;
		}
		
		((LTScreenControllerKeyView)view).cancelHideTimer();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isRecording = State.isRecording();

		// For a menu the user opens, the controller's hide timer is cancelled and the volume OSD
		// hidden; a rebuild from updateRecordState skips both.
		if (Param.isSupportedImmersiveMode() && !mOptionsMenuInvalidated) {
			mIsControllerHideTimerCanceled = true;
			cancelHideTimer();
		}

		if (!mOptionsMenuInvalidated) {
			hideOsdVolumeControl();
		}

		// TV link, record list and channel setting are disabled while recording.
		MenuItem tvlinkItem = menu.findItem(R.id.dtv_tvlink_item);
		if (tvlinkItem != null) {
			tvlinkItem.setEnabled(!isRecording);
		}

		MenuItem recordItem = menu.findItem(R.id.dtv_record_list_item);
		if (recordItem != null) {
			recordItem.setEnabled(!isRecording);
		}

		MenuItem segmentItem = menu.findItem(R.id.dtv_channel_setting_item);
		if (segmentItem != null) {
			segmentItem.setEnabled(!isRecording);
		}

		// Segment switching items
		MenuItem fullsegItem = menu.findItem(R.id.segment_change_fullseg_item);
		MenuItem oneSegItem = menu.findItem(R.id.segment_change_oneseg_item);
		MenuItem segmentChangeItem = menu.findItem(R.id.segment_change_item);
		// The separate full-seg and one-seg entries are hidden in both branches. The combined
		// entry shows only when the full-seg item is checked and the segment setting is below 2,
		// and is then enabled when not recording.
		if (fullsegItem != null && oneSegItem != null && segmentChangeItem != null) {
			if (fullsegItem.isChecked()) {
				fullsegItem.setVisible(false);
				oneSegItem.setVisible(false);

				if ( LTSharedPreferences.getInstance().getSegmentTypeSetting(this) >= 2 ) {
					segmentChangeItem.setVisible(false);
				} else {
					segmentChangeItem.setVisible(true);
					segmentChangeItem.setEnabled(!isRecording);
				}
			} else {
				fullsegItem.setVisible(false);
				oneSegItem.setVisible(false);
				segmentChangeItem.setVisible(false);
			}
		}

		MenuItem menuItemAntennaIntensityDebugMode = menu.findItem(R.id.antenna_debug_mode_item);
		if( menuItemAntennaIntensityDebugMode != null ) {
			// Visible only in antenna-intensity debug mode.
			menuItemAntennaIntensityDebugMode.setVisible( mAntennaIntensityDebugMode != 0 );
		}

		// With recording disabled, the record list and reservation list items are hidden.
		if ( !AppGeneralSetting.getInstance().getEnableRecording() ) {
			if (recordItem != null) {
				recordItem.setVisible(false);
			}

			MenuItem reserve = menu.findItem(R.id.dtv_reserve_list_item);
			if (reserve != null) {
				reserve.setVisible(false);
			}
		}

		ScreenOrientationManager.getInstance().updateMenue(menu);

		// The first prepare leaves the layout flag alone. Later user-opened menus clear it;
		// onOptionsMenuClosed and regaining focus restore it.
		if( mIsFirstOnPrepareOptionsMenu == true ) {
			mIsFirstOnPrepareOptionsMenu = false;
		} else if( mOptionsMenuInvalidated == false ) {
			CustomUtility.clearlayoutNoLimitFlag(this);
		}

		mOptionsMenuInvalidated = false;

		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		CustomUtility.restoreNoLimitFlag(this);
		
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void changeLayout( boolean isLandscape ) {
		super.changeLayout(isLandscape);

		// In landscape the channel list item hides during RECORDING. The mini TV item exists only
		// when the menu has more than one item, hence the size checks.
		if(Param.isLandscape(this)){
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				MenuItem item = actionBarMenu_.findItem(R.id.dtv_channel_list_item);
				item.setVisible(State.getState() != State.RECORDING);
			}
		}

		if( actionBarMenu_ != null && actionBarMenu_.size() > 1 ) {
			if( AppGeneralSetting.getInstance().getEnableStartMiniTV() ) {
				MenuItem itemMiniTV = actionBarMenu_.findItem(R.id.dtv_minitv_item);
				itemMiniTV.setVisible(State.isRecording() == false);
			}
		}

		// The debug layout is pinned to its current width in landscape and set to full width in
		// portrait.
		View view = baseLayout_.findViewById(R.id.debug_linearlayout);
		if( view != null ) {
			if( Param.isLandscape( this ) ) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = view.getWidth();
				view.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(params);
			}
		}

	}

	public void updateRecordState(boolean isRecording) {
		Logger.v("updateRecordState :" + isRecording);

		// The flag is set before invalidating, so onPrepareOptionsMenu treats the rebuild as
		// coming from code.
		mOptionsMenuInvalidated = true;
		invalidateOptionsMenu();

		if(Param.isLandscape(this)){
			if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
				actionBarMenu_.findItem(R.id.dtv_channel_list_item).setVisible(isRecording == false);
			}
		}

		if (actionBarMenu_ != null && actionBarMenu_.size() > 1){
			if ( AppGeneralSetting.getInstance().getEnableStartMiniTV() ) {
				actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(isRecording == false);
			}
		}
	}

	public void updateFullsegBmlIcon() {

		// With full-seg BML disabled nothing changes. Otherwise the BML item is hidden on one-seg,
		// and the control item shows only in landscape on full-seg.
		if (!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
			return;
		}

		if (actionBarMenu_ != null) {

			MenuItem itemFullBml = actionBarMenu_.findItem(R.id.dtv_fullbml_item);
			if (itemFullBml != null) {
				if (State.getSegmentState() == State.ONESEG) {
					itemFullBml.setVisible(false);	// no full-seg BML on 1seg
				} else {
					itemFullBml.setVisible(true);
				}
			}

			MenuItem itemFullBmlControl = actionBarMenu_.findItem(R.id.dtv_fullbml_control_item);
			if (itemFullBmlControl != null) {
				if(Param.isLandscape(this)) {
					if (State.getSegmentState() == State.ONESEG) {
						itemFullBmlControl.setVisible(false);	// no full-seg BML on 1seg
					} else {
						itemFullBmlControl.setVisible(true);
					}
				} else {
					itemFullBmlControl.setVisible(false);
				}
			}
		}
	}
	
	@Override
	public void selectChannel(String selectableITuner, String channelNo) {
		// After the base selection, the channel list is refreshed and the stored program info
		// cleared, unless the layout is missing.
		super.selectChannel(selectableITuner, channelNo);
		
		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		updateChannelListInfo();
		LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
	}
	
	@Override
	public void selectChannel(String serviceId) {
		super.selectChannel(serviceId);
		
		if (baseLayout_ == null) {
			Logger.w("baseLayout_ is null.");
			return;
		}
		
		updateChannelListInfo();
		LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
	}

	private void selectChannel(PreReservationReqInfo mPreReservationReqInfo) {
		// Uses the reservation-boot flag from onCreate once, then clears it.
		selectChannel( mPreReservationReqInfo, true, mIsReservationBoot );
		mIsReservationBoot = false;
	}
	
	public void setPhyChSelectingServiceId(int serviceId){
		mPhyChSelectingServiceId = serviceId;
	}

    /**
     * Tunes the channel described by a reservation or watch request. Blank or physical-pattern ids
     * and area broadcasts take the physical-number path; other ids take the channel-id path. An
     * area mismatch can move the selection into a dialog's positive action, and then the method
     * returns early.
     */
    public void selectChannel(PreReservationReqInfo info, final boolean isDialogWait, final boolean isReservation) {
        Logger.v("start");
        // A null request is rejected with an explicit NullPointerException.
        if (info == null) {
            Logger.v("info == null");
            throw new NullPointerException("PreReservationReqInfo Object is null.");
        }
        boolean isAreaBroadcasting = info.isAreaBroadcasting();
        int signalFormat = info.getAreaBroadcastingSignalFormat();

        String channelId = info.getChannelId();
        String changeChannelId = info.getChannelIdSub();
        // Reads as (segment is one-seg) == (main id is one-seg). For example, State full-seg with
        // a full-seg main id gives false == false, so the main id is kept; with a one-seg main id,
        // the two ids swap.
        if (State.getSegmentState() == State.ONESEG == LTStationChannelManager.isChannelIdForOneseg(channelId)) {
            channelId = info.getChannelId();
            changeChannelId = info.getChannelIdSub();
        } else {
            channelId = info.getChannelIdSub();
            changeChannelId = info.getChannelId();
        }
        final int changeServiceId = info.getServiceId();
        final int changeChannelNo = info.getChannelNumber();
        // Physical-number path. It also takes area broadcasts even when a channel id is given.
        if (StringUtility.isNullOrWhiteSpace(channelId) || PhysicalChannel.isMatch(channelId) || isAreaBroadcasting) {
            if (PhysicalChannel.isValid(changeChannelNo)) {
                Logger.v("PhysicalChannel.isValid(channelNo)");
                LTStationChannelManager.getInstance().setCurrentStationData(changeChannelNo);

                // Tuner mode is one-seg for one-seg-only channels or signal format 2. Area
                // broadcasts with format 2 or 3 also move the segment to one-seg before the
                // physical tune.
                final boolean isOnesegTunerMode = (TunerServiceMessage.isOnesegOnlyChannel(channelId)
                        || (signalFormat == 2)) ? true : false;
                final boolean isSwitchOneseg = (isAreaBroadcasting && ((signalFormat == 2) || (signalFormat == 3))) ? true : false;

                final LTScreenControllerKeyView scrnCtrlKeyView = this.getLTScreenControllerKeyView();
                if (scrnCtrlKeyView == null) {
                    Logger.w("scrnCtrlKeyView is null.");
                    return;
                }
                // The controller shows the physical number being tuned.
                scrnCtrlKeyView.setSearchingNumber(changeChannelNo);

                // When the current station does not suit the service id,
                // showAreaMismatchDialogWait receives the selection. It runs either at once or
                // after the user confirms, depending on isDialogWait and the device check.
                if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationDataByServiceId(changeServiceId)) {
                    Logger.v("not isAppropriateCurrentStationDataByServiceId");
                    final String chooseChannelId = channelId;
                    final String chooseSubChannelId = changeChannelId;
                    this.showAreaMismatchDialogWait(new Runnable() {
                        public void run() {
                            Logger.v("in");
                            // Integer.MIN_VALUE maps to 0. Other values are narrowed to short,
                            // keeping the low 16 bits, so 0x10181 becomes 0x0181.
                            short targetServiceID = changeServiceId == Integer.MIN_VALUE ? 0 : (short) changeServiceId;
                            setSegmentStateToServiceId(targetServiceID);
                            // With a sub id, the switch goes through that id. Otherwise a
                            // physical-number tune is sent, moving to one-seg first for a one-seg
                            // area broadcast.
                            if (chooseSubChannelId != null) {
                                setSegmentStateToChannelIdWithOnlyOneSideSegment(chooseSubChannelId);
                                selectChannel(chooseSubChannelId);
                            } else {
                                if (isSwitchOneseg) {
                                    setSegmentStateToXXXWithOnlyOneSideSegment(true);
                                }
                                TunerServiceMessage.sendSelectChannelWithPhyChNum(LTScreenActivity.this, changeChannelNo, targetServiceID, State.getSegmentState(), isOnesegTunerMode);
                                updateChannelListInfo();
                            }
                            // Clears current station data before setChannel stores the ids and
                            // makes the last channel current.
                            LTStationChannelManager.getInstance().clearCurrentStationData();
                            setChannel(chooseChannelId, chooseSubChannelId, changeServiceId, changeChannelNo);
                            LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
                            if (isReservation) {
                                mPhyChSelectingServiceId = info.getServiceId();
                                mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                            }
                            Logger.v("out");
                        }
                    }, isDialogWait);
                    Logger.v("showAreaMismatchDialogWait");
                    return;
                } else {
                    Logger.v("isAppropriateCurrentStationDataByServiceId");
                    short choiceServiceId = changeServiceId == Integer.MIN_VALUE ? 0 : (short) changeServiceId;
                    setSegmentStateToServiceId(choiceServiceId);
                    // Area broadcasts ignore the sub id and use the physical-number tune.
                    if (changeChannelId != null && !isAreaBroadcasting) {
                        setSegmentStateToChannelIdWithOnlyOneSideSegment(changeChannelId);
                        selectChannel(changeChannelId);
                    } else {
                        if (isSwitchOneseg) {
                            setSegmentStateToXXXWithOnlyOneSideSegment(true);
                        }
                        TunerServiceMessage.sendSelectChannelWithPhyChNum(this, changeChannelNo, choiceServiceId, State.getSegmentState(), isOnesegTunerMode);
                        updateChannelListInfo();
                    }
                    LTStationChannelManager.getInstance().clearCurrentStationData();
                    setChannel(channelId, changeChannelId, changeServiceId, changeChannelNo);
                    if (isReservation) {
                        mPhyChSelectingServiceId = info.getServiceId();
                        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                    }
                }
            } else {
                // No valid physical number: fall back to the current channel, then the last
                // channel id, then a fresh load of channel data.
                Logger.v("use last channel");
                final LTChannelData data = LTStationChannelManager.getInstance().getCurrentChannelData();

                // isOneseg defaults to true without data, but it is read only when data exists.
                final boolean isOneseg = (data == null) ? true : data.isOneSeg();
                Logger.v("isOneSeg=" + isOneseg);
                if (data != null) {
                    Logger.v("segment: " + (State.getSegmentState() == State.ONESEG ? "oneseg" : "fullseg") + " -> " + (isOneseg ? "oneseg" : "fullseg"));
                    // Same segment: select by id with the stored sub id, and remember its service
                    // id as the last selected one.
                    if (State.getSegmentState() == State.ONESEG == isOneseg) {
                        Logger.v("segment not change");
                        selectChannel(data.getChannelId(), LTStationChannelManager.getInstance().getSubChannelId());
                        mPhyChSelectingServiceId = data.getServiceID();
                        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                    } else {
                        Logger.v("segment change");
                        final LTStationChannelData currentStation = LTStationChannelManager.getInstance().getCurrentStationData();
                        if (currentStation != null) {
                            Logger.v("currentStation != null");
                            // Station slots are split by segment: slot 24 holds the first one-seg
                            // service and slot 0 the first full-seg one, the same ranges
                            // selectService loops over. State's segment picks the slot.
                            final LTChannelData chData = (State.getSegmentState() == State.ONESEG ? currentStation.getData(24) : currentStation.getData(0));
                            if (chData != null) {
                                Logger.v("ChannelData != null");
                                selectChannel(chData.getChannelId());
                            } else {
                                Logger.v("ChannelData == null");
                                // When the station has no channel on that segment, the next
                                // station is taken and its current channel selected.
                                LTStationChannelManager.getInstance().getNextStationData();
                                selectChannel(LTStationChannelManager.getInstance().getCurrentChannelData().getChannelId());
                            }
                        } else {
                            Logger.v("currentStation == null");
                            selectChannel(data.getChannelId());
                        }
                    }
                } else if (LTStationChannelManager.getInstance().getLastChannelId() != null) {
                    Logger.v("LTStationChannelManager.getInstance().getLastChannelId() != null");
                    String region = null;
                    String channel = null;

                    // region is the temporary id of the current segment, and channel is the other
                    // segment's temporary id.
                    if (State.getSegmentState() == State.FULLSEG) {
                        region = LTStationChannelManager.getInstance().getTempFullsegChannelId();
                        channel = LTStationChannelManager.getInstance().getTempOnesegChannelId();
                    } else {
                        region = LTStationChannelManager.getInstance().getTempOnesegChannelId();
                        channel = LTStationChannelManager.getInstance().getTempFullsegChannelId();
                    }

                    // A temporary id without a transport stream id is tuned by the physical number
                    // parsed from it, passing 1 for one-seg and 0 for full-seg. A non-numeric
                    // number clears the temporary ids and reloads channel data.
                    if ((LTStationChannelManager.getTsIdFromChannelId(region) <= 0) && (region != null)) {
                        String chNumString = LTStationChannelManager.getChannelNumberFromChannelId(region);
                        if (StringUtility.isNumeric(chNumString)) {
                            TunerServiceMessage.sendSelectChannelWithPhyChNum(this, Integer.parseInt(chNumString),
                                    ((State.getSegmentState() == State.ONESEG) ? 1 : 0), false);
                            State.setState(State.SELECTING);
                            updateChannelListInfo();
                        } else {
                            LTStationChannelManager.getInstance().clearTempChannelId();
                            initChannelData();
                        }
                    } else {
                        // Otherwise both ids are selected directly, and the service id comes from
                        // the current segment's id.
                        selectChannel(region, channel);
                        mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(region);
                        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
                    }
                } else {
                    Logger.v("data: " + data + ", LastChannelId: " + LTStationChannelManager.getInstance().getLastChannelId());
                    initChannelData();
                }
            }
        } else {
            Logger.v("StringUtility.isNullOrWhiteSpace(channelId) == false && PhysicalChannel.isMatch(channelId) == false");
            // Channel-id path. For a reservation, the service id is taken from the id before any
            // dialog.
            if (isReservation) {
                mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
                mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
            }
            // A transport stream id that does not suit the current station is handed to the
            // area-mismatch dialog.
            if (!LTStationChannelManager.getInstance().isAppropriateCurrentStationDataByTsId(channelId)) {
                Logger.v("not isAppropriateCurrentStationDataByTsId");
                final String chooseChannelId = channelId;
                final String chooseSubChannelId = changeChannelId;
                this.showAreaMismatchDialogWait(new Runnable() {
                    public void run() {
                        Logger.v("in");
                        // Without a sub id, the segment follows the id's own segment; with one,
                        // the service-id bit rule in setSegmentStateToServiceId decides.
                        int targetServiceId = LTStationChannelManager.getServiceIdFromChannelId(chooseChannelId);
                        if (chooseSubChannelId == null) {
                            setSegmentStateToChannelIdWithOnlyOneSideSegment(chooseChannelId);
                        } else {
                            setSegmentStateToServiceId(targetServiceId);
                        }
                        selectChannel(chooseChannelId, chooseSubChannelId);
                        LTStationChannelManager.getInstance().clearCurrentStationData();
                        setChannel(chooseChannelId, chooseSubChannelId, changeServiceId, changeChannelNo);
                        LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
                        Logger.v("out");
                    }
                }, isDialogWait);
                Logger.v("showAreaMismatchDialogWait");
                return;
            }
            Logger.v("isAppropriateCurrentStationDataByTsId");
            int channelServiceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
            if (changeChannelId == null) {
                setSegmentStateToChannelIdWithOnlyOneSideSegment(channelId);
            } else {
                setSegmentStateToServiceId(channelServiceId);
            }
            selectChannel(channelId, changeChannelId);
            // This branch clears station data after selecting, then continues to the common
            // setChannel below.
            LTStationChannelManager.getInstance().clearCurrentStationData();
            Logger.v("isAppropriateCurrentStationDataByTsId");
        }

        // Common end for the paths that did not return early: it stores the channel and clears
        // program info.
        setChannel(channelId, changeChannelId, changeServiceId, changeChannelNo);
        LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();
        Logger.v("end");
    }

    /**
     * Moves the segment to the side of the given service id, as decided by isServiceIdForOneseg.
     */
    private void setSegmentStateToServiceIdWithOnlyOneSideSegment(short serviceId) {
        Logger.i("setSegmentStateToServiceIdWithOnlyOneSideSegment : ServiceID = " + serviceId);
        setSegmentStateToXXXWithOnlyOneSideSegment(LTStationChannelManager.isServiceIdForOneseg(serviceId));
    }

    private void setSegmentStateToChannelIdWithOnlyOneSideSegment(String channelId) {
        // A null id leaves the segment as it is.
        if (channelId == null) {
            return;
        }
        Logger.i("setSegmentStateToChannelIdWithOnlyOneSideSegment : ChannelID = " + channelId);
        setSegmentStateToXXXWithOnlyOneSideSegment(LTStationChannelManager.isChannelIdForOneseg(channelId));
    }

    private void setSegmentStateToXXXWithOnlyOneSideSegment(boolean isOnesegChannel) {
        Logger.i("setSegmentStateToXXXWithOnlyOneSideSegment : isOneseg = " + isOnesegChannel);
        // Nothing happens when already on the requested side. Setting 0 changes segment and sends
        // 0. Setting 1 changes only when recording and viewing segments are linked, and sends 1.
        // Other settings keep the segment.
        if ((State.getSegmentState() == State.ONESEG) == isOnesegChannel) {
            return;
        }
        if (LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 0) {
            doSetSegmentWithOnlyOneSideSegment(isOnesegChannel, 0);
        } else if ((LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 1)
                && (CustomUtility.areRecordingAndViewingSegmentLinked())) {
            doSetSegmentWithOnlyOneSideSegment(isOnesegChannel, 1);
        }
    }

    private void doSetSegmentWithOnlyOneSideSegment(boolean isOnesegChannel, int newSegmentTypeSetting) {
        Logger.i("doSetSegmentWithOnlyOneSideSegment : isOneseg = " + isOnesegChannel + ": newSegment = " + newSegmentTypeSetting);
        SegmentState segSt;
        // Sets State, both AutoSegmentState values and the service together, with sub decoding
        // off, so the three agree.
        if (isOnesegChannel) {
            segSt = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
            State.setSegmentState(State.ONESEG);
        } else {
            segSt = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
            State.setSegmentState(State.FULLSEG);
        }
        AutoSegmentState.setSegmentState(segSt.getValue());
        AutoSegmentState.setSegmentStateNative(segSt.getValue());
        TunerServiceMessage.sendSetSegmentChange(this, segSt, newSegmentTypeSetting);
    }

    private void setSegmentStateToServiceId(int serviceId) {
        // Skipped when sub-channel services can be selected.
        if (CustomUtility.canSubChannelServiceBeSelected()) {
            return;
        }
        // Example: service id 0x0181 has low bits 1, so the first test passes, and (0x0181 &
        // 0x0180) >> 7 is 3, which moves a full-seg State to one-seg. 0x0008 fails the first test
        // and changes nothing; a segment of 1 or 2 also changes nothing.
        if ((Integer.decode("0x0007").intValue() & serviceId) != 0) {
            // bits 7-8 of the service ID: 3 switches to oneseg, 0 switches to fullseg
            int segment = (serviceId & Integer.decode("0x0180").intValue()) >> 7;
            if (((segment == 3) && (State.getSegmentState() == State.FULLSEG))
             || ((segment == 0) && (State.getSegmentState() == State.ONESEG))) {
                // A switch forces the segment setting to auto and uses the states with sub
                // decoding on, then refreshes the controller's segment display.
                State.setSegmentTypeSetting(this, BaseSharedPreferences.SEGMENT_TYPE_AUTO);
                SegmentState segSt;
                if (segment == 3) {
                    segSt = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON;
                    State.setSegmentState(State.ONESEG);
                } else {
                    segSt = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON;
                    State.setSegmentState(State.FULLSEG);
                }
                AutoSegmentState.setSegmentState(segSt.getValue());
                AutoSegmentState.setSegmentStateNative(segSt.getValue());
                TunerServiceMessage.sendSetSegmentChange(this, segSt, 0);
                if (baseLayout_ != null) {
                    CustomUtility.updateSegmentType((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller));
                }
            }
        }
    }

    private void setChannel(String channelId, String subChannelId, int serviceId, int chNum) {
        // Stores the channel in the launch intent and in preferences, then reloads the last list
        // index and channel id and makes that id current. A null id returns at once. An empty id
        // still goes into the intent but not into preferences. The sub id goes into the intent
        // even when null.
        Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

        if (channelId == null) {
            Logger.v("out: channelId == null");
            return;
        }

        IntentHelper.setChannelIdForWatch(getIntent(), channelId);
        IntentHelper.setSubChannelIdForWatch(getIntent(), subChannelId);
        IntentHelper.setServiceIdForWatch(getIntent(), serviceId);
        IntentHelper.setChannelNumberForWatch(getIntent(), chNum);
        if (!StringUtility.isNullOrWhiteSpace(channelId)) {
            LTSharedPreferences.getInstance().setCurrentChannelId(getApplicationContext(), channelId);
        }
        if (!StringUtility.isNullOrWhiteSpace(subChannelId)) {
            LTSharedPreferences.getInstance().setCurrentSubChannelId(getApplicationContext(), subChannelId);
        }
        LTStationChannelManager.getInstance().loadLastListIndex();
        LTStationChannelManager.getInstance().loadLastChannelId();
        String chId = LTStationChannelManager.getInstance().getLastChannelId();
        LTStationChannelManager.getInstance().setCurrentStationData(chId);

        Logger.v("out");
    }

    private void setChannel(String channelId, int serviceId, int chNum) {
        // Same as the four-argument form, without a sub id.
        Logger.v("in: location=" + MethodHelper.getLocation(new Throwable().getStackTrace()[1]));

        if (channelId == null) {
            Logger.v("out: channelId == null");
            return;
        }

        IntentHelper.setChannelIdForWatch(getIntent(), channelId);
        IntentHelper.setServiceIdForWatch(getIntent(), serviceId);
        IntentHelper.setChannelNumberForWatch(getIntent(), chNum);
        if (!StringUtility.isNullOrWhiteSpace(channelId)) {
            LTSharedPreferences.getInstance().setCurrentChannelId(getApplicationContext(), channelId);
        }
        LTStationChannelManager.getInstance().loadLastListIndex();
        LTStationChannelManager.getInstance().loadLastChannelId();
        String chId = LTStationChannelManager.getInstance().getLastChannelId();
        LTStationChannelManager.getInstance().setCurrentStationData(chId);

        Logger.v("out");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final CharSequence str = item.getTitle();
        if (str != null) {
            Logger.d("select " + str.toString());
        }

        // Each handled item returns true, including items that end early at a guard.
        switch (item.getItemId()) {
        case R.id.antenna_debug_mode_item: // アンテナ調査モード
            changeDebugViewVisible();
            break;

        case R.id.dtv_minitv_item:
            // Mini TV: the current channel is saved, the service told to prepare to finish,
            // waitSurfaceSetNULL called, and the finish event published.
            if (CustomUtility.isStartMiniTV()) {
                LTStationChannelManager.getInstance().saveCurrentChannelId();
                // サービスに終了準備を伝える
                TunerServiceMessage.sendPrepareToFinish(this);
                Logger.i("start miniTV");
                waitSurfaceSetNULL();
                final ActivityFinishEvent e = EventAggregator.getEvent(new ActivityFinishEvent[0]);
                e.publish();
            }
            break;

        case R.id.dtv_epg_item: // 番組表
            CustomUtility.showEPG(this);
            break;

        case R.id.dtv_channel_list_item: // チャンネルリスト
        case R.id.dtv_channel_list_sr_item: // チャンネルリスト
            // An existing fragment tagged StationTV blocks a second channel list; the other
            // dialogs here reuse the same tag.
            if (getFragmentManager().findFragmentByTag("StationTV") != null) {
                Logger.v("onItemClick() fragment found.");
            } else {
                channelListDialog_ = new ChannelListDialog();
                channelListDialog_.show(getFragmentManager(), "StationTV");
            }
            break;

        case R.id.dtv_channel_setting_item: // チャンネル設定
        {
            // Channel settings are refused with a toast while recording.
            if (State.isRecording()) { // 録画中
                Toaster.showShort(this, R.string.toast_error_keep_recording_cannot_use);
            } else {
                channelSettingDialog_ = new ChannelSettingDialog();
                channelSettingDialog_.show(getFragmentManager(), "StationTV");
            }
        }
        break;

        case R.id.dtv_select_audio_item: // 音声切替
            final AudioCaptionDialog dialog = new AudioCaptionDialog();
            dialog.show(getFragmentManager(), "StationTV");
            break;

        case R.id.dtv_record_list_item: // 録画番組リスト(SDカード内部)
        {
            startSdContentListActivity();
        }
        break;

        case R.id.dtv_tvlink_item: // TVリンク
        {
            // Surfaces go back to the service and landscape full screen is cancelled before
            // leaving for TV link.
            setSurfaceNullToTunerService();
            cancelLandscapeFullscreen(Param.isLandscape(this)); // 全画面を解除する
            waitChangeScreen(new Intent(this, LTTvLinkListActivity.class));
            BaseWebViewClient.getInstance().enableReloadUrl(true);
        }
        break;

        case R.id.dtv_setting_item: // 設定
        {
            cancelLandscapeFullscreen(Param.isLandscape(this)); // 全画面を解除する
            final Intent i = new Intent(this, SettingActivity.class);
            i.putExtra("pre_screen", 0);
            Logger.v("State :" + State.getState());
            // Request code 500 returns the settings result to onActivityResult.
            startActivityForResult(i, 500);
            BaseWebViewClient.getInstance().enableReloadUrl(true);
        }
        break;

        case R.id.dtv_reserve_list_item: // 予約リスト
        {
            startActivity(new Intent(this, LTReservationListActivity.class));
            BaseWebViewClient.getInstance().enableReloadUrl(true);
        }
        break;

        case R.id.dtv_app_close_item:
            // The recording states try the confirmation dialog first. When
            // showConfirmStopRecordDialog returns false, control falls through to finish(true).
            switch (State.getState()) {
            case State.RECORDING:
            case State.STARTING_RECORD:
            case State.STOPPING_RECORD:
                if (showConfirmStopRecordDialog()) { // 録画中のダイアログ
                    return true;
                }
            default:
                finish(true);
            }
            break;

        case R.id.segment_change_item: // セグメント切替
        {
            final LTScreenControllerKeyView view = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
            view.showSegmentChangeDialog();
        }
        break;

        case R.id.segment_change_fullseg_item: // フルセグに切替
        {
            // A station with no full-seg service in slot 0 gets a toast. With no station at all,
            // the change is still attempted.
            final LTStationChannelData station = LTStationChannelManager.getInstance().getCurrentStationData();
            final LTChannelData channel = station != null ? station.getData(0) : null;
            if ((station != null) && (channel == null)) {
                Toaster.showShort(this, getResources().getString(R.string.toast_error_not_service_full));
                return true;
            }
            changeSegment();
        }
        break;

        case R.id.segment_change_oneseg_item: // ワンセグに切替
        {
            // Same check for one-seg, using slot 24.
            final LTStationChannelData station = LTStationChannelManager.getInstance().getCurrentStationData();
            final LTChannelData channel = station != null ? station.getData(24) : null;
            if ((station != null) && (channel == null)) {
                Toaster.showShort(this, getResources().getString(R.string.toast_error_not_service_one));
                return true;
            }
            changeSegment();
        }
        break;

        case R.id.dtv_fullbml_item:
        {
            ScreenControllerKeyView.longTapGestureDataKey(this);
        }
        break;

        case R.id.dtv_fullbml_control_item:
        {
            final LTScreenControllerKeyView view = (LTScreenControllerKeyView) findViewById(R.id.screen_controller);
            if (view == null) {
                break;
            }

            // The gesture guide may be offered on the first tap; its action shows the navigation
            // and opens the guide activity.
            CustomUtility.showGestureGuideDialogAtFirstTap(this, new Runnable() {
                @Override
                public void run() {
                    showNavi();
                    startActivity(new Intent(LTScreenActivity.this, LTGestureGuideActivity.class));
                }
            });

            // Toggles the full-seg BML landscape control. Positions are pinned to match, the
            // full-seg rect is recomputed when missing, and the dependent views are laid out
            // again.
            isShowingFullbmlControl = !isShowingFullbmlControl;
            if (isShowingFullbmlControl) {
                view.setFullsegBmlLandscapeControlVisibility(true);
                view.updateBgImage(true);
            } else {
                view.setFullsegBmlLandscapeControlVisibility(false);
                view.updateBgImage(false);
            }

            ScaleManager.getInstance().fixPosition(this, isShowingFullbmlControl);
            if (Param.getFullsegScreenRect() == null) {
                updateFullsegScreenView();
            }
            updateFullsegBmlView();
            updateScreenRootControlLayout();
            updateFullsegCaptionView();
            updateTextsuperView();
            view.resetKeyView(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this));
        }
        break;

        default:
            // Unhandled ids go to orientation control and to help, and each checks the id itself.
            ScreenOrientationManager.getInstance().onOptionsItemSelected(this, item.getItemId()); // 画面の向きコントロール
            CustomUtility.showHelpFromMenu(this, item.getItemId()); // ヘルプ表示
            break;

        }

        return true;
    }

    /**
     * SDカードの録画一覧画面を開く
     */
    public void startSdContentListActivity() {
        startSdContentListActivity(-1);
    }

    /**
     * SDカードの録画一覧画面を開く
     *
     * @param itemIndex
     *            ListViewのindex。無ければ負数。
     */
    public void startSdContentListActivity(final int itemIndex) {
        // Surfaces go back to the service first. A negative index is passed on as -1.
        setSurfaceNullToTunerService();

        cancelLandscapeFullscreen(Param.isLandscape(this)); // 全画面を解除する
        final Intent intent = new Intent(this, LTSdContentListActivity.class);
        intent.putExtra("list_index", itemIndex >= 0 ? itemIndex : -1);
        intent.putExtra("intent_name_activity", this.getClass().getName());
        waitChangeScreen(intent);
        BaseWebViewClient.getInstance().enableReloadUrl(true);
    }

    /**
     * Returns null when the layout is missing or the view has another type, so callers can check
     * for null instead of casting.
     */
    private LTScreenControllerKeyView getLTScreenControllerKeyView() {
        if (baseLayout_ == null) {
            Logger.v("out: baseLayout_ == null");
            return null;
        }
        final View view = baseLayout_.findViewById(R.id.screen_controller);
        if (!(view instanceof LTScreenControllerKeyView)) {
            Logger.v("out: !(view instanceof LTScreenControllerKeyView)");
            return null;
        }
        return (LTScreenControllerKeyView) view;
    }

    public LTSplitBar getLTSplitBar() {
        if (baseLayout_ == null) {
            Logger.v("out: baseLayout_ == null");
            return null;
        }
        final View view = baseLayout_.findViewById(R.id.slidbar);
        if (!(view instanceof LTSplitBar)) {
            Logger.v("out: !(view instanceof LTSplitBar)");
            return null;
        }
        return (LTSplitBar) view;
    }

	@Override
	public void handleMessage(Message msg) {
		// Main dispatcher for tuner service replies, called after the base handling. Returns
		// inside the switch end the work. NOTIFY_START_RECORD and NOTIFY_START_RESERVATION_RECORD
		// break out to the shared record-start code after the switch.
		super.handleMessage(msg);

		// While the play activity takes over, only FINALIZE_PREVIEW is acted on. These returns
		// come before the try, so nothing is republished.
		if (mWillChangeToPlayActivity) {
			if (msg != null && msg.what == TunerServiceMessage.FINALIZE_PREVIEW) {
				Logger.i("handleMessage FINALIZE_PREVIEW");
				cancelWaitChangeScreen();
			}
			return;
		} else if (msg == null) {
			Logger.w("Message Object is null.");
			return;
		} else if (isFinishing()) {
			Logger.w("TunerServiceMessage will not be done: activity.isFinishing");
			return;
		}

		// The finally publishes a copy of the message to MessageReceivedOnScreenEvent subscribers
		// after any return inside the switch.
		try {
			Logger.v("handleMessage :" + msg.what);
			switch (msg.what) {

				case TunerServiceMessage.CONNECT_DEVICE: // device connected
					// Only when a connection was requested: the state goes back to STARTING_VIEW
					// and the service is asked for its state, which continues in GET_STATE.
					if (mIsConnectDevice) {
						State.setState(State.STARTING_VIEW);
						TunerServiceMessage.sendGetState(this);
						// for getting receive level setting
						CustomUtility.getAntennaSettingItem(this);

						// The SD record list is fetched when none is held yet.
						if (getRecordProgramSize() <= 0) {
							TunerServiceMessage.sendGetSdRecordContent(this);
						}
					}
					return;

				case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
					// On the first registration reply in STARTING_VIEW, surface setup may be
					// retried through SurfaceSettingActivity with request 600. mIsFirst is cleared
					// only in that state.
					if (mIsFirst) {
						if (State.getState() == State.STARTING_VIEW) {
							mIsFirst = false;
							if (CustomUtility.isRetrySurfaceSetting()) {
								Intent intent = new Intent(this, SurfaceSettingActivity.class);
								startActivityForResult(intent, 600);
							}
						}
						TunerServiceMessage.sendGetState(this);
					}
					return;

				case TunerServiceMessage.NOTIFY_DISCONNECT_DEVICE:
					// A disconnect asked for in order to finish cancels the finish timer, then
					// runs the same finish steps as the mini TV item.
					if (mIsDisconnectForFinsih) {
						if (finishTimer != null) {
							finishTimer.cancel();
							finishTimer = null;
						}
						TunerServiceMessage.sendPrepareToFinish(this);
						waitSurfaceSetNULL();
						EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
					}
					return;

				case TunerServiceMessage.GET_STATE: {
					Logger.i("LTScreenActivity#handleMessage : GET_STATE ");
					Bundle bundle = msg.getData();
					// The bundle's class loader is set so that the EnumSets and RecordingInfo can
					// be read.
					bundle.setClassLoader(getApplicationContext().getClassLoader());

					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					EnumSet assign = (EnumSet) bundle.getSerializable("EnumSetAssign");
					int connectCount = bundle.getInt("ConnectCount");
					RecordingInfo recordingInfo = (RecordingInfo) bundle.getParcelable("RecordingInfo");
					if (null != recordingInfo) {
						Logger.d(" recordingInfo storageType = " + recordingInfo.getStorageType() + " isOneseg=" + recordingInfo.isOneseg());
					}

					//when requesting attach to background, not attach to Service
					boolean isConnect = BackgroundManager.getInstance()
							.isConnectDevice(states, assign, connectCount);
					// Not connected yet: a connect is sent unless the screen is disconnecting to
					// finish, and the method returns.
					if (!isConnect) {
						if (!mIsDisconnectForFinsih) {
							LTDeviceConnectionManager.getInstance().sendConnectDevice(
									this,
									ControlInterface.SourceTypeT.LOCAL_TUNER,
									getCurrentSegmentType(),
									AssignType.TV_PREVIEW,
									AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
						}
						return;
					}

					// After returning from home, playback resumes on the first connected state
					// reply. Both flags are cleared either way, and background execution is
					// allowed again.
					if (needToStartPlayOnBackgroundResume_) {
						if (isShowHome_) {
							resume();
						}
						isShowHome_ = false;
					}
					needToStartPlayOnBackgroundResume_ = false;
					BackgroundManager.getInstance().inhibitBackgroundExecute(
							false);

					// Reception info restarts and caption existence is requested on each connected
					// state reply.
					this.getTunerInfo();
					//get the caption existence
					TunerServiceMessage.sendGetCaptionExistence(this);

					Logger.i("GET_STATE; states : " + states +
							"; getState :" + State.getState());
					// Recording-related tuner states set the preview, request the current channel
					// and prepare the record UI. A running or pending record also asks for its
					// start time.
					if (states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
							|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							|| states.contains(TunerStateManager.TunerState.RECORD)) {
						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}

						LTScreenControllerKeyView screenView = (LTScreenControllerKeyView) baseLayout_
								.findViewById(R.id.screen_controller);

						setPreview();

						TunerServiceMessage.sendGetCurrentUpdateChannel(this);

						if (State.getState() != State.RECORDING) {
							screenView.readyStartRecord();
						}

						if (states.contains(TunerStateManager.TunerState.RECORD)
								|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
								|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)) {

							Logger.v("GET_STATE : sendGetStartTime");
							mIsWaitingStartRecord = true;
							TunerServiceMessage.sendGetStartTime(this);
						}
					} else if (states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)) {
						// Pre-record waiting shows the curtains and the record-ready UI, then
						// polls the state again after one second.
						showScreenCurtainSelectChannel();
						showScreenCurtainBlack();

						LTScreenControllerKeyView screenView = (LTScreenControllerKeyView) baseLayout_
								.findViewById(R.id.screen_controller);

						screenView.readyStartRecord();

						if (mReservationCompWaitingTimer != null) {
							mReservationCompWaitingTimer.cancel();
							mReservationCompWaitingTimer = null;
						}

						// poll the tuner state until the reservation is ready
						mReservationCompWaitingTimer = new CountDownTimer(1000L, 1000L) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								// pause cancels and nulls the timer, so this check stops a poll
								// that was due before the pause.
								if (mReservationCompWaitingTimer != null) {
									TunerServiceMessage.sendGetState(LTScreenActivity.this);
								}
							}
						};

						mReservationCompWaitingTimer.start();

					} else if (states
							.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_ONESEG)
							|| states
							.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
						// An SD device connection mutes viewing audio when viewing or recording,
						// then reconnects the tuner for this app and marks DEVICE_RECONNECTING.
						if (State.getState() == State.VIEWING
								|| State.isRecording()) {
							DTVCompatAPIStub.sendDTVAudioOutputState(this,
									DTVCompatAPIStub.emDTVAudioOutputState.Mute);
						}

						// select the app for the device
						LTDeviceConnectionManager.getInstance().sendReconnectDevice(
								this,
								ControlInterface.SourceTypeT.LOCAL_TUNER,
								getCurrentSegmentType());
						State.setState(State.DEVICE_RECONNECTING);
					} else {
						// A requested reconnect sends the same reconnect, sets DEVICE_RECONNECTING
						// and returns.
						if (State.getState() == State.DEVICE_REQ_RECONNEC) {

							if (State.getState() == State.VIEWING
									|| State.isRecording()) {
								DTVCompatAPIStub.sendDTVAudioOutputState(this,
										DTVCompatAPIStub.emDTVAudioOutputState.Mute);
							}

							// select the app for the device
							LTDeviceConnectionManager.getInstance()
									.sendReconnectDevice(
											this,
											ControlInterface.SourceTypeT.LOCAL_TUNER,
											getCurrentSegmentType());

							State.setState(State.DEVICE_RECONNECTING);
							return;
						}

						boolean isShowSelectKey = false;
						if (baseLayout_ != null) {
							LTScreenControllerKeyView screenControllKeyView = (LTScreenControllerKeyView) baseLayout_
									.findViewById(R.id.screen_controller);
							if (screenControllKeyView != null) {
								isShowSelectKey = screenControllKeyView.isManualRecording();
							}
						}

						// Without a manual recording in the controller, a leftover STARTING_RECORD
						// goes back to STARTING_VIEW, since the tuner reports no record.
						if (!isShowSelectKey) {
							if (State.getState() == State.STARTING_RECORD) {
								Logger.i("change state from STARTING_RECORD to STARTING_VIEW due to no record stats in tuner state.");
								State.setState(State.STARTING_VIEW);
							}
						}

						// The preview starts when starting to view or when a reservation start is
						// pending.
						if (State.getState() == State.STARTING_VIEW || mReservationStartInfo != null) {
							startInitializePreview();
						}
					}
					return;
				}

				case TunerServiceMessage.RECONNECT_DEVICE:
					// Reconnect success: the channel list is sent with its first SET_CHANNEL_LIST
					// reply skipped, the toast history is reset, and the preview is initialized
					// and started again.
					if (msg.arg1 == 0) {
						Logger.i("RECONNECT_SUCCESS");
						flagInitSetChannelList_ = true;
						TunerServiceMessage.sendSetChannelList(this,
								LTStationChannelManager.getInstance()
										.getCurrentChannelIdList());

						toastBeforeSegment_ = -1;

						initializePreview();
						setPreview();
						State.setState(State.STARTING_VIEW);

						// flagVideoOutputPosition is cleared before the surfaces are laid out
						// again.
						flagVideoOutputPosition = false;
						updateAllSurfaceView();

						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}
						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						if (splitBar != null) {
							splitBar.setHarfPosition(false);
						}

						switchChannelListInfo();
					} else {
						Logger.i("RECONNECT_ERROR");
					}
					return;

				case TunerServiceMessage.START_CHANNEL_SEARCH:
				case AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_INFO:
					return;

				case TunerServiceMessage.SELECT_CHANNEL:
					// Selection replies are dropped while the preview is being finalized.
					if (isFinalizePreview) {
						return;
					}
					Logger.v("SELECT_CHANNEL : " + msg.arg1);
					// A negative result finishes the selection with the reply's id and clears the
					// schedule. Otherwise the selecting UI is shown.
					if (msg.arg1 < 0) {
						TunerServiceMessage.finishSelectChannel(this, msg.getData().getString("String"));
						clearProgramSchedule();
						return;
					}

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller))
							.showSelectChannel();
					return;

				case TunerServiceMessage.NOTIFY_SELECT_CHANNEL: {
					Logger.v("NOTIFY_SELECT_CHANNEL");
					// Selection complete. The scale resets, the service id in progress becomes the
					// last selected one, one-seg BML is marked updating, and the channel list and
					// controller refresh.
					if (isFinalizePreview) {
						return;
					}

					// reset scale
					resetScale(true);

					mLastSelectedServiceID_ = 0;
					// A positive service id in progress wins; otherwise the last selected id stays
					// 0.
					if (mPhyChSelectingServiceId > 0) {
						mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;
					}

					if (State.getSegmentState() == State.ONESEG) {
						State.setBmlState(State.BML_UPDATING);
					}

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					((LTSplitBar) baseLayout_.findViewById(R.id.slidbar))
							.updateBmlView(State.getSegmentState());

					if (Param.isLandscape(this)) {
						// landscape mode
						if (channelListDialog_ != null) {
							channelListDialog_.updateChannelList();
						}

					} else {
						// portrait mode
						updateChannelListInfo();

					}

					LTScreenControllerKeyView screenControllerView = (LTScreenControllerKeyView) screenControllRootLayout_
							.findViewById(R.id.screen_controller);
					if (screenControllerView != null) {
						screenControllerView.updateSelectKeyImg();

						// show the screen controller on the first channel selection
						if (mShowScreenControl && CustomUtility.isShowScreenControllerAtFirstLaunch()) {
							// The controller is shown once on the first channel selection after a
							// first launch, together with the navigation bar.
							mShowScreenControl = false;
							screenControllerView.show();
							int visivility = baseLayout_.getSystemUiVisibility();
							visivility = Param.getShowNavigationViewMode(Param.isLandscape(this), visivility);
							RootLayout.changeSystemUiVisibility(baseLayout_, visivility);
						}
					}

					String channelId = msg.getData().getString("String");
					// The selection is finished and the segment unpinned before the new schedule
					// is requested.
					boolean ret = TunerServiceMessage.finishSelectChannel(this, channelId);
					Logger.v("ret: " + ret);
					AutoSegmentState.fixSegment(false);
					clearProgramSchedule();

					//get program information.
					getProgramSchedule(getCurrentSegmentType(), channelId);

					// A pending reservation start tells the service the pre-start is complete and
					// moves to STARTING_RECORD. The info is cleared so this runs once.
					if (mReservationStartInfo != null) {
						TunerServiceMessage.sendPrestartReservationComp(this, 0);
						State.setState(State.STARTING_RECORD);
						mReservationStartInfo = null;
					}

					// A requested surface reset applies the video output position again and clears
					// the request.
					if (mIsResetSurface) {
						if (flagVideoOutputPosition) {
							setVideoOutputPosition(true);
						}
						mIsResetSurface = false;
					}
					return;
				}

				case TunerServiceMessage.SELECT_CHANNEL_WITH_PHY_CH_NUM:
					((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller))
							.showSelectChannel();
					return;

				case TunerServiceMessage.NOTIFY_UPDATE_CHANNEL:
					Logger.v("NOTIFY_UPDATE_CHANNEL: state=" + State.getState());
					// Channel-list changes always show the channel. The select curtain comes down
					// unless the state is still SELECTING.
					updateChannelData(msg, true);

					if (channelSettingDialog_ != null) {
						channelSettingDialog_.update();
					}

					if (State.getState() != State.SELECTING) {
						hideScreenCurtainSelectChannel();
					}
					return;

				case TunerServiceMessage.NOTIFY_SELECT_CHANNEL_WITH_PHY_CH_NUM:
					// Physical-number selection complete: the segment is unpinned and, unless
					// searching, the state becomes VIEWING. A pending reservation start then moves
					// on as above.
					AutoSegmentState.fixSegment(false);

					if (State.getState() != State.SEARCHING
							&& State.getState() != State.SEARCHING_RECEIVE) {
						State.setState(State.VIEWING);
					}

					if (mReservationStartInfo != null) {
						TunerServiceMessage.sendPrestartReservationComp(this, 0);
						State.setState(State.STARTING_RECORD);
						mReservationStartInfo = null;
					}
					return;

				case TunerServiceMessage.GET_CURRENT_RESERVATION_UPDATE_CHANNEL: {
					Logger.d("GET_CURRENT_RESERVATION_UPDATE_CHANNEL");
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					PreReservationReqInfo reqInfo = (PreReservationReqInfo) bundle.getParcelable("PreReservationReqInfo");
					if (reqInfo != null) {
						String channelId;
						String channelIdSub;
						// When recording and viewing segments are linked, the request's ids are
						// used as they are. Otherwise they are swapped to match the current
						// segment, as in selectChannel.
						if (CustomUtility.areRecordingAndViewingSegmentLinked()) {
							channelId = reqInfo.getChannelId();
							channelIdSub = reqInfo.getChannelIdSub();
						} else if ((State.getSegmentState() == State.ONESEG)
								== LTStationChannelManager.isChannelIdForOneseg(reqInfo.getChannelId())) {
							channelId = reqInfo.getChannelId();
							channelIdSub = reqInfo.getChannelIdSub();
						} else {
							// the main channel belongs to the other segment
							channelId = reqInfo.getChannelIdSub();
							channelIdSub = reqInfo.getChannelId();
						}

						// The record segment is 1 for a one-seg main id and 0 otherwise.
						if (LTStationChannelManager.isChannelIdForOneseg(reqInfo.getChannelId())) {
							SegmentTransitionManager.setRecordSegment(1);
						} else {
							SegmentTransitionManager.setRecordSegment(0);
						}

						setUpdateLastChannel(channelId, channelIdSub, reqInfo.getServiceId(),
								reqInfo.getChannelNumber());
						getProgramSchedule(getCurrentSegmentType(), channelId);
						AutoSegmentState.setInitSegmentState(this);
						CustomUtility.sendGetCurrentSegment(this);

						// Without a main id, the request's service id is used; either result also
						// becomes the last selected id.
						if (channelId == null) {
							mPhyChSelectingServiceId = reqInfo.getServiceId();
						} else {
							mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(channelId);
						}
						mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;

						LTStationChannelManager.getInstance()
								.setTempChannelId(reqInfo.getChannelId(), reqInfo.getChannelIdSub());
						TunerServiceMessage.sendIsBMLDataReceiving(this);

						// Only the first reply after creation applies the component tags it
						// carries.
						if (mIsFirst) {
							int[] videoComponentTags = bundle.getIntArray("VideoComponentTags");
							int[] audioComponentTags = bundle.getIntArray("AudioComponentTags");
							processUpdateVideoComponents(videoComponentTags);
							processUpdateAudioComponents(audioComponentTags);
						}
					} else {
						LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
						if (channelData != null) {
							String subChannelId = LTStationChannelManager.getInstance().getSubChannelId();
							setUpdateLastChannel(channelData.getChannelId(), subChannelId,
									channelData.getServiceID(),
									Integer.parseInt(channelData.getChannelNumber()));
							LTStationChannelManager.getInstance()
									.setTempChannelId(channelData.getChannelId(), subChannelId);
						}
					}

					((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller)).updateStation();

					// A reply without a channel list asks for the current update channel again
					// after one second.
					String[] channelIds = msg.getData().getStringArray("String[]");
					if (channelIds == null) {
						if (mReservationCompWaitingTimer != null) {
							mReservationCompWaitingTimer.cancel();
							mReservationCompWaitingTimer = null;
						}

						// retry until the channel list is available
						mReservationCompWaitingTimer = new CountDownTimer(1000L, 1000L) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								if (mReservationCompWaitingTimer != null) {
									TunerServiceMessage.sendGetCurrentUpdateChannel(LTScreenActivity.this);
								}
							}
						};

						mReservationCompWaitingTimer.start();
						return;
					}

					// Audio streaming starts with the extra false argument, and background
					// execution runs.
					processCommonWhenHandlingInitializePreview(false);

					if (mIsFirst) {
						mIsFirst = false;
						if (CustomUtility.isRetrySurfaceSetting()) {
							Intent intent = new Intent(this, SurfaceSettingActivity.class);
							startActivityForResult(intent, 600);
						}
					}

					// The list counts as changed when there was no previous list, either list is
					// empty, or the first id differs. For example, ["a","b"] after ["a","c"] is
					// unchanged, while after ["x"] it is changed.
					boolean isChannelChanged = channelIdArray_ == null || channelIdArray_.length <= 0
							|| channelIds.length <= 0
							|| !channelIds[0].equals(channelIdArray_[0]);
					channelIdArray_ = channelIds;
					updateChannelData(msg, isChannelChanged);

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
					splitBar.setHarfPosition(false);
					switchChannelListInfo();
					splitBar.updateSdProgramList();
					splitBar.switchBmlBySegment(0);
					updateFullsegBmlIcon();
					hideScreenCurtainSelectChannel();

					// When no output position is set yet, surfaces, subtitles, superimpose, audio
					// multiplex and BML are all set up here.
					if (!flagVideoOutputPosition) {
						Logger.v("flagVideoOutputPosition is false;");
						updateAllSurfaceView();
						setAllOutputSurface();
						setSubtitleOutput();
						setTextsuperOutput();
						setAudioMultiplex();
						Logger.v("setBMLType(true)");
						setBMLType(true);
						getTunerInfo();
					}

					// Recording states also fetch the current program info; both paths then
					// request info for the current segment.
					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					if (states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
							|| states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							|| states.contains(TunerStateManager.TunerState.RECORD)) {
						getCurrentSegmentType();
						getCurrentProgramInfo();
					}
					getCurrentProgramInfo(State.getSegmentState(), false);

					// Pre-reservation key control ends, the channel-list skip is cleared, and home
					// waiting stops.
					AppUtility.PreReservationControlEnableKey.finish();
					flagInitSetChannelList_ = false;
					BackgroundManager.getInstance().setWaitHome(false);
					return;
				}

				case TunerServiceMessage.NOTIFY_SELECTED_SERVICE: {
					int state = State.getState();
					// A selected-service notice finishes a SELECTING state. In states other than
					// VIEWING and STARTING_RECORD it is ignored.
					if (state == State.SELECTING) {
						State.setState(State.VIEWING);
					} else if (state != State.VIEWING && state != State.STARTING_RECORD) {
						Logger.d("NOTIFY_SELECTED_SERVICE not execute State.getState() =" + state);
						return;
					}
					Logger.d("NOTIFY_SELECTED_SERVICE execute State.getState() ="
							+ State.getState());

					int onesegState = msg.getData()
							.getInt("OnesegSelectState",
									AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue());
					int fullsegState = msg.getData()
							.getInt("FullsegSelectState",
									AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue());
					// Both segments have to report a non-default state; a default on either side
					// drops the notice.
					if (onesegState == AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue()) {
						Logger.d("NOTIFY_SELECTED_SERVICE not execute onesegState = ToDefault");
						return;
					}

					if (fullsegState == AirTunerServiceMessageList.Channel.SelectChannelState.ToDefault.toValue()) {
						Logger.d("NOTIFY_SELECTED_SERVICE not execute fullsegState = ToDefault");
						return;
					}
					Logger.d("NOTIFY_SELECTED_SERVICE execute onesegState = " + onesegState
							+ " fullsegState = " + fullsegState + " mReservationStartInfo = "
							+ mReservationStartInfo);
					// A completed one-seg or full-seg selection replaces that temporary id when it
					// differs, calling setTempChannelId with null as its second argument.
					if (onesegState == AirTunerServiceMessageList.Channel.SelectChannelState.Complete.toValue()) {
						String onesegChannelId = msg.getData().getString("OnesegChannelID");
						Logger.d("onesegChannelId : " + onesegChannelId);
						if (!LTStationChannelManager.compareChannelId(onesegChannelId,
								LTStationChannelManager.getInstance()
										.getTempOnesegChannelId())) {
							LTStationChannelManager.getInstance()
									.setTempChannelId(onesegChannelId, null);
						}

					}
					if (fullsegState == AirTunerServiceMessageList.Channel.SelectChannelState.Complete.toValue()) {
						String fullsegChannelId = msg.getData().getString("FullsegChannelID");
						Logger.d("fullsegChannelId : " + fullsegChannelId);
						if (!LTStationChannelManager.compareChannelId(fullsegChannelId,
								LTStationChannelManager.getInstance()
										.getTempFullsegChannelId())) {
							LTStationChannelManager.getInstance()
									.setTempChannelId(fullsegChannelId, null);
						}
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_CHANNEL_SEARCH: {
					Logger.v("NOTIFY_CHANNEL_SEARCH arg1:%d arg2:%d", Integer.valueOf(msg.arg1),
							Integer.valueOf(msg.arg2));
					// Search progress counts only in SEARCHING. arg1 0 means a channel was found,
					// 2 none found, and other non-negative values continue with arg2. Negative
					// values are ignored.
					if (State.getState() != State.SEARCHING) {
						return;
					}
					LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) screenControllRootLayout_
							.findViewById(R.id.screen_controller);
					if (msg.arg1 < 0) {
						return;
					} else if (msg.arg1 == 0) {
						Bundle bundle = msg.getData();
						bundle.setClassLoader(getClassLoader());
						// Missing extras default to search-segment-info on and one-seg-only off.
						boolean isSearchSegmentInfo = bundle.getBoolean("is_search_segment_info", true);
						boolean isSearchChannelOnesegOnly = bundle.getBoolean("is_search_channel_oneseg_only", false);
						screenController.foundChannel(msg.arg2, isSearchSegmentInfo, isSearchChannelOnesegOnly);
						//get current program information
						this.getCurrentProgramInfo();

						LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
						if (channelData == null) {
							return;
						}

						this.getProgramSchedule(getCurrentSegmentType(), channelData.getChannelId());
					} else if (msg.arg1 == 2) {
						screenController.notFoundChannel();
					} else {
						screenController.continueChannelSearch(msg.arg2);
						((LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller))
								.showSelectChannel();
					}
					return;
				}

				case TunerServiceMessage.SET_ANTENNA_TYPE:
					Logger.d("SET_ANTENNA_TYPE");
					return;

				case TunerServiceMessage.NOTIFY_GET_RECEIVE_LEVEL: {
					Logger.v("NOTIFY_GET_RECEIVE_LEVEL Result = " + msg.arg1);
					// show the receive level (signal strength)
					CustomUtility.setTunerInfo(msg, baseLayout_, this);

					// The level is shown first. The reception notification update then needs both
					// the bundle and the TunerInfo and returns quietly when either is missing.
					Bundle bundle = msg.getData();
					if (bundle == null) {
						return;
					}

					TunerInfo tunerInfo = (TunerInfo) bundle.getParcelable(TunerInfo.class.getSimpleName());
					if (tunerInfo == null) {
						return;
					}

					int receive = tunerInfo.GetReceiveLevel();
					Logger.i("Receive Level = %d", Integer.valueOf(receive));

					LTReceptionNotificationUtility.notify(getApplicationContext(), receive);
					return;
				}

				case TunerServiceMessage.GET_ANTENNA_TYPE: {
					Bundle b = msg.getData();
					b.setClassLoader(this.getClassLoader());
					AntennaType antennaType = (AntennaType) b.getParcelable(AntennaType.class
							.getSimpleName());
					Logger.d("GET_ANTENNA_TYPE :" + msg.arg1);
					// The antenna type is applied and saved to preferences.
					setAntennaType(antennaType);
					LTSharedPreferences.getInstance().setAntennaSetting(this, antennaType);
					return;
				}

				case TunerServiceMessage.SET_RS:
					Logger.d("SET_RS");
					return;

				case TunerServiceMessage.SET_EXT_LNA:
					Logger.d("SET_EXT_LNA");
					return;

				case TunerServiceMessage.GET_EXT_LNA:
					Logger.d("GET_EXT_LNA");
					return;

				case TunerServiceMessage.SET_SD_LOG:
					Logger.d("SET_SD_LOG");
					return;

				case AirTunerServiceMessageList.Broadcasting.NOTIFY_ARIB_ERROR: {
					// ARIB error message
					Bundle bundle = msg.getData();
					bundle.setClassLoader(this.getClassLoader());
					AribErrorInfo errorInfo = (AribErrorInfo) bundle.getParcelable("AribErrorInfo");

					// ARIB and CAS errors are routed through receiveAribErrorMessage.
					receiveAribErrorMessage(errorInfo);
					return;
				}

				case TunerServiceMessage.GET_CURRENT_PROGRAM_INFO:
					// Program info replies are dropped while selecting or searching.
					switch (State.getState()) {
						case State.SELECTING:
						case State.SEARCHING:
							return;
						default:
							Logger.i("response of GET_CURRENT_PROGRAM_INFO. updatedFlg:" +
									msg.arg1 + "segmentState:" + State.getSegmentState());
							// A nonzero arg1 names a segment: positive gives 1 (one-seg), negative
							// 0 (full-seg), compared with State.getSegmentState(). For example,
							// arg1 -1 with State one-seg neither resets nor stores. Zero stores
							// the info without the segment check.
							if (msg.arg1 != 0) {
								//0: fullseg 1: oneseg
								int onesegOTuner = (msg.arg1 > 0) ? 1 : 0;
								if (mWillResetAudioWhenGetProgramInfo_ && State.getSegmentState() == onesegOTuner) {
									resetAudioOutputSetting();
									resetVideoOutputSetting();
								}
								if (State.getSegmentState() == onesegOTuner) {
									Logger.v("GET_CURRENT_PROGRAM_INFO setCurrentProgramInfo :" + onesegOTuner);
									setCurrentProgramInfo(msg);
								}
							} else {
								Logger.v("GET_CURRENT_PROGRAM_INFO setCurrentProgramInfo :" + State.getSegmentState());
								setCurrentProgramInfo(msg);
							}

							// When the program changed and both stored output settings are above
							// 0, both are reset to 0.
							if (LTCurrentProgramManager.getInstance().existsPreviousProgram() &&
									!LTCurrentProgramManager.getInstance().isSameProgram()) {
								if (LTCurrentProgramManager.getInstance().getBeforeAudioOutputSetting() > 0 &&
										LTCurrentProgramManager.getInstance().getBeforeVideoOutputSetting() > 0) {

									setAudioOutputSetting(0);
									setVideoOutputSetting(0);
								}
							}

							// A reset suppression lasts for one reply; afterwards resets are
							// allowed again.
							mWillResetAudioWhenGetProgramInfo_ = true;
							return;
					}

				case TunerServiceMessage.START_GET_PROGRAM_SCHEDULE:
					Logger.v("START_GET_PROGRAM_SCHEDULE");
					// Schedule replies are dropped while selecting or searching.
					switch (State.getState()) {
						case State.SELECTING:
						case State.SEARCHING:
							Logger.v("SEARCHING");
							return;
						default:
							Logger.v("setProgramSchedule");
							setProgramSchedule(msg);
							return;
					}

				case TunerServiceMessage.NOTIFY_UPDATE_PRESENT_PROGRAM_INFO:
					Logger.v("NOTIFY_UPDATE_PRESENT_PROGRAM_INFO :" + msg.arg2);
					switch (State.getState()) {
						case State.SELECTING:
						case State.SEARCHING:
							return;
						default: {
							// Present-program updates re-request program info with arg2 and the
							// schedule. Without a current channel, the controller is only told of
							// the change. Subtitle output is applied again when subtitle selection
							// is disabled.
							LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
							if (screenControllerKeyView == null) {
								Logger.w("screenView is null.");
								return;
							}

							LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
							if (channelData == null) {
								screenControllerKeyView.sendChangeCurrentProgramInfo();
								return;
							}

							getCurrentProgramInfo(msg.arg2);
							getProgramSchedule(getCurrentSegmentType(), channelData.getChannelId());
							screenControllerKeyView.sendChangeCurrentProgramInfo();
							if (!getEnableSelectSubtitle()) {
								setSubtitleOutput();
							}
							return;
						}
					}

				case TunerServiceMessage.NOTIFY_UPDATE_PROGRAM_SCHEDULE_INFO:
					Logger.v("NOTIFY_UPDATE_PROGRAM_SCHEDULE_INFO");
					switch (State.getState()) {
						case State.SELECTING:
						case State.SEARCHING:
							Logger.v("SEARCHING");
							return;
						default: {
							Logger.v("getCurrentChannelData");
							LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
							if (channelData == null) {
								return;
							}

							getProgramSchedule(getCurrentSegmentType(), channelData.getChannelId());
							return;
						}
					}

				case TunerServiceMessage.GET_CURRENT_PROGRAM_INFO_BY_SEGMENT:
					switch (State.getState()) {
						case State.SELECTING:
						case State.SEARCHING:
							return;
						default: {
							Bundle bundle = msg.getData();
							bundle.setClassLoader(getClassLoader());
							// Segment-specific program info is stored, and the controller is told
							// the change is complete.
							ProgramInfo programInfo = (ProgramInfo) bundle.getParcelable("ProgramInfo");
							LTCurrentProgramManager.getInstance().setCurrentProgramInfo(programInfo);

							LTScreenControllerKeyView screenView2 = getLTScreenControllerKeyView();
							if (screenView2 != null) {
								screenView2.changeCurrentProgramInfoComplete();
							}
							return;
						}
					}

				case TunerServiceMessage.INITIALIZE_PREVIEW: {
					// preview initialized
					CustomUtility.sendAntennaType(this);
					// Preview initialized: the antenna type, audio streaming with background
					// execution and reception info are set before any channel selection.
					processCommonWhenHandlingInitializePreview(true);
					getTunerInfo();
					final int segmentTypeSetting = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
					IDelegate.IAction initSegmentAction = new IDelegate.IAction() {
						@Override
						public void invoke() {
							// Settings 0 and 1 get an initial segment, which is sent to the
							// service. Settings of 2 or more, which changeSegment also refuses,
							// keep the segment.
							if (segmentTypeSetting <= 1) {
								AutoSegmentState.setInitSegmentState(LTScreenActivity.this);
								SegmentState segmentType = SegmentState.getSegmentType(AutoSegmentState.getSegmentState());
								TunerServiceMessage.sendSetSegmentChange(LTScreenActivity.this, segmentType, segmentTypeSetting);
							}
						}
					};

					// A reservation recording being started asks for its channel instead.
					// Otherwise the intent's watch extras are selected, then removed so a later
					// preview initialization does not select them again.
					if (AppUtility.isReservationRecordStarting(msg)) {
						TunerServiceMessage.sendGetCurrentUpdateChannel(this);
						initSegmentAction.invoke();
					} else {
						initSegmentAction.invoke();
						// select the channel requested by the launching intent
						Intent intent = getIntent();
						Logger.v(IntentHelper.dump(intent));
						String channelIdForWatch = IntentHelper.getChannelIdForWatch(intent);
						String subChannelIdForWatch = IntentHelper.getSubChannelIdForWatch(intent);
						int serviceIdForWatch = IntentHelper.getServiceIdForWatch(intent);
						int channelNumberForWatch = IntentHelper.getChannelNumberForWatch(intent);
						boolean areaBroadcasting = IntentHelper.isAreaBroadcasting(intent);
						int areaBroadcastingSignalFormat = IntentHelper.getAreaBroadcastingSignalFormat(intent);
						// Integer.MIN_VALUE fills the request's first field; the rest comes from
						// the intent and the segment setting.
						selectChannel(new PreReservationReqInfo(Integer.MIN_VALUE, channelIdForWatch,
								channelNumberForWatch, serviceIdForWatch, subChannelIdForWatch,
								LTSharedPreferences.getInstance().getSegmentTypeSetting(getApplicationContext()),
								areaBroadcasting, areaBroadcastingSignalFormat));
						IntentHelper.removeChannelIdForWatch(intent);
						IntentHelper.removeSubChannelIdForWatch(intent);
						IntentHelper.removeServiceIdForWatch(intent);
						IntentHelper.removeChannelNumberForWatch(intent);
						IntentHelper.removeAreaOnesegFlagForWatch(intent);
					}

					// The stored audio and video output settings are applied again.
					applyLastAVComponents();

					// Settings above 1 position outputs manually and set up subtitles,
					// superimpose, audio multiplex and BML. Full-seg BML output is withdrawn.
					if (segmentTypeSetting > 1) {
						setOutputPositionManual(true, true);
						setSubtitleOutput();
						setTextsuperOutput();
						setAudioMultiplex();
						Logger.v("setBMLType(true)");
						setBMLType(true);
						setBMLOutputPosition(true, true);
						setFullsegBMLOutputPosition(false, true);
					}

					BackgroundManager.getInstance().setWaitHome(false);
					return;
				}

				case TunerServiceMessage.FINALIZE_PREVIEW:
					Logger.i("FINALIZE_PREVIEW");
					cancelWaitChangeScreen();

					// A restart requested in onResume starts the preview again after finalization.
					if (mWillRestartAfterFinalizePreview) {
						mWillRestartAfterFinalizePreview = false;
						startInitializePreview();
					}
					return;

				case TunerServiceMessage.NOTIFY_FIRST_FRAME_DISPLAYED: {
					boolean isOnesegChannel = (msg.arg1 != 0) ? true : false;
					Logger.v("NOTIFY_FIRST_FRAME_DISPLAYED : isOneseg=" + isOnesegChannel);

					// The first frame lifts the curtains unless the state is SELECTING, and
					// records which segment showed it.
					if (State.getState() != State.SELECTING) {
						hideScreenCurtainBlack();
						hideScreenCurtainSelectChannel();
					}

					if (isOnesegChannel) {
						mIsFirstFrameDisplayedOneseg = true;
					} else {
						mIsFirstFrameDisplayedFullseg = true;
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_VIDEO_ASPECTRATIO_CHANGED: {
					LoggerRTM.i("NOTIFY_VIDEO_ASPECTRATIO_CHANGED : " + msg.arg1);

					boolean isChangedAspectOneseg = msg.getData().getBoolean("IsOneSeg", false);
					Logger.v("isOneSeg :" + isChangedAspectOneseg);
					int aspectRatio;
					// 16:9 maps to ratio 1 and anything else to 0. Only a change from that
					// segment's stored ratio lays the surfaces out again.
					if (msg.arg1 == AirTunerServiceMessageList.Output.AspectRatioType.ASPECT_RATIO_16x9.toValue()) {
						aspectRatio = 1;
					} else {
						aspectRatio = 0;
					}

					if (aspectRatio != Param.getAspect(isChangedAspectOneseg)) {
						Logger.v("ratio update to:" + aspectRatio);
						Param.setRatio(aspectRatio, isChangedAspectOneseg);
						updateAllSurfaceView();
						setOutputPosition(true);
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_VIDEO_COMPONENT_INFO_UPDATED: {
					Logger.d("NOTIFY_VIDEO_COMPONENT_INFO_UPDATED");
					int array[] = null;
					if (msg.getData() != null) {
						array = msg.getData().getIntArray("ComponentTags");
					}
					processUpdateVideoComponents(array);
					return;
				}

				case TunerServiceMessage.NOTIFY_AUDIO_COMPONENT_INFO_UPDATED: {
					Logger.d("NOTIFY_AUDIO_COMPONENT_INFO_UPDATED");
					int array[] = null;
					if (msg.getData() != null) {
						array = msg.getData().getIntArray("ComponentTags");
					}
					processUpdateAudioComponents(array);
					return;
				}

				// BML
				case TunerServiceMessage.NOTIFY_TV_LINK_REGISTRATION:
				case TunerServiceMessage.NOTIFY_BML_MAIL:
				case TunerServiceMessage.NOTIFY_BML_PHONE:
				case TunerServiceMessage.NOTIFY_BML_REQUEST_CURRENT_POSITION:
					// These BML requests apply only on one-seg with bmlType_ 0.
					if (State.getSegmentState() == State.ONESEG && bmlType_ == 0) {
						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}

						bmlHandlMessage(this, baseLayout_, msg,
								isThisActivityOnScreen_);
					}
					return;

				case TunerServiceMessage.NOTIFY_BML_PREVIEW_POSITION:
				case TunerServiceMessage.NOTIFY_BML_CONFIRM:
				case TunerServiceMessage.NOTIFY_BML_NOTE:
				case TunerServiceMessage.NOTIFY_BML_RESIDENT_APP:
				case TunerServiceMessage.NOTIFY_BML_OPEN_INPUT_TEXT:
				case TunerServiceMessage.NOTIFY_BML_CLOSE_INPUT_TEXT:
				case TunerServiceMessage.NOTIFY_BML_AUTHORIZATION:
				case TunerServiceMessage.IS_BML_DATA_RECEIVING:
				case TunerServiceMessage.NOTIFY_BML_UPDATE_VIDEO_POSITION: {
					boolean isOneSegBml;
					// IS_BML_DATA_RECEIVING carries the segment in arg2, 1 for one-seg; the others
					// carry an isOneseg extra. Messages for the other segment, or with bmlType_
					// not 0, are dropped.
					if (msg.what == TunerServiceMessage.IS_BML_DATA_RECEIVING) {
						isOneSegBml = msg.arg2 == 1;
					} else {
						isOneSegBml = msg.getData().getBoolean("isOneseg");
					}

					if ((State.getSegmentState() == State.ONESEG && !isOneSegBml)
							|| (State.getSegmentState() == State.FULLSEG && isOneSegBml)
							|| bmlType_ != 0) {
						return;
					}

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					bmlHandlMessage(this, baseLayout_, msg,
							isThisActivityOnScreen_);

					// A video position update lays out the full-seg screen again.
					if (msg.what == TunerServiceMessage.NOTIFY_BML_UPDATE_VIDEO_POSITION) {
						updateFullsegScreenView();
						return;
					}

					// The BML preview position hides the black curtains and ends the one-seg BML
					// restart.
					if (msg.what == TunerServiceMessage.NOTIFY_BML_PREVIEW_POSITION) {
						// hide the black curtain once the BML has started
						View curtainView = baseLayout_.findViewById(R.id.caption_surface_oneseg_black);
						if (curtainView != null) {
							curtainView.setVisibility(View.GONE);
						}

						LTSplitBar splitBar = getLTSplitBar();
						if (splitBar != null) {
							splitBar.setBmlCurtainVisibility(View.GONE);
						}

						State.setIsOneSegBmlRestart(false);
						Logger.d("NOTIFY_BML_PREVIEW_POSITION -> oneSegBmlRestart is finished.");
					}
					return;
				}

				// segment
				case TunerServiceMessage.NOTIFY_SEGMENT_CHANGE: {
					Logger.d("NOTIFY_SEGMENT_CHANGE");
					// Segment notices are dropped when isNotifySegmenChangeDisable returns true or
					// while searching.
					if (CustomUtility.isNotifySegmenChangeDisable(msg)) {
						return;
					}

					if (State.getState() == State.SEARCHING ||
							State.getState() == State.SEARCHING_RECEIVE) {
						// segment can't be changed while tuning
						return;
					}

					int segmentSettingType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);

					debugShowSegmentState(segmentSettingType, msg.arg1, msg.arg2);

					// In auto mode an arg1 of 0 is replaced with the current segment's decode-on
					// state before use.
					if (segmentSettingType == 0
							&& msg.arg1 == 0) {
						LoggerRTM.e("Invalid Notify of Segment.");
						msg.arg1 = (State.getSegmentState() == State.ONESEG ?
								SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON
								: SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON).getValue();
					}

					LTStationChannelManager channelManager = LTStationChannelManager.getInstance();

					// store current index
					int beforeIndex = channelManager.getCurrentIndex();

					// Auto mode with an unpinned segment. The station's slot for the notified
					// segment is looked up by the temporary id; when no channel is found there,
					// the previous index is restored and nothing else changes.
					if (segmentSettingType == 0
							&& !AutoSegmentState.isFixedSegment()) {

						// check the Data in the Channel List.
						LTStationChannelData stationData = LTStationChannelManager.getInstance().getCurrentStationData();

						LTChannelData channelData = null;
						int index;
						if (msg.arg1 != SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()
								&& msg.arg1 != SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {

							// check Fullseg Data
							String chIdFullseg = channelManager.getTempFullsegChannelId();

							if (stationData != null && chIdFullseg != null) {
								index = stationData.getIndexByChannelId(chIdFullseg, 0);
								channelData = stationData.getData(index);
								channelManager.setCurrentStationData(stationData, index);
							}

						} else {

							// check Oneseg Data
							String chIdOneseg = channelManager.getTempOnesegChannelId();

							if (stationData != null && chIdOneseg != null) {
								index = stationData.getIndexByChannelId(chIdOneseg, 1);
								channelData = stationData.getData(index);
								channelManager.setCurrentStationData(stationData, index);
							}
						}

						if (stationData != null && channelData == null) {
							if (stationData != null) {
								channelManager.setCurrentStationData(stationData, beforeIndex);
							}
						} else {

							if (!(AutoSegmentState.isFixedSegment())) {
								int sendSegmentValue = msg.arg1;
								if (stationData != null) {
									// Decode-on drops to decode-off when the other side's service
									// is missing: one-seg decode-on needs slot 0, and full-seg
									// decode-on needs slot 24.
									if (msg.arg1 == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
										if (stationData.getData(0) == null) {
											// if channel data doesn't exist
											sendSegmentValue = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue();
										}
									} else if (msg.arg1 == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()
											&& stationData.getData(24) == null) {
										// if channel data doesn't exist
										sendSegmentValue = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue();
									}
								}

								// change segment
								changeSegment(sendSegmentValue);

								// The one-seg BML curtain restarts only on entry into one-seg.
								int current = State.getSegmentState();
								if (current == State.ONESEG
										&& beforeSegment != State.ONESEG
										&& baseLayout_ != null) {
									LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
									splitBar.setBmlCurtainVisibility(View.VISIBLE);
									splitBar.startOneSegBmlAndBlackBackgroundOfReceiving();
								}
								beforeSegment = current;
							}

							// The native state follows the notified value even when the change was
							// limited above.
							AutoSegmentState.setSegmentStateNative(msg.arg1);
						}

						LTSplitBar splitBar = LTScreenActivity.this.getLTSplitBar();
						if (splitBar != null) {
							splitBar.updateMultiChannelKey();
						}
						return;
					}

					// Manual mode changes segment on the notice unless a reservation start is
					// pending.
					if (segmentSettingType == 1 && mReservationStartInfo == null) {
						changeSegmentManualMode();
					}
					return;
				}

				case TunerServiceMessage.SET_SEGMENT_CHANGE: {
					Logger.d("SET_SEGMENT_CHANGE");
					// A pre-reservation request parked by processPrestartReservationComp is taken
					// and cleared, then continued on both success and failure.
					PreReservationReqInfo preReservataionReqInfo = mPreReservationReqInfo;
					mPreReservationReqInfo = null;

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTScreenControllerKeyView screenView = getLTScreenControllerKeyView();
					// A nonzero arg1 reports failure to the controller and still continues a
					// parked reservation.
					if (msg.arg1 != 0) {
						LoggerRTM.e("LTScreenActivity#handleMessages SegmentChangeError");
						if (screenView != null) {
							screenView.failureChangeSegmentState();
						}

						if (preReservataionReqInfo != null) {
							Logger.w("segment change failed before reservation recording. msg.arg1:" + msg.arg1);
							processPrestartReservationComp(preReservataionReqInfo, true);
						}
						return;
					}

					Logger.d("LTScreenActivity#handleMessages SegmentChangeSuccess : " + msg.arg2);

					// On one-seg with full-seg BML enabled, the full-seg rect resets and the
					// landscape control closes.
					if (AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.ONESEG) {
						Param.resetFullsegScreenRect();
						LTScreenControllerKeyView gestureColorKeyView = getLTScreenControllerKeyView();
						if (gestureColorKeyView != null) {
							gestureColorKeyView.hideGestureColorKeyView();
						}
						if (isShowingFullbmlControl) {
							isShowingFullbmlControl = false;
							updateScreenRootControlLayout();
							if (gestureColorKeyView != null) {
								gestureColorKeyView.setFullsegBmlLandscapeControlVisibility(false);
								gestureColorKeyView.resetKeyView(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this));
							}
						}
					}

					int segmentState = AutoSegmentState.getSegmentState();
					boolean isSwitchSegment = AutoSegmentState.isSegmentSwitch();
					LTSharedPreferences.getInstance().getSegmentTypeSetting(this);

					// reset the scale when the segment is switched
					if (isSwitchSegment) {
						resetScale(false);
					}
					updateAllSurfaceView();

					mSetBMLSurfaceOverWrite = true;
					mSetFullsegBMLSurfaceOverWrite = true;
					// With no previous segment state (-1), outputs are placed with full-seg focus.
					// Decode-on states use automatic positions; the others use manual ones.
					boolean isFocusFullseg = AutoSegmentState.getBeforeSegmentState() == -1;

					if (segmentState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
							|| segmentState == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
						setOutputPositionAuto(true, isFocusFullseg);
					} else {
						setOutputPositionManual(true, isFocusFullseg);
					}

					// One-seg BML resumes on the first segment state, on a switch, or when BML is
					// not ready, as long as the segment is one-seg.
					if ((AutoSegmentState.getBeforeSegmentState() == -1
							|| isSwitchSegment
							|| (State.getBmlState() != State.BML_UPDATE_OK
							&& State.getBmlState() != 4))
							&& (AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
							|| AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue())) {
						// resume BML
						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						LTScreenActivity.this.setBMLOutputPosition(true, isFocusFullseg);
						resumeBmlForOneseg(splitBar);
						splitBar.updateBmlView(1);
					}

					// A switch to full-seg scrolls BML to an empty rect and withdraws its output.
					if (isSwitchSegment && State.getSegmentState() == State.FULLSEG) {
						Rect r = new Rect(0, 0, 0, 0);
						scrollBML(baseLayout_, r);
						setBMLOutputPosition(false, true);
					}

					// On a switch or the first state, the matching service index is selected and
					// ARIB errors are re-evaluated. One-seg hides them; full-seg shows EC23 again
					// or hides an error belonging to the other segment.
					if (isSwitchSegment || AutoSegmentState.getBeforeSegmentState() == -1) {
						if (segmentState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
								|| segmentState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()
								|| segmentState == SegmentState.STATE_FIX_ONESEG.getValue()) {
							LTStationChannelManager.getInstance().selectOnesegServiceIndex();
							hideScreenARIBError();
						} else {
							LTStationChannelManager.getInstance().selectFullsegServiceIndex();
							if (ec23Flag_) {
								showScreenARIBError(AribErrorInfo.NotifyDescript.SOFTCAS_ERROR_EC23, false);
							} else if (aribMessageId_ != null) {
								// hides AribError 1-seg / fullseg
								if (aribMessageId_.isOneSeg()
										&& State.getSegmentState() == State.FULLSEG) {
									Logger.v("hide oneseg error message");
									hideScreenARIBError();
								} else if (!aribMessageId_.isOneSeg()
										&& State.getSegmentState() == State.ONESEG) {
									Logger.v("hide fullseg error message");
									hideScreenARIBError();
								}
							}
						}

						// Subtitle, superimpose and audio multiplex follow the new segment. The
						// split bar resets its channel list, multi-channel key, BML and ten-key.
						setSubtitleOutput();
						setTextsuperOutput();
						setAudioMultiplex();
						if (State.getSegmentState() == State.ONESEG) {
							Logger.v("setBMLType(true)");
							setBMLType(true);
							if (baseLayout_ != null) {
								LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
								splitBar.setBmlCurtainVisibility(View.VISIBLE);
								splitBar.startOneSegBmlAndBlackBackgroundOfReceiving();
							}
						}

						updateActionBarSegment();
						updateFullsegBmlIcon();
						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						if (splitBar != null) {
							splitBar.setHarfPosition(false);
							switchChannelListInfo();

							splitBar.updateMultiChannelKey();

							splitBar.switchBmlBySegment(0);
							splitBar.clearTenKey();
						}

					}

					// arg2 drives the segment-change toast. After a switch, the native state is
					// updated and the controller told the change is complete.
					showSegmentChangeToast(msg.arg2);
					if (isSwitchSegment) {
						AutoSegmentState.setSegmentStateNative(segmentState);
					}
					screenView.changeSegmentStateComplete();

					if (preReservataionReqInfo != null) {
						Logger.i("set segment change complete before prestart recording.");
						processPrestartReservationComp(preReservataionReqInfo, true);
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_VIDEO_OPEN_ERROR:
					LoggerRTM.e("video open error");
					return;

				// caption
				case AirTunerServiceMessageList.Output.NOTIFY_CAPTION_EXISTENCE:
					// arg1 0 reports captions, any other value superimpose; arg2 0 hides the view
					// and nonzero shows it.
					if (msg.arg1 == 0) {
						Logger.v("NOTIFY_CAPTION_EXISTENCE caption : "
								+ msg.arg2);

						if (msg.arg2 == 0) {
							fullsegCaptionSurfaceViewFlag_ = false;
						} else {
							fullsegCaptionSurfaceViewFlag_ = true;
						}

						updateFullsegCaptionView();
					} else {
						Logger.v("NOTIFY_CAPTION_EXISTENCE textsuper : "
								+ msg.arg2);

						if (msg.arg2 == 0) {
							textsuperSurfaceViewFlag_ = false;
						} else {
							textsuperSurfaceViewFlag_ = true;
						}

						updateTextsuperView();
					}
					return;

				case TunerServiceMessage.GET_CAPTION_EXISTENCE: {
					// caption flag in bit 0, textsuper flag in bit 16
					int caption = msg.arg1 & 1;
					// Example: arg1 0x00010000 turns captions off and superimpose on, and
					// 0x00010001 turns both on.
					int textsuper = (msg.arg1 >> 16) & 1;

					Logger.v("GET_CAPTION_EXISTENCE caption : "
							+ caption);
					Logger.v("GET_CAPTION_EXISTENCE textsuper : "
							+ textsuper);

					if (caption == 0) {
						fullsegCaptionSurfaceViewFlag_ = false;
					} else {
						fullsegCaptionSurfaceViewFlag_ = true;
					}

					updateFullsegCaptionView();

					if (textsuper == 0) {
						textsuperSurfaceViewFlag_ = false;
					} else {
						textsuperSurfaceViewFlag_ = true;
					}

					updateTextsuperView();
					return;
				}

				case TunerServiceMessage.NOTIFY_BML_CHANGE_CHANNEL:
					Logger.d("NOTIFY_BML_CHANGE_CHANNEL broadcast=" + msg.arg1 + ", serviceId=" + msg.arg2);

					// BML channel, subtitle, video and audio changes apply to full-seg only.
					if (State.getSegmentState() == State.ONESEG) {
						return;
					}

					selectService(msg.arg1, msg.arg2);
					return;

				case TunerServiceMessage.NOTIFY_BML_CHANGE_SUBTITLE: {
					Logger.d("NOTIFY_BML_CHANGE_SUBTITLE language_code:%d, language_count:%d",
							Integer.valueOf(msg.arg1), Integer.valueOf(msg.arg2));

					if (State.getSegmentState() == State.ONESEG) {
						return;
					}

					ProgramInfo programInfoData = LTCurrentProgramManager.getInstance().getCurrentProgramInfo();
					int[] captionLanguage;
					if (programInfoData != null) {
						captionLanguage = programInfoData.getCaptionLanguage();
					} else {
						captionLanguage = new int[0];
					}

					// only language codes listed for the current program are accepted
					int languageCode = -1;
					// The language code is accepted only when the current program lists it.
					// Otherwise the subtitle output is applied again when subtitle selection is
					// enabled.
					for (int i = 0; i < captionLanguage.length; i++) {
						if (captionLanguage[i] == msg.arg1) {
							languageCode = i;
							break;
						}
					}

					if (languageCode != -1) {
						setBmlSubtitleOutput(msg.arg1);
					} else {
						if (getEnableSelectSubtitle()) {
							setSubtitleOutput();
						}
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_BML_CHANGE_VIDEO:
					Logger.d("NOTIFY_BML_CHANGE_VIDEO component_tag:%#x", Integer.valueOf(msg.arg1));

					if (State.getSegmentState() == State.ONESEG) {
						return;
					}

					setBmlVideoComponent(msg.arg1);
					return;

				case TunerServiceMessage.NOTIFY_BML_CHANGE_AUDIO:
					Logger.d("NOTIFY_BML_CHANGE_AUDIO component_tag:%#x dualmono_mode:%d",
							Integer.valueOf(msg.arg1), Integer.valueOf(msg.arg2));

					if (State.getSegmentState() == State.ONESEG) {
						return;
					}

					// Tag 255 enables audio selection and keeps the user's multiplex unless
					// multiplex selection is off. Other tags disable selection and apply arg2 as
					// the multiplex.
					SetEnableSelectAudio(msg.arg1 == 255);

					setBmlAudioComponent(msg.arg1);

					if (msg.arg1 != 255) {
						setAudioMultiplex(msg.arg2);
					} else {
						if (!getEnableSelectAudioMultiplex()) {
							setAudioMultiplex();
						}
					}
					return;

				case TunerServiceMessage.NOTIFY_PRESTART_RESERVATION_COMP:
					Logger.d("NOTIFY_PRESTART_RESERVATION_COMP arg1(result):" + msg.arg1);
					// A failed pre-start marks the record start as failed and refreshes the lists.
					if (msg.arg1 != 0) {
						LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
						if (screenController != null) {
							screenController.failureStartRecord();

							LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
							if (splitBar != null) {
								updateChannelListInfo();
								splitBar.updateSdProgramList();
							}
						}
					}
					return;

				case TunerServiceMessage.NOTIFY_OPEN_ACTIVITY_FROM_EXTERNAL: {
					Logger.d("NOTIFY_OPEN_ACTIVITY_FROM_EXTERNAL:" + msg.arg2);
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					Intent externalIntent = (Intent) bundle.getParcelable(Intent.class.getSimpleName());
					if (externalIntent == null) {
						Logger.w("Intent is null");
						return;
					}

					int externalType = msg.arg2;
					// External requests are routed by the type in arg2: reservation details,
					// reservation list, insert, or view.
					if (externalType == IReservationConstant.ExternalIntent.GGM_DTV_RESERVATION_DETAILS.toValue()) {
						entryReservationFromGGuide(externalIntent);
						return;
					}
					if (externalType == IReservationConstant.ExternalIntent.GGM_DTV_RESERVATION_LIST.toValue()) {
						showReservationListActivity(externalIntent, false);
						return;
					}
					if (externalType == IReservationConstant.ExternalIntent.VENDOR_01_INSERT.toValue()) {
						entryReservationFromExternal(externalIntent);
						return;
					}
					if (externalType == IReservationConstant.ExternalIntent.VENDOR_01_VIEW.toValue()) {
						showReservationListActivity(externalIntent, false);
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_START_RECORD:
					// record start result, handled after the switch
					break;

				case TunerServiceMessage.NOTIFY_STOP_RECORD: {
					LoggerRTM.e("record stop error code : " + msg.arg1);

					// A stop cancels the start-time wait, so a late GET_START_TIME is ignored.
					mIsWaitingStartRecord = false;

					LTScreenControllerKeyView screenView2 = getLTScreenControllerKeyView();
					if (screenView2 == null) {
						Logger.w("screenTapView2 is null.");
						return;
					}

					State.setIsReservationRecording(false);

					EnumSet stateInTuner = (EnumSet) msg
							.getData().getSerializable(
									EnumSet.class.getSimpleName());
					// Any reservation-related tuner state marks the stop as a reservation
					// recording for the controller.
					boolean isRecordingReservation = stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
							|| stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							|| stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							|| stateInTuner
							.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING);

					AirTunerServiceMessageList.Record.RecordStopResult stopResult = AirTunerServiceMessageList.Record.RecordStopResult.fromValue(msg.arg1);

					// A stop during app finishing cancels the recording notification.
					if (State.getState() == State.APP_FINISHING) {
						NotificationUtility.cancelRecording(this);
					}

					// When shouldProcessAfterStopRecord allows it, the controller stops recording,
					// the watcher stops and the lists refresh. The SD list is read again unless
					// the app finishes afterwards.
					if (CustomUtility.shouldProcessAfterStopRecord()) {

						screenView2.stopRecord(isRecordingReservation, stopResult);
						stopWatcher();

						LTSplitBar splitBar = getLTSplitBar();
						updateChannelListInfo();
						if (splitBar != null) {
							splitBar.updateSdProgramList();
						}

						// update Sdcard Info
						if (!finishAppAfterStopRecord_) {
							TunerServiceMessage.sendGetSdRecordContent(this);
						}

						LTCurrentProgramManager.getInstance().setIsManualRecording(false);

						// Viewing full-seg while the auto state says one-seg resets the auto state
						// to full-seg with sub decoding off.
						if (State.getSegmentState() == State.FULLSEG
								&& (AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()
								|| AutoSegmentState.getSegmentState() == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue())) {
							AutoSegmentState.setSegmentState(SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
						}

						// A pending reservation in auto mode asks the service for the current
						// segment, unless the app is finishing.
						if (stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
								&& LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 0
								&& !finishAppAfterStopRecord_) {
							TunerServiceMessage.sendGetCurrentSegment(this);
						}
					}

					if (mAppRecordStopDialog_ != null) {
						mAppRecordStopDialog_.dismiss();
						mAppRecordStopDialog_ = null;
					}

					// A stop requested before closing now finishes the app.
					if (finishAppAfterStopRecord_) {
						finishAppAfterStopRecord_ = false;
						finish(true);
					}
					return;
				}

				// SD record list
				case TunerServiceMessage.NOTIFY_UPDATE_RECORD_CONTENT:
				case TunerServiceMessage.GET_SD_RECORD_CONTENT: {
					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);

					// SD record data is reloaded and the split bar list redrawn; update notices
					// and get replies share this path.
					LTCurrentSdProgramManager.getInstance().setRecordProgramData(this);
					splitBar.updateSdProgramList();
					return;
				}

				case TunerServiceMessage.NOTIFY_PRESTART_RESERVATION_RECORD: {
					Logger.v("NOTIFY_PRESTART_RESERVATION_RECORD");
					LTScreenControllerKeyView screenController = getLTScreenControllerKeyView();
					if (screenController != null) {
						screenController.hideSegmentChangeDialog();
					}
					hideSelectServiceDialog();

					Bundle bundle = msg.getData();
					if (bundle == null) {
						Logger.i("bundle == null");
						return;
					}

					bundle.setClassLoader(this.getClassLoader());
					PreReservationReqInfo preReservReqinfo = (PreReservationReqInfo) bundle
							.getParcelable("PreReservationReqInfo");
					// Only result 1, a successful channel select, continues the pre-reservation.
					if (msg.arg1 == 1) {
						Logger.d("NOTIFY_PRESTART_RESERVATION_RECORD SUCCESS_CHANNEL_SELECT ");
						processPrestartReservationComp(preReservReqinfo, false);
					}
					return;
				}

				case TunerServiceMessage.GET_START_TIME: {
					Logger.v("GET_START_TIME :");
					// The start time is accepted only while mIsWaitingStartRecord is set. It is
					// cleared before use, so duplicates are dropped.
					if (!mIsWaitingStartRecord) {
						// the recording may already have been stopped
						Logger.w("already stopped record");
						return;
					}
					mIsWaitingStartRecord = false;

					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
					if (screenController != null) {
						if (msg.arg1 < 0) {
							screenController.failureStartRecord();
							return;
						}

						EnumSet stateInTuner = (EnumSet) msg
								.getData().getSerializable(
										EnumSet.class.getSimpleName());

						// Pending reservation records start as PENDING and others as EXECUTING.
						// EXECUTING starts the one-second watcher and shows the time since the
						// reported start.
						boolean isPending = stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING);

						boolean isRecordingReservation = (stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD) || isPending);

						AirTunerServiceMessageList.Record.RecordStartResult resultStart;
						if (isPending) {
							resultStart = AirTunerServiceMessageList.Record.RecordStartResult.PENDING;
						} else {
							resultStart = AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING;
						}

						screenController.setRecordTime(-1L);

						// not shown while the state is idle
						if (State.getState() != State.RECORDING) {
							screenController.startRecord(isRecordingReservation, resultStart);
						}

						if (AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING.equals(resultStart)) {
							mStartRecordTime = msg.getData().getLong("time");
							Logger.v("GET_START_TIME :" + mStartRecordTime);
							startWatcher(0L, 1L, TimeUnit.SECONDS);
							setRecordTime(mStartRecordTime);
						}
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_START_RESERVATION_RECORD: {
					if (baseLayout_ == null) {
						Logger.w("baseLayout_ is null.");
						return;
					}

					LTScreenControllerKeyView screenController = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
					// Non-error results fetch program info, prepare the record UI and stop the
					// two-hour timer. All results then break to the shared record-start code.
					AirTunerServiceMessageList.Record.RecordStartResult result = AirTunerServiceMessageList.Record.RecordStartResult.valueOf(msg.arg1);
					switch (result) {
						case CPRM_ERROR:
						case ENTRY_MAX_ERROR:
						case ERROR:
						case NOT_READY:
						case BUSY_ERROR:
						case PROGRAM_MAX_ERROR:
						case UNSUPPORT_SD_ERROR:
							break;
						default:
							getCurrentProgramInfo();
							screenController.readyStartRecord();
							twoHourTimerStop();
							break;
					}
					// continues with the record start result handling after the switch
					break;
				}

				case TunerServiceMessage.NOTIFY_START_RECORD_FORCE_CHANGE_ANTENNA_TYPE: {
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					// The toast shows only when no reservation state is present.
					if (!states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)) {
						Toaster.showLong(this, R.string.toast_info_switch_antenna_external);
					}
					return;
				}

				case TunerServiceMessage.NOTIFY_START_RECORD_FORCE_CHANGE_STORAGE_TYPE: {
					Bundle bundle = msg.getData();
					bundle.setClassLoader(getClassLoader());
					EnumSet states = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
					if (!states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)
							&& !states.contains(TunerStateManager.TunerState.RESERVATION_RECORD)) {
						Toaster.showLong(this, R.string.toast_info_switch_store_internal_memory);
					}
					return;
				}

				case TunerServiceMessage.SET_CHANNEL_LIST:
					// the first notification after setting the channel list is skipped
					if (flagInitSetChannelList_) {
						flagInitSetChannelList_ = false;
						return;
					}
					// Once the first reply after a channel-list send has been skipped, later
					// replies trigger areaSwitch.
					areaSwitch();
					return;

				case TunerServiceMessage.NOTIFY_GET_ANTENNA_INTENSITY_STRING:
					setAntennaIntensityInfo(msg);
					return;

				case TunerServiceMessage.GET_SD_CARD_LIMITED_INFO: {
					// SD card info
					Bundle info = msg.getData();
					info.setClassLoader(this.getClassLoader());
					SdCardInfo cardInfo = (SdCardInfo) info
							.getParcelable("SdCardInfo");
					LTScreenControllerKeyView screenControllKeyView = getLTScreenControllerKeyView();
					if (screenControllKeyView != null) {
						screenControllKeyView.setSdinfo(cardInfo);
					}
					return;
				}

				case TunerServiceMessage.REQUEST_DELETE_NVRAM:
					// delete NVRAM request
					if (bmlType_ == 0) {
						if (baseLayout_ == null) {
							Logger.w("baseLayout_ is null.");
							return;
						}

						// NVRAM deletion for one-seg values 0 to 11, or for value 255 on full-seg,
						// goes to the BML handler. Other requests are answered with 0 directly.
						if ((msg.arg1 <= 11 && msg.arg1 >= 0 && State.getSegmentState() == State.ONESEG)
								|| (msg.arg1 == 255 && State.getSegmentState() == State.FULLSEG)) {
							bmlHandlMessage(this, baseLayout_, msg, isThisActivityOnScreen_);
							return;
						}
						sendRespondDeleteNvram(0, null);
					}
					return;

				case TunerServiceMessage.NOTIFY_BML_ZIP_CODE:
					Logger.d("NOTIFY_BML_ZIP_CODE");

					if (State.getSegmentState() == State.ONESEG) {
						return;
					}

					bmlHandlMessage(this, baseLayout_, msg,
							isThisActivityOnScreen_);
					return;

				default:
					Logger.d("default: " + msg.what);
					return;
			}

			// record start result
			LoggerRTM.e("notify record start error code : " + msg.arg1);

			if (baseLayout_ == null) {
				Logger.w("baseLayout_ is null.");
				return;
			}

			LTScreenControllerKeyView screenView2 = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
			if (screenView2 != null) {
				// Dialogs close first. Errors show their toast and mark the start as failed,
				// NOT_READY returns quietly, and other results start the record UI.
				screenView2.hideSegmentChangeDialog();
				hideSelectServiceDialog();
				Bundle bundle = msg.getData();
				EnumSet stateInTuner = (EnumSet) bundle.getSerializable(EnumSet.class.getSimpleName());
				AirTunerServiceMessageList.Record.RecordStartResult result = AirTunerServiceMessageList.Record.RecordStartResult.valueOf(msg.arg1);
				switch (result) {
					case CPRM_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_11);
						screenView2.failureStartRecord();
						return;
					case ENTRY_MAX_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_19);
						screenView2.failureStartRecord();
						return;
					case ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_20);
						screenView2.failureStartRecord();
						return;
					case NOT_READY:
						return;
					case BUSY_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_10);
						screenView2.failureStartRecord();
						return;
					case PROGRAM_MAX_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_2);
						screenView2.failureStartRecord();
						return;
					case UNSUPPORT_SD_ERROR:
						Toaster.showShort(this, R.string.toast_info_stop_record_oneseg_error_4);
						screenView2.failureStartRecord();
						return;
					default: {
						twoHourTimerStop();

						LTSplitBar splitBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
						updateChannelListInfo();
						splitBar.updateSdProgramList();

						boolean isRecordingReservation = stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
								|| stateInTuner.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING);

						screenView2.setRecordTime(-1L);
						screenView2.startRecord(isRecordingReservation, result);

						// EXECUTING stores the start time, starts the one-second watcher and
						// records the program id from arg2.
						if (AirTunerServiceMessageList.Record.RecordStartResult.EXECUTING.equals(result)) {
							mStartRecordTime = bundle.getLong("time");
							startWatcher(0L, 1L, TimeUnit.SECONDS);
							screenView2.setRecordTime(-1L);
							setRecordProgramId(msg.arg2);
						}
						break;
					}
				}
			}
			return;
		} finally {

			// copyFrom carries the what, arg1, arg2 and data over, so subscribers get the values
			// after the original message goes back to its handler.
			Message copyMsg = new Message();
			copyMsg.copyFrom(msg);
			EventAggregator.getEvent(new MessageReceivedOnScreenEvent[0])
					.publish(copyMsg);
		}
	}

  /**
   * 初期動作の共通処理
   */
  private void processCommonWhenHandlingInitializePreview(boolean audio) {
    // Shared by INITIALIZE_PREVIEW with audio true and the update-channel reply with false.
    // Antenna setting 2 applies the stored antenna type; audio streaming starts with or without
    // the extra false argument, then background execution runs.
    if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 2) {
      setAntennaType(LTSharedPreferences.getInstance().getAntennaSetting(this));
    }
    if (audio) {
      AudioOutputManager.getInstance().startAudioStreaming(this, false);
    }
    else {
      AudioOutputManager.getInstance().startAudioStreaming(this, false, false);
    }
    BackgroundManager.getInstance().backgroundExecute();
  }

  // Toast表示（セグメント変更時)
  private void showSegmentChangeToast(int beforeSegment) {
    // 受信レベルを取得する
    LTReceptionNotificationUtility.queryReceptionLevel(this);
    // Previous at 12 or above and new at 11 or below shows the one-seg toast. New at 12 or above
    // after a previous 10 or 11 shows the full-seg toast. For example, 13 then 5 shows the one-seg
    // toast, 10 then 13 the full-seg toast, and 5 then 13 neither.
    if ((beforeSegment <= 11)  && (toastBeforeSegment_ >= 12)) {
      Toaster.showShort(getApplicationContext(), R.string.toast_inf_changed_segment_one);
      updateProgramListAndChannelList();
    } else if ((beforeSegment >= 12)  && ((toastBeforeSegment_ <= 11) && (toastBeforeSegment_ >= 10))) {
      Toaster.showShort(getApplicationContext(), R.string.toast_inf_changed_segment_full);
      updateProgramListAndChannelList();
    } else {
      // toastを表示させない(何もしない。)
    }
    // The new value becomes the previous one for the next change, whether or not a toast was
    // shown.
    toastBeforeSegment_ = beforeSegment;
  }

  private void updateProgramListAndChannelList() {

    // When the device clears program lists on a segment change, the list is emptied and the
    // schedule requested again. Program info and the channel lists refresh either way.
    if (CustomUtility.isClearProgramListSegmentChange() && baseLayout_ != null) {
      LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
      if( slidBar != null ){
        slidBar.clearProgramList();
      }
      LTChannelData currentChannelData = LTStationChannelManager.getInstance().getCurrentChannelData();
      if (currentChannelData != null) {
        getProgramSchedule(getCurrentSegmentType(),currentChannelData.getChannelId());
      }
    }
    TunerServiceMessage.sendGetCurrentProgramInfo(this, State.getSegmentState() == State.ONESEG);

    // 現在の番組情報を明示的に更新する
    getCurrentProgramInfo(State.getSegmentState());
    updateChannelListInfo();
    if (channelListDialog_ != null) {
      channelListDialog_.updateChannelList();
    }
  }

  // ARIBエラーメッセージの受信処理
  private void receiveAribErrorMessage(AribErrorInfo info) {

    AribErrorInfo.NotifyDescript notifyDescript = info.GetNotifyDescript();
    AribErrorInfo.OccurredType occurredType = info.GetOccurredType();
    boolean isOneSeg = info.GetIsOneSeg();

    Logger.v("receiveAribErrorMessage() "
      + "AribErrorInfo: " + info
      + ", NotifyDescript: " + notifyDescript
      + "OccurredType: " + occurredType
      + ", isOneSeg: " + isOneSeg );

    // Error codes reported as OCCURRED are shown and the others hidden. A full key storage shows
    // its own dialog, and unknown codes are ignored.
    switch(notifyDescript) {
    case ARIB_ERROR_E202: // ARIBエラー
    case ARIB_ERROR_E203: // ARIBエラー
    case SOFTCAS_ERROR_EC21: // SoftCAS Error
    case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER: // SoftCAS Error
    case SOFTCAS_ERROR_EC23: // SoftCAS Error
      if( AribErrorInfo.OccurredType.OCCURRED.equals(occurredType)) {
        showAribErrorMessage(notifyDescript, isOneSeg);
      }
      else{
        hideAribErrorMessage(notifyDescript);
      }
      break;

    case SOFTCAS_ERROR_KEY_STORAGE_FULL: // キー保存領域が上限に達した
      showCasRmpFullMessageDialog();
      break;

    default: // ARIBに影響のない場合や知らないメッセージが送られてきた場合
      // nop
      break;
    }
  }

  // ARIBのエラーメッセージを表示する
  private void showAribErrorMessage(AribErrorInfo.NotifyDescript notifyDescript, boolean isOneSeg){
    // ec23Flag_ records whether EC23 is showing, so SET_SEGMENT_CHANGE can show it again after a
    // switch to full-seg.
    Logger.v("showAribErrorMessage() descript: " + notifyDescript + ", isOneSeg: " + isOneSeg);
    switch(notifyDescript) {
    case ARIB_ERROR_E202:
    case ARIB_ERROR_E203:
      showScreenARIBError(notifyDescript, isOneSeg);
      break;
    case SOFTCAS_ERROR_EC21:
    case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
      ec23Flag_ = false;
      showScreenARIBError(notifyDescript, isOneSeg);
      break;
    case SOFTCAS_ERROR_EC23:
      ec23Flag_ = true;
      showScreenARIBError(notifyDescript, isOneSeg);
      break;
    default:
      // nop
      break;
    }
  }

  // ARIBエラーメッセージを非表示にする
  private void hideAribErrorMessage(AribErrorInfo.NotifyDescript notifyDescript){
    Logger.v("hideAribErrorMessage() descript: " + notifyDescript);
    switch(notifyDescript) {
    case ARIB_ERROR_E202:
    case ARIB_ERROR_E203:
      // E202 and E203 hide with argument 1. The CAS errors use the no-argument form, and EC23 also
      // clears its flag.
      hideScreenARIBError(1);
      break;
    case SOFTCAS_ERROR_EC21:
      hideScreenARIBError();
      break;
    case SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER:
      hideScreenARIBError();
      break;
    case SOFTCAS_ERROR_EC23:
      ec23Flag_ = false;
      hideScreenARIBError();
      break;
    default: // SOFTCAS_ERROR_KEY_STORAGE_FULLなどは処理しない。
      // nop
      break;
    }
  }

  private void showCasRmpFullMessageDialog() {
    CasRmpFullMessageDialog casRmpFullMessageDialog = new CasRmpFullMessageDialog();
    casRmpFullMessageDialog.show(getFragmentManager(), "StationTV");
  }

  private void debugShowSegmentState(int state, int newSegmentState, int oldSegmentState) {
    Logger.d("NOTIFY_SEGMENT_CHANGE");
    Logger.d("  mode:" + state + "  SegmentState:" + oldSegmentState + "->" + newSegmentState);
  }

 private void setRecordTime(long startRecordTime) {
  Logger.v("setRecordTime :" + startRecordTime + "; SystemClock :" + SystemClock.elapsedRealtime());
  // Elapsed time is elapsedRealtime minus the stored start, so the start has to be on the same
  // clock. For example, start 50000 ms and now 110000 ms shows 60000 ms.
  long recordTime = SystemClock.elapsedRealtime() - startRecordTime;

   if( baseLayout_ == null ){
     Logger.w("baseLayout_ is null.");
     return;
   }
  LTScreenControllerKeyView view = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
  view.setRecordTime(recordTime);
 }

 @Override
 protected void postWatcher() {
  super.postWatcher();
  // After the base watcher step, the elapsed time is refreshed from mStartRecordTime.
  setRecordTime(mStartRecordTime);
 }

 private void setRecordProgramId(int recordProgramId) {
  LTCurrentProgramManager.getInstance().setRecordProgramId(recordProgramId);
 }

  private void getCurrentProgramInfo() {
    // Program info is not requested while reconnecting or starting to view; the action bar is
    // cleared instead.
    if(    (State.getState() == State.DEVICE_RECONNECTING)
        || (State.getState() == State.DEVICE_REQ_RECONNEC)
        || (State.getState() == State.STARTING_VIEW)) {
      // 録画再生中は番組情報を取得しない
      updateActionBarCustomView(null);
    } else {
      TunerServiceMessage.sendGetCurrentProgramInfo(this);
    }
  }

  private void getCurrentProgramInfo(int segmentType, boolean willResetAudio) {

  // 録画再生中は番組情報を取得しない
  if((State.getState() == State.DEVICE_RECONNECTING)
    || (State.getState() == State.DEVICE_REQ_RECONNEC)
    || (State.getState() == State.STARTING_VIEW)) {
    updateActionBarCustomView(null);
  }else{
    // The reset choice is stored only when the request is sent. GET_CURRENT_PROGRAM_INFO sets it
    // back to true after one reply.
    mWillResetAudioWhenGetProgramInfo_ = willResetAudio;
    TunerServiceMessage.sendGetCurrentProgramInfo(this, segmentType);
  }

 }

  private void getCurrentProgramInfo(int segmentType) {

    // 録画再生中は番組情報を取得しない
    if(    (State.getState() == State.DEVICE_RECONNECTING)
        || (State.getState() == State.DEVICE_REQ_RECONNEC)
        || (State.getState() == State.STARTING_VIEW)) {
      updateActionBarCustomView(null);
    } else {
      TunerServiceMessage.sendGetCurrentProgramInfo(this, segmentType);
    }
  }

  private void setCurrentProgramInfo(Message msg) {
    Bundle bundle = msg.getData();
    bundle.setClassLoader(getClassLoader());
    // The program shown in the action bar is also stored as current, and a live-play event is
    // sent.
    ProgramInfo info = bundle.getParcelable("ProgramInfo");
    updateActionBarCustomView(info);
    LTCurrentProgramManager.getInstance().setCurrentProgramInfo(info);
    SendLogToEventHub.sendLivePlay(LTScreenActivity.this, getIntent());
  }

  protected void updateChannelData(Message msg, boolean showChannel) {
    Bundle bundle = msg.getData();
    String[] names = bundle.getStringArray("String[]");
    LTStationChannelData data = new LTStationChannelData();
    data.setDatas(getApplicationContext(), names);
    // Channel data from the reply is applied only while viewing, starting to record or recording.
    if ((State.getState() == State.VIEWING)
      || (State.getState() == State.STARTING_RECORD)
      || (State.getState() == State.RECORDING)) {
      updateChannelData(data, showChannel);
    }
  }

  protected void updateChannelData(LTStationChannelData data, boolean showChangeAreaDialog) {
    // Reconciles a received station with the current one: segment mismatch, area change, temporary
    // ids, the slot to make current, saving the channel list, and a segment switch when the
    // current side is empty.
    LTChannelData seg1Channel = data.getData(LTStationChannelManager.getInstance().getSeg1Index());
    LTChannelData subSeg1Channel = data.getData(LTStationChannelManager.getInstance().getSubSeg1Index());
    boolean isChangedChannelData = false;
    // Only the other segment has data. A recording keeps things as they are; auto mode switches
    // segment by the sub service id; other modes make the sub slot current without switching.
    if (seg1Channel == null && subSeg1Channel != null) {
      Logger.i("updateChannelData : Have No Channel Data but have Sub Channel Data, Segment Mismatched!");
      if (State.isRecording() || State.isRecordingPending() || State.isReservationRecording()) {
        Logger.i("updateChannelData : Segment Mismatched but in Recording, do nothing");
      } else if (LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 0) { // 0: 自動
        Logger.i("updateChannelData :Segment Mismatched! SegmentType is Auto, Change Segment.");
        short targetChannelServiceId = (short) subSeg1Channel.getServiceID();
        setSegmentStateToServiceIdWithOnlyOneSideSegment(targetChannelServiceId);
      } else {
        Logger.i("updateChannelData :Segment Mismatched! SegmentType is Not Auto, set Channel Info only");
        LTStationChannelManager.getInstance().setCurrentStationData(data, LTStationChannelManager.getInstance().getSubSeg1Index());
        updateActionBarStation();
        LTStationChannelManager.getInstance().setTempChannelId(subSeg1Channel.getChannelId(), null);
      }
      return;
    }

    LTChannelData currentChannel =
    LTStationChannelManager.getInstance().getCurrentChannelData();

    // Without a current channel, the received station's first channel number becomes current.
    if (currentChannel == null && seg1Channel != null) {
      LTStationChannelManager.getInstance().setCurrentStationData(Integer.parseInt(seg1Channel.getChannelNumber()));
      currentChannel = LTStationChannelManager.getInstance().getCurrentChannelData();
    }

    // 現局と同じCH番号で違うネットワークIDの局を受信した（エリア変更）
    if (currentChannel != null
      && seg1Channel != null
      && LTStationChannelManager.getInstance().isAppropriateCurrentStationData(seg1Channel) == false
      && seg1Channel.getChannelNumber().equals(currentChannel.getChannelNumber())
      && seg1Channel.getNetworkID() != currentChannel.getNetworkID()) {
      // アンテナ強度デバッグモードかつチューナー種別が1の場合はエリア変更を通知しない
      if (AppGeneralSetting.getInstance().getAntennaIntensityDebugMode() == 1
        && AppGeneralSetting.getInstance().getSupportTunerType()
        == 1)
      {
        // The same channel number with a different network id counts as an area change. The dialog
        // is suppressed in antenna debug mode 1 with tuner type 1, and otherwise shown only when
        // showChangeAreaDialog is true; the BML types reset either way.
        Logger.i("ignore change area for debug mode");
      }else if (showChangeAreaDialog) {
        showNotifyChangeAreaDialog();
      }
      isChangedChannelData = true;
    } else if (
      currentChannel != null
      && seg1Channel != null
      // 受信した局が現局として適切な場合
      && LTStationChannelManager.getInstance().isAppropriateCurrentStationData(seg1Channel)
      ) {

      String tempChannelId = null;
      if (State.getSegmentState() == State.FULLSEG) {
        tempChannelId = LTStationChannelManager.getInstance().getTempFullsegChannelId();
      } else {
        tempChannelId = LTStationChannelManager.getInstance().getTempOnesegChannelId();
      }
      // A suitable station whose id differs from the temporary id also counts as changed.
      if (tempChannelId != null && tempChannelId.equals(seg1Channel.getChannelId()) == false) {
        Logger.i("received channelId(%s) differs from temporary channelId(%s)", seg1Channel.getChannelId(), tempChannelId);
        isChangedChannelData = true;
      }
    }

    // チャンネル情報が変わった場合はBML種別を設定し直す
    if(isChangedChannelData) {
      // Changed data resets the BML type on one-seg, or on full-seg when full-seg BML is enabled.
      if( State.getSegmentState() == State.ONESEG
      || AppGeneralSetting.getInstance().getEnableFullsegBml()) {
        setBMLType(false);
        setBMLType(true);
      }
    }

    if (
      currentChannel != null
      && seg1Channel != null
      // 同じChannelNumberでネットワークIDが異なる局が存在する
      && seg1Channel.getChannelNumber().equals(currentChannel.getChannelNumber())
      && seg1Channel.getNetworkID() != currentChannel.getNetworkID()
      ) {
      // On an area change, the temporary ids move to the received station.
      String oneSegId = null;
      if (subSeg1Channel != null) {
        oneSegId = subSeg1Channel.getChannelId();
      }
      LTStationChannelManager.getInstance().setTempChannelId(seg1Channel.getChannelId(), oneSegId);
    }

    // 一時チャンネルIDが未設定
    if (LTStationChannelManager.getInstance().getTempOnesegChannelId() == null
      && LTStationChannelManager.getInstance().getTempFullsegChannelId() == null) {
      // When no temporary id exists yet, the received station's ids become the temporary ids.
      if (seg1Channel != null) {
        String oneSegId = null;
        if (subSeg1Channel != null) {
          oneSegId = subSeg1Channel.getChannelId();
        }
        LTStationChannelManager.getInstance().setTempChannelId(seg1Channel.getChannelId(), oneSegId);
      }

    }

    if (currentChannel != null) { // 現局が存在する場合
      // The current channel's index is kept when found; otherwise the slot from getSeg1Index is
      // used.
      int index = data.getIndexByChannelId(currentChannel.getChannelId());
      if (index == -1) {
        index = LTStationChannelManager.getInstance().getSeg1Index();
      }
      // 選局中のServiceIdから選局先を決める
      if (mPhyChSelectingServiceId != -1 && State.getSegmentState() == State.ONESEG
          == LTStationChannelManager.isServiceIdForOneseg((short) mPhyChSelectingServiceId)) {
        // A selection in progress on the current segment takes the slot of its service id.
        index = data.getIndexByServiceId(mPhyChSelectingServiceId);
        if (index == -1) {
          index = LTStationChannelManager.getInstance().getSeg1Index();
        }
      } else if (mPhyChSelectingServiceId != -1) {

        // 選局中のServiceIdが現在のセグメントと合わない場合は、
        // 反対側のセグメントの対応する局を選局先にする
        int targetChannelIndex = data.getIndexByServiceId(mPhyChSelectingServiceId);

        if (targetChannelIndex == -1) {
          index = LTStationChannelManager.getInstance().getSeg1Index();
        }
        else {
          if( State.getSegmentState() == State.ONESEG ){
            // A service id on the other segment maps across by 24 slots. For example, a full-seg
            // target at slot 2 with State one-seg becomes slot 26, falling back to 24 when that
            // slot is empty; a one-seg target at 25 with State full-seg becomes 1, falling back to
            // 0.
            index = targetChannelIndex + 24;
            if ( data.getData(index) == null ) {
              index = 24;
            }
          }
          else {
            index = targetChannelIndex - 24;
            if( data.getData(index) == null ){
              index = 0;
            }
          }
        }
      }

      LTStationChannelManager.getInstance().clearCurrentStationData();
      LTStationChannelManager.getInstance().setCurrentStationData(data, index);
    } else { // 現局が存在しない場合

      int index = LTStationChannelManager.getInstance().getSeg1Index();
      // 選局中のServiceIdから選局先を決める
      if (mPhyChSelectingServiceId != -1 && State.getSegmentState() == State.ONESEG
        == LTStationChannelManager.isServiceIdForOneseg((short) mPhyChSelectingServiceId)) {
        index = data.getIndexByServiceId(mPhyChSelectingServiceId);
        if (index == -1) {
          index = LTStationChannelManager.getInstance().getSeg1Index();
        }
      }

      LTStationChannelManager.getInstance().setCurrentStationData(data, index);
    }

    // The channel list is rebuilt only when saveChannelData reports a change.
    if(LTStationChannelManager.getInstance().saveChannelData(data)) {
      createChannelListInfo();
    }

    LTStationChannelManager.getInstance().checkCurrentStationData(data);

    if( baseLayout_ == null ){
      Logger.w("baseLayout_ is null.");
      return;
    }
    LTSplitBar slidBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
    if( slidBar == null ){
      Logger.w("slidBar is null.");
    }
    else{
      slidBar.updateMultiChannelKey();
    }
    updateChannelListInfo();
    updateActionBarStation();
    // The selection in progress has been used and is cleared here.
    mPhyChSelectingServiceId = -1;
    // Outside NIT search mode and when not recording, a station with no service on the current
    // segment triggers changeSegment.
    if(!CustomUtility.isChannelSearchModeNit()){
      if ((State.getState() == State.STARTING_RECORD)
        || (State.getState() == State.RECORDING)
        || (State.getState() == State.STARTING_RECORD)) {
        return;
      }
      if (State.getSegmentState() == State.ONESEG) {
        if (data.getData(24) == null) {
          // 表示中のセグメントに局がなければセグメントを切り替える
          changeSegment();
        }
      } else {
        if (data.getData(0) == null) {
          changeSegment();
        }
      }
    }
  }

  private void showNotifyChangeAreaDialog() {
    // A dialog that is still showing is dismissed before a new one is created.
    if ( notifyChangeAreaDialog_ != null) {
      if ( notifyChangeAreaDialog_.getDialog() != null
          && notifyChangeAreaDialog_.getDialog().isShowing() ) {
        notifyChangeAreaDialog_.dismiss();
      }
      notifyChangeAreaDialog_ = null;
    }
    notifyChangeAreaDialog_ = new NotifyChangeAreaDialog();
    notifyChangeAreaDialog_.show(getFragmentManager(), "StationTV");
  }

    @Override
    public void updateActionBarCustomView(ProgramInfo programInfo) {

        // Without a visible action bar, the controller shows the title instead.
        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateTitle(programInfo);
            }

            return;
        }

        // The custom view is rebuilt on each call, which also drops its previous click listener.
        getActionBar().setCustomView(createCustomActionView());
        LinearLayout customView = (LinearLayout)getActionBar().getCustomView();
        boolean isOneseg = (State.getSegmentState() == State.ONESEG);
        setSegmentName(customView, isOneseg);
        // The native segment state follows the displayed segment, with sub decoding off.
        AutoSegmentState.setSegmentStateNative(isOneseg ?
                SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue() : SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
        LTStationChannelData channelData = LTStationChannelManager.getInstance().getCurrentStationDataForDisplay();

        TextView viewRemoconIndex = (TextView)customView.findViewById(R.id.action_bar_remocon_index_text);
        if (viewRemoconIndex != null) {
            int remoconIndex = -1;
            if(null != channelData) {
                remoconIndex = channelData.getRemoconIndex();
            }
            if (remoconIndex >= 0) {
                // The remote index is shown 1-based: 0 shows "1", and a negative index shows "-".
                remoconIndex = remoconIndex + 1;
                viewRemoconIndex.setText("" + remoconIndex);
            }
            else {
                viewRemoconIndex.setText("-");
            }
            Logger.v("viewRemoconIndex: " + viewRemoconIndex.getText());
        }

        String channelName = "";
        if (null != channelData) {
            channelName = channelData.getStationName();
        }
        int serviceCount = LTStationChannelManager.getInstance().getCurrentServiceNumber();
        // More than one service appends the count, so a station named Name with three services
        // shows as "Name(3)".
        if (serviceCount > 1) {
            channelName = channelName + "(" + serviceCount + ")";
        }
        PxTextView viewChannelName = (PxTextView)customView.findViewById(R.id.action_bar_channel_name_text);
        if (viewChannelName != null) {
            viewChannelName.setText(channelName);
            Logger.v("viewChannelName: " + viewChannelName.getText());
        }

        // A null program clears the split bar's program list and leaves the program name unset.
        if (null == programInfo) {
            Logger.v("updateActionBarCustomView programInfo is null.");
            if (null == baseLayout_) {
                Logger.w("baseLayout_ is null.");
                return;
            }
            LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
            splitBar.clearProgramList();
            return;
        }

        PxTextView viewProgramName = (PxTextView)customView.findViewById(R.id.action_bar_program_name_text);
        if (viewProgramName != null) {
            viewProgramName.setText(programInfo.GetTitle());
            Logger.v("viewProgramName: " + viewProgramName.getText());
        }

        if (State.getState() == State.RECORDING) {
            ImageView imageRecording = (ImageView)customView.findViewById(R.id.action_bar_ic_rec_image);
            if (imageRecording != null) {
                imageRecording.setVisibility(View.VISIBLE);
            }
        }

        if (CustomUtility.isShowDetailsByTappingActionBar()) {
            // Tapping opens program details for the program and channel current at tap time;
            // either being null does nothing.
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ProgramInfo programInfo = LTCurrentProgramManager.getInstance().getCurrentProgramInfo();
                    if (null == programInfo) {
                        Logger.v("updateActionBarCustomView onClick programInfo is null.");
                        return;
                    }
                    LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
                    if (null == channelData) {
                        Logger.v("updateActionBarCustomView onClick channelData is null.");
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), LTProgramDetailActivity.class);
                    intent.putExtra("intent_name_activity", LTScreenActivity.class.getName());
                    intent.putExtra("ProgramInfo", programInfo);
                    intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM", channelData.getChannelId());
                    startActivity(intent);
                }
            });
        }
    }

    public void updateActionBarSegment() {

        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateSegmentText(State.getSegmentState());
            }

            return;
        }

        View customView = getActionBar().getCustomView();
        if (customView == null) {
            return;
        }
        LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
        if (null == channelData) {
            Logger.v("updateActionBarSegment getCurrentChannelData() is null");
            return;
        }
        // Here the segment name follows the current channel's segment, not State.
        boolean isOneseg = channelData.isOneSeg();
        setSegmentName(customView, isOneseg);
        AutoSegmentState.setSegmentStateNative(isOneseg ?
                SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue() : SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
    }

    public void updateActionBarStation() {

        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateStation();
            }

            return;
        }

        View customView = getActionBar().getCustomView();
        ProgramInfo programInfo = null;

        if (customView != null) {
            PxTextView textView = (PxTextView)customView.findViewById(R.id.action_bar_program_name_text);
            String programName = null;
            if (textView != null) {
                programName = textView.getText().toString();
            }
            // A placeholder program carrying the displayed title keeps that title while the
            // station part is redrawn.
            programInfo = new ProgramInfo(programName, 0, 0, 0, 0, 0, null, null, 0, 0, 0, 0, 0, 0, 0, null, 0);
        }
        updateActionBarCustomView(programInfo);
    }

    public void updateActionBarRemocon() {

        if ((AppGeneralSetting.getInstance().getActionBarVisible() == false) || (getActionBar() == null)) {
            LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateRemocon();
            }

            return;
        }

        View customView = getActionBar().getCustomView();
        if (customView == null) {
            return;
        }
        TextView viewRemoconIndex = (TextView)customView.findViewById(R.id.action_bar_remocon_index_text);
        if (viewRemoconIndex != null) {
            if(null == LTStationChannelManager.getInstance().getCurrentStationDataForDisplay()) {
                return;
            }
            // Same 1-based display as updateActionBarCustomView; without station data the text is
            // left as it is.
            int remoconIndex = LTStationChannelManager.getInstance().getCurrentStationDataForDisplay().getRemoconIndex();
            if (remoconIndex >= 0) {
                remoconIndex = remoconIndex + 1;
                viewRemoconIndex.setText("" + remoconIndex);
            }
            else {
                viewRemoconIndex.setText("-");
            }
            Logger.v("viewRemoconIndex: " + viewRemoconIndex.getText());
        }
    }

    private View createCustomActionView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.view_screen_action_bar_lt, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.LayoutParams) PARAM_MP_MP);
        customView.setLayoutParams(params);
        // Target type 1 hides the segment image.
        if (AppGeneralSetting.getInstance().getTargetType() == 1) {
            View imgSeg = customView.findViewById(R.id.action_bar_seg_name_img);
            if (imgSeg != null) {
                imgSeg.setVisibility(View.GONE);
            }
        }
        return customView;
    }

    /**
     * CustomViewのクリア.<br>
     */
    public void clearActionBarCustomView() {
        // An empty view replaces the custom view.
        if (getActionBar() != null) {
            getActionBar().setCustomView(new View(this));
        }
    }

    private void changeSegment() {
        // セグメント変更無効時.
        int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
        // Toggles to the other main segment with sub decoding off. Settings of 2 or more, or a
        // blocked transition, do nothing.
        if (segmentType >= 2) {
            return;
        }
        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        SegmentState onsegState;

        if (SegmentTransitionManager.getMainSegmentType(SegmentState.getSegmentType(AutoSegmentState.getSegmentState())) == 1) {
            onsegState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
            State.setSegmentState(State.FULLSEG);
            Logger.i("try : fixed fullseg");
        } else {
            onsegState = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
            State.setSegmentState(State.ONESEG);
            Logger.i("try : fixed oneseg");
        }

        // While recording, the state is limited to one the recording allows. Auto mode pins the
        // segment; a later selection reply unpins it.
        if (State.isRecording() == true) {
            onsegState = SegmentTransitionManager.getCanRecordSegmentState(onsegState);
        }

        if (segmentType == 0) {
            AutoSegmentState.fixSegment(true);
        }
        else {
            AutoSegmentState.fixSegment(false);
        }
        AutoSegmentState.setSegmentState(onsegState.getValue());

        TunerServiceMessage.sendSetSegmentChange(this, onsegState, segmentType);
    }

    private void changeSegmentManualMode() {

        // セグメント変更無効時.
        if (!SegmentTransitionManager.canChangeSegment()) {
            // Manual mode: the main segment toggles, and both the native and the auto state are
            // set before the change is sent with the current setting.
            return;
        }

        SegmentState onsegState = SegmentState.getSegmentType(AutoSegmentState.getSegmentState());
        int segmentType = SegmentTransitionManager.getMainSegmentType(onsegState);
        // A main type other than 0 or 1 keeps the current state value.
        if(segmentType == 1) {
            onsegState = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
            State.setSegmentState(State.ONESEG);
        }
        else if (segmentType == 0) {
            onsegState = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
            State.setSegmentState(State.FULLSEG);
        }
        if (State.isRecording() == true) {
            onsegState = SegmentTransitionManager.getCanRecordSegmentState(onsegState);
        }
        AutoSegmentState.setSegmentStateNative(onsegState.getValue());

        AutoSegmentState.setSegmentState(onsegState.getValue());

        TunerServiceMessage.sendSetSegmentChange(this, onsegState, LTSharedPreferences.getInstance().getSegmentTypeSetting(this));
    }

    /**
     * セグメント変更.
     * @param state セグメント変更時の遷移先状態
     */
    private void changeSegment(int state) {

        // セグメント変更無効時.
        int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
        // Only auto mode acts. Setting 1 passes the checks but sends nothing.
        if (segmentType >= 2) {
            return;
        }

        if (!SegmentTransitionManager.canChangeSegment()) {
            return;
        }

        int nextState = state;
        if (State.isRecording() == true) {
            nextState = SegmentTransitionManager.getCanRecordSegmentState(SegmentState.getSegmentType(state)).getValue();
        }
        if (segmentType == 0) {
            int currentState = AutoSegmentState.getSegmentState();
            boolean changeFlg = false;
            AutoSegmentState.setSegmentState(nextState);
            // Transitions within one segment keep State. Crossing segments sets State and hides
            // the select-service dialog; for example, full-seg decode-off to one-seg decode-on
            // sets one-seg.
            if (currentState ==
                    SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(State.ONESEG);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(State.ONESEG);
                    changeFlg = true;
                }
            }
            else if (currentState ==
                    SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(State.ONESEG);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(State.ONESEG);
                    changeFlg = true;
                }
            }
            else if (currentState ==
                    SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(State.FULLSEG);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(State.FULLSEG);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                }
            }
            else if (currentState ==
                    SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue()) {
                if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue()) {
                    State.setSegmentState(State.FULLSEG);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue()) {
                    State.setSegmentState(State.FULLSEG);
                    changeFlg = true;
                } else if (nextState ==
                        SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()) {
                }
            }
            if (changeFlg == true) {
                hideSelectServiceDialog();
            }
            updateAllSurfaceView();
            // Decode-off targets also reposition outputs; the change is then sent.
            if (!(nextState == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON.getValue()
                    || nextState == SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON.getValue())) {
                setOutputPositionAutoManual(true, false);
            }

            TunerServiceMessage.sendSetSegmentChange(this, SegmentState.getSegmentType(nextState), segmentType);
        }
    }

    // デバッグメソッド.
    private void getTunerInfoOnce() {
        // Sends one receive-level request.
        TunerServiceMessage.sendGetReceiveLevel(this);
    }

    /**
     * Reception notifications are stopped and started again so the receiving text restarts.
     */
    private void getTunerInfo() {
        Logger.v("in");
        // 受信有りテキストを表示しなくする.
        LTReceptionNotificationUtility.stopReceive(false);

        // 受信有りテキストを表示する.
        LTReceptionNotificationUtility.startReceive(this);
        Logger.v("out");
    }

    /**
     * Builds debug text from TunerInfo. The info is read before the layout check.
     */
    private void setTunerInfo(Message msg) {
        Logger.d("ScreenActivity#setTunerInfo");
        Bundle bun = msg.getData();
        bun.setClassLoader(getClassLoader());
        TunerInfo info = (TunerInfo) bun.getParcelable("TunerInfo");
        String str = "TUNER INFO";
        str += "\n" + " >> " + "ReceiveLevel : " + info.GetReceiveLevel();
        str += "\n" + " >> " + "Receiving : " + info.GetIsReceiving();

        if (null == baseLayout_) {
            Logger.w("baseLayout_ is null.");
            return;
        }

        TextView tv = (TextView)baseLayout_.findViewById(R.id.debug_receive_level_text);
        tv.setText(str);
    }

    /**
     * アンテナ強度のデバッグ表示設定.
     */
    private void setAntennaIntensityInfo(Message msg) {

        // Debug text is written only in antenna-intensity debug mode.
        if (mAntennaIntensityDebugMode == 0) {
            return;
        }

        Logger.d("ScreenActivity#setAntennaIntensityInfo");
        Bundle bun = msg.getData();
        bun.setClassLoader(getClassLoader());
        String str = bun.getString("String");

        if (null == baseLayout_) {
            Logger.w("baseLayout_ is null.");
            return;
        }

        TextView tv = (TextView)baseLayout_.findViewById(R.id.debug_antenna_intentsity_text);
        tv.setText(str);
    }

    private void changeDebugViewVisible() {

        // Toggles the debug layout between visible and invisible, and only in debug mode.
        if (mAntennaIntensityDebugMode != 0) {
            LinearLayout debugLinearLayout = (LinearLayout)baseLayout_.findViewById(R.id.debug_linearlayout);
            if (debugLinearLayout.isShown()) {
                debugLinearLayout.setVisibility(View.INVISIBLE);
            }
            else {
                debugLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.v("onActivityResult requestCode :" + requestCode + "; resultCode :" + resultCode + "; data :" + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Antenna setting 3 applies the antenna type again after settings or after channel edit;
        // setting 2 does so only after settings.
        if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3) {
            if ((requestCode == 500) || mBackFromChannelEdit) {
                mBackFromChannelEdit = false;
                onUpdateAntennaType();
            }
        }

        if (AppGeneralSetting.getInstance().getEnableAntennaSetting() == 2) {
            if (requestCode == 500) {
                onUpdateAntennaType();
            }
        }

        // Result code 2 requests a device reconnect and skips the rest.
        if (resultCode == 2) {
            State.setState(State.DEVICE_REQ_RECONNEC);
            return;
        }

        if (requestCode == 500) {

            // 設定内容の反映.
            if (data != null) {
                int settingChange = data.getIntExtra("setting_change", 0);

                // Bit 4 of setting_change resets the full-seg BML control; for example, 6 has that
                // bit and 3 does not.
                if ((settingChange & 4) != 0) {
                    if (AppGeneralSetting.getInstance().getEnableFullsegBml() == true) {
                        isShowingFullbmlControl = false;
                        LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);
                        if (screenController != null) {
                            screenController.setFullsegBmlLandscapeControlVisibility(false);
                        }
                        Param.resetFullsegScreenRect();
                    }
                }

                CustomUtility.updateAfterSetting(this, settingChange);

                if (null == baseLayout_) {
                    Logger.w("baseLayout_ is null.");
                    return;
                }
                LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
                if (splitBar != null) {
                    splitBar.switchBmlBySegment(0);
                }

                // Fullseg BMLアイコンの更新.
                updateFullsegBmlIcon();

                updateChannelListInfo();
            }

            setTextsuperOutput();

            return;
        }

        if (requestCode == 600) {
            // The surface setting result suppresses the next resume broadcast.
            isSurfaceSettingResult = true;

            return;
        }

    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.d("call: mKeyDisable=" + mKeyDisable + ", event=" + event);
		// While keys are disabled, any key is consumed.
		if (mKeyDisable) {
			return true;
		}

		LTScreenControllerKeyView screenControllerView = getLTScreenControllerKeyView();
		if (screenControllerView == null) {
			Logger.w("screenControllerView is null.");
			return false;
		}

		boolean cancelInputKeyForWeb = false;
		final LTSplitBar splitBar = getLTSplitBar();
		if (splitBar != null) {
			/* スプリットバーに分割されたWebViewが表示されている場合は、WebView側でキーを取得する場合があるため、入力を無効にする。 */
			cancelInputKeyForWeb = splitBar.isWebShown();
		}
		Logger.v("dispatchKeyEvent cancelInputKeyForWeb=" + cancelInputKeyForWeb);

		// Keys with scan code 0, or any key while the split web view shows, skip the BML, channel
		// and D-pad handlers below.
		final boolean isBluetoothEvent = 0 == event.getScanCode() || cancelInputKeyForWeb;

		Logger.d("Bluetooth key event : " + event);
		boolean b = false;
		// A fresh key-down clears the short-press tracking.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			CustomKeyEvent.clearShortPress();
		}

		if (!isBluetoothEvent && LTBmlUtility.dispatchKeyEvent(this, event)) {
			return true;
		}

		if (!isBluetoothEvent && mSelectChannelKeyEventUtility.dispatchKeyEvent(event)) {
			return true;
		}

		if (!isBluetoothEvent && mDpadEventUtility.dispatchKeyEvent(event)) {
			return true;
		}

		// Remaining keys: back clears the ten-key view, media play keys and space are consumed,
		// volume keys map through screenKeyEventToAction, and media next/previous change channel
		// once per press.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (!isBluetoothEvent) {
				b = clearTenKeyView();
				if (b == true) {
					return b;
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP: {
			int action = CustomKeyEvent.screenKeyEventToAction(event);
			// Returning false when music-while-TV applies lets the system take the key. The listed
			// action codes consume, step, change the volume or flick, and any other code hides the
			// volume OSD and falls to super.
			if (action == 1) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					return true;
				}
			} else if (action == 10) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					volumeUp();
					return true;
				}
			} else if (action == 15) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					boolean result = VolumeManagerWrapper.changeVolume(this, true, true);
					if (result) {
						screenControllerView.updateVolumeValue();
					}
					return true;
				}
			} else if (action == 100) {
				screenControllerView.screenLeftFlick();
				return true;
			}
			screenControllerView.hideOsdVolumeControl();
		}

		break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			int action = CustomKeyEvent.screenKeyEventToAction(event);
			if (action == 1) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					return true;
				}
			} else if (action == 11) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					volumeDown();
					return true;
				}
			} else if (action == 16) {
				if (checkPlayingMusicWhileWatchingTV()) {
					Logger.v("not consume event=" + event);
					return false;
				} else {
					boolean result = VolumeManagerWrapper.changeVolume(this, false, true);
					if (result) {
						screenControllerView.updateVolumeValue();
					}
					return true;
				}
			} else if (action == 101) {
				screenControllerView.screenRightFlick();
				return true;
			}
			screenControllerView.hideOsdVolumeControl();
		}

		break;
		case KeyEvent.KEYCODE_ENTER:
			// Enter is consumed unless the web search field has focus.
			if (cancelInputKeyForWeb) {
				final View focusView = getCurrentFocus();
				if (focusView != null && focusView.getId() == R.id.edit) {
					Logger.v("WebSearchView has focus.");
					break;
				}
			}
			return true;
		case KeyEvent.KEYCODE_MEDIA_NEXT: {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				screenControllerView.selectNextChannel();
			}
		}
			return true;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				screenControllerView.selectProvChannel();
			}
		}
			return true;
		case KeyEvent.KEYCODE_SPACE:
			return true;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	private void createSelectChannelKeyEventUtility() {
		mSelectChannelKeyEventUtility = new LTKeyEventUtility(this);
		// Channel keys act only on a fresh key-down. An index outside 0 to 12, or equal to the
		// current channel's index, is consumed without a change.
		IDelegate.IFunc1<KeyEvent, Boolean> selectChannel_Action = new IDelegate.IFunc1<KeyEvent, Boolean>() {

			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				if (0 < event.getRepeatCount()) {
					Logger.v("out: false. 0 < event.getRepeatCount()");
					return false;
				}
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					Logger.v("out: false. event.getAction() != KeyEvent.ACTION_DOWN");
					return false;
				}

				LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
				if (screenControllerKeyView == null) {
					Logger.v("out: false. screenControllerKeyView == null");
					return false;
				}

				// For example, Q gives 0, Shift+Q gives 10, and Shift+E gives -1, which is
				// consumed with no selection.
				int removonIndex = getRemoconIndex(event.getKeyCode(), event.isShiftPressed());
				if (removonIndex < 0 || 12 < removonIndex) {
					Logger.v("out: true. remoconIndex=" + removonIndex);
					return true;
				}
				LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
				if (channelData != null) {
					if (removonIndex == channelData.getRemoconIndex()) {
						Logger.v("out: true. remoconIndex == currentChannelData.getRemoconIndex(). do not select channel remoconIndex=" + removonIndex);
						return true;
					}
					Logger.v("remoconIndex=" + removonIndex + ", currentChannelData.getRemoconIndex()=" + channelData.getRemoconIndex());
				} else {
					Logger.v("currentChannelData=" + channelData);
				}
				// A remote index with no station data is also consumed.
				if (LTStationChannelManager.getInstance().getRemoconStationData(removonIndex) == null) {
					Logger.v("out: true. stationChannelData == null. do not select channel remoconIndex=" + removonIndex);
					return true;
				}
				screenControllerKeyView.selectRemoconChannel(removonIndex);
				Logger.v("out: true. remoconIndex=" + removonIndex);
				return true;
			}
		};
		final int[] CHANNEL_KEY_CODE = {
			KeyEvent.KEYCODE_Q,
			KeyEvent.KEYCODE_W,
			KeyEvent.KEYCODE_E,
			KeyEvent.KEYCODE_R,
			KeyEvent.KEYCODE_T,
			KeyEvent.KEYCODE_Y,
			KeyEvent.KEYCODE_U,
			KeyEvent.KEYCODE_I,
			KeyEvent.KEYCODE_O,
			KeyEvent.KEYCODE_P,
		};
		// Each key is registered under four flag combinations that vary the first and fourth
		// boolean.
		for (int i = 0; i < CHANNEL_KEY_CODE.length; i++) {
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], false, false, false, selectChannel_Action);
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], false, false, true, selectChannel_Action);
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], true, false, false, selectChannel_Action);
			mSelectChannelKeyEventUtility.putAction(CHANNEL_KEY_CODE[i], true, false, true, selectChannel_Action);
		}
	}

	private void createDpadEventUtility() {
		mDpadEventUtility = new LTKeyEventUtility(this);

		// D-pad up raises and down lowers the volume on key-down. Left and right search channels
		// on a long press, and step channel on the release of a short press.
		IDelegate.IFunc1<KeyEvent, Boolean> volumeAPI_Action_d = new IDelegate.IFunc1<KeyEvent, Boolean>() {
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
		IDelegate.IFunc1<KeyEvent, Boolean> volumeAPI_Action_u = new IDelegate.IFunc1<KeyEvent, Boolean>() {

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
		IDelegate.IFunc1<KeyEvent, Boolean> searchChannel_Action = new IDelegate.IFunc1<KeyEvent, Boolean>() {

			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
				if (screenControllerKeyView == null) {
					Logger.w("out: false. screenControllerView is null.");
					return false;
				}

				if (event.isLongPress()) {
					screenControllerKeyView.searchChannels(1);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// short press operation
					screenControllerKeyView.selectProvChannel();
				}
				return true;
			}
		};

		IDelegate.IFunc1<KeyEvent, Boolean> searchUpChannel_Action = new IDelegate.IFunc1<KeyEvent, Boolean>() {

			@Override
			public Boolean invoke(KeyEvent event) {
				if (event == null) {
					Logger.v("out: false. event == null");
					return false;
				}
				LTScreenControllerKeyView screenControllerKeyView = getLTScreenControllerKeyView();
				if (screenControllerKeyView == null) {
					Logger.w("out: false. screenControllerView is null.");
					return false;
				}

				if (event.isLongPress()) {
					screenControllerKeyView.searchChannels(0);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// short press operation
					screenControllerKeyView.selectNextChannel();
				}
				return true;
			}
		};

		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_UP, false, false, false, volumeAPI_Action_d);
		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_DOWN, false, false, false, volumeAPI_Action_u);
		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_LEFT, false, false, false, searchChannel_Action);
		mDpadEventUtility.putAction(KeyEvent.KEYCODE_DPAD_RIGHT, false, false, false, searchUpChannel_Action);
	}

	@Override
	protected void setVisibleActionBarBaseView() {
		// Action bar views follow the visibility setting; initActionBar still runs and then hides
		// the bar when the setting is off.
		if (AppGeneralSetting.getInstance().getActionBarVisible()) {
			super.setVisibleActionBarBaseView();
		}
	}

	@Override
	public void showActionBar() {
		if (AppGeneralSetting.getInstance().getActionBarVisible()) {
			super.showActionBar();
		}
	}

	@Override
	public void hideActionBar() {
		// An active action mode ends before the action bar hides.
		finishActionMode();
		super.hideActionBar();
	}

	@Override
	protected void initActionBar() {
		if (AppGeneralSetting.getInstance().getActionBarVisible()) {
			super.initActionBar();
		} else {
			super.initActionBar();
			if (getActionBar() != null) {
				getActionBar().hide();
			}
		}
	}
	/**
	 * 画面初期化
	 */
	@Override
	public void initLayout() {
		super.initLayout();

		// The action bar base view is removed when the bar is hidden, and the debug view is set
		// up.
		if (!AppGeneralSetting.getInstance().getActionBarVisible()) {
			Logger.v("initLayout ActionBarVisible");
			setGoneActionBarBaseView();
		}

		CustomUtility.setupDebugView(baseLayout_, this);
	}

	/**
	 * 画面非表示から表示時の処理
	 */
	private void onStartView() {
		LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);

		screenController.onStartView();
	}

	/**
	 * チャンネルリストダイアログの表示
	 */
	public void showChannellist(){
		channelListDialog_ = new ChannelListDialog();
		channelListDialog_.show(this.getFragmentManager(), "StationTV");
	}

	/**
	 * 音量アップ
	 */
	private void volumeUp() {
		LTScreenControllerKeyView screenControllerKeyView = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);

		// Either the system volume panel adjusts the level, or the app changes it itself and shows
		// the navigation.
		if (screenControllerKeyView.allowAdjustVolumeBySystemUI()) {
			screenControllerKeyView.hideOsdVolumeControl();
			VolumeManagerWrapper.showVolumePanel(this, AudioManager.ADJUST_RAISE);
			screenControllerKeyView.updateMuteButton();
		} else {
			boolean result = VolumeManagerWrapper.changeVolume(this, true, true);
			if (result) {
				screenControllerKeyView.updateVolumeValue();
			}
			showNavi();
		}
	}

	/**
	 * 音量ダウン
	 */
	private void volumeDown() {
		LTScreenControllerKeyView screenControllerKeyView = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
		if (screenControllerKeyView.allowAdjustVolumeBySystemUI()) {
			screenControllerKeyView.hideOsdVolumeControl();
			VolumeManagerWrapper.showVolumePanel(this, AudioManager.ADJUST_LOWER);
			screenControllerKeyView.updateMuteButton();
		} else {
			boolean result = VolumeManagerWrapper.changeVolume(this, false, true);
			if (result) {
				screenControllerKeyView.updateVolumeValue();
			}
			showNavi();
		}
	}

	/**
	 * 最終視聴チャンネル登録
	 * @param currentChannelId
	 */
	private void setUpdateLastChannel(String currentChannelId, String currentSubChannelId, int change_display_index, int change_sub_index) {
		// Stores the ids, then makes the last channel current with the extra true flag.
		if (currentChannelId != null) {
			if (!StringUtility.isNullOrWhiteSpace(currentChannelId)) {
				LTSharedPreferences.getInstance().setCurrentChannelId(getApplicationContext(), currentChannelId);
			}
			if (!StringUtility.isNullOrWhiteSpace(currentSubChannelId)) {
				LTSharedPreferences.getInstance().setCurrentSubChannelId(getApplicationContext(), currentSubChannelId);
			}

			LTStationChannelManager.getInstance().loadLastListIndex();
			LTStationChannelManager.getInstance().loadLastChannelId();
			String channelId = LTStationChannelManager.getInstance().getLastChannelId();
			LTStationChannelManager.getInstance().setCurrentStationData(channelId, true);
		}
	}

	@Override
	protected boolean isRecordingStoppable() {
		LTScreenControllerKeyView screenControllerKey = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
		return screenControllerKey.isRecordingStoppable();
	}

	@Override
	protected boolean dispatchBackKeyPressed() {
		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if (splitBar != null) {
			return splitBar.dispatchBackKeyPressed();
		}
		return false;
	}

	private boolean clearTenKeyView() {
		boolean ret = false;

		LTSplitBar splitBar = (LTSplitBar)baseLayout_.findViewById(R.id.slidbar);
		if(splitBar != null){
			ret = splitBar.clearTenKey();
		}

		return ret;
	}

	private void startInitializePreview() {
		Logger.v("in");
		// TUNERへTS設定のメッセージを送信
		flagInitSetChannelList_ = true;
		// flagInitSetChannelList_ is set before sending, so the first SET_CHANNEL_LIST reply is
		// skipped; initialization and preview follow.
		TunerServiceMessage.sendSetChannelList(this, LTStationChannelManager.getInstance().getCurrentChannelIdList());
		// TUNERの初期化
		initializePreview();
		// TUNERの再生開始
		setPreview();
		Logger.v("out");
	}

	@Override
	protected void enableOutput(boolean enabled ) {
		super.enableOutput(enabled);
		// The cover view follows the output state.
		hideScreen(enabled);
	}

	private void hideScreen(boolean enabled) {
		final View v = findViewById(R.id.hide_screen_view);
		if (v != null) {
			// Enabling hides the cover and lays the surfaces out again. Disabling shows it,
			// shrinks both video views to 10 by 10 pixels and shows the dialog when in front.
			if (enabled) {
				Logger.d("start output: removed remote display");
				v.setVisibility(View.GONE);
				updateAllSurfaceView();
				CustomUtility.hideCannotOutputDialog();

			} else {
				Logger.d("stop output: add remote display");
				v.setVisibility(View.VISIBLE);
				if (onesegSurfaceView_ != null) {
					onesegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(10,10));
				}
				if (fullsegSurfaceView_ != null) {
					fullsegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(10,10));
				}

				v.bringToFront();
				Logger.d("isThisActivityOnScreen_ = " + isThisActivityOnScreen_);
				if (isThisActivityOnScreen_) {
					CustomUtility.showCannotOutputDialog(getFragmentManager());
				}
			}
		}
	}

	@Override
	protected void initActionBarMenu(Menu menu) {
		if (menu == null) {
			return;
		}
		// The channel list item shows only in landscape outside recording; the mini TV item
		// follows its setting and the recording state.
		if (menu.size() > 0 ) {
			if(!Param.isLandscape(this)) {
				menu.findItem(R.id.dtv_channel_list_item).setVisible(false);
			} else {
				menu.findItem(R.id.dtv_channel_list_item).setVisible((State.getState() != State.RECORDING) && (State.getState() != State.STARTING_RECORD));
			}
		}
		if (!AppGeneralSetting.getInstance().getEnableStartMiniTV()) {
			if (menu.size() > 1)
				menu.findItem(R.id.dtv_minitv_item).setVisible(false);
		} else {
			if (menu.size() > 1)
				menu.findItem(R.id.dtv_minitv_item).setVisible(!State.isRecording());
		}
	}

	@Override
	public void finish() {
		Logger.d("in");
		Logger.d(new Throwable());
		super.finish();
		// Audio status and the view-off notice follow the base finish.
		CustomUtility.refreshAudioStatus(this, false);
		sendMmpViewChanged(false);
		Logger.d("out");
	}

	@Override
	public void initChannelData() {
		LTStationChannelManager.getInstance().getAllChannelDataFromContentProvider();
		LTStationChannelManager.getInstance().loadLastChannelId();
		// When the last channel cannot be made current, State follows the last id's segment.
		if( !LTStationChannelManager.getInstance().setCurrentStationData(LTStationChannelManager.getInstance().getLastChannelId(),true)) {
			if (LTStationChannelManager.getInstance().getLastChannelId() != null) {
				if (LTStationChannelManager.isChannelIdForOneseg(LTStationChannelManager.getInstance().getLastChannelId())) {
					State.setSegmentState(State.ONESEG);
				} else {
					State.setSegmentState(State.FULLSEG);
				}
			}
		}
		super.initChannelData();
	}
	private void showAreaMismatchDialogWait(final Runnable positiveTask, boolean checkArea) {
		// The dialog is used only when the device asks for it and checkArea is true; otherwise the
		// task runs at once. Off screen, a timer checks every 100 ms for 3 seconds, up to 30
		// ticks, and shows the dialog once when in front.
		if (CustomUtility.isDialgNeededWhenUnknownChannelIntented() && checkArea) {
			showAreaMismatchDialogShown_ = false;
			if (!isThisActivityOnScreen_) {
				mShowAreaMismatchDialogTimer = new CountDownTimer(3000, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (isThisActivityOnScreen_ && !showAreaMismatchDialogShown_) {
							showAreaMismatchDialog(positiveTask);
							showAreaMismatchDialogShown_ = true;
						}
					}
					@Override
					public void onFinish() {
						Logger.v("showAreaMismatchDialog timer timeout");
					}
				}.start();
				return;
			}

			showAreaMismatchDialog(positiveTask);

		} else {
			positiveTask.run();
		}
	}

	private void showAreaMismatchDialog(final Runnable positiveTask) {
		// The wait timer stops. Confirming runs the task, and declining finishes the app.
		if (mShowAreaMismatchDialogTimer != null) {
			mShowAreaMismatchDialogTimer.cancel();
			mShowAreaMismatchDialogTimer = null;
		}
		LTDialogUtility.showSwitchConfirm(LTScreenActivity.this, getString(R.string.label_area_may_not_match), positiveTask, new Runnable() {
			@Override
			public void run() {
				LTScreenActivity.this.finish(true);
			}
		});
	}

    /**
     * 現在のセグメントで選局するチャンネルIDを取得する
     */
    private final String getChannelId(String firstChannelId, String secondChannelId) {
        // Picks the id to tune for the current segment. A blank first id falls back to the second,
        // and a station without data returns null.
        if (StringUtility.isNullOrWhiteSpace(firstChannelId)) {
            firstChannelId = secondChannelId;
        }

        LTStationChannelData chData = LTStationChannelManager.getInstance().getStationDataAll(firstChannelId);
        if (chData == null) {
            return null;
        }

        String prefId = null;
        String sufId = null;
        // prefId becomes the one-seg id and sufId the full-seg id. On full-seg they swap, so
        // prefId is the current segment's id.
        if (LTStationChannelManager.isChannelIdForOneseg(firstChannelId)) {
            prefId = firstChannelId;
            LTChannelData idxData = chData.getData(0);
            if (idxData != null) {
                sufId = idxData.getChannelId();
            }
        } else {
            sufId = firstChannelId;
            LTChannelData idxData = chData.getData(24);
            if (idxData != null) {
                prefId = idxData.getChannelId();
            }
        }

        int segSetVal = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
        int resId = -1;
        if (State.getSegmentState() != State.FULLSEG) {
            resId = R.string.toast_error_not_service_one;
        } else {
            // 現在のセグメントに合わせて優先するチャンネルIDを入れ替える
            String tmpId = prefId;
            prefId = sufId;
            sufId = tmpId;
            resId = R.string.toast_error_not_service_full;
        }

        if (prefId != null) {
            return prefId;
        }

        // Only the other segment is available: auto mode queues a segment change and returns that
        // id; other modes show a toast and return null.
        if (sufId != null && segSetVal == 0) {
            //----- セグメント切替 -----
            Dispatcher.beginInvoke(new IDelegate.IAction() {
                @Override
                public void invoke() {
                    changeSegment();
                }
            });
            return sufId;
        }

        //両方セグメントで視聴不可
        Toaster.showLong(this, resId);
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    // 以下Timer関連
    ////////////////////////////////////////////////////////////////////////////

    /**
     * 二時間タイマーを開始する
     */
    private void twoHourTimerStart() {
        Logger.d("twoHourTimerStart()");
        if (twoHourTimer_ != null) {
            twoHourTimer_.cancel();
            twoHourTimer_ = null;
        }

        // No timer is started during recording.
        if (State.getState() == State.RECORDING) {
            return;
        }

        // Two hours is 7,200,000 ms. Interval and length both use it, so only onFinish does work,
        // and it finishes the app.
        final long TWO_HOUR_MSEC = 2 * 60 * 60 * 1000;
        twoHourTimer_ = new CountDownTimer(TWO_HOUR_MSEC, TWO_HOUR_MSEC) {
            public void onFinish() {
                LoggerRTM.e("Application finish timer finished.");
                finish(true);
            }

            public void onTick(long millisUntilFinished) {}
        };
        twoHourTimer_.start();
    }

    /**
     * 二時間タイマーを停止する
     */
    private void twoHourTimerStop() {
        Logger.d("twoHourTimerStop()");
        if (twoHourTimer_ != null) {
            twoHourTimer_.cancel();
            twoHourTimer_ = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Menu key press rebuilds the options menu and returns false without calling
        // super.
        if (oneTimeOptionMenuFlag && keyCode ==  KeyEvent.KEYCODE_MENU) {
            invalidateOptionsMenu();
            oneTimeOptionMenuFlag = false;
            return false; //super.onKeyDown()は呼ばない。
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * バックグランドへ移行時の処理
     */
    public void onBackgroundPause() {
        // Leaving for the background stops reception notifications, and a running search is
        // cancelled and the temporary channel made current.
        LTReceptionNotificationUtility.stopReceive(true);

        if (State.getState() == State.SEARCHING) {
            final LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                //「チャンネル・放送局探索中」を解除
                screenController.cancelChannelSearch();
                final LTStationChannelManager manager = LTStationChannelManager.getInstance();
                String firstChannelID = "";
                String secondChannelID = "";
                if (State.getSegmentState() == State.ONESEG) {
                    firstChannelID = manager.getTempOnesegChannelId();
                    secondChannelID = manager.getTempFullsegChannelId();
                } else {
                    firstChannelID = manager.getTempFullsegChannelId();
                    secondChannelID = manager.getTempOnesegChannelId();
                }
                final int serviceId = LTStationChannelManager.getServiceIdFromChannelId(firstChannelID);

                // The channel number stays 0 when the station data or its number is missing.
                int channelNum = 0;
                final LTStationChannelData data = LTStationChannelManager.getInstance().getStationDataAll(firstChannelID);
                if (data != null) {
                    final String channelNumberString = data.getChannelNumber();
                    if (channelNumberString != null) {
                        channelNum = Integer.parseInt(channelNumberString);
                    }
                }

                setChannel(firstChannelID, secondChannelID, serviceId, channelNum);
            }
        }
    }

    /**
     * バックグランドから復帰時の処理
     */
    public void onBackgroundResume() {
        BackgroundManager.getInstance().setWaitHome(true);

        // Playback restarts on the next GET_STATE only after returning from home. The state
        // request is sent while no inhibit is set; GET_STATE lifts the inhibit.
        if (isShowHome_) {//ホーム画面遷移からの復帰時のみ再生再開処理を行う
            needToStartPlayOnBackgroundResume_ = true;
        }
        if (!BackgroundManager.getInstance().isInhibitBackgroundExecute() && !mIsDisconnectForFinsih) {
            TunerServiceMessage.sendGetState(this);
            BackgroundManager.getInstance().inhibitBackgroundExecute(true);
        }
    }

    /**
     * アクティビティ終了
     */
    public void finish(boolean isRequestLowPowerModeStart) {
        // Surfaces go back to the service before the base finish.
        setSurfaceNullToTunerService();
        super.finish(isRequestLowPowerModeStart);
    }

    /**
     * Withdraws the video, subtitle, superimpose, BML and full-seg BML outputs.
     */
    public void setSurfaceNullToTunerService() {
        {
            setVideoOutputPosition(false);
            setSubtitleOutputPosition(false);
            setTextsuperOutputPosition(false, true);
            setBMLOutputPosition(false, true);
            setFullsegBMLOutputPosition(false, true);
        }
    }


    protected boolean initFirstLaunchFlag() {
        boolean firstLaunch = LTSharedPreferences.getInstance().getFirstLaunchFlag(this);

        // A first launch clears the stored flag and shows the controller once.
        if (firstLaunch) {
            LTSharedPreferences.getInstance().setFirstLaunchFlag(this, false);
            mShowScreenControl = true;
        } else {
            mShowScreenControl = false;
        }

        return firstLaunch;
    }

    public void finalizePreview() {
        // Audio stops and home waiting starts before the base finalization; the service answers
        // with FINALIZE_PREVIEW.
        AudioOutputManager.getInstance().stopAudioStreaming(this, false);
        BackgroundManager.getInstance().setWaitHome(true);
        super.finalizePreview();
    }

    //================================================================================

    /** 予約リストを表示 */
    private void showReservationListActivity(Intent i, boolean isFromGgm) {    //予約一覧画面表示

        final Intent intent = new Intent(i);
        intent.setClass(this, LTReservationListActivity.class);
        // Copy of the external intent, marked with isFromGgm.
        intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.START_ACTIVITY_FROM_GGM", isFromGgm);
        startActivity(intent);
        BaseWebViewClient.getInstance().enableReloadUrl(true);
    }

    /**
     * アプリ強制終了タイマーが必要ならそのタイマーを開始する。
     */
    private void startAppFinishTimer() {
        Logger.d("twoHourTimer is " + twoHourTimer_);
        // Starts only when the device needs it, the app is in the background and no timer is
        // running.
        if (CustomUtility.isTwoHourTimerNeeded() && BackgroundManager.getInstance().isBackground()) {
            if (twoHourTimer_ == null) {
                twoHourTimerStart();
            }
        }
    }

//------------------------------------------------------------
    private void selectService(int segmentIndex, final int serviceId) {

        LTChannelData data;

        // Recording blocks BML channel changes with a toast and a BML type reset.
        if (State.isRecording()) {
            Toaster.showShort(this, R.string.bml_err_message_notify_err_select_channel);
            Logger.v("isRecording");
            setBMLType(false);
            setBMLType(true);
            return;
        }

        boolean isSelected = false;

        final LTStationChannelManager manager = LTStationChannelManager.getInstance();
        LTStationChannelData stationData = manager.getCurrentStationData();
        if (stationData != null) {
            // One-seg services are in slots 24 to 26 and full-seg in 0 to 23. The first service-id
            // match is selected.
            if (State.getSegmentState() == State.ONESEG) {   // 1segの場合
                for (int i = 24; i < 27; i++) {
                    data = stationData.getData(i);
                    if (data != null) {
                        if (data.getServiceID() == serviceId) {
                            isSelected = selectService(i, true);
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < 24; i++) {
                    data = stationData.getData(i);
                    if (data != null) {
                        if (data.getServiceID() == serviceId) {
                            isSelected = selectService(i, true);
                            break;
                        }
                    }
                }
            }
        } else {
            Logger.v("CurrentStationData is null");
        }

        // 対象のチャンネルが見つからなかった場合
        if (!isSelected) {
            // No match gives the same toast and BML reset.
            Toaster.showShort(this, R.string.bml_err_message_notify_err_select_channel);
            Logger.w("Not found channel");
            setBMLType(false);
            setBMLType(true);
        }
    }
//-----------------------------------------------------------

    public void setBmlUpdating(final Activity activity, final LinearLayout layout, final int updating) {
        super.setBmlUpdating(activity, layout, updating);
        // In full-seg data-service mode, a data-service channel lifts the black curtain.
        if (AppGeneralSetting.getInstance().getSelectingFullsegDataService() == true) {
            final LTChannelData currentChNo
                    = LTStationChannelManager.getInstance().getCurrentChannelData();
            if (currentChNo != null && currentChNo.isDataService() == true) {
                hideScreenCurtainBlack();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // ソフトキーボードなどの入力制御処理
    ////////////////////////////////////////////////////////////////////////////

    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // The split bar tracks the active action mode.
        setActionMode(mode);
    }

    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        setActionMode(null);
    }

    /** ActionModeを設定 */
    private void setActionMode(ActionMode mode) {
        final LTSplitBar slidbar  =(LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
        if (slidbar != null) {
            slidbar.setActionMode(mode);
        }
    }

    /** ActionModeを終了 */
    public boolean finishActionMode() {
        final LTSplitBar slidbar  =(LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
        if (slidbar != null) {
            return slidbar.finishActionMode();
        }
        return false;
    }
//------------------------------------------------------------

    private void hideOsdVolumeControl() {
        if (screenControllRootLayout_ == null) {
            Logger.v("screenControllRootLayout == null");
            return;
        }
        final LTScreenControllerKeyView screenControllerView = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
        if (screenControllerView == null) {
            Logger.v("screenControllerView == null");
            return;
        }

        screenControllerView.hideOsdVolumeControl();
    }

//------------------------------------------------------------
   // MMP起動・終了時の情報送出制御
    @Override
    protected boolean sendMmpViewChanged(boolean isMmpGammaOn) {
        boolean retval = false;

        // MMP_Viewの状態が同じ場合はMMP送信しない
        if (mIsMmpGammaOn == isMmpGammaOn) {
            return retval; //false
        }

        // Switching off is skipped while a play activity exists, and the stored state changes only
        // on success. For example, stored false with a request for true is sent, and a second true
        // returns false at once.
        if (!isMmpGammaOn && AppUtility.isExistsPlayActivity()) {
            return retval; //false
        }

        retval = super.sendMmpViewChanged(isMmpGammaOn);

        if (retval == true) {
            mIsMmpGammaOn = isMmpGammaOn; //MMPリクエスト成功時だけ状態更新
        }

        return retval;
    }

    // チャンネル・放送局探索を終了する
    public void cancelChannelSearch(boolean isMoveToCurrentFirstChannelID, boolean isRefreshSegMenu, boolean updateActionBar) {
        final LTScreenControllerKeyView controlView = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
        controlView.cancelChannelSearch(isMoveToCurrentFirstChannelID, isRefreshSegMenu);
        // The toast depends on updateActionBar.
        if (updateActionBar) {
            Toaster.showShort(this, R.string.player_activity_channel_search_stopped_toast_message);
        }
    }

//--------------------------------------------------------------------------
//　プレ予約処理
//--------------------------------------------------------------------------

    private void processPrestartReservationComp(PreReservationReqInfo req, boolean isRecInfoMustExist) {
        // Pre-reservation: the search stops and key control ends. Without a previous segment
        // state, the segment is set up first and the request parked until SET_SEGMENT_CHANGE.
        if (State.getState() == State.SEARCHING || State.getState() == State.SEARCHING_RECEIVE) {
            cancelChannelSearch(false, true, true);    // 放送局探索を停止
        }

        AppUtility.PreReservationControlEnableKey.finish();

        if (isRecInfoMustExist == false && AutoSegmentState.getBeforeSegmentState() == -1) {
            int segType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
            if (segType <= 1) {
                AutoSegmentState.setInitSegmentState(this);
                TunerServiceMessage.sendSetSegmentChange(this, SegmentState.getSegmentType(AutoSegmentState.getSegmentState()), segType);
                mPreReservationReqInfo = req;
                return;
            }
        }

        String recStartChannelId = req.getChannelId();
        // A nonzero segment type resolves the recording channel and records segment 0; type 0
        // records segment 1.
        if (req.getSegmentType() != 0) {
            recStartChannelId = CustomUtility.getCurrentRecordingChannelId(req.getChannelId());
            SegmentTransitionManager.setRecordSegment(0);
        } else {
            SegmentTransitionManager.setRecordSegment(1);
        }

        // The service id from the id drives selection and the segment bit rule.
        mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(recStartChannelId);
        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;

        setSegmentStateToServiceId(mPhyChSelectingServiceId);

        selectChannel(req, false, true);
        CustomUtility.changeSegmentStateBeforeReservation(this, req.getSegmentType() == 0);

        // This start info is used when selection completes, moving to STARTING_RECORD.
        mReservationStartInfo = new ReservationStartInfo(IReservationConstant.ReservationType.RECORDING, req);

        ((LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller)).readyStartRecord();
        updateActionBarSegment();
        updateActionBarRemocon();
        updateActionBarStation();
        updateChannelListInfo();

        twoHourTimerStop();
    }

    public void executePrestartReservationComp(final PreReservationReqInfo req, boolean isRecInfoMustExist) {
        // Skipped when already starting or recording. Calls from other threads are posted to the
        // main handler.
        if (State.getState() == State.STARTING_RECORD || State.getState() == State.RECORDING) {
            Logger.i("already starting record.");
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            processPrestartReservationComp(req, isRecInfoMustExist);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    processPrestartReservationComp(req, isRecInfoMustExist);
                }
            });
        }
    }

//--------------------------------------------------------------------------
//　内部処理
//--------------------------------------------------------------------------

    private void processUpdateVideoComponents(int[] componentTags) {
        // Subtitle output is applied again before the tags update when subtitle selection is
        // disabled.
        if (getEnableSelectSubtitle() == false) {
            setSubtitleOutput();
        }

        mComponentHelper.updateComponentTags(this, ComponentHelper.ComponentType.VIDEO, componentTags, mKeepVideoComponent);
        mKeepVideoComponent = false;
    }

    private void processUpdateAudioComponents(int[] componentTags) {
        // Audio selection is enabled again, and the multiplex reapplied when its selection is off.
        SetEnableSelectAudio(true);
        if (getEnableSelectAudioMultiplex() == false) {
            setAudioMultiplex();
        }

        mComponentHelper.updateComponentTags(this, ComponentHelper.ComponentType.AUDIO, componentTags, mKeepAudioComponent);
        mKeepAudioComponent = false;
    }

    private void onVolumeMusicChanged(boolean action, Uri data) {
        // The mute button is redrawn when onVolumeMusicChanged returns true.
        if (VolumeManagerWrapper.onVolumeMusicChanged()) {
            if (baseLayout_ == null) {
                return;
            }
            final LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                screenController.updateMuteButton();
            }
        }
    }

//--------------------------------------------------------------------------
//　プレイヤーでの設定処理
//--------------------------------------------------------------------------

    private void applyLastAVComponents() {
        // Applies the stored previous audio and video output settings.
        setAudioOutputSetting(LTCurrentProgramManager.getInstance().getBeforeAudioOutputSetting());
        setVideoOutputSetting(LTCurrentProgramManager.getInstance().getBeforeVideoOutputSetting());
    }

//--------------------------------------------------------------------------
//　updateActionBarSegment処理
//--------------------------------------------------------------------------

    private void setSegmentName(View actionBarSegmentLayout, boolean ischeck) {
        if (actionBarSegmentLayout == null) {
            return;
        }

        // The segment name is set as an image or as text, depending on the view type.
        final View segmentTypeNameView = actionBarSegmentLayout.findViewById(R.id.action_bar_seg_name_img);
        if (segmentTypeNameView != null) {
            if (segmentTypeNameView instanceof ImageView) {
                ((ImageView)segmentTypeNameView).setImageResource(CustomUtility.getSegmentTypeImageResource(this, ischeck));

            } else if (segmentTypeNameView instanceof TextView) {
                ((TextView)segmentTypeNameView).setText(CustomUtility.getSegmentTypeStringResource(this, ischeck));
            }
        }
    }

    //--------------------------------------------------------------------------
    //　番組表からの予約処理
    //--------------------------------------------------------------------------

    private void entryReservationFromGGuide(Intent intent) {
        // With event tracking enabled, the reservation list opens. Otherwise a reservation built
        // from the intent opens the edit screen, and a missing one is logged.
        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
            AppUtility.setStartFromScreen(false);
            showReservationListActivity(intent, true);
        } else {
            LTReservationEntity reservation = IntentHelper.createReservationFromGGuide(intent);
            if (reservation != null) {
                Intent intentNew = new Intent();
                IntentHelper.setReservation(intentNew, reservation);
                IntentHelper.setTransitionSource(intentNew, IReservationConstant.Transition.ACTION_GGM_DTV_RESERVATION_DETAILS);
                AppUtility.setStartFromScreen(false);
                intentNew.setClass(this, LTReservationEditActivity.class);
                startActivity(intentNew);
            } else {
                LoggerRTM.e("LTReservationEntity not found");
            }
        }
    }

    private void entryReservationFromExternal(Intent intent) {
        // A reservation built from the external intent opens the edit screen; a missing one is
        // logged.
        LTReservationEntity reservation = IntentHelper.createReservationFromVendor01(intent);
        if (reservation != null) {
            Intent intentNew = new Intent();
            IntentHelper.setReservation(intentNew, reservation);
            IntentHelper.setTransitionSource(intentNew, IReservationConstant.Transition.ACTION_VENDOR_01_INSERT);
            intentNew.setClass(this, LTReservationEditActivity.class);
            startActivity(intentNew);
        } else {
            LoggerRTM.e("LTReservationEntity not found");
        }
    }

    //--------------------------------------------------------------------------
    // タッチイベント処理
    //--------------------------------------------------------------------------
     public boolean dispatchTouchEvent(MotionEvent ev) {
         // この画面が表示中でなければタッチイベントを消費して渡さない
         if (!isThisActivityOnScreen_) {
             // While off screen, touches are consumed without dispatch.
             return true;
         }
         return super.dispatchTouchEvent(ev);
     }

    //--------------------------------------------------------------------------
    // キーコードからリモコンのインデックスを取得する
    //--------------------------------------------------------------------------
    private int getRemoconIndex(int keyCode, boolean isShiftKeyDown) {
        // Q to P map to remote indices 0 to 9. With Shift, Q gives 10 and W gives 11; other
        // shifted keys and unknown keys give -1.
        switch (keyCode) {
            case KeyEvent.KEYCODE_Q:
                return isShiftKeyDown ? 10 : 0;
            case KeyEvent.KEYCODE_W:
                return isShiftKeyDown ? 11 : 1;
            case KeyEvent.KEYCODE_E:
                if (!isShiftKeyDown) {
                    return 2;
                }
                break;
            case KeyEvent.KEYCODE_R:
                if (!isShiftKeyDown) {
                    return 3;
                }
                break;
            case KeyEvent.KEYCODE_T:
                if (!isShiftKeyDown) {
                    return 4;
                }
                break;
            case KeyEvent.KEYCODE_Y:
                if (!isShiftKeyDown) {
                    return 5;
                }
                break;
            case KeyEvent.KEYCODE_U:
                if (!isShiftKeyDown) {
                    return 6;
                }
                break;
            case KeyEvent.KEYCODE_I:
                if (!isShiftKeyDown) {
                    return 7;
                }
                break;
            case KeyEvent.KEYCODE_O:
                if (!isShiftKeyDown) {
                    return 8;
                }
                break;
            case KeyEvent.KEYCODE_P:
                if (!isShiftKeyDown) {
                    return 9;
                }
                break;
        }
        return -1;
    }
}
