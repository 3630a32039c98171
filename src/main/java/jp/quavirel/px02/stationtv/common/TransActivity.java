/*
 * Activity base that applies a transition theme and forwards resume, pause and stop to
 * TransActivityControl, skipping those forwards while App reports a restart.
 */
package jp.quavirel.px02.stationtv.common;

import android.os.Bundle;

import jp.quavirel.px02.stationtv.App;

public class TransActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, since an Android theme must be set before the activity's
		// content views are created.
		AppUtility.TransActivityControl.setTransTheme(this);
		super.onCreate(savedInstanceState);
		if (App.getInstance().isRestarting())
		{
			return;
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (App.getInstance().isRestarting())
		{
			return;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// super runs first, as Android requires; during a restart the callback is skipped.
		if (App.getInstance().isRestarting())
		{
			return;
		}
		AppUtility.TransActivityControl.callTransResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (App.getInstance().isRestarting())
		{
			return;
		}
		AppUtility.TransActivityControl.callTransPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (App.getInstance().isRestarting())
		{
			return;
		}
		AppUtility.TransActivityControl.callTransStop();
	}

}
