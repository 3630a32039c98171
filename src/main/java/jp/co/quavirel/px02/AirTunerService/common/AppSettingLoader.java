/*
 * Reads an XML properties file of app settings once into a single shared instance and exposes
 * typed getters over it, most of which fall back to a fixed default and log a warning when their
 * key is absent. getInstance creates the instance under a lock and calls load, which tries the
 * file in the settings directory first and, only if a context was set beforehand through
 * setContext, then tries the same path from assets. Most getters read the shared mConfig, so if
 * neither source can be read, mConfig stays empty and those getters return their defaults. Numbers
 * go through Integer.parseInt or a hex-aware helper, and booleans go through Boolean.parseBoolean.
 * Two getters also adjust the stored value for the device model or the SDK level.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * アプリ設定値（アプリ独自設定値）の取得管理をするクラスです。
 * <p>アプリ設定値として定義したいキーの追加や変更があったときには、本クラスの修正が必要となります。
 */
public final class AppSettingLoader {
    //==============================================================================================
    // Public Static final constants
    //==============================================================================================
    /** フォントファイル名：角ゴシック */
    public static final String FONT_FILE_NAME_KAKU_GOTHIC = "PIXELA_Gothic-Regular.ttf";
    /** フォントファイル名：丸ゴシック */
    public static final String FONT_FILE_NAME_MARU_GOTHIC = "PIXELA_RGothic-Regular.ttf";

    /** TV通知方式 既存通知方式 */
    public static final int TV_NOTIFY_LEGACY                  = 0;
    /** TV通知方式 Notification統合表示 */
    public static final int TV_NOTIFY_INTEGRATED              = 1;
    /** TV通知方式 O以上でNotification統合表示 それ以外は既存通知 */
    public static final int TV_NOTIFY_INTEGRATED_IF_O_AND_UP  = 2;

    //==============================================================================================
    // Private Static final constants
    //==============================================================================================
    /** フォントファイルの格納ディレクトリ */
    private static final String FONT_FILE_DIR = "font";
    /** フォントファイル名 */
    private static final String FONT_FILE_NAME = "PIXELA_RGothic-Regular.ttf";

    //==============================================================================================
    // Class members
    //==============================================================================================

    //--------------------------------------------------
    // Static members
    //--------------------------------------------------
    /** アプリ設定値取得管理クラス インスタンスの取得・生成に対する synchronized 用オブジェクト */
    private static final Object sSyncRoot = new Object();

    /** アプリ設定値取得管理クラス インスタンス */
    private static AppSettingLoader sInstance = null;

    /** アプリケーション コンテキスト */
    private static Context sContext = null;

    //--------------------------------------------------
    // Instance members
    //--------------------------------------------------
    /** 設定値保持オブジェクト */
    private Properties mConfig = null;

    /** BMLコンポーネントUAのMaker IDが取得済みか否か */
    private boolean mIsCalledBmlComUAMakerId = false;
    /** BMLコンポーネントUAのMaker ID */
    private Integer mBmlComUAMakerId = null;

    //==============================================================================================
    // Constructors
    //==============================================================================================
    /**
     * 唯一無二のデフォルト コンストラクタです。
     */
    private AppSettingLoader()
    {
        // The constructor is private, so getInstance is the only way to create an instance, and it
        // always calls load right after construction.
        super();
    }

    //==============================================================================================
    // Methods
    //==============================================================================================

    //--------------------------------------------------
    // Static methods
    //--------------------------------------------------
    /**
     * インスタンスを取得します。
     * @return  本クラスインスタンス
     */
    public static final AppSettingLoader getInstance()
    {
        // Both log lines are emitted on every call, not only on the first one, so they show how
        // long callers hold the lock.
        Logger.d("LOCK START AppSettingLoader.sSyncRoot");
        // The whole check-and-create step runs under sSyncRoot. This means two threads calling at
        // once cannot each build and load their own instance.
        synchronized (sSyncRoot) {
            // Creation and loading happen only once per process. Calling setContext after this
            // point never triggers a reload, so the asset fallback in load must be enabled before
            // the first getInstance call.
            if (sInstance == null) {
                sInstance = new AppSettingLoader();
                // load runs before sInstance is returned, so callers never see an instance whose
                // mConfig is still null.
                sInstance.load();
            }
            Logger.d("LOCK END AppSettingLoader.sSyncRoot");
            // The same instance is returned on every later call, even if load could read nothing
            // and mConfig is empty.
            return sInstance;
        }
    }


    /**
     * アプリケーション コンテキストを設定します。<br>
     * 設定ファイルを開けなかったときに assets から読み込むために使用します。
     * @param context   アプリケーション コンテキスト
     */
    public static final void setContext( Context context )
    {
        // The context is stored in a static field and is read only by load. Setting it after the
        // instance exists has no effect on settings that are already loaded.
        sContext = context;
    }

    //--------------------------------------------------
    // Public methods
    //--------------------------------------------------
    // 以下に、アプリ設定値（アプリ独自設定値）を取得する関数を定義します。

