/*
 * Hosts the settings preference fragment, passes recording and tuner messages on to it, and hands
 * a change result back to the caller when the screen closes. onCreate measures the navigation bar
 * height into a static field that the nested fragment later reads for list padding. It then
 * installs the fragment and reads the previous-screen id from the launching intent. The fragment's
 * create builds the preference tree from XML and then removes or rewires entries according to
 * feature flags from AppGeneralSetting. onResume and handleMessage enable or disable items as the
 * recording state changes. Back navigation runs a pre-finish update through CustomUtility, and
 * only when the previous-screen id is 0 does it post that update's result through
 * setSettingResult.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.dialogs.OperationHistoryDialog;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.SoundSettingStartEvent;
import jp.quavirel.px02.stationtv.common.preferences.BasePreferenceFragment;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.DTVCompatAPIStub;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.USBDeviceManager;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * The Class SettingActivity.
 */
public class SettingActivity extends TransPreferenceActivity
{
    /**
     * Intent extra key read in onCreate. Its value decides how onBackPressed and onActivityResult
     * close the activity.
     */
    public static final String PREVIOUS_SCREEN_ID = "pre_screen";
    /**
     * Previous-screen value for which closing reports a change result to the caller. It is also
     * the only value under which the contract information item can be enabled.
     */
    public static final int PREVIOUS_SCREEN_ID_SCREEN = 0;
    /**
     * Previous-screen value for which closing runs the pre-finish update but sets no result.
     */
    public static final int PREVIOUS_SCREEN_ID_PLAY = 1;
    /**
     * Integer.MIN_VALUE means no extra was read. It stays at that value if onCreate returns early,
     * and it matches neither constant above.
     */
    private int mPreviousScreenId = Integer.MIN_VALUE;
    /**
     * Fragment created in onCreate. handleMessage and onBackPressed call it without a null check,
     * so they depend on onCreate having run past its early returns.
     */
    private SettingFragment mSf = null;
    /**
     * Static so the nested static fragment class can read it in onCreateView. Every full onCreate
     * sets it to the real display height minus the usable height.
     */
    private static int navigationBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // If another instance already matches these conditions, this one runs only the base
        // onCreate and returns. It sets the flag so that onDestroy also skips its own work.
        if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new SettingActivity[0]), false,
                null, null, false))
        {
            // onDestroy checks this flag and clears it, so the teardown that pairs with this early
            // return also does nothing.
            mIsNoProcessForCreateAndDestroy = true;

            // The base onCreate must still run on this path, because Android throws
            // SuperNotCalledException when an Activity's onCreate does not call it.
            super.onCreate(savedInstanceState);

            Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");

            return;
        }

        super.onCreate(savedInstanceState);

        // While the app is restarting, no fragment is installed, so mSf stays null and
        // mPreviousScreenId stays Integer.MIN_VALUE.
        if (App.getInstance().isRestarting())
        {
            return;
        }

        // On API 28 and below, clearing these flags stops the window from being laid out beyond
        // the normal screen bounds. onCreateView adds bottom padding only above API 28 to match.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home, which
            // routes them to onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Logger.i("onCreate activity:" + this);
        Display disp = getWindowManager().getDefaultDisplay();
        Point pointDisplay = new Point(0, 0);
        disp.getRealSize(pointDisplay);
        Point pointView = new Point();
        disp.getSize(pointView);
        // getRealSize includes the system decorations and getSize excludes them. For example, a
        // real height of 2400 and a usable height of 2256 give 144 pixels, which the fragment uses
        // as bottom padding.
        int navigationHeight = pointDisplay.y - pointView.y;
        navigationBarHeight = navigationHeight;
        Logger.i("navigationBarHeight = " + navigationBarHeight);

        //設定画面タイトル変更
        getActionBar().setTitle(R.string.label_setting_title);

        // Display the fragment as the main content.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Kept in mSf so that message handling and back navigation reach the same fragment
        // instance.
        mSf = new SettingFragment();
        // Replaces the window's content view, so the fragment's list is the whole screen body.
        ft.replace(android.R.id.content, mSf);

        ft.commit();

        // Falls back to Integer.MIN_VALUE when the caller supplied no extra.
        mPreviousScreenId = getIntent().getIntExtra(PREVIOUS_SCREEN_ID, Integer.MIN_VALUE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (App.getInstance().isRestarting())
        {
            return;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (App.getInstance().isRestarting())
        {
            return;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (App.getInstance().isRestarting())
        {
            return;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (App.getInstance().isRestarting())
        {
            return;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the early return in onCreate: only the base teardown runs, and the flag is
        // reset afterwards.
        if (mIsNoProcessForCreateAndDestroy)
        {
            super.onDestroy();

            mIsNoProcessForCreateAndDestroy = false;

            Logger.d("out: do nothing");

            return;
        }

        super.onDestroy();
        Logger.i("onDestroy");
    }

    @Override
    public void sdUnmount()
    {
        Logger.v("sdUnmount");
        // Closes the screen directly, without the pre-finish update or a result that onBackPressed
        // would produce.
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) 
    {
        // Any item other than the up arrow goes to CustomUtility.showHelpFromMenu with its id. The
        // items themselves are built in onCreateOptionsMenu.
        if (item.getItemId() != android.R.id.home)
        {
            CustomUtility.showHelpFromMenu(this, item.getItemId());
        }
        else
        {
            // The up arrow behaves exactly like the back key, including result reporting.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the preference tree. create, called through BasePreferenceFragment, prunes and wires
     * the items, and the activity later calls back into updateCasInfomationItem and
     * setBackgroundSoundSettingEnabled.
     */
    public static class SettingFragment extends BasePreferenceFragment
    {

        @Override
        public void create(Bundle savedInstanceState)
        {
            // Load the preferences from an XML resource
            PreferenceManager p = this.getPreferenceManager();
            // Name and mode are set before addPreferencesFromResource, so the inflated preferences
            // read and write the shared file named by DefaultSharedPreferences rather than the
            // default one.
            p.setSharedPreferencesName(DefaultSharedPreferences.getName());
            p.setSharedPreferencesMode(DefaultSharedPreferences.getMode());

            addPreferencesFromResource(R.xml.setting);

            // getPreferenceScreen may return null, so each removal below is guarded by a container
            // check.
            PreferenceScreen container = getPreferenceScreen();
            // FullSeg機能制限を有効にするかどうか？
            final CheckBoxPreference onesegOnly = (CheckBoxPreference)findPreference("onesegonly_setting_key");
            // When getTargetType returns 1, the segment change, text super, oneseg-only and
            // contract information entries are removed and the smooth mode summary is replaced.
            // Otherwise only the oneseg-only checkbox may be removed.
            if (AppGeneralSetting.getInstance().getTargetType() == 1)
            {
                if (container != null)
                {
                	PreferenceScreen segmentChangeSetting = (PreferenceScreen)findPreference("SegmentChangeSettingKey");
                    if (segmentChangeSetting != null)
                    {
                        container.removePreference(segmentChangeSetting);
                    }
                    //テロップスーパー非表示
                    ListPreference textSuper = (ListPreference)findPreference("TextsuperKey");
                    if (textSuper != null)
                    {
                        container.removePreference(textSuper);
                    }
                    //フルセグ機能制限チェックボックス非表示
                    if (onesegOnly != null)
                    {
                        container.removePreference(onesegOnly);
                    }
                    CheckBoxPreference smoothmodeSetting = (CheckBoxPreference) findPreference("smoothmode_setting_key");
                    if (smoothmodeSetting != null)
                    {
                    	// For this target type the smooth mode item stays, with a different
                    	// description.
                    	smoothmodeSetting.setSummary(R.string.label_smoothmode_setting_description_onlyoneseg);
                    }
                    // 視聴契約・限定受信を非表示
                    PreferenceScreen casInformationSetting = (PreferenceScreen)findPreference("cas_information_key");
                    if (casInformationSetting != null)
                    {
                        container.removePreference(casInformationSetting);
                    }
                }
            }
            else
            {
                //---------------------------------------------------------------------------------------
                // FullSeg機能制限を有効にするかどうか？
                if (onesegOnly != null && AppGeneralSetting.getInstance().getEnableFixedOnesegModeSetting() == false)
                {
                    // In the other target types the checkbox is removed only when the fixed-oneseg
                    // setting is disabled.
                    if(container != null){
                        container.removePreference(onesegOnly);
                    }
                }
            }
            //---------------------------------------------------------------------------------------

            // 録画非対応時はアラーム設定、録画情報を非表示
            if (AppGeneralSetting.getInstance().getEnableRecording() == false && container != null)
            {
                // アラーム設定ボタンを非表示
                Preference AlarmSetting = findPreference("AlarmSettingKey");
                if (AlarmSetting != null)
                {
                    container.removePreference(AlarmSetting);
                }
                // 録画再生リスト設定ボタンを非表示
                Preference playbackInfoSetting = findPreference("playbackinfo_setting_key");
                if (playbackInfoSetting != null)
                {
                    container.removePreference(playbackInfoSetting);
                }
            }

            //---------------------------------------------------------------------------------------
            // アラーム設定の説明文をOSバージョンで切り替える
            Preference AlarmSetting = findPreference("AlarmSettingKey");
            // The item is looked up again after the removal step. If it was removed above, it is
            // no longer under the screen, findPreference returns null, and the API 26+ summary
            // change is skipped.
            if (AlarmSetting != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                AlarmSetting.setSummary(R.string.label_alarm_setting_description_oreo);
            }
            //---------------------------------------------------------------------------------------

            //---------------------------------------------------------------------------------------
            // アンテナ設定
            Preference AntennaSetting = findPreference("AntenaSettingKey");
            if (AntennaSetting != null)
            {
                // Values 1, 2 and 3 keep the item and attach the antenna listener, and value 2
                // also retitles it. Any other value removes the item. Only value 3 lets
                // handleMessage fill in the antenna type later.
                switch (AppGeneralSetting.getInstance().getEnableAntennaSetting())
                {
                    case 1:
                        // アンテナ設定のリスナー設定
                        CustomUtility.setOnAntennaSettingItemListener(getActivity(),this,AntennaSetting);
                        break;
                    case 2:
                        AntennaSetting.setTitle(R.string.label_antenna_setting_2);
                        AntennaSetting.setSummary(R.string.label_antenna_setting_description_2);
                        // アンテナ設定のリスナー設定
                        CustomUtility.setOnAntennaSettingItemListener(getActivity(),this,AntennaSetting);
                        break;
                    case 3:
                        // アンテナ設定のリスナー設定
                        CustomUtility.setOnAntennaSettingItemListener(getActivity(),this,AntennaSetting);
                        break;
                    default:
                        if (container != null)
                        {
                            container.removePreference(AntennaSetting);
                        }
                        break;
                }
            }
            //---------------------------------------------------------------------------------------
            // サウンド設定
            PreferenceScreen soundSetting = (PreferenceScreen) findPreference("SoundSettingKey");
            if (soundSetting != null)
            {
                if (AppGeneralSetting.getInstance().getEnableSoundSetting() == true)
                {
                    // A click launches the external sound app through the fragment with request
                    // code 401. The fragment's onActivityResult handles only 400, so that result
                    // is only logged.
                    soundSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                    {
                        @Override
                        public boolean onPreferenceClick(Preference preference)
                        {
                            // サウンド設定アプリ
                            DTVCompatAPIStub.startExternalApp(
                                DTVCompatAPIStub.emDTVExternalApp.SoundSettingApp,
                                SettingFragment.this,
                                401);
                            // The start event is published only when AppUtility reports an
                            // existing screen activity.
                            if (AppUtility.isExistsScreenActivity())
                            {
                                // サウンド設定開始イベントを発行する
                                EventAggregator.getEvent(new SoundSettingStartEvent[0])
                                        .publish();
                            }
                            // Returning true marks the click as handled.
                            return true;
                        }
                    });
                }
                else if (container != null)
                {
                    container.removePreference(soundSetting);
                }
            }

            //---------------------------------------------------------------------------------------
            //  Web閲覧機能を有効にするかどうか？
            //
            if (container != null)
            {
                if (AppGeneralSetting.getInstance().getEnableWebBrowser() == false)
                {
                    PreferenceScreen WebBrowserSetting = (PreferenceScreen) findPreference("WebBrowserSettingKey");
                    if (WebBrowserSetting != null)
                    {
                        container.removePreference(WebBrowserSetting);
                    }
                }
            }


            //---------------------------------------------------------------------------------------
            //録画先の記憶領域により、Fullsegを録画出来ない場合は、録画設定を非表示にする
            final PreferenceScreen psRecSetting = (PreferenceScreen) findPreference("RecSettingKey");

            if(psRecSetting != null)
            {
                // The screen and settings are copied into finals for the anonymous action.
                // invoke() runs straight away, so the decision uses the values as they are at
                // create time.
                final PreferenceScreen fcontainer = getPreferenceScreen();
                final boolean isEnableRecording = AppGeneralSetting.getInstance().getEnableRecording();
                final int targetType = AppGeneralSetting.getInstance().getTargetType();
                final int recordStoreType = AppGeneralSetting.getInstance().getRecordStoreType();
                final boolean isEnableFullsegBml = AppGeneralSetting.getInstance().getEnableFullsegBml();
                new IDelegate.IAction()
                {
                    @Override
                    public void invoke() {
                        if(!isEnableRecording) 
                        {
                            if(fcontainer != null)
                            {
                                fcontainer.removePreference(psRecSetting);
                            }
                        }
                        else
                        {
                            // Store types 1 and 3 remove the item when the target type is 1 or
                            // fullseg BML is disabled. Type 2 removes it only for target type 1,
                            // and other store types keep it. For example, store type 2 with target
                            // type 0 and BML disabled keeps the item.
                            switch (recordStoreType)
                            {
                                case 1:
                                case 3:
                                    if(targetType == 1 || !isEnableFullsegBml)
                                    {
                                        if(fcontainer != null)
                                        {
                                            fcontainer.removePreference(psRecSetting);
                                        }
                                    }
                                    break;

                                case 2:
                                    if(targetType == 1)
                                    {
                                        if(fcontainer != null)
                                        {
                                            fcontainer.removePreference(psRecSetting);
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }.invoke();
            }
            //---------------------------------------------------------------------------------------

            // バックグランド再生設定
            Preference backgroundSoundSettingKey = findPreference("background_sound_setting_key");
            if (backgroundSoundSettingKey != null)
            {
                // Removed only when background play is disabled. When it stays,
                // setBackgroundSoundSettingEnabled can toggle it later.
                if (AppGeneralSetting.getInstance().getEnableBackgroundPlay() == false &&
                    container != null)
                {
                    container.removePreference(backgroundSoundSettingKey);
                }
            }


			//-----------------------------------------------------------------------------------------
			// 操作履歴設定
			//-----------------------------------------------------------------------------------------
            final CheckBoxPreference operationHistory = (CheckBoxPreference) findPreference(
                getString(R.string.preference_key_operation_history_setting));

            if (operationHistory != null)
            {
                // The initial check state comes from LTSharedPreferences, not from the
                // preference's own stored value.
                operationHistory.setChecked(LTSharedPreferences.getInstance()
                        .getOperationHistorySetting(getActivity()));
                operationHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        // 現在の設定値を取り直す
                        operationHistory.setChecked(LTSharedPreferences.getInstance()
                                .getOperationHistorySetting(getActivity()));

                        Activity activity = getActivity();
                        // If the host activity is finishing, the method returns false and no
                        // dialog is shown.
                        if (activity != null &&
                            activity.isFinishing())
                        {
                            return false;
                        }
                        OperationHistoryDialog dialog = new OperationHistoryDialog();
                        dialog.setOnDialogPositiveButtonClick(new IDelegate.IAction()
                            {
                                @Override
                                public void invoke()
                                {
                                    // A positive answer checks the box and a negative answer
                                    // unchecks it. Dismissing in any other way leaves the value
                                    // restored above.
                                    operationHistory.setChecked(true);
                                }
                            });
                        dialog.setOnDialogNegativeButtonClick(new IDelegate.IAction()
                            {
                                @Override
                                public void invoke()
                                {
                                    operationHistory.setChecked(false);
                                }
                            });
                        // Shown through the host activity's fragment manager.
                        dialog.show(activity.getFragmentManager(), "StationTV");
                        return true;
                    }
                });

            }
            //-----------------------------------------------------------------------------------------
            // アプリ情報設定
            final Preference appInfomationitem = findPreference("app_infomation_key");
            if (appInfomationitem != null)
            {
                appInfomationitem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        Activity activity = getActivity();
                        if (activity != null &&
                            activity.isFinishing())
                        {
                            return false;
                        }

                        // Starts the app info activity only when AppUtility reports none exists,
                        // so repeated taps do not stack copies.
                        if (AppUtility.isExistsAppInfoActivity() == false)
                        {
                            startActivity(new Intent(getActivity(), PreferenceAppInfoActivity.class));
                        }
                        return true;
                    }
                });
            }
			//-----------------------------------------------------------------------------------------
			// オフタイマー設定変更
			//-----------------------------------------------------------------------------------------
            Preference offTimerSet = findPreference("ps_offtimer_key");
            // The off timer restarts only when the chosen value differs from the one stored.
            offTimerSet.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // Read before the new value is saved; returning true lets the preference save
                    // it afterwards. For example, stored 30 and chosen "30" start nothing, while
                    // chosen "60" starts the timer with 60.
                    int oldTime = LTSharedPreferences.getInstance().getOffTimer(getActivity());
                    int newTime = Integer.parseInt(newValue.toString());
                    Logger.v("getOffTimer oldTime = " + oldTime + " newTime = " + newTime);
                    if (oldTime != newTime)
                    {
                        OffTimer.getInstance().startOffTimer(newTime);  
                    }
                    
                    return true;
                }
            });
			//-----------------------------------------------------------------------------------------
            
            CustomUtility.initSwitch(getActivity(),this);
            Preference walkthrough = findPreference("WalkthroughKey");
            if(walkthrough != null)
            {
                // For the tuner device reported by USBDeviceManager, the walkthrough entry is
                // removed. Otherwise a click shows the walkthrough through CustomUtility.
                if(USBDeviceManager.isDT300TunerDevice())
                {
                    if (container != null)
                    {
                        container.removePreference(walkthrough);
                    }
                }
                else
                {
                    walkthrough.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                    {
                        @Override
                        public boolean onPreferenceClick(Preference preference)
                        {
                            CustomUtility.showWalkThrough(getActivity(), true);
                            return true;
                        }
                    });
                }
            }
            //-----------------------------------------------------------------------------------------
        }

        @Override
        public void onResume()
        {
            super.onResume();
            Logger.v("onResume");

            //---------------------------------------------------------------------------------------
            // 録画中は録画中設定をOFFにする
            if (State.getState() == State.RECORDING ||
                State.getState() == State.STARTING_RECORD)
            {
                // Checked again on every resume, rather than relying only on the record messages
                // in handleMessage. Only the disabling direction is applied here.
                CustomUtility.disableSettingItemForRecording(this);
            }

            // アンテナ情報読込み
            CustomUtility.getAntennaSettingItem(getActivity());

            // 視聴契約表示
            updateCasInfomationItem((State.getState() == State.RECORDING ||
                State.getState() == State.STARTING_RECORD) ? true : false);
			//-----------------------------------------------------------------------------------------
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            Logger.v("onActivityResult requestCode:" + requestCode + "; resultCode:" + resultCode);

            // アンテナ設定戻り値
            switch(requestCode)
            {
                // Only request code 400 is handled, and only results other than RESULT_OK are
                // passed to CustomUtility.updateAntennaSetting. Other codes, such as the sound
                // app's 401, are only logged.
                case 400:
                {
                    if(resultCode != Activity.RESULT_OK){
                        CustomUtility.updateAntennaSetting(getActivity(),getActivity(),resultCode,data);
                    }
                    break;
                }

            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Bottom padding is added only for support tuner type 1 above API 28 and when the base
            // view exists. With the 144-pixel example from onCreate, the list gets 144 pixels at
            // its bottom.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // ナビゲーションバーに隠れないようにリスト下部に余白を付ける
            if (AppGeneralSetting.getInstance().getSupportTunerType() == 1
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                && view != null)
            {
                ((ListView) view.findViewById(android.R.id.list))
                        .setPadding(0, 0, 0, SettingActivity.navigationBarHeight);
            }
            return view;
        }

        //-----------------------------------------------------------------------------------------
        // 視聴契約表示
        //-----------------------------------------------------------------------------------------
        private void updateCasInfomationItem(boolean isBeingRecording)
        {
            // Enabled only when not recording, previous-screen id 0, and segment setting not 2.
            // For example, previous-screen id 1 disables the item whatever the other two values
            // are.
            PreferenceScreen casPreference = (PreferenceScreen) findPreference("cas_information_key");

            if (casPreference == null)
            {
                Logger.w("casPreference is null.");
                return;
            }

            int segment = LTSharedPreferences.getInstance().getSegmentTypeSetting(getActivity());
            if (casPreference != null)
            {
                // Stays 0, the same as PREVIOUS_SCREEN_ID_SCREEN, when the host is not a
                // SettingActivity.
                int type = 0;
                Activity activity = getActivity();
                if (activity instanceof SettingActivity)
                {
                    SettingActivity settingActivity = (SettingActivity)activity;
                    type = settingActivity.getPreviousScreenId();
                }
                // recording disable
                casPreference.setEnabled((!isBeingRecording &&
                                         (type == PREVIOUS_SCREEN_ID_SCREEN) &&
                                         (segment != 2))
                                         ? true : false);
            }
        }
        //-----------------------------------------------------------------------------------------
        
        public void setBackgroundSoundSettingEnabled(boolean enabled)
        {
            // Reached through the activity's onBackgroundSettingEnabled. It returns after a
            // warning if create removed the item.
            CheckBoxPreference backgroundSoundSettingKey = (CheckBoxPreference) findPreference("background_sound_setting_key");

            if (backgroundSoundSettingKey == null)
            {
                Logger.w("background_sound_setting_key is null.");
                return;
            }
            
            backgroundSoundSettingKey.setEnabled(enabled);
        }

    }
    
	//---------------------------------------------------------------------------------------
	//メッセージ処理
	@Override
	public void handleMessage(Message msg)
	{
		// The base handler runs before the null check, so it also sees null messages.
		super.handleMessage(msg);
		if ( msg == null )
		{
			return;
		}

		switch(msg.what)
		{
			// Both record-start notifications disable the recording-sensitive items and the
			// contract item. NOTIFY_RECORD_STOP enables them again.
			case AirTunerServiceMessageList.Record.NOTIFY_RECORD_START:
			case AirTunerServiceMessageList.Record.NOTIFY_PRESTART_RESERVATION_RECORD:
				// 録画中設定をOFFにする
				CustomUtility.disableSettingItemForRecording(mSf);
				mSf.updateCasInfomationItem(true);
				break;
			case AirTunerServiceMessageList.Record.NOTIFY_RECORD_STOP:
				// 録画中設定をONに戻す
				CustomUtility.enableSettingItemForRecording(mSf);
				mSf.updateCasInfomationItem(false);
				break;
			// アンテナ設定
			case AirTunerServiceMessageList.Tuner.GET_ANTENNA_TYPE:
			{
				Logger.v("GET_ANTENNA_TYPE : " + msg.arg1);
				//アンテナ設定画面を取得
				Preference AntennaSetting = mSf.findPreference("AntenaSettingKey");
				if (AntennaSetting != null &&
					(AppGeneralSetting.getInstance().getEnableAntennaSetting() == 3))
				{
					//アンテナ種別
					CustomUtility.setAntennaSettingItem(getApplicationContext(),msg,AntennaSetting);
				}
				break;

			}
			case AirTunerServiceMessageList.Tuner.SET_ANTENNA_TYPE:
			{
				// An arg1 of 0 is logged as success and the current antenna setting is saved. Any
				// other value is logged as an error and nothing is saved.
				if (msg.arg1 == 0)
				{
					Logger.v("setAntennaType is Successful.");
					CustomUtility.saveCurrentAntennaSetting(this);

				}
				else
				{
					LoggerRTM.e("setAntennaType error : " + msg.arg1);
				}
				break;
			}
		}
	}
	//---------------------------------------------------------------------------------------
	// 設定画面戻り処理
    public void setSettingResult(int result)
    {
        Logger.v("setSettingResult activity :" + this);
        Intent intent = new Intent();
        // The same key is read back in onActivityResult when a child settings screen returns its
        // own change result.
        intent.putExtra("setting_change", result);
        // When this activity is embedded in a parent, the result is set on the parent instead of
        // on this activity.
        if (getParent() == null)
        {
            Logger.v("setSettingResult intent:" + intent);
            setResult(RESULT_OK, intent);
        }
        else
        {
            Logger.v("setSettingResult getParent :" + getParent());
            getParent().setResult(RESULT_OK, intent);
         }
    }

    @Override
    public void onBackPressed()
    {
        Logger.v("onBackPressed : PreviousScreen :" + mPreviousScreenId);
        // Id 0 reports the update result to the caller and id 1 discards it. Any other id, such as
        // the Integer.MIN_VALUE default, matches no case, so the activity stays open.
        switch (mPreviousScreenId)
        {
            case PREVIOUS_SCREEN_ID_SCREEN:
            {
                // The value returned by the pre-finish update becomes the "setting_change" extra.
                int result = CustomUtility.updateBeforeFinishSetting(getApplicationContext(),mSf);
                Logger.v("onBackPressed State:" + State.getState() + "; change :" + result);
                setSettingResult(result);
                finish();
                break;
            }
            case PREVIOUS_SCREEN_ID_PLAY:
            {
                // The pre-finish update still runs, but its return value is dropped and no result
                // is set.
                CustomUtility.updateBeforeFinishSetting(getApplicationContext(),mSf);
                finish();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.v("onActivityResult requestCode:" + requestCode + "; resultCode:" + resultCode);

        // Only request code 510 is handled here. RESULT_OK passes on the child's change flag only
        // for previous-screen id 0, and result code 4 goes through the normal back handling.
        if (requestCode  == 510)
        {
            switch (resultCode)
            {
                case RESULT_OK:
                {
                    if (mPreviousScreenId == PREVIOUS_SCREEN_ID_SCREEN)
                    {   //子画面からの終了の場合のみ変更結果取得を行う
                        // Defaults to 0 when the child returned no "setting_change" extra.
                        setSettingResult(data.getIntExtra("setting_change",0));
                        finish();
                    }
                    break;
                }
                case 4:
                {
                    onBackPressed();
                    break;
                }
            }
        }
    }

    public int getPreviousScreenId()
    {
        // Read by the fragment's updateCasInfomationItem to decide whether the contract item is
        // enabled.
        return mPreviousScreenId;
    }

    @Override
    public void onBackgroundSettingEnabled(boolean enabled)
    {
        // mSf is null when onCreate returned early, so the call is skipped in that case.
        if(mSf != null)
        {
            mSf.setBackgroundSoundSettingEnabled(enabled);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu items for use in the action bar
        CustomUtility.createOptionsMenu(this,0, menu);
        // CustomUtility adds the items first, with 0 as its second argument. Their clicks are
        // handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }
}
