package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import jp.quavirel.px02.stationtv.common.BaseWebViewClient;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.ScaleManager;
import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.ScreenControllerKeyView;
import jp.quavirel.px02.stationtv.common.SettingActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.events.ActivityFinishEvent;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.custom.LTGestureGuideActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTScreenControllerKeyView;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentListActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ScreenOrientationManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class LTScreenActivity extends ScreenActivity
    implements
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        View.OnSystemUiVisibilityChangeListener,
        HandleManager {

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final CharSequence str = item.getTitle();
        if (str != null) {
            Logger.d("select " + str.toString());
        }

        switch (item.getItemId()) {
        case R.id.antenna_debug_mode_item: // アンテナ調査モード
            changeDebugViewVisible();
            break;

        case R.id.dtv_minitv_item:
            // The channel is saved and the service told to prepare before waitSurfaceSetNULL()
            // runs. The finish event is published only after that call returns.
            if (CustomUtility.isStartMiniTV()) {
                LTStationChannelManager.getInstance().saveCurrentChannelId();
                // サービスに終了準備を伝える
                TunerServiceMessage.sendPrepareToFinish(this);
                Logger.i("start miniTV");
                waitSurfaceSetNULL();
                final ActivityFinishEvent e = (ActivityFinishEvent) EventAggregator.getEvent(new ActivityFinishEvent[0]);
                e.publish();
            }
            break;

        case R.id.dtv_epg_item: // 番組表
            CustomUtility.showEPG(this);
            break;

        case R.id.dtv_channel_list_item: // チャンネルリスト
        case R.id.dtv_channel_list_sr_item: // チャンネルリスト
            // The dialogs in this method all use the tag "StationTV", so the lookup matches any of
            // them. While one is showing, no channel list is created.
            if (getFragmentManager().findFragmentByTag("StationTV") != null) {
                Logger.v("onItemClick() fragment found.");
            } else {
                channelListDialog_ = new ChannelListDialog();
                channelListDialog_.show(getFragmentManager(), "StationTV");
            }
            break;

        case R.id.dtv_channel_setting_item: // チャンネル設定
        {
            // Channel setup is refused while recording; a toast is shown instead.
            if (State.isRecording()) { // 録画中
                Toaster.showShort(this, R.string.toast_error_keep_recording_cannot_use);
            } else {
                channelSettingDialog_ = new ChannelSettingDialog();
                channelSettingDialog_.show(getFragmentManager(), "StationTV");
            }
        }
        break;

        case R.id.dtv_select_audio_item: // 音声切替
            final AudioCaptionDialog dialog = new AudioCaptionDialog();
            dialog.show(getFragmentManager(), "StationTV");
            break;

        case R.id.dtv_record_list_item: // 録画番組リスト(SDカード内部)
        {
            startSdContentListActivity();
        }
        break;

        case R.id.dtv_tvlink_item: // TVリンク
        {
            setSurfaceNullToTunerService();
            cancelLandscapeFullscreen(Param.isLandscape(this)); // 全画面を解除する
            waitChangeScreen(new Intent(this, LTTvLinkListActivity.class));
            BaseWebViewClient.getInstance().enableReloadUrl(true);
        }
        break;

        case R.id.dtv_setting_item: // 設定
        {
            cancelLandscapeFullscreen(Param.isLandscape(this)); // 全画面を解除する
            final Intent i = new Intent(this, SettingActivity.class);
            i.putExtra("pre_screen", 0);
            Logger.v("State :" + State.getState());
            // Request code 500 must match the code checked when the settings result comes back.
            startActivityForResult(i, 500);
            BaseWebViewClient.getInstance().enableReloadUrl(true);
        }
        break;

        case R.id.dtv_reserve_list_item: // 予約リスト
        {
            startActivity(new Intent(this, LTReservationListActivity.class));
            BaseWebViewClient.getInstance().enableReloadUrl(true);
        }
        break;

        case R.id.dtv_app_close_item:
            // States 0, 1 and 2 first try the stop-recording dialog. If it is shown, the item is
            // consumed and the app stays open. Otherwise control falls through to finish(true), as
            // it does for every other state.
            switch (State.getState()) {
            case 0:
            case 1:
            case 2:
                if (showConfirmStopRecordDialog()) { // 録画中のダイアログ
                    return true;
                }
            default:
                finish(true);
            }
            break;

        case R.id.segment_change_item: // セグメント切替
        {
            final LTScreenControllerKeyView view = (LTScreenControllerKeyView) baseLayout_.findViewById(R.id.screen_controller);
            view.showSegmentChangeDialog();
        }
        break;

        case R.id.segment_change_fullseg_item: // フルセグに切替
        {
            final LTStationChannelData station = LTStationChannelManager.getInstance().getCurrentStationData();
            final LTChannelData channel = station != null ? station.getData(0) : null;
            // The toast fires only when a station is current but has no entry at index 0. With no
            // current station at all, changeSegment() still runs.
            if ((station != null) && (channel == null)) {
                Toaster.showShort(this, getResources().getString(R.string.toast_error_not_service_full));
                return true;
            }
            changeSegment();
        }
        break;

        case R.id.segment_change_oneseg_item: // ワンセグに切替
        {
            final LTStationChannelData station = LTStationChannelManager.getInstance().getCurrentStationData();
            final LTChannelData channel = station != null ? station.getData(24) : null;
            // Same rule as the full-segment item, but checking the entry at index 24.
            if ((station != null) && (channel == null)) {
                Toaster.showShort(this, getResources().getString(R.string.toast_error_not_service_one));
                return true;
            }
            changeSegment();
        }
        break;

        case R.id.dtv_fullbml_item:
        {
            ScreenControllerKeyView.longTapGestureDataKey(this);
        }
        break;

        case R.id.dtv_fullbml_control_item:
        {
            // This looks up the controller from the whole activity and skips the item when it is
            // absent.
            final LTScreenControllerKeyView view = (LTScreenControllerKeyView) findViewById(R.id.screen_controller);
            if (view == null) {
                break;
            }

            // CustomUtility decides whether and when this runnable runs.
            CustomUtility.showGestureGuideDialogAtFirstTap(this, new Runnable() {
                @Override
                public void run() {
                    showNavi();
                    startActivity(new Intent(LTScreenActivity.this, LTGestureGuideActivity.class));
                }
            });

            // The flag flips on each tap. Controller visibility, background and the ScaleManager
            // position all follow its new value, and then the views below are laid out again.
            isShowingFullbmlControl = !isShowingFullbmlControl;
            if (isShowingFullbmlControl) {
                view.setFullsegBmlLandscapeControlVisibility(true);
                view.updateBgImage(true);
            } else {
                view.setFullsegBmlLandscapeControlVisibility(false);
                view.updateBgImage(false);
            }

            ScaleManager.getInstance().fixPosition(this, isShowingFullbmlControl);
            // The screen view is rebuilt here only while no full-segment rect is stored yet.
            if (Param.getFullsegScreenRect() == null) {
                updateFullsegScreenView();
            }
            updateFullsegBmlView();
            updateScreenRootControlLayout();
            updateFullsegCaptionView();
            updateTextsuperView();
            // The key view is resized last, after every other view has been laid out again.
            view.resetKeyView(Param.getScreenWidth(this), CustomUtility.getScreenHeight(this));
        }
        break;

        default:
            // Unmatched ids go to both the orientation manager and the help handler, in that
            // order.
            ScreenOrientationManager.getInstance().onOptionsItemSelected(this, item.getItemId()); // 画面の向きコントロール
            CustomUtility.showHelpFromMenu(this, item.getItemId()); // ヘルプ表示
            break;

        }

        // This method always reports the item as handled, including unmatched ids.
        return true;
    }

    /**
     * SDカードの録画一覧画面を開く
     */
    public void startSdContentListActivity() {
        // -1 means no list position to restore.
        startSdContentListActivity(-1);
    }

    /**
     * SDカードの録画一覧画面を開く
     *
     * @param itemIndex
     *            ListViewのindex。無ければ負数。
     */
    public void startSdContentListActivity(final int itemIndex) {
        // The surface is released to the tuner service and fullscreen is cancelled before the
        // screen change starts.
        setSurfaceNullToTunerService();

        cancelLandscapeFullscreen(Param.isLandscape(this)); // 全画面を解除する
        final Intent intent = new Intent(this, LTSdContentListActivity.class);
        // Any negative index becomes -1, so -5 is sent as -1. Index 0 and above pass through
        // unchanged.
        intent.putExtra("list_index", itemIndex >= 0 ? itemIndex : -1);
        // The caller's class name is passed so the list screen knows which activity opened it.
        intent.putExtra("intent_name_activity", this.getClass().getName());
        waitChangeScreen(intent);
        BaseWebViewClient.getInstance().enableReloadUrl(true);
    }

    /**
     * Returns null when the layout is not built yet or the id resolves to a view of another type.
     */
    private LTScreenControllerKeyView getLTScreenControllerKeyView() {
        if (baseLayout_ == null) {
            Logger.v("out: baseLayout_ == null");
            return null;
        }
        final View view = baseLayout_.findViewById(R.id.screen_controller);
        if (!(view instanceof LTScreenControllerKeyView)) {
            Logger.v("out: !(view instanceof LTScreenControllerKeyView)");
            return null;
        }
        return (LTScreenControllerKeyView) view;
    }

    /**
     * Returns null under the same conditions, so callers must check the result.
     */
    public LTSplitBar getLTSplitBar() {
        if (baseLayout_ == null) {
            Logger.v("out: baseLayout_ == null");
            return null;
        }
        final View view = baseLayout_.findViewById(R.id.slidbar);
        if (!(view instanceof LTSplitBar)) {
            Logger.v("out: !(view instanceof LTSplitBar)");
            return null;
        }
        return (LTSplitBar) view;
    }
}
