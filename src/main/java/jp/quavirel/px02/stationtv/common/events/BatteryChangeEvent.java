package jp.quavirel.px02.stationtv.common.events;

/**
 * バッテリーの状態変遷の通知を行うイベントです。状態の変化毎にイベント発行されます。
 */
public class BatteryChangeEvent extends EventBase<Void> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public BatteryChangeEvent() {
	}
}
