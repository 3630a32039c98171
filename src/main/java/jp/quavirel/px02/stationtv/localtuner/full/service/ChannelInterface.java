/*
 * Handles the channel requests of a tuner service: scanning, searching, selecting and reporting
 * channels. Each request method takes an android.os.Message, calls the ControlInterface and
 * returns a reply Message, or null. Asynchronous notifications go out through
 * IDeviceController.SendMessage. A scan keeps the caller's replyTo messenger and answers it later
 * from scanCompleteCallback, which rewrites the device's channel table through the content
 * provider. Selection clears the shared ChannelSelectingState, which the NIT update callback then
 * refills by matching announced services against the last selected channel. TunerStateManager's
 * global state set blocks selection during reservations and records scan and search activity.
 */
package jp.quavirel.px02.stationtv.localtuner.full.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Pair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Channel.ChannelSearchDirection;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Channel.SelectChannelState;
import jp.co.quavirel.px02.AirTunerService.Message.BroadcastType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager.TunerState;
import jp.co.quavirel.px02.AirTunerService.common.AppSettingLoader;
import jp.co.quavirel.px02.AirTunerService.common.BroadcastTypeT;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo.SelectChannelType_T;
import jp.co.quavirel.px02.AirTunerService.common.EventInfo;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SearchState_T;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.tunerservice.IChannelInterface;
import jp.quavirel.px02.tunerservice.IDeviceController;

/**
 * The constructor registers this object as the channel-update, NIT-update and channel-search
 * callback, and StartChannelScan passes it as the scan-completion callback. The ControlInterface
 * therefore calls back into the notify and complete methods below.
 */
public class ChannelInterface implements IChannelInterface, ControlInterface.ChannelScanCompleteCallbackInterface, ControlInterface.NotifyChannelUpdateCallbackInterface, ControlInterface.NotifyNitUpdateCallbackInterface, ControlInterface.NotifyChannelSearchCallbackInterface {


	/**
	 * Bundle keys shared with clients. CHANNEL_SEARCH_SEGMENT, CHANNEL_SEARCH_MODE and
	 * CHANNEL_SCAN_NIT_TIMEOUT_MSEC are read as ints. ENABLE_CATV and IS_TUNER_MODE_ONESEG_ONLY
	 * are read as booleans. The two IS_SEARCH_ keys are written only by
	 * notifyChannelSearchCallback.
	 */
	public static final String ENABLE_CATV = "enable_catv";
	public static final String CHANNEL_SCAN_NIT_TIMEOUT_MSEC = "channel_scan_timeout_msec";
	public static final String CHANNEL_SEARCH_SEGMENT = "channel_search_segment";
	public static final String CHANNEL_SEARCH_MODE = "channel_search_mode";
	public static final String IS_TUNER_MODE_ONESEG_ONLY = "is_tuner_mode_oneseg_only";
	public static final String IS_SEARCH_SEGMENT_INFO = "is_search_segment_info";
	public static final String IS_SEARCH_CHANNEL_ONESEG_ONLY = "is_search_channel_oneseg_only";
	private Context mContext = null;
	private ControlInterface mControlInterface;
    /**
     * Holds a messenger only between a successful StartChannelScan and the scanCompleteCallback
     * that answers it. A failed start resets it to null at once.
     */
    private Messenger mScanCompleteNotifyMessenger = null; 
    /**
     * Assigned only by StartChannelScan, including scans whose start fails. While it is null,
     * progress and stop requests get an empty reply.
     */
    private BroadcastType mScanningBroadcastType;
    private IDeviceController mDeviceController = null;
    /**
     * Stays true until the first successful selectChannelExecuteWithSubSeg, so stopPreview is
     * skipped before that first selection.
     */
    private boolean mIsInitialPreview = true;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object.
     * Default-service selections posted by NotifySelectedService run on that thread.
     */
    Handler mHandler = new Handler();

    // 最後に通知されたチャンネルIDの一覧
    private String[] mUpdateNotifyChannelIdList = null;
    

	private WakelockHelper mWakelock = null;

	
	/**
	 * コンストラクタ
	 * 
	 */
	public ChannelInterface(ControlInterface controlInterface, Context context, IDeviceController device) {
		mControlInterface = controlInterface;
		mContext = context;
		mDeviceController = device;
        // Only these three callbacks are registered here, and Finalize removes the same three.
        // Scan completion is handed over with each channelScan call instead.
        mControlInterface.setNotifyChannelUpdateCallback(this);
        mControlInterface.setNotifyNitUpdateCallback(this);
        mControlInterface.setNotifyChannelSearchCallback(this);
		mWakelock = WakelockHelper.getInstance();
        
	}
	
	/**
	 * 終了処理を行います
	 */
	@Override
	public void Finalize() {
		mControlInterface.removeNotifyChannelSearchCallBack(this);
		mControlInterface.removeNotifyChannelUpdateCallBack(this);
		mControlInterface.removeNotifyNitUpdateCallBack(this);
	}
	
	@Override
	public Message StartChannelSearch(Message msg) {
		
		// arg1 carries the search direction and arg2 the channel to start from. The reply echoes
		// that channel back in arg2.
		ChannelSearchDirection direction = ChannelSearchDirection.fromValue(msg.arg1);
		int channel = msg.arg2;
		boolean isOneSeg = false;
		boolean isExtended = false;
		
		Bundle data = msg.getData();
        // Setting the class loader before the first read lets the bundle unparcel any custom types
        // it carries.
        data.setClassLoader(mContext.getClassLoader());
		// Only a positive segment value selects a oneseg search. Zero, negative or missing values
		// (default 0) give a non-oneseg search.
		if(data.getInt(CHANNEL_SEARCH_SEGMENT, 0) > 0){
			isOneSeg = true;
		}
		if(data.getInt(CHANNEL_SEARCH_MODE, 0) != 0){
			isExtended = true;
		}

        // The data-service flag and the NIT timeout come from app settings, not from the request
        // message.
        boolean addDataServiceOnly = AppSettingLoader.getInstance().getSelectingFullsegDataService();
        int nitTimeout = AppSettingLoader.getInstance().getNitTimeoutForChannelSearch();
		Logger.d("in: direction=" + direction + ", channel=" + channel + ", isOneSeg=" + isOneSeg + ", extended=" + isExtended + ", addDataServiceOnly=" + addDataServiceOnly + ", nitTimeout=" + nitTimeout);
		
		// The search always uses the terrestrial type BROADCAST_TYPE_TR. Only
		// ChannelSearchDirection.FOWARD maps to true for the direction flag. Progress and
		// completion arrive later through notifyChannelSearchCallback.
		int ret = mControlInterface.startChannelSearch(
				BroadcastTypeT.BROADCAST_TYPE_TR, 
				channel, 
				(direction == ChannelSearchDirection.FOWARD), 
				isOneSeg,
				nitTimeout, 
				isExtended,
                addDataServiceOnly);
		
		Message replyMsg = Message.obtain(null, AirTunerServiceMessageList.Channel.START_CHANNEL_SEARCH);
		replyMsg.arg1 = ret;
		replyMsg.arg2 = channel;
		
		Logger.d("out: ret=" + ret + ", channel=" + channel);
		
		return replyMsg;
	}


	@Override
	public Message StopChannelSearch(Message msg) {

		Message replyMessage = Message.obtain(null, AirTunerServiceMessageList.Channel.STOP_CHANNEL_SEARCH);
		// 停止時は、終了通知を待たずにクリアしておく
		TunerStateManager.remove(TunerStateManager.TunerState.CHANNEL_SEARCH);
		
		Logger.d("in");
		// The CHANNEL_SEARCH state was already removed before this call, so the tuner state no
		// longer shows a search even if stopping takes time.
		mControlInterface.stopChannelSearch();
		Logger.d("out");
		
		return replyMessage;
	}

