package jp.co.quavirel.px02.AirTunerService.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChannelInfoTest {
    /**
     * Bits 7 and 8 of the service id (the id's last dotted part, in hex) both set mean one-seg; a null
     * or malformed id is not one-seg.
     */
    @Test
    public void getIsOnesegReadsTheServiceKindFromTheChannelId() {
        assertTrue(ChannelInfo.getIsOneseg("TR.27.7fe0.598"));
        assertFalse(ChannelInfo.getIsOneseg("TR.27.7fe0.400"));
        assertFalse(ChannelInfo.getIsOneseg("TR.27.7fe0.480"));
        assertFalse(ChannelInfo.getIsOneseg((String) null));
        assertFalse(ChannelInfo.getIsOneseg("MN.2705980000"));
        assertFalse(ChannelInfo.getIsOneseg("TR.27.7fe0.xyz"));
    }
}
