/*
 * Holds the device's Wi-Fi configuration and carries it across processes as a Parcelable:
 * operating mode, DHCP use, four byte[4] address fields, the 2 GHz and 5 GHz channel numbers, and
 * the SSID, pass phrase and band used in ST mode. Each nested enum maps to an int code for the
 * parcel and back through fromValue, which falls back to its first constant for an unknown code.
 * writeToParcel and the Parcel constructor must list the fields in the same order and with the
 * same types, since the parcel holds only values and no field names.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WiFi関連設定
 */
public class WiFiSettings implements Parcelable
{
	/**
	 * Band used to connect in ST mode, and its code is what goes into the parcel.
	 */
	public enum StModeConnectingFreqT
	{
		CONNECTING_2GHz(0),
		CONNECTING_5GHz(1);
		;

		/**
		 * Constructor
		 */
		StModeConnectingFreqT(final int value)
		{
			mValue = value;
		}

		private int				mValue;

		public int toValue()
		{
			return mValue;
		}
		/**
		 * Returns the constant whose code equals value and defaults to CONNECTING_2GHz, for
		 * example 1 gives CONNECTING_5GHz and 7 gives CONNECTING_2GHz. The loop has no break and
		 * runs to the end, which changes nothing because the codes are unique.
		 */
		public static StModeConnectingFreqT fromValue(final int value)
		{
			StModeConnectingFreqT result;
			result = CONNECTING_2GHz;
			for ( StModeConnectingFreqT mode : StModeConnectingFreqT.values() ) {
				if ( mode.toValue() == value ) {
					result = mode;
				}
			}
			return result;
		}
	}
	/**
	 * Operating mode of the device's Wi-Fi. Its toValue is private but is still reachable from
	 * writeToParcel, because both sit in the same top-level class.
	 */
	public enum ModeSettingT
	{
		AUTO_MODE(0),
		STAND_ALONE_MODE(1),
		AP_MODE(2),
		ST_MODE(3);
		;

		/**
		 * Constructor
		 */
		ModeSettingT(final int value)
		{
			mValue = value;
		}

		private int				mValue;

		/**
		 * enumを数値に変換
		 * @return 数値
		 */
		private int toValue()
		{
			return mValue;
		}

		/**
		 * 数値をenumに変換
		 * @param value 数値
		 * @return enum
		 */
		public static ModeSettingT fromValue(final int value)
		{
			ModeSettingT result;
			// AUTO_MODE is the result for any code outside 0 to 3, for example 2 gives AP_MODE and
			// -1 gives AUTO_MODE.
			result = AUTO_MODE;
			for ( ModeSettingT mode : ModeSettingT.values() ) {
				if ( mode.toValue() == value ) {
					result = mode;
				}
			}
			return result;
		}
	}

	/**
	 * WiFi モード設定
	 */
	private ModeSettingT		mode_ = ModeSettingT.AUTO_MODE;
	/**
	 * DHCPを使用するかどうか
	 */
	private boolean				isAirTunerUseDhcpServer_ = true;
	/**
	 * MODE_TRANSCODERとして動作時のIP Address
	 */
	private byte[] 	ipAddress_ = new byte[4];
	/**
	 * MODE_TRANSCODERとして動作時のサブネットマスク
	 */
	private byte[] 	subnetMask_ = new byte[4];
	/**
	 * MODE_TRANSCODERとして動作時のゲートウェイ
	 */
	private byte[] 	gateway_ = new byte[4];
	/**
	 * MODE_TRANSCODERとして動作時のネットワーク上のDNS
	 */
	private byte[] 	dns_ = new byte[4];
	/**
	 * Wi-Fiチャンネル of 2GHz
	 */
	private int					wifiChannelOf2GHz_ = 6;
	/**
	 * Wi-Fiチャンネル of 5GHz
	 */
	private int					wifiChannelOf5GHz_ = 40;
	/**
	 * STモード時の接続先SSID
	 */
	private String				connectingSSID_;
	/**
	 * STモード時の接続先Ap Pass Phrase
	 */
	private String				connectingApPassPhrase_;
	/**
	 * STモード時の接続周波数
	 */
	private StModeConnectingFreqT		stModeConnectingFreq_ = StModeConnectingFreqT.CONNECTING_2GHz;

