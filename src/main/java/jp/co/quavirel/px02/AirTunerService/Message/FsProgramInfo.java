/*
 * Programme information for full-segment content that adds a service ID, a transport stream ID and
 * a content type to SdProgramInfo. These three fields are parcelled after the parent's fields and
 * can set a segmentType in the parent's ContentValues.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class FsProgramInfo extends SdProgramInfo {

	private int							mServiceId;				//サービスID
	private int							mTransportStreamId;		//トランスポートストリームID
	private int							mContentType;			//種別

	public static final int	SEGMENT_TYPE_FULL_SEG_NO_DATA_BROADCAST = 2;

	/****************************************************************/
	/**
	 *	サービスIDを取得する。
	 *
	 * @return サービスID
	 */
	public short GetServiceId() {
		// Returns the low 16 bits as a short. Example: a short -1 passed in is stored as int -1
		// and comes back as short -1; a parcelled 0x12345 comes back as 0x2345.
		return (short)(mServiceId & 0xffff);
	}

	/****************************************************************/
	/**
	 *	トランスポートストリームIDを取得する。
	 *
	 * @return トランスポートストリームID
	 */
	public short GetTransportStreamId() {
		return (short)(mTransportStreamId & 0xffff);
	}

	/****************************************************************/
	/**
	 *	コンテンツ種別を取得する。
	 *
	 * @return コンテンツ種別
	 */
	public int GetContentType() {
		return mContentType;
	}

	public static ContentValues getFsProgramInfoContentValue(FsProgramInfo programInfo){

		ContentValues contentValues = getSdProgramInfoContentValue(programInfo);

		// Content type 1 adds segmentType 2. ContentValues.put replaces any segmentType the parent
		// already placed under that key; other types leave the parent's values as they are.
		if(programInfo.GetContentType() == 1){
			contentValues.put("segmentType", SEGMENT_TYPE_FULL_SEG_NO_DATA_BROADCAST);
		}
		return contentValues;
	}

	public FsProgramInfo(int eventId, boolean karaoke, long startDate, long endDate, SdExtInfo shortInfo, SdExtInfo extendInfo, SdExtInfo componentInfo, long programLength, long recordedFileLength, short status, int streamId, int recordedProtectFlag, long okcycleRecCount, int okcycleMaxCont, SdExtInfo stationInfo, int shortInfoEncord, int extendInfoEncord, short serviceId, short transportStreamId, int contentType) {
		super(eventId, karaoke, startDate, endDate, shortInfo, extendInfo, componentInfo, programLength, recordedFileLength, status, streamId, recordedProtectFlag
				, okcycleRecCount, okcycleMaxCont, stationInfo, shortInfoEncord, extendInfoEncord);
		// The short arguments widen to int with sign extension, which the masked getters undo.
		mServiceId = serviceId;
		mTransportStreamId = transportStreamId;
		mContentType = contentType;
	}

	public FsProgramInfo(int eventId, boolean karaoke, long startDate, long endDate, String shortEvText1, String shortEvText2, String shortEvText3, long programLength, long recordedFileLength, short status, int streamId, int recordedProtectFlag, long okcycleRecCount, int okcycleMaxCont, String extEvText, SdProfile sdProfile, short serviceId, short transportStreamId, int contentType, int stationId) {
		super(eventId, karaoke, startDate, endDate, shortEvText1, shortEvText2, shortEvText3, programLength, recordedFileLength, status, streamId, recordedProtectFlag
				, okcycleRecCount, okcycleMaxCont, extEvText, sdProfile, stationId);
		mServiceId = serviceId;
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
		// The parent's fields go first, so the Parcel constructor must call super(dest) before
		// reading these three ints in the same order.
		super.writeToParcel(dest, flags);
		dest.writeInt(mServiceId);
		dest.writeInt(mTransportStreamId);
		dest.writeInt(mContentType);
	}

	/****************************************************************/
	/**
	 * Parcelから各フィールドを読み込みます。<br/>
	 *
	 *  @param dest 読み込み元Parcel
	 */
	public FsProgramInfo(Parcel dest)
	{
		// Reads the parent's fields through super(dest), then service ID, transport stream ID and
		// content type, mirroring writeToParcel.
		super(dest);
		mServiceId = dest.readInt();
		mTransportStreamId = dest.readInt();
		mContentType = dest.readInt();
	}

	/****************************************************************/
	/**
	 * FsProgramInfoのインスタンス作成を指示するためのCreatorを
	 * 外部クラスのフィールドとして保持します。
	 */
	public static final Parcelable.Creator<FsProgramInfo> CREATOR = new Parcelable.Creator<FsProgramInfo>()
		{
			public FsProgramInfo createFromParcel(Parcel p)
			{
				return new FsProgramInfo(p);
			}
			public FsProgramInfo[] newArray(int size)
			{
				return new FsProgramInfo[size];
			}
		};
}
