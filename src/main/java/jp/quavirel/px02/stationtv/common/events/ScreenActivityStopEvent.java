package jp.quavirel.px02.stationtv.common.events;

/**
 * Activityの終了を促すイベントを発行するクラスです。
 */
public class ScreenActivityStopEvent extends EventBase<Void> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public ScreenActivityStopEvent() {
	}

}
