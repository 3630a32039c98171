/*
 * Holds the outcome of one reservation: its title, station, channel number, fail state, start time
 * in UNIX seconds and duration in seconds. Apart from the checked flag, every field is final.
 * fromReservationEntity builds one from a reservation entity. It resolves the channel number from
 * a physical channel or from stored channel data, and it may replace the duration with one derived
 * from tracking data. Every stop-time getter derives from start plus duration through
 * getScheduledStopDate, and all date and time text goes through the ReservationUtility formatters.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTChannelDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**************************************************************************//**
 * 予約結果Entity (予約日時をUNIX秒で保持)
 ******************************************************************************/
public final class LTReservationResultEntity implements ILTReservationEntity {

	// Condition member variables
	private boolean mIsChecked = false;

	// Others member variables
	private static final long serialVersionUID = 1L;
	/**
	 * Built from the numeric code in the constructor, so callers pass a code rather than the enum
	 * itself.
	 */
	private final IReservationConstant.FailState mFailState;
	private final int mId;
	private final int mChannelNumber;
	private final String mTitle;
	private final String mStationName;
	/**
	 * Start time as UNIX seconds in an int; the millisecond getters widen it to long before
	 * scaling.
	 */
	private final int mScheduledStartDateTime;
	/**
	 * Duration in seconds; the stop time is never stored and is always computed from start plus
	 * this value.
	 */
	private final int mScheduledDuration;

	/**************************************************************************
	 * constructor
	 **************************************************************************/
	public LTReservationResultEntity(
			final int id,
			final String title,
			final int failStateCode,
			final String stationName,
			final int channelNumber,
			final int scheduledStartDateTime,
			final int scheduledDuration) {

		// Initialize member variables
		this.mId = id;
		this.mTitle = title;
		// fromReservationEntity passes failState.getCode(), so the enum makes a round trip through
		// its code here.
		this.mFailState = IReservationConstant.FailState.valueOf(failStateCode);
		this.mStationName = stationName;
		this.mChannelNumber = channelNumber;
		this.mScheduledStartDateTime = scheduledStartDateTime;
		this.mScheduledDuration = scheduledDuration;
	}

	/**************************************************************************
	 * 予約結果Entity生成関数
	 **************************************************************************/
	public final static LTReservationResultEntity fromReservationEntity(
			final Context context,
			final LTReservationEntity reserveEntity,
			final IReservationConstant.FailState failState) {
		// Stays null when context, reserveEntity or failState is null, so callers must handle a
		// null result.
		LTReservationResultEntity retval = null;

		if (context != null &&
			reserveEntity != null &&
			failState != null) {

			// データ作成
			final String	channelId = reserveEntity.getChannelId();
			// When the channel id names a physical channel, its number is used directly and no
			// channel data is read.
			PhysicalChannel channel = PhysicalChannel.valueOf(channelId);
			int channelNumber;
			if (channel != null) {
				channelNumber = channel.getChannelNumber();
			} else {
				// 物理チャンネルでない場合はチャンネル情報から取得
				String channelNumberText = null;
				// Otherwise the number comes from the stored channel record for the same id, which
				// is why a Context is needed.
				final LTChannelEntity channelEntity = LTChannelDataAccess.select(context, channelId);
				if (channelEntity != null) {
					channelNumberText = channelEntity.getChannelNumber();
				}
				// Falls back to 0 when no record exists or its number text is not numeric; for
				// example "12" gives 12, while a null text gives 0.
				channelNumber = StringUtility.isNumeric(channelNumberText) ? Integer.parseInt(channelNumberText) : 0;
			}
			String 	title = reserveEntity.getTitle();
			String 	stationName = reserveEntity.getStationName();
			// The start time is copied unchanged; only the duration can be altered by the tracking
			// branch below.
			int scheduledDateTime = reserveEntity.getScheduledStartDateTime();
			int scheduledDuration = reserveEntity.getScheduledDuration();
			// トラッキング時
			if (reserveEntity.getTracking()) {
				// 終了時刻がある場合
				// 終了時刻が取得できている場合
				boolean isEndTimeRemoved = reserveEntity.getIsEndTimeRemoved();
				Logger.i("ReservationResult: isEndTimeRemoved=" + isEndTimeRemoved);
				if(!isEndTimeRemoved) {
					// トラッキング情報から終了時刻を取得
					int trackingTime = reserveEntity.getTrackingTime();
					Logger.i("ReservationResult: trackingTime=" + trackingTime);
					// トラッキング情報から視聴時間を取得。
					// ただし、終了日時がない場合はトラッキング時間からは計算しない
					if (trackingTime != 0) {
						// The tracking time is treated as an end time in UNIX seconds. For
						// example, start 1000 and trackingTime 4600 give a duration of 3600 s (60
						// minutes). This happens only when tracking is on, the end time was not
						// removed and trackingTime is nonzero; otherwise the reservation's own
						// duration is kept.
						scheduledDuration = trackingTime - scheduledDateTime;
					}
				}
			}

			// The id is always 0 for entities built here.
			retval =

				new LTReservationResultEntity(
						0,
						title,
						failState.getCode(),
						stationName,
						channelNumber,
						scheduledDateTime,
						scheduledDuration);

		}

		return retval;
	}

