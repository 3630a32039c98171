package jp.quavirel.px02.stationtv.localtuner.full;

import org.junit.After;
import org.junit.Before;

import jp.quavirel.px02.stub.phone.PhoneHost;

/** Job tests whose each test begins behind the model check on a phone of its own, as TunerJobsTest's do (its start is used). */
public abstract class BehindTheModelCheck {
    final TunerJobsTest start = new TunerJobsTest();
    PhoneHost phone;

    @Before
    public void setUp() {
        start.setUp();
        phone = start.phone;
    }

    @After
    public void tearDown() {
        start.tearDown();
    }
}
