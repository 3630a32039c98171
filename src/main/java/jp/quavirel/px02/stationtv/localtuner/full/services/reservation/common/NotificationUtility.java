/*
 * Builds, posts and removes the tuner app's reservation, recording and watch-reminder
 * notifications. Each prepare*Channel method creates one notification channel once per process,
 * guarded by a static flag. The posting methods call the matching prepare method and then build a
 * NotificationCompat.Builder subclass whose initializer block sets the content, builds the
 * notification and posts it in one step. Most posts go through notify, which cancels the same id
 * first, and five fixed ids keep the reservation status, ringtone, recording, watch and
 * watch-alarm notifications apart. Delayed work, such as removing a ringtone notification or
 * starting a reserved watch, is scheduled on ThreadManager's executor.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ResourceResolver;
import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.AlarmType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.FailState;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.IntentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.RecordingType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType.NotificationInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.SegmentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;

public final class NotificationUtility {
	/**
	 * Each channel id is paired with a static flag. The flag is set only after
	 * createNotificationChannel has run, so a call that found no NotificationManager leaves it
	 * false and the next call tries again.
	 */
	public static final String RECEPTON_CHANNEL_ID = "NotificationChannel_reception";
	private static boolean  receptionChannelCreated = false;

	public static final String WARN_ALARM_CHANNEL_ID = "NotificationChannel_warn";
	private static boolean  warnChannelCreated = false;

	public static final String RESERVATION_CHANNEL_ID = "NotificationChannel_reservation";
	private static boolean  reservationChannelCreated = false;

	public static final String RESERVATION_ALARM_CHANNEL_ID = "NotificationChannel_reservation_alarm";
	private static boolean  reservationAlarmChannelCreated = false;

	public static final String WATCHING_ALARM_CHANNEL_ID = "NotificationChannel_watching_alarm";
	private static boolean  watchingAlarmChannelCreated = false;

	public static final String WATCHING_POPUP_CHANNEL_ID = "NotificationChannel_watching_popup";
	private static boolean  watchingPopupChannelCreated = false;

	/**
	 * Creates the low-importance reception channel with no lights or vibration. It does nothing
	 * below Android O, where channels do not exist, or once it has already run in this process.
	 * The flag does not depend on channelID, so a second call with a different id creates nothing.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public  static void prepareReceptionChannel(@NonNull final Context context, final String channelID) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		if(receptionChannelCreated){
			return;
		}
		Logger.d("Create reception_status_icon channel.");
		NotificationManager notificationManager = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null){
			return;
		}
		String channelName =  context.getString(R.string.label_notification_channel_reception_status_icon);
		String channelDescription = context.getString(R.string.label_notification_channel_reception_status_icon_description);
		NotificationChannel channel = new NotificationChannel(
				channelID,
				channelName,
				NotificationManager.IMPORTANCE_LOW
				);
		channel.setDescription(channelDescription);
		channel.enableLights(false);
		channel.enableVibration(false);
		notificationManager.createNotificationChannel(channel);
		receptionChannelCreated = true;
	}
	/**
	 * Creates the default-importance warning channel with no lights or vibration, under the same
	 * O-version and once-per-process guards as the reception channel.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public  static void prepareWarnChannel(@NonNull final Context context, final String channelID) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		if(warnChannelCreated){
			return;
		}
		Logger.d("Create warning_alarm channel.");
		NotificationManager notificationManager = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null){
			return;
		}
		String channelName =  context.getString(R.string.label_notification_channel_warning_alarm);
		String channelDescription = context.getString(R.string.label_notification_channel_warning_alarm_description);
		NotificationChannel channel = new NotificationChannel(
				channelID,
				channelName,
				NotificationManager.IMPORTANCE_DEFAULT
				);
		channel.setDescription(channelDescription);
		channel.enableLights(false);
		channel.enableVibration(false);
		notificationManager.createNotificationChannel(channel);
		warnChannelCreated = true;
	}

	/**
	 * Creates the low-importance channel used by alarm, alert and recording for their ongoing
	 * status notifications.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public  static void prepareReservationChannel(@NonNull final Context context, final String channelID) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		if(reservationChannelCreated){
			return;
		}
		Logger.d("Create reservation_icon channel.");
		NotificationManager notificationManager = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null){
			return;
		}
		String channelName =  context.getString(R.string.label_notification_channel_reservation_icon);
		String channelDescription = context.getString(R.string.label_notification_channel_reservation_icon_description);
		// SDK_INT above 28 means API 29 or later, which switches to the recording labels. On API
		// 28 the reservation labels stay.
		if(28<Build.VERSION.SDK_INT){
			channelName = context.getString(R.string.label_notification_channel_recording_icon);
			channelDescription = context.getString(R.string.label_notification_channel_recording_icon_description);
		}
		NotificationChannel channel = new NotificationChannel(
				channelID,
				channelName,
				NotificationManager.IMPORTANCE_LOW
				);
		channel.setDescription(channelDescription);
		channel.enableLights(false);
		channel.enableVibration(false);
		notificationManager.createNotificationChannel(channel);
		reservationChannelCreated = true;
	}

	/**
	 * Creates the channel that carries the audible part of a reservation alarm, with vibration on.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public  static void prepareReservationAlarmChannel(@NonNull final Context context, final String channelID) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		if(reservationAlarmChannelCreated){
			return;
		}
		Logger.d("Create reservation_alarm channel.");

		NotificationManager notificationManager = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null){
			return;
		}
		String channelName =  context.getString(R.string.label_notification_channel_reservation_alarm);
		String channelDescription = context.getString(R.string.label_notification_channel_reservation_alarm_description);
		if(28<Build.VERSION.SDK_INT){
			channelName = context.getString(R.string.label_notification_channel_recording_alarm);
			channelDescription = context.getString(R.string.label_notification_channel_recording_alarm_description);
		}
		NotificationChannel channel = new NotificationChannel(
				channelID,
				channelName,
				NotificationManager.IMPORTANCE_DEFAULT
				);
		channel.setDescription(channelDescription);
		channel.enableLights(false);
		channel.enableVibration(true);
		// From O on, setSound skips the builder, so this URI with USAGE_ALARM is the sound that
		// plays for notifications on this channel.
		final Uri sound = CustomUtility.getNotificationSoundUri();
		Logger.d(sound.toString());
		AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
		audioAttributes.setUsage(AudioAttributes.USAGE_ALARM);
		channel.setSound(
				sound,
				audioAttributes.build()
		);
		notificationManager.createNotificationChannel(channel);
		reservationAlarmChannelCreated = true;
	}
    /**
     * Unlike the O-guarded methods, this returns for API 28 (P) and below, so the channel is only
     * created from API 29. It is visible on the lock screen, vibrates and plays the custom sound
     * with alarm usage.
     */
    @TargetApi(Build.VERSION_CODES.P)
   	public  static void prepareWatchingAlarmChannel(@NonNull final Context context, final String channelID) {
   		Logger.d("in = " + Build.VERSION.SDK_INT);
   		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
   			return;
   		}
   		if(watchingAlarmChannelCreated){
   			return;
   		}
   		Logger.d("Create watching_alarm channel.");

   		NotificationManager notificationManager = (NotificationManager) context.
   				getSystemService(Context.NOTIFICATION_SERVICE);
   		if(notificationManager == null){
   			return;
   		}
   		String channelName =  context.getString(R.string.label_notification_channel_watching_alarm);
   		String channelDescription = context.getString(R.string.label_notification_channel_watching_alarm_description);

   		NotificationChannel channel = new NotificationChannel(
   				channelID,
   				channelName,
   				NotificationManager.IMPORTANCE_DEFAULT
   				);
   		channel.setDescription(channelDescription);
   		channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
   		channel.enableLights(false);
   		channel.enableVibration(true);
   		final Uri sound = CustomUtility.getNotificationSoundUri();
   		Logger.d(sound.toString());
   		AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
   		audioAttributes.setUsage(AudioAttributes.USAGE_ALARM);
   		channel.setSound(
   				sound,
   				audioAttributes.build()
   		);
   		notificationManager.createNotificationChannel(channel);
   		watchingAlarmChannelCreated = true;
    }

    /**
     * Creates a high-importance, lock-screen-visible channel with sound and vibration turned off.
     * The popup can therefore appear silently while the separate watching-alarm notification makes
     * the sound. It has the same API 29 floor as the watching-alarm channel.
     */
    @TargetApi(Build.VERSION_CODES.P)
	public  static void prepareWatchingPopUpChannel(@NonNull final Context context, final String channelID) {
		Logger.d("in = " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			return;
		}
		if(watchingPopupChannelCreated){
			return;
		}
		Logger.d("Create watching_popup channel.");

		NotificationManager notificationManager = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null){
			return;
		}
		String channelName =  context.getString(R.string.label_notification_channel_watching_popup);
		String channelDescription = context.getString(R.string.label_notification_channel_watching_popup_description);

		NotificationChannel channel = new NotificationChannel(
				channelID,
				channelName,
				NotificationManager.IMPORTANCE_HIGH
				);
		channel.setDescription(channelDescription);
		channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		channel.enableLights(false);
		channel.enableVibration(false);
		channel.setSound(null,null);
		notificationManager.createNotificationChannel(channel);
		watchingPopupChannelCreated = true;
	}

	/**
	 * Shows the status notification for a reservation alarm, optionally preceded by a short
	 * ringtone notification. Null arguments or AlarmType.NONE return quietly. The status
	 * notification is wrapped in action so it can be posted either at once or after the ringtone
	 * is removed.
	 */
	public static void alarm(@NonNull final Context context, @NonNull final ReservationType reservationType, @NonNull final AlarmType alarmType) {
		if ((context == null || reservationType == null) || alarmType == null) {
			return;
		}
		if(AlarmType.NONE.equals(alarmType)){
			Logger.w("Alarm Type is <NONE>.");
			return;
		}
		Logger.d("Alarm { Context = [%1$s], ReservationType = [%2$s], AlarmType = [%3$s] }", context, reservationType, alarmType);

		prepareReservationChannel(context, RESERVATION_CHANNEL_ID);

		final IAction action = new IAction() {

			@SuppressWarnings("deprecation")
			@Override
			public void invoke() {
				// Constructing this anonymous builder subclass runs its initializer block, which
				// builds and posts the notification. Nothing uses the builder afterward.
				new NotificationCompat.Builder(context, RESERVATION_CHANNEL_ID) {
					{
						final int resourceIconId = reservationType.getIconResourceId();
						final String title = context.getString(reservationType.getTitleResourceId());
						final String text = context.getString(alarmType.getResourceId(reservationType));

						setTicker(text);
						setContentTitle(title);
						setContentText(text);
						setOngoing(true);
						setChannelId(RESERVATION_CHANNEL_ID);

						NotificationUtility.setPriority(this, NotificationCompat.PRIORITY_MAX);

						// WATCH reservations use their own id and an empty content intent, and
						// call ReservationUtility.wakeUp. Every other type shares NOTIFICATION_ID
						// and opens the launcher intent. Below API 23 a WATCH notification gets
						// small icon 0.
						int notifyId;
						switch (reservationType) {
						case WATCH:
							notifyId = NOTIFICATION_ID_WATCH;
							if(23>Build.VERSION.SDK_INT){
								setSmallIcon(0);
							}else{
								setSmallIcon(resourceIconId);
							}
							ReservationUtility.wakeUp(context);
							setEmptyIntent(context, this, 2);
							break;

						default:
							notifyId = NOTIFICATION_ID;
							setSmallIcon(resourceIconId);
							setLauncherIntent(context, this, 2);
							break;
						}

						final Notification notification = buildForBigText(this, title, text, null);
						// The flag is added to the built Notification, so a clear-all does not
						// remove it. Only a cancel with the same id takes it down.
						notification.flags |= Notification.FLAG_NO_CLEAR;

						NotificationUtility.notify(context, notifyId, notification);
					}
				};
			}
		};
		// Below API 23 the status notification goes up first. The ringtone is then a separate
		// notification built from the builder defaults on NOTIFICATION_ID_RINGTONE and canceled 2
		// seconds later. From API 23 on, the order is reversed.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

			action.invoke();
			final ReservationType.NotificationInfo info = reservationType.getNotificationInfo(context, alarmType);
			Logger.d(info.toString());
			if (NotificationInfo.isNone(info)) {
				return;
			}
			// Uses the Builder constructor that takes no channel. The sound is attached only when
			// CustomUtility.CanOutputAlarmSound allows it, and setSound still skips a null URI.
			new NotificationCompat.Builder(context) {
				{
					final int defaults = info.getDefaults();
					final Uri sound = info.getSound();
					final int audioStreamType = info.getAudioStreamType();

					setSmallIcon(0);
					setDefaults(defaults);
					if(CustomUtility.CanOutputAlarmSound(context)){
						NotificationUtility.setSound(this, sound, audioStreamType);
					}
					NotificationUtility.notify(context, NOTIFICATION_ID_RINGTONE, NotificationUtility.build(this));
					cancelWithDelay(context, NOTIFICATION_ID_RINGTONE, 2L, TimeUnit.SECONDS);
				}
			};
		}else{

			final ReservationType.NotificationInfo info = reservationType.getNotificationInfo(context, alarmType);
			Logger.d(info.toString());
			// With no sound info, the status notification is posted directly and nothing is
			// scheduled.
			if (NotificationInfo.isNone(info)) {
				action.invoke();
				return;
			}
			int notifyId;
			switch (reservationType) {
				case WATCH:
					notifyId = NOTIFICATION_ID_WATCH;
					break;
				default:
					notifyId = NOTIFICATION_ID;
					break;
			}
			// The current status notification for this type is removed before the ringtone plays.
			// Action re-posts it later, so for about 2.9 s only the ringtone notification is
			// visible.
			cancel(context, notifyId);

			prepareReservationAlarmChannel(context, RESERVATION_ALARM_CHANNEL_ID);
			new NotificationCompat.Builder(context, RESERVATION_ALARM_CHANNEL_ID) {
				{
					final int defaults = info.getDefaults();
					final String title = context.getString(reservationType.getTitleResourceId());
					final String text = context.getString(alarmType.getResourceId(reservationType));

					setTicker(text);
					setContentTitle(title);
					setContentText(text);
					setOngoing(true);

					setSmallIcon(R.drawable.ic_status_viewreservehstandby);

					setDefaults(defaults);
					setChannelId(RESERVATION_ALARM_CHANNEL_ID);

					final Notification notification = buildForBigText(this, title, text, null);
					NotificationUtility.notify(context, NOTIFICATION_ID_RINGTONE, notification);
					// After 2900 ms the scheduled task cancels the ringtone and then invokes
					// action on the same task, so the status notification always follows the
					// removal of the alert.
					cancelWithDelayAndAction(context, NOTIFICATION_ID_RINGTONE, 2900L, TimeUnit.MILLISECONDS, action);
				}
			};
		}
	}

	/**
	 * Announces an upcoming WATCH reservation. It posts a tappable popup that opens
	 * AlertWatchActivity, optionally a short sound notification, and schedules the automatic start
	 * at the reservation time. The intent becomes the content intent and is also read again by the
	 * scheduled task, so its extras must carry the start time, start info and text used below.
	 * entity is dereferenced for its title and for the fallback start time.
	 */
	public static final void alarmForWatching(	@NonNull final Context context,
	                                          	@NonNull final ReservationType reservationType,
	                                          	@NonNull final AlarmType alarmType,
									  	        final Intent intent,
									  	        final LTReservationEntity entity
	){
		if ((context == null || reservationType == null) || alarmType == null || intent == null) {
			return;
		}
		if(AlarmType.NONE.equals(alarmType)){
			Logger.w("Alarm Type is <NONE>.");
			return;
		}
		Logger.d("Alarm { Context = [%1$s], ReservationType = [%2$s], AlarmType = [%3$s] }", context, reservationType, alarmType);
		// Get Alarm Info
		final ReservationType.NotificationInfo info = reservationType.getNotificationInfo(context, alarmType);
		Logger.d(info.toString());

		// Watching Popup notification
		prepareWatchingPopUpChannel(context, WATCHING_POPUP_CHANNEL_ID);
		NotificationCompat.Builder  builder = new NotificationCompat.Builder(context, WATCHING_POPUP_CHANNEL_ID){
			{
				// This info is still the outer NotificationInfo, because the String info declared
				// below only comes into scope at its declaration.
				final int defaults = info.getDefaults();

				final String title = entity.getTitle();
				final String text  = context.getString(R.string.label_preview_watching_text, title);
				final String info  = context.getString(R.string.label_preview_watching_message);
				Logger.d("String text = " + text);
				Logger.d("String reservationTitle = " + title);

				setTicker(text);
				setContentTitle(text);
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.setBigContentTitle(text);
				bigTextStyle.bigText(info);
				setStyle(bigTextStyle);

				setSmallIcon(R.drawable.ic_status_viewreservehstandby);
				setDefaults(defaults);
				setChannelId(WATCHING_POPUP_CHANNEL_ID);
			}
		};
		// The caller's intent is retargeted in place. setFlags replaces any flags it already had
		// with FLAG_ACTIVITY_CLEAR_TOP.
		intent.setClassName(context.getPackageName(),"jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views.AlertWatchActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Logger.i( " PendingIntent:%s", intent.getAction() );

		// With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equal intent refreshes
		// the extras of the existing PendingIntent. FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pi = PendingIntent.getActivity(
				context,
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
		);

		builder.setContentIntent(pi);
		builder.setAutoCancel(true);
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// This posts directly through NotificationManagerCompat, so unlike notify it does not
		// cancel the previous NOTIFICATION_ID_WATCH first.
		notificationManager.notify(NOTIFICATION_ID_WATCH , builder.build());

		// Watching Alert notification
		prepareWatchingAlarmChannel(context, WATCHING_ALARM_CHANNEL_ID);
		// The alarm notification has no text. It exists to play the watching-alarm channel's sound
		// and removes itself after 3000 ms through setTimeoutAfter.
		if(!NotificationInfo.isNone(info)){
			builder = new NotificationCompat.Builder(context, WATCHING_ALARM_CHANNEL_ID){
				{
					Logger.d("builder_alarm");
					setSmallIcon(R.drawable.ic_status_viewreservehstandby);
					setTimeoutAfter(3000);
					setChannelId(WATCHING_ALARM_CHANNEL_ID);
				}
			};
			notificationManager.notify(NOTIFICATION_ID_WATCH_ALARM , builder.build());
		}
		// The start time comes from the intent and falls back to the entity's scheduled start when
		// the intent holds 0. Example: a start of 1,030,000 ms with now at 1,000,000 ms gives a
		// delay of 30000 ms. A start already in the past is clamped to 0, so the task runs at
		// once.
		long value1 = IntentHelper.getStartDateTime(intent);
		value1 = (  value1!=0) ? value1:entity.getScheduledStartDateTimeInMilliseconds();
        long delay = value1 - System.currentTimeMillis();
		if(delay<0){
			delay = 0;
		}
		ThreadManager.getService().schedule(
				new Runnable() {
					@Override
					public final void run() {
						// At the start time the popup is removed whether or not it was tapped. The
						// reservation is then re-read by id, so one deleted in the meantime is not
						// started.
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
						notificationManager.cancel(NOTIFICATION_ID_WATCH);
						Logger.d("Close WatchingAlarmNotification for the reservation time.");

						final ReservationStartInfo startInfo = IntentHelper.getStartInfo(intent);
						if (startInfo == null) {
							// Missing start info ends the task with this exception before anything
							// is started.
							throw new NullPointerException("ReservationStartInfo Object is null");
						}
						final int reservationId = startInfo.getReservationId();
						LTReservationEntity entity = (LTReservationEntity)LTReservationDataAccess.select(context, reservationId);
						if (entity == null) {
							Logger.w("LTReservationEntity Object is null.");
							return;
						}
						final CharSequence text = IntentHelper.getText(intent);
						// The intent text is parsed as a base-10 watch id. Without text, -1 is
						// passed on.
						final int watchId = (text != null) ? Integer.parseInt(text.toString(), 10) : -1;
						try {
							final ReservationType reservationType = entity.getReservationKind();
							// Builds an execute request marked FailState.SUCCEED with the
							// alert-watch transition and hands it to ReservationUtility.transfer
							// as SERVICE_VIA_RECEIVER. Any exception from these two calls is only
							// printed.
							final Intent extras = IntentFactory.createExecute(
									context,
									reservationType,
									startInfo,
									true,
									watchId,
									FailState.SUCCEED,
									Transition.ACTIVITY_ALERT_WATCH
							);
							ReservationUtility.transfer(context, IntentType.SERVICE_VIA_RECEIVER,extras);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				},
                delay,
				TimeUnit.MILLISECONDS
		);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void setSound(@NonNull final NotificationCompat.Builder builder, final Uri sound, final int audioStreamType) {
		if (builder == null) {
			Logger.w("builder == null");
			return;
		}
		if (sound == null) {
			Logger.w("sound == null");
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			builder.setSound(sound, audioStreamType);
			return;
		}
		// From Android O on, the sound is set on the notification channel instead
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return;
		}
		builder.setSound(sound, audioStreamType);
	}

	/**
	 * Positional format strings that cancel and notify use for their debug logs.
	 */
	public static final String LOG_TEXT_CANCEL = "NotificationManager#cancel (id = [%1$d])";
	public static final String LOG_TEXT_NOTIFY = "NotificationManager#notify (id = [%1$d], notification = [%2$s])";

	private static void cancelRingtone(@NonNull final Context context) {
		cancel(context, NOTIFICATION_ID_RINGTONE);
	}

	/**
	 * Schedules a cancel of id after delay in unit on ThreadManager's executor. A null context or
	 * unit schedules nothing.
	 */
	private static void cancelWithDelay(@NonNull final Context context, final int id, final long delay, @NonNull final TimeUnit unit) {
		if (context == null || unit == null) {
			return;
		}
		ThreadManager.getService().schedule(
				new Runnable() {
					@Override
					public final void run() {
						cancel(context, id);
					}
				},
				delay,
				unit
		);
	}

	/**
	 * The order matters: the notification is canceled first and then the action runs, so alarm's
	 * status notification appears only once the ringtone is gone.
	 */
	private static void cancelWithDelayAndAction(@NonNull final Context context, final int id, final long delay, @NonNull final TimeUnit unit, @NonNull final IAction action) {
		if ((context == null || unit == null) || action == null) {
			return;
		}
		ThreadManager.getService().schedule(
				new Runnable() {
					@Override
					public final void run() {
						cancel(context, id);
						action.invoke();
					}
				},
				delay,
				unit
		);
	}

	/**
	 * Removes one notification by id. A null context does nothing.
	 */
	private static void cancel(@NonNull final Context context, final int id) {
		if (context == null) {
			return;
		}
		final NotificationManager manager = ServiceLocator.getNotificationManager(context);
		manager.cancel(id);
		Logger.d(LOG_TEXT_CANCEL, id);
	}

	/**
	 * Posts an ongoing warning for a failed reservation under NOTIFICATION_ID, replacing any
	 * reservation status notification shown there. States in sIgnoreState, such as SUCCEED and the
	 * WATCH states, produce nothing.
	 */
	public static void alert(@NonNull final Context context, @NonNull final FailState failState) {
		if ((context == null || failState == null) || sIgnoreState.contains(failState)) {
			return;
		}
		Logger.d("Alert { Context = [%1$s], FailState = [%2$s] }", context, failState);

		prepareReservationChannel(context, RESERVATION_CHANNEL_ID);

		new NotificationCompat.Builder(context, RESERVATION_CHANNEL_ID) {
			{
				final String title = context.getString(R.string.nb_title_reservation_rec_warning);
				final String text = failState.getNotificationText();

				setSmallIcon(R.drawable.ic_status_alart);
				setTicker(title);
				setContentTitle(title);
				setContentText(text);
				setOngoing(true);
				setChannelId(RESERVATION_CHANNEL_ID);

				NotificationUtility.setPriority(this, NotificationCompat.PRIORITY_MAX);
				setLauncherIntent(context, this, 2);

				final Notification notification = buildForBigText(this, title, text, null);
				notification.flags |= Notification.FLAG_NO_CLEAR;

				NotificationUtility.notify(context, NOTIFICATION_ID, notification);
			}
		};
	}

	public static void recording(@NonNull final Context context, @NonNull final RecordingType recordingType, @NonNull final SegmentType segmentType, @NonNull final String text) {
		// Default path: the text first goes through AppUtility.changeUnicodeString, and both the
		// status notification and the toast are requested.
		recording(context, recordingType, segmentType, AppUtility.changeUnicodeString(text), EnumSet.of(NotificationType.STATUS, NotificationType.TOAST));
	}

	public static void recording(@NonNull final Context context, @NonNull final RecordingType recordingType, @NonNull final SegmentType segmentType, @NonNull final String text, @NonNull final EnumSet<NotificationType> hint) {
		// An empty hint set means nothing to show, so the method returns before touching any
		// notification.
		if (context == null || recordingType == null || segmentType == null || hint == null || hint.size() == 0) {
			return;
		}
		if (hint.contains(NotificationType.STATUS)) {
			// For reservation recordings, the reservation status and ringtone notifications are
			// removed first so that only the recording notification remains. Other recording types
			// leave them in place.
			if (RecordingType.Reservation.equals(recordingType)) {
				cancel(context);
			}

			prepareReservationChannel(context, RESERVATION_CHANNEL_ID);

			new NotificationCompat.Builder(context, RESERVATION_CHANNEL_ID) {
				{
					final String title = context.getString(recordingType.getTitleResourceId(segmentType));

					setSmallIcon(recordingType.getIconResourceId(segmentType));
					setTicker(title);
					setContentTitle(title);
					setContentText(text);
					setOngoing(true);
					setChannelId(RESERVATION_CHANNEL_ID);

					NotificationUtility.setPriority(this, NotificationCompat.PRIORITY_MAX);
					setLauncherIntent(context, this, 2);

					final Notification notification = buildForBigText(this, title, text, null);
					notification.flags |= Notification.FLAG_NO_CLEAR;

					NotificationUtility.notify(context, NOTIFICATION_ID_RECORDING, notification);
				}
			};
		}

		if (hint.contains(NotificationType.TOAST)) {
			final int textResourceId;
			// FULLSEG uses its string id directly. Every other segment type resolves its id
			// through ResourceResolver.getId.
			switch (segmentType) {
			case FULLSEG:
				textResourceId = R.string.toast_info_start_record_fullseg;
				break;

			default:
				textResourceId = ResourceResolver.getId(R.string.toast_info_start_record_oneseg);
				break;
			}
			Toaster.showLong(context, textResourceId);
		}
	}

	/**
	 * Removes the recording notification and shows the failure toast that failState supplies for
	 * the segment type. Any null argument does nothing.
	 */
	public static final void recordingStopped(	@NonNull final Context context,
												@NonNull final RecordingType recordingType,
												@NonNull final FailState failState,
												@NonNull final SegmentType segmentType)
	{
		if (context == null || recordingType == null || failState == null || segmentType == null) {
			return;
		}
		cancelRecording(context);
		Toaster.showLong(context, failState.getToastText(segmentType));
	}

	public static final void cancelRecording(@NonNull final Context context) {
		cancel(context, NOTIFICATION_ID_RECORDING);
	}

	/**
	 * Removes the shared reservation status notification and the ringtone notification.
	 */
	public static void cancel(@NonNull final Context context) {
		cancel(context, NOTIFICATION_ID);
		cancelRingtone(context);
	}

	/**
	 * Removes the watch popup and the ringtone notification.
	 */
	public static void cancelWatch(@NonNull final Context context){
		cancel(context,NOTIFICATION_ID_WATCH);
		cancelRingtone(context);
	}
	/**
	 * Clears the reservation, ringtone, watch and recording notifications.
	 * NOTIFICATION_ID_WATCH_ALARM is not canceled here; it ends through its 3000 ms timeout.
	 */
	public static void cancelAll(@NonNull final Context context){
		cancel(context);
		cancelWatch(context);
		cancelRecording(context);
	}
	/**
	 * Unlike the other helpers, null arguments throw here instead of returning. Sets a content
	 * intent built from IntentFactory.createEmpty, used for WATCH status notifications.
	 */
	public static void setEmptyIntent(@NonNull final Context context, @NonNull final NotificationCompat.Builder builder, final int requestCode) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		if (builder == null) {
			throw new NullPointerException("Builder Object is null.");
		}
		final Intent intent = IntentFactory.createEmpty(context, Transition.NOTIFICATION);
		final PendingIntent pendingIntent = IntentHelper.getPendingIntent(context, IntentType.ACTIVITIES, PendingIntent.FLAG_UPDATE_CURRENT, requestCode, intent);
		builder.setContentIntent(pendingIntent);
	}

	/**
	 * Same as setEmptyIntent, but the content intent comes from IntentFactory.createLauncher.
	 */
	public static void setLauncherIntent(@NonNull final Context context, @NonNull final NotificationCompat.Builder builder, final int requestCode) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		if (builder == null) {
			throw new NullPointerException("Builder Object is null.");
		}
		final Intent intent = IntentFactory.createLauncher(context, Transition.NOTIFICATION);
		final PendingIntent pendingIntent = IntentHelper.getPendingIntent(context, IntentType.ACTIVITIES, PendingIntent.FLAG_UPDATE_CURRENT, requestCode, intent);
		builder.setContentIntent(pendingIntent);
	}

	/**
	 * API 15 and below use getNotification. A null builder yields null, which notify then logs and
	 * skips.
	 */
	public static Notification build(@NonNull final NotificationCompat.Builder builder) {
		if (builder == null) {
			return null;
		}
		return (Build.VERSION.SDK_INT <= 15) ? builder.getNotification() : builder.build();
	}

	/**
	 * The BigTextStyle is bound to builder, and style.build() builds through it. The style's title
	 * and text fill the expanded view, while the builder's own title and text stay the collapsed
	 * view. At API 15 and below the style is skipped.
	 */
	public static Notification buildForBigText(@NonNull final NotificationCompat.Builder builder, final String title, final String text, final String summaryText) {
		if (builder == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT <= 15) {
			return build(builder);
		}
		final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
		style.setBigContentTitle(title);
		style.bigText(text);
		style.setSummaryText(summaryText);

		return style.build();
	}

	/**
	 * Cancels id before posting, so an existing notification with that id is removed and posted
	 * anew rather than updated in place. A null context, notification or manager is logged and
	 * nothing is posted.
	 */
	private static void notify(@NonNull final Context context, final int id, @NonNull final Notification notification) {
		if (context == null || notification == null) {
			Logger.w("%s == null", (context == null) ? "context" : "notification");
			return;
		}
		final NotificationManager manager = ServiceLocator.getNotificationManager(context);
		if (manager == null) {
			Logger.w("manager == null");
			return;
		}
		manager.cancel(id);
		manager.notify(id, notification);
		Logger.d(LOG_TEXT_NOTIFY, id, notification);
		return;
	}

	/**
	 * Selects which outputs recording produces: the status notification, the toast, or both.
	 */
	public enum NotificationType {
		STATUS, TOAST;
	}

	/**
	 * From O the channel importance decides, and below Lollipop nothing is set either. The
	 * priority is therefore applied only on API 21 to 25.
	 */
	public static void setPriority(@NonNull final NotificationCompat.Builder builder, final int priority) {
		if( builder == null ) {
			return;
		}

		Logger.d( "Check Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT );

		if(     ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  )
			 && ( Build.VERSION.SDK_INT <  Build.VERSION_CODES.O)	){
			builder.setPriority( priority );
		}
	}
	/**
	 * Five distinct fixed ids, so each kind of notification replaces or cancels only its own slot.
	 */
	private static final int NOTIFICATION_ID = -2147483647;

	private static final int NOTIFICATION_ID_RINGTONE = -2147483646;

	private static final int NOTIFICATION_ID_RECORDING = -2147483643;

	private static final int NOTIFICATION_ID_WATCH = -2147483645;

	private static final int NOTIFICATION_ID_WATCH_ALARM = -2147483644;

	/**
	 * Fail states that alert ignores, so success and watch-related states never raise a warning
	 * notification.
	 */
	@SuppressWarnings("serial")
	private static final EnumSet<FailState> sIgnoreState = EnumSet.of(
			FailState.UNKNOWN,
			FailState.WATCH,
			FailState.WATCH_SCANNING_CHANNELS,
			FailState.WATCH_DELETING_CONTENTS,
			FailState.SUCCEED
			);

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private NotificationUtility() {
		super();
	}
}
