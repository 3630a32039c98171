/*
 * Debug logger that builds each message once and finds the calling frame. It writes the record to
 * every registered listener, and also prints it to logcat only while setIsDebuggable(true) is in
 * force. Tag and debug flag are process-wide statics. buildMessage, getCaller and toLevelChar are
 * shared with LoggerRTM and the listener base class.
 */
package jp.quavirel.px02.stationtv.commonLib.android.log;

import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * デバッグログ。
 * logcat へはデバッグ可能なビルドの場合だけ出力し、登録されたリスナー（ファイルログなど）へは常に出力する。
 * 書式は java.util.Formatter の書式（引数がない場合はメッセージをそのまま出力）。
 */
public final class Logger {
    /**
     * ログタグ（LoggerRTM と同じタグを設定する）
     */
    private static volatile String sTag = Logger.class.getSimpleName();

    /**
     * デバッグ可能かどうか（logcat への出力可否）
     */
    private static volatile boolean sIsDebuggable = false;

    /**
     * ログ出力リスナー
     */
    private static final CopyOnWriteArrayList<LogListenerBase> sListeners = new CopyOnWriteArrayList<LogListenerBase>();

    /**
     * ログタグを設定
     * @param tag ログタグ
     */
    public static final void setTag(final String tag) {
        sTag = tag;
    }

    /**
     * デバッグ可能かどうかを設定
     * @param value デバッグ可能な場合:true（logcat へ出力する）
     */
    public static final void setIsDebuggable(final boolean value) {
        sIsDebuggable = value;
    }

    /**
     * ログ出力リスナーを追加
     * @param listener リスナー
     */
    public static final void addListener(final LogListenerBase listener) {
        // addIfAbsent keeps one entry per listener, so adding the same object twice does not
        // double its output.
        if (null != listener) { sListeners.addIfAbsent(listener); }
    }

    /**
     * 全リスナーをフラッシュして解放する。
     * リスナーは登録されたままで、以後のログ出力で再び開かれる。
     */
    public static final void release() {
        // The copy-on-write list iterates over a snapshot, so a listener added during this loop is
        // not released in this pass.
        for (final LogListenerBase listener : sListeners) {
            listener.release();
        }
    }

    // ---- 詳細ログ ----
    public static final int v(final String format, final Object... args) {
        return log(Log.VERBOSE, null, 0, -1, format, args);
    }
    public static final int v(final Throwable tr) {
        return log(Log.VERBOSE, tr, 0, -1, null);
    }
    public static final int v(final Throwable tr, final String format, final Object... args) {
        return log(Log.VERBOSE, tr, 0, -1, format, args);
    }
    public static final int v(final Throwable tr, final int from, final int to, final String format, final Object... args) {
        return log(Log.VERBOSE, tr, from, to, format, args);
    }

    // ---- デバッグログ ----
    public static final int d(final String format, final Object... args) {
        return log(Log.DEBUG, null, 0, -1, format, args);
    }
    public static final int d(final Throwable tr) {
        return log(Log.DEBUG, tr, 0, -1, null);
    }
    public static final int d(final Throwable tr, final String format, final Object... args) {
        return log(Log.DEBUG, tr, 0, -1, format, args);
    }
    public static final int d(final Throwable tr, final int from, final int to, final String format, final Object... args) {
        return log(Log.DEBUG, tr, from, to, format, args);
    }

    // ---- 情報ログ ----
    public static final int i(final String format, final Object... args) {
        return log(Log.INFO, null, 0, -1, format, args);
    }
    public static final int i(final Throwable tr) {
        return log(Log.INFO, tr, 0, -1, null);
    }
    public static final int i(final Throwable tr, final int from, final int to, final String format, final Object... args) {
        return log(Log.INFO, tr, from, to, format, args);
    }

    // ---- 警告ログ ----
    public static final int w(final String format, final Object... args) {
        return log(Log.WARN, null, 0, -1, format, args);
    }
    public static final int w(final Throwable tr) {
        return log(Log.WARN, tr, 0, -1, null);
    }
    public static final int w(final Throwable tr, final String format, final Object... args) {
        return log(Log.WARN, tr, 0, -1, format, args);
    }

