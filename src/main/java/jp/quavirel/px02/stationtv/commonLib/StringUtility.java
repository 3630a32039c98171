package jp.quavirel.px02.stationtv.commonLib;

/**
 * 文字列のユーティリティー
 */
public final class StringUtility {
    /**
     * null、空文字列、または空白文字だけの文字列かどうか
     * @param value 文字列
     * @return 該当する場合:true
     */
    public static final boolean isNullOrWhiteSpace(final String value) {
        return null == value || value.trim().isEmpty();
    }

    /**
     * null または空文字列かどうか
     * @param value 文字列
     * @return 該当する場合:true
     */
    public static final boolean isNullOrEmpty(final String value) {
        return null == value || value.isEmpty();
    }

    /**
     * Integer.parseInt で数値にできる文字列かどうか
     * @param value 文字列
     * @return 数値にできる場合:true
     */
    public static final boolean isNumeric(final String value) {
        try {
            Integer.parseInt(value);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 区切り文字で連結
     * @param separator 区切り文字
     * @param values 連結する文字列
     * @return 連結した文字列
     */
    public static final String join(final String separator, final String... values) {
        final StringBuilder builder = new StringBuilder();
        if (null != values) {
            for (int i = 0; i < values.length; ++i) {
                if (0 < i) { builder.append(separator); }
                builder.append(values[i]);
            }
        }
        return builder.toString();
    }

    /**
     * 文字列の一部を取り出す（開始位置は1から）
     * @param value 文字列
     * @param start 開始位置（1始まり）
     * @param length 長さ
     * @return 取り出した文字列（範囲外の部分は含まない）
     */
    public static final String mid(final String value, final int start, final int length) {
        if (null == value) { return null; }
        final int begin = Math.min(Math.max(start - 1, 0), value.length());
        final int end = Math.min(begin + Math.max(length, 0), value.length());
        return value.substring(begin, end);
    }

    /**
     * 先頭から指定文字数を取り出す
     * @param value 文字列
     * @param length 文字数
     * @return 取り出した文字列（短い場合はそのまま）
     */
    public static final String left(final String value, final int length) {
        if (null == value) { return null; }
        return value.substring(0, Math.min(Math.max(length, 0), value.length()));
    }

    // インスタンス生成禁止
    private StringUtility() {
    }
}
