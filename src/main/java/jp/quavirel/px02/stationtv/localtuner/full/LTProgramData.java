/*
 * Holds one program row read from a database cursor as a ProgramInfo plus its channel table ID,
 * and formats its start and end times for display. setData must run first: until then info_ is
 * null, the time getters return null and getTitle returns the title_ field instead.
 * checkProgramData compares two instances field by field through their ProgramInfo objects, using
 * a null-safe string comparison for the text fields.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;

public class LTProgramData {
	// time type
	public static final int	REALTIME = 0;
	public static final int	RECORD   = 1;

	// DBから保存する番組情報（現在）
	private String channelTableId_				= null;		// チャンネルテーブルID
	private int    eventId_						= 0;		// イベント(番組)ID
	private int    genre1_						= -1;		// ジャンル1
	private int    genre2_						= -1;		// ジャンル2
	private int    genre3_						= -1;		// ジャンル3
	private String title_						= "";		// タイトル
	private int    scheduledStartTime_			= 0;		// 放送開始日時
	private int    scheduledEndTime_			= 0;		// 放送終了日時
	private String description_					= null;		// 番組内容
	private String longDescription_				= null;		// 番組内容(詳細)
	private int    rating_						= -1;		// 視聴年齢制限
	private int    videoComponentType_			= 0;		// 映像コンポーネントタイプ
	private int    audioComponentType_			= 0;		// 音声コンポーネントタイプ(DUAL時のみ指定)
	private int    captionInfo_					= 0;		// 字放送コンポーネント
	private int    caProgramInfo_				= 0;		// 課金コンポーネント
	private int    caProgramInfoAvailable_		= 0;		// 課金コンポーネント(視聴可否)
	private String copyCount_					= null;		// 複製制限

	// 現在の番組情報
	private ProgramInfo info_					= null;

	/**
	 * Reads the cursor's current row by fixed column positions 0 to 18, so the query's column
	 * order must match these indices exactly and the cursor must already sit on a row. Only info_
	 * and channelTableId_ are updated, and the method returns true in every case.
	 */
	public boolean setData( Cursor cur ) {
		String title = cur.getString(0);
		int eventId = cur.getInt(1);
		int genre1 = cur.getInt(2);
		int genre2 = cur.getInt(3);
		int genre3 = cur.getInt(4);
		int column5Value = cur.getInt(5);
		String description = cur.getString(6);
		String longDescription = cur.getString(7);
		int scheduledStartTime = cur.getInt(8);
		int scheduledEndTime = cur.getInt(9);
		int rating = cur.getInt(10);

		int videoComponentType = cur.getInt(11);
		// Columns 12 and 13 go to ProgramInfo together as a two-element array, separate from the
		// single caption value read from column 14.
		int[] captionInfoArray = new int[2];
		captionInfoArray[0] = cur.getInt(12);
		captionInfoArray[1] = cur.getInt(13);
		int captionInfo = cur.getInt(14);
		int caProgramInfo = cur.getInt(15);
		int caProgramInfoAvailable = cur.getInt(16);
		String channelTableId = cur.getString(17);

		int audioComponentType = cur.getInt(18);
		info_ = new ProgramInfo(title, eventId, genre1, genre2, genre3, column5Value, description, longDescription, scheduledStartTime, scheduledEndTime,
				rating, videoComponentType, captionInfo, caProgramInfo, caProgramInfoAvailable, captionInfoArray, audioComponentType);
		channelTableId_ = channelTableId;
		return true;
	}

	public String getChannelId() {
		return this.channelTableId_;
	}

	public String getTitle() {
		if( info_ == null ) {
			return title_;
		}
		return info_.GetTitle();
	}
	public String getTimeScheduleStart() {
		if( info_ == null ) {
			return null;
		}
		Calendar onDisplay = Calendar.getInstance();
		// The stored time is in seconds. Casting to long before multiplying by 1000 avoids int
		// overflow: 1,700,000,000 s is 1,700,000,000,000 ms, far above Integer.MAX_VALUE
		// (2,147,483,647). The result is formatted as HH:mm in the default time zone of
		// Calendar.getInstance().
		onDisplay.setTimeInMillis(((long) info_.GetScheduledStartTime())  * 1000);
		return getFormatTime(onDisplay);
	}
	public String getTimeScheduleEnd() {
		if( info_ == null ) {
			return null;
		}
		// An end time that is not after the start, such as 0, yields null instead of a time
		// string.
		if( info_.GetScheduledEndTime() <= info_.GetScheduledStartTime() ) {
			return null;
		}
		Calendar onDisplay = Calendar.getInstance();
		onDisplay.setTimeInMillis(((long) info_.GetScheduledEndTime())  * 1000);
		return getFormatTime(onDisplay);
	}

	public ProgramInfo getInfo() {
		return info_;
	}

	private String getFormatDate(Calendar epg) {
		return new SimpleDateFormat("MM/dd (E)", CustomUtility.getDefaultLanguage()).format(epg.getTime());
	}

	private String getFormatTime(Calendar epg) {
		return new SimpleDateFormat("HH:mm", CustomUtility.getDefaultLanguage()).format(epg.getTime());
	}

	/**
	 * Two instances count as equal when both lack program info, and a null pData is treated like
	 * one whose info_ is null. Otherwise title, the three genres, start and end times, both
	 * descriptions, video and audio component types, caption info and copy flag must all match.
	 * Event ID, rating, the charge fields and the channel ID are not compared.
	 */
	public boolean checkProgramData(LTProgramData pData) {
		if(pData == null) {
			if(this.info_ == null) {
				return true;
			} else {
				return false;
			}
		} else if(pData.info_ == null) {
			if(this.info_ == null) {
				return true;
			} else {
				return false;
			}
		}

		// Reached only when pData.info_ is non-null, so a null info_ here means the two differ.
		if(this.info_ == null) {
			return false;
		} else if(checkString(this.info_.GetTitle(), pData.info_.GetTitle()) == false) {
			return false;
		} else if(this.info_.GetGenre1() != pData.info_.GetGenre1()) {
			return false;
		} else if(this.info_.GetGenre2() != pData.info_.GetGenre2()) {
			return false;
		} else if(this.info_.GetGenre3() != pData.info_.GetGenre3()) {
			return false;
		} else if(this.info_.GetScheduledStartTime() != pData.info_.GetScheduledStartTime()) {
			return false;
		} else if(this.info_.GetScheduledEndTime() != pData.info_.GetScheduledEndTime()) {
			return false;
		} else if(checkString(this.info_.GetDescription(), pData.info_.GetDescription()) == false) {
			return false;
		} else if(checkString(this.info_.GetLongDescription(), pData.info_.GetLongDescription()) == false) {
			return false;
		} else if(this.info_.GetVideoComponentType() != pData.info_.GetVideoComponentType()) {
			return false;
		} else if(this.info_.GetAudioComponentType() != pData.info_.GetAudioComponentType()) {
			return false;
		} else if(this.info_.GetCaptionInfo() != pData.info_.GetCaptionInfo()) {
			return false;
		} else if(this.info_.GetCopyFlag() != pData.info_.GetCopyFlag()) {
			return false;
		}
		return true;
	}

	/**
	 * Two nulls match, a null and a non-null string do not, and otherwise String.equals decides.
	 */
	private boolean checkString(String strA, String strB) {
		if(strA == null) {
			if(strB == null) {
				return true;
			} else {
				return false;
			}
		} else if(strB == null) {
			return false;
		} else if(strA.equals(strB) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Builds one comma-separated debug line from the private fields, ending with info_'s own
	 * string form.
	 */
	public String getLogString() {
		String log = "";
		log += "title_=" + title_ + ", ";
		log += "channelTableId_=" + channelTableId_ + ", ";
		log += "eventId_=" + eventId_ + ", ";
		log += "genre1_=" + genre1_ + ", ";
		log += "genre2_" + genre2_ + ", ";
		log += "genre3_=" + genre3_ + ", ";
		log += "scheduledStartTime_=" + scheduledStartTime_ + ", ";
		log += "scheduledEndTime_=" + scheduledEndTime_ + ", ";
		log += "description_=" + description_ + ", ";
		log += "longDescription_=" + longDescription_ + ", ";
		log += "rating_=" + rating_ + ", ";
		log += "videoComponentType_=" + videoComponentType_ + ", ";
		log += "audioComponentType_=" + audioComponentType_ + ", ";
		log += "captionInfo_=" + captionInfo_ + ", ";
		log += "caProgramInfo_" + caProgramInfo_ + ", ";
		log += "caProgramInfoAvailable_=" + caProgramInfoAvailable_ + ", ";
		log += "copyCount_" + copyCount_ + ", ";
		log += "info_" + info_;
		return log;
	}
}
