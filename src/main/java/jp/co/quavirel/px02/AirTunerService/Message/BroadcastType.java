/*
 * Names three broadcast bands with int codes and converts them to and from the matching
 * BroadcastTypeT constants.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import jp.co.quavirel.px02.AirTunerService.common.BroadcastTypeT;

@SuppressWarnings("unused")
public enum BroadcastType {
    TR(0),
    BS(1),
    CS(2);

    private int mValue;
    private BroadcastType(int value) { mValue = value; }
    public int toValue() { return mValue; }
    /**
     * Chooses by the int code rather than by the constant itself; every constant here has code 0,
     * 1 or 2, so each maps to its BroadcastTypeT counterpart.
     */
    public BroadcastTypeT toBroadcastTypeT() {
        if(mValue == 0) {
            return BroadcastTypeT.BROADCAST_TYPE_TR;
        }
        else if(mValue == 1) {
            return BroadcastTypeT.BROADCAST_TYPE_BS;
        }
        else if(mValue == 2) {
            return BroadcastTypeT.BROADCAST_TYPE_CS;
        }

        return null;
    }
    /**
     * Returns null for a null argument or for any other value that has no counterpart here.
     */
    public static BroadcastType fromBroadcastTypeT(BroadcastTypeT value) {
        if(value == BroadcastTypeT.BROADCAST_TYPE_TR) {
            return TR;
        }
        else if(value == BroadcastTypeT.BROADCAST_TYPE_BS) {
            return BS;
        }
        else if(value == BroadcastTypeT.BROADCAST_TYPE_CS) {
            return CS;
        }

        return null;
    }
    /**
     * Unmatched codes, such as 5, fall back to TR.
     */
    public static BroadcastType fromValue(int value) {
        BroadcastType ret = TR;
        for(BroadcastType type : BroadcastType.values()) {
            if(type.toValue() == value) {
                ret = type;
            }
        }

        return ret;
    }
}
