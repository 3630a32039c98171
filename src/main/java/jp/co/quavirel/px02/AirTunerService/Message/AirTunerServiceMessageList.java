/*
 * Holds the integer message codes passed to and from the tuner service, grouped into nested
 * classes by area, each owning one block of numbers: 1000s service and device control, 2000s
 * channels, 3000s tuner, 4000s broadcasting, 5000s programs, 6000s preview, 7000s output, 8000s
 * reservations, 9000s recording, 10000s playback, 11000s and 12000s tuner variants, and 13000s
 * BML. Small enums next to the codes carry an int value per constant. Most of them offer toValue
 * plus a static fromValue that scans values() and falls back to a fixed constant when nothing
 * matches. Nothing here changes after class loading and no call order is needed. A handler that
 * receives only an int cannot tell two constants with the same number apart, so every new code
 * must stay unique across all blocks.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

/**
 * StationTVサービスメッセージのリスト（定数）
 * 
 */
public final class AirTunerServiceMessageList {

	/**
	 * Codes in this block run from 1000 to 1027 without gaps, so the next free number is 1028.
	 * Reusing any of them would make the new message indistinguishable from the old one wherever
	 * the int is switched on.
	 */
	public static class Service {
		/**
		 * This is the only String constant in the class. It is a key name rather than a message
		 * code and has no place in the numeric ranges.
		 */
		public static final String KEY_FONT_PATH = "FontPath";

		public static final int CONNECT_DB					= 1000;
		public static final int SET_TIMEOUT					= 1001;
		public static final int DISCONNECT_DEVICE			= 1002;
		public static final int CONNECT_DEVICE				= 1003;
		public static final int REGISTER_NOTIFY_MESSAGE_RECEIVER	= 1004;
		public static final int UNREGISTER_NOTIFY_MESSAGE_RECEIVER	= 1005;
		public static final int GET_DEVICE_INFO				= 1006;
		public static final int GET_INTERFACE_VERSION		= 1007;
		public static final int NOTIFY_CONNECT_DEVICE		= 1008;
		public static final int NOTIFY_DISCONNECT_DEVICE	= 1009;
		public static final int CHECK_UPDATE_FIRMWARE		= 1010;
		public static final int UPDATE_FIRMWARE				= 1011;
		public static final int NOTIFY_UPDATE_FIRMWARE_COMPLETE = 1012;
		public static final int AUTHENTICATE_PAIRING		= 1013;
		public static final int SET_FONT					= 1014;
		public static final int GET_STATE					= 1015;
		public static final int RECONNECT_DEVICE			= 1016;
		public static final int NOTIFY_TUNER_RELEASE_REQUESTED	= 1017;
		public static final int NOTIFY_BATTERY_LOW_TO_FINISH_APP = 1018;
		public static final int RELEASE_RESOURCE_REQUEST	= 1019;
		public static final int FORCE_DISCONNECT_DEVICE		= 1020;
		public static final int CHECK_RESOURCE				= 1021;
		public static final int NOTIFY_CPU_LIMIT_TO_FINISH_APP = 1022;
		public static final int SET_FORCE_LOCK				= 1023;
		public static final int PREPARE_TO_FINISH			= 1024;
		public static final int ALLOW_TO_SUSPEND			= 1025;
		public static final int BINDER_DIED_CORE_PROCESS	= 1026;
		public static final int UPDATE_BML_FIRST_REQUIRED_INFO	= 1027;

		/** 内部バージョンアップ確認結果定数 */
		public static enum TunerFirmwareUpdateIndication {
			/** 更新不要 */
			NEED_NOTHING(0),
			/** 本体FW更新が必要 */
			NEED_FW_UPDATE(1),
			/** 本体アプリ更新が必要 */
			NEED_APP_UPDATE(2),
			/**
			 * The ints 0 to 2 are the values carried for each result. Only the enum-to-int
			 * direction exists here, through toValue. A received int has to be matched against
			 * toValue() of each constant by hand, because there is no fromValue.
			 */
			;

			/** 実体 */
			private final int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			TunerFirmwareUpdateIndication(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}
		}

		/** 接続要求経緯 */
		public static enum ConnectRequestLock {
			/** チェックあり */
			CHECK_ENABLE(0),
			/** チェックなし */
			CHECK_DISABLE(1),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			ConnectRequestLock(int value){
				// mValue is not final, but nothing in this class assigns it outside the
				// constructor, so each constant keeps the number given in its declaration. Every
				// fromValue lookup depends on that.
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static ConnectRequestLock fromValue(int value) {
				// The result starts at CHECK_ENABLE, so an unmatched int such as 7 or -1 yields
				// CHECK_ENABLE and never null. fromValue(1) walks both constants and ends with
				// CHECK_DISABLE. The loop has no break, so if two constants ever shared a number,
				// the later one would win.
				ConnectRequestLock result = ConnectRequestLock.CHECK_ENABLE;
				for (ConnectRequestLock type : ConnectRequestLock.values()) {
					if (type.toValue() == value) {
						result = type;
					}
				}
				return result;
			}
		}

