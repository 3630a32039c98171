package jp.quavirel.px02.stationtv.commonLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日時のユーティリティー
 */
public final class DateTimeUtility {
    /**
     * 切り捨てる対象のフィールド（大きい順）
     */
    private static final int[] FIELDS = {
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND,
    };

    /**
     * 指定フィールドより細かいフィールドを切り捨てる（引数は変更しない）
     * @param cal 日時
     * @param field 残す最も細かいフィールド（Calendar.DATE は DAY_OF_MONTH と同じ）
     * @return 切り捨てた日時（複製）
     */
    public static final Calendar truncate(final Calendar cal, final int field) {
        final Calendar result = (Calendar) cal.clone();
        boolean clear = false;
        for (final int f : FIELDS) {
            if (clear) {
                result.set(f, (Calendar.DAY_OF_MONTH == f) ? 1 : 0);
            }
            if (f == field) { clear = true; }
        }
        // 値を確定させる（equals での比較のため）
        result.getTimeInMillis();
        return result;
    }

    /**
     * 基準日時以降で、指定曜日となる最も近い日時を取得（時刻は基準日時のまま）
     * @param base 基準日時
     * @param dayOfWeek 曜日（Calendar.SUNDAY～SATURDAY）
     * @param includeBaseDay true:基準日も対象、false:基準日の翌日以降
     * @return 日時（複製）
     */
    public static final Calendar getNearest(final Calendar base, final int dayOfWeek, final boolean includeBaseDay) {
        final Calendar result = (Calendar) base.clone();
        if (false == includeBaseDay) { result.add(Calendar.DAY_OF_MONTH, 1); }
        final int days = (dayOfWeek - result.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        result.add(Calendar.DAY_OF_MONTH, days);
        return result;
    }

    /**
     * 基準日を含め、指定曜日となる最も近い日時を取得（時刻は基準日時のまま）
     * @param base 基準日時
     * @param dayOfWeek 曜日（Calendar.SUNDAY～SATURDAY）
     * @return 日時（複製）
     */
    public static final Calendar getNearest(final Calendar base, final int dayOfWeek) {
        return getNearest(base, dayOfWeek, true);
    }

    /**
     * 日時をログ用の文字列に変換
     * @param millis エポックミリ秒
     * @return yyyy/MM/dd HH:mm:ss.SSS 形式の文字列
     */
    public static final String toFormatDateTime(final long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    // インスタンス生成禁止
    private DateTimeUtility() {
    }
}
