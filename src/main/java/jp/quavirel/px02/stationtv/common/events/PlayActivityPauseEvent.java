package jp.quavirel.px02.stationtv.common.events;

/**
 * 録画再生アクティビティーがポーズされる直前に発行されるイベントクラスです
 */
public final class PlayActivityPauseEvent extends EventBase<Void> {
	/**
	 * コンストラクタです
	 */
	public PlayActivityPauseEvent() {
	}
}
