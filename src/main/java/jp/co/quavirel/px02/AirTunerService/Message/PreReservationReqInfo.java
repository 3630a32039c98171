package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief 仮予約要求情報クラス
 * 
 *        仮予約要求情報を保持するクラスです。
 */
public class PreReservationReqInfo implements Parcelable {
	/**
	 * @brief セグメントタイプ(設定なし)
	 */
	private static final int SEGMENT_TYPE_NONE = 0;

	/**
	 * @brief ストレージタイプ
	 */
	private StorageType mStorageType = StorageType.EmbeddedStorage;

	/**
	 * @brief セグメントタイプ
	 */
	private int mSegmentType = SEGMENT_TYPE_NONE;

	/**
	 * @brief 予約ID
	 */
	private int mReservationId = -1;

	/**
	 * @brief チャンネルID
	 */
	private String mChannelId = null;

	/**
	 * @brief チャンネル番号
	 */
	private int mChannelNumber = -1;

	/**
	 * @brief サービスID
	 */
	private int mServiceId = -1;

	/**
	 * @brief 拡張用チャンネルID
	 */
	private String mChannelIdSub = null;

	/**
	 * @brief エリア放送
	 */
	private boolean mIsAreaBroadcasting = false;

	/**
	 * @brief エリア放送時方式
	 */
	private int mAreaBroadcastingSignalFormat = 0;

	/**
	 * @brief アプリ制御用フラグ
	 */
	private final AtomicBoolean mIsServiceSelected = new AtomicBoolean(false);
	
	/**
	 * @brief アプリセグメントタイプ設定値
	 */
	private int mAppSegmentTypeSetting = 0;
	
	/**
	 * @brief コンストラクタ<BR>
	 * 
	 *        仮予約要求情報を生成します。
	 * 
	 */
	public PreReservationReqInfo(
			int reservationId, String channelId,
			int channelNumber, int serviceId,
			String channelIdSub, int appSegmentTypeSetting) {
		// 必須項目
		mReservationId = reservationId; // 予約ID
		// This constructor leaves the storage type at EmbeddedStorage, the segment type at
		// SEGMENT_TYPE_NONE (0), and area broadcasting at false and 0.
		mChannelId = channelId; // チャンネルID
		mChannelNumber = channelNumber; // チャンネル番号
		mServiceId = serviceId; // サービスID

		// 拡張用項目
		mChannelIdSub = channelIdSub; // 拡張用チャンネルID

		mAppSegmentTypeSetting = appSegmentTypeSetting; // アプリセグメントタイプ設定値
	}

	/**
	 * @brief コンストラクタ<BR>
	 * 
	 *        仮予約要求情報を生成します。
	 * 
	 */
	public PreReservationReqInfo(
			int reservationId, String channelId,
			int channelNumber, int serviceId,
			String channelIdSub, int appSegmentTypeSetting,
			boolean isAreaBroadcasting, int areaBroadcastingSignalFormat) {
		// 必須項目
		mReservationId = reservationId; // 予約ID
		// This constructor sets the same fields as the six-argument one, plus the two area
		// broadcasting values. Storage and segment type stay at their defaults.
		mChannelId = channelId; // チャンネルID
		mChannelNumber = channelNumber; // チャンネル番号
		mServiceId = serviceId; // サービスID

		// 拡張用項目
		mChannelIdSub = channelIdSub; // 拡張用チャンネルID

		mAppSegmentTypeSetting = appSegmentTypeSetting; // アプリセグメントタイプ設定値

		// エリア放送
		mIsAreaBroadcasting = isAreaBroadcasting; // エリア放送

		// エリア放送時方式
		mAreaBroadcastingSignalFormat = areaBroadcastingSignalFormat;
	}

