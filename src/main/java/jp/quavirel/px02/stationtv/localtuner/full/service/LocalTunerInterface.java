/*
 * Serves local tuner requests: the handlers that take an Android Message unpack its arguments,
 * call ControlInterface, and return a freshly obtained Message tagged with a LocalTuner code.
 * setChannelListExecute reads channel rows from the per-device content provider table and caches
 * them in mChannelList, which the GetSaveChannelInfo lookups then search. The two SD card handlers
 * connect the device through the service interface only when TunerStateManager reports no
 * connection, query ControlInterface, and disconnect only what they connected. Cursor rows and
 * dotted channel id strings are turned into ChannelInfo objects by the private helpers.
 */
package jp.quavirel.px02.stationtv.localtuner.full.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.BroadcastType;
import jp.co.quavirel.px02.AirTunerService.Message.ConnectDeviceResult;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.common.BroadcastTypeT;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.co.quavirel.px02.AirTunerService.common.SdMountChecker;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.tunerservice.IDeviceController;
import jp.quavirel.px02.tunerservice.ILocalTunerInterface;

public class LocalTunerInterface implements ILocalTunerInterface {

    /**
     * Segment selection carried in msg.arg2 of the SD card requests; fromValue falls back to
     * NeitherSegment for any unlisted number (e.g. 7), and getSdCardInfo then queries nothing and
     * returns an undetected SdCardInfo.
     */
    public enum SegmentMode {
        NeitherSegment(-1), OnesegAndFullseg(0), OnesegOnly(1), FullsegOnly(2);

        public int mValue;

        SegmentMode(int v) {
            mValue = v;
        }

        public int getValue() {
            return mValue;
        };

        public static SegmentMode fromValue(int v) {
            for (SegmentMode t : values()) {
                if (t.getValue() == v) {
                    return t;
                }
            }
            return NeitherSegment;
        };
    }

    private final static String BS = "BS";
    private final static String TR = "TR";
    private final static String CS = "CS";
    /**
     * String.split takes a regular expression, so the dot is escaped to split on a literal "."
     * rather than on every character.
     */
    private final static String DOT = "\\.";

    private ControlInterface mControlInterface = null;
    private IDeviceController mDeviceController = null;
    private Context mContext = null;
    /**
     * Selection for the channel table; the ? is bound to the channel id through whereArgs.
     */
    private String DB_WHERE_CHANNEL_ID = "channelId=?";
    /**
     * Channel cache, replaced as a whole by each setChannelListExecute call given a non-null id
     * array; until then it is null and both lookups return null.
     */
    ChannelInfo[] mChannelList = null;

    public LocalTunerInterface(ControlInterface intf, Context c, IDeviceController deviceCtrlIntf) {
        mControlInterface = intf;
        mContext = c;
        mDeviceController = deviceCtrlIntf;
    }

    /**
     * Local Tunerの受信レベルを取得する。同じ値をデバイスコントローラにも通知する
     * 
     * @param msg : 受信したメッセージ
     * @return msg: outにsetData("String")
     */
    @Override
    public Message GetAntennaIntensityString(Message msg) {
        // The same string goes both to the caller and to the device controller.
        String result = mControlInterface.getAntennaIntensityString();

        Message retMsg = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.GET_ANTENNA_INTENSITY_STRING);
        // A second Message is obtained so the copy sent to the device controller and the one
        // returned to the caller are separate objects, each holding the string under "String".
        Message retMsgFromCallback = Message
                .obtain(null, 12004);

        retMsg.getData().putString("String", result);
        retMsgFromCallback.getData().putString("String", result);

        // The controller is notified before returning, so it gets the value whatever the caller
        // then does with retMsg.
        mDeviceController.SendMessage(retMsgFromCallback);

