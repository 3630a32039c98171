/*
 * Collects application-wide constants in an interface, so implementers and importers share them:
 * thread and process names, state bit flags, recording-store modes, notification modes, intent
 * keys and actions, and activity result and request codes. Interface fields are implicitly public
 * static final, so the request codes declared without modifiers are constants too. The segment and
 * video state values each occupy a distinct bit (0x01, 0x02, 0x04, 0x08, 0x20, 0x40). OffTimer
 * compares the segment state with ==, so there it is treated as a single value rather than a mask.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;

/**
 * アプリケーション定数群
 *
 */
public interface IAppConst {
    // スレッド名
    // メインスレッド
    public static final String THREAD_MAIN = "PT 3100";
    // スレッドプール
    public static final String THREAD_POOL = "PT 3101";
    // TV連動ポップアップ
    public static final String THREAD_TV_LINK_POPUP = "PT 3102";
    // プレビュー中のスレッド
    public static final String THREAD_RECEIVING_FROM_TUNER_ON_PREVIEW = "PT 3103";
    // 再生＆録画中のスレッド
    public static final String THREAD_RECEIVING_FROM_TUNER_ON_PLAY = "PT 3104";
    // サービスの起動スレッド
    public static final String THREAD_START_SERVICE = "PT 3105";

    // ShutdownHook が使用するスレッド名
    public static final String THREAD_SHUTDOWN_HOOK = "ShutdownHook";

    // チューナープロセス
    public static final String TUNER_SERVICE_PROCESS_NAME = "jp.quavirel.px02.stationtv.localtuner.full.app:TunerService";
    // サービスマネージャープロセス
    public static final String SERVICE_MANAGER_PROCESS_NAME = ".pixela.ServiceManager";

    // ステート関連
    // セグメント状態：自動切替中
    public static final int SEGMENT_TYPE_AUTO_CHANGE = 0x01;
    // セグメント状態：手動切替中
    public static final int SEGMENT_TYPE_MANUAL_CHANGE = 0x02;
    // セグメント状態：ワンセグ切替中
    public static final int SEGMENT_TYPE_ONESEG_CHANGE = 0x04;
    // セグメント状態：フルセグ切替中
    public static final int SEGMENT_TYPE_FULLSEG_CHANGE = 0x08;

    // 映像状態：スムース状態
    public static final int VIDEO_SMOOTH_MODE_CHANGE = 0x20;
    // 映像状態：デコード状態
    public static final int VIDEO_DECODE_MODE_CHANGE = 0x40;

    // 録画設定種別
    /**
     * SDカードと本体に録画できる
     */
    public static final int RECORD_STORE_SD_AND_INTERNAL = 0;
    /**
     * SDカードに録画できない
     */
    public static final int RECORD_STORE_INTERNAL_ONLY = 1;
    /**
     * フルセグに対してのみSDカードと本体に録画できる
     */
    public static final int RECORD_STORE_SD_FOR_FULLSEG = 2;
    /**
     * SDカードに録画できる
     */
    public static final int RECORD_STORE_SD_ONLY = 3;

    /**
     * Style selectors numbered 0, 1 and 2. STYLE_DEFAULT shares 0 with
     * RECORD_STORE_SD_AND_INTERNAL, TV_NOTIFY_LEGACY and NOT_SETTING_CHANGE, so values from
     * different groups cannot be told apart if mixed in one field.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_CUSTOM_SR = 1;
    public static final int STYLE_CUSTOM_EVE = 2;

    // 録画タイプ
    // 1seg
    public static final int TARGET_ONESEG_ONLY = 1;
    // 1seg & Fullseg
    public static final int TARGET_ONESEG_AND_FULLSEG = 13;

    // OS通知の種別
    public static final int TV_NOTIFY_LEGACY = 0;
    /**
     * Notification modes 0–2: 1 applies the integrated style on every OS level, while 2 makes it
     * depend on the OS level, as its trailing note states.
     */
    public static final int TV_NOTIFY_INTEGRATED = 1;
    public static final int TV_NOTIFY_INTEGRATED_IF_O_AND_UP = 2;// O以上はIntegrated

