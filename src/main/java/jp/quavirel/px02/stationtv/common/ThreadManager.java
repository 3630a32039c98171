/*
 * Provides three shared scheduled executors, each with a core pool of two threads. They are
 * created once when the class is first loaded and handed out by the getters; the class cannot be
 * instantiated.
 */
package jp.quavirel.px02.stationtv.common;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import jp.co.quavirel.px02.shared.DefaultNamedThreadFactory;

/**
 * スレッド管理クラス
 *
 */
public final class ThreadManager {

	private static final ScheduledThreadPoolExecutor sUI;
	private static final ScheduledThreadPoolExecutor sService;
	private static final ScheduledThreadPoolExecutor sProcessor;

	static {
		sUI = new ScheduledThreadPoolExecutor(2);
		sService = new ScheduledThreadPoolExecutor(2);
		sProcessor = new ScheduledThreadPoolExecutor(2);

		// The factories are set inside the static block, before any getter can return a pool, so
		// threads made for submitted tasks come from the named factory.
		sUI.setThreadFactory(new DefaultNamedThreadFactory("PT 3101"));
		sService.setThreadFactory(new DefaultNamedThreadFactory("PT 3201"));
		sProcessor.setThreadFactory(new DefaultNamedThreadFactory("PT 3205"));
	}

	public static final ScheduledThreadPoolExecutor getUI() {
		return sUI;
	}

	public static final ScheduledThreadPoolExecutor getService() {
		return sService;
	}

	public static final ScheduledThreadPoolExecutor getProcessor() {
		return sProcessor;
	}

	private ThreadManager() {
	}
}
