/*
 * Plain mutable record for one received EMM mail: its object id, read flag, receive time, CA group
 * id, message id and body, each set and read through its own accessor pair.
 */
package jp.co.quavirel.px02.AirTunerService.common;

/**
 * Strings start as null and numbers as 0 until set; every setter stores its value as given, with
 * no checks.
 */
public class EmmMailInfo {

	// OBID
	private String ojbect_id_ = null;
	// 既読
	private byte reading_ = 0;
	// 受信時刻
	private int receive_time_ = 0;
	// CA事業者グループID
	private byte ca_broadcast_Group_id_ = 0;
	// メッセージID
	private byte message_id_ = 0;
	// メール本文
	private String message_ = null;

	// OBID
	public void setObjectId(String ojbect_id_) {
		this.ojbect_id_ = ojbect_id_;
	}

	// OBID
	public String getObjectId() {
		return ojbect_id_;
	}

	// 既読
	public void setReading(byte reading_) {
		// Java bytes are signed, so a stored value of 0xFF reads back as -1; the same holds for
		// the group id and the message id.
		this.reading_ = reading_;
	}

	// 既読
	public byte getReading() {
		return reading_;
	}

	// 受信時刻
	public void setReceivetime(int receive_time_) {
		this.receive_time_ = receive_time_;
	}

	// 受信時刻
	public int getReceivetime() {
		return receive_time_;
	}

	// CA事業者グループID
	public void setCaBroadcasterGroupId(byte ca_broadcast_Group_id_) {
		this.ca_broadcast_Group_id_ = ca_broadcast_Group_id_;
	}

	// CA事業者グループID
	public byte getCaBroadcasterGroupId() {
		return ca_broadcast_Group_id_;
	}

	// メッセージID
	public void setMessageId(byte message_id_) {
		this.message_id_ = message_id_;
	}

	// メッセージID
	public byte getMessageId() {
		return message_id_;
	}

	// メール本文
	public void setMessage(String message_) {
		this.message_ = message_;
	}

	// メール本文
	public String getMessage() {
		return message_;
	}
}
