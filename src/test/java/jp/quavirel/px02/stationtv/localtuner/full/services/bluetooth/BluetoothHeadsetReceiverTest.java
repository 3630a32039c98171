/*
 * Feeds BluetoothHeadsetReceiver A2DP connection and adapter state broadcasts and records what it
 * publishes on two events: BluetoothConnectedEvent gets the intent of a connect,
 * BluetoothStateChangeEvent an integer state. The asserts pin which broadcasts lead to which event
 * and which lead to none.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quavirel.px02.stationtv.common.events.BluetoothConnectedEvent;
import jp.quavirel.px02.stationtv.common.events.BluetoothStateChangeEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;

/** The headset receiver as AudioOutputManager registers it (O and later) publishes what the screens subscribe to. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHeadsetReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper runs the receiver before the next send, so events are recorded in
     * send order.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetConnectAndDisconnectArePublished() {
        List<Intent> connected = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        // Handlers are held in locals for the whole test; each method reference appends the
        // published value.
        EventBase.IEventHandler<Intent> connectedHandler = connected::add;
        EventBase.IEventHandler<Integer> stateHandler = states::add;
        EventAggregator.getEvent(new BluetoothConnectedEvent[0]).subscribe(connectedHandler);
        EventAggregator.getEvent(new BluetoothStateChangeEvent[0]).subscribe(stateHandler);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered with the BLUETOOTH permission and a null scheduler, so onReceive runs on the
        // main thread that send idles.
        app.registerReceiver(new BluetoothHeadsetReceiver(), filter, Manifest.permission.BLUETOOTH, null);

        Intent up = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        send(up);
        // A connecting state publishes nothing on either event.
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        // The adapter turning off is published as a disconnected state.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));

        // Only the connect reaches BluetoothConnectedEvent, and it carries the broadcast intent
        // with its action and state.
        assertEquals(1, connected.size());
        assertEquals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, connected.get(0).getAction());
        assertEquals(BluetoothProfile.STATE_CONNECTED, connected.get(0).getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
        // Connected, then disconnected twice: once for the A2DP disconnect and once for the
        // adapter going off.
        assertEquals(List.of(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED,
                BluetoothProfile.STATE_DISCONNECTED), states);
    }
}
