/*
 * Static helpers that gate segment switching on the app's global State and map segment states to a
 * main type. In that type, 0 is full-seg and 1 is one-seg. The class also holds the record segment
 * in a static field, starting at 1.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.quavirel.px02.stationtv.common.State;

public class SegmentTransitionManager {

	/**
	 * Switching is refused while recording, playing, reconnecting the device or finishing the app;
	 * any other state allows it.
	 */
	public static boolean canChangeSegment() {
		boolean can = true;

		switch (State.getState()) {

		case State.RECORDING:
		case State.STARTING_RECORD:
		case State.STOPPING_RECORD:
		case State.PLAYING:
		case State.DEVICE_REQ_RECONNEC:
		case State.DEVICE_RECONNECTING:
		case State.APP_FINISHING:
			can = false;
			break;
		default:
			break;
		}

		return can;
	}
	
	public static SegmentState getCanRecordSegmentState(SegmentState currentSegment) {
		
		return currentSegment;
	}

	private static int recordSegment_ = 1;
	
	/**
	 * Uses the same 0/1 convention as getMainSegmentType. For example, type 1 gives one-seg and
	 * type 0 gives full-seg, both with sub decoding off, and any other value keeps currentSegment.
	 */
	public static SegmentState getCanRecordSegmentState(int segmentType, SegmentState currentSegment) {
	
		switch (segmentType)
		{
		case 1:	
			return SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
		case 0:	
			return SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
		default:
			return currentSegment;
		}
	}

	public static void setRecordSegment(int segmentType)
	{
		recordSegment_ = segmentType;
	}
	
	public static int getRecordSegment()
	{
		return recordSegment_;
	}

	/**
	 * Only the three full-seg states map to 0; every other segment state, unrecognized ones
	 * included, counts as one-seg (1).
	 */
	public static int getMainSegmentType(SegmentState segmentType) {
		int type = 0;

		switch (segmentType) {
		case STATE_MAIN_FULLSEG_SUB_DECODE_ON:
		case STATE_MAIN_FULLSEG_SUB_DECODE_OFF:
		case STATE_FIX_FULLSEG:
			type = 0;
			break;
		default:
			type = 1;
			break;
		}
		return type;
	}

	public static int getMainSegmentType(int segmentType) {
		return getMainSegmentType(SegmentState.getSegmentType(segmentType));
	}

	public static void changeSegmentType(boolean oneseg) {
		if (oneseg) { // 1-Seg
			State.setSegmentState(State.ONESEG);

		} else { // Full-Seg
			State.setSegmentState(State.FULLSEG);
		}
	}
}
