/*
 * Builds and switches the content panels under a tab bar that runs in two layouts: activeIndex 0
 * is the screen and 1 is the player. The panels are a BML data panel, a channel list, a program
 * list, a recorded-content list and a web view. initSwitchLayout must run first: it inflates the
 * panels, places the BML panel and its action-key row, restores the saved tab through
 * selectContent, and subscribes to URL load events that destroy later unsubscribes. Every tab
 * change goes through clickSwitchButton, which empties the action-key row, runs one
 * clickSwitchXxxButton helper, stores the tab with LTFirstActivity and updates currentContent_.
 * currentContent_ then decides whether taps on the BML surface are forwarded. Touches on the BML
 * colour, direction, back and enter images become key-down and key-up messages sent through
 * TunerServiceMessage.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.quavirel.px02.stationtv.common.ActivityType;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.BaseListActivity;
import jp.quavirel.px02.stationtv.common.BaseWebViewClient;
import jp.quavirel.px02.stationtv.common.DirectVideoView;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.PlayActivity;
import jp.quavirel.px02.stationtv.common.PlayDirectVideoView;
import jp.quavirel.px02.stationtv.common.ScreenDirectVideoView;
import jp.quavirel.px02.stationtv.common.SlidWebView;
import jp.quavirel.px02.stationtv.common.SplitBar;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.FullsegBmlControllerEvent;
import jp.quavirel.px02.stationtv.common.events.WebLoadUrlEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitChannelListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitProgramListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitSdProgramListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitWebView;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * It is a custom ui class based on the SplitBar class
 */
public class LTSplitBar extends SplitBar implements View.OnTouchListener {

    /**
     * Set only when the web browser setting is enabled and inflation succeeds, so every user
     * null-checks it; destroy resets it to null.
     */
    private LTSplitWebView  slidWebViewLayout_  = null;         // SlidWebView
    /**
     * The channel and program list panels are created only for activeIndex 0. The methods that use
     * them without a null check (createChannelList, updateProgramList and others) therefore assume
     * the screen layout.
     */
    private LTSplitChannelListView  slidChannelListViewLayout_; // SlidChannelListView
    private LTSplitProgramListView  slidProgramListViewLayout_; // SlidProgramListView
    /**
     * Created in the player layout in every case, but in the screen layout only when recording is
     * enabled, so all users null-check it.
     */
    private LTSplitSdProgramListView  slidRecordListViewLayout_; // SlidRecordListView
    /**
     * Two action-key views share one class: the BML one is created with mode 0 and no WebView, the
     * web one with mode 1 and the panel's WebView. The web one exists only alongside
     * slidWebViewLayout_.
     */
    private LTActionKeyView bmlActionKeyViewLayout_;            // ActionKeyView for BML
    private LTActionKeyView webActionKeyViewLayout_;            // ActionKeyView for Web
    /**
     * A PlayDirectVideoView when activeIndex is 1, otherwise a ScreenDirectVideoView; it is
     * inserted as the first child of the BML panel's surface layout.
     */
    private DirectVideoView slidBmlView_;                       // SlidBmlView
    private RelativeLayout  slidBmlViewLayout_;                 // Layout of "Panel for BML"

    /**
     * Cast to Activity in every key and touch handler, so the view must be inflated with an
     * Activity context.
     */
    private Context mContext;

    /**
     * Holds one of the BML..WEB constants for the last tab switched to. It starts at BML, so the
     * BML surface accepts taps even if no tab has been selected yet.
     */
    private int currentContent_ = 0;
    /**
     * Ensures the recorded-content request is sent once per pause cycle; pause clears it, and a
     * failed send clears it again so the next record-tab click retries.
     */
    private boolean isSdContentsReaded_ = false;
    /**
     * Makes notifyClickSwitchRecordListButton fire only on the first record-tab click in the
     * player after each pause.
     */
    private boolean mIsNotifyClickSwitchRecordListButton = false;

