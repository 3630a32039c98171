/*
 * Runs the region settings screen, where the user edits a postal code and a prefecture that are
 * stored both in shared preferences and in the current entry of the station channel list. On
 * creation the activity shows SettingFragment, which first copies the station list entry's stored
 * values into preferences through RegionSettingUtility's load methods and then shows them as
 * preference summaries. When either value is missing or unknown, the load methods fall back to the
 * area whose label resource is label_channel_scan_area_28 and write that default back into the
 * list entry. When the user changes a preference, the fragment's listener validates it, updates
 * the summary, saves it into the station list entry (which persists the list as XML) and sends the
 * BML area code to the tuner service. RegionSettingUtility reaches the station list only through
 * the LTStationChannelManager singleton and its current list index.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.preferences.BasePreferenceFragment;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationListData;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Activity shell for the region settings; its own logic is limited to the single-instance guard,
 * the restart checks and the home button, while the settings themselves live in SettingFragment.
 */
public class PreferenceRegionSettingActivity extends TransPreferenceActivity {

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v("in");

        // 本 Activityが既に起動しているとき(生成中）は、複数起動させない
        boolean ret = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new PreferenceRegionSettingActivity[0]),
                false, null, null, false);
        // A matching instance is already running, so this one is closed at once; super.onCreate
        // must still run before finish, because Android requires every Activity to call through to
        // it.
        if (ret) {
            // Tells onDestroy that setup never happened, so it only calls super and clears the
            // flag.
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);

            // 本アクティビティは終了させる
            finish();

            Logger.d("out: PreferenceRegionSettingActivity already exists, so do nothing");
            return;
        }

        super.onCreate(savedInstanceState);

        // While the app is restarting, the action bar and fragment are not set up, so the screen
        // stays empty until the restart finishes.
        if (App.getInstance().isRestarting()) {
            Logger.v("out: restart");
            return;
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The fragment replaces the root content view; its create method then builds the
        // preferences and loads the current values.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, new SettingFragment());
        transaction.commit();

        Logger.v("out");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        Logger.v("in");
        super.onStart();

        if (App.getInstance().isRestarting()) {
            Logger.v("out: restart");
            return;
        }

        Logger.v("out");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        Logger.v("in");
        super.onResume();

        if (App.getInstance().isRestarting()) {
            Logger.v("out: restart");
            return;
        }

        Logger.v("out");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Logger.v("in");
        super.onPause();

        if (App.getInstance().isRestarting()) {
            Logger.v("out: restart");
            return;
        }

        Logger.v("out");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        Logger.v("in");
        super.onStop();

        if (App.getInstance().isRestarting()) {
            Logger.v("out: restart");
            return;
        }

        Logger.v("out");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Logger.v("in");

        // Set only by the duplicate-instance branch of onCreate, so this path skips the normal
        // teardown and resets the flag.
        if (mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;

            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();

        if (App.getInstance().isRestarting()) {
            Logger.v("out: restart");
            return;
        }

        Logger.v("out");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        Logger.v("in");

        super.onBackPressed();

        Logger.v("out");
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Logger.v("in");

        switch (item.getItemId()) {
        // The action bar's up arrow acts like the back key; the result of
        // super.onOptionsItemSelected is still returned for every item, including home.
        case android.R.id.home:
            super.onBackPressed();
            break;
        default:
            break;
        }

        Logger.v("out");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static helpers that move the postal code and prefecture between shared preferences and the
     * current LTStationListData entry. Each public load or save method first resolves that entry
     * and returns silently when the list is null, the index is outside 0..size-1, or the entry is
     * null.
     */
    public static class RegionSettingUtility {

        /**
         * Copies the current entry's zip code into the ps_post_number preference, reading from the
         * list and not writing back to it unless a default is needed. Example: an entry holding
         * "1234567" sets the preference to "1234567"; an entry holding null or "" goes to
         * loadDefaultZipCodeAndSave.
         */
        public static void loadZipCode(Context context) {
            Logger.v("in");

            LTStationChannelManager stationChannelManager = LTStationChannelManager.getInstance();
            int currentListIndex = stationChannelManager.getCurrentListIndex();
            List<LTStationListData> stationListDataList = stationChannelManager.getList();
            if (stationListDataList == null) {
                Logger.v("out: stationListDataList == null");
                return;
            }
            int stationListDataListSize = stationListDataList.size();

            // Guards both ends of the range; for example, index 3 with a list of size 3 returns
            // early, as does -1.
            if (currentListIndex < 0 || stationListDataListSize <= currentListIndex) {
                Logger.v("out: currentListIndex < 0 || stationListDataListSize <= currentListIndex. currentListIndex=" + currentListIndex + ", stationListDataListSize=" + stationListDataListSize);
                return;
            }

            LTStationListData stationListData = stationListDataList.get(currentListIndex);
            if (stationListData == null) {
                Logger.v("out: stationListData == null");
                return;
            }

            String zipCodeString = stationListData.getZipCodeForFullSegBML();
            // Null and the empty string are both treated as "nothing stored", and both take the
            // default path, which also fills the entry.
            if (zipCodeString == null) {
                Logger.v("out: zipCodeString == null");
                loadDefaultZipCodeAndSave(context);
                return;
            }
            if (zipCodeString.equals("")) {
                Logger.v("out: zipCodeString.equals(LTStationListData.ZIP_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE)");
                loadDefaultZipCodeAndSave(context);
                return;
            }

            DefaultSharedPreferences.setString(context, context.getString(R.string.ps_post_number), zipCodeString);

            Logger.v("out");
        }

        /**
         * Sets the ps_state preference to the entry value of the ListPreference whose area code
         * matches the entry's stored area code. prefectureValueCharSequenceArray must be those
         * entry values, because the stored string has to be one of them for the list to show it as
         * selected.
         */
        public static void loadPrefecture(Context context, CharSequence[] prefectureValueCharSequenceArray) {
            Logger.v("in");

            LTStationChannelManager stationChannelManager = LTStationChannelManager.getInstance();
            int currentListIndex = stationChannelManager.getCurrentListIndex();
            List<LTStationListData> stationListDataList = stationChannelManager.getList();
            if (stationListDataList == null) {
                Logger.v("out: stationListDataList == null");
                return;
            }
            int stationListDataListSize = stationListDataList.size();

            if (currentListIndex < 0 || stationListDataListSize <= currentListIndex) {
                Logger.v("out: currentListIndex < 0 || stationListDataListSize <= currentListIndex. currentListIndex=" + currentListIndex + ", stationListDataListSize=" + stationListDataListSize);
                return;
            }

            LTStationListData stationListData = stationListDataList.get(currentListIndex);
            if (stationListData == null) {
                Logger.v("out: stationListData == null");
                return;
            }

            int areaCode = stationListData.getAreaCodeForFullSegBML();
            // -1 is the code the entry holds when no area has been stored; it takes the default
            // path, as does a code that no entry value maps to.
            if (areaCode == -1) {
                Logger.v("out: areaCode == LTStationListData.AREA_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE");
                loadDefaultPrefectureAndSave(context);
                return;
            }

            String prefecture = findPrefectureFromAreaCode(context, areaCode, prefectureValueCharSequenceArray);
            if (prefecture == null) {
                Logger.v("out: prefecture == null");
                loadDefaultPrefectureAndSave(context);
                return;
            }

            DefaultSharedPreferences.setString(context, context.getString(R.string.ps_state), prefecture);

            Logger.v("out: prefecture=" + prefecture);
        }

        /**
         * Writes the default zip code, taken from the area data for label_channel_scan_area_28,
         * into both the preference and the station list entry, so the next load finds a stored
         * value.
         */
        private static void loadDefaultZipCodeAndSave(Context context) {
            Logger.v("in");

            AreaDataUtility areaDataUtility = new AreaDataUtility();
            AreaDataUtility.AreaData areaData = areaDataUtility.getAreaDataFromResourceId(R.string.label_channel_scan_area_28);
            String zipCodeString = areaData.getZipCode();

            DefaultSharedPreferences.setString(context, context.getString(R.string.ps_post_number), zipCodeString);

            // saveZipCode persists the whole station list as XML, so a default is saved even
            // though the user never chose it.
            saveZipCode(context, zipCodeString);

            Logger.v("out: zipCodeString=" + zipCodeString);
        }

        /**
         * Default prefecture: the label string of label_channel_scan_area_28 is stored in
         * preferences as is and, through savePrefecture, converted to its area code for the
         * station list entry.
         */
        private static void loadDefaultPrefectureAndSave(Context context) {
            Logger.v("in");

            String prefecture = context.getString(R.string.label_channel_scan_area_28);

            DefaultSharedPreferences.setString(context, context.getString(R.string.ps_state), prefecture);

            savePrefecture(context, prefecture);

            Logger.v("out");
        }

        /**
         * Maps a prefecture string to its area code via AreaDataUtility, returning -1 when no area
         * data matches; savePrefecture and findPrefectureFromAreaCode both compare against this
         * -1.
         */
        private static int findAreaCodeFromPrefecture(Context context, String prefecture) {
            Logger.v("in");

            AreaDataUtility areaDataUtility = new AreaDataUtility();
            AreaDataUtility.AreaData areaData = areaDataUtility.getAreaDataFromAreaWording(context, prefecture);
            if (areaData == null) {
                Logger.v("out: areaData == null");
                return -1;
            }

            int areaCode = areaData.getAreaCode();

            Logger.v("out: areaCode=" + areaCode);
            return areaCode;
        }

        /**
         * Reverse lookup from area code to prefecture string, returning null either when the code
         * has no area data or when no entry value maps to it; both null cases send loadPrefecture
         * to the default.
         */
        private static String findPrefectureFromAreaCode(Context context, int areaCode, CharSequence[] prefectureValueCharSequenceArray) {
            Logger.v("in");

            // 'ありえないAreaCode'のときは、'ありえないPrefecture'を返す
            AreaDataUtility areaDataUtility = new AreaDataUtility();
            AreaDataUtility.AreaData areaData = areaDataUtility.getAreaDataFromAreaCode(areaCode);
            if (areaData == null) {
                Logger.v("out: areaData == null");
                return null;
            }

            // prefectureStringに対してareaCodeが一致したら、そのprefectureStringを返す
            int prefectureValueLength = prefectureValueCharSequenceArray.length;
            // Linear search that builds a fresh AreaDataUtility for each candidate, so the cost
            // grows with the number of entry values; the first entry value whose code matches wins
            // when several share a code.
            for (int i = 0; i < prefectureValueLength; i++) {
                String prefecture = prefectureValueCharSequenceArray[i].toString();
                int tmpAreaCode = findAreaCodeFromPrefecture(context, prefecture);
                if (areaCode == tmpAreaCode) {
                    Logger.v("out: prefecture: " + prefecture);
                    return prefecture;
                }
            }

            Logger.v("out: not found.");
            return null;
        }

        /**
         * Stores the zip code string as given, with no format check, in the current entry and
         * writes the list to XML; callers check the value first (onSharedPreferenceChanged accepts
         * only seven digits).
         */
        public static void saveZipCode(Context context, String zipCodeString) {
            Logger.v("in");

            LTStationChannelManager stationChannelManager = LTStationChannelManager.getInstance();
            int currentListIndex = stationChannelManager.getCurrentListIndex();
            List<LTStationListData> stationListDataList = stationChannelManager.getList();
            if (stationListDataList == null) {
                Logger.v("out: stationListDataList == null");
                return;
            }
            int stationListDataListSize = stationListDataList.size();

            if (currentListIndex < 0 || stationListDataListSize <= currentListIndex) {
                Logger.v("out: currentListIndex < 0 || stationListDataListSize <= currentListIndex. currentListIndex=" + currentListIndex + ", stationListDataListSize=" + stationListDataListSize);
                return;
            }

            LTStationListData stationListData = stationListDataList.get(currentListIndex);
            if (stationListData == null) {
                Logger.v("out: stationListData == null");
                return;
            }

            if (zipCodeString == null) {
                Logger.v("out: zipCodeString == null");
                return;
            }

            stationListData.setZipCodeForFullSegBML(zipCodeString);

            // saveXmlData persists the whole list, not just the changed entry.
            stationChannelManager.saveXmlData();

            Logger.v("out");
        }

        /**
         * Converts the prefecture to an area code and stores that code, not the string, in the
         * current entry; a prefecture with no area data leaves the entry and the XML unchanged.
         */
        public static void savePrefecture(Context context, String prefecture) {
            Logger.v("in");

            LTStationChannelManager stationChannelManager = LTStationChannelManager.getInstance();
            int currentListIndex = stationChannelManager.getCurrentListIndex();
            List<LTStationListData> stationListDataList = stationChannelManager.getList();
            if (stationListDataList == null) {
                Logger.v("out: stationListDataList == null");
                return;
            }
            int stationListDataListSize = stationListDataList.size();

            if (currentListIndex < 0 || stationListDataListSize <= currentListIndex) {
                Logger.v("out: currentListIndex < 0 || stationListDataListSize <= currentListIndex. currentListIndex=" + currentListIndex + ", stationListDataListSize=" + stationListDataListSize);
                return;
            }

            LTStationListData stationListData = stationListDataList.get(currentListIndex);
            if (stationListData == null) {
                Logger.v("out: stationListData == null");
                return;
            }

            if (prefecture == null) {
                Logger.v("out: prefecture == null");
                return;
            }

            int areaCode = findAreaCodeFromPrefecture(context, prefecture);
            if (areaCode == -1) {
                Logger.v("out: areaCode == LTStationListData.AREA_CODE_FOR_FULL_SEG_BML_DEFAULT_VALUE");
                return;
            }

            stationListData.setAreaCodeForFullSegBML(areaCode);

            stationChannelManager.saveXmlData();

            Logger.v("out");
        }

        /**
         * Reduces a postal code to seven digits, returning it bare or as "ddd-dddd", or null when
         * there are no digits. Example: "123-4567" becomes 1234567, giving "1234567" or
         * "123-4567"; "12345" becomes 12345, padded to "0012345", giving "001-2345".
         */
        public static String getValidZipCodeString(String zipCodeString, boolean shouldReturnOnlyZipCodeDigits) {
            if (zipCodeString == null) {
                Logger.v("out: zipCodeString == null");
                return null;
            }
            // All non-digit characters are dropped, so hyphens, spaces and the full-width forms of
            // digits are all removed before parsing.
            String digitString = zipCodeString.replaceAll("[^0-9]", "");
            if (digitString.length() <= 0) {
                Logger.v("out: digitString.length() <= 0");
                return null;
            }
            int digits = Integer.parseInt(digitString);
            // Values above seven digits are rejected; for example "12345678" gives null.
            if (digits < 0 || 9999999 < digits) {
                Logger.v("out: digits < 0 || 9999999 < digits");
                return null;
            }

            String result;

            // ０詰めする
            String zipCodeStringOnlyDigits = String.format("%07d", digits);

            if (shouldReturnOnlyZipCodeDigits) {
                result = zipCodeStringOnlyDigits;
                Logger.v("zipCodeStringOnlyDigits: " + result);
            } else {
                // Splits after the third digit to build the hyphenated form shown as the summary.
                result = String.format("%s-%s", zipCodeStringOnlyDigits.substring(0, 3), zipCodeStringOnlyDigits.substring(3));
                Logger.v("zipCodeStringContainingHyphen: " + result);
            }

            return result;
        }

    }

    /**
     * Preference screen holding the postal code EditTextPreference and the prefecture
     * ListPreference, both found by their ps_post_number and ps_state keys; it listens for
     * preference changes while it exists and pushes each accepted change into the station list and
     * the tuner service.
     */
    public static class SettingFragment extends BasePreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void create(Bundle savedInstanceState) {
            Logger.v("in");

            // SharedPreferencesの初期設定を行う
            PreferenceManager preferenceManager = getPreferenceManager();
            // The preference manager's store name and mode must be set before
            // addPreferencesFromResource, so that the inflated preferences read and write that
            // store.
            preferenceManager.setSharedPreferencesName(DefaultSharedPreferences.getName());
            preferenceManager.setSharedPreferencesMode(DefaultSharedPreferences.getMode());

            // リソースから PreferenceScreen を読み込む
            addPreferencesFromResource(R.xml.settings_preference_region_setting);

            // Registration is paired with the unregister in onDestroy, so change callbacks stop
            // once the fragment is gone.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (sharedPreferences != null) {
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            }

            // Loading comes before the summary update, so the summary shows the value just copied
            // from the station list, or the default written in its place.
            RegionSettingUtility.loadZipCode(getApplicationContext());
            updateZipCodePreferenceSummary(DefaultSharedPreferences.getString(getApplicationContext(), getString(R.string.ps_post_number), ""));

            Preference preference = findPreference(getString(R.string.ps_state));
            if (preference == null) {
                Logger.v("out: preference == null");
                return;
            }
            if (!(preference instanceof ListPreference)) {
                Logger.v("out: !(preference instanceof ListPreference)");
                return;
            }

            ListPreference listPreference = (ListPreference) preference;
            // The list's entry values are the strings loadPrefecture may store, keeping the stored
            // value selectable in this list.
            CharSequence[] prefectureValueCharSequenceArray = listPreference.getEntryValues();
            RegionSettingUtility.loadPrefecture(getApplicationContext(), prefectureValueCharSequenceArray);
            updatePrefecturePreferenceSummary(DefaultSharedPreferences.getString(getApplicationContext(), getString(R.string.ps_state)));

            Logger.v("out");
        }

        @Override
        public void onDestroy() {
            Logger.v("in");
            super.onDestroy();

            // Removes the listener registered in create.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (sharedPreferences != null) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            }

            Logger.v("out");
        }

        /**
         * Handles edits to either key; other keys are ignored. Each accepted change updates the
         * summary, saves to the station list entry and then asks the tuner service to set the BML
         * area code, so the service sees the saved value.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Logger.v("in. key=" + key);

            if (key.equals(getString(R.string.ps_post_number))) {
                Preference preference = findPreference(key);
                if (preference == null) {
                    Logger.v("out: preference == null");
                    return;
                }
                if (!(preference instanceof EditTextPreference)) {
                    Logger.v("out: !(preference instanceof EditTextPreference)");
                    return;
                }

                EditTextPreference editTextPreference = (EditTextPreference) preference;
                String zipCodeString = editTextPreference.getText();
                if (zipCodeString == null) {
                    Logger.v("out: zipCodeString == null");
                    return;
                }

                // Only exactly seven ASCII digits are accepted; "123-4567" or "123456" fails and
                // triggers the toast.
                Pattern patern = Pattern.compile("^\\d{7}$");
                Matcher matcher = patern.matcher(zipCodeString);
                if (!matcher.matches()) {
                    Toaster.showLong(getApplicationContext(), R.string.toast_error_input_post_number);

                    // The summary still holds the last accepted code in hyphenated form, so
                    // converting it back to bare digits gives the value to restore into the text
                    // field.
                    CharSequence oldZipcodeCharSequence = editTextPreference.getSummary();
                    if (oldZipcodeCharSequence == null) {
                        Logger.v("out: oldZipCodeCharSequence == null");
                        return;
                    }
                    // With the summary "123-4567" this yields "1234567", which then replaces the
                    // rejected input.
                    String oldZipCodeString = RegionSettingUtility.getValidZipCodeString(oldZipcodeCharSequence.toString(), true);
                    if (oldZipCodeString == null) {
                        Logger.v("out: oldZipCodeString == null");
                        return;
                    }
                    editTextPreference.setText(oldZipCodeString);

                    Logger.v("out: !matcher.matches()");
                    return;
                }
                // Done before saving, so the text keeps the bare digits and the summary gets the
                // hyphen.
                updateZipCodePreferenceSummary(zipCodeString);

                RegionSettingUtility.saveZipCode(getApplicationContext(), zipCodeString);

                TunerServiceMessage.sendSetBmlAreaCode(getActivity());

            } else if (key.equals(getString(R.string.ps_state))) {
                Preference preference = findPreference(getString(R.string.ps_state));
                if (preference == null) {
                    Logger.v("out: preference == null");
                    return;
                }
                if (!(preference instanceof ListPreference)) {
                    Logger.v("out: !(preference instanceof ListPreference)");
                    return;
                }

                ListPreference listPreference = (ListPreference) preference;
                // The value, not the summary, is read, because it is the string savePrefecture
                // maps to an area code.
                String prefecture = listPreference.getValue(); // summary要素ではなく
                if (prefecture == null) {
                    Logger.v("out: prefecture == null");
                    return;
                }
                updatePrefecturePreferenceSummary(prefecture);

                RegionSettingUtility.savePrefecture(getApplicationContext(), prefecture);

                TunerServiceMessage.sendSetBmlAreaCode(getActivity());
            }

            Logger.v("out");
        }

        /**
         * Sets the text to bare digits and the summary to the hyphenated form, both derived from
         * the same input; for "1234567" the text becomes "1234567" and the summary "123-4567",
         * while unusable input sets both to null.
         */
        private void updateZipCodePreferenceSummary(String zipCodeString) {
            Logger.v("in");

            Preference preference = findPreference(getString(R.string.ps_post_number));
            if (preference == null) {
                Logger.v("out: preference == null");
                return;
            }
            if (!(preference instanceof EditTextPreference)) {
                Logger.v("out: !(preference instanceof EditTextPreference)");
                return;
            }

            EditTextPreference editTextPreference = (EditTextPreference) preference;

            String zipCodeWithoutHyphen = RegionSettingUtility.getValidZipCodeString(zipCodeString, true);
            String zipCodeWithHyphen = RegionSettingUtility.getValidZipCodeString(zipCodeString, false);

            editTextPreference.setText(zipCodeWithoutHyphen);
            editTextPreference.setSummary(zipCodeWithHyphen);

            Logger.v("out");
        }

        /**
         * Stores the same string as both value and summary, so the summary shows the entry value
         * itself.
         */
        private void updatePrefecturePreferenceSummary(String prefecture) {
            Logger.v("in");

            Preference preference = findPreference(getString(R.string.ps_state));
            if (preference == null) {
                Logger.v("out: preference == null");
                return;
            }
            if (!(preference instanceof ListPreference)) {
                Logger.v("out: !(preference instanceof ListPreference)");
                return;
            }

            ListPreference listPreference = (ListPreference) preference;

            listPreference.setValue(prefecture);
            listPreference.setSummary(prefecture);

            Logger.v("out");
        }

    }
}
