/*
 * Reads the recording reservation table through a content provider and builds LTReservationEntity
 * objects. Each entity's station name comes from PhysicalChannel or from the channel table via
 * LTChannelDataAccess. Every read goes through the private select, which resolves the URI inside
 * LTDataAccessUtility.execute, so a failed query yields a null list that callers treat as nothing
 * found. selectNearest scans the full list sorted by start time. isChained runs a filtered query
 * for the reservation that starts right after a given one stops. isExists(Context) instead uses
 * getCount, where a missing UDN throws.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTChannelEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;

/**
 * 録画予約テーブルのアクセスクラスです。
 */
public final class LTReservationDataAccess {

    /**
     * 開始が一番近い予約を取得します。
     *
     * @param context
     *            APPコンテキストを指定します。
     * @return LTReservationEntity
     *              次回のデータが返却されます。
     *              データなしの場合は、"null"が返却されます。
     */
    public static final LTReservationEntity selectNearest(final Context context) {
        // Integer.MIN_VALUE stands for no exclusion: nothing is skipped unless some reservation's
        // id equals that value.
        return selectNearest(context, Integer.MIN_VALUE);
    }

    /**
     * 開始が一番近い予約を取得します。曜日指定の予約は終了時刻を過ぎている場合に除外されます。
     *
     * @param context
     *            APPコンテキストを指定します。
     * @param exclusionId
     *            結果から除外される予約のIDを指定します。
     * @return LTReservationEntity
     *              次回のデータが返却されます。
     *              データなしの場合は、"null"が返却されます。
     */
    public static final LTReservationEntity selectNearest(final Context context, final int exclusionId) {
        // The list comes sorted by start time, so the first entity that passes the checks below is
        // the nearest one; a failed query gives null.
        final List<ILTReservationEntity> list = select(context);
        if (list == null) {
            return null;
        }

        // A reservation without a day-of-week setting is returned with no time check, even if its
        // stop time has passed. Example in start order: A, weekly, already past its stop, then B,
        // one-off. A is skipped and B is returned.
        for (final ILTReservationEntity iEntity : list) {
            if (! (iEntity instanceof LTReservationEntity)) {
                continue;
            }

            final LTReservationEntity entity = (LTReservationEntity)iEntity;
            if (entity.getId() == exclusionId) {
                continue;
            }

            if (! entity.isSpecifyDayOfWeek()) {
                return entity;
            }

            // The current time is read for each weekly candidate, in milliseconds to match the
            // stop value, so a weekly reservation still counts while it is running.
            final long now = GregorianCalendar.getInstance().getTimeInMillis();
            if (now < entity.getScheduledStopDateTimeInMilliseconds()) {
                return entity;
            }
        }

        return null;
    }

    /**
     * 予約の連鎖をチェックします。
     *
     * @param context APPコンテキストを指定します。
     * @param reservationId チェック対象となる予約ID(録画中の番組)を指定します。
     * @param reservationKind チェック対象となる予約の種類を指定します。
     * @return 連鎖している場合は、trueを返却します。
     */
    public static final boolean isChained(final Context context, final int reservationId, final int reservationKind) {
        // Defaults ignoreTrackingTime to true, so the scheduled stop time is used.
        return isChained(context, reservationId, reservationKind, true);
    }

    /**
     * 予約の連鎖をチェックします。
     *
     * @param context APPコンテキストを指定します。
     * @param reservationId チェック対象となる予約ID(録画中の番組)を指定します。
     * @param reservationKind チェック対象となる予約の種類を指定します。
     * @param ignoreTrackingTime
     *              tracking終了時間をチェックで使用しない場合は"true"を指定してください。
     * @return 連鎖している場合は、trueを返却します。
     */
    public static final boolean isChained(
        final Context context, final int reservationId, final int reservationKind, final boolean ignoreTrackingTime) {
        // Loads the reservation by id and delegates. An unknown id or a failed query gives null,
        // which the delegate answers with false. The cast holds because the private select only
        // creates LTReservationEntity objects.
        return isChained(context, (LTReservationEntity)select(context, reservationId), reservationKind, ignoreTrackingTime);
    }