    /**
     * These LayoutParams are static, so one instance is shared by every view it is applied to.
     * PARAM_MP_0_2 and PARAM_MP_0_3 give zero height with weights 2 and 3, so the height comes
     * from the weight.
     */
    public static final LinearLayout.LayoutParams   PARAM_MP_MP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
    public static final LinearLayout.LayoutParams   PARAM_MP_WC = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
    public static final LinearLayout.LayoutParams   PARAM_0_MP = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT );
    public static final LinearLayout.LayoutParams   PARAM_MP_0 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0 );
    public static final LinearLayout.LayoutParams   PARAM_MP_0_2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 2 );
    public static final LinearLayout.LayoutParams   PARAM_MP_0_3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 3 );

    /**
     * Tab indices. They are the values stored through LTFirstActivity.setTabIndex, read back by
     * selectContent, and used as btnNo cases in switchButtonScreen and switchButtonPlay.
     */
    private static final int BML     = 0;
    private static final int CHANNEL = 1;
    private static final int PROGRAM = 2;
    private static final int RECORD  = 3;
    private static final int WEB     = 4;

    /**
     * Stored by setActionMode and finished by finishActionMode, which reports true whenever a mode
     * is stored here.
     */
    private ActionMode mActionMode = null;

    /**
     * All three constructors keep the context in mContext for the Activity casts. Panel setup
     * waits until initSwitchLayout is called.
     */
    public LTSplitBar(Context context) {
        super(context);

        mContext = context;
    }

    public LTSplitBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public LTSplitBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }

    /**
     * The progress bar is stripped before the web layout is destroyed. The record list is
     * destroyed next, then the superclass. Last, the handler subscribed at the end of
     * initSwitchLayout is removed.
     */
    @Override
    public void destroy() {
        if (slidWebViewLayout_ != null) {
            ProgressBar prgWeb = (ProgressBar)slidWebViewLayout_.findViewById(R.id.web_progressBar);

            if (prgWeb != null) {
                prgWeb.setProgressDrawable(null);
                prgWeb.setIndeterminateDrawable(null);
                prgWeb.setBackground(null);
            }

            slidWebViewLayout_.destroy();
            slidWebViewLayout_ = null;
        }

        if(slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.destroy();
            slidRecordListViewLayout_ = null;
        }

        super.destroy();
        // mWebLoadUrlEvent is a final field, so this is the same handler instance that was
        // subscribed and the unsubscribe can match it.
        EventAggregator.getEvent(new WebLoadUrlEvent[0]).unsubscribe(mWebLoadUrlEvent);
    }

    /**
     * Undoes pause. WebView.resumeTimers acts on every WebView in the process, not only this one.
     */
    public void resume() {
        if (slidWebViewLayout_ != null) {
            WebView wvWeb = (WebView)slidWebViewLayout_.findViewById(R.id.webview);

            if (wvWeb != null) {
                wvWeb.resumeTimers();
                wvWeb.onResume();
            }
        }
    }

    /**
     * Besides pausing the WebView, it resets both record-tab flags, so the next record-tab click
     * requests content and notifies the notifiers again.
     */
    public void pause() {
        if (slidWebViewLayout_ != null) {
            WebView wvWeb = (WebView)slidWebViewLayout_.findViewById(R.id.webview);

            if (wvWeb != null) {
                wvWeb.pauseTimers();
                wvWeb.onPause();
            }
        }

        isSdContentsReaded_ = false;
        mIsNotifyClickSwitchRecordListButton = false;

        // 4 is WEB: an open web popup menu is dismissed only while the web tab is current.
        if (currentContent_ == 4) {
            if (webActionKeyViewLayout_ != null) {
                webActionKeyViewLayout_.dismissPopupMenu();
            }
        }
    }

    /**
     * mask is a View visibility constant such as View.VISIBLE or View.GONE. slidBmlViewLayout_
     * must already exist, so this needs initSwitchLayout to have run.
     */
    public void setBmlCurtainVisibility(int mask){
        View viewb = slidBmlViewLayout_.findViewById(R.id.bml_black);

        if (viewb != null) {
            viewb.setVisibility(mask);
            Logger.d("setBmlCurtainVisibility =" + mask);
        }
    }

    public void createChannelList() {
        slidChannelListViewLayout_.create();
    }

    public void updateChannelList() {
        Logger.v("updateChannelList");
        slidChannelListViewLayout_.update();
    }

    public void updateViewingPoint(boolean isRecord) {
        Logger.v("updateViewingPoint");

        if(slidChannelListViewLayout_.getVisibility() == View.VISIBLE) {
            slidChannelListViewLayout_.updateViewingPoint(isRecord);
        }
    }

    /**
     * The list is rebuilt only when switchSeg returns true; otherwise nothing is redrawn.
     */
    public void switchChannelList() {
        Logger.v("switchChannelList");

        if( slidChannelListViewLayout_.switchSeg() ) {
            slidChannelListViewLayout_.update();
        }
    }

    public void updateChannelListKeyState() {
        Logger.v("updateChannelListKeyState");
        slidChannelListViewLayout_.updateKeyState();
    }

    public void updateProgramList() {
        slidProgramListViewLayout_.update();
    }

    public void clearProgramList() {
        slidProgramListViewLayout_.clear();
    }

    /**
     * A no-op when no record list was created, for example in the screen layout with recording
     * disabled.
     */
    public void updateSdProgramList() {
        if (slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.update();
        }
    }

    /**
     * setSwitchButton registers this view as the tab buttons' touch listener; the handling itself
     * is left to the superclass.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    /**
     * Creates every panel for the given layout and places the BML panel and its action keys in the
     * parent's content frame. It then picks the starting tab and subscribes to web load events.
     * Layout-only values such as screenRoot_ and playRoot_ must be set before this is called.
     */
    @Override
    public void initSwitchLayout(int activeIndex) {
        Logger.v("initSwitchLayout");

        LayoutInflater layoutinflater = (LayoutInflater) context_.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Create "Panel for BML" (slidBmlViewLayout_); activeIndex 0 is the screen, 1 is the player
        if(activeIndex == 0) {
            slidBmlViewLayout_ = (RelativeLayout) layoutinflater.inflate(
                    R.layout.view_screen_panel_bml, null);
        } else {
            slidBmlViewLayout_ = (RelativeLayout) layoutinflater.inflate(
                    R.layout.view_play_panel_bml, null);
        }

        // The surface base layout comes from the inflated BML panel, so the panel must be inflated
        // before the video view is added.
        LinearLayout bmlsurfaceLayout = (LinearLayout) slidBmlViewLayout_.findViewById(R.id.bml_surface_baselayout);

        // Create SlidBmlView
        slidBmlView_ = (activeIndex == 1) ? new PlayDirectVideoView(mContext) : new ScreenDirectVideoView(mContext);
        bmlsurfaceLayout.addView(slidBmlView_, 0);

        // setBmlLayout sets the LayoutParams of slidBmlView_, so it must run after the view is
        // created.
        setBmlLayout(isFullseg(activeIndex));
        setBmlTouchEvent();

        // 4: BML surface
        if(activeIndex == 0) {
            // Only indices 0 and 1 register the surface callback; any other value leaves the BML
            // surface without one.
            slidBmlView_.registerSurfaceCallBack(screenRoot_, 4);
        } else if(activeIndex == 1) {
            slidBmlView_.registerSurfaceCallBack(playRoot_, 4);
        }


        // Create ActionKeyView for BML
        bmlActionKeyViewLayout_ = new LTActionKeyView(context_);
        // The ten-key row height comes from Param.getActionKeyHeight, so the BML and web
        // action-key rows are the same height.
        bmlActionKeyViewLayout_.create(0, null, Param.getActionKeyHeight(context_));
        ScrollView bmlAreaScroll = (ScrollView) slidBmlViewLayout_.findViewById(R.id.bml_scroll);
        // Consumes D-pad up and down on the BML scroll area, like the list views below, so those
        // keys do not scroll it.
        bmlAreaScroll.setOnKeyListener(mUpDownForbidListener);

        // Create SlidWebView (slidWebViewLayout_)
        if(AppGeneralSetting.getInstance().getEnableWebBrowser()) {
            // On an InflateException the stack trace is printed and slidWebViewLayout_ stays null,
            // which turns off every web feature that null-checks it.
            try {
                slidWebViewLayout_ = (LTSplitWebView) layoutinflater.inflate(R.layout.view_screen_panel_web_lt, null);
            } catch(InflateException e) {
                e.printStackTrace();
            }
            if(slidWebViewLayout_ != null) {
                if(activeIndex == 0)
                    slidWebViewLayout_.create(screenRoot_);
                else
                    slidWebViewLayout_.create(playRoot_);

                // create webchromeclient
                slidWebViewLayout_.setWebChromeClientInterface(new SlidWebView.IWebChromeClient()
                {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Updates the progress bar only while the web panel is on screen. At 100
                        // the bar is hidden, and any other value shows it. For example, 35 shows
                        // the bar at 35 and 100 makes it INVISIBLE.
                        Logger.v("in: newProgress=" + newProgress);

                        if(slidWebViewLayout_ != null && slidWebViewLayout_.isShown()) {
                            ProgressBar prgWeb = (ProgressBar)slidWebViewLayout_.findViewById(R.id.web_progressBar);

                            if(prgWeb != null) {
                                prgWeb.setProgress(newProgress);

                                if (newProgress == 100) {
                                    prgWeb.setVisibility(View.INVISIBLE);
                                } else {
                                    prgWeb.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });

                // Create ActionKeyView for Web
                webActionKeyViewLayout_ = new LTActionKeyView(context_);
                // The web action keys are bound to the panel's inner WebView and to the panel
                // itself, so they can act on the page and on the search view.
                webActionKeyViewLayout_.create(1, (WebView) slidWebViewLayout_.findViewById(R.id.webview), Param.getActionKeyHeight(context_));
                webActionKeyViewLayout_.setSplitWebView(slidWebViewLayout_);
            }
        }

        // Create ChannelListView (slidChannelListViewLayout_)
        if(activeIndex == 0) {
            // Only the screen layout has channel and program lists. create(true) and
            // create(screenRoot_, false) pass flags whose meaning is defined in those classes.
            slidChannelListViewLayout_ = (LTSplitChannelListView) layoutinflater.inflate(
                    R.layout.view_screen_panel_channel_list_lt, null);
            slidChannelListViewLayout_.create(true);
            ListView chlLayout = (ListView) slidChannelListViewLayout_.findViewById(R.id.listview01);
            chlLayout.setOnKeyListener(mUpDownForbidListener);

            // Create SlidProgramListView (slidProgramListViewLayout_)
            slidProgramListViewLayout_  = (LTSplitProgramListView) layoutinflater.inflate(
                    R.layout.view_screen_panel_program_list_lt, null);
            slidProgramListViewLayout_.create(screenRoot_, false);
            ListView prgLayout = (ListView) slidProgramListViewLayout_.findViewById(R.id.listview01);
            prgLayout.setOnKeyListener(mUpDownForbidListener);

            // Create RecordListView (slidRecordListViewLayout_)
            if (AppGeneralSetting.getInstance().getEnableRecording() == true) {
                // The screen layout gets a record list only when recording is enabled; the else
                // branch below always builds one for the player.
                slidRecordListViewLayout_ = (LTSplitSdProgramListView) layoutinflater.inflate(R.layout.view_screen_panel_record_list_lt, null);
                slidRecordListViewLayout_.create(screenRoot_);
                ListView sdLayout = (ListView) slidRecordListViewLayout_.findViewById(R.id.listview01);
                sdLayout.setOnKeyListener(mUpDownForbidListener);
            }
        } else {
            slidRecordListViewLayout_ = (LTSplitSdProgramListView) layoutinflater.inflate(R.layout.view_screen_panel_record_list_lt, null);
            slidRecordListViewLayout_.create(playRoot_);
            ListView sdLayout = (ListView) slidRecordListViewLayout_.findViewById(R.id.listview01);
            sdLayout.setOnKeyListener(mUpDownForbidListener);
        }


        // Get the parent layout of this layout
        LinearLayout rootLayout = (LinearLayout) this.getParent();

        // Add the BML panel to the content area
        FrameLayout surfaceViewLayout = (FrameLayout) rootLayout.findViewById(R.id.content);
        // The BML panel joins the content frame here. The switch helpers check getParent before
        // adding a view again, because adding a view that already has a parent throws
        // IllegalStateException.
        surfaceViewLayout.addView(slidBmlViewLayout_);

        LinearLayout actionKeyView = (LinearLayout) this.getRootView().findViewById(R.id.action_key_linearlayout);
        // PARAM_MP_WC fills the row's width and wraps the action keys' height.
        actionKeyView.addView(bmlActionKeyViewLayout_, PARAM_MP_WC);

        // Set the full-seg BML keys
        if(AppGeneralSetting.getInstance().getEnableFullsegBml() == true) {
            // When full-seg BML is enabled, the portrait full-seg panel is wired here, and the
            // landscape control block from whichever root matches activeIndex is wired too.
            LinearLayout fullsegLayout = (LinearLayout) slidBmlViewLayout_.findViewById(R.id.bml_fullseg_panel);
            this.setFullBmlKey( fullsegLayout );

            if(activeIndex == 0 && screenRoot_ != null) {
                LinearLayout bmlControlLayoutLand = (LinearLayout) screenRoot_.findViewById(R.id.bml_full_control);
                this.setFullBmlKeyLand( bmlControlLayoutLand );
            } else if(activeIndex == 1 && playRoot_!= null) {
                LinearLayout bmlControlLayoutLand = (LinearLayout) playRoot_.findViewById(R.id.bml_full_control);
                this.setFullBmlKeyLand( bmlControlLayoutLand );
            }
        }

        // With recording off, the screen layout has no record list, so its button is removed from
        // the tab bar.
        if(AppGeneralSetting.getInstance().getEnableRecording() == false && activeIndex == 0) {
            // hide Record-list button
            View recordbutton = this.findViewById(R.id.buttonrecordlist);
            if(recordbutton != null) {
                recordbutton.setVisibility(View.GONE);
            }
        }

        // Screen layout: restore the saved tab. -1 means none is saved. Then, for any segment
        // other than one-seg, either mark the BML button selected when full-seg BML is enabled, or
        // open the channel list. With no saved tab on one-seg, nothing is selected and
        // currentContent_ stays BML.
        if(activeIndex == 0) {
            // Get the tab information
            int index = LTFirstActivity.getTabIndex(ActivityType.SCREEN);

            if(index != -1) {
                selectContent(index);
            } else {
                // If video segment is not One-Seg
                if (State.getSegmentState() != State.ONESEG) {
                    if(AppGeneralSetting.getInstance().getEnableFullsegBml() == true) {
                        ImageButton bmlButton = (ImageButton) rootLayout.findViewById(R.id.buttonbml);
                        bmlButton.setImageResource(R.drawable.btn_fulldata_sel);
                    } else {
                        selectContent(CHANNEL);
                    }
                }
            }
        } else {
            // Get the tab information
            int index = LTFirstActivity.getTabIndex(ActivityType.PLAY);
            // Player layout: a -1 index reaches selectContent's default case and returns without
            // switching. The segment type then picks the BML view: 1 gives full-seg, 0 gives
            // one-seg, and anything else calls updateBmlView(-1), which blanks the panel.
            selectContent(index);

            // Segment type 1: full-seg, 0: one-seg
            if(LTPlayActivity.getmSegmentType() == 1) {
                selectFullsegDefaultContent();
            } else if(LTPlayActivity.getmSegmentType() == 0) {
                selectOnesegDefaultContent();
            } else {
                updateBmlView(-1);
            }

        }

        // subscribe event
        EventAggregator.getEvent(new WebLoadUrlEvent[0]).subscribe(mWebLoadUrlEvent, EventBase.ThreadOption.UI_THREAD);
    }

    /**
     * Needs slidBmlView_, so it must be called after initSwitchLayout.
     */
    @Override
    public void setSurfaceCallback(DirectVideoView.SurfaceValidCallback svc) {
        Logger.v("setSurfaceCallback");

        slidBmlView_.setSurfaceValidCallback( svc );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called explicitly after an orientation change. It resizes the BML view and stops there for
     * full-seg. Otherwise, in portrait with a BML state other than BML_INIT, it shows the one-seg
     * message (1) unless a playback state is active on a full-seg recording. For example, PLAYING
     * with PlayActivity segment type 1 ends in updateBmlView(0).
     */
    public void onConfigurationChanged() {

        Logger.v("onConfigurationChanged in");

        boolean isFSeg = isFullseg(getActiveIndex());

        setBmlLayout( isFSeg );

        if(isFSeg == true) {
            Logger.v("onConfigurationChanged isFullseg");
            // do nothing
            return;
        }

        if(!Param.isLandscape(context_) && (State.getBmlState() != State.BML_INIT)) {
            Logger.v("onConfigurationChanged Param.isLandscape");
            // States 50-66 are trick play states
            if(State.getState() != State.PLAYING && State.getState() != State.PAUSING &&
               State.getState() != State.STARTING_PLAY && State.getState() != State.FINISHED_PLAY &&
               State.getState() != State.SKIP15 && State.getState() != State.BACK5 &&
               State.getState() != State.REW2 && State.getState() != State.REW10 &&
               State.getState() != State.FF10 && State.getState() != State.FF2 &&
               State.getState() != State.SEEK)
            {
                // Show "Data Receiving" message
                updateBmlView(1);
            } else {
                if(PlayActivity.getmSegmentType() == 0) {
                    // Show "Data Receiving" message
                    updateBmlView(1);
                } else {
                    updateBmlView(0);
                }
            }
        }
        Logger.v("onConfigurationChanged out");
    }

    // return if the segment is full-seg
    private boolean isFullseg(int activeIndex) {
        boolean result = false;
        if(activeIndex != 1) {
            if(State.getSegmentState() == State.FULLSEG) {
                result = true;
            }
        } else {
            if(playRoot_ != null) {
                if(PlayActivity.getmSegmentType() == 1) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The height is twice the short length, plus one pixel each way in landscape. For example, a
     * short length of 240 gives 240x480 in portrait and 241x481 in landscape.
     */
    private void setBmlLayout(boolean isFullSeg) {
        int l = Param.getOneSegBmlShortLength(context_);
        if(!Param.isLandscape(context_)) {
            slidBmlView_.setLayoutParams(new LinearLayout.LayoutParams(l, l*2));
        } else {
            slidBmlView_.setLayoutParams(new LinearLayout.LayoutParams(l+1, l*2+1));
        }
    }

    //Web cache check and clear it.
    public void clearWebView(){
        Logger.v("clearWebView");
        // The clear-cache preference is a one-shot request: it is reset to false before the cache
        // is cleared, so the clear runs once per request.
        if(LTSharedPreferences.getInstance().getClearWebCache(context_))
        {
            Logger.v("clearWebView clearWebCache");
            LTSharedPreferences.getInstance().setClearWebCache(context_, false);
            clearWebCache();
        }

    }
    public void setProgramSearchKey(String searchKey){
        // Ignored when the web panel was never created.
        if(webActionKeyViewLayout_ != null)
        webActionKeyViewLayout_.setProgramSearchKey(searchKey);
    }
    //When screen configuration change,remove the network search view and dismiss popmenu.
    public void changeLayoutOnConfigurationChanged(){
        Logger.v("in");
        if(webActionKeyViewLayout_ != null)
            webActionKeyViewLayout_.removeSearchView();
        clearTenKey();
        if(Param.isLandscape(context_))
        {
            if(slidWebViewLayout_ != null)
            slidWebViewLayout_.closeInput();

            if (webActionKeyViewLayout_ != null)
                webActionKeyViewLayout_.dismissPopupMenu();
        }
        Logger.v("out");
    }

    /**
     * The buttons are found in this view and cast without checks, so the layout must contain them.
     * The channel and program buttons exist only in the screen layout, so only index 0 wires them.
     */
    @Override
    public void setSwitchButton(int activeIndex) {

        ((ImageButton) this.findViewById(R.id.buttonbml)).setOnTouchListener(this);

        if(activeIndex == 0) {
            ((ImageButton) this.findViewById(R.id.buttonchannellist)).setOnTouchListener(this);
            ((ImageButton) this.findViewById(R.id.buttonprogramlist)).setOnTouchListener(this);
        }

        ((ImageButton) this.findViewById(R.id.buttonrecordlist)).setOnTouchListener(this);
        ((ImageButton) this.findViewById(R.id.buttonweb)).setOnTouchListener(this);
    }


    // FullsegBmlControllerEvent: 0 is published on touch down, 1 on touch up
    private View.OnTouchListener onBlueTouchListener_ = new View.OnTouchListener() {

        // Returning true for ACTION_DOWN makes this view receive the rest of the gesture, so the
        // matching ACTION_UP reaches it. Down shows the pressed image and sends KEY_STATE_DOWN; up
        // restores the normal image and sends KEY_STATE_UP. Other actions are consumed without
        // sending a key.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_blue_prs);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_BLUE);
                    // The controller event is published only in landscape, using the values from
                    // the FullsegBmlControllerEvent comment above.
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_blue_nml);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_BLUE);
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Same press and release pattern as the blue key, sending KEY_CODE_RED with the red images.
     */
    private View.OnTouchListener onRedTouchListener_ = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_red_prs);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_RED);
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_red_nml);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_RED);
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Same pattern for KEY_CODE_GREEN.
     */
    private View.OnTouchListener onGreenTouchListener_ = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_grn_prs);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_GREEN);
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_grn_nml);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_GREEN);
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Same pattern for KEY_CODE_YELLOW.
     */
    private View.OnTouchListener onYellowTouchListener_ = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_ylw_prs);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_YELLOW);
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_ylw_nml);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_YELLOW);
                    if(Param.isLandscape(mContext)) {
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                    }
                    break;
            }
            return true;
        }
    };


    /**
     * The portrait direction keys send key down and up like the colour keys, but publish no
     * FullsegBmlControllerEvent in any orientation.
     */
    private View.OnTouchListener onDownTouchListener_ = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_down_prs);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_DOWN);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_down_nml);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_DOWN);
                    break;
            }
            return true;
        }
    };


    /**
     * Shared by both the main and the _sub right images in setFullBmlKey.
     */
    private View.OnTouchListener onRightTouchListener_ = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_right_prs);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_RIGHT);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_right_nml);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_RIGHT);
                    break;
            }
            return true;
        }
    };

    /**
     * Shared by both the main and the _sub left images.
     */
    private View.OnTouchListener onLeftTouchListener_ = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_left_prs);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_LEFT);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_left_nml);
                    TunerServiceMessage.sendSetKey((Activity)mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_LEFT);
                    break;
            }
            return true;
        }
    };


    /**
     * Shared by both the main and the _sub up images.
     */
    private View.OnTouchListener onUpTouchListener_ = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_up_prs);
                    TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_UP);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setImageResource(R.drawable.btn_fullbml_up_nml);
                    TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_UP);
                    break;
            }
            return true;
        }
    };


    /**
     * Wires the portrait full-seg panel. The colour and direction images must exist, because they
     * are used without null checks, while back, enter and the ten-key are optional.
     */
    public void setFullBmlKey( LinearLayout bmlControlLayout ) {

        if(bmlControlLayout == null) {
            return;
        }

        ImageView bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_1);
        bmlImageButton.setOnTouchListener(onBlueTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_2);
        bmlImageButton.setOnTouchListener(onRedTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_3);
        bmlImageButton.setOnTouchListener(onGreenTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_4);
        bmlImageButton.setOnTouchListener(onYellowTouchListener_);

        int w_display = Param.getWindowLongLength(context_);
        int h_display = Param.getWindowRealShortLength(context_);
        int color_2_width = 234;
        // The int terms are computed before the float division. For example, a 1920 long side and
        // a 1080 short side give 1080*9/16 = 607, then 1920 - 234 - 607 = 1079, and 1079 / 5.0
        // truncates to 215. Each direction image then gets a minimum width of 430.
        int direction_1_button_width = (int) ( (w_display - color_2_width - h_display *9/16 ) / 5.0f );

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_2_1);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onUpTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_3_1);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onLeftTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_3_2);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onRightTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_4_1);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onDownTouchListener_);

        // The _sub images repeat the four directions with the same listeners and widths;
        // setSplitBarPosition decides which set is visible.
        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_3_2_sub);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onRightTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_3_1_sub);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onLeftTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_2_1_sub);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onUpTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_4_1_sub);
        bmlImageButton.setMinimumWidth(direction_1_button_width*2);
        bmlImageButton.setOnTouchListener(onDownTouchListener_);

        // Back and enter may be missing from this panel, so they are wired only when found. Their
        // listeners use the final local rather than v to change the image.
        final ImageView bmlImageButtonBack = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_5_1);
        if (null != bmlImageButtonBack) {
            bmlImageButtonBack.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            bmlImageButtonBack.setImageResource(R.drawable.btn_fullbml_back_prs);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_BACK);
                            break;
                        case MotionEvent.ACTION_UP:
                            bmlImageButtonBack.setImageResource(R.drawable.btn_fullbml_back_nml);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_BACK);
                            break;
                    }
                    return true;
                }
            });
        }
        final ImageView bmlImageButtonEnter = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_5_4);
        if (null != bmlImageButtonEnter) {
            bmlImageButtonEnter.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            bmlImageButtonEnter.setImageResource(R.drawable.btn_fullbml_ok_prs);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_ENTER);
                            break;
                        case MotionEvent.ACTION_UP:
                            bmlImageButtonEnter.setImageResource(R.drawable.btn_fullbml_ok_nml);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_ENTER);
                            break;
                    }
                    return true;
                }
            });
        }
        // The ten-key image gets the BML action-key view's click listener, built against this
        // view's root.
        ImageView bmlImageButton_tenkey = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_5_3);
        if (bmlActionKeyViewLayout_ != null && bmlImageButton_tenkey != null) {
            bmlImageButton_tenkey.setOnClickListener(bmlActionKeyViewLayout_.getOnBMLTenkeyKeyClickListener(getRootView()));
        }
    }

    /**
     * Wires the landscape full-seg controls. Unlike the portrait handlers, every key here
     * publishes FullsegBmlControllerEvent on press and release without checking orientation. The
     * colour and direction images and the guide image are used without null checks.
     */
    public void setFullBmlKeyLand( final LinearLayout bmlControlLayout ) {

        if( bmlControlLayout == null ) {
            return;
        }

        LinearLayout bmlControlLayoutLandRightBox = (LinearLayout) bmlControlLayout.findViewById(R.id.landscape_fullbml_direction_control);
        LinearLayout bmlControlLayoutLandLeftBox = (LinearLayout) bmlControlLayout.findViewById(R.id.landscape_fullbml_color_control);

        if(bmlControlLayoutLandRightBox != null) {
            // Setting a click listener makes the box clickable, so taps on its empty area are
            // consumed by the box.
            bmlControlLayoutLandRightBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Intentionally does nothing
                }
            });
        }
        if(bmlControlLayoutLandLeftBox != null) {
            // Half the landscape right shift becomes the blank spacer's width. For example, 100
            // gives a 50 px spacer, while 0 or 1 gives 0 and the spacer's params stay as they are.
            int paddingRight = Param.getShiftingRightInLandscapeScreen()/2;
            if(paddingRight > 0 && bmlControlLayoutLandLeftBox.findViewById(R.id.bml_image_landscape_blank) != null) {

                bmlControlLayoutLandLeftBox.findViewById(R.id.bml_image_landscape_blank).setLayoutParams(new LinearLayout.LayoutParams(paddingRight, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            bmlControlLayoutLandLeftBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Intentionally does nothing
                }
            });
        }

        ImageView bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_1);
        bmlImageButton.setOnTouchListener(onBlueTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_2);
        bmlImageButton.setOnTouchListener(onRedTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_3);
        bmlImageButton.setOnTouchListener(onGreenTouchListener_);

        bmlImageButton = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_1_4);
        bmlImageButton.setOnTouchListener(onYellowTouchListener_);

        final ImageView bmlImageButtonUp = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_2_1);
        bmlImageButtonUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bmlImageButtonUp.setImageResource(R.drawable.btn_fullbml_up_ls_prs);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_UP);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        bmlImageButtonUp.setImageResource(R.drawable.btn_fullbml_up_ls_nml);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_UP);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                        break;
                }
                return true;
            }
        });

        final ImageView bmlImageButtonLeft = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_3_1);
        bmlImageButtonLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bmlImageButtonLeft.setImageResource(R.drawable.btn_fullbml_left_ls_prs);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_LEFT);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        bmlImageButtonLeft.setImageResource(R.drawable.btn_fullbml_left_ls_nml);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_LEFT);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                        break;
                }
                return true;
            }
        });

        final ImageView bmlImageButtonRight = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_3_2);
        bmlImageButtonRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bmlImageButtonRight.setImageResource(R.drawable.btn_fullbml_right_ls_prs);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_RIGHT);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        bmlImageButtonRight.setImageResource(R.drawable.btn_fullbml_right_ls_nml);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_RIGHT);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                        break;
                }
                return true;
            }
        });

        final ImageView bmlImageButtonDown = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_4_1);
        bmlImageButtonDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bmlImageButtonDown.setImageResource(R.drawable.btn_fullbml_down_ls_prs);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_DOWN);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        bmlImageButtonDown.setImageResource(R.drawable.btn_fullbml_down_ls_nml);
                        TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_DOWN);
                        EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                        break;
                }
                return true;
            }
        });

        final ImageView bmlImageButtonBack = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_5_1_land);
        if (null != bmlImageButtonBack) {
            bmlImageButtonBack.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            bmlImageButtonBack.setImageResource(R.drawable.btn_fullbml_back_large_prs);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_BACK);
                            EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                            break;
                        case MotionEvent.ACTION_UP:
                            bmlImageButtonBack.setImageResource(R.drawable.btn_fullbml_back_large_nml);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_BACK);
                            EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                            break;
                    }
                    return true;
                }
            });
        }
        final ImageView bmlImageButtonEnter = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_5_4_land);
        if(null != bmlImageButtonEnter) {
            bmlImageButtonEnter.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            bmlImageButtonEnter.setImageResource(R.drawable.btn_fullbml_ok_large_prs);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_DOWN, BmlType.KeyCode.KEY_CODE_ENTER);
                            EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(0);
                            break;
                        case MotionEvent.ACTION_UP:
                            bmlImageButtonEnter.setImageResource(R.drawable.btn_fullbml_ok_large_nml);
                            TunerServiceMessage.sendSetKey((Activity) mContext, BmlType.KeyState.KEY_STATE_UP, BmlType.KeyCode.KEY_CODE_ENTER);
                            EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                            break;
                    }
                    return true;
                }
            });
        }
		// When gesture mode is off, the guide button is hidden once here. The ten-key click below
		// swaps between the colour row and the ten-key row and hides the guide while the ten-key
		// is showing. Switching back restores the guide only in gesture mode. Each toggle
		// publishes 1.
		ImageView tenkeyView = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_landscape_tenkey);
        if (tenkeyView != null) {
            if (AppGeneralSetting.getInstance().getEnableGestureMode() == false) {
                ImageView guideView = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_landscape_guide);
                if (guideView != null) {
                    guideView.setVisibility(View.GONE);
                }
            }
            tenkeyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout colorLayout = (LinearLayout) bmlControlLayout.findViewById(R.id.bml_landscape_color_layout);
                    LinearLayout tenkeyLayout = (LinearLayout) bmlControlLayout.findViewById(R.id.bml_landscape_tenkey_layout);
                    ImageView landscapeGuideBtn = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_landscape_guide);
                    // isShown is also false when an ancestor is hidden, so a hidden parent makes
                    // the click show the colour row.
                    if (colorLayout.isShown()) {
                        colorLayout.setVisibility(View.GONE);
                        tenkeyLayout.setVisibility(View.VISIBLE);
                        landscapeGuideBtn.setVisibility(View.GONE);
                    } else {
                        colorLayout.setVisibility(View.VISIBLE);
                        tenkeyLayout.setVisibility(View.GONE);
                        if (AppGeneralSetting.getInstance().getEnableGestureMode()) {
                            landscapeGuideBtn.setVisibility(View.VISIBLE);
                        }
                    }

					EventAggregator.getEvent(new FullsegBmlControllerEvent[0]).publish(1);
                }
            });
        }

        if(bmlActionKeyViewLayout_ != null) {
            bmlActionKeyViewLayout_.getOnBMLLandscapeTenkeyKeyClickListener(this.getRootView());
        }


        // Opens the gesture guide from whichever root exists, the screen root first, after asking
        // that root to show its navigation.
        ImageView landscapeGuideBtn = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_landscape_guide);
        landscapeGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(screenRoot_ != null){
                    screenRoot_.showNavi();
                } else if (playRoot_ != null){
                    playRoot_.showNavi();
                }

                context_.startActivity(new Intent(context_, LTGestureGuideActivity.class));
            }
        });
    }
    /**
     * Returns the landscape control to its colour row when the ten-key row is visible. It does
     * nothing when full-seg BML is off or no bml_full_control block is found.
     */
    private void clearLandscapeTenKey(){
        if(!AppGeneralSetting.getInstance().getEnableFullsegBml())
            return;
        LinearLayout bmlControlLayout  = null;
        if(screenRoot_ != null){
            bmlControlLayout = (LinearLayout) screenRoot_.findViewById(R.id.bml_full_control);
        } else if (playRoot_ != null){
            bmlControlLayout = (LinearLayout) playRoot_.findViewById(R.id.bml_full_control);
        }
        if (bmlControlLayout == null) {
            return;
        }

        LinearLayout tenkeyLayout = (LinearLayout) bmlControlLayout.findViewById(R.id.bml_landscape_tenkey_layout);
        if (tenkeyLayout != null && tenkeyLayout.getVisibility() == View.VISIBLE) {
            LinearLayout colorLayout = (LinearLayout) bmlControlLayout.findViewById(R.id.bml_landscape_color_layout);
            ImageView landscapeGuideBtn = (ImageView) bmlControlLayout.findViewById(R.id.bml_image_landscape_guide);
            colorLayout.setVisibility(View.VISIBLE);
            tenkeyLayout.setVisibility(View.GONE);
            if (AppGeneralSetting.getInstance().getEnableGestureMode()) {
                landscapeGuideBtn.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Central tab switch, used both by taps and by selectContent. It empties the search and
     * action-key rows first, so each helper starts from an empty action row; only the web helper
     * adds its keys back. The tab is then stored per layout, and BML view updates are enabled only
     * when BML ends up current.
     */
    @Override
    public void clickSwitchButton(View v, int activeIndex) {

        if (v == null) {
            Logger.w("view == null");
            return;
        }

        Logger.v("viewId=%d, activityIndex=%d", v.getId(), activeIndex);

        // The button must sit two levels below the layout that holds both the buttons and the
        // content frame, or this cast fails.
        LinearLayout switchLayout = (LinearLayout) v.getParent().getParent();
        LinearLayout layoutAction = (LinearLayout) v.getRootView().findViewById(R.id.action_key_linearlayout);
        LinearLayout layoutSearchInput = (LinearLayout) this.getRootView().findViewById(R.id.action_web_search_key_linearlayout);
        if(layoutSearchInput != null)
            layoutSearchInput.removeAllViews();
        if(layoutAction!=null)
           layoutAction.removeAllViews();

        // Leaving the web tab closes the input and the action mode
        if (v.getId() != R.id.buttonweb) {
            if (slidWebViewLayout_ != null) {
                slidWebViewLayout_.closeInput();
            }
            finishActionMode();
        }

        switch(v.getId()) {

            case R.id.buttonbml:
                clickSwitchBMLButton(switchLayout, layoutAction, activeIndex);
                if(activeIndex == 0) {
                    LTFirstActivity.setTabIndex(ActivityType.SCREEN, BML);
                } else {
                    LTFirstActivity.setTabIndex(ActivityType.PLAY, BML);
                }
                currentContent_ = BML;
                // This needs currentContent_ already set to BML, because switchBmlBySegment
                // returns early for any other tab after fixing the button image.
                switchBmlBySegment(activeIndex);

                break;
            case R.id.buttonchannellist:
                clickSwitchChannelListButton(switchLayout, layoutAction, activeIndex);
                if(activeIndex == 0) {
                    LTFirstActivity.setTabIndex(ActivityType.SCREEN, CHANNEL);
                } else {
                    LTFirstActivity.setTabIndex(ActivityType.PLAY, CHANNEL);
                }
                currentContent_ = CHANNEL;

                break;
            case R.id.buttonprogramlist:
                clickSwitchProgramListButton(switchLayout, layoutAction, activeIndex);
                if(activeIndex == 0) {
                    LTFirstActivity.setTabIndex(ActivityType.SCREEN, PROGRAM);
                } else {
                    LTFirstActivity.setTabIndex(ActivityType.PLAY, PROGRAM);
                }
                currentContent_ = PROGRAM;
                break;
            case R.id.buttonrecordlist:
                clickSwitchRecordListButton(switchLayout, layoutAction, activeIndex);
                if(activeIndex == 0) {
                    LTFirstActivity.setTabIndex(ActivityType.SCREEN, RECORD);
                } else {
                    LTFirstActivity.setTabIndex(ActivityType.PLAY, RECORD);
                }
                currentContent_ = RECORD;
                break;
            case R.id.buttonweb:
                clickSwitchWebButton(switchLayout, layoutAction, activeIndex);
                if(activeIndex == 0) {
                    LTFirstActivity.setTabIndex(ActivityType.SCREEN, WEB);
                } else {
                    LTFirstActivity.setTabIndex(ActivityType.PLAY, WEB);
                }
                currentContent_ = WEB;
                showWebDescription();
                break;
            default:
                break;
        }

        // Any tab other than BML, including the default case, turns BML view updates off.
        if (currentContent_ == BML) {
            setBmlViewUpdateEnabled(activeIndex);
        } else {
            setBmlViewUpdateDisabled(activeIndex);
        }
    }

    /**
     * Picks the full-data or data button image from the full-seg setting and the segment. When BML
     * is current, it then shows the full-seg or one-seg panel and its action row. Full-seg mode
     * also enables BML view updates before checking the tab, so clickSwitchButton's later call
     * still decides the final state.
     */
    public void switchBmlBySegment(int activeIndex)
    {
        if(slidBmlViewLayout_ == null)
            return;

        // Get the BML button
        ImageButton bmlButton = (ImageButton) this.findViewById(R.id.buttonbml);
        if(activeIndex == 0) {
            if(AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.FULLSEG) {
                setBmlViewUpdateEnabled(activeIndex);
                if (currentContent_ == BML) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_sel);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                }
            } else {
                if (currentContent_ == BML) {
                    bmlButton.setImageResource(R.drawable.btn_data_sel);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }
            }
        } else if(activeIndex == 1) {
            if(AppGeneralSetting.getInstance().getEnableFullsegBml() && PlayActivity.getmSegmentType() == 1) {
                setBmlViewUpdateEnabled(activeIndex);
                if (currentContent_ == BML) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_sel);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                }
            } else {
                if (currentContent_ == BML) {
                    bmlButton.setImageResource(R.drawable.btn_data_sel);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }
            }
        }

        if (currentContent_ != BML) {
            return;
        }

        // Get the ActionKey view in layout
        LinearLayout actionKeyView = (LinearLayout) this.getRootView().findViewById(R.id.action_key_linearlayout);

        // Get the "Panel for One-Seg" and that for Fulls-Seg
        LinearLayout oneSegPanel = (LinearLayout) slidBmlViewLayout_.findViewById(R.id.bml_oneseg_panel);
        LinearLayout fullSegPanel = (LinearLayout) slidBmlViewLayout_.findViewById(R.id.bml_fullseg_panel);

        if(activeIndex == 0) {
            // Show the full-seg panel when full-seg BML is enabled and the segment is full-seg
            if(AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.FULLSEG) {
                fullSegPanel.setVisibility(View.VISIBLE);

                // The full-seg panel has its own keys, so the shared action row is emptied and
                // hidden. The one-seg branch adds the BML action keys back only when they are not
                // already attached, since a second addView would throw, and makes the row visible
                // only in portrait.
                actionKeyView.removeAllViews();
                actionKeyView.setVisibility(View.INVISIBLE);
            } else {
                // Show "Panel for One-Seg"
                oneSegPanel.setVisibility(View.VISIBLE);
                fullSegPanel.setVisibility(View.GONE);

                if(bmlActionKeyViewLayout_.getParent() != actionKeyView) {
                    actionKeyView.addView(bmlActionKeyViewLayout_);
                }
                if(Param.isLandscape(context_) == false) {
                    actionKeyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Show the full-seg panel when full-seg BML is enabled and the segment is full-seg
            if(AppGeneralSetting.getInstance().getEnableFullsegBml() && LTPlayActivity.getmSegmentType() == 1) {
                fullSegPanel.setVisibility(View.VISIBLE);

                actionKeyView.removeAllViews();
                actionKeyView.setVisibility(View.INVISIBLE);
            } else {
                // Show "Panel for One-Seg"
                oneSegPanel.setVisibility(View.VISIBLE);
                fullSegPanel.setVisibility(View.GONE);

                if(bmlActionKeyViewLayout_.getParent() != actionKeyView) {
                    actionKeyView.addView(bmlActionKeyViewLayout_);
                }
                if(Param.isLandscape(context_) == false) {
                    actionKeyView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * In portrait, the ten-key view is placed at the screen height, plus the caption height at
     * position 2. For example, 480 + 60 gives 540. With full-seg BML on, position 1 gives the
     * direction block weight 3 and the normal keys, and position 2 gives weight 2 and the _sub
     * keys. Other positions leave both as they are.
     */
    @Override
    public void setSplitBarPosition(int position, boolean showBtn) {
        super.setSplitBarPosition(position, showBtn);

        if(bmlActionKeyViewLayout_ != null) {
            if(!Param.isLandscape(context_)) {
                if(position == 2) {
                    bmlActionKeyViewLayout_.setTenKeyViewPosition(this, getScreenHeight() + Param.getJimakuHeight(context_));
                } else {
                    bmlActionKeyViewLayout_.setTenKeyViewPosition(this, getScreenHeight());
                }
            }
        }

        if(AppGeneralSetting.getInstance().getEnableFullsegBml() == false) {
            return;
        }

        View fdParentView = this.getRootView();
        FrameLayout directionLayout = (FrameLayout) fdParentView.findViewById(R.id.bml_direction);
        LinearLayout directionNML = (LinearLayout) fdParentView.findViewById(R.id.bml_direction_nml);
        LinearLayout directionSub = (LinearLayout) fdParentView.findViewById(R.id.bml_direction_sub);
        if (directionNML != null && directionSub != null) {
            switch (position) {
                case 1:
                    directionLayout.setLayoutParams(PARAM_MP_0_3);
                    directionNML.setVisibility(View.VISIBLE);
                    directionSub.setVisibility(View.GONE);
                    break;
                case 2:
                    directionLayout.setLayoutParams(PARAM_MP_0_2);
                    directionNML.setVisibility(View.GONE);
                    directionSub.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    // Function called when "BML" button is pressed
    private void clickSwitchBMLButton(LinearLayout switchLayout, LinearLayout layoutAction, int activeIndex) {

        switchButton(switchLayout, BML, activeIndex);

        // Show "Panel for BML" instead of "Content area"
        FrameLayout contentsLayout =(FrameLayout) switchLayout.findViewById(R.id.content);

        if (slidBmlViewLayout_.getParent() != contentsLayout) {
            contentsLayout.addView(slidBmlViewLayout_);
        }

        slidBmlViewLayout_.setVisibility(View.VISIBLE);

        // Hide RecordListview
        if (slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.setVisibility(View.GONE);
        }
        // Hide SlideWebView
        if (slidWebViewLayout_ != null) {
            slidWebViewLayout_.setVisibility(View.GONE);
        }

        if(activeIndex == 0) {
            // Hide ChannelListView and ProgramListView
            slidChannelListViewLayout_.setVisibility(View.GONE);
            slidProgramListViewLayout_.setVisibility(View.GONE);
        }
    }


    // Function called when "Web" button is pressed
    private void clickSwitchWebButton(LinearLayout switchLayout, LinearLayout layoutAction, int activeIndex) {
        if (slidWebViewLayout_ == null) {
            return;
        }
        Logger.d("in");

        switchButton(switchLayout, WEB, activeIndex);

        // Show ActionKeyView for Web
        layoutAction.addView(webActionKeyViewLayout_);
        layoutAction.setVisibility(View.VISIBLE);

        // Show WebView
        FrameLayout contentsLayout =(FrameLayout) switchLayout.findViewById(R.id.content);
        if (slidWebViewLayout_.getParent() != contentsLayout) {
            contentsLayout.addView(slidWebViewLayout_);
        }

        // Hide the full-seg BML panel
        View bmlPanelView = slidBmlViewLayout_.findViewById(R.id.bml_fullseg_panel);
        if (bmlPanelView != null) {
            bmlPanelView.setVisibility(View.GONE);
            Logger.d("viewBmlPanel.setVisibility is GONE");
        }
        // Hide RecordListview
        if(slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.setVisibility(View.GONE);
        }
        // Show WebView
        slidWebViewLayout_.setVisibility(View.VISIBLE);

        // If no URL has been loaded yet, start loading the top page for the web browser
        String laststr = BaseWebViewClient.getInstance().getLastUrl();
        if(laststr == null) {
            WebView webview = (WebView)slidWebViewLayout_.findViewById(R.id.webview);
            if(webview != null) {
                String topPageUrl = AppGeneralSetting.getInstance().getWebTopPageURL();
                if(topPageUrl != null) {
                    Logger.v("clickSwitchWebButton create url :" + topPageUrl);
                    AppUtility.loadUrl(webview, topPageUrl);
                }
                webview.requestFocus();

            }
       }
        // Set invisible "Channel list" and "Program list"
        if(activeIndex == 0) {
            slidChannelListViewLayout_.setVisibility(View.GONE);
            slidProgramListViewLayout_.setVisibility(View.GONE);
        }
    }


    // Function called when "RecordList" button is pressed
    private void clickSwitchRecordListButton(LinearLayout switchLayout, LinearLayout layoutAction, int activeIndex) {

        if(slidRecordListViewLayout_ == null) {
            return;
        }

        switchButton(switchLayout, RECORD, activeIndex);
        layoutAction.setVisibility(View.INVISIBLE);

        // Show RecordListview
        FrameLayout contentsLayout =(FrameLayout) switchLayout.findViewById(R.id.content);

        if(slidRecordListViewLayout_.getParent() != contentsLayout) {
            contentsLayout.addView(slidRecordListViewLayout_);
        }

        slidRecordListViewLayout_.setVisibility(View.VISIBLE);

        // Hide SlidWebView
        if (slidWebViewLayout_ != null) {
            slidWebViewLayout_.setVisibility(View.GONE);
        }

        if(activeIndex == 0) {
            // Hide ChannelListView and ProgramListView
            slidChannelListViewLayout_.setVisibility(View.GONE);
            slidProgramListViewLayout_.setVisibility(View.GONE);
        }

        if((!isSdContentsReaded_) && (activeIndex == 0)) {
            isSdContentsReaded_ = true;
            boolean result = false;
            // The request needs a BaseActivity or BaseListActivity. Any other context leaves
            // result false, which clears the flag so a later click tries again.
            if(mContext instanceof BaseActivity) {
                result = TunerServiceMessage.sendGetSdRecordContent((BaseActivity) mContext);
            } else if(mContext instanceof BaseListActivity) {
                result = TunerServiceMessage.sendGetSdRecordContent((BaseListActivity) mContext);
            }

            if(!result) {
                isSdContentsReaded_ = false;
            }
        }

        if(mIsNotifyClickSwitchRecordListButton==false && activeIndex == 1)
        {
            notifyClickSwitchRecordListButton();
            mIsNotifyClickSwitchRecordListButton = true;
        }
    }

    // Function called when "ChannelList" button is pressed
    private void clickSwitchChannelListButton(LinearLayout switchLayout, LinearLayout layoutAction, int activeIndex) {

        switchButton(switchLayout, CHANNEL, activeIndex);
        layoutAction.setVisibility(View.INVISIBLE);

        FrameLayout contentsLayout =(FrameLayout) switchLayout.findViewById(R.id.content);
        if(slidChannelListViewLayout_.getParent() != contentsLayout) {

            contentsLayout.addView(slidChannelListViewLayout_);
        }
        slidChannelListViewLayout_.setVisibility(View.VISIBLE);

        // Hide ProgramListview
        slidProgramListViewLayout_.setVisibility(View.GONE);

        // Hide the RecordListView if it exists
        if (slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.setVisibility(View.GONE);
        }
        // Hide the SlidWebView if it exists
        if (slidWebViewLayout_ != null) {
            slidWebViewLayout_.setVisibility(View.GONE);
        }

        // Read the position of selected channel and show that position
        slidChannelListViewLayout_.updateViewingPoint(false);
    }


    // Function called when "ProgramList" button is pressed
    private void clickSwitchProgramListButton(LinearLayout switchLayout, LinearLayout layoutAction, int activeIndex) {

        // Choose "Program list" button
        switchButton(switchLayout, PROGRAM, activeIndex);
        layoutAction.setVisibility(View.INVISIBLE);

        // Show "Program list" instead of "Content area"
        FrameLayout contentsLayout =(FrameLayout) switchLayout.findViewById(R.id.content);
        if(slidProgramListViewLayout_.getParent() != contentsLayout) {
            contentsLayout.addView(slidProgramListViewLayout_);
        }
        slidChannelListViewLayout_.setVisibility(View.GONE);
        slidProgramListViewLayout_.setVisibility(View.VISIBLE);

        // Hide the RecordListView if it exists
        if (slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.setVisibility(View.GONE);
        }
        // Hide the SlidWebView if it exists
        if (slidWebViewLayout_ != null) {
            slidWebViewLayout_.setVisibility(View.GONE);
        }
    }


    // Choose a buttton which should be in "selected" image
    // "switchButton()" calls "switchButtonScreen()" or "switchButtonPlay()" according to the activeIndex
    private void switchButton(LinearLayout switchLayout, int btnNo, int activeIndex) {

        switch (activeIndex) {
            case 0:
                switchButtonScreen(switchLayout, btnNo);
                break;
            case 1:
                switchButtonPlay(switchLayout, btnNo);
                break;
        }
    }


    // Choose a buttton which should be in "selected" image in Screen tab
    private void switchButtonScreen(LinearLayout switchLayout, int btnNo) {
        // Info: Buttons in the tab
        ImageButton bmlButton = (ImageButton) switchLayout.findViewById(R.id.buttonbml);
        ImageButton channelListButton = (ImageButton) switchLayout.findViewById(R.id.buttonchannellist);
        ImageButton programListButton = (ImageButton) switchLayout.findViewById(R.id.buttonprogramlist);
        ImageButton recordListButton = (ImageButton) switchLayout.findViewById(R.id.buttonrecordlist);
        ImageButton webButton = (ImageButton) switchLayout.findViewById(R.id.buttonweb);

        // Make following chosen button appear in "selected" image, and the other buttons appear as "normal image".
        // Show data screen button
        switch (btnNo) {
            case 0:
                //BML button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.FULLSEG) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_sel);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_sel);
                }

                channelListButton.setImageResource(R.drawable.btn_ch_nml);
                programListButton.setImageResource(R.drawable.btn_list_nml);
                recordListButton.setImageResource(R.drawable.btn_reclist_nml);
                webButton.setImageResource(R.drawable.btn_web_nml);
                break;
            case 1:
                // ChannelList button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.FULLSEG) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }

                channelListButton.setImageResource(R.drawable.btn_ch_sel);
                programListButton.setImageResource(R.drawable.btn_list_nml);
                recordListButton.setImageResource(R.drawable.btn_reclist_nml);
                webButton.setImageResource(R.drawable.btn_web_nml);
                break;
            case 2:
                // ProgramList button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.FULLSEG) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }

                channelListButton.setImageResource(R.drawable.btn_ch_nml);
                programListButton.setImageResource(R.drawable.btn_list_sel);
                recordListButton.setImageResource(R.drawable.btn_reclist_nml);
                webButton.setImageResource(R.drawable.btn_web_nml);
                break;
            case 3:
                // RecordList button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.FULLSEG) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }

                channelListButton.setImageResource(R.drawable.btn_ch_nml);
                programListButton.setImageResource(R.drawable.btn_list_nml);
                recordListButton.setImageResource(R.drawable.btn_reclist_sel);
                webButton.setImageResource(R.drawable.btn_web_nml);
                break;
            case 4:
                // Web button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && State.getSegmentState() == State.FULLSEG) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }

                channelListButton.setImageResource(R.drawable.btn_ch_nml);
                programListButton.setImageResource(R.drawable.btn_list_nml);
                recordListButton.setImageResource(R.drawable.btn_reclist_nml);
                webButton.setImageResource(R.drawable.btn_web_sel);
                break;
        }
    }


    // Choose a buttton which should be in "selected" image in Play tab
    private void switchButtonPlay(LinearLayout switchLayout, int btnNo) {
        // Info: Buttons in the tab
        ImageButton bmlButton = (ImageButton) switchLayout.findViewById(R.id.buttonbml);
        ImageButton recordListButton = (ImageButton) switchLayout.findViewById(R.id.buttonrecordlist);
        ImageButton webButton = (ImageButton) switchLayout.findViewById(R.id.buttonweb);

        // Make following chosen button appear in "selected" image, and the other buttons appear as "normal image".
        switch (btnNo) {
            case 0:
                // BML button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && PlayActivity.getmSegmentType() == 1) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_sel);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_sel);
                }

                recordListButton.setImageResource(R.drawable.btn_reclist_nml);
                webButton.setImageResource(R.drawable.btn_web_nml);
                break;

            case 3:
                // RecordList button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && PlayActivity.getmSegmentType() == 1) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }

                recordListButton.setImageResource(R.drawable.btn_reclist_sel);
                webButton.setImageResource(R.drawable.btn_web_nml);
                break;
            case 4:
                // Web button
                if(AppGeneralSetting.getInstance().getEnableFullsegBml() && PlayActivity.getmSegmentType() == 1) {
                    bmlButton.setImageResource(R.drawable.btn_fulldata_nml);
                } else {
                    bmlButton.setImageResource(R.drawable.btn_data_nml);
                }

                recordListButton.setImageResource(R.drawable.btn_reclist_nml);
                webButton.setImageResource(R.drawable.btn_web_sel);
                break;
        }
    }

    // Control that is for BML screen
    private void setBmlTouchEvent() {

        slidBmlView_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Ignore tap when the BML active tab is not selected.
                if(currentContent_ != BML) {
                    return false;
                }

                // Get x and y coordinate when the BML screen is tapped
                int x = (int)event.getX();
                int y = (int)event.getY();

                // Perform BML operations according to each action
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        TunerServiceMessage.sendSetTouch((Activity)mContext,
                                BmlType.TouchState.TOUCH_STATE_DOWN, x, y);
                        TunerServiceMessage.sendSetTouch((Activity)mContext,
                                BmlType.TouchState.TOUCH_STATE_UP, x, y);
                        break;
                }

                return true;
            }
        });
    }


    // Function that is called when a tenkey is tapped
    public boolean clearTenKey() {
        clearLandscapeTenKey();
        if(webActionKeyViewLayout_ != null) {
            return webActionKeyViewLayout_.clearTenKey();
        } else if(bmlActionKeyViewLayout_ != null) {
            return bmlActionKeyViewLayout_.clearTenKey();
        } else {
            return false;
        }
    }


    /**
     * The rectangle runs from the origin to (l, 2l), so a short length of 240 gives 240x480, the
     * same shape setBmlLayout uses. The surface is passed only when isOn is true and is null
     * otherwise.
     */
    public VideoOutputInfo createBMLVideoOutInfo(boolean isOn) {
        Rect r = new Rect();

        r.set(0, 0, Param.getOneSegBmlShortLength(context_), Param.getOneSegBmlShortLength(context_)*2);

        Surface s = null;
        Logger.v("createBMLVideoOutInfo isOn:" + isOn + "; surface :" + slidBmlView_.getSurface());
        if(isOn == true) {
            s = slidBmlView_.getSurface();
        }

        // Need to calculate Rotation at runtime
        VideoOutputInfo voi = new VideoOutputInfo(s, r, r, r, AppUtility.getRotation(this.getResources()));
        return voi;
    }

    public void notifyToBmlSurface(){
        if(slidBmlView_ != null) {
            slidBmlView_.notifyDestroyWaiting();
        }
    }
    /**
     * 0 stands for no BML view; otherwise the view's own surface hash is returned.
     */
    public int getHashOfBmlSurface() {
        if(slidBmlView_ != null) {
            return slidBmlView_.getSurfaceHash();
        }
        else
        {
            return 0;
        }
    }

    public DirectVideoView getBmlSurface() {
        return slidBmlView_;
    }

    /**
     * Unlike createBMLVideoOutInfo, the caller's rectangle fills the second argument and the fixed
     * (0, 0, l, 2l) rectangle fills the other two.
     */
    public VideoOutputInfo updateBMLVideoOutInfo(boolean isOn, Rect r) {
        Rect r2 = new Rect();
        r2.set(0, 0, Param.getOneSegBmlShortLength(context_), Param.getOneSegBmlShortLength(context_)*2);

        Surface s = null;
        if(isOn == true) {
            s = slidBmlView_.getSurface();
        }
        Logger.v("updateBMLVideoOutInfo surface: " + s);
        VideoOutputInfo voi = new VideoOutputInfo(s, r, r2, r2, AppUtility.getRotation(this.getResources()));

        return voi;
    }

    /**
     * Scrolls just enough to show r. For example, with scroll 100 and height 400: a top of 50
     * scrolls to 50. A top of 450 and height 100 ends at 550, past 500, so it scrolls to 450 - 400
     * + 100 = 150 to line up the bottoms. A height of 500 is taller than the view, so the top 450
     * is used. A rect already fully visible causes no scroll.
     */
    public void updateBMLScroll(Rect r) {
        ScrollView scrollBml = (ScrollView) slidBmlViewLayout_.findViewById(R.id.bml_scroll);

        Logger.i("updateBMLScroll");
        int top = scrollBml.getScrollY();
        Logger.i("updateBMLScroll topY :" + top);
        Logger.i("updateBMLScroll TO new top:" + r.top + "; new h:" + r.height());
        int h = scrollBml.getHeight();
        Logger.v("updateBMLScroll bmlHeight:" + h);
        if(r.top <= top) {
            scrollBml.scrollTo(r.left, r.top);
        }
        else if(r.top + r.height() > top + h) {
            if(r.height() > h) {
                scrollBml.scrollTo(r.left, r.top);
            } else {
                scrollBml.scrollTo(r.left, r.top - h + r.height());
            }
        }
    }

    /**
     * Shows the web description dialog once per LTFirstActivity flag, then clears the flag.
     * Ticking the box stores a preference so that the dialog is not shown again.
     */
    public void showWebDescription(){
        if(LTFirstActivity.isWebDescriptionOn()) {
            final Activity activity = (Activity)this.getContext();
            LTDialogUtility.showCheckConfirm(activity, new IDelegate.IAction1<Boolean>() {
                @Override
                public void invoke(Boolean isChecked) {
                    if(isChecked) {
                        Logger.v("webDescription will never be shown");
                        DefaultSharedPreferences.setBool(activity, getResources().getString(R.string.preference_key_no_more_web_description_dialog), true);
                    }
                }
            });
            LTFirstActivity.setWebDescriptionOn(false);
        }
    }
    /**
     * Closes an action mode first, otherwise an open web search view. It returns false when there
     * was neither, so the caller handles Back itself.
     */
    public boolean dispatchBackKeyPressed(){
        boolean result = false;
        if(finishActionMode()){
            result = true;
        } else  if(webActionKeyViewLayout_!= null && webActionKeyViewLayout_.isSearchShow()){
            webActionKeyViewLayout_.removeSearchView();
            result = true;
        }
        return result;
    }


    // Show the default BML view for One-Seg
    public void selectOnesegDefaultContent() {
        updateBmlView(1);
    }

    // Show the default BML view for Full-Seg
    public void selectFullsegDefaultContent() {
        updateBmlView(0);
    }


    // When any button is clicked, the tab icon changes and the content view changes.
    // In this function, call "clickSwitchXXXButton()" which shows a content view for the clicked button.
    private void selectContent(int index) {

        int activeIndex = getActiveIndex();
        View buttonView = null;

        switch(index) {
            case BML:
                buttonView = this.findViewById(R.id.buttonbml);
                break;
            case CHANNEL:
                if(activeIndex == 0) {
                    buttonView = this.findViewById(R.id.buttonchannellist);
                }
                break;
            case PROGRAM:
                if(activeIndex == 0) {
                    buttonView = this.findViewById(R.id.buttonprogramlist);
                }
                break;
            case RECORD:
                buttonView = this.findViewById(R.id.buttonrecordlist);
                break;
            case WEB:
                buttonView = this.findViewById(R.id.buttonweb);
                break;
            default:
                return;
        }

        if(buttonView != null) {
            clickSwitchButton(buttonView, activeIndex);
        }
    }

    // Show "Data Receiving" message; segment 1 is one-seg, 0 is full-seg
    public void updateBmlView(int segment) {
        Logger.v("updateBmlView Segment :" + segment);
        ImageView textViewReceiving = null;

        if(screenRoot_ != null){
            textViewReceiving = (ImageView) screenRoot_.findViewById(R.id.text_data_receiving);
        } else if (playRoot_ != null){
            textViewReceiving = (ImageView) playRoot_.findViewById(R.id.text_data_receiving);
        }

        if(textViewReceiving != null) {
            textViewReceiving.setVisibility(View.GONE);
        }

        TextView fullSegmentOnly = (TextView) slidBmlViewLayout_.findViewById(R.id.full_segment_only);
        TextView receivingText = (TextView) slidBmlViewLayout_.findViewById(R.id.bml_receiving);
        ScrollView scrollBmlLayout = (ScrollView) slidBmlViewLayout_.findViewById(R.id.bml_scroll);
        if(segment == 1 && State.isTrickPlay() == false) {
            Logger.v("updateBmlView");
            fullSegmentOnly.setVisibility(View.GONE);
            scrollBmlLayout.setVisibility(View.VISIBLE);

            if(State.getBmlState() == State.BML_UPDATE_OK) {
                Logger.d("State.BML_UPDATE_OK");
                receivingText.setVisibility(View.GONE);
                receivingText.setBackgroundResource(R.color.trans_window_background);
                // After a successful update, touches on the scroll area pass through only while
                // BML is current; on other tabs they are consumed.
                scrollBmlLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (currentContent_ == BML ? false : true);
                    }
                });
            } else if(State.getBmlState() == State.BML_UPDATING ||
                    State.getBmlState() == 4) {
                Logger.d("State.BML_UPDATING etc.");
                if(!State.isOneSegBmlRestart()) {
                    receivingText.setBackgroundResource(R.color.trans_window_background);
                } else {
                    receivingText.setBackgroundResource(android.R.color.black);
                }
                receivingText.setVisibility(View.VISIBLE);
                scrollBmlLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }

        } else if(segment == 0) {
            if(AppGeneralSetting.getInstance().getEnableFullsegBml() == false) {
                fullSegmentOnly.setVisibility(View.VISIBLE);
                controlBmlkey(0xFE);

            } else {
                State.setIsOneSegBmlRestart(false);
                fullSegmentOnly.setVisibility(View.GONE);
                if(State.getBmlState() == State.BML_UPDATING || State.getBmlState() == 4) {
                    if (textViewReceiving != null) {
                        // The receiving image appears only outside trick play, and in the player
                        // only when the content type is not 1.
                        if((playRoot_ == null || LTPlayActivity.getmContentType() != 1) && State.isTrickPlay() == false) {
                          textViewReceiving.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }


            receivingText.setVisibility(View.GONE);
            scrollBmlLayout.setVisibility(View.INVISIBLE);
            scrollBmlLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            fullSegmentOnly.setVisibility(View.GONE);
            receivingText.setBackgroundResource(R.color.trans_window_background);
            receivingText.setVisibility(View.GONE);
            scrollBmlLayout.setVisibility(View.INVISIBLE);
            controlBmlkey(0xFF);

            scrollBmlLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

    }

    /**
     * The black background set here is kept by updateBmlView while the restart flag set here stays
     * true; the full-seg branch of updateBmlView clears the flag.
     */
    public void startOneSegBmlAndBlackBackgroundOfReceiving() {
        TextView receivingText = (TextView) slidBmlViewLayout_.findViewById(R.id.bml_receiving);
        receivingText.setBackgroundResource(android.R.color.black);
        Logger.d("receivingTextBackground is black, oneSegBmlRestart restart.");
        State.setIsOneSegBmlRestart(true);
    }

    /**
     * Does nothing for segment type 1; otherwise it hides the receiving text.
     */
    public void hideBmlReceivingTxt() {
        if(PlayActivity.getmSegmentType() == 1) {
            return;
        }

        Logger.v("hideBmlReceivingTxt Segment");

        TextView receivingText = (TextView) slidBmlViewLayout_.findViewById(R.id.bml_receiving);
        receivingText.setVisibility(View.GONE);
    }

    public void clearWebCache() {
        Logger.v("clearWebCache");
        if(slidWebViewLayout_ != null) {
            // Passing true also removes the WebView's disk cache files, not only the in-memory
            // cache.
            slidWebViewLayout_.clearCache(true);
        }
    }

    public boolean isOpenFileChoose(){
        if(slidWebViewLayout_!=null)
            return slidWebViewLayout_.isOpenFileChoose();
        else
        {
            return false;
        }
    }
    public void clearOpenFileChoose(){
        if(slidWebViewLayout_ != null)
            slidWebViewLayout_.clearOpenFileChooseFlg();
    }
    /**
     * Mode 1 puts the web panel in full mode and any other value turns it off. The web action keys
     * receive the same mode so their button can match.
     */
    @Override
    public void setWebViewSizeButton(int mode) {
        Logger.v("setWebViewSizeButton .");
        if(webActionKeyViewLayout_ != null) {
            Logger.v("setWebViewSizeButton type:" + mode);
            webActionKeyViewLayout_.setWebViewSizeButton(mode);
        }

        if(slidWebViewLayout_ != null) {
            slidWebViewLayout_.setFullMode(mode == 1);
        }
    }

    public void controlBmlkey(int flag){
        Logger.v("controlBmlkey");
        if(bmlActionKeyViewLayout_!=null)
            bmlActionKeyViewLayout_.controlBmlKey(flag);
    }

    /**
     * Both checks read currentContent_, which reflects the last tab passed through
     * clickSwitchButton.
     */
    public boolean isSdContentListShown() {
        return (currentContent_ == RECORD);
    }

    public boolean isWebShown(){
        return (currentContent_==WEB)?true:false;
    }

    public void setSelectSdProgram(int position) {
        if(slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.setSelection(position);
        }
    }

    public void setEnableSdProgramList(boolean isSet) {
        if(slidRecordListViewLayout_ != null) {
            slidRecordListViewLayout_.setEnableSdProgramList(isSet);
        }
    }

    /**
     * Walks up the parent chain from descendant and returns true on the first match. A null on
     * either side returns false, and a view is not counted as its own ancestor.
     */
    private boolean isAncestor(View descendant, ViewParent ancestor)
    {
        if(null == descendant){
            Logger.v("descendant == null");
            return false;
        }
        if(null == ancestor){
            Logger.v("ancestor == null");
            return false;
        }
        ViewParent parent = descendant.getParent();
        while(null != parent){
            if(parent == ancestor){
                Logger.v("parent == ancestor");
                return true;
            }
            parent = parent.getParent();
        }
        Logger.v("parent == null");
        return false;
    }

    /**
     * Keeps the mode for finishActionMode. When a non-null mode starts while focus is inside the
     * web panel, the web search view is removed.
     */
    public void setActionMode(ActionMode mode) {
        Logger.v("in: mode=" + mode);
        mActionMode = mode;

        if(slidWebViewLayout_ == null) {
            Logger.w("out: WebViewLayout is null");
            return;
        }

        if(mContext instanceof Activity) {
            if(isAncestor(((Activity) mContext).getCurrentFocus(), slidWebViewLayout_)) {
                if (mode != null && (webActionKeyViewLayout_ != null)) {
                    if (webActionKeyViewLayout_.isSearchShow()) {
                        webActionKeyViewLayout_.removeSearchView();
                    }
                }
            }
        }

        Logger.v("out");
    }

    public boolean finishActionMode() {
        boolean result = false;
        if(mActionMode != null) {
            mActionMode.finish();
            result = true;
        }
        return result;
    }

    /**
     * In the screen layout an odd height is rounded up to even, so 481 becomes 482; other layouts
     * return the superclass value unchanged.
     */
    @Override
    public int getScreenHeight() {
        int size = super.getScreenHeight();

        if (getActiveIndex() == 0) {
            if (size % 2 != 0) {

                size += 1;
            }
        }
        return size;
    }

    private View.OnKeyListener mUpDownForbidListener = new View.OnKeyListener() {

        // Returns true for D-pad up and down on both press and release, so the key is consumed
        // before the list or scroll view can move; other keys return false and are handled
        // normally.
        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            default:
                return false;
            }
        }
    };

    /**
     * Loads URLs published through WebLoadUrlEvent; a URL arriving when there is no web panel is
     * dropped.
     */
    private final EventBase.IEventHandler<String> mWebLoadUrlEvent = new EventBase.IEventHandler<String>() {
        @Override
        public final void handle(String url) {
            if (slidWebViewLayout_ != null) {
                slidWebViewLayout_.loadUrl(url);
            }
        }
    };

    /**
     * A HashSet, so registering the same notifier twice stores it once, and notification order is
     * not defined.
     */
    private final Set<SplitBarNotifier> mSplitBarNotifiers = new HashSet<>();

    public void registerNotifier(SplitBarNotifier notifier) {
        mSplitBarNotifiers.add(notifier);
    }

    public void unregisterNotifier(SplitBarNotifier notifier) {
        mSplitBarNotifiers.remove(notifier);
    }


    /**
     * Iterates the live set, so a notifier must not register or unregister from inside its
     * callback; the set's iterator would throw ConcurrentModificationException.
     */
    private void notifyClickSwitchRecordListButton() {
        for(SplitBarNotifier notifier : mSplitBarNotifiers){
            notifier.notifyClickSwitchRecordListButton();
        }
    }

    public void updateMultiChannelKey() {

    }




    /**
     * Implemented by listeners that want to know when the record tab is opened in the player; see
     * notifyClickSwitchRecordListButton for how often it fires.
     */
    public interface SplitBarNotifier{
        public void notifyClickSwitchRecordListButton();
    }
}
