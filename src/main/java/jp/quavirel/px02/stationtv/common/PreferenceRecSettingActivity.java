/*
 * Hosts the recording settings screen: the activity places SettingFragment in its content area,
 * and the fragment builds its items from an XML resource backed by the DefaultSharedPreferences
 * file. Based on AppGeneralSetting values, the fragment removes or relabels the storage-media item
 * and the full-seg data item. Items that stay get listeners that reject changes while recording,
 * and these listeners use the static mContext set in onCreate for toasts and preference reads.
 * When a recording starts, the activity finishes, and each time the fragment resumes it passes
 * itself to CustomUtility to update the storage choices.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.preferences.BasePreferenceFragment;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * 録画設定画面の処理.
 */
public class PreferenceRecSettingActivity extends TransPreferenceActivity {
    /**
     * This field is static, so it holds whichever instance last passed the full onCreate. A
     * duplicate instance or one created during a restart returns early and leaves it unchanged.
     */
    private static Context mContext;    // Fragmentから参照するためのStatic変数.

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // すでにじぶん自身のActivityが存在する場合
        if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new PreferenceRecSettingActivity[0]), false, null, null, false)) {
            // A duplicate instance sets this flag, still calls super.onCreate, finishes, and
            // returns; onDestroy uses the flag to skip its usual path and then resets it.
            mIsNoProcessForCreateAndDestroy = true;

            super.onCreate(savedInstanceState);

            finish();

            Logger.d("out: PreferenceRecSettingActivity already exists, so do nothing");
            return;
        }

        super.onCreate(savedInstanceState);

        if (App.getInstance().isRestarting()) {
            return;
        }

        ActionBar actionBar = this.getActionBar();
        // A missing action bar throws here, so the fragment is never attached in that case.
        if (actionBar == null) {
            throw new NullPointerException("ActionBar Object is null.");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // コンテキスト設定.
        mContext = this;

        // 録画設定フラグメント設定.
        getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new SettingFragment())
                            .commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // すでにじぶん自身のActivityが存在する場合
        if (mIsNoProcessForCreateAndDestroy) {
            // A duplicate instance that finished in onCreate runs only the base teardown and
            // resets the flag.
            super.onDestroy();

            mIsNoProcessForCreateAndDestroy = false;

            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sdUnmount() {
        Logger.v("sdUnmount");
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up button calls the superclass back handling directly.
                super.onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(Message msg) {
        // A null message is logged and ignored.
        if (msg == null) {
            Logger.w("msg == null");
            return;
        }

        switch (msg.what) {
        // Both an immediate recording start and the pre-start of a reserved recording close the
        // settings screen.
        case AirTunerServiceMessageList.Record.NOTIFY_RECORD_START:
        case AirTunerServiceMessageList.Record.NOTIFY_PRESTART_RESERVATION_RECORD:
            finish();
            break;

        default:
            break;
        }

        return;
    }

    /**
     * Fragment 設定クラス.
     */
    public static class SettingFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void create(Bundle savedInstanceState) {
            PreferenceManager preferenceManager = getPreferenceManager();
            // The preference manager is pointed at the file name and mode from
            // DefaultSharedPreferences before the XML is loaded, so the items read and write that
            // file instead of the package default.
            preferenceManager.setSharedPreferencesName(DefaultSharedPreferences.getName());
            preferenceManager.setSharedPreferencesMode(DefaultSharedPreferences.getMode());

            // 録画設定画面読み込み.
            addPreferencesFromResource(R.xml.settings_preference_rec_setting);

            // 録画保存先メディア種別設定.
            ListPreference psRecStoreMedia = (ListPreference) findPreference("RecStoreMediaKey");
            // The item is looked up after inflation; if the key is missing from the XML, this
            // whole block is skipped.
            if (psRecStoreMedia != null) {
                // 匿名クラスから参照する変数を宣言する.
                PreferenceScreen container = getPreferenceScreen();
                // These values are fixed before the anonymous action, which runs at once through
                // invoke(); its return statements only skip attaching the listener.
                final int targetType = AppGeneralSetting.getInstance().getTargetType();
                final int recordStoreType = AppGeneralSetting.getInstance().getRecordStoreType();

                new IDelegate.IAction() {
                    @Override
                    public void invoke() {
                    // 録画保存先の種別により制御する
                    switch (recordStoreType) {
                    // Store types 1 and 3 always remove the item. Type 2 removes it when
                    // targetType is 1 and otherwise relabels it for full-seg. Any other type keeps
                    // the XML labels. Both kept cases then get the listener below.
                    case 1:
                    case 3:
                        // 録画保存先選択の設定項目は不要
                        if (container != null) {
                            container.removePreference(psRecStoreMedia);
                        }
                        return;     // 以降のリスナー設定は行わない

                    case 2:
                        if (targetType == 1) {
                            // 録画保存先選択の設定項目は不要
                            if (container != null) {
                                container.removePreference(psRecStoreMedia);
                            }
                            return;

                        } else {
                            // ラベルとサマリーを変更表示する
                            psRecStoreMedia.setTitle(R.string.label_rec_store_media_setting_fullseg);
                            psRecStoreMedia.setDialogTitle(R.string.label_rec_store_media_setting_fullseg);
                            psRecStoreMedia.setSummary(R.string.label_rec_store_media_setting_fullseg_description);
                        }
                        break;

                    default:
                        break;
                    }

                    // 録画中は設定させない.
                    psRecStoreMedia.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference aPreference, Object aNewValue) {

                            Logger.d("key=" + aPreference.getKey() + ", newValue=" + aNewValue);

                            // 録画処理中
                            if (State.isRecording()) {
                                Toaster.showShort(mContext, R.string.toast_error_keep_recording_cannot_use);
                                return false;
                            }

                            // セグメント種別が2以外でアンテナ強制切替が有効の場合
                            if (LTSharedPreferences.getInstance().getSegmentTypeSetting(mContext) != 2
                                    && AppGeneralSetting.getInstance().getForceChangeAntennaSetting()) {

                                String oldRecStoreMedia = psRecStoreMedia.getValue();
                                String newRecStoreMedia = Utility.nvl(aNewValue, "").toString();

                                // 保存先が"3"から"2"に変更された場合は注意を通知する
                                if ("3".equals(oldRecStoreMedia) && "2".equals(newRecStoreMedia)) {

                                    String title   = getString(R.string.dlg_title_notice);
                                    String message = getString(R.string.label_notice_record_fullseg_message2);
                                    // The notice is only informational: execution continues to
                                    // return true, so the new value is still saved.
                                    LTDialogUtility.showConfirm(getActivity(), message, title, null, null, 1);
                                }
                            }

                            return true;
                        }
                    });

                }
                }.invoke();
            }

            // フルセグデータ記録.
            CheckBoxPreference psRecFullsegData = (CheckBoxPreference) findPreference("RecFullsegDataKey");
            // Like the media item, this block is skipped when the key is not in the XML.
            if (psRecFullsegData != null) {
                // 匿名クラスから参照する変数を宣言する.
                PreferenceScreen container = getPreferenceScreen();
                final int targetType = AppGeneralSetting.getInstance().getTargetType();
                final boolean enableFullsegBml = AppGeneralSetting.getInstance().getEnableFullsegBml();

                new IDelegate.IAction() {
                    @Override
                    public void invoke() {
                    // The item is kept only when targetType is not 1 and full-seg BML is enabled;
                    // for example, targetType 1 removes it no matter what the BML setting is.
                    if (targetType != 1 && enableFullsegBml) {
                        //// フルセグbml表示可能時のみ表示する

                        // 録画中は設定させない.
                        psRecFullsegData.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference aPreference, Object aNewValue) {
                                Logger.d("key=" + aPreference.getKey() + ", newValue=" + aNewValue);

                                // 録画処理中
                                if (State.isRecording()) {
                                    Toaster.showShort(mContext, R.string.toast_error_keep_recording_cannot_use);
                                    return false;
                                }

                                return true;
                            }
                        });
                    }
                    else {
                        // 不要なメニューは非表示にする
                        if (container != null) {
                            container.removePreference(psRecFullsegData);
                        }
                    }
                }   // invoke()  end.
                }.invoke(); // new  end.
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResume() {
            super.onResume();
            Logger.v("onResume");

            // 保存先ストレージの選択項目を動的に変更.
            CustomUtility.changeSaveStorageItem(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }
    }
}
