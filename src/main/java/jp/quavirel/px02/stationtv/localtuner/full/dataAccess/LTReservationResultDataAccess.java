/*
 * Reads, adds and deletes recording-failure entries in a content provider table whose URI is built
 * from AirTunerDBTable.RecResult and the current value of LTDataAccessUtility.getUdn(). The public
 * methods build selections and delegate to the private select and delete, each of which runs its
 * provider call through LTDataAccessUtility.execute. Adding an entry first deletes entries from
 * the front of the stored list so that, after the insert, the count stays within
 * AppGeneralSetting's reservation-result maximum. Failure states are written as their code and
 * read back as plain ints.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.ILTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationResultEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;

/**
 * <p>
 * 録画失敗情報データアクセスクラス
 * </p>
 */
public final class LTReservationResultDataAccess {

    //********************************************************************************************************
    // Public Methods
    //********************************************************************************************************

    /**
     * 全録画失敗情報エントリリストを取得します。
     *
     * @param context
     *            コンテキスト
     * @return 録画失敗情報エントリリスト。コンテントプロバイダーがこの問い合わせを処理できない場合は null
     */
    public static final List<ILTReservationEntity> select(final Context context) {
        // Passes no selection and no sort order, so every row comes back in whatever order the
        // provider returns by default.
        return select(context, null, null, null);
    }

    /**
     * 指定された ID の録画失敗情報エントリを取得します。
     *
     * @param context
     *            コンテキスト
     * @param id
     *            失敗情報ＩＤ
     * @return 録画失敗情報エントリ。見つからない場合は null
     */
    public static final ILTReservationEntity select(final Context context, final int id) {
        ILTReservationEntity entity = null;

        // The id is bound as a string argument rather than joined into the SQL, and only the first
        // match is kept.
        final List<ILTReservationEntity> resultEntries = select(context, IColumn._ID + " = ?", new String[] { String.valueOf(id) }, null);
        // A null list and an empty list are handled the same way and both give a null entity.
        if ((resultEntries != null) && (!resultEntries.isEmpty())) {
            entity = resultEntries.get(0);
        }

        return entity;
    }

    /**
     * 指定された ID の録画失敗情報エントリが存在するかを調べます。
     *
     * @param context
     *            コンテキスト
     * @param id
     *            失敗情報ＩＤ
     * @return <ul>
     *         <li><code>true</code> : 存在する。</li>
     *         <li><code>false</code> : 存在しない。</li>
     *         </ul>
     */
    public static final boolean isExists(final Context context, final int id) {
        // Runs a full query and builds the entity just to test it, so this costs the same as
        // select(context, id).
        return select(context, id) != null;
    }

    /**
     * 予約エントリから録画失敗情報エントリを作成し、追加します。
     *
     * @param context
     *            コンテキスト
     * @param entry
     *            予約オブジェクト
     * @return 追加されたレコードを指す URI
     */
    public static final Uri insert(final Context context, final LTReservationEntity entry, final IReservationConstant.FailState failState) {
        // Converts the reservation together with the given fail state, then goes through the other
        // insert so that the trimming step also applies here.
        return insert(context, LTReservationResultEntity.fromReservationEntity(context, entry, failState));
    }

