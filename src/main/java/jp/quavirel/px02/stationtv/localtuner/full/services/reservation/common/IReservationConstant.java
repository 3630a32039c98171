/*
 * Collects the constants and small lookup enums shared by the reservation feature: thread names,
 * the origin of a request (Transition) and its numeric external-request code, alarm lead times,
 * segment, recording and reservation kinds, and outcome codes with their display texts. Most enums
 * carry fixed numbers or resource IDs and offer static lookups from an int, a time or a tuner stop
 * result back to a constant, with a fallback constant when nothing matches, or null for
 * ReservationType. Some values are read from app-wide singletons such as AppGeneralSetting,
 * LTSharedPreferences and CustomUtility, either once when an enum class initializes (the lead time
 * of AlarmType.SOON, the icon of ReservationType.WATCH) or on each call (saved alarm type,
 * vibration, tablet layout). FailState turns its resource IDs into strings through
 * ResourceResolver and the App instance, and formats a few of them with extra arguments.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.ResourceResolver;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.DTVCompatAPIStub;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;

/** 予約機能 に共通する各種の定数群を提供します。 */
public interface IReservationConstant {

    /**
     * 無効な予約IDです。
     */
    static final int INVALID_ID = Integer.MIN_VALUE;

    /** メインのスレッドの名前。 */
    static final String THREAD_MAIN = "PT 3200";

    /** プールされたスレッドの名前。 */
    static final String THREAD_POOL = "PT 3201";

    /** インテント処理を行うスレッドの名前。 */
    static final String THREAD_INTENT_PROCESSING = "PT 3202";

    /** 共通インテント処理を行うスレッドの名前。 */
    static final String THREAD_COMMON_INTENT_PROCESSING = "PT 3203";

    /** チューナーから受信するスレッドの名前。 */
    static final String THREAD_RECEIVING_FROM_TUNER = "PT 3204";

    /** インテントを送信するスレッドの名前。 */
    static final String THREAD_INTENT_SENDING = "PT 3205";

    /** 処理の遷移元を規定したものです。 */
    static enum Transition {
        /**
         * UNKNOWN is the neutral origin; like every origin that is not an external reservation,
         * ExternalIntent.toValuefromTransition maps it to value 0.
         */
        UNKNOWN,

        COMMON, APPLICATION, NOTIFICATION, DEATH_RECIPIENT,

        /**
         * None of the ACTION_ constants on this line is matched by the three isExternal checks
         * below, so each of those checks returns false for them.
         */
        ACTION_REENTRY, ACTION_EXECUTE, ACTION_VALIDATE_FOR_EXECUTE, ACTION_STOP_RECORDING, ACTION_NOTIFY_BEGIN_WATCH, ACTION_NOTIFY_PREPARE_FOR_WATCH, ACTION_NOTIFY_CONFLICT, ACTION_NOTIFY_START_PENDING_RECORDING, ACTION_NOTIFY_STOP_RECORDING, ACTION_TERMINATE, ACTION_TIME_CHANGED, ACTION_TIMEZONE_CHANGED, ACTION_DATE_CHANGED, ACTION_PACKAGE_REPLACED, ACTION_BOOT_COMPLETED, ACTION_REBOOT, ACTION_SHUTDOWN,

        /** 外部起動向け視聴(プレビュー再生)。 */
        ACTION_GGM_DTV_VIEW,

        /** 外部起動向け予約。 */
        ACTION_GGM_DTV_RESERVATION_LIST,

        /** 外部起動向け予約。 */
        ACTION_GGM_DTV_RESERVATION_DETAILS,

        /** 外部起動向け視聴(プレビュー再生)。 */
        ACTION_VENDOR_01_RUN,

        /** 外部起動向け予約。 */
        ACTION_VENDOR_01_INSERT,

        /** 外部起動向け予約。 */
        ACTION_VENDOR_01_VIEW,

        /**
         * The ACTIVITY_ origins likewise reach the default branch of all three isExternal checks
         * and of toValuefromTransition.
         */
        ACTIVITY_BASE, ACTIVITY_BASE_LIST, ACTIVITY_BASE_PREFERENCE, ACTIVITY_FIRST, ACTIVITY_RESERVATION_LIST, ACTIVITY_RESERVATION_DETAIL, ACTIVITY_RESERVATION_RESULT_DETAIL, ACTIVITY_RESERVATION_EDIT, ACTIVITY_PROGRAM_DETAIL, ACTIVITY_ALERT_WATCH, ACTIVITY_ALERT_CONFLICT, ACTIVITY_SCREEN, ACTIVITY_SCREEN_PROGRAM_LIST, ACTIVITY_PREFERENCE_ALARM_SETTING;

        /**
         * 外部から起動するなら、true を返します。
         *
         * @return 外部から起動するなら、true。
         */
        public final boolean isExternalLaunch() {
            // The six ACTION_GGM_ and ACTION_VENDOR_01_ constants return true; isExternalPreview
            // and isExternalReservation split exactly these six between them, so an external
            // launch is always one of the two and never both.
            switch (this) {
            case ACTION_GGM_DTV_VIEW:
                // fall-through
            case ACTION_GGM_DTV_RESERVATION_LIST:
                // fall-through
            case ACTION_GGM_DTV_RESERVATION_DETAILS:
                // fall-through
            case ACTION_VENDOR_01_RUN:
                // fall-through
            case ACTION_VENDOR_01_INSERT:
                // fall-through
            case ACTION_VENDOR_01_VIEW:
                return true;

            default:
                return false;
            }
        }

        /**
         * 外部から再生するなら、true を返します。
         *
         * @return 外部から再生なら、true 。
         */
        public final boolean isExternalPreview() {
            // Only the two viewing launches match here; the other four external launches go to
            // isExternalReservation.
            switch (this) {
            case ACTION_GGM_DTV_VIEW:
                // fall-through
            case ACTION_VENDOR_01_RUN:
                return true;

            default:
                return false;
            }
        }

