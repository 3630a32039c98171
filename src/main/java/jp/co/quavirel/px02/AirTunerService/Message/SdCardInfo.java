/*
 * Reports SD card and storage figures for two tuner kinds in one Parcelable. Each two-slot array
 * uses index 0 for one-seg and index 1 for full-seg. The field constructor fills only slot 0, and
 * setFullsegInfo with sizes then fills slot 1 and marks full-seg as present. Getters with no
 * argument always read slot 0, while the boolean overloads read slot 0 for true and slot 1 for
 * false. writeToParcel and the Parcel constructor move the arrays in the same order, so they must
 * stay aligned.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class SdCardInfo implements Parcelable {
	// --- データ (index 0: ワンセグ, index 1: フルセグ)
	private boolean mDetectedSDCard[] = {false}; // SDカード存在有無
	private boolean mIsExistsOneseg[] = {false}; // ワンセグチューナ有り無し
	private boolean mIsExistsFullseg[] = {false}; // フルセグチューナ有り無し
	private long mAvailableKBSize[] = {0,0}; // SD残り容量
	private long mRecordedKBSize[] = {0,0}; // 録画容量
	private long mAvailableSecTime[] = {0,0}; // SD残り録画時間
	private long mRecordedSecTime[] = {0,0}; // 録画時間
	private long mStorageKBSize = 0; // 内蔵ストレージ容量
	private int mRemainNumProgram[] = {0,0}; // ＳＤカードに保存できる番組数

	// --- コンストラクタ
	public SdCardInfo(Parcel in) {
		// Each read fills the existing field array in place, so the parcel's array length must
		// equal the field's length: 1 for the flags and 2 for the figures. Parcel's array reads
		// throw when the lengths differ.
		in.readBooleanArray(mDetectedSDCard);
		in.readBooleanArray(mIsExistsOneseg);
		in.readBooleanArray(mIsExistsFullseg);
		in.readLongArray(mAvailableKBSize);
		in.readLongArray(mRecordedKBSize);
		in.readLongArray(mAvailableSecTime);
		in.readLongArray(mRecordedSecTime);
		mStorageKBSize = in.readLong();
		in.readIntArray(mRemainNumProgram);
	}

	/**
	 * Every value goes to slot 0 (one-seg), and slot 1 stays 0 until setFullsegInfo is called.
	 * mIsExistsOneseg stays false until setOnesegInfo sets it.
	 */
	public SdCardInfo(boolean detectedSDCard, long availableKBSize, long recordedKBSize,
			long availableSecTime, long recordedSecTime,
			long storageKBSize, int remainNumProgram){
		this.mIsExistsFullseg[0] = false;

		this.mDetectedSDCard[0] = detectedSDCard;
		this.mAvailableKBSize[0] = availableKBSize;
		this.mRecordedKBSize[0] = recordedKBSize;
		this.mAvailableSecTime[0] = availableSecTime;
		this.mRecordedSecTime[0] = recordedSecTime;
		this.mStorageKBSize = storageKBSize;
		this.mRemainNumProgram[0] = remainNumProgram;
	}

	// --- setter
	public void setOnesegInfo(boolean isExistsOneseg){
		this.mIsExistsOneseg[0] = isExistsOneseg;
	}

	public void setFullsegInfo(boolean isExistsFullseg){
		this.mIsExistsFullseg[0] = isExistsFullseg;
	}

	/**
	 * Marks full-seg as present and writes only slot 1, replacing any values from an earlier call.
	 * Slot 0 is left untouched.
	 */
	public void setFullsegInfo(long availableKBSize, long recordedKBSize,
			long availableSecTime, long recordedSecTime,
			int remainNumProgram){

		this.mIsExistsFullseg[0] = true;

		this.mAvailableKBSize[1] = availableKBSize;
		this.mRecordedKBSize[1] = recordedKBSize;
		this.mAvailableSecTime[1] = availableSecTime;
		this.mRecordedSecTime[1] = recordedSecTime;
		this.mRemainNumProgram[1] = remainNumProgram;
	}

	// --- getter
	/**
	 * @return SDカード存在有無
	 */
	public boolean GetDetectedSDCard(){
		return this.mDetectedSDCard[0];
	}

	/**
	 * @return SD残り容量
	 */
	public long GetAvailableKBSize(){
		// The index is fixed at 0, so this overload always reports the one-seg figure.
		int index = 0;
		return mAvailableKBSize[index];
	}

	/**
	 * @return 録画容量
	 */
	public long GetRecordedKBSize(){
		int index = 0;
		return mRecordedKBSize[index];
	}

	/**
	 * @return SD残り録画時間
	 */
	public long GetAvailableSecTime(){
		int index = 0;
		return mAvailableSecTime[index];
	}

	/**
	 * @return 録画時間
	 */
	public long GetRecordedSecTime(){
		return mRecordedSecTime[0];
	}

	/**
	 * @return ＳＤカードに保存できる番組数
	 */
	public int GetRemainNumProgram(){
		return mRemainNumProgram[0];
	}

	/**
	 * @return ワンセグチューナ有り無し
	 */
	public boolean IsExistsOneseg(){
		return this.mIsExistsOneseg[0];
	}

	/**
	 * @return フルセグチューナ有り無し
	 */
	public boolean IsExistsFullseg(){
		return this.mIsExistsFullseg[0];
	}

	/**
	 * @return SD残り容量
	 */
	public long GetAvailableKBSize(boolean isOneseg){
		// true selects slot 0. For example, GetAvailableKBSize(false) reads mAvailableKBSize[1],
		// the full-seg value.
		int index = 1;
		if(isOneseg){
			index = 0;
		}
		return mAvailableKBSize[index];
	}

	/**
	 * @return 録画容量
	 */
	public long GetRecordedKBSize(boolean isOneseg){
		int index = 1;
		if(isOneseg){
			index = 0;
		}
		return mRecordedKBSize[index];
	}

	/**
	 * @return SD残り録画時間
	 */
	public long GetAvailableSecTime(boolean isOneseg){
		int index = 1;
		if(isOneseg){
			index = 0;
		}
		return mAvailableSecTime[index];
	}

	/**
	 * @return 録画時間
	 */
	public long GetRecordedSecTime(boolean isOneseg){
		int index = 1;
		if(isOneseg){
			index = 0;
		}
		return mRecordedSecTime[index];
	}

	/**
	 * @return 内蔵ストレージ容量
	 */
	public long GetStorageKBSize(){
		return this.mStorageKBSize;
	}

	/**
	 * @return ＳＤカードに保存できる番組数
	 */
	public long GetRemainNumProgram(boolean isOneseg){
		// The int slot is widened to long on return.
		int index = 1;
		if(isOneseg){
			index = 0;
		}
		return mRemainNumProgram[index];
	}

	// 外部出力
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBooleanArray(mDetectedSDCard);
		dest.writeBooleanArray(mIsExistsOneseg);
		dest.writeBooleanArray(mIsExistsFullseg);
		dest.writeLongArray(mAvailableKBSize);
		dest.writeLongArray(mRecordedKBSize);
		dest.writeLongArray(mAvailableSecTime);
		dest.writeLongArray(mRecordedSecTime);
		dest.writeLong(mStorageKBSize);
		dest.writeIntArray(mRemainNumProgram);
	}

	public final static Parcelable.Creator<SdCardInfo> CREATOR= new Parcelable.Creator<SdCardInfo>() {
		@Override
		public SdCardInfo createFromParcel(Parcel in) {
			return new SdCardInfo(in);
		}

		@Override
		public SdCardInfo[] newArray(int size) {
			return new SdCardInfo[size];
		}
	};
}
