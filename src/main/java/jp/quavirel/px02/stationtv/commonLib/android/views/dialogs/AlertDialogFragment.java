/*
 * Shows an AlertDialog inside a DialogFragment by storing a serializable Builder subclass in the
 * fragment's arguments and rebuilding the dialog from it in onCreateDialog. show() checks its
 * inputs, replaces any fragment under the same tag, wraps the builder's key listener, commits the
 * fragment and returns an IDialog handle whose cancel and dismiss act on the fragment's current
 * Dialog. The Builder records listeners, button texts and flags in its own fields so that
 * onCancel, onDismiss and the show hook can dispatch them later. A static function, shared by
 * every dialog, can supply a key listener that sees each key event before a dialog's own listener.
 */
package jp.quavirel.px02.stationtv.commonLib.android.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.quavirel.px02.stationtv.commonLib.IDelegate.IFunc;
import jp.quavirel.px02.stationtv.commonLib.IDelegate.IFunc1;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * Show AlertDialog DialogFragment(fragment Version)
 */
public final class AlertDialogFragment extends DialogFragment
{
    /**
     * Handle returned by show(); it adds isShowing to DialogInterface so callers can query the
     * fragment's flag instead of a Dialog that may not exist yet.
     */
    public static interface IDialog extends DialogInterface
    {
        /**
         * check whether this dialog is showing.
         */
        boolean isShowing();
    }

    /**
     * Set to true by show() right after the fragment is handed to the transaction, and set back to
     * false in onCancel and onDismiss. Because show() sets it before the dialog is actually
     * created, isShowing reports true even while getDialog() is still null.
     */
    private final AtomicBoolean mIsShowing = new AtomicBoolean(false);

    /**
     * ダイアログを表示を表示する
     * @param activity アクティビティオブジェクト
     * @param builder ダイアログビルダーオブジェクト
     * @return IDialog IDialogオブジェクト
     */
    public static final IDialog show(Activity activity, AlertDialogFragment.Builder builder)
    {
        // Delegates with no back-stack entry and, through the next overload, the tag "dialog".
        return show(activity, builder, false);
    }

    /**
     * ダイアログを表示を表示する(バックスタック追加可否選択可)
     * @param activity アクティビティオブジェクト
     */
    public static final IDialog show(Activity activity, AlertDialogFragment.Builder builder, boolean isAddToBackStack)
    {
        final String DEFAULT_TAG = "dialog";
        // The four-argument overload applies the same default again when it gets a null tag, so
        // both routes end up using one shared tag.
        return show(activity, builder, isAddToBackStack, DEFAULT_TAG);
    }

    /**
     * ダイアログを表示を表示する
     * @param activity アクティビティオブジェクト
     * @param builder ダイアログビルダーオブジェクト
     * @param isAddToBackStack バックスタックに追加するか？
     * @param tag 識別タグ
     * @return IDialog IDialogオブジェクト
     */
    @SuppressLint("CommitTransaction")
    public static final IDialog show(Activity activity, AlertDialogFragment.Builder builder, boolean isAddToBackStack, String tag)
    {
        // パラメータのチェック
        if (activity == null) {
            // Null arguments fail fast with NullPointerException rather than returning null; a
            // null return is kept for the IllegalStateException case below.
            throw new NullPointerException("Activity Object is null.");
        }

        if (builder == null) {
            throw new NullPointerException("Builder Object is null.");
        }

        final FragmentManager manager = activity.getFragmentManager();
        if (manager == null) {
            throw new NullPointerException("FragmentManager Object is null.");
        }

        final FragmentTransaction transaction = manager.beginTransaction();
        if (transaction == null) {
            throw new NullPointerException("FragmentTransaction Object is null.");
        }        

        // A null tag falls back to "dialog", so untagged dialogs all compete for the same slot.
        if (tag == null) {
            final String DEFAULT_TAG = "dialog";
            tag = DEFAULT_TAG;
        }

        // Any fragment already registered under this tag is removed in the same transaction that
        // adds the new one. For example, calling show twice with the tag "dialog" replaces the
        // first dialog instead of stacking a second one on top.
        final Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            transaction.remove(prev);
        }

        // With a back-stack entry, popping the back stack reverses this whole transaction, which
        // also brings back any earlier fragment removed above.
        if (isAddToBackStack) {
            transaction.addToBackStack(null);
        }