        /**
         * 外部から予約するなら、true を返します。
         *
         * @return 外部から予約なら、true。
         */
        public final boolean isExternalReservation() {
            // These four are exactly the transitions that toValuefromTransition converts to a
            // non-zero ExternalIntent value.
            switch (this) {
            case ACTION_GGM_DTV_RESERVATION_LIST:
                // fall-through
            case ACTION_GGM_DTV_RESERVATION_DETAILS:
                // fall-through
            case ACTION_VENDOR_01_INSERT:
                // fall-through
            case ACTION_VENDOR_01_VIEW:
                return true;

            default:
                return false;
            }
        }
    };

    /**
     * アプリを起動した外部からの要求の種別を定義します。チューナーサービス経由のメッセージの arg2 で受け渡します。
     */
    static enum ExternalIntent {
        /**
         * Values run from 0 to 4 in declaration order; the two preview transitions have no
         * constant of their own and travel as 0.
         */
        UNKNOWN(0),

        /** G-Guide の予約リスト表示。 */
        GGM_DTV_RESERVATION_LIST(1),

        /** G-Guide の予約詳細表示。 */
        GGM_DTV_RESERVATION_DETAILS(2),

        /** Vendor01 の予約登録。 */
        VENDOR_01_INSERT(3),

        /** Vendor01 の予約表示。 */
        VENDOR_01_VIEW(4);

        /**
         * The number that is sent; toValue exposes it, and this enum has no lookup from a number
         * back to a constant.
         */
        private final int mValue;

        private ExternalIntent(final int value) {
            mValue = value;
        }

        public final int toValue() {
            return mValue;
        }

        /**
         * 遷移元を外部要求の値に変換します。外部からの予約以外は UNKNOWN の値です。
         *
         * @param transition 遷移元。
         * @return 外部要求の値。
         */
        public static final int toValuefromTransition(final Transition transition) {
            // A null origin is logged and given the same result as a non-reservation origin, 0,
            // instead of throwing.
            if (transition == null) {
                Logger.w("Transition Enum Object is null.");
                return UNKNOWN.toValue();
            }
            switch (transition) {
            case ACTION_GGM_DTV_RESERVATION_LIST:
                return GGM_DTV_RESERVATION_LIST.toValue();
            case ACTION_GGM_DTV_RESERVATION_DETAILS:
                return GGM_DTV_RESERVATION_DETAILS.toValue();
            case ACTION_VENDOR_01_INSERT:
                return VENDOR_01_INSERT.toValue();
            case ACTION_VENDOR_01_VIEW:
                return VENDOR_01_VIEW.toValue();
            default:
                // Preview launches (ACTION_GGM_DTV_VIEW, ACTION_VENDOR_01_RUN) also land here, so
                // they are logged as a warning and passed on as 0.
                Logger.w("Not an external reservation. [%s]", transition);
                return UNKNOWN.toValue();
            }
        }
    }

    /**
     * インテントの送信先の種別を定義します。
     */
    static enum IntentType {
        ACTIVITIES, BROADCAST, SERVICE,

        /**
         * BroadcastReceiver を経由して起動するサービス。
         */
        SERVICE_VIA_RECEIVER;
    }

    /**
     * 予約開始前の通知タイミングの種別を定義します。
     */
    static enum AlarmType {

        /**
         * アラームなし。
         */
        NONE(0, 0, 0),

        /**
         * 直前。
         */
        SOON(AppGeneralSetting.getInstance().getReservationPreparatoryPeriodInSeconds(), R.string.nb_subtitle_reseavation_soon, R.string.nb_subtitle_reservation_preview),

        /**
         * 30 秒前。
         */
        D30_SECONDS_AGO(30, R.string.nb_subtitle_reseavation_30sec_ago, R.string.nb_subtitle_reservation_preview),

        /**
         * 1 分前。
         */
        D01_MINUTES_AGO(1 * 60, R.string.nb_subtitle_reseavation_1min_ago, R.string.nb_subtitle_reservation_preview),

        /**
         * 2 分前。
         */
        D02_MINUTES_AGO(2 * 60, R.string.nb_subtitle_reseavation_2min_ago, R.string.nb_subtitle_reservation_preview),

        /**
         * 3 分前。
         */
        D03_MINUTES_AGO(3 * 60, R.string.nb_subtitle_reseavation_3min_ago, R.string.nb_subtitle_reservation_preview),

        /**
         * 4 分前。
         */
        D04_MINUTES_AGO(4 * 60, R.string.nb_subtitle_reseavation_4min_ago, R.string.nb_subtitle_reservation_preview),

        /**
         * 5 分前。
         */
        D05_MINUTES_AGO(5 * 60, R.string.nb_subtitle_reseavation_5min_ago, R.string.nb_subtitle_reservation_preview);

        /**
         * Orders by getSeconds ascending and counts null as 0 seconds, so null sorts level with
         * NONE; the result is the plain difference, e.g. D01_MINUTES_AGO against D30_SECONDS_AGO
         * gives 60 - 30 = 30.
         */
        private static final Comparator<AlarmType> sSecondsComparator = new Comparator<AlarmType>() {
            @Override
            public final int compare(final AlarmType left, final AlarmType right) {
                return (left != null ? left.getSeconds() : 0) - (right != null ? right.getSeconds() : 0);
            }
        };

        /**
         * 保持する秒数で AlarmType オブジェクトを比較するコンパレーターを取得します。 null は 0 秒と見なします。
         *
         * @return 保持する秒数で AlarmType オブジェクトを比較するコンパレーター。
         */
        public static final Comparator<AlarmType> getSecondsComparator() {
            // Hands out the one shared, stateless instance, so callers need not create their own.
            return sSecondsComparator;
        }

