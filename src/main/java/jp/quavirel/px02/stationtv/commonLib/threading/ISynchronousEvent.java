/*
 * Declares an event that threads wait on and signal, with auto or manual reset; TIMEOUT_INFINITE
 * (-1) requests an unbounded wait.
 */
package jp.quavirel.px02.stationtv.commonLib.threading;

import java.util.concurrent.TimeUnit;

public interface ISynchronousEvent {
	public static final long TIMEOUT_INFINITE = -1L;

	public static enum ResetMode {
		Auto,
		Manual,
	}

	public ResetMode getResetMode();

	public void reset();

	public boolean signal();

	public boolean await();
	public boolean await(long timeout, TimeUnit unit);
}
