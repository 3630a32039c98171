/*
 * Runs a media session that plays a raw resource and forwards media button key events to
 * LTPlayActivity as a broadcast limited to this package. A client connects through the browser
 * service and starts playback with onPlayFromMediaId. The session callback then keeps the player,
 * the repeat mode and the reported playback state in step. Each play request creates a new player,
 * and the old one is released before it and again when the service is destroyed.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * Android 8.0 以降のバックグラウンド録画用メディアセッション (8.0 未満は MediaSessionUtility)。
 * LTPlayActivity から MediaBrowserCompat で接続され、与えられた raw リソース (無音) をループ再生して
 * メディアボタンを受け取り、LTPlayActivity.ACTION_MEDIA_BUTTON_EVENT として LTPlayActivity に転送します。
 */
public class BackgroundAudioService extends MediaBrowserServiceCompat {

    private static final String MEDIA_ROOT_ID = "BackgroundAudioService";

    private MediaSessionCompat mMediaSession = null;
    private MediaPlayer mMediaPlayer = null;
    private int mRepeatMode = PlaybackStateCompat.REPEAT_MODE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("BackgroundAudioService onCreate");

        mMediaSession = new MediaSessionCompat(this, getPackageName());
        // Media button handling is needed so key presses reach onMediaButtonEvent.
        mMediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(mMediaSessionCallback);
        // Publishing the token lets connecting MediaBrowserCompat clients build a controller for
        // this session.
        setSessionToken(mMediaSession.getSessionToken());
    }

    @Override
    public void onDestroy() {
        Logger.d("BackgroundAudioService onDestroy");
        releasePlayer();
        // After onDestroy the session is released, so no callback may use it again.
        mMediaSession.setActive(false);
        mMediaSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, with no check of its package or uid.
        return new BrowserRoot(MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // There is nothing to browse, so every parent gets an empty list.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Logger.d("onPlayFromMediaId: " + mediaId);
            // Releasing first means a second play request replaces the old player rather than
            // running two.
            releasePlayer();
            // mediaId は raw リソースの ID (R.raw.nosound60)
            mMediaPlayer = MediaPlayer.create(BackgroundAudioService.this, Integer.parseInt(mediaId));
            onPlay();
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            mRepeatMode = repeatMode;
            mMediaSession.setRepeatMode(repeatMode);
            if (mMediaPlayer != null) {
                // A repeat mode set before any player exists is kept in mRepeatMode and applied
                // later in onPlay.
                mMediaPlayer.setLooping(repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE);
            }
        }

        @Override
        public void onPlay() {
            Logger.d("onPlay");
            // The session is made active before playback so it becomes the target for media
            // buttons.
            mMediaSession.setActive(true);
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(mRepeatMode == PlaybackStateCompat.REPEAT_MODE_ONE);
                mMediaPlayer.start();
            }
            // The state is reported as playing even when there is no player.
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 1.0f);
        }

        @Override
        public void onPause() {
            Logger.d("onPause");
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            // Paused is reported even if nothing was playing; speed 0 marks it as stopped moving.
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, 0.0f);
        }

        // "ACTION_MEDIA_BUTTON"を受けた場合に呼ばれる
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            final KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Logger.d("onMediaButtonEvent: " + keyEvent);
            if (keyEvent == null) {
                // Without a key event the default handling applies, which can map the intent to
                // onPlay or onPause.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
            // 無音再生は操作せず、キーをそのまま LTPlayActivity に渡す
            final Intent intent = new Intent(LTPlayActivity.ACTION_MEDIA_BUTTON_EVENT);
            // setPackage limits delivery to this app's own receivers.
            intent.setPackage(getPackageName());
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            sendBroadcast(intent);
            // Returning true marks the key handled, so the default handling does not also call
            // onPlay or onPause; the silent playback keeps running.
            return true;
        }
    };

    private void updatePlaybackState(int state, float playbackSpeed) {
        // The skip, fast-forward, rewind and stop actions have no override here; their keys still
        // reach LTPlayActivity through onMediaButtonEvent.
        final long actions = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_STOP;
        // Position is always 0, stamped with elapsedRealtime as the update time.
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, 0, playbackSpeed, SystemClock.elapsedRealtime())
                .build());
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            // Nulling the field lets the null checks in onPlay, onPause and onSetRepeatMode skip a
            // released player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
