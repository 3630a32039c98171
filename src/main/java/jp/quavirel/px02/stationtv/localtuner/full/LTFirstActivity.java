/*
 * Launches the app: it checks the device model, the disclaimer consent and the channel list, then
 * brings up the tuner service and hands off to the first working screen. onCreate runs the checks
 * and shows any needed dialogs. onCreateLocal does the real setup once consent is given and the
 * history dialog is done; a battery receiver or a 2.5 s fallback timer then binds the tuner
 * service. Replies arrive in handleMessage and drive this chain: register receiver, GET_STATE,
 * connect or reconnect the device, an optional firmware check, connect the DB, and finally
 * startNextActivity. Shutdown goes through finish(boolean), which disconnects and unregisters with
 * a 2 s timeout.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.RecordingInfo;
import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.ActivityType;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.OffTimer;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TotTime;
import jp.quavirel.px02.stationtv.common.TunerServiceManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.VolumeManager;
import jp.quavirel.px02.stationtv.common.VolumeMusicObserver;
import jp.quavirel.px02.stationtv.common.dialogs.OperationHistoryDialog;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.ActivityOffTimerEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.EventBase;
import jp.quavirel.px02.stationtv.common.events.PreReservationCompEvent;
import jp.quavirel.px02.stationtv.common.events.ReservationStartEvent;
import jp.quavirel.px02.stationtv.common.events.ShortcutReservationStartEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.AudioOutputManager;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.DTVCompatAPIStub;
import jp.quavirel.px02.stationtv.localtuner.custom.IVendorIntentConstant;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentListActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SdStatusManager;
import jp.quavirel.px02.stationtv.localtuner.custom.SendLogToEventHub;
import jp.quavirel.px02.stationtv.localtuner.custom.USBDeviceManager;
import jp.quavirel.px02.stationtv.localtuner.custom.VolumeManagerWrapper;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTChannelDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTChannelEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.battery.BatteryInfoReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentFactory;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationWarningUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationRegister;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * The launch activity of the local tuner app; as a HandleManager it receives every tuner service
 * reply in handleMessage, so its fields carry the progress of the connect sequence between
 * replies.
 */
@SuppressWarnings({ "AnonymousInnerClassMayBeStatic", "InnerClassMayBeStatic" })
public class LTFirstActivity extends BaseActivity implements HandleManager {
	// Id of the low-importance notification channel that createTVServiceRunningChannel creates on
	// Android O and later.
	public static final String TV_SERVICE_CHANNEL_ID = "NotificationChanneTV_Service";
	// Static so the value outlives this activity; init sets it to the inverse of the "no more web
	// description dialog" preference, and the static accessors below read and overwrite it.
	private static boolean mWebDescriptionOn;
	// Split-bar tab index per activity type, preloaded with -1 for SCREEN and PLAY; getTabIndex
	// also answers -1 for any type never stored.
	private static final HashMap<ActivityType, Integer> mSplitBarTabIndex = new HashMap<ActivityType, Integer>() {
		private static final long serialVersionUID = -7255906718879933731L;
		{
			this.put(ActivityType.SCREEN, Integer.valueOf(-1));
			this.put(ActivityType.PLAY, Integer.valueOf(-1));
		}
	};
	// Marker searched for in the EXTRA_FILE_PATH extra; the text after it is parsed as a program
	// number, so "/sd/fullseg/12" yields program 12.
	public static final String FULLSEG_FILE_PATH = "/fullseg/";
	// Static, so it survives recreation of the activity within one process; the off timer is
	// cleared and preferences synced only on the first successful onCreateLocal.
	private static boolean sIsFirstTime = true;

	// Watch target passed to the next activity; startActivityWithChannelInfo resets these four to
	// null or Integer.MIN_VALUE, which the code treats as "not given".
	private String mChannelIdForWatch = null;
	private String mSubChannelIdForWatch = null;
	private int mChannelNoForWatch = Integer.MIN_VALUE;
	private int mServiceIdForWatch = Integer.MIN_VALUE;
	// Area broadcasting flag and signal format, filled only for the external view transition and
	// then copied onto the next intent.
	private boolean mIsAreaBroadcasting = false;
	private int mAreaBroadcastingSignalFormat = 0;

	private BatteryInfoReceiver mReceiver;
	// Intent that the deferred start action launches; it must be set before action.invoke, which
	// throws NullPointerException when it is null.
	private Intent mNextIntent = null;
	// When true, the next GET_STATE reply is treated as the startup decision (connect, reconnect
	// or disconnect) instead of the later "start next activity" check; each such reply clears it.
	private boolean mInInitializeGetState = false;
	// Set by checkNextActivityActivated when the next activity failed to reach the front; the next
	// GET_STATE then decides between starting it or disconnecting, and device disconnect replies
	// clear it.
	private boolean mIsOnBackGroundWhenStartNextActivity = false;
	/** Is it agreed with disclaimer. */
	private boolean mIsConsented = true;
	// Read once from preferences; while true, local init waits until the operation history dialog
	// is closed.
	private boolean mIsNeededOperationHistoryDialogShow = false;

	// False only after an external launch without consent or channel list; together with
	// mIsConsented and the history flag it gates every local lifecycle hook.
	private boolean mIsContinue = true;
	
	// Channel id read back from the station channel manager after loading, then used to select the
	// current station data.
	private String lastChannelId_ = null;
	
	/**
	 * Flag what switch to AppFinishProcessing.<br/>
	 * True the processing of finishing APP begins. Set at finish(boolean) method. False the processing of finishing APP ends.
	 * Set at unregisterNotifyMessageReceiver result.
	 */
	private AtomicBoolean mIsFinishProcessing = new AtomicBoolean(false);
	/** AppFinishProcessing timeout timer. **/
	private AtomicReference<CountDownTimer> mFinishResponseTimer = new AtomicReference<CountDownTimer>(null);
	// Monitor shared by startFinishTimer and stopFinishTimer so that starting, storing, cancelling
	// and clearing the timer never interleave.
	private final Object mFinishResponseTimerLocker = new Object();

	private VolumeMusicObserver mVolumeMusicObserver = null;

	// Starts at 0, so the first low battery notice gives no toast; after that a toast appears only
	// when the level falls, e.g. 10 then 9 shows one, 9 again shows none.
	private int batteryValuePrevious = 0;
	
	/** Whether the tuner is recording or preparing a reserved recording. */
	private boolean mIsRecording = false;

	// Watches USB attach, permission and firmware state; registered in onCreateLocal and
	// unregistered in onDestroyLocal.
	private USBDeviceManager mUSBDeviceManager = new USBDeviceManager();

	/**
	 * SD Status change call back class.
	 * 
	 */
	private final SdStatusManager.SdStateChangeInterface mSdStateChange = new SdStatusManager.SdStateChangeInterface() {
		@Override
		public void onSdRemoved() {
			CustomUtility.upDatePropertySd();
		}

		@Override
		public void onSdInserted() {
			CustomUtility.upDatePropertySd();
		}

		@Override
		public boolean onSdEject() {
			return false;
		}
	};

	// Start info from a shortcut reservation event; written on the UI thread and consumed under
	// the handler's lock, then cleared so it is used at most once.
	private ReservationStartInfo mShortcutReservationStartInfo = null;

	private PowerManager.WakeLock mWakeLock = null;

	// The handler object doubles as the lock that guards mShortcutReservationStartInfo here, in
	// startNextActivity and in the start action.
	private final EventBase.IEventHandler<ReservationStartInfo> mShortcutReservationStartEventHandler = new EventBase.IEventHandler<ReservationStartInfo>() {
		@Override
		public void handle(final ReservationStartInfo startInfo) {
			Logger.i("Receive ShortcutReservationStartEvent");

			synchronized (LTFirstActivity.this.mShortcutReservationStartEventHandler) {
				mShortcutReservationStartInfo = startInfo;
			}
		}
	};

	// Boot fallback timer from registBatterySetting; connectTunerServiceProcess cancels it once
	// battery info arrives.
	private CountDownTimer mBatteryTimer = null;
	// Re-sends GET_STATE one second later while the service reports SH_SERVICE as assigned.
	private CountDownTimer mStateCheckPollingTimer = null; // GET_STATE ポーリングタイマー
	// True between onResume and onPause; startActivityAfterConnectDB only starts the next activity
	// directly while this is set.
	private boolean mIsFirstActivityOnScreen = false;
	// Progress of the DB and device requests: 0 nothing pending, 1 request sent, 2 reply received;
	// both must be 2 before a later GET_STATE starts the next activity.
	private int mConnectDBState = 0;
	private int mConnectDeviceState = 0;
	// 100 ms check that the started activity actually reached the front; onPause forces it to run
	// early.
	private CountDownTimer mCheckNextActivityActivatedTimer = null;

