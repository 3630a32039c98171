/*
 * Holds one recorded program row from the tuner service's SD content table and formats its fields
 * for display. An instance is filled either from a cursor the caller has positioned, through
 * setData(Cursor), or by lookup through setData(int, int, int, int). The lookup queries the
 * content provider by program number, storage type and segment type, then reuses setData(Cursor)
 * on the first row. The database keeps one combined segment column (0, 1 or 2), which is split
 * here into separate segment and content types and rebuilt for queries by the static converters.
 * The display helpers turn stored epoch seconds and byte counts into text, and the static helpers
 * format millisecond durations and ranges.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * SD program class of LT.<br>
 */
public class LTSdProgramData {
	/**
	 * These are the sdProfile_ values this class compares against. isTS treats profile 3 as a
	 * transport stream.
	 */
	public static final int SDPF_H264_MOBILE_VIDEO = 4;
	public static final int SDPF_ISDB_T_MOBILE_VIDEO = 3;

	/**
	 * Segment values held by the object are 0 and 1. The database column can also hold 2, the
	 * full-seg variant without a data broadcast, which setData splits into segment 1 plus content
	 * type 1.
	 */
	private static final int SEGMENT_TYPE_ONE_SEG = 0;
	private static final int SEGMENT_TYPE_FULL_SEG = 1;

	/**
	 * SIZE_G is 1073741824, which still fits in an int.
	 */
	private static final int SIZE_G = 1024 * 1024 * 1024;
	private static final int SIZE_M = 1024 * 1024;
	private static final int SIZE_K = 1024;

	/**
	 * This buffer is reused by getDetailFileSize and cleared at the start of each call.
	 */
	private StringBuffer mSizeBuffer = new StringBuffer();
	/**
	 * A value of -1 marks a field not yet loaded, and setData(int, int, int, int) rejects -1 keys.
	 */
	private int id_ = -1;
	private int programNo_ = -1;
	private int playedFlag_ = 0;
	private long durationMsec_ = -1L;
	private long resumeMsec_ = -1L;
	private String titleName_;
	private String programName_;
	private String stationName_;
	private long recordStartTime_ = 0; // Numbers of seconds that elapsed since 1970/1/1 0:00:00 (GMT).
	private long recordEndTime_ = 0; // Numbers of seconds that elapsed since 1970/1/1 0:00:00 (GMT).
	private int remoteControlId_ = 0;
	private int storageType_ = 0;
	private int segmentType_ = 0;
	private static final int SEGMENT_TYPE_FULL_SEG_NO_DATA_BROADCAST = 2;
	private long fileSize_ = 0;
	private int copyCount_ = 0;
	private String filePathName_;
	private int sdProfile_ = 0;

	private Context context_;

	private static String SELECTION = "_id = ?";

	private static final int CONTENT_TYPE_DEFAULT = 0;
	private static final int CONTENT_TYPE_MPEG2TS_NO_BML = 1;

	private int mProtect = 0;
	/**
	 * 0 is the default content type, and 1 means the row's segment column held 2.
	 */
	private int mContentType = 0;

	/**
	 * The three %d slots are filled with ints by String.format, in the order program number,
	 * storage type, database segment type.
	 */
	private String DB_WHERE_PROGRAM_NO_AND_STORAGE_TYPE_AND_SEGMENT_TYPE_FORMAT = "programNo ='%d' and storageType ='%d' and segmentType ='%d' ";

	/**
	 * constructor.<br>
	 * 
	 * @param context
	 */
	public LTSdProgramData(Context context) {
		context_ = context;
	}

