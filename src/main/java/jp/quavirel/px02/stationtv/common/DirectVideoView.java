/*
 * Provides an abstract, transparent, push-buffer SurfaceView that records its Surface and
 * coordinates teardown with the code that renders into it. Creation and destruction callbacks move
 * a counter that the subclass keeps through countUp, countDown and getCreatedSurfaceCount.
 * SurfaceValidCallback.changeValid reports true when the count reaches getMaxSurfaceCount and
 * false when it falls to zero. On destruction the calling thread may block on this view's monitor
 * for up to 4 seconds, if beforeSurfaceDestroyWait returns true, until another thread calls
 * notifyDestroyWaiting. registerSurfaceCallBack sets the index that surfaceChanged passes back to
 * its listener.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public abstract class DirectVideoView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int INDEX_SCREEN_ONESEG_CAPTION = 0;
    public static final int INDEX_SCREEN_FULLSEG_CAPTION = 1;
    public static final int INDEX_PLAY_CAPTION = 2;
    public static final int INDEX_FULLSEG_TEXTSUPER = 3;
    public static final int INDEX_ONESEG_BML = 4;
    public static final int INDEX_FULLSEG_BML = 5;

    private SurfaceHolder mHolder = null;
    private Surface mVideoViewSurface = null;
    /**
     * Set in surfaceCreated and reset to 0 at the end of surfaceDestroyed, so 0 means no live
     * surface has been recorded since the last teardown.
     */
    private int mVideoViewSurfaceHash = 0;
    /**
     * True only while surfaceDestroyed is inside wait(); notifyDestroyWaiting checks it to decide
     * whether to call notify.
     */
    private boolean inSurfaceDestroyWait = false;
    /**
     * Decides whether surfaceDestroyed may wait at all: set true on each surfaceCreated and
     * cleared by notifyDestroyWaiting, so a release signalled before destruction skips the wait.
     */
    private boolean mIsUsed = true;
    private DirectVideoViewInterface surfaceInterface_ = null;
    /**
     * Stays -1 until registerSurfaceCallBack is called, and is passed unchanged to
     * onSurfaceChanged.
     */
    private int surfaceIndex_ = -1;
    private SurfaceValidCallback mSurfaceValidCallback = null;

    public interface DirectVideoViewInterface {
        void onSurfaceChanged(int index);
    }

    public interface SurfaceValidCallback {
        void changeValid(int viewId, boolean valid);
        boolean beforeSurfaceDestroyWait();
    }

    public DirectVideoView(Context context) {
        super(context);
        initView();
    }

    public DirectVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DirectVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Every constructor calls this, registering the view as its own holder callback so the three
     * surface methods below run on lifecycle changes.
     */
    public void initView() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        Logger.v("initView:" + mHolder.getClass().getName());
    }

    public void registerSurfaceCallBack(DirectVideoViewInterface surfaceInterface, int index) {
        surfaceInterface_ = surfaceInterface;
        surfaceIndex_ = index;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The window position is read only for the log line; the listener receives just the
        // registered index.
        int[] pos = new int[2];
        getLocationInWindow(pos);
        int x = pos[0];
        int y = pos[1];
        if (surfaceInterface_ != null) {
            surfaceInterface_.onSurfaceChanged(surfaceIndex_);
        }
        Logger.d("surfaceChanged: surface=" + holder.getSurface() + ", hash=" + mVideoViewSurfaceHash
                + ", width=" + width + ", height=" + height
                + ", x=" + x + ", y=" + y);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface reference is kept after destruction, so getSurface still returns it, while
        // the hash is cleared to 0.
        mVideoViewSurface = holder.getSurface();
        mVideoViewSurfaceHash = mVideoViewSurface.hashCode();
        countUp();
        int remain = getCreatedSurfaceCount();
        Logger.d("surfaceCreated: surface=" + mVideoViewSurface + ", hash=" + mVideoViewSurfaceHash
                + ", create count=" + remain);
        // With a maximum of 2, the first creation leaves the count at 1 and reports nothing; the
        // second brings it to 2 and reports valid once.
        if (getCreatedSurfaceCount() == getMaxSurfaceCount()) {
            Logger.d("surfaceCreated: surface all created");
            if (getSurfaceValidCallback() != null) {
                getSurfaceValidCallback().changeValid(getId(), true);
            }
        }
        mIsUsed = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("surfaceDestroyed: surface=" + holder.getSurface() + ", hash=" + mVideoViewSurfaceHash
                + ", isUsed=" + mIsUsed);
        synchronized (this) {
            if (mIsUsed == true) {
                boolean isWaiting = (getSurfaceValidCallback() == null) ? false :
                        getSurfaceValidCallback().beforeSurfaceDestroyWait();
                if (isWaiting == false) {
                    String reason = (getSurfaceValidCallback() == null) ?
                            "SurfaceValidCallback is null." : "beforeSurfaceDestroyWait return false.";
                    Logger.i("not wait surface destroyed, " + reason);
                }
                if (isWaiting) {
                    try {
                        inSurfaceDestroyWait = true;
                        Logger.d("surfaceDestroyed: Wait in");
                        // wait releases this monitor so notifyDestroyWaiting can enter its
                        // synchronized block and wake this thread; if nobody notifies, it returns
                        // after 4000 ms and destruction continues anyway.
                        wait(4000L);
                        Logger.d("surfaceDestroyed: Wait out");
                        inSurfaceDestroyWait = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Counting down comes after any wait, so changeValid(false) is reported only once the
        // renderer has signalled release or the timeout has run out.
        countDown();
        int remain = getCreatedSurfaceCount();
        Logger.d("surfaceDestroyed: remain count=" + remain);
        if (getCreatedSurfaceCount() == 0) {
            Logger.d("surfaceDestroyed: surface all destroyed");
            if (getSurfaceValidCallback() != null) {
                getSurfaceValidCallback().changeValid(getId(), false);
            }
        }
        mVideoViewSurfaceHash = 0;
    }

    public Surface getSurface() {
        return mVideoViewSurface;
    }

    public int getSurfaceHash() {
        return mVideoViewSurfaceHash;
    }

    /**
     * Clearing mIsUsed under the same lock means a destruction already waiting is woken and a
     * later one does not wait.
     */
    public void notifyDestroyWaiting() {
        synchronized (this) {
            mIsUsed = false;
            if (inSurfaceDestroyWait) {
                Logger.d("notifyDestroyWaiting: notifyed, hash=" + mVideoViewSurfaceHash);
                notify();
            } else {
                Logger.d("notifyDestroyWaiting: not waiting, hash=" + mVideoViewSurfaceHash);
            }
        }
    }

    /**
     * Runs the whole destruction sequence directly on the caller's thread with this view's holder,
     * including the possible wait, countDown and the hash reset.
     */
    public void waitDestroyWaiting() {
        if (mHolder != null) {
            surfaceDestroyed(mHolder);
        }
    }

    public void setSurfaceValidCallback(SurfaceValidCallback callback) {
        mSurfaceValidCallback = callback;
    }

    public SurfaceValidCallback getSurfaceValidCallback() {
        return mSurfaceValidCallback;
    }

    /**
     * The subclass owns the surface counter; surfaceCreated and surfaceDestroyed rely on these
     * four methods to decide when to report validity.
     */
    public abstract void countUp();
    public abstract void countDown();
    public abstract int getCreatedSurfaceCount();
    public abstract int getMaxSurfaceCount();
    public abstract void clear();
    public abstract boolean isValid();
}