	@Override
	public Message StartChannelScan(Message msg) {
		
		// 詳細情報を取り出す
		mScanningBroadcastType = BroadcastType.fromValue(msg.arg1);
		// The area number must reach the ControlInterface before channelScan starts, because the
		// scan call itself carries no area.
		int areaInfoNumber = msg.arg2;

		// エリア情報を設定する
		mControlInterface.setAreaInfo(areaInfoNumber);

		// A missing timeout key is passed as -1 and a missing CATV key as false.
		int nitTimeOutMsec = msg.getData().getInt(CHANNEL_SCAN_NIT_TIMEOUT_MSEC, -1);
        boolean isEnableCATV = msg.getData().getBoolean(ENABLE_CATV, false);

		Logger.d("before channelScan");
		// Passing this registers scanCompleteCallback for this scan. A result of 0 means the scan
		// started, and any other value is returned to the caller as an error code.
		int result = mControlInterface.channelScan(mScanningBroadcastType.toBroadcastTypeT(), this, nitTimeOutMsec, isEnableCATV);
		Logger.d("after channelScan result = " + result);
		// エラーの場合は返信を作成します。
		
		// 完了通知の送信先を保持しておく
        mScanCompleteNotifyMessenger = msg.replyTo;

		// On success the method returns null, so no immediate reply is sent. The caller's answer
		// comes later from scanCompleteCallback with the same START_CHANNEL_SCAN code and arg1 0.
		// On failure, arg1 holds the error and arg2 the scanned broadcast type.
		Message replyMessage = null;
		if (result != 0) {
			replyMessage = Message.obtain(null, AirTunerServiceMessageList.Channel.START_CHANNEL_SCAN);
			replyMessage.arg1 = result;
			replyMessage.arg2 = mScanningBroadcastType.toValue();
			
			// エラーだったので、内部的に保持しているmScanCompleteNotifyMessengerもクリア
			mScanCompleteNotifyMessenger = null;
		} else {
            // Success marks the tuner as scanning and restores the wakelock. StopChannelScan or
            // scanCompleteCallback later force-release it.
            TunerStateManager.add(TunerStateManager.TunerState.CHANNEL_SCAN);
			if(mWakelock != null){
				mWakelock.restoreWakelock();
			}
		}
		return replyMessage;
	}

    @Override
	public Message GetChannelScanProfress(Message msg) {
		// Progress is read before the null check. With no scan type recorded, the reply still goes
		// out with its args left unset.
		int persent = mControlInterface.channelScanProgress();
    	Message replyMessage = Message.obtain(null, AirTunerServiceMessageList.Channel.GET_CHANNEL_SCAN_PROGRESS);
    	if (mScanningBroadcastType == null) {
    		LoggerRTM.w("not scanning");
    		return replyMessage;
    	}
    	replyMessage.arg1 = persent;
    	replyMessage.arg2 = mScanningBroadcastType.toValue();
    	
    	// The transport stream names found so far travel under the "tsNameList" key next to the
    	// percentage in arg1.
    	String[] tsNameList = mControlInterface.getFoundTsName();
    	replyMessage.getData().putStringArray("tsNameList", tsNameList);
    	return replyMessage;
    }

	@Override
	public Message StopChannelScan(Message msg) {

		Message replyMessage = Message.obtain(null, AirTunerServiceMessageList.Channel.STOP_CHANNEL_SCAN);

		// Without any recorded scan type there is nothing to stop, and an empty STOP_CHANNEL_SCAN
		// reply is returned.
		if(mScanningBroadcastType == null){
			LoggerRTM.w("not scanning");
			return replyMessage;
		}

		// After stopping, the state flag is cleared without waiting for a completion callback. The
		// table for the scanned type is then rebuilt from whatever channels the scan collected so
		// far.
		mControlInterface.stopChannelScan();
		
		// 強制的にCHANNEL_SCANを削除
		TunerStateManager.remove(TunerStateManager.TunerState.CHANNEL_SCAN);
		
		GetChannelList(mDeviceController.GetDeviceInfo().GetUDN(), mScanningBroadcastType.toBroadcastTypeT());
		if(mWakelock != null){
			mWakelock.forceRelease();
		}
		return replyMessage;
	}

	
    /**
     * Records what the last NIT notification resolved for the selected channel: the channel
     * itself, plus the state and matched service for the main and sub segments. Callers
     * synchronize on the instance before reading or changing it.
     */
    private static class ChannelSelectingState {
    	private ChannelInfo currentChannel_ = null;
    	private Pair<SelectChannelState, ChannelInfo>  mainState_ = null;
    	private Pair<SelectChannelState, ChannelInfo>  subState_ = null;
    	
		public ChannelInfo getCurrentChannel() {
			return currentChannel_;
		}
		public void setCurrentChannel(ChannelInfo currentChannel_) {
			this.currentChannel_ = currentChannel_;
		}
		public Pair<SelectChannelState, ChannelInfo> getMainState() {
			return mainState_;
		}
		public void setMainState(
				Pair<SelectChannelState, ChannelInfo> mainState_) {
			this.mainState_ = mainState_;
		}
		public Pair<SelectChannelState, ChannelInfo> getSubState() {
			return subState_;
		}
		public void setSubState(
				Pair<SelectChannelState, ChannelInfo> subState_) {
			this.subState_ = subState_;
		}
		
		/**
		 * Resets all three parts so the next NotifySelectedService sees no current channel and
		 * always sends a notification.
		 */
		public void clear(){
			setCurrentChannel(null);
			setMainState(null);
			setSubState(null);
		}
    }