	/**
	 * get duration text
	 * 
	 * @param durationInMilliSecond
	 * @return String
	 */
	public static final String getDurationText(long durationInMilliSecond) {
		// One minute or more is shown as whole minutes with the remainder dropped, and less than
		// that as seconds. For example, 90500 ms gives 1 minute and 59999 ms gives 59 seconds.
		Logger.d("getDurationText durationInMillis[%1$s]",
				durationInMilliSecond);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMilliSecond);
		if (minutes >= 1) {
			return App.getInstance().getString(R.string.label_general_minutes,
					minutes);
		} else {
			long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilliSecond);
			return App.getInstance().getString(R.string.label_general_second,
					seconds);
		}
	}

	/**
	 * get record date time text
	 * 
	 * @param startTimeInMillSecond
	 * @param stopTimeInMilliSecond
	 * @return String
	 */
	public static final String getRecordDateTimeText(long startTimeInMillSecond, long stopTimeInMilliSecond) {
		Logger.d("getRecordDateTimeText startInMillis[%1$s] stopInMillis[%2$s]",
				startTimeInMillSecond, stopTimeInMilliSecond);

		// Unlike the instance fields, which are in seconds, these arguments are milliseconds. A
		// negative value in either one returns an empty string.
		if (startTimeInMillSecond < 0 || stopTimeInMilliSecond < 0) {
			return "";
		}
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarStop = Calendar.getInstance();
		calendarStart.setTimeInMillis(startTimeInMillSecond);
		calendarStop.setTimeInMillis(stopTimeInMilliSecond);

		Date dateStart = calendarStart.getTime();
		Date dateStop = calendarStop.getTime();

		SimpleDateFormat dateFormatter = ReservationUtility.createDateFormatter();
		SimpleDateFormat timeFormatter = ReservationUtility.createTimeFormatter();

		// Only the start date is printed, followed by the start and stop times, so a range that
		// crosses midnight shows just its first date.
		String startDateTime = String.format("%1$s %2$s - %3$s",
				dateFormatter.format(dateStart), timeFormatter.format(dateStart), timeFormatter.format(dateStop));
		return startDateTime;
	}

	/**
	 * setData
	 * 
	 * @param cursor
	 * @return boolean
	 */
	public boolean setData(Cursor cursor) {
		// Reads columns by position, so the order must match the table's column order, which the
		// null-projection query in getSdProgramData returns. The cursor must already be on a row.
		// A null cursor returns false and leaves the fields untouched.
		Logger.d("setData cursor[%1$s]", cursor);

		if (cursor == null) {
			Logger.d("setData null");
			return false;
		} else {
			int index = 0;
			id_ = cursor.getInt(index++);
			programNo_ = cursor.getInt(index++);
			playedFlag_ = cursor.getInt(index++);
			durationMsec_ = cursor.getLong(index++);
			resumeMsec_ = cursor.getLong(index++);
			titleName_ = cursor.getString(index++);
			programName_ = cursor.getString(index++);
			stationName_ = cursor.getString(index++);
			recordStartTime_ = cursor.getLong(index++);
			recordEndTime_ = cursor.getLong(index++);
			remoteControlId_ = cursor.getInt(index++);
			storageType_ = cursor.getInt(index++);
			// The index is not advanced on this read, so the same column feeds both values. For
			// example, a database value of 2 gives segmentType_ 1 and mContentType 1.
			segmentType_ = toSegmentType(cursor.getInt(index));
			mContentType = toContentType(cursor.getInt(index++));
			filePathName_ = cursor.getString(index++);
			fileSize_ = cursor.getLong(index++);
			copyCount_ = cursor.getInt(index++);
			sdProfile_ = cursor.getInt(index++);
			mProtect = cursor.getInt(index++);
			return true;
		}
	}

	/**
	 * setData
	 * 
	 * @param programNo
	 * @param storageType
	 * @param segmentType
	 * @param contentType
	 * @return boolean
	 */
	public boolean setData(int programNo, int storageType, int segmentType, int contentType) {
		// paramCheck
		Logger.d("programNo=" + programNo + " storageType=" + storageType
				+ " segmentType" + segmentType);
		// A -1 in any of the three keys rejects the call before any field changes. contentType is
		// not checked.
		if (programNo == -1) {
			return false;
		}

		if (storageType == -1) {
			return false;
		}

		if (segmentType == -1) {
			return false;
		}

		// The keys are assigned before the query. If the lookup fails, they stay set while the
		// other fields keep their earlier values.
		programNo_ = programNo;
		storageType_ = storageType;
		segmentType_ = segmentType;
		mContentType = contentType;

		// On success, setData(Cursor) overwrites these same fields from the matched row.
		if (!getSdProgramData(programNo, storageType, segmentType, contentType)) {
			return false;
		}

		return true;
	}

	/**
	 * get id
	 * 
	 * @return int
	 */
	public int getId() {
		return id_;
	}

	/**
	 * get program no
	 * 
	 * @return int
	 */
	public int getProgramNo() {
		return programNo_;
	}

	/**
	 * get title
	 * 
	 * @return String
	 */
	public String getTitle() {
		return titleName_;
	}

	/**
	 * get duration millisecond
	 * 
	 * @return long
	 */
	public long getDurationMsec() {
		return durationMsec_;
	}

	/**
	 * get station name
	 * 
	 * @return String
	 */
	public String getStationName() {
		return stationName_;
	}

	/**
	 * get storage type
	 * 
	 * @return int
	 */
	public int getStorageType() {
		return storageType_;
	}

	/**
	 * get Segment type
	 * 
	 * @return int
	 */
	public int getSegmentType() {
		return segmentType_;
	}

	/**
	 * get copy count
	 * 
	 * @return int
	 */
	public int getCopyCount() {
		return copyCount_;
	}

	/**
	 * get profile
	 * 
	 * @return int
	 */
	public int getSdProfile() {
		return sdProfile_;
	}

	/**
	 * get Protect
	 * 
	 * @return int
	 */
	public int getProtect() {
		return mProtect;
	}

	/**
	 * get ContentType
	 * 
	 * @return int
	 */
	public int getContentType() {
		return mContentType;
	}

	/**
	 * is TS
	 * 
	 * @return boolean
	 */
	public boolean isTS() {

		// True for full-seg recordings or for profile 3. A one-seg recording with profile 4 gives
		// false.
		if (getSegmentType() == SEGMENT_TYPE_FULL_SEG) {
			return true;
		}

		if (sdProfile_ == LTSdProgramData.SDPF_ISDB_T_MOBILE_VIDEO) {
			return true;
		}

		return false;

	}

	/**
	 * get file path name
	 * 
	 * @return String
	 */
	public String getFilePathName() {
		return filePathName_;
	}

	/**
	 * get record start time
	 * 
	 * @return long
	 */
	public final long getRecordStartTime() {
		return recordStartTime_;
	}

	/**
	 * get record end time
	 * 
	 * @return long
	 */
	public final long getRecordEndTime() {
		return recordEndTime_;
	}

	/**
	 * getDisplayStartTime
	 * 
	 * @return String
	 */
	public String getDisplayStartTime() {
		Logger.d("getDisplayStartTime");

		// Only -1 is treated as missing, while the field's default is 0. The stored seconds are
		// multiplied by 1000 to get the milliseconds that Calendar expects.
		if (recordStartTime_ == -1) {
			return "";
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(recordStartTime_ * 1000);
		return getListFormatDate(calendar);
	}

	/**
	 * getDisplayDurationMsec
	 * 
	 * @return String
	 */
	public String getDisplayDurationMsec() {
		Logger.d("getDisplayDurationMsec");
		return getDurationText(durationMsec_);
	}

	/**
	 * getDetailStartTime
	 * 
	 * @return String
	 */
	public String getDetailStartTime() {
		Logger.d("getDetailStartTime");

		if (recordStartTime_ == -1) {
			return "";
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(recordStartTime_ * 1000);
		return getDetailFormatDate(calendar);
	}

	/**
	 * getRecordDetailTime
	 * 
	 * @return String
	 */
	public String getRecordDetailTime() {
		Logger.d("getRecordDetailTime");

		// Produces the pattern "yyyy/MM/dd (E) HH:mm - HH:mm". Each part becomes empty when its
		// time is -1.
		return getDetailStartTime() + " " + getRecordStartTimeText() + " - "
				+ getRecordEndTimeText();
	}

	/**
	 * getRecordStartTimeText
	 * 
	 * @return String
	 */
	private String getRecordStartTimeText() {
		Logger.d("getRecordStartTimeText");

		if (recordStartTime_ == -1) {
			return "";
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(recordStartTime_ * 1000);
		return getFormatTime(calendar);
	}

	/**
	 * getRecordEndTimeText
	 * 
	 * @return String
	 */
	private String getRecordEndTimeText() {
		Logger.d("getRecordEndTimeText");

		if (recordEndTime_ == -1) {
			return "";
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(recordEndTime_ * 1000);
		return getFormatTime(calendar);
	}

	/**
	 * getDetailFileSize
	 * 
	 * @return String
	 */
	public String getDetailFileSize() {
		Logger.d("getDetailFileSize");
		long size = this.fileSize_;

		// The shared buffer is reset so that text from an earlier call is not kept.
		mSizeBuffer.setLength(0);
		// The thresholds use strict greater-than, so exactly 1024 bytes prints "1024B" and 1536
		// bytes prints "1.50KB". %.2f uses the default locale's decimal separator.
		if (SIZE_G < size) {
			mSizeBuffer.append(String.format("%.2f", ((double) size)
					/ ((double) SIZE_G)));
			mSizeBuffer.append("GB");
		} else if (SIZE_M < size) {
			mSizeBuffer.append(String.format("%.2f", ((double) size)
					/ ((double) SIZE_M)));
			mSizeBuffer.append("MB");
		} else if (SIZE_K < size) {
			mSizeBuffer.append(String.format("%.2f", ((double) size)
					/ ((double) SIZE_K)));
			mSizeBuffer.append("KB");
		} else {
			mSizeBuffer.append(size + "");
			mSizeBuffer.append("B");
		}

		return mSizeBuffer.toString();
	}

	/**
	 * getResumeMsec
	 * 
	 * @return long
	 */
	public long getResumeMsec() {
		return resumeMsec_;
	}

	/**
	 * getSdProgramData
	 * 
	 * @param selectProgramNo
	 * @param storageType
	 * @param segmentType
	 * @param contentType
	 * @return boolean
	 */
	private boolean getSdProgramData(int selectProgramNo, int storageType,
			int segmentType, int contentType) {
		Logger.d("getSdProgramData programNo[%1$s] storageType[%2$s] segmentType[%3$s]",
				selectProgramNo, storageType, segmentType);
		Cursor cursor = null;

		try {
			Uri uri = AirTunerDBTable.SdContent.CONTENT_URI;
			// toDBSegmentType rebuilds the stored value, so full-seg with content type 1 queries
			// segment 2.
			String where = String.format(DB_WHERE_PROGRAM_NO_AND_STORAGE_TYPE_AND_SEGMENT_TYPE_FORMAT, selectProgramNo, storageType, toDBSegmentType(segmentType, contentType));

			ContentProviderClientUtility contentProvider = new ContentProviderClientUtility(context_);
			// A null projection returns every column, which setData(Cursor) then reads by
			// position.
			cursor = contentProvider.query(uri, null, where, null, null);
		} catch (Exception e) {
			LoggerRTM.e("SdProgramData#getSdProgramData : " + e.getMessage());
			return false;
		}

		if (cursor == null) {
			Logger.i("SdProgramData#getSdProgramData cursor is null.");
			return false;
		}

		// When no row matches, the cursor is closed and false is returned.
		if (cursor.getCount() == 0) {
			Logger.i("SdProgramData#getSdProgramData cursor is empty.");
			cursor.close();
			return false;
		}

		// Only the first matching row is loaded into this object.
		cursor.moveToFirst();
		setData(cursor);
		cursor.moveToNext();

		cursor.close();
		return true;
	}

	/**
	 * getContentProviderUri
	 * 
	 * @param tableName
	 * @return Uri
	 */
	@SuppressWarnings("unused")
	private Uri getContentProviderUri(String tableName) {
		Logger.d("getContentProviderUri tableName[%1$s]", tableName);

		return Uri.parse(LTSharedPreferences.getInstance()
				.getContentProviderUri(context_) + tableName);
	}

	/**
	 * getListFormatDate
	 * 
	 * @param date
	 * @return String
	 */
	private String getListFormatDate(Calendar date) {
		Logger.d("getListFormatDate date[%1$s]", date);

		// The weekday name follows the locale from CustomUtility.getDefaultLanguage. The detail
		// and time formatters below do the same.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd (E)",
				CustomUtility.getDefaultLanguage());
		String formatedDate = sdf.format(date.getTime());
		return formatedDate;
	}

	/**
	 * getDetailFormatDate
	 * 
	 * @param date
	 * @return String
	 */
	private String getDetailFormatDate(Calendar date) {
		Logger.d("getDetailFormatDate date[%1$s]", date);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd (E)",
				CustomUtility.getDefaultLanguage());
		String formatedDate = sdf.format(date.getTime());
		return formatedDate;
	}

	/**
	 * getFormatTime
	 * 
	 * @param time
	 * @return String
	 */
	private String getFormatTime(Calendar time) {
		Logger.d("getFormatTime time[%1$s]", time);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
				CustomUtility.getDefaultLanguage());
		String formatedTime = sdf.format(time.getTime());
		return formatedTime;
	}

    /**
     * A database segment value of 2 maps to content type 1, and every other value maps to 0.
     */
    public static int toContentType(int value) {
        switch (value) {
            case SEGMENT_TYPE_FULL_SEG_NO_DATA_BROADCAST:
                return CONTENT_TYPE_MPEG2TS_NO_BML;
            default:
                return CONTENT_TYPE_DEFAULT;
        }
    }

    /**
     * Only 0 stays one-seg. The values 1 and 2, and any unknown value, collapse to full-seg 1.
     */
    public static int toSegmentType(int value) {
        switch (value) {
            case SEGMENT_TYPE_ONE_SEG:
                return SEGMENT_TYPE_ONE_SEG;
            case SEGMENT_TYPE_FULL_SEG_NO_DATA_BROADCAST:
            case SEGMENT_TYPE_FULL_SEG:
            default:
                return SEGMENT_TYPE_FULL_SEG;
        }
    }

    /**
     * Inverse of the two converters above: full-seg with content type 1 becomes 2, and full-seg
     * with any other content type stays 1. Any other segment type passes through unchanged. A
     * round trip gives 2 → (1, 1) → 2.
     */
    public static int toDBSegmentType(int segmentType, int contentType) {
        switch (segmentType) {
            case SEGMENT_TYPE_FULL_SEG:
                switch (contentType) {
                    case CONTENT_TYPE_DEFAULT:
                        return segmentType;
                    case CONTENT_TYPE_MPEG2TS_NO_BML:
                        return SEGMENT_TYPE_FULL_SEG_NO_DATA_BROADCAST;
                }
                return segmentType;
            case SEGMENT_TYPE_ONE_SEG:
            default:
                return segmentType;
        }
    }
}