	/**
	 * @brief parcelとして、メッセージを移送するための明示的なコンストラクタ<BR>
	 * 
	 *        メッセージを生成します。
	 * 
	 * @param parcel
	 *            入力メッセージ
	 */
	public PreReservationReqInfo(Parcel parcel) {
		// Fields are read in exactly the order writeToParcel writes them, so changing one side
		// alone shifts every later value. The area broadcasting fields come last.
		mStorageType = StorageType.fromDbValue(parcel.readInt());
		mSegmentType = parcel.readInt();
		mReservationId = parcel.readInt();
		mChannelId = parcel.readString();
		mChannelNumber = parcel.readInt();
		mServiceId = parcel.readInt();
		mChannelIdSub = parcel.readString();
		mAppSegmentTypeSetting = parcel.readInt();
		// Only the byte 1 gives true. Any other byte reads as false.
		mIsServiceSelected.set(parcel.readByte() == 1);
		mIsAreaBroadcasting = parcel.readByte() == 1;
		mAreaBroadcastingSignalFormat = parcel.readInt();
	}
	
	/**
	 * @brief コンストラクタ<BR>
	 * 
	 *        仮予約要求情報を生成します。
	 * 
	 * @param segmentType
	 *            セグメントタイプ
	 */
	public PreReservationReqInfo(
			StorageType storageType, int segmentType, int reservationId, String channelId,
			int channelNumber, int serviceId, String channelIdSub, int appSegmentTypeSetting) {

		// ストレージタイプ
		mStorageType = storageType;
		
		// セグメントタイプ
		mSegmentType = segmentType;

		// 必須項目
		mReservationId = reservationId; // 予約ID
		// This constructor sets storage and segment type, but area broadcasting stays at false and
		// 0.
		mChannelId = channelId; // チャンネルID
		mChannelNumber = channelNumber; // チャンネル番号
		mServiceId = serviceId; // サービスID

		// 拡張用項目
		mChannelIdSub = channelIdSub; // 拡張用チャンネルID

		mAppSegmentTypeSetting = appSegmentTypeSetting; // アプリセグメントタイプ設定値
}

	/**
	 * @brief ストレージタイプ取得
	 * 
	 *        指定された情報からストレージタイプを取得します。
	 * 
	 * @return ストレージタイプ
	 */
	public StorageType getStorageType() {
		return mStorageType;
	}

	/**
	 * @brief セグメントタイプ取得
	 * 
	 *        指定された情報からセグメントタイプを取得します。
	 * 
	 * @return セグメントタイプ
	 */
	public int getSegmentType() {
		return mSegmentType;
	}

	/**
	 * @brief 予約ID取得
	 * 
	 *        指定された情報から予約IDを取得します。
	 * 
	 * @return 予約ID
	 */
	public int getReservationId() {
		return mReservationId;
	}

	/**
	 * @brief チャンネルID取得
	 * 
	 *        指定された情報からチャンネルIDを取得します。
	 * 
	 * @return チャンネルID
	 */
	public String getChannelId() {
		return mChannelId;
	}

	/**
	 * @brief チャンネル番号取得
	 * 
	 *        指定された情報からチャンネル番号を取得します。
	 * 
	 * @return チャンネル番号
	 */
	public int getChannelNumber() {
		return mChannelNumber;
	}

	/**
	 * @brief サービスID取得
	 * 
	 *        指定された情報からサービスIDを取得します。
	 * 
	 * @return サービスID
	 */
	public int getServiceId() {
		return mServiceId;
	}

	/**
	 * @brief 拡張用チャンネルID取得
	 * 
	 *        指定された情報から拡張用チャンネルIDを取得します。
	 * 
	 * @return 拡張用チャンネルID
	 */
	public String getChannelIdSub() {
		return mChannelIdSub;
	}

	/**
	 * @brief エリア放送取得
	 * 
	 *        指定された情報からエリア放送種別を取得します。
	 * 
	 * @return エリア放送
	 */
	public boolean isAreaBroadcasting() {
		return mIsAreaBroadcasting;
	}

