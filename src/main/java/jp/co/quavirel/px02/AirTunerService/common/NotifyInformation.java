package jp.co.quavirel.px02.AirTunerService.common;

/**
 * 情報通知データ
 *
 */
public class NotifyInformation {

	/**
	 * Two values only; a notification either starts or ends a condition.
	 */
	public enum isOccurredT// 発生状態
	{
		OCCURRED,	// 発生
		FINISHED;	// 解除（終了）
	}

	public enum NotifyTypeT	// 通知種別
	{
		MESSAGE,					// メッセージ
		CAUTION,					// 注意
		UPDATED,					// 更新（アップデート）
		TUNER_ERROR;				// チューナーエラー
	}

	/**
	 * Callers compare against these constant names, so renaming or reordering them affects every
	 * receiver of the notification.
	 */
	public enum NotifyDescriptT {
		ARIB_ERROR_E200,						// ARIBエラーE200
		ARIB_ERROR_E201,						// ARIBエラーE201
		ARIB_ERROR_E202,						// ARIBエラーE202
		ARIB_ERROR_E203,						// ARIBエラーE203
		ARIB_ERROR_E204,						// ARIBエラーE204
		ARIB_ERROR_E209,						// ARIBエラーE209
		ARIB_ERROR_E210,						// ARIBエラーE210
		ARIB_ERROR_E301,						// ARIBエラーE301
		ARIB_ERROR_E400,						// ARIBエラーE400
		ARIB_ERROR_E401,						// ARIBエラーE401
		ARIB_ERROR_E402,						// ARIBエラーE402

		/**
		 * The code in each name and the code in its trailing comment differ; callers match on the
		 * constant name.
		 */
		BCAS_ERROR_A1FF,						// b-casエラーE201
		BCAS_ERROR_A102,						// b-casエラーE101
		BCAS_ERROR_A103,						// b-casエラーE102
		BCAS_ERROR_8901,						// b-casエラーE103
		BCAS_ERROR_8902,						// b-casエラーE104
		BCAS_ERROR_8903,						// b-casエラーE105
		BCAS_ERROR_A104,						// b-casエラーE106
		BCAS_ERROR_A105,						// b-casエラーE107
		BCAS_ERROR_A106,						// b-casエラーE108
		BCAS_ERROR_A107,						// b-casエラーE109
		BCAS_ERROR_EC01,						// b-casエラーC101
		BCAS_ERROR_EC02,						// b-casエラーC102
		BCAS_ERROR_ECFF,						// b-casエラーC1FF

		BCAS_REMOVE,							// b-casカード抜け
		BCAS_INSERT,							// b-casカード抜け解除

		CP_DISCONNECT,							// DTCP-IP 切断
		CP_TIMEOUT_DISCONNECT,					// DTCP-IP タイムアウト
		CP_ERR_FAILED_SEND_DISCONNECT,			// DTCP-IP Disconnect送信失敗

		UPNP_SOCKET_ERROR,						// UpnP socketエラー
		UPNP_SOCKET_TIMEOUT_ERROR,				// UpnP socketタイムアウト

		AUTH_TIMEOUT_ERROR,						// b-casカード認証タイムアウト		
		TUNER_BUSY_ERROR,						// スタンドアロンドングル チューナービジーエラー
		TUNER_URL_ERROR,						// スタンドアロンドングル チューナーURLエラー
		
		PLAY_NOERR,         // 通常再生エラー
		PLAY_ERROR_E202,    // PV ARIB E202
		PLAY_ERROR_E203,    // PV ARIB E203
		PLAY_ERROR_NO_CARD, // B-CAS カード無し
		PLAY_ERROR_NOT_CONTRACT,    // 未契約
		PLAY_ERROR_NOT_COPY,        // coping一回のみ
		PLAY_ERROR_I_FRAME, // Iフレーム無し
		PLAY_ERROR_NO_TS,   // TSパケットエラー : TS未構成（解析不能）
		PLAY_ERROR_NO_DATA, // TSパケットエラー：データ未受信
		
		SOFTCAS_ERROR_EC21,						// ソフトcasエラー
		SOFTCAS_ERROR_EC22,						// ソフトcasエラー
		SOFTCAS_ERROR_EC23,						// ソフトcasエラー
		SOFTCAS_ERROR_KEY_STORAGE_FULL,			// ソフトcas 鍵格納エリア満杯
		SOFTCAS_ERROR_INVALID_PROTOCOL_NUMBER	// ソフトcas プロトコル番号不正
	};

	/**
	 * The three enum fields are null until set, and their getters return null then.
	 */
	private NotifyTypeT notifyType_;			// 通知種別	
	private isOccurredT isOccurred_;			// 発生状態	
	private NotifyDescriptT notifyDescript_;	// 変化したARIBエラーの種別
	/**
	 * Defaults to false, so a notification counts as full-seg unless setIsOneSeg(true) is called.
	 */
	private boolean isOneSeg_;					// ワンセグからの通知かを示す(ワンセグ: true)

	/**
	 * 通知種別設定
	 * @param type 通知種別
	 */
	public void setNotifyType(NotifyTypeT type) {
		notifyType_ = type;
	}

	/**
	 * 通知種別取得
	 * @return 通知種別を返す
	 */
	public NotifyTypeT getNotifyType() {
		return notifyType_;
	}

	/**
	 * 変化したARIBエラー・コードを設定
	 * @param notify エラー種別、ARIBエラーコード/BCASエラーコード
	 */
	public void setInfoDescript(NotifyDescriptT notify) {
		notifyDescript_ = notify;
	}

	/**
	 * 変化したARIBエラー・コードを取得
	 * @return エラー・コード
	 */
	public NotifyDescriptT getInfoDescript() {
		return notifyDescript_;
	}

	/**
	 * 発生状態を設定
	 * @param occurred	OCCURRED: 発生、 FINISHED: 解除
	 */
	public void setIsOccurred(isOccurredT occurred) {
		isOccurred_ = occurred;
	}

	/**
	 * 発生状態を取得
	 * @return	OCCURRED: 発生、 FINISHED: 解除 
	 */
	public isOccurredT getIsOccurred() {
		return isOccurred_;
	}

	/**
	 * 通知がワンセグからかを示す設定
	 * @param isOneseg	true: ワンセグからの通知、false: フルセグからの通知
	 */
	public void setIsOneSeg(boolean isOneseg) {
		isOneSeg_ = isOneseg;
	}

	/**
	 * 通知がワンセグからか取得
	 * @return true: ワンセグからの通知、false: フルセグからの通知
	 */
	public boolean getIsOneSeg() {
		return isOneSeg_;
	}
}
