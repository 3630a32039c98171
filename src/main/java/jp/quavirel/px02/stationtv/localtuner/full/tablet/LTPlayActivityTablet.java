/*
 * Tablet playback activity that positions the video, caption, superimposed-text and data-broadcast
 * surfaces and fills in the output descriptors handed to the tuner service. changeLayout is the
 * central path: it reads the full-screen mode from Param, adjusts the loading curtain, status bar,
 * controller view and split bar, then calls the update* methods to move each surface and the
 * set*OutputPosition methods. Every size comes from Param (full screen) or ParamTablet (normal
 * tablet pane), and the aspect value from Param.getAspect selects a full-width (1) or pillarboxed
 * three-quarter-width (0) rectangle. mSegmentType is shared state, refreshed in updateCaptionView,
 * and it picks the caption layout and surface; onCreate and onDestroy share a flag that turns both
 * into bare super calls for a duplicate launch.
 */
package jp.quavirel.px02.stationtv.localtuner.full.tablet;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.quavirel.px02.AirTunerService.Message.CaptionInfo;
import jp.co.quavirel.px02.AirTunerService.Message.CaptionLayout;
import jp.co.quavirel.px02.AirTunerService.Message.VideoOutputInfo;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.ScreenControllerKeyView;
import jp.quavirel.px02.stationtv.common.SplitBar;
import jp.quavirel.px02.stationtv.common.tablet.ParamTablet;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentSdProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * タブレット版再生Activity
 */
public final class LTPlayActivityTablet extends LTPlayActivity {

