package jp.quavirel.px02.stationtv.common.events;

/**
 * ライブ視聴アクティビティーがポーズされる直前に発行されるイベントクラスです
 */
public final class ScreenActivityPauseEvent extends EventBase<Void> {
	/**
	 * コンストラクタです
	 */
	public ScreenActivityPauseEvent() {
	}
}
