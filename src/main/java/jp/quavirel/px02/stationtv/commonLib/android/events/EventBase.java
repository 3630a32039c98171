/*
 * Publish/subscribe base for events: subscribers register a handler with a thread choice, and
 * publish hands one payload to each live handler, either directly on the caller's thread, posted
 * to the Android main looper, or queued on a shared background pool. Handlers are held only by
 * weak reference, so a subscriber must keep its own strong reference or its entry is dropped once
 * the handler is collected. Every access to the subscriber deque goes through the per-instance
 * lock, and release() empties it.
 */
package jp.quavirel.px02.stationtv.commonLib.android.events;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import jp.quavirel.px02.stationtv.commonLib.threading.NamedThreadFactory;
import jp.quavirel.px02.stationtv.commonLib.threading.ThreadManager;

/**
 * イベントの基底クラス
 * @param <TPayload> 引数の型引数
 */
public abstract class EventBase<TPayload> implements IEvent {
    /**
     * メインスレッドでの実行を行うハンドラー
     */
    private static final Handler sMainDispatcher = new Handler(Looper.getMainLooper());

    /**
     * バックグラウンドスレッドでの実行を行うプール
     */
    private static final ScheduledThreadPoolExecutor sThreadPool;
    static {
        // The pool is fetched from ThreadManager using the aggregator class's hash code and, being
        // static, is shared by all event subclasses; it is given a NamedThreadFactory built from
        // the aggregator's simple name.
        sThreadPool = ThreadManager.getThreadPool(EventAggregator.class.hashCode());
        sThreadPool.setThreadFactory(new NamedThreadFactory(EventAggregator.class.getSimpleName()));
    }

    /**
     * 同期用ロックオブジェクト
     */
    private final Object mSyncRoot = new Object();

    /**
     * イベントハンドラー格納領域
     */
    private final ArrayDeque<DelegateInfo<TPayload>> mDelegates = new ArrayDeque<DelegateInfo<TPayload>>();

    /**
     * スレッドの動作モードを定義するEnum
     */
    public enum ThreadOption {
        /**
         * オプション1 - 発行スレッドで実行
         */
        PUBLISHER_THREAD,
        /**
         * オプション2 - メインスレッドで実行
         */
        MAIN_THREAD,
        /**
         * オプション3 - バックグラウンドスレッドで実行
         */
        BACKGROUND_THREAD,
    }

    /**
     * イベントハンドラーを定義するインターフェース
     * @param <TPayload> 引数の型引数
     */
    public interface IEventHandler<TPayload> {
        /**
         * イベント処理
         * @param data イベント出力データ
         */
        public void handle(TPayload data);
    }

    /**
     * コンストラクタ
     */
    public EventBase() {
    }

    /**
     * リソースを解放
     */
    @Override
    public final void release() {
        synchronized (mSyncRoot) {
            // イベントをクリア
            mDelegates.clear();
        }
    }

    /**
     * イベントにハンドラーを登録
     * @param handler イベントハンドラー
     * @return 実行結果
     */
    public final boolean subscribe(final IEventHandler<TPayload> handler) {
        return this.subscribe(handler, ThreadOption.PUBLISHER_THREAD);
    }

    /**
     * イベントにハンドラーを登録
     * @param handler イベントハンドラー
     * @param threadOption スレッドオプション
     * @return 実行結果
     */
    public final boolean subscribe(final IEventHandler<TPayload> handler, final ThreadOption threadOption) {
        // A null handler or option returns false here rather than reaching DelegateInfo, whose
        // constructor would throw.
        if (null == handler || null == threadOption) { return false; }

        synchronized (mSyncRoot) {
            // すでに登録があれば早期リターン
            for (DelegateInfo<TPayload> item : mDelegates) {
                if (null == item) { continue; }
                // Duplicates are found with equals on the live referent; an entry whose handler
                // was collected yields null here and never matches.
                if (false == handler.equals(item.getEventHander())) { continue; }

                return false;
            }

            // 登録処理
            DelegateInfo<TPayload> info = new DelegateInfo<TPayload>(handler, threadOption);
            // New entries go to the head and publish walks from the head, so the latest subscriber
            // is called first: subscribing A then B gives [B, A], and B runs before A.
            mDelegates.addFirst(info);

            return true;
        }
    }

