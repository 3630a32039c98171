/*
 * Chooses the drawable for each on-screen controller key and swaps key images as the tuner or
 * playback state changes. getResourceId overrides ScreenControllerKey and maps a key code to a
 * selector drawable for the enabled look or a btn_*_dis drawable for the disabled look. Each
 * changeXKeyImage method takes a State value and passes one key code to the inherited
 * changeKeyImage. That code is either the enabled code or its _DIS partner. The stored Context is
 * only used to read the segment-type setting when the segment switch key is updated.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;

import jp.quavirel.px02.stationtv.common.ScreenControllerKey;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * Screen keys for TV watching.<br>
 */
public class LTScreenControllerKey extends ScreenControllerKey {

	/**
	 * Key codes are grouped by tens for each control family, and most have a _DIS disabled
	 * partner. They must stay distinct, because getResourceId switches on them and duplicate case
	 * labels will not compile. KEY_REW (31) is paired with KEY_REW_DIS (45), so the two are not
	 * adjacent.
	 */
	public static final int KEY_VOLUME = 0;
	public static final int KEY_VOLUME_DIS = 1;
	public static final int KEY_MUTE = 2;

	public static final int KEY_SWITCH_SEG = 10;
	public static final int KEY_SWITCH_SEG_DIS = 11;

	public static final int KEY_CH_UP = 12;
	public static final int KEY_CH_UP_DIS = 13;
	public static final int KEY_CH_DOWN = 14;
	public static final int KEY_CH_DOWN_DIS = 15;

	public static final int KEY_RECORD = 20;
	public static final int KEY_RECORD_DIS = 21;
	public static final int KEY_RECORD_STOP = 22;
	public static final int KEY_RECORD_STOP_DIS = 23;

	public static final int KEY_FF = 30;
	public static final int KEY_REW = 31;
	public static final int KEY_SKIP15 = 32;
	public static final int KEY_BACK5 = 33;
	public static final int KEY_FF_DIS = 34;
	public static final int KEY_SKIP15_DIS = 35;
	public static final int KEY_BACK5_DIS = 36;

	public static final int KEY_PLAY = 40;
	public static final int KEY_PLAY_DIS = 41;
	public static final int KEY_PAUSE = 42;
	public static final int KEY_PAUSE_DIS = 43;
	public static final int KEY_TOP = 44;
	public static final int KEY_REW_DIS = 45;

	/**
	 * Kept from the constructor so that changeSegSwitchKeyImage can read LTSharedPreferences.
	 */
	private Context context_;

	/**
	 * Enabled keys use selector drawables, and disabled keys use fixed btn_*_dis images.
	 */
	private static final int RESOURCE_ID_VOLUME = R.drawable.selector_volume;
	private static final int RESOURCE_ID_VOLUME_DIS = R.drawable.btn_volume_dis;
	private static final int RESOURCE_ID_SWITCH_SEG = R.drawable.selector_seg;
	private static final int RESOURCE_ID_SWITCH_SEG_DIS = R.drawable.btn_fullseg_dis;

	private static final int RESOURCE_ID_CH_UP = R.drawable.selector_ch_up;
	private static final int RESOURCE_ID_CH_UP_DIS = R.drawable.btn_ch_up_dis;
	private static final int RESOURCE_ID_CH_DOWN = R.drawable.selector_ch_down;
	private static final int RESOURCE_ID_CH_DOWN_DIS = R.drawable.btn_ch_down_dis;

	private static final int RESOURCE_ID_RECORD = R.drawable.selector_rec_start;
	private static final int RESOURCE_ID_RECORD_DIS = R.drawable.btn_recstart_dis;
	private static final int RESOURCE_ID_RECORD_STOP = R.drawable.selector_rec_stop;
	private static final int RESOURCE_ID_RECORD_STOP_DIS = R.drawable.btn_recstop_dis;

