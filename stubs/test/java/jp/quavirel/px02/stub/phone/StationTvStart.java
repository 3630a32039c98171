package jp.quavirel.px02.stub.phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.quavirel.px02.stationtv.localtuner.full.ChannelListCreationActivity;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelListCreationResultActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * The start (not a test; surefire leaves it out unless named): runs the program in the phone stand-in
 * with the stand-in tuner plugged in. Robolectric builds the manifest's Application, the host launches
 * the launcher activity and the user agrees to what the first screens ask. On a first start that is
 * the channel-scan screen: the user picks the full scan and saves what it found, which brings up the
 * TV screen. Each screen is printed (activity, title, texts) and drawn to target/start-N.png.
 *   mvn -B test -Dtest=StationTvStart -Dsurefire.failIfNoSpecifiedTests=false
 * Settings: -Dtuner.onair=FILE (what is on air), -Dstart.seconds=N (how long each screen may take, default 30).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationTvStart {
    private final PhoneHost phone = new PhoneHost();
    private final long wait = Long.getLong("start.seconds", 30) * 1000;
    private int screen;

    @Test
    public void start() throws Exception {
        phone.launch(2000);
        for (long t = 0; t < wait && phone.top() != null
                && !(phone.top() instanceof ChannelListCreationActivity || phone.top() instanceof LTScreenActivity); t += 500) {
            if (!phone.dialogs().isEmpty()) show();
            if (!phone.pressPositive()) phone.run(500);
        }
        show();
        if (phone.top() instanceof ChannelListCreationActivity) {
            phone.tapListItem(ChannelListCreationActivity.SCAN_TYPE_ALL);
            phone.runUntil(ChannelListCreationResultActivity.class, wait);
            phone.run(5000);
            show();
            phone.tapMenu(R.id.scan_result_save_menu);
            phone.runUntil(LTScreenActivity.class, wait);
            phone.run(3000);
            show();
        }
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
