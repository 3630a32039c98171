package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief 録画情報クラス<BR>
 * 
 *        録画情報を提供する
 */
public class RecordingInfo implements Parcelable {
    /**
     * @brief ストレージタイプ
     */
	private StorageType mStorageType = StorageType.SdCard;

	/**
	 * @brief ワンセグフラグ
	 */
	private boolean[] mIsOneseg = new boolean[1];
	
	/**
	 * @brief コンストラクタ
	 * 
	 *        RecordingInfoを作成する
	 * 
	 * @param in Parcelable
	 */
	public RecordingInfo(Parcel in) {
		// StorageType is read here as a Parcelable, whereas PreReservationReqInfo sends it as an
		// int. A null storage type written by writeParcelable comes back as null.
		mStorageType = in.readParcelable(StorageType.class.getClassLoader());
		// readBooleanArray needs the incoming length to equal this array's length. Both sides use
		// the same one-element array, so it is 1 on each end.
		in.readBooleanArray(mIsOneseg);
	}

	/**
	 * @brief コンストラクタ
	 * 
	 *        RecordingInfoを作成する
	 * 
	 * @param storageType ストレージタイプ
	 * @param isOneseg ワンセグフラグ
	 */
    public RecordingInfo(StorageType storageType, boolean isOneseg) {
    	mStorageType = storageType;
    	// The flag is kept in a one-element array, which writeBooleanArray and readBooleanArray
    	// carry as a length of 1 plus the value.
    	mIsOneseg[0] = isOneseg;
    }
    
    /**
	 * @brief ワンセグかどうかを返す
	 * 
	 *        ワンセグかどうかを返す
	 * 
	 * @return true: ワンセグ、false: ワンセグ以外
	 */
	public boolean isOneseg() {
		return mIsOneseg[0];
	}
	
    /**
	 * @brief 録画ストレージタイプを返す
	 * 
	 *        録画ストレージタイプを返す
	 * 
	 * @return 録画ストレージ
	 */
	public StorageType getStorageType() {
		return mStorageType;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Flags 0 means no special write options for the storage type. The read side must use
		// readParcelable in the same position.
		out.writeParcelable(mStorageType, 0);
		out.writeBooleanArray(mIsOneseg);
	}

	/**
	 * @brief 複製
	 */
	public static final Parcelable.Creator<RecordingInfo> CREATOR = new Parcelable.Creator<RecordingInfo>() {

		/**
		 * @brief RecordingInfo型 作成
		 * 
		 * @param parcel ParcelableからRecordingInfoを作成する
		 * @return RecordingInfo
		 */
		public RecordingInfo createFromParcel(Parcel parcel) {
			return new RecordingInfo(parcel);
		}
        
		/**
		 * @brief RecordingInfo型の配列構築
		 * 
		 * @param n
		 *            要素数
		 * @return オブジェクト
		 */
		public RecordingInfo[] newArray(int n) {
			return new RecordingInfo[n];
		}
	};
}
