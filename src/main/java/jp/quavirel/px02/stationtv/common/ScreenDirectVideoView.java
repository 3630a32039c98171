/*
 * Tracks, in counters shared by every instance, how many surfaces have been created and how many
 * are expected, overriding DirectVideoView's counting hooks. isValid is true only when the two
 * counts match. AtomicInteger keeps concurrent increments and decrements from being lost.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.util.AttributeSet;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成済みサーフェース数を管理する動画表示View
 */
public class ScreenDirectVideoView extends DirectVideoView {
	/** 有効なサーフェース数 */
	private static AtomicInteger mSurfaceCreateCount = new AtomicInteger(0);
	/** 最大サーフェース数 */
	private static AtomicInteger mSurfaceMaxCount = new AtomicInteger(0);
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public ScreenDirectVideoView(Context context) {
		super(context);
	}
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 * @param defStyle スタイル
	 */
	public ScreenDirectVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 */
	public ScreenDirectVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * サーフェースの有効数設定
	 * @param count 数
	 */
	public static void setSurfaceCount(int count) {
		// Sets the expected count for all instances and leaves the created count unchanged.
		mSurfaceMaxCount.set(count);
	}

	@Override
	public void countUp() {
		mSurfaceCreateCount.incrementAndGet();
	}

	@Override
	public void countDown() {
		mSurfaceCreateCount.decrementAndGet();
	}

	@Override
	public void clear() {
		// Resets only the created count; the expected count set by setSurfaceCount is kept.
		mSurfaceCreateCount.set(0);
	}

	@Override
	public int getCreatedSurfaceCount() {
		return mSurfaceCreateCount.get();
	}

	@Override
	public int getMaxSurfaceCount() {
		return mSurfaceMaxCount.get();
	}

	@Override
	public boolean isValid() {
		// Example: after setSurfaceCount(2), one countUp leaves this false and a second makes it
		// true.
		return (mSurfaceCreateCount.get()) == (mSurfaceMaxCount.get());
	}
}
