package jp.quavirel.px02.stationtv.common.events;

/**
 * サウンド設定処理を起動するイベントです。起動準備ができた際に発行されます。
 */
public class SoundSettingStartEvent extends EventBase<Void> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public SoundSettingStartEvent() {
	}
}