    /**
     * Cleared by every selection path and filled by NotifySelectedService. isChannelEnable reads
     * it to judge reservations.
     */
    ChannelSelectingState channelSelectingState_ = new ChannelSelectingState();
    
    
    /**
	 * サービスを選局します。
	 */
   @Override
   public Message SelectChannel(Message msg) {

	   // The main channel ID is stored under the key "String" and the sub-segment ID under
	   // "ChannelId_sub". Either one may be absent.
	   String channelId = msg.getData().getString("String");
	   String channelIdSub = msg.getData().getString("ChannelId_sub");
	   boolean isTunerModeOnesegOnly = msg.getData().getBoolean(IS_TUNER_MODE_ONESEG_ONLY, false);
	   Logger.d("SelectChannel channelId = " + channelId + ", channelId_sub =" + (channelIdSub==null?"null":channelIdSub));
       // 片方のチャンネルIDのみ指定されている場合は、エリアのワンセグのみのチャンネルか再判定する
       if(!isTunerModeOnesegOnly && (channelId == null || channelIdSub == null)){
            // When only one of the two IDs is given, the database can still set the oneseg-only
            // mode (see reCheckIfChannelIdIsAreaOnesegOrNot).
            isTunerModeOnesegOnly = reCheckIfChannelIdIsAreaOnesegOrNot(channelId, channelIdSub); 
        }
        
        int ret = 0;
        // Dropping the last NIT update list means GetCurrentReservationUpdateChannel reports null
        // until the next NIT notification for the new channel.
        mUpdateNotifyChannelIdList = null;
        
        // 予約/予約待機中の選局を省略
        EnumSet<TunerState> status = TunerStateManager.get();
        // While a reservation record is running or pending, no tuning takes place but ret stays 0.
        // The reply therefore reports success, and NOTIFY_SELECT_CHANNEL is still sent.
        if (status.contains(TunerState.RESERVATION_RECORD) || status.contains(TunerState.RESERVATION_RECORD_PENDING)) {
            Logger.d("Omit Channel Selection because in reservation state ID = "+ channelId);
        } else {
           ret = selectChannelExecuteWithSubSeg(channelId, channelIdSub, isTunerModeOnesegOnly);
        }

        // The reply echoes both requested IDs. The sub ID is added only if the request had one.
        Message replayMsg = Message.obtain(null, AirTunerServiceMessageList.Channel.SELECT_CHANNEL);
		replayMsg.arg1 = ret;
		replayMsg.getData().putString("String", channelId);
		if(channelIdSub != null){
			replayMsg.getData().putString("ChannelId_sub", channelIdSub);
		}
		
        if(ret == 0){
        	// On success, clients get a separate notification whose arg1 is the ID of the event
        	// being watched. arg1 stays 0 when no event info is available.
        	EventInfo eventInfo = mControlInterface.getWatchingEventInfo();
            Message outmsg = Message.obtain(null, AirTunerServiceMessageList.Channel.NOTIFY_SELECT_CHANNEL);
            if(eventInfo != null){
            	outmsg.arg1 = eventInfo.getId();
            }
            outmsg.getData().putString("String", channelId);
            mDeviceController.SendMessage(outmsg);
        }

        return replayMsg;
    }
    
    
    /**
     * チャンネル変更時に状態を返す
     * 
     * @param msg 受信データ
     * @return 送信メッセージ
     * 
     * */
    @Override
    public Message GetCurrentReservationUpdateChannel(Message msg) {
        // 予約実行中情報を取得
        Message outmsg = Message.obtain(null, AirTunerServiceMessageList.Channel.GET_CURRENT_RESERVATION_UPDATE_CHANNEL);
        
        // 予約情報セット
        outmsg.getData().putParcelable("PreReservationReqInfo", TunerStateManager.getReservationReqInfo());
        // 現在のサービス情報をセット
        outmsg.getData().putStringArray("String[]", getCurrentUpdateChannelIdList());
        // 現在のtuner状態をセット

        EnumSet<TunerState> status = TunerStateManager.get();
        // EnumSet implements Serializable, so the whole tuner state set fits into the bundle as
        // one entry.
        outmsg.getData().putSerializable("EnumSet", status);
        
        // 現在の映像の情報を取得してセット
        int[] videoComponentTags = mDeviceController.GetOutputInterface().getLatestVideoCompoentTags();
        // The latest video and audio component tags come from the output interface. They let a
        // client restore the components in use after a channel change.
        outmsg.getData().putIntArray("VideoComponentTags", videoComponentTags);
        
        // 現在の音声の情報を取得してセット
        int[] audioComponentTags = mDeviceController.GetOutputInterface().getLatestAudioCompoentTags();
        outmsg.getData().putIntArray("AudioComponentTags", audioComponentTags);
 
        return outmsg;
    }


	/**
	 * チャンネルIDからserviceIdを取得する
	 * 
	 * @param chId ch. ID
	 * @return serviceId
	 * 
	 * */
    protected static int getServiceId(String chId) {
        // A null ID gives 0, the same value as an unparsable one, so callers cannot tell the two
        // cases apart.
        if (chId == null) {
            Logger.v("serviceId=0 (channelId == null)");
            return 0;
        }
        String[] strArray = chId.split("\\.");
        // The ID must split into exactly four dot-separated fields, and the last one is read as
        // hexadecimal. For example, "1.2.3.0400" gives 0x400 = 1024, while "1.2.0400" has three
        // fields and gives 0.
        if (strArray.length != 4) {
            Logger.v("serviceId=0 (length != 4)");
            return 0;
        }
        int serviceId = 0;
        try {
            serviceId = Integer.parseInt(strArray[3], 16);
        } catch (NumberFormatException e) {
            Logger.v("serviceId=0 (NumberFormatException)");
            return 0;
        }
        Logger.v("serviceId=" + serviceId);
        return serviceId;
    }

    /**
     * チャンネルIDからserviceIdを取得する
     * 
     * @param chId ch. ID
     * @param isFullseg fullsegかどうか
     * @return serviceId
     * 
     * */
    public static int getServiceId(String chId, boolean isFullseg) {
        Logger.v("channelId=" + chId);
        if (chId == null) {
            Logger.v("serviceId=0 (channelId == null)");
            return 0;
        }
        // The ID must be "MN." plus two digits plus two 4-digit hex fields (PhysicalChannel): group 1
        // is the oneseg service ID and group 2 the fullseg one. isFullseg true reads group 1, so a
        // caller passing its main channel's segment gets the sub ID of the other segment. For
        // example, "MN.12" + "0400" + "0588" gives 0x0400 = 1024 for true and 0x0588 = 1416 for
        // false. IDs of any other shape fall back to the dotted form.
        Pattern p = Pattern.compile("^MN\\.\\d{2}([\\da-fA-F]{4})([\\da-fA-F]{4})$");
        Matcher m = p.matcher(chId);
        if (!m.find()) {
            // An ID that does not match the pattern is passed to the dotted-form parser, which
            // also returns 0 for null or malformed IDs.
            int ret = getServiceId(chId);
            Logger.v("serviceId=" + ret);
            return ret;
        }
        int serviceId = 0;
        
        int r = isFullseg ? 1 : 2;
        try {
            // The matched group is always four hex digits, so the parsed value lies between 0 and
            // 0xFFFF.
            serviceId = Integer.parseInt(m.group(r), 16);
        } catch (NumberFormatException e) {
            Logger.v("serviceId=0 (NumberFormatException)");
            return 0;
        }
        Logger.v("serviceId=" + serviceId);
        return serviceId;
    }
    
    public int selectChannelExecuteWithSubSeg(String channelId, String channelIdSub, boolean isTunerModeOnesegOnly){
    	// The saved channel record is tried first and the full channel info second. If neither
    	// knows the ID, the method returns -1 without tuning.
    	ChannelInfo channelInfo = mDeviceController.GetLocalTunerInterface().GetSaveChannelInfo(channelId);
    	if(channelInfo == null){
    		channelInfo = mDeviceController.GetLocalTunerInterface().getFullChannelInfo(channelId);
    	}
    	
        int ret = -1;
        if(channelInfo != null){
            boolean isOneSegChannel = channelInfo .getIsOneseg();

            // Reads the part of the sub ID for the segment opposite the main channel's: the oneseg
            // ID (group 1) when the main channel is fullseg, the fullseg ID (group 2) when it is
            // oneseg. The short cast wraps IDs
            // above 0x7FFF to negative values.
            short serviceId = (short) getServiceId(channelIdSub, !isOneSegChannel);
            // The physical channel number is stored as a string. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of this method.
            ret = selectChannelExecuteWithSubSeg(
                    channelInfo.getServiceName(), 
                    Integer.parseInt(channelInfo.getPhysicalChannelNumber()),
                    (short)channelInfo.getServiceId(),
                    isOneSegChannel,
                    serviceId,
                    isTunerModeOnesegOnly
                    );
        }
                
        return ret;
    }

