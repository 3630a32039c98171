/*
 * Collects the action names and extra keys that these services put on or read from Intents, plus
 * four distinct int request codes, 0 through 3. ReservationService matches three of these actions
 * with String.contains, so an action that embeds one of them is treated the same. Most names share
 * a dotted prefix. The tuner-service action, the GGM entry points and the GGM and broadcast extras
 * are bare upper-case strings, and the two tuner foreground actions use a different prefix. Fields
 * of an interface are implicitly public static final, so the modifiers written here change
 * nothing.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

/**
 * インテントに関する定数
 *
 */
public interface IIntentConstant {

	// ********************
    // 予約サービス関連
    // ********************
	/** 予約アラームからの再実行Intentのアクション */
	public static final String ACTION_REENTRY =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.REENTRY";

	/** 予約関係のアラーム発行Intentで使用するリクエストコード */
	public static final int ALARM_MANAGER_REQUEST_CODE = 0;

	/** 再実行Intentのエクストラに設定するレコードIDのキー */
	public static final String EXTRA_ROW_ID =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.ROW_ID";

	/** 再実行Intentのエクストラに設定する録画の長さのキー */
	public static final String EXTRA_DURATION =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.DURATION";

	/** 再実行Intentのエクストラに設定する中止フラグのキー */
	public static final String EXTRA_IS_CANCEL =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.IS_CANCEL";

	/** 再実行Intentのエクストラに設定する継続フラグのキー */
	public static final String EXTRA_IS_CONTINUE =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.IS_CONTINUE";

	/** 録画開始日時のエクストラのキー */
	public static final String EXTRA_START_DATE_TIME =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_START_DATE_TIME";

    /** 予約情報(ReservationEntity)のエクストラのキー */
    public static final String EXTRA_RESERVATION_ENTITY =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_ENTITY";

	/** 録画失敗の理由のエクストラのキー */
	public static final String EXTRA_FAIL_STATE =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.FAIL_STATE";

	/** 保留中録画開始通知のアクション */
	public static final String ACTION_NOTIFY_START_PENDING_RECORDING =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_START_PENDING_RECORDING";

	/** 録画停止通知のアクション */
	public static final String ACTION_NOTIFY_STOP_RECORDING =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_STOP_RECORDING";

	/** 予約競合通知のアクション */
	public static final String ACTION_NOTIFY_CONFLICT =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_CONFLICT";

	/** 予約削除結果通知のアクション */
	public static final String ACTION_DELETE_RESERVATION_RESULT =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.DELETE_RESERVATION_RESULT";

	/** ウォッチ準備通知のアクション */
	public static final String ACTION_NOTIFY_PREPARE_FOR_WATCH =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_PREPARE_FOR_WATCH";

    /** ウォッチ開始通知のアクション */
    public static final String ACTION_NOTIFY_BEGIN_WATCH =
        "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_BEGIN_WATCH";


	// **************************************
    //　共通サービス関連
    // **************************************
    /** アラームからの実行Intentのアクション */
    public static final String ACTION_ALARM =
        "jp.quavirel.px02.stationtv.services.reservation.intent.action.ALARM";

	/** アラーム種別のキー */
	public static final String EXTRA_ALARM_TYPE =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.ALARM_TYPE";

	/** レコードID一覧のキー */
	public static final String EXTRA_ROW_ID_LIST =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.extra.ROW_ID_LIST";

	/** 処理実行Intentのアクション */
	public static final String ACTION_EXECUTE =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.EXECUTE";

	/** 終了実行Intentのアクション */
	public static final String ACTION_TERMINATE =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.TERMINATE";

	/** Toast表示Intentのアクション */
	public static final String ACTION_SHOW_TOAST =
	    "jp.quavirel.px02.stationtv.services.reservation.intent.action.SHOW_TOAST";

    /** 録画停止Intentのアクション */
    public static final String ACTION_STOP_RECORDING =
        "jp.quavirel.px02.stationtv.services.reservation.intent.action.STOP_RECORDING";

    /** メッセージのエクストラのキー */
    public static final String EXTRA_TEXT =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.TEXT";

    // *************************
    //　実行前検証のアクション
    // *************************
    public static final String ACTION_VALIDATE_FOR_EXECUTE =
        "jp.quavirel.px02.stationtv.services.reservation.intent.action.VALIDATE_FOR_EXECUTE";

    /** 受信通知で使用するリクエストコード */
    public static final int RECEPTION_NOTIFICATION_REQUEST_CODE = 1;



