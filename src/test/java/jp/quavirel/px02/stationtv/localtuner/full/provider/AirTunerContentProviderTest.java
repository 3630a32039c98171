/*
 * Exercises the provider's transaction suffixes and its caller check. Inserts to the table URI
 * plus /transaction, /commit and /rollback open, write and discard a buffer of rows, so ordinary
 * inserts between them are held back until a commit. Rows are read back through
 * TunerJobsTest.column on the mail table URI. The last test sets the binder calling pid to another
 * process and expects query to throw SecurityException.
 */
package jp.quavirel.px02.stationtv.localtuner.full.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.localtuner.full.TunerJobsTest;

/** The provider's transactions, under the base URI that the tuner service hands out with CONNECT_DB. */
@RunWith(RobolectricTestRunner.class)
public class AirTunerContentProviderTest {
    @Test
    public void rolledBackRowsAreNotInsertedByTheNextCommit() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The UDN path segment is the literal udn; the read-back uses Mail.CONTENT_URI and expects
        // the committed row to appear there.
        String table = "content://px02.stationtv.localtunerSv.provider/udn/mail";
        ContentValues row = new ContentValues();

        // One ContentValues object is reused: it is empty when the transaction opens, and the
        // rollback and commit inserts carry the last title, which those suffix inserts do not
        // store as rows.
        resolver.insert(Uri.parse(table + "/transaction"), row);
        row.put("title", "rolled back");
        resolver.insert(Uri.parse(table), row);
        // The rollback discards the buffered rolled back row.
        resolver.insert(Uri.parse(table + "/rollback"), row);

        resolver.insert(Uri.parse(table + "/transaction"), row);
        row.put("title", "committed");
        resolver.insert(Uri.parse(table), row);
        // The commit writes only committed, which is why the expected result is a single-element
        // list.
        resolver.insert(Uri.parse(table + "/commit"), row);

        assertEquals(Collections.singletonList("committed"), TunerJobsTest.column(AirTunerDBTable.Mail.CONTENT_URI.toString(), "title"));
    }

    @Test
    public void aRollbackWithNoOpenTransactionLeavesTheNextOneBuffered() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String table = "content://px02.stationtv.localtunerSv.provider/udn/mail";
        ContentValues row = new ContentValues();

        // A rollback while no transaction is open.
        resolver.insert(Uri.parse(table + "/rollback"), row);
        resolver.insert(Uri.parse(table + "/transaction"), row);
        row.put("title", "rolled back");
        resolver.insert(Uri.parse(table), row);
        // This rollback must still drop the row buffered since the transaction opened, so the mail
        // table stays empty.
        resolver.insert(Uri.parse(table + "/rollback"), row);

        assertEquals(Collections.emptyList(), TunerJobsTest.column(AirTunerDBTable.Mail.CONTENT_URI.toString(), "title"));
    }

    /** A call from a process of another app (not the app's own, not a whitelisted partner) is refused. */
    @Test
    public void anotherAppsCallIsRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A pid one above this process makes the provider see a caller from a different process.
        ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);

        assertThrows(SecurityException.class, () -> resolver.query(AirTunerDBTable.Mail.CONTENT_URI, null, null, null, null));
    }
}
