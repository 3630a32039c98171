package jp.quavirel.px02.stationtv.commonLib.threading;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ThreadManager {
	private static final Object sSyncRoot = new Object();
	private static final ConcurrentHashMap<Long, ScheduledThreadPoolExecutor> sThreadPools = new ConcurrentHashMap<Long, ScheduledThreadPoolExecutor>();

	// Returns the single-thread pool for the given id, creating it on first use
	public static final ScheduledThreadPoolExecutor getThreadPool(long threadId) {
		ScheduledThreadPoolExecutor result = sThreadPools.get(threadId);
		if (result != null) {
			return result;
		}
		// Two threads can both miss the first lookup; rechecking under the lock ensures one
		// executor per id.
		synchronized (sSyncRoot) {
			// Second check
			result = sThreadPools.get(threadId);
			if (result != null) {
				return result;
			}
			// スレッドプールを作成
			result = new ScheduledThreadPoolExecutor(1);

			sThreadPools.put(threadId, result);
		}
		return result;
	}

	// Prohibit to create instance
	private ThreadManager() {
	}
}
