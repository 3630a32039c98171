/*
 * Shows the gesture guide layout with the action bar hidden, and finishes at once when AppUtility
 * reports an instance of this activity already open.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * フリック操作ガイドＡｃｔｉｖｉｔｙクラス。
 * 横画面固定で、データ放送リモコン操作のジェスチャーを説明する。戻るキーで閉じる。
 */
public class LTGestureGuideActivity extends TransActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// アクティビティの多重起動のチェック
		if(AppUtility.isFoundActivityAppropriateForConditions( ClassResolver.getType(new LTGestureGuideActivity[0]),
				false, null, null, false)) {
			// アクティビティを表示しない
			mIsNoProcessForCreateAndDestroy = true;
			// The flag is set before super.onCreate so the base class already sees it, and
			// super.onCreate must still run before finish, as Android requires.
			super.onCreate(savedInstanceState);
			finish();
			Logger.d("out: LTGestureGuideActivity already exists, so do nothing");
			return;
		}
		super.onCreate(savedInstanceState);

		// 再起動中は何もしない
		if( App.getInstance().isRestarting()){
			// While the app is restarting, the activity returns with no content view set.
			return;
		}

		// アクションバーの非表示
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.hide();
		}

		setContentView(R.layout.view_gesture_guide);
	}

	/**
	 * Static helper for any activity; onCreate here does not call it. If the platform rejects the
	 * request, the exception is logged and orientation stays as it was.
	 */
	public static void setLandscape(Activity activity){
		if(activity == null) {
			return;
		}
		try {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} catch(IllegalStateException e) {
			Logger.w("setRequestedOrientation e = " + e);
		}
	}
}