        /**
         * 指定された時間を AlarmType オブジェクトに変換します。
         *
         * @param seconds
         *            AlarmType オブジェクトに変換するための秒で表現した時間。
         * @return 指定された時間に応じた AlarmType オブジェクト。
         */
        public static final AlarmType fromApproximateSeconds(final int seconds) {

            // values() returns a fresh array in declaration order; values[0] is NONE with 0
            // seconds, so zero or negative inputs, such as a start time already past, return NONE.
            final AlarmType[] values = AlarmType.values();
            if (seconds <= values[0].getSeconds()) {
                return values[0];
            }

            final int valueCount = values.length;
            // Walks adjacent pairs and returns the upper entry of the first pair where lower <
            // seconds <= upper, which rounds up to the next lead time; e.g. 45 fits
            // D30_SECONDS_AGO (30) and D01_MINUTES_AGO (60) and gives D01_MINUTES_AGO, unless
            // SOON's configured seconds are 45 or more, in which case the earlier NONE/SOON pair
            // returns SOON. The walk relies on declaration order ascending by seconds.
            for (int index = 0; index < valueCount - 1; ++index) {
                if (values[index].getSeconds() < seconds) {
                    if (seconds <= values[index + 1].getSeconds()) {
                        return values[index + 1];
                    }
                }
            }

            // Anything past the last entry is capped, e.g. 600 seconds gives D05_MINUTES_AGO
            // (300).
            return values[valueCount - 1];
        }

        /**
         * 指定された時刻の予約設定を行う場合の AlarmType オブジェクトを取得します。
         *
         * @param reservationStartInMillis
         *            予約開始時刻。
         * @return 指定された時刻の予約設定を行う場合の AlarmType オブジェクト。
         */
        public static final AlarmType fromReservationStartInMillis(final long reservationStartInMillis) {
            // Turns the remaining time into whole seconds with integer division, which truncates
            // toward zero: a start 90,500 ms away gives 90 seconds, which lies between 60 and 120
            // and yields D02_MINUTES_AGO; a start 999 ms away gives 0 and yields NONE.
            return fromApproximateSeconds((int) ((reservationStartInMillis - System.currentTimeMillis()) / 1000L));
        }

        /**
         * 指定された予約設定が使用する AlarmType オブジェクトを取得します。
         *
         * @param reservation
         *            予約用のオブジェクト。
         * @return 指定された予約設定が使用する AlarmType オブジェクト。 reservation が null 、あるいは、LTReservationEntity#getScheduledStartDateTimeInMilliseconds() がシステム時刻より過去を指している場合は、AlarmType#NONE 。
         */
        public static final AlarmType fromReservation(final LTReservationEntity reservation) {

            // A null reservation returns NONE before any start time is read.
            if (reservation == null) {
                return AlarmType.NONE;
            }

            return fromReservationStartInMillis(reservation.getScheduledStartDateTimeInMilliseconds());
        }

        /**
         * 直前の AlarmType オブジェクトを取得します。 AlarmType を宣言順に並べた際に直前に存在する AlarmType オブジェクトを返します。
         *
         * @param current
         *            基準の AlarmType オブジェクト。
         * @return 直前の AlarmType オブジェクト。
         *         current が AlarmType#NONE の場合は、直前の AlarmType オブジェクトが存在しないので、AlarmType#NONE を返します。
         */
        public static final AlarmType previous(final AlarmType current) {
            // Arrays.sort on enum constants uses their natural declaration order, which the
            // following binarySearch requires; on the array from values() it leaves the order
            // unchanged.
            final AlarmType[] values = AlarmType.values();
            Arrays.sort(values);

            final int index = Arrays.binarySearch(values, current);
            // Index 0 is NONE itself and a negative index means current was not found; both give
            // NONE. Otherwise the constant declared just before is returned, e.g. D01_MINUTES_AGO
            // gives D30_SECONDS_AGO and SOON gives NONE.
            if (index <= 0) {
                // 先頭、あるいは、見つからない場合は直前が存在しない。
                return AlarmType.NONE;
            }

            return values[index - 1];
        }

        /**
         * Lead time in seconds before the reservation start; fixed per constant except for SOON,
         * whose value is read from AppGeneralSetting once, when the enum class initializes.
         */
        private final int mSeconds;

        /**
         * Notification subtitle resource IDs that getResourceId chooses between; NONE holds 0 for
         * both, and every other constant uses the same watch ID.
         */
        private final int mResourceIdForRecording;

        private final int mResourceIdForWatch;

        /** このオブジェクトが保持する時間を秒で取得します。 */
        public final int getSeconds() {
            return mSeconds;
        }

        /**
         * 指定された予約の種別に対応する通知表示用のリソースIDを取得します。
         *
         * @param reservationType
         *            予約の種別。
         * @return 指定された予約の種別に対応する通知表示用のリソースID。
         */
        public final int getResourceId(final ReservationType reservationType) {

            // Null is rejected explicitly with a descriptive message rather than left to fail
            // inside the switch.
            if (reservationType == null) {
                throw new NullPointerException("ReservationType Enum Object is null.");
            }

            // Only RECORDING gets the recording-specific text; WATCH and any other ReservationType
            // fall through to the watch text.
            switch (reservationType) {
            case RECORDING:
                return mResourceIdForRecording;

            case WATCH:
                // fall-through

            default:
                return mResourceIdForWatch;
            }
        }

        private AlarmType(final int seconds, final int resourceIdForRecording, final int resourceIdForWatch) {
            mSeconds = seconds;
            mResourceIdForRecording = resourceIdForRecording;
            mResourceIdForWatch = resourceIdForWatch;
        }
    }

    /**
     * 録画の種別を定義します。
     */
    static enum RecordingType {
        /**
         * Both constants carry the same icon and title IDs, so the segment-dependent lookups below
         * give identical results for Manual and Reservation.
         */
        Manual(R.drawable.ic_status_rec,
                R.string.nb_title_rec_start_one), Reservation(R.drawable.ic_status_rec,
                        R.string.nb_title_rec_start_one);

        /**
         * Maps the regular recording icon to its full-segment variant; it is filled once by the
         * instance initializer of an anonymous subclass when the enum class initializes.
         */
        private static final SparseIntArray sFullSegIconMap = new SparseIntArray() {
            {
                put(R.drawable.ic_status_rec, R.drawable.ic_status_rec_fullseg);
            }
        };

