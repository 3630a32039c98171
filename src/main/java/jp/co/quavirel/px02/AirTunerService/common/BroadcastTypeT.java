/*
 * Lists the three broadcast wave types a value can take.
 */
package jp.co.quavirel.px02.AirTunerService.common;

/** 
 * 放送波種別。
 */
public enum BroadcastTypeT {
	BROADCAST_TYPE_TR ,
	BROADCAST_TYPE_BS ,
	BROADCAST_TYPE_CS
};
