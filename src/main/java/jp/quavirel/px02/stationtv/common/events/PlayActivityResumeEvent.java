package jp.quavirel.px02.stationtv.common.events;

/**
 * 録画再生アクティビティーがリジェームした時に発行されるイベントクラスです
 */
public final class PlayActivityResumeEvent extends EventBase<Void> {
	/**
	 * コンストラクタです
	 */
	public PlayActivityResumeEvent() {
	}
}