        // ダイアログのパラメータビルダオブジェクトの設定
        final Bundle fragmentArguments = new Bundle();
        Logger.v("builder=" + builder);

        // The fragment is created before the key listener is wrapped, because the wrapper's
        // Activity lookup closes over this instance.
        final AlertDialogFragment newFragment = new AlertDialogFragment();

        // Each call wraps the builder's own key listener, replacing any earlier wrapper, so showing
        // the same builder twice does not nest the wrappers. The Activity is fetched lazily because
        // the new fragment is not attached yet.
        builder.setCommonKeyListener(new IFunc<Activity>() {
            @Override
            public Activity invoke()
            {
                return newFragment.getActivity();
            }
        });
        // The Builder instance itself is stored, so listeners and flags set on it reach
        // onCreateDialog, onCancel and onDismiss through getBuilder(). setCommonKeyListener must
        // already have run so that its wrapper is part of what onCreateDialog builds.
        fragmentArguments.putSerializable(SERIAL_KEY_BUILDER, builder);
        newFragment.setArguments(fragmentArguments);
        // Cancelability is set on the fragment as well, because a DialogFragment applies its own
        // cancelable setting to the dialog it shows. The value comes from the Builder's
        // setCancelable override and defaults to true.
        newFragment.setCancelable(builder.isCancelable());

        // ダイアログの表示
        try {
            // show() adds the fragment under the tag and commits the transaction; committing after
            // the activity has saved its state throws IllegalStateException.
            newFragment.show(transaction, tag);
        }
        catch (IllegalStateException e) {
            Logger.d(new Throwable(), "catch IllegalStateException. e=" + e.getMessage());
            // Callers must handle a null handle. In this case mIsShowing is never set, so it stays
            // false.
            return null;
        }

        newFragment.mIsShowing.set(true);