    /**
     * ステータスバーを表示
     */
    public void showStatusBar() {
        // Clearing FLAG_FULLSCREEN lets the system status bar show again; every layout path in
        // this class calls this, including the landscape full-screen one.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * ステータスバーを非表示
     */
    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // ================================================================
    // ================== android override.
    // ================================================================
    /**
     * onPrepareOptionsMenu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The base class builds the menu first, so the lock and unlock items may already exist;
        // each is looked up and hidden only if present, since findItem returns null for an id not
        // in this menu.
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.dtv_screen_lock_item) != null) {
            menu.findItem(R.id.dtv_screen_lock_item).setVisible(false);
        }

        if (menu.findItem(R.id.dtv_screen_unlock_item) != null) {
            menu.findItem(R.id.dtv_screen_unlock_item).setVisible(false);
        }
        // Android shows the options menu only when this returns true, so returning the base result
        // or false could suppress the menu.
        return true; // must return true
    }

    /**
     * Initialize layout.
     */
    @Override
    public void initLayout() {
        // After the base layout is built, the controller root is forced to fill its FrameLayout
        // parent in both directions; a null root (layout not inflated) is skipped.
        super.initLayout();
        if (screenCtrlRootLayout_ != null) {
            screenCtrlRootLayout_.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
    
    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // アクティビティのチェックと二重起動防止
        if ( AppUtility.isFoundActivityAppropriateForConditions(
                ClassResolver.getType(new LTPlayActivityTablet[0]),
                false,
                null,
                null,
                false) ) {

            // 対象アクティビティが存在した場合

            // 本Activityの　onCreate() onDestroy() では何もしない
            mIsNoProcessForCreateAndDestroy = true;
            // super.onCreate is still required even on the early-exit path, because Android throws
            // if an Activity's onCreate returns without calling through to super.
            super.onCreate(savedInstanceState);
            Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");
            return;
        }

        // 対象アクティビティが存在しなかった場合
        // 通常の処理をする

        // フルスクリーンModeはデフォルトがfalse
        Param.setPlayFullscreen(false);

        // Full-screen mode was reset to false just above, before super.onCreate, so the initial
        // layout pass below always starts in the normal tablet pane.
        super.onCreate(savedInstanceState);


        // The argument is not consulted by changeLayout; the mode actually applied is
        // Param.isPlayFullscreen(), which was just set to false.
        changeLayout(false);
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        Logger.v("onDestroy");
        // A duplicate instance set this flag in onCreate; it still calls super.onDestroy as
        // Android requires, then resets the flag and skips the rest of the teardown.
        if (mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;
            Logger.d("out: do nothing");
            return;
        }
        
        super.onDestroy();
    }

    /**
     * Change Layout
     * @param isFullScreen isFullScreen
     */
    @Override
    public void changeLayout(boolean isFullScreen) {
        Logger.v("changeLayout");

        // rootView
        if (screenCtrlRootLayout_ == null) {
            // Without the controller root nothing can be laid out, so the whole update, including
            // the surface repositioning at the end, is skipped.
            Logger.w("screenControllRootLayout_ is null.");
            return;
        }

        // The curtain, controller and split bar live inside baseLayout_; if it is null only the
        // surface updates at the end run.
        if (baseLayout_ != null) {
            updateScreenCurtainView();
            if (!Param.isPlayFullscreen()) {
                // 縦画面表示
                setNormalScreen(baseLayout_);
            } else {
                // 横画面表示
                setLandscapeFullscreen(baseLayout_);
            }

            // The split bar is cast without a null check, so the layout must contain R.id.slidbar
            // whenever baseLayout_ exists.
            SplitBar slidbar = (SplitBar) baseLayout_.findViewById(R.id.slidbar);
            slidbar.setHarfPosition(false);
            slidbar.switchLayoutVisibility();

            // The bar's parent is moved horizontally to the right edge of the video area: full
            // screen width in full-screen mode (pushing the panel off to the right) or the normal
            // pane width otherwise, next to the video; the operation panel bar is hidden or shown
            // to match.
            if (Param.isPlayFullscreen()) {
                ((View) slidbar.getParent()).setX((float) Param.getScreenWidth(this));
                slidbar.hideOperationPanelBar();
            } else {
                ((View) slidbar.getParent()).setX((float) ParamTablet.getNormalScreenWidth(this));
                slidbar.showOperationPanelBar();
            }
        }

        // Surfaces are resized first so the output positions sent afterwards are computed against
        // the new layout; the true arguments are passed straight to the base-class setters.
        updateAllSurfaceView();
        setVideoOutputPosition(true, true);
        setSubtitleOutputPosition(true);
        setTextsuperOutputPosition(true);
    }

    /**
     * Set a landscape window with full screen.
     * @param rootView rootView.
     */
    @Override
    public void setLandscapeFullscreen(View rootView) {
        Logger.v("setLandscapeFullscreen");

        if (rootView == null) {
            Logger.w("rootView is null.");
            return;
        }

        // Even in full-screen landscape the status bar is shown rather than hidden.
        showStatusBar();

        // ScreenTapViewの処理
        ScreenControllerKeyView screenTapView = (ScreenControllerKeyView) rootView.findViewById(R.id.screen_controller);
        // The controller view is shown and its on-screen volume control hidden; a missing view is
        // only logged, so the status-bar change above still applies.
        if(screenTapView != null) {
            screenTapView.show();
            screenTapView.hideOsdVolumeControl();
        } else {
            Logger.w("screenTapView is null.");
        }
    }

    /**
     * Cancel a landscape window with full screen.
     */
    @Override
    public void cancelLandscapeFullscreen() {
        Logger.v("cancelLandscapeFullscreen");

        // Unlike setLandscapeFullscreen, this reads the controller from baseLayout_ rather than
        // from a passed root, so a null baseLayout_ skips the controller step silently.
        showStatusBar();

        if (baseLayout_ != null) {
            ScreenControllerKeyView screenTapView = (ScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
            if (screenTapView == null) {
                Logger.w("screenTapView is null.");
                return;
            }
            screenTapView.show();
        }
    }

    /**
     * Set a normal window.
     */
    public void setNormalScreen(View rootView) {
        Logger.v("setNormalScreen");
        showStatusBar();

        if (baseLayout_ != null) {
            ScreenControllerKeyView screenTapView = (ScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
            if (screenTapView == null) {
                Logger.w("screenTapView is null.");
                return;
            }
            screenTapView.show();
            // Cancelling the hide timer keeps the controller visible in the normal pane instead of
            // letting it fade out after being shown.
            screenTapView.cancelHideTimer();
        }
    }

    /*
     * Update position of the screen controller root layout.
     */
    @Override
    public void updateScreenRootControlLayout() {
        // On tablets the controller root is always pinned to the top of its parent regardless of
        // mode.
        if (screenCtrlRootLayout_ != null) {
            screenCtrlRootLayout_.setY(0f);
        }
    }

    /**
     * カーテン（画面、画面を覆う白いものとその上の円つきくるくる）の位置調整を行う
     */
    private void updateScreenCurtainView() {
        // The two curtains and the spinner circle get identical Y and size, so they stay stacked
        // exactly over the video area; any of them may be absent from the layout and is then
        // skipped.
        LinearLayout curtain = (LinearLayout) (baseLayout_.findViewById(R.id.linear_layout_screen_curtain));
        LinearLayout curtain2 = (LinearLayout) (baseLayout_.findViewById(R.id.linear_layout_screen_curtain2));
        LinearLayout circle = (LinearLayout) (baseLayout_.findViewById(R.id.linear_layout_screen_circle));

        int nowY;
        FrameLayout.LayoutParams params;
        // In full screen the curtain is centred vertically: with window height 800 and screen
        // height 675, Y = (800 − 675) / 2 = 62 after integer division. In the normal pane it
        // starts just under the status bar height.
        if (Param.isPlayFullscreen()) {
            // Y軸座標算出
            nowY = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;
            // params作成
            params = new FrameLayout.LayoutParams(
                    Param.getScreenWidth(this),
                    Param.getScreenHeight(this));
        } else {
            // Y軸座標算出
            nowY = ParamTablet.getStatesBarHeight();
            // params作成
            int screenWidth = ParamTablet.getNormalScreenWidth(this);
            int screenHeight = ParamTablet.getNormalScreenHeight(this);
            params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        }

        if (curtain != null) {
            curtain.setY((float) nowY);
            curtain.setLayoutParams(params);
        }
        if (curtain2 != null) {
            curtain2.setY((float) nowY);
            curtain2.setLayoutParams(params);
        }

        if (circle != null) {
            circle.setY((float) nowY);
            circle.setLayoutParams(params);
        }
    }

    /**
     * 動画の出力設定
     * @param b isOn.
     * @return info
     */
    @Override
    protected VideoOutputInfo createVideoOutInfo(boolean b) {
        // dispSize is a Rect from (0,0) whose right/bottom give the output width and height; the
        // same rect is passed three times to VideoOutputInfo below.
        Rect dispSize = new Rect();
        if (Param.isPlayFullscreen()) {
            // Aspect 1 uses the full area; any other value narrows it to three quarters, e.g. a
            // 1200-wide area gives 1200 × 3 / 4 = 900.
            int aspect = Param.getAspect(mSegmentType == 0);
            if (aspect == 1) {
                dispSize.set(0, 0,
                        Param.getScreenWidth(this),
                        Param.getScreenHeight(this));
            } else {
                dispSize.set(0, 0,
                        Param.getScreenWidth(this) * 3 / 4,
                        Param.getScreenHeight(this));
            }
        } else {
            int screenWidth = ParamTablet.getNormalScreenWidth(this);
            int screenHeight = ParamTablet.getNormalScreenHeight(this);
            int aspect = Param.getAspect(mSegmentType == 0);
            if (aspect == 1) {//黒帯なし
                dispSize.set(0, 0,
                        screenWidth,
                        screenHeight);
            } else {
                dispSize.set(0, 0,
                        screenWidth * 3 / 4,
                        screenHeight);
            }
        }

        // When b is false the surface stays null, so the descriptor carries no render target while
        // still holding the computed size.
        android.view.Surface surface = null;
        if( b ){
            surface = screenSurfaceView_.getSurface();
        }
        return new VideoOutputInfo(surface,dispSize,dispSize,dispSize,0);
    }

    /**
     * 字幕の出力設定
     * @param b isOn.
     * @param isBackground isBackgroundVisible.
     * @return info
     */
    @Override
    protected CaptionInfo createCaptionInfo(boolean b, boolean isBackground) {
        Logger.v("createCaptionInfo isOn:" + b + "; isBackground :" + isBackground);

        Rect dispSize = new Rect();
        // The colour is parsed from a hex string to a long and narrowed to int when passed to
        // CaptionInfo.
        long color = Long.decode("0x000000b2").longValue();
        CaptionLayout capLayout;
        if (Param.isPlayFullscreen()) {
            // Segment type 0 (treated as half-seg, see isHalfSeg below) uses a caption strip with
            // Layout16x3; other segment types use the whole video area with Layout720x480_16x9.
            // The strip's rect is built with the caption height as its right edge and the screen
            // width as its bottom.
            if (mSegmentType == 0) {
                dispSize.set(0, 0,
                        Param.getJimakuHeight(this),
                        Param.getScreenWidth(this));
                capLayout = CaptionLayout.Layout16x3;
            } else {
                int aspect = Param.getAspect(mSegmentType == 0);
                if (aspect == 1) {
                    dispSize.set(0, 0,
                            Param.getScreenWidth(this),
                            Param.getScreenHeight(this));
                } else {
                    dispSize.set(0, 0,
                            Param.getScreenWidth(this),
                            Param.getScreenHeight(this) * 3 / 4);
                }
                capLayout = CaptionLayout.Layout720x480_16x9;
            }
        } else {
            if (mSegmentType == 0) {
                int width = ParamTablet.getNormalScreenWidth(this);
                int height = ParamTablet.getNormalJimakuHeight(this);
                dispSize.set(0, 0, height, width);
                capLayout = CaptionLayout.Layout16x3;
            } else {
                int screenWidth = ParamTablet.getNormalScreenWidth(this);
                int screenHeight = ParamTablet.getNormalScreenHeight(this);
                // For non-zero segment types the caption area follows the video aspect, but here
                // the height is reduced to three quarters instead of the width, e.g. 800 high
                // becomes 600.
                int aspect = Param.getAspect(mSegmentType == 0);
                if (aspect == 1) {//黒帯なし
                    dispSize.set(0, 0,
                            screenWidth,
                            screenHeight);
                } else {
                    dispSize.set(0, 0,
                            screenWidth,
                            screenHeight * 3 / 4);
                }
                capLayout = CaptionLayout.Layout720x480_16x9;
            }
        }

        // The caption surface is attached only when b is true and the segment type is 0 or 1; any
        // other segment type or a null view leaves it null.
        Surface surface = null;
        if (captionSurfaceView_ == null) {
            Logger.w("captionSurfaceView_ is null.");
        } else {
            if (mSegmentType == 0) {
                if (b) {
                    surface = captionSurfaceView_.getSurface();
                }
            } else if (mSegmentType == 1) {
                if (b) {
                    surface = captionSurfaceView_.getSurface();
                }
            }
        }

        //背景表示時は設定された背景色、それ以外は透過色を設定する
        int color2 = AppUtility.getTranceColor();
        // Background colour defaults to the transparent colour; only when isBackground is set is
        // it replaced by the caption background for the current orientation and segment.
        if (isBackground) {
            boolean isHalfSeg = mSegmentType == 0?true :false;
            color2 = AppUtility.getJimakuSurfaceBgColor(Param.isLandscape(getApplicationContext()), isHalfSeg);
        }

        return new CaptionInfo(surface, dispSize, capLayout, (int) color, true, 0x3, color2);
    }

    /**
     * テロップ出力設定
     * @param b isOn.
     * @return CaptionInfo
     */
    @Override
    protected CaptionInfo createTextsuperInfo(boolean b) {
        // Superimposed-text size follows the video aspect; in full screen the rect's right/bottom
        // are screen height and width (three-quarter width for non-1 aspect), in the normal pane
        // they are width and height.
        Rect dispSize = new Rect();
        if (Param.isPlayFullscreen()) {
            int aspect = Param.getAspect(mSegmentType == 0);
            if (aspect == 1) {
                dispSize.set(0, 0,
                        Param.getScreenHeight(this),
                        Param.getScreenWidth(this));
            } else {
                dispSize.set(0, 0,
                        Param.getScreenHeight(this),
                        Param.getScreenWidth(this) * 3 / 4);
            }
        } else {
            int screenWidth = ParamTablet.getNormalScreenWidth(this);
            int screenHeight = ParamTablet.getNormalScreenHeight(this);
            int aspect = Param.getAspect(mSegmentType == 0);
            if (aspect == 1) {//黒帯なし
                dispSize.set(0, 0,
                        screenWidth,
                        screenHeight);
            } else {
                dispSize.set(0, 0,
                        screenWidth * 3 / 4,
                        screenHeight);
            }
        }

        // デフォルトテロップ設定
        CaptionLayout capLayout = CaptionLayout.Layout720x480_16x9;

        // As with captions, a null view or b false sends no surface; the layout is always
        // Layout720x480_16x9 and the background always transparent.
        Surface surface = null;
        if (textsuperSurfaceView_ == null) {
            Logger.w("textsuperSurfaceView_ is null.");
        } else {
            if (b) {
                surface = textsuperSurfaceView_.getSurface();
            }
        }

        return new CaptionInfo(surface, dispSize, capLayout, 0, true, 0x3, AppUtility.getTranceColor());
    }

    @Override
    protected void updateScreenView() {

        // The video view's Y is set first, then its X and size by aspect; a missing view aborts
        // before any change.
        if (this.screenSurfaceView_ == null) {
            Logger.w("screenSurfaceView_ is null.");
            return;
        }

        // 出力 Y
        int nowY;
        // Full screen centres the video vertically in the window with the same formula as the
        // curtain, so the two line up.
        if (Param.isPlayFullscreen()) {
            // ============ Full =============
            // 画面中央にするためのY座標の算出
            nowY = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;


            this.screenSurfaceView_.setY((float) nowY);

        } else {
            // ============ Normal =============
            this.screenSurfaceView_.setY(ParamTablet.getStatesBarHeight());
        }

        // 黒帯設定
        int aspect;
        // 出力 X, Width, Height
        int nowX, nowWidth, nowHeight;
        FrameLayout.LayoutParams params;
        aspect = Param.getAspect(mSegmentType == 0);

        // Only aspects 1 and 0 are handled; any other value keeps the previous X and size while
        // the new Y above still applies.
        switch (aspect) {
            case 1:     // 16:9

                nowX = 0;
                this.screenSurfaceView_.setX((float) nowX);

                if (Param.isPlayFullscreen()) {
                    nowWidth = Param.getScreenWidth(this);
                    nowHeight = Param.getScreenHeight(this);
                    params = new FrameLayout.LayoutParams(nowWidth, nowHeight);
                    this.screenSurfaceView_.setLayoutParams(params);
                } else {
                    nowWidth = ParamTablet.getNormalScreenWidth(this);
                    nowHeight = ParamTablet.getNormalScreenHeight(this);
                    params = new FrameLayout.LayoutParams(nowWidth, nowHeight);
                    this.screenSurfaceView_.setLayoutParams(params);
                }
                break;

            case 0: // 4:3

                // 4:3 pillarboxing: width is three quarters and X is one eighth, leaving equal
                // bars; with width 1200, X = 150 and width = 900, so 150 + 900 + 150 = 1200.
                if (Param.isPlayFullscreen()) {
                    // X座標算出
                    nowX = Param.getScreenWidth(this) * 1 / 8;
                    this.screenSurfaceView_.setX((float) nowX);
                    nowWidth = Param.getScreenWidth(this) * 3 / 4;
                    nowHeight = Param.getScreenHeight(this);
                    params = new FrameLayout.LayoutParams(nowWidth, nowHeight);

                    this.screenSurfaceView_.setLayoutParams(params);
                } else {
                    // X座標算出
                    nowWidth = ParamTablet.getNormalScreenWidth(this);
                    nowHeight = ParamTablet.getNormalScreenHeight(this);


                    params = new FrameLayout.LayoutParams(nowWidth * 3 / 4, nowHeight);
                    this.screenSurfaceView_.setLayoutParams(params);


                    nowX = nowWidth * 1 / 8;
                    this.screenSurfaceView_.setX((float) nowX);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void updateCaptionView() {

        // mSegmentType is refreshed here from the currently playing program; the create*Info and
        // other update methods read it afterwards, so this method must run before them to see the
        // current program.
        mSegmentType = getSegmentType(LTCurrentSdProgramManager.getInstance()
                .getPlayingSdProgramIndex());
        // −1 means no segment type for the playing index; the caption view is then left untouched.
        if (mSegmentType == -1){
            LoggerRTM.e("updateCaptionView mSegmentType is null");
            return;
        }
        // ---------------------- Caption　より固有 ----------------------
        if (captionSurfaceView_ == null) {
            Logger.w("captionSurfaceView_ is null.");
            return;
        }

        // 画面中央にするためのY座標の算出
        int nowY = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;

        // Align Center-Bottom
        FrameLayout.LayoutParams params = null;
        // nowY starts as the full-screen vertical offset; it is used only in full-screen branches,
        // while normal-pane branches compute from the status bar height instead.
        int nowX, nowWidth, nowHeight;
        int aspect;
        // SD or Full ---------------------------------
        if(mSegmentType == 0) {

            // Half-seg captions are a full-width strip at the bottom of the video; when captions
            // are not showing the view is parked at twice the screen height, below anything
            // visible, instead of being hidden.
            if (Param.isJimakuShowing(this)) {
                // 字幕表示中

                nowX = 0;
                captionSurfaceView_.setX((float) nowX);

                // Full screen adds (screen height − caption height) to the centring offset,
                // placing the strip on the video's bottom edge.
                if (Param.isPlayFullscreen()) {
                    // --- Full ---------------------------------
                    // Set input align
                    nowY = nowY + (Param.getScreenHeight(this) - Param.getJimakuHeight(this));
                    captionSurfaceView_.setY((float) nowY);

                    // Set input Size
                    nowWidth = Param.getScreenWidth(this);
                    nowHeight = Param.getJimakuHeight(this);
                    params = new FrameLayout.LayoutParams(nowWidth, nowHeight);
                    captionSurfaceView_.setLayoutParams(params);
                } else {
                    // --- Normal ---------------------------------
                    // Set Y
                    int jimakuHeight = ParamTablet.getNormalJimakuHeight(this);
                    int screenWidth = ParamTablet.getNormalScreenWidth(this);
                    int screenHeight = ParamTablet.getNormalScreenHeight(this);
                    int topHeight = ParamTablet.getStatesBarHeight();
                    // Normal pane bottom-aligns the strip under the status bar: screen height 600
                    // + status bar 48 − caption height 120 gives Y = 528.
                    captionSurfaceView_.setY(screenHeight + topHeight - jimakuHeight);

                    // Set Size
                    params = new FrameLayout.LayoutParams(screenWidth, jimakuHeight);
                    captionSurfaceView_.setLayoutParams(params);

                }
            } else {
                // Outside screen
                captionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
            }



        } else {//Full


            // Full-seg captions cover the whole video area when the flag is set, otherwise they
            // are parked off-screen; their size still follows the aspect below either way.
            if (fullsegCaptionSurfaceViewFlag_) {
                if (Param.isPlayFullscreen()) {
                    // --- Full ---------------------------------
                    // Set input align
                    captionSurfaceView_.setY((float) nowY);

                } else {
                    // --- Normal ---------------------------------
                    // Set Y
                    captionSurfaceView_.setY(ParamTablet.getStatesBarHeight());
                }
            } else

            {
                // Outside screen
                captionSurfaceView_.setY(Param.getScreenHeight(this) * 2);
            }

            // 黒帯設定
            aspect = Param.getAspect(mSegmentType == 0);

            // Sizing mirrors updateScreenView so full-seg captions overlay the video exactly,
            // including the one-eighth X offset for aspect 0; half-seg captions skip this switch.
            switch (aspect) {
                case 1:// 16:9
                    nowX = 0;
                    this.captionSurfaceView_.setX((float) nowX);
                    if (Param.isPlayFullscreen()) {
                        nowWidth = Param.getScreenWidth(this);
                        nowHeight = Param.getScreenHeight(this);
                        params = new FrameLayout.LayoutParams(nowWidth, nowHeight);
                        this.captionSurfaceView_.setLayoutParams(params);
                    } else {
                        nowWidth = ParamTablet.getNormalScreenWidth(this);
                        nowHeight = ParamTablet.getNormalScreenHeight(this);
                        params = new FrameLayout.LayoutParams(nowWidth, nowHeight);
                        this.captionSurfaceView_.setLayoutParams(params);
                    }
                    break;

                case 0: // 4:3
                    if (Param.isPlayFullscreen()) {
                        // X座標算出
                        nowX = Param.getScreenWidth(this) * 1 / 8;
                        this.captionSurfaceView_.setX((float) nowX);
                        params = new FrameLayout.LayoutParams(Param.getScreenWidth(this) * 3 / 4, Param.getScreenHeight(this));
                        this.captionSurfaceView_.setLayoutParams(params);
                    } else {
                        nowWidth = ParamTablet.getNormalScreenWidth(this);
                        nowHeight = ParamTablet.getNormalScreenHeight(this);
                        params = new FrameLayout.LayoutParams(nowWidth * 3 / 4, nowHeight);
                        this.captionSurfaceView_.setLayoutParams(params);
                        nowX = nowWidth * 1 / 8;
                        this.captionSurfaceView_.setX((float) nowX);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void updateTextsuperView() {

        if (this.textsuperSurfaceView_ == null) {
            Logger.w("textsuperSurfaceView_ is null.");
            return;
        }

        // Text 字幕表示更新　より固有 ----------------------
        int nowY;
        // Superimposed text is placed on screen only when its flag is set and the segment type is
        // 1; everything else parks it off-screen at twice the screen height.
        if( textsuperSurfaceViewFlag_ && (mSegmentType == 1)){
            if (Param.isPlayFullscreen()) {
                // ============ Full =============
                // Set input Y
                // 画面中央にするためのY座標の算出
                nowY = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;
                this.textsuperSurfaceView_.setY((float) nowY);
            } else {
                // ============ Normal =============
                // Set input Y
                this.textsuperSurfaceView_.setY(ParamTablet.getStatesBarHeight());
            }
        }else{
            this.textsuperSurfaceView_.setY(Param.getScreenHeight(this) * 2);
        }
        // 黒帯設定
        int nowX, nowWidth, nowHeight;
        FrameLayout.LayoutParams params;
        // Width, height and X then match the video view for the same aspect, so a parked view
        // keeps a correct size for when it is moved back.
        int aspect = Param.getAspect(mSegmentType == 0);
        switch (aspect) {
            case 1:// 16:9

                nowX = 0;
                this.textsuperSurfaceView_.setX((float) nowX);
                if (Param.isPlayFullscreen()) {
                    nowWidth = Param.getScreenWidth(this);
                    nowHeight = Param.getScreenHeight(this);
                    params = new FrameLayout.LayoutParams(nowWidth, nowHeight);
                    this.textsuperSurfaceView_.setLayoutParams(params);
                } else {
                    nowWidth = ParamTablet.getNormalScreenWidth(this);
                    nowHeight = ParamTablet.getNormalScreenHeight(this);
                    params = new FrameLayout.LayoutParams(nowWidth, nowHeight);
                    this.textsuperSurfaceView_.setLayoutParams(params);
                }
                break;

            case 0: // 4:3
                if (Param.isPlayFullscreen()) {
                    // X座標算出
                    nowX = Param.getScreenWidth(this) * 1 / 8;
                    this.textsuperSurfaceView_.setX((float) nowX);
                    params = new FrameLayout.LayoutParams(Param.getScreenWidth(this) * 3 / 4, Param.getScreenHeight(this));
                    this.textsuperSurfaceView_.setLayoutParams(params);
                } else {
                    nowWidth = ParamTablet.getNormalScreenWidth(this);
                    nowHeight = ParamTablet.getNormalScreenHeight(this);
                    params = new FrameLayout.LayoutParams(nowWidth * 3 / 4, nowHeight);
                    this.textsuperSurfaceView_.setLayoutParams(params);
                    nowX = nowWidth * 1 / 8;
                    this.textsuperSurfaceView_.setX((float) nowX);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void updateFullsegBmlView() {
        // The data-broadcast surface is always placed off-screen at twice the screen height with
        // full-screen size, whatever the mode.
        if (this.fullsegBmlSurfaceView_ == null) {
            Logger.w("fullsegBmlSurfaceView_ is null.");
            return;
        }

        this.fullsegBmlSurfaceView_.setX(0f);
        this.fullsegBmlSurfaceView_.setY(Param.getScreenHeight(this) * 2);

        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(Param.getScreenWidth(this), Param.getScreenHeight(this));
        this.fullsegBmlSurfaceView_.setLayoutParams(params);
    }

    /**
     * 横に出すテーマを返す
     * @return テーマ
     */
    @Override
    protected int getLandscapeTheme() {
        return R.style.AppTvTabletThemeLand;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_play_tablet;
    }

    @Override
    public void showNavi() {
        // Empty body: calling showNavi on this tablet activity does nothing.
        return;
    }

}
