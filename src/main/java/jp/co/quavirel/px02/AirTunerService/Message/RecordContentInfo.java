/*
 * Holds the metadata of one recorded content item and carries it between processes as a
 * Parcelable. The 31-argument constructor stores every value as given, and the getters hand them
 * back unchanged; no method shown changes a field after construction. writeToParcel flattens all
 * 31 fields in one fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR is the hook the platform calls to rebuild an instance from a parcel by way of that
 * constructor. Keeping the write list and the read list identical in order and type is the one
 * rule every change here must keep.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief レコードコンテンツ情報クラス
 */
public class RecordContentInfo  implements Parcelable {
	/**
	 * @brief レコードコンテンツ ID
	 */
	private int mRecordContentId;
	
	/**
	 * @brief 番組名
	 */
	private String mTitle;
	
	/**
	 * @brief URI
	 */
	private String mContentUri;

	/**
	 * @brief チャンネル名
	 */
	private String mChannelName;
	
	/**
	 * @brief チャンネル番号
	 */
	private int mChannelNr;
	
	/**
	 * @brief チャンネルテーブル ID
	 */
	private int mChannelTableId;
	
	/**
	 * @brief ジャンル1
	 */
	private int mGenre1;
	
	/**
	 * @brief ジャンル2
	 */
	private int mGenre2;
	
	/**
	 * @brief ジャンル3
	 */
	private int mGenre3;
	
	/**
	 * @brief 放送開始時刻
	 */
	private int mScheduledStartTime;
	
	/**
	 * @brief 放送終了時刻
	 */
	private int mScheduledEndTime;
	
	/**
	 * @brief 番組の視聴予測時間
	 */
	private int mDuration;
	
	/**
	 * @brief 説明
	 */
	private String mDescription;
	
	/**
	 * @brief 拡張説明
	 */
	private String mLongDescription;
	
	/**
	 * @brief レーティング
	 */
	private int mRating;
	
	/**
	 * @brief 映像コーディング種別
	 */
	private int mVideoComponentType;
	
	/**
	 * @brief 音声コーディング種別
	 */
	private int mAudioComponentType;
	
	/**
	 * @brief 字幕情報
	 */
	private int mCaptionInfo;
	
	/**
	 * @brief 有料情報
	 */
	private int mCaProgramInfo;
	
	/**
	 * @brief 有料情報有無
	 */
	private int mCaProgramInfoAvailable;
	
	/**
	 * @brief 録画されたコンテンツのコピー回数
	 */
	private int mCopyCount;
	
	/**
	 * @brief 録画画質
	 */
	private String mDesiredRecordQuality;
	
	/**
	 * @brief プロテクトフラグ
	 */
	private int mProtection;
	
	/**
	 * @brief ラベル（未使用）
	 */
	private String mLabel;
	
	/**
	 * @brief 最終録画状態
	 */
	private int mRecordingState;
	
	/**
	 * @brief レコード状態
	 */
	private int mRecordedState;
	
	/**
	 * @brief 録画残の再生位置
	 */
	private int mResumeOffset;
	
	/**
	 * @brief 録画残の再生開始位置
	 */
	private int mStartOffset;
	
	/**
	 * @brief 関係タグ
	 */
	private String mRelationTag;
	
	/**
	 * @brief 関係サイトURI
	 */
	private String mRelationSiteUri;
	
	/**
	 * @brief サムネイル
	 */
	private String mThumbnail;

	
	/**
	 * @brief GetRecordContentId
	 */
	public int GetRecordContentId() { return mRecordContentId; }

	/**
	 * @brief GetTitle
	 */
	public String GetTitle() { return mTitle; }

	/**
	 * @brief GetContentUri
	 */
	public String GetContentUri() { return mContentUri; }
	
	/**
	 * @brief GetChannelName
	 */
	public String GetChannelName() { return mChannelName; }
	
	/**
	 * @brief GetChannelNr
	 */
	public int GetChannelNr() { return mChannelNr; }

	/**
	 * @brief GetChannelTableId
	 */
	public int GetChannelTableId() { return mChannelTableId; }

	/**
	 * @brief GetGenre1
	 */
	public int GetGenre1() { return mGenre1; }
	
	/**
	 * @brief GetGenre2
	 */
	public int GetGenre2() { return mGenre2; }
	
	/**
	 * @brief GetGenre3
	 */
	public int GetGenre3() { return mGenre3; }

	/**
	 * @brief GetScheduledStartTime
	 */
	public int GetScheduledStartTime() { return mScheduledStartTime; }

	/**
	 * @brief GetScheduledEndTime
	 */
	public int GetScheduledEndTime() { return mScheduledEndTime; }
	
	/**
	 * @brief GetDuration
	 */
	public int GetDuration() { return mDuration; }

	/**
	 * @brief GetDescription
	 */
	public String GetDescription() { return mDescription; }
	
	/**
	 * @brief GetLongDescription
	 */
	public String GetLongDescription() { return mLongDescription; }