    /**
     * 指定されたコンテントプロバイダーに録画失敗情報エントリを追加します。
     *
     * @param context
     *            コンテキスト
     * @param entry
     *            録画失敗情報エントリ
     * @return 追加されたレコードを指す URI
     */
    public static final Uri insert(final Context context, final LTReservationResultEntity entry) {
        // Trimming and inserting happen inside the same execute call, in that order.
        final Uri uri = LTDataAccessUtility.execute(new IDelegate.IFunc<Uri>() {

            // Trims to one below the configured maximum before inserting. For example, with a
            // maximum of 50 and 52 stored rows, trimExcess(49) deletes 3 rows and the insert
            // brings the count back to 50.
            @Override
            public final Uri invoke() {
                // まず 1 つ追加するための空きを作る
                trimExcess(AppGeneralSetting.getInstance().getReservationResultMaxEntry() - 1);

                final Uri contentUri = AirTunerDBTable.RecResult.GetContentUri(LTDataAccessUtility.getUdn());
                final ContentValues values = new ContentValues();
                values.put(IColumn.RESERVATION_TITLE, entry.getTitle());
                // Stored as the numeric code, which select later reads back with getInt.
                values.put(IColumn.FAIL_RECORD_STATE, entry.getFailState().getCode());
                values.put(IColumn.CHANNEL_NAME, entry.getStationName());
                values.put(IColumn.CHANNEL_NUMBER, entry.getChannelNumber());
                values.put(IColumn.SCHEDULED_START_DATE_TIME, entry.getScheduledStartDateTime());
                values.put(IColumn.SCHEDULED_DURATION, entry.getScheduledDuration());

                // The returned URI, which may be null, is what insert logs and returns.
                return LTDataAccessUtility.insert(context, contentUri, values);
            }

            // 指定の個数以下になるまでリストの先頭から削除する。
            private final void trimExcess(final int maxItem) {
                // Uses the unsorted full list, so "front" means the order the provider returns
                // rows in.
                final List<ILTReservationEntity> resultList = LTReservationResultDataAccess.select(context);
                // If the list cannot be read, nothing is trimmed and the insert still goes ahead.
                if (resultList == null) {
                    return;
                }

                // Zero or negative when nothing is over the limit, in which case the loop does not
                // run.
                final int numOfExcess = resultList.size() - maxItem;

                for (int i = 0; i < numOfExcess; i++) {
                    final ILTReservationEntity reservationResultEntity = resultList.get(i);
                    // Null list elements are skipped, but they still count toward numOfExcess.
                    if (reservationResultEntity == null) {
                        continue;
                    }

                    final int reservationId = reservationResultEntity.getId();
                    // Each excess row is deleted by its own provider call through the public
                    // delete, which also logs the row count.
                    LTReservationResultDataAccess.delete(context, reservationId);
                }
            }

        });

        // The URI is logged even when the insert returned null.
        Logger.i("Reservation Result is Inserted. (URI = [%s])", uri);

        return uri;
    }

    /**
     * 指定された ID の録画失敗情報エントリを削除します。
     *
     * @param context
     *            コンテキスト
     * @param id
     *            失敗情報ＩＤ
     * @return 削除したレコード数
     */
    public static final int delete(final Context context, final int id) {
        // ?1 is a numbered parameter, and CAST makes the bound text argument compare as an integer
        // against _ID.
        final int numOfRows = delete(context, IColumn._ID + " = CAST(?1 AS INTEGER)", String.valueOf(id));
        Logger.i("Reservation Result is Deleted. (ROW = [%d])", numOfRows);
        return numOfRows;
    }

    /**
     * 指定された ID の失敗情報エントリを削除します。
     *
     * @param context
     *            コンテキスト
     * @param paramIds
     *            削除対象予約ＩＤリスト
     * @return 削除したレコード数
     */
    public static final int delete(final Context context, final ArrayList<Integer> paramIds) {
        // A null or empty list returns 0 without calling the provider.
        if (paramIds == null) {
            Logger.w("ids list is null");
            return 0;
        }

        final int idSize = paramIds.size();

        if (idSize == 0) {
            Logger.w("ids list is empty");
            return 0;
        }

        // Declared outside the loop so that, once the loop ends, i is idSize - 1, the index of the
        // last id. For a single id the loop is skipped and i stays 0.
        int i = 0;

        String condition = "";
        final String[] ids = new String[idSize];
        for (i = 0; i < idSize - 1; i++) {
            condition += IColumn._ID + " == ? OR ";
            ids[i] = Integer.toString(paramIds.get(i));
        }
        // The last term has no trailing OR. For ids [3, 7, 9] the condition is "_id == ? OR _id ==
        // ? OR _id == ?" with the arguments "3", "7", "9".
        condition += IColumn._ID + " == ?";
        ids[i] = Integer.toString(paramIds.get(i));

        // Every id is removed in one provider delete call.
        final int numOfRows = delete(context, condition, ids);
        Logger.i("Reservation Result is Deleted. (ROW = [%d])", numOfRows);
        return numOfRows;
    }

    //********************************************************************************************************
    // Private Methods
    //********************************************************************************************************

