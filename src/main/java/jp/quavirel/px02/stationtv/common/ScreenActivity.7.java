package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTProgramListActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, DirectVideoView.DirectVideoViewInterface, HandleManager, ChangeScreenListener {
    // Viewぜんぶ
    public LinearLayout			    baseLayout_;

    protected DirectVideoView           fullsegBmlSurfaceView_;
    protected DirectVideoView           fullsegCaptionSurfaceView_;
    protected DirectVideoView           fullsegSurfaceView_;
    protected DirectVideoView           onesegCaptionSurfaceView_;
    protected DirectVideoView           onesegSurfaceView_;
    protected FrameLayout               screenControllRootLayout_;
    private LinearLayout                screenCurtainArib_;
    protected DirectVideoView           textsuperSurfaceView_;

    private CountDownTimer navigationBarTimer = null;


    // チェック用
    private boolean					    mSetOnesegVideoSurface					    = false;
    private boolean					    mSetFullsegVideoSurface					    = false;
    private boolean					    mSetOnesegSubTitleSurface					= false;
    private boolean					    mSetFullsegSubTitleSurface					= false;
    private boolean					    mSetFullsegTextSuperSurface				    = false;
    private boolean					    mSetFullsegBMLSurface					    = false;

    protected boolean					mIsWebViewFull								= false;

    /** このアクティビティで再生中のサービスID */
    protected short						mLastSelectedServiceID_						= 0;


    /** ファイル再生アクティビティへ切り替える場合にtrue */
    protected boolean 					mWillChangeToPlayActivity					= false;

    /** アプリ終了 or 録画中断のダイアログ */
    protected AppRecordStopDialog		mAppRecordStopDialog_						= null;


    private boolean						mIsEnableSelectAudio						= true;
    private boolean						mIsBmlAudioMultiplexInUse					= false;
    private boolean						mIsBmlSubtitleInUse							= false;

    private AtomicReference<Boolean>    mSyncResult                                 = new AtomicReference<>();
    /**
     * Holds the latch for the current wait. Null until resetSyncEvent is first called.
     */
    private AtomicReference<CountDownLatch> mSyncEvent                              = new AtomicReference<>();

    /** Arib Error Message */
    protected AribErrorMessage					                                aribMessageId_								= null;

    /** アンテナ種別 */
    private AntennaType                         mAntennaType = AntennaType.UNKNOWN;

    /**
     * Pairs an ARIB error descriptor with whether it came from oneseg. It cannot be changed after
     * construction.
     */
    public static class AribErrorMessage {

        private AribErrorInfo.NotifyDescript    mDescript   = null;
        private boolean                         mIsOneSeg   = true;

        public AribErrorMessage(AribErrorInfo.NotifyDescript mDescript, boolean mIsOneSeg) {
            this.mDescript = mDescript;
            this.mIsOneSeg = mIsOneSeg;
        }

        public AribErrorInfo.NotifyDescript  getNotifyDescript() { return mDescript; }
        public boolean                          isOneSeg() { return mIsOneSeg; }
    }

    protected boolean   isRecStopDlgShown_                      = false;
    public boolean isShowingFullbmlControl                      = false;


    public void launchProgramApplication() {
        final LTChannelData channelData = LTStationChannelManager.getInstance().getCurrentChannelData();
        Intent intent = null;
        // Without a current channel, the guide opens at its menu rather than at a service.
        if(null != channelData) {
            intent = IntentFactory.createGgmEpgAppView(channelData.getServiceID(), IReservationConstant.Transition.ACTIVITY_SCREEN);
        }
        else {
            intent = IntentFactory.createGgmEpgAppMenuView(IReservationConstant.Transition.ACTIVITY_SCREEN);
        }
        // When the guide app cannot be started, the install page is opened in a browser instead.
        // If no activity accepts that intent, a toast is shown.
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
            // Only after a successful hand-off does the app go to the background and release its
            // surfaces from the tuner service.
            BackgroundManager bm = BackgroundManager.getInstance();
            bm.backgroundExecute();
            this.setSurfaceNullToTunerService();
        }
    }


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
        // All five surface views and the controller root must exist. Otherwise nothing changes,
        // not even mIsWebViewFull.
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
        // With no base layout, only the flag and the controller X are changed. A base layout
        // without a split bar aborts the whole change.
        if (baseLayout_ != null) {
            slidBar = (LTSplitBar) baseLayout_.findViewById(R.id.slidbar);
            if (slidBar == null) {
                Logger.w("changeWebViewSize slidBar null.");
                return;
            }
        }

        // 1:WebView全画面, 0:通常
        if (mode == 1) {
            mIsWebViewFull = true;
            screenControllRootLayout_.setX(2200);
            if(slidBar != null) {
                slidBar.setSplitBarPosition(3, false);
                slidBar.setWebViewSizeButton(1);
            }
        } else if (mode == 0) {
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
        // Surfaces are released before the flag is set, so code that checks the flag finds them
        // already released.
        this.setSurfaceNullToTunerService();
        mWillChangeToPlayActivity = true;
    }



    public void createChannelListInfo() {
        Logger.v("createChannelListInfo");
        // Requires baseLayout_ to be non-null. A missing split bar is logged and skipped, and the
        // tablet controller is still updated.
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
        if (AppGeneralSetting.getInstance().isStopReservationRecordingIfApplicationIsTerminated()
                || LTCurrentProgramManager.getInstance().getIsManualRecording()) {
            // Only one dialog instance is created while the flag is set. True is still returned on
            // later calls, so callers keep deferring the exit.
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
        // Only a RootLayout gets the initial system UI mode and the callback. Callback changes are
        // routed through onSystemUiVisibilityChange, so both paths share one handler.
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



    /**
     * Waits only on surfaces whose flag is set. Each flagged view must be non-null.
     */
    public void waitSurfaceSetNULL() {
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

        if (type != null) {
            Logger.v("setAntennaType:" + type.toValue());
        }

        // An unchanged type returns before the icon and the E202/E203 curtain are refreshed. Pass
        // a new type to force a redraw. A null type is accepted: it skips the log, is stored, and
        // reaches updateAntennaIcon as null.
        if (mAntennaType == type) {
            return;
        }

        mAntennaType = type;

        // アンテナアイコン更新
        final ScreenControllerKeyView view = (ScreenControllerKeyView)screenControllRootLayout_.findViewById(R.id.screen_controller);
        if(view != null) {
            view.updateAntennaIcon(type);
        }

        // E202/E203表示中は、アンテナ種別に応じてアンテナ不良表示を切り替える
        if ((aribMessageId_ != null)) {
            final AribErrorInfo.NotifyDescript notifyDescript = aribMessageId_.getNotifyDescript();
            if ( (notifyDescript == AribErrorInfo.NotifyDescript.ARIB_ERROR_E202) ||
                 (notifyDescript == AribErrorInfo.NotifyDescript.ARIB_ERROR_E203) ) {

                // With antenna setting 2, the antenna-error display shows only for the auto type.
                // For any other setting it shows only for the micro-USB type.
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
        setAntennaType(LTSharedPreferences.getInstance().getAntennaSetting(this));
    }


    @Override
    public void onSurfaceChanged(int videoViewType) {
        Logger.v("onSurfaceChanged:"+videoViewType);
        // In this class, segment state 1 selects the oneseg paths and 0 the fullseg paths. View
        // type 2 and any other unlisted type are ignored.
        switch(videoViewType) {
            case 0:
                setSubtitleOutput();
                if(State.getSegmentState() == 1) {
                    setOnesegSubtitleOutputPosition(true, true);
                }
                break;
            case 1:
                if(State.getSegmentState() == 0) {
                    setFullsegSubtitleOutputPosition(true, true);
                }
                break;
            case 3:
                if(State.getSegmentState() == 0) {
                    setTextsuperOutputPosition(true, true);
                }
                break;
            case 4:
                if(State.getSegmentState() == 1) {
                    setBMLOutputPosition(!Param.isLandscape(this), true);
                }
                break;
            case 5:
                // Fullseg BML is not repositioned while a scroll is in progress. scroll() redraws
                // the BML view itself.
                if(ScaleManager.getInstance().isScrolling()) {
                    return;
                }
                if(State.getSegmentState() == 0) {
                    setFullsegBMLOutputPosition(true, true);
                }
                else {
                    setFullsegBMLOutputPosition(false, true);
                }
                break;
        }

    }

    public void startProgramListActivity() {
        Intent intent = new Intent(this, LTProgramListActivity.class);
        intent.putExtra("intent_name_activity", getLocalClassName());
        // The navigation bar is shown before the program list starts, and URL reload is allowed
        // once the list closes.
        showNaviLandscape();
        startActivity(intent);
        BaseWebViewClient.getInstance().enableReloadUrl(true);		//番組表が終わった後、URL読み込み 許可
    }


    protected boolean selectService(int segment, boolean reselect) {
        // Any exception in the lookup or the tune request is logged and reported as false.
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

            // Read before setCurrentStationData below, so the comparison is between the old
            // service and the new one.
            int lastSelectServiceID = channelData.getServiceID();	//現在の video ServiceID

            String numberStr = stationData.getChannelNumber();
            // A non-numeric channel number aborts before any manager state is touched.
            if (!StringUtility.isNumeric(numberStr)) {
                return false;
            }
            int physChNum = Integer.parseInt(numberStr);

            LTChannelData destChannelData = stationData.getData(segment);
            if (destChannelData == null) {
                Logger.w("LTChannelData getData is null. segmentIndex=" + segment);
                return false;
            }
            // The station's current segment is switched even when no retune follows. A call with
            // the same service and reselect false still returns true with only this state changed.
            LTStationChannelManager.getInstance().setCurrentStationData(stationData, segment);

            int destServiceID = destChannelData.getServiceID();		//目的の video ServiceID

            // サービスIDが変わる場合か、再選局指定時のみ選局する
            if ((destServiceID != lastSelectServiceID) || reselect) {
                showScreenCurtainSelectChannel();

                // スクリーンカーテンを全画面黒にする
                showScreenCurtainBlack();

                // ActionBarの表示更新
                updateActionBarCustomView(null);

                int videoSubChNum = LTStationChannelManager.getInstance().getSubServiceId();

                LTStationChannelManager.getInstance().setTempChannelId(stationData.getData(segment).getChannelId(),
                                                                       LTStationChannelManager.getInstance().getSubChannelId());
                boolean onesegOnlyChannel = TunerServiceMessage.isOnesegOnlyChannel(stationData);
                // サブサービスIDなし(-1)
                if(videoSubChNum == -1) {
                    // Service ID and sub-channel are narrowed to short here. Values outside the
                    // 16-bit range wrap.
                    TunerServiceMessage.sendSelectChannelWithPhyChNum(this, physChNum, (short)destServiceID, State.getSegmentState(), onesegOnlyChannel);
                } else {
                    TunerServiceMessage.sendSelectChannelWithPhyChNumWithSubSeg(this, physChNum, (short)destServiceID, State.getSegmentState(), (short)videoSubChNum, onesegOnlyChannel);
                }
            }
            return true;
        } catch (Exception e) {
            Logger.w(e);
            return false;
        }
    }

    public boolean getEnableSelectAudio() {
        return mIsEnableSelectAudio;
    }

    public void SetEnableSelectAudio(boolean enable) {
        Logger.i("change enable select audio:%s", enable);
        mIsEnableSelectAudio = enable;
    }

    /**
     * Audio multiplex selection is offered only while BML is not using it. The same rule applies
     * to subtitles below.
     */
    public boolean getEnableSelectAudioMultiplex() {
        return !mIsBmlAudioMultiplexInUse;
    }

    public boolean getEnableSelectSubtitle() {
        return !mIsBmlSubtitleInUse;
    }

    private void setFullsegBmlGestureEnabled(boolean enable) {
        final View view = findViewById(R.id.screen_controller);
        if (view == null) {
            Logger.v("view == null");
            return;
        }

        if (!(view instanceof ScreenControllerKeyView)) {
            Logger.v("!(view instanceof ScreenControllerKeyView)");
            return;
        }

        // Fullseg BML gestures and pinch scaling are always enabled or disabled together.
        ScreenControllerKeyView screenControllerKeyView = (ScreenControllerKeyView)view;
        screenControllerKeyView.setFullsegBmlGestureEnabled(enable);
        screenControllerKeyView.setScaleEnabled(enable);
    }


    public void updateScale(float scaleFactor, float focusX, float focusY) {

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

        if(State.getSegmentState() == 1) {
            updateOnesegScreenView();
        }
        else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateFullsegScreenView();
            }
            else {
                // With fullseg BML on, the plain fullseg view is laid out only when no fullseg
                // screen rect exists yet. The BML view is always updated afterwards.
                if(Param.getFullsegScreenRect() == null) {
                    updateFullsegScreenView();
                }
                updateFullsegBmlView();
            }
        }
    }


    public void setScaleDouble(float focusX, float focusY) {
        ScaleManager.getInstance().setScaleDouble(this, focusX, focusY, isShowingFullbmlControl);

        ImageView textzoom = (ImageView)findViewById(R.id.text_zoom);
        if (textzoom != null) {
            textzoom.setVisibility(View.VISIBLE);
        }

        if(State.getSegmentState() == 1) {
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
        if (!AppGeneralSetting.getInstance().getEnableScale()) {  //スケール機能がオフの場合、リターン
            return;
        }

        // Scale feature off, or scale already 1, leaves views and the zoom icon untouched. With
        // update false, the scale is reset and the icon hidden, but relayout is left to the
        // caller.
        if(ScaleManager.getInstance().getScaleFactor() == 1f) {
            return;
        }

        ScaleManager.getInstance().resetScale();

        ImageView textzoom = (ImageView)findViewById(R.id.text_zoom);
        if (textzoom != null) {
            textzoom.setVisibility(View.GONE);
        }
        if(!update) {
            return;
        }

        if(State.getSegmentState() == 1) {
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
        ScaleManager.getInstance().scroll(this, distanceX, distanceY, isShowingFullbmlControl);
        if(State.getSegmentState() == 1) {
            updateOnesegScreenView();
        }
        else {
            if(!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
                updateFullsegScreenView();
            }
            else {
                // Unlike scale changes, a scroll always relays out the fullseg view before the BML
                // view.
                updateFullsegScreenView();
                updateFullsegBmlView();
            }
        }
        // Called after the views are updated, so finishScroll sees the scrolled layout.
        ScaleManager.getInstance().finishScroll(isFirst);
    }


    public void showNaviLandscape() {
        if (Param.isLandscape(this)) {  // 横画面のみ、showNavi
            // Cancelling the pending timer first keeps it from hiding the bar that showNavi is
            // about to show.
            if (navigationBarTimer != null) {
                navigationBarTimer.cancel();
                navigationBarTimer = null;
            }
            showNavi();
        }
    }

    @Override
    public void finishActivity() {
        // The navigation bar is restored in landscape before the activity finishes.
        showNaviLandscape();
        super.finishActivity();
    }

    /**
     * ScreenControllerKeyViewのhideタイマーリスタート
    */
    private void setControllerHideTimer() {
        final View view = baseLayout_.findViewById(R.id.screen_controller);
        if (view == null) {
            Logger.v("view == null");
            return;
        }

        // Only LTScreenControllerKeyView has a hide timer. Other controller types are skipped
        // silently.
        if (!(view instanceof LTScreenControllerKeyView)) {
            Logger.v("!(view instanceof LTScreenControllerKeyView)");
            return;
        }

        ((LTScreenControllerKeyView)view).restartHideTimer();
    }

    /**
     * Blocks until the latch installed by resetSyncEvent reaches zero or the timeout passes. It
     * returns the await outcome, not the value passed to downSyncEvent. It returns false at once
     * if no latch was ever installed, and also on interrupt. The stored result is cleared to false
     * first, so a result stored before this call is dropped.
     */
    protected boolean waitSyncEvent(long timeout, TimeUnit timeUnit) {
        Logger.d("ScreenActivity#waitSyncEvent timeout[%1$s] unit[%2$s]", timeout, timeUnit);

        boolean result = false;
        mSyncResult.set(false);
        CountDownLatch syncEvent = mSyncEvent.get();
        if (syncEvent != null) {
            try {
                Logger.d("ScreenActivity#waitSyncEvent await");
                result = syncEvent.await(timeout, timeUnit);
            } catch (InterruptedException e) {
                Logger.w(e);
            }
        } else {
            Logger.d("ScreenActivity#waitSyncEvent null reslut[%1$s]", false);
            return false;
        }
        Logger.d("ScreenActivity#waitSyncEvent result[%1$s]", result);
        return result;
    }

    protected void downSyncEvent(boolean result) {
        Logger.d("ScreenActivity#downSyncEvent result[%1$s]", result);

        CountDownLatch syncEvent = mSyncEvent.get();
        if (syncEvent != null) {
            // Only the countdown that takes the latch to zero stores its result. With
            // resetSyncEvent(2), the first call at count 2 is ignored and the second, at count 1,
            // stores. Calls after zero still store, and countDown is then a no-op.
            if (syncEvent.getCount() <= 1) {
                mSyncResult.set(result);
            }
            syncEvent.countDown();
        }
    }

    protected void resetSyncEvent(int count) {
        Logger.d("ScreenActivity#resetSyncEvent count[%1$s]", count);
        // This replaces the latch rather than resetting it. A waiter that already fetched the old
        // latch keeps waiting on that one, so call this before the matching waitSyncEvent.
        mSyncEvent.set(new CountDownLatch(count));
    }
}
