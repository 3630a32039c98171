package jp.quavirel.px02.stationtv.common.events;

/**
 * 設定アプリの設定を変更して設定アプリが終了となった場合に発行されるイベントクラスです。
 *
 */
public final class ActivitySettingFinishEvent extends EventBase<Void> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public ActivitySettingFinishEvent() {
	}
}
