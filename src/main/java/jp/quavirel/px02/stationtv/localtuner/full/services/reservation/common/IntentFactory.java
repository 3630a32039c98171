/*
 * Builds the Intents that the reservation code sends to its receiver, its services, the alert
 * activities, the launcher and an external EPG view. The factories that take a Transition check
 * their own required arguments and throw NullPointerException, because @NonNull is only a
 * compile-time hint. Each factory then sets an action or an explicit target class and writes its
 * payload through IntentHelper, so the extra keys live there. All of them except the tuner and
 * service-manager intents carry a Transition that records what triggered them. Some payloads reuse
 * generic slots: a row id can travel as decimal text, and a delayed flag travels in the cancel
 * slot.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.CheckResult;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.localtuner.full.service.AirTunerService;
import jp.quavirel.px02.stationtv.localtuner.full.services.manager.ServiceManager;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.CommonService;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.ReservationService;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.AlarmType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.FailState;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.receivers.ReservationReceiver;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views.AlertConflictActivity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.views.AlertWatchActivity;

/**
 * @brief   Reservation 内で使用する Intent インスタンスを生成するクラスです。
 */
public final class IntentFactory {

    /**
     * Unlike the other factories, this one does no null check and adds no Transition. It only sets
     * a fixed action and applies AirTunerService as the target through IntentHelper.setComponent
     * with the given context.
     */
    @CheckResult
    @NonNull
    public static final Intent createTunerService(
            @NonNull final Context context) {

        final Intent intent = new Intent("ACTION_GET_PX01TUNER_SERVICE_MESSENGER");
        IntentHelper.setComponent(intent, context, AirTunerService.class);

        return intent;
    }

    /**
     * Same shape as createTunerService, with ServiceManager as the target: a fixed action, the
     * component set through IntentHelper, and no null checks or Transition.
     */
    @CheckResult
    @NonNull
    public static final Intent createServiceManager(
            @NonNull final Context context) {

        final Intent intent = new Intent("jp.quavirel.px02.stationtv.services.manager.intent.action.START_SERVICE_MANAGER");
        IntentHelper.setComponent(intent, context, ServiceManager.class);

        return intent;
    }