		/** 接続要求リソース */
		public static enum ConnectRequest {
			/** リソース取得 */
			GET_RESOUCE(0),
			/** リソース強制取得 */
			GET_FORCE_RESOUCE(1),
			/** リソース取得なし */
			NOT_GET_RESOUCE(2),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			ConnectRequest(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static ConnectRequest fromValue(int value) {
				// Unknown ints fall back to GET_RESOUCE, so fromValue(3) returns the same constant
				// as fromValue(0). A caller that must reject bad input has to compare toValue() of
				// the result with the int it passed in.
				ConnectRequest result = ConnectRequest.GET_RESOUCE;
				for (ConnectRequest type : ConnectRequest.values()) {
					if (type.toValue() == value) {
						result = type;
					}
				}
				return result;
			}
		}
	}

	/**
	 * Channel codes run from 2000 to 2015 without gaps, so the next free number is 2016.
	 */
	public static class Channel{
		public static final int START_CHANNEL_SEARCH	= 2000;
		public static final int STOP_CHANNEL_SEARCH		= 2001;
		public static final int START_CHANNEL_SCAN		= 2002;
		public static final int GET_CHANNEL_SCAN_PROGRESS	= 2003;
		public static final int STOP_CHANNEL_SCAN		= 2004;
		public static final int SELECT_CHANNEL			= 2005;
		public static final int NOTIFY_SELECT_CHANNEL			= 2006;
		public static final int IS_DONE_CHANNEL_SCAN	= 2007;
		public static final int SELECT_CHANNEL_WITH_PHY_CH_NUM = 2008;
		public static final int SELECT_CHANNEL_WITH_FREQUENCY	= 2009;
		public static final int NOTIFY_UPDATE_CHANNEL			= 2010;
		public static final int NOTIFY_SELECT_CHANNEL_WITH_PHY_CH_NUM	= 2011;
		public static final int NOTIFY_SELECT_CHANNEL_WITH_FREQUENCY	= 2012;
		public static final int GET_CURRENT_RESERVATION_UPDATE_CHANNEL = 2013;
		public static final int NOTIFY_SELECTED_SERVICE			= 2014;
		public static final int NOTIFY_CHANNEL_SEARCH			= 2015;

		/** チャンネル検索種別 */
		public static enum ChannelSearchDirection{
			/** 順方向 */
			FOWARD(0),
			/** 逆方向 */
			BACKWARD(1),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			ChannelSearchDirection(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static ChannelSearchDirection fromValue(int value) {
				// FOWARD is both the constant for 0 and the fallback. For example, fromValue(2)
				// returns FOWARD, exactly as fromValue(0) does.
				ChannelSearchDirection result = ChannelSearchDirection.FOWARD;
				for (ChannelSearchDirection type : ChannelSearchDirection.values()) {
					if (type.toValue() == value) {
						result = type;
					}
				}
				return result;
			}
		}

		/** チャンネルスキャン結果種別 */
		public static enum ChannelScanStopType{
			/** キャンセル（途中終了） */
			CANCEL(0),
			/** 終了（チャンネルスキャン完了） */
			STOP(1),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			ChannelScanStopType(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static ChannelScanStopType fromValue(int value) {
				// An unknown int maps to CANCEL (0), not to STOP (1). A garbled value is therefore
				// read as an interrupted scan rather than a completed one.
				ChannelScanStopType result = ChannelScanStopType.CANCEL;
				for (ChannelScanStopType type : ChannelScanStopType.values()) {
					if (type.toValue() == value) {
						result = type;
					}
				}
				return result;
			}
		}

		/**	チャンネル選択結果種別 */
		public static enum SelectChannelState {
			/** チャンネルなし（チャンネルスキャンを実施してください） */
			NotFound(0),
			/** 視聴可能なチャンネルが無い（デフォルトチャンネル選択） */
			ToDefault(1),
			/** 選択完了 */
			Complete(2);

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			SelectChannelState(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static SelectChannelState fromValue(int value) {
				// The default is NotFound. fromValue(2) returns Complete, while fromValue(5)
				// returns NotFound, which looks the same as a real 0.
				SelectChannelState result = SelectChannelState.NotFound;
				for (SelectChannelState state : SelectChannelState.values()) {
					if (state.toValue() == value) {
						result = state;
					}
				}
				return result;
			}
		}
}

