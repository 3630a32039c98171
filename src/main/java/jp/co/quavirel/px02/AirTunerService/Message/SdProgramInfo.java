/*
 * Carries one recorded program's playback state, text names, recording times, file details and
 * profile across Android Parcels and to and from database rows. Each text field has two forms: a
 * one-element SdExtInfo array used by the Parcel path, and a cached String used by the database
 * path. The String constructor fills only the Strings, while the SdExtInfo and Parcel constructors
 * fill only the arrays; the getters and writeToParcel convert between the two on demand.
 * getSdProgramInfoContentValue turns an instance into column values through the getters, and
 * getSdProgramInfo rebuilds one from a Cursor row under the same column names.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class SdProgramInfo implements Parcelable
{
    /**
     * These are the same numbers StorageType uses as database codes: 0 for SdCard and 1 for
     * EmbeddedStorage.
     */
    public static final int STORAGE_TYPE_SD = 0;
    public static final int STORAGE_TYPE_INTERNAL = 1;

    public static final int SEGMENT_TYPE_ONE_SEG = 0;
    public static final int SEGMENT_TYPE_FULL_SEG = 1;

	public static final Parcelable.Creator<SdProgramInfo> CREATOR = new Parcelable.Creator<SdProgramInfo>()
	{
		public SdProgramInfo createFromParcel(Parcel in)
		{
			return new SdProgramInfo(in);
		}

		public SdProgramInfo[] newArray(int size)
		{
			return new SdProgramInfo[size];
		}
	};

	private int			mProgramNo;
	/**
	 * Held as a one-element array because Parcel.readBooleanArray fills an existing array, whose
	 * length must match the written length of 1.
	 */
	private boolean[]	mPlayedFlag = new boolean[1];
	private long		mDurationMsec;
	private long		mResumeMsec;

	/**
	 * Slot 0 holds the SdExtInfo form and mTitleNameStr caches the String form; which one starts
	 * out set depends on the constructor used. The program, station and file path fields follow
	 * the same pattern.
	 */
	private SdExtInfo[]	mTitleName = new SdExtInfo[1];
	private String		mTitleNameStr = null;

	private SdExtInfo[]	mProgramName = new SdExtInfo[1];
	private String		mProgramNameStr = null;

	private SdExtInfo[]	mStationName = new SdExtInfo[1];
	private String		mStationNameStr = null;

	private long 		mRecordStartTime;
	private long 		mRecordEndTime;
	/**
	 * Holds a 16-bit id that the constructors sign-extend from a short, so a passed -1 is stored
	 * as -1.
	 */
	private int			mRemoteControlID = 0xFFFF;

	private SdExtInfo[]	mFilePathName = new SdExtInfo[1];
	private String		mFilePathNameStr = null;
	
	private SdProfile mSdProfile = null;

	private long		mFileSize;
	private int			mCopyCount;
	private int			mStorageType;
	private int			mSegmentType;
	
	private int			mIsProtected = 0;

	/**
	 * Used by getSdProgramInfo for database rows. Names and path arrive as Strings and are kept
	 * only in the String caches, so the SdExtInfo slots stay null until writeToParcel builds them.
	 */
	public SdProgramInfo(    
	        int programNo
	        , boolean playedFlag
	        , long durationMsec
	        , long resumeMsec
	        , String titleName
	        , String programName
	        , String stationName
	        , long recordStartTime
	        , long recordEndTime
	        , short remoteControlID
	        , int storageType
	        , int segmentType
	        , long fileSize
	        , int copyCount
	        , String filePathName
	        , SdProfile sdProfile
	        , int isProtected
			)
	{
		mProgramNo		= programNo;
		mPlayedFlag[0]	= playedFlag;
		mDurationMsec	= durationMsec;
		mResumeMsec		= resumeMsec;

		mTitleNameStr = titleName;
		mProgramNameStr = programName;
		mStationNameStr = stationName;		

		mRecordStartTime  = recordStartTime;
		mRecordEndTime    = recordEndTime;
		mRemoteControlID  = remoteControlID;
		mStorageType      = storageType;
		mSegmentType      = segmentType;
		mFileSize         = fileSize;
		mCopyCount        = copyCount;

		mFilePathNameStr = filePathName;
		mSdProfile = sdProfile;
		mIsProtected	   = isProtected;
	}
	
	/**
	 * Used for SdExtInfo-based data. Names and path go into slot 0 and the String caches are
	 * filled lazily by the getters; the profile arrives as its int code and is converted through
	 * SdProfile.fromValue.
	 */
	public SdProgramInfo(    
			int programNo
	        , boolean playedFlag
	        , long durationMsec
	        , long resumeMsec
	        , SdExtInfo titleName
	        , SdExtInfo programName
	        , SdExtInfo stationName
	        , long recordStartTime
	        , long recordEndTime
	        , short remoteControlID
	        , int storageType
	        , int segmentType
	        , long fileSize
	        , int copyCount
	        , SdExtInfo filePathName
	        , int sdProfile
	        , int isProtected
		)
	{
		mProgramNo		= programNo;
		mPlayedFlag[0]	= playedFlag;
		mDurationMsec	= durationMsec;
		mResumeMsec		= resumeMsec;

		mTitleName[0] = titleName;
		mProgramName[0] = programName;
		mStationName[0] = stationName;		

		mRecordStartTime  = recordStartTime;
		mRecordEndTime    = recordEndTime;
		mRemoteControlID  = remoteControlID;
		mStorageType      = storageType;
		mSegmentType      = segmentType;
		mFileSize         = fileSize;
		mCopyCount        = copyCount;

		mFilePathName[0] = filePathName;
		mSdProfile = SdProfile.fromValue(sdProfile);
		mIsProtected	   = isProtected;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Each typed array read fills the
	 * existing one-element slot, so every written array must have length 1, which slotOf
	 * guarantees.
	 */
	public SdProgramInfo(Parcel in)
	{
		mProgramNo = in.readInt();
		in.readBooleanArray(mPlayedFlag);
		mDurationMsec = in.readLong();
		mResumeMsec = in.readLong();
		
		in.readTypedArray(mTitleName, SdExtInfo.CREATOR);
		in.readTypedArray(mProgramName, SdExtInfo.CREATOR);
		in.readTypedArray(mStationName, SdExtInfo.CREATOR);

		mRecordStartTime = in.readLong();
		mRecordEndTime = in.readLong();
		mRemoteControlID = in.readInt();
		mStorageType = in.readInt();
		mSegmentType = in.readInt();
		mFileSize = in.readLong();
		mCopyCount = in.readInt();

		in.readTypedArray(mFilePathName, SdExtInfo.CREATOR);

		mSdProfile = SdProfile.fromValue(in.readInt());
		mIsProtected = in.readInt();
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * The field's SdExtInfo slot as held, or, when only its String is held, a slot made from that String.
	 */
	private static SdExtInfo[] slotOf(SdExtInfo[] slot, String str)
	{
		// If both are null, the original slot is returned, so a null element is written and read
		// back as null. A non-null slot wins over the String even when both are set; for example,
		// a null slot with "News" yields a new slot holding SdExtInfo("News").
		return (null != slot[0] || null == str) ? slot : new SdExtInfo[] { new SdExtInfo(str) };
	}

	/**
	 * A text field held only as a String is written as an SdExtInfo made from it, so the reader
	 * gets slot 0 either way. mSdProfile must be non-null because toValue is called on it.
	 */
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(mProgramNo);
		out.writeBooleanArray(mPlayedFlag);
		out.writeLong(mDurationMsec);
		out.writeLong(mResumeMsec);

		out.writeTypedArray(slotOf(mTitleName, mTitleNameStr), 0);
		out.writeTypedArray(slotOf(mProgramName, mProgramNameStr), 0);
		out.writeTypedArray(slotOf(mStationName, mStationNameStr), 0);
		
		out.writeLong(mRecordStartTime);
		out.writeLong(mRecordEndTime);
		out.writeInt(mRemoteControlID);
		out.writeInt(mStorageType);
		out.writeInt(mSegmentType);
		out.writeLong(mFileSize);
		out.writeInt(mCopyCount);

		out.writeTypedArray(slotOf(mFilePathName, mFilePathNameStr), 0);
		
		out.writeInt(mSdProfile.toValue());
		out.writeInt(mIsProtected);
	}

    public int GetProgramNo()
    {
        return mProgramNo;
    }

    public boolean GetPlayedFlag()
    {
        return mPlayedFlag[0];
    }

    public long GetDurationMsec()
    {
        return mDurationMsec;
    }

    public long GetResumeMsec()
    {
        return mResumeMsec;
    }

    /**
     * Converts slot 0 to a String on the first call and caches it, so later calls return the same
     * String. This relies on slot 0 being set whenever the String was not given, as the SdExtInfo
     * and Parcel constructors do.
     */
    public String GetTitleName()
    {
    	if( null == mTitleNameStr )
    	{
    		mTitleNameStr = mTitleName[0].toString();
    	}
        return mTitleNameStr;
    }

    public String GetProgramName()
    {
    	if( null == mProgramNameStr )
    	{
    		mProgramNameStr = mProgramName[0].toString();
    	}
        return mProgramNameStr;
    }

    public String GetStationName()
    {
    	if( null == mStationNameStr )
    	{
    		mStationNameStr = mStationName[0].toString();
    	}
        return mStationNameStr;
    }

    public long GetRecordStartTime()
    {
        return mRecordStartTime;
    }

    public long GetRecordEndTime()
    {
        return mRecordEndTime;
    }

    /**
     * Masking to 16 bits and narrowing returns the original short: a stored -1 becomes 0xFFFF and
     * narrows back to -1.
     */
    public short GetRemoteControlID()
    {
        return (short)( mRemoteControlID & 0xFFFF );
    }

    public int GetStorageType()
    {
        return mStorageType;
    }

    public int GetSegmentType()
    {
        return mSegmentType;
    }

    public long GetFileSize()
    {
        return mFileSize;
    }

    public int GetCopyCount()
    {
        return mCopyCount;
    }

    public String GetFilePathName()
    {
    	if( null == mFilePathNameStr )
    	{
    		mFilePathNameStr = mFilePathName[0].toString();
    	}
        return mFilePathNameStr;
    }
    
    public SdProfile GetSdProfile()
    {
        return mSdProfile;
    }
    
    public int GetIsProtected()
    {
        return mIsProtected;
    }
    
    /**
     * Maps each getter to a column of the same name. playedFlag becomes 1 or 0, the remote-control
     * id is put as a Short and the profile as its int code. Calling the String getters here also
     * fills their caches on info.
     */
    public static ContentValues getSdProgramInfoContentValue( SdProgramInfo info )
    {
		// SdProgramInfoデータをセット
		ContentValues insertValues = new ContentValues();
		
		insertValues.put("programNo", info.GetProgramNo());
		insertValues.put("playedFlag", (info.GetPlayedFlag()?1:0));
		insertValues.put("durationMsec", info.GetDurationMsec());
		insertValues.put("resumeMsec", info.GetResumeMsec());
		insertValues.put("titleName", info.GetTitleName());
		insertValues.put("programName", info.GetProgramName());
		insertValues.put("stationName", info.GetStationName());
		insertValues.put("recordStartTime", info.GetRecordStartTime());
		insertValues.put("recordEndTime", info.GetRecordEndTime());
		insertValues.put("remoteControlID", info.GetRemoteControlID());
		insertValues.put("storageType", info.GetStorageType());
		insertValues.put("segmentType", info.GetSegmentType());
		insertValues.put("filePathName", info.GetFilePathName());
		insertValues.put("fileSize", info.GetFileSize());
		insertValues.put("copyCount", info.GetCopyCount());
		insertValues.put("sdProfile", info.GetSdProfile().toValue());
		insertValues.put("isProtected", info.GetIsProtected());
		
		return insertValues;
    }
    
    /**
     * Looks up every column by name, so column order in the query does not matter. playedFlag is
     * true for any non-zero value, sdProfile goes through SdProfile.fromValue, and the result
     * holds names and path only as Strings.
     */
    public static SdProgramInfo getSdProgramInfo( Cursor cursor )
    {
		int programNo			= cursor.getInt(cursor.getColumnIndex("programNo"));
		int playedFlag			= cursor.getInt(cursor.getColumnIndex("playedFlag"));
		long durationMsec		= cursor.getLong(cursor.getColumnIndex("durationMsec"));
		long resumeMsec			= cursor.getLong(cursor.getColumnIndex("resumeMsec"));
		String titleName		= cursor.getString(cursor.getColumnIndex("titleName"));
		String programName		= cursor.getString(cursor.getColumnIndex("programName"));
		String stationName		= cursor.getString(cursor.getColumnIndex("stationName"));
		long recordStartTime	= cursor.getLong(cursor.getColumnIndex("recordStartTime"));
		long recordEndTime		= cursor.getLong(cursor.getColumnIndex("recordEndTime"));
		short remoteControlID	= cursor.getShort(cursor.getColumnIndex("remoteControlID"));
		int storageType			= cursor.getInt(cursor.getColumnIndex("storageType"));
		int segmentType			= cursor.getInt(cursor.getColumnIndex("segmentType"));
		String filePathName		= cursor.getString(cursor.getColumnIndex("filePathName"));
		long fileSize			= cursor.getLong(cursor.getColumnIndex("fileSize"));
		int copyCount			= cursor.getInt(cursor.getColumnIndex("copyCount"));
		int sdProfile	   		= cursor.getInt(cursor.getColumnIndex("sdProfile"));
		int isProtected	   		= cursor.getInt(cursor.getColumnIndex("isProtected"));

		SdProgramInfo info = new SdProgramInfo(
				programNo,
				(playedFlag == 0) ? false : true,
				durationMsec,
				resumeMsec,
				titleName,
				programName,
				stationName,
				recordStartTime,
				recordEndTime,
				remoteControlID,
				storageType,
				segmentType,
				fileSize,
				copyCount,
				filePathName,
				SdProfile.fromValue(sdProfile),
				isProtected);

		// Writes the values just read to the info log, framed by marker lines.
		Logger.i( "********" );
		Logger.i( "programNo=" + programNo );
		Logger.i( "playedFlag=" + playedFlag );
		Logger.i( "durationMsec=" + durationMsec );
		Logger.i( "resumeMsec=" + resumeMsec );
		Logger.i( "titleName=" + titleName );
		Logger.i( "programName=" + programName );
		Logger.i( "stationName=" + stationName );
		Logger.i( "recordStartTime=" + recordStartTime );
		Logger.i( "recordEndTime=" + recordEndTime );
		Logger.i( "remoteControlID=" + remoteControlID );
		Logger.i( "storageType=" + storageType );
		Logger.i( "filePathName=" + filePathName );
		Logger.i( "fileSize=" + fileSize );
		Logger.i( "copyCount=" + copyCount );
		Logger.i( "sdProfile=" + SdProfile.fromValue(sdProfile).name() );
		Logger.i( "isProtected=" + isProtected );
		Logger.i( "********" );
		
		return info;
    }

}
