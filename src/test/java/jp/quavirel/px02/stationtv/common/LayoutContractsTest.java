/*
 * Inflates the app's layouts with the inflater of a plain Robolectric activity. It checks that
 * every id the code looks up is present, is of the type the code casts it to, and sits where the
 * code expects it. The find helper does most of the work: it asserts that an id is present and of
 * the right type, names the id's resource entry in any failure, and returns the cast view so
 * checks can chain into that view's children. Root-type checks use instanceof on the inflated root
 * itself.
 */
package jp.quavirel.px02.stationtv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;

import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitChannelListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitProgramListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitSdProgramListView;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitWebView;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The layouts hold what the code looks up in them, in the types it casts to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutContractsTest {

    /**
     * Rebuilt before each test from a set-up activity, so inflation runs in that activity's themed
     * context.
     */
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        inflater = activity.getLayoutInflater();
    }

    private View inflate(int layout) {
        // With a null parent, the returned view is the layout's own root element, which the
        // instanceof checks rely on.
        return inflater.inflate(layout, null);
    }

    /**
     * findViewById searches root and all its descendants, root included.
     */
    private static <T> T find(View root, int id, Class<T> type) {
        View view = root.findViewById(id);
        // The failure message is the id's entry name, so a missing view names itself.
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        // Adds the class actually found, for example "slidbar is class android.view.View".
        assertTrue(root.getResources().getResourceEntryName(id) + " is " + view.getClass(), type.isInstance(view));
        return type.cast(view);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // Reflects over every public static field of the generated R.layout, so a newly added
        // layout is covered without being listed here; getInt(null) reads the static id. A layout
        // that throws while inflating fails the test with that exception.
        for (Field field : R.layout.class.getFields()) {
            assertNotNull(field.getName(), inflate(field.getInt(null)));
        }
    }

    @Test
    public void tvScreensHoldTheSplitBarControllerAndSurfaces() {
        // Phone and tablet variants of the screen and play layouts share one contract.
        int[] roots = { R.layout.activity_screen, R.layout.activity_screen_tablet,
                R.layout.activity_play, R.layout.activity_play_tablet };
        for (int layout : roots) {
            View root = inflate(layout);
            assertTrue(root instanceof LinearLayout);
            LTSplitBar bar = find(root, R.id.slidbar, LTSplitBar.class);
            // The cast is itself a check: if the bar's parent is not a LinearLayout, the test
            // fails with a ClassCastException.
            LinearLayout barParent = (LinearLayout) bar.getParent();
            // content and blank are searched for under the bar's parent, so they must lie inside
            // it.
            find(barParent, R.id.content, FrameLayout.class);
            find(barParent, R.id.blank, RelativeLayout.class);
            // The BML and web buttons must lie inside the split bar itself.
            find(bar, R.id.buttonbml, android.widget.ImageButton.class);
            find(bar, R.id.buttonweb, android.widget.ImageButton.class);
            // The bar's parent must be a direct child of baselayout2.
            assertEquals(R.id.baselayout2, ((View) barParent.getParent()).getId());
            // The controller view and the text frame must be inside the controller root frame.
            FrameLayout controlRoot = find(root, R.id.screen_controll_root_framelayout, FrameLayout.class);
            find(controlRoot, R.id.screen_controller, LTScreenControllerKeyView.class);
            find(controlRoot, R.id.text_framelayout, FrameLayout.class);
            // The seek bar and the realtime text must lie within the seek bar view.
            ScreenControllerSeekBarView seekBar = find(root, R.id.screen_controll_seekbar, ScreenControllerSeekBarView.class);
            find(seekBar, R.id.seekbar, ScreenControllerSeekBar.class);
            find(seekBar, R.id.realtime_text, PxTextView.class);
            LinearLayout pad = find(root, R.id.bml_full_control, LinearLayout.class);
            find(pad, R.id.bml_image_landscape_guide, ImageView.class);
            // Chained finds: the color control must lie inside the pad, and the zero-key image
            // inside the color control.
            find(find(pad, R.id.landscape_fullbml_color_control, LinearLayout.class), R.id.tenkey_0_land_image, ImageView.class);
            find(find(root, R.id.bml_tenkey_framelayout, FrameLayout.class), R.id.tenkey_sharp_image, ImageView.class);
            find(root, R.id.action_key_linearlayout, LinearLayout.class);
            // Screen layouts have separate oneseg and fullseg video and caption surfaces; play
            // layouts have one screen surface and one jimaku surface. Both also have the textsuper
            // and BML fullseg surfaces.
            int[] surfaces = layout == R.layout.activity_screen || layout == R.layout.activity_screen_tablet
                    ? new int[] { R.id.screen_surface_oneseg, R.id.screen_surface_fullseg, R.id.caption_surface_oneseg,
                            R.id.caption_surface_fullseg, R.id.textsuper_surface, R.id.bml_surface_fullseg }
                    : new int[] { R.id.screen_surface, R.id.jimaku_surface, R.id.textsuper_surface, R.id.bml_surface_fullseg };
            for (int surface : surfaces) {
                DirectVideoView video = find(root, surface, DirectVideoView.class);
                // Each surface must be a direct child of baselayout2, the same parent that holds
                // the split bar's parent.
                assertEquals(R.id.baselayout2, ((View) video.getParent()).getId());
            }
        }
    }

    @Test
    public void panelsAreInflatedAsTheViewsTheyAreCastTo() {
        // These layouts' root elements must be the panel classes themselves; dialog_channel_list
        // uses the same channel list view as the screen panel.
        assertTrue(inflate(R.layout.view_screen_panel_channel_list_lt) instanceof LTSplitChannelListView);
        assertTrue(inflate(R.layout.dialog_channel_list) instanceof LTSplitChannelListView);
        assertTrue(inflate(R.layout.view_screen_panel_program_list_lt) instanceof LTSplitProgramListView);
        assertTrue(inflate(R.layout.view_screen_panel_record_list_lt) instanceof LTSplitSdProgramListView);
        View web = inflate(R.layout.view_screen_panel_web_lt);
        assertTrue(web instanceof LTSplitWebView);
        // The web panel must hold a WebView and the blank area for the action keys.
        find(web, R.id.webview, android.webkit.WebView.class);
        find(web, R.id.actionkeyblank, RelativeLayout.class);
        // The screen and play BML panels share one contract.
        for (int layout : new int[] { R.layout.view_screen_panel_bml, R.layout.view_play_panel_bml }) {
            View bml = inflate(layout);
            assertTrue(bml instanceof RelativeLayout);
            find(bml, R.id.bml_scroll, ScrollView.class);
            find(bml, R.id.bml_surface_baselayout, LinearLayout.class);
            LinearLayout full = find(bml, R.id.bml_fullseg_panel, LinearLayout.class);
            find(full, R.id.bml_image_4_1_sub, ImageView.class);
            // bml_direction's immediate parent must be a LinearLayout, not just some ancestor.
            assertTrue(find(full, R.id.bml_direction, FrameLayout.class).getParent() instanceof LinearLayout);
        }
        assertTrue(inflate(R.layout.dialog_web_ssl_description) instanceof ScrollView);
        assertTrue(inflate(R.layout.view_gesture_color_key) instanceof FrameLayout);
        assertTrue(inflate(R.layout.view_screen_volume) instanceof LinearLayout);
    }

    @Test
    public void listRowsAndListScreensMeetTheirAdapters() {
        // Each of these list screens must hold a ListView under the framework id
        // android.R.id.list.
        for (int layout : new int[] { R.layout.activity_bml_nvram_list, R.layout.activity_rec_content_list,
                R.layout.activity_tv_link_list, R.layout.activity_web_bookmark }) {
            find(inflate(layout), android.R.id.list, ListView.class);
        }
        // Rows whose root element is itself a TextView.
        for (int layout : new int[] { R.layout.adapter_checkedtextview_singleline, R.layout.adapter_select_service,
                R.layout.adapter_bml_nvram_list_item }) {
            assertTrue(inflate(layout) instanceof TextView);
        }
        View row = inflate(R.layout.view_screen_panel_channel_list_adapter_lt);
        // The icon id comes from the support library's R, not from the app's.
        find(row, android.support.coreui.R.id.icon, ImageView.class);
        find(row, R.id.title_text, PxTextView.class);
        find(inflate(R.layout.adapter_reservation_list_item), R.id.text_view_title, TextView.class);
        find(inflate(R.layout.dialog_select_station), R.id.text_view_remote_number, TextView.class);
        find(inflate(R.layout.view_dremote_guide), R.id.checkbox_id, android.widget.CheckBox.class);
        find(inflate(R.layout.dialog_startup_message), R.id.message_text, TextView.class);
    }

    @Test
    public void walkthroughBackgroundHasTheLayersTheAnimationMoves() {
        View page = inflate(R.layout.view_walkthrough1);
        // The background must be a LayerDrawable; anything else fails at the cast.
        LayerDrawable layers = (LayerDrawable) page.findViewById(R.id.view_bg_walkthrough).getBackground();
        // Ids in layer order from index 0, the layer drawn first.
        int[] ids = { R.id.walkthrough01_bg2, R.id.walkthrough01_balloon_small, R.id.walkthrough01_balloon_large,
                R.id.walkthrough01_bg1 };
        for (int i = 0; i < ids.length; i++) {
            // Layer i must carry ids[i]; for example, layer 3 must be walkthrough01_bg1.
            assertEquals(ids[i], layers.getId(i));
        }
    }
}
