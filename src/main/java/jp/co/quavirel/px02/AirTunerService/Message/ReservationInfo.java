/*
 * Holds one recording reservation as a flat set of ints, strings and two flags, and carries it
 * between Android processes as a Parcelable. The Parcel constructor and writeToParcel handle the
 * same fields in one fixed order, so the two must be changed together. CREATOR is the hook the
 * Android runtime uses to rebuild an instance from a Parcel, and it does so through the Parcel
 * constructor. equals and hashCode both fold in every field, so two reservations compare equal
 * only when all their values match.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

public class ReservationInfo implements Parcelable {
	private int mReservationId;
	private String mChannelTableId;
	private String mChannelTableId2;
	private int mEventTableId;
	private String mTitle;
	private int mReservationType;
	private int mProtection;
	private String mDesiredRecordQuality;
	private int mScheduledStartDateTime;
	private int mScheduledDuration;
	private int mRepeatDayOfTheWeek;
	private int mTotalDesiredRecordCount;
	private int mTimeMigration;
	/**
	 * Stored as a plain int rather than as ScheduleStateT, so callers compare it against
	 * getValue(); for example, a running reservation holds 2 (SS_RUNNING).
	 */
	private int mScheduleState;
	private int mCurrentRecordCount;
	private int mFailRecordCount;
	private int mFailRecordState;
	private String mLabel;
	private String mUpnpRelationUri;
	private int mReservationKind;
	private String mSaveDirectoryPath;
	private int mRemoteNumber;
	private int mSegmentType;
	/**
	 * The two boolean flags travel through the Parcel as an int, 1 for true and 0 for false.
	 */
	private boolean mTracking;
	private int mTrackingTime;
	private boolean mIsEndTimeRemoved;
	private int mReservationStatus;// 収録装置の予約状態(SS)

	/**
	 * Maps each schedule state to the int kept in mScheduleState, from 0 for SS_IDLE to 4 for
	 * SS_DONE in declaration order.
	 */
	public enum ScheduleStateT {
		SS_IDLE(0), SS_PREPARING(1), SS_RUNNING(2), SS_INDEFINITE_END(3), SS_DONE(4);

		public int mValue;

		ScheduleStateT(int value) {
			this.mValue = value;
		}

		public int getValue() {
			return mValue;
		}

	}

	/**
	 * Returns false at the first field that differs. instanceof also rejects a null argument.
	 */
	@Override
	public boolean equals(Object o) {
		// --- 自分か判定
		if (this == o) {
			return true;
		}

		// --- 同じクラスか判定
		if (!(o instanceof ReservationInfo)) {
			return false;
		}

		// --- 同じクラスにキャストする
		ReservationInfo r = (ReservationInfo) o;

		// --- 同値判定
		if (this.mReservationId != r.mReservationId) {
			return false;
		}
		// Strings are compared null-safely: two nulls count as equal, and null against a non-null
		// value counts as different.
		if (this.mChannelTableId == null) {
			if (r.mChannelTableId != null) {
				return false;
			}
		} else if (!this.mChannelTableId.equals(r.mChannelTableId)) {
			return false;
		}
		if (this.mChannelTableId2 == null) {
			if (r.mChannelTableId2 != null) {
				return false;
			}
		} else if (!this.mChannelTableId2.equals(r.mChannelTableId2)) {
			return false;
		}
		if (this.mEventTableId != r.mEventTableId) {
			return false;
		}
		if (this.mTitle == null) {
			if (r.mTitle != null) {
				return false;
			}
		} else if (!this.mTitle.equals(r.mTitle)) {
			return false;
		}
		if (this.mReservationType != r.mReservationType) {
			return false;
		}
		if (this.mProtection != r.mProtection) {
			return false;
		}
		if (this.mDesiredRecordQuality == null) {
			if (r.mDesiredRecordQuality != null) {
				return false;
			}
		} else if (!this.mDesiredRecordQuality
				.equals(r.mDesiredRecordQuality)) {
			return false;
		}
		if (this.mScheduledStartDateTime != r.mScheduledStartDateTime) {
			return false;
		}
		if (this.mScheduledDuration != r.mScheduledDuration) {
			return false;
		}
		if (this.mRepeatDayOfTheWeek != r.mRepeatDayOfTheWeek) {
			return false;
		}
		if (this.mTotalDesiredRecordCount != r.mTotalDesiredRecordCount) {
			return false;
		}
		if (this.mTimeMigration != r.mTimeMigration) {
			return false;
		}
		if (this.mScheduleState != r.mScheduleState) {
			return false;
		}
		if (this.mCurrentRecordCount != r.mCurrentRecordCount) {
			return false;
		}
		if (this.mFailRecordCount != r.mFailRecordCount) {
			return false;
		}
		if (this.mFailRecordState != r.mFailRecordState) {
			return false;
		}
		if (this.mLabel == null) {
			if (r.mLabel != null) {
				return false;
			}
		} else if (!this.mLabel.equals(r.mLabel)) {
			return false;
		}
		if (this.mUpnpRelationUri == null) {
			if (r.mUpnpRelationUri != null) {
				return false;
			}
		} else if (!this.mUpnpRelationUri.equals(r.mUpnpRelationUri)) {
			return false;
		}
		if (this.mReservationKind != r.mReservationKind) {
			return false;
		}
		if (this.mSaveDirectoryPath == null) {
			if (r.mSaveDirectoryPath != null) {
				return false;
			}
		} else if (!this.mSaveDirectoryPath.equals(r.mSaveDirectoryPath)) {
			return false;
		}
		if (this.mRemoteNumber != r.mRemoteNumber) {
			return false;
		}
		if (this.mSegmentType != r.mSegmentType) {
			return false;
		}
		// Primitive fields, booleans included, are compared with != directly.
		if (this.mTracking != r.mTracking) {
			return false;
		}
		if (this.mTrackingTime != r.mTrackingTime) {
			return false;
		}
		if (this.mIsEndTimeRemoved != r.mIsEndTimeRemoved) {
			return false;
		}
		if (this.mReservationStatus != r.mReservationStatus) {
			return false;
		}
		return true;
	}

	/**
	 * Every field that equals checks is folded in, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		int hash = 17;

		// Each step computes hash*31 + value, and int overflow simply wraps. Because of this,
		// reordering the steps changes every result. For example, with reservation id 5, the first
		// step gives 17*31+5 = 532.
		hash = hash * 31 + this.mReservationId;
		// A null string adds 0, which matches equals treating two nulls as equal.
		hash = hash * 31
				+ ((this.mChannelTableId != null) ? mChannelTableId.hashCode()
						: 0);
		hash = hash * 31
				+ ((this.mChannelTableId2 != null) ? mChannelTableId2.hashCode()
						: 0);
		hash = hash * 31 + this.mEventTableId;
		hash = hash * 31
				+ ((this.mTitle != null) ? mTitle.hashCode() : 0);
		hash = hash * 31 + this.mReservationType;
		hash = hash * 31 + this.mProtection;
		hash = hash * 31
				+ ((this.mDesiredRecordQuality != null) ? mDesiredRecordQuality
						.hashCode() : 0);
		hash = hash * 31 + this.mScheduledStartDateTime;
		hash = hash * 31 + this.mScheduledDuration;
		hash = hash * 31 + this.mRepeatDayOfTheWeek;
		hash = hash * 31 + this.mTotalDesiredRecordCount;
		hash = hash * 31 + this.mTimeMigration;
		hash = hash * 31 + this.mScheduleState;
		hash = hash * 31 + this.mCurrentRecordCount;
		hash = hash * 31 + this.mFailRecordCount;
		hash = hash * 31 + this.mFailRecordState;
		hash = hash * 31
				+ ((this.mLabel != null) ? mLabel.hashCode() : 0);
		hash = hash * 31
				+ ((this.mUpnpRelationUri != null) ? mUpnpRelationUri.hashCode()
						: 0);
		hash = hash * 31 + this.mReservationKind;
		hash = hash * 31
				+ ((this.mSaveDirectoryPath != null) ? mSaveDirectoryPath.hashCode()
						: 0);
		hash = hash * 31 + this.mRemoteNumber;
		hash = hash * 31 + this.mSegmentType;
		// Each flag adds 1 when false and 0 when true. Since the same mapping is used every time,
		// equal flags still hash equally.
		hash = hash * 31 + ((!this.mTracking) ? 1 : 0);
		hash = hash * 31 + this.mTrackingTime;
		hash = hash * 31 + ((!this.mIsEndTimeRemoved) ? 1 : 0);
		hash = hash * 31 + this.mReservationStatus;

		return hash;
	}

	// --- get情報
	/**
	 * @return 録画予約ID
	 */
	public int GetReservationId() {
		return mReservationId;
	}

	/**
	 * @return 録画予約のチャンネル情報のチャンネルテーブルID
	 */
	public String GetChannelTableId() {
		return mChannelTableId;
	}

	/**
	 * @return 録画予約のチャンネル情報のチャンネルテーブルID2
	 */
	public String GetChannelTableId2() {
		return mChannelTableId2;
	}

	/**
	 * @return 録画予約のイベント情報のイベントID
	 */
	public int GetEventTableId() {
		return mEventTableId;
	}

	/**
	 * @return 録画予約のイベントに関するタイトル
	 */
	public String GetTitle() {
		return mTitle;
	}

	/**
	 * @return 録画予約のタイプ
	 */
	public int GetReservationType() {
		return mReservationType;
	}

	/**
	 * @return 録画予約の録画保護設定
	 */
	public int GetProtection() {
		return mProtection;
	}

	/**
	 * @return 録画する品質
	 */
	public String GetDesiredRecordQuality() {
		return mDesiredRecordQuality;
	}

	/**
	 * @return 録画開始日時
	 */
	public int GetScheduledStartDateTime() {
		return mScheduledStartDateTime;
	}

	/**
	 * @return 録画の長さ
	 */
	public int GetScheduledDuration() {
		return mScheduledDuration;
	}

	/**
	 * @return 録画リピートの曜日設定
	 */
	public int GetRepeatDayOfTheWeek() {
		return mRepeatDayOfTheWeek;
	}

	/**
	 * @return 録画したいタイトル数
	 */
	public int GetTotalDesiredRecordCount() {
		return mTotalDesiredRecordCount;
	}

	/**
	 * @return 録画予定時間変更状態
	 */
	public int GetTimeMigration() {
		return mTimeMigration;
	}

	/**
	 * @return 予約(録画)の状態 (ScheduleStateT の値)
	 */
	public int GetScheduleState() {
		return mScheduleState;
	}

	/**
	 * @return 今まで録画できた回数
	 */
	public int GetCurrentRecordCount() {
		return mCurrentRecordCount;
	}

	/**
	 * @return 録画失敗回数
	 */
	public int GetFailRecordCount() {
		return mFailRecordCount;
	}

	/**
	 * @return 録画失敗状態
	 */
	public int GetFailRecordState() {
		return mFailRecordState;
	}

	/**
	 * @return ラベル
	 */
	public String GetLabel() {
		return mLabel;
	}

	/**
	 * @return UPnP関連URI
	 */
	public String GetUpnpRelationUri() {
		return mUpnpRelationUri;
	}

	/**
	 * @return 録画の種類
	 */
	public int GetReservationKind() {
		return mReservationKind;
	}

	/**
	 * @return 保存フォルダのパス
	 */
	public String GetSaveDirectoryPath() {
		return mSaveDirectoryPath;
	}

	/**
	 * @return リモート番号
	 */
	public int GetRemoteNumber() {
		return mRemoteNumber;
	}

	/**
	 * @return 予約セグメントタイプ
	 */
	public int GetSegmentType() {
		return mSegmentType;
	}

	/**
	 * @return 追跡予約かどうか
	 */
	public boolean GetTracking() {
		return mTracking;
	}

	/**
	 * @return 追跡時間
	 */
	public int GetTrackingTime() {
		return mTrackingTime;
	}

	/**
	 * @return 終了時刻が解除されているか
	 */
	public boolean GetIsEndTimeRemoved() {
		return mIsEndTimeRemoved;
	}

	/**
	 * Assigns each argument as given, with no checks. String arguments may be null, and equals,
	 * hashCode and the Parcel code all accept that.
	 */
	public ReservationInfo(int reservationId, String channelTableId,
			String channelTableId2, int eventTableId, String title,
			int reservationType, int protection, String desiredRecordQuality,
			int scheduledStartDateTime, int scheduledDuration,
			int repeatDayOfTheWeek, int totalDesiredRecordCount,
			int timeMigration, int scheduleState, int currentRecordCount,
			int failRecordCount, int failRecordState, String label,
			String upnpRelationUri, int reservationKind,
			String saveDirectoryPath, int remoteNumber, int segmentType,
			boolean tracking, int trackingTime, boolean isEndTimeRemoved) {
		super();
		this.mReservationId = reservationId;
		this.mChannelTableId = channelTableId;
		this.mChannelTableId2 = channelTableId2;
		this.mEventTableId = eventTableId;
		this.mTitle = title;
		this.mReservationType = reservationType;
		this.mProtection = protection;
		this.mDesiredRecordQuality = desiredRecordQuality;
		this.mScheduledStartDateTime = scheduledStartDateTime;
		this.mScheduledDuration = scheduledDuration;
		this.mRepeatDayOfTheWeek = repeatDayOfTheWeek;
		this.mTotalDesiredRecordCount = totalDesiredRecordCount;
		this.mTimeMigration = timeMigration;
		this.mScheduleState = scheduleState;
		this.mCurrentRecordCount = currentRecordCount;
		this.mFailRecordCount = failRecordCount;
		this.mFailRecordState = failRecordState;
		this.mLabel = label;
		this.mUpnpRelationUri = upnpRelationUri;
		this.mReservationKind = reservationKind;
		this.mSaveDirectoryPath = saveDirectoryPath;
		this.mRemoteNumber = remoteNumber;
		this.mSegmentType = segmentType;
		this.mTracking = tracking;
		this.mTrackingTime = trackingTime;
		this.mIsEndTimeRemoved = isEndTimeRemoved;
	}

	/**
	 * Reads must follow exactly the order that writeToParcel writes. Reading one value out of
	 * place would shift every later field. readString returns null wherever null was written.
	 */
	public ReservationInfo(Parcel in) {
		super();
		this.mReservationId = in.readInt();
		this.mChannelTableId = in.readString();
		this.mChannelTableId2 = in.readString();
		this.mEventTableId = in.readInt();
		this.mTitle = in.readString();
		this.mReservationType = in.readInt();
		this.mProtection = in.readInt();
		this.mDesiredRecordQuality = in.readString();
		this.mScheduledStartDateTime = in.readInt();
		this.mScheduledDuration = in.readInt();
		this.mRepeatDayOfTheWeek = in.readInt();
		this.mTotalDesiredRecordCount = in.readInt();
		this.mTimeMigration = in.readInt();
		this.mScheduleState = in.readInt();
		this.mCurrentRecordCount = in.readInt();
		this.mFailRecordCount = in.readInt();
		this.mFailRecordState = in.readInt();
		this.mLabel = in.readString();
		this.mUpnpRelationUri = in.readString();
		this.mReservationKind = in.readInt();
		this.mSaveDirectoryPath = in.readString();
		this.mRemoteNumber = in.readInt();
		this.mSegmentType = in.readInt();
		// Any nonzero int reads back as true. writeToParcel writes only 1 or 0.
		boolean trackFlg = (in.readInt() != 0);
		this.mTracking = trackFlg;
		this.mTrackingTime = in.readInt();
		boolean endTimeRemoveFlg = (in.readInt() != 0);
		this.mIsEndTimeRemoved = endTimeRemoveFlg;
	}

	/**
	 * 0 means the flattened contents contain no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mReservationId);
		dest.writeString(mChannelTableId);
		dest.writeString(mChannelTableId2);
		dest.writeInt(mEventTableId);
		dest.writeString(mTitle);
		dest.writeInt(mReservationType);
		dest.writeInt(mProtection);
		dest.writeString(mDesiredRecordQuality);
		dest.writeInt(mScheduledStartDateTime);
		dest.writeInt(mScheduledDuration);
		dest.writeInt(mRepeatDayOfTheWeek);
		dest.writeInt(mTotalDesiredRecordCount);
		dest.writeInt(mTimeMigration);
		dest.writeInt(mScheduleState);
		dest.writeInt(mCurrentRecordCount);
		dest.writeInt(mFailRecordCount);
		dest.writeInt(mFailRecordState);
		dest.writeString(mLabel);
		dest.writeString(mUpnpRelationUri);
		dest.writeInt(mReservationKind);
		dest.writeString(mSaveDirectoryPath);
		dest.writeInt(mRemoteNumber);
		dest.writeInt(mSegmentType);
		// Parcel has no single-boolean write here, so the flag goes out as 1 or 0 and the
		// constructor turns it back into a boolean.
		int trackFlg = 0;
		if (mTracking) {
			trackFlg = 1;
		}
		dest.writeInt(trackFlg);
		dest.writeInt(mTrackingTime);
		int endTimeRemoveFlg = 0;
		if (mIsEndTimeRemoved) {
			endTimeRemoveFlg = 1;
		}
		dest.writeInt(endTimeRemoveFlg);
	}

	/**
	 * Android looks up a public static field named CREATOR to unparcel this type. newArray returns
	 * an array of the requested size with every element null.
	 */
	public final static Parcelable.Creator<ReservationInfo> CREATOR= new Parcelable.Creator<ReservationInfo>() {
		@Override
		public ReservationInfo createFromParcel(Parcel in) {
			return new ReservationInfo(in);
		}

		@Override
		public ReservationInfo[] newArray(int size) {
			return new ReservationInfo[size];
		}
	};

}
