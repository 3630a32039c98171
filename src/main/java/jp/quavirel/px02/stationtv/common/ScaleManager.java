/*
 * Keeps one process-wide zoom state for the video screen: a scale between 1 and MAX_SCALE, an
 * origin offset, and a pending scroll offset that getX and getY add to the origin. Pinch input
 * goes through updateScale, double taps through setScaleDouble, and drags through scroll followed
 * by finishScroll, which folds the scroll offset into the origin. updateScale, setScaleDouble and
 * scroll clamp the origin to the range from (1 - scale) * size up to 0. The size is the full
 * screen, or the screen minus the remote controller GUI strip while that GUI is shown. resetScale
 * returns every field to its starting value.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;

import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;

/**
 * スケールを管理するクラス
 *
 */
public class ScaleManager {
    /** 拡大率の最大値 */
    public static final int MAX_SCALE = 2;

    /** 本クラスのシングルトンインスタンス */
    private static final ScaleManager sInstance = new ScaleManager();
    /** 拡大率 */
    private float scale_;
    /** 現在の位置 X */
    private float originX_;
    /** 現在の位置 Y */
    private float originY_;
    /** スクロール位置 X */
    private float scrollX_;
    /** スクロール位置 Y */
    private float scrollY_;
    /** 拡大縮小をスクロール中かどうか */
    private boolean mIsScrolling;

