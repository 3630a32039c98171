/*
 * Loads application-wide settings stored in the Properties XML format and offers one typed getter
 * per setting, each with a fixed fallback. getInstance builds the single instance under a lock and
 * fills mConfig from app_settings.dat in the working directory. If that fails, it reads the copy
 * bundled in the app assets through the Context passed to setContext, then loads a second XML file
 * whose path comes from WEB_TOP_PAGE_FILE_PATH. Getters parse the stored text with
 * Integer.parseInt or Boolean.parseBoolean; on a missing key they log it and return a default, and
 * some also consult TARGET_TYPE, the landscape-tablet flag, the SDK level, the device language or
 * display metrics. Loading happens once, so setContext must run before the first getInstance call
 * for the asset fallback to work.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.SystemPropertiesProxy;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.USBDeviceManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 *
 * アプリケーション共通設定クラス.
 *
 * app_settings.datファイルにて設定を行う.
 */
public final class AppGeneralSetting {

    /**
     * 設定値キー
     */
    private static interface IKey {
        /** リモコン数の最大値 */
        public static final String MAXIMUM_REMOCON_INDEX = "MAXIMUM_REMOCON_INDEX";
        /** ０ｘ１００あたりの受信レベル更新時間(ms) */
        public static final String RECEPTION_REFRESH_PERIOD_IN_MILLIS = "RECEPTION_REFRESH_PERIOD_IN_MILLIS";
        /** ０ｘ１００あたりの受信レベル更新時間(ms) */
        public static final String RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE = "RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE";
        /** 受信レベル閾値１ */
        public static final String RECEPTION_THRESHOLD_1 = "RECEPTION_THRESHOLD_1";
        /** 受信レベル閾値２ */
        public static final String RECEPTION_THRESHOLD_2 = "RECEPTION_THRESHOLD_2";
        /** 受信レベル閾値３ */
        public static final String RECEPTION_THRESHOLD_3 = "RECEPTION_THRESHOLD_3";
        /** 受信レベル閾値４ */
        public static final String RECEPTION_THRESHOLD_4 = "RECEPTION_THRESHOLD_4";
        /** ワンセグ受信を有効する最小受信レベル */
        public static final String RECEPTION_MINIMUM_LEVEL_FOR_ONESEG = "RECEPTION_MINIMUM_LEVEL_FOR_ONESEG";
        /** フルセグ受信を有効する最小受信レベル */
        public static final String RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG = "RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG";
        /** ワンセグ受信時にフルセグ受信を有効する最小受信レベル */
        public static final String RECEPTION_AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG = "RECEPTION_AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG";
        /** 予約可能時間（分） */
        public static final String RESERVATION_DURATION_TIME = "RESERVATION_DURATION_TIME";
        /** 予約リストの最大登録数 */
        public static final String RESERVATION_MAX_ENTRY = "RESERVATION_MAX_ENTRY";
        /** 予約結果リストの最大登録数 */
        public static final String RESERVATION_RESULT_MAX_ENTRY = "RESERVATION_RESULT_MAX_ENTRY";
        /** 録画準備時間 (単位：秒) */
        public static final String RESERVATION_PREPARATORY_PERIOD_IN_SECONDS = "RESERVATION_PREPARATORY_PERIOD_IN_SECONDS";
        /** 録画開始時間オフセット (単位：秒) */
        public static final String RESERVATION_RECORDING_OFFSET_IN_SECONDS = "RESERVATION_RECORDING_OFFSET_IN_SECONDS";
        /** 録画停止時間オフセット (単位：秒) */
        public static final String RESERVATION_RECORDING_STOP_OFFSET_IN_SECONDS = "RESERVATION_RECORDING_STOP_OFFSET_IN_SECONDS";
        /** 録画予約有効範囲時間幅 (単位：分) */
        public static final String RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES = "RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES";
        /** 録画コンテンツ最大保持数 */
        public static final String RECORDING_CONTENT_MAX_COUNT = "RECORDING_CONTENT_MAX_COUNT";
        /** 録画予約アラーム発行待機時間 (単位：秒) */
        public static final String RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS = "RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS";
        /** 録画を開始する電池残量の閾値(%) */
        public static final String RECORDING_START_BATTERY_LEVEL_THRESHOLD = "RECORDING_START_BATTERY_LEVEL_THRESHOLD";
        /** 録画を停止する電池残量の閾値(%) */
        public static final String RECORDING_STOP_BATTERY_LEVEL_THRESHOLD = "RECORDING_STOP_BATTERY_LEVEL_THRESHOLD";
        /** アプリケーション開始可能な電池残量の閾値(%) */
        public static final String APP_START_BATTERY_LEVEL_THRESHOLD = "APP_START_BATTERY_LEVEL_THRESHOLD";
        /** アプリケーション終了する電池残量の閾値(%) */
        public static final String APP_FINISH_BATTERY_LEVEL_THRESHOLD = "APP_FINISH_BATTERY_LEVEL_THRESHOLD";
        /** 端末が充電中もアプリケーション実行有効とするか */
        public static final String BATTERY_CHARGING_IS_VALID = "BATTERY_CHARGING_IS_VALID";
        /** 電池残量を通知させるかを判定する電池残量(%) */
        public static final String BATTERY_EVENT_PUBLISH_LEVEL = "BATTERY_EVENT_PUBLISH_LEVEL";
        /** アクションバーの有効/無効を設定 */
        public static final String ACTION_BAR_VISIBLE = "ACTION_BAR_VISIBLE";
        /** Webトップページの設定 */
        public static final String WEB_TOP_PAGE_URL = "WEB_TOP_PAGE_URL";
        /** Webトップページの設定ファイルのパス */
        public static final String WEB_TOP_PAGE_FILE_PATH = "WEB_TOP_PAGE_FILE_PATH";
        /** アンテナ感度デバッグモードの設定 */
        public static final String ANTENNA_INTENSITY_DEBUG_MODE = "ANTENNA_INTENSITY_DEBUG_MODE";
        /** セグメント／ワンセグ モードの設定 */
        public static final String SCAN_SEGMENT_MODE = "SCAN_SEGMENT_MODE";
        /** サーチ閾値の設定 */
        public static final String SEARCH_THRESHOLD = "SEARCH_THRESHOLD";
        /** サーチ アップデート時間間隔の設定 */
        public static final String SEARCH_WAIT_TIME = "SEARCH_WAIT_TIME";
        /** 予約時の受信レベル取得待ち時間(ms) */
        public static final String WAIT_TIME_FOR_GETTING_RECEPTION_WHEN_RESERVING_IN_MILLIS = "WAIT_TIME_FOR_GETTING_RECEPTION_WHEN_RESERVING_IN_MILLIS";
        /** 録画準備中のインターバル */
        public static final String INTERVAL_IN_MILLIS_FOR_RECORDING_PREPARING = "INTERVAL_IN_MILLIS_FOR_RECORDING_PREPARING";
        /** アプリ終了時のミュート設定 */
        public static final String POWER_OFF_MUTE = "POWER_OFF_MUTE";
        /** カメラ起動有効/無効 */
        public static final String ENABLE_LAUNCH_CAMERA = "ENABLE_LAUNCH_CAMERA";
        /** 起動時の初期受信設定 */
        public static final String DEFAULT_SEGMENT_TYPE = "DEFAULT_SEGMENT_TYPE";
        /** ビデオスムーズ 有効/無効 */
        public static final String ENABLE_VIDEO_SMOOTH = "ENABLE_VIDEO_SMOOTH";
        /** Bluetooth接続時の音声遅延補正値 (単位：ms, 設定範囲：-1500～1500）*/
        public static final String BLUETOOTH_AUDIO_DELAY = "BLUETOOTH_AUDIO_DELAY";
        /** ナビゲーションバーの幅（縦画面での時） */
        public static final String NAVIGATION_BAR_WIDTH = "NAVIGATION_BAR_WIDTH";
        /** ナビゲーションバーの高さ（横画面での時） */
        public static final String NAVIGATION_BAR_HEIGHT = "NAVIGATION_BAR_HEIGHT";
        /** 予約録画中にアプリ強制終了時に録画を停止するか */
        public static final String IS_STOP_RESERVATION_RECORDING_IF_APPLICATION_IS_TERMINATED = "IS_STOP_RESERVATION_RECORDING_IF_APPLICATION_IS_TERMINATED";
        /** 現在の空き容量 (MB) */
        public static final String AVAILABLE_RECORDING_CAPACITY_IN_MEGA_BYTES = "AVAILABLE_RECORDING_CAPACITY_IN_MEGA_BYTES";
        /** 現在の空き容量 (MB) (FullsegRecordControlManager用) */
        public static final String AVAILABLE_FULL_SEG_RECORDING_CAPACITY_IN_MEGA_BYTES = "AVAILABLE_FULL_SEG_RECORDING_CAPACITY_IN_MEGA_BYTES";
        /** データ量閾値 */
        public static final String APP_START_DATA_MEMORY_THRESHOLD = "APP_START_DATA_MEMORY_THRESHOLD";
        /** FullSegデータサービス選択を有効にするか */
        public static final String SELECTING_FULLSEG_DATA_SERVICE = "SELECTING_FULLSEG_DATA_SERVICE";
        /** 商品ブランド名 */
        public static final String PRODUCT_BRAND_NAME = "APP_KEY_2";
        /** 商品型式名 */
        public static final String PRODUCT_MODEL_NAME = "APP_KEY_1";
        /** NITのタイムアウト時間 (単位：ミリ秒) */
        public static final String NIT_TIMEOUT = "NIT_TIMEOUT";
        /** Bluetooth接続時にNOISYを検出した場合にオーディオトラックを停止させるか */
        public static final String ENABLE_NOISY_MUTE = "ENABLE_NOISY_MUTE";
        /** 起動時にコントローラーを表示するか */
        public static final String ENABLE_START_MINITV = "ENABLE_START_MINITV";
        /** アンテナの初期設定を有効にするか */
        public static final String FORCE_CHANGE_ANTENNA_SETTING = "FORCE_CHANGE_ANTENNA_SETTING";
        /** Tunerログファイルへ出力するか */
        public static final String IS_LOGING_TO_FILE = "IS_LOGING_TO_FILE";
        /** EDP配信対象機器（フルセグあり／なし） */
        public static final String TARGET_TYPE = "TARGET_TYPE";
        /** 録画保存先タイプ */
        public static final String RECORD_STORE_TYPE = "RECORD_STORE_TYPE";
        /** スキャン時にセグメント設定を使用するかの設定 */
        public static final String SCAN_BY_USING_SEGMANT_SETTING = "SCAN_BY_USING_SEGMANT_SETTING";
        /** CATV有効/無効 */
        public static final String ENABLE_CATV = "ENABLE_CATV";
        /** フルセグ録画機能が有効/無効 */
        public static final String ENABLE_FULLSEG_RECORDING = "ENABLE_FULLSEG_RECORDING";
        /** 横画面が標準のタブレットか */
        public static final String IS_LANDSCAPE_ONLY_TABLET = "IS_LANDSCAPE_ONLY_TABLET";
        /** アンテナ0dB設定が有効か */
        public static final String ENABLE_ANTENNA_SETTING = "ENABLE_ANTENNA_SETTING";
        /** フルセグが利用可能であるか */
        public static final String DEBUG_FULLSEG_AVAILABLE = "DEBUG_FULLSEG_AVAILABLE";
        /** フルセグ機器の場合に、フルセグへの切り替えを許可するか(ユーザーの手動操作は除く) */
        public static final String ENABLE_FIXED_ONESEG_MODE_SETTING = "ENABLE_FIXED_ONESEG_MODE_SETTING";
        /** バッテリ最適化除外設定要求メッセージのタイトル文言(en) */
        public static final String IGNORING_BATTERY_OPTIMIZATIONS_TITLE_EN = "IGNORING_BATTERY_OPTIMIZATIONS_TITLE_EN";
        /** バッテリ最適化除外設定要求メッセージのタイトル文言(jp) */
        public static final String IGNORING_BATTERY_OPTIMIZATIONS_TITLE_JP = "IGNORING_BATTERY_OPTIMIZATIONS_TITLE_JP";
        /** バッテリ最適化除外設定要求メッセージの本文文言(en) */
        public static final String IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_EN = "IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_EN";
        /** バッテリ最適化除外設定要求メッセージの本文文言(jp) */
        public static final String IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_JP = "IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_JP";
        /** バッテリ最適化除外設定要求メッセージの許可ボタン文言(en) */
        public static final String IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_EN = "IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_EN";
        /** バッテリ最適化除外設定要求メッセージの許可ボタン文言(jp) */
        public static final String IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_JP = "IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_JP";
        /** アプリ起動時メッセージ表示(en) */
        public static final String SHOW_APP_STARTUP_MESSAGE_EN = "SHOW_APP_STARTUP_MESSAGE_EN";
        /** アプリ起動時メッセージ表示(jp) */
        public static final String SHOW_APP_STARTUP_MESSAGE_JP = "SHOW_APP_STARTUP_MESSAGE_JP";
        /** フルセグモードでもトリックプレイを有効にするか */
        public static final String ENABLE_TRICK_PLAY_IN_FULLSEG_MODE = "ENABLE_TRICK_PLAY_IN_FULLSEG_MODE";
        /** フルセグでBMLを使用するか */
        public static final String ENABLE_FULLSEG_BML = "ENABLE_FULLSEG_BML";
        /** 放送に連動した画面回転を行わない */
        public static final String ENABLE_AUTO_ROTATE_SCREEN = "ENABLE_AUTO_ROTATE_SCREEN";
        /** 音声変更設定が可能か */
        public static final String ENABLE_SOUND_SETTING = "ENABLE_SOUND_SETTING";
        /** Gガイド連携の有効/無効 */
        public static final String ENABLE_GGUIDE_COOPERATION = "ENABLE_GGUIDE_COOPERATION";
        /** バックグラウンド視聴機能が有効/無効 */
        public static final String ENABLE_BACKGROUND_PLAY = "ENABLE_BACKGROUND_PLAY";
        /** 録画機能の有効/無効 */
        public static final String ENABLE_RECORDING = "ENABLE_RECORDING";
        /** EDP保存先設定のアプリ内記録（DataBase）有効/無効 */
        public static final String ENABLE_BOOKMARK = "ENABLE_BOOKMARK";
        /** デフォルトのバックグラウンド再生の有効/無効設定 */
        public static final String DEFAULT_BACKGROUND_PLAY = "DEFAULT_BACKGROUND_PLAY";
        /** アプリ終了時にAPK自体を終了させるか */
        public static final String ENABLE_APP_EXIT_ON_STOP = "ENABLE_APP_EXIT_ON_STOP";
        /** サポートするチューナータイプ */
        public static final String SUPPORT_TUNER_TYPE = "SUPPORT_TUNER_TYPE";
        /** スケール機能の有効/無効 */
        public static final String ENABLE_SCALE = "ENABLE_SCALE";
        /** 禁止領域左辺の横幅(pixel単位) */
        public static final String DISABLE_AREA_LEFT_WIDTH = "DISABLE_AREA_LEFT_WIDTH";
        /** 禁止領域右辺の横幅(pixel単位) */
        public static final String DISABLE_AREA_RIGHT_WIDTH = "DISABLE_AREA_RIGHT_WIDTH";
        /** 禁止領域上辺の高さ(pixel単位) */
        public static final String DISABLE_AREA_TOP_HEIGHT = "DISABLE_AREA_TOP_HEIGHT";
        /** 禁止領域下辺の高さ(pixel単位) */
        public static final String DISABLE_AREA_BOTTOM_HEIGHT = "DISABLE_AREA_BOTTOM_HEIGHT";
        /** 予約追跡機能が有効/無効 */
        public static final String ENABLE_EVENT_RESERVATION_TRACKING = "ENABLE_EVENT_RESERVATION_TRACKING";
        /** 予約追跡可能な予約時間オフセット(分) */
        public static final String RESERVATION_TRACKING_MAX_TIME_IN_MUNITES = "RESERVATION_TRACKING_MAX_TIME_IN_MUNITES";
        /** MMP APIディレイ */
        public static final String MMP_DELAY = "MMP_DELAY";
        /** MMP テーブル指定 */
        public static final String MMP_TABLE = "MMP_TABLE";
        /** 音声パワーセーブを使用するか */
        public static final String ENABLE_POWER_SAVE_MUTE = "ENABLE_POWER_SAVE_MUTE";
        /** 音声パワーセーブを有効にするバッテリ残量の設定(%) */
        public static final String POWER_SAVE_MUTE_BATTERY_LEVEL_THRESHOLD = "POWER_SAVE_MUTE_BATTERY_LEVEL_THRESHOLD";
        /** 音声パワーセーブ時に表示するトーストの表示メッセージ(en) */
        public static final String POWER_SAVE_MUTE_MESSAGE_EN = "POWER_SAVE_MUTE_MESSAGE_EN";
        /** 音声パワーセーブ時に表示するトーストの表示メッセージ(jp) */
        public static final String POWER_SAVE_MUTE_MESSAGE_JP = "POWER_SAVE_MUTE_MESSAGE_JP";
        /** コントローラー下辺からのタッチ無効領域の幅(pixel単位)指定されてなければ0とする */
        public static final String CONTROLLER_RADIUS_IN_PORTRAIT_SCREEN = "CONTROLLER_RADIUS_IN_PORTRAIT_SCREEN";
        /** ウェブブラウザアプリ起動設定 */
        public static final String ENABLE_WEB_BROWSER = "ENABLE_WEB_BROWSER";
        /** データ放送連動のネットワーク接続確認設定(デフォルト表示を優先する場合は空文字もしくは未設定とする) */
        public static final String BML_CONNECTION_CONFIRMATION_MESSAGE_EN = "BML_CONNECTION_CONFIRMATION_MESSAGE_EN";
        /** データ放送連動のネットワーク接続確認設定 */
        public static final String BML_CONNECTION_CONFIRMATION_MESSAGE_JP = "BML_CONNECTION_CONFIRMATION_MESSAGE_JP";
        /** ガイド画面にTV通知メッセージ表示タイプ(0=bar, 1=none)設定 */
        public static final String TV_NOTIFY_TYPE = "TV_NOTIFY_TYPE";
        /** 横画面のコントローラー半径を画面中央からどのくらいをシフトさせるかの設定 */
        public static final String SHIFTING_RIGHT_IN_LANDSCAPE_SCREEN = "SHIFTING_RIGHT_IN_LANDSCAPE_SCREEN";
        /** 停波などtvAppService終了時にstopForegroundを呼ぶならtrue　呼ばないならfalse */
        public static final String CALL_STOPFOREGROUND_AT_DESTROY = "CALL_STOPFOREGROUND_AT_DESTROY";
        /** USBオーディオ接続チェックにAudioManagerを使うならtrue intentを使うならfalse */
        public static final String USE_INTENT_CHECKING_USB_AUDIO = "USE_INTENT_CHECKING_USB_AUDIO";
        /** USBオーディオUSBオーディオ接続チェックにintentを使うならtrue AudioManagerを使うならfalse */
        public static final String USE_INTENT_OF_USB_AUDIO_SERVICE  = "USE_INTENT_OF_USB_AUDIO_SERVICE";
        /** BLACK VIEW画像切替修正 */
        public static final String ENABLE_BLACK_VIEW_SWITCHING_TO_1SEG_FIX = "ENABLE_BLACK_VIEW_SWITCHING_TO_1SEG_FIX";
    }

