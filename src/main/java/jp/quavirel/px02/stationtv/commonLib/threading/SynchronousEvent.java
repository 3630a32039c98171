/*
 * Implements a resettable wait event on a CountDownLatch held in an AtomicReference. reset swaps
 * in a fresh one-count latch, signal drains the current latch, and await blocks on whichever latch
 * was current when it began. A null reference counts as signaled, so constructing with
 * initiallySignaled true lets the first await pass at once. In Auto mode a successful await resets
 * the event, so later callers block until the next signal.
 */
package jp.quavirel.px02.stationtv.commonLib.threading;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SynchronousEvent implements ISynchronousEvent {
	// Fields
	private final AtomicReference<CountDownLatch> mCountDownEvent = new AtomicReference<CountDownLatch>();
	private final ResetMode mResetMode;

	// Constructor
	public SynchronousEvent (boolean initiallySignaled, ResetMode resetMode) {
		if (resetMode == null) {
			throw new NullPointerException("ResetMode Enum Object is null.");
		}

		if (initiallySignaled == false) {
			reset();
		}
		mResetMode = resetMode;
	}

	// Methods are implemented
	@Override
	public final ResetMode getResetMode() {
		return mResetMode;
	}

	@Override
	public final void reset() {
		// Signalling the old latch first releases threads already waiting on it, so replacing the
		// latch never strands them.
		this.signal();
		mCountDownEvent.set(new CountDownLatch(1));
	}

	@Override
	public final boolean signal() {
		final CountDownLatch countDownLatch = mCountDownEvent.get();
		if (countDownLatch != null && countDownLatch.getCount() != 0) {
			// Counts down until zero; for the one-count latches that reset creates, a single pass
			// is enough.
			while (countDownLatch.getCount() > 0) {
				countDownLatch.countDown();
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean await() {
		return this.await(TIMEOUT_INFINITE, null);
	}

	@Override
	public final boolean await(final long timeout, final TimeUnit unit) {
		final CountDownLatch countDownLatch = mCountDownEvent.get();
		if(countDownLatch == null) {
			if(ResetMode.Auto.equals(mResetMode) == true) {
				this.reset();
			}
			return true;
		}

		boolean isAwaitSuccess = false;
		try {
			// A timeout of -1 or less, or a null unit, falls back to an unbounded wait.
			if(timeout > TIMEOUT_INFINITE && unit != null) {
				isAwaitSuccess = countDownLatch.await(timeout, unit);
			}
			else {
				countDownLatch.await();
				isAwaitSuccess = true;
			}
		}
		catch (InterruptedException e) {
			// interrupted: report as not signaled
			Thread.currentThread().interrupt();
		}
		finally {
			// In Auto mode every successful await leaves a fresh unsignaled latch behind; a
			// timed-out or interrupted one leaves the still unsignaled latch in place.
			if(isAwaitSuccess && ResetMode.Auto.equals(mResetMode) == true) {
				this.reset();
			}
		}
		return isAwaitSuccess;
	}
}