    @Override
	public int selectChannelExecuteWithSubSeg(
			String targetChannel,
			int targetPhysicalChannel, 
			short targetServiceId,
			boolean isOneSegChannel, 
			short serviceId_sub, 
			boolean isTunerModeOnesegOnly
		) {
		Logger.d("SelectChannel targetChannel = " + targetChannel);
		int ret;

		// A preview is stopped only after a previous selection has succeeded. Before the first
		// success there is nothing to stop.
		if(mIsInitialPreview == false){
			mControlInterface.stopPreview();
		}
		
		// テーブル初期化
		synchronized(channelSelectingState_){
			// Clearing the selection state before tuning makes the next NIT notification be
			// treated as new and reported. targetChannel is used only for logging.
			channelSelectingState_.clear();
        }
		
		Logger.d("before selectChannel");
			ret = mControlInterface.selectChannelWithPhyChNumWithSubSeg(targetPhysicalChannel, isOneSegChannel, targetServiceId, serviceId_sub, isTunerModeOnesegOnly);
		Logger.d("after selectChannel result = " + ret);
		// Only a zero result counts as success and turns off the initial-preview flag.
		if(ret == 0){
			mIsInitialPreview = false;
		}
		return ret;
	}
    
    
    
	@Override
	public Message IsDoneChannelScan(Message msg) {
		int result = 0;
		// A scan counts as done when the ControlInterface has a last channel. The reply's arg1 is
		// 1 in that case and 0 otherwise.
		ChannelInfo channelInfo = mControlInterface.getLastChannel();
		if(channelInfo == null){
			result = 0;
		}else{
			result = 1;
		}

		Message replayMsg = Message.obtain(null, AirTunerServiceMessageList.Channel.IS_DONE_CHANNEL_SCAN);
		replayMsg.arg1 = result;
		
		return replayMsg;
	}
	
	@Override
	public void GetChannelList(String key, BroadcastTypeT type) {
		// Each device's channel table has its own content URI, keyed by the device UDN.
		Uri uri = AirTunerDBTable.Channel.GetContentUri(key);
		
		// With no type, every row of the device is deleted and all channels are inserted again.
		// With a type, only rows whose broadcastType column equals that type's BroadcastType value
		// are replaced. makeChannelCvData writes the same value, so deleted and re-inserted rows
		// line up.
		if(type == null){
			new ContentProviderClientUtility(mContext).delete(uri, null, null);
		}else{
			int filter = BroadcastType.fromBroadcastTypeT(type).toValue();

			// 同じBroadcastTypeのチャンネルは更新前に削除しておく
			new ContentProviderClientUtility(mContext).delete(uri, "broadcastType" + " = " + "\"" + filter + "\"", null);
		}
		
		// If the ControlInterface returns no list, the method returns after the delete, leaving
		// those rows removed.
		ChannelInfo[] channlInfo_arry = mControlInterface.getChannelList();
		if (channlInfo_arry == null) {
			Logger.i("channelList == null");
			return;
		}
		Logger.i("channelList.length = " + channlInfo_arry.length);
		List<ContentValues> infoList = new ArrayList<ContentValues>(); 

		for (int i = 0; i < channlInfo_arry.length; i++) {
			// When a type is given, channels of any other broadcast type are skipped, so rows of
			// other types keep their existing entries.
			if (type != null && channlInfo_arry[i].getBroadcastType() != type) continue;
			ContentValues cv = makeChannelCvData(channlInfo_arry[i]);
			infoList.add(cv);
		}
		
		// All matching channels go into the provider in one bulkInsert call. An empty list still
		// makes the call with a zero-length array.
		new ContentProviderClientUtility(mContext).bulkInsert(uri, infoList.toArray(new ContentValues[0]));
		infoList.clear();
		return;
	}

	/**
	 * 指定したチャンネルと同じ周波数・トランスポートストリームIDをもつサービスが全てワンセグである場合に true、そうでない場合に false を返します。
	 * @param targetChannel 判定対象のチャンネル情報
	 * @return 指定したチャンネルと同じ周波数・トランスポートストリームIDをもつサービスが全てワンセグである場合にtrue
	 */
	@Override
	public boolean isOnesegOnlyChannel(ChannelInfo targetChannel){
        
		// A null channel gives false, the same as a channel with no database rows.
		if(targetChannel == null) return false;
        
        // Rows are matched by both transport stream ID and frequency. Every service on the same
        // multiplex is then checked.
        int targetTsId = targetChannel.getTsId();      
        int targetFreq = targetChannel.getPhysicalFrequency();

        Uri uri = AirTunerDBTable.Channel.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());  
        String selections = "transportStreamID" + " == ? AND " + 
                            "frequency" + " == ?";
        String[] selectionArgs = { Integer.toString(targetTsId)   //TSID 
                                 , Integer.toString(targetFreq)   //周波数
                                 };
        
        String[] projection = { "serviceID" };
        
