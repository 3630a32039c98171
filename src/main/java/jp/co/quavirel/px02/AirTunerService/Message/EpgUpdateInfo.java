/*
 * Parcelable holder pairing a broadcast type with the service IDs whose programme guide changed.
 * The Parcel constructor must read the fields in the same order writeToParcel writes them.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class EpgUpdateInfo implements Parcelable
{
	// 放送種別
	private BroadcastType		mBroadcastType;
	// 番組表更新の対象となったサービスID
	private int[]			mChangedServiceIdList;

	/****************************************************************/
	/**
	 *	放送種別を設定する。
	 *
	 * @param broadcastType
	 */
	public void SetBroadcastType(BroadcastType broadcastType)
	{
		mBroadcastType = broadcastType;
	}

	/****************************************************************/
	/**
	 *	放送種別を取得する
	 *
	 * @return 放送種別
	 */
	public BroadcastType GetBroadcastType()
	{
		return mBroadcastType;
	}

	/****************************************************************/
	/**
	 *	番組表更新の対象となったサービスID一覧を設定する。
	 *
	 * @param serviceIdList サービスID一覧
	 */
	public void SetChangedServiceIdList(int[] serviceIdList )
	{
		mChangedServiceIdList = serviceIdList;
	}

	/****************************************************************/
	/**
	 *	番組表更新の対象となったサービスID一覧を取得する。
	 *
	 * @return サービスID一覧
	 */
	public int[] GetChangedServiceIdList()
	{
		return mChangedServiceIdList;
	}

	/****************************************************************/
	/**
	 *	他プロセスへ渡すときに呼ばれるメソッドです。<br/>
	 *	本クラスのフィールドをParcelへ保存します。
	 * @param dest 保存先Parcel
	 * @param flags フラグ
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		// Both fields must be set before writing; a null broadcast type or list throws
		// NullPointerException here.
		dest.writeInt(mBroadcastType.toValue());
		// The length goes in ahead of the array so the reader can size its buffer before
		// readIntArray fills it.
		dest.writeInt(mChangedServiceIdList.length);
		dest.writeIntArray(mChangedServiceIdList);
	}

	/****************************************************************/
	/**
	 * 本クラスのインスタンスを他メッセージへ渡すために、
	 * Parcelableプロトコルに従うように宣言します。
	 *
	 * @return 0
	 */
	public int describeContents()
	{
		return 0;
	}

	/****************************************************************/
	/**
	 * EpgUpdateInfoのインスタンス作成を指示するためのCreatorを
	 * 外部クラスのフィールドとして保持します。
	 */
	public static final Creator<EpgUpdateInfo> CREATOR = new Creator<EpgUpdateInfo>()
	{
		public EpgUpdateInfo createFromParcel(Parcel p)
		{
			return new EpgUpdateInfo(p);
		}

		public EpgUpdateInfo[] newArray(int size)
		{
			return new EpgUpdateInfo[size];
		}
	};

	/****************************************************************/
	/**
	 * 空のインスタンスを生成します。
	 */
	public EpgUpdateInfo() {
	}

	/****************************************************************/
	/**
	 * 放送種別、番組表更新の対象となったサービスID一覧のパラメータが
	 * Parcelにセットされたことを想定して処理します。
	 *  @param dest 読み込み元Parcel
	 */
	public EpgUpdateInfo(Parcel dest) {
		// Reads in write order: type value, explicit length, then the array. Example: a list
		// {1024, 1025} is written as 2 followed by the array data, and read back into a new
		// int[2].
		mBroadcastType = BroadcastType.fromValue(dest.readInt());
		int len = dest.readInt();
		mChangedServiceIdList = new int[len];
		dest.readIntArray(mChangedServiceIdList);
	}
}
