/*
 * Shows an alert with a title, a message and an OK button, with both texts given as resource IDs.
 * Any show call is routed to the fixed tag "messageDialog", whatever tag is passed. It first
 * dismisses a dialog already showing under that tag, which MessageDialogFragmentNoButton also
 * uses, so the new dialog replaces the visible one.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;

import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class MessageDialogFragment extends BasePauseFinishDialogFragment {
    private static final String TAG = "messageDialog";

    private int mTitleResId = 0;
    private int mMeddageResId = 0;

    public void setTitle(int resId) {
        mTitleResId = resId;
    }

    public void setMessage(int resId) {
        mMeddageResId = resId;
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        // The resource IDs are read when the dialog is built, so setTitle and setMessage must be
        // called before show. The OK button has a null listener, so pressing it only closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitleResId)
                .setMessage(mMeddageResId)
                .setPositiveButton(R.string.label_general_ok, null)
                .create();

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The caller's tag is ignored so the replace-by-tag check in show(manager) always applies.
        show(manager);
    }

    public void show(FragmentManager manager) {
        dismissMessageDialogFragment(manager);
        super.show(manager, TAG);
    }

    private void dismissMessageDialogFragment(FragmentManager manager) {
        // 同じタグでボタンなしのダイアログが表示されている場合もある
        BasePauseFinishDialogFragment fragment =
                (BasePauseFinishDialogFragment)manager.findFragmentByTag(TAG);
        // Nothing is dismissed unless a fragment with the tag exists and its dialog is currently
        // showing.
        if (fragment == null) {
            return;
        }

        Dialog dialog = fragment.getDialog();
        if (dialog == null) {
            return;
        }

        if (!dialog.isShowing()) {
            return;
        }

        fragment.dismiss();
    }
}
