/*
 * Shows a memory-information dialog for one storage, or for internal and external storage. It also
 * provides text helpers for capacity, free space, remaining recording time and remaining program
 * count. Each show method inflates a layout and lets a subclass fill it through the empty
 * setMemoryInfo hooks. It then displays the layout as an AlertDialogFragment tagged with this
 * class's simple name. The static isDialogShowing flag is set before the dialog appears and
 * cleared by the OK button, by the cancel listener, or when AlertDialogFragment.show returns null;
 * cancel(Activity) finds the fragment by that same tag and cancels its dialog.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * 録画メモリダイアログ.
 */
public abstract class DialogMemoryInfoBase {
	/**
	 * Static, so it is shared by all subclasses; outside code reads it to tell whether a memory
	 * dialog is open.
	 */
	public static boolean isDialogShowing = false;

	/**
	 * One buffer reused by getFileSize and reset at the start of each call.
	 */
	private static StringBuffer mSizeBuffer = new StringBuffer();

	private static final int SIZE_K = 1024;

	protected static final String BLANK_MEMORY_SIZE_FORMAT = "%dMByte";

	public static void setDialogShow(boolean isShow) {
		isDialogShowing = isShow;
	}

	public final void show(Activity activity, SdCardInfo info) {
		if (activity == null) {
			throw new NullPointerException("Activity Object is null.");
		}

		// Set before the dialog is built, so each path that ends without a shown dialog must clear
		// it again.
		setDialogShow(true);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_memory_remain_common,
				null, false);