	/**
	 * Unlike the other classes, the enum is declared before the codes here. The codes cover 3000
	 * to 3021, with 3005 absent from the list, so the next free number after the block is 3022.
	 */
	public static class Tuner{
		/** CAS種別 */
		public static enum CasType {
			/** Bカス */
			BCAS(0),
			/** ソフトカス */
			SOFTCAS(1);
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			CasType(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static CasType fromValue(int value) {
				// An unmatched int gives BCAS. fromValue(1) returns SOFTCAS, and any other value,
				// such as 2, returns BCAS.
				CasType result = CasType.BCAS;
				for (CasType state : CasType.values()) {
					if (state.toValue() == value) {
						result = state;
					}
				}
				return result;
			}
		}

		public static final int GET_CAS_INFO						= 3000;
		public static final int NOTIFY_ICCARD_INFO_UPDATED			= 3001;
		public static final int ATTENUATOR_SETTING					= 3002;
		public static final int ANTENNA_POWER_SETTING				= 3003;
		public static final int GET_RECEIVE_LEVEL					= 3004;
		public static final int NOTIFY_ANTENNA_PICTLEVEL_CHANGE		= 3006;
		public static final int SET_PARENTAL_PIN					= 3007;
		public static final int GET_PARENTAL_PIN					= 3008;
		public static final int CLEAR_PARENTAL_PIN					= 3009;
		public static final int SET_PARENTAL_AGE					= 3010;
		public static final int GET_PARENTAL_AGE					= 3011;
		public static final int SET_PICTLEVEL_RANGE					= 3012;
		public static final int CLEAR_SOFTCAS_INFO					= 3013;
		public static final int SET_ANTENNA_TYPE					= 3014;
		public static final int NOTIFY_GET_RECEIVE_LEVEL			= 3015;
		public static final int IS_EXISTING_EXTERNAL_ANTENNA		= 3016;
		public static final int GET_ANTENNA_TYPE					= 3017;
		public static final int SET_RS								= 3018;
		public static final int SET_EXT_LNA							= 3019;
		public static final int GET_EXT_LNA							= 3020;
		public static final int SET_SD_LOG							= 3021;
	}

	/**
	 * Broadcasting codes run from 4000 to 4011 without gaps, so the next free number is 4012.
	 */
	public static class Broadcasting{
		public static final int NOTIFY_ARIB_ERROR				= 4000;
		public static final int NOTIFY_PARENTAL_INFO_UPDATED	= 4001;
		public static final int GET_BROADCAST_REFERENCE_TIME	= 4002;
		public static final int GET_BOARD_INFO					= 4003;
		public static final int NOTIFY_UPDATE_BOARD_STATE		= 4004;
		public static final int NOTIFY_AUTO_MESSAGE_UPDATED		= 4005;
		public static final int GET_AUTO_MESSAGE				= 4006;
		public static final int NOTIFY_RECEIVER_MESSAGE_RECEIEVED	= 4007;
		public static final int NOTIFY_BROADCAST_MAIL_RECEIVED	= 4008;
		public static final int NOTIFY_CA_ALTERNATIVE			= 4009;
		public static final int SET_BROADCAST_MAIL_READ_FLAG	= 4010;
		public static final int SET_RECEIVER_MESSAGE_READ_FLAG	= 4011;
	}

	/**
	 * Program codes run from 5000 to 5011 without gaps, so the next free number is 5012.
	 */
	public static class Program{
		public static final int GET_CURRENT_PROGRAM_INFO				= 5000;
		public static final int GET_NEXT_PROGRAM_INFO					= 5001;
		public static final int START_GET_PROGRAM_SCHEDULE				= 5002;
		public static final int STOP_GET_PROGRAM_SCHEDULE				= 5003;
		public static final int NOTIFY_UPDATE_PRESENT_PROGRAM_INFO		= 5004;
		public static final int NOTIFY_UPDATE_PROGRAM_SCHEDULE_INFO		= 5005;
		public static final int START_GET_ALL_PROGRAM_SCHEDULE			= 5006;
		public static final int STOP_GET_ALL_PROGRAM_SCHEDULE			= 5007;
		public static final int GET_EPG_SCAN_PROGRESS					= 5008;
		public static final int NOTIFY_EPG_SCAN_COMPLETE				= 5009;
		public static final int NOTIFY_CONTENTPROVIDER_GET_EVENT_INFO_COMPLETE	= 5010;
		public static final int GET_CURRENT_PROGRAM_INFO_BY_SEGMENT		= 5011;
	}

