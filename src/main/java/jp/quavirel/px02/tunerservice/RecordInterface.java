/*
 * Drives recording on a tuner device from service messages: manual recordings, reservation
 * recordings with a preparation step, and edits to the stored list of recorded content. Handlers
 * read the request Bundle, call the ControlInterface and the device controller, update the shared
 * TunerStateManager state set, and send replies or notices through the device controller's
 * SendMessage. StartReservationRecord reads back the reservation request that
 * PrestartReservationRecord registers with TunerStateManager, and answers ERROR when that request
 * is absent. On weak reception it enters a pending state polled on the service thread pool, and
 * StopRecord ends either kind of recording. The auto-stop timer and the reception poll are held in
 * fields and cancelled before new ones start, and ForceChangeAntenna switches antenna or storage
 * for full-segment SD recordings and undoes that on stop.
 */
package jp.quavirel.px02.tunerservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Record.RecordStartResult;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Record.RecordStopResult;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.RecordedStorageType;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.EditContentActionType;
import jp.co.quavirel.px02.AirTunerService.Message.FsProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.FsRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.FsRecordStartInfo;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.RecordingInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdContentEditable;
import jp.co.quavirel.px02.AirTunerService.Message.SdProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordStartInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager.TunerState;
import jp.co.quavirel.px02.AirTunerService.common.AppSettingLoader;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.co.quavirel.px02.AirTunerService.common.EventInfo;
import jp.co.quavirel.px02.AirTunerService.common.LocalTunerLibString;
import jp.co.quavirel.px02.AirTunerService.common.RecordDataOperation;
import jp.co.quavirel.px02.AirTunerService.common.SdMountChecker;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.AirTunerService.custom.ReservationServiceClient;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IFunc;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.localtuner.full.service.AirTunerService;
import jp.quavirel.px02.stationtv.localtuner.full.service.ChannelInterface;

/**
 * <p>録画/予約録画、録画データ関連処理管理クラス</p>
 */
