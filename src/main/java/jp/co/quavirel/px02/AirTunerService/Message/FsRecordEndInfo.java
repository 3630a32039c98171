/*
 * Record-end information for full-segment content that adds no fields to SdRecordEndInfo. Its own
 * Creator makes unparcelled objects come back as FsRecordEndInfo rather than the parent type.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class FsRecordEndInfo extends SdRecordEndInfo {

	public FsRecordEndInfo(long startTime) {
		super(startTime);
	}

	/****************************************************************/
	/**
	 * Parcelから各フィールドを読み込みます。<br/>
	 *
	 *  @param dest 読み込み元Parcel
	 */
	public FsRecordEndInfo(Parcel dest)
	{
		super(dest);
	}

	/****************************************************************/
	/**
	 * FsRecordEndInfoのインスタンス作成を指示するためのCreatorを
	 * 外部クラスのフィールドとして保持します。
	 */
	public static final Parcelable.Creator<FsRecordEndInfo> CREATOR = new Parcelable.Creator<FsRecordEndInfo>()
		{
			// Builds through the Parcel constructor, which reads only what the parent wrote.
			public FsRecordEndInfo createFromParcel(Parcel p)
			{
				return new FsRecordEndInfo(p);
			}

			public FsRecordEndInfo[] newArray(int size)
			{
				return new FsRecordEndInfo[size];
			}
		};
}
