/*
 * Runs the tuner back end as a bound service: clients send Messages through a Messenger whose
 * handler runs on its own looper thread, and each request's what holds a device slot in its top
 * four bits and a command ID in the lower 28. The handler picks that slot's DeviceController,
 * forwards the command to one of its interfaces, logs the request and reply with sensitive bodies
 * stripped, and answers through replyTo with retries. Battery, thermal, shutdown, reboot and
 * foreground-stop events are turned into further messages. A bind timeout or a monitor timeout
 * ends the whole process.
 */
package jp.quavirel.px02.stationtv.localtuner.full.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.co.quavirel.px02.AirTunerService.Message.MessageHelper;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.common.AppSettingLoader;
import jp.co.quavirel.px02.AirTunerService.common.BatteryChangeReceiver;
import jp.co.quavirel.px02.AirTunerService.common.BatteryStateChecker;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.co.quavirel.px02.AirTunerService.common.DTVCompatAPIStub;
import jp.co.quavirel.px02.AirTunerService.common.TemperatureEventReceiver;
import jp.co.quavirel.px02.AirTunerService.custom.ReservationServiceClient;
import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.threading.ThreadManager;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioEffectController;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.mm.MmbServiceAccess;

/**
 *
 * エアチューナー用メインサービス
 *
 */
public class AirTunerService extends Service {
	private static final String TAG = "AirTunerService";

	/** メインスレッド用名前 */
	public static final String THREAD_MAIN = "PT 4100";

	/** スレッドプール利用時のスレッド名 */
	public static final String THREAD_POOL = "PT 4101";

	/** メッセージ処理スレッド名 */
	public static final String THREAD_HANDLING_MESSAGES = "PT 4102";

	/** エラーコードを受信処理するスレッド */
	public static final String THREAD_ARIB_ERROR_202_203 = "PT 4105";

	/** TVLink 登録スレッド */
	public static final String THREAD_TV_LINK_REGISTRATION = "PT 4104";

	/** MM からのリリース通知を受け取るスレッド */
	public static final String THREAD_RECEIVING_MM_RELEASE = "PT 4106";

    public static final String THREAD_TUNER_SERVICE_SUPERVISOR = "PT 4107";

	/** 確認要求フラグのキー */
	public static final String KEY_CHECK_FLAG = "checkFlag";

	/**
	 * Process-wide lock shared by every instance. It guards mBindTimeoutTimer between onBind and
	 * the timer task, and it is also handed to each DeviceController created in the handler.
	 */
	private static final Object sSyncRoot = new Object();

	/**
	 * Shared scheduled pool for other classes, reached through getThreadPool(). Nothing in this
	 * class submits work to it.
	 */
	private static final ScheduledThreadPoolExecutor sThreadPool = ThreadManager.getThreadPool(1L);

	/** ログにメッセージ内容を出力させないコマンドのリスト */
	private static final Integer[] sSensitiveCommands = {
		AirTunerServiceMessageList.Output.SET_BML_ACTION_FROM_CPRO_UNLINK,
		AirTunerServiceMessageList.Output.SET_BML_AUTHORIZATION,
		AirTunerServiceMessageList.BML.SET_BML_AREA_CODE,
		AirTunerServiceMessageList.Output.SET_BML_INPUT_TEXT,
		AirTunerServiceMessageList.Output.SET_BML_CURRENT_POSITION,
		AirTunerServiceMessageList.Output.SET_PROPERTY,
		AirTunerServiceMessageList.BML.SET_KEY,
		AirTunerServiceMessageList.BML.SET_TOUCH,
		AirTunerServiceMessageList.Output.NOTIFY_BML_MAIL,
		AirTunerServiceMessageList.Output.NOTIFY_BML_RESIDENT_APP,
		AirTunerServiceMessageList.Output.NOTIFY_BML_PHONE,
		AirTunerServiceMessageList.Output.NOTIFY_BML_OPEN_INPUT_TEXT,
		AirTunerServiceMessageList.BML.NOTIFY_BML_ZIP_CODE
	};

    /** AirTunerServiceを一意に指し示すインスタンス */
	private static AtomicReference<AirTunerService> sRootInstance = new AtomicReference<AirTunerService>();

	/** バッテリー状態通知用 */
	private BatteryChangeReceiver mBatteryChangeReceiver;

	static {
		// The static block runs once per class load, so every pool thread gets the THREAD_POOL
		// name and the core size is fixed at 2, whatever ThreadManager set up.
		sThreadPool.setThreadFactory(new DefaultNamedThreadFactory(THREAD_POOL));
		sThreadPool.setCorePoolSize(2);
	}

	/**
	 * Returns the same static pool every time; callers must not shut it down, because no code here
	 * recreates it.
	 */
	public static final ScheduledThreadPoolExecutor getThreadPool() {
		return sThreadPool;
	}

	/** Application 側から渡されるメッセージのハンドラ */
	private AtomicReference<Handler> mMessageHandler = new AtomicReference<Handler>();

	/**
	 * Held for the whole of each dispatch in MessageHandler.handleMessage and around the looper
	 * quit in onDestroy. Because of that, onDestroy waits for a request that is already running
	 * before it stops the loop.
	 */
	private final Object mMessageHandlerLocker = new Object();

	/**
	 * Single-thread executor that owns the message looper thread. It is created in onCreate and
	 * shut down and set to null in onDestroy.
	 */
	private ExecutorService mExecutorService;

	/** 受信処理用メッセンジャー */
	private Messenger mMessenger = null;

	/** dms機器毎コントローラーリスト */
	private Map<Integer, DeviceController> mDeviceControllerList = new ConcurrentHashMap<Integer, DeviceController>();

	/** BatteryChangeHandler */
	private BatteryChangeHandler mBatteryChangeHandler = null;

	/** 温度制御受信機オブジェクト */
	private TemperatureEventReceiver mTemperatureEventReceiver = null;

	/**
	 * Partial wake lock taken at the end of onCreate and released in onDestroy, so the CPU keeps
	 * running for as long as the service lives.
	 */
	private WakelockHelper mLock = null;

	/**
	 * User agent string passed to every DeviceController the handler creates. It stays "" unless
	 * onCreate reads one from a WebView.
	 */
	private String mUserAgentForHTML = null;

    /**
     * Times each dispatched command. It is built with mTimeoutCallback in onCreate and finished,
     * then set to null, either by the bind timeout or in onDestroy.
     */
    private TunerServiceMonitor mMonitor = null;

    /**
     * Non-null only between startBindTimer and the first onBind with a non-null intent. The timer
     * task treats null as "bound in time" and does not kill the process.
     */
    private Timer mBindTimeoutTimer = null;

	/**
	 * Renames the thread that creates the service instance to THREAD_MAIN, so log lines from that
	 * thread carry this name.
	 */
	public AirTunerService() {
		Thread.currentThread().setName(AirTunerService.THREAD_MAIN);
	}

	/** Android OS に対して Foreground Service として認識させるためにstartForeground()をコールしようとするIntentアクション */
	public static final String ACTION_START_FOREGROUND_SERVICE_TUNERSERVICE = "jp.quavirel.px02.stationtv.localtuner.full.service.intent.action.START_FOREGROUND_SERVICE_TUNERSERVICE";

	/** Android OS に対して Foreground Service として認識させるためにstopForeground()をコールしようとするIntentアクション */
	public static final String ACTION_STOP_FOREGROUND_TUNERSERVICE = "jp.quavirel.px02.stationtv.localtuner.full.service.intent.action.STOP_FOREGROUND_TUNERSERVICE";

	/**
	 * Publishes this instance for the static helpers (isForegroundProcess, getNotification,
	 * executeSetProcessForeground, BroadcastReleaseTuner), which read it through sRootInstance.
	 */
	private static void setInstance(AirTunerService instance) {
		sRootInstance.set(instance);
	}

