/*
 * Keeps a TOT time value and extrapolates it. set stores the value with the elapsedRealtime of
 * that moment, and get adds the milliseconds elapsed since; for example, set(1000) at 5000 ms and
 * get at 7500 ms returns 3500.
 */
package jp.quavirel.px02.stationtv.common;

import android.os.SystemClock;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class TotTime
{
	public static TotTime	manager_	= null;

	public static long		totTime_;
	public static long		setTotStart_;

	private static TotTime getInstance()
	{
		if (manager_ == null)
		{
			manager_ = new TotTime();
		}

		return manager_;
	}

	public static long getTotTime()
	{
		return getInstance().get();
	}

	public static void setTotTime(long totTime)
	{
		getInstance().set(totTime);
	}

	private long get()
	{
		// Before any set, both fields are 0, so the result is the raw elapsedRealtime.
		long waitTime = SystemClock.elapsedRealtime() - setTotStart_;
		long totTimeRetStr = totTime_ + waitTime;
		Logger.v("waitTime :" + waitTime + "; totTime :" + totTime_ + "; ret = " + totTimeRetStr + ";");
		return totTime_ + waitTime;
	}

	private void set(long totTime)
	{
		totTime_ = totTime;
		setTotStart_ = SystemClock.elapsedRealtime();
	}
}
