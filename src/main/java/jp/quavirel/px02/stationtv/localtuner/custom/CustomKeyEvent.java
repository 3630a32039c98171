/*
 * Translates volume key events into action codes: an action on key down, CONSUMED_EVENT for other
 * actions of the same keys, and NO_ACTION for any other key. The screen and play variants map keys
 * the same way. A shared static short-press flag is reset to true by clearShortPress.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.view.KeyEvent;

public final class CustomKeyEvent
{
    /**
     * CONSUMED_EVENT lets the caller swallow a key without acting on it; NO_ACTION means the key
     * is not handled here.
     */
    public final static int CONSUMED_EVENT = 1;
    public final static int NO_ACTION = 0;
    public final static int ACTION_VOLUME_UP_BY_SYSTEM_UI = 10;
    public final static int ACTION_VOLUME_DOWN_BY_SYSTEM_UI = 11;
    public final static int ACTION_VOLUME_UP_BY_ORIGINAL_UI = 15;
    public final static int ACTION_VOLUME_DOWN_BY_ORIGINAL_UI = 16;
    public final static int ACTION_SCREEN_CHANNEL_UP = 100;
    public final static int ACTION_SCREEN_CHANNEL_DOWN = 101;
    public final static int ACTION_PLAYER_FASTFORWARD = 200;
    public final static int ACTION_PLAYER_REWIND = 201;

    /**
     * Static and shared by all callers; nothing in this class sets it to false.
     */
    public static boolean isShortPress_ = true;

    public static void clearShortPress()
    {
        isShortPress_ = true;
    }

    public static int screenKeyEventToAction(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only ACTION_DOWN, including auto-repeat downs, yields an action; any other
                // action of the same key is consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return ACTION_VOLUME_UP_BY_SYSTEM_UI;
                }
                return CONSUMED_EVENT;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return ACTION_VOLUME_DOWN_BY_SYSTEM_UI;
                }
                return CONSUMED_EVENT;
        }
        return NO_ACTION;
    }

    public static int playKeyEventToAction(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return ACTION_VOLUME_UP_BY_SYSTEM_UI;
                }
                return CONSUMED_EVENT;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return ACTION_VOLUME_DOWN_BY_SYSTEM_UI;
                }
                return CONSUMED_EVENT;
        }
        return NO_ACTION;
    }
}
