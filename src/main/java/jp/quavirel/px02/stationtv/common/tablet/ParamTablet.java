package jp.quavirel.px02.stationtv.common.tablet;

import android.content.Context;
import android.content.res.Resources;

import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * Geometry of the landscape-only tablet layout: outside fullscreen the video takes the left
 * SCREEN_RATIO share of the screen width at 16:9, below the status bar, and the split panel the rest.
 */
public class ParamTablet {

    /** 通常表示時に映像が占める画面幅の割合 */
    private static final float SCREEN_RATIO = 0.6f;

    /** ステータスバーの高さ(-1: 未取得) */
    private static int statesBarHeight = -1;

    public static float getScreenRatio() {
        return SCREEN_RATIO;
    }

    /**
     * Read once from the system dimen status_bar_height and then cached; 0 when it is absent.
     */
    public static int getStatesBarHeight() {
        if (statesBarHeight < 0) {
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            statesBarHeight = (id > 0) ? res.getDimensionPixelSize(id) : 0;
            Logger.d("statesBarHeight = " + statesBarHeight);
        }
        return statesBarHeight;
    }

    public static int getNormalScreenWidth(Context context) {
        return (int) (SCREEN_RATIO * Param.getScreenWidth(context));
    }

    public static int getNormalScreenHeight(Context context) {
        return getNormalScreenWidth(context) * 9 / 16;
    }

    /**
     * Same share of the height as Param.getJimakuHeight in landscape.
     */
    public static int getNormalJimakuHeight(Context context) {
        return getNormalScreenHeight(context) * 9 / 32;
    }
}
