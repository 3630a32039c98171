/*
 * Describes one tuner device (its URL and UDN, source and segment types, picture-level range,
 * identity strings and storage figures) and carries it across processes as a Parcel. URL and UDN
 * are fixed in the two-argument constructor; outside the Parcel constructor the other fields
 * change only through setters, and only the source and segment types have getters besides URL and
 * UDN. writeToParcel and the Parcel constructor walk the same seventeen fields in the same order,
 * so adding a field means changing both together.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SegmentTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SourceTypeT;

/**
 * 接続先デバイスの情報。アプリが 1004/1003 等で送り、サービスは登録時のインスタンスを保持する。
 * UDN はデバイスの識別とDBのURIに使われる。
 */
public class DeviceInfo implements Parcelable {
    /**
     * ストレージ状態
     */
    public enum StrageState {
        NOT_CONNECTED(0),
        NOT_INITIALIZED(1),
        USEABLE(2);

        private int mValue;
        private StrageState(int value) { mValue = value; }
        public int toValue() { return mValue; }
        /**
         * Unmatched values fall back to NOT_CONNECTED.
         */
        public static StrageState fromValue(int value) {
            // Only non-negative codes arrive here from the Parcel constructor; an unknown one such
            // as 5 yields NOT_CONNECTED, not null.
            StrageState ret = NOT_CONNECTED;
            for(StrageState state : StrageState.values()) {
                if(state.toValue() == value) {
                    ret = state;
                }
            }

            return ret;
        }
    }

    private String mUrl;
    private String mUDN;
    private SourceTypeT mSourceType;
    private SegmentTypeT mSegmentType;
    /**
     * SetPictLevelRange stores the caller's array itself, so later changes to that array show
     * through until the object is parceled.
     */
    private long[] mPictLevelRange;
    private String mFriendlyName;
    private String mModelName;
    private String mModelNumber;
    private String mMacAddress2GHz;
    private String mMacAddress5GHz;
    private String mMacAddressEther;
    private String mSerialNumber;
    private String mVersion;
    private StrageState mStorageState;
    /**
     * Storage sizes are kept as given; nothing here checks that used and free add up to total.
     */
    private long mStorageTotal;
    private long mStorageUsed;
    private long mStorageFree;

    /**
     * Leaves every field except URL and UDN at null or 0 until the setters run.
     */
    public DeviceInfo(String url, String udn) {
        mUrl = url;
        mUDN = udn;
    }

    public String GetUrl() { return mUrl; }
    public String GetUDN() { return mUDN; }
    public SourceTypeT GetSourceType() { return mSourceType; }
    public void SetSourceType(SourceTypeT value) { mSourceType = value; }
    public SegmentTypeT GetSegmentType() { return mSegmentType; }
    public void SetSegmentType(SegmentTypeT value) { mSegmentType = value; }
    public void SetPictLevelRange(long[] value) { mPictLevelRange = value; }
    public void SetFriendlyName(String value) { mFriendlyName = value; }
    public void SetModelName(String value) { mModelName = value; }
    public void SetModelNumber(String value) { mModelNumber = value; }
    public void SetMacAddress2GHz(String value) { mMacAddress2GHz = value; }
    public void SetMacAddress5GHz(String value) { mMacAddress5GHz = value; }
    public void SetMacAddressEther(String value) { mMacAddressEther = value; }
    public void SetSerialNumber(String value) { mSerialNumber = value; }
    public void SetVersion(String value) { mVersion = value; }
    public void SetStorageState(StrageState value) { mStorageState = value; }
    public void SetStorageTotal(long value) { mStorageTotal = value; }
    public void SetStorageUsed(long value) { mStorageUsed = value; }
    public void SetStorageFree(long value) { mStorageFree = value; }

    @Override
    public String toString() {
        // Includes only URL, UDN, source and segment, leaving the MAC addresses, serial number and
        // storage figures out of the text.
        return "DeviceInfo[url=" + mUrl + ", udn=" + mUDN + ", source=" + mSourceType + ", segment=" + mSegmentType + "]";
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. An unset enum is written as -1 and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mUDN);
        // The -1 sentinel stays distinct only while no SourceTypeT or SegmentTypeT code is
        // negative.
        dest.writeInt(mSourceType == null ? -1 : mSourceType.toValue());
        dest.writeInt(mSegmentType == null ? -1 : mSegmentType.toValue());
        // Parcel writeLongArray records the length first, or -1 for a null array, and
        // createLongArray turns that back into null.
        dest.writeLongArray(mPictLevelRange);
        dest.writeString(mFriendlyName);
        dest.writeString(mModelName);
        dest.writeString(mModelNumber);
        dest.writeString(mMacAddress2GHz);
        dest.writeString(mMacAddress5GHz);
        dest.writeString(mMacAddressEther);
        dest.writeString(mSerialNumber);
        dest.writeString(mVersion);
        dest.writeInt(mStorageState == null ? -1 : mStorageState.toValue());
        dest.writeLong(mStorageTotal);
        dest.writeLong(mStorageUsed);
        dest.writeLong(mStorageFree);
    }

    /**
     * Restores every field, including those the two-argument constructor leaves unset, by reading
     * them in the exact order writeToParcel wrote them.
     */
    public DeviceInfo(Parcel parcel) {
        mUrl = parcel.readString();
        mUDN = parcel.readString();
        int source = parcel.readInt();
        mSourceType = (source < 0) ? null : SourceTypeT.fromValue(source);
        int segment = parcel.readInt();
        mSegmentType = (segment < 0) ? null : SegmentTypeT.fromValue(segment);
        mPictLevelRange = parcel.createLongArray();
        mFriendlyName = parcel.readString();
        mModelName = parcel.readString();
        mModelNumber = parcel.readString();
        mMacAddress2GHz = parcel.readString();
        mMacAddress5GHz = parcel.readString();
        mMacAddressEther = parcel.readString();
        mSerialNumber = parcel.readString();
        mVersion = parcel.readString();
        int storage = parcel.readInt();
        // The sign check must come first; passed to fromValue, -1 would become NOT_CONNECTED
        // instead of staying null.
        mStorageState = (storage < 0) ? null : StrageState.fromValue(storage);
        mStorageTotal = parcel.readLong();
        mStorageUsed = parcel.readLong();
        mStorageFree = parcel.readLong();
    }
}
