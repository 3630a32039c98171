/*
 * Maps keys to references built by the subclass's createReference, so the map holds only indirect
 * links to values. getValue returns null for a missing key and also for a reference whose referent
 * has been cleared, while the stale entry stays until remove or clear.
 */
package jp.quavirel.px02.stationtv.commonLib.caching;

import java.lang.ref.Reference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * リファレンスキャッシュの基本クラス．
 */
public abstract class ReferenceCacheBase<TKey, TValue, TReference extends Reference<TValue>>
{
	private final ConcurrentHashMap<TKey, TReference> mCache = new ConcurrentHashMap<TKey, TReference>();

	protected abstract TReference createReference(TValue value);

	public final TValue getValue(TKey key)
	{
		final Reference<TValue> reference = mCache.get(key);
		return (reference != null) ? reference.get() : null;
	}

	public void setValue(TKey key, TValue value)
	{
		final TReference reference = createReference(value);
		// ConcurrentHashMap rejects a null key with NullPointerException, and a new reference
		// replaces any earlier one stored for the same key.
		mCache.put(key, reference);
	}

	public final boolean remove(TKey key)
	{
		final TReference oldValue = mCache.remove(key);
		return oldValue != null;
	}

	public final void clear()
	{
		mCache.clear();
	}
}
