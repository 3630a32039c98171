/*
 * Turns a channel number string into a display label, and treats numeric values above 100 as cable
 * channels shifted down by 100. getChannelNumberFormat asks isChannelNumverCatv which form
 * applies, then uses getChannelNumberCatv to strip the offset before wrapping the number in the
 * cable or plain pattern. The three methods keep no state and share only the constant offset.
 */
package jp.quavirel.px02.stationtv.common;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public final class ChannelUtility 
{
	/**
	 * チューナー設定用チャンネル番号変更値(CATV用調整値)
	 */
	private final static int CANNEL_NUMBER_CATV_ADJUST = 100;
	
	/**
	 * フォーマット済みチャンネル番号文字列
	 */
	private final static String CHANNEL_NUMBER_FORMAT = "%sch";
	
	/**
	 * フォーマット済みCATVチャンネル番号文字列
	 */
	private final static String CHANNEL_NUMBER_FORMAT_CATV = "C%sch";
	
	/**
	 * チャンネル番号のフォーマット化文字列を取得する
	 *
	 * @param channelNumberString チャンネル番号文字列
	 *
	 * @return チャンネル番号フォーマット
	 */
	public final static String getChannelNumberFormat(String channelNumberString)
	{
		Logger.d("getChannelNumberFormat channelNumberString[%1$s]", channelNumberString);
		
		String result;
		// For "113" the test is true and the label becomes "C13ch"; for "27" it is false and the
		// label is "27ch". A non-numeric string takes the plain pattern unchanged.
		if (isChannelNumverCatv(channelNumberString)) 
		{
			result = String.format(CHANNEL_NUMBER_FORMAT_CATV, getChannelNumberCatv(channelNumberString));
		} 
		else 
		{
			result = String.format(CHANNEL_NUMBER_FORMAT, channelNumberString);
		}

		Logger.d("getChannelNumberFormat result[%1$s]", result);
		
		return result;
	}
	
	/**
	 * チャンネル番号がCATVか判定する
	 *
	 * @param channelNumberString チャンネル番号文字列
	 *
	 * @return true:CATVチャンネルである、false:CATVチャンネルではない(地デジ)
	 */
	public final static boolean isChannelNumverCatv(String channelNumberString)
	{
		Logger.d("isChannelNumverCatv channelNumberString[%1$s]", channelNumberString);
		
		boolean result = false;
		
		// Only strings that pass the numeric check reach parseInt, so any other input yields
		// false.
		if (StringUtility.isNumeric(channelNumberString) == true)
		{
			int channel = Integer.parseInt(channelNumberString);
			// The comparison is strictly greater, so 100 itself is not treated as cable.
			if (channel > CANNEL_NUMBER_CATV_ADJUST)
			{
				result = true;
			}
		}
		Logger.d("isChannelNumverCatv result[%1$s]", result);
		return result;
	}
	
	/**
	 * チャンネル番号がCATVの場合は、設定用CATVのチャンネル番号を取得する。地デジの場合はそのまま返す。
	 *
	 * @param channelNumberString チャンネル番号文字列
	 *
	 * @return チャンネル番号文字列
	 */
	public final static String getChannelNumberCatv(String channelNumberString)
	{
		Logger.d("getChannelNumberCatv channelNumberString[%1$s]", channelNumberString);
		
		String result = channelNumberString;

		if (StringUtility.isNumeric(channelNumberString) == true)
		{
			int channel = Integer.parseInt(channelNumberString);
			if (channel > CANNEL_NUMBER_CATV_ADJUST)
			{
				// For example 113 becomes "13"; values of 100 or less and non-numeric strings are
				// returned exactly as given.
				channel -= CANNEL_NUMBER_CATV_ADJUST;
				result = Integer.toString(channel);
			}
		}
		Logger.d("getChannelNumberCatv result[%1$s]", result);
		return result;
	}
}
