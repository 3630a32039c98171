/*
 * Builds, shows and returns the app's modal dialogs: station picker, text and password input,
 * confirmations, errors, check-box prompts and a progress spinner, each wiring caller callbacks to
 * its buttons. Most methods fill an AlertDialogFragment.Builder and show it through
 * AlertDialogFragment.show, whose result may be null; in that case the method runs its cancel-side
 * callback at once, so the caller's cancel path still runs. The showCheckConfirm methods and the
 * eight-argument showCustomConfirm use the platform AlertDialog.Builder instead, call create() and
 * show() directly, and attach the shared key listener from getCommonDialogKeyListener. Several
 * overloads only forward a null tag to a fuller variant. Nothing is kept between calls; each
 * dialog holds its state in captured finals.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.EditTextInputFilter;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction1;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IAction2;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * Static dialog helpers only; the private constructor at the end blocks instances, and every
 * method works from its arguments alone.
 */
public final class LTDialogUtility {
    /**
     * Shows a single-choice list of channels and reports the picked channel and its ID. With
     * selection equal to 2 the reported ID is the channel's service ID; with any other value it is
     * the network ID. A selectedID of -1 means no station is pre-marked. Returns the dialog handle
     * from AlertDialogFragment.show, which may be null.
     */
    public static final AlertDialogFragment.IDialog showSelectStation(
        final Activity        activity,
        final int             selection,
        final int             selectedID,
        final String          selectedNumber,
        final IAction2<LTChannelData, Integer> selectedListener,
        final DialogInterface.OnClickListener  cancelListener,
              List<LTChannelData>      channels)
    {
        // Every later step needs the activity as a context, so a null activity fails fast here,
        // before anything is built.
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        // The adapter is final because the click listener below reads rows from it and updates its
        // checked mark after the dialog is shown.
        final LTSelectStationDialogAdapter adapter =
            new LTSelectStationDialogAdapter(activity, selection, channels);

        AlertDialogFragment.Builder builder =
            new AlertDialogFragment.Builder(activity);

        // Pre-marks the current station only when the caller passes a real ID; for example,
        // selectedID 1024 with number "011" marks that row before the list appears.
        if (selectedID != -1) {
            adapter.setChecked(selectedID, selectedNumber);
        }

        // The 0 is the checked index handed to the builder; the visible check mark is driven by
        // adapter.setChecked, both above and in the click handler.
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            public final void onClick(final DialogInterface dialog, final int which) {
                // Without a listener a tap does nothing and the dialog stays open, because the
                // dismiss below is never reached.
                if (selectedListener == null) {
                    return;
                }

                final LTChannelData channel = adapter.getItem(which);
                // Uses the same rule as the pre-mark: selection 2 picks the service ID and
                // anything else the network ID, so the pre-mark and the reported ID use the same
                // kind of number.
                final int id = (selection == 2) ?
                        channel.getServiceID() :
                        channel.getNetworkID();
                // The adapter's checked state is updated before the callback, so the adapter
                // already holds the new choice when the listener runs.
                adapter.setChecked(id, channel.getChannelNumber());

                // The ID is boxed to match the IAction2 generic signature; the listener gets both
                // the full channel object and the chosen ID.
                selectedListener.invoke(channel, Integer.valueOf(id));

                // The dialog is closed only after the listener returns, and only when a dialog
                // reference was passed in.
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
            }
        });
        // Asks AppUtility to let an outside touch cancel the picker; the Cancel button's listener
        // comes from the caller and may be null.
        AppUtility.setCanceledOnTouchOutside(builder, true);
        builder.setTitle(R.string.label_broadcast_station);
        builder.setNegativeButton(R.string.label_general_cancel, cancelListener);
        // The caller must be ready for a null return; unlike most methods below, no fallback
        // callback runs here when show yields nothing.
        return AlertDialogFragment.show(activity, builder);
    }

    /**
     * Shows the caller's EditText in a dialog and returns its final text through okListener on OK.
     * Cancel, a cancel event and a failed show all run the runnable instead, so the caller sees
     * exactly one of the two outcomes for each normal use.
     */
    public static final DialogInterface showEdit(
        final Activity activity,
        final String title,
        final EditText        edit,
        final IAction1<String> okListener,
        final Runnable runnable)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
            new AlertDialogFragment.Builder(activity);

        // setFilters replaces any filters already on the caller's EditText, capping input at 40
        // characters through both the platform LengthFilter and the app's EditTextInputFilter
        // built with true and 40.
        edit.setFilters(
            new InputFilter[]{
                new InputFilter.LengthFilter(40),
                new EditTextInputFilter(true, 40)
            }
        );
        // The caller's EditText instance becomes the dialog body; it must not already be attached
        // to another parent view.
        builder.setView(edit);
        builder.setTitle(title);

        // The text is read when OK is pressed, not when the dialog opens, so edits made in the
        // dialog are what okListener receives.
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                okListener.invoke(edit.getText().toString());
            }
        });
        // Cancel and the cancel listener below share the same runnable, so pressing the button and
        // cancelling lead the caller down one path.
        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        // The soft keyboard is requested in the show callback because the EditText must be on
        // screen before InputMethodManager can focus it.
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Uses the application context to look up the input method service.
                InputMethodManager imm = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 0);
            }
        });
        AppUtility.setCanceledOnTouchOutside(builder, true);
        // A cancel event, from an outside touch or the back key, runs the same runnable as the
        // Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        // AlertDialogFragment.show may return null; the branch below turns that into a cancel so
        // the caller is not left waiting for a callback.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder);
        // With no dialog there will never be a button press or cancel event, so the runnable runs
        // here synchronously, before this method returns null.
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (runnable != null) {
                runnable.run();
            }
        }
        return dialog;
    }

    /**
     * Shows a message with a single OK button that runs the runnable. No cancel listener and no
     * null-show fallback are set, so only the OK button leads to the runnable.
     */
    public static final DialogInterface showConfirm(
        final Activity activity,
        final String message,
        final Runnable runnable)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);
        // No title is set; the message is the whole body.
        builder.setMessage(message);
        AppUtility.setCanceledOnTouchOutside(builder, true);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
        });

        // The dialog handle is returned as-is and may be null.
        return AlertDialogFragment.show(activity, builder);
    }

    /**
     * Shows a spinner progress dialog directly with the platform ProgressDialog and returns it;
     * the caller owns it and must dismiss it. There is no activity null check here, so a null
     * activity reaches the ProgressDialog constructor.
     */
    public static final ProgressDialog showProgress(
        final Activity activity,
        final String title,
        final String message,
        final IAction cancelListener)
    {
        // Built with the activity as context, so the dialog is tied to that activity's window.
        ProgressDialog progressDialog = new ProgressDialog(activity);

        // A null title leaves the dialog without a title; the message is always set, even when
        // null.
        if (title != null) {
            progressDialog.setTitle(title);
        }

        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back key does not close it; only the optional Cancel button or
        // the caller's own dismiss ends it.
        progressDialog.setCancelable(false);

        // The Cancel button exists only when a listener is given; with null the dialog can be
        // closed only by code.
        if (cancelListener != null) {
            progressDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    activity.getString(R.string.label_general_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener runs on the button press; the platform button handling
                            // also closes the dialog after the click.
                            cancelListener.invoke();
                        }
                    });
        }

        // The dialog is shown before it is returned, so the caller receives a visible dialog.
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Convenience overload that shows the error dialog with no fragment tag.
     */
    public static final DialogInterface showErrorConfirm(
        final Activity activity,
        final String message,
        final Runnable runnable)
    {
        return showErrorConfirm(activity, message, runnable, null);
    }

    /**
     * Shows an error titled dialog with the alert icon and a single OK. OK, a cancel event and a
     * failed show all run the same runnable, so the caller gets one follow-up whichever way the
     * dialog ends.
     */
    public static final DialogInterface showErrorConfirm(
        final Activity activity,
        final String message,
        final Runnable runnable,
        final String tag)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);
        // The alert icon is resolved from the current theme attribute rather than a fixed
        // drawable.
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(R.string.dlg_title_error);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
        });
        AppUtility.setCanceledOnTouchOutside(builder, true);
        // A cancel from an outside touch or back runs the same runnable as OK; this error dialog
        // has no separate decline path.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        // The false flag and tag are forwarded unchanged to AlertDialogFragment.show; a null tag
        // comes from the short overload.
        AlertDialogFragment.IDialog dialog =
            AlertDialogFragment.show(activity, builder, false, tag);
        // If showing failed, the runnable runs immediately so error handling still moves on.
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (runnable != null) {
                runnable.run();
            }
        }
        return dialog;
    }

    /**
     * Asks for confirmation with OK and Cancel, or skips the dialog entirely. With executePositive
     * true, positiveRunnable runs synchronously and null is returned without building any UI.
     * Otherwise Cancel, a cancel event and a failed show all run negativeRunnable.
     */
    public static final DialogInterface showConfirmTwoButton(
        final Activity activity,
        final String message,
        final boolean executePositive,
        final Runnable positiveRunnable,
        final Runnable negativeRunnable)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        // Short-circuit: a caller that already has the answer gets the positive action at once,
        // with no dialog.
        if (executePositive) {
            if (positiveRunnable != null) {
                positiveRunnable.run();
            }
            // A null return here does not mean failure; the positive action has already run.
            return null;
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.dlg_title_check);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }
                }
        });
        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }
                }
        });
        AppUtility.setCanceledOnTouchOutside(builder, true);
        // Outside touch or back is treated as a refusal and runs the negative runnable, matching
        // the Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });

        // On a failed show the negative runnable runs, so the outcome is the same as a refusal.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunnable != null) {
                negativeRunnable.run();
            }
        }
        return dialog;
    }

    // mode:1 cancelTouch=TRUE / mode:2 cancelTouch=FALSE
    public static final DialogInterface showConfirm(
            final Activity activity,
            final String message,
            final String title,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable,
            final int mode)
    {
        // Shows an OK-only confirmation whose cancel behavior depends on mode. In mode 1 an
        // outside touch is allowed and any cancel runs positiveRunnable, so dismissing counts as
        // accepting. In mode 2 outside touch is turned off and a cancel, for example by back, runs
        // negativeRunnable. Any other mode sets neither. A failed show always runs
        // negativeRunnable, whatever the mode.
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);
        // A caller-supplied title is shown as-is; with null title the alert icon and a fixed
        // resource title are used instead.
        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(R.string.dlg_title_conflict_app_exit);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });
        // Mode 1: cancelling is mapped to the positive action, so a user who taps outside gets the
        // same result as pressing OK.
        if (mode == 1) {
            AppUtility.setCanceledOnTouchOutside(builder, true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }
                }
            });
        } else if (mode == 2){
            // Mode 2: outside touch is turned off, but any remaining cancel, such as back, maps to
            // the negative action.
            AppUtility.setCanceledOnTouchOutside(builder, false);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }
                }
            });
        }

        // The null-show fallback runs the negative runnable in every mode, including mode 1, where
        // a cancel would have run the positive one.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunnable != null) {
                negativeRunnable.run();
            }
        }
        return dialog;
    }

    /**
     * Shows a confirmation with the alert icon and fixed title, OK and Cancel. OK runs
     * positiveRunnable; Cancel, a cancel event and a failed show run negativeRunnable.
     */
    public static final DialogInterface showSwitchConfirm(
        final Activity activity,
        final String message,
        final Runnable positiveRunnable,
        final Runnable negativeRunnable)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(R.string.dlg_title_conflict_app_exit);
        builder.setMessage(message);
        // Unlike most handlers here, positiveRunnable is called without a null check, so callers
        // pass a non-null positive action.
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                positiveRunnable.run();
                }
        });
        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }
                }
        });
        // Outside touch is allowed and routes through the cancel listener below to the negative
        // path.
        AppUtility.setCanceledOnTouchOutside(builder, true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });

        // A null show result is converted into the negative outcome right away.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunnable != null) {
                negativeRunnable.run();
            }
        }
        return dialog;
    }

    /**
     * Shows the fixed dialog_web_description layout with one OK button and reports whether its
     * check box is ticked. It uses the platform AlertDialog, so there is no fragment tag and no
     * null-show fallback.
     */
    public static final AlertDialog showCheckConfirm(
        final Activity activity,
        final IAction1<Boolean> positiveListener)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        // Built with the platform builder, so the returned AlertDialog is created and shown
        // directly by this method.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_web_description,null);
        // The check box is read only when OK is pressed, so the reported value is the state at
        // that moment.
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox_id_web);
        builder.setView(layout);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                // OK reports the state boxed as Boolean; without a listener the press only closes
                // the dialog.
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (positiveListener != null) {
                        positiveListener.invoke(Boolean.valueOf(checkBox.isChecked()));
                    }
                }
        });

        // Attaches the shared key listener so keys that AppUtility decides to consume never reach
        // the dialog's default handling.
        builder.setOnKeyListener(getCommonDialogKeyListener(activity));

        // create() comes before show() so the built dialog can be returned to the caller already
        // visible.
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Check-box dialog on the fixed layout with caller-set title, text, check label and up to two
     * buttons. Each button appears only when its label is non-null, and both report the check-box
     * state at press time.
     */
    public static final AlertDialog showCheckConfirm(
        final Activity activity,
        final String title,
        final String message,
        final String checkMessage,
        final String positiveLabel,
        final IAction1<Boolean> positiveListener,
        final String negativeLabel,
        final IAction1<Boolean> negativeListener)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        if (title != null) {
            builder.setTitle(title);
        }

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_web_description,null);
        TextView textView = (TextView) layout.findViewById(R.id.check_textview_id);
        // A null message is replaced by empty text, so the layout's own text in that view does not
        // show through.
        if(message != null) {
            textView.setText(message);
        } else {
            textView.setText("");
        }
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox_id_web);
        // The check-box label follows the same rule: null becomes empty text.
        if(checkMessage != null) {
            checkBox.setText(checkMessage);
        } else {
            checkBox.setText("");
        }
        builder.setView(layout);
        // With a null positiveLabel no OK-side button is added at all, even if a positiveListener
        // is given.
        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel,
                    new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialog, final int which) {
                            if (positiveListener != null) {
                                positiveListener.invoke(Boolean.valueOf(checkBox.isChecked()));
                            }
                        }
                    });
        }
        // A negative button exists only with a label; its listener also receives the check-box
        // state, so the caller can keep the tick even on decline.
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel,
                    new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialog, final int which) {
                            if (negativeListener != null) {
                                // Boxes the current tick state; an unticked box reports false.
                                negativeListener.invoke(Boolean.valueOf(checkBox.isChecked()));
                            }
                        }
                    });
        }

        builder.setOnKeyListener(getCommonDialogKeyListener(activity));

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Convenience overload that shows the text-input dialog with no fragment tag.
     */
    public static final DialogInterface showTextInput(
            final Activity activity,
            final String title,
            final EditText edit,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable
    )
    {
        // Passes a null tag to the full variant.
        return showTextInput(activity, title, edit, positiveRunnable, negativeRunnable, null);
    }

    /**
     * Shows a caller-owned EditText with OK and Cancel. No text is returned: positiveRunnable must
     * read the EditText itself. Cancel, a cancel event and a failed show run negativeRunnable.
     */
    public static final DialogInterface showTextInput(
        final Activity activity,
        final String title,
        final EditText        edit,
        final Runnable positiveRunnable,
        final Runnable negativeRunnable,
        final String tag)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);

        // Unlike showEdit, no input filters are set and no keyboard is requested, so the caller's
        // EditText keeps its own configuration.
        builder.setTitle(title);
        // The EditText becomes the dialog body; it must not already have a parent view.
        builder.setView(edit);

        // OK runs the runnable only; whatever the user typed stays in the caller's EditText for it
        // to read.
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                }
        );

        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                }
        );

        AppUtility.setCanceledOnTouchOutside(builder, true);

        // Outside touch or back counts as cancel and runs the same runnable as the Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });

        // The tag reaches AlertDialogFragment.show with false; a null result triggers the negative
        // runnable below.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder, false, tag);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunnable != null) {
                negativeRunnable.run();
            }
        }
        return dialog;
    }

    /**
     * Convenience overload that shows the confirmation with no fragment tag.
     */
    public static final DialogInterface showBmlConfirmDialog(
            final Activity activity,
            final String message,
            final int eventId,
            final boolean cancelOnTouchOutside,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable) {

        // All arguments pass through unchanged; only the tag is added as null.
        return showBmlConfirmDialog(
                activity,
                message,
                eventId,
                cancelOnTouchOutside,
                positiveRunnable,
                negativeRunnable,
                null);
    }

    /**
     * Shows an OK/Cancel confirmation under a fixed title. The caller chooses whether outside
     * touch may cancel. Cancel, any cancel event and a failed show all run negativeRunnable.
     */
    public static final DialogInterface showBmlConfirmDialog(
            final Activity activity,
            final String message,
            final int eventId,
            final boolean cancelOnTouchOutside,
            final Runnable positiveRunnable,
            final Runnable negativeRunnable,
            final String tag)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);

        // タイトル
        builder.setTitle(R.string.dlg_title_bml_alrt_dialog);

        // メッセージ
        builder.setMessage(message);

        // OK押下
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });

        // Cancel押下
        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                });

        // The caller decides whether outside touch may cancel; the cancel listener below applies
        // either way, for example to the back key.
        AppUtility.setCanceledOnTouchOutside(builder, cancelOnTouchOutside);

        // Every cancel runs the negative runnable, giving the same result as pressing Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });

        // A null result from show makes the negative runnable run immediately, before the null is
        // returned.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder, false, tag);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunnable != null) {
                negativeRunnable.run();
            }
        }

        return dialog;
    }

    /**
     * Convenience overload that shows the check-box confirmation with no fragment tag.
     */
    public static final DialogInterface showBmlCheckConfirmDialog(
            final Activity activity,
            final String message,
            final int eventId,
            final boolean cancelOnTouchOutside,
            final IAction2<Integer, Boolean> positiveAction,
            final IAction1<Integer> negativeAction) {

        // Passes a null tag to the full variant; the eventId is forwarded so it can be echoed
        // back.
        return showBmlCheckConfirmDialog(
                activity,
                message,
                eventId,
                cancelOnTouchOutside,
                positiveAction,
                negativeAction,
                null);
    }

    /**
     * Confirmation with the fixed dialog_web_description layout and a check box labelled from a
     * string resource. OK passes the eventId and the tick state; Cancel, a cancel event and a
     * failed show pass only the eventId, so the caller can match the answer to the request that
     * raised it.
     */
    public static final DialogInterface showBmlCheckConfirmDialog(
            final Activity activity,
            final String message,
            final int eventId,
            final boolean cancelOnTouchOutside,
            final IAction2<Integer, Boolean> positiveAction,
            final IAction1<Integer> negativeAction,
            final String tag)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);

        // タイトル
        builder.setTitle(R.string.dlg_title_bml_alrt_dialog);

        // メッセージ
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_web_description, null);
        // The text view and check box come from the inflated layout; their IDs must exist in
        // dialog_web_description, as the casts and setText calls assume.
        TextView textView = (TextView)layout.findViewById(R.id.check_textview_id);
        final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.checkbox_id_web);
        // The check-box label always comes from this resource, so callers cannot override it.
        checkBox.setText(R.string.bml_message_connect_without_confirm);
        textView.setText(message);
        builder.setView(layout);

        // OK押下
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (positiveAction != null) {
                            // eventId and isChecked() are autoboxed to Integer and Boolean for the
                            // IAction2 signature; for example, event 7 with the box ticked invokes
                            // the action with 7 and true.
                            positiveAction.invoke(eventId, checkBox.isChecked());
                        }
                    }
                });

        // Cancel押下
        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeAction != null) {
                            // Declining gives back only the event ID; the tick state is not
                            // reported on this path.
                            negativeAction.invoke(eventId);
                        }
                    }
                });

        AppUtility.setCanceledOnTouchOutside(builder, cancelOnTouchOutside);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel is reported the same way as the Cancel button, with just the event ID.
                if (negativeAction != null) {
                    negativeAction.invoke(eventId);
                }
            }
        });

        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder, false, tag);
        // When no dialog could be shown, the event is reported as declined right away.
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeAction != null) {
                negativeAction.invoke(eventId);
            }
        }

        return dialog;
    }

    /**
     * Shows an OK/Cancel warning. The icon and title appear only together and only when a title is
     * given. OK runs positiveRunnable; Cancel, a cancel event and a failed show run
     * negativeRunnable.
     */
    public static final DialogInterface showWarningConfirm(
        final Activity activity,
        final String title,
        final String message,
        final Runnable positiveRunnable,
        final Runnable negativeRunnable)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);
        // A null title means the dialog shows the message alone, with no icon.
        if (title != null) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                    positiveRunnable.run();
                }
        });
        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
        public final void onClick(final DialogInterface dialog, final int which) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }
                }
        });

        // Outside touch may cancel, which then runs the negative runnable through the listener
        // below.
        AppUtility.setCanceledOnTouchOutside(builder, true);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });

        // A null show result runs the negative runnable immediately.
        AlertDialogFragment.IDialog dialog =
            AlertDialogFragment.show(activity, builder);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunnable != null) {
                negativeRunnable.run();
            }
        }
        return dialog;
    }

    /**
     * Convenience overload that shows the login dialog with no fragment tag.
     */
    public static final DialogInterface showPasswordInput(
            final Activity activity,
            final String title,
            final IAction1<String[]> okListener,
            final Runnable         runnable,
            final int loginDialogType
    ) {
        // Passes a null tag to the full variant.
        return showPasswordInput(
                activity,
                title,
                okListener,
                runnable,
                loginDialogType,
                null);
    }

    /**
     * Shows a name and password form from dialog_input_password. loginDialogType picks the OK
     * behavior: 1 returns the raw texts, 2 caps both fields at 56 characters and passes the texts
     * through EditTextInputFilter before returning them, and any other value adds no login button
     * at all. Results come as a two-element array, name first. Cancel, a cancel event and a failed
     * show run the runnable.
     */
    public static final DialogInterface showPasswordInput(
        final Activity activity,
        final String title,
        final IAction1<String[]> okListener,
        final Runnable         runnable,
        final int loginDialogType,
        final String tag)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);

        // The view is final because the show listener below hands it to the keyboard request.
        final View view =
                LayoutInflater.from(activity).inflate(R.layout.dialog_input_password, null);
        final EditText editTextName = (EditText)view.findViewById(R.id.input_name);
        final EditText editTextPass = (EditText)view.findViewById(R.id.input_password);

        // Both filter objects are built for every call but used only in type 2, where each serves
        // both as an input filter and as the text cleaner at submit.
        final EditTextInputFilter ftName = new EditTextInputFilter(200);
        final EditTextInputFilter ftPass = new EditTextInputFilter(200);

        // Both fields are single-line.
        editTextName.setSingleLine();
        editTextPass.setSingleLine();
        // The password field is given the password input type on top of plain text.
        editTextPass.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        builder.setTitle(title);
        builder.setView(view);
        // Cases 1 and 2 each add a login button labelled from the same resource; the default case
        // leaves only Cancel.
        switch (loginDialogType) {
            // Type 1 adds no input filters, so the fields keep the layout's own limits and the
            // text is returned unchanged.
            case 1: {
                builder.setPositiveButton(
                        activity.getResources().getString(R.string.label_general_login),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (okListener != null) {
                                    // Index 0 is the name and index 1 the password; listeners
                                    // depend on this order.
                                    String message[] = {editTextName.getText().toString(),
                                            editTextPass.getText().toString()};
                                    okListener.invoke(message);
                                }
                            }
                        });
                break;
            }
            // Type 2 replaces the fields' filters with a 56-character limit plus the 200-argument
            // EditTextInputFilter instances.
            case 2: {
                String positive = activity.getResources().getString(R.string.label_general_login);
                InputFilter[] filterName = new InputFilter[2];
                InputFilter[] filterPass = new InputFilter[2];

                // The LengthFilter is first in each array, so the 56-character cap applies first.
                filterName[0] = new InputFilter.LengthFilter(56);
                filterName[1] = ftName;
                filterPass[0] = new InputFilter.LengthFilter(56);
                filterPass[1] = ftPass;
                editTextName.setFilters(filterName);
                editTextPass.setFilters(filterPass);

                builder.setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (okListener != null) {
                                    // The same filter objects clean the final text again with
                                    // textFilter, so the returned strings pass through the app's
                                    // filter even if text got in around the input filter.
                                    String message[] = {
                                            ftName.textFilter(editTextName.getText().toString()),
                                            ftPass.textFilter(editTextPass.getText().toString()) };
                                    okListener.invoke(message);
                                }
                            }
                        });
                break;
            }
            // Any other type shows the form with only Cancel, so the user can only back out.
            default: {
                // nop
                break;
            }
        }

        // Cancel, a cancel event and a failed show all run the one runnable.
        builder.setNegativeButton(R.string.label_general_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
        AppUtility.setCanceledOnTouchOutside(builder, true);
        // Outside touch or back counts as cancel and runs the same runnable as the Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        // The keyboard is requested once the dialog is shown, for the whole form view rather than
        // a single field.
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
            }
        });

        // A null show result runs the cancel runnable immediately.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder, false, tag);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (runnable != null) {
                runnable.run();
            }
        }
        return dialog;
    }

    /**
     * Check-box confirmation on a caller-chosen layout; checkBoxId must name a CheckBox in it,
     * because the OK handler reads it without a null check.
     */
    public static final AlertDialog showCheckConfirm(
        final Activity activity,
        final int resourceId,
        final int checkBoxId,
        final IAction1<Boolean> positiveListener)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        View layout = LayoutInflater.from(activity).inflate(resourceId,null);
        // The cast fails with ClassCastException at once if checkBoxId names some other kind of
        // view.
        final CheckBox checkBox = (CheckBox) layout.findViewById(checkBoxId);
        builder.setView(layout);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (positiveListener != null) {
                            // The tick state is read when OK is pressed and boxed for the
                            // listener.
                            positiveListener.invoke(Boolean.valueOf(checkBox.isChecked()));
                        }
                    }
                });

        // The shared key listener decides which keys the dialog never sees.
        builder.setOnKeyListener(getCommonDialogKeyListener(activity));

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Like the layout-based variant, but also fills an optional text view with a String message. A
     * missing text view or check box is tolerated; a missing check box is reported as unticked.
     */
    public static final AlertDialog showCheckConfirm(
        final Activity activity,
        final int resourceId,
        final int checkBoxId,
        final int textViewId,
        final String message,
        final IAction1<Boolean> positiveListener)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        View layout = LayoutInflater.from(activity).inflate(resourceId,null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(checkBoxId);
        TextView textView = (TextView) layout.findViewById(textViewId);
        // If textViewId is not in the layout the message is simply not shown.
        if(textView != null) {
            textView.setText(message);
        }
        builder.setView(layout);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Defaults to false so a layout without the check box still reports a
                        // value; for example, a layout without it always yields false on OK.
                        boolean isChecked = false;
                        if (checkBox != null) {
                            isChecked = checkBox.isChecked();
                        }
                        if (positiveListener != null) {
                            positiveListener.invoke(Boolean.valueOf(isChecked));
                        }
                    }
                });

        builder.setOnKeyListener(getCommonDialogKeyListener(activity));

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Same as the String variant but takes a Spanned message, so any styling spans it carries
     * reach the TextView.
     */
    public static final AlertDialog showCheckConfirm(
        final Activity activity,
        final int resourceId,
        final int checkBoxId,
        final int textViewId,
        final Spanned message,
        final IAction1<Boolean> positiveListener)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        View layout = LayoutInflater.from(activity).inflate(resourceId,null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(checkBoxId);
        TextView textView = (TextView) layout.findViewById(textViewId);
        if(textView != null) {
            // TextView.setText accepts the Spanned as a CharSequence, keeping its spans.
            textView.setText(message);
        }
        builder.setView(layout);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        boolean isChecked = false;
                        if (checkBox != null) {
                            isChecked = checkBox.isChecked();
                        }
                        if (positiveListener != null) {
                            positiveListener.invoke(Boolean.valueOf(isChecked));
                        }
                    }
                });

        builder.setOnKeyListener(getCommonDialogKeyListener(activity));

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Layout-based check-box confirmation that also reports cancellation. OK gives the tick state,
     * treating a missing check box as unticked; a cancel event runs cancelListener. There is no
     * Cancel button.
     */
    public static final AlertDialog showCheckConfirm(
        final Activity activity,
        final int resourceId,
        final int checkBoxId,
        final int textViewId,
        final String message,
        final IAction1<Boolean> positiveListener,
        final Runnable cancelListener)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);

        View layout = LayoutInflater.from(activity).inflate(resourceId,null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(checkBoxId);
        TextView textView = (TextView) layout.findViewById(textViewId);
        if(textView != null) {
            textView.setText(message);
        }
        builder.setView(layout);
        builder.setPositiveButton(R.string.label_general_ok,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        boolean isChecked = false;
                        if (checkBox != null) {
                            isChecked = checkBox.isChecked();
                        }
                        if (positiveListener != null) {
                            positiveListener.invoke(Boolean.valueOf(isChecked));
                        }
                    }
                });

        // Only cancel events reach cancelListener, since no negative button is added.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.run();
                }
            }
        });

        builder.setOnKeyListener(getCommonDialogKeyListener(activity));

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Fragment-based dialog on a caller-chosen layout with an optional check box and up to two
     * labelled buttons. The positive button reports the tick state, with a missing box read as
     * false. The negative button, a cancel event and a failed show all run negativeListener.
     */
    public static final DialogInterface showCustomConfirm(
        final Activity activity,
        final String title,
        final int resourceId,
        final boolean cancelTouchOutside,
        final int checkBoxId,
        final String positiveLabel,
        final IAction1<Boolean> positiveListener,
        final String negativeLabel,
        final Runnable negativeListener,
        final String tag)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);

        if (title != null) {
            builder.setTitle(title);
        }

        View layout = LayoutInflater.from(activity).inflate(resourceId,null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(checkBoxId);
        builder.setView(layout);

        // The caller decides whether outside touch may cancel the dialog.
        AppUtility.setCanceledOnTouchOutside(builder, cancelTouchOutside);

        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel,
                    new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialog, final int which) {
                            // A layout without checkBoxId leaves the box null, and OK reports
                            // false.
                            boolean isChecked = false;
                            if (checkBox != null) {
                                isChecked = checkBox.isChecked();
                            }
                            if (positiveListener != null) {
                                positiveListener.invoke(Boolean.valueOf(isChecked));
                            }
                        }
                    });
        }
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            if (negativeListener != null) {
                                negativeListener.run();
                            }
                        }
                    });
        }

        // Every cancel runs negativeListener, even when no negative button was added because its
        // label was null.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeListener != null) {
                    negativeListener.run();
                }
            }
        });

        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder, false, tag);
        // A failed show is reported through negativeListener, the same as a decline.
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeListener != null) {
                negativeListener.run();
            }
        }
        return dialog;
    }

    /**
     * Platform-builder dialog on a caller-chosen layout with up to two labelled buttons and no
     * check box. Cancel events have their own cancelListener, separate from the negative button,
     * so a caller can tell a button press from a cancel.
     */
    public static final AlertDialog showCustomConfirm(
        final Activity      activity,
        final String        title,
        final int           resourceId,
        final String        positiveLabel,
        final Runnable      positiveListener,
        final String        negativeLabel,
        final Runnable      negativeListener,
        final Runnable      cancelListener)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        // Built with the platform AlertDialog.Builder, so there is no fragment tag, no null-show
        // handling and no outside-touch setting.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null) {
            builder.setTitle(title);
        }

        View layout = LayoutInflater.from(activity).inflate(resourceId, null);

        builder.setView(layout);

        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (positiveListener != null) {
                        positiveListener.run();
                    }
                }
            });
        }

        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (negativeListener != null) {
                        negativeListener.run();
                    }
                }
            });
        }

        // Only cancel events reach this listener; the negative button runs negativeListener
        // instead.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.run();
                }
            }
        });

        // The shared key listener is attached, as with the other platform-built dialogs.
        builder.setOnKeyListener(getCommonDialogKeyListener(activity));

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Error dialog with two buttons whose labels come from resource IDs. Cancel, a cancel event
     * and a failed show all run negativeRunable, so only the positive button leads to
     * positiveRunable.
     */
    public static final DialogInterface showErrorConfirmTwoButton(
            final Activity activity,
            final String message,
            final Runnable negativeRunable,
            final int negativeStringId,
            final Runnable positiveRunable,
            final int positiveStringId,
            final String tag)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(R.string.dlg_title_error);
        builder.setMessage(message);
        // The negative button is set before the positive one; button position is decided by the
        // button kind, not by call order.
        builder.setNegativeButton(negativeStringId,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (negativeRunable != null) {
                            negativeRunable.run();
                        }
                    }
        });
        builder.setPositiveButton(positiveStringId,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (positiveRunable != null) {
                            positiveRunable.run();
                        }
                    }
        });

        AppUtility.setCanceledOnTouchOutside(builder, true);

        // Outside touch or back counts as choosing the negative action.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunable != null) {
                    negativeRunable.run();
                }
            }
        });

        // A null show result runs the negative action immediately.
        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder, false, tag);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunable != null) {
                negativeRunable.run();
            }
        }
        return dialog;
    }

    /**
     * Shows a message with one button. Both a null and an empty title or label count as missing:
     * the title is then left out and the button falls back to the OK string. The button runs
     * positiveRunable; a cancel event and a failed show run negativeRunable.
     */
    public static final DialogInterface showOneButtonDialog(
            final Activity activity,
            final String message,
            final String title,
            final String positiveLebel,
            final Runnable positiveRunable,
            final Runnable negativeRunable,
            final boolean cancelTouchOutside)
    {
        if (activity == null) {
            throw new NullPointerException("Activity Object is null.");
        }

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity);

        // An empty title is treated like null, so no blank title bar appears.
        if(title != null && title.length() > 0) {
            builder.setTitle(title);
        }

        builder.setMessage(message);

        String positive = null;
        // For example, a null or empty positiveLebel gives the OK label, while "Retry" is used as
        // given.
        if(positiveLebel != null && positiveLebel.length() > 0) {
            positive = positiveLebel;
        } else {
            positive = activity.getString(R.string.label_general_ok);
        }

        builder.setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (positiveRunable != null) {
                            positiveRunable.run();
                        }
                    }
        });

        // The caller decides whether outside touch may cancel; a cancel, whatever its source, goes
        // to the listener below.
        AppUtility.setCanceledOnTouchOutside(builder, cancelTouchOutside);

        // Although there is no second button, cancelling still reports the negative outcome.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunable != null) {
                    negativeRunable.run();
                }
            }
        });

        AlertDialogFragment.IDialog dialog =
                AlertDialogFragment.show(activity, builder);
        if (dialog == null) {
            Logger.d("failed to show dialog, so cancel");
            if (negativeRunable != null) {
                negativeRunable.run();
            }
        }
        return dialog;
    }

    /**
     * Returns a key listener that lets AppUtility.shouldConsumeKeyEvent decide, per event, whether
     * the dialog sees a key. Returning true marks the key as consumed, so the dialog's own
     * handling, such as the back key cancelling it, is skipped for that event.
     */
    public static DialogInterface.OnKeyListener getCommonDialogKeyListener(Activity activity) {
        final Activity activityRef = activity;
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A true result swallows the event; false lets the dialog process the key
                // normally.
                if (AppUtility.shouldConsumeKeyEvent(activityRef, event)) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private LTDialogUtility() {
    }
}
