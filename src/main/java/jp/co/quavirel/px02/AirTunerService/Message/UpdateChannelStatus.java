/*
 * Lists the outcomes of a channel list update, each tied to a fixed int code so it can be sent as
 * a number and turned back into the enum by fromValue.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

/**
 * チャンネルリストの更新結果
 */
public enum UpdateChannelStatus
{
	/**
	 *  更新終了　変更なし
	 */
	DB_UPDATED_BUT_NO_NEW_RECORD(0),
	/**
	 *  更新終了　物理チャンネルに変更あり 
	 */
	DB_UPDATED_NEW_PHY_CH_FOUND(1),
	/**
	 *  更新終了　サービスIDに変更あり 
	 */
	DB_UPDATED_NEW_SERVICE_ID_FOUND(2),
	/**
	 *  更新終了　ネットワークIDに変更あり 
	 */
	DB_UPDATED_NEW_NETWORK_ID_FOUND(3),
	/**
	 *  更新されず
	 */
	DB_NOT_UPDATED(4),
	UNKNOWN(0xFFFF),
	;

	private int mValue;
	UpdateChannelStatus(final int value)
	{
		mValue = value;
	}
	
	public int toValue()
	{
		return mValue;
	}

	/**
	 * Scans the constants in declaration order and stops at the first whose code equals value, for
	 * example 3 gives DB_UPDATED_NEW_NETWORK_ID_FOUND, while an unlisted code such as 5 gives
	 * UNKNOWN.
	 */
	static public UpdateChannelStatus fromValue(final int value)
	{
		UpdateChannelStatus result;
        result = UNKNOWN;
		for ( UpdateChannelStatus status : UpdateChannelStatus.values() ) {
			if ( status.toValue() == value ) {
				result = status;
				break;
			}
		}
        return result;

	}
}
