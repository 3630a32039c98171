/*
 * Names caption layouts: three full-segment variants by resolution and aspect ratio, and two
 * one-segment variants by character grid.
 */
package jp.co.quavirel.px02.AirTunerService.common;

public enum CaptionLayoutT {
	FullsegCaptionLayout960x540_16x9,	///< フルセグ字幕レイアウト（960x540)
	FullsegCaptionLayout720x480_16x9,	///< フルセグ字幕レイアウト（720x480)
	FullsegCaptionLayout720x480_4x3,	///< フルセグ字幕レイアウト（720x405)
	OnesegSubtitleLayout12x4,			///< ワンセグ字幕レイアウト（640x360 12*4)
	OnesegSubtitleLayout16x3			///< ワンセグ字幕レイアウト（640x360 16*3)
}
