package jp.quavirel.px02.stationtv.commonLib.caching;

import java.lang.ref.SoftReference;

/**
 * ソフトキャッシュ．
 * @param TKey
 * 		The type of the key.
 * @param TValue
 * 		The type of the value.
 */
public final class SoftCache<TKey, TValue> extends ReferenceCacheBase<TKey, TValue, SoftReference<TValue>>
{
	/**
	 * The value can be cleared once memory runs short, and getValue then returns null.
	 */
	@Override
	protected final SoftReference<TValue> createReference(TValue value)
	{
		return new SoftReference<TValue>(value);
	}
}