    // *********************
    //　アプリケーション終了通知のアクション
    // *********************
    public static final String ACTION_NOTIFY_APPLICATION_EXITED =
        "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_APPLICATION_EXITED";

    /** 予約通知で使用するリクエストコード */
    public static final int RESERVATION_NOTIFICATION_REQUEST_CODE = 2;

    /** GGMからのActivity起動を示すエクストラのキー */
    public static final String EXTRA_START_ACTIVITY_FROM_GGM =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.START_ACTIVITY_FROM_GGM";

	// ********************
    // チューナーサービス関連
    // ********************

    /** チューナーサービス取得のアクション */
    public static final String ACTION_TUNER_SERVICE =
        "ACTION_GET_PX01TUNER_SERVICE_MESSENGER";

    /**
     * The last segment repeats the constant name without EXTRA_. EXTRA_START_DATE_TIME and
     * EXTRA_RECEIVE_WHILE_RUNNING instead keep EXTRA_ in their values, so a key must be copied
     * exactly, never rebuilt from the constant name. Although it sits under the tuner heading, it
     * uses the same reservation extra prefix as EXTRA_ROW_ID. Only the key string is fixed here;
     * the type of the value stored under it is not.
     */
    public static final String EXTRA_SERVICE_ID_FOR_WATCH =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.SERVICE_ID_FOR_WATCH";
    /**
     * This differs from EXTRA_CHANNEL_NO_FOR_WATCH only in ID versus NO. Mixing them up stores a
     * value under a key the reader never asks for. Reading the absent key then returns the default
     * passed to getIntExtra, or null from getStringExtra.
     */
    public static final String EXTRA_CHANNEL_ID_FOR_WATCH =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_WATCH";

    /**
     * These values are compile-time constants, so they are copied into every class that uses them.
     * A changed key takes effect in a sender or receiver only once that class is recompiled.
     */
    public static final String EXTRA_CHANNEL_NO_FOR_WATCH =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_NO_FOR_WATCH";
    /**
     * The tail SUB_CHANNEL_ID_FOR_WATCH contains CHANNEL_ID_FOR_WATCH. However, neither full key
     * is a substring of the other, because this one has SUB_ right after "extra.". So even
     * contains-style matching, as ReservationService uses for actions, keeps the two apart, while
     * comparing only the part after the last dot with endsWith would not.
     */
    public static final String EXTRA_SUB_CHANNEL_ID_FOR_WATCH =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.SUB_CHANNEL_ID_FOR_WATCH";
    /**
     * Unlike the keys above, this one ends in FOR_PROGRAM. The interface defines no service ID or
     * channel number counterpart for it.
     */
    public static final String EXTRA_CHANNEL_ID_FOR_PROGRAM =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM";

    /**
     * An Intent holds one value per key, so putting this extra twice keeps only the last value.
     */
    public static final String EXTRA_TRANSITION_SOURCE =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.TRANSITION_SOURCE";


    /** 予約警告通知で使用するリクエストコード */
    public static final int WARNING_NOTIFICATION_REQUEST_CODE = 3;

    // ************************************************************
    // GGMアプリ連携用の定義
    // ************************************************************
    //　GGMパッケージ名
    public static final String PACKAGE_GGM_EPGAPP = "com.uievolution.gguide.android";

    //　GGMエントリーポイント：EpgappMenu表示
    public static final String ACTION_GGM_EPGAPP_MENU_VIEW =
        "ACTION_EPGAPP_MENU_VIEW";

    //　GGMエントリーポイント：EpgappView
    public static final String ACTION_GGM_EPGAPP_VIEW =
        "ACTION_EPGAPP_VIEW";

    //　GGMエントリーポイント：DtvView
    public static final String ACTION_GGM_DTV_VIEW =
        "ACTION_DTV_VIEW";

    //　GGMエントリーポイント：DtvReservationList
    public static final String ACTION_GGM_DTV_RESERVATION_LIST =
        "ACTION_DTV_RESERVATION_LIST";

    //　GGMエントリーポイント：DtvReservationDetails
    public static final String ACTION_GGM_DTV_RESERVATION_DETAILS =
        "ACTION_DTV_RESERVATION_DETAILS";

    // ************************************************************
    // GGMアプリからの録画予約用Extraのキー
    // ************************************************************
    //　放送種別
    public static final String EXTRA_GGM_BROADCAST_SIGNAL_FORMAT =
        "EXTRA_BROADCAST_SIGNAL_FORMAT";

    //　フルセグのサービスID
    public static final String EXTRA_GGM_FULLSEG_SERVICE_ID =
        "EXTRA_FULLSEG_SERVICE_ID";