    /** コンストラクタ */
    private ScaleManager() {
        scale_ = 1;
        originX_ = 0;
        originY_ = 0;
        scrollX_ = 0;
        scrollY_ = 0;
        mIsScrolling = false;
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static final ScaleManager getInstance() {
        return sInstance;
    }

    /**
     * スケールと位置を更新
     * @param context コンテキスト
     * @param scaleFactor 差分のスケール(コンフィギュレーション値)
     * @param focusX フォーカス位置X
     * @param focusY フォーカス位置Y
     * @param isRemoteShown リモートコントローラGUI画面が表示されているか
     */
    public void updateScale(Context context, float scaleFactor, float focusX, float focusY, boolean isRemoteShown) {
        Logger.d("in");

        /* 前回のスケールを考慮し、今回のスケールを指定 */
        float prevScale = scale_;
        // scaleFactor is relative and multiplies the current scale, so two pinch steps of 1.5 give
        // 2.25 before the clamp cuts it to MAX_SCALE.
        scale_ *= scaleFactor;

        /* 上限・下限チェック */
        if(scale_ < 1.0f) {
            scale_ = 1.0f;
        } else if(scale_ > MAX_SCALE) {
            scale_ = MAX_SCALE;
        }

        /* 比を元に新しいオリジンを求める */
        float tmpY = (focusY - originY_) / prevScale;
        originY_ = focusY - tmpY * scale_ ;
        float tmpX = (focusX - originX_) / prevScale;
        originX_ = focusX - tmpX * scale_;

        // Clamping runs after both origins are computed, so the zoomed picture keeps filling the
        // viewport.
        fixScale(context, isRemoteShown);
    }

    /**
     * 位置の補正
     * @param context コンテキスト
     * @param isRemoteShown リモートコントローラ GUI 画面が表示されているかどうか
     */
    public void fixPosition(Context context, boolean isRemoteShown) {
        /* if not between min.scale(1) and max.scale, do nothing */
        if(getScaleFactor() <= 1) {
            return;
        }

        // Correction runs only while the remote controller GUI is shown, where the smaller
        // viewport tightens the lower bound.
        if(isRemoteShown == true) {
            fixScale(context, isRemoteShown);
        }
    }

    /**
     * 位置の補正
     * @param context コンテキスト
     * @param isRemoteShown リモートコントローラ GUI 画面が表示されているかどうか
     */
    private void fixScale(Context context, boolean isRemoteShown) {
        int width;
        int height;

        // The viewport is the full screen, or the screen minus the direction pad width and the
        // ten-key height, converted to pixels, while the remote controller GUI is shown.
        if(isRemoteShown == false) {
            width = Param.getScreenWidth(context);
            height = Param.getScreenHeight(context);
        } else {
            width = Param.getScreenWidth(context)
                    - (int)DisplayHelper.toPx(context, Param.getDRemoteDirectionWidth(context));
            height = Param.getScreenHeight(context)
                    - (int)DisplayHelper.toPx(context, Param.getDRemoteTenkeyHeight(context));
        }

        /* X軸のオリジンの補正 */
        if(originX_ > 0) {
            originX_ = 0;
        } else if(originX_ < (-scale_ + 1) * width) {
            originX_ = (-scale_ + 1) * width;
        }

        /* Y軸のオリジンの補正 */
        if(originY_ > 0) {
            originY_ = 0;
        } else if(originY_ < (-scale_ + 1) * height) {
            originY_ = (-scale_ + 1) * height;
        }
    }

    /**
     * ダブルタップ時の拡大縮小
     * @param context コンテキスト
     * @param originX 現在のX位置原点
     * @param originY 現在のY位置原点
     * @param isRemoteShown リモートコントローラ GUI 画面が表示されているかどうか
     */
    public void setScaleDouble(Context context, float originX, float originY, boolean isRemoteShown) {
        Logger.d("in");
        int width;
        int height;

        if(isRemoteShown == false) {
            width = Param.getScreenWidth(context);
            height = Param.getScreenHeight(context);
        } else {
            width = Param.getScreenWidth(context) - (int)DisplayHelper.toPx(context, Param.getDRemoteDirectionWidth(context));
            height = Param.getScreenHeight(context) - (int)DisplayHelper.toPx(context, Param.getDRemoteTenkeyHeight(context));
        }

        // A double tap always sets scale 2, whatever the current scale is.
        scale_ = 2;

        /* Y軸のオリジン指定 */
        originY_ = -2 * originY + (height / 2.0f);
        originX_ = -2 * originX + (width / 2.0f);

        fixScale(context, isRemoteShown);
    }

    /**
     * 拡大縮小のリセット
     */
    public void resetScale() {
        Logger.d("in");

        mIsScrolling = false;
        scale_ = 1;
        originX_ = 0;
        originY_ = 0;
        scrollX_ = 0;
        scrollY_ = 0;
    }

    /**
     * スクロール処理の実装
     * @param context
     * @param distanceX スクロールX位置
     * @param distanceY スクロールY位置
     * @param isRemoteShown リモートコントローラ GUI 画面が表示されているかどうか
     */
    public void scroll(Context context, float distanceX, float distanceY, boolean isRemoteShown) {
        Logger.d("in");

        // The flag stays set until finishScroll or resetScale clears it; isScrolling exposes it.
        mIsScrolling = true;

        /* スクロール位置を加味したオリジンの計算 */
        scrollX_ = distanceX;
        scrollY_ = distanceY;
        fixScroll(context, distanceX, distanceY, isRemoteShown);
    }

    /**
     * スクロールを終了し、位置を確定
     * @param isRemoteShown リモートコントローラ GUI 画面が表示されているかどうか
     */
    public void finishScroll(boolean isRemoteShown) {
        /* リモートコントローラ GUI 画面表示中は確定しない */
        if(isRemoteShown == true) {
            return;
        }

        // Folds the pending offset into the origin, so getX and getY return the same values before
        // and after.
        originX_ += scrollX_;
        originY_ += scrollY_;
        scrollX_ = 0;
        scrollY_ = 0;
        mIsScrolling = false;

        Logger.d("out");
    }

    /**
     * スケールと位置を合わせるためのスクロール処理
     * @param context
     * @param scrollX スクロールX位置
     * @param scrollY スクロールY位置
     * @param isRemoteShown リモートコントローラ GUI 画面が表示されているかどうか
     */
    private void fixScroll(Context context, float scrollX, float scrollY, boolean isRemoteShown) {
        int width;
        int height;

        if(isRemoteShown == false) {
            width = Param.getScreenWidth(context);
            height = Param.getScreenHeight(context);
        } else {
            width = Param.getScreenWidth(context) - (int)DisplayHelper.toPx(context, Param.getDRemoteDirectionWidth(context));
            height = Param.getScreenHeight(context) - (int)DisplayHelper.toPx(context, Param.getDRemoteTenkeyHeight(context));
        }

        /* X軸方向のオリジンの補正 */
        if(originX_ + scrollX > 0) {
            scrollX_ = 0;
            originX_ = 0;
        } else if(originX_ + width * scale_ + scrollX < width) {
            scrollX_ = 0;
            originX_ = -(width * (scale_ - 1));
        }

        /* Y軸方向のオリジンの補正 */
        if(originY_ + scrollY > 0) {
            scrollY_ = 0;
            originY_ = 0;
        } else if(originY_ + height * scale_ + scrollY < height) {
            scrollY_ = 0;
            originY_ = -(height * (scale_ - 1));
        }
    }

    /**
     * 現在のスケールを取得
     * @return 現在のスケールの値
     */
    public float getScaleFactor() {
        /* スケール機能をoffの時は常に1を返す */
        if(AppGeneralSetting.getInstance().getEnableScale() == false) {
            return 1;
        }

        return scale_;
    }

    /**
     * 横方向の位置を取得
     * @return 横方向の位置
     */
    public float getX() {
        // Includes the pending scroll offset, so the position follows the drag before finishScroll
        // commits it.
        return originX_ + scrollX_;
    }

    /**
     * 縦方向の位置を取得
     * @return 縦方向の位置
     */
    public float getY() {
        return originY_ + scrollY_;
    }

    /**
     * スクロール中かどうかの取得
     * @return スクロール中かどうかを返す
     */
    public boolean isScrolling() {
        return mIsScrolling;
    }
}