	/**
	 * @brief GetRating
	 */
	public int GetRating() { return mRating; }

	/**
	 * @brief GetVideoComponentType
	 */
	public int GetVideoComponentType() { return mVideoComponentType; }

	/**
	 * @brief GetAudioComponentType
	 */
	public int GetAudioComponentType() { return mAudioComponentType; }

	/**
	 * @brief GetCaptionInfo
	 */
	public int GetCaptionInfo() { return mCaptionInfo; }

	/**
	 * @brief GetCaProgramInfo
	 */
	public int GetCaProgramInfo() { return mCaProgramInfo; }

	/**
	 * @brief GetCaProgramInfoAvailable
	 */
	public int GetCaProgramInfoAvailable() { return mCaProgramInfoAvailable; }

	/**
	 * @brief GetCopyCount
	 */
	public int GetCopyCount() { return mCopyCount; }
	
	/**
	 * @brief GetDesiredRecordQuality
	 */
	public String GetDesiredRecordQuality() { return mDesiredRecordQuality; }
	
	/**
	 * @brief GetProtection
	 */
	public int GetProtection() { return mProtection; }
	
	/**
	 * @brief GetLabel
	 */
	public String GetLabel() { return mLabel; }

	/**
	 * @brief GetRecordingState
	 */
	public int GetRecordingState() { return mRecordingState; }

	/**
	 * @brief GetRecordedState
	 */
	public int GetRecordedState() { return mRecordedState; }

	/**
	 * @brief GetResumeOffset
	 */
	public int GetResumeOffset() { return mResumeOffset; }

	/**
	 * @brief GetStartOffset
	 */
	public int GetStartOffset() { return mStartOffset; }

	/**
	 * @brief GetRelationTag
	 */
	public String GetRelationTag() { return mRelationTag; }
	
	/**
	 * @brief GetRelationSiteUri
	 */
	public String GetRelationSiteUri() { return mRelationSiteUri; }

	/**
	 * @brief GetThumbnail
	 */
	public String GetThumbnail() { return mThumbnail; }

	/**
	 * Writes every field in declaration order and ignores flags. A parcel stores no field names,
	 * only a sequence of values, so the Parcel constructor below can rebuild the object only by
	 * reading each value back at the same position with the matching read call.
	 */
	@Override
	/**
	 * @brief writeToParcel
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// バイナリを生成する
		dest.writeInt(mRecordContentId);
		// Strings and ints alternate from here on. A writeString at one position must meet a
		// readString at the same position in the reader. A type mismatch does not fail loudly; it
		// misaligns every value read after it.
		dest.writeString(mTitle);
		dest.writeString(mContentUri);
		dest.writeString(mChannelName);
		dest.writeInt(mChannelNr);
		dest.writeInt(mChannelTableId);
		dest.writeInt(mGenre1);
		dest.writeInt(mGenre2);
		dest.writeInt(mGenre3);
		dest.writeInt(mScheduledStartTime);
		dest.writeInt(mScheduledEndTime);
		// Duration sits between the scheduled end time and the description, matching its read in
		// the Parcel constructor. Moving it on one side only would hand the duration to the
		// description slot and shift everything after it.
		dest.writeInt(mDuration);
		dest.writeString(mDescription);
		dest.writeString(mLongDescription);
		dest.writeInt(mRating);
		dest.writeInt(mVideoComponentType);
		dest.writeInt(mAudioComponentType);
		dest.writeInt(mCaptionInfo);
		dest.writeInt(mCaProgramInfo);
		dest.writeInt(mCaProgramInfoAvailable);
		dest.writeInt(mCopyCount);
		// The record quality is a String between two ints, the copy count and the protection flag.
		// It is one of the spots where a misplaced field would turn a string slot into an int
		// slot.
		dest.writeString(mDesiredRecordQuality);
		dest.writeInt(mProtection);
		dest.writeString(mLabel);
		dest.writeInt(mRecordingState);
		dest.writeInt(mRecordedState);
		dest.writeInt(mResumeOffset);
		dest.writeInt(mStartOffset);
		dest.writeString(mRelationTag);
		dest.writeString(mRelationSiteUri);
		// The thumbnail is the last value written. A new field is easiest to add by appending it
		// after this line and after the last read in the Parcel constructor, so the positions of
		// existing fields stay unchanged.
		dest.writeString(mThumbnail);
	}
	
	
	/**
	 * @brief コンストラクタ
	 */
	public RecordContentInfo(
			int recordContentId,
			String title,
			String contentUri,
			String channelName,
			int channelNr,
			int channelTableId,
			int genre1,
			int genre2,
			int genre3,
			int startTime,
			int endTime,
			int duration,
			String description,
			String longDescription,
			int rating,
			int videoComponentType,
			int audioComponentType,
			int captionInfo,
			int caProgramInfo,
			int caProgramInfoAvailable,
			int copyCount,
			String desiredRecordQuality,
			int protection,
			String label,
			int recordingState,
			int recordedState,
			int resumeOffset,
			int startOffset,
			String relationTag,
			String relationSiteUri,
			String thumbnail
	) {
		// Copies each argument into its field with no checks, so null strings and any int values
		// pass straight through. Many neighbouring parameters share the int or String type, so
		// arguments passed in a swapped order still compile and only show up as wrong values at
		// run time. For example, swapping startTime and endTime would silently store the end time
		// as the scheduled start.
		mRecordContentId = recordContentId;  // 録画コンテント ID
		mTitle = title;                      // 番組名
		mContentUri = contentUri;            // URI
		mChannelName = channelName;          // チャンネル名
		mChannelNr = channelNr;              // チャンネル番号
		mChannelTableId = channelTableId;    // チャンネルテーブル ID
		mGenre1 = genre1;                    // ジャンル１
		mGenre2 = genre2;                    // ジャンル２
		mGenre3 = genre3;                    // ジャンル３
		mScheduledStartTime = startTime;     // 開始時間
		mScheduledEndTime = endTime;         // 終了時間
		// The duration is stored as its own value and is not derived from the start and end times
		// here, so it need not equal their difference.
		mDuration = duration;                // 視聴予約時間
		mDescription = description;          // 説明
		mLongDescription = longDescription;  // 拡張説明
		mRating = rating;                    // レーティング
		mVideoComponentType = videoComponentType; // 映像コーディング種別
		mAudioComponentType = audioComponentType; // 音声コーディング種別
		mCaptionInfo = captionInfo;          // 字幕有無
		mCaProgramInfo = caProgramInfo;      // 有料情報
		mCaProgramInfoAvailable = caProgramInfoAvailable; // 有料情報有無
		mCopyCount = copyCount;              // 録画されたコンテンツのコピー回数
		mDesiredRecordQuality = desiredRecordQuality; // 録画画質
		mProtection = protection;            // プロテクトフラグ
		mLabel = label;                      // ラベル（未使用）
		mRecordingState = recordingState;    // 最終録画状態
		mRecordedState = recordedState;      // レコード状態
		mResumeOffset = resumeOffset;        // 録画残の再生位置
		mStartOffset = startOffset;          // 録画残の再生開始位置
		mRelationTag = relationTag;          // 関係タグ
		mRelationSiteUri = relationSiteUri;  // 関係サイトＵＲＩ
		mThumbnail =thumbnail;               // サムネイル
	}
	