    // インスタンス生成のためのロック用オブジェクト
    private static final Object sSyncRoot = new Object();
    // アプリケーション共通設定クラスのインスタンス
    private static AppGeneralSetting sInstance = null;
    // コンテキスト(リソースからの読み込み用、要初期化)
    private static Context sContext = null;
    // 設定内容
    private Properties mConfig = null;

    // Webトップページ設定ファイルの設定内容
    private Properties mWebTopPageURLConfig = null;

    /**
     * Directory name returned by getFontTypeDir; it is fixed in code and cannot be changed through
     * the settings file.
     */
    private static final String FONT_FILE_DIR = "font";
    /**
     * File name returned by getFontTypeName, likewise fixed in code rather than read from
     * app_settings.dat.
     */
    private static final String FONT_FILE_NAME = "PIXELA_RGothic-Regular.ttf";

    /**
     * コンストラクタです.
     *
     */
    private AppGeneralSetting() {
    }

    /**
     * アプリケーション共通設定クラスの唯一のインスタンスを取得します.
     *
     * @return アプリケーション共通設定クラスの唯一のインスタンス
     */
    public static final AppGeneralSetting getInstance() {
        // Every creation and read of sInstance happens inside this lock, so two threads making the
        // first call cannot both construct and load an instance.
        synchronized (sSyncRoot) {
            if (sInstance == null) {
                sInstance = new AppGeneralSetting();
                // load must come before loadWebTopPageURLSetting, because the second file's path
                // is looked up in mConfig. load always assigns a Properties object to mConfig,
                // even an empty one when nothing could be read, so later getters fall back to
                // defaults instead of failing on null.
                sInstance.load();
                sInstance.loadWebTopPageURLSetting();
            }
            // The instance is built and loaded only once, so a later setContext call or an edited
            // settings file does not change the values already held.
            return sInstance;
        }
    }

    /**
     * リソースからの読み込みのためにコンテキストを設定します.
     *
     * @param context コンテキスト
     */
    public static final void setContext(final Context context) {
        // The context is only stored here. load uses it for the asset fallback, and the navigation
        // bar getters and getShiftingRightInLandscapeScreen pass it on, so it has to be set before
        // the first getInstance call and before those getters run.
        sContext = context;
    }

