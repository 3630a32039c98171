/*
 * Shows the playback position and total length as text and on a seek bar, and turns user drags
 * into pause, seek or resume requests. The bar works in whole seconds while every public position
 * is in milliseconds, so values are divided or multiplied by 1000 at the boundary. create must be
 * called first to bind the seek bar and install the listener. A drag moves the shared State into
 * SEEK, and while State is SEEK setSeekBarProgress ignores position updates, so the thumb stays
 * where the user put it.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 *再生中のステータスを表示/操作するView
 */
public class ScreenControllerSeekBarView extends FrameLayout {
	/** 表示形式 */
	private static final String TIME_FORMAT_H_M_S = "%d:%02d:%02d";
	/** 表示形式 */
    private static final String TIME_FORMAT_M_S = "%02d:%02d";

	/** シークバー */
    protected ScreenControllerSeekBar seekBar_ = null;
    /** 最大再生位置 */
    private int maxMsecPosition_;
    /** 現在の再生位置 */
    private int currentMsecPosition;
    /** トラッキング中かどうか */
    private boolean mIsTracking = false;
    /** コンテキスト */
    private Context context_;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public ScreenControllerSeekBarView(Context context) {
        super(context);
        this.context_ = context;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性設定
     */
    public ScreenControllerSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context_ = context;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性設定
     * @param defStyle スタイル設定
     */
    public ScreenControllerSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context_ = context;
    }

