/*
 * Serves a tuner service's request messages from client processes: it connects and disconnects the
 * tuner, reconnects it, checks and books tuner resources, keeps notify receivers, and reports
 * device info, firmware, font and state. The first connection runs processFirstSetting, which
 * loads the native library, initialises the control interface, sets its paths and BML data, and
 * applies the font. Later connections only book a resource and raise the connection count held by
 * the device controller. The disconnect that brings the count to zero tears the device down.
 * Connection changes run under the device lock, and the receiver map runs under the message
 * receiver lock. When the app's binder dies, the tuner is halted, notifications are cancelled, and
 * the service is asked to disconnect the leftover preview assignments.
 */
package jp.quavirel.px02.stationtv.localtuner.full.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Record.RecordStopResult;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Service.ConnectRequest;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Service.ConnectRequestLock;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.ConnectDeviceResult;
import jp.co.quavirel.px02.AirTunerService.Message.ConnectingInfo;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager.TunerState;
import jp.co.quavirel.px02.AirTunerService.common.AirTunerInfo;
import jp.co.quavirel.px02.AirTunerService.common.AppSettingLoader;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.common.CheckTunerResource;
import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.common.LocalTunerLibString;
import jp.co.quavirel.px02.AirTunerService.common.SdMountChecker;
import jp.co.quavirel.px02.AirTunerService.common.VersionClass;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.ProductTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SegmentTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface.SourceTypeT;
import jp.co.quavirel.px02.AirTunerService.custom.ReservationServiceClient;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.SystemPropertiesProxy;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.mm.IReleaseRequest;
import jp.quavirel.px02.stationtv.mm.MmbServiceAccess;
import jp.quavirel.px02.tunerservice.BmlInterface;
import jp.quavirel.px02.tunerservice.BmlInterface.AreaCode;
import jp.quavirel.px02.tunerservice.IDeviceController;
import jp.quavirel.px02.tunerservice.IServiceInterface;

/**
 * Each public handler takes a request Message. It returns the reply, or null when nothing is
 * returned or the reply goes out through mDeviceController.SendMessage.
 */
public class ServiceInterface implements IServiceInterface {

	/**
	 * Notification ids passed to NotificationManager. The death recipient below cancels LEVEL_INFO
	 * and RESERVATION_WATCH, and cancels RECORDING only outside a reservation. With the top bit
	 * set, these values are negative ints in Java.
	 */
	public static final int NOTIFICATION_ID_LEVEL_INFO = 0x80000000;
	public static final int NOTIFICATION_ID_RESERVATION = 0x80000001;
	public static final int NOTIFICATION_ID_RESERVATION_RINGTONE = 0x80000002;
	public static final int NOTIFICATION_ID_RESERVATION_WATCH = 0x80000003;
	public static final int NOTIFICATION_ID_RESERVATION_WATCH_ALARM = 0x80000004;
	public static final int NOTIFICATION_ID_RECORDING = 0x80000005;
	public static final int NOTIFICATION_ID_POWER_SAVE_MODE_MUTE = 0x80000066;
	public static final int NOTIFICATION_ID_WARNING_TEMPERATURE = 0x80000064;
	public static final int NOTIFICATION_ID_WARNING_LOW_BATTERY = 0x80000065;
	private static final int INTERFACE_VERSION = 1;
	/**
	 * BinderDiedCoreProcess matches this as a substring of registered receiver keys. Each
	 * sub-process signature begins with this text, so the sub-process test must run first to keep
	 * those receivers.
	 */
	private static final String MAIN_PROCESS_SIGNATURE = "jp.quavirel.px02.stationtv";
	private static final String[] SUB_PROCESS_SIGNATURES = new String[] { "jp.quavirel.px02.stationtv.localtuner.full.services.reservation.processors",
																		"jp.quavirel.px02.stationtv.localtuner.minitv.MiniTvService",
																		"jp.quavirel.px02.stationtv.localtuner.framework.RecordDataService",
																		"jp.quavirel.px02.stationtv.localtuner.full.services.manager.ServiceManager"};
	/**
	 * Static, so it is shared by every instance and looked up once. After a failed lookup it holds
	 * an empty string, and the next SetBmlFirstRequiredInfo call tries the lookup again.
	 */
	private static String mImei = null; /* デバイスID */
	/**
	 * Static and overwritten by each constructor call. It is passed unchanged to
	 * setBmlFirstRequiredInfo as the HTML user agent.
	 */
	private static String mUserAgentForHTML = null;
	/**
	 * Static; set lazily by GetCacheDir. DeleteCacheDir does nothing while it is still null.
	 */
	private static File mCacheFile = null;
	private ControlInterface mControlInterface;
	private Context mContext;
	/**
	 * Maps a client class name to its reply Messenger. A second registration under the same name
	 * replaces the first. GetNotifyMessengerList hands out this same map, not a copy.
	 */
	private HashMap<String, Messenger> mNotifyMessengerList;
	private IDeviceController mDeviceController = null;
	private CheckTunerResource mCheckTunerResource = null;
	private String mFontPath = null;
	/**
	 * Default type. No font reaches the control interface until some call supplies a non-blank
	 * path, because mFontPath starts as null.
	 */
	private FontType mFontType = FontType.MARU_GOTHIC;
	/**
	 * Set to true by a TV_PREVIEW connect. Cleared by a TV_PREVIEW disconnect that is not a move
	 * to the background.
	 */
	private boolean mAppConnect = false;
	/**
	 * Holds at most one state, chosen when TV_PREVIEW disconnects with the Background flag. It is
	 * cleared by a foreground TV_PREVIEW disconnect.
	 */
	private EnumSet<TunerState> mBackgroundTunerState = EnumSet.noneOf(TunerStateManager.TunerState.class);
	private ProcessKillingManager mProcessKillingManager = null;
	/**
	 * Shared helper. Every ConnectDevice calls wakeLock and every DisconnectDevice calls release,
	 * so the two stay paired per call. PrepareToSuspend can force a release.
	 */
	private WakelockHelper mLock = null; 
	/**
	 * Null until the first ConnectDevice, or a ReConnectDevice that finds it null. It is then used
	 * for the firmware and font calls.
	 */
	private ProductTypeT mProductType = null;
	/**
	 * Set while ReConnectDevice has destroyed the control interface and no first setting has
	 * succeeded since, so a ConnectDevice joining the held connections runs init again.
	 */
	private boolean mNeedFirstSetting = false;
	public ServiceInterface(ControlInterface dtvif, Context ctx, IDeviceController deviceController, String userAgent) {
		mControlInterface = dtvif;
		mContext = ctx;
		mDeviceController = deviceController;
		mNotifyMessengerList = new HashMap<String, Messenger>();
		mCheckTunerResource = new CheckTunerResource(dtvif, mContext);
		mUserAgentForHTML = userAgent;
		mProcessKillingManager = new ProcessKillingManager(mContext);
		mAppConnect = false;
		mBackgroundTunerState.clear();
		mLock = WakelockHelper.getInstance();
	}

	@Override
    public void DeleteCacheDir() {
		// Removes the cache directory and its contents through the recursive DeletePath.
		DeletePath(mCacheFile);
	}
	
	@Override
	public HashMap<String, Messenger> GetNotifyMessengerList() {
		return mNotifyMessengerList;
	}

	@Override
	public Message ConnectDB(Message request) {
		Bundle data = request.getData();
		String subject = data.getString("String");

		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.CONNECT_DB);
		result.arg1 = 0;
		data = result.getData();
		// The reply path ends in the device UDN. For example, UDN "abc" gives
		// "px02.stationtv.localtunerSv.provider/abc/".
		String uri = "px02.stationtv.localtunerSv.provider/" + mDeviceController.GetDeviceInfo().GetUDN() + "/";
		data.putString("String", uri);

