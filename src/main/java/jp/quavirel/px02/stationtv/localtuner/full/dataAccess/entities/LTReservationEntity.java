/*
 * Models one tuner reservation: its channel, title, start time, duration, repeat days and kind. It
 * can rebuild itself from a ReservationInfo and convert itself into the messages sent to the tuner
 * service. Start time and duration are held in seconds, with start counted from the epoch, and the
 * stop time is always derived as start plus duration. The repeat days are a bitmask decoded
 * through the nested DayOfWeek enum. For a repeating reservation, createReservationInfo replaces
 * the stored start with the earliest matching weekday occurrence, measured from now or from a
 * supplied time. createStartInfo resolves the channel's service ID and channel number and wraps
 * them with storage and tuner settings for starting the reservation.
 */
package jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.co.quavirel.px02.AirTunerService.Message.PreReservationReqInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.DateTimeUtility;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.LTChannelDataAccess;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.PhysicalChannel;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationStartInfo;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * The class of local tuner users reservation data.
 */
public final class LTReservationEntity implements ILTReservationEntity
{
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** Constant for The Day of week utility methods. */
    public enum DayOfWeek
    {
        /** Sunday */
        SUNDAY(1, 1, 6, R.string.label_sun, R.string.label_sun_shortname),
        /** Monday */
        MONDAY(2, 2, 0, R.string.label_mon, R.string.label_mon_shortname),
        /** Tuesday */
        TUESDAY(3, 4, 1, R.string.label_tue, R.string.label_tue_shortname),
        /** Wednesday */
        WEDNESDAY(4, 8, 2, R.string.label_wed, R.string.label_wed_shortname),
        /** Thursday */
        THURSDAY(5, 16, 3, R.string.label_thu, R.string.label_thu_shortname),
        /** Friday */
        FRIDAY(6, 32, 4, R.string.label_fri, R.string.label_fri_shortname),
        /** Saturday */
        SATURDAY(7, 64, 5, R.string.label_sat, R.string.label_sat_shortname),
        /**
         * Each constant carries three numbers. The first is its Calendar.DAY_OF_WEEK number, from
         * SUNDAY=1 to SATURDAY=7. The second is a single-bit flag equal to 1 << (value - 1), used
         * in repeat masks, so SUNDAY=1 and SATURDAY=64. The third is a UI order that starts at
         * MONDAY=0 and puts SUNDAY last at 6.
         */
        ;

        /**
         * None
         */
        public static final int NONE = 0x00;

        /** Comparator for UI */
        private static final Comparator<DayOfWeek> sUIComparator = new Comparator<DayOfWeek>()
        {
            // Orders by the UI order field, so sorting yields Monday through Sunday. A null entry
            // is given order 0, the same as MONDAY.
            @Override
            public int compare(DayOfWeek object1, DayOfWeek object2)
            {
                int order1 = (null != object1) ? object1.getOrder() : 0;
                int order2 = (null != object2) ? object2.getOrder() : 0;
                
                return order1 - order2;
            }
        };
        
        /**
         * Get Comparator for UI.
         * @return Comparator for UI.
         */
        public static final Comparator<DayOfWeek> getUIComparator()
        {
            // One shared comparator instance serves every caller, and getDayOfWeekText uses it to
            // sort labels.
            return sUIComparator;
        }
        
        /** Array of sorted DayOfWeek (UI order) */
        private static DayOfWeek[] sUISortedValues = null;
        
        /**
         * Get sorted values in UI order.
         * @return Sorted values in UI order.
         */
        public static final DayOfWeek[] uiSortedValues()
        {
            // Built lazily on the first call. values() returns a new array, so sorting it leaves
            // the declaration order untouched. Later calls return the same cached array instance.
            if (sUISortedValues == null)
            {
                DayOfWeek[] values = DayOfWeek.values();
                Arrays.sort(values, sUIComparator);
                
                sUISortedValues = values;
            }
            
            return sUISortedValues;
        }

        /**
         * Calendar to DayOfWeek
         * @param calendar Calendar
         * @return Day of Week
         */
        public static final DayOfWeek valueOf(Calendar calendar)
        {
            // A null calendar yields null instead of an exception, unlike the int overload, which
            // throws when its value is out of range.
            if (null == calendar)
            {
                return null;
            }
            
            // Calendar.DAY_OF_WEEK already runs 1 to 7 from Sunday, matching the first constructor
            // argument, so no conversion is needed.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            return valueOf(dayOfWeek);
        }

        /**
         * Get day of weeks from day of week flags.
         * @param dayOfWeekFlags The flags of day of week.
         * @return day of weeks.
         */
        public static final Collection<DayOfWeek> valuesOf(int dayOfWeekFlags)
        {
            // Tests every constant's flag against the mask. For example, 0x22 (2 + 32) yields
            // MONDAY and FRIDAY, and a mask of 0 yields an empty collection.
            DayOfWeek[] values = DayOfWeek.values();
            Collection<DayOfWeek> valueList = new ArrayList<DayOfWeek>(values.length);
            
            for (DayOfWeek value : values)
            {
                int flag = value.getFlag();
                if (Utility.hasFlag(dayOfWeekFlags, flag))
                {
                    valueList.add(value);
                }
            }

            // The collection is read-only and ordered by declaration (Sunday first), not by UI
            // order.
            return Collections.unmodifiableCollection(valueList);
        }

