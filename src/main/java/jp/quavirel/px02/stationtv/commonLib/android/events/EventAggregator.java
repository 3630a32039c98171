/*
 * Keeps one shared instance per event class, created on first request and reused by every later
 * caller until release(). getEvent takes the class from the component type of the varargs array
 * built at the call site, so a call with no arguments still resolves to the inferred event type.
 * release() calls release() on every cached event and empties the cache, so the next request
 * builds a fresh instance. Both methods hold the same static lock.
 */
package jp.quavirel.px02.stationtv.commonLib.android.events;

import java.util.Collection;
import java.util.HashMap;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * イベントの集約器クラス
 */
public final class EventAggregator {
    /**
     * 同期用ロックオブジェクト
     */
    private static final Object sSyncRoot = new Object();

    /**
     * イベントオブジェクト格納領域
     */
    private static final HashMap<Class<?>, IEvent> sEvents = new HashMap<Class<?>, IEvent>();

    /**
     * コンストラクタ
     */
    private EventAggregator() {
    }

    /**
     * イベントオブジェクトを取得
     * @param <TEvent> TEventジェネリクス型引数
     * @param events TEvent格納用配列引数
     * @return イベントオブジェクト
     */
    @SuppressWarnings("unchecked")
    public static final <TEvent extends IEvent> TEvent getEvent(final TEvent... events) {
        // 引数をチェックし、不正ならnullを返す
        if (null == events) { return null; }

        // ジェネリクス型のクラス情報を取得
        final Class<?> cls = events.getClass().getComponentType();

        // イベントオブジェクトを返却
        synchronized (sSyncRoot) {
            // 既にオブジェクトの生成があれば、それを返す。
            {
                // Lookup and creation happen under one lock, so two threads asking for the same
                // class at once get the same instance.
                final IEvent obj = sEvents.get(cls);
                if (null != obj) { return (TEvent) obj; }
            }

            // オブジェクトの生成
            try {
                // Needs an accessible no-argument constructor; for an abstract class, an interface
                // or an inaccessible constructor the exception is logged and null is returned
                // without caching anything.
                final IEvent obj = (IEvent) cls.newInstance();
                sEvents.put(cls, obj);
                return (TEvent) obj;
            }
            catch (InstantiationException e) {
                Logger.w(e);
            }
            catch (IllegalAccessException e) {
                Logger.w(e);
            }

            // 生成に失敗した時は、nullを返す。
            return null;
        }
    }

    /**
     * すべてのイベントオブジェクト、および関連オブジェクトを解放
     */
    public static final void release() {
        synchronized (sSyncRoot) {
            // すべてのイベントを解放
            final Collection<IEvent> es = sEvents.values();
            for (IEvent item : es) {
                if (null == item) { continue; }
                item.release();
            }

            // イベントをクリア
            sEvents.clear();
        }
    }
}
