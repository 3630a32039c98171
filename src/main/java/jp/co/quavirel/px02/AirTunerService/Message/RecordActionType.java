package jp.co.quavirel.px02.AirTunerService.Message;

/**
 * @brief レコーディングアクションタイプ
 */
public enum RecordActionType {

	/**
	 * @brief レコーディング開始
	 */
	START(1),

	/**
	 * @brief レコーディング停止
	 */
	STOP(2),
	;

	private int mValue;

	/**
	 * @brief コンストラクタ<BR>
	 * 
	 *        RecordActionTypeを生成します。
	 * 
	 * @param recording
	 *            レコーディングの開始・停止
	 */
	RecordActionType(int recording) {
		// The codes are set explicitly: START.toValue() is 1 and STOP.toValue() is 2, while their
		// ordinal() values are 0 and 1.
		this.mValue = recording;
	}
	
	/**
	 * @brief 値を数値化して返す
	 * 
	 * @return 値に応じた数値
	 */
	public int toValue() {
		return mValue;
	}
}