public class RecordInterface implements
		ControlInterface.NotifyContentsUpdateCallbackInterface,
		ControlInterface.NotifyProgramUpdateCallbackInterface {
	private ControlInterface mControlInterface;
	private IDeviceController mDeviceController = null;
	private Context mContext;
	private RecordDataOperation mRecordDataOperation = null;
	
	/**
	 * Periodic reception-level poll started by StartReservationRecord when the signal is too weak.
	 * It is held in an AtomicReference because both the polling task on a pool thread and the
	 * request handlers read and clear it.
	 */
	private final AtomicReference<ScheduledFuture<?>> mReceptionLevelTask;
	/**
	 * Selects which query getProgramInfoArray and getFsProgramInfoArray run: SD runs the
	 * SdProgramInfo query and FULL runs the FsProgramInfo query. Each method returns null at once
	 * when given the other value.
	 */
	private enum RecordType {
		SD, FULL
	};

	/**
	 * Elapsed-realtime millisecond at which the recording is reported as started, or -1 when no
	 * start time applies. StartRecord and StartReservationRecord reset it to -1 first, so any
	 * failed start reports -1 in the time extra.
	 */
	private long mStartRecordTime;
	/** ワンセグ録画かどうかのフラグ */
	private boolean mIsRecordOneseg;
	/** 録画中に放送された番組のイベントIDのリスト */
	private final List<Integer> mRecordingEventIds;
	/** ワンセグ録画指定時の録画開始遅延時間 */
	private final long mRecordStartDelayTimeForOneseg;
	/** フルセグ録画指定時の録画開始遅延時間 */
	private final long mRecordStartDelayTimeForFullseg;
	/** 録画終了時刻監視タスク */
	private ScheduledFuture<?> mRecordingTask;
	/**
	 * Tracks an antenna or storage override made for one recording. The override is announced
	 * after a successful start and undone on a failed start or on stop.
	 */
	private ForceChangeAntenna mForceChangeAntenna;
	CountDownTimer mReservationWaitingTimer = null;

	/**
	 * Needs a non-null deviceController, because its device info is read to build the content URI.
	 * Both start-delay values are read from the setting loader once into final fields, so this
	 * instance never sees later changes to those settings.
	 */
	public RecordInterface(ControlInterface controlInterface, Context context, IDeviceController deviceController) {
		mReceptionLevelTask = new AtomicReference<>();
		mDeviceController = null;
		mRecordDataOperation = null;
		mStartRecordTime = -1;
		mIsRecordOneseg = true;
		mRecordingEventIds = new ArrayList<>();

		mControlInterface = controlInterface;
		mContext = context;
		mRecordingTask = null;
		mForceChangeAntenna = new ForceChangeAntenna();

		mDeviceController = deviceController;
		// Registering this object routes content-list updates and program updates to the two
		// notifyInfoCallback methods. Finalize must remove both registrations.
		mControlInterface.setNotifyContentsUpdateCallback(this);
		mControlInterface.setNotifyProgramUpdateCallback(this);

		AppSettingLoader settingLoader = AppSettingLoader.getInstance();
		mRecordStartDelayTimeForOneseg = settingLoader.getRecordStartDelayTimeForOneseg();
		mRecordStartDelayTimeForFullseg = settingLoader.getRecordStartDelayTimeForFullseg();

		// Create the data operation class object.
		Uri uri = AirTunerDBTable.SdContent.GetContentUri(deviceController.GetDeviceInfo().GetUDN());
		// All content edits (delete, update, protect, copy, move, cancel) go through this one
		// operation object, which is bound to the device's SdContent URI.
		mRecordDataOperation = new RecordDataOperation(controlInterface, context, uri);
	}

	/**
	 * Removes only the two callbacks added in the constructor. It does not cancel the auto-stop
	 * timer or the reception polling task.
	 */
	public void Finalize() {
		mControlInterface.removeNotifyContentsUpdateCallBack(this);
		mControlInterface.removeNotifyProgramUpdateCallBack(this);
	}

	/**
	 * Prepares the tuner for a reservation after cancelling any pending reception poll. A running
	 * recording is stopped, the request is registered with RESERVATION_PRE_RECOR_WAITING, and the
	 * path then depends on the state set read before that stop. Busy content operations or a
	 * channel scan refuse the request; a preview only gets a prestart notice; the other paths tune
	 * the tuner and send a completion notice. Results always travel as notices, and the method
	 * returns null.
	 */
	@SuppressWarnings("unchecked")
	public Message PrestartReservationRecord(Message msg) {
		cancelReceptionLevelTask();

		Bundle data = msg.getData();
		data.setClassLoader(mContext.getClassLoader());
		PreReservationReqInfo reservationReqInfo = (PreReservationReqInfo) data.getParcelable(PreReservationReqInfo.class.getSimpleName());
		DeviceInfo deviceInfo = data.getParcelable(DeviceInfo.class.getSimpleName());
		AntennaType antennaType = data.getParcelable(AntennaType.class.getSimpleName());

		// The prestart notice carries the request back to clients. Its arg1 is set per path: 1
		// while a preview is shown, 3 when the tuner is taken over.
		Message recordMsg = Message.obtain(null, AirTunerServiceMessageList.Record.NOTIFY_PRESTART_RESERVATION_RECORD);
		recordMsg.getData().putParcelable(PreReservationReqInfo.class.getSimpleName(), reservationReqInfo);

		// Completion notice: arg1 is 0 on success and -1 on failure. In the preview path it is
		// never sent by this method.
		Message retCompMsg = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_PRESTART_RESERVATION_COMP);


		// Without request info nothing can be tuned. A failure completion is sent, and the
		// reservation state cleanup runs even though RESERVATION_PRE_RECOR_WAITING has not been
		// added yet.
		if(reservationReqInfo == null){
			retCompMsg.arg1 = -1;
			notifySendAll(retCompMsg);
			TunerStateManager.removeReservationState();
			LoggerRTM.e("reservationInfo = null");
			return null;
		}

		String channelId = reservationReqInfo.getChannelId();
		Logger.d("PrestartRecord segmentType = " + reservationReqInfo.getSegmentType());
		Logger.d("PrestartRecord reservationId = " + reservationReqInfo.getReservationId());
		Logger.d("PrestartRecord channelId = " + (channelId == null ? "null" : channelId));
		Logger.d("PrestartRecord channelNumber = " + reservationReqInfo.getChannelNumber());
		Logger.d("PrestartRecord serviceId = " + reservationReqInfo.getServiceId());
		EnumSet<TunerState> stateList = TunerStateManager.get();
		// A running manual recording is stopped first so the tuner is free. StopRecord reports the
		// fixed RESERVED_RECORDING_STARTED code in place of the recorder's own result, unless that
		// code's value is 0.
		if(stateList.contains(TunerState.RECORD)) {
			Message recordStopMsg = Message.obtain(null, AirTunerServiceMessageList.Record.STOP_RECORD);
			msg.setData(new Bundle());
			StopRecord(recordStopMsg, RecordStopResult.RESERVED_RECORDING_STARTED.toValue());
		}
		// The request is registered before the busy checks below. Every failure branch must
		// therefore remove it again through removeReservationState.
		TunerStateManager.add(TunerState.RESERVATION_PRE_RECOR_WAITING, reservationReqInfo);
		// A content copy, move, remove, list update or channel scan keeps the tuner busy, so the
		// reservation is refused with arg1 -1 and its state is removed.
		if(stateList.contains(TunerState.COPY_RECORD_CONTENT) || stateList.contains(TunerState.MOVE_RECORD_CONTENT) ||
				stateList.contains(TunerState.REMOVE_RECORD_CONTENT) || stateList.contains(TunerState.UPDATE_RECORD_CONTENT_LIST) ||
				stateList.contains(TunerState.CHANNEL_SCAN)) {
			retCompMsg.arg1 = -1;
			notifySendAll(retCompMsg);
			TunerStateManager.removeReservationState();
			LoggerRTM.e("reservation not enable tuner state = " + stateList);
		} else if(stateList.contains(TunerState.SD_DEVICE_CONNECT_ONESEG) || stateList.contains(TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
			Logger.d("Tv app exists contents play");
			startPreReservationStartPreviewRecord(recordMsg, retCompMsg, reservationReqInfo, antennaType, deviceInfo);
		} else if(stateList.contains(TunerState.PREVIEW)) {
			Logger.d("Tv app exists preview -s");
			recordMsg.arg1 = 1;
			Logger.d("Tv app exists preview  notifyPrestart = " + recordMsg.arg1 + " -e");
			notifySendAll(recordMsg);
		} else if(TunerStateManager.isTvBoot() || mDeviceController.GetServiceInterface().isAppConnect()) {
			Logger.d("Tv app exists not preview -s");
			startPreReservationStartPreviewRecord(recordMsg, retCompMsg, reservationReqInfo, antennaType, deviceInfo);
			Logger.d("Tv app exists not preview -e");
		} else {
			Logger.d("Tv app not exists -s");
			boolean isSuccess = startPreReservationStartBackground(reservationReqInfo, antennaType, deviceInfo);
			retCompMsg.arg1 = 0;
			if(isSuccess == false) {
				retCompMsg.arg1 = -1;
				TunerStateManager.removeReservationState();
			}
			Logger.d("Tv app not exists notifyComp = " + retCompMsg.arg1 + " -e");
			notifySendAll(retCompMsg);
		}

		return null;
	}

	/**
	 * Thin wrapper over the device controller's SendMessage. It always returns true, and no caller
	 * reads the result.
	 */
	private boolean notifySendAll(Message msg)
	{
		mDeviceController.SendMessage(msg);
		return true;
	}

	/**
	 * Order matters here. Streaming, preview and the output surface are torn down before the
	 * prestart notice (arg1 3) is sent and before initPreReservationRecord reconnects the device.
	 * On success the state moves from RESERVATION_PRE_RECOR_WAITING to RESERVATION_PRE_RECOR_COMP.
	 * On failure all reservation state is removed and the completion carries -1.
	 */
	private void startPreReservationStartPreviewRecord(Message recordMsg, Message retCompMsg, PreReservationReqInfo reservationReqInfo, AntennaType antennaType, DeviceInfo deviceInfo)
	{
		mDeviceController.GetPlayInterface().stopStreamingExecute(true);
		mControlInterface.finPreview();
		mDeviceController.GetOutputInterface().destroySurface();

		recordMsg.arg1 = 3;
		Logger.d("Tv app exists not preview notifyPrestart = " + recordMsg.arg1);
		notifySendAll(recordMsg);
		boolean isSuccess = initPreReservationRecord(reservationReqInfo, antennaType, deviceInfo);
		retCompMsg.arg1 = 0;
		if(isSuccess){
			TunerStateManager.add(TunerState.RESERVATION_PRE_RECOR_COMP);
			TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_WAITING);
		} else {
			retCompMsg.arg1 = -1;
			TunerStateManager.removeReservationState();
		}
		Logger.d("Tv app exists not preview notifyComp = " + retCompMsg.arg1);
		notifySendAll(retCompMsg);
	}

	/**
	 * Runs the preparation steps in order and stops at the first failure: reconnect the local
	 * tuner, mute the output, apply the requested antenna if one was given, set the segment state,
	 * then select the channel. A failed antenna setting is only logged and does not stop the
	 * sequence.
	 */
	private boolean initPreReservationRecord(PreReservationReqInfo reservationReqInfo, AntennaType antennaType, DeviceInfo deviceInfo)
	{
		// local tunerを再接続
		boolean isSuccess = true;
		int connectRet = reservationConnect(reservationReqInfo, deviceInfo);
		// A non-zero reconnect reply aborts the sequence before any muting, segment change or
		// tuning.
		if(0 != connectRet){
			isSuccess = false;
			LoggerRTM.e("ReConnectDevice fail " + connectRet);
			return isSuccess;
		}


		// デバイス再接続時はミュート。
		Message msg = Message.obtain();
		msg.arg1 = 1;
		mDeviceController.GetOutputInterface().SetMute(msg);

		// アンテナを変更
		if(null != antennaType) {
			Logger.d("SetAntennaType: " + antennaType.name() + " in");
			int setAntennaRet = mControlInterface.SetAntenna(antennaType);
			Logger.d("SetAntennaType: out " + setAntennaRet);
		}

		// セグメント情報をすべて上書き
		int segmentRet = setSegmentType(reservationReqInfo, deviceInfo);
		if(0 != segmentRet){
			isSuccess = !isSuccess;
			LoggerRTM.e("ReConnectDevice fail " + segmentRet);
			return isSuccess;
		}


		// 指定されたチャンネルにサービス選局
		isSuccess = reservationSelectChannel(reservationReqInfo);
		if(false == isSuccess){
			LoggerRTM.e("selectChannel fail " + isSuccess);
			return isSuccess;
		}


		return isSuccess;
	}

	/**
	 * Rebuilds the device descriptor from the controller's own URL and UDN, forces the LOCAL_TUNER
	 * source, and copies only the segment type from the request's DeviceInfo. The assign type sent
	 * with the reconnect prefers TV_PREVIEW over RESERVATION_RECORD; if neither is assigned, no
	 * assign type goes into the bundle. Returns the reply's arg1, which the caller treats as
	 * success only when it is 0.
	 */
	private int reservationConnect(PreReservationReqInfo reservationReqInfo, DeviceInfo deviceInfo)
	{
		Message reConnectMsg = Message.obtain(null, AirTunerServiceMessageList.Service.RECONNECT_DEVICE);
		DeviceInfo reservationDeviceInfo = new DeviceInfo(mDeviceController.GetDeviceInfo().GetUrl(), mDeviceController.GetDeviceInfo().GetUDN());
		reservationDeviceInfo.SetSourceType(ControlInterface.SourceTypeT.LOCAL_TUNER);
		ControlInterface.SegmentTypeT segType = deviceInfo.GetSegmentType();
		EnumSet<AssignType> assignType = TunerStateManager.getLTAssignType();
		if(assignType.contains(AssignType.TV_PREVIEW)) {
			reConnectMsg.getData().putParcelable(AssignType.class.getSimpleName(), AssignType.TV_PREVIEW);
		} else if(assignType.contains(AssignType.RESERVATION_RECORD)) {
			reConnectMsg.getData().putParcelable(AssignType.class.getSimpleName(), AssignType.RESERVATION_RECORD);
		}
		reservationDeviceInfo.SetSegmentType(segType);
		reConnectMsg.getData().putParcelable(DeviceInfo.class.getSimpleName(), reservationDeviceInfo);
		Message retMsg = mDeviceController.GetServiceInterface().ReConnectDevice(reConnectMsg);
		return retMsg.arg1;
	}

	/**
	 * Returns 0 without touching the tuner when the tuner is fixed to one segment. Otherwise
	 * segmentType 0 picks a one-segment main state and any other value a full-segment one, while
	 * isPreviewRecord picks the sub-decode OFF variant. arg2 always carries the app's segment-type
	 * setting. Example: segmentType 1 with isPreviewRecord false sends
	 * STATE_MAIN_FULLSEG_SUB_DECODE_ON. The reply's arg1 is returned unchanged.
	 */
	private int setSegmentType(PreReservationReqInfo reservationReqInfo, DeviceInfo deviceInfo)
	{
		int retSetSegmentChange = 0;
		boolean isOnesegOnly = isSegmentTypeOnesegOnly(deviceInfo);
		if(!isOnesegOnly){
			SegmentState segstate;
			int recpSegType;
			if(reservationReqInfo.getSegmentType() == 0){
				if(true == LocalTunerLibString.isPreviewRecord()){
					segstate = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
					recpSegType = reservationReqInfo.getAppSegmentTypeSetting();
				} else {
					segstate = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON;
					recpSegType = reservationReqInfo.getAppSegmentTypeSetting();
				}
			} else {
				if(true == LocalTunerLibString.isPreviewRecord()){
					segstate = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
					recpSegType = reservationReqInfo.getAppSegmentTypeSetting();
				} else {
					segstate = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_ON;
					recpSegType = reservationReqInfo.getAppSegmentTypeSetting();
				}
			}

			Message msg = Message.obtain(null, AirTunerServiceMessageList.Output.SET_SEGMENT_CHANGE);
			msg.arg1 = segstate.getValue();
			msg.arg2 = recpSegType;
			Message retMsg = mDeviceController.GetOutputInterface().SetSegmentChange(msg);
			retSetSegmentChange = retMsg.arg1;
		}

		return retSetSegmentChange;
	}
	
	/**
	 * Background preparation when no app is attached. Preview is initialised, the output muted and
	 * the antenna applied, then the segment is switched through the control interface, always with
	 * sub-decode OFF, plus the request's manual flag. A successful switch (0) records
	 * LT_DEVICE_CONNECT with the chosen state; a failed switch is only logged and tuning still
	 * runs.
	 */
	private boolean startPreReservationStartBackground(PreReservationReqInfo reservationReqInfo, AntennaType antennaType, DeviceInfo deviceInfo)
	{
		mControlInterface.intPreview();
		// デバイス再接続時はミュート。
		Message msg = Message.obtain();
		msg.arg1 = 1;
		mDeviceController.GetOutputInterface().SetMute(msg);
		// アンテナを変更
		if(null != antennaType) {
			Logger.d("SetAntennaType: " + antennaType.name() + " in");
			int setAntennaRet = mControlInterface.SetAntenna(antennaType);
			Logger.d("SetAntennaType: out " + setAntennaRet);
		}
		boolean isOnesegOnly = isSegmentTypeOnesegOnly(deviceInfo);
		if(!isOnesegOnly){
			SegmentState segstate;
			if(reservationReqInfo.getSegmentType() == 0){
				segstate = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
			} else {
				segstate = SegmentState.STATE_MAIN_FULLSEG_SUB_DECODE_OFF;
			}

			boolean appSegSetting = reservationReqInfo.isAppSegmentManual();
			int retSetSegmentChange = mControlInterface.setSegmentChange(segstate, appSegSetting);
			Logger.d("setSegmentChange ret = " + retSetSegmentChange);
			if(retSetSegmentChange == 0){
				TunerStateManager.add(TunerState.LT_DEVICE_CONNECT, segstate);
			}
		}
		// ワンセグの場合はBML保持
		if(reservationReqInfo.getSegmentType() == 0){
			mControlInterface.setBml(BmlType.SetType.ON);
		}
		// Tuning alone decides the result. On success the state moves to
		// RESERVATION_PRE_RECOR_COMP. On failure the mute request is sent again, and the caller
		// removes the reservation state.
		boolean isSuccess = reservationSelectChannel(reservationReqInfo);
		if(false == isSuccess){
			mDeviceController.GetOutputInterface().SetMute(msg);
		}
		else{
			TunerStateManager.add(TunerState.RESERVATION_PRE_RECOR_COMP);
			TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_WAITING);
		}

		return isSuccess;
	}

	/**
	 * True only for a tuner whose segment type is TUNER_FIXED_ONESEG. Such tuners never get a
	 * segment-change request from this class.
	 */
	private boolean isSegmentTypeOnesegOnly(DeviceInfo deviceInfo)
	{
		return (ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG == deviceInfo.GetSegmentType());
	}

	/**
	 * Tunes the reservation's service and returns true only when the channel interface reports 0.
	 * A missing request, controller, local tuner interface or channel interface returns false
	 * before any tuning.
	 */
	private boolean reservationSelectChannel(PreReservationReqInfo info)
	{
		boolean isSuccess = false;

		if(null == info){
			LoggerRTM.w("out: info == null");
			return isSuccess;
		}

		if(null == mDeviceController)
		{
			LoggerRTM.w("out: mDeviceController == null");
			return isSuccess;
		}

		ILocalTunerInterface localTunerInterface = mDeviceController.GetLocalTunerInterface();
		if(null == localTunerInterface)
		{
			LoggerRTM.w("out: localTunerInterface == null");
			return isSuccess;
		}

		ChannelInfo mainChannelInfo = localTunerInterface.getFullChannelInfo(info.getChannelId());
		// The sub-service id comes from the request's sub channel id when present, otherwise from
		// the stored channel info, and otherwise stays 0. Here ChannelInterface still names the
		// imported class, because the local variable with the same name is declared further down.
		String channelIdSub = info.getChannelIdSub();
		int subserviceid = 0;
		if(null != channelIdSub){
			// The second argument is true for a full-segment reservation, that is any segmentType
			// other than 0.
			subserviceid = ChannelInterface.getServiceId(channelIdSub, !(info.getSegmentType() == 0));
		}
		else if(null != mainChannelInfo)
		{
			subserviceid = mainChannelInfo.getServiceIdSub();
		}

		IChannelInterface ChannelInterface = mDeviceController.GetChannelInterface();
		if(null == ChannelInterface)
		{
			LoggerRTM.w("out: channelInterface == null");
			return isSuccess;
		}
		else
		{

			int channelSelectResult = -1;

			// This runs before the null check on mainChannelInfo, so the channel interface
			// receives null when the channel id is not in the local channel list.
			boolean isSupportOnesegOnly = ChannelInterface.isOnesegOnlyChannel(mainChannelInfo);


			// Known channel: tune by its name, physical channel number, service id and segment
			// flag; parseInt throws if the stored physical number is not a decimal integer.
			// Unknown channel: tune by the request's physical number if it is valid, otherwise the
			// result stays -1 and the method returns false. Service ids are cast to short, so only
			// their low 16 bits are passed.
			if(null != mainChannelInfo)
			{
				channelSelectResult = ChannelInterface.selectChannelExecuteWithSubSeg(
						mainChannelInfo.getServiceName(),
						Integer.parseInt(mainChannelInfo.getPhysicalChannelNumber()),
						(short) mainChannelInfo.getServiceId(),
						mainChannelInfo.getIsOneseg(),
						(short) subserviceid,
						isSupportOnesegOnly);
			} else if(null != info
					&& isPhysicalChannelNumberValid(info.getChannelNumber()))
			{
				channelSelectResult = ChannelInterface.selectChannelWithPhyChNumWithSubSeg(
						info.getChannelNumber(),
						(info.getSegmentType()==0),
						(short) info.getServiceId(),
						(short)subserviceid,
						isSupportOnesegOnly);
				
			}
			// After a successful tune, the current main and sub channel ids are broadcast with
			// this action and these two extras.
			if(channelSelectResult == 0){
				Intent intent = new Intent("jp.quavirel.px02.stationtv.localtuner.ACTION_SET_CURRENT_CHANNEL_ID");
				intent.putExtra("CurrentChannelIdKey", info.getChannelId());
				intent.putExtra("CurrentSubChannelIdKey", info.getChannelIdSub());
				mContext.sendBroadcast(intent);
			}
			isSuccess = (channelSelectResult == 0) ? true : false;
		}

		return isSuccess;
	}
	
	/**
	 * Accepts 13 through 52 inclusive, so 12 and 53 are rejected. It decides whether a reservation
	 * with no known channel can still be tuned or recorded by number.
	 */
	public static final boolean isPhysicalChannelNumberValid(int chNumber)
	{
		return 13 <= chNumber && chNumber <= 52;
	}
	
	/**
	 * Sets the reported start time to now plus the configured start delay for the recorded
	 * segment. Example: elapsedRealtime 500000 ms with a full-segment delay of 3000 ms gives
	 * 503000. The value uses the elapsed-realtime clock and cannot be compared with wall time.
	 */
	private void setRecordStartTime(boolean recOneseg)
	{
		final long timeout;
		if (recOneseg) {
			timeout = mRecordStartDelayTimeForOneseg;
		} else {
			timeout = mRecordStartDelayTimeForFullseg;
		}
		mStartRecordTime = SystemClock.elapsedRealtime() + timeout;
	}
	
	/**
	 * <p>録画開始</p>
	 */
	@SuppressWarnings("unchecked")
	public Message StartRecord(final Message msg) {
		// arg1 carries the recording length in minutes and feeds the auto-stop timer.
		// mStartRecordTime is reset to -1 first, so every failure path below reports -1 as the
		// start time.
		final int durationInMinutes = msg.arg1;
		
		final Bundle recvData = msg.getData();
		recvData.setClassLoader(mContext.getClassLoader());
		mStartRecordTime = -1;
		
		final StorageType storageType = recvData.getParcelable(StorageType.class.getSimpleName());
		final String channelId = recvData.getString("ChannelID");
		final String programName = recvData.getString("Name");
		final AntennaType forceAntennaType = recvData.getParcelable(AntennaType.class.getSimpleName());

		/*
		 * 録画結果
		 */
		int startRecordResult = -1;

		// With no channel id, or an id missing from the local channel list, nothing is attempted
		// and the result stays -1.
		if (channelId != null){

			final ChannelInfo channelInfo = mDeviceController.GetLocalTunerInterface().getFullChannelInfo(channelId);
			if(null!= channelInfo) {
				// An explicit isOneseg extra takes priority over the channel's own flag, so the
				// caller can choose the segment whatever the channel reports.
				boolean recOneseg = recvData.containsKey("isOneseg") ? 
						recvData.getBoolean("isOneseg") :
							channelInfo.getIsOneseg();
				
				// contentType is set only for full-segment recordings: 1 when isRecordFullsegData
				// is false, and 0 when it is true or absent. One-segment recordings always pass 0.
				int contentType = 0;
				if(!recOneseg) {
					boolean recFullseg = recvData.getBoolean("isRecordFullsegData", true);			
					if(!recFullseg) {
						contentType = 1;
					} else {
						contentType = 0;
					}
				}
				// This call may switch the antenna or move the storage to EmbeddedStorage. The
				// returned storage type, not the requested one, is recorded to and stored in
				// RecordingInfo.
				final StorageType forceChangeStorageType = mForceChangeAntenna.setForceAntennaType(recOneseg, forceAntennaType, storageType);
				
				startRecordResult = startRecordExecute(forceChangeStorageType,channelInfo, programName, recOneseg, contentType);
				// Success is 0 here. State, start time and the auto-stop timer are set only then,
				// and the force-change notices go out after RECORD is in the state set, so they
				// carry it.
				if (startRecordResult == 0) {
					RecordingInfo recordingInfo = new RecordingInfo(forceChangeStorageType, recOneseg);
					TunerStateManager.add(TunerState.RECORD, recordingInfo);
					
					setRecordStartTime(recOneseg);
					recordTimerStart(durationInMinutes);
					
					mForceChangeAntenna.sendForceChangeNotify();
				} else {
					// On failure the antenna override is rolled back to the antenna type the
					// caller asked for.
					mForceChangeAntenna.repairForceAntennaType(forceAntennaType);
				}
			}
		} else {
			LoggerRTM.w("channelId); null");
		}

		// 結果通知
		Message response = Message.obtain(null, AirTunerServiceMessageList.Record.NOTIFY_RECORD_START);
		response.arg1 = startRecordResult;
		response.getData().putLong("time", mStartRecordTime);
		EnumSet<TunerState> stateList = TunerStateManager.get();
		response.getData().putSerializable(EnumSet.class.getSimpleName(), stateList);

		return response;
	}

	/**
	 * <p>録画タイマー開始</p>
	 */
	private void recordTimerStart(final int durationInMinutes) {
		/*
		 * 既存の録画監視タスクを停止
		 */
		recordTimerStop();

		// The calling thread's looper is captured so the stop later runs on that thread, not on
		// the pool thread that fires the timer.
		final Looper myLooper = Looper.myLooper();
		final Runnable action = new Runnable() {
			@SuppressWarnings("synthetic-access")
			@Override
			public final void run() {
				// The task checks that it is still the current timer task. recordTimerStop sets
				// the field to null, so a timer that was replaced or stopped does nothing even if
				// its run had already begun.
				final ScheduledFuture<?> recordingTask = mRecordingTask;
				if (recordingTask == null) return;
				if (recordingTask.isDone() || recordingTask.isCancelled()) return;

				// 録画中以外は終了
				final StorageType storageType = TunerStateManager.getRecordStorageType();
				// Only recordings to EmbeddedStorage or SdCard are stopped. With no recording
				// storage type, the timer ends quietly.
				if (storageType == null) return;
				if (storageType != StorageType.EmbeddedStorage && storageType != StorageType.SdCard) {
					return;
				}

				// 録画停止要求を実行
				final Message request = Message.obtain(null, AirTunerServiceMessageList.Record.START_RECORD);
				final Bundle args = new Bundle();
				
				// A recording whose length equals the configured reservation duration ends as
				// TIME_OVER; any other length ends as SUCCESS. Example: with a setting of 120, a
				// 120-minute recording gives TIME_OVER and a 30-minute one gives SUCCESS.
				final AppSettingLoader loader = AppSettingLoader.getInstance();
				final int duration = loader.getReservationDurationTime();
				final RecordStopResult errorCode;
				if (durationInMinutes == duration) {
					errorCode = RecordStopResult.TIME_OVER;
				} else {
					errorCode = RecordStopResult.SUCCESS;
				}
				
				args.putInt("ErrorCode", errorCode.toValue());
				request.setData(args);
				
				final IAction action = new IAction() {
					@SuppressWarnings("synthetic-access")
					@Override
					public final void invoke() {
						StopRecord(request);
					}
				};
				// StopRecord reads ErrorCode from this bundle. A non-zero code then replaces the
				// recorder's own stop result in the notices.
				Dispatcher.beginInvoke(action, myLooper);
			}
		};
		
		// Example: a 30-minute recording schedules the stop after 30*60+10 = 1810 seconds. The
		// product is computed in int.
		final ScheduledThreadPoolExecutor threadPool = AirTunerService.getThreadPool();
		// 録画時間に10秒の余裕を持たせる
		mRecordingTask = threadPool.schedule(action, (durationInMinutes*60) + 10, TimeUnit.SECONDS);
	}

	/**
	 * 録画タイマー停止
	 */
	private final void recordTimerStop() {
		// cancel(false) does not interrupt a run already in progress. Clearing the field is what
		// makes such a run exit at its first check.
		final ScheduledFuture<?> recordingTask = mRecordingTask;
		if (recordingTask != null) {
			recordingTask.cancel(false);
			mRecordingTask = null;
		}
	}

	/**
	 * <p>録画開始実行</p>
	 */
	private int startRecordExecute(StorageType storageType, ChannelInfo channelInfo, String contentName, Boolean recOneseg, int contentType) {

		// The recorder gets the start time as Unix time in whole seconds.
		long timeInSeconds = System.currentTimeMillis() / 1000L;
		
		// The remote-control key id is the channel number divided by 100. Example: channel number
		// 1024 gives 10; with service id 0x0590, whose 0x180 bits are both set, it becomes 10 - 60
		// = -50 and is clamped to 0.
		int remoteControlKeyId = (short) (channelInfo.getChannelNumber() / 100);
		// サービスIDの0x180ビットが立っている場合はリモコンキーIDを補正
		short changeId = (short) (channelInfo.getServiceId() & 0x180);
		if (changeId == 0x180) {
			remoteControlKeyId = (short) (remoteControlKeyId - 60);
			if (remoteControlKeyId < 0) {
				remoteControlKeyId = 0;
			}
		}

		// 録画の更新
		int recordStartResult = 0;
		if (storageType == StorageType.EmbeddedStorage
				|| storageType == StorageType.SdCard) {
			// Saved because both stop paths choose the SD or FS end record from this flag, not
			// from the state set.
			mIsRecordOneseg = recOneseg;

			mDeviceController.GetOutputInterface().SetIsOnesegRecord(recOneseg);
			
			if (recOneseg) {
				Logger.i("recordStart ONESEG serviceId = " + channelInfo.getServiceId() + " channelInfo.getStationName() = " + channelInfo.getStationName() + " remoteControlId = " + remoteControlKeyId);

				SdRecordStartInfo valueInfo = new SdRecordStartInfo((short) channelInfo.getServiceId(), contentName, contentName, channelInfo.getStationName(), timeInSeconds, (short) remoteControlKeyId);
				recordStartResult = mControlInterface.recordStart(storageType, valueInfo);
				
				// The service is moved to the foreground only once a recording has actually
				// started.
				if(recordStartResult == 0 && !AirTunerService.isForegroundProcess())
					AirTunerService.executeStartForeground();
				
				// One-segment recorder codes are translated as follows: -3 becomes CPRM_ERROR, -4
				// ENTRY_MAX_ERROR, -5 BUSY_ERROR, -6 PROGRAM_MAX_ERROR, and any other non-zero
				// value ERROR.
				if (recordStartResult != 0) {
					if (-3 == recordStartResult) {
						recordStartResult = RecordStartResult.CPRM_ERROR.toNumber();
					} else if (-4 == recordStartResult) {
						recordStartResult = RecordStartResult.ENTRY_MAX_ERROR.toNumber();
					} else if (-5 == recordStartResult) {
						recordStartResult = RecordStartResult.BUSY_ERROR.toNumber();
					} else if(-6 == recordStartResult) {
						recordStartResult = RecordStartResult.PROGRAM_MAX_ERROR.toNumber();
					} else {
						recordStartResult = RecordStartResult.ERROR.toNumber();
					}
				}
			}else{
				
				Logger.i("recordStart FULLSEG serviceId = " + channelInfo.getServiceId() 
						+ " channelInfo.getStationName() = " + channelInfo.getStationName() 
						+ " remoteControlId = " + remoteControlKeyId
						+ " contentType = " + contentType);

				// The full-segment start record also needs the transport stream id and the
				// contentType. The service id, key id and stream id are cast to short.
				FsRecordStartInfo valueInfo = new FsRecordStartInfo((short) channelInfo.getServiceId(), contentName, contentName, channelInfo.getStationName(), timeInSeconds, (short) remoteControlKeyId, (short) channelInfo.getTsId(), contentType);
				recordStartResult = mControlInterface.recordStart(storageType, valueInfo);
				if(recordStartResult == 0 && !AirTunerService.isForegroundProcess()) {
					AirTunerService.executeStartForeground();
				}
				
				// Full-segment codes map differently: -2 becomes NOT_READY, -5 BUSY_ERROR, -6
				// PROGRAM_MAX_ERROR, -7 UNSUPPORT_SD_ERROR, and any other non-zero value ERROR.
				if(recordStartResult != 0) {
					if(-2 == recordStartResult) {
						recordStartResult = RecordStartResult.NOT_READY.toNumber();
					} else if(-5 == recordStartResult) {
						recordStartResult = RecordStartResult.BUSY_ERROR.toNumber();
					} else if(-6 == recordStartResult) {
						recordStartResult = RecordStartResult.PROGRAM_MAX_ERROR.toNumber();
					} else if(-7 == recordStartResult) {
						recordStartResult = RecordStartResult.UNSUPPORT_SD_ERROR.toNumber();
					} else {
						recordStartResult = RecordStartResult.ERROR.toNumber();
					}
				}
			}
			
			Logger.i("recordStart ret = " + recordStartResult);
		}

		return recordStartResult;
	}

	/**
	 * 録画停止
	 */
	@SuppressWarnings("unchecked")
	public Message StopRecord(final Message request) {

		// ErrorCode defaults to 0, which lets the recorder's own result through. The auto-stop
		// timer supplies a code here.
		final Bundle data = request.getData();
		data.setClassLoader(mContext.getClassLoader());
		
		final int errorCode = data.getInt("ErrorCode", 0);
		return StopRecord(request, errorCode);
	}

	/**
	 * <p>録画停止</p>
	 */
	@SuppressWarnings("unchecked")
	public Message StopRecord(final Message request ,final int errorCode) {
		
		// 受信レベルチェックタスクが残っている場合は停止
		cancelReceptionLevelTask();

		// 受信データ取得
		Bundle data = request.getData();
		// Stops whatever recording TunerStateManager reports and answers with a NOTIFY_RECORD_STOP
		// message sent to the device controller; the method itself returns null. A non-zero
		// errorCode replaces the recorder's result in every notice. Example: errorCode 0 with a
		// recorder result of UNKNOWN reports UNKNOWN, while a non-zero code from the timer reports
		// that code even if the recorder failed.
		data.setClassLoader(mContext.getClassLoader());
		final AssignType assignType = data.getParcelable(AssignType.class.getSimpleName());
		final int eventId = data.getInt("TargetEventId", 0);
		
		// -1 means no reservation is active. The reservation service hears about the stop only
		// when a reservation is active and the requester's assign type is not RESERVATION_RECORD.
		int reservationId = -1;
		if(TunerStateManager.getReservationReqInfo() != null){
			reservationId =  TunerStateManager.getReservationReqInfo().getReservationId();
		}
		Logger.i("StopRecord reservationId(if exists):" + reservationId);
		
		// 録画停止
		EnumSet<TunerState> stateList = TunerStateManager.get();
		StorageType recordingExecuteType = TunerStateManager.getRecordStorageType();
		int ret = stopRecordExecute(recordingExecuteType);

		// 指定されたエラーコードをretより優先する
		int stopResult = 0;
		if (errorCode == 0) {
			stopResult = ret;
		} else {
			stopResult = errorCode;
		}
		
		if (reservationId != -1 && !AssignType.RESERVATION_RECORD.equals(assignType)) {
			Intent i = new Intent();
			i.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_STOP_RECORDING");
			i.putExtra("reservation_id", reservationId);
			i.putExtra("stop_recording_result", stopResult);
			ReservationServiceClient.sendServiceViaReceiver(mContext, i);
			
		}

		// メッセージ通知
		Message response = Message.obtain(null, AirTunerServiceMessageList.Record.NOTIFY_RECORD_STOP);
		response.arg1 = stopResult;
		response.getData().putSerializable(EnumSet.class.getSimpleName(), stateList);
		
		
		// The event list is used under its own lock, because notifyInfoCallback adds to it from
		// the program-update callback.
		synchronized (mRecordingEventIds) {
			// Runs only when the requester names a target event. If the event now on air was
			// collected but began less than 60000 ms ago, it is dropped, so a stop just after a
			// program change does not count the new program. ExistsTargetEvent then tells whether
			// the target event was on air during the recording.
			if (eventId != 0) {
				// 次の番組が開始直後の場合は、その番組を録画済みイベントから除外する
				EventInfo watchingEvent = mControlInterface.getWatchingEventInfo();
				if (watchingEvent != null && mRecordingEventIds.contains(watchingEvent.getId())) {
					Calendar currentTime = GregorianCalendar.getInstance();
					if (currentTime.getTimeInMillis() - watchingEvent.getScheduledStartTime() < 60000) {
						Calendar startTime = Calendar.getInstance();
						startTime.setTimeInMillis(watchingEvent.getScheduledStartTime());
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
						Logger.i("Record stop when next program started. currenTime: %s, startTime: %s",
								dateFormat.format(currentTime.getTime()), dateFormat.format(startTime.getTime()));
						mRecordingEventIds.remove(Integer.valueOf(watchingEvent.getId()));
					}
				}
			
				Logger.i("record stop. targetEventId 0x%04x, recorded event ids: 0x%04x", eventId, mRecordingEventIds);
				response.getData().putBoolean("ExistsTargetEvent", mRecordingEventIds.contains(eventId));
			}
			// The list is cleared on every stop, with or without a target event, so the next
			// recording starts with an empty list.
			mRecordingEventIds.clear();
		}
		
		// 通知送信
		mDeviceController.SendMessage(response);

		return null;
	}

	/**
	 * <P>録画停止実行</P>
	 */
	public int stopRecordExecute(StorageType storageType) {
		// Ends the recording on the given storage and clears the recording state. A reservation
		// still pending for reception has no running recorder: its RECORD and reservation states
		// are removed and POOR_RECEPTION is returned without touching the timer. With no
		// last-selected channel it returns -1 and leaves state as it is; other storage types stop
		// nothing and return UNKNOWN.
		Logger.d("start");

		EnumSet<TunerState> stateList = TunerStateManager.get();

		if (stateList.contains(TunerState.RESERVATION_RECORD_PENDING)) {
			TunerStateManager.remove(TunerState.RECORD);
			TunerStateManager.removeReservationState();
			
			LoggerRTM.e("end state pending");
			return RecordStopResult.POOR_RECEPTION.toValue();
		}

		this.recordTimerStop();

		ChannelInfo channelInfo = mControlInterface.getLastSelectedChannelInfo();
		if (channelInfo == null) {
			LoggerRTM.w("end not channel (channelInfo == null)");
			return -1;
		}

		int result = RecordStopResult.UNKNOWN.toValue();
		int recordStopRet = -1;

		long timeInSeconds = System.currentTimeMillis() / 1000L;

		// 録画の更新
		if (storageType == StorageType.EmbeddedStorage
				|| storageType == StorageType.SdCard) {
			// mIsRecordOneseg from the start call picks the one-segment or full-segment end
			// record. Both carry the stop time in Unix seconds.
			if (mIsRecordOneseg) {
				SdRecordEndInfo valueInfo = new SdRecordEndInfo(timeInSeconds);				
				recordStopRet = mControlInterface.recordStop(storageType, valueInfo);	

			} else {
				FsRecordEndInfo valueInfo = new FsRecordEndInfo(timeInSeconds);				
				recordStopRet = mControlInterface.recordStop(storageType, valueInfo);
			}
			
			if(!AirTunerService.isForegroundProcess())
				AirTunerService.executeStopForeground();
			// The antenna changed for this recording is restored before the recording state is
			// cleared.
			mForceChangeAntenna.finishForceAntennaType();
			
			TunerStateManager.remove(TunerState.RECORD);
			TunerStateManager.removeReservationState();
			
			// Only a recorder result of 0 maps to SUCCESS; every other value reports UNKNOWN.
			result = (recordStopRet == 0) ? RecordStopResult.SUCCESS.toValue() : RecordStopResult.UNKNOWN.toValue();
			Logger.d("storageType = " + storageType + " ret = " + recordStopRet + " result = " + result);
		}

		Logger.d("end");

		return result;
	}

	/**
	 * Stops the recorder without any bookkeeping: TunerStateManager states, the antenna override
	 * and the event ids stay as they are, and no notice is sent. It returns early when nothing is
	 * recording, when the recording is pending for reception, or when no channel was selected.
	 */
	public void stopRecordExecuteFast() {
		Logger.d("start");

		if (!TunerStateManager.isRecording()) {
			// 録画状態でないため録画停止処理は行わない
			Logger.d("end not recording");
			return;
		}

		StorageType recordingExecuteType = TunerStateManager.getRecordStorageType();

		EnumSet<TunerState> stateList = TunerStateManager.get();

		if (stateList.contains(TunerState.RESERVATION_RECORD_PENDING)) {
			Logger.d("end state pending");
			return;
		}

		this.recordTimerStop();

		ChannelInfo channelInfo = mControlInterface.getLastSelectedChannelInfo();
		if (channelInfo == null) {
			Logger.d("end not channel");
			return;
		}

		int recordStopRet = -1;

		long timeInSeconds = System.currentTimeMillis() / 1000L;

		// 録画の更新
		if (recordingExecuteType == StorageType.EmbeddedStorage
				|| recordingExecuteType == StorageType.SdCard) {
			if (mIsRecordOneseg) {
				SdRecordEndInfo valueInfo = new SdRecordEndInfo(timeInSeconds);				
				recordStopRet = mControlInterface.recordStop(recordingExecuteType, valueInfo);
			} else {
				FsRecordEndInfo valueInfo = new FsRecordEndInfo(timeInSeconds);				
				recordStopRet = mControlInterface.recordStop(recordingExecuteType, valueInfo);
			}
			
			if(!AirTunerService.isForegroundProcess())
				AirTunerService.executeStopForeground();

			Logger.d("storageType = " + recordingExecuteType + " ret = " + recordStopRet);
		}

		Logger.d("end");
	}

	/**
	 * <p>録画コンテンツ削除</p>
	 */
	@SuppressWarnings("unchecked")
	public Message RemoveRecordContent(Message msg) {
		// Delete action.
		int remove_id = msg.arg1;
		// arg1 is the content id. The delete passes an SdContentEditable built from an empty
		// string, and the reply is whatever editContent returns.
		msg.getData().setClassLoader(mContext.getClassLoader());

		EditContentActionType action = EditContentActionType.DELETE;
		SdContentEditable sdContentEditable = new SdContentEditable("");
		return mRecordDataOperation.editContent(msg.replyTo, action, remove_id, sdContentEditable);
	}

	/**
	 * <p>録画コンテンツコピー</p>
	 */
	public Message CopyRecordContent(Message msg) {
		// Copy action.
		int copy_id = msg.arg1;

		// Do the operation.
		return mRecordDataOperation.copyContent(msg.replyTo, copy_id);
	}

	/**
	 * <p>録画コンテンツ移動</p>
	 */
	public Message MoveRecordContent(Message msg) {
		// Move action.
		int move_id = msg.arg1;

		// Do the operation.
		return mRecordDataOperation.moveContent(msg.replyTo, move_id);
	}

	/**
	 * <p>録画リスト全削除</p>
	 */
	public void removeAllContent() {
		// Deletes every row of this device's SdContent table. GetSdRecordContent calls it before
		// rebuilding the list.
		String udn = mDeviceController.GetDeviceInfo().GetUDN();
		Uri uri = AirTunerDBTable.SdContent.GetContentUri(udn);
		ContentProviderClientUtility cpcUtil = new ContentProviderClientUtility(mContext);
		cpcUtil.delete(uri, null, null);
		Logger.i("removeAllContent DBの録画リストを消去");
	}

	/**
	 * <p>録画コンテンツ更新</p>
	 */
	@SuppressWarnings("unchecked")
	public Message UpdateRecordContent(Message msg) {
		// arg1 is the content id, and arg2 is 1 when the content is protected. Protected content
		// is edited in three calls: clear protection, apply the update, then set protection again.
		// The reply of the middle update is the one returned.
		int target_id = msg.arg1;
		int sourceProtect = msg.arg2;

		Bundle recvData = msg.getData();
		recvData.setClassLoader(mContext.getClassLoader());
		Message.obtain(null, AirTunerServiceMessageList.Record.UPDATE_RECORD_CONTENT);

		EditContentActionType action = null;
		// The same sdContent object serves all three edits. Its protect flag is set to 0 before
		// the first edit and to 1 before the last, so after the call it holds 1 for protected
		// content.
		SdContentEditable sdContent = recvData.getParcelable(SdContentEditable.class.getSimpleName());

		Message retValue = null;

		if (sourceProtect == 1) {
			// プロテクトオンの場合は、一旦リソースをプロテクトオフにする
			action = EditContentActionType.PROTECT_UPDATE;
			sdContent.SetProtect(0);
			retValue = mRecordDataOperation.editContent(
					msg.replyTo, action, target_id, sdContent);
		}

		// 次に、タイトル情報の更新をする。
		action = EditContentActionType.UPDATE;
		retValue = mRecordDataOperation.editContent(
				msg.replyTo, action, target_id, sdContent);

		// 最後にプロテクトを元に戻す。
		if (sourceProtect == 1) {
			action = EditContentActionType.PROTECT_UPDATE;
			sdContent.SetProtect(1);
			mRecordDataOperation.editContent(
					msg.replyTo, action, target_id, sdContent);
		}

		return retValue;
	}

	/**
	 * <p>録画コンテンツリスト更新</p>
	 */
	@SuppressWarnings("unchecked")
	public Message UpdateRecordContentList(Message msg) {
		// Applies a protect update to each id in the ID array and stops at the first reply whose
		// arg1 is non-zero, returning that reply. A missing or empty array returns arg1 -1 without
		// calling editContent. arg2 is 0 on every return.
		Logger.d("UpdateRecordContentList request[%1$s]", msg);
		Bundle recvData = msg.getData();
		recvData.setClassLoader(mContext.getClassLoader());

		// コンテンツIDリストの取得
		Message retValue = Message.obtain(null, AirTunerServiceMessageList.Record.UPDATE_RECORD_CONTENT_LIST);
		int[] targetIds = recvData.getIntArray("ID");
		SdContentEditable sdContent = recvData.getParcelable(SdContentEditable.class.getSimpleName());
		EditContentActionType action = EditContentActionType.PROTECT_UPDATE;
		if (targetIds == null || targetIds.length == 0) {
			Logger.d("UpdateRecordContentList list nothing");
			
			retValue.arg1 = -1;
			retValue.arg2 = 0;
			return retValue;
		}

		for(int targetId : targetIds)
		{
			retValue = mRecordDataOperation.editContent(
					msg.replyTo, action, targetId, sdContent);
			if (retValue.arg1 != 0)
			{
				break;
			}
		}

		// Required to differentiate cancel and complete by argument2.
		retValue.arg2 = 0;

		return retValue;
	}

	/**
	 * <p>録画コンテンツ取得</p>
	 */
	@SuppressWarnings("unchecked")
	public Message GetSdRecordContent(Message msg) {
		
		// arg1 is the retry count for SD card queries, and arg2 chooses the storages. During
		// reservation preparation the request fails with arg1 -1 and the stored list is left
		// untouched. Otherwise the list is wiped and rebuilt: internal storage is queried once,
		// the SD card only when mounted, and full-segment entries are skipped when isOnesegOnly is
		// set. The reply's arg1 is 0 even when a query returned nothing.
		int retry = msg.arg1;
		Bundle recvData = msg.getData();
		recvData.setClassLoader(mContext.getClassLoader());
		final boolean isOnesegOnly = recvData.getBoolean("isOnesegOnly", false);
		// ALL sets both flags, while ONLY_INTERNAL and ONLY_EXTERNAL each set one. Any other arg2
		// sets neither, so the list is only wiped.
		boolean getInternal = (msg.arg2 == RecordedStorageType.ALL.getValue() || msg.arg2 == RecordedStorageType.ONLY_INTERNAL.getValue());
		boolean getExternal = (msg.arg2 == RecordedStorageType.ALL.getValue() || msg.arg2 == RecordedStorageType.ONLY_EXTERNAL.getValue());

		EnumSet<TunerState> stateList = TunerStateManager.get();
		if(stateList.contains(TunerState.RESERVATION_PRE_RECOR_WAITING) || stateList.contains(TunerState.RESERVATION_PRE_RECOR_COMP)) {
			// 予約準備中にSD録画コンテンツ情報の取得を試みた場合は取得失敗とする
			Message retValue = Message.obtain(null, AirTunerServiceMessageList.Record.GET_SD_RECORD_CONTENT);
			retValue.arg1 = -1;
			LoggerRTM.w("GetSdRecordContent failed in reservation preparing state.");
			return retValue;
		}
		
		// The wipe runs before any query, so a query that returns null leaves that storage's
		// entries out of the list.
		removeAllContent();
		
		if (getInternal) {
			// Internal storage gets retry 0, which means exactly one query.
			final SdProgramInfo[] internalProgramInfos = getProgramInfoArray(RecordType.SD, StorageType.EmbeddedStorage, 0);
			// Make sure not null.
			if (internalProgramInfos == null) {
				Logger.d("GetSdRecordContent getSdProgramInfoArray EmbeddedStorage ret=null");
			} else {
				insertSdProgramInfo(mDeviceController.GetDeviceInfo().GetUDN(), internalProgramInfos);
			}
			
			if (isOnesegOnly) {
				Logger.d("RecordInterface", "GetFsRecordContent From internal SD Omitted by request");
			} else {
				final FsProgramInfo[] internalFullsegProgramInfos = getFsProgramInfoArray(RecordType.FULL, StorageType.EmbeddedStorage, 0);
				if (internalFullsegProgramInfos == null) {
					Logger.d("RecordInterface", "GetFsRecordContent getFsProgramInfoArray EmbeddedStorage ret=null");
				} else {
					insertFsProgramInfo(mDeviceController.GetDeviceInfo().GetUDN(), internalFullsegProgramInfos);
				}
			}
		}
		
		// The SD card is read only when mounted, using the caller's retry count.
		if (getExternal && SdMountChecker.getInstance().isSdMounted()) {
			final SdProgramInfo[] externalProgramInfos = getProgramInfoArray(RecordType.SD, StorageType.SdCard, retry);
			
			// Make sure not null.
			if (externalProgramInfos == null) {
				Logger.d("GetSdRecordContent getSdProgramInfoArray SdCard ret=null");
			} else {
				insertSdProgramInfo(mDeviceController.GetDeviceInfo().GetUDN(), externalProgramInfos);
			}
			
			if (isOnesegOnly) {
				Logger.d("RecordInterface", "GetFsRecordContent From external SD Omitted by request");
			} else {
				final FsProgramInfo[] externalFullsegProgramInfos = getFsProgramInfoArray(RecordType.FULL, StorageType.SdCard, retry);
				if (externalFullsegProgramInfos == null) {
					Logger.d("RecordInterface", "GetFsRecordContent getFsProgramInfoArray SdCard ret=null");
				} else {
					insertFsProgramInfo(mDeviceController.GetDeviceInfo().GetUDN(), externalFullsegProgramInfos);
				}
			}
		}
		
		Message reponseMsg = Message.obtain(null, AirTunerServiceMessageList.Record.GET_SD_RECORD_CONTENT);
		reponseMsg.arg1 = 0;

		return reponseMsg;
	}

	/**
	 * <p>SD録画番組情報取得</p>
	 */
	private SdProgramInfo[] getProgramInfoArray(RecordType type, StorageType storageType, int retry) {
		// Queries until the recorder returns a non-null array or the retry extra attempts are used
		// up, sleeping 100 ms between attempts. Example: retry 2 makes up to three queries and two
		// sleeps, and retry 0 makes one. An interrupt during a sleep is printed and the loop goes
		// on.
		SdProgramInfo[] sdProgramInfoArray = null;
		int retryCount = 0;
		do {
			switch (type) {
			case SD:
				sdProgramInfoArray = mControlInterface.getSdProgramInfoArray(storageType);
				break;
			case FULL:
				return sdProgramInfoArray;
			}
			retryCount += 1;
			if ((sdProgramInfoArray != null) || (retryCount > retry)) {
				break;
			}
			// WAIT INTERVAL
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (sdProgramInfoArray == null);

		return sdProgramInfoArray;
	}

	/**
	 * <p>FS録画番組情報取得</p>
	 */
	private FsProgramInfo[] getFsProgramInfoArray(RecordType type, StorageType storageType, int retry) {
		// Same retry loop as getProgramInfoArray, but for the full-segment query.
		FsProgramInfo[] fsProgramInfoArray = null;
		int retryCount = 0;
		do {
			switch (type) {
			case SD:
				return fsProgramInfoArray;
			case FULL:
				fsProgramInfoArray = mControlInterface.getFsProgramInfoArray(storageType);
				break;
			}
			retryCount += 1;
			if ((fsProgramInfoArray != null) || (retryCount > retry)) {
				break;
			}
			// WAIT INTERVAL
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (fsProgramInfoArray == null);

		return fsProgramInfoArray;
	}

	/**
	 * <p>録画データ操作処理キャンセル</p>
	 */
	public Message CancelOperation(Message msg) {
		return mRecordDataOperation.cancelOperation(msg.replyTo);
	}
	
	/**
	 * <p>録画開始時刻取得</p>
	 */
	@SuppressWarnings("unchecked")
	public Message GetStartTime(Message msg) {
		// Reports the start time of the last successful start, or -1, together with the current
		// state set.
		Message response = Message.obtain(null, AirTunerServiceMessageList.Record.GET_START_TIME);
		response.getData().putLong("time", mStartRecordTime);
		EnumSet<TunerState> stateList = TunerStateManager.get();
		response.getData().putSerializable(EnumSet.class.getSimpleName(), stateList);
		return response;
	}
	
	/**
	 * Starts the recording for the reservation that PrestartReservationRecord registered, reading
	 * it back from TunerStateManager; without it the reply is ERROR at once. Reception is checked
	 * first, and below the configured minimum the reservation turns pending and a poll is
	 * scheduled instead. A recording is attempted only when the message has no ChannelID, and only
	 * that case also sends a NOTIFY_START_RESERVATION_RECORD notice with the state set.
	 */
	@SuppressWarnings("unchecked")
	public Message StartReservationRecord(final Message msg) {
		// 受信レベルチェックタスクが残っている場合は停止
		cancelReceptionLevelTask();
		
		Bundle recvData = msg.getData();
		recvData.setClassLoader(mContext.getClassLoader());

		StorageType storageType = TunerStateManager.getRecordStorageType();
		String channelId = recvData.getString("ChannelID");
		AntennaType forceAntennaType = recvData.getParcelable(AntennaType.class.getSimpleName());
		PreReservationReqInfo reservationReqInfo = TunerStateManager.getReservationReqInfo();
		mStartRecordTime = -1;
		if(reservationReqInfo==null)
		{
			Message response = Message.obtain(null, AirTunerServiceMessageList.Record.START_RESERVATION_RECORD);
			response.arg1 = RecordStartResult.ERROR.toNumber();
			LoggerRTM.e("reservation request info is null.");
			return response;
		}
		String contentName = recvData.getString("Name");

		/*
		 * 録画結果
		 */
		int startRecordResult = RecordStartResult.ERROR.toNumber();
		
		// segmentType 0 selects the one-segment minimum level; any other value selects the
		// full-segment one.
		final boolean recOneseg = reservationReqInfo.getSegmentType() == 0 ? true : false;
		final int thresholdLevel = recOneseg 
				? AppSettingLoader.getInstance().getReceptionMinimumLevelForOneSeg()
				: AppSettingLoader.getInstance().getReceptionMinimumLevelForFullSeg();
		
		// Four thresholds split the antenna intensity into levels 0 to 4, which are used only for
		// logging.
		final int cnr0Threshold = AppSettingLoader.getInstance().getReceptionThreshold1();
		final int cnr1Threshold = AppSettingLoader.getInstance().getReceptionThreshold2();
		final int cnr2Threshold = AppSettingLoader.getInstance().getReceptionThreshold3();
		final int cnr3Threshold = AppSettingLoader.getInstance().getReceptionThreshold4();
		
		// Returns true when the current antenna intensity reaches the minimum level. Example with
		// thresholds 10, 20, 30 and 40: intensity 25 logs level 2 and passes if the minimum is 25
		// or lower. The logged level does not affect the result.
		final IFunc<Boolean> validateReceptionAction = new IFunc<Boolean>() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public final Boolean invoke() {
				final int currentLevel = 
						mControlInterface.getAntennaIntensity();
				
				int cnrLevel;
				if (cnr0Threshold <= currentLevel
						&& currentLevel < cnr1Threshold) {
					cnrLevel = 1;
				} else if (cnr1Threshold <= currentLevel
						&& currentLevel < cnr2Threshold) {
					cnrLevel = 2;
				} else if (cnr2Threshold <= currentLevel
						&& currentLevel < cnr3Threshold) {
					cnrLevel = 3;
				} else if (cnr3Threshold <= currentLevel) {
					cnrLevel = 4;
				} else {
					cnrLevel = 0;
				}
				
				
				Logger.i("Reception (Level = [%1$d], Value = [%2$d])",
						cnrLevel,
						currentLevel);
				return thresholdLevel <= currentLevel;
			} 
		};
		
		// Weak reception: the poll first runs after one refresh period and then repeats at that
		// period on the service thread pool. RESERVATION_RECORD_PENDING replaces the reservation
		// and preparation states. The result becomes PENDING, which also skips the start below.
		if(!validateReceptionAction.invoke()) {
			Logger.i("Reception Level is none.");
			final AppSettingLoader settingLoader = AppSettingLoader.getInstance();
			final int refreshInMillis = settingLoader.getReceptionRefreshPeriodInMillisForService();
			final ScheduledThreadPoolExecutor threadPool = AirTunerService.getThreadPool();
			final Runnable validateReceptionTask = new Runnable() {
				@SuppressWarnings("synthetic-access")
				@Override
				public final void run() {
					Logger.i("Monitoring Reception Level for Starting Reservation Recording.");
					// Each poll needs both usable reception and a completed service selection.
					// Only then does it cancel itself and ask the reservation service to start the
					// pending recording, passing Integer.MIN_VALUE as the id if the request info
					// is gone.
					final boolean isReceived = validateReceptionAction.invoke();
					if (!isReceived) {
						Logger.w("Monitoring Reception Level Result = [Not Receivable]");
						return;
					}
					
					if (!TunerStateManager.isServiceSelectedForReservation()) {
						Logger.w("Select Service is Incomplete.");
						return;
					}
					// 取得後に本Taskを自らキャンセルする。
					Logger.i("Monitoring Reception Level Result = [Receivable]");
					cancelReceptionLevelTask();
					
					final PreReservationReqInfo reservationReqInfo = TunerStateManager.getReservationReqInfo();
					final int targetReservationId = reservationReqInfo == null
							? Integer.MIN_VALUE
							: reservationReqInfo.getReservationId();
					
					final Intent intent = new Intent();
					intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_START_PENDING_RECORDING");
					intent.putExtra("reservation_id", targetReservationId);
					ReservationServiceClient.sendServiceViaReceiver(mContext, intent);
				}
			};
			// scheduleAtFixedRate repeats until cancelled. cancelReceptionLevelTask stops it; the
			// task itself, PrestartReservationRecord, StopRecord and StartReservationRecord call
			// that method.
			final ScheduledFuture<?> receptionTask = threadPool.scheduleAtFixedRate(validateReceptionTask, refreshInMillis, refreshInMillis, TimeUnit.MILLISECONDS);
			mReceptionLevelTask.set(receptionTask);
			
			startRecordResult = RecordStartResult.PENDING.toNumber();
			
			TunerStateManager.add(TunerState.RESERVATION_RECORD_PENDING);
			TunerStateManager.remove(TunerState.RESERVATION_RECORD);
			TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_WAITING);
			TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_COMP);
		}

		// When ChannelID is present, no recording is started and the reply carries the initial
		// ERROR result or PENDING.
		if (channelId == null)
		{
			if(startRecordResult != RecordStartResult.PENDING.toNumber())
			{
				boolean isOneseg = false;
				// The channel comes from the reservation's channel id. isOneseg and contentType
				// follow the same rules as in StartRecord.
				ChannelInfo channelInfo = mDeviceController.GetLocalTunerInterface().getFullChannelInfo(reservationReqInfo.getChannelId());
				if (null != channelInfo) {
					Logger.v("valid channelInfo. serviceId=" + channelInfo.getServiceId() +
							", serviceIdSub=" + channelInfo.getServiceIdSub());
					int contentType = 0;
					isOneseg = recvData.containsKey("isOneseg") ? recvData.getBoolean("isOneseg") : channelInfo.getIsOneseg();
					
					storageType = mForceChangeAntenna.setForceAntennaType(isOneseg, forceAntennaType, storageType);
					if(!isOneseg) {
						boolean recFullseg = recvData.getBoolean("isRecordFullsegData", true);			
						if(!recFullseg) {
							contentType = 1;
						} else {
							contentType = 0;
						}
					}
					startRecordResult = startRecordExecute(storageType,channelInfo, contentName, isOneseg, contentType);
				}
				else if(null != reservationReqInfo
						&& isPhysicalChannelNumberValid(reservationReqInfo.getChannelNumber())){

					// The channel is not in the local list but has a valid physical number. A
					// ChannelInfo is built with only a station name, such as "27ch" for channel
					// 27, and the reservation's service id. Here isOneseg follows segmentType, not
					// the isOneseg extra.
					Logger.v("valid channel number channelNumber=" + reservationReqInfo.getChannelNumber() +
							" serviceId=" + reservationReqInfo.getServiceId());

					isOneseg = reservationReqInfo.getSegmentType() == 0 ? true : false;
					ChannelInfo notTunedChannelInfo = new ChannelInfo();
					notTunedChannelInfo.setStationName(String.format("%dch", reservationReqInfo.getChannelNumber()));
					notTunedChannelInfo.setServiceId(reservationReqInfo.getServiceId());

					storageType = mForceChangeAntenna.setForceAntennaType(isOneseg, forceAntennaType, storageType);
					int contentType = 0;
					if(!isOneseg) {
						boolean recFullseg = recvData.getBoolean("isRecordFullsegData", true);			
						if(!recFullseg) {
							contentType = 1;
						} else {
							contentType = 0;
						}
					}
					startRecordResult = startRecordExecute(storageType,notTunedChannelInfo, contentName, isOneseg, contentType);
				}
				// On EXECUTING, the event now on air for the recorded segment seeds the event
				// list, the reservation's end-time flag is refreshed, RESERVATION_RECORD replaces
				// the pending and preparation states, and the start time is set. No auto-stop
				// timer is started on this path.
				if(startRecordResult == RecordStartResult.EXECUTING.toNumber())
				{
					RecordingInfo recordingInfo = new RecordingInfo(storageType, isOneseg);
					
					// mIsRecordOneseg was just set by startRecordExecute for this recording.
					EventInfo eventInfo = mControlInterface.getWatchingEventInfoBySegment(mIsRecordOneseg);
					synchronized (mRecordingEventIds) {
						mRecordingEventIds.clear();
						if (eventInfo != null) {
							mRecordingEventIds.add(eventInfo.getId());
						}
					}
					
					// Update end time definition in real event.
					updateReservationEndTimeExistence(eventInfo);
					
					TunerStateManager.add(TunerState.RESERVATION_RECORD, recordingInfo);
					TunerStateManager.remove(TunerState.RESERVATION_RECORD_PENDING);
					TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_WAITING);
					TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_COMP);
					setRecordStartTime(isOneseg);
					mForceChangeAntenna.sendForceChangeNotify();
				}else{
					mForceChangeAntenna.repairForceAntennaType(forceAntennaType);
				}
			}
			Logger.d("NOTIFY_RESERVATION_RECORD");
			Message startMsg = Message.obtain(null, AirTunerServiceMessageList.Record.NOTIFY_START_RESERVATION_RECORD);
			startMsg.arg1 = startRecordResult;
			startMsg.getData().putLong("time", mStartRecordTime);
			EnumSet<TunerState> stateList = TunerStateManager.get();
			startMsg.getData().putSerializable(EnumSet.class.getSimpleName(), stateList);

			mDeviceController.SendMessage(startMsg);
		}

		// 結果通知
		Message response = Message.obtain(null, AirTunerServiceMessageList.Record.START_RESERVATION_RECORD);
		response.arg1 = startRecordResult;
		response.getData().putLong("time", mStartRecordTime);

		return response;
	}

	/**
	 * Marks a content operation as running, so PrestartReservationRecord refuses reservations in
	 * the meantime. arg1 picks which of four states is added, and any other value changes nothing.
	 * EndRecordOperation must be called with the same arg1 to clear the state.
	 */
	public void StartRecordOperation(Message request)
	{
		int messageID = request.arg1;
		if(messageID == 9006){
			TunerStateManager.add(TunerState.REMOVE_RECORD_CONTENT);
		} else if(messageID == 9011){
			TunerStateManager.add(TunerState.COPY_RECORD_CONTENT);
		} else if(messageID == 9012){
			TunerStateManager.add(TunerState.MOVE_RECORD_CONTENT);
		} else if(messageID == 9022){
			TunerStateManager.add(TunerState.UPDATE_RECORD_CONTENT_LIST);
		}
	}

	public void EndRecordOperation(Message request)
	{
		int messageID = request.arg1;
		if(messageID == 9006){
			TunerStateManager.remove(TunerState.REMOVE_RECORD_CONTENT);
		} else if(messageID == 9011){
			TunerStateManager.remove(TunerState.COPY_RECORD_CONTENT);
		} else if(messageID == 9012){
			TunerStateManager.remove(TunerState.MOVE_RECORD_CONTENT);
		} else if(messageID == 9022){
			TunerStateManager.remove(TunerState.UPDATE_RECORD_CONTENT_LIST);
		}
	}

	/**
	 * Forwards a content-list change from the control interface as NOTIFY_UPDATE_RECORD_CONTENT.
	 */
	@Override
	public void notifyInfoCallback() {
		Logger.d("NOTIFY_UPDATE_RECORD_CONTENT");
		Message msg = Message.obtain(null, AirTunerServiceMessageList.Record.NOTIFY_UPDATE_RECORD_CONTENT);
		mDeviceController.SendMessage(msg);
	}

	/**
	 * Acts only while a reservation recording runs. The event now on air for the recorded segment
	 * is added to the event list once, using mIsRecordOneseg rather than the oneseg argument. The
	 * reservation's end-time flag is then refreshed, so a program change during recording shows up
	 * in both.
	 */
	@Override
	public void notifyInfoCallback(final int channel, final boolean oneseg) {
		Logger.d("NOTIFY_PROGRAM_UPDATE");
		final boolean isRecording = TunerStateManager.get().contains(TunerState.RESERVATION_RECORD);
		if (!isRecording) {
			return;
		}
		
		EventInfo eventInfo = mControlInterface.getWatchingEventInfoBySegment(mIsRecordOneseg);
		synchronized (mRecordingEventIds) {
			if (eventInfo != null && !mRecordingEventIds.contains(eventInfo.getId())) {
				Logger.i("Update EventInfo while recording. eventId: 0x%04x", eventInfo.getId());
				mRecordingEventIds.add(eventInfo.getId());
			}
		}
		
		// Update end time definition while recording.
		updateReservationEndTimeExistence(eventInfo);
	}
	
	/**
	 * SDデータベースへの番組情報登録
	 */
	private boolean insertSdProgramInfo(String udn, SdProgramInfo[] sdProgramInfos) {
		// Converts each entry to ContentValues and bulk-inserts the rows into this device's
		// SdContent table. Null input inserts nothing and returns false; an empty array still
		// makes a bulkInsert call with no rows.
		boolean result = true;

		if (sdProgramInfos == null) {
			Logger.i("SdProgramInfo == null");
			result = false;
		}
		else
		{
			ContentValues[] values = new ContentValues[sdProgramInfos.length];
			for(int i =0 , length = values.length; i < length; i++)
			{
				values[i] = SdProgramInfo.getSdProgramInfoContentValue(sdProgramInfos[i]);
			}

			Uri uri = AirTunerDBTable.SdContent.GetContentUri(udn);
			ContentProviderClientUtility cpcUtil = new ContentProviderClientUtility(mContext);
			cpcUtil.bulkInsert(uri, values);
		}

		return result;
	}

	/**
	 * FSデータベースへの番組情報登録
	 */
	private boolean insertFsProgramInfo(String udn, FsProgramInfo[] fsProgramInfos) {
		// Full-segment entries go into the same SdContent table as the SdProgramInfo entries, so
		// one list holds both kinds.
		boolean result = true;

		if (fsProgramInfos == null) {
			Logger.i("FsProgramInfo == null");
			result = false;

		} else {
			ContentValues[] values = new ContentValues[fsProgramInfos.length];
			for (int i = 0, length = values.length; i < length; i++) {
				values[i] = FsProgramInfo.getFsProgramInfoContentValue(fsProgramInfos[i]);
			}

			Uri uri = AirTunerDBTable.SdContent.GetContentUri(udn);
			ContentProviderClientUtility cpcUtil = new ContentProviderClientUtility(mContext);
			cpcUtil.bulkInsert(uri, values);
		}

		return result;
	}
	
	/**
	 * 受信レベルチェックタスクの終了
	 */
	private final void cancelReceptionLevelTask() {
		// Does nothing when no task is set. cancel(false) lets a poll already in progress finish,
		// and that poll calls this method itself before broadcasting.
		final ScheduledFuture<?> currentTask = mReceptionLevelTask.get();
		if (currentTask != null) {
			currentTask.cancel(false);
			mReceptionLevelTask.set(null);
			Logger.i("Monitoring Reception Task is Canceled.");
		}
	}
	
	/**
	 * Check target event removed in broadcasting,
	 * and update existence of recording schedule in end time.
	 */
	private void updateReservationEndTimeExistence(final EventInfo eventInfo) {
		// Keeps the reservation's end-time-removed flag in line with the broadcast event, and acts
		// only when the active reservation targets this very event. For a tracked reservation the
		// flag should be true when the event's scheduled end is 0 or equals its start, for example
		// start 1000 and end 1000; an untracked reservation wants false. The reservation is
		// rewritten only when the flag differs, with every other field copied unchanged.
		if (eventInfo == null) {
			return;
		}
		
		final ReserveInterface reservationService = mDeviceController.GetReserveInterface();
		final int reservationId = TunerStateManager.getReservationReqInfo() == null
				? -1 : TunerStateManager.getReservationReqInfo().getReservationId();
		if (reservationService == null
				|| reservationId == -1) {
			return;
		}
		
		boolean shouldRemoveScheduledEndTime = false;
		final ReservationInfo reservationInfo = reservationService.GetReservationInfo(reservationId);
		if (reservationInfo == null
				|| reservationInfo.GetEventTableId() != eventInfo.getId()) {
			return;
		}
		
		if (reservationInfo != null
				&& reservationInfo.GetTracking()) {
			shouldRemoveScheduledEndTime = eventInfo.getScheduledEndTime() == 0
					|| eventInfo.getScheduledEndTime() == eventInfo.getScheduledStartTime();
			Logger.i("target event schedule time removed ? %s scheduledStartTime:%d, scheduledEndTime:%d",
					shouldRemoveScheduledEndTime, eventInfo.getScheduledStartTime(), eventInfo.getScheduledEndTime());
		}
		
		if (reservationInfo.GetIsEndTimeRemoved() != shouldRemoveScheduledEndTime) {
			Logger.i("update event end time definition. %s -> %s",
					reservationInfo.GetIsEndTimeRemoved(), shouldRemoveScheduledEndTime);
			final boolean result = reservationService.UpdateReservation(new ReservationInfo(
					reservationInfo.GetReservationId(),
					reservationInfo.GetChannelTableId(),
					reservationInfo.GetChannelTableId2(),
					reservationInfo.GetEventTableId(),
					reservationInfo.GetTitle(),
					reservationInfo.GetReservationType(),
					reservationInfo.GetProtection(),
					reservationInfo.GetDesiredRecordQuality(),
					reservationInfo.GetScheduledStartDateTime(),
					reservationInfo.GetScheduledDuration(),
					reservationInfo.GetRepeatDayOfTheWeek(),
					reservationInfo.GetTotalDesiredRecordCount(),
					reservationInfo.GetTimeMigration(),
					reservationInfo.GetScheduleState(),
					reservationInfo.GetCurrentRecordCount(),
					reservationInfo.GetFailRecordCount(),
					reservationInfo.GetFailRecordState(),
					reservationInfo.GetLabel(),
					reservationInfo.GetUpnpRelationUri(),
					reservationInfo.GetReservationKind(),
					reservationInfo.GetSaveDirectoryPath(),
					reservationInfo.GetRemoteNumber(),
					reservationInfo.GetSegmentType(),
					reservationInfo.GetTracking(),
					reservationInfo.GetTrackingTime(),
					shouldRemoveScheduledEndTime), reservationId);
			if (!result) {
				Logger.i("updateReservation fail. result:%d", result);
			}
		}
	}

	/**
	 * Holds at most two overrides for one recording: the antenna active before the switch to the
	 * external antenna, and the storage used in place of the SD card. setForceAntennaType sets
	 * them at start and sendForceChangeNotify announces them after success. repairForceAntennaType
	 * handles a failed start, and finishForceAntennaType restores and clears them on stop.
	 */
	private class ForceChangeAntenna {
		/**
		 * The antenna type that full-segment SD card recordings are switched to.
		 */
		private final AntennaType EXTERNAL_ANTENNA_TYPE = AntennaType.ANTENNA_TYPE_MICRO_USB;
		private AntennaType mForceChangeBeforeAntennaType = null;
		private StorageType mForceChangeStorageType = null;
		
		private AntennaType getAntennaType() {
			return mForceChangeBeforeAntennaType;
		}
		
		private StorageType getStorageType() {
			return mForceChangeStorageType;
		}
		
		/**
		 * 録画開始失敗時のアンテナ設定復旧
		 */
		private void repairForceAntennaType(AntennaType forceAntennaType) {
			// Acts only with the force-change setting on. If an antenna switch was recorded, the
			// antenna the caller passed is set again, and the saved antenna is forgotten; a
			// storage substitution is kept.
			if(AppSettingLoader.getInstance().getForceChangeAntennaSetting()) {
				if(getAntennaType() != null) {
					int antennaRet = mControlInterface.SetAntenna(forceAntennaType);
					Logger.d("set before antennaType=" + forceAntennaType + " antennaRet=" + antennaRet);
				}
				mForceChangeBeforeAntennaType = null;
			}			
		}
		
		/**
		 * 録画時のアンテナ自動変更
		 */
		private StorageType setForceAntennaType(boolean recOneseg, AntennaType forceAntennaType, StorageType storageType) {
			
			// With the setting off, the storage is returned unchanged. Otherwise earlier overrides
			// are cleared, and only a full-segment SdCard recording can change. With an external
			// antenna present and a different antenna requested, the antenna is switched and the
			// previous type saved; if that switch fails, or no external antenna is present,
			// storage falls back to EmbeddedStorage. Example: full-segment, SdCard, no external
			// antenna gives EmbeddedStorage.
			if(AppSettingLoader.getInstance().getForceChangeAntennaSetting()) {
				/*
				 * 強制アンテナ設定後の投入をクリア
				 */
				mForceChangeBeforeAntennaType = null;
				mForceChangeStorageType = null;
	
				/*
				 * ワンセグの場合は変更なし
				 */
				if(recOneseg){
					return storageType;
				}
				
				/*
				 * SD録画の場合は外部アンテナの接続をみる
				 */
				if(storageType != StorageType.SdCard) {
					return storageType;
				}
	
				/*
				 * 外部アンテナが接続されていればアンテナを変更
				 */
				if(isExternalAntennaExists()){
					/*
					 * アンテナ種類が変更される場合は外部アンテナに変更
					 */
					if(forceAntennaType != EXTERNAL_ANTENNA_TYPE){
						// The switch is tried only when the requested antenna differs from the
						// external one. Requesting the external antenna itself keeps the SD card
						// with no override.
						int antennaRet = mControlInterface.SetAntenna(EXTERNAL_ANTENNA_TYPE);
						Logger.d("set forceChange AntennaType="+ EXTERNAL_ANTENNA_TYPE + " antennaRet=" + antennaRet);
						if(antennaRet == 0){
							mForceChangeBeforeAntennaType = forceAntennaType;
							Logger.d("save AntennaType=" + mForceChangeBeforeAntennaType);
							return storageType;
						}else{
							mForceChangeStorageType = StorageType.EmbeddedStorage;
							return mForceChangeStorageType;
						}
					}else{
						return storageType;
					}
				}else{
					mForceChangeStorageType = StorageType.EmbeddedStorage;
					return mForceChangeStorageType;
				}
			} else {
				return storageType;
			}
		}
		
		/**
		 * 外部アンテナの接続状態
		 */
		private boolean isExternalAntennaExists() {
			/*
			 * 状態取得
			 */
			Message msg = Message.obtain(null, AirTunerServiceMessageList.Tuner.IS_EXISTING_EXTERNAL_ANTENNA);
			// 予約中は１秒待機する.
			if(TunerStateManager.isReservation()){
				Utility.sleep(1000);
			}
			msg = mDeviceController.GetTunerInterface().IsExistingExternalAntenna(msg);
			// The antenna counts as present only when the query succeeded (arg1 0) and arg2 is
			// non-zero.
			boolean result = (0 == msg.arg1) && (0 != msg.arg2);
			Logger.d("IsExistingExternalAntenna ret = " + result);
			return result;
		}
		
		private void sendForceChangeNotify() {
			// Both notices can go out, and each is sent only if setForceAntennaType made its
			// override.
			if(mForceChangeBeforeAntennaType != null) {
				notifyForceChangeAntennaType(EXTERNAL_ANTENNA_TYPE);
			}
			
			if(mForceChangeStorageType != null) {
				notifyForceChangeStorageType(mForceChangeStorageType);
			}
		}
		
		/**
		 * アンテナ変更を通知
		 */
		private void notifyForceChangeAntennaType(AntennaType forceChangeAntennaType) {
			// The notice carries the current state set, which is why callers send it after adding
			// the recording state.
			Message msg = Message.obtain(null, AirTunerServiceMessageList.Record.NOTIFY_START_RECORD_FORCE_CHANGE_ANTENNA_TYPE);
			msg.getData().putParcelable(AntennaType.class.getSimpleName(), forceChangeAntennaType);
			EnumSet<TunerState> stateList = TunerStateManager.get();
			msg.getData().putSerializable(EnumSet.class.getSimpleName(), stateList);

			mDeviceController.SendMessage(msg);
		}
		
		/**
		 * 保存ストレージの変更を通知
		 */
		private void notifyForceChangeStorageType(StorageType forceChangeStorageType) {
			Message msg = Message.obtain(null, AirTunerServiceMessageList.Record.NOTIFY_START_RECORD_FORCE_CHANGE_STORAGE_TYPE);
			msg.getData().putParcelable(StorageType.class.getSimpleName(), forceChangeStorageType);
			EnumSet<TunerState> stateList = TunerStateManager.get();
			msg.getData().putSerializable(EnumSet.class.getSimpleName(), stateList);

			mDeviceController.SendMessage(msg);
		}
			
		private void finishForceAntennaType() {
			// Restores the antenna saved at start, then clears both overrides so the next
			// recording starts without them.
			if(mForceChangeBeforeAntennaType != null) {
				int antennaRet = mControlInterface.SetAntenna(mForceChangeBeforeAntennaType);
				Logger.d("set before mForceChangeBeforeAntennaType=" + mForceChangeBeforeAntennaType + " antennaRet=" + antennaRet);	
			}
			
			mForceChangeBeforeAntennaType = null;
			mForceChangeStorageType = null;
		}
	}
}
