/*
 * Keeps one shared instance per event class, created by reflection on first request and returned
 * to every later caller until release empties the table. All table access goes through one static
 * lock.
 */
package jp.quavirel.px02.stationtv.common.events;

import java.util.HashMap;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * イベントアグリゲーター クラス<br>
 *
 * Pub/Sub方式のイベントを集約するクラスです<br>
 *
 */
public final class EventAggregator
{
	/**
	 * ロックオブジェクト
	 */
	private static final Object sSyncRoot = new Object();

	/**
	 * イベント管理用のハッシュテーブル
	 */
	private static final HashMap<Class<?>, IEvent> sEvents = new HashMap<Class<?>, IEvent>();

	/**
	 * 該当するタイプのイベントを取得します<br>
	 *
	 * @param events 取得したいイベントの型情報を一時配列として渡します<br>
	 * @return そのタイプのイベントオブジェクトを返します<br>
	 */
	@SuppressWarnings("unchecked")
	public static final <TEvent extends IEvent> TEvent getEvent(TEvent... events)
	{
		if (events == null) return null;

		TEvent event;
		// Callers pass no arguments; the compiler builds an array of the inferred event type, and
		// its component type names the class to look up.
		Class<?> eventType = events.getClass().getComponentType();

		synchronized (sSyncRoot)
		{
			event = (TEvent)sEvents.get(eventType);
			if (event != null)
			{
				return event;
			}

			try
			{
				// Needs an accessible no-argument constructor; on failure null is returned and
				// nothing is cached, so the next call tries again.
				event = (TEvent)eventType.newInstance();
				sEvents.put(eventType, event);
			}
			catch (InstantiationException e)
			{
				Logger.w(e);
				return null;
			}
			catch (IllegalAccessException e)
			{
				Logger.w(e);
				return null;
			}
		}
		return event;
	}

	/**
	 * イベント集約オブジェクトをリリースします<br>
	 */
	public static final void release()
	{
		synchronized (sSyncRoot)
		{
			for (IEvent event : sEvents.values())
			{
				if (event == null) continue;
				event.release();
			}
			// After clearing, getEvent builds new instances, so references obtained earlier are no
			// longer the shared ones.
			sEvents.clear();
		}
	}

	private EventAggregator()
	{
	}
}