	private static final int RESOURCE_ID_FF = R.drawable.selector_ff;
	private static final int RESOURCE_ID_REW = R.drawable.selector_rew;
	private static final int RESOURCE_ID_SKIP15 = R.drawable.selector_skip15;
	private static final int RESOURCE_ID_BACK5 = R.drawable.selector_back5;

	private static final int RESOURCE_ID_FF_DIS = R.drawable.btn_ff_dis;
	private static final int RESOURCE_ID_SKIP15_DIS = R.drawable.btn_15skip_dis;
	private static final int RESOURCE_ID_BACK5_DIS = R.drawable.btn_5back_dis;

	private static final int RESOURCE_ID_PLAY = R.drawable.selector_play;
	private static final int RESOURCE_ID_PLAY_DIS = R.drawable.btn_play_dis;
	private static final int RESOURCE_ID_PAUSE = R.drawable.selector_pause;
	private static final int RESOURCE_ID_PAUSE_DIS = R.drawable.btn_pause_dis;
	private static final int RESOURCE_ID_TOP = R.drawable.selector_play_from_top;
	private static final int RESOURCE_ID_REW_DIS = R.drawable.btn_rew_dis;
	private static final int RESOURCE_ID_TOP_DIS = R.drawable.btn_top_dis;

	/**
	 * constructor.<br>
	 * 
	 * @param context
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param keyMargin
	 */
	public LTScreenControllerKey(Context context, int x, int y, int width,
			int height, int keyMargin) {
		// The geometry and margin go to the base class, and only the context is kept here.
		super(context, x, y, width, height, keyMargin);
		context_ = context;
	}

	/**
	 * getResourceId
	 * 
	 * @param key
	 * @return int
	 */
	@Override
	public int getResourceId(int key) {
		// Returns the drawable for a key code, one case per defined code.
		switch (key) {
		case KEY_VOLUME:
			return RESOURCE_ID_VOLUME;
		case KEY_VOLUME_DIS:
			return RESOURCE_ID_VOLUME_DIS;
		case KEY_SWITCH_SEG:
			return RESOURCE_ID_SWITCH_SEG;
		case KEY_SWITCH_SEG_DIS:
			return RESOURCE_ID_SWITCH_SEG_DIS;
		case KEY_CH_UP:
			return RESOURCE_ID_CH_UP;
		case KEY_CH_UP_DIS:
			return RESOURCE_ID_CH_UP_DIS;
		case KEY_CH_DOWN:
			return RESOURCE_ID_CH_DOWN;
		case KEY_CH_DOWN_DIS:
			return RESOURCE_ID_CH_DOWN_DIS;
		case KEY_RECORD:
			return RESOURCE_ID_RECORD;
		case KEY_RECORD_DIS:
			return RESOURCE_ID_RECORD_DIS;
		case KEY_RECORD_STOP:
			return RESOURCE_ID_RECORD_STOP;
		case KEY_RECORD_STOP_DIS:
			return RESOURCE_ID_RECORD_STOP_DIS;

		// The mute key resolves straight to its drawable and has no disabled variant.
		case KEY_MUTE:
			return R.drawable.selector_mute;

		case KEY_FF:
			return RESOURCE_ID_FF;
		case KEY_FF_DIS:
			return RESOURCE_ID_FF_DIS;
		case KEY_REW:
			return RESOURCE_ID_REW;
		case KEY_REW_DIS:
			return RESOURCE_ID_REW_DIS;
		case KEY_SKIP15:
			return RESOURCE_ID_SKIP15;
		case KEY_SKIP15_DIS:
			return RESOURCE_ID_SKIP15_DIS;
		case KEY_BACK5:
			return RESOURCE_ID_BACK5;
		case KEY_BACK5_DIS:
			return RESOURCE_ID_BACK5_DIS;

		case KEY_PLAY:
			return RESOURCE_ID_PLAY;
		case KEY_PLAY_DIS:
			return RESOURCE_ID_PLAY_DIS;
		case KEY_PAUSE:
			return RESOURCE_ID_PAUSE;
		case KEY_PAUSE_DIS:
			return RESOURCE_ID_PAUSE_DIS;

		case KEY_TOP:
			return RESOURCE_ID_TOP;

		// Any code not listed, for example 3, yields -1, so callers get no valid resource id for
		// it.
		default:
			return -1;
		}
	}

