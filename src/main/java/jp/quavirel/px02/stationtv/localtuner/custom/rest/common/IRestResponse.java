/*
 * Gives access to a response payload of type T.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common;

/**
 * ResponseのIFクラス
 *
 */
public interface IRestResponse<T> {
	public T getResponse();
}
