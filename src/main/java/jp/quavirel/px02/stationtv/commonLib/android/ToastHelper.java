package jp.quavirel.px02.stationtv.commonLib.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.Tuple;
import jp.quavirel.px02.stationtv.commonLib.Utility;
import jp.quavirel.px02.stationtv.commonLib.threading.NamedThreadFactory;
import jp.quavirel.px02.stationtv.commonLib.threading.ThreadManager;

/**
 * <p>
 * About ToastHelper:<br>
 * This is an alternative class to the Toast class that controls the display in
 * more detail. Consecutive toasts extend the total display time, and the
 * current toast is hidden after its scheduled delay.
 * </p>
 */
public final class ToastHelper {
    /**
     * Hide delays per duration. Each shown toast adds its delay to sTotalDelayInMillis, and
     * removes it once when hidden or cancelled.
     */
    private final static int LONG_DELAY_IN_MILLISECONDS = 3500;
    private final static int SHORT_DELAY_IN_MILLISECONDS = 2000;
    /**
     * Guards sRecent and serialises showing, cancelling and the scheduled hides.
     */
    private final static Object sSyncRoot = new Object();
    private final static ScheduledThreadPoolExecutor sThreadPool = ThreadManager
            .getThreadPool(ToastHelper.class.hashCode());
    /**
     * The most recently shown toast: its toast, text, pending hide and release action. It is
     * written only under sSyncRoot and is not cleared when the toast times out, so later calls may
     * cancel a toast already hidden; the release action tolerates that.
     */
    private static Tuple.Quartet<Toast, String, ScheduledFuture<?>, IDelegate.IAction> sRecent = null;
    /**
     * Sum of the delays of shown toasts not yet released; zero means no chain of toasts is
     * running.
     */
    private static AtomicLong sTotalDelayInMillis = new AtomicLong(0);
    /**
     * Start of the current chain, taken from System.nanoTime so wall-clock changes do not shift
     * it.
     */
    private static AtomicLong sPreviousDisplayInMillis = new AtomicLong(0);

    static {
        sThreadPool.setThreadFactory(new NamedThreadFactory(ToastHelper.class.getSimpleName()));
    }

    /**
     * Shows a message with duration "long".
     * 
     * @param context    Context used to create the toast; must not be null.
     * @param resourceId String resource id of the message.
     * @param formatArg  Arguments referenced by the format specifiers in the format
     *                   string.<br>
     *                   If there are more arguments than format specifiers, the
     *                   extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showLong(Context context, int resourceId, Object... formatArg) {
        return showLong(context, false, resourceId, formatArg);
    }

    /**
     * Shows a message with duration "long".
     * 
     * @param context    Context used to create the toast; must not be null.
     * @param force      If true, the current toast is cancelled before showing.<br>
     *                   If false, it is cancelled only when its text equals the
     *                   new text.
     * @param resourceId String resource id of the message.
     * @param formatArg  Arguments referenced by the format specifiers in the format
     *                   string.<br>
     *                   If there are more arguments than format specifiers, the
     *                   extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showLong(Context context, boolean force, int resourceId, Object... formatArg) {
        // Checked here because getText runs before show() can check the context.
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        return showLong(context, force, context.getText(resourceId), formatArg);
    }

    /**
     * Shows a message with duration "long".
     * 
     * @param context   Context used to create the toast; must not be null.
     * @param text      Message.
     * @param formatArg Arguments referenced by the format specifiers in the format
     *                  string.<br>
     *                  If there are more arguments than format specifiers, the
     *                  extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showLong(Context context, CharSequence text, Object... formatArg) {
        return showLong(context, false, text, formatArg);
    }

    /**
     * Shows a message with duration "long".
     * 
     * @param context   Context used to create the toast; must not be null.
     * @param force     If true, the current toast is cancelled before showing.<br>
     *                  If false, it is cancelled only when its text equals the
     *                  new text.
     * @param text      Message.
     * @param formatArg Arguments referenced by the format specifiers in the format
     *                  string.<br>
     *                  If there are more arguments than format specifiers, the
     *                  extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showLong(Context context, boolean force, CharSequence text, Object... formatArg) {
        return show(context, Toast.LENGTH_LONG, force, text, formatArg);
    }

    /**
     * Make a standard long toast. (Need to call show() for display)
     * 
     * @param context   Context used to create the toast; must not be null.
     * @param text      Message.
     * @param formatArg Arguments referenced by the format specifiers in the format
     *                  string.<br>
     *                  If there are more arguments than format specifiers, the
     *                  extra arguments are ignored.
     * @return Toast object; call show() to display it.
     */
    public final static Toast makeLong(Context context, CharSequence text, Object... formatArg) {
        // This toast is not stored in sRecent, so cancel() and the delay chain never see it.
        return make(context, Toast.LENGTH_LONG, text, formatArg).getA();
    }

