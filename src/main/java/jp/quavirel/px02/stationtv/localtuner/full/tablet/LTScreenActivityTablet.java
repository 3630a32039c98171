/*
 * Lays out the local tuner screen for a tablet window. It keeps the status bar visible, hides
 * several option-menu entries, and recomputes the position and size of the video, caption, overlay
 * and curtain views for the normal and fullscreen cases. changeLayout drives the flow: it
 * repositions the curtains, shows the controller panel and slides the split bar's container, then,
 * unless a switch to the playback activity is pending, calls the base updateAllSurfaceView and
 * setOutputPosition. The create*Info methods build the rectangles and surfaces sent in
 * VideoOutputInfo and CaptionInfo messages from the same Param and ParamTablet sizes that the
 * update*View methods use to size the views. Shared state is the global fullscreen flag in Param,
 * which onCreate clears, and views that are out of use are moved to twice the screen height
 * instead of being hidden.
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
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.ScreenControllerKeyView;
import jp.quavirel.px02.stationtv.common.SplitBar;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.tablet.ParamTablet;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * ローカルチューナーのメイン画面(Tablet用).<br>
 * 映像を表示するアクティビティ.<br>
 */
public final class LTScreenActivityTablet extends LTScreenActivity {

    /**
     * The base class fills the menu first, then the channel-list item and both lock items are
     * hidden. Each lookup is null-checked because any of these ids may be absent from the inflated
     * menu. The method always returns true, so the menu is still displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // d-tvアプリを呼び出すメニューは表示しない
        if (menu.findItem(R.id.dtv_channel_list_item) != null) {
            menu.findItem(R.id.dtv_channel_list_item).setVisible(false);
        }
        // ロック機能なし。
        if (menu.findItem(R.id.dtv_screen_lock_item) != null) {
            menu.findItem(R.id.dtv_screen_lock_item).setVisible(false);
        }
        if (menu.findItem(R.id.dtv_screen_unlock_item) != null) {
            menu.findItem(R.id.dtv_screen_unlock_item).setVisible(false);
        }
        return true;
    }

    /**
     * Once the base layout exists, the controller root is forced to fill its FrameLayout parent,
     * replacing whatever layout params the base class gave it. A null root is ignored.
     */
    @Override
    public void initLayout() {
        super.initLayout();

        // screenControllRootLayout_のlayoutパラメータを強制リセット。
        if (screenControllRootLayout_ != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            screenControllRootLayout_.setLayoutParams(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is cleared before super.onCreate, so the base creation already reads normal
        // (non-fullscreen) mode from Param.
        Param.setScreenFullscreen(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the arrangement for the current fullscreen flag, and btnKey is only forwarded to
     * setOutputPosition. A null controller root aborts the whole method. A null baseLayout_ skips
     * only the curtain, panel and split-bar steps, and the surface update still runs.
     */
    @Override
    public void changeLayout(boolean btnKey) {
        Logger.v("changeLayout");

        if (screenControllRootLayout_ == null) {
            Logger.w("screenControllRootLayout_ is null.");
            return;
        }

        if (baseLayout_ != null) {
            // スクリーンカーテンをリセットする
            updateScreenCurtainView();

            // スクリーン制御パネル表示、フルスクリーンに
            if (!Param.isScreenFullscreen()) {
                setNormalScreen(baseLayout_);
            } else {
                setLandscapeFullscreen(baseLayout_);
            }
            // The result is cast and used without a null check, so the tablet layout must contain
            // the slidbar view whenever baseLayout_ is set.
            SplitBar splitbar = (SplitBar) baseLayout_.findViewById(R.id.slidbar);
            splitbar.setHarfPosition(false);
            splitbar.switchLayoutVisibility();
            // The split bar's parent is moved horizontally. In fullscreen it goes to the full
            // window width, at the right edge, and the panel bar is hidden. Otherwise it goes to
            // the normal screen width and the panel bar is shown; with a normal width of 1280 the
            // container starts at x=1280, beside the video.
            if (Param.isScreenFullscreen()) {
                ((View)splitbar.getParent()).setX(Param.getWindowWidth(this));
                splitbar.hideOperationPanelBar();
            }
            else {
                ((View)splitbar.getParent()).setX(ParamTablet.getNormalScreenWidth(this));
                splitbar.showOperationPanelBar();
            }
        }

        // 再生Activityへ遷移時は以下の処理を実行しない.
        // (Viewオブジェクトへのアクセスを実行しない)
        if (mWillChangeToPlayActivity) {
            return;
        }

        // サーフェスビューの変更、表示
        updateAllSurfaceView();

        // 出力位置更新
        setOutputPosition(btnKey);
    }

    /**
     * Keeps the status bar visible through showStatusBar, then shows the controller overlay found
     * under rootView and hides its on-screen volume control. A null rootView is logged and nothing
     * else changes, and a missing controller is only logged.
     */
    @Override
    public void setLandscapeFullscreen(View rootView) {
        Logger.v("setLandscapeFullscreen");

        if (rootView == null) {
            Logger.w("rootView is null.");
            return;
        }

        showStatusBar();

        ScreenControllerKeyView screenTapView;
        screenTapView = (ScreenControllerKeyView) rootView.findViewById(R.id.screen_controller);
        if (screenTapView != null) {
            screenTapView.show();
            screenTapView.hideOsdVolumeControl();
        } else {
            Logger.w("screenTapView is null.");
        }
    }

    @Override
    public void cancelLandscapeFullscreen(boolean reset) {
        // The status bar is restored unconditionally. The controller overlay is shown again only
        // when reset is true and baseLayout_ exists.
        Logger.v("cancelLandscapeFullscreen");

        showStatusBar();

        if (baseLayout_ != null) {
            if (reset) {
                ScreenControllerKeyView screenTapView;
                screenTapView = (ScreenControllerKeyView) baseLayout_
                        .findViewById(R.id.screen_controller);
                if (screenTapView != null) {
                    screenTapView.show();
                } else {
                    Logger.w("screenTapView is null.");
                }
            }
        }
    }
    
    /**
     * Called by changeLayout in the non-fullscreen case. The controller is looked up under
     * baseLayout_, shown, and then its hide timer is cancelled. When the controller is missing the
     * method returns early, so the timer call is reached only after a successful show().
     */
    public void setNormalScreen(View rootView) {
        Logger.v("setNormalScreen");
        
        showStatusBar();
        
        if (baseLayout_ != null) {
            ScreenControllerKeyView screenTapView;
            screenTapView = (ScreenControllerKeyView) baseLayout_
                    .findViewById(R.id.screen_controller);
            if (screenTapView != null) {
                screenTapView.show();
            } else {
                Logger.w("screenTapView is null.");
                return;
            }
            screenTapView.cancelHideTimer();
        }
    }

    /**
     * このアクティビティを通常表示.
     */
    public void showStatusBar() {
        // Clearing FLAG_FULLSCREEN lets the system status bar appear over this window.
        // setLandscapeFullscreen, cancelLandscapeFullscreen and setNormalScreen each call it
        // first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * このアクティビティを全画面表示.
     */
    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void updateRecordState(boolean isRecording) {
        Logger.v("updateRecordState :" + isRecording);

        // Marks the menu as invalidated and asks the framework to run onPrepareOptionsMenu again,
        // which hides the channel-list and lock items once more. The isRecording argument appears
        // only in the log line.
        mOptionsMenuInvalidated = true;
        invalidateOptionsMenu();

        // d-tvアプリを呼び出すメニューは表示しない
        if (actionBarMenu_ != null && actionBarMenu_.size() > 0) {
            actionBarMenu_.findItem(R.id.dtv_channel_list_item).setVisible(false);
        }
        // ミニTVメニューは表示しない
        if (actionBarMenu_ != null && actionBarMenu_.size() > 1) {
            actionBarMenu_.findItem(R.id.dtv_minitv_item).setVisible(false);
        }
    }

    /**
     * スクリーンコントロールルートビューを更新します.<br>
     * タブレット版のスクリーン制御Y軸位置を0に補正します.<br>
     */
    @Override
    public void updateScreenRootControlLayout() {
        // Resets only the vertical translation to 0 and leaves the horizontal position alone. A
        // null root is skipped.
        if (screenControllRootLayout_ != null) {
            // ズレ補正
            screenControllRootLayout_.setY(0);
        }
    }

    /**
     * スクリーンカーテンビューを更新します.<br>
     */
    private void updateScreenCurtainView() {
        // All three curtain layouts get one shared top offset and one shared LayoutParams
        // instance, matching the video area for the current mode. Each curtain is optional and
        // skipped when absent. baseLayout_ must be non-null, which changeLayout checks before
        // calling.
        LinearLayout screenCurtain = (LinearLayout) baseLayout_
                .findViewById(R.id.linear_layout_screen_curtain);
        LinearLayout screenCurtain2 = (LinearLayout) baseLayout_
                .findViewById(R.id.linear_layout_screen_curtain2);
        LinearLayout arib_screen_curtain = (LinearLayout) baseLayout_
                .findViewById(R.id.linear_layout_screen_curtain_arib);

        int curtainTop = 0;
        FrameLayout.LayoutParams curtainLayoutParams = null;

        if (Param.isScreenFullscreen()) {
            // Centres the screen area vertically in the window. With a window height of 800 and a
            // screen height of 720, top is (800-720)/2 = 40, and the curtain is sized to the full
            // screen width and height.
            curtainTop = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;
            curtainLayoutParams = new FrameLayout.LayoutParams(Param.getScreenWidth(this),
                    Param.getScreenHeight(this));
        } else {
            // スクリーンカーテン等が隠れないようにオフセット値を加算する.
            curtainTop = ParamTablet.getStatesBarHeight();
            int screenWidth = ParamTablet.getNormalScreenWidth(this);
            int screenHeight = ParamTablet.getNormalScreenHeight(this);
            curtainLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        }

        // The same LayoutParams object is applied to each curtain, so all of them always end up
        // the same size.
        if (screenCurtain != null) {
            screenCurtain.setY(curtainTop);
            screenCurtain.setLayoutParams(curtainLayoutParams);
        }
        if (screenCurtain2 != null) {
            screenCurtain2.setY(curtainTop);
            screenCurtain2.setLayoutParams(curtainLayoutParams);
        }
        if (arib_screen_curtain != null) {
            arib_screen_curtain.setY(curtainTop);
            arib_screen_curtain.setLayoutParams(curtainLayoutParams);
        }
    }

    /**
     * Builds the output description for the one-seg video. The clip rectangle starts at the
     * origin. When the aspect value is 1 it spans the full screen size; otherwise it spans three
     * quarters of the width at full height, so a 1280x720 normal screen gives 0,0-960,720. One
     * Rect instance is passed for all three rectangle arguments.
     */
    @Override
    protected VideoOutputInfo createOnesegVideoOutInfo(boolean valid) {
        Rect clipRect = new Rect();
        int width = 0;
        int height = 0;

        if(Param.isScreenFullscreen()) {
            // アスペクト 1: 16:9
            if(Param.getAspect(State.isOneSeg()) == 1) {
                clipRect.set(0, 0, Param.getScreenWidth(this), Param.getScreenHeight(this));
            }
            else {
                // Multiplying before dividing keeps the integer result close: a width of 1366
                // gives 1366*3 = 4098, then 4098/4 = 1024 after truncation.
                clipRect.set(0, 0, Param.getScreenWidth(this) * 3 / 4, Param.getScreenHeight(this));
            }
        }else{
            width = ParamTablet.getNormalScreenWidth(this);
            height = ParamTablet.getNormalScreenHeight(this);

            if(Param.getAspect(State.isOneSeg()) == 1) {
                clipRect.set(0, 0, width, height);
            }
            else {
                clipRect.set(0, 0, width * 3 / 4, height);
            }
        }

        Surface videoSurface = null;
        // videoSurface stays null unless valid is true and the view returns a valid surface. A
        // surface that exists but is no longer valid is also replaced by null.
        if (valid) {
            Surface surface = onesegSurfaceView_.getSurface();
            if (surface == null || surface.isValid()) {
                videoSurface = surface;
            }
        }

        VideoOutputInfo videoOutInfo = new VideoOutputInfo(videoSurface, clipRect, clipRect, clipRect, 0);
        return videoOutInfo;
    }

    /**
     * Same clip geometry as createOnesegVideoOutInfo, drawing into fullsegSurfaceView_'s surface
     * instead. updateFullsegScreenView sizes that view with the same fullscreen and normal
     * formulas.
     */
    @Override
    protected VideoOutputInfo createFullsegVideoOutInfo(boolean valid) {
        Rect clipRect = new Rect();
        int width = 0;
        int height = 0;

        if(Param.isScreenFullscreen()) {
            // アスペクト 1: 16:9
            if(Param.getAspect(State.isOneSeg()) == 1) {
                clipRect.set(0, 0, Param.getScreenWidth(this), Param.getScreenHeight(this));
            }
            else {
                clipRect.set(0, 0, Param.getScreenWidth(this) * 3 / 4, Param.getScreenHeight(this));
            }
        }else{
            width = ParamTablet.getNormalScreenWidth(this);
            height = ParamTablet.getNormalScreenHeight(this);

            if(Param.getAspect(State.isOneSeg()) == 1) {
                clipRect.set(0, 0, width, height);
            }
            else {
                clipRect.set(0, 0, width * 3 / 4, height);
            }
        }

        Surface videoSurface = null;
        // Same surface rule as the one-seg builder: null unless requested and currently valid.
        if (valid) {
            Surface surface = fullsegSurfaceView_.getSurface();
            if (surface == null || surface.isValid()) {
                videoSurface = surface;
            }
        }

        VideoOutputInfo videoOutInfo = new VideoOutputInfo(videoSurface, clipRect, clipRect, clipRect, 0);
        return videoOutInfo;
    }

    /**
     * Caption description for one-seg, covering a band at caption height across the screen width.
     * The values go into Rect.set height first, so right holds the band height and bottom holds
     * the width. The layout, clut index 3 and visibility are fixed.
     */
    @Override
    protected CaptionInfo createOnesegCaptionInfo(boolean valid) {
        Rect rect = new Rect();
        CaptionLayout layout = CaptionLayout.Layout16x3;
        // Long.decode accepts the 0x prefix. The (int) cast at construction keeps the low 32 bits
        // of the value.
        long bgColor = Long.decode("0x000000b2");
        boolean visible = true;
        int clutIndex = 3;

        if (Param.isScreenFullscreen()) {
            // In fullscreen this local holds the caption band height from Param, which becomes the
            // rect's right edge, while the screen width becomes its bottom.
            int width = Param.getJimakuHeight(this);
            rect.set(0, 0, width, Param.getScreenWidth(this));
        }
        else {
            int width = ParamTablet.getNormalScreenWidth(this);
            int height = ParamTablet.getNormalJimakuHeight(this);
            // Normal mode example: a normal width of 1280 and a caption height of 100 give the
            // rect 0,0-100,1280.
            rect.set(0, 0, height, width);
        }

        Surface caption = null;
        if (valid) {
            Surface surface = onesegCaptionSurfaceView_.getSurface();
            if (surface == null || surface.isValid()) {
                caption = surface;
            }
        }

        // The surface background colour depends on whether the application context reports
        // landscape. The second argument is fixed to true.
        int surfaceBgColor = AppUtility.getJimakuSurfaceBgColor(Param.isLandscape(getApplicationContext()), true);

        CaptionInfo captionInfo = new CaptionInfo(caption,
                rect, layout, (int) bgColor, visible, clutIndex, surfaceBgColor);
        return captionInfo;
    }

    /**
     * Full-seg captions cover the whole video area rather than a band, and they also pass
     * dimensions height first. In fullscreen with aspect 1 the rect is
     * 0,0-screenHeight,screenWidth; with another aspect the second extent is cut to three quarters
     * of the width. The background is 0, and the surface background comes from
     * AppUtility.getTranceColor().
     */
    @Override
    protected CaptionInfo createFullsegCaptionInfo(boolean valid) {
        Rect rect = new Rect();
        CaptionLayout layout = CaptionLayout.Layout720x480_16x9;
        long bgColor = 0;
        boolean visible = true;
        int clutIndex = 3;
        int width = 0;
        int height = 0;

        if (Param.isScreenFullscreen()) {
            if (Param.getAspect(State.isOneSeg()) == 1) {
                width = Param.getScreenHeight(this);
                rect.set(0, 0, width, Param.getScreenWidth(this));
            } else {
                width = Param.getScreenHeight(this);
                rect.set(0, 0, width, Param.getScreenWidth(this) * 3 / 4);
            }
        } else {
            width = ParamTablet.getNormalScreenWidth(this);
            height = ParamTablet.getNormalScreenHeight(this);

            if (Param.getAspect(State.isOneSeg()) == 1) {
                rect.set(0, 0, height, width);
            } else {
                // Normal mode example: 1280x720 with an aspect other than 1 gives 0,0-720,960.
                rect.set(0, 0, height, width * 3 / 4);
            }
        }

        Surface caption = null;
        if (valid) {
            Surface surface = fullsegCaptionSurfaceView_.getSurface();
            if (surface == null || surface.isValid()) {
                caption = surface;
            }
        }

        CaptionInfo captionInfo = new CaptionInfo(caption, rect, layout, (int) bgColor, visible,
                clutIndex, AppUtility.getTranceColor());
        return captionInfo;
    }

    /**
     * Shares the geometry, layout, clut index and colours of createFullsegCaptionInfo. Only the
     * source surface differs, taken here from textsuperSurfaceView_.
     */
    @Override
    protected CaptionInfo createTextsuperInfo(boolean valid) {
        Rect rect = new Rect();
        CaptionLayout layout = CaptionLayout.Layout720x480_16x9;
        long bgColor = 0;
        boolean visible = true;
        int clutIndex = 3;
        int width = 0;
        int height = 0;

        if (Param.isScreenFullscreen()) {
            if (Param.getAspect(State.isOneSeg()) == 1) {
                width = Param.getScreenHeight(this);
                rect.set(0, 0, width, Param.getScreenWidth(this));
            } else {
                width = Param.getScreenHeight(this);
                rect.set(0, 0, width, Param.getScreenWidth(this) * 3 / 4);
            }
        } else {
            width = ParamTablet.getNormalScreenWidth(this);
            height = ParamTablet.getNormalScreenHeight(this);

            if (Param.getAspect(State.isOneSeg()) == 1) {
                rect.set(0, 0, height, width);
            } else {
                rect.set(0, 0, height, width * 3 / 4);
            }
        }

        Surface caption = null;
        if (valid) {
            Surface surface = textsuperSurfaceView_.getSurface();
            if (surface == null || surface.isValid()) {
                caption = surface;
            }
        }

        CaptionInfo captionInfo = new CaptionInfo(caption, rect, layout, (int) bgColor, visible,
                clutIndex, AppUtility.getTranceColor());
        return captionInfo;

    }

    /**
     * Positions the one-seg video view. While one-seg is the active segment, it sits at the
     * centred fullscreen offset or just below the status bar. Otherwise it is moved down to twice
     * the screen height. Its size and x then follow the aspect value with the same formulas as
     * createOnesegVideoOutInfo.
     */
    @Override
    protected void updateOnesegScreenView() {

        if (onesegSurfaceView_ == null) {
            Logger.w("onesegSurfaceView_ is null.");
            return;
        }

        int top = 0;

        // 1セグ用のY座標を更新
        if (State.getSegmentState() == State.ONESEG) {
            if (Param.isScreenFullscreen()) {
                top = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;
                onesegSurfaceView_.setY(top);
            } else {
                onesegSurfaceView_.setY(ParamTablet.getStatesBarHeight());
            }
        } else {
            // Moves the view off the screen area: with a screen height of 720 the view goes to
            // y=1440. Width, height and x are still updated below.
            top = Param.getScreenHeight(this) * 2;
            onesegSurfaceView_.setY(top);
        }

        int height = 0;
        int width = 0;

        // Aspect 0 centres a three-quarter-width view: a 1/8 margin, 3/4 width and 1/8 margin fill
        // the row, so a width of 1280 gives x=160 and width 960. Aspect 1 fills the width from
        // x=0. Any other value leaves the size and x unchanged.
        switch (Param.getAspect(State.isOneSeg())) {
            // 4:3モード
            case 0:
                if (Param.isScreenFullscreen()) {
                    // 上部横幅の3/4をテレビ画面として描画
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this) * 3 / 4;

                    onesegSurfaceView_.setX(Param.getScreenWidth(this) * 1 / 8);
                    onesegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                } else {
                    // Canvasの真ん中に3/4サイズ
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this) * 3 / 4;
                    onesegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(
                            width, height));
                    onesegSurfaceView_.setX(ParamTablet.getNormalScreenWidth(this) * 1 / 8);
                }
                break;

            // 16:9モード
            case 1:
                onesegSurfaceView_.setX(0);
                if (Param.isScreenFullscreen()) {
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this);
                    onesegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                } else {
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this);
                    onesegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(
                            width, height));
                }
            default:
                break;
        }
    }

    /**
     * Mirrors updateOnesegScreenView for the full-seg video view, keyed on State.FULLSEG instead
     * of State.ONESEG, with the same centring, moving off screen and aspect sizing.
     */
    @Override
    protected void updateFullsegScreenView() {

        if (fullsegSurfaceView_ == null) {
            Logger.w("fullsegSurfaceView_ is null.");
            return;
        }

        int left = 0;
        int top = 0;

        // フルセグ用のY座標を更新
        if (State.getSegmentState() == State.FULLSEG) {
            if (Param.isScreenFullscreen()) {
                top = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;
                fullsegSurfaceView_.setY(top);
            } else {
                fullsegSurfaceView_.setY(ParamTablet.getStatesBarHeight());
            }
        } else {
            top = Param.getScreenHeight(this) * 2;
            fullsegSurfaceView_.setY(top);
        }

        int height = 0;
        int width = 0;

        switch (Param.getAspect(State.isOneSeg())) {
            // 4:3モード
            case 0:
                if (Param.isScreenFullscreen()) {
                    // 上部横幅の3/4をテレビ画面として描画
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this) * 3 / 4;
                    left = Param.getScreenWidth(this) * 1 / 8;

                    fullsegSurfaceView_.setX(Param.getScreenWidth(this) * 1 / 8);
                    fullsegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                } else {
                    // Canvasの真ん中に3/4サイズ
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this) * 3 / 4;
                    fullsegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    fullsegSurfaceView_.setX(ParamTablet.getNormalScreenWidth(this) * 1 / 8);
                }
                break;

            // 16:9モード
            case 1:
                // left is still 0 here because only the aspect-0 branch assigns it, and that
                // branch breaks before reaching this case, so the view starts at the left edge.
                fullsegSurfaceView_.setX(left);
                if (Param.isScreenFullscreen()) {
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this);
                    fullsegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                } else {
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this);
                    fullsegSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                }
            default:
                break;
        }
    }

    /**
     * Places the one-seg caption band along the bottom of the video area, but only when captions
     * are enabled and one-seg is active; otherwise it goes to twice the screen height. Unlike the
     * video views, its size ignores the aspect value: it always spans the full width at caption
     * height and sits at x=0.
     */
    @Override
    protected void updateOnesegCaptionView() {

        if (onesegCaptionSurfaceView_ == null) {
            Logger.w("onesegCaptionSurfaceView_ is null.");
            return;
        }
        int left = 0;
        int top = 0;

        // 字幕表示設定ONで1セグテレビ優先の場合のみ
        if (Param.isJimakuShowing(this) && (State.getSegmentState() == State.ONESEG)) {
            if (Param.isScreenFullscreen()) {
                top = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;
                // 画面下端に字幕を配置
                top = top + Param.getScreenHeight(this) - Param.getJimakuHeight(this);

                onesegCaptionSurfaceView_.setY(top);
            } else {
                // 表示位置の変更(オフセット値を加算する)
                int h = ParamTablet.getNormalScreenHeight(this) - ParamTablet.getNormalJimakuHeight(this);
                int o = ParamTablet.getStatesBarHeight();
                // Normal mode example: 720-100 = 620 for the band's top within the screen, plus a
                // 48-pixel status bar, gives y=668.
                top = h + o;
                onesegCaptionSurfaceView_.setY(top);
            }
        }else{
            top = Param.getScreenHeight(this) * 2;
            onesegCaptionSurfaceView_.setY(top);
        }

        int height = 0;
        int width = 0;

        if (Param.isScreenFullscreen()) {
            width = Param.getScreenWidth(this);
            height = Param.getJimakuHeight(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            onesegCaptionSurfaceView_.setLayoutParams(lp);
        } else {
            width = ParamTablet.getNormalScreenWidth(this);
            height = ParamTablet.getNormalJimakuHeight(this);
            onesegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(
                    width, height));
        }
        left = 0;
        onesegCaptionSurfaceView_.setX(left);
    }

    /**
     * Covers the whole video area with the full-seg caption view only when
     * fullsegCaptionSurfaceViewFlag_ is set and full-seg is active. Otherwise the view is moved to
     * twice the screen height. Its size and x use the same aspect formulas as
     * updateFullsegScreenView, so the caption view matches the video view's rectangle.
     */
    @Override
    protected void updateFullsegCaptionView() {

        if (fullsegCaptionSurfaceView_ == null) {
            Logger.w("fullsegCaptionSurfaceView_ is null.");
            return;
        }

        int left = 0;
        int top = 0;

        // フラグが有効、且つフルセグの場合のみ
        if (fullsegCaptionSurfaceViewFlag_ && (State.getSegmentState() == State.FULLSEG)) {
            if (Param.isScreenFullscreen()) {
                // フルスクリーンのときは、全画面描画
                top = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;

                fullsegCaptionSurfaceView_.setY(top);
            } else {
                // 表示位置の変更(オフセット値を加算する)
                fullsegCaptionSurfaceView_.setY(ParamTablet.getStatesBarHeight());
            }
        } else {
            top = Param.getScreenHeight(this) * 2;
            fullsegCaptionSurfaceView_.setY(top);
        }

        int height = 0;
        int width = 0;

        switch (Param.getAspect(State.isOneSeg())) {
        // 4:3
            case 0:
                if (Param.isScreenFullscreen()) {
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this) * 3 / 4;
                    left = Param.getScreenWidth(this) * 1 / 8;

                    fullsegCaptionSurfaceView_.setX(left);
                    fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width,
                            height));
                } else {
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this) * 3 / 4;

                    fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width,
                            height));
                    left = ParamTablet.getNormalScreenWidth(this) * 1 / 8;
                    fullsegCaptionSurfaceView_.setX(left);
                }
                break;

            // 16:9モード
            case 1:
                // left is still 0 at this point, so with aspect 1 the caption view is aligned to
                // the left edge like the video.
                fullsegCaptionSurfaceView_.setX(left);
                if (Param.isScreenFullscreen()) {
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this);

                    fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width,
                            height));
                } else {
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this);

                    fullsegCaptionSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width,
                            height));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Same placement and sizing rules as updateFullsegCaptionView, but gated by
     * textsuperSurfaceViewFlag_ instead of the caption flag, so either overlay can be moved off
     * screen independently.
     */
    @Override
    protected void updateTextsuperView() {

        if (textsuperSurfaceView_ == null) {
            Logger.w("textsuperSurfaceView_ is null.");
            return;
        }

        int left = 0;
        int top = 0;

        // フラグが有効、且つフルセグの場合のみ
        if (textsuperSurfaceViewFlag_ && (State.getSegmentState() == State.FULLSEG)) {
            if (Param.isScreenFullscreen()) {
                // フルスクリーンのときは、全画面描画
                top = (Param.getWindowHeight(this) - Param.getScreenHeight(this)) / 2;

                textsuperSurfaceView_.setY(top);
            } else {
                // 表示位置の変更(オフセット値を加算する)
                textsuperSurfaceView_.setY(ParamTablet.getStatesBarHeight());
            }
        } else {
            top = Param.getScreenHeight(this) * 2;
            textsuperSurfaceView_.setY(top);
        }

        int height = 0;
        int width = 0;

        switch (Param.getAspect(State.isOneSeg())) {
        // 4:3
            case 0:
                if (Param.isScreenFullscreen()) {
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this) * 3 / 4;
                    left = Param.getScreenWidth(this) * 1 / 8;

                    textsuperSurfaceView_.setX(left);
                    textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                } else {
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this) * 3 / 4;

                    textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    left = ParamTablet.getNormalScreenWidth(this) * 1 / 8;
                    textsuperSurfaceView_.setX(left);
                }
                break;

            // 16:9モード
            case 1:
                textsuperSurfaceView_.setX(left);
                if (Param.isScreenFullscreen()) {
                    height = Param.getScreenHeight(this);
                    width = Param.getScreenWidth(this);

                    textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(
                            width, height));
                } else {
                    height = ParamTablet.getNormalScreenHeight(this);
                    width = ParamTablet.getNormalScreenWidth(this);

                    textsuperSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(
                            width, height));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void updateFullsegBmlView() {

        // The Bml view is always moved to x=0 and y=twice the screen height and sized to the full
        // screen. This happens regardless of segment, flags or fullscreen state, so this method
        // never brings it into the visible area.
        if (fullsegBmlSurfaceView_ == null) {
            Logger.w("fullsegBmlSurfaceView_ is null.");
            return;
        }

        fullsegBmlSurfaceView_.setX(0);
        fullsegBmlSurfaceView_.setY(Param.getScreenHeight(this) * 2);
        fullsegBmlSurfaceView_.setLayoutParams(new FrameLayout.LayoutParams(
                Param.getScreenWidth(this), Param.getScreenHeight(this)));
    }

    /**
     * カスタムテーマのIDを取得.
     * （横向き）<br>
     * 
     * @return カスタムテーマのID
     */
    @Override
    protected int getLandscapeTheme() {
        return R.style.AppTvTabletThemeLand;
    }

    /**
     * The tablet layout must provide slidbar, which changeLayout uses without a null check. The
     * controller and curtain views it looks up are optional.
     */
    @Override
    public int getRootLayoutId() {
        return R.layout.activity_screen_tablet;
    }

    /**
     * ナビゲーションボタンを表示.<br>
     */
    @Override
    public void showNavi() {
    }

}
