/*
 * Enumerates antenna kinds, each tied to a fixed integer code, and carries them across a Parcel as
 * that single int. fromValue maps a code back to its constant, so writeToParcel and CREATOR
 * round-trip every constant.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public enum AntennaType implements Parcelable {
    ANTENNA_TYPE_WHIP(0),
    ANTENNA_TYPE_CRADLE(1),
    ANTENNA_TYPE_MICRO_USB(2),
    ANTENNA_TYPE_AUTO(3),
    UNKNOWN(0xFF);

    private int mValue;
    private AntennaType(int value) { mValue = value; }
    public int toValue() { return mValue; }
    /**
     * Searches all constants linearly; any code without a match, such as 7, yields UNKNOWN, as
     * does 255 itself.
     */
    public static AntennaType fromValue(int value) {
        for(AntennaType type : values()) {
            if(type.toValue() == value) {
                return type;
            }
        }

        return UNKNOWN;
    }

    public static final Parcelable.Creator<AntennaType> CREATOR = new Creator<AntennaType>() {
        @Override
        public AntennaType createFromParcel(Parcel source) {
            int value = source.readInt();
            return AntennaType.fromValue(value);
        }

        @Override
        public AntennaType[] newArray(int size) {
            return new AntennaType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }
}
