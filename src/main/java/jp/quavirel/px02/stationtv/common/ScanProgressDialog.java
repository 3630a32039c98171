/*
 * Builds the modal channel scanning dialog from the dialog_channel_scanning layout, with the
 * progress and the detected station count both shown as 0. It wires the cancel button to onClick
 * and the dialog's keys to onKey. Key handling swallows every key except volume, and touching
 * outside the dialog does not dismiss it.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * チャンネルスキャン中表示ダイアログ
 */
public abstract class ScanProgressDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {
    /**
     * ダイアログの生成
     * @param savedInstanceState
     */
    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        /* レイアウトの生成 */
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_channel_scanning, null);
        // If any expected view is missing from the layout, createDialog logs a warning and returns
        // null instead of a partial dialog.
        if(layout == null) {
            Logger.w("layout is null.");
            return null;
        }

        TextView view = (TextView)layout.findViewById(R.id.channel_scanning_progress_text);
        if(view == null) {
            Logger.w("view is null.");
            return null;
        }

        /* 進捗状況 */
        String progress = getString(R.string.label_channel_scanning_progress, 0); // 初期値
        view.setText(progress);

        /* 検出された放送局数 */
        view = (TextView)layout.findViewById(R.id.channel_scanning_station_number_text);
        progress = getString(R.string.label_channel_scan_detect_station, 0); // 初期値
        if(view == null) {
            Logger.w("stationNumView is null.");
            return null;
        }

        view.setText(progress);

        /* キャンセルボタン */
        Button button = (Button)layout.findViewById(R.id.channel_scanning_cancel_button);
        if(button == null) {
            Logger.w("button is null.");
            return null;
        }

        button.setOnClickListener(this);

        /* ダイアログ生成 */
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setView(layout)                   // 埋め込みResource設定
                                    .setOnKeyListener(this)            // キーリスナー設定
                                    .create();
        dialog.setCanceledOnTouchOutside(false); // ダイアログ以外の領域をタッチしても消えない

        return dialog;
    }

    /**
     * ボタン押下イベント実装
     * @param dialog 本ダイアログのインターフェース
     * @param keyCode キーコード
     * @param event 押下キー
     * @return 一部のキーを無効化する
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int action = event.getKeyCode();

        // Returning true consumes the key, so Back cannot close the dialog. Volume keys return
        // false and go on to their default handling.
        switch(action) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:

            /* ボリュームの変更はデフォルト動作を継続する */
            return false;
        default:
            /* それ以外の動作はすべてキャンセルする */
            return true;
        }
    }

    /**
     * ボタン押下実装
     */
    @Override
    public void onClick(View v) {
    }


}