		// Hook call; the base version leaves the layout as inflated.
		setMemoryInfo(layout, info);
		
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
		builder.setView(layout);
		builder.setTitle(R.string.menu_memory_info);
		builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogShow(false);
			}
		});
		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setDialogShow(false);
			}
		});

		// A null result means the fragment was not shown, so no button or cancel listener will run
		// and the flag is cleared here.
		if (AlertDialogFragment.show(activity, builder, false, DialogMemoryInfoBase.class.getSimpleName()) == null) {
			Logger.d("show memory failed for onSaveInstanceState;" );
			setDialogShow(false);
		}
		
	}

	public final void show(Activity activity, SdCardInfo internalInfo, SdCardInfo externalInfo) {
		if (activity == null) {
			throw new NullPointerException("Activity Object is null.");
		}
		
		AppGeneralSetting generalSetting = AppGeneralSetting.getInstance();
		int tunerType = generalSetting.getTargetType();

		setDialogShow(true);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout;
		// A target type of 1 picks the single-storage layout and any other value picks the
		// internal-and-SD layout; both are searched for the same two ids below.
		if (tunerType == 1) {
			layout = inflater.inflate(R.layout.dialog_memory_remain_common,
					null, false);
		} else {
			layout = inflater.inflate(R.layout.dialog_memory_remain_internal_sd,
					null, false);
		}

		// Each hook receives the sub-view found by its id, not the whole layout.
		setMemoryInfoForInternal(layout.findViewById(R.id.internal_memory_info), internalInfo);
		setMemoryInfoForExternal(layout.findViewById(R.id.sd_memory_info), externalInfo);
		
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
		builder.setView(layout);
		builder.setTitle(R.string.menu_memory_info);
		builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogShow(false);
			}
		});
		AppUtility.setCanceledOnTouchOutside(builder, true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setDialogShow(false);
			}
		});
		if (AlertDialogFragment.show(activity, builder, false, DialogMemoryInfoBase.class.getSimpleName()) == null) {
			Logger.d("show memory failed for onSaveInstanceState;" );
			setDialogShow(false);
		}
	}

	/**
	 * Overridable fill hooks; each is empty here, so a subclass that overrides none shows the
	 * layout unchanged.
	 */
	public void setMemoryInfo(View layout, SdCardInfo info) {	
	}
	
	public void setMemoryInfoForInternal(View layout, SdCardInfo info) {	
	}
	
	public void setMemoryInfoForExternal(View layout, SdCardInfo info) {	
	}

	public static void cancel(Activity activity) {
		if (activity == null) {
			return;
		}

		FragmentManager manager = activity.getFragmentManager();
		if (manager == null) {
			return;
		}

		// Looks up the fragment by the same tag both show methods use; each check returns quietly
		// when no matching dialog exists.
		Fragment fragment = manager
				.findFragmentByTag(DialogMemoryInfoBase.class.getSimpleName());
		if (fragment == null) {
			return;
		}

		if (fragment instanceof DialogFragment == false) {
			return;
		}

		DialogFragment dialog = (DialogFragment) fragment;
		Dialog dialogView = dialog.getDialog();
		if (dialogView == null) {
			return;
		}
		dialogView.cancel();
	}

	/**
	 * 録画メモリの容量.
	 * 
	 * @param info SD カード情報
	 * 
	 * @return 録画メモリの容量.
	 */
	protected static String getTotalMemoryText(SdCardInfo info) {
		// Unlike the time and count helpers, this one does not check info for null.
		return getFileSize(info.GetStorageKBSize());
	}

	/**
	 * 録画メモリの空き容量.<br/>
	 * 単位: Kbyte
	 * 
	 * @param info SD カード情報
	 * 
	 * @return 録画メモリの空き容量.
	 */
	protected static String getBlankMemorySizeText(SdCardInfo info) {
		return getFileSize(info.GetAvailableKBSize());
	}

	/**
	 * 録画可能秒数(時間)を取得します.
	 * 
	 * @param info SD カード情報
	 * @param isForceGet trueの場合、必ず録画可能秒数を取得します。
	 * 
	 * @return x時間y分
	 */
	protected static String getRestRecordTime(Resources res, SdCardInfo info,
			boolean isForceGet) {
		if ((info == null) || (res == null)) {
			Logger.w("getRestRecordTime failed for null.");
			return null;
		}
		// Example: 5400 seconds gives hour 1 and 5400 % 3600 = 1800 seconds, so the hour string
		// gets 1 and 30; 3000 seconds gives hour 0, so the minute string gets 50.
		final long second = info.GetAvailableSecTime(isForceGet);
		final long hour = getHour(second);
		String result;
		if (hour == 0) {
			result = res.getString(R.string.label_rest_record_time_minute,
					getMinute(second));
		} else {
			final long minuteWithOutHour = getMinuteWithOutHour(second);
			result = res.getString(R.string.label_rest_record_time_hour, hour,
					minuteWithOutHour);
		}
		return result;
	}

	/**
	 * 録画可能秒数(時間)を取得します. <br/>
	 * 
	 * 強制表示でない場合は、空き容量から録画可能時間を計算する.
	 * 
	 * @param info SD カード情報.
	 * @param isForceGet 強制表示.
	 * 
	 * @return x時間y分
	 */
	protected static String getRestRecordTimeFromAvailableKBSize(
			Resources res, SdCardInfo info, boolean isForceGet) {
		if ((info == null) || (res == null)) {
			Logger.w("getRestRecordTimeFromAvailableKBSize failed for null.");
			return null;
		}
		
		long second;
		if (isForceGet) {
			// 強制表示の場合は、AirTunerから取得する。
			second = info.GetAvailableSecTime(isForceGet);
		} else {
			// 設定されているファイルシステム容量
			long configStorageKbSize = AppGeneralSetting.getInstance().getAvailableFsRecordingCapacityInKilobytes();
			long availableStorageKbSize;
			if (info.IsExistsFullseg()) {
				// フルセグが存在する場合はフルセグの空き容量を参照する。
				availableStorageKbSize = info.GetAvailableKBSize(false);
			} else {
				// フルセグが存在しない場合はワンセグのサイズをそのまま使う。
				availableStorageKbSize = info.GetAvailableKBSize();
			}
			// 空き容量が設定容量に足りない場合は録画可能時間を0とする。
			if (configStorageKbSize > availableStorageKbSize) {
				second = 0;
			} else {
				// Example: 1,000,000 KB gives 1,000,000 × 1024 × 8 / 17,000,000 = 481 seconds
				// after integer division, which is shown as 8 minutes.
				second = getRestRecordTimeFromAvailableKBSize(
						availableStorageKbSize);
			}
		}
		final long hour = getHour(second);

		String result;
		if (hour == 0) {
			result = res.getString(R.string.label_rest_record_time_minute,
					getMinute(second));
		} else {	
			final long minuteWithOutHour = getMinuteWithOutHour(second);
			result = res.getString(R.string.label_rest_record_time_hour, hour,
					minuteWithOutHour);
		}
		return result;
	}

	/**
	 * 残り番組数.<br/>
	 * AirTunerから取得する.
	 * 
	 * @param info SD カード情報
	 * @param isForceGet trueの場合、強制的に残り番組数を取得する。
	 * 
	 * @return 残り番組数.
	 */
	protected static String getRestRecordCount(Resources res, SdCardInfo info,
			boolean isForceGet) {
		if ((info == null) || (res == null)) {
			Logger.w("getRestRecordCount failed for null.");
			return null;
		}
		return res.getString(R.string.label_rest_record_count_value,
				info.GetRemainNumProgram(isForceGet));
	}

	/**
	 * KbyteをMbyte表示の文字列に変換.<br/>
	 * ロケールには未対応。
	 * 
	 * @param kbSize Kbyte のサイズ(1Kbyte=1024).
	 * @return ファイルサイズ.
	 */
	private static String getFileSize(long kbSize) {
		mSizeBuffer.setLength(0);
		// Integer division drops the remainder: 2048 KB gives ": 2MB" and 1023 KB gives ": 0MB".
		final long mbSize = kbSize / 1024;
		mSizeBuffer.append(": ");
		mSizeBuffer.append(String.format("%d", mbSize));
		mSizeBuffer.append("MB");
		return mSizeBuffer.toString();
	}

	/**
	 * 何時間録画可能なのか.
	 * 
	 * @param second 秒数.
	 * @return xx時間.
	 */
	protected static long getHour(long second) {
		return second / 3600;
	}

	/**
	 * 何分録画可能なのか.
	 * 
	 * @param second 秒数
	 * @return xxx分.
	 */
	protected static long getMinute(long second) {
		return second / 60;
	}

	/**
	 * 時間を除いた、何分録画可能なのか.
	 * 
	 * @param second 秒数.
	 * @return xx分.
	 */
	private static long getMinuteWithOutHour(long second) {
		// Example: 3900 seconds leaves 300 after removing whole hours, which gives 5 minutes.
		return getMinute(second % 3600);
	}

	/**
	 * 録画可能秒数を取得します.
	 * 
	 * 17000000[bps]のビットレートで計算する.
	 * 
	 * @param kbSize 録画可能な空きのファイルシステムKbyte.
	 * @return 録画可能秒数
	 */
	private static long getRestRecordTimeFromAvailableKBSize(long kbSize) {
		// Converts KB to bits by multiplying by 1024 and 8 before dividing, and the result is
		// truncated to whole seconds.
		return kbSize * 1024 * 8 / 17000000;
	}
}