	/**
	 * Handles the self-sent START_FOREGROUND intent from onCreate. On API 26 and later this is
	 * where startForeground is actually called; any other intent is only logged.
	 */
	@Override
	public void onStart(Intent intent, int startid) {
		if (null != intent) {
			Logger.d("onStart startid=" + startid + " intent:" + intent);

			String strIntentAction = intent.getAction();

            Context context = getApplicationContext();

            int NOTIFICATION_ID;
            // Picks the foreground notification ID. Notify type 1, or type 2 on API 26+, gives
            // Integer.MIN_VALUE; any other case gives 1. For example, type 2 on API 25 falls
            // through to 1. onTaskRemoved cancels the Integer.MIN_VALUE ID.
            if (1 == AppSettingLoader.getInstance().getTvNotifyType() ||
                    (2 == AppSettingLoader.getInstance().getTvNotifyType() &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                NOTIFICATION_ID = Integer.MIN_VALUE;

            } else {
                NOTIFICATION_ID = 1;
            }
            Logger.i("NOTIFICATION_ID = " + NOTIFICATION_ID);

			// Both conditions must hold. On API levels below 26, onCreate calls startForeground or
			// the reflective path directly, so this intent never promotes the service there.
			if (ACTION_START_FOREGROUND_SERVICE_TUNERSERVICE.equals(strIntentAction) &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Logger.i("call startForeground in Android O");
				startForeground(NOTIFICATION_ID, getNotification(context));
			}
		}
		else {
			Logger.d("onStart intent:null");
		}
		// Called for both the null and non-null branches, so the base class always sees the start.
		super.onStart(intent, startid);
	}

	/**
	 * A null intent returns no binder and leaves the bind timer running, so the process is still
	 * killed after the timeout. Any other intent cancels the timer and hands out the Messenger
	 * binder created in onCreate.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (null != intent) {
			Logger.d("onBind intent:" + intent);
		}
		else {
			Logger.d("onBind intent:null");
			return null;
		}

        // Cancels and clears the timer under sSyncRoot. A timer task that fires at the same moment
        // then finds null and skips the kill.
        synchronized (sSyncRoot) {
            if (null != mBindTimeoutTimer) {
                mBindTimeoutTimer.cancel();
                mBindTimeoutTimer = null;
            }
        }

		// Gives TunerStateManager the application context on every bind, before any request can
		// reach the handler.
		TunerStateManager.setContext(getApplicationContext());
		return mMessenger.getBinder();
	}

	/**
	 * Only logs the rebind and defers to the base class; no state is reset here.
	 */
	@Override
	public void onRebind(Intent intent) {
		if (null != intent) {
			Logger.d("onRebind intent:" + intent);
		}
		else {
			Logger.d("onRebind intent:null");
		}
		super.onRebind(intent);
	}

	/**
	 * Returns the base class result. The standard Service.onUnbind returns false, so onRebind is
	 * called only if a subclass of this code changes that.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		if (null != intent) {
			Logger.d("onUnbind intent:" + intent);
		}
		else {
			Logger.d("onUnbind intent:null");
		}
		return super.onUnbind(intent);
	}

	/**
	 * Order matters in this method. The instance and logging are set up first, then the monitor,
	 * the user agent string, the looper thread and Messenger, foreground promotion, receivers and
	 * the wake lock, and finally the bind timer.
	 */
	@Override
	public void onCreate() {
        // Must come before isForegroundProcess and getNotification further down, because both
        // return defaults when sRootInstance is still null.
        setInstance(this);

		// The settings loader gets its context before its first use, which is the
		// getBmlComUAMakerId check below.
		AppSettingLoader.setContext(getApplicationContext());
		Logger.setTag(AirTunerService.TAG);
		Logger.setIsDebuggable(AndroidUtility.isDebuggable(this));
		LoggerRTM.setTag(AirTunerService.TAG);
		Logger.d("in");

		super.onCreate();

		// The monitor must exist before the looper starts, because handleMessage calls mMonitor
		// without a null check.
		mMonitor = new TunerServiceMonitor(mTimeoutCallback);

		DTVCompatAPIStub.install();

		// Runs before any request can arrive, so the handler starts from whatever state terminate
		// leaves in TunerStateManager.
		TunerStateManager.terminate();

		// Contextの設定
		MmbServiceAccess.setContext(getApplicationContext());

		// UA作成
		mUserAgentForHTML = "";
		// A WebView is created only to read the platform's default user agent, and only when a UA
		// maker ID is configured. A null WebSettings leaves the string as "".
		if (null != AppSettingLoader.getInstance().getBmlComUAMakerId()) {
			WebView webView = new WebView(getApplicationContext());
			WebSettings webSetting = webView.getSettings();
			if (null != webSetting) {
				mUserAgentForHTML = webSetting.getUserAgentString();
			}
		}

		// One named thread runs the looper for the whole life of the service. Every request is
		// therefore handled one at a time, in arrival order.
		mExecutorService = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory(THREAD_HANDLING_MESSAGES));
		// The latch lets onCreate block until the looper thread has published its handler, because
		// the Messenger below needs that handler.
		final CountDownLatch latch = new CountDownLatch(1);
		mExecutorService.execute(new Runnable() {
			@Override
			public final void run() {
				// Looper.prepare must run on the executor thread itself, so the handler built from
				// myLooper() dispatches on THREAD_HANDLING_MESSAGES.
				Looper.prepare();
				Looper looper = Looper.myLooper();
				mMessageHandler.set(new MessageHandler(looper));
				// The handler is set before countDown, so once await returns,
				// mMessageHandler.get() sees it. Looper.loop() then blocks this thread until
				// onDestroy quits the looper.
				latch.countDown();
				Looper.loop();
			}
		});
		try {
			// Waits for the single countDown above. If the wait is interrupted, the error is only
			// logged and onCreate carries on.
			latch.await();
		}
		catch (InterruptedException e) {
			LoggerRTM.e(e);
		}

		// The Messenger is created once per instance and wraps the looper handler. onBind returns
		// its binder, and the battery and thermal callbacks send to it.
		if (null == mMessenger) {
			mMessenger = new Messenger(mMessageHandler.get());
		}

		// On API 26 and later, promotion goes through startForegroundService with the service's
		// own action. onStart then calls startForeground. Failures are logged and onCreate
		// continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Logger.i("AirTunerService.isForegroundProcess() = " + isForegroundProcess());

			if (isForegroundProcess()) {
				Intent startForegroundIntent = new Intent(ACTION_START_FOREGROUND_SERVICE_TUNERSERVICE);
				// Explicit package and class, so the intent can only start this service.
				startForegroundIntent.setClassName("jp.quavirel.px02.stationtv.localtuner.full.app", "jp.quavirel.px02.stationtv.localtuner.full.service.AirTunerService");
				try {
					startForegroundService(startForegroundIntent);
					Logger.i("startForegroundService is Successful.");
				}
				catch (Exception ex) {
					Logger.w(ex, "startForegroundService is Failed.");
				}
			}
		}
		else {
			// Below API 26, a foreground process calls startForeground with ID 1 at once.
			// Otherwise the reflective setProcessForeground path is tried.
			if (isForegroundProcess()) {
				Logger.i("call startForeground");
				startForeground(1, getNotification(getApplicationContext()));
			}
			else {
				executeSetProcessForeground();
			}
		}

		// One receiver covers system shutdown and reboot and the two service foreground actions;
		// mReceiver decides what to do with each.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction(Intent.ACTION_REBOOT);
		filter.addAction(ACTION_START_FOREGROUND_SERVICE_TUNERSERVICE);
		filter.addAction(ACTION_STOP_FOREGROUND_TUNERSERVICE);
		// Registered with a permission, so a broadcaster must hold that permission for its intent
		// to reach mReceiver.
		registerReceiver(mReceiver, filter, "jp.quavirel.px02.stationtv.localtuner.full.app.permission.TUNER_SERVICE", null);