    /**
     * Shows a message with duration "short".
     * 
     * @param context    Context used to create the toast; must not be null.
     * @param resourceId String resource id of the message.
     * @param formatArg  Arguments referenced by the format specifiers in the format
     *                   string.<br>
     *                   If there are more arguments than format specifiers, the
     *                   extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showShort(Context context, int resourceId, Object... formatArg) {
        return showShort(context, false, resourceId, formatArg);
    }

    /**
     * Shows a message with duration "short".
     * 
     * @param context    Context used to create the toast; must not be null.
     * @param force      If true, the current toast is cancelled before showing.<br>
     *                   If false, it is cancelled only when its text equals the
     *                   new text.
     * @param resourceId String resource id of the message.
     * @param formatArg  Arguments referenced by the format specifiers in the format
     *                   string.<br>
     *                   If there are more arguments than format specifiers, the
     *                   extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showShort(Context context, boolean force, int resourceId, Object... formatArg) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        return showShort(context, force, context.getText(resourceId), formatArg);
    }

    /**
     * Shows a message with duration "short".
     * 
     * @param context   Context used to create the toast; must not be null.
     * @param text      Message.
     * @param formatArg Arguments referenced by the format specifiers in the format
     *                  string.<br>
     *                  If there are more arguments than format specifiers, the
     *                  extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showShort(Context context, CharSequence text, Object... formatArg) {
        return showShort(context, false, text, formatArg);
    }

    /**
     * Shows a message with duration "short".
     * 
     * @param context   Context used to create the toast; must not be null.
     * @param force     If true, the current toast is cancelled before showing.<br>
     *                  If false, it is cancelled only when its text equals the
     *                  new text.
     * @param text      Message.
     * @param formatArg Arguments referenced by the format specifiers in the format
     *                  string.<br>
     *                  If there are more arguments than format specifiers, the
     *                  extra arguments are ignored.
     * @return The Toast object that was shown.
     */
    public final static Toast showShort(Context context, boolean force, CharSequence text, Object... formatArg) {
        return show(context, Toast.LENGTH_SHORT, force, text, formatArg);
    }

    /**
     * Make a standard short toast. (Need to call show() for display)
     * 
     * @param context   Context used to create the toast; must not be null.
     * @param text      Message.
     * @param formatArg Arguments referenced by the format specifiers in the format
     *                  string.<br>
     *                  If there are more arguments than format specifiers, the
     *                  extra arguments are ignored.
     * @return Toast object; call show() to display it.
     */
    public final static Toast makeShort(Context context, CharSequence text, Object... formatArg) {
        return make(context, Toast.LENGTH_SHORT, text, formatArg).getA();
    }

