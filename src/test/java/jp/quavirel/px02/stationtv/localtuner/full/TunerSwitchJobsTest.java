package jp.quavirel.px02.stationtv.localtuner.full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stub.phone.PhoneHost;
import jp.quavirel.px02.stub.tuner.ShadowControlInterface;

/**
 * What the TV screen has the tuner switch (segment, video and audio component, channel by search, and saving that
 * channel to a slot), and the full-seg programme list, each on a phone of its own, begun behind the model check as
 * TunerJobsTest begins.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerSwitchJobsTest extends BehindTheModelCheck {
    @Test
    @Config(instrumentedPackages = "job.segment")
    public void switchingToFullsegShowsTheFullsegPicture() {
        LTScreenActivity tv = start.watch();
        assertEquals(1, State.getSegmentState());
        phone.tapMenu(R.id.segment_change_fullseg_item);
        phone.run(3000);
        assertEquals(0, State.getSegmentState());
        assertTrue((Boolean) ReflectionHelpers.getField(tv, "mIsFirstFrameDisplayedFullseg"));
    }

    @Test
    @Config(instrumentedPackages = "job.fullseglist")
    public void theFullsegProgrammeListHasEachAiringOnce() {
        start.watch();
        phone.tapMenu(R.id.segment_change_fullseg_item);
        // the TV screen asks for the schedule 10 s after the switch
        phone.run(12000);
        List<String> titles = new ArrayList<>();
        HashSet<Integer> starts = new HashSet<>();
        for (LTProgramData programme : LTCurrentProgramManager.getInstance().getProgramData()) {
            titles.add(programme.getTitle());
            starts.add(programme.getInfo().GetScheduledStartTime());
        }
        assertTrue(titles.toString(), titles.size() > 2 && starts.size() == titles.size());
    }

    @Test
    @Config(instrumentedPackages = "job.components")
    public void theVideoAndAudioChosenReachTheTuner() {
        LTScreenActivity tv = start.watch();
        // to Sample Education TV, whose programmes have two video and two audio components
        LTScreenControllerKeyView keys = PhoneHost.find(tv.getWindow().getDecorView(), LTScreenControllerKeyView.class);
        ((View) ReflectionHelpers.getField(keys, "keyChUp_")).performClick();
        phone.run(3000);
        String[] rows = tv.getResources().getStringArray(R.array.array_video_audio_caption_setting);
        phone.tapMenu(R.id.dtv_select_audio_item);
        assertTrue(phone.texts().toString(), phone.tapText(rows[0]));
        assertTrue(phone.texts().toString(), phone.tapText(tv.getResources().getStringArray(R.array.array_select_video)[1]));
        phone.tapMenu(R.id.dtv_select_audio_item);
        assertTrue(phone.texts().toString(), phone.tapText(rows[1]));
        assertTrue(phone.texts().toString(), phone.tapText(tv.getResources().getStringArray(R.array.array_select_audio)[1]));
        phone.run(1000);
        assertArrayEquals(new int[] {0x01, 0x11}, ShadowControlInterface.playingComponents());
    }

    @Test
    @Config(instrumentedPackages = "job.search")
    public void aStationFoundByChannelSearchIsOfferedForSaving() {
        offerForSaving("Sample Education TV");
    }

    @Test
    @Config(instrumentedPackages = "job.saverotate")
    public void anOverwriteConfirmedAfterTheScreenTurnsGoesToTheChosenSlot() {
        // Sample Education TV keeps the second slot when Sample General TV is taken out of the first
        offerForSaving("Sample General TV");
        phone.run(1000);
        phone.tapListItem(1);
        phone.rotate();
        assertTrue(phone.describe(), phone.pressPositive());
        phone.runUntil(LTScreenActivity.class, 5000);
        assertEquals("Sample General TV", LTStationChannelManager.getInstance().getCurrentStationList().get(1).getStationName());
    }

    /** The station is taken out of the scanned list, found by the channel search, and offered by the save row. */
    private void offerForSaving(String station) {
        start.scan();
        phone.tapMenu(R.id.menu_item_selection);
        assertTrue(phone.tapText(station));
        phone.tapActionItem(R.id.menu_item_delete);
        assertTrue(phone.pressPositive());
        LTScreenActivity tv = start.save();
        String[] rows = tv.getResources().getStringArray(R.array.array_channel_setting_dialog);
        phone.tapMenu(R.id.dtv_channel_setting_item);
        assertTrue(phone.texts().toString(), phone.tapText(rows[0]));
        phone.run(5000);
        assertTrue(phone.describe(), phone.texts().contains(station));
        phone.tapMenu(R.id.dtv_channel_setting_item);
        assertTrue(phone.texts().toString(), phone.tapText(rows[5]));
        phone.runUntil(ChannelSaveActivity.class, 5000);
        assertTrue(phone.describe(), phone.top() instanceof ChannelSaveActivity);
    }
}
