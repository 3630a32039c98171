package jp.quavirel.px02.stationtv.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler whose messages wait while the owning activity is paused. While paused, a copy of each
 * message that storeMessage accepts is kept; resume() sends them again in order. Otherwise
 * processMessage handles the message at once. Bound to the main looper.
 */
public abstract class PauseHandler extends Handler {

	/** 一時停止中に保留したメッセージ */
	private final List<Message> mMessageBuffer = new ArrayList<Message>();

	/** 一時停止中か */
	private boolean mPaused = false;

	public PauseHandler() {
		super(Looper.getMainLooper());
	}

	/**
	 * 再開: 保留したメッセージを順に送り直す
	 */
	public final void resume() {
		mPaused = false;
		while (!mPaused && !mMessageBuffer.isEmpty()) {
			sendMessage(mMessageBuffer.remove(0));
		}
	}

	/**
	 * 一時停止: 以後のメッセージを保留する
	 */
	public final void pause() {
		mPaused = true;
	}

	/**
	 * 一時停止中に届いたメッセージを保留するか
	 *
	 * @param message
	 * @return true:保留する false:捨てる
	 */
	protected abstract boolean storeMessage(Message message);

	/**
	 * 一時停止していない時のメッセージ処理
	 *
	 * @param message
	 */
	protected abstract void processMessage(Message message);

	@Override
	public final void handleMessage(Message msg) {
		if (mPaused) {
			if (storeMessage(msg)) {
				Message copy = Message.obtain();
				copy.copyFrom(msg);
				mMessageBuffer.add(copy);
			}
		} else {
			processMessage(msg);
		}
	}
}
