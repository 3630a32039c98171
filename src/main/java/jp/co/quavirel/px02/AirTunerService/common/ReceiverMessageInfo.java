package jp.co.quavirel.px02.AirTunerService.common;

/**
 * Xml Message from BML
 *
 */
public class ReceiverMessageInfo {
	public enum MessageType
	{
		ICOMMAND,	// ICOMMAND
		DOWNLOAD,	// ダウンロード
		UNKNOWN;	// 不明
	}

	/**
	 * Field name is spelled ojbect_id_; the accessors use getObjectId and setObjectId.
	 */
	private String				ojbect_id_ = null;
	/**
	 * A byte holds -128 to 127, so a value of 200 passed through a cast reads back as -56.
	 */
	private byte					reading_ = 0;
	private int 					receive_time_ = 0;	
	/**
	 * Starts as UNKNOWN, so the getter returns null only if setReceiverMessageType is given null.
	 */
	private MessageType	receiver_message_type_ = MessageType.UNKNOWN;
	private String				message_ = null;
	
	/**
	 * オブジェクトID
	 * @param object_id
	 */
	public void setObjectId(String object_id) {
		ojbect_id_ = object_id;
	}

	/**
	 * オブジェクトID取得
	 */
	public String getObjectId() {
		return ojbect_id_;
	}

	/**
	 * データ有効期間
	 * @param reading
	 */
	public void setReading(byte reading) {
		reading_ = reading;
	}

	/**
	 * データ有効期間取得
	 */
	public byte getReading() {
		return reading_;
	}

	/**
	 * 受信時刻
	 * @param receive_time
	 */
	public void setReceivetime(int receive_time) {
		receive_time_ = receive_time;
	}

	/**
	 * 受信時刻取得
	 */
	public int getReceivetime() {
		return receive_time_;
	}

	/**
	 * 受信メッセージ種別
	 * @param type
	 */
	public void setReceiverMessageType(MessageType type) {
		receiver_message_type_ = type;
	}

	/**
	 * 受信メッセージ種別取得
	 */
	public MessageType getReceiverMessageType() {
		return receiver_message_type_;
	}

	/**
	 * メッセージ
	 * @param message
	 */
	public void setMessage(String message) {
		message_ = message;
	}

	/**
	 * メッセージ取得
	 */
	public String getMessage() {
		return message_;
	}
}
