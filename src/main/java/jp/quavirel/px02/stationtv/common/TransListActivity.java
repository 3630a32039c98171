/*
 * List-activity base that applies the transition theme and passes resume, pause and stop on to
 * TransActivityControl, unless App reports a restart in progress.
 */
package jp.quavirel.px02.stationtv.common;

import android.os.Bundle;

import jp.quavirel.px02.stationtv.App;

public class TransListActivity extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Placed before super.onCreate, because an Android theme has to be set before the
		// activity's content views are built.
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
		// super is called first, as Android requires; while restarting, the control callback is
		// left out.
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