        /**
         * Maps the regular recording title to its full-segment text, filled once in the same way
         * as the icon map.
         */
        private static final SparseIntArray sFullSegTextMap = new SparseIntArray() {
            {
                put(R.string.nb_title_rec_start_one, R.string.nb_title_rec_start_full);
            }
        };

        private final int mIconResourceId;

        private final int mTitleResourceId;

        /**
         * Returns the full-segment icon only when AppGeneralSetting reports a landscape-only
         * tablet and segmentType is FULLSEG; ONESEG and ONESEG_OR_FULLSEG keep the base icon.
         */
        public final int getIconResourceId(final SegmentType segmentType) {

            if (segmentType == null) {
                throw new NullPointerException("SegmentType Enum Object is null.");
            }

            if (!AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
                return mIconResourceId;
            }

            if (SegmentType.FULLSEG.equals(segmentType)) {
                // get with a default returns the base ID itself when no full-segment variant is
                // mapped for it.
                return sFullSegIconMap.get(mIconResourceId, mIconResourceId);
            }

            return mIconResourceId;
        }

        /**
         * Unlike the icon, the title switches to the full-segment text for FULLSEG whatever the
         * tablet setting is.
         */
        public final int getTitleResourceId(final SegmentType segmentType) {

            if (segmentType == null) {
                throw new NullPointerException("SegmentType Enum Object is null.");
            }

            if (SegmentType.FULLSEG.equals(segmentType)) {
                return sFullSegTextMap.get(mTitleResourceId, mTitleResourceId);
            }

            return mTitleResourceId;
        }

        private RecordingType(final int iconResourceId, final int titleResourceId) {
            mIconResourceId = iconResourceId;
            mTitleResourceId = titleResourceId;
        }
    }

    /**
     * Numbered 0, 1 and 2; the two int lookups below use different numberings and must not be
     * swapped.
     */
    static enum SegmentType {

        ONESEG(0), FULLSEG(1), ONESEG_OR_FULLSEG(2);

        /**
         * An unmatched number falls back to ONESEG_OR_FULLSEG instead of null; this int overload
         * sits beside the enum's built-in valueOf(String).
         */
        public static final SegmentType valueOf(final int number) {
            for (SegmentType iterated : SegmentType.values()) {
                if (iterated.toNumber() == number) {
                    return iterated;
                }
            }
            return ONESEG_OR_FULLSEG;
        }

        /**
         * This numbering differs from toNumber: application state 0 gives FULLSEG and 1 gives
         * ONESEG, while valueOf(0) gives ONESEG; any other state gives ONESEG_OR_FULLSEG.
         */
        public static final SegmentType fromApplicationState(final int applicationState) {
            switch (applicationState) {
            case 0:
                return SegmentType.FULLSEG;

            case 1:
                return SegmentType.ONESEG;

            default:
                return SegmentType.ONESEG_OR_FULLSEG;
            }
        }

        private final int mNumber;

        public final int toNumber() {
            return mNumber;
        }

        private SegmentType(final int number) {
            mNumber = number;
        }
    }

    /** 予約の種別を定義します。 */
    static enum ReservationType {
        /**
         * WATCH's icon comes from CustomUtility once, when the enum initializes, but its
         * notification info is rebuilt on every call from the current preferences.
         */
        WATCH(0, R.string.nb_title_reservation_rec, CustomUtility.getReservationWatchIconId()) {
            @Override
            protected final NotificationInfo getNotificationInfoCore(final Context context) {

                // DEFAULT_VIBRATE is the only default flag this can set; when
                // DTVCompatAPIStub.shouldVibrate, given the user's vibration preference, says no,
                // defaults is 0.
                final int defaults = DTVCompatAPIStub.shouldVibrate(context, LTSharedPreferences.getInstance()
                        .isNotifyVibrationAlarm(context)) ? Notification.DEFAULT_VIBRATE : 0;

                final Uri sound = CustomUtility.getNotificationSoundUri();

                // Playback is routed to the alarm audio stream whatever sound URI was returned.
                return new NotificationInfo(defaults, sound, AudioManager.STREAM_ALARM);
            }
        },

        /**
         * RECORDING adds one gate in front of WATCH's settings, so when allowed both kinds vibrate
         * and sound the same way.
         */
        RECORDING(1, R.string.nb_title_reservation_rec, R.drawable.ic_status_viewreservehstandby) {
            @Override
            protected final NotificationInfo getNotificationInfoCore(final Context context) {

                // The recording-alarm preference is read on each call, so a change applies to the
                // next notification.
                if (!LTSharedPreferences.getInstance().isNotifyRecordingAlarm(context)) {
                    return NotificationInfo.sNone;
                }

                // Calls WATCH's core directly; the alarm-type check in getNotificationInfo has
                // already been passed by then.
                return ReservationType.WATCH.getNotificationInfoCore(context);
            }
        };

        /**
         * Returns null for an unknown number, unlike SegmentType.valueOf and FailState.valueOf,
         * which fall back to a constant, so callers must check the result.
         */
        public static final ReservationType valueOf(final int number) {
            for (ReservationType value : ReservationType.values()) {
                if (value.toNumber() == number) {
                    return value;
                }
            }
            return null;
        }

        private final int mNumber;

        private final int mTitleResourceId;

        private final int mIconResourceId;

        public final int toNumber() {
            return mNumber;
        }

        public final int getTitleResourceId() {
            return mTitleResourceId;
        }

        public final int getIconResourceId() {
            return mIconResourceId;
        }

        /** 設定されたアラームの種別と一致する場合に、通知の内容を取得します。 */
        public final NotificationInfo getNotificationInfo(final Context context, final AlarmType alarmType) {

            // A missing context or alarm type yields the shared empty info instead of throwing.
            if (context == null || alarmType == null) {
                return NotificationInfo.sNone;
            }

            // Info is produced only for the alarm type currently saved in LTSharedPreferences;
            // e.g. asking for D01_MINUTES_AGO while the saved type is D05_MINUTES_AGO returns
            // sNone, so a caller can query each lead time and only the chosen one yields a
            // notification.
            if (!alarmType.equals(LTSharedPreferences.getInstance().getAlarmType(context))) {
                return NotificationInfo.sNone;
            }

            // The core result goes through Utility.nvl with sNone given as the fallback.
            return Utility.nvl(getNotificationInfoCore(context), NotificationInfo.sNone);
        }

