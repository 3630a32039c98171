/*
 * Tracks, in counters shared by every instance, how many surfaces have been created and how many
 * are expected, and reports validity when the two are equal.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.util.AttributeSet;

import java.util.concurrent.atomic.AtomicInteger;

public class TvLinkDirectVideoView extends DirectVideoView {
	private	static	AtomicInteger	mSurfaceCreateCount = new AtomicInteger( 0 );
	private	static	AtomicInteger	mSurfaceMaxCount	= new AtomicInteger( 0 );

	public TvLinkDirectVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TvLinkDirectVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TvLinkDirectVideoView(Context context) {
		super(context);
	}

	public	static void		setSurfaceCount( int value )
	{
		mSurfaceMaxCount.set( value );
	}

	@Override
	public void countUp( )
	{
		mSurfaceCreateCount.incrementAndGet();
	}
	

	@Override
	public void countDown( )
	{
		mSurfaceCreateCount.decrementAndGet();
	}
	

	@Override
	public void clear( )
	{
		mSurfaceCreateCount.set( 0 );
	}

	@Override
	public int getCreatedSurfaceCount()
	{
		return mSurfaceCreateCount.get();
	}
	

	@Override
	public int getMaxSurfaceCount()
	{
		return mSurfaceMaxCount.get();
	}
	

	@Override
	public boolean isValid()
	{
		// Example: after setSurfaceCount(2), two countUp calls make this true and a third makes it
		// false. With neither counter changed, 0 equals 0 and the result is true.
		if ( mSurfaceCreateCount.get() == mSurfaceMaxCount.get() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
