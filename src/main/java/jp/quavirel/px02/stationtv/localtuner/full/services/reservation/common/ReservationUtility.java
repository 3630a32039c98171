/*
 * Static helpers for a recording-reservation service: delivering intents at once or at a set time,
 * starting, stopping and binding services, checking running tasks, reception level and recording
 * limits, and working out reservation weekdays and alarm settings. A timed transfer goes either to
 * a pooled thread that sleeps and then calls transferDirectly, or to subscribeAlarmManager, which
 * clears any matching alarm and registers a PendingIntent through ReservationServiceClient.
 * transferDirectly also clears a matching alarm before it broadcasts, starts a service or starts
 * activities, so an intent delivered early is not delivered again when its alarm fires. No state
 * is kept between calls; each task lookup asks ActivityManager again, and reservation lookups
 * cache their result inside the caller's Intent.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.TunerInfo;
import jp.co.quavirel.px02.AirTunerService.custom.ReservationServiceClient;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ResourceResolver;
import jp.quavirel.px02.stationtv.common.ThreadManager;
import jp.quavirel.px02.stationtv.commonLib.DateTimeUtility;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IFunc1;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.WakelockHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentSdProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility;
import jp.quavirel.px02.stationtv.localtuner.full.LTReceptionNotificationUtility.Reception;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTReservationDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity.DayOfWeek;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.AlarmType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.IntentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.SegmentType;

/**
 * <PRE>
 * <B>録画予約サービス・ユーティリティ。</B>
 *
 * 録画予約サービスと直接やり取りするような実装は、全てここに集約してください。
 *
 * 録画予約サービスと直接やり取りする機能の例:
 * - サービスへインテントをブロードキャスト
 * - サービスをバインド
 * - サービスのバインドを解除
 *
 * </PRE>
 */
public final class ReservationUtility {

    //==========================================================================
    // Methods.
    //==========================================================================

    /** 最小録画時間[秒]。 <code>10</code>[秒] */
    public static final int getMinimumRecordTimeSec() {
        // A fixed value that is not read from any setting, so every caller gets the same 10-second
        // minimum.
        return 10;
    }

    /**
     * 日付文字列を整形するフォーマッタを作成します。
     * @return DateFormat Instance.
     */
    public static final SimpleDateFormat createDateFormatter() {
        // A new instance is built on each call because SimpleDateFormat is not thread-safe, so
        // each caller owns its formatter; "(E)" gives the short weekday name in the language from
        // CustomUtility.getDefaultLanguage().
        return new SimpleDateFormat("yyyy/MM/dd (E)", CustomUtility.getDefaultLanguage());
    }

    /**
     * 時刻文字列を整形するフォーマッタを作成します。
     * @return DateFormat Instance.
     */
    public static final SimpleDateFormat createTimeFormatter() {
        // HH gives a 24-hour clock, so an evening start is shown as 21:05 and not 9:05.
        return new SimpleDateFormat("HH:mm", CustomUtility.getDefaultLanguage());
    }

    /**
     * 指定された Intent Object に設定済みの録画予約データを取得するか、
     * 設定されていない場合は録画予約を取得して、
     * 指定された Intent Object に録画予約 Object を設定します。
     * @param context (Context; android.content.Context) Context Object.
     * @param intent (intent) Intent Object.
     * @return Reservation Object(Query Result). <code>null</code> if data doesn't exists.
     * @exception NullPointerException Context Object is null.
     * @exception NullPointerException Intent Object is null.
     */
    public static final LTReservationEntity getOrSelectReservation(
            final Context context,
            final Intent intent) {
        // Both arguments are checked before any lookup, so a null fails at once and never reaches
        // the database access.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intent == null) {
            throw new NullPointerException("Intent Object is null.");
        }

        // ========== ========== ========== ========== ==========

        final LTReservationEntity reservation = IntentHelper.getReservation(intent);
        // An entity already stored in the Intent wins, so a second call with the same Intent
        // returns it without querying the database again.
        if (reservation != null) {
            // Intent に設定済みのリザベーションが取得できた場合は、その値を返す。
            return reservation;
        }

        // Intent の ID 情報から対象のリザベーション情報を取得して、その値を Intent に設定して返す。

        final LTReservationEntity result = selectReservation(context, intent);
        // The loaded entity is written back into the caller's Intent, which changes that Intent;
        // later calls on it take the fast path above.
        if (result != null) {
            IntentHelper.setReservation(intent, result);
            return result;
        }