        /**
         * 予約の種別に応じた通知の内容を取得します。
         *
         * @param context
         *            Android アプリケーション環境を提供します。
         *            LTSharedPreferences の設定を参照するのに必要です。
         * @return 予約の種別に応じた通知の内容。
         */
        protected abstract NotificationInfo getNotificationInfoCore(final Context context);

        private ReservationType(final int number, final int titleResourceId, final int iconResourceId) {
            mNumber = number;
            mTitleResourceId = titleResourceId;
            mIconResourceId = iconResourceId;
        }

        /**
         * Holds the notification defaults flags, sound URI and audio stream type in final fields;
         * new instances come only from inside ReservationType through the private constructor.
         */
        public static final class NotificationInfo {

            private static final String LOG_TEXT_CLASS = "NotificationInfo { Defaults = [%1$d], Sound = [%2$s], AudioStreamType = [%3$d] } ";

            /** このオブジェクトが保持する値（sNone）を持つのなら、true を取得します。 */
            public static final boolean isNone(final NotificationInfo self) {

                // A null reference is reported as not none.
                if (self == null) {
                    return false;
                }

                final int defaults = self.getDefaults();
                final Uri sound = self.getSound();

                // The audio stream type is ignored: an info with no vibration flag and a null
                // sound counts as none even when its stream is STREAM_ALARM, as WATCH builds it
                // when vibration is off and the sound URI is null.
                return defaults == 0x00 && sound == null;
            }

            /**
             * Shared empty value with no defaults, no sound and stream -1; because WATCH can build
             * an equivalent new instance, isNone rather than an identity check against this field
             * tells empty info apart.
             */
            private static final NotificationInfo sNone = new NotificationInfo(0x00, null, -1);

            private final int mDefaults;

            public final int getDefaults() {
                return mDefaults;
            }

            private final Uri mSound;

            public final Uri getSound() {
                return mSound;
            }

            private final int mAudioStreamType;

            public final int getAudioStreamType() {
                return mAudioStreamType;
            }

            /** {@inheritDoc} */
            @Override
            public final String toString() {
                // The positional specifiers 1$, 2$ and 3$ in LOG_TEXT_CLASS take defaults, sound
                // and stream type in that order; a null sound prints as "null".
                return String.format(Locale.getDefault(), LOG_TEXT_CLASS, getDefaults(), getSound(), getAudioStreamType());
            }

            private NotificationInfo(final int defaults, final Uri sound, final int audioStreamType) {
                mDefaults = defaults;
                mSound = sound;
                mAudioStreamType = audioStreamType;
            }
        }
    }

    /** 実行結果を定義します。 */
    static enum FailState {

        /** 不明。 */
        UNKNOWN(-1,
                R.string.label_result_stop_record_oneseg_error_0,
                R.string.label_result_stop_record_oneseg_error_0,
                R.string.label_result_stop_record_oneseg_error_0),

        /**
         * Code 0 is the only success state and the one valueOf(RecordStopResult) returns for
         * SUCCESS.
         */
        SUCCEED(0,
                R.string.toast_info_stop_record_oneseg,
                R.string.nb_subtitle_record_stop_oneseg,
                R.string.label_result_stop_record_oneseg_ok),

        /**
         * Code 1 shows the same generic error text as UNKNOWN in all three places.
         */
        WATCH(1,
                R.string.label_result_stop_record_oneseg_error_0,
                R.string.label_result_stop_record_oneseg_error_0,
                R.string.label_result_stop_record_oneseg_error_0),

        /** スキャン中のエラー。 */
        WATCH_SCANNING_CHANNELS(2,
                R.string.toast_info_scanning_stop_watch_error,
                R.string.toast_info_scanning_stop_watch_error,
                R.string.toast_info_scanning_stop_watch_error),

        /** コンテンツ削除中のエラー。 */
        WATCH_DELETING_CONTENTS(3,
                R.string.toast_info_clear_file_stop_watch_error,
                R.string.toast_info_clear_file_stop_watch_error,
                R.string.toast_info_clear_file_stop_watch_error),

        /** 競合。 */
        WATCH_CONFLICT(4,
                R.string.toast_app_exit_mm_tuner,
                R.string.toast_app_exit_mm_tuner,
                R.string.toast_app_exit_mm_tuner),

        /**
         * 制限を行っているチューナーとの競合。
         *
         * @see #WATCH_CONFLICT
         */
        WATCH_TUNER_RESTRICTED(5,
                R.string.error_connect_device_tuner_restrict,
                R.string.error_connect_device_tuner_restrict,
                R.string.error_connect_device_tuner_restrict),

        /**
         * Codes 1 to 6 are watch failures, and each uses a single text ID for toast, notification
         * and history alike.
         */
        WATCH_PROTECTING_CONTENTS(6,
                R.string.toast_info_protect_file_stop_watch_error,
                R.string.toast_info_protect_file_stop_watch_error,
                R.string.toast_info_protect_file_stop_watch_error),

