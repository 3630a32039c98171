package jp.quavirel.px02.stationtv.commonLib.android.log;

import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger に登録するログ出力リスナーの基底クラス。
 * 1件ごとに createMessage → writeMain → flushMain の順に呼ぶ（同じインスタンスへの呼び出しは排他）。
 */
public abstract class LogListenerBase {
    /**
     * ログ出力日時のフォーマッター
     */
    private final SimpleDateFormat mTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * ログ出力を生成する。
     * @param st 呼び出し元のスタックトレース要素
     * @param level ログレベル（android.util.Log.VERBOSE～ERROR）
     * @param tag ログタグ
     * @param msg ログメッセージ
     * @return ログ出力（日時 pid-tid レベル/タグ: 呼び出し位置 メッセージ）
     */
    protected String createMessage(final StackTraceElement st, final int level, final String tag, final String msg) {
        final StringBuilder builder = new StringBuilder();
        builder.append(mTimeFormatter.format(new Date()));
        builder.append(' ').append(Process.myPid()).append('-').append(Process.myTid());
        builder.append(' ').append(Logger.toLevelChar(level)).append('/').append(tag).append(": ");
        if (null != st) { builder.append(st.toString()).append(' '); }
        builder.append(msg);
        return builder.toString();
    }

    /**
     * ログを出力
     * @param message ログ文字列
     * @return 成功時:true、失敗時:false
     * @throws Exception
     */
    protected abstract boolean writeMain(String message) throws Exception;

    /**
     * フラッシュ
     */
    protected void flushMain() throws Exception {
    }

    /**
     * リソースを解放
     */
    protected void releaseMain() throws Exception {
    }

    /**
     * ログを1件出力してフラッシュする（例外は外に出さない）
     * @param st 呼び出し元のスタックトレース要素
     * @param level ログレベル
     * @param tag ログタグ
     * @param msg ログメッセージ
     * @return 成功時:true、失敗時:false
     */
    public final synchronized boolean write(final StackTraceElement st, final int level, final String tag, final String msg) {
        try {
            // The process may be killed at any moment, so each record is flushed at once.
            final boolean result = writeMain(createMessage(st, level, tag, msg));
            if (result) { flushMain(); }
            return result;
        }
        catch (Exception e) {
            Log.w(tag, "log listener failed", e);
            return false;
        }
    }

    /**
     * リソースを解放（例外は外に出さない）。解放後も次の write で再び出力できる。
     */
    public final synchronized void release() {
        try {
            flushMain();
        }
        catch (Exception e) {
            Log.w(getClass().getSimpleName(), "log listener flush failed", e);
        }
        try {
            releaseMain();
        }
        catch (Exception e) {
            Log.w(getClass().getSimpleName(), "log listener release failed", e);
        }
    }
}
