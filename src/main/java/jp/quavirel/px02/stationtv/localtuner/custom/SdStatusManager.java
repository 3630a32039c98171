/*
 * Tracks SD card state for the app through one shared instance that the first getInstance call
 * with a non-null context sets up. Setup registers a broadcast receiver for media intents. Each
 * intent updates the stored state and the inserted flag, and fans the event out to the registered
 * callbacks. The nested SdStatusReceiver is a separate receiver that keeps its own last state in a
 * static field and saves its index in SharedPreferences. getState reads that saved value through
 * SdStatusReceiver.getSdState, while getState2 reads the instance's own field.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class SdStatusManager {

	private static final String MEDIA_BAD_REMOVAL = Intent.ACTION_MEDIA_BAD_REMOVAL;
	private static final String MEDIA_EJECT = Intent.ACTION_MEDIA_EJECT;
	private static final String MEDIA_MOUNTED = Intent.ACTION_MEDIA_MOUNTED;
	private static final String MEDIA_REMOVED = Intent.ACTION_MEDIA_REMOVED;
	private static final String MEDIA_UNMOUNTED = Intent.ACTION_MEDIA_UNMOUNTED;

	/**
	 * Created eagerly; it stays unusable until context_ is set by initialize, so callers must go
	 * through getInstance rather than using this field.
	 */
	private static final SdStatusManager manager_ = new SdStatusManager();
	private Context context_;

	private static final String targetSdFileFormatVFAT = "vfat";
	private static final String targetSdFileFormatExFAT = "exfat";
	private static final String[] mountCommandInLinux = { "mount" };
	private boolean mIsReadOnly = false;

	private SdState mSdState = SdState.UNKNOWN;
	private boolean mIsSdCardInserted = false;

	private BroadcastReceiver mSDCardStateChangeListener = null;

	/**
	 * Doubles as the lock for mIsSdCardInserted and for the notify loops, so the flag and the
	 * callback fan-out change together.
	 */
	private List<SdStateChangeInterface> notifySdStateChangeCallBackList = new ArrayList<SdStateChangeInterface>();

	private void initialize(Context context)
	{
		// context_ must be set before registration, because registerSDCardStateChangeListener
		// returns early while it is null.
		context_ = context.getApplicationContext();

		registerSDCardStateChangeListener();

		mIsSdCardInserted = isSdMounted();
	}

	private SdStatusManager() {
	}

	/**
	 * Only the first call with a non-null context initializes; later calls ignore their argument
	 * and return the same instance. A null context before that first setup yields null, so callers
	 * must check the result.
	 */
	public static SdStatusManager getInstance(Context context) {
		if (manager_.context_ == null) {
			if (context == null) {
				LoggerRTM.e("context null");
				return null;
			}
			else {
				manager_.initialize(context);
			}
		}

		return manager_;
	}

	public boolean isSdInserted()
	{
		synchronized (notifySdStateChangeCallBackList) {
			return mIsSdCardInserted;
		}
	}

	public boolean isSdMounted() {
		return false;		//	not support sd
	}

	private boolean hasSearchingPath(String readedLine) {
		String sdPath = LTSdMountedPath.getSdPath();
		if (sdPath == null) {
			LoggerRTM.e("SDPath null");
			return false;
		}

		if (readedLine == null) {
			LoggerRTM.e("readedLine null");
			return false;
		}
		if (readedLine.contains(sdPath)) {
			return true;
		}
		return false;
	}

	private boolean hasFsForSD(String readedLine) {
		if (readedLine == null) {
			LoggerRTM.e("readedLine null");
			return false;
		}
		if (readedLine.contains(targetSdFileFormatVFAT)) {
			return true;
		}
		else if (readedLine.contains(targetSdFileFormatExFAT)) {
			return true;
		}
		return false;
	}

	private boolean isReadOnly(String readedLine) {
		if (readedLine == null) {
			LoggerRTM.e("readedLine null");
			return false;
		}
		// "rw" is checked first so a line holding both tokens counts as writable; "ro" alone gives
		// true.
		if (readedLine.contains("rw")) {
			return false;
		}
		if (readedLine.contains("ro")) {
			return true;
		}
		else {
			return false;
		}
	}

	public SdState getState() {
		if (isSdMounted()) {
			if (mIsReadOnly) {
				return SdState.MEDIA_MOUNTED_READ_ONLY;
			}
			else {
				return SdState.MEDIA_MOUNTED;
			}
		}
		// Intentから返ってきたものを取得条件は、任意とする
		return SdStatusReceiver.getSdState(context_);

	}

	/**
	 * Reads the state this instance's own receiver stored, instead of SdStatusReceiver's static
	 * value.
	 */
	public SdState getState2() {
		if (isSdMounted()) {
			if (mIsReadOnly) {
				return SdState.MEDIA_MOUNTED_READ_ONLY;
			}
			else {
				return SdState.MEDIA_MOUNTED;
			}
		}

		Logger.d("getState2 mSdState = " + mSdState);

		//状態が不明な場合、監視登録前に呼ばれた
		if (mSdState == null || mSdState == SdState.UNKNOWN)
		{
			//SDカードが無い状態とする
			mSdState = SdState.MEDIA_REMOVED;

		}

		return mSdState;

	}

	private void registerSDCardStateChangeListener() {
		if (context_ == null) {
			return;
		}

		// SDカード用のBroadCastReceiverを登録
		mSDCardStateChangeListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (context == null) {
					LoggerRTM.e("context null");
					return;
				}
				if (intent == null) {
					LoggerRTM.e("intent null");
					return;
				}

				String action = intent.getAction();
				if (action == null) {
					LoggerRTM.e("action null");
					return;
				}

				Logger.d("SD Event Received: " + action);

				// Every matched action updates the state, including SHARED, NOFS and UNMOUNTABLE,
				// which trigger no callbacks below.
				mSdState = SdState.fromIntentName(action);

				if (action.equalsIgnoreCase(MEDIA_REMOVED)
						|| action.equalsIgnoreCase(MEDIA_UNMOUNTED)
						|| action.equalsIgnoreCase(MEDIA_BAD_REMOVAL)
						|| action.equalsIgnoreCase(MEDIA_EJECT)) {
					boolean isEject = (action.equalsIgnoreCase(MEDIA_EJECT)) ? true
							: false;

					// EJECT時、トップのアプリが自アプリならトーストを出す
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					if (am != null) {
						List<ActivityManager.RunningTaskInfo> runningTaskList = am
								.getRunningTasks(5);
						if (runningTaskList != null && !runningTaskList.isEmpty()
								&& runningTaskList.get(0).topActivity != null) {
							String topActivityPackageName = runningTaskList
									.get(0).topActivity.getPackageName();
							if (topActivityPackageName != null && isEject
									&& topActivityPackageName
											.contains("jp.quavirel.px02.stationtv")) {
								Toaster.showShort(
										context,
										R.string.toast_info_sd_unmount);
							}
						}
					}
					// Eject listeners run before the removal fan-out. Every removal-type action,
					// eject included, still reaches onSdRemoved.
					if (isEject)
					{
						doNotifySdEject();
					}

					doNotifySdStateChangeRemoved();
				}
				else if (action.equalsIgnoreCase(MEDIA_MOUNTED)) {
					doNotifySdStateChangeInserted();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(MEDIA_REMOVED);
		intentFilter.addAction(MEDIA_UNMOUNTED);
		intentFilter.addAction(MEDIA_BAD_REMOVAL);
		intentFilter.addAction(MEDIA_EJECT);
		intentFilter.addAction(MEDIA_MOUNTED);
		intentFilter.addAction(SdState.MEDIA_SHARED.getIntentName());
		intentFilter.addAction(SdState.MEDIA_NOFS.getIntentName());
		intentFilter.addAction(SdState.MEDIA_UNMOUNTABLE.getIntentName());

		// Media broadcasts carry a file: URI, and a filter with no data scheme would not match
		// intents that have data, so none of these actions would arrive.
		intentFilter.addDataScheme("file");

		context_.registerReceiver(mSDCardStateChangeListener, intentFilter);

		Logger.d("after registerReceiver");
	}

	public void setSdStateChangeCallback(SdStateChangeInterface callback)
	{
		// Duplicates are ignored, so a listener added twice is still notified only once per event.
		if (!notifySdStateChangeCallBackList.contains(callback))
		{
			notifySdStateChangeCallBackList.add(callback);
		}
		Logger.v(new Throwable(), "add callback: " + callback);

		for(SdStateChangeInterface test : notifySdStateChangeCallBackList)
		{
			Logger.v("callback: " + test);
		}
	}

	public void removeSdStateChangeCallBack(SdStateChangeInterface callback)
	{
		notifySdStateChangeCallBackList.remove(callback);
		Logger.v(new Throwable(), "remove callback: " + callback);

		for(SdStateChangeInterface test : notifySdStateChangeCallBackList)
		{
			Logger.v("callback: " + test);
		}

	}

	public void cleanSdStateChangeCallBack()
	{
		notifySdStateChangeCallBackList.clear();
	}

	private void doNotifySdStateChangeRemoved()
	{
		synchronized (notifySdStateChangeCallBackList)
		{
			mIsSdCardInserted = false;
			for(SdStateChangeInterface callBack : notifySdStateChangeCallBackList)
			{
				callBack.onSdRemoved();
			}
		}

	}

	private void doNotifySdStateChangeInserted()
	{
		synchronized (notifySdStateChangeCallBackList)
		{
			mIsSdCardInserted = true;

			for(SdStateChangeInterface callBack : notifySdStateChangeCallBackList)
			{
				callBack.onSdInserted();
			}
		}
	}

	/**
	 * Stops at the first callback that returns true from onSdEject, so listeners later in the list
	 * never see a consumed eject.
	 */
	private void doNotifySdEject()
	{
		synchronized (notifySdStateChangeCallBackList)
		{
			mIsSdCardInserted = false;

			for(SdStateChangeInterface callBack : notifySdStateChangeCallBackList)
			{
				if (callBack.onSdEject())
				{
					break;
				}
			}
		}
	}

	/**
	 * The index values are what SdStatusReceiver saves in preferences. Renumbering them changes
	 * how already saved states read back, for example a saved 1 currently restores MEDIA_REMOVED.
	 */
	public enum SdState {
		MEDIA_EJECT("android.intent.action.MEDIA_EJECT", 0),
		MEDIA_REMOVED("android.intent.action.MEDIA_REMOVED", 1),
		MEDIA_BAD_REMOVAL("android.intent.action.MEDIA_BAD_REMOVAL", 2),
		MEDIA_SHARED("android.intent.action.MEDIA_SHARED", 3),
		MEDIA_NOFS("android.intent.action.MEDIA_NOFS", 4),
		MEDIA_UNMOUNTABLE("android.intent.action.MEDIA_UNMOUNTABLE", 5),
		MEDIA_MOUNTED("android.intent.action.MEDIA_MOUNTED", 6),
		MEDIA_MOUNTED_READ_ONLY("android.intent.action.MEDIA_MOUNTED", 7), //READ ONLY
		UNKNOWN("", 99);

		private String intentName_;
		private int mIndex;

		private SdState(String intentName, int index) {
			intentName_ = intentName;
			mIndex = index;
		}

		public String getIntentName() {
			return intentName_;
		}

		/**
		 * Matching goes through values() in declaration order, and MEDIA_MOUNTED_READ_ONLY shares
		 * MEDIA_MOUNTED's action. A mount intent therefore always yields MEDIA_MOUNTED.
		 */
		public static SdState fromIntentName(String intentName) {
			if (intentName == null) {
				return SdState.UNKNOWN;
			}

			for (SdState temp : SdState.values()) {
				if (temp.getIntentName().equalsIgnoreCase(intentName)) {
					return temp;
				}
			}
			return SdState.UNKNOWN;
		}

		public int toIndex() {
			return mIndex;
		}

		/**
		 * An index that no constant uses, for example 42, returns UNKNOWN.
		 */
		public static SdState fromIndex(int index) {
			for (SdState temp : SdState.values()) {
				if (temp.toIndex() == index) {
					return temp;
				}
			}
			return SdState.UNKNOWN;
		}
	}

	public interface SdStateChangeInterface {
		void onSdInserted();

		void onSdRemoved();

		//true:イベントを消費する
		boolean onSdEject();
	}

	// SDカードの状態が変化した場合受け取る
	public static class SdStatusReceiver extends BroadcastReceiver {

		/**
		 * Static so the value survives across receiver instances, which get a new object per
		 * broadcast. It is lost when the process ends, hence the preferences copy.
		 */
		private static SdState lastReceivedSdState = SdState.UNKNOWN;

		@Override
		public void onReceive(Context context, Intent intent) {
			String SDPath;
			String action;
			String intentString;

			SDPath = LTSdMountedPath.getSdPath();
			if (intent == null) {
				LoggerRTM.e("intent null");
				return;
			}

			action = intent.getAction();
			if (null == action) {
				LoggerRTM.e("action null");
				return;
			}

			if (intent.getData() == null) {
				LoggerRTM.e("intent.getData() null");
				return;
			}

			intentString = intent.getData().toString();
			if (null == intentString) {
				LoggerRTM.e("intent.getData().toString() null");
				return;
			}

			if (SDPath == null) {
				LoggerRTM.e("SDPath null");
				return;
			}

			Logger.d("intent String = " + intent.getData().toString());
			Logger.d("SDPath = " + SDPath);
			Logger.d("action = " + action);

			// Only intents whose data URI contains the SD path change and persist the state;
			// events for other media are ignored here.
			if (intent.getData().toString().contains(SDPath)) {
				// SDカード以外への状態変化は下記の処理をしない
				lastReceivedSdState = SdState.fromIntentName(action);

				Logger.v(new Throwable(), 2, 4, "myPid=" + android.os.Process.myPid());

				SharedPreferences pref = context.getSharedPreferences("sdState",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("stateIndex", lastReceivedSdState.toIndex());
				// commit writes synchronously, so the saved index is in place before onReceive
				// returns.
				editor.commit();
			}

			if (action.equalsIgnoreCase(SdState.MEDIA_MOUNTED.getIntentName())) {
				if (!intent.getData().toString().contains(SDPath)) {
					// SDカード以外のメディアへの状態変化なので以降の処理をしない
					if (!intent.getData().toString()
							.contains(LTSdMountedPath.getFlashPath())) {
						// フラッシュメモリーへの状態変化でもないのでさらに処理しない
						return;
					}
				}
			}
		}

		public static SdState getSdState(Context context) {
			Logger.d("getSdState lastReceivedSdState = "
					+ lastReceivedSdState);

			// An empty memory value, after a process restart for example, is reloaded from
			// preferences. With nothing saved it defaults to index 1, MEDIA_REMOVED.
			if (lastReceivedSdState == null
					|| lastReceivedSdState == SdState.UNKNOWN) {
				SharedPreferences pref = context.getSharedPreferences(
						"sdState", Context.MODE_PRIVATE);
				lastReceivedSdState = SdState
						.fromIndex(pref.getInt("stateIndex",
								SdState.MEDIA_REMOVED.toIndex()));
			}
			return lastReceivedSdState;
		}
	}
}
