/*
 * Holds one channel's values, all set once by the constructor and never changed afterwards. Each
 * getter returns a stored value directly, except the remote number, which is computed from the
 * numeric channel number. The channel number is kept both as a string and as an int, and the two
 * are stored separately with no link enforced between them.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities;

/**
 * <p>
 * チャンネルエンティティ
 * <p>
 *
 */
public final class LTChannelEntity {
    // **************************************************************************************************************************
    // Methods
    // **************************************************************************************************************************

    /**
     * コンストラクタ
     */
    public LTChannelEntity(final int id, final String channelId, final String channelNumber, final int channelNr, final String stationName, final int serviceId, final int networkId) {
        // The values are stored exactly as given, with no checks, so null strings are kept as
        // null.
        mId = id;
        mChannelId = channelId;
        mChannelNumber = channelNumber;
        mChannelNr = channelNr;
        mStationName = stationName;
        mServiceId = serviceId;
        mNetworkId = networkId;
    }

    // **************************************************************************************************************************
    // Propertys
    // **************************************************************************************************************************

    /**
     * ID を取得します。
     *
     * @return ID
     */
    public final int getId() {
        return mId;
    }

    /**
     * チャンネルＩＤ(供給元提供値)を取得します。
     *
     * @return チャンネルＩＤ(供給元提供値)
     */
    public final String getChannelId() {
        return mChannelId;
    }

    /**
     * チャンネル番号を取得します。
     *
     * @return チャンネル番号
     */
    public final String getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * チャンネル番号（数値）を取得します。
     *
     * @return チャンネル番号
     */
    public final int getChannelNr() {
        // This value is also the source of getRemoteNumber, which uses integer division by 100.
        // For example, 1234 gives 12 and 99 gives 0.
        return mChannelNr;
    }

    /**
     * リモコン番号（チャンネル番号（数値）の上位桁）を取得します。
     *
     * @return リモコン番号
     */
    public final int getRemoteNumber() { return mChannelNr / 100; }

    /**
     * 放送局名を取得します。
     *
     * @return 放送局名
     */
    public final String getStationName() {
        return mStationName;
    }

    /**
     * Service Id を取得します。
     *
     * @return Service Id
     */
    public final int getServiceId() {
        return mServiceId;
    }

    /**
     * Network Id を取得します。
     *
     * @return Network Id
     */
    public final int getNetworkId() {
        return mNetworkId;
    }

    // **************************************************************************************************************************
    // Members
    // **************************************************************************************************************************

    private final int mId;

    /**
     * The channel ID is kept as a string separate from the numeric id in mId.
     */
    private final String mChannelId;

    private final String mChannelNumber;

    /**
     * The numeric channel number, from which the remote number is taken by dividing by 100.
     */
    private final int mChannelNr;

    private final String mStationName;

    private final int mServiceId;

    private final int mNetworkId;
}
