/*
 * Keeps one lazily created shared instance that holds the current segment state, the state before
 * it, a separately stored native segment value and a fixed flag. All access goes through static
 * methods. setSegmentState moves the current state into the previous slot, so
 * isAutoSegmentStateSwitch and isSegmentSwitch compare the latest two settings.
 * setInitSegmentState resets the history and clears the fixed flag.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;

import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;

public class AutoSegmentState {
	private static AutoSegmentState manager_;
	/**
	 * The fields are public, so writes to them bypass setSegment and leave beforeSegmentState_
	 * unchanged.
	 */
	public int segmentState_ = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue();
	public int mSegmentStateNative = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue();
	/**
	 * -1 means no earlier state, as after construction or setInitSegment.
	 */
	public int beforeSegmentState_ = -1;
	public boolean fixedSegment_ = false;

	private static AutoSegmentState getInstance() {
		if(manager_ == null) {
			manager_ = new AutoSegmentState();
		}
		return manager_;
	}

	public static int getSegmentState() {
		return getInstance().getSegment();
	}

	public static int getBeforeSegmentState() {
		return getInstance().getBeforeSegment();
	}

	public static boolean isSegmentSwitch() {
		return getInstance().isSwitch();
	}
	
	/**
	 * AutoSegment値の変更判定
	 */
	public static boolean  isAutoSegmentStateSwitch() {
		
		boolean result = true;
		// True whenever the last two recorded values differ, including right after initialization
		// when the previous value is -1.
		if(	getInstance().getBeforeSegment() != getInstance().getSegment()) {
			result = true;
		}else {
			result = false;
		}
		return result;
	}

	public static void setSegmentState(int state) {
		getInstance().setSegment(state);
	}

	public static final int getSegmentStateNative() {
		return getInstance().getSegmentNative();
	}

	public static final void setSegmentStateNative(int state) {
		getInstance().setSegmentNative(state);
	}


	public static void setInitSegmentState(Context context) {
		// Segment初期化
		int SettingSegment = LTSharedPreferences.getInstance().getSegmentTypeSetting(context);

		// Setting values 0 and 1 choose the same way: a one-seg State gives one-seg decode-off,
		// and anything else gives full-seg decode-off. Other setting values leave the current
		// state as it is.
		if (SettingSegment == 0) {
			if ( State.getSegmentState() == State.ONESEG) {
				getInstance().setInitSegment(SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue());
			} else {
				getInstance().setInitSegment(SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
			}
		} else if (SettingSegment == 1) {
			if ( State.getSegmentState() == State.ONESEG) {
				getInstance().setInitSegment(SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF.getValue());
			} else {
				getInstance().setInitSegment(SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF.getValue());
			}
		}
		// The fixed flag is cleared even when the setting value changed nothing.
		AutoSegmentState.fixSegment(false);
	}

	private int getSegment() {
		return segmentState_;
	}

	private int getBeforeSegment() {
		return beforeSegmentState_;
	}

	private void setSegment(int state) {
		// Order matters: the old value must be saved before it is overwritten.
		beforeSegmentState_ = segmentState_;
		segmentState_ = state;
	}

	private final int getSegmentNative() {
		return mSegmentStateNative;
	}

	private final void setSegmentNative(int state) {
		mSegmentStateNative = state;
	}

	private void setInitSegment(int state) {
		beforeSegmentState_ = -1;
		segmentState_ = state;
	}

	private boolean isSwitch() {
		boolean result = true;
		// Full-seg after a full-seg type or unknown gives false. One-seg gives true only after a
		// full-seg type. A current type outside both groups keeps the initial true.
		switch (SegmentState.getSegmentType(segmentState_)) {
		case STATE_FIX_FULLSEG:
		case STATE_MAIN_FULLSEG_SUB_DECODE_ON:
		case STATE_MAIN_FULLSEG_SUB_DECODE_OFF:
			switch (SegmentState.getSegmentType(beforeSegmentState_)) {
			case STATE_FIX_FULLSEG:
			case STATE_MAIN_FULLSEG_SUB_DECODE_ON:
			case STATE_MAIN_FULLSEG_SUB_DECODE_OFF:
			case STATE_UNKNOWN:
				result = false;
				break;
			}
			break;

		case STATE_FIX_ONESEG:
		case STATE_MAIN_ONESEG_SUB_DECODE_OFF:
		case STATE_MAIN_ONESEG_SUB_DECODE_ON:
			switch (SegmentState.getSegmentType(beforeSegmentState_)) {
			case STATE_FIX_FULLSEG:
			case STATE_MAIN_FULLSEG_SUB_DECODE_ON:
			case STATE_MAIN_FULLSEG_SUB_DECODE_OFF:
				result = true;
				break;
			default:
				result = false;
				break;
			}
			break;
		}
		return result;
	}
	
	/**
	 * AutoSegmentの切り替えに関するサービス
	 * 
	 * @param fixflg true固定, false 変更可能
	 */
	public static void fixSegment(boolean fixflg) {
		AutoSegmentState.getInstance().fixedSegment_ = fixflg;
	}
	
	/**
	 * AutoSegmentの固定状態
	 * @return trueは切り替えなし, falseは切り替え可能
	 */
	public static boolean isFixedSegment() {
		return AutoSegmentState.getInstance().fixedSegment_;
	}
}
