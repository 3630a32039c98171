/*
 * Shared plumbing for the table classes in this package. It finds the connected device's UDN, from
 * which the table content URIs are built. It also wraps content provider query, count, insert and
 * delete calls with argument checks and an info log of each call. execute runs a caller's action
 * and turns any Exception into a logged warning and a null result, which keeps provider failures
 * away from callers of the table classes. Cursors returned by query belong to the caller, who must
 * close them.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import jp.co.quavirel.px02.AirTunerService.Message.DeviceInfo;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.LTDeviceConnectionManager;

/**
 * データアクセスヘルパクラスです。
 */
final class LTDataAccessUtility {

    /**
     * Returns the UDN of the device LTDeviceConnectionManager currently reports. It never returns
     * null. It throws NullPointerException when there is no device info and IllegalStateException
     * when the UDN is null or blank. Callers that build a URI from it must either run inside
     * execute or let the exception propagate.
     */
    static final String getUdn() {
        final DeviceInfo deviceInfo = LTDeviceConnectionManager.getInstance().getDeviceInfo();

        if (deviceInfo == null) {
            throw new NullPointerException("Device Info is null.");
        }

        final String udn = deviceInfo.GetUDN();
        if (StringUtility.isNullOrWhiteSpace(udn)) {
            throw new IllegalStateException("Device UDN is null or empty.");
        }

        return udn;
    }

    /**
     * Counts matching rows by querying with no projection. It returns 0 for a null context or URI,
     * a null cursor, or an exception from getCount, which is logged. The cursor is closed in every
     * case, but exceptions thrown by the query itself are not caught here.
     */
    static final int getCount(
        final Context context,
        final Uri uri,
        final String selection,
        final String[] selectionArgs) {

        if ((context == null) || (uri == null)) {
            return 0;
        }

        final Cursor cursor = query(context, uri, null, selection, selectionArgs, null);
        if (cursor == null) {
            return 0;
        }

        try {
            return cursor.getCount();
        } catch (final Exception e) {
            Logger.w(e);
        } finally {
            cursor.close();
        }

        return 0;
    }

    /**
     * Runs the query through ContentProviderClientUtility and logs the URI, projection, selection,
     * arguments, sort order and row count. The log sits in finally, so it is written even when the
     * query throws. In that case the count stays at -1 and the exception still propagates. A null
     * cursor logs a count of 0. The returned cursor is not closed here.
     */
    static final Cursor query(
        final Context context,
        final Uri uri,
        final String[] projection,
        final String selection,
        final String[] selectionArgs,
        final String sortOrder) {

        if ((context == null) || (uri == null)) {
            return null;
        }

        Cursor result = null;

        int resultCount = -1;
        try {
            result = new ContentProviderClientUtility(context).query(
                uri, projection, selection, selectionArgs, sortOrder);
            resultCount = (result == null) ? 0 : result.getCount();
        } finally {
            String log = "Data Access (query) { "
                       + "Uri=" + uri + " "
                       + "Projection=" + Arrays.toString(projection) + " "
                       + "Selection=[" + selection + "] "
                       + "SelectionArgs=" + Arrays.toString(selectionArgs) + " "
                       + "SortOrder=[" + sortOrder + "] "
                       + "ResultCount=[" + resultCount + "] }";
            Logger.i(log);
        }

        return result;
    }

    /**
     * Inserts values and returns the new row's URI. A null context, URI or values returns null
     * without calling the provider. Because the log is written in finally, an insert that throws
     * still logs ResultUri=[null] before the exception propagates.
     */
    static final Uri insert(
        final Context context,
        final Uri uri,
        final ContentValues values) {

        if ((context == null) || (uri == null) || (values == null)) {
            return null;
        }

        Uri result = null;

        try {
            result = new ContentProviderClientUtility(context).insert(uri, values);
        } finally {
            final String log = "Data Access (insert) { "
                             + "Uri=" + uri + " "
                             + "ContentValues=[" + values + "] "
                             + "ResultUri=[" + result + "] }";
            Logger.i(log);
        }

        return result;
    }

    /**
     * Deletes matching rows and returns the count reported by the provider, or 0 for a null
     * context or URI. The starting value of -1 appears only in the log, when delete throws before
     * a count is assigned.
     */
    static final int delete(
        final Context context,
        final Uri uri,
        final String where,
        final String[] selectionArgs) {

        if ((context == null) || (uri == null)) {
            return 0;
        }

        int result = -1;
        try {
            result = new ContentProviderClientUtility(context).delete(uri, where, selectionArgs);
        } finally {
            String log = "Data Access (delete) { "
                       + "Uri=" + uri + " "
                       + "Where=[" + where + "] "
                       + "SelectionArgs=" + Arrays.toString(selectionArgs) + " "
                       + "ResultCount=[" + result + "] }";
            Logger.i(log);
        }

        return result;
    }

    /**
     * Runs action and returns its result. A null action gives null, and any Exception it throws is
     * logged as a warning and also gives null, so callers cannot tell a failure from a null
     * result. Throwables that are not Exceptions are not caught.
     */
    static final <TResult> TResult execute(final IDelegate.IFunc<TResult> action) {
        if (action == null) {
            return null;
        }

        TResult result = null;
        try {
            result = action.invoke();
        } catch (final Exception e) {
            Logger.w(e);
        }
        return result;
    }

    private LTDataAccessUtility() {
        // Do Nothing.
    }
}
