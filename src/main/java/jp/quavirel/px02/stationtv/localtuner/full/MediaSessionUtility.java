/*
 * Wraps one MediaSessionCompat so that media button and transport commands reach the caller's
 * session callback, and playback state changes reach the caller's controller callback.
 * createMediaSession builds and activates the session, installs a forwarding callback, reports a
 * playing state and registers a controller on the session token. releaseMediaSession releases the
 * session and clears the field so a new one can be created later. Every method returns without
 * effect below API 21 or from API 26 upward, and createMediaSession does nothing while a session
 * already exists. Play and pause publish a new playback state before forwarding, which reaches the
 * controller callback through the session.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class MediaSessionUtility {
    /**
     * Null before creation and after release. A non-null value blocks a second createMediaSession
     * and is required by updatePlaybackState.
     */
    private MediaSessionCompat mMediaSession = null;

    @TargetApi(21)
    public void createMediaSession(Context context, final MediaSessionCompat.Callback msCallback,
            final MediaControllerCompat.Callback mcCallback) {
        // API LEVEL 21未満および26以上では非サポート
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
            Logger.v("Build.VERSION.SDK_INT(%s) < %s or >= ", Build.VERSION.SDK_INT, 21, 26);
            return;
        }
        Logger.v("DDD_createMediaSession");
        if (mMediaSession != null) {
            Logger.v("mMediaSession already created.");
            return;
        }

        mMediaSession = new MediaSessionCompat(context, context.getPackageName());
        mMediaSession.setActive(true);
        // Each override logs and forwards to msCallback. onPlay, onPause and onMediaButtonEvent
        // add their own steps; the others only forward.
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {

            //
            // MediaControllerCompatからのコマンド
            //

            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                Logger.v("in");
                msCallback.onCommand(command, extras, cb);
                Logger.v("out");
            }


            @Override
            public void onSkipToNext() {
                Logger.v("in");
                msCallback.onSkipToNext();
                Logger.v("out");
            }

            @Override
            public void onSkipToPrevious() {
                Logger.v("in");
                msCallback.onSkipToPrevious();
                Logger.v("out");
            }


            @Override
            public void onSeekTo(long pos) {
                Logger.v("in. pos=" + pos);
                msCallback.onSeekTo(pos);
                Logger.v("out");
            }

            @Override
            public void onFastForward() {
                Logger.v("in");
                msCallback.onFastForward();
                Logger.v("out");
            }


            @Override
            public void onRewind() {
                Logger.v("in");
                msCallback.onRewind();
                Logger.v("out");
            }

            @Override
            public void onPlay() {
                Logger.v("in");
                // Position is always 0; speed is 1.0 for playing and 0.0 for paused. The published
                // state therefore carries no real playback position.
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f);
                msCallback.onPlay();
                Logger.v("out");
            }


            @Override
            public void onPause() {
                Logger.v("in");
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, 0, 0.0f);
                msCallback.onPause();
                Logger.v("out");
            }

            // "ACTION_MEDIA_BUTTON"を受けた場合に呼ばれる
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                Logger.v("in");
                Bundle extras = mediaButtonEvent.getExtras();
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Logger.v("key=%s value=%s (%s)", key, value.toString(), value.getClass().getName());
                }

                // The caller's answer takes priority. Only when it returns false does the support
                // library's default handling run, which turns media key codes into calls such as
                // onPlay and onPause on this same callback.
                boolean ret = msCallback.onMediaButtonEvent(mediaButtonEvent);

                if (true == ret) {
                    Logger.v("out. handled");
                    return true;
                }

                ret = super.onMediaButtonEvent(mediaButtonEvent);
                Logger.v("out. ret=" + ret);
                return ret;
            }

        });

        // MediaControllerが無い場合でも、"ACTION_MEDIA_BUTTON"を伝達させる
        mMediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Request code 0 and an intent holding only ACTION_MEDIA_BUTTON form the broadcast the
        // session registers for media button delivery.
        mMediaSession.setMediaButtonReceiver(
                PendingIntent.getBroadcast(context, 0, new Intent(Intent.ACTION_MEDIA_BUTTON), 0));

        // The session is reported as playing from the start, before any play command arrives.
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f);

        // 状態通知
        try {
            // A RemoteException only skips registering the state callback; the session created
            // above stays active.
            MediaControllerCompat mediaController =
                    new MediaControllerCompat(context, mMediaSession.getSessionToken());

            mediaController.registerCallback(new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    Logger.v("in. state=" + state);
                    mcCallback.onPlaybackStateChanged(state);
                    Logger.v("out");
                }
            });
        } catch (RemoteException e) {
            Logger.d("MediaControllerCompat RemoteException e = " + e);
        }
    }

    @TargetApi(21)
    public void releaseMediaSession() {
        // API LEVEL 21未満および26以上では非サポート
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
            Logger.v("Build.VERSION.SDK_INT(%s) < %s or >= ", Build.VERSION.SDK_INT, 21, 26);
            return;
        }
        if (mMediaSession == null) {
            Logger.v("mMediaSession already released.");
            return;
        }
        mMediaSession.release();
        mMediaSession = null;
    }

    @TargetApi(21)
    private void updatePlaybackState(int state, long position, float playbackSpeed) {
        // API LEVEL 21未満および26以上では非サポート
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
            Logger.v("Build.VERSION.SDK_INT(%s) < %s or >= ", Build.VERSION.SDK_INT, 21, 26);
            return;
        }
        // All seven transport actions are advertised in every state, so pause stays offered while
        // paused and play while playing.
        long actions =
                PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_REWIND;
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, playbackSpeed, SystemClock.elapsedRealtime())
                .build();

        // Assumes mMediaSession is non-null. It is called only from createMediaSession after the
        // session is built, and from that session's callbacks.
        mMediaSession.setPlaybackState(playbackState);
    }
}