	/**
	 * デフォルトコンストラクタ
	 */
	public WiFiSettings()
	{
		// do nothing
	}

	/**
	 * Constructor
	 * @param in Parcel
	 */
	public WiFiSettings(final Parcel in)
	{
		// Reads back in exactly the order writeToParcel writes, so a field added to only one side
		// shifts every later read.
		mode_ = ModeSettingT.fromValue( in.readInt() );
		isAirTunerUseDhcpServer_ = in.readInt() != 0;
		// readByteArray fills a preallocated array and throws when the parcelled length differs
		// from it. Only byte[4] values read back, so an array of another length passed to a setter
		// breaks the round trip.
		ipAddress_ = new byte[4];
		in.readByteArray( ipAddress_ );
		subnetMask_ = new byte[4];
		in.readByteArray( subnetMask_ );
		gateway_ = new byte[4];
		in.readByteArray( gateway_ );
		dns_ = new byte[4];
		in.readByteArray( dns_ );
		wifiChannelOf2GHz_ = in.readInt();
		wifiChannelOf5GHz_ = in.readInt();
		// readString gives null where writeString was given null, so an unset SSID or pass phrase
		// stays null after transfer.
		connectingSSID_ = in.readString();
		connectingApPassPhrase_ = in.readString();
		stModeConnectingFreq_ = StModeConnectingFreqT.fromValue( in.readInt() );
	}

	/**
	 * MODE_SETTINGを設定する
	 * @param mode 設定値
	 */
	public void setMode(final ModeSettingT mode)
	{
		mode_ = mode;
	}

	/**
	 * MODE_SETTINGを取得する
	 *
	 * @return 設定値
	 */
	public ModeSettingT getMode()
	{
		return mode_;
	}

	/**
	 * DHCPを利用するかどうかを設定する
	 * @param isDhcpUsed DHCPを利用する場合true
	 */
	public void setIsUseDhcp(final boolean isDhcpUsed)
	{
		isAirTunerUseDhcpServer_ = isDhcpUsed;
	}

	/**
	 * DHCPを利用するかどうかを取得する
	 * @return DHCPを利用する場合true
	 */
	public boolean getIsUseDhcp()
	{
		return isAirTunerUseDhcpServer_;
	}

	/**
	 * IPアドレスを設定する
	 * @param ipAddress 設定するIPアドレス byte[4]で渡す
	 */
	public void setIpAddress(final byte[] ipAddress)
	{
		// The caller's array is stored as it is without a copy, so later changes to it show here,
		// and getIpAddress hands out that same array.
		ipAddress_ = ipAddress;
	}

	/**
	 * IPアドレスを取得する
	 * @return IPアドレス
	 */
	public byte[] getIpAddress()
	{
		return ipAddress_;
	}

	/**
	 * サブネットマスクを設定する
	 * @param subnetMask 設定値 byte[4]で渡す
	 */
	public void setSubnetMask(final byte[] subnetMask)
	{
		subnetMask_ = subnetMask;
	}

	/**
	 * サブネットマスクを取得する
	 * @return サブネットマスク
	 */
	public byte[] getSubnetMask()
	{
		return subnetMask_;
	}

	/**
	 * Gateway IPを設定
	 * @param gateway 設定値 byte[4]で渡す
	 */
	public void setGateway(final byte[] gateway)
	{
		gateway_ = gateway;
	}

	/**
	 * Gateway IPを取得
	 * @return Gateway IP
	 */
	public byte[] getGateway()
	{
		return gateway_;
	}

	/**
	 * DNS IPを設定する
	 * @param dns 設定値 byte[4]で渡す
	 */
	public void setDns(final byte[] dns)
	{
		dns_ = dns;
	}

