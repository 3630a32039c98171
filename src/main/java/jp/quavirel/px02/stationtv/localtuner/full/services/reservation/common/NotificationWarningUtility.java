/*
 * Posts and removes three warning notifications, each under its own fixed id, so a repeated
 * warning replaces the one already showing and a cancel removes only its own. Two warnings take
 * their message from a string resource, and the power-save mute warning takes a string the caller
 * formatted. Both paths end in a private warn that prepares the warning channel, builds a
 * high-priority, auto-cancelling, big-text notification and posts it through the
 * NotificationManager. A null context makes each public method a silent no-op.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public final class NotificationWarningUtility {

    /**
     * Distinct ids let the three warnings show at the same time. NotificationManager.notify with
     * an id that is already showing replaces that notification, and cancel removes only the
     * matching one.
     */
    private static final int NOTIFICATION_ID_POWER_SAVE_MODE_MUTE   = 0x80000066;
    private static final int NOTIFICATION_ID_WARNING_LOW_BATTERY    = 0x80000065;
    private static final int NOTIFICATION_ID_WARNING_TEMPERATURE    = 0x80000064;

    public static final void warnTempareture(@NonNull final Context context) {

        warn(context,
             NOTIFICATION_ID_WARNING_TEMPERATURE,
             R.string.activity_title_first,
             R.string.nb_subtitle_app_exit_cpu_limit_start_record,
             android.R.drawable.stat_sys_warning);

        return;
    }

    public static final void warnLowBattery(@NonNull final Context context) {

        warn(context,
             NOTIFICATION_ID_WARNING_LOW_BATTERY,
             R.string.activity_title_first,
             R.string.nb_subtitle_app_exit_low_battery,
             android.R.drawable.stat_sys_warning);

        return;
    }

    /**
     * The caller's already formatted text becomes the body directly, with no resource lookup; the
     * title still comes from a resource.
     */
    public static final void warnPowerSaveModeMute(@NonNull final Context context,
                                                   @NonNull final String formattedDate) {

        warn(context,
             NOTIFICATION_ID_POWER_SAVE_MODE_MUTE,
             R.string.activity_title_first,
             formattedDate,
             android.R.drawable.stat_sys_warning);

        return;
    }

    public static final void cancelTemperature(@NonNull final Context context) {

        cancel(context, NOTIFICATION_ID_WARNING_TEMPERATURE);

        return;
    }

    public static final void cancelLowBattery(@NonNull final Context context) {

        cancel(context, NOTIFICATION_ID_WARNING_LOW_BATTERY);

        return;
    }

    public static final void cancelPowerSaveModeMute(@NonNull final Context context) {

        cancel(context, NOTIFICATION_ID_POWER_SAVE_MODE_MUTE);

        return;
    }

    /**
     * Cancelling an id that is not showing does nothing, so this can be called whatever is
     * currently displayed.
     */
    public static final void cancelAll(@NonNull final Context context) {

        cancelTemperature(context);
        cancelLowBattery(context);
        cancelPowerSaveModeMute(context);

        return;
    }

    private static final void warn(@NonNull final Context context,
                                   final int id,
                                   @StringRes final int title,
                                   @StringRes final int text,
                                   @DrawableRes final int icon) {

        // The null check must come before context.getString, which is the first use of the context
        // here.
        if (context == null) {
            return;
        }

        warn(context, id, title, context.getString(text), icon);

        return;
    }

    private static final void warn(@NonNull final Context context,
                                   final int id,
                                   @StringRes final int title,
                                   @NonNull final String text,
                                   @DrawableRes final int icon) {

        if (context == null) {
            return;
        }

        // The channel is prepared before the builder uses its id, because on API 26 and later a
        // notification posted to a channel that does not exist is not shown.
        NotificationUtility.prepareWarnChannel(context, "NotificationChannel_warn");

        // the builder is set up, built and posted from its initializer
        new NotificationCompat.Builder(context, "NotificationChannel_warn") {{
            final String titleText = context.getString(title);
            setSmallIcon(icon);
            // The same text serves as the ticker, the collapsed body and, through buildForBigText,
            // the expanded body, so a long warning can be read in full.
            setTicker(text);
            setContentTitle(titleText);
            setContentText(text);
            setAutoCancel(true);
            setChannelId("NotificationChannel_warn");
            NotificationUtility.setPriority(this, NotificationCompat.PRIORITY_HIGH);
            NotificationUtility.setEmptyIntent(context, this, 3);

            final Notification notification = NotificationUtility.buildForBigText(this, titleText, text, null);
            // The post happens inside the initializer, so constructing the builder is the whole
            // action; the builder object itself is never kept.
            ServiceLocator.getNotificationManager(context).notify(id, notification);
            Logger.d("NotificationManager#notify (id = [%1$d], notification = [%2$s])",
                     id, notification);
        }};

        return;
    }

    private static final void cancel(@NonNull final Context context,
                                     final int id) {

        if (context == null) {
            return;
        }

        // Removes only the notification with this id and leaves the other two warnings in place.
        ServiceLocator.getNotificationManager(context).cancel(id);
        Logger.d("NotificationManager#cancel (id = [%1$d])", id);

        return;
    }

    private NotificationWarningUtility() {

        return;
    }
}
