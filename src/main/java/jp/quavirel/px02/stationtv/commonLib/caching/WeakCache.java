package jp.quavirel.px02.stationtv.commonLib.caching;

import java.lang.ref.WeakReference;

/**
 * ウィークキャッシュ．
 * @param TKey
 * 		The type of the key.
 * @param TValue
 * 		The type of the value.
 */
public final class WeakCache<TKey, TValue> extends ReferenceCacheBase<TKey, TValue, WeakReference<TValue>>
{
	/**
	 * The value can be cleared at any collection once nothing else holds it strongly.
	 */
	@Override
	protected final WeakReference<TValue> createReference(TValue value)
	{
		return new WeakReference<TValue>(value);
	}
}
