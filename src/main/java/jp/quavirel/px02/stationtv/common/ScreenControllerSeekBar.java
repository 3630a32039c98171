package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * 操作可否制御付きシークバー Widget
 */
public class ScreenControllerSeekBar extends SeekBar {
    /** 操作可否状態 */
    private boolean mIsManipulatable_ = true;
    /**
     * Constractor
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle 属性
     */
    public ScreenControllerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constractor
     * @param context コンテキスト
     * @param attrs 属性
     */
    public ScreenControllerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constractor
     * @param context コンテキスト
     */
    public ScreenControllerSeekBar(Context context) {
        super(context);
    }

    /**
     * 操作可否状態取得
     * @return isEnabled 有効ならtrue, 無効ならfalse
     */
    @Override
    public boolean isEnabled() {
        /* 特定の操作要求状態の可否 */
        if(mIsManipulatable_ == true) {
            // Enabled only when the flag is set and State.canSetState(66) holds at query time, so
            // the result can change without a call here.
            return State.canSetState(State.SEEK);
        }

        return false;
    }

    /**
     * 操作可否状態設定(定常用)
     * @param isEnabled 有効ならtrue, 無効ならfalse
     */
    public void setIsManipulatable(boolean isEnabled) {
        Logger.d(new Throwable(), 3, 6, "call: isEnabled=" + isEnabled);
        // Setting true does not by itself enable the bar. isEnabled also checks State.
        mIsManipulatable_ = isEnabled;
    }

}
