/*
 * Holds the receive-mode enum for digital TV settings, along with intent action and extra key
 * strings used with another vendor's apps. The enum converts between its own integer codes and a
 * coarser preference value from -1 to 2. That preference value drops the one-seg/full-seg
 * distinction, which fromPreferenceSegmentType restores from a caller flag.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

public interface IVendorIntentConstant {

	public enum DTVSettingReceiveMode{
		// 無効
        DTV_SETTING_RECEIVEMODE_UNDEF(-1),
        // ワンセグ優先
        DTV_SETTING_RECEIVEMODE_AUTO_ONESEG(0),
        // フルセグ優先
        DTV_SETTING_RECEIVEMODE_AUTO_FULLSEG(1),
        // ワンセグ選択
        DTV_SETTING_RECEIVEMODE_MANUAL_ONESEG(2),
        // フルセグ選択
        DTV_SETTING_RECEIVEMODE_MANUAL_FULLSEG(3),
        // ワンセグ固定
        DTV_SETTING_RECEIVEMODE_FIXED_ONESEG(4);

		private final int     mMode;

		DTVSettingReceiveMode(int Mode){
			mMode = Mode;
		}

		/**
		 * 該当したDTVSettingReceiveModeを取得する。
		 * @param value 値
		 * @return 該当DTVSettingReceiveMode
		 */

		public static final DTVSettingReceiveMode fromValue(int value) {
			// Linear scan over all constants; any code that is not listed, such as 7, gives UNDEF
			// instead of null, so the result is never null.
			for(DTVSettingReceiveMode m : DTVSettingReceiveMode.values()) {
				if(m.toValue() == value){
					return m;
				}
			}
			return DTV_SETTING_RECEIVEMODE_UNDEF;
		}
		public final int toValue(){
			return mMode;
		}
		/**
		 * 設定への対応
		 * @param value
		 * @return 設定に対応した値
		 */
		static public int toPreferenceSegmentType(int value){
			// Both auto modes map to 0, both manual modes map to 1, fixed one-seg maps to 2 and
			// anything else maps to -1; for example, code 3 (manual full-seg) becomes 1.
			DTVSettingReceiveMode mode = DTVSettingReceiveMode.fromValue(value);
			switch(mode){
			case DTV_SETTING_RECEIVEMODE_AUTO_ONESEG:
			case DTV_SETTING_RECEIVEMODE_AUTO_FULLSEG:
			return 0;
			case DTV_SETTING_RECEIVEMODE_MANUAL_ONESEG:
			case DTV_SETTING_RECEIVEMODE_MANUAL_FULLSEG:
				return 1;
			case DTV_SETTING_RECEIVEMODE_FIXED_ONESEG:
				return 2;
			default:
			case DTV_SETTING_RECEIVEMODE_UNDEF:
				return -1;
			}
		}
		/**
		 * 設定より利用者へ
		 * @param value
		 * @return Mode
		 */
		static public DTVSettingReceiveMode fromPreferenceSegmentType(int value, boolean is_oneseg){
			// Inverse of toPreferenceSegmentType: for 0 and 1, is_oneseg picks the one-seg or
			// full-seg variant, so 1 with true gives MANUAL_ONESEG (code 2) and 1 with false gives
			// MANUAL_FULLSEG (code 3); 2 always gives FIXED_ONESEG.
			switch(value){
			case -1:
				return DTV_SETTING_RECEIVEMODE_UNDEF;
			case 0:
				return (is_oneseg)?DTV_SETTING_RECEIVEMODE_AUTO_ONESEG:DTV_SETTING_RECEIVEMODE_AUTO_FULLSEG;
			case 1:
				return (is_oneseg)?DTV_SETTING_RECEIVEMODE_MANUAL_ONESEG:DTV_SETTING_RECEIVEMODE_MANUAL_FULLSEG;
			case 2:
				return DTV_SETTING_RECEIVEMODE_FIXED_ONESEG;
			default:
				return DTV_SETTING_RECEIVEMODE_UNDEF;
			}
		}
	}
	/**
	 * These extra keys and actions have to match the other app's strings exactly, because intent
	 * actions and extras are matched by exact string.
	 */
	String EXTRA_VENDOR_01_CHANNEL_NO = "jp.co.sharp.android.oneseg.EXTRA_KEY_CHANNEL_NO";
	String EXTRA_VENDOR_01_SERVICE_ID = "jp.co.sharp.android.oneseg.EXTRA_KEY_SERVICE_ID";
	// 予約・視聴切り替え
	String  EXTRA_VENDOR_01_DTV_SETTING_RECEIVEMODE = "jp.co.sharp.android.oneseg.DTV_SETTING_RECEIVEMODE";
	String ACTION_VENDOR_01_FULLSEG_START = "jp.co.sharp.android.FULLSEG_START";
	String ACTION_VENDOR_01_VIEW = "jp.co.sharp.android.oneseg.reservation.action.VIEW";
	
	String EXTRA_VENDOR_01_RESERVATION_TYPE = "jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_TYPE";
	String EXTRA_VENDOR_01_RESERVATION_CHANNEL_NO = "jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_CHANNEL_NO";
	String EXTRA_VENDOR_01_RESERVATION_START_DATE = "jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_START_DATE";
	String EXTRA_VENDOR_01_RESERVATION_END_DATE = "jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_END_DATE";
	String EXTRA_VENDOR_01_RESERVATION_PROGRAM_NAME = "jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_PROGRAM_NAME";
	
	String ACTION_VENDOR_01_INSERT = "jp.co.sharp.android.oneseg.reservation.action.INSERT";
	String ACTION_VENDOR_01_RUN = "jp.co.sharp.android.oneseg.view.action.RUN";
	
	// 動画再生用
	String ACTION_VENDOR_02_MMPVIEW_CHANGED = "";
	// 状態通知
	String ACTION_VENDOR_02_TEMPERATURE_STATE_CHANGED = "";
	// 温度超過
	String ACTION_VENDOR_02_HIGH_TEMPERATURE_WARNING = "";
	
    String EXTRA_HIGHEST_TIMER = "";
    String EXTRA_HIGH_TIMER = "";
    String EXTRA_MIDDLE_TIMER = "";
    String EXTRA_LOW_TIMER = "";
    
    String EXTRA_VENDOR_02_FULLSEG_LIMIT = "";
}
