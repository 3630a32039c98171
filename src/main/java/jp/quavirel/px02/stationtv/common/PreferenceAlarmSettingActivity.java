/*
 * Shows the alarm settings screen as one preference fragment and keeps its dependent options in
 * step with the alarm timer choice. onCreate first checks for an existing matching activity; if
 * one is found, it sets mIsNoProcessForCreateAndDestroy, finishes and skips setup, and onDestroy
 * later reads and clears that flag. Otherwise the fragment loads the preference XML, drops the
 * vibration option on API 26 and later, and registers itself for shared preference changes. A
 * change of the alarm timer key refreshes the summary, enables or disables the record-alarm,
 * volume and vibration options, and sends a reentry intent through ReservationUtility.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.preferences.BasePreferenceFragment;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * アラーム設定画面の表示を行うクラスです．
 * 
 */
public class PreferenceAlarmSettingActivity extends TransPreferenceActivity {
	
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // super.onCreate must still run in this branch because Android requires it; finish() then
        // ends the instance before any UI is built.
        if ( AppUtility.isFoundActivityAppropriateForConditions( ClassResolver.getType( new PreferenceAlarmSettingActivity[0] ), false, null, null, false ) ) {
        	mIsNoProcessForCreateAndDestroy = true;
        	super.onCreate( savedInstanceState );
        	finish();
        	Logger.d("out: PreferenceAlarmSettingActivity already exists, so do nothing");
        	return;
        }

        super.onCreate( savedInstanceState );

        App app = App.getInstance();
        // While the app is restarting, no action bar setup or fragment is added, so the screen
        // stays empty.
        if ( app.isRestarting() ) {
            return;
        }