        /** シャットダウンによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_SHUTDOWN(1010,
                R.string.toast_info_stop_recording_oneseg_error_1,
                R.string.toast_info_stop_recording_oneseg_error_1,
                R.string.label_result_stop_recording_oneseg_error_1),

        /** 容量不足による録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_CAPACITY_SHORTAGE(1020,
                R.string.toast_info_stop_recording_oneseg_error_2,
                R.string.toast_info_stop_recording_oneseg_error_2,
                R.string.label_result_stop_recording_oneseg_error_2),

        /** プレビュー予約開始による録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_PREVIEW_RESERVATION_STARTED(1030,
                R.string.toast_info_stop_recording_oneseg_error_3,
                R.string.toast_info_stop_recording_oneseg_error_3,
                R.string.label_result_stop_recording_oneseg_error_3),

        /** 録画予約開始による録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_RECORDING_RESERVATION_STARTED(1040,
                R.string.toast_info_stop_recording_oneseg_error_4,
                R.string.toast_info_stop_recording_oneseg_error_4,
                R.string.label_result_stop_recording_oneseg_error_4),

        /** リブートによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_REBOOT(1050,
                R.string.label_result_stop_recording_oneseg_error_5,
                R.string.label_result_stop_recording_oneseg_error_5,
                R.string.label_result_stop_recording_oneseg_error_5),

        /** SDカードが抜かれたことによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_SD_CARD_REMOVED(1060,
                R.string.toast_info_stop_recording_oneseg_error_6,
                R.string.toast_info_stop_recording_oneseg_error_6,
                R.string.label_result_stop_recording_oneseg_error_6),

        /** バッテリー残量が少ないことによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_BATTERY_LOW(1070,
                R.string.toast_info_stop_recording_oneseg_error_7,
                R.string.toast_info_stop_recording_oneseg_error_7,
                R.string.label_result_stop_recording_oneseg_error_7),

        /** 他の機能との競合による録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_CONFLICT(1080,
                R.string.toast_info_stop_recording_oneseg_error_8,
                R.string.toast_info_stop_recording_oneseg_error_8,
                R.string.label_result_stop_recording_oneseg_error_8),

        /** 録画時間が終わったことによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_TIME_OVER(1090,
                R.string.toast_info_stop_recording_oneseg_error_9,
                R.string.toast_info_stop_recording_oneseg_error_9,
                R.string.label_result_stop_recording_oneseg_error_9),

        /** 日時情報がないことによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_DATETIME_IS_GONE(1100,
                R.string.label_result_stop_recording_oneseg_error_10,
                R.string.label_result_stop_recording_oneseg_error_10,
                R.string.label_result_stop_recording_oneseg_error_10),

        /** コピーnever状態による録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_COPY_NEVER(1101,
                R.string.toast_info_stop_recording_oneseg_error_10,
                R.string.toast_info_stop_recording_oneseg_error_10,
                R.string.toast_info_stop_recording_oneseg_error_10),

        /** 日時が未来に変更されたことによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_DATETIME_CHANGED_TO_FUTURE(1110,
                R.string.label_result_stop_recording_oneseg_error_11,
                R.string.label_result_stop_recording_oneseg_error_11,
                R.string.label_result_stop_recording_oneseg_error_11),

        /** カメラが起動されたことによる録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_CAMERA_WAS_RUN(1111,
                R.string.toast_info_stop_recording_oneseg_error_11,
                R.string.toast_info_stop_recording_oneseg_error_11,
                R.string.toast_info_stop_recording_oneseg_error_11),

        /** 問題の発生による録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_ENCOUNTERED_PROBLEM(1120,
                R.string.toast_info_stop_recording_oneseg_error_12,
                R.string.toast_info_stop_recording_oneseg_error_12,
                R.string.label_result_stop_recording_oneseg_error_12),

        /** ユーザ操作による録画の停止。 */
        RECORDING_STOPPED_CAUSED_BY_USER_OPERATION(1130,
                R.string.toast_info_stop_recording_oneseg_error_13,
                R.string.toast_info_stop_recording_oneseg_error_13,
                R.string.label_result_stop_recording_oneseg_error_13),

        /**
         * Reached from RecordStopResult.CPU_LIMIT_LEVEL; the RECORDING_STOPPED_CAUSED_BY_ entries
         * use codes 1010 to 1990, while the other RECORDING_ entries below use 2010 to 2220.
         */
        RECORDING_STOPPED_CAUSED_BY_TEMPERATURE_IS_INCREASED(1990,
                R.string.toast_app_exit_cpu_limit_reservation_record,
                R.string.toast_app_exit_cpu_limit_reservation_record,
                R.string.toast_app_exit_cpu_limit_reservation_record),

        /**
         * Shares its toast and history texts with RECORDING_EMBEDDED_STORAGE_CAPACITY_SHORTAGE
         * (2011); only the notification text differs.
         */
        RECORDING_SD_CARD_CAPACITY_SHORTAGE(2010,
                R.string.toast_info_stop_record_oneseg_error_1,
                R.string.nb_subtitle_record_stop_oneseg_error_1,
                R.string.label_result_stop_record_oneseg_error_1),

        RECORDING_EMBEDDED_STORAGE_CAPACITY_SHORTAGE(2011,
                R.string.toast_info_stop_record_oneseg_error_1,
                R.string.nb_subtitle_record_stop_oneseg_error_11,
                R.string.label_result_stop_record_oneseg_error_1),

        /**
         * Its notification text is formatted with the maximum content count from
         * AppGeneralSetting, supplied by getFormatArgs.
         */
        RECORDING_COUNT_OVER(2020,
                R.string.toast_info_stop_record_oneseg_error_2,
                R.string.nb_subtitle_record_stop_oneseg_error_2,
                R.string.label_result_stop_record_oneseg_error_2),

        RECORDING_SD_CARD_REMOVED(2040,
                R.string.toast_info_stop_record_oneseg_error_4,
                R.string.nb_subtitle_record_stop_oneseg_error_4,
                R.string.label_result_stop_record_oneseg_error_4),

        RECORDING_BATTERY_LOW(2060,
                R.string.toast_info_stop_record_oneseg_error_6,
                R.string.nb_subtitle_record_stop_oneseg_error_6,
                R.string.label_result_stop_record_oneseg_error_6),

        RECORDING_SCANNING_CHANNELS(2070,
                R.string.toast_info_stop_record_oneseg_error_7,
                R.string.nb_subtitle_record_stop_oneseg_error_7,
                R.string.label_result_stop_record_oneseg_error_7),