	/**
	 * Preview has only four codes, 6000 to 6003, and 6004 is the next free number.
	 */
	public static class Preview{
		public static final int SET_PREVIEW				= 6000;
		public static final int INITIALIZE_PREVIEW		= 6001;
		public static final int FINALIZE_PREVIEW		= 6002;
		public static final int UNSET_PREVIEW			= 6003;
	}

	/**
	 * This class mixes five enums with the largest code block, 7000 to 7065.
	 */
	public static class Output{
		/** サーフェスタイプ定義 */
		public static enum SurfaceType {
			/** ワンセグ動画（および音声）（1）*/
			VIDEO_ONESEG(1),
			/** フルセグ動画（および音声）（2）*/
			VIDEO_FULLSEG(1<<1),
			/** ワンセグBML（4）*/
			BML_ONESEG(1<<2),
			/** フルセグBML（8）*/
			BML_FULLSEG(1<<3),
			/** 1seg字幕・静止画（DRCSを含む）（16）*/
			SUBTITLE_ONESEG(1<<4),
			/** フルセグ字幕・静止画（DRCSを含む）（32）*/
			SUBTITLE_FULLSEG(1<<5),
			/** テロップ・スーパー（64）*/
			TEXTSUPER_FULLSEG(1<<6),
			/**
			 * Each value is one distinct bit (1, 2, 4 up to 64), so several surfaces can share one
			 * int. For example, VIDEO_ONESEG | SUBTITLE_ONESEG is 1 | 16 = 17, and 17 &
			 * BML_ONESEG.getValue() is 0. A new type needs the next unused bit, 1<<7 = 128. The
			 * accessor is getValue, and there is no reverse lookup; a combined int such as 17
			 * matches no single constant anyway.
			 */
			;

			/** 実体 */
			private final int mValue;

			/**
			 * コンストラクタ
			 * @param value 実体
			 */
			SurfaceType(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int getValue(){
				return mValue;
			}
		}

		/** 画像サイズ定義 */
		public static enum AspectRatioType {
			/** 4x3：0 */
			ASPECT_RATIO_4x3(0),
			/** 16x9：1 */
			ASPECT_RATIO_16x9(1),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 実体
			 */
			AspectRatioType(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 数値からタイプを取得する
			 * @param value 数値
			 */
			public static AspectRatioType fromValue(int value) {
				// The default is ASPECT_RATIO_4x3, so any int other than 1 maps to 4x3.
				// fromValue(1) returns ASPECT_RATIO_16x9.
				AspectRatioType result = AspectRatioType.ASPECT_RATIO_4x3;
				for (AspectRatioType type : AspectRatioType.values()) {
					if (type.toValue() == value) {
						result = type;
					}
				}
				return result;
			}
		}

		/** 出力言語 */
		public static enum OutputLanguage {
			/** 主言語：1 */
			FIRST_LANGUAGE(1),
			/** 副言語：2 */
			SECOND_LANGUAGE(2),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 実体
			 */
			OutputLanguage(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 数値から言語を取得する
			 * @param value 数値
			 */
			public static OutputLanguage fromValue(int value) {
				// Values start at 1 here, so 0 is not a valid code. fromValue(0) falls through to
				// the FIRST_LANGUAGE default, just as fromValue(1) returns it directly.
				OutputLanguage result = OutputLanguage.FIRST_LANGUAGE;
				for (OutputLanguage type : OutputLanguage.values()) {
					if (type.toValue() == value) {
						result = type;
					}
				}
				return result;
			}
		}

		/** 出力する音声状態 */
		public static enum AudioMultiplexType {
			/** 主音声：0 */
			MAIN(0),
			/** 副音声：1 */
			SUB(1),
			/** バイリンガル（主＋副）音声：2 */
			DUAL(2),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 実体
			 */
			AudioMultiplexType(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static AudioMultiplexType fromValue(int value) {
				// The fallback is MAIN. fromValue(2) returns DUAL, and fromValue(3) or a negative
				// int returns MAIN.
				AudioMultiplexType result = AudioMultiplexType.MAIN;
				for (AudioMultiplexType state : AudioMultiplexType.values()) {
					if (state.toValue() == value) {
						result = state;
					}
				}
				return result;
			}
		}

