package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 変換設定
 */
public class TranscodeSettings implements Parcelable
{
	/**
	 * トランスコード時の変換サイズ
	 */
	private StreamResolutionT		streamResolution_ = StreamResolutionT.RESOLUTION_1280x720p;

	/**
	 * トランスコード時の変換画質設定
	 */
	private int conformanceBitRate_;
	/**
	 * The four bit rates have no unit or range check here; they pass through the parcel exactly as
	 * set.
	 */
	private int maxBitRate_;
	private int minBitRate_;
	private int aveBitRate_;

	/**
	 * ストリームサイズ
	 */
	public enum StreamResolutionT
	{
		RESOLUTION_1280x720p(0),
		RESOLUTION_720x480p(1),
		RESOLUTION_704x480p(2)
		;

		/**
		 * Constructor
		 */
		StreamResolutionT(final int value)
		{
			mValue = value;
		}

		private int				mValue;

		/**
		 * enumを数値に変換
		 * @return 数値
		 */
		public int toValue()
		{
			return mValue;
		}

		/**
		 * 数値をenumへ変換
		 * @param value 数値
		 * @return enum
		 */
		static public StreamResolutionT fromValue(final int value)
		{
			// Any code that matches no entry, such as 5, falls back to RESOLUTION_1280x720p, so a
			// parcel never yields a null resolution. The codes are unique, so at most one entry
			// matches even without a break.
			StreamResolutionT result;
			result = RESOLUTION_1280x720p;
			for ( StreamResolutionT streamResolution : StreamResolutionT.values() ) {
				if ( streamResolution.toValue() == value ) {
					result = streamResolution;
				}
			}
			return result;
		}
	}

	/**
	 * デフォルトコンストラクタ
	 */
	public TranscodeSettings()
	{
		// do nothing
	}

	/**
	 * Constructor
	 * @param in Parcel
	 */
	public TranscodeSettings(final Parcel in)
	{
		// Fields are read in the order writeToParcel writes them: resolution, conformance, max,
		// min, average. Changing one side alone shifts every later field.
		streamResolution_ = StreamResolutionT.fromValue( in.readInt() );
		conformanceBitRate_ = in.readInt();
		maxBitRate_ = in.readInt();
		minBitRate_ = in.readInt();
		aveBitRate_ = in.readInt();
	}

	/**
	 * ストリームサイズを設定
	 * @param streamResolution 設定値
	 */
	public void setStreamResolution(final StreamResolutionT streamResolution)
	{
		streamResolution_ = streamResolution;
	}

	/**
	 * ストリームサイズを取得
	 * @return 設定値
	 */
	public StreamResolutionT getStreamResolution()
	{
		return streamResolution_;
	}

	/**
	 * conformance bit rate を設定
	 * @param bitRate 画質設定値
	 */
	public void setConformanceBitRate(final int bitRate)
	{
		conformanceBitRate_ = bitRate;
	}

	/**
	 * conformance bit rateを取得
	 * @return 画質設定値
	 */
	public int getConformanceBitRate()
	{
		return conformanceBitRate_;
	}

	/**
	 * max bit rateを設定
	 * @param maxBitRate 画質設定
	 */
	public void setMaxBitRate(final int maxBitRate)
	{
		maxBitRate_ = maxBitRate;
	}

	/**
	 * max bit rate を取得
	 * @return 画質設定
	 */
	public int getMaxBitRate()
	{
		return maxBitRate_;
	}

	/**
	 * min bit rate を設定
	 * @param minBitRate 画質設定
	 */
	public void setMinBitRate(final int minBitRate)
	{
		minBitRate_ = minBitRate;
	}

	/**
	 * min bit rate を取得
	 * @return 画質設定
	 */
	public int getMinBitRate()
	{
		return minBitRate_;
	}

	/**
	 * average bit rate を設定
	 * @param aveBitRate 画質設定
	 */
	public void setAveBitRate(final int aveBitRate)
	{
		aveBitRate_ = aveBitRate;
	}

	/**
	 * average bit rate を取得
	 * @return 画質設定
	 */
	public int getAveBitRate()
	{
		return aveBitRate_;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The resolution is sent as its own int code, not its ordinal, so reordering the constants
		// keeps the parcel format as long as the codes stay.
		dest.writeInt( streamResolution_.toValue() );
		dest.writeInt( conformanceBitRate_ );
		dest.writeInt( maxBitRate_ );
		dest.writeInt( minBitRate_ );
		dest.writeInt( aveBitRate_ );
	}

	public static final Parcelable.Creator<TranscodeSettings> CREATOR = new Parcelable.Creator<TranscodeSettings>()
	{
		public TranscodeSettings createFromParcel(final Parcel in)
		{
			return new TranscodeSettings(in);
		}

		public TranscodeSettings[] newArray(final int size)
		{
			return new TranscodeSettings[size];
		}
	};

}