        RECORDING_RUNNING_CAMERA(2080,
                R.string.toast_info_stop_record_oneseg_error_8,
                R.string.nb_subtitle_record_stop_oneseg_error_8,
                R.string.label_result_stop_record_oneseg_error_8),

        RECORDING_USING_USB_STORAGE(2090,
                R.string.toast_info_stop_record_oneseg_error_9,
                R.string.nb_subtitle_record_stop_oneseg_error_9,
                R.string.label_result_stop_record_oneseg_error_9),

        /** 競合による録画の停止。 */
        RECORDING_CONFLICT(2100,
                R.string.toast_info_stop_record_oneseg_error_10,
                R.string.toast_info_stop_record_oneseg_error_10,
                R.string.label_result_stop_record_oneseg_error_10),

        /** 実行前の時点で競合していたと判断されたことによる録画の停止。 */
        RECORDING_CONFLICT_BEFORE_EXCUTE(2100,
                R.string.toast_info_stop_record_oneseg_error_10,
                R.string.nb_subtitle_record_stop_oneseg_error_14,
                R.string.label_result_stop_record_oneseg_error_10),

        /**
         * Shares all three text IDs with RECORDING_CPRM (2111), so only the code tells the two
         * apart.
         */
        RECORDING_SD_CARD_INVALID(2110,
                R.string.toast_info_stop_record_oneseg_error_11,
                R.string.nb_subtitle_record_stop_oneseg_error_10,
                R.string.label_result_stop_record_oneseg_error_11),

        RECORDING_CPRM(2111,
                R.string.toast_info_stop_record_oneseg_error_11,
                R.string.nb_subtitle_record_stop_oneseg_error_10,
                R.string.label_result_stop_record_oneseg_error_11),

        RECORDING_DELETING_CONTENTS(2120,
                R.string.toast_info_stop_record_oneseg_error_12,
                R.string.toast_info_stop_record_oneseg_error_12,
                R.string.toast_info_stop_record_oneseg_error_12),

        RECORDING_COPY_NEVER(2130,
                R.string.toast_info_stop_record_oneseg_error_13,
                R.string.toast_info_stop_record_oneseg_error_13,
                R.string.toast_info_stop_record_oneseg_error_13),

        /**
         * Its notification uses a different text resource from its toast and history texts.
         */
        RECORDING_POOR_RECEPTION(2140,
                R.string.toast_info_stop_record_oneseg_error_14,
                R.string.recording_retry_notification_operation_message,
                R.string.label_result_stop_record_oneseg_error_14),

        RECORDING_FIXED_TO_ONESEG(2150,
                R.string.toast_info_stop_record_oneseg_error_15,
                R.string.nb_subtitle_record_stop_oneseg_error_12,
                R.string.label_result_stop_record_oneseg_error_15),

        RECORDING_TUNER_RESTRICTED(2160,
                R.string.toast_info_stop_record_oneseg_error_16,
                R.string.toast_info_stop_record_oneseg_error_16,
                R.string.label_result_stop_record_oneseg_error_19),

        RECORDING_NOT_BEING_BROADCAST(2170,
                R.string.toast_info_stop_record_oneseg_error_17,
                R.string.toast_info_stop_record_oneseg_error_17,
                R.string.toast_info_stop_record_oneseg_error_17),

        RECORDING_SD_CARD_READ_ONLY(2180,
                R.string.toast_info_stop_record_oneseg_error_18,
                R.string.nb_subtitle_record_stop_oneseg_error_13,
                R.string.label_result_stop_record_oneseg_error_16),

        RECORDING_ENTRY_MAX(2190,
                R.string.toast_info_stop_record_oneseg_error_19,
                R.string.toast_info_stop_record_oneseg_error_19,
                R.string.toast_info_stop_record_oneseg_error_19),

        RECORDING_ENCOUNTERED_PROBLEM(2200,
                R.string.toast_info_stop_record_oneseg_error_20,
                R.string.toast_info_stop_record_oneseg_error_20,
                R.string.label_result_stop_record_oneseg_error_17),

        RECORDING_PROTECTING_CONTENTS(2210,
                R.string.toast_info_stop_record_oneseg_error_21,
                R.string.toast_info_stop_record_oneseg_error_21,
                R.string.label_result_stop_record_oneseg_error_18),

        /**
         * Reuses SUCCEED's toast and notification texts and has its own history label.
         */
        RECORDING_TRACKING_EVENT_NOT_EXISTS(2220,
                R.string.toast_info_stop_record_oneseg,
                R.string.nb_subtitle_record_stop_oneseg,
                R.string.label_result_stop_recording_oneseg_error_20),
        ;

        /**
         * 指定されたコードに対応する FailState オブジェクトを取得します。
         *
         * @param code
         *            FailState オブジェクトに対応するコード。
         * @return 指定されたコードに対応する FailState オブジェクト。該当するものがない場合は、UNKNOWN 。
         */
        public static final FailState valueOf(final int code) {
            // Linear scan in declaration order that returns the first code match; code 2100 is
            // shared by RECORDING_CONFLICT and RECORDING_CONFLICT_BEFORE_EXCUTE, so it always
            // yields RECORDING_CONFLICT, and an unused code such as 1500 yields UNKNOWN.
            for (FailState state : FailState.values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }

            return FailState.UNKNOWN;
        }

