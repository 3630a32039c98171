/*
 * Event with a Void payload, so every handler receives null.
 */
package jp.quavirel.px02.stationtv.common.events;

/**
 * アクティビティーが終了する直前に呼び出されるイベントクラスです
 */
public final class ActivityFinishEvent extends EventBase<Void> {
	/**
	 * インスタンスを構築します
	 */
	public ActivityFinishEvent() {
		super();
	}
}
