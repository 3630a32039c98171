/*
 * Keeps one ongoing status-bar notification that shows tuner reception strength. startReceive
 * schedules a periodic query to the tuner service. notify turns a level and the current segment
 * state into a title, text and icon triple, and posts it only when that triple has changed. The
 * static task, last level, last triple and notifying flag are shared by every method. notify does
 * nothing until startReceive has stored a task, stopReceive clears that task, and update reposts
 * the last level only while a notification is showing.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.AutoSegmentState;
import jp.quavirel.px02.stationtv.common.BaseSharedPreferences;
import jp.quavirel.px02.stationtv.common.ResourceResolver;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.threading.Dispatcher;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.NotificationUtility;

public final class LTReceptionNotificationUtility {
	/**
	 * One fixed id, so each post replaces the same notification and cancel removes it; 0x80000000
	 * equals Integer.MIN_VALUE.
	 */
	private static final int NOTIFICATION_ID = 0x80000000;

	private static final int MINIMUM = 0;
	/**
	 * The thresholds are read once, at class load, and bound the Reception bands; with 10, 20, 30,
	 * 40 a level of 25 falls in LEVEL_2 and 5 in NONE.
	 */
	private static final int THRESHOLD1 = AppGeneralSetting.getInstance().getReceptionThreshold1();
	private static final int THRESHOLD2 = AppGeneralSetting.getInstance().getReceptionThreshold2();
	private static final int THRESHOLD3 = AppGeneralSetting.getInstance().getReceptionThreshold3();
	private static final int THRESHOLD4 = AppGeneralSetting.getInstance().getReceptionThreshold4();

	/**
	 * A non-null value is what lets notify post, so clearing it stops all further updates.
	 */
	private static ScheduledFuture<?> sReceptionLevelTask = null;
	/**
	 * The last level actually posted, which update reuses.
	 */
	private static int sLevel = 0;
	/**
	 * The last triple posted; a new triple equal to it is not reposted.
	 */
	private static DisplayInfo sDisplayInfo = null;
	/**
	 * Set to true after a post and to false by cancel; update checks it.
	 */
	private static boolean sIsNotifying = false;

	/**
	 * In manual segment mode, a level at or above this turns one-seg with sub-decode off into
	 * full-seg ready.
	 */
	private static final int AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG = AppGeneralSetting.getInstance().getReceptionAvailableFullSegLevelWhenOneSeg();

	/**
	 * 電波強度 実際の値を表示できるようにする
	 */
	private static final int ANTENNA_INTENSITY_DEBUG_MODE = AppGeneralSetting.getInstance().getAntennaIntensityDebugMode();

	/**
	 * Returns false without rescheduling while a task is still live, meaning neither done nor
	 * cancelled; otherwise it replaces any old task and reports whether scheduling returned a
	 * handle.
	 */
	public static final boolean startReceive(final Activity activity) {
		Logger.d("begin.");

		final ScheduledFuture<?> task = sReceptionLevelTask;
		if (task != null && (!task.isDone() && !task.isCancelled())) {
			return false;
		}

		//前回の受信処理が残っている場合に備えて停止する（通知は消さない）。
		stopReceive(false);

		// Forgetting the last triple makes the first notify after a restart post even if nothing
		// changed.
		sDisplayInfo = null;

		final int periodInMillis = AppGeneralSetting.getInstance().getReceptionRefreshPeriodInMillis();
		Logger.d("periodInMillis = %d ", periodInMillis);

		//UIスレッド上で一定周期ごとに受信レベルを問い合わせる。
		Runnable runnable = new Runnable() {
			@Override
			public final void run() {
				Dispatcher.beginInvoke(new IDelegate.IAction() {
					@Override
					public final void invoke() {
						queryReceptionLevel(activity);
					}
				});
			}
		};
		// The initial delay of zero makes the first query run at once, then every periodInMillis.
		sReceptionLevelTask = ThreadManager.getUI().scheduleAtFixedRate(runnable, 0, periodInMillis, TimeUnit.MILLISECONDS);
		return sReceptionLevelTask != null;
	}

	/**
	 * 受信レベルの定期問い合わせを止める。「isCancel」が「true」の場合は通知も消す。
	 */
	public static final boolean stopReceive(final boolean isCancel) {
		Logger.d("begin. (isCancel = [%1$b])", isCancel);

		final ScheduledFuture<?> task = sReceptionLevelTask;
		if (task == null) {
			return false;
		}

		// cancel(false) lets a query already running finish rather than interrupting it; the
		// result is false if the task had already completed or been cancelled.
		final boolean result = task.cancel(false);

		// The handle is cleared whatever cancel returned, so notify ignores every later level.
		sReceptionLevelTask = null;
		if (isCancel) {
			cancel(App.getInstance());
		}

		return result;
	}

	/**
	 * Only sends requests to the tuner service and returns nothing; the antenna-intensity request
	 * is added when the debug setting is nonzero.
	 */
	public static final void queryReceptionLevel(final Activity activity) {
		TunerServiceMessage.sendGetReceiveLevel(activity);

		/**
		 * 電波強度実値取得
		 */
		if (ANTENNA_INTENSITY_DEBUG_MODE != 0) {
			TunerServiceMessage.sendGetAntennaIntensityString(activity);
		}

		Logger.i("Reception Notification is Queried.");
	}

	/**
	 * Rebuilds from the stored level, which can still give a new triple because the title and text
	 * depend on whether the app is in the foreground.
	 */
	public static final void update(final Context context) {
		if (!sIsNotifying) {
			return ;
		}
	
		notify(context, sLevel);
		Logger.i("Reception Notification is Updated.");
	}

	/**
	 * Returns quietly on a null context or when no query task is stored, and skips the post when
	 * the triple matches the last one.
	 */
	public static final void notify(final Context context, final int level) {
		Logger.d("Reception notify enter.");

        if(context == null) {
			return;
        }

		if (sReceptionLevelTask == null) {
			return;
		}

		final DisplayInfo instance = createDisplayInfo(context, level);
		if (instance == null) {
			throw new NullPointerException("DisplayInfo Object is null.");
		}

		if (instance.equals(sDisplayInfo)) {
			Logger.d("Same DisplayInfo is not updated.");
			return;
		}

		Logger.d("Reception notify before builder level = %d", level);

		// Level and triple are recorded before posting, so update and the duplicate check see this
		// call's values.
		sLevel = level;
		sDisplayInfo = instance;
		final DisplayInfo info = instance;

		NotificationUtility.prepareReceptionChannel(context, "NotificationChannel_reception");

		// The instance initializer configures the builder in place; setWhen(0) keeps the timestamp
		// fixed across repeated posts.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NotificationChannel_reception") {
			{
				final String title = context.getString(info.mTitleId);
				final String text = context.getString(info.mTextId);
				setSmallIcon(info.mIconId);
				setTicker(title);
				setContentTitle(title);
				setContentText(text);
				setOngoing(true);
				setWhen(0);
				setChannelId("NotificationChannel_reception");
				NotificationUtility.setPriority(this, NotificationCompat.PRIORITY_LOW);
				NotificationUtility.setLauncherIntent(context, this, 1);
			}
		};

		{
			final Notification notification = NotificationUtility.build(builder);
			//ユーザー操作で消去されないようにする
			notification.flags |= Notification.FLAG_NO_CLEAR;

			ServiceLocator.getNotificationManager(context).notify(NOTIFICATION_ID, notification);
			Logger.d("NotificationManager#notify (id = [%1$d], notification = [%2$s])", NOTIFICATION_ID, notification);
		}

		sIsNotifying = true;

		Logger.i("Reception Notified.");
	}

	/**
	 * Does not reset the stored triple, so while a task still exists, a later notify with an
	 * unchanged triple posts nothing.
	 */
	public static final void cancel(final Context context) {
		if (context == null) {
			return;
		}

		ServiceLocator.getNotificationManager(context).cancel(NOTIFICATION_ID);
		sIsNotifying = false;

		Logger.d("NotificationManager#cancel (id = [%1$d])", NOTIFICATION_ID);
		Logger.i("Reception Notification is Canceled.");
	}

	/**
	 * Chooses the title from the segment state and the text and icon from the level's band. In the
	 * background, the title and text switch to background strings but the icon is kept. Example:
	 * fixed full-seg in the foreground with a level in LEVEL_3 gives the full-seg title and the
	 * level_3 text.
	 */
	private static final DisplayInfo createDisplayInfo(final Context context, final int level) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}

		final SegmentState segmentState = getSegmentState(context, level);
		if (segmentState == null) {
			throw new NullPointerException("SegmentState Enum Object is null.");
		}
		Logger.i("SegmentState. [%1$s (%2$d)]", segmentState, segmentState.getValue());

		final DisplayInfo instance = new DisplayInfo();

		final boolean isOneSeg;
		switch (segmentState) {
			case STATE_FIX_ONESEG:
			case STATE_MAIN_ONESEG_SUB_DECODE_OFF:
				instance.mTitleId = ResourceResolver.getId(R.string.nb_title_tuner_oneseg);
				isOneSeg = true;
				break ;
			case STATE_MAIN_ONESEG_SUB_DECODE_ON:
				instance.mTitleId = R.string.nb_title_tuner_fullseg_ready;
				isOneSeg = true;
				break ;
			case STATE_FIX_FULLSEG:
			case STATE_MAIN_FULLSEG_SUB_DECODE_ON:
			case STATE_MAIN_FULLSEG_SUB_DECODE_OFF:
				instance.mTitleId = R.string.nb_title_tuner_fullseg;
				isOneSeg = false;
				break ;
			// Any other segment state ends with IllegalStateException, which notify does not
			// catch.
			default: {
				final String message = String.format(Locale.getDefault(), "SegmentState is invalid. [%1$s (%2$d)]", segmentState, segmentState.getValue());
				throw new IllegalStateException(message);
			}
		}
		final Reception reception = Reception.valueOf(level);
		instance.mTextId = getTextId(reception);
		instance.mIconId = getIconId(reception, isOneSeg);

		if (!AppUtility.isApplicationForeground()) {
			instance.mTitleId = isOneSeg ? R.string.nb_title_tuner_oneseg_background : R.string.nb_title_tuner_fullseg_background;
			instance.mTextId = R.string.nb_subtitle_tuner_background;
		}

		Logger.i("SegmentState = [%1$s (%2$d)], isOneSeg = [%3$b], Reception = [%4$s], Level = [%5$d]", segmentState, segmentState.getValue(), isOneSeg, reception, level);

		return instance;
	}

	/**
	 * 受信レベルからセグメント状態の取得
	 */
	private static final SegmentState getSegmentState(final Context context, final int level) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}

		final int segmentType = State.getSegmentTypeSetting();
		Logger.v("getSegmentState :" + segmentType);

		// typeName is only used in the log line; unknown values are logged as manual.
		final String typeName;
		switch (segmentType) {
			case BaseSharedPreferences.SEGMENT_TYPE_AUTO:
				typeName = "SEGMENT_TYPE_AUTO";
				break ;
			case BaseSharedPreferences.SEGMENT_TYPE_ONESEG:
				typeName = "SEGMENT_TYPE_ONESEG";
				break ;
			case BaseSharedPreferences.SEGMENT_TYPE_FULLSEG:
				typeName = "SEGMENT_TYPE_FULLSEG";
				break ;
			default:
				typeName = "SEGMENT_TYPE_MANUAL";
				break ;
		}
		Logger.i("Preferences Segment Type. [%1$s (%2$d)]", typeName, segmentType);

		switch (segmentType) {
			case BaseSharedPreferences.SEGMENT_TYPE_ONESEG:
				return SegmentState.STATE_FIX_ONESEG;
			case BaseSharedPreferences.SEGMENT_TYPE_FULLSEG:
				return SegmentState.STATE_FIX_FULLSEG;
		}

		final SegmentState segmentState;
		final int segmentStateNative = AutoSegmentState.getSegmentStateNative();
		// Only auto or other settings reach here, because both fixed settings returned above.
		switch (segmentType) {
			case BaseSharedPreferences.SEGMENT_TYPE_AUTO:
				segmentState = SegmentState.getSegmentType(segmentStateNative);
				switch (segmentState) {
					case STATE_MAIN_ONESEG_SUB_DECODE_ON: {
						final SegmentState toSegment = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF;
						Logger.i("SegmentState Changed, When Auto Switching. [From = %1$s (%2$d), To = %3$s (%4$d)]", segmentState, segmentState.getValue(), toSegment, toSegment.getValue());
						return toSegment;
					}
				}
				break ;
			default:
				segmentState = SegmentState.getSegmentType(segmentStateNative);
				switch (segmentState) {
					case STATE_MAIN_ONESEG_SUB_DECODE_OFF: {
						if (level >= AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG) {
							final SegmentState toSegment = SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON;
							Logger.i("SegmentState Changed, When Manual Switching. [From = %1$s (%2$d), To = %3$s (%4$d), Level = (%5$d), Available Level = (%6$d)]", segmentState, segmentState.getValue(), toSegment, toSegment.getValue(), level, AVAILABLE_FULLSEG_LEVEL_WHEN_ONESEG);
							return toSegment;
						}
					}
				}
				break ;
		}

		return segmentState;
	}

	/**
	 * NONE and any unmatched band map to the level 0 text.
	 */
	private static final int getTextId(final Reception reception) {
		switch (reception) {
			case LEVEL_1:
				return R.string.nb_subtitle_tuner_level_1;
			case LEVEL_2:
				return R.string.nb_subtitle_tuner_level_2;
			case LEVEL_3:
				return R.string.nb_subtitle_tuner_level_3;
			case LEVEL_4:
				return R.string.nb_subtitle_tuner_level_4;
			case NONE:
			default:
				return R.string.nb_subtitle_tuner_level_0;
		}
	}

	/**
	 * Full-seg icons are used only when not one-seg and running below Lollipop; otherwise the
	 * one-seg icons are used, and NONE always gets the one-seg level 0 icon.
	 */
	private static final int getIconId(final Reception reception, final boolean isSegmentOne) {
		switch (reception) {
			case LEVEL_1:
				if (!isSegmentOne && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return R.drawable.ic_status_fullseg_lv_1;
				}
				else {
					return R.drawable.ic_status_oneseg_lv_1;
				}
			case LEVEL_2:
				if (!isSegmentOne && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return R.drawable.ic_status_fullseg_lv_2;
				}
				else {
					return R.drawable.ic_status_oneseg_lv_2;
				}
			case LEVEL_3:
				if (!isSegmentOne && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return R.drawable.ic_status_fullseg_lv_3;
				}
				else {
					return R.drawable.ic_status_oneseg_lv_3;
				}
			case LEVEL_4:
				if (!isSegmentOne && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return R.drawable.ic_status_fullseg_lv_4;
				}
				else {
					return R.drawable.ic_status_oneseg_lv_4;
				}
			case NONE:
			default:
				return R.drawable.ic_status_oneseg_lv_0;
		}
	}

	/**
	 * Value type compared field by field, so notify can detect an unchanged triple; hashCode uses
	 * the same three ids as equals.
	 */
	private static final class DisplayInfo {
		int mIconId = 0;
		int mTitleId = 0;
		int mTextId = 0;

		@Override
		public final boolean equals(final Object object) {
			if (object == null || !(object instanceof DisplayInfo)) {
				return false;
			}
			final DisplayInfo info = (DisplayInfo) object;
			final int[] hashCodes = { mIconId, mTitleId, mTextId };
			final int[] otherHashCodes = { info.mIconId, info.mTitleId, info.mTextId };
			return Arrays.equals(hashCodes, otherHashCodes);
		}

		@Override
		public final int hashCode() {
			final int[] hashCodes = { mIconId, mTitleId, mTextId };
			final int hashCode = Arrays.hashCode(hashCodes);
			return hashCode;
		}
	}

	/**
	 * Each band is half-open, from its minimum inclusive to its maximum exclusive; NONE starts at
	 * Integer.MIN_VALUE, and Integer.MAX_VALUE itself matches no band above NONE.
	 */
	public enum Reception {
		NONE(0, Integer.MIN_VALUE, THRESHOLD1),
		LEVEL_1(1, THRESHOLD1, THRESHOLD2),
		LEVEL_2(2, THRESHOLD2, THRESHOLD3),
		LEVEL_3(3, THRESHOLD3, THRESHOLD4),
		LEVEL_4(4, THRESHOLD4, Integer.MAX_VALUE),
		;

		/**
		 * Maps a band number 1 to 4 back to its constant, and anything else to NONE; unlike
		 * valueOf, it does not read the thresholds.
		 */
		public static final Reception fromLevel(final int level) {
			if (LEVEL_1.getLevel() == level) {
				return LEVEL_1;
			}
			if (LEVEL_2.getLevel() == level) {
				return LEVEL_2;
			}
			if (LEVEL_3.getLevel() == level) {
				return LEVEL_3;
			}
			if (LEVEL_4.getLevel() == level) {
				return LEVEL_4;
			}
			return NONE;
		}

		/**
		 * Overloads the enum's valueOf(String) to map a raw measured level to its band, checking
		 * LEVEL_1 to LEVEL_4 in order and falling back to NONE.
		 */
		public static final Reception valueOf(final int level) {
			if (LEVEL_1.isInRange(level)) {
				return LEVEL_1;
			}
			if (LEVEL_2.isInRange(level)) {
				return LEVEL_2;
			}
			if (LEVEL_3.isInRange(level)) {
				return LEVEL_3;
			}
			if (LEVEL_4.isInRange(level)) {
				return LEVEL_4;
			}
			return NONE;
		}

		private final int mLevel;
		private final int mMinimum;
		private final int mMaximum;

		private Reception(final int level, final int minimum, final int maximum) {
			mLevel = level;
			mMinimum = minimum;
			mMaximum = maximum;
		}

		public final int getLevel() {
			return mLevel;
		}

		public final int getMinimum() {
			return mMinimum;
		}

		public final int getMaximum() {
			return mMaximum;
		}

		public final boolean isInRange(final int level) {
			final int min = getMinimum();
			final int max = getMaximum();
			return min <= level && level < max;
		}
	}

	/**
	 * Static members only, so no instances are made.
	 */
	private LTReceptionNotificationUtility() {
	}
}
