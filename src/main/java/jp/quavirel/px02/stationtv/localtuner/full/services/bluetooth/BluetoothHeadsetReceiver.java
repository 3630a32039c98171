/*
 * Turns Bluetooth broadcasts into app events. An A2DP connection change publishes a connected
 * event carrying the intent and a state-change event carrying the state. The adapter turning off
 * publishes a disconnected state change. Any other action is only logged.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.quavirel.px02.stationtv.common.events.BluetoothConnectedEvent;
import jp.quavirel.px02.stationtv.common.events.BluetoothStateChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * Bluetooth ヘッドセット (A2DP) の状態変化を受信し、イベントとして発行します。
 * Android 8.0 未満ではメディアボタンの受信先として登録されます (キーは扱いません)。
 */
public class BluetoothHeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.d("BluetoothHeadsetReceiver: " + action);

        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state reads as -1 and publishes nothing; the connecting and disconnecting
            // states are ignored too.
            final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                // 接続完了の通知
                EventAggregator.getEvent(new BluetoothConnectedEvent[0]).publish(intent);
            }
            // A connection publishes both events, BluetoothConnectedEvent first.
            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                EventAggregator.getEvent(new BluetoothStateChangeEvent[0]).publish(state);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Bluetooth が OFF になればヘッドセットも切断されている
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                // The adapter broadcast names no device, so STATE_DISCONNECTED is sent in the same
                // form as an A2DP disconnect.
                EventAggregator.getEvent(new BluetoothStateChangeEvent[0])
                        .publish(BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }
}