    /**
     * リモコン数の最大数を取得します.
     *
     * @return リモコン数の最大数
     */
    public final int getMaximumRemoconIndex() {
        // Pattern shared by the integer getters: a present key is parsed with Integer.parseInt, so
        // a non-numeric value throws NumberFormatException to the caller instead of falling back.
        // Only an absent key logs a warning and returns the default, here 12.
        if (mConfig.containsKey(IKey.MAXIMUM_REMOCON_INDEX)) {
            return Integer.parseInt(mConfig.getProperty(IKey.MAXIMUM_REMOCON_INDEX));
        }
        Logger.w("Key not found: " + IKey.MAXIMUM_REMOCON_INDEX);
        return 12;
    }

    /**
     * ０ｘ１００あたりの受信レベル更新時間(ms)を取得します.
     *
     * @return ０ｘ１００あたりの受信レベル更新時間(ms)
     */
    public final int getReceptionRefreshPeriodInMillis() {
        // Milliseconds, defaulting to 3000 when absent; the stored number is returned without a
        // range check, so zero or negative values reach callers unchanged.
        if (mConfig.containsKey(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS);
        return 3000;
    }

    /**
     * ０ｘ１００あたりの受信レベル更新時間(ms)を取得します.
     *
     * @return ０ｘ１００あたりの受信レベル更新時間(ms)
     */
    public final int getReceptionRefreshPeriodInMillisForService() {
        // Read from its own key so the service side can use a period different from
        // getReceptionRefreshPeriodInMillis; both default to 3000 ms.
        if (mConfig.containsKey(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_REFRESH_PERIOD_IN_MILLIS_FOR_SERVICE);
        return 3000;
    }

    /**
     * 受信レベル閾値１を取得します.
     *
     * @return 受信レベル閾値１
     */
    public final int getReceptionThreshold1() {
        // The four thresholds have independent defaults of 1, 25, 50 and 75. Nothing here checks
        // that configured values stay in ascending order, so a file can set them in any order.
        if (mConfig.containsKey(IKey.RECEPTION_THRESHOLD_1)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_THRESHOLD_1));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_1);
        return 1;
    }

