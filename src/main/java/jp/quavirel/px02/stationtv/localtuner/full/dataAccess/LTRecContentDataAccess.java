/*
 * Counts rows in the connected device's recorded-content table through
 * LTDataAccessUtility.getCount, and an empty table yields 0. The UDN is resolved outside execute,
 * so with no device or UDN count throws instead of returning 0.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess;

import android.content.Context;
import android.provider.BaseColumns;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;

/**
 * 録画済み情報テーブルのアクセスクラスです。
 */
public final class LTRecContentDataAccess {

    public static final int count(final Context context) {
        return count(context, null, null);
    }


    private static final int count(final Context context, final String selection, final String[] selectionArgs) {

        return LTDataAccessUtility.getCount(
            context,
            AirTunerDBTable.RecContent.GetContentUri(
                LTDataAccessUtility.getUdn()),
            selection,
            selectionArgs);
    }

    private interface IColumn extends BaseColumns {
        // Empty
    }

    private LTRecContentDataAccess() {
        // Do Nothing
    }

}
