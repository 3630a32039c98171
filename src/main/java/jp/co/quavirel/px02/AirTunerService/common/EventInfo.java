/*
 * Mutable holder for one broadcast program event, filled field by field through setters and turned
 * into a ProgramInfo message by getProgramInfo. Each setter overwrites its field without checking.
 * The id and next id start at -1, other numbers at 0 and strings at null until set. The long
 * description can be built up in pieces with addLongDescription.
 */
package jp.co.quavirel.px02.AirTunerService.common;

import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;

public class EventInfo {

	// ID
	private int Id_ = -1;
	// タイトル
	private String Title_;
	// 保持チャンネルのチャンネルテーブルID
	private String ChannelTableID_;
	// ジャンル1
	private int Genre1_ = 0;
	// ジャンル2
	private int Genre2_ = 0;
	// ジャンル3
	private int Genre3_ = 0;
	// 番組内容の開始時刻
	private int ScheduledStartTime_ = 0;
	// 番組内容の終了時刻
	private int ScheduledEndTime_ = 0;
	// コンテンツの説明
	private String Description_;
	// コンテンツの詳細説明
	private String LongDescription_;
	// Rating (レーティング)
	private int Rating_ = 0;
	// VideoComponent id
	private int VideoComponentType_ = 0;
	// AudioComponent id
	private int AudioComponentType_ = 0;
	// 字幕情報
	private int CaptionInfo_ = 0;
	// 字幕の言語情報
	private int[] CaptionLanguage_ = new int[2];
	// 課金情報が必要な番組につけられるフラグ
	private int CaProgramInfo_ = 0;
	// 課金情報の有無フラグ
	private int CaProgramInfoAvailable_ = 0;
	// 録画予約のID
	private int RecReservationID_ = 0;
	// 生放送の自動切替予約のID
	private int LiveReservationID_ = 0;
	// コピー制御の種類
	private int CopyFlag_ = 0;
	// Next ID
	private short NextId_ = -1;

	/**
	 * These three share-event fields are read only through their getters. getProgramInfo does not
	 * pass them, and it also leaves out the channel table id, the two reservation ids and the next
	 * id.
	 */
	private boolean hasShareEvent_;
	private short referServiceId_;
	private short referEventId_;

	/**
	 * ID
	 */
	public void setId(int id) {
		Id_ = id;
	}

	public int getId() {
		return Id_;
	}

	/**
	 * タイトル
	 */
	public void setTitle(String title) {
		Title_ = title;
	}

	public String getTitle() {
		return Title_;
	}

	/**
	 * 保持チャンネルのチャンネルテーブルID
	 */
	public void setChannelTableID(String channelTableID) {
		ChannelTableID_ = channelTableID;
	}

	public String getChannelTableID() {
		return ChannelTableID_;
	}

	/**
	 * ジャンル1
	 */
	public void setGenre1(int genre) {
		Genre1_ = genre;
	}

	public int getGenre1() {
		return Genre1_;
	}

	/**
	 * ジャンル2
	 */
	public void setGenre2(int genre) {
		Genre2_ = genre;
	}

	public int getGenre2() {
		return Genre2_;
	}

	/**
	 * ジャンル3
	 */
	public void setGenre3(int genre) {
		Genre3_ = genre;
	}

	public int getGenre3() {
		return Genre3_;
	}

	/**
	 * 番組内容の開始時刻
	 */
	public void setScheduledStartTime(int startTime) {
		ScheduledStartTime_ = startTime;
	}

	public int getScheduledStartTime() {
		return ScheduledStartTime_;
	}

	/**
	 * 番組内容の終了時刻
	 */
	public void setScheduledEndTime(int endTime) {
		ScheduledEndTime_ = endTime;
	}

	public int getScheduledEndTime() {
		return ScheduledEndTime_;
	}

	/**
	 * コンテンツの説明
	 */
	public void setDescription(String description) {
		Description_ = description;
	}

	public String getDescription() {
		return Description_;
	}

	/**
	 * コンテンツの詳細説明
	 */
	public void setLongDescription(String long_desc) {
		LongDescription_ = long_desc;
	}

	public String getLongDescription() {
		return LongDescription_;
	}

