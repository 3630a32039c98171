package jp.quavirel.px02.stationtv.common.events;

/**
 * 録画再生Activityの終了を促すイベントを発行するクラスです。
 */
public class PlayActivityStopEvent extends EventBase<Void> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public PlayActivityStopEvent() {
	}

}
