/*
 * Holds an original id string and a map from short TS ids to id strings, and sends both across a
 * Parcel. writeToParcel writes the string, then the entry count, then each key and value pair. The
 * Parcel constructor reads that same sequence and rebuilds the map.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SoftCasInfo implements Parcelable
{
	public static final Parcelable.Creator<SoftCasInfo> CREATOR = new Parcelable.Creator<SoftCasInfo>()
	{
		public SoftCasInfo createFromParcel(Parcel in)
		{
			return new SoftCasInfo(in);
		}

		public SoftCasInfo[] newArray(int size)
		{
			return new SoftCasInfo[size];
		}
	};

	/**
	 * Keys are unique, so setting an existing TS id replaces its string.
	 */
	private HashMap<Short, String>	tsRmpMakerIdDict_	= new HashMap<Short, String>();
	private String					originalRmpMakerId_;

	public void SetOriginalRmpMakerId(String originalRmpMakerId)
	{
		originalRmpMakerId_ = originalRmpMakerId;
	}

	public String GetOriginalRmpMakerId()
	{
		return originalRmpMakerId_;
	}

	public SoftCasInfo()
	{

	}

	public SoftCasInfo(Parcel in)
	{
		originalRmpMakerId_ = in.readString();

		int numOfTsId = in.readInt();
		for( int i = 0; i < numOfTsId; ++i )
		{
			// Keys are written as ints; narrowing back to short restores the original value
			// because every key began as a short.
			short tsId = (short) in.readInt();
			String rmpMakerId = in.readString();

			tsRmpMakerIdDict_.put(tsId, rmpMakerId);
		}
	}

	public void SetTsRmpMakerId(short tsId, String rmpMakerId) {
		tsRmpMakerIdDict_.put(tsId, rmpMakerId);
	}

	public int GetNumOfTsRmpMakerId()
	{
		return tsRmpMakerIdDict_.size();
	}

	/**
	 * Returns the map's live key view, so removing an id from it removes that entry here.
	 */
	public Set<Short> GetTsIdSet()
	{
		return tsRmpMakerIdDict_.keySet();
	}

	public String GetTsRmpMakerId(short tsId)
	{
		return tsRmpMakerIdDict_.get(tsId);
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		// Parcel writes a null string and reads it back as null.
		out.writeString(originalRmpMakerId_);

		int numOfTsId = tsRmpMakerIdDict_.size();
		out.writeInt(numOfTsId);

		// TsIdとTsRmpMakerIdの対を保存
		for( Map.Entry<Short, String> keyValue : tsRmpMakerIdDict_.entrySet() )
		{
			out.writeInt(keyValue.getKey());
			out.writeString(keyValue.getValue());
		}
	}

}
