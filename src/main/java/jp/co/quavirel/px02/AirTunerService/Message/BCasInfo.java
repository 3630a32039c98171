/*
 * Immutable record of card details, an int system id plus three strings, set once by the
 * constructor and read back through getters. It crosses a Parcel as an int followed by three
 * strings, in the order that writeToParcel writes and the Parcel constructor reads.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class BCasInfo implements Parcelable {

    private int mSystemId;
    private String mNumber;
    private String mMakerId;
    private String mVersion;

    public int GetSystemId()        { return mSystemId; }
    public String GetNumber()       { return mNumber; }
    public String GetMakerId()      { return mMakerId; }
    public String GetVersion()      { return mVersion; }

    public static final Parcelable.Creator<BCasInfo> CREATOR = new Creator<BCasInfo>() {
        @Override
        public BCasInfo createFromParcel(Parcel source) {
            return new BCasInfo(source);
        }

        @Override
        public BCasInfo[] newArray(int size) {
            return new BCasInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSystemId);
        dest.writeString(mNumber);
        dest.writeString(mMakerId);
        dest.writeString(mVersion);
    }

    public BCasInfo(int systemId, String number, String makerId, String version) {
        mSystemId = systemId;
        mNumber = number;
        mMakerId = makerId;
        mVersion = version;
    }

    /**
     * The field order must match writeToParcel exactly; readString returns null where a null
     * string was written, so null fields survive the round trip.
     */
    public BCasInfo(Parcel parcel) {
        mSystemId = parcel.readInt();
        mNumber = parcel.readString();
        mMakerId = parcel.readString();
        mVersion = parcel.readString();
    }
}
