/*
 * Resolves broadcast-area records (area code, prefecture code, region code, postal code) from one
 * of three inputs: a displayed area name, a string resource ID, or a list of service IDs. Every
 * lookup rebuilds the fixed table from createAreaData() and scans it in row order, so the first
 * matching row wins. The name and resource lookups chain into getAreaDataFromAreaCode, and so does
 * the service-ID lookup. That method turns wide-area codes 1 to 6 into a narrow code before it
 * searches. No instance state is kept between calls.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 *  AreaDataの対応表
 *
 *  地域を特定することの出来るデータであるAreaDataを取得するためのクラス
 */
public final class AreaDataUtility
{
    /**
     *  対応表の作成
     *
     *  この関数内にのみ、AreaDataの対応表を作成しておく。
     *
     *  @return AreaData 対応表:リソースID,エリアコード,都道府県コード,リージョンコード,郵便番号
     */
    final private Prefecture_AreaData [] createAreaData() {

        // Each call builds a new array, so callers can never change the table that later lookups
        // see. Row order matters because every search stops at its first match. The wide-area rows
        // (area codes 1 to 6) come last, and all but one of them carry resource ID 0. Those rows
        // are skipped by the name search, can be reached by resource ID only with the value 0, and
        // are never returned by getAreaDataFromAreaCode because codes 1 to 6 are remapped before
        // the scan.
        return new Prefecture_AreaData[] {
                //  リソースID,エリアコード,都道府県コード,リージョンコード,郵便番号
                new Prefecture_AreaData(R.string.label_channel_scan_area_10, new AreaData(10, 2, 363, "060-8588")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_11, new AreaData(11, 2, 363, "040-8666")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_12, new AreaData(12, 2, 363, "070-8525")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_13, new AreaData(13, 1, 363, "080-8670")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_14, new AreaData(14, 1, 363, "085-8505")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_15, new AreaData(15, 1, 363, "090-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_16, new AreaData(16, 1, 363, "051-8511")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_17, new AreaData(22, 3, 1127, "030-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_18, new AreaData(20, 4, 1492, "020-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_19, new AreaData(17, 5, 1880, "980-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_20, new AreaData(18, 6, 2758, "010-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_21, new AreaData(19, 7, 3660, "990-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_22, new AreaData(21, 8, 430, "960-8670")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_23, new AreaData(26, 9, 3177, "310-8555")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_24, new AreaData(28, 10, 3640, "320-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_25, new AreaData(25, 11, 2443, "371-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_26, new AreaData(29, 12, 1611, "330-9301")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_27, new AreaData(27, 13, 455, "260-8667")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_28, new AreaData(23, 14, 2732, "163-8001")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_29, new AreaData(24, 15, 1388, "231-8588")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_30, new AreaData(32, 20, 3402, "400-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_31, new AreaData(31, 16, 1230, "950-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_32, new AreaData(30, 21, 2514, "380-8570")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_33, new AreaData(37, 17, 1337, "930-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_34, new AreaData(34, 18, 1702, "920-8580")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_35, new AreaData(36, 19, 2349, "910-8580")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_36, new AreaData(35, 23, 2650, "420-8601")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_37, new AreaData(33, 24, 2406, "460-8501")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_38, new AreaData(39, 22, 2661, "500-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_39, new AreaData(38, 25, 732, "514-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_40, new AreaData(45, 26, 3300, "520-8577")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_41, new AreaData(41, 27, 1434, "602-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_42, new AreaData(40, 28, 3250, "540-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_43, new AreaData(42, 29, 1652, "650-8567")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_44, new AreaData(44, 30, 2707, "630-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_45, new AreaData(43, 31, 918, "640-8585")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_46, new AreaData(49, 32, 3363, "680-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_47, new AreaData(48, 33, 795, "690-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_48, new AreaData(47, 34, 693, "700-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_49, new AreaData(46, 35, 2865, "730-8511")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_50, new AreaData(50, 36, 2968, "753-8501")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_51, new AreaData(53, 37, 3682, "770-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_52, new AreaData(52, 38, 2484, "760-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_53, new AreaData(51, 39, 413, "790-8570")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_54, new AreaData(54, 40, 739, "780-8570")),

                new Prefecture_AreaData(R.string.label_channel_scan_area_55, new AreaData(55, 41, 1581, "812-8577")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_56, new AreaData(61, 42, 2393, "840-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_57, new AreaData(57, 43, 2603, "850-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_58, new AreaData(56, 44, 2215, "862-8570")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_59, new AreaData(60, 45, 3213, "870-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_60, new AreaData(59, 46, 3356, "880-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_61, new AreaData(58, 47, 3397, "890-8577")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_62, new AreaData(62, 48, 882 , "900-8570")),

                new Prefecture_AreaData(0, new AreaData(1, 14, 1445, "163-8001")),
                new Prefecture_AreaData(0, new AreaData(2, 28, 2261, "540-8570")),
                new Prefecture_AreaData(0, new AreaData(3, 24, 1834, "460-8501")),
                new Prefecture_AreaData(R.string.label_channel_scan_area_9, new AreaData(4, 2, 363, "060-8588")),
                new Prefecture_AreaData(0, new AreaData(5, 34, 1363, "700-8570")),
                new Prefecture_AreaData(0, new AreaData(6, 32, 1689, "690-8501")),
        };
    }

    /** エリア選択の最小値 */
    public static final int MIN_AREA_CODE = 1;
    /** エリア選択の最大値 */
    public static final int MAX_AREA_CODE = 62;

    /**
     * The service-ID vote counts narrow codes (7 to 62) first and falls back to the wide codes (1
     * to 6) only when no narrow code was seen.
     */
    public static final int MIN_WIDE_AREA_CODE = 1;
    public static final int MAX_WIDE_AREA_CODE = 6;
    public static final int MIN_NARROW_AREA_CODE = 7;
    public static final int MAX_NARROW_AREA_CODE = 62;

    /** 都道府県とAreaDataの対応表要素クラス */
    private static final class Prefecture_AreaData {
        /**
         * The outer class reads this field directly. A value of 0 or less marks a row with no
         * display string.
         */
        private int resourceId_;
        private AreaData areaData_;

        public Prefecture_AreaData(int resourceId, AreaData areaData){
            resourceId_ = resourceId;
            areaData_ = areaData;
        }

        public AreaData getAreaData(){
            return areaData_;
        }
    }

    /** 地域を特定することの出来るデータ */
    public static final class AreaData {
        /**
         * These fields are set only in the constructor and have no setters, so an AreaData stays
         * as built.
         */
        private int areaCode_;
        private int prefectureCode_;
        private int regionCode_;
        private String zipCode_;

        /**
         * コンストラクタ
         *
         * 各種コード体系を設定する
         *
         * @param areaCode エリアコード
         * @param prefectureCode  都道府県コード
         * @param regionCode リージョンコード
         * @param zipCode 郵便番号
         */
        public AreaData(int areaCode, int prefectureCode, int regionCode, String zipCode) {
            areaCode_ = areaCode;
            prefectureCode_ = prefectureCode;
            regionCode_ = regionCode;
            zipCode_ = zipCode;
        }

        public int getAreaCode() {
            return areaCode_;
        }

        public int getPrefectureCode() {
            return prefectureCode_;
        }

        public int getRegionCode() {
            return regionCode_;
        }

        public String getZipCode() {
            return zipCode_;
        }
    }

    /**
     * 表示文字からAreaDataを求める
     *
     * 表示文字列から、関連するAreaDataを求める。
     *
     * @param context 翻訳のためのContextを指定する。
     * @param areaName 表示文字列
     *
     * @return 表示文字列と対応したAreaDataを返す。対応したAreaDataがなければnullを返す。
     */
    public final AreaData getAreaDataFromAreaWording( final Context context, final String areaName ) {

        // An unmatched name gives -1 here, and getAreaDataFromResourceId(-1) matches no row and
        // returns null. So every failure in the name search ends as null.
        final int resourceId = getResourceIdFromAreaWording( context, areaName );
        final AreaData areaData = getAreaDataFromResourceId( resourceId );
        return areaData;
    }

    /**
     * 表示文字からリソースIDを求める
     *
     * 表示文字列から、関連するStringリソースIDを求める。
     *
     * @param context 翻訳のためのContextを指定する。
     * @param areaName 表示文字列
     *
     * @return 表示文字列と対応したAreaDataが定義されているStringリソースのIDを返す。対応したAreaDataがなければ-1を返す。
     */
    private final int getResourceIdFromAreaWording( final Context context, final String areaName ){
        
        Logger.d("areaName: " + areaName);

        int resourceId = -1;

        // 引数のcontextが null ならNullPointerException が発生する。
        if (context == null) {
            // Returns before the table is built, since the loop below calls context.getString.
            Logger.d("context == null");
            return -1;
        }

        if (areaName == null) {
            Logger.d("areaName == null");
            return -1;
        }

        Prefecture_AreaData[] prefectureAreaData = createAreaData();

        for (int i = 0; i < prefectureAreaData.length; i++) {
            resourceId = prefectureAreaData[i].resourceId_;
            // Skips the rows with resource ID 0, which have no string to compare against.
            if(resourceId <= 0) {
                continue;
            }

            //AreaDataを探し出す
            if( context.getString( resourceId ).contains( areaName ) ){
                // The match is a substring test against the localized resource text, so a short
                // name can match a longer label. The earliest matching row in table order is
                // returned.
                return resourceId;
            }
        }

        // Reached when no row with a positive resource ID has a label containing areaName.
        LoggerRTM.e("error! not found. areaName: " + areaName);
        return -1;
    }

    /**
     * リソースIDからAreaDataを求める
     *
     * @param resourceId リソースID
     *
     * @return IDと対応したAreaDataを返す。対応したAreaDataがなければnullを返す。
     */
    public final AreaData getAreaDataFromResourceId( final int resourceId ) {

        Logger.d("resourceId = " + resourceId);

        AreaData areaData = null;
        // A resource ID can appear in more than one row, for example 0 in several wide-area rows.
        // Only the first such row is used.
        Prefecture_AreaData[] prefectureAreaData = createAreaData();

        for (int i = 0; i < prefectureAreaData.length; i++) {
            // Example: passing 0 stops at the first row with ID 0, whose area code is 1. That code
            // is then remapped to 23 below.
            if( prefectureAreaData[i].resourceId_ != resourceId ){
                continue;
            }

            areaData = prefectureAreaData[i].getAreaData();
            if(areaData == null){
                continue;
            }

            // The result is not this row's own AreaData. It is looked up again by area code, so a
            // wide-area row resolves to its narrow replacement. Example: label_channel_scan_area_9
            // has area code 4, which maps to 10, so the row for area code 10 is returned.
            return getAreaDataFromAreaCode( areaData.getAreaCode() );
        }

        // Also reached for -1, the failure value from the name search.
        LoggerRTM.e("error! not found. resourceId = " + resourceId);
        return null;
    }

    /**
     * エリアコードからAreaDataを求める
     *
     * @param areaCode エリアコード
     *
     * @return エリアコードと対応したAreaDataを返す。対応したAreaDataがなければnullを返す。
     */
    public final AreaData getAreaDataFromAreaCode( int areaCode ){

        AreaData areaData = null;

        // 引数のareacode入力値に範囲外がないか、調べる
        if (areaCode < MIN_AREA_CODE || MAX_AREA_CODE < areaCode) {
            // Catches 0, the failure value of getAreaCodeFromServiceIdList, so a failed service-ID
            // lookup ends as null here.
            LoggerRTM.e("error! invalid Parameter. areaCode = " + areaCode);
            return null;
        }

        // 広域エリアコードは対応する県域エリアコードに置き換える
        int targetAreaCode;
        // Wide codes 1 to 6 never match in the scan because they are replaced first. Codes 7 to 62
        // are used unchanged. Codes 7, 8 and 9 pass the range check but appear in no row, so they
        // end as null.
        switch (areaCode) {
            case 1:
                targetAreaCode = 23;
                break;
            case 2:
                targetAreaCode = 40;
                break;
            case 3:
                targetAreaCode = 33;
                break;
            case 4:
                targetAreaCode = 10;
                break;
            case 5:
                targetAreaCode = 47;
                break;
            case 6:
                targetAreaCode = 49;
                break;
            default:
                targetAreaCode = areaCode;
                break;
        }
        Logger.d("areaCode: %d -> %d", areaCode, targetAreaCode);

        Prefecture_AreaData[] prefectureAreaData = createAreaData();

        for (int i = 0; i < prefectureAreaData.length; i++) {
            // Compares against targetAreaCode, not the caller's code. Example: areaCode 2 becomes
            // 40, and the row with area code 40 is returned.
            if( prefectureAreaData[i].getAreaData().getAreaCode() != targetAreaCode ){
                continue;
            }

            areaData = prefectureAreaData[i].getAreaData();
            break;
        }

        // A miss is only logged; the caller still gets null.
        if( null == areaData ){
            LoggerRTM.e("error! not found. areaCode = " + targetAreaCode);
        }

        return areaData;
    }

    /**
     * サービスIDリストからAreaDataを求める
     *
     * @param serviceIds サービスIDリスト
     *
     * @return サービスIDリストと対応したAreaDataを返す。対応したAreaDataがなければnullを返す。
     */
    public final AreaData getAreaDataFromServiceIdList( Integer[] serviceIds ){

        AreaData areaData = null;

        // A result of 0 is rejected by the range check in getAreaDataFromAreaCode, so any failure
        // here returns null.
        int areaCode = getAreaCodeFromServiceIdList( serviceIds );

        areaData = getAreaDataFromAreaCode( areaCode );
        return areaData;
    }

    /**
     * サービスIDリストからエリアコードを求める。
     *
     * @param serviceIds サービスIDリスト
     *
     * @return 正常時：エリアコード、ただし、引数のlengthが0の場合、チャンネルの地域情報にエラーが発生した場合は 0 を返す。
     */
    private final int getAreaCodeFromServiceIdList( Integer[] serviceIds ){

        // 0値ダミー
        int[] areaCodeArray = new int[MAX_AREA_CODE + 1];

        // 引数のserviceIdsがnullか、要素がないなら終わる
        if ( serviceIds == null || serviceIds.length == 0) {
            // エラーです
            LoggerRTM.e("invalid parameter. serviceIds == null or serviceIds.length == 0");
            // The vote array is allocated before this check and is unused on this path.
            return 0;
        }

        // AreaCodeを抽出する
        for (int i = 0; i < serviceIds.length; i++) {
            // A null element is skipped and does not abort the whole list.
            if ( serviceIds[i] == null ) {
                Logger.v("invalid parameter. serviceIds[i] == null. i=" + i );
                continue;
            }

            // Only IDs strictly between 1024 and 65520 are counted. Other values are ignored
            // without error, so a list with no such ID finds no area and gives 0.
            if (( 1024 < serviceIds[i] ) && (serviceIds[i] < 65520 )) {
                // Takes bits 10 to 15 as the area code. Example: 24632 >> 10 = 24, and 24 & 0x3f =
                // 24, so one vote goes to area 24.
                final int areaCode = (serviceIds[i] >> 10) & 0x03f;
                if (areaCode <= MAX_AREA_CODE) {
                    Logger.d("areaCode = " + areaCode);
                    areaCodeArray[areaCode]++;
                } else {
                    // Only 63 can exceed 62 after the 6-bit mask, for example 65519 >> 10 = 63. A
                    // single such ID discards every vote and fails the whole list.
                    LoggerRTM.e("areaCode is invalid value. areaCode = " + areaCode);
                    return 0;
                }
            }
        }

        {
            // Finds the most frequent narrow area code among 7 to 62, starting from code 7 and its
            // count.
            int maxIndex = MIN_NARROW_AREA_CODE;
            int maxCount = areaCodeArray[maxIndex];
    
            for (int j = maxIndex+1; j <= MAX_NARROW_AREA_CODE; j++) {
                // Strict comparison keeps the earlier code on a tie. Example: counts 3 for code 23
                // and 3 for code 40 give 23.
                if (maxCount < areaCodeArray[j]) {
                    maxCount = areaCodeArray[j];
                    maxIndex = j;
                }
            }
            Logger.d("narrowArea maxIndex = " + maxIndex + " maxCount = " + maxCount);
            // If every narrow count is 0, maxIndex is still 7 with no votes, which triggers the
            // wide-area fallback.
            maxCount = areaCodeArray[maxIndex];
            if (maxCount == 0) {
                {
                    // Same vote among wide codes 1 to 6, with ties again going to the lowest code.
                    maxIndex = MIN_WIDE_AREA_CODE;
                    maxCount = areaCodeArray[maxIndex];
                    for (int j = maxIndex+1; j <= MAX_WIDE_AREA_CODE; j++) {
                        if (maxCount < areaCodeArray[j]) {
                            maxCount = areaCodeArray[j];
                            maxIndex = j;
                        }
                    }
                    Logger.d("WideArea   maxIndex = " + maxIndex + " maxCount = " + maxCount);
                    maxCount = areaCodeArray[maxIndex];
                    if (maxCount == 0) {
                        LoggerRTM.e("err WideArea maxCount == 0");
                        // No narrow or wide votes at all, so 0 is returned as the failure value.
                        maxIndex = 0;
                    }
                }
            }
    
            // Either a narrow code, a wide code (used only when no narrow code was seen), or 0.
            return maxIndex;
        }
    }
}