		/**
		 * These are declared out of numeric order: 7007 follows 7001, 7011 appears near the end of
		 * the first group, and 7013 and 7014 are swapped. The block still covers 7000 to 7065 with
		 * no repeats or gaps. Check the whole list, not the last line, before picking a new
		 * number; the next free one is 7066.
		 */
		public static final int NOTIFY_COMPONENT_INFO_UPDATED		= 7000;
		public static final int	SET_VIDEO_OUTPUT					= 7001;
		public static final int NOTIFY_PREVIEW_ERROR				= 7007;
		public static final int SET_VIDEO_OUTPUT_POSITION			= 7002;
		public static final int	SET_AUDIO_OUTPUT					= 7003;
		public static final int SET_AUDIO_MULTIPLEX					= 7004;
		public static final int SET_SUBTITLE_OUTPUT_POSITION		= 7005;
		public static final int SET_SUBTITLE_OUTPUT					= 7006;
		public static final int	SET_TEXTSUPER_OUTPUT				= 7008;
		public static final int SET_TEXTSUPER_OUTPUT_POSITION		= 7009;
		public static final int NOTIFY_FIRST_FRAME_DISPLAYED		= 7010;
		public static final int SET_BML_OUTPUT_POSITION				= 7012;
		public static final int GET_SUBTITLE_FULLSEG_INFO			= 7014;
		public static final int GET_SUBTITLE_ONESEG_INFO			= 7013;
		public static final int NOTIFY_SUBTITLE_ONESEG_INFO			= 7016;
		public static final int GET_TEXTSUPER_INFO					= 7015;
		public static final int NOTIFY_SUBTITLE_FULLSEG_INFO		= 7017;
		public static final int NOTIFY_VIDEO_COMPONENT_INFO_UPDATED	= 7019;
		public static final int NOTIFY_AUDIO_COMPONENT_INFO_UPDATED	= 7020;
		public static final int SET_TV_LINK_REGISTRATION			= 7022;
		public static final int NOTIFY_TV_LINK_REGISTRATION			= 7021;
		public static final int NOTIFY_TEXTSUPER_INFO				= 7018;
		public static final int NOTIFY_VIDEO_ASPECTRATIO_CHANGED	= 7011;
		public static final int SET_BML_ACTION_FROM_TV_LINK			= 7023;
		public static final int NOTIFY_BML_PREVIEW_POSITION			= 7024;
		public static final int NOTIFY_BML_CONFIRM					= 7025;
		public static final int SET_BML_CONFIRM						= 7026;
		public static final int NOTIFY_BML_NOTE						= 7027;
		public static final int NOTIFY_BML_MAIL						= 7028;
		public static final int NOTIFY_BML_RESIDENT_APP				= 7029;
		public static final int NOTIFY_BML_PHONE					= 7030;
		public static final int NOTIFY_BML_REQUEST_CURRENT_POSITION	= 7031;
		public static final int SET_BML_CURRENT_POSITION			= 7032;
		public static final int NOTIFY_BML_OPEN_INPUT_TEXT			= 7033;
		public static final int NOTIFY_BML_CLOSE_INPUT_TEXT			= 7034;
		public static final int SET_BML_INPUT_TEXT					= 7035;
		public static final int DELETE_TV_LINK_LIST					= 7036;
		public static final int NOTIFY_START_OF_STREAM				= 7037;
		public static final int NOTIFY_END_OF_STREAM				= 7038;
		public static final int NOTIFY_SEGMENT_CHANGE				= 7039;
		public static final int SET_SEGMENT_CHANGE					= 7040;
		public static final int	SET_MUTE							= 7041;
		public static final int NOTIFY_TOT							= 7042;
		public static final int SET_PROPERTY						= 7043;
		public static final int	SET_AUDIO_STEREO_MODE				= 7044;
		public static final int SET_MOVIE_QUALITY_IMPROVEMENT		= 7045;
		public static final int SET_BML_ACTION_FROM_CPRO_UNLINK		= 7046;
		public static final int SET_AUDIO_DELAY						= 7047;
		public static final int NOTIFY_BML_AUTHORIZATION			= 7048;
		public static final int SET_BML_AUTHORIZATION				= 7049;
		public static final int GET_CURRENT_SEGMENT					= 7050;
		public static final int NOTIFY_FILE_PLAY_ERROR				= 7051;
		public static final int NOTIFY_VIDEO_OPEN_ERROR				= 7052;
		public static final int IS_BML_DATA_RECEIVING				= 7053;
		public static final int NOTIFY_CAPTION_EXISTENCE			= 7054;
		public static final int GET_CAPTION_EXISTENCE				= 7055;
		public static final int GET_SURFACE_HASH_LIST				= 7056;
		public static final int NOTIFY_GET_SURFACE_HASH_LIST		= 7057;
		public static final int NOTIFY_BML_UPDATE_VIDEO_POSITION	= 7058;
		public static final int NOTIFY_FILE_PLAY_CRYPTO_BIND_ERROR	= 7059;
		public static final int NOTIFY_BML_CHANGE_CHANNEL			= 7060;
		public static final int NOTIFY_BML_CHANGE_SUBTITLE			= 7061;
		public static final int NOTIFY_BML_CHANGE_VIDEO				= 7062;
		public static final int NOTIFY_BML_CHANGE_AUDIO				= 7063;
		public static final int SET_VIDEO_DECODE_MODE				= 7064;
		public static final int CHECK_SURFACE_NULL_SETTING			= 7065;
	}

