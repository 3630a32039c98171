/*
 * Checks ExternalIntent.toValuefromTransition, which turns a Transition into the arg2 value the
 * screens receive. Each of the four external reservation transitions must map to the value of its
 * own ExternalIntent constant, and all constants must have distinct values. An unrelated
 * transition such as ACTION_GGM_DTV_VIEW, or null, must map to UNKNOWN's value.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ExternalIntent;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;

/** arg2 of the tuner messages 8022/8023 tells LTFirstActivity/LTScreenActivity which external request opened the app. */
@RunWith(RobolectricTestRunner.class)
public class ExternalIntentTest {

    @Test
    public void eachExternalReservationGetsItsOwnValueAndOtherTransitionsNone() {
        // The expected values come from the constants themselves, so the test only fixes which
        // constant each transition maps to, not the numbers.
        assertEquals(ExternalIntent.GGM_DTV_RESERVATION_LIST.toValue(),
                ExternalIntent.toValuefromTransition(Transition.ACTION_GGM_DTV_RESERVATION_LIST));
        assertEquals(ExternalIntent.GGM_DTV_RESERVATION_DETAILS.toValue(),
                ExternalIntent.toValuefromTransition(Transition.ACTION_GGM_DTV_RESERVATION_DETAILS));
        assertEquals(ExternalIntent.VENDOR_01_INSERT.toValue(),
                ExternalIntent.toValuefromTransition(Transition.ACTION_VENDOR_01_INSERT));
        assertEquals(ExternalIntent.VENDOR_01_VIEW.toValue(),
                ExternalIntent.toValuefromTransition(Transition.ACTION_VENDOR_01_VIEW));

        // A set keeps each value once, so its size equals values().length only when no two
        // constants, UNKNOWN included, share a value.
        Set<Integer> values = new HashSet<>();
        for (ExternalIntent e : ExternalIntent.values()) {
            values.add(e.toValue());
        }
        assertEquals(ExternalIntent.values().length, values.size());

        assertEquals(ExternalIntent.UNKNOWN.toValue(), ExternalIntent.toValuefromTransition(Transition.ACTION_GGM_DTV_VIEW));
        // With no transition at all, the mapping has to answer UNKNOWN rather than fail.
        assertEquals(ExternalIntent.UNKNOWN.toValue(), ExternalIntent.toValuefromTransition(null));
    }
}
