/*
 * Measures elapsed time with System.nanoTime and renders it as hours, minutes, seconds and
 * nanoseconds. start pushes a timestamp onto the calling thread's own stack, and stop pops the
 * latest one. Calls therefore pair last-in-first-out, so nested timings work, while threads never
 * share or disturb each other's entries.
 */
package jp.quavirel.px02.stationtv.commonLib.diagnostics;

import android.annotation.SuppressLint;

import java.util.ArrayDeque;

/**
 * ストップウォッチのような時間計測をサポートします．<br/>
 * 本クラスはスレッド セーフです．<br/>
 * スレッドごとに開始回数と終了回数を合わせれば，異なるメソッド間で正常に動作します．<br/>
 */
public final class Stopwatch
{
	/**
	 * One deque per thread, created lazily by initialValue, so start and stop need no locking.
	 */
	private static final ThreadLocal<ArrayDeque<Long>> sStartedTimes = new ThreadLocal<ArrayDeque<Long>>()
	{
		@Override
		protected final ArrayDeque<Long> initialValue()
		{
			return new ArrayDeque<Long>();
		}
	};

	/*
	 * methods.
	 */
	public static final void start()
	{
		final long startedTime = System.nanoTime();
		sStartedTimes.get().addLast(Long.valueOf(startedTime));
	}

	public static final String stop()
	{
		final long stoppedTime = System.nanoTime();
		final ArrayDeque<Long> startedTimes = sStartedTimes.get();
		if (startedTimes.isEmpty())
		{
			// A stop with no matching start returns this fixed text, which unlike format's output
			// has no nanosecond part.
			return "00:00:00";
		}
		final long startedTime = startedTimes.removeLast().longValue();
		final long elapsedNanos = stoppedTime - startedTime;
		return format(elapsedNanos);
	}

	@SuppressLint("DefaultLocale")
	private static final String format(long elapsedNanos)
	{
		// Example: 3,723,000,000,005 ns gives 5 ns and 3723 s, then 3 s and 62 min, then 2 min and
		// 1 h, so the result is "01:02:03.000000005".
		final long nanoPart = elapsedNanos % 1000000000;
		final long seconds = elapsedNanos / 1000000000;

		final long secondPart = seconds % 60;
		final long minutes = seconds / 60;

		final long minutePart = minutes % 60;
		final long hours = minutes / 60;

		// Hours are not wrapped, so a value of 100 or more prints with more than two digits.
		final long hourPart = hours;

		return String.format("%1$02d:%2$02d:%3$02d.%4$09d", hourPart, minutePart, secondPart, nanoPart);
	}

	private Stopwatch()
	{
	}
}
