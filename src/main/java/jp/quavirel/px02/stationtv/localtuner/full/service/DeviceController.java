/*
 * Holds one tuner device's state: the constructor builds one ControlInterface and passes it, the
 * context and this controller to each feature interface, which can then reach the others through
 * the getters here. The connection count is raised and lowered by callers. Finalaize uses
 * mDeviceLock and, when the count is at least 1, stops playback and recording, finalizes the
 * interfaces, disconnects and destroys the control object, and clears the notify messengers.
 * SendMessage sends one Message to every registered notify messenger while holding the same
 * receiver lock that Finalaize takes when it clears them.
 */
package jp.quavirel.px02.stationtv.localtuner.full.service;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Locale;

import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.MessageHelper;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.tunerservice.BmlInterface;
import jp.quavirel.px02.tunerservice.BroadcastingInterface;
import jp.quavirel.px02.tunerservice.IAirTunerInterface;
import jp.quavirel.px02.tunerservice.IChannelInterface;
import jp.quavirel.px02.tunerservice.IDeviceController;
import jp.quavirel.px02.tunerservice.ILocalTunerInterface;
import jp.quavirel.px02.tunerservice.IServiceInterface;
import jp.quavirel.px02.tunerservice.OutputInterface;
import jp.quavirel.px02.tunerservice.PlayInterface;
import jp.quavirel.px02.tunerservice.PreviewInterface;
import jp.quavirel.px02.tunerservice.ProgramInterface;
import jp.quavirel.px02.tunerservice.RecordInterface;
import jp.quavirel.px02.tunerservice.ReserveInterface;
import jp.quavirel.px02.tunerservice.TunerInterface;

/**
 * <p>
 * デバイス制御用 インターフェースの実装クラス<br>
 * <p>
 * デバイス毎に管理するべき情報やクラスを持つ
 * </p>
 * 
 */
public class DeviceController implements IDeviceController {

	/** PX-02インタフェース */
	private ControlInterface mControlInterface = null;
	/** サービスインタフェース */
	private IServiceInterface mServiceInterface = null;
	/** チャンネルインタフェース */
	private IChannelInterface mChannelInterface = null;
	/** 番組インタフェース */
	private ProgramInterface mProgramInterface = null;
	/** チューナインタフェース */
	private TunerInterface mTunerInterface = null;
	/** 放送インタフェース */
	private BroadcastingInterface mBroadcastingInterface = null;
	/** プレビューインタフェース */
	private PreviewInterface mPreviewInterface = null;
	/** 出力インタフェース */
	private OutputInterface mOutputInterface = null;
	/** 予約インタフェース */
	private ReserveInterface mReserveInterface = null;
	/** 録画インタフェース */
	private RecordInterface mRecordInterface = null;
	/** 再生インタフェース */
	private PlayInterface mPlayInterface = null;
	/** LocalTunerインタフェース */
	private ILocalTunerInterface mLocalTunerInterface = null;
	/** BMLインタフェース */
	private BmlInterface mBmlInterface = null;
	/** デバイスID */
	private int mId = -1;
	/** サービスコンテキスト */
	private Context mContext;
	/** サービスにNotify送信用メッセンジャ */
	private Messenger mServiceMessenger = null;
	/** 接続数 */
	private int mConnectedCount = 0;
	/** デバイス情報 */
	private DeviceInfo mDeviceInfo;
	/** 状態を変化・参照する際のロック */
	private final Object mDeviceLock = new Object();
	/** メッセージ送信時のロックオブジェクト */
	private Object mMessageReceiverLock;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param id
	 *            デバイスID
	 * @param deviceInfo
	 *            デバイス情報
	 * @param messengerService
	 *            サービスにNotify送信用メッセンジャ
	 * @param actionName
	 *            アクション名
	 * @param messageReceiverLock
	 *            メッセージ送信時のロックオブジェクト
	 */
	public DeviceController(Context context, int id, DeviceInfo deviceInfo, Messenger messengerService, String actionName, final Object messageReceiverLock) {
		mContext = context;
		mId = id;
		mDeviceInfo = deviceInfo;
		mMessageReceiverLock = messageReceiverLock;

		// Built first because every feature interface below receives it in its constructor.
		if (mControlInterface == null) {
			mControlInterface = new ControlInterface(context);
		}
		if (mServiceInterface == null) {
			// The notify messenger map returned by GetNotifyMessengerList is owned by this object.
			mServiceInterface = new ServiceInterface(mControlInterface, mContext, this, actionName);
		}
		if (mChannelInterface == null) {
			mChannelInterface = new ChannelInterface(mControlInterface, mContext, this);
		}
		if (mProgramInterface == null) {
			mProgramInterface = new ProgramInterface(mControlInterface, mContext, this);
		}
		if (mTunerInterface == null) {
			mTunerInterface = new TunerInterface(mControlInterface, mContext, this);
		}
		if (mBroadcastingInterface == null) {
			mBroadcastingInterface = new BroadcastingInterface(mControlInterface, mContext, this);
		}
		if (mPreviewInterface == null) {
			mPreviewInterface = new PreviewInterface(mControlInterface, mContext, this);
		}
		if (mOutputInterface == null) {
			mOutputInterface = new OutputInterface(mControlInterface, mContext, this);
		}
		if (mReserveInterface == null) {
			mReserveInterface = new ReserveInterface(mControlInterface, mContext, this);
		}
		if (mRecordInterface == null) {
			mRecordInterface = new RecordInterface(mControlInterface, mContext, this);
		}
		if (mPlayInterface == null) {
			mPlayInterface = new PlayInterface(mControlInterface, mContext, this);
		}
		if (mLocalTunerInterface == null) {
			mLocalTunerInterface = new LocalTunerInterface(mControlInterface, mContext, this);
		}
		if (mBmlInterface == null) {
			mBmlInterface = new BmlInterface(mControlInterface, mContext, this);
		}
		mServiceMessenger = messengerService;
	}

