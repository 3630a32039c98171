/*
 * Implements a publish/subscribe channel in which each event subclass holds its own list of
 * handlers, each paired with the thread it should run on. subscribe adds a handler to the front of
 * the list, and unsubscribe removes it. publish walks the list under the same lock and runs each
 * handler directly, posts it to the main looper or hands it to an executor. Handlers are held only
 * weakly, so one nobody else references can vanish and is dropped at the next publish; release
 * empties the list.
 */
package jp.quavirel.px02.stationtv.common.events;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import jp.quavirel.px02.stationtv.common.ThreadManager;

/**
 * イベント基底クラス<br>
 *
 * Pub/Sub方式のイベントを実現するためのクラスです<br>
 *
 * @param TPayload イベントで管理するペイロードの型<br>
 */
public abstract class EventBase<TPayload> implements IEvent {

	/**
	 * デリゲート保管領域・操作用ロック<br>
	 */
	private final Object mSyncRoot;

	/**
	 * デリゲート情報<br>
	 */
	private final ArrayDeque<DelegateInfo<TPayload>> mDelegates;

	/**
	 * UIDispatcher<br>
	 */
	private final Handler mUIDispatcher;

	/**
	 * Executor<br>
	 */
	private final ScheduledThreadPoolExecutor mExecutor;