	/**
	 * Playback codes run from 10000 to 10013. This class appears in the file before Reserve and
	 * Record, even though those hold the lower 8000 and 9000 blocks.
	 */
	public static class Play{
		public static final int SEEK					= 10000;
		public static final int SKIP_PLAY				= 10001;
		public static final int PAUSE					= 10002;
		public static final int PLAY					= 10003;
		public static final int GET_PLAY_POSITION		= 10004;
		public static final int STOP_STREAMING			= 10005;
		public static final int START_STREAMING			= 10006;
		public static final int SET_PLAY_RATE			= 10007;
		public static final int NOTIFY_START_STREAMING	= 10008;
		public static final int NOTIFY_SEEK				= 10009;
		public static final int NOTIFY_SKIP_PLAY		= 10010;
		public static final int NOTIFY_PAUSE			= 10011;
		public static final int NOTIFY_PLAY				= 10012;
		public static final int NOTIFY_SET_PLAY_RATE		= 10013;
	}

	/**
	 * Codes 11000 to 11006 without gaps, so 11007 is the next free number.
	 */
	public static class AirTuner {
		public static final int RESET_AIRTUNER = 11000;
		public static final int SET_AIRTUNER_WIFI_INFO = 11001;
		public static final int GET_AIRTUNER_WIFI_INFO = 11002;
		public static final int SET_AIRTUNER_TRANSCODE_SETTINGS = 11003;
		public static final int GET_AIRTUNER_TRANSCODE_SETTINGS = 11004;
		public static final int START_GET_PROGRAM_SCHEDULE_FORCED = 11005;
		public static final int STOP_GET_PROGRAM_SCHEDULE_FORCED = 11006;
	}

	/** LocalTuner向けには12xxxを使用する */
	public static class LocalTuner{
		/**
		 * The block runs from 12000 to 12008 without gaps, so 12009 is next.
		 */
		public static final int GET_ANTENNA_INTENSITY_STRING = 12000;
		public static final int SET_CHANNEL_LIST = 12001;
		public static final int SET_SD_ROOT = 12002;
		public static final int GET_SD_CARD_INFO = 12003;
		public static final int NOTIFY_GET_ANTENNA_INTENSITY_STRING = 12004;
		public static final int GET_SD_CARD_LIMITED_INFO = 12005;
		public static final int GET_DONGLE_FIRMWARE_VERSION = 12006;
		public static final int RESTART_DONGLE_FIRMWARE_UPDATE = 12007;
		public static final int NOTIFY_DONGLE_TUNER_ACCESS_ERROR = 12008;
	}

	/**
	 * BML codes run from 13000 to 13009, the highest block in the class, so 13010 is next.
	 */
	public static class BML{
		public static final int SET_TYPE				= 13000;
		public static final int SET_KEY					= 13001;
		public static final int SET_TOUCH				= 13002;
		public static final int REFER_RAM				= 13003;
		public static final int REMOVE_RAM				= 13004;
		public static final int REQUEST_DELETE_NVRAM	= 13005;
		public static final int ENABLE_BML_VIEW_UPDATE	= 13006;
		public static final int RESPOND_DELETE_NVRAM	= 13007;
		public static final int NOTIFY_BML_ZIP_CODE		= 13008;
		public static final int SET_BML_AREA_CODE		= 13009;
	}