	@Override
	public void Finalaize() {
		Logger.d("in");
		Logger.d(new Throwable());

		// The same lock object is handed out by GetDeviceLock, so callers can serialize their own
		// state changes with teardown.
		synchronized (mDeviceLock) {
			// Teardown sets mControlInterface to null, so any later call returns here and does
			// nothing.
			if(mControlInterface == null) {
				Logger.d("out: mControlInterface is null");
				return;
			}
			
			// With a count of 0 nothing is released and mControlInterface stays set, so a later
			// call with a positive count can still tear down.
			if (mConnectedCount >= 1) {
				// Recording, streaming and preview are stopped before the surface and the
				// interfaces are finalized, and the device is disconnected before it is destroyed.
				mRecordInterface.stopRecordExecuteFast();
				GetPlayInterface().stopStreamingExecute(true);
				mControlInterface.finPreview();
				mOutputInterface.destroySurface();
				mOutputInterface.Finalize();
				mChannelInterface.Finalize();
				mRecordInterface.Finalize();
				mProgramInterface.Finalize();
				mReserveInterface.Finalize();
				mBroadcastingInterface.Finalize();
				mBmlInterface.Finalize();
				mControlInterface.disconnect();
				TunerStateManager.terminate();
				Logger.d("before destroy");
				mControlInterface.destroy();
				Logger.d("after destroy");
				mControlInterface = null;
				// The count is reset directly rather than decremented, whatever its value was.
				mConnectedCount = 0;
				mServiceInterface.DeleteCacheDir();
				mServiceInterface.ReleaseResource(true);
				// Taken while mDeviceLock is held, so the nesting order here is the device lock
				// first, then the receiver lock.
				synchronized (mMessageReceiverLock) {
					mServiceInterface.GetNotifyMessengerList().clear();
				}
			}
		}

		Logger.d("out");
	}

	@Override
	public int GetDeviceId() {
		return mId;
	}