	/**
	 * DNS IPを取得する
	 * @return DNS IP
	 */
	public byte[] getDns()
	{
		return dns_;
	}

	/**
	 * 2Ghz帯のチャンネルを設定する
	 * @param wifiChannelOf2GHz 設定するチャンネル
	 */
	public void setWiFiChannelOf2GHz(final int wifiChannelOf2GHz)
	{
		wifiChannelOf2GHz_ = wifiChannelOf2GHz;
	}

	/**
	 * 2Ghz帯のチャンネルを取得する
	 * @return 2Ghz帯のチャンネル
	 */
	public int getWiFiChannelOf2GHz()
	{
		return wifiChannelOf2GHz_;
	}

	/**
	 * 5Ghz帯のチャンネルを設定する
	 * @param wifiChannelOf5GHz 設定するチャンネル
	 */
	public void setWiFiChannelOf5GHz(final int wifiChannelOf5GHz)
	{
		wifiChannelOf5GHz_ = wifiChannelOf5GHz;
	}

	/**
	 * 5Ghz帯のチャンネルを取得する
	 * @return 5Ghz帯のチャンネル
	 */
	public int getWiFiChannelOf5GHz()
	{
		return wifiChannelOf5GHz_;
	}

	/**
	 * STモードで接続する先のSSIDを設定する
	 * @param connectingSSID 設定するSSID
	 */
	public void setSsidOfStMode(final String connectingSSID)
	{
		connectingSSID_ = connectingSSID;
	}

	/**
	 * STモードで接続する先のSSIDを取得する
	 * @return STモードで接続する先のSSID
	 */
	public String getSsidOfStMode()
	{
		return connectingSSID_;
	}

	/**
	 * STモードで接続する先のPassPhraseを設定する
	 * @param connectingApPassPhrase 設定するPassPhrase
	 */
	public void setApPassPhraseOfStMode(final String connectingApPassPhrase)
	{
		connectingApPassPhrase_ = connectingApPassPhrase;
	}

	/**
	 * STモードで接続する先のPassPhraseを取得する
	 * @return STモードで接続する先のPassPhrase
	 */
	public String getApPassPhraseOfStMode()
	{
		return connectingApPassPhrase_;
	}

	/**
	 * STモード時の接続周波数を設定
	 * @param stModeConnectingFreq 設定値
	 */
	public void setStModeConnectingFreq(final StModeConnectingFreqT stModeConnectingFreq)
	{
		stModeConnectingFreq_ = stModeConnectingFreq;
	}

	/**
	 * STモード時の接続周波数を取得
	 * @return 接続周波数
	 */
	public StModeConnectingFreqT getStModeConnectingFreq()
	{
		return stModeConnectingFreq_;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// mode_ is sent as its int code, and a received code outside 0 to 3 becomes AUTO_MODE
		// through fromValue.
		dest.writeInt( mode_.toValue() );
		// The boolean goes out as 1 or 0, and the Parcel constructor reads any nonzero int as
		// true.
		dest.writeInt( isAirTunerUseDhcpServer_ ? 1 : 0 );
		dest.writeByteArray( ipAddress_ );
		dest.writeByteArray( subnetMask_ );
		dest.writeByteArray( gateway_ );
		dest.writeByteArray( dns_ );
		dest.writeInt( wifiChannelOf2GHz_ );
		dest.writeInt( wifiChannelOf5GHz_ );
		dest.writeString( connectingSSID_ );
		dest.writeString( connectingApPassPhrase_ );
		dest.writeInt( stModeConnectingFreq_.toValue() );
	}

	public static final Parcelable.Creator<WiFiSettings> CREATOR = new Parcelable.Creator<WiFiSettings>()
	{
		public WiFiSettings createFromParcel(final Parcel in)
		{
			return new WiFiSettings(in);
		}

		public WiFiSettings[] newArray(final int size)
		{
			return new WiFiSettings[size];
		}
	};
}