	/**
	 * @brief エリア放送時方式取得
	 * 
	 *        指定された情報からエリア放送時方式を取得します。
	 * 
	 * @return エリア放送時方式
	 */
	public int getAreaBroadcastingSignalFormat() {
		return mAreaBroadcastingSignalFormat;
	}

	/**
	 * @brief アプリセグメントタイプ設定取得
	 * 
	 *        指定された情報からアプリセグメントタイプ設定を取得します。
	 * 
	 * @return アプリセグメントタイプ設定値
	 */
	public int getAppSegmentTypeSetting() {
		return mAppSegmentTypeSetting;
	}
	
	/**
	 * @brief サービス選択済み状態取得
	 * 
	 *        指定されたサービスが選択済みかどうかを取得します。
	 * 
	 * @return true 選択済、false 未選択
	 */
	final boolean isServiceSelected() {
		// The flag is held in an AtomicBoolean, so a set on one thread is seen by a get on another
		// without extra locking.
		return mIsServiceSelected.get();
	}

	/**
	 * @brief サービス選択済み状態設定
	 * 
	 *        指定されたサービスが選択済みかを設定します。
	 * 
	 * @param isSelected
	 *            サービス選択済み状態
	 */
	final void setIsServiceSelected(boolean isSelected) {
		this.mIsServiceSelected.set(isSelected);
	}

	/**
	 * @brief アプリセグメントが手動かどうかを返す
	 * 
	 *        指定されたアプリセグメントが手動かどうかを返す
	 * 
	 * @return true: 手動設定、false: 自動設定
	 */
	public final boolean isAppSegmentManual() {
		// Any nonzero setting counts as manual, so 1 and -1 both give true. Only 0 means
		// automatic.
		if (getAppSegmentTypeSetting() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @brief メッセージ記述
	 * 
	 *        メッセージをアプリケーションへ送信する為、メッセージを記述します。
	 * 
	 * @param out
	 *            出力メッセージ
	 * @param flags
	 *            フラグ
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is the parcel format and must stay identical to the Parcel constructor.
		// The storage type goes out as its toDbValue int and is rebuilt with fromDbValue.
		out.writeInt(mStorageType.toDbValue());
		out.writeInt(mSegmentType);
		out.writeInt(mReservationId);
		out.writeString(mChannelId);
		out.writeInt(mChannelNumber);
		out.writeInt(mServiceId);
		out.writeString(mChannelIdSub);
		out.writeInt(mAppSegmentTypeSetting);
		// The AtomicBoolean is sent as one byte, 1 for true and 0 for false, matching the read in
		// the Parcel constructor.
		out.writeByte((byte) (mIsServiceSelected.get() ? 1 : 0));
		out.writeByte((byte) (mIsAreaBroadcasting ? 1 : 0));
		out.writeInt(mAreaBroadcastingSignalFormat);
	}

	/**
	 * @brief 複製
	 */
	public static final Parcelable.Creator<PreReservationReqInfo> CREATOR = new Parcelable.Creator<PreReservationReqInfo>() {

		/**
		 * @brief parcelとして、メッセージを移送するための明示的なコンストラクタ<BR>
		 * 
		 *        メッセージを生成します。
		 * 
		 * @param parcel
		 *            入力メッセージ
		 */
		@Override
		public PreReservationReqInfo createFromParcel(Parcel parcel) {
			// The new object is built by the Parcel constructor, so both must keep the same field
			// order.
			return new PreReservationReqInfo(parcel);
		}

		/**
		 * @brief PreReservationReqInfo型の配列構築
		 * 
		 * @param n
		 *            要素数
		 * @return オブジェクト
		 */
		@Override
		public PreReservationReqInfo[] newArray(int n) {
			return new PreReservationReqInfo[n];
		}
	};

	/**
	 * @brief Parcelableのdescribeを記述<BR>
	 * 
	 *        このメソッドは使用しませんが、Parcelableインタフェースの為、実装は必須でした。
	 * 
	 * @return 0
	 */
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}
}
