/*
 * Computes where and how large the video, caption and BML surfaces are placed for the broadcast
 * and playback activities, through a singleton that holds no state of its own. Each public
 * position method chooses between an inner position and an outer one from getOuterX or getOuterY.
 * The inner position is derived from Param, the fullseg screen rectangle and the remote-control
 * panel sizes, plus a caller shift. The public params methods return FrameLayout.LayoutParams
 * built from the same geometry, so a position and a size taken with the same flags describe one
 * rectangle. The variants ending in FullsegBmlCtrl reserve a direction panel strip at the left and
 * a tenkey strip at the bottom in landscape, and fit a 16:9 area into what remains.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;

public class DirectVideoViewUtility {
    private static final DirectVideoViewUtility sInstance = new DirectVideoViewUtility();

    private DirectVideoViewUtility() {
    }

    public static final DirectVideoViewUtility getInstance() {
        return sInstance;
    }

    /**
     * The useOuterSurface flag alone decides the branch; shiftX is added only to the inner
     * position.
     */
    public float getOnesegScreenX(Activity activity, boolean useOuterSurface, float shiftX) {
        float x;
        if (useOuterSurface == false) {
            x = getInnerX(activity, true);
            x = x + shiftX;
        } else {
            x = getOuterX();
        }
        return x;
    }

    public float getFullsegScreenX(Activity activity, boolean showFullsegBmlControl, boolean useOuterSurface, float shiftX) {
        float x;
        if (useOuterSurface == false) {
            if (showFullsegBmlControl) {
                x = getInnerXwithFullsegBmlCtrl(activity, false);
            } else {
                x = getInnerX(activity, false);
            }
            x = x + shiftX;
        } else {
            x = getOuterX();
        }
        return x;
    }

    /**
     * mSegmentType 0 uses oneseg geometry and any other value uses fullseg geometry, with the
     * control-panel layout when showFullsegBmlControl is set.
     */
    public float getPlayX(Activity activity, boolean showFullsegBmlControl, boolean useOuterSurface, float shiftX) {
        float x;
        if (useOuterSurface == false) {
            if (PlayActivity.mSegmentType == 0) {
                x = getInnerX(activity, true);
            } else {
                if (showFullsegBmlControl) {
                    Logger.d("FullBmlControl is showing");
                    x = getInnerXwithFullsegBmlCtrl(activity, false);
                } else {
                    x = getInnerX(activity, false);
                }
            }
            x = x + shiftX;
        } else {
            x = getOuterX();
        }
        return x;
    }

    /**
     * Unlike the X methods, the inner/outer choice here follows State.getSegmentState rather than
     * a flag: ONESEG places the view inside, and any other state moves it to getOuterY.
     */
    public float getOnesegScreenY(Activity activity, float shiftY) {
        float y;
        if (State.getSegmentState() == State.ONESEG) {
            y = getInnerY(activity, true);
            y = y + shiftY;
        } else {
            y = getOuterY(activity);
        }
        return y;
    }

    public float getFullsegScreenY(Activity activity, boolean showFullsegBmlControl, float shiftY) {
        float y;
        if (State.getSegmentState() == State.FULLSEG) {
            if (showFullsegBmlControl) {
                y = getInnerYwithFullsegBmlCtrl(activity, false);
            } else {
                y = getInnerY(activity, false);
            }
            y = y + shiftY;
        } else {
            y = getOuterY(activity);
        }
        return y;
    }

    /**
     * Has no outer branch, so the result is always an inner position plus shiftY.
     */
    public float getPlayY(Activity activity, boolean showFullsegBmlControl, float shiftY) {
        float y;
        if (PlayActivity.mSegmentType == 0) {
            y = getInnerY(activity, true);
        } else {
            if (showFullsegBmlControl) {
                y = getInnerYwithFullsegBmlCtrl(activity, false);
            } else {
                y = getInnerY(activity, false);
            }
        }
        y = y + shiftY;
        return y;
    }

    /**
     * When fullseg BML is turned off in AppGeneralSetting, the outer X is returned before
     * useOuterSurface or the shift are considered.
     */
    public float getFullsegBMLX(Activity activity, boolean showFullsegBmlControl, boolean useOuterSurface, float shiftX) {
        float x;

        if (!AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            x = getOuterX();
            return x;
        }

        if (useOuterSurface == false) {
            if (showFullsegBmlControl) {
                x = getBMLInnerXwithFullsegBmlCtrl(activity);
            } else {
                x = getBMLInnerX(activity);
            }
            x = x + shiftX;
        } else {
            x = getOuterX();
        }
        return x;
    }

    /**
     * The inner position applies only to a ScreenActivity in FULLSEG state or a PlayActivity with
     * mSegmentType 1; every other activity or segment gets the outer Y.
     */
    public float getFullsegBMLY(Activity activity, boolean showFullsegBmlControl, float shiftY) {
        float y;
        if (activity instanceof ScreenActivity
                && State.getSegmentState() == State.FULLSEG) {
            if (showFullsegBmlControl) {
                y = getBMLInnerYwithFullsegBmlCtrl(activity);
            } else {
                y = getBMLInnerY(activity);
            }
            y = y + shiftY;
        } else if (activity instanceof PlayActivity
                && PlayActivity.mSegmentType == 1) {
            if (showFullsegBmlControl) {
                y = getBMLInnerYwithFullsegBmlCtrl(activity);
            } else {
                y = getBMLInnerY(activity);
            }
            y = y + shiftY;
        } else {
            y = getOuterY(activity);
        }
        return y;
    }

    /**
     * The same fixed X is used for every outer placement, whatever the activity.
     */
    private float getOuterX() {
        return 2200.0F;
    }

    /**
     * When the aspect is 0, the view is 3/4 of the area width (see getLayoutParams), so an offset
     * of width/8 centres it: with width 1920, x = 240 and the view spans 240 to 1680. Fullseg
     * takes the width from the fullseg rectangle and adds its left edge, while oneseg always uses
     * a rect offset of 0. Any other aspect leaves only the landscape shift and the rect edge.
     */
    private float getInnerX(Activity activity, boolean oneseg) {
        int x, rectX;
        rectX = 0;
        if (false == oneseg) {
            Rect fullsegScreenRect = Param.getFullsegScreenRect();
            if (fullsegScreenRect != null) {
                rectX = fullsegScreenRect.left;
            }
        }
        x = 0;
        if (Param.getAspect(oneseg) == 0) {
            x = Param.getScreenWidth(activity) / 8 * 1;
            if (false == oneseg) {
                Rect fullsegScreenRect = Param.getFullsegScreenRect();
                if (fullsegScreenRect != null) {
                    x = (fullsegScreenRect.right - fullsegScreenRect.left) / 8 * 1;
                }
            }
        }
        if (Param.isLandscape(activity)) {
            x += Param.getShiftingRightInLandscapeScreen(activity);
        }
        Logger.d("out x = " + x + " rectX = " + rectX);
        x += rectX;
        return x;
    }

    /**
     * In landscape the usable area is the real display minus the direction panel width and the
     * tenkey height, or the window height minus the tenkey height without immersive support. If
     * that area is wider than 16:9, the width is cut to height*16/9 and centred with gapW. For
     * example, real 2400x1080 with a 300 px panel and 200 px tenkey gives 2100x880 with a 16:9
     * height of 1181, so the width becomes 1564 and gapW is (2400-300-1564)/2 = 268. Portrait
     * falls back to getInnerX.
     */
    private float getInnerXwithFullsegBmlCtrl(Activity activity, boolean oneseg) {
        float x = 0;

        if (Param.isLandscape(activity)) {
            Point realSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);

            final float directionWidth =  DisplayHelper.toPx(activity, Param.getDRemoteDirectionWidth(activity));
            final float tenkeyHeight = DisplayHelper.toPx(activity, Param.getDRemoteTenkeyHeight(activity));

            int gapW = 0;
            int width = realSize.x - (int)directionWidth;
            int height = realSize.y - (int)tenkeyHeight;
            if (!Param.isSupportedImmersiveMode()) {
                height = Param.getWindowHeight(activity) - (int)tenkeyHeight;
            }
            int heightFromWidth = width * 9 / 16;
            Logger.d("tempHeight = " + height + " height = " + heightFromWidth);
            if (height < heightFromWidth) {
                // Height-limited: fit 16:9 into the available height and center horizontally
                width = height * 16 / 9;
                // gapW stays 0 when Param reports a real window width greater than 16/9 of its
                // real height.
                if (Param.getWindowRealWidth(activity) > Param.getWindowRealHeight(activity) * 16 / 9) {
                    gapW = 0;
                } else {
                    gapW = (realSize.x - (int)directionWidth - width) / 2;
                }
            }

            Rect fullsegScreenRect = null;
            float rectX = 0;
            if (false == oneseg) {
                fullsegScreenRect = Param.getFullsegScreenRect();
                if (fullsegScreenRect != null) {
                    rectX = fullsegScreenRect.left;
                }
            }

            x = 0;
            if (Param.getAspect(oneseg) == 0) {
                // The 4:3 offset is an eighth of the fitted width rather than the screen width,
                // unless a fullseg rectangle supplies the width.
                x = width / 8 * 1;
                if (false == oneseg) {
                    fullsegScreenRect = Param.getFullsegScreenRect();
                    if (fullsegScreenRect != null) {
                        x = (fullsegScreenRect.right - fullsegScreenRect.left) / 8 * 1;
                    }
                }
            }

            x += Param.getShiftingRightInLandscapeScreen(activity);
            x += rectX;
            // Adding directionWidth moves the picture right, past the direction panel at the left
            // edge.
            x += (int)directionWidth;
            x += gapW;
        } else {
            x = getInnerX(activity, false);
        }

        return x;
    }

    /**
     * BML spans the full screen width, so there is no aspect offset, only the landscape shift.
     */
    private float getBMLInnerX(Activity activity) {
        float x = 0;
        if (Param.isLandscape(activity)) {
            x = Param.getShiftingRightInLandscapeScreen(activity);
        } else {
            x = 0;
        }
        return x;
    }

    /**
     * Repeats the 16:9 fit of getInnerXwithFullsegBmlCtrl only to obtain gapW; the fitted width is
     * not used further, and X is the plain BML X plus the panel width plus the gap.
     */
    private float getBMLInnerXwithFullsegBmlCtrl(Activity activity) {
        float x = 0;
        if (Param.isLandscape(activity)) {
            Point realSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);

            final float directionWidth =  DisplayHelper.toPx(activity, Param.getDRemoteDirectionWidth(activity));
            final float tenkeyHeight = DisplayHelper.toPx(activity, Param.getDRemoteTenkeyHeight(activity));

            int width = realSize.x - (int)directionWidth;
            int height = realSize.y - (int)tenkeyHeight;
            if (!Param.isSupportedImmersiveMode()) {
                height = Param.getWindowHeight(activity) - (int)tenkeyHeight;
            }
            int gapW = 0;
            if (height < (width * 9 / 16)) {
                // Height-limited: fit 16:9 into the available height and center horizontally
                width = height * 16 / 9;
                if (Param.getWindowRealWidth(activity) > Param.getWindowRealHeight(activity) * 16 / 9) {
                    gapW = 0;
                } else {
                    gapW = (realSize.x - (int)directionWidth - width) / 2;
                }
            }

            x = getBMLInnerX(activity);
            x += ((int)directionWidth + gapW);
        } else {
            x = getBMLInnerX(activity);
        }
        return x;
    }

    /**
     * Fullseg adds the rectangle's top edge. In landscape, upperGuard is half the difference
     * between the real display height and Param's screen height, which centres the view
     * vertically: 1080 real and 1000 screen gives 40. Portrait places the top at 0 plus rectY.
     */
    private float getInnerY(Activity activity, boolean oneseg) {
        float y, rectY;
        rectY = 0.f;
        if (false == oneseg) {
            Rect fullsegScreenRect = Param.getFullsegScreenRect();
            if (fullsegScreenRect != null) {
                rectY = fullsegScreenRect.top;
            }
        }
        y = 0.f;
        if (Param.isLandscape(activity)) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            // Both operands are int, so the halving truncates before the value becomes a float.
            float upperGuard = (point.y - Param.getScreenHeight(activity)) / 2;
            y += upperGuard;
        }
        y += rectY;
        return y;
    }

    /**
     * The starting height is the real display height when gesture mode and immersive support are
     * both on, and the window height otherwise. After the tenkey strip is removed, the video
     * height (16:9 of the available width, capped at the available height) is centred in the rest.
     * For example, with gesture mode on, real 1920x1200 with a 300 px panel and 200 px tenkey
     * gives width 1620 and a 16:9 height of 911 under 1000 available, so y = (1000-911)/2 = 44.
     */
    private float getInnerYwithFullsegBmlCtrl(Activity activity, boolean oneseg) {
        float y, rectY;
        rectY = 0.f;
        if (false == oneseg) {
            Rect fullsegScreenRect = Param.getFullsegScreenRect();
            if (fullsegScreenRect != null) {
                rectY = fullsegScreenRect.top;
            }
        }
        y = 0.f;
        if (Param.isLandscape(activity)) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);

            if (AppGeneralSetting.getInstance().getEnableGestureMode() && Param.isSupportedImmersiveMode()) {
                y = point.y;
            } else {
                y = Param.getWindowHeight(activity);
            }
            final float tenkeyHeight = DisplayHelper.toPx(activity, Param.getDRemoteTenkeyHeight(activity));
            final float directionWidth =  DisplayHelper.toPx(activity, Param.getDRemoteDirectionWidth(activity));

            int width = point.x - (int)directionWidth;
            int height = point.y - (int)tenkeyHeight;
            if (!Param.isSupportedImmersiveMode()) {
                height = Param.getWindowHeight(activity) - (int)tenkeyHeight;
            }
            int heightFromWidth = width * 9 / 16;

            if (height < heightFromWidth) {
                heightFromWidth = height;
            }

            y -= (int)tenkeyHeight;
            // Center the video vertically in the space above the tenkey
            y = (int)(y - heightFromWidth) / 2;
        }
        y += rectY;
        return y;
    }

    /**
     * Uses the same top guard as getInnerY, without any rectangle offset.
     */
    private float getBMLInnerY(Activity activity) {
        float y;
        y = 0.f;

        if (Param.isLandscape(activity)) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            float upperGuard = (point.y - Param.getScreenHeight(activity)) / 2;
            y += upperGuard;
        } else {
            y = 0;
        }
        return y;
    }

    /**
     * Uses the same centring above the tenkey as getInnerYwithFullsegBmlCtrl, but never adds the
     * rectangle top; portrait returns 0.
     */
    private float getBMLInnerYwithFullsegBmlCtrl(Activity activity) {
        float y;
        y = 0.f;
        if (Param.isLandscape(activity)) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            if (AppGeneralSetting.getInstance().getEnableGestureMode() && Param.isSupportedImmersiveMode()) {
                y = point.y;
            } else {
                y = Param.getWindowHeight(activity);
            }
            final float tenkeyHeight = DisplayHelper.toPx(activity, Param.getDRemoteTenkeyHeight(activity));
            final float directionWidth =  DisplayHelper.toPx(activity, Param.getDRemoteDirectionWidth(activity));
            int width = point.x - (int)directionWidth;
            int height = point.y - (int)tenkeyHeight;
            if (!Param.isSupportedImmersiveMode()) {
                height = Param.getWindowHeight(activity) - (int)tenkeyHeight;
            }
            int heightFromWidth = width * 9 / 16;
            heightFromWidth = (height < heightFromWidth) ? height : heightFromWidth;
            y -= (int)tenkeyHeight;
            // Center the BML vertically in the space above the tenkey
            y = (int)(y - heightFromWidth) / 2;
        }
        return y;
    }

    /**
     * Twice the screen height in landscape or twice the window height in portrait, which lies
     * beyond the visible height in either orientation.
     */
    private float getOuterY(Activity activity) {
        float y;
        if (Param.isLandscape(activity)) {
            y = Param.getScreenHeight(activity) * 2.f;
        } else {
            y = Param.getWindowHeight(activity) * 2.f;
        }
        return y;
    }

    /**
     * Oneseg always starts from the full screen size, with only aspect and scale applied.
     */
    public ViewGroup.LayoutParams getOnesegScreenParams(Activity activity, float scaleFactor) {
        ViewGroup.LayoutParams params = getLayoutParams(activity, true, scaleFactor);
        // Applies only to non-OEM builds in portrait: an odd height such as 811 becomes 812.
        if (!AppUtility.isOEMProduct() && !Param.isLandscape(activity) && params.height % 2 != 0) {
            // Round the height up to an even number of pixels
            params.height += 1;
        }
        return params;
    }

    public ViewGroup.LayoutParams getFullsegScreenParams(Activity activity, boolean showFullsegBmlControl, float scaleFactor) {
        ViewGroup.LayoutParams params;
        if (showFullsegBmlControl) {
            params = getLayoutParamswithFullsegBmlCtrl(activity, false, scaleFactor);
        } else {
            params = getLayoutParams(activity, false, scaleFactor);
        }
        return params;
    }

    public ViewGroup.LayoutParams getPlayParams(Activity activity, boolean showFullsegBmlControl, float scaleFactor) {
        ViewGroup.LayoutParams params;
        if (PlayActivity.mSegmentType == 0) {
            params = getLayoutParams(activity, true, scaleFactor);
        } else {
            if (showFullsegBmlControl) {
                params = getLayoutParamswithFullsegBmlCtrl(activity, false, scaleFactor);
            } else {
                params = getLayoutParams(activity, false, scaleFactor);
            }
        }
        return params;
    }

    /**
     * The control-panel size is used only when the control is shown and the activity is landscape;
     * otherwise the full-screen BML size is used.
     */
    public ViewGroup.LayoutParams getFullsegBMLParams(Activity activity, boolean showFullsegBmlControl, float scaleFactor) {
        ViewGroup.LayoutParams params;
        if (showFullsegBmlControl == true && Param.isLandscape(activity)) {
            params = getBMLLayoutParamswithFullsegBmlCtrl(activity, scaleFactor);
        } else {
            params = getBMLLayoutParams(activity, scaleFactor);
        }
        return params;
    }

    /**
     * Starts from Param's screen size. Portrait forces scale 1, and for fullseg a known rectangle
     * also forces scale 1 when fullseg BML is enabled. Positive rectangle dimensions replace the
     * screen size, while a zero or negative one keeps it. Aspect 0 narrows the width to 3/4 (1920
     * becomes 1440), and the width then passes through CustomUtility.getScreenWidth; the height is
     * not passed through it.
     */
    private ViewGroup.LayoutParams getLayoutParams(Activity activity, boolean oneseg, float scaleFactor) {
        int w = Param.getScreenWidth(activity);
        int h = Param.getScreenHeight(activity);
        if (Param.isLandscape(activity) == false) {
            scaleFactor = 1.f;
        }
        if (false == oneseg) {
            Rect fullsegScreenRect = Param.getFullsegScreenRect();
            if (AppGeneralSetting.getInstance().getEnableFullsegBml() && fullsegScreenRect != null) {
                scaleFactor = 1.f;
            }
            if (fullsegScreenRect != null) {
                int rectW = fullsegScreenRect.right - fullsegScreenRect.left;
                int rectH = fullsegScreenRect.bottom - fullsegScreenRect.top;
                if (rectW > 0) {
                    w = rectW;
                }
                if (rectH > 0) {
                    h = rectH;
                }
            }
        }

        if (Param.getAspect(oneseg) == 0) {
            w = w * 3 / 4;
        }
        // The compound assignment multiplies as float and truncates back to int: 1440 * 0.9 gives
        // 1296.
        w *= scaleFactor;
        h *= scaleFactor;
        w = CustomUtility.getScreenWidth(activity, w);
        Logger.d("getLayoutParams (w, h) = (" + w + ", " + h + ")");
        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(w, h);
        return param;
    }

    /**
     * Differs from getLayoutParams when fullseg has no rectangle in landscape. The size then
     * becomes the 16:9 fit of the area left by the direction panel and the tenkey strip: the width
     * shrinks when height-limited, and otherwise the height is set to width*9/16. Portrait without
     * a rectangle keeps the screen size, and the width is never passed through
     * CustomUtility.getScreenWidth.
     */
    private ViewGroup.LayoutParams getLayoutParamswithFullsegBmlCtrl(Activity activity, boolean oneseg, float scaleFactor) {
        int w = Param.getScreenWidth(activity);
        int h = Param.getScreenHeight(activity);
        if (Param.isLandscape(activity) == false) {
            scaleFactor = 1.f;
        }
        if (false == oneseg) {
            Rect fullsegScreenRect = Param.getFullsegScreenRect();
            if (AppGeneralSetting.getInstance().getEnableFullsegBml() && fullsegScreenRect != null) {
                scaleFactor = 1.f;
            }
            if (fullsegScreenRect != null) {
                int rectW = fullsegScreenRect.right - fullsegScreenRect.left;
                int rectH = fullsegScreenRect.bottom - fullsegScreenRect.top;
                if (rectW > 0) {
                    w = rectW;
                }
                if (rectH > 0) {
                    h = rectH;
                }
            } else {
                if (Param.isLandscape(activity)) {
                    Point realSize = new Point();
                    activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);

                    final float directionWidth =  DisplayHelper.toPx(activity, Param.getDRemoteDirectionWidth(activity));
                    final float tenkeyHeight = DisplayHelper.toPx(activity, Param.getDRemoteTenkeyHeight(activity));

                    w = realSize.x - (int)directionWidth;
                    h = realSize.y - (int)tenkeyHeight;
                    if (!Param.isSupportedImmersiveMode()) {
                        h = Param.getWindowHeight(activity) - (int)tenkeyHeight;
                    }

                    int heightFromWidth = w * 9 / 16;
                    if (h < heightFromWidth) {
                        w = h * 16 / 9;
                    } else {
                        h = heightFromWidth;
                    }
                }
            }
        }

        if (Param.getAspect(oneseg) == 0) {
            w = w * 3 / 4;
        }

        w *= scaleFactor;
        h *= scaleFactor;
        Logger.d("getLayoutParams_FBmlCtrl (w, h) = (" + w + ", " + h + ")");
        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(w, h);
        return param;
    }

    /**
     * Uses the full screen size, scaled only in landscape, with the width passed through
     * CustomUtility.getScreenWidth; no aspect or rectangle adjustment is made.
     */
    public ViewGroup.LayoutParams getBMLLayoutParams(Activity activity, float scaleFactor) {
        int w = Param.getScreenWidth(activity);
        int h = Param.getScreenHeight(activity);
        if (Param.isLandscape(activity) == false) {
            scaleFactor = 1.f;
        }
        h *= scaleFactor;
        w *= scaleFactor;
        w = CustomUtility.getScreenWidth(activity, w);
        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(w, h);
        return param;
    }

    /**
     * Sizes BML with the same 16:9 fit as the video when the control panel is shown: 2100x880
     * available gives 1564x880, while 1620x1000 gives 1620x911.
     */
    private ViewGroup.LayoutParams getBMLLayoutParamswithFullsegBmlCtrl(Activity activity, float scaleFactor) {
        Point realSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);

        final float directionWidth =  DisplayHelper.toPx(activity, Param.getDRemoteDirectionWidth(activity));
        final float tenkeyHeight = DisplayHelper.toPx(activity, Param.getDRemoteTenkeyHeight(activity));
        int maxWidth = realSize.x - (int)directionWidth;
        int maxHeight = realSize.y - (int)tenkeyHeight;
        if (!Param.isSupportedImmersiveMode()) {
            maxHeight = Param.getWindowHeight(activity) - (int)tenkeyHeight;
        }
        int heightFromWidth = maxWidth * 9 / 16;
        if (maxHeight < heightFromWidth) {
            maxWidth = maxHeight * 16 / 9;
        } else {
            maxHeight = heightFromWidth;
        }

        if (Param.isLandscape(activity) == false) {
            scaleFactor = 1.f;
        }

        maxHeight *= scaleFactor;
        maxWidth *= scaleFactor;

        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(maxWidth, maxHeight);
        return param;
    }
}
