/*
 * Mutable holder for one recorded video item's metadata: title, URI, channel, genres, schedule,
 * descriptions, component types, copy and protection values, recording state, offsets and related
 * links. Each field has a plain setter and getter with no checks or conversion, so a getter
 * returns exactly what the last setter stored, or the field's starting value. String fields start
 * as null and int fields as 0, except the id, which starts at -1.
 */
package jp.co.quavirel.px02.AirTunerService.common;

// 映像録画コンテンツ情報
public class RecContentInfo {
	/**
	 * Starts at -1, unlike the other int fields, so getId returns -1 until setId is called.
	 */
	private int Id_ = -1;
	private String Title_;
	private String ContentUri_;
	private String ChannelName_;
	/**
	 * No initializer, so this reads 0 until set; the same holds for Duration_, Protection_, the
	 * two state fields and both offsets.
	 */
	private int ChannelNr_;
	private String ChannelTableID_;
	
	/**
	 * The three genre slots are independent of each other, and any slot never set reads 0.
	 */
	private int Genre1_ = 0;
	private int Genre2_ = 0;
	private int Genre3_ = 0;
	/**
	 * Start and end are stored as given: nothing here checks that end follows start or that
	 * Duration_ matches their difference.
	 */
	private int ScheduledStartTime_ = 0;
	private int ScheduledEndTime_ = 0;
	private int Duration_;
	private String Description_;
	private String LongDescription_;
	private int Rating_ = 0;							// レーティング（年齢制限）
	private int VideoComponentType_ = 0;
	private int AudioComponentType_ = 0;
	private int CaptionInfo_ = 0;	
	/**
	 * This value and CaProgramInfoAvailable_ are separate fields, and setting one leaves the other
	 * unchanged.
	 */
	private int CaProgramInfo_ = 0;
	private int CaProgramInfoAvailable_ = 0;
	/**
	 * Reads 0 until setCopyCount is called; no range is enforced, so negative counts are kept as
	 * given.
	 */
	private int CopyCount_ = 0;

	/**
	 * The record quality, label and relation fields are strings that stay null until their setters
	 * run.
	 */
	private String DesiredRecordQuality_;
	private int Protection_;
	private String Label_;
	/**
	 * RecordingState_ and RecordedState_ are distinct ints with separate setters, and neither is
	 * derived from the other.
	 */
	private int RecordingState_;
	private int RecordedState_;
	private int ResumeOffset_;
	private int StartOffset_;
	private String RelationTag_;
	private String RelationSiteUri_;
	private String Thumbnail_;
	
	public void setId(int id) {
		Id_ = id;
	}
	public int getId() {
		return Id_;
	}
	/**
	 * Stores the reference as given; null is accepted and is returned by getTitle.
	 */
	public void setTitle(String title) {
		Title_ = title;
	}
	public String getTitle() {
		return Title_;
	}
	public void setContentUri(String uri) {
		ContentUri_ = uri;
	}
	public String getContentUri() {
		return ContentUri_;
	}
	public void setChannelName(String name) {
		ChannelName_ = name;
	}
	public String getChannelName() {
		return ChannelName_;
	}
	public void setChannelNr(int nr) {
		ChannelNr_ = nr;
	}
	public int getChannelNr() {
		return ChannelNr_;
	}
	public void setChannelTableID(String id) {
		ChannelTableID_ = id;
	}
	public String getChannelTableID() {
		return ChannelTableID_;
	}
	public void setGenre1(int genre) {
		Genre1_ = genre;
	}
	public int getGenre1() {
		return Genre1_;
	}
	public void setGenre2(int genre) {
		Genre2_ = genre;
	}
	public int getGenre2() {
		return Genre2_;
	}
	public void setGenre3(int genre) {
		Genre3_ = genre;
	}
	public int getGenre3() {
		return Genre3_;
	}
	/**
	 * The int is stored unchanged, so the caller must use one time unit for start and end.
	 */
	public void setScheduledStartTime(int time) {
		ScheduledStartTime_ = time;
	}
	public int getScheduledStartTime() {
		return ScheduledStartTime_;
	}
	public void setScheduledEndTime(int end) {
		ScheduledEndTime_ = end;
	}
	public int getScheduledEndTime() {
		return ScheduledEndTime_;
	}
	public void setDuration(int duration) {
		Duration_ = duration;
	}
	public int getDuration() {
		return Duration_;
	}
	public void setDescription(String description) {
		Description_ = description;
	}
	public String getDescription() {
		return Description_;
	}
	public void setLongDescription(String longDescription) {
		LongDescription_ = longDescription;
	}
	public String getLongDescription() {
		return LongDescription_;
	}
	public void setRating(int rating) {
		Rating_ = rating;
	}
	public int getRating() {
		return Rating_;
	}
	public void setVideoComponentType(int componentType) {
		VideoComponentType_ = componentType;
	}
	public int getVideoComponentType() {
		return VideoComponentType_;
	}
	public void setAudioComponentType(int componentType) {
		AudioComponentType_ = componentType;
	}
	public int getAudioComponentType() {
		return AudioComponentType_;
	}
	public void setCaptionInfo(int captionInfo) {
		CaptionInfo_ = captionInfo;
	}
	public int getCaptionInfo() {
		return CaptionInfo_;
	}
	public void setCaProgramInfo(int programInfo) {
		CaProgramInfo_ = programInfo;
	}
	public int getCaProgramInfo() {
		return CaProgramInfo_;
	}
	
	public void setCaProgramInfoAvailable(int programInfoAvailable) {
		CaProgramInfoAvailable_ = programInfoAvailable;
	}
	public int getCaProgramInfoAvailable() {
		return CaProgramInfoAvailable_;
	}
	public void setCopyCount(int copyCount) {
		CopyCount_ = copyCount;
	}
	public int getCopyCount() {
		return CopyCount_;
	}
	
	public void setDesiredRecordQuality(String quality) {
		DesiredRecordQuality_ = quality;
	}
	public String getDesiredRecordQuality() {
		return DesiredRecordQuality_;
	}
	public void setProtection(int protection) {
		Protection_ = protection;
	}
	public int getProtection() {
		return Protection_;
	}
	public void setLabel(String label) {
		Label_ = label;
	}
	public String getLabel() {
		return Label_;
	}
	public void setRecordingState(int state) {
		RecordingState_ = state;
	}
	public int getRecordingState() {
		return RecordingState_;
	}
	public void setRecordedState(int state) {
		RecordedState_ = state;
	}
	public int getRecordedState() {
		return RecordedState_;
	}
	public void setResumeOffset(int offset) {
		ResumeOffset_ = offset;
	}
	public int getResumeOffset() {
		return ResumeOffset_;
	}
	public void setStartOffset(int offset) {
		StartOffset_ = offset;
	}
	public int getStartOffset() {
		return StartOffset_;
	}
	public void setRelationTag(String tag) {
		RelationTag_ = tag;
	}
	public String getRelationTag() {
		return RelationTag_;
	}
	public void setRelationSiteUri(String uri) {
		RelationSiteUri_ = uri;
	}
	public String getRelationSiteUri() {
		return RelationSiteUri_;
	}
	public void setThumbnail(String thumbnail) {
		Thumbnail_ = thumbnail;
	}
	public String getThumbnail() {
		return Thumbnail_;
	}
}
