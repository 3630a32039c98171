package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.BaseWebViewClient;
import jp.quavirel.px02.stationtv.common.ComponentHelper;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.SegmentTransitionManager;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class LTScreenActivity extends ScreenActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, HandleManager {
    private boolean isThisActivityOnScreen_ = false;    ///<この画面を表示中か？

    private boolean isShowHome_ = false;    ///<ホーム画面から戻ってきたか？
    protected boolean needToStartPlayOnBackgroundResume_ = false; ///<プレイヤー再生を開始して良いか？

    private boolean mShowScreenControl = true;  ///<操作画面を強制表示するか？
    private boolean mIsMmpGammaOn = false; ///<現在のMMP表示状態

    private boolean mKeepVideoComponent = true; ///<プレイヤーのビデオコンポーネントをできるだけキープするか
    private boolean mKeepAudioComponent = true; ///<プレイヤーのオーディオコンポーネントをできるだけキープするか
    private int mPhyChSelectingServiceId = -1; ///<選局中のサービスID

    ////////////////////////////////////////////////////////////////////////////
    // 以下Timer関連
    ////////////////////////////////////////////////////////////////////////////
    private CountDownTimer twoHourTimer_ = null;    ///<二時間タイマー

    /** 一度だけオプションメニューを呼び出すためのフラグ. trueで未呼出 */
    private boolean oneTimeOptionMenuFlag = true;

    /**
     * 現在のセグメントで選局するチャンネルIDを取得する
     */
    private final String getChannelId(String firstChannelId, String secondChannelId) {
        // Picks the channel ID to tune from the same station's two ID ranges: getData entries 0–23
        // and 24–26, the ranges selectService searches. A blank firstChannelId falls back to
        // secondChannelId. Returns null if the station is unknown, or if neither ID can be used in
        // the current segment.
        if (StringUtility.isNullOrWhiteSpace(firstChannelId)) {
            firstChannelId = secondChannelId;
        }

        LTStationChannelData chData = LTStationChannelManager.getInstance().getStationDataAll(firstChannelId);
        if (chData == null) {
            return null;
        }

        String prefId = null;
        String sufId = null;
        // For an ID that passes isChannelIdForOneseg, its partner is entry 0; for any other ID,
        // the partner is entry 24. Either side stays null if the entry is missing.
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
        // When the segment state is 0, the two IDs swap, so the partner found above becomes the
        // preferred one. The error text also depends on this branch.
        if (State.getSegmentState() != 0) {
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

        // The fallback ID is returned only when the segment-type setting is 0. Otherwise the toast
        // is shown and null is returned.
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
        // Any running timer is cancelled first, so calling this again restarts the two-hour
        // countdown instead of adding a second timer.
        if (twoHourTimer_ != null) {
            twoHourTimer_.cancel();
            twoHourTimer_ = null;
        }

        // In state 0 no new timer is created, but the previous one has already been cancelled
        // above.
        if (State.getState() == 0) {
            return;
        }

        // The interval equals the duration (2 × 60 × 60 × 1000 = 7,200,000 ms), so onFinish is the
        // only callback that matters. The value fits in int arithmetic before widening to long.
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
        // The first MENU press only rebuilds the options menu and skips super. After that the flag
        // is false, and later presses go to super.onKeyDown.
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
        LTReceptionNotificationUtility.stopReceive(true);

        // In state 7, the channel search is stopped and the temporary channel is tuned again
        // before the app goes to the background.
        if (State.getState() == 7) {
            final LTScreenControllerKeyView screenController = (LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller);
            if (screenController != null) {
                //「チャンネル・放送局探索中」を解除
                screenController.cancelChannelSearch();
                final LTStationChannelManager manager = LTStationChannelManager.getInstance();
                String firstChannelID = "";
                String secondChannelID = "";
                // In segment state 1 the one-seg temporary ID is tried first; in any other state
                // the full-seg ID is tried first.
                if (State.getSegmentState() == 1) {
                    firstChannelID = manager.getTempOnesegChannelId();
                    secondChannelID = manager.getTempFullsegChannelId();
                } else {
                    firstChannelID = manager.getTempFullsegChannelId();
                    secondChannelID = manager.getTempOnesegChannelId();
                }
                final int serviceId = LTStationChannelManager.getServiceIdFromChannelId(firstChannelID);

                int channelNum = 0;
                final LTStationChannelData data = LTStationChannelManager.getInstance().getStationDataAll(firstChannelID);
                if (data != null) {
                    final String channelNumberString = data.getChannelNumber();
                    if (channelNumberString != null) {
                        // channelNum stays 0 when the station or its number is missing. A
                        // non-numeric number string makes parseInt throw NumberFormatException.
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

        // Playback is restarted only when returning from the home screen. Other resumes leave
        // needToStartPlayOnBackgroundResume_ as it was.
        if (isShowHome_) {//ホーム画面遷移からの復帰時のみ再生再開処理を行う
            needToStartPlayOnBackgroundResume_ = true;
        }
        // The inhibit flag is set right after the state request, so later resumes do not send it
        // again while the flag stays set.
        if (!BackgroundManager.getInstance().isInhibitBackgroundExecute() && !mIsDisconnectForFinsih) {
            TunerServiceMessage.sendGetState(this);
            BackgroundManager.getInstance().inhibitBackgroundExecute(true);
        }
    }

    /**
     * アクティビティ終了
     */
    public void finish(boolean isRequestLowPowerModeStart) {
        // Output positions are released before the base finish runs.
        setSurfaceNullToTunerService();
        super.finish(isRequestLowPowerModeStart);
    }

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

        // The stored flag is cleared on the first call, so the control screen is forced only on
        // the very first launch.
        if (firstLaunch) {
            LTSharedPreferences.getInstance().setFirstLaunchFlag(this, false);
            mShowScreenControl = true;
        } else {
            mShowScreenControl = false;
        }

        return firstLaunch;
    }

    public void finalizePreview() {
        AudioOutputManager.getInstance().stopAudioStreaming(this, false);
        BackgroundManager.getInstance().setWaitHome(true);
        super.finalizePreview();
    }

    //================================================================================

    /** 予約リストを表示 */
    private void showReservationListActivity(Intent i, boolean isFromGgm) {    //予約一覧画面表示

        // The caller's intent is copied, so setting the class and the extra does not change it.
        final Intent intent = new Intent(i);
        intent.setClass(this, LTReservationListActivity.class);
        intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.START_ACTIVITY_FROM_GGM", isFromGgm);
        startActivity(intent);
        BaseWebViewClient.getInstance().enableReloadUrl(true);
    }

    /**
     * アプリ強制終了タイマーが必要ならそのタイマーを開始する。
     */
    private void startAppFinishTimer() {
        Logger.d("twoHourTimer is " + twoHourTimer_);
        if (CustomUtility.isTwoHourTimerNeeded() && BackgroundManager.getInstance().isBackground()) {
            // Unlike twoHourTimerStart, this does not restart a running countdown. Repeated calls
            // leave the first deadline in place.
            if (twoHourTimer_ == null) {
                twoHourTimerStart();
            }
        }
    }

//------------------------------------------------------------
    private void selectService(int segmentIndex, final int serviceId) {

        LTChannelData data;

        // Tuning is refused while recording. The BML type is reset the same way as when no channel
        // is found.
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
            // In segment state 1 only entries 24–26 are searched; otherwise entries 0–23. The
            // first entry whose service ID matches is tuned.
            if (State.getSegmentState() == 1) {   // 1segの場合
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
            Toaster.showShort(this, R.string.bml_err_message_notify_err_select_channel);
            Logger.w("Not found channel");
            setBMLType(false);
            setBMLType(true);
        }
    }
//-----------------------------------------------------------

    public void setBmlUpdating(final Activity activity, final LinearLayout layout, final int updating) {
        super.setBmlUpdating(activity, layout, updating);
        // The black curtain is lifted only while a full-seg data service is being selected and the
        // current channel is a data service.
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

        // A request to turn it off is dropped while a play activity exists.
        if (!isMmpGammaOn && AppUtility.isExistsPlayActivity()) {
            return retval; //false
        }

        retval = super.sendMmpViewChanged(isMmpGammaOn);

        if (retval == true) {
            // The stored state changes only on success, so a failed request is tried again on the
            // next call with the same value.
            mIsMmpGammaOn = isMmpGammaOn; //MMPリクエスト成功時だけ状態更新
        }

        return retval;
    }

    // チャンネル・放送局探索を終了する
    public void cancelChannelSearch(boolean isMoveToCurrentFirstChannelID, boolean isRefreshSegMenu, boolean updateActionBar) {
        final LTScreenControllerKeyView controlView = (LTScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
        controlView.cancelChannelSearch(isMoveToCurrentFirstChannelID, isRefreshSegMenu);
        if (updateActionBar) {
            Toaster.showShort(this, R.string.player_activity_channel_search_stopped_toast_message);
        }
    }

//--------------------------------------------------------------------------
//　プレ予約処理
//--------------------------------------------------------------------------

    private PreReservationReqInfo mPreReservationReqInfo = null;

    private void processPrestartReservationComp(PreReservationReqInfo req, boolean isRecInfoMustExist) {
        // A channel or station search in state 7 or 8 is stopped before the reservation takes over
        // the tuner.
        if (State.getState() == 7 || State.getState() == 8) {
            cancelChannelSearch(false, true, true);    // 放送局探索を停止
        }

        AppUtility.PreReservationControlEnableKey.finish();

        // If no earlier segment state is recorded (-1) and the setting is 0 or 1, only a segment
        // change is sent. The request is kept in mPreReservationReqInfo and the rest of this
        // method is skipped.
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
        // For a non-zero segment type, the channel is replaced by the current recording channel
        // and the record segment is 0; otherwise the record segment is 1.
        if (req.getSegmentType() != 0) {
            recStartChannelId = CustomUtility.getCurrentRecordingChannelId(req.getChannelId());
            SegmentTransitionManager.setRecordSegment(0);
        } else {
            SegmentTransitionManager.setRecordSegment(1);
        }

        mPhyChSelectingServiceId = LTStationChannelManager.getServiceIdFromChannelId(recStartChannelId);
        // The cast keeps only the low 16 bits, so service IDs above 32767 become negative here.
        mLastSelectedServiceID_ = (short) mPhyChSelectingServiceId;

        // The service ID must be set before the segment state and channel selection that depend on
        // it.
        setSegmentStateToServiceId(mPhyChSelectingServiceId);

        selectChannel(req, false, true);
        CustomUtility.changeSegmentStateBeforeReservation(this, req.getSegmentType() == 0);

        mReservationStartInfo = new ReservationStartInfo(IReservationConstant.ReservationType.RECORDING, req);

        ((LTScreenControllerKeyView)baseLayout_.findViewById(R.id.screen_controller)).readyStartRecord();
        updateActionBarSegment();
        updateActionBarRemocon();
        updateActionBarStation();
        updateChannelListInfo();

        // The auto-finish timer is stopped so the app is not closed during the recording.
        twoHourTimerStop();
    }

    public void executePrestartReservationComp(final PreReservationReqInfo req, boolean isRecInfoMustExist) {
        // States 0 and 1 are treated as a recording already starting, so the request is ignored.
        if (State.getState() == 1 || State.getState() == 0) {
            Logger.i("already starting record.");
            return;
        }

        // The work touches views, so off the main looper it is posted to the handler instead of
        // running directly.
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
        if (getEnableSelectSubtitle() == false) {
            setSubtitleOutput();
        }

        // The keep flag applies only to the first update after it is set; later updates pass
        // false.
        mComponentHelper.updateComponentTags(this, ComponentHelper.ComponentType.VIDEO, componentTags, mKeepVideoComponent);
        mKeepVideoComponent = false;
    }

    private void processUpdateAudioComponents(int[] componentTags) {
        SetEnableSelectAudio(true);
        if (getEnableSelectAudioMultiplex() == false) {
            setAudioMultiplex();
        }

        mComponentHelper.updateComponentTags(this, ComponentHelper.ComponentType.AUDIO, componentTags, mKeepAudioComponent);
        mKeepAudioComponent = false;
    }

    private void onVolumeMusicChanged(boolean action, Uri data) {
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

        // The segment name view may be an ImageView or a TextView; any other type is left as it
        // is.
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
        // With event tracking on, the reservation list is opened with the from-GGM flag. Otherwise
        // the edit screen is opened for the reservation built from the guide intent.
        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
            AppUtility.setStartFromScreen(false);
            showReservationListActivity(intent, true);
        } else {
            LTReservationEntity reservation = IntentHelper.createReservationFromGGuide(intent);
            // If no reservation can be built from the intent, only an error is logged and no
            // screen opens.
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
             // Returning true consumes the event, so nothing below this activity receives touches
             // while it is off screen.
             return true;
         }
         return super.dispatchTouchEvent(ev);
     }

    //--------------------------------------------------------------------------
    // キーコードからリモコンのインデックスを取得する
    //--------------------------------------------------------------------------
    private int getRemoconIndex(int keyCode, boolean isShiftKeyDown) {
        // Keys Q through P map to indexes 0–9 (for example, E gives 2). With shift, only Q and W
        // map, to 10 and 11. Everything else gives -1.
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
