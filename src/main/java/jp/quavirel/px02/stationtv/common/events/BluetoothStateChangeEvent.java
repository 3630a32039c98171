package jp.quavirel.px02.stationtv.common.events;

/**
 * Bluetoothの接続状態の変化を通知するイベントです。このイベントは、Bluetoothの接続状態に対して何らかの変化が合った場合に発行されます。
 * このイベント通知のBodyとしてBluetoothの接続状態が格納されます。
 */
public class BluetoothStateChangeEvent extends EventBase<Integer> {

	/**
	 * 自身のインスタンスを生成します。
	 */
	public BluetoothStateChangeEvent() {
	}
}
