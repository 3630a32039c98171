/*
 * Locks an activity to its current orientation between two calls and then restores the earlier
 * request. init saves the requested orientation and locks the screen. clear puts the saved value
 * back once. The activity is held only between a successful init and clear, so clear does nothing
 * if init was skipped, got null or failed.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * テーマと画面の向きを合わせておくクラス
 * <p>onCreate はその時の向きでテーマ(縦/横)を選び、onResume がレイアウトを組み直す。
 * その間に画面が回転するとテーマとレイアウトが食い違うため、init で要求中の向きを保持して
 * 今の向きに固定し、clear で保持した向きに戻す。</p>
 */
public class ThemeOrientationManager {

	/** 向きを固定したアクティビティ(clear まで) */
	private Activity mActivity = null;

	/** init 前に要求されていた向き */
	private int mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * 要求中の向きを保持し、今の向きに固定する。onCreate の最初に呼ぶ。
	 */
	public void init(Activity activity) {
		if (activity == null) {
			return;
		}
		mRequestedOrientation = activity.getRequestedOrientation();
		try {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			// Stored only after the lock succeeds, so a failed lock leaves clear with nothing to
			// restore.
			mActivity = activity;
		} catch (IllegalStateException e) {
			Logger.w("setRequestedOrientation e = " + e);
		}
	}

	/**
	 * init で保持した向きに戻す。onResume の最後に呼ぶ。2回目以降は何もしない。
	 */
	public void clear() {
		if (mActivity == null) {
			return;
		}
		try {
			mActivity.setRequestedOrientation(mRequestedOrientation);
		} catch (IllegalStateException e) {
			Logger.w("setRequestedOrientation e = " + e);
		}
		// Clearing the reference makes a repeated clear return at once and releases the activity.
		mActivity = null;
	}
}
