/*
 * Translates Android hardware key events into broadcast-data key codes and forwards them to the
 * tuner service. Ten lookup tables are filled once in the static initializer and only read
 * afterwards: one per segment mode (1seg or full seg) and per modifier combination (none, Alt,
 * Alt+Shift, Ctrl, Ctrl+Shift). dispatchKeyEvent screens out unusable events and picks a table
 * from State.getSegmentState() and the event's modifier flags. It then looks up the Android key
 * code in that table. A null result leaves the event unconsumed, KEY_CODE_NONE_0 consumes it
 * without sending anything, and any other code is sent with its down or up state through
 * TunerServiceMessage.sendSetKey.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;

import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;

/**
 * key入力utility.
 */
public class LTBmlUtility {

    /**
     * Tables used when no modifier is held. In every table, a key stored with null behaves exactly
     * like a key that is not stored at all, because SparseArray.get returns null for both. Either
     * way dispatchKeyEvent reports the event as unconsumed, so the null entries only document
     * which keys are covered.
     */
    private static final SparseArray<BmlType.KeyCode> sOneSegBmlKeyCodeArray = new SparseArray<BmlType.KeyCode>();
    /**
     * Full seg counterpart of the plain table; dispatchKeyEvent reads it when the segment state is
     * 0.
     */
    private static final SparseArray<BmlType.KeyCode> sFullSegBmlKeyCodeArray = new SparseArray<BmlType.KeyCode>();

    /**
     * Alt tables, used when Alt is held without Ctrl. Only the four arrow keys carry a value in
     * them.
     */
    private static final SparseArray<BmlType.KeyCode> sOneSegBmlAltKeyCodeArray = new SparseArray<BmlType.KeyCode>();
    private static final SparseArray<BmlType.KeyCode> sFullSegBmlAltKeyCodeArray = new SparseArray<BmlType.KeyCode>();

    /**
     * Alt+Shift tables. In both modes the only non-null values are KEY_CODE_NONE_0 on the arrows,
     * so these tables can swallow keys but never send one.
     */
    private static final SparseArray<BmlType.KeyCode> sOneSegBmlAltShiftKeyCodeArray = new SparseArray<BmlType.KeyCode>();
    private static final SparseArray<BmlType.KeyCode> sFullSegBmlAltShiftKeyCodeArray = new SparseArray<BmlType.KeyCode>();

    /**
     * Ctrl tables. These are the only tables that map digits, colour letters and symbols to tuner
     * key codes.
     */
    private static final SparseArray<BmlType.KeyCode> sOneSegBmlCtrlKeyCodeArray = new SparseArray<BmlType.KeyCode>();
    private static final SparseArray<BmlType.KeyCode> sFullSegBmlCtrlKeyCodeArray = new SparseArray<BmlType.KeyCode>();

    /**
     * Ctrl+Shift tables. Every listed key has a non-null value here, so each listed key is
     * consumed when Ctrl+Shift is held.
     */
    private static final SparseArray<BmlType.KeyCode> sOneSegBmlCtrlShiftKeyCodeArray = new SparseArray<BmlType.KeyCode>();
    private static final SparseArray<BmlType.KeyCode> sFullSegBmlCtrlShiftKeyCodeArray = new SparseArray<BmlType.KeyCode>();

