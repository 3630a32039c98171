package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.quavirel.px02.stationtv.common.BaseSharedPreferences;
import jp.quavirel.px02.stationtv.common.PreferenceCasInfoActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.localtuner.custom.LTActionKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stub.phone.PhoneHost;
import jp.quavirel.px02.stub.tuner.ShadowControlInterface;

/**
 * What the dongle receives besides the picture: the data broadcast, the TV links it offers, and the soft CAS.
 * Each test starts behind the model check as TunerJobsTest's do (its start is used here), on a phone of its own;
 * stubs/tuner/onair-sample.txt gives a data broadcast and a TV link on "Sample General 1seg" and the soft CAS.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleDataJobsTest extends BehindTheModelCheck {
    /** The user has chosen one-seg in the segment setting; the scanned list is saved and the TV screen shows it. */
    private LTScreenActivity watchOneseg() {
        State.setSegmentTypeSetting(start.first, BaseSharedPreferences.SEGMENT_TYPE_ONESEG);
        return start.watch();
    }

    /** The enter key of the data-broadcast keys below a panel. */
    private static View enterKey(LTActionKeyView keys) {
        return ReflectionHelpers.getField(keys, "bmlKeyEnter");
    }

    @Test
    @Config(instrumentedPackages = "job.bml")
    public void theDataPanelShowsReceivingThenItsKeysReachTheDevice() {
        LTScreenActivity tv = watchOneseg();
        LTScreenControllerKeyView channelKeys = PhoneHost.find(tv.getWindow().getDecorView(), LTScreenControllerKeyView.class);
        ((View) ReflectionHelpers.getField(channelKeys, "keyChUp_")).performClick();
        phone.run(3000);
        ((View) ReflectionHelpers.getField(channelKeys, "keyChDown_")).performClick();
        View receiving = tv.findViewById(R.id.bml_receiving);
        phone.runUntil(receiving::isShown, 3000);
        assertTrue(phone.describe(), receiving.isShown());
        View enter = enterKey(ReflectionHelpers.getField(tv.findViewById(R.id.slidbar), "bmlActionKeyViewLayout_"));
        assertFalse(enter.isEnabled());
        phone.runUntil(enter::isEnabled, 8000);
        assertFalse(receiving.isShown());
        phone.touch(enter);
        phone.run(1000);
        assertEquals(Collections.singletonList(BmlType.KeyCode.KEY_CODE_ENTER.getValue()), ShadowControlInterface.bmlKeysPressed());
    }

    @Test
    @Config(instrumentedPackages = "job.tvlink")
    public void aTvLinkOfferedOnAirIsRegisteredListedAndOpened() {
        LTScreenActivity tv = watchOneseg();
        String ask = tv.getString(R.string.label_tvlink_add);
        phone.runUntil(() -> phone.texts().stream().anyMatch(t -> t.startsWith(ask)), 8000);
        assertTrue(phone.texts().toString(), phone.tapText(tv.getString(R.string.label_general_yes)));
        phone.run(1000);
        phone.tapMenu(R.id.dtv_tvlink_item);
        phone.runUntil(LTTvLinkListActivity.class, 5000);
        phone.run(1000);
        assertTrue(phone.describe(), phone.tapText("Sample Recipe"));
        phone.runUntil(LTTvLinkDetailActivity.class, 5000);
        assertTrue(phone.describe(), phone.texts().contains("Tonight's dish from the cooking corner"));
        phone.tapMenu(R.id.menu_item_connect);
        phone.runUntil(LTTvLinkBmlActivity.class, 5000);
        LTTvLinkBmlActivity link = (LTTvLinkBmlActivity) phone.top();
        // the device opens the link only under the network and service ids it reported it with
        View enter = enterKey(ReflectionHelpers.getField(link, "bmlActionKeyViewLayout_"));
        phone.runUntil(enter::isEnabled, 8000);
        assertTrue(phone.describe(), phone.top() == link && enter.isEnabled());
    }

    @Test
    @Config(instrumentedPackages = "job.softcas")
    public void theCasScreenListsTheSoftCasMakerIdsAndClearsThem() {
        start.first.startActivity(new Intent(start.first, PreferenceCasInfoActivity.class));
        phone.runUntil(PreferenceCasInfoActivity.class, 5000);
        phone.run(2000);
        List<String> texts = phone.texts();
        String noStation = start.first.getString(R.string.label_cas_none_station_rmp_makerid);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("0004", noStation, "0009")));
        phone.tapMenu(R.id.menu_cas_rmp_info_clear);
        assertTrue(phone.pressPositive());
        phone.run(1000);
        phone.top().finish();
        phone.run(1000);
        start.first.startActivity(new Intent(start.first, PreferenceCasInfoActivity.class));
        phone.runUntil(PreferenceCasInfoActivity.class, 5000);
        phone.run(2000);
        texts = phone.texts();
        assertTrue(texts.toString(), texts.contains("0004") && !texts.contains(noStation) && !texts.contains("0009"));
    }
}
