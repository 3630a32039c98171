/*
 * Sends toast requests as service intents instead of calling Toast directly. The showLong and
 * showShort overloads turn a resource id into text with Context.getText, use false when isService
 * is not given, fix the duration at Toast.LENGTH_LONG or Toast.LENGTH_SHORT, and all end in
 * showToast. showToast builds the intent with IntentFactory under Transition.COMMON and hands it
 * to ReservationUtility.transfer as IntentType.SERVICE. cancelToast takes the same route with a
 * cancel intent and no duration. Each public method returns the boolean that transfer gives back.
 */
package jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.IntentType;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.IReservationConstant.Transition;

/**
 * Toast を行うクラスです。
 *
 */
public final class Toaster
{
    /*
     * 構築関数
     */

    /**
     * {@link Toaster} オブジェクトの生成を禁止します。
     */
    private Toaster()
    {
        // NOP
    }

    /*
     * クラス・メソッド
     */

    public static final boolean showLong(final Context context, final int resId, final Object... args)
    {
        // Shorthand for the non-service case: isService is passed as false, and resId and args are
        // forwarded unchanged.
        return (showLong(context, false, resId, args));
    }

    public static final boolean showLong(final Context context, final boolean isService, final int resId,
            final Object... args)
    {
        // Checked here because context is needed to resolve resId before any intent is built; the
        // CharSequence overloads do no such check of their own.
        if (context == null)
        {
            throw new NullPointerException("Context Object is null.");
        }

        // The resource text is resolved on the caller's side, so the intent carries text rather
        // than a resource id; args are passed along untouched.
        final CharSequence text = context.getText(resId);

        return (showLong(context, isService, text, args));
    }

    public static final boolean showLong(final Context context, final CharSequence text, final Object... args)
    {
        return (showLong(context, false, text, args));
    }

    public static final boolean showLong(final Context context, final boolean isService, final CharSequence text,
            final Object... args)
    {
        // The only difference between the long and short paths is this constant, which then
        // travels inside the intent.
        final int duration = Toast.LENGTH_LONG;

        return (showToast(context, duration, isService, text, args));
    }

    public static final boolean showShort(final Context context, final int resId, final Object... args)
    {
        return (showShort(context, false, resId, args));
    }

    public static final boolean showShort(final Context context, final boolean isService, final int resId,
            final Object... args)
    {
        if (context == null)
        {
            throw new NullPointerException("Context Object is null.");
        }

        final CharSequence text = context.getText(resId);

        return (showShort(context, isService, text, args));
    }

    public static final boolean showShort(final Context context, final CharSequence text, final Object... args)
    {
        return (showShort(context, false, text, args));
    }

    public static final boolean showShort(final Context context, final boolean isService, final CharSequence text,
            final Object... args)
    {
        final int duration = Toast.LENGTH_SHORT;

        return (showToast(context, duration, isService, text, args));
    }

    /**
     * The common sink for every show call: it creates the intent, then sends it as a service
     * intent and returns the transfer result.
     */
    private static final boolean showToast(final Context context, final int duration, final boolean isService,
            final CharSequence text, final Object... args)
    {
        // Intent オブジェクトの生成
        final Transition transition = Transition.COMMON;
        final Intent intent = IntentFactory.createShowToast(context, transition, duration, isService, text, args);

        // 遷移処理
        final IntentType intentType = IntentType.SERVICE;

        return (ReservationUtility.transfer(context, intentType, intent));
    }

    /**
     * Cancel counterpart of showLong and showShort: it resolves resId the same way but carries no
     * duration or isService flag.
     */
    public static final boolean cancelToast(final Context context, final int resId, final Object... args)
    {
        if (context == null)
        {
            throw new NullPointerException("Context Object is null.");
        }

        final CharSequence text = context.getText(resId);

        return (cancelToast(context, text, args));
    }

    public static final boolean cancelToast(final Context context, final CharSequence text, final Object... args)
    {
        // Intent オブジェクトの生成
        final Transition transition = Transition.COMMON;
        // Built under the same Transition.COMMON as the show intents and sent the same way as a
        // service intent.
        final Intent intent = IntentFactory.createCancelToast(context, transition, text, args);

        // 遷移処理
        final IntentType intentType = IntentType.SERVICE;

        return (ReservationUtility.transfer(context, intentType, intent));
    }
}