    static {
        // 1seg
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, null);
        // Without modifiers only two keys are sent: Enter as KEY_CODE_ENTER and Del as
        // KEY_CODE_BACK. Arrows, letters, digits and symbols map to null, so plain presses of
        // those keys are returned unconsumed.
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, BmlType.KeyCode.KEY_CODE_ENTER);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DEL, BmlType.KeyCode.KEY_CODE_BACK);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_D, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_B, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_R, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_Y, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_G, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_0, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_1, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_2, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_3, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_4, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_5, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_6, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_7, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_8, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_9, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_POUND, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_STAR, null);
        sOneSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, null);
        // Full Seg
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, null);
        // Same contents as the 1seg plain table, so plain Enter and Del behave the same in both
        // segment modes.
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, BmlType.KeyCode.KEY_CODE_ENTER);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_DEL, BmlType.KeyCode.KEY_CODE_BACK);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_D, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_B, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_R, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_Y, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_G, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_0, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_1, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_2, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_3, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_4, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_5, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_6, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_7, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_8, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_9, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_POUND, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_STAR, null);
        sFullSegBmlKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, null);

        // 1seg
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_UP);
        // Alt turns up and down into KEY_CODE_UP and KEY_CODE_DOWN in both modes. Enter and Del
        // are null here, so Alt+Enter is left unconsumed even though plain Enter is sent.
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_DOWN);
        // In 1seg, Alt with left or right maps to KEY_CODE_NONE_0. dispatchKeyEvent then returns
        // true without sending anything, so the press is swallowed rather than passed back to the
        // caller.
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DEL, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_D, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_B, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_R, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_Y, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_G, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_0, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_1, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_2, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_3, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_4, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_5, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_6, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_7, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_8, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_9, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_POUND, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_STAR, null);
        sOneSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, null);
        // Full Seg
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_UP);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_DOWN);
        // Unlike 1seg, full seg sends Alt+left and Alt+right as KEY_CODE_LEFT and KEY_CODE_RIGHT.
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_LEFT);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_RIGHT);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_DEL, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_D, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_B, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_R, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_Y, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_G, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_0, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_1, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_2, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_3, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_4, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_5, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_6, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_7, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_8, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_9, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_POUND, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_STAR, null);
        sFullSegBmlAltKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, null);

        // 1seg
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_NONE_0);
        // Alt+Shift with any arrow is consumed and dropped. Alt+Shift with any other listed key
        // maps to null and is returned unconsumed.
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DEL, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_D, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_B, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_R, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_Y, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_G, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_0, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_1, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_2, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_3, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_4, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_5, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_6, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_7, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_8, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_9, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_POUND, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_STAR, null);
        sOneSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, null);
        // Full Seg
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_NONE_0);
        // Identical to the 1seg Alt+Shift table, so this combination behaves the same in both
        // modes.
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_DEL, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_D, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_B, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_R, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_Y, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_G, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_0, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_1, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_2, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_3, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_4, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_5, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_6, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_7, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_8, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_9, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_POUND, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_STAR, null);
        sFullSegBmlAltShiftKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, null);

        // 1seg
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_UP);
        // In 1seg, Ctrl with up, down, Enter or Del sends the same codes as the Alt or plain
        // tables. Ctrl with left or right is swallowed, matching Alt.
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_DOWN);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, BmlType.KeyCode.KEY_CODE_ENTER);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DEL, BmlType.KeyCode.KEY_CODE_BACK);
        // In 1seg, Ctrl with D or any of the colour letters B, R, Y and G is consumed but not
        // sent. The full seg Ctrl table sends these five keys.
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_D, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_B, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_R, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_Y, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_G, BmlType.KeyCode.KEY_CODE_NONE_0);
        // Digits map one to one. For example, a Ctrl+5 down event sends KEY_CODE_5 with
        // KEY_STATE_DOWN.
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_0, BmlType.KeyCode.KEY_CODE_0);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_1, BmlType.KeyCode.KEY_CODE_1);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_2, BmlType.KeyCode.KEY_CODE_2);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_3, BmlType.KeyCode.KEY_CODE_3);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_4, BmlType.KeyCode.KEY_CODE_4);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_5, BmlType.KeyCode.KEY_CODE_5);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_6, BmlType.KeyCode.KEY_CODE_6);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_7, BmlType.KeyCode.KEY_CODE_7);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_8, BmlType.KeyCode.KEY_CODE_8);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_9, BmlType.KeyCode.KEY_CODE_9);
        // Only 1seg sends Ctrl+pound as KEY_CODE_NUMBER_SIGN and Ctrl+star as KEY_CODE_ASTERISK;
        // full seg swallows both. Ctrl+apostrophe is swallowed in both modes.
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_POUND, BmlType.KeyCode.KEY_CODE_NUMBER_SIGN);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_STAR, BmlType.KeyCode.KEY_CODE_ASTERISK);
        sOneSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, BmlType.KeyCode.KEY_CODE_NONE_0);
        // Full Seg
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_UP);
        // Full seg Ctrl sends all four arrows, plus Enter and Del, as their direction and action
        // codes.
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_DOWN);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_LEFT);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_RIGHT);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, BmlType.KeyCode.KEY_CODE_ENTER);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_DEL, BmlType.KeyCode.KEY_CODE_BACK);
        // Ctrl+D sends KEY_CODE_DATA, and B, R, Y and G send the colour keys. No other table gives
        // KEYCODE_D a sendable value, so full seg Ctrl+D is the only combination that reaches the
        // guide-dialog call in dispatchKeyEvent.
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_D, BmlType.KeyCode.KEY_CODE_DATA);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_B, BmlType.KeyCode.KEY_CODE_BLUE);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_R, BmlType.KeyCode.KEY_CODE_RED);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_Y, BmlType.KeyCode.KEY_CODE_YELLOW);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_G, BmlType.KeyCode.KEY_CODE_GREEN);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_0, BmlType.KeyCode.KEY_CODE_0);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_1, BmlType.KeyCode.KEY_CODE_1);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_2, BmlType.KeyCode.KEY_CODE_2);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_3, BmlType.KeyCode.KEY_CODE_3);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_4, BmlType.KeyCode.KEY_CODE_4);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_5, BmlType.KeyCode.KEY_CODE_5);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_6, BmlType.KeyCode.KEY_CODE_6);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_7, BmlType.KeyCode.KEY_CODE_7);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_8, BmlType.KeyCode.KEY_CODE_8);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_9, BmlType.KeyCode.KEY_CODE_9);
        // In full seg, Ctrl with pound, star or apostrophe is consumed but produces no message.
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_POUND, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_STAR, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, BmlType.KeyCode.KEY_CODE_NONE_0);

        // 1seg
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_NONE_0);
        // Ctrl+Shift in 1seg swallows every listed key except two, which are sent: 3 goes out as
        // KEY_CODE_NUMBER_SIGN and apostrophe as KEY_CODE_ASTERISK. Example: a 1seg Ctrl+Shift+3
        // down event sends KEY_CODE_NUMBER_SIGN with KEY_STATE_DOWN, while Ctrl+Shift+4 returns
        // true and sends nothing.
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DEL, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_D, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_B, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_R, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_Y, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_G, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_0, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_1, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_2, BmlType.KeyCode.KEY_CODE_NONE_0);
        // This entry, along with the apostrophe entry at the end of the table, are the only 1seg
        // Ctrl+Shift values that are not KEY_CODE_NONE_0.
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_3, BmlType.KeyCode.KEY_CODE_NUMBER_SIGN);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_4, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_5, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_6, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_7, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_8, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_9, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_POUND, BmlType.KeyCode.KEY_CODE_NONE_0);
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_STAR, BmlType.KeyCode.KEY_CODE_NONE_0);
        // The full seg Ctrl+Shift table has no such exception, so its apostrophe is swallowed.
        sOneSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, BmlType.KeyCode.KEY_CODE_ASTERISK);
        // Full Seg
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_UP, BmlType.KeyCode.KEY_CODE_NONE_0);
        // Full seg Ctrl+Shift maps all 24 listed keys to KEY_CODE_NONE_0. It therefore consumes
        // them and never sends any of them.
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_DOWN, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_LEFT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DPAD_RIGHT, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_ENTER, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_DEL, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_D, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_B, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_R, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_Y, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_G, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_0, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_1, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_2, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_3, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_4, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_5, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_6, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_7, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_8, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_9, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_POUND, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_STAR, BmlType.KeyCode.KEY_CODE_NONE_0);
        sFullSegBmlCtrlShiftKeyCodeArray.put(KeyEvent.KEYCODE_APOSTROPHE, BmlType.KeyCode.KEY_CODE_NONE_0);
    }

    /**
     * キー入力を処理.
     * @return キー入力を消費した場合true.
     *         それ以外の場合false
     */
    public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
        // The activity is needed later for the dialog and for sendSetKey. When it is null, the
        // event is reported as unconsumed and nothing is sent.
        if (activity == null) {
            Logger.v("out: false. activity == null");
            return false;
        }

        // A null event is reported as unconsumed before any of its fields are read.
        if (event == null) {
            Logger.v("out: false. event == null");
            return false;
        }

        // Only events with a repeat count of zero are translated. A held key therefore yields a
        // single down message, not one per auto-repeat, and the repeats are returned unconsumed.
        if (0 < event.getRepeatCount()) {
            Logger.v("out: false. 0 < event.getRepeatCount()");
            return false;
        }

        // Maps the Android action to the tuner key state. ACTION_MULTIPLE and any other action
        // leave keyState null.
        BmlType.KeyState keyState = null;
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            keyState = BmlType.KeyState.KEY_STATE_DOWN;
            break;

        case KeyEvent.ACTION_UP:
            keyState = BmlType.KeyState.KEY_STATE_UP;
            break;

        case KeyEvent.ACTION_MULTIPLE:
        default:
            break;
        }
        // A null keyState means the action was neither down nor up. Such events are returned
        // unconsumed before any table lookup.
        if (keyState == null) {
            Logger.v("out: false. keyState == null");
            return false;
        }

        // No table covers Alt and Ctrl together, so this pair is rejected here. The branches below
        // test Alt before Ctrl; without this guard, Alt+Ctrl would be looked up in the Alt tables.
        if (event.isAltPressed() && event.isCtrlPressed()) {
            Logger.v("out: false. isAltPressed && isCtrlPressed");
            return false;
        }

        // Selects one table from the segment state and the modifiers read from this same event.
        // Shift only matters together with Alt or Ctrl, and no other modifier is examined. Because
        // modifiers are read per event, an up event can use a different table from its down.
        // Example: if Ctrl is released before the 5 key, the Ctrl+5 down sends KEY_CODE_5, but the
        // 5 up hits the plain table, maps to null and is returned unconsumed.
        BmlType.KeyCode keyCode = null;
        switch (State.getSegmentState()) {
        // Segment state 1 selects the 1seg tables.
        case 1: // 1seg
            if (event.isAltPressed()) {
                if (event.isShiftPressed()) {
                    keyCode = sOneSegBmlAltShiftKeyCodeArray.get(event.getKeyCode());
                } else {
                    keyCode = sOneSegBmlAltKeyCodeArray.get(event.getKeyCode());
                }
            } else if (event.isCtrlPressed()) {
                if (event.isShiftPressed()) {
                    keyCode = sOneSegBmlCtrlShiftKeyCodeArray.get(event.getKeyCode());
                } else {
                    keyCode = sOneSegBmlCtrlKeyCodeArray.get(event.getKeyCode());
                }
            } else {
                // Shift without Alt or Ctrl leaves keyCode null, so every Shift-only press is
                // returned unconsumed.
                if (event.isShiftPressed()) {
                    // do nothing
                } else {
                    keyCode = sOneSegBmlKeyCodeArray.get(event.getKeyCode());
                }
            }
            break;

        // Segment state 0 selects the full seg tables. The branch structure matches the 1seg case
        // exactly; only the tables differ.
        case 0: // Full Seg
            if (event.isAltPressed()) {
                if (event.isShiftPressed()) {
                    keyCode = sFullSegBmlAltShiftKeyCodeArray.get(event.getKeyCode());
                } else {
                    keyCode = sFullSegBmlAltKeyCodeArray.get(event.getKeyCode());
                }
            } else if (event.isCtrlPressed()) {
                if (event.isShiftPressed()) {
                    keyCode = sFullSegBmlCtrlShiftKeyCodeArray.get(event.getKeyCode());
                } else {
                    keyCode = sFullSegBmlCtrlKeyCodeArray.get(event.getKeyCode());
                }
            } else {
                // As in 1seg, a Shift-only press performs no lookup.
                if (event.isShiftPressed()) {
                    // do nothing
                } else {
                    keyCode = sFullSegBmlKeyCodeArray.get(event.getKeyCode());
                }
            }
            break;

        // Any other segment state leaves keyCode null, so every key in that state is returned
        // unconsumed.
        default:
            break;
        }

        // There are three outcomes. KEY_CODE_NONE_0 consumes the key without a message, null
        // leaves it to the caller, and any other code is sent below. Example: in 1seg, an Alt+left
        // down event gets KEY_CODE_NONE_0 and returns true with no message.
        if (keyCode == BmlType.KeyCode.KEY_CODE_NONE_0) {
            Logger.v("out: true. keyCode == KeyCode.KEY_CODE_NONE_0");
            return true;
        } else if (keyCode == null) {
            Logger.v("out: false. keyCode == null");
            return false;
        }

        // The guide dialog is requested only on the down event of D, and before the key message is
        // sent; the matching up event never triggers it. Given the table contents, only full seg
        // Ctrl+D reaches this point.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_D) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            CustomUtility.showDremoteGuideDialogAtFirstTap(activity);
        }
        // Both down and up events arrive here, so a press held with the same modifiers produces
        // two messages. For example, full seg Ctrl+D sends KEY_STATE_DOWN and then KEY_STATE_UP,
        // each with KEY_CODE_DATA.
        TunerServiceMessage.sendSetKey(activity, keyState, keyCode);

        // A sent key is always reported as consumed. The log line records the state and code that
        // were just passed to the tuner service.
        Logger.v("out: true. keyState=" + keyState + ", keyCode=" + keyCode);
        return true;
    }
}