		return result;
	}

	@Override
	public Message SetTimeout(Message request) {
		int timeout = request.arg1;

		return null;
	}

	/**
	 * プレビュー／録画停止処理.<br>
	 *
	 * @param request
	 *            リクエスト
	 * @return なし
	 */
	@Override
	public Message DisconnectDevice(Message request) {
		Bundle data = request.getData();
		// The Bundle needs the app's class loader before it can rebuild the DeviceInfo and
		// AssignType parcelables.
		data.setClassLoader(mContext.getClassLoader());
		DeviceInfo di = data.getParcelable(DeviceInfo.class.getSimpleName());
		AssignType assignType = data.getParcelable(AssignType.class.getSimpleName());
		// A missing flag counts as a normal foreground disconnect.
		boolean restrict = data.getBoolean("Background", false);

		// Without device info nothing is released and the wake lock is left as it is.
		if (di == null) {
			return null;
		}

		LoggerRTM.d("in: assignType=" + assignType);
	    Logger.d(new Throwable());
		// Shares this lock with ConnectDevice, ReConnectDevice and BinderDiedCoreProcess, so count
		// changes and teardown never overlap.
		synchronized (mDeviceController.GetDeviceLock()) {
			if (assignType == AssignType.TV_PREVIEW) {
				// Maps the current tuner state to one background state. SD oneseg or fullseg gives
				// SD_DEVICE_CONNECT_ONESEG; PREVIEW or LT connect gives LT_DEVICE_CONNECT;
				// anything else falls back to SD_DEVICE_CONNECT_ONESEG. For example, {PREVIEW,
				// LT_DEVICE_CONNECT} yields {LT_DEVICE_CONNECT}.
				if(restrict) {
					EnumSet<TunerState> state = TunerStateManager.get();
					mBackgroundTunerState.clear();
					if (state.contains(TunerState.SD_DEVICE_CONNECT_ONESEG)
							|| state.contains(TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
						mBackgroundTunerState.add(TunerState.SD_DEVICE_CONNECT_ONESEG);
					} else if (state.contains(TunerState.PREVIEW)
							|| state.contains(TunerState.LT_DEVICE_CONNECT)) {
						mBackgroundTunerState.add(TunerState.LT_DEVICE_CONNECT);
					} else {
						mBackgroundTunerState.add(TunerState.SD_DEVICE_CONNECT_ONESEG);
					}
				} else {
					if(isAppConnect()) {
						mAppConnect = false;
					}
					mBackgroundTunerState.clear();
				}
			} else if (assignType == AssignType.RESERVATION_RECORD) {
				Logger.i("disconnect device assigned to reservation: tuner state: " + TunerStateManager.get());

                // The count is read before the decrement below, so more than one means another
                // connection stays. The reservation state is dropped only then; a last disconnect
                // clears all state through terminate instead.
                if (mDeviceController.GetConnectedCount() > 1 && TunerStateManager.isReservation() ) {
                    TunerStateManager.removeReservationState();
                }
			}
			// Released before the count checks, so even a disconnect that finds no connection
			// balances its ConnectDevice wake lock.
			if (mLock != null) {
				mLock.release();
				Logger.d("Wake Lock release");
			}

			// Returning here keeps the count from going below zero and avoids freeing a resource
			// twice.
			if (mDeviceController.GetConnectedCount() == 0) {
				LoggerRTM.d("out: already device count(" + "0)");
				return null;
			}

			// The assign type's booking and state entry are removed before the count drops.
			mCheckTunerResource.free(assignType);
			TunerStateManager.removeAssignType(assignType);

            mDeviceController.DecrementConnectdCount();

			int cnt = mDeviceController.GetConnectedCount();
			// Other assign types still use the device, so it stays initialised.
			if (cnt != 0) {
				LoggerRTM.d("out: remain device count(" + cnt + ")");
				return null;
			}

			// GUI通知/画面上のモード更新メッセージを送信
			TunerStateManager.sendDtvStateFinish();

			// 録画終了
			mDeviceController.GetRecordInterface().stopRecordExecuteFast();

			// ストリーム停止
			mDeviceController.GetPlayInterface().stopStreamingExecute(true);

			// プレビュー終了
			mControlInterface.finPreview();

			// 各種インタフェース削除
			mDeviceController.GetOutputInterface().destroySurface();

			// 接続断
			mControlInterface.disconnect();
			// Teardown ends here, after recording, streaming, preview and surface were stopped in
			// that order. With the count at zero, the next ConnectDevice runs the full first
			// setting again.
			mControlInterface.destroy();
			// Clears the shared tuner state, including any background or reservation entries.
			TunerStateManager.terminate();

			// Passing false releases the held resource but keeps the service access and the
			// resource checker open.
			ReleaseResource(false);

			// Tells listeners which device id lost its last connection.
			Message result = Message.obtain(null, AirTunerServiceMessageList.Service.NOTIFY_DISCONNECT_DEVICE);
			result.arg1 = mDeviceController.GetDeviceId();
			mDeviceController.SendMessage(result);

			Logger.i("disconnect last device. assignType:%s", assignType);
			// The null test is needed because assignType is read from the request and never
			// defaulted here.
			if (assignType != null
					&& assignType.equals(AssignType.RESERVATION_RECORD)) {
				// 予約録画の場合はTunerを強制的に解放する。
				AirTunerService.BroadcastReleaseTuner(false);
			}
		}
		LoggerRTM.d("out");

		return null;
	}

	@Override
	public Message ConnectDevice(Message request) {

		// Starts as a failure, so each early return reports ERROR_OTHER_FAIL unless a step sets a
		// more precise code.
		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.CONNECT_DEVICE);
		result.arg1 = ConnectDeviceResult.ERROR_OTHER_FAIL.toValue();

		Bundle data = request.getData();
		data.setClassLoader(mContext.getClassLoader());
		DeviceInfo deviceInfo = data.getParcelable(DeviceInfo.class.getSimpleName());
		// A missing request type defaults to GET_RESOUCE. An unknown name makes valueOf throw
		// IllegalArgumentException.
		ConnectRequest req = ConnectRequest.valueOf(data.getString(ConnectRequest.class.getSimpleName(),
		        ConnectRequest.GET_RESOUCE.name()));
		AssignType assignType = data.getParcelable(AssignType.class.getSimpleName());
		if (deviceInfo == null) {
			return result;
		}
		// Callers that send no assign type are treated as the TV preview.
		if (assignType == null) {
			assignType = AssignType.TV_PREVIEW;
		}

		SourceTypeT sourceType = deviceInfo.GetSourceType();
		// PRODUCT_UNKNOWN here makes the first setting ask the control interface for the product
		// type.
		ProductTypeT productType = ProductTypeT.fromValue(data.getInt("ProductType",
		        ProductTypeT.PRODUCT_UNKNOWN.toValue()));

		LoggerRTM.d("in: assignType=" + assignType + ", sourceType=" + sourceType);
	    Logger.d(new Throwable());
		synchronized (mDeviceController.GetDeviceLock()) {
			// A preview client marks the app as connected and links a death recipient to its
			// replyTo binder. Only the first binder is linked until it dies.
			if (assignType == AssignType.TV_PREVIEW) {
				mAppConnect = true;
				mProcessKillingManager.setAppDeathRecipient(request);
			}
			// The lock is taken before any check, so a failed connect still holds it until a
			// DisconnectDevice releases it.
			if (mLock != null) {
				mLock.wakeLock();
				Logger.d("Wake Lock");
			}

			// A device is already connected and initialised, so this path only books the resource
			// for the new assign type and increments the count. No init runs. After a failed
			// ReConnectDevice the interface is not set up, so the full path below runs instead.
			if (mDeviceController.GetConnectedCount() >= 1 && !mNeedFirstSetting) {
				result.arg1 = ConnectDeviceResult.NO_ERROR.toValue();
				// When a local tuner connects while an LT device is connected, only the local
				// booking runs. Otherwise the resource is checked and requested through the
				// service with the lock check off, because the device is already set up. ACQUIRED
				// counts as success.
				if (sourceType == SourceTypeT.LOCAL_TUNER) {
					if (TunerStateManager.isLTDevice()) {
						result.arg1 = RequestResourceMulitConnect(assignType).toValue();
					} else {
						ConnectDeviceResult ret = CheckResource(sourceType, assignType, req,
								ConnectRequestLock.CHECK_DISABLE);
						boolean isSuccess = ret == ConnectDeviceResult.NO_ERROR
								|| ret == ConnectDeviceResult.ACQUIRED;
						if (!isSuccess) {
							Logger.d("Resource Check Error");
							result.arg1 = ret.toValue();
							LoggerRTM.d("out: ConnectDeviceResult=" + ret);
							return result;
						}
						// Unlike processFirstSetting, the request here runs even when the check
						// returned ACQUIRED.
						ret = RequestResource(sourceType, assignType, req, ConnectRequestLock.CHECK_DISABLE);
						isSuccess = ret == ConnectDeviceResult.NO_ERROR || ret == ConnectDeviceResult.ACQUIRED;
						if (!isSuccess) {
							result.arg1 = ret.toValue();
							// The error stays in arg1 and the shared test below returns it without
							// touching the count.
							Logger.d("Resource must not be conflicted but request error");
						}
					}
				} else {
					// Sources other than the local tuner only book the resource locally for the
					// extra assign type.
					result.arg1 = RequestResourceMulitConnect(assignType).toValue();
				}

				if (result.arg1 != ConnectDeviceResult.NO_ERROR.toValue()) {
					LoggerRTM.d("out: ConnectDeviceResult=" + ConnectDeviceResult.fromValue(result.arg1));
					return result;
				}

				// The assign type and the count change only after the booking succeeded, so
				// DisconnectDevice can undo both one for one.
				TunerStateManager.addAssignType(assignType);

                mDeviceController.IncrementConnectdCount();
				if( assignType == AssignType.TV_PREVIEW ) {
					// When the app starts during a reservation boot, PREVIEW is added so the state
					// shows the app previewing beside the recording.
					if( TunerStateManager.isReservationBoot() ) {
						Logger.d("app start during recording. set preview state.");
						TunerStateManager.add(TunerState.PREVIEW);
                    }
                }

				LoggerRTM.d("out: deviceCount=" + mDeviceController.GetConnectedCount() + ", ConnectDeviceResult="
						+ ConnectDeviceResult.fromValue(result.arg1));
				return result;
			}

			// ライブラリ読み込み：BML関連C言語関数を使用するため
			mControlInterface.loadLibrary(deviceInfo.GetSourceType());

			// リソースの解放要求を受けたときのコールバックを登録
			MmbServiceAccess.getInstance().registCallbackForReleaseResource(new IReleaseRequest() {
				// 解放要求コールバック（強制録画終了処理）
				@Override
				public void releaseRequest() {
					// Runs when the resource service asks for the tuner back. FORCE_FINISH blocks
					// further preview timing. arg2 carries the reply id that
					// ReleaseResourceRequest reads, and the error code marks a forced release.
					Logger.d("releaseRequested");
					TunerStateManager.add(TunerState.FORCE_FINISH);
					// 強制終了を通知するメッセージを送信
					Message request = Message.obtain(null, AirTunerServiceMessageList.Service.RELEASE_RESOURCE_REQUEST); 
					Bundle request_bundle = new Bundle();
					request_bundle.putInt("ErrorCode", RecordStopResult.CONFLICT_FORCE_RELEASE_ERROR.toValue());  
					request.arg2 = AirTunerServiceMessageList.Service.NOTIFY_TUNER_RELEASE_REQUESTED;
					request.setData(request_bundle);
					AirTunerService.sendMessageRetryable(mDeviceController.getServiceMessanger(), request);
				}
			});


			// The product type is detected only when the request did not carry one.
			if (productType == ProductTypeT.PRODUCT_UNKNOWN) {
				productType = mControlInterface.getProductType();
			}
			// Kept for firmware and font calls, and for ReConnectDevice, which reuses it.
			mProductType = productType;

			// A nonzero return has already put the error in result.arg1, and the count is left
			// unchanged.
			if(processFirstSetting(true, deviceInfo, sourceType, assignType, req, result, request,
					ConnectRequestLock.CHECK_ENABLE, productType) != 0){
				LoggerRTM.d("out: ConnectDeviceResult=" + ConnectDeviceResult.fromValue(result.arg1));
				return result;
			}
			// The first connection is counted only after the whole first setting succeeded.
			mDeviceController.IncrementConnectdCount();

			// ナビゲーション用番組リストの内部保持を実施
			mDeviceController.GetChannelInterface().GetChannelList("0", null);
			
			// Announces the new connection with this device's id.
			Message m = Message.obtain(null, AirTunerServiceMessageList.Service.NOTIFY_CONNECT_DEVICE);
			m.arg1 = mDeviceController.GetDeviceId();
			mDeviceController.SendMessage(m);

			// Replaces the ERROR_OTHER_FAIL default that the full path otherwise still carries.
			result.arg1 = ConnectDeviceResult.NO_ERROR.toValue();
		}
		LoggerRTM.d("out: deviceCount=" + mDeviceController.GetConnectedCount() + ", ConnectDeviceResult="
				+ ConnectDeviceResult.fromValue(result.arg1));
		return result;
	}

	@Override
	public Message ReleaseResourceRequest(Message request) {
		Logger.v("in");

		// arg2 is the message id used for the completion reply sent below.
		int replyMsgId = request.arg2;

		// すべてのチューナ状態において、完了が返るべき
		if (!((AppSettingLoader.getInstance().getSupportTunerType() == 1) && (replyMsgId == AirTunerServiceMessageList.Service.NOTIFY_BATTERY_LOW_TO_FINISH_APP))) {
			// 強制終了状態にする すべてのプレビールータイミングの抑止
			Logger.v("TunerState.FORCE_FINISH");
			// Reached in every case except supported tuner type 1 with a
			// NOTIFY_BATTERY_LOW_TO_FINISH_APP reply, where only the completion reply is sent.
			TunerStateManager.add(TunerState.FORCE_FINISH);

			// 録画ルーチンが呼ばれている場合 録画停止を行う
			if(TunerStateManager.isRecording())
				mDeviceController.GetRecordInterface().StopRecord(request);
	
			
			// プレビュールーチンが呼ばれている場合 プレビュースレッド終了(stop, delete_interface)を行う
			if (mControlInterface.stopPreview() != 0) {
				// A failed stop is only logged, so the completion reply still goes out.
				Logger.i("stopPreview failed in releaseRequested but I have to do next");
			}
		}
		
		// 完了メッセージ送信
		Message msg = Message.obtain(null, replyMsgId);
		// The reply goes out through the device controller, and the method returns null.
		msg.arg1 = mDeviceController.GetDeviceId();
		mDeviceController.SendMessage(msg);
		return null;
	}
	
	@Override
	public Message CheckResource(Message request) {
		Logger.d("Enter");

		// ライブラリ読み込み：BML関連C言語関数を使用するため
		mControlInterface.loadLibrary(SourceTypeT.LOCAL_TUNER);

		// Failure is the default, so a request without device info gets ERROR_OTHER_FAIL.
		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.CHECK_RESOURCE);
		result.arg1 = ConnectDeviceResult.ERROR_OTHER_FAIL.toValue();

		Bundle data = request.getData();
		data.setClassLoader(mContext.getClassLoader());
		DeviceInfo deviceInfo = data.getParcelable(DeviceInfo.class.getSimpleName());
		ConnectRequest req = ConnectRequest.valueOf(data.getString(ConnectRequest.class.getSimpleName(),
		        ConnectRequest.GET_RESOUCE.name()));
		AssignType assignType = data.getParcelable(AssignType.class.getSimpleName());
		if (deviceInfo == null) {
			return result;
		}
		ControlInterface.SourceTypeT sourceType = deviceInfo.GetSourceType();
		ConnectRequestLock lockCheck = ConnectRequestLock.CHECK_DISABLE;
		// The lock check is enabled only while nothing is connected, as in ConnectDevice, which
		// enables it only for the first setting.
		if (mDeviceController.GetConnectedCount() < 1) {
			lockCheck = ConnectRequestLock.CHECK_ENABLE;
		}
		ConnectDeviceResult ret = CheckResource(sourceType, assignType, req, lockCheck);
		// ACQUIRED is reported to the caller as NO_ERROR.
		boolean isSuccess = ret == ConnectDeviceResult.NO_ERROR || ret == ConnectDeviceResult.ACQUIRED;

		if (!isSuccess) {
			Logger.d("Resource Check Error");
			result.arg1 = ret.toValue();
			Logger.d("ConnectDeviceResult = " + ret);
			return result;
		}

		result.arg1 = ConnectDeviceResult.NO_ERROR.toValue();
		Logger.d("Exit ConnectDeviceResult = " + ConnectDeviceResult.fromValue(result.arg1));

		return result;
	}

	@Override
	public Message SetForceLock(Message request) {
		Logger.d("Enter");
		Logger.d("request.arg1 = " + request.arg1);
		boolean force = false;
		// Only 1 turns force lock on; any other value turns it off.
		if (request.arg1 == 1) {
			force = true;
		}
		mCheckTunerResource.setIsForceLock(force);
		Logger.d("Exit");
		return null;
	}

	/**
	 * Books the resource in two places, in order: the local checker, then the resource service. If
	 * the service refuses, the local booking is freed so both stay in step. NOT_GET_RESOUCE skips
	 * both and reports NO_ERROR. GET_FORCE_RESOUCE asks the service for a forced acquisition. It
	 * never returns ACQUIRED.
	 */
	private ConnectDeviceResult RequestResource(SourceTypeT sourceType, AssignType assignType, ConnectRequest req,
	        ConnectRequestLock lockCheck) {

		// ロック要求タイプ
		if (req == ConnectRequest.NOT_GET_RESOUCE) {
			return ConnectDeviceResult.NO_ERROR;
		}

		// 使用優先度付きのリソース要求の場合は強制リソース取得
		boolean isForceGet = false;
		if (req == ConnectRequest.GET_FORCE_RESOUCE) {
			isForceGet = true;
		}

		if (!mCheckTunerResource.getResouce(assignType, lockCheck)) {
			return ConnectDeviceResult.ERROR_FAIL_REQUEST_RESOURCE;
		}

		if (!MmbServiceAccess.getInstance().requestResource(sourceType, assignType, isForceGet)) {
			mCheckTunerResource.free(assignType);
			return ConnectDeviceResult.ERROR_FAIL_REQUEST_RESOURCE;
		}

		return ConnectDeviceResult.NO_ERROR;
	}

	/**
	 * Books only in the local checker, with the lock check off, and asks the resource service
	 * nothing. This fits a device that is already connected.
	 */
	private ConnectDeviceResult RequestResourceMulitConnect(AssignType assignType) {
		ConnectDeviceResult result = ConnectDeviceResult.NO_ERROR;
		if (!mCheckTunerResource.getResouce(assignType, ConnectRequestLock.CHECK_DISABLE)) {
			return ConnectDeviceResult.ERROR_FAIL_REQUEST_RESOURCE;
		}
		return result;
	}

	/**
	 * Runs under the message receiver lock. Every call releases the service resource; closeService
	 * true also closes the service access and the local checker.
	 */
	@Override
	public void ReleaseResource(boolean closeService) {

		Logger.d("LOCK START mDeviceController.GetMessageReceiverLock()");
		synchronized (mDeviceController.GetMessageReceiverLock()) {
			MmbServiceAccess.getInstance().releaseResource();
			if (closeService) {
				MmbServiceAccess.getInstance().close();
				mCheckTunerResource.close();
			}
		}
		Logger.d("LOCK END mDeviceController.GetMessageReceiverLock()");

	}

	/**
	 * Checks run in order: the lock state (ERROR_TUENR_RESTRICT), then NOT_GET_RESOUCE, which
	 * passes at once, then the local booking (ERROR_ALREADY_USED_STRONG), and then the service.
	 * Only the service can return ACQUIRED. Because the lock test runs first, a request that takes
	 * no resource can still be refused.
	 */
	private ConnectDeviceResult CheckResource(SourceTypeT sourceType, AssignType assignType, ConnectRequest req,
	        ConnectRequestLock lockCheck) {

		if (!mCheckTunerResource.checkLock(lockCheck)) {
			return ConnectDeviceResult.ERROR_TUENR_RESTRICT;
		}

		// ロック要求タイプ
		if (req == ConnectRequest.NOT_GET_RESOUCE) {
			return ConnectDeviceResult.NO_ERROR;
		}

		// 使用優先度付きのリソース要求の場合は強制リソース取得
		boolean isForceGet = false;
		if (req == ConnectRequest.GET_FORCE_RESOUCE) {
			isForceGet = true;
		}

		if (!mCheckTunerResource.checkResource(assignType)) {
			return ConnectDeviceResult.ERROR_ALREADY_USED_STRONG;
		}

		// サービス呼び出し
		ConnectDeviceResult result = MmbServiceAccess.getInstance().checkResource(sourceType, assignType, isForceGet);
		Logger.d("ConnectDeviceResult = " + result);
		return result;
	}

	/**
	 * 接続済みのデバイスに再接続を行う。
	 *
	 * @param request
	 * @return 正常に接続した場合、errorcodeは "0"
	 */
	@Override
	public Message ReConnectDevice(Message request) {
		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.RECONNECT_DEVICE);
		// -1 is the failure code used by the early returns unless a step sets a more precise one.
		result.arg1 = -1;

		Bundle data = request.getData();
		data.setClassLoader(mContext.getClassLoader());
		DeviceInfo di = data.getParcelable(DeviceInfo.class.getSimpleName());
		if (di == null) {
			return result;
		}
		ControlInterface.SourceTypeT sourceType = di.GetSourceType();
		AssignType assignType = data.getParcelable(AssignType.class.getSimpleName());
		if (null == assignType) {
			assignType = AssignType.TV_PREVIEW;
		}

		EnumSet<TunerState> state = TunerStateManager.get();
		// An SD device in any of the four reservation states is refused before the lock is taken.
		if (sourceType.equals(ControlInterface.SourceTypeT.SD)
				&& (state.contains(TunerState.RESERVATION_PRE_RECOR_WAITING)
						|| state.contains(TunerState.RESERVATION_PRE_RECOR_COMP)
						|| state.contains(TunerState.RESERVATION_RECORD_PENDING)
						|| state.contains(TunerState.RESERVATION_RECORD))) {
			Logger.i("failed to reconnect in reservation state. assignType:%s", assignType);
			result.arg1 = ConnectDeviceResult.ERROR_ALREADY_USED_CONFIRM.toValue();
			return result;
		}

		int deviceCount = mDeviceController.GetConnectedCount();
		LoggerRTM.d("in: assignType=" + assignType + ", sourceType=" + sourceType + ", deviceCount=" + deviceCount);
		Logger.d(new Throwable());
		synchronized (mDeviceController.GetDeviceLock()) {
			// Checked again inside the lock because the count logged above was read outside it.
			if (mDeviceController.GetConnectedCount() == 0) {
				LoggerRTM.e("out: called reconnect but not connected");
				return result;
			}

			// The connection count is not changed here, so every held connection stays counted
			// across the reconnect.
			mControlInterface.destroy();
			mNeedFirstSetting = true;

			// 機種判別をする。
            if( mProductType == null ) {
                Logger.w( "ProductType is null" );
                mProductType = mControlInterface.getProductType();
            }

			// Forces the resource request with the lock check off. isConnect false lets an SD root
			// path error pass and keeps a failed init from freeing resources.
			if(processFirstSetting(false, di, sourceType, assignType, ConnectRequest.GET_FORCE_RESOUCE, result,
					request, ConnectRequestLock.CHECK_DISABLE, mProductType) != 0){
				LoggerRTM.d("out: ConnectDeviceResult=" + ConnectDeviceResult.fromValue(result.arg1));
				return result;
			}
			// 0 reports success, as the Javadoc states.
			result.arg1 = 0;
		}
		LoggerRTM.d("out: ConnectDeviceResult=" + ConnectDeviceResult.fromValue(result.arg1));
		return result;
	}

	@Override
	public Message RegisterNotifyMessageReceiver(Message request) {
		Logger.d("LOCK START mDeviceController.GetMessageReceiverLock()");
		synchronized (mDeviceController.GetMessageReceiverLock()) {
			Bundle bundle = request.getData();
			// The client's class name is the key. A repeat registration replaces the earlier
			// Messenger.
			String key = bundle.getString("className");
			mNotifyMessengerList.put(key, request.replyTo);

			Message result = Message.obtain(null, AirTunerServiceMessageList.Service.REGISTER_NOTIFY_MESSAGE_RECEIVER);
			result.arg1 = 0;
			result.arg2 = mDeviceController.GetDeviceId();
			Logger.d("register className = " + key);
			Logger.d("register mNotifyMessengerList = " + mNotifyMessengerList);
			Logger.d("LOCK END mDeviceController.GetMessageReceiverLock()");
			return result;
		}
	}

	@Override
	public Message UnregisterNotifyMessageReceiver(Message request) {
		Message result = null;
		Logger.d("LOCK START mDeviceController.GetMessageReceiverLock()");
		synchronized (mDeviceController.GetMessageReceiverLock()) {
            String key = "";
			try {
				// The reply is built first, so an exception while reading the bundle is caught and
				// the reply built so far is still returned.
				result = Message.obtain(null, AirTunerServiceMessageList.Service.UNREGISTER_NOTIFY_MESSAGE_RECEIVER);
				if (result != null) {
					result.arg1 = 0;
					result.arg2 = mDeviceController.GetDeviceId();
				}
				Bundle bundle = request.getData();
				key = bundle.getString("className");

				mNotifyMessengerList.remove(key);
				Logger.d("unregister className = " + key);
				Logger.d("unregister mNotifyMessengerList = " + mNotifyMessengerList);

			} catch (Exception e) {
			}
			Logger.d("LOCK END mDeviceController.GetMessageReceiverLock()");
			return result;
		}
	}

	@Override
	public Message GetDeviceInfo(Message request) {
		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.GET_DEVICE_INFO);
		result.arg1 = 0;

		// When the tuner gives no info, the controller's DeviceInfo is returned with its current
		// fields.
		DeviceInfo info = mDeviceController.GetDeviceInfo();
		AirTunerInfo tunerInfo = mControlInterface.getAirTunerInfo();
		if (tunerInfo != null) {
			info.SetFriendlyName(tunerInfo.getFriendlyName());
			info.SetModelName(tunerInfo.getModelName());
			info.SetModelNumber(tunerInfo.getModelNumber());
			info.SetMacAddress2GHz(tunerInfo.getMacAddress2GHz());
			info.SetMacAddress5GHz(tunerInfo.getMacAddress5GHz());
			info.SetMacAddressEther(tunerInfo.getMacAddressEther());
            // Joins the three parts with dots; for example, major 2, minor 1 and sub-minor 3 give
            // "2.1.3".
            VersionClass tunerVersion = tunerInfo.getVersion();
            String version = "";
            version += tunerVersion.getMajorVersion();
            version += ".";
            version += tunerVersion.getMinorVersion();
            version += ".";
            version += tunerVersion.getSubMinorVersion();
			info.SetVersion(version);
			info.SetSerialNumber(tunerInfo.getSerialNumber());
			// A storage state other than these three leaves the stored value as it was.
			switch (tunerInfo.getStorageState()) {
			case NOT_CONNECTED:
				info.SetStorageState(DeviceInfo.StrageState.NOT_CONNECTED);
				break;
			case NOT_INITIALIZED:
				info.SetStorageState(DeviceInfo.StrageState.NOT_INITIALIZED);
				break;
			case USEABLE:
				info.SetStorageState(DeviceInfo.StrageState.USEABLE);
				break;

			default:
				break;
			}

			info.SetStorageTotal(tunerInfo.getStorageTotal());
			info.SetStorageUsed(tunerInfo.getStorageUsed());
			info.SetStorageFree(tunerInfo.getStorageFree());
		}

		result.getData().putParcelable("DeviceInfo", info);
		return result;
	}

	@Override
	public Message GetInterfaceVersion(Message request) {
		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.GET_INTERFACE_VERSION);
		result.arg1 = 1; // バージョンは1固定
		return result;
	}

	@Override
	public Message CheckUpdateFirmware(Message request) {
		return mControlInterface.checkUpdateFirmware(mProductType);
	}

	@Override
	public Message UpdateFirmware(Message request) {

		int updateDongleFirmwareUpdateResult = mControlInterface.updateDongleFirmwareUpdate(mProductType);
		// A nonzero start result is reported at once through NotifyUpdateFirmwareComplete with
		// that code.
		if (updateDongleFirmwareUpdateResult != 0) {
			LoggerRTM.e("failed to update firmware. result=" + updateDongleFirmwareUpdateResult);
			NotifyUpdateFirmwareComplete(updateDongleFirmwareUpdateResult);
		}
		
		return null;
	}

	private void NotifyUpdateFirmwareComplete(int result) {
		Message send = Message.obtain(null, AirTunerServiceMessageList.Service.NOTIFY_UPDATE_FIRMWARE_COMPLETE);
		send.arg1 = result;
		mDeviceController.SendMessage(send);
	}

	// ペアリング認証
	@Override
	public Message AuthenticatePairing(Message request) {
		int errno = -1;
		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.AUTHENTICATE_PAIRING);
		Bundle data = request.getData();
		// The public key arrives under the "byte[]" key, and the control interface's return code
		// becomes arg1.
		byte[] publicKey = data.getByteArray("byte[]");
		errno = mControlInterface.requestPairingAuth(publicKey);
		result.arg1 = errno;

		return result;
	}

	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AirTunerServiceMessageList.Service.NOTIFY_UPDATE_FIRMWARE_COMPLETE: // firmware update の処理完了を通知するメッセージID
				Message send = Message.obtain(null, AirTunerServiceMessageList.Service.NOTIFY_UPDATE_FIRMWARE_COMPLETE);
				send.arg1 = msg.arg1;
				mDeviceController.SendMessage(send);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public Message SetFont(Message request) {
		// arg1 holds the font type value and the bundle holds the path; setFont decides what is
		// stored and applied.
		int fontType = request.arg1;
		Bundle data = request.getData();
		String fontPath = data.getString("FontPath");
		setFont(fontType, fontPath);
		return null;
	}

	/**
     * フォントタイプとフォントパスをセットする。. <br>
     *
     * @param fontType
     *            フォントタイプ
     * @param fontPathIn
     *            フォントのパス
     */
    public void setFont(final int fontType, final String fontPathIn) {
        FontType fontTypeIn = null;

        // A value matching neither type leaves fontTypeIn null.
        if (fontType == FontType.MARU_GOTHIC.getValue()) {
            fontTypeIn = FontType.MARU_GOTHIC;
        } else if (fontType == FontType.KAKU_GOTHIC.getValue()) {
            fontTypeIn = FontType.KAKU_GOTHIC;
        }

        String fontPathTarget;
        FontType fontTypeTarget;

        // フォント情報が渡された場合は記憶する。
        if (StringUtility.isNullOrWhiteSpace(fontPathIn)) {
            // 渡されていない場合は記憶しているフォント情報を使用する。
            fontPathTarget = this.mFontPath;
            fontTypeTarget = this.mFontType;
        } else {
            // A non-blank path is stored together with its type, even a null type. A later call
            // without a path then reuses that pair and applies nothing while the type is null.
            this.mFontPath = fontPathIn;
            this.mFontType = fontTypeIn;
            // 渡されていたら、そのまま使う
            fontPathTarget = fontPathIn;
            fontTypeTarget = fontTypeIn;
        }

        // The font is applied only when both the path and the type are known.
        if (    (fontPathTarget != null)
                && (fontTypeTarget != null)) {
            mControlInterface.setFont(fontTypeTarget, fontPathTarget, mProductType);
        }
    }
    
    @Override
    public Message UpdateBmlFirstRequiredInfo(Message request) {
	    Logger.d("UpdateBmlFirstRequiredInfo in" );
	    SetBmlFirstRequiredInfo();
	    return null;
    }

	/**
	 * Sets up the control interface for one source type and returns 0, or -1 with result.arg1 set
	 * to the error. SD and FS release resources and init. LOCAL_TUNER checks and books resources
	 * first. Then the SD root, file, storage and BML settings run, followed by the area code and
	 * the font. isConnect true makes an SD root error fatal and rolls back bookings made here when
	 * init fails.
	 */
	private int processFirstSetting(boolean isConnect, DeviceInfo deviceInfo, SourceTypeT type, AssignType assignType,
	        ConnectRequest req, Message result, Message request, ConnectRequestLock lockCheck, ProductTypeT productType) {

		Logger.d("in, isConnect=" + isConnect);

		int err;

		// Whether fullseg BML runs depends on the product type passed in.
		boolean isFullsegBmlRun = AppSettingLoader.getInstance().isFullsegBmlEnabled(productType);

		ConnectingInfo connectingInfo = new ConnectingInfo(assignType, deviceInfo.GetSegmentType(), type);
		if (type == SourceTypeT.SD) {

			// SD books no tuner resource, so any resource still held is released before init.
			ReleaseResource(false);

			if (mControlInterface.init(deviceInfo.GetSourceType(), deviceInfo.GetSegmentType(), isFullsegBmlRun, productType) != 0) {
				Logger.d("init failed");
				result.arg1 = ConnectDeviceResult.ERROR_INIT.toValue();
				return -1;
			}
			// The tuner state records exactly one connect kind, together with its connecting info.
			TunerStateManager.add(TunerState.SD_DEVICE_CONNECT_ONESEG, connectingInfo);
			TunerStateManager.remove(TunerState.SD_DEVICE_CONNECT_FULLSEG);
			TunerStateManager.remove(TunerState.LT_DEVICE_CONNECT);

		} else if (type == SourceTypeT.FS) {

			ReleaseResource(false);

			if (mControlInterface.init(deviceInfo.GetSourceType(), deviceInfo.GetSegmentType(), isFullsegBmlRun, productType) != 0) {
				Logger.d("init failed");
				result.arg1 = ConnectDeviceResult.ERROR_INIT.toValue();
				return -1;
			}

			if (isConnect) {
				TunerStateManager.add(TunerState.SD_DEVICE_CONNECT_FULLSEG, connectingInfo);
				TunerStateManager.remove(TunerState.SD_DEVICE_CONNECT_ONESEG);
			} else {
				TunerStateManager.add(TunerState.SD_DEVICE_CONNECT_FULLSEG, connectingInfo);
				TunerStateManager.remove(TunerState.SD_DEVICE_CONNECT_ONESEG);
			}
			TunerStateManager.remove(TunerState.LT_DEVICE_CONNECT);

		} else if (type == SourceTypeT.LOCAL_TUNER) {

			ConnectDeviceResult ret;
			// The lock check follows the caller: enabled for a first connect, disabled for a
			// reconnect.
			ret = CheckResource(type, assignType, req, lockCheck);
			boolean isSuccess = ret == ConnectDeviceResult.NO_ERROR || ret == ConnectDeviceResult.ACQUIRED;

			if (!isSuccess) {
				Logger.d("Resource Check Error");
				result.arg1 = ret.toValue();
				return -1;
			}

			boolean isRequested = false;
			// 既に取得済みの場合はリソースを要求しない
			if (ret != ConnectDeviceResult.ACQUIRED) {
				// ACQUIRED means the resource is already held, so it is neither requested again
				// nor freed on failure.
				ret = RequestResource(type, assignType, req, lockCheck);
				isSuccess = ret == ConnectDeviceResult.NO_ERROR || ret == ConnectDeviceResult.ACQUIRED;
				if (!isSuccess) {
					result.arg1 = ret.toValue();
					Logger.d("Resource must not be conflicted but request error");
					return -1;
				}
				isRequested = true;

			}

			if (mControlInterface.init(deviceInfo.GetSourceType(), deviceInfo.GetSegmentType(), isFullsegBmlRun, productType) != 0) {
				Logger.d("init failed");
				result.arg1 = ConnectDeviceResult.ERROR_INIT.toValue();
				// Only bookings made by this call are rolled back, and only on the connect path.
				if (isConnect && isRequested) {
					mCheckTunerResource.free(assignType);
					ReleaseResource(false);
				}
				return -1;
			}

			TunerStateManager.add(TunerState.LT_DEVICE_CONNECT, connectingInfo);
			TunerStateManager.remove(TunerState.SD_DEVICE_CONNECT_ONESEG);
			TunerStateManager.remove(TunerState.SD_DEVICE_CONNECT_FULLSEG);

		}

		// Falls back to "/" when no SD card path is found.
		String sdroot = SdMountChecker.getInstance().getSdPath();
		if (sdroot == null) {
			sdroot = "/";
		}

		err = mControlInterface.setSdRootPath(sdroot);
		Logger.d("after setSdRootPath err = " + err);
		// On a reconnect the error is only logged and setup goes on.
		if (err != 0) {
			Logger.d("init sdroot path NG");
			// 接続時、エラーとする
			if (isConnect) {
				result.arg1 = ConnectDeviceResult.ERROR_INIT.toValue();
				return -1;
			}
		}

		String fsroot = GetUnderDataDir("nvram");
		err = mControlInterface.setFsRootPath(fsroot, sdroot);
		Logger.d("after setFsRootPath err = " + err);
		// A failed filesystem root is only logged and never stops setup.
		if (err != 0) {
			Logger.d("init fsroot path NG");
		}
		// Each FilePathType gets the app settings directory plus its own path part. The first
		// failure ends setup with ERROR_INIT.
		for (ControlInterface.FilePathType filePathType : ControlInterface.FilePathType.values()) {
			String path = LocalTunerLibString.getAppSettingDirPath() + filePathType.toPath();
			err = mControlInterface.setFilePath(filePathType, path);
			if (err != 0) {
				Logger.d("init file path NG");
				result.arg1 = ConnectDeviceResult.ERROR_INIT.toValue();
				return -1;
			}
		}

		// /data/data/<PKG>/cache  /data/data/<PKG>/nvram
		String cachedir = GetCacheDir(true);
		String nvramdir = GetUnderDataDir("nvram");
		err = mControlInterface.setStoragePath(cachedir, nvramdir);
		if (err != 0) {
			Logger.d("init storage path NG");
			result.arg1 = ConnectDeviceResult.ERROR_INIT.toValue();
			return -1;
		}

		// Any nonzero result from the BML user agent setup counts as an init failure.
		err = SetBmlFirstRequiredInfo();
		if (err != 0) {
			Logger.d("init bml first required info NG");
			result.arg1 = ConnectDeviceResult.ERROR_INIT.toValue();
			return -1;
		}

		// 郵便番号情報設定
        BmlInterface bml = mDeviceController.GetBmlInterface();
        if( bml != null ) {
            AreaCode areacode = bml.getAreaCode();
            if( areacode != null ) {
                int ret;
                ret = mControlInterface.setBmlAreacode( areacode.getZipCode(),
                                                        areacode.getPrefecture(),
                                                        areacode.getRegionCode() );
                Logger.d("ret=" + ret);
            } else {
                Logger.w( "areaCode == null" );
            }
        } else {
            Logger.w( "bmlInterface == null" );
        }

        // フォントの設定
        Bundle data = request.getData();
        String fontPath = data.getString("FontPath");
		setFont(request.arg1, fontPath);
		// Cleared only here, after every step succeeded, so a failed reconnect leaves the full
		// setup pending for the next ConnectDevice.
		mNeedFirstSetting = false;

		Logger.d("out");

		return 0;
	}

	private static String GetIPAddress() throws IOException {
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (InterfaceAddress intfAddr : intf.getInterfaceAddresses()) {

				if (intfAddr.getAddress() instanceof Inet6Address) {
					continue;
				}

				String ip = intfAddr.getAddress().getHostAddress();
				if (!"127.0.0.1".equals(ip) && !"0.0.0.0".equals(ip)) {
					return ip;
				}
			}
		}

		return "127.0.0.1";
	}

	/**
	 * Fills mImei once, picking the lookup by API level. It then builds the rotation mode, maker
	 * ids and BML user agent, and passes them to the control interface. The return value is that
	 * call's result, where 0 means success.
	 */
	private int SetBmlFirstRequiredInfo() {

		Logger.d("in");

		if (    (mImei == null)
		     || (mImei.equals("")) ) {

		    // Above API 28 the value is the Android ID followed by the model name. A missing model
		    // adds " unknown" with its leading space; for example, id "abc" and model "X1" give
		    // "abcX1".
		    if (Build.VERSION.SDK_INT > 28 /* Android10 */) {
		        mImei = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
		        String model = SystemPropertiesProxy.get(mContext,"ro.product.model");
		        if (model == null || model.isEmpty()) {
		            model = " unknown";
                }
		        mImei += model;
		        Logger.d("getAndroidIdModel() = " + mImei);
            }else if (Build.VERSION.SDK_INT >= 26 /* Android8 */) {
		        // On API 26 to 28, getImei needs READ_PHONE_STATE; without it the value stays null
		        // and becomes "" below.
		        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
		            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		            mImei = telephonyManager.getImei();
		            Logger.d("getImei() = " + mImei);
		        } else {
		            mImei = null;
                    LoggerRTM.e("permisson is lost.");
		        }
            }else if (Build.VERSION.SDK_INT >= 23 /* Android6 */) {
		        // On API 23 to 25, tuner type 0 reads a system property whose name comes from the
		        // settings. Other types use getDeviceId behind the same permission check.
		        if (AppSettingLoader.getInstance().getSupportTunerType() == 0) {
					// check LibString key.
					String key = AppSettingLoader.getInstance().getSerialNumberKey();
					if (key != null) {
						Logger.i("key is " + key);
						mImei = SystemPropertiesProxy.get(mContext, key);
						if (mImei == null || mImei.isEmpty()) {
							LoggerRTM.e("key is incorrect.");
						}
					} else {
						LoggerRTM.e("key is not found.");
					}
				} else if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
		            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		            mImei = telephonyManager.getDeviceId();
		            Logger.d("getDeviceId() = " + mImei);
		        } else {
		            mImei = null;
                    LoggerRTM.e("permisson is lost.");
		        }
		    } else {
		        // Below API 23 no runtime permission check is made before getDeviceId.
		        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		        mImei = telephonyManager.getDeviceId();
		    }
            // An empty string is stored instead of null, so the block runs again on the next call
            // while the ID is still missing.
            if (mImei == null) {
                mImei = "";
                LoggerRTM.e("not found.");
            }
		}

		// Rotation bit mask: a landscape-only tablet allows all four rotations, and anything else
		// allows 0 and 180.
		int mode = 0;

        if( AppSettingLoader.getInstance().isLandscapeOnlyTablet() ) {
            mode |= BmlType.Rotation.Rotation_0.getValue();
            mode |= BmlType.Rotation.Rotation_90.getValue();
            mode |= BmlType.Rotation.Rotation_180.getValue();
            mode |= BmlType.Rotation.Rotation_270.getValue();
        } else {
            mode |= BmlType.Rotation.Rotation_0.getValue();
            mode |= BmlType.Rotation.Rotation_180.getValue();
        }


		// The maker id is a byte from settings and goes into the user agent and the BML call.
		byte userAgentBmlMakerId = AppSettingLoader.getInstance().getBmlUAMakerId();
		String deviceInfo = AppSettingLoader.getInstance().getBmlUADeviceInfo();
		// UA置換 IMEI
		deviceInfo = replaceImei(deviceInfo);
        // UA置換 モデル
		deviceInfo = replaceModel(deviceInfo);
        // UA置換 製品名
        deviceInfo = replaceProduct(deviceInfo);
		//BCL相互接続を行うUAに使用する放送事業者制定コード
		byte effectiveMakerId;
		// Without a separate BCL maker id, the BML maker id is used for both.
		Integer bclUAMakerId = AppSettingLoader.getInstance().getBmlComUAMakerId();
		if (bclUAMakerId == null) {
			//未設定の場合はBML UAと同じにしておく。
			effectiveMakerId = userAgentBmlMakerId;
		} else {
			effectiveMakerId = bclUAMakerId.byteValue();
		}

		// The maker id is written as uppercase hex with no leading zero after masking to 0..255.
		// For example, 0x0A gives "A" and (byte) -1 gives "FF".
		final String strUserAgent = "DPA/"
				+ Integer.toHexString(userAgentBmlMakerId & 0xff).toUpperCase(Locale.US)
           				+ "/SPARROW             /004/001/"				 
				+ deviceInfo + "/";

		// Both the final user agent and the HTML user agent go to the native setup in one call.
		int err = mControlInterface.setBmlFirstRequiredInfo(userAgentBmlMakerId, effectiveMakerId, strUserAgent,
		        mUserAgentForHTML, mImei, mode, (byte) 0x08);

		return err;
	}
	/**
	 * The anchored pattern needs 20 characters, then "/", then a #IMEI# marker later on. The whole
	 * string is replaced by those 20 characters, "/" and the ID padded with spaces or cut to 20.
	 * For example, an ID "123" becomes "123" plus 17 spaces. A null or empty ID, or no match,
	 * leaves the string unchanged.
	 */
	private String replaceImei(String srcString) {
		//Imei Pointer
		String imeiPattern = "^(.{20})/.*#IMEI#.*$";		
		
		// 0 or minus length String. Then Return.
		if (mImei == null) {
			return srcString;
		}
		if (mImei.isEmpty()){
			return srcString;
		}

		// Rep String
		String replace = String.format("%-20s", mImei).substring(0, 20);		
		Pattern p = Pattern.compile(imeiPattern);
		Matcher m = p.matcher(srcString);
		if(m.find()){
			srcString = m.replaceFirst(m.group(1) + "/" + replace);
		}

		return srcString;
	}
	/**
	 * Needs a #MODEL# marker and a final "/" followed by exactly 20 characters. The whole string
	 * becomes the model, padded or cut to 20, then "/" and those last 20 characters. A missing
	 * model or no match leaves it unchanged.
	 */
	private String replaceModel(String srcString) {
		//Model Pointer
		String modelPattern = "^.*#MODEL#.*/(.{20})$";
		if(mContext == null) return srcString;		
		String model = SystemPropertiesProxy.get(mContext, "ro.product.model");

		// 0 or minus length String. Then Return.
		if (model == null) {
			return srcString;
		}
		if (model.isEmpty()){
			return srcString;
		}	

		// Rep String
		String replace = String.format("%-20s", model).substring(0, 20);		
		Pattern p = Pattern.compile(modelPattern);
		Matcher m = p.matcher(srcString);
		if(m.find()){
			srcString = m.replaceFirst(replace + "/" + m.group(1));
		}

		return srcString;
	}

    /**
     * Works like replaceModel, but uses the #PRODUCT# marker and the ro.product.name property.
     */
    private String replaceProduct(String srcString) {

        String productModelPattern = "^.*#PRODUCT#.*/(.{20})$";
        if(mContext == null) return srcString;
        String product = SystemPropertiesProxy.get(mContext, "ro.product.name");

        if (product == null) {
            return srcString;
        }
        if (product.isEmpty()){
            return srcString;
        }

        String replace = String.format("%-20s", product).substring(0, 20);
        Pattern p = Pattern.compile(productModelPattern);
        Matcher m = p.matcher(srcString);
        if(m.find()){
            srcString = m.replaceFirst(replace + "/" + m.group(1));
        }
        return srcString;
    }

	/**
	 * Resolves the cache directory once, falling back to a "cache" directory next to the nvram
	 * directory if the context gives none. With removeTmpDir the directory and its contents are
	 * deleted, the cached File is reset and the path is resolved again. The recursive call passes
	 * false, so it goes only one level deep.
	 */
	private String GetCacheDir(boolean removeTmpDir) {
		if (mCacheFile == null) {
			mCacheFile = mContext.getCacheDir();
		}

		// 何かの拍子に生成できない場合を想定
		if (mCacheFile == null) {
			LoggerRTM.e("mCacheFile == null");
			File file = mContext.getDir("nvram", Context.MODE_APPEND);
			mCacheFile = new File(file.getParent() + "/cache");
		}

		String path = mCacheFile.getAbsolutePath() + "/";
		if (removeTmpDir) {
			DeletePath(mCacheFile);
			// 強制再取得
			mCacheFile = null;
			path = GetCacheDir(false);
		} else {
			Logger.d("GetCacheDir: path=" + path);
		}

		return path;
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries. If
	 * listFiles returns null, the directory itself is kept.
	 */
	private void DeletePath(File file) {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files == null) {
				return;
			}

			for (int i = 0; i < files.length; i++) {
				DeletePath(files[i]);
			}
		}
		Logger.d("DeletePath: path=" + file);
		file.delete();
	}

	private String GetUnderDataDir(String subDirName) {
		// getDir creates the private directory if needed, and the path is returned with a trailing
		// slash to match the other paths passed to the native layer.
		File file = mContext.getDir(subDirName, Context.MODE_APPEND);
		String path = file.getAbsolutePath() + "/";
		Logger.d("GetUnderDataDir: path=" + path);
		return path;
	}

	@Override
	public Message GetState(Message request) {

		// Takes a snapshot of the tuner state, the LT assign types, the connection count,
		// recording info and the app flag for the caller.
		EnumSet<TunerState> state = TunerStateManager.get();
		EnumSet<AssignType> assignType = TunerStateManager.getLTAssignType();

		Message result = Message.obtain(null, AirTunerServiceMessageList.Service.GET_STATE);
		result.getData().putSerializable("EnumSet", state);
		result.getData().putSerializable("EnumSetAssign", assignType);
		result.getData().putInt("ConnectCount", mDeviceController.GetConnectedCount());
		result.getData().putParcelable("RecordingInfo", TunerStateManager.getRecordingInfo());
		result.getData().putBoolean("AppConnect", isAppConnect());
		return result;

	}

	/**
	 * Sends the stop notice only when a reservation request with an id is known; -1 means none.
	 */
	private void reservationRecordStop(RecordStopResult err) {
		int reservationId = -1;
		if (TunerStateManager.getReservationReqInfo() != null) {
			reservationId = TunerStateManager.getReservationReqInfo().getReservationId();
		}
		if (reservationId != -1) {
			Intent intent = new Intent();
			intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_STOP_RECORDING");
			intent.putExtra("reservation_id", reservationId);
			intent.putExtra("stop_recording_result", err.toValue());
			ReservationServiceClient.sendServiceViaReceiver(mContext, intent);
		}
	}

	@Override
	public boolean isAppConnect() {
		return mAppConnect;
	}

	@Override
	public EnumSet<TunerState> getBackgroundTunerState() {
		return mBackgroundTunerState;
	}

	@Override
	public Message PrepareToFinish(Message request) {

		PowerManager pm = ServiceLocator.getPowerManager(mContext);

		if (pm == null) {
        	LoggerRTM.e( "[ERROR] PowerManager == null" );

			return null;
		}

		// A partial wake lock that releases itself after 60000 ms, since no reference to it is
		// kept.
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TunerService:PrepareToFinish");
		if (wl == null) {
			LoggerRTM.e(  "[ERROR] WakeLock == null" );

			return null;
		}

		wl.acquire(1 * 60 * 1000);

		return null;
	}

	@Override
	public Message PrepareToSuspend(Message request) {

		EnumSet<TunerState> state = TunerStateManager.get();

		// The shared wake lock is forced off only when no reservation, recording, channel scan,
		// preview or recorded play is running.
		if (!TunerStateManager.isReservation() && !TunerStateManager.isRecording()
				&& !(state.contains(TunerState.CHANNEL_SCAN)) && !(state.contains(TunerState.PREVIEW))
				&& !(state.contains(TunerState.RECORD_PLAY))) {

			if (mLock != null) {
				mLock.forceRelease();
			}
		}

		return null;
	}

	@Override
	public Message BinderDiedCoreProcess(Message request) {
		Logger.d("in");

		// Takes the device lock around the whole cleanup. DisconnectDevice takes the same lock
		// again, which Java's reentrant monitors allow.
		synchronized (mDeviceController.GetDeviceLock()) {
			EnumSet<AssignType> remainAssign = TunerStateManager.getLTAssignType();
			Logger.i("remain assign type:" + remainAssign);

			// Only the two preview assign types are disconnected, so reservation recording keeps
			// its connection.
			List<AssignType> assignmentList = Arrays.asList(AssignType.TV_PREVIEW, AssignType.CONTENT_PREVIEW);
			// If building the DeviceInfo runs out of memory, this is null and each
			// DisconnectDevice below returns at once.
			final DeviceInfo deviceInfo = createDummyDeviceInfo(SourceTypeT.LOCAL_TUNER, SegmentTypeT.TUNER_FIXED_ONESEG);
			EnumSet<TunerState> state = TunerStateManager.get();
			for (AssignType assign : assignmentList) {
				if (assign.equals(AssignType.TV_PREVIEW) && state.contains(TunerState.PREVIEW)) {
					TunerStateManager.remove(TunerState.PREVIEW);
				}

				if (remainAssign.contains(assign)) {
					// Sent without the Background flag, so a TV_PREVIEW disconnect also clears
					// mAppConnect and the background state.
					final Message message = Message.obtain(null, AirTunerServiceMessageList.Service.DISCONNECT_DEVICE);
					message.getData().putParcelable(DeviceInfo.class.getSimpleName(), deviceInfo);
					message.getData().putParcelable(AssignType.class.getSimpleName(), assign);
					DisconnectDevice(message);
				}
			}

			// バックグラウンド状態を解除
			TunerStateManager.remove(TunerState.BACKGROUND_IDLE);
			TunerStateManager.remove(TunerState.BACKGROUND_PREVIEW);

			synchronized (mDeviceController.GetMessageReceiverLock()) {
				// Keys are gathered first and removed in a second loop, because removing from the
				// map while iterating its key set would throw ConcurrentModificationException.
				Set<String> keys = mNotifyMessengerList.keySet();

				// サブプロセス以外のメインプロセス関連のMessageReceiverを削除する
				List<String> mayberemoved = new ArrayList<String>();
				for (String key : keys) {
					boolean isSubProcess = false;
					// For example, a key containing the MiniTvService signature matches here and
					// is kept, although it also contains the main signature.
					for (String subSig : SUB_PROCESS_SIGNATURES) {
						if (key.contains(subSig)) {
							isSubProcess = true;
							break;
						}
					}
					if (isSubProcess) {
						continue;
					}
					if (!key.contains(MAIN_PROCESS_SIGNATURE)) {
						continue;
					}
					mayberemoved.add(key);
				}
				for (String remove : mayberemoved) {
					Message unregister = Message.obtain(null, AirTunerServiceMessageList.Service.UNREGISTER_NOTIFY_MESSAGE_RECEIVER);
					unregister.getData().putString("className", remove);
					UnregisterNotifyMessageReceiver(unregister);
				}
			}

			// The reservation service is restarted and the tuner release is broadcast with true,
			// the same pair the death recipient falls back to.
			ReservationServiceClient.activateReservationService(mContext);
			AirTunerService.BroadcastReleaseTuner(true);
		}

		Logger.d("out");
		return null;
	}

	/**
	 * Copies the URL and UDN of the controller's device and sets the given source and segment; an
	 * OutOfMemoryError gives null.
	 */
	private DeviceInfo createDummyDeviceInfo(SourceTypeT type, SegmentTypeT segmentType) {
		DeviceInfo deviceInfo = null;
		try {
			deviceInfo = new DeviceInfo(mDeviceController.GetDeviceInfo().GetUrl(), mDeviceController.GetDeviceInfo()
					.GetUDN());
		} catch (OutOfMemoryError e) {
			Logger.i(e.getMessage());
		}

		if (deviceInfo != null) {
			deviceInfo.SetSourceType(type);
			deviceInfo.SetSegmentType(segmentType);
		}

		return deviceInfo;
	}

	/**
	 * Holds at most one app binder and its death recipient, which tears down the app's use of the
	 * tuner when that process dies.
	 */
	class ProcessKillingManager {

		Context mContext = null;

		ProcessKillingManager(Context context) {
			mContext = context;
		}

		IBinder mAppActivityBinder = null;
		void setAppDeathRecipient(Message request) {
			// 未登録のときのみDeathRecipientを登録する
			if( (mAppActivityBinder == null) && (request != null) && (request.replyTo != null) ) {
				mAppActivityBinder = request.replyTo.getBinder();
				try {
					if( mAppActivityBinder != null ) {
						mAppActivityBinder.linkToDeath( mAppDeathRecipient, 0 );
					}
				} catch (RemoteException e) {
					Logger.d("guard e=" + e);
					// Reset on any failure, so the next preview connect tries to link again.
					mAppActivityBinder = null;
				} catch (Exception e) {
					Logger.d("guard e=" + e);
					mAppActivityBinder = null;
				}
			}
		}

		final ServiceInterface getServiceInterface() {
			return ServiceInterface.this;
		}
		
		IBinder.DeathRecipient mAppDeathRecipient = new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				LoggerRTM.d("in");
				// A null binder means the recipient was already handled or never linked, so
				// nothing is done.
				if(mAppActivityBinder == null){
					Logger.d("out: mAppActivityBinder is null");
					return;
				}
				// The tuner is halted before anything else, so output stops even if the later
				// steps fail.
				mControlInterface.haltTuner();
				
				mAppActivityBinder.unlinkToDeath(mAppDeathRecipient, 0);
				
				final NotificationManager notificationManager = ServiceLocator.getNotificationManager(mContext);
				notificationManager.cancel(ServiceInterface.NOTIFICATION_ID_LEVEL_INFO);
				Logger.w("Notification Canceled from TunerService. [NOTIFICATION_ID_LEVEL_INFO]");

				if (!TunerStateManager.isReservation()) {
					notificationManager.cancel(ServiceInterface.NOTIFICATION_ID_RECORDING);
					Logger.w("Notification Canceled from TunerService. [NOTIFICATION_ID_RECORDING]");
				}

				notificationManager.cancel(ServiceInterface.NOTIFICATION_ID_RESERVATION_WATCH);
				Logger.w("Notification Canceled from TunerService. [NOTIFICATION_ID_RESERVATION_WATCH]");

				// Cleared so the next preview connect can link a new app binder.
				mAppActivityBinder = null;

				Messenger control = getServiceInterface().mDeviceController.getServiceMessanger();
				if (control != null) {
					// ミュート設定メッセージを送信
					Message mute_msg = Message.obtain(null, AirTunerServiceMessageList.Output.SET_MUTE);
					if (mute_msg == null) {
						Logger.w("mute_msg == null");
					} else {
						// arg1 1 asks the service to mute.
						mute_msg.arg1 = 1;
						AirTunerService.sendMessageRetryable( control, mute_msg);
					}
					
					// If posting BINDER_DIED_CORE_PROCESS fails, the reservation restart and tuner
					// release from BinderDiedCoreProcess run directly, but the preview disconnects
					// do not.
					if (!AirTunerService.sendMessageRetryable(control, Message.obtain(null, AirTunerServiceMessageList.Service.BINDER_DIED_CORE_PROCESS))) {
						ReservationServiceClient.activateReservationService(mContext);
						AirTunerService.BroadcastReleaseTuner(true);
					}
				}

				LoggerRTM.d("out");
			}
		};
	}	
}
