/*
 * Shows one broadcast program's details and lets the user book it. The details are the station,
 * segment, air time, length, genre, audio, aspect, copy control, title and description. The
 * program and channel id come from the fragment arguments set by show(), or else from the host
 * activity's intent, and initialize() copies them into the views once the activity exists. The
 * dialog's reserve button opens the reservation editor directly. The event-tracking path, used
 * only when AppGeneralSetting enables it, runs through the class-level ReservationRegister: a
 * select dialog picks type and segment, saveStart hands off, and ReservationRegister calls back
 * through ReservationRegisterInterface. This fragment re-registers itself with ReservationRegister
 * on each activity creation and tears it down in onDetach.
 */
package jp.quavirel.px02.stationtv.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.quavirel.px02.AirTunerService.Message.ProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.ReservationInfo;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.EditTextInputFilter;
import jp.quavirel.px02.stationtv.common.ProgramDetailActivity;
import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTProgramDetailActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelData;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.dataAccess.entities.LTReservationEntity;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.ReservationType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.SegmentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IntentHelper;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationRegister;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.ReservationUtility;

/**
 * Works both when shown through show(), which sets arguments and dialog mode, and when hosted
 * without arguments, in which case the program and channel id are read from the host activity's
 * intent.
 */
public final class ProgramDetailDialog extends BaseDialogFragment
        implements ReservationRegister.ReservationRegisterInterface {

    /**
     * Shared layout params for the title row: full width, with height wrapping its content.
     */
    public static final LayoutParams PARAM_MP_WC = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * A height of 0 with weight 1 makes the body take all vertical space left after the title and
     * separator, instead of sizing itself to its content.
     */
    public static final LayoutParams PARAM_MP_0_1 = new LayoutParams(
            LayoutParams.MATCH_PARENT, 0, 1f);

    // インスタンス変数
    private LTReservationEntity mReservationItem = null;
    /**
     * True only for instances created by show(); onPause then dismisses the dialog, so this popup
     * does not survive its host's pause.
     */
    private boolean mDialogMode = false;

    /**
     * Bundle key under which onSaveInstanceState stores whether the reservation select dialog was
     * open.
     */
    private final String SHOW_RESERVATION_SEL_DIALOG_KEY = "show_reservation_sel_dialog";
    /**
     * Raised when the reservation select dialog is shown and cleared in its completion callback;
     * it is saved across recreation so onActivityCreated or onResume can reopen the dialog.
     */
    private boolean mShowReservationSelectDialog = false;

    // コンストラクタ
    public ProgramDetailDialog() {
    }

    /**
     * Throws NullPointerException on a null activity, program, fragment manager or transaction;
     * channelId may be null. Any fragment already under this class's simple name is removed in the
     * same transaction that shows the new one, so repeated calls replace the old dialog rather
     * than stacking another.
     */
    public static final void show(final Activity activity, final ProgramInfo programInfo, final String channelId) {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }
        if (programInfo == null) {
            throw new NullPointerException("ProgramInfo Object is null.");
        }
        final FragmentManager manager = activity.getFragmentManager();
        if (manager == null) {
            throw new NullPointerException("FragmentManager Object is null.");
        }
        final FragmentTransaction transaction = manager.beginTransaction();
        if (transaction == null) {
            throw new NullPointerException("FragmentTransaction Object is null.");
        }

        final String className = ProgramDetailDialog.class.getSimpleName();
        final Fragment fragment = manager.findFragmentByTag(className);
        if (fragment != null) {
            transaction.remove(fragment);
        }

        // Dialog mode is set here and nowhere else in this class, which makes onPause dismiss this
        // instance.
        final ProgramDetailDialog dialog = new ProgramDetailDialog();
        dialog.setDialogMode(true);
        final Bundle args = new Bundle();
        // These keys must match the ones read by getProgramInfo and getChannelId; getChannelId
        // only uses the argument channel id when the program is also found in the arguments.
        args.putParcelable(ProgramInfo.class.getSimpleName(), programInfo);
        args.putString("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM", channelId);
        dialog.setArguments(args);
        dialog.show(transaction, className);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d("entered.");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("entered.");
    }

    /**
     * Fills the views first. Then, only for event tracking, it points ReservationRegister at this
     * fragment and resumes any registration the previous instance left in progress.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("entered.");

        initialize();

        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {

            // イベント追従の予約登録の場合のみ
            ReservationRegister.setActivity(getActivity());
            // The activity and callback target are set before the restore and restart below run,
            // so callbacks from that restart reach this instance.
            ReservationRegister.setReservationRegisterInterface(this);

            boolean isShowSelectDialog = false;

            if (savedInstanceState != null) {
                ReservationRegister.restoreInstanceState(savedInstanceState);
                // Rebuilds the entity from the ReservationInfo written by onSaveInstanceState; a
                // null entry leaves mReservationItem null.
                final ReservationInfo reservationInfo = (ReservationInfo) savedInstanceState
                        .getParcelable(ReservationInfo.class.getSimpleName());
                if (reservationInfo != null) {
                    mReservationItem = LTReservationEntity.createFromReservationInfo(reservationInfo, "");
                }
                isShowSelectDialog = savedInstanceState.getBoolean(SHOW_RESERVATION_SEL_DIALOG_KEY, false);
            }

            // Reopens the select dialog if it was open when state was saved;
            // showReservationSelectDialog skips this when a fragment under its tag already exists.
            if (isShowSelectDialog) {
                showReservationSelectDialog();
            }

            // If a registration was midway, the host is disabled again and ReservationRegister
            // resumes; re-enabling is left to the cancel callbacks.
            if (ReservationRegister.isWorking()) {
                // 通常登録時にActivityを無効にする。
                enabledActivity(false);

                // 通常登録処理終了後の呼び出しはここで行う
                ReservationRegister.restart();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Logger.d("entered.");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.d("entered.");
        // Reopens the select dialog after a resume as well; the tag check inside
        // showReservationSelectDialog keeps this call and the one in onActivityCreated from
        // showing two dialogs.
        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {

            // イベント追従の場合のみ
            if (mShowReservationSelectDialog) {
                showReservationSelectDialog();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.d("entered.");

        // Only the popup created by show() closes on pause.
        if (mDialogMode) {
            dismiss();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger.d("entered.");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Logger.d("entered.");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.d("entered.");
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Logger.d("entered.");
        // Tears down ReservationRegister when the fragment leaves its activity; onActivityCreated
        // sets it up again for a new instance.
        ReservationRegister.destroy();
    }

    @Override
    protected final Dialog createDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        final LayoutInflater inflater = activity.getLayoutInflater();
        if (inflater == null) {
            return null;
        }

        final View bodyView = createView(inflater, null, null);
        setCustomView(bodyView);

        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(inflater.inflate(R.layout.view_program_detail_title_lt, null, false), PARAM_MP_WC);
        layout.addView(bodyView, PARAM_MP_0_1);
        layout.addView(getSeparateView(activity));

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, getTransparentStyle());
        builder.setView(layout);
        // The negative slot holds the reserve action, which opens the reservation editor through
        // registerReservation(). The close button has no listener, so clicking it only dismisses
        // the dialog.
        builder.setNegativeButton(R.string.menu_program_reserve, new android.content.DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                registerReservation();
            }
        });
        builder.setPositiveButton(R.string.label_general_close, null);
        return builder.create();
    }

    /**
     * Builds the full-width, 1-pixel-high translucent grey divider placed under the body.
     */
    private View getSeparateView(final Activity activity) {
        final View separateView = new View(activity);
        separateView.setBackgroundColor(Color.argb(0xD9, 0x50, 0x50, 0x50));
        separateView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0x01));
        return separateView;
    }

    /**
     * Picks the tablet variant of the transparent dialog theme only when the app is configured as
     * a landscape-only tablet.
     */
    private static  int getTransparentStyle() {
        if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
            return R.style.TransparentDialogTabletStyle;
        }
        return R.style.TransparentDialogStyle;
    }

    /**
     * Event-tracking registration step. It builds a draft reservation from the current station,
     * this program, and the type and segment already held by ReservationRegister, then resolves
     * the draft into mReservationItem and asks ReservationRegister for SD card info over the
     * program's time window. It returns false, before touching mReservationItem, when the
     * activity, station, channel, program, segment type or reservation type is missing, and
     * returns true once the request is issued.
     */
    public final boolean registerReservationWithTracking(Message msg) {
        final ProgramDetailActivity activity = (ProgramDetailActivity) getActivity();
        if (activity == null) {
            Logger.w("Activity Object is null.");
            return false;
        }
        final LTStationChannelData stcd = LTStationChannelManager.getInstance().getCurrentStationData();
        if (stcd == null) {
            Logger.w("LTStationChannelData Object is null.");
            return false;
        }
        if (LTStationChannelManager.getInstance().getCurrentChannelData() == null) {
            Logger.w("LTChannelData Object is null.");
            return false;
        }
        final ProgramInfo programInfo = getProgramInfo();
        final String channelId = getChannelId();
        if (programInfo == null) {
            Logger.w("ProgramInfo Object is null.");
            return false;
        }

        // タイトル名取得
        final String titleName = AppUtility.changeUnicodeString(
                AppUtility.replaceRomanNumerals(programInfo.GetTitle(), 40).toString());
        // The entity takes the station's remote-control index plus one, e.g. index 4 becomes 5,
        // the same number setBroadcastStation displays.
        final int remocon = stcd.getRemoconIndex() + 1;
        final int startTime = programInfo.GetScheduledStartTime();
        // Times are in seconds, as the multiplication by 1000 below shows; e.g. start 36000 and
        // end 39600 give a duration of 3600. An end equal to the start gives 0, which the tracking
        // rule below lets through.
        final int duration = programInfo.GetScheduledEndTime() - startTime;
        final String serviceName = stcd.getStationName();
        SegmentType segType = ReservationRegister.getSegmentType();
        if (segType == null) {
            return false;
        }
        final ReservationType reservationKind = ReservationRegister.getReservationType();
        if (reservationKind == null) {
            return false;
        }
        Calendar nowTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        // Casting to long before multiplying by 1000 avoids int overflow: 3,000,000 s would be
        // 3,000,000,000 ms, past Integer.MAX_VALUE.
        endTime.setTimeInMillis((long) programInfo.GetScheduledEndTime() * 1000L);

        // Tracking needs the global setting on, a RECORDING reservation, and either a zero
        // duration or an end still in the future. For example, an end 30 s from now qualifies
        // here, while the no-argument overload demands more than 60 s.
        boolean isTracking = AppGeneralSetting.getInstance().getIsEventReservationTracking()
                && reservationKind == ReservationType.RECORDING
                && ((duration == 0)
                        || ((endTime.getTimeInMillis() - nowTime.getTimeInMillis()) > 0));

        // イベント追従予約では、イベントIDをイベントで設定
        int eventId = isTracking ? programInfo.getEventId() : 0;
        // Only a tracked reservation with zero duration has its end removed; untracked ones get
        // event id 0 and keep their end.
        boolean isEndTimeRemoved = isTracking && (duration == 0);

        Logger.i("reserveProgram eventId:0x%04x isTracking:%s isEndTimeRemoved:%s",
                eventId, isTracking, isEndTimeRemoved);

        Intent intent = new Intent();
        // The id, genres and the other numeric slots start at 0; the channel id comes from the
        // arguments or intent, not from the station manager.
        LTReservationEntity reserve = new LTReservationEntity(
                0, reservationKind.toNumber(), channelId, null,
                titleName, remocon, startTime, duration,
                0, 0, serviceName, segType.toNumber(),
                eventId, isTracking, 0, isEndTimeRemoved, 0);
        IntentHelper.setReservation(intent, reserve);
        // The resolved item is kept in mReservationItem, which registerReservationWithTracking()
        // and onFinishEntry read later and onSaveInstanceState persists.
        mReservationItem = ReservationUtility.getOrSelectReservation(activity, intent);

        final Calendar searchStartTime = GregorianCalendar.getInstance();
        final Calendar searchEndTime = GregorianCalendar.getInstance();
        searchStartTime.setTimeInMillis((long) startTime * 1000L);
        searchEndTime.setTimeInMillis((long) programInfo.GetScheduledEndTime() * 1000L);

        // The lookup window runs from the program's scheduled start to its scheduled end, both
        // converted from seconds to milliseconds as above.
        ReservationRegister.getSdCardInfoResult(msg, Integer.MIN_VALUE, channelId, searchStartTime, searchEndTime,
                null, null, isTracking);
        return true;
    }

    /**
     * Non-tracking path: opens LTReservationEditActivity prefilled with a RECORDING reservation
     * for this program, and also passes the ProgramInfo, the channel id and the host's source
     * extra. It returns after a log line if the activity, station, channel or program is missing.
     */
    public final void registerReservation() {
        final Activity activity = getActivity();
        if (activity == null) {
            Logger.w("Activity Object is null.");
            return;
        }
        final LTStationChannelData stcd = LTStationChannelManager.getInstance().getCurrentStationData();
        if (stcd == null) {
            Logger.w("LTStationChannelData Object is null.");
            return;
        }
        if (LTStationChannelManager.getInstance().getCurrentChannelData() == null) {
            Logger.w("LTChannelData Object is null.");
            return;
        }
        final ProgramInfo programInfo = getProgramInfo();
        final String channelId = getChannelId();
        if (programInfo == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }

        final Intent intent = new Intent(activity, LTReservationEditActivity.class);
        IntentHelper.setTransitionSource(intent, Transition.ACTIVITY_PROGRAM_DETAIL);
        intent.putExtra(ProgramInfo.class.getSimpleName(), programInfo);
        intent.putExtra("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM", channelId);

        // 呼び出し元Activityのsourceを予約編集画面に引き継ぐ
        final Intent baseIntent = activity.getIntent();
        // Copies the caller's source extra to the editor; without a host intent nothing is added,
        // and a missing extra is forwarded as null.
        if (baseIntent != null) {
            final String source = baseIntent.getStringExtra("source");
            intent.putExtra("source", source);
        }

        // タイトル名取得
        final String titleName = AppUtility.changeUnicodeString(
                AppUtility.replaceRomanNumerals(programInfo.GetTitle(), 40).toString());
        final int remocon = stcd.getRemoconIndex() + 1;
        final int startTime = programInfo.GetScheduledStartTime();
        final int duration = programInfo.GetScheduledEndTime() - startTime;
        String serviceName = stcd.getStationName();
        SegmentType segType;
        // Unlike the tracking path, the segment here is derived from the channel id rather than
        // taken from ReservationRegister's selection.
        if (LTStationChannelManager.isChannelIdForOneseg(channelId)) {
            segType = SegmentType.ONESEG;
        } else {
            segType = SegmentType.FULLSEG;
        }
        // ジャンルをクリア
        int genreId1 = 0;
        int genreId2 = 0;
        // Event id 0 and both flags false make this an untracked reservation that keeps its end
        // time.
        LTReservationEntity reserve = new LTReservationEntity(
                0, ReservationType.RECORDING.toNumber(), channelId, null,
                titleName, remocon, startTime, duration,
                genreId1, genreId2, serviceName, segType.toNumber(),
                0, false, 0, false, 0);
        IntentHelper.setReservation(intent, reserve);
        startActivity(intent);
    }

    @Override
    protected final View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_program_detail, container, false);
    }

    /**
     * When the target type is 1, both segment views are hidden; setSeg still writes the segment
     * text, but it stays invisible. A missing program only logs and leaves the layout's defaults
     * in place.
     */
    private final void initialize() {
        if (AppGeneralSetting.getInstance().getTargetType() == 1) {
            final TextView titleText = (TextView) findView(R.id.seg_text_title);
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            final PxTextView segText = (PxTextView) findView(R.id.seg_text);
            if (segText != null) {
                segText.setVisibility(View.GONE);
            }
        }
        final ProgramInfo programInfo = getProgramInfo();
        final String channelId = getChannelId();
        if (programInfo == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }
        setCurrentProgramInfo(programInfo, channelId);
    }

    /**
     * Station fields are filled before the null check, so they appear even without a program;
     * every other field needs one.
     */
    private void setCurrentProgramInfo(final ProgramInfo programInfo, final String channelId) {
        setBroadcastStation();
        if (programInfo == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }
        setSeg(channelId);
        setTimeData(programInfo);
        setGenre(programInfo.GetGenre1());
        setAttribute(programInfo);
        // Titles longer than 40 characters are cut to their first 40, so a 55-character title
        // shows characters 0 to 39; a null title leaves the view unchanged.
        final PxTextView titleText = (PxTextView) findView(R.id.title_text);
        if (titleText != null) {
            String title = programInfo.GetTitle();
            if (title != null) {
                if (title.length() > 40) {
                    title = title.substring(0, 40);
                }
                titleText.setText(title);
            }
        }
        final PxTextView detailText = (PxTextView) findView(R.id.program_detail_text);
        if (detailText != null) {
            detailText.setText(programInfo.GetDescription());
        }
    }

    private void setSeg(final String channelId) {
        final PxTextView segText = (PxTextView) findView(R.id.seg_text);
        if (segText == null) {
            Logger.w("seg is null.");
            return;
        }

        // One-seg channel ids get the one-seg label, and all others get the full-seg label.
        if (LTStationChannelManager.isChannelIdForOneseg(channelId)) {
            segText.setText(R.string.label_segment_one);
        } else {
            segText.setText(R.string.label_segment_full);
        }
    }

    /**
     * Fills the remote number and station name from LTStationChannelManager's current station, not
     * from the program.
     */
    private final void setBroadcastStation() {
        if (LTStationChannelManager.getInstance().getCurrentStationData() == null) {
            Logger.w("LTStationChannelData Object is null.");
            return;
        }
        final PxTextView stationIndexText = (PxTextView) findView(R.id.remocon_index_text);
        if (stationIndexText != null) {
            final int stationIndex = LTStationChannelManager.getInstance().getCurrentStationData()
                    .getRemoconIndex() + 1;
            // An index of -1 or lower gives a number of 0 or less, which is shown as a dash; index
            // 0 is shown as 1.
            final String indexText = stationIndex > 0 ? String.valueOf(stationIndex) : "-";
            stationIndexText.setText(indexText);
        }

        final PxTextView stationText = (PxTextView) findView(R.id.broadcast_station_text);
        if (stationText != null) {
            final String stationName = LTStationChannelManager.getInstance().getCurrentStationData()
                    .getStationName();
            final int serviceNumber = LTStationChannelManager.getInstance().getCurrentServiceNumber();
            // A service number above 1 is appended in parentheses, so service 2 reads as the name
            // followed by (2); service 1 or lower shows the bare name.
            final String boradcastStationName = (serviceNumber > 1) ? stationName + "(" + serviceNumber + ")"
                    : stationName;
            stationText.setText(boradcastStationName);
        }
    }

    /**
     * Runs the audio, aspect and copy-control setters in turn; each has its own guards for a null
     * program and a missing view.
     */
    private final void setAttribute(final ProgramInfo info) {
        if (info == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }
        setAudioType(info);
        setAspect(info);
        setCopyFlag(info);
    }

    private final void setAudioType(final ProgramInfo info) {
        if (info == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }
        final PxTextView audioTypeText = (PxTextView) findView(R.id.program_attribute_audio_type_text);
        if (audioTypeText == null) {
            Logger.w("audioType is null");
            return;
        }

        // In one-seg state the audio line is hidden entirely and no text is set.
        if (State.getSegmentState() == State.ONESEG) {
            audioTypeText.setVisibility(View.GONE);
            return;
        }

        String audioTypeTextStr = getResources().getString(R.string.label_audio_type) + " ";
        final int audioType = info.GetAudioComponentType();
        // Known types append a label after the prefix and a space, e.g. 3 gives the stereo label,
        // and 7, 8 and 9 share the surround label. Any other value returns before setText, leaving
        // the view's existing text.
        switch (audioType) {
            case 1:
                audioTypeTextStr += getResources().getString(R.string.label_audio_type_mono);
                break;
            case 2:
                audioTypeTextStr += getResources().getString(R.string.label_audio_type_bilingual);
                break;
            case 3:
                audioTypeTextStr += getResources().getString(R.string.label_audio_type_stereo);
                break;
            case 7:
                audioTypeTextStr += getResources().getString(R.string.label_audio_type_surround);
                break;
            case 8:
                audioTypeTextStr += getResources().getString(R.string.label_audio_type_surround);
                break;
            case 9:
                audioTypeTextStr += getResources().getString(R.string.label_audio_type_surround);
                break;
            default:
                return;
        }
        audioTypeText.setText(audioTypeTextStr);
    }

    private final void setAspect(final ProgramInfo info) {
        if (info == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }
        final PxTextView aspectText = (PxTextView) findView(R.id.program_attribute_aspect_text);
        if (aspectText == null) {
            Logger.w("aspect is null.");
            return;
        }
        // In one-seg state the aspect line is hidden entirely.
        if (State.getSegmentState() == State.ONESEG) {
            aspectText.setVisibility(View.GONE);
            return;
        }

        String aspectTextStr = getResources().getString(R.string.label_aspect) + " ";
        // Only the remainder mod 16 picks the label: 0xB3 gives 3 and 0x01 gives 1. Remainder 1
        // maps to the 4:3 label and 3 or 4 to the 16:9 label; any other remainder returns without
        // setting text.
        final int aspectRatio = info.GetVideoComponentType() % 16;
        switch (aspectRatio) {
            case 1:
                aspectTextStr += getResources().getString(R.string.label_aspect_4_3);
                break;
            case 3:
            case 4:
                aspectTextStr += getResources().getString(R.string.label_aspect_16_9);
                break;
            default:
                return;
        }
        aspectText.setText(aspectTextStr);
    }

    /**
     * Unlike audio and aspect, copy control stays visible in one-seg state. Flag 0 maps to the
     * never label and 1 or 2 to the available label; other values leave the view untouched.
     */
    private final void setCopyFlag(final ProgramInfo info) {
        if (info == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }
        final PxTextView copyFlagText = (PxTextView) findView(R.id.program_attribute_copycontrol_text);
        if (copyFlagText == null) {
            Logger.w("copycontrol is null.");
            return;
        }
        String copyFlagTextStr = getResources().getString(R.string.label_copycontrol) + " ";
        final int copyFlag = info.GetCopyFlag();
        switch (copyFlag) {
            case 0:
                copyFlagTextStr += getResources().getString(R.string.label_copycontrol_never);
                break;
            case 1:
                copyFlagTextStr += getResources().getString(R.string.label_copycontrol_available);
                break;
            case 2:
                copyFlagTextStr += getResources().getString(R.string.label_copycontrol_available);
                break;
            default:
                return;
        }
        copyFlagText.setText(copyFlagTextStr);
    }

    private final void setGenre(final int genreData) {
        final PxTextView genreText = (PxTextView) findView(R.id.genre_text);
        if (genreText == null) {
            Logger.w("genre is null.");
            return;
        }
        // Only the bits above the lowest four select the major genre, so 0x35 >> 4 = 3 selects
        // label_genre_major_3. Values 0 through 12 have labels; anything else leaves genreText2
        // null, and that null is then passed to setText.
        final int largeGenre = genreData >> 4;
        String genreText2 = null;
        switch (largeGenre) {
            case 0:
                genreText2 = getResources().getString(R.string.label_genre_major_0);
                break;
            case 1:
                genreText2 = getResources().getString(R.string.label_genre_major_1);
                break;
            case 2:
                genreText2 = getResources().getString(R.string.label_genre_major_2);
                break;
            case 3:
                genreText2 = getResources().getString(R.string.label_genre_major_3);
                break;
            case 4:
                genreText2 = getResources().getString(R.string.label_genre_major_4);
                break;
            case 5:
                genreText2 = getResources().getString(R.string.label_genre_major_5);
                break;
            case 6:
                genreText2 = getResources().getString(R.string.label_genre_major_6);
                break;
            case 7:
                genreText2 = getResources().getString(R.string.label_genre_major_7);
                break;
            case 8:
                genreText2 = getResources().getString(R.string.label_genre_major_8);
                break;
            case 9:
                genreText2 = getResources().getString(R.string.label_genre_major_9);
                break;
            case 10:
                genreText2 = getResources().getString(R.string.label_genre_major_10);
                break;
            case 11:
                genreText2 = getResources().getString(R.string.label_genre_major_11);
                break;
            case 12:
                genreText2 = getResources().getString(R.string.label_genre_major_12);
                break;
            default:
                break;
        }
        genreText.setText(genreText2);
    }

    /**
     * Writes the date and time range and the length in minutes, after turning the program's
     * second-based times into Calendars.
     */
    private final void setTimeData(final ProgramInfo programInfo) {
        if (programInfo == null) {
            Logger.w("ProgramInfo Object is null.");
            return;
        }
        final PxTextView scheduleText = (PxTextView) findView(R.id.broadcast_schedule_text);
        final PxTextView programTimeText = (PxTextView) findView(R.id.program_time_text);
        if (programInfo == null || scheduleText == null || programTimeText == null) {
            Logger.w("object is null.");
            return;
        }

        final int startTime = programInfo.GetScheduledStartTime();
        final int endTime = programInfo.GetScheduledEndTime();
        final java.util.Calendar startCalendar = java.util.Calendar.getInstance();
        final java.util.Calendar endCalendar = java.util.Calendar.getInstance();
        startCalendar.setTimeInMillis((long) startTime * 1000L);
        endCalendar.setTimeInMillis((long) endTime * 1000L);

        // 終了時刻が不明の場合は「不明」を表示
        String timeText = "";
        // An end at or before the start is treated as unknown: the range shows the start followed
        // by the unknown label.
        if (endTime <= startTime) {
            timeText = getFormatDate(startCalendar) + " " + getFormatTime(startCalendar) + "-" + getString(R.string.label_program_time_unknown);
        } else {
            timeText = getFormatDate(startCalendar) + " " + getFormatTime(startCalendar) + "-" + getFormatTime(endCalendar);
        }
        scheduleText.setText(timeText);

        // Integer division drops leftover seconds, so 3,659 s gives 60 minutes. A length under 60
        // s gives 0, which is shown as unknown, the same as a negative difference.
        final int diffMin = (endTime - startTime) / 60;
        if (diffMin <= 0) {
            programTimeText.setText(getString(R.string.label_program_time_unknown));
        } else {
            programTimeText.setText(getString(R.string.label_general_minutes, diffMin));
        }
    }

    private final String getFormatDate(final Calendar calendar) {
        if (calendar == null) {
            throw new NullPointerException("Calendar Object is null.");
        }
        // Builds a new formatter on each call, in the locale from CustomUtility, with E adding the
        // weekday name. It throws rather than returning a placeholder for a null calendar.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd (E)", CustomUtility.getDefaultLanguage());
        return formatter.format(calendar.getTime());
    }

    private final String getFormatTime(final Calendar calendar) {
        if (calendar == null) {
            throw new NullPointerException("Calendar Object is null.");
        }
        // Formats hours in 24-hour form plus minutes, in the same locale as getFormatDate.
        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", CustomUtility.getDefaultLanguage());
        return formatter.format(calendar.getTime());
    }

    /**
     * Prefers the fragment arguments set by show(). If they are absent or hold no program, it
     * falls back to the host activity's intent extras under the same key, and returns null when
     * neither has one or there is no activity.
     */
    private final ProgramInfo getProgramInfo() {
        final Bundle args = getArguments();
        ProgramInfo programInfo;
        if (args != null) {
            programInfo = (ProgramInfo) args.getParcelable(ProgramInfo.class.getSimpleName());
            if (programInfo != null) {
                return programInfo;
            }
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        final Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        programInfo = (ProgramInfo) extras.getParcelable(ProgramInfo.class.getSimpleName());
        return programInfo;
    }

    /**
     * Mirrors getProgramInfo's choice of source: the argument channel id is returned only when the
     * arguments also carry a program, so the channel and the program come from the same bundle. A
     * missing channel id in such arguments is returned as null.
     */
    private final String getChannelId() {
        final Bundle args = getArguments();
        ProgramInfo programInfo;
        String channelId;
        if (args != null) {
            programInfo = (ProgramInfo) args.getParcelable(ProgramInfo.class.getSimpleName());
            channelId = args.getString("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM");
            if (programInfo != null) {
                return channelId;
            }
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        final Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        channelId = extras.getString("jp.quavirel.px02.stationtv.services.reservation.intent.extra.CHANNEL_ID_FOR_PROGRAM");
        return channelId;
    }

    /**
     * Controls whether onPause dismisses this fragment.
     */
    public void setDialogMode(final boolean dialogMode) {
        this.mDialogMode = dialogMode;
    }

    /**
     * Final tracking step: reads back mReservationItem, rebuilds the title, times and tracking
     * flag, and submits them with ReservationRegister.entry. It does nothing when no item has been
     * resolved or restored.
     */
    public void registerReservationWithTracking() {
        Logger.d("registReservation");
        if (mReservationItem == null) {
            return;
        }

        final ReservationType reservationKind = mReservationItem.getReservationKind();
        final String channelId = mReservationItem.getChannelId();

        Integer i = mReservationItem.getRemoteNumber();
        // A null remote number becomes 0.
        int remotePrrogramNum = (i == null) ? 0 : i;

        // The stored title is filtered to a 40-character limit before ReservationRegister derives
        // the final title name from it.
        EditTextInputFilter inputFilter = new EditTextInputFilter(true, 40);
        String title = inputFilter.textFilter(mReservationItem.getTitle());

        // タイトル名生成
        title = ReservationRegister.getTitleName(getActivity(), title);

        int startDateTime = mReservationItem.getScheduledStartDateTime();
        int stopDateTime = mReservationItem.getScheduledStopDateTime();
        Logger.d("registReservation startDateTime :" + startDateTime);
        Logger.d("registReservation stopDateTime :" + stopDateTime);

        Calendar startTime = Calendar.getInstance();

        startTime.setTimeInMillis((long) startDateTime * 1000L);
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis((long) stopDateTime * 1000L);

        // 視聴予約の場合は、デフォルトのDurationで予約を登録する。
        int duration = 0;
        // The duration only feeds the tracking check below, which already excludes WATCH; entry()
        // gets the start and end calendars instead. For other kinds, e.g. 39600 - 36000 = 3600.
        if (ReservationType.WATCH.equals(reservationKind)) {
            // デフォルトのDurationを設定
            duration = 60;
        } else {
            duration = stopDateTime - startDateTime;
        }

        Logger.d("registReservation duration :" + duration);

        Calendar nowTime = Calendar.getInstance();

        // 追従処理の実行判定
        boolean isTracking = AppGeneralSetting.getInstance().getIsEventReservationTracking()
                && reservationKind == ReservationType.RECORDING
                && ((duration == 0)
                        || ((endTime.getTimeInMillis() - nowTime.getTimeInMillis()) > (1000 * 60)));

        // イベント追従予約では、イベントIDをイベントで設定
        int eventId = isTracking ? getProgramInfo().getEventId() : 0;

        Logger.i("registReservation eventId:0x%04x isTracking:%s", eventId, isTracking);

        // 実際の登録処理
        ReservationRegister.entry(mReservationItem, Integer.MIN_VALUE,
                title, channelId, remotePrrogramNum, startTime, endTime,
                null, null, isTracking, eventId);
    }

    /**
     * 予約登録確認でOKとなった場合の処理(通常予約登録処理の場合)
     */
    private void onReservationEntryOk() {
        // Passes the type and segment that ReservationRegister currently holds on to
        // CustomUtility.checkReservationEdit.
        CustomUtility.checkReservationEdit(getActivity(),
                ReservationRegister.getReservationType(),
                ReservationRegister.getSegmentType());
    }

    /**
     * Forwards to the host only when it is an LTProgramDetailActivity; with any other host this
     * does nothing.
     */
    public void registReservation() {
        Activity activity = getActivity();
        if (activity instanceof LTProgramDetailActivity) {
            ((LTProgramDetailActivity) activity).registerReservationWithTracking();
        }
    }

    /**
     * Re-enables the host, undoing the enabledActivity(false) calls in saveStart and
     * onActivityCreated.
     */
    public void cacelRegistReservation() {
        enabledActivity(true);
    }

    /**
     * Hosts that are not a ProgramDetailActivity ignore the request.
     */
    protected void enabledActivity(boolean value) {
        Activity activity = getActivity();
        if (activity instanceof ProgramDetailActivity) {
            ((ProgramDetailActivity) activity).progresTime(value);
        }
    }

    /**
     * Forwards the message unchanged to ReservationRegister.
     */
    public void getReservationRecordIdResult(Message msg) {
        ReservationRegister.getReservationRecordIdResult(msg);
    }

    /**
     * Disables the host before asking ReservationRegister to start, and re-enables it if saveStart
     * returns false. On success the host stays disabled until cacelRegistReservation runs.
     */
    public void saveStart(ReservationType type, SegmentType segType) {
        // 通常登録時にActivityを無効にする。
        enabledActivity(false);
        if (!ReservationRegister.saveStart(type, segType)) {
            // 開始できなかった場合はActivityを有効に戻す。
            enabledActivity(true);
        }
    }

    // --- ReservationRegisterInterface メソッド
    @Override
    public void onCancelEntry() {
        cacelRegistReservation();
    }

    @Override
    public void onEntryOK(boolean existReservation) {
        // A false flag is handled like a cancel, so the host is re-enabled.
        if (existReservation) {
            onReservationEntryOk();
        } else {
            // キャンセル
            cacelRegistReservation();
        }
    }

    @Override
    public void onEntry() {
        // Routes ReservationRegister's request to register on to the host activity through
        // registReservation.
        registReservation();
    }

    @Override
    public void onFinishEntry(Message msg) {
        // Hands the finished message, together with the resolved mReservationItem, to the host;
        // other host types get nothing.
        Activity activity = getActivity();
        if (activity instanceof LTProgramDetailActivity) {
            ((LTProgramDetailActivity) activity).onFinishEntry(msg, mReservationItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only with tracking on, matching onActivityCreated, which restores only then.
        // Without an item a null parcelable is stored, and the restore checks for it.
        if (AppGeneralSetting.getInstance().getIsEventReservationTracking()) {
            outState.putBoolean(SHOW_RESERVATION_SEL_DIALOG_KEY, mShowReservationSelectDialog);
            ReservationRegister.saveInstanceState(outState);

            ReservationInfo reservationInfo = null;
            if (mReservationItem != null) {
                reservationInfo = mReservationItem.createReservationInfo();
            }

            outState.putParcelable(ReservationInfo.class.getSimpleName(), reservationInfo);
        }
    }

    public void showReservationSelectDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        FragmentManager fm = activity.getFragmentManager();

        // A fixed tag: a fragment already found under it means a select dialog is up, possibly one
        // restored by the framework, so no second one is added.
        final String tag = "StationTV";

        if (fm.findFragmentByTag(tag) != null) {
            return;
        }

        // The flag is raised before showing, so state saved while the dialog is open brings it
        // back.
        mShowReservationSelectDialog = true;
        IDelegate.IAction3<Boolean, ReservationType, SegmentType> onCompleted =
                new IDelegate.IAction3<Boolean, ReservationType, SegmentType>() {
            @Override
            public void invoke(final Boolean isOK, ReservationType type, SegmentType segType) {

                // Cleared on any completion; only an OK result starts saving with the chosen type
                // and segment.
                mShowReservationSelectDialog = false;

                if (isOK) {
                    saveStart(type, segType);
                }
            }
        };

        ReservationSelectDialog dialog = new ReservationSelectDialog();
        dialog.showDialog(fm, tag, false, onCompleted);
    }
}