	/**
	 * Reservation codes run from 8000 to 8023 without gaps, so the next free number is 8024. The
	 * block sits after BML in the file but below Record numerically.
	 */
	public static class Reserve{
		public static final int REMOVE_RESERVATION						= 8000;
		public static final int UPDATE_RESERVATION						= 8001;
		public static final int NOTIFY_UPDATE_RESERVATION_STATE			= 8002;
		public static final int ADD_RESERVATION							= 8003;
		public static final int NOTIFY_UPDATE_RESERVATION_INFO			= 8004;
		public static final int NOTIFY_CONTENTPROVIDER_GET_RESERVATION_INFO_COMPLETE			= 8005;
		public static final int GET_RESERVATION_RECORDING_ID			= 8006;
		public static final int START_RESERVATION_PREVIEW				= 8007;
		public static final int NOTIFY_RESERVATION_PREVIEW				= 8008;
		public static final int PRESTART_RESERVATION_COMP				= 8009;
		public static final int NOTIFY_PRESTART_RESERVATION_COMP			= 8010;
		public static final int START_RESERVATION_PREVIEW_RESULT		= 8011;
		public static final int NOTIFY_RESERVATION_PREVIEW_RESULT		= 8012;
		public static final int APPLICATION_EXTERNAL_BOOT_COMPLETED		= 8013;
		public static final int NOTIFY_APPLICATION_EXTERNAL_BOOT_COMPLETED		= 8014;
		public static final int NOTIFY_GET_RESERVATION_RECORDING_ID		= 8015;
		public static final int NOTIFY_ADD_RESERVATION					= 8016;
		public static final int NOTIFY_UPDATE_RESERVATION				= 8017;
		public static final int NOTIFY_REMOVE_RESERVATION				= 8018;
		public static final int RESERVATION_RECORD_START_AGO			= 8019;
		public static final int NOTIFY_RESERVATION_RECORD_START_AGO		= 8020;
		public static final int OPEN_ACTIVITY_FROM_EXTERNAL				= 8021;
		public static final int NOTIFY_OPEN_ACTIVITY_FROM_EXTERNAL		= 8022;
		public static final int NOTIFY_INTENT_FROM_EXTERNAL			= 8023;

		/**
		 * The action constants are full dotted names, and the extra constants are short key names.
		 * Any code that builds or filters on them must use identical text, so editing a string
		 * here changes what every sender and receiver must match.
		 */
		public static final String EXTRA_RESERVATION_ID	= "reservation_id";
		public static final String ACTION_NOTIFY_STOP_RECORDING									= "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_STOP_RECORDING";
		public static final String EXTRA_STOP_RECORDING_RESULT				= "stop_recording_result";
		public static final String ACTION_NOTIFY_START_PENDING_RECORDING								= "jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_START_PENDING_RECORDING";
		
		/**
		 * FAIL is the only negative value, and every success variant is 0 or above. A test such as
		 * result >= SUCCESS therefore separates failure from all four success cases; for example,
		 * SUCCESS_REBOOT (2) passes and FAIL (-1) does not.
		 */
		public static final class ReservationResult {
			public static final int FAIL									= -1;	// 失敗
			public static final int SUCCESS									= 0;	// 成功
			public static final int SUCCESS_CHANNEL_SELECT					= 1;	// チャンネル選局が発生
			public static final int SUCCESS_REBOOT							= 2;	// 再起動が必要
			public static final int SUCCESS_UI_REBOOT						= 3;	// UI再起動が必要
			
			private ReservationResult() {
				// 作らないように
			}
		};
	}

	/**
	 * Recording codes run from 9000 to 9022 without gaps, so the next free number is 9023.
	 */
	public static class Record{
		public static final int PRESTART_RESERVATION_RECORD							= 9000;
		public static final int START_RECORD										= 9001;
		public static final int STOP_RECORD											= 9002;
		public static final int NOTIFY_RECORD_PRESTART								= 9003;
		public static final int NOTIFY_RECORD_START									= 9004;
		public static final int NOTIFY_RECORD_STOP									= 9005;
		public static final int REMOVE_RECORD_CONTENT								= 9006;
		public static final int UPDATE_RECORD_CONTENT								= 9007;
		public static final int NOTIFY_UPDATE_RECORD_CONTENT						= 9008;
		public static final int NOTIFY_CONTENTPROVIDER_GET_RECORD_CONTENT_COMPLETE	= 9009;
		public static final int GET_SD_RECORD_CONTENT								= 9010;
		public static final int COPY_RECORD_CONTENT									= 9011;
		public static final int MOVE_RECORD_CONTENT									= 9012;
		public static final int CANCEL_RECORD_OPERATION								= 9013;
		public static final int START_RESERVATION_RECORD							= 9014;
		public static final int NOTIFY_PRESTART_RESERVATION_RECORD					= 9015;
		public static final int GET_START_TIME										= 9016;
		public static final int NOTIFY_START_RESERVATION_RECORD						= 9017;
		public static final int BEGIN_RECORD_OPERATION								= 9018;
		public static final int END_RECORD_OPERATION								= 9019;
		public static final int NOTIFY_START_RECORD_FORCE_CHANGE_ANTENNA_TYPE		= 9020;
		public static final int NOTIFY_START_RECORD_FORCE_CHANGE_STORAGE_TYPE		= 9021;
		public static final int UPDATE_RECORD_CONTENT_LIST						= 9022;

