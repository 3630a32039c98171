package jp.quavirel.px02.stationtv.common.events;

/**
 * オフタイマーイベントクラスです
 */
public final class ActivityOffTimerEvent extends EventBase<Void> {

	/**
	 * コンストラクタです
	 */
	public ActivityOffTimerEvent() {
	}

}
