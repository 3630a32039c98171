/*
 * A WebView that infers the soft keyboard from its own height changes in portrait. It publishes
 * WebViewSizeChangeEvent with 1 when the keyboard opens for this view and 0 when it closes again.
 * mKeyboadShown tracks the keyboard. mShowFullMode records that this view asked for full mode, and
 * only then is a 0 published on hide. mIsFullMode is set from outside through setFullMode. In
 * landscape, size changes reset both flags and publish nothing.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.SlidWebView;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.WebViewSizeChangeEvent;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTSplitWebView extends SlidWebView {
    /**
     * The minimum height change, in pixels, that counts as a keyboard opening or closing.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 100;
    private boolean mKeyboadShown = false;
    private boolean mShowFullMode = false;
    /**
     * Computed lazily on the first portrait size change. 0 means not yet known, and hide events
     * are ignored until it is known.
     */
    private int mFullModeHeight = 0;
    private boolean mIsFullMode = false;

    public LTSplitWebView(Context context) {
        super(context);
    }

    public LTSplitWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTSplitWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clearing mShowFullMode here means the following hide publishes no event.
     */
    public void closeInput() {
        mKeyboadShown = false;
        mShowFullMode = false;
        closeKeyboard();
    }

    private void closeKeyboard() {
        if (mActivity == null) {
            Logger.w("mActivity is null.");
            return;
        }
        InputMethodManager manager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(LTSplitWebView.this.getWindowToken(), 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Param.isLandscape(mActivity)) {
            mKeyboadShown = false;
            mShowFullMode = false;
            return;
        }
        if (mFullModeHeight == 0) {
            mFullModeHeight = getFullModeHeight();
        }
        // A shrink of more than 100 px counts as the keyboard showing, and a growth of more than
        // 100 px as it hiding. For example, oldh 1200 and h 700 give dh 500, which counts as
        // shown. The first layout, oldh 0 and h 1000, gives -1000 and goes to onKeyboardHidden,
        // where the full-mode height check filters it.
        int dh = oldh - h;
        if (dh > MIN_KEYBOARD_HEIGHT) {
            onKeyboardShown(h);
        } else if (dh < -MIN_KEYBOARD_HEIGHT) {
            onKeyboardHidden(h);
        }
    }

    private void onKeyboardShown(int height) {
        if (Param.isLandscape(mActivity)) {
            return;
        }
        // Repeated shrinks while the keyboard is already counted as shown are ignored.
        if (mKeyboadShown) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        if (!mActivity.hasWindowFocus()) {
            return;
        }
        Rect rect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Point displaySize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        // Confirms the visible frame really ends at least 100 px above the display bottom. For
        // example, with display height 1920 and rect.bottom 1900, 1900 >= 1820, so the event is
        // ignored.
        if (rect.bottom >= displaySize.y - MIN_KEYBOARD_HEIGHT) {
            return;
        }
        // Only focus on the web view counts, or on the edit field when CustomUtility reports
        // surface re-creation; with no focused view, the check passes.
        View focusedView = mActivity.getCurrentFocus();
        if (focusedView != null) {
            int id = focusedView.getId();
            if (!CustomUtility.isReCreateSurfaceView()) {
                if (id != R.id.webview) {
                    return;
                }
            } else {
                if (id != R.id.webview && id != R.id.edit) {
                    return;
                }
            }
        }
        mKeyboadShown = true;
        // Already in full mode: the keyboard is recorded but no event is sent, and mShowFullMode
        // stays false.
        if (mIsFullMode) {
            return;
        }
        mShowFullMode = true;
        EventAggregator.getEvent(new WebViewSizeChangeEvent[0]).publish(Integer.valueOf(1));
    }

    private void onKeyboardHidden(int height) {
        // A 4 dp margin in pixels.
        int adjustValue = (int)DisplayHelper.toPx(mActivity, 4); // height は厳密に一致しないから多少のマージンを設ける
        if (Param.isLandscape(mActivity)) {
            return;
        }
        if (mFullModeHeight == 0) {
            return;
        }
        // The height must return to within the margin of the full-mode height. For example, 1500
        // with an 8 px margin needs at least 1492.
        if (height < mFullModeHeight - adjustValue) {
            return;
        }
        mKeyboadShown = false;
        if (!mShowFullMode) {
            return;
        }
        mShowFullMode = false;
        EventAggregator.getEvent(new WebViewSizeChangeEvent[0]).publish(Integer.valueOf(0));
    }

    public void setFullMode(boolean isFullMode) {
        mIsFullMode = isFullMode;
    }

    public boolean isKeyboradShowing() {
        return mKeyboadShown;
    }

    /**
     * Sets mShowFullMode so the coming hide publishes 0, then closes the keyboard. It returns
     * false and does nothing unless the keyboard is shown in full mode.
     */
    public boolean changeHalfModeAndCloseKeybord() {
        if (mKeyboadShown && mIsFullMode) {
            mShowFullMode = true;
            closeKeyboard();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns display height minus the base layout's y minus a 48 dp title; for example, 1920 -
     * 600 - 144 gives 1176. It returns 0 when the activity, content view or base layout is missing
     * or the base layout is at y 0, so the next size change retries.
     */
    private int getFullModeHeight() {
        if (mActivity == null) {
            return 0;
        }
        int titleHeight = (int)DisplayHelper.toPx(mActivity, 48);
        int baseViewY = 0;
        ViewGroup contentView = (ViewGroup)mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        View baseView = null;
        if (contentView != null && (baseView = contentView.findViewById(R.id.baselayout2)) != null) {
            baseViewY = (int)baseView.getY();
        }
        if (baseViewY == 0) {
            return 0;
        }
        Point displaySize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        return displaySize.y - baseViewY - titleHeight;
    }
}
