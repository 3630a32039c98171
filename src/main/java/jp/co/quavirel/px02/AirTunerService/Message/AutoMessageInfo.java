/*
 * Holds one auto-display message (how it is shown, where it sits horizontally and vertically, and
 * its text) and moves it across processes as a Parcel. Each of the three nested enums pairs a
 * constant with an int code and maps codes back with a fallback. writeToParcel emits the three
 * codes and then the text, and the Parcel constructor reads them in that order through those
 * fromValue methods, so an unknown code lands on the fallback instead of failing.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自動表示メッセージ。GetAutoMessage(4006) の応答で "AutoMessageInfo" として送られる。
 */
public class AutoMessageInfo implements Parcelable {
    public enum DisplayType {
        ERASABLE_DISPLEY(0),    // 消去可能表示
        ERASE_DIRECTION(1),     // 消去
        FORCED_DISPLAY(2);      // 強制表示

        private int mValue;
        private DisplayType(int value) { mValue = value; }
        public int toValue() { return mValue; }
        /**
         * Unmatched values fall back to ERASABLE_DISPLEY.
         */
        public static DisplayType fromValue(int value) {
            DisplayType ret = ERASABLE_DISPLEY;
            // Walks every constant without stopping at a match; the codes are distinct, so the
            // result is the single match or the fallback.
            for(DisplayType type : DisplayType.values()) {
                if(type.toValue() == value) {
                    ret = type;
                }
            }

            return ret;
        }
    }

    public enum HorizontalPosition {
        CENTER(0),
        LEFT(1),
        RIGHT(2),
        NO_DIRECTION(3);

        private int mValue;
        private HorizontalPosition(int value) { mValue = value; }
        public int toValue() { return mValue; }
        /**
         * Unmatched values fall back to NO_DIRECTION.
         */
        public static HorizontalPosition fromValue(int value) {
            HorizontalPosition ret = NO_DIRECTION;
            for(HorizontalPosition position : HorizontalPosition.values()) {
                if(position.toValue() == value) {
                    ret = position;
                }
            }

            return ret;
        }
    }

    public enum VerticalPosition {
        BOTTOM(0),
        /**
         * CENTER is code 1 here but 0 in HorizontalPosition, so a horizontal code cannot be reused
         * as a vertical one.
         */
        CENTER(1),
        TOP(2),
        NO_DIRECTION(3);

        private int mValue;
        private VerticalPosition(int value) { mValue = value; }
        public int toValue() { return mValue; }
        /**
         * Unmatched values fall back to NO_DIRECTION.
         */
        public static VerticalPosition fromValue(int value) {
            VerticalPosition ret = NO_DIRECTION;
            for(VerticalPosition position : VerticalPosition.values()) {
                if(position.toValue() == value) {
                    ret = position;
                }
            }

            return ret;
        }
    }

    private DisplayType mDisplayType;
    private HorizontalPosition mHorizontalPosition;
    private VerticalPosition mVerticalPosition;
    /**
     * Left null by the no-argument constructor until SetText runs; Parcel writeString and
     * readString carry a null through unchanged.
     */
    private String mText;

    public void SetDisplayType(DisplayType value) { mDisplayType = value; }
    public void SetHorizontalPosition(HorizontalPosition value) { mHorizontalPosition = value; }
    public void SetVerticalPosition(VerticalPosition value) { mVerticalPosition = value; }
    public void SetText(String value) { mText = value; }

    public static final Parcelable.Creator<AutoMessageInfo> CREATOR = new Creator<AutoMessageInfo>() {
        @Override
        public AutoMessageInfo createFromParcel(Parcel source) {
            return new AutoMessageInfo(source);
        }

        @Override
        public AutoMessageInfo[] newArray(int size) {
            return new AutoMessageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Field order must match the Parcel constructor: display type, horizontal, vertical, text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum field must be non-null here because toValue is called on it; the no-argument
        // constructor gives non-null defaults, and only a setter given null can clear them.
        dest.writeInt(mDisplayType.toValue());
        dest.writeInt(mHorizontalPosition.toValue());
        dest.writeInt(mVerticalPosition.toValue());
        dest.writeString(mText);
    }

    /**
     * Starts as an erasable message with no position, so a value the tuner reports that matches no
     * constant leaves these defaults in place.
     */
    public AutoMessageInfo() {
        mDisplayType = DisplayType.ERASABLE_DISPLEY;
        mHorizontalPosition = HorizontalPosition.NO_DIRECTION;
        mVerticalPosition = VerticalPosition.NO_DIRECTION;
    }

    public AutoMessageInfo(Parcel parcel) {
        // Reads the ints in write order; a code that matches no constant becomes that enum's
        // fallback, so a horizontal code of 7 becomes NO_DIRECTION.
        mDisplayType = DisplayType.fromValue(parcel.readInt());
        mHorizontalPosition = HorizontalPosition.fromValue(parcel.readInt());
        mVerticalPosition = VerticalPosition.fromValue(parcel.readInt());
        mText = parcel.readString();
    }
}