    /**
     * 指定されたクエリを実行し、録画失敗リストを取得します。
     * <p>
     * クエリを指定しない場合は全て取得します。
     * </p>
     *
     * @param context
     *            コンテキスト
     * @param selection
     *            WHERE 節のクエリ（?を含むことができ、selectionArgs パラメータの値に置き換えられます。）
     *            selection が ? を含む場合はこのパラメータが必須
     * @param selectionArgs
     *            クエリの ? を置き換える文字列の配列
     * @param sortOrder
     *            ソート順。
     * @return 失敗情報リスト
     */
    private static final List<ILTReservationEntity> select(final Context context, final String selection, final String[] selectionArgs,
                                                           final String sortOrder) {

        return LTDataAccessUtility.execute(new IDelegate.IFunc<List<ILTReservationEntity>>() {

            // Always returns a list from here, empty when there are no rows or no cursor. Any null
            // the caller sees can only come from execute.
            @Override
            public final List<ILTReservationEntity> invoke() {
                // 取得するカラムのリスト
                final String[] projection = new String[] {
                    IColumn._ID,
                    IColumn.RESERVATION_TITLE,
                    IColumn.FAIL_RECORD_STATE,
                    IColumn.CHANNEL_NAME,
                    IColumn.CHANNEL_NUMBER,
                    IColumn.SCHEDULED_START_DATE_TIME,
                    IColumn.SCHEDULED_DURATION,
                };

                final Uri contentUri = AirTunerDBTable.RecResult.GetContentUri(LTDataAccessUtility.getUdn());

                final ArrayList<ILTReservationEntity> list = new ArrayList<ILTReservationEntity>();
                Cursor cursor = null;

                try {
                    // selection and selectionArgs are passed through unchanged, so a selection
                    // containing ? needs a matching argument.
                    cursor = LTDataAccessUtility.query(context, contentUri, projection, selection, selectionArgs, sortOrder);

                    // A null cursor gives an empty list, not null.
                    if (cursor == null) {
                        Logger.w("Cursor Object is null.");
                        return list;
                    }

                    // On an empty cursor, isAfterLast is already true after moveToFirst, so the
                    // loop body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Column indexes are looked up again for each row, by the names in
                        // IColumn.
                        final int id = cursor.getInt(cursor.getColumnIndex(IColumn._ID));
                        final String title = cursor.getString(cursor.getColumnIndex(IColumn.RESERVATION_TITLE));
                        final int failState = cursor.getInt(cursor.getColumnIndex(IColumn.FAIL_RECORD_STATE));
                        final String channelName = cursor.getString(cursor.getColumnIndex(IColumn.CHANNEL_NAME));
                        final int channelNumber = cursor.getInt(cursor.getColumnIndex(IColumn.CHANNEL_NUMBER));
                        // The start time and the duration are both read as int.
                        final int scheduledStartDateTime = cursor.getInt(cursor.getColumnIndex(IColumn.SCHEDULED_START_DATE_TIME));
                        final int scheduledDuration = cursor.getInt(cursor.getColumnIndex(IColumn.SCHEDULED_DURATION));

                        final LTReservationResultEntity entity = new LTReservationResultEntity(id, title, failState, channelName, channelNumber,
                                scheduledStartDateTime, scheduledDuration);
                        list.add(entity);

                        cursor.moveToNext();
                    }

                } finally {
                    // Closes the cursor even when reading a row throws, before the exception
                    // propagates.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return list;
            }

        });
    }

    /**
     * エントリを削除します。
     *
     * @param context
     *            コンテキスト
     * @param where
     *            WHERE 節のクエリ
     * @param selectionArgs
     *            クエリに指定された ? の値
     * @return 削除したレコード数を返します。
     */
    private static final int delete(final Context context, final String where, final String... selectionArgs) {

        // intValue unboxes the Integer that execute returns.
        return LTDataAccessUtility.execute(new IDelegate.IFunc<Integer>() {

            @Override
            public final Integer invoke() {
                // The URI is rebuilt on each call from the current UDN.
                final Uri uri = AirTunerDBTable.RecResult.GetContentUri(LTDataAccessUtility.getUdn());
                return LTDataAccessUtility.delete(context, uri, where, selectionArgs);
            }

        }).intValue();
    }

    //********************************************************************************************************
    // Private Fields
    //********************************************************************************************************

    private interface IColumn extends BaseColumns {
        // 予約タイトル
        public static final String RESERVATION_TITLE = "reservationTitle";

        // 録画失敗種別
        public static final String FAIL_RECORD_STATE = "failRecordState";

        // チャンネル名
        public static final String CHANNEL_NAME = "channelName";

        // 放送局チャンネル番号
        public static final String CHANNEL_NUMBER = "channelNumber";

        // 予定開始日時 (UTC)
        public static final String SCHEDULED_START_DATE_TIME = "scheduledStartDateTime";

        // 予定録画時間
        public static final String SCHEDULED_DURATION = "scheduledDuration";

    }

    //********************************************************************************************************
    // Constructors
    //********************************************************************************************************

    private LTReservationResultDataAccess() {
        // intentionally left blank
    }

}