        // ダイアログ操作用のオブジェクト取得
        final IDialog iDialog = new IDialog()
        {
			@Override
            public final void cancel()
            {
                // getDialog() is null before the fragment has created its dialog and after the
                // dialog is torn down, so in those windows cancel and dismiss simply do nothing.
                final Dialog dialog = newFragment.getDialog();
                if (dialog == null) {
                    return;
                }
                dialog.cancel();
            }

			@Override
            public final void dismiss()
            {
                final Dialog dialog = newFragment.getDialog();
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
            }

			@Override
            public final boolean isShowing()
            {
                // Reads the fragment's flag rather than Dialog.isShowing, so an answer is
                // available even before the dialog exists.
                return newFragment.mIsShowing.get();
            }
        };
        return iDialog;
    }

	@Override
    public final void onCancel(DialogInterface dialog)
    {
        // The finally block runs the base handling and clears the flag on every path. That
        // includes the early returns for a missing builder or listener, and any exception thrown
        // by the user's listener.
        try {
            // ビルダ取得
            final AlertDialogFragment.Builder builder = getBuilder();
            if (builder == null) {
                Logger.v("builder == null");
                return;
            }

            // OnCancelListener の実行
            if (builder.getOnCancelListener() == null) {
                return;
            }
            // The listener is dispatched here because the Builder's setOnCancelListener passes
            // null to the superclass and keeps the real listener only in its own field.
            builder.getOnCancelListener().onCancel(dialog);
        }
        finally {
            super.onCancel(dialog);
            mIsShowing.set(false);
        }
    }

	@Override
    public final void onDismiss(DialogInterface dialog)
    {
        // Mirrors onCancel: the user's dismiss listener, which the Builder never passes to
        // AlertDialog.Builder, runs here, and the finally block always clears the flag.
        try {
            // ビルダ取得
            final AlertDialogFragment.Builder builder = getBuilder();
            if (builder == null) {
                Logger.v("builder == null");
                return;
            }

            // OnDismissListener の実行
            if (builder.getOnDismissListener() == null) {
                return;
            }
            builder.getOnDismissListener().onDismiss(dialog);
        }
        finally {
            super.onDismiss(dialog);
            mIsShowing.set(false);
        }
    }

	/**
	 * Rebuilds the AlertDialog from the stored Builder each time the fragment needs a dialog. It
	 * then layers the fragment-only settings on top: touch-outside cancelling, the show hook and
	 * the soft keyboard mode.
	 */
	@Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // ビルダ取得
        final AlertDialogFragment.Builder builder = getBuilder();
        // Without a builder, the fragment falls back to the plain Dialog from DialogFragment, with
        // none of the builder's content.
        if (builder == null) {
            Logger.v("builder == null");
            return super.onCreateDialog(savedInstanceState);
        }

        // View が設定されている場合、View の親 View が設定されていても インフレートエラーとなるため、親からの子（自身）を除去
        final View view = builder.getView();
        // A View can have only one parent. A view still attached from an earlier dialog built from
        // the same Builder is detached first, so that create() can add it again.
        if (view != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // ダイアログ生成
        final AlertDialog result = builder.create();

        // UserDefine OnShowListener 接続
        result.setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
        // Touch-outside cancelling is set after create(), so it overrides the value that a custom
        // create action derives from isCancelable. It uses the Builder's separate flag, which
        // defaults to false. The show listener below does work that needs the dialog's buttons,
        // which are looked up once the dialog is shown.
        result.setOnShowListener(new OnShowListener()
        {
            @Override
            public final void onShow(DialogInterface dialog)
            {
                // AutoDismiss設定
                if (builder.isAutoDismiss() == false) {
                    // ボタンに任意のイベント設定
                    int[] buttons = new int[] {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL};
                    // With auto-dismiss off, each button that has a listener gets a View click
                    // handler that calls the listener directly. This replaces AlertDialog's own
                    // handler, which dismisses after the click, so the dialog stays open until
                    // code closes it. For example, if only a positive listener is set, the
                    // negative and neutral buttons are skipped by the null check and the positive
                    // button calls listener.onClick(result, BUTTON_POSITIVE).
                    for (int i = 0; i < buttons.length; i++) {
                        final int which =  buttons[i];
                        OnClickListener listener;
                        switch (buttons[i]) {
                        case Dialog.BUTTON_POSITIVE:
                            listener = builder.getPositiveListener();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            listener = builder.getNegativeListener();
                            break;
                        case Dialog.BUTTON_NEUTRAL:
                            listener = builder.getNeutralListener();
                            break;
                        default:
                            listener = null;
                            break;
                        }

                        if (listener == null) {
                            continue;
                        }

                        final Button b = result.getButton(which);
                        // getButton can return null, for example when no button of that kind was
                        // added; such a slot is skipped.
                        if (b == null) {
                            continue;
                        }
                        // The listener is copied to a final local so the anonymous handler
                        // captures this iteration's listener; which is likewise final per
                        // iteration.
                        final OnClickListener l = listener;
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                if (l != null) {
                                    l.onClick(result, which);
                                }
                            }
                        });
                    }
                }

                // ユーザ定義のOnShowListenerのイベント呼び出し
                if (builder.getOnShowListener() != null) {
                    // The user's OnShowListener runs after the buttons are rewired, so it sees the
                    // final click handlers.
                    builder.getOnShowListener().onShow(dialog);
                }
            }
        });

        // キーボード対応
        if (builder.isShowKeyboard()) {
            // Makes the soft keyboard visible whenever the dialog window gets input focus; this is
            // off by default.
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return result;
    }

    /**
     * Bundle よりビルダ取得
     */
    private final Builder getBuilder()
    {
        final Builder builder;
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }

        // Returns null when the argument bundle is missing, or when reading or casting the entry
        // fails (in which case a warning is logged). Every caller treats null as "no builder" and
        // falls back.
        try {
            builder = (Builder)bundle.getSerializable(SERIAL_KEY_BUILDER);
            Logger.v("builder=" + builder);
        }
        catch (Exception e) {
            Logger.w(e);
            return null;
        }
        return builder;
    }

    //////////////////////////////////////////////////////
    // Builder class
    //////////////////////////////////////////////////////
    /**
     * AlertDialog.Build をそのままシリアライズして使おうとすると、Builder に持っている
     * コンテキストがシリアライズ化できず、dialog表示不可になる問題の回避にて、ユーザ定義
     * のイベントを持つ AlertDialog.Builder で回避させる。
     */
    public static final class Builder extends AlertDialog.Builder implements Serializable {
        // シリアライズ付加情報
        private static final long serialVersionUID = 1L;

        /**
         * Receives the resource ID of the tapped entry rather than its index; see setItems(int,
         * OnResourceItemClickListener).
         */
        public static interface OnResourceItemClickListener {
            void onClick(DialogInterface dialog, int typeId);
        }

        /**
         * Used to resolve string and array resources in the button and setItems overloads. Being
         * transient, it is left out if the builder goes through Java serialization.
         */
        private final transient Context mContext;

        /**
         * コンストラクタ
         * @param context Context コンテキスト
         */
        public Builder(Context context) {
            // Java requires the superclass constructor to run first, so the null check follows it.
            super(context);
            if (context == null) {
                throw new NullPointerException("Context Object is null.");
            }
            mContext = context;
        }

        /**
         * コンストラクタ
         * @param context Context コンテキスト
         * @param theme ダイアログテーマ ID
         */
        public Builder(Context context, int theme) {
            super(context, theme);
            if (context == null) {
                throw new NullPointerException("Context Object is null.");
            }
            mContext = context;
        }

        //////////////////////////////////////////////////////
        // Override AlertDialog class Method
        //////////////////////////////////////////////////////

        @Override
        public final AlertDialog.Builder setView(View view)
        {
            // The view is remembered so that onCreateDialog can detach it from an old parent
            // before the dialog is rebuilt.
            mView = view;
            return super.setView(view);
        }

        @Override
        public final AlertDialog.Builder setCancelable(boolean cancelable)
        {
            // Recorded because show() copies the value to the fragment, and a custom create action
            // reapplies it to its own dialog.
            mIsCancelable = cancelable;
            return super.setCancelable(cancelable);
        }

        @Override
        public final AlertDialog.Builder setPositiveButton(CharSequence text, final OnClickListener listener)
        {
            // The text and listener are recorded as well as passed on, so that onShow can rewire
            // the button when auto-dismiss is off.
            mPositiveText = text;
            mPositiveListener = listener;
            return super.setPositiveButton(text, listener);
        }

        @Override
        public final AlertDialog.Builder setPositiveButton(int textId, OnClickListener listener)
        {
            // Resolves the resource ID to text and goes through the CharSequence overload, so the
            // recorded text is always a CharSequence.
            return setPositiveButton(mContext.getString(textId), listener);
        }

        @Override
        public final AlertDialog.Builder setNegativeButton(CharSequence text, final OnClickListener listener)
        {
            mNegativeText = text;
            mNegativeListener = listener;
            return super.setNegativeButton(text, listener);
        }

        @Override
        public final AlertDialog.Builder setNegativeButton(int textId, OnClickListener listener)
        {
            return setNegativeButton(mContext.getString(textId), listener);
        }

        @Override
        public final AlertDialog.Builder setNeutralButton(CharSequence text, final OnClickListener listener)
        {
            mNeutralText = text;
            mNeutralListener = listener;
            return super.setNeutralButton(text, listener);
        }

        @Override
        public final AlertDialog.Builder setNeutralButton(int textId, OnClickListener listener)
        {
            return setNeutralButton(mContext.getString(textId), listener);
        }

        @Override
        public final AlertDialog.Builder setOnCancelListener(OnCancelListener listener)
        {
            mOnCancelListener = listener;
            // Only null goes to the superclass. The listener is kept here and is either dispatched
            // by AlertDialogFragment.onCancel or set directly on the dialog by the custom create
            // path.
            return super.setOnCancelListener(null);
        }

        @Override
        public final AlertDialog.Builder setOnKeyListener(OnKeyListener listener)
        {
            mOnKeyListener = listener;
            // The raw listener is stored for later wrapping. Calling this after show() has wrapped
            // it replaces the wrapper on the superclass with this unwrapped listener.
            return super.setOnKeyListener(listener);
        }

        /**
         * Installs on the superclass a wrapper around the stored user key listener and leaves
         * mOnKeyListener unchanged, so repeated calls do not nest wrappers. The Activity function
         * is evaluated only when a key arrives.
         */
        private void setCommonKeyListener(IFunc<Activity> getActivityFunc)
        {
            super.setOnKeyListener(getCommonDialogKeyListener(mOnKeyListener, getActivityFunc));
        }

        /**
         * Without a create action, or when the action returns null, this is plain
         * AlertDialog.Builder.create(). Otherwise the supplied dialog is configured by reflection:
         * the builder's internal "P" object has its apply method invoked with the dialog's
         * "mAlert" field, and then cancelability, listeners and a key wrapper are set on it. Any
         * exception on that path returns a fresh super.create() dialog instead of the supplied
         * one.
         */
        @Override
        public final AlertDialog create()
        {
        	final IFunc<AlertDialog> createDialogAction = getCreateDialogAction();
        	if (createDialogAction == null) {
        		return super.create();
        	}

        	final AlertDialog result = createDialogAction.invoke();

        	if (result == null) {
        		return super.create();
        	}

            // 適用
            
            	try {
            		Field pField = AlertDialog.Builder.class.getDeclaredField("P");
            		pField.setAccessible(true);
            		Object P = pField.get(this);
            		if (P == null) {
            			return super.create();
            		}

            		Class<?> alertControllerClass = Class.forName("com.android.internal.app.AlertController");
            		
            		if (alertControllerClass == null) {
            			return super.create();
            		}

            		Method applyMethod = P.getClass().getMethod("apply", alertControllerClass);
            		if (applyMethod == null) {
            			return super.create();
            		}
            		applyMethod.setAccessible(true);

            		Field mAlertField = AlertDialog.class.getDeclaredField("mAlert");
            		if (mAlertField == null) {
            			return super.create();
            		}
            		mAlertField.setAccessible(true);

            		Object mAlert = mAlertField.get(result);

            		applyMethod.invoke(P, new Object[] {mAlert});
            		
            		final boolean isCancelable = isCancelable();
            		result.setCancelable(isCancelable);
            		// Touch-outside cancelling follows isCancelable here. In the fragment path,
            		// onCreateDialog afterwards overwrites it with isCanceledOnTouchOutside.
            		result.setCanceledOnTouchOutside(isCancelable);
            		// The stored cancel and dismiss listeners are set directly on the supplied
            		// dialog.
            		result.setOnCancelListener(getOnCancelListener());
            		result.setOnDismissListener(getOnDismissListener());
            		final OnKeyListener onKeyListener = getOnKeyListener();
                    Logger.i("result.setOnKeyListener. general listener:%s", mFuncToGetCommonDialogKeyListner);
            		// This path wraps the raw user key listener again, using the dialog's owner
            		// activity as the Activity source; that activity is null if none was set on
            		// the dialog.
            		result.setOnKeyListener(getCommonDialogKeyListener(onKeyListener, new IFunc<Activity>() {
            		    @Override
            		    public Activity invoke()
            		    {
            		        return result.getOwnerActivity();
            		    }
            		}));

            		return result;
            	} catch (Exception e) {
            		return super.create();
            	}
        }

        @Override
        public final Builder setOnDismissListener(OnDismissListener onDismissListener)
        {
            // Stored only, never passed to the superclass; AlertDialogFragment.onDismiss or the
            // custom create path dispatches it.
            mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * show時処理の設定
         * @param onShowListener
         */
        public final Builder setOnShowListener(OnShowListener onShowListener)
        {
            mOnShowListener = onShowListener;
            return this;
        }

        /**
         * Each click maps the tapped index to the resource ID at that position in the typed array,
         * or 0 if the entry is not a resource, and passes it to the listener. For example, tapping
         * index 2 reports the ID of the array's third entry. With a null listener, the items are
         * shown with no click handler. The TypedArray stays referenced by the listener because
         * every click reads from it.
         */
        @SuppressLint("Recycle")
        public final Builder setItems(int itemsId, final OnResourceItemClickListener listener)
        {
            OnClickListener l = null;

            if (listener != null) {
                final TypedArray items = mContext.getResources().obtainTypedArray(itemsId);

                if (items != null) {
                    l = new OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            final int typeId = items.getResourceId(which, 0);
                            listener.onClick(dialog, typeId);
                        }
                    };
                }

            }
            return (Builder)super.setItems(itemsId, l);
        }

        //////////////////////////////////////////////////////
        // Member attribute
        //////////////////////////////////////////////////////
        private transient View                  mView                = null;

        /**
         * The listener and view fields are transient, so Java serialization of the builder writes
         * only the flags and button texts.
         */
        private transient OnDismissListener     mOnDismissListener   = null;

        private transient OnCancelListener      mOnCancelListener    = null;

        private transient OnShowListener        mOnShowListener      = null;

        private transient OnKeyListener        mOnKeyListener        = null;

        private transient OnClickListener       mPositiveListener    = null;

        private transient OnClickListener       mNegativeListener    = null;

        private transient OnClickListener       mNeutralListener     = null;
        
        /**
         * Optional factory for the dialog that create() fills in; null means the standard dialog.
         */
        private transient IFunc<AlertDialog>    mCreateDialogAction  = null;

        private boolean                         mIsCancelable        = true;

        private boolean                         mIsShowKeyboard      = false;

        /**
         * True leaves AlertDialog's dismiss-on-click behavior in place; false makes onShow rewire
         * the buttons so that clicks keep the dialog open.
         */
        private boolean                         mIsAutoDismiss       = true;

        private CharSequence                    mPositiveText        = null;

        private CharSequence                    mNegativeText        = null;

        private CharSequence                    mNeutralText         = null;

        /**
         * Kept separate from mIsCancelable; only onCreateDialog reads it.
         */
        private boolean                         mIsCanceledOnTouchOutside = false;

        //////////////////////////////////////////////////////
        // Member property
        //////////////////////////////////////////////////////

        public final View getView()
        {
            return mView;
        }

        public final OnDismissListener getOnDismissListener()
        {
            return mOnDismissListener;
        }

        public final OnCancelListener getOnCancelListener()
        {
            return mOnCancelListener;
        }

        public final OnShowListener getOnShowListener()
        {
            return mOnShowListener;
        }

        public final OnKeyListener getOnKeyListener()
        {
            return mOnKeyListener;
        }

        public final boolean isCancelable()
        {
            return mIsCancelable;
        }

        public final boolean isCanceledOnTouchOutside()
        {
            return mIsCanceledOnTouchOutside;
        }

        public final Builder setCanceledOnTouchOutside(boolean cancel)
        {
            mIsCanceledOnTouchOutside = cancel;
            return this;
        }

        public final boolean isShowKeyboard()
        {
            return mIsShowKeyboard;
        }

        public final Builder setIsShowKeyboard(boolean isShowKeyboard)
        {
            mIsShowKeyboard = isShowKeyboard;
            return this;
        }

        /**
         * ダイアログを閉じるか？
         *  デフォルトは閉じる
         */
        public final boolean isAutoDismiss()
        {
            return mIsAutoDismiss;
        }

        /**
         * ダイアログを閉じるか設定
         * @param isAutoDismiss
         */
        public final Builder setIsAutoDismiss(boolean isAutoDismiss)
        {
            mIsAutoDismiss = isAutoDismiss;
            return this;
        }

        public final CharSequence getPositiveText()
        {
            return mPositiveText;
        }

        public final OnClickListener getPositiveListener()
        {
            return mPositiveListener;
        }

        public final CharSequence getNegativeText()
        {
            return mNegativeText;
        }

        public final OnClickListener getNegativeListener()
        {
            return mNegativeListener;
        }

        public final CharSequence getNeutralText()
        {
            return mNeutralText;
        }

        public final OnClickListener getNeutralListener()
        {
            return mNeutralListener;
        }

		public final IFunc<AlertDialog> getCreateDialogAction() {
			return mCreateDialogAction;
		}

		public final Builder setCreateDialogAction(IFunc<AlertDialog> createDialogAction) {
			mCreateDialogAction = createDialogAction;
			return this;
		}        
    }

    /**
     * Key under which show() stores the Builder in the fragment arguments and getBuilder() reads
     * it back.
     */
    private static final String SERIAL_KEY_BUILDER = "builder";

    /**
     * Static, so one function serves every dialog in the process. It is read on each key event, so
     * setting or clearing it also affects dialogs that are already showing.
     */
    private static IFunc1<Activity, OnKeyListener> mFuncToGetCommonDialogKeyListner = null;

    public static void setFuncToGetCommonDialogKeyListener(IFunc1<Activity, OnKeyListener> func)
    {
        Logger.i("set func to GetCommonDialogKeyListner. func:%s", func);
        mFuncToGetCommonDialogKeyListner = func;
    }

    /**
     * The shared listener, built for the Activity returned by getActivityFunc, gets each event
     * first, and a true result consumes it. Otherwise the dialog's own listener decides, and with
     * neither the event is left unhandled. The Activity passed in can be null, for example when
     * getActivity() is called on a detached fragment.
     */
    private static OnKeyListener getCommonDialogKeyListener(final OnKeyListener originalKeyListener, final IFunc<Activity> getActivityFunc)
    {
        return new OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                Logger.i("alertdialog onkey");
                if (mFuncToGetCommonDialogKeyListner != null) {
                    final OnKeyListener listener = mFuncToGetCommonDialogKeyListner.invoke(getActivityFunc.invoke());
                    if (listener != null) {
                        if (listener.onKey(dialog, keyCode, event)) {
                            return true;
                        }
                    }
                }
                if (originalKeyListener != null) {
                    return originalKeyListener.onKey(dialog, keyCode, event);
                }
                return false;
            }
        };
    }
}
