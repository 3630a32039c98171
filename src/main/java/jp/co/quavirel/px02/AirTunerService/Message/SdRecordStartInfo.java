/*
 * Carries a started recording's service id, names, start time and remote-control id across a
 * Parcel. Names are always held as SdExtInfo in one-element arrays: the String constructor wraps
 * each String, and the SdExtInfo constructor stores the objects as given. writeToParcel and the
 * Parcel constructor use the same field order, and the readers fill the existing length-1 arrays
 * in place, so the written arrays must also have length 1.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class SdRecordStartInfo implements Parcelable
{

	public static final Parcelable.Creator<SdRecordStartInfo> CREATOR =
			new Parcelable.Creator<SdRecordStartInfo>()
			{
				public SdRecordStartInfo createFromParcel(Parcel in)
				{
					return new SdRecordStartInfo(in);
				}

				public SdRecordStartInfo[] newArray(int size)
				{
					return new SdRecordStartInfo[size];
				}
			};

	private int mServiceId;
	private SdExtInfo[]	mTitleName	= new SdExtInfo[1];
	private SdExtInfo[]	mProgramName	= new SdExtInfo[1];
	private SdExtInfo[]	mStationName	= new SdExtInfo[1];
	private long mRecordStartTime;
	private int mRemoteControlID;

	public int describeContents()
	{
		return 0;
	}

	/**
	 * The short ids are sign-extended into int fields; masking to 16 bits and narrowing returns
	 * the original short, e.g. -2 stays -2. GetRemoteControlID works the same way.
	 */
	public short GetServiceId()
	{
		return (short) (mServiceId & 0xFFFF);
	}

	/**
	 * Returns the same SdExtInfo object stored in slot 0, not a copy.
	 */
	public SdExtInfo GetTitleName()
	{
		return mTitleName[0];
	}

	public SdExtInfo GetProgramName()
	{
		return mProgramName[0];
	}

	public SdExtInfo GetStationName()
	{
		return mStationName[0];
	}

	public long	GetRecordStartTime()
	{
		return mRecordStartTime;
	}

	public short GetRemoteControlID()
	{
		return (short)(mRemoteControlID & 0xFFFF);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mServiceId);
		dest.writeTypedArray(mTitleName, 0);
		dest.writeTypedArray(mProgramName, 0);
		dest.writeTypedArray(mStationName, 0);
		dest.writeLong(mRecordStartTime);
		dest.writeInt(mRemoteControlID);
	}

	/** コンストラクタ */
	public SdRecordStartInfo( short serviceId,
								String titleName,
								String mProgramtName,
								String stationName,
								long recordStartTime,
								short remoteControlID )
	{
		mServiceId = serviceId;
		mTitleName[0] = new SdExtInfo(titleName);
		mProgramName[0] = new SdExtInfo( mProgramtName );
		mStationName[0] = new SdExtInfo( stationName );
		mRecordStartTime = recordStartTime;
		mRemoteControlID = remoteControlID ;
	}

	public SdRecordStartInfo( short serviceId,
								SdExtInfo titleName,
								SdExtInfo mProgramtName,
								SdExtInfo stationName,
								long recordStartTime,
								short remoteControlID )
	{
		mServiceId = serviceId;
		mTitleName[0] = titleName;
		mProgramName[0] = mProgramtName ;
		mStationName[0] = stationName ;
		mRecordStartTime = recordStartTime;
		mRemoteControlID = remoteControlID ;
	}

	/** コンストラクタ */
	public SdRecordStartInfo(Parcel in)
	{
		mServiceId = in.readInt();
		in.readTypedArray(mTitleName, SdExtInfo.CREATOR);
		in.readTypedArray(mProgramName, SdExtInfo.CREATOR);
		in.readTypedArray(mStationName, SdExtInfo.CREATOR);
		mRecordStartTime = in.readLong();
		mRemoteControlID = in.readInt();
	}
}
