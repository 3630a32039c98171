/*
 * Shows the soft CAS information reported by the tuner service: a single original maker ID label
 * and a list of maker IDs per TS. The request is sent when the REGISTER_NOTIFY_MESSAGE_RECEIVER
 * message arrives, and the GET_CAS_INFO reply either rebuilds or empties the display. The list
 * view's adapter wraps tsRmpMakerInfoList_ itself, so every rebuild or clear mutates that list and
 * then calls notifyDataSetChanged. When entries exist, an AsyncQueryHandler reads station names
 * from the channel content provider and writes them into the entries whose TS ID matches each
 * row's networkId. An options-menu item asks, after confirmation, for the CAS information to be
 * cleared, and any start of a recording closes the screen.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList;
import jp.co.quavirel.px02.AirTunerService.Message.SoftCasInfo;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * CAS情報を表示する画面の処理.
 */
public class PreferenceCasInfoActivity extends TransActivity implements HandleManager {
    /**
     * TSごとのMakerIDリスト.
     */
    private List<TsRmpMakerInfo> tsRmpMakerInfoList_ = new ArrayList<>();
    /**
     * TsRmpMakerInfoデータの表示アダプター.
     */
    private TsRmpMakerAdapter tsRmpMakerInfoAdapter_ = null;

    /**
     * TsName取得処理の非同期クエリーハンドラ.
     */
    private TsInfoAsyncQueryHandler asyncQueryHandler_ = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // すでにじぶん自身のActivityが存在する場合
        if (AppUtility.isFoundActivityAppropriateForConditions(ClassResolver.getType(new PreferenceCasInfoActivity[0]), false, null, null, false)) {
            // A duplicate instance sets this flag, still calls super.onCreate as Android requires,
            // finishes, and returns; onDestroy reads the flag to skip its own cleanup and then
            // resets it.
            mIsNoProcessForCreateAndDestroy = true;

            super.onCreate(savedInstanceState);

            finish();

            Logger.d("out: PreferenceCasInfoActivity already exists, so do nothing");
            return;
        }
        super.onCreate(savedInstanceState);

