/*
 * A root LinearLayout that remembers the last system UI visibility value it was given and reports
 * changes to one registered callback. Other views call changeSystemUiVisibility, which locates the
 * RootLayout with id baselayout in their hosting activity and updates it through
 * setCurrentSystemUiVisibility.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class RootLayout extends LinearLayout {
	/**
	 * Starts at 0, so a first setSystemUiVisibility(0) reports no change.
	 */
	private int mCurrentSystemUiVisibility = 0;
	private SystemUiVisibilityInterface mCallBack = null;
	
	public RootLayout(Context context) {
		super(context);
	}
	
	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public interface SystemUiVisibilityInterface {
		public void updateSystemUiVisibility(int visibility, int oldVisibility);
	};
	
	@Override
	public void setSystemUiVisibility(int visibility) {
		Logger.v("%d -> %d", getSystemUiVisibility(), visibility);
		super.setSystemUiVisibility(visibility);
		
		int oldVisibility = mCurrentSystemUiVisibility;
		// The callback fires only when the value differs from the tracked one, and it receives the
		// tracked value as old, which may differ from what getSystemUiVisibility returned.
		if(oldVisibility != visibility) {
			if(mCallBack != null) {
				mCallBack.updateSystemUiVisibility(visibility, oldVisibility);
			}
			mCurrentSystemUiVisibility = visibility;
		}
	}
	
	public void setCurrentSystemUiVisibility(int visibility) {
		int now = getSystemUiVisibility();
		if(now != visibility) {
			// The field is updated before the call, so the override sees old equal to new and
			// skips the callback: with tracked 0 and view 0, setCurrentSystemUiVisibility(4) sets
			// 4 without notifying.
			mCurrentSystemUiVisibility = visibility;
			setSystemUiVisibility(visibility);
		}
	}
	
	public void setSystemUiVisibilityCallback(SystemUiVisibilityInterface callback) {
		// Only one callback is held; setting another replaces it.
		mCallBack = callback;
	}

	public void unSetSystemUiVisibilityCallback() {
		mCallBack = null;
	}
	
	public static void changeSystemUiVisibility(View currentView, int visibility) {
		RootLayout rootLayout = getRootLayout(currentView);
		if(rootLayout == null) {
			Logger.v("out: rootLayout == null");
			return;
		}
		rootLayout.setCurrentSystemUiVisibility(visibility);
	}
	
	private static RootLayout getRootLayout(View currentView) {
		Context context = currentView.getContext();
		if(context == null) {
			Logger.v("out: context == null");
			return null;
		}
		// The context must itself be an Activity; a wrapped context yields null rather than being
		// unwrapped.
		if(context instanceof Activity == false) {
			Logger.v("out: !(context instanceof Activity)");
			return null;
		}
		return getRootLayout((Activity)context);
	}

	private static RootLayout getRootLayout(Activity currentActivity) {
		if(currentActivity == null) {
			Logger.v("out: activity == null");
			return null;
		}
		View rootLayout = currentActivity.findViewById(R.id.baselayout);
		if(rootLayout == null) {
			Logger.v("out: baselayout == null");
			return null;
		}
		if(rootLayout instanceof RootLayout == false) {
			Logger.v("out: !(baselayout instanceof RootLayout)");
			return null;
		}
		return (RootLayout)rootLayout;
	}
}