        // Reached when none of the IDs in the Intent match a stored reservation; the Intent is
        // left without a reservation.
        return null;
    }

    /**
     * インテントを直ちに配信します。
     * <p>
     * 配信方法は、インテント種別によって以下のとおりです。
     * <ol>
     * <li> {@link IReservationConstant.IntentType#BROADCAST BROADCAST},
     *      {@link IReservationConstant.IntentType#SERVICE_VIA_RECEIVER SERVICE_VIA_RECEIVER} : Intent Broadcast
     * <li> {@link IReservationConstant.IntentType#SERVICE SERVICE} : Starting Service
     * <li> {@link IReservationConstant.IntentType#ACTIVITIES ACTIVITIES} : Starting Activities
     * </ol>
     * </p>
     * @param context (in) (Context; android.content.Context) Context Object.
     * @param intentType (in) (IntentType; IReservationConstant.IntentType) Intent Type Enum Object.
     * @param intents (in) (Vararg: array of Intent; android.content.Intent[]) Intent Object(Array).
     * @return <code>true</code> if Intent will be transferred. <code>false</code> if Intent won't be transferred,
     *         or Context, IntentType or Intent Object is null or empty.
     * @exception IllegalArgumentException IntentType Enum Object is not applicable.
     */
    public static final boolean transfer(Context context, IntentType intentType, Intent... intents) {

        // Unlike the timed overload, missing context, type or intents give false instead of an
        // exception, because transferDirectly only logs them; an unsupported type still throws
        // IllegalArgumentException from there.
        final boolean result = transferDirectly(context, intentType, intents);

        return result;
    }

    /**
     * 指定日時にインテントを配信します。
     * <p>
     * 待ち時間が短い場合はスレッドで待ってから配信し、
     * それ以外の場合は AlarmManager に登録します。
     * </p>
     * @exception NullPointerException Context Object is null.
     * @exception NullPointerException IntentType Enum Object is null.
     * @exception IllegalArgumentException Intent Object is null or empty.
     */
    public static final boolean transfer(
            Context context,
            long triggerAtMillis,
            IntentType intentType,
            Intent... intents) {
        // The timed overload throws on bad input, while the immediate overload returns false.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intentType == null) {
            throw new NullPointerException("IntentType Enum Object is null.");
        }
        if (intents == null || intents.length == 0 || intents[0] == null) {
            throw new IllegalArgumentException("Intent Object is null or empty.");
        }

        final long currentTimeInMillis = System.currentTimeMillis();
        // A trigger time in the past is clamped to now, so the wait below is never negative; for
        // example, a trigger 2000 ms ago gives a wait of 0.
        final long thisTriggerAtMillis = (currentTimeInMillis > triggerAtMillis)
                ? currentTimeInMillis
                : triggerAtMillis;
        final long waitTimeInMilliSeconds = (thisTriggerAtMillis - currentTimeInMillis);
        Logger.i("wait time for sending intent: " + waitTimeInMilliSeconds);

        // On SDK levels above 21, a wait under 5000 ms is handled by a sleeping pooled thread
        // instead of AlarmManager; for example, 3000 ms ahead sleeps 3000 ms and then sends, while
        // 6000 ms ahead goes to the switch below. This path also takes SERVICE_VIA_RECEIVER and
        // zero waits on those devices.
        if ((Build.VERSION.SDK_INT > 21) && (waitTimeInMilliSeconds < 5000)) {
            // 待ち時間が短い場合は、スレッドで待ってから配信する。
            return waitAndTransfer(context, waitTimeInMilliSeconds, intentType, intents);
        }

        final boolean result;

        switch (intentType) {
        // SERVICE_VIA_RECEIVER only gets here when the short-wait branch was skipped; it is always
        // registered as an alarm, even with a wait of 0, and true is returned without checking the
        // registration.
        case SERVICE_VIA_RECEIVER:
            // 常に AlarmManager 経由で配信する。
            subscribeAlarmManager(context, thisTriggerAtMillis, intentType, intents);
            result = true;
            break;

        default:
            // A wait of 0 reaches this branch only on SDK 21 or lower, since newer devices took
            // the thread path; a positive wait here means either an old device or a wait of 5000
            // ms or more.
            if (waitTimeInMilliSeconds <= 0) {
                // すぐに配信する。
                result = transferDirectly(context, intentType, intents);
            } else {
                // 指定時間になったら配信する。
                subscribeAlarmManager(context, thisTriggerAtMillis, intentType, intents);
                result = true;
            }
            break;
        }

        return result;
    }

    /**
     * Returns true on the thread path as soon as the task is queued; the real delivery result is
     * only logged later, and any exception from transferDirectly is raised on the worker thread,
     * not the caller's.
     */
    private static final boolean waitAndTransfer(
            final Context context,
            final long waitTimeInMilliSeconds,
            final IntentType intentType,
            final Intent... intents) {
        Logger.v("in");

        // With no wait, delivery runs on the caller's thread, and its actual result is returned.
        if (waitTimeInMilliSeconds <= 0) {
            final boolean result = transferDirectly(context, intentType, intents);
            Logger.v("out: result=" + result);
            return result;
        }

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                Logger.v("in");

                try {
                    // An interrupt cuts the sleep short, but the finally block still delivers the
                    // intents, only earlier than planned.
                    Thread.sleep(waitTimeInMilliSeconds);
                } catch (final InterruptedException e) {
                    Logger.w(e.getMessage());
                } finally {
                    // The boolean from transferDirectly is ignored here, so a failed send shows up
                    // only in the log.
                    transferDirectly(context, intentType, intents);
                }

                Logger.v("out");
            }
        };

        // The task runs on the executor returned by ThreadManager.getService(); the caller is not
        // blocked for the wait.
        ThreadManager.getService().execute(task);

        Logger.v("out");

        return true;
    }

    /**
     * Validation here logs and returns false instead of throwing, which is why the public
     * immediate transfer reports bad input as false.
     */
    private static final boolean transferDirectly(
            Context context,
            IntentType intentType,
            Intent... intents) {
        Logger.v("in");

        if (context == null) {
            Logger.w("out: context == null");
            return false;
        }
        if (intentType == null) {
            Logger.w("out: intentType == null");
            return false;
        }
        if (intents == null || intents.length == 0 || intents[0] == null) {
            Logger.w("out: intents == null");
            return false;
        }
        // SERVICE_VIA_RECEIVER is delivered as a plain broadcast; from here on, the alarm
        // cancellation below also uses BROADCAST as the type, not the original one.
        if (intentType == IntentType.SERVICE_VIA_RECEIVER) {
            Logger.v("intentType == IntentType.SERVICE_VIA_RECEIVER");
            intentType = IntentType.BROADCAST;
        }

        // Any alarm registered for the same intents is cancelled first, so a pending AlarmManager
        // registration does not send them a second time after this direct delivery.
        unsubscribeAlarmManager(context, intentType, intents);


        // ========== ========== ========== ========== ==========

        Logger.i("send intent:%s", intents[0].getAction());

        final boolean result;

        switch (intentType) {
        case BROADCAST:
            // BROADCAST and SERVICE use only intents[0]; extra intents are ignored, and only
            // ACTIVITIES passes the whole array on.
            result = sendBroadcast(context, intents[0]);
            break;

        case SERVICE:
            // When AppUtility.isStartServiceInAnotherThread() is true, the start happens on a new
            // thread and this result is always true, whatever the actual start does.
            result = startService(
                    context,
                    intents[0],
                    AppUtility.isStartServiceInAnotherThread());
            break;

        case ACTIVITIES:
            result = startActivities(context, intents);
            break;

        // Any IntentType value not handled above ends in an IllegalArgumentException that names
        // the value.
        default:
            {
                final String format = "IntentType Enum Object is not applicable. [%s]";
                final String message = String.format(Locale.getDefault(), format, intentType);
                throw new IllegalArgumentException(message);
            }
        }

        Logger.v("out: result=" + result);
        return result;
    }

    /**
     * インテント配信予約の解除をします。
     * @param context (in) (Context; android.content.Context) Context Object.
     * @param intentType (in) (IntentType; IReservationConstant.IntentType) Intent Type Enum Object.
     * @param intents (in) (Vararg: array of Intent; android.content.Intent[]) Intent Object(Array).
     * @exception NullPointerException Context Object is null.
     * @exception NullPointerException IntentType Enum Object is null.
     * @exception IllegalArgumentException Intent Object is null or empty.
     */
    public static final void cancelTransfer(Context context, IntentType intentType, Intent... intents) {
        // Only AlarmManager registrations are cancelled; a delivery already queued by
        // waitAndTransfer still runs after its sleep. Null or empty input throws, as described for
        // unsubscribeAlarmManager.
        unsubscribeAlarmManager(context, intentType, intents);
    }

    /**
     * サービスを停止します。
     * @param context (Context; android.content.Context) Context Object.
     * @param intent (Intent; android.content.Intent) Intent Object.
     * @return <code>true</code> if Service will be stopped. <code>false</code> if Service won't be stopped.
     * @exception NullPointerException Context Object is null.
     * @exception NullPointerException Intent Object is null.
     */
    public static final boolean stopService(Context context, final Intent intent) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intent == null) {
            throw new NullPointerException("Intent Object is null.");
        }

        // ========== ========== ========== ========== ==========

        final String insIntentText = AndroidUtility.getIntentText(intent);

        boolean result = false;
        Exception error = null;

        try {
            // Context.stopService returns false when no such service was running; exceptions are
            // caught so the caller always gets a boolean.
            result = context.stopService(intent);
        } catch (final Exception e) {
            error = e;
        }

        if (result) {
            Logger.i("Stop Service is Successful. [%1$s]", insIntentText);
        } else {
            // The error may be null here, when stopService returned false without throwing, so the
            // log then carries no exception.
            Logger.w(error, "Stop Service is Failed. [%1$s]", insIntentText);
        }

        return result;
    }

    /**
     * サービスをバインドします。
     * @param context (in) (Context; android.content.Context) Context Object.
     * @param intent (in) (Intent; android.content.Intent) Intent Object.
     * @param connection (in) (ServiceConnection; android.content.ServiceConnection) ServiceConnection Object.
     * @param flags (in) (int) Flags. (e.g. <code>Context.BIND_AUTO_CREATE</code>)
     * @param anotherThreadEnabled (in) (boolean) Another Thread Flag. <code>true</code> if anotherThreadEnabled. <code>false</code> if not anotherThreadEnabled.
     * @return <code>true</code> if Service will be bound. <code>false</code> if Service won't be bound.
     * @exception NullPointerException Context Object is null.
     * @exception NullPointerException Intent Object is null.
     * @exception NullPointerException ServiceConnection Object is null.
     */
    public static final boolean bindService(
            final Context context,
            final Intent intent,
            final ServiceConnection connection,
            final int flags,
            final boolean anotherThreadEnabled) {
        // With anotherThreadEnabled, true is returned at once; the real bind result is only
        // logged, and the null checks throw on the new thread instead of reaching the caller.
        if (anotherThreadEnabled) {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    bindService(context, intent, connection, flags);
                }
            };
            new Thread(task, "PT 3105").start();
            return true;
        } else {
            return bindService(context, intent, connection, flags);
        }
    }

    /**
     * Does the actual bind on the current thread; both public paths end here.
     */
    private static final boolean bindService(
            Context context,
            Intent intent,
            ServiceConnection connection,
            int flags) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intent == null) {
            throw new NullPointerException("Intent Object is null.");
        }
        if (connection == null) {
            throw new NullPointerException("ServiceConnection Object is null.");
        }

        // ========== ========== ========== ========== ==========

        final String insIntentText = AndroidUtility.getIntentText(intent);

        boolean result = false;
        Exception error = null;

        try {
            // Exceptions from bindService, for example SecurityException, are caught and reported
            // as false along with the logged error.
            result = context.bindService(intent, connection, flags);
        } catch (final Exception e) {
            error = e;
        }

        if (result) {
            Logger.i("Bind Service is Successful. [%1$s]", insIntentText);
        } else {
            Logger.w(error, "Bind Service is Failed. [%1$s]", insIntentText);
        }

        return result;
    }

    /**
     * サービスのバインドを解除します。
     * @param context (in) (Context; android.content.Context) Context Object.
     * @param connection (in) (ServiceConnection; android.content.ServiceConnection) ServiceConnection Object.
     * @return <code>true</code> if Service will be unbound. <code>false</code> if Service won't be unbound.
     * @exception NullPointerException Context Object is null.
     * @exception NullPointerException ServiceConnection Object is null.
     */
    public static final boolean unbindService(Context context, ServiceConnection connection) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (connection == null) {
            throw new NullPointerException("ServiceConnection Object is null.");
        }

        // ========== ========== ========== ========== ==========

        boolean result = true;
        Exception error = null;

        // unbindService returns nothing, so success is assumed unless it throws, for example
        // IllegalArgumentException for a connection that is not bound.
        try {
            context.unbindService(connection);
        } catch (final Exception e) {
            result = false;
            error = e;
        }

        if (result) {
            Logger.i("Unbind Service is Successful.");
        } else {
            Logger.w(error, "Unbind Service is Failed.");
        }

        return result;
    }

    /**
     * 録画ファイル数が制限より小さいかどうかを調べます。
     * @param context (Context; android.content.Context) Context Object.
     * @param type (SegmentType; IReservationConstant.SegmentType) SegmentType Enum Object.
     * @return <code>true</code> if 録画ファイル数が制限より小さい。<br> <code>false</code> if 録画ファイル数が制限以上。
     */
    public static final boolean isRecordingCountValid(Context context, SegmentType type) {
        // The comparison is strict: with a maximum of 100, a count of 99 allows another recording
        // and a count of 100 does not.
        final int currentCount = LTCurrentSdProgramManager.getInstance().getCurrentStorageCount(context, type);
        final int maxCount1 = AppGeneralSetting.getInstance().getRecordingContentMaxCount();
        return currentCount < maxCount1;
    }

    /**
     * 画面のスリープを解除します。
     * @param context (Context; android.content.Context) Context Object.
     */
    public static final void wakeUp(Context context) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }

        // The PowerManager is used without a null check, so this relies on ServiceLocator always
        // returning one.
        final PowerManager pm = ServiceLocator.getPowerManager(context);
        // An already lit screen returns early, so no wake lock is created.
        if (pm.isScreenOn()) {
            // ディスプレイは、既にスリープ状態が解除されています。
            return;
        }

        final String tag = context.toString();
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on for a while after release, which is what lets the lock be
        // released right away. The context's toString() is used as the lock tag.
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                tag);
        wakeLock.acquire();
        // The lock is handed to WakelockHelper for release straight after acquiring it; the screen
        // stays on only through the ON_AFTER_RELEASE flag.
        WakelockHelper.releaseWakeLock(wakeLock);
    }

    /**
     * 受信の可否を判断します。
     * @param receivingState (TunerInfo; jp.co.quavirel.px02.AirTunerService.Message.TunerInfo) TunerInfo Object.
     * @param type (SegmentType; IReservationConstant.SegmentType) SegmentType Enum Object.
     * @return <code>true</code> if OK. <code>false</code> if NG.
     * @exception NullPointerException SegmentType Enum Object is null.
     */
    public static final boolean isReceptionable(TunerInfo receivingState, IReservationConstant.SegmentType type) {
        // Only the type must be non-null; a null tuner state is allowed and handled below.
        if (type == null) {
            throw new NullPointerException("SegmentType Enum Object is null.");
        }

        // ========== ========== ========== ========== ==========

        // 受信状態がない場合は、受信レベルなしとみなす。

        int receptionLevel;
        // With no tuner state, the lowest value of the NONE reception band is used, so the result
        // depends on how that minimum compares with the configured threshold.
        if (receivingState == null) {
            Reception allReception = LTReceptionNotificationUtility.Reception.NONE;
            receptionLevel = allReception.getMinimum();
        } else {
            receptionLevel = receivingState.GetReceiveLevel();
        }
        Logger.i("Reception Level = [%d]", receptionLevel);
        // FULLSEG is checked against the full-seg threshold, and every other type against the
        // one-seg threshold. The check is inclusive: with a threshold of 2, a level of 2 passes
        // and a level of 1 fails.
        return receptionLevel >= ((IReservationConstant.SegmentType.FULLSEG.equals(type))
                        ? (AppGeneralSetting.getInstance().getReceptionMinimumLevelForFullSeg())
                        : (AppGeneralSetting.getInstance().getReceptionMinimumLevelForOneSeg()));
    }

    /**
     * アプリがアクティブかどうかを調べます。
     * @return <code>true</code> アプリが、アクティブな場合。<br> <code>false</code> アプリが、アクティブでない場合。
     */
    @SuppressWarnings("deprecation")
    public static final boolean isApplicationActivated() {
        // Any missing piece (app instance, ActivityManager or task list) counts as not active
        // instead of throwing.
        App app = App.getInstance();
        if (app == null) {
            // Context Object が取得できない。
            return false;
        }

        final ActivityManager am = ServiceLocator.getActivityManager(app);
        if (am == null) {
            // ActivityManager Object が取得できない。
            return false;
        }

        // getRunningTasks is deprecated, and on newer Android versions it returns only the
        // caller's own tasks; up to 100 tasks are requested.
        final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100 /* enough size */);
        if ((tasks == null) || (tasks.isEmpty())) {
            // RunningTaskInfo Object が取得できない。
            return false;
        }

        // Each task's root (baseActivity) is matched, so true means some task was started from
        // LTFirstActivity, even if another activity is now in front of it.
        for (final RunningTaskInfo task : tasks) {
          if (task == null) {
              continue;
          }

          final ComponentName baseActivity = task.baseActivity;
          if (baseActivity == null) {
              continue;
          }

          final String activityName = baseActivity.getClassName();

          if (LTFirstActivity.class.getName().equals(activityName)) {
              return true;
          }
        }
        // タスクリストの中に LTFirstActivity がなかった場合は、
        // アクティビティがアクティブでないと判断する。
        return false;
    }


    /**
     * スクリーンがアクティブかどうかを調べます。
     * @return <code>true</code> スクリーンが、アクティブな場合。<br> <code>false</code> スクリーンが、アクティブでない場合。
     */
    @SuppressWarnings("deprecation")
    public static final boolean isApplicationScreenActivated() {
        // Same checks as isApplicationActivated, but below it is each task's topActivity that is
        // matched, held in a variable named baseActivity.
        App app = App.getInstance();
        if (app == null) {
            // Context Object が取得できない。
            return false;
        }

        final ActivityManager am = ServiceLocator.getActivityManager(app);
        if (am == null) {
            // ActivityManager Object が取得できない。
            return false;
        }

        final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100 /* enough size */);
        if ((tasks == null) || (tasks.isEmpty())) {
            // RunningTaskInfo Object が取得できない。
            return false;
        }

        // True when LTScreenActivity is the top activity of any returned task; this does not check
        // which task is in the foreground.
        for (final RunningTaskInfo task : tasks) {
          if (task == null) {
              continue;
          }

          final ComponentName baseActivity = task.topActivity;
          if (baseActivity == null) {
              continue;
          }

          final String activityName = baseActivity.getClassName();

          if (LTScreenActivity.class.getName().equals(activityName)) {
              return true;
          }
        }
        // タスクリストの中に LTScreenActivity がなかった場合は、
        // アクティビティがアクティブでないと判断する。
        return false;
    }

    /**
     * 指定した Activity のtop状態への遷移（または top 状態からの離脱）を待ちます。
     * <p>
     * - タスクリストが取得できない場合は、
     * <code>null</code>が返ります。
     * </p><p>
     * - wantTop が <code>true</code> の場合は、いずれかのタスクの topActivity が
     * activityClass になった時点で <code>true</code>が返ります。
     * </p><p>
     * - wantTop が <code>false</code> の場合は、どのタスクの topActivity も
     * activityClass でなくなった時点で <code>true</code>が返ります。
     * </p><p>
     * - リトライ回数を超えた場合は、<code>false</code>が返ります。
     * </p>
     * @param activityClass Activity Class object.
     * @param wantTop <code>true</code> to wait until it becomes top, <code>false</code> to wait until it is no longer top.
     * @param intervalMillis Retry interval for reduce CPU load.
     * @param retryCount Retry count for timeout emulation.
     * @return <code>true</code> if the requested state is reached. <br>
     *          <code>false</code> if timed out. <br>
     *          <code>null</code> if error occurs.
     */
    @SuppressWarnings("deprecation")
    public static final Boolean waitTopActivityTransition(
            final Class<?> activityClass,
            final boolean wantTop,
            final int intervalMillis,
            int retryCount) {
        // Errors return null, not false, so callers must check for null before unboxing the
        // Boolean or they get a NullPointerException.
        if (activityClass == null) {
            LoggerRTM.e("target activity is null.");
            return null;
        }

        final Context context = App.getInstance();
        if (context == null) {
            LoggerRTM.e("context == null");
            return null;
        }

        final ActivityManager am = ServiceLocator.getActivityManager(context);
        if (am == null) {
            LoggerRTM.e("am == null");
            return null;
        }

        // ========== ========== ========== ========== ==========

        while (true) {
            // The task list is read again on every pass; if it comes back empty partway through
            // the wait, the method returns null instead of false.
            final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100 /* enough size */);
            if ((tasks == null) || (tasks.isEmpty())) {
                LoggerRTM.e("task list is null or empty");
                return null;
            }

            // Waiting for the activity to leave starts as satisfied and turns false only if some
            // task still has it on top; waiting for it to arrive starts as unsatisfied.
            boolean detectable = !wantTop;
            findtop:
            for (final RunningTaskInfo task : tasks) {
              if (task == null) {
                  continue;
              }

              final ComponentName topActivity = task.topActivity;
              Logger.i("topActivity:%s numOfActivities:%d", topActivity, task.numActivities);
              if (topActivity == null) {
                  continue;
              }

              // In both modes the first task whose top activity matches settles the pass, so the
              // scan stops there.
              if (wantTop) {
                  if (activityClass.getName().equals(topActivity.getClassName())) {
                      detectable = true;
                      break findtop;
                  }
              } else {
                  if (activityClass.getName().equals(topActivity.getClassName())) {
                      detectable = false;
                      break findtop;
                  }
              }
            }

            // The pre-decrement allows retryCount sleeps and retryCount+1 checks; for example,
            // retryCount 3 with an interval of 100 ms checks at about 0, 100, 200 and 300 ms and
            // then returns false. A retryCount of 0 or less gives one check only.
            if ( (!detectable) && (0 <= --retryCount) ) {
                try {
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop keeps going; the thread's
                    // interrupt status is left cleared.
                    e.printStackTrace();
                }

                continue;
            }

            // Reached either when the wanted state holds (true) or when the retries are used up
            // (false).
            return detectable;
        }
    }

    /**
     * 指定したセグメント種別の、利用可能な録画容量(MB)です。
     * @param type (SegmentType; IReservationConstant.SegmentType) SegmentType Enum Object.
     * @return Available recording capacity [MB].
     * @exception NullPointerException SegmentType Enum Object is null.
     */
    @SuppressWarnings("unused")
    public static final int getAvailableRecordingCapacityInMegabytes(SegmentType type) {
        // FULLSEG reads the full-seg capacity, and every other type reads the general capacity
        // setting.
        if (type == null) {
            throw new NullPointerException("SegmentType Enum Object is null.");
        }

        // ========== ========== ========== ========== ==========

        final int result;

        switch (type) {
        case FULLSEG:
            result = AppGeneralSetting.getInstance().getAvailableFsRecordingCapacityInMegabytes();
            break;

        default:
            result = AppGeneralSetting.getInstance().getAvailableRecordingCapacityInMegabytes();
            break;
        }

        return result;
    }

    /**
     * 指定したセグメント種別の、利用可能な録画容量(KB)です。
     * @param type (SegmentType; IReservationConstant.SegmentType) SegmentType Enum Object.
     * @return Available recording capacity [KB].
     * @exception NullPointerException SegmentType Enum Object is null.
     */
    public static final int getAvailableRecordingCapacityInKilobytes(SegmentType type) {
        // A null type throws before any setting is read.
        if (type == null) {
            throw new NullPointerException("SegmentType Enum Object is null.");
        }

        // ========== ========== ========== ========== ==========

        final int result;

        // Same split as the megabyte version: FULLSEG uses the full-seg kilobyte setting, and
        // every other type uses the general one.
        switch (type) {
        case FULLSEG:
            result = AppGeneralSetting.getInstance().getAvailableFsRecordingCapacityInKilobytes();
            break;

        default:
            result = AppGeneralSetting.getInstance().getAvailableRecordingCapacityInKilobytes();
            break;
        }

        return result;
    }

    /**
     * サービスID、StationIDからチャンネルデータを取得する。
     * @param serviceId (in) (int) サービスID。
     * @param stationId (in) (int) 放送局ID 。
     * @return チャンネルデータ。
     */
    @SuppressWarnings("unused")
    public static final LTChannelData getChannelData(final int serviceId, final int stationId) {

        // サービスID, ステーションIDからチャンネルデータを取得する。
        IFunc1<LTStationChannelData, LTChannelData> selectChannelData =
                new IFunc1<LTStationChannelData, LTChannelData>() {
            // Null station data gives null, so the two lookups below can pass their results
            // straight in.
            @Override
            public LTChannelData invoke(LTStationChannelData st) {
                if (st == null) {
                    return null;
                }

                // Slots 0 through 26 are scanned; the first slot whose service ID matches is
                // returned, and null slots are skipped.
                int max = 27;

                // サービスIDからチャンネルデータを取得する。
                for (int i = 0; i < max; i++) {
                    LTChannelData data = st.getData(i);
                    if ((data != null) && (data.getServiceID() == serviceId)) {
                        return data;
                    }
                }
                return null;
            }
        };

        // ステーションIDからStationデータを取得して、取得できた場合はチャンネルデータを返す。
        LTStationChannelData stationData = LTStationChannelManager.getInstance()
                .getAppropriateCurrentStationData(String.valueOf(stationId), serviceId);
        // The first attempt passes the station ID as a decimal string, for example 12 becomes
        // "12"; only when that gives no station data is the lookup repeated with a null station
        // ID.
        if (stationData != null) {
            // チャンネルデータを取得して返す。
            return selectChannelData.invoke(stationData);
        }

        // 取得できない場合は、ステーションIDをnullにしてチャンネルデータを取得してみる。
        stationData = LTStationChannelManager.getInstance()
                .getAppropriateCurrentStationData(null, serviceId);
        // The fallback with a null station ID finds a station by service ID alone; if even that
        // fails, the method returns null.
        if (stationData != null) {
            // チャンネルデータを取得して返す。
            return selectChannelData.invoke(stationData);
        }

        // 取得できなかった。
        return null;
    }

    /**
     * 指定した録画のタイプに応じた録画種別設定選択肢のインデックスを取得します。
     * @param context (Context; android.content.Context)
     * @param reservationType (ReservationType; IReservationConstant.ReservationType) ReservationType Enum Object.
     * @param segmentType (SegmentType; IReservationConstant.SegmentType) SegmentType Enum Object.
     * @return reservation_execute_type_oneseg_only リソースのインデックス。見つからなければマイナス。
     */
    public static final int getReservationTypeSelection(Context context,
            IReservationConstant.ReservationType reservationType, IReservationConstant.SegmentType segmentType) {
        // All three arguments are required, and each null throws its own NullPointerException.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (reservationType == null) {
            throw new NullPointerException("ReservationType Enum Object is null.");
        }
        if (segmentType == null) {
            throw new NullPointerException("SegmentType Enum Object is null.");
        }

        // ========== ========== ========== ========== ==========

        // 録画タイプ・セグメントタイプから設定項目文字列を取得する。
        final String recType = CustomUtility.getReservationTypeText(
                context,
                reservationType,
                segmentType);

        // リソースから録画タイプ設定項目を取得して、対象の録画タイプの Index を返す。
        final String[] items = context.getResources().getStringArray(
                ResourceResolver.getId(R.array.reservation_execute_type_oneseg_only));

        // The label from CustomUtility must equal an array entry exactly; indexOf returns -1 when
        // nothing matches, which is the negative value described in the Javadoc.
        return Arrays.asList(items).indexOf(recType);
    }

    /**
     * 録画終了日時が録画開始日時から日付をまたいでいるかどうかを調べます。
     * @param beginCal (Calendar; java.util.Calendar) 録画開始日時。
     * @param endCal (Calendar; java.util.Calendar) 録画終了日時。
     * @return <code>true</code> if stride. <br> <code>false</code> if not stride.
     */
    public static final boolean isDateTimeStridden(Calendar beginCal, Calendar endCal) {

        // A null on either side gives false. Otherwise both times are truncated to the date and
        // compared: a recording from 23:30 to 00:30 the next day has different dates and gives
        // true. Any date difference counts, including an end date before the start date.
        if ((beginCal == null) || (endCal == null)) {
            // 特定不可。
            return false;
        }

        // ------------------------------
        // 録画開始年月日
        // ------------------------------

        // 録画開始年月日 ※時分秒は無視。
        Calendar beginDate = DateTimeUtility.truncate(beginCal, Calendar.DATE);

        // ------------------------------
        // 録画終了年月日
        // ------------------------------

        // 録画終了年月日を設定 ※時分秒は無視。
        Calendar endDate = DateTimeUtility.truncate(endCal, Calendar.DATE);

        // ------------------------------
        // 録画開始年月日と、録画終了年月日が違うかどうかを調べて返す。
        // ------------------------------

        // 日時同士を比較して、日付が違う場合はストライドしている。
        return (beginDate.compareTo(endDate)) == 0 ? false : true;
    }

    /**
     * 指定した曜日群から、録画終了日時を考慮した曜日群を取得します。
     * <p>
     * 録画終了時間が、録画開始時間をストライドするかどうかを調べて、
     * ストライドして日付けが変わる場合は元の曜日に加えて翌日の曜日も含めますが、
     * ストライドしない場合は、データをそのまま返します。
     * </p>
     * @param beginCal (Calendar; java.util.Calendar) 録画開始日時。
     * @param endCal (Calendar; java.util.Calendar) 録画終了日時。
     * @param dayOfWeeks (DayOfWeek; LTReservationEntity.DayOfWeek) DayOfWeek Enum.
     * @return Strided Day of the weeks. <code>null</code> if dayOfWeeks is null.
     */
    public static final Collection<DayOfWeek> getRepeatDayOfTheWeeksForStride(
            Calendar beginCal,
            Calendar endCal,
            DayOfWeek... dayOfWeeks) {

        // The three results differ: null for null input, a fixed-size list backed by the caller's
        // array when there is no stride, and an unmodifiable set when there is a stride.
        if (dayOfWeeks == null) {
            // データなし。
            return null;
        }

        // ------------------------------
        // 録画開始／終了年月日のストライドのチェック。
        // ------------------------------

        // 開始／終了日時がない場合は、そのまま返す。
        if ((beginCal == null) || (endCal == null)) {
            // With a missing start or end time, the days are returned as given, nulls included,
            // with no stride check.
            return Arrays.asList(dayOfWeeks);
        }

        // The stride test is the same date comparison as isDateTimeStridden, so a recording that
        // ends on a later calendar date adds the following weekdays.
        boolean stridden = isDateTimeStridden(beginCal, endCal);

        if (!stridden) {
            // ストライドしていないので、そのまま返す。
            return Arrays.asList(dayOfWeeks);
        }

        // 新しい曜日グループへ追加済みかどうかの要素。
        final Set<DayOfWeek> newRepeatDayOfTheWeeks = new HashSet<DayOfWeek>(DayOfWeek.values().length);

        // ------------------------------
        // GroupDayOfTheWeeksを１日ずらす。
        // ------------------------------

        // 全ての曜日について処理。
        for (final DayOfWeek day : dayOfWeeks) {
            // Null entries are dropped only on this stride path; the non-stride paths above keep
            // them.
            if (day == null) {
                // 次。
                continue;
            }

            // 曜日を１日ずらしたものを取得する。
            DayOfWeek next = DayOfWeek.getNext(day);

            // ずれる前の曜日と、ずらした後の曜日は両方ともセットする。
            // 順不同。
            newRepeatDayOfTheWeeks.add(day);
            // Both the original day and the day from getNext are added, and the set merges
            // duplicates: inputs whose next days overlap, such as two consecutive days, give three
            // entries, not four.
            newRepeatDayOfTheWeeks.add(next);
        }

        // The result is backed by a HashSet, so iteration order is not the weekday order or the
        // input order.
        return Collections.unmodifiableCollection(newRepeatDayOfTheWeeks);
    }

    /**
     * ウォッチ用のアラームタイプの設定値を取得します。
     * <p>
     * 設定値がない場合、またはNONE（しない）の場合は、代わりにSOON（直前）を返します。
     * </p>
     * @return ウォッチ用のアラームタイプの設定値。
     */
    public static final AlarmType getAlarmTypeSettngForWatch() {

        // アラームタイプを取得。
        AlarmType alarmType = LTSharedPreferences.getInstance().getAlarmType(App.getInstance());
        // Both a missing setting and NONE are turned into SOON, so a watch reservation always gets
        // some alarm.
        if (alarmType == null) {
            // 設定がない場合は、直前にする。
            return AlarmType.SOON;
        }

        if (AlarmType.NONE.equals(alarmType)) {
            // アラームオプションが、しないとなっている場合は、直前にする。
            alarmType = AlarmType.SOON;
        }

        return alarmType;
    }

    /**
     * 最も近い録画予約に対するアラームタイプを取得します。
     * @return AlarmType of the Nearest Reservation data.
     */
    public static final AlarmType getAlarmTypeForNearest() {
        // The nearest reservation from LTReservationDataAccess.selectNearest is passed straight to
        // AlarmType.fromReservation; what is returned when no reservation exists is up to
        // fromReservation.
        return AlarmType.fromReservation(LTReservationDataAccess.selectNearest(App.getInstance()));
    }

    /**
     * 最も近い録画予約に対するアラームタイプが、指定したアラームタイプにマッチするかを判定します。
     * @return <code>true</code> if matched. <br> <code>false</code> if not matched or AlarmType Enum Object is null.
     */
    public static final boolean isMatchAlarmTypeForNearest(AlarmType alarmType) {
        // A null argument is treated as not matching, and no database lookup is made.
        if (alarmType == null) {
            return false;
        }
        // equals is called on the argument, which is non-null here, so a null result from
        // getAlarmTypeForNearest simply gives false.
        return alarmType.equals(getAlarmTypeForNearest());
    }

    /**
     * Tries three keys from the Intent in a fixed order (row ID, tuner reservation ID, start-info
     * reservation ID) and returns the first reservation found.
     */
    private static final LTReservationEntity selectReservation(final Context context, final Intent intent) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intent == null) {
            throw new NullPointerException("Intent Object is null.");
        }

        // ========== ========== ========== ========== ==========

        // リザベーション取得機能。
        IFunc1<Integer, LTReservationEntity> func1 = new IFunc1<Integer, LTReservationEntity>() {
            @Override
            public LTReservationEntity invoke(Integer rowId) {
                // A null or Integer.MIN_VALUE ID is treated as absent, so no query is made for it.
                if ((rowId == null) || (rowId == Integer.MIN_VALUE)) {
                    // 無効。
                    return null;
                }

                // Each of the three keys is passed to the same LTReservationDataAccess.select
                // call, and its result is cast to LTReservationEntity.
                return (LTReservationEntity) LTReservationDataAccess.select(context, rowId);
            }
        };

        // ========== ========== ========== ========== ==========

        // 録画データキーで取得。
        LTReservationEntity res = func1.invoke(IntentHelper.getRowId(intent));
        // The row ID is tried first; a later key is used only when the earlier one finds nothing.
        if (res != null) {
            return res;
        }

        // ------------------------------

        // チューナー録画予約 ID で取得。
        res = func1.invoke(IntentHelper.getTunerReservationId(intent));
        // The tuner reservation ID goes through the same select call as the row ID.
        if (res != null) {
            return res;
        }

        // ------------------------------

        // 録画開始情報で取得。
        final ReservationStartInfo info = IntentHelper.getStartInfo(intent);
        // Start info is optional; without it, or with no match for its reservation ID, the method
        // returns null.
        if (info != null) {
            res = func1.invoke(info.getReservationId());
            if (res != null) {
                return res;
            }
        }

        // 全て失敗。
        return null;
    }

    /**
     * All intents are passed together, so they become a stack of activities with the last one on
     * top; success only means no exception was thrown.
     */
    private static final boolean startActivities(Context context, Intent... intents) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if ((intents == null) || (intents.length == 0) || (intents[0] == null)) {
            throw new IllegalArgumentException("Intent Objects is null or empty.");
        }

        // ========== ========== ========== ========== ==========

        final String insIntentText = IntentHelper.getIntentText(intents);

        boolean result = false;
        Exception error = null;

        try {
            // Starting activities from a context that is not an Activity, without
            // FLAG_ACTIVITY_NEW_TASK, throws; that is caught here and reported as false.
            context.startActivities(intents);
            result = true;
        } catch (Exception e) {
            error = e;
        }

        if (result) {
            Logger.i("Start Activities is Successful. [%1$s]", insIntentText);
        } else {
            Logger.w(error, "Start Activities is Failed. [%1$s]", insIntentText);
        }

        return result;
    }

    private static final boolean startService(
            final Context context,
            final Intent intent,
            final boolean anotherThreadEnabled) {
        // On the thread path, true only means the thread started; the result of the real start is
        // only logged.
        if (anotherThreadEnabled) {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    startService(context, intent);
                }
            };
            new Thread(task, "PT 3105").start();
            return true;
        } else {
            return startService(context, intent);
        }
    }

    private static final boolean startService(Context context, Intent intent) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intent == null) {
            throw new NullPointerException("Intent Object is null.");
        }

        // ========== ========== ========== ========== ==========

        final String insIntentText = AndroidUtility.getIntentText(intent);

        boolean result = false;
        Exception error = null;

        try {
            // The ComponentName returned by startService is ignored, so a start that returns null
            // still counts as success; only an exception, such as a start refused while in the
            // background, gives false.
            context.startService(intent);
            result = true;
        } catch (Exception e) {
            error = e;
        }

        if (result) {
            Logger.i("Start Service is Successful. [%1$s]", insIntentText);
        } else {
            Logger.w(error, "Start Service is Failed. [%1$s]", insIntentText);
        }

        return result;
    }

    private static final boolean sendBroadcast(Context context, Intent intent) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intent == null) {
            throw new NullPointerException("Intent Object is null.");
        }

        // ========== ========== ========== ========== ==========

        final String insIntentText = AndroidUtility.getIntentText(intent);

        boolean result = false;
        Exception error = null;

        // ウォッチ準備・開始の通知は、フォアグラウンドサービスとして起動する。
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                && (intent.getAction().equals("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_PREPARE_FOR_WATCH")
                        || (intent.getAction().equals("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_BEGIN_WATCH")))) {
            // From API 26, the two watch notification actions are not broadcast but sent to
            // ReservationService as a foreground service start, and setClassName changes the
            // caller's Intent. The intent must have an action on these versions, because
            // getAction() is compared directly.
            intent.setClassName(
                    "jp.quavirel.px02.stationtv.localtuner.full.app",
                    "jp.quavirel.px02.stationtv.localtuner.full.services.reservation.ReservationService");
            try {
                // A service started with startForegroundService must call startForeground soon
                // afterwards, so this depends on ReservationService doing that.
                context.startForegroundService(intent);
                result = true;
            } catch (Exception e) {
                error = e;
            }

            if (result) {
                Logger.i("startForegroundService is Successful. [%1$s]", insIntentText);
            } else {
                Logger.w(error, "startForegroundService is Failed. [%1$s]", insIntentText);
            }

            // The foreground-service path returns here, so these two actions are never broadcast
            // on API 26 and later.
            return result;
        }
        try {
            // Every other action, and all actions before API 26, are sent as a normal broadcast;
            // an exception is logged and gives false.
            context.sendBroadcast(intent);
            result = true;
        } catch (Exception e) {
            error = e;
        }

        if (result) {
            Logger.i("Send Broadcast is Successful. [%1$s]", insIntentText);
        } else {
            Logger.w(error, "Send Broadcast is Failed. [%1$s]", insIntentText);
        }

        return result;
    }

    /**
     * Validates the same way as unsubscribeAlarmManager, then clears the old registration before
     * adding the new one, so each intent set has at most one pending alarm from here.
     */
    private static final void subscribeAlarmManager(Context context,
            long triggerAtMillis,
            IntentType intentType,
            Intent... intents) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intentType == null) {
            throw new NullPointerException("IntentType Enum Object is null.");
        }
        if ((intents == null) || (intents.length == 0) || (intents[0] == null)) {
            throw new IllegalArgumentException("Intent Object is null or empty.");
        }

        // 登録済みの同じインテントを解除してから登録する。
        unsubscribeAlarmManager(context, intentType, intents);

        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so the alarm carries
        // the extras of the intents given now.
        final PendingIntent pendingIntent = IntentHelper.getPendingIntent(
                context,
                intentType,
                PendingIntent.FLAG_CANCEL_CURRENT,
                0,
                intents);

        // The alarm is registered through ReservationServiceClient.setAlarm and not through
        // AlarmManager directly; whatever that call does with the time is not checked here.
        ReservationServiceClient.setAlarm(
                context,
                triggerAtMillis,
                pendingIntent);

        final String insIntentText = IntentHelper.getIntentText(intents);
        Date d = new Date(triggerAtMillis);
        // The logged time always uses the Japanese locale for the weekday, whatever the device's
        // language, next to the raw milliseconds.
        Logger.i("Subscribed to AlarmManager. (Date Time = [%1$s, @%2$d], [%3$s])",
                new SimpleDateFormat("yyyy/MM/dd(E) HH:mm:ss.SSS", Locale.JAPAN).format(d),
                triggerAtMillis,
                insIntentText);
    }

    /**
     * Throws on null context or type and on empty intents; transferDirectly and
     * subscribeAlarmManager check these first, so this throws only through cancelTransfer.
     */
    private static final void unsubscribeAlarmManager(Context context, IntentType intentType, Intent... intents) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (intentType == null) {
            throw new NullPointerException("IntentType Enum Object is null.");
        }
        if ((intents == null || intents.length == 0 || intents[0] == null)) {
            throw new IllegalArgumentException("Intent Object is null or empty.");
        }

        // 対象の PendingIntent を取得。
        final PendingIntent pendingIntent;
        // Below Android M the lookup uses FLAG_CANCEL_CURRENT; from M on it uses flags 0. Either
        // way the PendingIntent obtained is cancelled just below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 対象の PendingIntent を取得します。
            pendingIntent = IntentHelper.getPendingIntent(
                    context,
                    intentType,
                    PendingIntent.FLAG_CANCEL_CURRENT,
                    0,
                    intents);
        } else {
            // 対象の PendingIntent を取得します。
            pendingIntent = IntentHelper.getPendingIntent(
                    context,
                    intentType,
                    0,
                    0,
                    intents);
        }

        final AlarmManager alarmManager = ServiceLocator.getAlarmManager(context);

        // The alarm is cancelled first and then the PendingIntent itself, so an old matching
        // PendingIntent is not reused by a later registration.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        final String insIntentText = IntentHelper.getIntentText(intents);
        Logger.i("Unsubscribed from AlarmManager. [%1$s]", insIntentText);
    }

    //==========================================================================
    // Constructor.
    //==========================================================================

    private ReservationUtility() {
    }

}