    // ---- エラーログ ----
    public static final int e(final String format, final Object... args) {
        return log(Log.ERROR, null, 0, -1, format, args);
    }

    /**
     * ログを出力
     * @param from tr のスタックトレースを出力する最初の位置（to が負の場合は tr 全体を出力）
     * @param to tr のスタックトレースを出力する最後の位置（この位置を含む）
     */
    private static int log(final int level, final Throwable tr, final int from, final int to, final String format, final Object... args) {
        // The volatile flag and tag are read once into locals, so one record uses a consistent
        // setting even if another thread changes them mid-call.
        final boolean debuggable = sIsDebuggable;
        // With logcat off and no listeners nothing would be written, so the call returns 0 before
        // formatting or capturing a stack trace.
        if (false == debuggable && sListeners.isEmpty()) { return 0; }

        final String tag = sTag;
        final String msg = buildMessage(tr, from, to, format, args);
        // The new Throwable's trace starts inside this class; getCaller skips those frames to
        // reach the code that called v, d, i, w or e.
        final StackTraceElement st = getCaller(new Throwable().getStackTrace());
        for (final LogListenerBase listener : sListeners) {
            listener.write(st, level, tag, msg);
        }
        // Listeners have already been written, so with logcat off the return is 0; otherwise it is
        // what Log.println returns.
        if (false == debuggable) { return 0; }
        // Logcat lines carry method(File:line) before the message; the class name is left out.
        return Log.println(level, tag, (null != st) ? st.getMethodName() + "(" + st.getFileName() + ":" + st.getLineNumber() + ") " + msg : msg);
    }

    /**
     * メッセージを生成（LoggerRTM と共通）
     */
    static String buildMessage(final Throwable tr, final int from, final int to, final String format, final Object... args) {
        final StringBuilder builder = new StringBuilder();
        if (null != format) { builder.append(format(format, args)); }
        if (null != tr) {
            // A negative to means the whole throwable via Log.getStackTraceString, separated from
            // any formatted text by a newline.
            if (0 > to) {
                if (0 < builder.length()) { builder.append('\n'); }
                builder.append(Log.getStackTraceString(tr));
            }
            else {
                final StackTraceElement[] trace = tr.getStackTrace();
                // Only frames from..to are appended, inclusive and clamped to the trace, without
                // the exception's own message. Example: from=1, to=2 on a 5-frame trace adds
                // trace[1] and trace[2], each on a new line starting with a tab and "at ".
                for (int i = Math.max(from, 0); i <= to && i < trace.length; ++i) {
                    builder.append("\n\tat ").append(trace[i]);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 書式を適用（引数がない場合はそのまま、書式が不正な場合は引数を後ろに付ける）
     */
    private static String format(final String format, final Object... args) {
        // With no arguments the text is returned as is, so a lone % in a plain message does not
        // throw.
        if (null == args || 0 == args.length) { return format; }
        try {
            return String.format(format, args);
        }
        catch (RuntimeException e) {
            // A bad pattern or a mismatched argument still produces output: format("n=%d", "x")
            // gives "n=%d [x]".
            return format + " " + Arrays.toString(args);
        }
    }

    /**
     * 呼び出し元（Logger と LoggerRTM 以外の最初の要素）を取得
     */
    static StackTraceElement getCaller(final StackTraceElement[] trace) {
        for (final StackTraceElement e : trace) {
            final String name = e.getClassName();
            if (false == Logger.class.getName().equals(name) && false == LoggerRTM.class.getName().equals(name)) { return e; }
        }
        // Returns null only when every frame belongs to Logger or LoggerRTM; callers then print
        // the message without a location.
        return null;
    }

    /**
     * ログレベルの文字（V/D/I/W/E）
     */
    static char toLevelChar(final int level) {
        switch (level) {
            case Log.VERBOSE: return 'V';
            case Log.DEBUG: return 'D';
            case Log.INFO: return 'I';
            case Log.WARN: return 'W';
            case Log.ERROR: return 'E';
            // Any other level prints '?' instead of failing.
            default: return '?';
        }
    }

    // インスタンス生成禁止
    private Logger() {
    }
}
