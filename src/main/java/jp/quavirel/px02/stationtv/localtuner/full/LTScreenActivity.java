package jp.quavirel.px02.stationtv.localtuner.full;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.PopupMenu;
import java.util.concurrent.ExecutorService;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.quavirel.px02.stationtv.common.AnotherTunerServiceManager;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.DirectVideoView;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.OffTimer;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.VolumeMusicObserver;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;

/**
 * TV画面用アクティビティ.<br>
 */
public class LTScreenActivity extends ScreenActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
                                                                View.OnSystemUiVisibilityChangeListener, HandleManager {

    public static final String POWER_OFF_AUDIO = "PowerOffAudio";

    // Another TunerService Interface Manager
    private AnotherTunerServiceManager anotherTunerServiceManager = null;

    // インテントを受信したか否か
    private boolean mIsWatchIntentReceived = false;

    private OffTimer offTimer = null;

    private int toastBeforeSegment_ = -1; // 変更前セグメント

    // セグメント切り替え前の状態
    private int beforeSegment = -1;

    // Surfaceの更新を遅らせるためのTimer
    private CountDownTimer mSurfaceSettingTimer = null;
    // 有線ヘッドセット使用中か否か
    private boolean isUsingWiredHeadset = false;

    private boolean mIsFirst = true;

    private boolean mWillRestartAfterFinalizePreview = false;

    private boolean flagInitSetChannelList_ = true;

    /** 録画予約完了待ち CountDownTimer. */
    private CountDownTimer mReservationCompWaitingTimer = null;

    // 録画中の番組視聴とエリアの不一致のダイアログが表示されているかどうか.
    private boolean showAreaMismatchDialogShown_ = false;

    private CountDownTimer mShowAreaMismatchDialogTimer = null;

    private boolean isThisActivityOnScreen_ = false;

    private int mAntennaIntensityDebugMode = 0;

    private BroadcastReceiver mReceiver = null;

    private NotifyChangeAreaDialog notifyChangeAreaDialog_ = null;

    /** ホームキー受信用. */
    private BroadcastReceiver mHomeReceiver = null;

    /** ホームメッセージ受信フラグ. */
    private boolean mIsHomeMsg = false;

    /** ホームメッセージ受信要求フラグ. */
    private boolean mIsReqHomeMsg = false;

    // 録画予約による起動か否か
    private boolean mIsReservationBoot = false;

    private boolean isShowHome_ = false;

    protected boolean needToStartPlayOnBackgroundResume_ = false;
    /**
     * Starts true.
     */
    private boolean mWillResetAudioWhenGetProgramInfo_ = true;
    private boolean mShowScreenControl = true;

    /** スクリーンON/OFF状態(ロック状態も含む). */
    private boolean isScreenOn_ = true;

    /**
     * Set when the delayed surface setup finished while the activity was paused, so the setup was
     * skipped.
     */
    private boolean isPendingSurfaceSettingOnPause_ = false;

    private boolean mIsFirstOnPrepareOptionsMenu = true;

    protected boolean mOptionsMenuInvalidated = false;

    /** 録画開始待ちフラグ. */
    private boolean mIsWaitingStartRecord = false;

    /** MMP側のGammaが有効なフラグ. */
    private boolean mIsMmpGammaOn = false;

    /** 予約情報オブジェクト. */
    private PreReservationReqInfo mPreReservationReqInfo = null;

    /** 音量監視オブジェクト. */
    private VolumeMusicObserver mVolumeMusicObserver = null;

    private String[] channelIdArray_ = null;

    private boolean mKeepVideoComponent = true;
    private boolean mKeepAudioComponent = true;

    private ExecutorService mExecutorService = null;

    /* resume処理 */
    private final EventBase.IEventHandler<Void> mResumeEventHandler = new EventBase.IEventHandler<Void>() {
        public final void handle(final Void param) {
            // The resume, pause and stop events are all skipped while switching to the play
            // activity. This keeps the switch from being disturbed by this activity's own
            // lifecycle handling.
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
            // In state 0, the running recording is stopped with RESERVED_WATCH_STARTED before the
            // reserved channel is selected.
            if (State.getState() == 0) {
                final int recordProgramId = LTCurrentProgramManager.getInstance().getRecordProgramId();
                TunerServiceMessage.sendStopRecord(LTScreenActivity.this, recordProgramId,
                        AirTunerServiceMessageList.Record.RecordStopResult.RESERVED_WATCH_STARTED);
            }

            selectChannel(param.createPreReservationReqInfo(LTScreenActivity.this.getApplicationContext()), true, true);

        }
    };

    private final EventBase.IEventHandler<PreReservationReqInfo> mPreReservationCompEventHandler = new EventBase.IEventHandler<PreReservationReqInfo>() {
        public final void handle(final PreReservationReqInfo param) {
            Logger.i("Receive PreReservationCompEvent");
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

            switch (param.intValue()) {
            case 2: // 接続
                Logger.i("bluetooth connected");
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

                // After a disconnect, mute is skipped in two cases: when these conditions fail
                // (logged as background), or when they hold but output 128 is already muted
                // (logged as no audio focus).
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

                // updatePluggedState returns true when the plugged state changed the mute state,
                // so only then is the mute button redrawn.
                if (VolumeManagerWrapper.updatePluggedState(false)) {
                    // 無線無効でミュート状態が変化した. 表示を更新する.
                    if (scr != null) {
                        scr.updateMuteButton();
                    }
                }
                if (needMute) {
                    scr.setVolumeMuteOn(R.string.toast_label_mute_off_headset_off);
                } else {
                    Logger.v("don't Mute:" + isShowHome_);
                    scr.updateVolumeControl();
                }

                // Bluetooth output is released after the mute decision, whichever way that
                // decision went.
                AudioOutputManager.getInstance().disconnectBluetooth();
                break;
            case 10: // 再生中
                Logger.i("bluetooth playing");
                LTScreenControllerKeyView scr2 =
                        (LTScreenControllerKeyView) screenControllRootLayout_.findViewById(R.id.screen_controller);
                scr2.updateVolumeControl();
                break;
            default:
                Logger.v("bluetooth state=" + param);
            }
        }
    };

    private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {

        @Override
        public boolean onSdEject() {
            // Returns false for every eject.
            return false;
        }

        @Override
        public void onSdRemoved() {
            // The SD record list is re-requested only while this activity is on screen. Changes
            // made while it is hidden are not picked up here.
            if (isThisActivityOnScreen_) {
                TunerServiceMessage.sendGetSdRecordContent(LTScreenActivity.this);
            }
        }

        @Override
        public void onSdInserted() {
            if (isThisActivityOnScreen_) {
                // Insertion passes 2 to the request, while removal uses the default form.
                TunerServiceMessage.sendGetSdRecordContent(LTScreenActivity.this, 2);
            }
        }
    };

    /**
     * Set while a surface hash list request is outstanding. It is cleared by the first 7057 reply
     * and set again for each retry.
     */
    private boolean mDidCallGetSurfaceHashList = false;
    private DirectVideoView.SurfaceValidCallback mSurfaceValidCallback = new DirectVideoView.SurfaceValidCallback() {
        public void changeValid(int id, boolean isValid) {
            Logger.v("changeValid id:" + id + "; isValid : " + isValid);
            // Surface setup waits one second after a surface becomes valid. It runs only when no
            // output position is being set, playback is active, and the one-seg surface is valid.
            // A later valid change replaces the reference but does not cancel an earlier timer.
            if (!flagVideoOutputPosition && LTScreenActivity.this.isPlaying() && isValid && onesegSurfaceView_.isValid()) {
                mSurfaceSettingTimer = new CountDownTimer(1 * 1000, 1 * 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // 何もしない
                    }

                    @Override
                    public void onFinish() {
                        Logger.v("changeValid onFinish");
                        // If both the one-seg and full-seg surfaces became invalid during the
                        // wait, setup is abandoned.
                        if (!onesegSurfaceView_.isValid() && !fullsegSurfaceView_.isValid()) {
                            mSurfaceSettingTimer = null;
                            return;
                        }

                        // When the activity is no longer on screen, outputs are not attached.
                        // isPendingSurfaceSettingOnPause_ records that setup is still owed.
                        if (isThisActivityOnScreen_ || isTransActivityTransision()) {
                            mSurfaceIsValid = true;
                            setAllOutputSurface();
                            updateAllSurfaceView();
                        } else {
                            Logger.d("not set surface because already onPause");
                            isPendingSurfaceSettingOnPause_ = true;
                        }
                        // BMLLogo設定
                        if (State.getSegmentState() == 1) {
                            Logger.v("setBMLType(true)");
                            LTScreenActivity.this.setBMLType(true);
                        }
                        mSurfaceSettingTimer = null;

                        // 通話中でなければ音声を有効にする
                        if (mTelephonyManager.getCallState() == 0) {
                            AudioOutputManager.getInstance().enableAudio(true, 4);
                            AudioOutputManager.getInstance().enableAudio(true, 32);
                        }
                        CustomUtility.refreshAudioStatus(LTScreenActivity.this, true);
                        // チャンネルリストの選択位置を変更
                        if (baseLayout_ != null) {
                            createChannelListInfo();
                        } else {
                            Logger.w("baseLayout_ is null.");
                        }

                        // Action bar, schedule and program info are refreshed only in state 3 or
                        // while recording.
                        if (State.getState() == 3 || State.isRecording()) {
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

        // Sends the hash list request before a surface is destroyed. The flag must be set first so
        // the reply is not dropped as unrequested.
        public boolean beforeSurfaceDestroyWait() {
            mDidCallGetSurfaceHashList = true;
            return TunerServiceMessage.sendGetSurfaceHashList(LTScreenActivity.this);
        }
    };

    /**
     * ISelectChannel.execute()の実装部分.<br>
     */
    private final TunerServiceMessage.ISelectChannel mISelectChannel = new TunerServiceMessage.ISelectChannel() {
        @Override
        public final void execute(String param, String param2) {
            Logger.v("execute channelId:" + param);

            // The curtain is shown before the channel id is checked. A null or blank id therefore
            // still leaves the curtain up and changes nothing else.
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
            // Selecting the channel already current only refreshes the view. The station data and
            // the channel list stay as they are.
            if (((String) Utility.nvl(channelId, "")).equals(param)) {
                // 同じチャンネルの場合は表示のみ更新する.
                onStartView();
                if (splitBar == null) {
                    Logger.w("splitbar is null.");
                } else {
                    splitBar.updateMultiChannelKey();
                }
                return;
            }

            final LTStationChannelData stationChannelData = LTStationChannelManager.getInstance().getCurrentStationData();
            // The old station is marked not current before the new one is set. This avoids two
            // stations being marked current at once.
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

    private int mPhyChSelectingServiceId = -1;

    private HandleManager mAnotherHandleManager = new HandleManager() {

        @Override
        public void handleMessage(Message msg) {
            Logger.i("AnotherTunerServiceManager what=%d,arg1=%d,arg2=%d ", msg.what, msg.arg1, msg.arg2);
            switch (msg.what) {
            // Reply to the request sent from beforeSurfaceDestroyWait(). It is ignored unless that
            // request is still outstanding, so a duplicate or unrequested reply cannot release
            // surface destruction early.
            case 7057: // サーフェスハッシュリスト取得
                if (!mDidCallGetSurfaceHashList) {
                    return;
                }
                mDidCallGetSurfaceHashList = false;
                Bundle data = msg.getData();
                data.setClassLoader(getClassLoader());
                int[] surfaceHashArray = data.getIntArray("surfaceHash");
                boolean allDone = true;
                // Every hash the tuner service still holds is logged before any comparison, to
                // help trace which surface is still registered.
                for (int i = 0; i < surfaceHashArray.length; i++) {
                    Logger.d("GotSurfaceHash=%d", surfaceHashArray[i]);
                }
                // Each view whose hash is still in the list gets its output position cleared, and
                // allDone turns false so that view is checked again on the next reply.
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
                LTSplitBar mBrowserView = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
                if (mBrowserView != null) {
                    final int bmlHash = mBrowserView.getHashOfBmlSurface();
                    if (checkDirectVideoView(bmlHash, surfaceHashArray)) {
                        setBMLOutputPosition(false, true);
                        allDone = false;
                    }
                }
                // Destruction is accepted only when no view matched. Otherwise the flag is set
                // again before the request goes out, so the next 7057 reply is processed. This
                // repeats until the service reports none of these surfaces.
                if (allDone) {
                    acceptToDestroySurface();
                } else {
                    // retry
                    mDidCallGetSurfaceHashList = true;
                    TunerServiceMessage.sendGetSurfaceHashList(LTScreenActivity.this);
                }
                break;
            case 7065: // CHECK_SURFACE_NULL_SETTING
                Logger.v("CHECK_SURFACE_NULL_SETTING arg1=" + msg.arg1);
                // Only arg1 == 0 triggers downSyncEvent(true). Other values are only logged.
                if (msg.arg1 == 0) {
                    downSyncEvent(true);
                }
                break;
            }
        }

    };

    private long mStartRecordTime = -1;

    private boolean isSurfaceSettingResult = false;

    private LTKeyEventUtility mSelectChannelKeyEventUtility = null;
    private LTKeyEventUtility mDpadEventUtility = null;

    private CountDownTimer twoHourTimer_ = null;

    private boolean oneTimeOptionMenuFlag = true;
}
