/*
 * Reads and writes Intent extras for recording reservations, and turns two kinds of incoming
 * reservation requests into LTReservationEntity objects. The Ggm-keyed and Vendor01-keyed getters
 * read extras sent by other senders, and createReservationFromGGuide and
 * createReservationFromVendor01 combine them with channel lookups into an entity. Most of the
 * remaining methods are get/set/remove groups that share one extra key each, so a value written by
 * a setter is what the matching getter later reads back. Enum values are stored by name() and
 * parsed back with valueOf, with a fixed default for blank or unknown names. getPendingIntent
 * wraps the prepared intents for the framework. All state lives in the passed Intent, except the
 * fallback path of createReservationFromGGuide, which loads data into the LTStationChannelManager
 * singleton and changes its current station.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.IVendorIntentConstant;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.AlarmType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.FailState;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.IntentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.SegmentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;

/**
 * Static-only helper; the private constructor at the end blocks instances, so every member is
 * called on the class.
 */
public final class IntentHelper {

	// 予約Intentから予約IDを取得する。
	public static final int getTunerReservationId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Integer.MIN_VALUE is the "absent" marker returned when the extra is missing, and most
		// int getters below use the same convention.
		return intent.getIntExtra("reservation_id", Integer.MIN_VALUE);
	}

	// 録画停止の結果を取得する。
	public static final int getTunerStopRecordingResult(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("stop_recording_result", Integer.MIN_VALUE);
	}

	// Ggm から受け取った ServiceId を取得する。
	public static final int getGgmViewServiceId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_VIEW_SERVICE_ID", Integer.MIN_VALUE);
	}

	// Ggm から受け取ったフルセグの ServiceId を取得する。
	public static final int getGgmViewFullSegServiceId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		int serviceIdForFullSeg = intent.getIntExtra("EXTRA_VIEW_FULLSEG_SERVICE_ID", Integer.MIN_VALUE);
		// A zero full-seg service id is reported as Integer.MIN_VALUE, so callers see zero and a
		// missing extra as the same "no value" case.
		return (serviceIdForFullSeg == 0) ? Integer.MIN_VALUE : serviceIdForFullSeg;
	}

	// Ggm から受け取った物理チャンネル番号を取得する。
	public static final int getGgmViewChannelNo(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_VIEW_CHANNEL_NO", Integer.MIN_VALUE);
	}

	// Ggm から受け取ったサービス順を取得する。
	public static final int getGgmViewServiceNo(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_VIEW_SERVICE_NO", Integer.MIN_VALUE);
	}

	// Ggm から受け取ったエリアワンセグのフラグを取得する。
	public static final boolean isGgmAreaOneseg(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Only an exact 1 counts as true; a missing extra reads as Integer.MIN_VALUE and gives
		// false, as does any other number.
		return intent.getIntExtra("EXTRA_AREA_FLAG", Integer.MIN_VALUE) ==
				1 ? true : false;
	}

	// Ggm から受け取った放送信号方式を取得する。
	public static final int getGgmAreaBroadcastingSignalFormat(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Missing values also map to 0: an absent extra reads as Integer.MIN_VALUE, which fails
		// the three equality tests, and 4 gives 0 too.
		int signalFormat = intent.getIntExtra("EXTRA_BROADCAST_SIGNAL_FORMAT", Integer.MIN_VALUE);
		// 1, 2, 3 のみ有効とし、それ以外は 0 とする。
		return ((signalFormat == 1) ||
				(signalFormat == 2) ||
				(signalFormat == 3)) ? signalFormat : 0;
	}

	// Ggm から受け取った予約種別を取得する。
	public static final int getGgmReservationType(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_RESERVATION_TYPE", Integer.MIN_VALUE);
	}

	// Ggm から受け取った予約 ServiceId を取得する。
	public static final int getGgmReservationServiceId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_RESERVATION_SERVICE_ID", Integer.MIN_VALUE);
	}

	// Ggm から受け取った予約フルセグ ServiceId を取得する。
	public static final int getGgmReservationFullSegServiceId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_RESERVATION_FULLSEG_SERVICE_ID", Integer.MIN_VALUE);
	}

	public static final int getGgmReservationFullSegEventId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_RESERVATION_FULLSEG_EVENT_ID", Integer.MIN_VALUE);
	}

	// Ggm から受け取った予約物理チャンネル番号を取得する。
	public static final int getGgmReservationChannelNo(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_RESERVATION_CHANNEL_NO", Integer.MIN_VALUE);
	}

	// Ggm から受け取った予約サービス順を取得する。
	public static final int getGgmReservationServiceNo(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("EXTRA_RESERVATION_SERVICE_NO", Integer.MIN_VALUE);
	}

	// Ggm から受け取った予約開始日時を取得する。
	public static final String getGgmReservationStartDate(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getStringExtra("EXTRA_RESERVATION_START_DATE");
	}

	// Ggm から受け取った予約終了日時を取得する。
	public static final String getGgmReservationEndDate(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getStringExtra("EXTRA_RESERVATION_END_DATE");
	}

	// Ggm から受け取った予約番組名を取得する。
	public static final String getGgmReservationProgramName(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getStringExtra("EXTRA_RESERVATION_PROGRAM_NAME");
	}

	// 予約Intentから予約データオブジェクトを作成する。
	public static final LTReservationEntity createReservationFromGGuide(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		// Uses the segment type from CustomUtility as the preferred segment and delegates to the
		// two-argument overload.
		return createReservationFromGGuide(intent, CustomUtility.getGgmRecordReservationSegmentType());
	}

	/**
	 * Builds an unsaved entity (id 0) from Ggm extras: it resolves the channel, normalizes the
	 * type, cleans the program name and turns the start and end strings into epoch seconds plus a
	 * duration. The channel is resolved in steps, and each step runs only if the one before
	 * failed: a channel-data lookup with the preferred service id, the same lookup with the other
	 * id, PhysicalChannel built from the raw numbers, the manager's last or default station, and
	 * finally a fixed id with the name "Error".
	 */
	public static final LTReservationEntity createReservationFromGGuide(Intent intent, SegmentType targetSegmentType) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		int oneSegServiceId = getGgmReservationServiceId(intent);
		int fullSegServiceId = getGgmReservationFullSegServiceId(intent);
		int channelNo = getGgmReservationChannelNo(intent);

		LTChannelData channelData;

		// The service id that matches targetSegmentType is tried first: for ONESEG the one-seg id,
		// otherwise the full-seg id, each paired with the same physical channel number.
		channelData = ReservationUtility.getChannelData(
			targetSegmentType == SegmentType.ONESEG ? oneSegServiceId : fullSegServiceId,
			channelNo
		);
		// If the preferred segment has no match, the other segment's service id is tried on the
		// same channel, so a one-seg request can still resolve through its full-seg id and the
		// reverse.
		if (channelData == null) {
			channelData = ReservationUtility.getChannelData(
				targetSegmentType == SegmentType.ONESEG ? fullSegServiceId : oneSegServiceId,
				channelNo
			);
		}

		String channelId;
		String channelName;
		int remocon;

		// Only a real channel-data hit supplies a remote-control index; every fallback below sets
		// remocon to 0.
		if (channelData != null) {
			channelId = channelData.getChannelId();
			channelName = channelData.getStationName();
			remocon = channelData.getRemoconIndex();
		}
		else {
			// If PhysicalChannel rejects the values, fall back to the last or default station.

			try {
				// Builds the channel from the raw channel number and both service ids; an
				// IllegalArgumentException from this constructor sends control to the station
				// fallback below.
				PhysicalChannel channel = new PhysicalChannel(channelNo, oneSegServiceId, fullSegServiceId);
				channelId = channel.getChannelId();
				channelName = channel.getStationName();
				remocon = 0;

			} catch (IllegalArgumentException exception) {
				// Stays null unless the manager returns a current station; the checks after it
				// depend on that.
				LTChannelData stationData = null;

				try {
					// Load channel data.
					LTStationChannelManager.getInstance().getAllChannelDataFromContentProvider();
					// The manager's channel list and last channel id are loaded first, because the
					// setCurrentStationData and getLastChannelId calls that follow read that
					// loaded state.
					LTStationChannelManager.getInstance().loadLastChannelId();
					// The last-used channel is tried first; a true result means the manager now
					// has a current station to read.
					if (LTStationChannelManager.getInstance().setCurrentStationData(
							LTStationChannelManager.getInstance().getLastChannelId(), true)) {
						stationData = LTStationChannelManager.getInstance().getCurrentChannelData();
					} else {
						// If the last channel can't be set, the manager is asked for a station
						// with a null station and 24, and if that still leaves no current channel,
						// with null and 0.
						LTStationChannelManager.getInstance().setCurrentStationData(
								(LTStationChannelData) null, 24);

						stationData = LTStationChannelManager.getInstance().getCurrentChannelData();

						// getCurrentChannelData can still be null after the second attempt, so the
						// third attempt runs only in that case.
						if (stationData == null) {
							LTStationChannelManager.getInstance().setCurrentStationData(
									(LTStationChannelData) null,
									0);

							stationData = LTStationChannelManager.getInstance().getCurrentChannelData();
						}
					}

					// When every manager attempt leaves no station, the literal channel id and the
					// name "Error" below are written into the entity instead of a resolved
					// channel.
					if (stationData != null) {
						channelId = stationData.getChannelId();
						channelName = stationData.getStationName();
						remocon = 0;
					} else {
						// Fixed channel id used only when no channel could be resolved in any
						// earlier step.
						channelId = "TS.19.7FB2.1010";
						channelName = "Error";
						remocon = 0;
					}
				} finally {
					if (stationData != null) {
						stationData.getChannelId();
						stationData.getStationName();
					}
				}
			}
		}

		// A missing type extra reads as Integer.MIN_VALUE and is stored as 0, so the entity never
		// carries the absent marker as its type.
		int reservationType = getGgmReservationType(intent);
		if (reservationType == Integer.MIN_VALUE) {
			reservationType = 0;
		}

		String programText;
		// The raw name first goes through replaceRomanNumerals with the argument 40, then through
		// changeUnicodeString; any exception in either step is logged and an empty program name is
		// stored.
		try {
			programText = AppUtility.changeUnicodeString(AppUtility.replaceRomanNumerals(
					getGgmReservationProgramName(intent),
					40).toString());
		} catch (Exception exception) {
			Logger.w(exception);
			programText = "";
		}

		int utcStartDateTime = 0;
		int utcEndDateTime = 0;

		// Start and end strings must match "yyyy/MM/dd HH:mm" and are read in the default locale
		// and the default time zone of SimpleDateFormat; each field that fails to parse, or is
		// missing, is logged and stays 0.
		SimpleDateFormat reservedFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

		try {
			// Milliseconds are divided by 1000 and cast to int, so times are stored as epoch
			// seconds.
			utcStartDateTime = (int) (reservedFormat.parse(getGgmReservationStartDate(intent)).getTime() / 1000L);
		} catch (Exception exception) {
			Logger.w(exception);
		}

		try {
			utcEndDateTime = (int) (reservedFormat.parse(getGgmReservationEndDate(intent)).getTime() / 1000L);
		} catch (Exception exception) {
			Logger.w(exception);
		}

		// A duration in seconds, never below 1: 21:00 to 21:30 gives 1800, while an end equal to
		// or before the start, including both parses failing and leaving 0 and 0, gives a fixed
		// 60.
		int duration = (utcEndDateTime <= utcStartDateTime) ?
			60 : utcEndDateTime - utcStartDateTime;

		// Uses the 17-argument constructor: no sub-channel, proc and result 0, no bookmark, repeat
		// type 0, and the segment type taken from targetSegmentType rather than from the channel
		// actually found.
		return new LTReservationEntity(
			0,											// id,
			reservationType,							// type(LTReservationEntity)
			channelId,									// channelId,
			null,										// subChannelId,
			programText,								// programName,
			remocon,									// remocon
			utcStartDateTime,							// startDateTime,
			duration,									// duration,
			0,											// proc,
			0,											// result,
			channelName,								// channelName,
			targetSegmentType.toNumber(), 				// segmentType
			0, 											// genre
			false, 										// fgIsBookMark
			0,											// repeatType
			false,
			0
		);
	}

	// 予約Intentから地デジの物理チャンネル番号を取得する。
	public static final int getVendor01ChannelNo(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("jp.co.sharp.android.oneseg.EXTRA_KEY_CHANNEL_NO", Integer.MIN_VALUE);
	}

	// 予約Intentから予約種別を取得する。
	public static final IReservationConstant.ReservationType getVendor01ReservationType(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// The int extra is mapped through ReservationType.valueOf(int);
		// createReservationFromVendor01 checks for a null result from this call.
		return ReservationType.valueOf(intent.getIntExtra("jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_TYPE", Integer.MIN_VALUE));
	}

	// 予約Intentから地デジの物理チャンネル番号を取得する。
	public static final int getVendor01ReservationChannelNo(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_CHANNEL_NO", Integer.MIN_VALUE);
	}

	// 予約Intentから開始日時を取得する。
	public static final long getVendor01ReservationStartDateInMillis(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Values are epoch milliseconds; a missing extra returns Integer.MIN_VALUE widened to
		// long, not Long.MIN_VALUE.
		return intent.getLongExtra("jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_START_DATE", Integer.MIN_VALUE);
	}

	// 予約Intentから終了日時を取得する。
	public static final long getVendor01ReservationEndDateInMillis(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getLongExtra("jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_END_DATE", Integer.MIN_VALUE);
	}

	// 予約Intentから番組名を取得する。
	public static final String getVendor01ReservationProgramName(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		String programName = intent.getStringExtra("jp.co.sharp.android.oneseg.EXTRA_KEY_RESERVATION_PROGRAM_NAME");
		// Null, empty or whitespace-only names are returned as null.
		if (StringUtility.isNullOrWhiteSpace(programName)) {
			return null;
		}
		// Longer names are passed to StringUtility.left with 48 before being returned.
		return StringUtility.left(programName, 48);
	}

	// 予約Intentから予約データオブジェクトを作成する。
	public static final LTReservationEntity createReservationFromVendor01(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		int channelNo = getVendor01ReservationChannelNo(intent);
		// Unlike the Ggm path there is no fallback: a channel number that PhysicalChannel.isValid
		// rejects aborts with IllegalStateException before any other extra is read.
		if (PhysicalChannel.isValid(channelNo) == false) {
			throw new IllegalStateException("Channel Number is invalid.");
		}

		ReservationType reservationType = getVendor01ReservationType(intent);
		// A type that ReservationType.valueOf could not map comes back null and aborts the build
		// with NullPointerException.
		if (reservationType == null) {
			throw new NullPointerException("Reservation Type is null.");
		}

		SegmentType segmentType = SegmentType.ONESEG;

		// Only the physical channel number is used here, so the channel id and station name come
		// from PhysicalChannel; no service id is read.
		PhysicalChannel channel = new PhysicalChannel(channelNo);
		String channelId = channel.getChannelId();
		String channelName = channel.getStationName();

		// Millisecond extras become epoch seconds: 1,800,000 ms between start and end becomes 1800
		// seconds after the division by 1000 and the int cast.
		int utcStartDateTime = (int) (getVendor01ReservationStartDateInMillis(intent) / 1000L);
		int utcEndDateTime = (int) (getVendor01ReservationEndDateInMillis(intent) / 1000L);
		// Same rule as the Ggm path: an end at or before the start, for instance both extras
		// missing and both dividing to the same value, gives 60 seconds.
		int duration = (utcEndDateTime <= utcStartDateTime) ? 60 : utcEndDateTime - utcStartDateTime;

		String programName;
		try {
			// A null name from getVendor01ReservationProgramName goes through the same two-step
			// cleanup; any exception is logged and the empty string is stored instead.
			programName = AppUtility.changeUnicodeString(AppUtility.replaceRomanNumerals(
					getVendor01ReservationProgramName(intent),
					40).toString());
		} catch (Exception exception) {
			Logger.w(exception);
			programName = "";
		}

		// Uses the 12-argument constructor with remocon 0 and the one-seg segment type fixed
		// earlier in this method.
		return new LTReservationEntity(
			0,											// id,
			reservationType.toNumber(),					// type(LTReservationEntity)
			channelId,									// channelId,
			null,										// subChannelId,
			programName,								// programName,
			0,											// remocon
			utcStartDateTime,							// startDateTime,
			duration,									// duration,
			0,											// proc,
			0,											// result,
			channelName,								// channelName,
			segmentType.toNumber() 						// segmentType
		);
	}

	// 予約Intentから取得するDTV設定を取得する。
	public static final int getVendor01DTVSettingReceiveMode(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// When the extra is missing, the value of DTV_SETTING_RECEIVEMODE_UNDEF is returned
		// instead of an absent marker.
		return intent.getIntExtra(
				"jp.co.sharp.android.oneseg.DTV_SETTING_RECEIVEMODE",
				IVendorIntentConstant.DTVSettingReceiveMode.DTV_SETTING_RECEIVEMODE_UNDEF.toValue());
	}

	// The ServiceID is acquired from Intent.
	public static final int getVendor01ServiceId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// This getter uses -1, not Integer.MIN_VALUE, as its missing-extra default.
		return intent.getIntExtra(
				"jp.co.sharp.android.oneseg.EXTRA_KEY_SERVICE_ID",
				-1);
	}

	// Intent から最高タイマー設定を取得する。
	public static final int getVendor02HighestTimer(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("", -1);
	}

	// Intent から高タイマー設定を取得する。
	public static final int getVendor02HighTimer(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("", -1);
	}

	// Intent から中タイマー設定を取得する。
	public static final int getVendor02MiddleTimer(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("", -1);
	}

	// Intent から低タイマー設定を取得する。
	public static final int getVendor02LowTimer(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("", -1);
	}

	// Intent からフルセグ制限の設定を取得する。
	public static final boolean getVendor02FullSegLimit(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getBooleanExtra("", true);
	}

	// Intent から文字列を出力する。
	public static final String getIntentText(Intent... intents) {
		// A null array returns null, while an array holding only null intents returns an empty
		// string.
		if (intents == null) {
			return null;
		}

		StringBuilder message = new StringBuilder();
		// Null entries are skipped without leaving a gap, and the "; " separator goes only between
		// intents that were actually written.
		for (Intent intent : intents) {
			if (intent == null) {
				continue;
			}
			if (message.length() > 0) {
				message.append("; ");
			}
			message.append(AndroidUtility.getIntentText(intent));
		}
		return message.toString();
	}

	// 予約Intent から ROWID を取得する。
	public static final int getRowId(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		int rowId = intent.getIntExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.ROW_ID", Integer.MIN_VALUE);
		// A missing row id is only logged; Integer.MIN_VALUE is still returned, so callers must
		// check for it.
		if (rowId == Integer.MIN_VALUE) {
			Logger.w("Reservation ID is Invalid.");
		}
		return rowId;
	}

	// 予約Intent にROWID を追加する。
	public static final void setRowId(Intent intent, int rowId) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.ROW_ID", rowId);
	}

	// 予約Intent から ContinueRecording フラグを取得する。
	public static final boolean isContinue(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getBooleanExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.IS_CONTINUE", false);
	}

	// 予約Intent にContinueRecording フラグを設定する。
	public static final void setIsContinue(Intent intent, boolean isContinue) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.IS_CONTINUE", isContinue);
	}

	// 予約Intent からCancel フラグを取得する。
	public static final boolean isCancel(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getBooleanExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.IS_CANCEL", false);
	}

	// 予約Intent にCancel フラグを設定する。
	public static final void setIsCancel(Intent intent, boolean isCancel) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.IS_CANCEL", isCancel);
	}

	// 予約Intent からWatchに使用するChannel-IDを取り出す。
	public static final String getChannelIdForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getStringExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_WATCH");

	}

	// Watchに使用するChannel-IDを設定する。
	public static final void setChannelIdForWatch(Intent intent, String channelId) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// A blank channel id is rejected with an exception, and the intent is left unchanged.
		if (StringUtility.isNullOrWhiteSpace(channelId)) {
			throw new IllegalArgumentException("Channel ID is null or empty.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_WATCH", channelId);
	}

	// Watchに使用するChannel-IDを破棄する。
	public static final void removeChannelIdForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.removeExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_WATCH");
	}

	// 予約Intent からWatchに使用するSubChannel-IDを取り出す。
	public static final String getSubChannelIdForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getStringExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.SUB_CHANNEL_ID_FOR_WATCH");

	}

	// Watchに使用するSubChannel-IDを設定する。
	public static final void setSubChannelIdForWatch(Intent intent, String subChannelId) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Unlike setChannelIdForWatch, a blank sub-channel id is only logged and ignored, so any
		// sub-channel id already in the intent stays.
		if (StringUtility.isNullOrWhiteSpace(subChannelId)) {
			LoggerRTM.e("SubChannel ID is null or empty.");
			return;
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.SUB_CHANNEL_ID_FOR_WATCH", subChannelId);
	}

	// Watchに使用するSubChannel-IDを破棄する。
	public static final void removeSubChannelIdForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.removeExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.SUB_CHANNEL_ID_FOR_WATCH");
	}

	// 予約Intent からWatchに使用するServiceIdを取り出す。
	public static final int getServiceIdForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.SERVICE_ID_FOR_WATCH", Integer.MIN_VALUE);
	}

	// Watchに使用するServiceIdを設定する。
	public static final void setServiceIdForWatch(Intent intent, int serviceId) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.SERVICE_ID_FOR_WATCH", serviceId);
	}

	// Watchに使用するServiceIdを破棄する。
	public static final void removeServiceIdForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.removeExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.SERVICE_ID_FOR_WATCH");
	}

	// 予約Intent からWatchに使用するChannel Numberを取り出す。
	public static final int getChannelNumberForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getIntExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_NO_FOR_WATCH", Integer.MIN_VALUE);
	}

	/**
	 * Reads the flag written by setAreaBroadcastingFlagForWatch; a missing extra gives false.
	 */
	public static final boolean isAreaBroadcasting(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		return intent.getBooleanExtra("EXTRA_IS_AREA_BROADCASTING", false);
	}

	public static final int getAreaBroadcastingSignalFormat(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Returns the format exactly as stored, with -1 when absent; unlike
		// getGgmAreaBroadcastingSignalFormat there is no 1-to-3 check.
		return intent.getIntExtra("EXTRA_AREA_BROADCASTING_SIGNAL_FORMAT", -1);
	}

	// Watchに使用するChannel Numberを設定する。
	public static final void setChannelNumberForWatch(Intent intent, int channelNo) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_NO_FOR_WATCH", channelNo);
	}

	// Watchに使用するChannel Numberを破棄する。
	public static final void removeChannelNumberForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.removeExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_NO_FOR_WATCH");
	}

	public static final void setAreaBroadcastingFlagForWatch(Intent intent, boolean isAreaBroadcasting, int signalFormat) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// The flag and the signal format are always written together, so the two getters above
		// read a matching pair.
		intent.putExtra("EXTRA_IS_AREA_BROADCASTING", isAreaBroadcasting);
		intent.putExtra("EXTRA_AREA_BROADCASTING_SIGNAL_FORMAT", signalFormat);
	}

	public static final void removeAreaOnesegFlagForWatch(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Clears both extras that setAreaBroadcastingFlagForWatch writes, so neither is left
		// behind alone.
		intent.removeExtra("EXTRA_IS_AREA_BROADCASTING");
		intent.removeExtra("EXTRA_AREA_BROADCASTING_SIGNAL_FORMAT");
	}

	// 予約IntentからLTReservationEntity を取り出す。
	static final LTReservationEntity getReservation(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// Package-private reader for the entity stored by setReservation under the same key; a
		// missing extra returns null.
		return (LTReservationEntity) intent.getSerializableExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_ENTITY");
	}

	// 予約Intentに対してLTReservationEntity を埋め込む。
	public static final void setReservation(Intent intent, LTReservationEntity reservation) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		if (reservation == null) {
			throw new NullPointerException("LTReservationEntity Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_ENTITY", reservation);
	}

	// 予約Intent から録画開始の情報を取り出す。
	public static final ReservationStartInfo getStartInfo(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		Bundle bundle = intent.getBundleExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_START_INFO");
		// The info is nested inside a Bundle stored under the same key as the info itself, so a
		// missing Bundle means no start info and returns null.
		if (bundle == null) {
			Logger.v("bundle == null");
			return null;
		}
		return (ReservationStartInfo) bundle.getSerializable("jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_START_INFO");
	}

	// 予約Intent に対して録画開始の情報として ReservationStartInfo を埋め込む。
	public static final void setStartInfo(Intent intent, ReservationStartInfo info) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// A null info is only logged, so the Bundle is still stored and getStartInfo later returns
		// null from it.
		if (info == null) {
			Logger.w("ReservationStartInfo Object is null.");
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_START_INFO", info);

		// The Bundle wrapper goes in as one extra, and getStartInfo unwraps it in the reverse
		// order.
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.RESERVATION_START_INFO", bundle);
	}

	// 予約Intent から遷移元を取り出す。
	public static final Transition getTransitionSource(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		String transitionName = intent.getStringExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.TRANSITION_SOURCE");
		// The transition is stored as an enum name; a missing or blank name means UNKNOWN.
		if (StringUtility.isNullOrWhiteSpace(transitionName)) {
			return Transition.UNKNOWN;
		}

		Transition transition = Transition.UNKNOWN;
		try {
			// Names that don't match a Transition constant throw from valueOf; the exception is
			// logged and UNKNOWN is returned, so this getter never throws for bad data.
			transition = Transition.valueOf(transitionName);
		} catch (Exception exception) {
			Logger.w(exception, "Transition Name is invalid. (name = [%1$s])", transitionName);
			transition = Transition.UNKNOWN;
		}
		return transition;
	}

	// 予約Intent に対して遷移元を設定する。
	public static final void setTransitionSource(Intent intent, Transition transition) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		if (transition == null) {
			throw new NullPointerException("Transition Enum Object is null.");
		}

		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.TRANSITION_SOURCE", transition.name());
	}

	// 予約Intent から遷移元を破棄する。
	public static final void removeTransitionSource(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		intent.removeExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.TRANSITION_SOURCE");
	}

	// 予約Intent からフェイル時の情報 を取り出す。
	public static final FailState getFailState(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		String failStateName = intent.getStringExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.FAIL_STATE");
		// No stored state reads as SUCCEED, so an intent never marked by setFailState counts as
		// successful.
		if (StringUtility.isNullOrWhiteSpace(failStateName)) {
			return FailState.SUCCEED;
		}

		FailState transition = FailState.SUCCEED;
		try {
			// An unknown name is logged and also reads as SUCCEED rather than raising an error.
			transition = FailState.valueOf(failStateName);
		} catch (Exception exception) {
			Logger.w(exception, "FailState Name is invalid. (name = [%1$s])", failStateName);
			transition = FailState.SUCCEED;
		}
		return transition;
	}

	// 予約Intent に対してフェイル時の情報を設定する。
	public static final void setFailState(Intent intent, FailState state) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		if (state == null) {
			throw new NullPointerException("FailState Enum Object is null.");
		}

		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.FAIL_STATE", state.name());
	}

	// 予約Intent からのアラーム情報 を取り出す。
	public static final AlarmType getAlarmType(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		String alarmName = intent.getStringExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.ALARM_TYPE");
		// A missing, blank or, below, unrecognized alarm name yields AlarmType.NONE.
		if (StringUtility.isNullOrWhiteSpace(alarmName)) {
			return AlarmType.NONE;
		}

		AlarmType alarmType = AlarmType.NONE;
		try {
			alarmType = AlarmType.valueOf(alarmName);
		} catch (Exception exception) {
			Logger.w(exception, "AlarmType Name is invalid. (name = [%1$s])", alarmName);
			alarmType = AlarmType.NONE;
		}
		return alarmType;
	}

	// 予約Intent に対してアラーム種別を設定する。
	public static final void setAlarmType(Intent intent, AlarmType alarmType) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		if (alarmType == null) {
			throw new NullPointerException("AlarmType Enum Object is null.");
		}

		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.ALARM_TYPE", alarmType.name());
	}

	// 予約Intent のDuration を取り出す。
	public static final int getDuration(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// A missing duration reads as 0.
		return intent.getIntExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.DURATION", 0);
	}

	// 予約Intent に対してDuration を設定する。
	public static final void setDuration(Intent intent, int duration) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.DURATION", duration);
	}

	// 予約Intent のテキストを取り出す。
	public static final CharSequence getText(Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		return intent.getCharSequenceExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.TEXT");
	}

	// 予約Intent に対してテキストを設定する。
	public static final void setText(Intent intent, CharSequence text) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.TEXT", text);
	}

	// 任意のIntentに LTFirstActivity の起動情報を与える。
	public static final void embodyLauncher(Context context, Intent intent) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		intent.setClass(context, LTFirstActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// setFlags replaces every flag already on the intent, leaving only FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static final boolean isExistsAsPending(Context context, IntentType frameworkType, int requestCode, Intent... intents) {
		// FLAG_NO_CREATE makes the PendingIntent lookup return null when no match exists, so this
		// checks for one without creating it; the same type, request code and intents as at
		// creation must be passed for it to match.
		return getPendingIntent(context, frameworkType, PendingIntent.FLAG_NO_CREATE, requestCode, intents) != null;
	}

	public static final PendingIntent getPendingIntent(Context context, IntentType frameworkType, int flags, int requestCode, Intent... intents) {
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		if (frameworkType == null) {
			throw new NullPointerException("IntentType Enum Object is null.");
		}
		// The first intent must be present because the broadcast and service branches use only
		// intents[0].
		if ((intents == null) || (intents.length == 0) || (intents[0] == null)) {
			throw new IllegalArgumentException("Intent Object is null or empty.");
		}

		PendingIntent pending;
		switch (frameworkType) {
		case ACTIVITIES:
			// Only the activities case passes the whole array, so several activities can be
			// started from one PendingIntent.
			pending = PendingIntent.getActivities(context, requestCode, intents, flags);
			break;

		case BROADCAST:
		case SERVICE_VIA_RECEIVER:
			// Both broadcast types build a broadcast PendingIntent from the first intent; any
			// further intents in the array are ignored.
			pending = PendingIntent.getBroadcast(context, requestCode, intents[0], flags);
			break;

		case SERVICE:
			pending = PendingIntent.getService(context, requestCode, intents[0], flags);
			break;

		// Any other IntentType constant gets no PendingIntent and throws IllegalArgumentException.
		default: {
			String message = String.format(Locale.getDefault(), "IntentType Enum Object is not applicable. [%s]", frameworkType);
			throw new IllegalArgumentException(message);
		}
		}
		return pending;
	}

	//開始時刻取得
	public static final long getStartDateTime(final Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		// A missing start time reads as 0L.
		return intent.getLongExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_START_DATE_TIME", 0L);
	}

	//開始時刻設定
	public static final void setStartDateTime(final Intent intent, long startDateTime) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}
		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_START_DATE_TIME", startDateTime);
	}

	public static final Boolean getReceiveWhileRunning(final Intent intent) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		// Returns three states: null when the extra was never set or was removed, otherwise the
		// stored boolean; the true default below is never used because presence was checked first.
		if (intent.hasExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_RECEIVE_WHILE_RUNNING") == false) {
			return null;
		}
		return intent.getBooleanExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_RECEIVE_WHILE_RUNNING", true);
	}

	public static final void setReceiveWhileRunning(final Intent intent, final Boolean receiveWhileRunning) {
		if (intent == null) {
			throw new NullPointerException("Intent Object is null.");
		}

		// If you try to register null value for receiveWhileRunning,
		// removeExtra the field in Intent from a Intent object.
		if (receiveWhileRunning == null) {
			// Passing null clears the key, so getReceiveWhileRunning returns null again and not a
			// stale value.
			intent.removeExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_RECEIVE_WHILE_RUNNING");
			return;
		}

		intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.EXTRA_RECEIVE_WHILE_RUNNING", receiveWhileRunning);
	}

	public static final void setComponent(
		Intent intent,
		Context context,
		Class<?> cls
	) {
		// A null intent is logged and ignored instead of thrown, unlike most setters here; the
		// component name is built from the context's package and the class's full name.
		if (intent == null) {
			LoggerRTM.e("intent == null");
			return;
		}
		intent.setComponent(
			new ComponentName(
				context.getPackageName(),
				cls.getName()
			)
		);
	}

	public static final String dump(Intent intent) {
		if (intent == null) {
			return "intent == null";
		}

		StringBuffer message = new StringBuffer();
		message.append("intent=" + intent);

		// getExtras returns null when the intent has no extras, and then only the intent's own
		// text is written.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			message.append(" extras={ ");
			Iterator<String> iterator = extras.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = extras.get(key);

				// Null values are written as "key=null" because their class can't be read.
				if (value == null) {
					message.append(String.format("%s=null ", key));
					continue;
				}

				// Each entry is written as key=value followed by the value's runtime class in
				// parentheses, so values with the same text but different types can be told apart.
				message.append(String.format("%s=%s (%s) ", key, value.toString(), value.getClass().getName()));
			}
			message.append("}");
		}
		return message.toString();
	}

	/**
	 * Private so that the class can't be instantiated.
	 */
	private IntentHelper() {
		// No operation.
	}
}
