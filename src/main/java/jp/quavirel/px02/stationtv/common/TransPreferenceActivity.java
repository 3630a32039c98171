/*
 * Preference-activity base that sets the transition theme and forwards resume, pause and stop to
 * TransActivityControl, except while App reports that it is restarting.
 */
package jp.quavirel.px02.stationtv.common;

import android.os.Bundle;

import jp.quavirel.px02.stationtv.App;

public class TransPreferenceActivity extends BasePreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Comes before super.onCreate, as an Android theme must be in place before the activity's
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
		// super runs first, as Android requires; the forward to TransActivityControl is skipped
		// during a restart.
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