	/**************************************************************************
	 * 内部データ（isChecked）を取得
	 * @return boolean
	 **************************************************************************/
	@Override
	public final boolean isChecked() {
		return (this.mIsChecked);
	}

	/**************************************************************************
	 * 内部データ（isChecked）を設定
	 * @param isChecked
	 **************************************************************************/
	@Override
	public final void setIsChecked(final boolean isChecked) {
		// The checked flag is the only mutable state; it is set independently of all reservation
		// data.
		this.mIsChecked = isChecked;
	}

	/**************************************************************************
	 * 内部データ（id）を取得
	 * @return int
	 **************************************************************************/
	@Override
	public final int getId() {
		return (this.mId);
	}

	/**************************************************************************
	 * 内部データ（title）を取得
	 * @return String
	 **************************************************************************/
	@Override
	public final String getTitle() {
		return (this.mTitle);
	}

	/**************************************************************************
	 * 内部データ（stationName）を取得
	 * @return String
	 **************************************************************************/
	@Override
	public final String getStationName() {
		return (this.mStationName);
	}

	/**************************************************************************
	 * 内部データ（scheduledStartDateTime）を取得 (１秒単位)
	 * @return int
	 **************************************************************************/
	@Override
	public final int getScheduledStartDateTime() {
		return (this.mScheduledStartDateTime);
	}

	/**************************************************************************
	 * 内部データ（scheduledStartDateTime）を取得 (ミリ秒単位)
	 * @return long
	 **************************************************************************/
	@Override
	public final long getScheduledStartDateTimeInMilliseconds() {
		// The cast to long comes before the multiply because current UNIX seconds (about 1.7
		// billion) times 1000 would overflow an int.
		return ((long)this.mScheduledStartDateTime * 1000);
	}

	/**************************************************************************
	 * 内部データ（scheduledStartDateTime）を取得
	 * @return Date
	 **************************************************************************/
	@Override
	public final Date getScheduledStartDate() {
		// A new Date is created on each call, so callers may change it without affecting this
		// entity.
		return (new Date(this.getScheduledStartDateTimeInMilliseconds()));
	}

	/**************************************************************************
	 * 予約開始日（日のみ年月日表示）
	 * @return String
	 **************************************************************************/
	@Override
	public final String getScheduledStartDateText() {
		final Date	date = this.getScheduledStartDate();
		// A formatter is created on each call, so the date text follows whatever pattern
		// ReservationUtility supplies.
		return ( ReservationUtility.createDateFormatter().format( date ) );
	}

