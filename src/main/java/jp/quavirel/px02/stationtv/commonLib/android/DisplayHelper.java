package jp.quavirel.px02.stationtv.commonLib.android;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * 画面表示のヘルパー
 */
public final class DisplayHelper {
    /**
     * dp を px に変換（丸めない）
     * @param ctx コンテキスト
     * @param dp dp 値
     * @return px 値
     */
    public static final float toPx(final Context ctx, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * px を dp に変換（端数を残す）
     * @param ctx コンテキスト
     * @param px px 値
     * @return dp 値
     */
    public static final float toDp(final Context ctx, final float px) {
        return px / ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * アプリの表示領域のメトリクス（システムバーを除く）
     * @param ctx コンテキスト
     * @return メトリクス
     */
    @SuppressWarnings("deprecation")
    public static final DisplayMetrics getMetrics(final Context ctx) {
        final DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(ctx).getMetrics(metrics);
        return metrics;
    }

    /**
     * ディスプレイの実サイズのメトリクス
     * @param ctx コンテキスト
     * @return メトリクス
     */
    @SuppressWarnings("deprecation")
    public static final DisplayMetrics getRealMetrics(final Context ctx) {
        final DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(ctx).getRealMetrics(metrics);
        return metrics;
    }

    /**
     * 横向きかどうか
     * @param ctx コンテキスト
     * @return 横向きの場合:true
     */
    public static final boolean isLandscape(final Context ctx) {
        return Configuration.ORIENTATION_LANDSCAPE == ctx.getResources().getConfiguration().orientation;
    }

    /**
     * タブレット（画面サイズが LARGE 以上）かどうか
     * @param ctx コンテキスト
     * @param screenLayout Configuration.screenLayout
     * @return タブレットの場合:true
     */
    public static final boolean isTablet(final Context ctx, final int screenLayout) {
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @SuppressWarnings("deprecation")
    private static Display getDisplay(final Context ctx) {
        return ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    // インスタンス生成禁止
    private DisplayHelper() {
    }
}
