/*
 * Record-start information for full-segment content that adds a transport stream ID and a content
 * type to SdRecordStartInfo. Both are appended after the parent's parcelled fields and read back
 * in the same order.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class FsRecordStartInfo extends SdRecordStartInfo {

	private int							mTransportStreamId;	//トランスポートストリームID
	private int							mContentType;		//種別


	public short GetTransportStreamId() {
		// Returns the low 16 bits as a short. Example: a short -32768 is stored as int -32768 and
		// returned as short -32768.
		return (short)(mTransportStreamId & 0xffff);
	}

	public int GetContentType() {
		return mContentType;
	}

	public FsRecordStartInfo(short streamId, String shortEvText1, String shortEvText2, String extEvText, long startDate, short status, short transportStreamId, int contentType) {
		super(streamId, shortEvText1, shortEvText2, extEvText, startDate, status);

		// Both constructors set the two added fields the same way after their differing parent
		// constructors.
		mTransportStreamId = transportStreamId;
		mContentType = contentType;
	}

	public FsRecordStartInfo(short pidINeedData, SdExtInfo shortInfo, SdExtInfo extendInfo, SdExtInfo componentInfo, long startDate, short status, short transportStreamId, int contentType) {
		super(pidINeedData, shortInfo, extendInfo, componentInfo, startDate, status);
		mTransportStreamId = transportStreamId;
		mContentType = contentType;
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
		// The added ints follow the parent's data, so the constructor below must read them after
		// super(dest), transport stream ID first.
		super.writeToParcel(dest, flags);
		dest.writeInt(mTransportStreamId);
		dest.writeInt(mContentType);
	}

	/****************************************************************/
	/**
	 * Parcelから各フィールドを読み込みます。<br/>
	 *
	 *  @param dest 読み込み元Parcel
	 */
	public FsRecordStartInfo(Parcel dest)
	{
		super(dest);
		mTransportStreamId = dest.readInt();
		mContentType = dest.readInt();
	}

	/****************************************************************/
	/**
	 * FsRecordStartInfoのインスタンス作成を指示するためのCreatorを
	 * 外部クラスのフィールドとして保持します。
	 */
	public static final Parcelable.Creator<FsRecordStartInfo> CREATOR = new Parcelable.Creator<FsRecordStartInfo>()
		{
			public FsRecordStartInfo createFromParcel(Parcel p)
			{
				return new FsRecordStartInfo(p);
			}
			public FsRecordStartInfo[] newArray(int size)
			{
				return new FsRecordStartInfo[size];
			}
		};
}