        // While the app is restarting, the action bar, layout and adapter are left unset, which is
        // why later code checks tsRmpMakerInfoAdapter_ for null before refreshing.
        if (App.getInstance().isRestarting()) {
            return;
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Layoutを設定する
        setContentView(R.layout.activity_preference_softcas_info);

        // MakerIDアダプター作成
        tsRmpMakerInfoAdapter_ = new TsRmpMakerAdapter(this, R.layout.adapter_softcas_info_list_item, tsRmpMakerInfoList_);
        // 表示リストにアダプター設定
        ListView listView = (ListView) findViewById(android.R.id.list);
        // The adapter was given tsRmpMakerInfoList_ itself, so later code changes that list in
        // place and only calls notifyDataSetChanged instead of passing new data to the adapter.
        if (listView != null) {
            listView.setAdapter(tsRmpMakerInfoAdapter_);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // すでにじぶん自身のActivityが存在する場合
        if (mIsNoProcessForCreateAndDestroy) {
            // A duplicate instance that finished in onCreate runs only the base teardown and
            // clears the flag for reuse.
            super.onDestroy();

            mIsNoProcessForCreateAndDestroy = false;

            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();

        // 非同期クエリーを取り消してNULL化する
        if (asyncQueryHandler_ != null) {
            // Token 0 is the only token startQuery uses, so this cancels any pending station-name
            // query before the screen is gone.
            asyncQueryHandler_.cancelOperation(0);
            asyncQueryHandler_ = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.cas_info_options, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button is treated like back, which finishes the screen.
                this.onBackPressed();
                break;

            case R.id.menu_cas_rmp_info_clear:
                clearAllSoftCasInfo();
                break;

            default:
                break;
        }
        // The handled cases still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sdUnmount() {
        Logger.v("sdUnmount");
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
        // The CAS request is sent here, not in onCreate or onResume; its answer comes back later
        // as GET_CAS_INFO.
        case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
            Logger.i("REGISTER_NOTIFY_MESSAGE_RECEIVER ");
            // Soft Cas情報問い合わせ
            startGetCasInfo();
            break;

        case TunerServiceMessage.GET_CAS_INFO: // CAS情報通知
            Bundle b = msg.getData();
            if (b != null) {
                // The Bundle needs the app's class loader so the SoftCasInfo Parcelable can be
                // unparceled.
                b.setClassLoader(getClassLoader());
                // arg1 carries the CAS type; only SOFTCAS replies change the screen, and any other
                // type is ignored.
                switch (AirTunerServiceMessageList.Tuner.CasType.fromValue(msg.arg1)) {
                case SOFTCAS:
                    SoftCasInfo info = (SoftCasInfo) b.getParcelable("SoftCasInfo");
                    if (info != null) {
                        loadSoftCasInfo(info);
                    } else {
                        // A SOFTCAS reply without a SoftCasInfo empties both the label and the
                        // list.
                        claerSoftCasInfo();
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        // Both an immediate recording start and the pre-start of a reserved recording close this
        // screen.
        case TunerServiceMessage.NOTIFY_START_RECORD:
        case TunerServiceMessage.NOTIFY_PRESTART_RESERVATION_RECORD:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * CAS RMP情報を全てクリアする.
     */
    private void clearAllSoftCasInfo() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(this.getString(R.string.label_cas_information));
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setMessage(this.getString(R.string.label_cas_rmp_clear_message));
        builder.setPositiveButton(getString(R.string.label_general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog , int which) {
                        // 録画処理中
                        if (State.isRecording()) {
                            // Recording is checked when OK is pressed, not when the menu item is
                            // chosen; during recording a toast is shown and the screen closes
                            // without asking for a clear.
                            Toaster.showShort(getApplicationContext(), R.string.toast_error_keep_recording_cannot_use);
                            // 録画中は画面を終了する
                            finish();
                            return;
                        }

                        // Clearing goes through clearSoftCasInfo with TS ID 0; the original maker
                        // ID label is not reset on this path, only the list.
                        clearSoftCasInfo(0);
                    }
                });
        builder.setNegativeButton(getString(R.string.label_general_cancel), null);

        AppUtility.setCanceledOnTouchOutside(builder, true);

        AlertDialogFragment.show(this, builder);
    }

    /**
     * CAS RMP情報を取得する.
     */
    private void startGetCasInfo() {
        // Only the SOFTCAS type is requested, and the reply arrives asynchronously through
        // handleMessage.
        TunerServiceMessage.sendGetCasInfo(this, AirTunerServiceMessageList.Tuner.CasType.SOFTCAS.toValue());
    }

    /**
     * CAS RMP情報をクリアする.
     *
     * @param tsID TS ID
     */
    private void clearSoftCasInfo(int tsID) {
        // The displayed entries are emptied only when the send reports success; if it fails, the
        // list stays as it was.
        if (TunerServiceMessage.sendClearSoftCasInfo(this, tsID)) {
            // 表示中のTS情報をクリア
            clearTsRAMInfo();
        }
    }

    /**
     * Cas情報を画面に表示する.
     *
     * @param info_ Soft Cas情報
     */
    private void loadSoftCasInfo(SoftCasInfo info_) {
        // A query still running for an earlier reply is cancelled first, so it cannot write
        // station names into the list that is being rebuilt.
        if (asyncQueryHandler_ != null) {
            asyncQueryHandler_.cancelOperation(0);
            asyncQueryHandler_ = null;
        }

        // 独自加入MakerId取得.
        String tsOriginalRmpMakerId = info_.GetOriginalRmpMakerId();
        TextView textView = (TextView) findViewById(R.id.cas_original_rmp_makerid_text);
        if (textView != null) {
            textView.setText(tsOriginalRmpMakerId);
        }

        // TSごとのMakerID取得し画面表示準備.
        tsRmpMakerInfoList_.clear();

        // Each TS ID in the set becomes one entry, with tsName_ left null until the station-name
        // query fills it. For example, with original maker ID "X", TS 1 mapped to "X" and TS 2
        // mapped to "Y", the entries are (1, the none-station label) and (2, "Y").
        Set<Short> tsIdSet = info_.GetTsIdSet();
        TsRmpMakerInfo mi;
        if (null != tsIdSet) {
            Logger.i("NumOfTsRmpMakerId:" + tsIdSet.size());
            for (Short tsId : tsIdSet) {
                String tsRmpMakerId = info_.GetTsRmpMakerId(tsId);
                mi = new TsRmpMakerInfo();
                mi.tsID_ = tsId;
                if (tsRmpMakerId.equals(tsOriginalRmpMakerId)) {
                    // 独自加入MakerIdと同じ場合は表示用に「該当局なし」を設定
                    mi.tsRmpMakerId_ = getString(R.string.label_cas_none_station_rmp_makerid);
                } else {
                    mi.tsRmpMakerId_ = tsRmpMakerId;
                }
                tsRmpMakerInfoList_.add(mi);
            }
        }

        // TsIdリスト件数が0の場合は、局名取得用のクエリー処理を行わない

        if (0 != tsRmpMakerInfoList_.size()) {
            // TSの表示用局名取得.
            startQuery();
        } else {
            // 画面表示.
            if (tsRmpMakerInfoAdapter_ != null) {
                // With no entries there are no names to fetch, so the adapter is refreshed here;
                // otherwise the refresh is done at the end of onQueryComplete.
                tsRmpMakerInfoAdapter_.notifyDataSetChanged();
            }
        }
    }

    /**
     * 画面表示用のTS情報を取得する.
     */
    private TsRmpMakerInfo getTsRAMInfo(int tsId) {
        // This is a linear search that returns the first entry whose tsID_ matches, or null;
        // hitFlg keeps the last element examined from being returned when nothing matched.
        boolean hitFlg = false;
        TsRmpMakerInfo mi = null;
        for (int i = 0; i < tsRmpMakerInfoList_.size(); i++) {
            mi = tsRmpMakerInfoList_.get(i);
            if (mi.tsID_ == tsId) {
                hitFlg = true;
                break;
            }
        }
        return hitFlg ? mi : null;
    }

    /**
     * Soft Cas情報をクリアする.
     */
    private void claerSoftCasInfo() {
        // A pending query is cancelled, so no query can complete after the list has been emptied.
        if (asyncQueryHandler_ != null) {
            asyncQueryHandler_.cancelOperation(0);
            asyncQueryHandler_ = null;
        }

        TextView textView = (TextView) findViewById(R.id.cas_original_rmp_makerid_text);
        if (textView != null) {
            textView.setText("");
        }

        // TsId情報を初期化
        clearTsRAMInfo();
    }

    /**
     * TS情報(Makerid, TsName)のクリア.
     */
    private void clearTsRAMInfo() {
        // TsId情報を初期化
        tsRmpMakerInfoList_.clear();

        // 画面表示.
        if (tsRmpMakerInfoAdapter_ != null) {
            tsRmpMakerInfoAdapter_.notifyDataSetChanged();
        }
    }

    /**
     * UriMatcherに一致させるUriを取得する.
     */
    private Uri getContentProviderUri(String path) {
        // The path is joined by plain string concatenation, so startQuery's "channel" becomes the
        // stored base string followed directly by "channel".
        String uri = LTSharedPreferences.getInstance().getContentProviderUri(this)
                + path;

        return Uri.parse(uri);
    }

    /**
     * チャンネル情報を取得する.
     */
    private void startQuery() {
        // The column order matters: onQueryComplete reads column 0 as the station name and column
        // 1 as the ID it compares with tsID_.
        String[] fromColumnName = {
                  "stationName",
                  "networkId"
                 };
        Uri uri = getContentProviderUri("channel");
        // A new handler is made for each query and kept in the field, so that onDestroy,
        // loadSoftCasInfo and claerSoftCasInfo can cancel its token 0.
        asyncQueryHandler_ = new TsInfoAsyncQueryHandler(getContentResolver());

        // 有効チャンネルのみ取得
        String selections = "available = ?";
        // Only rows whose available column equals "100" are returned, with the value bound as a
        // selection argument.
        String selectionValues[] = {"100"};

        // ソートなし
        asyncQueryHandler_.startQuery(0, null, uri, fromColumnName, selections, selectionValues, null);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * TSの表示用の局名を取得する独自クエリーハンドラークラス.
     */
    private final class TsInfoAsyncQueryHandler extends AsyncQueryHandler {
        /**
         * コンストラクタ.
         *
         * @param cr ContentResolver
         */
        public TsInfoAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // Each row's networkId is matched against the entries' tsID_. Rows with no matching
            // entry are skipped, and entries with no row keep a null name. For example, rows ("A",
            // 5) and ("B", 9) with entries {5, 7} name only entry 5. Any exception, including a
            // null cursor, is logged and the refresh below still runs.
            try {
                cursor.moveToFirst();

                // 1つずつstationName, networkIdを取得
                while (!cursor.isAfterLast()) {
                    String stationName = cursor.getString(0);
                    int tsId = cursor.getInt(1);

                    TsRmpMakerInfo info = getTsRAMInfo(tsId);
                    if (info != null) {
                        info.tsName_ = stationName;
                    }

                    // next
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Logger.w(e);
            } finally {
                if (cursor != null) {
                    // Close cursor
                    cursor.close();
                }
            }

            // 画面表示.
            if (tsRmpMakerInfoAdapter_ != null) {
                // The list is refreshed after the cursor is closed, whether or not reading
                // finished.
                tsRmpMakerInfoAdapter_.notifyDataSetChanged();
            }
        }
    }

    /**
     * TS Id, TS Name, Makerid の3つの情報を持つ.
     */
    private static final class TsRmpMakerInfo {
        /**
         * TS ID.
         */
        public int tsID_;

        /**
         * TS Name.
         */
        public String tsName_;

        /**
         * TS別Makerid.
         */
        public String tsRmpMakerId_;
    }

    /**
     * TsRmpMakerIdのアダプタクラス.
     */
    private static final class TsRmpMakerAdapter extends ArrayAdapter<TsRmpMakerInfo> {
        /**
         * アダプタコンストラクタ.
         *
         * @param context コンテキスト
         * @param resource リソースID
         * @param objects リスト
         */
        public TsRmpMakerAdapter(Context context, int resource, List<TsRmpMakerInfo> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;

            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.adapter_softcas_info_list_item, parent, false);
                holder = this.setViewToHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TsRmpMakerInfo info = getItem(position);

            // An entry whose name was never filled in has a null tsName_, which TextView shows as
            // empty text.
            holder.tsName_.setText(info.tsName_);
            holder.makerId_.setText(info.tsRmpMakerId_);

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row is disabled, so the list is display-only and rows cannot be selected or
            // clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Viewの要素をHolderに設定する. <br>
         * ViewHolder パターンで高速化.
         *
         * @param convertView View要素
         * @return Holder TextView格納情報
         */
        private ViewHolder setViewToHolder(View convertView) {
            ViewHolder holder = new ViewHolder();

            holder.tsName_ = (TextView) convertView.findViewById(R.id.cas_rmp_ts_name_text);
            holder.makerId_ = (TextView) convertView.findViewById(R.id.cas_rmp_makerid_text);

            return holder;
        }
    }

    /**
     * アダプタホルダー.
     */
    private static class ViewHolder {
        /**
         * TS名.
         */
        TextView tsName_;

        /**
         * MakerID.
         */
        TextView makerId_;
    }
}