		// BATTERY_CHANGED goes to BatteryChangeReceiver. Its level callback is the handler created
		// on the next lines.
		mBatteryChangeReceiver = new BatteryChangeReceiver();
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatteryChangeReceiver, batteryFilter);
		// The handler gets the same map object as the service, so slots added or cleared later by
		// the message handler are visible to it.
		mBatteryChangeHandler = new BatteryChangeHandler(mDeviceControllerList);
		BatteryChangeReceiver.BatteryStateManager.getInstance().SetBatteryLevelChangedCallback(mBatteryChangeHandler);

		// Thermal events reach mThermalEvent through this receiver until onDestroy unregisters it.
		mTemperatureEventReceiver = new TemperatureEventReceiver(getApplicationContext());
		mTemperatureEventReceiver.registerReceiver(mThermalEvent);

		// WakelockHelper.getInstance() returns a shared helper that is initialised here with a
		// partial wake lock tagged "TunerService" and acquired at once.
		mLock = WakelockHelper.getInstance();
		mLock.init(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK, "TunerService");
		mLock.wakeLock();
		Logger.d("Wake Lock acquire : PARTIAL_WAKE_LOCK");

		// A client must bind within 3000 ms of creation, or the timer task kills the process.
		startBindTimer(3000L);

		Logger.d("out");
	}

	/** onBind()されるのを待つ。
	 * 時間内にonBind()されない場合はプロセスを終了する。
	 * onBind()された場合、タイマーはキャンセルされる。 */
	private void startBindTimer(long timer) {
		Logger.d("start onBind timer. timer=" + timer);
		// A daemon Timer, so its thread alone does not keep the process alive.
		mBindTimeoutTimer = new Timer(true);
		mBindTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LoggerRTM.e("onBind Timeouted.");
				// Rechecks the timer under sSyncRoot. The kill happens only if onBind has not
				// cleared the field, even if cancel() raced the task starting.
				synchronized (sSyncRoot) {
					if (null != mBindTimeoutTimer) {
						if (null != mMonitor) {
							mMonitor.finishMonitoringThread();
							mMonitor = null;
						}
						LoggerRTM.e("service force shutdown.");
						// The kill skips onDestroy, so receivers, the wake lock and controllers
						// are not released through the normal path; the monitor thread alone is
						// finished first.
						Process.killProcess(Process.myPid());
					}
				}
			}
		}, timer);
	}

	/**
	 * Tears down in a fixed order: foreground state, audio session, the message loop, its
	 * executor, receivers, the wake lock, each controller, the monitor, logging. It ends by
	 * killing the process, so no state survives for a later onCreate.
	 */
	@Override
	public void onDestroy() {
		Logger.d("in");

		// true also removes the foreground notification.
		stopForeground(true);

		// Any exception from closing the audio session is logged so that the remaining teardown
		// still runs.
		try {
	        AudioEffectController.closeSession(getApplicationContext());
	        Logger.d("device count on destroy. %d", mDeviceControllerList.size());
		}
		catch (Exception e) {
			LoggerRTM.e("AudioEffectController.closeSession Exception e:", e);
		}

		Handler handler = mMessageHandler.get();
		if (null != handler) {
			Logger.d("LOCK START mMessageHandler");
			// Quits the looper while holding the dispatch lock, so a request that is already
			// running finishes first. Messages still queued are not handled.
			synchronized (mMessageHandlerLocker) {
			    handler.getLooper().quit();
            }
			Logger.d("LOCK END mMessageHandler");
		}

        if (null != mExecutorService) {
        	// After the looper quits, the run() task returns and shutdown can complete. Up to 1000
        	// ms is allowed before shutdownNow interrupts the thread.
        	mExecutorService.shutdown();
        	try {
        		boolean isTerminated = mExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS);
        		if (!isTerminated) {
        			Logger.w("await termination timeout, shutdownNow.");
        			mExecutorService.shutdownNow();
        		}
        	}
        	catch (InterruptedException e) {
				e.printStackTrace();
			}
        	mExecutorService = null;
        }
		// Both receivers were registered in onCreate. The temperature receiver can be null only if
		// onCreate failed before creating it.
		unregisterReceiver(mReceiver);
		unregisterReceiver(mBatteryChangeReceiver);
		if (null != mTemperatureEventReceiver) {
    		mTemperatureEventReceiver.unregisterReceiver();
		}

		mBatteryChangeHandler = null;

		// Releases the wake lock taken in onCreate.
		if (null != mLock) {
			mLock.release();
			Logger.d("Wake Lock release");
		}

		try {
			Logger.d("---AirTunerService onDestroy() free Stert---device count %d", mDeviceControllerList.size());
			// Calls Finalaize on every registered controller. An exception from any one of them
			// stops the loop, is logged three ways, and teardown goes on.
			for(Map.Entry<Integer, DeviceController> elem : mDeviceControllerList.entrySet()) {
				DeviceController controller = elem.getValue();
				controller.Finalaize();
			}
			Logger.d("---AirTunerService onDestroy() free end---");
		}
		catch (Exception e) {
			LoggerRTM.e("---AirTunerService onDestroy() Exception e.toString():" + e.toString());
			LoggerRTM.e("---AirTunerService onDestroy() Exception e.getLocalizedMessage():" + e.getLocalizedMessage());
			LoggerRTM.e("---AirTunerService onDestroy() Exception e.getMessage():" + e.getMessage());
		}

		// Stops the monitor thread, unless the bind timeout has already done so and set the field
		// to null.
		if( null != mMonitor ){
			mMonitor.finishMonitoringThread();
			mMonitor = null;
		}

		Logger.release();
		super.onDestroy();
		Logger.d("out");
		LoggerRTM.d("service finished successfully");

        // Kills the process even after a normal destroy, so the next bind starts a fresh process
        // and all static state starts over.
        Process.killProcess(Process.myPid());
	}

	/** メッセージに確認要求フラグが設定されているかを返す。 */
	private boolean isRequestCheckFlag(Message message) {
		// The class loader is set before reading, so Parcelable or Serializable values in the
		// bundle can be rebuilt. A missing key counts as false.
		Bundle bundle = message.getData();
		bundle.setClassLoader(getClassLoader());
		return bundle.getBoolean(KEY_CHECK_FLAG, false);
	}

	private void checkResponse(Message message, boolean isSuccess, EnumSet<TunerStateManager.TunerState> tunerState) {
		// The reply keeps the request's full what, device bits included. arg1 is 0 on success and
		// -1 otherwise, arg2 is -1, and the bundle carries the current tuner state set under
		// "EnumSet". It goes to replyTo.
		Message response = Message.obtain(null, message.what);
		response.arg1 = isSuccess ? 0 : -1;
		response.arg2 = -1;
		Bundle bundle = response.getData();
		bundle.putSerializable("EnumSet", tunerState);
		sendMessageRetryable(message.replyTo, response);
	}

	/**
	 * Returns true after the first send that succeeds. A null messenger or message logs a stack
	 * trace and returns false. A RemoteException returns false at once.
	 * TransactionTooLargeException is retried up to 10 sends in total.
	 */
	public static boolean sendMessageRetryable(Messenger messenger, Message message) {
		if (null == messenger) {
			LoggerRTM.e("sendMessageRetryable(); messenger is null");
			LoggerRTM.e(new Throwable());
			return false;
		}
		if (null == message){
			LoggerRTM.e("sendMessageRetryable(); message is null");
			LoggerRTM.e(new Throwable());
			return false;
		}
		else {
		    // Tries i = 0 to 9. Sleeps of 100 ms follow only the first nine failures, so ten
		    // failures cost about 900 ms of waiting before false is returned.
		    for (int i = 0; i < 10; i++) {
		    	try {
		    		messenger.send(message);
		    		// エラーが発生しなければここに来ます。
		    		return true;
		    	}
		    	catch (TransactionTooLargeException e) {
		    		LoggerRTM.w(e, "Failed to send message  %dst try", i);
		    		// When i is 9 the last try has failed; there is no sleep and the loop ends.
		    		if (i < 9) {
		    			try {
		    				Thread.sleep(100);
		    			}
		    			catch (InterruptedException e1) {
		    				Logger.w(e1, "Failed to wait next send message  %dst try", i);
		    				// Waitできなかっただけなのですぐにリトライ。
		    				e1.printStackTrace();
		    			}
		    		}
		    		continue;
		    	}
		    	catch (RemoteException e) {
					// Any other remote failure, such as a dead target process, is not retried.
					e.printStackTrace();
					return false;
				}
		    }
		    // Reached only after ten TransactionTooLargeException failures in a row.
		    return false;
		}
	}

	/** 受信した Message のログ用文字列を取得する。 */
	public static final String getReceiveMessageText(Message message) {
		// Builds the "Receive < " log line, then strips the message body when the command is
		// marked sensitive.
		String text = getTunerMessageText(RECEIVE_LOG_PREFIX, message);
		text = removeSensitiveMessageText(message, text);
		return text;
	}

	/** 機密性のあるコマンドの場合、ログ用文字列からメッセージ内容を取り除く。 */
	public static final String removeSensitiveMessageText(Message message, String text) {
		// Matching uses the command ID without the device bits. A hit replaces everything from
		// ", Message {" with "*", so the message body never reaches the log.
		List<Integer> commands = Arrays.asList(sSensitiveCommands);
		// The mask keeps the low 28 bits. For example, what 0x20000123 is matched as 0x0000123
		// against the list, whatever the device slot.
		if (commands.contains(message.what & 0xFFFFFFF)) {
			// ", Message {" 以降を "*" に置き換える。
			return text.replaceAll(", Message \\{.*", "*");
		}
		return text;
	}

	/** 応答する Message のログ用文字列を取得する。 */
	public static final String getResponseMessageText(Message message) {
		// Same as the receive variant but with the "Response > " prefix. The reply's what is
		// masked in the same way for the sensitivity check.
		String text = getTunerMessageText(RESPONSE_LOG_PREFIX, message);
		text = removeSensitiveMessageText(message, text);
		return text;
	}

	/**
	 * Logs a request that produced no reply. For example, what 5 whose helper name is N gives
	 * "Response > N (5), Message { null }.".
	 */
	public static final String getNullResponseMessageText(int requestMessageWhat) {
		String format = "%s %s, Message { null }.";
		String name = MessageHelper.getName(requestMessageWhat);
		name += " (" + requestMessageWhat + ")";
		return String.format(format, RESPONSE_LOG_PREFIX, name);
	}

	/**
	 * Returns null for a null message. Otherwise the name lookup and the "(n)" use the full what,
	 * device bits included, so slot 2 shows a number at or above 0x20000000.
	 */
	private static final String getTunerMessageText(String type, Message message) {
		if (null == message) {
			return null;
		}
		int what = message.what;
        String name = MessageHelper.getName(what);
        String text = AndroidUtility.getMessageText(message);
        final String format = "%1$s%2$s (%3$d), %4$s";
        // Format with the default locale. For example, prefix "Receive < ", name N, what 7 and
        // text T give "Receive < N (7), T".
        return String.format(Locale.getDefault(), format, type, name, what, text);
	}

	/**
	 * Turns battery level changes into service messages. Both checks run on every callback, so a
	 * single low level can both stop a recording and ask the app to finish.
	 */
	public class BatteryChangeHandler implements BatteryChangeReceiver.IBatteryLevelChangedCallback {
		// dms機器毎コントローラーリスト
		private Map<Integer, DeviceController> mDeviceControllerList = null;

		/**
		 * Keeps a reference to the service's live controller map, not a copy.
		 */
		public BatteryChangeHandler(Map<Integer, DeviceController> deviceController) {
			mDeviceControllerList = deviceController;
		}

		/**
		 * バッテリー残量変動を受信するコールバック
		 */
		@Override
		public void batteryLevelChanged(boolean charging, int batteryLevel) {
			// Called by BatteryStateManager with the charging flag and level. The thresholds live
			// in BatteryStateChecker.
			Logger.i("batteryLevelChanged charging:" + charging + ", level:" + batteryLevel);

			// 録画中にバッテリー残量が低下した場合は録画を停止する
			if( BatteryStateChecker.isBatteryLowToStopRecord(charging, batteryLevel) &&
				TunerStateManager.isRecording()				) {
				LoggerRTM.i("batteryLevelChanged and stop record. charging:%s batteryLevel:%d",charging, batteryLevel);
				// 録画停止要求を発行
				android.os.Message msg = android.os.Message.obtain(null, AirTunerServiceMessageList.Record.STOP_RECORD);
				// The error code tells the STOP_RECORD handler that the stop came from low
				// battery.
				Bundle bundle = new Bundle();
				bundle.putInt("ErrorCode", AirTunerServiceMessageList.Record.RecordStopResult.BATTERY_LOW.toValue());
				msg.setData(bundle);
				// Sent to the service's own Messenger, so the request is queued on the looper
				// thread like any client call. replyTo is null, so any reply is only logged.
				sendMessageRetryable(mMessenger, msg);
			}

			// 放送中アプリケーションに終了要求を出す（バッテリー残量が低下）
			if( BatteryStateChecker.isBatteryLowToFinishApp(charging, batteryLevel) &&
				null != mDeviceControllerList							) {
				// Also requires the controller map to exist. Once set in the constructor it is
				// never cleared, so in practice the level check alone decides.
				LoggerRTM.i("batteryLevelChanged and finishApp. charging:%s batteryLevel:%d",charging, batteryLevel);
				final int arg2 = AirTunerServiceMessageList.Service.NOTIFY_BATTERY_LOW_TO_FINISH_APP;

				// Any support tuner type other than 1 also marks the state FORCE_FINISH before the
				// release request is sent.
				if( AppSettingLoader.getInstance().getSupportTunerType() != 1 ) {
					Logger.v("If tuner is not retail, to TunerState.FORCE_FINISH.");
					TunerStateManager.add(TunerStateManager.TunerState.FORCE_FINISH);
				}

				// arg2 carries the finish reason and the bundle carries the same BATTERY_LOW error
				// code used for stopping a recording.
				android.os.Message msg = android.os.Message.obtain(null, AirTunerServiceMessageList.Service.RELEASE_RESOURCE_REQUEST);
				msg.arg2 = arg2;
				Bundle bundle = new Bundle();
				bundle.putInt("ErrorCode", AirTunerServiceMessageList.Record.RecordStopResult.BATTERY_LOW.toValue());
				msg.setData(bundle);
				sendMessageRetryable(mMessenger, msg);
			}
		}
	}

	/**
	 * On a thermal event, the service marks FORCE_FINISH and queues RELEASE_RESOURCE_REQUEST with
	 * the CPU limit reason, in the same way as the battery path.
	 */
	private DTVCompatAPIStub.IThermalEvent mThermalEvent = new DTVCompatAPIStub.IThermalEvent() {
		@Override
		public void onThermalEvent() {
			// 状態をFORCE_FINISHとする
			TunerStateManager.add(TunerStateManager.TunerState.FORCE_FINISH);

			// 終了要求メッセージを送る
			android.os.Message msg = android.os.Message.obtain(null, AirTunerServiceMessageList.Service.RELEASE_RESOURCE_REQUEST);
			// The error code is CPU_LIMIT_LEVEL and arg2 is the CPU limit notice.
			Bundle bundle = new Bundle();
			bundle.putInt("ErrorCode", AirTunerServiceMessageList.Record.RecordStopResult.CPU_LIMIT_LEVEL.toValue());
			msg.arg2 = AirTunerServiceMessageList.Service.NOTIFY_CPU_LIMIT_TO_FINISH_APP;
			msg.setData(bundle);
			sendMessageRetryable(mMessenger, msg);
		}
	};

	/**
	 * Runs on the looper thread started in onCreate and handles requests one at a time.
	 */
	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message message) {
			// Dropped quietly, so the monitor is never started for a null message.
			if( null == message ) { return; }
            Logger.d("LOCK START mMessageHandler");
            // The lock covers monitoring and dispatch together, so onDestroy's looper quit cannot
            // interleave with a running request.
            synchronized (mMessageHandlerLocker) {
                // The monitor is given the command ID without the device slot bits.
                int what = message.what & 0xFFFFFFF;

                // If doHandleMassage throws, stopMonitoring is skipped and the lock is released as
                // the exception leaves the block.
                mMonitor.startMonitoring(what);

                doHandleMassage(message);

                mMonitor.stopMonitoring();
            }
            Logger.d("LOCK END mMessageHandler");
		}

		/**
		 * Decodes the slot and command, finds the controller, answers check-flag probes,
		 * dispatches through the switch, then logs and sends any non-null result to replyTo.
		 */
		private void doHandleMassage(android.os.Message msg) {
		    if (msg == null) {
		        throw new NullPointerException("Message Object is null.");
		    }
			// The class loader is set before logging, because logging reads the bundle contents.
			AndroidUtility.setBundleClassLoader(msg.getData(), getClassLoader());
			LoggerRTM.i(AirTunerService.getReceiveMessageText(msg));

			android.os.Message result = null;

			// 上位4ビットがデバイスID
			int deviceid = (msg.what & 0xF0000000) >>> 28;
			// Records the slot of the latest request. The timeout callback and mReceiver use it
			// later to choose a controller.
			mRequestDeviceid = deviceid;
			DeviceController controller = null;

			// For example, what 0x30000042 gives deviceid 3 (top four bits, shifted without sign)
			// and nMessageID 0x0000042 (low 28 bits).
			int nMessageID = msg.what & 0xFFFFFFF;
			// デバイス登録前でも受け付けるメッセージ
			if( ( AirTunerServiceMessageList.Service.GET_INTERFACE_VERSION == nMessageID ) ||
				( AirTunerServiceMessageList.Service.REGISTER_NOTIFY_MESSAGE_RECEIVER == nMessageID ) ){
				// These two commands run without a registered slot. REGISTER creates or finds its
				// controller below, and GET_INTERFACE_VERSION needs none.
				controller = null;
			}
			else{
				// Any other command for a slot with no controller is dropped with no reply. The
				// client's replyTo receives nothing.
				if ( false == mDeviceControllerList.containsKey(deviceid)) {
					Logger.d("ignore Device ID");
					return;
				}
				controller = mDeviceControllerList.get(deviceid);
			}

			// A probe with checkFlag true gets only the success reply and tuner state from
			// checkResponse; the command itself is not run. It is checked only after the slot
			// lookup, so probes to unregistered slots are ignored too.
			if (isRequestCheckFlag(msg)) {
			    checkResponse(msg, true, TunerStateManager.get());
			    return;
			}

			// Outside the two early cases, controller is the non-null entry found above. Each case
			// forwards the whole message to the interface that owns that command.
			switch (nMessageID) {
			case AirTunerServiceMessageList.Service.CONNECT_DB:
				result = controller.GetServiceInterface().ConnectDB(msg);
				break;

			case AirTunerServiceMessageList.Service.SET_TIMEOUT:
				result = controller.GetServiceInterface().SetTimeout(msg);
				break;

			case AirTunerServiceMessageList.Service.DISCONNECT_DEVICE:
				result = controller.GetServiceInterface().DisconnectDevice(msg);
				break;

			case AirTunerServiceMessageList.Service.CONNECT_DEVICE:
				result = controller.GetServiceInterface().ConnectDevice(msg);
				break;

			case AirTunerServiceMessageList.Service.REGISTER_NOTIFY_MESSAGE_RECEIVER:
				// The class loader is needed to unparcel DeviceInfo. A null DeviceInfo breaks with
				// result still null, so no reply is sent.
				Bundle bundle = msg.getData();
				bundle.setClassLoader(getClassLoader());
				DeviceInfo info = bundle.getParcelable("DeviceInfo");
				if (null == info) {
					break;
				}

				// Visits slots 0 to 15, which are all the values four bits can hold. The first
				// slot that is empty or holds the same UDN is used. For example, with A in slot 0
				// and B in slot 1, registering B returns slot 1 and registering C creates slot 2.
				for (int tmpDeviceID = 0; tmpDeviceID < 16; tmpDeviceID++) {
					// 未だ追加されていないので追加する
					if (false == mDeviceControllerList.containsKey(tmpDeviceID)) {
						controller = new DeviceController(
							getApplicationContext()
							, tmpDeviceID, info
							, mMessenger
							, mUserAgentForHTML
							, sSyncRoot);
						// The new controller gets its slot number, the device info, the service
						// Messenger, the user agent and the shared lock.
						mDeviceControllerList.put(tmpDeviceID, controller);
						break;
					}
					else {
						DeviceController c = mDeviceControllerList.get(tmpDeviceID);
						String udn = c.GetDeviceInfo().GetUDN();
						// compareTo returns 0 only for equal strings, so the UDN match is exact
						// and case-sensitive.
						if (0 == udn.compareTo(info.GetUDN())) {
							controller = c;
							break;
						}
					}
				}

				// controller stays null only when all 16 slots hold other UDNs. The failure reply
				// then has arg1 and arg2 set to -1.
				if (null != controller) {
					result = controller.GetServiceInterface().RegisterNotifyMessageReceiver(msg);
				}
				else {
					result = android.os.Message.obtain(null, AirTunerServiceMessageList.Service.REGISTER_NOTIFY_MESSAGE_RECEIVER);
					result.arg1 = -1;
					result.arg2 = -1;
				}
				break;

			case AirTunerServiceMessageList.Service.UNREGISTER_NOTIFY_MESSAGE_RECEIVER:
				result = controller.GetServiceInterface().UnregisterNotifyMessageReceiver(msg);
				break;

			case AirTunerServiceMessageList.Service.GET_DEVICE_INFO:
				result = controller.GetServiceInterface().GetDeviceInfo(msg);
				break;

			case AirTunerServiceMessageList.Service.GET_INTERFACE_VERSION:
				// 登録前でも受け付けるので controller は null。バージョン応答は ServiceInterface がデバイスに依らず返す
				result = new ServiceInterface(null, getApplicationContext(), null, null).GetInterfaceVersion(msg);
				break;

			case AirTunerServiceMessageList.Service.CHECK_UPDATE_FIRMWARE:
				result = controller.GetServiceInterface().CheckUpdateFirmware(msg);
				break;

			case AirTunerServiceMessageList.Service.UPDATE_FIRMWARE:
				result = controller.GetServiceInterface().UpdateFirmware(msg);
				break;

			case AirTunerServiceMessageList.Service.AUTHENTICATE_PAIRING:
				result = controller.GetServiceInterface().AuthenticatePairing(msg);
				break;

			case AirTunerServiceMessageList.Service.SET_FONT:
				result = controller.GetServiceInterface().SetFont(msg);
				break;

			case AirTunerServiceMessageList.Service.GET_STATE:
				result = controller.GetServiceInterface().GetState(msg);
				break;

			case AirTunerServiceMessageList.Service.RECONNECT_DEVICE:
				result = controller.GetServiceInterface().ReConnectDevice(msg);
				break;

			case AirTunerServiceMessageList.Service.CHECK_RESOURCE:
				result = controller.GetServiceInterface().CheckResource(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_BML_CONFIRM:
				result = controller.GetOutputInterface().SetBmlConfirm( msg );
				break;

			// This is also the command that the battery and thermal callbacks queue on the
			// service's own Messenger.
			case AirTunerServiceMessageList.Service.RELEASE_RESOURCE_REQUEST:
				result = controller.GetServiceInterface().ReleaseResourceRequest(msg);
				break;

			case AirTunerServiceMessageList.Service.BINDER_DIED_CORE_PROCESS:
				result = controller.GetServiceInterface().BinderDiedCoreProcess(msg);
				break;

			// The suspend request is passed to PrepareToSuspend.
			case AirTunerServiceMessageList.Service.ALLOW_TO_SUSPEND:
				result = controller.GetServiceInterface().PrepareToSuspend(msg);
				break;

			case AirTunerServiceMessageList.Service.UPDATE_BML_FIRST_REQUIRED_INFO:
				result = controller.GetServiceInterface().UpdateBmlFirstRequiredInfo(msg);
				break;

			case AirTunerServiceMessageList.Service.PREPARE_TO_FINISH:
				result = controller.GetServiceInterface().PrepareToFinish(msg);
				break;
			// Finalaize is called on every controller and the map is emptied. Later commands are
			// ignored until a client registers again. No result is set, so the caller gets no
			// reply.
			case AirTunerServiceMessageList.Service.FORCE_DISCONNECT_DEVICE:
				for(Map.Entry<Integer, DeviceController> elem : mDeviceControllerList.entrySet()) {
					controller = elem.getValue();
					controller.Finalaize();
				}
				mDeviceControllerList.clear();
				// Tuner state is reset in the same way as in onCreate, after the controllers have
				// gone.
				TunerStateManager.terminate();
				break;

			case AirTunerServiceMessageList.Channel.START_CHANNEL_SEARCH:
				result = controller.GetChannelInterface().StartChannelSearch(msg);
				break;

			case AirTunerServiceMessageList.Channel.STOP_CHANNEL_SEARCH:
				result = controller.GetChannelInterface().StopChannelSearch(msg);
				break;

			case AirTunerServiceMessageList.Channel.START_CHANNEL_SCAN:
				result = controller.GetChannelInterface().StartChannelScan(msg);
				break;

			case AirTunerServiceMessageList.Channel.GET_CHANNEL_SCAN_PROGRESS:
				result = controller.GetChannelInterface().GetChannelScanProfress(msg);
				break;

			case AirTunerServiceMessageList.Channel.STOP_CHANNEL_SCAN:
				result = controller.GetChannelInterface().StopChannelScan(msg);
				break;

			case AirTunerServiceMessageList.Channel.SELECT_CHANNEL:
				result = controller.GetChannelInterface().SelectChannel(msg);
				break;

			case AirTunerServiceMessageList.Channel.SELECT_CHANNEL_WITH_PHY_CH_NUM:
				result = controller.GetChannelInterface().SelectChannelWithPhyChNum(msg);
				break;

			case AirTunerServiceMessageList.Channel.SELECT_CHANNEL_WITH_FREQUENCY:
				result = controller.GetChannelInterface().SelectChannelWithFrequency(msg);
				break;

			case AirTunerServiceMessageList.Channel.IS_DONE_CHANNEL_SCAN:
				result = controller.GetChannelInterface().IsDoneChannelScan(msg);
				break;

			case AirTunerServiceMessageList.Channel.GET_CURRENT_RESERVATION_UPDATE_CHANNEL:
				result = controller.GetChannelInterface().GetCurrentReservationUpdateChannel(msg);
				break;

			case AirTunerServiceMessageList.Program.GET_CURRENT_PROGRAM_INFO:
				result = controller.GetProgramInterface().GetCurrentProgramInfo(msg);
				break;

			case AirTunerServiceMessageList.Program.GET_NEXT_PROGRAM_INFO:
				result = controller.GetProgramInterface().GetNextProgramInfo(msg);
				break;

			case AirTunerServiceMessageList.Program.START_GET_PROGRAM_SCHEDULE:
				result = controller.GetProgramInterface().StartGetProgramSchedule(msg);
				break;

			case AirTunerServiceMessageList.Program.STOP_GET_PROGRAM_SCHEDULE:
				result = controller.GetProgramInterface().StopGetProgramSchedule(msg);
				break;

			case AirTunerServiceMessageList.Program.START_GET_ALL_PROGRAM_SCHEDULE:
				result = controller.GetProgramInterface().StartGetAllProgramSchedule(msg);
				break;

			case AirTunerServiceMessageList.Program.STOP_GET_ALL_PROGRAM_SCHEDULE:
				result = controller.GetProgramInterface().StopGetAllProgramSchedule(msg);
				break;

			case AirTunerServiceMessageList.Program.GET_EPG_SCAN_PROGRESS:
				result = controller.GetProgramInterface().GetEpgScanProgress(msg);
				break;

			case AirTunerServiceMessageList.Program.GET_CURRENT_PROGRAM_INFO_BY_SEGMENT:
				result = controller.GetProgramInterface().GetCurrentProgramInfoBySegment(msg);
				break;

			case AirTunerServiceMessageList.Preview.SET_PREVIEW:
				result = controller.GetPreviewInterface().SetPreview(msg);
				break;

			case AirTunerServiceMessageList.Preview.INITIALIZE_PREVIEW:
				result = controller.GetPreviewInterface().InitializePreview(msg);
				break;

			case AirTunerServiceMessageList.Preview.FINALIZE_PREVIEW:
				result = controller.GetPreviewInterface().FinalizePreview(msg);
				break;

			case AirTunerServiceMessageList.Preview.UNSET_PREVIEW:
				result = controller.GetPreviewInterface().UnsetPreview(msg);
				break;

			case AirTunerServiceMessageList.Tuner.GET_CAS_INFO:
				result = controller.GetTunerInterface().GetCasInfo(msg);
				break;

			case AirTunerServiceMessageList.Tuner.ATTENUATOR_SETTING:
				result = controller.GetTunerInterface().AttenuatorSetting(msg);
				break;

			case AirTunerServiceMessageList.Tuner.ANTENNA_POWER_SETTING:
				result = controller.GetTunerInterface().AntennaPowerSetting(msg);
				break;

			case AirTunerServiceMessageList.Tuner.GET_RECEIVE_LEVEL:
				result = controller.GetTunerInterface().GetReceiveLevel(msg);
				break;

			case AirTunerServiceMessageList.Tuner.SET_PARENTAL_PIN:
				result = controller.GetTunerInterface().SetParentalPin(msg);
				break;

			case AirTunerServiceMessageList.Tuner.GET_PARENTAL_PIN:
				result = controller.GetTunerInterface().GetParentalPin(msg);
				break;

			case AirTunerServiceMessageList.Tuner.CLEAR_PARENTAL_PIN:
				result = controller.GetTunerInterface().ClearParentalPin(msg);
				break;

			case AirTunerServiceMessageList.Tuner.SET_PARENTAL_AGE:
				result = controller.GetTunerInterface().SetParentalAge(msg);
				break;

			case AirTunerServiceMessageList.Tuner.GET_PARENTAL_AGE:
				result = controller.GetTunerInterface().GetParentalAge(msg);
				break;

			case AirTunerServiceMessageList.Tuner.SET_PICTLEVEL_RANGE:
				result = controller.GetTunerInterface().SetPictLevelRange(msg);
				break;

			case AirTunerServiceMessageList.Tuner.CLEAR_SOFTCAS_INFO:
				result = controller.GetTunerInterface().ClearSoftCasInfo(msg);
				break;

			case AirTunerServiceMessageList.Tuner.SET_ANTENNA_TYPE:
				result = controller.GetTunerInterface().SetAntennaType(msg);
				break;

			case AirTunerServiceMessageList.Tuner.IS_EXISTING_EXTERNAL_ANTENNA:
				result = controller.GetTunerInterface().IsExistingExternalAntenna(msg);
				break;

			case AirTunerServiceMessageList.Tuner.GET_ANTENNA_TYPE:
				result = controller.GetTunerInterface().GetAntennaType(msg);
				break;

			case AirTunerServiceMessageList.Tuner.SET_RS:
				result = controller.GetTunerInterface().SetRs(msg);
				break;

			case AirTunerServiceMessageList.Tuner.SET_EXT_LNA:
				result = controller.GetTunerInterface().SetExtLna(msg);
				break;

			case AirTunerServiceMessageList.Tuner.GET_EXT_LNA:
				result = controller.GetTunerInterface().GetExtLna(msg);
				break;

			case AirTunerServiceMessageList.Tuner.SET_SD_LOG:
				result = controller.GetTunerInterface().SetSdLog(msg);
				break;

			case AirTunerServiceMessageList.Broadcasting.GET_BROADCAST_REFERENCE_TIME:
				result = controller.GetBroadcastingInterface().GetBroadcastReferenceTime(msg);
				break;

			case AirTunerServiceMessageList.Broadcasting.GET_BOARD_INFO:
				result = controller.GetBroadcastingInterface().GetBoardInfo(msg);
				break;

			case AirTunerServiceMessageList.Broadcasting.GET_AUTO_MESSAGE:
				result = controller.GetBroadcastingInterface().GetAutoMessage(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_VIDEO_OUTPUT:
				result = controller.GetOutputInterface().SetVideoOutput(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_VIDEO_OUTPUT_POSITION:
				result = controller.GetOutputInterface().SetVideoOutputPosition(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_AUDIO_OUTPUT:
				result = controller.GetOutputInterface().SetAudioOutput(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_AUDIO_MULTIPLEX:
				result = controller.GetOutputInterface().SetAudioMultiplex(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_SUBTITLE_OUTPUT_POSITION:
				result = controller.GetOutputInterface().SetSubtitleOutputPosition(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_SUBTITLE_OUTPUT:
				result = controller.GetOutputInterface().SetSubtitleOutput(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_TEXTSUPER_OUTPUT:
	            result = controller.GetOutputInterface().SetTextsuperOutput(msg);
	            break;

			case AirTunerServiceMessageList.Output.SET_TEXTSUPER_OUTPUT_POSITION:
	            result = controller.GetOutputInterface().SetTextsuperOutputPosition(msg);
	            break;

			case AirTunerServiceMessageList.Output.SET_MOVIE_QUALITY_IMPROVEMENT:
				result = controller.GetOutputInterface().SetMovieQualityImprovement(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_AUDIO_STEREO_MODE:
				result = controller.GetOutputInterface().SetAudioStereoMode(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_AUDIO_DELAY:
				result = controller.GetOutputInterface().SetAudioDelay(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_BML_CURRENT_POSITION:
				result = controller.GetOutputInterface().SetBmlCurrentPosition(msg);
				break;

			case AirTunerServiceMessageList.Output.IS_BML_DATA_RECEIVING:
				result = controller.GetOutputInterface().IsBmlDataReceiving(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_BML_OUTPUT_POSITION:
				result = controller.GetOutputInterface().SetBmlOutputPosition(msg);
				break;

			case AirTunerServiceMessageList.Output.GET_SUBTITLE_ONESEG_INFO:
				result = controller.GetOutputInterface().GetSubtitleOfOneSeg(msg);
	            break;

			case AirTunerServiceMessageList.Output.GET_SUBTITLE_FULLSEG_INFO:
				result = controller.GetOutputInterface().GetSubtitleOfFullSeg(msg);
	            break;

			case AirTunerServiceMessageList.Output.GET_TEXTSUPER_INFO:
				result = controller.GetOutputInterface().GetTextSuperOfFullSeg(msg);
	            break;

			case AirTunerServiceMessageList.Output.SET_TV_LINK_REGISTRATION:
				result = controller.GetOutputInterface().SetBmlTvLinkRegistration(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_BML_ACTION_FROM_TV_LINK:
				result = controller.GetOutputInterface().SetBmlActionFromTvLink(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_BML_ACTION_FROM_CPRO_UNLINK:
				result = controller.GetOutputInterface().SetBmlActionFromCproUnlink(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_BML_INPUT_TEXT:
				result = controller.GetOutputInterface().SetBmlInputText(msg);
				break;

			case AirTunerServiceMessageList.Output.DELETE_TV_LINK_LIST:
				result = controller.GetOutputInterface().DeleteTvLinkList(msg);
				break;

			case AirTunerServiceMessageList.Record.PRESTART_RESERVATION_RECORD:
				result = controller.GetRecordInterface().PrestartReservationRecord(msg);
				break;

			case AirTunerServiceMessageList.Reserve.PRESTART_RESERVATION_COMP:
				result = controller.GetReserveInterface().PrestartReservationComp(msg);
				break;

			case AirTunerServiceMessageList.Reserve.ADD_RESERVATION:
				result = controller.GetReserveInterface().AddReservation(msg);
				break;

			case AirTunerServiceMessageList.Reserve.REMOVE_RESERVATION:
				result = controller.GetReserveInterface().RemoveReservation(msg);
				break;

			case AirTunerServiceMessageList.Reserve.UPDATE_RESERVATION:
				result = controller.GetReserveInterface().UpdateReservation(msg);
				break;

			case AirTunerServiceMessageList.Reserve.START_RESERVATION_PREVIEW:
				result = controller.GetReserveInterface().StartReservationPreview(msg);
				break;

			case AirTunerServiceMessageList.Reserve.START_RESERVATION_PREVIEW_RESULT:
				result = controller.GetReserveInterface().StartReservationPreviewResult(msg);
				break;

			case AirTunerServiceMessageList.Reserve.APPLICATION_EXTERNAL_BOOT_COMPLETED:
				result = controller.GetReserveInterface().ApplicationExternalBootCompleted(msg);
				break;

			case AirTunerServiceMessageList.Reserve.GET_RESERVATION_RECORDING_ID:
				result = controller.GetReserveInterface().GetReservationRecordingId(msg);
				break;

			case AirTunerServiceMessageList.Reserve.OPEN_ACTIVITY_FROM_EXTERNAL:
				result = controller.GetReserveInterface().OpenActivityFromExternal(msg);
				break;

			case AirTunerServiceMessageList.Reserve.RESERVATION_RECORD_START_AGO:
				result = controller.GetReserveInterface().RerservationRecordStartAgo(msg);
				break;

			case AirTunerServiceMessageList.Reserve.NOTIFY_INTENT_FROM_EXTERNAL:
				result = controller.GetReserveInterface().NotifyIntentFromExternal(msg);
				break;

			case AirTunerServiceMessageList.Record.UPDATE_RECORD_CONTENT_LIST:
				result = controller.GetRecordInterface().UpdateRecordContentList(msg);
				break;

			case AirTunerServiceMessageList.Record.UPDATE_RECORD_CONTENT:
				result = controller.GetRecordInterface().UpdateRecordContent(msg);
				break;

			case AirTunerServiceMessageList.Record.REMOVE_RECORD_CONTENT:
				result = controller.GetRecordInterface().RemoveRecordContent(msg);
				break;

			case AirTunerServiceMessageList.Record.GET_SD_RECORD_CONTENT:
				result = controller.GetRecordInterface().GetSdRecordContent(msg);
				break;

			case AirTunerServiceMessageList.Record.COPY_RECORD_CONTENT:
				result = controller.GetRecordInterface().CopyRecordContent(msg);
				break;

			case AirTunerServiceMessageList.Record.MOVE_RECORD_CONTENT:
				result = controller.GetRecordInterface().MoveRecordContent(msg);
				break;

			case AirTunerServiceMessageList.Record.CANCEL_RECORD_OPERATION:
				result = controller.GetRecordInterface().CancelOperation(msg);
				break;

			case AirTunerServiceMessageList.Record.START_RESERVATION_RECORD:
				result = controller.GetRecordInterface().StartReservationRecord(msg);
				break;

			// The begin and end record operations ignore any return value, so result stays null
			// and no reply is sent.
			case AirTunerServiceMessageList.Record.BEGIN_RECORD_OPERATION:
				controller.GetRecordInterface().StartRecordOperation(msg);
				break;

			case AirTunerServiceMessageList.Record.END_RECORD_OPERATION:
				controller.GetRecordInterface().EndRecordOperation(msg);
				break;

			case AirTunerServiceMessageList.Record.START_RECORD:
				result = controller.GetRecordInterface().StartRecord(msg);
				break;

			case AirTunerServiceMessageList.Record.GET_START_TIME:
				result = controller.GetRecordInterface().GetStartTime(msg);
				break;

			// Also reached from the battery callback, where the bundle's ErrorCode gives the
			// reason.
			case AirTunerServiceMessageList.Record.STOP_RECORD:
				result = controller.GetRecordInterface().StopRecord(msg);
				break;

			case AirTunerServiceMessageList.Play.SEEK:
				result = controller.GetPlayInterface().Seek(msg);
				break;

			case AirTunerServiceMessageList.Play.SKIP_PLAY:
				result = controller.GetPlayInterface().SkipPlay(msg);
				break;

			case AirTunerServiceMessageList.Play.PAUSE:
				result = controller.GetPlayInterface().Pause(msg);
				break;

			case AirTunerServiceMessageList.Play.PLAY:
				result = controller.GetPlayInterface().Play(msg);
				break;

			case AirTunerServiceMessageList.Play.GET_PLAY_POSITION:
				result = controller.GetPlayInterface().GetPlayPosition(msg);
				break;

			case AirTunerServiceMessageList.Play.STOP_STREAMING:
				result = controller.GetPlayInterface().StopStreaming(msg);
				break;

			case AirTunerServiceMessageList.Play.START_STREAMING:
				result = controller.GetPlayInterface().StartStreaming(msg);
				break;

			case AirTunerServiceMessageList.Play.SET_PLAY_RATE:
				result = controller.GetPlayInterface().SetPlayRate(msg);
				break;

			case AirTunerServiceMessageList.AirTuner.RESET_AIRTUNER:
				result = controller.GetAirTunerInterface().ResetAirTuner(msg);
				break;

			case AirTunerServiceMessageList.AirTuner.GET_AIRTUNER_WIFI_INFO:
				result = controller.GetAirTunerInterface().GetAirTunerWifiInfo(msg);
				break;

			case AirTunerServiceMessageList.AirTuner.SET_AIRTUNER_WIFI_INFO:
				result = controller.GetAirTunerInterface().SetAirTunerWifiInfo(msg);
				break;

			case AirTunerServiceMessageList.AirTuner.SET_AIRTUNER_TRANSCODE_SETTINGS:
				result = controller.GetAirTunerInterface().SetAirTunerTranscodeSettings(msg);
				break;

			case AirTunerServiceMessageList.AirTuner.GET_AIRTUNER_TRANSCODE_SETTINGS:
				result = controller.GetAirTunerInterface().GetAirTunerTranscodeSettings(msg);
				break;

			case AirTunerServiceMessageList.LocalTuner.GET_ANTENNA_INTENSITY_STRING:
				result = controller.GetLocalTunerInterface().GetAntennaIntensityString(msg);
				break;

			case AirTunerServiceMessageList.LocalTuner.SET_CHANNEL_LIST:
				result = controller.GetLocalTunerInterface().SetChannelList(msg);
				break;

			case AirTunerServiceMessageList.LocalTuner.SET_SD_ROOT:
				result = controller.GetLocalTunerInterface().SetSdRoot(msg);
				break;

			case AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_INFO:
				result = controller.GetLocalTunerInterface().GetSdCardInfo(msg);
				break;

			case AirTunerServiceMessageList.LocalTuner.GET_SD_CARD_LIMITED_INFO:
				result = controller.GetLocalTunerInterface().GetSdCardLimitedInfo(msg);
				break;

			case AirTunerServiceMessageList.LocalTuner.GET_DONGLE_FIRMWARE_VERSION:
				result = controller.GetLocalTunerInterface().GetDongleFirmwareVersion();
				break;

			case AirTunerServiceMessageList.LocalTuner.RESTART_DONGLE_FIRMWARE_UPDATE:
				result = controller.GetLocalTunerInterface().RestartDongleFirmwareUpdate();
				break;

			case AirTunerServiceMessageList.BML.SET_TYPE:
				result = controller.GetBmlInterface().SetBml(msg);
				break;

			case AirTunerServiceMessageList.BML.SET_KEY:
				result = controller.GetBmlInterface().SetBmlKey(msg);
				break;

			case AirTunerServiceMessageList.BML.SET_TOUCH:
				result = controller.GetBmlInterface().SetTouchEvent(msg);
				break;

			case AirTunerServiceMessageList.BML.REFER_RAM:
				result = controller.GetBmlInterface().ReferRAM(msg);
				break;

			case AirTunerServiceMessageList.BML.REMOVE_RAM:
				result = controller.GetBmlInterface().RemoveRAM(msg);
				break;

			// The request and respond NVRAM commands both call DeleteNvram with the incoming
			// message.
			case AirTunerServiceMessageList.BML.REQUEST_DELETE_NVRAM:
				 result = controller.GetBmlInterface().DeleteNvram(msg);
		          break;

			case AirTunerServiceMessageList.BML.RESPOND_DELETE_NVRAM:
				 result = controller.GetBmlInterface().DeleteNvram(msg);
		          break;

			case AirTunerServiceMessageList.BML.ENABLE_BML_VIEW_UPDATE:
				 result = controller.GetBmlInterface().EnableBmlViewUpdate(msg);
		          break;

			case AirTunerServiceMessageList.BML.SET_BML_AREA_CODE:
				 result = controller.GetBmlInterface().SetBmlAreacode(msg);
		          break;

			case AirTunerServiceMessageList.Output.SET_SEGMENT_CHANGE:
				result = controller.GetOutputInterface().SetSegmentChange(msg);
				break;

			case AirTunerServiceMessageList.Output.GET_CURRENT_SEGMENT:
				result = controller.GetOutputInterface().GetCurrentSegmentState(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_BML_AUTHORIZATION:
				result = controller.GetOutputInterface().SetBmlAuthorization(msg);
				break;

			// mReceiver sends SET_MUTE with arg1 1 straight to a controller's service messenger on
			// foreground stop.
			case AirTunerServiceMessageList.Output.SET_MUTE:
				result = controller.GetOutputInterface().SetMute(msg);
				break;

			// Handled without any action. result stays null, so only the null-response log line is
			// written.
			case AirTunerServiceMessageList.Service.SET_FORCE_LOCK:
			{
			    break;
			}
			case AirTunerServiceMessageList.Output.SET_PROPERTY:
				result = controller.GetOutputInterface().SetProperty(msg);
				break;

			case AirTunerServiceMessageList.Output.GET_CAPTION_EXISTENCE:
				result = controller.GetOutputInterface().GetCaptionExistence(msg);
				break;

			case AirTunerServiceMessageList.Output.SET_VIDEO_DECODE_MODE:
				result = controller.GetOutputInterface().setMpeg2VideoDecodeMode(msg);
				break;

			case AirTunerServiceMessageList.Output.GET_SURFACE_HASH_LIST:
				result = controller.GetOutputInterface().GetSurfaceHashList(msg);
				break;

			case AirTunerServiceMessageList.Output.CHECK_SURFACE_NULL_SETTING:
				result = controller.GetOutputInterface().CheckSurfaceNullSetting(msg);
				break;

			// Unknown command IDs go to Handler.handleMessage, which does nothing by default, and
			// then give no reply.
			default:
				super.handleMessage(msg);
				break;
			}

			// A null result is logged with the request's what and nothing is sent back.
			if (null == result) {
				LoggerRTM.i(getNullResponseMessageText(msg.what));
				return;
			}

			// The reply's class loader is set before its bundle is logged.
			AndroidUtility.setBundleClassLoader(result.getData(), getClassLoader());
			LoggerRTM.i(getResponseMessageText(result));

			// Internally queued messages, such as those from the battery and thermal callbacks,
			// carry no replyTo, so their results are only logged.
			if( null == msg.replyTo ) {
				LoggerRTM.w("[!!!] ReplyTo Messenger is null.");
			}
			else {
				sendMessageRetryable(msg.replyTo, result);
			}
		}
	}

    // 現在のデバイスID
    private int mRequestDeviceid = -1;

    /**
     * Given to TunerServiceMonitor in onCreate. It treats its argument as a command ID, comparing
     * it with START_RESERVATION_PREVIEW. It releases MM resources, drops the affected reservation,
     * broadcasts the timeout and kills the process.
     */
    private final IDelegate.IAction1<Integer> mTimeoutCallback = new IDelegate.IAction1<Integer>() {
        @Override
        public void invoke(Integer messageId) {
            Logger.d("call: messageId=" + messageId);

            // A null ID returns before anything is released, so the process keeps running.
            if (null == messageId) {
                return;
            }
			// MM のリソースを解放して接続を閉じる
			MmbServiceAccess.getInstance().releaseResource();
			MmbServiceAccess.getInstance().close();

			// Picks the controller for the latest request's slot. If that slot is gone, the
			// broadcast is sent without reservation details.
			DeviceController controller = null;
			if (mDeviceControllerList.containsKey(mRequestDeviceid)) {
				controller = mDeviceControllerList.get(mRequestDeviceid);
			}

			Intent intent = new Intent(TUNER_SERVICE_MONITORING_TIMEOUT);
			if (null != controller) {
                int reservationId = -1;
                // For a reservation preview the controller's current reservation ID is used. For
                // any other command it comes from the pending reservation request, if there is
                // one. -1 means none.
                if (messageId == AirTunerServiceMessageList.Reserve.START_RESERVATION_PREVIEW) {
                    reservationId = controller.GetReserveInterface().GetCurrentReservationId();
                }
                else {
                    PreReservationReqInfo reqInfo = TunerStateManager.getReservationReqInfo();
                    if (null != reqInfo) {
                        reservationId = reqInfo.getReservationId();
                    }
                }

                // Zero and above are treated as real reservation IDs. The reservation and the
                // station name are added to the intent when they can be found.
                if (0 <= reservationId) {
	    			ReservationInfo reservationInfo = controller.GetReserveInterface().GetReservationInfo(reservationId);
	    			if (null != reservationInfo) {
	    				intent.putExtra(ReservationInfo.class.getSimpleName(), reservationInfo);
	    				ChannelInfo channelInfo = controller.GetLocalTunerInterface().getFullChannelInfo(reservationInfo.GetChannelTableId());
	    				if (null != channelInfo) {
	    					String stationName = channelInfo.getStationName();
							intent.putExtra("stationName", stationName);
	    				}
	    			}
	    			// Removes the reservation by calling the reserve interface directly, not
	    			// through the looper thread, because the process is about to be killed.
	    			android.os.Message message = android.os.Message.obtain(null, AirTunerServiceMessageList.Reserve.REMOVE_RESERVATION);
	    			message.arg1 = reservationId;
	    			controller.GetReserveInterface().RemoveReservation(message);
                }
			}
			// The command that timed out is stored under the service's simple class name.
			intent.putExtra(AirTunerService.class.getSimpleName(), messageId.intValue());
			getApplicationContext().sendBroadcast(intent);

			LoggerRTM.e("service finished because of timeout");
			// The kill skips onDestroy, so the receivers and wake lock are not released through
			// the normal path.
			Process.killProcess(Process.myPid());
        }
    };

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void executeStartForeground() {
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void executeStopForeground() {
    }

    /**
     * Returns false only when the instance, PackageManager and ApplicationInfo are all available,
     * the API level is 18 or higher, and the product is OEM (support tuner type 0). Every other
     * path returns true.
     */
    public static boolean isForegroundProcess() {
        ContextWrapper context = sRootInstance.get();
        if (null == context) {
            Logger.i("ContextWrapper is null.");
            return true;
        }

        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager) {
            Logger.i("PackageManager is null.");
            return true;
        }

        ApplicationInfo applicationInfo = null;
        try {
            // A lookup failure leaves applicationInfo null, which the next check turns into true.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Logger.i("success to get applicationInfo");
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.i("failed to get applicationInfo");
            e.printStackTrace();
        }

        if (null == applicationInfo) {
            Logger.i("applicationInfo is null");
            return true;
        }

        // Below API 18 the method always answers true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.i("os version is old. version:%#x < 0x12 (4.3 JELLY_BEAN_MR2)", Build.VERSION.SDK_INT);
            return true;
        }

        // For example, support tuner type 1 is not OEM, so it returns true and the service is
        // promoted.
        if (!isOEMProduct()) {
            Logger.i("retail product");
            return true;
        }

        return false;
    }

    /**
     * Builds the foreground notification from the registered instance. Below API 21, or when no
     * instance is set yet, it returns an empty Notification.
     */
    public static Notification getNotification(Context context) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		ContextWrapper rootInstance = sRootInstance.get();
    		if( null == rootInstance ){
    			Logger.i("ContextWrapper is null.");
			    return new Notification();
    		}

    		Notification.Builder builder = new Notification.Builder(rootInstance);

    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    			Logger.i("Set TV_SERVICE_CHANNEL_ID.");
    			// API 26 and later needs a channel ID and a small icon for startForeground's
    			// notification.
    			builder.setChannelId(TV_SERVICE_CHANNEL_ID);
    			builder.setSmallIcon(R.drawable.ic_status_oneseg_lv_0);
    		}
    		else {
    			Logger.i("No NotificationChannel AT setPriority(PRIORITY_MIN)");
    			// API 21 to 25 has no channels, so the notification is given minimum priority
    			// instead.
    			builder.setPriority(Notification.PRIORITY_MIN);
    		}
    		return builder.build();
    	}

        return new Notification();
    }

    /**
     * OEM means support tuner type 0. isForegroundProcess uses this to decide whether to promote
     * the service.
     */
    public static boolean isOEMProduct() {
        return AppSettingLoader.getInstance().getSupportTunerType() == 0;
    }

    /**
     * Pre-API-26 fallback for non-foreground processes. Through reflection, it calls
     * setProcessForeground on ActivityManagerNative's default instance with the service's binder
     * and pid. Every failure is only printed.
     */
    public static void executeSetProcessForeground() {
        AirTunerService service = sRootInstance.get();
        if (null == service) {
            Logger.i("sRootInstance == null");
            return;
        }

        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNativeClass.getMethod("getDefault");
            Method setProcessForegroundMethod = activityManagerNativeClass.getMethod("setProcessForeground", new Class<?>[] {IBinder.class, int.class, boolean.class});

            Logger.i("call setProcessForeground");
            // getDefault is static, so it is invoked with a null target. Its result is the target
            // for setProcessForeground.
            setProcessForegroundMethod.invoke(getDefaultMethod.invoke(null, new Object [] {}), service.mMessenger.getBinder(), Process.myPid(), true);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the app's task is removed, the notification with ID Integer.MIN_VALUE is cancelled. The
     * service itself keeps running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.i("onTaskRemoved intent.Action:" + rootIntent.getAction());
		NotificationManager notificationManager = ServiceLocator.getNotificationManager(getApplicationContext());
		notificationManager.cancel(Integer.MIN_VALUE);
    }

    /* シャットダウン・再起動および Foreground 停止要求を受信する */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Shutdown and reboot stop an ongoing reservation recording. Foreground stop on API 26+
		// mutes output and reports that the core process is gone.
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			Logger.d(intentAction + " received");

			if (Intent.ACTION_SHUTDOWN.equals(intentAction)
			    || Intent.ACTION_REBOOT.equals(intentAction)
				) {
                // Acts only when a pending reservation request exists and its ID is zero or above.
                // Any other shutdown or reboot is ignored.
                PreReservationReqInfo reqInfo = TunerStateManager.getReservationReqInfo();
                if (null == reqInfo) {
                    // 予約情報がなければ何もしない
                    return;
                }
                if (0 > reqInfo.getReservationId()) {
                    // 予約録画でなければ何もしない
                    return;
                }

                DeviceController controller = null;
                // The controller is taken from the latest request's slot. The STOP_RECORD goes to
                // that controller's service messenger, not to this service's looper.
                if (mDeviceControllerList.containsKey(mRequestDeviceid)) {
                    controller = mDeviceControllerList.get(mRequestDeviceid);
                }

                if(null == controller) { return; }

                Messenger serviceMessanger = controller.getServiceMessanger();
                if( null == serviceMessanger ){
                    return;
                }
                android.os.Message stopRecordMsg = android.os.Message.obtain(null, AirTunerServiceMessageList.Record.STOP_RECORD);
                Bundle bundle = stopRecordMsg.getData();
                // Segment type 0 is reported as one-seg. Any other value sets isOneseg to false.
                bundle.putBoolean("isOneseg", reqInfo.getSegmentType() == 0 ? true : false);

                // The stop reason follows the action: SHUTDOWN for a shutdown and REBOOT for
                // anything else reaching this branch, which can only be a reboot.
                bundle.putInt("ErrorCode", Intent.ACTION_SHUTDOWN.equals(intentAction)
                                           ? AirTunerServiceMessageList.Record.RecordStopResult.SHUTDOWN.toValue()
                                           : AirTunerServiceMessageList.Record.RecordStopResult.REBOOT.toValue());

                boolean ret = sendMessageRetryable(serviceMessanger, stopRecordMsg);
                Logger.d("STOP_RECORD message send, ret=" + ret);
            }
			else if (ACTION_STOP_FOREGROUND_TUNERSERVICE.equals(intentAction) &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Leaves the foreground state and removes its notification before notifying the
				// controller.
				Logger.i("call stopForeground in Android O");
				stopForeground(true);

				DeviceController controller = null;
				if (mDeviceControllerList.containsKey(mRequestDeviceid)) {
					controller = mDeviceControllerList.get(mRequestDeviceid);
				}

				if(null == controller) { return; }

				Messenger serviceMessanger = controller.getServiceMessanger();
				if( null == serviceMessanger ){
					return;
				}

				android.os.Message mess_msg = android.os.Message.obtain(null, AirTunerServiceMessageList.Output.SET_MUTE);
				if(mess_msg == null){
					Logger.w("mute_msg == null");
				}
				else{
					// arg1 1 asks for mute on. The message is sent even though
					// BINDER_DIED_CORE_PROCESS follows.
					mess_msg.arg1 = 0x01;	// MUTE=ON
					sendMessageRetryable(serviceMessanger, mess_msg);
				}

				Logger.i("send BINDER_DIED_CORE_PROCESS");
				android.os.Message msg = android.os.Message.obtain(null, AirTunerServiceMessageList.Service.BINDER_DIED_CORE_PROCESS);
				// If the notice cannot be delivered, the reservation service is started and the
				// tuner is released as if the app had died.
				if (false == sendMessageRetryable(serviceMessanger, msg)) {
					ReservationServiceClient.activateReservationService(getApplicationContext());
					BroadcastReleaseTuner(true);
					Logger.w("send error");
				}
			}
    	}
	};
	public static final String NOTIFY_RELEASE_TUNER = "jp.quavirel.px02.stationtv.services.manager.intent.action.NOTIFY_RELEASE_TUNER";
    public static final String NOTIFY_LOG_PREFIX = "Notify > ";
	/**
	 * Log prefixes put before the command name by getTunerMessageText and
	 * getNullResponseMessageText.
	 */
	public static final String RECEIVE_LOG_PREFIX = "Receive < ";
	public static final String RESPONSE_LOG_PREFIX = "Response > ";

	/** 監視タイムアウト時にブロードキャストするIntentアクション */
	public static final String TUNER_SERVICE_MONITORING_TIMEOUT = "jp.quavirel.px02.stationtv.localtuner.TUNER_SERVICE_MONITORING_TIMEOUT";

	/**
	 * Channel ID set on the API 26+ foreground notification in getNotification.
	 */
	public static final String TV_SERVICE_CHANNEL_ID = "NotificationChanneTV_Service";

	/**
	 * Broadcasts NOTIFY_RELEASE_TUNER when the tuner can be given up. That is when the app died
	 * and no reservation recording is assigned or pending, or when the app is alive and no
	 * controller reports a connection.
	 */
	public static void BroadcastReleaseTuner(boolean isAppDied) {
		AirTunerService service = sRootInstance.get();
		if (null == service) {
			Logger.w("sRootInstance == null");
			return;
		}

		EnumSet<AssignType> enumSet = TunerStateManager.getLTAssignType();
		boolean isReservationRecording = false;

		EnumSet<TunerStateManager.TunerState> tunerStateSet = TunerStateManager.get();
		// Any one of the assignment type or four reservation tuner states counts as a reservation
		// recording.
		if (enumSet.contains(AssignType.RESERVATION_RECORD)
			|| tunerStateSet.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
			|| tunerStateSet.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
			|| tunerStateSet.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)
			|| tunerStateSet.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)) {
			isReservationRecording = true;
		}

		// Adds up GetConnectedCount over every registered controller. For example, two controllers
		// with 1 and 0 connections give 1.
		int deviceConnectCount = 0;
		for(Map.Entry<Integer, DeviceController> elem : service.mDeviceControllerList.entrySet()) {
			DeviceController controller = elem.getValue();
			if (null != controller) {
				deviceConnectCount += controller.GetConnectedCount();
			}
		}

		Logger.i("isAppDied:%s, isReservationRecording:%s, deviceConnectCount:%d", isAppDied, isReservationRecording, deviceConnectCount);

		// For example, isAppDied false with a count of 1 sends nothing. isAppDied true with no
		// reservation recording sends the broadcast whatever the count.
		if ((isAppDied && !isReservationRecording)
			 || (!isAppDied && 0 == deviceConnectCount)) {
			service.sendBroadcast(new Intent(NOTIFY_RELEASE_TUNER));
		}
	}
}
