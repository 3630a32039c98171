/*
 * Supplies a host URL plus connect and read timeout values.
 */
package jp.quavirel.px02.stationtv.localtuner.custom.rest.common;

public interface IRestConfig {
	public String getHostURL();
	public int getConnectTimeout();
	public int getReadTimeout();
}
