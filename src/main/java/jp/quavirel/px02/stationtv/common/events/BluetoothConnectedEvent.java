package jp.quavirel.px02.stationtv.common.events;

import android.content.Intent;

/**
 * Bluetoothの接続完了通知を行うイベントです。接続が成功し、接続完了が通知された際に発行されます。
 * このイベントの通知Bodyとして接続したBluetoothの情報が格納された{@link Intent}オブジェクトが与えられます。
 */
public class BluetoothConnectedEvent extends EventBase<Intent> {

	/**
	 * 自身を初期化します。
	 */
	public BluetoothConnectedEvent() {
	}
}
