package jp.quavirel.px02.stationtv.commonLib.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Display;
import android.view.Surface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * このクラスは オブジェクトを生成しません。
 *
 */
public final class AndroidUtility {

	/**
	 * 指定されたコンテキストと screenLayout からタブレットで実行されているかどうかを取得します。
	 *
	 * @param context コンテキスト。
	 * @param screenLayout スクリーンレイアウト。
	 * @return タブレットで実行しているかどうか。
	 */
	@Deprecated
	public static final boolean isTablet(Context context, int screenLayout) {
		// Deprecated pass-through. The result comes entirely from DisplayHelper.isTablet, and this
		// method adds no checks of its own.
		return DisplayHelper.isTablet(context, screenLayout);
	}

	/**
	 * 端末の状態が横表示かどうかを取得します。
	 *
	 * @param context
	 * @return
	 */
	@Deprecated
	public static final boolean isLandscape(Context context) {
		return DisplayHelper.isLandscape(context);
	}

	/**
	 * 論理ピクセル (dp) を ピクセル (px) に変換します。
	 *
	 * @param context コンテキスト
	 * @param dp 論理ピクセル
	 * @return ピクセル
	 */
	@Deprecated
	public static final float toPx(Context context, float dp) {
		return DisplayHelper.toPx(context, dp);
	}

	/**
	 * ピクセル (px) を 論理ピクセル (dp) に変換します。
	 *
	 * @param context コンテキスト
	 * @param px ピクセル
	 * @return 論理ピクセル (dp)
	 */
	@Deprecated
	public static final float toDp(Context context, float px) {
		return DisplayHelper.toDp(context, px);
	}