    /**
     * 受信レベル閾値２を取得します.
     *
     * @return 受信レベル閾値２
     */
    public final int getReceptionThreshold2() {
        // Default 25 when the key is absent.
        if (mConfig.containsKey(IKey.RECEPTION_THRESHOLD_2)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_THRESHOLD_2));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_2);
        return 25;
    }

    /**
     * 受信レベル閾値３を取得します.
     *
     * @return 受信レベル閾値３
     */
    public final int getReceptionThreshold3() {
        // Default 50 when the key is absent.
        if (mConfig.containsKey(IKey.RECEPTION_THRESHOLD_3)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_THRESHOLD_3));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_3);
        return 50;
    }

    /**
     * 受信レベル閾値４を取得します.
     *
     * @return 受信レベル閾値４
     */
    public final int getReceptionThreshold4() {
        // Default 75 when the key is absent.
        if (mConfig.containsKey(IKey.RECEPTION_THRESHOLD_4)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_THRESHOLD_4));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_THRESHOLD_4);
        return 75;
    }

    /**
     * ワンセグ受信を有効する受信レベルを取得します.
     *
     * @return ワンセグを受信する受信レベル
     */
    public final int getReceptionMinimumLevelForOneSeg() {
        // The one-seg and full-seg minimum levels both default to 1 and are read from separate
        // keys.
        if (mConfig.containsKey(IKey.RECEPTION_MINIMUM_LEVEL_FOR_ONESEG)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_MINIMUM_LEVEL_FOR_ONESEG));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_MINIMUM_LEVEL_FOR_ONESEG);
        return 1;
    }

    /**
     * フルセグ受信を有効する受信レベルを取得します.
     *
     * @return フルセグを受信する受信レベル
     */
    public final int getReceptionMinimumLevelForFullSeg() {
        // Default 1, the same as the one-seg minimum, unless the file sets a different value.
        if (mConfig.containsKey(IKey.RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_MINIMUM_LEVEL_FOR_FULLSEG);
        return 1;
    }

    /**
     * ワンセグ受信時にフルセグ受信を有効する最小受信レベルを取得します.
     *
     * @return ワンセグ受信時にフルセグ受信を有効する最小受信レベル
     */
    public final int getReceptionAvailableFullSegLevelWhenOneSeg() {
        // Defaults to 4, higher than the plain full-seg minimum of 1 returned by
        // getReceptionMinimumLevelForFullSeg.
        if (mConfig.containsKey(IKey.RECEPTION_AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECEPTION_AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG));
        }
        Logger.w("Key not found: " + IKey.RECEPTION_AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG);
        return 4;
    }

    /**
     * 予約可能時間（分）を取得します。.
     *
     * @return 予約可能時間（分）
     */
    public final int getReservationDurationTime() {
        // Stored in minutes; the default 6 * 60 is 360 minutes, which
        // getReservationDurationTimeInHours turns into 6.
        if (mConfig.containsKey(IKey.RESERVATION_DURATION_TIME)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_DURATION_TIME));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_DURATION_TIME);
        return 6 * 60;
    }

    /**
     * 予約可能時間（時間）を取得します。.
     *
     * @return 予約可能時間（時間）
     */
    public final int getReservationDurationTimeInHours() {
        // Integer division truncates: 360 gives 6, 90 gives 1, and any value below 60 gives 0.
        return (getReservationDurationTime() / 60);
    }

    /**
     * 予約可能の最大登録数を取得します.
     *
     * @return 予約可能の最大登録数
     */
    public final int getReservationMaxEntry() {
        // Default 30 entries; the reservation list and the result list use separate keys that
        // share this default.
        if (mConfig.containsKey(IKey.RESERVATION_MAX_ENTRY)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_MAX_ENTRY));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_MAX_ENTRY);
        return 30;
    }

    /**
     * 予約可能の最大結果登録数を取得します.
     *
     * @return 予約可能の最大結果登録数
     */
    public final int getReservationResultMaxEntry() {
        // Default 30 entries, independent of RESERVATION_MAX_ENTRY.
        if (mConfig.containsKey(IKey.RESERVATION_RESULT_MAX_ENTRY)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_RESULT_MAX_ENTRY));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_RESULT_MAX_ENTRY);
        return 30;
    }

    /**
     * 録画準備時間 (単位：秒) を取得します.
     *
     * @return 録画準備時間 (単位：秒)
     */
    public final int getReservationPreparatoryPeriodInSeconds() {
        // Seconds; default 20 when absent.
        if (mConfig.containsKey(IKey.RESERVATION_PREPARATORY_PERIOD_IN_SECONDS)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_PREPARATORY_PERIOD_IN_SECONDS));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_PREPARATORY_PERIOD_IN_SECONDS);
        return 20;
    }

    /**
     * 録画開始時間オフセット (単位：秒) を取得します.
     *
     * @return 録画開始時間オフセット (単位：秒)
     */
    public final int getReservationRecordingOffsetInSeconds() {
        // Start and stop offsets come from separate keys, each defaulting to 5 seconds.
        if (mConfig.containsKey(IKey.RESERVATION_RECORDING_OFFSET_IN_SECONDS)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_RECORDING_OFFSET_IN_SECONDS));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_RECORDING_OFFSET_IN_SECONDS);
        return 5;
    }

    /**
     * 録画停止時間オフセット (単位：秒) を取得します.
     *
     * @return 録画停止時間オフセット (単位：秒)
     */
    public final int getReservationRecordingStopOffsetInSeconds() {
        // Seconds; default 5, matching the start offset unless configured otherwise.
        if (mConfig.containsKey(IKey.RESERVATION_RECORDING_STOP_OFFSET_IN_SECONDS)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_RECORDING_STOP_OFFSET_IN_SECONDS));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_RECORDING_STOP_OFFSET_IN_SECONDS);
        return 5;
    }

    /**
     * 録画予約有効範囲時間幅 (単位：分) を取得します.
     *
     * @return 録画予約有効範囲時間幅 (単位：分)
     */
    public final int getReservationRecordingValidationPeriodInMinutes() {
        // Minutes; default 5.
        if (mConfig.containsKey(IKey.RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_RECORDING_VALIDATION_PERIOD_IN_MINUTES);
        return 5;
    }

    /**
     * 録画コンテンツ最大保持数を取得します.
     *
     * @return 録画コンテンツ最大保持数
     */
    public final int getRecordingContentMaxCount() {
        // Default 99 recorded items when the key is absent.
        if (mConfig.containsKey(IKey.RECORDING_CONTENT_MAX_COUNT)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECORDING_CONTENT_MAX_COUNT));
        }
        Logger.w("Key not found: " + IKey.RECORDING_CONTENT_MAX_COUNT);
        return 99;
    }

    /**
     * 録画予約アラーム発行待機時間 (単位：秒) を取得します.
     *
     * @return 録画予約アラーム発行待機時間 (単位：秒)
     */
    public final int getReservationAlarmDefaultPeriodInSeconds() {
        // Seconds; default 30.
        if (mConfig.containsKey(IKey.RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_ALARM_DEFAULT_PERIOD_IN_SECONDS);
        return 30;
    }

    /**
     * 録画を開始する電池残量の閾値(%) を取得します。
     *
     * @return 録画を開始する電池残量の閾値(%)
     */
    public final int getRecordingStartBatteryLevelThreshold() {
        // Battery percentages read from separate keys: recording start defaults to 20, recording
        // stop to 10, app start to 10 and app finish to 5. No relation between them is enforced,
        // so a start threshold below its stop threshold is accepted as written.
        if (mConfig.containsKey(IKey.RECORDING_START_BATTERY_LEVEL_THRESHOLD)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECORDING_START_BATTERY_LEVEL_THRESHOLD));
        }
        Logger.w("Key not found: " + IKey.RECORDING_START_BATTERY_LEVEL_THRESHOLD);
        return 20;
    }

    /**
     * 録画を停止する電池残量の閾値(%) を取得します。
     *
     * @return 録画を停止する電池残量の閾値(%)
     */
    public final int getRecordingStopBatteryLevelThreshold() {
        // Percentage; default 10.
        if (mConfig.containsKey(IKey.RECORDING_STOP_BATTERY_LEVEL_THRESHOLD)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECORDING_STOP_BATTERY_LEVEL_THRESHOLD));
        }
        Logger.w("Key not found: " + IKey.RECORDING_STOP_BATTERY_LEVEL_THRESHOLD);
        return 10;
    }

    /**
     * アプリケーション開始可能な電池残量の閾値(%) を取得します。
     *
     * @return アプリケーション開始可能な電池残量の閾値(%)
     */
    public final int getAppStartBatteryLevelThreshold() {
        // Percentage; default 10.
        if (mConfig.containsKey(IKey.APP_START_BATTERY_LEVEL_THRESHOLD)) {
            return Integer.parseInt(mConfig.getProperty(IKey.APP_START_BATTERY_LEVEL_THRESHOLD));
        }
        Logger.w("Key not found: " + IKey.APP_START_BATTERY_LEVEL_THRESHOLD);
        return 10;
    }

    /**
     * アプリケーション終了する電池残量の閾値(%) を取得します。
     *
     * @return アプリケーション終了する電池残量の閾値(%)
     */
    public final int getAppFinishBatteryLevelThreshold() {
        // Percentage; default 5.
        if (mConfig.containsKey(IKey.APP_FINISH_BATTERY_LEVEL_THRESHOLD)) {
            return Integer.parseInt(mConfig.getProperty(IKey.APP_FINISH_BATTERY_LEVEL_THRESHOLD));
        }
        Logger.w("Key not found: " + IKey.APP_FINISH_BATTERY_LEVEL_THRESHOLD);
        return 5;
    }

    /**
     * 端末が充電中もアプリケーション実行有効とするか を取得します。
     *
     * @return 端末が充電中もアプリケーション実行有効とするか
     */
    public final boolean isBatteryChargingIsValid() {
        // Boolean.parseBoolean gives true only for the text true in any letter case, so a value
        // such as yes reads as false even though the absent-key default is true.
        if (mConfig.containsKey(IKey.BATTERY_CHARGING_IS_VALID)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.BATTERY_CHARGING_IS_VALID));
        }
        Logger.w("Key not found: " + IKey.BATTERY_CHARGING_IS_VALID);
        return true;
    }

    /**
     * 電池残量を通知させるかを判定する電池残量(%)を取得します。
     *
     * @return 電池残量を通知させるかを判定する電池残量(%)
     */
    public final int getBatteryEventPublishLevel() {
        // Percentage; default 15.
        if (mConfig.containsKey(IKey.BATTERY_EVENT_PUBLISH_LEVEL)) {
            return Integer.parseInt(mConfig.getProperty(IKey.BATTERY_EVENT_PUBLISH_LEVEL));
        }
        Logger.w("Key not found: " + IKey.BATTERY_EVENT_PUBLISH_LEVEL);
        return 15;
    }

    /**
     * アクションバーの有効/無効を取得します。
     *
     * @return アクションバーの有効/無効
     */
    public final boolean getActionBarVisible() {
        // An absent key means visible (true), but any stored text other than true, ignoring case,
        // means hidden.
        if (mConfig.containsKey(IKey.ACTION_BAR_VISIBLE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ACTION_BAR_VISIBLE));
        }
        Logger.w("Key not found: " + IKey.ACTION_BAR_VISIBLE);
        return true;
    }

    /**
     * Webトップページの設定
     *
     * @return Webトップページの設定
     */
    public final String getWebTopPageURL() {
        // ファイル直指定を優先する
        if (mWebTopPageURLConfig != null && mWebTopPageURLConfig.containsKey(IKey.WEB_TOP_PAGE_URL)) {
            // Reached when the separately loaded file holds the key; that file wins over mConfig.
            // If a path was configured but the file could not be read, the object exists but is
            // empty, so the check fails and mConfig is consulted next.
            return mWebTopPageURLConfig.getProperty(IKey.WEB_TOP_PAGE_URL);
        } else if (mConfig.containsKey(IKey.WEB_TOP_PAGE_URL)) {
            return mConfig.getProperty(IKey.WEB_TOP_PAGE_URL);
        }
        // null when neither source has the key, so callers must handle a null URL.
        Logger.w("Key not found: " + IKey.WEB_TOP_PAGE_URL);
        return null;
    }

    /**
     * Webトップページの設定ファイルのパス
     *
     * @return Webトップページの設定ファイルのパス
     */
    public final String getWebTopPageFilePath() {
        // Only mConfig is consulted. A null result here makes loadWebTopPageURLSetting skip the
        // second file entirely.
        if (mConfig.containsKey(IKey.WEB_TOP_PAGE_FILE_PATH)) {
            return mConfig.getProperty(IKey.WEB_TOP_PAGE_FILE_PATH);
        }
        Logger.w("Key not found: " + IKey.WEB_TOP_PAGE_FILE_PATH);
        return null;
    }

    /**
     * アンテナ感度デバッグモードの設定
     *
     * 0:表示しない,1:電界強度を表示,2:変調誤り率を表示
     *
     * @return アンテナ感度デバッグモードの設定値
     */
    public final int getAntennaIntensityDebugMode() {
        // Numbers outside the documented 0 to 2 are returned unchanged; default 0.
        if (mConfig.containsKey(IKey.ANTENNA_INTENSITY_DEBUG_MODE)) {
            return Integer.parseInt(mConfig.getProperty(IKey.ANTENNA_INTENSITY_DEBUG_MODE));
        }
        Logger.w("Key not found: " + IKey.ANTENNA_INTENSITY_DEBUG_MODE);
        return 0;
    }

    /**
     * セグメント／ワンセグ モードの設定
     *
     * @return true：フルセグモード false：ワンセグモード
     */
    public final boolean getScanMode() {
        // TARGET_TYPE is read through the singleton. When it is 1 the result is true (full-seg)
        // and SCAN_SEGMENT_MODE is never looked at. With the default target type 13 the stored
        // flag decides, and an absent key means one-seg (false).
        final int targetType = this.getInstance().getTargetType();
        // 設定値に依らずフルセグ固定にする
        if (targetType == 1) {
            return true;
        }

        if (mConfig.containsKey(IKey.SCAN_SEGMENT_MODE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.SCAN_SEGMENT_MODE));
        }
        Logger.w("Key not found: " + IKey.SCAN_SEGMENT_MODE);
        return false;
    }

    /**
     * サーチ閾値の設定
     *
     * @return サーチ閾値
     */
    public final int getSearchThreshold() {
        // Default 1 when absent.
        if (mConfig.containsKey(IKey.SEARCH_THRESHOLD)) {
            return Integer.parseInt(mConfig.getProperty(IKey.SEARCH_THRESHOLD));
        }
        Logger.w("Key not found: " + IKey.SEARCH_THRESHOLD);
        return 1;
    }

    /**
     * サーチ アップデート時間間隔の設定
     *
     * @return ミリ秒
     */
    public final int getSearchWaitTime() {
        // Milliseconds; default 1000.
        if (mConfig.containsKey(IKey.SEARCH_WAIT_TIME)) {
            return Integer.parseInt(mConfig.getProperty(IKey.SEARCH_WAIT_TIME));
        }
        Logger.w("Key not found: " + IKey.SEARCH_WAIT_TIME);
        return 1000;
    }

    /**
     * 予約時の受信待ち時間（ミリ秒）を取得します。
     *
     * @return ミリ秒
     */
    public final int getWaitTimeForGettingReceptionWhenReservingInMillis() {
        // Milliseconds; default 3000.
        if (mConfig.containsKey(IKey.WAIT_TIME_FOR_GETTING_RECEPTION_WHEN_RESERVING_IN_MILLIS)) {
            return Integer.parseInt(mConfig.getProperty(IKey.WAIT_TIME_FOR_GETTING_RECEPTION_WHEN_RESERVING_IN_MILLIS));
        }
        Logger.w("Key not found: " + IKey.WAIT_TIME_FOR_GETTING_RECEPTION_WHEN_RESERVING_IN_MILLIS);
        return 3000;
    }

    /**
     * 録画準備中のインターバル
     *
     * @return ミリ秒
     */
    public final int getIntervalInMillisForRecordingPreparing() {
        // Milliseconds; default 3000.
        if (mConfig.containsKey(IKey.INTERVAL_IN_MILLIS_FOR_RECORDING_PREPARING)) {
            return Integer.parseInt(mConfig.getProperty(IKey.INTERVAL_IN_MILLIS_FOR_RECORDING_PREPARING));
        }
        Logger.w("Key not found: " + IKey.INTERVAL_IN_MILLIS_FOR_RECORDING_PREPARING);
        return 3000;
    }

    /**
     * アプリ終了時のミュート設定
     *
     * @return mute：true unmute：false
     */
    public final boolean getPoweOffMute() {
        // Default true, so an absent key means muting on exit.
        if (mConfig.containsKey(IKey.POWER_OFF_MUTE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.POWER_OFF_MUTE));
        }
        Logger.w("Key not found: " + IKey.POWER_OFF_MUTE);
        return true;
    }

    /**
     * カメラ起動有効/無効
     *
     * @return true:許可
     */
    public final boolean getEnableLaunchCamera() {
        // Default true.
        if (mConfig.containsKey(IKey.ENABLE_LAUNCH_CAMERA)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_LAUNCH_CAMERA));
        }
        Logger.w("Key not found: " + IKey.ENABLE_LAUNCH_CAMERA);
        return true;
    }

    /**
     * 起動時の初期チャンネル受信設定
     *
     * @return 初期受信設定
     */
    public final int getDefaultSegmentType() {
        // Default 2 when absent; this getter does not interpret the number.
        if (mConfig.containsKey(IKey.DEFAULT_SEGMENT_TYPE)) {
            return Integer.parseInt(mConfig.getProperty(IKey.DEFAULT_SEGMENT_TYPE));
        }
        Logger.w("Key not found: " + IKey.DEFAULT_SEGMENT_TYPE);
        return 2;
    }

    /**
     * ビデオスムーズ 有効/無効を取得します
     *
     * @return true:許可
     */
    public final boolean getEnableVideoSmooth() {
        // Default false.
        if (mConfig.containsKey(IKey.ENABLE_VIDEO_SMOOTH)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_VIDEO_SMOOTH));
        }
        Logger.w("Key not found: " + IKey.ENABLE_VIDEO_SMOOTH);
        return false;
    }

    /**
     * Bluetooth接続時の音声遅延補正値を取得する
     *
     * @return 補正値 (単位：ms, 設定範囲:-1500～1500）
     */
    public final int getBluetoothAudioDelay() {
        // Default -250 ms. The -1500 to 1500 range in the key's description is not enforced here,
        // so out-of-range values reach callers unchanged.
        if (mConfig.containsKey(IKey.BLUETOOTH_AUDIO_DELAY)) {
            return Integer.parseInt(mConfig.getProperty(IKey.BLUETOOTH_AUDIO_DELAY));
        }
        Logger.w("Key not found: " + IKey.BLUETOOTH_AUDIO_DELAY);
        return -250;
    }

    /**
     * ナビゲーションバーの幅を取得する（縦画面での時）
     *
     * @return ナビゲーションバーの幅 (単位：dp）
     */
    public final int getNavigationBarWidth() {
        // A configured width wins; without one the width is measured from the display on every
        // call, so it has no fixed default.
        if (mConfig.containsKey(IKey.NAVIGATION_BAR_WIDTH)) {
            return Integer.parseInt(mConfig.getProperty(IKey.NAVIGATION_BAR_WIDTH));
        }

        // ナビゲーションバーの大きさを自動計算する。
        int pixels = DisplayHelper.getRealMetrics(sContext).widthPixels - DisplayHelper.getMetrics(sContext).widthPixels;
        // The full display width minus the usable width, converted with DisplayHelper.toDp and
        // truncated to int. For example, 1920 real minus 1794 usable gives 126 pixels before
        // conversion, while a display where nothing takes up width gives 0.
        int dp = (int)DisplayHelper.toDp(sContext, pixels);
        // The measured value is logged with the warning so the fallback result can be seen in
        // logs.
        Logger.w("Key not found: " + IKey.NAVIGATION_BAR_WIDTH + " current=" + dp);

        return dp;
    }

    /**
     * ナビゲーションバーの高さを取得する（横画面での時）
     *
     * @return ナビゲーションバーの高さ (単位：dp）
     */
    public final int getNavigationBarHeight() {
        // Same approach as getNavigationBarWidth but using heights; a configured value wins.
        if (mConfig.containsKey(IKey.NAVIGATION_BAR_HEIGHT)) {
            return Integer.parseInt(mConfig.getProperty(IKey.NAVIGATION_BAR_HEIGHT));
        }

        // ナビゲーションバーの大きさを自動計算する。
        int pixels = DisplayHelper.getRealMetrics(sContext).heightPixels - DisplayHelper.getMetrics(sContext).heightPixels;
        // For example, 1080 real height minus 1080 usable height gives 0 pixels and therefore 0.
        int dp = (int)DisplayHelper.toDp(sContext, pixels);
        Logger.w("Key not found: " + IKey.NAVIGATION_BAR_HEIGHT + " current=" + dp);

        return dp;
    }

    /**
     * 予約録画中にアプリ強制終了時に録画を停止するか
     *
     * @return 停止する場合はtrue
     */
    public final boolean isStopReservationRecordingIfApplicationIsTerminated() {
        // Default true, so an absent key means recording stops.
        if (mConfig.containsKey(IKey.IS_STOP_RESERVATION_RECORDING_IF_APPLICATION_IS_TERMINATED)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.IS_STOP_RESERVATION_RECORDING_IF_APPLICATION_IS_TERMINATED));
        }
        Logger.w("Key not found: " + IKey.IS_STOP_RESERVATION_RECORDING_IF_APPLICATION_IS_TERMINATED);
        return true;
    }

    /**
     * 現在の空き容量 (単位：MB)
     *
     * @return 現在の空き容量 (単位：MB)
     */
    public final int getAvailableRecordingCapacityInMegabytes() {
        // Default 4 MB.
        if (mConfig.containsKey(IKey.AVAILABLE_RECORDING_CAPACITY_IN_MEGA_BYTES)) {
            return Integer.parseInt(mConfig.getProperty(IKey.AVAILABLE_RECORDING_CAPACITY_IN_MEGA_BYTES));
        }
        Logger.w("Key not found: " + IKey.AVAILABLE_RECORDING_CAPACITY_IN_MEGA_BYTES);
        return 4;
    }

    /**
     * 現在の空き容量 (単位：KB)
     *
     * @return 現在の空き容量 (単位：KB)
     */
    public final int getAvailableRecordingCapacityInKilobytes() {
        // Multiplies by 1024: the default 4 MB gives 4096 KB. A configured value of 2097152 MB or
        // more exceeds int range and wraps to a wrong value.
        return getAvailableRecordingCapacityInMegabytes() * 1024;
    }

    /**
     * 現在の空き容量 (単位：MB) (FullsegRecordControlManager用)
     *
     * @return 現在の空き容量 (単位：MB)
     */
    public final int getAvailableFsRecordingCapacityInMegabytes() {
        // Separate key from the general capacity; default 150 MB.
        if (mConfig.containsKey(IKey.AVAILABLE_FULL_SEG_RECORDING_CAPACITY_IN_MEGA_BYTES)) {
            return Integer.parseInt(mConfig.getProperty(IKey.AVAILABLE_FULL_SEG_RECORDING_CAPACITY_IN_MEGA_BYTES));
        }
        Logger.w("Key not found: " + IKey.AVAILABLE_FULL_SEG_RECORDING_CAPACITY_IN_MEGA_BYTES);
        return 150;
    }

    /**
     * 現在の空き容量 (単位：KB) (FullsegRecordControlManager用)
     *
     * @return 現在の空き容量 (単位：KB)
     */
    public final int getAvailableFsRecordingCapacityInKilobytes() {
        // 150 MB gives 153600 KB; the same int limit of 2097151 MB applies before wrapping.
        return getAvailableFsRecordingCapacityInMegabytes() * 1024;
    }

    /**
     * データ量閾値
     *
     * @return アプリケーション開始可能なデータ量閾値
     */
    public final int getAppStartDataMemoryThreshold() {
        // Default 12; the code does not state a unit.
        if (mConfig.containsKey(IKey.APP_START_DATA_MEMORY_THRESHOLD)) {
            return Integer.parseInt(mConfig.getProperty(IKey.APP_START_DATA_MEMORY_THRESHOLD));
        }
        Logger.w("Key not found: " + IKey.APP_START_DATA_MEMORY_THRESHOLD);
        return 12;
    }

    /**
     * FullSegデータサービス選択を有効にするか
     * @return 有効な場合はtrue
     */
    public final boolean getSelectingFullsegDataService() {
        // Default false.
        if (mConfig.containsKey(IKey.SELECTING_FULLSEG_DATA_SERVICE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.SELECTING_FULLSEG_DATA_SERVICE));
        }
        Logger.w("Key not found: " + IKey.SELECTING_FULLSEG_DATA_SERVICE);
        return false;
    }

    /**
     * 商品ブランド名を取得する
     *
     * @return 商品ブランド名
     */
    public final String getProductBrandName() {
        // The property name in the file is APP_KEY_2, not PRODUCT_BRAND_NAME. An absent key
        // returns the empty literal rather than null, so callers need no null check.
        if (mConfig.containsKey(IKey.PRODUCT_BRAND_NAME)) {
            return mConfig.getProperty(IKey.PRODUCT_BRAND_NAME);
        }
        Logger.w("Key not found: " + IKey.PRODUCT_BRAND_NAME);
        return "";
    }

    /**
     * 商品型式名を取得する
     *
     * @return 商品型式名
     */
    public final String getProductModelName() {
        // Read from the property named APP_KEY_1; absent key returns the empty literal.
        if (mConfig.containsKey(IKey.PRODUCT_MODEL_NAME)) {
            return mConfig.getProperty(IKey.PRODUCT_MODEL_NAME);
        }
        Logger.w("Key not found: " + IKey.PRODUCT_MODEL_NAME);
        return "";
    }

    /**
     * NITのタイムアウト時間を取得する (単位：ミリ秒)
     *
     * @return タイムアウト時間
     */
    public final int getNitTimeout() {
        // Milliseconds; default 4000.
        if (mConfig.containsKey(IKey.NIT_TIMEOUT)) {
            return Integer.parseInt(mConfig.getProperty(IKey.NIT_TIMEOUT));
        }
        Logger.w("Key not found: " + IKey.NIT_TIMEOUT);
        return 4000;
    }

    /**
     * Bluetooth接続時にNOISYを検出した場合にオーディオトラックを停止させるか
     *
     * @return 有効 true 無効 false
     */
    public final boolean getEnableNoisyMute() {
        // Default true.
        if (mConfig.containsKey(IKey.ENABLE_NOISY_MUTE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_NOISY_MUTE));
        }
        Logger.w("Key not found: " + IKey.ENABLE_NOISY_MUTE);
        return true;
    }

    /**
     * 起動時にコントローラーを表示するか
     *
     * @return 有効 true 無効 false
     */
    public final boolean getEnableStartMiniTV() {
        // Default false.
        if (mConfig.containsKey(IKey.ENABLE_START_MINITV)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_START_MINITV));
        }
        Logger.w("Key not found: " + IKey.ENABLE_START_MINITV);
        return false;
    }

    /**
     * アンテナの初期設定を有効にするか
     *
     * @return 有効 true 無効 false
     */
    public final boolean getForceChangeAntennaSetting() {
        // Default false.
        if (mConfig.containsKey(IKey.FORCE_CHANGE_ANTENNA_SETTING)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.FORCE_CHANGE_ANTENNA_SETTING));
        }
        Logger.w("Key not found: " + IKey.FORCE_CHANGE_ANTENNA_SETTING);
        return false;
    }

    /**
     * Tunerログファイルへ出力する
     *
     * @return 有効 true 無効 false
     */
    public final boolean isLoggingToFile() {
        // The key is spelled IS_LOGING_TO_FILE, and the settings file must use that exact
        // spelling; default false.
        if (mConfig.containsKey(IKey.IS_LOGING_TO_FILE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.IS_LOGING_TO_FILE));
        }
        Logger.w("Key not found: " + IKey.IS_LOGING_TO_FILE);
        return false;
    }

    /**
     * フルセグ録画可能であるか
     * @return 録画可能な場合はtrue
     */
    public final boolean getIsFullSegRecordable() {

        // Mirrors getScanMode's check: target type 1 refuses full-seg recording even if
        // ENABLE_FULLSEG_RECORDING is true. For any other target type an absent key also means
        // false.
        final int targetType = this.getInstance().getTargetType();
        // 設定値に依らず許可しない
        if (targetType == 1) {
            return false;
        }

        if (mConfig.containsKey(IKey.ENABLE_FULLSEG_RECORDING)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_FULLSEG_RECORDING));
        }
        Logger.w("Key not found: " + IKey.ENABLE_FULLSEG_RECORDING);
        return false;
    }

    /**
     * 横画面が標準のタブレットか
     *
     * @return 横画面が標準の場合：true 縦画面が標準の場合：false
     */
    public final boolean isLandscapeOnlyTablet() {
        // Default false. This flag also decides results in getEnableAntennaSetting and
        // getEnableAutoRotateScreen.
        if (mConfig.containsKey(IKey.IS_LANDSCAPE_ONLY_TABLET)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.IS_LANDSCAPE_ONLY_TABLET));
        }
        Logger.w("Key not found: " + IKey.IS_LANDSCAPE_ONLY_TABLET);
        return false;
    }

    /**
     * アンテナ感度0dB設定を取り扱うかを取得します。
     *
     * @return アンテナ感度0dB設定を有効にするしないか
     *          0 : ※アンテナ感度0dB設定無効
     *          1 : 0固定
     *          2 : 5固定
     *          3 : 0-5切替
     *          上記以外 ：※アンテナ感度0dB設定無効
     */
    public final int getEnableAntennaSetting() {
        if (mConfig.containsKey(IKey.ENABLE_ANTENNA_SETTING)) {
            // The value may be a boolean word or a number. The word match is exact and
            // case-sensitive, so TRUE is not caught here but goes to Integer.parseInt, fails and
            // gives 0.
            String enableAntennaSetting = mConfig.getProperty(IKey.ENABLE_ANTENNA_SETTING);
            if ("true".equals(enableAntennaSetting)) {
                // trueの場合

                // 通常の端末は0固定とする
                if (false == this.getInstance().isLandscapeOnlyTablet()) {
                    // true on a device whose landscape-only flag is false maps to 1; on a
                    // landscape-only tablet the code falls through and returns 3.
                    return 1;
                }
                // 横画面限定タブレット端末は0-5切替とする
                return 3;
            } else if ("false".equals(enableAntennaSetting)) {
                // false maps to 0.
                return 0;
            }
            // 数値指定の場合
            try {
                // Numbers 0 to 3 are returned as they are: 2 stays 2, while 4 or -1 become 0.
                int value = Integer.parseInt(enableAntennaSetting);
                if (0 > value || 3 < value) {
                    return 0;
                }
                return value;
            } catch (Exception e) {
                // Unlike the other integer getters, non-numeric text is caught here and gives 0
                // instead of throwing.
                return 0;
            }
        }
        Logger.w("Key not found: " + IKey.ENABLE_ANTENNA_SETTING);
        return 0;
    }

    /**
     * 録画保存先タイプを取得する
     *
     * @return 録画保存先タイプ
     */
    public final int getRecordStoreType() {
        // Default 0.
        if (mConfig.containsKey(IKey.RECORD_STORE_TYPE)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RECORD_STORE_TYPE));
        }
        Logger.w("Key not found: " + IKey.RECORD_STORE_TYPE);
        return 0;
    }

    /**
     * EDP配信対象機器（フルセグあり／なし）を取得する。
     *
     * @return 対象機器タイプ (未設定時は13)
     */
    public final int getTargetType() {
        // Default 13. The value 1 gets special handling in getScanMode (forced true) and
        // getIsFullSegRecordable (forced false).
        if (mConfig.containsKey(IKey.TARGET_TYPE)) {
            return Integer.parseInt(mConfig.getProperty(IKey.TARGET_TYPE));
        }
        Logger.w("Key not found: " + IKey.TARGET_TYPE);
        return 13;
    }

    /**
     * スキャン時にセグメント設定を使用するか
     *
     * @return 使用する：true
     */
    public final boolean getScanByUsingSegmentSetting() {
        // The key is spelled SCAN_BY_USING_SEGMANT_SETTING; absence is logged at debug level
        // instead of warning; default false.
        if (mConfig.containsKey(IKey.SCAN_BY_USING_SEGMANT_SETTING)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.SCAN_BY_USING_SEGMANT_SETTING));
        }
        Logger.d("Key not found: " + IKey.SCAN_BY_USING_SEGMANT_SETTING);
        return false;
    }

    /**
     * 予約追跡機能が有効/無効
     *
     * @return 有効：true 無効：false
     */
    public final boolean getIsEventReservationTracking() {
        // Debug-level log when absent; default false.
        if (mConfig.containsKey(IKey.ENABLE_EVENT_RESERVATION_TRACKING)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_EVENT_RESERVATION_TRACKING));
        }
        Logger.d("Key not found: " + IKey.ENABLE_EVENT_RESERVATION_TRACKING);
        return false;
    }

    /**
     * 予約追跡可能な予約時間オフセット(分)を取得します。
     *
     * @return 予約追跡可能な予約時間オフセット(分)
     */
    public final int getEventReservationTrackingMaxTimeInMinutes() {
        // Minutes; default 30. The key is spelled RESERVATION_TRACKING_MAX_TIME_IN_MUNITES.
        if (mConfig.containsKey(IKey.RESERVATION_TRACKING_MAX_TIME_IN_MUNITES)) {
            return Integer.parseInt(mConfig.getProperty(IKey.RESERVATION_TRACKING_MAX_TIME_IN_MUNITES));
        }
        Logger.w("Key not found: " + IKey.RESERVATION_TRACKING_MAX_TIME_IN_MUNITES);
        return 30;
    }

    /**
     * CATV起動有効/無効
     *
     * @return true:許可
     */
    public final boolean getEnableCatv() {
        // Default false.
        if (mConfig.containsKey(IKey.ENABLE_CATV)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_CATV));
        }
        Logger.w("Key not found: " + IKey.ENABLE_CATV);
        return false;
    }

    /**
     * ワンセグ固定モード設定の有効/無効
     *
     * @return 有効：true 無効：false
     */
    public final boolean getEnableFixedOnesegModeSetting() {
        // Default true.
        if (mConfig.containsKey(IKey.ENABLE_FIXED_ONESEG_MODE_SETTING)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_FIXED_ONESEG_MODE_SETTING));
        }
        Logger.w("Key not found: " + IKey.ENABLE_FIXED_ONESEG_MODE_SETTING);
        return true;
    }

    /**
     * フルセグ放送でデータ放送を行うか
     *
     * @return true:行う
     */
    public final boolean getEnableFullsegBml() {
        // Starts false, so an absent key means disabled.
        boolean result = false;
        if (mConfig.containsKey(IKey.ENABLE_FULLSEG_BML)) {
            result = Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_FULLSEG_BML));
        }
        else {
            Logger.w("Key not found: " + IKey.ENABLE_FULLSEG_BML);
        }

        // DT300チューナーの場合は無効とする.
        if (result && (true == USBDeviceManager.isDT300TunerDevice())) {
            // A true setting is turned to false when USBDeviceManager's device check returns true.
            // That check only runs when result is already true, because of the short-circuit &&.
            result = false;
        }
        return result;
    }

    /**
     * ジェスチャーモードの有効無効
     *
     * @return true：有効　false：無効
     */
    public final boolean getEnableGestureMode() {
        // On SDK 19 or later this returns the result of getEnableFullsegBml, including its device
        // override; below 19 it returns false.
        if (Build.VERSION.SDK_INT >= 19) {
            return getEnableFullsegBml();
        }
        return false;
    }

    /**
     * 録画予約の有効/無効
     *
     * @return 有効：true 無効：false
     */
    public final boolean getEnableRecording() {
        // Default true.
        if (mConfig.containsKey(IKey.ENABLE_RECORDING)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_RECORDING));
        }
        Logger.w("Key not found: " + IKey.ENABLE_RECORDING);
        return true;
    }

    /**
     * 放送に連動した画面回転
     * * false - 回転する
     * * true - 回転しない
     *
     * @return true，false
     */
    public final boolean getEnableAutoRotateScreen() {
        // A landscape-only tablet gets false before the key is checked.
        if (this.getInstance().isLandscapeOnlyTablet()) {
            return false;
        } else if (mConfig.containsKey(IKey.ENABLE_AUTO_ROTATE_SCREEN)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_AUTO_ROTATE_SCREEN));
        } else {
            Logger.w("Key not found: " + IKey.ENABLE_AUTO_ROTATE_SCREEN);
        }
        // Reached only when the key is absent.
        return false;
    }

    /**
     * 音声変更設定が可能か
     *
     * @return 可能：true 不可能：false
     */
    public final boolean getEnableSoundSetting() {
        // Default true.
        if (mConfig.containsKey(IKey.ENABLE_SOUND_SETTING)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_SOUND_SETTING));
        }
        Logger.w("Key not found: " + IKey.ENABLE_SOUND_SETTING);
        return true;
    }

    /**
     * バックグラウンド視聴機能が有効/無効
     *
     * @return 有効:true　無効:false
     */
    public final boolean getEnableBackgroundPlay() {
        // Default false. DEFAULT_BACKGROUND_PLAY is a separate key defaulting to true, and nothing
        // here ties the two together.
        if (mConfig.containsKey(IKey.ENABLE_BACKGROUND_PLAY)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_BACKGROUND_PLAY));
        }
        Logger.w("Key not found: " + IKey.ENABLE_BACKGROUND_PLAY);
        return false;
    }

    /**
     * デフォルトのバックグラウンド再生の有効/無効設定
     *
     * @return 有効:true　無効:false
     */
    public final boolean getDefaultBackgroundPlay() {
        // Default true, independent of ENABLE_BACKGROUND_PLAY.
        if (mConfig.containsKey(IKey.DEFAULT_BACKGROUND_PLAY)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.DEFAULT_BACKGROUND_PLAY));
        }
        Logger.w("Key not found: " + IKey.DEFAULT_BACKGROUND_PLAY);
        return true;
    }

    /**
     * アプリ終了時にAPK自体を終了させるか
     *
     * @return 有効:true　無効:false
     */
    public final boolean getEnableAppExitOnStop() {
        // Default false.
        if (mConfig.containsKey(IKey.ENABLE_APP_EXIT_ON_STOP)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_APP_EXIT_ON_STOP));
        }
        Logger.w("Key not found: " + IKey.ENABLE_APP_EXIT_ON_STOP);
        return false;
    }

    /**
     * EDP保存先設定のアプリ内記録（DataBase）有効/無効
     *
     * @return 有効:true 無効:false
     */
    public final boolean getEnableBookmark() {
        // Default false.
        if (mConfig.containsKey(IKey.ENABLE_BOOKMARK)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_BOOKMARK));
        }
        Logger.w("Key not found: " + IKey.ENABLE_BOOKMARK);
        return false;
    }

    /**
     * フルセグが利用可能であるか
     * @return 利用可能：true 不可：false
     */
    public final boolean getFullSegAvailable() {
        // Read from DEBUG_FULLSEG_AVAILABLE; absence is logged at debug level; default false.
        if (mConfig.containsKey(IKey.DEBUG_FULLSEG_AVAILABLE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.DEBUG_FULLSEG_AVAILABLE));
        }
        Logger.d("Key not found: " + IKey.DEBUG_FULLSEG_AVAILABLE);
        return false;
    }

    /**
     * サポートするチューナータイプを取得する。
     *
     * @return サポートするチューナータイプ (未設定時は0)
     */
    public final int getSupportTunerType() {
        // Default 0.
        if (mConfig.containsKey(IKey.SUPPORT_TUNER_TYPE)) {
            return Integer.parseInt(mConfig.getProperty(IKey.SUPPORT_TUNER_TYPE));
        }
        Logger.w("Key not found: " + IKey.SUPPORT_TUNER_TYPE);
        return 0;
    }

    /**
     * スケール機能の有効/無効
     *
     * @return 有効:true 無効:false
     */
    public final boolean getEnableScale() {
        // Default false.
        if (mConfig.containsKey(IKey.ENABLE_SCALE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_SCALE));
        }
        Logger.w("Key not found: " + IKey.ENABLE_SCALE);
        return false;
    }

    /**
     * 禁止領域左辺の横幅(pixel単位)を取得する
     *
     * @return 禁止領域左辺の横幅(pixel単位)
     */
    public final int getDisableAreaLeftWidth() {

        // The four edge sizes are read independently and each defaults to 0 pixels.
        if (mConfig.containsKey(IKey.DISABLE_AREA_LEFT_WIDTH)) {
            return Integer.parseInt(mConfig.getProperty(IKey.DISABLE_AREA_LEFT_WIDTH));
        }
        Logger.w("Key not found: " + IKey.DISABLE_AREA_LEFT_WIDTH);
        return 0;
    }

    /**
     * 禁止領域右辺の横幅(pixel単位)を取得する
     *
     * @return 禁止領域右辺の横幅(pixel単位)
     */
    public final int getDisableAreaRightWidth() {

        // Pixels; default 0.
        if (mConfig.containsKey(IKey.DISABLE_AREA_RIGHT_WIDTH)) {
            return Integer.parseInt(mConfig.getProperty(IKey.DISABLE_AREA_RIGHT_WIDTH));
        }
        Logger.w("Key not found: " + IKey.DISABLE_AREA_RIGHT_WIDTH);
        return 0;
    }

    /**
     * 禁止領域上辺の高さ(pixel単位)を取得する
     *
     * @return 禁止領域上辺の高さ(pixel単位)
     */
    public final int getDisableAreaTopHeight() {

        // Pixels; default 0.
        if (mConfig.containsKey(IKey.DISABLE_AREA_TOP_HEIGHT)) {
            return Integer.parseInt(mConfig.getProperty(IKey.DISABLE_AREA_TOP_HEIGHT));
        }
        Logger.w("Key not found: " + IKey.DISABLE_AREA_TOP_HEIGHT);
        return 0;
    }

    /**
     * 禁止領域下辺の高さ(pixel単位)を取得する
     *
     * @return 禁止領域下辺の高さ(pixel単位)
     */
    public final int getDisableAreaBottomHeight() {

        // Pixels; default 0.
        if (mConfig.containsKey(IKey.DISABLE_AREA_BOTTOM_HEIGHT)) {
            return Integer.parseInt(mConfig.getProperty(IKey.DISABLE_AREA_BOTTOM_HEIGHT));
        }
        Logger.w("Key not found: " + IKey.DISABLE_AREA_BOTTOM_HEIGHT);
        return 0;
    }

    /**
     * MMP APIディレイ取得
     *
     * @return MMP APIディレイ
     * @throws IllegalStateException 未設定の場合
     */
    public final int getMmpDelay() throws IllegalStateException {
        // No default exists: an absent key logs at info level and throws IllegalStateException, so
        // callers must catch it. This also happens when no settings file could be loaded at all.
        if (mConfig.containsKey(IKey.MMP_DELAY)) {
            return Integer.parseInt(mConfig.getProperty(IKey.MMP_DELAY));
        }
        Logger.i("Key not found: " + IKey.MMP_DELAY);
        throw new IllegalStateException();
    }

    /**
     * MMP テーブル指定取得
     *
     * @return MMP テーブル指定
     * @throws IllegalStateException 未設定の場合
     */
    public final int getMmpTable() throws IllegalStateException {
        // Same as getMmpDelay: an absent key throws IllegalStateException after an info-level log.
        if (mConfig.containsKey(IKey.MMP_TABLE)) {
            return Integer.parseInt(mConfig.getProperty(IKey.MMP_TABLE));
        }
        Logger.i("Key not found: " + IKey.MMP_TABLE);
        throw new IllegalStateException();
    }

    /**
     * Gガイド連携の有効/無効
     *
     * @return 有効:true　無効:false
     */
    public final boolean getEnableGGuideCooperation() {
        // Default true.
        if (mConfig.containsKey(IKey.ENABLE_GGUIDE_COOPERATION)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_GGUIDE_COOPERATION));
        }
        Logger.w("Key not found: " + IKey.ENABLE_GGUIDE_COOPERATION);
        return true;
    }

    /**
     * 音声パワーセーブを使用するか
     *
     * @return 有効:true 無効:false
     */
    public final boolean getEnablePowerSaveMute() {
        // Info-level log when absent; default false.
        if (mConfig.containsKey(IKey.ENABLE_POWER_SAVE_MUTE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_POWER_SAVE_MUTE));
        }
        Logger.i("Key not found: " + IKey.ENABLE_POWER_SAVE_MUTE);
        return false;
    }

    /**
     * 音声パワーセーブを有効にするバッテリ残量の設定(%) を取得します。
     *
     * @return 音声パワーセーブを有効にするバッテリ残量の設定(%)
     */
    public final int getPowerSaveMuteBatteryLevelThreshold() {
        // Percentage; default 0.
        if (mConfig.containsKey(IKey.POWER_SAVE_MUTE_BATTERY_LEVEL_THRESHOLD)) {
            return Integer.parseInt(mConfig.getProperty(IKey.POWER_SAVE_MUTE_BATTERY_LEVEL_THRESHOLD));
        }
        Logger.i("Key not found: " + IKey.POWER_SAVE_MUTE_BATTERY_LEVEL_THRESHOLD);
        return 0;
    }

    /**
     * 音声パワーセーブ時に表示するトーストの表示メッセージを取得します。
     *
     * @return 音声パワーセーブ時に表示するトーストの表示メッセージ
     */
    public final String getPowerSaveMuteMessage(Context context) {
        // Only the language part of the locale is compared with Japanese, so Japanese with any
        // region counts as Japanese.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        boolean isJapanLang = Locale.JAPAN.getLanguage().equals(lang);

        // ENにない場合はJPを読み込む
        if ((false == isJapanLang) && (false == mConfig.containsKey(IKey.POWER_SAVE_MUTE_MESSAGE_EN))) {
            // A non-Japanese device with no EN key is switched to the JP key. Example: an English
            // device with only the JP key set gets the JP message.
            isJapanLang = true;
        }

        if (isJapanLang && mConfig.containsKey(IKey.POWER_SAVE_MUTE_MESSAGE_JP)) {
            return mConfig.getProperty(IKey.POWER_SAVE_MUTE_MESSAGE_JP);
        } else if (mConfig.containsKey(IKey.POWER_SAVE_MUTE_MESSAGE_EN)) {
            // Also reached on a Japanese device with no JP key, so an EN-only configuration is
            // shown whatever the device language.
            return mConfig.getProperty(IKey.POWER_SAVE_MUTE_MESSAGE_EN);
        }
        Logger.i("Key not found: IKey.POWER_SAVE_MUTE_MESSAGE");
        // null when neither key exists; no resource string is used here.
        return null;
    }

    /**
     * ウェブブラウザアプリ起動設定
     *
     * @return 有効：true 無効：false
     */
    public final boolean getEnableWebBrowser() {
        if (mConfig.containsKey(IKey.ENABLE_WEB_BROWSER)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_WEB_BROWSER));
        }
        Logger.i("Key not found: " + IKey.ENABLE_WEB_BROWSER);
        return true;
    }

    /**
     * データ放送連動のネットワーク接続確認施策 の文字列を取得する。
     *
     * @return 文字列
     */
    public final String getBmlConnectionConfirmationMessage(Context context) {
        // A null context returns null before any lookup.
        if (context == null) {
            Logger.w("context == null");
            return null;
        }

        // 存在チェック
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        boolean isJapanLang = Locale.JAPAN.getLanguage().equals(lang);
        // Each of these two flags holds whether the key for that language is present in mConfig.
        boolean nofoundLanguageEn = mConfig.containsKey(IKey.BML_CONNECTION_CONFIRMATION_MESSAGE_EN);
        boolean nofoundLanguageJp = mConfig.containsKey(IKey.BML_CONNECTION_CONFIRMATION_MESSAGE_JP);

        // 出力文言
        String outputMessage = null;

        // 日本語と英語の設定があれば言語に従って読み込み
        if (isJapanLang) {
            // There is no cross-language fallback here: a Japanese device uses only the JP key and
            // any other device only the EN key.
            if (nofoundLanguageJp) {
                outputMessage = mConfig.getProperty(IKey.BML_CONNECTION_CONFIRMATION_MESSAGE_JP);
            }
        } else {
            if (nofoundLanguageEn) {
                outputMessage = mConfig.getProperty(IKey.BML_CONNECTION_CONFIRMATION_MESSAGE_EN);
            }
        }

        // リソースから読み込み
        if (outputMessage == null) {
            // When the key for the device language is missing, the string resource
            // label_bml_check_network_access is used. Example: an English device with only the JP
            // key set gets the resource text, not the JP text.
            outputMessage = context.getString(R.string.label_bml_check_network_access);
        }

        return outputMessage;
    }

    /**
     * コントローラー下辺からのタッチ無効領域の幅(pixel単位)指定を取得する。
     * 指定されてなければ0とする。
     *
     * @return 指定されてなければ0
     */
    public final int getControllerRadiusInPortraitScreen() {
        // Pixels; default 0.
        if (mConfig.containsKey(IKey.CONTROLLER_RADIUS_IN_PORTRAIT_SCREEN)) {
            return Integer.parseInt(mConfig.getProperty(IKey.CONTROLLER_RADIUS_IN_PORTRAIT_SCREEN));
        }
        Logger.w("Key not found: " + IKey.CONTROLLER_RADIUS_IN_PORTRAIT_SCREEN);
        return 0;
    }

    /**
     * 横画面のコントローラー半径を画面中央からどのくらいをシフトさせるかの設定
     * 指定されてなければ0とする。
     *
     * @return 指定されてなければ0。指定されていればその分だけ設定値に影響を与える
     */
    public final int getShiftingRightInLandscapeScreen() {
        // The ro.product.model system property is read through SystemPropertiesProxy with sContext
        // on every call, even when the key is absent.
        String model = SystemPropertiesProxy.get(sContext, "ro.product.model");

        if (mConfig.containsKey(IKey.SHIFTING_RIGHT_IN_LANDSCAPE_SCREEN)) {

            // 507SH X1は0固定
            if ("507SH X1".contains(model)) {
                // A model that passes the fixed exclusion check gets 0 regardless of the
                // configured shift; the check runs only when the key is present.
                Logger.w("Excluded model: " + model);
                return 0;
            }

            // For every other model the configured shift is parsed, and a non-numeric value
            // throws.
            return Integer.parseInt(mConfig.getProperty(IKey.SHIFTING_RIGHT_IN_LANDSCAPE_SCREEN));
        }

        Logger.w("Key not found: " + IKey.SHIFTING_RIGHT_IN_LANDSCAPE_SCREEN);
        return 0;
    }

    /**
     * ガイド画面にTV通知メッセージ表示タイプ(0=bar, 1=non, 2=overlay)設定を取得します。
     *
     * @return 表示タイプ
     */
    public final int getTvNotifyType() {
        if (mConfig.containsKey(IKey.TV_NOTIFY_TYPE)) {
            // The value 2 is remapped by SDK level: 1 on SDK 26 or later, 0 below. For example, 2
            // on SDK 30 returns 1. Other numbers, including ones outside 0 to 2, are returned as
            // they are.
            int type = Integer.parseInt(mConfig.getProperty(IKey.TV_NOTIFY_TYPE));
            if (type == 2) {
                if (Build.VERSION.SDK_INT >= 26) { // Android 8.0 以上
                    type = 1;
                } else {
                    type = 0;
                }
            }

            return type;
        }
        Logger.i("Key not found: " + IKey.TV_NOTIFY_TYPE);
        // Default 0 when absent, logged at info level.
        return 0;
    }

    /**
     * 停波などtvAppService終了時にstopForegroundを呼ぶならtrue　呼ばないならfalse
     *
     * @return 呼ぶ:true 無効:false
     *
     */
    public final boolean getCallStopForegroundAtDestroy() {
        // Default true.
        if (mConfig.containsKey(IKey.CALL_STOPFOREGROUND_AT_DESTROY)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.CALL_STOPFOREGROUND_AT_DESTROY));
        }
        Logger.i("Key not found: " + IKey.CALL_STOPFOREGROUND_AT_DESTROY);
        return true;
    }

    /**
     * USBオーディオ接続チェックにAudioManagerを使うならtrue intentを使うならfalse
     *
     * @return 有効:true 無効:false
     *
     */
    public final boolean getUseIntentCheckingUsbAudio() {
        // Default false.
        if (mConfig.containsKey(IKey.USE_INTENT_CHECKING_USB_AUDIO)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.USE_INTENT_CHECKING_USB_AUDIO));
        }
        Logger.i("Key not found: " + IKey.USE_INTENT_CHECKING_USB_AUDIO);
        return false;
    }

    /**
     * USBオーディオ接続時のTunerAppServiceの処理にintentを使うならtrue AudioManagerを使うならfalse
     *
     * @return 有効:true 無効:false
     *
     */
    public final boolean getUseIntentOfUsbAudioService() {
        // Default false.
        if (mConfig.containsKey(IKey.USE_INTENT_OF_USB_AUDIO_SERVICE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.USE_INTENT_OF_USB_AUDIO_SERVICE));
        }
        Logger.i("Key not found: " + IKey.USE_INTENT_OF_USB_AUDIO_SERVICE);
        return false;
    }

    /**
     * BLACK VIEW画像切替修正
     *
     * @return 有効:true 無効:false
     *
     */
    public final boolean getEnableBlackViewSwitchingTo1segFix() {
        // Default false.
        if (mConfig.containsKey(IKey.ENABLE_BLACK_VIEW_SWITCHING_TO_1SEG_FIX)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_BLACK_VIEW_SWITCHING_TO_1SEG_FIX));
        }
        Logger.i("Key not found: " + IKey.ENABLE_BLACK_VIEW_SWITCHING_TO_1SEG_FIX);
        return false;
    }

    /**
     * バッテリ最適化除外設定要求メッセージのダイアログタイトル文言を取得する。
     * @param context コンテキスト
     * @return タイトル文言
     */
    public final String getIgnoringBatteryOptimizationsTitle(Context context) {
        // A null context returns null before any lookup.
        if (context == null) {
            Logger.w("context == null");
            return null;
        }
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        boolean isJapanLang = Locale.JAPAN.getLanguage().equals(lang);
        // 日本語、またはENが未設定の場合はJPを使う
        boolean isEnableEn = isJapanLang
                             || !mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_TITLE_EN);
        // The JP key is tried first when the device language is Japanese or no EN key exists;
        // otherwise, or if JP is missing, the EN key is used. Examples: an English device with
        // both keys gets EN, a Japanese device with only EN gets EN, and an English device with
        // only JP gets JP.
        if (isEnableEn
            && mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_TITLE_JP)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.IGNORING_BATTERY_OPTIMIZATIONS_TITLE_JP);
        } else if (mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_TITLE_EN)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.IGNORING_BATTERY_OPTIMIZATIONS_TITLE_EN);
        }
        // null when neither language key exists; there is no resource fallback.
        Logger.w("Key not found: IKey.IGNORING_BATTERY_OPTIMIZATIONS_TITLE");
        return null;
    }

    /**
     * バッテリ最適化除外設定要求メッセージのダイアログ本文文言を取得する。
     * @param context コンテキスト
     * @return 本文文言
     */
    public final String getIgnoringBatteryOptimizationsMessage(Context context) {
        // A null context returns null before any lookup.
        if (context == null) {
            Logger.w("context == null");
            return null;
        }
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        boolean isJapanLang = Locale.JAPAN.getLanguage().equals(lang);
        // 日本語、またはENが未設定の場合はJPを使う
        boolean isEnableEn = isJapanLang
                             || !mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_EN);
        // Same choice as the title getter: JP first for Japanese devices or when EN is missing, EN
        // otherwise or when JP is missing.
        if (isEnableEn
            && mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_JP)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_JP);
        } else if (mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_EN)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE_EN);
        }
        // null when neither language key exists.
        Logger.w("Key not found: IKey.IGNORING_BATTERY_OPTIMIZATIONS_MESSAGE");
        return null;
    }

    /**
     * バッテリ最適化除外設定要求メッセージのダイアログパーミッションボタンの文言を取得する。
     * @param context コンテキスト
     * @return ボタン文言
     */
    public final String getIgnoringBatteryOptimizationsButtonText(Context context) {
        // A null context returns null before any lookup.
        if (context == null) {
            Logger.w("context == null");
            return null;
        }
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        boolean isJapanLang = Locale.JAPAN.getLanguage().equals(lang);
        // 日本語、またはENが未設定の場合はJPを使う
        boolean isEnableEn = isJapanLang
                             || !mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_EN);
        // Same language choice as the title and message getters, applied to the button text keys.
        if (isEnableEn
            && mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_JP)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_JP);
        } else if (mConfig.containsKey(IKey.IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_EN)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT_EN);
        }
        // null when neither language key exists.
        Logger.w("Key not found: IKey.IGNORING_BATTERY_OPTIMIZATIONS_BUTTON_TEXT");
        return null;
    }
    /**
     * アプリ起動時メッセージ表示を取得する。
     * @param context コンテキスト
     * @return 起動時メッセージ
     */
    public final String getAppStartUpMessage(Context context) {
        // A null context returns null before any lookup.
        if (context == null) {
            Logger.w("context == null");
            return null;
        }
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        boolean isJapanLang = Locale.JAPAN.getLanguage().equals(lang);
        // 日本語、またはENが未設定の場合はJPを使う
        boolean isEnableEn = isJapanLang
                             || !mConfig.containsKey(IKey.SHOW_APP_STARTUP_MESSAGE_EN);
        // Same language choice as the battery-optimization getters: a Japanese device, or one with
        // no EN key, tries JP first.
        if (isEnableEn
            && mConfig.containsKey(IKey.SHOW_APP_STARTUP_MESSAGE_JP)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.SHOW_APP_STARTUP_MESSAGE_JP);
        } else if (mConfig.containsKey(IKey.SHOW_APP_STARTUP_MESSAGE_EN)) {
            //-- app_setting.datに設定されていれば優先
            return mConfig.getProperty(IKey.SHOW_APP_STARTUP_MESSAGE_EN);
        }
        // null when neither language key exists, so callers can treat null as no startup message.
        Logger.w("Key not found: IKey.SHOW_APP_STARTUP_MESSAGE");
        return null;
    }

    /**
     * フルセグモードでもトリックプレイを有効にするか
     *
     * @return 有効:true 無効:false
     *
     */
    public final boolean getEnableTrickPlayInFullsegMode() {
        // Default true.
        if (mConfig.containsKey(IKey.ENABLE_TRICK_PLAY_IN_FULLSEG_MODE)) {
            return Boolean.parseBoolean(mConfig.getProperty(IKey.ENABLE_TRICK_PLAY_IN_FULLSEG_MODE));
        }
        Logger.w("Key not found: " + IKey.ENABLE_TRICK_PLAY_IN_FULLSEG_MODE);
        return true;
    }

    /**
     * アプリケーション共通設定ファイル(app_settings.dat)を読込みます.
     */
    private final void load() {
        if (App.getAppStyle() == 2) {
        }

        // 必須値を読み込む
        mConfig = new Properties();
        // mConfig is created before the attempt, so even if every read fails it is an empty object
        // and getters return their defaults (getMmpDelay and getMmpTable throw instead).
        try {
            // The first source is a file opened by relative name, resolved against the process
            // working directory.
            FileInputStream inputStream = new FileInputStream("app_settings.dat");
            try {
                // loadFromXML accepts only the Properties XML format; a plain key=value file fails
                // here and the code falls through to the asset copy.
                mConfig.loadFromXML(inputStream);
            } finally {
                // The finally block closes the file stream whether parsing succeeded or not.
                inputStream.close();
            }
        } catch (Exception e) {
            AssetManager assets;
            // The asset fallback needs sContext; if setContext was not called first, the failure
            // is logged and the settings stay empty.
            if (sContext != null) {
                // ファイルが読めない場合はアセットから読み込む
                assets = sContext.getResources().getAssets();
                try {
                    // Reads the copy bundled in the app assets under the same name.
                    mConfig.loadFromXML(assets.open("app_settings.dat"));
                } catch (Exception e1) {
                    // On this path only the asset failure's exception is logged, not the first
                    // one.
                    LoggerRTM.e(e1, "Cannot open2 " + "app_settings.dat" + ".");
                }
            } else {
                // Without a context only the first failure is logged.
                LoggerRTM.e(e, "Cannot open1 " + "app_settings.dat" + ".");
            }
        }
    }

    /**
     * Web起動設定の設定ファイルを読み込みます。
     *
     * 設定ファイルのパスを指定して別途読む必要がある.
     */
    private final void loadWebTopPageURLSetting() {

        // 設定ファイルのパスを取得
        String filePath = this.getWebTopPageFilePath();

        // 未設定の場合はなにもしない。
        if (this.getWebTopPageFilePath() == null) {
            // With no configured path mWebTopPageURLConfig stays null, which getWebTopPageURL
            // checks before use.
            return;
        }

        // 必須値を読み込む
        mWebTopPageURLConfig = new Properties();
        // The object exists before the read, so a missing or malformed file leaves it empty and
        // getWebTopPageURL falls back to mConfig.
        try {
            // The configured path is used as given; a relative path is resolved against the
            // working directory.
            FileInputStream inputStream = new FileInputStream(filePath);
            try {
                mWebTopPageURLConfig.loadFromXML(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            // A failure is only logged and instance creation carries on.
            LoggerRTM.e(e, "Cannot open1 " + filePath + ".");
        }
    }

    /**
     * デフォルトのフォントファイルのディレクトリを取得する。
     * @return ディレクトリ名
     */
    public final String getFontTypeDir() {
        // Returns the fixed constant; nothing in the settings file changes it.
        return FONT_FILE_DIR;
    }

    /**
     * デフォルトのフォントファイル名を取得する。
     * @return ファイル名
     */
    public final String getFontTypeName() {
        // Returns the fixed file name constant.
        return FONT_FILE_NAME;
    }
}
