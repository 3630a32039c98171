package jp.co.quavirel.px02.AirTunerService.common;

/**
 * 緊急指令ステータス状態変遷通知
 *
 */
public class NotifyEmmState {
	/**
	 * 状態
	 *
	 */
	public enum StateT {
		CHANGED,		///< 指令を受け取った
		SCANNING,		///< 指令0を受け取った(受信状態から変化なし)
	};

	/**
	 * Null until setState is called, so getState can return null.
	 */
	private StateT state_;				// 指令を受診したかどうか
	/**
	 * Stays 0 until setRestCount is called; no range is checked.
	 */
	private int restCount_;			// 指令解除までの残り日数

	/**
	 * 受信状態設定
	 * @param state 受診状態
	 */
	public void setState(StateT state) {
		state_ = state;
	}

	/**
	 * 受診状態取得
	 */
	public StateT getState() {
		return state_;
	}

	/**
	 * 再受信確認までの残り時間(日)
	 * @param count
	 */
	public void setRestCount(int count) {
		restCount_ = count;
	}

	public int getRestCount() {
		return restCount_;
	}
}