        /**
         * 指定された録画停止理由に対応するFailStateのインスタンスを取得します。 対応するものがない場合は、{@link #RECORDING_STOPPED_CAUSED_BY_ENCOUNTERED_PROBLEM} を取得します。
         *
         * @param recordStopResult
         *            チューナー側での停止理由。
         * @return 指定された録画停止理由に対応するFailStateのインスタンス。recordStopResult が null なら、{@link #RECORDING_STOPPED_CAUSED_BY_ENCOUNTERED_PROBLEM} 。
         */
        public static final FailState valueOf(final AirTunerServiceMessageList.Record.RecordStopResult recordStopResult) {

            // Logged before the null check, so null inputs are recorded too.
            Logger.v("RecordStopResult : [%s]", recordStopResult);

            if (recordStopResult == null) {
                return FailState.RECORDING_STOPPED_CAUSED_BY_ENCOUNTERED_PROBLEM;
            }

            FailState result;
            // Tuner stop reasons map to the 1xxx stopped-caused-by states, except SUCCESS
            // (SUCCEED) and POOR_RECEPTION (RECORDING_POOR_RECEPTION, code 2140); both
            // SDET_ERR_MAX_FILE_SIZE and TIME_OVER become RECORDING_STOPPED_CAUSED_BY_TIME_OVER.
            switch (recordStopResult) {
            case SUCCESS:
                result = SUCCEED;
                break;

            case POOR_RECEPTION:
                result = FailState.RECORDING_POOR_RECEPTION;
                break;

            case CONFLICT_FAIL_CAMERA_BOOT:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_CAMERA_WAS_RUN;
                break;

            case CONFLICT_FORCE_RELEASE_ERROR:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_CONFLICT;
                break;

            case SDET_ERR_IO:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_SD_CARD_REMOVED;
                break;

            case SDET_ERR_DISC_FULL:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_CAPACITY_SHORTAGE;
                break;

            case SDET_ERR_MAX_FILE_SIZE:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_TIME_OVER;
                break;

            case SDET_ERR_COPY_NEVER:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_COPY_NEVER;
                break;

            case BATTERY_LOW:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_BATTERY_LOW;
                break;

            case RESERVED_WATCH_STARTED:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_PREVIEW_RESERVATION_STARTED;
                break;

            case RESERVED_RECORDING_STARTED:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_RECORDING_RESERVATION_STARTED;
                break;

            case CPU_LIMIT_LEVEL:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_TEMPERATURE_IS_INCREASED;
                break;

            case TIME_OVER:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_TIME_OVER;
                break;

            case SHUTDOWN:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_SHUTDOWN;
                break;

            case REBOOT:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_REBOOT;
                break;

            // Any other stop reason falls back to the same state that a null input gets.
            default:
                result = FailState.RECORDING_STOPPED_CAUSED_BY_ENCOUNTERED_PROBLEM;
                break;
            }

            return result;
        }

        private final int mCode;

        /** このオブジェクトが保持するコードを取得します。 */
        public final int getCode() {
            return mCode;
        }

        /**
         * Raw toast text ID; getToastText resolves it for the segment type before loading the
         * string.
         */
        private final int mToastTextId;

        /**
         * トーストで表示する文字列を取得します。
         *
         * @see #getToastText(SegmentType)
         */
        public final String getToastText() {
            // Passes a null segment type, which the overload forwards unchanged to
            // ResourceResolver.getId.
            return getToastText(null);
        }

        /**
         * ワンセグかフルセグかによって異なるトースト文言を取得。
         *
         * @param segmentType
         *            (ワンセグかフルセグか)
         */
        public final String getToastText(SegmentType segmentType) {
            // The stored ID is resolved against the segment type first, and the resolved ID, not
            // mToastTextId, selects both the string and its format arguments, so a resolved ID
            // that getFormatArgs does not list is shown unformatted.
            final int toastTextId = ResourceResolver.getId(mToastTextId, segmentType);

            return getFormattedText(getString(toastTextId), getFormatArgs(toastTextId));
        }

        private final int mNotificationTextId;

        /** 本文として通知で表示する文字列を取得します。 */
        public final String getNotificationText() {
            // Uses the one-argument ResourceResolver.getId, with no segment type.
            final int notificationTextId = ResourceResolver.getId(mNotificationTextId);
            return getFormattedText(getString(notificationTextId), getFormatArgs(notificationTextId));
        }

        /**
         * Raw history text ID, resolved by getUIText before the string is loaded.
         */
        private final int mUITextId;

        /** 履歴(ListView)に表示する文字列を取得します。 */
        public final String getUIText() {
            final int uiTextId = ResourceResolver.getId(mUITextId);

            return getFormattedText(getString(uiTextId), getFormatArgs(uiTextId));
        }

        /**
         * Formats only when arguments exist; with null or empty args the pattern is returned as
         * is, so a literal percent sign in an unformatted string is never interpreted.
         */
        private final String getFormattedText(final String textPattern, final Object... args) {

            // Utility.nvl is given "" as the fallback for the pattern.
            final String pattern = Utility.nvl(textPattern, "");

            if (args == null) {
                return pattern;
            }

            if (args.length <= 0) {
                return pattern;
            }

            // The default locale decides number formatting, e.g. of the maximum count argument.
            return String.format(Locale.getDefault(), pattern, args);
        }

        private final String getString(final int textId) {
            // Any failure to load the resource, such as an unknown ID, is logged and turned into
            // "", so the text getters return an empty string instead of throwing.
            try {
                return App.getInstance().getString(textId);
            } catch (final Exception e) {
                Logger.w(e);
                return "";
            }
        }

        /**
         * Keyed by the resolved string resource IDs, which must be compile-time constants to serve
         * as case labels; the count-over notification text gets the maximum recording count, and
         * both time-over texts get the array from CustomUtility.
         */
        private final Object[] getFormatArgs(final int textId) {

            switch (textId) {
            case R.string.nb_subtitle_record_stop_oneseg_error_2:
                return new Object[] { AppGeneralSetting.getInstance().getRecordingContentMaxCount() };

            case R.string.label_result_stop_recording_oneseg_error_9:
                // fall-through
            case R.string.toast_info_stop_recording_oneseg_error_9:
                // The returned array is passed straight on as the varargs of String.format.
                return CustomUtility.getRecordingStoppedCausedByTimeOverObject();

            // Listed explicitly but handled like the default: no arguments, so the text is
            // returned unformatted.
            case R.string.label_result_stop_record_oneseg_error_0:
                // fall-through
            default:
                return null;
            }
        }

        private FailState(final int code, final int toastTextId, final int notificationTextId,
                final int uiTextId) {

            mCode = code;
            mToastTextId = toastTextId;
            mNotificationTextId = notificationTextId;
            mUITextId = uiTextId;
        }
    }
}
