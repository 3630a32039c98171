package jp.quavirel.px02.stationtv.commonLib;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 汎用ユーティリティー
 */
public final class Utility {
    /**
     * null の場合に既定値を返す
     * @param value 値
     * @param defaultValue 既定値
     * @return value が null でなければ value、null なら defaultValue
     */
    public static final <T> T nvl(final T value, final T defaultValue) {
        return (null != value) ? value : defaultValue;
    }

    /**
     * フラグが立っているかどうか
     * @param value 値
     * @param flag フラグ
     * @return flag の全ビットが value に立っている場合:true
     */
    public static final boolean hasFlag(final int value, final int flag) {
        return (value & flag) == flag;
    }

    /**
     * スリープ（割り込まれた場合は割り込みフラグを戻して復帰）
     * @param millis ミリ秒
     */
    public static final void sleep(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * スリープ（割り込まれた場合は割り込みフラグを戻して復帰）
     * @param duration 時間
     * @param unit 時間の単位
     */
    public static final void sleep(final long duration, final TimeUnit unit) {
        sleep(unit.toMillis(duration));
    }

    /**
     * 変更可能なリストを生成
     * @param values 要素
     * @return リスト
     */
    @SafeVarargs
    public static final <T> List<T> asList(final T... values) {
        return new ArrayList<T>(Arrays.asList(values));
    }

    /**
     * コレクションを配列に変換
     * @param cls 要素の型
     * @param c コレクション
     * @return 配列
     */
    @SuppressWarnings("unchecked")
    public static final <T> T[] toArray(final Class<T> cls, final Collection<? extends T> c) {
        return c.toArray((T[]) Array.newInstance(cls, c.size()));
    }

    /**
     * いずれかの値を含むかどうか
     * @param c コレクション
     * @param values 値
     * @return 1つでも含む場合:true
     */
    @SafeVarargs
    public static final <T> boolean containsAny(final Collection<T> c, final T... values) {
        for (final T value : values) {
            if (c.contains(value)) { return true; }
        }
        return false;
    }

    /**
     * すべての値を含むかどうか
     * @param c コレクション
     * @param values 値
     * @return すべて含む場合:true
     */
    @SafeVarargs
    public static final <T> boolean containsAll(final Collection<T> c, final T... values) {
        return c.containsAll(Arrays.asList(values));
    }

    // インスタンス生成禁止
    private Utility() {
    }
}
