/*
 * Parses one channel id with PhysicalChannel.valueOf, checks each field it reads, and checks that
 * a blank id gives null.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PhysicalChannelTest {
    /**
     * The channel id's fields are read with the 1-based StringUtility.mid.
     */
    @Test
    public void valueOfReadsEachFieldOfTheChannelId() {
        final PhysicalChannel channel = PhysicalChannel.valueOf("MN.2704000001");
        // From "MN.2704000001": 27 is the channel number, 0400 gives service id 0x0400 (read as
        // hex), and the final 0001 gives full-seg service id 1.
        assertEquals(27, channel.getChannelNumber());
        assertEquals(0x0400, channel.getServiceId());
        assertEquals(1, channel.getServiceIdFullSeg());
        assertEquals("MN.2704000001", channel.getChannelId());
        assertNull(PhysicalChannel.valueOf(" "));
    }
}
