/*
 * Enumerates segment reception states, each tied to an int code, and maps a code back to its
 * constant.
 */
package jp.co.quavirel.px02.AirTunerService.Message;

/**
 * 録画セグメント
 * Define Segment Information
 */
public enum SegmentState
{
	/** one segment 固定受信 */
	STATE_FIX_ONESEG(0),
	/** full segment 固定受信 */
	STATE_FIX_FULLSEG(1),
	/** 予約録画ワンセグ、サブデコードOFF */
	STATE_MAIN_ONESEG_SUB_DECODE_OFF(10),
	/** 予約録画ワンセグ、サブデコードON */
	STATE_MAIN_ONESEG_SUB_DECODE_ON(11),
	/** 予約録画フルセグ、サブデコードON */
	STATE_MAIN_FULLSEG_SUB_DECODE_ON(12),
	/** 予約録画フルセグ、サブデコードOFF */
	STATE_MAIN_FULLSEG_SUB_DECODE_OFF(13),
	
	STATE_UNKNOWN( 0xFFFF );

	public int mValue;

	SegmentState(int value)
	{
		this.mValue = value;
	}

	public int getValue()
	{
		return this.mValue;
	}

    /**
     * Searches values() in order; any code not listed, such as 2, yields STATE_UNKNOWN, and 0xFFFF
     * matches STATE_UNKNOWN itself.
     */
    public static SegmentState getSegmentType(int value)
    {
        for (SegmentState status : SegmentState.values())
        {
            if (status.getValue() == value)
            {
                return status;
            }
        }
        return STATE_UNKNOWN;
    }
}
