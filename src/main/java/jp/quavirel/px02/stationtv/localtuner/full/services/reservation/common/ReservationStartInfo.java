package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.content.Context;

import java.io.Serializable;

import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.SegmentType;

/**
 * {@link PreReservationReqInfo} クラスをラップするクラスです。
 *
 */
public final class ReservationStartInfo implements Serializable
{
    /*
     * クラス定数
     */

    /** プレビュー結果の既定値。 */
    public static final int DEFAULT_PREVIEW_RESULT = 0;

    /*
     * 定数
     */

    /** インスタンスのシリアル化形式のバージョン番号。 */
    private static final long serialVersionUID = 1L;

    /*
     * インスタンス変数
     */

    /** {@link ReservationType} オブジェクト。 */
    private final ReservationType mReservationType;

    /** {@link StorageType} オブジェクト。 */
    private final StorageType mStorageType;

    /** {@link SegmentType} オブジェクト。 */
    private final SegmentType mSegmentType;

    /** 予約ID。 */
    private final int mReservationId;

    /** ChannelId。 */
    private final String mChannelId;

    /** ChannelNumber。 */
    private final int mChannelNumber;

    /** ServiceId。 */
    private final int mServiceId;

    /** ChannelId2。 */
    private final String mChannelId2;

    /** プレビュー結果。 */
    private final int mPreviewResult;

    /*
     * コンストラクタ
     */

    /**
     * 新しく作成された{@link ReservationStartInfo}オブジェクトをこのコンストラクタで初期化し、
     * 記録録画の開始を要求する{@link PreReservationReqInfo}をラップします。
     *
     * @param reservationType
     *        記録録画の開始を要求する{@link ReservationType}。
     * @param info
     *        記録録画の開始を要求する{@link PreReservationReqInfo}。
     * @throws NullPointerException
     *         reservationTypeがnullの場合、または、 <br>
     *         infoがnullの場合。
     * @throws NullPointerException
     *         {@link PreReservationReqInfo#getStorageType()}がnullを返した場合、または、 <br>
     *         {@link SegmentType#valueOf(int)} がnullを返した場合。
     */
    public ReservationStartInfo(final ReservationType reservationType, final PreReservationReqInfo info)
    {
        // Delegates with DEFAULT_PREVIEW_RESULT, so an object built from a request alone always
        // reports a preview result of 0.
        this(reservationType, info, DEFAULT_PREVIEW_RESULT);
    }

    /**
     * 新しく作成された{@link ReservationStartInfo}オブジェクトをこのコンストラクタで初期化し、
     * 記録録画の開始を要求する{@link PreReservationReqInfo}をラップします。
     *
     * @param reservationType
     *        記録録画の開始を要求する{@link ReservationType}。
     * @param info
     *        記録録画の開始を要求する{@link PreReservationReqInfo}。
     * @param previewResult
     *        プレビュー結果。
     * @throws NullPointerException
     *         reservationTypeがnullの場合、または、 <br>
     *         infoがnullの場合。
     * @throws NullPointerException
     *         {@link PreReservationReqInfo#getStorageType()}がnullを返した場合、または、 <br>
     *         {@link SegmentType#valueOf(int)} がnullを返した場合。
     */
    public ReservationStartInfo(final ReservationType reservationType, final PreReservationReqInfo info,
            final int previewResult)
    {
        // Both arguments are checked before any field is set, so a null argument fails with its
        // own message instead of failing inside info.getStorageType().
        if (reservationType == null)
        {
            throw new NullPointerException(
                    "ReservationType Enum Object is null.");
        }

        if (info == null)
        {
            throw new NullPointerException(
                    "PreReservationReqInfo Object is null.");
        }

        this.mReservationType = reservationType;
        this.mStorageType = info.getStorageType();

        // A null StorageType is rejected here because createPreReservationReqInfo passes
        // mStorageType back into the new request unchanged.
        if (this.mStorageType == null)
        {
            throw new NullPointerException(
                    "StorageType Enum Object is null.");
        }

        // The request holds the segment type as an int. A null result from SegmentType.valueOf is
        // rejected, so mSegmentType is never null and segmentType.toNumber() below cannot fail on
        // it.
        this.mSegmentType = SegmentType.valueOf(info.getSegmentType());

        if (this.mSegmentType == null)
        {
            throw new NullPointerException(
                    "SegmentType Enum Object is null.");
        }

        // The remaining values are copied without checks, so the channel IDs keep whatever the
        // request held, null included.
        this.mReservationId = info.getReservationId();
        this.mChannelId = info.getChannelId();
        this.mChannelNumber = info.getChannelNumber();
        this.mServiceId = info.getServiceId();
        this.mChannelId2 = info.getChannelIdSub();
        this.mPreviewResult = previewResult;
    }