	/**
	 * changeRecordKeyImage
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeRecordKeyImage(int deviceStatus) {
		// RECORDING shows the stop key and VIEWING shows the record key. The two transition states
		// show the disabled form of the key they are moving towards or away from.
		switch (deviceStatus) {
		case State.RECORDING:
			changeKeyImage(KEY_RECORD_STOP);
			break;
		case State.STARTING_RECORD:
			changeKeyImage(KEY_RECORD_DIS);
			break;
		case State.STOPPING_RECORD:
			changeKeyImage(KEY_RECORD_STOP_DIS);
			break;
		case State.VIEWING:
			changeKeyImage(KEY_RECORD);
			break;
		// Any other status leaves the record key image as it was.
		default:
			break;
		}
	}

	/**
	 * change Channel Up key image
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeChUpKeyImage(int deviceStatus) {
		Logger.v("changeChUpKeyImage :" + deviceStatus);
		// The channel key is disabled while recording, while starting or stopping a recording,
		// while starting to view, and during device reconnection. Unlike the record key, every
		// other status actively restores the enabled image.
		switch (deviceStatus) {
		case State.RECORDING:
		case State.STARTING_RECORD:
		case State.STOPPING_RECORD:
		case State.STARTING_VIEW:
		case State.DEVICE_REQ_RECONNEC:
		case State.DEVICE_RECONNECTING:
			changeKeyImage(KEY_CH_UP_DIS);
			break;
		default:
			changeKeyImage(KEY_CH_UP);
			break;
		}
	}

	/**
	 * change Channel Down key image
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeChDownKeyImage(int deviceStatus) {
		Logger.v("changeChDownKeyImage :" + deviceStatus);
		// This list mirrors changeChUpKeyImage, and the two should stay in step so both channel
		// keys agree.
		switch (deviceStatus) {
		case State.RECORDING:
		case State.STARTING_RECORD:
		case State.STOPPING_RECORD:
		case State.STARTING_VIEW:
		case State.DEVICE_REQ_RECONNEC:
		case State.DEVICE_RECONNECTING:
			changeKeyImage(KEY_CH_DOWN_DIS);
			break;
		default:
			changeKeyImage(KEY_CH_DOWN);
			break;
		}
	}

	/**
	 * changeSegSwitchKeyImage
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeSegSwitchKeyImage(int deviceStatus) {
		// A stored segment-type setting of 2 or more disables the switch whatever the status. For
		// example, setting 2 with VIEWING still gives KEY_SWITCH_SEG_DIS.
		if (LTSharedPreferences.getInstance()
				.getSegmentTypeSetting(context_) >= 2) {
			changeKeyImage(KEY_SWITCH_SEG_DIS);
		} else {
			// Below that setting, the switch is disabled only around recording.
			switch (deviceStatus) {
			case State.RECORDING:
			case State.STARTING_RECORD:
			case State.STOPPING_RECORD:
				changeKeyImage(KEY_SWITCH_SEG_DIS);
				break;
			default:
				changeKeyImage(KEY_SWITCH_SEG);
				break;
			}
		}
	}

	/**
	 * changePlayKeyImage
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changePlayKeyImage(int deviceStatus) {
		// Toggles between the play and pause images. FINISHED_PLAY shows the play-from-top key,
		// PLAYING offers pause, and paused or trick-play states offer play.
		switch (deviceStatus) {
		case State.FINISHED_PLAY:
			changeKeyImage(KEY_TOP);
			break;
		case State.PLAYING:
			changeKeyImage(KEY_PAUSE);
			break;

		case State.PAUSING:
		case State.REW2:
		case State.REW10:
		case State.FF2:
		case State.FF10:
			changeKeyImage(KEY_PLAY);
			break;

		// Transition states show a disabled key until the operation settles.
		case State.STARTING_PLAY:
			changeKeyImage(KEY_PLAY_DIS);
			break;

		// SEEK has no image of its own, so it disables whichever key was shown before the seek.
		// Here State.getBeforeState() is PLAYING for the pause key and PAUSING for the play key.
		case State.SEEK:
			switch (State.getBeforeState()) {
			case State.PLAYING:
				changeKeyImage(KEY_PAUSE_DIS);
				break;
			case State.PAUSING:
				changeKeyImage(KEY_PLAY_DIS);
				break;
			// Any other state before the seek leaves the image unchanged.
			default:
				break;
			}
			break;

		case State.STARTING_PAUSE:
			changeKeyImage(KEY_PAUSE_DIS);
			break;
		case State.STARTING_STOP:
			changeKeyImage(KEY_PLAY_DIS);
			break;

		default:
			break;
		}
	}

	/**
	 * changeFfKeyImage
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeFfKeyImage(int deviceStatus) {
		// Fast-forward is disabled after playback ends, during a seek, while any rewind or
		// fast-forward is starting, and while stopping.
		switch (deviceStatus) {
		case State.FINISHED_PLAY:
		case State.SEEK:
		case State.STARTING_REW2:
		case State.STARTING_REW10:
		case State.STARTING_FF2:
		case State.STARTING_FF10:
		case State.STARTING_STOP:
			changeKeyImage(KEY_FF_DIS);
			break;

		default:
			changeKeyImage(KEY_FF);
			break;
		}
	}

	/**
	 * changeRewKeyImage
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeRewKeyImage(int deviceStatus) {
		// This is the same list as fast-forward except FINISHED_PLAY, so rewind stays available
		// once playback has ended.
		switch (deviceStatus) {
		case State.SEEK:
		case State.STARTING_REW2:
		case State.STARTING_REW10:
		case State.STARTING_FF2:
		case State.STARTING_FF10:
		case State.STARTING_STOP:
			changeKeyImage(KEY_REW_DIS);
			break;

		default:
			changeKeyImage(KEY_REW);
			break;
		}
	}

	/**
	 * changeSkip15KeyImage
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeSkip15KeyImage(int deviceStatus) {
		// The 15-second skip is also disabled while a skip, a back step or an active rewind or
		// fast-forward is under way, and after playback ends.
		switch (deviceStatus) {
		case State.FINISHED_PLAY:
		case State.SKIP15:
		case State.BACK5:
		case State.REW2:
		case State.REW10:
		case State.FF2:
		case State.FF10:
		case State.SEEK:
		case State.STARTING_REW2:
		case State.STARTING_REW10:
		case State.STARTING_FF2:
		case State.STARTING_FF10:
		case State.STARTING_STOP:
			changeKeyImage(KEY_SKIP15_DIS);
			break;

		default:
			changeKeyImage(KEY_SKIP15);
			break;
		}
	}

	/**
	 * changeBack5KeyImage
	 * 
	 * @param deviceStatus
	 * @return void
	 */
	public void changeBack5KeyImage(int deviceStatus) {
		// This matches the skip15 list except FINISHED_PLAY, so stepping back 5 seconds stays
		// enabled after playback ends.
		switch (deviceStatus) {
		case State.SKIP15:
		case State.BACK5:
		case State.REW2:
		case State.REW10:
		case State.FF2:
		case State.FF10:
		case State.SEEK:
		case State.STARTING_REW2:
		case State.STARTING_REW10:
		case State.STARTING_FF2:
		case State.STARTING_FF10:
		case State.STARTING_STOP:
			changeKeyImage(KEY_BACK5_DIS);
			break;

		default:
			changeKeyImage(KEY_BACK5);
			break;
		}
	}

}
