/*
 * Returns platform system services, each by passing one Context service-name constant to
 * getSystemService and casting the result to the matching manager type.
 */
package jp.quavirel.px02.stationtv.commonLib.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

/**
 * システムサービスの取得
 */
public final class ServiceLocator {
    /**
     * Each getter depends on its name constant matching its cast, because a wrong pairing would
     * throw ClassCastException at run time. The Context is used only for this lookup and is not
     * kept.
     */
    public static final NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static final ActivityManager getActivityManager(final Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static final PowerManager getPowerManager(final Context context) {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public static final AudioManager getAudioManager(final Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static final AlarmManager getAlarmManager(final Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    // インスタンス生成禁止
    private ServiceLocator() {
    }
}
