/*
 * Holds one channel row read from the channel content provider and classifies it by service ID
 * bits. A row is loaded from a Cursor the caller has already positioned, from explicit values, or
 * by querying the provider through ContentProviderClientUtility by channel ID or by channel
 * number. The URI for those queries is the base string from LTSharedPreferences followed by the
 * "channel" path. Each load overwrites the same instance fields, which the getters and the
 * isOneSeg, isDataService and isRinjiService checks then read. The query methods only query when
 * the Context given to the constructor is non-null, and otherwise return false.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;

public class LTChannelData implements Cloneable
{
    /**
     * The column order here fixes the cursor indexes read by setChannelData(Cursor),
     * getChannelData and getChannelDataByChannelNumber: index 0 is channelId and index 7 is
     * serviceType.
     */
    private static final String[] PROJECTION = {
            "channelId",
            "channelNr",
            "stationName",
            "serviceId",
            "networkId",
            "channelName",
            "channelNumber",
            "serviceType", };

    private String channelID_           = null;
    private int    frequency_;
    private String channelNumber_;              // チャンネル文字列
    private int    broadcastType_;
    private String channelName_         = null; // チャンネル名
    private int    channelNr_           = -1; // Column channelNr

    private String iconPath_;
    private String iconResolution_;
    private int    networkID_           = -1; // Column networkId
    private int    transportStreamID_;
    /**
     * Bits 7 and 8 of this value, taken by (serviceID_ & 0x180) >> 7, drive the one-seg,
     * data-service and supported-type checks. The -1 default sets both bits, so an instance that
     * has not been loaded reports isOneSeg true (-1 & 0x180 = 0x180, shifted right 7 gives 3).
     */
    private int    serviceID_           = -1; // Column serviceId
    private int    serviceType_;
    private int    available_           = 0; // 利用可能:1、利用不可:0
    private String upnpRelationUri_;
    private String region_;
    private String area_;
    private String prefecture_;

    private String stationName_         = null;
    /**
     * Never read from the provider; it is set only through setRemoconIndex and carried over by
     * clone.
     */
    private int    remoconIndex_        = -1;
    // ContentProviderClientUtility
    private Context mContext;

    // SQL文字列
    private static String SELECTION_CHANNELID           = "channelId = ?";
    /**
     * getChannelDataByChannelNumber binds the second placeholder to "1", so only rows with
     * available = 1 match.
     */
    private static String SELECTION_CHANNELNUMBER       = "channelNumber = ? AND available = ?";

    /**
     * コンストラクタ
     * @param context
     */
    public LTChannelData(Context context)
    {
        // Used for the provider query and for the preference lookup of the base URI.
        mContext = context;
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public LTChannelData clone()
    {
        try
        {
            // super.clone copies every field shallowly, so the copy shares mContext and the same
            // String references; the remoconIndex_ assignment just repeats the copied value.
            LTChannelData copy = (LTChannelData) super.clone();
            copy.remoconIndex_ = Integer.valueOf(remoconIndex_);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            LoggerRTM.e("LTChannelData#clone error : " + e.getMessage());
            // The class implements Cloneable, so this null return is reached only if super.clone
            // throws anyway.
            return null;
        }
    }

    /**
     * 内部データを設定する
     */
    public boolean setChannelData(Cursor cursor)
    {
        // Expects the cursor to be already positioned on a row in PROJECTION's column order. It
        // neither moves nor closes the cursor, and it always returns true.
        channelID_ = cursor.getString(0);
        channelNr_ = cursor.getInt(1);
        stationName_ = cursor.getString(2);
        serviceID_ = cursor.getInt(3);
        networkID_ = cursor.getInt(4);
        channelName_ = cursor.getString(5);
        channelNumber_ = cursor.getString(6);
        serviceType_ = cursor.getInt(7);

        // The one-argument log call passes isBindColumn false, so it only logs the ID and runs no
        // second query.
        getChannelDataLog(channelID_);

        return true;
    }

    /**
     * 内部データを設定する
     */
    public boolean setChannelData(String channelID, int channelNr, String stationName, int serviceID, int networkID, String channelName,
            String channelNumber, int serviceType)
    {
        // Stores the values with no validation or query; remoconIndex_ keeps its current value.
        channelID_ = channelID;
        channelNr_ = channelNr;
        stationName_ = stationName;
        serviceID_ = serviceID;
        networkID_ = networkID;
        channelName_ = channelName;
        channelNumber_ = channelNumber;
        serviceType_ = serviceType;
        return true;
    }

    /**
     * 内部データを設定する
     */
    public boolean setChannelData(String channelID, boolean checkData)
    {
        // Delegates with oneSegOnly false, so the service type is judged by
        // isSupportedServiceType.
        return setChannelData(channelID, checkData, false);
    }

    /**
     * 内部データを設定する
     */
    public boolean setChannelData(String channelID, boolean checkData, boolean oneSegOnly)
    {
        // A null or "-1" ID is rejected before any field changes.
        if (channelID == null)
        {
            return false;
        }
        else if ("-1".equals(channelID)) { return false; }
        // The ID is stored before the lookup, so it stays set even when the lookup or the type
        // check below fails.
        channelID_ = channelID;
        // With checkData false the ID alone is accepted, and no other field is loaded.
        if (!checkData) { return true; }

        if (getChannelData(channelID) == false) { return false; }

        // Takes bits 7 and 8 of the loaded service ID. For example, 0x0580 & 0x180 = 0x180, and
        // shifting right by 7 gives 3, which passes both branches below.
        int serviceType = (serviceID_ & 0x180) >> 7;

        if (oneSegOnly)
        {
            // In one-seg-only mode only 3 and 0 pass, whatever the app setting says.
            if (serviceType != 3 && serviceType != 0)
            {
                return false;
            }
        }
        else
        {
            // A rejected type still leaves the queried values in the fields.
            if (!isSupportedServiceType(serviceType)) { return false; }
        }

        getChannelDataLog(channelID);
        return true;
    }

    /**
     * 内部データを設定する(チャンネル番号で指定)
     */
    public boolean setChannelData(String channelNumber)
    {
        // Unlike the ID variant, the number is stored first and the query always runs.
        if (channelNumber == null) { return false; }

        channelNumber_ = channelNumber;
        if (getChannelDataByChannelNumber(channelNumber) == false) { return false; }

        return true;
    }

    public String getChannelId()
    {
        return channelID_;
    }

    public String getChannelName()
    {
        return channelName_;
    }

    public String getChannelNumber()
    {
        return channelNumber_;
    }

    public String getStationName()
    {
        return stationName_;
    }

    public int getNetworkID()
    {
        return networkID_;
    }

    public int getServiceID()
    {
        return serviceID_;
    }

    public int getChannelNr()
    {
        return channelNr_;
    }

    public int getServiceType()
    {
        return serviceType_;
    }

    public void setRemoconIndex(int remocon_index)
    {
        remoconIndex_ = remocon_index;
    }

    public int getRemoconIndex()
    {
        return remoconIndex_;
    }

    public boolean isOneSeg()
    {
        // This is the same bit extraction used elsewhere; Integer.decode("0x180") yields 384, the
        // same mask.
        int serviceType = (serviceID_ & Integer.decode("0x180")) >> 7;
        if (serviceType == 3) { return true; }
        return false;
    }

    public boolean isRinjiService()
    {
        // Compares the stored serviceType_ column, not the service ID bits, against 0xA1 (161) and
        // 0xA3 (163).
        if (serviceType_ == Integer.decode("0xA1")) { return true; }
        if (serviceType_ == Integer.decode("0xA3")) { return true; }
        return false;
    }

    public boolean isDataService()
    {
        int serviceType = (serviceID_ & 0x180) >> 7;

        // Values 1 and 2 count as data services; 0 and 3 do not.
        return serviceType == 1 || serviceType == 2;
    }

    /**
     * Queries by channelId and copies each matching row in turn, so with several matches the last
     * row's values remain; channelID_ itself is not changed here. Returns false when the context
     * is null, the query throws, no cursor comes back, or no row matches.
     */
    private boolean getChannelData(String channelID)
    {
        if (channelID == null) { return false; }

        Uri uri = getContentProviderUri("channel");
        String[] selectionArgs = { channelID };
        Cursor cursor = null;

        try
        {
            if (mContext != null)
            {
                ContentProviderClientUtility util = new ContentProviderClientUtility(mContext);
                cursor = util.query(uri, PROJECTION, SELECTION_CHANNELID, selectionArgs, null);
            }
        }
        catch (Exception e)
        {
            LoggerRTM.e("ChannelData#getChannelData error : " + e.getMessage());
            return false;
        }
        if (cursor == null)
        {
            Logger.i("ChannelData#getChannelData : [" + channelID + "] cursor is null");
            return false;
        }
        if (cursor.getCount() == 0)
        {
            Logger.i("ChannelData#getChannelData : [" + channelID + "] cursor is empty");
            cursor.close();
            return false;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            channelNr_ = cursor.getInt(1);
            stationName_ = cursor.getString(2);
            serviceID_ = cursor.getInt(3);
            networkID_ = cursor.getInt(4);
            channelName_ = cursor.getString(5);
            channelNumber_ = cursor.getString(6);
            serviceType_ = cursor.getInt(7);
            Logger.i("ChannelData#getChannelData : [" + channelID + "] cursor is exist. "
                    + "station name is " + stationName_ + " channelNumber_=" + channelNumber_);
            cursor.moveToNext();
        }

        // Every path that obtained a cursor closes it before returning.
        cursor.close();
        return true;
    }

    /**
     * DB情報を設定する。(チャンネル番号で指定)
     * @param channelNumber
     */
    private boolean getChannelDataByChannelNumber(String channelNumber)
    {

        // Unlike getChannelData, this also overwrites channelID_ from the matched row.
        if (channelNumber == null) { return false; }

        // Select
        Uri uri = getContentProviderUri("channel");

        // Where
        String[] selectionArgs = { channelNumber, "1" };
        Cursor cursor = null;

        try
        {
            if (mContext != null)
            {
                ContentProviderClientUtility util = new ContentProviderClientUtility(mContext);
                cursor = util.query(uri, PROJECTION, SELECTION_CHANNELNUMBER, selectionArgs, null);
            }
        }
        catch (Exception e)
        {
            LoggerRTM.e("ChannelData#getChannelData error : " + e.getMessage());
            return false;
        }
        if (cursor == null) { return false; }

        if (cursor.getCount() == 0)
        {
            cursor.close();
            return false;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            channelID_ = cursor.getString(0);
            channelNr_ = cursor.getInt(1);
            stationName_ = cursor.getString(2);
            serviceID_ = cursor.getInt(3);
            networkID_ = cursor.getInt(4);
            channelName_ = cursor.getString(5);
            channelNumber_ = cursor.getString(6);
            serviceType_ = cursor.getInt(7);
            // ワンセグが見つかったので処理終了する
            if (isOneSeg())
            {
                // Stopping here keeps the first row whose service ID bits give 3. When no row
                // gives 3, the loop runs to the end and the last matching row's values remain.
                break;
            }
            cursor.moveToNext();
        }

        cursor.close();
        return true;
    }

    /**
     * Rejects null; otherwise it always calls the two-argument form with isBindColumn false.
     */
    final boolean getChannelDataLog(String channelID)
    {
        if (channelID == null)
        {
            return false;
        }
        return getChannelDataLog(channelID, false);
    }

    /**
     * With isBindColumn false it logs only the ID and returns false. With true it queries the ID
     * and logs each matching row by fixed column index, returning true once any row has been
     * logged.
     */
    final boolean getChannelDataLog(String channelID, boolean isBindColumn)
    {

        if (!isBindColumn)
        {
            Logger.i("Channel ID = [%s]", channelID);
            return false;
        }

        if (StringUtility.isNullOrWhiteSpace(channelID))
        {
            Logger.w("Channel ID is null or empty.");
            return false;
        }

        // Select
        Uri uri = getContentProviderUri("channel");

        // Where
        String[] selectionArgs = { channelID };
        Cursor cursor = null;

        try
        {
            if (mContext != null)
            {
                ContentProviderClientUtility util = new ContentProviderClientUtility(mContext);
                // A null projection requests every column, so the indexes below follow the
                // provider's full column order rather than PROJECTION.
                cursor = util.query(uri, null, SELECTION_CHANNELID, selectionArgs, null);
            }
        }
        catch (Exception e)
        {
            LoggerRTM.e("ChannelData#getChannelDataLog error : " + e.getMessage());
            return false;
        }
        if (cursor == null)
        {
            Logger.i("ChannelData#getChannelDataLog : [" + channelID + "] cursor is null");
            return false;
        }

        if (cursor.getCount() == 0)
        {
            Logger.i("ChannelData#getChannelDataLog : [" + channelID + "] cursor is empty");
            cursor.close();
            return false;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            String log = "[channelId : " + cursor.getString(1) + "]";
            log += "\n  frequency : " + cursor.getInt(2);
            log += "\n  channelNumber : " + cursor.getString(3);
            log += "\n  broadcastType : " + cursor.getInt(4);
            log += "\n  channelName : " + cursor.getString(5);
            log += "\n  channelNr : " + cursor.getInt(6);
            log += "\n  icon : " + cursor.getString(7);
            log += "\n  iconResult : " + cursor.getInt(8);
            log += "\n  networkId : " + cursor.getString(9);
            log += "\n  transportStreamId : " + cursor.getInt(10);
            log += "\n  serviceId : 0x" + Integer.toHexString(cursor.getInt(11));
            log += "\n  serviceType : " + cursor.getInt(12);
            log += "\n  available : " + cursor.getInt(14);
            log += "\n  upnpRelationUri : " + cursor.getString(15);
            log += "\n  region : " + cursor.getString(16);
            log += "\n  area : " + cursor.getString(17);
            log += "\n  prefecture : " + cursor.getString(18);
            log += "\n  stationName : " + cursor.getString(19);
            Logger.i(log);
            cursor.moveToNext();
        }
        cursor.close();
        return true;
    }

    /**
     *  Uriを取得する。
     * @return Uri
     */
    private Uri getContentProviderUri(String path)
    {
        if (path == null) { return null; }

        // The stored base is joined to path with no separator added, so any separator must already
        // be part of the stored base.
        String uri = LTSharedPreferences.getInstance().getContentProviderUri(mContext);
        return Uri.parse(uri + path);
    }

    /**
     * サービスタイプが適切か判定する。
     * @param serviceType
     */
    public static boolean isSupportedServiceType(int serviceType)
    {
        // With target type 1 only 3 is accepted. Otherwise 3 and 0 are accepted, 1 and 2 follow
        // the full-seg data service setting, and any other value is rejected.
        if (AppGeneralSetting.getInstance().getTargetType() == 1) // ワンセグのみ選択時
        {
            if (serviceType == 3)
            {
                return true;
            }
        }
        else // ワンセグのみ選択以外の場合
        {
            if (serviceType == 3)
            {
                return true;
            }
            if (serviceType == 0)
            {
                return true;
            }
            if (serviceType == 1 || serviceType == 2)
            {
                return AppGeneralSetting.getInstance().getSelectingFullsegDataService();
            }
        }

        return false;
    }

    public String getLogString()
    {
        // Formats every instance field except mContext into one comma-separated line for logging.
        StringBuilder sb = new StringBuilder();
        sb.append("channelID_=").append(channelID_);
        sb.append(", frequency_=").append(frequency_);
        sb.append(", channelNumber_=").append(channelNumber_);
        sb.append(", broadcastType_=").append(broadcastType_);
        sb.append(", channelName_").append(channelName_);
        sb.append(", channelNr_=").append(channelNr_);
        sb.append(", iconPath_=").append(iconPath_);
        sb.append(", iconResolution_=").append(iconResolution_);
        sb.append(", networkID_=").append(networkID_);
        sb.append(", transportStreamID_=").append(transportStreamID_);
        sb.append(", serviceID_=").append(serviceID_);
        sb.append(", serviceType_=").append(serviceType_);
        sb.append(", available_=").append(available_);
        sb.append(", upnpRelationUri_=").append(upnpRelationUri_);
        sb.append(", region_").append(region_);
        sb.append(", area_=").append(area_);
        sb.append(", prefecture_").append(prefecture_);
        sb.append(", stationName_").append(stationName_);
        sb.append(", remoconIndex_").append(remoconIndex_);
        return sb.toString();
    }
}
