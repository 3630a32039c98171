/*
 * Turns reservation request messages into reads and writes on a per-device reservation table, and
 * reports each outcome back through the device controller. Each table operation resolves the
 * device's UDN to the table's content URI and works through a ContentProviderClientUtility. Most
 * public handlers send a notification message through mDeviceController and then return a response
 * message for the caller; relay handlers return null and only notify. StartReservationPreview
 * decides whether a recording preview may begin from the shared TunerStateManager flags and stores
 * the requested reservation id for GetCurrentReservationId. The constructor registers this object
 * for reservation-update callbacks, and Finalize must be called to remove that registration.
 */
package jp.quavirel.px02.tunerservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.EnumSet;

import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager.TunerState;
import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.DateTimeUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * Receives reservation-change callbacks from the ControlInterface and turns them into
 * NOTIFY_UPDATE_RESERVATION_INFO messages.
 */
public class ReserveInterface implements ControlInterface.NotifyReservationUpdateCallbackInterface {
	private IDeviceController mDeviceController = null;
	private Context mContext = null;
	private ControlInterface mControlInterface = null;

	/**
	 * Column names of the reservation table. getReservationContentValue writes them and
	 * getReservationInfo(Cursor) reads them back, so a rename must be made in both places.
	 */
	private static final String KEY_RESERVATION_ID = "_id";
	private static final String KEY_RESERVATION_CHANNEL_TABLE_ID = "channelTableID";
	private static final String KEY_RESERVATION_CHANNEL_TABLE_ID_2 = "channelTableID2";
	private static final String KEY_RESERVATION_EVENT_TABLE_ID = "eventTableID";
	private static final String KEY_RESERVATION_TITLE = "title";
	private static final String KEY_RESERVATION_RESERVATION_TYPE = "reservationType";
	private static final String KEY_RESERVATION_PROTECTION = "protection";
	private static final String KEY_RESERVATION_DESIRED_RECORD_QUALITY = "desiredRecordQuality";
	private static final String KEY_RESERVATION_SCHEDULED_START_DATE_TIME = "scheduledStartDateTime";
	private static final String KEY_RESERVATION_SCHEDULED_DURATION = "scheduledDuration";
	private static final String KEY_RESERVATION_REPEAT_DAY_OF_THE_WEEK = "repeatDayOfTheWeek";
	private static final String KEY_RESERVATION_TOTAL_DESIRED_RECORD_COUNT = "totalDesiredRecordCount";
	private static final String KEY_RESERVATION_TIME_MIGRATION = "timeMigration";
	private static final String KEY_RESERVATION_SCHEDULE_STATE = "scheduleState";
	private static final String KEY_RESERVATION_CURRENT_RECORD_COUNT = "currentRecordCount";
	private static final String KEY_RESERVATION_FAIL_RECORD_COUNT = "failRecordCount";
	private static final String KEY_RESERVATION_FAIL_RECORD_STATE = "failRecordState";
	private static final String KEY_RESERVATION_LABEL = "label";
	private static final String KEY_RESERVATION_UPNP_RELATION_URI = "upnpRelationUri";
	private static final String KEY_RESERVATION_RESERVATION_KIND = "reservationKind";
	private static final String KEY_RESERVATION_SAVE_DIRECTORY_PATH = "saveDirectoryPath";
	private static final String KEY_RESERVATION_REMOTE_NUMBER = "remoteNumber";
	private static final String KEY_RESERVATION_SEGMENT_TYPE = "segmentType";
	private static final String KEY_RESERVATION_TRACKING = "tracking";
	private static final String KEY_RESERVATION_TRACKING_TIME = "trackingTime";
	private static final String KEY_RESERVATION_IS_END_TIME_REMOVED = "isEndTimeRemoved";

	/**
	 * Where clause for a single row by id; for example, id 5 formats to "_id='5'".
	 */
	private String DB_WHERE_ID_FORMAT = KEY_RESERVATION_ID + "=\'%d\'";

	/**
	 * Id taken from the last preview request in StartReservationPreview; it stays -1 until a
	 * request arrives.
	 */
	private int mReservationId = -1;
	
	public ReserveInterface(ControlInterface controlInterface,
			Context context,
			IDeviceController deviceControler) {
		mControlInterface = controlInterface;
		mContext = context;
		mDeviceController = deviceControler;

		// Registration happens at construction, so callbacks can arrive as soon as the constructor
		// returns; Finalize removes it.
		mControlInterface.setNotifyReservationUpdateCallback(this);
	}
	
