/*
 * Checks PauseHandler's pause and resume contract on the Robolectric main looper. While running, a
 * message is handled as soon as the looper idles. While paused, a message is held if storeMessage
 * accepts it and dropped if not. After resume, held messages are handled in the order they were
 * sent.
 */
package jp.quavirel.px02.stationtv.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseHandlerTest {

    /** records what reaches processMessage; stores only messages whose what is below 10 */
    private static class RecordingHandler extends PauseHandler {
        final List<Integer> processed = new ArrayList<Integer>();
        @Override
        protected boolean storeMessage(Message message) {
            // Consulted for each message during a pause; here 1 and 2 are kept and 11 is refused.
            return message.what < 10;
        }
        @Override
        protected void processMessage(Message message) {
            processed.add(message.what);
        }
    }

    @Test
    public void messagesWaitWhilePausedAndReplayInOrderOnResume() {
        RecordingHandler handler = new RecordingHandler();
        // Before any pause, message 0 is processed once the looper idles.
        handler.sendMessage(handler.obtainMessage(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), handler.processed);

        handler.pause();
        handler.sendMessage(handler.obtainMessage(1));
        handler.sendMessage(handler.obtainMessage(2));
        handler.sendMessage(handler.obtainMessage(11));
        // While paused, idling delivers nothing new, so the list stays [0].
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), handler.processed);

        handler.resume();
        // Idles again before checking, so the check holds whether resume replays the messages
        // directly or through the queue.
        shadowOf(Looper.getMainLooper()).idle();
        // 11 was not stored, so it is gone
        assertEquals(Arrays.asList(0, 1, 2), handler.processed);
    }
}