    /**
     * 予約の連鎖をチェックします。
     *
     * @param context APPコンテキストを指定します。
     * @param reservation チェック対象となる予約(録画中の番組)を指定します。
     * @param reservationKind チェック対象となる予約の種類を指定します。
     * @return 連鎖している場合は、trueを返却します。
     */
    public static final boolean isChained(
        final Context context, final LTReservationEntity reservation, final int reservationKind) {
        // Defaults ignoreTrackingTime to true, so the scheduled stop time is used.
        return isChained(context, reservation, reservationKind, true);
    }

    /**
     * 予約の連鎖をチェックします。
     *
     * @param context APPコンテキストを指定します。
     * @param reservation チェック対象となる予約(録画中の番組)を指定します。
     * @param reservationKind チェック対象となる予約の種類を指定します。
     * @param ignoreTrackingTime
     *              tracking終了時間をチェックで使用しない場合は"true"を指定してください。
     * @return 連鎖している場合は、trueを返却します。
     */
    public static final boolean isChained(
        final Context context, final LTReservationEntity reservation,
        final int reservationKind, final boolean ignoreTrackingTime) {
        // Finds the reservation of kind reservationKind that starts earliest at or after this
        // one's stop time. It reports a chain when that start is at most DIFF after the stop.
        // Start and stop are both the int values stored in the table, so they are compared in the
        // same unit. A null reservation, a failed query or no later reservation gives false.
        if (reservation == null) {
            return false;
        }

        // 終了時間
        int stopTime = reservation.getScheduledStopDateTime();

        // トラッキング中の予約は tracking終了時間を終了時間とする
        if (! ignoreTrackingTime && reservation.getTracking() && (reservation.getTrackingTime() != 0)) {
            Logger.i("reservation record is tracking. tracking stop time:"
                    + reservation.getTrackingTime());
            // The tracking stop replaces the scheduled one only when ignoreTrackingTime is false,
            // tracking is on and trackingTime is non-zero; a zero value keeps the scheduled stop.
            stopTime = reservation.getTrackingTime();
        }

        // Candidates start at or after stopTime and have the same kind. stopTime is bound as a
        // string and cast, so it compares as an integer against the start column. Because of this
        // filter, the final difference is never negative.
        final StringBuilder selectionBuilder = new StringBuilder()
            .append(LTReservationDataAccess.IColumn.SCHEDULED_START_DATE_TIME)
            .append(" >= CAST(?1 AS INTEGER) ")
            .append("AND ")
            .append(LTReservationDataAccess.IColumn.RESERVATION_KIND)
            .append("==?2");
        final String selection = selectionBuilder.toString();
        final String[] selectionArgs = new String[]{
            String.valueOf(stopTime),
            String.valueOf(reservationKind)
        };

        // Sorting by start ascending makes the first row the earliest following reservation; ties
        // on start are then ordered by kind descending.
        final StringBuilder sortOrderBuilder = new StringBuilder()
        	.append(LTReservationDataAccess.IColumn.SCHEDULED_START_DATE_TIME)
        	.append(" ASC ")
        	.append(", ")
        	.append(LTReservationDataAccess.IColumn.RESERVATION_KIND)
        	.append(" DESC ");
        final String sortOrder = sortOrderBuilder.toString();
        final List<ILTReservationEntity> list = select(context, selection, selectionArgs, sortOrder);
        if (list == null) {
            return false;
        } else if (list.size() <= 0) {
            return false;
        }

        // Only the earliest candidate matters, because every later one starts even further from
        // stopTime.
        LTReservationEntity nextReservation = (LTReservationEntity)list.get(0);
        if (nextReservation == null) {
            return false;
        }
        int startTime = nextReservation.getScheduledStartDateTime();

        // 1秒以内の間隔であれば連鎖とみなす
        final int DIFF = 1;

        // Example: with stop 5000, a next start of 5000 or 5001 gives a difference of 0 or 1,
        // which is a chain. A next start of 5002 gives 2, which is not.
        return (startTime - stopTime <= DIFF);
    }

