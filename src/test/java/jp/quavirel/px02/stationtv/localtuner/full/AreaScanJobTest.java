package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The area scan (region -> prefecture -> area, from the preset table src/main/assets/channellist.csv) on a Japanese
 * phone started as in TunerJobsTest, with the stations of onair-kinki.txt on air.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaScanJobTest {
    private final TunerJobsTest jobs = new TunerJobsTest();

    @Before
    public void setUp() {
        System.setProperty("tuner.onair", "src/test/resources/jp/quavirel/px02/stationtv/localtuner/full/onair-kinki.txt");
        jobs.setUp();
    }

    @After
    public void tearDown() {
        jobs.tearDown();
        System.clearProperty("tuner.onair");
    }

    @Test
    @Config(qualifiers = "ja-rJP", instrumentedPackages = "job.areascan")
    public void areaScanFindsTheStationsOfTheChosenArea() {
        jobs.openScanScreen();
        jobs.phone.tapListItem(ChannelListCreationActivity.SCAN_TYPE_AREA);
        assertTrue(jobs.phone.describe(), jobs.phone.tapText("近畿"));
        assertTrue(jobs.phone.describe(), jobs.phone.tapText("大阪府"));
        // the one area of 大阪府 in the table
        jobs.scanFromRow(0);
        List<String> texts = jobs.phone.texts();
        assertTrue(texts.toString(), texts.contains("Kinki General TV"));
        assertTrue(texts.toString(), texts.contains("Kinki TV A"));
        // a preset station of the area that is not on air keeps its place in the list
        assertTrue(texts.toString(), texts.contains("教育テレビ"));
    }
}
