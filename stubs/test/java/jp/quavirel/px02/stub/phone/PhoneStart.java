package jp.quavirel.px02.stub.phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; surefire leaves it out unless named): runs the program in the phone stand-in
 * with the stand-in tuner plugged in. Robolectric builds the manifest's Application, the host launches
 * the launcher activity, and the user answers each dialog with its positive button until the app waits
 * on a screen with none or has closed. The app first checks the phone's model; the stand-in phone is not
 * a supported one, so the start shows that error screen, and the user's OK closes the app.
 * Each screen is printed (activity, title, texts) and drawn to target/start-N.png.
 *   mvn -B test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
 * Settings: -Dtuner.onair=FILE (what is on air), -Dstart.seconds=N (how long the start may take, default 30).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    private final PhoneHost phone = new PhoneHost();
    private final long wait = Long.getLong("start.seconds", 30) * 1000;
    private int screen;

    @Test
    public void start() throws Exception {
        phone.launch(2000);
        for (long t = 0; t < wait && phone.top() != null && !phone.dialogs().isEmpty(); t += 500) {
            show();
            phone.pressPositive();
            phone.run(500);
        }
        show();
    }

    private void show() throws Exception {
        if (phone.top() == null) {
            System.out.println("== screen " + (++screen) + "\n" + phone.describe());
            return;
        }
        File png = new File("target/start-" + (++screen) + ".png");
        phone.screenshot(png);
        System.out.println("== screen " + screen + "\n" + phone.describe() + "\npicture: " + png.getAbsolutePath());
    }
}