	/**
	 * build.gradle に記述されている versionCode を取得します。
	 *
	 * @param context コンテキスト
	 * @return build.gradle に記述されている versionCode。取得に失敗したときは -1。
	 */
	public static final int getVersionCode(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo == null) {
			return -1;
		}
		// Returns -1 when the context is null or the package is not found.
		return packageInfo.versionCode;
	}

	/**
	 * build.gradle に記述されている versionName を取得します。
	 *
	 * @param context コンテキスト
	 * @return build.gradle に記述されている versionName。取得に失敗したときは "" (空文字)。
	 */
	public static final String getVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo == null) {
			return "";
		}
		return packageInfo.versionName;
	}

	/**
	 * build.gradle の buildTypes の設定で debuggable が true になっているか調べます。
	 *
	 * @param context コンテキスト
	 * @return build.gradle の buildTypes の設定で debuggable が true になっているなら true
	 */
	public static final boolean isDebuggable(Context context) {
		ApplicationInfo applicationInfo = getApplicationInfo(context);
		if (applicationInfo == null) {
			return false;
		}
		// Reads the debuggable flag of the installed application. Returns false when the info
		// cannot be obtained.
		return Utility.hasFlag(applicationInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE);
	}

	/** 外部ストレージ状態に「リムーバブルメディアがない」を設定しているとき true。 */
	public static final boolean isExternalStorageRemoved() {
		return isExternalStorageValid(Environment.MEDIA_REMOVED);
	}
	/** 外部ストレージ状態に「マウントされていない」を設定しているとき true。 */
	public static final boolean isExternalStorageUnmounted() {
		return isExternalStorageValid(Environment.MEDIA_UNMOUNTED);
	}
	/** 外部ストレージ状態に「外部ストレージを読み取り中」を設定しているとき true。 */
	public static final boolean isExternalStorageChecking() {
		return isExternalStorageValid(Environment.MEDIA_CHECKING);
	}
	/** 外部ストレージ状態に「フォーマットされていない」を設定しているとき true。 */
	public static final boolean isExternalStorageNoFS() {
		return isExternalStorageValid(Environment.MEDIA_NOFS);
	}
	/** 外部ストレージ状態に「マウントされている」を設定しているとき true。 */
	public static final boolean isExternalStorageMounted() {
		return isExternalStorageValid(Environment.MEDIA_MOUNTED);
	}
	/** 外部ストレージ状態に「読み取り専用でマウントされている」を設定しているとき true。 */
	public static final boolean isExternalStorageMountedReadOnly() {
		return isExternalStorageValid(Environment.MEDIA_MOUNTED_READ_ONLY);
	}
	/** 外部ストレージ状態に「共有されている」を設定しているとき true。 */
	public static final boolean isExternalStorageShared() {
		return isExternalStorageValid(Environment.MEDIA_SHARED);
	}
	/** 外部ストレージ状態に「マウントされる前に取り出されたこと」を設定しているとき true。 */
	public static final boolean isExternalStorageBadRemoval() {
		return isExternalStorageValid(Environment.MEDIA_BAD_REMOVAL);
	}
	/** 外部ストレージ状態に「マウントできない」を設定しているとき true。 */
	public static final boolean isExternalStorageUnmountable() {
		return isExternalStorageValid(Environment.MEDIA_UNMOUNTABLE);
	}

	public static final void setBundleClassLoader(Bundle bundle, ClassLoader classLoader) {
		// A null bundle is ignored. A null classLoader is passed through unchanged.
		if (bundle == null) {
			return;
		}
		bundle.setClassLoader(classLoader);
	}

	/**
	 * Bundle の keySet と、その keySet に対応する値を文字列で取得します。
	 *
	 * @param bundle Bundle
	 * @return Bundle の keySet と、その keySet に対応する値を文字列。取得に失敗したとき、または Bundle に keySet が存在しなかったときは null。
	 */
	public static final String getBundleText(Bundle bundle) {
		return getBundleText(bundle, null);
	}
	/**
	 *
	 * @param bundle Bundle
	 * @param classLoader Bundle に含まれる keySet と、その keySet に対応する値を復元するとき に使用する classLoader。呼び出し元と同じ場合は null。
	 * @return Bundle の keySet と、その keySet に対応する値を文字列。取得に失敗したとき、または Bundle に keySet が存在しなかったときは null。
	 */
	public static final String getBundleText(Bundle bundle, ClassLoader classLoader) {
		if (bundle == null) {
			return null;
		}
		// classLoader 再設定
		if (classLoader != null) {
			setBundleClassLoader(bundle, classLoader);
		}
		StringBuilder buffer = new StringBuilder();
		try {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				buffer.append(key);
				buffer.append("=");
				buffer.append(value);
				buffer.append(" ");
			}
		} catch (Exception e) {
			Logger.w("e=" + e);
		}	// try
		// An empty bundle, or a failure before the first entry, gives null rather than "{ }".
		if (buffer.length() <= 0) {
			return null;
		}
		// Keys a=1 and b=x produce "a=1 b=x ", which is wrapped here into "{ a=1 b=x }".
		buffer.insert(0, "{ ");
		buffer.append("}");
		return buffer.toString();
	}	// getBundleText(Bundle,ClassLoader)

	/**
	 * Intent と、Intent に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列を取得します。
	 *
	 * @param intent Intent
	 * @return Intent と、Intent に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列。Intent、Bundle、Bundle に含まれる keySet に対応する値を文字列への変換に失敗したときは、変換に失敗した項目を除いて出力します。
	 */
	public static final String getIntentText(Intent intent) {
		return getIntentText(intent, null);
	}
	/**
	 * Intent と、Intent に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列を取得します。
	 *
	 * @param intent Intent
	 * @param classLoader Bundle に含まれる keySet と、その keySet に対応する値を復元するとき に使用する classLoader。呼び出し元と同じ場合は null。
	 * @return Intent と、Intent に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列。Intent、Bundle、Bundle に含まれる keySet に対応する値を文字列への変換に失敗したときは、変換に失敗した項目を除いて出力します。
	 */
	public static final String getIntentText(Intent intent, ClassLoader classLoader) {
		if (intent == null) {
			return null;
		}
		String intentText  = intent.toString();
		StringBuilder sendBuffer = new StringBuilder(intentText);
		String extraText = getBundleText(intent.getExtras(), classLoader);
		// Extras are appended only when getBundleText gives non-blank text. An Intent without
		// extras prints as intent.toString() alone.
		if (!StringUtility.isNullOrWhiteSpace(extraText)) {
			sendBuffer.append(", Extras ");
			sendBuffer.append(extraText);
		}
		return sendBuffer.toString();
	}	// getIntentText(Intent,ClassLoader)

	/**
	 * Message と、Message に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列を取得します。
	 *
	 * @param message Message
	 * @return Message と、Message に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列。Message、Bundle、Bundle に含まれる keySet に対応する値を文字列への変換に失敗したときは、変換に失敗した項目を除いて出力します。
	 */
	public static final String getMessageText(Message message) {
		return getMessageText(message, null);
	}
	/**
	 * Message と、Message に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列を取得します。
	 *
	 * @param message Message
	 * @param classLoader Bundle に含まれる keySet と、その keySet に対応する値を復元するとき に使用する classLoader。呼び出し元と同じ場合は null。
	 * @return Message と、Message に含まれている追加情報を格納した Bundle を DebugLog に出力可能な文字列。Message、Bundle、Bundle に含まれる keySet に対応する値を文字列への変換に失敗したときは、変換に失敗した項目を除いて出力します。
	 */
	public static final String getMessageText(Message message, ClassLoader classLoader) {
		if (message == null) {
			return null;
		}
		String messageText  = message.toString();
		StringBuilder sendBuffer = new StringBuilder("Message");
		sendBuffer.append(" ");
		sendBuffer.append(messageText);
		// arg1 and arg2 are added explicitly only for a Message that has no target.
		if (message.getTarget() == null) {
			sendBuffer.append(String.format(" (arg1=%d arg2=%d) ", message.arg1, message.arg2));
		}
		String dataText = getBundleText(message.getData(), classLoader);
		if (!StringUtility.isNullOrWhiteSpace(dataText)) {
			sendBuffer.append(", Data ");
			sendBuffer.append(dataText);
		}
		return sendBuffer.toString();
	}	// getMessageText(Message,ClassLoader)

	/**
	 * SharedPreferences と、SharedPreferences に含まれている情報を取得します。
	 *
	 * @param sharedPreferences SharedPreferences
	 * @return SharedPreferences と、SharedPreferences に含まれている情報。取得に失敗したときは null。
	 */
	public static final String getSharedPreferencesText(SharedPreferences sharedPreferences) {
		if (sharedPreferences == null) {
			return null;
		}
		Map<String, ?> preferences = sharedPreferences.getAll();
		if (preferences == null) {
			return null;
		}
		// Unlike getBundleText, empty preferences still give "SharedPreferences { }", not null.
		StringBuilder sendBuffer = new StringBuilder("SharedPreferences { ");
		for (Map.Entry<String, ?> entry : preferences.entrySet()) {
			// Skips a null entry instead of throwing on getKey.
			if (entry == null) {
				continue;
			}
			String key = entry.getKey();
			Object obj = entry.getValue();
			sendBuffer.append(key);
			sendBuffer.append("=");
			sendBuffer.append(obj);
			sendBuffer.append(" ");
		}	// for
		sendBuffer.append("}");
		return sendBuffer.toString();
	}	// getSharedPreferencesText(SharedPreferences)

	private static final ApplicationInfo getApplicationInfo(Context context) {
		if (context == null) {
			return null;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return null;
		}
		String packageName = context.getPackageName();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			return null;
		}
		return applicationInfo;
	}

	private static final PackageInfo getPackageInfo(Context context) {
		if (context == null) {
			return null;
		}
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			return null;
		}
		return packageInfo;
	}

	public static  String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null){
			Logger.w("return null.");
			return null;
		}
		// Returns the name of the running process whose pid equals this process's pid. Returns
		// null if none matches.
		for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
			if (processInfo.pid == android.os.Process.myPid()) {
				Logger.d("processName = " + processInfo.processName);
				return  processInfo.processName;
			}
		}
		Logger.w("return null.");
		return null;
	}

	private static final boolean isExternalStorageValid(String expectedState) {
		String currentState = Environment.getExternalStorageState();
		expectedState = Utility.nvl(expectedState, "");
		// equals is called on the non-null expected state, so a null current state gives false
		// instead of throwing.
		boolean flag = expectedState.equals(currentState);
		return flag;
	}

	/**
	 * 対象 USBデバイスを判定します。
	 * @param usbDevice USBデバイス
	 * @param vendorId ベンダーID
	 * @param productId プロダクトID
	 * @return 対象デバイスなら true
	 */
	public static final boolean isTargetUsbDevice(UsbDevice usbDevice, int vendorId, int productId) {
		if (usbDevice == null) {
			return false;
		}
		// Both IDs must match exactly. A null device never matches.
		return usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId;
	}

	/**
	 * USBポートに対象USBデバイスが接続されているかを判定します。
	 * @param context コンテキスト
	 * @param vendorId ベンダーID
	 * @param productId プロダクトID
	 * @return 接続されていたら true
	 */
	public static final boolean isConnectedUsbDevice(Context context, int vendorId, int productId) {
		if (context == null) {
			LoggerRTM.e("context is null.");
			return false;
		}
		UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			LoggerRTM.e("usbManager is null.");
			return false;
		}
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> iterator = deviceList.values().iterator();
		Object object = null;
		boolean result = false;
		while (iterator.hasNext()) {
			object = iterator.next();
			// instanceof also rejects null values, so a null map entry is skipped.
			if (!(object instanceof UsbDevice)) {
				continue;
			}
			UsbDevice usbDevice = (UsbDevice)object;
			boolean targetUsbDevice = isTargetUsbDevice(usbDevice, vendorId, productId);
			if (!targetUsbDevice) {
				continue;
			}
			// Stops at the first device whose vendor and product IDs both match. Any other
			// matching devices are not examined.
			result = true;
			break;
		}	// while
		return result;
	}

	/**
	 * スクリーン向きを取得します。
	 * @param activity アクティビティ
	 * @return スクリーン向き。取得に失敗した場合は ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED (-1)
	 */
	public static final int getScreenOrientation(Activity activity) {
		if (activity == null) {
			Logger.w("activity is null");
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		Resources resources = activity.getResources();
		Configuration configuration = resources.getConfiguration();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int orientation = configuration.orientation;
		// 回転角と画面の向きの組み合わせから、反転を含めたスクリーン向きを求める
		if (rotation == Surface.ROTATION_0) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		} else if (rotation == Surface.ROTATION_90) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		} else if (rotation == Surface.ROTATION_180) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		} else if (rotation == Surface.ROTATION_270) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		}
		Logger.i("screenOrientation=" + screenOrientation + ", orientation=" + orientation + ", rotation=" + rotation);
		return screenOrientation;
	}	// getScreenOrientation(Activity)

	/**
	 * Bundle の内容が等しいかどうかを取得します。
	 *
	 * @param b1 Bundle
	 * @param b2 Bundle
	 * @return Bundle の内容が等しいなら true。
	 */
	public final static boolean equalBundles(Bundle b1, Bundle b2) {
		// Two null bundles count as equal. One null and one non-null does not.
		if (b1 == null || b2 == null) {
			if (b1 != b2) {
				return false;
			}
		} else {
			// Equal sizes, plus every key of b1 matching, means the key sets are the same. So b2
			// is never walked separately.
			if (b1.size() != b2.size()) {
				return false;
			}
			for(String key : b1.keySet()) {
				Object o1 = b1.get(key);
				Object o2 = b2.get(key);

				// Nested Bundles are compared recursively by content. All other values use equals.
				if (o1 instanceof Bundle && o2 instanceof Bundle) {
					if (!equalBundles((Bundle)o1, (Bundle)o2)) {
						return false;
					}
				} else if (o1 == null) {
					// A null value in b1 matches only if b2 holds the same key with a null value.
					// A key that is absent from b2 also returns null from get, so containsKey is
					// needed to tell the two apart.
					if (o2 != null || !b2.containsKey(key)) {
						return false;
					}
				} else if(!o1.equals(o2)) {
					return false;
				}
			}
		}
		return true;
	}

	public final static String dumpBundle(Bundle bundle) {
		if (bundle == null) {
			// Returns the text "null", not a null reference, unlike the other text helpers in this
			// class.
			return "null";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{ ");
		for(String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if(value == null) {
				buffer.append(String.format("%s=null ", key));
			} else {
				// Each entry prints as key=value (class), for example "{ a=1 (java.lang.Integer)
				// b=null }".
				buffer.append(String.format("%s=%s (%s) ", key, value.toString(), value.getClass().getName()));
			}
		}
		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * Private so the class cannot be instantiated. All members are static.
	 */
	private AndroidUtility() {
	}

}	// class AndroidUtility
