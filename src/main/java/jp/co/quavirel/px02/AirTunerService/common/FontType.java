/*
 * Two font styles, each tied to a fixed integer code read by getValue: MARU_GOTHIC is 0 and
 * KAKU_GOTHIC is 1.
 */
package jp.co.quavirel.px02.AirTunerService.common;

public enum FontType {
    MARU_GOTHIC(0),
    KAKU_GOTHIC(1);

    private FontType (int value) {
        mValue = value;
    }

    public int getValue(){
        return mValue;
    }

    private int mValue = 0;
}