    /**
     * イベントからハンドラーを登録解除
     * @param handler イベントハンドラー
     * @return 実行結果
     */
    public final boolean unsubscribe(final IEventHandler<TPayload> handler) {
        if (null == handler) { return false; }

        synchronized (mSyncRoot) {
            // 購読解除対象を検索
            boolean result = false;
            final Iterator<DelegateInfo<TPayload>> it = mDelegates.iterator();
            while (it.hasNext()) {
                DelegateInfo<TPayload> item = it.next();
                if (null == item) { continue; }
                // Unlike subscribe, the loop does not stop at the first hit; every matching entry
                // is removed, and true means at least one was.
                if (false == handler.equals(item.getEventHander())) { continue; }

                // 登録解除対象を削除
                it.remove();
                result = true;
            }

            return result;
        }
    }

    /**
     * イベント発行
     */
    public final void publish() {
        this.publish(null);
    }

    /**
     * イベント発行
     * @param data イベント出力データ
     */
    public final void publish(final TPayload data) {
        synchronized (mSyncRoot) {
            // Iterating over a copy lets stale entries be removed from mDelegates mid-loop. The
            // lock stays held for the whole loop, so PUBLISHER_THREAD handlers run while it is
            // held: other threads calling subscribe, unsubscribe or publish wait until they
            // return, while a handler on this thread can still call them because the monitor is
            // reentrant, though changes do not affect this pass.
            final Iterator<DelegateInfo<TPayload>> it = new ArrayDeque<DelegateInfo<TPayload>>(mDelegates).iterator();
            while (it.hasNext()) {
                DelegateInfo<TPayload> item = it.next();
                if (null == item) { continue; }

                // イベントハンドラーを取得
                final IEventHandler<TPayload> handler = item.getEventHander();
                // The weak reference was cleared, so the entry is purged; this and release() are
                // the only places a collected handler's entry leaves the deque.
                if (null == handler) {
                    mDelegates.remove(item);
                    continue;
                }

                // イベントハンドラー実行時のスレッド制御オプションを取得
                final ThreadOption threadOption = item.getThreadOption();
                if (null == threadOption) {
                    mDelegates.remove(item);
                    continue;
                }

                // イベントハンドラーを呼び出し
                final Runnable task = new Runnable() {
                    @Override
                    public final void run() {
                        // The runnable holds a strong reference to the handler, so a queued
                        // handler stays reachable until the task runs; publish() without an
                        // argument passes null as data.
                        handler.handle(data);
                    }
                };

                switch (threadOption) {
                    case PUBLISHER_THREAD:
                        task.run();
                        break;
                    case MAIN_THREAD:
                        // Main-thread and background tasks run after publish has returned and
                        // released the lock, and background handlers may run concurrently with
                        // each other.
                        sMainDispatcher.post(task);
                        break;
                    case BACKGROUND_THREAD:
                        sThreadPool.execute(task);
                        break;
                }
            }
        }
    }

    /**
     * イベントハンドラーを格納するクラス
     * @param <TPayload> 型引数
     */
    private static final class DelegateInfo<TPayload> {
        /**
         * イベントハンドラーの弱参照
         */
        private final WeakReference<IEventHandler<TPayload>> mEventHander;
        /**
         * スレッド動作のEnumオブジェクト
         */
        private final ThreadOption mThreadOption;
        
        /**
         * コンストラクタ
         * @param handler イベントハンドラーオブジェクト
         * @param threadOption スレッド動作のEnum定数
         */
        DelegateInfo(final IEventHandler<TPayload> handler, final ThreadOption threadOption) {
            if (null == threadOption) { throw new NullPointerException("Thread Option Enum Object is null."); }
            if (null == handler) { throw new NullPointerException("Event Handler Object is null."); }

            mEventHander = new WeakReference<EventBase.IEventHandler<TPayload>>(handler);
            mThreadOption = threadOption;
        }

        /**
         * イベントハンドラーを取得
         * @return イベントハンドラー
         */
        IEventHandler<TPayload> getEventHander() { return mEventHander.get(); }

        /**
         * スレッド実行オプションを取得
         * @return スレッド実行オプション
         */
        ThreadOption getThreadOption() { return mThreadOption; }
    }
}
