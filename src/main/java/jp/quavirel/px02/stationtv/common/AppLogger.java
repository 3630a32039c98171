/*
 * Static logging facade: every level method passes its arguments straight to LoggerRTM and returns
 * that call's int result. The event helpers filter before logging. Key events are logged only for
 * a fixed set of hardware, media and navigation keys, and touch events only for a few action
 * codes. Intents, messages and preferences are logged whenever they are non-null, each turned into
 * text by AndroidUtility and logged at info level. The private constructor keeps the class from
 * being instantiated.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

public final class AppLogger {
    /**
     * Built with an anonymous HashSet subclass and an instance initializer; the serialVersionUID
     * is declared because HashSet is Serializable. Only keyLogger reads it.
     */
    private static final Set<Integer> sKeyCodeSet = new HashSet<Integer>() {
        private static final long serialVersionUID = 1L;
        {
            this.add(KeyEvent.KEYCODE_HOME);
            this.add(KeyEvent.KEYCODE_BACK);
            this.add(KeyEvent.KEYCODE_MENU);
            this.add(KeyEvent.KEYCODE_POWER);
            this.add(KeyEvent.KEYCODE_VOLUME_UP);
            this.add(KeyEvent.KEYCODE_VOLUME_DOWN);
            this.add(KeyEvent.KEYCODE_CAMERA);
            this.add(KeyEvent.KEYCODE_SPACE);
            this.add(KeyEvent.KEYCODE_DPAD_UP);
            this.add(KeyEvent.KEYCODE_DPAD_DOWN);
            this.add(KeyEvent.KEYCODE_DPAD_LEFT);
            this.add(KeyEvent.KEYCODE_DPAD_RIGHT);
            this.add(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            this.add(KeyEvent.KEYCODE_MEDIA_STOP);
            this.add(KeyEvent.KEYCODE_MEDIA_NEXT);
            this.add(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            this.add(KeyEvent.KEYCODE_MEDIA_REWIND);
            this.add(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            this.add(KeyEvent.KEYCODE_MEDIA_PLAY);
            this.add(KeyEvent.KEYCODE_MEDIA_PAUSE);
            this.add(KeyEvent.KEYCODE_MEDIA_CLOSE);
            this.add(KeyEvent.KEYCODE_MEDIA_EJECT);
            this.add(KeyEvent.KEYCODE_MEDIA_RECORD);
        }
    };
    /**
     * Matched against the raw getAction value, which for pointer events also holds the pointer
     * index bits, so a second finger going down is not in the set. ACTION_MOVE is absent too, so
     * drag movement is never logged.
     */
    private static final Set<Integer> sMotioinEventActionSet = new HashSet<Integer>() {
        private static final long serialVersionUID = 1L;
        {
            this.add(MotionEvent.ACTION_CANCEL);
            this.add(MotionEvent.ACTION_DOWN);
            this.add(MotionEvent.ACTION_OUTSIDE);
            this.add(MotionEvent.ACTION_SCROLL);
            this.add(MotionEvent.ACTION_UP);
        }
    };

    public static final int v(final String format, final Object... args) {
        return LoggerRTM.v(format, args);
    }
    public static final int v(final Throwable tr) {
        return LoggerRTM.v(tr);
    }
    public static final int v(final Throwable tr, final String format, final Object... args) {
        return LoggerRTM.v(tr, format, args);
    }
    public static final int d(final String format, final Object... args) {
        return LoggerRTM.d(format, args);
    }
    public static final int d(final Throwable tr) {
        return LoggerRTM.d(tr);
    }
    public static final int d(final Throwable tr, final String format, final Object... args) {
        return LoggerRTM.d(tr, format, args);
    }
    public static final int i(final String format, final Object... args) {
        return LoggerRTM.i(format, args);
    }
    public static final int i(final Throwable tr) {
        return LoggerRTM.i(tr);
    }
    public static final int i(final Throwable tr, final String format, final Object... args) {
        return LoggerRTM.i(tr, format, args);
    }
    public static final int w(final String format, final Object... args) {
        return LoggerRTM.w(format, args);
    }
    public static final int w(final Throwable tr) {
        return LoggerRTM.w(tr);
    }
    public static final int w(final Throwable tr, final String format, final Object... args) {
        return LoggerRTM.w(tr, format, args);
    }
    public static final int e(final String format, final Object... args) {
        return LoggerRTM.e(format, args);
    }
    public static final int e(final Throwable tr) {
        return LoggerRTM.e(tr);
    }
    public static final int e(final Throwable tr, final String format, final Object... args) {
        return LoggerRTM.e(tr, format, args);
    }
    /**
     * Null events and keys outside sKeyCodeSet are skipped, so KEYCODE_A is not logged while
     * KEYCODE_SPACE is; the logged text is KeyEvent.toString().
     */
    public static final void keyLogger(final KeyEvent event) {
        if (null == event) {
            return;
        } else if (!sKeyCodeSet.contains(event.getKeyCode())) {
            return;
        }

        AppLogger.i(event.toString());
    }
    /**
     * Null events and actions outside sMotioinEventActionSet are skipped; e.g. ACTION_DOWN and
     * ACTION_UP are logged, while every move in between is not.
     */
    public static final void touchEvent(final MotionEvent event) {
        if (null == event) {
            return;
        } else if (!sMotioinEventActionSet.contains(event.getAction())) {
            return;
        }

        AppLogger.i(event.toString());
    }
    public static final void intent(final Intent intent) {
        if (null == intent) {
            return;
        }
        AppLogger.i(AndroidUtility.getIntentText(intent));
    }
    public static final void message(final Message msg) {
        if (null == msg) {
            return;
        }
        AppLogger.i(AndroidUtility.getMessageText(msg));
    }
    public static final void sharedPreferences(final SharedPreferences prefs) {
        if (null == prefs) {
            return;
        }
        AppLogger.i(AndroidUtility.getSharedPreferencesText(prefs));
    }

    private AppLogger() {
    }
}