    /**
     * @brief 空の {@link Intent} を生成します。
     * @param[in] context 生成に使用するコンテキスト
     * @param[in] transitionSource トランジションの契機
     * @return 生成したインテント
     */
    @CheckResult
    @NonNull
    public static final Intent createEmpty(
            @NonNull final Context context,
            @NonNull final Transition transitionSource) {

        // A null context or Transition fails here, at once, instead of producing an intent that
        // lacks its Transition and only fails later at the receiving end.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // The context is checked but never used. The intent has no action or target until the
        // caller adds them; only the Transition is carried.
        final Intent intent = new Intent();
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    /**
     * Describes a toast for CommonService. The text is formatted here with the device's configured
     * locale, and the duration and cancel flag travel as extras beside it.
     */
    @CheckResult
    @NonNull
    public static final Intent createShowToast(
            @NonNull final Context context,
            @NonNull final Transition transitionSource,
            @IntRange(
                    from = Toast.LENGTH_SHORT,
                    to   = Toast.LENGTH_LONG) final int duration,
            boolean isCancel,
            CharSequence format,
            Object... formatArgs) {

        // check parameters

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // The locale stays null if the configuration is missing. String.format with a null locale
        // applies no localization, so the call still works.
        Locale locale = null;
        {
            final Configuration config = context.getResources().getConfiguration();
            if (config != null) {
                locale = config.locale;
            }
        }
        // Utility.nvl supplies "" in place of a null format, so the text sent by this factory is
        // never null.
        final String formatText = Utility.nvl(format, "").toString();
        String text = formatText;
        // Formatting runs only when arguments are given. A literal such as "100%" passed with no
        // arguments is therefore sent unchanged, instead of failing inside String.format on the
        // stray percent sign.
        if ((formatArgs != null) && (formatArgs.length > 0)) {
            text = String.format(locale, formatText, formatArgs);
        }

        // create Intent

        final Intent intent = new Intent(context, CommonService.class);
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.SHOW_TOAST");
        IntentHelper.setTransitionSource(intent, transitionSource);
        IntentHelper.setDuration(intent, duration);
        IntentHelper.setIsCancel(intent, isCancel);
        IntentHelper.setText(intent, text);
        IntentHelper.setComponent(intent, context, CommonService.class);

        return intent;
    }

    /**
     * Builds a SHOW_TOAST intent that cancels. isCancel is forced to true and the duration to -1,
     * which lies outside the Toast.LENGTH_SHORT..LENGTH_LONG range that createShowToast declares.
     */
    @CheckResult
    @NonNull
    public static final Intent createCancelToast(
            @NonNull final Context context,
            @NonNull final Transition transitionSource,
            CharSequence format,
            Object... formatArgs) {

        // check parameters

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // The text stays null when format is null; createShowToast would send "" in that case. The
        // locale lookup and formatting happen only when a format is given.
        String text = null;
        if (format != null) {
            Locale locale = null;
            final Configuration config = context.getResources().getConfiguration();
            if (config != null) {
                locale = config.locale;
            }
            final String formatText = Utility.nvl(format, "").toString();
            text = formatText;
            if ((formatArgs != null) && (formatArgs.length > 0)) {
                text = String.format(locale, formatText, formatArgs);
            }
        }

        // create Intent

        final Intent intent = new Intent(context, CommonService.class);
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.SHOW_TOAST");
        IntentHelper.setTransitionSource(intent, transitionSource);
        IntentHelper.setDuration(intent, -1);
        IntentHelper.setIsCancel(intent, true);
        IntentHelper.setText(intent, text);
        IntentHelper.setComponent(intent, context, CommonService.class);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createTerminate(
            @NonNull final Context context,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Explicitly targets ReservationReceiver and carries only the action and the Transition,
        // so no reservation details travel with it.
        final Intent intent = new Intent(context, ReservationReceiver.class);
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.TERMINATE");
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createReentry(
            @NonNull final Context context,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Same layout as createTerminate with the REENTRY action. Receivers tell the two apart by
        // action alone.
        final Intent intent = new Intent(context, ReservationReceiver.class);
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.REENTRY");
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    /**
     * Describes one reservation alarm for ReservationReceiver. The reservation type becomes the
     * intent type, and the row id, alarm type and failure state travel as extras.
     */
    @CheckResult
    @NonNull
    public static final Intent createAlarm(
            @NonNull final Context context,
            @NonNull final ReservationType reservationType,
            final int rowId,
            @NonNull final AlarmType alarmType,
            @NonNull final FailState failState,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (reservationType == null) {
            throw new NullPointerException("ReservationType Enum Object is null.");
        }
        if (alarmType == null) {
            throw new NullPointerException("AlarmType Enum Object is null.");
        }
        if (failState == null) {
            throw new NullPointerException("FailState Enum Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        final Intent intent = new Intent(context, ReservationReceiver.class);
        final String type = reservationType.name();
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.ALARM");
        // The enum name goes into the intent type rather than an extra, which makes it part of
        // Intent.filterEquals; filterEquals ignores extras. Two alarm intents for different
        // reservation types therefore compare unequal even when they share a row id.
        intent.setType(type);
        IntentHelper.setRowId(intent, rowId);
        IntentHelper.setAlarmType(intent, alarmType);
        IntentHelper.setFailState(intent, failState);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    /**
     * Addressed like createAlarm, with the enum name as the type and the row id in the row-id
     * slot. A continue flag replaces the alarm and failure details.
     */
    @CheckResult
    @NonNull
    public static final Intent createValidateForExecute(
            @NonNull final Context context,
            @NonNull final ReservationType reservationType,
            final int rowId,
            final boolean isContinue,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (reservationType == null) {
            throw new NullPointerException("ReservationType Enum Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        final Intent intent = new Intent(context, ReservationReceiver.class);
        final String type = reservationType.name();
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.VALIDATE_FOR_EXECUTE");
        intent.setType(type);
        IntentHelper.setRowId(intent, rowId);
        IntentHelper.setIsContinue(intent, isContinue);
        IntentHelper.setTransitionSource(intent, transitionSource);


        return intent;
    }

    /**
     * Here the row id goes into the text slot as decimal text, not into the row-id slot that
     * createAlarm uses. For example, rowId 42 becomes "42", and the overload's default of -1
     * becomes "-1". failState is not null-checked and is passed on as given.
     */
    @CheckResult
    @NonNull
    public static final Intent createExecute(
            @NonNull final Context context,
            @NonNull final ReservationType reservationType,
            @NonNull final ReservationStartInfo startInfo,
            final boolean isCancel,
            final int rowId,
            @NonNull final FailState failState,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (reservationType == null) {
            throw new NullPointerException("ReservationType Enum Object is null.");
        }
        if (startInfo == null) {
            throw new NullPointerException("ReservationStartInfo Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        final Intent intent = new Intent(context, ReservationReceiver.class);
        final String type = reservationType.name();
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.EXECUTE");
        intent.setType(type);
        IntentHelper.setStartInfo(intent, startInfo);
        IntentHelper.setIsCancel(intent, isCancel);
        IntentHelper.setText(intent, Integer.toString(rowId, 10));
        IntentHelper.setFailState(intent, failState);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createExecute(
            @NonNull final Context context,
            @NonNull final ReservationType reservationType,
            @NonNull final ReservationStartInfo startInfo,
            final boolean isCancel,
            @NonNull final Transition transitionSource) {

        // For callers without a stored row, this passes -1 as the row id and FailState.SUCCEED as
        // the failure state to the full overload.
        return createExecute(context, reservationType, startInfo, isCancel, -1, FailState.SUCCEED, transitionSource);
    }

    @CheckResult
    @NonNull
    public static final Intent createStopRecording(
            @NonNull final Context context,
            final int rowId,
            @NonNull final FailState failState,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (failState == null) {
            throw new NullPointerException("FailState Enum Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Carries the row id in the row-id slot, as createAlarm does, so the receiver reads it as
        // a number rather than as text.
        final Intent intent = new Intent(context, ReservationReceiver.class);
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.STOP_RECORDING");
        IntentHelper.setRowId(intent, rowId);
        IntentHelper.setFailState(intent, failState);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    /**
     * Sends row ids to ReservationService under a literal extra key written here rather than
     * through IntentHelper, so any reader has to use this same key string. rowIdList is not
     * null-checked.
     */
    @CheckResult
    @NonNull
    public static final Intent createDeleteReservationResultList(
            @NonNull final Context context,
            @NonNull final ArrayList<Integer> rowIdList,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        final Intent intent = new Intent(context, ReservationService.class);
        intent.setAction("jp.quavirel.px02.stationtv.services.reservation.intent.action.DELETE_RESERVATION_RESULT");
        intent.putIntegerArrayListExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.ROW_ID_LIST", rowIdList);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    /**
     * Has an action but no target class or component, so it is an implicit intent; the context is
     * checked but not used. isDelayed goes into the cancel slot and rowId goes in as decimal text,
     * the same layout createAlertWatch uses, and watchDateTime goes into the start-time slot.
     */
    @CheckResult
    @NonNull
    public static final Intent createNotifyPrepareForWatch(
            @NonNull final Context context,
            @NonNull final ReservationStartInfo startInfo,
            final boolean isDelayed,
            final int rowId,
            @NonNull final Transition transitionSource,
            final long watchDateTime) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (startInfo == null) {
            throw new NullPointerException("ReservationStartInfo Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        final Intent intent = new Intent("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_PREPARE_FOR_WATCH");
        IntentHelper.setStartInfo(intent, startInfo);
        IntentHelper.setIsCancel(intent, isDelayed);
        IntentHelper.setText(intent, Integer.toString(rowId, 10));
        IntentHelper.setTransitionSource(intent, transitionSource);
        IntentHelper.setStartDateTime(intent, watchDateTime);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createNotifyBeginWatch(
            @NonNull final Context context,
            @NonNull final ReservationStartInfo startInfo,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (startInfo == null) {
            throw new NullPointerException("ReservationStartInfo Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Another implicit intent with only an action, carrying just the start info and the
        // Transition.
        final Intent intent = new Intent("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_BEGIN_WATCH");
        IntentHelper.setStartInfo(intent, startInfo);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createNotifyConflict(
            @NonNull final Context context,
            final int rowId,
            final boolean isDelayed,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // setFlags replaces any flags set earlier. isDelayed rides in the cancel slot, the same
        // layout createAlertConflict uses, and the component is set to ReservationService.
        final Intent intent = new Intent("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_CONFLICT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentHelper.setRowId(intent, rowId);
        IntentHelper.setIsCancel(intent, isDelayed);
        IntentHelper.setTransitionSource(intent, transitionSource);
        IntentHelper.setComponent(intent, context, ReservationService.class);

        return intent;
    }

    /**
     * Needs no context, because only the action and the Transition are set and no target is named.
     */
    @CheckResult
    @NonNull
    public static final Intent createNotifyApplicationExited(
            @NonNull final Transition transitionSource) {

        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        final Intent intent = new Intent("jp.quavirel.px02.stationtv.services.reservation.intent.action.NOTIFY_APPLICATION_EXITED");
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createAlertWatch(
            @NonNull final Context context,
            @NonNull final ReservationStartInfo startInfo,
            final boolean isCancel,
            final int rowId,
            @NonNull final Transition transitionSource,
            final long watchDateTime) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (startInfo == null) {
            throw new NullPointerException("ReservationStartInfo Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a receiver or service. CLEAR_TOP closes the activities above an instance of this
        // activity that is already running in the task.
        final Intent intent = new Intent(context, AlertWatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentHelper.setStartInfo(intent, startInfo);
        IntentHelper.setIsCancel(intent, isCancel);
        IntentHelper.setText(intent, Integer.toString(rowId, 10));
        IntentHelper.setTransitionSource(intent, transitionSource);
        IntentHelper.setStartDateTime(intent, watchDateTime);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createAlertConflict(
            @NonNull final Context context,
            final int rowId,
            final boolean isDelayed,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Starts AlertConflictActivity with the same flags as createAlertWatch. The extras mirror
        // createNotifyConflict: the row id in the row-id slot and isDelayed in the cancel slot.
        final Intent intent = new Intent(context, AlertConflictActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentHelper.setRowId(intent, rowId);
        IntentHelper.setIsCancel(intent, isDelayed);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createDisplayScreen(
            @NonNull final Context context,
            @NonNull final ReservationStartInfo startInfo,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (startInfo == null) {
            throw new NullPointerException("ReservationStartInfo Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Builds on createLauncher, which repeats these null checks. addFlags is used rather than
        // setFlags so that any flags IntentHelper.embodyLauncher set are kept.
        final Intent intent = createLauncher(context, transitionSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentHelper.setStartInfo(intent, startInfo);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createLauncher(
            @NonNull final Context context,
            @NonNull final Transition transitionSource) {

        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        final Intent intent = new Intent();
        // IntentHelper.embodyLauncher fills in the launch target from the context first; the
        // Transition is added afterwards.
        IntentHelper.embodyLauncher(context, intent);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createGgmEpgAppView(
            final int serviceId,
            @NonNull final Transition transitionSource) {

        // The overload without a full-segment id passes Integer.MIN_VALUE, which the main overload
        // treats as absent.
        return createGgmEpgAppView(serviceId, Integer.MIN_VALUE, transitionSource);
    }

    @CheckResult
    @NonNull
    public static final Intent createGgmEpgAppView(
            final int serviceId,
            final int serviceIdFullSeg,
            @NonNull final Transition transitionSource) {

        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Implicit intent that names only an action, so the system resolves which app handles it.
        // NEW_TASK allows it to be started from a non-activity context.
        final Intent intent = new Intent("ACTION_EPGAPP_VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_SERVICE_ID", serviceId);
        // Integer.MIN_VALUE marks an absent id, so EXTRA_FULLSEG_SERVICE_ID is left out entirely
        // rather than sent; the PhysicalChannel constructor maps the same marker to 0.
        if (serviceIdFullSeg != Integer.MIN_VALUE) {
            intent.putExtra("EXTRA_FULLSEG_SERVICE_ID", serviceIdFullSeg);
        }
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    @CheckResult
    @NonNull
    public static final Intent createGgmEpgAppMenuView(
            @NonNull final Transition transitionSource) {

        if (transitionSource == null) {
            throw new NullPointerException("Transition Enum Object is null.");
        }

        // Same addressing as createGgmEpgAppView, with no service ids.
        final Intent intent = new Intent("ACTION_EPGAPP_MENU_VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentHelper.setTransitionSource(intent, transitionSource);

        return intent;
    }

    /**
     * Private so the class offers only its static factories.
     */
    private IntentFactory() {

        return;
    }
}
