/*
 * Carries a content title and a protect type between processes as a Parcelable. The title sits in
 * a one-slot SdExtInfo array so it can go through writeTypedArray and readTypedArray. Each
 * constructor sets only one of the two values, so the other keeps its default: a null title or
 * protect type 0.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class SdContentEditable implements Parcelable {

	// --- データ
	private SdExtInfo[] mTitleName = new SdExtInfo[1]; // タイトル名

	private int mProtectType = 0; // コンテンツのコピープロテクト

	// --- コンストラクタ
	public SdContentEditable(Parcel in) {
		// readTypedArray fills the existing one-slot array, so the parcel must hold an array of
		// exactly one element, or the read throws.
		in.readTypedArray(mTitleName, SdExtInfo.CREATOR);
		this.mProtectType = in.readInt();
	}

	// コンテンツのコピー世代管理
	public SdContentEditable(int mProtectType) {
		// The parameter shadows the field, so the this. prefix is what makes the assignment reach
		// the field.
		this.mProtectType = mProtectType;
	}

	/**
	 * @param title タイトル名
	 */
	public SdContentEditable(String title) {
		mTitleName[0] = new SdExtInfo(title); 
	}
	/**
	 * @param exInfo タイトル名
	 */
	public SdContentEditable(SdExtInfo exInfo) {
		mTitleName[0] = exInfo; 
	}
	// --- get
	/**
	 * @return タイトル名
	 */
	public SdExtInfo GetTitleName() {
		int idx = 0;
		return mTitleName[idx];
	}

	/**
	 * @return コンテンツのコピー世代管理
	 */
	public int GetProtectType(){
		return mProtectType;
	}

	// 外部出力
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written before the int, matching the read order in the Parcel constructor.
		dest.writeTypedArray(mTitleName, flags); 
		dest.writeInt(mProtectType);
	}

	/**
	 * Always returns 0, whatever value is given.
	 */
	public int SetProtect(int type){
		this.mProtectType = type;
		return 0;
	}

	public final static Parcelable.Creator<SdContentEditable> CREATOR = 
			new Parcelable.Creator<SdContentEditable>() {
		@Override
		public SdContentEditable createFromParcel(Parcel in) {
			return new SdContentEditable(in);
		}

		@Override
		public SdContentEditable[] newArray(int size) {
			return new SdContentEditable[size];
		}
	};
}
