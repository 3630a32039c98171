/*
 * Checks, under Robolectric, that an alert dialog shown over the fully set-up launcher screen
 * keeps a media play key press to itself. The dialog is raised through AlertDialogFragment's
 * static show helper and found again by the tag "dialog".
 */
package jp.quavirel.px02.stationtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;

import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void alertDialogOnPreviewScreenConsumesMediaKeys() {
        Activity activity = Robolectric.buildActivity(LTFirstActivity.class).setup().get();
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setMessage("m");
        AlertDialogFragment.show(activity, builder);
        // Drains the main looper so the show has taken effect before the fragment is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // dispatchKeyEvent returns true only when something in the dialog handled the key, so a
        // KEYCODE_MEDIA_PLAY press must not pass through to the screen behind it.
        assertTrue(fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
    }
}
