/*
 * Keeps the TV app's user mute in static fields, stored separately for the plugged and unplugged
 * audio routes and applied through AudioOutputManager under flag 1024. init restores the saved
 * mute, and updatePluggedState reapplies the mute stored for whichever route becomes active.
 * Volume-key presses and music-volume changes switch mute off. When music may play alongside TV,
 * audio focus is dropped while muted and taken while not.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.VolumeManager;
import jp.quavirel.px02.stationtv.common.VolumeMusicObserver;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public final class VolumeManagerWrapper {

    /**
     * Remembered mute for each route; setMute writes the one that matches VolumeManager's current
     * plugged state.
     */
    private static boolean mPluggedMute = false;
    private static boolean mSystemMute = false;
    private static Context mApplicationContext;

    /**
     * Both route flags start unmuted, then a persisted mute is applied to whichever route is
     * active at that moment.
     */
    public static void init(Context context) {

        mPluggedMute = false;
        mSystemMute = false;

        if (context != null)
            mApplicationContext = context.getApplicationContext();
        // Restore the saved mute state
        if (LTSharedPreferences.getInstance().getVolumeMute(context) == true) {
            setMute(true);
        }

    }

    public static boolean changeVolume(Context context, boolean warch_tv_mincho, boolean force) {
        return false;
    }


    public static void restoreVolume() {
    }

    /**
     * Applies the mute remembered for the route just switched to. Example: if the user muted while
     * plugged and mSystemMute is false, unplugging enables audio, and plugging back in mutes it
     * again. Always returns true.
     */
    public static boolean updatePluggedState(boolean isPlugged) {

        Logger.v("isPlugged=" + isPlugged + ", mPluggedMute=" + mPluggedMute
                + ", mSystemMute=" + mSystemMute);
        if (isPlugged) {
            boolean mute = mPluggedMute;
            AudioOutputManager.getInstance().enableAudio(!mute, 1024);
            mPluggedMute = mute;
        } else {
            boolean mute = mSystemMute;
            AudioOutputManager.getInstance().enableAudio(!mute, 1024);
            mSystemMute = mute;
        }

        if (AppUtility.isEnablePlayingMusicWhileWatchingTV() == true) {

            if (isMute() == true) {
                Logger.v("disableAudioFocus");
                AudioOutputManager.getInstance().disableAudioFocus();
            } else {
                Logger.v("enableAudioFocus");
                AudioOutputManager.getInstance().enableAudioFocus();
            }
        }
        return true;
    }

    public static void showVolumePanel(Context context, int direction) {
        if (context == null) {
            Logger.w("context is null");
            return;
        }
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            Logger.w("AudioManager is null");
            return;
        }
        VolumeManager.adjustVolume(am, direction, AudioManager.FLAG_SHOW_UI);
        // Any real up or down press unmutes; ADJUST_SAME only shows the panel.
        if (direction != AudioManager.ADJUST_SAME) {
            setMute(false);
        }
    }

    // 1024: user mute setting
    public static boolean isMute() {
        return AudioOutputManager.getInstance().isMute(1024);
    }

    /**
     * Applies the mute at once and stores it under the current route, so updatePluggedState can
     * restore it on the next route change.
     */
    public static void setMute(boolean mute) {
        Logger.v("setMute:" + mute);
        AudioOutputManager.getInstance().enableAudio(!mute, 1024);
        if (VolumeManager.getInstance().isPlugged() == true) {
            Logger.v("plugged setMute:" + mute);
            mPluggedMute = mute;
        } else {
            Logger.v("unplugged setMute:" + mute);
            mSystemMute = mute;
        }
    }

    public static boolean toggleMute() {
        boolean mute = !isMute();
        setMute(mute);
        return mute;
    }

    public static VolumeMusicObserver getContentObserver() {
        VolumeMusicObserver observer = new VolumeMusicObserver(new Handler());
        return observer;
    }

    /**
     * Unmutes the user mute and returns true only if it was muted. It changes nothing when
     * music-with-TV mode keeps the mute or when mute flag 128 is set, a case the log ties to
     * missing audio focus.
     */
    public static boolean onVolumeMusicChanged() {
        boolean wasChanged = false;
        Logger.v("in");
        if (AppUtility.isEnablePlayingMusicWhileWatchingTV() == true && isMute() == true) {
            Logger.v("out: isEnablePlayingMusicWhileWatchingTV and isMute");
            return false;
        }


        if (AudioOutputManager.getInstance().isMute(128) == true) {
            Logger.d("out: don't mute off, because app hasn't audiofocus");
            return false;
        }

        if (isMute() == true) {
            wasChanged = true;
            setMute(false);
            Logger.v("out: setMute(false)");
        } else {
            Logger.v("out: not change");
        }

        return wasChanged;
    }
}