    /*
     * インスタンス・メソッド
     */

    /**
     * 記録録画の開始を要求する{@link PreReservationReqInfo}オブジェクトを生成し、新しい{@link PreReservationReqInfo}オブジェクトを返します。
     *
     * @param context
     *        {@link Context}オブジェクト。
     * @return 生成された{@link PreReservationReqInfo}オブジェクト。
     * @throws NullPointerException
     *         contextがnullの場合。
     */
    public final PreReservationReqInfo createPreReservationReqInfo(final Context context)
    {
        if (context == null)
        {
            throw new NullPointerException("Context Object is null.");
        }

        // Rebuilds a request from the values captured at construction, so the object can be kept
        // and serialized in place of the request itself.
        final int reservationId = this.getReservationId();
        String channelId = this.getChannelId();
        final String channelId2 = this.getChannelId2();
        final int channelNumber = this.getChannelNumber();
        final int serviceId = this.getServiceId();
        final SegmentType segmentType = this.getSegmentType();
        final StorageType storageType = this.getStorageType();

        // A channel ID that PhysicalChannel.isMatch accepts is sent as null. Only the local copy
        // is cleared, so getChannelId() still returns the stored value.
        if (PhysicalChannel.isMatch(channelId))
        {
            channelId = null;
        }

        // The last constructor argument is the preference value read now, not a value from the
        // original request. A setting changed after construction is what gets sent.
        final LTSharedPreferences ltSharedPreferences = LTSharedPreferences.getInstance();
        final int segmentTypeSetting = ltSharedPreferences.getSegmentTypeSetting(context);

        // Argument order must match the PreReservationReqInfo constructor: storage type, segment
        // number, reservation ID, channel ID, channel number, service ID, channel ID 2, then the
        // setting.
        return (new PreReservationReqInfo(storageType, segmentType.toNumber(), reservationId, channelId, channelNumber,
                serviceId, channelId2, segmentTypeSetting));
    }

    /**
     * {@link ReservationStartInfo} オブジェクトが管理する {@link ReservationType}を取得します。
     *
     * @return {@link ReservationStartInfo} オブジェクトが管理する{@link ReservationType}。
     */
    public final ReservationType getReservationKind()
    {
        // Returns the ReservationType passed to the constructor. It is never read from the wrapped
        // request.
        return (this.mReservationType);
    }

    /**
     * {@link ReservationStartInfo}オブジェクトが管理する{@link StorageType}を取得します。
     *
     * @return {@link ReservationStartInfo}オブジェクトが管理する{@link StorageType}。
     */
    public final StorageType getStorageType()
    {
        return (this.mStorageType);
    }

    /**
     * {@link ReservationStartInfo}オブジェクトが管理するセグメント指定を取得します。
     *
     * @return {@link ReservationStartInfo}オブジェクトが管理する{@link SegmentType}。
     */
    public final SegmentType getSegmentType()
    {
        return (this.mSegmentType);
    }

    /**
     * {@link ReservationStartInfo}オブジェクトが管理するチャンネルIDを取得します。
     *
     * @return {@link ReservationStartInfo}オブジェクトが管理するチャンネルID。
     */
    public final String getChannelId()
    {
        return (this.mChannelId);
    }

    /**
     * {@link ReservationStartInfo}オブジェクトが管理するチャンネルID2を取得します。
     *
     * @return {@link ReservationStartInfo}オブジェクトが管理するチャンネルID2。
     */
    public final String getChannelId2()
    {
        return (this.mChannelId2);
    }

    /**
     * {@link ReservationStartInfo}オブジェクトが管理する予約IDを取得します。
     *
     * @return {@link ReservationStartInfo}オブジェクトが管理する予約ID。
     */
    public final int getReservationId()
    {
        return (this.mReservationId);
    }

    /**
     * {@link ReservationStartInfo}オブジェクトが管理するチャンネル番号を取得します。
     *
     * @return {@link ReservationStartInfo}オブジェクトが管理するチャンネル番号。
     */
    public final int getChannelNumber()
    {
        return (this.mChannelNumber);
    }

    /**
     * {@link ReservationStartInfo}オブジェクトが管理するサービスIDを取得します。
     *
     * @return {@link ReservationStartInfo}オブジェクトが管理するサービスID。
     */
    public final int getServiceId()
    {
        return (this.mServiceId);
    }

    /**
     * プレビュー結果を取得する。
     *
     * @return プレビュー結果。
     */
    public final int getPreviewResult()
    {
        // This is 0 when the object was built with the two-argument constructor.
        return this.mPreviewResult;
    }
}
