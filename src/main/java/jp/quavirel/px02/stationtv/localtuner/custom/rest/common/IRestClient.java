/*
 * Declares get, post, put and delete calls that each return an int, plus a response accessor.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common;

public interface IRestClient {
	public int get(String ticketUrl);
	public int post(String ticketUrl, IRestItem request);
	public int put(String ticketUrl, IRestItem request);
	public int delete(String ticketUrl);
	public IRestResponse getResponse();
}
