/*
 * Carries a single recording end time across a Parcel as one long, read back by the Parcel
 * constructor through CREATOR.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class SdRecordEndInfo implements Parcelable{

	public static final Parcelable.Creator<SdRecordEndInfo> CREATOR = new Parcelable.Creator<SdRecordEndInfo>()
	{

		public SdRecordEndInfo createFromParcel(Parcel in)
		{
			return new SdRecordEndInfo(in);
		}

		public SdRecordEndInfo[] newArray(int size)
		{
			return new SdRecordEndInfo[size];
		}
	};
	
	private long mRecordEndTime;
	
	public int describeContents()
	{
		return 0;
	}

	public long getRecordEndTime(){ return mRecordEndTime;}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mRecordEndTime);

	}
	
	public SdRecordEndInfo( long RecordEndTime)
	{
		mRecordEndTime = RecordEndTime;

	}
	
	public SdRecordEndInfo(Parcel in)
	{
		mRecordEndTime = in.readLong();
	}
	
	/**
	 * Builds a pattern whose %s is then filled with the class's simple name, so an end time of
	 * 1000 yields "SdRecordEndInfo { RecordEndTime=1000 }".
	 */
	@Override
	public final String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("%s { ");
		sb.append("RecordEndTime="+getRecordEndTime());
		sb.append(" }");
		return String.format( sb.toString(), SdRecordEndInfo.class.getSimpleName());
	}

}
