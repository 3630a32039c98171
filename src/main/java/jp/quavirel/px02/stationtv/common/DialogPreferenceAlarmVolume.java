/*
 * Shows a seek bar that sets the alarm stream volume live and plays an alarm sound on each change
 * so the level can be heard. Confirming the dialog keeps the bar's value; any other close restores
 * the volume read when the dialog opened. Any playing alarm is stopped when the dialog view is
 * built and again when the dialog closes.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;

public final class DialogPreferenceAlarmVolume extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final static int STREAM_TYPE = AudioManager.STREAM_ALARM;
	private final Context mContext;
	/**
	 * Static, so every instance shares the bar and starting volume of whichever dialog was opened
	 * last.
	 */
	private static SeekBar mSeekBar;
	private static int initVolume;

	public DialogPreferenceAlarmVolume(
			Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		mContext = context;
	}

	public DialogPreferenceAlarmVolume(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		mContext = context;
	}

	@Override
	protected final View onCreateDialogView() {

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);

		AudioManager audioManager = ServiceLocator.getAudioManager(mContext);
		final int maxVolume = audioManager.getStreamMaxVolume(STREAM_TYPE);

		initVolume = audioManager.getStreamVolume(STREAM_TYPE);
		Logger.v("getStreamVolume() streamType: "
				+ STREAM_TYPE + ", volume: " + initVolume);

		mSeekBar = new SeekBar(mContext);
		mSeekBar.setProgress(initVolume);
		mSeekBar.setMax(maxVolume);
		mSeekBar.setPadding(60, 30, 60, 30);

		// Attached after the progress and maximum are set, so those initial values neither change
		// the volume nor start the alarm.
		mSeekBar.setOnSeekBarChangeListener(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mSeekBar, params);

		releasePlayer();

		return layout;
	}

	@Override
	protected final void onDialogClosed(boolean positiveResult) {
		if (positiveResult && mSeekBar != null) {
			final int setVolume = mSeekBar.getProgress();
			final int flags = 0;
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			Logger.v("setStreamVolume() streamType: "
					+ STREAM_TYPE + ", volume: " + setVolume + ", flags: " + flags);
			audioManager.setStreamVolume(STREAM_TYPE, setVolume, flags);
		} else {
			// A negative close, such as cancel, writes back the volume captured in
			// onCreateDialogView.
			final int setVolume = initVolume;
			final int flags = 0;
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			Logger.v("setStreamVolume() streamType: "
					+ STREAM_TYPE + ", volume: " + setVolume + ", flags: " + flags);
			audioManager.setStreamVolume(STREAM_TYPE, setVolume, flags);
		}

		releasePlayer();

		super.onDialogClosed(positiveResult);
	}

	private void releasePlayer() {
		CustomUtility.StopAlarm();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for programmatic changes as well as user drags, because fromUser is not checked;
		// flags 0 asks for no system volume UI.
		final int setVolume = progress;
		final int flags = 0;
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		Logger.v("setStreamVolume() streamType: "
				+ STREAM_TYPE + ", volume: " + setVolume + ", flags: " + flags);
		audioManager.setStreamVolume(STREAM_TYPE, setVolume, flags);
		// Each change starts the alarm sound again at the new level.
		CustomUtility.PlayAlarm(mContext);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