    //　予約対象のフルセグのサービスID
    public static final String EXTRA_GGM_RESERVATION_FULLSEG_SERVICE_ID =
        "EXTRA_RESERVATION_FULLSEG_SERVICE_ID";

    //　予約対象のフルセグのイベントID
    public static final String EXTRA_GGM_RESERVATION_FULLSEG_EVENT_ID =
        "EXTRA_RESERVATION_FULLSEG_EVENT_ID";

    //　予約対象のサービスNo
    public static final String EXTRA_GGM_RESERVATION_SERVICE_NO =
        "EXTRA_RESERVATION_SERVICE_NO";

    //　予約対象のサービスID
    public static final String EXTRA_GGM_RESERVATION_SERVICE_ID =
        "EXTRA_RESERVATION_SERVICE_ID";

    // 予約対象のチャンネルNo
    public static final String EXTRA_GGM_RESERVATION_CHANNEL_NO =
        "EXTRA_RESERVATION_CHANNEL_NO";

    //　予約の開始日時
    public static final String EXTRA_GGM_RESERVATION_START_DATE =
        "EXTRA_RESERVATION_START_DATE";

    //　予約の終了日時
    public static final String EXTRA_GGM_RESERVATION_END_DATE =
        "EXTRA_RESERVATION_END_DATE";

    //　番組名称
    public static final String EXTRA_GGM_RESERVATION_PROGRAM_NAME =
        "EXTRA_RESERVATION_PROGRAM_NAME";

    //　予約区分
    public static final String EXTRA_GGM_RESERVATION_TYPE =
        "EXTRA_RESERVATION_TYPE";

    // ************************************************************
    // GGMアプリからの視聴開始用Extraのキー
    // ************************************************************
    // エリアフラグ
    public static final String EXTRA_GGM_AREA_FLAG =
        "EXTRA_AREA_FLAG";

    //　サービスID
    public static final String EXTRA_GGM_SERVICE_ID =
        "EXTRA_SERVICE_ID";

    //　視聴対象のフルセグのサービスID
    public static final String EXTRA_GGM_VIEW_FULLSEG_SERVICE_ID =
        "EXTRA_VIEW_FULLSEG_SERVICE_ID";

    //　視聴対象のサービスNo
    public static final String EXTRA_GGM_VIEW_SERVICE_NO =
        "EXTRA_VIEW_SERVICE_NO";

    //　視聴対象のサービスID
    public static final String EXTRA_GGM_VIEW_SERVICE_ID =
        "EXTRA_VIEW_SERVICE_ID";

    //　視聴対象のチャンネルNo
    public static final String EXTRA_GGM_VIEW_CHANNEL_NO =
        "EXTRA_VIEW_CHANNEL_NO";

    // ************************************************************
    // 放送種別関連のExtraのキー
    // ************************************************************
    // 放送種別
    public static final String EXTRA_AREA_BROADCASTING_SIGNAL_FORMAT =
        "EXTRA_AREA_BROADCASTING_SIGNAL_FORMAT";

    // エリア放送かどうか
    public static final String EXTRA_IS_AREA_BROADCASTING =
        "EXTRA_IS_AREA_BROADCASTING";

    // ************************************************************
    // サービスのフォアグラウンド起動・停止用のアクション
    // ************************************************************
    /* チューナーサービスをフォアグラウンド起動するAction */
    public static final String ACTION_START_FOREGROUND_SERVICE_TUNERSERVICE =
        "jp.quavirel.px02.stationtv.localtuner.full.service.intent.action.START_FOREGROUND_SERVICE_TUNERSERVICE";

    /* チューナーサービスのフォアグラウンドを停止するAction */
    public static final String ACTION_STOP_FOREGROUND_TUNERSERVICE =
        "jp.quavirel.px02.stationtv.localtuner.full.service.intent.action.STOP_FOREGROUND_TUNERSERVICE";

    /** リザベーションサービス起動するaction */
    public static final String ACTION_START_FOREGROUND_SERVICE_RESERVATION =
        "jp.quavirel.px02.stationtv.services.reservation.intent.action.START_FOREGROUND_SERVICE_RESERVATION";

    /**
     * エクストラ：予約開始情報のキー
     */
    public static final String EXTRA_RESERVATION_START_INFO =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_START_INFO";


    /**
     * エクストラ：実行中の受信を示すキー
     */
    public static final String EXTRA_RECEIVE_WHILE_RUNNING =
        "jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_RECEIVE_WHILE_RUNNING";



}
