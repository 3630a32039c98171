/*
 * Holds a channel number from 13 to 52 together with two service ids, and converts them to and
 * from a text id made of "MN.", two decimal digits and two groups of four hex digits. The
 * constructor validates the number and derives the id and station name once, and all fields are
 * final. valueOf parses an id back and returns null when the id does not match the pattern.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Pattern;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;

public final class PhysicalChannel {

    private static final String PHYSICAL_CHANNEL_ID_HEADER  = "MN.";
    /**
     * Matches the whole string: the quoted header, two decimal digits for the channel, then four
     * hex digits for each service id; hex letters may be in either case.
     */
    private static final String PHYSICAL_CHANNEL_ID_PATTERN = "^" + Pattern.quote(PHYSICAL_CHANNEL_ID_HEADER) + "[0-9]{2}[0-9A-Fa-f]{4}[0-9A-Fa-f]{4}$";
    private static final int    OFFSET                      = PHYSICAL_CHANNEL_ID_HEADER.length();

    @CheckResult
    @Nullable
    public static final PhysicalChannel valueOf(@NonNull final String channelId) {

        // A match does not guarantee a valid channel. An id with "05" as its channel digits passes
        // the pattern, and the constructor then throws IllegalArgumentException for channel 5.
        if (!isMatch(channelId)) {
            return null;
        }

        // Example: "MN.2704000000" gives the fields "27", "0400" and "0000", parsed as 27, 0x0400
        // = 1024 and 0. The pattern limits each field to digits the matching parse accepts.
        final String channelNumberText = StringUtility.mid(channelId, OFFSET + 1, 2);
        final String serviceIdText = StringUtility.mid(channelId, OFFSET + 3, 4);
        final String serviceIdFullSegText = StringUtility.mid(channelId, OFFSET + 7, 4);

        final int channelNumber = Integer.parseInt(channelNumberText);
        final int serviceId = Integer.parseInt(serviceIdText, 0x10);
        final int serviceIdFullSeg = Integer.parseInt(serviceIdFullSegText, 0x10);

        return new PhysicalChannel(channelNumber, serviceId, serviceIdFullSeg);
    }

    public static final boolean isMatch(@NonNull final String channelId) {

        // Blank input is rejected before the regex runs. Pattern.matches compiles the pattern
        // again on each call.
        if (StringUtility.isNullOrWhiteSpace(channelId)) {
            return false;
        }

        final boolean result = Pattern.matches(PHYSICAL_CHANNEL_ID_PATTERN, channelId);
        return result;
    }

    @NonNull
    public static final String createStationName(final int channelNumber) {

        // For example, 27 gives "27 ch".
        final String stationName = channelNumber + " ch";
        return stationName;
    }

    public PhysicalChannel(final int channelNumber) {

        // Both service ids default to 0, so the id ends in eight zeros; for example, 13 gives
        // "MN.1300000000".
        this(channelNumber, 0, 0);
    }

    public PhysicalChannel(final int channelNumber,
                           final int serviceId,
                           final int serviceIdFullSeg) {

        super();

        if (!isValid(channelNumber)) {
            throw new IllegalArgumentException(
                    String.format(Locale.getDefault(),
                                  "Channel Number is invalid. [%d]",
                                  channelNumber));
        }

        mChannelNumber = channelNumber;
        // Integer.MIN_VALUE, the absent marker used by IntentFactory.createGgmEpgAppView, is
        // stored as 0.
        mServiceId = (serviceId == Integer.MIN_VALUE) ? 0 : serviceId;
        mServiceIdFullSeg = (serviceIdFullSeg == Integer.MIN_VALUE) ? 0 : serviceIdFullSeg;
        mStationName = createStationName(mChannelNumber);
        // Example: channel 27, service 1024 and full-seg MIN_VALUE give "MN.2704000000". %04X only
        // pads to at least four digits, so a service id above 0xFFFF, or a negative one, yields a
        // longer id that isMatch rejects.
        mChannelId = PHYSICAL_CHANNEL_ID_HEADER
                   + String.format(Locale.getDefault(), "%02d", mChannelNumber)
                   + String.format(Locale.getDefault(), "%04X", mServiceId)
                   + String.format(Locale.getDefault(), "%04X", mServiceIdFullSeg);

        return;
    }

    public final int getChannelNumber() {

        return mChannelNumber;
    }

    public final int getServiceId() {

        return mServiceId;
    }

    public final int getServiceIdFullSeg() {

        return mServiceIdFullSeg;
    }

    @NonNull
    public final String getChannelId() {

        return mChannelId;
    }

    @NonNull
    public final String getStationName() {

        return mStationName;
    }

    @CheckResult
    public static final boolean isValid(final int channelNumber) {

        // Inclusive bounds: 13 and 52 are valid, while 12 and 53 make the constructor throw.
        return ((13 <= channelNumber)
             && (channelNumber <= 52));
    }

    private final int    mChannelNumber;
    private final int    mServiceId;
    private final int    mServiceIdFullSeg;
    @NonNull
    private final String mStationName;
    @NonNull
    private final String mChannelId;

}
