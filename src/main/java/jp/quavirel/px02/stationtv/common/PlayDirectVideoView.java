/*
 * Direct video view that counts surface creations in static atomic counters shared by every
 * instance and compares the count with an expected total. Callers set the total with
 * setSurfaceCount, adjust the count through countUp and countDown, and check isValid.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.util.AttributeSet;

import java.util.concurrent.atomic.AtomicInteger;

public class PlayDirectVideoView extends DirectVideoView {

    /**
     * Static, so all instances add to and read one shared count; the atomics allow updates from
     * different threads.
     */
    private static AtomicInteger mSurfaceCreateCount = new AtomicInteger(0);
    private static AtomicInteger mSurfaceMaxCount = new AtomicInteger(0);

    public PlayDirectVideoView(Context context) {
        super(context);
    }

    public PlayDirectVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayDirectVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the expected total that isValid compares against; the running count is left unchanged.
     */
    public static void setSurfaceCount(int count) {
        mSurfaceMaxCount.set(count);
    }

    @Override
    public void countUp() {
        mSurfaceCreateCount.incrementAndGet();
    }

    @Override
    public void countDown() {
        mSurfaceCreateCount.decrementAndGet();
    }

    @Override
    public void clear() {
        mSurfaceCreateCount.set(0);
    }

    @Override
    public int getCreatedSurfaceCount() {
        return mSurfaceCreateCount.get();
    }

    @Override
    public int getMaxSurfaceCount() {
        return mSurfaceMaxCount.get();
    }

    /**
     * True only when exactly the expected number of surfaces is counted; both start at 0, so it is
     * true before any setup.
     */
    @Override
    public boolean isValid() {
        return (mSurfaceCreateCount.get() == mSurfaceMaxCount.get());
    }

}