    /**
     * Shows a toast and schedules its hide. Unless forced or repeating the current text, the new
     * toast is queued after those already running rather than replacing them.
     */
    private final static Toast show(Context context, int type, boolean force, CharSequence text, Object... formatArg) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }
        Tuple.Duo<Toast, String> tt = make(context, type, text, formatArg);
        final Toast resultToast = tt.getA();
        final String newText = Utility.nvl(tt.getB(), "");
        final long delayInMillis = (type == Toast.LENGTH_LONG) ? LONG_DELAY_IN_MILLISECONDS : SHORT_DELAY_IN_MILLISECONDS;

        // Lets the release run at most once for this toast, whether triggered by its scheduled
        // hide, by a later show, or by cancel().
        final AtomicBoolean isCanceled = new AtomicBoolean(false);
        final IDelegate.IAction postAction = new IDelegate.IAction() {
            @Override
            public void invoke() {
                if (isCanceled.get()) {
                    return;
                }
                // Keeps the total from dropping below zero.
                if ((sTotalDelayInMillis.addAndGet(-delayInMillis)) < 0) {
                    sTotalDelayInMillis.set(0);
                }
                isCanceled.set(true);
            }
        };

        final IDelegate.IAction showAction = new IDelegate.IAction() {
            @Override
            public final void invoke() {
                resultToast.show();
                // This is the total after adding this toast's delay.
                long beforeTotalDelayInMillis = sTotalDelayInMillis.addAndGet(delayInMillis);
                long nowDisplayInMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
                long previousDisplayInMillis;
                // A total equal to this delay alone means nothing else was running, so a new chain
                // starts now.
                if (beforeTotalDelayInMillis == delayInMillis) {
                    sPreviousDisplayInMillis.set(nowDisplayInMillis);
                    previousDisplayInMillis = nowDisplayInMillis;
                } else {
                    previousDisplayInMillis = sPreviousDisplayInMillis.get();
                }
                long displayedMillis = (nowDisplayInMillis - previousDisplayInMillis);
                // Remaining chain time, but never less than this toast's own delay. Example with
                // long toasts: the first at t=0 gives total 3500 and a hide at 3500. A second with
                // other text at t=1000 gives total 7000 and elapsed 1000, so it hides after 6000
                // ms, at t=7000.
                long invokedDelayInMillis = (beforeTotalDelayInMillis - displayedMillis) >= delayInMillis
                        ? (beforeTotalDelayInMillis - displayedMillis)
                        : delayInMillis;
                ScheduledFuture<?> scheduledFuture = sThreadPool.schedule(new Runnable() {
                    @Override
                    public final void run() {
                        // Holds the lock so a hide cannot interleave with a show or cancel that is
                        // releasing the same toast.
                        synchronized (sSyncRoot) {
                            resultToast.cancel();
                            postAction.invoke();
                        }
                    }
                }, invokedDelayInMillis, TimeUnit.MILLISECONDS);
                // Only the newest toast is remembered; earlier ones keep their own scheduled
                // hides.
                sRecent = new Tuple.Quartet<Toast, String, ScheduledFuture<?>, IDelegate.IAction>(resultToast, newText,
                        scheduledFuture, postAction);
            }
        };

        synchronized (sSyncRoot) {
            if (sRecent == null) {
                showAction.invoke();
                return resultToast;
            }

            final Tuple.Quartet<Toast, String, ScheduledFuture<?>, IDelegate.IAction> previousRecent = sRecent;
            String previousText = Utility.nvl(previousRecent.getB(), "");

            // Force or identical text replaces the previous toast. Its release removes its delay
            // from the total, so a new chain starts. Example: the same long text again at t=1000
            // hides at t=4500 instead of t=7000.
            if (force || previousText.equals(newText)) {
                // cancel(false) does not interrupt a hide already running. That hide waits on
                // sSyncRoot and then finds the release already done.
                previousRecent.getC().cancel(false);
                previousRecent.getA().cancel();
                previousRecent.getD().invoke();
            }

            showAction.invoke();
            return resultToast;
        }
    }

    /**
     * Make a toast with the given duration. (Need to call show() for display)
     * 
     * @param context   Context used to create the toast; must not be null.
     * @param duration  Use Toast.LENGTH_LONG or Toast.LENGTH_SHORT.
     * @param text      Message.
     * @param formatArg Arguments referenced by the format specifiers in the format
     *                  string.<br>
     *                  If there are more arguments than format specifiers, the
     *                  extra arguments are ignored.
     * @return Toast and formatted message.
     */
    @SuppressLint("ShowToast")
    private final static Tuple.Duo<Toast, String> make(Context context, int duration, CharSequence text,
            Object... formatArg) {
        if (context == null) {
            throw new NullPointerException("Context Object is null.");
        }

        // Formats with the configuration locale, falling back to the default locale when there is
        // no configuration.
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = (configuration == null) ? Locale.getDefault() : configuration.locale;
        // Null text becomes "". Calling toString drops any styling carried by resource text.
        String formattedMessage = Utility.nvl(text, "").toString();
        // Without arguments the text is used as is, so a literal '%' is kept. With arguments, a
        // malformed format string makes String.format throw.
        if (formatArg != null && formatArg.length > 0) {
            formattedMessage = String.format(locale, formattedMessage, formatArg);
        }

        Toast toast = Toast.makeText(context, formattedMessage, duration);
        return new Tuple.Duo<Toast, String>(toast, formattedMessage);
    }

    /**
     * Cancels the most recent toast if its text equals the given message, or
     * regardless of its text when the message is null.
     */
    public final static void cancel(CharSequence formattedMessage) {
        synchronized (sSyncRoot) {
            final Tuple.Quartet<Toast, String, ScheduledFuture<?>, IDelegate.IAction> previousRecent = sRecent;
            if (previousRecent == null) {
                return;
            }
            // String.equals never matches a non-String CharSequence, so only null or a String with
            // the same characters cancels.
            if (formattedMessage == null || Utility.nvl(previousRecent.getB(), "").equals(formattedMessage)) {
                previousRecent.getC().cancel(false);
                previousRecent.getA().cancel();
                previousRecent.getD().invoke();
                // Cleared so the next show starts with no previous toast to compare against or
                // cancel.
                sRecent = null;
            }
        }
    }

    /**
     * private constructor.
     */
    private ToastHelper() {
    }
}