    /**
     * リモコンキーのインデックス最大値を取得します。<br>
     * プロパティキー：MAXIMUM_REMOCON_INDEX
     * @return 取得したリモコンキーのインデックス最大値
     */
    public final int getMaximumRemoconIndex()
    {
        // If the key is present, its text must be a decimal integer. Integer.parseInt throws
        // NumberFormatException for text such as "12.0" or "" instead of returning the default.
        if(mConfig.containsKey(IKey.MAXIMUM_REMOCON_INDEX) == true) {
            String temp = mConfig.getProperty(IKey.MAXIMUM_REMOCON_INDEX);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.MAXIMUM_REMOCON_INDEX);
            // The default of 12 is used only when the key is missing entirely, not when the value
            // fails to parse.
            return 12;
        }
    }

    /**
     * 電波状況強度再取得周期を返します。<br>
     * プロパティキー：RECEPTION_REFRESH_PERIOD_IN_MILLIS
     * @return 電波状況強度再取得周期[ミリ秒]
     */
    public final int getReceptionRefreshPeriodInMillis()
    {
        // This getter and the service variant below read separate keys, but both default to 3000
        // ms. Changing one key therefore does not change the other period.
        if(mConfig.containsKey(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS);
            return Integer.parseInt(temp);
        }
        else
        {
            Logger.w("Key not found: " + IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS);
            return 3000;
        }
    }
    /**
     * サービス用の電波状況強度再取得周期を返します。<br>
     * プロパティキー：RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE
     * @return 電波状況強度再取得周期[ミリ秒]
     */
    public final int getReceptionRefreshPeriodInMillisForService()
    {
        // This is a separate key from the app-side refresh period, so the service can poll at its
        // own rate.
        if(mConfig.containsKey(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE);
            return Integer.parseInt(temp);
        }
        else
        {
            Logger.w("Key not found: " + IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE);
            return 3000;
        }
    }

    /**
     * 電波状況閾値1を返します。<br>
     * プロパティキー：RECEPTION_THRESHOLD_1
     * @return 電波状況閾値1
     */
    public final int getReceptionThreshold1()
    {
        // The four threshold getters default to 1, 25, 50 and 75. Nothing here checks that
        // configured values stay in rising order, so callers get whatever the file holds.
        if(mConfig.containsKey(IKey.RECEPTION_THRESHOLD_1) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_THRESHOLD_1);
            return Integer.parseInt(temp);
        }
        else
        {
            Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_1);
            return 1;
        }
    }

    /**
     * 電波状況閾値2を返します。<br>
     * プロパティキー：RECEPTION_THRESHOLD_2
     * @return 電波状況閾値2
     */
    public final int getReceptionThreshold2()
    {
        if(mConfig.containsKey(IKey.RECEPTION_THRESHOLD_2) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_THRESHOLD_2);
            return Integer.parseInt(temp);
        }
        else
        {
            Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_2);
            return 25;
        }
    }

    /**
     * 電波状況閾値3を返します。<br>
     * プロパティキー：RECEPTION_THRESHOLD_3
     * @return 電波状況閾値3
     */
    public final int getReceptionThreshold3()
    {
        if(mConfig.containsKey(IKey.RECEPTION_THRESHOLD_3) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_THRESHOLD_3);
            return Integer.parseInt(temp);
        }
        else
        {
            Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_3);
            return 50;
        }
    }

    /**
     * 電波状況閾値4を返します。<br>
     * プロパティキー：RECEPTION_THRESHOLD_4
     * @return 電波状況閾値4
     */
    public final int getReceptionThreshold4()
    {
        if(mConfig.containsKey(IKey.RECEPTION_THRESHOLD_4) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_THRESHOLD_4);
            return Integer.parseInt(temp);
        }
        else
        {
            Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_4);
            return 75;
        }
    }

    /**
     * ワンセグ再生可否判定に利用する最小電界強度レベルを取得します。<br>
     * プロパティキー：RECEPTION_MINIMUM_LEVEL_FOR_ONESEG
     * @return ワンセグ再生可否判定に利用する最小電界強度レベル
     */
    public final int getReceptionMinimumLevelForOneSeg()
    {
        // The one-seg and full-seg minimum levels both default to 1, and each is read from its own
        // key.
        if(mConfig.containsKey(IKey.RECEPTION_MINIMUM_LEVEL_FOR_ONESEG) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_MINIMUM_LEVEL_FOR_ONESEG);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RECEPTION_MINIMUM_LEVEL_FOR_ONESEG);
            return 1;
        }
    }

    /**
     * フルセグ再生可否判定に利用する最小電界強度レベルを取得します。<br>
     * プロパティキー：RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG
     * @return フルセグ再生可否判定に利用する最小電界強度レベル
     */
    public final int getReceptionMinimumLevelForFullSeg()
    {
        if(mConfig.containsKey(IKey.RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG) == true) {
            String temp = mConfig.getProperty(IKey.RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG);
            return 1;
        }
    }

    /**
     * 予約時刻登録受付可能時間を取得します。（1分単位）<br>
     * プロパティキー：RESERVATION_DURATION_TIME
     * @return 予約可能時間（1分単位）
     */
    public final int getReservationDurationTime()
    {
        // This value is in minutes. getReservationDurationTimeInHours derives its result from it,
        // so a bad value here also makes that method throw.
        if(mConfig.containsKey(IKey.RESERVATION_DURATION_TIME) == true) {
            String temp = mConfig.getProperty(IKey.RESERVATION_DURATION_TIME);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RESERVATION_DURATION_TIME);
            return 360;
        }
    }
    /**
     * 予約時刻登録受付可能時間を取得します。（1時間単位）<br>
     * プロパティキー：RESERVATION_DURATION_TIME
     * @return 予約可能時間（1時間単位）
     */
    public final int getReservationDurationTimeInHours()
    {
        // Integer division truncates toward zero. The default 360 gives 6, 90 gives 1, and any
        // value below 60 gives 0.
        int duration = getReservationDurationTime() / 60;
        return duration;
    }

    /**
     * 最大予約エントリ数を取得します。<br>
     * プロパティキー：RESERVATION_MAX_ENTRY
     * @return 最大予約エントリ数
     */
    public final int getReservationMaxEntry()
    {
        // This defaults to 30 entries, the same default used by the result-entry getter below,
        // though the two keys are independent.
        if(mConfig.containsKey(IKey.RESERVATION_MAX_ENTRY) == true) {
            String temp = mConfig.getProperty(IKey.RESERVATION_MAX_ENTRY);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RESERVATION_MAX_ENTRY);
            return 30;
        }
    }

    /**
     * 最大予約結果エントリ数を取得します。<br>
     * プロパティキー：RESERVATION_RESULT_MAX_ENTRY
     * @return 最大予約結果エントリ数
     */
    public final int getReservationResultMaxEntry()
    {
        if(mConfig.containsKey(IKey.RESERVATION_RESULT_MAX_ENTRY) == true) {
            String temp = mConfig.getProperty(IKey.RESERVATION_RESULT_MAX_ENTRY);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RESERVATION_RESULT_MAX_ENTRY);
            return 30;
        }
    }

    /**
     * 録画準備期間を取得します。（1秒単位）<br>
     * プロパティキー：RESERVATION_PREPARATORY_PERIOD_IN_SECONDS
     * @return 録画準備期間（1秒単位）
     */
    public final int getReservationPreparatoryPeriodInSeconds()
    {
        // The default preparatory period is 20 seconds, and the result is in seconds, not
        // milliseconds.
        if(mConfig.containsKey(IKey.RESERVATION_PREPARATORY_PERIOD_IN_SECONDS) == true) {
            String temp = mConfig.getProperty(IKey.RESERVATION_PREPARATORY_PERIOD_IN_SECONDS);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RESERVATION_PREPARATORY_PERIOD_IN_SECONDS);
            return 20;
        }
    }

    /**
     * 録画開始・終了時刻補正を取得します。（1秒単位）<br>
     * プロパティキー：RESERVATION_RECORDING_OFFSET_IN_SECONDS
     * @return 録画開始・終了時刻補正（秒）
     */
    public final int getReservationRecordingOffsetInSeconds()
    {
        // Returns the configured offset in seconds, with a default of 5. The parse accepts
        // negative values because Integer.parseInt handles a leading minus sign.
        if(mConfig.containsKey(IKey.RESERVATION_RECORDING_OFFSET_IN_SECONDS) == true) {
            String temp = mConfig.getProperty(IKey.RESERVATION_RECORDING_OFFSET_IN_SECONDS);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RESERVATION_RECORDING_OFFSET_IN_SECONDS);
            return 5;
        }
    }
    /**
     * 予約時刻タイマーの検査間隔時間を取得します。<br>
     * プロパティキー：RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES
     * @return 予約時刻タイマーの検査間隔時間（1分単位）
     */
    public final int getReservationRecordingValidationPeriodInMinutes()
    {
        // This period is in minutes with a default of 5, unlike the neighbouring getters, which
        // use seconds.
        if(mConfig.containsKey(IKey.RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES) == true) {
            String temp = mConfig.getProperty(IKey.RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES);
            return 5;
        }
    }
    /**
     * 録画コンテント最大数を取得します。<br>
     * プロパティキー：RECORDING_CONTENT_MAX_COUNT
     * @return 録画コンテント最大数
     */
    public final int getRecordingContentMaxCount()
    {
        // Defaults to 99 when the key is missing.
        if(mConfig.containsKey(IKey.RECORDING_CONTENT_MAX_COUNT) == true) {
            String temp = mConfig.getProperty(IKey.RECORDING_CONTENT_MAX_COUNT);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RECORDING_CONTENT_MAX_COUNT);
            return 99;
        }
    }
    /**
     * アラーム設定したときのデフォルト期間を取得します。（1秒単位）<br>
     * プロパティキー：RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS
     * @return アラーム設定したときのデフォルト期間（1秒単位）
     */
    public final int getReservationAlarmDefaultPeriodInSeconds()
    {
        if(mConfig.containsKey(IKey.RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS) == true) {
            String temp = mConfig.getProperty(IKey.RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS);
            return 30;
        }
    }
    /**
     * 録画開始が可能な最小バッテリーレベルを取得します（％単位）<br>
     * プロパティキー：RECORDING_START_BATTERY_LEVEL_THRESHOLD
     * @return 録画開始が可能な最小バッテリーレベル
     */
    public final int getRecordingStartBatteryLevelThreshold()
    {
        // The start threshold defaults to 20 and the stop threshold below defaults to 10, so by
        // default recording can start only above the level at which it is stopped.
        if(mConfig.containsKey(IKey.RECORDING_START_BATTERY_LEVEL_THRESHOLD) == true) {
            String temp = mConfig.getProperty(IKey.RECORDING_START_BATTERY_LEVEL_THRESHOLD);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RECORDING_START_BATTERY_LEVEL_THRESHOLD);
            return 20;
        }
    }
    /**
     * 録画中に強制停止するバッテリーレベル設定を取得します（％単位）<br>
     * プロパティキー：RECORDING_STOP_BATTERY_LEVEL_THRESHOLD
     * @return 録画中に強制停止するバッテリーレベル
     */
    public final int getRecordingStopBatteryLevelThreshold()
    {
        // Defaults to 10. No relation to the start threshold is checked, so a file can set this
        // higher than the start level.
        if(mConfig.containsKey(IKey.RECORDING_STOP_BATTERY_LEVEL_THRESHOLD) == true) {
            String temp = mConfig.getProperty(IKey.RECORDING_STOP_BATTERY_LEVEL_THRESHOLD);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.RECORDING_STOP_BATTERY_LEVEL_THRESHOLD);
            return 10;
        }
    }
    /**
     * アプリケーション起動が許可されているバッテリレベルを取得します。<br>
     * プロパティキー：APP_START_BATTERY_LEVEL_THRESHOLD
     * @return アプリケーション起動が許可されているバッテリレベル
     */
    public final int getAppStartBatteryLevelThreshold()
    {
        // The app-start level defaults to 10 and the app-finish level below defaults to 5, keeping
        // the default finish point under the start point.
        if(mConfig.containsKey(IKey.APP_START_BATTERY_LEVEL_THRESHOLD) == true) {
            String temp = mConfig.getProperty(IKey.APP_START_BATTERY_LEVEL_THRESHOLD);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.APP_START_BATTERY_LEVEL_THRESHOLD);
            return 10;
        }
    }

    /**
     * アプリケーションを強制終了するときのバッテリレベルを取得します。<br>
     * プロパティキー：APP_FINISH_BATTERY_LEVEL_THRESHOLD
     * @return アプリケーションを強制終了するときのバッテリレベル
     */
    public final int getAppFinishBatteryLevelThreshold()
    {
        // Defaults to 5 when the key is missing.
        if(mConfig.containsKey(IKey.APP_FINISH_BATTERY_LEVEL_THRESHOLD) == true) {
            String temp = mConfig.getProperty(IKey.APP_FINISH_BATTERY_LEVEL_THRESHOLD);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.APP_FINISH_BATTERY_LEVEL_THRESHOLD);
            return 5;
        }
    }

    /**
     * バッテリーイベントを通知するバッテリ残量を取得します。<br>
     * プロパティキー：BATTERY_EVENT_PUBLISH_LEVEL
     * @return バッテリーイベントを通知するバッテリ残量
     */
    public final int getBatteryEventPublishLevel()
    {
        // Defaults to 15, which is between the default start and finish levels used by the
        // app-level getters above.
        if(mConfig.containsKey(IKey.BATTERY_EVENT_PUBLISH_LEVEL) == true) {
            String temp = mConfig.getProperty(IKey.BATTERY_EVENT_PUBLISH_LEVEL);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.BATTERY_EVENT_PUBLISH_LEVEL);
            return 15;
        }
    }

    /**
     * 充電状態を有効とした判定を行うかを取得します。<br>
     * プロパティキー：BATTERY_CHARGING_IS_VALID
     * @return true:充電状態を有効とした判定を行う（デフォルト値）
     */
    public final boolean isBatteryChargingIsValid()
    {
        // Boolean.parseBoolean returns true only for "true" in any letter case. A present key
        // holding "yes" or "1" therefore yields false, while a missing key yields true.
        if(mConfig.containsKey(IKey.BATTERY_CHARGING_IS_VALID) == true) {
            String temp = mConfig.getProperty(IKey.BATTERY_CHARGING_IS_VALID);
            return Boolean.parseBoolean(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.BATTERY_CHARGING_IS_VALID);
            return true;
        }
    }
    /**
     * アクションバーの表示可否を取得します。
     * @return true:アクションバーを表示する（デフォルト値)、false:表示しない
     */
    public final boolean getActionBarVisible()
    {
        // Uses the same parsing as above: a present but misspelled value turns the action bar off,
        // and only a missing key keeps the default of true.
        if(mConfig.containsKey(IKey.ACTION_BAR_VISIBLE) == true) {
            String temp = mConfig.getProperty(IKey.ACTION_BAR_VISIBLE);
            return Boolean.parseBoolean(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.ACTION_BAR_VISIBLE);
            return true;
        }
    }
    /**
     * WebTop で利用するトップページのURLを取得します。
     * @return URL（未設定時は null）
     */
    public final String getWebTopPageURL()
    {
        // There is no default URL. Callers must handle a null return whenever the key is missing.
        String url = null;
        if(mConfig.containsKey(IKey.WEB_TOP_PAGE_URL) == true) {
            url = mConfig.getProperty(IKey.WEB_TOP_PAGE_URL);
        }
        else {
            Logger.w("Key not found: " + IKey.WEB_TOP_PAGE_URL);
        }
        return url;
    }
    /**
     * 受信強度のデバッグ表示モードを取得します。
     * @return デバッグ表示モード（未設定時は 0）
     */
    public final int getAntennaIntensityDebugMode()
    {
        // The mode starts at 0, so a missing key returns 0. A present key with non-numeric text
        // throws instead.
        int mode = 0;
        if(mConfig.containsKey(IKey.ANTENNA_INTENSITY_DEBUG_MODE) == true) {
            String temp = mConfig.getProperty(IKey.ANTENNA_INTENSITY_DEBUG_MODE);
            mode = Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.ANTENNA_INTENSITY_DEBUG_MODE);
        }
        return mode;
    }

    /**
     * スキャンするセグメントのモードを取得します。
     * @return スキャンモード（未設定時は false）
     */
    public final boolean getScanMode() {
        // A missing key and any text other than "true" both give false here.
        if (mConfig.containsKey(IKey.SCAN_SEGMENT_MODE) == true) {
            String segSetting = mConfig.getProperty(IKey.SCAN_SEGMENT_MODE);
            return Boolean.parseBoolean(segSetting);
        }
        else
        {
            Logger.w("Key not found: " + IKey.SCAN_SEGMENT_MODE);
            return false;
        }
    }

    /**
     * サーチの閾値を取得します。
     * @return サーチの閾値
     */
    public final int getSearchThreshold() {
        // Defaults to 1 when the key is missing.
        if (mConfig.containsKey(IKey.SEARCH_THRESHOLD) == true) {
            String intensity = mConfig.getProperty(IKey.SEARCH_THRESHOLD);
            return Integer.parseInt(intensity);
        }
        else
        {
            Logger.w("Key not found: " + IKey.SEARCH_THRESHOLD);
            return 1;
        }
    }

    /**
     * 検索間隔を取得します。<br>
     * @return 検索間隔(msec)
     */
    public final int getSearchWaitTime() {
        // The wait time is in milliseconds and defaults to 1000, matching the note on the key
        // constant.
        if (mConfig.containsKey(IKey.SEARCH_WAIT_TIME) == true) {
            String waitTime = mConfig.getProperty(IKey.SEARCH_WAIT_TIME);
            return Integer.parseInt(waitTime);
        }
        else
        {
            Logger.w("Key not found: " + IKey.SEARCH_WAIT_TIME);
            return 1000;
        }
    }

    /**
     * フルセグデータ放送のサービス選択設定を取得します。
     * @return 設定値（未設定時は false）
     */
    public final boolean getSelectingFullsegDataService()
    {
        // Unlike most getters, this one does not compare with true. containsKey already returns a
        // boolean, so the behavior is the same.
        if(mConfig.containsKey(IKey.SELECTING_FULLSEG_DATA_SERVICE)) {
            String temp = mConfig.getProperty(IKey.SELECTING_FULLSEG_DATA_SERVICE);
            return Boolean.parseBoolean(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.SELECTING_FULLSEG_DATA_SERVICE);
            return false;
        }
    }

    /**
     * フルセグでのBML表示を有効とするか取得します。
     * [true]　有効とする
     * [false] 無効とする
     * @param type  機種情報
     * @return true：有効とする　false：無効とする
     */
    public final boolean isFullsegBmlEnabled(ControlInterface.ProductTypeT type)
    {
        // The model override applies only when the key is present. A missing key returns false for
        // every model.
        if(mConfig.containsKey(IKey.ENABLE_FULLSEG_BML)) {
            String temp = mConfig.getProperty(IKey.ENABLE_FULLSEG_BML);
            boolean isEnabled = Boolean.parseBoolean(temp);
            // Even if the file enables full-seg BML, PRODUCT_DT300 always gets false. For example,
            // the value "true" with type PRODUCT_DT300 results in false.
            if (isEnabled
                && (type == ControlInterface.ProductTypeT.PRODUCT_DT300)) {
                // DT300 ではフルセグBMLを無効とする
                isEnabled = false;
            }
            // The debug log shows the value after the model override, not the raw setting.
            Logger.d("isFullsegBmlEnabled:" + isEnabled);
            return isEnabled;
        }
        else {
            Logger.w("Key not found: " + IKey.ENABLE_FULLSEG_BML);
            return false;
        }
    }

    /**
     * 録画機能の有効を判定します。
     *
     * [true] 録画を許可します。(デフォルト)
     * [false] 録画を許可しません。
     * @return true：録画を許可する　false：録画を許可しない
     */
    public final boolean getEnableRecording() {
        // Recording is allowed by default when the key is missing. A present key holding anything
        // other than "true" turns recording off.
        if(mConfig.containsKey(IKey.ENABLE_RECORDING)) {
            String temp = mConfig.getProperty(IKey.ENABLE_RECORDING);
            return Boolean.parseBoolean(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.ENABLE_RECORDING);
            return true;
        }
    }

    /**
     * 数値を文字列として受け取って、Integerにして返します。
     * "0x" で始まる場合は16進数として扱います。
     *
     * @param str 数値文字列
     * @return Integer 未指定・空文字列の時は null 。
     */
    private final Integer convertIntegerFromString(String str) {
        Integer ret = null;
        String arg = null;

        // A null argument skips every step and returns null.
        if(str != null) {
            // Trimming and lower-casing with Locale.US make "  0X1F " and "0x1f" parse the same
            // way, without depending on the device locale.
            arg = str.trim().toLowerCase(Locale.US);

            // After trimming, an empty or all-space string leaves ret as null, so callers fall
            // back to their own defaults.
            if(arg != null && arg.length() > 0) {
                // The hex branch requires at least three characters, so "0x" alone falls to the
                // decimal branch, where Integer.parseInt throws NumberFormatException.
                if(arg != null
                   && arg.length() >= 3
                   && arg.substring(0, 2).equals("0x")) {
                    // 16進数のケース
                    ret = Integer.parseInt(arg.substring(2), 16);
                } else {
                    // Plain decimal text goes here. For example, " 40 " becomes 40, and any
                    // non-digit text throws NumberFormatException.
                    ret = Integer.parseInt(arg);
                }
            }
        }

        // Returns a boxed value so that null can mean no usable text, which a primitive int could
        // not express.
        return ret;
    }

    /**
     * BMLのUserAgentのメーカコードを取得します。<br>
     *
     * @return BMLのUserAgentのメーカコード（未設定時は 40）
     */
    public final byte getBmlUAMakerId()
    {
        Integer temp = null;
        // 40 is the result both when the key is missing and when its value is empty.
        byte ret = 40;

        // When the key is missing, only a warning is logged and the preset 40 is kept.
        if(mConfig.containsKey(IKey.BML_USERAGENT_MAKER_ID)) {
            temp = this.convertIntegerFromString(mConfig.getProperty(IKey.BML_USERAGENT_MAKER_ID));

            if(temp != null) {
                // byteValue keeps only the low 8 bits. For example, "0x1AB" parses to 427 and
                // becomes 0xAB, which is -85 as a signed byte, and "200" becomes -56.
                ret = temp.byteValue();
            }
        }
        else
        {
            Logger.w("Key not found: " + IKey.BML_USERAGENT_MAKER_ID);
        }

        return ret;
    }

    /**
     * BMLのUserAgentのデバイス情報を取得します。
     * @return デバイス情報（未設定時は空白と "/" からなる既定の文字列）
     */
    public final String getBmlUADeviceInfo()
    {
        if(mConfig.containsKey(IKey.BML_USERAGENT_DEVICE_INFO)) {
            String ret = mConfig.getProperty(IKey.BML_USERAGENT_DEVICE_INFO);
            // This null check covers a present key whose value getProperty does not return as a
            // String. In that case the same padded default as the missing-key branch is used.
            return (ret != null) ? ret : "                    /                    ";
        }
        else
        {
            Logger.w("Key not found: " + IKey.BML_USERAGENT_DEVICE_INFO);
            return "                    /                    ";
        }
    }
    /**
     * BMLコンポーネントUAのMaker IDを取得します。<br>
     * 初回呼び出し時に取得した値を保持し、以降はその値を返します。
     * @return null：Maker IDを設定していない 以外：設定値
     */
    public final java.lang.Integer getBmlComUAMakerId()
    {
        java.lang.Integer ret = null;

        // After the first call, the cached value is returned without looking at mConfig again,
        // including a cached null.
        if(mIsCalledBmlComUAMakerId == true) {
            ret = mBmlComUAMakerId;
        }
        else {
            // The flag is set before parsing. If parsing throws, mBmlComUAMakerId stays null, and
            // every later call returns null instead of retrying.
            mIsCalledBmlComUAMakerId = true;

            if(mConfig.containsKey(IKey.BML_COM_USERAGENT_MAKER_ID)) {
                // An empty or blank value caches null, so the result is the same as when the key
                // is missing.
                mBmlComUAMakerId = this.convertIntegerFromString(mConfig.getProperty(IKey.BML_COM_USERAGENT_MAKER_ID));
                ret = mBmlComUAMakerId;
            }
            else
            {
                Logger.w("Key not found: " + IKey.BML_COM_USERAGENT_MAKER_ID);
            }
        }

        return ret;
    }

    /**
     * TVSetID 用の Maker ID を取得します。<br>
     * 未設定時は BML UA の Maker ID を使用します。
     * @return 1バイトの整数値 (=Maker ID)
     */
    public final byte getBmlUAMakerIdForTvSetId()
    {
        // The preset 40 applies only on the path where the key is present.
        byte ret = 40;
        Integer temp = null;

        if(mConfig.containsKey(IKey.BML_TVSETID_MAKER_ID)) {
            temp = this.convertIntegerFromString(mConfig.getProperty(IKey.BML_TVSETID_MAKER_ID));

            if(temp != null) {
                // Masking with 0xff and then casting keeps the low byte, just as byteValue does.
                // For example, 0x128 (296) gives 0x28, which is 40.
                ret = (byte)(temp.intValue() & 0xff);
            }
            else {
                // A present but empty key gives 40 directly. It does not fall back to the BML UA
                // maker ID.
                ret = 40;
            }
        }
        else
        {
            Logger.w("Key not found: " + IKey.BML_TVSETID_MAKER_ID + ", so use BML UA Maker ID");
            // A missing key delegates to getBmlUAMakerId, so the result follows
            // BML_USERAGENT_MAKER_ID, or that method's own default of 40.
            ret = getBmlUAMakerId();
        }

        return ret;
    }
    /**
     * チャンネルスキャン時のNITタイムアウト時間を取得します。
     *
     * @return msec
     */
    public final int getNitTimeoutForChannelSearch()
    {
        // The timeout is in milliseconds and defaults to 2500.
        if(mConfig.containsKey(IKey.NIT_TIMEOUT_FOR_CHANNEL_SEARCH) == true) {
            String temp = mConfig.getProperty(IKey.NIT_TIMEOUT_FOR_CHANNEL_SEARCH);
            return Integer.parseInt(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.NIT_TIMEOUT_FOR_CHANNEL_SEARCH);
            return 2500;
        }
    }
    /**
     * アンテナ設定を強制的に変更するかを取得します。
     * @return 強制的に変更するときに true（未設定時は false）
     */
    public final boolean getForceChangeAntennaSetting()
    {
        if(mConfig.containsKey(IKey.FORCE_CHANGE_ANTENNA_SETTING) == true) {
            String temp = mConfig.getProperty(IKey.FORCE_CHANGE_ANTENNA_SETTING);
            return Boolean.parseBoolean(temp);
        }
        else {
            Logger.w("Key not found: " + IKey.FORCE_CHANGE_ANTENNA_SETTING);
            return false;
        }
    }

    /**
     * タブレット端末の向きをLandscapeのみとするかを取得します。
     * @return タブレット端末の向きをLandscapeのみとするときに true
     */
    public final boolean isLandscapeOnlyTablet()
    {
        boolean isLandscape = false;
        // The check is inverted compared with most getters, but the result is the same: a missing
        // key gives false, and a present key is parsed with Boolean.parseBoolean.
        if(mConfig.containsKey(IKey.IS_LANDSCAPE_ONLY_TABLET) == false) {
            Logger.w("Key not found: " + IKey.IS_LANDSCAPE_ONLY_TABLET);
            isLandscape = false;
        }
        else {
            isLandscape = Boolean.parseBoolean(mConfig.getProperty(IKey.IS_LANDSCAPE_ONLY_TABLET));
        }
        return isLandscape;
    }
    /**
     * ワンセグ録画開始時の待ち時間を取得します。
     * @return ワンセグ録画開始時の待ち時間（ミリ秒）
     */
    public final int getRecordStartDelayTimeForOneseg()
    {
        int delayTime = 0;
        // A missing key means no delay, which is 0 ms. A configured value is logged at debug level
        // so the delay in use can be seen.
        if(mConfig.containsKey(IKey.RECORD_START_DELAY_TIME_FOR_ONESEG_IN_MILLIS) == false) {
            Logger.w("Key not found: " + IKey.RECORD_START_DELAY_TIME_FOR_ONESEG_IN_MILLIS);
            delayTime = 0;
        }
        else {
            delayTime = Integer.parseInt(mConfig.getProperty(IKey.RECORD_START_DELAY_TIME_FOR_ONESEG_IN_MILLIS));
            Logger.d("delayTime=" + delayTime);
        }
        return delayTime;
    }
    /**
     * フルセグ録画開始時の待ち時間を取得します。
     * @return フルセグ録画開始時の待ち時間（ミリ秒）
     */
    public final int getRecordStartDelayTimeForFullseg()
    {
        int delayTime = 0;
        if(mConfig.containsKey(IKey.RECORD_START_DELAY_TIME_FOR_FULLSEG_IN_MILLIS) == false) {
            Logger.w("Key not found: " + IKey.RECORD_START_DELAY_TIME_FOR_FULLSEG_IN_MILLIS);
            delayTime = 0;
        }
        else {
            delayTime = Integer.parseInt(mConfig.getProperty(IKey.RECORD_START_DELAY_TIME_FOR_FULLSEG_IN_MILLIS));
            Logger.d("delayTime=" + delayTime);
        }
        return delayTime;
    }

    /**
     *  チューナーサービスを監視するタイムアウト時間を取得します。（未設定時は 0）
     */
    public final int getTunerServiceMonitoringTimeoutMsec()
    {
        // A missing key returns 0. What 0 means for monitoring is left to the caller.
        int nTimeout = 0;
        if(mConfig.containsKey(IKey.TUNER_SERVICE_MONITORING_TIMEOUT_MSEC) == false) {
            Logger.w("Key not found: " + IKey.TUNER_SERVICE_MONITORING_TIMEOUT_MSEC);
        }
        else
        {
            String temp = mConfig.getProperty(IKey.TUNER_SERVICE_MONITORING_TIMEOUT_MSEC);
            nTimeout = Integer.parseInt(temp);
        }
        return nTimeout;
    }
    /**
     * 実装端末のTunerタイプを取得します
     * @return Tunerタイプ（未設定時は 0）
     */
    public final int getSupportTunerType()
    {
        // The tuner type is 0 when the key is missing. Any present value must be a decimal
        // integer.
        int nTunerType = 0;
        if(mConfig.containsKey(IKey.SUPPORT_TUNER_TYPE) == true) {
            String temp = mConfig.getProperty(IKey.SUPPORT_TUNER_TYPE);
            nTunerType = Integer.parseInt(temp);
        }
        else
        {
            Logger.w("Key not found: " + IKey.SUPPORT_TUNER_TYPE);
        }
        return nTunerType;
    }

    /**
     * シリアルナンバーを取得するためのキーを取得します。
     *
     * @return キー文字列（未設定時は null）
     */
    public final String getSerialNumberKey()
    {
        // Like the URL getter, this has no default, and callers must handle null.
        String serial = null;
        if(mConfig.containsKey(IKey.SERIAL_NUMBER_KEY) == true) {
            serial = mConfig.getProperty(IKey.SERIAL_NUMBER_KEY);
        }
        else {
            Logger.w("Key not found: " + IKey.SERIAL_NUMBER_KEY);
        }
        return serial;
    }
    /**
     * TVアプリ通知方式を取得します。
     * @return TV_NOTIFY_LEGACY または TV_NOTIFY_INTEGRATED など
     */
    public final int getTvNotifyType()
    {
        // Starts at TV_NOTIFY_LEGACY, so a missing key gives 0.
        int type = TV_NOTIFY_LEGACY;
        if(mConfig.containsKey(IKey.TV_NOTIFY_TYPE) == true) {
            String temp = mConfig.getProperty(IKey.TV_NOTIFY_TYPE);
            // Values other than 2 are returned exactly as parsed, including values that match none
            // of the TV_NOTIFY constants.
            type = Integer.parseInt(temp);

            // The stored value 2 is never returned. It is turned into 1 or 0 here, so callers only
            // need to handle the first two constants.
            if(type == TV_NOTIFY_INTEGRATED_IF_O_AND_UP) {
                // API level 26 is Android O. For example, a setting of 2 returns
                // TV_NOTIFY_INTEGRATED on API 26 and TV_NOTIFY_LEGACY on API 25.
                if(Build.VERSION.SDK_INT >= 26) {
                    type = TV_NOTIFY_INTEGRATED;
                }
                else {
                    type = TV_NOTIFY_LEGACY;
                }
            }
        }
        else
        {
            // Logged at info level rather than warn, unlike the other getters.
            Logger.i("Key not found: " + IKey.TV_NOTIFY_TYPE);
        }
        return type;
    }

    /**
     * フォントファイルの格納ディレクトリを取得します。
     * @return フォントファイルの格納ディレクトリ
     */
    public final String getFontTypeDir() {
        // The font directory and file name are fixed constants and are not read from the settings
        // file.
        return FONT_FILE_DIR;
    }

    /**
     * フォントファイル名を取得します。
     * @return フォントファイル名
     */
    public final String getFontTypeName() {
        // Returns the private FONT_FILE_NAME, which holds the same text as
        // FONT_FILE_NAME_MARU_GOTHIC.
        return FONT_FILE_NAME;
    }

    //--------------------------------------------------
    // Private methods
    //--------------------------------------------------

    /**
     * アプリ設定値（アプリ独自設定値）を load します。
     * <p>内部用の load メソッドです。
     */
    private final void load()
    {
        // A new, empty Properties object is created before any read. If both sources fail, the
        // getters still have a non-null object and return their defaults.
        mConfig = new Properties();

        // The file name is appended directly to the directory path, so getAppSettingDirPath must
        // return a path that ends with a separator.
        String filePath = LocalTunerLibString.getAppSettingDirPath() + "app_settings.dat";
        Logger.d("file path=" + filePath);

        // try-with-resources closes the stream whether the XML parse succeeds or throws.
        try (FileInputStream fis = new FileInputStream(filePath)) {  // まず設定ディレクトリのファイルを開いてみる。
            mConfig.loadFromXML(fis);
        }
        catch (Exception e) {
            // 開けなかったときは、assets から読み込みを試みる。
            if(sContext != null) {
                // The asset fallback is tried only when setContext was called before the first
                // getInstance. Otherwise the first failure is logged and mConfig stays empty.
                AssetManager am = sContext.getResources().getAssets();
                // The same full path is used as the asset name for the second attempt.
                try (InputStream is = am.open(filePath)) {
                    mConfig.loadFromXML(is);
                }
                catch (Exception e2) {
                    // Only the second exception is logged here. The first exception, from the
                    // settings-directory attempt, is dropped once the asset attempt also fails.
                    LoggerRTM.e(e2, "Cannot open2 " + filePath + ".");
                }
            } else {
                // Without a context, the exception from the settings-directory attempt is the one
                // logged, and the instance continues with no loaded values.
                LoggerRTM.e(e, "Cannot open1 " + filePath + ".");
            }
        }
    }

    //==============================================================================================
    // IKey inner interface
    //==============================================================================================
    private interface IKey {
        /** リモコンキーのインデックス最大値 */
        String MAXIMUM_REMOCON_INDEX = "MAXIMUM_REMOCON_INDEX";
        /** 電波状況強度再取得周期[ミリ秒] */
        String RECEPTION_REFRESH_PERIOD_IN_MILLIS = "RECEPTION_REFRESH_PERIOD_IN_MILLIS";
        /** サービス用の電波状況強度再取得周期[ミリ秒] */
        String RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE = "RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE";
        /** 電波状況取得用閾値1 */
        String RECEPTION_THRESHOLD_1 = "RECEPTION_THRESHOLD_1";
        /** 電波状況取得用閾値2 */
        String RECEPTION_THRESHOLD_2 = "RECEPTION_THRESHOLD_2";
        /** 電波状況取得用閾値3 */
        String RECEPTION_THRESHOLD_3 = "RECEPTION_THRESHOLD_3";
        /** 電波状況取得用閾値4 */
        String RECEPTION_THRESHOLD_4 = "RECEPTION_THRESHOLD_4";
        /** ワンセグ再生判定最小限の電波強度取得用閾値 */
        String RECEPTION_MINIMUM_LEVEL_FOR_ONESEG = "RECEPTION_MINIMUM_LEVEL_FOR_ONESEG";
        /** フルセグ再生判定最小限の電波強度取得用閾値 */
        String RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG = "RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG";
        /** 予約時刻登録受付可能時間 (1分単位) */
        String RESERVATION_DURATION_TIME = "RESERVATION_DURATION_TIME";
        /** 最大予約エントリ数 */
        String RESERVATION_MAX_ENTRY = "RESERVATION_MAX_ENTRY";
        /** 最大予約結果エントリ数 */
        String RESERVATION_RESULT_MAX_ENTRY = "RESERVATION_RESULT_MAX_ENTRY";
        /** 録画準備期間 */
        String RESERVATION_PREPARATORY_PERIOD_IN_SECONDS = "RESERVATION_PREPARATORY_PERIOD_IN_SECONDS";
        /** 録画開始・終了時刻補正（秒） */
        String RESERVATION_RECORDING_OFFSET_IN_SECONDS = "RESERVATION_RECORDING_OFFSET_IN_SECONDS";
        /** 録画予約日時タイマの検査間隔時間（1分単位） */
        String RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES = "RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES";

        /** 録画コンテント最大数 */
        String RECORDING_CONTENT_MAX_COUNT = "RECORDING_CONTENT_MAX_COUNT";
        /** アラーム設定したときのデフォルト期間 (1秒単位) */
        String RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS = "RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS";

        /** 録画開始が可能な最小バッテリーレベル */
        String RECORDING_START_BATTERY_LEVEL_THRESHOLD = "RECORDING_START_BATTERY_LEVEL_THRESHOLD";
        /** 録画中に強制停止するバッテリーレベル*/
        String RECORDING_STOP_BATTERY_LEVEL_THRESHOLD = "RECORDING_STOP_BATTERY_LEVEL_THRESHOLD";
        /** アプリケーション起動が許可されているバッテリレベル */
        String APP_START_BATTERY_LEVEL_THRESHOLD = "APP_START_BATTERY_LEVEL_THRESHOLD";
        /** アプリケーションを強制終了するバッテリレベル */
        String APP_FINISH_BATTERY_LEVEL_THRESHOLD = "APP_FINISH_BATTERY_LEVEL_THRESHOLD";
        /** バッテリーイベントを通知するバッテリ残量 */
        String BATTERY_EVENT_PUBLISH_LEVEL = "BATTERY_EVENT_PUBLISH_LEVEL";

        /** 充電状態を有効とした判定を行うか */
        String BATTERY_CHARGING_IS_VALID = "BATTERY_CHARGING_IS_VALID";
        /** アクションバーの表示可否 */
        String ACTION_BAR_VISIBLE = "ACTION_BAR_VISIBLE";

        /** 受信強度デバッグ表示 */
        String ANTENNA_INTENSITY_DEBUG_MODE = "ANTENNA_INTENSITY_DEBUG_MODE";

        /** 検索間隔
         * デフォルトは1000
         */
        String SEARCH_WAIT_TIME = "SEARCH_WAIT_TIME";

        /** スキャンするセグメントのモード */
        String SCAN_SEGMENT_MODE = "SCAN_SEGMENT_MODE";

        /** サーチの閾値 */
        String SEARCH_THRESHOLD = "SEARCH_THRESHOLD";

        /** WebTopで利用するURL */
        String WEB_TOP_PAGE_URL = "WEB_TOP_PAGE_URL";

        /** フルセグデータ放送のサービス選択設定 */
        String SELECTING_FULLSEG_DATA_SERVICE = "SELECTING_FULLSEG_DATA_SERVICE";

        /** フルセグのBMLを動かすか否か */
        String ENABLE_FULLSEG_BML = "ENABLE_FULLSEG_BML";

        /** BMLのUserAgentのMaker ID */
        String BML_USERAGENT_MAKER_ID = "BML_USERAGENT_MAKER_ID";

        /** BMLコンポーネントのUserAgentのMaker ID */
        String BML_COM_USERAGENT_MAKER_ID = "BML_COM_USERAGENT_MAKER_ID";

        /** BMLのUserAgentのデバイス情報 */
        String BML_USERAGENT_DEVICE_INFO = "BML_USERAGENT_DEVICE_INFO";

        /** BMLのTVSetID用のMaker ID */
        String BML_TVSETID_MAKER_ID = "BML_TVSETID_MAKER_ID";

        /** チャンネルスキャン時のNITタイムアウト時間 [msec] */
        String NIT_TIMEOUT_FOR_CHANNEL_SEARCH = "NIT_TIMEOUT_FOR_CHANNEL_SEARCH";

        /** アンテナ設定を強制的に変更するか */
        String FORCE_CHANGE_ANTENNA_SETTING = "FORCE_CHANGE_ANTENNA_SETTING";

        /** タブレット端末の向きをLandscapeのみとするオプション */
        String IS_LANDSCAPE_ONLY_TABLET = "IS_LANDSCAPE_ONLY_TABLET";

        /** ワンセグ録画開始時の待ち時間（ミリ秒） */
        String RECORD_START_DELAY_TIME_FOR_ONESEG_IN_MILLIS = "RECORD_START_DELAY_TIME_FOR_ONESEG_IN_MILLIS";
        /** フルセグ録画開始時の待ち時間（ミリ秒）*/
        String RECORD_START_DELAY_TIME_FOR_FULLSEG_IN_MILLIS = "RECORD_START_DELAY_TIME_FOR_FULLSEG_IN_MILLIS";

        /** チューナーサービス監視タイムアウト時間 */
        String TUNER_SERVICE_MONITORING_TIMEOUT_MSEC = "TUNER_SERVICE_MONITORING_TIMEOUT_MSEC";

        /** 端末のTUNERタイプ */
        String SUPPORT_TUNER_TYPE = "SUPPORT_TUNER_TYPE";

        /** シリアルナンバーを取得するためのキー */
        String SERIAL_NUMBER_KEY = "SERIAL_NUMBER_KEY";
        /** 録画機能の有効を宣言する
         * trueだと有効 falseだと無効 */
        String ENABLE_RECORDING = "ENABLE_RECORDING";

        /** TVアプリ通知方式 */
        String TV_NOTIFY_TYPE = "TV_NOTIFY_TYPE";
    }
}