	/**
	 * onCreate.<br/>
	 * Checks the model, the consent and the channel list, and shows the disclaimer or the operation history dialog
	 * when needed.
	 */

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Logger.d("in");
		AppUtility.setStartFromScreen(false);
		// If another instance of this activity already matches, this one only marks itself as
		// doing nothing so onDestroy and onNewIntent skip their work, then returns after
		// super.onCreate.
		monitorStartingActivity(true);
		if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTFirstActivity[0]), false, null, null, false)) {
			mIsNoProcessForCreateAndDestroy = true;

			super.onCreate(savedInstanceState);

			Logger.d("out: FirstActivity already exists, so do nothing");
			return;
		}

		// Renames the UI thread so its log lines carry this label.
		Thread.currentThread().setName("PT 3100");
		setTheme(R.style.AppTheme);

		// 起動の最初にアプリファイルを確認する
		AppUtility.AppInitCheck.appFileCheck(this.getApplicationContext());

		AppUtility.setToastCanceledWhenFinishApp(true);
		// Announces the start by broadcast and resets the pre-reservation key lock left over from
		// a previous run.
		AppUtility.BroadcastControl.sendBroadcast(this.getApplicationContext(), "jp.co.sharp.android.FULLSEG_START");
		App.getInstance().started();
		AppUtility.PreReservationControlEnableKey.finish();

		// On a model mismatch the state is set to the value that finish() checks, so finishing
		// skips the timers and device disconnect; the error dialog's button then finishes.
		if (!this.modelCheck()) {
			// APPの動作モデルとTV端末のモデルが異なることを通知してアプリケーションを終了する
			State.setState(79);
			LTDialogUtility.showErrorConfirm(this, this.getResources()
					.getString(R.string.message_activity_exception_type_error_model), new Runnable() {
				@Override
				public void run() {
					LTFirstActivity.this.finish();
				}
			});
		}
		else {
			// The partial wake lock is held only for support tuner type 1; onDestroy releases it,
			// and so do USB check errors 1 and 3.
			if (AppGeneralSetting.getInstance().getSupportTunerType() == 1) {
				aquireWakeLock();
			}

			mIsConsented = LTSharedPreferences.getInstance().isConsented(this);
			mIsNeededOperationHistoryDialogShow = LTSharedPreferences.getInstance().getFirstOperationHistoryDialogFlag(
					this);
			final boolean isExistChannelList = this.isChannelListExists();
			// Without consent or a channel list, an external launch still binds the tuner service,
			// shows an error dialog and stops local init until the dialog's OK.
			if ((false == mIsConsented) || (false == isExistChannelList)) {
				final IReservationConstant.Transition transition = IntentHelper.getTransitionSource(this.getIntent());
				if (transition.isExternalLaunch()) {
					final Intent serviceIntent = IntentFactory.createTunerService(this);
					TunerServiceManager.getInstance().doBindService(this, this, serviceIntent,
							AppUtility.isStartServiceInAnotherThread());

					this.showExternalLaunchErrorDialog(transition);

					mIsContinue = false;
				}
			}

			// Dialogs run in order: disclaimer, then operation history; each callback re-enters
			// onCreateLocal and onResumeLocal when its step is done.
			if (mIsContinue) {
				if (false == mIsConsented) {
					this.showDisclaimerDialog();
				}
				else if (mIsNeededOperationHistoryDialogShow) {
					this.showOperationHistoryDialog();
				}
				else {
					ScreenOrientationManager.getInstance().setOrientationByPreference(this);
				}
			}
		}

		super.onCreate(savedInstanceState);
		SendLogToEventHub.loadFirmwareVersionAndSerialNumber(this, this.getIntent());

		Logger.d("out");
	}

	/**
	 * onCreateLocal.<br/>
	 * Initializes the application once the disclaimer has been accepted and the operation history dialog is done.
	 */

	@Override
	protected void onCreateLocal() {
		Logger.d("in");

		// Called both from the lifecycle and from dialog callbacks, so the guard makes the setup
		// run only once every condition is met.
		if (mIsConsented && (false == mIsNeededOperationHistoryDialogShow) && mIsContinue) {
			super.onCreateLocal();

			this.setContentView(R.layout.activity_first);

			// The notification channel must exist before the tuner service is made a foreground
			// service.
			createTVServiceRunningChannel(this);

			// Registers the battery receiver and starts the boot fallback timer that binds the
			// tuner service if battery info is late.
			this.registBatterySetting();

			State.setState(State.APP_STARTING);

			CustomUtility.onStartApplication(LTFirstActivity.this);

			// Resets the inherited start-up message flag so the message can be shown again for
			// this launch.
			mShownStartUpMessage = false;

			// フォントファイルの保存
			LTFontManager.copyFiles(this, this.getResources().getAssets());

			LTCurrentProgramManager.getInstance().clearBeforeProgram();

			this.init();

			AudioOutputManager.getInstance().init(this);
			CustomUtility.checkUsbAudio(this.getApplicationContext());

			VolumeManagerWrapper.init(this);
			VolumeManager.getInstance().initAudioManager(this);

			SdStatusManager.getInstance(this.getApplicationContext()).setSdStateChangeCallback(this.mSdStateChange);
			App.getInstance().startReservationServiceIfFirstBoot();

			State.setSegmentTypeSetting(this, LTSharedPreferences.getInstance().getSegmentTypeSetting(this));

			// A granted USB permission continues with the register-receiver step; a denial takes
			// the error path with code 0, which finishes without an error message.
			this.mUSBDeviceManager.register(this, new USBDeviceManager.USBDeviceManagerInterface() {
				@Override
				public void onUsbDeviceError(final int errorCode) {
					LTFirstActivity.this.onUsbDeviceConnectError(errorCode);
				}

				@Override
				public void onUsbPermissionResult(final boolean result) {
					if (result) {
						LTFirstActivity.this.onRegisterNotifyMessageReceiver();
					}
					else {
						LTFirstActivity.this.onUsbDeviceConnectError(0);
					}
				}
			});

			// A thermal restriction at launch cancels the normal toast suppression, warns the user
			// and runs the full finish sequence.
			if (DTVCompatAPIStub.checkLaunchDTVApp(this) ==
					DTVCompatAPIStub.LaunchDTVAppResult.RestrictedByThermalWarning) {
				LoggerRTM.e("isFullsegAvailable() is false");
				AppUtility.setToastCanceledWhenFinishApp(false);
				Toaster.showLong(this, R.string.toast_app_exit_cpu_limit_start_record);
				NotificationWarningUtility.warnTempareture(this);
				this.finish(true);
			}

			// Subscribed on the UI thread so the stored start info is written on the same thread
			// that reads it at start time.
			EventAggregator.getEvent(new ShortcutReservationStartEvent[0]).subscribe(
					this.mShortcutReservationStartEventHandler, EventBase.ThreadOption.UI_THREAD);

			this.mVolumeMusicObserver = VolumeManagerWrapper.getContentObserver();
			if (null != this.mVolumeMusicObserver) {
				// Music volume changes are forwarded only while no screen or play activity exists,
				// as onVolumeMusicChanged checks.
				this.mVolumeMusicObserver.registerContentObserver(this, new VolumeMusicObserver.IVolumeMusicObserverCallback() {
					@Override
					public void onChange(final boolean selfChange, final Uri uri) {
						LTFirstActivity.this.onVolumeMusicChanged();
					}

				});
			}

			if (LTFirstActivity.sIsFirstTime) {
				OffTimer.getInstance().clearOffTimer(this);
				OffTimer.getInstance().cancelOffTimer();
				DefaultSharedPreferences.sync(this);
				LTFirstActivity.sIsFirstTime = false;
			}
		}

		Logger.d("out");
	}

	private void registBatterySetting() {
		// バッテリーチェックの為の情報を取得を有効にします。
		this.mReceiver = new BatteryInfoReceiver();
		// The battery-changed broadcast is sticky, so the receiver gets the current level right
		// away; the receiver then reaches batteryInfoConnected.
		final IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(this.mReceiver, iFilter);

		if (null != this.mBatteryTimer) {
			this.mBatteryTimer.cancel();
			this.mBatteryTimer = null;
		}

		// 2.5 s fallback with 500 ms ticks; each tick re-registers the receiver if it was dropped
		// while still starting, and onFinish binds the service itself if the state is still
		// APP_STARTING.
		this.mBatteryTimer = new CountDownTimer(2500L, 500L) {
			@Override
			public void onTick(final long millisUntilFinished) {
				if (State.getState() == State.APP_STARTING) {
					if (LTFirstActivity.this.mReceiver == null) {
						LTFirstActivity.this.mReceiver = new BatteryInfoReceiver();
						final IntentFilter iFilter = new IntentFilter();
						iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
						LTFirstActivity.this.registerReceiver(LTFirstActivity.this.mReceiver, iFilter);
					}
				}
			}

			@Override
			public void onFinish() {
				if (State.getState() == State.APP_STARTING) {
					LoggerRTM.e("time out boot");
					if (LTFirstActivity.this.mBatteryTimer != null) {
						LTFirstActivity.this.mBatteryTimer = null;
					}
					final Intent serviceIntent = IntentFactory.createTunerService(LTFirstActivity.this);
					TunerServiceManager.getInstance().doBindService(LTFirstActivity.this, LTFirstActivity.this,
							serviceIntent, AppUtility.isStartServiceInAnotherThread());

					// Moving past APP_STARTING stops connectTunerServiceProcess from binding a
					// second time.
					State.setState(State.APP_STARTING_SERVICE);
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// While the app restarts nothing else runs here.
		if (App.getInstance().isRestarting()) {
			/* NOP */
			return;
		}
	}

	/**
	 * onResume.<br/>
	 * Sends GET_STATE unless the app is restarting, finishing or updating the firmware.
	 */

	@Override
	protected void onResume() {
		Logger.d("in");

		mIsFirstActivityOnScreen = true;
		// Keeps the start-from-screen flag across super.onResume, so whatever value it held on
		// entry is the value after.
		final boolean isStartFromScreen = AppUtility.getStartFromScreen();
		super.onResume();
		AppUtility.setStartFromScreen(isStartFromScreen);

		if (App.getInstance().isRestarting()) {
			Logger.d("out: restart");
			return;
		}

		// While finishing, GET_STATE is suppressed so the device connect sequence does not
		// restart.
		if (this.mIsFinishProcessing.get()) {
			Logger.d("out: while processing finish");
			return;
		}

		// アップデート中でなければ GET_STATE を送信
		if (!USBDeviceManager.isUpdatingFirmware()) {
			TunerServiceMessage.sendGetState(this);
		}

		Logger.d("out");
	}

	@Override
	protected void onResumeLocal() {
		Logger.d("in");
		if (mIsConsented && (false == mIsNeededOperationHistoryDialogShow) && mIsContinue) {
			super.onResumeLocal();
		}

		Logger.d("out");
	}

	/**
	 * onDestroy.<br/>
	 * Cancels the notifications and releases the wake lock and the SD callback.
	 */
	@Override
	protected void onDestroy() {
		Logger.d("in");

		// Drops foreground state first, even for an instance that did nothing in onCreate.
		final Messenger messenger = TunerServiceManager.getInstance().getServiceManager();
		if (messenger != null) {
			this.executeSetProcessForeground(this, messenger, false);
		}

		if (mIsNoProcessForCreateAndDestroy) {
			super.onDestroy();

			mIsNoProcessForCreateAndDestroy = false;

			Logger.d("out: do nothing");
			return;
		}

		AppUtility.PreReservationControlEnableKey.finish();
		this.releaseWakeLock();
		try {

			// The recording notification is cancelled only for manual recording; a reservation
			// recording keeps its own.
			if (!State.isReservationRecording() && State.isRecording()) {// 録画中
				Logger.v("onDestroy state RECORDING");
				NotificationUtility.cancelRecording(this);
			}
			NotificationUtility.cancelWatch(this);
			
			// Reception is stopped on O and later unless a reservation is recording; on older
			// versions only when the app is finishing.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !State.isReservationRecording())
					|| (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && State.getState() == State.APP_FINISHING)) {
				LTReceptionNotificationUtility.stopReceive(true);
			}
			SdStatusManager.getInstance(this.getApplicationContext()).removeSdStateChangeCallBack(this.mSdStateChange);
			
		} finally {
			super.onDestroy();
		}
		Logger.d("out");
	}

	@Override
	protected void onDestroyLocal() {
		Logger.d("in");
		// Same guard as onCreateLocal, so teardown mirrors only the setup that actually ran.
		if (mIsConsented && (false == mIsNeededOperationHistoryDialogShow) && mIsContinue) {
			super.onDestroyLocal();

			BackgroundManager.getInstance().close();

			// バッテリーチェックの為の情報取得終了します。
			if (this.mReceiver != null) {
				this.unregisterReceiver(this.mReceiver);
			}
			CustomUtility.finishCheckUsbAudio(this.getApplicationContext());
			BatteryInfoReceiver.BatteryInfoManager.getInstance().setBatteryInfoConnected(false);

			// 音量を戻す
			VolumeManagerWrapper.restoreVolume();

			// Clearing both intents keeps a later GET_STATE or timer from launching a stale
			// target.
			this.setIntent(null);
			this.mNextIntent = null;

			AudioOutputManager.getInstance().end();

			EventAggregator.getEvent(new ShortcutReservationStartEvent[0]).unsubscribe(this.mShortcutReservationStartEventHandler);

			if (null != this.mVolumeMusicObserver) {
				this.mVolumeMusicObserver.unRegisterContentObserver();
				this.mVolumeMusicObserver = null;
			}

			this.mUSBDeviceManager.unregister(this);

			Logger.d("onDestroyLocal -> getState() = " + State.getState());
			// On O and later, or when finishing, the process is killed after the off timer,
			// preferences, service binding and logger are closed; nothing after killProcess runs.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || State.getState() == State.APP_FINISHING) {
				OffTimer.getInstance().clearOffTimer(this);
				OffTimer.getInstance().cancelOffTimer();
				DefaultSharedPreferences.sync(this);
				TunerServiceManager.getInstance().doUnBindService(this);
				LoggerRTM.d("app finished successfully");
				Logger.release();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		Logger.d("out");
	}
	
	@Override
	protected void onPause() {
		Logger.d("in");

		mIsFirstActivityOnScreen = false;

		// onFinish is run by hand before cancel so the pending foreground check still happens
		// instead of being dropped.
		if (null != this.mCheckNextActivityActivatedTimer) {
			this.mCheckNextActivityActivatedTimer.onFinish();
			this.mCheckNextActivityActivatedTimer.cancel();
			this.mCheckNextActivityActivatedTimer = null;
		}

		super.onPause();

		Logger.d("out");
	}

	@Override
	protected void onPauseLocal() {
		Logger.d("in");
		if (mIsConsented && (false == mIsNeededOperationHistoryDialogShow) && mIsContinue) {
			super.onPauseLocal();
		}
		Logger.d("out");
	}

	/**
	 * finish.<br/>
	 * Cancels the timers and disconnects the device when APP finishes.
	 */
	@Override
	public void finish() {
		Logger.d("in");
		Logger.d(new Throwable());
		// When in lock task mode and a CPU limit notice asked for it, lock task is stopped before
		// the activity goes.
		if (AppUtility.isInLockTaskMode(getApplicationContext()) && AppUtility.isStopLockTaskOnFinishFirstActivity()) {
			AppUtility.stopLockTask();
			Logger.v("stopLockTask");
		} else {
			/* NOP */
		}
		Logger.v("check ReadPhoneStatePermission");
		// Toasts are cancelled only when no exit reason toast was requested; low battery, thermal
		// and conflict paths set this flag false so their toast stays.
		if (AppUtility.isToastCanceledWhenFinishApp()) {
			Toaster.cancelToast(this, null, new Object[0]);
		}

		super.finish();

		// The model error value set in onCreate skips this block, so no timers are cancelled and
		// no disconnect is sent in that case.
		if (State.getState() != 79) {
			State.setState(State.APP_FINISHING);

			if (null != this.mBatteryTimer) {
				this.mBatteryTimer.cancel();
				this.mBatteryTimer = null;
			}

			if (null != this.mStateCheckPollingTimer) {
				this.mStateCheckPollingTimer.cancel();
				this.mStateCheckPollingTimer = null;
			}

			if (null != this.mCheckNextActivityActivatedTimer) {
				this.mCheckNextActivityActivatedTimer.cancel();
				this.mCheckNextActivityActivatedTimer = null;
			}

			// A disconnect is sent only when local init ran, since only then can a device be
			// connected.
			if (this.mIsConsented && (false == mIsNeededOperationHistoryDialogShow) && mIsContinue) {
				this.sendDisconnectDevice(false);
			}
		}

		Logger.d("out");
	}

	public void superFinish() {
		// Plain Activity.finish without the timers, state change or disconnect that finish() adds.
		super.finish();

		Logger.v("call");
	}

	@Override
	protected void onUserLeaveHint() {
		if (mIsConsented && (false == mIsNeededOperationHistoryDialogShow) && mIsContinue) {
			super.onUserLeaveHint();
		}
	}

	@Override
	final protected void onNewIntent(final Intent intent) {
		Logger.d("in");
		super.onNewIntent(intent);

		// The duplicate instance from onCreate ignores new intents.
		if (mIsNoProcessForCreateAndDestroy) {
			Logger.d("out: do nothing");
			return;
		}

		AppUtility.setStartFromScreen(false);

		// Runs the same consent, battery and bind checks as batteryInfoConnected.
		this.connectTunerServiceProcess();

		Logger.d("out");
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);

		if (msg == null) {
			Logger.w("Message Object is null.");
			return;
		}

		// Replies that arrive while finishing are dropped, except those already handled by the
		// superclass above.
		if (this.isFinishing()) {
			Logger.w("LTFirstActivity isFinishing.");
			return;
		}

		StatFs statFs = null;
		long memoryOk = 0;
		switch (msg.what) {
				case TunerServiceMessage.CONNECT_DB: {

					Logger.i("LTFirstActivity#handleMessage : connectDB ");
					mConnectDBState = 2;

					this.saveContentProviderUri(msg);

					statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
					// Free bytes are block size × available blocks, cast to long first so the
					// product cannot overflow an int; threshold is megabytes, so 100 means
					// 104,857,600 bytes.
					memoryOk = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
					Logger.v("memoryOk size :" + memoryOk);

					if (memoryOk >= (AppGeneralSetting.getInstance().getAppStartDataMemoryThreshold() * 1024L * 1024L)) {
						this.startActivityAfterConnectDB();
					}
					else {
						LTDialogUtility.showErrorConfirm(this,
								this.getResources().getString(R.string.error_startup_low_memory), new Runnable() {
									@Override
									public final void run() {
										LTFirstActivity.this.finish();
									}
								});
						// With too little space the device is disconnected directly while the
						// error dialog waits for the user.
						this.sendDisconnectDevice(false);
					}

				}
					break;
				case TunerServiceMessage.DISCONNECT_DEVICE:
				case TunerServiceMessage.NOTIFY_DISCONNECT_DEVICE: {
					if (mIsOnBackGroundWhenStartNextActivity) {
						mIsOnBackGroundWhenStartNextActivity = false;
					}
					// During finish each disconnect reply restarts the 2 s timeout and moves on to
					// unregistering the receiver, whose reply then ends the finish.
					if (mIsFinishProcessing.get()) {
						Logger.i("Receive DisconnectDevice while Processing finish");
						stopFinishTimer();
						LTDeviceConnectionManager.getInstance().sendUnregisterNotifyMessageReceiver(this);
						startFinishTimer();
					} else {
						/* NOP */
					}
				}
					break;
				case TunerServiceMessage.CONNECT_DEVICE:
				case TunerServiceMessage.RECONNECT_DEVICE: {

					// Marks the device step done; the firmware check runs only on the first
					// CONNECT_DEVICE while the manager still allows it, and otherwise the DB is
					// connected.
					mConnectDeviceState = 2;

					if (this.mIsConnectDevice) {
						if (this.mUSBDeviceManager.getUpdateFirmwareUsable() && (msg.what == TunerServiceMessage.CONNECT_DEVICE)) {
							// Clearing the flag first keeps a later connect from checking the
							// firmware again.
							this.mUSBDeviceManager.setUpdateFirmwareUsable(false);

							TunerServiceMessage.sendCheckUpdateFirmware(this, null);
						}
						else {
							this.sendConnectDB();
						}
					}
				}
					break;
				case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
				{
					Logger.i("REGISTER_NOTIFY_MESSAGE_RECEIVER:" + msg.arg1);
					// The tuner service is moved to foreground as soon as the receiver is
					// registered.
					executeSetProcessForeground(this, TunerServiceManager.getInstance().getServiceManager(), true);

					Logger.i("LTFirstActivity#handleMessage : registerNotifyMessageReceiver ");

					this.startServiceManager(AppUtility.isStartServiceInAnotherThread());
					// A fresh registration restarts the connect sequence, so both progress states
					// go back to 0.
					mConnectDBState = 0;
					mConnectDeviceState = 0;

					final int errorCode = this.mUSBDeviceManager.checkUsbDevice(this, new Runnable() {
						@Override
						public void run() {
							onUsbDeviceConnectError(0);
						}
					}, new Runnable() {
						@Override
						public void run() {
							CustomUtility.showHelp(LTFirstActivity.this);
						}
					});

					// Code 0 continues startup; codes 1 and 3 only release the wake lock; any
					// other code is left to the manager's callbacks.
					if (errorCode == 0) {
						this.onRegisterNotifyMessageReceiver();
					} else if (errorCode == 1 || errorCode == 3) {
						this.releaseWakeLock();
					}
				}
				break;
				case TunerServiceMessage.UNREGISTER_NOTIFY_MESSAGE_RECEIVER:
				{
					Logger.i("UNREGISTER_NOTIFY_MESSAGE_RECEIVER:" + msg.arg1);
					executeSetProcessForeground(this, TunerServiceManager.getInstance().getServiceManager(), false);
					// Final step of finish(boolean): the reply arrived within the timeout, so the
					// timer is stopped and the activity finishes.
					if (mIsFinishProcessing.get()) {
						Logger.i("Receive unregisterNotifyMessageReceiver while Processing finish");
						stopFinishTimer();
						this.finish();
						mIsFinishProcessing.set(false);
					} else {
						/* NOP */
					}
				}
				break;
					
				case TunerServiceMessage.CHECK_UPDATE_FIRMWARE: {
					Logger.i("CHECK_UPDATE_FIRMWARE: result=" + msg.arg1 + ", update=" + msg.arg2);

					// arg1 0 is success; the update indication in arg2 chooses an app update
					// dialog, a firmware update, or going on to connect the DB.
					if ((msg.arg1 == 0)
							&& (msg.arg2 == AirTunerServiceMessageList.Service.TunerFirmwareUpdateIndication.NEED_APP_UPDATE.toValue())) {
						USBDeviceManager.showAppUpdateDialog(this, new Runnable() {
							@Override
							public void run() {
								finish(true);
							}
						});
					}
					else if ((msg.arg1 == 0)
							&& (msg.arg2 == AirTunerServiceMessageList.Service.TunerFirmwareUpdateIndication.NEED_FW_UPDATE.toValue())) {
						// The updating flag makes onResume and GET_STATE skip their work until the
						// update completes.
						USBDeviceManager.setUpdatingFirmware(true);

						this.mUSBDeviceManager.showFirmwareUpdateDilaog(this, "StationTV");

						TunerServiceMessage.sendUpdateFirmware(this, null);
					}
					else {
						this.sendConnectDB();
					}
				}
					break;

				case TunerServiceMessage.NOTIFY_UPDATE_FIRMWARE_COMPLETE: {
					this.mUSBDeviceManager.dismissFirmwareUpdateDilaog();

					// After the firmware update the app always finishes through the full finish
					// sequence once the dialog is acknowledged.
					USBDeviceManager.showFirmwareUpdateCompleteDialog(this, new Runnable() {
						@Override
						public void run() {
							finish(true);
						}
					});
				}
					break;

				case TunerServiceMessage.GET_STATE: {
					Logger.i("LTFirstActivity#handleMessage : GET_STATE ");
					if (USBDeviceManager.isUpdatingFirmware()) {
						Logger.i("is Updating Firmware");
						break;
					}

					final Bundle getStateData = msg.getData();
					// The class loader must be set before reading the serialized EnumSets and the
					// parcelable RecordingInfo from the bundle.
					getStateData.setClassLoader(this.getApplicationContext().getClassLoader());
					@SuppressWarnings("unchecked")
					final EnumSet<TunerStateManager.TunerState> flag = (EnumSet<TunerStateManager.TunerState>) getStateData
					.getSerializable(EnumSet.class.getSimpleName());
					// Recording includes manual recording and every reservation recording stage,
					// so later branches treat pending reservations like a running recording.
					this.mIsRecording = this.isRecording(flag);
					if (mInInitializeGetState) {
						mInInitializeGetState = false;
						@SuppressWarnings("unchecked")
						final EnumSet<AssignType> assign = (EnumSet<AssignType>) getStateData
						.getSerializable("EnumSetAssign");
						final ControlInterface.SegmentTypeT segmentType = this.getCurrentSegmentType();
						final RecordingInfo recordingInfo = (RecordingInfo) getStateData.getParcelable("RecordingInfo");

						if (recordingInfo != null) {
							Logger.d(" recordingInfo storageType = " + recordingInfo.getStorageType() + " isOneseg="
							+ recordingInfo.isOneseg());
						}
						else {
							/* NOP */
						}

						// SH_SERVICE が割り当て中なら 1 秒後に GET_STATE を再送する
						if (assign.contains(AssignType.SH_SERVICE)) {
							if (null != this.mStateCheckPollingTimer) {
								this.mStateCheckPollingTimer.cancel();
								this.mStateCheckPollingTimer = null;
							}

							this.mStateCheckPollingTimer = new CountDownTimer(1000L, 1000L) {

								@Override
								public void onTick(final long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									LTFirstActivity.this.mInInitializeGetState = true;
									TunerServiceMessage.sendGetState(LTFirstActivity.this);
								}
							}.start();
							break;
						}

						if (assign.contains(AssignType.TV_PREVIEW)) {

							// Preview already assigned: a connected device goes straight to the
							// DB, with its state set to 2 as if CONNECT_DEVICE had arrived;
							// otherwise the device is reconnected.
							if (flag.contains(TunerStateManager.TunerState.LT_DEVICE_CONNECT)) {
								mConnectDeviceState = 2;

								this.sendConnectDB();
							} else {
								this.sendReconnectDevice(ControlInterface.SourceTypeT.LOCAL_TUNER, segmentType);
							}
						} else if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTFirstActivity[0]), true, null, null, null) && (this.isVisible() == false)) {
							if (LTDeviceConnectionManager.getInstance().getConnectDeviceCount() > 0) {
								this.sendDisconnectDevice(true);
							} else {
								mInInitializeGetState = true;
							}
						} else {
							// The normal first launch path: request the device for preview with
							// the current segment type.
							this.sendConnectDevice(ControlInterface.SourceTypeT.LOCAL_TUNER, segmentType,
									AirTunerServiceMessageList.Service.ConnectRequest.GET_RESOUCE);
						}
						// An ongoing manual recording gets its status notification again, using
						// the station name of the current channel.
						if (flag.contains(TunerStateManager.TunerState.RECORD)) {
							State.setIsRecordingStartNotify(false);
							final IReservationConstant.SegmentType s = IReservationConstant.SegmentType.fromApplicationState(State
									.getSegmentState());
							final LTChannelEntity stationData = LTChannelDataAccess.select(this, LTSharedPreferences.getInstance().getCurrentChannelId(this));
							final String stationName = stationData.getStationName();
							NotificationUtility.recording(this, IReservationConstant.RecordingType.Manual, s,
									stationName, EnumSet.of(NotificationUtility.NotificationType.STATUS));
						} else {
							/* NOP */
						}
					} else {
						// Reply to a check from checkNextActivityActivated: while recording the
						// next activity is started anyway; otherwise the device is released
						// through the background manager.
						if (mIsOnBackGroundWhenStartNextActivity) {

							if (mIsRecording) {
								this.startNextActivity();
							} else {
								if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTFirstActivity[0]), true, null, null, null)) {
									this.sendDisconnectDevice(true);
								} else {
									/* NOP */
								}
							}

							mIsOnBackGroundWhenStartNextActivity = false;
						} else {
							if (this.isRunning()) {
								Logger.d("mConnectDeviceState=" + mConnectDeviceState + ", mConnectDBState="
										+ mConnectDBState);

								// Reached after a resume: the next activity starts only when both
								// the device and DB replies have arrived, i.e. both states are 2.
								if ((mConnectDeviceState == 2) && (mConnectDBState == 2)) {
									this.startActivityAfterConnectDB();
								}
								else {
									/* NOP */
								}
							}
							else {
								/* NOP */
							}
						}
					}
					
				}
					break;

				case TunerServiceMessage.NOTIFY_TUNER_RELEASE_REQUESTED: {
					// Another user needs the tuner; the app prepares to finish, keeps the exit
					// toast and publishes the finish event.
					TunerServiceMessage.sendPrepareToFinish(this);

					AppUtility.setToastCanceledWhenFinishApp(false);
					Toaster.showShort(this, R.string.toast_conflict_resource_app_exit_timeout);

					EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
				}
					break;

				case TunerServiceMessage.NOTIFY_BATTERY_LOW_TO_FINISH_APP: {
					// For support tuner type 1 a low battery notice only toasts, and only when the
					// level fell since the last notice; other tuner types finish the app.
					if (AppGeneralSetting.getInstance().getSupportTunerType() == 1) {
						final int batteryValue = BatteryInfoReceiver.BatteryInfoManager.getInstance().getBatteryLevel();
						LoggerRTM.w("Low Battery Warning (toast only). [less than %d%%]", batteryValue);
						if (batteryValue < batteryValuePrevious) {
							Toaster.showLong(this.getApplicationContext(),
									this.getResources().getString(R.string.toast_app_exit_low_battery), batteryValue);
						}
						batteryValuePrevious = batteryValue;

						break;
					}

					TunerServiceMessage.sendPrepareToFinish(this);

					AppUtility.setToastCanceledWhenFinishApp(false);

					// The finish path reports the finish threshold level rather than the current
					// level.
					final int batteryValue = BatteryInfoReceiver.BatteryInfoManager.getInstance().getBatteryLevelForFinishApp();
					LoggerRTM.e("Low Battery Warning. [less than %d%%]", batteryValue);
					Toaster.showLong(this.getApplicationContext(),
							this.getResources().getString(R.string.toast_app_exit_low_battery), batteryValue);

					EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
					EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();

				}
					break;

				case TunerServiceMessage.NOTIFY_CPU_LIMIT_TO_FINISH_APP: {
					// In lock task mode, finish() is told to stop lock task before the activity
					// goes.
					if (AppUtility.isInLockTaskMode(getApplicationContext())) {
						AppUtility.setStopLockTaskOnFinishFirstActivity(true);
						Logger.v("setStopLockTaskJustBeforeFinishFirstActivity");
					} else {
						/* NOP */
					}

					TunerServiceMessage.sendPrepareToFinish(this);

					LoggerRTM.e("Exit app due to heigh temperature.");
					Toaster.showLong(this, R.string.toast_app_exit_cpu_limit_start_record);
					NotificationWarningUtility.warnTempareture(this);
					AppUtility.setToastCanceledWhenFinishApp(false);
					EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
					EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
					break;
				}

				case TunerServiceMessage.NOTIFY_UPDATE_CHANNEL: {
					// Channel data is saved here only while no screen activity exists.
					if (!AppUtility.isExistsScreenActivity()) {
						final String[] channles = msg.getData().getStringArray("String[]");
						LTStationChannelData stationChannelData = new LTStationChannelData();
						stationChannelData.setDatas(getApplicationContext(), channles);
						LTStationChannelManager.getInstance().saveChannelData(stationChannelData);
					} else {
						/* NOP */
					}
					break;
				}

				case TunerServiceMessage.NOTIFY_TOT: {
					final Bundle time = msg.getData();
					final long totTime = time.getLong("time_offset_table");
					Logger.v("totTime :" + totTime);
					TotTime.setTotTime(totTime);
				}
					break;

				case AirTunerServiceMessageList.Reserve.NOTIFY_ADD_RESERVATION: {
					Logger.i("NOTIFY_ADD_RESERVATION:" + msg.arg1);
					ReservationRegister.afterRegist(msg);
				}
					break;

				case AirTunerServiceMessageList.Reserve.NOTIFY_UPDATE_RESERVATION: {
					Logger.i("NOTIFY_UPDATE_RESERVATION:" + msg.arg1);
					ReservationRegister.afterRegist(msg);
				}
					break;

				case TunerServiceMessage.NOTIFY_RESERVATION_RECORD_START_AGO: {
					final int durationSec = msg.arg1;
					// Key disabling starts only when the recording starts in 21 to 30 seconds: 25
					// or 30 starts it, 20 or 31 does not.
					if ((20 < durationSec) && (durationSec <= 30)) {
						AppUtility.PreReservationControlEnableKey.startDisableKey(this.getApplicationContext(),
								5, 10, null);
					}
				}
					break;

				case TunerServiceMessage.NOTIFY_INTENT_FROM_EXTERNAL: {
					Logger.i("NOTIFY_INTENT_FROM_EXTERNAL:" + msg.arg2);
					final Bundle extra = msg.getData();
					extra.setClassLoader(this.getClassLoader());
					final Intent intent = (Intent) extra.getParcelable(Intent.class.getSimpleName());
					if (null == intent) {
						Logger.w("Intent is null");
						return;
					}

					// arg2 selects the external request: detail and insert requests create a
					// reservation, list and view requests open the reservation list.
					if (msg.arg2 == IReservationConstant.ExternalIntent.GGM_DTV_RESERVATION_DETAILS.toValue()) {
						this.entryReservationFromExternal(intent,
								IReservationConstant.Transition.ACTION_GGM_DTV_RESERVATION_DETAILS);
					}
					else if (msg.arg2 == IReservationConstant.ExternalIntent.GGM_DTV_RESERVATION_LIST.toValue()) {
						this.openReservationListFromExternal(intent,
								IReservationConstant.Transition.ACTION_GGM_DTV_RESERVATION_LIST);
					}
					else if (msg.arg2 == IReservationConstant.ExternalIntent.VENDOR_01_INSERT.toValue()) {
						this.entryReservationFromExternal(intent,
								IReservationConstant.Transition.ACTION_VENDOR_01_INSERT);
					}
					else if (msg.arg2 == IReservationConstant.ExternalIntent.VENDOR_01_VIEW.toValue()) {
						this.openReservationListFromExternal(intent,
								IReservationConstant.Transition.ACTION_VENDOR_01_VIEW);
					}
				}
					break;

				case TunerServiceMessage.NOTIFY_PRESTART_RESERVATION_RECORD: {
					Bundle bundle = msg.getData();
					bundle.setClassLoader(this.getApplicationContext().getClassLoader());
					final ReservationStartInfo startInfo = new ReservationStartInfo(
							IReservationConstant.ReservationType.RECORDING,
							(PreReservationReqInfo) bundle.getParcelable("PreReservationReqInfo"));

					// arg1 1 (channel selected) waits for the screen activity on a worker thread;
					// arg1 3 (UI reboot) publishes the start event, clearing the binding first
					// unless a preview activity runs.
					if (msg.arg1 == 1) {
						Logger.d("LTFirstActivity#handleMessage : NOTIFY_PRESTART_RESERVATION_RECORD SUCCESS_CHANNEL_SELECT ");
						this.interceptPrestartRecordComp((PreReservationReqInfo) bundle.getParcelable("PreReservationReqInfo"));
					}
					if (msg.arg1 == 3) {
						if (AppUtility.isCurrentPreviewActivity(AppUtility.getRunningActivity())) {
							Logger.d("LTFirstActivity#handleMessage : NOTIFY_PRESTART_RESERVATION_RECORD SUCCESS_UI_REBOOT, screen activity already exists");
						} else {
							Logger.d("LTFirstActivity#handleMessage : NOTIFY_PRESTART_RESERVATION_RECORD SUCCESS_UI_REBOOT ");
							TunerServiceManager.getInstance().doBindServiceClear();
						}
						EventAggregator.getEvent(new ReservationStartEvent[0]).publish(startInfo);
					}
				}
					break;

				case TunerServiceMessage.NOTIFY_DONGLE_TUNER_ACCESS_ERROR: {
					LoggerRTM.e("Notify Tunner Access Error.");
					CustomUtility.showTunerAccessErrorDilaog(this);
					break;
				}
				default: {
					Logger.v("LTFirstActivity#handleMessage : invalid message: " + msg);
					break;
				}
		}
	}
	// True for a manual recording or any of the four reservation recording stages.
	private boolean isRecording(final EnumSet<TunerStateManager.TunerState> flag) {
		if (flag.contains(TunerStateManager.TunerState.RECORD)) {
			return true;
		}
		if (flag.contains(TunerStateManager.TunerState.RESERVATION_RECORD)) {
			return true;
		}
		if (flag.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING)) {
			return true;
		}
		if (flag.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)) {
			return true;
		}
		if (flag.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)) {
			return true;
		}
		return false;
	}

	private void setSelectChannel(final Intent intent, final ReservationStartInfo startInfo) {
		final IReservationConstant.ReservationType reservationKind = startInfo.getReservationKind();
		switch (reservationKind) {
			case WATCH: {
				// For a watch reservation in full-seg state the two channel ids swap: given
				// channelId A and channelId2 B, the main becomes B and the sub A; other kinds keep
				// A main.
				final boolean isChangeChannelPreference = (State.getSegmentState() == State.FULLSEG);
				this.mChannelIdForWatch = isChangeChannelPreference ? startInfo.getChannelId2() : startInfo.getChannelId();
				this.mSubChannelIdForWatch = isChangeChannelPreference ? startInfo.getChannelId() : startInfo
						.getChannelId2();
				break;
			}
			default: {
				this.mChannelIdForWatch = startInfo.getChannelId();
				this.mSubChannelIdForWatch = startInfo.getChannelId2();
				break;
			}
		}

		this.mServiceIdForWatch = startInfo.getServiceId();
		this.mChannelNoForWatch = startInfo.getChannelNumber();

		IntentHelper.setChannelIdForWatch(intent, this.mChannelIdForWatch);
		IntentHelper.setSubChannelIdForWatch(intent, this.mSubChannelIdForWatch);
		IntentHelper.setServiceIdForWatch(intent, this.mServiceIdForWatch);
		IntentHelper.setChannelNumberForWatch(intent, this.mChannelNoForWatch);

		// Also stores the ids in preferences and selects the station, so the next activity starts
		// on this channel.
		this.setChannel(this.mChannelIdForWatch, this.mSubChannelIdForWatch, this.mServiceIdForWatch,
				this.mChannelNoForWatch);
	}

	private void startNextActivity() {
		// A pending shortcut reservation wins over every other path, including the battery dialog
		// check.
		synchronized (this.mShortcutReservationStartEventHandler) {
			if (this.mShortcutReservationStartInfo != null) {
				this.startActivityWithChannelInfo();
				return;
			}
		}

		// A false result here means the battery optimization dialog needs the user first, so
		// nothing starts now.
		if (!BackgroundManager.showIgnoringBatteryOptimizationsMessageDialog(this)) {
			Logger.v("!isContinue");
			return;
		}

		// Priority order: shortcut, docked playback, channel list creation when no channels exist,
		// then the normal channel start.
		if (this.startActivityFromShortcut()) {
			return;
		}

		if (this.startActivityFromDockToPlay()) {
			return;
		}

		if (this.startChannelListCreationActivity()) {
			return;
		}
		
		this.startActivityWithChannelInfo();
	}

	private boolean startActivityFromShortcut() {
		// Shortcuts work only when recording is enabled; the extra is saved before it is read.
		if (!AppGeneralSetting.getInstance().getEnableRecording()) {
			return false;
		}

		CustomUtility.saveShortcutExtra(this, this.getIntent());
		switch (this.getIntent().getIntExtra("SHORTCUT", 0)) {
			case 1:
				final Class<?> nextClass;
				final Intent intentNextActivity;
				// Shortcut 1 opens the live screen while recording, otherwise the SD content list;
				// the extra is removed so a later call does not repeat it.
				if (this.mIsRecording) {
					this.checkNextActivityActivated(true);

					nextClass = ClassResolver.getType(new LTScreenActivity[0]);
					intentNextActivity = new Intent(this, nextClass);
				}
				else {
					this.checkNextActivityActivated(true);

					nextClass = LTSdContentListActivity.class;
					intentNextActivity = new Intent(this, nextClass);
				}

				this.startActivity(intentNextActivity);
				this.getIntent().removeExtra("SHORTCUT");
				return true;

			default:
				break;
		}

		return false;
	}

	private boolean startActivityFromDockToPlay() {
		final String filePathName = this.getIntent().getStringExtra("EXTRA_FILE_PATH");

		if (filePathName != null) {
			int selectNo = 0;// 再生CH選択番号
			LTCurrentSdProgramManager.getInstance().setRecordProgramData(this);

			if (filePathName != null) {
				final Intent intentNextActivity = new Intent(this, ClassResolver.getType(new LTPlayActivity[0]));
				int programNo = -1;

				// Only paths that contain the marker get a program number; others keep -1 and are
				// matched by full path.
				final int pos = filePathName.indexOf(FULLSEG_FILE_PATH);
				if (pos >= 0) {
					final String program = filePathName.substring(pos + FULLSEG_FILE_PATH.length());
					programNo = Integer.parseInt(program);
				}

				final List<LTSdProgramData> SdDatas = LTCurrentSdProgramManager.getInstance().getRecordProgramData();
				int listIndex = -1;
				String editFilePathName = null;
				// Segment type 1 entries match by program number, others by exact path; with no
				// match index 0 is sent, so the first item plays.
				for (listIndex = 0; listIndex < SdDatas.size(); listIndex++) {
					editFilePathName = SdDatas.get(listIndex).getFilePathName();
					final int segmentType = SdDatas.get(listIndex).getSegmentType();
					if (segmentType == 1) {
						if (SdDatas.get(listIndex).getProgramNo() == programNo) {
							selectNo = listIndex;
							break;
						}
					}
					else {
						if (editFilePathName.equals(filePathName)) {
							selectNo = listIndex;
							break;
						}
					}
				}

				intentNextActivity.putExtra("list_index", selectNo);
				intentNextActivity.putExtra("prev_play", this.getClass().getName());
				intentNextActivity.putExtra("intent_name_activity", this.getLocalClassName());
				this.startActivity(intentNextActivity);
				// Removing the extra keeps a later call from starting playback again.
				this.getIntent().removeExtra("EXTRA_FILE_PATH");
				return true;
			}
		}

		return false;
	}

	private boolean startChannelListCreationActivity() {
		// With an empty channel list the channel scan screen opens instead of any viewer.
		if (LTStationChannelManager.getInstance().getListSize() == 0) {// チャンネルが存在しない場合

			final Intent intentNextActivity = new Intent(this, ChannelListCreationActivity.class);
			intentNextActivity.putExtra("intent_name_activity", this.getLocalClassName());
			this.startActivity(intentNextActivity);
			return true;
		}

		return false;
	}

	@SuppressWarnings("synthetic-access")
	private void startActivityWithChannelInfo() {
		// チャンネル情報変更
		this.mChannelIdForWatch = null;
		this.mSubChannelIdForWatch = null;
		this.mChannelNoForWatch = Integer.MIN_VALUE;
		this.mServiceIdForWatch = Integer.MIN_VALUE;
		this.mIsAreaBroadcasting = false;
		this.mAreaBroadcastingSignalFormat = 0;

		// Deferred step shared by all transitions: store the chosen channel, reload the station
		// data, then fill and start mNextIntent.
		final IDelegate.IAction action = new IDelegate.IAction() {
			@Override
			public void invoke() {
				if (!StringUtility.isNullOrWhiteSpace(LTFirstActivity.this.mChannelIdForWatch)) {
					LTSharedPreferences.getInstance().setCurrentChannelId(
							LTFirstActivity.this.getApplicationContext(), LTFirstActivity.this.mChannelIdForWatch);
				}
				if (!StringUtility.isNullOrWhiteSpace(LTFirstActivity.this.mSubChannelIdForWatch)) {
					LTSharedPreferences.getInstance().setCurrentSubChannelId(
							LTFirstActivity.this.getApplicationContext(), LTFirstActivity.this.mSubChannelIdForWatch);
				}
				// Reloads after storing so the current station data matches the channel just
				// written.
				LTStationChannelManager.getInstance().loadLastListIndex();
				LTStationChannelManager.getInstance().loadLastChannelId();
				LTFirstActivity.this.lastChannelId_ = LTStationChannelManager.getInstance().getLastChannelId();
				TunerServiceMessage.sendSetBmlAreaCode(LTFirstActivity.this);

				Logger.i("LTFirstActivity#startNextActivity : invoke");
				LTStationChannelManager.getInstance().getAllChannelDataFromContentProvider();
				LTStationChannelManager.getInstance().setCurrentStationData(LTFirstActivity.this.lastChannelId_);

				final Intent firstActivityIntent = LTFirstActivity.this.mNextIntent;
				if (null == firstActivityIntent) {
					throw new NullPointerException("Next Intent is null.");
				}
				synchronized (LTFirstActivity.this.mShortcutReservationStartEventHandler) {
					ReservationStartInfo startInfo;
					// A shortcut start info beats the one carried by the intent, and is cleared
					// after one use.
					if (LTFirstActivity.this.mShortcutReservationStartInfo != null) {
						startInfo = LTFirstActivity.this.mShortcutReservationStartInfo;
					}
					else {
						startInfo = IntentHelper.getStartInfo(firstActivityIntent);
					}

					LTFirstActivity.this.mShortcutReservationStartInfo = null;
					// Without start info the plain watch fields go on the intent; with one,
					// setSelectChannel decides the channel from the reservation.
					if (startInfo == null) {
						if (!StringUtility.isNullOrWhiteSpace(LTFirstActivity.this.mChannelIdForWatch)) {
							IntentHelper.setChannelIdForWatch(firstActivityIntent,
									LTFirstActivity.this.mChannelIdForWatch);
						}

						if (!StringUtility.isNullOrWhiteSpace(LTFirstActivity.this.mSubChannelIdForWatch)) {
							IntentHelper.setSubChannelIdForWatch(firstActivityIntent,
									LTFirstActivity.this.mSubChannelIdForWatch);
						}
						IntentHelper.setServiceIdForWatch(firstActivityIntent, LTFirstActivity.this.mServiceIdForWatch);
						IntentHelper.setChannelNumberForWatch(firstActivityIntent,
								LTFirstActivity.this.mChannelNoForWatch);
						IntentHelper.setAreaBroadcastingFlagForWatch(firstActivityIntent,
								LTFirstActivity.this.mIsAreaBroadcasting, LTFirstActivity.this.mAreaBroadcastingSignalFormat);
					}
					else {
						LTFirstActivity.this.setSelectChannel(firstActivityIntent, startInfo);
					}

					LTFirstActivity.this.startActivity(firstActivityIntent);
				}
			}
		};

		final Intent intent = this.getIntent();
		// Reuses this activity's own intent, retargeted to the screen activity in a new, cleared
		// task, and starts the foreground check first.
		final IDelegate.IFunc<Intent> createNextIntent = new IDelegate.IFunc<Intent>() {
			@Override
			@SuppressWarnings("synthetic-access")
			public Intent invoke() {
				LTFirstActivity.this.checkNextActivityActivated(true);
				intent.setClass(LTFirstActivity.this, ClassResolver.getType(new LTScreenActivity[0]));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				return intent;
			}
		};

		// A launch from recent history ignores any transition extras and goes straight to the
		// screen activity, so an old external request is not replayed.
		final boolean isFlagLaunchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
		if (isFlagLaunchedFromHistory) {
			Logger.d("FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY");
			this.mNextIntent = createNextIntent.invoke();
			action.invoke();
		}
		else {
			final IReservationConstant.Transition transition = IntentHelper.getTransitionSource(intent);
			switch (transition) {
				case ACTION_GGM_DTV_RESERVATION_LIST:
				case ACTION_VENDOR_01_VIEW: {
					intent.setClass(this, LTReservationListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.mNextIntent = intent;
					action.invoke();
					// The transition source is removed after use so a re-run of this method takes
					// the default path.
					IntentHelper.removeTransitionSource(this.getIntent());
					break;
				}

				case ACTION_VENDOR_01_INSERT: {
					IntentHelper.setReservation(intent, IntentHelper.createReservationFromVendor01(intent));
					intent.setClass(this, LTReservationEditActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.mNextIntent = intent;
					action.invoke();
					IntentHelper.removeTransitionSource(this.getIntent());
					break;
				}

				case ACTION_GGM_DTV_RESERVATION_DETAILS: {
					// With event tracking on, the detail request opens the reservation list with a
					// "from GGM" extra; otherwise an edit screen is built from the guide data.
					if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
						final Intent nextIntent = new Intent(intent);
						nextIntent.setClass(this, LTReservationListActivity.class);
						nextIntent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.START_ACTIVITY_FROM_GGM", true);
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.mNextIntent = nextIntent;
						action.invoke();
					}
					else {
						IntentHelper.setReservation(intent, IntentHelper.createReservationFromGGuide(intent));
						intent.setClass(this, LTReservationEditActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.mNextIntent = intent;
						action.invoke();
					}
					IntentHelper.removeTransitionSource(this.getIntent());
					break;
				}

				case ACTION_VENDOR_01_RUN: {
					this.mChannelNoForWatch = IntentHelper.getVendor01ChannelNo(intent);
					final int serviceId = IntentHelper.getVendor01ServiceId(intent);
					final int mode = IntentHelper.getVendor01DTVSettingReceiveMode(intent);

					// A defined receive mode becomes the segment setting only if it maps into 0 to
					// 3; other values leave the setting unchanged.
					if (mode != IVendorIntentConstant.DTVSettingReceiveMode.DTV_SETTING_RECEIVEMODE_UNDEF.toValue()) {
						final int segmentType = IVendorIntentConstant.DTVSettingReceiveMode.toPreferenceSegmentType(mode);
						if ((segmentType >= 0) && (segmentType <= 3)) {
							LTSharedPreferences.getInstance().setSegmentTypeSetting(this, segmentType);
						}
					}

					// Service id -1 means none was given; then the channel id stays null and only
					// the channel number is passed.
					if (serviceId != -1) {
						this.mServiceIdForWatch = serviceId;

						final LTChannelData channelData = ReservationUtility.getChannelData(this.mServiceIdForWatch,
								this.mChannelNoForWatch);
						this.mChannelIdForWatch = channelData != null ? channelData.getChannelId()
								: null;
					}

					Logger.i("channelNo[%1$d] serviceId[%2$d] mode[%3$d] channelId[%4$s]", this.mChannelNoForWatch,
							serviceId, mode, this.mChannelIdForWatch);
					this.mNextIntent = createNextIntent.invoke();
					action.invoke();
					IntentHelper.removeTransitionSource(this.getIntent());
					break;
				}

				case ACTION_GGM_DTV_VIEW: {
					boolean isFullSeg = false;

					// While recording, the view request only toasts; the watch fields stay reset,
					// yet the screen activity still starts.
					if (State.getState() == State.RECORDING) {
						Toaster.showShort(this, R.string.recording_keep_recording_cannot_give_priority_gguide);
					} else {
						this.mChannelNoForWatch = IntentHelper.getGgmViewChannelNo(intent);

						final int fullSegServiceId = IntentHelper.getGgmViewFullSegServiceId(intent);

						if (fullSegServiceId != Integer.MIN_VALUE) {
							isFullSeg = true;
						} else {
							/* NOP */
						}

						this.mIsAreaBroadcasting = IntentHelper.isGgmAreaOneseg(intent);
						this.mAreaBroadcastingSignalFormat = IntentHelper.getGgmAreaBroadcastingSignalFormat(intent);

						final int segmentState = State.getSegmentState();
						// The full-seg service id is used only when it was given and the current
						// segment state is full-seg; otherwise the one-seg service id is used.
						isFullSeg = (isFullSeg && (segmentState == State.FULLSEG));

						if (!isFullSeg) {
							this.mServiceIdForWatch = IntentHelper.getGgmViewServiceId(intent);
						} else {
							this.mServiceIdForWatch = fullSegServiceId;
						}

						final LTChannelData channelData = ReservationUtility.getChannelData(this.mServiceIdForWatch,
								this.mChannelNoForWatch);
						this.mChannelIdForWatch = channelData != null ? channelData.getChannelId()
								: null;
					}

					this.mNextIntent = createNextIntent.invoke();
					action.invoke();
					IntentHelper.removeTransitionSource(this.getIntent());
					break;
				}

				default: {
					this.mNextIntent = createNextIntent.invoke();
					action.invoke();
					break;
				}
			}
		}
	}

	/**
	 * DB接続完了後に次のアクティビティを起動する。
	 */
	private void startActivityAfterConnectDB() {

		Logger.d("in");
		// A watch reservation goes straight to the screen activity with its start info, after the
		// battery optimization check.
		if (IntentHelper.getStartInfo(this.getIntent()) != null
				&& IntentHelper.getStartInfo(this.getIntent()).getReservationKind() == IReservationConstant.ReservationType.WATCH) {
			if (!BackgroundManager.showIgnoringBatteryOptimizationsMessageDialog(this)) {
				Logger.v("!isContinue");
				Logger.d("out");
				return;
			}

			final Intent screenActivityLaunchIntent = new Intent(this.getApplicationContext(),
					ClassResolver.getType(new LTScreenActivity[0]));

			IntentHelper.setStartInfo(screenActivityLaunchIntent, IntentHelper.getStartInfo(this.getIntent()));
			this.startActivity(screenActivityLaunchIntent);
		} else {
			// Off screen the activity is not started directly; the 100 ms check instead lets
			// GET_STATE decide.
			if (mIsFirstActivityOnScreen) {
				this.startNextActivity();
			}
			else {
				this.checkNextActivityActivated(false);
			}
		}
		Logger.d("out");
	}

	@Override
	public void batteryInfoConnected() {
		this.connectTunerServiceProcess();
	}

	private void connectTunerServiceProcess() {
		Logger.v("connectTunerServiceProcess");
		// Battery info has arrived, so the boot fallback timer is no longer needed.
		if (null != this.mBatteryTimer) {
			Logger.v("connectTunerServiceProcess mBatteryTimer.cancel .");
			this.mBatteryTimer.cancel();
			this.mBatteryTimer = null;
		}

		// If it does not agree at Disclaimer, TVService connection is not done.
		if (false == LTSharedPreferences.getInstance().isConsented(this)) {
			return;
		}

		if (!BatteryInfoReceiver.BatteryInfoManager.getInstance().isBatteryOkForAppStart()) {
			LTDialogUtility.showErrorConfirm(this, this.getResources().getString(
					R.string.message_activity_exception_type_error_cannot_start_application_for_low_battery,
					BatteryInfoReceiver.BatteryInfoManager.getInstance().getBatteryLevelForStartApp()), new Runnable() {
				@SuppressWarnings("synthetic-access")
				@Override
				public final void run() {
					Logger.v("cannot_start_application_for_low_battery");
					LTFirstActivity.this.finish();
				}
			});
			return;
		}

		// Binding only from APP_STARTING, and moving the state on, keeps this call and the boot
		// timer from binding twice.
		if (State.getState() == State.APP_STARTING) {
			Logger.v("connectTunerServiceProcess--APP_STARTING");

			TunerServiceManager.getInstance().doBindService(this, this, IntentFactory.createTunerService(this),
					AppUtility.isStartServiceInAnotherThread());
			State.setState(State.APP_STARTING_SERVICE);
		}

	}

	/**
	 * sendConnectDB.
	 */
	private void sendConnectDB() {
		LTDeviceConnectionManager.getInstance().sendConnectDB(this);

		mConnectDBState = 1;
	}

	/**
	 * sendConnectDevice.
	 *
	 * @param srcType
	 * @param segmentType
	 * @param request
	 */
	private void sendConnectDevice(final ControlInterface.SourceTypeT srcType, final ControlInterface.SegmentTypeT segmentType,
			final AirTunerServiceMessageList.Service.ConnectRequest request) {
		LTDeviceConnectionManager.getInstance().sendConnectDevice(this, srcType, segmentType, AssignType.TV_PREVIEW, request);

		mConnectDeviceState = 1;
	}

	/**
	 * @param srcType
	 * @param segmentType
	 */
	private void sendReconnectDevice(final ControlInterface.SourceTypeT srcType, final ControlInterface.SegmentTypeT segmentType) {

		LTDeviceConnectionManager.getInstance().sendReconnectDevice(this, srcType, segmentType);

		mConnectDeviceState = 1;
	}

	/**
	 * @param isThroughBackgroundManager
	 */
	private void sendDisconnectDevice(final boolean isThroughBackgroundManager) {

		Logger.v("call: isThroughBackgroundManager=" + isThroughBackgroundManager);

		// The background manager path is used when this instance is hidden; direct disconnect is
		// used during normal finish.
		if (isThroughBackgroundManager) {
			BackgroundManager.getInstance().backgroundExecute(true);
		} else {
			LTDeviceConnectionManager.getInstance().sendDisconnectDevice(this);
		}

		mConnectDeviceState = 0;
	}

	/**
	 * getCurrentSegmentType.
	 *
	 * @return the current segment type
	 */
	private ControlInterface.SegmentTypeT getCurrentSegmentType() {
		// An empty channel list means a channel scan, whose segment comes from the scan settings;
		// otherwise the user's segment setting decides.
		final int listSize = LTStationChannelManager.getInstance().getListSize();

		ControlInterface.SegmentTypeT retSegmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG;
		if (listSize == 0) {
			// チャンネルリスト作成時
			State.setState(State.DEVICE_REQ_RECONNEC);

			boolean scanModeOneSeg = false;

			// Unless scanning by segment setting, the scan mode flag decides; otherwise target
			// type 1 or segment setting 2 selects a one-seg scan.
			if (!AppGeneralSetting.getInstance().getScanByUsingSegmentSetting()) {
				scanModeOneSeg = AppGeneralSetting.getInstance().getScanMode();
			}
			else {
				if (AppGeneralSetting.getInstance().getTargetType() == 1) {
					scanModeOneSeg = true;
				}
				else if (LTSharedPreferences.getInstance().getSegmentTypeSetting(this) == 2) {
					scanModeOneSeg = true;
				}
				else {
					scanModeOneSeg = false;
				}
			}

			if (scanModeOneSeg) {
				retSegmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
			}
		}
		else {
			// チャンネルリスト作成時以外の場合

			// 通常のアプリ起動時

			final int settingSegmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(this);
			// Settings 0 and 1 use automatic switching; 2 and any unknown value fix one-seg; 3
			// fixes full-seg and sets the segment state to match.
			switch (settingSegmentType) {
				case 0:
				case 1:
					retSegmentType = ControlInterface.SegmentTypeT.TUNER_AUTO_SEGMENT_CHANGE;
					break;

				case 2:
					State.setSegmentState(State.ONESEG);
					retSegmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
					break;

				case 3:
					State.setSegmentState(State.FULLSEG);
					retSegmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_FULLSEG;
					break;

				default:
					State.setSegmentState(State.ONESEG);
					retSegmentType = ControlInterface.SegmentTypeT.TUNER_FIXED_ONESEG;
					break;
			}
		}

		return retSegmentType;
	}

	private void saveContentProviderUri(final Message msg) {
		final Bundle uri = msg.getData();
		final String uriPath = uri.getString("String");
		LTSharedPreferences.getInstance().setContentProviderUri(this.getApplicationContext(), "content://" + uriPath);
		Logger.d("LTFirstActivity#saveContentProviderUri " + "uri : " + uriPath);
	}

	private void init() {
		LTFirstActivity.mWebDescriptionOn = !DefaultSharedPreferences.getBool(this,
				this.getResources().getString(R.string.preference_key_no_more_web_description_dialog), false);

		CustomUtility.setDefaultVideoSmoothValue(this);

		// The background sound default is written only once, when the key is missing, so a user
		// choice is never overwritten.
		if (!DefaultSharedPreferences.contains(this, "background_sound_setting_key")) {
			DefaultSharedPreferences
			.setBool(this, "background_sound_setting_key",
							AppGeneralSetting.getInstance().getDefaultBackgroundPlay());
		}

	}

	public static boolean isWebDescriptionOn() {
		return LTFirstActivity.mWebDescriptionOn;
	}

	public static void setWebDescriptionOn(final boolean isWebDescriptionOn) {
		Logger.v("SetWebDescriptionOn:" + isWebDescriptionOn);
		LTFirstActivity.mWebDescriptionOn = isWebDescriptionOn;
	}

	private void setChannel(final String channelId, final String subChannelId, final int serviceId, final int channelNumber) {
		// A null channel id skips the whole update, including the station reload.
		if (channelId != null) {
			if (!StringUtility.isNullOrWhiteSpace(channelId)) {
				LTSharedPreferences.getInstance().setCurrentChannelId(this.getApplicationContext(), channelId);
			}
			if (!StringUtility.isNullOrWhiteSpace(subChannelId)) {
				LTSharedPreferences.getInstance().setCurrentSubChannelId(this.getApplicationContext(), subChannelId);
			}

			LTStationChannelManager.getInstance().loadLastListIndex();
			LTStationChannelManager.getInstance().loadLastChannelId();
			final String lastChannelId = LTStationChannelManager.getInstance().getLastChannelId();
			LTStationChannelManager.getInstance().setCurrentStationData(lastChannelId);
		}
	}

	@SuppressWarnings("unchecked")
	private boolean isReconnectNeeded(final Message msg) {
		// True when the tuner reports any of three device connected states.
		final Bundle getStateData = msg.getData();
		final EnumSet<TunerStateManager.TunerState> flag = (EnumSet<TunerStateManager.TunerState>) getStateData
				.getSerializable(EnumSet.class.getSimpleName());

		if (flag.contains(TunerStateManager.TunerState.LT_DEVICE_CONNECT)) {
			return true;
		}

		if (flag.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_ONESEG)) {
			return true;
		}

		if (flag.contains(TunerStateManager.TunerState.SD_DEVICE_CONNECT_FULLSEG)) {
			return true;
		}

		return false;
	}

	private final boolean isChannelListExists() {
		// Besides answering the size check, this loads the list, last index and channel id, and
		// selects the current station as a side effect.
		LTStationChannelManager.getInstance().loadList(this);
		LTStationChannelManager.getInstance().loadLastListIndex();
		LTStationChannelManager.getInstance().loadLastChannelId();

		this.lastChannelId_ = LTStationChannelManager.getInstance().getLastChannelId();

		Logger.i(this.lastChannelId_);

		LTStationChannelManager.getInstance().getAllChannelDataFromContentProvider();
		LTStationChannelManager.getInstance().setCurrentStationData(this.lastChannelId_);

		final int channelListSize = LTStationChannelManager.getInstance().getListSize();
		return (channelListSize > 0);
	}

	private final void showExternalLaunchErrorDialog(final IReservationConstant.Transition transitionSource) {
		if (null == transitionSource) {
			throw new NullPointerException("Transition Enum Object is null.");
		}

		int msgId = Integer.MIN_VALUE;

		// Preview launches and reservation launches get different messages; any other source is
		// rejected with an exception.
		if (transitionSource.isExternalPreview()) {
			msgId = R.string.immediately_watch_channel_list_not_found;
		}
		else if (transitionSource.isExternalReservation()) {
			msgId = R.string.immediately_reserve_channel_list_not_found;
		}

		if (msgId == Integer.MIN_VALUE) {
			throw new IllegalArgumentException("Transition Source is invalid.");
		}

		final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		builder.setTitle(R.string.dlg_title_error);
		builder.setMessage(msgId);
		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				// OK continues the normal flow: the disclaimer if consent is missing, otherwise
				// the history dialog or local init.
				if (false == LTFirstActivity.this.mIsConsented) {
					LTFirstActivity.this.showDisclaimerDialog();
				}
				else {
					LTFirstActivity.this.mIsContinue = true;
					if (LTFirstActivity.this.mIsNeededOperationHistoryDialogShow) {
						LTFirstActivity.this.showOperationHistoryDialog();
					}
					else {
						LTFirstActivity.this.onCreateLocal();
						LTFirstActivity.this.onResumeLocal();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.label_general_cancel, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				// Cancel and back both undo the bind made in onCreate before finishing.
				TunerServiceManager.getInstance().doUnBindService(LTFirstActivity.this);
				TunerServiceManager.getInstance().doBindServiceClear();
				LTFirstActivity.this.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dialog) {
				TunerServiceManager.getInstance().doUnBindService(LTFirstActivity.this);
				TunerServiceManager.getInstance().doBindServiceClear();
				LTFirstActivity.this.finish();
			}
		});

		final AlertDialogFragment.IDialog dialog = AlertDialogFragment.show(this, builder);
		// If the dialog cannot be shown the same cleanup runs at once so the app does not hang.
		if (null == dialog) {
			Logger.d("failed to show dialog, so cancel");
			TunerServiceManager.getInstance().doUnBindService(this);
			TunerServiceManager.getInstance().doBindServiceClear();
			this.finish();
		}
	}

	private void showDisclaimerDialog() {

		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View disclaimerDialogLayout = inflater.inflate(R.layout.dialog_disclaimer, null, false);
		this.setTextFromAsset((TextView) disclaimerDialogLayout.findViewById(R.id.text_view_license_disclaimer),
				this.getString(R.string.file_disclaimer));

		((TextView) disclaimerDialogLayout.findViewById(R.id.privacy_policy_text)).setText(AppUtility.getPrivacyPolicyText(this));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(disclaimerDialogLayout);
		builder.setTitle(this.getString(R.string.dlg_title_disclaimer));

		builder.setPositiveButton(this.getString(R.string.label_disclaimer_agree), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				saveDisclaimerOK();
			}
		});
		builder.setNegativeButton(this.getString(R.string.label_disclaimer_disagree), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				finish();
			}
		});

		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});

		builder.setOnKeyListener(LTDialogUtility.getCommonDialogKeyListener(this));

		final AlertDialog alertDialog = builder.create();
		// Touching outside does not dismiss; only the buttons or back decide.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();
	}

	private void showOperationHistoryDialog() {
		Logger.v("in");
		final OperationHistoryDialog dialog = new OperationHistoryDialog();
		dialog.setOnDialogButtonClick(new IDelegate.IAction() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void invoke() {
				Logger.v("invoke");
				LTFirstActivity.this.mIsNeededOperationHistoryDialogShow = false;
				LTFirstActivity.this.onCreateLocal();
				LTFirstActivity.this.onResumeLocal();
			}
		});

		dialog.show(this.getFragmentManager(), "StationTV");

	}

	/**
	 * assetからテキストファイルをロードする
	 *
	 * @param tv テキスト表示するTextView
	 * @param fileName テキストファイル名
	 */
	private void setTextFromAsset(final TextView tv, final String fileName) {
		final AssetManager as = this.getResources().getAssets();
		final StringBuilder builder = new StringBuilder();
		BufferedReader br = null;
		try {
			try {
				final InputStream is = as.open(fileName);
				// The disclaimer asset is read as Shift_JIS text; on an IOException the view gets
				// whatever was read so far, possibly empty.
				br = new BufferedReader(new InputStreamReader(is, "SJIS"));
				String line;

				while ((line = br.readLine()) != null) {
					builder.append(line + "\n");
				}
			}
			finally {
				if (null != br) {
					br.close();
				}
			}
		}
		catch (final IOException e) {
			Logger.v("e=" + e);
		}
		tv.setText(builder.toString());
	}

	private void saveDisclaimerOK() {
		LTSharedPreferences.getInstance().setIsConsented(this, true);
		// Preferences are always marked consented, but the flow continues only on the first
		// agreement for this activity.
		if (false == this.mIsConsented) {
			this.mIsConsented = true;
			this.mIsContinue = true;

			if (this.mIsNeededOperationHistoryDialogShow) {
				Logger.v("after DisclaimerOK-1");

				this.showOperationHistoryDialog();
			}
			else {
				this.onCreateLocal();
				this.onResumeLocal();
			}
		}

	}

	/**
	 * APPの動作モデルとTV端末のモデルが異なる場合にfalseになる
	 *
	 * @return APPの動作モデルとTV端末のモデルが一致した場合はtrue, 異なる場合はfalse
	 */
	private boolean modelCheck() {
		// Passes when the configured model name equals the fixed string below, or when the
		// device's Build.BRAND and Build.MODEL equal the configured brand and model.
		boolean ret = false;

		// プロダクトモデル名が一致するならOK
		final String productModelForCheck = "FbDSBXu6ncnoOBjQ";

		Logger.v("AppGeneralSetting.getInstance().getProductModelName(): "+ AppGeneralSetting.getInstance().getProductModelName());
		if (AppGeneralSetting.getInstance().getProductModelName().equals(productModelForCheck)) {

			Logger.v("ret = true");
			ret = true;
		}
		Logger.v("AppGeneralSetting.getInstance().getProductBrandName(): " + AppGeneralSetting.getInstance().getProductBrandName()) ;
		Logger.v("Build.BRAND: " + Build.BRAND);
		Logger.v("Build.MODEL: " + Build.MODEL);
		if (Build.BRAND.equals(AppGeneralSetting.getInstance().getProductBrandName()) &&
				Build.MODEL.equals(AppGeneralSetting.getInstance().getProductModelName())) {
			// ブランド名と端末モデル名で判別
			Logger.v("ret = true");
			ret = true;
		}

		return ret;
	}

	private void checkNextActivityActivated(final boolean isInfinite) {
		// After 100 ms the top task is checked once; with isInfinite the check repeats every 100
		// ms while this activity is still on top.
		final int DELAY_TIME = 100;

		Logger.d("in: canLoop: " + isInfinite);
		Logger.d(new Throwable());

		if (null != this.mCheckNextActivityActivatedTimer) {
			this.mCheckNextActivityActivatedTimer.cancel();
			this.mCheckNextActivityActivatedTimer = null;
		}

		this.mCheckNextActivityActivatedTimer = new CountDownTimer(DELAY_TIME, DELAY_TIME) {
			@Override
			public void onTick(final long millisUntilFinished) {
				Logger.d("checkNextActivityActivated onTick: timer hash=" + this.hashCode());
			}

			@Override
			public void onFinish() {
				Logger.d("checkNextActivityActivated onFinish in: timer hash=" + this.hashCode());
				final ActivityManager activityManager = (ActivityManager) LTFirstActivity.this
						.getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager != null) {
					// Only the top of the first running task matters; up to five tasks are
					// requested.
					final List<ActivityManager.RunningTaskInfo> taskList = activityManager
							.getRunningTasks(5);
					if (taskList != null) {
						final String topActivityClassName = taskList.get(0).topActivity.getShortClassName();

						Logger.v("checkNextActivityActivated topActivity :" + topActivityClassName);
						if (topActivityClassName != null) {
							if (topActivityClassName.contains("LTFirstActivity")) {
								Logger.v("checkNextActivityActivated topActivity is FirstActivity recheck");
								if (isInfinite) {
									this.start(); // restart
								}
								else {
									// Not infinite and still on top: GET_STATE decides via the
									// background flag, which is cleared again if the message could
									// not be sent.
									LTFirstActivity.this.mIsOnBackGroundWhenStartNextActivity = true;
									if (!TunerServiceMessage.sendGetState(LTFirstActivity.this)) {
										LTFirstActivity.this.mIsOnBackGroundWhenStartNextActivity = false;
									}
								}
							}
							else {
								final String topActivityPackage = taskList.get(0).topActivity.getPackageName();
								Logger.v("checkNextActivityActivated topPackage: " + topActivityPackage
										+ " ownPackage: " + LTFirstActivity.this.getApplicationContext().getPackageName());
								// Another app came to the front, so the same GET_STATE check runs.
								if (!topActivityPackage.contains(LTFirstActivity.this.getApplicationContext().getPackageName())) {
									LTFirstActivity.this.mIsOnBackGroundWhenStartNextActivity = true;
									if (!TunerServiceMessage.sendGetState(LTFirstActivity.this)) {
										LTFirstActivity.this.mIsOnBackGroundWhenStartNextActivity = false;
									}
								}
								else {
									/* NOP */
								}
							}
						}
						else {
							/* NOP */
						}
					}
					else {
						/* NOP */
					}
				}
				else {
					/* NOP */
				}

				Logger.d("checkNextActivityActivated onFinish out: timer hash=" + this.hashCode());
			}
		}.start();

		Logger.d("out: timer hash=" + this.mCheckNextActivityActivatedTimer.hashCode());
	}

	public static void setTabIndex(final ActivityType type, final int index) {
		LTFirstActivity.mSplitBarTabIndex.put(type, Integer.valueOf(index));
	}

	public static int getTabIndex(final ActivityType type) {
		// Types without an entry give -1, the same as the preloaded default.
		int ret = -1;

		if (LTFirstActivity.mSplitBarTabIndex.containsKey(type)) {
			ret = LTFirstActivity.mSplitBarTabIndex.get(type).intValue();
		}

		return ret;
	}

	private void onUsbDeviceConnectError(final int errorCode) {
		// Always prepares the tuner service to finish; an error message is shown only for non-zero
		// codes, and the finish events are published either way.
		TunerServiceMessage.sendPrepareToFinish(this);

		if (errorCode != 0) {
			AppUtility.setToastCanceledWhenFinishApp(false);
			this.mUSBDeviceManager.showUsbDeviceErrorMessage(this, errorCode);
		}
		else {
			/* NOP */
		}

		EventAggregator.getEvent(new ActivityOffTimerEvent[0]).publish();
		EventAggregator.getEvent(new ActivityFinishEvent[0]).publish();
	}

	private void onRegisterNotifyMessageReceiver() {
		final Intent intent = this.getIntent();
		// A non-external launch, or an external one that was allowed to go on, starts the initial
		// GET_STATE; external launches also report boot completion.
		final boolean result = IntentHelper.getTransitionSource(intent).isExternalLaunch();

		if ((result == false) || this.mIsContinue) {
			this.mInInitializeGetState = true;
			TunerServiceMessage.sendGetState(this);
		}

		if (result) {
			TunerServiceMessage.sendApplicationExternalBootCompleted(this);
		}

		BackgroundManager.getInstance().open(this);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Logger.v("onActivityResult requestCode:" + requestCode +"; resultCode:" + resultCode);

		// Request code 700 returning takes the USB error path with code 0, so the app finishes
		// without an error message.
		if (700 == requestCode) {
			this.onUsbDeviceConnectError(0);
		}
		else {
			/* NOP */
		}

	}
	
	private void aquireWakeLock() {
		final PowerManager powerManager = ServiceLocator.getPowerManager(this);
		if (powerManager == null) {
			Logger.w("PowerManager == null");
			return;
		}

		// The tag is this activity's toString; releaseWakeLock releases only a lock this method
		// set.
		this.mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.toString());
		if (this.mWakeLock == null) {
			Logger.w("WakeLock == null");
			return;
		}

		this.mWakeLock.acquire();
		Logger.i("acquire PARTIAL_WAKE_LOCK");
	}

	private void releaseWakeLock() {
		if (this.mWakeLock != null) {
			this.mWakeLock.release();
			this.mWakeLock = null;

			Logger.i("release PARTIAL_WAKE_LOCK");
		}
		else {
			/* NOP */
		}
	}

	public void finish(final boolean isSendingMessage) {
		Logger.i("finish waitUnregster:%s", Boolean.valueOf(isSendingMessage));

		// With false the activity finishes now, yet the disconnect and unregister still run.
		if (!isSendingMessage) {
			this.finish();
		}

		this.mIsFinishProcessing.set(true);
		// With devices connected, disconnecting comes first and its reply sends the unregister;
		// otherwise unregister is sent now, and a send failure finishes at once.
		if (LTDeviceConnectionManager.getInstance().getConnectDeviceCount() > 0) {
			Logger.i("send DisconnectDevice while Processing finish");

			this.startFinishTimer();
			this.sendDisconnectDevice(false);
		}
		else {
			this.startFinishTimer();
			if (!LTDeviceConnectionManager.getInstance().sendUnregisterNotifyMessageReceiver(this)) {
				Logger.i("failed to sendUnregisterNotifyMessageReceiver.");

				this.stopFinishTimer();
				this.finish();
				this.mIsFinishProcessing.set(false);
			}
		}
	}

	@Override
	protected void onActivityFinish() {
		Logger.i("in");
		this.finish(true);
		Logger.i("out");
	}

	private void startFinishTimer() {
		// After 2 s without a reply the activity finishes anyway and clears the finishing flag.
		final long finishTimeout = 2000L;
		CountDownTimer timer = null;

		timer = new CountDownTimer(finishTimeout, finishTimeout) {
			@Override
			public void onTick(final long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Logger.d("finish wait timer timeout.");

				LTFirstActivity.this.finish();
				LTFirstActivity.this.mIsFinishProcessing.set(false);

				LTFirstActivity.this.stopFinishTimer();
			}
		};

		// Starting and storing under the lock keeps stopFinishTimer from missing a timer that has
		// just started.
		synchronized (this.mFinishResponseTimerLocker) {
			timer.start();
			this.mFinishResponseTimer.set(timer);

			Logger.d("finish wait timer start.");
		}
	}

	private void stopFinishTimer() {
		synchronized (this.mFinishResponseTimerLocker) {
			if (this.mFinishResponseTimer.get() != null) {
				this.mFinishResponseTimer.get().cancel();
				this.mFinishResponseTimer.set(null);

				Logger.d("finish wait timer stop.");
			}
			else {
				/* NOP */
			}
		}
	}
	private void startServiceManager(final boolean isStartServiceInAnotherThread) {
		// The service manager may be started on its own thread so the UI thread does not wait for
		// it.
		if (isStartServiceInAnotherThread) {
			new Thread(new Runnable() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					LTFirstActivity.this.startServiceManager();
				}
			}, "PT 3105").start();
		}
		else {
			this.startServiceManager();
		}
	}

	private void startServiceManager() {
		this.startService(IntentFactory.createServiceManager(this));
	}
	private void interceptPrestartRecordComp(final PreReservationReqInfo reqInfo) {
		// A single-use executor runs the wait off the UI thread and shuts down after the task.
		final ExecutorService exec = Executors.newSingleThreadExecutor(new DefaultNamedThreadFactory("PT 3103"));

		exec.execute(new Runnable() {
			@Override
			@SuppressWarnings("synthetic-access")
			public final void run() {
				boolean isScreenActivated = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(
						new LTScreenActivity[0]), false, true, null, null);
				Logger.i("LTScreenActivity is ready ? " + isScreenActivated);
				if (!isScreenActivated) {
					// If already started LTScreenActivity, do nothing.

					int i = 3; // retry count
					// Polls once a second with 3 tries; a first sighting of the SD content list
					// adds 10, e.g. seen on the first try: 3−1+10 = 12 left, so up to 13 polls.
					boolean sdContentListActivated = false;
					do {
						try {
							Thread.sleep(1000);
						}
						catch (final InterruptedException e) {
							e.printStackTrace();
						}

						i--;
						if (!sdContentListActivated) {
							if (checkSdContentListActivated(reqInfo)) {
								// if LTSdContentListActivity is activated, check 10 times more.
								i += 10;
								sdContentListActivated = true;
							}
						}
						isScreenActivated = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(
								new LTScreenActivity[0]), false, true, null, null);
						Logger.i("isScreenActivated?:%s, remain retry count:%d", Boolean.valueOf(isScreenActivated),
								Integer.valueOf(i));

						// The screen activity appeared, so it completes the reservation through
						// the published event.
						if (isScreenActivated) {
							// If LTScreenActivity is activated, finish loop.
							EventAggregator.getEvent(new PreReservationCompEvent[0]).publish(reqInfo);
							break;
						}
					} while (i > 0);

					// Retries ran out with no screen activity ready, so completion is asked of the
					// stored screen activity if one exists.
					if ((i == 0) && !isScreenActivated) {
						// If retry count will be 0 and LTScreenActivity has not already activated,
						// complete the pre-start reservation from this thread.
						final LTScreenActivity screenActivity = AppUtility.getLTScreenActivity();
						if (screenActivity != null) {
							screenActivity.executePrestartReservationComp(reqInfo, false);
						}
					}
				}
			}
		});
		exec.shutdown();
	}
	private boolean checkSdContentListActivated(final PreReservationReqInfo reqInfo) {
		// When the SD content list is open, the recording start is published and the screen
		// activity started on top of it.
		final boolean isSdContentListActivated = AppUtility.isFoundActivityAppropriateForConditions(ClassResolver
				.getType(new LTSdContentListActivity[0]), false, true, null, null);

		Logger.i("LTSdContentListActivity exists. finish it and start ScreenActivity");

		if (isSdContentListActivated) {
			final ReservationStartInfo startInfo = new ReservationStartInfo(IReservationConstant.ReservationType.RECORDING,
					reqInfo);
			EventAggregator.getEvent(new ReservationStartEvent[0]).publish(startInfo);
			this.startActivity(new Intent(this, ClassResolver.getType(new LTScreenActivity[0])));
		}

		return isSdContentListActivated;
	}
	private void onVolumeMusicChanged() {
		// The screen and play activities handle volume themselves, so the change is applied here
		// only when neither exists.
		if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTScreenActivity[0]), false, null, null, null)) {
			Logger.d("LTScreenActivity exist");
			return;
		}

		if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new LTPlayActivity[0]), false, null, null, null)) {
			Logger.d("LTPlayActivity exist");
			return;
		}

		VolumeManagerWrapper.onVolumeMusicChanged();
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while another activity is starting, so the user cannot leave mid-launch.
		if (isStartingActivity()) {
			LoggerRTM.w("back pressed, but already starting activity.");
			return;
		}

		super.onBackPressed();
	}
	private void entryReservationFromExternal(final Intent intent, final IReservationConstant.Transition transition) {
		// With the screen activity alive, it handles the request; otherwise this activity opens
		// the edit or list screen itself.
		if (AppUtility.isExistsScreenActivity()) {
			Logger.i("start ScreenActivity");
			this.sendOpenActivityFromExternal(intent, transition);
		}
		else {
			if (IReservationConstant.Transition.ACTION_VENDOR_01_INSERT == transition) {
				Logger.i("start ReservationEditActivity");
				final Intent nextIntent = new Intent(intent);
				IntentHelper.setReservation(nextIntent, IntentHelper.createReservationFromVendor01(intent));
				nextIntent.setClass(this, LTReservationEditActivity.class);
				IntentHelper.setTransitionSource(nextIntent, IReservationConstant.Transition.ACTION_VENDOR_01_INSERT);
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(nextIntent);
			}
			else if (IReservationConstant.Transition.ACTION_GGM_DTV_RESERVATION_DETAILS == transition) {
				if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
					Logger.i("start ReservationListActivity");
					AppUtility.setStartFromScreen(false);
					final Intent nextIntent = new Intent(intent);
					nextIntent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.START_ACTIVITY_FROM_GGM", true);
					this.startReservationListActivity(nextIntent, IReservationConstant.Transition.ACTION_GGM_DTV_RESERVATION_DETAILS);
				}
				else {
					Logger.i("start ReservationEditActivity");
					AppUtility.setStartFromScreen(false);
					final Intent nextIntent = new Intent(intent);
					IntentHelper.setReservation(nextIntent, IntentHelper.createReservationFromGGuide(intent));
					nextIntent.setClass(this, LTReservationEditActivity.class);
					IntentHelper.setTransitionSource(nextIntent, IReservationConstant.Transition.ACTION_GGM_DTV_RESERVATION_DETAILS);
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(nextIntent);
				}
			}
		}
	}
	private void openReservationListFromExternal(final Intent intent, final IReservationConstant.Transition transition) {
		if (AppUtility.isExistsScreenActivity()) {
			Logger.i("start ScreenActivity");

			this.sendOpenActivityFromExternal(intent, transition);
		}
		else {
			Logger.i("start ReservationListActivity");
			this.startReservationListActivity(intent, transition);
		}
	}
	private void startReservationListActivity(final Intent intent, final IReservationConstant.Transition transition) {
		// Copies the external intent so its extras reach the list while this activity's intent is
		// left alone.
		final Intent nextIntent = new Intent(intent);
		nextIntent.setClass(this, LTReservationListActivity.class);
		IntentHelper.setTransitionSource(nextIntent, transition);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(nextIntent);
	}

	private boolean sendOpenActivityFromExternal(final Intent intent, final IReservationConstant.Transition transition) {
		// Brings the screen activity forward and also forwards the original intent to the tuner
		// service; the result is the send's outcome.
		final Intent nextIntent = new Intent();
		nextIntent.setClass(this, LTScreenActivity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		IntentHelper.setTransitionSource(nextIntent, transition);
		this.startActivity(nextIntent);

		return TunerServiceMessage.sendOpenActivityFromExternal(this, intent, transition);
	}
	private void executeSetProcessForeground(final Context context, final Messenger messenger,final boolean isForeground) {
		if (messenger == null) {
			Logger.i("messenger == null");
			return;
		}
		
		Logger.i("executeSetProcessForeground in.");
		// From O on, foreground is handled by broadcasts and startForegroundService on the tuner
		// service; older versions call setProcessForeground through reflection with the
		// messenger's binder and this process id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!isForeground) {
				// Stopping foreground is only requested when the setting for calling it at destroy
				// is on.
				if (AppGeneralSetting.getInstance().getCallStopForegroundAtDestroy()) {
					Logger.i("call stopForeground");
					AppUtility.BroadcastControl.sendBroadcast(this.getApplicationContext(),
							"jp.quavirel.px02.stationtv.localtuner.full.service.intent.action.STOP_FOREGROUND_TUNERSERVICE");
				} else {
					Logger.i("Not call stopForeground");
				}
			} else {
				// startForegroundService
				final Intent intent = new Intent("jp.quavirel.px02.stationtv.localtuner.full.service.intent.action.START_FOREGROUND_SERVICE_TUNERSERVICE");
				intent.setClassName("jp.quavirel.px02.stationtv.localtuner.full.app", "jp.quavirel.px02.stationtv.localtuner.full.service.AirTunerService");
				final String text = AndroidUtility.getIntentText(intent);

				// A failure to start the foreground service is only logged.
				try {
					context.startForegroundService(intent);
					Logger.i("startForegroundService is Successful. [%1$s]", text);
				} catch (final Exception e) {
					Logger.w(e, "startForegroundService is Failed. [%1$s]", text);
				}
			}
		} else {
			try {
				final Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
				final Method getDefault = activityManagerNative.getMethod("getDefault");
				final Method setProcessForeground = activityManagerNative.getMethod("setProcessForeground", IBinder.class, int.class, boolean.class);

				Logger.i("call setProcessForeground pid:%d, isForeground:%s", Integer.valueOf(android.os.Process.myPid()), Boolean.valueOf(isForeground));
				setProcessForeground.invoke(getDefault.invoke(null), messenger.getBinder(), Integer.valueOf(android.os.Process.myPid()), isForeground);
			} catch (final ClassNotFoundException e) {
				e.printStackTrace();
			} catch (final NoSuchMethodException e) {
				e.printStackTrace();
			} catch (final InvocationTargetException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Static flag so the channel is created at most once per process.
	private static boolean tvServiceChannelCreated = false;

	@TargetApi(Build.VERSION_CODES.O)
	public static void createTVServiceRunningChannel(final Context context) {
		// Notification channels exist only from Android O on, so older versions return at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		if (!tvServiceChannelCreated) {
			Logger.d("Create tuner_service_running channel.");
			final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			final NotificationChannel channel = new NotificationChannel(
					TV_SERVICE_CHANNEL_ID,
					context.getResources().getString(R.string.label_notification_channel_tv_service),
					NotificationManager.IMPORTANCE_MIN);
			channel.setDescription(context.getResources().getString(R.string.label_notification_channel_tv_service_description));
			channel.enableLights(false);
			channel.enableVibration(false);
			channel.setShowBadge(false);
			manager.createNotificationChannel(channel);
			tvServiceChannelCreated = true;
		}
	}
}
