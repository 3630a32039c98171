package jp.quavirel.px02.stationtv.commonLib.android.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

/**
 * 画面/コントロール操作関連ヘルパー処理
 *
 */
public final class ViewHelper
{
    /* [Public] Methods */

    /**
     * ビューを取得します。
     * 
     * @param <TResult>
     *     ビューの型。
     * @param activity
     *     {@link Activity}オブジェクト。
     * @param id
     *     ビューID。
     * @return
     *     取得されたビュー。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends View> TResult findViewById(final Activity activity, final int id)
    {
        if (activity == null)
        {
            // A null activity returns null, the same as a missing view, so callers cannot tell the
            // two apart.
            return null;
        }

        // The cast is unchecked because of erasure. If the view is not a TResult, the
        // ClassCastException occurs at the caller's assignment, not here. Null means no view
        // matched.
        return (TResult)activity.findViewById(id);
    }


    /**
     * ビューを取得します。
     * 
     * @param <TResult>
     *     ビューの型。
     * @param dialog
     *     {@link Dialog}オブジェクト。
     * @param id
     *     ビューID。
     * @return
     *     取得されたビュー。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends View> TResult findViewById(final Dialog dialog, final int id)
    {
        if (dialog == null)
        {
            return null;
        }

        // This is the same unchecked cast as the Activity overload. A type mismatch fails at the
        // caller.
        return (TResult)dialog.findViewById(id);
    }


    /**
     * ビューを取得します。
     * 
     * @param <TResult>
     *     ビューの型。
     * @param window
     *     {@link Window}オブジェクト。
     * @param id
     *     ビューID。
     * @return
     *     取得されたビュー。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends View> TResult findViewById(final Window window, final int id)
    {
        if (window == null)
        {
            return null;
        }

        // This is the same unchecked cast. A type mismatch surfaces where the caller assigns the
        // result.
        return (TResult)window.findViewById(id);
    }


    /**
     * ビューを取得します。
     * 
     * @param <TResult>
     *     ビューの型。
     * @param view
     *     ルートとなる{@link View}オブジェクト。
     * @param id
     *     ビューID。
     * @return
     *     取得されたビュー。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends View> TResult findViewById(final View view, final int id)
    {
        if (view == null)
        {
            return null;
        }

        // The search includes the root view itself as well as its descendants.
        return (TResult)view.findViewById(id);
    }


    /**
     * タグを指定してビューを取得します。
     * 
     * @param <TResult>
     *     ビューの型。
     * @param view
     *     ルートとなる{@link View}オブジェクト。
     * @param tag
     *     タグ。
     * @return
     *     取得されたビュー。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends View> TResult findViewWithTag(final View view, final Object tag)
    {
        // A null tag is rejected here instead of being passed on to the view.
        if ((view == null) || (tag == null))
        {
            return null;
        }

        // The view's own tag and those of its descendants are compared with equals.
        return (TResult)view.findViewWithTag(tag);
    }


    /**
     * Fragmentを取得します。
     * 
     * @param <TResult>
     *     Fragmentの型。
     * @param activity
     *     {@link Activity}オブジェクト。
     * @param id
     *     Fragment ID。
     * @return
     *     取得されたFragment。
     */
    public static final <TResult extends Fragment> TResult findFragmentById(final Activity activity, final int id)
    {
        if (activity == null)
        {
            return null;
        }

        // The manager overload handles a null manager.
        final FragmentManager manager = activity.getFragmentManager();
        return ViewHelper.findFragmentById(manager, id);
    }


    /**
     * Fragmentを取得します。
     * 
     * @param <TResult>
     *     Fragmentの型。
     * @param manager
     *     {@link FragmentManager}オブジェクト。
     * @param id
     *     Fragment ID。
     * @return
     *     取得されたFragment。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends Fragment> TResult findFragmentById(final FragmentManager manager, final int id)
    {
        if (manager == null)
        {
            return null;
        }

        // The cast is unchecked, so a fragment of another type fails at the caller's assignment.
        return (TResult)manager.findFragmentById(id);
    }


    /**
     * Fragmentを取得します。
     * 
     * @param <TResult>
     *     Fragmentの型。
     * @param activity
     *     {@link Activity}オブジェクト。
     * @param tag
     *     Fragmentタグ。
     * @return
     *     取得されたFragment。
     */
    public static final <TResult extends Fragment> TResult findFragmentByTag(final Activity activity, final String tag)
    {
        // The tag is checked before the manager is fetched, so a null tag never reaches the
        // manager.
        if ((activity == null) || (tag == null))
        {
            return null;
        }

        final FragmentManager manager = activity.getFragmentManager();
        return ViewHelper.findFragmentByTag(manager, tag);
    }


    /**
     * Fragmentを取得します。
     * 
     * @param <TResult>
     *     Fragmentの型。
     * @param manager
     *     {@link FragmentManager}オブジェクト。
     * @param tag
     *     Fragmentタグ。
     * @return
     *     取得されたFragment。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends Fragment> TResult findFragmentByTag(final FragmentManager manager, final String tag)
    {
        if ((manager == null) || (tag == null))
        {
            return null;
        }

        // This is the same unchecked cast as the ID lookup.
        return (TResult)manager.findFragmentByTag(tag);
    }


    /**
     * Preferenceを取得します。
     * 
     * @param <TResult>
     *     Preferenceの型。
     * @param manager
     *     {@link PreferenceManager}オブジェクト。
     * @param key
     *     Preferenceキー。
     * @return
     *     取得されたPreference。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends Preference> TResult findPreference(final PreferenceManager manager, final CharSequence key)
    {
        if (manager == null)
        {
            return null;
        }

        // The key is not checked for null here, unlike the tag lookups. It is passed on as given.
        return (TResult)manager.findPreference(key);
    }


    /**
     * Preferenceを取得します。
     * 
     * @param <TResult>
     *     Preferenceの型。
     * @param fragment
     *     {@link PreferenceFragment}オブジェクト。
     * @param key
     *     Preferenceキー。
     * @return
     *     取得されたPreference。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends Preference> TResult findPreference(final PreferenceFragment fragment, final CharSequence key)
    {
        if (fragment == null)
        {
            return null;
        }

        // The cast is unchecked, and the key is passed on without a null check.
        return (TResult)fragment.findPreference(key);
    }


    /**
     * Preferenceを取得します。
     * 
     * @param <TResult>
     *     Preferenceの型。
     * @param group
     *     {@link PreferenceGroup}オブジェクト。
     * @param key
     *     Preferenceキー。
     * @return
     *     取得されたPreference。
     */
    @SuppressWarnings("unchecked")
    public static final <TResult extends Preference> TResult findPreference(final PreferenceGroup group, final CharSequence key)
    {
        if (group == null)
        {
            return null;
        }

        // The cast is unchecked, and the key is passed on without a null check.
        return (TResult)group.findPreference(key);
    }


    /* [Private] Constructors */

    private ViewHelper()
    {
    }
}
