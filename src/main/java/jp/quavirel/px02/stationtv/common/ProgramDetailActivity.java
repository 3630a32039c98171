/*
 * Base for program detail screens: onCreate inflates the shared detail layout unless the app is
 * restarting, and progresTime lets subclasses toggle a full-screen progress bar together with the
 * action-bar Up button. A post-event flag is set and read by subclasses through its accessors.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public abstract class ProgramDetailActivity extends TransActivity {

    protected boolean mIsPostEvent = false;
    /**
     * Mirrors the last argument given to progresTime; left unchanged when the progress bar view is
     * missing.
     */
    protected boolean nowVisivleMode =true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (App.getInstance().isRestarting()) return;
        setContentView(R.layout.activity_program_detail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		super.onPause();
        if (App.getInstance().isRestarting()) return;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        if (App.getInstance().isRestarting()) return;
	}

	@Override
	protected void onStart() {
		super.onStart();
        if (App.getInstance().isRestarting()) return;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        if (App.getInstance().isRestarting()) return;
	}
	
	/**
	 * Passing true hides the progress bar and enables Up navigation; false shows the bar and turns
	 * Up navigation off while it is shown.
	 */
	public void progresTime(boolean isProgres){
		
		ProgressBar progresDisplay = (ProgressBar) findViewById(R.id.progress_screen_curtain);
		
		// The bar exists only once the layout from onCreate is inflated, so before that, or during
		// a restart, the call does nothing.
		if (progresDisplay == null){
			return;
		}
		
		this.nowVisivleMode = isProgres;
		
		if (isProgres == true){
			progresDisplay.setVisibility(View.GONE);
			setKeyEnable(true);
		}else{
			progresDisplay.setVisibility(View.VISIBLE);
			setKeyEnable(false);
		}
		
	}
	
	public void setKeyEnable(boolean isEnable){
		
		Logger.d("setKeyEnable isEnable[%1$s]",isEnable);
		
		ActionBar action = getActionBar();
		action.setDisplayHomeAsUpEnabled(isEnable);
		action.setHomeButtonEnabled(isEnable);
		
	}
    
	public void setIsPostEvent(boolean isPostEvent){
		this.mIsPostEvent = isPostEvent;
	}
	
	public boolean getIsPostEvent(){
		return this.mIsPostEvent;
	}
}
