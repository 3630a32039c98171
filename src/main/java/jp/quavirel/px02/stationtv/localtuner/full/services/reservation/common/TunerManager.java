/*
 * Wraps a Messenger link between this client and a bound tuner service: requests go out as
 * Messages whose ids come from TunerMessage, and replies come back through a MessageHandler that
 * decodes the id and passes it to an IMessageHandler. bind() starts a one-second timer and binds;
 * TunerServiceConnection then links a death recipient, publishes the service Messenger and loops a
 * SERVICE_CONNECTED message back to the client handler, which cancels the timer. Unbinding,
 * disconnection and binder death all clear the shared service Messenger, so isConnected() and
 * every send depend on it. Any TunerMessage placed in the invalid-message set is refused before it
 * reaches the service.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AntennaType;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.MessageHelper;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTFontManager;

public final class TunerManager {
	// \ Static Part ==============================================================================

	public static final String getSendMessageText(
		final Message msg ) {
		return getTunerMessageText(
			"Send > ",
			msg );
	}

	public static final String getReceiveMessageText(
		final Message msg ) {
		return getTunerMessageText(
			"Receive < ",
			msg );
	}

	/**
	 * Returns null for a null message; otherwise builds one log line such as "Send >
	 * CONNECT_DEVICE (1003), ..." when MessageHelper has no name for 1003.
	 */
	private static final String getTunerMessageText(
		final String title,
		final Message msg ) {
		if (null == msg) {
			return null;
		}
		final int id = msg.what;
		// Prefers the MessageHelper name and falls back to the enum name; TunerMessage.valueOf
		// maps an unlisted id to UNKNOWN, so the fallback is never null.
		final String msgName = Utility.nvl( MessageHelper.getName( id ), TunerMessage.valueOf( id ).name() );
		final String msgText = AndroidUtility.getMessageText( msg );
		return String.format(
			Locale.getDefault(),
			"%1$s%2$s (%3$d), %4$s",
			title,
			msgName,
			id,
			msgText );
	}

	// / Static Part ==============================================================================
	// \ Sub-Classes and Enums ====================================================================

	public enum TunerMessage {

		/** Unknown */
		UNKNOWN( -1 ),

		/** Notify Service Connected to Client of Service */
		SERVICE_CONNECTED( 0 ),

		/** Start Service */
		START( Integer.MIN_VALUE ),
		/** Stop Service */
		STOP( Integer.MIN_VALUE ),
		/** Bind Service */
		BIND( Integer.MIN_VALUE ),
		/** Unbind Service */
		UNBIND( Integer.MIN_VALUE ),

		/** Register Notify Message Receiver to Service */
		REGISTER_NOTIFY_MESSAGE_RECEIVER( 1004 ),
		/** Unregister Notify Message Receiver to Service */
		UNREGISTER_NOTIFY_MESSAGE_RECEIVER( 1005 ),

		/** Request Connecting with Device */
		CONNECT_DEVICE( 1003 ),
		/** Request Disconnecting with Device */
		DISCONNECT_DEVICE( 1002 ),
		/** Request Connecting with Database */
		CONNECT_DB( 1000 ),
		/** Check TV Tuner's Resource */
		CHECK_RESOURCE( 1021 ),
		/** Get TV Tuner's State */
		GET_STATE( 1015 ),
		/** Preparing to finish */
		PREPARE_TO_FINISH( 1024 ),

		/** Request Getting Receipt Level */
		GET_RECEIVE_LEVEL( 3004 ),
		/** Request Setting Antenna Type */
		SET_ANTENNA_TYPE( 3014 ),

		/** Get Card Info */
		GET_SD_CARD_INFO( 12003 ),

		/** Get Card Limited Info */
		GET_SD_CARD_LIMITED_INFO(12005),

		/** Initialize Preview */
		INITIALIZE_PREVIEW( 6001 ),
		/** Finalize Preview */
		FINALIZE_PREVIEW( 6002 ),

		/** Get Reservation Recording Id */
		GET_RESERVATION_RECORDING_ID( 8006 ),

		/** Update Reservation Info */
		UPDATE_RESERVATION( 8001 ),
		/** Remove Reservation Info */
		REMOVE_RESERVATION( 8000 ),
		/** Start Reservation Preview */
		START_RESERVATION_PREVIEW( 8007 ),
		/** Notify Reservation Preview */
		NOTIFY_RESERVATION_PREVIEW( 8008 ),
		/** Notify Prestart Reservation Completed */
		NOTIFY_PRESTART_RESERVATION_COMP( 8010 ),
		/** Notify External Boot Completed */
		NOTIFY_APPLICATION_EXTERNAL_BOOT_COMPLETED( 8014 ),
		/** Notify Recording started minute before Register Time */
		RESERVATION_RECORD_START_AGO(8019),

		/** Notify Intent from External */
		NOTIFY_INTENT_FROM_EXTERNAL(8023),

		/** Select Channel */
		SELECT_CHANNEL( 2005 ),

		/** Select Channel with Physical Channel Number */
		SELECT_CHANNEL_WITH_PHY_CH_NUM(2008),

		/** Prestart Reservation Record */
		PRESTART_RESERVATION_RECORD( 9000 ),
		/** Prestart Reservation Record Completed */
		PRESTART_RESERVATION_COMP( 8009 ),
		/** Start Reservation Record */
		START_RESERVATION_RECORD(9014),
		/** Stop Record */
		STOP_RECORD( 9002 ),
		/** Notify Record Stop */
		NOTIFY_RECORD_STOP(9005),

		/** Notify Record Started with Antenna Type forcibly changed */
		NOTIFY_START_RECORD_FORCE_CHANGE_ANTENNA_TYPE(9020),

		/** Notify Record Started with Storage Type forcibly changed */
		NOTIFY_START_RECORD_FORCE_CHANGE_STORAGE_TYPE(9021),

		/** Set Segment Changing */
		SET_SEGMENT_CHANGE( 7040 ),
		/** Get Current Program Information */
		GET_CURRENT_PROGRAM_INFO( 5000 ),
		;

		/**
		 * Null messages map to UNKNOWN rather than throwing, so MessageHandler can drop them
		 * through its single unsupported-message path.
		 */
		public static final TunerMessage valueOf( final Message msg ) {
			if (null == msg) {
				return UNKNOWN;
			}
			return valueOf( msg.what );
		}

		/**
		 * Linear scan in declaration order returning the first match, so ids shared by several
		 * constants (START, STOP, BIND and UNBIND all use Integer.MIN_VALUE) resolve to the
		 * earliest one; any unlisted id yields UNKNOWN.
		 */
		public static final TunerMessage valueOf( final int id ) {
			for (final TunerMessage item : TunerMessage.values()) {
				if (item.getId() == id) {
					return item;
				}
			}
			return UNKNOWN;
		}

		private TunerMessage( final int id ) {
			mId = id;
		}

		public final int getId() {
			return mId;
		}

		private final int mId;
	}

	/**
	 * Receives only messages already decoded to a listed TunerMessage; unknown ids are filtered
	 * out before handle is called.
	 */
	public interface IMessageHandler {
		void handle(
			final TunerMessage target,
			final Message msg );
	}

	/**
	 * SERVICE goes to the bound service with a replyTo set; CLIENT loops the message back into
	 * this manager's own MessageHandler.
	 */
	public enum SendType {
		SERVICE,
		CLIENT,
	}

	/**
	 * Handler on the given looper that decodes incoming message ids and forwards them; it keeps
	 * the IMessageHandler only weakly, so a discarded receiver silently stops getting messages.
	 */
	public static final class MessageHandler
		extends Handler {
		// \ Instance Part ============================================================================

		public MessageHandler(
			final Looper looper,
			final IMessageHandler handler,
			final ClassLoader classLoader ) {
			super( looper );
			if (null == handler) {
				throw new NullPointerException( "Handler Object is null." );
			}
			if (null == classLoader) {
				throw new NullPointerException( "ClassLoader Object is null." );
			}
			mHandler = new WeakReference<IMessageHandler>( handler );
			mClassLoader = classLoader;
		}

		@Override
		public final void handleMessage(
			final Message msg ) {
			super.handleMessage( msg );
			if (null == msg) {
				Logger.w( "Message Object is null." );
				return;
			}
			// Set before anything below touches the data bundle, so Parcelable payloads from the
			// service can be unmarshalled with the caller's class loader.
			AndroidUtility.setBundleClassLoader( msg.getData(), mClassLoader );

			Logger.i( TunerManager.getReceiveMessageText( msg ) );

			final TunerMessage target = TunerMessage.valueOf( msg );
			// Ids outside the enum are logged with their MessageHelper name, when one exists, and
			// dropped without reaching the receiver.
			if ((null == target) || (TunerMessage.UNKNOWN.equals( target ))) {
				final int id = msg.what;
				Logger.w(
					"Message is not supported. [%1$s (%2$d)]",
					Utility.nvl( MessageHelper.getName( id ), TunerMessage.UNKNOWN.name() ),
					id );

				return;
			}
			// The weak reference may have been cleared after construction; in that case the
			// message is logged and discarded.
			final IMessageHandler handler = mHandler.get();
			if (null == handler) {
				Logger.w( "Message Handler is null." );
				return;
			}
			handler.handle( target, msg );
		}

		private final WeakReference<IMessageHandler> mHandler;
		private final ClassLoader mClassLoader;

		// / Instance Part ============================================================================
	}

	// / Sub-Classes and Enums ====================================================================
	// \ Instance Part ============================================================================

	public TunerManager(
		final Context context,
		final MessageHandler msgHandler ) {
		if (null == context) {
			throw new NullPointerException( "Context Object is null." );
		}
		if (null == msgHandler) {
			throw new NullPointerException( "Handler Object is null." );
		}

		// The shared DeviceInfo instance from the connection manager is kept, and the segment-type
		// setters below modify it before it is parcelled into requests.
		final DeviceInfo deviceInfo = LTDeviceConnectionManager.getInstance().getDeviceInfo();
		if (null == deviceInfo) {
			throw new NullPointerException( "DeviceInfo Object is null." );
		}

		deviceInfo.SetSourceType( ControlInterface.SourceTypeT.LOCAL_TUNER );

		mContext = context;
		mMessageHandler = msgHandler;
		// Wraps the same handler so service replies, which use this as replyTo, and CLIENT
		// loopback messages both arrive on its looper.
		mClientMessenger = new Messenger( msgHandler );
		mDeviceInfo = deviceInfo;
		mTunerServiceConnection = new TunerServiceConnection( this );
	}

	/**
	 * Returns the live set, not a copy: adding START, STOP, BIND or UNBIND disables those calls,
	 * and adding any other constant makes sendMessage refuse it.
	 */
	public final ConcurrentSkipListSet<TunerMessage> getInvalidMessages() {
		return mInvalidMessages;
	}

	public final MessageHandler getHandler() {
		return mMessageHandler;
	}

	/**
	 * True only between onServiceConnected publishing the service Messenger and release() clearing
	 * it.
	 */
	public final boolean isConnected() {
		return mServiceMessenger.get() != null;
	}

	public final void setOnDied( final IDelegate.IAction onDied ) {
		mOnDied.set( onDied );
	}

	public final void setOnDisconnected( final IDelegate.IAction1<ComponentName> onDisconnected ) {
		mOnDisconnected.set( onDisconnected );
	}

	public final void  setOnBindTimeouted( final IDelegate.IAction1<ComponentName> onBindTimeouted){
		mOnBindTimeouted.set(onBindTimeouted);
	}

	/**
	 * Milliseconds the bind timer waits for SERVICE_CONNECTED before reporting a timeout.
	 */
	private static final int BIND_TIMER_TIMEOUT = 1000;

	/**
	 * Starts the tuner service through ReservationUtility with the SERVICE intent type; false when
	 * START is marked invalid, otherwise the transfer result.
	 */
	public final boolean start() {
		if (getInvalidMessages().contains( TunerMessage.START )) {
			return false;
		}
		final Intent intent = IntentFactory.createTunerService( mContext );
		return ReservationUtility.transfer(
			mContext,
			IReservationConstant.IntentType.SERVICE,
			intent );
	}

	public final boolean stop() {
		if (getInvalidMessages().contains( TunerMessage.STOP )) {
			return false;
		}
		final Intent intent = IntentFactory.createTunerService( mContext );
		return ReservationUtility.stopService(
			mContext,
			intent );
	}

	/**
	 * Returns false without binding when already connected or when BIND is invalid. The timer
	 * starts before bindService, so it still reports a timeout after 1000 ms even when bindService
	 * returns false.
	 */
	public final boolean bind() {
		if (isConnected()) {
			return false;
		}
		if (getInvalidMessages().contains( TunerMessage.BIND )) {
			return false;
		}
		startBindTimer( BIND_TIMER_TIMEOUT );
		final Intent intent = IntentFactory.createTunerService( mContext );

		return ReservationUtility.bindService(
			mContext,
			intent,
			mTunerServiceConnection,
			(Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT),
			AppUtility.isStartServiceInAnotherThread() );
	}

	/**
	 * Android does not call onServiceDisconnected for a client-initiated unbind, so release() here
	 * unlinks the death recipient and clears the service Messenger itself; the result is that of
	 * unbindService.
	 */
	public final boolean unbind() {
		if (!isConnected()) {
			return false;
		}
		if (getInvalidMessages().contains( TunerMessage.UNBIND )) {
			return false;
		}
		final boolean bind = ReservationUtility.unbindService(
			mContext,
			mTunerServiceConnection );
		mTunerServiceConnection.release();
		return bind;
	}

	/**
	 * The DeviceInfo parcel and className string let the service identify which receiver to
	 * register; unregistering uses the same two keys.
	 */
	public final boolean sendRegisterNotifyMessageReceiver(
		final String className ) {
		final Bundle args = new Bundle();
		args.putParcelable(
			DeviceInfo.class.getSimpleName(),
			mDeviceInfo );
		args.putString(
			"className",
			className );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER,
			0,
			0,
			args );
	}

	public final boolean sendUnregisterNotifyMessageReceiver(
		final String className ) {
		final Bundle args = new Bundle();
		args.putParcelable(
			DeviceInfo.class.getSimpleName(),
			mDeviceInfo );
		args.putString(
			"className",
			className );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.UNREGISTER_NOTIFY_MESSAGE_RECEIVER,
			0,
			0,
			args );
	}

	/**
	 * All three arguments, the default font type and a non-blank font file path are required; a
	 * missing one throws before anything is sent. The font type value travels in arg1, and the
	 * segment type is written into the shared DeviceInfo before it is parcelled.
	 */
	public final boolean sendConnectDevice(
		final ControlInterface.SegmentTypeT segmentType,
		final AssignType assignType,
		final AirTunerServiceMessageList.Service.ConnectRequest request ) {
		if (null == segmentType) {
			throw new NullPointerException( "SegmentTypeT Enum Object is null." );
		}
		if (null == assignType) {
			throw new NullPointerException( "AssignType Enum Object is null." );
		}
		if (null == request) {
			throw new NullPointerException( "ConnectRequest Enum Object is null." );
		}

		final FontType fontType = CustomUtility.getDefaultFontType();
		if (null == fontType) {
			throw new NullPointerException( "FontType Enum Object is null." );
		}

		final String fontPath = LTFontManager.getFontFileLongPath( mContext );
		if (StringUtility.isNullOrWhiteSpace( fontPath )) {
			throw new IllegalStateException( "Font File Path is null or empty." );
		}

		mDeviceInfo.SetSegmentType( segmentType );
		final Bundle args = new Bundle();
		args.putParcelable(
			DeviceInfo.class.getSimpleName(),
			mDeviceInfo );
		args.putParcelable(
			AssignType.class.getSimpleName(),
			assignType );
		args.putString(
			AirTunerServiceMessageList.Service.ConnectRequest.class.getSimpleName(),
			request.name() );
		args.putString(
			"FontPath",
			fontPath );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.CONNECT_DEVICE,
			fontType.getValue(),
			0,
			args );
	}

	public final boolean sendDisconnectDevice(
		final AssignType assignType ) {
		if (null == assignType) {
			throw new NullPointerException( "AssignType Enum Object is null." );
		}

		final Bundle args = new Bundle();
		args.putParcelable(
			DeviceInfo.class.getSimpleName(),
			mDeviceInfo );
		args.putParcelable(
			AssignType.class.getSimpleName(),
			assignType );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.DISCONNECT_DEVICE,
			0,
			0,
			args );
	}

	/**
	 * Sends the DeviceInfo URL under the key "String"; no validation is done, so a null URL is
	 * sent as is.
	 */
	public final boolean sendConnectDb() {
		final String connectionUrl = mDeviceInfo.GetUrl();
		final Bundle args = new Bundle();
		args.putString(
			String.class.getSimpleName(),
			connectionUrl );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.CONNECT_DB,
			0,
			0,
			args );
	}

	/**
	 * Same payload as sendConnectDevice without font data: the segment type is written into the
	 * shared DeviceInfo and sent with the assign type and request name.
	 */
	public final boolean sendCheckResource(
		final ControlInterface.SegmentTypeT segmentType,
		final AssignType assignType,
		final AirTunerServiceMessageList.Service.ConnectRequest request ) {
		if (null == segmentType) {
			throw new NullPointerException( "SegmentTypeT Enum Object is null." );
		}
		if (null == assignType) {
			throw new NullPointerException( "AssignType Enum Object is null." );
		}
		if (null == request) {
			throw new NullPointerException( "ConnectRequest Enum Object is null." );
		}

		mDeviceInfo.SetSegmentType( segmentType );
		final Bundle args = new Bundle();
		args.putParcelable(
			DeviceInfo.class.getSimpleName(),
			mDeviceInfo );
		args.putParcelable(
			AssignType.class.getSimpleName(),
			assignType );
		args.putString(
			AirTunerServiceMessageList.Service.ConnectRequest.class.getSimpleName(),
			request.name() );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.CHECK_RESOURCE,
			0,
			0,
			args );
	}

	/**
	 * Parameterless requests like this one carry no bundle and zero arguments; the answer arrives
	 * through the client handler.
	 */
	public final boolean sendGetState() {
		return sendMessage(
			SendType.SERVICE,
			TunerMessage.GET_STATE,
			0,
			0,
			null );

	}

	public final boolean sendPrepareToFinish() {
		return sendMessage(
			SendType.SERVICE,
			TunerMessage.PREPARE_TO_FINISH,
			0,
			0,
			null );
	}

	public final boolean sendGetReceiveLevel() {
		return sendMessage(
			SendType.SERVICE,
			TunerMessage.GET_RECEIVE_LEVEL,
			0,
			0,
			null );
	}

	/**
	 * The antenna type is the only payload, as a parcel keyed by its class simple name.
	 */
	public final boolean sendSetAntennaType(
		final AntennaType antennaType ) {
		if (null == antennaType) {
			throw new NullPointerException( "AntennaType Enum Object is null." );
		}

		final Bundle args = new Bundle();
		args.putParcelable(
			AntennaType.class.getSimpleName(),
			antennaType );
		return sendMessage(
			SendType.SERVICE,
			TunerMessage.SET_ANTENNA_TYPE,
			0,
			0,
			args );
	}

	/**
	 * Font checks mirror sendConnectDevice. arg1 carries the font type value and arg2 is 1 for
	 * one-seg and 2 otherwise, so sendGetSdCardInfo(type, false) sends arg2 = 2; the flag is also
	 * put in the bundle.
	 */
	public final boolean sendGetSdCardInfo(
		final StorageType storageType,
		final boolean isOneSeg ) {
		final FontType fontType = CustomUtility.getDefaultFontType();
		if (null == fontType) {
			throw new NullPointerException( "FontType Enum Object is null." );
		}

		final String fontPath = LTFontManager.getFontFileLongPath( mContext );
		if (StringUtility.isNullOrWhiteSpace( fontPath )) {
			throw new IllegalStateException( "Font File Path is null or empty." );
		}

		final Bundle args = new Bundle();
		args.putParcelable(
			StorageType.class.getSimpleName(),
			storageType );
		args.putBoolean(
			"isOneseg",
			isOneSeg );
		args.putString(
			"FontPath",
			fontPath );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.GET_SD_CARD_INFO,
			fontType.getValue(),
			(isOneSeg ? 1 : 2),
			args );
	}

	/**
	 * Identical payload to sendGetSdCardInfo, only the message id differs.
	 */
	public final boolean sendGetSdCardLimitedInfo(
		final StorageType storageType,
		final boolean isOneSeg ) {
		final FontType fontType = CustomUtility.getDefaultFontType();
		if (null == fontType) {
			throw new NullPointerException( "FontType Enum Object is null." );
		}

		final String fontPath = LTFontManager.getFontFileLongPath( mContext );
		if (StringUtility.isNullOrWhiteSpace( fontPath )) {
			throw new IllegalStateException( "Font File Path is null or empty." );
		}

		final Bundle args = new Bundle();
		args.putParcelable(
			StorageType.class.getSimpleName(),
			storageType );
		args.putBoolean(
			"isOneseg",
			isOneSeg );
		args.putString(
			"FontPath",
			fontPath );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.GET_SD_CARD_LIMITED_INFO,
			fontType.getValue(),
			(isOneSeg ? 1 : 2),
			args );
	}

	/**
	 * The fromReboot argument is stored under the key "isFromPreview".
	 */
	public final boolean sendInitializePreview(
		final boolean fromReboot ) {
		final Bundle args = new Bundle();
		args.putBoolean(
			"isFromPreview",
			fromReboot );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.INITIALIZE_PREVIEW,
			0,
			0,
			args );
	}

	/**
	 * The isStandby argument is stored under the same "isFromPreview" key used by
	 * sendInitializePreview.
	 */
	public final boolean sendFinalizePreview(
		final boolean isStandby ) {
		final Bundle args = new Bundle();
		args.putBoolean(
			"isFromPreview",
			isStandby );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.FINALIZE_PREVIEW,
			0,
			0,
			args );
	}

	public final boolean sendGetReservationRecordingId() {
		return sendMessage(
			SendType.SERVICE,
			TunerMessage.GET_RESERVATION_RECORDING_ID,
			0,
			0,
			null );
	}

	/**
	 * The reservation id is duplicated into arg1 alongside the full ReservationInfo parcel.
	 */
	public final boolean sendUpdateReservation(
		final ReservationInfo reserveInfo ) {
		if (null == reserveInfo) {
			throw new NullPointerException( "ReservationInfo Object is null." );
		}

		final Bundle args = new Bundle();
		args.putParcelable(
			ReservationInfo.class.getSimpleName(),
			reserveInfo );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.UPDATE_RESERVATION,
			reserveInfo.GetReservationId(),
			0,
			args );
	}

	/**
	 * A null or empty id list throws; sendRemoveReservation(3, 5) sends the int array [3, 5] under
	 * "ReservationIdList".
	 */
	public final boolean sendRemoveReservation(
		final int... reserveIds ) {
		if ((null == reserveIds) || (0 >= reserveIds.length)) {
			throw new IllegalArgumentException( "Reservation ID Array is null or empty." );
		}

		final Bundle args = new Bundle();
		args.putIntArray(
			"ReservationIdList",
			reserveIds );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.REMOVE_RESERVATION,
			0,
			0,
			args );
	}

	public final boolean sendStartReservationPreview(
		final PreReservationReqInfo request ) {
		if (null == request) {
			throw new NullPointerException( "PreReservationReqInfo Object is null." );
		}

		final Bundle args = new Bundle();
		args.putParcelable(
			PreReservationReqInfo.class.getSimpleName(),
			request );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.START_RESERVATION_PREVIEW,
			0,
			0,
			args );
	}

	public final boolean sendReservationRecordStartAgo(
		final IReservationConstant.AlarmType type ) {
		if (null == type) {
			throw new NullPointerException( "AlarmType Enum Object is null." );
		}

		// arg1 carries the alarm type's lead time as returned by getSeconds().
		final int arg1 = type.getSeconds();

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.RESERVATION_RECORD_START_AGO,
			arg1,
			0,
			null );
	}

	public final boolean sendNotifyIntentFromExternal(
		final android.content.Intent intent,
		final IReservationConstant.Transition transition ) {
		if (null == intent) {
			throw new NullPointerException( "Intent Object is null." );
		}

		final Bundle args = new Bundle();
		// The transition is converted to an int for arg2; only the intent is null-checked here.
		final int arg2 = IReservationConstant.ExternalIntent.toValuefromTransition(transition);

		args.putParcelable(
			android.content.Intent.class.getSimpleName(),
			intent );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.NOTIFY_INTENT_FROM_EXTERNAL,
			0,
			arg2,
			args );
	}

	public final boolean sendSelectChannel(
		final String channelId ) {
		// Null, empty or whitespace-only ids throw IllegalArgumentException instead of being sent.
		if (StringUtility.isNullOrWhiteSpace( channelId )) {
			throw new IllegalArgumentException( "Channel ID is null or empty." );
		}

		final Bundle args = new Bundle();
		args.putString(
			String.class.getSimpleName(),
			channelId );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.SELECT_CHANNEL,
			0,
			0,
			args );
	}

	/**
	 * The physical channel number goes in arg1 and the preview flag in arg2 as 1 or 0; the service
	 * id is the only bundle entry.
	 */
	public final boolean sendSelectChannelPhysically(
		final int physicalChannelNum,
		final short serviceId,
		final boolean fromPreview ) {

		final Bundle args = new Bundle();
		args.putShort("serviceId", serviceId);

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.SELECT_CHANNEL_WITH_PHY_CH_NUM,
			physicalChannelNum,
			(fromPreview ? 1 : 0),
			args);
	}

	public final boolean sendPrestartReservationRecord(
		final PreReservationReqInfo request,
		final ControlInterface.SegmentTypeT segmentType,
		final AntennaType antennaType ) {
		if (null == request) {
			throw new NullPointerException( "PreReservationReqInfo Object is null." );
		}
		if (null == segmentType) {
			throw new NullPointerException( "SegmentTypeT Enum Object is null." );
		}
		if (null == antennaType) {
			throw new NullPointerException( "AntennaType Enum Object is null." );
		}

		// The segment type is written into the shared DeviceInfo first, so the parcel sent carries
		// it.
		mDeviceInfo.SetSegmentType( segmentType );
		final Bundle args = new Bundle();
		args.putParcelable(
			DeviceInfo.class.getSimpleName(),
			mDeviceInfo );
		args.putParcelable(
			PreReservationReqInfo.class.getSimpleName(),
			request );
		args.putParcelable(
			AntennaType.class.getSimpleName(),
			antennaType );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.PRESTART_RESERVATION_RECORD,
			0,
			0,
			args );
	}

	/**
	 * Defaults to recording full-seg data; the flag only matters for full-seg requests.
	 */
	public final boolean sendStartReservationRecord(
		final String channelId,
		final boolean isOneSeg,
		final AntennaType antennaType ) {
		return sendStartReservationRecord(channelId, isOneSeg, antennaType, true);
	}

	public final boolean sendStartReservationRecord(
		final String channelId,
		final boolean isOneSeg,
		final AntennaType antennaType,
		final boolean isRecordFullsegData) {
		if (null == antennaType) {
			throw new NullPointerException( "AntennaType Enum Object is null." );
		}

		final Bundle args = new Bundle();
		args.putString(
			"Name",
			channelId );
		args.putBoolean(
			"isOneseg",
			isOneSeg );
		// One-seg requests omit the key entirely, so the service sees it only when isOneSeg is
		// false.
		if (!isOneSeg) {
			args.putBoolean("isRecordFullsegData", isRecordFullsegData);
		}
		args.putParcelable(
			AntennaType.class.getSimpleName(),
			antennaType );

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.START_RESERVATION_RECORD,
			0,
			0,
			args );
	}

	/**
	 * Overloads funnel into the four-argument form with SUCCESS as the result code and 0 as "no
	 * target event".
	 */
	public final boolean sendStopRecord(
		final AssignType assignType ) {
		return sendStopRecord(
			assignType,
			AirTunerServiceMessageList.Record.RecordStopResult.SUCCESS );
	}

	public final boolean sendStopRecord(
		final AssignType assignType,
		final int targetEventId ) {
		return sendStopRecord(
			assignType,
			AirTunerServiceMessageList.Record.RecordStopResult.SUCCESS,
			targetEventId );
	}

	public final boolean sendStopRecord(
		final AssignType assignType,
		final AirTunerServiceMessageList.Record.RecordStopResult resultCode ) {
		return sendStopRecord( assignType, resultCode, 0 );
	}

	public final boolean sendStopRecord(
		final AssignType assignType,
		final AirTunerServiceMessageList.Record.RecordStopResult resultCode,
		final int targetEventId) {
		if (null == assignType) {
			throw new NullPointerException( "AssignType Enum Object is null." );
		}
		if (null == resultCode) {
			throw new NullPointerException( "RecordStopResult Enum Object is null." );
		}

		final Bundle args = new Bundle();
		args.putParcelable(
			AssignType.class.getSimpleName(),
			assignType );
		args.putInt(
			"ErrorCode",
			resultCode.toValue() );
		// Zero means no event, so the key is left out; as a result an event id of 0 can never be
		// sent.
		if (0 != targetEventId) {
			args.putInt(
				"TargetEventId", targetEventId);
		}

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.STOP_RECORD,
			0,
			0,
			args );
	}

	/**
	 * arg1 carries the segment state value and arg2 the caller's priority unchanged.
	 */
	public final boolean sendSetSegmentChange(
		final SegmentState segmentState,
		final int priority ) {
		if (null == segmentState) {
			throw new NullPointerException( "SegmentState Enum Object is null." );
		}

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.SET_SEGMENT_CHANGE,
			segmentState.getValue(),
			priority,
			null );
	}

	/**
	 * Runs under the bind-timer lock so it cannot interleave with onBindTimerTimeouted. If the
	 * messenger was already cleared it returns false; otherwise cancelling the timer here is what
	 * stops a successful bind from also being reported as a timeout.
	 */
	private final boolean sendServiceConnected() {
		synchronized (mSyncBindTimer) {
			if (!isConnected()) {
				Logger.i("sendServiceConnected exit. Retry timer fired before send SERVICE_CONNECTED." );
				return false;
			}
			if (mBindTimeoutTimer != null) {
				mBindTimeoutTimer.cancel();
				mBindTimeoutTimer = null;
				Logger.d("Bind timer cancel." );
			}
		}
		// Loops SERVICE_CONNECTED back through the client Messenger, so the receiver learns of the
		// connection on its own looper.
		return sendMessage(
			SendType.CLIENT,
			TunerMessage.SERVICE_CONNECTED,
			0,
			0,
			null );
	}

	public final boolean sendGetCurrentProgramInfo(
		final int physicalNo ) {

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.GET_CURRENT_PROGRAM_INFO,
			physicalNo,
			0,
			null );
	}

	/**
	 * Maps success to 0 and failure to -1 in arg1.
	 */
	public final boolean sendPrepareReservationComp(
		final boolean isSuccess ) {
		final int result = (isSuccess ? 0 : -1);

		return sendMessage(
			SendType.SERVICE,
			TunerMessage.PRESTART_RESERVATION_COMP,
			result,
			0,
			null );
	}

	/**
	 * Common send path: null arguments or an invalid message return false. SERVICE targets the
	 * bound service and sets replyTo; CLIENT targets this manager's own handler. The result is
	 * true only after a send succeeds.
	 */
	private final boolean sendMessage(
		final SendType sendType,
		final TunerMessage tunerMessage,
		final int arg1,
		final int arg2,
		final Bundle args ) {
		if(null == sendType){
			Logger.w( "Send Message is Failed. (SendType Enum Object is null)" );
			return false;
		}
		if(null == tunerMessage){
			Logger.w( "Send Message is Failed. (TunerMessage Enum Object is null)" );
			return false;
		}

		final int what = tunerMessage.getId();
		if (getInvalidMessages().contains( tunerMessage )) {
			Logger.w("Tuner Message is Invalid. [%1$s (%2$d)]", tunerMessage, what );
			return false;
		}

		// The Message comes from the framework pool with no target handler, since delivery goes
		// through a Messenger.
		final Message msg = Message.obtain(null, what, arg1, arg2);
		if(null == msg){
			Logger.w( "Send Message is Failed. (Message Object is null)" );
			return false;
		}

		if (null != args) {
			msg.setData(args);
		}

		Messenger messenger = null;
		switch (sendType) {

			case SERVICE:
				messenger = mServiceMessenger.get();
				// replyTo lets the service answer into the client MessageHandler; CLIENT messages
				// need none.
				msg.replyTo = mClientMessenger;
				break;

			case CLIENT:
				messenger = mClientMessenger;
				break;

			default:
				break;
		}

		// For SERVICE this is null whenever not connected, so every service request fails with
		// false before bind completes.
		if(null == messenger){
			Logger.w( "Send Message is Failed. (Messenger Object is null)" );
			return false;
		}

		Logger.i(
			new Throwable(),
			3,
			6,
			"%1$s (SendType = [%2$s])",
			TunerManager.getSendMessageText( msg ),
			sendType );

		// Up to 10 attempts with a 100 ms pause between them and none after the last, so a
		// persistently full buffer blocks the caller for about 900 ms before returning false.
		final int SEND_MAX_RETRY = 10;
		final int SEND_RETRY_WAIT_TIME = 100;

		// Retry only while the transaction buffer is too full
		for (int retry = 0; retry < SEND_MAX_RETRY; retry++) {
			try {
				messenger.send( msg );
				return true;
			} catch (TransactionTooLargeException tle) {
				LoggerRTM.w(tle, "Failed to send message  %dst try", retry);
				if (retry < (SEND_MAX_RETRY - 1) ) {
					try {
						Thread.sleep(SEND_RETRY_WAIT_TIME);
					} catch (InterruptedException e) {
						Logger.w(e, "Failed to wait next send message  %dst try", retry);
						e.printStackTrace();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Concurrent set ordered by enum declaration order, readable and writable from any thread
	 * without extra locking.
	 */
	private final ConcurrentSkipListSet<TunerMessage> mInvalidMessages = new ConcurrentSkipListSet<TunerMessage>();

	/**
	 * Callbacks are held atomically because they are read on binder and timer threads while
	 * callers may replace them.
	 */
	private final AtomicReference<IDelegate.IAction> mOnDied = new AtomicReference<IDelegate.IAction>();
	private final AtomicReference<IDelegate.IAction1<ComponentName>> mOnDisconnected = new AtomicReference<IDelegate.IAction1<ComponentName>>();
	private final AtomicReference<IDelegate.IAction1<ComponentName>> mOnBindTimeouted = new AtomicReference<IDelegate.IAction1<ComponentName>>();

	private final Context mContext;
	private final MessageHandler mMessageHandler;
	private final Messenger mClientMessenger;
	private final DeviceInfo mDeviceInfo;

	/**
	 * Null means disconnected; written by onServiceConnected and cleared only by release().
	 */
	private final AtomicReference<Messenger> mServiceMessenger = new AtomicReference<Messenger>();
	private final TunerServiceConnection mTunerServiceConnection;

	/**
	 * Guarded by mSyncBindTimer; non-null only while a bind timeout is pending.
	 */
	private Timer mBindTimeoutTimer = null;
	private Object mSyncBindTimer = new Object();
	/**
	 * Cancels any pending timer and schedules a new one on a daemon Timer thread; the timeout
	 * fires with a null component name.
	 */
	private void startBindTimer (long delayMillis) {
		synchronized (mSyncBindTimer) {
			if (mBindTimeoutTimer != null) {
				mBindTimeoutTimer.cancel();
			}
			mBindTimeoutTimer = new Timer(true);
			mBindTimeoutTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					onBindTimerTimeouted(null);
				}
			}, delayMillis);
		}
	}
	/**
	 * Runs on the Timer thread. If the service connected first it does nothing; otherwise it
	 * clears the timer field and invokes the callback while still holding the lock, so a
	 * concurrent sendServiceConnected waits until the callback returns.
	 */
	public final void onBindTimerTimeouted(ComponentName name) {
		LoggerRTM.e("Bind Timeouted.");
		final IDelegate.IAction1<ComponentName> onBindTimeouted = mOnBindTimeouted.get();
		synchronized (mSyncBindTimer) {
			if (isConnected()) {
				// Connected before the timeout fired.
				return;
			}

			mBindTimeoutTimer = null;
			if (null != onBindTimeouted) {
				onBindTimeouted.invoke(name);
			}
		}
	}

	/**
	 * Static nested connection with an explicit manager reference, giving direct access to the
	 * manager's messenger and callback fields.
	 */
	private final static class TunerServiceConnection
		implements ServiceConnection
	{
		// \ Instance Part ============================================================================

		private TunerServiceConnection(
			final TunerManager manager ) {
			if (null == manager) {
				throw new NullPointerException( "TunerManager Object is null." );
			}
			mTunerManager = manager;

		}

		@Override
		public final void onServiceConnected(
			final ComponentName name,
			final IBinder service )
		{
			Logger.i( "Tuner Service Connected." );
			if (null == service) {
				LoggerRTM.e( "Tuner Service Binder Object is null." );
				return;
			}

			// A binder that is null, not alive or cannot be linked leaves the messenger unset, so
			// the manager stays disconnected and the pending bind timer later reports a timeout.
			if (!service.isBinderAlive()) {
				LoggerRTM.e( "Tuner Service is not alive." );
				return;
			}

			try {
				// Linking before the messenger is published ensures a death after publishing
				// always reaches release().
				service.linkToDeath( mDeathRecipient, 0 );
			} catch (final RemoteException e) {
				LoggerRTM.e( e, "Tuner Service has already died." );
				return;
			}

			mTunerManager.mServiceMessenger.set( new Messenger( service ) );
			mTunerManager.sendServiceConnected();
		}

		@Override
		public final void onServiceDisconnected(
			final ComponentName name )
		{
			LoggerRTM.e( "Tuner Service Disconnected." );
			// release() invokes the callback before clearing the messenger, so isConnected() still
			// returns true inside it.
			final IDelegate.IAction1<ComponentName> onDisconnected = mTunerManager.mOnDisconnected.get();

			release(new IDelegate.IAction() {
				@Override
				public final void invoke() {
					if (null != onDisconnected) {
						onDisconnected.invoke(name);
					}
				}
			});
		}

		// \ Instance Part : Local ====================================================================

		private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
			@Override
			public final void binderDied() {
				LoggerRTM.e( "Tuner Service has died." );
				final IDelegate.IAction onDied = mTunerManager.mOnDied.get();

				release(new IDelegate.IAction() {
					@Override
					public final void invoke() {
						if (null != onDied) {
							onDied.invoke();
						}
					}
				});
			}
		};

		private final void release() {
			release(null);
		}

		/**
		 * The action and the unlink share one try, so an exception from the action skips unlinking
		 * but is only logged; the finally block clears the service Messenger in every case.
		 */
		private final void release(IDelegate.IAction action) {
			try {
				if (action != null) {
					action.invoke();
				}
				unlinkToDeath();
			} catch (final Exception e) {
				Logger.w(e);
			} finally {
				mTunerManager.mServiceMessenger.set( null );
			}
		}

		/**
		 * Skips unlinking when nothing is published or the binder is already dead; false means no
		 * unlink took place.
		 */
		private final boolean unlinkToDeath() {
			final Messenger messenger = mTunerManager.mServiceMessenger.get();
			if (null == messenger) {
				return false;
			}

			final IBinder service = messenger.getBinder();
			if ((null == service) ||
				(!service.isBinderAlive()))
			{
				return false;
			}

			try {
				final boolean unlink = service.unlinkToDeath( mDeathRecipient, 0 );
				if (unlink) {
					Logger.i( "Unlink to death has successful." );
				} else {
					Logger.w( "Unlink to death has failed." );
				}
				return unlink;
			} catch (final NoSuchElementException e) {
				Logger.w( e, "Unlink to death has failed." );
				return false;
			}
		}

		private final TunerManager mTunerManager;

		// / Instance Part ============================================================================
	}

	// / Instance Part ============================================================================
}