        Cursor cursor = null;
        try{
        ContentProviderClientUtility cpcu = new ContentProviderClientUtility(mContext);
        // Query exceptions are printed and treated as no result, which makes the method return
        // false.
        cursor = cpcu.query(uri, projection, selections, selectionArgs, null);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        if (cursor == null) return false;

        // No matching rows gives false, so a channel missing from the table never counts as
        // oneseg-only.
        int count = cursor.getCount();
        if ( count <= 0 ) {
            cursor.close();
            return false;
        }
        boolean containFullseg = false;
        cursor.moveToFirst();
        // The loop stops at the first serviceID that ChannelInfo.getIsOneseg rejects. The result
        // is true only if every row passes.
        for (int index = 0; index < count; index++) {
            int serviceId = cursor.getInt(0);
            if (!ChannelInfo.getIsOneseg(serviceId)) {
            	 containFullseg = true;
            	 break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return !containFullseg;
	}

	public ContentValues makeChannelCvData(ChannelInfo info){
		// Builds one channel-table row from a ChannelInfo. "available" is always written as 1, and
		// broadcastType is stored as the BroadcastType value that GetChannelList deletes by.
		ContentValues cv = new ContentValues();
		cv.put("channelId", info.getId());
		cv.put("frequency", info.getPhysicalFrequency());
		cv.put("channelNumber", info.getPhysicalChannelNumber());
		cv.put("broadcastType", BroadcastType.fromBroadcastTypeT(info.getBroadcastType()).toValue());
		cv.put("channelName", info.getServiceName());
		cv.put("stationName", info.getStationName());
		cv.put("channelNr", info.getChannelNumber());
		cv.put("icon", info.getChannelLogoPicturePath());
		cv.put("iconResolution", info.getChannelLogoPictureSize());
		cv.put("networkID", info.getNetworkId());
		cv.put("transportStreamID", info.getTsId());
		cv.put("serviceID", info.getServiceId());
		cv.put("serviceType", info.getServiceType());
		cv.put("affiliationId", info.getAffiliationIdStr());
		cv.put("available", 1);
		cv.put("upnpRelationUri", info.getUPnPdeviceURI());
		return cv;			
	}
    
	public void InsertChannelToDB(String key, ChannelInfo cInfo){
		// Inserts a single row under the device URI. notifyUpdateOfChannelInfo and
		// channelInfoUpdateConform use it to refresh one changed channel.
		Uri uri = AirTunerDBTable.Channel.GetContentUri(key);
		ContentValues cv = makeChannelCvData(cInfo);
		new ContentProviderClientUtility(mContext).insert(uri, cv);
	}
	
	@Override
	public void scanCompleteCallback(BroadcastTypeT type) {
	    // The scan flag is removed on every completion callback, even when no caller is waiting.
	    TunerStateManager.remove(TunerStateManager.TunerState.CHANNEL_SCAN);
        // Only a scan started through StartChannelScan and not yet answered has a messenger. A
        // stopped or failed scan, or a repeated callback, therefore neither rewrites the table nor
        // replies.
        if (mScanCompleteNotifyMessenger != null) {
    		GetChannelList(mDeviceController.GetDeviceInfo().GetUDN(), type);

    		Message msg = Message.obtain(null, AirTunerServiceMessageList.Channel.START_CHANNEL_SCAN);
    		msg.arg1 = 0;
			msg.arg2 = BroadcastType.fromBroadcastTypeT(type).toValue();
			
			// The completion reuses the START_CHANNEL_SCAN code with arg1 0 and the scanned type
			// in arg2. This matches the reply StartChannelScan holds back on success.
			AirTunerService.sendMessageRetryable(mScanCompleteNotifyMessenger, msg);

			// Clearing the messenger makes a later callback for the same scan do nothing beyond
			// removing the state flag.
			mScanCompleteNotifyMessenger = null;
			if(mWakelock != null){
				mWakelock.forceRelease();
			}
		} 
	}

	@Override
	public Message SelectChannelWithPhyChNum(Message msg) {
		Bundle b = msg.getData();
        b.setClassLoader(mContext.getClassLoader());
        // b and msg.getData() are the same bundle, so the class loader set above also applies to
        // this read.
        boolean isTunerModeOnesegOnly = msg.getData().getBoolean(IS_TUNER_MODE_ONESEG_ONLY, false);
		int targetPhysicalChannel = msg.arg1;
		boolean isOneSegChannel = false;
        int segmentFlag = msg.arg2;
       
		// Only arg2 == 1 selects a oneseg channel. Any other value means fullseg.
		if (segmentFlag == 1) {
			isOneSegChannel = true;
		}

		// Casting the shorts to char makes the zero and equality tests work on unsigned 16-bit
		// values. A missing key reads as 0.
		char serviceId = (char) b.getShort("serviceId", (short) 0);
		char serviceId_sub = (char) b.getShort("serviceId_sub", (short) 0);
		
		if (!isTunerModeOnesegOnly){
			// Cases traced: main 0 and sub 0 check 0, which the recheck rejects. Main X and sub 0
			// check X. Main 0 and sub Y check Y. Main X equal to sub checks X. Main X and sub Y
			// that differ leave the flag unchanged.
			if((serviceId == 0 || serviceId_sub != 0) && (serviceId != serviceId_sub)) {
				if(serviceId == 0 && serviceId_sub!= 0){
					isTunerModeOnesegOnly = reCheckIfServiceIdIsAreaOnesegOrNot(targetPhysicalChannel, (short)serviceId_sub);
				}
			} else {
				isTunerModeOnesegOnly = reCheckIfServiceIdIsAreaOnesegOrNot(targetPhysicalChannel, (short)serviceId);
			}
		}
        
		Logger.i("serviceId_sub:" + (int)serviceId_sub);

		// The char values are cast back to short, keeping the same 16 bits, for the control call.
		int result = selectChannelWithPhyChNumWithSubSeg(targetPhysicalChannel,isOneSegChannel,(short)serviceId, (short)serviceId_sub, isTunerModeOnesegOnly);
				
		Message returnMsg = Message.obtain(null, AirTunerServiceMessageList.Channel.SELECT_CHANNEL_WITH_PHY_CH_NUM);
		returnMsg.arg1 = result;
		return returnMsg;
	}


    /**
     * Like the sub-segment variant below, but always passes 0 as the sub service ID. The caller
     * gets only the control result, and clients are notified on success.
     */
    public int selectChannelWithPhyChNum(int targetPhysicalChannel, boolean isOneSegChannel, short serviceId, boolean isTunerModeOnesegOnly) {
	    synchronized(channelSelectingState_){
			channelSelectingState_.clear();
		}
        
		// Selection state is cleared first so the following NIT notification is reported afresh.
		int result = mControlInterface.selectChannelWithPhyChNumWithSubSeg(targetPhysicalChannel, isOneSegChannel, serviceId, (short)0, isTunerModeOnesegOnly);
        
        if(result == 0){
        	EventInfo eventInfo = mControlInterface.getWatchingEventInfo();
            Message outmsg = Message.obtain(null, AirTunerServiceMessageList.Channel.NOTIFY_SELECT_CHANNEL_WITH_PHY_CH_NUM);
            if(eventInfo != null){
            	outmsg.arg1 = eventInfo.getId();
            }
    		outmsg.arg2 = targetPhysicalChannel;
            mDeviceController.SendMessage(outmsg);
        }
        return result;
    }

    
	@Override
	public int selectChannelWithPhyChNumWithSubSeg(int targetPhysicalChannel, boolean isOneSegChannel, short serviceId, short serviceIdSub, boolean isTunerModeOnesegOnly) {
		
        // テーブル初期化
        synchronized(channelSelectingState_){
			channelSelectingState_.clear();
    	}
		
        
		// On success clients get NOTIFY_SELECT_CHANNEL_WITH_PHY_CH_NUM with the watched event ID
		// in arg1, when known, and the physical channel in arg2.
		int result = mControlInterface.selectChannelWithPhyChNumWithSubSeg(targetPhysicalChannel, isOneSegChannel, serviceId, serviceIdSub, isTunerModeOnesegOnly);
        
        if(result == 0){
        	EventInfo eventInfo = mControlInterface.getWatchingEventInfo();
            Message outmsg = Message.obtain(null, AirTunerServiceMessageList.Channel.NOTIFY_SELECT_CHANNEL_WITH_PHY_CH_NUM);
            if(eventInfo != null){
            	outmsg.arg1 = eventInfo.getId();
            }
            outmsg.arg2 = targetPhysicalChannel;
            mDeviceController.SendMessage(outmsg);
        }

        return result;
	}
	

	@Override
	public Message SelectChannelWithFrequency(Message msg) {
		Bundle b = msg.getData();
        b.setClassLoader(mContext.getClassLoader());
		boolean isTunerModeOnesegOnly = msg.getData().getBoolean(IS_TUNER_MODE_ONESEG_ONLY, false);
        int targetFrequency = msg.arg1;
		boolean isOneSegChannel = false;
        int segmentFlag = msg.arg2;
        
        if(segmentFlag == 1){
            isOneSegChannel = true;
        }

		// Only one service ID is read. Selection by frequency has no sub-segment service and no
		// oneseg-only recheck.
		short serviceId = b.getShort("serviceId", (short) 0);
		// テーブル初期化
        synchronized(channelSelectingState_){
        	channelSelectingState_.clear();
        }       
		// On success the notification carries the event ID in arg1, when known, and the requested
		// frequency in arg2. The reply's arg1 holds the raw result.
		int result = mControlInterface.selectChannelWithFrequency(targetFrequency, isOneSegChannel, serviceId, isTunerModeOnesegOnly);
		if(result == 0){
			EventInfo eventInfo = mControlInterface.getWatchingEventInfo();			
			Message outmsg = Message.obtain(null, AirTunerServiceMessageList.Channel.NOTIFY_SELECT_CHANNEL_WITH_FREQUENCY);
			if(eventInfo != null){
            	outmsg.arg1 = eventInfo.getId();
            	}
			outmsg.arg2 = targetFrequency;
			mDeviceController.SendMessage(outmsg);
		}
		
		Message returnMsg = Message.obtain(null, AirTunerServiceMessageList.Channel.SELECT_CHANNEL_WITH_FREQUENCY);
		returnMsg.arg1 = result;
		return returnMsg;
	}
	
	private void compPreReservationRecord(boolean isAcceptOneSeg) {
	
		Logger.d("begin");
		
	    // Nothing is done until NotifySelectedService has recorded a current channel since the
	    // last selection cleared the state.
	    ChannelInfo currentChannel = this.channelSelectingState_.getCurrentChannel();
        if(currentChannel == null){
            Logger.d("end");
            return ;
        }
		
        Logger.d("Tuner State : " + TunerStateManager.get().toString());
		if(TunerStateManager.isReservation()){
		    Logger.d("Reservation now.");
		    int reservationSegType = TunerStateManager.getReservationReqInfo().getSegmentType();
		    Logger.d("SegmentType in ReqInfo : " + reservationSegType);
			// The reservation is marked as having its service selected when its segment type is 0
			// and the NIT result flag is true, or when the type is 1 and the flag is false.
			// isChannelEnable is evaluated here only for the log.
			if((reservationSegType == 0 && isAcceptOneSeg) || (reservationSegType == 1 && !isAcceptOneSeg)) {
				Logger.d("isOneSegChannelEnable compRet=" + isChannelEnable(isAcceptOneSeg));
				TunerStateManager.setIsServiceSelectedForReservation(true);
			}
		}
		
		Logger.d("end");
	}
	
	boolean isChannelEnable(boolean isAcceptOneSeg) {
		synchronized(channelSelectingState_){
			// True only when both main and sub states are recorded and one of them is Complete
			// with a ChannelInfo whose oneseg flag equals isAcceptOneSeg. The main state is
			// checked first.
			if(channelSelectingState_.getMainState() != null && channelSelectingState_.getSubState() != null) {
				ChannelInfo mainChannelInfo = channelSelectingState_.getMainState().second;
				if(mainChannelInfo != null && channelSelectingState_.getMainState().first == SelectChannelState.Complete
						&& mainChannelInfo.getIsOneseg() == isAcceptOneSeg){
					Logger.d("main Enable isOneSeg:"+ isAcceptOneSeg);
					return true;
				}

				ChannelInfo subChannelInfo = channelSelectingState_.getSubState().second;
				if(subChannelInfo != null && channelSelectingState_.getSubState().first == SelectChannelState.Complete
						&& subChannelInfo.getIsOneseg() == isAcceptOneSeg){
					Logger.d("sub Enable isOneSeg:"+ isAcceptOneSeg);
					return true;
				}
				Logger.d("main sub Disable isOneSeg:"+ isAcceptOneSeg);
				return false;

			}
			return false;
		}
	}

	/**
	 * Resolves a requested service ID against the announced services of one segment. It returns
	 * Complete with the match, ToDefault with that segment's default service, or NotFound with
	 * null.
	 */
	private Pair<SelectChannelState, ChannelInfo> getSelectChannelState(ChannelInfo selectedInfo[], int selectedServiceId, boolean isOneseg) {

		SelectChannelState resultState = SelectChannelState.NotFound; 	
		ChannelInfo resultInfo = null;
		
		if (selectedInfo == null) {
			Logger.i("###!!! getSelectChannelState info is null.");
			return Pair.create(resultState, resultInfo);
		}
		
		ChannelInfo defaltChannelInfo = null;
		for (int i = 0; i < selectedInfo.length; i++) {
			
			if(isOneseg == true){
				// Check Oneseg Default.
				if((selectedInfo[i].getServiceId() & 0x180) == 0x180 && (selectedInfo[i].getServiceId() & 0x7) == 0) {
					Logger.i("###!!! Find default service. channelId:" + selectedInfo[i].getId() + ", isOneseg:" + isOneseg);
					defaltChannelInfo = selectedInfo[i];
					if(selectedServiceId == 0){
						resultInfo = selectedInfo[i];
					}
					break;
				}
			}else{
				// Check Fullseg Default.
				if((selectedInfo[i].getServiceId() & 0x180) == 0 && (selectedInfo[i].getServiceId() & 0x7) == 0) {
					Logger.i("###!!! Find default service. channelId:" + selectedInfo[i].getId() + ", isOneseg:" + isOneseg);
					defaltChannelInfo = selectedInfo[i];
					if(selectedServiceId == 0){
						resultInfo = selectedInfo[i];
					}
					break;
				}
			
			}
			
		}
		
		// An exact match of a nonzero requested ID overrides the default. With a requested ID of
		// 0, the default found above is itself the result.
		for (int i = 0; i < selectedInfo.length; i++) {
			// Check Selected Service.
			if(selectedServiceId !=0 && selectedInfo[i].getServiceId() == selectedServiceId) {
				Logger.i("###!!! Find target service. channelId:" + selectedInfo[i].getId() + ", isOneseg:" + isOneseg);
				resultInfo = selectedInfo[i];
				break;
			}
		}

		// 選局完了状態かを判定
		if(resultInfo != null){
			// For example, a request for 0x0401 among services 0x0400 and 0x0408 on fullseg finds
			// no match. It then falls back to 0x0400 with ToDefault, and the pair carries that
			// default service.
			resultState = SelectChannelState.Complete;
		}else{
			if(defaltChannelInfo != null){
				resultState = SelectChannelState.ToDefault;
			}
		}
		
		// 選局完了していれば完了アイテムを返却する、できていなければデフォルトチャンネルを返す。
		return Pair.create(resultState, (resultInfo == null) ? defaltChannelInfo : resultInfo);
	}
	
	private boolean isAreaChanged(ChannelInfo[] selectedInfo){
		
		// Before any main state is recorded, for example right after a selection cleared it, no
		// area change can be detected.
		if(channelSelectingState_.getMainState() == null || channelSelectingState_.getMainState().second == null) return false;
		
		if(selectedInfo != null && selectedInfo.length != 0) {
			int currentNetworkId = 0;
			// The network ID is taken from the first entry that is non-null with a nonzero network
			// ID. If every entry has 0, the value compared is 0.
			for (int i = 0; i < selectedInfo.length; i++) {
				if(selectedInfo[i] == null || selectedInfo[i].getNetworkId() == 0){
					continue;
				}
				
				currentNetworkId = selectedInfo[i].getNetworkId();
				break;
			}
			
			// A network ID that differs from the one in the recorded main state is treated as an
			// area change.
			if(currentNetworkId != channelSelectingState_.getMainState().second.getNetworkId()){
				Logger.i("detect area change. old networkId:" + channelSelectingState_.getMainState().second.getNetworkId() + ", new networkId:" + currentNetworkId);
				return true;
			}
		}else{
			Logger.i("no channel data for detecting area change");
			// A null or empty announcement also counts as an area change, so no selected-service
			// notification is sent for it.
			return true;
		}
		
		return false;
	}
	
	
	public static String getSelectChannelId(Pair<SelectChannelState, ChannelInfo> state){
		if(state == null || state.first == SelectChannelState.NotFound){
			return null;
		}
		
		if(state.first == SelectChannelState.ToDefault){
			// ToDefault builds the ID from the default service's own ID, up to and including its
			// last dot, followed by its service ID as four lowercase hex digits. For example,
			// "1.2.3.0401" with service 0x400 gives "1.2.3.0400". An ID without dots gives only
			// the hex digits.
			return state.second.getId().substring(0, state.second.getId().lastIndexOf(".") + 1) + String.format("%04x", state.second.getServiceId());			
		}
		
		if(state.first == SelectChannelState.Complete){
			return state.second.getId();
		}
		
		return null;
	}
	
	/**
	 * Writes each announced channel whose saved record is missing or not equal to the announced
	 * one. It returns their IDs, or null when nothing changed or the input is null.
	 */
	public String[] channelInfoUpdateConform(ChannelInfo[] selectedInfo){
		if (selectedInfo == null) {
			return null;
		}
		
		List<String> updateChannelIds = new ArrayList<String>();
		for (int i = 0; i < selectedInfo.length; i++) {
			ChannelInfo savedInfo = mDeviceController.GetLocalTunerInterface().GetSaveChannelInfo(selectedInfo[i].getId());
			if (savedInfo == null || savedInfo.equals(selectedInfo[i]) == false) {
				InsertChannelToDB(mDeviceController.GetDeviceInfo().GetUDN(), selectedInfo[i]);
				updateChannelIds.add(selectedInfo[i].getId());
			}  
		}
		
		if (updateChannelIds.size() > 0) {
			return updateChannelIds.toArray(new String[updateChannelIds.size()]);
		} else {
			return null;
		}
		
	}
	
	@Override
	public void notifyChUpdateCallback(ChannelInfo[] selectedInfo, boolean result) {

		if (selectedInfo == null) {
			return;
		}
		
		// Plain channel updates only reconcile the table. Unlike the NIT path, they send no update
		// list, selected-service notification or reservation update.
		notifyUpdateOfChannelInfo(false, selectedInfo, result);
	}

	@Override
	public void notifyNitUpdateCallback(ChannelInfo[] selectedInfo, boolean result) {
    	Logger.d("begin");
		// The order matters. The table is reconciled first, then the selected-service state is
		// recomputed, and the reservation check last reads the state that step just stored. The
		// result flag becomes compPreReservationRecord's oneseg argument.
		if(selectedInfo == null){
			Logger.d("end");
			return ;
		}
		
		// NITの情報と保存されているチャンネル情報を照合する
		notifyUpdateOfChannelInfo(true, selectedInfo, result);
		
		// 選局中のサービスを通知する
		NotifySelectedService(selectedInfo, mControlInterface.getLastSelectedChannelInfo());
		
		// 予約中であれば予約のサービス選局状態を更新する
		compPreReservationRecord(result);

        Logger.d("end");
	}
	

	/*
	 * 通知されたチャンネル情報と保存しているチャンネルの情報を照合し、異なる場合はDBを更新します。
	 * NIT通知の場合は更新したチャンネルIDの一覧を通知します。
	 */
	private void notifyUpdateOfChannelInfo(boolean isNITnotify, ChannelInfo[] selectedInfo, boolean result) {
		// Without a last selected channel, notifications cannot be matched and are dropped,
		// including the NIT update list.
		ChannelInfo selectedChannel = this.mControlInterface.getLastSelectedChannelInfo();
		if (selectedChannel == null) {
			LoggerRTM.w("selectedChannel == null");
			return;
		}
		
		// Only the first entry is compared with the selected channel. A null physical channel
		// number or a zero frequency on the selected channel skips that check.
		String currentPhysicalChannelNumber = selectedChannel.getPhysicalChannelNumber();
		// 現在選択しているチャンネルと一致しない場合は不要
		if((currentPhysicalChannelNumber != null) && (false == currentPhysicalChannelNumber.equals(selectedInfo[0].getPhysicalChannelNumber()))){
	    	LoggerRTM.w("different physical channel. selected:%s info:%s", currentPhysicalChannelNumber, selectedInfo[0].getPhysicalChannelNumber());
	    	return ;
		}
		
		int currentFrequency = selectedChannel.getPhysicalFrequency();
		// 現在選択しているチャンネルと一致しない場合は不要
		if( (currentFrequency!=0) && (currentFrequency!= selectedInfo[0].getPhysicalFrequency()) ){
			LoggerRTM.w("different physical frequency. selected:%s info:%s", currentFrequency, selectedInfo[0].getPhysicalFrequency());
			return ;
		}
			
		// Service IDs whose top twelve bits are all set are skipped. For example, 0xFFF3 & 0xFFF0
		// = 0xFFF0 is skipped, while 0xFFE0 is kept.
		for (int i = 0; i < selectedInfo.length; i++) {
			// サービスID 0xFFF0-0xFFFF は処理から除外
			if((selectedInfo[i].getServiceId() & 0xFFF0) == 0xFFF0) {
				continue;
			}
			// Unknown channels are inserted directly. Known ones are rewritten only when disabled
			// (available 0) or different according to isSameTo.
			ChannelInfo savedInfo = mDeviceController.GetLocalTunerInterface().getFullChannelInfo(selectedInfo[i].getId());
			if(savedInfo == null){
				// 存在しない場合は単純に挿入
				InsertChannelToDB(mDeviceController.GetDeviceInfo().GetUDN(),selectedInfo[i]);
				continue;
			}
			
			// 存在する場合
			if (isNITnotify) {
				// affiliationIdは保存済みの値を引き継ぐ
				selectedInfo[i].setAffiliationIdStr(savedInfo.getAffiliationIdStr());
			}
			
			// 無効になっている、または内容が異なる場合はDB更新を行う
			if(savedInfo.getAvailable() == 0 || savedInfo.isSameTo(selectedInfo[i]) == false){
				InsertChannelToDB(mDeviceController.GetDeviceInfo().GetUDN(),selectedInfo[i]);				
			} 		
		}
    		    			    	    		
    	// The NIT update list includes every announced ID, even skipped ones. It is kept for
    	// GetCurrentReservationUpdateChannel until the next selection clears it.
    	if (isNITnotify) {  			    				
			Message updateMsg = Message.obtain(null, AirTunerServiceMessageList.Channel.NOTIFY_UPDATE_CHANNEL);
			String[] channelIds = new String[selectedInfo.length];
			for(int i = 0 ; i < selectedInfo.length ; i++){
			    channelIds[i] = selectedInfo[i].getId();
			}
		    // nit更新時のチャンネル更新通知を一時保存
		    mUpdateNotifyChannelIdList = channelIds;
		    
			updateMsg.getData().putStringArray("String[]", channelIds);
			mDeviceController.SendMessage(updateMsg);
    	} 
	}


	 /**
	  * Returns the stored array itself, or null when no NIT update has arrived since the last
	  * SelectChannel.
	  */
	 public String[] getCurrentUpdateChannelIdList() {
        return mUpdateNotifyChannelIdList;
	 }

	
	public void NotifySelectedService(ChannelInfo[] selectedInfo,
			ChannelInfo lastSelectedChannel) {
		if(selectedInfo == null || lastSelectedChannel == null){
			LoggerRTM.w("EXT invalid arg. %s is null", (selectedInfo == null) ? "info" : "selectedInfo");
			return;
		}
		
		// エリア変更時は状態通知は行わない
		if(isAreaChanged(selectedInfo)){
			return ;
		}
		
		// The main result uses the last selection's service ID and segment. The sub result uses
		// its sub service ID and the opposite segment. For a oneseg selection, the sub is resolved
		// against fullseg defaults.
		Pair<SelectChannelState, ChannelInfo> selectedMain = getSelectChannelState(selectedInfo, lastSelectedChannel.getServiceId(), lastSelectedChannel.getIsOneseg());
		Pair<SelectChannelState, ChannelInfo> selectedSub = getSelectChannelState(selectedInfo, lastSelectedChannel.getServiceIdSub(), lastSelectedChannel.getIsOneseg() == false);
		
		// A repeat is suppressed only when both the channel and both segment states match the
		// recorded ones. A matching service that changed otherwise is not reported again.
		synchronized(channelSelectingState_){
			// 選局中チャンネルと選局状態が同一の場合は状態通知を行わない 
			if(channelSelectingState_.getCurrentChannel() != null && 
					channelSelectingState_.getCurrentChannel().isSameTo(lastSelectedChannel) &&
					channelSelectingState_.getMainState().first == selectedMain.first &&
					channelSelectingState_.getSubState().first == selectedSub.first ){
				Logger.i("Channel selecting state is not changed.");
				return ;
			}
			
			// 優先サービス/サブサービスのどちらかがデフォルト選局される状態の時は
			// デフォルト選局を行い、その後状態を送信する
			if(selectedMain.first == SelectChannelState.ToDefault ||
					selectedSub.first == SelectChannelState.ToDefault){
				
				// Only the segments resolved to ToDefault are retuned to their default service.
				final ChannelInfo defaultInfoMain = (selectedMain.first == SelectChannelState.ToDefault) ? selectedMain.second : null;
				final ChannelInfo defaultInfoSub = (selectedSub.first == SelectChannelState.ToDefault) ? selectedSub.second : null;
				
				// The retune is posted to the handler thread and not run inside this callback. The
				// new state is recorded first and the notification is sent before the retune runs.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// デフォルトサービスに遷移
						Logger.i("Default Select Channel.");
						if(defaultInfoMain != null){
							mControlInterface.selectChannelSingleSegment(defaultInfoMain,SelectChannelType_T.PhysicalChannel);
						}
						
						if(defaultInfoSub != null){
							mControlInterface.selectChannelSingleSegment(defaultInfoSub,SelectChannelType_T.PhysicalChannel);
						}
						
					}
				});
				
				
			}
			
			// Recording the channel and both states lets the next NIT notification detect an
			// unchanged state, and lets isChannelEnable judge reservations.
			channelSelectingState_.setCurrentChannel(lastSelectedChannel);
			
			channelSelectingState_.setMainState(selectedMain);
			channelSelectingState_.setSubState(selectedSub);
		}
			
