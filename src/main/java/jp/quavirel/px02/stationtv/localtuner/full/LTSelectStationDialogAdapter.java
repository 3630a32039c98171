/*
 * Backs a station-selection dialog's list with channel data, with a mode fixed at construction. In
 * remote mode each row shows a 1-based remote-control number. In program-guide mode each row's
 * title gets a "ch" prefix and the remote number is hidden. The caller passes the channel to mark
 * through setChecked. A row gets a checked radio button, and the list scrolls to it, only when its
 * ID (network ID in remote mode, service ID in program-guide mode) and its channel number both
 * match. Child views are looked up once per row view and cached in a ViewHolder tag.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * チャンネル選択ダイアログ表示用のAdapter。
 *
 */
public final class LTSelectStationDialogAdapter extends ArrayAdapter<LTChannelData> {

    /** リモコンでチャンネル選択ダイアログを表示する。 */
    public static final int INT_SELECT_STATION_DIALOG_TYPE_REMOTE = 1;
    /** 番組表CHでチャンネル選択ダイアログを表示する。 */
    public static final int INT_SELECT_STATION_DIALOG_TYPE_CH = 2;

    /* ViewHolderパターンの実装用クラス */
    private static final class ViewHolder {
        /**
         * Filled by findViewById on the first bind of a row view and reused on every later bind of
         * that view.
         */
        TextView mRemoteNumber = null;
        TextView mTitle = null;
        RadioButton mRadioButton = null;
    }

    /**
     * While null, no row is checked, because getView tests for null before calling equals.
     */
    private String mCheckedChannelNumber;

    /**
     * Starts at 0 until setChecked is called. It is compared with the network ID in remote mode
     * and with the service ID in program-guide mode.
     */
    private int mCheckedChannelId;

    /**
     * Any value other than the two constants leaves the remote number, title prefix and radio
     * button untouched on each bind.
     */
    private int mType;

    /**
     * コンストラクタ。
     *
     * @param context ApplicationContext or ActivityContext
     * @param type
     *            <pre>
     * {@link #INT_SELECT_STATION_DIALOG_TYPE_REMOTE}：リモコン
     * {@link #INT_SELECT_STATION_DIALOG_TYPE_CH}：番組表CH
     * </pre>
     * @param data チャンネルデータ
     * @throws NullPointerException
     *             contextがNullの場合に発生する。
     */
    public LTSelectStationDialogAdapter(Context context, int type, List<LTChannelData> data) {
        // ArrayAdapter inflates this layout and writes each item's string form into the
        // remote-number TextView; getView then overwrites or hides that text.
        super(context, R.layout.dialog_select_station, R.id.text_view_remote_number, data);
        // Java requires the super call first, so this check runs only after the context has
        // already been passed up.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        mType = type;
    }

    /**
     * チャンネル選択ダイアログ内でチェック状態にするチャンネルを設定する。
     *
     * @param channelId
     *            チャンネルID（リモコンの場合はネットワークID、番組表CHの場合はサービスID）
     * @param channelNumber チャンネル番号
     */
    public void setChecked(int channelId, String channelNumber) {
        // Only stores the values; rows already drawn keep their check state until getView binds
        // them again.
        mCheckedChannelId = channelId;
        mCheckedChannelNumber = channelNumber;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The super call inflates or reuses the row and fills the remote-number text before it is
        // overwritten below.
        View resultView = super.getView(position, convertView, parent);
        ViewHolder holder = null;

        LTChannelData data = getItem(position);
        if (data != null) {
            // The tag is tested instead of convertView, because super may return a fresh view even
            // when a recycled one was offered.
            Object tag = resultView.getTag();
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            } else {
                holder = new ViewHolder();
                holder.mRemoteNumber = (TextView) resultView.findViewById(R.id.text_view_remote_number);
                holder.mTitle = (TextView) resultView.findViewById(R.id.text_view_title);
                holder.mRadioButton = (RadioButton) resultView.findViewById(R.id.radio_button);
                resultView.setTag(holder);
            }

            String titlePrefix = "";
            if (mType == INT_SELECT_STATION_DIALOG_TYPE_REMOTE) { // リモコンでのチャンネル選択ダイアログの場合
                holder.mRemoteNumber.setVisibility(View.VISIBLE);
                // The stored index is 0-based, so index 0 is shown as "1".
                int index = data.getRemoconIndex();
                index += 1;
                holder.mRemoteNumber.setText(String.valueOf(index));
            } else if (mType == INT_SELECT_STATION_DIALOG_TYPE_CH) { // 番組表でチャンネル選択ダイアログの場合
                holder.mRemoteNumber.setVisibility(View.GONE);

                // For example, channel number "27" and station name "Sample" give the title "27ch
                // Sample".
                titlePrefix = data.getChannelNumber() + "ch ";
            }
            String title = titlePrefix + data.getStationName();
            holder.mTitle.setText(title);
            if (mType == INT_SELECT_STATION_DIALOG_TYPE_REMOTE) {
                // Recycled rows may still be checked from an earlier item, so each row is
                // explicitly checked or unchecked. A match also scrolls the ListView to this row.
                if ((mCheckedChannelId == data.getNetworkID()) && (mCheckedChannelNumber != null)
                        && (mCheckedChannelNumber.equals(data.getChannelNumber()))) {
                    // チャンネル選択ダイアログを表示する場合、現在表示中の局にはRadioButtonをチェック状態にする
                    holder.mRadioButton.setChecked(true);
                    ((ListView) parent).setSelection(position);
                } else {
                    holder.mRadioButton.setChecked(false);
                }
            } else if (mType == INT_SELECT_STATION_DIALOG_TYPE_CH) {
                if ((mCheckedChannelId == data.getServiceID()) && (mCheckedChannelNumber != null)
                        && (mCheckedChannelNumber.equals(data.getChannelNumber()))) {
                    holder.mRadioButton.setChecked(true);
                    ((ListView) parent).setSelection(position);
                } else {
                    holder.mRadioButton.setChecked(false);
                }
            }
        }
        // When getItem returns null, the row goes back exactly as super filled it.
        return resultView;
    }
}