        return retMsg;
    }

    /**
     * public ChannelInfoを取得。Channel IDが一致するものを探す。
     * 
     * @param channelId Channel ID
     * @return ChannelInfo 探す対象ない場合null
     */
    @Override
    public ChannelInfo GetSaveChannelInfo(String channelId) {
        // Linear search of the cached list; the first entry whose id matches wins.
        if (mChannelList != null) {
            for (int i = 0; i < mChannelList.length; i++) {
                // String.matches treats channelId as a regular expression that must cover the
                // whole stored id, not as a plain string.
                if (mChannelList[i].getId().matches(channelId.toString())) {
                    Logger.d("match!");
                    return mChannelList[i];
                }
            }
        }
        return null;
    }

    /*
     * public ChannelInfoを取得。Physical Frequencyが一致するものを探す
     * @param Physical Frequency @return ChannelInfo 探す対象ない場合null
     */
    @Override
    public ChannelInfo[] GetSaveChannelInfoWithPhyFreq(int freq) {
        // Collects every cached entry with this physical frequency, in list order.
        if (mChannelList != null) {
            List<ChannelInfo> matchedList = new ArrayList<ChannelInfo>();
            for (int i = 0; i < mChannelList.length; i++) {
                if (mChannelList[i].getPhysicalFrequency() == freq) {
                    Logger.d("match!");
                    matchedList.add(mChannelList[i]);
                }
            }
            // No match and no cached list both give null, never an empty array.
            if (matchedList.size() > 0) {
                return matchedList.toArray(new ChannelInfo[matchedList.size()]);
            }
        }
        return null;
    }

    /**
     * チャンネルリストをTunerにセットする メッセージ受信用
     * 
     * @param msg : Poolから取得されたメッセージ
     * @return msg : 処理実行の結果が設定されたメッセージ msg.arg1に0を設定→成功、0以外→失敗
     */
    @Override
    public Message SetChannelList(Message msg) {
        Message retMsg = null;
        String[] channelIdList = null;
        int ret = 0;

        // A missing "String[]" entry gives null, which setChannelListExecute answers with -1, so
        // arg1 reports failure.
        channelIdList = msg.getData().getStringArray("String[]");
        ret = setChannelListExecute(channelIdList);

        retMsg = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.SET_CHANNEL_LIST);
        retMsg.arg1 = ret;
        return retMsg;
    }

    /**
     * チャンネルリストをTunerにセットする
     * 
     * @param channelIdList : 入力用チャンネルID
     * @return result : 0：成功、-1：失敗
     */
    @Override
    public int setChannelListExecute(String[] channelIdList) {
        int result = -1;

        if (channelIdList != null) {
            Uri table = null;
            // The channel table is chosen per device UDN; a null UDN falls back to the table for
            // "0".
            String UDN = mDeviceController.GetDeviceInfo().GetUDN();
            if (mDeviceController.GetDeviceInfo().GetUDN() == null) {
                table = AirTunerDBTable.Channel.GetContentUri("0");
            } else {
                table = AirTunerDBTable.Channel.GetContentUri(UDN);
            }

            List<ChannelInfo> lchannelList = new ArrayList<ChannelInfo>();
            // Ids with no matching row, or whose row fails to map, are dropped, so the cached list
            // can be shorter than the input while keeping its order; an empty input yields an
            // empty list.
            for (String channelId : channelIdList) {
                ChannelInfo channelInfo = getChannelInfo(table, channelId);
                if (channelInfo != null) {
                    lchannelList.add(channelInfo);
                }
            }
            // The cache is replaced before ControlInterface is called, so lookups see the new list
            // even if setChannelList then fails.
            mChannelList = lchannelList.toArray(new ChannelInfo[lchannelList.size()]);

            result = mControlInterface.setChannelList(mChannelList);
        }
        return result;
    }

    /**
     * SDカード情報を取得する メッセージ受信用
     * 
     * @param msg : SDカード情報を取得するための情報がセットされたメッセージ
     * @return msg : 処理実行結果が設定されたメッセージ msg.arg1：0 msg.arg2：接続結果
     *         msg.getData()："SdCardInfo"で取得可能
     */
    @Override
    public Message GetSdCardInfo(Message msg) {
        // 変数定義
        Message retMsg = null;
        StorageType storage = null;
        int bvid = 0;
        SdCardInfo info = null;

        // 変数初期化
        Bundle extra = msg.getData();
        // The Bundle needs the app class loader before the StorageType Parcelable can be read from
        // it.
        extra.setClassLoader(mContext.getClassLoader());	//カスタムクラスを解凍
        storage = extra.getParcelable("StorageType");
        // arg1 carries the id handed to subConnectDeviceSd and arg2 the segment mode.
        bvid = msg.arg1;
        SegmentMode segMode = SegmentMode.fromValue(msg.arg2);
        String fontPathForLocalTuner = msg.getData().getString("FontPath");
        ConnectDeviceResult result = ConnectDeviceResult.NO_ERROR;
        retMsg = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_INFO);
        // Default reply: arg1 0 and arg2 NO_ERROR; arg2 changes only when this call attempts a
        // connection.
        retMsg.arg1 = 0;
        retMsg.arg2 = result.toValue();

        Logger.d("in: " + segMode);

        // An SD card request with no card mounted is answered with an undetected, all-zero
        // SdCardInfo without touching the tuner.
        if (storage == StorageType.SdCard && !SdMountChecker.getInstance().isSdMounted()) {
            info = new SdCardInfo(false, 0, 0, 0, 0, 0, 0);
            retMsg.getData().putParcelable("SdCardInfo", info);
            Logger.d("out: SD card is not mounted");

            return retMsg;
        }

        // 未接続の場合のみ接続を行う
        if (TunerStateManager.isConnected() == false) {
            // NO_ERROR and ACQUIRED both count as connected; any other result leaves info null, so
            // the reply carries null under "SdCardInfo" with the failure code in arg2.
            int connectResult = subConnectDeviceSd(bvid, fontPathForLocalTuner);
            if ((connectResult == ConnectDeviceResult.NO_ERROR.toValue())
                    || (connectResult == ConnectDeviceResult.ACQUIRED.toValue())) {

                // Infoの取得
                info = getSdCardInfo(storage, segMode, false);
                // 接続した場合のみ切断を行う
                subDisconnectDeviceSd();
            }
            retMsg.arg2 = connectResult;
        } else {
            info = getSdCardInfo(storage, segMode, false);
        }

        retMsg.getData().putParcelable("SdCardInfo", info);

        Logger.d("out: ret=" + retMsg.arg2);

        return retMsg;
    }

    /**
     * SDカード情報を取得する メッセージ受信用
     * 
     * @param msg : SDカード情報を取得するための情報がセットされたメッセージ
     * @return msg : 処理実行結果が設定されたメッセージ msg.arg1：0 msg.arg2：接続結果
     *         msg.getData()："SdCardInfo"で取得可能
     */
    @Override
    public Message GetSdCardLimitedInfo(Message msg) {
        // 変数定義
        Message retMsg = null;
        StorageType storage = null;
        int bvid = 0;
        SdCardInfo info = null;

        // 変数初期化
        Bundle extra = msg.getData();
        extra.setClassLoader(mContext.getClassLoader());	//カスタムクラスを解凍
        storage = extra.getParcelable("StorageType");
        bvid = msg.arg1;
        SegmentMode segMode = SegmentMode.fromValue(msg.arg2);
        String fontPathForLocalTuner = msg.getData().getString("FontPath");
        ConnectDeviceResult result = ConnectDeviceResult.NO_ERROR;
        // Same flow as GetSdCardInfo; only the reply code and the limited flag, true here, passed
        // to getSdCardInfo differ.
        retMsg = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_LIMITED_INFO);
        retMsg.arg1 = 0;
        retMsg.arg2 = result.toValue();

        Logger.d("in: " + segMode);

        if (storage == StorageType.SdCard && !SdMountChecker.getInstance().isSdMounted()) {
            info = new SdCardInfo(false, 0, 0, 0, 0, 0, 0);
            retMsg.getData().putParcelable("SdCardInfo", info);
            Logger.d("out: SD card is not mounted");

            return retMsg;
        }

        // 未接続の場合のみ接続を行う
        if (TunerStateManager.isConnected() == false) {
            int connectResult = subConnectDeviceSd(bvid, fontPathForLocalTuner);
            if ((connectResult == ConnectDeviceResult.NO_ERROR.toValue())
                    || (connectResult == ConnectDeviceResult.ACQUIRED.toValue())) {

                // Infoの取得
                info = getSdCardInfo(storage, segMode, true);
                // 接続した場合のみ切断を行う
                subDisconnectDeviceSd();
            }
            retMsg.arg2 = connectResult;
        } else {
            info = getSdCardInfo(storage, segMode, true);
        }

        retMsg.getData().putParcelable("SdCardInfo", info);

        Logger.d("out: ret=" + retMsg.arg2);

        return retMsg;
    }

    /**
     * SdCardInfoを取得する
     * 
     * @param segMode
     * @return SdCardInfo(segMode == NeitherSegmentか実際に取得できなかった場合、未検出のSdCardInfo)
     */
    private SdCardInfo getSdCardInfo(StorageType storage, SegmentMode segMode, boolean limited) {
        // Mode to queries: OnesegAndFullseg runs both, OnesegOnly only the first, FullsegOnly only
        // the second, NeitherSegment none.
        int visibleBv = 0;
        int visibleBs = 0;
        if (segMode == SegmentMode.OnesegAndFullseg || segMode == SegmentMode.OnesegOnly) {
            visibleBv = 1;
        }
        if (segMode == SegmentMode.OnesegAndFullseg || segMode == SegmentMode.FullsegOnly) {
            visibleBs = 1;
        }

        SdCardInfo info = null;
        if (visibleBv == 1) {
            // The oneseg pass calls getSdCardInfo with true and flags the result as oneseg info.
            info = mControlInterface.getSdCardInfo(storage, true,limited);
            if (info != null) {
                info.setOnesegInfo(true);
            }
        }
        if (visibleBs == 1) {
            SdCardInfo infoBs = mControlInterface.getSdCardInfo(storage, false, limited);
            if (infoBs != null) {
                // With no oneseg result, a base object is built from the fullseg result; from
                // Android M on its available size gets 10*1024 KB added (e.g. 500000 becomes
                // 510240) and the storage size is copied, while older versions carry only the
                // available size.
                if (info == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        info = new SdCardInfo(infoBs.GetDetectedSDCard(),
                                infoBs.GetAvailableKBSize() + 10*1024, 0, 0, 0,
                                infoBs.GetStorageKBSize(), 0);
                    } else {
                        info = new SdCardInfo(infoBs.GetDetectedSDCard(),
                                infoBs.GetAvailableKBSize(), 0, 0, 0, 0, 0);
                    }
                }
                // Whether info came from the oneseg pass or the base just built, the fullseg
                // sizes, times and remaining program count are written into it.
                if (info != null) {
                    info.setFullsegInfo(infoBs.GetAvailableKBSize(), infoBs.GetRecordedKBSize(),
                            infoBs.GetAvailableSecTime(), infoBs.GetRecordedSecTime(),
                            infoBs.GetRemainNumProgram());
                }
            }
        }
        // Failed or skipped queries end in an undetected, all-zero SdCardInfo, so this method does
        // not return null.
        if (info == null) {
            info = new SdCardInfo(false, 0, 0, 0, 0, 0, 0);
        }
        return info;
    }

    /**
     * SD情報取得用にデバイスを接続する
     * 
     * @return 接続結果
     */
    private int subConnectDeviceSd(int id, String fontPath) {
        // Builds a CONNECT_DEVICE request from the controller's URL and UDN with SD source, fixed
        // oneseg segment type, ACCESS_SDINFO assignment, the NOT_GET_RESOUCE connect request and
        // the font path; arg1 of the reply is the connection result callers compare with
        // ConnectDeviceResult values.
        Message msg = Message.obtain(null, AirTunerServiceMessageList.Service.CONNECT_DEVICE);
        DeviceInfo deviceInfo = new DeviceInfo(mDeviceController.GetDeviceInfo().GetUrl(),
                mDeviceController.GetDeviceInfo().GetUDN());
        deviceInfo.SetSourceType(ControlInterface.SourceTypeT.SD);
        deviceInfo.SetSegmentType(ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
        msg.arg1 = id;
        msg.getData().putParcelable("AssignType", AssignType.ACCESS_SDINFO);
        msg.getData().putParcelable("DeviceInfo", deviceInfo);
        msg.getData().putString(AirTunerServiceMessageList.Service.ConnectRequest.class.getSimpleName(),
                AirTunerServiceMessageList.Service.ConnectRequest.NOT_GET_RESOUCE.name());
        msg.getData().putString("FontPath", fontPath);
        Message retMsg = mDeviceController.GetServiceInterface().ConnectDevice(msg);

        return retMsg.arg1;
    }

    /**
     * SD情報取得用に接続したデバイスを切断する
     */
    private void subDisconnectDeviceSd() {
        // Mirrors the connect request's source type, segment type and AssignType, with URL and UDN
        // left null; the reply is ignored.
        Message msg = Message.obtain(null, AirTunerServiceMessageList.Service.DISCONNECT_DEVICE);
        DeviceInfo deviceInfo = new DeviceInfo(null, null);
        deviceInfo.SetSourceType(ControlInterface.SourceTypeT.SD);
        deviceInfo.SetSegmentType(ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG);
        msg.getData().putParcelable("AssignType", AssignType.ACCESS_SDINFO);
        msg.getData().putParcelable("DeviceInfo", deviceInfo);

        mDeviceController.GetServiceInterface().DisconnectDevice(msg);
    }

    @Override
    public Message SetSdRoot(Message msg) {

        int ret = 0;
        String strPath = "";

        Bundle extra = msg.getData();
        extra.setClassLoader(mContext.getClassLoader());	//カスタムクラスを解凍

        // A request without "isOneseg" takes the oneseg path and sets a single SD root from
        // "String"; otherwise the internal and external directories, each defaulting to "" when
        // absent, go to setFsRootPath.
        boolean isOneseg = extra.getBoolean("isOneseg", true);
        if (isOneseg) {
            strPath = extra.getString("String");

            ret = mControlInterface.setSdRootPath(strPath);
        } else {
            String strInternal = extra.getString("internalStorageDir", "");
            String strExternal = extra.getString("externalStorageDir", "");
            ret = mControlInterface.setFsRootPath(strInternal, strExternal);
        }

        Message retMsg = null;
        retMsg = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.SET_SD_ROOT);
        // arg1 passes the ControlInterface result through unchanged.
        retMsg.arg1 = ret;
        return retMsg;
    }

    /**
     * public ChannelInfoを取得
     * 
     * @param table
     * @param channelId
     * @return
     */
    private ChannelInfo getChannelInfo(Uri table, String channelId) {
        ChannelInfo channel = null;
        String[] projection = null;
        String where = DB_WHERE_CHANNEL_ID;
        String[] whereArgs = new String[] { channelId };
        String sortOrder = null;

        Cursor c = null;
        ContentProviderClientUtility clientUtility = new ContentProviderClientUtility(mContext);
        // A null projection returns all columns, which the cursor mapping relies on.
        c = clientUtility.query(table, projection, where, whereArgs, sortOrder);
        try {
            // Only the first row is used if several share the id; a null cursor or a mapping error
            // throws inside the try, and the catch turns it into a null result while finally
            // closes any cursor.
            if (c.getCount() > 0) {
                if (c.moveToFirst() == true) {
                    channel = getChannelInfo(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return channel;
    }

    /**
     * public ChannelInfoを取得
     * 
     * @param channelId_
     * @return ChannelInfo
     */
    @Override
    public ChannelInfo getFullChannelInfo(String channelId_) {
        ChannelInfo channel = null;
        Uri table = null;
        String UDN = mDeviceController.GetDeviceInfo().GetUDN();

        // The UDN is used as is here, without the "0" fallback that setChannelListExecute applies.
        table = AirTunerDBTable.Channel.GetContentUri(UDN);

        String[] projection = null;
        String where = DB_WHERE_CHANNEL_ID;
        String[] whereArgs = new String[] { channelId_ };
        String sortOrder = null;

        Cursor c = null;
        ContentProviderClientUtility clientUtility = new ContentProviderClientUtility(mContext);
        c = clientUtility.query(table, projection, where, whereArgs, sortOrder);
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst() == true) {
                    // Uses the full mapping, which adds the service name and logo path to the
                    // basic fields.
                    channel = getFullChannelInfo(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return channel;
    }

    /**
     * public ChannelInfoを取得
     * 
     * @param c
     * @return ChannelInfo
     */
    private ChannelInfo getFullChannelInfo(Cursor c) {
        ChannelInfo channel = null;

        // Fills the basic fields first, then adds "channelName" and "icon" from the same row; a
        // missing column gives index -1 and the read throws into the caller's catch.
        channel = getChannelInfo(c);

        int nIndex = -1;

        // サービス名
        nIndex = c.getColumnIndex("channelName");
        String channelName = c.getString(nIndex);
        channel.setServiceName(channelName);

        // CHロゴ画像へのパス
        nIndex = c.getColumnIndex("icon");
        String nameChannelLogoPicturePath = c.getString(nIndex);
        channel.setChannelLogoPicturePath(nameChannelLogoPicturePath);

        return channel;
    }

    /**
     * public ChannelInfoを取得
     * 
     * @param c
     * @return
     */
    private ChannelInfo getChannelInfo(Cursor c) {
        // Maps the cursor's current row; numeric columns are read as strings and parsed, and a
        // null value skips its setter so the ChannelInfo default stays, while non-numeric text
        // throws NumberFormatException to the caller.
        ChannelInfo channelInfo = new ChannelInfo();
        int nIndex = -1;
        String strValue = "";
        int nValue = 0;
        // CHアライアンス
        nIndex = c.getColumnIndex("channelId");
        String nameCHAlliance = c.getString(nIndex);
        channelInfo.setId(nameCHAlliance);

        // 物理周波数
        nIndex = c.getColumnIndex("frequency");
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);
            channelInfo.setPhysicalFrequency(nValue);
        }

        // CHグループ
        nIndex = c.getColumnIndex("channelNumber");
        String nameChannelGroup = c.getString(nIndex);
        channelInfo.setPhysicalChannelNumber(nameChannelGroup);

        // 放送波
        nIndex = c.getColumnIndex("broadcastType");
        // A stored type matching none of TR, BS or CS leaves the broadcast type unset.
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);

            if (BroadcastType.TR.toValue() == nValue) {
                channelInfo.setBroadcastType(BroadcastTypeT.BROADCAST_TYPE_TR);
            } else if (BroadcastType.BS.toValue() == nValue) {
                channelInfo.setBroadcastType(BroadcastTypeT.BROADCAST_TYPE_BS);
            } else if (BroadcastType.CS.toValue() == nValue) {
                channelInfo.setBroadcastType(BroadcastTypeT.BROADCAST_TYPE_CS);
            }
        }

        // Channel Number
        nIndex = c.getColumnIndex("channelNr");
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);
            channelInfo.setChannelNumber(nValue);
        }

        // Network ID
        nIndex = c.getColumnIndex("networkID");
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);
            channelInfo.setNetworkId(nValue);
        }

        // トランスポートストリームID
        nIndex = c.getColumnIndex("transportStreamID");
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);
            channelInfo.setTsId(nValue);
        }

        // サービスID
        nIndex = c.getColumnIndex("serviceID");
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);
            channelInfo.setServiceId(nValue);
        }

        // サービス形式
        nIndex = c.getColumnIndex("serviceType");
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);
            channelInfo.setServiceType(nValue);
        }

        // 合併先CHのCHアライアンス
        nIndex = c.getColumnIndex("affiliationId");
        String nameAffiliationId = c.getString(nIndex);
        channelInfo.setAffiliationIdStr(nameAffiliationId);

        // 利用可否状態
        nIndex = c.getColumnIndex("available");
        strValue = c.getString(nIndex);
        if (strValue != null) {
            nValue = Integer.parseInt(strValue);
            channelInfo.setAvailable(nValue);
        }

        // デバイス固有IDは[空文字]固定とする
        channelInfo.setUPnPdeviceURI("");

        nIndex = c.getColumnIndex("stationName");
        String stationName = c.getString(nIndex);
        channelInfo.setStationName(stationName);

        return channelInfo;
    }

    /**
     * public ChannelInfoを取得
     * 
     * @param channelIdContentValue
     * @return ChannelInfo
     */
    private ChannelInfo getChannelInfoWithChannelId(ContentValues channelIdContentValue) {
        // Expects the keys written by getChannelIdContentValue; a missing integer key makes
        // getAsInteger return null and the unboxing throw.
        ChannelInfo ret = null;

        String strChannelId = channelIdContentValue.getAsString("channelId");
        String strChannelNumber = channelIdContentValue.getAsString("channelNumber");
        int nBroadCastType = (channelIdContentValue.getAsInteger("broadcastType")).intValue();
        int nNetworkId = (channelIdContentValue.getAsInteger("networkID")).intValue();
        int nServiceId = (channelIdContentValue.getAsInteger("serviceID")).intValue();

        ret = new ChannelInfo();
        ret.setId(strChannelId);
        ret.setPhysicalChannelNumber(strChannelNumber);
        if (BroadcastType.TR.toValue() == nBroadCastType) {
            ret.setBroadcastType(BroadcastTypeT.BROADCAST_TYPE_TR);
        } else if (BroadcastType.BS.toValue() == nBroadCastType) {
            ret.setBroadcastType(BroadcastTypeT.BROADCAST_TYPE_BS);
        } else if (BroadcastType.CS.toValue() == nBroadCastType) {
            ret.setBroadcastType(BroadcastTypeT.BROADCAST_TYPE_CS);
        }
        ret.setNetworkId(nNetworkId);
        ret.setServiceId(nServiceId);
        // Entries built this way are marked with scan-found status 1.
        ret.setChannelScanFoundStatus(1);

        return ret;
    }

    /**
     * Parses a dotted id: "BS.101.4.65" gives type BS, channel number "101", network id 0x4 = 4
     * and service id 0x65 = 101; fewer than four parts throws, and an unknown prefix leaves the
     * type value 0.
     */
    private ContentValues getChannelIdContentValue(String channelId) {
        ContentValues ret = null;

        String[] ids = channelId.split(DOT);
        int broadcast_type_value = 0;
        if (ids[0].equals(TR)) {
            broadcast_type_value = BroadcastType.TR.toValue();
        } else if (ids[0].equals(BS)) {
            broadcast_type_value = BroadcastType.BS.toValue();
        } else if (ids[0].equals(CS)) {
            broadcast_type_value = BroadcastType.CS.toValue();
        }
        String channelNumber = ids[1];
        int networkId = Integer.parseInt(ids[2], 16);
        int serviceId = Integer.parseInt(ids[3], 16);

        ret = new ContentValues();
        ret.put("channelId", channelId);
        ret.put("broadcastType", Integer.valueOf(broadcast_type_value));
        ret.put("channelNumber", channelNumber);
        ret.put("networkID", Integer.valueOf(networkId));
        ret.put("serviceID", Integer.valueOf(serviceId));

        return ret;
    }

    /**
     * ドングルのFirmwareRevisionを取得する メッセージ受信用
     * 
     * @return msg : 処理実行の結果が設定されたメッセージ msg.arg1に-1→失敗,0→成功
     */
    @Override
    public Message GetDongleFirmwareVersion() {
        Message retMsg = null;

        String firmwareVersion = mControlInterface.getDongleFirmwareVersion();

        // A null version string means failure (-1); the string is still put in the reply, null
        // included.
        int ret = (firmwareVersion != null) ? 0 : -1;

        retMsg = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.GET_DONGLE_FIRMWARE_VERSION);
        retMsg.arg1 = ret;
        retMsg.getData().putString("FirmwareVersion", firmwareVersion);
        return retMsg;
    }

    /**
     * ドングルのFWアップデートを開始/再開する メッセージ受信用
     * 
     * @return ret : 処理実行の結果が設定されたメッセージ msg.arg1に0 → 処理を実行可　0以外 → 処理が実行できない
     */
    @Override
    public Message RestartDongleFirmwareUpdate() {
        Message retMsg = Message.obtain(null, AirTunerServiceMessageList.LocalTuner.RESTART_DONGLE_FIRMWARE_UPDATE);
        // The ControlInterface result goes straight into arg1.
        retMsg.arg1 = mControlInterface.restartDongleFirmwareUpdate();
        return retMsg;
    }
}
