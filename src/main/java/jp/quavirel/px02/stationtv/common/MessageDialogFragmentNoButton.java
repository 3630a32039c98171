/*
 * Shows a title and message with no buttons and gives the user no way to close it. Touching
 * outside is disabled, and every key except volume up and down is swallowed. Like
 * MessageDialogFragment, it always uses the tag "messageDialog" and first dismisses a dialog
 * showing under that tag, so either variant replaces the other.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;

public class MessageDialogFragmentNoButton extends BasePauseFinishDialogFragment implements
        DialogInterface.OnKeyListener {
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
        // The key listener is attached here, so onKey below filters every key press while the
        // dialog has focus, including Back.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitleResId)
                .setMessage(mMeddageResId)
                .setOnKeyListener(this)
                .create();

        // Without this, a touch outside would still cancel the dialog despite the key filter.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The passed tag is dropped so every show goes through the fixed-tag replacement.
        show(manager);
    }

    public void show(FragmentManager manager) {
        dismissMessageDialogFragment(manager);
        super.show(manager, TAG);
    }

    private void dismissMessageDialogFragment(FragmentManager manager) {
        // 同じタグでボタンありのダイアログが表示されている場合もある
        BasePauseFinishDialogFragment fragment = (BasePauseFinishDialogFragment) manager.findFragmentByTag(TAG);
        // Only an existing fragment whose dialog is currently showing is dismissed; otherwise show
        // proceeds directly.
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

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key, which keeps Back from cancelling the dialog. Volume
        // keys return false so they still reach the system.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
        }
        return true;
    }
}
