package jp.quavirel.px02.stationtv.common.events;

/**
 * ライブ視聴アクティビティーがリジェームした時に発行されるイベントクラスです
 */
public final class ScreenActivityResumeEvent extends EventBase<Void> {
	/**
	 * コンストラクタです
	 */
	public ScreenActivityResumeEvent() {
	}
}