        /**
         * Value to DayOfWeek
         * 
         * @param value Value
         * @return Day of Week
         */
        public static final DayOfWeek valueOf(int value)
        {
            // Only 1 to 7 are accepted. For example, 0 or 8 throws IllegalArgumentException before
            // the search, so the trailing null return is reached only if no constant matches an
            // in-range value.
            if ((value < SUNDAY.getValue()) || (SATURDAY.getValue() < value))
            {
                throw new IllegalArgumentException("Day of week is out of range.");
            }

            for (DayOfWeek dayOfWeekValue : DayOfWeek.values())
            {
                if (dayOfWeekValue.getValue() == value)
                {
                    return dayOfWeekValue;
                }
            }

            return null;
        }
        
        /**
         * Get Today's Day of Week constant.
         * @return Today's Day of Week constant.
         */
        public static final DayOfWeek getToday()
        {
            // Uses the device's default time zone and locale to decide what "today" is.
            Calendar calendar = GregorianCalendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            return valueOf(dayOfWeek);
        }

        /**
         * Get the previous day of week.
         * 
         * @param current Current day of week.
         * @return The previous day of week.
         */
        public static final DayOfWeek getPrevious(DayOfWeek current)
        {
            // A null day passes through as null. Out-of-range ints in the other overload throw
            // instead.
            if (null == current)
            {
                return null;
            }

            int currentValue = current.getValue();
            return getPrevious(currentValue);
        }

        /**
         * Get the previous day of week.
         * 
         * @param current Current day of week.
         * @return The previous day of week.
         */
        public static final DayOfWeek getPrevious(int current)
        {
            if ((current < SUNDAY.getValue()) || (SATURDAY.getValue() < current))
            {
                throw new IllegalArgumentException("Day of week is out of range.");
            }

            // Steps back one day and wraps. For example, SUNDAY (1) gives 0, which is below 1, so
            // the result becomes SATURDAY (7).
            int value = current - 1;

            if (value < SUNDAY.getValue())
            {
                value = SATURDAY.getValue();
            }

            return valueOf(value);
        }

        /**
         * Get the next day of week.
         * 
         * @param current Current day of week.
         * @return The next day of week.
         */
        public static final DayOfWeek getNext(DayOfWeek current)
        {
            if (null == current)
            {
                return null;
            }

            int currentValue = current.getValue();
            return getNext(currentValue);
        }

        /**
         * Get the next day of week.
         * 
         * @param current Current day of week.
         * @return The next day of week.
         */
        public static final DayOfWeek getNext(int current)
        {
            if ((current < SUNDAY.getValue()) || (SATURDAY.getValue() < current))
            {
                throw new IllegalArgumentException("Day of week is out of range.");
            }

            // Steps forward one day and wraps. For example, SATURDAY (7) gives 8, which is above
            // 7, so the result becomes SUNDAY (1).
            int value = current + 1;

            if (value > SATURDAY.getValue())
            {
                value = SUNDAY.getValue();
            }

            return valueOf(value);
        }

        /** Calendar day of week value. */
        private final int mValue;
        /** Day of Week flags. */
        private final int mFlag;
        /** DayOfWeek for UI index. */
        private final int mOrder;
        /** Label text ID. */
        private final int mTextId;
        /** Short Label text ID. */
        private final int mTextShortId;
        
        /**
         * Get the Calendar day of week value.
         * @return Calendar day of week value.
         */
        public final int getValue()
        {
            return this.mValue;
        }

        /**
         * Get the day of Week flag.
         * @return Day of Week flag.
         */
        public final int getFlag()
        {
            return this.mFlag;
        }

        /**
         * Get the DayOfWeek for UI index.
         * @return DayOfWeek for UI index.
         */
        public final int getOrder()
        {
            return this.mOrder;
        }

        /**
         * Get the text.
         * @return The text.
         */
        public final String getText()
        {
            // The label is resolved from App string resources on every call, so it follows the
            // current locale rather than being cached.
            return App.getInstance().getString(this.mTextId);
        }

        /**
         * Get the short label text (Ex. Sunday -> Sun)
         * 
         * @return The short label text.
         */
        public final String getTextShort()
        {
            return App.getInstance().getString(this.mTextShortId);
        }

        /** Constructor. */
        DayOfWeek(final int value, final int flag, final int order, final int textId, final int textShortId)
        {
            // The values are fixed per constant. The flag and value must stay consistent with each
            // other, because masks are decoded through the flag and Calendar days are matched
            // through the value.
            this.mValue = value;
            this.mFlag = flag;
            this.mOrder = order;
            this.mTextId = textId;
            this.mTextShortId = textShortId;
        }
    }
    
    /** Comparator to compare of start date time. */ 
    private static final Comparator<ILTReservationEntity> sStartDateComparator =
        new Comparator<ILTReservationEntity>()
    {
        @Override
        public final int compare(ILTReservationEntity object1, ILTReservationEntity object2)
        {
            // A null entry takes Integer.MAX_VALUE as its start time. Entries are ordered by the
            // difference of their start seconds.
            int int1 = (null != object1) ? object1.getScheduledStartDateTime() : Integer.MAX_VALUE;
            int int2 = (null != object2) ? object2.getScheduledStartDateTime() : Integer.MAX_VALUE;
            
            return (int1 - int2);
        }
    };
    
    /**
     * Get the comparator to sort by scheduled start date time, from the earliest to the latest.
     * @return {@link Comparator} of start date
     */
    public static final Comparator<ILTReservationEntity> getStartDateComparator()
    {
        return sStartDateComparator;
    }

    /** Flag of check. */
    private boolean mIsChecked = false;

    /** Reservation ID */
    private final int mId;

