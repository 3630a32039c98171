package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stub.phone.PhoneHost;

/**
 * Each test is a first start on a phone of its own: its own @Config gives it its own Robolectric sandbox,
 * so no static state of an earlier run is left, as after a reboot.
 * The jobs of the whole program, from the launcher through the phone stand-in and the tuner stand-in,
 * which receives what stubs/tuner/onair-sample.txt describes.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerJobsTest {
    private PhoneHost phone;

    @Before
    public void setUp() {
        // The tests begin behind LTFirstActivity's model check: the phone is the model the settings name.
        ShadowBuild.setBrand(AppGeneralSetting.getInstance().getProductBrandName());
        ShadowBuild.setModel(AppGeneralSetting.getInstance().getProductModelName());
        phone = new PhoneHost();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** First start: the user agrees, runs the full channel scan and stays on its result. */
    private ChannelListCreationResultActivity scan() {
        phone.launch(2000);
        for (int i = 0; i < 20 && !(phone.top() instanceof ChannelListCreationActivity); i++) {
            if (!phone.pressPositive()) phone.run(500);
        }
        assertTrue(phone.describe(), phone.top() instanceof ChannelListCreationActivity);
        phone.tapListItem(ChannelListCreationActivity.SCAN_TYPE_ALL);
        phone.runUntil(ChannelListCreationResultActivity.class, 10000);
        phone.run(4000);
        return (ChannelListCreationResultActivity) phone.top();
    }

    /** The scanned channels are saved, which brings up the TV screen. */
    private LTScreenActivity watch() {
        scan();
        phone.tapMenu(R.id.scan_result_save_menu);
        phone.runUntil(LTScreenActivity.class, 10000);
        phone.run(3000);
        return (LTScreenActivity) phone.top();
    }

    private static List<String> column(String uri, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.net.Uri.parse(uri), null, null, null, null)) {
            while (c != null && c.moveToNext()) out.add(c.getString(c.getColumnIndex(column)));
        }
        return out;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    @Config(instrumentedPackages = "job.scan")
    public void scanFindsTheDescribedChannels() {
        scan();
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.contains("Sample General TV"));
        assertTrue(texts.toString(), texts.contains("Sample Education TV"));
    }

    @Test
    @Config(instrumentedPackages = "job.provider")
    public void tunerServiceFillsTheProviderWithTheChannels() {
        scan();
        List<String> names = column(AirTunerDBTable.Channel.CONTENT_URI.toString(), "channelName");
        assertEquals(4, names.size());
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Sample General", "Sample General 1seg",
                "Sample Education", "Sample Education 1seg")));
    }

    @Test
    @Config(instrumentedPackages = "job.select")
    public void selectingAChannelShowsItOnTheTvScreen() {
        LTScreenActivity tv = watch();
        assertTrue(phone.texts().toString(), phone.texts().contains("Sample General TV"));
        LTScreenControllerKeyView keys = find(tv.getWindow().getDecorView(), LTScreenControllerKeyView.class);
        ((View) ReflectionHelpers.getField(keys, "keyChUp_")).performClick();
        phone.run(3000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Sample Education TV"));
    }

    @Test
    @Config(instrumentedPackages = "job.record")
    public void aRecordingListsWhatWasRecorded() {
        LTScreenActivity tv = watch();
        List<String> onScreen = phone.texts();
        LTScreenControllerKeyView keys = find(tv.getWindow().getDecorView(), LTScreenControllerKeyView.class);
        View record = ReflectionHelpers.getField(keys, "keyRecord_");
        record.performClick();
        phone.run(1000);
        assertTrue(phone.texts().toString(), phone.tapText(tv.getResources().getStringArray(R.array.array_record_time_length)[0]));
        phone.run(11000);
        record.performClick();
        phone.run(1000);
        phone.pressPositive();
        phone.run(3000);
        List<String> titles = column(AirTunerDBTable.SdContent.CONTENT_URI.toString(), "titleName");
        assertEquals(titles.toString(), 1, titles.size());
        assertTrue(onScreen + " " + titles, onScreen.contains(titles.get(0)));
        assertEquals(java.util.Collections.singletonList("Sample General TV"), column(AirTunerDBTable.SdContent.CONTENT_URI.toString(), "stationName"));
    }
}
