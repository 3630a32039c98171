/*
 * Checks FileLogListener both through Logger and on its own. The first test sends Logger output to
 * a per-tag, per-day file under the app's external files directory and reads that file back. The
 * second blocks the day folder with a plain file and checks that a direct write returns false
 * within five seconds, run on a separate thread. Both tests build the expected path from today's
 * date in the default locale, formatted yyyyMMdd.
 */
package jp.quavirel.px02.stationtv.commonLib.android.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLogListenerTest {
    /**
     * The file log as App.onCreate sets it up: every Logger message reaches
     * <dir>/<tag>/<yyyyMMdd>/<tag>.log, also in a non-debuggable build and after Logger.release().
     */
    @Test
    public void loggerWritesFileLogAndKeepsWritingAfterRelease() throws Exception {
        // The directory is named after Logger's simple class name; the listener writes under it.
        final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Logger.class.getSimpleName());
        final FileLogListener listener = new FileLogListener();
        listener.setDirectory(dir.getPath());
        Logger.setTag("TestTag");
        Logger.setIsDebuggable(false);
        Logger.addListener(listener);

        // A positional format argument; the file must contain "channel=27".
        Logger.d("channel=%1$d", 27);
        // No arguments are passed, and the bare % must still appear as written.
        Logger.i("rate 100%");
        // Release is called both before and after the warning; the warning must still reach the
        // file.
        Logger.release();
        Logger.w("after release");
        Logger.release();

        final String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // The expected path is <dir>/TestTag/<date>/TestTag.log.
        final File file = new File(dir, "TestTag/" + date + "/TestTag.log");
        final String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each line carries a level letter and the tag, for example "D/TestTag: ".
        assertTrue(text, text.contains("D/TestTag: ") && text.contains("channel=27"));
        assertTrue(text, text.contains("rate 100%"));
        assertTrue(text, text.contains("W/TestTag: ") && text.contains("after release"));
    }

    /** A log file that cannot be opened (here a plain file stands where the day's folder goes) fails the write, it does not hang the logging thread. */
    @Test
    public void aLogFileThatCannotBeOpenedFailsTheWriteInsteadOfHanging() throws Exception {
        final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Blocked");
        final String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        final File day = new File(dir, "TestTag/" + date);
        // mkdirs creates dir/TestTag, and createNewFile puts a plain file at the day folder's
        // path. Both must succeed, so the listener cannot create that folder.
        assertTrue(day.getParentFile().mkdirs() && day.createNewFile());
        final FileLogListener listener = new FileLogListener();
        listener.setDirectory(dir.getPath());

        // Starts as true, so only a write that returns false can pass the last check.
        final boolean[] written = { true };
        // Element 0 of a new Throwable's stack trace is this lambda's own frame, passed as the
        // call site.
        final Thread writer = new Thread(() -> written[0] = listener.write(new Throwable().getStackTrace()[0], Log.DEBUG, "TestTag", "m"));
        // A daemon thread, so a writer that hangs does not keep the JVM running after the test.
        writer.setDaemon(true);
        writer.start();
        // Waits at most 5 s; a thread still alive after that means the write hangs.
        writer.join(5000);
        assertFalse("the write still hangs", writer.isAlive());
        assertFalse(written[0]);
    }
}
