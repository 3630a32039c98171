/*
 * Shares one process-wide wake lock among callers by counting requests: wakeLock raises the count
 * and acquires, and release lowers it and frees the lock only at zero. forceRelease frees the lock
 * but keeps the count, so restoreWakelock can acquire it again while requests remain. init must
 * succeed first; until then the methods change the count but touch no lock.
 */
package jp.quavirel.px02.stationtv.commonLib.android;

import android.content.Context;
import android.os.PowerManager;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * WakeLock のヘルパー。
 * インスタンスはプロセスで1つ。wakeLock() の回数を数え、release() で 0 になった時点で解放する。
 * forceRelease() は回数を残したまま解放し、restoreWakelock() で回数が残っていれば取得し直す。
 */
public final class WakelockHelper {
    private static final WakelockHelper sInstance = new WakelockHelper();

    private PowerManager.WakeLock mWakeLock = null;
    private int mCount = 0;

    /**
     * WakeLock を生成（取得はしない）
     * @param context コンテキスト
     * @param levelAndFlags PowerManager のレベルとフラグ
     * @param tag タグ
     * @return WakeLock、生成できない場合は null
     */
    public static final PowerManager.WakeLock makeWakeLock(final Context context, final int levelAndFlags, final String tag) {
        try {
            return ServiceLocator.getPowerManager(context).newWakeLock(levelAndFlags, tag);
        }
        catch (Exception e) {
            Logger.w(e, "makeWakeLock failed");
            return null;
        }
    }

    /**
     * WakeLock を解放（null、未取得、タイムアウト済みは何もしない）
     * @param wakeLock WakeLock
     */
    public static final void releaseWakeLock(final PowerManager.WakeLock wakeLock) {
        if (null != wakeLock && wakeLock.isHeld()) {
            try {
                // Release failures are logged and not thrown to the caller.
                wakeLock.release();
            }
            catch (RuntimeException e) {
                Logger.w(e, "releaseWakeLock failed");
            }
        }
    }

    public static final WakelockHelper getInstance() {
        return sInstance;
    }

    private WakelockHelper() {
    }

    /**
     * 初期化
     * @param context コンテキスト
     * @param levelAndFlags PowerManager のレベルとフラグ
     * @param tag タグ
     */
    public final synchronized void init(final Context context, final int levelAndFlags, final String tag) {
        // A second init is ignored, even with other flags or another tag.
        if (null != mWakeLock) { return; }
        mWakeLock = makeWakeLock(context, levelAndFlags, tag);
        // With reference counting off, one platform release frees the lock however often acquire
        // ran, so mCount is the only count.
        if (null != mWakeLock) { mWakeLock.setReferenceCounted(false); }
    }

    /**
     * WakeLock を取得（回数を加算）
     */
    public final synchronized void wakeLock() {
        ++mCount;
        Logger.d("wakeLock count=%d", mCount);
        acquire();
    }

    /**
     * WakeLock を解放（回数を減算し、0 になったら解放）
     */
    public final synchronized void release() {
        // Extra release calls cannot push the count below zero. Example: wakeLock twice gives 2,
        // release gives 1 and the lock stays held, and release again gives 0 and frees it.
        if (0 < mCount) { --mCount; }
        Logger.d("release count=%d", mCount);
        if (0 == mCount) { releaseWakeLock(mWakeLock); }
    }

    /**
     * 回数に関係なく WakeLock を解放
     */
    public final synchronized void forceRelease() {
        Logger.d("forceRelease count=%d", mCount);
        releaseWakeLock(mWakeLock);
    }

    /**
     * forceRelease() の後、回数が残っていれば WakeLock を取得し直す
     */
    public final synchronized void restoreWakelock() {
        Logger.d("restoreWakelock count=%d", mCount);
        if (0 < mCount) { acquire(); }
    }

    private void acquire() {
        // The isHeld check avoids acquiring a lock that is already held.
        if (null != mWakeLock && false == mWakeLock.isHeld()) { mWakeLock.acquire(); }
    }
}
