package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTFontManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity implements
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        View.OnSystemUiVisibilityChangeListener,
        DirectVideoView.DirectVideoViewInterface,
        HandleManager,
        ChangeScreenListener
{
    private CountDownTimer navigationBarTimer = null;

    private boolean mSetOnesegVideoSurface         = false;
    private boolean mSetFullsegVideoSurface        = false;
    private boolean mSetOnesegSubTitleSurface      = false;
    private boolean mSetFullsegSubTitleSurface     = false;
    private boolean mSetFullsegTextSuperSurface    = false;
    private boolean mSetBMLSurface                 = false;
    private boolean mSetFullsegBMLSurface          = false;

    private boolean mIsBmlAudioMultiplexInUse      = false;
    private boolean mIsBmlSubtitleInUse            = false;

    protected boolean mIsControllerHideTimerCanceled = false;
    protected boolean  ec23Flag_ = false;

    //ID
    protected int mProgramScheduleID        = 0;
    protected int mSendProgramScheduleID    = 0;

    public LinearLayout baseLayout_;

    private boolean systemUiVisibility_on   = false;

    protected boolean mIsFirstFrameDisplayedOneseg  = false;
    protected boolean mIsFirstFrameDisplayedFullseg = false;

    public boolean isShowingFullbmlControl = false;

    /**
     * rootView must be non-null or nothing happens. Exceptions from the navigation-hiding step are
     * logged and do not stop the controller handling that follows.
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

        // While the controller menu is open, the window stays out of fullscreen and the action bar
        // stays visible. When there is no controller, the menu counts as hidden.
        if (! isMenuVisible)
        {
            //全画面化
            if (doCancelActionBar && !Param.isSupportedImmersiveMode())
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            hideActionBar();
        }

        // The visibility listener is not registered in gesture mode on devices without immersive
        // support. The same condition also skips hiding the navigation below.
        if(AppGeneralSetting.getInstance().getEnableGestureMode() && !Param.isSupportedImmersiveMode())
        {
            Logger.d("fullseg bml control view is visible");
        }
        else
        {
            rootView.setOnSystemUiVisibilityChangeListener(this);
        }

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
                final View decorView = rootView;
                final int isSystemUiVisibility = decorView.getSystemUiVisibility();
                RootLayout.changeSystemUiVisibility(decorView, Param.getHideNavigationViewMode(Param.isLandscape(this), isSystemUiVisibility));

                // タイマー初期化
                if (navigationBarTimer != null)
                {
                    navigationBarTimer.cancel();
                    navigationBarTimer = null;
                }
                // With an interval equal to the total of 300 ms, onTick does nothing and onFinish
                // runs once after 300 ms to reapply the hide mode.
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
                        // The delayed re-hide is applied only while systemUiVisibility_on is true.
                        // It reads the visibility again at that moment instead of reusing the
                        // earlier value.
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
            LoggerRTM.e("TvActivity#setLandscapeFullscreen error : " + e.getMessage());
        }

        // The controller is hidden, and its hide timer cancelled, even when the menu was visible.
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
            // With no controller, the fullscreen flag and action bar are still restored; only the
            // show step is skipped.
            if (controller == null)
            {
                Logger.w("screenTapView is null.");
                return;
            }
            controller.show();
        }
    }

    public void showNavi() {
        Logger.v("showNavi");
        if (baseLayout_ != null)
        {
            final View decorView = baseLayout_;
            final int isSystemUiVisibility = decorView.getSystemUiVisibility();
            RootLayout.changeSystemUiVisibility(decorView, Param.getShowNavigationViewMode(Param.isLandscape(this), isSystemUiVisibility));
        }
    }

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
        // The action bar is shown only if it exists and is currently hidden.
        if (this.getActionBar() != null
                && !this.getActionBar().isShowing())
        {
            showActionBar();
        }

        // Portrait stops listening for system UI visibility changes that landscape registered.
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
                    // A visibility of 0 has no flags set, so the show mode is reapplied only when
                    // some flag is still present after 300 ms.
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
                // The flag is reset each time portrait is set up.
                mIsControllerHideTimerCanceled = false;
                controller.hide();
                controller.cancelHideTimer();
                // The volume OSD is cleared only when the controller is the LT variant.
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

        if(AppGeneralSetting.getInstance().getEnableFullsegBml() == true)
        {
            // Looked up through the activity rather than baseLayout_, so this still runs when
            // baseLayout_ is null.
            LTScreenControllerKeyView controller = (LTScreenControllerKeyView)findViewById(R.id.screen_controller);
            if(controller != null)
            {
                controller.setFullsegBmlLandscapeControlVisibility(false);
                controller.hideGestureColorKeyView();
            }


        }
    }

    public void sendDisconnectDeviceProcess()
    {
        // The manager gets this activity as its context before the disconnect is sent. The list
        // index and channel ID are saved after it.
        LTDeviceConnectionManager.getInstance().setContext(this);
        LTDeviceConnectionManager.getInstance().sendDisconnectDevice(this);
        LTStationChannelManager.getInstance().saveCurrentListIndex();
        LTStationChannelManager.getInstance().saveCurrentChannelId();
    }

    public void getProgramSchedule(
            final ControlInterface.SegmentTypeT segmentType,
            final String channelId
    )
    {
        Logger.v("getProgramSchedule mProgramScheduleID :" + mProgramScheduleID);
        // The request goes out only after 10 seconds, and mSendProgramScheduleID is read when the
        // timer finishes, not when this is called. Each call starts its own timer and none is
        // cancelled, so two calls within 10 seconds send two requests.
        new CountDownTimer(10000, 10000) //10000 : 10seconds
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                // The timer can outlive the activity, so a finishing activity sends nothing.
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

                if (segmentType != ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE)
                {
                    TunerServiceMessage.sendStartGetProgramSchedule(ScreenActivity.this, 0, 10, segmentType, channelId, mSendProgramScheduleID);
                }
                else
                {
                    TunerServiceMessage.sendStartGetProgramSchedule(ScreenActivity.this, 0, 10, segmentType, channelId, State.getSegmentState() == 1, mSendProgramScheduleID);
                }
            }
        }.start();
    }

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

        // Channel selection is ignored while the preview is being finalized or when no channel ID
        // is given.
        if (isFinalizePreview)
        {
            return;
        }

        if (null == channelId)
        {
            return;
        }

        // The temp channel is cleared and set before the request is sent, so it always holds the
        // channel just requested.
        LTStationChannelManager.getInstance().clearTempChannelId();
        LTStationChannelManager.getInstance().setTempChannelId(channelId, physicalChannelId);
        // A null, empty or whitespace physical ID falls back to the single-argument send.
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
        // Streaming is stopped before the preview is finalized.
        TunerServiceMessage.sendStopSreaming(this);
        TunerServiceMessage.sendFinalizePreview(this);

        // All surface and first-frame flags return to false, so the next preview starts from a
        // state with no surfaces set.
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
        FontType fontType = FontType.MARU_GOTHIC;
        Logger.d("LTScreenActivity#setFont");
        Logger.d(">>" + LTFontManager.getFontFileLongPath(this));

        TunerServiceMessage.sendSetFont(this,  fontType.getValue(), LTFontManager.getFontFileLongPath(this));
    }

    public void setSubtitleOutput()
    {
        int value = LTSharedPreferences.getInstance().getCaptionSetting(this);

        // Records that subtitle output now comes from the preference rather than from BML.
        mIsBmlSubtitleInUse = false;
        TunerServiceMessage.sendSetSubtitleOutput(this, value);
    }

    public void setBmlSubtitleOutput(int value)
    {
        // Marks subtitle output as set by BML.
        mIsBmlSubtitleInUse = true;
        TunerServiceMessage.sendSetSubtitleOutput(this, value);
    }

    public void setSubtitleOutputOff()
    {
        // Sends 0 without changing mIsBmlSubtitleInUse.
        TunerServiceMessage.sendSetSubtitleOutput(this, 0);
    }

    public void setTextsuperOutput()
    {
        int value = LTSharedPreferences.getInstance().getTextsuperSetting(this);
        TunerServiceMessage.sendSetTextsuperOutput(this, value);
    }

    public void setAudioMultiplex()
    {
        int value = LTSharedPreferences.getInstance().getAudioBilingualSetting(this);

        // Records that audio multiplex now comes from the preference rather than from BML.
        mIsBmlAudioMultiplexInUse = false;
        TunerServiceMessage.sendSetAudioMultiplex(this, AirTunerServiceMessageList.Output.AudioMultiplexType.fromValue(value));
    }

    public void setAudioMultiplex(int value)
    {
        // Marks audio multiplex as set by BML.
        mIsBmlAudioMultiplexInUse = true;
        TunerServiceMessage.sendSetAudioMultiplex(this, AirTunerServiceMessageList.Output.AudioMultiplexType.fromValue(value));
    }

    public void setProgramSchedule(Message msg)
    {
        // メッセージ取得
        final int id = msg.getData().getInt("ProgramScheduleID");

        // Only a reply whose ID equals mProgramScheduleID is applied, so a reply to an older
        // request is dropped. Both counters advance only after the data is set and the split bar
        // is refreshed. If baseLayout_ or the split bar is missing, they stay put and a later
        // reply with the same ID is still accepted.
        if (mProgramScheduleID != id)
        {
            Logger.i("ProgramScheduleID no much : mProgramScheduleID[%1$s] id[%2$s]", mProgramScheduleID, id);
            return;
        }

        Logger.i("ProgramScheduleID much : mProgramScheduleID[%1$s] id[%2$s]", mProgramScheduleID, id);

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

            // Both IDs move together, so the next request sent from getProgramSchedule carries the
            // ID this method will then accept. For example, after a reply with ID 3 both become 4.
            mProgramScheduleID++;
            mSendProgramScheduleID++;
        }
    }

    public void clearProgramSchedule()
    {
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
        // The current channel is reselected first, and only when one exists.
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
                // A missing split bar returns here, which also skips reloading channel data from
                // the content provider.
                return;
            }

            // エリア切替
            createChannelListInfo();
        }

        LTStationChannelManager.getInstance().getAllChannelDataFromContentProvider();
    }

    public void hideScreenARIBErrorAndFlagOff()
    {
        this.ec23Flag_ = false;
        hideScreenARIBError();
    }

    public void showScreenCurtainSelectChannel()
    {
        // エラーを表示していたら開放
        this.ec23Flag_ = false;
        // Clearing ec23Flag_ and hiding the ARIB error comes before showing the curtain, so an
        // error view is not left over the curtain.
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
            screenCurtain.setVisibility(View.VISIBLE);
            // Scale is reset only when the curtain exists. The progress bar is hidden only after
            // the curtain is shown.
            resetScale(true);
        }
        else
        {
            Logger.d("screenCurtain = null");
            return;
        }
        ProgressBar progressScreenCurtain = (ProgressBar) this.baseLayout_.findViewById(R.id.progress_screen_curtain2);
        if (progressScreenCurtain != null) { progressScreenCurtain.setVisibility(View.GONE); }
    }

}