		/**
		 * テレビ録画開始の結果
		 */
		public static enum RecordStartResult {
			/** エラー */
			ERROR(-1),
			/** 実行中 */
			EXECUTING(0),
			/** 待機中 */
			PENDING(1),
			/** 録画未準備 */
			NOT_READY(2),
			/** CPRMエラー */
			CPRM_ERROR(3),
			/** コンテンツ登録最大数到達 */
			ENTRY_MAX_ERROR(4),
			/** ビジーエラー */
			BUSY_ERROR(5),
			/** 番組ファイル最大数エラー */
			PROGRAM_MAX_ERROR(6),
			/** サポート外SDカードエラー */
			UNSUPPORT_SD_ERROR(7);

			/** 数値 */
			private final int mNumber;

			/**
			 * ファクトリメソッド
			 * @param number 数値
			 * @return RecordStartResult
			 */
			public static final RecordStartResult valueOf(int number) {
				// This valueOf(int) overloads the valueOf(String) that every enum has, and the
				// call is chosen by argument type. It returns on the first match, so valueOf(3)
				// gives CPRM_ERROR. An unmatched int such as 8 also gives ERROR, which is
				// indistinguishable from a genuine -1.
				for (RecordStartResult type : values()) {
					if (type.toNumber() == number) {
						return type;
					}
				}
				return ERROR;
			}

			/**
			 * 数値取得
			 * @return 数値
			 */
			public final int toNumber() {
				return mNumber;
			}

			/**
			 * コンストラクタ
			 * @param number 数値
			 */
			private RecordStartResult(int number) {
				mNumber = number;
			}
		}

		/**
		 * 録画停止の結果
		 */
		public static enum RecordStopResult {
			/** 成功 */
			SUCCESS(0),
			/** IO によるエラー */
			SDET_ERR_IO(1),
			/** 空き容量無し */
			SDET_ERR_DISC_FULL(2),
			/** 空き容量無し 最大ファイルサイズ制限 */
			SDET_ERR_MAX_FILE_SIZE(3),
			/** 予期せぬエラー */
			SDET_ERR_UNEXPECTED(4),
			/** コピー禁止エラー */
			SDET_ERR_COPY_NEVER(5),
			/** 接続要求強制開放によるエラー */
			CONFLICT_FORCE_RELEASE_ERROR(100),
			/** Camera起動失敗によるエラー */
			CONFLICT_FAIL_CAMERA_BOOT(101),
			/** 電池切れ */
			BATTERY_LOW(200),
			/** 録画待ちによるストップ */
			RESERVED_WATCH_STARTED(300),
			/** 録画予約によるストップ */
			RESERVED_RECORDING_STARTED(301),
			/** アンテナレベル不足 */
			POOR_RECEPTION(400),
			/** CPU残量 */
			CPU_LIMIT_LEVEL(500),
			/** 最大録画時間 */
			TIME_OVER(600),
			/** shutdown検知 */
			SHUTDOWN(700),
			/** reboot検知 */
			REBOOT(701),
			/**
			 * UNKNOWN is a real constant holding -1 and is also what fromValue returns for
			 * unmatched ints. Values are grouped in hundreds, so fromValue(301) returns
			 * RESERVED_RECORDING_STARTED, while fromValue(6) or fromValue(102) returns UNKNOWN.
			 */
			UNKNOWN(-1),
			;

			/** 実体 */
			private int mValue;

			/**
			 * コンストラクタ
			 * @param value 片割れの実体
			 */
			RecordStopResult(int value){
				mValue = value;
			}

			/**
			 * 実体を返す
			 * @return 実体を返す
			 */
			public int toValue(){
				return mValue;
			}

			/**
			 * 実体からenumを返す
			 * @param value 実体
			 * @return 片割れのenum
			 */
			public static RecordStopResult fromValue(int value) {
				// Unlike most lookups in this class, this one returns as soon as it finds a match
				// instead of keeping a running result. With unique values the outcome is the same
				// either way.
				for (RecordStopResult state : RecordStopResult.values()) {
					if (state.toValue() == value) {
						return state;
					}
				}
				return UNKNOWN;
			}
		}
	}

	/**
	 * 録画コンテンツのおき場所を指定
	 */
	public enum RecordedStorageType {
		/** 全て */
		ALL(0),
		/** 内部ストレージのみ */
		ONLY_INTERNAL(1),
		/** 外部ストレージのみ */
		ONLY_EXTERNAL(2),
		/**
		 * This enum is a direct member of the outer class rather than of Record. Like SurfaceType,
		 * it offers getValue and no reverse lookup, so an int 0 to 2 must be matched by hand.
		 */
		;

		/** 実体 */
		private int mValue;

		/**
		 * コンストラクタ
		 * @param value 実体
		 */
		RecordedStorageType(int value){
			mValue = value;
		}

		/**
		 * 実体を返す
		 * @return 実体を返す
		 */
		public int getValue(){
			return mValue;
		}
	}

}