	/** 録画予約削除 */
	public Message RemoveReservation(Message aMessage) {
		Bundle data = aMessage.getData();
		// The bundle carries Parcelable types from this app, so it needs the app's class loader to
		// unmarshal them.
		data.setClassLoader(mContext.getClassLoader());
		// A single id comes in arg1, and an optional id list comes in the bundle; the list takes
		// priority when present.
		int pReservationId = aMessage.arg1;
		int[] pReservationIdList = data.getIntArray("ReservationIdList");
		boolean result = false;
		
		// Both the response and the completion notice report arg1 0 whether or not the delete
		// succeeded; arg2 echoes the single id from arg1.
		Message allResponseMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.REMOVE_RESERVATION);
		allResponseMessage.arg1 = 0;
		allResponseMessage.arg2 = pReservationId;
		Message allCompMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_REMOVE_RESERVATION);
		allCompMessage.arg1 = 0;
		allCompMessage.arg2 = pReservationId;
		// With a list, the original bundle is attached to both messages so receivers can see which
		// ids were asked for. Deletion stops at the first id whose delete reports false, leaving
		// the later ids untouched.
		if(pReservationIdList != null) {
			allResponseMessage.setData(data);
			allCompMessage.setData((data));
			int i = 0;
			for(i = 0; i < pReservationIdList.length; i++) {
				result = deleteReservation(mDeviceController.GetDeviceInfo().GetUDN(), pReservationIdList[i]);
				if(result == false) {
					break;
				}
			}
		}
		else {
			result = deleteReservation(mDeviceController.GetDeviceInfo().GetUDN(), pReservationId);
		}
		
		if (result)
		{
			Logger.i("RemoveReservation delete comp");
			
			Logger.d("NOTIFY_UPDATE_RESERVATION_INFO");
			// The update notice carries the single id in arg1 and the value 2 in arg2, plus the id
			// list when one was given.
			Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_INFO);
			message.arg1 = pReservationId;
			message.arg2 = 2;
			if(pReservationIdList != null) {
				message.setData(data);
			}
			mDeviceController.SendMessage(message);
		}
		else
		{
			Logger.i("RemoveReservation delete fail");
		}
		
		// The completion notice is sent whether or not the delete succeeded.
		mDeviceController.SendMessage(allCompMessage);
		
		return allResponseMessage;
	}
	
	/** 録画予約更新 */
	public Message UpdateReservation(Message aMessage) {
		Bundle data = aMessage.getData();
		data.setClassLoader(mContext.getClassLoader());
		int pReservationId = aMessage.arg1;
		// The ReservationInfo may be absent; updateReservation then returns false, and both
		// messages report -1.
		ReservationInfo reservationInfo = (ReservationInfo)data.getParcelable("ReservationInfo");
		boolean result = updateReservation(mDeviceController.GetDeviceInfo().GetUDN(), reservationInfo, pReservationId);
		
		if (result)
		{
			Logger.i("UpdateReservation 更新完了");
		}
		else
		{
			Logger.i("UpdateReservation 更新失敗");
		}
		
		// The notification is sent before the response is returned. Both messages use arg1 0 for
		// success and -1 for failure, with the request id in arg2.
		Message compMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION);
		if(result == true) {
			compMessage.arg1 = 0;
		}
		else {
			compMessage.arg1 = -1;
		}
		compMessage.arg2 = pReservationId;
		mDeviceController.SendMessage(compMessage);
		
		Message responseMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.UPDATE_RESERVATION);
		if(result == true) {
			responseMessage.arg1 = 0;
		}
		else {
			responseMessage.arg1 = -1;
		}
		responseMessage.arg2 = pReservationId;
		
		return responseMessage;
	}
	
	/** 録画予約登録 */
	public Message AddReservation(Message aMessage) {
		Bundle data = aMessage.getData();
		data.setClassLoader(mContext.getClassLoader());
		ReservationInfo reservationInfo = (ReservationInfo)data.getParcelable("ReservationInfo");
		// insertReservation returns -1 when the info is null or when no matching row can be found
		// after the insert.
		int reservationId = insertReservation(mDeviceController.GetDeviceInfo().GetUDN(), reservationInfo);
		boolean result = (reservationId != -1) ? true : false;
		
		if (result)
		{
			Logger.i("AddReservation 登録完了");
		}
		else
		{
			Logger.i("AddReservation 登録失敗");
		}
		
		Message compMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_ADD_RESERVATION);
		if(result == true) {
			compMessage.arg1 = 0;
		}
		else {
			compMessage.arg1 = -1;
		}
		// On failure arg2 carries -1, the same value as the failure code in arg1.
		compMessage.arg2 = reservationId;
		mDeviceController.SendMessage(compMessage);
		
		Message responseMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.ADD_RESERVATION);
		if(result == true) {
			responseMessage.arg1 = 0;
		}
		else {
			responseMessage.arg1 = -1;
		}
		responseMessage.arg2 = reservationId;
		
		return responseMessage;
	}
	
	/** 予約録画ID 取得 */ 
	public Message GetReservationRecordingId(Message aMessage) {
		int reservationId = -1;
		Message compMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_GET_RESERVATION_RECORDING_ID);
		// The id comes from the recording request currently held by TunerStateManager; with no
		// request, both messages carry -1.
		if(TunerStateManager.getReservationReqInfo() != null) {
			reservationId = TunerStateManager.getReservationReqInfo().getReservationId();
		}
		compMessage.arg1 = reservationId;
		mDeviceController.SendMessage(compMessage);
		
		Message responseMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.GET_RESERVATION_RECORDING_ID);
		responseMessage.arg1 = reservationId;
		return responseMessage;
	}
	
	/** 録画予約情報取得 */
	public ReservationInfo GetReservationInfo(int pReservationId) {
		ReservationInfo reservationInfo = null;
		// Negative ids return null without querying. A non-negative id that matches no row also
		// gives null.
		if(pReservationId < 0) {
			return reservationInfo;
		}
		else {
			reservationInfo = getReservationInfo(AirTunerDBTable.Reservation.GetContentUri(mDeviceController.GetDeviceInfo().GetUDN())
					, String.format(DB_WHERE_ID_FORMAT, pReservationId));

			return reservationInfo;
		}
	}

	/** 更新 */
	public boolean UpdateReservation(ReservationInfo pReservationInfo, int pReservationId) {
		// Takes the same path as the message-based update, but without sending any notification.
		return updateReservation(mDeviceController.GetDeviceInfo().GetUDN(),pReservationInfo, pReservationId);
	}

	public void Finalize() {
		// Must be paired with the registration made in the constructor; otherwise callbacks keep
		// reaching this instance.
		mControlInterface.removeNotifyReservationUpdateCallBack(this);
	}

	public int GetCurrentReservationId() {
		return mReservationId;
	}

	public Message StartReservationPreview(Message aMessage) {
		Bundle data = aMessage.getData();
		data.setClassLoader(mContext.getClassLoader());
		// The bundle must hold a PreReservationReqInfo; its reservation id is read right away and
		// becomes the id that GetCurrentReservationId returns.
		PreReservationReqInfo preReservationReqInfo = (PreReservationReqInfo)data.getParcelable("PreReservationReqInfo");

		// Result codes used below: -1 means refused because an exclusive operation is running, 1
		// means OK, 2 means the app is not connected yet, and 3 means not started.
		int result = 1;	// OK
		mReservationId = preReservationReqInfo.getReservationId();
		Logger.d("PrestartRecord reservationId = "+mReservationId);
		String channelId = preReservationReqInfo.getChannelId();
		Logger.d("PrestartRecord channelId = "+((channelId == null)? "null":channelId));
		Logger.d("PrestartRecord channelNumber = "+preReservationReqInfo.getChannelNumber());
		Logger.d("PrestartRecord serviceId = "+preReservationReqInfo.getServiceId());
		
		Message notifyMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_RESERVATION_PREVIEW);
		EnumSet<TunerState> tunerState = TunerStateManager.get();

		/**
		 * 排他処理実行中は起動しない
		 */
		if(tunerState.contains(TunerState.COPY_RECORD_CONTENT)
				|| tunerState.contains(TunerState.MOVE_RECORD_CONTENT)
				|| tunerState.contains(TunerState.REMOVE_RECORD_CONTENT)
				|| tunerState.contains(TunerState.UPDATE_RECORD_CONTENT_LIST)
				|| tunerState.contains(TunerState.CHANNEL_SCAN)
				) {
			Logger.d("PrestartRecord TunerState = "+tunerState);
			result = -1;
		}
		/**
		 * FSEG/OSEGのSD録再生中は起動しない
		 */
		else if(tunerState.contains(TunerState.SD_DEVICE_CONNECT_ONESEG)
				|| tunerState.contains(TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
			Logger.d("PrestartRecord TunerState = "+tunerState);
			result = 3;
		}
		else if(tunerState.contains(TunerState.PREVIEW)) {
			Logger.d("PrestartRecord TunerState = "+tunerState);
		}
		else if(TunerStateManager.isTvBoot() == true) {
			Logger.d("PrestartRecord TunerState = dont start app.");
			result = 3;	// TV Boot時起動しない
		}
		else {
			// With none of the flags above set, the result depends on the connected app's
			// background tuner state. LT_DEVICE_CONNECT gives 1, and a null or any other state
			// gives 3. With no app connected the result is 2.
			if(mDeviceController.GetServiceInterface().isAppConnect() == true) {
				EnumSet<TunerState> backgroundState = mDeviceController.GetServiceInterface().getBackgroundTunerState();

				Logger.d("PrestartRecord backgroundState ="+backgroundState);
				if(backgroundState == null) {
					result = 3;
				}
				else if(backgroundState.contains(TunerState.LT_DEVICE_CONNECT)){
					result = 1;	// OK
				}
				else if(backgroundState.contains(TunerState.SD_DEVICE_CONNECT_ONESEG)){
					result = 3;
				}
				else {
					result = 3;
				}
			}
			else {
				Logger.d("PrestartRecord TunerState = other");
				result = 2;	// 準備中応答
			}
		}
		
		// The preview notification, which carries the request info and the result code, is sent
		// for every code except -1; the caller still gets the response message with the code in
		// every case.
		if(result != -1)	// 排他処理実行中以外はAppへ通知する
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("PreReservationReqInfo", preReservationReqInfo);
			notifyMessage.arg1 = result;
			notifyMessage.setData(bundle);

			Logger.d("NOTIFY_RESERVATION_PREVIEW");
			mDeviceController.SendMessage(notifyMessage);
		}
		
		Message responseMessage = Message.obtain(null, AirTunerServiceMessageList.Reserve.START_RESERVATION_PREVIEW);
		responseMessage.arg1 = result;
		
		return responseMessage;
	}

	/** 録画予約前準備処理 完了通知 */
	public Message PrestartReservationComp(Message aMessage) {
		// An arg1 of 0 marks preparation complete; any other value clears that flag. The waiting
		// flag is cleared in both cases, and the same code is passed on to all receivers. No
		// direct response is returned.
		int result = aMessage.arg1;
		Logger.d("PrestartReservationComp param result:"+result);
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_PRESTART_RESERVATION_COMP);
		if(result == 0) {
			TunerStateManager.add(TunerState.RESERVATION_PRE_RECOR_COMP);
		}
		else {
			TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_COMP);
		}
		TunerStateManager.remove(TunerState.RESERVATION_PRE_RECOR_WAITING);
		message.arg1 = result;
		notifySendAll(message);
		return null;
	}

	/**
	 * Sends the prestart completion notice with arg1 0 on success or -1 on failure. Unlike
	 * PrestartReservationComp, it does not touch TunerStateManager.
	 */
	public void notifyComp(boolean isSuccess) {
		if(isSuccess == true) {
			compSuccess();
		}
		else {
			compFail();
		}
	}
	
	/** 録画予約準備処理 完了成功通知 */
	private void compSuccess() {
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_PRESTART_RESERVATION_COMP);
		message.arg1 = 0;
		notifySendAll(message);
	}
	/** 録画予約準備処理 完了失敗通知 */
	private void compFail() {
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_PRESTART_RESERVATION_COMP);
		message.arg1 = -1;
		notifySendAll(message);
	}
	
	/** 録画予約実行開始通知 */
	public Message RerservationRecordStartAgo(Message aMessage) {
		// Passes arg1 through unchanged as the start notification and returns no response.
		int result = aMessage.arg1;
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_RESERVATION_RECORD_START_AGO);
		message.arg1 = result;
		notifySendAll(message);
		return null;
	}
	
	/** OpenAct */
	public Message OpenActivityFromExternal(Message aMessage) {
		Bundle data = aMessage.getData();
		data.setClassLoader(mContext.getClassLoader());
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_OPEN_ACTIVITY_FROM_EXTERNAL);
		// The Intent is stored under its simple class name as the key. Message.getData() on a
		// fresh message creates its bundle, so the put below has somewhere to go. arg2 is copied
		// over unchanged.
		Intent externalIntent = (Intent)data.getParcelable(Intent.class.getSimpleName());
		if(externalIntent != null){
			message.getData().putParcelable(Intent.class.getSimpleName(), externalIntent);
			message.arg2 = aMessage.arg2;
			notifySendAll(message);
		}
		else{
			LoggerRTM.e("Intent Not found!!");
		}
		return null;
	}
	
	/** Notify Intent */
	public Message NotifyIntentFromExternal(Message aMessage) {
		Bundle data = aMessage.getData();
		data.setClassLoader(mContext.getClassLoader());
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_INTENT_FROM_EXTERNAL);
		// Same relay as OpenActivityFromExternal, but with the NOTIFY_INTENT_FROM_EXTERNAL message
		// type; nothing is sent when the Intent is missing.
		Intent externalIntent = (Intent)data.getParcelable(Intent.class.getSimpleName());
		if(externalIntent != null){
			message.getData().putParcelable(Intent.class.getSimpleName(), externalIntent);
			message.arg2 = aMessage.arg2;
			notifySendAll(message);
		}
		else{
			LoggerRTM.e("Intent Not found!!");
		}
		return null;
	}
	
	/** 外部からのリクエストによるtvアプリ起動完了通知 */
	public final Message ApplicationExternalBootCompleted(Message aMessage) {
		// Passes the boot result in arg1 through unchanged and returns no response.
		int result = aMessage.arg1;
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_APPLICATION_EXTERNAL_BOOT_COMPLETED);
		message.arg1 = result;
		notifySendAll(message);
		return null;
	}

	/** 録画予約準備完了送信 */
	public Message StartReservationPreviewResult(Message aMessage) {
		// Passes the preview result in arg1 through unchanged and returns no response.
		int result = aMessage.arg1;
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_RESERVATION_PREVIEW_RESULT);
		message.arg1 = result;
		notifySendAll(message);
		return null;
	}


	/**
	 * Every notification in this class goes to the single device controller. The method returns
	 * true in every case.
	 */
	private boolean notifySendAll(Message aMessage)
	{
		mDeviceController.SendMessage(aMessage);

		return true;
	}

	
	@Override
	public void notifyInfoCallback() {
		/* 録画情報更新 */
		Logger.d("NOTIFY_UPDATE_RESERVATION_INFO");
		// Unlike the update notice sent after a delete, this message carries no id; arg1 and arg2
		// keep their defaults.
		Message message = Message.obtain(null, AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION_INFO);
		mDeviceController.SendMessage(message);
	}
	
	
	/**
	 * The new row's id is not taken from the insert call. queryReservationId instead looks for the
	 * row whose columns equal the inserted values.
	 */
	private int insertReservation(String pUdn, ReservationInfo pReservationInfo) {
		if(pReservationInfo == null) {
			Logger.i("reservationInfo == null");
			return -1;
		}
		Uri contentUri = AirTunerDBTable.Reservation.GetContentUri(pUdn);
		ContentValues values = getReservationContentValue(pReservationInfo);
		ContentProviderClientUtility cpcUtility = new ContentProviderClientUtility(mContext);
		
		cpcUtility.insert(contentUri, values);
		
		return queryReservationId(contentUri, values);
	}
	
	private boolean updateReservation(String pUdn, ReservationInfo pReservationInfo, int pId) {
		if(pReservationInfo == null) {
			Logger.i("reservationInfo == null");
			return false;
		}
		Uri contentUri = AirTunerDBTable.Reservation.GetContentUri(pUdn);
		ContentValues values = getReservationContentValue(pReservationInfo);
		// Builds the same clause as DB_WHERE_ID_FORMAT; the read-back below reuses it so it checks
		// the row that was just written.
		String where = String.format("_id=\'%d\'", pId);
		ContentProviderClientUtility cpcUtility = new ContentProviderClientUtility(mContext);
		cpcUtility.update(contentUri, values, where, null);

		/**
		 * DB登録に正しく登録されたか比較する
		 */
		ReservationInfo newReservationInfo = getReservationInfo(contentUri, where);
		if(newReservationInfo == null) {
			Logger.i("newReservationInfo == null");
			return false;
		}
		if(newReservationInfo.equals(pReservationInfo) == false) {
			Logger.i("!newReservationInfo.equals(reservationInfo)");
			return false;
		}
		
		return true;
	}
	
	private boolean deleteReservation(String pUdn, int pReservationId) {
		Uri contentUri = AirTunerDBTable.Reservation.GetContentUri(pUdn);
		String where = String.format("_id=\'%d\'", pReservationId); 
		ContentProviderClientUtility cpcUtility = new ContentProviderClientUtility(mContext);
		
		// Returns true once the delete and the re-read below complete, whether or not a row
		// matched the id.
		cpcUtility.delete(contentUri, where, null);

		// Re-reads the whole table; each row is logged by getReservationInfo(Cursor) as it is
		// built.
		getReservationInfoList(contentUri);
		return true;
	}
	
	
	/**
	 * Covers every column except _id, so the provider assigns the id on insert and an update never
	 * changes it. The two boolean fields are stored as 1 or 0.
	 */
	private ContentValues getReservationContentValue(ReservationInfo pReservationInfo) {
		ContentValues values = new ContentValues();
		values.put(KEY_RESERVATION_CHANNEL_TABLE_ID, pReservationInfo.GetChannelTableId());
		values.put(KEY_RESERVATION_CHANNEL_TABLE_ID_2, pReservationInfo.GetChannelTableId2());
		values.put(KEY_RESERVATION_EVENT_TABLE_ID, pReservationInfo.GetEventTableId());
		values.put(KEY_RESERVATION_TITLE, pReservationInfo.GetTitle());
		values.put(KEY_RESERVATION_RESERVATION_TYPE, pReservationInfo.GetReservationType());
		values.put(KEY_RESERVATION_PROTECTION, pReservationInfo.GetProtection());
		values.put(KEY_RESERVATION_DESIRED_RECORD_QUALITY, pReservationInfo.GetDesiredRecordQuality());
		values.put(KEY_RESERVATION_SCHEDULED_START_DATE_TIME, pReservationInfo.GetScheduledStartDateTime());
		values.put(KEY_RESERVATION_SCHEDULED_DURATION, pReservationInfo.GetScheduledDuration());
		values.put(KEY_RESERVATION_REPEAT_DAY_OF_THE_WEEK, pReservationInfo.GetRepeatDayOfTheWeek());
		values.put(KEY_RESERVATION_TOTAL_DESIRED_RECORD_COUNT, pReservationInfo.GetTotalDesiredRecordCount());
		values.put(KEY_RESERVATION_TIME_MIGRATION, pReservationInfo.GetTimeMigration());
		values.put(KEY_RESERVATION_SCHEDULE_STATE, pReservationInfo.GetScheduleState());
		values.put(KEY_RESERVATION_CURRENT_RECORD_COUNT, pReservationInfo.GetCurrentRecordCount());
		values.put(KEY_RESERVATION_FAIL_RECORD_COUNT, pReservationInfo.GetFailRecordCount());
		values.put(KEY_RESERVATION_FAIL_RECORD_STATE, pReservationInfo.GetFailRecordState());
		values.put(KEY_RESERVATION_LABEL, pReservationInfo.GetLabel());
		values.put(KEY_RESERVATION_UPNP_RELATION_URI, pReservationInfo.GetUpnpRelationUri());
		values.put(KEY_RESERVATION_RESERVATION_KIND, pReservationInfo.GetReservationKind());
		values.put(KEY_RESERVATION_SAVE_DIRECTORY_PATH, pReservationInfo.GetSaveDirectoryPath());
		values.put(KEY_RESERVATION_REMOTE_NUMBER, pReservationInfo.GetRemoteNumber());
		values.put(KEY_RESERVATION_SEGMENT_TYPE, pReservationInfo.GetSegmentType());
		values.put(KEY_RESERVATION_TRACKING, (pReservationInfo.GetTracking() == true) ? 1 : 0);
		values.put(KEY_RESERVATION_TRACKING_TIME, pReservationInfo.GetTrackingTime());
		values.put(KEY_RESERVATION_IS_END_TIME_REMOVED, (pReservationInfo.GetIsEndTimeRemoved() == true) ? 1 : 0);
		return values;
	}

	private ArrayList<ReservationInfo> getReservationInfoList(Uri pUri) {
		ArrayList<ReservationInfo> reservationList = new ArrayList<ReservationInfo>();
		ContentProviderClientUtility cpcUtility = new ContentProviderClientUtility(mContext);
		// Queries every row with no filter. Any exception while reading is printed, and the rows
		// read so far are returned.
		Cursor c = cpcUtility.query(pUri, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				do {
					reservationList.add(getReservationInfo(c) );
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The null check sits only in finally, so a null cursor first throws at moveToFirst.
			// That exception is caught above, and an empty list is returned.
			if (c != null) {
				c.close();
			}
		}
		return reservationList;
	}

	private ReservationInfo getReservationInfo(Uri pUri, String pWhere) {
		ContentProviderClientUtility cpcUtility = new ContentProviderClientUtility(mContext);
		Cursor c = cpcUtility.query(pUri, null, pWhere, null, null);
		ReservationInfo reservationInfo = null;
		// Returns null when there is no cursor or no row matches. If several rows match, the loop
		// keeps the last one read. An exception while reading is logged, and whatever was read
		// before it is returned.
		if(c == null) {
			return null;
		} else {
			try {
				if (c.moveToFirst()) {
					do {
						reservationInfo = getReservationInfo(c);
					} while(c.moveToNext());
				}
			} catch (Exception e) {
				LoggerRTM.e(e);
			} finally {
				c.close();
			}
		}
		return reservationInfo;
	}
	
	private ReservationInfo getReservationInfo(Cursor pCursor) {
		int id = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_ID));
		String channelTableId = pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_CHANNEL_TABLE_ID));
		String channelTableId2 = pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_CHANNEL_TABLE_ID_2));
		// eventTableId is read as a string and parsed, so a non-numeric value throws
		// NumberFormatException to the caller's catch.
		int eventTableId = Integer.parseInt(pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_EVENT_TABLE_ID)));
		String title = pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_TITLE));
		int reservationType = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_RESERVATION_TYPE));
		int protection = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_PROTECTION));
		String desiredRecordQuality = pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_DESIRED_RECORD_QUALITY));
		int scheduledStartDateTime = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_SCHEDULED_START_DATE_TIME));
		int scheduledDuration = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_SCHEDULED_DURATION));
		int repeatDayOfTheWeek = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_REPEAT_DAY_OF_THE_WEEK));
		int totalDesiredRecordCount = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_TOTAL_DESIRED_RECORD_COUNT));
		int timeMigration = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_TIME_MIGRATION));
		int scheduleState = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_SCHEDULE_STATE));
		int currentRecordCount = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_CURRENT_RECORD_COUNT));
		int failRecordCount = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_FAIL_RECORD_COUNT));
		int failRecordState = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_FAIL_RECORD_STATE));
		String label = pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_LABEL));
		String upnpRelationUri = pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_UPNP_RELATION_URI));
		int reservationKind = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_RESERVATION_KIND));
		String saveDirectoryPath = pCursor.getString(pCursor.getColumnIndex(KEY_RESERVATION_SAVE_DIRECTORY_PATH));
		int remoteNumber = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_REMOTE_NUMBER));
		int segmentType = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_SEGMENT_TYPE));

		// The 1/0 values written by getReservationContentValue are turned back into booleans; any
		// non-zero value reads as true.
		boolean tracking = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_TRACKING)) != 0;
		int trackingTime = pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_TRACKING_TIME));
		boolean isEndTimeRemoved = (pCursor.getInt(pCursor.getColumnIndex(KEY_RESERVATION_IS_END_TIME_REMOVED)) != 0) ? true : false;
		
		ReservationInfo reservationInfo = new ReservationInfo(
				id, 
				channelTableId,
				channelTableId2, 
				eventTableId, 
				title, 
				reservationType, 
				protection, 
				desiredRecordQuality, 
				scheduledStartDateTime, 
				scheduledDuration, 
				repeatDayOfTheWeek, 
				totalDesiredRecordCount, 
				timeMigration, 
				scheduleState, 
				currentRecordCount, 
				failRecordCount, 
				failRecordState, 
				label, 
				upnpRelationUri, 
				reservationKind, 
				saveDirectoryPath, 
				remoteNumber, 
				segmentType, 
				tracking, 
				trackingTime, 
				isEndTimeRemoved);
		
		Logger.i("********");
		Logger.i("reservationId="+id);
		Logger.i("channelTableId="+channelTableId);
		Logger.i("channelTableId2="+channelTableId2);
		Logger.i("eventTableId="+eventTableId);
		Logger.i("title="+title);
		Logger.i("reservationType="+reservationType);
		Logger.i("protection="+protection);
		Logger.i("desiredRecordQuality="+desiredRecordQuality);
		// The start time is multiplied by 1000L so the product is computed as a long. For example,
		// 1,700,000,000 × 1000 would overflow an int.
		Logger.i("scheduledStartDateTime="+scheduledStartDateTime+" ("+DateTimeUtility.toFormatDateTime(scheduledStartDateTime*1000L)+")");
		Logger.i("scheduledDuration="+scheduledDuration);
		Logger.i("repeatDayOfTheWeek="+repeatDayOfTheWeek);
		Logger.i("totalDesiredRecordCount="+totalDesiredRecordCount);
		Logger.i("timeMigration="+timeMigration);
		Logger.i("scheduleState="+scheduleState);
		Logger.i("currentRecordCount="+currentRecordCount);
		Logger.i("failRecordCount="+failRecordCount);
		Logger.i("failRecordState="+failRecordState);
		Logger.i("label="+label);
		Logger.i("upnpRelationUri="+upnpRelationUri);
		Logger.i("reservationKind="+reservationKind);
		Logger.i("saveDirectoryPath="+saveDirectoryPath);
		Logger.i("remoteNumber="+remoteNumber);
		Logger.i("segmentType="+segmentType);
		Logger.i("tracking="+tracking);
		Logger.i("trackingTime="+trackingTime);
		Logger.i("isEndTimeRemoved="+isEndTimeRemoved);
		Logger.i("********");
		return reservationInfo;
	}

	/**
	 * The row is found by matching every non-null inserted value. If an identical reservation
	 * already exists, the matching row with the highest id, the newest one, is taken. If none
	 * match, the result is -1.
	 */
	private int queryReservationId(Uri pUri, ContentValues pValues) {
		int id = -1;
		// Built from the same ContentValues that were inserted, so only a row identical in every
		// non-null column matches.
		String where = generateSearchCondition(pValues);

		Logger.i("where: " + where);

		ContentProviderClientUtility cpcUtility = new ContentProviderClientUtility(mContext);
		// Only the id column is fetched, sorted descending, so the first row read has the highest
		// matching id.
		Cursor c = cpcUtility.query(pUri, new String[] { KEY_RESERVATION_ID }, where, null, KEY_RESERVATION_ID + " DESC");

		if (c == null) {
			Logger.i("Failed to get cursor.");
			return -1;
		} else {
			if (c.moveToFirst()) {
				do {
					try {
						// The break after the first successful read stops the loop, so only the
						// top row is used. A CursorIndexOutOfBoundsException moves on to the next
						// row instead.
						id = c.getInt(c.getColumnIndex(KEY_RESERVATION_ID));
						Logger.i("c.getInt (id):" +id);
						break;
					} catch (CursorIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			} else {
				Logger.i("c.moveToFirst fail");
			}
			c.close();
			return id;
		}
	}

	/**
	 * Joins one equality test per non-null value with AND, in the key set's iteration order. Each
	 * value goes through toString and sqlEscapeString, so {title="News", protection=0} becomes
	 * title = 'News' AND protection = '0'. Null values add no condition, and if every value is
	 * null the result is an empty string.
	 */
	private String generateSearchCondition(ContentValues pValues) {
		StringBuilder conditionBuilder = new StringBuilder("");
		for (String key : pValues.keySet()) {
			Object object = pValues.get(key);
			if (object == null) {
				continue;
			}
			// Puts the separator only between terms, never before the first one.
			if (conditionBuilder.length() != 0) {
				conditionBuilder.append(" AND ");
			}
			conditionBuilder.append(key + " = " + DatabaseUtils.sqlEscapeString(object.toString()));
			Logger.v("object=" + object);
		}
		return conditionBuilder.toString();
	}
}