    /**
     * Returns every reservation, or null when the query failed. The SQL order by start time is
     * followed by an in-memory sort with LTReservationEntity.getStartDateComparator(), and callers
     * such as selectNearest rely on that order. Null and empty lists are returned without sorting.
     */
    public static final List<ILTReservationEntity> select(final Context context) {
        final List<ILTReservationEntity> result =
                select(context, null, null, LTReservationDataAccess.IColumn.SCHEDULED_START_DATE_TIME);
        if ((result == null) || result.isEmpty()) {
            return result;
        }
        Collections.sort(result, LTReservationEntity.getStartDateComparator());
        return result;
    }

    /**
     * Returns the reservation whose _ID equals id, or null when none matched or the query failed.
     */
    public static final ILTReservationEntity select(final Context context, final int id) {
        final String selection = BaseColumns._ID + " = ?";
        final String[] selectionArgs = new String[]{ String.valueOf(id) };
        final List<ILTReservationEntity> list =
                select(context, selection, selectionArgs,
                       LTReservationDataAccess.IColumn.SCHEDULED_START_DATE_TIME);

        return ((list != null) && (list.size() > 0)) ? list.get(0) : null;
    }

    /**
     * True when the table has at least one row. This path builds the URI outside execute, so a
     * missing device or UDN throws here rather than giving false.
     */
    public static final boolean isExists(final Context context) {
        return (count(context, null, null) > 0);
    }

    /**
     * Goes through select, so a failed query reads as the reservation not existing.
     */
    public static final boolean isExists(final Context context, final int id) {
        return (select(context, id) != null);
    }

    /**
     * The UDN is resolved while building the arguments, before getCount runs, so its exceptions
     * reach the caller.
     */
    private static final int count(final Context context, final String selection, final String[] selectionArgs) {
        return LTDataAccessUtility.getCount(
            context,
            AirTunerDBTable.Reservation.GetContentUri(LTDataAccessUtility.getUdn()),
            selection,
            selectionArgs);
    }

