package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief プログラム情報クラス
 */
public class ProgramInfo implements Parcelable {
	/**
	 * @brief 番組名
	 */
	private String mTitle;
	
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
	 * @brief 課金情報
	 */
	private int mCaProgramInfo;
	
	/**
	 * @brief 課金情報の有無
	 */
	private int mCaProgramInfoAvailable;
	
	/**
	 * @brief 複製コントロール情報
	 */
	private int mCopyFlag;
	
	/**
	 * @brief 字幕言語
	 */
	private int[] mCaptionLanguage;
	
	/**
	 * @brief イベントID
	 */
	private int mEventId;
	
	/**
	 * @brief GetTitle
	 */
	public String GetTitle() { return mTitle; }
	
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
	 * @brief GetCopyFlag
	 */
	public int GetCopyFlag() { return mCopyFlag; }
	
	/**
	 * @brief getCaptionLanguage
	 */
	public int[] getCaptionLanguage() { return mCaptionLanguage; };
	
	/**
	 * @brief getEventId
	 */
	public int getEventId() { return mEventId; };
	
	/**
	 * @brief writeToParcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// バイナリを生成する
		dest.writeString(mTitle);
		// The write order is the parcel format. The Parcel constructor reads the same 17 fields in
		// the same order, so both must change together.
		dest.writeInt(mGenre1);
		dest.writeInt(mGenre2);
		dest.writeInt(mGenre3);
		dest.writeInt(mScheduledStartTime);
		dest.writeInt(mScheduledEndTime);
		dest.writeString(mDescription);
		dest.writeString(mLongDescription);
		dest.writeInt(mRating);
		dest.writeInt(mVideoComponentType);
		dest.writeInt(mAudioComponentType);
		dest.writeInt(mCaptionInfo);
		dest.writeInt(mCaProgramInfo);
		dest.writeInt(mCaProgramInfoAvailable);
		dest.writeInt(mCopyFlag);
		// writeIntArray writes the length first and then the elements. A null array is written as
		// length -1.
		dest.writeIntArray(mCaptionLanguage);
		dest.writeInt(mEventId);
	}
	
	/**
	 * @brief コンストラクタ
	 * 
	 * @param title
	 *            番組名
	 * @param genre1
	 *            ジャンル１
	 * @param genre2
	 *            ジャンル２
	 * @param genre3
	 *            ジャンル３
	 * @param startTime
	 *            開始時間
	 * @param endTime
	 *            終了時間
	 * @param description
	 *            説明
	 * @param longDescription
	 *            拡張説明
	 * @param rating
	 *            レーティング
	 * @param videoComponentType
	 *            映像コーディング種別
	 * @param audioComponentType
	 *            音声コーディング種別
	 * @param captionInfo
	 *            字幕有無
	 * @param caProgramInfo
	 *            有料情報
	 * @param caProgramInfoAvailable
	 *            有料情報有無
	 * @param copyFlag
	 *            複製情報
	 * @param captionLanguage
	 *            字幕言語
	 * @param eventId
	 *            ＥＶＥＮＴ＿ＩＤ
	 */
	public ProgramInfo(
			String title,
			int genre1,
			int genre2,
			int genre3,
			int startTime,
			int endTime,
			String description,
			String longDescription,
			int rating,
			int videoComponentType,
			int audioComponentType,
			int captionInfo,
			int caProgramInfo,
			int caProgramInfoAvailable,
			int copyFlag,
			int[] captionLanguage,
			int eventId
	) {
		mTitle = title;                      // 番組名
		mGenre1 = genre1;                    // ジャンル１
		mGenre2 = genre2;                    // ジャンル２
		mGenre3 = genre3;                    // ジャンル３
		mScheduledStartTime = startTime;     // 開始時間
		mScheduledEndTime = endTime;         // 終了時間
		mDescription = description;          // 説明
		mLongDescription = longDescription;  // 拡張説明
		mRating = rating;                    // レーティング
		mVideoComponentType = videoComponentType; // 映像コーディング種別
		mAudioComponentType = audioComponentType; // 音声コーディング種別
		mCaptionInfo = captionInfo;          // 字幕有無
		mCaProgramInfo = caProgramInfo;      // 有料情報
		mCaProgramInfoAvailable = caProgramInfoAvailable; // 有料情報有無
		mCopyFlag = copyFlag;                // 複製情報
		// The array is kept by reference, not copied. Later changes by the caller show through
		// getCaptionLanguage and through the parcel.
		mCaptionLanguage = captionLanguage;  // 字幕言語
		mEventId = eventId;                  // ＥＶＥＮＴ＿ＩＤ
	}
	
	/**
	 * @brief コンストラクタ
	 * 
	 * @param in
	 *            parcel
	 */
	public ProgramInfo(Parcel in) {
		// Strings and ints are read back in writeToParcel order. A null title or description comes
		// back as null.
		mTitle = in.readString();
        mGenre1 = in.readInt();
        mGenre2 = in.readInt();
        mGenre3 = in.readInt();
        mScheduledStartTime = in.readInt();
        mScheduledEndTime = in.readInt();
        mDescription = in.readString();
        mLongDescription = in.readString();
        mRating = in.readInt();
        mVideoComponentType = in.readInt();
        mAudioComponentType = in.readInt();
        mCaptionInfo = in.readInt();
        mCaProgramInfo = in.readInt();
        mCaProgramInfoAvailable = in.readInt();
        mCopyFlag = in.readInt();
        // readIntArray fills this preallocated array and throws if the length in the parcel
        // differs. The sender's captionLanguage must therefore hold exactly two entries; a null
        // array (length -1) fails here as well.
        mCaptionLanguage = new int[2];
        in.readIntArray(mCaptionLanguage);
        mEventId = in.readInt();
	}
	
	/**
	 * @brief CREATOR
	 */
	public static final Creator<ProgramInfo> CREATOR = new Creator<ProgramInfo>() {
		/**
		 * @brief createFromParcel
		 */
		@Override
		public ProgramInfo createFromParcel(Parcel parcel) {
			// The object is rebuilt only through the Parcel constructor, so its read order decides
			// the result.
			return new ProgramInfo(parcel);
		}
		
		/**
		 * @brief newArray
		 */
		@Override
		public ProgramInfo[] newArray(int n) {
			return new ProgramInfo[n];
		}
	};
	
	/**
	 * @brief describeContents
	 */
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}
}