	/**
	 * Appends to the long description. When none is set yet, the argument becomes the description,
	 * so a first call with null leaves it null. Otherwise String.concat joins the two: "abc" then
	 * "def" gives "abcdef". A null argument at that point throws NullPointerException.
	 */
	public void addLongDescription(String aLongDescriptionToAppend) {
		if (LongDescription_ == null) {
			LongDescription_ = aLongDescriptionToAppend;
		} else {
			LongDescription_ = LongDescription_
					.concat(aLongDescriptionToAppend);
		}
	}

	/**
	 * コンテンツのRating(レーティング)
	 */
	public void setRating(int rating) {
		Rating_ = rating;
	}

	public int getRating() {
		return Rating_;
	}

	/**
	 * VideoComponent id
	 */
	public void setVideoComponentType(int type) {
		VideoComponentType_ = type;
	}

	public int getVideoComponentType() {
		return VideoComponentType_;
	}

	/**
	 * AudioComponent id
	 */
	public void setAudioComponentType(int type) {
		AudioComponentType_ = type;
	}

	public int getAudioComponentType() {
		return AudioComponentType_;
	}

	/**
	 * 字幕情報
	 */
	public void setCaptionInfo(int caption_info) {
		CaptionInfo_ = caption_info;
	}

	public int getCaptionInfo() {
		return CaptionInfo_;
	}

	/**
	 * 字幕の言語情報
	 */
	public void setCaptionLanguage(int mode1, int mode2) {
		// The array always has two slots, so both language codes are replaced together.
		CaptionLanguage_[0] = mode1;
		CaptionLanguage_[1] = mode2;
	}

	/**
	 * Returns the field itself, so writing into the returned array changes this event's caption
	 * languages.
	 */
	public int[] getCaptionLanguage() {
		return CaptionLanguage_;
	}

	/**
	 * 課金情報が必要な番組につけられるフラグ
	 */
	public void setCaProgramInfo(int ca_info) {
		CaProgramInfo_ = ca_info;
	}

	public int getCaProgramInfo() {
		return CaProgramInfo_;
	}

	/**
	 * 課金情報の有無フラグ
	 */
	public void setCaProgramInfoAvailable(int is_available) {
		CaProgramInfoAvailable_ = is_available;
	}

	public int getCaProgramInfoAvailable() {
		return CaProgramInfoAvailable_;
	}

	/**
	 * 録画予約のID
	 */
	public void setRecReservationID(int id) {
		RecReservationID_ = id;
	}

	public int getRecReservationID() {
		return RecReservationID_;
	}

	/**
	 * 生放送の自動切替予約のID
	 */
	public void setLiveReservationID(int id) {
		LiveReservationID_ = id;
	}

	public int getLiveReservationID() {
		return LiveReservationID_;
	}

	/**
	 * コピー制御の種類
	 */
	public void setCopyFlag(int copy_flag) {
		CopyFlag_ = copy_flag;
	}

	public int getCopyFlag() {
		return CopyFlag_;
	}

	/**
	 * Next Id
	 */
	public void setNextId(short next_id) {
		NextId_ = next_id;
	}

	public short getNextId() {
		return NextId_;
	}

	public void setHasShareEvent(boolean hasShareEvent) {
		hasShareEvent_ = hasShareEvent;
	}

	public boolean getHasShareEvent() {
		return hasShareEvent_;
	}

	public void setReferServiceId(short referServiceId) {
		referServiceId_ = referServiceId;
	}

	public short getReferServiceId() {
		return referServiceId_;
	}

	public void setReferEventId(short referEventId) {
		referEventId_ = referEventId;
	}

	public short getReferEventId() {
		return referEventId_;
	}

	/**
	 * Builds a new ProgramInfo from the current getter values on each call. The id is passed last,
	 * and the caption language array passed is this object's own array.
	 */
	public ProgramInfo getProgramInfo() {
		return new ProgramInfo(getTitle(), getGenre1(), getGenre2(),
				getGenre3(), getScheduledStartTime(), getScheduledEndTime(),
				getDescription(), getLongDescription(), getRating(),
				getVideoComponentType(), getAudioComponentType(),
				getCaptionInfo(), getCaProgramInfo(),
				getCaProgramInfoAvailable(), getCopyFlag(),
				getCaptionLanguage(), getId());
	}
}