    /**
     * 初期化
     * @param ctrlView コントローラ画面
     */
    public void create(final ScreenControllerKeyView ctrlView) {
        // Looks the bar up among this view's children, so the layout must already be inflated;
        // without it no listener is set and later setters only log.
        seekBar_ = (ScreenControllerSeekBar)findViewById(R.id.seekbar);
        if(seekBar_ == null) {
            Logger.w("seekBar_ is null.");
            return;
        }

        seekBar_.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        PxTextView current = (PxTextView)findViewById(R.id.realtime_text);
                        // progress is in seconds. Example: 125 becomes 02:05 when the total length
                        // is under an hour.
                        current.setText(getFormatCount(progress * 1000));
                        // ユーザーの操作によるプログレス変更の場合はタイマー延長
                        if (fromUser) {
                            ctrlView.setHideTimer();
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    	mIsTracking = true;
                    	// Playback is paused for the drag unless it has already finished or is
                    	// paused. State then switches to SEEK, which blocks setSeekBarProgress
                    	// until the drag ends.
                    	int prevState = State.getBeforeState();
                    	int currentState = State.getState();
                    	Logger.d("call: progress=" + seekBar.getProgress() + ", state now="+
                    			currentState + ", past="+prevState);
                		if ((currentState != State.FINISHED_PLAY)
                				&& (currentState != State.PAUSING)) {
                        	TunerServiceMessage.sendPause((Activity) context_);
                		}
                        State.setState(State.SEEK);
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    	mIsTracking = false;
                    	int prevState = State.getBeforeState();
                    	int currentState = State.getState();
                    	Logger.d("call: progress=" + seekBar.getProgress() + ", state now="+
                    			currentState + ", past="+prevState);

    					// Chooses what the release does. A stop in progress or finished playback
    					// ends in FINISH, a drag that began after playback had finished resumes
    					// play at the new point, and anything else seeks. The STARTING_STOP check
    					// comes first, so it wins over the previous state.
    					NextProcess next = NextProcess.SEEK;
                    	if (currentState == State.STARTING_STOP) {
                    		next = NextProcess.FINISH;
                    	} else if (prevState == State.FINISHED_PLAY) {
                    		next = NextProcess.PLAY;
                    	} else if (currentState == State.FINISHED_PLAY) {
                    		next =NextProcess.FINISH;
                    	}

                    	switch(next) {
                    	case PLAY:
                    		ctrlView.IsSeekingWithSeekBar(false);
                    		// Converts the released second back to milliseconds before handing it
                    		// on.
                    		ctrlView.playRoot_.doPlayProcessWithSeek(seekBar.getProgress() * 1000);
                    		break;
                    	case SEEK:
                    		((LTPlayActivity)ctrlView.playRoot_).resetBMLPosition();
                    		seek(seekBar.getProgress() * 1000);
                    		break;
                    	case FINISH:
                    		Logger.d("already finished playing, so do nothing");
                    		// Puts the thumb back at the end of the content and returns before the
                    		// bar is locked or the hide timer restarted.
                    		setSeekBarProgress(maxMsecPosition_);
                			return;
                    	}
                        // After a seek or resume the bar stays locked until
                        // setIsManipulatable(true) is called, so another drag cannot start.
                        seekBar_.setIsManipulatable(false);
                        ctrlView.setHideTimer();
                    }
		});

        // Placeholder range until setSeekBarMax supplies the real length.
        seekBar_.setMax(100);
        seekBar_.setProgress(0);

	}

    /**
     * ユーザの操作中かどうか
     * @return true:操作中 false:非操作中
     */
    public boolean IsTracking() {
    	return mIsTracking;
    }

	/**
	 * 引数で受け取った動画時間を SeekBar の最大値とする.
	 * @param max_m_sec シーク位置最大値(msec)
	 */
	public void setSeekBarMax(int max_m_sec) {
		// Stored even when the views are missing, because getFormatCount and the remaining-time
		// helpers read it.
		maxMsecPosition_ = max_m_sec;

		PxTextView textview = (PxTextView)findViewById(R.id.alltime_text);
		if(textview == null) {
			Logger.w("text is null.");
			return;
		}

		textview.setText(getFormatCount(max_m_sec));

		if(seekBar_ == null) {
			Logger.w("seekBar_ is null.");
			return;
		}

		// Example: 5,400,000 ms gives a bar maximum of 5400 seconds and the label 1:30:00.
		seekBar_.setMax(max_m_sec / 1000);

	}

	/**
	 * 引数で受け取った現在の再生位置について、SeekBar の選択位置と連動させる
	 * @param progress シーク位置(msec)
	 */
	public void setSeekBarProgress(int progress) {
		// Ignored during a drag so the thumb stays under the user's finger; currentMsecPosition is
		// not updated then either.
		if (State.getState() == State.SEEK) {
			return;
		}

		currentMsecPosition = progress;
        PxTextView text = (PxTextView)findViewById(R.id.realtime_text);
        if(text == null) {
        	Logger.w("text is null.");
        	return;
        }

        text.setText(getFormatCount(progress));

        if(seekBar_ == null) {
        	Logger.w("seekBar_ is null.");
        	return;
        }

        // Integer division drops the sub-second part, so 59,999 ms shows as 59.
        seekBar_.setProgress(progress / 1000);
    }

	/**
	 * 再生状態に合わせて SeekBar 部分に表示する状態アイコンを変更させる
	 */
    public void setStateIcon() {
    	int currentState = State.getState();
    	int resourceId = 0;
    	boolean isInvisible = false;
    	// States without an icon mapping hide the whole view, while finished and stopping states
    	// keep the view and hide only the icon.
    	switch(currentState) {
    	case State.PLAYING:
    		resourceId = R.drawable.ic_player_play;
    		break;
    	case State.PAUSING:
    	case State.STARTING_PAUSE:
    		resourceId = R.drawable.ic_player_pause;
    		break;
    	case State.FF2:
    	case State.STARTING_FF2:
    		resourceId = R.drawable.ic_player_ffx2;
    		break;
    	case State.FF10:
    	case State.STARTING_FF10:
    		resourceId = R.drawable.ic_player_ffx10;
    		break;
    	case State.REW2:
    	case State.STARTING_REW2:
    		resourceId = R.drawable.ic_player_rwx2;
    		break;
    	case State.REW10:
    	case State.STARTING_REW10:
    		resourceId = R.drawable.ic_player_rwx10;
    		break;
    	case State.FINISHED_PLAY:
    	case State.STARTING_STOP:
    		isInvisible = true;
    		break;
    	default:
    		this.setVisibility(View.INVISIBLE);
    		return;
    	}

    	ImageView image = (ImageView)findViewById(R.id.play_icon_image);
    	if(image == null) {
    		Logger.w("icon is null.");
    		return;
    	}

    	if(isInvisible == true) {
			image.setVisibility(View.INVISIBLE);
    	} else {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(resourceId);
    	}
    }

    /**
     * シーク指示
     * @param position シーク位置(msec)
     */
    private void seek(int position) {
    	TunerServiceMessage.sendSeek((Activity)context_, 0, position);
    }


	/**
	 * 動画再生時間・経過時間の表示形式を整形する
	 * @param msec 表示する時間
	 * @return 整形された文字列
	 */
	protected String getFormatCount(int msec) {
		long posS = msec/1000;
		long hour = posS/3600;
		long minute = (posS / 60) % 60L;
		long second = posS % 60;
		// The hour field is chosen by the total length, so both labels use the same format.
		// Example: a total of 3,725,000 ms shows as 1:02:05; with a total under an hour, 125,000
		// ms shows as 02:05.
		if (maxMsecPosition_/1000/3600 == 0) {
			return String.format(TIME_FORMAT_M_S, minute, second);
		}
		return String.format(TIME_FORMAT_H_M_S, hour, minute, second);
	}

	/**
	 * SeekBarの値をContent上の最大値にする
	 */
	public void letSeekBarEnd() {
		setSeekBarProgress(maxMsecPosition_);
	}

	public boolean isSkipable(int seconds) {
		// Returns true only when the milliseconds left after the last position recorded by
		// setSeekBarProgress are strictly greater than the argument.
		return (maxMsecPosition_ - currentMsecPosition) > seconds;
	}

	public long getRemainingTime(int position_s) {
		// Takes a position in seconds and returns the milliseconds left. Example: a total of
		// 600,000 and 590 give 10,000.
		return maxMsecPosition_ - position_s * 1000;
	}

	public int remainingTimeToPos(int current) {
		// Takes a position in milliseconds and returns the whole seconds left, truncated. Example:
		// 600,000 and 590,500 give 9.
		long remain = maxMsecPosition_ - current;

		return (int)(remain / 1000);
	}

	/**
	 * 操作可否状態設定(特定操作後の処理中防止用)
	 * @param isEnabled 有効ならtrue, 無効ならfalse
	 */
	public void setIsManipulatable(boolean isEnabled) {
		// Delegates to the bar, whose isEnabled also requires State to allow SEEK.
		if(seekBar_ == null) {
			Logger.w("seekBar_ is null.");
			return;
		}
        seekBar_.setIsManipulatable(isEnabled);
	}

	/**
	 * シークバー　Thumb を放したときの処理種別
	 */
	enum NextProcess {
		/** 再開 */
		PLAY,
		/** シーク */
		SEEK,
		/**なにもせず、Content終端に戻す */
		FINISH,
	}
}
