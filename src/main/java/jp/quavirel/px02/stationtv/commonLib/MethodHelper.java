package jp.quavirel.px02.stationtv.commonLib;

/**
 * メソッド情報のヘルパー
 */
public final class MethodHelper {
    /**
     * 呼び出し位置の文字列を取得（Class.method(File.java:line)）
     * @param e スタックトレースの要素
     * @return 呼び出し位置
     */
    public static final String getLocation(final StackTraceElement e) {
        return e.toString();
    }

    // インスタンス生成禁止
    private MethodHelper() {
    }
}
