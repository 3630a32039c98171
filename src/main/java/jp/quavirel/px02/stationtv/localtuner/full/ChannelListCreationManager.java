/*
 * Builds and serves a single shared list of terrestrial area names, each pairing a Japanese name
 * with an English name, read from the "channel" table of a content provider whose base URI comes
 * from LTSharedPreferences. init must run before getCurrentLocaleAreaName; until it does, the
 * search covers an empty list and returns "". getRegionAndPrefecture looks up one area's region
 * and prefecture in the same table. The index helpers map those names to positions in the
 * array_channel_scan_warea and array_channel_scan_prefecture resources. The list and the
 * English-detection counters are state held by the one instance.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class ChannelListCreationManager {
//-----------------------------------------------------------------------------
// Constants
//-----------------------------------------------------------------------------
    private static final String[] PRESET_PROJECTION_REGION_AND_PREFECTURE
                                  = new String[] { "region", "prefecture" };
    private static final String[] PRESET_PROJECTION_AREA
                                  = new String[] { "area" };
    private static final String   PRESET_SELECTION = "broadcastType = ? AND available = ?";//!< プリセットDB検索条件(SQL)
    /**
     * The two arguments bind broadcastType = 0 (the value of TD) and available = 100 (the value of
     * PRESET_AVAILABLE), in the order of the placeholders in PRESET_SELECTION.
     */
    private static final String[] PRESET_SELECTION_ARGS
                                  = new String[] { "0", "100" };             //!< プリセットDB検索条件(パラメータ)
    private static final String   PRESET_AVAILABLE = "100";                  //!< プリセットDB有効設定
    private static final String   PRESET_SELECTION_AREA = "area = ?";        //!< プリセットDB検索条件(SQL)
    private static final String   TD = "0";                                  //!< プリセットDB地上波

    private static ChannelListCreationManager mInstance = new ChannelListCreationManager();
    private List<AreaName> mList                  = new  ArrayList<AreaName>();
    /**
     * Latches true at the first all-alphanumeric area name; from then on isEn treats every later
     * name as English, whatever its characters.
     */
    private boolean mEnFlag                       = false;
    /**
     * Index of the next list entry to receive an English name; it advances by one per English name
     * and init does not reset it.
     */
    private int mCntEn                            = 0;
    /**
     * Area name of the last row used, so a row repeating it directly is skipped.
     */
    private String mBeforeAreaName                = null;

    private ChannelListCreationManager() {
    }

    public static ChannelListCreationManager getInstance() {
        return mInstance;
    }

    public void init(Context context) {

        // Loads only when the list is empty; a failed load leaves it empty, so a later call tries
        // again.
        if (mList.isEmpty()) {
            mEnFlag    = false;
            List<AreaName> list = createAreaList(context);
            // keep the empty list when the area list could not be loaded
            if (list != null) {
                mList = list;
            }
        }
    }

    public String getCurrentLocaleAreaName (String areaName) {

        if (null == areaName) {

            Logger.v("areaName is null");

            return "";
        }

        // A name matches whether it is given in Japanese or English, so a value stored in either
        // language maps to the current locale's name; the first matching entry wins.
        for (int i = 0; i < mList.size(); i++) {

            if (areaName.equals(mList.get(i).getAreaNameJp())) {

                return mList.get(i).getAreaName();
            } else if (areaName.equals(mList.get(i).getAreaNameEn())) {

                return mList.get(i).getAreaName();
            }
        }

        return "";
    }

    public RegionAndPrefecture getRegionAndPrefecture(Context context, String areaName) {

        Cursor cursor = null;
        String regionName;
        String prefectureName;

        String[] args = new String[] { areaName };

        try {

            // Only the first row's region and prefecture are used; the method returns null when
            // the query throws, yields no cursor or finds no rows.
            cursor = new ContentProviderClientUtility(context).
                    query(getContentProviderUri(context, "channel"),
                            PRESET_PROJECTION_REGION_AND_PREFECTURE, PRESET_SELECTION_AREA,
                            args, null);
        } catch (Exception e) {

            LoggerRTM.e("ChannelListCreationManager#getRegionAndPrefectureName error : " + e.getMessage());

            cursor = null;
        }

        if (cursor == null) {

            Logger.i("ChannelListCreationManager#getRegionAndPrefectureName : cursor is null");

            return null;
        }

        if (cursor.getCount() == 0) {

            LoggerRTM.e("ChannelListCreationManager#getRegionAndPrefectureName : cursor is empty");

            cursor.close();

            return null;
        }

        cursor.moveToFirst();

        regionName = cursor.getString(0);
        prefectureName = cursor.getString(1);

        RegionAndPrefecture regionAndPrefecture
                = new RegionAndPrefecture(regionName,prefectureName);

        cursor.close();

        return regionAndPrefecture;
    }
    /**
     * Relies on row order: all Japanese names come first, then the English names in the same
     * order, so the nth English name pairs with the nth Japanese one. Example: rows 東京, 東京, 大阪,
     * Tokyo, Osaka add 東京, skip the repeat, add 大阪, then set Tokyo on entry 0 and Osaka on entry
     * 1.
     */
    private List<AreaName> createAreaList(Context context) {

        String areaName;
        Cursor cursor = null;
        boolean nextFlag = true;

        if(context == null) {

            Logger.d("context == null");

            return null;
        }

        List<AreaName> list = new  ArrayList<AreaName>();

        try {

            cursor = new ContentProviderClientUtility(context).
                    query(getContentProviderUri(context, "channel"),
                            PRESET_PROJECTION_AREA, PRESET_SELECTION,
                            PRESET_SELECTION_ARGS, null);
        } catch (Exception e) {

            LoggerRTM.e("ChannelListCreationManager#createAreaList error : " + e.getMessage());

            cursor = null;
        }

        if (cursor == null) {

            Logger.i("ChannelListCreationManager#createAreaList : cursor is null");

            return null;
        }

        if (cursor.getCount() == 0) {

            LoggerRTM.e("ChannelListCreationManager#createAreaList : cursor is empty");

            cursor.close();

            return null;
        }

        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {

            nextFlag = true;

            // The duplicate check compares only with the previous row used, so repeats that are
            // not adjacent are kept as separate entries.
            if ((list.size() > 0) && (mBeforeAreaName != null)) {

                if (mBeforeAreaName.equals(cursor.getString(0))) {

                    nextFlag = false;
                }
            }

            if (nextFlag) {

                areaName = cursor.getString(0);

                mBeforeAreaName = areaName;

                // Only the first English name has to consist purely of ASCII letters and digits;
                // later names, such as ones with spaces, still count as English because the flag
                // stays set.
                if (isEn(areaName)) {

                    list.get(mCntEn).setAreaNameEn(areaName);

                    mCntEn++;
                } else {
                    list.add(new AreaName(areaName));
                }
            }

            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    private Uri getContentProviderUri(Context context, String dbName) {
        // The table name is appended directly to the stored base URI with no separator added.
        return Uri.parse(LTSharedPreferences.getInstance().getContentProviderUri(context) + dbName);
    }

    private boolean isEn(String areaName) {

        if (mEnFlag == true) {

            return true;
        }

        if (areaName != null) {

            // English characters only
            if (areaName.matches("[a-zA-Z0-9]+")) {

                mEnFlag = true;

                return true;
            }
        }

        return false;
    }

    public int getRegionIndex(Context context, String regionName) {
        if(context == null) {

            Logger.d("context == null");

            return -1;
        }

        if(regionName == null) {

            Logger.d("regionName == null");

            return -1;
        }

        String[] regionList
            = context.getResources().getStringArray(R.array.array_channel_scan_warea);

        for(int i = 0; i < regionList.length; i++) {

            if (regionName.equals(regionList[i])) {

                return i;
            }
        }

        return -1;
    }

    public String getRegionName(Context context, int index) {

        if(context == null) {

            Logger.d("context == null");

            return "";
        }

        String[] regionNameList
            = context.getResources().getStringArray(R.array.array_channel_scan_warea);

        // An index at or past the end of the array gives "", the same result as a null context.
        if(regionNameList.length <= index) {

            return "";
        }

        return regionNameList[index];
    }

    public static class RegionAndPrefecture {
        private String mRegionName = null;
        private String mPrefectureName = null;

        public RegionAndPrefecture(String regionName, String prefectureName) {

            mRegionName = regionName;
            mPrefectureName = prefectureName;
        }

        public String getRegionName() {
            return mRegionName;
        }

        public String getPrefectureName() {
            return mPrefectureName;
        }

        /**
         * Same lookup as the outer getRegionIndex, but on the stored region name; returns -1 when
         * that name is not in the array.
         */
        public int getRegionIndex(Context context) {
            String[] regionList
                = context.getResources().getStringArray(R.array.array_channel_scan_warea);

            for(int i = 0; i < regionList.length; i++) {

                if (mRegionName.equals(regionList[i])) {

                    return i;
                }
            }

            return -1;
        }
        public int getPrefectureIndex(Context context) {

            int regionIndex = getRegionIndex(context);

            if(regionIndex == -1) {

                return -1;
            }

            // The prefecture resource is a typed array of array resource ids, one per region in
            // the same order as array_channel_scan_warea, so the region index selects which
            // prefecture list to search.
            TypedArray typedArray =
                context.getResources().obtainTypedArray(R.array.array_channel_scan_prefecture);

            int prefectureListId = typedArray.getResourceId(regionIndex, 0);

            String[] prefectureList
                = context.getResources().getStringArray(prefectureListId);
            // Recycled once the id has been read and its string array loaded; the typed array is
            // not used after this point.
            typedArray.recycle();

            for(int i = 0; i < prefectureList.length; i++) {

                if (mPrefectureName.equals(prefectureList[i])) {

                    return i;
                }
            }

            return -1;
        }
    }

    public static class AreaName {
        private String mAreaNameJp = null;
        private String mAreaNameEn = null;

        public AreaName(String areaNameJp) {

            mAreaNameJp = areaNameJp;
        }

        public void setAreaNameEn(String areaNameEn) {

            mAreaNameEn = areaNameEn;
        }

        public String getAreaName() {
            // Only an exact ja_JP default locale yields the Japanese name. Any other locale,
            // including Japanese without a country, gets the English name, which stays null if no
            // English row was paired with this entry.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                return mAreaNameJp;
            } else {
                return mAreaNameEn;
            }
        }

        public String getAreaNameJp() {
            return mAreaNameJp;
        }

        public String getAreaNameEn() {
            return mAreaNameEn;
        }

    }
}