    /**
     * Queries the reservation table with every column (null projection) and maps each row to an
     * LTReservationEntity, in cursor order. A null cursor gives an empty list. Any exception,
     * including a missing device or UDN, gives null through execute.
     */
    private static final List<ILTReservationEntity> select(
        final Context context, final String selection, final String[] selectionArgs, final String sortOrder) {

        return LTDataAccessUtility.execute(new IDelegate.IFunc<List<ILTReservationEntity>>() {
            @Override
            public List<ILTReservationEntity> invoke() {
                final Uri uri = AirTunerDBTable.Reservation.GetContentUri(LTDataAccessUtility.getUdn());

                final List<ILTReservationEntity> result = new ArrayList<ILTReservationEntity>();
                final Cursor cursor = LTDataAccessUtility.query(context, uri, null, selection, selectionArgs, sortOrder);
                if (cursor == null) {
                    Logger.w("Cursor Object is null.");

                    return result;
                }

                // Resolves a station name from the channel table, trying channelTableId1 first and
                // then channelTableId2. Blank or missing names count as not found, so the result
                // is either a non-blank name or null. Each attempt is a separate channel-table
                // query, so one reservation row can cost up to two extra queries.
                final IDelegate.IFunc2<String, String, String> getStationName = new IDelegate.IFunc2<String, String, String>() {
                    @Override
                    public String invoke(final String channelTableId1, final String channelTableId2) {
                        String result = null;
                        result = getStationName(channelTableId1);
                        if (! StringUtility.isNullOrWhiteSpace(result)) {
                            return result;
                        }
                        result = getStationName(channelTableId2);
                        if (! StringUtility.isNullOrWhiteSpace(result)) {
                            return result;
                        }
                        return null;

                    }

                    // Blank ids return null without a query. Ids accepted by
                    // PhysicalChannel.isMatch also return null, because LTChannelDataAccess.select
                    // does not look them up.
                    private final String getStationName(final String channelId) {
                        if (StringUtility.isNullOrWhiteSpace(channelId)) {
                            return null;
                        }

                        final LTChannelEntity channelEntity = LTChannelDataAccess.select(context, channelId);
                        if (channelEntity == null) {
                            return null;
                        }

                        return channelEntity.getStationName();
                    }
                };

                try {
                    // On an empty cursor, moveToFirst leaves it after the last row, so an empty
                    // table gives an empty list.
                    cursor.moveToFirst();
                    while (! cursor.isAfterLast()) {
                        // Column indexes belong to the cursor, not the row. If any required column
                        // (_ID through segmentType) is absent, every row is logged and skipped and
                        // the result is empty. Each skip must advance the cursor before continue,
                        // or the loop would never end.
                        final int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                        if (idIndex == -1) {
                            LoggerRTM.e("_ID column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int id = cursor.getInt(idIndex);

                        final int reservationKindIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.RESERVATION_KIND);
                        if (reservationKindIndex == -1) {
                            LoggerRTM.e("RESERVATION_KIND column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int reservationKind = cursor.getInt(reservationKindIndex);

                        final int channelTableId1Index =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.CHANNEL_TABLE_ID);
                        if (channelTableId1Index == -1) {
                            LoggerRTM.e("CHANNEL_TABLE_ID column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final String channelTableId1 = cursor.getString(channelTableId1Index);

                        final int channelTableId2Index =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.CHANNEL_TABLE_ID_2);
                        if (channelTableId2Index == -1) {
                            LoggerRTM.e("CHANNEL_TABLE_ID_2 column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final String channelTableId2 = cursor.getString(channelTableId2Index);

                        // A channelTableId1 that PhysicalChannel.valueOf recognises supplies its
                        // own station name with no channel-table query; otherwise both ids are
                        // tried. The name is resolved before the remaining required columns are
                        // checked, so those lookups also run for rows that are later skipped.
                        final PhysicalChannel physicalChannel = PhysicalChannel.valueOf(channelTableId1);
                        final String stationName = (physicalChannel != null)
                            ? physicalChannel.getStationName()
                            : getStationName.invoke(channelTableId1, channelTableId2);

                        final int titleIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.TITLE);
                        if (titleIndex == -1) {
                            LoggerRTM.e("TITLE column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final String title = cursor.getString(titleIndex);

                        final int remoteNumberIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.REMOTE_NUMBER);
                        if (remoteNumberIndex == -1) {
                            LoggerRTM.e("REMOTE_NUMBER column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int remoteNumber = cursor.getInt(remoteNumberIndex);

                        final int scheduledStartDateTimeIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.SCHEDULED_START_DATE_TIME);
                        if (scheduledStartDateTimeIndex == -1) {
                            LoggerRTM.e("SCHEDULED_START_DATE_TIME column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int scheduledStartDateTime = cursor.getInt(scheduledStartDateTimeIndex);

                        final int scheduledDurationIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.SCHEDULED_DURATION);
                        if (scheduledDurationIndex == -1) {
                            LoggerRTM.e("SCHEDULED_DURATION column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int scheduledDuration = cursor.getInt(scheduledDurationIndex);

                        final int repeatDayOfTheWeekIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.REPEAT_DAY_OF_THE_WEEK);
                        if (repeatDayOfTheWeekIndex == -1) {
                            LoggerRTM.e("REPEAT_DAY_OF_THE_WEEK column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int repeatDayOfTheWeek = cursor.getInt(repeatDayOfTheWeekIndex);

                        final int totalDesiredRecordCountIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.TOTAL_DESIRED_RECORD_COUNT);
                        if (totalDesiredRecordCountIndex == -1) {
                            LoggerRTM.e("TOTAL_DESIRED_RECORD_COUNT column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int totalDesiredRecordCount = cursor.getInt(totalDesiredRecordCountIndex);

                        final int segmentTypeIndex =
                            cursor.getColumnIndex(LTReservationDataAccess.IColumn.SEGMENT_TYPE);
                        if (segmentTypeIndex == -1) {
                            LoggerRTM.e("SEGMENT_TYPE column does not exist.");
                            cursor.moveToNext();
                            continue;
                        }
                        final int segmentType = cursor.getInt(segmentTypeIndex);

                        // The last five columns are optional: when a column is absent its value
                        // defaults to 0 or false and the row is still kept. The integer flags read
                        // as true for any non-zero value.
                        int eventTableId = 0;
                        {
                            final int tmpEventTableId = cursor.getColumnIndex(LTReservationDataAccess.IColumn.EVENT_TABLE_ID);
                            if (tmpEventTableId != -1) {
                                eventTableId = cursor.getInt(tmpEventTableId);
                            }
                        }

                        boolean tracking = false;
                        {
                            final int tmpTracking =
                            		cursor.getColumnIndex(LTReservationDataAccess.IColumn.TRACKING);
                            if (tmpTracking != -1) {
                                tracking = (cursor.getInt(tmpTracking) != 0);
                            }
                        }

                        int trackingTime = 0;
                        {
                            final int tmpTrackingTime =
                            		cursor.getColumnIndex(LTReservationDataAccess.IColumn.TRACKING_TIME);
                            if (tmpTrackingTime != -1) {
                                trackingTime = cursor.getInt(tmpTrackingTime);
                            }
                        }

                        boolean isEndTimeRemoved = false;
                        {
                            final int tmpIsEndTimeRemoved =
                            		cursor.getColumnIndex(LTReservationDataAccess.IColumn.IS_END_TIME_REMOVED);
                            if (tmpIsEndTimeRemoved != -1) {
                                isEndTimeRemoved = (cursor.getInt(tmpIsEndTimeRemoved) != 0);
                            }
                        }

                        int scheduleState = 0;
                        {
                            final int tmpScheduleState =
                            		cursor.getColumnIndex(LTReservationDataAccess.IColumn.SCHEDULE_STATE);
                            if (tmpScheduleState != -1) {
                                scheduleState = cursor.getInt(tmpScheduleState);
                            }
                        }

                        result.add(new LTReservationEntity(
                            id, reservationKind, channelTableId1, channelTableId2, title,
                            remoteNumber, scheduledStartDateTime, scheduledDuration, repeatDayOfTheWeek,
                            totalDesiredRecordCount, stationName, segmentType, eventTableId,
                            tracking, trackingTime, isEndTimeRemoved, scheduleState));

                        cursor.moveToNext();
                    }
                } finally {
                    // Closing in finally frees the cursor even if mapping a row throws. That
                    // exception then reaches execute, and the caller gets null.
                    cursor.close();
                }
                return result;
            }
        });
    }

    /**
     * Column names of the reservation table; extending BaseColumns supplies _ID. select fetches
     * all columns and finds each of these by getColumnIndex.
     */
    private interface IColumn extends BaseColumns {
        public static final String RESERVATION_KIND = "reservationKind";
        public static final String CHANNEL_TABLE_ID = "channelTableID";
        public static final String CHANNEL_TABLE_ID_2 = "channelTableID2";
        public static final String TITLE = "title";
        public static final String REMOTE_NUMBER = "remoteNumber";
        public static final String SCHEDULED_START_DATE_TIME = "scheduledStartDateTime";
        public static final String SCHEDULED_DURATION="scheduledDuration";
        public static final String REPEAT_DAY_OF_THE_WEEK = "repeatDayOfTheWeek";
        public static final String TOTAL_DESIRED_RECORD_COUNT = "totalDesiredRecordCount";
        public static final String CURRENT_RECORD_COUNT = "currentRecordCount";
        public static final String DESIRED_RECORD_QUALITY = "desiredRecordQuality";
        public static final String SAVE_DIRECTORY_PATH = "saveDirectoryPath";
        public static final String LABEL = "label";
        public static final String PROTECTION = "protection";
        public static final String EVENT_TABLE_ID = "eventTableID";
        public static final String RESERVATION_TYPE = "reservationType";
        public static final String SEGMENT_TYPE = "segmentType";
        public static final String TRACKING = "tracking";
        public static final String TRACKING_TIME = "trackingTime";
        public static final String IS_END_TIME_REMOVED = "isEndTimeRemoved";
        public static final String SCHEDULE_STATE = "scheduleState";

        public static final String FAIL_RECORD_COUNT = "failRecordCount";
        public static final String FAIL_RECORD_STATE = "failRecordState";
        public static final String TIME_MIGRATION = "timeMigration";
        public static final String UPNP_RELATION_URI = "upnpRelationUri";
    }
    private LTReservationDataAccess() {
        // Do Nothing.
    }
}
