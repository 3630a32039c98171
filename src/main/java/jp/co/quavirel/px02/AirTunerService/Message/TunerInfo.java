package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of tuner reception state that crosses processes as a Parcelable. It has no setters, so
 * its values are fixed once constructed.
 */
public class TunerInfo implements Parcelable
{
	/**
	 * チューナー状態
	 */
	public enum tunerStatus
	{
		/**
		 * Status codes 0 to 3 are held as chars. mStatus keeps the raw char, so it can also hold
		 * codes outside this enum.
		 */
		RECEIVING('\0'),
		TS_ERROR('\1'),
		FRAME_NOT_SYNC('\2'),
		OFDM_NOT_SYNC('\3');
		;

		private char				mValue;

		tunerStatus(final char value)
		{
			mValue = value;
		}

		public char toValue()
		{
			return mValue;
		}

	}

	private char				mStatus;
	private long				mCN;
	private long				mBER;
	private long				mPER;
	private int					mRfAgc;
	private int					mIfAgc;
	private int					mReceiveLevel;


	/**
	 * チューナーの状態を取得する
	 * @return 状態
	 */
	public char GetStatus()
	{
		return mStatus;
	}

	/**
	 * 受信できているかどうかを取得する
	 * @return 受信中ならtrue
	 */
	public boolean GetIsReceiving()
	{
		// Only code 0 counts as receiving. Every other value, known or not, gives false.
		return mStatus == tunerStatus.RECEIVING.toValue();
	}


	/**
	 * C/N値を取得する
	 * @return C/N値
	 */
	public long GetCN()
	{
		return mCN;
	}

	/**
	 * Byte Error Rateを取得する
	 * @return Byte Error Rate
	 */
	public long GetBER()
	{
		return mBER;
	}

	/**
	 * Packet Error Rateを取得する
	 * @return Packet Error Rate
	 */
	public long GetPER()
	{
		return mPER;
	}

	/**
	 * RF AGC値を取得する
	 * @return RF AGC値
	 */
	public int GetRfAgc()
	{
		return mRfAgc;
	}

	/**
	 * IF AGC値を取得する
	 * @return IF AGC値
	 */
	public int GetIfAgc()
	{
		return mIfAgc;
	}

	/**
	 * 受信レベルを取得する
	 * @return 受信レベル
	 */
	public int GetReceiveLevel()
	{
		return mReceiveLevel;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The char status is widened to int for the parcel and cast back to char on read. The
		// order here must match the Parcel constructor.
		dest.writeInt( mStatus );
		dest.writeLong( mCN );
		dest.writeLong( mBER );
		dest.writeLong( mPER );
		dest.writeInt( mRfAgc );
		dest.writeInt( mIfAgc );
		dest.writeInt( mReceiveLevel );
	}


	public static final Parcelable.Creator<TunerInfo> CREATOR = new Parcelable.Creator<TunerInfo>()
	{
		public TunerInfo createFromParcel(final Parcel in)
		{
			return new TunerInfo(in);
		}

		public TunerInfo[] newArray(final int size)
		{
			return new TunerInfo[size];
		}
	};

	/**
	 * コンストラクタ
	 * @param status
	 * @param cn
	 * @param ber
	 * @param per
	 * @param rfAgc
	 * @param ifAgc
	 * @param receiveLevel
	 */
	public TunerInfo(final char status, final long cn, final long ber, final long per, final int rfAgc, final int ifAgc, final int receiveLevel)
	{
		mStatus = status;
		mCN = cn;
		mBER = ber;
		mPER = per;
		mRfAgc = rfAgc;
		mIfAgc = ifAgc;
		mReceiveLevel = receiveLevel;
	}

	/**
	 * デシリアライズ用コンストラクタ
	 * @param in Parcel
	 */
	public TunerInfo(final Parcel in)
	{
		mStatus = (char)in.readInt();
		mCN = in.readLong();
		mBER = in.readLong();
		mPER = in.readLong();
		mRfAgc = in.readInt();
		mIfAgc = in.readInt();
		mReceiveLevel = in.readInt();
	}

}