		Message notifyMsg = Message.obtain(null, AirTunerServiceMessageList.Channel.NOTIFY_SELECTED_SERVICE);
		// The main and sub results are mapped to oneseg and fullseg keys by the last selection's
		// segment, so clients always get both segments under fixed names.
		if(lastSelectedChannel.getIsOneseg()){
			notifyMsg.getData().putString("OnesegChannelID", getSelectChannelId(selectedMain));
			notifyMsg.getData().putInt("OnesegSelectState", selectedMain.first.toValue());
			notifyMsg.getData().putString("FullsegChannelID", getSelectChannelId(selectedSub));
			notifyMsg.getData().putInt("FullsegSelectState", selectedSub.first.toValue());
			Logger.i("notifySelectedService Oneseg chId:%s state:%s", getSelectChannelId(selectedMain), selectedMain.first);
			Logger.i("notifySelectedService Fullseg chId:%s state:%s", getSelectChannelId(selectedSub), selectedSub.first);
		}else{
			notifyMsg.getData().putString("FullsegChannelID", getSelectChannelId(selectedMain));
			notifyMsg.getData().putInt("FullsegSelectState", selectedMain.first.toValue());
			notifyMsg.getData().putString("OnesegChannelID", getSelectChannelId(selectedSub));
			notifyMsg.getData().putInt("OnesegSelectState", selectedSub.first.toValue());
			Logger.i("notifySelectedService Fullseg chId:%s state:%s", getSelectChannelId(selectedMain), selectedMain.first);
			Logger.i("notifySelectedService Oneseg chId:%s state:%s", getSelectChannelId(selectedSub), selectedSub.first);
		}
		
