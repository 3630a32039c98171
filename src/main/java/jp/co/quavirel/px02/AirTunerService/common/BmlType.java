/*
 * Groups the data-broadcast enums, each pairing a constant with a fixed int that getValue returns.
 * Codes come from explicit constructor arguments, not declaration order. They can therefore skip
 * numbers, as KeyCode does, or be bit flags, as KeyGroup and Rotation are, and reordering
 * constants changes no code.
 */
package jp.co.quavirel.px02.AirTunerService.common;

/**
 * データ放送(BML)で使う種別。getValue はネイティブ・メッセージ(arg1/arg2)・DBで使う値。
 */
public class BmlType {

	/**
	 * BML表示のON/OFF。アプリは sendSetType で 1(ON) / 0(OFF) を送る。
	 */
	public enum SetType {
		OFF(0),
		ON(1);

		private SetType(int value) { mValue = value; }
		public int getValue() { return mValue; }
		/**
		 * The 0 initializer runs before the constructor body, which then replaces it with the
		 * constant's argument, so no constant keeps the default.
		 */
		private int mValue = 0;
	}

	/**
	 * キー押下状態。DOWN は SetType.ON と同じ値(BmlInterface.SetBmlKey がそれで判定する)。
	 */
	public enum KeyState {
		KEY_STATE_UP(0),
		KEY_STATE_DOWN(1);

		private KeyState(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * タッチ状態
	 */
	public enum TouchState {
		TOUCH_STATE_UP(0),
		TOUCH_STATE_DOWN(1);

		private TouchState(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * BMLキーコード。KEY_CODE_NONE_0 は「消費するが何も送らない」キー。
	 */
	public enum KeyCode {
		KEY_CODE_NONE_0(0),
		KEY_CODE_UP(1),
		KEY_CODE_DOWN(2),
		KEY_CODE_LEFT(3),
		KEY_CODE_RIGHT(4),
		KEY_CODE_0(5),
		KEY_CODE_1(6),
		KEY_CODE_2(7),
		KEY_CODE_3(8),
		KEY_CODE_4(9),
		KEY_CODE_5(10),
		KEY_CODE_6(11),
		KEY_CODE_7(12),
		KEY_CODE_8(13),
		KEY_CODE_9(14),
		/**
		 * Codes jump from 14 to 18, leaving 15 to 17 unused, so ordinal() does not equal
		 * getValue() from here on.
		 */
		KEY_CODE_ENTER(18),
		KEY_CODE_BACK(19),
		KEY_CODE_DATA(20),
		KEY_CODE_BLUE(21),
		KEY_CODE_RED(22),
		KEY_CODE_GREEN(23),
		KEY_CODE_YELLOW(24),
		KEY_CODE_ASTERISK(25),
		KEY_CODE_NUMBER_SIGN(26),
		KEYCODE_RETURN_START_UP(27);	// 起動画面へ戻る

		private KeyCode(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * 使用キーグループ。通知される usedKeyFlag のビット。
	 */
	public enum KeyGroup {
		/**
		 * Flags are distinct powers of two, so a usedKeyFlag with basic and special keys is 0x01 |
		 * 0x04 = 0x05, and a group is present when (flag & getValue()) != 0.
		 */
		KeyGroup_Basic(0x01),
		KeyGroup_NumericTuning(0x02),
		KeyGroup_Special1(0x04);

		private KeyGroup(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * 画面回転。対応する向きを OR したビットで渡す。
	 */
	public enum Rotation {
		/**
		 * Each rotation is one bit, so supporting 0 and 180 degrees is 0x01 | 0x04 = 0x05, and all
		 * four together is 0x0F.
		 */
		Rotation_0(0x01),
		Rotation_90(0x02),
		Rotation_180(0x04),
		Rotation_270(0x08);

		private Rotation(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * 文字入力の種別。100/200 はアプリ独自の入力種別なので使わない。
	 */
	public enum CharType {
		/**
		 * Values run 0 to 6; the codes 100 and 200 named above have no constant here.
		 */
		CHARACTER_TYPE_ALL(0),
		CHARACTER_TYPE_NUMBER(1),
		CHARACTER_TYPE_ALPHABET(2),
		CHARACTER_TYPE_HANKAKU(3),
		CHARACTER_TYPE_ZENKAKU(4),
		CHARACTER_TYPE_KATAKANA(5),
		CHARACTER_TYPE_HIRAGANA(6);

		private CharType(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * 確認ダイアログの項目
	 */
	public enum ConfirmItem {
		GPS(0),
		IMEI(1),
		CONNECT(2),
		TRANSMIT(3),
		SSL(4),
		DIALUP(5),
		MAIL_APP(6),
		HTML_APP(7),
		PHONE_APP(8);

		private ConfirmItem(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * 通知(ノート)の種別
	 */
	public enum Note {
		/**
		 * Codes 0 to 17 happen to follow declaration order, but they are still fixed by the
		 * constructor argument.
		 */
		NOTE_DATA_RECEIVING(0),
		NOTE_STATE_UNLINK(1),
		ERROR_ARIB_E300(2),
		ERROR_ARIB_E400(3),
		ERROR_ARIB_E401(4),
		ERROR_ARIB_E402(5),
		Note_DataLoading(6),
		Note_HttpLoading(7),
		Note_QuitBrowser(8),
		ERROR_TLS_CERTIFICATE_NOTHING(9),
		ERROR_TLS_CRYPT(10),
		ERROR_TLS_CERTIFICATE_EXPIRED(11),
		ERROR_TLS_TIMEOUT(12),
		ERROR_TLS_SERVER_EXPIRED(13),
		ERROR_TLS_SIGNATURE_FAILURE(14),
		ERROR_TLS_CERTIFICATE_REVOKE(15),
		ERROR_TLS_FALSIFICATE(16),
		ERROR_TLS_CHAIN(17);

		private Note(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}

	/**
	 * TVリンクの種別。値はDBの cproBMtype で、TVリンク一覧の CPRO_BM_TYPE_* (0:メモ 1:Cリンク 2:Cアンリンク 3:HTML) と同じ。
	 */
	public enum TvLinkType {
		CPROMEMO(0),
		CPROLINK(1),
		CPROUNLINK(2),
		CPROHTML(3);

		private TvLinkType(int value) { mValue = value; }
		public int getValue() { return mValue; }
		private int mValue = 0;
	}
}
