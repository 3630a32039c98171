/*
 * Shows the BML settings screen through a preference fragment whose entries depend on whether
 * full-seg BML is enabled. The fragment's create removes the entries that don't apply, and for
 * full-seg wires a click handler that starts the NVRAM station activity. The activity keeps the
 * fragment in settingFragment_ so that onResume can look up its preferences by key on every
 * resume: the region screen is enabled only when the current channel list index is valid, and the
 * NVRAM screens only when the playback state is not one of four playing states. Since create may
 * have removed any of these keys, each lookup in onResume is null-checked.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import java.util.List;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.preferences.BasePreferenceFragment;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTBmlNvramStationActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationListData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class PreferenceBmlSettingActivity extends TransPreferenceActivity {
    /**
     * Set in onCreate and read in onResume; it stays null when onCreate returns early or the app
     * is restarting, and onResume then logs and stops.
     */
    SettingFragment settingFragment_ = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // super.onCreate still runs, as Android requires, then the instance finishes and onDestroy
        // later sees the flag set.
        if ( AppUtility.isFoundActivityAppropriateForConditions( ClassResolver.getType( new PreferenceBmlSettingActivity[0] ), false, null, null, false ) ) {
        	mIsNoProcessForCreateAndDestroy = true;
        	super.onCreate( savedInstanceState );
        	finish();
        	Logger.d("out: PreferenceBmlSettingActivity already exists, so do nothing");
        	return;
        }

        super.onCreate( savedInstanceState );

        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }

        // ActionBarの設定　（戻る（＜）ボタン処理）
        final ActionBar actionBar = getActionBar();
        if ( actionBar == null ) {
            // A missing action bar stops creation here, after super.onCreate has run, so no
            // fragment is attached.
            throw new NullPointerException( "ActionBar Object is null." );
        }
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setHomeButtonEnabled( true );

        this.settingFragment_ = new SettingFragment();
        FragmentTransaction tx = super.getFragmentManager().beginTransaction();
        // 画面表示
        tx.replace( android.R.id.content, this.settingFragment_ );
        tx.commit();
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }
    
    /**
     * The current index is valid only within [0, size); for a three-entry list, -1 and 3 both give
     * false, and a null list also gives false.
     */
    private boolean containsValidChannelList(){
        int currentListIndex = LTStationChannelManager.getInstance().getCurrentListIndex();
        List<LTStationListData> stationListDataList = LTStationChannelManager.getInstance().getList();
        if( stationListDataList == null ){
            Logger.v( "out: stationListDataList == null" );
            return false;
        }
    	int stationListDataListSize = stationListDataList.size();
    	if( ( currentListIndex < 0 ) || ( stationListDataListSize <= currentListIndex ) ){
        	Logger.v( "out: currentListIndex < 0 || stationListDataListSize <= currentListIndex. currentListIndex=" + currentListIndex + ", stationListDataListSize=" + stationListDataListSize );
    		return false;
    	}
    	return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }

        if( this.settingFragment_ == null ) {
            Logger.w( "settingFragment_ is null" );
            return;
        }

        PreferenceManager pm        = this.settingFragment_.getPreferenceManager();
        // ps_region_key is removed by the fragment when full-seg BML is disabled, so this lookup
        // can return null and the enable step is skipped.
        PreferenceScreen  psRegion  = (PreferenceScreen) pm.findPreference( "ps_region_key" );
        if( psRegion != null ) {
        	boolean containsValidChannelList_flag = this.containsValidChannelList();
            psRegion.setEnabled( containsValidChannelList_flag );
        }

        boolean enable = false;
        // Re-read on each resume, so coming back after playback starts or stops updates the NVRAM
        // screens; PLAYING, PAUSING, STARTING_PLAY and FINISHED_PLAY disable them, any other state
        // enables them.
        int appState = State.getState();
        // playing states
        if ( ( appState == State.PLAYING ) || 
        		( appState == State.PAUSING ) || 
        		( appState == State.STARTING_PLAY ) ||
        		( appState == State.FINISHED_PLAY ) ) {
        	Logger.v( "onResume() PLAYING" );
        	enable = false;
        } else {
        	Logger.v( "onResume() not PLAYING" );
        	enable = true;
        }

        // create removes either ps_bml_nvram_id (full-seg on) or the region, oneseg and fullseg
        // entries (full-seg off), so one or more of these lookups returns null.
        PreferenceScreen psBmlNvram  = (PreferenceScreen) pm.findPreference( "ps_bml_nvram_id" );
        if( psBmlNvram != null ) {
            psBmlNvram.setEnabled( enable );
        }
        
        PreferenceScreen psBmlNvramForOneSeg  = (PreferenceScreen) pm.findPreference( "ps_bml_nvram_id_for_oneseg" );
        if( psBmlNvramForOneSeg != null ) {
        	psBmlNvramForOneSeg.setEnabled( enable );
        }
        PreferenceScreen psBmlNvramForFullSeg  = (PreferenceScreen) pm.findPreference( "ps_bml_nvram_id_for_fullseg" );
        if( psBmlNvramForFullSeg != null ) {
        	psBmlNvramForFullSeg.setEnabled( enable );
        }
    }
    
    @Override
    protected void onDestroy() {
    	if (mIsNoProcessForCreateAndDestroy == true) {
    		super.onDestroy();
    		mIsNoProcessForCreateAndDestroy = false;
    		Logger.d("out: do nothing");
    		return;
    	}
    	super.onDestroy();
    }
    
    @Override
    public void sdUnmount() {
        Logger.v("sdUnmount");
        //親でSDカード参照の設定を変えたことと，自身もUI終了させる作りになっていることより終了させる
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    public final boolean onOptionsItemSelected( MenuItem item ) {
        int itemId = item.getItemId();
        if ( itemId == android.R.id.home ) {
            // The up button acts as a back press; the item still goes to super, whose result is
            // returned.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * 設定画面表示用フラグメントクラスです．
     */
    public static class SettingFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void create( Bundle savedInstanceState ) {
            //共有プリファラレンスの参照先を変更
            PreferenceManager pm = getPreferenceManager();
            // Must precede addPreferencesFromResource so the inflated preferences bind to the
            // named file.
            pm.setSharedPreferencesName(DefaultSharedPreferences.getName());
            pm.setSharedPreferencesMode(DefaultSharedPreferences.getMode());

            // 指定したリソースIDのXMLを、この画面に表示する
            addPreferencesFromResource(R.xml.settings_preference_bml_setting);
            
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if( preferenceScreen != null ){
            	// With full-seg BML off, ps_bml_nvram_id is the only NVRAM entry left and the
            	// region screen goes too; with it on, ps_bml_nvram_id is removed and the oneseg
            	// and fullseg entries stay.
            	if( !AppGeneralSetting.getInstance().getEnableFullsegBml() ){// フルで無の場合はBML系は1セグ用のものだけを選択
            		// BML1独自用を消す
            		{
	            		Preference preference = findPreference( "ps_region_key" );
	                	if( preference != null ){
	                		preferenceScreen.removePreference( preference );
	                	}
                	}
            		// NVRAM用セグ独自用を消す
            		{
	            		Preference preference = findPreference( "ps_bml_nvram_id_for_oneseg" );
	                	if( preference != null ){
	                		preferenceScreen.removePreference( preference );
	                	}
                	}
            		// NVRAMフルセグ用を消す
            		{
	            		Preference preference = findPreference( "ps_bml_nvram_id_for_fullseg" );
	                	if( preference != null ){
	                		preferenceScreen.removePreference( preference );
	                	}
                	}
            	}else{// フルで有の場合は何れかを選択
            		// NVRAM用を消す
            		{
	            		Preference preference = findPreference( "ps_bml_nvram_id" );
	                	if( preference != null ){
	                		preferenceScreen.removePreference( preference );
	                	}
                	}
            		// NVRAMフルセグ用クリックリスナー設定
            		{
	                	Preference preference = findPreference( "ps_bml_nvram_id_for_fullseg" );
	                	if( preference != null ){
	                		// Clicking starts LTBmlNvramStationActivity by explicit package and
	                		// class name with the int extra "id" set to 0xff; returning true marks
	                		// the click as handled.
	                		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	                	@Override
	    	                	public boolean onPreferenceClick(Preference preference) {
	    	                    	    Intent i = new Intent( Intent.ACTION_MAIN );
	    	                    	    i.setClassName( "jp.quavirel.px02.stationtv.localtuner.full.app", LTBmlNvramStationActivity.class.getName() );
	    	                    	    int id = 0xff;
	    	                    	    i.putExtra( "id" , id );
	    	                    	    startActivity( i );
	    	                    	return true;
	    	                	}
	    	                });
                            }
                    	}
                	}
            	// VERSION_CODES.P is API 28, so the IMEI confirmation entry is removed on API 29
            	// and later in both branches above.
            	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
					// IMEIフルセグ用を消す
					Preference preference = findPreference( "ps_bml_imei_confirm_key" );
					if( preference != null ){
						preferenceScreen.removePreference( preference );
					}
				}
            }
        }
        
        /**
         * The body is empty, so any change event delivered here leaves the screen as it is.
         */
        @Override
        public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key ) {
        }
    }

}
