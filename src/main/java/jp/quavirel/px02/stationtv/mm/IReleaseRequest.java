package jp.quavirel.px02.stationtv.mm;

/**
 * リソース解放要求インターフェース.
 */
public interface IReleaseRequest {
	/**
	 * リソース解放要求関数.
	 */
	void releaseRequest();
}
