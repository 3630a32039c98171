/*
 * Lists the purposes a tuner connection is made for, and carries one across processes as a single
 * Parcel int. writeToParcel writes the constant's own code, and CREATOR turns that code back into
 * the matching constant through fromValue.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * チューナー接続の用途。接続ごとに ConnectingInfo の EnumSet に積まれる。
 */
public enum AssignType implements Parcelable {
    TV_PREVIEW(0),          // アプリの視聴(既定)
    RESERVATION_RECORD(1),  // 予約録画サービス
    CONTENT_PREVIEW(2),     // 録画コンテンツ再生
    ACCESS_SDINFO(3),       // SD情報取得のための一時接続
    SH_SERVICE(4);          // 他サービスがチューナーを使用中

    private int mValue;
    private AssignType(int value) { mValue = value; }
    public int toValue() { return mValue; }
    /**
     * Unknown codes fall back to TV_PREVIEW, the type ConnectDevice assumes when none is given.
     */
    public static AssignType fromValue(int value) {
        // Matches on the explicit code rather than the ordinal, so reordering the constants does
        // not change what goes over the Parcel.
        for(AssignType type : values()) {
            if(type.toValue() == value) {
                return type;
            }
        }
        LoggerRTM.e("error value = " + value + " return = TV_PREVIEW");
        return TV_PREVIEW;
    }

    public static final Parcelable.Creator<AssignType> CREATOR = new Creator<AssignType>() {
        @Override
        public AssignType createFromParcel(Parcel source) {
            // Yields one of the existing enum constants rather than a new object, so ==
            // comparisons still hold after unparceling.
            return AssignType.fromValue(source.readInt());
        }

        @Override
        public AssignType[] newArray(int size) {
            return new AssignType[size];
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