	/**
	 * コンストラクタ<br>
	 */
	public EventBase() {
		mSyncRoot = new Object();
		// Posting to the main looper lets UI_THREAD handlers run on the main thread, whichever
		// thread publishes.
		mUIDispatcher = new Handler(Looper.getMainLooper());
		mExecutor = ThreadManager.getUI();
		mDelegates = new ArrayDeque<EventBase.DelegateInfo<TPayload>>();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.quavirel.px02.stationtv.common.events.IEvent#release()
	 */
	@Override
	public final void release() {
		synchronized (mSyncRoot) {
			mDelegates.clear();
		}
	}

	/**
	 * イベントハンドラ登録 (イベントハンドラの呼び出しられるスレッド種別：イベント発行元スレッド)<br>
	 *
	 * @param eventHandler イベントハンドラ<br>
	 * @return 登録完了した場合には true を返します<br>
	 */
	public final boolean subscribe(IEventHandler<TPayload> eventHandler) {
		// Handlers registered here run synchronously inside publish, on the publishing thread.
		return subscribe(eventHandler, ThreadOption.PUBLISHER_THREAD);
	}

	/**
	 * イベントハンドラ登録<br>
	 *
	 * @param eventHandler イベントハンドラ<br>
	 * @param threadOption イベントハンドラの呼び出しられるスレッド種別<br>
	 * @return 登録完了した場合には true を返します<br>
	 */
	public final boolean subscribe(IEventHandler<TPayload> eventHandler,
			ThreadOption threadOption) {
		// Nulls are rejected here, so DelegateInfo's NullPointerException is not reached from this
		// path.
		if (eventHandler == null)
			return false;
		if (threadOption == null)
			return false;

		synchronized (mSyncRoot) {
			for (DelegateInfo<TPayload> delegateInfo : mDelegates) {
				if (delegateInfo == null)
					continue;
				// Because equals is used, a handler already registered is refused, whatever thread
				// option it asks for.
				if (eventHandler.equals(delegateInfo.getEventHander()))
					return false;
			}

			DelegateInfo<TPayload> appendingInfo = new DelegateInfo<TPayload>(
					eventHandler, threadOption);
			// Added at the front, so the newest subscriber is called first: subscribing A then B
			// calls B, then A.
			mDelegates.addFirst(appendingInfo);
			return true;
		}
	}

	/**
	 * イベントハンドラ登録解除<br>
	 *
	 * @param eventHandler 解除するイベントハンドラ<br>
	 * @return 解除完了した場合には true を返します<br>
	 */
	public final boolean unsubscribe(IEventHandler<TPayload> eventHandler) {

		if (eventHandler == null)
			return false;

		final Object syncRoot = mSyncRoot;

		synchronized (syncRoot) {
			boolean result = false;
			for (Iterator<DelegateInfo<TPayload>> i = mDelegates.iterator(); i
					.hasNext();) {
				final DelegateInfo<TPayload> delegateInfo = i.next();
				if (delegateInfo == null)
					continue;
				// Every matching entry is removed; the result is false when none matched.
				if (eventHandler.equals(delegateInfo.getEventHander())) {
					i.remove();
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * イベント発行 (ペイロードnull、イベントハンドラへの受け渡しペイロード null)<br>
	 */
	public final void publish() {
		publish(null);
	}

	/**
	 * イベント発行<br>
	 *
	 * @param payload イベントハンドラへの受け渡しペイロード<br>
	 */
	public final void publish(final TPayload payload) {
		// The lock is held for the whole walk, including while PUBLISHER_THREAD handlers run.
		synchronized (mSyncRoot) {
			for (Iterator<DelegateInfo<TPayload>> i = mDelegates.iterator(); i
					.hasNext();) {
				DelegateInfo<TPayload> info = i.next();
				if (info == null)
					continue;

				final IEventHandler<TPayload> handler = info.getEventHander();
				if (handler == null) {
					// A cleared weak reference means the handler was collected, so its entry is
					// pruned here.
					i.remove();
					continue;
				}

				final ThreadOption threadOption = info.getThreadOption();
				if (threadOption == null) {
					i.remove();
					continue;
				}

				// The runnable holds the handler strongly, so a posted handler stays reachable
				// until it runs.
				final Runnable runnable = new Runnable() {
					@Override
					public final void run() {
						handler.handle(payload);
					}
				};

				switch (threadOption) {
				case PUBLISHER_THREAD:
					runnable.run();
					break;
				case UI_THREAD:
					mUIDispatcher.post(runnable);
					break;
				case BACKGROUND_THREAD:
					mExecutor.execute(runnable);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * イベントハンドラ呼び出されるスレッド種別<br>
	 */
	public enum ThreadOption {
		/**
		 * イベント発行スレッド<br>
		 */
		PUBLISHER_THREAD,
		/**
		 * UI Thread<br>
		 */
		UI_THREAD,
		/**
		 * backgroundのThread
		 * */
		BACKGROUND_THREAD
	}

	/**
	 * データ構造：デリゲート＋実行スレッド情報
	 */
	private final static class DelegateInfo<TPayload> {

		/**
		 * デリゲート<br>
		 */
		private final WeakReference<IEventHandler<TPayload>> mEventHander;

		/**
		 * 実行スレッド情報<br>
		 */
		private final ThreadOption mThreadOption;

		/**
		 * デリゲート＋実行スレッド情報
		 */
		DelegateInfo(IEventHandler<TPayload> eventHander,
				ThreadOption threadOption) {
			if (threadOption == null)
				throw new NullPointerException(
						"Thread Option Enum Object is null.");
			if (eventHander == null)
				throw new NullPointerException("Event Handler Object is null.");

			// Subscribers must keep their own reference to the handler, or it may be collected and
			// silently stop receiving events.
			mEventHander = new WeakReference<IEventHandler<TPayload>>(
					eventHander);
			mThreadOption = threadOption;
		}

		/**
		 * EventHandlerの取得
		 */
		IEventHandler<TPayload> getEventHander() {
			return mEventHander.get();
		}

		/**
		 * ThreadOptionの取得
		 */
		ThreadOption getThreadOption() {
			return mThreadOption;
		}
	}

	/**
	 * イベントハンドラ <br>
	 *
	 * イベント発行時の処理を定義するインターフェース<br>
	 *
	 * @param TPayload イベントハンドラで受け取るペイロードの型<br>
	 */
	public interface IEventHandler<TPayload> {
		/**
		 * イベント発行時の処理<br>
		 *
		 * @param payload イベントハンドラへの受け渡しペイロード<br>
		 */
		void handle(TPayload payload);
	}
}