        //ActionBarの設定　（戻る（＜）ボタン処理）
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setHomeButtonEnabled( true );
        }

        FragmentTransaction tx = super.getFragmentManager().beginTransaction();
        // 画面表示
        tx.replace( android.R.id.content, new SettingFragment() );
        // replace rather than add, so a fragment restored by the framework into
        // android.R.id.content is swapped out instead of stacked under the new one.
        tx.commit();
    }
    
    @Override
    protected void onDestroy() {
    	// Both branches call super.onDestroy; this one also clears the flag that only the early
    	// exit of onCreate sets.
    	if (mIsNoProcessForCreateAndDestroy == true) {
    		super.onDestroy();
    		mIsNoProcessForCreateAndDestroy = false;
    		Logger.d("out: do nothing");
    		return;
    	}
    	super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    public void sdUnmount() {
    	Logger.v( "sdUnmount" );
    	//親でSDカード参照の設定を変えたことと，自身もUI終了させる作りになっていることより終了させる
    	finish();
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
    protected void onPause() {
        super.onPause();

        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    public final boolean onOptionsItemSelected( MenuItem item ) {
        int itemId = item.getItemId();
        // The up button is treated as a back press, and the item is still passed to super, whose
        // result is returned.
        if ( itemId == android.R.id.home ) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Preference fragment holding the four preferences it toggles; it reacts only to changes of
     * the alarm timer key.
     */
    public static class SettingFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    	private ListPreference mAlarmTimeLp = null;
    	private CheckBoxPreference mRecordAlarmCbp = null;
    	private DialogPreferenceAlarmVolume mVolumeDp = null;
        // Android 8.0（APIレベル26）以降、バイブレーション設定に対応しないので該当エレメントを削除するためにメンバ変数として保持
        private CheckBoxPreference mVibrationCbp = null;

        @Override
        public void create( Bundle savedInstanceState ) {
            //共有プリファラレンスの参照先を変更
            PreferenceManager pm = getPreferenceManager();
            // Points the PreferenceManager at the app's named preference file before the XML is
            // inflated, so the inflated preferences read and write that file.
            pm.setSharedPreferencesName( DefaultSharedPreferences.getName() );
            pm.setSharedPreferencesMode( DefaultSharedPreferences.getMode() );

            // 指定したリソースIDのXMLを、この画面に表示する
            addPreferencesFromResource( R.xml.settings_preference_alarm_setting );

            mAlarmTimeLp = (ListPreference) findPreference( getString(R.string.preference_key_alarm_notify) );
            mRecordAlarmCbp = (CheckBoxPreference)findPreference( getString(R.string.preference_key_record_alarm_notify) );
            mVolumeDp = (DialogPreferenceAlarmVolume)findPreference( getString(R.string.preference_key_alarm_volume) );
            mVibrationCbp = (CheckBoxPreference)findPreference( getString( R.string.preference_key_vibration ) );

            // The listener is registered on the default shared preferences of the application
            // context, and onDestroy unregisters from the same lookup, so both sides must keep
            // using one source.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
            // Android 8.0（APIレベル26）以降はバイブレーション対応が不要で、それを含めたnullチェックはSDKバージョンで条件分岐
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                // Android 8.0（APIレベル26）以降はバイブレーション対応が不要なので、存在確認して画面から削除する
                if( mVibrationCbp != null ) {
                    // mVibrationCbp keeps referencing the removed object, so on API 26 and later
                    // it stays non-null whenever the key was found.
                    getPreferenceScreen().removePreference( mVibrationCbp );
                }
                if ( ( mAlarmTimeLp == null ) || ( mRecordAlarmCbp == null ) || ( mVolumeDp == null )
                        || ( sharedPreferences == null ) ) {
                    Logger.w( "onCreate object is null (O)." );
                    return;
                }
            }
            else {
                // Android 7.1以下であれば、バイブレーション対応はないと不都合あり、念のためNullチェック
                if ( ( mAlarmTimeLp == null ) || ( mRecordAlarmCbp == null ) || ( mVolumeDp == null ) || ( mVibrationCbp == null )
                        || ( sharedPreferences == null ) ) {
                    Logger.w( "onCreate object is null." );
                    return;
                }
            }
            // Reached only when every required preference was found; after an early return above,
            // no change events reach this fragment.
            sharedPreferences.registerOnSharedPreferenceChangeListener( this );
            
            CharSequence charSequence = mAlarmTimeLp.getEntry();
            // 概要をセット
            mAlarmTimeLp.setSummary( charSequence );
            // The dependents are enabled unless the selected entry's label equals the timer-off
            // label; choosing the off entry gives enableFlag false and greys out record alarm,
            // volume and vibration.
            boolean enableFlag = !( charSequence.equals( getString( R.string.label_alarm_timer_off ) ) );
            
            // 録画アラーム通知設定のセット
            mRecordAlarmCbp.setEnabled( enableFlag );
            // 音量設定のセット
            mVolumeDp.setEnabled( enableFlag );
            // バイブレーション設定の有効/無効
            // Android 8.0（APIレベル26）以降はバイブレーション対応が不要なため、このブロックの処理は不要
            if( mVibrationCbp != null ) {
                mVibrationCbp.setEnabled( enableFlag );
            }
        }
        
        @Override
        public void onDestroy() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext() );
            if ( sharedPreferences != null ) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener( this );
            }
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key ) {
            String preferenceAlarmNotify = null;
            try {
                // getString can throw while the fragment is detached; the exception leaves
                // preferenceAlarmNotify null and the event is ignored.
                preferenceAlarmNotify = getString( R.string.preference_key_alarm_notify );
            } catch ( Exception e ) {
            }
            if ( ( preferenceAlarmNotify != null ) && preferenceAlarmNotify.equals( key ) ) {
                // Unlike create, this check always requires the vibration preference, which on API
                // 26 and later is non-null only if it was found before removal.
                if ( ( mAlarmTimeLp == null ) || ( mRecordAlarmCbp == null ) || ( mVolumeDp == null )
                        || ( mVibrationCbp == null ) ) {
                    Logger.w( "onSharedPreferenceChanged object is null." );
                    return;
                }
                
                CharSequence charSequence = mAlarmTimeLp.getEntry();
                // 概要を設定
                mAlarmTimeLp.setSummary( charSequence );
                boolean enableFlag = !( charSequence.equals( getString( R.string.label_alarm_timer_off ) ) );
                
                // 録画アラーム通知設定の有効/無効
                mRecordAlarmCbp.setEnabled( enableFlag );
                // 音量設定の有効/無効
                mVolumeDp.setEnabled( enableFlag );
                // バイブレーション設定の有効/無効
                mVibrationCbp.setEnabled( enableFlag );
                
                // Runs on every change of the timer key, after the UI update: the intent is tagged
                // with this screen's transition constant and handed to ReservationUtility.transfer
                // with the SERVICE_VIA_RECEIVER type.
                Intent intent = IntentFactory.createReentry( getActivity().getApplicationContext(), IReservationConstant.Transition.ACTIVITY_PREFERENCE_ALARM_SETTING );
                // 再予約の実施
                ReservationUtility.transfer( getApplicationContext(), IReservationConstant.IntentType.SERVICE_VIA_RECEIVER, intent );
            }
        }
    }

}