    /** Reservation kind. */
    private final IReservationConstant.ReservationType mReservationKind;

    /** Channel table ID */
    private final String mChannelTableId;
    /** Channel table ID 2 */
    private final String mChannelTableId2;
    /** Title */
    private final String mTitle;
    /** Remote number */
    private final int mRemoteNumber;
    /** Scheduled start date time */
    private final int mScheduledStartDateTime;
    /** Scheduled duration */
    private final int mScheduledDuration;
    /** Repeat day of week */
    private final int mRepeatDayOfTheWeek;
    /** Total desired record count */
    private final int mTotalDesiredRecordCount;
    /** Station name */
    private final String mStationName;
    /** Segment type */
    private final IReservationConstant.SegmentType mSegmentType;
    /** Event table id */
    private int mEventId;
    /** IsTracking */
    private boolean mIsTracking;
    /** Tracking time */
    private int mTrackingTime;
    /** IsEndTimeRemoved */
    private boolean mIsEndTimeRemoved;

    /** Schedule State */
    private int mScheduleState;
    
    /**
     * Get Day of Week text from DayOfWeek array.
     * 
     * @param isStringBuilderSeparator true: separate the texts with a space, otherwise, pad with trailing spaces.
     * @param isShortText use short text.
     * @param dayOfWeekArray the DayOfWeek array.
     * @return The Day of Week text
     */
    public static final String getDayOfWeekText(boolean isStringBuilderSeparator, boolean isShortText,
            final DayOfWeek ...dayOfWeekArray)
    {
        // A null or empty array gives an empty string, with no padding applied.
        if ((null == dayOfWeekArray) || (dayOfWeekArray.length <= 0))
        {
            return "";
        }

        // Sorts the caller's array in place into Monday-first UI order, so the caller sees it
        // reordered afterwards.
        Arrays.sort(dayOfWeekArray, DayOfWeek.getUIComparator());
        StringBuilder stringBuilder = new StringBuilder();

        for (DayOfWeek dayOfWeek : dayOfWeekArray)
        {
            // Null entries are skipped and add neither a label nor a separator.
            if (null == dayOfWeek)
            {
                continue;
            }

            if (isStringBuilderSeparator)
            {
                // Adds a space only before the second and later labels, so there is no leading or
                // trailing space.
                if (stringBuilder.length() > 0)
                {
                    stringBuilder.append(" ");
                }
            }

            String label = (isShortText) ? dayOfWeek.getTextShort() : dayOfWeek.getText();
            stringBuilder.append(label);
        }

        if (!isStringBuilderSeparator)
        {
            // Pads the result by counting twice the joined length toward 15. For example, with 4
            // characters joined, i starts at 8 and 7 spaces are appended. With 8 or more
            // characters, nothing is added.
            int appendSpaceCount = stringBuilder.length() * 2;
            for (int i = appendSpaceCount; i < 15; i++)
            {
                stringBuilder.append(" ");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Constructor.
     * @param id Reservation ID
     * @param reservationKind Reservation kind
     * @param channelTableId Channel table ID
     * @param channelTableId2 Channel table ID 2
     * @param title Title
     * @param remoteNumber Remote number
     * @param scheduledStartDateTime Scheduled start date time
     * @param scheduledDuration Scheduled duration
     * @param repeatDayOfTheWeek Repeat day of week
     * @param totalDesiredRecordCount Total desired record count
     * @param stationName Station name
     * @param segmentType Segment type
     */
    @SuppressWarnings("unused")
    public LTReservationEntity(
            final int id,
            final int reservationKind, final String channelTableId, final String channelTableId2, final String title,
            final int remoteNumber,
            final int scheduledStartDateTime, final int scheduledDuration, final int repeatDayOfTheWeek,
            final int totalDesiredRecordCount, final String stationName, final int segmentType)
    {
        // Stores the values as given. Start is in epoch seconds, duration is in seconds, and the
        // repeat value is a DayOfWeek flag mask. The event ID, tracking fields and schedule state
        // keep their defaults of 0 or false with this constructor.
        this.mId = id;

        // Converts the numeric kind code to its enum. An unknown code leaves null, which is
        // rejected with NullPointerException, so mReservationKind is never null on a built entity.
        this.mReservationKind = IReservationConstant.ReservationType.valueOf(reservationKind);
        if (null == this.mReservationKind)
        {
            throw new NullPointerException("ReservationType Enum Object is null.");
        }

        this.mChannelTableId = channelTableId;
        this.mChannelTableId2 = channelTableId2;
        this.mTitle = title;
        this.mRemoteNumber = remoteNumber;
        this.mScheduledStartDateTime = scheduledStartDateTime;
        this.mScheduledDuration = scheduledDuration;
        this.mRepeatDayOfTheWeek = repeatDayOfTheWeek;
        this.mTotalDesiredRecordCount = totalDesiredRecordCount;
        this.mStationName = stationName;
        
        // The segment code is checked the same way as the kind code, so mSegmentType is never null
        // afterwards.
        this.mSegmentType = IReservationConstant.SegmentType.valueOf(segmentType);
        if (null == this.mSegmentType)
        {
            throw new NullPointerException("SegmentType Enum Object is null.");
        }
    }

    /**
     * Constructor 2.
     * @param id ID
     * @param reservationKind reservationkind
     * @param channelTableId channelTableId
     * @param channelTableId2 channelTableId2
     * @param title title
     * @param remoteNumber remoteNumber
     * @param scheduledStartDateTime scheduledStartDateTime
     * @param scheduledDuration scheduledDuration
     * @param repeatDayOfTheWeek repeatDayOfTheWeek
     * @param totalDesiredRecordCount totalDesiredRecordCount
     * @param stationName stationName
     * @param segmentType segmentType
     * @param eventId event table ID
     * @param isTracking tracking flag
     * @param trackingTime tracking time
     * @param isEndTimeRemoved removed flag
     * @param scheduleState schedule state
     */
    @SuppressWarnings("unused")
    public LTReservationEntity(
            final int id,
            final int reservationKind, final String channelTableId, final String channelTableId2, final String title,
            final int remoteNumber,
            final int scheduledStartDateTime, final int scheduledDuration, final int repeatDayOfTheWeek,
            final int totalDesiredRecordCount, final String stationName, final int segmentType,
            final int eventId, final boolean isTracking, final int trackingTime, final boolean isEndTimeRemoved,
            final int scheduleState)
    {
        // Delegates the validation and the common fields to the first constructor, then fills the
        // fields that only this overload sets. createFromReservationInfo uses this constructor.
        this(id, reservationKind, channelTableId, channelTableId2, title, remoteNumber,
                scheduledStartDateTime, scheduledDuration, repeatDayOfTheWeek, totalDesiredRecordCount,
                stationName, segmentType);

        this.mEventId = eventId;
        this.mIsTracking = isTracking;
        this.mTrackingTime = trackingTime;
        this.mIsEndTimeRemoved = isEndTimeRemoved;
        this.mScheduleState = scheduleState;
    }

    @Override
    public final boolean isChecked()
    {
        return this.mIsChecked;
    }

    @Override
    public final void setIsChecked(boolean isChecked)
    {
        // The checked flag is mutable state that belongs to this object alone. No constructor sets
        // it, and createReservationInfo does not carry it.
        this.mIsChecked = isChecked;
    }

    @Override
    public final int getId()
    {
        return this.mId;
    }

    @Override
    public final String getTitle()
    {
        return this.mTitle;
    }
    
    @Override
    public final String getStationName()
    {
        return this.mStationName;
    }

    @Override
    public final int getScheduledStartDateTime()
    {
        return this.mScheduledStartDateTime;
    }

    @Override
    public final long getScheduledStartDateTimeInMilliseconds()
    {
        // The cast to long happens before the multiplication, because seconds times 1000 exceeds
        // the int range for present-day epoch values.
        long value = ((long)this.getScheduledStartDateTime()) * 1000L;
        return value;
    }

    @Override
    public final Date getScheduledStartDate()
    {
        long value = this.getScheduledStartDateTimeInMilliseconds();
        Date date = new Date(value);
        
        return date;
    }

    @Override
    public final String getScheduledStartDateText()
    {
        Date date = this.getScheduledStartDate();
        // A fresh formatter comes from ReservationUtility on every call, so the text reflects that
        // formatter's pattern and time zone.
        String text = ReservationUtility.createDateFormatter().format(date);
        
        return text;
    }

    @Override
    public final String getScheduledStartTimeText()
    {
        Date date = this.getScheduledStartDate();
        String text = ReservationUtility.createTimeFormatter().format(date);
        
        return text;
    }

    @Override
    public final int getScheduledStopDateTime()
    {
        // Converted back to epoch seconds by integer division of the derived stop time, with the
        // sub-second part dropped.
        Date date = this.getScheduledStopDate();
        long value = date.getTime();
        int seconds = (int)(value / 1000L);
        
        return seconds;
    }

    @Override
    public final long getScheduledStopDateTimeInMilliseconds()
    {
        Date date = this.getScheduledStopDate();
        long value = date.getTime();
        
        return value;
    }

    @Override
    public final Date getScheduledStopDate()
    {
        // Stop is start plus duration seconds, added through a default-zone GregorianCalendar. For
        // example, a start of 1,000,000 s with a duration of 1,800 s gives a stop at 1,001,800 s.
        long start = this.getScheduledStartDateTimeInMilliseconds();
        Calendar stop = GregorianCalendar.getInstance();
        stop.setTimeInMillis(start);
        stop.add(Calendar.SECOND, this.getScheduledDuration());
        
        Date date = stop.getTime();
        return date;
    }

    @Override
    public final String getScheduledStopDateText()
    {
        Date date = this.getScheduledStopDate();
        String text = ReservationUtility.createDateFormatter().format(date);
        
        return text;
    }

    @Override
    public final String getScheduledStopTimeText()
    {
        Date date = this.getScheduledStopDate();
        String text = ReservationUtility.createTimeFormatter().format(date);
        
        return text;
    }

    @Override
    public final int getScheduledDuration()
    {
        return this.mScheduledDuration;
    }

    @Override
    public final long getScheduledDurationInMilliseconds()
    {
        long value = ((long)this.getScheduledDuration()) * 1000L;
        return value;
    }

    @Override
    public final String getScheduledDurationText()
    {
        // Whole minutes by integer division. For example, 5,400 s gives 90 and 59 s gives 0, and
        // the count is formatted into the label_general_minutes string.
        int value = this.mScheduledDuration;
        int minutes = value / 60;
        
        String text = String.format(App.getInstance().getString(R.string.label_general_minutes), minutes);
        return text;
    }

    /**
     * Get scheduled start date time for day of week.
     * 
     * @return scheduled start date time for day of week.
     */
    public final int getScheduledStartDateTimeForDayOfWeek()
    {
        // Public form: measures from the current time and applies the watch alarm offset, because
        // -1 disables the override and false disables the previous-date mode.
        return this.getScheduledStartDateTimeForDayOfWeek(-1L, false);
    }

    /**
     * Get scheduled start date time for day of week.
     * 
     * @param overrideCurrentTimeSeconds override current time in seconds (ignored when not positive).
     * @param usePreviousDate use previous date, instead of following date.
     * @return scheduled start date time for day of week.
     */
    private int getScheduledStartDateTimeForDayOfWeek(long overrideCurrentTimeSeconds, boolean usePreviousDate)
    {
        // A mask of 0 means a one-off reservation, so its stored start is returned unchanged.
        if (!this.isSpecifyDayOfWeek())
        {
            return this.getScheduledStartDateTime();
        }

        Calendar calendar = GregorianCalendar.getInstance();
        // Only a positive override replaces the current time, so 0 and -1 both mean "now". The
        // override is given in seconds.
        if (overrideCurrentTimeSeconds > 0L)
        {
            calendar.setTimeInMillis(overrideCurrentTimeSeconds * 1000L);
        }

        // truncated to the minute.
        Calendar truncatedCalendar = DateTimeUtility.truncate(calendar, Calendar.MINUTE);

        // Clones the truncated calendar, moves the clone to the stored start and keeps only that
        // instant's hour, minute and second in the default time zone. The stored date is
        // discarded.
        Calendar scheduledStartDateCalendar = (Calendar)truncatedCalendar.clone();

        {
            long milliseconds = this.getScheduledStartDateTime() * 1000L;
            scheduledStartDateCalendar.setTimeInMillis(milliseconds);
        }

        int scheduledHour = scheduledStartDateCalendar.get(Calendar.HOUR_OF_DAY);
        int scheduledMinute = scheduledStartDateCalendar.get(Calendar.MINUTE);
        int scheduledSecond = scheduledStartDateCalendar.get(Calendar.SECOND);

        // The reference date, meaning now or the override truncated to the minute, set to the
        // scheduled clock time. The RECORDING branch compares it against the real reference
        // instant.
        Calendar specifiedDayOfWeekCalendar = (Calendar)truncatedCalendar.clone();

        DayOfWeek specifiedDayOfWeek = DayOfWeek.valueOf(specifiedDayOfWeekCalendar.get(Calendar.DAY_OF_WEEK));

        {
            specifiedDayOfWeekCalendar.set(Calendar.HOUR_OF_DAY, scheduledHour);
            specifiedDayOfWeekCalendar.set(Calendar.MINUTE, scheduledMinute);
            specifiedDayOfWeekCalendar.set(Calendar.SECOND, scheduledSecond);
        }

        // Cloned from the untruncated reference, so the alarm shift below starts from the exact
        // time before truncation.
        Calendar todayCalendar = (Calendar)calendar.clone();
        int alarmOffsetSeconds = ReservationUtility.getAlarmTypeSettngForWatch().getSeconds();

        // Skipped in previous-date mode. Otherwise, adding the offset can move "today" across
        // midnight. For example, at 23:58 an offset of 300 s lands at 00:03 the next day, so that
        // later weekday counts as today.
        if (!usePreviousDate)
        {
            // shift by the alarm offset.
            todayCalendar.add(Calendar.SECOND, alarmOffsetSeconds);
        }

        {
            // Truncates after the shift and then sets the scheduled clock time, so only the
            // shifted date carries over from the shift.
            todayCalendar = DateTimeUtility.truncate(todayCalendar, Calendar.MINUTE);
        }

        {
            todayCalendar.set(Calendar.HOUR_OF_DAY, scheduledHour);
            todayCalendar.set(Calendar.MINUTE, scheduledMinute);
            todayCalendar.set(Calendar.SECOND, scheduledSecond);
        }

        DayOfWeek today = DayOfWeek.valueOf(todayCalendar.get(Calendar.DAY_OF_WEEK));

        IReservationConstant.ReservationType reservationType = this.getReservationKind();
        Collection<DayOfWeek> dayOfWeekCollection = this.getRepeatDayOfTheWeeks();

        // A TreeSet sorts ascending and drops duplicate instants, so its first element is the
        // earliest candidate among all repeat days.
        Set<Integer> secondsSet = new TreeSet<Integer>();

        for (DayOfWeek dayOfWeek : dayOfWeekCollection)
        {
            if (null == dayOfWeek)
            {
                continue;
            }

            Calendar targetCalendar = null;

            // Recording reservations and all other kinds choose their candidate dates by different
            // rules, as the two branches below show.
            switch (reservationType)
            {
                case RECORDING:
                {
                    boolean isAfterCurrentDate = true;

                    // A recording whose weekday is the reference day but whose scheduled time on
                    // that day is at or before the reference instant must not reuse that day. For
                    // example, with a reference of Tuesday 21:30 and a schedule of 21:00, the flag
                    // becomes false.
                    if (dayOfWeek.equals(specifiedDayOfWeek)
                        && (specifiedDayOfWeekCalendar.compareTo(calendar) <= 0))
                    {
                        isAfterCurrentDate = false;
                    }

                    targetCalendar = DateTimeUtility.getNearest(specifiedDayOfWeekCalendar, dayOfWeek.getValue(),
                        isAfterCurrentDate);

                    break;
                }
                default:
                {
                    // Other kinds use the alarm-shifted calendar for the day that counts as today,
                    // and the reference-date calendar for the remaining days. The previous-date
                    // mode is passed straight to getNearest.
                    Calendar specifiedCalendar = (dayOfWeek.equals(today)) ? todayCalendar : specifiedDayOfWeekCalendar;
                    targetCalendar = DateTimeUtility.getNearest(specifiedCalendar, dayOfWeek.getValue(), usePreviousDate);

                    break;
                }
            }

            // Converts milliseconds to epoch seconds, truncating to an int to match the storage
            // format used in the rest of the class.
            long seconds = targetCalendar.getTimeInMillis() / 1000L;
            secondsSet.add((int)seconds);
        }

        // Empty only when the mask is nonzero yet matches none of the seven day flags, because
        // null days are skipped above.
        if (secondsSet.isEmpty())
        {
            throw new IllegalStateException("DateTime Set is empty.");
        }

        return secondsSet.iterator().next();
    }


    public final IReservationConstant.ReservationType getReservationKind()
    {
        return this.mReservationKind;
    }

    /**
     * Returns the first channel table ID that is not null or whitespace, trying the primary ID
     * before the secondary one. If neither qualifies, the result is null.
     */
    public final String getChannelId()
    {
        String channelId = this.getChannelTableId();
        if (!StringUtility.isNullOrWhiteSpace(channelId))
        {
            return channelId;
        }

        channelId = this.getChannelTableId2();
        if (!StringUtility.isNullOrWhiteSpace(channelId))
        {
            return channelId;
        }

        return null;
    }

    public final String getChannelTableId()
    {
        return this.mChannelTableId;
    }

    public final String getChannelTableId2()
    {
        return this.mChannelTableId2;
    }

    public final int getRemoteNumber()
    {
        return this.mRemoteNumber;
    }

    public final int getRepeatDayOfTheWeek()
    {
        return this.mRepeatDayOfTheWeek;
    }

    /**
     * Decodes the repeat mask the same way DayOfWeek.valuesOf does. The result is read-only and
     * ordered from Sunday first.
     */
    public final Collection<DayOfWeek> getRepeatDayOfTheWeeks()
    {
        int repeatDayOfTheWeek = this.getRepeatDayOfTheWeek();
        
        List<DayOfWeek> repeatDayOfTheWeeks = new ArrayList<DayOfWeek>();
        for (DayOfWeek dayOfWeek : DayOfWeek.values())
        {
            if (Utility.hasFlag(repeatDayOfTheWeek, dayOfWeek.getFlag()))
            {
                repeatDayOfTheWeeks.add(dayOfWeek);
            }
        }
        
        return Collections.unmodifiableCollection(repeatDayOfTheWeeks);
    }

    public final Collection<DayOfWeek> getRepeatDayOfTheWeeksForStride()
    {
        // Builds default-zone calendars for the start and the derived stop, then lets
        // ReservationUtility choose from the repeat days.
        long startTimeMilliseconds = this.getScheduledStartDateTimeInMilliseconds();
        Calendar startCalendar = GregorianCalendar.getInstance();
        startCalendar.setTimeInMillis(startTimeMilliseconds);

        long stopTimeMilliseconds = this.getScheduledStopDateTimeInMilliseconds();
        Calendar stopCalendar = GregorianCalendar.getInstance();
        stopCalendar.setTimeInMillis(stopTimeMilliseconds);
        
        return ReservationUtility.getRepeatDayOfTheWeeksForStride(startCalendar, stopCalendar,
                Utility.toArray(DayOfWeek.class, this.getRepeatDayOfTheWeeks()));
    }

    public final boolean isDateTimeStridden()
    {
        // Uses the same start and stop calendars as getRepeatDayOfTheWeeksForStride. The decision
        // itself is made by ReservationUtility.isDateTimeStridden.
        long startTimeMilliseconds = this.getScheduledStartDateTimeInMilliseconds();
        Calendar startCalendar = GregorianCalendar.getInstance();
        startCalendar.setTimeInMillis(startTimeMilliseconds);

        long stopTimeMilliseconds = this.getScheduledStopDateTimeInMilliseconds();
        Calendar stopCalendar = GregorianCalendar.getInstance();
        stopCalendar.setTimeInMillis(stopTimeMilliseconds);
        
        boolean result = ReservationUtility.isDateTimeStridden(startCalendar, stopCalendar);
        return result;
    }

    public final String getRepeatDayOfTheWeekText(boolean isStringBuilderSeparator, boolean isShortText)
    {
        // Decodes the mask into an array and formats it through getDayOfWeekText, so the labels
        // appear in Monday-first order.
        return getDayOfWeekText(isStringBuilderSeparator, isShortText,
                Utility.toArray(DayOfWeek.class, this.getRepeatDayOfTheWeeks()));
    }

    public final boolean hasDayOfWeek(DayOfWeek dayOfWeek)
    {
        // A null day is reported as not set, rather than throwing.
        if (null == dayOfWeek)
        {
            return false;
        }

        int flag = dayOfWeek.getFlag();

        return Utility.hasFlag(this.mRepeatDayOfTheWeek, flag);
    }

    public final boolean isSpecifyDayOfWeek()
    {
        // Any nonzero mask counts as repeating. That includes bits outside the seven day flags,
        // which makes getScheduledStartDateTimeForDayOfWeek throw.
        return (this.getRepeatDayOfTheWeek() != 0);
    }

    public final int getTotalDesiredRecordCount()
    {
        return this.mTotalDesiredRecordCount;
    }

    public final IReservationConstant.SegmentType getSegmentType()
    {
        return this.mSegmentType;
    }
    
    public final IReservationConstant.AlarmType getAlarmType()
    {
        // The alarm type is not stored on the entity. IReservationConstant.AlarmType derives it
        // from this entity on every call.
        return IReservationConstant.AlarmType.fromReservation(this);
    }

    public final boolean isYearLater()
    {
        // Tests the stored start, not the next weekday occurrence, against one year from now.
        long startTimeMilliseconds = this.getScheduledStartDateTimeInMilliseconds();
        return this.isYearLater(startTimeMilliseconds);
    }

    public final boolean isPast()
    {
        return this.isPast(0);
    }

    public final boolean isPast(final long paddingMilliseconds)
    {
        // The padding extends the stop time. With a padding of 60,000 ms, a reservation that ended
        // 30 s ago is not yet past. The comparison is inclusive, so a stop exactly at the current
        // time counts as past.
        long stopTimeMilliseconds = this.getScheduledStopDateTimeInMilliseconds() + paddingMilliseconds;
        long systemTimeMilliseconds = System.currentTimeMillis();

        // System Time >= Stop Time
        return (stopTimeMilliseconds <= systemTimeMilliseconds);
    }

    public final boolean isPresent()
    {
        return this.isPresent(0, 0);
    }

    public final boolean isPresent(final long paddingStartMilliseconds, final long paddingStopMilliseconds)
    {
        long systemTimeMilliseconds = System.currentTimeMillis();
        // The paddings widen the window on both sides, and both bounds are inclusive. Between
        // them, isPast, isPresent and isFuture use the system clock at the moment of each call.
        long startTimeMilliseconds = this.getScheduledStartDateTimeInMilliseconds() - paddingStartMilliseconds;
        long stopTimeMilliseconds = this.getScheduledStopDateTimeInMilliseconds() + paddingStopMilliseconds;

        // Start Time <= System Time <= Stop Time
        return ((startTimeMilliseconds <= systemTimeMilliseconds) && (systemTimeMilliseconds <= stopTimeMilliseconds));
    }

    public final boolean isFuture()
    {
        return this.isFuture(0);
    }

    public final boolean isFuture(final long paddingMilliseconds)
    {
        // The padding moves the start earlier. For example, with a start 30 s away and a padding
        // of 60,000 ms, the adjusted start lies 30 s in the past, so the result is false.
        long startTimeMilliseconds = this.getScheduledStartDateTimeInMilliseconds() - paddingMilliseconds;
        long systemTimeMilliseconds = System.currentTimeMillis();

        // System Time < Start Time
        return (systemTimeMilliseconds < startTimeMilliseconds);
    }
    
    public final ReservationInfo createReservationInfo()
    {
        // Measures from the current time and shifts by the alarm offset when picking the next
        // weekday occurrence.
        return this.createReservationInfo(-1L, false);
    }

    public final ReservationInfo createReservationInfo(long overrideCurrentTimeSeconds, boolean usePreviousDate)
    {
        int reservationId = this.getId();

        String channelTableId = this.getChannelTableId();
        String channelTableId2 = this.getChannelTableId2();
        String title = this.getTitle();
        // For a repeating reservation the message carries the computed occurrence, not the stored
        // start. A one-off reservation sends its stored start.
        int startDateTime = this.getScheduledStartDateTimeForDayOfWeek(overrideCurrentTimeSeconds, usePreviousDate);
        int duration = this.getScheduledDuration();
        int repeatDayOfWeek = this.getRepeatDayOfTheWeek();
        IReservationConstant.ReservationType reservationType = this.getReservationKind();
        int remoteNumber = this.getRemoteNumber();
        IReservationConstant.SegmentType segmentType = this.getSegmentType();
        int eventId = this.getEventId();
        boolean isTracking = this.getTracking();
        int trackingTime = this.getTrackingTime();
        boolean isEndtimeRemoved = this.getIsEndTimeRemoved();
        int scheduleState = this.getScheduleState();

        // The kind and segment enums are sent as their numeric codes. The remaining positional
        // arguments, including the strings "HIGH", "label", "upnp uri" and "dir path", are fixed
        // constants, not values from this entity. The station name is not carried, which is why
        // createFromReservationInfo takes it as a separate argument.
        ReservationInfo reservationInfo = new ReservationInfo(
                reservationId, channelTableId, channelTableId2, eventId, title,
                0, 0, "HIGH", startDateTime, duration, repeatDayOfWeek, 0,
                0, scheduleState, 0, 0, 0,
                "label", "upnp uri", reservationType.toNumber(), "dir path", remoteNumber, segmentType.toNumber(),
                isTracking, trackingTime, isEndtimeRemoved);
        
        return reservationInfo;
    }

    public final ReservationStartInfo createStartInfo(Context context)
    {
        // Starts with a tracking time of 0 seconds.
        return this.createStartInfo(context, 0);
    }

    public final ReservationStartInfo createStartInfo(Context context, int trackingTimeSeconds)
    {
        // The context is required by the storage, channel and preference lookups below, so a null
        // context fails early with NullPointerException.
        if (null == context)
        {
            throw new NullPointerException("Context Object is null.");
        }
        
        int reservationId = this.getId();
        IReservationConstant.ReservationType reservationType = this.getReservationKind();
        String channelTableId = this.getChannelTableId();
        String channelTableId2 = this.getChannelTableId2();
        IReservationConstant.SegmentType segmentType = this.getSegmentType();
        
        // ストレージ種別を取得する
        // get storage type
        StorageType storageType = LTCurrentProgramManager.getInstance().getStorageType(context, segmentType);
        
        // When PhysicalChannel resolves the channel table ID, the service ID and channel number
        // come from it. Otherwise the stored channel entity is looked up instead.
        PhysicalChannel physicalChannel = PhysicalChannel.valueOf(channelTableId);
        
        int serviceId;
        int channelNumber;
        
        if (null != physicalChannel)
        {
            switch (segmentType)
            {
            // Full-segment reservations use the full-segment service ID, and every other segment
            // type uses the regular one.
            case FULLSEG:
                {
                    serviceId = physicalChannel.getServiceIdFullSeg();
                    break;
                }
            default:
                {
                    serviceId = physicalChannel.getServiceId();
                    break;
                }
            }

            channelNumber = physicalChannel.getChannelNumber();
        }
        else
        {
            // Both values default to 0, so they stay 0 when no channel entity exists for the ID.
            serviceId = 0;
            channelNumber = 0;

            // look up the channel entity
            LTChannelEntity channel = LTChannelDataAccess.select(context, channelTableId);
            if (null != channel)
            {
                serviceId = channel.getServiceId();

                String channelNumberText = channel.getChannelNumber();
                // Parses the channel number only when the text is numeric, which avoids a
                // NumberFormatException. Non-numeric text leaves the channel number at 0.
                if (StringUtility.isNumeric(channelNumberText))
                {
                    channelNumber = Integer.parseInt(channelNumberText);
                }
            }
        }

        // get segment type setting
        int tunerType = LTSharedPreferences.getInstance().getSegmentTypeSetting(context);

        // Combines the storage type, the numeric segment code, the resolved channel values and the
        // tuner type read from LTSharedPreferences. That tuner type is a current setting, not a
        // value stored on this reservation.
        PreReservationReqInfo preReservationReqInfo = new PreReservationReqInfo(
                storageType,
                segmentType.toNumber(),
                reservationId,
                channelTableId,
                channelNumber,
                serviceId,
                channelTableId2,
                tunerType
                );

        // The reservation kind and the tracking time travel alongside the request so the starter
        // can act on them.
        ReservationStartInfo startInfo = new ReservationStartInfo(reservationType, preReservationReqInfo, trackingTimeSeconds);

        return startInfo;
    }
    
    /**
     * Is date time one year or more later than now?
     * @param targetMilliseconds Target time in Milliseconds.
     * @return true: one year or more later than now.
     */
    private final boolean isYearLater(long targetMilliseconds)
    {
        // Adds one year to the current time truncated to the minute, and the comparison is
        // inclusive. For example, at 10:15:42 the limit is 10:15:00 one year later, so a start at
        // exactly that minute already counts.
        Calendar calendar = GregorianCalendar.getInstance();
        Calendar truncateCalendar = DateTimeUtility.truncate(calendar, Calendar.MINUTE);
        truncateCalendar.add(Calendar.YEAR, 1);

        long truncateTimeMilliseconds = truncateCalendar.getTimeInMillis();
        return (truncateTimeMilliseconds <= targetMilliseconds);
    }

    public final int getEventId()
    {
        return this.mEventId;
    }

    public final boolean getTracking()
    {
        return this.mIsTracking;
    }

    public final int getTrackingTime()
    {
        return this.mTrackingTime;
    }

    public void setTrackingTime(int trackingTime)
    {
        // Mutable after construction, unlike the schedule fields. Later createReservationInfo
        // calls send the new value.
        this.mTrackingTime = trackingTime;
    }

    public final boolean getIsEndTimeRemoved()
    {
        return this.mIsEndTimeRemoved;
    }

    public boolean isFullsegRecording()
    {
        // 録画設定ではない場合、判定しない
        if (this.getReservationKind() != IReservationConstant.ReservationType.RECORDING)
        {
            // Only RECORDING reservations qualify, and then only when the segment type is FULLSEG.
            // Every other combination returns false.
            return false;
        }
        
        // not a full-segment reservation
        if (this.getSegmentType() != IReservationConstant.SegmentType.FULLSEG)
        {
            return false;
        }
        
        return true;
    }

    public final int getScheduleState()
    {
        return this.mScheduleState;
    }

    public void setScheduleState(int scheduleState)
    {
        // Mutable like the tracking time, and sent by later createReservationInfo calls.
        this.mScheduleState = scheduleState;
    }

    //---------------------------------------------------------------------------------------------
    /**
     * create from ReservationInfo.
     * @param reservationInfo ReservationInfo
     * @param stationName Station name
     * @return entity
     */
    public static LTReservationEntity createFromReservationInfo(ReservationInfo reservationInfo, String stationName)
    {
        // Rebuilds an entity through the full constructor, so unknown kind or segment codes throw
        // NullPointerException. The station name is supplied by the caller because ReservationInfo
        // does not carry it here.
        return new LTReservationEntity(reservationInfo.GetReservationId(),
                                       reservationInfo.GetReservationKind(),
                                       reservationInfo.GetChannelTableId(),
                                       reservationInfo.GetChannelTableId2(),
                                       reservationInfo.GetTitle(),
                                       reservationInfo.GetRemoteNumber(),
                                       reservationInfo.GetScheduledStartDateTime(),
                                       reservationInfo.GetScheduledDuration(),
                                       reservationInfo.GetRepeatDayOfTheWeek(),
                                       reservationInfo.GetTotalDesiredRecordCount(),
                                       stationName,
                                       reservationInfo.GetSegmentType(),
                                       reservationInfo.GetEventTableId(),
                                       reservationInfo.GetTracking(),
                                       reservationInfo.GetTrackingTime(),
                                       reservationInfo.GetIsEndTimeRemoved(),
                                       reservationInfo.GetScheduleState()
                );
    }
}
