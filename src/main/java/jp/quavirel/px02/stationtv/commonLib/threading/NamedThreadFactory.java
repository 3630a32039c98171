/*
 * Creates threads that all carry one fixed name and daemon flag. newThread is final and hands its
 * work to onNewThread, so a subclass can change how threads are built while keeping the same name
 * and flag.
 */
package jp.quavirel.px02.stationtv.commonLib.threading;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
	private final String mName;
	private final boolean mIsDaemon;

	public NamedThreadFactory(String name) {
		// Defaults to non-daemon threads, which keep the JVM alive until they end.
		this(name, false);
	}

	public NamedThreadFactory(String name, final boolean isDaemon) {
		if (name == null) {
			throw new NullPointerException("Thread Name is null.");
		}
		mName = name;
		mIsDaemon = isDaemon;
	}

	@Override
	public final Thread newThread(Runnable r) {
		return onNewThread(r, mName, mIsDaemon);
	}

	protected Thread onNewThread(Runnable r, String name, boolean daemon) {
		Thread thread = new Thread(r, name);
		thread.setDaemon(daemon);
		return thread;
	}
}