		mDeviceController.SendMessage(notifyMsg);
	}

	
	@Override
	public void notifyChannelSearchCallback(SearchState_T responseState, long appendDataSize,
			long channelNumber, boolean isAddDataService, boolean isOnesegOnly) {
		// ChannelSearchを通知します。
        Message msg = Message.obtain(null, AirTunerServiceMessageList.Channel.NOTIFY_CHANNEL_SEARCH);
        // arg1 is 0 for FINISH, 2 for STOPPED and 1 for any other state. For the two end states
        // arg2 holds appendDataSize, otherwise the current channel number. Both are truncated to
        // int.
        msg.arg1 = 1;
        
        if(responseState == SearchState_T.FINISH){
        	msg.arg1 = 0;
        }
        
        if(responseState == SearchState_T.STOPPED){
        	msg.arg1 = 2;
        }
        
        if(responseState == SearchState_T.FINISH || responseState == SearchState_T.STOPPED){
        	msg.arg2 = (int)appendDataSize;
        }else{
        	msg.arg2 = (int)channelNumber;
        }
        
        msg.getData().putBoolean(IS_SEARCH_SEGMENT_INFO, isAddDataService);
        msg.getData().putBoolean(IS_SEARCH_CHANNEL_ONESEG_ONLY, isOnesegOnly);
        
        mDeviceController.SendMessage(msg);    
	}

	// 片方のみ指定されたワンセグのチャンネルIDが、エリアのワンセグのみのチャンネルかを判定する
	private boolean reCheckIfChannelIdIsAreaOnesegOrNot(String channelId, String channelIdSub) {
	    // Returns true only when exactly one of the two IDs is non-null, at least one ID passes
	    // ChannelInfo.getIsOneseg, a full record exists for the given ID and every service on its
	    // multiplex is oneseg.
	    if(ChannelInfo.getIsOneseg(channelId) || ChannelInfo.getIsOneseg(channelIdSub)) {
            String oneChannelId;
            if (channelId != null && channelIdSub == null) {
                oneChannelId = channelId;
            }else if (channelId == null && channelIdSub != null) {
                oneChannelId = channelIdSub;
            }else {
                return false;
            }
            
            ChannelInfo chciChannelInfo = mDeviceController.GetLocalTunerInterface().getFullChannelInfo(oneChannelId);
            if (chciChannelInfo == null) {
                return false;
            }

            boolean returnOnesegOnly = isOnesegOnlyChannel(chciChannelInfo);
            if (returnOnesegOnly == true) {
                return true;
            }
        }
        
        return false;
	}
	
	// サービスIDのみを指定して選局する場合に、エリアのワンセグのみのチャンネルかを判定する
    private boolean reCheckIfServiceIdIsAreaOnesegOrNot(int targetPhysicalChannel, short serviceId) {
        // serviceIdがワンセグのときだけDBチェック
        if ((targetPhysicalChannel < 13)|| (serviceId == 0) || !ChannelInfo.getIsOneseg(serviceId)) {
            return false;
        }
        
        // DBからそのサービスIDのチャンネルIDを取得する
        Uri uri = AirTunerDBTable.Channel.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN());
        
        // Physical channels below 13, a zero ID or a non-oneseg ID return false above without a
        // query. Otherwise, the first row with this serviceID and channelNumber provides the
        // channel ID to recheck.
        String selections = "serviceID" + " == ? AND " +
                            "channelNumber" +" == ?";
        
        String[] selectionArgs = { Integer.toString(serviceId) ,
                                   Integer.toString(targetPhysicalChannel) };
        String[] projection = { "channelId" };
        
        Cursor cursor = null;
        try{
	        ContentProviderClientUtility cpcu = new ContentProviderClientUtility(mContext);
	        cursor = cpcu.query(uri, projection, selections, selectionArgs, null);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        if (cursor == null) return false;
        
        // No matching row, like a failed query, gives false.
        if(!cursor.moveToFirst()){
            cursor.close();
            return false;
        }
        
        String channelId = cursor.getString(0);
        cursor.close(); 
        
        // The found ID goes in as the only ID, so the channel-ID recheck goes straight to its
        // database test.
        return reCheckIfChannelIdIsAreaOnesegOrNot(channelId, null);
    }
}
