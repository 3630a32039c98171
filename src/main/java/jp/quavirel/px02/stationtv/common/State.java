/*
 * Holds the app's process-wide tuner and playback state. A lazily created single instance carries
 * the current and previous operation state, plus the segment, storage, BML and play-rate values,
 * while static fields carry the recording flags and the identity of the SD program being played.
 * canSetState answers whether a requested state may follow the current one and changes nothing.
 * setState records a state with no check. removeStartingState turns a pending STARTING_ code into
 * its settled counterpart.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;

public class State
{
	/**
	 * The single instance, created on first use by getInstance; the static flags below live
	 * outside it.
	 */
	private static State		manager_;
	private static boolean		sIsOneSegBmlRestart;
	/**
	 * Starts true, and toRecordingStopping restores it to true.
	 */
	private static boolean		sIsRecordingStartNotify	= true;
	private static boolean		sIsReservationRecording;
	private static boolean		sIsRecordingPending;
	/**
	 * -1 with storage 0 and segment 0 is the same triple clearPlayingSdProgram writes, so the
	 * initial and cleared states match.
	 */
	private static int			sPlayingSdProgramNo		= -1;
	private static int			sPlayingSdStorageType;
	private static int			sPlayingSdSegmentType;

	/**
	 * Creates the instance on the first call and returns that same one afterwards; every
	 * instance-field accessor goes through here.
	 */
	private static State getInstance()
	{
		if (manager_ == null)
		{
			manager_ = new State();
		}

		return manager_;
	}

	/**
	 * Operation-state codes held in state_ share one int space with the playback, app, device and
	 * STARTING_ codes below, so a switch over state_ can tell them apart only while all these
	 * values differ.
	 */
	public static final int RECORDING = 0;
	public static final int STARTING_RECORD = 1;
	public static final int STOPPING_RECORD = 2;
	public static final int VIEWING = 3;
	public static final int STARTING_VIEW = 4;
	public static final int STOPPING_VIEW = 5;
	public static final int SELECTING = 6;
	public static final int SEARCHING = 7;
	public static final int SEARCHING_RECEIVE = 8;
	public static final int STOPPING_SEARCH = 9;

	/**
	 * Storage, BML and segment codes are separate spaces from the state codes, which is why 0 and
	 * 1 are reused.
	 */
	public static final int STORAGE_SD = 0;
	public static final int STORAGE_PHONE = 1;

	public static final int BML_INIT = 0;
	public static final int BML_CONNECT = 1;
	public static final int BML_UPDATING = 2;
	public static final int BML_UPDATE_OK = 3;
	public static final int BML_UPDATING_CPRO = 4;
	/**
	 * Sticky value: once stored, setBmlState refuses every other value until clearBmlState resets
	 * it to BML_INIT.
	 */
	public static final int BML_NEED_UPDATE = 250;

	public static final int APP_MODE_CHECH_ERROR = 79;
	public static final int APP_STARTING = 80;
	public static final int APP_STARTING_SERVICE = 81;
	public static final int APP_FINISHING = 89;

	public static final int VIEW_REQ_RESTART = 90;

	public static final int PLAYING = 50;
	public static final int PAUSING = 51;
	public static final int STARTING_PLAY = 52;
	public static final int FINISHED_PLAY = 54;
	public static final int SKIP15 = 60;
	public static final int BACK5 = 61;
	public static final int REW2 = 62;
	public static final int REW10 = 63;
	public static final int FF2 = 64;
	public static final int FF10 = 65;
	public static final int SEEK = 66;

	public static final int DEVICE_REQ_RECONNEC = 70;
	public static final int DEVICE_RECONNECTING = 71;

	/**
	 * Pending forms of trick-play commands. The four REW and FF codes are their settled code plus
	 * 10000, but STARTING_PAUSE maps to PAUSING in removeStartingState, not to 66.
	 */
	public static final int STARTING_REW2 = 10062;
	public static final int STARTING_REW10 = 10063;
	public static final int STARTING_FF2 = 10064;
	public static final int STARTING_FF10 = 10065;
	public static final int STARTING_PAUSE = 10066;
	public static final int STARTING_STOP  = 10067;

	public static final int FULLSEG = 0;
	public static final int ONESEG = 1;

	/**
	 * Starts as ONESEG; isOneSeg compares against this field, not against the segment of a program
	 * being played.
	 */
	public int				segmentState_	= ONESEG;
	/**
	 * setSegmentTypeSetting writes this together with the stored preference; it reads 0, which
	 * equals FULLSEG, until something sets it.
	 */
	public int				segmentTypeSetting_;
	public int				storageType_	= STORAGE_SD;
	public int				bmlState_		= BML_INIT;

	/**
	 * Current operation state; only set writes it, so beforeState_ stays in step.
	 */
	private int				state_			= VIEWING;

	/**
	 * Last distinct state: set copies state_ here only when the new value differs.
	 */
	private int				beforeState_	= VIEWING;

	/**
	 * Kept as given for getPlayRate; nothing in this class interprets it.
	 */
	private int				playRate_		= 10;
	
	public static int getSegmentState()
	{
		return getInstance().getSegment();
	}

	public static void setSegmentState(int state)
	{
		getInstance().setSegment(state);
	}

	private int getSegment()
	{
		Logger.v("getSegment :" + segmentState_);
		return segmentState_;
	}

	private void setSegment(int state)
	{
		Logger.v("setSegment :" + state);
		segmentState_ = state;
	}

	public static int getBmlState()
	{
		Logger.v("getBmlState :" + getInstance().getBml());
		return getInstance().getBml();
	}

	/**
	 * Writes BML_INIT directly through setBml, so this is the way out of BML_NEED_UPDATE.
	 */
	public static void clearBmlState()
	{
	    Logger.v("clearBmlState :" + getInstance().getBml());
		getInstance().setBml(BML_INIT);
	}

	public static void setBmlState(int state)
	{
		Logger.v("setBmlState :" + state);
		// BML_NEED_UPDATE状態の場合はセットさせない
		if (getInstance().getBml() == BML_NEED_UPDATE) {
			Logger.w("setBmlState fail for BML_NEED_UPDATE.");
		} else 
		{    
		getInstance().setBml(state);
		}
	}

	private int getBml()
	{
		return bmlState_;
	}

	private void setBml(int state)
	{
		bmlState_ = state;
	}
	
	public static boolean isOneSegBmlRestart()
	{
		return sIsOneSegBmlRestart;
	}

	public static void setIsOneSegBmlRestart(boolean isOnseBmlRestart)
	{
		sIsOneSegBmlRestart = isOnseBmlRestart;
		Logger.v("setIsOneSegBmlRestart :" + isOnseBmlRestart);
	}

	public static int getStorageType()
	{
		Logger.v("getStorageType :" + getInstance().getStorage());
		return getInstance().getStorage();
	}

	public static void setStorageType(int state)
	{
		Logger.v("setStorageType :" + state);
		getInstance().setStorage(state);
	}

	private int getStorage()
	{
		return storageType_;
	}

	private void setStorage(int state)
	{
		storageType_ = state;
	}

	public static int getSegmentTypeSetting()
	{
		Logger.v("getSegmentTypeSetting :" + getInstance().getSegmentType());
		return getInstance().getSegmentType();
	}

	/**
	 * Persists the value through LTSharedPreferences first, then updates the in-memory copy that
	 * getSegmentTypeSetting reads.
	 */
	public static void setSegmentTypeSetting(Context context, int state)
	{
		Logger.v("setSegmentTypeSetting :" + state);
		LTSharedPreferences.getInstance().setSegmentTypeSetting(context, state);
		getInstance().setSegmentType(state);
	}

	private int getSegmentType()
	{
		return segmentTypeSetting_;
	}

	private void setSegmentType(int state)
	{
		segmentTypeSetting_ = state;
	}

	/**
	 * Changes nothing. Any state not listed, such as RECORDING or STARTING_VIEW, yields false, and
	 * SKIP15 and BACK5 share one rule.
	 */
	public static boolean canSetState(int state)
	{
		boolean ret = false;

		switch (state)
		{
			case VIEWING:
				ret = getInstance().canSetViewing();
				break;
			case SELECTING:
				ret = getInstance().canSetSelecting();
				break;
			case PLAYING:
				ret = getInstance().canSetPlaying();
				break;
			case PAUSING:
				ret = getInstance().canSetPausing();
				break;
			case SKIP15:
			case BACK5:
				ret = getInstance().canSetSkip();
				break;
			case REW2:
				ret = getInstance().canSetRew2();
				break;
			case REW10:
				ret = getInstance().canSetRew10();
				break;
			case FF2:
				ret = getInstance().canSetFf2();
				break;
			case FF10:
				ret = getInstance().canSetFf10();
				break;
			case SEEK:
				ret = getInstance().canSetSeek();
				break;
			case SEARCHING_RECEIVE:
				ret = getInstance().canSetSearchingReceive();
				break;
			default:
				break;
		}

		return ret;
	}

	public static int getState()
	{
		Logger.v("getState :" + getInstance().get());
		return getInstance().get();
	}

	/**
	 * Records the state with no transition check; rules are applied only in canSetState.
	 */
	public static void setState(int state)
	{
		Logger.v("setState :" + state);
		getInstance().set(state);
	}

	/**
	 * Returns the state held before the most recent change of value, or VIEWING if there has been
	 * none.
	 */
	public static int getBeforeState()
	{
		return getInstance().getBefore();
	}

	/**
	 * Example: STARTING_FF2 (10064) becomes FF2 (64), and the old value moves to beforeState_.
	 * STARTING_STOP and any settled state stay untouched, because -1 marks no match.
	 */
	public static void removeStartingState()
	{
		int state = getInstance().get();
		int setState = -1;

		switch (state)
		{
			case STARTING_RECORD:
				setState = RECORDING;
				break;
			case STARTING_VIEW:
				setState = VIEWING;
				break;
			case STARTING_PLAY:
				setState = PLAYING;
				break;
			case STARTING_PAUSE:
				setState = PAUSING;
				break;
			case STARTING_REW2:
				setState = REW2;
				break;
			case STARTING_REW10:
				setState = REW10;
				break;
			case STARTING_FF2:
				setState = FF2;
				break;
			case STARTING_FF10:
				setState = FF10;
				break;
			default:
				break;
		}

		if (setState != -1)
		{
			getInstance().set(setState);
		}

	}

	/**
	 * @return 録画開始時の通知を行う場合は true、行わない場合は false
	 */
	public static final boolean isRecordingStartNotify()
	{
		return sIsRecordingStartNotify;
	}

	/**
	 * @param isRecordingStartNotify 録画開始時の通知を行う場合は true、行わない場合は false
	 */
	public static final void setIsRecordingStartNotify(boolean isRecordingStartNotify)
	{
		State.sIsRecordingStartNotify = isRecordingStartNotify;
	}

	public static final boolean isReservationRecording()
	{
		return sIsReservationRecording;
	}

	public static final void setIsReservationRecording(boolean isReservationRecording)
	{
		State.sIsReservationRecording = isReservationRecording;
	}

	public static final boolean isRecordingPending()
	{
		return sIsRecordingPending;
	}

	public static final void setIsRecordingPending(boolean isRecordingPending)
	{
		State.sIsRecordingPending = isRecordingPending;
	}

	public static final void toRecordingStopping()
	{
		// While a view start is in progress (STARTING_VIEW), the state is kept so that start is
		// not overwritten; any other state becomes VIEWING.
		boolean isRecording = (getState() == STARTING_VIEW) ? true : false;
		if (isRecording) {
			Logger.i("cancel setState(State.VIEWING)");
		} else {
			setState(VIEWING);
		}
		// In either case the three recording flags return to their defaults: notify on, not a
		// reservation, not pending.
		setIsRecordingStartNotify(true);
		setIsReservationRecording(false);
		setIsRecordingPending(false);
	}

	private int get()
	{
		return state_;
	}

	private int getBefore()
	{
		return beforeState_;
	}

	private void set(int state)
	{
		// Example: VIEWING, then set(PLAYING), then set(PLAYING) again leaves beforeState_ at
		// VIEWING, since repeating a value does not shift the history.
		if (state_ != state)
		{
			beforeState_ = state_;
		}

		state_ = state;
	}

	/**
	 * Viewing is refused only while a search or any recording phase is current; every other state,
	 * including unknown ones, allows it.
	 */
	private boolean canSetViewing()
	{
		boolean ret = true;
		int state = get();

		switch (state)
		{
			case SEARCHING:
			case STARTING_RECORD:
			case STOPPING_RECORD:
			case RECORDING:
				ret = false;
				break;
			default:
				break;
		}

		return ret;
	}

	/**
	 * Selection may start or repeat only from VIEWING or SELECTING.
	 */
	private boolean canSetSelecting()
	{
		boolean ret = false;
		int state = get();

		switch (state)
		{
			case VIEWING:
			case SELECTING:
				ret = true;
				break;
			default:
				break;
		}

		return ret;
	}

	/**
	 * Search results are accepted only while SEARCHING.
	 */
	private boolean canSetSearchingReceive()
	{
		boolean ret = false;
		int state = get();

		switch (state)
		{
			case SEARCHING:
				ret = true;
				break;

			default:
				break;
		}

		return ret;
	}

	/**
	 * Unlike the canSet rules, this reads the logging getState and allows every state not listed,
	 * including SEARCHING itself.
	 */
	public static final boolean canChannelSearch()
	{
		switch (getState())
		{
			case State.RECORDING:
			case State.STARTING_RECORD:
			case State.STOPPING_RECORD:
			case State.STARTING_VIEW:
			case State.SELECTING:
			case State.DEVICE_REQ_RECONNEC:
			case State.DEVICE_RECONNECTING:
				return false;
		}
		return true;
	}

	/**
	 * Playing may follow REW2, REW10, FF2, FF10 or PAUSING; PLAYING itself and STARTING_PLAY give
	 * false.
	 */
	private boolean canSetPlaying()
	{
		boolean ret = false;
		int state = get();

		switch (state)
		{
			case REW2:
			case REW10:
			case FF2:
			case FF10:
			case PAUSING:
				ret = true;
			default:
				break;
		}

		return ret;
	}

	private boolean canSetPausing()
	{
		boolean ret = false;
		int state = get();

		switch (state)
		{
			case PLAYING:
				ret = true;
				break;
			default:
				break;
		}

		return ret;
	}

	/**
	 * FF2 may follow REW2, REW10, FF10, PLAYING or PAUSING, but not FF2 itself; STARTING_PLAY and
	 * all other states give false.
	 */
	private boolean canSetFf2()
	{
		boolean ret = true;
		int state = get();

		switch (state)
		{
			case REW2:
			case REW10:
			case FF10:
			case PLAYING:
			case PAUSING:
				ret = true;
				break;
			case STARTING_PLAY:
				ret = false;
				break;
			default:
				ret = false;
				break;
		}

		return ret;
	}

	/**
	 * FF10 is reachable only from FF2, so fast-forward steps up one speed at a time; canSetRew10
	 * applies the same rule from REW2.
	 */
	private boolean canSetFf10()
	{
		boolean ret = true;
		int state = get();

		switch (state)
		{
			case FF2:
				ret = true;
				break;
			default:
				ret = false;
				break;
		}

		return ret;
	}

	/**
	 * Mirror of canSetFf2: REW2 may follow REW10, FF10, FF2, PLAYING or PAUSING, but not REW2
	 * itself.
	 */
	private boolean canSetRew2()
	{
		boolean ret = true;
		int state = get();

		switch (state)
		{
			case REW10:
			case FF10:
			case FF2:
			case PLAYING:
			case PAUSING:
				ret = true;
				break;
			default:
				ret = false;
				break;
		}

		return ret;
	}

	private boolean canSetRew10()
	{
		boolean ret = true;
		int state = get();

		switch (state)
		{
			case REW2:
				ret = true;
				break;
			default:
				ret = false;
				break;
		}

		return ret;
	}

	/**
	 * A skip needs PLAYING or PAUSING.
	 */
	private boolean canSetSkip()
	{
		boolean ret = false;
		int state = get();

		switch (state)
		{
			case PLAYING:
			case PAUSING:
				ret = true;

			default:
				break;
		}

		return ret;
	}

	/**
	 * A seek may start from playing, paused or finished playback. While already in SEEK,
	 * CustomUtility decides whether the seek bar may move again.
	 */
	private boolean canSetSeek()
	{
		boolean ret = false;
		int state = get();
		switch (state)
		{
			case PLAYING:
			case PAUSING:
			case FINISHED_PLAY:
				ret = true;
				break;
			case SEEK:
				ret = CustomUtility.isSeekBarMoveableInSeekStatusOnPlayActivity();
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * True for SKIP15, BACK5 and SEEK; speed changes such as FF2 are not counted.
	 */
	public static boolean isSeeking()
	{
		boolean ret = false;
		int state = getInstance().get();
		switch (state)
		{
			case SKIP15:
			case BACK5:
			case SEEK:
				ret = true;
			default:
				break;
		}

		return ret;
	}

	/**
	 * Covers all three recording phases, including starting and stopping.
	 */
	public static boolean isRecording()
	{
		boolean ret = false;
		switch (getInstance().get())
		{
			case State.RECORDING:
			case State.STARTING_RECORD:
			case State.STOPPING_RECORD:
				ret = true;
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	private int getRate()
	{
		return playRate_;
	}

	private void setRate(int rate)
	{
		playRate_ = rate;
	}

	public static void setPlayRate(int rate)
	{
		getInstance().setRate(rate);
	}

	public static int getPlayRate()
	{
		return getInstance().getRate();
	}

	/**
	 * Reads the current segment, not the stored setting or the playing program.
	 */
	public static boolean isOneSeg()
	{
		boolean ret = false;
		int state = getInstance().getSegment();
		if (state == ONESEG)
		{
			ret = true;
		}

		Logger.v("isOneSeg :" + ret);
		return ret;
	}

	public static boolean isPlayingOneSeg()
	{
		boolean ret = false;
		if( sPlayingSdSegmentType == 0 )
		{
			ret = true;
		}
		Logger.v("isPlayingOneSeg :" + ret);
		return ret;
	}

	/**
	 * Covers every playback state, including STARTING_PLAY, FINISHED_PLAY and STARTING_STOP, but
	 * not STARTING_PAUSE or the STARTING_ speed codes.
	 */
	public static boolean isPlay()
	{
		boolean ret = false;
		int state = getInstance().get();
		switch (state)
		{
			case PLAYING:
			case PAUSING:
			case REW2:
			case REW10:
			case FF2:
			case FF10:
			case BACK5:
			case SKIP15:
			case SEEK:
			case FINISHED_PLAY:
			case STARTING_PLAY:
			case STARTING_STOP:
				ret = true;
				break;
		}
		Logger.v("isPlay :" + ret + "; state :" + getInstance().get());
		return ret;
	}

	/**
	 * Counts skips, seeks, speed changes and their STARTING_ forms, plus STARTING_PAUSE, but not
	 * plain PLAYING or PAUSING.
	 */
	public static boolean isTrickPlay()
	{
		boolean ret = false;
		int state = getInstance().get();
		switch (state)
		{
			case REW2:
			case REW10:
			case FF2:
			case FF10:
			case BACK5:
			case SKIP15:
			case SEEK:
			case STARTING_REW2:
			case STARTING_REW10:
			case STARTING_FF2:
			case STARTING_FF10:
			case STARTING_PAUSE:
				ret = true;
				break;
		}
		Logger.d("isTrickPlay state = " + state + ", ret = " + ret);
		return ret;
	}

	public static boolean isRew()
	{
		boolean ret = false;
		switch (getInstance().get()) {
		case REW2:
		case REW10:
		case STARTING_REW2:
		case STARTING_REW10:
			ret = true;
			break;
		}
		return ret;
	}

	public static boolean isFf()
	{
		boolean ret = false;
		switch (getInstance().get()) {
		case FF2:
		case FF10:
		case STARTING_FF2:
		case STARTING_FF10:
			ret = true;
			break;
		}
		return ret;
	}

	/**
	 * True only while a REW or FF speed change is pending; STARTING_PAUSE is excluded.
	 */
	public static boolean isStartingSkip() {
		boolean ret = false;
		switch (getInstance().get()) {
			case STARTING_REW2:
			case STARTING_REW10:
			case STARTING_FF2:
			case STARTING_FF10:
				ret = true;
				break;
		}
		return ret;
	}

	/**
	 * 再生中のSDカード番組かどうかを判定する
	 * @param programNo 番組番号
	 * @param storageType 保存先種別
	 * @param segmentType セグメント種別
	 * @return 再生中のSDカード番組ならtrue、そうでなければfalse
	 */
	public static final boolean isPlayingSdProgram(int programNo, int storageType, int segmentType)
	{
		// All three values must match; after clearPlayingSdProgram only the triple (-1, 0, 0)
		// matches.
		return sPlayingSdProgramNo == programNo &&
				sPlayingSdStorageType == storageType &&
				sPlayingSdSegmentType == segmentType;
	}

	/**
	 * 再生中のSDカード番組を指定する
	 * @param programNo 番組番号
	 * @param storageType 保存先種別
	 * @param segmentType セグメント種別
	 */
	public static final void setPlayingSdProgram(int programNo, int storageType, int segmentType)
	{
		sPlayingSdProgramNo = programNo;
		sPlayingSdStorageType = storageType;
		sPlayingSdSegmentType = segmentType;
	}

	/**
	 * 再生中のSDカード番組を解除する
	 */
	public static final void clearPlayingSdProgram()
	{
		// Restores the three fields to their initial values.
		sPlayingSdProgramNo = -1;
		sPlayingSdStorageType = 0;
		sPlayingSdSegmentType = 0;
	}
}