	/**************************************************************************
	 * 予約開始時間
	 * @return String
	 **************************************************************************/
	@Override
	public final String getScheduledStartTimeText() {
		final Date	date = this.getScheduledStartDate();
		return ( ReservationUtility.createTimeFormatter().format( date ) );
	}


	/**************************************************************************
	 * 内部データ（scheduledStopDateTime）を取得 (１秒単位)
	 * @return int
	 **************************************************************************/
	@Override
	public final int getScheduledStopDateTime() {
		// Dividing by 1000 drops no remainder in practice, because both the start time and the
		// duration are whole seconds.
		return ((int)(this.getScheduledStopDate().getTime() / 1000));
	}

	/**************************************************************************
	 * 内部データ（scheduledStopDateTime）を取得 (ミリ秒単位)
	 * @return long
	 **************************************************************************/
	@Override
	public final long getScheduledStopDateTimeInMilliseconds() {
		return (this.getScheduledStopDate().getTime());
	}

	/**************************************************************************
	 * 内部データ（scheduledStopDateTime）を取得
	 * @return Date
	 **************************************************************************/
	@Override
	public final Date getScheduledStopDate() {
		// The stop time is computed from the start in milliseconds so that Calendar can add the
		// duration.
		final long startTime = this.getScheduledStartDateTimeInMilliseconds();
		final Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(startTime);
		// 予約期間
		calendar.add(Calendar.SECOND, this.getScheduledDuration());
		return (calendar.getTime());
	}

	/**************************************************************************
	 * 予約終了日
	 * @return String
	 **************************************************************************/
	@Override
	public final String getScheduledStopDateText() {
		final Date	date = this.getScheduledStopDate();
		// Uses the same date formatter as the start text, so a program that crosses midnight shows
		// a later stop date than its start date.
		return ( ReservationUtility.createDateFormatter().format( date ) );
	}

	/**************************************************************************
	 * 予約終了時間
	 * @return String
	 **************************************************************************/
	@Override
	public final String getScheduledStopTimeText() {
		final Date	date = this.getScheduledStopDate();
		// Uses the same time formatter as getScheduledStartTimeText, applied to the derived stop
		// time.
		return ( ReservationUtility.createTimeFormatter().format( date ) );
	}

	/**************************************************************************
	 * 予約期間
	 * 内部データ（scheduledDuration）を取得 (秒単位)
	 * @return int
	 **************************************************************************/
	@Override
	public final int getScheduledDuration() {
		return (this.mScheduledDuration);
	}

	/**************************************************************************
	 * 内部データ（scheduledDuration）を取得 (ミリ秒単位)
	 * @return long
	 **************************************************************************/
	@Override
	public final long getScheduledDurationInMilliseconds() {
		// Widened to long before the multiply for the same overflow reason as the start time.
		return ((long)this.getScheduledDuration() * 1000);
	}

	/**************************************************************************
	 * 内部データ（scheduledDuration）を取得(表示用文字列)
	 * @return String  分
	 **************************************************************************/
	@Override
	public final String getScheduledDurationText() {
		// Integer division truncates partial minutes: 5400 s gives 90, and 119 s gives 1.
		final int durationMinutes = this.mScheduledDuration / 60;
		final App app = App.getInstance();
        // The minute count is inserted into a format string taken from the application's string
        // resources through the App singleton.
        return String.format( app.getString(R.string.label_general_minutes), durationMinutes);
	}
	/**************************************************************************
	 * 内部データ（channelNumber）を取得
	 * @return int
	 **************************************************************************/
	public final int getChannelNumber() {
		// Holds either the physical channel number or the parsed number from channel data, and 0
		// when neither could be found.
		return (this.mChannelNumber);
	}
	/**************************************************************************
	 * 内部データ（FailState）を取得
	 * @return FailState
	 **************************************************************************/
	public final IReservationConstant.FailState getFailState() {
		return (this.mFailState);
	}
}
