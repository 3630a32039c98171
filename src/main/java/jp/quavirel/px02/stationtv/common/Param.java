/*
 * Computes pixel sizes, orientation checks and system UI flag sets for laying out TV playback
 * screens, and holds view state shared across the process in static fields. Sizes come either from
 * display metrics (the app window) or from the display's real size, read by casting the Context to
 * Activity, and are combined with 16:9 arithmetic. Several helpers fall back to density-scaled dp
 * constants when a dimension resource is missing or zero. Static state (fullscreen flags, one-seg
 * and full-seg aspect values, the full-seg screen rect and the landscape shift cache) is written
 * by setters or by a first computing call and read by later getters, so call order matters. A null
 * Context mostly yields 0 or a default rather than an exception.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import jp.co.quavirel.px02.AirTunerService.Message.CaptionLayout;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.tablet.ParamTablet;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class Param {

    /**
     * Values stored by setRatio and returned by getAspect; nothing here checks that a stored ratio
     * is one of these two.
     */
    public interface ASPECT_PARAM {
        int ASPECT_4_3 = 0;
        int ASPECT_16_9 = 1;
    }

    /**
     * Fallback dp values returned by getDRemoteTenkeyHeight and getDRemoteDirectionWidth when
     * their dimension resources can't be read.
     */
    private static int FULLSEG_BML_D_REMOTE_TENKEY_HEIGHT = 66;
    private static int FULLSEG_BML_D_REMOTE_DIRECTION_WIDTH = 120;

    /**
     * Starts true and is public, so callers can read or write it directly without the logging
     * getter.
     */
    public static boolean isPlayFullscreen_ = true;

    public static boolean isScreenFullscreen_ = true;

    /**
     * Both start at ASPECT_16_9; the one-argument setRatio overwrites both together, while the
     * two-argument form changes only one.
     */
    private static int mAspectParamFullSeg = ASPECT_PARAM.ASPECT_16_9;
    private static int mAspectParamOneSeg = ASPECT_PARAM.ASPECT_16_9;

    /**
     * Null means no rect is stored; setFullsegScreenRect keeps the caller's Rect object itself,
     * not a copy.
     */
    private static Rect mFullsegScreenRect;

    public static final int SLID_ANIMATION_DURATION = 100;
    public static final int OUT_OF_SCREEN_MOVE_X = 2200;
    public final static int ACTIONKEY_VIEW_HEIGHT = 48;
    public final static int ACTIONKEY_VIEW_HEIGHT_SR = 60;
    public final static int ACTIONBAR_HEIGHT_SR = 64;

    private static final int SCREEN_CONTROLLER_KEY_WIDTH = 48;
    private static final int SCREEN_CONTROLLER_KEY_WIDTH_SR = 60;
    private static final int SCREEN_CONTROLLER_KEY_PADDING = 12;
    private static final int SCREEN_CONTROLLER_KEY_R = 136;
    private static final int SCREEN_CONTROLLER_KEY_R_LAND = 140;

    public static boolean isScreenFullscreen() {
        Logger.v("isScreenFullscreen :" + isScreenFullscreen_);
        return isScreenFullscreen_;
    }

    public static void setScreenFullscreen(boolean isFullscreen) {
        isScreenFullscreen_ = isFullscreen;
    }

    public static boolean isPlayFullscreen() {
        return isPlayFullscreen_;
    }

    public static void setPlayFullscreen(boolean isFullscreen) {
        isPlayFullscreen_ = isFullscreen;
    }

    /**
     * Picks 60 dp for app style 1, otherwise 48 dp, then multiplies by density and truncates; e.g.
     * 48 dp at density 2.75 gives 132 px.
     */
    public static int getActionKeyHeight(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        float densityVal = context.getResources().getDisplayMetrics().density;

        int actionKeyHeight = 0;
        if (App.getAppStyle() == 1) {
            actionKeyHeight = (int) (ACTIONKEY_VIEW_HEIGHT_SR * densityVal);
        } else {
            actionKeyHeight = (int) (ACTIONKEY_VIEW_HEIGHT * densityVal);
        }

        return actionKeyHeight;
    }

    /**
     * Caption area height: a fraction of the 16:9 video height when the surface view is
     * re-created, otherwise a fraction of getScreenHeight that depends on orientation and app
     * style.
     */
    public static int getJimakuHeight(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        int jimaku = 0;
        if (CustomUtility.isReCreateSurfaceView()) {
            // Integer math runs left to right, so each step truncates; a real short side of 1080
            // gives 1080*9/16 = 607, then 607*2/5 = 242.
            jimaku = getWindowRealShortLength(context) * 9 / 16 * 2 / 5;
        } else {
            if (Param.isLandscape(context)) {
                // Landscape uses 9/32 of the screen height; a 1080 px height gives 9720/32 = 303.
                jimaku = getScreenHeight(context) * 9 / 32;
            } else {
                if (App.getAppStyle() == 1) {
                    jimaku = getScreenHeight(context) * 3 / 5;
                } else {
                    jimaku = getScreenHeight(context) * 2 / 5;
                }
            }
        }

        return jimaku;
    }

    /**
     * With a null context isLandscape returns true, so the result is Layout16x3.
     */
    public static CaptionLayout getCaptionLayout(Context context) {
        if (Param.isLandscape(context)) {
            return CaptionLayout.Layout16x3;

        } else {
            if (App.getAppStyle() == 1) {
                return CaptionLayout.Layout12x4;

            } else {
                return CaptionLayout.Layout16x3;

            }
        }
    }

    public static boolean isJimakuShowing(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return false;
        }

        // Stored int of 1 or more means captions are on; the default 0 makes a missing value count
        // as off.
        int caption = DefaultSharedPreferences.getInt(context
                , "CaptionKey"
                , 0);
        if (caption >= 1) {
            return true;
        }
        return false;
    }

    public static boolean isTextsuperShowing(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return false;
        }

        // The default "1" makes a missing preference count as shown.
        String resultStr = DefaultSharedPreferences.getString(context
                , "TextsuperKey"
                , "1");
        int result = 0;
        try {
            // A value that won't parse leaves result at 0, so the method reports not shown.
            result = Integer.parseInt(resultStr);

        } catch (Exception e) {

        }
        if (result >= 1) {
            return true;
        }
        return false;
    }


    /**
     * For app style 1 the dimenId passed is 0, so dimenToPixel skips the resource and always
     * returns 60 dp scaled by density.
     */
    public static int getScreenControllerKeyHeight(Context context) {
        int width;
        if (App.getAppStyle() == 1) {
            width = dimenToPixel(context, SCREEN_CONTROLLER_KEY_WIDTH_SR, 0);
        } else {
            width = dimenToPixel(context, SCREEN_CONTROLLER_KEY_WIDTH, R.dimen.controller_key_size);
        }
        return width;
    }

    public static int getScreenControllerKeyPadding(Context context) {
        return dimenToPixel(context, SCREEN_CONTROLLER_KEY_PADDING, R.dimen.controller_key_padding);
    }

    public static int getScreenControllerKeyR(Context context) {
        int r;
        if (Param.isLandscape(context)) {
            r = dimenToPixel(context, SCREEN_CONTROLLER_KEY_R_LAND, R.dimen.controller_radius_land);

        } else {
            int radius = AppGeneralSetting.getInstance().getControllerRadiusInPortraitScreen();
            // The portrait radius from general settings is used only on API 24 or later, when it
            // is non-zero and a context exists; otherwise the resource or the 136 dp fallback
            // applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && radius != 0 && context != null) {
                r = (int) DisplayHelper.toPx(context, radius);
            } else {
                r = dimenToPixel(context, SCREEN_CONTROLLER_KEY_R, R.dimen.controller_radius);
            }
        }
        return r;
    }

    /**
     * Width of the 16:9 video area. Landscape on a display at least 16:9 derives it from the real
     * short side; a narrower landscape display uses the window's long side; portrait uses the
     * window's short side.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        int width = 0;
        if (Param.isLandscape(context)) {
            if (Param.isWindowLong(context)) {
                // E.g. a real short side of 1080 gives 1080*16/9 = 1920.
                width = (Param.getWindowRealShortLength(context) * 16) / 9;

            } else {
                width = Param.getWindowLongLength(context);

            }
        } else {
            width = Param.getWindowShortLength(context);
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight(context, false);
    }

    /**
     * Height that pairs with getScreenWidth. In landscape on a long display it is the full real
     * short side; otherwise it is 9/16 of the relevant window side.
     */
    public static int getScreenHeight(Context context, boolean isEven) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        int height = 0;
        if (Param.isLandscape(context)) {
            if (Param.isWindowLong(context)) {
                height = Param.getWindowRealShortLength(context);

            } else {
                height = (Param.getWindowLongLength(context) * 9) / 16;

            }
        } else {
            height = (Param.getWindowShortLength(context) * 9) / 16;
            // Only portrait heights are rounded up to even; e.g. a short side of 1080 gives 607,
            // returned as 608 when isEven is set.
            if (isEven && height % 2 != 0) {
                height++;
            }
        }
        return height;
    }

    /**
     * Uses display-metric sizes, so the result excludes system decorations that the real-size
     * methods include.
     */
    public static int getWindowShortLength(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        int width = Param.getWindowWidth(context);
        int height = Param.getWindowHeight(context);
        Logger.v("getWindowShortLength width :" + width + "; height :" + height);
        if (width > height) {
            return height;
        } else {
            return width;
        }
    }


    /**
     * The cast needs an Activity; any other Context throws ClassCastException. When both sides
     * come back equal, it logs and queries the real size a second time before choosing the smaller
     * side.
     */
    public static int getWindowRealShortLength(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        Point pt = new Point();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getRealSize(pt);
        if(pt.y == pt.x) {
            LoggerRTM.e("getWindowRealShortLength :" + "x == y == "+ pt.x);
            activity.getWindowManager().getDefaultDisplay().getRealSize(pt);
        }

        int result = pt.x;
        if (pt.y > pt.x) {
            result = pt.x;
        } else {
            result = pt.y;
        }
        Logger.v("getWindowRealShortLength :" + result + "; x:" + pt.x + "; y:" + pt.y);
        return result;
    }

    /**
     * Same query and retry as getWindowRealShortLength, but returns the larger side.
     */
    public static int getWindowRealLongLength(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        Point pt = new Point();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getRealSize(pt);
        if(pt.y == pt.x) {
            LoggerRTM.e("getWindowRealLongLength :" + "x == y == "+ pt.x);
            activity.getWindowManager().getDefaultDisplay().getRealSize(pt);
        }
        int result = pt.x;
        if (pt.y > pt.x) {
            result = pt.y;
        } else {
            result = pt.x;
        }
        Logger.v("getWindowRealLongLength :" + result + "; x:" + pt.x + "; y:" + pt.y);
        return result;
    }


    /**
     * On a landscape-only tablet the result is the window width minus the scaled video width, i.e.
     * the space left beside the player; otherwise it is the real short side.
     */
    public static int getOneSegBmlShortLength(Context context) {
        int result;
        if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
            int plalerWindowW = Param.getScreenWidth(context);
            float ratio = ParamTablet.getScreenRatio();
            // E.g. a screen width of 1600 and a ratio of 0.7 give 1120; with a window width of
            // 1920 the result is 800.
            int ratioW = (int) (ratio * plalerWindowW);
            int rightW = Param.getWindowWidth(context);
            result  = rightW - ratioW;
            Logger.v("getWindowRealShortLength isTablet:" + result);

        } else {
            result = Param.getWindowRealShortLength(context);
        }
        Logger.v("getOneSegBmlShortLength :" + result);
        return result;
    }

    public static int getWindowLongLength(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        int width = Param.getWindowWidth(context);
        int height = Param.getWindowHeight(context);
        if (width < height) {
            return height;
        } else {
            return width;
        }
    }

    /**
     * A null context counts as landscape, so the layout helpers that call this pick their
     * landscape branch.
     */
    public static boolean isLandscape(Context context) {
        if (null == context) {
            Logger.w("context is null.");
            return true;
        }
        int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Display-metric height of the app window, which can differ from getWindowRealHeight by the
     * system bars.
     */
    public static int getWindowHeight(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Casts to Activity like the other real-size helpers and has the same requirement.
     */
    public static int getWindowRealHeight(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        Point pt = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(pt);
        return pt.y;
    }

    public static int getWindowRealWidth(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        Point pt = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(pt);
        return pt.x;
    }

    /**
     * True when the real long side is at least 16/9 of the window's short side, tested as long*9 -
     * short*16 >= 0 to stay in integers. E.g. a 2340x1080 real size with a 1080 short side gives
     * 21060 - 17280 >= 0, so true; 1920x1080 gives exactly 0, also true.
     */
    public static boolean isWindowLong(Context context) {
        Point pt = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(pt);
        // The sign of the difference picks the longer real side, so orientation doesn't matter.
        int result = pt.y - pt.x;
        if (result < 0) {
            result = pt.x;
        } else {
            result = pt.y;
        }
        result *= 9;
        result -= (Param.getWindowShortLength(context) * 16);
        if (result >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isXlarge(Context context) {
        return getBooleanValueFromDimens(context, false, R.dimen.is_xlarge);
    }

    /**
     * Sets both seg types to the same ratio at once.
     */
    public static void setRatio(int ratio) {
        mAspectParamOneSeg = ratio;
        mAspectParamFullSeg = ratio;
        Logger.d("ASPECT_PARAM =" + ratio);
    }

    public static int getAspect(boolean oneSeg) {
        int ratio;
        if (oneSeg) {
            ratio = mAspectParamOneSeg;
        } else {
            ratio = mAspectParamFullSeg;
        }
        Logger.d("ASPECT_PARAM =" + ratio + "; isOneSeg :" + oneSeg);
        return ratio;
    }

    /**
     * Sets one seg type only, leaving the other's stored ratio unchanged.
     */
    public static void setRatio(int ratio, boolean oneSeg) {
        Logger.d("ASPECT_PARAM_=" + ratio + "; isOneSeg :" + oneSeg);
        if (oneSeg) {
            mAspectParamOneSeg = ratio;
        } else {
            mAspectParamFullSeg = ratio;
        }
    }

    public static void setFullsegScreenRect(Rect rect) {
        Logger.v("setFullsegScreenRect :" + rect);
        // Only a rect with both zero width and zero height clears the stored value; a rect with
        // just one zero side is kept.
        if ((rect.right - rect.left) == 0 && (rect.bottom - rect.top) == 0) {
            mFullsegScreenRect = null;
        } else {
            mFullsegScreenRect = rect;
        }
    }

    public static Rect getFullsegScreenRect() {
        Logger.v("getFullsegScreenRect :" + mFullsegScreenRect);
        return mFullsegScreenRect;
    }

    public static void resetFullsegScreenRect() {
        mFullsegScreenRect = null;
    }

    /**
     * Reads the raw data field of the TypedValue without resolving it; if the resource is missing
     * it prints the stack trace and returns defaultValue.
     */
    public static int getIntegerValueFromDimens(Context context, int defaultValue, int attrId) {
        if (context == null) {
            Logger.w("context is null.");
            return defaultValue;
            }

        Resources res = context.getResources();
        if (res == null) {
            Logger.w("Resources is null.");
            return defaultValue;
        }

        TypedValue outValue = new TypedValue();
        int value = defaultValue;
        try {
            res.getValue(attrId, outValue, false);
            value = outValue.data;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns defaultValue for a null context, null resources, or a missing resource.
     */
    public static boolean getBooleanValueFromDimens(Context context, boolean defaultValue,
            int attrId) {
        if (context == null) {
            Logger.w("context is null.");
            return defaultValue;
        }

        Resources res = context.getResources();
        if (res == null) {
            Logger.w("Resources is null.");
            return defaultValue;
        }

        boolean value = defaultValue;
        try {
            value = res.getBoolean(attrId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * The value comes raw from the dimen resource, with 66 as the fallback.
     */
    public static int getDRemoteTenkeyHeight(Context context) {
        int red_dp = getIntegerValueFromDimens(context,
                FULLSEG_BML_D_REMOTE_TENKEY_HEIGHT, R.dimen.land_fullbml_color_control_height_dip);
        return red_dp;
    }

    public static int getDRemoteDirectionWidth(Context context) {
        return getIntegerValueFromDimens(context,
                FULLSEG_BML_D_REMOTE_DIRECTION_WIDTH,
                R.dimen.land_fullbml_direction_control_width_dip);
    }

    /**
     * Unlike the other dp helpers this one rounds to nearest by adding 0.5 before truncating; 33
     * dp at density 2.75 gives 90.75 + 0.5 = 91.
     */
    public static int dpToPixel(Context context, int dp) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Builds the systemUiVisibility to apply when hiding navigation. Non-fullscreen on API 29+
     * strips the six fullscreen flags from the input. Below API 19 it returns only
     * HIDE_NAVIGATION; on API 19 to 28 it returns a fixed four-flag set that ignores the input; on
     * API 29+ it adds six flags to the input.
     */
    public static int getHideNavigationViewMode(boolean isFullscreen, int systemUiVisibility) {
        Logger.d("in systemUiVisibility = " + systemUiVisibility);
        if (!isFullscreen) {
            // On API 28 or lower a non-fullscreen request returns 0, clearing every flag rather
            // than editing the input.
            if (Build.VERSION.SDK_INT <= 28) {
                return 0;
            }
            // 全画面表示用のフラグをすべて外す
            systemUiVisibility = systemUiVisibility & ~(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            Logger.d("out systemUiVisibility = " + systemUiVisibility);
            return systemUiVisibility;
        } else if (!isSupportedImmersiveMode()) {
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (Build.VERSION.SDK_INT <= 28) {
            return (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } else {
            // The input's other bits are kept and only these six flags are added.
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN;
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE;
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            Logger.d("out systemUiVisibility = " + systemUiVisibility);
            return systemUiVisibility;
        }
    }

    /**
     * Counterpart of getHideNavigationViewMode for showing navigation; the non-fullscreen branch
     * is identical.
     */
    public static int getShowNavigationViewMode(boolean isFullscreen, int systemUiVisibility) {
        Logger.d("in systemUiVisibility = " + systemUiVisibility);
        if (!isFullscreen) {
            if (Build.VERSION.SDK_INT <= 28) {
                return 0;
            }
            // 全画面表示用のフラグをすべて外す
            systemUiVisibility = systemUiVisibility & ~(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            Logger.d("out systemUiVisibility = " + systemUiVisibility);
            return systemUiVisibility;
        } else if (!isSupportedImmersiveMode()) {
            // Below API 19 fullscreen with navigation shown clears every flag.
            return 0;
        } else if (Build.VERSION.SDK_INT <= 28) {
            // On API 19 to 28 only the layout-fullscreen flag is returned, so content keeps its
            // fullscreen layout while the bars show.
            return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            // レイアウト用の全画面フラグは残したままナビゲーションを表示する
            systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
            systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            Logger.d("out systemUiVisibility = " + systemUiVisibility);
            return systemUiVisibility;
        }
    }

    /**
     * Immersive flags exist from API 19, so this is a plain SDK level check.
     */
    public static boolean isSupportedImmersiveMode() {
        boolean isSupport = false;
        if (Build.VERSION.SDK_INT >= 19) {
            isSupport = true;
        } else {
            Logger.i("not support ImmersiveMode");
        }
        return isSupport;
    }

    /**
     * Decides whether a landscape touch at (x, y) falls in a configured dead band at the top,
     * right, left or bottom edge; portrait always returns false. The band sizes come from general
     * settings in dp and are converted with DisplayHelper.toPx.
     */
    public static boolean isDisableArea(Activity activity, float x, float y) {
        if (!Param.isLandscape(activity)) {
            return false;
        }

        boolean isShowingFullbmlControl = false;

        // Only these two activity types expose the full BML control flag; any other activity is
        // treated as not showing it.
        if (activity instanceof ScreenActivity) {
            isShowingFullbmlControl = ((ScreenActivity) activity).isShowingFullbmlControl;

        } else if (activity instanceof PlayActivity) {
            isShowingFullbmlControl = ((PlayActivity) activity).isShowingFullbmlControl;

        }

        // The top band is checked first, so a touch there returns true even while the control is
        // showing.
        if (y < DisplayHelper.toPx(activity,
                AppGeneralSetting.getInstance().getDisableAreaTopHeight())) {
            // 画面上部の無効領域
            return true;
        }

        int controlWith = 0;

        if (isShowingFullbmlControl) {
            controlWith = (int) DisplayHelper.toPx(activity,
                    Param.getDRemoteDirectionWidth(activity));
        }

        // While the control is shown, the right band starts that much further left, past the
        // control's direction-key width.
        if (x > Param.getWindowWidth(activity) - controlWith
                - DisplayHelper.toPx(activity,
                AppGeneralSetting.getInstance().getDisableAreaRightWidth())) {
            // 画面右側の無効領域
            return true;
        }


        if (isShowingFullbmlControl) {
            // FullBMLControl表示中の場合はここで判定を終了する
            return false;
        }

        // Left and bottom bands apply only when the control is hidden.
        if (x < DisplayHelper.toPx(activity,
                AppGeneralSetting.getInstance().getDisableAreaLeftWidth())) {
            // 画面左側の無効領域
            return true;
        }

        // The bottom edge uses the real display height, so the band sits above the physical bottom
        // rather than the app window's.
        if (y > Param.getWindowRealHeight(activity)
                - DisplayHelper.toPx(activity,
                AppGeneralSetting.getInstance().getDisableAreaBottomHeight())) {

            return true;
        }

        return false;
    }

    /**
     * Uses the resource pixel size when dimenId is non-zero and found; otherwise, or if that size
     * is 0, uses value dp times density, truncated.
     */
    private static int dimenToPixel(Context context, int value, int dimenId) {
        if(context == null) {
            Logger.w("context is null.");
            return 0;
        }
        Resources res = context.getResources();
        if(res == null) {
            return 0;
        }
        int result_pixel = 0;
        if (dimenId != 0) {
            try {
                result_pixel = res.getDimensionPixelSize(dimenId);
            } catch (Resources.NotFoundException e) {
                Logger.w("invalid parameter. dimenId =" + dimenId);
            }
        }

        // A resource that resolves to 0 px is treated like a missing one and replaced by the dp
        // fallback.
        if (result_pixel == 0) {
            float densityVal = res.getDisplayMetrics().density;
            result_pixel = (int) (value * densityVal);
        }

        return result_pixel;
    }

    /**
     * Square portrait controller whose side is the controller_size resource or 210 dp, capped at
     * CustomUtility's screen height so it never exceeds it.
     */
    public static Point getPortScreenControllerSize(Context context) {
        Point result = new Point(0, 0);
        result.y = dimenToPixel(context, 210, R.dimen.controller_size);
        result.x = result.y;

        int screenHeight = CustomUtility.getScreenHeight(context);
        if (result.y > screenHeight) {
            result.y = screenHeight;
            result.x = screenHeight;
        }

        return result;
    }

    /**
     * Both sides come from resources with no dp fallback; if width resolves but the size lookup
     * throws, width stays set and height stays 0.
     */
    public static Point getLandScreenControllerSize(Context context) {
        Point result = new Point(0, 0);
        if (context == null) {
            Logger.w("context is null.");
            return result;
        }
        Resources res = context.getResources();
        if (res == null) {
            return result;
        }

        try {
            result.x = res.getDimensionPixelSize(R.dimen.controller_width_land);
            result.y = res.getDimensionPixelSize(R.dimen.controller_size);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses getSize rather than getRealSize, so system decorations are excluded; returns the
     * shorter side, which is the landscape height.
     */
    public static int getLandscapeViewBottom(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }
        if (!(context instanceof Activity)) {
            Logger.w("context is not Activity");
            return 0;
        }
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        if (point.y < point.x){
            return point.y;

        } else {
            return point.x;

        }
    }

    /**
     * Cache for the landscape right shift: -1 means not computed yet. Nothing in this class resets
     * it, so the first computed value persists.
     */
    static int shiftingSize = -1;
    static int shiftingSizeBeforeAdjust = -1;

    /**
     * Computes the shift once and caches it. shiftingSize is set to 0 before the calculation, so a
     * display with no extra width caches 0.
     */
    public static int getShiftingRightInLandscapeScreen(Context context) {
        if (context == null) {
            Logger.w("context is null.");
            return 0;
        }

        if (shiftingSize > -1){
            return shiftingSize;
        }

        shiftingSize = 0;

        int screenWidth = Param.getScreenWidth(context);
        Point pt = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(pt);
        Logger.d("displaySize (x, y, screenWidth ) = ( "
                + pt.x + ", " + pt.y + ", " + screenWidth + " )");
        // Shifts only when the real width exceeds the 16:9 video width. The excess is measured in
        // units of real height/9, halved with truncation, then converted back to pixels. E.g.
        // 2340x1080 with screen width 1920: unit 120, 420/120 = 3, 3/2 = 1, so 120 px before
        // subtracting the settings adjustment.
        if (pt.x > screenWidth) {
            int hSize = pt.y / 9;
            int realSize = (pt.x - screenWidth) / hSize;
            realSize = realSize / 2;
            realSize = hSize * realSize;
            // If the settings adjustment exceeds realSize, the result is negative, fails the > -1
            // cache test, and is recomputed on the next call.
            shiftingSize = realSize - AppGeneralSetting.getInstance().getShiftingRightInLandscapeScreen();
            shiftingSizeBeforeAdjust = realSize;
            Logger.d("displaySize.x is large.");
        } else if (pt.y > screenWidth) {
            Logger.w("displaySize.y is large.");
        }
        Logger.i("set shiftingSize = " + shiftingSize);
        return shiftingSize;
    }

    /**
     * Returns the cached shift without recomputing, or 0 if the Context overload has not stored
     * one yet.
     */
    public static int getShiftingRightInLandscapeScreen() {
        Logger.d("use shiftingSize = " + shiftingSize);
        if (shiftingSize > -1){
            return shiftingSize;
        } else {
            Logger.w("shiftingSize is not stored.");
            return 0;
        }
    }

    /**
     * The guard tests shiftingSize, so when the cached shift is 0 because no extra width was
     * found, this returns shiftingSizeBeforeAdjust's initial -1.
     */
    public static int getShiftingSizeInLandscapeScreenBeforeAdjust() {
        Logger.d("use shiftingSizeBeforeAdjust = " + shiftingSizeBeforeAdjust);
        if (shiftingSize > -1){
            return shiftingSizeBeforeAdjust;
        } else {
            Logger.w("shiftingSizeBeforeAdjust is not stored.");
            return 0;
        }
    }

}