    // Intent Extraキー
    public static final String INTENT_EXTRA_KEY_HIDE_RESERVE = "hide_reserve";

    /**
     * Intent extra key carrying where the launch came from.
     */
    public static final String INTENT_EXTRA_KEY_SOURCE = "source";

    // 設定変更の有無キー
    public static final String INTENT_EXTRA_KEY_SETTING_CHANGE = "setting_change";
    // 設定変更　なし
    public static final int NOT_SETTING_CHANGE = 0;

    /**
     * Intent extra key carrying an activity name.
     */
    public static final String INTENT_NAME_ACTIVITY = "intent_name_activity";

    // --------------------------------------------------------------------------------------------
    // ActivityResultのStatus
    public static final int RESULT_CANCELED = 0;
    /**
     * Custom results start at 1, matching Android's Activity.RESULT_FIRST_USER, so the derived
     * codes below never collide with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_FIRST_USER = 1;
    /**
     * Taken from Activity, so it always equals the platform's value of -1.
     */
    public static final int RESULT_OK = Activity.RESULT_OK;
    /**
     * 1 + 1 = 2.
     */
    public static final int RESULT_OK_CHANGE_DEVICE = RESULT_FIRST_USER + 1;
    /**
     * 1 + 2 = 3.
     */
    public static final int RESULT_OK_APP_END = RESULT_FIRST_USER + 2;
    /**
     * 1 + 3 = 4. A further custom result needs RESULT_FIRST_USER + 4 or more to stay unique.
     */
    public static final int RESULT_CLOSE_SETTING = RESULT_FIRST_USER + 3;
    // --------------------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    // 外部useのIntentActionNameDef定数

    // サービスマネージャー起動キーワード
    public static final String ACTION_START_SERVICE_MANAGER = "jp.quavirel.px02.stationtv.services.manager.intent.action.START_SERVICE_MANAGER";

    // Reservation関連
    public static final String RESERVATION_SERVICE_INTENT_PREFIX = "jp.quavirel.px02.stationtv.services.reservation.intent";

    // アプリケーション終了のActionキーワード
    public static final String ACTION_APP_EXIT = "jp.quavirel.px02.stationtv.localtuner.ACTION_APP_EXIT";

    // --------------------------------------------------------------------------------------------
    // 内部IF定数(アプリケーション内部で設定・使用する定数)

    // Request Code

    /**
     * 内容詳細の Request Code
     */
    public int REQ_SD_CONTENT_DETAIL = 100;

    /**
     * 再生の Request Code
     */
    public int REQ_SD_PLAY = 101;

    /**
     * Web Full Screenの Request Code
     */
    public int REQ_WEB_FULL_SCREEN = 200;

    /**
     * Web FileChooserの Request Code
     */
    public int REQ_WEB_FILECHOOSER_RESULTCODE = 201;

    /**
     * アンテナ設定の Request Code
     */
    public int REQ_ANTENNA_SETTING = 400;
    /**
     * サウンド設定の Request Code
     */
    public int REQ_SOUND_SETTING = 401;
    /**
     * 予約で強制起動要請RequestCode
     */
    public int REQ_RESERVATION_APP_FORCE_BOOT = 300;
    /**
     * 予約で強制起動要請にてチャンネル選択となった際の結果Code
     */
    public int REQ_RESERVATION_APP_RESULT_SELECT_CHANNEL = 301;
    /**
     * 予約で強制起動要請にてUI再起動となった際の結果Code
     */
    public int REQ_RESERVATION_APP_RESULT_UI_REBOOT = 302;
    /**
     * 設定画面の Request Code
     */
    public int REQ_SETTING = 500;
    /**
     * サーフェース設定画面の Request Code
     */
    public int REQ_SURFACE_SETTING = 600;
    /**
     * ヘルプ選択の RequestCode
     */
    public int REQ_SHOW_HELP = 700;
    /**
     * Preference の RequestCode
     */
    public int REQ_PREFERENCE = 510;

    /**
     * WebBookmarkのファイル名
     */
    String WEB_BOOKMARK_FILE_NAME = "bookmark_setting.dat";
    // --------------------------------------------------------------------------------------------
}
