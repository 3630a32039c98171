/*
 * Logger variant that always prints to logcat, whatever the debug flag, and does not write to
 * Logger's listeners. It reuses Logger's message building and caller lookup, so format handling
 * and stack traces match. It keeps its own tag, which must be set separately through setTag.
 */
package jp.quavirel.px02.stationtv.commonLib.android.log;

import android.util.Log;

/**
 * 常時出力ログ。
 * デバッグ可能かどうかに関係なく logcat へ出力する。書式は Logger と同じ。
 */
public final class LoggerRTM {
    /**
     * ログタグ（Logger と同じタグを設定する）
     */
    private static volatile String sTag = LoggerRTM.class.getSimpleName();

    /**
     * ログタグを設定
     * @param tag ログタグ
     */
    public static final void setTag(final String tag) {
        sTag = tag;
    }

    // ---- 詳細ログ ----
    public static final int v(final String format, final Object... args) {
        // Each public level method passes a null throwable or a null format through to log, so a
        // call with only a throwable logs just its stack trace.
        return log(Log.VERBOSE, null, format, args);
    }
    public static final int v(final Throwable tr) {
        return log(Log.VERBOSE, tr, null);
    }
    public static final int v(final Throwable tr, final String format, final Object... args) {
        return log(Log.VERBOSE, tr, format, args);
    }

    // ---- デバッグログ ----
    public static final int d(final String format, final Object... args) {
        return log(Log.DEBUG, null, format, args);
    }
    public static final int d(final Throwable tr) {
        return log(Log.DEBUG, tr, null);
    }
    public static final int d(final Throwable tr, final String format, final Object... args) {
        return log(Log.DEBUG, tr, format, args);
    }

    // ---- 情報ログ ----
    public static final int i(final String format, final Object... args) {
        return log(Log.INFO, null, format, args);
    }
    public static final int i(final Throwable tr) {
        return log(Log.INFO, tr, null);
    }
    public static final int i(final Throwable tr, final String format, final Object... args) {
        return log(Log.INFO, tr, format, args);
    }

    // ---- 警告ログ ----
    public static final int w(final String format, final Object... args) {
        return log(Log.WARN, null, format, args);
    }
    public static final int w(final Throwable tr) {
        return log(Log.WARN, tr, null);
    }
    public static final int w(final Throwable tr, final String format, final Object... args) {
        return log(Log.WARN, tr, format, args);
    }

    // ---- エラーログ ----
    public static final int e(final String format, final Object... args) {
        return log(Log.ERROR, null, format, args);
    }
    public static final int e(final Throwable tr) {
        return log(Log.ERROR, tr, null);
    }
    public static final int e(final Throwable tr, final String format, final Object... args) {
        return log(Log.ERROR, tr, format, args);
    }

    private static int log(final int level, final Throwable tr, final String format, final Object... args) {
        // The fixed range 0 and -1 always appends the full stack trace of tr; here there is no
        // per-frame selection as in Logger.
        final String msg = Logger.buildMessage(tr, 0, -1, format, args);
        // Frames from this class and Logger are skipped, so the location is the code that called
        // v, d, i, w or e here.
        final StackTraceElement st = Logger.getCaller(new Throwable().getStackTrace());
        // The return value is what Log.println returns, and the tag is read at the moment of
        // printing.
        return Log.println(level, sTag, (null != st) ? st.getMethodName() + "(" + st.getFileName() + ":" + st.getLineNumber() + ") " + msg : msg);
    }

    // インスタンス生成禁止
    private LoggerRTM() {
    }
}
