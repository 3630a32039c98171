/*
 * Reads rows from the tuner's channel table through a content provider and turns them into
 * LTChannelEntity objects. Both public lookups build a SQL selection and pass it to the private
 * select. That select resolves the table URI from the connected device's UDN, runs the query
 * through LTDataAccessUtility and maps each cursor row. The query runs inside
 * LTDataAccessUtility.execute, so any exception is logged and comes back as a null list. Every
 * caller therefore treats a null list and an empty list alike and returns null.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTChannelEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;

/**
 * チャンネルテーブルのアクセスクラスです。
 */
public final class LTChannelDataAccess {

    /**
     * Looks up one channel in two passes: first by service ID and channel number together, then by
     * service ID alone. So a row with the right service ID but a different channel number is still
     * returned when the exact pair is absent. Both passes exclude rows whose available column
     * equals 100. For serviceId 1024 and channelNumber 11, the first pass binds {"100", "1024",
     * "11"}. If that yields no row, the second binds {"100", "1024"}. If that also finds nothing,
     * the result is null.
     */
    public static final LTChannelEntity selectForGGuide(final Context context, final int serviceId, final int channelNumber) {
        // Shared by both passes: runs the query with no sort order and returns its first row, or
        // null when the query failed or matched nothing. Without a sort order, which row comes
        // first when several match is decided by the provider.
        final IDelegate.IFunc2<String, String[], LTChannelEntity> action =
            new IDelegate.IFunc2<String, String[], LTChannelEntity>() {
                @Override
                public LTChannelEntity invoke(final String selection, final String[] selectionArgs) {
                    final List<LTChannelEntity> list =
                        select(context, selection, selectionArgs, null);
                    if (list == null || list.isEmpty()) {
                        return null;
                    }
                    return list.get(0);
                }
            };
        final String serviceIdStr = String.valueOf(serviceId);
        final String channelNumberStr = String.valueOf(channelNumber);
        LTChannelEntity entity = null;

        // サービスID + CH番号で問い合わせる。
        {
            // Selection arguments are always bound as strings, so the integer columns are compared
            // against CAST(... AS INTEGER). The channel number column is compared as a string,
            // with no cast.
            final StringBuilder selectionBuilder = new StringBuilder()
                .append(IColumn.AVAILABLE)
                .append(" <> CAST(?1 AS INTEGER) ")
                .append(" AND ")
                .append(IColumn.SERVICE_ID)
                .append(" = CAST(?2 AS INTEGER) ")
                .append(" AND ")
                .append(IColumn.CHANNEL_NUMBER)
                .append(" = ?3 ");
            final String selection = selectionBuilder.toString();
            final String[] selectionArgs = new String[]{
                "100", serviceIdStr, channelNumberStr
            };
            entity = action.invoke(selection, selectionArgs);
            if (entity != null) {
                return entity;
            }
        }

        // サービスID のみで問い合わせる。
        {
            final StringBuilder selectionBuilder = new StringBuilder()
                .append(IColumn.AVAILABLE)
                .append(" <> CAST(?1 AS INTEGER) ")
                .append(" AND ")
                .append(IColumn.SERVICE_ID)
                .append(" = CAST(?2 AS INTEGER) ");
            final String selection = selectionBuilder.toString();
            final String[] selectionArgs = new String[]{
                "100", serviceIdStr
            };
            entity = action.invoke(selection, selectionArgs);
            if (entity != null) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Returns the first channel whose channelId column equals channelTableId, or null when none
     * matched or the query failed. Ids that PhysicalChannel.isMatch accepts never reach the
     * provider and also yield null, so callers must resolve those ids some other way.
     */
    public static final LTChannelEntity select(final Context context, final String channelTableId) {
        // フィジカルチャンネルに該当する場合、アクセスを行わない。
        if (PhysicalChannel.isMatch(channelTableId)) {
            return null;
        }

        // The id goes through Utility.nvl with an empty-string fallback before it is bound as the
        // only selection argument.
        final List<LTChannelEntity> list = select(
                context,
                "channelId = ? ",
                new String[]{ Utility.nvl(channelTableId, "") },
                null);

        return ((list != null) && (! list.isEmpty()))
            ? list.get(0)
            : null;

    }

    /**
     * Runs one query on the channel table and maps every row, in cursor order, to an
     * LTChannelEntity. The UDN lookup happens inside the action, so a missing device or UDN
     * becomes a logged exception and a null result rather than a throw. A null cursor gives an
     * empty list instead.
     */
    private static final List<LTChannelEntity> select(
        final Context context, final String selection, final String[] selectionArgs, final String sortOrder)
    {
        return LTDataAccessUtility.execute(new IDelegate.IFunc<List<LTChannelEntity>>() {
            @Override
            public List<LTChannelEntity> invoke() {
                final Uri uri = AirTunerDBTable.Channel.GetContentUri(LTDataAccessUtility.getUdn());
                // Only these seven columns are fetched; available is used in selections but never
                // read back.
                final String[] projection = new String[]{
                    BaseColumns._ID,
                    IColumn.CHANNEL_ID,
                    IColumn.CHANNEL_NUMBER,
                    IColumn.CHANNEL_NR,
                    IColumn.STATION_NAME,
                    IColumn.SERVICE_ID,
                    IColumn.NETWORK_ID,
                };

                final List<LTChannelEntity> result = new ArrayList<LTChannelEntity>();
                final Cursor cursor = LTDataAccessUtility.query(context, uri, projection, selection, selectionArgs, sortOrder);
                if (cursor == null) {
                    Logger.w("Cursor Object is null.");

                    return result;
                }

                try {
                    // On an empty cursor, moveToFirst fails and leaves the cursor after the last
                    // row, so the loop body never runs and an empty list is returned.
                    cursor.moveToFirst();
                    while (! cursor.isAfterLast()) {
                        final int id                = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        final String channelId      = cursor.getString(cursor.getColumnIndex(IColumn.CHANNEL_ID));
                        final String channelNumber  = cursor.getString(cursor.getColumnIndex(IColumn.CHANNEL_NUMBER));
                        final int channelNr         = cursor.getInt(cursor.getColumnIndex(IColumn.CHANNEL_NR));
                        final String stationName    = cursor.getString(cursor.getColumnIndex(IColumn.STATION_NAME));
                        final int serviceId         = cursor.getInt(cursor.getColumnIndex(IColumn.SERVICE_ID));
                        final int networkId         = cursor.getInt(cursor.getColumnIndex(IColumn.NETWORK_ID));

                        result.add(new LTChannelEntity(
                            id, channelId, channelNumber, channelNr, stationName, serviceId, networkId));

                        // Advancing is the only way out of the loop; without this call the loop
                        // would read the same row forever.
                        cursor.moveToNext();
                    }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws. That
                    // exception then reaches execute, which logs it and turns the whole result
                    // into null.
                    cursor.close();
                }
                return result;
            }
        });
    }

    /**
     * Column names of the channel table; extending BaseColumns also brings in _ID.
     */
    private interface IColumn extends BaseColumns {
        public static final String CHANNEL_ID = "channelId";
        public static final String CHANNEL_NUMBER = "channelNumber";
        public static final String CHANNEL_NR = "channelNr";
        public static final String STATION_NAME = "stationName";
        public static final String AVAILABLE = "available";
        public static final String SERVICE_ID = "serviceID";
        public static final String NETWORK_ID = "networkID";
    }
    private LTChannelDataAccess() {
        // Do Nothing
    }
}