	@Override
	public DeviceInfo GetDeviceInfo() {
		return mDeviceInfo;
	}

	@Override
	public int GetConnectedCount() {
		return mConnectedCount;
	}

	/**
	 * No lock is taken here, while Finalaize reads and resets the count under mDeviceLock.
	 */
	@Override
	public void IncrementConnectdCount() {
		mConnectedCount++;
		Logger.d("count=" + mConnectedCount);
	}

	@Override
	public void DecrementConnectdCount() {
		// Nothing stops the count from going below zero, and any value under 1 makes Finalaize
		// skip teardown.
		mConnectedCount--;
		Logger.d("count=" + mConnectedCount);
	}

	@Override
	public HashMap<String, Messenger> GetNotifyMessengerList() {
		// SendMessage and Finalaize touch this map only while holding mMessageReceiverLock.
		return mServiceInterface.GetNotifyMessengerList();
	}

	@Override
	public IServiceInterface GetServiceInterface() {
		return mServiceInterface;
	}

	@Override
	public IChannelInterface GetChannelInterface() {
		return mChannelInterface;
	}

	@Override
	public ProgramInterface GetProgramInterface() {
		return mProgramInterface;
	}

	@Override
	public TunerInterface GetTunerInterface() {
		return mTunerInterface;
	}

	@Override
	public BroadcastingInterface GetBroadcastingInterface() {
		return mBroadcastingInterface;
	}

	@Override
	public PreviewInterface GetPreviewInterface() {
		return mPreviewInterface;
	}

	@Override
	public OutputInterface GetOutputInterface() {
		return mOutputInterface;
	}

	@Override
	public ReserveInterface GetReserveInterface() {
		return mReserveInterface;
	}

	@Override
	public RecordInterface GetRecordInterface() {
		return mRecordInterface;
	}

	@Override
	public PlayInterface GetPlayInterface() {
		return mPlayInterface;
	}

	@Override
	public ILocalTunerInterface GetLocalTunerInterface() {
		return mLocalTunerInterface;
	}

	@Override
	public BmlInterface GetBmlInterface() {
		return mBmlInterface;
	}

	@Override
	public Messenger getServiceMessanger() {
		return mServiceMessenger;
	}

	@Override
	public Object GetMessageReceiverLock() {
		return mMessageReceiverLock;
	}

	@Override
	public Object GetDeviceLock() {
		return mDeviceLock;
	}

	@Override
	public void SendMessage(final Message message) {
		Logger.d("LOCK START " + "mMessageReceiverLock");

		// Holding this lock keeps Finalaize from clearing the map while the loop below iterates
		// it.
		synchronized (mMessageReceiverLock) {
			final HashMap<String, Messenger> list = GetNotifyMessengerList();
			
			LoggerRTM.i(getSendMessageText(message) + " class = " + list);
			
			for (final Messenger client : list.values()) {
				// Each client is sent the same Message object through AirTunerService's retrying
				// send.
				AirTunerService.sendMessageRetryable(client, message);
			}
		}

		Logger.d("LOCK END " + "mMessageReceiverLock");
	}
	
    /** メッセージ内容のテキストを取得する */
    private String getSendMessageText(Message msg) {
        // A null message gives null text, which then appears in the log line as "null".
        if (msg == null) {
            return null;
        }
        int what = msg.what;
        String msgName = MessageHelper.getName(what);
        // Sensitive parts are stripped from the message text before it reaches the log.
        String body = AirTunerService.removeSensitiveMessageText(msg, AndroidUtility.getMessageText(msg, mContext.getClassLoader()));
        // A message whose what is 12 logs as "Notify > " followed by its helper name, then " (12),
        // " and the body text.
        return String.format(Locale.getDefault(), "%1$s%2$s (%3$d), %4$s", "Notify > ", msgName, what, body);
    }
    
    @Override
    public IAirTunerInterface GetAirTunerInterface() {
        // This controller has no air tuner interface and always returns null.
        return null;
    }
}
