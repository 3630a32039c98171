/*
 * Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads nothing,
 * so both sides agree on an empty payload.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class BoardInfo implements Parcelable {
    public static final Parcelable.Creator<BoardInfo> CREATOR = new Creator<BoardInfo>() {
        @Override
        public BoardInfo createFromParcel(Parcel source) {
            return new BoardInfo(source);
        }

        @Override
        public BoardInfo[] newArray(int size) {
            return new BoardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public BoardInfo() {

    }

    /**
     * Consumes nothing, matching the empty writeToParcel.
     */
    public BoardInfo(Parcel parcel) {

    }
}
