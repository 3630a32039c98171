package jp.quavirel.px02.stub.phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; surefire leaves it out unless named): runs the program in the phone stand-in
 * with the stand-in tuner plugged in. Robolectric builds the manifest's Application, the host launches
 * the launcher activity, the user agrees to what the first screens ask, and the host runs the phone
 * until the channel-scan screen or the TV screen is up. It prints what the screen shows and writes
 * target/start-screen.png.
 *   mvn -B test -Dtest=StationTvStart -Dsurefire.failIfNoSpecifiedTests=false
 * Settings: -Dtuner.onair=FILE (what is on air), -Dstart.seconds=N (how long the phone runs, default 30).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationTvStart {
    private static final String SCAN = "ChannelListCreation", TV = "LTScreenActivity";

    @Test
    public void start() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.launch(2000);
        long seconds = Long.getLong("start.seconds", 30);
        for (long t = 0; t < seconds * 2 && !arrived(phone); t++) {
            System.out.println("== screen\n" + phone.describe());
            if (!phone.pressPositive()) phone.run(500);
        }
        System.out.println("== screen\n" + phone.describe());
        File png = new File("target/start-screen.png");
        phone.screenshot(png);
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static boolean arrived(PhoneHost phone) {
        String name = phone.top() == null ? "" : phone.top().getClass().getSimpleName();
        return (name.startsWith(SCAN) || name.equals(TV)) && PhoneHost.dialogs().isEmpty();
    }
}
