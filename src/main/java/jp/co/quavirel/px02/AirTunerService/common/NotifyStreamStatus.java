package jp.co.quavirel.px02.AirTunerService.common;

/**
 * ストリームステータスに変化があった場合に発行されるコールバック
 *
 */
public class NotifyStreamStatus {
	/**
	 * 情報種別
	 *
	 */
	public enum InfoType_T
	{
		FIRST_FRAME_DISPLAYED,		// 初回画像表示
		VIDEO_DISPLAY_REGION_CHANGED,   ///< 映像表示領域変更
		AUDIO_CODINGMODE_CHANGED,       ///< 音声符号化モード変更
		VIDEO_ASPECTRATIO_CHANGED,      ///< 動画アスペクト比変更
		SD_CARD_INFO,                   ///< メモリーカード変更
		CAPTION_INFO_CHANGED,           ///< 字幕情報変更
		END_OF_STREAM,				    ///< ストリーム終了
		START_OF_STREAM,				///< ストリーム開始
		FILE_PLAY_ERROR,			    ///< 再生エラー
		VIDEO_OPEN_ERROR,			    ///< コーデックオープンエラー
		CAPTION_EXISTENCE_CHANGED,		// 字幕存在チェック通知
		FILE_PLAY_CRYPTO_BIND_ERROR,
		DONGLE_FIRMWARE_UPDATE_FINISHED,  // ドングルファームOK
		DONGLE_TUNER_ACCESS_ERROR         // ドングルチューナーアクセスエラー
	};

	/**
	 * メインコード種別
	 *
	 */
	public enum MainCode_T
	{
		AUDIO_CODINGMODE_Unknown,		// 音声符号モード Unknown
		AUDIO_CODINGMODE_C,				// 音声符号モード C
		AUDIO_CODINGMODE_LR,			// 音声符号モード LR
		AUDIO_CODINGMODE_LRC,			// 音声符号モード LRC
		AUDIO_CODINGMODE_LRCMs,			// 音声符号モード LRCMs
		AUDIO_CODINGMODE_LRCLsRs,		// 音声符号モード LRCLsRs
		AUDIO_CODINGMODE_LRCLFELsRs,	// 音声符号モード LRCLFELsRs
		AUDIO_CODINGMODE_DualMono,		// 音声符号モード DualMono
		AUDIO_CODINGMODE_LRMs,			// 音声符号モード LRMs
		AUDIO_CODINGMODE_LRLsRs,		// 音声符号モード LRLsRs
		VIDEO_ASPECTRATIO_4x3,			// 動画アスペクト比 4x3
		VIDEO_ASPECTRATIO_16x9,			// 動画アスペクト比 16x9
		SDET_OK,						// メモリーカード検出OK
		SDET_ERR_IO,					// I/Oエラー情報
		SDET_ERR_DISC_FULL,				// メモリーカード容量不足
		SDET_ERR_MAX_FILE_SIZE,			// 最大ファイルサイズ制限値以上
		SDET_ERR_COPY_NEVER,			// コピー不可
		SDET_ERR_UNEXPECTED,			// Unexpectedエラー
		CAPTION_TYPE_FULLSEG_SUBTITLE,	// フルセグ字幕
		CAPTION_TYPE_FULLSEG_TEXTSUPER,	// フルセグ文字スーパーあり
		CAPTION_TYPE_ONESEG_SUBTITLE,	// ワンセグ字幕あり
	};

	/**
	 * アクション種別
	 *
	 */
	public enum Action_T
	{
		OCCURRED,	///< 発生
		CANCELED	///< 解除
	};

	/**
	 * Fields are set independently, so any main code can come with any info type; readers choose
	 * which codes apply from the info type.
	 */
	private InfoType_T infoType_;	///< 情報種別
	private MainCode_T mainCode_;	///< メインコード
	private Action_T action_;		///< アクションコード
	/**
	 * Null until setCodeList is called; the array is stored without copying.
	 */
	private int[] codeList_;      ///< 追加情報
	/**
	 * Defaults to false, so a notification counts as full-seg until set otherwise.
	 */
	private boolean isOneSeg_;		///< 通知が1セグ関連であるか

	/**
	 * 情報種別設定
	 * @param type 情報種別
	 */
	public void setInfoType(InfoType_T type) {
		infoType_ = type;
	}

	/**
	 * 情報種別取得
	 * @return 情報種別
	 */
	public InfoType_T getInfoType() {
		return infoType_;
	}

	/**
	 * メインコード設定
	 * @param code メインコード
	 */
	public void setMainCode(MainCode_T code) {
		mainCode_ = code;
	}

	/**
	 * メインコード取得
	 * @return メインコード
	 */
	public MainCode_T getMainCode() {
		return mainCode_;
	}

	/**
	 * アクションコード設定
	 * @param action アクションコード
	 */
	public void setAction(Action_T action) {
		action_ = action;
	}

	/**
	 * アクションコード取得
	 * @return アクションコード
	 */
	public Action_T getAction() {
		return action_;
	}

	/**
	 * 追加情報設定
	 * @param code 追加情報
	 */
	public void setCodeList(int[] code) {
		codeList_ = code;
	}

	/**
	 * 追加情報取得
	 * @return 追加情報
	 */
	public int[] getCodeList() {
		return codeList_;
	}

	/**
	 * 通知データが1セグ関連であるかを設定
	 * @param isOneSeg true: 1セグコンテンツ関連の通知、false: フルセグコンテンツ関連の通知
	 */
	public void setIsOneSeg(boolean isOneSeg) {
		isOneSeg_ = isOneSeg;
	}

	/**
	 * 通知データが1セグ関連であるか取得
	 * @return true: 1セグコンテンツ関連の通知、false: フルセグコンテンツ関連の通知
	 */
	public boolean getIsOneSeg() {
		return isOneSeg_;
	}
}
