package jp.quavirel.px02.stationtv.mm;

/**
 * リソース解放完了通知インターフェース.
 */
public interface IReleaseCompleted {
	/**
	 * リソース解放完了通知
	 */
	void releaseCompleted();
}