	/**
	 * @brief コンストラクタ
	 * 
	 * @param in
	 *            parcel
	 */
	public RecordContentInfo(Parcel in) {
		// Reads in exactly the order writeToParcel writes, one call per field. Because of this,
		// the two methods must be edited together. A parcel written before a field was added or
		// moved would be read with shifted values.
		mRecordContentId = in.readInt();
		mTitle = in.readString();
		mContentUri = in.readString();
		mChannelName = in.readString();
		mChannelNr = in.readInt();
		mChannelTableId = in.readInt();
		mGenre1 = in.readInt();
		mGenre2 = in.readInt();
		mGenre3 = in.readInt();
		mScheduledStartTime = in.readInt();
		mScheduledEndTime = in.readInt();
		// This read must stay paired with the duration write, between the end time and the
		// description.
		mDuration = in.readInt();
		mDescription = in.readString();
		mLongDescription = in.readString();
		mRating = in.readInt();
		mVideoComponentType = in.readInt();
		mAudioComponentType = in.readInt();
		mCaptionInfo = in.readInt();
		mCaProgramInfo = in.readInt();
		mCaProgramInfoAvailable = in.readInt();
		mCopyCount = in.readInt();
		mDesiredRecordQuality = in.readString();
		mProtection = in.readInt();
		mLabel = in.readString();
		mRecordingState = in.readInt();
		mRecordedState = in.readInt();
		mResumeOffset = in.readInt();
		mStartOffset = in.readInt();
		mRelationTag = in.readString();
		mRelationSiteUri = in.readString();
		// The thumbnail is the last read and must stay paired with the last write in
		// writeToParcel.
		mThumbnail = in.readString();
	}

	/**
	 * @brief CREATOR
	 */
	public static final Creator<RecordContentInfo> CREATOR = new Creator<RecordContentInfo>() {
		
		/**
		 * @brief createFromParcel
		 */
		@Override
		public RecordContentInfo createFromParcel(Parcel parcel) {
			// Delegates all decoding to the Parcel constructor, so the field order is defined in
			// that one place for reading.
			return new RecordContentInfo(parcel);
		}
		
		/**
		 * @brief newArray
		 */
		@Override
		public RecordContentInfo[] newArray(int n) {
			// Returns an array of length n whose slots are all null; the platform fills them when
			// it unparcels an array of these objects.
			return new RecordContentInfo[n];
		}
	};
	
	/**
	 * @brief describeContents
	 */
	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only ints and strings, with no file descriptors or
		// other special objects that would need flag bits here.
		return 0;
	}
}
